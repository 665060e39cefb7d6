/*
 * Shows one portfolio in three tabs (details, news, allocation), sending requests through
 * MainActivity.sendRequest and rendering each reply in onResponse2. onResume requests the
 * portfolio list, whose reply sets portfolioId from selectedPosition and replays the current tab
 * through restoreTab. requestData passes requestType to getRequest; createRequest maps 0, 1, 2 and
 * 3 to flags 236, 240, 244 and 200. A details reply sends a follow-up flags-300 request, whose
 * reply marks stocks that have news. onPause stores tab and selectedPosition in Setting under
 * "pa_details".
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.PortfolioAnywhere;
import com.valletro.android.dm.model.PortfolioAnywhereDetails;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.User;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MWinnerApplication;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.BounceListView;
import com.valletro.struc.Market;

import app.model2.DataField;
import app.model2.TypedAccessor;

import app.theme.ThemeResourceSets;

import app.adapter.NewsHeadlineAdapter2;
import app.adapter.PopupListAdapter;
import app.adapter.PortfolioDetailPagerAdapter;
import app.adapter.PortfolioDetailsAdapter;
import app.adapter.PortfolioPagerAdapter;
import app.adapter.SectionedListAdapter;

import app.common.LogonConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class PortfolioDetailsFragment extends BaseDataFragment implements
		ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, View.OnClickListener, BounceListView.RefreshListener {
	// UI Component
	private Button detailsButton, newsButton, allocationButton;
	private LinearLayout changePortfolioLayout;
	private RelativeLayout pagerLayout;
	private TextView nameTextView, lastUpdateTextView, methodTextView;
	private ViewPager pager;
	private WebView chartWebView;

	// Adapter
	private PortfolioDetailsAdapter detailsAdapter;
	private PortfolioPagerAdapter detailsPagerAdapter;
	private PortfolioDetailPagerAdapter allocationAdapter;
	private SectionedListAdapter<News, String> newsAdapter;

	// Data
	private User user;
	private Setting setting;
	/**
	 * Filled from the flags-200 reply; selectedPosition indexes this list, and portfolioId holds
	 * the "id" of that entry.
	 */
	private ArrayList<PortfolioAnywhere> portfolios;
	/**
	 * Created once and afterwards only cleared and refilled, so detailsAdapter, which holds this
	 * same list, always shows the latest page.
	 */
	private ArrayList<PortfolioAnywhereDetails> details;
	private ArrayList<News> news;
	private PortfolioAnywhere portfolio;
	
	private Bundle arguments;

	// Variable:
	private int portfolioId, pageNo, selectedPosition, requestType, quality, tab;
	/**
	 * Each show method leaves exactly one flag true; onItemClick relies on them, so row clicks on
	 * the allocation tab do nothing.
	 */
	private boolean isDetailsTab, isNewsTab, isAllocationTab;

	/**
	 * Maps AppUtils.marketType to the chart's style parameter: 0→3, 1→4, 2→6, 3→5, and anything
	 * else →3. For example, marketType 2 appends "&style=6". The language index defaults to 2 and
	 * indexes AppConstants.languageCodes.
	 */
	private String buildChartUrl() {
		int distType;
		switch (AppUtils.marketType) {
		case 0:
			distType = 3;
			break;
		case 1:
			distType = 4;
			break;
		case 2:
			distType = 6;
			break;
		case 3:
			distType = 5;
			break;
		default:
			distType = 3;
			break;
		}

		final StringBuilder sb = new StringBuilder();

		sb.append("http://www.stock-data.example/apps/data/iphone/portfoliodist.aspx?")
				.append("platform=android")
				.append("&language=").append(AppConstants.languageCodes[setting.getIntExtra("language", 2)])
				.append("&style=").append(distType)
				.append("&memberid=").append(user.getStringExtra("member_id"))
				.append("&pid=").append(portfolioId);
		// The tablet check reads a string resource, compared ignoring case, so the viewport
		// parameter is added only where that resource is "true".
		if (getString(R.string.is_tablet).equalsIgnoreCase("true")) {
			sb.append("&enableviewport=0");
		}

		String server = sb.toString();
		AppUtils.logMessage(logTag, "url: " + server);
		return server;
	}

	/**
	 * Returns silently when the fragment is detached. The quality field is 0 with full access, or
	 * on page 1 when real_time_portfolio is 42; otherwise it is 2. For example, a user without
	 * full access on page 2 gets 2 even with the setting at 42. onResponse2 later reads the field
	 * for the details label.
	 */
	private void requestData() {
		final MainActivity activity = (MainActivity) getActivity();
		if (activity == null) {
			return;
		}


		final Request req = getRequest(requestType);
		quality = (activity.hasFullAccess() || (pageNo == 1 && (setting.getIntExtra("real_time_portfolio", 2) == 42)))
				? 0 : 2;

		switch (requestType) {
			case 0:
				req.putExtra("portfolio_id", portfolioId);
				req.putExtra("page_no", pageNo);
				req.putExtra("quality", quality);
				break;
			case 1:
				// News and allocation compute their own quality, which ignores the page number.
				int quality2 = activity.hasFullAccess() || setting.getIntExtra("real_time_portfolio", 2) == 42 ? 0 : 2;
				req.putExtra("portfolio_id", portfolioId);
				req.putExtra("quality", quality2);
				req.putExtra("page_no", pageNo);
				break;
			case 2:
				int quality3 = activity.hasFullAccess() || setting.getIntExtra("real_time_portfolio", 2) == 42 ? 0 : 2;
				req.putExtra("portfolio_id", portfolioId);
				req.putExtra("quality", quality3);
				break;
			case 3:
				// The list request adds only the member id; language is already set in
				// createRequest.
				req.putExtra("member_id", user.getStringExtra("member_id"));
				break;
		}
		activity.showProgressDialog();
		activity.sendRequest(req, this);
		// Called after sending, so page-view reporting happens only for requests that were
		// actually dispatched.
		onRequestPrepared(req);
	}




	/**
	 * requestType stays 3 until a show method changes it, so a refresh tick before the list reply
	 * requests the list again.
	 */
	private void requestPortfolioList() {
		requestType = 3;
		requestData();


	}

	/**
	 * Allocation swaps the pager for the chart WebView and shows the summary row; the 244 reply
	 * fills the row and loads the chart URL.
	 */
	private void showAllocation() {
		((MainActivity) getActivity()).forwardQuoteStatus(8);
		requestType = 2;
		tab = 2;
		isDetailsTab = false;
		isNewsTab = false;
		isAllocationTab = true;
		detailsButton.setSelected(isDetailsTab);
		newsButton.setSelected(isNewsTab);
		allocationButton.setSelected(isAllocationTab);
		pagerLayout.setVisibility(View.GONE);
		chartWebView.setVisibility(View.VISIBLE);
		changePortfolioLayout.setVisibility(View.VISIBLE);

		pageNo = 1;
		requestData();
	}

	private void showDetails() {
		final MainActivity activity = (MainActivity) getActivity();
		if (activity == null) {
			return;
		}
		activity.forwardQuoteStatus(0);
		requestType = 0;
		tab = 0;
		isDetailsTab = true;
		isNewsTab = false;
		isAllocationTab = false;
		detailsButton.setSelected(isDetailsTab);
		newsButton.setSelected(isNewsTab);
		allocationButton.setSelected(isAllocationTab);
		pagerLayout.setVisibility(View.VISIBLE);
		chartWebView.setVisibility(View.GONE);
		changePortfolioLayout.setVisibility(View.GONE);
		// The details adapter is attached again because showNews puts allocationAdapter on the
		// same pager; pageNo then restarts at 1.
		pager.setAdapter(detailsPagerAdapter);

		pageNo = 1;
		requestData();




	}

	private void showNews() {
		((MainActivity) getActivity()).forwardQuoteStatus(8);
		requestType = 1;
		tab = 1;
		isDetailsTab = false;
		isNewsTab = true;
		isAllocationTab = false;
		detailsButton.setSelected(isDetailsTab);
		newsButton.setSelected(isNewsTab);
		allocationButton.setSelected(isAllocationTab);
		pagerLayout.setVisibility(View.VISIBLE);
		chartWebView.setVisibility(View.GONE);
		changePortfolioLayout.setVisibility(View.GONE);
		// The news tab drives the shared pager with allocationAdapter, which wraps newsAdapter.
		pager.setAdapter(allocationAdapter);

		pageNo = 1;
		requestData();
	}

	/**
	 * Any tab value other than 0, 1 or 2 matches no case, so no request is sent.
	 */
	private void restoreTab() {
		switch (tab) {
		case 0:
			showDetails();
			break;
		case 1:
			showNews();
			break;
		case 2:
			showAllocation();
			break;
		}
	}

	/**
	 * The popup lists portfolio names in list order with selectedPosition preselected; the choice
	 * comes back through onItemClick with a PopupListAdapter.
	 */
	private void showPortfolioPicker() {
		MainActivity activity = (MainActivity) getActivity();
		ArrayList<String> names = new ArrayList<String>();
		for(int i = 0; i < portfolios.size(); i++) {
			names.add(portfolios.get(i).getStringExtra("name"));
		}
		activity.showPopupList(R.string.popup_window_desp,
				names, this, selectedPosition);
	}

	/**
	 * Transactions 0 and 1 ask for 20 rows per page, 2 sends no page size, and 3 reads language
	 * directly from the activity. Any other value returns a request with only its action set.
	 */
	@Override
	protected Request createRequest(final int transaction) {
		Request request = new Request();
		request.setAction(logTag);
		switch(transaction) {
		case 0:
			request.addMainFlags(236);
			request.putExtra("language", setting.getIntExtra("language", 2));
			request.putExtra("member_id", user.getStringExtra("member_id"));
			request.putExtra("page_size", 20);
			break;
		case 1:
			request.addMainFlags(240);
			request.putExtra("language", setting.getIntExtra("language", 2));
			request.putExtra("member_id", user.getStringExtra("member_id"));
			request.putExtra("page_size", 20);
			break;
		case 2:
			request.addMainFlags(244);
			request.putExtra("language", setting.getIntExtra("language", 2));
			request.putExtra("member_id", user.getStringExtra("member_id"));
			break;
		case 3:
			request.addMainFlags(200);
			request.putExtra("language", ((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));
			break;
		}
		return request;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_portfolio_anywhere_details, container, false);

		pager = (ViewPager) v.findViewById(R.id.view_pager);
		detailsButton = (Button) v.findViewById(R.id.button_portfolio_details);
		newsButton = (Button) v.findViewById(R.id.button_portfolio_news);
		allocationButton = (Button) v.findViewById(R.id.button_portfolio_asset_allocation);
		methodTextView = (TextView) v.findViewById(R.id.text_view_method);
		lastUpdateTextView = (TextView) v.findViewById(R.id.text_view_last_update);
		changePortfolioLayout = (LinearLayout) v.findViewById(R.id.linear_layout_change_portfolio);
		nameTextView = (TextView) v.findViewById(R.id.text_view_name);
		pagerLayout = (RelativeLayout) v.findViewById(R.id.relative_layout_portfolio_pager);
		chartWebView = (WebView) v.findViewById(R.id.web_view_chart);
		return v;
	}

	/**
	 * Lists and adapters are built only when details is null, so a recreated view keeps its data,
	 * while the defaults below are reset every time. This method reads arguments and setting,
	 * which onRestoreState assigns. A missing "position" key reads as 0.
	 */
	@Override
	protected void onViewCreated(final View container) {
		if (details == null) {
			details = new ArrayList<>();
			detailsAdapter = new PortfolioDetailsAdapter(getActivity(), details);
			detailsPagerAdapter = new PortfolioPagerAdapter(detailsAdapter, this, this);

			portfolios = new ArrayList<>();
			news = new ArrayList<>();
			MainActivity activity = (MainActivity) getActivity();
			newsAdapter = new SectionedListAdapter<News, String>(
					getActivity(),
					new NewsHeadlineAdapter2(getActivity(), news, null, null, setting, activity.getAppVersion(), null, null,
							null, null, null),
					R.layout.list_item_header);
			allocationAdapter = new PortfolioDetailPagerAdapter(newsAdapter, this, this);
		}

		// Default Data:
		portfolioId = 0;
		pageNo = 1;
		if (arguments != null) {
			selectedPosition = arguments.getInt("position");
			tab = arguments.getInt("tab", 0);
		}
		quality = 2;
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);


		// user and setting are fetched again on each restore; requests, labels and onPause all
		// depend on them being non-null.
		user = ((MainActivity) getActivity()).getCurrentUser();
		setting = ((MainActivity) getActivity()).getSetting();


		// Without fragment arguments, the bundle that onPause stored in the setting under "pa_details"
		// restores the tab and position.
		if ((arguments = getArguments()) == null) {
			arguments = setting.getBundleExtra("pa_details");
		}
	}

	/**
	 * Event 26 opens page 46 with the loaded details, the selected portfolio's id and name, and
	 * the current page. The superclass still receives every event.
	 */
	@Override
	public void onReceiveEvent(int eventId) {
		MainActivity activity = (MainActivity) getActivity();
		// The extra check is that the lists exist and that selectedPosition indexes portfolios.
		if (eventId == 26 && portfolios != null && details != null && selectedPosition < portfolios.size()) {
			Bundle args = new Bundle();
			args.putParcelableArrayList("list", details);
			args.putInt("id", portfolios.get(selectedPosition).getIntExtra("id", 0));
			args.putString("name", portfolios.get(selectedPosition).getStringExtra("name"));
			args.putInt("page_no", pageNo);
			activity.openPageWithArgs(46, args);
		}
		super.onReceiveEvent(eventId);
	}

	@Override
	protected void onBindViews(final View container) {
		if (getString(R.string.is_tablet).equals("true")) {
			chartWebView.setInitialScale(AppConstants.webViewInitialScale);
		}
		pager.setOnPageChangeListener(this);
		pager.setAdapter(detailsPagerAdapter);
		detailsButton.setOnClickListener(this);
		newsButton.setOnClickListener(this);
		allocationButton.setOnClickListener(this);


		changePortfolioLayout.setVisibility(View.GONE);
		changePortfolioLayout.setOnClickListener(this);


		chartWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		chartWebView.setBackgroundColor(getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));

		// The quote-type label shows real-time when real_time_portfolio is 42 or the user has full
		// access, matching the rule for news and allocation requests.
		boolean realTimePortfolio = setting.getIntExtra("real_time_portfolio", 2) == 42;
		((MainActivity) getActivity()).setQuoteTypeLabel((realTimePortfolio || ((MainActivity) getActivity()).hasFullAccess()) ? R.string.real_time : R.string.delay_quote);

	}

	/**
	 * Only flags 236, 240 and 244 map to a page name; list and news-indicator requests (200, 300)
	 * report nothing. The URL is the activity's base URL for the user's access level plus the page
	 * name.
	 */
	@Override
	public void onRequestPrepared(final Request req) {
		String page = null;
		if (req.getMainFlags() == 236) {
			page = "portfoliodetails";
		} else if (req.getMainFlags() == 240) {
			page = "portfolionews";
		} else if (req.getMainFlags() == 244) {
			page = "portfolioallocation";
		}

		if (page != null) {
			final MainActivity ma = (MainActivity) getActivity();
			final int lang = ma.getSetting().getIntExtra("language", 0);
			ma.reportEvent(ma.getBaseUrl(ma.hasFullAccess(), lang) + page);
		}
	}



	@Override
	public void onPageScrollStateChanged(final int state) {
	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
	}



	/**
	 * A bundle is created when none exists. When arguments is the fragment's own arguments bundle,
	 * it is modified in place before being stored in the setting.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (arguments == null) {
			arguments = new Bundle();
		}
		arguments.putInt("tab", tab);
		arguments.putInt("position", selectedPosition);
		setting.putExtra("pa_details", arguments);
	}

	/**
	 * Repeats the last request type with the current pageNo, so a refresh keeps the visible page
	 * and tab.
	 */
	@Override
	public void onRefreshTick() {
		requestData();
	}



	/**
	 * Every resume starts from the portfolio list; the tab request follows only after the list
	 * reply arrives.
	 */
	@Override
	public void onResume() {
		super.onResume();
		requestPortfolioList();
	}

	@Override
	public void onClick(final View clickedView) {
		final int id = clickedView.getId();
		switch (id) {
		case R.id.button_portfolio_details:
			showDetails();
			break;
		case R.id.button_portfolio_news:
			showNews();
			break;
		case R.id.button_portfolio_asset_allocation:
			showAllocation();
			break;
		case R.id.linear_layout_change_portfolio:
			showPortfolioPicker();
			break;
		}
	}

	/**
	 * From the popup, a new position updates portfolioId and replays the tab; picking the same
	 * entry only dismisses the popup. In the list, row 0 is ignored, row 1 opens the picker, and
	 * row p≥2 maps to item p−2. For example, row 3 opens details entry 1.
	 */
	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View itemView, final int position, final long id) {
		final MainActivity activity = (MainActivity) getActivity();
		if (adapterView.getAdapter() instanceof PopupListAdapter) {
			activity.dismissPendingFragment();
			if (position != selectedPosition) {
				selectedPosition = position;
				portfolioId = portfolios.get(position).getIntExtra("id", 0);
				restoreTab();
			}
		} else if (position != 0) {
			final int innerPosition = position - 1;
			if (isDetailsTab) {
				if (innerPosition == 0) {
					showPortfolioPicker();
				} else {
					activity.showPage(details.get(position - 2).getIntExtra("symbol", 0));
				}
			} else if (isNewsTab) {
				if (innerPosition == 0) {
					showPortfolioPicker();
				} else {
					final News news = (News) newsAdapter.getItem(position - 2);
					final String id1 = news.getStringExtra("news_id");
					final String sourceId = news.getStringExtra("source_id");
					setting.addReadNews(sourceId + id1);

					PreferenceStore.saveReadNews(getActivity(), setting);
					AppUtils.openNewsByType(setting, news, getPageMode());
					activity.openPage(33);
				}
			}
		}
	}

	@Override
	public void onPageSelected(final int selectedPageIndex) {
		// Pager pages are zero-based and the server page is one-based: selecting index 2 requests
		// page 3.
		pageNo = selectedPageIndex + 1;
		requestData();
	}

	@Override
	public void onResponse2(final Response resp) {
		MainActivity activity = (MainActivity) getActivity();
		// The loading dialog is dismissed for every reply, including failures. A reply without a
		// status reads as 5 and is ignored like any other non-zero status.
		activity.dismissLoadingDialog();
		if (resp.getIntExtra("status", 5) == 0) {
			final Request req = (Request) resp.getParcelableExtra("request");
			// The echoed request's flags identify which of the five reply kinds this is.
			final int flags = req.getMainFlags();
			if (flags == 200) {
				final ArrayList<? extends Parcelable> p = resp.getParcelableArrayListExtra("body");
				portfolios.clear();
				portfolios.addAll((ArrayList<PortfolioAnywhere>) p);
				// selectedPosition, restored from arguments or the saved bundle, falls back to the
				// first portfolio when past the end; portfolioId stays 0 until a portfolio is found.
				if (selectedPosition >= portfolios.size()) {
					selectedPosition = 0;
				}
				if (!portfolios.isEmpty()) {
					portfolioId = portfolios.get(selectedPosition).getIntExtra("id", 0);
					restoreTab();
				}
			} else if (flags == 236) {
				portfolio = (PortfolioAnywhere) resp.getParcelableExtra("body");
				final int totalPageNo = portfolio.getIntExtra("total_page_no", 0);

				LayoutInflater.from(getActivity());

				// This local shadows the field; the field list is refilled in place so
				// detailsAdapter keeps its reference.
				final ArrayList<PortfolioAnywhereDetails> details = portfolio.getParcelableArrayListExtra("DETAILS");
				this.details.clear();
				this.details.addAll(details);
				final int numDetails = this.details.size();

				// Symbols are collected in display order for the flags-300 request; an empty page
				// sends an empty array.
				int stockCodes[] = new int[numDetails];
				int stockCode = 0;
				for (int i = 0; i < numDetails; i++) {
					stockCode = this.details.get(i).getIntExtra("symbol", 0);
					stockCodes[i] = stockCode;
				}
				Request request = new Request();
				request.setAction(logTag);
				request.addMainFlags(300);
				request.putExtra("code_list", stockCodes);
				request.putExtra("language", setting.getIntExtra("language", 2));
				((MainActivity) getActivity()).sendRequest(request, this);

				detailsAdapter.notifyDataSetChanged();
				detailsPagerAdapter.setPortfolio(portfolio);
				detailsPagerAdapter.setPageCount(totalPageNo);
				// When the setting is enabled, onDataRefresh recomputes change values from the
				// data master before the pager is redrawn.
				if (activity.isSettingEnabled()) {
					onDataRefresh();
				}
				detailsPagerAdapter.notifyDataSetChanged();

				// An empty page shows the summary row and "N/A" in place of the last-update time.
				if (this.details.size() == 0) {
					changePortfolioLayout.setVisibility(View.VISIBLE);

					nameTextView.setText(portfolio.getStringExtra("name"));
					lastUpdateTextView.setText("N/A");
					bindPortfolioView(getActivity(), changePortfolioLayout, portfolio, false);

				} else {
					changePortfolioLayout.setVisibility(View.GONE);
					final long lastUpdate = portfolio.getLongExtra("last_update", 0);
					lastUpdateTextView.setText(LogonConfig.dateTimeFormat.format(new Date(lastUpdate)));
					detailsPagerAdapter.notifyDataSetChanged();
				}
				// Uses the quality that was sent with the request, so a delayed request with
				// real_time_portfolio 42 shows the delayed-portfolio text.
				if (quality == 0) {
					methodTextView.setText(R.string.real_time_request);
				} else {
					final boolean realTimePortfolio = setting.getIntExtra("real_time_portfolio", 2) == 42;
					methodTextView.setText(realTimePortfolio ? R.string.portfolio_details_quote_delayed : R.string.delay_15_mins);
				}

			} else if (flags == 240) {
				portfolio = (PortfolioAnywhere) resp.getParcelableExtra("body");
				final int totalPageNo = portfolio.getIntExtra("total_page_no", 0);

				final ArrayList<? extends Parcelable> p = portfolio.getParcelableArrayListExtra("news");
				news.clear();
				news.addAll((ArrayList<News>) p);
				newsAdapter.clearSections();
				// A section header is placed at each index whose stock_code differs from the item
				// before it, formatted as a five-digit code plus the stock name. Codes 5, 5, 700
				// give headers at 0 and 2. Because lastStockCode starts at 0, a first item with
				// code 0 gets no header.
				int lastStockCode = 0, stockCode = 0;
				for (int i = 0; i < news.size(); i++) {
					News newsItem = news.get(i);
					stockCode = newsItem.getIntExtra("stock_code", 0);
					if (lastStockCode != stockCode) {
						lastStockCode = stockCode;
						newsAdapter.setItemAt(i, AppUtils.formatFixed(stockCode, 5, false) + " " +
								newsItem.getStringExtra("stock_name"));
					}
				}
				newsAdapter.notifyDataSetChanged();
				allocationAdapter.setPortfolio(portfolio);
				allocationAdapter.setPageCount(totalPageNo);
				allocationAdapter.notifyDataSetChanged();

				// The empty state needs both no news and a total_page_no of 0.
				if (news.size() == 0 && portfolio.getIntExtra("total_page_no", 0) == 0) {
					changePortfolioLayout.setVisibility(View.VISIBLE);

					nameTextView.setText(portfolio.getStringExtra("name"));
					lastUpdateTextView.setText(R.string.nan);
					bindPortfolioView(getActivity(), changePortfolioLayout, portfolio, false);

				} else {
					changePortfolioLayout.setVisibility(View.GONE);
					final long lastUpdate = portfolio.getLongExtra("last_update", 0);
					lastUpdateTextView.setText(LogonConfig.dateTimeFormat.format(new Date(lastUpdate)));
					allocationAdapter.notifyDataSetChanged();
				}
				if (activity.hasFullAccess() || setting.getIntExtra("real_time_portfolio", 2) == 42) {
					methodTextView.setText(R.string.real_time_request);
				} else {
					methodTextView.setText(R.string.delay_15_mins);
				}

			} else if (flags == 244) {
				changePortfolioLayout.setVisibility(View.VISIBLE);
				portfolio = (PortfolioAnywhere) resp.getParcelableExtra("body");

				bindPortfolioView(getActivity(), changePortfolioLayout, portfolio, false);

				final long lastUpdate = portfolio.getLongExtra("last_update", 0L);
				lastUpdateTextView.setText(LogonConfig.dateTimeFormat.format(new Date(lastUpdate)));

				if (activity.hasFullAccess() || setting.getIntExtra("real_time_portfolio", 2) == 42) {
					methodTextView.setText(R.string.real_time_request);
				} else {
					methodTextView.setText(R.string.delay_15_mins);
				}

				// The chart URL is built from the portfolioId current when the reply arrives.
				chartWebView.loadUrl(buildChartUrl());
			} else if (flags == 300) {
				// Each entry with a positive news_indicator copies that value into has_news on
				// every detail row with the same symbol; rows with no match keep their previous
				// value.
				final ArrayList<News> newsList = resp.getParcelableArrayListExtra("body");
				for (News news : newsList) {
					final int newsIndicator = news.getIntExtra("news_indicator", 0);
					if (newsIndicator > 0) {
						final int stockCode = news.getIntExtra("stock_code", 0);
						for (PortfolioAnywhereDetails stock : details) {
							if (stock.getIntExtra("symbol", 0) == stockCode) {
								stock.putExtra("has_news", news.getIntExtra("news_indicator", 0));
							}
						}

					}
				}
				detailsAdapter.notifyDataSetChanged();
			}
		}
	}


	/**
	 * Does nothing for a null portfolio. The container must hold the name, P/L, cost and
	 * total-value views, plus the page-number view when applyPageNo is true. P/L is shown as
	 * amount/percent%, and a "+" is added before both parts only when profit is positive.
	 */
	public static void bindPortfolioView(Context context, View container, PortfolioAnywhere portfolio,
			boolean applyPageNo) {
		if (portfolio == null) {
			return;
		}

		final TextView nameTextView = (TextView) container.findViewById(R.id.text_view_name);
		nameTextView.setText(portfolio.getStringExtra("name"));
		if (applyPageNo) {
			final TextView pageNoTextView = (TextView) container.findViewById(R.id.text_view_page_no);
			pageNoTextView.setText(String.valueOf(portfolio.getIntExtra("page_no", 0)));
		}
		final TextView plTextView = (TextView) container.findViewById(R.id.text_view_pl);
		final float profit = portfolio.getFloatExtra("profit", 0);
		if (profit > 0) {
			plTextView.setText("+" + AppUtils.formatFixed(profit, 1, true)
					+ "/+" + AppUtils.formatDecimal(portfolio.getFloatExtra("pct_profit", 0), 1) + "%");
		} else if (profit < 0) {
			plTextView.setText(AppUtils.formatFixed(profit, 1, true)
					+ "/" + AppUtils.formatDecimal(portfolio.getFloatExtra("pct_profit", 0), 1) + "%");
		} else {
			plTextView.setText(AppUtils.formatFixed(profit, 1, true)
					+ "/" + AppUtils.formatDecimal(portfolio.getFloatExtra("pct_profit", 0), 1) + "%");
		}

		// The colour depends on the sign of profit, so zero and negative values follow
		// AppUtils.setChangeColor's rules.
		AppUtils.setChangeColor(context.getResources(), plTextView, profit);

		final TextView costTextView = (TextView) container.findViewById(R.id.text_view_cost);
		costTextView.setText(AppUtils.formatFixed(portfolio.getFloatExtra("cost", 0), 1, true));
		final TextView totalValueTextView = (TextView) container.findViewById(R.id.text_view_total_value);
		totalValueTextView.setText(AppUtils.formatFixed(portfolio.getFloatExtra("total_cap", 0), 1, true));
	}

	/**
	 * Reads the "iponewlisting" HK map from the data master. For each entry whose code matches a
	 * detail symbol, it sets change = last − price and pct_change = change / price × 100. For
	 * example, last 10.5 and price 10 give change 0.5 and 5%. A price of 0 sets both to NaN; a
	 * last of 0 leaves the previous values. Any exception is logged and swallowed.
	 */
	@Override
	protected void onDataRefresh() {
		try {
			AppUtils.logInfo(logTag, "loadBinaryData");
			final Map<?, ?> dfs = ((MWinnerApplication) getActivity().getApplication()).getDataManagerInstance()
					.<DataField>getDataMaster2("iponewlisting", Market.HK).getMap();
			dfs.size();
			for (final Object entry : dfs.values()) {
				final TypedAccessor da = (DataField) entry;
				final int code = AppUtils.parseIntSafe(da.getRef(30000).toString());
				final float price = da.getFloat(100001);
				for (final PortfolioAnywhereDetails stock : details) {
					if (code == stock.getIntExtra("symbol", 0)) {
						if (Float.compare(price, 0f) == 0) {
							// no reference price -> change is unknown
							stock.putExtra("change", Float.NaN);
							stock.putExtra("pct_change", Float.NaN);
						} else {
							final float last = stock.getFloatExtra("last", 0);
							if (Float.compare(last, 0f) == 0) {
								// no last -> price change can't be computed
							} else {
								final float change = last - price;
								stock.putExtra("change", change);
								stock.putExtra("pct_change", change / price * 100);
							}
						}
					}

				}
				// Runs once per map entry, not once per refresh.
				detailsAdapter.notifyDataSetChanged();
			}
		} catch (final Exception e) {
			AppUtils.logException(e);
		}
		
	}


}
