/*
 * Shows one portfolio at a time in three tabs: paged holdings, paged news grouped by stock, and an
 * asset-allocation chart in a WebView. onResume requests the portfolio name list. The reply picks
 * the portfolio at mPosition, and setTab then opens the saved tab, which sets mJobId, resets
 * mPageNo to 1 and calls obtainData. obtainData adds portfolio, page and quality fields to the
 * request built for mJobId and hands it to the activity. onResponse routes each reply by its
 * request id to rebuild the pager dots, lists, header and chart. Later pager swipes, refreshes and
 * portfolio picks rerun obtainData for whichever job is current. onPause stores the current tab
 * and position in the setting, so a new instance can reopen them.
 */
package com.valletro.mwinner.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.PortfolioAnywhere;
import com.valletro.android.dm.model.PortfolioAnywhereDetails;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.User;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Res;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.adapter.HashSectionListAdapter;
import com.valletro.mwinner.adapter.NewsHeadlineAdapter;
import com.valletro.mwinner.adapter.PopupWindowAdapter;
import com.valletro.mwinner.adapter.PortfolioAnywhereDetailsAdapter;
import com.valletro.mwinner.adapter.PortfolioAnywhereDetailsPagerAdapter;
import com.valletro.mwinner.adapter.PortfolioAnywhereNewsPagerAdapter;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.BounceListView;

import java.util.ArrayList;
import java.util.Date;

/**
 * The Class PortfolioAnywhereDetailsFragment.
 */
