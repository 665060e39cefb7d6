/*
 * Shows the securities related to one stock code as a sortable list, fetched in two steps: a
 * request with id 248 returns the related codes for mStockCode, and its response sends a request
 * with id 136 for those codes' details. Each detail response replaces mOrigListStock, and
 * sortingList copies it into mOrderedListStock, which is the list the adapters display; section
 * headers describing update quality are then added. Header taps cycle a sorting option and a popup
 * picks which pair of data fields the columns show, both persisted through PreferenceStore.
 * Logged-in paid users get polling on resume, others pull-to-refresh. loadBinaryData rebuilds a
 * ChartController and hands it to the innermost StockAdapter so expanded rows can query charts.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.valletro.android.dm.C;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.ctrl.IViewController;
import com.valletro.dzh.R;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Res;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.adapter.HashSectionListAdapter;
import com.valletro.mwinner.adapter.LiteStockAdapter;
import com.valletro.mwinner.adapter.PopupWindowAdapter;
import com.valletro.mwinner.adapter.SlideExpandableListAdapter;
import com.valletro.mwinner.adapter.StockAdapter;
import com.valletro.mwinner.adapter.StockExpandableListAdapter;
import com.valletro.mwinner.comparator.StockFieldComparator;
import com.valletro.mwinner.controller.ChartController;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.BounceListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RelatedSecuritiesFragment extends BaseFragment implements View.OnClickListener, SlideExpandableListAdapter.RowExpandListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * Job indexes passed to obtainRequest; onCreateRequest turns them into server request ids 248
	 * and 136.
	 */
	private static final int JOB_DOWNLOAD_RELATED_SECURITIES = 1;
	private static final int JOB_DOWNLOAD_STOCK_DETAIL = 2;
	
	/**
	 * Values stored under "related_securities_sorting"; SORTING_DATA_1 and SORTING_DATA_2 sort
	 * descending by the first or second field of the selected data type.
	 */
	private static final int SORTING_NONE = 0;
	private static final int SORTING_CODE = 1;
	private static final int SORTING_DATA_1 = 2;
	private static final int SORTING_DATA_2 = 3;
	
	private ListView mBounceListView;
	/**
	 * mOrigListStock keeps server order; mOrderedListStock is the sorted copy given to the
	 * adapters, so it is refilled in place rather than reassigned.
	 */
	private List<Stock> mOrigListStock;
	private List<Stock> mOrderedListStock;
	private StockFieldComparator mStockFieldComparator;
	private HashSectionListAdapter<Stock, String> mAdapter;
	/**
	 * Level 1 selects the lite adapter; any other level uses the expandable StockAdapter with
	 * chart support.
	 */
	private int nDisplayLevel;
	private View mSortCode;
	private View mHeaderLowHigh, mHeaderPremium;
	private TextView mSortDataField1, mSortDataField2;
	private Setting mSetting;
	/**
	 * Code whose related securities are loaded, taken from the latest search list or set by
	 * executeRelatedSecuritiy.
	 */
	private int mStockCode;
	/**
	 * Codes from the last 248 response, sent as "code_list" in every detail request.
	 */
	private ArrayList<Integer> mListRelatedSecuritiesCode;
	private ChartController mChartController;
	private View mLayoutRelatedStock;
	private ArrayList<String> mPopupList;
	/**
	 * mSelectedDataType[0] is the popup position of the chosen data type; mArrayDataTypeId
	 * converts that position to the data type id used for columns, fields and type_id.
	 */
	private int[] mSelectedDataType;
	private int[] mArrayDataTypeId;

	@Override
	protected Request onCreateRequest(final int wIndex) {
		Request request = new Request();
		switch (wIndex) {
		case JOB_DOWNLOAD_RELATED_SECURITIES:
			request.setRequestId(248, 0);
			break;
		case JOB_DOWNLOAD_STOCK_DETAIL:
			request.putExtra("language", mSetting.getIntExtra("language", 0));
			String memberId = "null";
			MainActivity mainActivity = (MainActivity) getActivity();
			if (mainActivity.isLogin()) {
				memberId = mainActivity.getCurrentUser().getStringExtra("member_id");
			}
			request.putExtra("member_id", memberId);
			// is_update is false on the first load, when nothing is displayed yet, and true once
			// rows exist.
			request.putExtra("is_update", !mOrderedListStock.isEmpty());
			request.setRequestId(136, 0);
			// Paid users ask for quality 0, others 2; onResponse reads this value back from the
			// echoed request to choose the section headers.
			request.putExtra("quality", ((MainActivity) getActivity()).isPaidUser() ? 0 : 2);//depends on user's usage
			break;
		default:
			// Unknown job indexes produce no request.
			request = null;
			break;
		}
		return request;
	}

	@Override
	protected void onPreCreateView(final Bundle savedInstanceState) {
		mSetting = ((MainActivity) getActivity()).getSetting();
		ArrayList<Integer> latestSearchList = mSetting.getIntegerArrayListExtra("latest_search");
		// An empty latest search list is seeded with code 1 and saved, so get(0) below cannot fail
		// on an empty list.
		if (latestSearchList.size() == 0) {
			latestSearchList.add(1);
			
			// Update Settings on Preference
			mSetting.addLatestSearch(1);
			PreferenceStore.saveLatestSearch(getActivity(), mSetting);
		}
		mStockCode = (latestSearchList.get(0));
		
		// Restores the saved data type position array; element 0 is the popup selection.
		mSelectedDataType = mSetting.getIntArrayExtra("related_securities_data_type_position");
	}

	@Override
	protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the watchlist layout; its top margin is zeroed and any banner hidden because this
		// screen does not use them.
		View v = inflater.inflate(R.layout.fragment_watchlist, container, false);
		
		FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) v.getLayoutParams();
		layoutParam.topMargin = 0;
		v.setLayoutParams(layoutParam);
		
		mSortCode = v.findViewById(R.id.text_view_sort_code);
		mHeaderLowHigh = (TextView) v.findViewById(R.id.text_view_header_low_high);
		mHeaderPremium = (TextView) v.findViewById(R.id.text_view_header_premium);
		mSortDataField1 = (TextView) v.findViewById(R.id.text_view_sort_data_field_1);
		mSortDataField2 = (TextView) v.findViewById(R.id.text_view_sort_data_field_2);
		
		mBounceListView = (ListView) v.findViewById(R.id.bounce_list_view);
    	if (v.findViewById(R.id.layout_banner) != null) {
    		v.findViewById(R.id.layout_banner).setVisibility(View.GONE);
    	}
    	
		return v;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onInitView(View v) {
		mStockFieldComparator = new StockFieldComparator();
		mListRelatedSecuritiesCode = new ArrayList<Integer>();
		// Lists are created only once and survive view recreation, because the adapter built below
		// holds a reference to mOrderedListStock.
		if ((mOrigListStock == null)) {
			mOrigListStock = new ArrayList<Stock>();
			mOrderedListStock = new ArrayList<Stock>();
		}
		
		if (mAdapter == null) {
			nDisplayLevel = mSetting.getIntExtra("data_display_level", 2);
			// The adapter chain is section adapter over either the lite adapter or the expandable
			// wrapper around StockAdapter; setDataType and loadBinaryData unwrap this chain later.
			if (nDisplayLevel == 1) {
				LiteStockAdapter adapter = new LiteStockAdapter(getActivity(), mOrderedListStock);
				mAdapter = new HashSectionListAdapter<Stock, String>(getActivity(), adapter, R.layout.list_item_header);
			} else {
				StockAdapter adapter = new StockAdapter(getActivity(), mOrderedListStock, mChartController, this);
				ListAdapter expendAdapter = new StockExpandableListAdapter(adapter, this);
				mAdapter = new HashSectionListAdapter<Stock, String>(getActivity(), expendAdapter, R.layout.list_item_header);
			}
		}
		// Positions 0 to 3 map to ids 0 to 3, matching the four popup entries added below in the
		// same order.
		mArrayDataTypeId = new int[] {0, 1, 2, 3};//wheel number of data type index converts to data type id
		mPopupList = new ArrayList<String>();
		mPopupList.add(getString(R.string.data_type_chg_chg_pct));
		mPopupList.add(getString(R.string.data_type_volume_turnover));
		mPopupList.add(getString(R.string.data_type_pe_yield));
		mPopupList.add(getString(R.string.data_type_nav_update_premium));
	}

	@Override
	protected void onSetView(View v) {
		// Scroll callbacks are only registered for the expandable (non-lite) list.
		mBounceListView.setAdapter(mAdapter);
		mBounceListView.setOnItemClickListener(this);
		if (nDisplayLevel != 1) {
			mBounceListView.setOnScrollListener(this);
		}
		//paid user don't need refresh
		if (((MainActivity) getActivity()).isLogin() && ((MainActivity) getActivity()).isPaidUser()) {
			((BounceListView) mBounceListView).setBouceRefreshHeaderVisibility(View.INVISIBLE);
		} else {
			((BounceListView) mBounceListView).setOnRefreshListener(this);
		}
		mSortCode.setOnClickListener(this);
		mSortDataField1.setOnClickListener(this);
		mSortDataField2.setOnClickListener(this);
		mHeaderPremium.setOnClickListener(this);
		
		// setDataType also sends a detail request with the codes currently known, then the saved
		// sort is applied, which re-sorts and selects the matching header.
		setDataType(mSelectedDataType);
		setSortingOption(mSetting.getIntExtra("related_securities_sorting", 0));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume fetches the related codes again for mStockCode, so a code set by
		// executeRelatedSecuritiy is reloaded here.
		Request request = obtainRequest(JOB_DOWNLOAD_RELATED_SECURITIES);
		request.putExtra("code", mStockCode);
		((MainActivity) getActivity()).execute(request, this);
		//only paid user enable polling
		if (((MainActivity) getActivity()).isLogin() && ((MainActivity) getActivity()).isPaidUser()) {
			((BounceListView) mBounceListView).setBouceRefreshHeaderVisibility(View.INVISIBLE);
			((BounceListView) mBounceListView).setOnRefreshListener((BounceListView.BounceListener) null);
			// Polling interval comes from the user's "polling_interval", defaulting to 15000 ms.
			super.setPollingInterval(((MainActivity) getActivity()).getCurrentUser().getIntExtra("polling_interval", 15 * 1000));
			super.startPolling();

		} else {
			((BounceListView) mBounceListView).setBouceRefreshHeaderVisibility(View.VISIBLE);
			((BounceListView) mBounceListView).setOnRefreshListener(this);
		}
	}

	@Override
	public void onPause() {
		// Chart activity and polling are stopped before the base class pauses.
		if ((mChartController != null) && (mChartController.isActivated())) {
			mChartController.deactivate();
		}
		super.stopPolling();
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		// Controller is destroyed and cleared so rowExpand and ack cannot reach it after the view
		// is gone.
		if (mChartController != null) {
			mChartController.destroyAll();
			mChartController = null;
		}
		super.onDestroyView();
	}

	@Override
	protected void loadBinaryData() {
		// Any previous controller is deactivated and destroyed first so only one is live at a
		// time.
		if ((mChartController != null) && (mChartController.isActivated())) {
			mChartController.deactivate();
		}
		if (mChartController != null) {
			mChartController.destroyAll();
			mChartController = null;
		}
		mChartController = new ChartController(getActivity()) {

			// Called when chart data arrives; the list is redrawn only while the fragment reports
			// it is ready.
			@Override
			public void ack() {
				if(RelatedSecuritiesFragment.this.isReady(null)) {
					RelatedSecuritiesFragment.this.mAdapter.notifyDataSetChanged();
				}
			}			
		};
		mChartController.start();
		// Messages are flushed immediately rather than queued, and anything already queued is
		// flushed now.
		mChartController.getViewController().setMessageFlushLevel(IViewController.MessageFlushLevel.IMMEDIATE);
		mChartController.getViewController().flushQueuedMessage();	
		// Unwraps the section and expandable wrappers down to the base adapter; only a
		// StockAdapter accepts the controller, the lite adapter is left as is.
		ListAdapter adapter = mAdapter;
		while (adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof StockAdapter) {
			((StockAdapter) adapter).setChartController(mChartController);
		}
		// Without resumed binary data a fresh refresh is started; otherwise existing rows are just
		// redrawn with the new controller.
		if (!bResumeWithBinayData) {
			onRefresh();
		} else {
		mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResponse(Response response) {
		// Any status other than 0, including a missing status (default 5), drops the response
		// before the base class sees it.
		if (response.getIntExtra("status", 5) != 0) {
			return;
		}
		super.onResponse(response);
		Request request = (Request) response.getParcelableExtra("request");
		Header header = (Header) response.getParcelableExtra("header");
		ArrayList<Stock> listStocks = null;
		ArrayList<Integer> listCodes = null;
		String title1 = "";
		String title1_value = "";
		String title2 = "";
		String title2_value = "";
		switch (request.getRequestId()) {
		// The related code list is replaced, then the detail request for those codes is chained.
		case 248:
			listCodes = response.getIntegerArrayListExtra("body");
			mListRelatedSecuritiesCode.clear();
			mListRelatedSecuritiesCode.addAll(listCodes);
			requestRelatedSecuritiesDetail();
			break;
		// New details replace the original list; sortingList then rebuilds the displayed list with
		// the current sort before headers are added.
		case 136:
			listStocks = response.getParcelableArrayListExtra("body");
			mOrigListStock.clear();
            mOrigListStock.addAll(listStocks);
			mAdapter.clear();

			sortingList();
			((BounceListView) mBounceListView).setRefreshing(false);
			// The quality sent in the request decides the headers: 0 and 2 give one header at row
			// 0, 1 may add a second.
			switch (request.getIntExtra("quality", -1)) {
			case 0:
				title1 = "";
				//realtime for paid user
				if (((MainActivity) getActivity()).isPaidUser()) {
					title1 =  getString(R.string.auto_update_streaming);
				} else {
					//realtime for non-paid user
					title1 =  getString(R.string.real_time_request);
				}
				if (!((MainActivity) getActivity()).isPaidUser()) {//non-paid user
					// The last update time is shown only for non-paid users; a missing value
					// formats as epoch 0.
					title1_value = C.DATE_FORMAT_NO_SECOND.format(new Date(header.getLongExtra("last_update", 0L)));
				}
				// Header text is title and value joined by ";", e.g. title plus an empty value for
				// paid users.
				mAdapter.addHeader(0, title1 + ";" + title1_value);
				break;
			case 1:
				//realtime for paid user
				if (((MainActivity) getActivity()).isPaidUser()) {
					title1 =  getString(R.string.auto_update_streaming);
				} else {
					// With more than 20 rows, the first 20 are labelled real time and a second
					// header at row 20 marks the rest as delayed using "last_update1"; e.g. 35
					// rows give headers at 0 and 20, while exactly 20 rows give only the first.
					if (mOrderedListStock.size() > 20) {
						//realtime 1~20 for non-paid user
						title1 =  getString(R.string.real_time_1_20);
					} else {
						//realtime for non-paid user
						title1 =  getString(R.string.real_time_request);
					}
				}
				if (!((MainActivity) getActivity()).isPaidUser()) {//non-paid user
					title1_value = C.DATE_FORMAT_NO_SECOND.format(new Date(header.getLongExtra("last_update", 0L)));
				}
				mAdapter.addHeader(0, title1 + ";" + title1_value);
				if (mOrderedListStock.size() > 20) {
					//delay for non-paid user
					title2 =  getString(R.string.delay_15_mins);
					title2_value = C.DATE_FORMAT_NO_SECOND.format(new Date(header.getLongExtra("last_update1", 0L)));
					mAdapter.addHeader(20, title2 + ";" + title2_value);
				}
				break;
			case 2:
				//delay for non-paid user
				title1 =  getString(R.string.delay_15_mins);
				title1_value = C.DATE_FORMAT_NO_SECOND.format(new Date(header.getLongExtra("last_update", 0L)));
				mAdapter.addHeader(0, title1 + ";" + title1_value);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		mAdapter.notifyDataSetChanged();
		// Half a second after the list changes, an idle scroll state is reported for the list.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onScrollStateChanged(mBounceListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			}
		}, 500L);
	}

	@Override
	public void onClick(View v) {
		// The current sort is read back from settings, so each tap moves one step from the
		// persisted state.
		int sort = mSetting.getIntExtra("related_securities_sorting", 0);
		switch (v.getId()) {
		// Code header toggles between code sort and no sort.
		case R.id.text_view_sort_code:
			switch (sort) {
			case SORTING_CODE:
				setSortingOption(SORTING_NONE);
				break;
			default:
				setSortingOption(SORTING_CODE);
				break;
			}
			break;
		// Premium header toggles the first-field sort, which is premium_pct for the NAV data type.
		case R.id.text_view_header_premium:
			switch (sort) {
			case SORTING_DATA_1:
				setSortingOption(SORTING_NONE);
				break;
			default:
				setSortingOption(SORTING_DATA_1);
				break;
			}
			break;
		// Data headers cycle data 1, data 2, none; from none they start at data 1 unless the
		// premium header is showing, e.g. for NAV, where field 1 is hidden and the premium header
		// owns data 1, so the cycle jumps straight to data 2 (etf_nav).
		case R.id.text_view_sort_data_field_1:
		case R.id.text_view_sort_data_field_2:
			switch (sort) {
			case SORTING_DATA_1:
				setSortingOption(SORTING_DATA_2);
				break;
			case SORTING_DATA_2:
				setSortingOption(SORTING_NONE);
				break;
			default:
				if (!mHeaderPremium.isShown()) {
					setSortingOption(SORTING_DATA_1);
				} else {
					setSortingOption(SORTING_DATA_2);
				}
				break;
			}
			break;
		// The stock id is stored as a tag keyed by the view's own id; it is saved with from_page
		// 16 before switching to fragment 8.
		case R.id.layout_chart:
			String stockId = (String) v.getTag(v.getId());
			MainActivity mainActivity = (MainActivity) getActivity();
			if (stockId != null) {
				ChartSetting chartSetting = mainActivity.getChartSetting();
				chartSetting.putExtra("from_page", 16);
				chartSetting.putExtra("stock_id", stockId);
				PreferenceStore.saveStockIds(mainActivity, chartSetting);
				mainActivity.onChangeFragment(8);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
	}

	@Override
	public void onScrollStateChanged(AbsListView parent, int scrollState) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MainActivity mainActivity = (MainActivity) getActivity();
		// Clicks come either from the data type popup or from the related securities list.
		if (parent.getAdapter() instanceof PopupWindowAdapter) {
			
			mainActivity.dismissPopupWindow();
 			// The selection is written into the array, saved, applied to columns and a new detail
 			// request, and sorting is reset to none.
 			mSelectedDataType[0] = position;//save current data type
			mSetting.putExtra("related_securities_data_type_position", mSelectedDataType);
			PreferenceStore.saveMarketCategoryPositions(mainActivity, mSetting);

			//reload Security data
			setDataType(mSelectedDataType);
			setSortingOption(SORTING_NONE);
		} else {
			
			// List header views are subtracted to get the adapter position; a negative result
			// means a header was tapped.
			int nPosition = position - mBounceListView.getHeaderViewsCount();
			if (nPosition >= 0) {
				Object object = mAdapter.getItem(nPosition);
				// Section header rows are not Stock objects and are ignored.
				if (object instanceof Stock) {
					Stock stock = (Stock) object;
					int code = stock.getIntExtra("code", 0);
					// The tapped code becomes the latest search and is saved before switching to
					// fragment 0.
					mSetting.addLatestSearch(code);
					// Update Settings on Preference
					PreferenceStore.saveLatestSearch(getActivity(), mSetting);
					((MainActivity) getActivity()).onChangeFragment(0);
				}
			}
		}
	}

	@Override
	public void rowExpand(Object object) {
		// Expanding a row asks the controller for that stock's chart by code; nothing happens
		// while no controller exists.
		if (mChartController != null) {
			mChartController.query(Integer.valueOf(((Stock) object).getIntExtra("code", 0)));
		}
	}

	/**
	 * This method performs the action of click event of control group.
	 * 
	 * @param id the event id
	 * @param v the view that raised the event
	 */
	@Override
	public void onReceiveEvent(int id, View v) {
		MainActivity mainActivity = (MainActivity) getActivity();
		switch (id) {
		// Event 10 opens the data type popup with the current position marked; its item clicks
		// return to onItemClick because this fragment is the listener.
		case 10: {
			mainActivity.showPopupWindowForList(v,
					R.string.popup_window_desp, mPopupList, this,
					mSelectedDataType[0]);
			break;
		}
		default:
			super.onReceiveEvent(id);
			break;
		}
	}
	
	private void setSortingOption(int value) {
		// Saved first because sortingList reads the option back from settings.
		mSetting.putExtra("related_securities_sorting", value);
		PreferenceStore.saveSortingSettings(getActivity(), mSetting);
		
		((TextView) mSortCode).setShadowLayer(1.0f, 1.0f, 1.0f, getResources().getColor(Res.COLOR_WHITE[Util.THEME]));
		mSortDataField1.setShadowLayer(1.0f, 1.0f, 1.0f, getResources().getColor(Res.COLOR_WHITE[Util.THEME]));
		mSortDataField2.setShadowLayer(1.0f, 1.0f, 1.0f, getResources().getColor(Res.COLOR_WHITE[Util.THEME]));
		((TextView) mHeaderPremium).setShadowLayer(1.0f, 1.0f, 1.0f, getResources().getColor(Res.COLOR_WHITE[Util.THEME]));
		switch (value) {
		case SORTING_NONE:
			mSortCode.setSelected(false);
			mSortDataField1.setSelected(false);
			mSortDataField2.setSelected(false);
			mHeaderPremium.setSelected(false);
			break;
		case SORTING_CODE:
			mSortCode.setSelected(true);
			((TextView) mSortCode).setShadowLayer(1.0f, 1.0f, 1.0f, getResources().getColor(R.color.black));
			mSortDataField1.setSelected(false);
			mSortDataField2.setSelected(false);
			mHeaderPremium.setSelected(false);
			break;
		case SORTING_DATA_1:
			mSortCode.setSelected(false);
			mSortDataField1.setSelected(true);
			mSortDataField1.setShadowLayer(1.0f, 1.0f, 1.0f, getResources().getColor(R.color.black));
			mSortDataField2.setSelected(false);
			// Data 1 also selects the premium header, since both stand for the first field of the
			// data type.
			mHeaderPremium.setSelected(true);
			break;
		case SORTING_DATA_2:
			mSortCode.setSelected(false);
			mSortDataField1.setSelected(false);
			mSortDataField2.setSelected(true);
			mSortDataField2.setShadowLayer(1.0f, 1.0f, 1.0f, getResources().getColor(R.color.black));
			mHeaderPremium.setSelected(false);
			break;
		default:
			break;
		}
		sortingList();
	}

	private void sortingList() {
		// Rebuilt from the original list each time, so SORTING_NONE restores server order.
		mOrderedListStock.clear();
        mOrderedListStock.addAll(mOrigListStock);
		int sort = mSetting.getIntExtra("related_securities_sorting", 0);
		switch (sort) {
		case SORTING_NONE:
			// Nothing To Do.
			break;
		case SORTING_CODE:
			mStockFieldComparator.setAscending(true);
			mStockFieldComparator.setCompareField("code", 0);
			Collections.sort(mOrderedListStock, mStockFieldComparator);
			break;
		case SORTING_DATA_1:
			mStockFieldComparator.setAscending(false);
			// Field name comes from the data type, e.g. position 2 gives "pe" with mode 1; only
			// position 1 (volume / turnover) uses mode 2.
			mStockFieldComparator.setCompareField(getDisplayDataField(mArrayDataTypeId[mSelectedDataType[0]])[0], mSelectedDataType[0] == 1 ? //1 is volume / turnover
					2 : 1);
			Collections.sort(mOrderedListStock, mStockFieldComparator);
			break;
		case SORTING_DATA_2:
			mStockFieldComparator.setAscending(false);
			mStockFieldComparator.setCompareField(getDisplayDataField(mArrayDataTypeId[mSelectedDataType[0]])[1], mSelectedDataType[0] == 1 ? //1 is volume / turnover
					2 : 1);
			Collections.sort(mOrderedListStock, mStockFieldComparator);
			break;
		default:
			break;
		}
		mAdapter.notifyDataSetChanged();
	}

	private void setDataType(int... position) {
		// A null varargs array is ignored and leaves the current selection unchanged.
		if (position != null) {
			mSelectedDataType = position;
			@SuppressWarnings("unchecked")
			ListAdapter adapter = mAdapter.getAdapter(0);
			while (adapter instanceof WrapperListAdapter) {
				adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
			}
			if (adapter instanceof LiteStockAdapter) {
				((LiteStockAdapter) adapter).setDisplayDataColumn(mArrayDataTypeId[mSelectedDataType[0]]);
			}
			// Details are requested again because type_id depends on the data type, then the
			// header labels follow.
			requestRelatedSecuritiesDetail();
			setCurrentDataColumn(mArrayDataTypeId[mSelectedDataType[0]]);
		}
	}
	private void setCurrentDataColumn(int col) {
		// Skipped until the view has been found, since the header fields are only set in
		// onFindView.
		if (mHeaderPremium != null) {
			switch (col) {
			case 0: //"Change / % Change"
				mHeaderLowHigh.setVisibility(View.VISIBLE);
				mHeaderPremium.setVisibility(View.GONE);
				mSortDataField1.setVisibility(View.VISIBLE);
				mSortDataField1.setText(R.string.watchlist_chg);
				mSortDataField2.setText(R.string.watchlist_chg_pct);
				mSortDataField2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.stock_item_secondary_text_size));
				break;
			case 1: //"Volume / Turnover"
				mHeaderLowHigh.setVisibility(View.VISIBLE);
				mHeaderPremium.setVisibility(View.GONE);
				mSortDataField1.setVisibility(View.VISIBLE);
				mSortDataField1.setText(R.string.watchlist_vol);
				mSortDataField2.setText(R.string.watchlist_turn);
				mSortDataField2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.stock_item_secondary_text_size));
				break;
			case 2: //"PE / Yield"
				mHeaderLowHigh.setVisibility(View.VISIBLE);
				mHeaderPremium.setVisibility(View.GONE);
				mSortDataField1.setVisibility(View.VISIBLE);
				mSortDataField1.setText(R.string.watchlist_pe);
				mSortDataField2.setText(R.string.watchlist_yield);	
				mSortDataField2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.stock_item_secondary_text_size));
				break;
			// NAV type hides the low-high header and field 1, shows the premium header and labels
			// field 2 NAV.
			case 3: //premium/nav
				mHeaderLowHigh.setVisibility(View.GONE);
				mHeaderPremium.setVisibility(View.VISIBLE);
				mSortDataField1.setVisibility(View.GONE);
				mSortDataField2.setText(R.string.watchlist_nav);
				mSortDataField2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.stock_item_secondary_text_size));
				break;
			case 4: //mkt cp / 10 day chg
				mHeaderLowHigh.setVisibility(View.VISIBLE);
				mHeaderPremium.setVisibility(View.GONE);
				mSortDataField1.setVisibility(View.VISIBLE);
				mSortDataField1.setText(R.string.watchlist_mark_cap);
				mSortDataField2.setText(R.string.watchlist_10_day_chg);
				mSortDataField2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.stock_item_secondary_text_size));
				break;
			case 5: //1 mon chg / 2mon chg
				mHeaderLowHigh.setVisibility(View.VISIBLE);
				mHeaderPremium.setVisibility(View.GONE);
				mSortDataField1.setVisibility(View.VISIBLE);
				mSortDataField1.setText(R.string.watchlist_1_mon_chg);
				mSortDataField2.setText(R.string.watchlist_2_mon_chg);
				mSortDataField2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.stock_item_secondary_text_size));
				break;
			case 6: //today high  / 52week high
				mHeaderLowHigh.setVisibility(View.VISIBLE);
				mHeaderPremium.setVisibility(View.GONE);
				mSortDataField1.setVisibility(View.VISIBLE);
				mSortDataField1.setText(R.string.watchlist_today_hi);
				mSortDataField2.setText(R.string.watchlist_52w_hi);
				mSortDataField2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.stock_item_secondary_text_size));
				break;
			// Percentage-to-52-week labels use the smaller text size; the other types use the
			// secondary size.
			case 7: //today high  / change to 52week high
				mHeaderLowHigh.setVisibility(View.VISIBLE);
				mHeaderPremium.setVisibility(View.GONE);
				mSortDataField1.setVisibility(View.VISIBLE);
				mSortDataField1.setText(R.string.watchlist_today_hi);
				mSortDataField2.setText(R.string.watchlist_pct_52w_today_hi);
				mSortDataField2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.stock_item_small_text_size));
				break;
			case 8: //today low  / 52week low
				mHeaderLowHigh.setVisibility(View.VISIBLE);
				mHeaderPremium.setVisibility(View.GONE);
				mSortDataField1.setVisibility(View.VISIBLE);
				mSortDataField1.setText(R.string.watchlist_today_lo);
				mSortDataField2.setText(R.string.watchlist_52w_lo);
				mSortDataField2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.stock_item_secondary_text_size));
				break;
			case 9: //today low  / change to 52week low
				mHeaderLowHigh.setVisibility(View.VISIBLE);
				mHeaderPremium.setVisibility(View.GONE);
				mSortDataField1.setVisibility(View.VISIBLE);
				mSortDataField1.setText(R.string.watchlist_today_lo);
				mSortDataField2.setText(R.string.watchlist_pct_52w_today_lo);
				mSortDataField2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.stock_item_small_text_size));
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Returns the two Stock field keys for a data type id, used by sortingList; unknown ids return
	 * null.
	 */
	private String[] getDisplayDataField(int nPosDataType) {
		String[] displayField = null;
		switch (nPosDataType) {
		case 0: //"Change / % Change"
			displayField = new String[]{"change", "pct_change"};
			break;
		case 1: //"Volume / Turnover"
			displayField = new String[]{"volume", "turnover"};
			break;
		case 2: //"PE / Yield"
			displayField = new String[]{"pe", "yield"};
			break;
		case 3: //premium/nav
			displayField = new String[]{"premium_pct", "etf_nav"};
			break;
		case 4: //mkt cp / 10 day chg
			displayField = new String[]{"market_cap", "10_day_change"};
			break;
		case 5: //1 mon chg / 2mon chg
			displayField = new String[]{"1_month_change", "2_month_change"};
			break;
		case 6: //today high  / 52week high
			displayField = new String[]{"high", "52_week_high"};
			break;
		case 7: //today high  / change to 52week high
			displayField = new String[]{"high", "high_pct_chg"};
			break;
		case 8: //today low  / 52week low
			displayField = new String[]{"low", "52_week_low"};
			break;
		case 9: //today low  / change to 52week low
			displayField = new String[]{"low", "low_pct_chg"};
			break;
		default:
			break;
		}
		return displayField;
	}
	
	private void requestRelatedSecuritiesDetail() {
		Request request = obtainRequest(JOB_DOWNLOAD_STOCK_DETAIL);
		request.putIntegerArrayListExtra("code_list", mListRelatedSecuritiesCode);
		// type_id defaults to 1; ids 0 and 1 send 1, 2 sends 2, 3 sends 3, and any other id keeps
		// 1.
		request.putExtra("type_id", 1);
		
		switch (mArrayDataTypeId[mSelectedDataType[0]]) {
		case 0: //"Change / % Change"
		case 1: //"Volume / Turnover"
			request.putExtra("type_id", 1);
			break;
		case 2: //"PE / Yield"
			request.putExtra("type_id", 2);
			break;
		case 3: //premium/nav
			request.putExtra("type_id", 3);
			break;
		default:
			break;
		}
		((MainActivity) getActivity()).execute(request, this);
	}

	/**
	 * Switches the screen to another stock: the code is stored for later resumes and the request
	 * is sent only while attached to an activity.
	 */
	public void executeRelatedSecuritiy(int code) {
		mStockCode = code;
		Request request = obtainRequest(JOB_DOWNLOAD_RELATED_SECURITIES);
		request.putExtra("code", mStockCode);
		if ((MainActivity) getActivity() != null) {
			((MainActivity) getActivity()).execute(request, this);
		}
	}
}
