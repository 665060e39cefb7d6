/*
 * Shows a pull-to-refresh list of forex quotes priced against either USD or HKD, and opens a tech
 * chart for a chosen row. The quote base is read from the saved "forex_position" setting when the
 * view is set up. Events 4 and 5 switch the base and save the choice. obtainData sends request id
 * 12 with the matching "against" code on every resume and every switch. onResponse stops the
 * loading indicator, replaces the list contents with the response body and ends any pull refresh.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valletro.android.dm.model.Forex;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.adapter.ForexAdapter;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.view.BounceListView;

import java.util.ArrayList;

public class ForexFragment extends BaseFragment implements View.OnClickListener {

	public static final int FOREX_AGAINST_USD = 0;

	public static final int FOREX_AGAINST_HKD = 1;

	private BounceListView mListViewForex;

	private ForexAdapter mForexAdapter;

	private ArrayList<Forex> mForexList;

	private ChartSetting mChartSetting;

	/**
	 * Holds FOREX_AGAINST_USD or FOREX_AGAINST_HKD; it chooses the "against" code obtainData sends
	 * and which shortcut onSetView disables.
	 */
	private int mRequestAgainst;

	@Override
	protected void onPreCreateView(Bundle savedInstanceState) {
		super.onPreCreateView(savedInstanceState);
		MainActivity mainActivity = (MainActivity) getActivity();
		mChartSetting = mainActivity.getChartSetting();
	}

	@Override
	protected Request onCreateRequest(int requestId) {
		Request request = new Request();
		request.setAction(TAG);
		switch (requestId) {
		case 0:
			// forex request
			request.setRequestId(12);
			request.putExtra("language", ((MainActivity) getActivity())
					.getSetting().getIntExtra("language", 2));
			break;
		default:
			break;
		}
		return request;
	}

	@Override
	protected View onFindView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forex, container, false);
		mListViewForex = (BounceListView) view.findViewById(R.id.bounce_list_view);
		return view;
	}

	@Override
	protected void onInitView(View view) {
		mRequestAgainst = ((MainActivity) getActivity()).getSetting().getIntExtra("forex_position",
				FOREX_AGAINST_USD);
		// The list and adapter are built only once, so a recreated view gets the same adapter,
		// with its earlier rows, in onSetView.
		if (mForexList == null) {
			mForexList = new ArrayList<Forex>();
			mForexAdapter = new ForexAdapter(getActivity(), mForexList, this);
		}
	}

	@Override
	protected void onSetView(View view) {
		MainActivity mainActivity = (MainActivity) getActivity();
		mListViewForex.setAdapter(mForexAdapter);
		mListViewForex.setOnRefreshListener(this);
		// Disables the shortcut toward the base already shown: left for USD, right for HKD. Any
		// other stored value disables neither.
		switch (mRequestAgainst) {
		case FOREX_AGAINST_USD:
			mainActivity.setShortcutLeftEnabled(false);
			break;
		case FOREX_AGAINST_HKD:
			mainActivity.setShortcutRightEnabled(false);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		obtainData();
	}

	private void obtainData() {
		Request request = obtainRequest();
		// A value other than the two constants sends the request with no "against" extra.
		switch (mRequestAgainst) {
		case FOREX_AGAINST_USD:
			request.putExtra("against", "USD");
			break;
		case FOREX_AGAINST_HKD:
			request.putExtra("against", "HKD");
			break;
		}
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.execute(request, this);
		// Loading is started here and stopped at the top of onResponse, whatever the response
		// status.
		mainActivity.startLoading();
		trackView(request);
	}

	@Override
	public void onResponse(Response response) {
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.stopLoading();
		// Status defaults to 5 when absent, so only an explicit 0 updates the list. The request id
		// is read back from the "request" extra of the response.
		if (response.getIntExtra("status", 5) == 0) {
			Request request = (Request) response
					.getParcelableExtra("request");
			int requestId = request.getRequestId();
			switch (requestId) {
			case 12:
				ArrayList<Forex> forexList = response
						.<Forex> getParcelableArrayListExtra("body");
				mForexList.clear();
				mForexList.addAll(forexList);
				mForexAdapter.notifyDataSetChanged();
				break;
			}
		}
		// Checked after the status test, so a pull refresh also ends when the response failed.
		if (mListViewForex.isRefreshing()) {
			mListViewForex.setRefreshing(false);
		}
	}

	@Override
	public void onReceiveEvent(int eventID) {
		switch (eventID) {
		case 4:
			// The base is set before obtainData so the new request asks for USD. The choice is
			// then saved so onInitView restores it next time.
			mRequestAgainst = FOREX_AGAINST_USD;
			obtainData();
			MainActivity mainActivity = (MainActivity) getActivity();				
			mainActivity.getSetting().putExtra("forex_position", FOREX_AGAINST_USD);
			PreferenceStore.saveForexPosition(mainActivity, mainActivity.getSetting());
			break;
		case 5:
			mRequestAgainst = FOREX_AGAINST_HKD;
			obtainData();
			mainActivity = (MainActivity) getActivity();				
			mainActivity.getSetting().putExtra("forex_position", FOREX_AGAINST_HKD);
			PreferenceStore.saveForexPosition(mainActivity, mainActivity.getSetting());
			break;
		default:
			super.onReceiveEvent(eventID);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_tech_chart:
			// The button tag is cast to the forex index string, saved as "stock_id", and the chart
			// page is then opened.
			String forexIndex = (String) v.getTag();
			mChartSetting.putExtra("stock_id", forexIndex);
			PreferenceStore.saveStockIds(getActivity(), mChartSetting);
			// open the tech chart page
			((MainActivity) getActivity()).onChangeFragment(8);
			break;
		}
	}

	@Override
	public void trackView(Request request) {
		int requestId = request.getRequestId();
		if (requestId == 12) {
			MainActivity mainActivity = (MainActivity) getActivity();
			// Language defaults to 0 here, while onCreateRequest defaults it to 2.
			int langId = mainActivity.getSetting().getIntExtra("language", 0);
			String prefix = mainActivity.getTrackViewPrefix(mainActivity.isPaidUser(), langId, false,
					true, true);
			String s = prefix + "forex";
			mainActivity.trackView(s);
		}
	}
}
