/*
 * Drives a single-stock quote screen: a header with last, change, bid and ask, a seven-row quote
 * grid, a two-page pager whose adapter renders queues and trades, an intraday line chart, a
 * dividend-history popup and an add-to-portfolio dialog. A code entered through the search dialog
 * reaches onEdit, which subscribes two streaming requests for the new code and unsubscribes the
 * old one, while onPause unsubscribes the pending code. Replies reach onResponse, and isReady
 * accepts streaming requests only for the pending code mNextStockCode. The displayed code
 * mStockCode changes only when a full snapshot for that pending code arrives with a non-empty
 * description. The chart comes from a ChartController rebuilt in loadBinaryData and retried on a
 * handler until its ack draws it, and portfolio records come through request 196 responses,
 * including one that loadPortfolio builds locally.
 */
package com.valletro.mwinner.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.model.DividendHistory;
import com.valletro.android.dm.model.MyPortfolioRecord;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.android.dm.model.TradingPlatform;
import com.valletro.android.dm.model.User;
import com.valletro.ctrl.IViewController;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Res;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.adapter.MyPortfolioRecordAdapter;
import com.valletro.mwinner.adapter.PopupDividendHistoryPageAdapter;
import com.valletro.mwinner.adapter.TeletextBidAskPageAdapter;
import com.valletro.mwinner.controller.ChartController;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.BidQueueView;
import com.valletro.mwinner.view.QuoteItemView;
import com.valletro.mwinner.view.TradeItemView;
import com.valletro.mwinner.view.dialog.StockSearchDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.ValleTroLineChart;

/**
 * The fragment is its own listener for clicks, search edits, main pager changes and
 * trading-platform list picks; the bid queue and trade item callbacks are accepted but do nothing
 * here.
 */
