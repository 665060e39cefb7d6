/*
 * Shows a US dollar index screen with two modes: a list mode with a forex list and the index
 * quote, and a detail mode with a chart, price ranges and moving averages. Loading is chained:
 * binding the views sends a forex-list request (flag 204). Its response fills the list and calls
 * loadUsdiData, which sends a flag-192 request. The 192 response fills the quote header and, in
 * detail mode, the range and average fields. The showingDetail flag is shared by the visibility,
 * request, back-key and report-name code. The chart is an image URL built from the stored size and
 * period, wrapped in HTML for a WebView.
 */
package app.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.android.dm.model.Forex;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.UsDollar;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.BounceListView;
import com.valletro.mwinner.view.ChartWebView;

import app.adapter.ForexAdapter;
import app.theme.ThemeResourceSets;
import app.common.LogonConfig;

import java.util.ArrayList;
import java.util.Date;

public class UsDollarIndexFragment extends BaseDataFragment implements View.OnClickListener, ChartWebView.ChartEventListener {
	
	private BounceListView    listViewForex;
	private ImageView         imageViewQuoteArrow;
	private TextView          textViewLastUpdate;
	private TextView          textViewLast;
	private LinearLayout      linearLayoutChange;
	private TextView          textViewChange;
	private TextView          textViewPctChange;
	private TextView          textViewLowHigh;
	private TextView          textViewOpen;
	/**
	 * Holds the rows from the flag-204 response; cleared and refilled on each such response, then
	 * handed to the adapter through setForexList.
	 */
	private ArrayList<Forex>  forexList;
	/**
	 * Created once in onViewCreated with usdiForexList and this fragment as its listener, so it
	 * survives view re-creation along with both lists.
	 */
	private ForexAdapter      forexListAdapter;  
	private LinearLayout      linearLayoutUsdiQuote;
	private Button            buttonUsdiQuote;
	private RelativeLayout    relativeLayoutUsdiDesp;
	private RelativeLayout    relativeLayoutUsdiGraph;
	private LinearLayout      linearLayoutUsdiData;
	private ChartWebView      chartWebView;
	private Button            buttonOneDay;
	private Button            buttonFiveDay;
	private Button            buttonThreeMonth;
	private Button            buttonSixMonth;
	private Button            buttonOneYear;
	private Button            buttonThreeYear;
	private TextView          textViewFiveDayRange;
	private TextView          textViewOneMonthRange;
	private TextView          textViewTwoMonthRange;
	private TextView          textViewThreeMonthRange;
	private TextView          textViewFiftyTwoWeekRange;
	private TextView          textViewTenDaySma;
	private TextView          textViewTwentyDaySma;
	private TextView          textViewFiftyDaySma;
	private TextView          textViewHundredDaySma;
	private TextView          textViewTwoHundredFiftyDaySma;
	
	/**
	 * Value sent as "data_type" on the 192 request: 4 in list mode, 3 in detail mode (set in
	 * loadUsdiData). The response branches on the request's copy of this value, not on this field.
	 */
	private int               dataType          = 4;
	/**
	 * Receives the "forex" array from a list-mode 192 response; a null check on it decides whether
	 * the lists and adapter still need creating.
	 */
	private ArrayList<Forex>  usdiForexList;
	private Setting           setting;
	private ChartSetting      chartSetting;
	/**
	 * True while detail mode is shown; drives visibility, the data_type sent, the report name
	 * suffix and how the back key is handled.
	 */
	private boolean           showingDetail      = false;
	/**
	 * Period code such as "1D" or "3Y" used in the chart URL; read from the "usdi_chart" setting
	 * and written back each time updateRangeButtons runs.
	 */
	private String            chartPeriod;
	/**
	 * Last size reported by the chart view; stays 0 until onChartSizeChanged first runs, and the
	 * detail response only redraws once both values are positive.
	 */
	private int               chartWidth;
	private int               chartHeight;
	/**
	 * Lets onPause clear resumed only while a view exists.
	 */
	private boolean           viewCreated        = false;
	/**
	 * Set in onResume and cleared in onPause; while it is false, onViewCreated resets the screen
	 * to list mode with dataType 4.
	 */
	private boolean           resumed            = false;
	
