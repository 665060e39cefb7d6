/*
 * Requests sponsor performance rows on each resume and lists them, along with the last-update
 * time. A label shows real-time or 15-minute-delayed data, depending on the response header's
 * "quality" value. onCreateRequest builds the request, the hosting MainActivity executes it, and
 * onResponse refills the list in place when the status is 0.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.dm.C;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.SponsorPerformance;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.adapter.SponsorPerformanceAdapter;

import java.util.ArrayList;
import java.util.Date;

/**
 * Shows sponsor performance.
 */
public class SponsorPerformanceFragment extends BaseFragment {

	private ListView mListViewSp;
	private TextView mTextViewLastUpdate, mTextViewMethod;

	/**
	 * Backs the adapter; it is cleared and refilled on each successful response, not replaced.
	 */
	private ArrayList<SponsorPerformance> mSpList;
	private SponsorPerformanceAdapter mSpAdapter;

	@Override
	protected Request onCreateRequest(int jobId) {
		Request request = new Request();
		request.setAction(TAG);
		// Only job 0 sets the request id and language, with the language defaulting to 2. Any
		// other job gets a request carrying just the action.
		switch (jobId) {
		case 0:
			request.setRequestId(44);
			request.putExtra("language", ((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));
			break;
		}
		return request;
	}

	@Override
	protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sponsor_performance, container, false);
		mListViewSp = (ListView) view.findViewById(R.id.list_view_sponsor_performance);
		mTextViewLastUpdate = (TextView) view.findViewById(R.id.text_view_last_update);
		mTextViewMethod = (TextView) view.findViewById(R.id.text_view_last_update_method);
		return view;
	}

	@Override
	protected void onInitView(View view) {
		// The list and adapter are created once and reused across view recreation. They are
		// reattached here because each new view has a new ListView.
		if (mSpList == null) {
			mSpList = new ArrayList<SponsorPerformance>();
			mSpAdapter = new SponsorPerformanceAdapter(getActivity(), mSpList);
		}

		mListViewSp.setAdapter(mSpAdapter);

	}

	@Override
	protected void onSetView(View view) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume downloads the data again.
		Request request = obtainRequest();
		MainActivity activity = (MainActivity) getActivity();
		activity.execute(request, this);
		trackView(request);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponse(Response response) {
		// A missing status reads as 5, so only an explicit 0 updates the screen; otherwise the old
		// rows and texts stay.
		int status = response.getIntExtra("status", 5);
		if (status == 0) {
			mSpList.clear();
			mSpList.addAll(response.<SponsorPerformance>getParcelableArrayListExtra("body"));
			mSpAdapter.notifyDataSetChanged();

			Header header = (Header) response.getParcelableExtra("header");
			// Only "R" selects the real-time text; any other quality value shows the 15-minute
			// delay text.
			if (header.getStringExtra("quality").equals("R")) {
				mTextViewMethod.setText(getActivity().getResources().getString(R.string.real_time_request));
			} else {
				mTextViewMethod.setText(getActivity().getResources().getString(R.string.delay_15_mins));
			}
			// A missing "last_update" formats as time 0.
			mTextViewLastUpdate.setText(C.DATE_FORMAT_NO_SECOND.format(new Date(header.getLongExtra("last_update", 0L))));
		}
	}
	
	@Override
	public void trackView(Request request) {
		
		int requestId = request.getRequestId();
		
		// Only request 44 is tracked, under the activity's prefix followed by "sponperform". Here
		// the language defaults to 0, unlike onCreateRequest.
		switch (requestId){
			case 44:{
				
				MainActivity activity = (MainActivity) getActivity();
				int lang = activity.getSetting().getIntExtra("language", 0);

				StringBuffer viewName = new StringBuffer(activity.getTrackViewPrefix(activity.isPaidUser(), lang, false, true, true));
				viewName.append("sponperform");
				activity.trackView(viewName.toString());
				break;
			}
		}
		
	}

}
