/*
 * Shows quotes for one chosen futures index and lets the user change that index and its real-time
 * type. On start it requests the list of index names (276). The reply passes the saved symbol to
 * setFutureQuoteSymbol, which falls back to the first entry, stores the symbol, updates the
 * subtitle, requests that index's values (280) and tracks the view. Each 280 reply refills
 * mFutureIndexList in place behind the adapter. Event 42 opens a popup that picks a new symbol,
 * and the real-time button stores a new type and refetches; both choices are persisted through
 * PreferenceStore.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.valletro.android.dm.model.FutureIndex;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.adapter.FutureIndexAdapter;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.BounceListView;

import java.util.ArrayList;

public class BMPFuturesFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private BounceListView mListView;
    private Setting mSetting;
    private FutureIndexAdapter mAdapter;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    private ArrayList<FutureIndex> mFutureIndexList;
    /**
     * Names and symbols from the 276 reply. While it is null, the popup does not open and
     * setFutureQuoteSymbol returns early.
     */
    private ArrayList<FutureIndex> mIndexNameList;

    /**
     * Job ids that onCreateRequest maps to request ids 276 and 280.
     */
    private static final int JOB_ID_FUTURE_INDEX_LIST = 0;
    private static final int JOB_ID_FUTURE_INDEX_VALUE = 1;

    @Override
    protected Request onCreateRequest(int jobId) {

        Request request = new Request();
        request.putExtra("language", mSetting.getIntExtra("language", 0));

        switch (jobId) {
        case JOB_ID_FUTURE_INDEX_LIST:
            request.setRequestId(276, 0);
            break;
        case JOB_ID_FUTURE_INDEX_VALUE:
            request.setRequestId(280, 0);
            break;
        default:
            // Any other job id yields no request.
            request = null;
            break;
        }
        return request;
    }

    @Override
    protected void onPreCreateView(Bundle savedInstanceState) {
        super.onPreCreateView(savedInstanceState);
        MainActivity activity = (MainActivity) getActivity();
        mSetting = activity.getSetting();
    }

    @Override
    protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bmp_futures, container, false);

        mListView = (BounceListView) view.findViewById(R.id.list_view_bmp_futures);

        // Inflating against mListView without attaching gives the header and footer list layout
        // params. Passing false to addHeaderView and addFooterView keeps them unselectable.
        View header = inflater.inflate(R.layout.list_item_bmp_future_header, mListView, false);
        View footer = inflater.inflate(R.layout.list_item_bmp_future_footer, mListView, false);

        mListView.addHeaderView(header, null, false);
        mListView.addFooterView(footer, null, false);

        return view;
    }

    @Override
    protected void onInitView(View view) {
        // The list and adapter are created only once, so after the view is recreated the data
        // survives and onSetView reattaches the same adapter.
        if (mFutureIndexList == null) {
            mFutureIndexList = new ArrayList<FutureIndex>();
            mAdapter = new FutureIndexAdapter(getActivity(), mFutureIndexList, this);
        }
    }

    @Override
    protected void onSetView(View view) {
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(this);

        if (((MainActivity) getActivity()).isPaidUser()) {
            // Set margin for member with login
            view.findViewById(R.id.view_member_user_margin).setVisibility(View.VISIBLE);
        } else {
            // Set margin for member without login
            view.findViewById(R.id.view_no_login_margin).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each onStart refetches the names, and that reply chains into a fresh value request.
        Request request = obtainRequest(JOB_ID_FUTURE_INDEX_LIST);
        ((MainActivity) getActivity()).execute(request, this);
    }

    @Override
    public void onResponse(Response response) {
        // A missing status reads as 5, so the reply is dropped like any other non-zero status.
        if (response.getIntExtra("status", 5) != 0)
            return;

        // The sent request comes back inside the response, and its id tells which job the reply
        // answers.
        Request request = response.getParcelableExtra("request");
        switch (request.getRequestId()) {
        case 276:
            mIndexNameList = response.getParcelableArrayListExtra("body");
            // If no symbol is saved yet, nothing matches and setFutureQuoteSymbol selects entry 0.
            String symbol = mSetting.getStringExtra("future_index_symbol");
            setFutureQuoteSymbol(symbol);
            break;
        case 280:
            mFutureIndexList.clear();
            ArrayList<FutureIndex> body = response.getParcelableArrayListExtra("body");
            mFutureIndexList.addAll(body);

            mAdapter.notifyDataSetChanged();
            // Stops the pull-to-refresh indicator once fresh values are shown.
            if (mListView.isRefreshing()) {
                mListView.setRefreshing(false);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onReceiveEvent(int eventID, View v) {
        switch (eventID) {
        case 42:
            showFutureIndexPopup(v);
            return;
        default:
            break;
        }
        super.onReceiveEvent(eventID, v);
    }

    private void showFutureIndexPopup(View anchor) {
        if (mIndexNameList != null) {
            // Marks the saved symbol so the popup highlights it; it stays 0 when nothing matches,
            // and because the loop does not break, the last match wins.
            int currentIndex = 0;
            String symbol = mSetting.getStringExtra("future_index_symbol");
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < mIndexNameList.size(); i++) {
                list.add(mIndexNameList.get(i).getStringExtra("desp"));
                if (mIndexNameList.get(i).getStringExtra("symbol").equals(symbol))
                    currentIndex = i;
            }
            ((MainActivity) getActivity()).showPopupWindowForList(anchor, "", list, this, currentIndex);
        }
    }

    /**
     * type_id carries the stored real-time type that setRealTime or setFutureQuoteSymbol supplies.
     */
    private void requestFutureIndex(String symbol, int type) {
        Request request = obtainRequest(JOB_ID_FUTURE_INDEX_VALUE);
        request.putExtra("code", symbol);
        request.putExtra("type_id", type);
        ((MainActivity) getActivity()).execute(request, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup list was built in mIndexNameList order, so the position indexes it directly.
        String namePart = mIndexNameList.get(position).getStringExtra("symbol");
        setFutureQuoteSymbol(namePart);

        ((MainActivity) getActivity()).dismissPopupWindow();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.button_real_time:
            // The button's tag, stored under its own id, holds the row position into
            // mFutureIndexList.
            int position = (Integer) v.getTag(v.getId());
            FutureIndex futureIndex = mFutureIndexList.get(position);
            int type = futureIndex.getIntExtra("type", 0);
            setRealTime(type);
            break;

        case R.id.image_view_chart:
            // A null tag means the row has no chart code, so the tap does nothing.
            String chartCode = (String) v.getTag(v.getId());
            if (chartCode != null) {
                ChartSetting chartSetting = ((MainActivity) getActivity()).getChartSetting();
                chartSetting.putExtra("from_page", 63);
                chartSetting.putExtra("stock_id_futures", chartCode);
                PreferenceStore.saveStockIds((MainActivity) getActivity(), chartSetting);
                ((MainActivity) getActivity()).onChangeFragment(64);
            }
            break;
        }
    }

    private void setRealTime(int type) {
        // Saves the new type, then refetches values for the current symbol with it.
        mSetting.putExtra("future_index_real_time", type);
        PreferenceStore.saveFutureIndexSymbols(getActivity(), mSetting);
        String symbol = mSetting.getStringExtra("future_index_symbol");
        requestFutureIndex(symbol, type);
    }

    private void setFutureQuoteSymbol(String symbol) {
        if (mIndexNameList == null || mIndexNameList.size() == 0) {
            return;
        }

        // Falls back to the first entry. For example, a saved symbol "X" absent from a three-entry
        // list leaves index 0, and entry 0's symbol is then saved.
        int index = 0;
        for (int i = 0; i < mIndexNameList.size(); i++) {
            if (mIndexNameList.get(i).getStringExtra("symbol").equals(symbol)) {
                index = i;
                break;
            }
        }

        String code = mIndexNameList.get(index).getStringExtra("symbol");

        ((MainActivity) getActivity()).setSubTitle(mIndexNameList.get(index).getStringExtra("desp"));

        // Writing back the matched symbol replaces a saved symbol that is no longer in the list.
        mSetting.putExtra("future_index_symbol", code);

        PreferenceStore.saveFutureIndexSymbols(getActivity(), mSetting);

        int type = mSetting.getIntExtra("future_index_real_time", 0);
        requestFutureIndex(code, type);

        // Runs after requestFutureIndex has obtained the 280 request.
        trackView(obtainLastRequest());
    }

    @Override
    public void trackView(Request request) {
        // Only value requests get the "_bmp_futures" page name, while every request still reaches
        // super.trackView.
        if (request.getRequestId() == 280) {
            String trackViewSuffix = "_bmp_futures";

            MainActivity activity = (MainActivity) getActivity();
            int languageID = activity.getSetting().getIntExtra("language", 0);
            String trackViewPrefix = activity.getTrackViewPrefix(false, languageID, false, false, true);
            // String.valueOf turns a null prefix into the text "null" instead of throwing.
            String trackViewString = new StringBuilder(String.valueOf(trackViewPrefix)).append(trackViewSuffix).toString();

            activity.trackView(trackViewString);
        }
        super.trackView(request);
    }
}
