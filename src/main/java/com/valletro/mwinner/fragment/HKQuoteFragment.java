/*
 * Shows a detailed quote screen for one security code. onResume requests the portfolio list and
 * the quote through MainActivity, and onResponse routes each successful reply by request id: quote
 * data goes to setDisplayStock and portfolio data goes into a three-entry record list.
 * setDisplayStock fills the header, the price colours and arrow, and a fourteen-slot value grid
 * whose meaning depends on quote_type and screen width. It also queries the ChartController that
 * loadBinaryData builds; the controller's ack callback draws the line chart, and a 5-second retry
 * runs until an ack arrives. Clicks open stock search, the chart screen, the underlying security,
 * an add-to-portfolio dialog, a dividend history pager or a trading platform list. mStockCode
 * keeps the searched code while mIsUnderlyingStock marks a detour to an underlying, so that event
 * 33 can return to it.
 */
package com.valletro.mwinner.fragment;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import androidx.viewpager.widget.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.android.dm.C;
import com.valletro.android.dm.model.DividendHistory;
import com.valletro.android.dm.model.MyPortfolioRecord;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.android.dm.model.TradingPlatform;
import com.valletro.ctrl.IViewController;
import com.valletro.dzh.R;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Res;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.adapter.MyPortfolioRecordAdapter;
import com.valletro.mwinner.adapter.PopupDividendHistoryPageAdapter;
import com.valletro.mwinner.controller.ChartController;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.dialog.StockSearchDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.achartengine.chart.ValleTroLineChart;

/**
 * Acts as its own click, stock search edit and list item listener, so onClick switches on view ids
 * both from the main layout and from the popups it inflates.
 */
public class HKQuoteFragment extends BaseFragment implements View.OnClickListener, StockSearchDialog.OnEditListener, AdapterView.OnItemClickListener {
	/**
	 * Job ids passed to obtainRequest; onCreateRequest turns them into request ids 164 and 196.
	 */
	private static final int JOB_STOCK_DETAIL = 0;
	private static final int JOB_DOWNLOAD_GET_PORTFOLIO_LIST = 1;

	/**
	 * Number of label views bound: 13 on the narrow layout and 14 on the wide one. The value grid
	 * always binds all 14 views of QUOTE_VALUE_ID.
	 */
	private static final int QUOTE_FIELD_NUM = 13;
	private static final int QUOTE_FIELD_NUM_HD = 14;

	/**
	 * Index i selects the label view for grid slot i; the strings for these slots come from the
	 * quote_type-specific arrays chosen in onChangeFieldName.
	 */
	private static final int[] QUOTE_FIELD_ID =
			new int[] { R.id.text_view_quote_field_1, R.id.text_view_quote_field_2, R.id.text_view_quote_field_3, R.id.text_view_quote_field_4,
					R.id.text_view_quote_field_5, R.id.text_view_quote_field_6, R.id.text_view_quote_field_7, R.id.text_view_quote_field_8,
					R.id.text_view_quote_field_9, R.id.text_view_quote_field_10, R.id.text_view_quote_field_11, R.id.text_view_quote_field_12,
					R.id.text_view_quote_field_13, R.id.text_view_quote_field_14 };
	/**
	 * Value views for the 14 slots; slot 5 maps to text_view_quote_value_6, the field that onClick
	 * treats as the link to the underlying security.
	 */
	private static final int[] QUOTE_VALUE_ID =
			new int[] { R.id.text_view_quote_value_1, R.id.text_view_quote_value_2, R.id.text_view_quote_value_3, R.id.text_view_quote_value_4,
					R.id.text_view_quote_value_5, R.id.text_view_quote_value_6, R.id.text_view_quote_value_7, R.id.text_view_quote_value_8,
					R.id.text_view_quote_value_9, R.id.text_view_quote_value_10, R.id.text_view_quote_value_11, R.id.text_view_quote_value_12,
					R.id.text_view_quote_value_13, R.id.text_view_quote_value_14 };

	private static final int QUOTE_VALUE_NUM = 14;

	private TextView mTextViewInput;
	private TextView mTextViewName;
	private TextView mTextViewCurrency;

	private TextView mTextViewCurrentPrice;
	private TextView mTextViewCurrentChange;
	private TextView mTextViewCurrentPctChange;
	private ImageView mImageViewPriceArrow;
	private TextView mTextView52Weeks;
	private TextView mTextViewHigh;
	private TextView mTextViewLow;

	private TextView mTextViewAsk;
	private TextView mTextViewBid;
	private TextView mTextViewMethod;
	private TextView mTextViewLastUpdate;

	private View mLayoutDividendHistory;
	private TextView mTextViewDividendHistoryHeader;
	private TextView mTextViewPageIndicator;
	private TextView[] mTextViewQuoteField;
	private TextView[] mTextViewQuoteValue;
	private ValleTroLineChart mLineChart;

	private Button mButtonAdd;
	private RelativeLayout mLayoutBid;
	private RelativeLayout mLayoutAsk;

	private Dialog mAddPortfolioDialog;
	/**
	 * Adapter built once with mListMyPortfolioRecord for the add-to-portfolio popup;
	 * notifyDataSetChanged is called on it each time the popup opens.
	 */
	private MyPortfolioRecordAdapter mPortfolioRecordAdapter;
	/**
	 * Null until the first successful portfolio reply, which keeps the add button disabled. After
	 * a type_id 0 reply it holds the records for ids 0, 1 and 2, in that order.
	 */
	private ArrayList<MyPortfolioRecord> mListMyPortfolioRecord;
	/**
	 * One indicator view per dividend history page; the disabled one marks the current page.
	 */
	private View[] mPageIndicator;

	/**
	 * The stock currently displayed; setDisplayStock is the only place that assigns it.
	 */
	private Stock mStock;
	private ChartSetting mChartSetting;
	private ChartController mChartController;
	private Setting mSetting;

	/**
	 * Underlying code of a displayed CBBC or warrant, and 0 for stocks and ETFs or when no
	 * underlying code is given; onClick fetches it from slot 5 only when non-zero.
	 */
	private int mUnderlyingStock;

	/**
	 * Code the user searched for. Underlying lookups leave it unchanged, so event 33 can return to
	 * it and it is the code written to latest_search.
	 */
	private int mStockCode;

	/**
	 * True while an underlying fetched from slot 5 is displayed instead of the searched code.
	 */
	private boolean mIsUnderlyingStock;

	/**
	 * Created in onInitView; used to post and cancel mRunnableChart.
	 */
	private Handler mHandler;

	/**
	 * Set by the chart ack and cleared whenever a new chart query starts; mRunnableChart stops
	 * re-querying once it is true.
	 */
	private boolean bChartDrawed = false;

	/**
	 * Builds the base request for a job: the language from settings (default 2) and TAG as the
	 * action, then the request id and extras for that job. An unknown job id yields a request with
	 * no request id set.
	 */
	@Override
	protected Request onCreateRequest(int jobId) {
		Request request = new Request();

		request.putExtra("language", mSetting.getIntExtra("language", 2));
		request.setAction(TAG);

		switch (jobId) {
			case JOB_STOCK_DETAIL:
				request.setRequestId(164);
				request.putExtra("quality", 0);
				break;
			case JOB_DOWNLOAD_GET_PORTFOLIO_LIST:
				request.setRequestId(196, 0);
				request.putExtra("type_id", 0);
				break;
			default:
				break;
		}
		return request;
	}

	/**
	 * Ensures latest_search is never empty so that get(0) below cannot throw; code 1 is seeded
	 * and saved when the list is empty.
	 */
	@Override
	public void onPreCreateView(Bundle savedInstanceState) {
		// The Setting and ChartSetting objects are taken from MainActivity. This fragment modifies
		// them and saves them back through PreferenceStore.
		MainActivity mainActivity = (MainActivity) getActivity();
		this.mSetting = mainActivity.getSetting();
		this.mChartSetting = mainActivity.getChartSetting();
		this.mChartSetting.putExtra("from_page", 0);

		ArrayList<Integer> listLatestSearch = this.mSetting.getIntegerArrayListExtra("latest_search");
		if(listLatestSearch.size() == 0) {
			listLatestSearch.add(1);
			this.mSetting.addLatestSearch(1);
			PreferenceStore.saveLatestSearch(getActivity(), this.mSetting);
		}

		// Starts on the first entry of latest_search, which the seeding above guarantees exists;
		// onResume fetches this code.
		this.mStockCode = this.mSetting.getIntegerArrayListExtra("latest_search").get(0);
	}

	/**
	 * Chooses the wide-screen layout when Util.isWideScreen is true. The two layouts differ in the
	 * number of label views bound below (14 against 13) and in how setDisplayStock fills the value
	 * slots.
	 */
	@Override
	protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		if(Util.isWideScreen(getActivity()))
			view = inflater.inflate(R.layout.fragment_hk_quote_hd, container, false);
		else
			view = inflater.inflate(R.layout.fragment_hk_quote, container, false);

		this.mLayoutDividendHistory = view.findViewById(R.id.layout_dividend_history);
		this.mButtonAdd = (Button) view.findViewById(R.id.button_add);
		this.mTextViewName = (TextView) view.findViewById(R.id.text_view_name);
		this.mTextViewInput = (TextView) view.findViewById(R.id.text_view_input);
		this.mTextViewCurrency = (TextView) view.findViewById(R.id.text_view_currency);
		this.mTextViewDividendHistoryHeader = (TextView) view.findViewById(R.id.text_view_dividend_history_header);

		this.mImageViewPriceArrow = (ImageView) view.findViewById(R.id.image_view_price_arrow);
		this.mTextView52Weeks = (TextView) view.findViewById(R.id.text_view_52_weeks);
		this.mTextViewCurrentPrice = (TextView) view.findViewById(R.id.text_view_current_price);
		this.mTextViewCurrentChange = (TextView) view.findViewById(R.id.text_view_change);
		this.mTextViewCurrentPctChange = (TextView) view.findViewById(R.id.text_view_pct_change);
		this.mTextViewHigh = (TextView) view.findViewById(R.id.text_view_high);
		this.mTextViewLow = (TextView) view.findViewById(R.id.text_view_low);

