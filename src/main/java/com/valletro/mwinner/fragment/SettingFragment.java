/*
 * Runs a settings screen that switches between a main list and many sub-pages by showing and
 * hiding containers, and it records the visible page in currentPage. onRestoreState loads the
 * shared Setting and User objects from MainActivity. onBindViews then connects almost every row
 * and toggle to the single onClick dispatcher. onResume fetches the push alert flags from the
 * server and then replays any page requested through the launch arguments. Most choices are
 * written into the shared Setting object and saved through PreferenceStore at once; alert toggles
 * are instead sent to the server with a Firebase Messaging or HMS device token. createRequest
 * builds the request for each network call, and onResponse2 routes each reply by its main flag.
 */
package com.valletro.mwinner.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.valletro.android.dm.model.Alert;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.User;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.ConsentHelper;
import com.valletro.mwinner.util.AppExtensionsKt;
import com.valletro.mwinner.widget.MWinnerWidgetService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;

import app.theme.ThemeResourceSets;

import java.util.ArrayList;

/**
 * Serves as the click listener for nearly every view on the screen and for the buttons of its own
 * message dialog. It is also the touch listener for the font-size bar, so every interaction enters
 * through onClick or onTouch and branches on the view id.
 */
public class SettingFragment extends BaseDataFragment implements View.OnClickListener, View.OnTouchListener {

	/*
	 * page index
	 * 0: main page
	 * 1: change up/down color
	 * 2: forget member id/password
	 * 3: change password
	 * 8: market overview
	 * 9: data update mode
	 * 10: about us
	 * 11: market calendar
	 * 12: contact us
	 * 13: data change flash
	 * 15: watchlist mode
	 * 17: change theme
	 * 18: font size
	 * 20: alerts
	 * 21: real time portfolio
	 * 22: change hand modes
	 * 23: disclaimer
	 * 24: privacy policy
	 * 25: delete account
	 */

	private static final int TYPE_RETURN_TO_MAIN_PAGE = 0;
	/**
	 * These ids are the values held in currentPage and read from the "page" launch argument. The
	 * back handling in onClick and the replay in handlePendingPageClick both switch on them, so a
	 * new page needs a case in each place that should support it.
	 */
	private static final int PAGE_UP_DOWN_COLOR = 1;
	private static final int PAGE_FORGET_USER_INFO = 2;
	private static final int PAGE_CHANGE_PASSWORD = 3;
	/**
	 * These are the values stored under "market_overview_pop_up" and not page ids, even though 0
	 * to 2 overlap with page values. When the key is missing, onRestoreState falls back to the
	 * in-trading-sessions mode.
	 */
	private static final int MARKET_OVERVIEW_NEVER = 0;
	private static final int MARKET_OVERVIEW_IN_TRADING_SESSIONS = 1;
	private static final int MARKET_OVERVIEW_EVERY_TIME = 2;

	/**
	 * This value is passed as the "type" extra when the backup or restore row opens full screen
	 * 102. The same screen id serves both actions, and only this number tells them apart.
	 */
	private static final int TYPE_RESTORE = 200;
	private static final int TYPE_BACKUP = 100;
	private static final int PAGE_MARKET_OVERVIEW = 8;
	private static final int PAGE_DATA_UPDATE_MODE = 9;
	private static final int TYPE_RETURN_TO_ABOUT_US = 10;
	private static final int PAGE_MARKET_CALENDAR = 11;
	private static final int TYPE_RETURN_TO_CONTACT_US = 12;
	private static final int PAGE_DATA_CHANGE_FLASH = 13;
	private static final int PAGE_WATCHLIST_MODE = 15;
	private static final int PAGE_THEME = 17;
	private static final int PAGE_FONT_SIZE = 18;
	private static final int PAGE_SOUND_VIBRATION = 20;
	private static final int PAGE_REAL_TIME_PORTFOLIO = 21;
	private static final int PAGE_MARKET_CHANGE_HAND_MODE = 22;
	private static final int TYPE_RETURN_TO_DISCLAIMER = 23;
	private static final int TYPE_RETURN_TO_PRIVACY_POLICY = 24;
	private static final int PAGE_DELETE_ACCOUNT = 25;

	/**
	 * These are the values stored under "real_time_portfolio", with 2 as the default when the key
	 * is missing. Every check compares only against 2, so any other stored value, not just 42,
	 * reads as the anywhere mode.
	 */
	private static final int PORTFOLIO_MODE_MY_PORTFOLIO = 2;
	private static final int PORTFOLIO_MODE_ANYWHERE = 42;

	/**
	 * This flag is static, so it outlives this fragment instance. applyLanguageChange sets it to
	 * true only on SDK 34 or later. While it is true, BACK on the main page is sent to the done
	 * button, which clears the flag and resets the saved page stack to page 62.
	 */
	private static boolean isAndroid14OrLater;
	
	/**
	 * This value is sent in the push-settings update and added to the disclaimer and privacy
	 * policy URLs. It is filled from MainActivity.getVersionName in onRestoreState.
	 */
	private String appVersion;
	/**
	 * This id is read from the "aa_device_id" setting and sent with both the fetch and the update
	 * of push alert settings.
	 */
	private String aaDeviceId;

	/**
	 * This holds the page currently on screen, where 0 is the main list. Back handling and
	 * onResume's replay both depend on it, so every sub-page entry in onClick sets it first.
	 */
	private int currentPage;
	/**
	 * This is 0, 1 or 2, matching the English, simplified and traditional Chinese buttons. It is
	 * used as the index into AppConstants.languageCodes once it has been saved under "language".
	 */
	private int languageIndex;
	/**
	 * This is 0 to 3, matching the four theme rows. applyThemeChange copies it into
	 * AppUtils.marketType, and that value indexes every ThemeResourceSets array and the drawable
	 * tables in this class.
	 */
	private int themeIndex;
	private int marketOverviewPopUpMode;
	/**
	 * This is compared with 1 to decide whether the data change flash toggle shows as on, and it
	 * is flipped between 0 and 1 by that toggle.
	 */
	private int dataUpdateMode;
	/**
	 * The alert fields hold "1" or "0" strings, filled from the 144 reply in onResponse2 or set by
	 * the toggles. Every toggle change resends all ten of them through sendAlertSettings, so each
	 * field must hold the server's current value.
	 */
	private String dividendAlertValue;
	private String ipoStartAlertValue;
	private String ipoAnnounceAlertValue;
	private String ipoListingAlertValue;
	private String hkexEventAlertValue;
	private String breakingNewsAlertValue;
	private String liveVideoAlertValue;
	private String videoNewsAlertValue;
	private String chinaConceptAlertValue;
	private String greyMarketAlertValue;

	private Setting settings;
	private User user;
	private Bundle launchArguments;
	/**
	 * This is true when the fragment was opened straight onto a sub-page through the launch
	 * arguments. In that state, back hands BACK to MainActivity instead of returning to the main
	 * list.
	 */
	private boolean hasPendingPage;
	/**
	 * This mirrors PreferenceStore.isTradingEnabled. The trading toggle flips this field and saves
	 * it, without reading the toggle's checked state.
	 */
	private boolean tradingEnabled;

	private View settingLayout;
	private View mainContainer;
	private LinearLayout titleBarLayout;
	private TextView titleText;
	private Button backButton;
	private Button doneButton;
	/**
	 * One WebView serves the about, disclaimer, privacy, contact, password recovery and account
	 * deletion pages. Each entry installs its own WebViewClient, or none, before loading, so the
	 * rules of an earlier page do not carry over.
	 */
	private WebView webView;

	private RelativeLayout changeThemeLayout;
	private RelativeLayout changeUpDownColorLayout;
	private RelativeLayout forgetIdPasswordLayout;
	private View deleteAccountLayout;
	private RelativeLayout watchlistModeLayout;
	private RelativeLayout marketOverviewLayout;
	private RelativeLayout marketCalendarLayout;
	private RelativeLayout fontSizeLayout;
	private RelativeLayout dataUpdateModeLayout;
	private RelativeLayout aboutUsLayout;
	private RelativeLayout disclaimerLayout;
	private RelativeLayout privacyPolicyLayout;
	private RelativeLayout contactUsLayout;
	private RelativeLayout changePasswordLayout;

	private RelativeLayout soundVibrationAlertLayout;
	private RelativeLayout ipoAlertLayout;
	private RelativeLayout dividendAlertLayout;
	private RelativeLayout hkexSuspensionAlertLayout;
	private RelativeLayout topNewsAlertLayout;
	private ToggleButton applicationStartToggle;
	private ToggleButton announcementDateToggle;
	private ToggleButton listingDateToggle;
	private ToggleButton hkexSuspensionAlertToggle;
	private ToggleButton dividendAlertToggle;
	private ToggleButton topNewsAlertToggle;
	private ToggleButton chinaConceptStockAlertToggle;
	private ToggleButton liveVideoNewsAlertToggle;
	private ToggleButton recommendedVideoNewsAlertToggle;
	private ToggleButton greyMarketTradeToggle;

	private Button englishButton;
	private Button simplifiedChineseButton;
	private Button traditionalChineseButton;
	private View changeHandModeLayout;
	private TextView currentHandSettingText;

	private View enableTradingLayout;
	private ImageButton aaCloudInfoButton;
	private View backupLayout;
	private View restoreLayout;

	private TextView changeThemeSelectionText;
	private TextView marketOverviewSelectionText;
	private TextView watchlistModeSelectionText;
	private TextView fontSizeSelectionText;

	private View changeThemeContainer;
	private TextView changeThemeDescText;
	private View defaultThemeLayout;
	private View darkThemeLayout;
	private View femaleThemeLayout;
	private View maleThemeLayout;
	private TextView defaultThemeText;
	private TextView darkThemeText;
	private TextView femaleThemeText;
	private TextView maleThemeText;
	private ImageView defaultThemeImage;
	private ImageView darkThemeImage;
	private ImageView femaleThemeImage;
	private ImageView maleThemeImage;

	private View fontSizeContainer;
	private View fontSizeBarLayout;
	private ImageView fontSizeBarImage;

	private View upDownColorContainer;
	private View riseGreenFallRedLayout;
	private View riseRedFallGreenLayout;
	private TextView riseGreenFallRedText;
	private TextView riseRedFallGreenText;
	private TextView upStatusText;
	private TextView downStatusText;

	private View changePasswordContainer;
	private TextView currentUserIdText;
	private EditText currentPasswordEdit;
	private EditText newPasswordEdit;
	private EditText retypePasswordEdit;
	private Button submitButton;

	private View watchlistModeContainer;
	private LinearLayout basicWatchlistLayout;
	private View basicWatchlistView;
	private LinearLayout advancedWatchlistLayout;
	private View advancedWatchlistView;

	private View soundVibrationContainer;
	private RelativeLayout soundLayout;
	private ToggleButton soundToggle;
	private RelativeLayout vibrationLayout;
	private ToggleButton vibrationToggle;

	private View notificationSettingsView;

	private View marketOverviewContainer;
	private RelativeLayout popUpTradingSessionsLayout;
	private ToggleButton popUpTradingSessionsToggle ;
	private RelativeLayout popUpEveryTimeLayout;
	private ToggleButton popUpEveryTimeToggle;
	private RelativeLayout popUpNeverLayout;
	private ToggleButton popUpNeverToggle;

	private View marketCalendarContainer;
	private RelativeLayout hkHolidayLayout;
	private ToggleButton hkHolidayToggle;
	private RelativeLayout cnHolidayLayout;
	private ToggleButton cnHolidayToggle;
	private RelativeLayout usHolidayLayout;
	private ToggleButton usHolidayToggle;
	private RelativeLayout cnEconDataLayout;
	private ToggleButton cnEconDataToggle;
	private RelativeLayout usEconDataLayout;
	private ToggleButton usEconDataToggle;
	private RelativeLayout euEconDataLayout;
	private ToggleButton euEconDataToggle;
	private RelativeLayout halfDayTradingLayout;
	private ToggleButton halfDayTradingToggle;
	private RelativeLayout hkexInfoLayout;
	private ToggleButton hkexInfoToggle;
	private ToggleButton dataChangeFlashToggle;
	private ToggleButton enableTradingToggle;
	private ToggleButton keypadShortcutToggle;
	private ImageButton keypadShortcutInfoButton;
	private RelativeLayout chinaConceptStockAlertLayout;
	private TextView versionText;

	private View realTimePortfolioLayout;
	private TextView realTimePortfolioText;
	private ToggleButton realTimeMyPortfolioToggle;
	private ToggleButton realTimePortfolioAnywhereToggle;
	private View realTimePortfolioContainer;
	private TextView myPortfolioTitleText;
	private View realTimeMyPortfolioText;
	private View realTimePortfolioAnywhereText;

	private View changeHandModeContainer;
	private View leftHandLayout;
	private View rightHandLayout;
	private TextView leftHandText;
	private TextView rightHandText;
	private ImageView leftHandImage;
	private ImageView rightHandImage;

	private View headerShadowView;
	private View footerShadowView;

	/**
	 * Routes navigation for the password recovery page. tel: links go to a VIEW intent, and every
	 * other URL is reloaded in the same view. It always returns true, so the WebView never
	 * performs the navigation itself.
	 */
	private WebViewClient forgetPasswordWebClient = new WebViewClient() {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView aView, String aUrl) {

			// A URL without a scheme gives null here, so the null check must come before the
			// equals call.
			if (Uri.parse(aUrl).getScheme() != null && Uri.parse(aUrl).getScheme().equals("tel")) {
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(aUrl));
				// A new-task flag is set on the intent before it is started from the fragment.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				return true;
			}

			// The is_tablet string resource is compared as text. On tablets the initial scale is
			// set again before every load, matching what the page entries in onClick do.
			if (getString(R.string.is_tablet).equals("true")) {
				aView.setInitialScale(AppConstants.tabletInitialScale);
			}

			aView.loadUrl(aUrl);

