/*
 * Adds a buy or sell transaction for one stock to a portfolio. Typing in the input field sends a
 * stock search (action 0, main flag 108); the results fill a list, and picking one stores its code
 * and description and writes them back into the field. Entry price and share count are set through
 * number input dialogs. Done validates the form and sends action 1 (main flag 220). A successful
 * 220 reply drops the first page from the saved page stack and presses back. The selectionMade
 * flag links onItemClick and afterTextChanged, so the text written by a selection does not start a
 * new search.
 */
package app.fragments;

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

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.android.dm.model.User;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.BaseActivity;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;

import app.adapter.StockSearchAdapter;
import app.common.Util;
import app.dialog.input.NumberInputDialog;

import java.util.ArrayList;
import java.util.List;

public class PortfolioAnywhereAddStockFragment extends BaseDataFragment
        implements View.OnClickListener, View.OnKeyListener, TextWatcher, AdapterView.OnItemClickListener,
        NumberInputDialog.ValueListener, View.OnFocusChangeListener {

    //Views

    private View focusView;

    private EditText inputEditText;

    private TextView entryTextView;
    private TextView sharesTextView;
    private TextView doneTextView;

    private LinearLayout buyLayout;
    private LinearLayout sellLayout;
    private LinearLayout stockPromptLayout;

    private LinearLayout addStockLayout;
    private LinearLayout editStockLayout;

    private ListView searchResultList;

    //Members

    private boolean selectionMade;

    /**
     * Starts false; submitOrder sends it as pos 1 for buy and 0 otherwise.
     */
    private boolean isBuy;

    private int portfolioId;
    /**
     * Zero means no stock is chosen, and isOrderValid rejects it.
     */
    private int selectedStockCode;

    private String selectedStockDesc;

    /**
     * Filled from the fragment arguments in onRestoreState; onViewCreated reads portfolio_id from
     * it only when it is non-null.
     */
    private Bundle arguments;
    private User user;
    private Setting setting;

    /**
     * The same list instance is handed to searchAdapter, so it is always changed in place with
     * clear and addAll, never reassigned, to keep the adapter showing it.
     */
    private List<Stock> stocks;
    private StockSearchAdapter searchAdapter;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_portfolio_anywhere_add_stock, container, false);

        focusView = view.findViewById(R.id.view_focus);

        inputEditText = (EditText) view.findViewById(R.id.edit_text_input);

        entryTextView = (TextView) view.findViewById(R.id.text_view_entry);
        sharesTextView = (TextView) view.findViewById(R.id.text_view_shares);
        doneTextView = (TextView) view.findViewById(R.id.text_view_done);

        buyLayout = (LinearLayout) view.findViewById(R.id.linear_layout_portfolio_anywhere_buy);
        sellLayout = (LinearLayout) view.findViewById(R.id.linear_layout_portfolio_anywhere_sell);
        stockPromptLayout = (LinearLayout) view.findViewById(R.id.linear_layout_pa_add_stock);

        searchResultList = (ListView) view.findViewById(R.id.list_view_stock_search);

        addStockLayout = (LinearLayout) view.findViewById(R.id.linear_layout_add_stock);
        editStockLayout = (LinearLayout) view.findViewById(R.id.linear_layout_edit_stock);

        return view;
    }

    @Override
    protected void onViewCreated(View view) {

        // The adapter is built over this list, which the search replies later refill.
        stocks = new ArrayList<>();
        searchAdapter = new StockSearchAdapter(getHostActivity(), stocks);

        selectionMade = false;

        isBuy = false;

        selectedStockDesc = "";
        selectedStockCode = 0;

        portfolioId = 0;
        // Without arguments, portfolioId stays 0.
        if (arguments != null) {
            portfolioId = arguments.getInt("portfolio_id");
        }
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);

        // Casts the host activity to MainActivity, which supplies the current user and the setting
        // that createRequest and onResponse2 read.
        MainActivity mainActivity = (MainActivity) getHostActivity();

        arguments = getFragmentArguments();
        user = mainActivity.getCurrentUser();
        setting = mainActivity.getSetting();
    }

    @Override
    protected void onBindViews(View rootView) {
        inputEditText.addTextChangedListener(this);
        inputEditText.setOnKeyListener(this);
        inputEditText.setOnFocusChangeListener(this);

        entryTextView.setOnClickListener(this);
        sharesTextView.setOnClickListener(this);
        buyLayout.setOnClickListener(this);
        sellLayout.setOnClickListener(this);
        doneTextView.setOnClickListener(this);

        searchResultList.setAdapter(searchAdapter);
        searchResultList.setOnItemClickListener(this);

        // The page always opens in add mode, with the edit layout hidden.
        addStockLayout.setVisibility(View.VISIBLE);
        editStockLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResponse2(Response response) {
        MainActivity mainActivity = (MainActivity) getHostActivity();

        // The loading dialog is dismissed before the status check, so failed replies close it too.
        mainActivity.dismissLoadingDialog();

        // A missing status defaults to 5, so only an explicit 0 counts as success.
        if (0 == response.getIntExtra("status", 5)) {
            Request request = (Request) response.getParcelableExtra("request");
            int action = request.getMainFlags();

            // The main flag of the original request tells which reply this is, since both searches
            // and submissions come back here.
            if (108 == action) {
                // stock search results
                @SuppressWarnings("unchecked")
                List<Stock> stocks = response.getParcelableArrayListExtra("body");

                // Refills the shared list in place so the adapter bound in onBindViews sees the
                // new rows.
                this.stocks.clear();
                this.stocks.addAll(stocks);

                searchAdapter.notifyDataSetChanged();

                // Results replace the prompt; onItemClick and afterTextChanged switch them back.
                stockPromptLayout.setVisibility(View.GONE);
                searchResultList.setVisibility(View.VISIBLE);

            } else if (220 == action) {
                // transaction added: drop this page from the stack and go back
                ArrayList<Integer> pageStack = setting.getIntegerArrayListExtra("page_stack");
                // Removes the front entry, this page; the stored stack must hold at least one
                // entry.
                pageStack.remove(0);

                setting.putIntegerArrayListExtra("page_stack", pageStack);
                // Persists the shortened stack before the back key is sent.
                PreferenceStore.savePageStack(mainActivity, setting);

                // Simulates a back press with a null event to leave the page.
                mainActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        }

    }

    @Override
    protected Request createRequest(int action) {
        Request request = new Request();
        request.setAction(logTag);

        switch (action) {
            // stock search auto-complete
            case 0:
                // Search asks for page 1 with up to 20 results in market 1, in the language from
                // the setting.
                request.addMainAndModeFlags(108, 0);

                request.putExtra("language", setting.getIntExtra("language", 0));
                request.putExtra("page_no", 1);
                request.putExtra("page_size", 20);
                request.putExtra("market_id", 1);

                break;

            // add transaction
            case 1:
                request.addMainFlags(220);

                // Only member_id is set here; submitOrder adds the order fields.
                request.putExtra("member_id", user.getStringExtra("member_id"));

                break;

            default:
                break;
        }

        return request;
    }

    private void submitOrder() {
        // Action 1 is the add-transaction case of createRequest, which already carries member_id.
        Request request = getRequest(1);

        request.putExtra("portfolio_id", portfolioId);
        request.putExtra("code", selectedStockCode);
        request.putExtra("entry", Util.parseFloatOrNaN(entryTextView.getText().toString()));
        // The share count is trimmed and parsed as an int, so " 100 " gives 100.
        request.putExtra("share", Integer.parseInt(sharesTextView.getText().toString().trim()));

        // Only the buy selection sends pos 1; every other state sends 0.
        if (isBuy) {
            request.putExtra("pos", 1);
        } else {
            request.putExtra("pos", 0);
        }

        MainActivity mainActivity = (MainActivity) getHostActivity();

        mainActivity.showProgressDialog();
        mainActivity.sendRequest(request, this);
    }

    private boolean isOrderValid() {
        // A side counts only once a buy or sell tap has marked its layout selected.
        if (!buyLayout.isSelected() && !sellLayout.isSelected()) {
            return false;
        }

        if (0 == selectedStockCode) {
            return false;
        }

        // Entry and shares are checked only for empty text, not for their numeric form.
        if (entryTextView.getText().toString().equals("")) {
            return false;
        }

        if (sharesTextView.getText().toString().equals("")) {
            return false;
        }

        return true;
    }

    @Override
    public boolean onValueSet(float value) {
        // Accepts every value the number dialog reports without checking it.
        return true;
    }

    @Override
    public void onClick(View v) {
        MainActivity mainActivity = (MainActivity) getHostActivity();

        switch (v.getId()) {
            case R.id.text_view_done:
                if (isOrderValid()) {
                    submitOrder();
                } else {
                    // Invalid orders show a simple dialog with a single OK button and send
                    // nothing.
                    progressDialog = AppUtils.createSimpleDialog(getHostActivity(), getString(R.string.portfolio_invalid_value), getString(R.string.ok), null);
                    progressDialog.show();
                }
                break;

            case R.id.linear_layout_portfolio_anywhere_buy:
                isBuy = true;

                buyLayout.setSelected(true);
                // Setting both layouts each time keeps exactly one side selected.
                sellLayout.setSelected(!isBuy);

                break;

            case R.id.linear_layout_portfolio_anywhere_sell:
                isBuy = false;

                buyLayout.setSelected(false);
                sellLayout.setSelected(!isBuy);

                break;

            case R.id.text_view_entry:
                // The entry and share dialogs differ only in the third argument, true for entry
                // and false for shares.
                mainActivity.showNumberInputDialog((TextView) v, this, true);

                break;

            case R.id.text_view_shares:
                mainActivity.showNumberInputDialog((TextView) v, this, false);
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.edit_text_input) {
            if (hasFocus) {
                // Clearing the text on focus fires afterTextChanged with empty text and
                // selectionMade false, so selectedStockCode drops to 0 and a chosen stock must be
                // picked again.
                inputEditText.setText("");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hides the results and shows the prompt again once a row is picked.
        searchResultList.setVisibility(View.GONE);
        stockPromptLayout.setVisibility(View.VISIBLE);

        // Must be set before setText below, so that afterTextChanged only clears the flag and the
        // list and keeps the chosen code.
        selectionMade = true;

        Stock stock = stocks.get(position);
        selectedStockCode = stock.getIntExtra("code", 0);
        selectedStockDesc = stock.getStringExtra("desp");

        // Shows the code and the description joined by a space, e.g. code 5 and "ABC" give "5
        // ABC".
        inputEditText.setText(String.valueOf(selectedStockCode) + " " + selectedStockDesc);
        // Moving focus to the hidden focus view takes the cursor out of the field.
        focusView.requestFocus();

        AppUtils.hideKeyboard(getHostActivity(), inputEditText);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (v.getId() == R.id.edit_text_input) {
            // Only the key-up of Enter is consumed; the key-down and all other keys return false
            // and go on to the default handling.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {

                    focusView.requestFocus();

                    AppUtils.hideKeyboard(getHostActivity(), inputEditText);

                    return true;
                }
            }

        }

        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each non-empty edit that is not a selection sends a fresh search with the full text as
        // keyword.
        if (!selectionMade && s.toString().length() != 0) {
            Request request = getRequest(0);
            request.putExtra("keyword", s.toString());
            ((BaseActivity) getHostActivity()).sendRequest(request, this);
        } else {
            // Text written by onItemClick only clears the flag, so the chosen code and description
            // stay.
            if (selectionMade) {
                selectionMade = false;

            } else {
                // Typed text that empties the field discards any earlier selection.
                selectedStockDesc = "";
                selectedStockCode = 0;
            }

            // Any branch that does not search empties the results and shows the prompt again.
            stocks.clear();
            searchAdapter.notifyDataSetChanged();

            searchResultList.setVisibility(View.GONE);
            stockPromptLayout.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Text change callbacks here only write log lines; all the search handling is in
        // afterTextChanged.
        AppUtils.logMessage(logTag, "beforeTextChanged: " + s.toString() + " start: " + start + " count: " + count + " after: " + after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        AppUtils.logMessage(logTag, "onTextChanged: " + s.toString() + " start: " + start + " before: " + before + " count: " + count);
    }

    @Override
    public void onPause() {
        // Clearing the field on pause runs afterTextChanged, which empties the results and, unless
        // a selection was just made, resets the chosen stock.
        inputEditText.setText("");

        super.onPause();
    }
}