		this.mTextViewMethod = (TextView) view.findViewById(R.id.text_view_quote_method);
		this.mTextViewLastUpdate = (TextView) view.findViewById(R.id.text_view_last_update);
		this.mTextViewBid = (TextView) view.findViewById(R.id.text_view_bid);
		this.mTextViewAsk = (TextView) view.findViewById(R.id.text_view_ask);

		this.mLayoutBid = (RelativeLayout) view.findViewById(R.id.layout_bid_button);
		this.mLayoutAsk = (RelativeLayout) view.findViewById(R.id.layout_ask_button);

		// The label array is sized for the layout. Any loop over it must use the same wide-screen
		// test, or it indexes past the 13 views of the narrow layout.
		this.mTextViewQuoteField = new TextView[Util.isWideScreen(getActivity())? QUOTE_FIELD_NUM_HD : QUOTE_FIELD_NUM];
		for(int i = 0; i < (Util.isWideScreen(getActivity())? QUOTE_FIELD_NUM_HD : QUOTE_FIELD_NUM); i++)
			this.mTextViewQuoteField[i] = (TextView) view.findViewById(QUOTE_FIELD_ID[i]);

		// All 14 value views are looked up on both layouts.
		this.mTextViewQuoteValue = new TextView[QUOTE_VALUE_NUM];
		for(int i = 0; i < QUOTE_VALUE_NUM; i++)
			this.mTextViewQuoteValue[i] = (TextView) view.findViewById(QUOTE_VALUE_ID[i]);