	@Override
	protected Request createRequest(int type) {
		final Request request = new Request();
		request.setAction(logTag);
		if (type == 0) {
			request.addMainFlags(192);
			request.putExtra("language", ((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));
		}
		return request;
	}
	
	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_us_dollar_index, container, false);
		listViewForex = (BounceListView) view.findViewById(R.id.list_view_forex);
		imageViewQuoteArrow = (ImageView) view.findViewById(R.id.image_view_quote_arrow);
		textViewLastUpdate = (TextView) view.findViewById(R.id.text_view_last_update);
		textViewLast = (TextView) view.findViewById(R.id.text_view_last);
		linearLayoutChange = (LinearLayout) view.findViewById(R.id.linear_layout_change);
		textViewChange = (TextView) view.findViewById(R.id.text_view_change);
		textViewPctChange = (TextView) view.findViewById(R.id.text_view_pct_change);
		textViewLowHigh = (TextView) view.findViewById(R.id.text_view_low_high);
		textViewOpen = (TextView) view.findViewById(R.id.text_view_open);
		linearLayoutUsdiQuote = (LinearLayout) view.findViewById(R.id.linear_layout_usdi_quote);
		buttonUsdiQuote = (Button) view.findViewById(R.id.button_usdi_quote);
		relativeLayoutUsdiDesp = (RelativeLayout) view.findViewById(R.id.relative_layout_usdi_desp);
		relativeLayoutUsdiGraph = (RelativeLayout) view.findViewById(R.id.relative_layout_usdi_graph);
		linearLayoutUsdiData = (LinearLayout) view.findViewById(R.id.linear_layout_usdi_data);
		buttonOneDay = (Button) view.findViewById(R.id.button_1d);
		buttonFiveDay = (Button) view.findViewById(R.id.button_5d);
		buttonThreeMonth = (Button) view.findViewById(R.id.button_3m);
		buttonSixMonth = (Button) view.findViewById(R.id.button_6m);
		buttonOneYear = (Button) view.findViewById(R.id.button_1y);
		buttonThreeYear = (Button) view.findViewById(R.id.button_3y);
		textViewFiveDayRange = (TextView) view.findViewById(R.id.text_view_5d);
		textViewOneMonthRange = (TextView) view.findViewById(R.id.text_view_1m);
		textViewTwoMonthRange = (TextView) view.findViewById(R.id.text_view_2m);
		textViewThreeMonthRange = (TextView) view.findViewById(R.id.text_view_3m);
		textViewFiftyTwoWeekRange = (TextView) view.findViewById(R.id.text_view_52w);
		textViewTenDaySma = (TextView) view.findViewById(R.id.text_view_10d_sma);
		textViewTwentyDaySma = (TextView) view.findViewById(R.id.text_view_20d_sma);
		textViewFiftyDaySma = (TextView) view.findViewById(R.id.text_view_50d_sma);
		textViewHundredDaySma = (TextView) view.findViewById(R.id.text_view_100d_sma);
		textViewTwoHundredFiftyDaySma = (TextView) view.findViewById(R.id.text_view_250d_sma);
		chartWebView = (ChartWebView) view.findViewById(R.id.web_view_usdi);
		return view;
	}
	
	@Override
	protected void onRestoreState(Bundle savedState) {
		super.onRestoreState(savedState);
		final MainActivity activity = (MainActivity) getActivity();
		setting = activity.getSetting();
		chartSetting = activity.getChartSetting();
	}
	
	@Override
	public void onResume() {
		resumed = true;
		super.onResume();
	}
	
	@Override
	protected void onViewCreated(View view) {
		if (usdiForexList == null) {
			usdiForexList = new ArrayList<Forex>();
			forexList = new ArrayList<Forex>();
			forexListAdapter = new ForexAdapter(getActivity(), usdiForexList, this);
		}
		listViewForex.setAdapter(forexListAdapter);
		// chartPeriod must be non-null before onBindViews, because updateRangeButtons calls equals
		// on it.
		chartPeriod = setting.getStringExtra("usdi_chart");
		if (!resumed) {
			showingDetail = false;
			dataType = 4;
		}
		viewCreated = true;
	}
	
	@Override
	protected void onBindViews(View view) {
		listViewForex.setOnRefreshListener(this);
		linearLayoutUsdiQuote.setOnClickListener(this);
		buttonOneDay.setOnClickListener(this);
		buttonFiveDay.setOnClickListener(this);
		buttonThreeMonth.setOnClickListener(this);
		buttonSixMonth.setOnClickListener(this);
		buttonOneYear.setOnClickListener(this);
		buttonThreeYear.setOnClickListener(this);
		updateRangeButtons();
		chartWebView.setBackgroundColor(getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
		chartWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		chartWebView.setChartWebViewEventListener(this);
		updateViewVisibility();
		requestForexList();
	}
	
	@Override
	public void onRequestPrepared(Request request) {
		int flag = request.getMainFlags();
		switch(flag) {
			case 192:
				final MainActivity activity = (MainActivity) getActivity();
				final int languageCode = activity.getSetting().getIntExtra("language", 0);
				String reportName = activity.getBaseUrl(activity.hasFullAccess(), languageCode);
				if (!reportName.endsWith("_")) {
					reportName = reportName + "_";
				}
				reportName = reportName + "usdi";
				reportName = showingDetail ? reportName + "_data" : reportName;
				activity.reportEvent(reportName);
		}
	}

	@Override
	public boolean handleKeyEvent(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && showingDetail) {
			// Back from the detail view returns to the list view
			onReceiveEvent(23);
			return true;
		}
		return super.handleKeyEvent(keyCode, event);
	}
	
	@Override
	public void onResponse2(Response response) {
		if (response.getIntExtra("status", 5) == 0) {
			final int flag = ((Request) response.getParcelableExtra("request")).getMainFlags();
			switch(flag) {
				case 192:
					((MainActivity) getActivity()).dismissLoadingDialog();
					final UsDollar body = response.getParcelableExtra("body");
					if (((Request) response.getParcelableExtra("request")).getIntExtra("data_type", 4) == 4) {
						usdiForexList.clear();
						final ArrayList<Forex> forexList = body.getParcelableArrayListExtra("forex");
						usdiForexList.addAll(forexList);
						forexListAdapter.notifyDataSetChanged();
					} else {
						// Each range shows high first, then low, with two decimals, for example
						// 104.52-103.10, and falls back to "N/A" if either end is NaN.
						float high;
						float low;
						high = body.getFloatExtra("5d_high", 0);
						low = body.getFloatExtra("5d_low", 0);
						if (!Float.isNaN(high) && !Float.isNaN(low)) {
							textViewFiveDayRange.setText(AppUtils.formatDecimal(high, 2) + "-" + AppUtils.formatDecimal(low, 2));
						} else {
							textViewFiveDayRange.setText("N/A");
						}
						high = body.getFloatExtra("1m_high", 0);
						low = body.getFloatExtra("1m_low", 0);
						if (!Float.isNaN(high) && !Float.isNaN(low)) {
							textViewOneMonthRange.setText(AppUtils.formatDecimal(high, 2) + "-" + AppUtils.formatDecimal(low, 2));
						} else {
							textViewOneMonthRange.setText("N/A");
						}
						high = body.getFloatExtra("2m_high", 0);
						low = body.getFloatExtra("2m_low", 0);
						if (!Float.isNaN(high) && !Float.isNaN(low)) {
							textViewTwoMonthRange.setText(AppUtils.formatDecimal(high, 2) + "-" + AppUtils.formatDecimal(low, 2));
						} else {
							textViewTwoMonthRange.setText("N/A");
						}
						high = body.getFloatExtra("3m_high", 0);
						low = body.getFloatExtra("3m_low", 0);
						if (!Float.isNaN(high) && !Float.isNaN(low)) {
							textViewThreeMonthRange.setText(AppUtils.formatDecimal(high, 2) + "-" + AppUtils.formatDecimal(low, 2));
						} else {
							textViewThreeMonthRange.setText("N/A");
						}
						high = body.getFloatExtra("1y_high", 0);
						low = body.getFloatExtra("1y_low", 0);
						if (!Float.isNaN(high) && !Float.isNaN(low)) {
							textViewFiftyTwoWeekRange.setText(AppUtils.formatDecimal(high, 2) + "-" + AppUtils.formatDecimal(low, 2));
						} else {
							textViewFiftyTwoWeekRange.setText("N/A");
						}
						float sma;
						sma = body.getFloatExtra("10d_sma", 0);
						if (!Float.isNaN(sma)) {
							textViewTenDaySma.setText(AppUtils.formatDecimal(sma, 2));
						} else {
							textViewTenDaySma.setText("N/A");
						}
						sma = body.getFloatExtra("20d_sma", 0);
						if (!Float.isNaN(sma)) {
							textViewTwentyDaySma.setText(AppUtils.formatDecimal(sma, 2));
						} else {
							textViewTwentyDaySma.setText("N/A");
						}
						sma = body.getFloatExtra("50d_sma", 0);
						if (!Float.isNaN(sma)) {
							textViewFiftyDaySma.setText(AppUtils.formatDecimal(sma, 2));
						} else {
							textViewFiftyDaySma.setText("N/A");
						}
						sma = body.getFloatExtra("100d_sma", 0);
						if (!Float.isNaN(sma)) {
							textViewHundredDaySma.setText(AppUtils.formatDecimal(sma, 2));
						} else {
							textViewHundredDaySma.setText("N/A");
						}
						sma = body.getFloatExtra("250d_sma", 0);
						if (!Float.isNaN(sma)) {
							textViewTwoHundredFiftyDaySma.setText(AppUtils.formatDecimal(sma, 2));
						} else {
							textViewTwoHundredFiftyDaySma.setText("N/A");
						}
						// The chart is redrawn only when a size is already known; otherwise
						// onChartSizeChanged draws it when the view reports its size.
						if (chartWidth > 0 && chartHeight > 0) {
							onChartSizeChanged(chartWidth, chartHeight);
						}
					}
					// The sign of change picks arrow, box colour and text. colorSign 1 maps up to
					// green and down to red; any other value swaps them. For example, change 0.35
					// and pct 0.37 show "+0.35" and "+0.37%". Zero shows a gray box, no arrow and
					// "0.00". NaN sets only the texts to "N/A" and leaves arrow and box as before.
					float change = body.getFloatExtra("change", 0);
					if (!Float.isNaN(change)) {
						if (change > 0) {
							if (AppUtils.colorSign == 1) {
								this.imageViewQuoteArrow.setImageResource(ThemeResourceSets.quoteArrowGreenUpIcons[AppUtils.marketType]);
								this.linearLayoutChange.setBackgroundResource(ThemeResourceSets.watchlistChgBoxGreenUpIds[AppUtils.marketType]);
							} else {
								this.imageViewQuoteArrow.setImageResource(ThemeResourceSets.quoteArrowRedDownUpIcons[AppUtils.marketType]);
								this.linearLayoutChange.setBackgroundResource(ThemeResourceSets.watchlistChgBoxRedUpIds[AppUtils.marketType]);
							}
							this.textViewChange.setText("+" + AppUtils.formatDecimal(change, 2));
							float pctChange = body.getFloatExtra("pct_change", 0);
							this.textViewPctChange.setText("+" + AppUtils.formatDecimal(pctChange, 2) + "%");
						} else if (change < 0) {
							if (AppUtils.colorSign == 1) {
								this.imageViewQuoteArrow.setImageResource(ThemeResourceSets.quoteArrowRedDownIcons[AppUtils.marketType]);
								this.linearLayoutChange.setBackgroundResource(ThemeResourceSets.watchlistChgBoxRedDownIds[AppUtils.marketType]);
							} else {
								this.imageViewQuoteArrow.setImageResource(ThemeResourceSets.quoteArrowGreenDownIcons[AppUtils.marketType]);
								this.linearLayoutChange.setBackgroundResource(ThemeResourceSets.watchlistChgBoxGreenDownIds[AppUtils.marketType]);
							}
							this.textViewChange.setText(AppUtils.formatDecimal(change, 2));
							float fPctChange = body.getFloatExtra("pct_change", 0);
							this.textViewPctChange.setText(AppUtils.formatDecimal(fPctChange, 2) + "%");
						} else {
							this.imageViewQuoteArrow.setImageDrawable(null);
							this.linearLayoutChange.setBackgroundResource(ThemeResourceSets.watchlistChgBoxGrayIds[AppUtils.marketType]);
							this.textViewChange.setText("0.00");
							this.textViewPctChange.setText("0.00%");
						}
					} else {
						this.textViewChange.setText("N/A");
						this.textViewPctChange.setText("N/A");
					}
					float last = body.getFloatExtra("last", 0);
					// Formatted before the NaN check so its length can pick the font size. A
					// string longer than five characters, for example "104.52", switches the view
					// to size 24, and nothing here sets it back.
					String strLast = AppUtils.formatWithDigits(last, 2, false, 2);
					if (strLast.length() > 5) {
						this.textViewLast.setTextSize(24);
					}
					if (!Float.isNaN(last)) {
						this.textViewLast.setText(strLast);
					} else {
						this.textViewLast.setText("N/A");
					}
					// Colours the last price by the change value, which is passed even when it is
					// NaN.
					AppUtils.setChangeColor(getResources(), this.textViewLast, change);
					float open = body.getFloatExtra("open", 0);
					if (!Float.isNaN(open)) {
						this.textViewOpen.setText(AppUtils.formatDecimal(open, 2));
					} else {
						this.textViewOpen.setText("N/A");
					}
					long lastUpdateTime = body.getLongExtra("last_update", 0);
					// A timestamp of 0 means none was sent and shows "N/A"; otherwise it is
					// formatted with the shared time format.
					if (lastUpdateTime != 0) {
						this.textViewLastUpdate.setText(LogonConfig.timeFormat.format(new Date(lastUpdateTime)));
					} else {
						this.textViewLastUpdate.setText("N/A");
					}
					// Today's range shows low first, then high, the reverse of the detail ranges
					// above.
					float low = body.getFloatExtra("low", 0);
					float high = body.getFloatExtra("high", 0);
					if (!Float.isNaN(low) && !Float.isNaN(high)) {
						this.textViewLowHigh.setText(AppUtils.formatDecimal(low, 2) + "-" + AppUtils.formatDecimal(high, 2));
					} else {
						this.textViewLowHigh.setText("N/A");
					}
					break;
				case 204:
					// The local forexList declared next hides the field, so the field is named
					// through this. The adapter is pointed at the refreshed list before the 192
					// request follows.
					forexList.clear();
					final ArrayList<Forex> forexList = response.getParcelableArrayListExtra("body");
					this.forexList.addAll(forexList);
					forexListAdapter.setForexList(this.forexList);
					loadUsdiData();
			}
			// Any handled response ends the pull-to-refresh state, whichever flag it carried.
			if (listViewForex.isRefreshing()) {
				listViewForex.setRefreshing(false);
			}
		}
	}
	
	private void requestForexList() {
		// Start of the loading chain; the flag-204 response triggers loadUsdiData. Language falls
		// back to 2, as in createRequest.
		Request request = new Request();
		request.addMainFlags(204);
		request.putExtra("language", ((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));
		((MainActivity) getActivity()).sendRequest(request, this);
		((MainActivity) getActivity()).showProgressDialog();
	}
	
	private void loadUsdiData() {
		// Sends the 192 request with data_type derived from the current mode, then reports it
		// through onRequestPrepared; callers change showingDetail first so both use the new mode.
		Request request = getDefaultRequest();
		if (!showingDetail) {
			dataType = 4;
		} else {
			dataType = 3;
		}
		request.putExtra("data_type", dataType);
		((MainActivity) getActivity()).sendRequest(request, this);
		onRequestPrepared(request);
	}

	@Override
	public void onClick(View v) {
		// Tapping the quote enters detail mode once, and repeated taps while in detail do nothing.
		// Each range button stores its period, updates selection and storage, and redraws with the
		// last known size, which is 0 until the chart has reported one.
		switch (v.getId()) {
			case R.id.linear_layout_usdi_quote:
				if (!showingDetail) {
					showingDetail = true;
					updateViewVisibility();
					loadUsdiData();
				}
				break;
			case R.id.button_1d:
				chartPeriod = "1D";
				updateRangeButtons();
				onChartSizeChanged(chartWidth, chartHeight);
				break;
			case R.id.button_5d:
				chartPeriod = "5D";
				updateRangeButtons();
				onChartSizeChanged(chartWidth, chartHeight);
				break;
			case R.id.button_3m:
				chartPeriod = "3M";
				updateRangeButtons();
				onChartSizeChanged(chartWidth, chartHeight);
				break;
			case R.id.button_6m:
				chartPeriod = "6M";
				updateRangeButtons();
				onChartSizeChanged(chartWidth, chartHeight);
				break;
			case R.id.button_1y:
				chartPeriod = "1Y";
				updateRangeButtons();
				onChartSizeChanged(chartWidth, chartHeight);
				break;
			case R.id.button_3y:
				chartPeriod = "3Y";
				updateRangeButtons();
				onChartSizeChanged(chartWidth, chartHeight);
				break;
			case R.id.button_tech_chart:
			case R.id.view_tech_chart_cover:
				// These ids are not looked up in this layout; ForexAdapter receives this fragment
				// as a listener, and the clicked view's tag must hold the symbol id string. The id
				// is saved with from_page 3 before page 65 opens.
				final String symbolId = (String) v.getTag();
				chartSetting.putExtra("stock_id_forex", symbolId);
				chartSetting.putExtra("from_page", 3);
				PreferenceStore.saveStockIds(getActivity(), chartSetting);
				((MainActivity) getActivity()).openPage(65);
		}
		
	}
	
	private void updateRangeButtons() {
		// Clears all six buttons and then selects the one matching chartPeriod, so an unknown
		// period leaves none selected; the period is saved on every call, including the one from
		// onBindViews.
		buttonOneDay.setSelected(false);
		buttonFiveDay.setSelected(false);
		buttonThreeMonth.setSelected(false);
		buttonSixMonth.setSelected(false);
		buttonOneYear.setSelected(false);
		buttonThreeYear.setSelected(false);
		if (chartPeriod.equals("1D")) {
			buttonOneDay.setSelected(true);
		} else if (chartPeriod.equals("5D")) {
			buttonFiveDay.setSelected(true);
		} else if (chartPeriod.equals("3M")) {
			buttonThreeMonth.setSelected(true);
		} else if (chartPeriod.equals("6M")) {
			buttonSixMonth.setSelected(true);
		} else if (chartPeriod.equals("1Y")) {
			buttonOneYear.setSelected(true);
		} else if (chartPeriod.equals("3Y")) {
			buttonThreeYear.setSelected(true);
		}
		setting.putExtra("usdi_chart", chartPeriod);
		PreferenceStore.saveUsdiChart(getActivity(), setting);
	}
	
	private void updateViewVisibility() {
		// List mode shows the description and forex list; detail mode shows the chart and data
		// block. The quote button becomes INVISIBLE rather than GONE, so it still takes up layout
		// space.
		if (!showingDetail) {
			relativeLayoutUsdiDesp.setVisibility(View.VISIBLE);
			listViewForex.setVisibility(View.VISIBLE);
			relativeLayoutUsdiGraph.setVisibility(View.GONE);
			linearLayoutUsdiData.setVisibility(View.GONE);
			buttonUsdiQuote.setVisibility(View.VISIBLE);
		} else {
			relativeLayoutUsdiDesp.setVisibility(View.GONE);
			listViewForex.setVisibility(View.GONE);
			relativeLayoutUsdiGraph.setVisibility(View.VISIBLE);
			linearLayoutUsdiData.setVisibility(View.VISIBLE);
			buttonUsdiQuote.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onChartSizeChanged(int width, int height) {
		// Stores the size first because buildChartUrl reads the fields. The image URL is placed in
		// a zero-margin HTML body loaded with no base URL.
		chartHeight = height;
		chartWidth = width;
		final String chartUrl = buildChartUrl();
		StringBuffer sb = new StringBuffer();
		sb.append("<html><body");
		sb.append(" style=\"margin:");
		sb.append("0px 0px 0px 0px;");
		sb.append("\"");
		sb.append(">");
		sb.append("<img src=\"");
		sb.append(chartUrl);
		sb.append("\"/>");
		sb.append("</body></html>");
		chartWebView.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
	}

	@Override
	public void onPause() {
		// resumed is cleared only while a view exists, so a pause after onDestroyView keeps the
		// flag and the next onViewCreated keeps the current mode.
		if (viewCreated) {
			resumed = false;
		}
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		viewCreated = false;
		super.onDestroyView();
	}
	
	@Override
	public void onReceiveEvent(int eventCode) {
		final MainActivity activity = (MainActivity) getActivity();
		switch(eventCode) {
			case 23:
				if (showingDetail) {
					showingDetail = false;
					updateViewVisibility();
					loadUsdiData();
				} else {
					activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
				break;
			default:
				super.onReceiveEvent(eventCode);
		}
	}
	
	protected String buildChartUrl() {
		// Style is "4" for any marketType other than 0 or 2, and "1" for those two. Symbol,
		// interval and theme are fixed. Example: width 320, height 200, period "5D" and marketType
		// 1 end the query with "&width=320&height=200&period=5D&style=4".
		final StringBuffer sb = new StringBuffer();
		// Chart style follows the market theme
		String style = AppUtils.marketType != 0 && AppUtils.marketType != 2 ? "4" : "1";
		sb.append("http://webchart.quotes.example/");
		sb.append("chart/forex/forexchart-mobile.aspx");
		sb.append("?symbol=");
		sb.append("UDI");
		sb.append("&interval=");
		sb.append("8");
		sb.append("&theme=");
		sb.append("1");
		sb.append("&width=");
		sb.append(chartWidth);
		sb.append("&height=");
		sb.append(chartHeight);
		sb.append("&period=");
		sb.append(chartPeriod);
		sb.append("&style=");
		sb.append(style);
		return sb.toString();
	}
	
}
