/*
 * Shows a dollar index quote screen in two modes: a list of related forex rates, or a chart view
 * with price ranges and moving averages. On resume it first sends request 204 for the forex index
 * list. That response hands the list to the adapter and then sends the main request 192, tagged
 * with data type 2 in list mode or 3 in chart mode. The 192 response fills either the list or the
 * range and average fields, and then refreshes the quote header in both modes. mIsShowGraph is the
 * shared mode flag: a tap on the quote row sets it, event 23 clears it, and each change re-lays
 * out the screen and sends a new request. The chart is an image whose URL carries the stored size
 * and the chosen period, and that period is also saved to preferences.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.android.dm.C;
import com.valletro.android.dm.model.Forex;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.UsDollar;
import com.valletro.dzh.R;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.adapter.ForexAdapter;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.ChartWebView;

import java.util.ArrayList;
import java.util.Date;

public class UsDollarIndexFragment extends BaseFragment
		implements View.OnClickListener, ChartWebView.ChartWebViewEventListener {

    /**
     * Data type sent with request 192. obtainData picks 2 in list mode and 3 in chart mode, and
     * onResponse branches on the value echoed back in the request.
     */
    private static final int DATA_TYPE_US_DOLLAR = 1;
    private static final int DATA_TYPE_RELATED_RATES = 2;
    private static final int DATA_TYPE_HISTORICAL_PERFORMANCE = 3;

    /**
     * Last data type sent; obtainData overwrites it before each request.
     */
    private int mDataType;
    /**
     * True shows the graph and data panels, false shows the description and list; it is reset to
     * false on each view init.
     */
    private boolean mIsShowGraph;
    
    /**
     * Taken from MainActivity in onPreCreateView; the chart period is read from and written back
     * under usdi_chart.
     */
    private Setting mSetting;
    private ChartSetting mChartSetting;

    // Layout
    private LinearLayout mLayoutUsdiData;
    private LinearLayout mLayoutUsdiQuote;
    private Button mButtonUsdiQuote;    
    private RelativeLayout mLayoutUsdiDesp;
    private RelativeLayout mLayoutUsdiGraph;
    
    // Desp
    private ListView mListViewForex;
    /**
     * Holds the index list from request 204 and is passed to the adapter. mForexList holds the
     * rates from request 192 and is the list the adapter was built with.
     */
    private ArrayList<Forex> mForexIndexList;
    private ArrayList<Forex> mForexList;
    private ForexAdapter mForexAdapter;
    
    private ImageView mImageViewQuoteArrow;    
    private TextView mTextViewLastUpdate;
    private TextView mTextViewLast;
    private TextView mTextViewChange;
    private TextView mTextViewPctChange;
    private TextView mTextViewLowHigh;
    private TextView mTextViewOpen;
    
    // Web View
    private int mChartWidth;
    /**
     * Size last reported by the chart view. Both stay 0 until the first onChartSizeChanged, and
     * the 192 response redraws the chart only once both are positive.
     */
    private int mChartHeight;
    /**
     * One of 1D, 5D, 3M, 6M, 1Y or 3Y when set by the buttons; it goes into the chart URL and is
     * saved under usdi_chart.
     */
    private String mPeriod;
    private ChartWebView mWebViewChart;
    private Button mButton1d;
    private Button mButton5d;
    private Button mButton3m;
    private Button mButton6m;
    private Button mButton1y;
    private Button mButton3y;
    
    private TextView mTextView5d;
    private TextView mTextView1m;
    private TextView mTextView2m;
    private TextView mTextView3m;
    private TextView mTextView52w;
    
    private TextView mTextView10dSma;
    private TextView mTextView20dSma;
    private TextView mTextView50dSma;
    private TextView mTextView100dSma;
    private TextView mTextView250dSma;
    
    @Override
    protected void onPreCreateView(Bundle savedInstanceState) {
    	super.onPreCreateView(savedInstanceState);
    	// The cast requires the host activity to be MainActivity; its setting objects are cached
    	// for later reads and writes.
    	MainActivity activity = (MainActivity) getActivity();
    	mSetting = activity.getSetting();
    	mChartSetting = activity.getChartSetting();
    }    
    
    @Override
    protected Request onCreateRequest(int job) {
		// Job 0 builds the main data request, id 192, with the language from settings (2 when
		// unset). Any other job returns a request with only the action set.
		Request request = new Request();

		request.setAction(TAG);

		switch (job) {
	        case 0:
	            request.setRequestId(192);
	            request.putExtra("language", ((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));
	            break;
	        default:
	        	break;
		}

		return request;
    }
    
    @Override
    protected View onFindView(
    		LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view used later is bound here once per view creation, so the layout must contain
        // each id looked up.
        View root = inflater.inflate(R.layout.fragment_us_dollar_index, container, false);
        
    	mListViewForex = (ListView) root.findViewById(R.id.list_view_forex);
        
        mImageViewQuoteArrow = (ImageView) root.findViewById(R.id.image_view_quote_arrow);
        mTextViewLastUpdate = (TextView) root.findViewById(R.id.text_view_last_update);
        mTextViewLast = (TextView) root.findViewById(R.id.text_view_last);
        mTextViewChange = (TextView) root.findViewById(R.id.text_view_change);
        mTextViewPctChange = (TextView) root.findViewById(R.id.text_view_pct_change);
        mTextViewLowHigh = (TextView) root.findViewById(R.id.text_view_low_high);
        mTextViewOpen = (TextView) root.findViewById(R.id.text_view_open);
        
        mLayoutUsdiQuote= (LinearLayout) root.findViewById(R.id.linear_layout_usdi_quote);
        mButtonUsdiQuote = (Button) root.findViewById(R.id.button_usdi_quote);
        mLayoutUsdiDesp = (RelativeLayout) root.findViewById(R.id.relative_layout_usdi_desp);
        
        mLayoutUsdiGraph = (RelativeLayout) root.findViewById(R.id.relative_layout_usdi_graph);
        mLayoutUsdiData = (LinearLayout) root.findViewById(R.id.linear_layout_usdi_data);
        
        mButton1d = (Button) root.findViewById(R.id.button_1d);
        mButton5d = (Button) root.findViewById(R.id.button_5d);
        mButton3m = (Button) root.findViewById(R.id.button_3m);
        mButton6m = (Button) root.findViewById(R.id.button_6m);
        mButton1y = (Button) root.findViewById(R.id.button_1y);
        mButton3y = (Button) root.findViewById(R.id.button_3y);
        
        mTextView5d = (TextView) root.findViewById(R.id.text_view_5d);
        mTextView1m = (TextView) root.findViewById(R.id.text_view_1m);
        mTextView2m = (TextView) root.findViewById(R.id.text_view_2m);
        mTextView3m = (TextView) root.findViewById(R.id.text_view_3m);
        mTextView52w = (TextView) root.findViewById(R.id.text_view_52w);
        
        mTextView10dSma = (TextView) root.findViewById(R.id.text_view_10d_sma);
        mTextView20dSma = (TextView) root.findViewById(R.id.text_view_20d_sma);
        mTextView50dSma = (TextView) root.findViewById(R.id.text_view_50d_sma);
        mTextView100dSma = (TextView) root.findViewById(R.id.text_view_100d_sma);
        mTextView250dSma = (TextView) root.findViewById(R.id.text_view_250d_sma);
        
        mWebViewChart = (ChartWebView) root.findViewById(R.id.web_view_usdi);
        
        return root;
    }

	@Override
	protected void onInitView(View root) {
        // The lists and the adapter are created only the first time, so a re-created view reuses
        // the data already loaded and the same adapter.
        if (mForexList == null) {
        	mForexList = new ArrayList<Forex>();
        	mForexIndexList = new ArrayList<Forex>();
        	mForexAdapter = new ForexAdapter(getActivity(), mForexList, this);
        }
        
        mListViewForex.setAdapter(mForexAdapter);

        // mPeriod must be non-null here, because setButton calls equals on it.
        mPeriod = mSetting.getStringExtra("usdi_chart");
        // Each new view starts in list mode, whatever mode was shown before.
        mDataType = DATA_TYPE_RELATED_RATES;
        mIsShowGraph =  false;
	}
	
	@Override
	protected void onSetView(View root) {
		// The quote row and the period buttons send their clicks to onClick.
		mLayoutUsdiQuote.setOnClickListener(this);
		mButton1d.setOnClickListener(this);
		mButton5d.setOnClickListener(this);
		mButton3m.setOnClickListener(this);
		mButton6m.setOnClickListener(this);
		mButton1y.setOnClickListener(this);
		mButton3y.setOnClickListener(this);
		setButton();
		
		mWebViewChart.setBackgroundColor(getResources().getColor(R.color.white));
		mWebViewChart.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebViewChart.setChartWebViewEventListener(this);
		
        setLayout();
	}
	
	/**
	 * Clears all six selections, then selects the button matching mPeriod; an unknown value leaves
	 * none selected. Because it runs on every period change, it also writes the period back and
	 * persists it.
	 */
	private void setButton() {
		mButton1d.setSelected(false);
		mButton5d.setSelected(false);
		mButton3m.setSelected(false);
		mButton6m.setSelected(false);
		mButton1y.setSelected(false);
		mButton3y.setSelected(false);
		if (mPeriod.equals("1D")) {
			mButton1d.setSelected(true);
		} else if (mPeriod.equals("5D")) {
			mButton5d.setSelected(true);
		} else if (mPeriod.equals("3M")) {
			mButton3m.setSelected(true);
		} else if (mPeriod.equals("6M")) {
			mButton6m.setSelected(true);
		} else if (mPeriod.equals("1Y")) {
			mButton1y.setSelected(true);
		} else if (mPeriod.equals("3Y")) {
			mButton3y.setSelected(true);
		}
		mSetting.putExtra("usdi_chart", mPeriod);
		PreferenceStore.saveUsdiChart(getActivity(), mSetting);
	}
	
	/**
	 * List mode shows the description, the list and the quote button. Chart mode hides those and
	 * shows the graph and data panels.
	 */
	private void setLayout() {
		if (!mIsShowGraph) {
            mLayoutUsdiDesp.setVisibility(View.VISIBLE);
            mListViewForex.setVisibility(View.VISIBLE);
            
            mLayoutUsdiGraph.setVisibility(View.GONE);
            mLayoutUsdiData.setVisibility(View.GONE);
            mButtonUsdiQuote.setVisibility(View.VISIBLE);
		} else {
            mLayoutUsdiDesp.setVisibility(View.GONE);
            mListViewForex.setVisibility(View.GONE);
            
            mLayoutUsdiGraph.setVisibility(View.VISIBLE);
            mLayoutUsdiData.setVisibility(View.VISIBLE);
            mButtonUsdiQuote.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Every resume restarts the two-step load with the index request; the main request follows
		// only from its response.
		obtainForexIndex();
	}
	
	private void obtainData() {
		// obtainRequest comes from the base class. data_type is set from the current mode so the
		// response can be handled for the mode it was asked for.
		Request request = obtainRequest();
        if (!mIsShowGraph) {
        	mDataType = DATA_TYPE_RELATED_RATES;
        } else {
        	mDataType = DATA_TYPE_HISTORICAL_PERFORMANCE;
        }
        request.putExtra("data_type", mDataType);

        MainActivity activity = (MainActivity) getActivity();
        activity.execute(request, this);
	}
	
	private void obtainForexIndex() {
		Request request = new Request();
		// Unlike the request built in onCreateRequest, this one has no action set.
		request.setRequestId(204);
		request.putExtra("language", ((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));

		MainActivity activity = (MainActivity) getActivity();
		activity.execute(request, this);
	}

	@Override
	public void onResponse(Response response) {
		// Status 0 means success. A missing status reads as 5, so it and any other nonzero status
		// are dropped without touching the views.
		if (response.getIntExtra("status", 5) == 0) {
			Request request = (Request) response.getParcelableExtra("request");
			int requestId = request.getRequestId();
	        switch (requestId) {
		        case 192:
		        	UsDollar usDollar = (UsDollar) response.getParcelableExtra("body");
	        		// The branch follows the data type the request was sent with, not the mode
	        		// at the time the response arrives.
	        		if (request.getIntExtra("data_type", DATA_TYPE_RELATED_RATES) == DATA_TYPE_RELATED_RATES) {
				        // Clear then addAll replaces the contents of the same list object the
				        // adapter was constructed with, and notifyDataSetChanged redraws it.
				        mForexList.clear();
				        mForexList.addAll(usDollar.getParcelableArrayListExtra("forex"));
				        mForexAdapter.notifyDataSetChanged();
	        		} else {
	        			// Each range reads its high and then its low and prints them in that
	        			// order, joined by a dash and formatted to two places. If either is NaN
	        			// the field shows N/A; a missing key reads as 0 and prints as a number.
	        			float temp;
	        			temp = usDollar.getFloatExtra("5d_high", 0f);
	        			float fiveDayLow = usDollar.getFloatExtra("5d_low", 0f);
	        			if (!Float.isNaN(temp) && !Float.isNaN(fiveDayLow)) {
	        				mTextView5d.setText(Util.format(temp, 2) + "-" + Util.format(fiveDayLow, 2));
	        			} else {
	        				mTextView5d.setText("N/A");
	        			}
	        			temp = usDollar.getFloatExtra("1m_high", 0f);
	        			float oneMnLow = usDollar.getFloatExtra("1m_low", 0f);
	        			if (!Float.isNaN(temp) && !Float.isNaN(oneMnLow)) {
	        				mTextView1m.setText(Util.format(temp, 2) + "-" + Util.format(oneMnLow, 2));
	        			} else {
	        				mTextView1m.setText("N/A");
	        			}
	        			temp = usDollar.getFloatExtra("2m_high", 0f);
	        			float twoMnLow = usDollar.getFloatExtra("2m_low", 0f);
	        			if (!Float.isNaN(temp) && !Float.isNaN(twoMnLow)) {
	        				mTextView2m.setText(Util.format(temp, 2) + "-" + Util.format(twoMnLow, 2));
	        			} else {
	        				mTextView2m.setText("N/A");
	        			}
	        			temp = usDollar.getFloatExtra("3m_high", 0f);
	        			float threeMnLow = usDollar.getFloatExtra("3m_low", 0f);
	        			if (!Float.isNaN(temp) && !Float.isNaN(threeMnLow)) {
	        				mTextView3m.setText(Util.format(temp, 2) + "-" + Util.format(threeMnLow, 2));
	        			} else {
	        				mTextView3m.setText("N/A");
	        			}
	        			temp = usDollar.getFloatExtra("1y_high", 0f);
	        			float oneYLow = usDollar.getFloatExtra("1y_low", 0f);
	        			if (!Float.isNaN(temp) && !Float.isNaN(oneYLow)) {
	        				mTextView52w.setText(Util.format(temp, 2) + "-" + Util.format(oneYLow, 2));
	        			} else {
	        				mTextView52w.setText("N/A");
	        			}

	        			// Moving averages are shown one per field, each N/A when NaN.
	        			temp = usDollar.getFloatExtra("10d_sma", 0f);
	        			if (!Float.isNaN(temp)) {
	        				mTextView10dSma.setText(Util.format(temp, 2));
	        			} else {
	        				mTextView10dSma.setText("N/A");
	        			}
	        			temp = usDollar.getFloatExtra("20d_sma", 0f);
	        			if (!Float.isNaN(temp)) {
	        				mTextView20dSma.setText(Util.format(temp, 2));
	        			} else {
	        				mTextView20dSma.setText("N/A");
	        			}
	        			temp = usDollar.getFloatExtra("50d_sma", 0f);
	        			if (!Float.isNaN(temp)) {
	        				mTextView50dSma.setText(Util.format(temp, 2));
	        			} else {
	        				mTextView50dSma.setText("N/A");
	        			}
	        			temp = usDollar.getFloatExtra("100d_sma", 0f);
	        			if (!Float.isNaN(temp)) {
	        				mTextView100dSma.setText(Util.format(temp, 2));
	        			} else {
	        				mTextView100dSma.setText("N/A");
	        			}
	        			temp = usDollar.getFloatExtra("250d_sma", 0f);
	        			if (!Float.isNaN(temp)) {
	        				mTextView250dSma.setText(Util.format(temp, 2));
	        			} else {
	        				mTextView250dSma.setText("N/A");
	        			}
	        			// Redraws the chart only after the web view has reported a size, so this
	        			// path never builds a zero-sized image URL.
	        			if (mChartWidth > 0 && mChartHeight > 0) {
	        				onChartSizeChanged(mChartWidth, mChartHeight);	        				
	        			}
	        		}
        			// The quote header below is filled for both data types.
        			float change = usDollar.getFloatExtra("change", 0f);
	        		if (!Float.isNaN(change)) {
		        		// A Util.CHANGE_COLOR of 1 pairs rises with green and falls with red; any
		        		// other value swaps the colours. A zero change clears the arrow and shows
		        		// 0.00, while a NaN change shows N/A and leaves the arrow as it was.
		        		if (change > 0) {
		        			if (Util.CHANGE_COLOR == 1) {
		        				mImageViewQuoteArrow.setImageResource(R.drawable.quote_arrow_green_up);
		        			} else {
		        				mImageViewQuoteArrow.setImageResource(R.drawable.quote_arrow_red_up);
		        			}
		        			// The plus sign is added only for rises.
		        			mTextViewChange.setText("+" + Util.format(change, 2));
		        			mTextViewPctChange.setText("+" + Util.format(usDollar.getFloatExtra("pct_change", 0f), 2) + "%");
		        		} else if (change < 0) {
		        			if (Util.CHANGE_COLOR == 1) {
		        				mImageViewQuoteArrow.setImageResource(R.drawable.quote_arrow_red_down);
		        			} else {
		        				mImageViewQuoteArrow.setImageResource(R.drawable.quote_arrow_green_down);
		        			}
		        			mTextViewChange.setText(Util.format(change, 2));
		        			mTextViewPctChange.setText(Util.format(usDollar.getFloatExtra("pct_change", 0f), 2) + "%");
		        		} else {
		        			mImageViewQuoteArrow.setImageDrawable(null);
		        			mTextViewChange.setText("0.00");
		        			mTextViewPctChange.setText("0.00%");
		        		}
	        		} else {
	        			mTextViewChange.setText("N/A");
	        			mTextViewPctChange.setText("N/A");
	        		}
        			float last = usDollar.getFloatExtra("last", 0f);
        			// The text is formatted before the NaN check so its length can decide the
        			// size; more than five characters switches to size 24.
        			String sLast = Util.format(last, 2, false, 2);
        			if (sLast.length() > 5) {
        				mTextViewLast.setTextSize(24);
        			}
	        		if (!Float.isNaN(last)) {
	            		mTextViewLast.setText(sLast);
	        		} else {
	        			mTextViewLast.setText("N/A");
	        		}
	        		// The last price is coloured by the sign of the change read above.
	        		Util.setChangeColor(getResources(), mTextViewLast, change);
	        		float open = usDollar.getFloatExtra("open", 0f);
	        		if (!Float.isNaN(open)) {
	            		mTextViewOpen.setText(Util.format(open, 2));
	        		} else {
	        			mTextViewOpen.setText("N/A");
	        		}
	        		// 0 means no timestamp and shows N/A. Any other value is taken as epoch
	        		// milliseconds and formatted with C.DATE_FORMAT_NO_DATE.
	        		long time = usDollar.getLongExtra("last_update", 0L);
	        		if (time != 0) {
	            		mTextViewLastUpdate.setText(C.DATE_FORMAT_NO_DATE.format(new Date(time)));
	        		} else {
	        			mTextViewLastUpdate.setText("N/A");
	        		}
	        		float low = usDollar.getFloatExtra("low", 0f);
	        		float high = usDollar.getFloatExtra("high", 0f);
	        		if (!Float.isNaN(low) && !Float.isNaN(high)) {
		        		mTextViewLowHigh.setText(Util.format(low, 2) + "-" + Util.format(high, 2));
	        		} else {
	        			mTextViewLowHigh.setText("N/A");
	        		}
		        	break;
		        case 204:
			        // Replaces the index list, gives it to the adapter, then sends the main
			        // request, so on resume request 192 follows only a successful 204.
			        mForexIndexList.clear();
			        mForexIndexList.addAll(response.getParcelableArrayListExtra("body"));
			        mForexAdapter.setForexIndexList(mForexIndexList);
			        obtainData();
			        break;
				default:
					break;
	        }
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only switches into chart mode; a tap while already in chart mode does nothing.
		case R.id.linear_layout_usdi_quote:
			if (!mIsShowGraph) {
				mIsShowGraph = true;
				setLayout();
				obtainData();
			}
			break;
		case R.id.button_1d:
			// Each period button sets the period, updates the selection and the saved setting,
			// then reloads the chart at the stored size, which is 0 by 0 if no size has been
			// reported yet.
			mPeriod = "1D";
			setButton();
			onChartSizeChanged(mChartWidth, mChartHeight);
			break;
		case R.id.button_5d:
			mPeriod = "5D";
			setButton();
			onChartSizeChanged(mChartWidth, mChartHeight);
			break;
		case R.id.button_3m:
			mPeriod = "3M";
			setButton();
			onChartSizeChanged(mChartWidth, mChartHeight);
			break;
		case R.id.button_6m:
			mPeriod = "6M";
			setButton();
			onChartSizeChanged(mChartWidth, mChartHeight);
			break;
		case R.id.button_1y:
			mPeriod = "1Y";
			setButton();
			onChartSizeChanged(mChartWidth, mChartHeight);
			break;
		case R.id.button_3y:
			mPeriod = "3Y";
			setButton();
			onChartSizeChanged(mChartWidth, mChartHeight);
			break;
		// Comes from views carrying this id with a forex index string as their tag; the adapter
		// was given this fragment as its listener. The string is stored as stock_id and saved,
		// then the activity switches to fragment 8.
		case R.id.button_tech_chart:
			String forexIndex = (String) v.getTag();
        	mChartSetting.putExtra("stock_id", forexIndex);
        	PreferenceStore.saveStockIds(getActivity(), mChartSetting);
		    ((MainActivity) getActivity()).onChangeFragment(8);
			break;
		default:
			break;
		}
	}
		
	/**
	 * Combines a fixed symbol, interval and theme with the current size and period. For example,
	 * width 320, height 200 and period 3M end the query with &width=320&height=200&period=3M.
	 */
	protected String getChartUrl() {
		String url = "http://www.quotes.example/tc/resources/chart/forexchart.aspx"
				+ "?symbol=UDI"
				+ "&interval=8"
				+ "&theme=1"
				+ "&width=" + Integer.toString(mChartWidth)
				+ "&height=" + Integer.toString(mChartHeight)
				+ "&period=" + mPeriod;
		return url;
	}
	
	@Override
	public void onChartSizeChanged(int w, int h) {
		// The size is stored so that period changes and later responses can redraw at it.
		mChartHeight = h;
		mChartWidth = w;

		// Loads a zero-margin white page that holds only the chart image, with a null base URL.
		mWebViewChart.loadDataWithBaseURL(
				null, "<html><body style=\"margin:0px 0px 0px 0px;\" bgcolor=\"#ffffff\">"
				+ "<img src=\"" + getChartUrl() + "\"/>"
				+ "</body></html>", "text/html", "utf-8", null);
	}

	@Override
	public void onReceiveEvent(int event) {
		MainActivity activity = (MainActivity) getActivity();
		switch (event) {
		// Event 23 acts as back. In chart mode it returns to list mode and re-requests the rates;
		// in list mode it forwards a back key to the activity with a null event. Other events go
		// to the base class.
		case 23:
			if (mIsShowGraph) {
				mIsShowGraph = false;
				setLayout();
				obtainData();
			} else {
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
			break;
		default:
			super.onReceiveEvent(event);
			break;	
		}
	}
}