public class PortfolioAnywhereDetailsFragment extends BaseFragment
		implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, View.OnClickListener,
		BounceListView.OnRefreshListener {

	/** The Constant EXTRA_ID. */
	public static final String EXTRA_ID = "id";

	/** The Constant EXTRA_NAME. */
	public static final String EXTRA_NAME = "name";

	/** The Constant EXTRA_PAGE_NO. */
	public static final String EXTRA_PAGE_NO = "page_no";

	/** The Constant EXTRA_POSITION. */
	public static final String EXTRA_POSITION = "position";

	/** The Constant EXTRA_TAB. */
	public static final String EXTRA_TAB = "tab";

	/** The Constant EXTRA_LIST. */
	public static final String EXTRA_LIST = "list";

	/** The Constant JOB_DETAILS. */
	private static final int JOB_DETAILS = 0;

	/** The Constant JOB_NEWS. */
	private static final int JOB_NEWS = 1;

	/** The Constant JOB_ASSET_ALLOCATION. */
	private static final int JOB_ASSET_ALLOCATION = 2;

	/** The Constant JOB_NAME_LIST. */
	private static final int JOB_NAME_LIST = 3;

	/** The Constant TAB_DETAILS. */
	private static final int TAB_DETAILS = 0;

	/** The Constant TAB_NEWS. */
	private static final int TAB_NEWS = 1;

	/** The Constant TAB_ASSET. */
	private static final int TAB_ASSET = 2;

	/** The Constant PAGE_SIZE. */
	private static final int PAGE_SIZE = 20;

	/** The m view pager. */
	private ViewPager mViewPager;

	/** The m button details. */
	private Button mButtonDetails;

	/** The m button news. */
	private Button mButtonNews;

	/** The m button asset allocation. */
	private Button mButtonAssetAllocation;

	/** The m text view method. */
	private TextView mTextViewMethod;

	/** The m text view last update. */
	private TextView mTextViewLastUpdate;

	/** The m layout pager dot. */
	private LinearLayout mLayoutPagerDot;

	/** The m layout header. */
	private LinearLayout mLayoutHeader;

	/** The m text view header name. */
	private TextView mTextViewHeaderName;

	/** The m layout pager. */
	private RelativeLayout mLayoutPager;

	/** The m web view chart. */
	private WebView mWebViewChart;

	/** The m is details. */
	private boolean mIsDetails;

	/** The m is news. */
	private boolean mIsNews;

	/** The m is asset allocation. */
	private boolean mIsAssetAllocation;

	/** The m pa details list. */
	private ArrayList<PortfolioAnywhereDetails> mPaDetailsList;

	/** The m pa details adapter. */
	private PortfolioAnywhereDetailsAdapter mPaDetailsAdapter;

	/** The m pa details pager adapter. */
	private PortfolioAnywhereDetailsPagerAdapter mPaDetailsPagerAdapter;

	/** The m pa news list. */
	private ArrayList<News> mPaNewsList;

	/** The m pa news adapter. */
	private HashSectionListAdapter<News, String> mPaNewsAdapter;

	/** The m pa news pager adapter. */
	private PortfolioAnywhereNewsPagerAdapter mPaNewsPagerAdapter;

	/** The m pa name list. */
	private ArrayList<PortfolioAnywhere> mPaNameList;

	/** The m argument. */
	private Bundle mArgument;

	/** The m user. */
	private User mUser;

	/** The m setting. */
	private Setting mSetting;

	/** The m job id. */
	private int mJobId;

	/** The m portfolio id. */
	private int mPortfolioId;

	/** The m position. */
	private int mPosition;

	/** The m page no. */
	private int mPageNo;

	/** The m real time. */
	private int mRealtime;

	/** The m current tab. */
	private int mCurrentTab;

	/** The m pa. */
	private PortfolioAnywhere mPa;

	/**
	 * {@inheritDoc}}
	 */
	@Override
	protected void onPreCreateView(Bundle savedInstanceState) {
		super.onPreCreateView(savedInstanceState);
		// The fragment assumes its host is MainActivity, which supplies the user, the setting,
		// request execution and fragment navigation.
		MainActivity activity = (MainActivity) getActivity();
		mUser = activity.getCurrentUser();
		mSetting = activity.getSetting();
		mArgument = getArguments();
		// Without arguments, the bundle that onPause saved under "pa_details" supplies the last
		// tab and position. It can still be null on first use, and onInitView and onPause both
		// allow for that.
		if (mArgument == null) {
			mArgument = mSetting.getBundleExtra("pa_details");
		}
	}

	@Override
	protected Request onCreateRequest(int jobId) {
		// Each request is tagged with TAG. The numeric id set per job is what onResponse and
		// trackView switch on, so the ids here must match those branches.
		Request request = new Request();
		request.setAction(TAG);
		switch (jobId) {
		case JOB_DETAILS:
			request.setRequestId(236);
			// Language defaults to 2 when unset. getPortfolioChartUrl uses the same default as an
			// index into AppConstants.LANGUAGE_CODES.
			request.putExtra("language", mSetting.getIntExtra("language", 2));
			request.putExtra("member_id", mUser.getStringExtra("member_id"));
			// Pages hold PAGE_SIZE (20) rows. obtainData adds page_no, and the reply's
			// total_page_no sets how many pager dots are drawn.
			request.putExtra("page_size", PAGE_SIZE);
			break;
		case JOB_NEWS:
			request.setRequestId(240);
			request.putExtra("language", mSetting.getIntExtra("language", 2));
			request.putExtra("member_id", mUser.getStringExtra("member_id"));
			request.putExtra("page_size", PAGE_SIZE);
			break;
		case JOB_ASSET_ALLOCATION:
			// Asset allocation is not paged, so it gets no page_size, and obtainData adds only
			// portfolio and quality to it.
			request.setRequestId(244);
			request.putExtra("language", mSetting.getIntExtra("language", 2));
			request.putExtra("member_id", mUser.getStringExtra("member_id"));
			break;

		case JOB_NAME_LIST:
			// The name-list request carries only language and member, and obtainData's switch adds
			// nothing to it.
			request.setRequestId(200);
			request.putExtra("language",
					((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));
			request.putExtra("member_id", mUser.getStringExtra("member_id"));
			break;
		default:
			break;
		}
		return request;
	}

	/**
	 * {@inheritDoc}}
	 */
	@Override
	protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_portfolio_anywhere_details, container, false);
		mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
		mButtonDetails = (Button) view.findViewById(R.id.button_portfolio_details);
		mButtonNews = (Button) view.findViewById(R.id.button_portfolio_news);
		mButtonAssetAllocation = (Button) view.findViewById(R.id.button_portfolio_asset_allocation);
		mTextViewMethod = (TextView) view.findViewById(R.id.text_view_method);
		mTextViewLastUpdate = (TextView) view.findViewById(R.id.text_view_last_update);
		mLayoutPagerDot = (LinearLayout) view.findViewById(R.id.layout_pager_dot);
		// This layout is the "change portfolio" header: onClick opens the portfolio selector from
		// it, and setHeader fills its summary fields.
		mLayoutHeader = (LinearLayout) view.findViewById(R.id.linear_layout_change_portfolio);
		mTextViewHeaderName = (TextView) view.findViewById(R.id.text_view_name);
		mLayoutPager = (RelativeLayout) view.findViewById(R.id.relative_layout_portfolio_pager);
		mWebViewChart = (WebView) view.findViewById(R.id.web_view_chart);
		return view;
	}

	/**
	 * {@inheritDoc}}
	 */
	@Override
	protected void onInitView(View view) {
		// Lists and adapters are built only while mPaDetailsList is null, so a recreated view on
		// the same instance reuses the same adapters and data.
		if (mPaDetailsList == null) {
			mPaDetailsList = new ArrayList<PortfolioAnywhereDetails>();
			mPaDetailsAdapter = new PortfolioAnywhereDetailsAdapter(getActivity(), mPaDetailsList);
			mPaDetailsPagerAdapter = new PortfolioAnywhereDetailsPagerAdapter(mPaDetailsAdapter, this, this);
			mPaNameList = new ArrayList<PortfolioAnywhere>();
			mPaNewsList = new ArrayList<News>();
			// News rows are wrapped in HashSectionListAdapter so that stock-code headers, added in
			// the 240 reply, can be placed between the headline rows; header rows use
			// list_item_header.
			mPaNewsAdapter = new HashSectionListAdapter<News, String>(getActivity(), new NewsHeadlineAdapter(
					getActivity(), mPaNewsList, mSetting, null, null), R.layout.list_item_header);
			mPaNewsPagerAdapter = new PortfolioAnywhereNewsPagerAdapter(mPaNewsAdapter, this, this);
		}
		// The portfolio id stays 0 until the name-list reply resolves one, and paging restarts at
		// page 1.
		mPortfolioId = 0;
		mPageNo = 1;
		if (mArgument != null) {
			// A missing position reads as 0, and a missing tab falls back to the details tab.
			mPosition = mArgument.getInt(EXTRA_POSITION);
			mCurrentTab = mArgument.getInt(EXTRA_TAB, TAB_DETAILS);
		}
		// Starts as delayed (2), but obtainData recomputes the value before every request.
		mRealtime = 2;
	}

	/**
	 * {@inheritDoc}}
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onSetView(View view) {
		// is_tablet is a string resource compared with "true". Only on tablets does the chart get
		// a fixed initial scale.
		if (getString(R.string.is_tablet).equals("true")) {
			mWebViewChart.setInitialScale(AppConstants.TABLET_WEB_VIEW_SCALE);
		}
		mViewPager.setOnPageChangeListener(this);
		// The details pager is attached first, and setNews later swaps in the news pager adapter.
		mViewPager.setAdapter(mPaDetailsPagerAdapter);
		mButtonDetails.setOnClickListener(this);
		mButtonNews.setOnClickListener(this);
		mButtonAssetAllocation.setOnClickListener(this);
		// The header stays hidden until an empty reply or the asset tab shows it.
		mLayoutHeader.setVisibility(View.GONE);
		mLayoutHeader.setOnClickListener(this);
		mWebViewChart.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The background colour is picked from Res.COLOR_WHITE by the current Util.THEME index.
		mWebViewChart.setBackgroundColor(getResources().getColor(Res.COLOR_WHITE[Util.THEME]));
	}

	/**
	 * {@inheritDoc}}
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads the name list. Its reply re-selects the portfolio and reopens the
		// saved tab, so tab data is only fetched after this reply arrives.
		obtainNameList();
	}

	/**
	 * {@inheritDoc}}
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Saving the tab and position here lets a later instance created without arguments restore
		// them, because onPreCreateView falls back to the same "pa_details" bundle.
		if (mArgument == null) {
			mArgument = new Bundle();
		}
		mArgument.putInt(EXTRA_TAB, mCurrentTab);
		mArgument.putInt(EXTRA_POSITION, mPosition);
		mSetting.putExtra("pa_details", mArgument);
	}

	/**
	 * Obtain data.
	 */
	private void obtainData() {
		// obtainRequest receives the current mJobId, so callers must set the job first;
		// onPageSelected, onRefresh and portfolio selection reuse whatever job is current.
		Request request = obtainRequest(mJobId);
		MainActivity activity = (MainActivity) getActivity();
		// quality: 0 = real time, 2 = delayed
		if (!activity.isPaidUser() && mPageNo != 1) {
			mRealtime = 2;
		} else {
			mRealtime = 0;
		}
		switch (mJobId) {
		case JOB_DETAILS:
			// Details carries portfolio, page and quality; news carries portfolio and page without
			// quality; asset allocation carries portfolio and quality without a page.
			request.putExtra("portfolio_id", mPortfolioId);
			request.putExtra("page_no", mPageNo);
			request.putExtra("quality", mRealtime);
			break;
		case JOB_NEWS:
			request.putExtra("portfolio_id", mPortfolioId);
			request.putExtra("page_no", mPageNo);
			break;
		case JOB_ASSET_ALLOCATION:
			request.putExtra("portfolio_id", mPortfolioId);
			request.putExtra("quality", mRealtime);
			break;
		default:
			break;
		}
		// The reply comes back through onResponse. trackView runs right after sending, and it
		// records a view only for the three tab request ids.
		activity.execute(request, this);
		trackView(request);
	}

	/**
	 * Obtain name list.
	 */
	private void obtainNameList() {
		// The job must be set before obtainData, because obtainData reads mJobId.
		mJobId = JOB_NAME_LIST;
		obtainData();
	}

	/**
	 * {@inheritDoc}}
	 */
	@Override
	public void onResponse(Response response) {
		// Any status other than 0, including a missing one (read as 5), is dropped without
		// touching the UI.
		int status = response.getIntExtra("status", 5);
		if (status == 0) {
			// The reply carries the original request, and that request's id decides which branch
			// reads the body.
			Request request = response.getParcelableExtra("request");
			int requestId = request.getRequestId();
			switch (requestId) {
			case 200:
				mPaNameList.clear();
				mPaNameList.addAll(response.<PortfolioAnywhere> getParcelableArrayListExtra("body"));
				// mPosition indexes the freshly loaded list; a position beyond it falls back to the
				// first portfolio.
				if (mPosition >= mPaNameList.size()) {
					mPosition = 0;
				}
				if (!mPaNameList.isEmpty()) {
					// The id comes from the entry at the checked position. With an empty list, no
					// portfolio is chosen and no tab data is requested.
					mPortfolioId = mPaNameList.get(mPosition).getIntExtra("id", 0);
					// setTab fetches the saved tab for the portfolio id just set.
					setTab();
				}
				break;
			case 236:
				mPa = response.getParcelableExtra("body");
				// A missing total_page_no reads as 0, which draws no dots.
				int totalPage = mPa.getIntExtra("total_page_no", 0);
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				// Dots are rebuilt from scratch on every page reply so the highlight follows
				// mPageNo. For example, 3 total pages with mPageNo 2 gives three dots with the
				// second one highlighted.
				mLayoutPagerDot.removeAllViews();
				// one dot per page, the current page highlighted
				for (int i = 1; i <= totalPage; i++) {
					View pagerDot = inflater.inflate(R.layout.pager_dot, null);
					if (mPageNo == i) {
						pagerDot.findViewById(R.id.image_view_dot).setVisibility(View.GONE);
						pagerDot.findViewById(R.id.image_view_dot_highlight).setVisibility(View.VISIBLE);
					}
					mLayoutPagerDot.addView(pagerDot);
				}

				mPaDetailsList.clear();
				mPaDetailsList.addAll(mPa.<PortfolioAnywhereDetails> getParcelableArrayListExtra("DETAILS"));
				mPaDetailsAdapter.notifyDataSetChanged();
				// The pager adapter gets the summary and page count as well as the rows, and is
				// notified only after the row list has been replaced.
				mPaDetailsPagerAdapter.setPaSummary(mPa);
				mPaDetailsPagerAdapter.setTotalPageNo(totalPage);
				mPaDetailsPagerAdapter.notifyDataSetChanged();

				// An empty details page shows the summary header in place of rows, with "N/A" as
				// the last update.
				if (mPaDetailsList.size() == 0) {
					mLayoutHeader.setVisibility(View.VISIBLE);
					mTextViewHeaderName.setText(mPa.getStringExtra("name"));
					mTextViewMethod.setText(R.string.real_time_request);
					mTextViewLastUpdate.setText("N/A");
					setHeader(getActivity(), mLayoutHeader, mPa, false);
				} else {
					mLayoutHeader.setVisibility(View.GONE);
					// last_update is taken as epoch milliseconds for java.util.Date, so a missing
					// value formats as the epoch.
					long lastUpdate = mPa.getLongExtra("last_update", 0l);
					mTextViewLastUpdate.setText(com.valletro.android.dm.C.DATE_FORMAT_NO_SECOND
							.format(new Date(lastUpdate)));
					// The label follows the quality that obtainData chose for this page.
					if (mRealtime == 0) {
						mTextViewMethod.setText(R.string.real_time_request);
					} else {
						mTextViewMethod.setText(R.string.portfolio_details_quote_delayed);
					}
					// The pager's refresh is stopped only when rows arrived.
					mPaDetailsPagerAdapter.stopRefresh();
				}
				break;
			case 240:
				mPa = response.getParcelableExtra("body");
				totalPage = mPa.getIntExtra("total_page_no", 0);
				inflater = LayoutInflater.from(getActivity());
				mLayoutPagerDot.removeAllViews();
				for (int i = 1; i <= totalPage; i++) {
					View pagerDot = inflater.inflate(R.layout.pager_dot, null);
					if (mPageNo == i) {
						pagerDot.findViewById(R.id.image_view_dot).setVisibility(View.GONE);
						pagerDot.findViewById(R.id.image_view_dot_highlight).setVisibility(View.VISIBLE);
					}
					mLayoutPagerDot.addView(pagerDot);
				}

				ArrayList<News> newsList = mPa.getParcelableArrayListExtra("news");
				mPaNewsList.clear();
				mPaNewsList.addAll(newsList);

				// a section header whenever the stock code changes
				mPaNewsAdapter.clearSection();
				// A header goes at the index of the first row of each run of equal stock codes, so
				// codes 5, 5, 700 give headers at rows 0 and 2. Rows must arrive grouped by code,
				// or a code gets repeated headers. A first row with code 0 gets no header, because
				// the tracker starts at 0.
				int previousStockCode = 0;
				for (int i = 0; i < mPaNewsList.size(); i++) {
					News news = mPaNewsList.get(i);
					int currentStockCode = news.getIntExtra("stock_code", 0);

					if (previousStockCode != currentStockCode) {
						mPaNewsAdapter.addHeader(i, Util.format(currentStockCode, 5, false) + " "
								+ news.getStringExtra("stock_name"));
						previousStockCode = currentStockCode;
					}
				}

				mPaNewsAdapter.notifyDataSetChanged();
				mPaNewsPagerAdapter.setPaSummary(mPa);
				mPaNewsPagerAdapter.setTotalPageNo(totalPage);
				mPaNewsPagerAdapter.notifyDataSetChanged();

				// The header replaces the news list only when there are no rows and the page total
				// is 0; the last update then shows the nan string.
				if (mPaNewsList.size() == 0 && mPa.getIntExtra("total_page_no", 0) == 0) {
					mLayoutHeader.setVisibility(View.VISIBLE);
					mTextViewHeaderName.setText(mPa.getStringExtra("name"));
					mTextViewMethod.setText(R.string.real_time_request);
					mTextViewLastUpdate.setText(R.string.nan);
					setHeader(getActivity(), mLayoutHeader, mPa, false);
				} else {
					mLayoutHeader.setVisibility(View.GONE);
					long lastUpdate = mPa.getLongExtra("last_update", 0l);
					mTextViewLastUpdate.setText(com.valletro.android.dm.C.DATE_FORMAT_NO_SECOND
							.format(new Date(lastUpdate)));
					mTextViewMethod.setText(R.string.real_time_request);
					mPaNewsPagerAdapter.stopRefresh();
				}

				break;
			case 244:
				// The asset tab always shows the summary header, then loads the chart for the
				// current portfolio into the WebView.
				mLayoutHeader.setVisibility(View.VISIBLE);
				mPa = response.getParcelableExtra("body");
				setHeader(getActivity(), mLayoutHeader, mPa, false);
				long lastUpdate = mPa.getLongExtra("last_update", 0l);
				mTextViewLastUpdate.setText(com.valletro.android.dm.C.DATE_FORMAT_NO_SECOND
						.format(new Date(lastUpdate)));
				mTextViewMethod.setText(R.string.real_time_request);
				mWebViewChart.loadUrl(getPortfolioChartUrl());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Gets the portfolio chart url.
	 * 
	 * @return the portfolio chart url
	 */
	private String getPortfolioChartUrl() {
		// Chart style is 3 under theme 0 and 4 under any other theme.
		int style = (Util.THEME == 0) ? 3 : 4;
		String url = "https://www.portfolio-charts.example/apps/data/iPhone/PortfolioDist.aspx?"
				+ "platform=android" + "&language="
				+ AppConstants.LANGUAGE_CODES[mSetting.getIntExtra("language", 2)]
				+ "&style=" + style + "&memberid=" + mUser.getStringExtra("member_id") + "&pid=" + mPortfolioId;
		// Tablets get an extra query flag that turns off the page's viewport.
		if (getString(R.string.is_tablet).equalsIgnoreCase("true")) {
			url += "&enableviewport=0";
		}
		Util.e(TAG, "url: " + url);
		return url;
	}

	/**
	 * {@inheritDoc}}
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * {@inheritDoc}}
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * {@inheritDoc}}
	 */
	@Override
	public void onPageSelected(int position) {
		// Pager positions start at 0 and pages start at 1, so selecting position 2 requests page 3
		// for the current job.
		mPageNo = position + 1;
		obtainData();
	}

	/**
	 * Sets the header.
	 * 
	 * @param context
	 *            the context
	 * @param detailsHeader
	 *            the details header
	 * @param paSummary
	 *            the pa summary
	 * @param isShowPageNo
	 *            the is show page no
	 */
	public static void setHeader(Context context, View detailsHeader, PortfolioAnywhere paSummary, boolean isShowPageNo) {
		// A null summary leaves the header as it was.
		if (paSummary == null) {
			return;
		}
		TextView tv;
		tv = (TextView) detailsHeader.findViewById(R.id.text_view_name);
		tv.setText(paSummary.getStringExtra("name"));

		// The page number is filled in only on request; every call in this fragment passes false.
		if (isShowPageNo) {
			tv = (TextView) detailsHeader.findViewById(R.id.text_view_page_no);
			tv.setText(String.valueOf(paSummary.getIntExtra("page_no", 0)));
		}

		tv = (TextView) detailsHeader.findViewById(R.id.text_view_pl);
		float tempNum = paSummary.getFloatExtra("profit", 0);
		// A positive profit gets an explicit "+" before both the amount and the percentage. A
		// negative or zero profit relies on Util.format for any sign; those two branches build the
		// same text.
		if (tempNum > 0) {
			tv.setText("+" + Util.format(tempNum, 1, true) + "/+"
					+ Util.format(paSummary.getFloatExtra("pct_profit", 0), 1)
					+ "%");
		} else if (tempNum < 0) {
			tv.setText(Util.format(tempNum, 1, true) + "/"
					+ Util.format(paSummary.getFloatExtra("pct_profit", 0), 1)
					+ "%");
		} else {
			tv.setText(Util.format(tempNum, 1, true) + "/"
					+ Util.format(paSummary.getFloatExtra("pct_profit", 0), 1)
					+ "%");
		}
		// The text colour follows the sign of the profit through Util.setChangeColor.
		Util.setChangeColor(context.getResources(), tv, tempNum);
		tv = (TextView) detailsHeader.findViewById(R.id.text_view_cost);
		tv.setText(Util.format(paSummary.getFloatExtra("cost", 0), 1, true));

		tv = (TextView) detailsHeader.findViewById(R.id.text_view_total_value);
		tv.setText(Util.format(paSummary.getFloatExtra("total_cap", 0), 1, true));
	}

	/**
	 * {@inheritDoc}}
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MainActivity activity = (MainActivity) getActivity();
		// Clicks arrive from two sources: the portfolio popup, whose adapter is a
		// PopupWindowAdapter, and the pager's lists.
		if (parent.getAdapter() instanceof PopupWindowAdapter) {
			activity.dismissCenterPopupWindow();
			// Picking the portfolio already shown only closes the popup. Otherwise the current job
			// is refetched for the new portfolio, keeping mPageNo as it is.
			if (position != mPosition) {
				mPosition = position;
				mPortfolioId = mPaNameList.get(mPosition).getIntExtra("id", 0);
				obtainData();
			}
		} else if (position != 0) {
			// skip the first row; the row after it opens the portfolio selector
			int positionAdjust;
			// Row 0 is ignored and row 1 opens the selector, so row n (n of 2 or more) maps to
			// data index n - 2. For example, tapping row 3 on the details tab opens
			// mPaDetailsList.get(1).
			positionAdjust = position - 1;

			if (mIsDetails) {
				if (positionAdjust == 0) {
					showPopupDialog();
				} else {
					// The symbol is stored as the latest search and persisted before the activity
					// switches to fragment 0.
					int stockCode = mPaDetailsList.get(positionAdjust - 1).getIntExtra("symbol", 0);
					mSetting.addLatestSearch(stockCode);
					PreferenceStore.saveLatestSearch(activity, mSetting);
					activity.onChangeFragment(0);
				}
			} else if (mIsNews) {
				if (positionAdjust == 0) {
					showPopupDialog();
				} else {
					// The row is looked up through the section adapter's getItem, not mPaNewsList,
					// so the index is in that adapter's terms. Taps on the asset tab match neither
					// flag and do nothing.
					News news = (News) mPaNewsAdapter.getItem(positionAdjust - 1);
					String newsId = news.getStringExtra("news_id");
					String sourceId = news.getStringExtra("source_id");
					// The setting carries the news and source ids to fragment 33 and drops any
					// headline category. The read marker is sourceId and newsId joined without a
					// separator.
					mSetting.putExtra("news_content_news_id", newsId);
					mSetting.putExtra("news_content_source_id", sourceId);
					mSetting.removeExtra("news_headline_category_id");
					mSetting.addReadNews(sourceId + newsId);
					PreferenceStore.saveReadNews(getActivity(), mSetting);
					activity.onChangeFragment(33);
				}
			}
		}
	}

	/**
	 * Show popup dialog.
	 */
	private void showPopupDialog() {
		MainActivity activity = (MainActivity) getActivity();
		ArrayList<String> popupList = new ArrayList<String>();
		// Names keep mPaNameList's order, so the popup's click position indexes mPaNameList
		// directly. mPosition marks the current entry.
		for (int i = 0; i < mPaNameList.size(); i++) {
			popupList.add(mPaNameList.get(i).getStringExtra("name"));
		}
		activity.showCenterPopupWindowForList(R.string.popup_window_desp, popupList, this, mPosition);
	}

	/**
	 * {@inheritDoc}}
	 */
	@Override
	public void onClick(View v) {
		// A click on the header opens the same portfolio selector as the list's second row.
		switch (v.getId()) {
		case R.id.button_portfolio_details:
			setDetails();
			break;
		case R.id.button_portfolio_news:
			setNews();
			break;
		case R.id.button_portfolio_asset_allocation:
			setAssetAllocation();
			break;
		case R.id.linear_layout_change_portfolio:
			showPopupDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the details.
	 */
	private void setDetails() {
		MainActivity activity = (MainActivity) getActivity();
		// The activity's shortcut is shown only on the details tab; the other two tabs hide it.
		activity.setShortcutVisibility(View.VISIBLE);
		// All three tab setters follow the same order: set the job and tab, make exactly one flag
		// true, sync the buttons, switch between pager and chart, reset to page 1, then fetch.
		// onPause saves mCurrentTab and setTab reads it.
		mJobId = JOB_DETAILS;
		mCurrentTab = TAB_DETAILS;
		mIsDetails = true;
		mIsNews = false;
		mIsAssetAllocation = false;
		mButtonDetails.setSelected(mIsDetails);
		mButtonNews.setSelected(mIsNews);
		mButtonAssetAllocation.setSelected(mIsAssetAllocation);
		mLayoutPager.setVisibility(View.VISIBLE);
		mWebViewChart.setVisibility(View.GONE);
		mLayoutHeader.setVisibility(View.GONE);
		// Re-setting the adapter returns the pager to its first page, which matches mPageNo being
		// reset to 1.
		mViewPager.setAdapter(mPaDetailsPagerAdapter);
		mPageNo = 1;
		obtainData();
	}

	/**
	 * Sets the news.
	 */
	private void setNews() {
		MainActivity activity = (MainActivity) getActivity();
		activity.setShortcutVisibility(View.GONE);
		mJobId = JOB_NEWS;
		mCurrentTab = TAB_NEWS;
		mIsDetails = false;
		mIsNews = true;
		mIsAssetAllocation = false;
		mButtonDetails.setSelected(mIsDetails);
		mButtonNews.setSelected(mIsNews);
		mButtonAssetAllocation.setSelected(mIsAssetAllocation);
		mLayoutPager.setVisibility(View.VISIBLE);
		mWebViewChart.setVisibility(View.GONE);
		mLayoutHeader.setVisibility(View.GONE);
		mViewPager.setAdapter(mPaNewsPagerAdapter);
		mPageNo = 1;
		obtainData();
	}

	/**
	 * Sets the asset allocation.
	 */
	private void setAssetAllocation() {
		MainActivity activity = (MainActivity) getActivity();
		activity.setShortcutVisibility(View.GONE);
		mJobId = JOB_ASSET_ALLOCATION;
		mCurrentTab = TAB_ASSET;
		mIsDetails = false;
		mIsNews = false;
		mIsAssetAllocation = true;
		mButtonDetails.setSelected(mIsDetails);
		mButtonNews.setSelected(mIsNews);
		mButtonAssetAllocation.setSelected(mIsAssetAllocation);
		// The asset tab hides the pager and shows the chart and header, leaving the pager adapter
		// as it was.
		mLayoutPager.setVisibility(View.GONE);
		mWebViewChart.setVisibility(View.VISIBLE);
		mLayoutHeader.setVisibility(View.VISIBLE);
		mPageNo = 1;
		obtainData();
	}

	/**
	 * {@inheritDoc}}
	 */
	@Override
	public void onReceiveEvent(int eventID) {
		MainActivity activity = (MainActivity) getActivity();
		switch (eventID) {
		// Event 26 bundles the current detail rows, the selected portfolio's id and name, and the
		// page number for fragment 46. It needs a loaded name list with mPosition inside it.
		case 26:
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList(EXTRA_LIST, mPaDetailsList);
			bundle.putInt(EXTRA_ID, mPaNameList.get(mPosition).getIntExtra("id", 0));
			bundle.putString(EXTRA_NAME, mPaNameList.get(mPosition).getStringExtra("name"));
			bundle.putInt(EXTRA_PAGE_NO, mPageNo);
			activity.onChangeFragment(46, bundle);
			break;
		default:
			break;
		}
		// The base class still receives every event after this switch.
		super.onReceiveEvent(eventID);
	}

	/**
	 * Sets the tab.
	 */
	private void setTab() {
		// A tab value that matches no case starts no request.
		switch (mCurrentTab) {
		case TAB_DETAILS:
			setDetails();
			break;
		case TAB_NEWS:
			setNews();
			break;
		case TAB_ASSET:
			setAssetAllocation();
			break;
		default:
			break;
		}
	}

	/**
	 * {@inheritDoc}}
	 */
	@Override
	public void onRefresh() {
		// A pull-to-refresh refetches the current job and page.
		obtainData();
	}

	/**
	 * track the view here
	 * 
	 * @param request
	 */
	@Override
	public void trackView(final Request request) {
		String trackViewSuffix = null;
		// Only the three tab requests are tracked; the name-list request leaves the suffix null
		// and records nothing.
		if (request.getRequestId() == 236) {
			trackViewSuffix = "portfoliodetails";
		} else if (request.getRequestId() == 240) {
			trackViewSuffix = "portfolionews";
		} else if (request.getRequestId() == 244) {
			trackViewSuffix = "portfolioallocation";
		}
		if (trackViewSuffix != null) {
			MainActivity mainActivity = (MainActivity) getActivity();
			int language = mainActivity.getSetting().getIntExtra("language", 0);
			// The path is the activity's prefix, built from paid status and language, followed by
			// the tab suffix.
			String path = mainActivity.getTrackViewPrefix(mainActivity.isPaidUser(), language, false, true, true)
					+ trackViewSuffix;
			mainActivity.trackView(path);
		}
	}
}
