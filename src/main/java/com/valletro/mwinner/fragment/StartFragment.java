package com.valletro.mwinner.fragment;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.theme.ThemeResourceSets;

import kotlin.Unit;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MWinnerApplication;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.ClientFactoryKt;
import com.valletro.mwinner.util.ConsentHelper;

import di.ServiceLocator;

/**
 * Fragment which show opening, disclaimer, personal setting
 */
public class StartFragment extends BaseDataFragment implements View.OnClickListener {

    /**
     * Static, so a tap outlives this fragment instance; being private, it is written only by the
     * storage-permission button in onClick.
     */
    private static boolean storagePermissionRequested = false;

	/**
	 * True until launchTask first passes its readiness check. While true, onResume shows the
	 * splash image and waits the splash display time; afterwards it posts launchTask at once.
	 */
	private boolean showOpening = true;

	/**
	 * Static and never reset here, so applyStartupSettings in proceedLaunchFlow runs once per
	 * process, even when the fragment is recreated or proceedLaunchFlow runs many times during the
	 * countdown.
	 */
	private static boolean launchFinished = false;
	/**
	 * Set in onRestoreState when data_display_level was still 0. The last branch of
	 * proceedLaunchFlow then calls resume(false) and skips the whole ad decision.
	 */
	private boolean skipAdOnLaunch = false;

	/**
	 * The activity's Setting object, taken in onRestoreState. Each page writes its choice into it
	 * with putExtra before persisting, and proceedLaunchFlow reads its extras to pick the next
	 * page.
	 */
	private Setting settings;

	/**
	 * Milliseconds left before countdownLaunch stops waiting for an ad; it drops by 100 per tick,
	 * one tick per launchTask round trip.
	 */
	private int remainingDelayMs = 0;

	/**
	 * Looked up from ServiceLocator when the fragment is constructed; used only by the consent
	 * step of proceedLaunchFlow.
	 */
	private final ConsentHelper consentManager = (ConsentHelper) ServiceLocator.get(ConsentHelper.class);

	/**
	 * The view references below are looked up once in onCreateContentView and grouped by the page
	 * container they belong to; proceedLaunchFlow and onClick show and hide those containers.
	 */
	private RelativeLayout rootLayout;
	private TextView titleText;
	private View containerOpening;
	private ImageView openingImage;
	private TextView versionText;
	private View containerAgreement;
	private WebView agreementWebView;
	private View containerRequestPermissionStorage;
	private Button requestPermissionStorageButton;
	private ImageView requestPermissionStorageTips;
	private View containerUpDownColor;
	private TextView upDownColorTitle;
	private View layoutRiseGreenFallRed;
	private View layoutRiseRedFallGreen;
	private TextView riseGreenFallRedText;
	private TextView riseRedFallGreenText;
	private Button nextButton;
	private View containerMarketOverview;
	private TextView marketOverviewTitle;
	private RelativeLayout marketOverviewLayout;
	private ImageView marketOverviewDemo;
	private ToggleButton marketOverviewToggle;
	private Button doneButton;
	private View containerWatchlistMode;
	private TextView watchlistTitle;
	private LinearLayout watchlistBasicLayout;
	private LinearLayout watchlistAdvancedLayout;
	private View watchlistBasicView;
	private View watchlistAdvancedView;
	private Button doneWatchlistButton;
	private TextView watchlistModeDescText;
	private View containerGender;
	private Button genderMaleButton;
	private Button genderFemaleButton;
	private View containerColorThemeNewInstall;
	private TextView selectColorThemeTitleNewInstall;
	private View layoutSystemRecommendColorTheme;
	private TextView systemRecommendColorThemeText;
	private View viewRecommendColorTheme;
	private ImageView systemRecommendThemeDemo;
	private View layoutOtherColorTheme1;
	private TextView otherColorTheme1Text;
	private View viewOtherColorTheme1;
	private ImageView otherColorTheme1Demo;
	private View layoutOtherColorTheme2;
	private TextView otherColorTheme2Text;
	private View viewOtherColorTheme2;
	private ImageView otherColorTheme2Demo;
	private View layoutOtherColorTheme3;
	private TextView otherColorTheme3Text;
	private View viewOtherColorTheme3;
	private ImageView otherColorTheme3Demo;
	private Button selectOtherThemeButton;
	private Button colorThemeNextButton;
	private View containerColorThemeReinstall;
	private TextView selectColorThemeTitleReinstall;
	private TextView selectColorThemeTitleDescReinstall;
	private TextView themeDefaultText;
	private TextView themeDarkText;
	private TextView themeFemaleText;
	private TextView themeMaleText;
	private ImageView themeDefaultImage;
	private ImageView themeDarkImage;
	private ImageView themeFemaleImage;
	private ImageView themeMaleImage;
	private Button colorThemeReinstallNextButton;
	private View containerConfirmGender;
	private ImageView confirmGenderImage;
	private Button genderConfirmButton;
	private Button genderCancelButton;

	/**
	 * 0 picks the rise-green/fall-red option and 1 picks rise-red/fall-green; the next button
	 * saves it as up_down_color.
	 */
	private int upDownColorIndex;
	/**
	 * 1 when the market-overview toggle is checked and 0 when not; it starts at 1 to match the
	 * toggle checked in onViewCreated.
	 */
	private int marketOverviewPopUp;
	/**
	 * 0 means no mode picked, 1 means basic and 2 means advanced. Only 1 or 2 is saved as
	 * data_display_level, because 0 is also the value proceedLaunchFlow treats as unset.
	 */
	private int watchlistModeIndex;
	/**
	 * -1 means no theme picked. The reinstall layouts map 0 to default, 1 to dark, 2 to female and
	 * 3 to male. On save the value is copied to AppUtils.marketType, which applyUpDownColorStyle
	 * and buildDisclaimerUrl read.
	 */
	private int themeIndex;
	/**
	 * -1 until a gender button is tapped, then 0 for the male button and 1 for the female one; it
	 * stays set if the confirm overlay is cancelled.
	 */
	private int genderIndex;

	/**
	 * Read once in onCreateContentView, so later callbacks such as the WebView client use them
	 * without calling getString again.
	 */
	private String agreementTitle;
	private String personalSettingTitle;
	private String changeThemeDesc;
	private String watchlistModeDesc;
	private String okText;
	private String agreementMessage;
	private String confirmText;
	private String cancelText;

