/*
 * Shows Hong Kong corporate events in two modes: a latest list across stocks, and a search list
 * for one stock code. The filter popup chooses an index into filterLabels and dataTypes. The stock
 * search dialog and the cancel icon set stockCode, and either toggleLatest or toggleSearch then
 * resets the mode flags, the header and the adapter display mode. Both end in requestData, which
 * sends the request through MainActivity and reports it. The reply comes back in onResponse2,
 * which rebuilds the sectioned list according to the mode flags set before the request.
 * filterIndex, stockCode and the three mode flags are the state that joins a request to the way
 * its reply is drawn.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.dm.model.CorporateEvent;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.network.repo.DateTimeUtils;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.CorporateEventUtils;
import com.valletro.mwinner.util.StockCodes;

import app.adapter.CorporateEventAdapter;
import app.adapter.PopupListAdapter;
import app.adapter.SectionedListAdapter;
import app.dialog.input.StockSearchDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CorporateEventFragment2 extends BaseDataFragment implements View.OnClickListener,
        StockSearchDialog.SelectionListener, AdapterView.OnItemClickListener {

    // Request data type for each filter label, in the same order
    private static final int[] dataTypes = new int[] {1, 3, 2, 5, 4};

    /**
     * MainActivity's shared Setting, stored in onRestoreState.
     */
    private Setting settings;

    /**
     * Replaced by each successful response body. It is also the backing list the filter adapter
     * was built with.
     */
    private ArrayList<CorporateEvent> events;

    /**
     * Wraps filterListAdapter and adds section header rows. Its header layout changes between
     * search mode and the other modes.
     */
    private SectionedListAdapter<CorporateEvent, String> eventAdapter;

    private TextView dateFilterText;
    private TextView headerText;
    private TextView inputText;
    private TextView typeText;
    private TextView codeText;
    private TextView inputHintText;
    private ImageView inputCancelIcon;
    private LinearLayout headerLayout;
    private LinearLayout filterLayout;
    private LinearLayout bounceListLayout;
    private ListView eventList;
    private ListView popupList;

    private View popupView;
    private PopupListAdapter filterPopupAdapter;

    /**
     * Built once around the first events list; later responses change its display mode, grouping
     * flag and background style.
     */
    private CorporateEventAdapter filterListAdapter;
    /**
     * Set in requestData to 3 with full access and 1 otherwise, then read in onResponse2 to pick
     * the matching header text.
     */
    private int period;
    private int dataType;
    private ArrayList<String> filterLabels;
    /**
     * Position of the chosen filter label. The same index selects the request data type from
     * dataTypes.
     */
    private int filterIndex;
    private int headerLayoutId;
    private ArrayList<String> popupItems;
    private boolean latestMode;
    private boolean groupMode;
    private boolean searchMode;
    /**
     * 0 means no stock is selected. A non-zero code puts a filter change through toggleSearch
     * instead of toggleLatest.
     */
    private int stockCode;

    @Override
    protected Request createRequest(int requestCode) {
        // Only request code 0 gets main flag 32 and a language. onRequestPrepared reports an event
        // only for requests that carry flag 32.
        Request request = new Request();
        request.setAction(logTag);
        switch (requestCode) {
            case 0:
                request.addMainFlags(32);
                request.putExtra("language"
                        , ((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));
                break;
        }
        return request;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_corporate_event, container, false);
        dateFilterText = (TextView) view.findViewById(R.id.text_view_corporate_event_date);
        headerText = (TextView) view.findViewById(R.id.text_view_header);
        inputText = (TextView) view.findViewById(R.id.text_view_input);
        typeText = (TextView) view.findViewById(R.id.text_view_type);
        codeText = (TextView) view.findViewById(R.id.text_view_code);
        eventList = (ListView) view.findViewById(R.id.bounce_list_view);
        filterLayout = (LinearLayout) view.findViewById(R.id.linear_layout_corporate_event_list);
        headerLayout = (LinearLayout) view.findViewById(R.id.linear_layout_corporate_event_header);
        bounceListLayout = (LinearLayout) view.findViewById(R.id.linear_layout_corporate_event_bounce_list);
        inputHintText = (TextView)view.findViewById(R.id.text_view_input_hint);
        inputCancelIcon = (ImageView)view.findViewById(R.id.image_view_input_cancel);
        // The popup list is inflated with no parent, so it is not part of this fragment's layout.
        popupView = inflater.inflate(R.layout.popup_content_list_view, null, false);
        popupList = (ListView) popupView.findViewById(R.id.list_view);
        return view;
    }

    @Override
    protected void onViewCreated(View contentView) {
        MainActivity mainActivity = (MainActivity) getActivity();
        dataType = dataTypes[0];
        stockCode = 0;
        period = 1;
        headerLayoutId = R.layout.list_item_header;
        bounceListLayout.setPadding(0, 0, 0, 0);

        // Adapters are built only on the first pass while events is still null, so the adapters
        // are not rebuilt when this runs again.
        if (events == null) {
            events = new ArrayList<>();
            filterListAdapter = new CorporateEventAdapter(getActivity(), events, this);
            eventAdapter = new SectionedListAdapter<>(getActivity(), filterListAdapter, headerLayoutId);
        }

        // Every time the view is created, the filter and the mode go back to the first label in
        // latest mode.
        filterIndex = 0;
        filterLabels = new ArrayList<>();
        filterLabels.add(mainActivity.getString(R.string.corporate_event_all_events));
        filterLabels.add(mainActivity.getString(R.string.corporate_event_dividend));
        filterLabels.add(mainActivity.getString(R.string.corporate_event_result));
        filterLabels.add(mainActivity.getString(R.string.corporate_event_split_merge));
        filterLabels.add(mainActivity.getString(R.string.corporate_event_cap_raised));
        latestMode = true;
        searchMode = false;
        groupMode = false;

        popupItems = new ArrayList<>();
        filterPopupAdapter = new PopupListAdapter(getActivity(), popupItems);
        popupList.setAdapter(filterPopupAdapter);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        settings = ((MainActivity) getActivity()).getSetting();
    }

    @Override
    protected void onBindViews(View fragmentView) {
        dateFilterText.setText(R.string.corporate_event_all_events);
        headerText.setText(R.string.corporate_event_2_month);
        inputText.setText("");
        // Attaching the adapter before toggleLatest lets the first response refresh a list that is
        // already shown.
        eventList.setAdapter(eventAdapter);
        filterLayout.setOnClickListener(this);
        inputText.setOnClickListener(this);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters the change inserted. A change that inserts
                // nothing, such as setText(""), shows the hint and hides the cancel icon.
                if (count == 0){
                    inputHintText.setVisibility(View.VISIBLE);
                    inputCancelIcon.setVisibility(View.INVISIBLE);
                } else{
                    inputHintText.setVisibility(View.INVISIBLE);
                    inputCancelIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        codeText.setOnClickListener(this);
        inputCancelIcon.setOnClickListener(this);
        headerLayout.setVisibility(View.GONE);
        popupList.setOnItemClickListener(this);
        // Sends the first request as a latest-mode load using filter index 0.
        toggleLatest();
    }

    @Override
    public void onRequestPrepared(Request request) {
        // Reports the search page URL only for requests carrying main flag 32.
        if (request.getMainFlags() == 32) {
            MainActivity mainActivity = (MainActivity) getActivity();
            int language = mainActivity.getSetting().getIntExtra("language", 0);
            mainActivity.reportEvent(mainActivity.getBaseUrl(mainActivity.hasFullAccess(), language)
                    + "corpeventsearch");
        }
    }

    @Override
    public void onResponse2(Response response) {
        ((MainActivity) getActivity()).dismissLoadingDialog();
        // A reply without a "status" value counts as 5, which goes to the failure branch that
        // empties the list.
        int status = response.getIntExtra("status", 5);
        if (status == 0) {
            events = response.getParcelableArrayListExtra("body");
            // The background style is set from the raw event count, before any grouping.
            filterListAdapter.setBackgroundStyle(events.size());
            eventAdapter.clearAll();
            // Grouping applies in latest or group mode, but not in search mode.
            if (latestMode || groupMode) {
                events = groupEventsByDate(events);
            }
            eventAdapter.addAllToAdapter(events);
            Date oneYearAfter = new Date(0);
            // Search mode shows a header for the single stock. Its period text matches period 1 or
            // 3.
            if (searchMode) {
                switch (period) {
                    case 1:
                        headerText.setText(R.string.corporate_event_1_year);
                        break;
                    case 3:
                        headerText.setText(R.string.corporate_event_3_year);
                        break;
                }
                // With no stock code the reply is thrown away: the list is emptied and the stock
                // header is hidden.
                if (stockCode == 0) {
                    eventAdapter.clearAll();
                    events.clear();
                    eventAdapter.addAllToAdapter(events);
                    eventAdapter.notifyDataSetChanged();
                    headerLayout.setVisibility(View.GONE);
                    inputText.setText(AppUtils.formatFixed(stockCode, 5, false));
                    return;
                }
                headerLayout.setVisibility(View.VISIBLE);
                // The stock name comes from the first event, or is blank when the list is empty.
                typeText.setText(events.isEmpty() ? "" : events.get(0).getStringExtra("name"));
                codeText.setText(AppUtils.formatFixed(stockCode, 5, false));
                inputText.setText(AppUtils.formatFixed(stockCode, 5, false));
                // The code string is stored as the tag so that tapping codeText can parse it back
                // and open that stock's page.
                codeText.setTag(String.valueOf(stockCode));
                eventAdapter.setHeaderLayout(R.layout.list_item_corporate_event_section_header);
            } else {
                eventAdapter.setHeaderLayout(R.layout.list_item_header);
            }
            eventList.setAdapter(eventAdapter);
            // Latest mode scrolls to the start of the section holding the nearest event, rather
            // than to the event row itself.
            int index = CorporateEventUtils.findNearestEventIndex(eventAdapter, events);
            if (latestMode) {
                eventList.setSelection(eventAdapter.getPositionForSection(eventAdapter.getSectionForPosition(index)));
            }
            eventAdapter.notifyDataSetChanged();
        } else {
            // On failure the list is emptied. Search mode also hides the stock header and writes
            // the code back into the input.
            eventAdapter.clearAll();
            events.clear();
            eventAdapter.addAllToAdapter(events);
            eventAdapter.notifyDataSetChanged();
            if (searchMode) {
                headerLayout.setVisibility(View.GONE);
                inputText.setText(AppUtils.formatFixed(stockCode, 5, false));
            }
        }
    }

    @Override
    public boolean onSelected(String text) {
        // A Hong Kong code starts a search and returns true. An empty or null value goes back to
        // the latest list. Any other text shows a message whose action clears the code and goes
        // back to the latest list; both of these return false.
        if(StockCodes.isHongKongCode(text)){
            stockCode = Integer.parseInt(text);
            toggleSearch();
            return true;
        } else {
            if(text == null || TextUtils.isEmpty(text)){
                stockCode = 0;
                inputText.setText("");
                toggleLatest();
            }else{
                progressDialog = AppUtils.createMessageDialog(getContext(),
                        getContext().getString(R.string.available_for_hk_only),
                        null,
                        (View view)->resetSearch(view));
                progressDialog.show();
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        MainActivity mainActivity = (MainActivity) getActivity();
        switch (v.getId()) {
            // Clears the input and then goes through onSelected(""), so cancelling ends in
            // toggleLatest.
            case R.id.image_view_input_cancel:{
                inputText.setText("");
                stockCode = 0;
                onSelected("");
            }
            break;
            case R.id.linear_layout_corporate_event_list:
                // Refills the popup with the current labels each time and passes filterIndex so
                // the chosen entry can be marked.
                popupItems.clear();
                popupItems.addAll(filterLabels);
                mainActivity.showPopupWindow(R.string.popup_window_desp, popupItems, this, filterIndex);
                break;
            case R.id.text_view_input:
                ((MainActivity) getActivity()).showTooltip((TextView) v, this, true,
                        6, false, null);
                break;
            case R.id.text_view_code:
                // The tag was set in onResponse2 as the decimal text of stockCode.
                mainActivity.showPage(Integer.parseInt((String) v.getTag()));
                break;
        }
    }

    /**
     * Called from the non-Hong-Kong message's action. It closes the dialog and goes back to the
     * latest list with no code.
     */
    private void resetSearch(View view){
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        stockCode = 0;
        inputText.setText("");
        toggleLatest();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((MainActivity) getActivity()).dismissPendingFragment();
        filterIndex = position;
        if(stockCode == 0){
            toggleLatest();
        }else{
            toggleSearch();
        }
    }

    private void requestData() {
        AppUtils.logMessage(logTag, "obtainData mStockCode:" + stockCode);
        Request request = getDefaultRequest();
        MainActivity mainActivity = (MainActivity) getActivity();
        Calendar calendar = Calendar.getInstance();
        // The date is the server time moved back one calendar month, formatted as yyyyMM in Hong
        // Kong time. Calendar.add rolls the year, so January gives the previous December.
        calendar.setTimeInMillis(AppUtils.getServerTime());
        calendar.add(Calendar.MONTH, -1);
        request.putExtra("date",
                DateTimeUtils.formatHongKong(calendar.getTimeInMillis(), "yyyyMM"));
        request.putExtra("data_type", dataType);
        request.putExtra("code", stockCode);
        // period is set here, just before each send, so onResponse2 reads the value the request
        // was sent with.
        if(mainActivity.hasFullAccess()){
            period = 3;
        }else{
            period = 1;
        }
        request.putExtra("period", period);
        mainActivity.sendRequest(request, this);
        mainActivity.showProgressDialog();
        // Reports the request after it is sent. Whether a report is made depends on its main
        // flags.
        onRequestPrepared(request);
    }

    private void toggleLatest(){
        AppUtils.logMessage(logTag, "toggleLatest mStockCode:" + stockCode);
        // Latest mode uses display mode 0 without date grouping, and the 2-month header is shown.
        latestMode = true;
        groupMode = false;
        searchMode = false;

        headerText.setText(R.string.corporate_event_2_month);
        headerLayout.setVisibility(View.GONE);
        dateFilterText.setText(filterLabels.get(filterIndex));
        // filterIndex selects the type: index 0 gives data type 1, index 1 gives 3, and index 4
        // gives 4.
        dataType = dataTypes[filterIndex];
        bounceListLayout.setPadding(0,0,0,0);
        filterListAdapter.setDisplayMode(0);
        filterListAdapter.setGroupByDate(false);
        requestData();
    }

    private void toggleSearch(){
        AppUtils.logMessage(logTag, "toggleSearch mStockCode:" + stockCode);
        latestMode = false;
        groupMode = false;
        searchMode = true;
        dateFilterText.setText(filterLabels.get(filterIndex));
        dataType = dataTypes[filterIndex];
        // stockCode is written into the input text here and then parsed back from it below, so the
        // request uses whatever the input holds after formatting.
        inputText.setText(AppUtils.formatFixed(stockCode, 5, false));
        bounceListLayout.setPadding(getActivity().getResources().getDimensionPixelSize(R.dimen.corporate_event_bounce_list_padding),
                0,
                getActivity().getResources().getDimensionPixelSize(R.dimen.corporate_event_bounce_list_padding),
                0);
        filterListAdapter.setGroupByDate(true);
        // The "all events" filter uses display mode 2, and every specific event type uses mode 3.
        if(filterIndex == 0){
            filterListAdapter.setDisplayMode(2);
        }else{
            filterListAdapter.setDisplayMode(3);
        }
        // With empty input the list is cleared and no request is sent.
        if(inputText.getText().toString().equals("")){
            eventAdapter.clearAll();
            events.clear();
            eventAdapter.addAllToAdapter(events);
            eventAdapter.notifyDataSetChanged();
            return;
        }

        stockCode = Integer.parseInt(inputText.getText().toString().trim());
        dataType = dataTypes[filterIndex];
        requestData();
    }

    /**
     * Copies runs of consecutive events that share the same "event_date" into the result, in input
     * order. Lists of 0 or 1 events are returned as the same object.
     */
    private ArrayList<CorporateEvent> groupEventsByDate(ArrayList<CorporateEvent> data) {
        ArrayList<CorporateEvent> result = new ArrayList<>();
        ArrayList<CorporateEvent> buffer = new ArrayList<>();

        if (data.size() <= 1) {
            return data;
        }

        int i = 0;
        // buffer holds the current run. It is flushed into result when the date changes, and once
        // more at the last pair.
        CorporateEvent current = data.get(0);
        buffer.add(current);
        while (true) {
            int next = i + 1;
            // Trace [A(d1), B(d1), C(d2)]: B joins buffer [A, B]; C differs, so [A, B] is flushed
            // and buffer becomes [C]; then i + 2 == 3 flushes [C], and next == 3 returns [A, B,
            // C].
            if (next == data.size()) {
                return result;
            }
            CorporateEvent following = data.get(next);
            if (current.getLongExtra("event_date", 0) == following.getLongExtra("event_date", 0)) {
                // Same date
                buffer.add(following);
            } else {
                result.addAll(buffer);
                buffer.clear();
                buffer.add(following);
            }

            if (i + 2 == data.size()) {
                result.addAll(buffer);
            }
            i = next;
            current = following;
        }
    }

}