			return true;
		}
	};

	/**
	 * Turns a request id into a network request: 0 gives main flag 260, 1 gives 144 and 2 gives
	 * 148. onResponse2 switches on these same flags to handle the replies. Any other id returns a
	 * request with only the action set.
	 */
	@Override
	protected Request createRequest(int aId) {

		Request request = new Request();
		request.setAction(this.logTag);

		switch (aId) {

		case 0: // change password
			// A 260 reply carries a numeric result code in its body, which onResponse2 turns into
			// a dialog. The user id and both passwords are added by sendChangePasswordRequest.
			request.addMainFlags(260);
			break;

		case 1: // fetch push notification settings
			request.addMainFlags(144);
			// A 144 reply is copied into the ten alert fields in onResponse2.
			request.putExtra("device_id", aaDeviceId);
			break;

		case 2: // update push notification settings
			request.addMainFlags(148);
			request.putExtra("app_version", appVersion);
			request.putExtra("device_id", aaDeviceId);
			// The language is read from the activity's settings with 2 as the default. Other
			// readers of "language" in this class use 0 as the default.
			request.putExtra("language", ((MainActivity)getActivity()).getSetting().getIntExtra("language", 2));
			// The push service type is sent as the alert channel. registerToServerForPush uses the
			// same value, where 6 selects the HMS token path.
			request.putExtra("Alertchannel", AppUtils.getPushServiceType(getContext()));
			break;

		default:
			break;
		}
		
		return request;
	}

	/**
	 * Inflates the settings layout and stores every view the class uses. No listeners or values
	 * are set here; onBindViews does that later, using state loaded by onRestoreState.
	 */
	@Override
	protected View onCreateContentView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {

		View view = aInflater.inflate(R.layout.fragment_setting, aContainer, false);

		// Setting a click listener makes the root view clickable, so taps on empty areas stop here
		// instead of passing to views underneath. The root's id has no case in onClick and falls
		// to the default.
		view.setOnClickListener(this);

		settingLayout = view.findViewById(R.id.layout_setting);
		titleBarLayout = (LinearLayout) view.findViewById(R.id.linear_layout_title_bar);
		titleText = (TextView) view.findViewById(R.id.text_view_title);
		backButton = (Button) view.findViewById(R.id.button_back);
		doneButton = (Button) view.findViewById(R.id.button_done);
		mainContainer = view.findViewById(R.id.container_main);
		changeThemeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_change_theme);
		changeUpDownColorLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_change_up_down_color);
		forgetIdPasswordLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_forget_member_id_password);
		deleteAccountLayout = view.findViewById(R.id.relative_layout_delete_account);
		watchlistModeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_watchlist_mode);
		changePasswordLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_change_password);
		marketOverviewLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_market_overview);
		marketCalendarLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_market_calendar);
		fontSizeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_font_size);
		dataUpdateModeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_data_update_mode);
		aboutUsLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_about_us);
		disclaimerLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_disclaimer);
		privacyPolicyLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_privacy_policy);
		contactUsLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_contact_us);
		englishButton = (Button) view.findViewById(R.id.button_setting_en);
		simplifiedChineseButton = (Button) view.findViewById(R.id.button_setting_sc);
		traditionalChineseButton = (Button) view.findViewById(R.id.button_setting_tc);
		changeHandModeLayout = (View) view.findViewById(R.id.relative_layout_change_hand_mdoe);
		currentHandSettingText = view.findViewById(R.id.text_view_current_hand_setting);
		enableTradingLayout = view.findViewById(R.id.layout_enable_trading);
		aaCloudInfoButton = (ImageButton)  view.findViewById(R.id.button_info_aa_cloud);
		backupLayout = view.findViewById(R.id.layout_backup);
		restoreLayout = view.findViewById(R.id.layout_restore);

		changeThemeSelectionText = (TextView) view.findViewById(R.id.text_view_change_theme_selection);
		marketOverviewSelectionText = (TextView) view.findViewById(R.id.text_view_market_overview_selection);
		watchlistModeSelectionText = (TextView) view.findViewById(R.id.text_view_watchlist_mode_selection);
		fontSizeSelectionText = (TextView) view.findViewById(R.id.text_view_font_size_selection);

		changeThemeContainer = view.findViewById(R.id.container_change_theme);
		changeThemeDescText = (TextView) view.findViewById(R.id.text_view_change_theme_desp);
		defaultThemeLayout = view.findViewById(R.id.layout_change_theme_default);
		darkThemeLayout = view.findViewById(R.id.layout_change_theme_dark);
		femaleThemeLayout = view.findViewById(R.id.layout_change_theme_female);
		maleThemeLayout = view.findViewById(R.id.layout_change_theme_male);
		defaultThemeText = (TextView) view.findViewById(R.id.text_view_theme_default);
		darkThemeText = (TextView) view.findViewById(R.id.text_view_theme_dark);
		femaleThemeText = (TextView) view.findViewById(R.id.text_view_theme_female);
		maleThemeText = (TextView) view.findViewById(R.id.text_view_theme_male);
		defaultThemeImage = (ImageView) view.findViewById(R.id.image_view_theme_default);
		darkThemeImage = (ImageView) view.findViewById(R.id.image_view_theme_dark);
		femaleThemeImage = (ImageView) view.findViewById(R.id.image_view_theme_female);
		maleThemeImage = (ImageView) view.findViewById(R.id.image_view_theme_male);

		fontSizeContainer = view.findViewById(R.id.container_font_size);
		fontSizeBarLayout = view.findViewById(R.id.relative_layout_font_size_bar);
		fontSizeBarImage = (ImageView) view.findViewById(R.id.image_view_font_size_bar);

		upDownColorContainer = view.findViewById(R.id.container_change_up_down_color);
		riseGreenFallRedLayout = view.findViewById(R.id.layout_rise_green_fall_red);
		riseRedFallGreenLayout = view.findViewById(R.id.layout_rise_red_fall_green);
		riseGreenFallRedText = (TextView) view.findViewById(R.id.text_view_rise_green_fall_red);
		riseRedFallGreenText = (TextView) view.findViewById(R.id.text_view_rise_red_fall_green);
		upStatusText = (TextView) view.findViewById(R.id.text_view_up_status);
		downStatusText = (TextView) view.findViewById(R.id.text_view_down_status);

		changePasswordContainer = view.findViewById(R.id.container_change_password);
		currentUserIdText = (TextView) view.findViewById(R.id.text_view_current_user_id);
		currentPasswordEdit = (EditText) view.findViewById(R.id.edit_text_current_pw);
		newPasswordEdit = (EditText) view.findViewById(R.id.edit_text_new_pw);
		retypePasswordEdit = (EditText) view.findViewById(R.id.edit_text_retype_pw);
		submitButton = (Button) view.findViewById(R.id.button_submit);

		watchlistModeContainer = view.findViewById(R.id.container_watchlist_mode);
		// The watchlist mode views belong to an included widget, so they are looked up inside that
		// include rather than from the root.
		View watchlistModeWidget = view.findViewById(R.id.include_watchlist_mode);
		basicWatchlistLayout = (LinearLayout) watchlistModeWidget.findViewById(R.id.linear_layout_watchlist_mode_basic);
		basicWatchlistView = watchlistModeWidget.findViewById(R.id.view_watchlist_mode_basic);
		advancedWatchlistLayout = (LinearLayout) watchlistModeWidget.findViewById(R.id.linear_layout_watchlist_mode_advanced);
		advancedWatchlistView = watchlistModeWidget.findViewById(R.id.view_watchlist_mode_advanced);

		soundVibrationContainer = view.findViewById(R.id.container_sound_vibration_alert);
		soundLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_sound);
		soundToggle = (ToggleButton) view.findViewById(R.id.toggle_button_sound);
		vibrationLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_vibration);
		vibrationToggle = (ToggleButton) view.findViewById(R.id.toggle_button_vibration);
		// This view and the alert rows are hidden together when AppUtils.isQnx is true.
		notificationSettingsView = view.findViewById(R.id.view_setting_notification_settings);

		soundVibrationAlertLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_sound_vibration_alert);
		ipoAlertLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_ipo_alert);
		dividendAlertLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_dividend_alert);
		hkexSuspensionAlertLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_hkex_suspension_alert);
		topNewsAlertLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_top_news_alert);
		applicationStartToggle = (ToggleButton) view.findViewById(R.id.toggle_button_application_start);
		announcementDateToggle = (ToggleButton) view.findViewById(R.id.toggle_button_announcement_date);
		listingDateToggle = (ToggleButton) view.findViewById(R.id.toggle_button_listing_date);
		hkexSuspensionAlertToggle = (ToggleButton) view.findViewById(R.id.toggle_button_hkex_suspension_alert);
		dividendAlertToggle = (ToggleButton) view.findViewById(R.id.toggle_button_dividend_alert);
		topNewsAlertToggle = (ToggleButton) view.findViewById(R.id.toggle_button_top_news_alert);
		liveVideoNewsAlertToggle = (ToggleButton) view.findViewById(R.id.toggle_button_live_video_news_alert);
		recommendedVideoNewsAlertToggle = (ToggleButton) view.findViewById(R.id.toggle_button_recommended_video_news_alert);
		chinaConceptStockAlertLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_china_concept_stock_alert);
		chinaConceptStockAlertToggle = (ToggleButton) view.findViewById(R.id.toggle_button_china_concept_stock_alert);
		greyMarketTradeToggle = (ToggleButton) view.findViewById(R.id.toggle_button_gm_trade);

		marketOverviewContainer = view.findViewById(R.id.container_market_overview);
		popUpTradingSessionsLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_pop_up_in_trading_sessions);
		popUpTradingSessionsToggle = (ToggleButton) view.findViewById(R.id.toggle_button_pop_up_in_trading_sessions);
		popUpEveryTimeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_pop_up_every_time);
		popUpEveryTimeToggle = (ToggleButton) view.findViewById(R.id.toggle_button_pop_up_every_time);
		popUpNeverLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_pop_up_never);
		popUpNeverToggle = (ToggleButton) view.findViewById(R.id.toggle_button_pop_up_never);

		marketCalendarContainer = view.findViewById(R.id.container_market_calendar);
		hkHolidayLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_hk_holiday);
		hkHolidayToggle = (ToggleButton) view.findViewById(R.id.toggle_button_hk_holiday);
		cnHolidayLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_cn_holiday);
		cnHolidayToggle = (ToggleButton) view.findViewById(R.id.toggle_button_cn_holiday);
		usHolidayLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_us_holiday);
		usHolidayToggle = (ToggleButton) view.findViewById(R.id.toggle_button_us_holiday);
		cnEconDataLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_cn_econ_data);
		cnEconDataToggle = (ToggleButton) view.findViewById(R.id.toggle_button_cn_econ_data);
		usEconDataLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_us_econ_data);
		usEconDataToggle = (ToggleButton) view.findViewById(R.id.toggle_button_us_econ_data);
		euEconDataLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_eu_econ_data);
		euEconDataToggle = (ToggleButton) view.findViewById(R.id.toggle_button_eu_econ_data);
		halfDayTradingLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_half_day_trading);
		halfDayTradingToggle = (ToggleButton) view.findViewById(R.id.toggle_button_half_day_trading);
		hkexInfoLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_hkex_info);
		hkexInfoToggle = (ToggleButton) view.findViewById(R.id.toggle_button_hkex_info);
		dataChangeFlashToggle = (ToggleButton) view.findViewById(R.id.toggle_button_data_change_flash);
		enableTradingToggle = (ToggleButton) view.findViewById(R.id.toggle_button_enable_trading);
		keypadShortcutToggle = (ToggleButton) view.findViewById(R.id.toggle_button_keypad_shortcut);
		keypadShortcutInfoButton = (ImageButton) view.findViewById(R.id.button_info_keypad_shortcut);

		realTimePortfolioLayout = view.findViewById(R.id.relative_layout_real_time_portfolio);
		realTimePortfolioText = (TextView) view.findViewById(R.id.text_view_real_time_portfolio);
		realTimeMyPortfolioToggle = (ToggleButton) view.findViewById(R.id.toggle_button_real_time_my_portfolio);
		realTimePortfolioAnywhereToggle = (ToggleButton) view.findViewById(R.id.toggle_button_real_time_portfolio_anywhere);
		realTimePortfolioContainer = view.findViewById(R.id.container_real_time_portfolio);
		myPortfolioTitleText = (TextView) view.findViewById(R.id.text_view_my_portfolio_title);
		realTimeMyPortfolioText = view.findViewById(R.id.text_view_real_time_my_portfolio);
		realTimePortfolioAnywhereText = view.findViewById(R.id.text_view_real_time_portfolio_anywhere);

		changeHandModeContainer = view.findViewById(R.id.container_change_hand_mode);
		leftHandLayout = view.findViewById(R.id.layout_left_hand);
		rightHandLayout = view.findViewById(R.id.layout_right_hand);
		leftHandText = (TextView) view.findViewById(R.id.text_view_left_hand);
		rightHandText = (TextView) view.findViewById(R.id.text_view_right_hand);
		leftHandImage = (ImageView) view.findViewById(R.id.image_view_left_hand);
		rightHandImage = (ImageView) view.findViewById(R.id.image_view_right_hand);

		// This single WebView is shared by all the web-based pages, as described at its field.
		webView = (WebView) view.findViewById(R.id.web_view);

		headerShadowView = view.findViewById(R.id.view_header_shadow);
		footerShadowView = view.findViewById(R.id.view_footer_shadow);
		versionText = view.findViewById(R.id.text_view_version);

		return view;
	}

	@Override
	protected void onViewCreated(View aView) {

	}

	/**
	 * Returns true when the key was handled here and false to let MainActivity handle it. A
	 * pending page saves the font size first if needed and then returns false. Any other sub-page
	 * clicks the back button. On the main page the key is handled only while the static language
	 * flag is set.
	 */
	@Override
	public boolean handleKeyEvent(int aKeyCode, KeyEvent aEvent) {

		if (hasPendingPage) {

			// makes sure the font size is saved correctly
			if (currentPage == PAGE_FONT_SIZE) {
				// Without this, leaving the font page by BACK would skip the save, because the
				// back-button path below is not taken when a page is pending.
				saveFontSizeAndRefresh();
			}

			// handle BACK key in MainActivity when pending page
			return false;
		}

		if (currentPage != TYPE_RETURN_TO_MAIN_PAGE) {

			// Clicking the back button reuses the page-specific return logic in onClick, so there
			// is one place to change.
			backButton.performClick();

			return true;
		}

		if (isAndroid14OrLater) {
			doneButton.performClick();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Loads state before the views are bound. It reads Setting, User, the device id and the
	 * version from MainActivity, then resolves which page to start on from the launch arguments.
	 */
	@Override
	protected void onRestoreState(Bundle aSavedInstanceState) {

		super.onRestoreState(aSavedInstanceState);

		MainActivity activity = (MainActivity) getActivity();
		// Dismisses any loading dialog the activity is still showing.
		activity.dismissLoadingDialog();

		settings = activity.getSetting();
		user = activity.getCurrentUser();
		aaDeviceId = settings.getStringExtra("aa_device_id");
		appVersion = activity.getVersionName();

		// initialize launch arguments
		launchArguments = getArguments();
		// A bundle without "page" reads as 0, which is the main page, but it still marks the page
		// as pending, so BACK then leaves the fragment.
		if (launchArguments == null || launchArguments.getInt("page") == -1) {
			hasPendingPage = false;
			currentPage = TYPE_RETURN_TO_MAIN_PAGE;
		} else {
			hasPendingPage = true;
			currentPage = launchArguments.getInt("page");
			// Writing -1 back marks the launch page as used, so a later restore with the same
			// arguments starts on the main list instead of reopening that page.
			launchArguments.putInt("page", -1);
		}

		languageIndex = settings.getIntExtra("language", 0);
		themeIndex = settings.getIntExtra("theme", 0);
		// When no mode has been saved, this starts on the in-trading-sessions mode, which is 1.
		marketOverviewPopUpMode = settings.getIntExtra("market_overview_pop_up", MARKET_OVERVIEW_IN_TRADING_SESSIONS);
		dataUpdateMode = settings.getIntExtra("data_update_mode", 0);
		tradingEnabled = com.valletro.mwinner.PreferenceStore.isTradingEnabled(activity);
	}

	/**
	 * Applies the loaded state to the views and wires the listeners. Most toggles get this
	 * fragment as their click listener, and each row that owns a toggle forwards its click to that
	 * toggle's performClick.
	 */
	@Override
	protected void onBindViews(View aView) {

		// On QNX the notification and alert rows are hidden. The change password row then takes
		// the bottom-box background from ThemeResourceSets, indexed by marketType.
		if (AppUtils.isQnx()) {
			notificationSettingsView.setVisibility(View.GONE);
			soundVibrationAlertLayout.setVisibility(View.GONE);
			ipoAlertLayout.setVisibility(View.GONE);
			dividendAlertLayout.setVisibility(View.GONE);
			hkexSuspensionAlertLayout.setVisibility(View.GONE);
			topNewsAlertLayout.setVisibility(View.GONE);
			changePasswordLayout.setBackgroundResource(ThemeResourceSets.settingBoxBottomIcons[AppUtils.marketType]);
		}

		titleText.setText(R.string.page_title_setting);
		backButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		englishButton.setOnClickListener(this);
		simplifiedChineseButton.setOnClickListener(this);
		traditionalChineseButton.setOnClickListener(this);
		watchlistModeLayout.setOnClickListener(this);
		marketOverviewLayout.setOnClickListener(this);
		changeUpDownColorLayout.setOnClickListener(this);
		changeThemeLayout.setOnClickListener(this);
		dataUpdateModeLayout.setOnClickListener(this);
		marketCalendarLayout.setOnClickListener(this);
		fontSizeLayout.setOnClickListener(this);

		soundVibrationAlertLayout.setOnClickListener(this);
		ipoAlertLayout.setOnClickListener(this);
		dividendAlertLayout.setOnClickListener(this);
		hkexSuspensionAlertLayout.setOnClickListener(this);
		topNewsAlertLayout.setOnClickListener(this);
		forgetIdPasswordLayout.setOnClickListener(this);
		deleteAccountLayout.setOnClickListener(this);
		changePasswordLayout.setOnClickListener(this);
		aboutUsLayout.setOnClickListener(this);
		disclaimerLayout.setOnClickListener(this);
		privacyPolicyLayout.setOnClickListener(this);
		contactUsLayout.setOnClickListener(this);
		changeHandModeLayout.setOnClickListener(this);

		chinaConceptStockAlertLayout.setOnClickListener(this);

		updateHandModeText();
		updateLanguageButtons();

		// /////////////////// User view

		// Font size setting create
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		// The width in dp is widthPixels divided by density. For example, 720 px at density 2.0
		// gives 360 and keeps the row, while 700 px at 2.0 gives 350 and hides it on a phone.
		// Tablets always keep the row.
		if (metrics.widthPixels / metrics.density < 360 && getString(R.string.is_tablet).equals("false")) {
			fontSizeLayout.setVisibility(View.GONE);
		}

		// Any theme value outside 0 to 3 leaves the summary text as it is in the layout.
		switch (settings.getIntExtra("theme", 0)) {
		case 0:
			changeThemeSelectionText.setText(R.string.setting_change_theme_light);
			break;
		case 1:
			changeThemeSelectionText.setText(R.string.setting_change_theme_dark);
			break;
		case 2:
			changeThemeSelectionText.setText(R.string.setting_change_theme_female);
			break;
		case 3:
			changeThemeSelectionText.setText(R.string.setting_change_theme_male);
			break;
		default:
			break;
		}

		basicWatchlistLayout.setOnClickListener(this);
		advancedWatchlistLayout.setOnClickListener(this);

		updateWatchlistModeViews();

		fontSizeBarLayout.setOnTouchListener(this);

		popUpTradingSessionsLayout.setOnClickListener(this);
		popUpTradingSessionsToggle.setOnClickListener(this);
		popUpEveryTimeLayout.setOnClickListener(this);
		popUpEveryTimeToggle.setOnClickListener(this);
		popUpNeverLayout.setOnClickListener(this);
		popUpNeverToggle.setOnClickListener(this);

		updatePopUpModeButtons();

		defaultThemeLayout.setOnClickListener(this);
		darkThemeLayout.setOnClickListener(this);
		femaleThemeLayout.setOnClickListener(this);
		maleThemeLayout.setOnClickListener(this);

		rightHandLayout.setOnClickListener(this);
		leftHandLayout.setOnClickListener(this);


		riseGreenFallRedLayout.setOnClickListener(this);
		riseRedFallGreenLayout.setOnClickListener(this);

		applyUpDownColorStyles();

		dataChangeFlashToggle.setOnClickListener(this);

		// The flash toggle shows as on only for a logged-in user whose access_level is above 1 and
		// whose dataUpdateMode is exactly 1.
		if (((MainActivity) getActivity()).isLoggedIn() && ((MainActivity) getActivity()).getCurrentUser().getIntExtra("access_level", 0) > 1) {
			dataChangeFlashToggle.setChecked(dataUpdateMode == 1);
		} else {
			dataChangeFlashToggle.setChecked(false);
		}

		// The trading row and its listener exist only with full access. The toggle case in onClick
		// checks hasFullAccess again before flipping.
		if (((MainActivity) getActivity()).hasFullAccess()) {
			enableTradingLayout.setVisibility(View.VISIBLE);
			enableTradingToggle.setOnClickListener(this);
			enableTradingToggle.setChecked(tradingEnabled);
		} else {
			enableTradingLayout.setVisibility(View.GONE);
		}

		hkHolidayLayout.setOnClickListener(this);
		hkHolidayToggle.setOnClickListener(this);
		cnHolidayLayout.setOnClickListener(this);
		cnHolidayToggle.setOnClickListener(this);
		usHolidayLayout.setOnClickListener(this);
		usHolidayToggle.setOnClickListener(this);
		cnEconDataLayout.setOnClickListener(this);
		cnEconDataToggle.setOnClickListener(this);
		usEconDataLayout.setOnClickListener(this);
		usEconDataToggle.setOnClickListener(this);
		euEconDataLayout.setOnClickListener(this);
		euEconDataToggle.setOnClickListener(this);
		halfDayTradingLayout.setOnClickListener(this);
		halfDayTradingToggle.setOnClickListener(this);
		hkexInfoLayout.setOnClickListener(this);
		hkexInfoToggle.setOnClickListener(this);
		// Each calendar row forwards its click to its toggle, and this call then sets all eight
		// toggles from the saved booleans.
		updateCalendarToggles();

		soundLayout.setOnClickListener(this);
		soundToggle.setOnClickListener(this);
		vibrationLayout.setOnClickListener(this);
		vibrationToggle.setOnClickListener(this);

		updateSoundVibrationToggles();

		topNewsAlertToggle.setOnClickListener(this);
		applicationStartToggle.setOnClickListener(this);
		announcementDateToggle.setOnClickListener(this);
		listingDateToggle.setOnClickListener(this);
		hkexSuspensionAlertToggle.setOnClickListener(this);
		dividendAlertToggle.setOnClickListener(this);
		liveVideoNewsAlertToggle.setOnClickListener(this);
		recommendedVideoNewsAlertToggle.setOnClickListener(this);
		chinaConceptStockAlertToggle.setOnClickListener(this);
		greyMarketTradeToggle.setOnClickListener(this);

		// JavaScript is turned on for the web pages. A text zoom of 100 keeps the system font
		// scale from resizing them, and overview mode with a wide viewport fits each page to the
		// view's width.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setTextZoom(100);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		// This background is set once from the theme colour array. Every click in onClick resets
		// it to transparent, and the delete account page then sets it to white.
		webView.setBackgroundColor(getResources().getColor(ThemeResourceSets.futureQuoteMonthColors[AppUtils.marketType]));
		if (getString(R.string.is_tablet).equals("true")) {
			webView.setInitialScale(AppConstants.tabletInitialScale);
		}

		submitButton.setOnClickListener(this);
		
		keypadShortcutToggle.setOnClickListener(this);
		// On screens of at most 480 by 800 px, the keypad shortcut is switched off and saved every
		// time the views are bound. A device of 480 by 800 ends up off, while one of 480 by 854 is
		// left as it was.
		if (metrics.widthPixels <= 480 && metrics.heightPixels <= 800) {
			settings.putExtra("is_show_keypad_shortcut", false);
			com.valletro.mwinner.PreferenceStore.saveShowKeypadShortcut(getActivity(), settings);
		}
		keypadShortcutToggle.setChecked(settings.getBooleanExtra("is_show_keypad_shortcut", true));
		keypadShortcutInfoButton.setOnClickListener(this);
		
		// If the package lookup fails, the version stays an empty string, and the label is still
		// filled with it.
		String versionName = "";
		try {
			versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch(Exception e) {
			//nothing to do, if no package can be found, its not ok anyway
		}
		versionText.setText(getString(R.string.setting_currenct_version, versionName));
		
		aaCloudInfoButton.setOnClickListener(this);
		
		backupLayout.setOnClickListener(this);
		restoreLayout.setOnClickListener(this);

		realTimePortfolioLayout.setOnClickListener(this);
		realTimeMyPortfolioToggle.setOnClickListener(this);
		realTimePortfolioAnywhereToggle.setOnClickListener(this);

		updatePortfolioViews();
		// The two portfolio toggles are set as opposites from the one stored mode, matching how
		// their click cases keep them opposite.
		boolean isMyPortfolio = settings.getIntExtra("real_time_portfolio", PORTFOLIO_MODE_MY_PORTFOLIO) == PORTFOLIO_MODE_MY_PORTFOLIO;
		realTimeMyPortfolioToggle.setChecked(isMyPortfolio);
		realTimePortfolioAnywhereToggle.setChecked(!isMyPortfolio);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

    /**
     * Builds the contact page URL from marketType and the saved language. marketType 0 maps to
     * style 1, 1 to 4, 2 to 6 and 3 to 5, and any other value to 3. So with marketType 2 the URL
     * carries style=6.
     */
    public String buildContactUsUrl() {
        int mode;
        switch (AppUtils.marketType) {
            case 0:
                mode = 1;
                break;
            case 1:
                mode = 4;
                break;
            case 2:
                mode = 6;
                break;
            case 3:
                mode = 5;
                break;
            default:
                mode = 3;
                break;
        }
        return "http://www.market-info.example/apps/data/iphone/contactus.aspx?platform=android&style=" + mode + "&language=" + AppConstants.languageCodes[settings.getIntExtra("language", 0)];
    }

	/**
	 * Runs when the screen leaves the foreground. It dispatches event 44 before calling super,
	 * saves the current AppUtils.layoutStyle as the font size, and removes the font-size preview
	 * that setupFontSizeSettings added.
	 */
	@Override
	public void onPause() {

		((MainActivity) getActivity()).dispatchEvent(44);

		super.onPause();

		settings.putExtra("font_size", AppUtils.layoutStyle);
		// The save happens on every pause, so a font size picked on the bar is kept even if the
		// user never taps back.
		com.valletro.mwinner.PreferenceStore.saveFontSize(getActivity(), settings);
		clearFontSizeView();
	}

	/**
	 * The alert settings are fetched again on every resume, so the toggles follow the server. The
	 * page replay comes after the fetch is sent, and because onPause removed the font preview,
	 * replaying the font page here adds it back.
	 */
	@Override
	public void onResume() {

		super.onResume();

		fetchAlertSettings();
		handlePendingPageClick();
	}

	/**
	 * Handles every click on this screen by switching on the view id. Page rows show their
	 * container and hide the main list, toggles save their setting, and the back button undoes
	 * whichever page currentPage names.
	 */
	@Override
	public void onClick(View aView) {
		
		final MainActivity activity = (MainActivity) getActivity();
		// When the fragment is detached there is no activity, so the click is ignored.
		if (activity == null) {
			return;
		}

		// Resetting the WebView to transparent on every click keeps the white background of the
		// delete account page from showing on other pages.
		webView.setBackgroundColor(Color.TRANSPARENT);

		switch (aView.getId()) {
		case R.id.button_done:
			// After a language change on SDK 34 or later, done clears the flag, replaces the saved
			// page stack with the single entry 62, saves it as the last access page and opens that
			// page. Otherwise done behaves like BACK.
			if (isAndroid14OrLater) {
				isAndroid14OrLater = false;

				ArrayList<Integer> pageStack = settings.getIntegerArrayListExtra("page_stack");
				pageStack.clear();
				pageStack.add(62);
				settings.putExtra("last_access_page", 62);
				com.valletro.mwinner.PreferenceStore.saveLastAccessPage(activity, settings);
				com.valletro.mwinner.PreferenceStore.savePageStack(activity, settings);
				activity.openPageById(62);

			} else {

				activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}

			break;
		case R.id.button_back:
			// A page opened from the launch arguments returns to the caller instead of to the main
			// list, after saving the font size if that was the page.
			if (hasPendingPage) {

				// makes sure the font size is saved correctly
				if (currentPage == PAGE_FONT_SIZE) {
					saveFontSizeAndRefresh();
				}

				activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				return;
			}

			switch (currentPage) {
			case TYPE_RETURN_TO_MAIN_PAGE:
				// On the main list, back uses the same rule as the done button.
				if (isAndroid14OrLater) {
					doneButton.performClick();
				} else {
					activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
				break;

			// Page 14 is kept as it is: nothing changes and no container is hidden.
			case 14:
				// stays on the current page
				break;

			// Returns from the flash page to the data update mode page rather than to the main
			// list. It blanks the WebView and works out the toggle again; access_level >= 2 is the
			// same test as > 1 for integers.
			case PAGE_DATA_CHANGE_FLASH:
				currentPage = PAGE_DATA_UPDATE_MODE;

				titleText.setText(R.string.setting_data_update_mode);

				webView.setVisibility(View.INVISIBLE);
				webView.loadUrl("about:blank");
				if (getString(R.string.is_tablet).equals("true")) {
					webView.setInitialScale(AppConstants.tabletInitialScale);
				}

				if (activity.isLoggedIn() && activity.getCurrentUser().getIntExtra("access_level", 0) >= 2 && dataUpdateMode != 0) {
					dataChangeFlashToggle.setChecked(true);
				} else {
					dataChangeFlashToggle.setChecked(false);
				}
				break;

			// These two pages leave through openPageById(54) instead of restoring the main list
			// here.
			case PAGE_UP_DOWN_COLOR:
			case PAGE_WATCHLIST_MODE:
				activity.openPageById(54);
				break;

			case PAGE_THEME:
				// No view reset follows, because applyThemeChange recreates the activity.
				applyThemeChange();
				break;

			case PAGE_FONT_SIZE:
				// saveFontSizeAndRefresh also pops the page stack, and the code then falls into
				// the default branch, which resets the views.
				saveFontSizeAndRefresh();
				// fall through to return to the main page

			default:

				// Every page not listed above ends here, for example market overview, contact,
				// delete account or change password. It shows the main list and done button again,
				// hides every sub-page container and blanks the WebView so old content is not
				// shown on the next visit.
				currentPage = TYPE_RETURN_TO_MAIN_PAGE;

				titleText.setText(R.string.page_title_setting);

				mainContainer.setVisibility(View.VISIBLE);
				doneButton.setVisibility(View.VISIBLE);
				watchlistModeContainer.setVisibility(View.INVISIBLE);
				marketOverviewContainer.setVisibility(View.INVISIBLE);
				upDownColorContainer.setVisibility(View.INVISIBLE);
				changeThemeContainer.setVisibility(View.INVISIBLE);
				marketCalendarContainer.setVisibility(View.INVISIBLE);
				soundVibrationContainer.setVisibility(View.INVISIBLE);

				changePasswordContainer.setVisibility(View.INVISIBLE);
				fontSizeContainer.setVisibility(View.INVISIBLE);

				realTimePortfolioContainer.setVisibility(View.INVISIBLE);
				changeHandModeContainer.setVisibility(View.INVISIBLE);
				webView.setVisibility(View.INVISIBLE);
				webView.loadUrl("about:blank");
				if (getString(R.string.is_tablet).equals("true")) {
					webView.setInitialScale(AppConstants.tabletInitialScale);
				}

				break;
			}

			break;

		// Sub-page entries hide the done button, so only back is shown in the title bar, and back
		// then runs the matching return case.
		case R.id.relative_layout_market_overview:

			currentPage = PAGE_MARKET_OVERVIEW;

			titleText.setText(R.string.setting_market_overview);

			// ////// Top Bar View
			doneButton.setVisibility(View.INVISIBLE);

			mainContainer.setVisibility(View.INVISIBLE);
			marketOverviewContainer.setVisibility(View.VISIBLE);

			break;

		case R.id.relative_layout_market_calendar:

			currentPage = PAGE_MARKET_CALENDAR;

			titleText.setText(R.string.setting_market_calendar);

			// ////// Top Bar View
			doneButton.setVisibility(View.INVISIBLE);

			mainContainer.setVisibility(View.INVISIBLE);
			marketCalendarContainer.setVisibility(View.VISIBLE);

			break;

		case R.id.relative_layout_about_us:

			currentPage = TYPE_RETURN_TO_ABOUT_US;

			titleText.setText(R.string.setting_about_us);

			// ////// Top Bar View
			doneButton.setVisibility(View.INVISIBLE);

			mainContainer.setVisibility(View.INVISIBLE);
			// Clearing the client means that navigation rules from the privacy or delete account
			// pages no longer apply. Loading about:blank first wipes the old page before the new
			// URL is requested.
			webView.setWebViewClient(null);
			webView.loadUrl("about:blank");
			if (getString(R.string.is_tablet).equals("true")) {
				webView.setInitialScale(AppConstants.tabletInitialScale);
			}
			webView.setVisibility(View.VISIBLE);
			// Focus moves to the WebView so key and scroll input reach the page.
			webView.requestFocus(View.FOCUS_DOWN);

			webView.loadUrl(buildAboutUsUrl());

			break;

		case R.id.relative_layout_disclaimer:

			currentPage = TYPE_RETURN_TO_DISCLAIMER;

			titleText.setText(R.string.setting_disclaimer);

			// ////// Top Bar View
			doneButton.setVisibility(View.INVISIBLE);

			mainContainer.setVisibility(View.INVISIBLE);
			webView.setWebViewClient(null);
			webView.loadUrl("about:blank");
			if (getString(R.string.is_tablet).equals("true")) {
				webView.setInitialScale(AppConstants.tabletInitialScale);
			}
			webView.setVisibility(View.VISIBLE);
			webView.requestFocus(View.FOCUS_DOWN);

			webView.loadUrl(buildDisclaimerUrl());

			break;

		case R.id.relative_layout_privacy_policy:

			currentPage = TYPE_RETURN_TO_PRIVACY_POLICY;

			titleText.setText(R.string.setting_privacy_policy);

			// ////// Top Bar View
			doneButton.setVisibility(View.INVISIBLE);

			mainContainer.setVisibility(View.INVISIBLE);

			// Handles links on the privacy page. A mwinner link with target=policy opens its "url"
			// parameter outside the app, and target=consent runs the consent form again. Any other
			// mwinner target is dropped. tel, sms, smsto, mailto, mms and mmsto links go to a VIEW
			// intent, and all other URLs return false so the WebView loads them itself.
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView aView, String aUrl) {

					AppUtils.logMessage(logTag, "[shouldOverrideUrlLoading] " + aUrl);

					Uri target = Uri.parse(aUrl);
					
					if ("mwinner".equals(target.getScheme())) {
						String targetLabel = target.getQueryParameter("target");
						if ("policy".equals(targetLabel)) {
							String url = target.getQueryParameter("url");
							target = Uri.parse(url);
						} else {
							if ("consent".equalsIgnoreCase(targetLabel)) {
								// ConsentHelper is taken from Koin. The callback returns null and
								// does nothing further, and returning true stops the WebView from
								// following the link.
								ConsentHelper consentHelper = (ConsentHelper) org.koin.java.KoinJavaComponent.get(ConsentHelper.class);
								consentHelper.gatherConsent(getActivity(), true, () -> null);
								return true;
							}
							target = null;
						}
					} else if (!"tel".equals(target.getScheme()) && !"sms".equals(target.getScheme())
							&& !"smsto".equals(target.getScheme()) && !"mailto".equals(target.getScheme())
							&& !"mms".equals(target.getScheme()) && !"mmsto".equals(target.getScheme())) {
						target = null;
					}
					
					// If no app can handle the intent, the error is ignored, but the link still
					// counts as handled, so the WebView stays on the current page.
					if (target != null) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, target);
							ContextCompat.startActivity(getActivity(), intent, null);
						} catch (Exception e) {
							// ignored
						}
						return true;
					}

					return false;
				}
			});
			webView.loadUrl("about:blank");
			if (getString(R.string.is_tablet).equals("true")) {
				webView.setInitialScale(AppConstants.tabletInitialScale);
			}
			webView.setVisibility(View.VISIBLE);
			webView.requestFocus(View.FOCUS_DOWN);

			webView.loadUrl(buildPrivacyPolicyUrl());

			break;

		case R.id.relative_layout_contact_us:

			currentPage = TYPE_RETURN_TO_CONTACT_US;

			titleText.setText(R.string.setting_contact_us);

			// ////// Top Bar View
			doneButton.setVisibility(View.INVISIBLE);

			mainContainer.setVisibility(View.INVISIBLE);
			webView.setWebViewClient(null);
			webView.loadUrl("about:blank");
			if (getString(R.string.is_tablet).equals("true")) {
				webView.setInitialScale(AppConstants.tabletInitialScale);
			}
			webView.setVisibility(View.VISIBLE);
			webView.requestFocus(View.FOCUS_DOWN);

			// The contact URL comes from the public buildContactUsUrl, which has its own
			// marketType mapping.
			webView.loadUrl(buildContactUsUrl());

			break;
		case R.id.relative_layout_forget_member_id_password:

			currentPage = PAGE_FORGET_USER_INFO;

			titleText.setText(R.string.setting_forget_member_id_password);

			// ////// Top Bar View
			doneButton.setVisibility(View.INVISIBLE);

			mainContainer.setVisibility(View.INVISIBLE);
			// The shared client sends tel links to a dialer intent and keeps every other
			// navigation in this WebView.
			webView.setWebViewClient(forgetPasswordWebClient);
			webView.loadUrl("about:blank");
			if (getString(R.string.is_tablet).equals("true")) {
				webView.setInitialScale(AppConstants.tabletInitialScale);
			}
			webView.setVisibility(View.VISIBLE);
			webView.requestFocus(View.FOCUS_DOWN);

			webView.loadUrl(buildForgetPasswordUrl());

			break;
			
		case R.id.relative_layout_delete_account:
			// currentPage is set before the login check, so it is already 25 even when
			// showFullScreen(51, ...) opens instead of the page.
			currentPage = PAGE_DELETE_ACCOUNT;
			
			if (!activity.isLoggedIn()) {
				activity.showFullScreen(51, null, R.id.container_surface_2);
				return;
			}
			
			webView.setBackgroundColor(Color.WHITE);
			titleText.setText(R.string.setting_delete_account);
			doneButton.setVisibility(View.INVISIBLE);
			mainContainer.setVisibility(View.INVISIBLE);
			// Replaces the page's JavaScript confirm with the app's own two-button dialog. Confirm
			// calls result.confirm and cancel calls result.cancel, and returning true tells the
			// WebView the prompt is handled.
			webView.setWebChromeClient(new WebChromeClient() {

				@Override
				public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
					Context context = view.getContext();
					Dialog confirmDialog = AppUtils.createDialogWithNegative(context, message, getString(R.string.confirm), (di, which) -> {
						result.confirm();
					}, getString(R.string.cancel), (di, which) -> {
						result.cancel();
					});
					confirmDialog.show();
					return true;
				}
			
			});
			// The deletion page talks to the app through mwinner links, matched without regard to
			// case. emptyNavBar clears the WebView history, dismiss clicks back, which runs the
			// default reset since currentPage is 25, and logout logs out and opens screen 51.
			// Every other URL returns false so the WebView loads it.
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Uri uri = Uri.parse(url);
					if ("mwinner".equalsIgnoreCase(uri.getScheme())) {
						String target = uri.getQueryParameter("target");
						if ("emptyNavBar".equalsIgnoreCase(target)) {
							view.clearHistory();
							return true;
						} else if ("dismiss".equalsIgnoreCase(target)) {
							backButton.performClick();
							return true;
						} else if ("logout".equalsIgnoreCase(target)) {
							activity.logout();
							activity.showFullScreen(51, null, R.id.container_surface_2);
							return true;
						}
					}
					return false;
				}
			});
			
			webView.loadUrl("about:blank");
			if (getString(R.string.is_tablet).equals("true")) {
				webView.setInitialScale(AppConstants.tabletInitialScale);
			}
			webView.setVisibility(View.VISIBLE);
			webView.requestFocus(View.FOCUS_DOWN);
			
			String url = buildAccountDeletionUrl();
			// the query carries the member token, so it is left out of the log
			AppUtils.logInfo(logTag, "Url: " + Uri.parse(url).buildUpon().clearQuery().build());
			webView.loadUrl(url);
			break;

		// Each language button sets the index and disables its own button so the current language
		// cannot be picked again. It then applies the change across the app.
		case R.id.button_setting_en:

			languageIndex = 0;
			updateLanguageButtons();

			applyLanguageChange();

			break;

		case R.id.button_setting_sc:

			languageIndex = 1;
			updateLanguageButtons();

			applyLanguageChange();

			break;

		case R.id.button_setting_tc:

			languageIndex = 2;

			updateLanguageButtons();

			applyLanguageChange();

			break;

		case R.id.relative_layout_watchlist_mode:

			currentPage = PAGE_WATCHLIST_MODE;

			titleText.setText(R.string.setting_watchlist_mode);

			doneButton.setVisibility(View.INVISIBLE);
			mainContainer.setVisibility(View.INVISIBLE);
			watchlistModeContainer.setVisibility(View.VISIBLE);

			updateWatchlistModeViews();

			break;
		case R.id.linear_layout_watchlist_mode_basic:

			// Basic stores 1 and advanced stores 2. updateWatchlistModeViews reads the value back
			// from settings to set the selection and the summary text.
			settings.putExtra("data_display_level", 1);

			com.valletro.mwinner.PreferenceStore.saveDataDisplayLevel(getActivity(), settings);

			updateWatchlistModeViews();

			break;

		case R.id.linear_layout_watchlist_mode_advanced:

			settings.putExtra("data_display_level", 2);

			com.valletro.mwinner.PreferenceStore.saveDataDisplayLevel(getActivity(), settings);

			updateWatchlistModeViews();

			break;

		case R.id.button_info_aa_cloud:
			String title = getString(R.string.setting_aa_cloud_backup_info_title);
			// The dialog is kept in the shared progressDialog field so its close handler can
			// dismiss it. Each new dialog replaces the reference to the previous one.
			progressDialog = AppUtils.createInfoDialog(getActivity(), title, AppUtils.InfoDialogType.AACLOUD, null, null, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			});
			progressDialog.show();
			break;
		case R.id.button_info_keypad_shortcut:
			
			String description = getString(R.string.setting_keypad_shortcut_popup_desp);
			// This dialog's confirm and cancel buttons send their clicks back to this onClick,
			// where the popup cases below dismiss progressDialog.
			progressDialog = createMessageDialog(null, description, R.drawable.keypad_shortcut_demo, Gravity.CENTER);
			progressDialog.show();
			
			break;
		case R.id.button_popup_confirm:
		case R.id.button_popup_cancel:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			break;

		case R.id.relative_layout_pop_up_in_trading_sessions:
			// The row forwards its click to the toggle, so the toggle's own case runs. That case
			// forces the mode whatever the toggle's new checked state is, so tapping the mode
			// already chosen leaves it checked.
			popUpTradingSessionsToggle.performClick();
			break;

		case R.id.toggle_button_pop_up_in_trading_sessions:

			marketOverviewPopUpMode = MARKET_OVERVIEW_IN_TRADING_SESSIONS;

			updatePopUpModeButtons();

			// The mode is kept in the shared settings and saved at once, so there is no separate
			// save when leaving the page.
			settings.putExtra("market_overview_pop_up", marketOverviewPopUpMode);
			com.valletro.mwinner.PreferenceStore.saveMarketOverviewPopUp(activity, settings);

			break;

		case R.id.relative_layout_pop_up_every_time:
			popUpEveryTimeToggle.performClick();
			break;

		case R.id.toggle_button_pop_up_every_time:

			marketOverviewPopUpMode = MARKET_OVERVIEW_EVERY_TIME;

			updatePopUpModeButtons();

			settings.putExtra("market_overview_pop_up", marketOverviewPopUpMode);
			com.valletro.mwinner.PreferenceStore.saveMarketOverviewPopUp(activity, settings);

			break;

		case R.id.relative_layout_pop_up_never:
			popUpNeverToggle.performClick();
			break;

		case R.id.toggle_button_pop_up_never:

			marketOverviewPopUpMode = MARKET_OVERVIEW_NEVER;

			updatePopUpModeButtons();

			settings.putExtra("market_overview_pop_up", marketOverviewPopUpMode);
			com.valletro.mwinner.PreferenceStore.saveMarketOverviewPopUp(activity, settings);

			break;

		case R.id.relative_layout_change_up_down_color:

            currentPage = PAGE_UP_DOWN_COLOR;

			titleText.setText(R.string.setting_change_up_down_color);

			doneButton.setVisibility(View.INVISIBLE);

			mainContainer.setVisibility(View.INVISIBLE);
			upDownColorContainer.setVisibility(View.VISIBLE);

			break;

		case R.id.layout_rise_green_fall_red:

			settings.putExtra("up_down_color", 0);
			com.valletro.mwinner.PreferenceStore.saveUpDownColor(getActivity(), settings);
			// The sign is worked out from the value just stored: 0 gives 1 and 1 gives -1. Both
			// color rows use this same expression.
			AppUtils.setColorSign(settings.getIntExtra("up_down_color", 0) == 0 ? 1 : -1);

			applyUpDownColorStyles();

			break;

		case R.id.layout_rise_red_fall_green:

			settings.putExtra("up_down_color", 1);
			com.valletro.mwinner.PreferenceStore.saveUpDownColor(getActivity(), settings);
			AppUtils.setColorSign(settings.getIntExtra("up_down_color", 0) == 0 ? 1 : -1);

			applyUpDownColorStyles();

			break;


		case R.id.relative_layout_font_size:

			currentPage = PAGE_FONT_SIZE;

			titleText.setText(R.string.setting_font_size);

			doneButton.setVisibility(View.INVISIBLE);

			mainContainer.setVisibility(View.INVISIBLE);
			fontSizeContainer.setVisibility(View.VISIBLE);

			// The preview is added here and removed again in onPause or saveFontSizeAndRefresh.
			setupFontSizeSettings();

			break;

		// Picking a theme on this page only saves the index and restyles this screen through
		// applyThemeStyles. The app-wide change happens when back runs applyThemeChange.
		case R.id.relative_layout_change_theme:

				currentPage = PAGE_THEME;

				titleText.setText(R.string.setting_change_theme);

				doneButton.setVisibility(View.INVISIBLE);

				mainContainer.setVisibility(View.INVISIBLE);
				changeThemeContainer.setVisibility(View.VISIBLE);
				applyThemeStyles();

				break;

		case R.id.layout_change_theme_default:

			themeIndex = 0;

			// Each theme row saves its index under "theme" at once, and applyThemeStyles reads it
			// back to mark that row as selected.
			settings.putExtra("theme", 0);

			com.valletro.mwinner.PreferenceStore.saveTheme(getActivity(), settings);

			applyThemeStyles();

			break;

		case R.id.layout_change_theme_dark:

			themeIndex = 1;

			settings.putExtra("theme", 1);

			com.valletro.mwinner.PreferenceStore.saveTheme(getActivity(), settings);

			applyThemeStyles();

			break;

		case R.id.layout_change_theme_female:

			themeIndex = 2;

			settings.putExtra("theme", 2);

			com.valletro.mwinner.PreferenceStore.saveTheme(getActivity(), settings);

			applyThemeStyles();

			break;

		case R.id.layout_change_theme_male:

			themeIndex = 3;

			settings.putExtra("theme", 3);

			com.valletro.mwinner.PreferenceStore.saveTheme(getActivity(), settings);

			applyThemeStyles();

			break;

		case R.id.relative_layout_change_hand_mdoe:
			currentPage = PAGE_MARKET_CHANGE_HAND_MODE;

			titleText.setText(R.string.setting_dominant_hand);

			doneButton.setVisibility(View.INVISIBLE);

			mainContainer.setVisibility(View.INVISIBLE);
			changeHandModeContainer.setVisibility(View.VISIBLE);

			updateHandModeViews();
			break;
		case R.id.layout_right_hand:
			// Right hand is stored as 0 and left as 1, and the chart is refreshed before the value
			// is saved. updateHandModeViews then restyles both options and sets the current-hand
			// text again.
			settings.putExtra("hand_mode", 0);
			currentHandSettingText.setText(R.string.setting_right_hand);
			((MainActivity)getActivity()).refreshDynamicChart();

			com.valletro.mwinner.PreferenceStore.saveHandMode(getActivity(), settings);
			updateHandModeViews();
			break;
		case R.id.layout_left_hand:
			settings.putExtra("hand_mode", 1);
			currentHandSettingText.setText(R.string.setting_left_hand);
			((MainActivity)getActivity()).refreshDynamicChart();

			com.valletro.mwinner.PreferenceStore.saveHandMode(getActivity(), settings);
			updateHandModeViews();
			break;

		case R.id.relative_layout_sound_vibration_alert:

			currentPage = PAGE_SOUND_VIBRATION;

			titleText.setText(R.string.setting_alerts);

			doneButton.setVisibility(View.INVISIBLE);
			mainContainer.setVisibility(View.INVISIBLE);
			soundVibrationContainer.setVisibility(View.VISIBLE);

			break;

		case R.id.relative_layout_sound:
			soundToggle.performClick();
			break;

		case R.id.toggle_button_sound:
			// The toggle has already changed its own state when this runs, so its new checked
			// value is what gets saved.
			settings.putExtra("alert_sound", soundToggle.isChecked());
			com.valletro.mwinner.PreferenceStore.saveAlertSound(getActivity(), settings);
			break;

		case R.id.relative_layout_vibration:
			vibrationToggle.performClick();
			break;

		case R.id.toggle_button_vibration:
			settings.putExtra("alert_vibration", vibrationToggle.isChecked());
			com.valletro.mwinner.PreferenceStore.saveAlertVibration(getActivity(), settings);
			break;

		case R.id.toggle_button_application_start:

			// Each alert toggle stores "1" or "0" in its field and then sends the full set of ten
			// values to the server with a new device token.
			if (applicationStartToggle.isChecked()) {
				ipoStartAlertValue = "1";
			} else {
				ipoStartAlertValue = "0";
			}

			registerToServerForPush();

			break;

		case R.id.toggle_button_announcement_date:

			if (announcementDateToggle.isChecked()) {
				ipoAnnounceAlertValue = "1";
			} else {
				ipoAnnounceAlertValue = "0";
			}

			registerToServerForPush();

			break;

		case R.id.toggle_button_listing_date:

			if (listingDateToggle.isChecked()) {
				ipoListingAlertValue = "1";
			} else {
				ipoListingAlertValue = "0";
			}

			registerToServerForPush();

			break;

		case R.id.toggle_button_hkex_suspension_alert:

			if (hkexSuspensionAlertToggle.isChecked()) {
				hkexEventAlertValue = "1";
			} else {
				hkexEventAlertValue = "0";
			}

			registerToServerForPush();

			break;

		case R.id.toggle_button_top_news_alert:

			if (topNewsAlertToggle.isChecked()) {
				breakingNewsAlertValue = "1";
			} else {
				breakingNewsAlertValue = "0";
			}

			registerToServerForPush();

			break;

		case R.id.toggle_button_dividend_alert:

			if (dividendAlertToggle.isChecked()) {
				dividendAlertValue = "1";
			} else {
				dividendAlertValue = "0";
			}

			registerToServerForPush();

			break;
			
		case R.id.toggle_button_live_video_news_alert:
			// This is the same rule as the toggles above, written as a conditional expression.
			liveVideoAlertValue = liveVideoNewsAlertToggle.isChecked() ? "1" : "0";
			
			registerToServerForPush();
			break;

		case R.id.toggle_button_recommended_video_news_alert:
			videoNewsAlertValue = recommendedVideoNewsAlertToggle.isChecked() ? "1" : "0";

			registerToServerForPush();
			break;

		case R.id.toggle_button_china_concept_stock_alert:

			if (chinaConceptStockAlertToggle.isChecked()) {
				chinaConceptAlertValue = "1";
			} else {
				chinaConceptAlertValue = "0";
			}

			registerToServerForPush();
			
			break;
		case R.id.toggle_button_gm_trade:
			greyMarketAlertValue = greyMarketTradeToggle.isChecked() ? "1" : "0";
			
			registerToServerForPush();
			break;
			
		case R.id.toggle_button_real_time_my_portfolio:
			
			//my portfolio
			realTimePortfolioAnywhereToggle.setChecked(!realTimeMyPortfolioToggle.isChecked());
			settings.putExtra("real_time_portfolio", realTimeMyPortfolioToggle.isChecked() ? PORTFOLIO_MODE_MY_PORTFOLIO : PORTFOLIO_MODE_ANYWHERE);
			updatePortfolioViews();
			com.valletro.mwinner.PreferenceStore.saveRealTimePortfolio(getActivity(), settings);
			activity.dispatchEvent(56);

			break;

		case R.id.toggle_button_real_time_portfolio_anywhere:

			//real time anywhere
			realTimeMyPortfolioToggle.setChecked(!realTimePortfolioAnywhereToggle.isChecked());
			settings.putExtra("real_time_portfolio", realTimePortfolioAnywhereToggle.isChecked() ? PORTFOLIO_MODE_ANYWHERE : PORTFOLIO_MODE_MY_PORTFOLIO);
			updatePortfolioViews();
			com.valletro.mwinner.PreferenceStore.saveRealTimePortfolio(getActivity(), settings);
			activity.dispatchEvent(56);

			break;

		case R.id.relative_layout_real_time_portfolio:

			currentPage = PAGE_REAL_TIME_PORTFOLIO;

			titleText.setText(R.string.setting_real_time_portfolio);

			doneButton.setVisibility(View.INVISIBLE);
			mainContainer.setVisibility(View.INVISIBLE);
			realTimePortfolioContainer.setVisibility(View.VISIBLE);

			break;

		case R.id.relative_layout_hk_holiday:
			hkHolidayToggle.performClick();
			break;

		case R.id.toggle_button_hk_holiday:

			// Each calendar toggle stores its own boolean key, but saveCalendarSettings is called
			// each time with the whole settings object.
			settings.putExtra("calendar_hk_holiday", hkHolidayToggle.isChecked());
			com.valletro.mwinner.PreferenceStore.saveCalendarSettings(getActivity(), settings);

			break;

		case R.id.relative_layout_cn_holiday:
			cnHolidayToggle.performClick();
			break;

		case R.id.toggle_button_cn_holiday:

			settings.putExtra("calendar_cn_holiday", cnHolidayToggle.isChecked());
			com.valletro.mwinner.PreferenceStore.saveCalendarSettings(getActivity(), settings);

			break;

		case R.id.relative_layout_us_holiday:
			usHolidayToggle.performClick();
			break;

		case R.id.toggle_button_us_holiday:

			settings.putExtra("calendar_us_holiday", usHolidayToggle.isChecked());
			com.valletro.mwinner.PreferenceStore.saveCalendarSettings(getActivity(), settings);

			break;

		case R.id.relative_layout_cn_econ_data:
			cnEconDataToggle.performClick();
			break;

		case R.id.toggle_button_cn_econ_data:

			settings.putExtra("calendar_cn_econ_data", cnEconDataToggle.isChecked());
			com.valletro.mwinner.PreferenceStore.saveCalendarSettings(getActivity(), settings);

			break;

		case R.id.relative_layout_us_econ_data:
			usEconDataToggle.performClick();
			break;

		case R.id.toggle_button_us_econ_data:

			settings.putExtra("calendar_us_econ_data", usEconDataToggle.isChecked());
			com.valletro.mwinner.PreferenceStore.saveCalendarSettings(getActivity(), settings);

			break;

		case R.id.relative_layout_eu_econ_data:
			euEconDataToggle.performClick();
			break;

		case R.id.toggle_button_eu_econ_data:

			settings.putExtra("calendar_eu_econ_data", euEconDataToggle.isChecked());
			com.valletro.mwinner.PreferenceStore.saveCalendarSettings(getActivity(), settings);

			break;

		case R.id.relative_layout_half_day_trading:
			halfDayTradingToggle.performClick();
			break;

		case R.id.toggle_button_half_day_trading:

			settings.putExtra("calendar_half_day_trade", halfDayTradingToggle.isChecked());
			com.valletro.mwinner.PreferenceStore.saveCalendarSettings(getActivity(), settings);

			break;

		case R.id.relative_layout_hkex_info:
			hkexInfoToggle.performClick();
			break;

		case R.id.toggle_button_hkex_info:

			settings.putExtra("calendar_hkex_info", hkexInfoToggle.isChecked());
			com.valletro.mwinner.PreferenceStore.saveCalendarSettings(getActivity(), settings);

			break;

		// For a logged-in user with access_level above 1, the mode flips between 0 and 1 without
		// reading the toggle, so a stored 2 becomes 1. Other users get the toggle forced back off
		// and an explanation dialog.
		case R.id.toggle_button_data_change_flash:
			if (activity.isLoggedIn() && activity.getCurrentUser().getIntExtra("access_level", 0) > 1) {
				dataUpdateMode = dataUpdateMode == 1 ? 0 : 1;
				settings.putExtra("data_update_mode", dataUpdateMode);
				com.valletro.mwinner.PreferenceStore.saveDataUpdateMode(activity, settings);
			} else {
				dataChangeFlashToggle.setChecked(false);

				progressDialog = AppUtils.createSimpleDialog(activity, getString(R.string.setting_data_change_flash_popup_desp), getString(R.string.close), null);
				progressDialog.show();
			}
			break;

		case R.id.toggle_button_enable_trading:
			// This check repeats the one in onBindViews, which only wires the listener when full
			// access is present.
			if (!activity.hasFullAccess()) {
				break;
			}
			
			// The field is flipped rather than read from the toggle. This works because
			// onBindViews set the toggle's checked state from this same field.
			tradingEnabled = !tradingEnabled;
			com.valletro.mwinner.PreferenceStore.saveTradingEnabled(activity, tradingEnabled);
			break;

		case R.id.button_submit:

			// The request is sent only when the new password is 4 to 10 characters long and
			// matches the retyped one. Otherwise validateNewPassword has already shown its own
			// dialog.
			if (validateNewPassword() == false) {
				break;
			}

			sendChangePasswordRequest();

			break;
		case R.id.toggle_button_keypad_shortcut:
			settings.putExtra("is_show_keypad_shortcut", keypadShortcutToggle.isChecked());
			com.valletro.mwinner.PreferenceStore.saveShowKeypadShortcut(getActivity(), settings);
			break;
		case R.id.relative_layout_change_password:
			// The password page opens only for a logged-in user. Its header shows the user id from
			// the User captured in onRestoreState.
			if(activity.isLoggedIn()) {
				currentPage = PAGE_CHANGE_PASSWORD;

				titleText.setText(R.string.setting_change_password);

				doneButton.setVisibility(View.INVISIBLE);

				mainContainer.setVisibility(View.INVISIBLE);
				changePasswordContainer.setVisibility(View.VISIBLE);

				currentUserIdText.setText(user.getStringExtra("user_id"));
			} else {
				
				DialogInterface.OnClickListener loginListener = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.showFullScreen(51, null, R.id.container_surface);
					}
				};
				
				// The cancel button gets no listener, while the ok button opens screen 51 on
				// container_surface. The other login redirects in this class use
				// container_surface_2.
				progressDialog = AppUtils.createDialogWithNegative(getActivity(), getString(R.string.please_login_for_free_access), getString(R.string.cancel), null, getString(R.string.ok), loginListener);
				progressDialog.show();
			}
			break;
			
		case R.id.layout_backup:
			// Backup and restore open the same full screen 102 and differ only in the "type"
			// extra, 100 or 200.
			Bundle backupSetting = new Bundle();
			backupSetting.putInt("type", TYPE_BACKUP);
			activity.showFullScreen(102, backupSetting, R.id.container_surface_2);
			break;
			
		case R.id.layout_restore:
			Bundle restoreSetting = new Bundle();
			restoreSetting.putInt("type", TYPE_RESTORE);
			activity.showFullScreen(102, restoreSetting, R.id.container_surface_2);
			break;

		default:
			break;
		}
	}

	/**
	 * Sets the font size from where the bar is touched. The display width is split into quarters,
	 * and each quarter gives one size and bar image. It returns true for every event, so dragging
	 * along the bar updates the preview as the finger moves.
	 */
	@Override
	public boolean onTouch(View aView, MotionEvent aEvent) {

		switch (aView.getId()) {

		case R.id.relative_layout_font_size_bar:

			DisplayMetrics metrics = new DisplayMetrics();
			((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

			// With widthPixels 1080 each quarter is 270. A touch at x 300 gives size 2, and x 850
			// is at least 810 and so gives size 4. getX is measured from the bar's own left edge.
			int width = metrics.widthPixels / 4;

			if (aEvent.getX() < width) {

				fontSizeBarImage.setBackgroundResource(ThemeResourceSets.fontSizeBar1Icons[AppUtils.marketType]);

				// Only the static AppUtils.layoutStyle changes here. It is saved later, in onPause
				// or saveFontSizeAndRefresh.
				AppUtils.layoutStyle = 1;

			} else if (aEvent.getX() < width + width) {

				fontSizeBarImage.setBackgroundResource(ThemeResourceSets.fontSizeBar2Icons[AppUtils.marketType]);

				AppUtils.layoutStyle = 2;

			} else if (aEvent.getX() < width + width + width) {

				fontSizeBarImage.setBackgroundResource(ThemeResourceSets.fontSizeBar3Icons[AppUtils.marketType]);

				AppUtils.layoutStyle = 3;

			} else {

				fontSizeBarImage.setBackgroundResource(ThemeResourceSets.fontSizeBar4Icons[AppUtils.marketType]);

				AppUtils.layoutStyle = 4;

			}

			updateFontSizeTexts();

			break;

		default:

			break;
		}

		return true;
	}

	/**
	 * Handles replies by the main flag of the request that produced them, read from the "request"
	 * extra. 144 fills the alert toggles, 260 shows the result of a password change, and 148
	 * records that the alert settings were sent.
	 */
	@Override
	public void onResponse2(Response aResponse) {

		Request request = (Request) aResponse.getParcelableExtra("request");

		switch (request.getMainFlags()) {

		case 144: {

			// When the status is missing it reads as 5, so only an explicit 0 fills the alert
			// fields.
			if (0 != aResponse.getIntExtra("status", 5)) {
				break;
			}

			// The reply body is an Alert whose ten string extras are copied into the fields that
			// sendAlertSettings later sends back.
			Alert alert = (Alert) aResponse.getParcelableExtra("body");

			dividendAlertValue = alert.getStringExtra("dividend_alert");
			ipoStartAlertValue = alert.getStringExtra("ipo_start_alert");
			ipoAnnounceAlertValue = alert.getStringExtra("ipo_announce_alert");
			ipoListingAlertValue = alert.getStringExtra("ipo_listing_alert");
			hkexEventAlertValue = alert.getStringExtra("hkex_event");
			breakingNewsAlertValue = alert.getStringExtra("breaking_news_alert");
			liveVideoAlertValue = alert.getStringExtra("live_video_alert");
			videoNewsAlertValue = alert.getStringExtra("video_news_alert");
			chinaConceptAlertValue = alert.getStringExtra("china_concept_stock_alert");
			greyMarketAlertValue = alert.getStringExtra("gm_alert");
			
			updateAlertToggles();
			
			// The China concept alert value is also saved locally as the US market movers setting,
			// and the same is done after each update reply.
			com.valletro.mwinner.PreferenceStore.saveUsMarketMoversSetting(getContext(), chinaConceptAlertValue);

		}

			break;

		case 260: {

			// The reply body is a numeric result code carried as a string. Codes 1, 2, 3, 100, 901
			// and 999 each choose one dialog message.
			switch (Integer.parseInt(aResponse.getStringExtra("body"))) {

			case 1:

				progressDialog = AppUtils.createSimpleDialog(getActivity(), getResources().getString(R.string.setting_incomplete_information), getResources().getString(R.string.ok), null);

				break;

			case 2:

				progressDialog = AppUtils.createSimpleDialog(getActivity(), getResources().getString(R.string.setting_invalid_password), getResources().getString(R.string.ok), null);

				break;

			case 3:

				progressDialog = AppUtils.createSimpleDialog(getActivity(), getResources().getString(R.string.setting_invalid_account), getResources().getString(R.string.ok), null);

				break;

			case 100:

				progressDialog = AppUtils.createSimpleDialog(getActivity(), getResources().getString(R.string.setting_update_success), getResources().getString(R.string.ok), null);

				break;

			case 901:

				progressDialog = AppUtils.createSimpleDialog(getActivity(), getResources().getString(R.string.setting_update_fail), getResources().getString(R.string.ok), null);

				break;

			case 999:

				progressDialog = AppUtils.createSimpleDialog(getActivity(), getResources().getString(R.string.setting_system_error), getResources().getString(R.string.ok), null);

				break;

			default:
				break;
			}
			// The dialog chosen in the switch is shown once here, after the switch.
			progressDialog.show();
		}
			break;

		// This reply is handled without reading its status. It records that the alert settings
		// were updated while the fragment is attached, and it saves the China concept value
		// locally.
		case 148:
			if (getActivity() != null) {
				com.valletro.mwinner.PreferenceStore.saveAlertSettingsUpdated(getActivity());
			}
			com.valletro.mwinner.PreferenceStore.saveUsMarketMoversSetting(getContext(), chinaConceptAlertValue);
			break;

		default:
			break;
		}

		return;
	}

	/**
	 * Gets a push token and then sends all the alert values with it. For push service type 6 the
	 * token comes from HMS on a new thread, because getToken there is a blocking call. Every other
	 * type uses the async Firebase Messaging token. If getting the token fails, the failure is
	 * logged and nothing is sent.
	 */
	private void registerToServerForPush() {

		int pushServiceType = AppUtils.getPushServiceType(getContext());

		if (pushServiceType != 6) {
			// The listener runs when the token task finishes. getResult throws if the task failed,
			// so the method returns before any request is built.
			FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
				String aToken = "";
				try {
					aToken = (String) task.getResult();
				} catch (Exception e) {
					AppUtils.logMessage(logTag, "get token failed, " + e);
					return;
				}

				// the token itself is not logged
				AppUtils.logMessage(logTag, "[FCMToken] " + (aToken == null || aToken.isEmpty() ? "none" : "received"));
				sendAlertSettings(aToken);
			});
		} else {
			new Thread() {
				@Override
				public void run() {

					try {
						String appId = "YOUR_HMS_APP_ID";
						String tokenScope = "HCM";
						// The app id and the "HCM" scope are passed to the HMS getToken call.
						String token = HmsInstanceId.getInstance(((MainActivity) getActivity())).getToken(appId, tokenScope);

						// the token itself is not logged
						AppUtils.logDebug(logTag, "[HMSToken]:" + (token == null || token.isEmpty() ? "none" : "received"));
						sendAlertSettings(token);

					} catch (ApiException e) {
						AppUtils.logMessage(logTag, "get token failed, " + e);
					}
				}
			}.start();
		}
	}

	/**
	 * Loads the push alert settings
	 */
	private void fetchAlertSettings() {
		// Id 1 matches the createRequest case that adds the device id under main flag 144. The
		// reply is handled in onResponse2 and fills the alert toggles.
		Request request = getRequest(1);
		((MainActivity)getActivity()).sendRequest(request, this);
	}

	/**
	 * Adds the token and all ten alert values to the update request and sends it. The breaking
	 * news and grey market values are sent as "breaking_news" and "grey_market_alert", while the
	 * fetch reply names them "breaking_news_alert" and "gm_alert".
	 */
	private void sendAlertSettings(String aToken) {

		Request request = getRequest(2);
		request.putExtra("device_token", aToken);
		request.putExtra("ipo_listing_alert", ipoListingAlertValue);
		request.putExtra("ipo_announce_alert", ipoAnnounceAlertValue);
		request.putExtra("ipo_start_alert", ipoStartAlertValue);
		request.putExtra("hkex_event", hkexEventAlertValue);
		request.putExtra("breaking_news", breakingNewsAlertValue);
		request.putExtra("dividend_alert", dividendAlertValue);
		request.putExtra("live_video_alert", liveVideoAlertValue);
		request.putExtra("video_news_alert", videoNewsAlertValue);
		request.putExtra("china_concept_stock_alert", chinaConceptAlertValue);
		request.putExtra("Alertchannel", AppUtils.getPushServiceType(getContext()));
		request.putExtra("grey_market_alert", greyMarketAlertValue);
		((MainActivity)getActivity()).sendRequest(request, this);
	}

	private void sendChangePasswordRequest() {
		// The new password is read from the retype field, which validateNewPassword has already
		// checked equals the new field. All three values are trimmed here, but validation measured
		// the untrimmed length, so " abcd " passes with 6 characters and is sent as "abcd".
		Request request = getRequest(0);
		request.putExtra("user_id", user.getStringExtra("user_id").trim());
		request.putExtra("password", currentPasswordEdit.getText().toString().trim());
		request.putExtra("new_password", retypePasswordEdit.getText().toString().trim());
		((MainActivity)getActivity()).sendRequest(request, this);
	}

    /**
     * Chooses the style from marketType: 1 gives 4, 2 gives 6, 3 gives 5 and anything else 3. It
     * adds the saved language code, and on tablets it adds enableviewport=0.
     */
    private String buildAboutUsUrl() {
        int mode;
        switch (AppUtils.marketType) {
            case 1:
                mode = 4;
                break;
            case 2:
                mode = 6;
                break;
            case 3:
                mode = 5;
                break;
            default:
                mode = 3;
                break;
        }
        String url = "http://www.market-info.example/apps/data/iphone/member/aboutus.aspx?platform=android&style=" + mode
                + "&language=" + AppConstants.languageCodes[settings.getIntExtra("language", 0)];
        if (getString(R.string.is_tablet).equalsIgnoreCase("true")) {
            url += "&enableviewport=0";
        }
        return url;
    }

    /**
     * Uses the same style mapping as the about page, except that the fallback is 1. It also adds
     * the language code and the app version.
     */
    private String buildDisclaimerUrl() {
        int mode;
        switch (AppUtils.marketType) {
            case 1:
                mode = 4;
                break;
            case 2:
                mode = 6;
                break;
            case 3:
                mode = 5;
                break;
            default:
                mode = 1;
                break;
        }
        return "http://wdata.market-info.example/web/disclaimer.aspx?platform=android&type=2&style=" + mode + "&lang="
                + AppConstants.languageCodes[settings.getIntExtra("language", 0)] + "&version=" + appVersion;
    }

	/**
	 * Builds the account deletion URL from the activity's current user, not the cached user field.
	 * appendQueryParameter encodes each value, and the token comes from
	 * AppExtensionsKt.encryptMemberId.
	 */
	private String buildAccountDeletionUrl() {
		MainActivity context = (MainActivity) requireActivity();
		User user = context.getCurrentUser();

		Uri uri = Uri.parse("https://wdata.market-info.example/web/AccountDeletion.aspx?platform=android");
		uri = uri.buildUpon()
				.appendQueryParameter("lang", AppConstants.languageCodes[settings.getIntExtra("language", 0)])
				.appendQueryParameter("appversion", "6.58.1")
				.appendQueryParameter("pg", user.getStringExtra("product_group"))
				.appendQueryParameter("token", AppExtensionsKt.encryptMemberId(user))
				.build();
		String url = uri.toString();
		return url;
	}

    /**
     * Uses the same style mapping as the disclaimer page, with 1 as the fallback. consent=1 is
     * added only once PreferenceStore reports that the consent form has been shown.
     */
    private String buildPrivacyPolicyUrl() {
        String url;
        int style;

        switch (AppUtils.marketType) {
            case 1:
                style = 4;
                break;
            case 2:
                style = 6;
                break;
            case 3:
                style = 5;
                break;
            default:
                style = 1;
                break;
        }
        url = "http://wdata.market-info.example/web/privacypolicy.aspx?platform=android&type=2&style=" + style + "&lang="
                + AppConstants.languageCodes[settings.getIntExtra("language", 0)] + "&version=" + appVersion;

        if (com.valletro.mwinner.PreferenceStore.isUmpConsentShown(getActivity())) {
            url += "&consent=1";
        }

        return url;
    }

    /**
     * Uses the about page's style mapping, with 3 as the fallback, and adds enableviewport=0 on
     * tablets.
     */
    private String buildForgetPasswordUrl() {
        int mode;
        switch (AppUtils.marketType) {
            case 1:
                mode = 4;
                break;
            case 2:
                mode = 6;
                break;
            case 3:
                mode = 5;
                break;
            default:
                mode = 3;
                break;
        }
        String url = "http://www.market-info.example/apps/data/iphone/member/forgetpassword3.aspx?action=password&platform=android&style=" + mode + "&language="
                + AppConstants.languageCodes[settings.getIntExtra("language", 0)];
        if (getString(R.string.is_tablet).equalsIgnoreCase("true")) {
            url += "&enableviewport=0";
        }
        return url;
    }

	/**
	 * Saves the font size from AppUtils.layoutStyle, removes the preview, clears the activity's
	 * fragment cache and pops the page stack. It is called when leaving the font page by back, or
	 * by BACK while that page is pending.
	 */
	private void saveFontSizeAndRefresh() {
		MainActivity activity = (MainActivity) getActivity();

		settings.putExtra("font_size", AppUtils.layoutStyle);

		com.valletro.mwinner.PreferenceStore.saveFontSize(getActivity(), settings);

		clearFontSizeView();
		activity.clearFragmentCache();
		activity.popPageStack();
	}

	/**
	 * Applies the chosen language across the app. It saves the index, sets the locale, shows the
	 * trading intro, refreshes the widget, checks the app version and opens page 54. It also sets
	 * the static flag that later sends back and done on the main page through the page-62 reset.
	 */
	private void applyLanguageChange() {

		isAndroid14OrLater = Build.VERSION.SDK_INT >= 34;

		MainActivity activity = (MainActivity) getActivity();
		if (activity == null) {
			return;
		}
		
		activity.showProgressDialog();

		// clear cache in order to get translation
		activity.clearFragmentCache();

		settings.putExtra("language", languageIndex);
		com.valletro.mwinner.PreferenceStore.saveLanguage(activity, settings);
		
		// The language is read back from settings right after the put, so the languageIndex passed
		// as the default is never used here.
		AppUtils.setLocaleContext(activity, settings.getIntExtra("language", languageIndex));
		
		activity.showTradingIntro();

		// refresh widget language
		Intent intent = new Intent("com.valletro.dzh.action.REFRESH_WIDGET");
		intent.putExtra("widget_action_refresh", true);
		MWinnerWidgetService.startWork(getActivity(), intent);

		activity.checkAppVersion();
		
		activity.openPageById(54);
	}
	
	/**
	 * Makes the chosen theme the app-wide marketType, which every ThemeResourceSets array is
	 * indexed with. It then saves it and applies the style. Opening page 54 comes before recreate,
	 * so that page shows once the activity is rebuilt.
	 */
	private void applyThemeChange() {
		MainActivity activity = (MainActivity) getActivity();
		activity.showProgressDialog();

		activity.clearFragmentCache();

		AppUtils.marketType = themeIndex;
		settings.putExtra("theme", AppUtils.marketType);
		com.valletro.mwinner.PreferenceStore.saveTheme(getActivity(), settings);

		AppUtils.applyThemeStyle(activity, themeIndex);

		activity.openPageById(54);
		activity.recreate();

	}

	/**
	 * Disables only the button for the current language and enables the other two. An index
	 * outside 0 to 2 leaves all three buttons as they were.
	 */
	private void updateLanguageButtons() {

		switch (languageIndex) {

		case 0:

			englishButton.setEnabled(false);

			simplifiedChineseButton.setEnabled(true);
			traditionalChineseButton.setEnabled(true);

			break;

		case 1:

			englishButton.setEnabled(true);

			simplifiedChineseButton.setEnabled(false);
			traditionalChineseButton.setEnabled(true);

			break;

		case 2:

			englishButton.setEnabled(true);

			simplifiedChineseButton.setEnabled(true);
			traditionalChineseButton.setEnabled(false);

			break;

		default:

			break;

		}
	}

	/**
	 * Checks the toggle for the current mode, unchecks the other two and updates the summary text.
	 * An unknown mode changes nothing.
	 */
	private void updatePopUpModeButtons() {

		switch (marketOverviewPopUpMode) {

		case MARKET_OVERVIEW_NEVER:

			popUpTradingSessionsToggle.setChecked(false);
			popUpEveryTimeToggle.setChecked(false);
			popUpNeverToggle.setChecked(true);

			marketOverviewSelectionText.setText(R.string.setting_pop_up_never);

			break;

		case MARKET_OVERVIEW_IN_TRADING_SESSIONS:

			popUpTradingSessionsToggle.setChecked(true);
			popUpEveryTimeToggle.setChecked(false);
			popUpNeverToggle.setChecked(false);

			marketOverviewSelectionText.setText(R.string.setting_pop_up_in_trading_sessions);
			break;

		case MARKET_OVERVIEW_EVERY_TIME:

			popUpTradingSessionsToggle.setChecked(false);
			popUpEveryTimeToggle.setChecked(true);
			popUpNeverToggle.setChecked(false);

			marketOverviewSelectionText.setText(R.string.setting_pop_up_everytime);
			break;

		default:

			break;

		}
	}

	/**
	 * Any calendar key that has never been saved reads as true, so a new install shows every
	 * toggle on.
	 */
	private void updateCalendarToggles() {

		hkHolidayToggle.setChecked(settings.getBooleanExtra("calendar_hk_holiday", true));
		usHolidayToggle.setChecked(settings.getBooleanExtra("calendar_us_holiday", true));
		cnHolidayToggle.setChecked(settings.getBooleanExtra("calendar_cn_holiday", true));

		cnEconDataToggle.setChecked(settings.getBooleanExtra("calendar_cn_econ_data", true));
		usEconDataToggle.setChecked(settings.getBooleanExtra("calendar_us_econ_data", true));
		euEconDataToggle.setChecked(settings.getBooleanExtra("calendar_eu_econ_data", true));

		halfDayTradingToggle.setChecked(settings.getBooleanExtra("calendar_half_day_trade", true));

		hkexInfoToggle.setChecked(settings.getBooleanExtra("calendar_hkex_info", true));
	}

	/**
	 * Level 2 selects the advanced mode. Level 0, which is also the value when nothing is saved,
	 * changes nothing, so neither mode is marked and the summary keeps its layout text. Any other
	 * level, such as 1, selects basic.
	 */
	private void updateWatchlistModeViews() {
		
		switch (settings.getIntExtra("data_display_level", 0)) {

		case 0:

			break;

		case 2:

			basicWatchlistView.setSelected(false);
			advancedWatchlistView.setSelected(true);

			watchlistModeSelectionText.setText(R.string.watchlist_mode_with_chart);

			break;

		default:

			basicWatchlistView.setSelected(true);
			advancedWatchlistView.setSelected(false);

			watchlistModeSelectionText.setText(R.string.watchlist_mode_without_chart);

			break;
		}
		
	}

	/**
	 * Sound and vibration read as off until they have been saved.
	 */
	private void updateSoundVibrationToggles() {

		soundToggle.setChecked(settings.getBooleanExtra("alert_sound", false));
		vibrationToggle.setChecked(settings.getBooleanExtra("alert_vibration", false));
	}

	/**
	 * Sets each alert toggle from its "1" or "0" field. The first six use value.equals("1"), so
	 * those fields must be non-null when this runs. The last four use "1".equals, so a null there
	 * just shows as off.
	 */
	private void updateAlertToggles() {

		if (dividendAlertValue.equals("1")) {
			dividendAlertToggle.setChecked(true);
		} else {
			dividendAlertToggle.setChecked(false);
		}
		if (ipoStartAlertValue.equals("1")) {
			applicationStartToggle.setChecked(true);
		} else {
			applicationStartToggle.setChecked(false);
		}
		if (ipoAnnounceAlertValue.equals("1")) {
			announcementDateToggle.setChecked(true);
		} else {
			announcementDateToggle.setChecked(false);
		}
		if (ipoListingAlertValue.equals("1")) {
			listingDateToggle.setChecked(true);
		} else {
			listingDateToggle.setChecked(false);
		}
		if (hkexEventAlertValue.equals("1")) {
			hkexSuspensionAlertToggle.setChecked(true);
		} else {
			hkexSuspensionAlertToggle.setChecked(false);
		}
		if (breakingNewsAlertValue.equals("1")) {
			topNewsAlertToggle.setChecked(true);
		} else {
			topNewsAlertToggle.setChecked(false);
		}
		liveVideoNewsAlertToggle.setChecked("1".equals(liveVideoAlertValue));
		recommendedVideoNewsAlertToggle.setChecked("1".equals(videoNewsAlertValue));
		chinaConceptStockAlertToggle.setChecked("1".equals(chinaConceptAlertValue));

		greyMarketTradeToggle.setChecked("1".equals(greyMarketAlertValue));
	}

	/**
	 * Inflates a new preview into the activity's linear_layout_font_size each time it is called.
	 * clearFontSizeView removes it, so the two must stay paired or previews pile up. It then shows
	 * the bar image for the current size.
	 */
	private void setupFontSizeSettings() {
		((LinearLayout) getActivity().findViewById(R.id.linear_layout_font_size))
				.addView(getActivity().getLayoutInflater().inflate(R.layout.view_setting_font_size, null, false));

		// A size outside 1 to 4 leaves the bar image unchanged, and updateFontSizeTexts then adds
		// an offset of 0.
		switch (AppUtils.layoutStyle) {

		case 1:
			fontSizeBarImage.setBackgroundResource(ThemeResourceSets.fontSizeBar1Icons[AppUtils.marketType]);
			break;

		case 2:
			fontSizeBarImage.setBackgroundResource(ThemeResourceSets.fontSizeBar2Icons[AppUtils.marketType]);
			break;

		case 3:
			fontSizeBarImage.setBackgroundResource(ThemeResourceSets.fontSizeBar3Icons[AppUtils.marketType]);
			break;

		case 4:
			fontSizeBarImage.setBackgroundResource(ThemeResourceSets.fontSizeBar4Icons[AppUtils.marketType]);
			break;

		default:
			break;
		}

		updateFontSizeTexts();
	}

	/**
	 * Resizes each preview text to its base dimension in pixels plus an offset for the chosen
	 * size. Size 1 adds -5, 2 adds 0, 3 adds 5 and 4 adds 7. On a tablet the offset is multiplied
	 * by 1.65625, so size 3 adds about 8.28 px.
	 */
	private void updateFontSizeTexts() {

		// For example, a 30 px base at size 3 on a phone becomes 35 px, and the same base at size
		// 1 becomes 25 px.
		float sizeSign = 0;

		switch (AppUtils.layoutStyle) {

		case 1:

			sizeSign = -5;

			break;

		case 2:

			sizeSign = 0;

			break;

		case 3:

			sizeSign = 5;

			break;

		case 4:

			sizeSign = 7;

			break;

		default:

			break;
		}

		if (getString(R.string.is_tablet).equals("true")) {
			// tablet only
			sizeSign *= 1.65625f;
		}

		((TextView) fontSizeContainer.findViewById(R.id.text_view_name)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.hk_quote_desp_text_size) + sizeSign);
		((TextView) fontSizeContainer.findViewById(R.id.text_view_52_weeks)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.stock_item_small_text_size) + sizeSign);

		((TextView) fontSizeContainer.findViewById(R.id.text_view_input)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.hk_quote_desp_text_size) + sizeSign);

		((TextView) fontSizeContainer.findViewById(R.id.text_view_current_price_desp)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.hk_quote_hd_last_layout_top_text_size) + sizeSign);
		((TextView) fontSizeContainer.findViewById(R.id.text_view_currency)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.hk_quote_hd_last_layout_top_text_size) + sizeSign);
		((TextView) fontSizeContainer.findViewById(R.id.text_view_remaining_days)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.hk_quote_hd_last_layout_top_div_history_text_size) + sizeSign);
		((TextView) fontSizeContainer.findViewById(R.id.text_view_dividend_history_header)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.hk_quote_hd_last_layout_top_div_history_text_size) + sizeSign);

		((TextView) fontSizeContainer.findViewById(R.id.text_view_current_price)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.quote_last_text_size) + sizeSign);
		((TextView) fontSizeContainer.findViewById(R.id.text_view_change)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.quote_text_size_big) + sizeSign);
		((TextView) fontSizeContainer.findViewById(R.id.text_view_pct_change)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.quote_text_size_big) + sizeSign);

		((TextView) fontSizeContainer.findViewById(R.id.text_view_high_desp)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.hk_quote_hd_label_text_size) + sizeSign);
		((TextView) fontSizeContainer.findViewById(R.id.text_view_high)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.hk_quote_hd_label_text_size) + sizeSign);
		((TextView) fontSizeContainer.findViewById(R.id.text_view_low_desp)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.hk_quote_hd_label_text_size) + sizeSign);
		((TextView) fontSizeContainer.findViewById(R.id.text_view_low)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.hk_quote_hd_label_text_size) + sizeSign);

		((TextView) fontSizeContainer.findViewById(R.id.text_view_quote_method)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.quote_method_lang_text_size) + sizeSign);
		((TextView) fontSizeContainer.findViewById(R.id.text_view_last_update)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.quote_method_text_size) + sizeSign);

		((TextView) fontSizeContainer.findViewById(R.id.text_view_bid_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.hk_quote_bid_ask_label_text_size) + sizeSign);
		((TextView) fontSizeContainer.findViewById(R.id.text_view_bid)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.quote_bid_ask_text_size) + sizeSign);
		((TextView) fontSizeContainer.findViewById(R.id.text_view_ask_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.hk_quote_bid_ask_label_text_size) + sizeSign);
		((TextView) fontSizeContainer.findViewById(R.id.text_view_ask)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.quote_bid_ask_text_size) + sizeSign);

		((TextView) fontSizeContainer.findViewById(R.id.text_view_quote_value_1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.quote_item_text_size_big) + sizeSign);
		((TextView) fontSizeContainer.findViewById(R.id.text_view_quote_value_2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.quote_item_text_size_big) + sizeSign);
		((TextView) fontSizeContainer.findViewById(R.id.text_view_quote_value_3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.quote_item_text_size_big) + sizeSign);
		((TextView) fontSizeContainer.findViewById(R.id.text_view_quote_value_4)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.quote_item_text_size_big) + sizeSign);
		((TextView) fontSizeContainer.findViewById(R.id.text_view_quote_value_5)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.quote_item_text_size_big) + sizeSign);

		((TextView) fontSizeContainer.findViewById(R.id.text_view_code)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.stock_item_secondary_large_text_size) + sizeSign);

		((TextView) fontSizeContainer.findViewById(R.id.text_view_warrant_cbbc_type)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.stock_item_secondary_large_text_size) + sizeSign);

		((TextView) fontSizeContainer.findViewById(R.id.text_view_break)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.stock_item_small_text_size) + sizeSign);

		((TextView) fontSizeContainer.findViewById(R.id.text_view_news_indicator)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.news_indicator_header_text_size) + sizeSign);

		((TextView) fontSizeContainer.findViewById(R.id.text_view_last)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.stock_item_primary_large_text_size) + sizeSign);

		((TextView) fontSizeContainer.findViewById(R.id.text_view_desp)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.stock_item_name_large_text_size) + sizeSign);

		((TextView) fontSizeContainer.findViewById(R.id.text_view_range)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.stock_item_secondary_large_text_size) + sizeSign);

		((TextView) fontSizeContainer.findViewById(R.id.text_view_watch_list_change)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.stock_item_secondary_large_text_size) + sizeSign);
		((TextView) fontSizeContainer.findViewById(R.id.text_view_watch_list_pct_change)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.stock_item_secondary_large_text_size) + sizeSign);

		((TextView) fontSizeContainer.findViewById(R.id.text_view_open_desp)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.stock_item_secondary_large_text_size) + sizeSign);
		((TextView) fontSizeContainer.findViewById(R.id.text_view_pre_cls_desp)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.stock_item_secondary_large_text_size) + sizeSign);
		((TextView) fontSizeContainer.findViewById(R.id.text_view_open)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.stock_item_secondary_large_text_size) + sizeSign);
		((TextView) fontSizeContainer.findViewById(R.id.text_view_prev_close)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.stock_item_secondary_large_text_size) + sizeSign);

		((TextView) fontSizeContainer.findViewById(R.id.text_view_label_volume)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.stock_item_secondary_large_text_size) + sizeSign);
		((TextView) fontSizeContainer.findViewById(R.id.text_view_turnover_desp)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.stock_item_secondary_large_text_size) + sizeSign);
		((TextView) fontSizeContainer.findViewById(R.id.text_view_volume)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.stock_item_secondary_large_text_size) + sizeSign);
		((TextView) fontSizeContainer.findViewById(R.id.text_view_turnover)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.stock_item_secondary_large_text_size) + sizeSign);

	}

	/**
	 * Removes the preview added by setupFontSizeSettings. If the activity's layout has no such
	 * container, it does nothing.
	 */
	private void clearFontSizeView() {
		LinearLayout linearLayoutFontSize = ((LinearLayout) getActivity().findViewById(R.id.linear_layout_font_size));

		if (linearLayoutFontSize != null) {
			linearLayoutFontSize.removeAllViews();
		}
	}

	/**
	 * Styles the two hand options for the current theme and marks the chosen hand. hand_mode 1
	 * selects left and any other value selects right. Every table is indexed by
	 * AppUtils.marketType, so that value must stay within 0 to 3.
	 */
	private void updateHandModeViews() {
		int [] topBgs = {
				R.drawable.setting_theme_bg_top,
				R.drawable.setting_theme_bg_top_dark,
				R.drawable.setting_theme_bg_top_female,
				R.drawable.setting_theme_bg_top_male,
		};

		int [] bottomBgs = {
				R.drawable.setting_theme_bg_bottom,
				R.drawable.setting_theme_bg_bottom_dark,
				R.drawable.setting_theme_bg_bottom_female,
				R.drawable.setting_theme_bg_bottom_male,
		};

		int [] topSelectedBgs = {
				R.drawable.setting_theme_bg_top_selected,
				R.drawable.setting_theme_bg_top_selected_dark,
				R.drawable.setting_theme_bg_top_selected_female,
				R.drawable.setting_theme_bg_top_selected_male,
		};

		int [] bottomSelectedBgs = {
				R.drawable.setting_theme_bg_bottom_selected,
				R.drawable.setting_theme_bg_bottom_selected_dark,
				R.drawable.setting_theme_bg_bottom_selected_female,
				R.drawable.setting_theme_bg_bottom_selected_male,
		};

		int [] textColors = {
				R.color.black,
				R.color.light_blue,
				R.color.dark_pink,
				R.color.gray_white,
		};

		// Both labels use the theme's text colour; only their backgrounds show which hand is
		// selected.
		leftHandText.setTextColor(ContextCompat.getColor(getActivity(), textColors[AppUtils.marketType]));
		rightHandText.setTextColor(ContextCompat.getColor(getActivity(), textColors[AppUtils.marketType]));

		int [] leftIcons = {
				R.drawable.setting_left_hand_demo,
				R.drawable.setting_left_hand_demo_dark,
				R.drawable.setting_left_hand_demo_female,
				R.drawable.setting_left_hand_demo_male,
		};

		int [] rightIcons = {
				R.drawable.setting_right_hand_demo,
				R.drawable.setting_right_hand_demo_dark,
				R.drawable.setting_right_hand_demo_female,
				R.drawable.setting_right_hand_demo_male,
		};
		leftHandImage.setImageResource(leftIcons[AppUtils.marketType]);
		rightHandImage.setImageResource(rightIcons[AppUtils.marketType]);

		// The selected hand gets the selected top and bottom backgrounds, and the other hand gets
		// the plain ones.
		switch (settings.getIntExtra("hand_mode", 0)) {
			case 1:
				// set left to select
				leftHandText.setBackgroundResource(topSelectedBgs[AppUtils.marketType]);
				leftHandImage.setBackgroundResource(bottomSelectedBgs[AppUtils.marketType]);
				rightHandText.setBackgroundResource(topBgs[AppUtils.marketType]);
				rightHandImage.setBackgroundResource(bottomBgs[AppUtils.marketType]);
				break;
			default:
				// set right to select
				leftHandText.setBackgroundResource(topBgs[AppUtils.marketType]);
				leftHandImage.setBackgroundResource(bottomBgs[AppUtils.marketType]);
				rightHandText.setBackgroundResource(topSelectedBgs[AppUtils.marketType]);
				rightHandImage.setBackgroundResource(bottomSelectedBgs[AppUtils.marketType]);

				break;
		}
		updateHandModeText();
	}

	/**
	 * Sets the main-list summary for the dominant hand. Left shows its icon at the start of the
	 * text, and right shows its icon at the end.
	 */
	private void updateHandModeText() {
		int [] lefttIcons = {
			R.drawable.setting_current_left_hand,
			R.drawable.setting_current_left_hand_dark,
			R.drawable.setting_current_left_hand_female,
			R.drawable.setting_current_left_hand_male,
		};

		int [] rightIcons = {
			R.drawable.setting_current_right_hand,
			R.drawable.setting_current_right_hand_dark,
			R.drawable.setting_current_right_hand_female,
			R.drawable.setting_current_right_hand_male,
		};

		switch (settings.getIntExtra("hand_mode", 0)) {
			case 1:
				currentHandSettingText.setText(R.string.setting_left_hand);
				currentHandSettingText.setCompoundDrawablesWithIntrinsicBounds(lefttIcons[AppUtils.marketType], 0, 0, 0);
				break;
			default:
				currentHandSettingText.setText(R.string.setting_right_hand);
				currentHandSettingText.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightIcons[AppUtils.marketType], 0);
				break;
		}
	}

	/**
	 * Uses the saved display name in place of the default my-portfolio title when one is set. It
	 * shows either that title or the anywhere title as the summary, and shows only the label of
	 * the active mode.
	 */
	private void updatePortfolioViews() {
		String portfolioTitle = getString(R.string.page_title_my_portfolio);
		if (settings.getStringExtra("hk_my_portfolio_display_name") != null) {
			portfolioTitle = settings.getStringExtra("hk_my_portfolio_display_name");
		}
		
		boolean isMyPortfolio = settings.getIntExtra("real_time_portfolio", PORTFOLIO_MODE_MY_PORTFOLIO) == PORTFOLIO_MODE_MY_PORTFOLIO;
		
		realTimePortfolioText.setText(isMyPortfolio ? portfolioTitle : getString(R.string.page_title_portfolio_anywhere));
		
		myPortfolioTitleText.setText(portfolioTitle);
		realTimeMyPortfolioText.setVisibility(isMyPortfolio ? View.VISIBLE : View.GONE);
		realTimePortfolioAnywhereText.setVisibility(!isMyPortfolio ? View.VISIBLE : View.GONE);
	}

	/**
	 * Restyles this screen from the saved "theme" value rather than AppUtils.marketType. This lets
	 * a newly picked theme show here before applyThemeChange applies it app-wide. The selected
	 * theme's row gets the selected backgrounds, and the header and footer shadows show only for
	 * themes 0 and 1.
	 */
	private void applyThemeStyles() {

		switch (settings.getIntExtra("theme", 0)) {
		case 0:

			settingLayout.setBackgroundResource(R.drawable.background_top_light);
			titleBarLayout.setBackgroundResource(R.drawable.title_bar_bg);
			titleText.setTextColor(getResources().getColor(R.color.white));
			backButton.setBackgroundResource(R.drawable.title_bar_back);
			changeThemeDescText.setTextColor(getResources().getColor(R.color.dark_blue));

			defaultThemeText.setTextColor(getResources().getColor(R.color.black));
			darkThemeText.setTextColor(getResources().getColor(R.color.black));
			femaleThemeText.setTextColor(getResources().getColor(R.color.black));
			maleThemeText.setTextColor(getResources().getColor(R.color.black));

			defaultThemeText.setBackgroundResource(R.drawable.setting_theme_bg_top_selected);
			defaultThemeImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom_selected);

			darkThemeText.setBackgroundResource(R.drawable.setting_theme_bg_top);
			darkThemeImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom);

			femaleThemeText.setBackgroundResource(R.drawable.setting_theme_bg_top);
			femaleThemeImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom);

			maleThemeText.setBackgroundResource(R.drawable.setting_theme_bg_top);
			maleThemeImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom);

			headerShadowView.setVisibility(View.VISIBLE);
			footerShadowView.setVisibility(View.VISIBLE);
			changeThemeSelectionText.setText(R.string.setting_change_theme_light);

			break;
		case 1:

			settingLayout.setBackgroundResource(R.drawable.background_top_light_dark);
			titleBarLayout.setBackgroundResource(R.drawable.title_bar_bg);
			titleText.setTextColor(getResources().getColor(R.color.white));
			backButton.setBackgroundResource(R.drawable.title_bar_back);
			changeThemeDescText.setTextColor(getResources().getColor(R.color.gray_dark));

			defaultThemeText.setTextColor(getResources().getColor(R.color.light_blue));
			darkThemeText.setTextColor(getResources().getColor(R.color.light_blue));
			femaleThemeText.setTextColor(getResources().getColor(R.color.light_blue));
			maleThemeText.setTextColor(getResources().getColor(R.color.light_blue));

			defaultThemeText.setBackgroundResource(R.drawable.setting_theme_bg_top_dark);
			defaultThemeImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom_dark);

			darkThemeText.setBackgroundResource(R.drawable.setting_theme_bg_top_selected_dark);
			darkThemeImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom_selected_dark);

			femaleThemeText.setBackgroundResource(R.drawable.setting_theme_bg_top_dark);
			femaleThemeImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom_dark);

			maleThemeText.setBackgroundResource(R.drawable.setting_theme_bg_top_dark);
			maleThemeImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom_dark);

			headerShadowView.setVisibility(View.VISIBLE);
			footerShadowView.setVisibility(View.VISIBLE);
			changeThemeSelectionText.setText(R.string.setting_change_theme_dark);

			break;
		case 2:

			settingLayout.setBackgroundResource(R.drawable.setting_bg_female);
			titleBarLayout.setBackgroundResource(R.drawable.title_bar_bg_female);
			titleText.setTextColor(getResources().getColor(R.color.dark_pink));
			backButton.setBackgroundResource(R.drawable.title_bar_back_female);
			changeThemeDescText.setTextColor(getResources().getColor(R.color.gray_female));

			defaultThemeText.setTextColor(getResources().getColor(R.color.dark_pink));
			darkThemeText.setTextColor(getResources().getColor(R.color.dark_pink));
			femaleThemeText.setTextColor(getResources().getColor(R.color.dark_pink));
			maleThemeText.setTextColor(getResources().getColor(R.color.dark_pink));

			defaultThemeText.setBackgroundResource(R.drawable.setting_theme_bg_top_female);
			defaultThemeImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom_female);

			darkThemeText.setBackgroundResource(R.drawable.setting_theme_bg_top_female);
			darkThemeImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom_female);

			femaleThemeText.setBackgroundResource(R.drawable.setting_theme_bg_top_selected_female);
			femaleThemeImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom_selected_female);

			maleThemeText.setBackgroundResource(R.drawable.setting_theme_bg_top_female);
			maleThemeImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom_female);

			headerShadowView.setVisibility(View.INVISIBLE);
			footerShadowView.setVisibility(View.INVISIBLE);
			changeThemeSelectionText.setText(R.string.setting_change_theme_female);

			break;
		case 3:

			settingLayout.setBackgroundResource(R.drawable.background_top_light_male);
			titleBarLayout.setBackgroundResource(R.drawable.title_bar_bg_male);
			titleText.setTextColor(getResources().getColor(R.color.white));
			backButton.setBackgroundResource(R.drawable.title_bar_back_male);
			changeThemeDescText.setTextColor(getResources().getColor(R.color.gray_male));

			defaultThemeText.setTextColor(getResources().getColor(R.color.gray_white));
			darkThemeText.setTextColor(getResources().getColor(R.color.gray_white));
			femaleThemeText.setTextColor(getResources().getColor(R.color.gray_white));
			maleThemeText.setTextColor(getResources().getColor(R.color.gray_white));

			defaultThemeText.setBackgroundResource(R.drawable.setting_theme_bg_top_male);
			defaultThemeImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom_male);

			darkThemeText.setBackgroundResource(R.drawable.setting_theme_bg_top_male);
			darkThemeImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom_male);

			femaleThemeText.setBackgroundResource(R.drawable.setting_theme_bg_top_male);
			femaleThemeImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom_male);

			maleThemeText.setBackgroundResource(R.drawable.setting_theme_bg_top_selected_male);
			maleThemeImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom_selected_male);

			headerShadowView.setVisibility(View.INVISIBLE);
			footerShadowView.setVisibility(View.INVISIBLE);
			changeThemeSelectionText.setText(R.string.setting_change_theme_male);

			break;
		default:
			break;
		}

		// Setting a background resource can replace a view's padding with the drawable's own
		// padding, so the pixel padding is set again after every switch branch.
		defaultThemeText.setPadding(10, 0, 20, 0);
		defaultThemeImage.setPadding(10, 10, 10, 10);
		darkThemeText.setPadding(10, 0, 20, 0);
		darkThemeImage.setPadding(10, 10, 10, 10);
		femaleThemeText.setPadding(10, 0, 20, 0);
		femaleThemeImage.setPadding(10, 10, 10, 10);
		maleThemeText.setPadding(10, 0, 20, 0);
		maleThemeImage.setPadding(10, 10, 10, 10);
	}

	/**
	 * Marks the chosen colour scheme and updates the up and down sample texts, icons and colours.
	 * 0 means green up and red down, 1 means red up and green down, and any other value changes
	 * nothing.
	 */
	private void applyUpDownColorStyles() {

        switch (settings.getIntExtra("up_down_color", 0)) {
        case 0: {
            riseGreenFallRedLayout.setBackgroundResource(ThemeResourceSets.buySellSelectedIcons[AppUtils.marketType]);
            riseRedFallGreenLayout.setBackgroundResource(ThemeResourceSets.buySellNormalIcons[AppUtils.marketType]);

            riseGreenFallRedText.setTextColor(getResources().getColor(ThemeResourceSets.blackLightBluePurpleColors[AppUtils.marketType]));
            riseRedFallGreenText.setTextColor(getResources().getColor(ThemeResourceSets.blackLightBlueDarkPinkColors[AppUtils.marketType]));

            upStatusText.setText(R.string.setting_green_up);
            upStatusText.setTextColor(getResources().getColor(ThemeResourceSets.greenPalette[AppUtils.marketType]));
            upStatusText.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.settingGreenUpIcons[AppUtils.marketType], 0, 0, 0);

            downStatusText.setText(R.string.setting_red_down);
            downStatusText.setTextColor(getResources().getColor(ThemeResourceSets.redPalette[AppUtils.marketType]));
            downStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, ThemeResourceSets.settingRedDownIcons[AppUtils.marketType], 0);
        }
            break;
        case 1: {
            riseGreenFallRedLayout.setBackgroundResource(ThemeResourceSets.buySellNormalIcons[AppUtils.marketType]);
            riseRedFallGreenLayout.setBackgroundResource(ThemeResourceSets.buySellSelectedIcons[AppUtils.marketType]);

            riseGreenFallRedText.setTextColor(getResources().getColor(ThemeResourceSets.blackLightBlueDarkPinkColors[AppUtils.marketType]));
            riseRedFallGreenText.setTextColor(getResources().getColor(ThemeResourceSets.blackLightBluePurpleColors[AppUtils.marketType]));

            upStatusText.setText(R.string.setting_red_up);
            upStatusText.setTextColor(getResources().getColor(ThemeResourceSets.redPalette[AppUtils.marketType]));
            upStatusText.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.settingRedUpIcons[AppUtils.marketType], 0, 0, 0);

            downStatusText.setText(R.string.setting_green_down);
            downStatusText.setTextColor(getResources().getColor(ThemeResourceSets.greenPalette[AppUtils.marketType]));
            downStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, ThemeResourceSets.settingGreenDownIcons[AppUtils.marketType], 0);
        }
            break;
        default:
            break;
        }
	}

	/**
	 * Returns false after showing a dialog when the new password is shorter than 4 or longer than
	 * 10 characters, or when the retyped password differs. For example, "abc" fails on length, and
	 * "abcd" with "abce" fails on the match. The current password is not checked here.
	 */
	private boolean validateNewPassword() {

		String newPassword = newPasswordEdit.getText().toString();
		
		String retypePassword = retypePasswordEdit.getText().toString();

		if (newPassword.length() < 4 || newPassword.length() > 10) {

			progressDialog = AppUtils.createSimpleDialog(getActivity(), getResources().getString(R.string.setting_password_length_incorrect), getResources().getString(R.string.ok), null);
			progressDialog.show();

			return false;
		}

		if (newPassword.equals(retypePassword) == false) {

			progressDialog = AppUtils.createSimpleDialog(getActivity(), getResources().getString(R.string.setting_verify_pw), getResources().getString(R.string.ok), null);
			progressDialog.show();

			return false;
		}

		return true;
	}

	/**
	 * Opens the page named by currentPage by clicking its row, so the usual entry setup runs. Only
	 * the main list and these six sub-pages are handled; any other page id leaves the containers
	 * as they are.
	 */
	private void handlePendingPageClick() {

		switch (currentPage) {

		case TYPE_RETURN_TO_MAIN_PAGE:
			mainContainer.setVisibility(View.VISIBLE);
			break;
			
		case PAGE_MARKET_OVERVIEW:
			marketOverviewLayout.performClick();
			break;

		case PAGE_MARKET_CALENDAR:
			marketCalendarLayout.performClick();
			break;
			
		case PAGE_FONT_SIZE:
			fontSizeLayout.performClick();
			break;
			
		case TYPE_RETURN_TO_PRIVACY_POLICY:
			privacyPolicyLayout.performClick();
			break;
			
		case TYPE_RETURN_TO_DISCLAIMER:
			disclaimerLayout.performClick();
			break;
			
		case PAGE_MARKET_CHANGE_HAND_MODE:
			changeHandModeLayout.performClick();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a dialog from the styled message layout. Its confirm and cancel buttons call this
	 * fragment's onClick, which dismisses progressDialog. A null title hides the title view, and a
	 * null message hides the message.
	 */
	private Dialog createMessageDialog(String title, String message, int imageResId, int gravity) {
		Dialog dialog = new Dialog(getActivity(), R.style.AddPortfolioDialog);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View dialogView = inflater.inflate(R.layout.popup_styled_message_box, null);

		View confirmButton = dialogView.findViewById(R.id.button_popup_confirm);
		if (confirmButton != null) {
			confirmButton.setOnClickListener(this);
		}
		
		View cancelButton = dialogView.findViewById(R.id.button_popup_cancel);
		if (cancelButton != null) {
			cancelButton.setOnClickListener(this);
		}

		TextView titleText = (TextView) dialogView.findViewById(R.id.text_view_title);
		if(titleText != null) {
			if(title != null) {
				titleText.setText(title);
			} else {
				titleText.setVisibility(View.GONE);
			}
		}
		
		TextView messageText = (TextView) dialogView.findViewById(R.id.text_view_message);
		if (messageText != null) {
            if(message != null) {
                messageText.setVisibility(View.VISIBLE);
                // The message gets unlimited lines and the requested gravity. Its side margins are
                // set to 20 dp, which is 40 px at density 2.0.
                messageText.setMaxLines(Integer.MAX_VALUE);
                messageText.setText(message);
                messageText.setGravity(gravity);
				LinearLayout.LayoutParams messageLayoutParams =  (LinearLayout.LayoutParams) messageText.getLayoutParams();
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getActivity().getResources().getDisplayMetrics());
				messageLayoutParams.leftMargin = padding;
				messageLayoutParams.rightMargin = padding;
				messageText.setLayoutParams(messageLayoutParams);
                // A non-zero image id is placed as a drawable below the message text.
                if (imageResId != 0) {
					messageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, imageResId);
				}
            } else {
                messageText.setVisibility(View.GONE);
            }
		}

		dialog.setContentView(dialogView);
		return dialog;
	}
}
