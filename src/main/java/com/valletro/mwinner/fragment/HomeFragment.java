/*
 * Drives the home screen: a three-tab menu (quote, market, trade), a stock search box, a four-item
 * shortcut picker and a footer of login, settings, feedback and share actions. The static
 * buildMenu fills three fixed lists once. Clicking a tab header copies one list into
 * mMenuListDisplay, which MenuAdapter wraps inside a HashSectionListAdapter. Shortcut toggles go
 * through onMenuStatusChange into changeShortcut, which saves to preferences only when exactly
 * four items are picked; restoreShortcutState rebuilds the in-memory picks from the saved ids.
 * Search requests and the portfolio list both come back through onResponse. mSetting, set in
 * onPreCreateView, must exist before buildMenuAdapter and onSetView read it.
 */
package com.valletro.mwinner.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.dm.BaseActivity;
import com.valletro.android.dm.model.MyPortfolioRecord;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.android.dm.model.User;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Res;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.adapter.HashSectionListAdapter;
import com.valletro.mwinner.adapter.MenuAdapter;
import com.valletro.mwinner.adapter.StockSearchAdapter;
import com.valletro.mwinner.model.MenuItem;
import com.valletro.mwinner.model.Setting;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener, MenuAdapter.OnMenuStatusListener,
		AdapterView.OnItemClickListener, View.OnFocusChangeListener, TextWatcher, DialogInterface.OnClickListener {

	/**
	 * Job ids passed to obtainRequest; onCreateRequest maps each one to a server request id, and
	 * onResponse tells replies apart by that request id, not by these job ids.
	 */
	private static final int JOB_STOCK_SEARCH = 0;
	private static final int JOB_LOGOUT = 1;
	private static final int JOB_DOWNLOAD_GET_PORTFOLIO_LIST = 2;

	/**
	 * Values stored under "home_selected_tab"; onSetView replays the stored tab and trackView maps
	 * it to an analytics suffix.
	 */
	private static final int TAB_QUOTE = 0;
	private static final int TAB_MARKET = 1;
	private static final int TAB_TRADE = 2;

	private Setting mSetting;

	private HashSectionListAdapter<MenuItem, String> mMenuAdapter;
	private MenuAdapter mBaseMenuAdapter;
	private StockSearchAdapter mStockSearchAdapter;
	private ListView mMenuListView;
	/**
	 * The list MenuAdapter renders, refilled from one of the three tab lists on each header click;
	 * the tab lists themselves are never changed by that copy.
	 */
	private List<MenuItem> mMenuListDisplay;

	/**
	 * Built once per adapter by buildMenu; changeShortcut and restoreShortcutState walk all three
	 * to set each item's "shortcut" flag.
	 */
	private List<MenuItem> mMenuListQuote;
	private List<MenuItem> mMenuListMarket;
	private List<MenuItem> mMenuListTrade;

	private View mFocus;
	private View mButtonStockSearchCancel;
	private View mLayoutMainMenu;
	private View mLayoutWarning;
	private EditText mEditTextStockSearch;
	private View mHeaderQuote;
	private View mHeaderMarket;
	private View mHeaderTrade;
	private Button mButtonResetShortcut;
	private TextView mTextViewWarningMsg;
	private ImageView mImageViewWarningIndicator;

	private ListView mListViewStockSearch;
	private List<Stock> mListStockSearch;

	private MenuItem[] mBackupShortcutItem = new MenuItem[4];
	/**
	 * The ordered in-memory shortcut picks. It can hold fewer or more than four for a moment while
	 * the user edits, so it may differ from the saved "menu_shortcut" ids until changeShortcut
	 * succeeds.
	 */
	private List<MenuItem> mShortcutItem = new ArrayList<MenuItem>();
	/**
	 * Passed to loadPortfolioRecord in onResume; null or empty also forces the local portfolio
	 * reply there.
	 */
	private String mAndroidId;
	
	/**
	 * The quote-menu item whose "page_id" is 2, kept so onResponse can rename it after the
	 * portfolio list arrives; it stays null if buildMenu made no such item.
	 */
	private MenuItem mMyPortfolioMenuItem;

	/**
	 * Builds the base request for a job; callers may add extras afterwards, as afterTextChanged
	 * does with the keyword. An unknown job id yields null.
	 */
	@Override
	protected Request onCreateRequest(int jobId) {
		Request request = new Request();
		request.setAction(TAG);
		switch (jobId) {
		case JOB_STOCK_SEARCH:
			// The search always asks for the first page of at most 20 results, in the language
			// stored in the settings, defaulting to 0.
			request.setRequestId(108, 0);
			request.putExtra("language", mSetting.getIntExtra("language", 0));
			request.putExtra("page_no", 1);
			request.putExtra("page_size", 20);
			break;
		case JOB_LOGOUT:
			request.setRequestId(100);
			break;
		case JOB_DOWNLOAD_GET_PORTFOLIO_LIST:
			request.setRequestId(196, 0);
			request.putExtra("type_id", 0);
			break;
		default:
			request = null;
			break;
		}
		return request;
	}

	/**
	 * The settings object and device id are read here, before the views exist, because
	 * buildMenuAdapter and onResume depend on them.
	 */
	@Override
	protected void onPreCreateView(Bundle savedInstanceStat) {
		super.onPreCreateView(savedInstanceStat);
		mSetting = ((MainActivity) getActivity()).getSetting();
		mAndroidId = android.provider.Settings.Secure.getString(getActivity().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		// Old platform versions do not report a usable device id
		if (Build.VERSION.SDK_INT <= 8) {
			mAndroidId = "";
		}
	}

	@Override
	protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStat) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		mEditTextStockSearch = (EditText) view.findViewById(R.id.edit_text_stock_search);
		mButtonStockSearchCancel = view.findViewById(R.id.button_stock_search_cancel);
		mLayoutMainMenu = view.findViewById(R.id.layout_main_menu);
		mLayoutWarning = view.findViewById(R.id.layout_warning);
		mButtonResetShortcut = (Button) view.findViewById(R.id.button_reset_shortcut);
		mTextViewWarningMsg = (TextView) view.findViewById(R.id.text_view_warning_msg);
		mImageViewWarningIndicator = (ImageView) view.findViewById(R.id.image_view_warning_indicator);
		mMenuListView = (ListView) view.findViewById(R.id.section_list_view_menu);
		mFocus = view.findViewById(R.id.view_focus);
		mHeaderQuote = view.findViewById(R.id.button_main_menu_header_quote);
		mHeaderMarket = view.findViewById(R.id.button_main_menu_header_market);
		mHeaderTrade = view.findViewById(R.id.button_main_menu_header_trade);
		mListViewStockSearch = (ListView) view.findViewById(R.id.list_view_stock_search);
		return view;
	}

	@Override
	protected void onInitView(View view) {
		// The menu adapter is built only once and then kept, so when the view is created again the
		// same menu lists and shortcut flags are reused. The search list and its adapter are
		// recreated on every call.
		if (mMenuAdapter == null) {
			mMenuAdapter = buildMenuAdapter();
		}
		mListStockSearch = new ArrayList<Stock>();
		mStockSearchAdapter = new StockSearchAdapter(getActivity(), mListStockSearch);
	}

	/**
	 * Wires the listeners and then replays the saved tab through performClick, so the display
	 * list, header states and saved tab go through the same onClick path as a real tap.
	 */
	@Override
	protected void onSetView(View view) {
		mButtonStockSearchCancel.setOnClickListener(this);
		mEditTextStockSearch.setOnFocusChangeListener(this);
		mEditTextStockSearch.addTextChangedListener(this);

		mMenuListView.setAdapter(mMenuAdapter);
		mMenuListView.setOnItemClickListener(this);
		mHeaderQuote.setOnClickListener(this);
		mHeaderMarket.setOnClickListener(this);
		mHeaderTrade.setOnClickListener(this);
		mButtonResetShortcut.setOnClickListener(this);

		view.findViewById(R.id.button_main_menu_footer_login).setOnClickListener(this);
		view.findViewById(R.id.button_main_menu_footer_setting).setOnClickListener(this);
		view.findViewById(R.id.button_main_menu_footer_mail).setOnClickListener(this);
		view.findViewById(R.id.button_main_menu_footer_share).setOnClickListener(this);

		// The login footer label reflects the current login state only when the view is set up; a
		// logout goes through invalidate on the activity.
		TextView button = (TextView) view.findViewById(R.id.button_main_menu_footer_login);
		if (((MainActivity) getActivity()).isLogin()) {
			button.setText(R.string.main_menu_footer_logout);
		} else {
			button.setText(R.string.main_menu_footer_login);
		}

		mListViewStockSearch.setAdapter(mStockSearchAdapter);
		mListViewStockSearch.setOnItemClickListener(this);
		// An unknown stored tab value clicks nothing, which leaves the display list empty.
		switch (mSetting.getIntExtra("home_selected_tab", 0)) {
		case TAB_QUOTE:
			mHeaderQuote.performClick();
			break;
		case TAB_MARKET:
			mHeaderMarket.performClick();
			break;
		case TAB_TRADE:
			mHeaderTrade.performClick();
			break;
		default:
			break;
		}

		// Shortcut flags are restored after the tab is chosen; the following notify redraws the
		// items with their restored flags and the neutral icon background.
		restoreShortcutState();
		mBaseMenuAdapter.setShortcutIconBackground(0);
		mMenuAdapter.notifyDataSetChanged();
	}

	@Override
    public void onStart()
    {
		super.onStart();
        trackView();
    }
	/**
	 * Portfolio records are loaded from local storage, and a fake successful reply for the
	 * portfolio job is fed into onResponse. This lets the My Portfolio item be renamed without a
	 * network round trip.
	 */
	@Override
	public void onResume() {
		super.onResume();
		ArrayList<MyPortfolioRecord> reocordList = ((MainActivity) getActivity()).loadPortfolioRecord(mAndroidId,
				this);
		// The local reply is used when there are records, or when no device id is available. With
		// an empty list and an empty id, the loop in onResponse finds nothing and the menu item
		// keeps its name.
		if (reocordList.size() > 0 || mAndroidId == null || mAndroidId.length() == 0 ) {
			Request request = obtainRequest(JOB_DOWNLOAD_GET_PORTFOLIO_LIST);
			Response response = new Response();
			response.putExtra("status", 0);
			response.putExtra("request", request);
			response.putParcelableArrayListExtra("body", reocordList);
			// onResponse is only called if isReady accepts the request built for the portfolio
			// job.
			if (isReady(request)) {
				onResponse(response);
			}
		}
	}

	/**
	 * Builds the three tab lists, picks out the portfolio item, and wraps an empty display list in
	 * a MenuAdapter. That adapter sits inside a section adapter that draws headers with
	 * list_item_main_menu_header; the display list is filled later by the tab clicks.
	 */
	private HashSectionListAdapter<MenuItem, String> buildMenuAdapter() {
		Util.e(TAG, "buildMenuAdapter");
		mMenuListQuote = new ArrayList<MenuItem>();
		mMenuListMarket = new ArrayList<MenuItem>();
		mMenuListTrade = new ArrayList<MenuItem>();

		buildMenu((MainActivity)getActivity(),mSetting, ((MainActivity) getActivity()).isPaidUser(),((MainActivity) getActivity()).getSetting().getBooleanExtra("is_show_futures",false),
				mMenuListQuote, mMenuListMarket, mMenuListTrade);
		
		// Only the first quote item with page id 2 is kept; buildMenu adds exactly one such item.
		for (MenuItem item : mMenuListQuote) {
			if (item.getIntExtra("page_id", -1) == 2) {
				mMyPortfolioMenuItem = item;
				break;
			} else {
				continue;
			}
		}

		mMenuListDisplay = new ArrayList<MenuItem>();

		// The fragment is passed as the OnMenuStatusListener, so shortcut toggles on a row come
		// back to onMenuStatusChange.
		mBaseMenuAdapter = new MenuAdapter(getActivity(), mMenuListDisplay, this);
		HashSectionListAdapter<MenuItem, String> fullMenuAdapter = new HashSectionListAdapter<MenuItem, String>(
				getActivity(), mBaseMenuAdapter, R.layout.list_item_main_menu_header);
		return fullMenuAdapter;
	}

	/**
	 * Static so the same menu can be built outside this fragment. Items are added in display
	 * order, and the position within each list is the on-screen order used by the shortcut
	 * ordering in onMenuStatusChange. Apart from the page-60 teletext item, only items built with
	 * the short five-argument form leave fromHome unset.
	 */
	public static void buildMenu(Context context, Setting setting, boolean isPaidUser, boolean isShowFutures, List<MenuItem> menuListQuote, List<MenuItem> menuListMarket,
			List<MenuItem> menuListTrade) {
		boolean fromHome = !isPaidUser ? true : false;
		// Page id 0 always lands first in the quote list. For non-paid users it is the HK quote
		// item, followed by teletext under page 60; for paid users teletext itself takes page 0.
		// The stock search click opens whichever of these is first.
		if (!isPaidUser) {
			menuListQuote.add(new MenuItem(R.string.page_title_hk_quote, Res.MAIN_MENU_HK_QUOTE[Util.THEME],
					R.drawable.tab_hk_quote_selector, false, 0, false, fromHome, true));
			menuListQuote.add(new MenuItem(R.string.page_title_teletext, Res.MAIN_MENU_TELETEXT[Util.THEME],
					R.drawable.tab_teletext_selector, false, 60, false, false, false));
		} else {
			menuListQuote.add(new MenuItem(R.string.page_title_teletext, Res.MAIN_MENU_TELETEXT[Util.THEME],
					R.drawable.tab_teletext_selector, false, 0));
		}
		menuListQuote.add(new MenuItem(R.string.page_title_stock_chart, Res.MAIN_MENU_STOCK_CHART[Util.THEME],
				R.drawable.tab_stock_chart_selector, false, 8, false, fromHome, true));
		menuListQuote.add(new MenuItem(R.string.page_title_hk_latest_search, Res.MAIN_MENU_LATEST_SEARCH[Util.THEME],
				R.drawable.tab_latest_search_selector, false, 1, false, fromHome,
				true));
		menuListQuote.add(new MenuItem(R.string.page_title_my_portfolio, Res.MAIN_MENU_MY_PORTFOLIO[Util.THEME],
				R.drawable.tab_my_portfolio_selector, false, 2, false, fromHome, true));
		menuListQuote.add(new MenuItem(R.string.page_title_portfolio_anywhere,
				Res.MAIN_MENU_PORTFOLIO_ANYWHERE[Util.THEME], R.drawable.tab_portfolio_anywhere_selector, false,
				42, false, fromHome, true));
		menuListQuote.add(new MenuItem(R.string.page_title_top_20, Res.MAIN_MENU_TOP20[Util.THEME],
				R.drawable.tab_top20_selector, false, 9, false, fromHome, true));
		menuListQuote.add(new MenuItem(R.string.page_title_index_constituents,
				Res.MAIN_MENU_INDEX_CONSTITUENTS[Util.THEME], R.drawable.tab_index_constituents_selector, false,
				10));
		menuListQuote.add(new MenuItem(R.string.page_title_industry_constituents,
				Res.MAIN_MENU_INDUSTRY_CONSTITUENTS[Util.THEME], R.drawable.tab_industry_constituents_selector, false,
				11));
		menuListQuote.add(new MenuItem(R.string.page_title_related_warrants,
				Res.MAIN_MENU_RELATED_WARRANTS[Util.THEME], R.drawable.tab_related_warrants_selector, false,
				16));
		menuListQuote.add(new MenuItem(R.string.page_title_related_cbbcs, Res.MAIN_MENU_RELATED_CBBCS[Util.THEME],
				R.drawable.tab_related_cbbcs_selector, false, 17));
		menuListQuote.add(new MenuItem(R.string.page_title_etfs, Res.MAIN_MENU_ETFS[Util.THEME],
				R.drawable.tab_etfs_selector, false, 12));
		menuListQuote.add(new MenuItem(R.string.page_title_ah, Res.MAIN_MENU_AH[Util.THEME],
				R.drawable.tab_a_plus_h_selector, false, 13));
		menuListQuote.add(new MenuItem(R.string.page_title_adr, Res.MAIN_MENU_ADR[Util.THEME],
				R.drawable.tab_adr_selector, false, 14));
		// The two futures items are created only when the "is_show_futures" setting is true. Each
		// calls isShowNews, which may write a new countdown into the settings.
		if (isShowFutures) {
			menuListQuote.add(new MenuItem(R.string.page_title_future_quote, Res.MAIN_MENU_FUTURE_QUOTE[Util.THEME],
					R.drawable.tab_adr_selector, false, 63, isShowNews(context, setting, 63), fromHome, true));
			menuListQuote.add(new MenuItem(R.string.page_title_future_chart, Res.MAIN_MENU_FUTURE_CHART[Util.THEME],
					R.drawable.tab_adr_selector, false, 64, isShowNews(context, setting, 64), false, true));
		}
		menuListQuote.add(new MenuItem(R.string.page_title_us_quote, Res.MAIN_MENU_US_QUOTE[Util.THEME],
				R.drawable.tab_us_quote_selector, false, 15));
		menuListQuote.add(new MenuItem(R.string.page_title_forex, Res.MAIN_MENU_FOREX[Util.THEME],
				R.drawable.tab_forex_selector, false, 3));
		menuListQuote.add(new MenuItem(R.string.page_title_commodities, Res.MAIN_MENU_COMMODITIES[Util.THEME],
				R.drawable.tab_commodities_selector, false, 4));

		menuListMarket.add(new MenuItem(R.string.page_title_indices, Res.MAIN_MENU_INDICES[Util.THEME],
				R.drawable.tab_indices_selector, false, 19));
		menuListMarket.add(new MenuItem(R.string.page_title_news, Res.MAIN_MENU_NEWS[Util.THEME],
				R.drawable.tab_news_selector, false, 5));
		menuListMarket.add(new MenuItem(R.string.page_title_short_sell, Res.MAIN_MENU_SHORT_SELL[Util.THEME],
				R.drawable.tab_short_sell_selector, false, 38));
		menuListMarket.add(new MenuItem(R.string.page_title_corporate_events,
				Res.MAIN_MENU_CORPORATE_EVENT[Util.THEME], R.drawable.tab_corporate_event_selector, false,
				20));
		menuListMarket.add(new MenuItem(R.string.page_title_dividend_history,
				Res.MAIN_MENU_DIVIDEND_HISTORY[Util.THEME], R.drawable.tab_dividend_history_selector, false,
				21));
		menuListMarket.add(new MenuItem(R.string.page_title_basic_fundamentals,
				Res.MAIN_MENU_BASIC_FUNDAMENTALS[Util.THEME], R.drawable.tab_basic_fundamentals_selector, false,
				22));
		menuListMarket.add(new MenuItem(R.string.page_title_market_calendars,
				Res.MAIN_MENU_MARKET_CALENDAR[Util.THEME], R.drawable.tab_market_calendar_selector, false,
				23));
		menuListMarket.add(new MenuItem(R.string.page_title_investment_advice,
				Res.MAIN_MENU_INVESTMENT_ADVICE[Util.THEME], R.drawable.tab_investment_advice_selector, false,
				24));
		menuListMarket.add(new MenuItem(R.string.page_title_52_week_high_low,
				Res.MAIN_MENU_52_WEEK_HIGH_LOW[Util.THEME], R.drawable.tab_52_weeks_high_low_selector, false,
				25));
		menuListMarket.add(new MenuItem(R.string.page_title_industry_top_20,
				Res.MAIN_MENU_INDUSTRY_TOP_20[Util.THEME], R.drawable.tab_industry_top20_selector, false,
				26));
		menuListMarket.add(new MenuItem(R.string.page_title_current_ipos, Res.MAIN_MENU_CURRENT_IPOS[Util.THEME],
				R.drawable.tab_current_ipos_selector, false, 27));
		menuListMarket.add(new MenuItem(R.string.page_title_upcoming_ipo, Res.MAIN_MENU_UPCOMING_IPOS[Util.THEME],
				R.drawable.tab_upcoming_ipos_selector, false, 28));
		menuListMarket.add(new MenuItem(R.string.page_title_listed_ipo, Res.MAIN_MENU_LISTED_IPOS[Util.THEME],
				R.drawable.tab_listed_ipos_selector, false, 30));
		menuListMarket.add(new MenuItem(R.string.page_title_ipo_calendar, Res.MAIN_MENU_IPO_CALENDAR[Util.THEME],
				R.drawable.tab_ipo_calendar_selector, false, 29));
		menuListMarket.add(new MenuItem(R.string.page_title_sponsor_perform,
				Res.MAIN_MENU_SPONSOR_PERFORMANCE[Util.THEME], R.drawable.tab_sponsor_performance_selector, false,
				31));

		menuListTrade.add(new MenuItem(R.string.main_menu_title_trade, Res.MAIN_MENU_TRADE[Util.THEME],
				R.drawable.tab_trade_selector, false, 32, false, false, false));

		// Persists any countdown values that isShowNews stored during this build.
		PreferenceStore.saveMenuItemCountDown(context, setting);
	}

	/**
	 * Applies a new shortcut set, but only when it has exactly four items; any other size returns
	 * false and leaves the saved ids and the item flags untouched. On success, ids are written in
	 * menu order (quote, then market, then trade), not in the order of the given list, and every
	 * menu item gets its flag set or cleared.
	 */
	public boolean changeShortcut(List<MenuItem> shortcutItem) {
		if (shortcutItem.size() != 4)
			return false;

		// Get shortcut setting list
		ArrayList<Integer> shortcutId = mSetting.getIntegerArrayListExtra("menu_shortcut");
		// The "menu_shortcut" list is emptied and refilled, then stored back and saved to
		// preferences.
		shortcutId.clear();

		// add shortcut data to list
		for (MenuItem item : mMenuListQuote) {
			if (shortcutItem.contains(item)) {
				shortcutId.add(item.getIntExtra("page_id", -1));
				item.putExtra("shortcut", true);
			} else {
				item.putExtra("shortcut", false);
			}
		}
		for (MenuItem item : mMenuListMarket) {
			if (shortcutItem.contains(item)) {
				shortcutId.add(item.getIntExtra("page_id", -1));
				item.putExtra("shortcut", true);
			} else {
				item.putExtra("shortcut", false);
			}
		}
		for (MenuItem item : mMenuListTrade) {
			if (shortcutItem.contains(item)) {
				shortcutId.add(item.getIntExtra("page_id", -1));
				item.putExtra("shortcut", true);
			} else {
				item.putExtra("shortcut", false);
			}
		}

		// save shortcut data to preference
		mSetting.putIntegerArrayListExtra("menu_shortcut", shortcutId);
		PreferenceStore.saveMenuShortcut(getActivity(), mSetting);
		return true;
	}

	/**
	 * A count of four or more counts as full. onMenuStatusChange uses this after a failed change
	 * to tell "too many" (five after an add) from "too few" (three after a removal).
	 */
	public boolean isShortcutFull(int shortcutSize) {
		if (shortcutSize >= 4) {
			return true;
		}
		return false;
	}

	/**
	 * Rebuilds mShortcutItem and every item's "shortcut" flag from the saved "menu_shortcut" ids.
	 * This throws away unsaved toggles: after the user drops to three picks, a reset brings back
	 * the saved four. The restored order follows the menu lists, not the saved id order.
	 */
	public void restoreShortcutState() {
		// Get shortcut setting list
		List<Integer> shortcutId = mSetting.getIntegerArrayListExtra("menu_shortcut");

		// clear shortcut data saved in memory
		mShortcutItem.clear();
		for (MenuItem item : mMenuListQuote) {
			if (shortcutId.contains(item.getIntExtra("page_id", -1))) {
				mShortcutItem.add(item);
				item.putExtra("shortcut", true);
			} else {
				item.putExtra("shortcut", false);
			}
		}
		for (MenuItem item : mMenuListMarket) {
			if (shortcutId.contains(item.getIntExtra("page_id", -1))) {
				mShortcutItem.add(item);
				item.putExtra("shortcut", true);
			} else {
				item.putExtra("shortcut", false);
			}
		}
		for (MenuItem item : mMenuListTrade) {
			if (shortcutId.contains(item.getIntExtra("page_id", -1))) {
				mShortcutItem.add(item);
				item.putExtra("shortcut", true);
			} else {
				item.putExtra("shortcut", false);
			}
		}

	}

	/**
	 * Both list views share this listener and are told apart by their view id. Menu rows come from
	 * the section adapter, so getItemAtPosition is used to skip header positions.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.section_list_view_menu:
			MenuItem item = (MenuItem) parent.getItemAtPosition(position);
			onMenuItemClick(item);
			break;
		case R.id.list_view_stock_search:
			// A search result is recorded in the latest-search setting by its "code" and saved.
			// Then the first quote menu item (page id 0) is opened, which shows the chosen stock.
			Stock stock = mListStockSearch.get(position);
			mSetting.addLatestSearch(stock.getIntExtra("code", 0));
			PreferenceStore.saveLatestSearch(getActivity(), mSetting);
			onMenuItemClick(mMenuListQuote.get(0));
			break;
		default:
			break;
		}
	}

	/**
	 * Event 41 opens the help URL for the current language in page 52. Tablets and BlackBerry
	 * devices get "&enableviewport=0" appended.
	 */
	@Override
	public void onReceiveEvent(int eventID, View v) {
		Bundle bundle;
		switch (eventID) {
		case 41:
			bundle = new Bundle();
			String url = AppConstants.HOME_HELP_URL[mSetting.getIntExtra("language", 0)];
			if (this.getString(R.string.is_tablet).equalsIgnoreCase("true") || Util.isBlackBerry()) {
				url += "&enableviewport=0";
			}
			bundle.putString("message", url);
			((MainActivity) getActivity()).onShowFullScreenFragment(52, bundle,
					R.id.container_landing);
			break;
		default:
			super.onReceiveEvent(eventID, v);
			break;
		}
	}

	/**
	 * Handles every button on the screen. The three tab headers share one pattern: reload the
	 * display list, disable the chosen header, restyle the headers for theme 1, save the tab, and
	 * report an analytics view.
	 */
	@Override
	public void onClick(View v) {
		MainActivity mainActivity = ((MainActivity) getActivity());
		switch (v.getId()) {
		// Clears the results and moves focus to the hidden focus view, which lets onFocusChange
		// bring the main menu back.
		case R.id.button_stock_search_cancel:
			mListStockSearch.clear();
			mStockSearchAdapter.notifyDataSetChanged();
			mFocus.requestFocus();
			break;
		case R.id.button_main_menu_header_quote:
			// The section adapter is cleared before the tab's items are added to the list the base
			// adapter wraps, so items from the old tab do not remain.
			mMenuAdapter.clear();
			mMenuListDisplay.addAll(mMenuListQuote);
			// The header at position 0 holds the shortcut label prefixed with ";", in the form the
			// section adapter expects for its header text.
			mMenuAdapter.addHeader(0, ";" + getString(R.string.main_menu_add_to_shortcut));
			mMenuAdapter.notifyDataSetChanged();
			mHeaderQuote.setEnabled(false);
			mHeaderMarket.setEnabled(true);
			mHeaderTrade.setEnabled(true);
			// The dark backgrounds are set only for theme 1. Other themes keep whatever the header
			// views had, and disabling the chosen header marks it as selected.
			if (Util.THEME == 1) {
				mHeaderQuote.setBackgroundResource(R.drawable.main_menu_header_left_button_selected_dark);
				mHeaderMarket.setBackgroundResource(R.drawable.main_menu_header_left_button_dark);
				mHeaderTrade.setBackgroundResource(R.drawable.main_menu_header_middle_right_button_dark);
			}
			mSetting.putExtra("home_selected_tab", TAB_QUOTE);
			PreferenceStore.saveHomeSelectedTab(getActivity(), mSetting);
			trackView();
			break;
		case R.id.button_main_menu_header_market:
			mMenuAdapter.clear();
			mMenuListDisplay.addAll(mMenuListMarket);
			mMenuAdapter.addHeader(0, ";" + getString(R.string.main_menu_add_to_shortcut));
			mMenuAdapter.notifyDataSetChanged();
			mHeaderQuote.setEnabled(true);
			mHeaderMarket.setEnabled(false);
			mHeaderTrade.setEnabled(true);
			if (Util.THEME == 1) {
				mHeaderQuote.setBackgroundResource(R.drawable.main_menu_header_middle_left_button_dark);
				mHeaderMarket.setBackgroundResource(R.drawable.main_menu_header_middle_button_selected_dark);
				mHeaderTrade.setBackgroundResource(R.drawable.main_menu_header_middle_right_button_dark);
			}
			mSetting.putExtra("home_selected_tab", TAB_MARKET);
			PreferenceStore.saveHomeSelectedTab(getActivity(), mSetting);
			trackView();
			break;
		case R.id.button_main_menu_header_trade:
			mMenuAdapter.clear();
			mMenuListDisplay.addAll(mMenuListTrade);
			mMenuAdapter.addHeader(0, ";" + getString(R.string.main_menu_add_to_shortcut));
			mMenuAdapter.notifyDataSetChanged();
			mHeaderQuote.setEnabled(true);
			mHeaderMarket.setEnabled(true);
			mHeaderTrade.setEnabled(false);
			if (Util.THEME == 1) {
				mHeaderQuote.setBackgroundResource(R.drawable.main_menu_header_middle_left_button_dark);
				mHeaderMarket.setBackgroundResource(R.drawable.main_menu_header_right_button_dark);
				mHeaderTrade.setBackgroundResource(R.drawable.main_menu_header_right_button_selected_dark);
			}
			mSetting.putExtra("home_selected_tab", TAB_TRADE);
			PreferenceStore.saveHomeSelectedTab(getActivity(), mSetting);
			trackView();
			break;
		// Reset discards unsaved shortcut picks. If the warning banner is showing, it is animated
		// shut, its indicator animation is stopped, and the row icon background goes back to
		// neutral.
		case R.id.button_reset_shortcut:
			restoreShortcutState();
			if (mLayoutWarning.isShown()) {
				mLayoutWarning.setVisibility(View.GONE);
				mLayoutWarning
						.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_100_to_0_pivot_top));
				((AnimationDrawable) mImageViewWarningIndicator.getDrawable()).stop();
				mBaseMenuAdapter.setShortcutIconBackground(0);
			}
			mMenuAdapter.notifyDataSetChanged();
			break;
		case R.id.button_main_menu_footer_login:
			if (mainActivity.isLogin()) {
				// A confirm dialog is built only when none is showing, so repeated taps don't
				// stack dialogs. Its OK button calls back into onClick(DialogInterface, int),
				// which performs the logout.
				if (mDialog == null || !mDialog.isShowing()) {
					mDialog = Util.getDialog(mainActivity, getString(R.string.login_confirm_logout),
							getString(R.string.ok), this, getString(R.string.cancel), null);
					mDialog.show();
				}
			} else {
				mainActivity.onShowFullScreenFragment(51, null, R.id.container_surface);
			}
			break;
		case R.id.button_main_menu_footer_setting:
			mainActivity.onShowFullScreenFragment(54, null, R.id.container_surface);
			break;
		case R.id.button_main_menu_footer_mail:
			Bundle bundle = new Bundle();
			WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			// With no current user, the access level sent with the feedback form stays 0.
			int accessLevel = 0;

			User user = ((MainActivity) getActivity()).getCurrentUser();
			if (user != null) {
				accessLevel = user.getIntExtra("access_level", 0);
			}
			String prefilMail = AppConstants.FEED_BACK_URL[mSetting.getIntExtra("language", 0)];
			if (this.getString(R.string.is_tablet).equalsIgnoreCase("true")) {
				prefilMail += "&enableviewport=0";
			}
			// Builds the feedback query, for example
			// "&info=Model:<model>,Screen:720x1280,AL:0,OS:<release>,AppVersion:<name>". Each
			// value is URL-encoded on its own, so the separating commas and colons stay literal.
			String deviceInfo = "&info=";

			// device details appended to the feedback page URL
			try {
				deviceInfo += "Model:" + URLEncoder.encode(Build.MODEL, "UTF-8") + ",";
				deviceInfo += "Screen:" + URLEncoder.encode(display.getWidth() + "x" + display.getHeight(), "UTF-8")
						+ ",";
				deviceInfo += "AL:" + URLEncoder.encode(accessLevel + "", "UTF-8") + ",";
				deviceInfo += "OS:" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8") + ",";
				deviceInfo += "AppVersion:" + URLEncoder.encode(mainActivity.getVersionName(), "UTF-8");
			} catch (UnsupportedEncodingException e) {

			}
			bundle.putString("message", prefilMail + deviceInfo);
			mainActivity.onShowFullScreenFragment(52, bundle, R.id.container_landing);
			break;
		case R.id.button_main_menu_footer_share:
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tell_a_friend_title));
			shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.tell_a_friend_message));
			shareIntent.setType("text/plain");
			try {
				startActivity(Intent.createChooser(shareIntent, getString(R.string.tell_a_friend_share)));
			} catch (Exception e) {

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens a menu page. It first resets the saved page stack to the single entry 62, clears the
	 * rotate-box flag and records the page as last accessed, saving each one, and only then asks
	 * the activity to switch fragments, so the new page sees the updated settings.
	 */
	public void onMenuItemClick(MenuItem menuItem) {

		Util.e(TAG, "onMenuItemClick:" + menuItem.getIntExtra("page_id", 0));
		MainActivity mainActivity = ((MainActivity) getActivity());
		ArrayList<Integer> pageStack = new ArrayList<Integer>();
		pageStack.add(62);
		mSetting.putExtra("page_stack", pageStack);
		PreferenceStore.savePageStack(getActivity(), mSetting);

		mSetting.putExtra("display_rotate_box", false);
		PreferenceStore.saveDisplayRotateBox(getActivity(), mSetting);

		mSetting.putExtra("last_access_page", menuItem.getIntExtra("page_id", 0));
		PreferenceStore.saveLastAccessPage(getActivity(), mSetting);

		mainActivity.onChangeFragment(menuItem.getIntExtra("page_id", 0));

	}

	/**
	 * Only status 1 (a shortcut toggle on a row) is handled. The flag is flipped, mShortcutItem is
	 * updated in display order, and changeShortcut is tried. A failure shows a red "too many" or
	 * blue "too few" banner; a success saves the set, tells the activity, and hides the banner.
	 */
	@Override
	public void onMenuStatusChange(int menuStatus, int position, MenuItem menuItem) {
		switch (menuStatus) {
		case 1:
			// Save menu item shortcut status to memory
			boolean shortcut = !menuItem.getBooleanExtra("shortcut", false);
			menuItem.putExtra("shortcut", shortcut);
			if (shortcut && !mShortcutItem.contains(menuItem)) {
				// Keeps picks in on-screen order. With picks A (display index 1) and C (index 5),
				// adding B at index 3 stops the loop at C and inserts B before it, giving A, B, C.
				// If no pick is further down, the item is appended. Picks from other tabs have
				// index -1 and never stop the loop.
				int orginalPosition = mMenuListDisplay.indexOf(menuItem);
				int i = 0;
				while (i < mShortcutItem.size()) {
					if (mMenuListDisplay.indexOf(mShortcutItem.get(i)) > orginalPosition && shortcut) {
						break;
					}
					i++;
				}
				if (i < mShortcutItem.size()) {
					mShortcutItem.add(i, menuItem);
				}
				if (!mShortcutItem.contains(menuItem)) {
					mShortcutItem.add(menuItem);
				}
			} else {
				mShortcutItem.remove(menuItem);
				menuItem.putExtra("shortcut", false);
			}

			// Change shortcut setting actually
			if (!changeShortcut(mShortcutItem)) {
				// Reaching here with four or more means the add made five. The add is undone by
				// flipping the flag back and removing the item, so the saved four stay in force.
				if (isShortcutFull(mShortcutItem.size())) {
					mTextViewWarningMsg.setText(R.string.main_menu_shortcut_too_much_msg);
					mTextViewWarningMsg.setTextColor(getResources().getColor(Res.COLOR_RED[Util.THEME]));
					menuItem.putExtra("shortcut", menuItem.getBooleanExtra("shortcut", false) ? false : true);
					mShortcutItem.remove(menuItem);
					mImageViewWarningIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.main_menu_indicator_red_animation));
					mBaseMenuAdapter.setShortcutIconBackground(Res.MAIN_MENU_ICON_RED[Util.THEME]);
				} else {
					mTextViewWarningMsg.setText(R.string.main_menu_shortcut_too_less_msg);
					mImageViewWarningIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.main_menu_indicator_blue_animation));
					mTextViewWarningMsg.setTextColor(getResources().getColor(Res.COLOR_BLUE[Util.THEME]));
					mBaseMenuAdapter.setShortcutIconBackground(Res.MAIN_MENU_ICON_BLUE[Util.THEME]);
				}
				((AnimationDrawable) mImageViewWarningIndicator.getDrawable()).stop();
				((AnimationDrawable) mImageViewWarningIndicator.getDrawable()).start();
				// The banner is animated open only if it is hidden, so repeated failures restart
				// just the indicator animation.
				if (!mLayoutWarning.isShown()) {
					mLayoutWarning.setVisibility(View.VISIBLE);
					mLayoutWarning.startAnimation(AnimationUtils.loadAnimation(getActivity(),
							R.anim.scale_0_to_100_pivot_top));
				}
			} else {
				((MainActivity) getActivity()).updateMenuShortcut();
				// A successful save hides a visible banner and resets the icon background; if the
				// banner is already hidden, nothing changes visually apart from the final redraw.
				if (mLayoutWarning.isShown()) {
					mLayoutWarning.setVisibility(View.GONE);
					mLayoutWarning.startAnimation(AnimationUtils.loadAnimation(getActivity(),
							R.anim.scale_100_to_0_pivot_top));
					((AnimationDrawable) mImageViewWarningIndicator.getDrawable()).stop();
					mBaseMenuAdapter.setShortcutIconBackground(0);
				}
			}
			mMenuAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	public void onChangeFragment() {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every non-empty edit sends a new search with the whole current text as keyword. Clearing
		// the box sends nothing, so the old results stay until onFocusChange or cancel clears
		// them.
		if (s.toString().length() > 0) {
			Request request = obtainRequest(JOB_STOCK_SEARCH);
			request.putExtra("language", mSetting.getIntExtra("language", 0));
			request.putExtra("keyword", s.toString());
			((BaseActivity) getActivity()).execute(request, this);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		Util.e(TAG, "beforeTextChanged: " + s.toString() + " start: " + start + " count: " + count + " after: " + after);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Util.e(TAG, "onTextChanged: " + s.toString() + " start: " + start + " before: " + before + " count: " + count);
	}

	/**
	 * Gaining focus switches the screen to search mode: the list and text are cleared and the menu
	 * is hidden. Losing focus restores the menu and hides the keyboard.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.edit_text_stock_search:
			if (hasFocus) {
				mListStockSearch.clear();
				mStockSearchAdapter.notifyDataSetChanged();
				// Clearing the text here fires afterTextChanged with an empty value, which sends
				// no request.
				mEditTextStockSearch.setText("");
				mButtonStockSearchCancel.setVisibility(View.VISIBLE);
				mListViewStockSearch.setVisibility(View.VISIBLE);
				mLayoutMainMenu.setVisibility(View.GONE);
			} else {
				mButtonStockSearchCancel.setVisibility(View.GONE);
				mListViewStockSearch.setVisibility(View.GONE);
				mLayoutMainMenu.setVisibility(View.VISIBLE);
				Util.hideSoftInput(getActivity(), mEditTextStockSearch);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Replies whose status is missing (read as 5) or non-zero are ignored. Replies are routed by
	 * the request id and extras of the request carried inside the reply, so both network replies
	 * and the local reply built in onResume end up here.
	 */
	@Override
	public void onResponse(Response response) {
		if (response.getIntExtra("status", 5) == 0) {
			Request request = response.getParcelableExtra("request");
			if (request.getRequestId() == 108) {
				mListStockSearch.clear();
				if (response.getIntExtra("status", 5) == 0) {
					List<Stock> stockSearch = response.getParcelableArrayListExtra("body");
					mListStockSearch.addAll(stockSearch);
				}
				mStockSearchAdapter.notifyDataSetChanged();
			} else if (request.getRequestId() == 196
					&& request.getIntExtra("type_id", 0) == 0) {
				
				// Renaming needs the portfolio menu item found in buildMenuAdapter. The record
				// with "my_portfolio_id" 0 supplies the name, and the portfolio_desp string is
				// appended to it.
				if (mMyPortfolioMenuItem != null) {
					ArrayList<MyPortfolioRecord> recordList = response.getParcelableArrayListExtra("body");
					
					MyPortfolioRecord myPortfolioRecord = null;
					
					for (MyPortfolioRecord record: recordList) {
						if (record.getIntExtra("my_portfolio_id", -1) == 0) {
							myPortfolioRecord = record;
							break;
						}
					}
					if (myPortfolioRecord != null) {
						mMyPortfolioMenuItem.putExtra("menu_display_name", 
								myPortfolioRecord.getStringExtra("my_portfolio_name") + getString(R.string.portfolio_desp));
						if (mMenuAdapter != null) {
							mMenuAdapter.notifyDataSetChanged();
						}
					}
				}
				
	        }
		}
	}

	/**
	 * Reports a page view whose path is the activity's prefix plus a suffix for the saved tab. An
	 * unknown tab value falls back to "quotemenu". It is called from onStart and from each tab
	 * click.
	 */
	public void trackView()
	{
		String trackViewSuffix = "quotemenu";
		switch (mSetting.getIntExtra("home_selected_tab", 0)) {
        case TAB_QUOTE:
        	trackViewSuffix = "quotemenu";
            break;
        case TAB_MARKET:
        	trackViewSuffix = "marketmenu";
            break;
        case TAB_TRADE:
        	trackViewSuffix = "hometrade";
            break;
        default:
            break;
    }
		
		MainActivity mainActivity = (MainActivity) getActivity();
		int language = mainActivity.getSetting().getIntExtra("language", 0);
		String path = mainActivity.getTrackViewPrefix(mainActivity.isPaidUser(), language, false, true, true) + trackViewSuffix;
		
		
		mainActivity.trackView(path);
	}

	/**
	 * Positive button of the logout dialog. Cookies are disabled and cleared, the saved password
	 * is blanked, and the login flag is saved as false before the user is dropped and the activity
	 * refreshes its screens.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		com.valletro.android.dm.Util.ENABLE_COOKIE = false;
		com.valletro.android.dm.Util.COOKIES.clear();
		mSetting.putExtra("password", "");
		PreferenceStore.savePassword(getActivity(), mSetting);
		mSetting.putExtra("is_login", false);
		PreferenceStore.saveLoginState(getActivity(), mSetting);
		((MainActivity) getActivity()).setUser(null);
		((MainActivity) getActivity()).invalidate();
	}

	/**
	 * Returns true during a 30-day window that starts the first time a page id is checked. A
	 * stored value of 0 means no countdown yet, so the current time plus 30 days is stored under
	 * "menu_item_count_down_<id>" and saved. For example, a first check on day D stores D+30, and
	 * the method returns true until that moment and false after it.
	 */
	private static boolean isShowNews(Context context, Setting setting, int pageId) {
		if (setting.getLongExtra("menu_item_count_down_" + pageId, 0l) == 0l) {
			Calendar date = Calendar.getInstance();
			date.setTimeInMillis(Util.currentTimeMillis());
			date.add(Calendar.DATE, 30);
			setting.putExtra("menu_item_count_down_" + pageId, date.getTimeInMillis());
			PreferenceStore.saveMenuItemCountDown(context, setting);
		}
		return Util.currentTimeMillis() < setting.getLongExtra("menu_item_count_down_" + pageId, 0l);
	}
}
