/*
 * Shows commodities in a pull-to-refresh list. Each onResume executes the job 0 request, request
 * id 28 with the language setting, through MainActivity and shows the loading indicator.
 * onResponse replaces the list contents and ends both loading and refreshing. Pull-to-refresh goes
 * through the base onRefresh, which re-executes the same cached job 0 request. onResponse does not
 * call the base version, so stock filling from binary data does not apply here.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valletro.android.dm.model.Commodities;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.adapter.CommoditiesAdapter;
import com.valletro.mwinner.view.BounceListView;

import java.util.ArrayList;

public class CommoditiesFragment extends BaseFragment {
    private ArrayList<Commodities> mCommoditiesList;
    private BounceListView mListViewCommodities;
    private CommoditiesAdapter mCommoditiesAdapter;

	@Override
	protected Request onCreateRequest(int nJobId) {
		Request request = new Request();
		request.setAction(this.TAG);
		
		// Job ids other than 0 get a request with only the action set.
		switch (nJobId) {
		case 0:
			request.setRequestId(28);
	        // Language falls back to 2 when the setting has no value.
	        request.putExtra("language", ((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));
	        break;
		}
		
		return request;
	}

	@Override
	protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_commodities, container, false);
		
		this.mListViewCommodities = (BounceListView) view.findViewById(R.id.bounce_list_view);
		
		return view;
	}

	@Override
	protected void onInitView(View view) {
		// The list and adapter are created once per fragment instance and outlive view recreation,
		// so a rebuilt list view is attached to the data it already had.
		if (mCommoditiesList == null) {
            this.mCommoditiesList = new ArrayList<Commodities>();
            this.mCommoditiesAdapter = new CommoditiesAdapter(getActivity(), this.mCommoditiesList);
        }

        this.mListViewCommodities.setAdapter(this.mCommoditiesAdapter);
	}

	@Override
	protected void onSetView(View view) {
		mListViewCommodities.setOnRefreshListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		obtainData();
	}
	
	private void obtainData() {
		// After the first resume this returns the cached request, so the language read when it was
		// created is sent again.
		Request request = this.obtainRequest();
        MainActivity activity = (MainActivity) getActivity();
        activity.execute(request, this);
        activity.startLoading();
        
        trackView(request);
	}
	
	@Override
	public void onResponse(Response response) {
		MainActivity activity = (MainActivity) getActivity();
		activity.stopLoading();
		
		int nStatus = response.getIntExtra("status", 5);
        if (nStatus == 0) {
			this.mCommoditiesList.clear();
			// Clearing first means the list shows only the latest response rather than a merge
			// with older data.
			this.mCommoditiesList.addAll(response.<Commodities> getParcelableArrayListExtra("body"));
			this.mCommoditiesAdapter.notifyDataSetChanged();
			if (this.mListViewCommodities.isRefreshing()) {
				this.mListViewCommodities.setRefreshing(false);
			}
		} else if (this.mListViewCommodities.isRefreshing()) {
			this.mListViewCommodities.setRefreshing(false);
		}
	}
	
	@Override
    public void trackView(Request request) {

        MainActivity activity = (MainActivity) getActivity();

        // Here a missing language setting reads as 0, while the request uses 2.
        int nSettingLang = activity.getSetting().getIntExtra("language", 0);

        // The activity supplies the prefix from the paid-user flag, the language and fixed flags,
        // and "commodities" is added after it.
        String suffix = activity.getTrackViewPrefix(activity.isPaidUser(), nSettingLang, false, true, true)
            + "commodities";

        activity.trackView(suffix);
    }
}
