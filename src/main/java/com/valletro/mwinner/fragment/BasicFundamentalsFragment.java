/*
 * Shows fundamental data for one stock code on one of eight pages, and mCurrentInfo decides which
 * container is visible and what gets loaded. The profile, earnings, statistics, profit-and-loss
 * and balance-sheet pages load a chart web page whose address getLink builds from the code, year
 * type, chart width, theme and language. Short-sell records and related warrants/CBBCs come from
 * requests built by onCreateRequest and answered in onResponse. Related securities live in a child
 * fragment that is removed on pause and added back on resume. The code and page are read from the
 * shared Setting in onInitView and written back in onPause, and mJobId tells onItemClick which
 * popup a tap came from.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Res;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.adapter.RelatedWarrantsCbbcsAdapter;
import com.valletro.mwinner.adapter.ShortSellBasicFundamentalAdapter;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.BounceListView;
import com.valletro.mwinner.view.ChartWebView;
import com.valletro.mwinner.view.dialog.StockSearchDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener, search-dialog edit listener, chart-size listener and popup
 * item listener, so every user action funnels into the methods below and changes the fields they
 * share.
 */
public class BasicFundamentalsFragment extends BaseFragment
		implements View.OnClickListener, StockSearchDialog.OnEditListener, ChartWebView.ChartWebViewEventListener,
		AdapterView.OnItemClickListener {

	/**
	 * Job ids passed to obtainRequest. onCreateRequest maps each one to a request id, and
	 * onResponse switches on that request id, not on the job id.
	 */
	private static final int JOB_STOCK_NAME = 0;
	private static final int JOB_SHORT_SELL = 1;
	private static final int JOB_RELATED_WARRANTS_CBBCS = 2;

	/**
	 * Page indexes. The same value indexes the basic_fundamental_option array and is the position
	 * a tap returns from the page popup, so their order must match that array.
	 */
	private static final int INFO_PROFILE = 0;
	private static final int INFO_EARNINGS = 1;
	private static final int INFO_STATISTICS = 2;
	private static final int INFO_PROFITLOSS = 3;
	private static final int INFO_BALANCE_SHEET = 4;
	private static final int INFO_SHORT_SELL_RECORDS = 5;
	private static final int INFO_RELATED_SECURITIES = 6;
	private static final int INFO_RELATED_WARRANTS_CBBC = 7;

	/**
	 * Stored in mJobId just before a popup is shown, so that onItemClick can tell a page pick from
	 * a year-type pick.
	 */
	private static final int POPUP_JOB_OPTION = 0;
	private static final int POPUP_JOB_YEAR_TYPE = 1;

	/**
	 * Sent as the yeartype parameter of the chart address. Year-type popup position 0 maps to
	 * annual (4) and every other position maps to interim (2).
	 */
	private static final int YEAR_TYPE_INTERIM = 2;
	private static final int YEAR_TYPE_ANNUAL = 4;

	private TextView mTextViewInput;
	private TextView mTextViewDesp;
	private TextView mTextViewCode;
	private TextView mTextViewYearType;

	private WebViewClient mWebViewClient;
	private ChartWebView mChartWebView;

	private TextView mTextViewMethod;
	private TextView mTextViewLastUpdate;

	private LinearLayout mLayoutYearType;
	private RelativeLayout mLayoutChart;
	private FrameLayout mLayoutRelatedSecurity;
	private LinearLayout mLayoutShortSell;
	private LinearLayout mLayoutRelatedWarrantsCbbcs;
	private BounceListView mBounceListView;

	/**
	 * One of the INFO_ constants. It drives the layout, the chart address, the full-screen sub
	 * title and the tracking name.
	 */
	private int mCurrentInfo;
	private RelatedSecuritiesFragment mRelatedSecuritiesFragment;
	/**
	 * Set to true by onPause when it removes the child fragment, and cleared by onResume or
	 * setViewByType when the child is added again.
	 */
	private boolean mRelatedSecuritiesRemoved;
	private FragmentTransaction mTransaction;
	private ShortSellBasicFundamentalAdapter mShortSellAdapter;

	private String[] mOptionsList;
	private String[] mYearTypeList;

	private ArrayList<Stock> mStockList;

	private ListView mListViewRelatedWarrantsCbbcs;
	private RelatedWarrantsCbbcsAdapter mRelatedWarrantsCbbcsAdapter;
	private Button mButtonWarrants;
	private Button mButtonCbbcs;
	private TextView mTextViewRelatedLeft;
	private TextView mTextViewRelatedRight;

	/**
	 * Holds the row most recently built in onResponse: slots 0 to 2 come from the first list and
	 * slots 3 to 5 from the second.
	 */
	private int[] mRelatedWarrantsCbbcs;
	/**
	 * When true, onResponse takes entries of type 1 and 2; when false, it takes type 3 and 4.
	 * setRelatedWarrantsCbbcs shows the matching labels.
	 */
	private boolean mIsWarrants;

	/**
	 * The same list instance is handed to the adapter in onInitView and is only ever cleared and
	 * refilled, so notifying the adapter is enough to show new rows.
	 */
	private List<int[]> mRelatedWarrantsCbbcsList;

	/**
	 * A value of 0 counts as no stock: onEdit and the code click ignore it.
	 */
	private int mStockCode;
	private int mYearType;
	/**
	 * Index of the current year type in the popup, passed in as the preselected position.
	 */
	private int mYearTypePosition;
	/**
	 * Set only by onChartSizeChanged. Until that callback runs, the width parameter built from it
	 * is 0.
	 */
	private int mChartWidth;
	private int mJobId;

	private Setting mSetting;

	/**
	 * Installs a WebViewClient that never follows chart links in place. It hands each tapped
	 * address to the activity as a full-screen page, titled with the formatted code and the name
	 * currently shown in mTextViewDesp.
	 */
	public BasicFundamentalsFragment() {
		mWebViewClient = new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Only logs the error code and then keeps the default handling.
				Util.e("BasicFundamentalWebViewClient", "errorCode: " + errorCode);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				MainActivity activity = (MainActivity) getActivity();
				Bundle bundle = new Bundle();
				bundle.putInt("source", 22);
				bundle.putString("message", url);
				bundle.putString("main_title",
						Util.format(mStockCode, 5, false) + " " + mTextViewDesp.getText().toString());
				// Only earnings, profit-and-loss and balance sheet get a sub_title, read from the
				// option array at the page's own index. The other pages send just the main title.
				switch (mCurrentInfo) {
					case INFO_PROFILE:
						break;
					case INFO_EARNINGS:
						bundle.putString("sub_title",
								activity.getResources().getStringArray(R.array.basic_fundamental_option)[INFO_EARNINGS]);
						break;
					case INFO_STATISTICS:
						break;
					case INFO_PROFITLOSS:
						bundle.putString("sub_title",
								activity.getResources().getStringArray(R.array.basic_fundamental_option)[INFO_PROFITLOSS]);
						break;
					case INFO_BALANCE_SHEET:
						bundle.putString("sub_title",
								activity.getResources().getStringArray(R.array.basic_fundamental_option)[INFO_BALANCE_SHEET]);
						break;
					case INFO_SHORT_SELL_RECORDS:
						break;
					case INFO_RELATED_SECURITIES:
						break;
					case INFO_RELATED_WARRANTS_CBBC:
						break;
				}
				// Returning true stops the WebView from loading the address itself, so the chart
				// page stays as it was.
				activity.onShowFullScreenFragment(61, bundle, 0);
				return true;
			}
		};
	}

	@Override
	protected void onPreCreateView(Bundle savedInstanceState) {
		super.onPreCreateView(savedInstanceState);
		MainActivity activity = (MainActivity) getActivity();
		// Cached so onInitView, onPause, getLink and the click handlers all read and write the
		// same Setting.
		mSetting = activity.getSetting();
	}

	@Override
	protected Request onCreateRequest(int jobId) {
		Request request = new Request();
		request.setAction(TAG);
		switch (jobId) {
			case JOB_STOCK_NAME:
				request.setRequestId(164);
				request.putExtra("language", ((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));
				request.putExtra("quality", 2);
				break;
			case JOB_SHORT_SELL:
				request.setRequestId(252);
				request.putExtra("language", ((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));
				break;
			case JOB_RELATED_WARRANTS_CBBCS:
				request.setRequestId(160);
				break;
		}
		return request;
	}

	@Override
	protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_basic_fundamental, container, false);
		mTextViewInput = (TextView) view.findViewById(R.id.text_view_input);
		mTextViewDesp = (TextView) view.findViewById(R.id.text_view_desp);
		mTextViewCode = (TextView) view.findViewById(R.id.text_view_code);
		mTextViewYearType = (TextView) view.findViewById(R.id.text_view_year_type);
		mChartWebView = (ChartWebView) view.findViewById(R.id.chart_web_view);
		mLayoutYearType = (LinearLayout) view.findViewById(R.id.linear_layout_year_type);
		mLayoutChart = (RelativeLayout) view.findViewById(R.id.relative_layout_chart);
		mLayoutRelatedSecurity = (FrameLayout) view.findViewById(R.id.frame_layout_basic_fundamental);
		mLayoutShortSell = (LinearLayout) view.findViewById(R.id.linear_layout_short_sell);
		mBounceListView = (BounceListView) view.findViewById(R.id.bounce_list_view);
		mLayoutRelatedWarrantsCbbcs = (LinearLayout) view.findViewById(R.id.linear_layout_related_warrants_cbbcs);
		mButtonWarrants = (Button) view.findViewById(R.id.button_warrants);
		mButtonCbbcs = (Button) view.findViewById(R.id.button_cbbcs);
		mTextViewRelatedLeft = (TextView) view.findViewById(R.id.text_view_related_left);
		mTextViewRelatedRight = (TextView) view.findViewById(R.id.text_view_related_right);
		mListViewRelatedWarrantsCbbcs = (ListView) view.findViewById(R.id.list_view_related_warrants_cbbcs);

		// Inflated with no parent because the list attaches it as a header.
		View header = inflater.inflate(R.layout.list_item_header, null);
		mTextViewMethod = (TextView) header.findViewById(R.id.text_view_header);
		mTextViewLastUpdate = (TextView) header.findViewById(R.id.text_view_sub_title);
		mBounceListView.addHeaderView(header);
		return view;
	}

	@Override
	protected void onInitView(View view) {
		// State is rebuilt only when the stored code differs from the field. On a fresh fragment
		// the field is 0, so it rebuilds unless 0 was stored; if the key is missing, -1 differs
		// and the code becomes 1. When they match, the lists, adapters, page and year type from
		// before are kept.
		if (mStockCode != mSetting.getIntExtra("basic_fundamental_stock_code", -1)) {// stored stock code changed
			mStockCode = mSetting.getIntExtra("basic_fundamental_stock_code", 1);
			mCurrentInfo = mSetting.getIntExtra("basic_fundamentals_page", 0);
			// Each new stock starts on annual figures with warrants selected.
			mYearType = YEAR_TYPE_ANNUAL;
			mIsWarrants = true;
			mOptionsList = getResources().getStringArray(R.array.basic_fundamental_option);
			mYearTypeList = getResources().getStringArray(R.array.basic_fundamental_year_type);
			// These lists go to the adapters by reference, and later responses fill them in place.
			mStockList = new ArrayList<Stock>();
			mRelatedWarrantsCbbcsList = new ArrayList<int[]>();
			mShortSellAdapter = new ShortSellBasicFundamentalAdapter(getActivity(), mStockList);
			mRelatedWarrantsCbbcsAdapter = new RelatedWarrantsCbbcsAdapter(getActivity(), mRelatedWarrantsCbbcsList, this);
		}
	}

	@Override
	protected void onSetView(View view) {
		// The sign argument colours the left label as a rise and the right label as a fall.
		Util.setChangeColor(getResources(), mTextViewRelatedLeft, 1.0F);
		Util.setChangeColor(getResources(), mTextViewRelatedRight, -1.0F);
		mBounceListView.setAdapter(mShortSellAdapter);
		mBounceListView.setOnRefreshListener(this);
		mListViewRelatedWarrantsCbbcs.setAdapter(mRelatedWarrantsCbbcsAdapter);
		mTextViewCode.setOnClickListener(this);
		mTextViewInput.setOnClickListener(this);
		mLayoutYearType.setOnClickListener(this);
		mTextViewInput.setText(Util.format(mStockCode, 5, false));
		mButtonWarrants.setOnClickListener(this);
		mButtonCbbcs.setOnClickListener(this);

		// On tablets the chart text is zoomed to 166 percent, and getLink adds a viewport
		// parameter.
		if (getString(R.string.is_tablet).equals("true")) {
			mChartWebView.getSettings().setTextZoom(166);
		}
		mChartWebView.setChartWebViewEventListener(this);
		mChartWebView.setWebViewClient(mWebViewClient);
		mChartWebView.setBackgroundColor(getResources().getColor(Res.COLOR_WHITE[Util.THEME]));
		// Only sets up the layout. The chart address is loaded by onChartSizeChanged, onEdit or
		// onItemClick.
		setViewByType();
	}

	@Override
	public void onResume() {
		super.onResume();
		getStockName();
		if (mCurrentInfo == INFO_SHORT_SELL_RECORDS) {
			getShortSellData();
		}
		if (mRelatedSecuritiesRemoved) {
			mRelatedSecuritiesRemoved = false;
			if (mCurrentInfo == INFO_RELATED_SECURITIES) {
				// Added again under its class-name tag, and its query is rerun for the current
				// code, because onPause took it out.
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.add(R.id.frame_layout_basic_fundamental, mRelatedSecuritiesFragment,
						RelatedSecuritiesFragment.class.getSimpleName());
				ft.commitAllowingStateLoss();
				mRelatedSecuritiesFragment.executeRelatedSecuritiy(mStockCode);
			}
		}
	}

	/**
	 * Sets the activity sub title and shows exactly one content container per page. Pages that
	 * have a fetch or child fragment start it here, and every page then updates the title bar and
	 * records a view.
	 */
	private void setViewByType() {
		MainActivity activity = (MainActivity) getActivity();
		switch (mCurrentInfo) {
			case INFO_PROFILE:
				activity.setSubTitle(mOptionsList[INFO_PROFILE]);
				mLayoutYearType.setVisibility(View.GONE);
				mLayoutChart.setVisibility(View.VISIBLE);
				mLayoutRelatedSecurity.setVisibility(View.GONE);
				mLayoutShortSell.setVisibility(View.GONE);
				mLayoutRelatedWarrantsCbbcs.setVisibility(View.GONE);
				break;
			case INFO_EARNINGS:
				activity.setSubTitle(mOptionsList[INFO_EARNINGS]);
				mLayoutYearType.setVisibility(View.VISIBLE);
				// The year-type selector is shown only on the three pages whose chart address
				// carries a yeartype.
				setYearTypeText();
				mLayoutChart.setVisibility(View.VISIBLE);
				mLayoutRelatedSecurity.setVisibility(View.GONE);
				mLayoutShortSell.setVisibility(View.GONE);
				mLayoutRelatedWarrantsCbbcs.setVisibility(View.GONE);
				break;
			case INFO_STATISTICS:
				activity.setSubTitle(mOptionsList[INFO_STATISTICS]);
				mLayoutYearType.setVisibility(View.GONE);
				mLayoutChart.setVisibility(View.VISIBLE);
				mLayoutRelatedSecurity.setVisibility(View.GONE);
				mLayoutShortSell.setVisibility(View.GONE);
				mLayoutRelatedWarrantsCbbcs.setVisibility(View.GONE);
				break;
			case INFO_PROFITLOSS:
				activity.setSubTitle(mOptionsList[INFO_PROFITLOSS]);
				mLayoutYearType.setVisibility(View.VISIBLE);
				setYearTypeText();
				mLayoutChart.setVisibility(View.VISIBLE);
				mLayoutRelatedSecurity.setVisibility(View.GONE);
				mLayoutShortSell.setVisibility(View.GONE);
				mLayoutRelatedWarrantsCbbcs.setVisibility(View.GONE);
				break;
			case INFO_BALANCE_SHEET:
				activity.setSubTitle(mOptionsList[INFO_BALANCE_SHEET]);
				mLayoutYearType.setVisibility(View.VISIBLE);
				setYearTypeText();
				mLayoutChart.setVisibility(View.VISIBLE);
				mLayoutRelatedSecurity.setVisibility(View.GONE);
				mLayoutShortSell.setVisibility(View.GONE);
				mLayoutRelatedWarrantsCbbcs.setVisibility(View.GONE);
				break;
			case INFO_SHORT_SELL_RECORDS:
				activity.setSubTitle(mOptionsList[INFO_SHORT_SELL_RECORDS]);
				mLayoutYearType.setVisibility(View.GONE);
				mLayoutChart.setVisibility(View.GONE);
				mLayoutRelatedSecurity.setVisibility(View.GONE);
				mLayoutShortSell.setVisibility(View.VISIBLE);
				mLayoutRelatedWarrantsCbbcs.setVisibility(View.GONE);
				mTextViewMethod.setText(R.string.basic_fundamental_last_update);
				getShortSellData();
				break;
			case INFO_RELATED_SECURITIES:
				activity.setSubTitle(mOptionsList[INFO_RELATED_SECURITIES]);
				mLayoutYearType.setVisibility(View.GONE);
				mLayoutChart.setVisibility(View.GONE);
				mLayoutRelatedSecurity.setVisibility(View.VISIBLE);
				mLayoutShortSell.setVisibility(View.GONE);
				mLayoutRelatedWarrantsCbbcs.setVisibility(View.GONE);

				// Opening related securities records the code in the latest searches and saves
				// them.
				mSetting.addLatestSearch(mStockCode);
				PreferenceStore.saveLatestSearch(activity, mSetting);
				mTransaction = getActivity().getSupportFragmentManager().beginTransaction();
				// The child is created once and kept for later visits, and it is added only when
				// not already attached. Its query runs on every visit, even when it was already
				// attached.
				if (mRelatedSecuritiesFragment == null) {
					mRelatedSecuritiesFragment = new RelatedSecuritiesFragment();
				}
				if (!(mRelatedSecuritiesFragment.isAdded())) {
					mTransaction.add(R.id.frame_layout_basic_fundamental, mRelatedSecuritiesFragment,
							RelatedSecuritiesFragment.class.getSimpleName());
					mRelatedSecuritiesRemoved = false;
				}
				// State loss is allowed here for the same reason as in onPause.
				mTransaction.commitAllowingStateLoss();
				mRelatedSecuritiesFragment.executeRelatedSecuritiy(mStockCode);
				break;
			case INFO_RELATED_WARRANTS_CBBC:
				activity.setSubTitle(mOptionsList[INFO_RELATED_WARRANTS_CBBC]);
				mLayoutYearType.setVisibility(View.GONE);
				mLayoutChart.setVisibility(View.GONE);
				mLayoutRelatedSecurity.setVisibility(View.GONE);
				mLayoutShortSell.setVisibility(View.GONE);
				mLayoutRelatedWarrantsCbbcs.setVisibility(View.VISIBLE);
				setRelatedWarrantsCbbcs();
				break;
		}
		setTitleBar();
		trackView(null);
	}

	/**
	 * The related-securities page shows the left and right shortcuts and the refresh button; every
	 * other page shows only the single shortcut.
	 */
	private void setTitleBar() {
		MainActivity activity = (MainActivity) getActivity();
		if (mCurrentInfo != INFO_RELATED_SECURITIES) {
			activity.setShortcutVisibility(View.VISIBLE);
			activity.setShortcutLeftVisibility(View.GONE);
			activity.setShortcutRightVisibility(View.GONE);
			activity.setRefreshButtonVisibility(View.GONE);
		} else {
			activity.setShortcutVisibility(View.GONE);
			activity.setShortcutLeftVisibility(View.VISIBLE);
			activity.setShortcutRightVisibility(View.VISIBLE);
			activity.setRefreshButtonVisibility(View.VISIBLE);
		}
	}

	/**
	 * Labels and button selection follow mIsWarrants, then the data is refetched. onResponse reads
	 * mIsWarrants again when the answer comes in, so the flag must be set before this call.
	 */
	private void setRelatedWarrantsCbbcs() {
		if (mIsWarrants) {
			mTextViewRelatedLeft.setText(R.string.basic_fundamental_call);
			mTextViewRelatedRight.setText(R.string.basic_fundamental_put);
			mButtonWarrants.setSelected(true);
			mButtonCbbcs.setSelected(false);
		} else {
			mTextViewRelatedLeft.setText(R.string.basic_fundamental_bull);
			mTextViewRelatedRight.setText(R.string.basic_fundamental_bear);
			mButtonWarrants.setSelected(false);
			mButtonCbbcs.setSelected(true);
		}
		getRelatedWarrantsCbbcsData();
	}

	/**
	 * Request id 160, keyed by the current code; the answer is split into rows in onResponse.
	 */
	private void getRelatedWarrantsCbbcsData() {
		Request request = obtainRequest(JOB_RELATED_WARRANTS_CBBCS);
		request.putExtra("code", mStockCode);
		MainActivity activity = (MainActivity) getActivity();
		activity.execute(request, this);
	}

	/**
	 * Request id 252, keyed by the current code; the answer refills mStockList in onResponse.
	 */
	private void getShortSellData() {
		Request request = obtainRequest(JOB_SHORT_SELL);
		request.putExtra("code", mStockCode);
		MainActivity activity = (MainActivity) getActivity();
		activity.execute(request, this);
	}

	/**
	 * Request id 164; onResponse fills the name and both code labels from the first body element.
	 */
	private void getStockName() {
		MainActivity activity = (MainActivity) getActivity();
		Request request = obtainRequest(JOB_STOCK_NAME);
		request.putExtra("code", mStockCode);
		activity.execute(request, this);
	}

	/**
	 * Maps mYearType back to its popup index (annual 0, interim 1). Any other value leaves the
	 * text and position unchanged.
	 */
	private void setYearTypeText() {
		if (mYearType == YEAR_TYPE_ANNUAL) {
			mTextViewYearType.setText(mYearTypeList[0]);
			mYearTypePosition = 0;
		} else if (mYearType == YEAR_TYPE_INTERIM) {
			mTextViewYearType.setText(mYearTypeList[1]);
			mYearTypePosition = 1;
		}
	}

	/**
	 * The child related-securities fragment is removed on every pause, and onResume or
	 * setViewByType adds it again. State loss is allowed because the activity may already have
	 * saved its state.
	 */
	@Override
	public void onPause() {
		if (mRelatedSecuritiesFragment != null && mRelatedSecuritiesFragment.isAdded()) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(mRelatedSecuritiesFragment);
			ft.commitAllowingStateLoss();
			mRelatedSecuritiesRemoved = true;
		}
		super.onPause();
		// The code and page go into the shared Setting, and onInitView reads them on the next
		// view.
		mSetting.putExtra("basic_fundamental_stock_code", mStockCode);
		PreferenceStore.saveBasicFundamentalStockCode(getActivity(), mSetting);
		mSetting.putExtra("basic_fundamentals_page", mCurrentInfo);
	}

	/**
	 * Builds the chart address for one of the five chart pages; any other page gives an empty
	 * string. Example: earnings with a chart width of 400 sends width=380, because Math.round(400
	 * * 0.95) is 380, and theme 0 sends style=3.
	 */
	private String getLink(int currentType) {
		String url = "";

		// chgstyle follows the change colour setting, style follows the theme
		int changeStyle = Util.CHANGE_COLOR == 1 ? 1 : 2;
		int style = Util.THEME == 0 ? 3 : 4;

		switch (currentType) {
			case INFO_PROFILE:
				url = "http://www.fundamentals.example/apps/data/iPhone/Fundamental/profile.aspx?platform=android&symbol="
						+ Util.format(mStockCode, 5, false) + "&language="
						+ AppConstants.LANGUAGE_CODES[mSetting.getIntExtra("language", 2)] + "&style=" + style + "&chgstyle="
						+ changeStyle;
				break;
			case INFO_EARNINGS:
				// Only earnings, profit-and-loss and balance sheet add yeartype and width. The
				// language code comes from LANGUAGE_CODES, indexed by the language setting
				// (default 2).
				url = "http://www.fundamentals.example/apps/data/iPhone/Fundamental/earnings.aspx?platform=android&symbol="
						+ Util.format(mStockCode, 5, false) + "&language="
						+ AppConstants.LANGUAGE_CODES[mSetting.getIntExtra("language", 2)] + "&yeartype=" + mYearType
						+ "&width=" + Math.round(mChartWidth * 0.95) + "&style=" + style + "&chgstyle=" + changeStyle;
				break;
			case INFO_STATISTICS:
				url = "http://www.fundamentals.example/apps/data/iPhone/Fundamental/statistics.aspx?platform=android&symbol="
						+ Util.format(mStockCode, 5, false) + "&language="
						+ AppConstants.LANGUAGE_CODES[mSetting.getIntExtra("language", 2)] + "&style=" + style + "&chgstyle="
						+ changeStyle;
				break;
			case INFO_PROFITLOSS:
				url = "http://www.fundamentals.example/apps/data/iPhone/Fundamental/profitloss.aspx?platform=android&symbol="
						+ Util.format(mStockCode, 5, false) + "&language="
						+ AppConstants.LANGUAGE_CODES[mSetting.getIntExtra("language", 2)] + "&yeartype=" + mYearType
						+ "&width=" + Math.round(mChartWidth * 0.95) + "&style=" + style + "&chgstyle=" + changeStyle;
				break;
			case INFO_BALANCE_SHEET:
				url = "http://www.fundamentals.example/apps/data/iPhone/Fundamental/balanceSheet.aspx?platform=android&symbol="
						+ Util.format(mStockCode, 5, false) + "&language="
						+ AppConstants.LANGUAGE_CODES[mSetting.getIntExtra("language", 2)] + "&yeartype=" + mYearType
						+ "&width=" + Math.round(mChartWidth * 0.95) + "&style=" + style + "&chgstyle=" + changeStyle;
				break;
		}
		// The tablet suffix is appended even when no page matched, so the empty case becomes just
		// that parameter.
		if (getString(R.string.is_tablet).equals("true")) {
			url += "&enableviewport=0";
		}
		Util.e(TAG, "getLink:" + url);
		return url;
	}

	@Override
	public void onClick(View v) {
		MainActivity activity = (MainActivity) getActivity();
		switch (v.getId()) {
			case R.id.text_view_input:
				// The search dialog writes into the tapped view and reports the chosen number back
				// through onEdit.
				activity.showStockSearchDialog((TextView) v, this);
				break;
			case R.id.text_view_code:
				try {
					// A code that does not parse leaves mStockCode unchanged and does nothing
					// else. A parsed non-zero code is saved to the latest searches before the
					// activity switches fragment.
					mStockCode = Integer.parseInt(mTextViewCode.getText().toString().trim());
				} catch (NumberFormatException e) {
					break;
				}
				if (mStockCode != 0) {
					mSetting.addLatestSearch(mStockCode);
					PreferenceStore.saveLatestSearch(activity, mSetting);
					activity.onChangeFragment(0);
				}
				break;
			case R.id.linear_layout_year_type:
				mJobId = POPUP_JOB_YEAR_TYPE;
				// Copies the year-type names into a list and opens the centre popup with the
				// current type marked. mJobId is set first so the tap is read as a year-type pick.
				ArrayList<String> popupList = new ArrayList<String>();
				for (int i = 0; i < mYearTypeList.length; i++)
					popupList.add(mYearTypeList[i]);
				activity.showCenterPopupWindowForList(R.string.popup_window_desp, popupList, this, mYearTypePosition);
				break;

			case R.id.button_warrants:
				mIsWarrants = true;
				setRelatedWarrantsCbbcs();
				break;
			case R.id.button_cbbcs:
				mIsWarrants = false;
				setRelatedWarrantsCbbcs();
				break;
			// Each symbol cell carries its code as an Integer tag. A tag of 0 matches the unfilled
			// slots that onResponse leaves as zero, so tapping an empty cell does nothing.
			case R.id.text_view_symbol_1:
			case R.id.text_view_symbol_2:
			case R.id.text_view_symbol_3:
			case R.id.text_view_symbol_4:
			case R.id.text_view_symbol_5:
			case R.id.text_view_symbol_6:
				int relatedWarrantsCbbcsQuote = (Integer) v.getTag();
				if (relatedWarrantsCbbcsQuote != 0) {
					mSetting.addLatestSearch(relatedWarrantsCbbcsQuote);
					PreferenceStore.saveLatestSearch(activity, mSetting);
					activity.onChangeFragment(0);
				}
				break;
		}
	}

	@Override
	public boolean onEdit(int number) {
		if (number != 0) {
			mStockCode = number;
			setViewByType();
			mChartWebView.loadUrl(getLink(mCurrentInfo));
			getStockName();
		}
		return true;
	}

	@Override
	public void onResponse(Response response) {
		if (response.getIntExtra("status", 5) == 0) {
			int requestId = ((Request) response.getParcelableExtra("request")).getRequestId();
			switch (requestId) {
				case 164:
					// Uses only the first body element. The input and code labels are reset to the
					// formatted current code along with the name.
					Stock stockProfile = (Stock) response.getParcelableArrayListExtra("body").get(0);
					String stockDesp = stockProfile.getStringExtra("desp");
					mTextViewInput.setText(Util.format(mStockCode, 5, false));
					mTextViewDesp.setText(stockDesp);
					mTextViewCode.setText(Util.format(mStockCode, 5, false));
					break;
				case 252:
					// Refilled in place so the adapter, which holds this same list, picks up the
					// rows on notify. A missing last_update is formatted from 0.
					mStockList.clear();
					mStockList.addAll(response.getParcelableArrayListExtra("body"));
					mShortSellAdapter.notifyDataSetChanged();
					Header header = (Header) response.getParcelableExtra("header");
					mTextViewLastUpdate.setText(
							com.valletro.android.dm.C.DATE_FORMAT_NO_SECOND_2.format(Long.valueOf(header.getLongExtra("last_update", 0L))));
					// Ends the pull-to-refresh spinner once new data has arrived.
					mBounceListView.setRefreshing(false);
					break;
				// This keeps the raw rows in a local list. Only the grid adapter is notified
				// here.
				case 160:
					ArrayList<Stock> relatedList = new ArrayList<Stock>();
					relatedList.addAll(response.getParcelableArrayListExtra("body"));
					mRelatedWarrantsCbbcsList.clear();

					ArrayList<Integer> intList1 = new ArrayList<Integer>();
					ArrayList<Integer> intList2 = new ArrayList<Integer>();

					// When several entries share a type, the last one wins. A type that is absent
					// leaves its list empty.
					if (mIsWarrants) {
						for (int i = 0; i < relatedList.size(); i++) {
							if (relatedList.get(i).getIntExtra("type", 1) == 1) {
								intList1 = relatedList.get(i).getIntegerArrayListExtra("related_quote");
							} else if (relatedList.get(i).getIntExtra("type", 1) == 2) {
								intList2 = relatedList.get(i).getIntegerArrayListExtra("related_quote");
							}
						}
					} else {
						for (int i = 0; i < relatedList.size(); i++) {
							if (relatedList.get(i).getIntExtra("type", 1) == 3) {
								intList1 = relatedList.get(i).getIntegerArrayListExtra("related_quote");
							} else if (relatedList.get(i).getIntExtra("type", 1) == 4) {
								intList2 = relatedList.get(i).getIntegerArrayListExtra("related_quote");
							}
						}
					}

					int list1Size = intList1.size();
					int list2Size = intList2.size();
					int counter = 0;

					// The row count is the larger of ceil(n1/3) and ceil(n2/3). Example: 7 calls
					// and 2 puts give max(3, 1) = 3 rows. Row 0 holds calls 0 to 2 and puts 0 to 1
					// with slot 5 at zero; row 2 holds call 6 in slot 0 and zero everywhere else.
					int numOfRow = (int) (Math.ceil(list1Size / 3.0f) > Math.ceil(list2Size / 3.0f) ? Math.ceil(list1Size / 3.0f)
							: Math.ceil(list2Size / 3.0f));

					// each row holds three items of the first list (0-2) and three of the second (3-5)
					for (int i = 0; i < numOfRow; i++) {
						// A fresh array for each row is required because the list stores
						// references; reusing one array would make every row show the last one.
						mRelatedWarrantsCbbcs = new int[6];
						if (counter < list1Size) {
							mRelatedWarrantsCbbcs[0] = intList1.get(counter);
						}
						if (counter < list2Size) {
							mRelatedWarrantsCbbcs[3] = intList2.get(counter);
						}
						counter++;
						if (counter < list1Size) {
							mRelatedWarrantsCbbcs[1] = intList1.get(counter);
						}
						if (counter < list2Size) {
							mRelatedWarrantsCbbcs[4] = intList2.get(counter);
						}
						counter++;
						if (counter < list1Size) {
							mRelatedWarrantsCbbcs[2] = intList1.get(counter);
						}
						if (counter < list2Size) {
							mRelatedWarrantsCbbcs[5] = intList2.get(counter);
						}
						counter++;
						mRelatedWarrantsCbbcsList.add(mRelatedWarrantsCbbcs);
					}
					mRelatedWarrantsCbbcsAdapter.notifyDataSetChanged();
					break;
			}
		}
	}

	@Override
	public void onReceiveEvent(int eventID, View v) {
		MainActivity activity = (MainActivity) getActivity();
		switch (eventID) {
			case 10:
			case 19:
				if (mRelatedSecuritiesFragment != null) {
					mRelatedSecuritiesFragment.onReceiveEvent(eventID, v);
				}
				break;
			case 29:
				switch (mCurrentInfo) {
					case INFO_PROFILE:
					case INFO_EARNINGS:
					case INFO_STATISTICS:
					case INFO_PROFITLOSS:
					case INFO_BALANCE_SHEET:
					case INFO_SHORT_SELL_RECORDS:
					case INFO_RELATED_SECURITIES:
					case INFO_RELATED_WARRANTS_CBBC:
						// Every page takes the same path: mark this as a page pick and open the
						// popup anchored to v, with the current page preselected.
						mJobId = POPUP_JOB_OPTION;
						ArrayList<String> popupList = new ArrayList<String>();
						for (int i = 0; i < mOptionsList.length; i++)
							popupList.add(mOptionsList[i]);
						activity.showPopupWindowForList(v, R.string.popup_window_desp, popupList, this, mCurrentInfo);
						super.onReceiveEvent(eventID);
						break;
					default:
						super.onReceiveEvent(eventID);
						break;
				}
				return;
		}
		super.onReceiveEvent(eventID);
	}

	@Override
	public void onChartSizeChanged(int width, int height) {
		mChartWidth = width;
		mChartWebView.loadUrl(getLink(mCurrentInfo));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MainActivity activity = (MainActivity) getActivity();
		activity.dismissPopupWindow();
		activity.dismissCenterPopupWindow();
		switch (mJobId) {
			case POPUP_JOB_OPTION:
				// The position is used directly as the page index, which relies on the popup
				// listing mOptionsList in INFO_ order.
				mCurrentInfo = position;
				setViewByType();
				mChartWebView.loadUrl(getLink(mCurrentInfo));
				break;
			case POPUP_JOB_YEAR_TYPE:
				mYearTypePosition = position;
				// Position 0 means annual and any other position means interim. setViewByType then
				// refreshes the label through setYearTypeText.
				if (position == 0) {
					mYearType = YEAR_TYPE_ANNUAL;
				} else {
					mYearType = YEAR_TYPE_INTERIM;
				}
				setViewByType();
				mChartWebView.loadUrl(getLink(mCurrentInfo));
				break;
		}
	}

	@Override
	public void trackView(Request request) {
		String trackViewSuffix = "fun_profile";
		switch (mCurrentInfo) {
			case INFO_PROFILE:
				trackViewSuffix = "fun_profile";
				break;
			case INFO_EARNINGS:
				trackViewSuffix = "fun_earnings";
				break;
			case INFO_STATISTICS:
				trackViewSuffix = "fun_stat";
				break;
			case INFO_PROFITLOSS:
				trackViewSuffix = "fun_pl";
				break;
			case INFO_BALANCE_SHEET:
				trackViewSuffix = "fun_balancesheet";
				break;
			case INFO_SHORT_SELL_RECORDS:
				trackViewSuffix = "fun_shortsell";
				break;
			case INFO_RELATED_SECURITIES:
				trackViewSuffix = "fun_relatedsecurities";
				break;
			case INFO_RELATED_WARRANTS_CBBC:
				trackViewSuffix = "fun_warrantscbbc";
				break;
		}
		MainActivity activity = (MainActivity) getActivity();
		int language = activity.getSetting().getIntExtra("language", 0);
		trackViewSuffix = activity.getTrackViewPrefix(activity.isPaidUser(), language, false, true, true) + trackViewSuffix;
		activity.trackView(trackViewSuffix);
	}
}