	/**
	 * Handles the disclaimer page. A load failure of the page itself ends in a network-error
	 * dialog that closes the activity, and links with the mwinner scheme act as the agree and
	 * disagree buttons.
	 */
	private WebViewClient agreementWebClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Comparing the failing URL with the page's own URL keeps errors from images, scripts
			// and other sub-resources from closing the activity.
			if (view.getUrl().equals(failingUrl)) {
				AppUtils.logMessage(logTag, "[onReceivedError] errorCode=" + errorCode + " , " + description);
				// The shared progressDialog field is reused, so the earlier dialog is dismissed
				// before the new one replaces it and is not left open behind it.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = AppUtils.createSimpleDialog(getActivity(), getString(R.string.network_error),
						getString(R.string.confirm), null);
				// Dismissing the error dialog, by its button or otherwise, finishes the hosting
				// activity, so a disclaimer that cannot load does not leave a blank page waiting.
				progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						getActivity().finish();
					}
				});
				progressDialog.show();
			}
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);
			// Same main-page check as above, applied to HTTP error statuses; the request URL is
			// turned into a string before comparing.
			if (view.getUrl().equals(request.getUrl().toString())) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = AppUtils.createSimpleDialog(getActivity(), getString(R.string.network_error),
						getString(R.string.confirm), null);
				progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						getActivity().finish();
					}
				});
				progressDialog.show();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only URLs with the mwinner scheme are handled here, and the target query parameter
			// picks the action. For example, scheme mwinner with target=agree records agreement,
			// while target=disagree only shows a message.
			Uri uri = Uri.parse(url);
			if (uri.getScheme() != null && uri.getScheme().equals("mwinner")) {
				String target = uri.getQueryParameter("target");
				AppUtils.logMessage(logTag, "target:" + target);
				if ("agree".equals(target)) {
					// The flag is set on the in-memory settings before saving, so
					// proceedLaunchFlow, called just below, already sees agreement and moves on to
					// the consent step.
					settings.putExtra("is_agree_subscription_agreement", true);
					PreferenceStore.saveSubscriptionAgreement(getActivity(), settings);
					// The terms version comes from the activity's app version record, or 0 when it
					// has no tnc_version extra, and is stored alongside the agreement.
					PreferenceStore.saveTncVersion(getActivity(),
							((MainActivity) getActivity()).getAppVersion().getIntExtra("tnc_version", 0));
					proceedLaunchFlow();
					return true;
				} else if ("disagree".equals(target)) {
					// Disagreeing keeps the user on the disclaimer: nothing is saved and this
					// dialog has no dismiss listener, so the page stays until agree is chosen.
					progressDialog = AppUtils.createSimpleDialog(getActivity(), agreementMessage,
							confirmText, null);
					progressDialog.show();
					return true;
				}
			}
			// Returning false lets the WebView load any other URL itself, including mwinner links
			// whose target is neither agree nor disagree.
			return false;
		}
	};

	/**
	 * Every launch step is posted to this one handler, so removeCallbacks(launchTask) in onResume,
	 * onPause and countdownLaunch cancels a pending splash delay, poll or countdown tick alike.
	 */
	private Handler launchHandler = new Handler();
	/**
	 * Polls every 100 ms until the activity exists, its app version is loaded and isResumed() is true.
	 * Only then is the opening marked as done and the flow advanced. There is no retry limit.
	 */
	private Runnable launchTask = new Runnable() {
		@Override
		public void run() {
			// Requiring isResumed keeps page changes and dialogs from starting while the fragment
			// is paused; a failed check simply tries again on the next tick.
			MainActivity activity = (MainActivity) getActivity();
			if (activity != null && activity.getAppVersion() != null
					&& isResumed()) {
				// Cleared before proceeding so a later onResume skips the splash delay and posts
				// launchTask right away.
				showOpening = false;
				proceedLaunchFlow();
			} else {
				launchHandler.postDelayed(launchTask, 100);
			}
		}
	};
	/**
	 * Set true only when the ad manager reports it is not ready, so repeat passes through the
	 * countdown skip the start event and the 6-second log; every other ad callback clears it.
	 */
	private boolean appOpenAdShowing = false;

	/**
	 * Create request
	 *
	 * @return request
	 */
	@Override
	protected Request createRequest(int targetModeId) {
		return null;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_start, container, false);
		// Giving the root a click listener makes it clickable, so taps on empty space are taken by
		// the root instead of reaching views behind the fragment.
		view.setOnClickListener(this);

		rootLayout = (RelativeLayout) view.findViewById(R.id.layout_fragment_start);

		//setting_bar
		titleText = (TextView) view.findViewById(R.id.text_view_title);

		//opening
		containerOpening = view.findViewById(R.id.container_opening);
		openingImage = (ImageView) view.findViewById(R.id.image_view_opening);
		versionText = (TextView) view.findViewById(R.id.text_view_version);

		//disclaimer
		containerAgreement = view.findViewById(R.id.container_agreement);
		agreementWebView=(WebView) view.findViewById(R.id.web_view_agreement);

		//permission
		containerRequestPermissionStorage=view.findViewById(R.id.container_request_permission_storage);
		requestPermissionStorageButton=(Button) view.findViewById(R.id.button_request_permission_storage);
		requestPermissionStorageTips=(ImageView) view.findViewById(R.id.image_view_request_permission_storage_tips);

		//up_down_color
		containerUpDownColor = view.findViewById(R.id.container_up_down_color);
		upDownColorTitle = (TextView) view.findViewById(R.id.text_view_up_down_color_title);
		layoutRiseGreenFallRed = view.findViewById(R.id.layout_rise_green_fall_red);
		layoutRiseRedFallGreen = view.findViewById(R.id.layout_rise_red_fall_green);
		riseGreenFallRedText = (TextView) view.findViewById(R.id.text_view_rise_green_fall_red);
		riseRedFallGreenText = (TextView) view.findViewById(R.id.text_view_rise_red_fall_green);
		nextButton = (Button) view.findViewById(R.id.button_next);

		//market_overview
		containerMarketOverview = view.findViewById(R.id.container_market_overview);
		marketOverviewTitle = (TextView) view.findViewById(R.id.text_view_market_overview_title);
		marketOverviewLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_market_overview);
		marketOverviewDemo = (ImageView) view.findViewById(R.id.image_view_market_overview_demo);
		marketOverviewToggle = (ToggleButton) view.findViewById(R.id.toggle_button_market_overview);
		doneButton = (Button) view.findViewById(R.id.button_done);

		//watchlist_mode
		containerWatchlistMode = view.findViewById(R.id.container_watchlist_mode);
		watchlistTitle = (TextView) view.findViewById(R.id.text_view_watchlist_title);
		// The watchlist-mode views live in an included layout and are looked up inside it, except
		// the done button, which is found on the root view.
		View watchlistModeView = (View) view.findViewById(R.id.include_watchlist_mode);
		watchlistBasicLayout = (LinearLayout) watchlistModeView.findViewById(R.id.linear_layout_watchlist_mode_basic);
		watchlistAdvancedLayout = (LinearLayout) watchlistModeView.findViewById(R.id.linear_layout_watchlist_mode_advanced);
		watchlistBasicView = (View) watchlistModeView.findViewById(R.id.view_watchlist_mode_basic);
		watchlistAdvancedView = (View) watchlistModeView.findViewById(R.id.view_watchlist_mode_advanced);
		doneWatchlistButton = (Button) view.findViewById(R.id.button_done_watchlist);
		watchlistModeDescText = (TextView) watchlistModeView.findViewById(R.id.text_view_watchlist_mode_desp);

		//gender
		containerGender=view.findViewById(R.id.container_gender);
		genderMaleButton=(Button) view.findViewById(R.id.button_gender_male);
		genderFemaleButton=(Button) view.findViewById(R.id.button_gender_female);

		//color_theme_new_install
		containerColorThemeNewInstall=view.findViewById(R.id.container_color_theme_new_install);
		selectColorThemeTitleNewInstall = (TextView) view.findViewById(R.id.text_view_select_color_theme_title_new_install);
		layoutSystemRecommendColorTheme = (View) view.findViewById(R.id.layout_system_recommend_color_theme_new_install);
		systemRecommendColorThemeText = (TextView) view.findViewById(R.id.text_view_system_recommend_color_theme);
		viewRecommendColorTheme=(View) view.findViewById(R.id.view_recommend_color_theme);
		systemRecommendThemeDemo=(ImageView) view.findViewById(R.id.image_view_color_theme_demo_new_install);
		layoutOtherColorTheme1 = (View) view.findViewById(R.id.layout_other_color_theme_new_install_1);
		otherColorTheme1Text = (TextView) view.findViewById(R.id.text_view_other_color_theme_1);
		viewOtherColorTheme1 = (View) view.findViewById(R.id.view_other_color_theme_1);
		otherColorTheme1Demo = (ImageView) view.findViewById(R.id.image_view_other_color_theme_1_demo);
		layoutOtherColorTheme2 = (View) view.findViewById(R.id.layout_other_color_theme_new_install_2);
		otherColorTheme2Text = (TextView) view.findViewById(R.id.text_view_other_color_theme_2);
		viewOtherColorTheme2 = (View) view.findViewById(R.id.view_other_color_theme_2);
		otherColorTheme2Demo =(ImageView) view.findViewById(R.id.image_view_other_color_theme_2_demo);
		layoutOtherColorTheme3 = (View) view.findViewById(R.id.layout_other_color_theme_new_install_3);
		otherColorTheme3Text = (TextView) view.findViewById(R.id.text_view_other_color_theme_3);
		viewOtherColorTheme3=(View) view.findViewById(R.id.view_other_color_theme_3);
		otherColorTheme3Demo=(ImageView) view.findViewById(R.id.image_view_other_color_theme_3_demo);
		selectOtherThemeButton = (Button) view.findViewById(R.id.button_select_other_theme);
		colorThemeNextButton=(Button) view.findViewById(R.id.button_color_theme_next);

		//color_theme_reinstall
		containerColorThemeReinstall=view.findViewById(R.id.container_color_theme_reinstall);
		selectColorThemeTitleReinstall=(TextView) view.findViewById(R.id.text_view_select_color_theme_title_reinstall);
		selectColorThemeTitleDescReinstall=(TextView) view.findViewById(R.id.text_view_select_color_theme_title_desp_reinstall);
		themeDefaultText=(TextView) view.findViewById(R.id.text_view_theme_default);
		themeDarkText=(TextView) view.findViewById(R.id.text_view_theme_dark);
		themeFemaleText=(TextView) view.findViewById(R.id.text_view_theme_female);
		themeMaleText=(TextView) view.findViewById(R.id.text_view_theme_male);
		themeDefaultImage=(ImageView) view.findViewById(R.id.image_view_theme_default);
		themeDarkImage=(ImageView) view.findViewById(R.id.image_view_theme_dark);
		themeFemaleImage=(ImageView) view.findViewById(R.id.image_view_theme_female);
		themeMaleImage=(ImageView) view.findViewById(R.id.image_view_theme_male);
		colorThemeReinstallNextButton=(Button) view.findViewById(R.id.button_color_theme_reinstall_next);

		//confirm_gender
		containerConfirmGender=view.findViewById(R.id.container_confirm_gender);
		confirmGenderImage=(ImageView) view.findViewById(R.id.image_view_confirm_gender);
		genderConfirmButton=(Button) view.findViewById(R.id.button_gender_confirm);
		genderCancelButton=(Button) view.findViewById(R.id.button_gender_cancel);

		agreementTitle = getString(R.string.agreement_title);
		personalSettingTitle=getString(R.string.personal_setting_title);
		changeThemeDesc=getString(R.string.setting_change_theme_desp);
		watchlistModeDesc=getString(R.string.watchlist_mode_desp);
		okText=getString(R.string.ok);
		agreementMessage=getString(R.string.agreement_message);
		confirmText=getString(R.string.confirm);
		cancelText=getString(R.string.cancel);

		return view;
	}

	@Override
	protected void onViewCreated(View view) {
		// Starts the toggle checked to agree with marketOverviewPopUp's default of 1.
		marketOverviewToggle.setChecked(true);
	}

	/**
	 * Restore State
	 *
	 * @param savedInstanceState Bundle data
	 */
	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		MainActivity activity=((MainActivity) getActivity());
		// The launch screen show time is saved each time state is restored, before any page is
		// chosen.
		PreferenceStore.saveLaunchScreenShowTime(requireActivity());
		settings=activity.getSetting();
		// A data_display_level of 0 is the same test proceedLaunchFlow uses for the watchlist-mode
		// page, so a launch that still has that page ahead ends with resume(false) and never
		// reaches the ad path.
		if (settings.getIntExtra("data_display_level", 0) == 0) {
			skipAdOnLaunch = true;
		}
		// Page defaults: rise-green/fall-red preselected, market-overview pop-up on, no watchlist
		// mode, no theme and no gender.
		upDownColorIndex = 0;
		marketOverviewPopUp = 1;
		watchlistModeIndex = 0;
		themeIndex = -1;
		genderIndex = -1;
		// A stored login triggers relogin on the activity here, before any launch page appears.
		if (settings.getBooleanExtra("is_login", false)) {
			activity.relogin();
		}
	}

	@Override
	protected void onBindViews(View view) {
		MainActivity activity=((MainActivity) getActivity());
		// The version line is the localized label followed by a space and the activity's version
		// name.
		versionText.setText(getString(R.string.personal_setting_version) + " " + activity.getVersionName());
		layoutRiseGreenFallRed.setOnClickListener(this);
		layoutRiseRedFallGreen.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		marketOverviewLayout.setOnClickListener(this);
		marketOverviewToggle.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		requestPermissionStorageButton.setOnClickListener(this);
		// JavaScript is enabled for the disclaimer page, the wide view port with overview mode
		// fits the page to the screen width, and the text zoom is pinned at 100 percent.
		agreementWebView.setWebViewClient(agreementWebClient);
		agreementWebView.getSettings().setJavaScriptEnabled(true);
		agreementWebView.getSettings().setLoadWithOverviewMode(true);
		agreementWebView.getSettings().setUseWideViewPort(true);
		agreementWebView.getSettings().setTextZoom(100);
		watchlistBasicLayout.setOnClickListener(this);
		watchlistAdvancedLayout.setOnClickListener(this);
		doneWatchlistButton.setOnClickListener(this);
		watchlistModeDescText.setText(R.string.watchlist_mode_desp_long);
		genderMaleButton.setOnClickListener(this);
		genderFemaleButton.setOnClickListener(this);
		layoutSystemRecommendColorTheme.setOnClickListener(this);
		layoutOtherColorTheme1.setOnClickListener(this);
		layoutOtherColorTheme2.setOnClickListener(this);
		layoutOtherColorTheme3.setOnClickListener(this);
		selectOtherThemeButton.setOnClickListener(this);
		colorThemeNextButton.setOnClickListener(this);
		View layoutChangeThemeDefault=(View) view.findViewById(R.id.layout_change_theme_default);
		layoutChangeThemeDefault.setOnClickListener(this);
		View layoutChangeThemeDark=(View) view.findViewById(R.id.layout_change_theme_dark);
		layoutChangeThemeDark.setOnClickListener(this);
		View layoutChangeThemeFemale=(View) view.findViewById(R.id.layout_change_theme_female);
		layoutChangeThemeFemale.setOnClickListener(this);
		View layoutChangeThemeMale=(View) view.findViewById(R.id.layout_change_theme_male);
		layoutChangeThemeMale.setOnClickListener(this);
		colorThemeReinstallNextButton.setOnClickListener(this);
		genderCancelButton.setOnClickListener(this);
		genderConfirmButton.setOnClickListener(this);
		// With watchlistModeIndex at 0, this clears both watchlist mode highlights before the page
		// can be shown.
		applyWatchlistModeSelection();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Removing first means a resume that follows a pause, or comes twice, never leaves two
		// copies of launchTask queued.
		launchHandler.removeCallbacks(launchTask);
        // The timeout setting is in seconds and is turned into whole milliseconds. For example,
        // 1.25F becomes 1250. The value is recomputed here each time, so the countdown starts from
        // the full timeout again whenever onResume runs.
        remainingDelayMs = (int) (settings.getFloatExtra("app_version_cold_start_app_open_ad_timeout", 0.0F) * 1000.0F);
		// A change_theme argument, or a splash already shown, skips the splash wait, and
		// launchTask runs on the next loop turn.
		if ((getArguments() != null && getArguments().getBoolean("change_theme", false)) || !showOpening) {
			launchHandler.post(launchTask);
		} else {
			// First resume: show the splash image and wait the splash display time from
			// PreferenceStore before the first readiness check.
			showOpening = true;
			openingImage.setImageResource(R.drawable.opening);
			launchHandler.postDelayed(launchTask, PreferenceStore.getSplashScreenDisplayTime(requireActivity()));
		}
        ((MainActivity) getActivity()).removeEllaDexEntries();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the launch polling and countdown; onResume posts launchTask again.
		launchHandler.removeCallbacks(launchTask);
	}

	/**
	 * Called when click
	 */
	@Override
	public void onClick(View target) {
		// Each case either records a choice in a field and refreshes its highlight, or saves that
		// choice to settings and PreferenceStore and advances the flow.
		MainActivity activity = (MainActivity) getActivity();
		switch (target.getId()) {
			case R.id.layout_rise_green_fall_red:
				upDownColorIndex = 0;
				applyUpDownColorStyle();
				break;
			case R.id.layout_rise_red_fall_green:
				upDownColorIndex = 1;
				applyUpDownColorStyle();
				break;
			case R.id.relative_layout_market_overview:
				// Tapping the row forwards to the toggle, so the row and the toggle both go
				// through the toggle case below and the toggle's checked state decides the value.
				marketOverviewToggle.performClick();
				break;
			case R.id.toggle_button_market_overview:
				if(marketOverviewToggle.isChecked()){
					marketOverviewPopUp = 1;
				}else{
					marketOverviewPopUp = 0;
				}
				break;
			// Basic is 1 and advanced is 2, so 0 can stay the no-pick value that the done button
			// checks.
			case R.id.linear_layout_watchlist_mode_basic:
				watchlistModeIndex = 1;
				applyWatchlistModeSelection();
				break;
			case R.id.linear_layout_watchlist_mode_advanced:
				watchlistModeIndex = 2;
				applyWatchlistModeSelection();
				break;
			// Saves the rise/fall colour choice; proceedLaunchFlow then finds up_down_color set
			// and moves on to the market-overview page.
			case R.id.button_next:
				settings.putExtra("up_down_color", upDownColorIndex);
				PreferenceStore.saveUpDownColor(activity, settings);
				proceedLaunchFlow();
				break;
			// Saves the pop-up choice; the next proceedLaunchFlow call moves on to the
			// watchlist-mode page, or ends the flow if that is already set.
			case R.id.button_done:
				settings.putExtra("market_overview_pop_up", marketOverviewPopUp);
				PreferenceStore.saveMarketOverviewPopUp(activity, settings); // save
				proceedLaunchFlow();
				break;
			// With no mode picked (0), only a hint dialog appears and nothing is saved, so the
			// proceedLaunchFlow call below finds data_display_level still 0 and keeps the
			// watchlist page under the dialog.
			case R.id.button_done_watchlist:
				if(watchlistModeIndex==0){
					AppUtils.createSimpleDialog(activity, getString(R.string.watchlist_mode_desp), okText, null).show();
				}else{
					settings.putExtra("data_display_level", watchlistModeIndex);
					PreferenceStore.saveDataDisplayLevel(activity, settings); // save
				}
				proceedLaunchFlow();
				break;
			case R.id.button_request_permission_storage:
                storagePermissionRequested = true;
				break;

			//gender
			case R.id.button_gender_male:
				// The choice is held in genderIndex and shown on the confirm overlay; nothing is
				// saved until the confirm button is tapped.
				genderIndex = 0;
				confirmGenderImage.setImageResource(R.drawable.gender_selection_male);
				containerConfirmGender.setVisibility(View.VISIBLE);
				break;
			case R.id.button_gender_female:
				genderIndex = 1;
				confirmGenderImage.setImageResource(R.drawable.gender_selection_female);
				containerConfirmGender.setVisibility(View.VISIBLE);
				break;

			//color_theme_new_install
			case R.id.layout_system_recommend_color_theme_new_install:
				// The recommended box holds the theme matching the gender, 2 for genderIndex 1 and
				// 3 otherwise, and the first other box holds the other of the two, so together
				// they cover themes 2 and 3.
				if(genderIndex==1){
					themeIndex=2;
				}else{
					themeIndex=3;
				}
				applyThemeStyle();
				break;
			case R.id.layout_other_color_theme_new_install_1:
				if(genderIndex==1){
					themeIndex = 3;
				}else{
					themeIndex = 2;
				}
				applyThemeStyle();
				break;
			// The second and third other boxes are fixed to themes 0 and 1 whatever the gender.
			case R.id.layout_other_color_theme_new_install_2:
				themeIndex=0;
				applyThemeStyle();
				break;
			case R.id.layout_other_color_theme_new_install_3:
				themeIndex=1;
				applyThemeStyle();
				break;
			// Reveals the three other boxes and clears the pick, so the next button asks for a
			// choice again instead of saving the preselected theme.
			case R.id.button_select_other_theme:
				selectOtherThemeButton.setVisibility(View.GONE);
				layoutOtherColorTheme1.setVisibility(View.VISIBLE);
				layoutOtherColorTheme2.setVisibility(View.VISIBLE);
				layoutOtherColorTheme3.setVisibility(View.VISIBLE);
				viewRecommendColorTheme.setSelected(false);
				themeIndex=-1;
				break;
			// -1 blocks saving with a hint dialog kept in progressDialog. Otherwise the theme is
			// saved, applied app-wide, and the activity switches to its theme fragment instead of
			// this method calling proceedLaunchFlow.
			case R.id.button_color_theme_next:
				if(themeIndex==-1){ // no selection
					(progressDialog = AppUtils.createSimpleDialog(getActivity(), changeThemeDesc, confirmText, null)).show();
				}else {
					settings.putExtra("theme", themeIndex);
					PreferenceStore.saveTheme(activity, settings);
					// AppUtils.marketType is the shared theme index that applyUpDownColorStyle and
					// buildDisclaimerUrl use to pick resources, so it is set before any later page
					// is styled.
					AppUtils.marketType = themeIndex;
					AppUtils.applyThemeStyle(activity, themeIndex);
					activity.reloadDynamicMenu(true);
					activity.showThemeFragment();
				}
				break;

			//color_theme_reinstall
			case R.id.layout_change_theme_default:
				// Reinstall page choices map straight to theme indexes, with no dependence on
				// gender.
				themeIndex=0;
				applyThemeStyle();
				break;
			case R.id.layout_change_theme_dark:
				themeIndex=1;
				applyThemeStyle();
				break;
			case R.id.layout_change_theme_female:
				themeIndex=2;
				applyThemeStyle();
				break;
			case R.id.layout_change_theme_male:
				themeIndex=3;
				applyThemeStyle();
				break;
			// Same save-and-apply sequence as the new-install next button, but the hint dialog
			// uses okText and the exit depends on the other settings.
			case R.id.button_color_theme_reinstall_next:
				if(themeIndex==-1) {
					AppUtils.createSimpleDialog(activity, changeThemeDesc, okText, null).show();
					break;
				}
				settings.putExtra("theme", themeIndex);
				PreferenceStore.saveTheme(activity, settings);
				AppUtils.marketType=themeIndex;
				AppUtils.applyThemeStyle(activity, themeIndex);
				activity.reloadDynamicMenu(true);
				// If rise/fall colour, pop-up and watchlist mode are all stored, the flow
				// continues here; otherwise the activity shows its theme fragment. For example,
				// stored up_down_color 1, market_overview_pop_up 0 and data_display_level 2 lead
				// straight to the final launch branch.
				if(settings.getIntExtra("up_down_color", -1) != -1
						&& settings.getIntExtra("market_overview_pop_up", -1) != -1
						&& settings.getIntExtra("data_display_level", 0) != 0){
					proceedLaunchFlow();
				}else {
					activity.showThemeFragment();
				}
				break;

            // Confirming gender fills the new-install theme page. Labels and previews are set from
            // genderIndex first, then the gender is saved and the matching theme is preselected.
            case R.id.button_gender_confirm:
                updateThemePreview();
                settings.putExtra("user_gender", genderIndex);
                PreferenceStore.saveUserGender(getActivity(), settings);
                // Male (0) preselects theme 3 and female (1) preselects theme 2, the same values
                // the recommended box gives.
                if(genderIndex==0){
                    themeIndex=3;
                }else{
                    themeIndex=2;
                }
                applyThemeStyle();
                containerOpening.setVisibility(View.GONE);
                openingImage.setImageBitmap(null);
                containerAgreement.setVisibility(View.GONE);
                containerGender.setVisibility(View.GONE);
                containerColorThemeNewInstall.setVisibility(View.VISIBLE);
                containerColorThemeReinstall.setVisibility(View.GONE);
                containerUpDownColor.setVisibility(View.GONE);
                containerMarketOverview.setVisibility(View.GONE);
                marketOverviewDemo.setImageBitmap(null);
                containerWatchlistMode.setVisibility(View.GONE);
                if (settings.getIntExtra("theme", -1) != -1){ // already set theme
                    colorThemeNextButton.setText(R.string.done);
                }
                containerConfirmGender.setVisibility(View.GONE);
                break;
            // Cancel hides the overlay but leaves genderIndex as tapped; if proceedLaunchFlow runs
            // again before a confirm, its gender branch saves that value.
            case R.id.button_gender_cancel:
                containerConfirmGender.setVisibility(View.GONE);
                break;

		}
	}

	/**
	 * Fills the recommended box and the first other box of the new-install page for the chosen
	 * gender; with genderIndex -1 neither branch runs and the boxes keep their layout text and
	 * images.
	 */
	private void updateThemePreview(){
		if(genderIndex==1){
			systemRecommendColorThemeText.setText(getString(R.string.setting_recommend_color_theme,
							getString(R.string.setting_change_theme_female)));
			otherColorTheme1Text.setText(getString(R.string.setting_recommend_color_theme,
					getString(R.string.setting_change_theme_male)));
			systemRecommendThemeDemo.setImageResource(R.drawable.setting_theme_preview_female);
			otherColorTheme1Demo.setImageResource(R.drawable.setting_theme_preview_male);
		}else if(genderIndex==0){
			systemRecommendColorThemeText.setText(getString(R.string.setting_recommend_color_theme,
							getString(R.string.setting_change_theme_male)));
			otherColorTheme1Text.setText(getString(R.string.setting_recommend_color_theme,
							getString(R.string.setting_change_theme_female)));
			systemRecommendThemeDemo.setImageResource(R.drawable.setting_theme_preview_male);
			otherColorTheme1Demo.setImageResource(R.drawable.setting_theme_preview_female);
		}
		settings.getIntExtra("theme", -1);
	}

	/**
	 * Apply the colour scheme of the selected theme to the theme selection views
	 */
	private void applyThemeStyle() {
		// Only the root background and the views of the two theme pages are touched. Cases 2 and 3
		// also restyle the select-other button, while cases 0 and 1 leave it as it was.
		switch(themeIndex){
			case 2:
				rootLayout.setBackgroundResource(R.drawable.background_top_light_female);
				selectOtherThemeButton.setBackgroundResource(R.drawable.start_dropdown_list_bg_female);
				selectOtherThemeButton.setTextColor(getResources().getColor(R.color.dark_pink));
				selectColorThemeTitleNewInstall.setTextColor(getResources().getColor(R.color.gray_non_data_female));
				layoutSystemRecommendColorTheme.setBackgroundResource(R.drawable.setting_box_female);
				layoutOtherColorTheme1.setBackgroundResource(R.drawable.setting_box_female);
				layoutOtherColorTheme2.setBackgroundResource(R.drawable.setting_box_female);
				layoutOtherColorTheme3.setBackgroundResource(R.drawable.setting_box_female);
				systemRecommendColorThemeText.setTextColor(getResources().getColor(R.color.dark_pink));
				otherColorTheme1Text.setTextColor(getResources().getColor(R.color.dark_pink));
				otherColorTheme2Text.setTextColor(getResources().getColor(R.color.dark_pink));
				otherColorTheme3Text.setTextColor(getResources().getColor(R.color.dark_pink));
				viewRecommendColorTheme.setBackgroundResource(R.drawable.setting_check_box_selector_female);
				viewOtherColorTheme1.setBackgroundResource(R.drawable.setting_check_box_selector_female);
				viewOtherColorTheme2.setBackgroundResource(R.drawable.setting_check_box_selector_female);
				viewOtherColorTheme3.setBackgroundResource(R.drawable.setting_check_box_selector_female);
				// Theme 2 sits in the recommended box when genderIndex is 1 and in the first other
				// box otherwise, so the tick follows whichever box holds it.
				if(genderIndex==1){
					viewOtherColorTheme1.setSelected(false);
					viewRecommendColorTheme.setSelected(true);
				}else{
					viewOtherColorTheme1.setSelected(true);
					viewRecommendColorTheme.setSelected(false);
				}
				viewOtherColorTheme2.setSelected(false);
				viewOtherColorTheme3.setSelected(false);
				colorThemeNextButton.setBackgroundResource(R.drawable.ipo_cancel_female);
				colorThemeNextButton.setTextColor(getResources().getColor(R.color.dark_pink));
				selectColorThemeTitleReinstall.setTextColor(getResources().getColor(R.color.dark_blue));
				selectColorThemeTitleDescReinstall.setTextColor(getResources().getColor(R.color.dark_blue));
				themeDefaultText.setTextColor(getResources().getColor(R.color.dark_pink));
				themeDarkText.setTextColor(getResources().getColor(R.color.dark_pink));
				themeFemaleText.setTextColor(getResources().getColor(R.color.dark_pink));
				themeMaleText.setTextColor(getResources().getColor(R.color.dark_pink));
				themeDefaultText.setBackgroundResource(R.drawable.setting_theme_bg_top_female);
				themeDefaultImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom_female);
				themeDarkText.setBackgroundResource(R.drawable.setting_theme_bg_top_female);
				themeDarkImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom_female);
				themeFemaleText.setBackgroundResource(R.drawable.setting_theme_bg_top_selected_female);
				themeFemaleImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom_selected_female);
				themeMaleText.setBackgroundResource(R.drawable.setting_theme_bg_top_female);
				themeMaleImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom_female);
				colorThemeReinstallNextButton.setBackgroundResource(R.drawable.ipo_cancel_female);
				colorThemeReinstallNextButton.setTextColor(getResources().getColor(R.color.dark_pink));
				break;
			case 3:
				rootLayout.setBackgroundResource(R.drawable.background_top_light_male);
				selectOtherThemeButton.setBackgroundResource(R.drawable.start_dropdown_list_bg_male);
				selectOtherThemeButton.setTextColor(getResources().getColor(R.color.gray_white));
				selectColorThemeTitleNewInstall.setTextColor(getResources().getColor(R.color.gray_dark));
				layoutSystemRecommendColorTheme.setBackgroundResource(R.drawable.setting_box_male);
				layoutOtherColorTheme1.setBackgroundResource(R.drawable.setting_box_male);
				layoutOtherColorTheme2.setBackgroundResource(R.drawable.setting_box_male);
				layoutOtherColorTheme3.setBackgroundResource(R.drawable.setting_box_male);
				systemRecommendColorThemeText.setTextColor(getResources().getColor(R.color.gray_white));
				otherColorTheme1Text.setTextColor(getResources().getColor(R.color.gray_white));
				otherColorTheme2Text.setTextColor(getResources().getColor(R.color.gray_white));
				otherColorTheme3Text.setTextColor(getResources().getColor(R.color.gray_white));
				viewRecommendColorTheme.setBackgroundResource(R.drawable.setting_check_box_selector_male);
				viewOtherColorTheme1.setBackgroundResource(R.drawable.setting_check_box_selector_male);
				viewOtherColorTheme2.setBackgroundResource(R.drawable.setting_check_box_selector_male);
				viewOtherColorTheme3.setBackgroundResource(R.drawable.setting_check_box_selector_male);
				// Mirror of theme 2: theme 3 is recommended unless genderIndex is 1, in which case
				// it sits in the first other box.
				if(genderIndex==1){
					viewOtherColorTheme1.setSelected(true);
					viewRecommendColorTheme.setSelected(false);
				}else{
					viewRecommendColorTheme.setSelected(true);
					viewOtherColorTheme1.setSelected(false);
				}
				viewOtherColorTheme3.setSelected(false);
				viewOtherColorTheme2.setSelected(false);
				colorThemeNextButton.setBackgroundResource(R.drawable.common_button_bg_male);
				colorThemeNextButton.setTextColor(getResources().getColor(R.color.gray_white));
				selectColorThemeTitleReinstall.setTextColor(getResources().getColor(R.color.gray_dark));
				selectColorThemeTitleDescReinstall.setTextColor(getResources().getColor(R.color.gray_dark));
				themeDefaultText.setTextColor(getResources().getColor(R.color.gray_white));
				themeDarkText.setTextColor(getResources().getColor(R.color.gray_white));
				themeFemaleText.setTextColor(getResources().getColor(R.color.gray_white));
				themeMaleText.setTextColor(getResources().getColor(R.color.gray_white));
				themeDefaultText.setBackgroundResource(R.drawable.setting_theme_bg_top_male);
				themeDefaultImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom_male);
				themeDarkText.setBackgroundResource(R.drawable.setting_theme_bg_top_male);
				themeDarkImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom_male);
				themeFemaleText.setBackgroundResource(R.drawable.setting_theme_bg_top_male);
				themeFemaleImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom_male);
				themeMaleText.setBackgroundResource(R.drawable.setting_theme_bg_top_selected_male);
				themeMaleImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom_selected_male);
				colorThemeReinstallNextButton.setBackgroundResource(R.drawable.common_button_bg_male);
				colorThemeReinstallNextButton.setTextColor(getResources().getColor(R.color.gray_white));
				break;
			case 1:
				rootLayout.setBackgroundResource(R.drawable.background_top_light_dark);
				layoutSystemRecommendColorTheme.setBackgroundResource(R.drawable.setting_box_dark);
				layoutOtherColorTheme1.setBackgroundResource(R.drawable.setting_box_dark);
				layoutOtherColorTheme2.setBackgroundResource(R.drawable.setting_box_dark);
				layoutOtherColorTheme3.setBackgroundResource(R.drawable.setting_box_dark);
				selectColorThemeTitleNewInstall.setTextColor(getResources().getColor(R.color.gray_dark));
				systemRecommendColorThemeText.setTextColor(getResources().getColor(R.color.light_blue));
				otherColorTheme1Text.setTextColor(getResources().getColor(R.color.light_blue));
				otherColorTheme2Text.setTextColor(getResources().getColor(R.color.light_blue));
				otherColorTheme3Text.setTextColor(getResources().getColor(R.color.light_blue));
				viewRecommendColorTheme.setBackgroundResource(R.drawable.setting_check_box_selector_dark);
				viewOtherColorTheme1.setBackgroundResource(R.drawable.setting_check_box_selector_dark);
				viewOtherColorTheme2.setBackgroundResource(R.drawable.setting_check_box_selector_dark);
				viewOtherColorTheme3.setBackgroundResource(R.drawable.setting_check_box_selector_dark);
				// Theme 1 is always held by the third other box, so that box gets the tick.
				viewOtherColorTheme3.setSelected(true);
				viewOtherColorTheme2.setSelected(false);
				viewOtherColorTheme1.setSelected(false);
				viewRecommendColorTheme.setSelected(false);
				colorThemeNextButton.setBackgroundResource(R.drawable.ipo_cancel_dark);
				colorThemeNextButton.setTextColor(getResources().getColor(R.color.white));
				selectColorThemeTitleReinstall.setTextColor(getResources().getColor(R.color.gray_dark));
				selectColorThemeTitleDescReinstall.setTextColor(getResources().getColor(R.color.gray_dark));
				themeDefaultText.setTextColor(getResources().getColor(R.color.light_blue));
				themeDarkText.setTextColor(getResources().getColor(R.color.light_blue));
				themeFemaleText.setTextColor(getResources().getColor(R.color.light_blue));
				themeMaleText.setTextColor(getResources().getColor(R.color.light_blue));
				themeDefaultText.setBackgroundResource(R.drawable.setting_theme_bg_top_dark);
				themeDefaultImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom_dark);
				themeDarkText.setBackgroundResource(R.drawable.setting_theme_bg_top_selected_dark);
				themeDarkImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom_selected_dark);
				themeFemaleText.setBackgroundResource(R.drawable.setting_theme_bg_top_dark);
				themeFemaleImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom_dark);
				themeMaleText.setBackgroundResource(R.drawable.setting_theme_bg_top_dark);
				themeMaleImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom_dark);
				colorThemeReinstallNextButton.setBackgroundResource(R.drawable.ipo_cancel_dark);
				colorThemeReinstallNextButton.setTextColor(getResources().getColor(R.color.white));
				break;
			case 0:
				rootLayout.setBackgroundResource(R.drawable.background_top_light);
				layoutSystemRecommendColorTheme.setBackgroundResource(R.drawable.setting_box);
				layoutOtherColorTheme1.setBackgroundResource(R.drawable.setting_box);
				layoutOtherColorTheme2.setBackgroundResource(R.drawable.setting_box);
				layoutOtherColorTheme3.setBackgroundResource(R.drawable.setting_box);
				selectColorThemeTitleNewInstall.setTextColor(getResources().getColor(R.color.dark_blue));
				systemRecommendColorThemeText.setTextColor(getResources().getColor(R.color.black));
				otherColorTheme1Text.setTextColor(getResources().getColor(R.color.black));
				otherColorTheme2Text.setTextColor(getResources().getColor(R.color.black));
				otherColorTheme3Text.setTextColor(getResources().getColor(R.color.black));
				viewRecommendColorTheme.setBackgroundResource(R.drawable.setting_check_box_selector);
				viewOtherColorTheme1.setBackgroundResource(R.drawable.setting_check_box_selector);
				viewOtherColorTheme2.setBackgroundResource(R.drawable.setting_check_box_selector);
				viewOtherColorTheme3.setBackgroundResource(R.drawable.setting_check_box_selector);
				// Theme 0 is always held by the second other box, so that box gets the tick.
				viewOtherColorTheme2.setSelected(true);
				viewOtherColorTheme3.setSelected(false);
				viewOtherColorTheme1.setSelected(false);
				viewRecommendColorTheme.setSelected(false);
				colorThemeNextButton.setBackgroundResource(R.drawable.ipo_cancel);
				colorThemeNextButton.setTextColor(getResources().getColor(R.color.black));
				selectColorThemeTitleReinstall.setTextColor(getResources().getColor(R.color.dark_blue));
				selectColorThemeTitleDescReinstall.setTextColor(getResources().getColor(R.color.dark_blue));
				themeDefaultText.setTextColor(getResources().getColor(R.color.black));
				themeDarkText.setTextColor(getResources().getColor(R.color.black));
				themeFemaleText.setTextColor(getResources().getColor(R.color.black));
				themeMaleText.setTextColor(getResources().getColor(R.color.black));
				themeDefaultText.setBackgroundResource(R.drawable.setting_theme_bg_top_selected);
				themeDefaultImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom_selected);
				themeDarkText.setBackgroundResource(R.drawable.setting_theme_bg_top);
				themeDarkImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom);
				themeFemaleText.setBackgroundResource(R.drawable.setting_theme_bg_top);
				themeFemaleImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom);
				themeMaleText.setBackgroundResource(R.drawable.setting_theme_bg_top);
				themeMaleImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom);
				colorThemeReinstallNextButton.setBackgroundResource(R.drawable.ipo_cancel);
				colorThemeReinstallNextButton.setTextColor(getResources().getColor(R.color.black));
				break;
			default:
				// no theme selected: only the reinstall views are reset, none highlighted
				selectColorThemeTitleReinstall.setTextColor(getResources().getColor(R.color.dark_blue));
				selectColorThemeTitleDescReinstall.setTextColor(getResources().getColor(R.color.dark_blue));
				themeDefaultText.setTextColor(getResources().getColor(R.color.black));
				themeDarkText.setTextColor(getResources().getColor(R.color.black));
				themeFemaleText.setTextColor(getResources().getColor(R.color.black));
				themeMaleText.setTextColor(getResources().getColor(R.color.black));
				themeDefaultText.setBackgroundResource(R.drawable.setting_theme_bg_top);
				themeDefaultImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom);
				themeDarkText.setBackgroundResource(R.drawable.setting_theme_bg_top);
				themeDarkImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom);
				themeFemaleText.setBackgroundResource(R.drawable.setting_theme_bg_top);
				themeFemaleImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom);
				themeMaleText.setBackgroundResource(R.drawable.setting_theme_bg_top);
				themeMaleImage.setBackgroundResource(R.drawable.setting_theme_bg_bottom);
				colorThemeReinstallNextButton.setBackgroundResource(R.drawable.ipo_cancel);
				colorThemeReinstallNextButton.setTextColor(getResources().getColor(R.color.black));
				break;
		}
		// Padding is set after the backgrounds because setting a background resource can replace a
		// view's padding with the drawable's own; the values are in pixels.
		themeDefaultText.setPadding(10, 0, 20, 0);
		themeDefaultImage.setPadding(10,10,10,10);
		themeDarkText.setPadding(10, 0, 20, 0);
		themeDarkImage.setPadding(10,10,10,10);
		themeFemaleText.setPadding(10, 0, 20, 0);
		themeFemaleImage.setPadding(10,10,10,10);
		themeMaleText.setPadding(10, 0, 20, 0);
		themeMaleImage.setPadding(10,10,10,10);
	}

	private Unit onConsentAgreed() {
		// Set only on the in-memory settings here; the next check in proceedLaunchFlow sees it and
		// moves past consent. Returns null to fit the callback's Unit return type.
		settings.putExtra("is_agree_ump_consent", true);
		proceedLaunchFlow();
		return null;
	}

	/**
	 * Used when the ad cannot be shown yet. Each call waits 100 ms by reposting launchTask, which
	 * rechecks readiness and runs proceedLaunchFlow again, until remainingDelayMs is used up and
	 * resume(true) is called.
	 */
	private void countdownLaunch() {
		launchHandler.removeCallbacks(launchTask);
		// Example: a 0.3 s timeout gives 300; the ticks leave 200, 100 and 0, and the fourth call
		// sees 0 and resumes about 300 ms later. A timeout of 0 or less resumes on the first call.
		if (remainingDelayMs > 0) {
			remainingDelayMs -= 100;
			launchHandler.postDelayed(launchTask, 100);
		} else {
			((MainActivity) getActivity()).resume(true);
		}
	}

	/**
	 * Shows the first unfinished launch page, or ends the launch when none is left. Each confirm
	 * path calls back here, so the checks always run from the top, and the order of the else-if
	 * chain is the page order.
	 */
	public void proceedLaunchFlow() {
		// Without a network the flow stops here: an error dialog replaces any open one, and
		// closing it finishes the activity, with a guard in case the fragment is already detached.
		if (!AppUtils.isNetworkConnected(getActivity())) {
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			progressDialog = AppUtils.createSimpleDialog(getActivity(), getString(R.string.network_error),
					getString(R.string.confirm), null);
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			});
			progressDialog.show();
			return;
		}
		AppUtils.logInfo(logTag, "onCompletion: has APP_VERSION="+ (((MainActivity) getActivity()).getAppVersion()!=null));
		AppUtils.logInfo(logTag, "onCompletion: mFinishLaunchAppChecking="+ launchFinished);
		// Startup settings are applied on the first pass only, not on every page change or
		// countdown tick.
		if (!launchFinished) {
			((MainActivity) getActivity()).applyStartupSettings();
			launchFinished = true;
		}
		// Disclaimer page; its URL is rebuilt each time, so it follows the current theme index and
		// language.
		if (!settings.getBooleanExtra("is_agree_subscription_agreement", false)) {
			AppUtils.logInfo(logTag, "onCompletion: show disclaimer");
			titleText.setText(agreementTitle);
			containerOpening.setVisibility(View.GONE);
			openingImage.setImageBitmap(null);
			containerAgreement.setVisibility(View.VISIBLE);
            agreementWebView.loadUrl(buildDisclaimerUrl());
			containerRequestPermissionStorage.setVisibility(View.GONE);
            requestPermissionStorageTips.setImageBitmap(null);
			containerGender.setVisibility(View.GONE);
			containerColorThemeNewInstall.setVisibility(View.GONE);
			containerColorThemeReinstall.setVisibility(View.GONE);
			containerConfirmGender.setVisibility(View.GONE);
			containerUpDownColor.setVisibility(View.GONE);
			containerMarketOverview.setVisibility(View.GONE);
			marketOverviewDemo.setImageBitmap(null);
			containerWatchlistMode.setVisibility(View.GONE);
		} else if (!settings.getBooleanExtra("is_agree_ump_consent", false)) {
			// No container changes in this branch, so the page already on screen stays visible
			// while ConsentHelper gathers consent.
			consentManager.gatherConsent(getActivity(), false, () -> onConsentAgreed());
		} else if (settings.getIntExtra("user_gender", -1) == -1) {
			AppUtils.logInfo(logTag, "onCompletion: request gender");
			// A gender button was tapped but never confirmed: that choice is saved directly and
			// the reinstall theme page is shown, skipping the gender buttons and the new-install
			// page.
			if(genderIndex!=-1){
				updateThemePreview();
				settings.putExtra("user_gender", genderIndex);
				PreferenceStore.saveUserGender(getActivity(), settings);
				containerOpening.setVisibility(View.GONE);
				openingImage.setImageBitmap(null);
				containerAgreement.setVisibility(View.GONE);
				containerRequestPermissionStorage.setVisibility(View.GONE);
				requestPermissionStorageTips.setImageBitmap(null);
				containerGender.setVisibility(View.GONE);
				containerConfirmGender.setVisibility(View.GONE);
				containerColorThemeNewInstall.setVisibility(View.GONE);
				containerColorThemeReinstall.setVisibility(View.VISIBLE);
				containerUpDownColor.setVisibility(View.GONE);
				containerMarketOverview.setVisibility(View.GONE);
				marketOverviewDemo.setImageBitmap(null);
				containerWatchlistMode.setVisibility(View.GONE);
				// Theme 3 is styled here whatever gender was tapped.
				themeIndex = 3;
				applyThemeStyle();
			}else{
				containerOpening.setVisibility(View.GONE);
				openingImage.setImageBitmap(null);
				containerAgreement.setVisibility(View.GONE);
				containerRequestPermissionStorage.setVisibility(View.GONE);
				requestPermissionStorageTips.setImageBitmap(null);
				containerGender.setVisibility(View.VISIBLE);
				containerConfirmGender.setVisibility(View.GONE);
				containerColorThemeNewInstall.setVisibility(View.GONE);
				containerColorThemeReinstall.setVisibility(View.GONE);
				containerUpDownColor.setVisibility(View.GONE);
				containerMarketOverview.setVisibility(View.GONE);
				marketOverviewDemo.setImageBitmap(null);
				containerWatchlistMode.setVisibility(View.GONE);
			}
		} else if (settings.getIntExtra("theme", -1) == -1) {
			AppUtils.logInfo(logTag, "onCompletion: request theme");
			containerOpening.setVisibility(View.GONE);
			openingImage.setImageBitmap(null);
			containerAgreement.setVisibility(View.GONE);
			containerRequestPermissionStorage.setVisibility(View.GONE);
			requestPermissionStorageTips.setImageBitmap(null);
			containerGender.setVisibility(View.GONE);
			containerConfirmGender.setVisibility(View.GONE);
			containerColorThemeNewInstall.setVisibility(View.GONE);
			containerColorThemeReinstall.setVisibility(View.VISIBLE);
			containerUpDownColor.setVisibility(View.GONE);
			containerMarketOverview.setVisibility(View.GONE);
			marketOverviewDemo.setImageBitmap(null);
			containerWatchlistMode.setVisibility(View.GONE);
			// With themeIndex still -1 from onRestoreState, the default case resets the four
			// choices with none highlighted.
			applyThemeStyle();
		} else if (settings.getIntExtra("up_down_color", -1) == -1) {
            AppUtils.logInfo(logTag, "onCompletion: request up down color");
            titleText.setText(personalSettingTitle);
            containerOpening.setVisibility(View.GONE);
            openingImage.setImageBitmap(null);
            containerAgreement.setVisibility(View.GONE);
            containerRequestPermissionStorage.setVisibility(View.GONE);
            requestPermissionStorageTips.setImageBitmap(null);
            containerGender.setVisibility(View.GONE);
            containerConfirmGender.setVisibility(View.GONE);
            containerUpDownColor.setVisibility(View.VISIBLE);
			containerColorThemeNewInstall.setVisibility(View.GONE);
			containerColorThemeReinstall.setVisibility(View.GONE);
            containerMarketOverview.setVisibility(View.GONE);
            marketOverviewDemo.setImageBitmap(null);
            containerWatchlistMode.setVisibility(View.GONE);
            applyUpDownColorStyle();
        } else if (settings.getIntExtra("market_overview_pop_up", -1) == -1) {
            AppUtils.logInfo(logTag, "onCompletion: request market overview");
            titleText.setText(personalSettingTitle);
            containerOpening.setVisibility(View.GONE);
            openingImage.setImageBitmap(null);
            containerAgreement.setVisibility(View.GONE);
            containerRequestPermissionStorage.setVisibility(View.GONE);
            requestPermissionStorageTips.setImageBitmap(null);
            containerGender.setVisibility(View.GONE);
            containerConfirmGender.setVisibility(View.GONE);
            containerColorThemeNewInstall.setVisibility(View.GONE);
			containerColorThemeReinstall.setVisibility(View.GONE);
            containerUpDownColor.setVisibility(View.GONE);
            containerMarketOverview.setVisibility(View.VISIBLE);
            marketOverviewDemo.setImageResource(R.drawable.market_overview_demo);
            containerWatchlistMode.setVisibility(View.GONE);
        } else if (settings.getIntExtra("data_display_level", 0) == 0) {
            AppUtils.logInfo(logTag, "onCompletion: request watchlist mode");
            titleText.setText(personalSettingTitle);
            containerOpening.setVisibility(View.GONE);
            openingImage.setImageBitmap(null);
            containerAgreement.setVisibility(View.GONE);
            containerRequestPermissionStorage.setVisibility(View.GONE);
            requestPermissionStorageTips.setImageBitmap(null);
            containerGender.setVisibility(View.GONE);
            containerConfirmGender.setVisibility(View.GONE);
            containerColorThemeNewInstall.setVisibility(View.GONE);
			containerColorThemeReinstall.setVisibility(View.GONE);
            containerUpDownColor.setVisibility(View.GONE);
            containerMarketOverview.setVisibility(View.GONE);
            marketOverviewDemo.setImageBitmap(null);
            containerWatchlistMode.setVisibility(View.VISIBLE);
        } else {
			// All pages are done. From here the launch ends through activity.resume, either at
			// once or after the app-open ad path below.
			if(skipAdOnLaunch) {
                ((MainActivity) getActivity()).resume(false);
            }else{
                AppUtils.logInfo(logTag, "AppOpenAdManager isCrazyAdReady:" + ((MainActivity) getActivity()).isCalendarReady()
						+ " appOpenAd:" + ((MainActivity) getActivity()).getAdVisibility(0));
                // hasFullAccess skips the ad entirely.
                if(((MainActivity) getActivity()).hasFullAccess()) {
                    ((MainActivity) getActivity()).resume(true);
                }else{
                    // While isCalendarReady is false, countdownLaunch reruns this whole method
                    // every 100 ms until the timeout runs out.
                    if(!((MainActivity) getActivity()).isCalendarReady()){
                        countdownLaunch();
                    }else{
                        if (
                                ((MWinnerApplication) getActivity().getApplication()).getAppOpenAdManager() == null ||
                                ((MainActivity) getActivity()).getAdVisibility(0) != 1
                                ) {
                            // AD is not available, fall back to normal launch process
                            ((MainActivity) getActivity()).resume(true);
                        } else {
							if (!appOpenAdShowing) {
								((MainActivity) getActivity()).sendIssuerScript("ad_debug", "cold_start", "Open_ad_start");
								// runOnScope is given this fragment and a 6000 ms delay before
								// logColdStartAd runs; it is scheduled only when the start event
								// is sent.
								ClientFactoryKt.runOnScope(this, 6000L, () -> logColdStartAd());
							}
                            ((MWinnerApplication) getActivity().getApplication()).showAppOpenAd(getActivity(), new MWinnerApplication.AdShowCallback(){

								// Ad closed: a debug event is sent and the launch resumes with
								// false.
								@Override
								public void onAdDismissed() {
									AppUtils.logInfo("AppOpenAdManager", "onShowAdComplete.");
									appOpenAdShowing = false;
									MainActivity activity = (MainActivity) getActivity();
									activity.sendIssuerScript("ad_debug", "cold_start", "Open_ad_shown_and_appopen");
									activity.resume(false);
								}

								@Override
								public void onAdShown() {
									AppUtils.logInfo("AppOpenAdManager", "onShowAd.");
									appOpenAdShowing = false;
									MainActivity activity = (MainActivity) getActivity();
									activity.setAppActive(true);
									activity.showAppOpenAd();
								}

								@Override
								public void onAdFailedToShow() {
									AppUtils.logInfo("AppOpenAdManager", "onShowAdFail.");
									appOpenAdShowing = false;
									((MainActivity) getActivity()).resume(true);
								}

								@Override
								public void onAdNotReady() {
									// Not ready yet: the flag stops the start event from being
									// resent, and countdownLaunch retries until remainingDelayMs
									// runs out.
									AppUtils.logInfo("AppOpenAdManager", "isNotReady.");
									appOpenAdShowing = true;
									countdownLaunch();
								}
							});
                        }
                    }
                }
            }
        }
    }

	/**
	 * Returns Unit.INSTANCE to fit the runOnScope callback type.
	 */
	private Unit logColdStartAd() {
		// Runs 6 s after the ad start, when the fragment or its activity may already be gone, so
		// both are checked before the event is sent.
		if (isAdded()) {
			MainActivity activity = (MainActivity) getActivity();
			if (activity != null) {
				activity.sendIssuerScript("ad_debug", "cold_start", "Open_ad_6s");
			}
		}
		return Unit.INSTANCE;
	}

	/**
	 * 渲染红涨绿跌和绿涨红跌按钮样式
	 */
	private void applyUpDownColorStyle(){
		// The selected and normal backgrounds and the two text colours swap between the two boxes.
		// All four arrays are indexed by AppUtils.marketType, so it must be a valid index for
		// them; values other than 0 or 1 leave the styles untouched.
		switch(upDownColorIndex){
			case 0:
				layoutRiseGreenFallRed.setBackgroundResource(ThemeResourceSets.buySellSelectedIcons[AppUtils.marketType]);
				layoutRiseRedFallGreen.setBackgroundResource(ThemeResourceSets.buySellNormalIcons[AppUtils.marketType]);
				riseGreenFallRedText.setTextColor(getResources().getColor(ThemeResourceSets.blackLightBluePurpleColors[AppUtils.marketType]));
				riseRedFallGreenText.setTextColor(getResources().getColor(ThemeResourceSets.blackLightBlueDarkPinkColors[AppUtils.marketType]));
				break;
			case 1:
				layoutRiseGreenFallRed.setBackgroundResource(ThemeResourceSets.buySellNormalIcons[AppUtils.marketType]);
				layoutRiseRedFallGreen.setBackgroundResource(ThemeResourceSets.buySellSelectedIcons[AppUtils.marketType]);
				riseGreenFallRedText.setTextColor(getResources().getColor(ThemeResourceSets.blackLightBlueDarkPinkColors[AppUtils.marketType]));
				riseRedFallGreenText.setTextColor(getResources().getColor(ThemeResourceSets.blackLightBluePurpleColors[AppUtils.marketType]));
				break;
			default:
				break;
		}
	}

	/**
	 * Only the small indicator views get the selected state; 0 clears both, and other values
	 * change nothing.
	 */
	private void applyWatchlistModeSelection(){
		switch(watchlistModeIndex){
			case 1:
				watchlistBasicView.setSelected(true);
				watchlistAdvancedView.setSelected(false);
				break;
			case 2:
				watchlistBasicView.setSelected(false);
				watchlistAdvancedView.setSelected(true);
				break;
			case 0:
				watchlistBasicView.setSelected(false);
				watchlistAdvancedView.setSelected(false);
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the disclaimer page address from fixed query parameters plus a style chosen from the
	 * theme and the stored language.
	 */
	private String buildDisclaimerUrl() {
		int apkStyleForLogo;
		// marketType 0, and any value outside 0 to 3, gives style 1; for example, marketType 3
		// gives 5 and marketType 2 gives 6.
		switch (AppUtils.marketType) {
			case 0:
			default:
				apkStyleForLogo = 1;
				break;
			case 1:
				apkStyleForLogo = 4;
				break;
			case 2:
				apkStyleForLogo = 6;
				break;
			case 3:
				apkStyleForLogo = 5;
				break;
		}
		// The language extra, 0 by default, indexes AppConstants.languageCodes directly, so it
		// must be within that array.
		return "https://wdata.example/web/disclaimer.aspx?platform=android&type=1&style="
				+ apkStyleForLogo
				+ "&lang="
				+ AppConstants.languageCodes[settings.getIntExtra("language", 0)]
				+ "&version=6.58.1";
	}
}
