/*
 * Shows up to three stock watch lists (portfolios) as pages of a ViewPager, and lets the user
 * edit, reorder, sort and re-column each page. Saved portfolio records come from the activity's
 * local store or from a request with id 196. Loading them sets the data column, and that fires a
 * request with id 136 for the current page's quotes. onResponse then fills the page's list, adds
 * placeholder rows for codes the server left out, re-applies the saved sort and adds section
 * headers. Edit mode copies a record's codes and stocks into two parallel buffers, lets the user
 * drag or delete rows, and writes the buffers back into the record on add or done. Sort state,
 * data column and page number are kept in the shared Setting object and saved through
 * PreferenceStore after each change.
 */
package com.valletro.mwinner.fragment;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.viewpager.widget.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.valletro.android.dm.C;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.MyPortfolioRecord;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.ctrl.IViewController;
import com.valletro.dzh.R;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.adapter.EditStockAdapter;
import com.valletro.mwinner.adapter.HashSectionListAdapter;
import com.valletro.mwinner.adapter.LiteStockAdapter;
import com.valletro.mwinner.adapter.MyPortfolioPageAdapter;
import com.valletro.mwinner.adapter.PopupWindowAdapter;
import com.valletro.mwinner.adapter.SlideExpandableListAdapter;
import com.valletro.mwinner.adapter.StockAdapter;
import com.valletro.mwinner.adapter.StockExpandableListAdapter;
import com.valletro.mwinner.comparator.StockFieldComparator;
import com.valletro.mwinner.controller.ChartController;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.TouchInterceptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MyPortfolioFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, ViewPager.OnPageChangeListener, SlideExpandableListAdapter.RowExpandListener,
        TouchInterceptor.DropListener {

    /**
     * Job ids passed to obtainRequest; onCreateRequest maps each one to a server request id.
     */
    private final static int JOB_DOWNLOAD_GET_PORTFOLIO_LIST = 1;
    private final static int JOB_DOWNLOAD_PORTFOLIO_STOCK = 3;

    /**
     * Argument key for the page index handed to the add-stock screen.
     */
    public static final String BUNDLE_ADD_PORTFOLIO_RECORD_ID = "add_portfolio_record";

    private static final int DIALOG_DATA_NONE = 0;
    private static final int DIALOG_DATA_TYPE = 1;

    /**
     * Null when the layout has no pager; onSetView then builds the single current page directly,
     * and the pager-only calls are skipped.
     */
    private ViewPager mViewPager;
    private int mCurrentPageId = 0;
    /**
     * One sectioned adapter per page, indexed by page id, the same index used for mMyPortfolioList
     * and for "my_portfolio_id" in the records.
     */
    private BaseAdapter[] mAdapter;
    private MyPortfolioPageAdapter mMyPortfolioPageAdapter;
    /**
     * Three page dots; onPageScrolled and requestPortfolioStockList keep exactly the dot of the
     * shown page selected.
     */
    private View[] mViewPagerIndicator;
    /**
     * Row data for each page, shared with the stock adapter wrapped inside mAdapter at the same
     * index, so changes here show after notifyDataSetChanged.
     */
    private ArrayList<Stock>[] mMyPortfolioList;
    private ArrayList<MyPortfolioRecord> mMyPortfolioRecordList;
    /**
     * Placeholder stocks keyed by code, so a code the server did not return gets the same
     * placeholder object on every response.
     */
    private SparseArray<Stock> mMapInvalidStock;
    private ChartController mChartController;
    private EditStockAdapter mEditStockAdapter;
    /**
     * Row index chosen for deletion; the confirm dialog's callback reads it later.
     */
    private int mDeletePosition;
    private StockFieldComparator mStockFieldComparator;
    /**
     * Edit-mode buffers: stock rows and their codes, kept parallel index by index; every change
     * (drop, delete) must touch both lists the same way.
     */
    private ArrayList<Stock> mListEditStock;
    private ArrayList<Integer> mListEditCode;
    private View mLayoutViewPager;
    private View mLayoutEditPortfolio;
    private TouchInterceptor mTouchInterceptor;

    private String mAndroidId;
    /**
     * True while polling runs for a logged-in paid user; trackView skips page tracking then.
     */
    private boolean bIsStreaming = false;

    private ArrayList<String> mPopupList;
    /**
     * Selected data column as a one-element array; element 0 indexes mArrayDataTypeId and the four
     * popup entries.
     */
    private int[] mDataType;
    private Setting mSetting;
    /**
     * Maps the popup position to a data-type id. It holds 0 to 3 in order, so the two are equal,
     * which is why some calls use mDataType[0] directly.
     */
    private int[] mArrayDataTypeId;

    /**
     * True when the record list being handled came from local storage, so the response handler
     * does not save it back again.
     */
    private boolean bFromLocal = false;

    /**
     * The placeholder cache is made in the constructor rather than in onInitView, so it lasts as
     * long as the fragment instance.
     */
    public MyPortfolioFragment() {
        mMapInvalidStock = new SparseArray<Stock>();
    }

    /**
     * Builds the request for a job id. Job 1 becomes request 196 with type_id 0. Job 3 becomes
     * request 136 with member id, language and is_update false. Any other job gives null.
     */
    @Override
    protected Request onCreateRequest(int jobId) {
        Request request = new Request();
        request.setAction(TAG);

        switch (jobId) {
            case JOB_DOWNLOAD_GET_PORTFOLIO_LIST:
                request.setRequestId(196, 0);
                request.putExtra("type_id", 0);
                break;
            case JOB_DOWNLOAD_PORTFOLIO_STOCK:
                request.setRequestId(136, 0);
                // A logged-out user is sent as the literal string "null", not as a missing value.
                String memberId = "null";
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity.isLogin()) {
                    memberId = mainActivity.getCurrentUser().getStringExtra("member_id");
                }
                request.putExtra("member_id", memberId);
                request.putExtra("is_update", false);
                request.putExtra("language", mSetting.getIntExtra("language", 0));
                break;
            default:
                request = null;
                break;
        }

        return request;
    }

    @Override
    protected void onPreCreateView(Bundle savedInstanceState) {
        // The device's Android ID keys the saved portfolio records. On SDK 8 or lower it is forced
        // to empty, which onResume treats as "use local records".
        mAndroidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (Build.VERSION.SDK_INT <= 8) {
            mAndroidId = "";
        }
        // onInitView and onCreateRequest both read the setting, so it is taken from the activity
        // here.
        mSetting = ((MainActivity) getActivity()).getSetting();
        super.onPreCreateView(savedInstanceState);
    }

    @Override
    protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_portfolio, container, false);

        mLayoutViewPager = view.findViewById(R.id.layout_view_pager);
        mViewPagerIndicator = new View[3];
        mViewPagerIndicator[0] = view.findViewById(R.id.view_pager_indicator_1);
        mViewPagerIndicator[1] = view.findViewById(R.id.view_pager_indicator_2);
        mViewPagerIndicator[2] = view.findViewById(R.id.view_pager_indicator_3);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);

        mLayoutEditPortfolio = view.findViewById(R.id.layout_edit_portfolio);
        mTouchInterceptor = (TouchInterceptor) view.findViewById(R.id.touch_interceptor_list_view);
        return view;
    }

    /**
     * Builds the page adapters only while the record list is null, so when the view is recreated
     * the same lists, adapters and page adapter are reused. Each page gets a LiteStockAdapter when
     * "data_display_level" is 1. Otherwise it gets a StockAdapter wrapped in an expandable
     * adapter; both are then wrapped in a HashSectionListAdapter for header rows. The edit
     * buffers, the edit adapter and the popup labels are rebuilt on every call.
     */
    @Override
    protected void onInitView(View view) {
        mArrayDataTypeId = new int[]{0, 1, 2, 3};
        mStockFieldComparator = new StockFieldComparator();

        if (mMyPortfolioRecordList == null) {
            mMyPortfolioRecordList = new ArrayList<MyPortfolioRecord>();
            mMyPortfolioList = new ArrayList[3];
            mAdapter = new HashSectionListAdapter[3];
            for (int i = 0; i < mMyPortfolioList.length; i++) {
                mMyPortfolioList[i] = new ArrayList<Stock>();
                if (mSetting.getIntExtra("data_display_level", 2) == 1) {
                    LiteStockAdapter stockAdapter = new LiteStockAdapter(getActivity(), mMyPortfolioList[i]);
                    stockAdapter.setIsPaidUser(((MainActivity) getActivity()).isPaidUser());
                    mAdapter[i] = new HashSectionListAdapter<Stock, String>(getActivity(), stockAdapter, R.layout.list_item_header);
                } else {
                    // mChartController may still be null here; loadBinaryData later finds each
                    // inner StockAdapter and sets the live controller.
                    StockAdapter stockAdapter = new StockAdapter(getActivity(), mMyPortfolioList[i], mChartController, this);
                    stockAdapter.setIsPaidUser(((MainActivity) getActivity()).isPaidUser());
                    StockExpandableListAdapter stockExpandAdapter = new StockExpandableListAdapter(stockAdapter, this);
                    mAdapter[i] = new HashSectionListAdapter<Stock, String>(getActivity(), stockExpandAdapter, R.layout.list_item_header);
                }
            }
            mMyPortfolioPageAdapter = new MyPortfolioPageAdapter(mAdapter, mMyPortfolioRecordList, this, this, this, this);
        }
        // Paid status is refreshed on each view init, since the page adapter can outlive a login
        // change.
        mMyPortfolioPageAdapter.setIsPaidUser(((MainActivity) getActivity()).isPaidUser());

        mListEditStock = new ArrayList<Stock>();
        mListEditCode = new ArrayList<Integer>();
        mEditStockAdapter = new EditStockAdapter(getActivity(), mListEditStock, this);
        // Reads the data column stored for the current page; mCurrentPageId still holds its field
        // value here, because onSetView reloads it from settings only afterwards.
        mDataType = mSetting.getIntArrayExtra(getDataTypeSettingKey());

        // Order matches data-type ids 0 to 3, so a popup position can be used directly as a data
        // type.
        mPopupList = new ArrayList<String>();
        mPopupList.add(getString(R.string.data_type_chg_chg_pct));
        mPopupList.add(getString(R.string.data_type_volume_turnover));
        mPopupList.add(getString(R.string.data_type_pe_yield));
        mPopupList.add(getString(R.string.data_type_nav_update_premium));
    }

    @Override
    protected void onSetView(View view) {
        // Restores the last shown page before the adapter and current item are set.
        mCurrentPageId = mSetting.getIntExtra("my_portfolio_page_no", 0);
        if (mViewPager != null) {
            mViewPager.setAdapter(mMyPortfolioPageAdapter);
            mViewPager.setCurrentItem(mCurrentPageId, false);
            mViewPager.setOnPageChangeListener(this);
            // Kept invisible until onResume shows it.
            mViewPager.setVisibility(View.INVISIBLE);

            mTouchInterceptor.setAdapter(mEditStockAdapter);
            mTouchInterceptor.setDropListener(this);
        } else {
            // Without a pager, only the current page is instantiated, into the plain content
            // container.
            mMyPortfolioPageAdapter.instantiateItem(view.findViewById(R.id.layout_my_portfolio_content), mCurrentPageId);
        }

        ((MainActivity) getActivity()).setTitleBarItemShow(false);
    }

    /**
     * Shows the pager, then loads saved records for this device. If there are any, or if there is
     * no usable device id, it builds a fake successful response for job 1 with the local list as
     * body. It passes that through onResponse, so local data follows the same path as server data.
     * bFromLocal is reset first so that a later server response is saved.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mViewPager != null) {
            mViewPager.setVisibility(View.VISIBLE);
        }
        bFromLocal = false;

        ArrayList<MyPortfolioRecord> reocordList = ((MainActivity) getActivity()).loadPortfolioRecord(mAndroidId, this);
        if ((reocordList.size() > 0) || (mAndroidId == null) || (mAndroidId.length() == 0)) {
            bFromLocal = true;
            Request request = obtainRequest(JOB_DOWNLOAD_GET_PORTFOLIO_LIST);
            Response response = new Response();
            response.putExtra("status", 0);
            response.putExtra("request", request);
            response.putParcelableArrayListExtra("body", reocordList);

            // The fake response is delivered only when the base class reports the request as
            // ready.
            if (isReady(request)) {
                onResponse(response);
            }

        }

    }

    /**
     * Stops chart work and polling before the base pause, so no quote updates arrive while the
     * fragment is paused.
     */
    @Override
    public void onPause() {
        if (mChartController != null && mChartController.isActivated()) {
            mChartController.deactivate();
        }
        super.stopPolling();
        super.onPause();
    }

    /**
     * The chart controller is tied to the view, so it is destroyed with it; loadBinaryData creates
     * a new one.
     */
    @Override
    public void onDestroyView() {
        if (mChartController != null) {
            mChartController.destroyAll();
            mChartController = null;
        }
        super.onDestroyView();
    }

    /**
     * Replaces any chart controller with a new one whose ack refreshes the current page's adapter,
     * and starts it with immediate message flushing. It then unwraps each page adapter through
     * every WrapperListAdapter layer to reach a StockAdapter and gives it the new controller. Lite
     * adapters are left alone. Last, it either requests the current page's quotes or, when
     * resuming with binary data already present, just refreshes the view.
     */
    @Override
    protected void loadBinaryData() {
        if (mChartController != null && mChartController.isActivated()) {
            mChartController.deactivate();
        }
        if (mChartController != null) {
            mChartController.destroyAll();
            mChartController = null;
        }
        mChartController = new ChartController(getActivity()) {
            @Override
            public void ack() {
                // ack may arrive after the view is gone; the readiness check guards the adapter
                // refresh.
                if (MyPortfolioFragment.this.isReady(null)) {
                    mAdapter[mCurrentPageId].notifyDataSetChanged();
                }
            }
        };
        mChartController.start();
        mChartController.getViewController().setMessageFlushLevel(IViewController.MessageFlushLevel.IMMEDIATE);
        mChartController.getViewController().flushQueuedMessage();
        for (int i = 0; i < mAdapter.length; i++) {
            // unwrap to the innermost adapter
            ListAdapter adapter = mAdapter[i];
            while (adapter instanceof WrapperListAdapter) {
                adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter instanceof StockAdapter) {
                ((StockAdapter) adapter).setChartController(mChartController);
            }
        }

        if (!bResumeWithBinayData) {
            requestPortfolioStockList(mCurrentPageId);
        } else {
            mAdapter[mCurrentPageId].notifyDataSetChanged();
        }
    }

    /**
     * Ignores any response whose status is not 0; a missing status reads as 5. For request 196
     * with type_id 0 it replaces the record list, saves it unless it came from local storage, and
     * re-applies the data column, which requests the current page's quotes. Paid logged-in users
     * also start polling, 15000 ms unless the user gives an interval. For request 136 it rebuilds
     * the page's rows, sort and headers. An empty or null stock list leaves the page unchanged.
     */
    @Override
    public void onResponse(Response response) {
        int status = response.getIntExtra("status", 5);
        if (status == 0) {
            super.onResponse(response);
            Request request = (Request) response.getParcelableExtra("request");
            switch (request.getRequestId()) {
                case 196:
                    switch (request.getIntExtra("type_id", 0)) {
                        case 0:
                            ArrayList<MyPortfolioRecord> recordList = response.getParcelableArrayListExtra("body");
                            mMyPortfolioRecordList.clear();
                            mMyPortfolioRecordList.addAll(recordList);
                            if (!bFromLocal) {
                                ((MainActivity) getActivity()).savePortfolioRecord(mAndroidId, mMyPortfolioRecordList, this, 0, 1, 2);
                            }
                            // setDataType ends by calling requestPortfolioStockList, so loading
                            // the records is what starts the first quote request.
                            setDataType(mDataType);
                            if (((MainActivity) getActivity()).isLogin() && ((MainActivity) getActivity()).isPaidUser()) {
                                bIsStreaming = true;
                                super.setPollingInterval(((MainActivity) getActivity()).getCurrentUser().getIntExtra("polling_interval", 15000));
                                super.startPolling();
                            } else {
                                bIsStreaming = false;
                            }
                            break;
                    }
                    break;
                case 136:
                    Header header = (Header) response.getParcelableExtra("header");
                    ArrayList<Stock> stockList = response.getParcelableArrayListExtra("body");
                    int portfolioId = request.getIntExtra("portfolio_id", 0);
                    MyPortfolioRecord record = getMyPortfolioRecordByID(portfolioId);
                    if ((record != null) && (stockList != null) && (!stockList.isEmpty())) {
                        // insert placeholder stocks for codes the server did not return
                        ArrayList<Integer> oriCodeList = record.getIntegerArrayListExtra("my_portfolio_list");
                        // The server list may skip codes. Example: saved codes [5, 11, 700],
                        // returned [5, 700]. At i=1, 700 does not equal 11, so a placeholder for
                        // 11 goes in, giving [5, 11, 700]; i=2 then matches. When the returned
                        // list is shorter, the i >= size check appends placeholders at the end.
                        for (int i = 0; i < oriCodeList.size(); i++) {
                            if ((i >= stockList.size()) || (stockList.get(i).getIntExtra("code", 0) != oriCodeList.get(i))) {
                                Stock stock = mMapInvalidStock.get(oriCodeList.get(i));
                                if (stock == null) {
                                    stock = new Stock();
                                    stock.putExtra("code", oriCodeList.get(i));
                                    stock.putExtra("desp", "");
                                    mMapInvalidStock.put(oriCodeList.get(i), stock);
                                }
                                stockList.add(i, stock);
                            }
                        }

                        // The record keeps the filled list so that edit mode (event 20) shows the
                        // same rows, placeholders included.
                        record.putParcelableArrayListExtra("my_portfolio_stock_list", stockList);

                        ((HashSectionListAdapter<Stock, String>) mAdapter[portfolioId]).clear();
                        mMyPortfolioList[portfolioId].addAll(stockList);
                        // The page adapter is told the saved sort mode before sorting, and the
                        // switch below repeats the saved sort. Mode 1 sorts by code ascending; 2
                        // and 3 sort by the first or second field of the data column, descending;
                        // 0 keeps server order.
                        mMyPortfolioPageAdapter.onClick(portfolioId, mSetting.getIntExtra(getSortingSettingKey(portfolioId), 0), getResources());
                        switch (mSetting.getIntExtra(getSortingSettingKey(portfolioId), 0)) {
                            case 1:
                                sortingList(true, "code", 0);
                                break;
                            case 2:
                                // For the premium column the first field is premium_pct, so this
                                // branch sorts the same field as the general branch, with
                                // comparator type 1.
                                if (mArrayDataTypeId[mDataType[0]] == 3) {
                                    sortingList(false, "premium_pct", 1);
                                } else {
                                    sortingList(false, getDisplayDataField(mArrayDataTypeId[mDataType[0]])[0], mArrayDataTypeId[mDataType[0]] == 1 ? 2 : 1);
                                }
                                break;
                            case 3:
                                sortingList(false, getDisplayDataField(mArrayDataTypeId[mDataType[0]])[1], mArrayDataTypeId[mDataType[0]] == 1 ? 2 : 1);
                                break;
                        }

                        // Header text is "left;right". The right part, a last-update time, is
                        // filled only for free users; paid users get an empty right part.
                        String headerTitleLeft, headerTitleRight = "";
                        switch (request.getIntExtra("quality", -1)) {
                            case 0:
                                if (((MainActivity) getActivity()).isPaidUser()) {
                                    headerTitleLeft = getString(R.string.auto_update_streaming);
                                } else {
                                    headerTitleLeft = getString(R.string.real_time_request);
                                }
                                if (!((MainActivity) getActivity()).isPaidUser()) {
                                    headerTitleRight = C.DATE_FORMAT_NO_SECOND.format(new Date(header.getLongExtra("last_update", 0)));
                                }
                                ((HashSectionListAdapter<Stock, String>) mAdapter[portfolioId]).addHeader(0, headerTitleLeft + ";" + headerTitleRight);
                                break;
                            case 1:
                                if (((MainActivity) getActivity()).isPaidUser()) {
                                    headerTitleLeft = getString(R.string.auto_update_streaming);
                                } else if (mMyPortfolioList[portfolioId].size() > 20) {
                                    headerTitleLeft = getString(R.string.real_time_1_20);
                                } else {
                                    headerTitleLeft = getString(R.string.real_time_request);
                                }
                                if (!((MainActivity) getActivity()).isPaidUser()) {
                                    headerTitleRight = C.DATE_FORMAT_NO_SECOND.format(new Date(header.getLongExtra("last_update", 0)));
                                }
                                ((HashSectionListAdapter<Stock, String>) mAdapter[portfolioId]).addHeader(0, headerTitleLeft + ";" + headerTitleRight);
                                // Free users with more than 20 stocks on the realtime page get a
                                // second header at row 20 for the delayed rows. Its time uses
                                // "last_update1" and falls back to "last_update".
                                if (mMyPortfolioList[portfolioId].size() > 20) {
                                    long delayLastUpdate = header.getLongExtra("last_update1", header.getLongExtra("last_update", 0));
                                    ((HashSectionListAdapter<Stock, String>) mAdapter[portfolioId]).addHeader(20, getString(R.string.delay_15_mins) + ";" + C.DATE_FORMAT_NO_SECOND.format(new Date(delayLastUpdate)));
                                }
                                break;
                            case 2:
                                ((HashSectionListAdapter<Stock, String>) mAdapter[portfolioId]).addHeader(0, getString(R.string.delay_15_mins) + ";" + C.DATE_FORMAT_NO_SECOND.format(new Date(header.getLongExtra("last_update", 0))));
                                break;
                        }

                        // The footer is updated for the current page even when the response is for
                        // another page.
                        mMyPortfolioPageAdapter.updateConversionFooter((MainActivity) getActivity(), mCurrentPageId, mArrayDataTypeId[mDataType[0]]);


                        mAdapter[portfolioId].notifyDataSetChanged();
                        mMyPortfolioPageAdapter.setBounceListViewRefreshing(mCurrentPageId, false);
                    }
                    break;
            }
        }
    }

    /**
     * Handles title-bar events. Event 20 outside edit mode enters edit mode. Event 20 in edit mode
     * falls through to 24, which writes the edit buffers into the record, saves it and opens the
     * add-stock screen. Event 10 outside edit mode opens the data-column popup; in edit mode it
     * commits the edits, reloads quotes, restores the normal title bar and resets the sort. Other
     * events go to the base class.
     */
    @Override
    public void onReceiveEvent(int event, View v) {
        MainActivity mainActivity = ((MainActivity) getActivity());
        switch (event) {
            case 20:
                if (!mLayoutEditPortfolio.isShown()) {
                    int pageNo = mCurrentPageId;
                    MyPortfolioRecord record = getMyPortfolioRecordByID(pageNo);
                    if (record != null) {
                        // Edit mode copies the record's lists into the buffers rather than sharing
                        // them, so edits touch the record only when committed by event 24 or 10.
                        ArrayList<Stock> listEditStock = record.getParcelableArrayListExtra("my_portfolio_stock_list");
                        if (listEditStock == null) {
                            listEditStock = new ArrayList<Stock>();
                        }
                        mListEditStock.clear();
                        mListEditStock.addAll(listEditStock);
                        mListEditCode.clear();
                        mListEditCode.addAll(record.getIntegerArrayListExtra("my_portfolio_list"));

                        mainActivity.setRefreshButtonVisibility(View.GONE);
                        mainActivity.setShortcutLeftText(R.string.title_bar_add);
                        mainActivity.setShortcutRightText(R.string.done);

                        String title = mainActivity.getTitleBarTitle();
                        mainActivity.setEditTitleVisibility(View.VISIBLE);
                        mainActivity.setLayoutTitleVisibility(View.GONE);
                        mainActivity.setEditTitlePortfolioName(title);

                        mainActivity.setTextViewDespText(R.string.portfolio_desp);
                        mainActivity.setTextViewDespVisibility(View.VISIBLE);

                        mEditStockAdapter.notifyDataSetChanged();
                        mLayoutViewPager.setVisibility(View.GONE);
                        mLayoutEditPortfolio.setVisibility(View.VISIBLE);

                        Util.e(TAG, "show Edit mode...." + mCurrentPageId);
                    }
                    break;
                }
                // in edit mode this button adds a stock
            case 24:
                Util.e(TAG, "go to add stock mode....");
                int pageNo = mCurrentPageId;
                MyPortfolioRecord record = getMyPortfolioRecordByID(pageNo);
                record.putExtra("my_portfolio_name", ((MainActivity) getActivity()).getTitleBarTitle());
                // The record's own code and stock lists are cleared and refilled in place, so any
                // holder of those list objects sees the edited order.
                ArrayList<Integer> listCode = record.getIntegerArrayListExtra("my_portfolio_list");
                listCode.clear();
                listCode.addAll(mListEditCode);
                ArrayList<Stock> listStock = record.getParcelableArrayListExtra("my_portfolio_stock_list");
                if (listStock == null) {
                    listStock = new ArrayList<Stock>();
                }
                listStock.clear();
                if (mListEditStock == null) {
                    mListEditStock = new ArrayList<Stock>();
                }
                listStock.addAll(mListEditStock);
                ((MainActivity) getActivity()).savePortfolioRecord(mAndroidId, mMyPortfolioRecordList, this, getPortfolioRecordIndexByID(pageNo));

                Bundle argument = new Bundle();
                argument.putInt(BUNDLE_ADD_PORTFOLIO_RECORD_ID, mCurrentPageId);
                ((MainActivity) getActivity()).onChangeFragment(18, argument);

                break;
            case 10:
                if (!mLayoutEditPortfolio.isShown()) {
                    // The popup marks the current data column as selected.
                    mainActivity.showPopupWindowForList(v, R.string.popup_window_desp, mPopupList, this, mDataType[0]);
                } else {
                    pageNo = mCurrentPageId;
                    record = getMyPortfolioRecordByID(pageNo);
                    record.putExtra("my_portfolio_name", ((MainActivity) getActivity()).getTitleBarTitle());
                    listCode = record.getIntegerArrayListExtra("my_portfolio_list");
                    if (listCode == null) {
                        listCode = new ArrayList<Integer>();
                    }
                    listCode.clear();
                    if (mListEditCode == null) {
                        mListEditCode = new ArrayList<Integer>();
                    }
                    listCode.addAll(mListEditCode);
                    listStock = record.getParcelableArrayListExtra("my_portfolio_stock_list");
                    if (listStock == null) {
                        listStock = new ArrayList<Stock>();
                    }
                    listStock.clear();
                    if (mListEditStock == null) {
                        mListEditStock = new ArrayList<Stock>();
                    }

                    listStock.addAll(mListEditStock);
                    requestPortfolioStockList(pageNo);
                    mainActivity.setTextViewDespVisibility(View.GONE);
                    if (!mainActivity.isPaidUser()) {
                        mainActivity.setRefreshButtonVisibility(View.VISIBLE);
                    }
                    mainActivity.setShortcutLeftText(R.string.edit);
                    mainActivity.setShortcutRightText(R.string.title_bar_data);
                    String title = mainActivity.getTitleBarTitle();
                    mainActivity.setLayoutTitleVisibility(View.VISIBLE);
                    mainActivity.setEditTitleVisibility(View.GONE);
                    mainActivity.setMainTitlePortfolioName(title);
                    mainActivity.dismissTitleBarKeyboard();
                    ((MainActivity) getActivity()).savePortfolioRecord(mAndroidId, mMyPortfolioRecordList, this, getPortfolioRecordIndexByID(pageNo));

                    // A committed edit can reorder or remove stocks, so the page's sort goes back
                    // to 0 and the list is rebuilt in record order.
                    mSetting.putExtra(getSortingSettingKey(), 0);
                    PreferenceStore.saveSortingSettings(getActivity(), mSetting);
                    unorderMyPortfolioStockList(mCurrentPageId);

                    mLayoutViewPager.setVisibility(View.VISIBLE);
                    mLayoutEditPortfolio.setVisibility(View.GONE);
                }
                break;
            default:
                Util.e(TAG, "onReceiveEvent: " + event);
                super.onReceiveEvent(event, v);
                break;
        }
    }

    /**
     * Scroll state is passed to the page adapter only in landscape, with full display level and a
     * live chart controller.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (isAdded() && mChartController != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && mSetting.getIntExtra("data_display_level", 2) != 1) {
            mMyPortfolioPageAdapter.onScrollStateChanged(mCurrentPageId, view, scrollState, mChartController);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * A tap in the data-column popup applies the chosen column to all three pages, clears the
     * current page's sort and saves both settings. A tap on a stock row stores its code as the
     * chart target with from_page 2, adds it to latest searches and switches to fragment 0.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MainActivity mainActivity = ((MainActivity) getActivity());
        if (parent.getAdapter() instanceof PopupWindowAdapter) {
            mainActivity.dismissPopupWindow();
            int[] dialogChoice = new int[]{position};
            mSetting.putExtra(getSortingSettingKey(), 0);
            PreferenceStore.saveSortingSettings(getActivity(), mSetting);
            mMyPortfolioPageAdapter.onClick(mCurrentPageId, 0, getResources());
            unorderMyPortfolioStockList(mCurrentPageId);

            mSetting.putExtra("my_portfolio_1_data_type_position", dialogChoice);
            mSetting.putExtra("my_portfolio_2_data_type_position", dialogChoice);
            mSetting.putExtra("my_portfolio_3_data_type_position", dialogChoice);

            PreferenceStore.saveMarketCategoryPositions(mainActivity, mSetting);

            // setDataType also requests fresh quotes for the current page with the new column.
            setDataType(dialogChoice);
        } else {
            Stock item = (Stock) parent.getItemAtPosition(position);
            if (item instanceof Stock) {
                int stockCode = ((Stock) item).getIntExtra("code", 0);
                ChartSetting chartSetting = mainActivity.getChartSetting();
                chartSetting.putExtra("from_page", 2);
                chartSetting.putExtra("stock_id", stockCode + "");
                PreferenceStore.saveStockIds(mainActivity, chartSetting);
                mSetting.addLatestSearch(stockCode);
                PreferenceStore.saveLatestSearch(getActivity(), mSetting);
                mainActivity.onChangeFragment(0);
            }
        }
    }

    /**
     * Routes clicks from rows, headers and buttons by view id. The sort views move the current
     * page between sort modes 0 to 3, save the mode and tell the page adapter so its header shows
     * the state.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_delete:
                // The row position is stored in the button's tag by the edit adapter; removal
                // waits for the dialog's OK.
                mDeletePosition = (Integer) v.getTag(R.string.tag_key_edit_position);
                mDialog = Util.getDialog(this.getActivity(), getString(R.string.portfolio_confirm_delete), getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buffers lose the same index so codes and stocks stay aligned.
                        mListEditCode.remove(mDeletePosition);
                        mListEditStock.remove(mDeletePosition);
                        mEditStockAdapter.notifyDataSetChanged();
                    }
                }, getString(R.string.cancel), null);
                mDialog.show();
                break;
            case R.id.layout_chart:
                // The chart view's tag, keyed by its own id, holds the stock code as a string; a
                // missing tag does nothing.
                String chartCode = (String) v.getTag(v.getId());
                MainActivity mainActivity = (MainActivity) getActivity();
                if (chartCode != null) {
                    ChartSetting chartSetting = mainActivity.getChartSetting();
                    chartSetting.putExtra("from_page", 0);
                    chartSetting.putExtra("stock_id", chartCode);
                    PreferenceStore.saveStockIds(mainActivity, chartSetting);
                    mainActivity.onChangeFragment(8);
                }
                break;
            case R.id.text_view_sort_code:
                // Selected state toggles: a selected code header resets to record order, otherwise
                // it sorts by code ascending with comparator type 0.
                if (v.isSelected()) {
                    mSetting.putExtra(getSortingSettingKey(), 0);
                    PreferenceStore.saveSortingSettings(getActivity(), mSetting);
                    unorderMyPortfolioStockList(mCurrentPageId);
                } else {
                    mSetting.putExtra(getSortingSettingKey(), 1);
                    PreferenceStore.saveSortingSettings(getActivity(), mSetting);
                    sortingList(true, "code", 0);
                    mMyPortfolioPageAdapter.onClick(mCurrentPageId, 1, getResources());
                }
                break;
            case R.id.text_view_header_premium:
                // Toggles between mode 2, descending on the first data field, and mode 0.
                // Comparator type is 2 for the volume column and 1 otherwise.
                if (mSetting.getIntExtra(getSortingSettingKey(), 0) != 2) {
                    sortingList(false, getDisplayDataField(mDataType[0])[0], mDataType[0] == 1 ? 2 : 1);
                    mSetting.putExtra(getSortingSettingKey(), 2);
                    PreferenceStore.saveSortingSettings(getActivity(), mSetting);
                    mMyPortfolioPageAdapter.onClick(mCurrentPageId, 2, getResources());
                } else {
                    unorderMyPortfolioStockList(mCurrentPageId);
                    mSetting.putExtra(getSortingSettingKey(), 0);
                    PreferenceStore.saveSortingSettings(getActivity(), mSetting);
                    mMyPortfolioPageAdapter.onClick(mCurrentPageId, 0, getResources());
                }
                break;
            case R.id.layout_data_column:
            case R.id.text_view_sort_data_field_1:
            case R.id.text_view_sort_data_field_2:
                // Cycles the sort mode. From 0 or 1 it goes to 2, or to 3 for the premium column.
                // Then 2 goes to 3, and 3 goes back to 0 in record order. Any other stored value
                // becomes 2 without sorting.
                switch (mSetting.getIntExtra(getSortingSettingKey(), 0)) {
                    case 0:
                    case 1:
                        if (mArrayDataTypeId[mDataType[0]] == 3) {
                            sortingList(false, getDisplayDataField(mDataType[0])[1], mDataType[0] == 1 ? 2 : 1);
                            mSetting.putExtra(getSortingSettingKey(), 3);
                            PreferenceStore.saveSortingSettings(getActivity(), mSetting);
                            mMyPortfolioPageAdapter.onClick(mCurrentPageId, 3, getResources());
                        } else {
                            sortingList(false, getDisplayDataField(mDataType[0])[0], mDataType[0] == 1 ? 2 : 1);
                            mSetting.putExtra(getSortingSettingKey(), 2);
                            PreferenceStore.saveSortingSettings(getActivity(), mSetting);
                            mMyPortfolioPageAdapter.onClick(mCurrentPageId, 2, getResources());
                        }
                        break;
                    case 2:
                        sortingList(false, getDisplayDataField(mDataType[0])[1], mDataType[0] == 1 ? 2 : 1);
                        mSetting.putExtra(getSortingSettingKey(), 3);
                        PreferenceStore.saveSortingSettings(getActivity(), mSetting);
                        mMyPortfolioPageAdapter.onClick(mCurrentPageId, 3, getResources());
                        break;
                    case 3:
                        unorderMyPortfolioStockList(mCurrentPageId);
                        mSetting.putExtra(getSortingSettingKey(), 0);
                        PreferenceStore.saveSortingSettings(getActivity(), mSetting);
                        mMyPortfolioPageAdapter.onClick(mCurrentPageId, 0, getResources());
                        break;
                    default:
                        mSetting.putExtra(getSortingSettingKey(), 2);
                        PreferenceStore.saveSortingSettings(getActivity(), mSetting);
                        mMyPortfolioPageAdapter.onClick(mCurrentPageId, 2, getResources());
                        break;
                }
                break;
            case R.id.button_confirm_portfolio_name:
                String confirmName = mMyPortfolioPageAdapter.getPortfolioName(mCurrentPageId);
                // Creates the page's record with defaults if it does not exist yet, so a name can
                // be saved for a new portfolio.
                getMyPortfolioRecordByID(mCurrentPageId, true).putExtra("my_portfolio_name", confirmName);
                ((MainActivity) getActivity()).savePortfolioRecord(mAndroidId, mMyPortfolioRecordList, this, getPortfolioRecordIndexByID(mCurrentPageId));
                ((MainActivity) getActivity()).setMainTitlePortfolioName(confirmName);
                mMyPortfolioPageAdapter.showEmptyPortfolioPage(mCurrentPageId, true);

                Request request = obtainRequest(JOB_DOWNLOAD_PORTFOLIO_STOCK);
                int quality;
                if (((MainActivity) getActivity()).isPaidUser()) {
                    quality = 0;
                } else {
                    if (mCurrentPageId == 0) {
                        quality = 1;
                    } else {
                        quality = 2;
                    }
                }
                request.putExtra("quality", quality);
                request.putExtra("portfolio_id", mCurrentPageId);
                request.putExtra("type_id", 1);
                request.putIntegerArrayListExtra("code_list", new ArrayList<Integer>());

                break;
            case R.id.button_add_stock:
                // The add-stock button runs the same commit-and-navigate path as event 24.
                onReceiveEvent(24, null);
                break;
        }
    }

    /**
     * Rebuilds the page's rows in the record's saved code order by finding, for each code, the
     * first stock with that code. Stocks whose code is not in the record are dropped. A code
     * listed twice maps to the same stock object twice. Nothing happens when the page has no
     * record.
     */
    private void unorderMyPortfolioStockList(int portfolioId) {
        if (hasMyPortfolioRecordByID(portfolioId)) {
            if (getMyPortfolioRecordByID(portfolioId).getIntegerArrayListExtra("my_portfolio_list") == null) {
                getMyPortfolioRecordByID(portfolioId).putIntegerArrayListExtra("my_portfolio_list", new ArrayList<Integer>());
            }
            ArrayList<Integer> listCode = getMyPortfolioRecordByID(portfolioId).getIntegerArrayListExtra("my_portfolio_list");
            ArrayList<Stock> unorderStock = new ArrayList<Stock>();
            for (int i = 0; i < listCode.size(); i++) {
                for (int j = 0; j < mMyPortfolioList[portfolioId].size(); j++) {
                    if (mMyPortfolioList[portfolioId].get(j).getIntExtra("code", 0) == listCode.get(i)) {
                        unorderStock.add(mMyPortfolioList[portfolioId].get(j));
                        break;
                    }
                }
            }
            mMyPortfolioList[portfolioId].clear();
            mMyPortfolioList[portfolioId].addAll(unorderStock);
            mAdapter[portfolioId].notifyDataSetChanged();
            mMyPortfolioPageAdapter.onClick(portfolioId, 0, getResources());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Picks the dot for the page that fills most of the screen. Example: position 1 with offset
     * 0.6 selects dot 2, and offset 0.4 keeps dot 1. The loop runs only when that dot is not
     * already selected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {
        position = positionOffset >= 0.5f ? position + 1 : position;
        if (!mViewPagerIndicator[position].isSelected()) {
            for (int i = mViewPagerIndicator.length - 1; i >= 0; i--) {
                mViewPagerIndicator[i].setSelected(i == position);
            }
        }
    }

    /**
     * A page change drops any unsaved edits, leaves edit mode, saves the page number and loads the
     * new page's quotes.
     */
    @Override
    public void onPageSelected(int position) {
        mListEditCode.clear();
        mListEditStock.clear();
        mCurrentPageId = position;
        mSetting.putExtra("my_portfolio_page_no", position);
        PreferenceStore.saveMyPortfolioPageNo(getActivity(), mSetting);
        if ((mLayoutEditPortfolio != null) && (mLayoutEditPortfolio.getVisibility() == View.VISIBLE)) {
            mLayoutEditPortfolio.setVisibility(View.GONE);
            mLayoutViewPager.setVisibility(View.VISIBLE);
        }
        requestPortfolioStockList(mCurrentPageId);
    }

    /**
     * Expanding a row asks the chart controller for that stock's data, when a controller exists.
     */
    @Override
    public void rowExpand(Object item) {
        if (mChartController != null) {
            mChartController.query(((Stock) item).getIntExtra("code", 0));
        }
    }

    /**
     * Moves one row in both buffers the same way. Example: codes [A, B, C], drop(0, 2) removes A
     * to get [B, C], then inserts at 2 to get [B, C, A].
     */
    @Override
    public void drop(int from, int to) {
        Integer stockId = mListEditCode.remove(from);
        mListEditCode.add(to, stockId);
        mListEditStock.add(to, mListEditStock.remove(from));
        mEditStockAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the data column and gives it to each page: to lite adapters found by unwrapping, and
     * to the page adapter's column. It then requests quotes for the current page. dataType[0] must
     * be 0 to 3, since it indexes mArrayDataTypeId.
     */
    private void setDataType(final int... dataType) {
        mDataType = dataType;
        for (int i = 0; i < mAdapter.length; i++) {
            ListAdapter adapter = mAdapter[i];
            while (adapter instanceof WrapperListAdapter) {
                adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter instanceof LiteStockAdapter) {
                ((LiteStockAdapter) adapter).setDisplayDataColumn(mArrayDataTypeId[dataType[0]]);
            }

            mMyPortfolioPageAdapter.setCurrentDataColumn((MainActivity) getActivity(), i, mArrayDataTypeId[mDataType[0]]);

        }
        requestPortfolioStockList(mCurrentPageId);
    }

    /**
     * Does nothing until a data column is set. Otherwise it selects the page's dot, shows the init
     * page when no record exists, and sets the subtitle: real-time for page 0 or paid users,
     * delayed otherwise. It builds a request-136 request and fills the title bar from the record.
     * The request is sent, and tracked, only when the record has at least one code.
     */
    public void requestPortfolioStockList(int portfolioIndex) {
        if (mDataType != null) {
            Util.e(TAG, "need to requestPortfolioStockList" + portfolioIndex);
            MainActivity mainActivity = (MainActivity) getActivity();
            for (int i = 0; i < mViewPagerIndicator.length; i++) {
                if (mViewPagerIndicator[i] != null) {
                    mViewPagerIndicator[i].setSelected(i == portfolioIndex);
                }
            }

            MyPortfolioRecord currentRecord = getMyPortfolioRecordByID(portfolioIndex);
            mMyPortfolioPageAdapter.showInitPortfolioPage(portfolioIndex, currentRecord == null);
            mainActivity.setSubTitle((portfolioIndex == 0) || ((MainActivity) getActivity()).isPaidUser() ? R.string.real_time : R.string.delay);
            Request request = obtainRequest(JOB_DOWNLOAD_PORTFOLIO_STOCK);
            int quality;
            // Quality is 0 for paid users, 1 for a free user's first page and 2 for the other
            // pages. onResponse uses it to choose the header layout.
            if (mainActivity.isPaidUser()) {
                quality = 0;
            } else {
                if (portfolioIndex == 0) {
                    quality = 1;
                } else {
                    quality = 2;
                }
            }
            request.putExtra("quality", quality);
            request.putExtra("portfolio_id", portfolioIndex);
            // Data types 0 and 1 both ask for type_id 1; 2 and 3 ask for their own id.
            switch (mArrayDataTypeId[mDataType[0]]) {
                case 0:
                case 1:
                    request.putExtra("type_id", 1);
                    break;
                case 2:
                    request.putExtra("type_id", 2);
                    break;
                case 3:
                    request.putExtra("type_id", 3);
                    break;
            }

            mainActivity.setLayoutTitleVisibility(View.VISIBLE);
            mainActivity.setEditTitleVisibility(View.GONE);
            if (currentRecord == null) {
                mainActivity.setTitleBarItemShow(false);
                mainActivity.setMainTitlePortfolioName(getString(R.string.portfolio_default_name) + (portfolioIndex + 1));
                request.putIntegerArrayListExtra("code_list", new ArrayList<Integer>());
            } else {
                // A missing code list is replaced by an empty one so the isEmpty checks below
                // cannot fail.
                if (currentRecord.getIntegerArrayListExtra("my_portfolio_list") == null) {
                    currentRecord.putIntegerArrayListExtra("my_portfolio_list", new ArrayList<Integer>());
                }
                mainActivity.setTitleBarItemShow(!currentRecord.getIntegerArrayListExtra("my_portfolio_list").isEmpty());
                mainActivity.setMainTitlePortfolioName(currentRecord.getStringExtra("my_portfolio_name"));
                mMyPortfolioPageAdapter.showEmptyPortfolioPage(portfolioIndex, currentRecord.getIntegerArrayListExtra("my_portfolio_list").isEmpty());
                request.putIntegerArrayListExtra("code_list", currentRecord.getIntegerArrayListExtra("my_portfolio_list"));
                if (!currentRecord.getIntegerArrayListExtra("my_portfolio_list").isEmpty()) {
                    ((MainActivity) getActivity()).execute(request, this);
                    trackView(request);
                }
            }
        }

    }

    /**
     * Maps the current page to its data-column setting key; an id outside 0 to 2 falls back to the
     * first page's key.
     */
    private String getDataTypeSettingKey() {
        String key;
        switch (mCurrentPageId) {
            case 0:
                key = "my_portfolio_1_data_type_position";
                break;
            case 1:
                key = "my_portfolio_2_data_type_position";
                break;
            case 2:
                key = "my_portfolio_3_data_type_position";
                break;
            default:
                key = "my_portfolio_1_data_type_position";
                break;
        }
        return key;
    }

    /**
     * Same mapping for the sort-mode key of the current page; the overload below takes an explicit
     * page id.
     */
    private String getSortingSettingKey() {
        String key;
        switch (mCurrentPageId) {
            case 0:
                key = "my_portfolio_1_sorting";
                break;
            case 1:
                key = "my_portfolio_2_sorting";
                break;
            case 2:
                key = "my_portfolio_3_sorting";
                break;
            default:
                key = "my_portfolio_1_sorting";
                break;
        }
        return key;
    }

    private String getSortingSettingKey(int portfolioId) {
        String key;
        switch (portfolioId) {
            case 0:
                key = "my_portfolio_1_sorting";
                break;
            case 1:
                key = "my_portfolio_2_sorting";
                break;
            case 2:
                key = "my_portfolio_3_sorting";
                break;
            default:
                key = "my_portfolio_1_sorting";
                break;
        }
        return key;
    }

    @Override
    public int getScreenOrientation() {
        return 2;
    }

    /**
     * Sorts the current page's rows with the shared comparator, set to the given direction, field
     * and type. For a free user on a record marked realtime, rows 0 to 19 and the rest are sorted
     * separately, so the delayed header at row 20 stays correct. Example: 25 rows are sorted as 0
     * to 19 and 20 to 24.
     */
    private void sortingList(boolean asc, String field, int type) {
        mStockFieldComparator.setAscending(asc);
        mStockFieldComparator.setCompareField(field, type);
        int portfolioId = mCurrentPageId;
        if (hasMyPortfolioRecordByID(portfolioId)) {
            MyPortfolioRecord record = getMyPortfolioRecordByID(portfolioId);
            if (record != null) {
                // free users only get the first 20 stocks in real time, so both parts are sorted separately
                int fromIndex = 0;
                int toIndex = mMyPortfolioList[portfolioId].size();
                if (!((MainActivity) getActivity()).isPaidUser() && record.getBooleanExtra("my_portfolio_realtime", false)) {
                    toIndex = Math.min(20, toIndex);
                }
                // Sorting copies, then refilling the backing list, keeps the same list object that
                // the adapter holds.
                List<Stock> list = new ArrayList<Stock>(mMyPortfolioList[portfolioId].subList(fromIndex, toIndex));
                Collections.sort(list, mStockFieldComparator);
                List<Stock> list2 = null;

                if (toIndex < mMyPortfolioList[portfolioId].size()) {
                    fromIndex = toIndex;
                    toIndex = mMyPortfolioList[portfolioId].size();
                    list2 = new ArrayList<Stock>(mMyPortfolioList[portfolioId].subList(fromIndex, toIndex));
                    Collections.sort(list2, mStockFieldComparator);
                }

                mMyPortfolioList[portfolioId].clear();
                mMyPortfolioList[portfolioId].addAll(list);
                if (list2 != null) {
                    mMyPortfolioList[portfolioId].addAll(list2);
                }
                mAdapter[portfolioId].notifyDataSetChanged();
            }

        }
    }

    /**
     * Returns the two field names shown for a data column, primary first; an id outside 0 to 9
     * returns null.
     */
    private String[] getDisplayDataField(int dataType) {
        String[] sortField = null;
        switch (dataType) {
            case 0:
                sortField = new String[]{"change", "pct_change"};
                break;
            case 1:
                sortField = new String[]{"volume", "turnover"};
                break;
            case 2:
                sortField = new String[]{"pe", "yield"};
                break;
            case 3:
                sortField = new String[]{"premium_pct", "nav_hk"};
                break;
            case 4:
                sortField = new String[]{"market_cap", "10_day_change"};
                break;
            case 5:
                sortField = new String[]{"1_month_change", "2_month_change"};
                break;
            case 6:
                sortField = new String[]{"high", "52_week_high"};
                break;
            case 7:
                sortField = new String[]{"high", "high_pct_chg"};
                break;
            case 8:
                sortField = new String[]{"low", "52_week_low"};
                break;
            case 9:
                sortField = new String[]{"low", "low_pct_chg"};
                break;
        }
        return sortField;
    }

    private boolean hasMyPortfolioRecordByID(int id) {
        for (MyPortfolioRecord record : mMyPortfolioRecordList) {
            if (record.getIntExtra("my_portfolio_id", -1) == id) {
                return true;
            }
        }
        return false;
    }

    private MyPortfolioRecord getMyPortfolioRecordByID(int id) {
        return getMyPortfolioRecordByID(id, false);
    }

    /**
     * Finds the record whose "my_portfolio_id" equals the id. If there is none and creation is
     * asked for, it adds a record with the default name plus id+1 and empty lists. Only id 0 is
     * marked realtime. It then re-sorts the list by id, so list order follows page order.
     */
    private MyPortfolioRecord getMyPortfolioRecordByID(int id, boolean createIfNotExist) {
        for (MyPortfolioRecord r : mMyPortfolioRecordList) {
            if (r.getIntExtra("my_portfolio_id", -1) == id) {
                return r;
            }
        }
        MyPortfolioRecord record = null;
        if (createIfNotExist) {
            record = new MyPortfolioRecord();
            record.putExtra("my_portfolio_id", id);
            record.putExtra("my_portfolio_name", getString(R.string.portfolio_default_name) + (id + 1));
            record.putIntegerArrayListExtra("my_portfolio_list", new ArrayList<Integer>());
            record.putParcelableArrayListExtra("my_portfolio_stock_list", new ArrayList<Stock>());
            record.putExtra("my_portfolio_realtime", id == 0);
            mMyPortfolioRecordList.add(record);
            Collections.sort(mMyPortfolioRecordList, new Comparator<MyPortfolioRecord>() {
                @Override
                public int compare(MyPortfolioRecord lhs, MyPortfolioRecord rhs) {
                    return lhs.getIntExtra("my_portfolio_id", -1) - rhs.getIntExtra("my_portfolio_id", -1);
                }
            });
        }

        return record;
    }

    /**
     * Returns the list position of the record with this id, or the id itself when none matches.
     */
    private int getPortfolioRecordIndexByID(int id) {
        for (int i = 0; i < mMyPortfolioRecordList.size(); i++) {
            if (mMyPortfolioRecordList.get(i).getIntExtra("my_portfolio_id", -1) == id) {
                return i;
            }
        }

        return id;
    }

    /**
     * Reports a page view for quote requests only when not streaming; the path is the activity's
     * prefix plus a suffix for pages 0, 1 or 2.
     */
    @Override
    public void trackView(Request request) {
        if (!bIsStreaming) {
            if (request.getRequestId() == 136) {
                String trackViewSuffix = "mystocks";
                if (mCurrentPageId == 0) {
                    trackViewSuffix = "mystocks";
                } else if (mCurrentPageId == 1) {
                    trackViewSuffix = "mystocks2";
                } else if (mCurrentPageId == 2) {
                    trackViewSuffix = "mystocks3";
                }
                MainActivity mainActivity = ((MainActivity) getActivity());
                int language = mainActivity.getSetting().getIntExtra("language", 0);
                String path = mainActivity.getTrackViewPrefix(mainActivity.isPaidUser(), language, false, false, true) + trackViewSuffix;
                mainActivity.trackView(path);
            }
        }
    }
}