public class TeletextBidAskFragment extends BaseFragment
		implements BidQueueView.BidQueueViewEventListener, TradeItemView.TradeItemViewEventListener,
		View.OnClickListener, StockSearchDialog.OnEditListener, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {

	private static final DateFormat DATE_FORMAT_DIV_HISTORY = new SimpleDateFormat("yyyy/MM/dd");

	private static final int STOCK_HIGH = 0;  
    private static final int STOCK_LOW = 1;  
    private static final int STOCK_OPEN = 2;
    private static final int STOCK_PRE_CLS = 3;
    private static final int STOCK_AVG_PRC = 4;
    private static final int STOCK_VOL = 5;
    private static final int STOCK_TURN = 6;
    
    /**
     * Job selectors passed to obtainRequest and switched on in onCreateRequest; each JOB_DELETE_*
     * job pairs with a subscribe job and differs only in its feed_message value.
     */
    private static final int JOB_QUOTE_BID_ASK = 0;
    private static final int JOB_TRANSACTION = 1;
    private static final int JOB_DOWNLOAD_GET_PORTFOLIO_LIST = 2;
    private static final int JOB_DOWNLOAD_DIVIDEND_HISTORY = 3;
    private static final int JOB_DELETE_BID_ASK = 4;
    private static final int JOB_DELETE_TRANSACTION = 5;
    
    /**
     * Set once by the constructor and passed to every streaming execute call; the no-argument
     * constructor leaves it null.
     */
    private final OnResponseListener mOnResponseListener;
    private AlertDialog mAlertDialog;

	private ToggleButton mButtonAdd;
	private View mViewLastDataFlashGreen;
	private View mViewLastDataFlashRed;
	private View mViewBidDataFlashGreen;
	private View mViewBidDataFlashRed;
	private View mViewAskDataFlashGreen;
	private View mViewAskDataFlashRed;
	private TextView mTextViewLast;
	private TextView mTextViewChange;
	private TextView mTextViewLastLabel;
	private TextView mTextViewDesp;
	private TextView mTextViewSymbol;
	private TextView mTextViewBid;
	private TextView mTextViewAsk;
	private ImageView mImageViewPriceArrow;
	private TextView mTextView52Weeks;
	private TextView mTextViewDividendHistory;
	private Dialog mAddPortfolioDialog;

	/**
	 * Seven grid rows, indexed in layout order quote_item_101 to quote_item_107; fillStock writes
	 * high, low, open, previous close, average price, volume and turnover into indices 0 to 6 in
	 * that order.
	 */
	private QuoteItemView[] mQuoteItemView = new QuoteItemView[7];
	
	/**
	 * Gates the green/red flash on tick updates in onResponse; it starts true.
	 */
	private boolean mIsDataFlash = true;
	
	private TeletextBidAskPageAdapter mPageAdapter;

	private ViewPager mViewPager;
	private View[] mViewPagerIndicator;
	private Setting mSetting;
	private ChartSetting mChartSetting;
	private ValleTroLineChart mLineChart;
	private Handler mHandler;
	/**
	 * Retry posted five seconds after a status 13 reply; it re-subscribes the pending code, but
	 * only while the fragment is still added and not detached, so a late post after teardown sends
	 * nothing.
	 */
	private Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(isAdded() && !isDetached()) {
				obtainStockData(mNextStockCode);
			}
		}
	};
	/**
	 * mStockCode is the code whose data is on screen and confirmed; mNextStockCode is the code
	 * most recently requested. They differ from onEdit until the full snapshot for the new code
	 * arrives, and both start at 1.
	 */
	private int mStockCode = 1;
	private int mNextStockCode = mStockCode;
	private Stock mStock;
	/**
	 * Allows the suspension alert for the snapshot that confirms a stock switch; the switch branch
	 * sets it true, and it is cleared after the alert or by any other stock response.
	 */
	private boolean bShowSuspense = true;
	private int mLanguageId;
	private MyPortfolioRecordAdapter mPortfolioRecordAdapter;
	/**
	 * After a type 0 portfolio reply this holds exactly three records, for ids 0, 1 and 2, in that
	 * order.
	 */
	private ArrayList<MyPortfolioRecord> mListMyPortfolioRecord;

	private View mLayoutDividendHistory;
	/**
	 * Listener for the dividend popup's pager: it rewrites the "n/total" label and disables the
	 * dot of the current page, so a disabled dot marks the page being shown.
	 */
	private ViewPager.OnPageChangeListener mPopupOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			mTextViewPageIndicator.setText(getString(R.string.quote_dividend_page_indicator, 
					new StringBuilder().append(position + 1).append("/").append(mPageIndicator.length).toString()));
			for(int i = 0; i < mPageIndicator.length; i++) {
				mPageIndicator[i].setEnabled(!(i == position));
				mPageIndicator[i].invalidate();
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// No implementation.
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			// No implementation.
		}
	};
	private View[] mPageIndicator;
	private TextView mTextViewPageIndicator;
	private ArrayList<DividendHistory> mDividendHistory;
	/**
	 * Code to return to when event 33 arrives after underlying() has switched away from it.
	 */
	private int nPreUnderlyingCode; 
	private boolean bIsTenDepth;
	private View mButtonBuy;
	private View mButtonSell;
	private User mUser;
	private ChartController mChartController;
	private boolean bIsUnderlying = false;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them; this one
	 * leaves the response listener null.
	 */
	public TeletextBidAskFragment() {
		this(null);
	}
	
	/**
	 * Constructor.
	 * 
	 */
	public TeletextBidAskFragment(OnResponseListener listener) {
		this.mOnResponseListener = listener;
	}
	
	/**
	 * Every request carries the language id. The four streaming jobs share request id 16 with
	 * quality 3 and differ only in feed_message (1, 3, 5 or 7), which isReady and onResponse later
	 * read back. ten_depth is true only when a user exists and has that extra set. Unknown codes
	 * yield null.
	 */
	@Override
	protected Request onCreateRequest(int requestCode) {
		Request request = new Request();
		request.putExtra("language", mLanguageId);
		switch(requestCode) {
		case JOB_QUOTE_BID_ASK:
			request.setRequestId(16, 0);
			request.putExtra("quality", 3);
			request.putExtra("ten_depth", mUser != null && mUser.getBooleanExtra("ten_depth", false) ? true : false);
			request.putExtra("feed_message", 1);
			break;
			
		case JOB_TRANSACTION:
			request.setRequestId(16, 0);
			request.putExtra("quality", 3);
			request.putExtra("ten_depth", mUser != null && mUser.getBooleanExtra("ten_depth", false) ? true : false);
			request.putExtra("feed_message", 3);
			break;
			
		case JOB_DOWNLOAD_GET_PORTFOLIO_LIST:
			request.setRequestId(196, 0);
			request.putExtra("type_id", 0);
			break;
		case JOB_DOWNLOAD_DIVIDEND_HISTORY:
			request.setRequestId(164);
			request.putExtra("quality", 0); 
			break;
		case JOB_DELETE_BID_ASK:
			request.setRequestId(16, 0);
			request.putExtra("quality", 3);
			request.putExtra("ten_depth", mUser != null && mUser.getBooleanExtra("ten_depth", false) ? true : false);
			request.putExtra("feed_message", 5);
			break;
		case JOB_DELETE_TRANSACTION:
			request.setRequestId(16, 0);
			request.putExtra("quality", 3);
			request.putExtra("ten_depth", mUser != null && mUser.getBooleanExtra("ten_depth", false) ? true : false);
			request.putExtra("feed_message", 7);
			break;
		default:
			request = null;
		}
		return request;
	}

	/**
	 * Runs before the view is inflated. The first entry of latest_search becomes the pending code.
	 * When the list is missing or empty it is seeded with the default code 1 and persisted, so
	 * later reads of latest_search.get(0) in onClick and updateButtonAddStatus find an entry.
	 */
	@Override
	protected void onPreCreateView(Bundle savedInstanceState) {
		bShowSuspense = true;
		mSetting = ((MainActivity) getActivity()).getSetting();
		mChartSetting = ((MainActivity) getActivity()).getChartSetting();
		mChartSetting.putExtra("from_page", 0);
		mLanguageId = mSetting.getIntExtra("language", 0);
		if (mSetting.getIntegerArrayListExtra("latest_search") != null && mSetting.getIntegerArrayListExtra("latest_search").size() > 0) {
			mNextStockCode = mSetting.getIntegerArrayListExtra("latest_search").get(0);
		} else {
			mSetting.addLatestSearch(mStockCode);
			PreferenceStore.saveLatestSearch(getActivity(), mSetting);
			mNextStockCode = mStockCode;
		}
		// The user may be null; bIsTenDepth then keeps its default false.
		mUser = ((MainActivity) getActivity()).getCurrentUser();
		if (mUser != null) {
			bIsTenDepth = mUser.getBooleanExtra("ten_depth", false);
		}
	}

	/**
	 * Inflates the layout and caches its views; the id array order decides which grid row each
	 * index of mQuoteItemView refers to.
	 */
	@Override
	protected View onFindView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
		View v = layoutInflater.inflate(R.layout.fragment_teletext_bid_ask, parent, false);
		mButtonAdd = (ToggleButton) v.findViewById(R.id.button_add);
		mViewLastDataFlashGreen = v.findViewById(R.id.view_last_data_flash_green);
		mViewLastDataFlashRed = v.findViewById(R.id.view_last_data_flash_red);
		mViewBidDataFlashGreen = v.findViewById(R.id.view_bid_data_flash_green);
		mViewBidDataFlashRed = v.findViewById(R.id.view_bid_data_flash_red);
		mViewAskDataFlashGreen = v.findViewById(R.id.view_ask_data_flash_green);
		mViewAskDataFlashRed = v.findViewById(R.id.view_ask_data_flash_red);
		mTextViewLastLabel = (TextView) v.findViewById(R.id.text_view_last_label);
		mTextViewDesp = (TextView) v.findViewById(R.id.text_view_name);
		mTextViewSymbol = (TextView) v.findViewById(R.id.text_view_input);
		mTextViewLast = (TextView) v.findViewById(R.id.text_view_last_price);
		mTextViewChange = (TextView) v.findViewById(R.id.text_view_rise_drop);
		mTextViewBid = (TextView) v.findViewById(R.id.text_view_bid_price);
		mTextViewAsk = (TextView) v.findViewById(R.id.text_view_ask_price);
		mButtonBuy = v.findViewById(R.id.view_bid_bg);
		mButtonSell = v.findViewById(R.id.view_ask_bg);
		mImageViewPriceArrow = (ImageView) v.findViewById(R.id.image_view_price_arrow);
		mLayoutDividendHistory = v.findViewById(R.id.layout_dividend_history);
		mTextViewDividendHistory = (TextView) v.findViewById(R.id.text_view_dividend_history_header);
		
		int[] id = {R.id.quote_item_101, 
				R.id.quote_item_102, 
				R.id.quote_item_103, 
				R.id.quote_item_104, 
				R.id.quote_item_105, 
				R.id.quote_item_106, 
				R.id.quote_item_107};
		for (int i = 0; i < id.length; i++) {
			mQuoteItemView[i] = (QuoteItemView) v.findViewById(id[i]);
			// A row id missing from the layout leaves a null slot, which is skipped when
			// colouring.
			if(mQuoteItemView[i] != null) {
				mQuoteItemView[i].setTextColorLeft(getResources().getColor(Res.COLOR_GRAY_DATA[Util.THEME]));
				mQuoteItemView[i].setTextColorRight(getResources().getColor(Res.COLOR_BLACK_TO_ORANGE[Util.THEME]));
			}
		}
		
		mViewPager = (ViewPager) v.findViewById(R.id.view_pager_bid_ask);
		// The main pager has two pages, so both onPageScrolled and onPageSelected index this
		// two-element array by page position.
		mViewPagerIndicator = new View[2];
		mViewPagerIndicator[0] = v.findViewById(R.id.view_pager_indicator_1);
		mViewPagerIndicator[1] = v.findViewById(R.id.view_pager_indicator_2);

		mTextView52Weeks = (TextView) v.findViewById(R.id.text_view_52_weeks);
		return v;
	}

	/**
	 * The adapter and chart are created once and kept across view recreation; the handler is
	 * replaced each time. When a stock is already cached, the header, dividend block and adapter
	 * pages are repainted at once instead of staying blank until the next snapshot.
	 */
	@Override
	protected void onInitView(View parentView) {
		if(mPageAdapter == null) {
			mPageAdapter = new TeletextBidAskPageAdapter(getActivity(), this, this, mSetting, mUser, this);
		}
		mPageAdapter.setUpgradeOnClickListener(this);
		mHandler = new Handler();
		if(mLineChart == null) {
			mLineChart = new ValleTroLineChart(getActivity(), null, null);
		}
		if (mStock != null) {
			fillStock(mStock);
			fillDividendHistory(mStock);
			mPageAdapter.clearTransactionQueue();
			mPageAdapter.fillSingleQuote(mStock);
			mPageAdapter.fillBidQueue(mStock);
			mPageAdapter.fillAskQueue(mStock);
		}
	}

	/**
	 * Attaches the chart view, wires click and page listeners, then restores the page saved in
	 * settings.
	 */
	@Override
	protected void onSetView(View parentView) {
		((ViewGroup) parentView.findViewById(R.id.layout_chart)).addView(mLineChart.genGraphicalView(getActivity()));
        ((ViewGroup) parentView.findViewById(R.id.layout_chart)).setOnClickListener(this);
		mLineChart.setValueFormat("0.000");
		mViewPager.setAdapter(mPageAdapter);
		mViewPager.setOnPageChangeListener(this);
		mTextViewSymbol.setOnClickListener(this);
		mButtonAdd.setOnClickListener(this);
		mButtonBuy.setOnClickListener(this);
		mButtonSell.setOnClickListener(this);
		final int selectedPage = mSetting.getIntExtra("teletext_bid_ask_selected_page", 0);
		mViewPager.setCurrentItem(mSetting.getIntExtra("teletext_bid_ask_selected_page", 0));
		// When the saved page is 0 the pager is already there, so setCurrentItem reports no page
		// change; calling onPageSelected directly syncs the indicator dots and sends the page
		// view.
		if(selectedPage == 0) { onPageSelected(selectedPage); }
		mLayoutDividendHistory.setOnClickListener(this);
	}
	
	/**
	 * Subscribes the pending code and loads portfolios on every resume, balancing the unsubscribes
	 * sent from onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		obtainStockData(mNextStockCode);	
		loadPortfolio();
	}

	/**
	 * Sends the quote feed (feed_message 1) and the transaction feed (feed_message 3) for the
	 * given code; replies go to mOnResponseListener.
	 */
	private void obtainStockData(int nStockCode) {
		Request request = obtainRequest(JOB_QUOTE_BID_ASK);
		request.putExtra("code", nStockCode);				
		 ((MainActivity) getActivity()).execute(request, mOnResponseListener);
		
		request = obtainRequest(JOB_TRANSACTION);
		request.putExtra("code", nStockCode);				
		 ((MainActivity) getActivity()).execute(request, mOnResponseListener);
	}
	
	/**
	 * Stops the chart, closes both dialogs, cancels the pending retry, then unsubscribes both
	 * feeds for mNextStockCode, the code the last subscribe used, before the base class pauses.
	 */
	@Override
	public void onPause() {
		if(mChartController != null && mChartController.isActivated()) {
			mChartController.deactivate();
		}
		if(mAddPortfolioDialog != null) { mAddPortfolioDialog.dismiss(); }
		if(mAlertDialog != null) { mAlertDialog.dismiss(); }
		mHandler.removeCallbacks(mRunnable);
		
		Request request = obtainRequest(JOB_DELETE_BID_ASK);
		request.putExtra("code", mNextStockCode);
		((MainActivity) getActivity()).execute(request, mOnResponseListener);
		
		request = obtainRequest(JOB_DELETE_TRANSACTION);
		request.putExtra("code", mNextStockCode);
		((MainActivity) getActivity()).execute(request, mOnResponseListener);
		
		super.onPause();
	}
		
	/**
	 * Destroys and drops the chart controller so loadBinaryData builds a fresh one.
	 */
	@Override

	public void onDestroyView() {
		if(mChartController!=null){
		mChartController.destroyAll();
		mChartController = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * Tears down any existing chart controller and builds a new one whose ack() fills the line
	 * chart from the controller's series for the pending code. After starting it, the current
	 * stock's chart is queried, with a retry scheduled five seconds later.
	 */
	@Override
	protected void loadBinaryData() {
		if(mChartController!=null && mChartController.isActivated()) {
            mChartController.deactivate();
        }
		if(mChartController!=null){
		mChartController.destroyAll();
		mChartController = null;
		}
		mChartController=new ChartController(getActivity()) {
			@Override
			public void ack() {
				// The ack only draws while the fragment is added, resumed, not removing and not
				// detached, so late acks after pause change nothing.
				if(isAdded() && isResumed() && !isRemoving() && !isDetached()) {
					Util.e("ChartController", "chart ack: " + mNextStockCode);
			        int latestStockId = mNextStockCode;
			        // Reset the chart
			        mLineChart.resetValue();
			        
			        // Set the x value of the list 
			        mLineChart.setXValue(getTimestamp(latestStockId));
					// Set the y value of the list 
					mLineChart.setYValue(getClose(latestStockId));
			        
			        // Set the last value of the chart
					mLineChart.setLast(getNominalPrice(latestStockId));
					
			        mLineChart.setLow(getDayLow(latestStockId));
			        mLineChart.setHigh(getDayHigh(latestStockId));
			        mLineChart.setPreClose(mStock.getFloatExtra("prev_close", 0));
			        // Update the chart
					mLineChart.notifyDatasetChange();
					// Marks the chart as drawn, which stops the retries in mRunnableChart.
					TeletextBidAskFragment.this.bChartDrawed = true;
					
					hasChartInfo(mNextStockCode);
				}
			}
		};
		mChartController.start();
		mChartController.getViewController().setMessageFlushLevel(IViewController.MessageFlushLevel.IMMEDIATE);
		mChartController.getViewController().flushQueuedMessage();
		
		
		// Clears the drawn flag and any earlier retry before querying, so only one retry chain is
		// pending.
		if(mStock != null) { 
			bChartDrawed = false;
			mHandler.removeCallbacks(mRunnableChart);
			mChartController.clearChartInfo();
			mChartController.query(mStock.getIntExtra("code", 0));
			mHandler.postDelayed(mRunnableChart, 5000);
        }
		
		// When the base-class flag bResumeWithBinayData is false and a stock is cached, the base
		// helper completeDataWithBinaryData runs on it and the break-through label is recomputed.
		if(!bResumeWithBinayData && mStock != null) {
			completeDataWithBinaryData(mStock);
			updateBreakThrough(mStock);
		}
	}
	
	/**
	 * Cleared before each chart query and set by ack; while it is false, mRunnableChart keeps
	 * re-querying.
	 */
	private boolean bChartDrawed = false;
	/**
	 * Re-queries the chart for the confirmed code every ten seconds until ack sets bChartDrawed or
	 * the fragment is no longer resumed. For example, a query at 0 s is retried at 5 s, 15 s, 25 s
	 * and so on.
	 */
	private Runnable mRunnableChart = new Runnable() {
		
		@Override
		public void run() {
			if(!bChartDrawed && isAdded() && isResumed() && !isRemoving() && !isDetached() && mChartController != null) {
				Util.e(TAG, "chartRunnable running");
				mChartController.clearChartInfo();
				mChartController.query(mStockCode);
				mHandler.postDelayed(mRunnableChart, 10000);
			}
		}
	};

	/**
	 * Reads the device id, forced empty on SDK 8 and below, and asks the activity to load
	 * portfolio records. When records exist or the id is empty, it builds a status 0 response
	 * carrying the my_portfolio list from settings and passes it through onResponse, the same path
	 * as a reply to request 196.
	 */
	private void loadPortfolio() {
		String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		if (Build.VERSION.SDK_INT<=8) 
			android_id = "";

		ArrayList<MyPortfolioRecord> recordList = null;
		recordList = ((MainActivity) getActivity()).loadPortfolioRecord(android_id, this);
		if (recordList.size() > 0 || android_id == null || android_id.length() == 0) {
			Request request = obtainRequest(JOB_DOWNLOAD_GET_PORTFOLIO_LIST);
			Response response = new Response();
			response.putExtra("status", 0);
			response.putExtra("request", request);
			response.putParcelableArrayListExtra("body", mSetting.getParcelableArrayListExtra("my_portfolio"));
			// Passes only if the base class is ready, since request id 196 is always accepted by
			// this class's check.
			if (isReady(request)) {
				onResponse(response);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_view_input:
			((MainActivity) getActivity()).showStockSearchDialog((TextView) v, this);
			break;
			
		// Needs loaded portfolio records. The dialog is built on first use and reused afterwards.
		// Each time it opens, every record's is_added flag is recomputed for the current stock and
		// is_selected is cleared, so old ticks do not carry over.
		case R.id.button_add:
			if(mListMyPortfolioRecord != null) {
				if (mAddPortfolioDialog == null) {
					
					mAddPortfolioDialog = new Dialog(getActivity(), R.style.AddPortfolioDialog);
					View popup = LayoutInflater.from(getActivity()).inflate(R.layout.popup_hkquote_add_portfolio, null);
					ListView lvPortFolio = (ListView) popup.findViewById(R.id.list_view_portfolio);
					mPortfolioRecordAdapter = new MyPortfolioRecordAdapter(getActivity(), mListMyPortfolioRecord);
					lvPortFolio.setAdapter(mPortfolioRecordAdapter);
					lvPortFolio.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
					popup.findViewById(R.id.button_popup_add_portfolio_cancel).setOnClickListener(this);
					popup.findViewById(R.id.button_popup_add_portfolio_confirm).setOnClickListener(this);
					mAddPortfolioDialog.setContentView(popup);
				}
	
				// The head of latest_search is the current stock here, as in the confirm branch
				// and updateButtonAddStatus.
				int stockId = mSetting.getIntegerArrayListExtra("latest_search").get(0);
				for (MyPortfolioRecord record : mListMyPortfolioRecord) {
					record.putExtra("is_added", record.getIntegerArrayListExtra("my_portfolio_list").contains(Integer.valueOf(stockId)));
					record.putExtra("is_selected", false);
				}
				mPortfolioRecordAdapter.notifyDataSetChanged();
				
				mAddPortfolioDialog.show();
			}
			break;
			
		case R.id.button_popup_add_portfolio_cancel:
			mAddPortfolioDialog.dismiss();
			break;
			
		// Saves every record that is selected and still lacks the stock, after inserting the stock
		// at the front of its list, together with every record not marked is_temp. Unselected
		// placeholders are dropped. Example: A (temp, unselected), B (selected, lacks stock), C
		// (saved, unselected) gives the record list [B, C] and the index list [0].
		case R.id.button_popup_add_portfolio_confirm:
			int stockId = mSetting.getIntegerArrayListExtra("latest_search").get(0);
			String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
			if (Build.VERSION.SDK_INT<=8) 
				android_id = "";
			
			ArrayList<Integer> needUpdatePortfolio = new ArrayList<Integer>();
			ArrayList<MyPortfolioRecord> needUpdatePortfolioRecord = new ArrayList<MyPortfolioRecord>();
			for (int i = 0; i < mListMyPortfolioRecord.size(); i++) {
				MyPortfolioRecord r = mListMyPortfolioRecord.get(i);
				if(r.getBooleanExtra("is_selected", false) && !r.getIntegerArrayListExtra("my_portfolio_list").contains(stockId)) {
					r.getIntegerArrayListExtra("my_portfolio_list").add(0, stockId);
					r.putExtra("is_temp", false);
					// Stores the record's position in the list passed to savePortfolioRecord, not
					// its position in mListMyPortfolioRecord.
					needUpdatePortfolio.add(needUpdatePortfolioRecord.size());
					needUpdatePortfolioRecord.add(r);
				} else {
					if(!r.getBooleanExtra("is_temp", false)) {
						needUpdatePortfolioRecord.add(r);
					}
				}
			}
			((MainActivity) getActivity()).savePortfolioRecord(android_id, needUpdatePortfolioRecord, this, needUpdatePortfolio.toArray(new Integer[0]));

			mAddPortfolioDialog.dismiss();
			break;
			
		// Opens only when history entries exist. Each opening builds a new popup with a pager over
		// the entries and one indicator dot per entry, and replaces mPageIndicator and
		// mTextViewPageIndicator, which the popup page listener then updates.
		case R.id.layout_dividend_history:
			if (mDividendHistory != null && mDividendHistory.size() != 0) {
				View popup = LayoutInflater.from(getActivity()).inflate(R.layout.popup_view_pager_dividend_history, null, false);
				popup.findViewById(R.id.button_dividend_history_more).setOnClickListener(this);
				ViewPager viewPagerDividendHistory = (ViewPager) popup.findViewById(R.id.view_pager_dividend_history);
				viewPagerDividendHistory.setOnPageChangeListener(mPopupOnPageChangeListener);
				PopupDividendHistoryPageAdapter popupDividendHistoryPageAdapter = new PopupDividendHistoryPageAdapter(mDividendHistory);
				viewPagerDividendHistory.setAdapter(popupDividendHistoryPageAdapter);
				ViewGroup vg = (ViewGroup) popup.findViewById(R.id.layout_pager_indicator);
				mPageIndicator = new View[mDividendHistory.size()];
				for(int i = 0; i < mDividendHistory.size(); i++) {
					View indicator = LayoutInflater.from(getActivity()).inflate(R.layout.view_pager_indicator, vg, false);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indicator.getLayoutParams();
					lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
					lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
					indicator.setLayoutParams(lp);
					mPageIndicator[i] = indicator.findViewById(R.id.view_indicator);
					mPageIndicator[i].setEnabled(true);
					vg.addView(indicator);
				}
				mTextViewPageIndicator = (TextView) popup.findViewById(R.id.text_view_pager_indicator);
				mTextViewPageIndicator.setText(getString(R.string.quote_dividend_page_indicator, "1/" + mPageIndicator.length));
				Util.e(TAG, "mDividendHistory.size: " + mDividendHistory.size());
				// A single entry hides the dot row; otherwise dot 0 is disabled to mark the first
				// page as current.
				if(mDividendHistory.size() < 2) {
					vg.setVisibility(View.GONE);
				} else {
					mPageIndicator[0].setEnabled(false);
				}

				// The title is the stock description followed by the entry's code as formatted by
				// Util.format(code, 5, false).
				final String title = new StringBuilder()
					.append(mTextViewDesp.getText().toString()).append(" ")
					.append(Util.format(mDividendHistory.get(0).getIntExtra("code", 0), 5, false)).toString();
				((MainActivity) getActivity()).showPopupWindow(mLayoutDividendHistory, title, popup);
			}
			break;
			
		// Closes the popup, stores the current stock's code under search_dividend_history for the
		// next screen, and switches to fragment 21.
		case R.id.button_dividend_history_more:
			((MainActivity) getActivity()).dismissPopupWindow();
			mSetting.putExtra("search_dividend_history", mStock.getIntExtra("code", 0));
			((MainActivity) getActivity()).onChangeFragment(21);
			break;
			
		// Copies the shown stock's code into the chart settings and persists it before switching
		// to fragment 8; nothing happens before the first stock arrives.
		case R.id.layout_chart:
			if(mStock != null) {
	            mChartSetting.putExtra("stock_id", mStock.getIntExtra("code", 1) + "");
	            PreferenceStore.saveStockIds(getActivity(), mChartSetting);
				((MainActivity) getActivity()).onChangeFragment(8);
			}
            break;
            
		// Bid and ask both list trading platform names in the centred popup; the tapped position
		// comes back through onItemClick, which indexes the same platform list.
		case R.id.view_bid_bg:
			ArrayList<TradingPlatform> list =  ((MainActivity) getActivity()).getTradingPlatformList();
			if (!list.isEmpty()) {
				ArrayList<String> displayList = new ArrayList<String>();
				for (int i = 0; i < list.size(); i++) {
					displayList.add(list.get(i).getStringExtra("name"));
				}
				
				((MainActivity) getActivity()).showCenterPopupWindowForList(R.string.popup_select_company, displayList, this, -1);
			}
			break;
		case R.id.view_ask_bg:
			ArrayList<TradingPlatform> list2 =  ((MainActivity) getActivity()).getTradingPlatformList();
			if (!list2.isEmpty()) {
				ArrayList<String> displayList = new ArrayList<String>();
				for (int i = 0; i < list2.size(); i++) {
					displayList.add(list2.get(i).getStringExtra("name"));
				}
				
				((MainActivity) getActivity()).showCenterPopupWindowForList(R.string.popup_select_company, displayList, this, -1);
			}
			break;
		// Picks the registration address by language index, adds a viewport parameter when the
		// is_tablet resource reads "true", and opens full-screen fragment 52 in container_landing.
		case R.id.button_upgrade_user:
			MainActivity mainActivity = (MainActivity) getActivity();
			Bundle bundle = new Bundle();
			String url = AppConstants.REG_URL[mSetting.getIntExtra("language", 0)];
			if (getString(R.string.is_tablet).equalsIgnoreCase("true")) {
				url += "?enableviewport=0";
			}
			bundle.putString("message", url);
			mainActivity.onShowFullScreenFragment(52, bundle, R.id.container_landing);
			break;
		}
	}

	/**
	 * Acts only once the activity reports binary data ready. It subscribes both feeds for the new
	 * code and, if that code differs from the previous pending one, unsubscribes both feeds for
	 * the old one. mStockCode is left unchanged. Example: showing 5, entering 700 sets the pending
	 * code to 700 and unsubscribes 5; the screen switches when 700's snapshot arrives.
	 */
	@Override
	public boolean onEdit(int number) {
		if (((MainActivity) getActivity()).isBinaryReady()) {
			int nStockCodeTemp = mNextStockCode;
			mNextStockCode = number;
			
			Request request = obtainRequest(JOB_QUOTE_BID_ASK);
			request.putExtra("code", number);				
			 ((MainActivity) getActivity()).execute(request, mOnResponseListener);
			
			request = obtainRequest(JOB_TRANSACTION);
			request.putExtra("code", number);				
			 ((MainActivity) getActivity()).execute(request, mOnResponseListener);
			
			if(nStockCodeTemp != mNextStockCode){
				request = obtainRequest(JOB_DELETE_BID_ASK);
				request.putExtra("code", nStockCodeTemp);
				((MainActivity) getActivity()).execute(request, mOnResponseListener);
				
				request = obtainRequest(JOB_DELETE_TRANSACTION);
				request.putExtra("code", nStockCodeTemp);
				((MainActivity) getActivity()).execute(request, mOnResponseListener);
			}
			
			trackView();
		}
		// Returns true whether or not the edit was acted on.
		return true;
	}

	@Override
	public void onColumnPositions(int[] x) {
		// No implementation.
	}

	@Override
	public void onBidQueueViewDraw(int[] x) {
		// No implementation.
	}

	/**
	 * Request ids 232, 196 and 164 pass whenever the base class is ready. Streaming requests pass
	 * only with feed_message 1, 3, 5, 6 or 7 and a code equal to the pending code, so replies for
	 * a code the user has moved away from are refused.
	 */
	@Override
	public boolean isReady(Request request) {
		return super.isReady(request) && (request.getRequestId() == 232
				|| request.getRequestId() == 196
				|| request.getRequestId() == 164
				|| (((request.getIntExtra("feed_message", -1) == 1
						|| request.getIntExtra("feed_message", -1) == 7
						|| request.getIntExtra("feed_message", -1) == 3
						|| request.getIntExtra("feed_message", -1) == 5
						|| request.getIntExtra("feed_message", -1) == 6)
				&& request.getIntExtra("code", 0) == mNextStockCode)));
	}

	/**
	 * Linear search by my_portfolio_id. When none matches, it returns a placeholder flagged
	 * is_temp with an empty list, named the default name plus id + 1, and marked realtime only for
	 * id 0. Example: id 2 yields the default name followed by 3. The confirm branch drops such
	 * placeholders unless they are selected.
	 */
	private MyPortfolioRecord getMyPortfolioRecordByID(List<MyPortfolioRecord> recordList, int id) {
		for (MyPortfolioRecord r : recordList) {
			if (r.getIntExtra("my_portfolio_id", -1) == id) {
				return r;
			}
		}

		MyPortfolioRecord record = new MyPortfolioRecord();
		record.putExtra("my_portfolio_id", id);
		record.putExtra("my_portfolio_name", new StringBuilder().append(getString(R.string.portfolio_default_name)).append(id + 1).toString());
		record.putIntegerArrayListExtra("my_portfolio_list", new ArrayList<Integer>());
		record.putExtra("my_portfolio_realtime", id == 0 ? true : false);
		record.putExtra("is_temp", true);
		return record;
	}

	/**
	 * A missing status reads as 5 and is ignored. Status 13 replaces any pending retry with one
	 * five seconds later and shows loading. Status 0 stops loading and dispatches by request id.
	 */
	@Override
	public void onResponse(Response response) {
		if (response.getIntExtra("status", 5) == 13) {
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 5000);
			((MainActivity) getActivity()).startLoading();
		} else if (response.getIntExtra("status", 5) == 0) {
			super.onResponse(response);
			((MainActivity) getActivity()).stopLoading();
			Request request = (Request) response.getParcelableExtra("request");
			// The label lets the bid and ask tick cases leave the outer switch directly, skipping
			// the full refresh further down.
			requestSwitch:
			switch (request.getRequestId()) {
			case 16:
				Stock stock = (Stock) response.getParcelableArrayListExtra("body").get(0);
				
				// The switch is confirmed only by a full snapshot (streaming_response 3) for the
				// pending code while it still differs from the displayed code.
				if (response.getIntExtra("streaming_response", -1) == 3 
						&& mNextStockCode != mStockCode
						&& stock.getIntExtra("code", 0) == mNextStockCode) {
					
					// An empty description means an unknown code: fall back to the previous stock
					if(stock.getStringExtra("desp").trim().length() == 0){
						// Reverts the pending code to the displayed one, re-subscribes that code,
						// unsubscribes the rejected one and shows the incorrect-code dialog. The
						// break ends the outer switch, so nothing from this reply is displayed.
						int nStockCodeTemp = mNextStockCode;
						mNextStockCode = mStockCode;
						
						Request request1 = obtainRequest(JOB_QUOTE_BID_ASK);
						request1.putExtra("code", mStockCode);				
						 ((MainActivity) getActivity()).execute(request1, mOnResponseListener);
						
						request1 = obtainRequest(JOB_TRANSACTION);
						request1.putExtra("code", mStockCode);				
						 ((MainActivity) getActivity()).execute(request1, mOnResponseListener);
						
						request1 = obtainRequest(JOB_DELETE_BID_ASK);
						request1.putExtra("code", nStockCodeTemp);				
						 ((MainActivity) getActivity()).execute(request1, mOnResponseListener);
						
						request1 = obtainRequest(JOB_DELETE_TRANSACTION);
						request1.putExtra("code", nStockCodeTemp);
						((MainActivity) getActivity()).execute(request1, mOnResponseListener);
						
						Util.getDialog(getActivity(), getResources().getString(R.string.incorrect_code), getResources().getString(R.string.ok), null).show();
						break;
					}
					// Commits the switch: the new code becomes the displayed code, is pushed to
					// latest_search and persisted, is stored as the chart stock id, and the add
					// button is re-evaluated.
					bShowSuspense = true;
					mStockCode = mNextStockCode;
					mSetting.addLatestSearch(mStockCode);
					PreferenceStore.saveLatestSearch(getActivity(), mSetting);
		            mChartSetting.putExtra("stock_id", mStockCode + "");
		            PreferenceStore.saveStockIds(getActivity(), mChartSetting);

					updateButtonAddStatus();
				} else {
					// Any reply that does not confirm a switch clears the flag, so the suspension
					// alert shows at most for the confirming snapshot.
					bShowSuspense = false;
				}
				
				// Only replies for the displayed code reach the screen; feed_message 1 is the
				// quote feed and 3 the transaction feed.
				if (mStockCode == stock.getIntExtra("code", 0)) {
					switch (request.getIntExtra("feed_message", -1)) {
					case 1:
						switch (response.getIntExtra("streaming_response", -1)) {
						case 3:
							// Full snapshot, handled below.
							break;
						// Compares the new last price with the number on screen after removing
						// commas. A rise flashes green and hides red when CHANGE_COLOR is 1, and
						// the colours swap otherwise; an equal price flashes nothing. Example:
						// "1,234.5" read as 1234.5 with a new last of 1235.0 counts as a rise.
						case 4:
							if (mIsDataFlash && mTextViewLast.getText().length() > 0) {
								float fOldPrice = Float.parseFloat(mTextViewLast.getText().toString().replaceAll(",", ""));
								if (stock.getFloatExtra("last", 0.0f) > fOldPrice) {
									if (Util.CHANGE_COLOR==1) {
										startDataFlash(mViewLastDataFlashGreen);
										stopDataFlash(mViewLastDataFlashRed);
									} else {
										startDataFlash(mViewLastDataFlashRed);
										stopDataFlash(mViewLastDataFlashGreen);
									}
								} else if (stock.getFloatExtra("last", 0.0f) < fOldPrice) {
									if (Util.CHANGE_COLOR==1) {
										startDataFlash(mViewLastDataFlashRed);
										stopDataFlash(mViewLastDataFlashGreen);
									} else {
										startDataFlash(mViewLastDataFlashGreen);
										stopDataFlash(mViewLastDataFlashRed);
									}
								}
							}
							// This break leaves only the inner switch, so a last-price tick goes
							// on to the full refresh below.
							break;
							
						case 5:
							if (mIsDataFlash && mTextViewAsk.getText().length() > 0) {
								float fOldPrice = Float.parseFloat(mTextViewAsk.getText().toString().replaceAll(",", ""));
								if (stock.getFloatExtra("ask", 0.0f) > fOldPrice) {
									if (Util.CHANGE_COLOR==1) {
										startDataFlash(mViewAskDataFlashGreen);
										stopDataFlash(mViewAskDataFlashRed);
									} else {
										startDataFlash(mViewAskDataFlashRed);
										stopDataFlash(mViewAskDataFlashGreen);
									}
								} else if (stock.getFloatExtra("ask", 0.0f) < fOldPrice) {
									if (Util.CHANGE_COLOR==1) {
										startDataFlash(mViewAskDataFlashRed);
										stopDataFlash(mViewAskDataFlashGreen);
									} else {
										startDataFlash(mViewAskDataFlashGreen);
										stopDataFlash(mViewAskDataFlashRed);
									}
								}
							}
							// A bid or ask tick updates only its own price and the adapter, then
							// skips the full refresh.
							mTextViewAsk.setText(Util.format(stock.getFloatExtra("ask", 0.0f), 1, true, -1));
							if (mPageAdapter instanceof OnResponseListener && mPageAdapter.isReady(request)) {
								mPageAdapter.onResponse(response);
							}
							break requestSwitch;
							
						case 6:
							if (mIsDataFlash && mTextViewBid.getText().length() > 0) {
								float fOldPrice = Float.parseFloat(mTextViewBid.getText().toString().replaceAll(",", ""));
								if (stock.getFloatExtra("bid", 0.0f) > fOldPrice) {
									if (Util.CHANGE_COLOR==1) {
										startDataFlash(mViewBidDataFlashGreen);
										stopDataFlash(mViewBidDataFlashRed);
									} else {
										startDataFlash(mViewBidDataFlashRed);
										stopDataFlash(mViewBidDataFlashGreen);
									}
								} else if (stock.getFloatExtra("bid", 0.0f) < fOldPrice) {
									if (Util.CHANGE_COLOR==1) {
										startDataFlash(mViewBidDataFlashRed);
										stopDataFlash(mViewBidDataFlashGreen);
									} else {
										startDataFlash(mViewBidDataFlashGreen);
										stopDataFlash(mViewBidDataFlashRed);
									}
								}
							}
							mTextViewBid.setText(Util.format(stock.getFloatExtra("bid", 0.0f), 1, true, -1));
							if (mPageAdapter instanceof OnResponseListener && mPageAdapter.isReady(request)) {
								mPageAdapter.onResponse(response);
							}
							break requestSwitch;
							
						// Any other streaming_response value ends processing of this reply.
						default:
							break requestSwitch;
						}
						
						// Reached by full snapshots and last-price ticks; the stock is cached for
						// view recreation and the dividend reply.
						mStock = stock;
						// Fetches the dividend history when none is held or it belongs to another
						// code, hiding the block until the reply arrives; that request answers to
						// this fragment directly.
						if (mDividendHistory == null || mDividendHistory.size() == 0
								|| mDividendHistory.size() > 0 && mDividendHistory.get(0).getIntExtra("code", 0) != mStockCode) {
							mLayoutDividendHistory.setVisibility(View.GONE);
							Request dividendHistoryRequest = obtainRequest(JOB_DOWNLOAD_DIVIDEND_HISTORY);
							dividendHistoryRequest.putExtra("code", mStockCode);
							((MainActivity) getActivity()).execute(dividendHistoryRequest, this);
						}
						// Queries the chart only when the controller has no data for the displayed
						// code, with the same five-second retry chain as loadBinaryData.
						if(mChartController != null && !mChartController.hasChartInfo(mStockCode)){
							mChartController.clearChartInfo();
							mChartController.query(mStockCode);
			                bChartDrawed = false;
							mHandler.removeCallbacks(mRunnableChart);
							mHandler.postDelayed(mRunnableChart, 5000);
						}
						fillStock(mStock);
						if (mPageAdapter instanceof OnResponseListener && mPageAdapter.isReady(request)) {
							((MainActivity) getActivity()).fillSpreadInfo(stock, this);
							mPageAdapter.onResponse(response);
						}
						// Replaces any open alert with the suspension notice; clearing the flag
						// keeps later snapshots from repeating it.
						if (bShowSuspense && response.getIntExtra("streaming_response", -1) == 3
								&& stock.getBooleanExtra("suspense", false)) {
							if (mAlertDialog != null) {
								mAlertDialog.dismiss();
							}
							mAlertDialog = Util.getDialog(getActivity(), 
									getResources().getString(R.string.suspension), 
									getResources().getString(R.string.ok), null);
							mAlertDialog.show();
							bShowSuspense = false;
						}
						break;
						
					// Transaction feed replies go only to the page adapter.
					case 3:
						if (mPageAdapter instanceof OnResponseListener && mPageAdapter.isReady(request)) {
							mPageAdapter.onResponse(response);
						}
						break;
						
					default:
						// No implementation.
						break;
					}
				}
				break;

			// For type 0, rebuilds the list as exactly three records for ids 0 to 2, taken from
			// the reply body or created as placeholders.
			case 196:
				ArrayList<MyPortfolioRecord> listMyPortfolioRecords = null;
				int i;
				if (request.getIntExtra("type_id", 0) == 0) {
					listMyPortfolioRecords = response.getParcelableArrayListExtra("body");
					if (mListMyPortfolioRecord == null) {
						mListMyPortfolioRecord = new ArrayList<MyPortfolioRecord>();
					}
					mListMyPortfolioRecord.clear();
					for (i = 0; i < 3; i++) {
						mListMyPortfolioRecord.add(getMyPortfolioRecordByID(listMyPortfolioRecords, i));
					}
				}
				
				// Pads a short list by inserting a bare record where an id is missing. Example:
				// ids [0, 2] gets id 1 inserted at index 1, giving [0, 1, 2], and the loop stops
				// at size three.
				for (i = 0; i < 3 && mListMyPortfolioRecord.size() < 3; i++) {
					if (i >= mListMyPortfolioRecord.size() || mListMyPortfolioRecord.get(i).getIntExtra("my_portfolio_id", -1) != i) {
						MyPortfolioRecord record = new MyPortfolioRecord();
						record.putExtra("my_portfolio_id", i);
						record.putExtra("my_portfolio_name", new StringBuilder().append(getString(R.string.portfolio_default_name)).append(i + 1).toString());
						record.putIntegerArrayListExtra("my_portfolio_list", new ArrayList<Integer>());
						mListMyPortfolioRecord.add(i, record);
					}
				}
				
				updateButtonAddStatus();
				break;

			case 232:
				
				if (mPageAdapter instanceof OnResponseListener && mPageAdapter.isReady(request)) {
					mPageAdapter.onResponse(response);
				}
				break;
				
			// Copies the header and entries into the cached stock, keeping the "hisory" key
			// spelling that fillDividendHistory reads, then refreshes the block.
			case 164:
				ArrayList<Stock> stockList = response.getParcelableArrayListExtra("body");
				if (stockList != null && stockList.size() > 0) {
					Stock s = stockList.get(0);
					mStock.putExtra("dividend_hisory_header", s.getStringExtra("dividend_hisory_header"));
					mStock.putParcelableArrayListExtra("dividend_hisory", s.getParcelableArrayListExtra("dividend_hisory"));
					fillDividendHistory(mStock);
				}
				break;
			}
		}
	}

	/**
	 * Builds the last label as the quote label plus the currency in parentheses. The change text
	 * is the signed change followed by the absolute percentage change and "%" in parentheses.
	 * Example: change -0.5 and pct_change -1.2 show the formatted -0.5, then 1.2, with the sign
	 * only on the first part.
	 */
	private void fillStock(Stock st) {
		if (st != null) {
			
			mTextViewLastLabel.setText(new StringBuilder().append(getString(R.string.quote_last)).append("(").append(Util.getCurrencyDisplay(getActivity(), st.getStringExtra("currency"))).append(")").toString());
			mTextViewDesp.setText(st.getStringExtra("desp"));
			mTextViewSymbol.setText(Util.format(st.getIntExtra("code", 0), 5, false, 0));
			mTextViewLast.setText(Util.format(st.getFloatExtra("last", 0.0f), 1, true, -1));
			mTextViewChange.setText(new StringBuilder()
				.append(Util.format(st.getFloatExtra("change", 0.0f), true, 1, true, -1, false, 0.0, 0.0, ""))
				.append("(").append(Util.format(Math.abs(st.getFloatExtra("pct_change", 0.0f)), false, 1, true, -1, false, 0.0, 0.0, ""))
				.append("%)").toString());
			
			updateBreakThrough(st);
			mTextViewBid.setText(Util.format(st.getFloatExtra("bid", 0.0f), 1, true, -1));
			mTextViewAsk.setText(Util.format(st.getFloatExtra("ask", 0.0f), 1, true, -1));

			updateTextColor(st);
			
			// The grid is written only for quote types 1, 3, 10 and 12, with 1 as the default when
			// missing; other types leave the previous rows as they were.
			switch (st.getIntExtra("quote_type", 1)) {
				case 1:
				case 3:
				case 10:
				case 12:
					mQuoteItemView[0].setTextLeft(getString(R.string.quote_high));
					mQuoteItemView[0].setTextRight(Util.format(st.getFloatExtra("high", 0.0f), 1, true, -1));
					mQuoteItemView[1].setTextLeft(getString(R.string.quote_low));
					mQuoteItemView[1].setTextRight(Util.format(st.getFloatExtra("low", 0.0f), 1, true, -1));
					mQuoteItemView[2].setTextLeft(getString(R.string.open));
					mQuoteItemView[2].setTextRight(Util.format(st.getFloatExtra("open", 0.0f), 1, true, -1));
					mQuoteItemView[3].setTextLeft(getString(R.string.pre_cls));
					mQuoteItemView[3].setTextRight(Util.format(st.getFloatExtra("prev_close", 0.0f), 1, true, -1));
					mQuoteItemView[4].setTextLeft(getString(R.string.quote_avg_price));
					mQuoteItemView[4].setTextRight(Util.format(st.getFloatExtra("avg_price", 0.0f), 1, true, -1));
					mQuoteItemView[5].setTextLeft(getString(R.string.vol));
					mQuoteItemView[5].setTextRight(Util.format(st.getLongExtra("volume", 0L), true, 2, getActivity()));
					mQuoteItemView[6].setTextLeft(getString(R.string.turn));
					mQuoteItemView[6].setTextRight(Util.format(st.getLongExtra("turnover", 0L), true, 2, getActivity()));
					break;
					
			}
		}
	}

	/**
	 * Sets mDividendHistory, which the popup click and the staleness check in onResponse read, and
	 * shows the block only when it has entries.
	 */
	private void fillDividendHistory(Stock s) {
		if (s != null) {
			mTextViewDividendHistory.setText(s.getStringExtra("dividend_hisory_header"));
			mDividendHistory = s.getParcelableArrayListExtra("dividend_hisory");
			mLayoutDividendHistory.setVisibility(mDividendHistory  != null && mDividendHistory .size() > 0 ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Disabled when the portfolio list is not loaded. Example: with three portfolios, one lacking
	 * the stock is enough to enable the button.
	 */
	private void updateButtonAddStatus() {
		if (mListMyPortfolioRecord != null) {
			// Enabled while at least one portfolio does not hold the stock yet
			boolean isAdd = false;
			int stockId = mSetting.getIntegerArrayListExtra("latest_search").get(0);
			for (MyPortfolioRecord r : mListMyPortfolioRecord) {
				if (!r.getIntegerArrayListExtra("my_portfolio_list").contains(stockId)) {
					isAdd = true;
					break;
				}
			}
			mButtonAdd.setEnabled(isAdd);
		} else {
			mButtonAdd.setEnabled(false);
		}
	}
	
	/**
	 * Colours the last and change texts by the sign of change. The arrow points up for a rise and
	 * down for a fall, with its colour following CHANGE_COLOR. Zero change removes the arrow and
	 * sets both texts to the theme's grey, overriding setChangeColor.
	 */
	private void updateTextColor(Stock st){
		Util.setChangeColor(getResources(), mTextViewLast, st.getFloatExtra("change", 0.0f));
    	Util.setChangeColor(getResources(), mTextViewChange, st.getFloatExtra("change", 0.0f));
    	
    	if (st.getFloatExtra("change", 0.0f) > 0) {
    		if (Util.CHANGE_COLOR == 1) {
    			mImageViewPriceArrow.setImageResource(R.drawable.quote_arrow_green_up);
    		} else {
    			mImageViewPriceArrow.setImageResource(R.drawable.quote_arrow_red_up);
    		}
    	} else if (st.getFloatExtra("change", 0.0f) < 0) {
    		if (Util.CHANGE_COLOR == 1) {
    			mImageViewPriceArrow.setImageResource(R.drawable.quote_arrow_red_down);
    		} else {
    			mImageViewPriceArrow.setImageResource(R.drawable.quote_arrow_green_down);
    		}
    	} else {
    		mImageViewPriceArrow.setImageDrawable(null);
    		mTextViewLast.setTextColor(getResources().getColor(Res.COLOR_GRAY_DATA[Util.THEME]));
    		mTextViewChange.setTextColor(getResources().getColor(Res.COLOR_GRAY_DATA[Util.THEME]));
    	}
	}
	
	/**
	 * Stopping before starting replays the animation from its first frame when ticks arrive in
	 * quick succession.
	 */
	private void startDataFlash(View v) {
		v.setVisibility(View.VISIBLE);
		Drawable d = v.getBackground();
		if (d instanceof AnimationDrawable) {
			((AnimationDrawable) d).stop();
			((AnimationDrawable) d).start();
		}
	}
	
	private void stopDataFlash(View v) {
		v.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		// No implementation.
	}

	/**
	 * Past the halfway point of a swipe, the next page counts as current, so the dot switches
	 * mid-swipe. Example: position 0 with offset 0.6 selects dot 1. Dots are rewritten only when
	 * the target is not already selected.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (positionOffset >= 0.5f) {
			position++;
		}
		if (!mViewPagerIndicator[position].isSelected()) {
			for (int i = mViewPagerIndicator.length - 1; i >= 0; i--) {
				mViewPagerIndicator[i].setSelected(i == position);
			}
		}
	}

	/**
	 * Saves the page under teletext_bid_ask_selected_page, which onSetView restores and trackView
	 * reads, then sends a page view.
	 */
	@Override
	public void onPageSelected(int position) {
		if (!mViewPagerIndicator[position].isSelected()) {
			for (int i = mViewPagerIndicator.length - 1; i >= 0; i--) {
				mViewPagerIndicator[i].setSelected(i == position);
			}
		}
		mSetting.putExtra("teletext_bid_ask_selected_page", position);

		trackView();
	}
	
	/**
	 * Page 0 is tracked as "teletextquote" and any other page as "teletextbidask", each behind the
	 * prefix the activity builds from paid status and language.
	 */
	public void trackView() {
		String viewName = null;

		int teletextBidAskSelectedPage = mSetting.getIntExtra("teletext_bid_ask_selected_page", 0);
		if(teletextBidAskSelectedPage == 0){
			viewName = "teletextquote";
		} else{
			viewName = "teletextbidask";
		}
		
		if (viewName != null) {
			MainActivity mainActivity = (MainActivity) getActivity();
			int languageId = mainActivity.getSetting().getIntExtra("language", 0);
			String prefix = mainActivity.getTrackViewPrefix(mainActivity.isPaidUser(), languageId, false, true, true);
			mainActivity.trackView(prefix + viewName);
		}
	}
	
	/**
	 * Records the displayed code before switching with onEdit, so event 33 can return to it.
	 */
	public void underlying(int underlyingCode) {
		bIsUnderlying = true;
		nPreUnderlyingCode = mStockCode;
		onEdit(underlyingCode);
	}
	
	/**
	 * With the flag set, event 33 clears it and switches back to the saved code; without it, event
	 * 22 is sent to the base class. The break only leaves the switch, so every id, 33 included, is
	 * also passed on to the base class afterwards.
	 */
	@Override
	public void onReceiveEvent(int id, View v) {
		switch (id) {
			case 33: 
				if(bIsUnderlying) {
					bIsUnderlying = false;
					onEdit(nPreUnderlyingCode);
					break;
				}
				super.onReceiveEvent(22, v);
				break;
			default:
				break;
		}
		super.onReceiveEvent(id, v);
	}

	/**
	 * The position indexes the activity's platform list in the order the popup showed it. The
	 * platform's url and name go to fragment 57, and the view is tracked as "trade_" plus the
	 * platform id.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.dismissCenterPopupWindow();
		TradingPlatform t = mainActivity.getTradingPlatformList().get(position);
		Bundle bundle = new Bundle();
		bundle.putString("message", t.getStringExtra("url"));
		bundle.putString("main_title", t.getStringExtra("name"));
		
		final int languageId = mainActivity.getSetting().getIntExtra("language", 0);
		String prefix = mainActivity.getTrackViewPrefix(mainActivity.isPaidUser(), languageId, false, true, true);
		mainActivity.trackView(prefix + "trade_" + t.getIntExtra("id", 0));
		
		mainActivity.onChangeFragment(57, bundle);
	}
	
	/**
	 * Only quote types 1 and 12 get the label. Lows are checked from the 52-week level down to one
	 * week, then highs in the same order, and the first match wins. A zero threshold counts as
	 * missing, and highs default to Float.MAX_VALUE, so an absent high never matches. Example:
	 * last 9.5, 52-week low 9.0 and 3-month low 9.8 give level -5.
	 */
	private void updateBreakThrough(Stock st) {
		if (st != null) {
			if (st.getIntExtra("quote_type", 0) == 1 
					|| st.getIntExtra("quote_type", 0) == 12) {
				// Hidden and stripped of its background first, then shown only when a level
				// matched; when last is not positive it stays hidden.
				mTextView52Weeks.setVisibility(View.GONE);
				float value = st.getFloatExtra("last", 0f);
				int levelValue = 0;
				int strID = 0; 
				mTextView52Weeks.setBackgroundResource(0);
				if (value > 0) {
					if (value < st.getFloatExtra("52_week_low", 0f) && st.getFloatExtra("52_week_low", 0f) != 0f) {
						levelValue = -6;
						strID = R.string.watchlist_break_52w_lo;
					} else if (value < st.getFloatExtra("_3_month_low", 0f) && st.getFloatExtra("_3_month_low", 0f) != 0f) {
						levelValue = -5;
						strID = R.string.watchlist_break_3m_lo;
					} else if (value < st.getFloatExtra("_2_month_low", 0f) && st.getFloatExtra("_2_month_low", 0f) != 0f) {
						levelValue = -4;
						strID = R.string.watchlist_break_2m_lo;
					} else if (value < st.getFloatExtra("_1_month_low", 0f) && st.getFloatExtra("_1_month_low", 0f) != 0f) {
						levelValue = -3;
						strID = R.string.watchlist_break_1m_lo;
					} else if (value < st.getFloatExtra("_2_week_low", 0f) && st.getFloatExtra("_2_week_low", 0f) != 0f) {
						levelValue = -2;
						strID = R.string.watchlist_break_10d_lo;
					} else if (value < st.getFloatExtra("_1_week_low", 0f) && st.getFloatExtra("_1_week_low", 0f) != 0f) {
						levelValue = -1;
						strID = R.string.watchlist_break_5d_lo;
					} else if (value > st.getFloatExtra("52_week_high", Float.MAX_VALUE) && st.getFloatExtra("52_week_high", 0f) != 0f) {
						levelValue = 6;
						strID = R.string.watchlist_break_52w_hi;
					} else if (value > st.getFloatExtra("_3_month_high", Float.MAX_VALUE) && st.getFloatExtra("_3_month_high", 0f) != 0f) {
						levelValue = 5;
						strID = R.string.watchlist_break_3m_hi;
					} else if (value > st.getFloatExtra("_2_month_high", Float.MAX_VALUE) && st.getFloatExtra("_2_month_high", 0f) != 0f) {
						levelValue = 4;
						strID = R.string.watchlist_break_2m_hi;
					} else if (value > st.getFloatExtra("_1_month_high", Float.MAX_VALUE) && st.getFloatExtra("_1_month_high", 0f) != 0f) {
						levelValue = 3;
						strID = R.string.watchlist_break_1m_hi;
					} else if (value > st.getFloatExtra("_2_week_high", Float.MAX_VALUE) && st.getFloatExtra("_2_week_high", 0f) != 0f) {
						levelValue = 2;
						strID = R.string.watchlist_break_10d_hi;
					} else if (value > st.getFloatExtra("_1_week_high", Float.MAX_VALUE) && st.getFloatExtra("_1_week_high", 0f) != 0f) {
						levelValue = 1;
						strID = R.string.watchlist_break_5d_hi;
					}
					
					// A positive level gets the green background and a negative one the red when
					// CHANGE_COLOR is 1, swapped otherwise; level 0 clears the background.
					if (Util.CHANGE_COLOR == 1) {
					    mTextView52Weeks.setBackgroundResource(levelValue > 0 ? R.drawable.watchlist_break_green 
					            : (levelValue < 0 ? R.drawable.watchlist_break_red
					            : 0));
					} else {
					    mTextView52Weeks.setBackgroundResource(levelValue > 0 ? R.drawable.watchlist_break_red 
                                : (levelValue < 0 ? R.drawable.watchlist_break_green
                                : 0));
					
					}
					
					if (strID != 0) {
						mTextView52Weeks.setText(strID);
						mTextView52Weeks.setVisibility(View.VISIBLE);
					} else {
						mTextView52Weeks.setText("");
					}
				}
			} else {
				mTextView52Weeks.setBackgroundResource(0);
				mTextView52Weeks.setText("");
				mTextView52Weeks.setVisibility(View.GONE);
			}
		}
		
	}	
	
	
}
