/*
 * Shows the USD/HKD quote: last, change, percent change, high and low, with an arrow and a
 * coloured header, above a chart image for a chosen period. The quote area is the header of a
 * pull-to-refresh list with no rows, so the whole page scrolls and refreshes as a list. The chart
 * loads only once a real size is known and the header has been stretched to the list's height.
 * Period buttons change the period, save it and reload the chart. Vertical drags that start on the
 * chart or the buttons are forwarded to the list.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.theme.ThemeResourceSets;

import com.valletro.android.dm.model.Forex;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.BounceListView;
import com.valletro.mwinner.view.ChartWebView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HkdQuoteFragment extends BaseDataFragment implements 
		View.OnClickListener, ChartWebView.ChartWebViewEventListener, View.OnTouchListener {
	/**
	 * Prices get group separators and three to four decimals, e.g. 7.8 shows as "7.800" and
	 * 7.81234 as "7.8123".
	 */
	private static final DecimalFormat PRICE_FORMAT = new DecimalFormat("###,##0.000#");
	private BounceListView listView;
	private View headerView;

	private TextView lastText;
	private TextView changeText;
	private TextView pctChangeText;
	private TextView highText;
	private TextView lowText;
	private ImageView arrowImage;
	private View topContainer;
	private View usdiButtonLayout;

	private ChartWebView chartView;
	private Button button1d;
	private Button button5d;
	private Button button3m;
	private Button button6m;
	private Button button1y;
	private Button button3y;
	
	private String period;
	private Setting setting;
	/**
	 * A negative size fails the check in onChartSizeChanged, so no chart is loaded until a real
	 * size has been reported.
	 */
	private int chartHeight = -111;
	private int chartWidth = -111;

	/**
	 * Drag state shared by onTouch calls: whether a vertical drag has started, and a copy of the
	 * down event to replay to the list.
	 */
	private boolean scrolling = false;
	private MotionEvent downEvent = null;

	@Override
	protected Request createRequest(int order) {
		Request req = new Request();
		req.setAction(logTag);
		switch (order) {
		case 0:
			req.addMainFlags(12);
			MainActivity activity = (MainActivity) getActivity();
			int language = activity.getSetting().getIntExtra("language", 2);
			req.putExtra("language", language);
			break;
		default:
			break;
		}
		return req;
	}
	
	@Override
	public void onRequestPrepared(Request rq) {
		if (rq.getMainFlags() == 12) {
			MainActivity activity = (MainActivity) getActivity();
			int language = activity.getSetting().getIntExtra("language", 2);
			activity.reportEvent(activity.getBaseUrl(activity.hasFullAccess(), language) + "hkd");
		}
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanseState) {
		View v = inflater.inflate(R.layout.fragment_hkd_quote, container, false);
		listView = (BounceListView) v.findViewById(R.id.list_view);
		// The header is inflated against the list for its layout params but not attached;
		// onBindViews adds it as the list's header.
		headerView = inflater.inflate(R.layout.view_hkd_quote, listView, false);
		lastText = (TextView) headerView.findViewById(R.id.text_view_last);
		changeText = (TextView) headerView.findViewById(R.id.text_view_change);
		pctChangeText = (TextView) headerView.findViewById(R.id.text_view_pct_change);
		highText = (TextView) headerView.findViewById(R.id.text_view_high);
		lowText = (TextView) headerView.findViewById(R.id.text_view_low);
		arrowImage = (ImageView) headerView.findViewById(R.id.image_view_arrow);
		topContainer = headerView.findViewById(R.id.layout_top_container);
		usdiButtonLayout = headerView.findViewById(R.id.linear_layout_usdi_horizontal_button);

		chartView = (ChartWebView) headerView.findViewById(R.id.web_view_chart);
		button1d = (Button) headerView.findViewById(R.id.button_1d);
		button5d = (Button) headerView.findViewById(R.id.button_5d);
		button3m = (Button) headerView.findViewById(R.id.button_3m);
		button6m = (Button) headerView.findViewById(R.id.button_6m);
		button1y = (Button) headerView.findViewById(R.id.button_1y);
		button3y = (Button) headerView.findViewById(R.id.button_3y);
		
		return v;
	}

	@Override
	protected void onViewCreated(View v) {
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		setting = ((MainActivity) getActivity()).getSetting();
		// The saved period is restored, and "5D" is used when none has been stored.
		period = setting.getStringExtra("hkd_quote_period");
		if (period == null) {
			period = "5D";
		}
	}

	@Override
	public void onReceiveEvent(int eventCode) {
		switch (eventCode) {
		// Event 1 reloads the quote and redraws the chart at the last stored size; before any size
		// is known the -111 values leave the chart untouched.
		case 1:
			loadExchangeRate();
			onChartSizeChanged(chartWidth, chartHeight);
			break;
		default:
			super.onReceiveEvent(eventCode);
			break;
		}
	}

	@Override
	public void onChartSizeChanged(int width, int height) {
		if (width >= 0 && height >= 0) {
			// Stretch the header to the list height first; the chart loads on the next call
			if (headerView.getMeasuredHeight() != listView.getMeasuredHeight()) {
				headerView.getLayoutParams().height = listView.getMeasuredHeight();
				headerView.requestLayout();
				return;
			}

			chartHeight = height;
			chartWidth = width;

			// The chart is an image in a zero-margin HTML page, loaded with no base URL.
			chartView.loadDataWithBaseURL(null, "<html><body style=\"margin:0px 0px 0px 0px;\"><img src=\""
							+ buildChartUrl() + "\"/></body></html>", "text/html", "utf-8", null);
		}
	}

	@Override
	protected void onBindViews(View v) {
		listView.addHeaderView(headerView);
		// The empty adapter gives the list no rows, so the header is its only content.
		listView.setAdapter(new ArrayAdapter<Object>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<Object>()));
		listView.setOnRefreshListener(this);
		listView.requestDisallowInterceptTouchEvent(false);

		button1d.setOnClickListener(this);
		button5d.setOnClickListener(this);
		button3m.setOnClickListener(this);
		button6m.setOnClickListener(this);
		button1y.setOnClickListener(this);
		button3y.setOnClickListener(this);
		// Besides marking the restored period, this call tries to load the chart and saves the
		// period.
		updatePeriodButtons();

		chartView.setScrollBarStyle(0);
		chartView.setChartWebViewEventListener(this);

		chartView.setOnTouchListener(this);
		usdiButtonLayout.setOnTouchListener(this);
	}

	protected String buildChartUrl() {
		String style = "";
		// Market types 0 and 2 ask for chart style "1"; every other market type asks for "4".
		switch (AppUtils.marketType) {
		case 0:
		case 2:
			style = "1";
			break;
		default:
			style = "4";
			break;
		}
		// The stored chart width, height and current period are passed as query parameters, so a
		// chart built before a size is known carries -111 values.
		return "http://webchart.quotes.example/chart/forex/forexchart-mobile.aspx?symbol=USDHKD&interval=8&theme=" 
				+ 1 + "&width=" + chartWidth + "&height=" + chartHeight + "&period=" + period + "&style=" + style;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadExchangeRate();
	}

	private void loadExchangeRate() {
		Request rq = getDefaultRequest();
		rq.putExtra("against", "USDHKD");
		MainActivity activity = (MainActivity) getActivity();
		activity.sendRequest(rq, this);
		activity.showProgressDialog();
		onRequestPrepared(rq);
	}

	@Override
	public void onClick(View v) {
		// Each period button sets its period code and then refreshes the buttons, the chart and
		// the saved setting; other ids are ignored.
		switch (v.getId()) {
		case R.id.button_1d:
			period = "1D";
			updatePeriodButtons();
			break;
		case R.id.button_5d:
			period = "5D";
			updatePeriodButtons();
			break;
		case R.id.button_3m:
			period = "3M";
			updatePeriodButtons();
			break;
		case R.id.button_6m:
			period = "6M";
			updatePeriodButtons();
			break;
		case R.id.button_1y:
			period = "1Y";
			updatePeriodButtons();
			break;
		case R.id.button_3y:
			period ="3Y";
			updatePeriodButtons();
			break;
		default:
			break;
		}
	}

	private void updatePeriodButtons() {
		button1d.setSelected(false);
		button5d.setSelected(false);
		button3m.setSelected(false);
		button6m.setSelected(false);
		button1y.setSelected(false);
		button3y.setSelected(false);
		// All buttons are cleared first so that only the matching one is selected; an unknown
		// period code leaves none selected.
		if (period.equals("1D")) {
			button1d.setSelected(true);
		} else if (period.equals("5D")) {
			button5d.setSelected(true);
		} else if (period.equals("3M")) {
			button3m.setSelected(true);
		} else if (period.equals("6M")) {
			button6m.setSelected(true);
		} else if (period.equals("1Y")) {
			button1y.setSelected(true);
		} else if (period.equals("3Y")) {
			button3y.setSelected(true);
		}
		onChartSizeChanged(chartWidth, chartHeight);
		setting.putExtra("hkd_quote_period", period);
		PreferenceStore.saveHkdQuotePeriod(getActivity(), setting);
	}

	// Vertical drags on the chart or period buttons are passed on to the list so it can scroll
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.web_view_chart:
		case R.id.linear_layout_usdi_horizontal_button:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scrolling = false;
				// A copy of the down event is kept because the framework may reuse the original
				// event object after dispatch.
				downEvent = MotionEvent.obtain(event);
				break;
			case MotionEvent.ACTION_MOVE:
				// Once the finger has moved more than 5 pixels vertically, the saved down event is
				// replayed to the list first, so the list sees a full gesture. Both events are
				// shifted down by the button layout's top before they are passed on.
				if (!scrolling && Math.abs(event.getY() - downEvent.getY()) > 5) {
					scrolling = true;
					downEvent.setLocation(downEvent.getX(), downEvent.getY() + usdiButtonLayout.getTop());
					listView.onTouchEvent(downEvent);
				}
				if (scrolling) {
					event.setLocation(event.getX(), event.getY() + usdiButtonLayout.getTop());
					listView.onTouchEvent(event);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Every up or cancel is passed to the list so it can finish a drag.
				listView.onTouchEvent(event);
				break;
			}
			// Returning true consumes the events, so the chart and button layout do not run their
			// own touch handling.
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onResponse2(Response rsp) {
		// The refresh indicator is stopped before the status is checked, so it ends on failures
		// too.
		if (listView.isRefreshing()) {
			listView.setRefreshing(false);
		}
		int status = rsp.getIntExtra("status", 5);
		switch (status) {
		case 0: {
			// The response carries its request; only quote requests (flag 12) are handled, and
			// other successful responses are ignored.
			Request request = rsp.getParcelableExtra("request");
			if (request.getMainFlags() == 12) {
				((MainActivity) getActivity()).dismissLoadingDialog();
				ArrayList<Parcelable> forexArray = rsp.getParcelableArrayListExtra("body");
				// Only the first element of the body is read as the quote.
				Forex forex = (Forex) forexArray.get(0);
				float last = forex.getFloatExtra("last", 0f);
				float change = forex.getFloatExtra("change", 0f);
				float pctChange = forex.getFloatExtra("pct_change", 0f);
				float high = forex.getFloatExtra("high", 0f);
				float low = forex.getFloatExtra("low", 0f);
				lastText.setText(PRICE_FORMAT.format(last));
				// Positive changes get a "+" sign, negative ones keep the minus from formatting,
				// and the percent is shown unsigned because the arrow gives the direction.
				changeText.setText((change > 0 ? "+" : "") + PRICE_FORMAT.format(change));
				pctChangeText.setText(PRICE_FORMAT.format(Math.abs(pctChange)) + "%");
				highText.setText(PRICE_FORMAT.format(high));
				lowText.setText(PRICE_FORMAT.format(low));
				// With colorSign 1 a rise gets the green background and a fall the red one; any
				// other value swaps them. Zero change hides the arrow and uses grey. All
				// backgrounds are indexed by marketType.
				if (change > 0) {
					arrowImage.setVisibility(View.VISIBLE);
					arrowImage.setImageResource(R.drawable.hkd_quote_arrow_up);
					if (AppUtils.colorSign == 1) {
						topContainer.setBackgroundResource(
								ThemeResourceSets.hkdQuoteGreenBgs[AppUtils.marketType]);
					} else {
						topContainer.setBackgroundResource(
								ThemeResourceSets.hkdQuoteRedBgs[AppUtils.marketType]);
					}
				} else if (change < 0) {
					arrowImage.setVisibility(View.VISIBLE);
					arrowImage.setImageResource(R.drawable.hkd_quote_arrow_down);
					if (AppUtils.colorSign == 1) {
						topContainer.setBackgroundResource(
								ThemeResourceSets.hkdQuoteRedBgs[AppUtils.marketType]);
					} else {
						topContainer.setBackgroundResource(
								ThemeResourceSets.hkdQuoteGreenBgs[AppUtils.marketType]);
					}
				} else {
					arrowImage.setVisibility(View.GONE);
					topContainer.setBackgroundResource(
							ThemeResourceSets.hkdQuoteGreyBgs[AppUtils.marketType]);
				}
			}
		}
			break;
		default:
			break;
		}
	}
}
