/*
 * Shows a list of commodities that is fetched from the server again each time the fragment
 * resumes. onResume calls loadCommodities, which sends the default request built by createRequest,
 * shows a progress dialog and reports the commodities URL as an event. onResponse2 then refills
 * the one shared list in place, so the adapter, which holds that same list, redraws its rows.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valletro.android.dm.model.Commodities;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.view.BounceListView;

import app.adapter.CommoditiesAdapter;

import java.util.ArrayList;

public class CommoditiesFragment extends BaseDataFragment {

    private BounceListView listView;

    /**
     * Created once and handed to the adapter, so it must be updated in place rather than
     * reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<Commodities> commodities;
    private CommoditiesAdapter adapter;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_commodities, container, false);
        listView = (BounceListView) view.findViewById(R.id.bounce_list_view);
        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        // When the view is created a second time, the existing list and adapter are reused, so
        // rows loaded earlier show at once.
        if (commodities == null) {
            commodities = new ArrayList<>();
            adapter = new CommoditiesAdapter(getActivity(), commodities);
        }

        listView.setAdapter(adapter);
    }

    @Override
    protected void onBindViews(View view) {
        listView.setOnRefreshListener(this);
    }

    @Override
    protected Request createRequest(int id) {
        final Request request = new Request();
        request.setAction(logTag);

        switch (id) {
            case 0: {
                request.addMainFlags(28);
                // The language setting falls back to 2 when none is stored.
                request.putExtra("language", ((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));
                break;
            }
        }

        return request;
    }

    @Override
    public void onRequestPrepared(Request request) {
        MainActivity activity = (MainActivity) this.getActivity();
        int language = activity.getSetting().getIntExtra("language", 0);
        String url = activity.getBaseUrl(activity.hasFullAccess(), language) + "commodities";
        activity.reportEvent(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCommodities();
    }

    @Override
    public void onResponse2(Response response) {
        MainActivity activity = (MainActivity) getActivity();
        // The loading dialog and the refresh indicator are dismissed whatever the status. On
        // failure the old rows stay.
        activity.dismissLoadingDialog();

        // A response without a status reads as 5, so it takes the failure branch.
        if (response.getIntExtra("status", 5) == 0) {
            ArrayList<Commodities> commodities = response.getParcelableArrayListExtra("body");
            this.commodities.clear();
            this.commodities.addAll(commodities);
            adapter.notifyDataSetChanged();

            if (listView.isRefreshing())
                listView.setRefreshing(false);
        } else if (listView.isRefreshing()) {
            listView.setRefreshing(false);
        }
    }

    private void loadCommodities() {
        Request request = getDefaultRequest();
        MainActivity activity = (MainActivity) getActivity();
        activity.sendRequest(request, this);
        activity.showProgressDialog();
        // Runs right after sendRequest, so the event is reported whether or not the request later
        // succeeds.
        onRequestPrepared(request);
    }
}
