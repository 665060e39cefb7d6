/*
 * Shows one portfolio for editing: its name sits in an editable header above the list of its
 * holdings. Event 26 renames the portfolio (server id 212). The add row opens fragment 44 with the
 * portfolio id, and tapping a holding offers edit (fragment 47) or a confirmed delete (server id
 * 228). A successful delete reloads the holdings (server id 236). Arguments come from the
 * fragment, or when absent from a bundle in settings under "pa_edit_portfolio", which onDestroy
 * writes back each time.
 */
package com.valletro.mwinner.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valletro.android.dm.model.PortfolioAnywhere;
import com.valletro.android.dm.model.PortfolioAnywhereDetails;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.User;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.adapter.PortfolioAnywhereDetailsAdapter;
import com.valletro.mwinner.model.Setting;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PortfolioAnywhereEditPortfoFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, DialogInterface.OnClickListener {

    /**
     * Keys for the bundle given to the edit-stock fragment, holding the chosen holding and the
     * portfolio id.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_PA = "pa";

    /**
     * Job ids mapped by onCreateRequest to server ids 212, 228 and 236.
     */
    private static final int JOB_EDIT_DONE = 1;
    private static final int JOB_DELETE_STOCK = 2;
    private static final int JOB_PORTFOLIO_DETAILS = 3;

    private static final int PAGE_SIZE = 20;

    private EditText mEditTextInput;

    private LinearLayout mLayoutAddStock;

    private ArrayList<PortfolioAnywhereDetails> mPaDetailsList;

    private PortfolioAnywhereDetailsAdapter mPaDetailsAdapter;

    private ListView mListViewPa;

    private User mUser;

    private Bundle mArgument;

    private Setting mSetting;

    /**
     * Page number taken from the arguments (0 without them); it decides the quote quality in
     * updateDetailsList.
     */
    private int mPageNo;

    private int mPortfolioId;

    private String mPortfolioName;

    /**
     * Value sent as "quality": 2 or 0.
     */
    private int mRealtime;

    /**
     * Index into mPaDetailsList, which is the list position minus one for the header row.
     */
    private int mSelection;

    private AlertDialog mAlertDialog;

    /**
     * Holding chosen from the menu, kept in a field so the delete confirmation's listener acts on
     * that same holding.
     */
    private PortfolioAnywhereDetails mPaDetails;

    /**
     * Falls back to the bundle saved in settings when the fragment has no arguments, so a
     * recreated screen reopens the last portfolio.
     */
    @Override
    protected void onPreCreateView(Bundle savedInstanceState) {
        super.onPreCreateView(savedInstanceState);
        MainActivity activity = (MainActivity) getActivity();
        mSetting = activity.getSetting();
        mArgument = getArguments();
        if (mArgument == null) {
            mArgument = mSetting.getBundleExtra("pa_edit_portfolio");
        }
        mUser = activity.getCurrentUser();
    }

    /**
     * Every job carries the member id. The details job also sends a language (default 2 here) and
     * PAGE_SIZE; callers add the portfolio-specific extras.
     */
    @Override
    protected Request onCreateRequest(int requestID) {
        Request request = new Request();
        request.setAction(TAG);
        switch (requestID) {
            case JOB_EDIT_DONE:
                request.setRequestId(212);
                request.putExtra("member_id", mUser.getStringExtra("member_id"));
                break;

            case JOB_DELETE_STOCK:
                request.setRequestId(228);
                request.putExtra("member_id", mUser.getStringExtra("member_id"));
                break;

            case JOB_PORTFOLIO_DETAILS:
                request.setRequestId(236);
                request.putExtra("language", mSetting.getIntExtra("language", 2));
                request.putExtra("member_id", mUser.getStringExtra("member_id"));
                request.putExtra("page_size", PAGE_SIZE);
                break;
        }
        return request;
    }

    @Override
    protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_portfolio_anywhere_edit_portfolio, container,
                false);
        mListViewPa = (ListView) rootView.findViewById(R.id.list_view_edit_portfolio);
        mLayoutAddStock = (LinearLayout) rootView.findViewById(R.id.linear_layout_add_portfolio);

        // The header is inflated without a parent and added as the list's header, so list position
        // 0 is the name field and holdings start at position 1.
        View header = inflater.inflate(R.layout.list_item_portfolio_edit_header, null);
        mEditTextInput = (EditText) header.findViewById(R.id.edit_text_input);

        mListViewPa.addHeaderView(header);

        return rootView;
    }

    /**
     * Takes the holdings, id, name and page from the arguments, or uses empty defaults. onResponse
     * later edits mPaDetailsList in place and notifies the adapter.
     */
    @Override
    protected void onInitView(View view) {
        mSelection = 0;
        if (mArgument != null) {
            mPaDetailsList = mArgument.getParcelableArrayList("list");
            mPortfolioId = mArgument.getInt(EXTRA_ID);
            mPortfolioName = mArgument.getString("name");
            mPageNo = mArgument.getInt("page_no");
        } else {
            mPaDetailsList = new ArrayList<PortfolioAnywhereDetails>();
            mPortfolioId = 0;
            mPortfolioName = "";
            mPageNo = 0;
        }
        mPaDetailsAdapter = new PortfolioAnywhereDetailsAdapter(getActivity(), mPaDetailsList,
                R.layout.list_item_portfolio_edit);
    }

    /**
     * Saves the arguments bundle into settings for the fallback in onPreCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mSetting.putExtra("pa_edit_portfolio", mArgument);
    }

    @Override
    protected void onSetView(View view) {
        mListViewPa.setAdapter(mPaDetailsAdapter);
        mListViewPa.setOnItemClickListener(this);

        mLayoutAddStock.setOnClickListener(this);

        mEditTextInput.setText(mPortfolioName);
    }

    /**
     * For event 26, URL-encodes the trimmed name as UTF-8, so "My Stocks" becomes "My+Stocks", and
     * falls back to the raw text if the encoding is rejected. Every event is still passed on to
     * the base class.
     */
    @Override
    public void onReceiveEvent(int eventID) {
        switch (eventID) {
            case 26:
                try {
                    mPortfolioName = URLEncoder.encode(mEditTextInput.getText().toString().trim(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    mPortfolioName = mEditTextInput.getText().toString().trim();
                }
                updatePortfolio();
                break;
        }
        super.onReceiveEvent(eventID);
    }

    private void updatePortfolio() {
        // The literal 1 equals JOB_EDIT_DONE, so this builds a rename request (server id 212).
        Request request = obtainRequest(1);
        request.putExtra("portfolio_id", mPortfolioId);
        request.putExtra("portfolio_name", mPortfolioName);
        MainActivity activity = (MainActivity) getActivity();
        activity.execute(request, this);
    }

    /**
     * Reloads the holdings for the current page. A user who has not paid and is on page 2 gets
     * quality 2; page 1 or a paid user gets 0.
     */
    private void updateDetailsList() {
        MainActivity activity = (MainActivity) getActivity();
        if (!activity.isPaidUser() && mPageNo != 1) {// delayed quotes unless paid user or first page
            mRealtime = 2;
        } else {
            mRealtime = 0;
        }
        Request request = obtainRequest(JOB_PORTFOLIO_DETAILS);
        request.putExtra("portfolio_id", mPortfolioId);
        request.putExtra("page_no", mPageNo);
        request.putExtra("quality", mRealtime);
        activity.execute(request, this);

    }

    /**
     * Identifies the holding by its symbol and seq_id, each defaulting to 0 when absent.
     */
    private void deleteStock(PortfolioAnywhereDetails pa) {
        int stockCode = pa.getIntExtra("symbol", 0);
        Request request = obtainRequest(JOB_DELETE_STOCK);
        request.putExtra("portfolio_id", mPortfolioId);
        request.putExtra("code", stockCode);
        request.putExtra("seq_id", pa.getIntExtra("seq_id", 0));

        MainActivity activity = (MainActivity) getActivity();
        activity.execute(request, this);
    }

    @Override
    public void onResponse(Response response) {
        // Rename and delete count as successful only when the body is the string "1". Rename then
        // simulates back, delete reloads the list, and the details reply replaces the list with
        // its "DETAILS" entries.
        if (response.getIntExtra("status", 5) == 0) {
            Request request;
            int requestID;
            MainActivity activity = (MainActivity) getActivity();
            request = (Request) response.getParcelableExtra("request");
            requestID = request.getRequestId();
            switch (requestID) {
                case 212:
                    if (response.getStringExtra("body").equals("1")) {
                        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                    }
                    break;

                case 236:
                    if (response.getIntExtra("status", 5) == 0) {
                        PortfolioAnywhere pa = (PortfolioAnywhere) response.getParcelableExtra("body");
                        mPaDetailsList.clear();
                        mPaDetailsList.addAll(pa.getParcelableArrayListExtra("DETAILS"));
                        mPaDetailsAdapter.notifyDataSetChanged();
                    }
                    break;

                case 228:
                    if (response.getStringExtra("body").equals("1")) {
                        updateDetailsList();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on the header row are ignored; position 3, for example, selects index 2. The menu
        // is titled with the holding's "desp" text.
        if (position != 0) {
            mSelection = position - 1;
            mAlertDialog = new AlertDialog.Builder(getActivity()).setTitle(mPaDetailsList.get(mSelection)
                    .getStringExtra("desp"))
                    .setItems(getResources().getStringArray(R.array.portfolio_anywhere_menu), this).create();
            mAlertDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        MainActivity activity = (MainActivity) getActivity();
        switch (v.getId()) {

            // Opens fragment 44 with this portfolio's id under the add-stock fragment's argument
            // key.
            case R.id.linear_layout_add_portfolio:
                Bundle bundle = new Bundle();
                bundle.putInt(PortfolioAnywhereAddStockFragment.EXTRA_PORTFOLIO_ID, mPortfolioId);
                activity.onChangeFragment(44, bundle);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Reads the holding again by mSelection. Choice 0 opens the edit screen, and choice 1 asks
        // for confirmation showing the symbol formatted by Util.format before deleting.
        mPaDetails = mPaDetailsList.get(mSelection);
        if (which == 0) {
            // Edit Stock
            Bundle bundle = new Bundle();
            bundle.putParcelable(EXTRA_PA, mPaDetails);
            bundle.putInt(EXTRA_ID, mPortfolioId);
            ((MainActivity) getActivity()).onChangeFragment(47, bundle);
        } else if (which == 1) {
            // Delete Stock
            String confirmString = getString(R.string.portfolio_confirm_delete_stock) + "<"
                    + Util.format(mPaDetails.getIntExtra("symbol", 0), 5, false) + ">";
            mDialog = Util.getDialog(getActivity(), confirmString, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteStock(mPaDetails);
                        }
                    }, getString(R.string.cancel), null);
            mDialog.show();
        }

    }

    /**
     * Dismisses the holding menu so it is not left showing once the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }
}
