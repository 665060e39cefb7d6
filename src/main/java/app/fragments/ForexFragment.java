/*
 * Shows foreign exchange rates against USD or HKD in a pull-to-refresh list, with tabs in the
 * activity choosing the base currency. Each onResume first requests the currency list (flag 204);
 * its response fills headerList, hands it to the adapter and then requests the rates, whose
 * response (flag 12) fills forexList. selectedPosition is the shared state: it is loaded from the
 * forex_position setting, switched by events 4 and 5, sent as the against currency and used to
 * style the tabs. A chart button in a row stores that row's code and opens the chart page.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valletro.android.dm.model.Forex;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.view.BounceListView;

import app.adapter.ForexAdapter;

import java.util.ArrayList;

public class ForexFragment extends BaseDataFragment implements View.OnClickListener {

    private BounceListView listView;
    private ForexAdapter adapter;
    private ArrayList<Forex> forexList;
    private ArrayList<Forex> headerList;

    /**
     * 0 means rates against USD and 1 against HKD; any other value sends no against extra.
     */
    private int selectedPosition;
    private ChartSetting chartSetting;

    private void requestForexRates() {
        Request request = getDefaultRequest();
        switch (selectedPosition) {
            case 0:
                request.putExtra("against", "USD");
                break;
            case 1:
                request.putExtra("against", "HKD");
                break;
        }

        MainActivity activity = (MainActivity) getActivity();
        activity.sendRequest(request, this);
        // The loading dialog shown here is dismissed at the start of every onResponse2, success or
        // failure.
        activity.showLoadingDialog();
        // Called directly, so the page-view report in onRequestPrepared is made each time rates
        // are requested.
        onRequestPrepared(request);
    }

    private void requestForexList() {
        Request request = new Request();
        request.addMainFlags(204);
        // Built from scratch rather than through getDefaultRequest, so it carries only flag 204
        // and the language, with 2 used when unset.
        request.putExtra("language", ((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));

        ((MainActivity) getActivity()).sendRequest(request, this);
    }

    @Override
    protected Request createRequest(int type) {
        Request request = new Request();
        request.setAction(logTag);
        switch (type) {
            case 0:
                request.addMainFlags(12);
                request.putExtra("language", ((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));
                break;
        }

        return request;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forex, container, false);

        listView = (BounceListView) view.findViewById(R.id.bounce_list_view);

        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        MainActivity activity = (MainActivity) getActivity();
        // A page status of 1 for page 2 is moved to 2, and the activity notifies the page only if
        // shouldNotifyPage said so before the change.
        int pageStatus = activity.getPageStatus(2);
        if (pageStatus == 1) {
            boolean notify = activity.shouldNotifyPage(2);
            activity.setPageStatus(2, 2);
            if (notify)
                activity.notifyPage(2);
        }

        selectedPosition = activity.getSetting().getIntExtra("forex_position", 0);
        // The lists and adapter are created only once, so a recreated view reuses the data already
        // loaded.
        if (forexList == null) {
            forexList = new ArrayList<Forex>();
            headerList = new ArrayList<Forex>();
            adapter = new ForexAdapter(getActivity(), forexList, this);
        }
    }

    @Override
    protected void onRestoreState(Bundle savedState) {
        super.onRestoreState(savedState);
        chartSetting = ((MainActivity) getActivity()).getChartSetting();
    }

    @Override
    public void onReceiveEvent(int eventType) {
        // Event 4 selects USD and event 5 HKD; each requests rates at once and saves the choice,
        // so the next onViewCreated starts on the same tab.
        switch (eventType) {
            case 4:
                selectedPosition = 0;
                requestForexRates();

                MainActivity activity = (MainActivity) getActivity();
                activity.getSetting().putExtra("forex_position", 0);
                PreferenceStore.saveForexPosition(activity, activity.getSetting());
                break;
            case 5:
                selectedPosition = 1;
                requestForexRates();

                activity = (MainActivity) getActivity();
                activity.getSetting().putExtra("forex_position", 1);
                PreferenceStore.saveForexPosition(activity, activity.getSetting());
                break;
            default:
                super.onReceiveEvent(eventType);
                break;
        }
    }

    @Override
    protected void onBindViews(View view) {
        MainActivity activity = (MainActivity) getActivity();
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        // The selected tab is disabled so it cannot be tapped again, and it is recoloured for
        // market types 2 and 3; other market types keep their color.
        switch (selectedPosition) {
            case 0:
                int marketType = AppUtils.marketType;
                if (marketType == 2) {
                    activity.setFirstTabColor(R.color.white);
                } else if (marketType == 3) {
                    activity.setFirstTabColor(R.color.title_bar_bg_color);
                }
                activity.setFirstTabEnabled(false);
                break;
            case 1:
                marketType = AppUtils.marketType;
                if (marketType == 2) {
                    activity.setSecondTabColor(R.color.white);
                } else if (marketType == 3) {
                    activity.setSecondTabColor(R.color.title_bar_bg_color);
                }
                activity.setSecondTabEnabled(false);
                break;
        }
    }

    @Override
    public void onRequestPrepared(Request request) {
        // Reports only for requests whose main flags equal 12, the value createRequest uses for
        // type 0; the report URL is the base URL for the current access level and language, plus
        // "forex".
        switch (request.getMainFlags()) {
            case 12:
                MainActivity activity = (MainActivity) getActivity();
                int language = activity.getSetting().getIntExtra("language", 0);
                activity.reportEvent(activity.getBaseUrl(activity.hasFullAccess(), language) + "forex");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        requestForexList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_tech_chart:
            case R.id.view_tech_chart_cover:
                // The row's tag holds the forex code; from_page 3 is saved with it in the chart
                // settings before page 65 opens.
                String code = (String) v.getTag();
                chartSetting.putExtra("stock_id_forex", code);
                chartSetting.putExtra("from_page", 3);
                PreferenceStore.saveStockIds(getActivity(), chartSetting);

                MainActivity activity = (MainActivity) getActivity();
                activity.openPage(65);
                break;
        }
    }

    @Override
    public void onResponse2(Response response) {
        MainActivity activity = (MainActivity) getActivity();
        activity.dismissLoadingDialog();

        // A missing status reads as 5; on failure the refresh indicator is stopped and both lists
        // keep their old contents.
        if (response.getIntExtra("status", 5) != 0) {
            if (listView.isRefreshing()) {
                listView.setRefreshing(false);
            }
            return;
        }

        Request request = response.getParcelableExtra("request");
        int flags = request.getMainFlags();
        switch (flags) {
            case 204:
                ArrayList<Forex> list = response.getParcelableArrayListExtra("body");
                // headerList gets the body items followed by any header items, e.g. 8 body plus 2
                // header gives 10 entries; on the onResume path the rates request follows only
                // after this list arrives.
                headerList.clear();
                headerList.addAll(list);
                list = response.getParcelableArrayListExtra("header");
                if (list != null) {
                    headerList.addAll(list);
                }

                adapter.setForexList(headerList);

                // Trigger request to get forex rates
                requestForexRates();
                break;
            case 12:
                list = response.getParcelableArrayListExtra("body");
                // Rates replace forexList in place, and the adapter is told to redraw.
                forexList.clear();
                forexList.addAll(list);
                adapter.notifyDataSetChanged();
                break;
        }

        if (listView.isRefreshing()) {
            listView.setRefreshing(false);
        }
    }

}
