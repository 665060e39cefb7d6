/*
 * Loads sponsor performance rows with a main-flag-44 request each time the fragment resumes and
 * shows them in a plain ListView with the update time and data quality. onResume sends the
 * request, shows a progress dialog and reports a "sponperform" event URL; onResponse2 closes the
 * dialog and, on status 0, replaces the rows and sets both text views.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.SponsorPerformanceAdapter;
import app.common.LogonConfig;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.SponsorPerformance;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.fragment.BaseDataFragment;

import java.util.ArrayList;
import java.util.Date;

public class SponsorPerformanceFragment extends BaseDataFragment {

    /**
     * Created once with its adapter; the adapter is attached to the list in onViewCreated, which
     * leaves onBindViews nothing to do.
     */
    private ArrayList<SponsorPerformance> performances;
    private SponsorPerformanceAdapter performanceAdapter;

    private ListView listView;
    private TextView lastUpdateText;
    private TextView lastUpdateMethodText;

    @Override
    protected Request createRequest(int index) {
        Request request = new Request();
        request.setAction(logTag);
        // Index 0 gets main flag 44 and the language, default 2; any other index gives a request
        // with only the action.
        switch (index) {
        case 0:
            request.addMainFlags(44);
            request.putExtra("language", ((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));
            break;
        default:
            break;
        }
        return request;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sponsor_performance, container, false);

        listView = (ListView) view.findViewById(R.id.list_view_sponsor_performance);
        lastUpdateText = (TextView) view.findViewById(R.id.text_view_last_update);
        lastUpdateMethodText = (TextView) view.findViewById(R.id.text_view_last_update_method);

        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        if (performances == null) {
            performances = new ArrayList<SponsorPerformance>();
            performanceAdapter = new SponsorPerformanceAdapter(getActivity(), performances);
        }

        listView.setAdapter(performanceAdapter);
    }

    @Override
    protected void onBindViews(View view) {
    }

    @Override
    public void onRequestPrepared(Request request) {
        switch (request.getMainFlags()) {
        case 44:
            MainActivity activity = (MainActivity) getActivity();
            int lang = activity.getSetting().getIntExtra("language", 2);
            // Reports the base URL for the access level and language with "sponperform" appended;
            // other main flags report nothing.
            activity.reportEvent(activity.getBaseUrl(activity.hasFullAccess(), lang) + "sponperform");
            break;
        default:
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Request request = getDefaultRequest();

        MainActivity activity = (MainActivity) getActivity();
        activity.sendRequest(request, this);
        activity.showProgressDialog();

        onRequestPrepared(request);
    }

    @Override
    public void onResponse2(Response response) {
        ((MainActivity) getActivity()).dismissLoadingDialog();

        if (response.getIntExtra("status", 5) != 0) {
            return;
        }

        ArrayList<SponsorPerformance> performanceList = response.getParcelableArrayListExtra("body");
        performances.clear();
        performances.addAll(performanceList);
        performanceAdapter.notifyDataSetChanged();

        Header header = (Header) response.getParcelableExtra("header");
        // Quality "R" shows the real-time label; anything else shows the 15-minute delay label.
        if (header.getStringExtra("quality").equals("R")) {
            lastUpdateMethodText.setText(getActivity().getResources().getString(R.string.real_time_request));
        }
        else {
            lastUpdateMethodText.setText(getActivity().getResources().getString(R.string.delay_15_mins));
        }
        // A missing time defaults to 0 and so formats as the epoch.
        lastUpdateText.setText(LogonConfig.dateTimeFormat.format(new Date(header.getLongExtra("last_update", 0L))));
    }
}
