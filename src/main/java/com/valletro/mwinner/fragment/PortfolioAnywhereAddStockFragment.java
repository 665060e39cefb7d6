/*
 * Lets the user search for a stock by typing, pick one from the results, choose buy or sell, enter
 * an entry price and a share count, and then add that holding to a portfolio. Each edit of the
 * input text sends a search request (server id 108). The response fills the result list, and
 * picking a row stores the stock's code and name. The Done button checks the inputs and sends the
 * add request (server id 220). On success, the front entry of the settings' "page_stack" list is
 * removed and saved, and a back key press is simulated to leave the screen. The mIsStockSelected
 * flag keeps the text set by a row pick from starting a new search.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.dm.BaseActivity;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.android.dm.model.User;
import com.valletro.dzh.R;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.adapter.StockSearchAdapter;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.dialog.NumberInputDialog;

import java.util.ArrayList;
import java.util.List;

public class PortfolioAnywhereAddStockFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener,
        TextWatcher, AdapterView.OnItemClickListener, NumberInputDialog.OnInputListener, View.OnFocusChangeListener {

    /**
     * Argument key for the target portfolio id, read in onInitView; the edit-portfolio fragment
     * fills it before opening this screen.
     */
    public static final String EXTRA_PORTFOLIO_ID = "portfolio_id";

    /**
     * Job ids passed to obtainRequest; onCreateRequest maps them to server request ids 108 and
     * 220, which onResponse switches on.
     */
    private static final int JOB_STOCK_SEARCH = 0;
    private static final int JOB_ADD_STOCK = 1;

    private TextView mTextViewDone;
    private TextView mTextViewEntry;
    private TextView mTextViewShare;

    private EditText mEditTextInput;

    /**
     * Plain view that is given focus so the input field loses it, used together with hiding the
     * soft keyboard.
     */
    private View mFocus;

    private Bundle mArgument;

    private User mUser;

    private LinearLayout mLayoutBuy;
    private LinearLayout mLayoutSell;
    private LinearLayout mLayoutStock;
    private LinearLayout mLayoutAddStock;
    private LinearLayout mLayoutEditStock;

    private ListView mListViewStockSearch;
    private StockSearchAdapter mAdapterStockSearch;

    private List<Stock> mListStockSearch;

    /**
     * Set by onItemClick just before it writes the chosen stock into the input, so the
     * afterTextChanged call caused by that write clears the flag instead of sending a search.
     */
    private boolean mIsStockSelected;

    /**
     * Sent as "pos" (1 for buy, 0 for sell); verifyInput checks the layouts' selected state
     * instead, so neither direction counts until the user taps one.
     */
    private boolean mIsBuy;

    private int mPortfolioId;

    /**
     * A value of 0 means no stock has been chosen, and verifyInput rejects it.
     */
    private int mStockCode;

    private String mStockName;

    private Setting mSetting;

    /**
     * Caches the arguments, the signed-in user and the settings from the host, which must be a
     * MainActivity because of the cast.
     */
    @Override
    protected void onPreCreateView(Bundle savedInstanceState) {
        super.onPreCreateView(savedInstanceState);
        MainActivity activity = (MainActivity) getActivity();
        mArgument = getArguments();
        mUser = activity.getCurrentUser();
        mSetting = activity.getSetting();
    }

    /**
     * Builds the shared part of each request, and callers add per-call extras. A search asks for
     * page 1 with 20 results in the language from settings (default 0); an add carries the member
     * id and the portfolio id.
     */
    @Override
    protected Request onCreateRequest(int requestID) {
        Request request = new Request();
        request.setAction(TAG);
        switch (requestID) {
            case JOB_STOCK_SEARCH:
                request.setRequestId(108, 0);
                request.putExtra("language", mSetting.getIntExtra("language", 0));
                request.putExtra("page_no", 1);
                request.putExtra("page_size", 20);
                break;
            case JOB_ADD_STOCK:
                request.setRequestId(220);
                request.putExtra("member_id", mUser.getStringExtra("member_id"));
                request.putExtra("portfolio_id", mPortfolioId);
                break;
        }
        return request;
    }

    @Override
    protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_portfolio_anywhere_add_stock, container,
                false);
        mFocus = rootView.findViewById(R.id.view_focus);
        mEditTextInput = (EditText) rootView.findViewById(R.id.edit_text_input);
        mTextViewEntry = (TextView) rootView.findViewById(R.id.text_view_entry);
        mTextViewShare = (TextView) rootView.findViewById(R.id.text_view_shares);
        mTextViewDone = (TextView) rootView.findViewById(R.id.text_view_done);

        mLayoutBuy = (LinearLayout) rootView.findViewById(R.id.linear_layout_portfolio_anywhere_buy);
        mLayoutSell = (LinearLayout) rootView.findViewById(R.id.linear_layout_portfolio_anywhere_sell);
        mLayoutStock = (LinearLayout) rootView.findViewById(R.id.linear_layout_pa_add_stock);

        mListViewStockSearch = (ListView) rootView.findViewById(R.id.list_view_stock_search);

        mLayoutAddStock = (LinearLayout) rootView.findViewById(R.id.linear_layout_add_stock);
        mLayoutEditStock =(LinearLayout) rootView.findViewById(R.id.linear_layout_edit_stock);
        return rootView;
    }

    /**
     * Resets all selection state. The portfolio id stays 0 when no arguments were given.
     */
    @Override
    protected void onInitView(View parent) {
        mListStockSearch = new ArrayList<Stock>();
        mAdapterStockSearch = new StockSearchAdapter(getActivity(), mListStockSearch);
        mIsStockSelected = false;
        mIsBuy = false;
        mStockName = "";
        mStockCode = 0;
        mPortfolioId = 0;

        if (mArgument != null) {
            mPortfolioId = mArgument.getInt(EXTRA_PORTFOLIO_ID);
        }
    }

    /**
     * Registers this fragment as the listener for every input, then shows the add-stock layout and
     * hides the edit-stock one.
     */
    @Override
    protected void onSetView(View parent) {
        mEditTextInput.addTextChangedListener(this);
        mEditTextInput.setOnKeyListener(this);
        mEditTextInput.setOnFocusChangeListener(this);
        mTextViewEntry.setOnClickListener(this);
        mTextViewShare.setOnClickListener(this);
        mLayoutBuy.setOnClickListener(this);
        mLayoutSell.setOnClickListener(this);
        mTextViewDone.setOnClickListener(this);

        mListViewStockSearch.setAdapter(mAdapterStockSearch);
        mListViewStockSearch.setOnItemClickListener(this);

        mLayoutAddStock.setVisibility(View.VISIBLE);
        mLayoutEditStock.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        MainActivity activity = (MainActivity) getActivity();
        switch (v.getId()) {
            case R.id.text_view_entry:
                // Both number fields open the activity's number dialog with the tapped TextView;
                // only the boolean argument differs between entry price and shares.
                activity.showNumberInputDialog((TextView) v, this, true);
                break;
            case R.id.text_view_shares:
                activity.showNumberInputDialog((TextView) v, this, false);
                break;
            case R.id.linear_layout_portfolio_anywhere_buy:
                // Selecting one direction always deselects the other, so at most one of buy and
                // sell looks selected.
                mIsBuy = true;
                mLayoutBuy.setSelected(mIsBuy);
                mLayoutSell.setSelected(!mIsBuy);
                break;
            case R.id.linear_layout_portfolio_anywhere_sell:
                mIsBuy = false;
                mLayoutBuy.setSelected(mIsBuy);
                mLayoutSell.setSelected(!mIsBuy);
                break;
            case R.id.text_view_done:
                // When a field is missing, an error dialog is shown and no request is sent.
                if (verifyInput()) {
                    sendAddStockRequest();
                } else {
                    mDialog = Util.getDialog(getActivity(), getString(R.string.portfolio_invalid_value),
                            getString(R.string.ok), null);
                    mDialog.show();
                }
                break;

        }
    }

    /**
     * Adds the per-call extras to the add request. The entry text is converted to a float by the
     * library helper, and the trimmed shares text goes through Integer.parseInt, so "1000" becomes
     * 1000.
     */
    private void sendAddStockRequest() {
        Request request = obtainRequest(JOB_ADD_STOCK);
        request.putExtra("code", mStockCode);
        request.putExtra("entry",
                com.valletro.android.dm.Util.convertStringToFloat(mTextViewEntry.getText().toString()));
        request.putExtra("share", Integer.parseInt(mTextViewShare.getText().toString().trim()));
        if (mIsBuy) {
            request.putExtra("pos", 1);
        } else {
            request.putExtra("pos", 0);
        }
        MainActivity activity = (MainActivity) getActivity();
        activity.execute(request, this);
    }

    /**
     * Passes only when a direction is selected, a stock code is set, and neither the entry text
     * nor the shares text is empty; the texts are not trimmed here.
     */
    private boolean verifyInput() {
        return (mLayoutBuy.isSelected() || mLayoutSell.isSelected()) && mStockCode != 0 && !mTextViewEntry.getText().toString()
                .equals("") && !mTextViewShare.getText().toString().equals("");
    }

    /**
     * On the key-up of Enter in the input field, moves focus away, hides the keyboard and consumes
     * the event. Every other key, and the key-down of Enter, falls through to the default branch
     * and returns false, so the EditText handles it normally.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean isDone;
        switch (v.getId()) {
            case R.id.edit_text_input:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        mFocus.requestFocus();
                        Util.hideSoftInput(getActivity(), mEditTextInput);
                        isDone = true;
                        break;
                    }
                }
            default:
                isDone = false;
                break;
        }
        return isDone;
    }

    /**
     * Clearing the field on focus triggers afterTextChanged with empty text, which resets the
     * chosen stock. For example, after picking "5 ABC", tapping the field again sets mStockCode
     * back to 0.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.edit_text_input:
                if (hasFocus) {
                    mEditTextInput.setText("");
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Either the text was just written by a row pick, or the field is empty. In both cases the
        // results are cleared and the stock layout is shown again, but only the empty case forgets
        // the chosen code and name.
        if (mIsStockSelected || s.toString().length() == 0) {
            if (mIsStockSelected) {
                mIsStockSelected = false;
            } else {
                mStockName = "";
                mStockCode = 0;
            }
            mListStockSearch.clear();
            mAdapterStockSearch.notifyDataSetChanged();
            mListViewStockSearch.setVisibility(View.GONE);

            mLayoutStock.setVisibility(View.VISIBLE);

        } else {
            // Any other edit searches with the full current text as keyword, so typing "12" sends
            // one search for "1" and one for "12".
            Request request = obtainRequest(JOB_STOCK_SEARCH);
            request.putExtra("keyword", s.toString());
            ((BaseActivity) getActivity()).execute(request, this);
        }
    }

    /**
     * Only logs; the search is driven from afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Util.e(TAG, "beforeTextChanged: " + s.toString() + " start: " + start + " count: " + count + " after: " + after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Util.e(TAG, "onTextChanged: " + s.toString() + " start: " + start + " before: " + before + " count: " + count);
    }

    /**
     * Handles only responses whose status is 0, and a missing status reads as 5 and is ignored.
     * The request echoed back in the response tells which job finished.
     */
    @Override
    public void onResponse(Response response) {
        if (response.getIntExtra("status", 5) == 0) {
            MainActivity activity = (MainActivity) getActivity();
            Request request;
            int request_id;
            ArrayList<Integer> pageStack;
            request = (Request) response.getParcelableExtra("request");
            request_id = request.getRequestId();

            switch (request_id) {
                // Replaces the results with the new list and swaps the stock layout for the result
                // list.
                case 108:
                    List<Stock> listStock = response.getParcelableArrayListExtra("body");
                    mListStockSearch.clear();
                    mListStockSearch.addAll(listStock);
                    mAdapterStockSearch.notifyDataSetChanged();
                    mLayoutStock.setVisibility(View.GONE);
                    mListViewStockSearch.setVisibility(View.VISIBLE);
                    break;

                case 220:
                    // After a successful add, drops the first page-stack entry, persists the
                    // settings, and goes back.
                    pageStack = mSetting.getIntegerArrayListExtra("page_stack");
                    pageStack.remove(0);
                    mSetting.putIntegerArrayListExtra("page_stack", pageStack);
                    PreferenceStore.savePageStack(activity, mSetting);
                    activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Reads the row by position from the result list, which has no header. The flag is set before
     * setText so the resulting text change does not search. A stock with code 5 and name "ABC"
     * shows as "5 ABC".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        mListViewStockSearch.setVisibility(View.GONE);
        mLayoutStock.setVisibility(View.VISIBLE);
        mIsStockSelected = true;
        Stock stock = mListStockSearch.get(position);
        mStockCode = stock.getIntExtra("code", 0);
        mStockName = stock.getStringExtra("desp");
        mEditTextInput.setText(mStockCode + " " + mStockName);
        mFocus.requestFocus();
        Util.hideSoftInput(getActivity(), mEditTextInput);
    }

    /**
     * Accepts every number from the dialog without storing it here.
     */
    @Override
    public boolean onInput(float number) {
        return true;
    }
}