		return view;
	}

	/**
	 * The chart object survives view recreation because it is built only while null. A stock
	 * already held is redisplayed at once; otherwise the underlying state is reset, so slot 5
	 * clicks do nothing until a quote arrives.
	 */
	@Override
	protected void onInitView(View view) {
		this.mHandler = new Handler();
		if(this.mLineChart == null)
			this.mLineChart = new ValleTroLineChart(getActivity(), null, null);

		if(this.mStock != null)
			setDisplayStock(this.mStock);
		else {
			this.mUnderlyingStock = 0;
			this.mIsUnderlyingStock = false;
		}
	}

	/**
	 * Attaches a fresh graphical view of the line chart and registers this fragment on every
	 * clickable view of the layout.
	 */
	@Override
	protected void onSetView(View view) {
		((ViewGroup) view.findViewById(R.id.layout_chart)).removeAllViews();
		((ViewGroup) view.findViewById(R.id.layout_chart)).addView(this.mLineChart.genGraphicalView(getActivity()));
		view.findViewById(R.id.layout_chart).setOnClickListener(this);

		this.mTextViewInput.setOnClickListener(this);
		this.mButtonAdd.setOnClickListener(this);
		this.mLayoutDividendHistory.setOnClickListener(this);

		// Slot 5 shows the underlying code for CBBCs and warrants; onClick acts on it only when
		// mUnderlyingStock is non-zero.
		this.mTextViewQuoteValue[5].setOnClickListener(this);
		this.mLayoutBid.setOnClickListener(this);
		this.mLayoutAsk.setOnClickListener(this);

		this.mLineChart.setValueFormat("0.000");

		// One animation instance drives both fade-out labels. Each fades from full to zero alpha
		// over 1000 ms after a 1000 ms start offset, so both are gone about two seconds after the
		// view is set.
		Animation highlightOff = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_100_to_0);
		highlightOff.setDuration(1000);
		highlightOff.setStartOffset(1000);

		TextView textViewBid = (TextView) view.findViewById(R.id.text_view_bid_fade_out);
		textViewBid.startAnimation(highlightOff);

		TextView textViewAsk = (TextView) view.findViewById(R.id.text_view_ask_fade_out);
		textViewAsk.startAnimation(highlightOff);
	}

	@Override
	public void onResume() {
		// Resets the labels to the default stock set, then requests the portfolio list and the
		// quote for mStockCode. Labels are switched again once setDisplayStock knows the
		// quote_type.
		super.onResume();
		onChangeFieldName();

		loadPortfolio();
		obtainStockData(this.mStockCode);
	}

	/**
	 * Rebuilds the chart controller from scratch on every call: the previous one is deactivated
	 * and destroyed, then a new one is created, started and set to flush queued messages
	 * immediately.
	 */
	@Override
	protected void loadBinaryData() {
		Util.e(TAG, "loadBinaryData");
		if(this.mChartController != null && this.mChartController.isActivated()) {
			this.mChartController.deactivate();
		}

		if(this.mChartController != null){
			this.mChartController.destroyAll();
			this.mChartController = null;
		}
		// The ack callback ignores acks while the fragment is not added, not resumed, being
		// removed or detached. Otherwise it redraws the chart from the controller's data for the
		// current stock's code.
		this.mChartController = new ChartController(getActivity()) {

			@Override
			public void ack() {
				if(!HKQuoteFragment.this.isAdded() ||
						!HKQuoteFragment.this.isResumed() || HKQuoteFragment.this.isRemoving() || HKQuoteFragment.this.isDetached()) {
					return;
				}

				if(HKQuoteFragment.this.mLineChart != null && HKQuoteFragment.this.mStock != null) {
					int latestStockId = HKQuoteFragment.this.mStock.getIntExtra("code", 0);
					Util.e("ChartController", "ChartController ack:" + latestStockId);
					// Marking the chart drawn and removing the pending retry stops mRunnableChart
					// from querying again.
					bChartDrawed = true;
					HKQuoteFragment.this.mHandler.removeCallbacks(mRunnableChart);

					// The chart is reset and reloaded in full on each ack: the day's last, low and
					// high, the previous close from the quote, then the time and close series, and
					// finally a redraw.
					HKQuoteFragment.this.mLineChart.resetValue();
					HKQuoteFragment.this.mLineChart.setLast(getNominalPrice(latestStockId));
					HKQuoteFragment.this.mLineChart.setLow(getDayLow(latestStockId));
					HKQuoteFragment.this.mLineChart.setHigh(getDayHigh(latestStockId));
					HKQuoteFragment.this.mLineChart.setPreClose(HKQuoteFragment.this.mStock.getFloatExtra("prev_close", 0));
					HKQuoteFragment.this.mLineChart.setXValue(getTimestamp(latestStockId));
					HKQuoteFragment.this.mLineChart.setYValue(getClose(latestStockId));
					HKQuoteFragment.this.mLineChart.notifyDatasetChange();
				}
			}
		};


		this.mChartController.start();
		mChartController.getViewController().setMessageFlushLevel(IViewController.MessageFlushLevel.IMMEDIATE);
        mChartController.getViewController().flushQueuedMessage();
		// With a stock already held, the new controller is queried right away, and a retry is
		// posted for 5000 ms later in case no ack arrives.
		if(this.mStock != null) {
			bChartDrawed = false;
			this.mHandler.removeCallbacks(mRunnableChart);
			this.mChartController.clearChartInfo();
			this.mChartController.query(this.mStock.getIntExtra("code", -1));
			this.mHandler.postDelayed(mRunnableChart, 5000);
		}

		// bResumeWithBinayData comes from the base class. When it is false, the held stock is
		// completed from binary data and its break-through label is recomputed.
		if(!this.bResumeWithBinayData && this.mStock != null) {
			completeDataWithBinaryData(this.mStock);
			updateBreakThrough(this.mStock);
		}
	}
	
	// Re-queries the chart every 5 seconds until it has been drawn
	private Runnable mRunnableChart = new Runnable() {
@Override
		public void run(){
			// Each run re-queries only while no ack has drawn the chart, the fragment is resumed,
			// not being removed or detached, and a controller exists. When any of these fails, the
			// chain ends because nothing reposts the runnable.
			if(!bChartDrawed && isResumed() && !isRemoving() && !isDetached() && mChartController != null) {
				mChartController.clearChartInfo();
				mChartController.query(mStock.getIntExtra("code", -1));
				mHandler.postDelayed(mRunnableChart, 5000);
			}
		}
	};

	/**
	 * Loads the default label set; type 0 falls into the stock arrays.
	 */
	private void onChangeFieldName() {
		onChangeFieldName(0);
	}

	/**
	 * Picks label strings by quote_type: 1, 3, 10 and 12 have their own arrays, and any other
	 * value uses the stock arrays, each with a wide-screen variant. Every array must hold at least
	 * as many entries as there are bound label views, 14 wide or 13 narrow.
	 */
	private void onChangeFieldName(int stkType) {
		String[] fieldName;
		switch(stkType) {
			case 1:
				if(Util.isWideScreen(getActivity()))
					fieldName = getResources().getStringArray(R.array.quote_field_name_stock_hd);
				else
					fieldName = getResources().getStringArray(R.array.quote_field_name_stock);
				break;
			case 3:
				if(Util.isWideScreen(getActivity()))
					fieldName = getResources().getStringArray(R.array.quote_field_name_warrants_hd);
				else
					fieldName = getResources().getStringArray(R.array.quote_field_name_warrants);
				break;
			case 10:
				if(Util.isWideScreen(getActivity()))
					fieldName = getResources().getStringArray(R.array.quote_field_name_cbbc_hd);
				else
					fieldName = getResources().getStringArray(R.array.quote_field_name_cbbc);
				break;
			case 12:
				if(Util.isWideScreen(getActivity()))
					fieldName = getResources().getStringArray(R.array.quote_field_name_etf_hd);
				else
					fieldName = getResources().getStringArray(R.array.quote_field_name_etf);
				break;
			default:
				if(Util.isWideScreen(getActivity()))
					fieldName = getResources().getStringArray(R.array.quote_field_name_stock_hd);
				else
					fieldName = getResources().getStringArray(R.array.quote_field_name_stock);
				break;
		}
		for(int i = 0; i < (Util.isWideScreen(getActivity()) ? QUOTE_FIELD_NUM_HD : QUOTE_FIELD_NUM); i++) {
			this.mTextViewQuoteField[i].setText(fieldName[i]);
		}
	}

	/**
	 * Returns the record whose my_portfolio_id equals id, or builds a temporary empty one marked
	 * real time only for id 0. Example: if id 2 is missing from the list, the result has the
	 * default portfolio name followed by 3, an empty code list and is_temp true.
	 */
	private MyPortfolioRecord getMyPortfolioRecordByID(List<MyPortfolioRecord> listMyPortfolioRecord, int id) {
		for(MyPortfolioRecord r: listMyPortfolioRecord) {
			if(r.getIntExtra("my_portfolio_id", -1) == id) return r;
		}
		MyPortfolioRecord r = new MyPortfolioRecord();
		r.putExtra("my_portfolio_id", id);
		r.putExtra("my_portfolio_name", getString(R.string.portfolio_default_name) + (id + 1));
		r.putIntegerArrayListExtra("my_portfolio_list", new ArrayList<Integer>());
		r.putExtra("my_portfolio_realtime", id == 0);
		r.putExtra("is_temp", true);
		return r;
	}

	/**
	 * Every reply first stops the loading indicator. Status 4 is dropped silently and status 0 is
	 * handled per request id. Any other status is ignored for request 196 but shows the incorrect
	 * code dialog for every other request.
	 */
	@Override
	public void onResponse(Response response) {
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.stopLoading();

		Request request = response.getParcelableExtra("request");
		if(response.getIntExtra("status", 5) == 4) return;
		if(response.getIntExtra("status", 5) == 0) {
			// The base class sees a successful response before this fragment acts on it.
			super.onResponse(response);

			Stock stock;
			switch(request.getRequestId()) {
				case 164:
					// Request 164 uses the first body item as the stock. A suspense value of Y
					// only adds a dialog; the quote is still displayed through the common path
					// below.
					stock = (Stock) response.getParcelableArrayListExtra("body").get(0);
					if(stock.getStringExtra("suspense").equals("Y")) {
						this.mDialog = Util.getDialog(mainActivity, getResources().getString(R.string.suspension), getResources().getString(
								R.string.ok), null);
						this.mDialog.show();
					}
					break;
				case 196:
					// For type_id 0 the list is rebuilt as ids 0, 1 and 2 in order, taking the
					// received record for each id when one exists and a temporary default
					// otherwise. Received records with any other id are dropped.
					if(request.getIntExtra("type_id", 0) == 0) {
						ArrayList<MyPortfolioRecord> listMyPortfolioRecords = response.getParcelableArrayListExtra("body");
						if(this.mListMyPortfolioRecord == null)
							this.mListMyPortfolioRecord = new ArrayList<MyPortfolioRecord>();
						this.mListMyPortfolioRecord.clear();
						for(int pf = 0; pf < 3; pf++) {
							this.mListMyPortfolioRecord.add(getMyPortfolioRecordByID(listMyPortfolioRecords, pf));
							Util.e(TAG, "myPortfolio name: " + this.mListMyPortfolioRecord.get(pf).getStringExtra("my_portfolio_name"));
						}
					}
					// Pads the list up to three entries, inserting a default record at position i
					// when the entry there does not carry id i. After the rebuild above the list
					// already has three entries, so the loop exits on its first pass.
					for(int i = 0; i < 3; i++) {
						if(this.mListMyPortfolioRecord.size() >= 3)
							break;
						if(i < this.mListMyPortfolioRecord.size() && this.mListMyPortfolioRecord.get(i).getIntExtra("my_portfolio_id", -1) == i)
							continue;
						MyPortfolioRecord portfolio = new MyPortfolioRecord();
						portfolio.putExtra("my_portfolio_id", i);
						portfolio.putExtra("my_portfolio_name", getString(R.string.portfolio_default_name) + (i + 1));
						portfolio.putIntegerArrayListExtra("my_portfolio_list", new ArrayList<Integer>());
						this.mListMyPortfolioRecord.add(i, portfolio);
						continue;
					}
					// Portfolio replies only refresh the add button and return before the stock
					// display code.
					updateButtonAddStatus();
					return;
				// Request 232 carries the stock in the request's code extra rather than in the
				// response body.
				case 232:
					stock = (Stock) request.getParcelableExtra("code");
					break;
				default:
					return;
			}

			// Both quote paths end here. mStockCode, not the code of the stock in the reply, is
			// pushed to latest_search and saved as the chart stock id, so an underlying shown from
			// slot 5 does not replace the searched code.
			this.mSetting.addLatestSearch(this.mStockCode);
			PreferenceStore.saveLatestSearch(mainActivity, this.mSetting);
			this.mChartSetting.putExtra("stock_id", String.valueOf(this.mStockCode));
			PreferenceStore.saveStockIds(getActivity(), this.mChartSetting);
			setDisplayStock(stock);
		} else if(request.getRequestId() == 196) {
			return;
		} else {
			this.mDialog = Util.getDialog(mainActivity, getResources().getString(R.string.incorrect_code), getResources()
					.getString(R.string.ok), null);
			this.mDialog.show();
		}
	}

	/**
	 * A non-null stock becomes mStock, the chart is re-queried when a controller exists, and the
	 * header, price and grid views are refilled; null changes nothing. The grid is filled only for
	 * quote types 1, 3, 10 and 12. For any other type, the value views and mUnderlyingStock keep
	 * their previous contents.
	 */
	private void setDisplayStock(Stock stock) {
		if(stock != null) {
			Util.e(TAG, "setDisplayStock: " + stock.getIntExtra("code", -1));
			MainActivity mainActivity = (MainActivity) getActivity();
			this.mStock = stock;
			// Without a controller the chart query waits for loadBinaryData, which queries mStock
			// itself.
			if(this.mChartController != null) {
				Util.e(TAG, "query chart");
				this.mLineChart.resetValue();
				this.mLineChart.notifyDatasetChange();
				this.mChartController.clearChartInfo();
				this.mChartController.query(stock.getIntExtra("code", -1));
				// Clearing the flag and posting mRunnableChart restarts the 5000 ms retry cycle
				// for the new code.
				bChartDrawed = false;
				this.mHandler.postDelayed(mRunnableChart, 5000);
			}

			this.mTextViewDividendHistoryHeader.setText(this.mStock.getStringExtra("dividend_hisory_header"));
			// The dividend history row is made invisible, still keeping its space, when the list
			// is null or empty.
			this.mLayoutDividendHistory.setVisibility(this.mStock.getParcelableArrayListExtra("dividend_hisory") == null
					|| this.mStock.getParcelableArrayListExtra("dividend_hisory").size() == 0 ? View.INVISIBLE : View.VISIBLE);

			// Re-enables the buttons locked by obtainStockData. updateButtonAddStatus right after
			// may disable add again when portfolios are not loaded or every portfolio already
			// holds this code.
			unlockHkQuoteButton();

			updateButtonAddStatus();

			// Labels are switched to the stock's quote_type before the values below are written.
			onChangeFieldName(stock.getIntExtra("quote_type", 0));
			this.mTextViewInput.setText(Util.format(stock.getIntExtra("code", 0), 5, false));
			this.mTextViewName.setText(stock.getStringExtra("desp"));
			this.mTextViewCurrency.setText("(" + Util.getCurrencyDisplay(mainActivity, stock.getStringExtra("currency")) + ")");
			this.mTextViewCurrentPrice.setText(Util.format(stock.getFloatExtra("last", 0), 1, true, -1));
			// The percentage is shown as an absolute value in brackets; its direction comes from
			// the colour and arrow set below.
			this.mTextViewCurrentPctChange.setText("(" + Util.format(Math.abs(stock.getFloatExtra("pct_change", 0)), false, 3) + "%)");
			
			// A NaN change is treated as no change: the text is 0.000, price, change and
			// percentage turn grey, there is no arrow, and the break-through label is hidden.
			if(Float.isNaN(stock.getFloatExtra("change", 0))) {
				this.mTextViewCurrentChange.setText("0.000");
				this.mTextView52Weeks.setBackgroundResource(0);
				this.mTextView52Weeks.setVisibility(View.GONE);
				this.mTextViewCurrentPrice.setTextColor(getResources().getColor(Res.COLOR_GRAY_DATA[Util.THEME]));
				this.mTextViewCurrentChange.setTextColor(getResources().getColor(Res.COLOR_GRAY_DATA[Util.THEME]));
				this.mTextViewCurrentPctChange.setTextColor(getResources().getColor(Res.COLOR_GRAY_DATA[Util.THEME]));
				this.mImageViewPriceArrow.setImageDrawable(null);
			}
			else {
				// The arrow depends on Util.CHANGE_COLOR: when it is 1, falls are red and rises
				// green; otherwise falls are green and rises red. A positive change gets a leading
				// plus sign, and zero shows 0.000 with no arrow.
				if(stock.getFloatExtra("change", 0) < 0) {
					this.mTextViewCurrentChange.setText(Util.format(stock.getFloatExtra("change", 0), -1));
					if(Util.CHANGE_COLOR == 1)
						this.mImageViewPriceArrow.setImageDrawable(getResources().getDrawable(R.drawable.quote_arrow_red_down));
					else
						this.mImageViewPriceArrow.setImageDrawable(getResources().getDrawable(R.drawable.quote_arrow_green_down));
				} else if(stock.getFloatExtra("change", 0) > 0) {
					this.mTextViewCurrentChange.setText("+" + Util.format(stock.getFloatExtra("change", 0), -1));
					if(Util.CHANGE_COLOR == 1)
						this.mImageViewPriceArrow.setImageDrawable(getResources().getDrawable(R.drawable.quote_arrow_green_up));
					else
						this.mImageViewPriceArrow.setImageDrawable(getResources().getDrawable(R.drawable.quote_arrow_red_up));
				} else {
					this.mTextViewCurrentChange.setText("0.000");
					this.mTextView52Weeks.setBackgroundResource(0);
					this.mTextView52Weeks.setVisibility(View.GONE);
					this.mImageViewPriceArrow.setImageDrawable(null);
				}

				// The colour of all three price texts follows the sign of the change through
				// Util.setChangeColor.
				Util.setChangeColor(getResources(), this.mTextViewCurrentPrice, stock.getFloatExtra("change", 0));
				Util.setChangeColor(getResources(), this.mTextViewCurrentChange, stock.getFloatExtra("change", 0));
				Util.setChangeColor(getResources(), this.mTextViewCurrentPctChange, stock.getFloatExtra("change", 0));
				
			}
			// Runs after the change branches, so it decides the final state of the break-through
			// label even where a branch above hid it.
			updateBreakThrough(stock);

			((MainActivity) getActivity()).fillSpreadInfo(stock, this);

			this.mTextViewHigh.setText(Util.format(stock.getFloatExtra("high", 0), 1, true, -1));
			this.mTextViewLow.setText(Util.format(stock.getFloatExtra("low", 0), 1, true, -1));
			// The method label reads real time only when the request from obtainRequest() carries
			// quality 0, which onCreateRequest sets for stock detail jobs. A missing quality falls
			// back to 2 and shows delay.
			if(obtainRequest().getIntExtra("quality", 2) == 0)
				this.mTextViewMethod.setText(getString(R.string.real_time));
			else
				this.mTextViewMethod.setText(getString(R.string.delay));
			// last_update is read as epoch milliseconds; a missing value formats the epoch itself.
			this.mTextViewLastUpdate.setText(C.DATE_FORMAT_NO_SECOND.format(new Date(stock.getLongExtra("last_update", 0))));
			this.mTextViewBid.setText(Util.format(stock.getFloatExtra("bid", 0)));
			this.mTextViewAsk.setText(Util.format(stock.getFloatExtra("ask", 0)));

			// Fourteen value slots are filled per quote_type and screen width. Stocks (1) and ETFs
			// (12) set mUnderlyingStock to 0, while CBBCs (10) and warrants (3) set it from
			// underlying_symbol, so only the latter turn slot 5 into a working link.
			int quoteType = stock.getIntExtra("quote_type", 0);
			if(Util.isWideScreen(getActivity())) {
				if(quoteType == 1) {
					// stock
					this.mTextViewQuoteValue[0].setText(Util.format(stock.getFloatExtra("open", 0), 1, true, -1));
					this.mTextViewQuoteValue[1].setText(Util.format(stock.getFloatExtra("prev_close", 0), 1, true, -1));
					this.mTextViewQuoteValue[2].setText(Util.format(stock.getFloatExtra("volume", 0), true, 2, mainActivity));
					this.mTextViewQuoteValue[3].setText(Util.format(stock.getFloatExtra("turnover", 0), true, 2, mainActivity));
					this.mTextViewQuoteValue[4].setText(Util.format(stock.getFloatExtra("avg_price", 0), 1, true, -1));
					this.mTextViewQuoteValue[5].setText(Util.format(stock.getFloatExtra("eps", 0), 2));
					this.mTextViewQuoteValue[5].setTextColor(getResources().getColor(Res.COLOR_BLACK_TO_ORANGE[Util.THEME]));
					this.mUnderlyingStock = 0;
					this.mTextViewQuoteValue[6].setText(Util.format(stock.getFloatExtra("pe", 0), 2) + "/" + Util.format(stock.getFloatExtra("pb", 0), 2));
					this.mTextViewQuoteValue[7].setText(Util.format(stock.getFloatExtra("yield", 0), 2) + "%");
					this.mTextViewQuoteValue[8].setText(Util.format(stock.getFloatExtra("dividend", 0), 2) + "%");
					this.mTextViewQuoteValue[9].setText(Util.format(stock.getFloatExtra("market_cap", 0), true, -1, mainActivity));
					this.mTextViewQuoteValue[10].setText(stock.getLongExtra("lot_size", 0) + "");
					this.mTextViewQuoteValue[10].setTextColor(getResources().getColor(Res.COLOR_BLACK_TO_ORANGE[Util.THEME]));
					// Slot 10 is set back to the big font because the CBBC and warrant branches
					// may have shrunk it for a long moneyness text.
					this.mTextViewQuoteValue[10]
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.quote_item_text_size_big));
					this.mTextViewQuoteValue[11].setText(Util.format(stock.getFloatExtra("bid_spread", 0), 3) + "/"
							+ Util.format(stock.getFloatExtra("ask_spread", 0), 3));
					this.mTextViewQuoteValue[12].setText(Util.format(stock.getFloatExtra("52_week_high", 0), 1, true, -1));
					this.mTextViewQuoteValue[13].setText(Util.format(stock.getFloatExtra("52_week_low", 0), 1, true, -1));
				} else if(quoteType == 10) {
					// CBBC
					this.mTextViewQuoteValue[0].setText(Util.format(stock.getFloatExtra("open", 0), 1, true, -1));
					this.mTextViewQuoteValue[1].setText(Util.format(stock.getFloatExtra("prev_close", 0), 1, true, -1));
					this.mTextViewQuoteValue[2].setText(Util.format(stock.getFloatExtra("volume", 0), true, 2, mainActivity));
					this.mTextViewQuoteValue[3].setText(Util.format(stock.getFloatExtra("turnover", 0), true, 2, mainActivity));
					this.mTextViewQuoteValue[4].setText(Util.format(stock.getFloatExtra("strike", 0)));
					this.mUnderlyingStock = stock.getIntExtra("underlying_symbol", 0);
					// A zero underlying_symbol means slot 5 shows the underlying_index text
					// instead of a code, and slot 5 clicks then do nothing.
					if(this.mUnderlyingStock != 0)
						this.mTextViewQuoteValue[5].setText(Util.format(this.mUnderlyingStock, 5, false));
					else
						this.mTextViewQuoteValue[5].setText(stock.getStringExtra("underlying_index"));
					this.mTextViewQuoteValue[5].setTextColor(getResources().getColor(Res.COLOR_BLUE_CLICKABLE[Util.THEME]));
					this.mTextViewQuoteValue[6].setText(Util.format(stock.getFloatExtra("eff_gearing", 0), 2));
					this.mTextViewQuoteValue[7].setText(Util.format(stock.getFloatExtra("premium_pct", 0), 2) + "%");
					this.mTextViewQuoteValue[8].setText(Util.format(stock.getFloatExtra("call_price", 0), 1, true, -1));
					this.mTextViewQuoteValue[9].setText(Util.format(stock.getFloatExtra("pct_spot_price_call_level", 0), 3) + "%");
					// For moneyness, a positive value is tagged ITM in green. A negative value has
					// every minus sign stripped and is tagged OTM in red, and zero is tagged ATM
					// in grey. For example, -3.5 appears as an unsigned value with the OTM label.
					float temp = stock.getFloatExtra("moneyness", 0);
					String tempString;
					if(temp > 0) {
						tempString = Util.format(temp, 2) + "%(" + getResources().getString(R.string.quote_itm) + ")";
						this.mTextViewQuoteValue[10].setTextColor(getResources().getColor(Res.COLOR_GREEN[Util.THEME]));
					} else if(temp < 0) {
						tempString = Util.format(temp, 2).replaceAll("-", "") + "%(" + getResources().getString(R.string.quote_otm) + ")";
						this.mTextViewQuoteValue[10].setTextColor(getResources().getColor(Res.COLOR_RED[Util.THEME]));
					} else {
						tempString = Util.format(temp, 2) + "%(" + getResources().getString(R.string.quote_atm) + ")";
						this.mTextViewQuoteValue[10].setTextColor(getResources().getColor(Res.COLOR_GRAY[Util.THEME]));
					}
					this.mTextViewQuoteValue[10].setText(tempString);
					// Texts of 10 or more characters use the small font. The percent sign and two
					// brackets add three characters to the number and label, so a four-character
					// number with a three-character label already reaches 10.
					if(tempString.length() >= 10) {
						this.mTextViewQuoteValue[10].setTextSize(TypedValue.COMPLEX_UNIT_PX,
								getResources().getDimensionPixelSize(R.dimen.quote_item_text_size_small));
					} else {
						this.mTextViewQuoteValue[10]
								.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.quote_item_text_size_big));
					}

					this.mTextViewQuoteValue[11].setText(stock.getLongExtra("remaining_day", 0) + getResources().getString(R.string.quote_days));
					this.mTextViewQuoteValue[12].setText(stock.getLongExtra("lot_size", 0) + "");
					this.mTextViewQuoteValue[13].setText(Util.format(stock.getFloatExtra("bid_spread", 0), 3) + "/"
							+ Util.format(stock.getFloatExtra("ask_spread", 0), 3));
				} else if(quoteType == 3) {
					// Warrant
					this.mTextViewQuoteValue[0].setText(Util.format(stock.getFloatExtra("open", 0), 1, true, -1));
					this.mTextViewQuoteValue[1].setText(Util.format(stock.getFloatExtra("prev_close", 0), 1, true, -1));
					this.mTextViewQuoteValue[2].setText(Util.format(stock.getFloatExtra("volume", 0), true, 2, mainActivity));
					this.mTextViewQuoteValue[3].setText(Util.format(stock.getFloatExtra("turnover", 0), true, 2, mainActivity));
					this.mTextViewQuoteValue[4].setText(Util.format(stock.getFloatExtra("strike", 0)));
					this.mTextViewQuoteValue[5].setText(Util.format(stock.getIntExtra("underlying_symbol", 0), 5, false));
					this.mUnderlyingStock = stock.getIntExtra("underlying_symbol", 0);
					if(this.mUnderlyingStock != 0)
						this.mTextViewQuoteValue[5].setText(Util.format(this.mUnderlyingStock, 5, false));
					else
						this.mTextViewQuoteValue[5].setText(stock.getStringExtra("underlying_index"));
					this.mTextViewQuoteValue[5].setTextColor(getResources().getColor(Res.COLOR_BLUE_CLICKABLE[Util.THEME]));
					// For warrants, gearing, implied volatility and delta leave their slot empty
					// when the value is NaN instead of formatting it.
					float temp;

					temp = stock.getFloatExtra("eff_gearing", 0);
					if(Float.isNaN(temp)) {
						this.mTextViewQuoteValue[6].setText("");
					} else {
						this.mTextViewQuoteValue[6].setText(Util.format(temp, 2));
					}

					this.mTextViewQuoteValue[7].setText(Util.format(stock.getFloatExtra("premium_pct", 0), 2) + "%");

					temp = stock.getFloatExtra("imp_volatility", 0);
					if(Float.isNaN(temp)) {
						this.mTextViewQuoteValue[8].setText("");
					} else {
						this.mTextViewQuoteValue[8].setText(Util.format(temp, 2) + "%");
					}
					if(Float.isNaN(stock.getFloatExtra("delta", 0))) {
						this.mTextViewQuoteValue[9].setText("");
					} else {
						this.mTextViewQuoteValue[9].setText(Util.format(stock.getFloatExtra("delta", 0), 2));
					}

					temp = stock.getFloatExtra("moneyness", 0);
					String tempString;
					if(temp > 0) {
						tempString = Util.format(temp, 2) + "%(" + getResources().getString(R.string.quote_itm) + ")";
						this.mTextViewQuoteValue[10].setTextColor(getResources().getColor(Res.COLOR_GREEN[Util.THEME]));
					} else if(temp < 0) {
						tempString = Util.format(temp, 2).replaceAll("-", "") + "%(" + getResources().getString(R.string.quote_otm) + ")";
						this.mTextViewQuoteValue[10].setTextColor(getResources().getColor(Res.COLOR_RED[Util.THEME]));
					} else {
						tempString = Util.format(temp, 2) + "%(" + getResources().getString(R.string.quote_atm) + ")";
						this.mTextViewQuoteValue[10].setTextColor(getResources().getColor(Res.COLOR_GRAY[Util.THEME]));
					}
					this.mTextViewQuoteValue[10].setText(tempString);
					if(tempString.length() >= 10) {
						this.mTextViewQuoteValue[10].setTextSize(TypedValue.COMPLEX_UNIT_PX,
								getResources().getDimensionPixelSize(R.dimen.quote_item_text_size_small));
					} else {
						this.mTextViewQuoteValue[10]
								.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.quote_item_text_size_big));
					}

					this.mTextViewQuoteValue[11].setText(stock.getLongExtra("remaining_day", 0) + getResources().getString(R.string.quote_days));
					this.mTextViewQuoteValue[12].setText(stock.getLongExtra("lot_size", 0) + "");
					this.mTextViewQuoteValue[13].setText(Util.format(stock.getFloatExtra("bid_spread", 0), 3) + "/"
							+ Util.format(stock.getFloatExtra("ask_spread", 0), 3));
				} else if(quoteType == 12) {
					// ETF
					this.mTextViewQuoteValue[0].setText(Util.format(stock.getFloatExtra("open", 0), 1, true, -1));
					this.mTextViewQuoteValue[1].setText(Util.format(stock.getFloatExtra("prev_close", 0), 1, true, -1));
					this.mTextViewQuoteValue[2].setText(Util.format(stock.getFloatExtra("volume", 0), true, 2, mainActivity));
					this.mTextViewQuoteValue[3].setText(Util.format(stock.getFloatExtra("turnover", 0), true, 2, mainActivity));
					this.mTextViewQuoteValue[4].setText(Util.format(stock.getFloatExtra("avg_price", 0), 1, true, -1));
					this.mTextViewQuoteValue[5].setText(Util.format(stock.getFloatExtra("premium_pct", 0), 2) + "%");
					this.mTextViewQuoteValue[5].setTextColor(getResources().getColor(Res.COLOR_BLACK_TO_ORANGE[Util.THEME]));
					this.mUnderlyingStock = 0;
					this.mTextViewQuoteValue[6].setText(Util.getCurrencyDisplay(mainActivity, stock.getStringExtra("nav_currency"))
							+ Util.format(stock.getFloatExtra("etf_nav", 0)));
					this.mTextViewQuoteValue[7].setText(stock.getStringExtra("nav_update"));
					this.mTextViewQuoteValue[8].setText(Util.format(stock.getFloatExtra("yield", 0), 2) + "%");
					this.mTextViewQuoteValue[9].setText(getString(R.string.quote_exp_ratio_pa, Util.format(stock.getFloatExtra("exp_r_pct", 0), 2)
							+ "%"));
					this.mTextViewQuoteValue[10].setText(stock.getLongExtra("lot_size", 0) + "");
					this.mTextViewQuoteValue[10].setTextColor(getResources().getColor(Res.COLOR_BLACK_TO_ORANGE[Util.THEME]));
					this.mTextViewQuoteValue[10]
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.quote_item_text_size_big));
					this.mTextViewQuoteValue[11].setText(Util.format(stock.getFloatExtra("bid_spread", 0), 3) + "/"
							+ Util.format(stock.getFloatExtra("ask_spread", 0), 3));
					this.mTextViewQuoteValue[12].setText(Util.format(stock.getFloatExtra("52_week_high", 0), 1, true, -1));
					this.mTextViewQuoteValue[13].setText(Util.format(stock.getFloatExtra("52_week_low", 0), 1, true, -1));
				}
			} else {
				// On the narrow layout the 52-week high gets a trailing dash, so slots 12 and 13
				// read as a high-low pair; slot 10's font size is not touched in these branches.
				if(quoteType == 1) {
					// stock
					this.mTextViewQuoteValue[0].setText(Util.format(stock.getFloatExtra("open", 0), 1, true, -1));
					this.mTextViewQuoteValue[1].setText(Util.format(stock.getFloatExtra("prev_close", 0), 1, true, -1));
					this.mTextViewQuoteValue[2].setText(Util.format(stock.getFloatExtra("volume", 0), true, 2, mainActivity));
					this.mTextViewQuoteValue[3].setText(Util.format(stock.getFloatExtra("turnover", 0), true, 2, mainActivity));
					this.mTextViewQuoteValue[4].setText(Util.format(stock.getFloatExtra("avg_price", 0), 1, true, -1));
					this.mTextViewQuoteValue[5].setText(Util.format(stock.getFloatExtra("eps", 0), 2));
					this.mTextViewQuoteValue[5].setTextColor(getResources().getColor(Res.COLOR_BLACK_TO_ORANGE[Util.THEME]));
					this.mTextViewQuoteValue[6].setText(Util.format(stock.getFloatExtra("pe", 0), 2) + "/" + Util.format(stock.getFloatExtra("pb", 0), 2));
					this.mUnderlyingStock = 0;
					this.mTextViewQuoteValue[7].setText(Util.format(stock.getFloatExtra("yield", 0), 2)+"%");
					this.mTextViewQuoteValue[8].setText(Util.format(stock.getFloatExtra("dividend", 0), 2) +"%");
					this.mTextViewQuoteValue[9].setText(Util.format(stock.getFloatExtra("market_cap", 0), true, -1, mainActivity));
					this.mTextViewQuoteValue[10].setText(stock.getLongExtra("lot_size", 0) + "");
					this.mTextViewQuoteValue[10].setTextColor(getResources().getColor(Res.COLOR_BLACK_TO_ORANGE[Util.THEME]));
					this.mTextViewQuoteValue[11].setText(Util.format(stock.getFloatExtra("bid_spread", 0), 3) + "/"
							+ Util.format(stock.getFloatExtra("ask_spread", 0), 3));
					this.mTextViewQuoteValue[12].setText(Util.format(stock.getFloatExtra("52_week_high", 0), 1, true, -1) + "-");
					this.mTextViewQuoteValue[13].setText(Util.format(stock.getFloatExtra("52_week_low", 0), 1, true, -1));
				} else if(quoteType == 10) {
					// CBBC
					this.mTextViewQuoteValue[0].setText(Util.format(stock.getFloatExtra("open", 0), 1, true, -1));
					this.mTextViewQuoteValue[1].setText(Util.format(stock.getFloatExtra("prev_close", 0), 1, true, -1));
					this.mTextViewQuoteValue[2].setText(Util.format(stock.getFloatExtra("volume", 0), true, 2, mainActivity));
					this.mTextViewQuoteValue[3].setText(Util.format(stock.getFloatExtra("turnover", 0), true, 2, mainActivity));
					this.mTextViewQuoteValue[4].setText(Util.format(stock.getFloatExtra("strike", 0)));
					this.mUnderlyingStock = stock.getIntExtra("underlying_symbol", 0);
					if(this.mUnderlyingStock != 0)
						this.mTextViewQuoteValue[5].setText(Util.format(this.mUnderlyingStock, 5, false));
					else
						this.mTextViewQuoteValue[5].setText(stock.getStringExtra("underlying_index"));
					this.mTextViewQuoteValue[5].setTextColor(getResources().getColor(Res.COLOR_BLUE_CLICKABLE[Util.THEME]));
					this.mTextViewQuoteValue[6].setText(Util.format(stock.getFloatExtra("eff_gearing", 0), 2));
					this.mTextViewQuoteValue[7].setText(Util.format(stock.getFloatExtra("premium_pct", 0), 2) + "%");
					this.mTextViewQuoteValue[8].setText(Util.format(stock.getFloatExtra("call_price", 0), 1, true, -1));
					this.mTextViewQuoteValue[9].setText(Util.format(stock.getFloatExtra("pct_spot_price_call_level", 0), 2) + "%");
					if(stock.getFloatExtra("moneyness", 0) > 0) {
						this.mTextViewQuoteValue[10].setText(Util.format(stock.getFloatExtra("moneyness", 0), 2) + "%("
								+ getResources().getString(R.string.quote_itm) + ")");
						this.mTextViewQuoteValue[10].setTextColor(getResources().getColor(Res.COLOR_GREEN[Util.THEME]));
					} else if(stock.getFloatExtra("moneyness", 0) < 0) {
						this.mTextViewQuoteValue[10].setText(Util.format(stock.getFloatExtra("moneyness", 0), 2).replaceAll("-", "") + "%("
								+ getResources().getString(R.string.quote_otm) + ")");
						this.mTextViewQuoteValue[10].setTextColor(getResources().getColor(Res.COLOR_RED[Util.THEME]));
					} else {
						this.mTextViewQuoteValue[10].setText(Util.format(stock.getFloatExtra("moneyness", 0), 2) + "%("
								+ getResources().getString(R.string.quote_atm) + ")");
						this.mTextViewQuoteValue[10].setTextColor(getResources().getColor(Res.COLOR_GRAY[Util.THEME]));
					}
					// Narrow CBBC and warrant layouts pack remaining days and lot size into slot
					// 11. They split the bid and ask spreads across slots 12 and 13, with a slash
					// after the first.
					this.mTextViewQuoteValue[11].setText(stock.getLongExtra("remaining_day", 0) + getResources().getString(R.string.quote_days) + "/"
							+ stock.getLongExtra("lot_size", 0));
					this.mTextViewQuoteValue[12].setText(Util.format(stock.getFloatExtra("bid_spread", 0), 3) + "/");
					this.mTextViewQuoteValue[13].setText(Util.format(stock.getFloatExtra("ask_spread", 0), 3));
				} else if(quoteType == 3) {
					// warrant
					this.mTextViewQuoteValue[0].setText(Util.format(stock.getFloatExtra("open", 0), 1, true, -1));
					this.mTextViewQuoteValue[1].setText(Util.format(stock.getFloatExtra("prev_close", 0), 1, true, -1));
					this.mTextViewQuoteValue[2].setText(Util.format(stock.getFloatExtra("volume", 0), true, 2, mainActivity));
					this.mTextViewQuoteValue[3].setText(Util.format(stock.getFloatExtra("turnover", 0), true, 2, mainActivity));
					this.mTextViewQuoteValue[4].setText(Util.format(stock.getFloatExtra("strike", 0)));
					this.mUnderlyingStock = stock.getIntExtra("underlying_symbol", 0);
					if(this.mUnderlyingStock != 0)
						this.mTextViewQuoteValue[5].setText(Util.format(this.mUnderlyingStock, 5, false));
					else
						this.mTextViewQuoteValue[5].setText(stock.getStringExtra("underlying_index"));
					this.mTextViewQuoteValue[5].setTextColor(getResources().getColor(Res.COLOR_BLUE_CLICKABLE[Util.THEME]));
					float temp;
					temp = stock.getFloatExtra("eff_gearing", 0);
					if(Float.isNaN(temp)) {
						this.mTextViewQuoteValue[6].setText("");
					} else {
						this.mTextViewQuoteValue[6].setText(Util.format(temp, 2));
					}
					this.mTextViewQuoteValue[7].setText(Util.format(stock.getFloatExtra("premium_pct", 0), 2) + "%");
					temp = stock.getFloatExtra("imp_volatility", 0);
					if(Float.isNaN(temp)) {
						this.mTextViewQuoteValue[8].setText("");
					} else {
						this.mTextViewQuoteValue[8].setText(Util.format(temp, 2) + "%");
					}
					if(Float.isNaN(stock.getFloatExtra("delta", 0))) {
						this.mTextViewQuoteValue[9].setText("");
					} else {
						this.mTextViewQuoteValue[9].setText(Util.format(stock.getFloatExtra("delta", 0), 2));
					}
					if(stock.getFloatExtra("moneyness", 0) > 0) {
						this.mTextViewQuoteValue[10].setText(Util.format(stock.getFloatExtra("moneyness", 0), 2) + "%("
								+ getResources().getString(R.string.quote_itm) + ")");
						this.mTextViewQuoteValue[10].setTextColor(getResources().getColor(Res.COLOR_GREEN[Util.THEME]));
					} else if(stock.getFloatExtra("moneyness", 0) < 0) {
						this.mTextViewQuoteValue[10].setText(Util.format(stock.getFloatExtra("moneyness", 0), 2).replaceAll("-", "") + "%("
								+ getResources().getString(R.string.quote_otm) + ")");
						this.mTextViewQuoteValue[10].setTextColor(getResources().getColor(Res.COLOR_RED[Util.THEME]));
					} else {
						this.mTextViewQuoteValue[10].setText(Util.format(stock.getFloatExtra("moneyness", 0), 2) + "%("
								+ getResources().getString(R.string.quote_atm) + ")");
						this.mTextViewQuoteValue[10].setTextColor(getResources().getColor(Res.COLOR_GRAY[Util.THEME]));
					}
					this.mTextViewQuoteValue[11].setText(stock.getLongExtra("remaining_day", 0) + getResources().getString(R.string.quote_days) + "/"
							+ stock.getLongExtra("lot_size", 0));
					this.mTextViewQuoteValue[12].setText(Util.format(stock.getFloatExtra("bid_spread", 0), 3) + "/");
					this.mTextViewQuoteValue[13].setText(Util.format(stock.getFloatExtra("ask_spread", 0), 3));
				} else if(quoteType == 12) {
					// ETF
					this.mTextViewQuoteValue[0].setText(Util.format(stock.getFloatExtra("open", 0), 1, true, -1));
					this.mTextViewQuoteValue[1].setText(Util.format(stock.getFloatExtra("prev_close", 0), 1, true, -1));
					this.mTextViewQuoteValue[2].setText(Util.format(stock.getFloatExtra("volume", 0), true, 2, mainActivity));
					this.mTextViewQuoteValue[3].setText(Util.format(stock.getFloatExtra("turnover", 0), true, 2, mainActivity));
					this.mTextViewQuoteValue[4].setText(Util.format(stock.getFloatExtra("avg_price", 0), 1, true, -1));
					this.mTextViewQuoteValue[5].setText(Util.format(stock.getFloatExtra("premium_pct", 0), 2) + "%");
					this.mTextViewQuoteValue[5].setTextColor(getResources().getColor(Res.COLOR_BLACK_TO_ORANGE[Util.THEME]));
					this.mTextViewQuoteValue[6].setText(Util.getCurrencyDisplay(mainActivity, stock.getStringExtra("nav_currency"))
							+ Util.format(stock.getFloatExtra("etf_nav", 0)));
					this.mTextViewQuoteValue[7].setText(stock.getStringExtra("nav_update"));
					this.mTextViewQuoteValue[8].setText(Util.format(stock.getFloatExtra("yield", 0), 2) + "%");
					this.mTextViewQuoteValue[9].setText(getString(R.string.quote_exp_ratio_pa, Util.format(stock.getFloatExtra("exp_r_pct", 0), 2)
							+ "%"));
					this.mTextViewQuoteValue[10].setText(stock.getLongExtra("lot_size", 0) + "");
					this.mTextViewQuoteValue[10].setTextColor(getResources().getColor(Res.COLOR_BLACK_TO_ORANGE[Util.THEME]));
					this.mUnderlyingStock = 0;
					this.mTextViewQuoteValue[11].setText(Util.format(stock.getFloatExtra("bid_spread", 0), 3) + "/"
							+ Util.format(stock.getFloatExtra("ask_spread", 0), 3));
					this.mTextViewQuoteValue[12].setText(Util.format(stock.getFloatExtra("52_week_high", 0), 1, true, -1) + "-");
					this.mTextViewQuoteValue[13].setText(Util.format(stock.getFloatExtra("52_week_low", 0), 1, true, -1));
				}
			}
		}
	}
	
	/**
	 * Labels a broken period high or low for quote types 1 and 12 only; other types get the label
	 * cleared and hidden. A last price of 0 or below leaves the label hidden without changing its
	 * text or background.
	 */
	private void updateBreakThrough(Stock stock)
	{
		if (stock != null) {
			if(stock.getIntExtra("quote_type", 0) != 1
					&& stock.getIntExtra("quote_type", 0) != 12) {
				this.mTextView52Weeks.setBackgroundResource(0);
				this.mTextView52Weeks.setText("");
				this.mTextView52Weeks.setVisibility(View.GONE);
			} else {
				this.mTextView52Weeks.setVisibility(View.GONE);
				float last = stock.getFloatExtra("last", 0);
				int breakHighLow = 0;
				int breakTime = 0;
				
				// Lows are tested before highs and longer periods before shorter ones, so the
				// first match wins. With last 9.5, a 52-week low of 9 and a 3-month low of 10, the
				// result is the 3-month low break (-5). A period value of 0, the default for a
				// missing field, never counts as broken.
				if (last > 0) {
				if(last < stock.getFloatExtra("52_week_low", 0) && stock.getFloatExtra("52_week_low", 0) != 0) {
					breakHighLow = -6;
						breakTime = R.string.watchlist_break_52w_lo;
					} else if(last < stock.getFloatExtra("_3_month_low", 0) && stock.getFloatExtra("_3_month_low", 0) != 0) {
					breakHighLow = -5;
						breakTime = R.string.watchlist_break_3m_lo;
					} else if(last < stock.getFloatExtra("_2_month_low", 0) && stock.getFloatExtra("_2_month_low", 0) != 0) {
					breakHighLow = -4;
						breakTime = R.string.watchlist_break_2m_lo;
					} else if(last < stock.getFloatExtra("_1_month_low", 0) && stock.getFloatExtra("_1_month_low", 0) != 0) {
					breakHighLow = -3;
						breakTime = R.string.watchlist_break_1m_lo;
					} else if(last < stock.getFloatExtra("_2_week_low", 0) && stock.getFloatExtra("_2_week_low", 0) != 0) {
					breakHighLow = -2;
						breakTime = R.string.watchlist_break_10d_lo;
					} else if(last < stock.getFloatExtra("_1_week_low", 0) && stock.getFloatExtra("_1_week_low", 0) != 0) {
					breakHighLow = -1;
						breakTime = R.string.watchlist_break_5d_lo;
					} else if(last > stock.getFloatExtra("52_week_high", Float.MAX_VALUE) && stock.getFloatExtra("52_week_high", 0) != 0) {
					breakHighLow = 6;
						breakTime = R.string.watchlist_break_52w_hi;
					} else if(last > stock.getFloatExtra("_3_month_high", Float.MAX_VALUE) && stock.getFloatExtra("_3_month_high", 0) != 0) {
					breakHighLow = 5;
						breakTime = R.string.watchlist_break_3m_hi;
					} else if(last > stock.getFloatExtra("_2_month_high", Float.MAX_VALUE) && stock.getFloatExtra("_2_month_high", 0) != 0) {
					breakHighLow = 4;
						breakTime = R.string.watchlist_break_2m_hi;
					} else if(last > stock.getFloatExtra("_1_month_high", Float.MAX_VALUE) && stock.getFloatExtra("_1_month_high", 0) != 0) {
					breakHighLow = 3;
						breakTime = R.string.watchlist_break_1m_hi;
					} else if(last > stock.getFloatExtra("_2_week_high", Float.MAX_VALUE) && stock.getFloatExtra("_2_week_high", 0) != 0) {
					breakHighLow = 2;
						breakTime = R.string.watchlist_break_10d_hi;
					} else if(last > stock.getFloatExtra("_1_week_high", Float.MAX_VALUE) && stock.getFloatExtra("_1_week_high", 0) != 0) {
					breakHighLow = 1;
						breakTime = R.string.watchlist_break_5d_hi;
				}
				// The sign of breakHighLow picks the background. With Util.CHANGE_COLOR 1 a high
				// break is green and a low break red; otherwise the colours swap, and no break
				// gives no background.
				if(Util.CHANGE_COLOR == 1) {
					this.mTextView52Weeks.setBackgroundResource(
							breakHighLow > 0 ? Res.WATCHLIST_BREAK_GREEN[Util.THEME] : breakHighLow < 0 ? Res.WATCHLIST_BREAK_RED[Util.THEME] : 0);
				} else {
					this.mTextView52Weeks.setBackgroundResource(
							breakHighLow > 0 ? Res.WATCHLIST_BREAK_RED[Util.THEME] : breakHighLow < 0 ? Res.WATCHLIST_BREAK_GREEN[Util.THEME] : 0);
				}
				// The label becomes visible only when some period was broken; otherwise it stays
				// hidden with empty text.
				if(breakTime != 0) {
					this.mTextView52Weeks.setText(breakTime);
					this.mTextView52Weeks.setVisibility(View.VISIBLE);
				} else {
					this.mTextView52Weeks.setText("");
				}
			}
		}
		}
	}

	/**
	 * Handles clicks from the main layout and from the portfolio and dividend popups, since this
	 * fragment is registered as their listener.
	 */
	@Override
	public void onClick(View v) {
		MainActivity mainActivity = (MainActivity) getActivity();
		switch(v.getId()) {
			case R.id.text_view_input:
				// The code chosen in the search dialog comes back through onEdit.
				mainActivity.showStockSearchDialog((TextView) v, this);
				break;
			case R.id.layout_chart:
				if(this.mStock != null) {
					// Saves the displayed stock's code as the chart stock id in preferences before
					// switching screens.
					this.mChartSetting.putExtra("stock_id", String.valueOf(this.mStock.getIntExtra("code", 1)));
					PreferenceStore.saveStockIds(mainActivity, this.mChartSetting);
					mainActivity.onChangeFragment(8);
				}
				break;
			case R.id.text_view_quote_value_6:
				// Fetches the underlying without changing mStockCode, and sets the flag that lets
				// event 33 return to the searched code.
				if(this.mUnderlyingStock != 0) {
					this.mIsUnderlyingStock = true;
					obtainStockData(this.mUnderlyingStock);
				}
				break;
			case R.id.button_add:
				if(this.mListMyPortfolioRecord != null) {
					// The dialog and adapter are built once and reused. The flags are reset on
					// every open using the displayed stock.
					if(this.mAddPortfolioDialog == null) {
						this.mAddPortfolioDialog = new Dialog(getActivity(), R.style.AddPortfolioDialog);
						View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_hkquote_add_portfolio, null);
						ListView listView = (ListView) view.findViewById(R.id.list_view_portfolio);
						this.mPortfolioRecordAdapter = new MyPortfolioRecordAdapter(getActivity(), this.mListMyPortfolioRecord);
						listView.setAdapter(this.mPortfolioRecordAdapter);
						listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
						view.findViewById(R.id.button_popup_add_portfolio_cancel).setOnClickListener(this);
						view.findViewById(R.id.button_popup_add_portfolio_confirm).setOnClickListener(this);
						this.mAddPortfolioDialog.setContentView(view);
					}
					// is_added is true when the portfolio's code list already holds the displayed
					// code. is_selected starts false, so only ticks made during this opening reach
					// the confirm handler.
					int stockCode = this.mStock.getIntExtra("code", 0);
					for(MyPortfolioRecord r: this.mListMyPortfolioRecord) {
						r.putExtra("is_added", r.getIntegerArrayListExtra("my_portfolio_list").contains(stockCode));
						r.putExtra("is_selected", false);
					}
					this.mPortfolioRecordAdapter.notifyDataSetChanged();
					this.mAddPortfolioDialog.show();
				}
				break;
			case R.id.layout_dividend_history:
				// Builds a new pager popup on every click, with one page per dividend history
				// entry.
				if(this.mStock != null && this.mStock.getParcelableArrayListExtra("dividend_hisory") != null) {
					ArrayList<DividendHistory> mDividendHistory = this.mStock.getParcelableArrayListExtra("dividend_hisory");
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_view_pager_dividend_history, null, false);
					view.findViewById(R.id.button_dividend_history_more).setOnClickListener(this);
					ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager_dividend_history);
					viewPager.setOnPageChangeListener(this.mPopupOnPageChangeListener);
					PopupDividendHistoryPageAdapter mallPagerAdapter = new PopupDividendHistoryPageAdapter(mDividendHistory);
					viewPager.setAdapter(mallPagerAdapter);
					ViewGroup layoutPageIndicator = ((ViewGroup) view.findViewById(R.id.layout_pager_indicator));
					// One indicator per entry; onPageSelected later disables the indicator of the
					// current page and enables the rest.
					this.mPageIndicator = new View[mDividendHistory.size()];
					for(int i = 0; i < mDividendHistory.size(); i++) {
						View indicatorView = LayoutInflater.from(getActivity()).inflate(R.layout.view_pager_indicator, layoutPageIndicator, false);
						LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
						param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
						param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						indicatorView.setLayoutParams(param);

						this.mPageIndicator[i] = indicatorView.findViewById(R.id.view_indicator);
						this.mPageIndicator[i].setEnabled(true);
						layoutPageIndicator.addView(indicatorView);
					}

					this.mTextViewPageIndicator = (TextView) view.findViewById(R.id.text_view_pager_indicator);
					// The page text starts at 1 over the entry count, for example 1/3 for three
					// entries.
					this.mTextViewPageIndicator.setText(getString(R.string.quote_dividend_page_indicator, "1/" + this.mPageIndicator.length));
					Util.e(TAG, "mDividendHistory.size: " + mDividendHistory.size());
					// A single entry hides the indicators; with two or more, the first indicator
					// is disabled to mark page 1 as current.
					if(mDividendHistory.size() < 2)
						layoutPageIndicator.setVisibility(View.GONE);
					else
						this.mPageIndicator[0].setEnabled(false);

					// Needs at least one entry; setDisplayStock keeps the row invisible when the
					// list is empty. The title is the displayed name followed by the first entry's
					// code.
					String title = this.mTextViewName.getText().toString() + " " + Util.format(mDividendHistory.get(0).getIntExtra("code", 0), 5, false);
					((MainActivity) getActivity()).showPopupWindow(this.mLayoutDividendHistory, title, view);
					((MainActivity) getActivity()).setPopupWindowTitleTextColor(Res.COLOR_BLACK_TO_BLUE_NON_DATA[Util.THEME]);

					// Reports the popup under the event_countdown path built from the tracking
					// prefix.
					int language = mainActivity.getSetting().getIntExtra("language", 0);
					String trackViewPrefix = mainActivity.getTrackViewPrefix(mainActivity.isPaidUser(), language, false, true, true);
					String path = trackViewPrefix + "event_countdown";
					mainActivity.trackView(path);
				}
				break;
			case R.id.button_popup_add_portfolio_confirm:
				// Adds the current code at the front of every selected portfolio that lacks it,
				// then saves. Selected records become permanent (is_temp false), and unselected
				// temporary records are left out of the save. needUpdatePortfolio holds positions
				// in the saved list, not portfolio ids. Example: r0 permanent and unselected, r1
				// temporary and selected, and r2 temporary and unselected give the saved list [r0,
				// r1] and positions [1].
				int stockCode = this.mStock.getIntExtra("code", 0);
				// ANDROID_ID is blanked on API level 8 and below, the same as in loadPortfolio.
				String androidID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
				if (Build.VERSION.SDK_INT <= 8) {
					androidID = "";
				}
				ArrayList<Integer> needUpdatePortfolio = new ArrayList<Integer>();
				ArrayList<MyPortfolioRecord> needUpdatePortfolioRecord = new ArrayList<MyPortfolioRecord>();
				for(int i = 0; i < this.mListMyPortfolioRecord.size(); i++) {
					MyPortfolioRecord record = this.mListMyPortfolioRecord.get(i);
					if(record.getBooleanExtra("is_selected", false)
							&& !record.getIntegerArrayListExtra("my_portfolio_list").contains(stockCode)) {
						record.getIntegerArrayListExtra("my_portfolio_list").add(0, stockCode);
						record.putExtra("is_temp", false);
						needUpdatePortfolio.add(needUpdatePortfolioRecord.size());
						needUpdatePortfolioRecord.add(record);
					} else if(!record.getBooleanExtra("is_temp", false)) {
						needUpdatePortfolioRecord.add(record);
					}
				}
				mainActivity.savePortfolioRecord(androidID, needUpdatePortfolioRecord, this,
						needUpdatePortfolio.toArray(new Integer[0]));
			// Confirm has no break, so after saving it falls through to here and the dialog is
			// dismissed either way.
			case R.id.button_popup_add_portfolio_cancel:
				this.mAddPortfolioDialog.dismiss();
				break;
			// Bid and ask open the same trading platform list, and nothing opens when it is empty.
			// The selection arrives in onItemClick, which indexes the same list.
			case R.id.layout_bid_button:
			case R.id.layout_ask_button:
				ArrayList<TradingPlatform> tradingPlatformList = mainActivity.getTradingPlatformList();
				if (!tradingPlatformList.isEmpty()) {
					ArrayList<String> tradingPlatformNameList = new ArrayList<String>();
					for (int i = 0; i < tradingPlatformList.size(); i++) {
						tradingPlatformNameList.add(tradingPlatformList.get(i).getStringExtra("name"));
					}
					mainActivity.showCenterPopupWindowForList(R.string.popup_select_company, tradingPlatformNameList,
							this, -1);
				}
				break;
			// Passes the displayed code to the dividend history screen through the
			// search_dividend_history setting.
			case R.id.button_dividend_history_more:
				mainActivity.dismissPopupWindow();
				this.mSetting.putExtra("search_dividend_history", this.mStock.getIntExtra("code", 0));
				mainActivity.onChangeFragment(21);
				break;
			default:
				break;
		}
	}

	private ViewPager.OnPageChangeListener mPopupOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		// Counting down from the last indicator, only the selected page's indicator is disabled.
		// The text shows index + 1 over the total; for example, index 2 of 4 gives 3/4.
		@Override
		public void onPageSelected(int index) {
			for(int i = HKQuoteFragment.this.mPageIndicator.length - 1; i >= 0; i--)
				HKQuoteFragment.this.mPageIndicator[i].setEnabled(i != index);

			HKQuoteFragment.this.mTextViewPageIndicator.setText(getString(R.string.quote_dividend_page_indicator,
					(index + 1) + "/" + HKQuoteFragment.this.mPageIndicator.length));
		}
	};

	/**
	 * Records the searched code before fetching, so a later resume or event 33 returns to it; the
	 * edit is always reported as accepted.
	 */
	@Override
	public boolean onEdit(int code) {
		this.mStockCode = code;
		obtainStockData(code);
		return true;
	}

	/**
	 * Asks MainActivity for stored portfolio records, with this fragment as the callback. If it
	 * returns records or there is no ANDROID_ID, a successful request 196 reply is built locally
	 * from the my_portfolio setting. That reply goes straight to onResponse as long as isReady
	 * accepts the request; otherwise nothing more is done here.
	 */
	private void loadPortfolio() {
		String androidID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		if (Build.VERSION.SDK_INT <= 8) {
			androidID = "";
		}
		ArrayList<MyPortfolioRecord> reocordList =
				((MainActivity) getActivity()).loadPortfolioRecord(androidID, this);
		if(reocordList.size() > 0 || androidID == null || androidID.length() == 0) {
			Request request = obtainRequest(JOB_DOWNLOAD_GET_PORTFOLIO_LIST);
			Response response = new Response();
			response.putExtra("status", 0);
			response.putExtra("request", request);
			response.putParcelableArrayListExtra("body",
					this.mSetting.getParcelableArrayListExtra("my_portfolio"));
			if(isReady(request)) onResponse(response);
		}
	}

	/**
	 * The add button is enabled only when portfolios are loaded, a stock is shown and at least one
	 * portfolio does not yet list its code. Example: with portfolios holding [5], [5, 700] and []
	 * and stock 5 shown, the third portfolio enables the button.
	 */
	private void updateButtonAddStatus() {
		if(this.mListMyPortfolioRecord == null)
			// Not ready
			this.mButtonAdd.setEnabled(false);
		else {
			if(this.mStock != null) {
				int stockCode = this.mStock.getIntExtra("code", 0);
				for(MyPortfolioRecord r: this.mListMyPortfolioRecord) {
					if(!r.getIntegerArrayListExtra("my_portfolio_list").contains(stockCode)) {
						this.mButtonAdd.setEnabled(true);
						return;
					}
				}
				// Every portfolio already contains this stock
				this.mButtonAdd.setEnabled(false);
			} else {
				this.mButtonAdd.setEnabled(false);
			}
		}
	}

	/**
	 * Locks add, bid and ask until setDisplayStock unlocks them. Then it sends a stock detail
	 * request for the code with this fragment as receiver and shows loading until onResponse stops
	 * it.
	 */
	private void obtainStockData(int code) {
		lockHkQuoteButton();
		Request request = obtainRequest(JOB_STOCK_DETAIL);
		request.putExtra("code", code);
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.execute(request, this);
		mainActivity.startLoading();
		trackView(request);
	}
	
	private void lockHkQuoteButton() {
		this.mButtonAdd.setEnabled(false);
		this.mLayoutBid.setEnabled(false);
		this.mLayoutAsk.setEnabled(false);
	}

	private void unlockHkQuoteButton() {
		this.mButtonAdd.setEnabled(true);
		this.mLayoutBid.setEnabled(true);
		this.mLayoutAsk.setEnabled(true);
	}

	/**
	 * Deactivates the chart controller and closes the portfolio dialog. The controller is
	 * destroyed only in onDestroyView or replaced in loadBinaryData.
	 */
	@Override
	public void onPause() {
		if(this.mChartController != null && this.mChartController.isActivated()) {
			this.mChartController.deactivate();
		}
		if(this.mAddPortfolioDialog != null)
			this.mAddPortfolioDialog.dismiss();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		if(this.mChartController != null) {
			this.mChartController.destroyAll();
			this.mChartController = null;
		}
		super.onDestroyView();
	}

	/**
	 * Events 24 and 25 act only when a stock is shown, and they return without reaching the base
	 * class; event 33 and every other event are passed to super.onReceiveEvent at the end.
	 */
	@Override
	public void onReceiveEvent(int eventID) {
		MainActivity mainActivity = (MainActivity) getActivity();
		switch(eventID) {
			case 24:
				if(this.mStock != null) {
					// Saves mStockCode, the searched code, rather than the code of any displayed
					// underlying.
					this.mSetting.putExtra("basic_fundamental_stock_code", this.mStockCode);
					PreferenceStore.saveBasicFundamentalStockCode(getActivity(), this.mSetting);
					mainActivity.onChangeFragment(22);
				}

				return;

			case 25:
				if(this.mStock != null) {
					this.mSetting.putExtra("company_news", true);
					// Takes the company code for news from the text currently in the input view,
					// which setDisplayStock fills with the displayed stock's formatted code.
					this.mSetting.putExtra("news_headline_company_code", this.mTextViewInput.getText().toString());
					this.mSetting.putExtra("news_content_page_no", 1);
					this.mSetting.putExtra("news_headline_last_visit", 0);
					this.mSetting.putExtra("refresh_news_data", true);
					mainActivity.onChangeFragment(6);
				}
				return;

			case 33:
				// When an underlying is shown, event 33 returns to the searched code; otherwise
				// event 22 goes to the base class before event 33 itself is forwarded below.
				if(this.mIsUnderlyingStock) {
					this.mIsUnderlyingStock = false;
					obtainStockData(this.mStockCode);
				} else {
					super.onReceiveEvent(22);
				}
				break;

			default:
				break;
		}
		super.onReceiveEvent(eventID);
	}

	@Override
	public int getScreenOrientation() {
		return 2;
	}

	/**
	 * Only stock detail requests (id 164) are tracked, under the quote path.
	 */
	@Override
	public void trackView(Request request) {
		if(request.getRequestId() == 164) {
			MainActivity mainActivity = (MainActivity)getActivity();
			int language = mainActivity.getSetting().getIntExtra("language", 0);
			String path = mainActivity.getTrackViewPrefix(mainActivity.isPaidUser(), language, false, false, true) + "quote";
			mainActivity.trackView(path);
		}
	}

	/**
	 * position indexes getTradingPlatformList directly, which matches the order of the names shown
	 * in the popup built in onClick. The platform's url and name go into a bundle for the next
	 * screen, and the choice is tracked under trade_ followed by the platform id.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.dismissCenterPopupWindow();
		TradingPlatform tradingPlatform = mainActivity.getTradingPlatformList().get(position);
		Bundle bundle = new Bundle();
		bundle.putString("message", tradingPlatform.getStringExtra("url"));
		bundle.putString("main_title", tradingPlatform.getStringExtra("name"));
		int language = mainActivity.getSetting().getIntExtra("language", 0);

		String trackViewPrefix = mainActivity.getTrackViewPrefix(mainActivity.isPaidUser(), language, false, true, true);
		String path = trackViewPrefix + "trade_" + tradingPlatform.getIntExtra("id", 0);
		mainActivity.trackView(path);
		mainActivity.onChangeFragment(57, bundle);
	}
}
