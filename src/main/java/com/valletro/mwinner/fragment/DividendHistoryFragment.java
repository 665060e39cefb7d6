/*
 * Shows dividend history either for one stock code (targeted) or as a general list that loads 20
 * rows per page. The stock code comes once from the setting extra "search_dividend_history", which
 * is then removed, or later from the search dialog through onEdit. onEdit resets to page 1, sets
 * the adapter's search mode and sends request 36 with the code and page number. onResponse
 * replaces the rows on page 1 and appends them on later pages, then switches the header, padding,
 * code labels and "more" footer between the targeted and general layouts.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.dm.model.DividendHistory;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.adapter.DividendHistoryAdapter;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.dialog.StockSearchDialog;

import java.util.ArrayList;

/**
 * This class is used to show the dividend history fragment.
 *
 */
public class DividendHistoryFragment extends BaseFragment implements
        View.OnClickListener, StockSearchDialog.OnEditListener {

    /**
     * Sent with every request, and the "more" button asks the server for the next page of this
     * size.
     */
    private static final int PAGE_SIZE = 20;

    private Setting mSetting;
    private ArrayList<DividendHistory> mDividendHistoryList;
    private DividendHistoryAdapter mDhAdapter;
    private int mPageNo;
    private boolean mIsSearch;

    private TextView mTextViewInput;
    private TextView mTextViewDesp;
    private TextView mTextViewCode;
    private TextView mTextViewHeader;
    private LinearLayout mLinearLayoutHeader;
    private LinearLayout mLinearLayoutList;
    private ListView mListViewDividendHistory;
    private View mFooterView;
    private Button mButtonMore;

    private int mStockCode;

    @Override
    protected Request onCreateRequest(final int jobId) {
        Request result = new Request();
        result.setAction(TAG);
        switch (jobId) {
            case 0:
                result.setRequestId(36);
                result.putExtra("language",
                        mSetting.getIntExtra("language", 2));
                result.putExtra("page_size", PAGE_SIZE);
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    protected void onPreCreateView(Bundle savedInstanceState) {
        super.onPreCreateView(savedInstanceState);

        MainActivity mainActivity = (MainActivity) getActivity();

        mSetting = mainActivity.getSetting();
        // A value of 0 means no stock is chosen. The extra is removed so that a later creation of
        // this fragment does not reuse the same code.
        mStockCode = mSetting.getIntExtra("search_dividend_history", 0);
        mSetting.removeExtra("search_dividend_history");

        mPageNo = 1;
    }

    @Override
    protected View onFindView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dividend_history,
                container, false);

        mTextViewInput = (TextView) view.findViewById(R.id.text_view_input);
        mTextViewDesp = (TextView) view.findViewById(R.id.text_view_desp);
        mTextViewCode = (TextView) view.findViewById(R.id.text_view_code);
        mTextViewHeader = (TextView) view.findViewById(R.id.text_view_header);
        mLinearLayoutHeader = (LinearLayout) view
                .findViewById(R.id.linear_layout_dividend_history_header);
        mLinearLayoutList = (LinearLayout) view
                .findViewById(R.id.linear_layout_dividend_history_list);
        mListViewDividendHistory = (ListView) view
                .findViewById(R.id.list_view_dividend_history);
        mFooterView = inflater.inflate(
                R.layout.list_item_dividend_history_footer, null);
        mButtonMore = (Button) mFooterView.findViewById(R.id.button_more);

        return view;
    }

    @Override
    protected void onInitView(View view) {
        // The list and adapter are created once per fragment instance, so loaded rows survive when
        // the view is rebuilt. The footer is added to each new ListView.
        if (mDividendHistoryList == null) {
            mDividendHistoryList = new ArrayList<DividendHistory>();
            mDhAdapter = new DividendHistoryAdapter(getActivity(),
                    mDividendHistoryList, this);
        }

        // Passing false makes the footer row unselectable, so only its button reacts to taps.
        mListViewDividendHistory.addFooterView(mFooterView, null, false);
        mListViewDividendHistory.setAdapter(mDhAdapter);
    }

    @Override
    protected void onSetView(View view) {
        mTextViewInput.setOnClickListener(this);
        mButtonMore.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume reloads from page 1 with the current code, so pages fetched with "more" are
        // dropped when the user returns.
        onEdit(mStockCode);
    }

    /**
     * This method is to obtain dividend history data.
     */
    private void obtainData() {
        // The code and page number are added to the request on every call, so paging reuses the
        // current code.
        Request request = obtainRequest();
        MainActivity mainActivity = (MainActivity) getActivity();

        request.putExtra("code", mStockCode);
        request.putExtra("page_no", mPageNo);

        mainActivity.execute(request, this);
        mainActivity.startLoading();

        trackView(request);
    }

    @Override
    public void onResponse(Response response) {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.stopLoading();

        // A response without a status reads as 5 and is treated as a failure. On failure the list
        // stays as it was and only the loading indicator stops.
        if (response.getIntExtra("status", 5) == 0) {
            // Page 1 replaces the list and later pages append to it. For example, pressing "more"
            // twice requests page 3 and appends its rows after the first 40.
            if (mPageNo == 1) {
                mDividendHistoryList.clear();
            }
            mDividendHistoryList.addAll(response
                    .<DividendHistory> getParcelableArrayListExtra("body"));

            // Targeted view: the name comes from the first row, and is blank when the body is empty.
            // Paging is off here because the footer is hidden.
            if (mStockCode != 0) {
                // targeted
                mTextViewHeader.setText(R.string.dividend_history_3_year);
                mLinearLayoutHeader.setVisibility(View.VISIBLE);
                mLinearLayoutList.setPadding(getActivity().getResources()
                        .getDimensionPixelSize(
                                R.dimen.corporate_event_bounce_list_padding), 0,
                                getActivity().getResources()
                                .getDimensionPixelSize(
                                        R.dimen.corporate_event_bounce_list_padding), 0);
                mTextViewInput.setText(Util.format(mStockCode, 5, false));
                mTextViewDesp.setText(mDividendHistoryList.isEmpty() ? ""
                        : mDividendHistoryList.get(0).getStringExtra("name"));
                mTextViewCode.setText(Util.format(mStockCode, 5, false));
                mTextViewCode.setOnClickListener(this);

                // In targeted mode the adapter is given the row count, which the general branch
                // never updates.
                mDhAdapter.setListSize(mDividendHistoryList.size());
                mFooterView.setVisibility(View.GONE);
            } else {
                // not targeted
                mTextViewHeader.setText(R.string.dividend_history_1_month);
                mLinearLayoutHeader.setVisibility(View.GONE);
                mLinearLayoutList.setPadding(0, 0, 0, 0);
                mTextViewInput.setText("");
                mFooterView.setVisibility(View.VISIBLE);
            }

            // Called only on success, after the rows and header mode are set, so the adapter sees
            // both together.
            mDhAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_input:
                ((MainActivity) getActivity())
                        .showStockSearchDialog((TextView) v, this);
                break;
            case R.id.text_view_code:
                String stockCode = String.valueOf(mStockCode);
                // In the general list the code is not stored in the fragment, so it is read from
                // the clicked view's tag, which must hold a numeric string for parseInt.
                if (mStockCode == 0) {
                    stockCode = (String) v.getTag();
                }

                MainActivity mainActivity = (MainActivity) getActivity();
                mSetting.addLatestSearch(Integer.parseInt(stockCode));
                PreferenceStore.saveLatestSearch(mainActivity, mSetting);

                // Records the code as the latest search, saves it, and then switches the activity
                // to fragment 0.
                mainActivity.onChangeFragment(0);
                break;
            case R.id.button_more:
                // The page number goes up before the request, so the response is treated as a
                // follow-on page and appended.
                ++mPageNo;
                obtainData();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEdit(int number) {
        mStockCode = number;

        // Every load, targeted or not, restarts at page 1.
        mPageNo = 1;
        // A nonzero code switches the adapter into search mode; 0 returns it to the general list.
        if (number != 0) {
            mIsSearch = true;
        } else {
            mIsSearch = false;
        }

        mDhAdapter.setSearch(mIsSearch);

        obtainData();

        return true;
    }

    @Override
    public void trackView(Request request) {
        // Only request 36 is tracked, and the language here is read with a default of 0.
        if (request.getRequestId() == 36) {
            MainActivity mainActivity = (MainActivity) getActivity();
            int language = mSetting.getIntExtra("language", 0);
            String parameter = mainActivity.getTrackViewPrefix(
                    mainActivity.isPaidUser(), language, false, true, true)
                    + "divhistory";
            mainActivity.trackView(parameter);
        }
    }
}
