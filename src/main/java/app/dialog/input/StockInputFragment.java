/*
 * A stock-picking dialog with three tabs: a keypad for typing a code, a recent-search history, and
 * a keyword search. Typed digits pass through updateInput, which caps the length, mirrors them
 * into a caller-supplied text view and reports each change to an InputListener. History and
 * keyword lookups go out as requests with main flag 108 and come back through onResponse2, which
 * fills the two list adapters. A chosen stock reaches the SelectionListener as an int code,
 * negative for codes treated as Shenzhen. onStart saves the caller's text and onStop restores it,
 * so setListener and setInputView must be called again before each showing.
 */
package app.dialog.input;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.BaseActivity;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.model.Setting;

import app.adapter.StockSearchAdapter;
import app.common.RequestHandler;
import app.fragments.BaseRequestFragment;

import java.util.ArrayList;

/**
 * Dialog class for stock code input.
 */
public class StockInputFragment extends BaseRequestFragment implements View.OnClickListener,
        TextView.OnEditorActionListener, View.OnTouchListener, RequestHandler, AdapterView.OnItemClickListener {

    /**
     * Interface definition of listener for stock selection.
     */
    public interface SelectionListener {

        /**
         * Receives the chosen stock as an int. The dialog negates the number for codes it treats
         * as Shenzhen.
         */
        boolean onSelect(int code);

    }

    public interface InputListener extends SelectionListener {

        /**
         * Called with the capped input string after every keypad change.
         */
        boolean onInputChanged(String input);

        /**
         * Called from onPause, so it fires whenever the dialog pauses.
         */
        void onDismiss();

    }

    /**
     * Taken from MainActivity in createView; createRequest, requestSearchHistory, bindListeners
     * and onStart all read it.
     */
    private Setting settings;

    /** Original text */
    private CharSequence savedText;

    /** Adapter of the search history list */
    private StockSearchAdapter stockAdapter;

    /** Adapter of the code search result list */
    private StockSearchAdapter codeSearchAdapter;

    /** Reference to text view for input. */
    private TextView inputView;

    /** Callback listener for stock selection */
    private SelectionListener listener;

    /** Listener notified when the dialog is dismissed */
    private DialogInterface.OnDismissListener dismissListener3;

    /** Buttons used for tab switching. */
    private Button[] tabButtons;

    /** Layout views for tab content */
    private View[] tabLayouts;

    /** Reference to input of keyword for code search */
    private EditText editText;

    /** List view of search history */
    private ListView latestSearchList;

    /** List view of code search result */
    private ListView codeSearchList;

    /** Marker to determine if a stock has been selected */
    private boolean itemSelected;

    /**
     * When true, both the search key and list picks are checked against marketType before a stock
     * is accepted.
     */
    private boolean checkLimit;

    /**
     * Used as the maximum input length in updateInput and as the market selector (5 or 6) in the
     * limit checks and error message.
     */
    private int marketType;

    private boolean searched;
    
    /**
     * If a subclass or caller sets this, createView reuses it instead of inflating a new layout.
     */
    protected View rootView = null;

    /** Stock code string used for input and search */
    private String inputCode = "";

    /**
     * Gives null for any market type other than 6 or 5.
     */
    private String getMarketErrorMessage() {
        String errorMessage = null;

        switch (marketType) {
            case 6:
                errorMessage = getString(R.string.a_share_number_not_match_err_msg);
                break;
            case 5:
                errorMessage = getString(R.string.h_share_number_not_match_err_msg);
                break;
        }

        return errorMessage;
    }

    /**
     * Joins the stored history codes into one comma-separated keyword. Negative codes are written
     * from their absolute value at width 6 and others at width 5; for example, [-600, 5] gives two
     * entries. An empty history sends an empty keyword with page_size 0.
     */
    private void requestSearchHistory() {
        ArrayList<Integer> codeArray = settings.getIntegerArrayListExtra("search_history");
        String keyword = "";
        for (Integer code : codeArray) {
            if (keyword.length() > 0) {
                keyword += ",";
            }
            if (code < 0) {
                keyword += AppUtils.formatFixed(Math.abs(code), 6, false);
            } else {
                keyword += AppUtils.formatFixed(code, 5, false);
            }
        }

        Request request = getRequest(1);
        request.putExtra("keyword", keyword);
        // Asks for at most 100 results, or fewer when the history is shorter.
        request.putExtra("page_size", Math.min(codeArray.size(), 100));
        ((MainActivity) getActivity()).sendRequest(request, this);
    }

    /**
     * Cleanup function on stock selection.
     *
     * @param code Code of selected stock
     */
    private void selectStock(int code) {
        // Does nothing without a listener, and then itemSelected stays false, so onStop will
        // restore the saved text.
        if (listener != null) {
            itemSelected = true;

            if (savedText != null) {
                // Puts the caller's original text back before reporting, so the listener sees the
                // view as it was.
                inputView.setText(savedText);
            }

            listener.onSelect(code);
        }
    }

    /**
     * Function to handle input update.
     */
    private void updateInput() {
        // Trims the input to marketType characters. With marketType 6, "1234567" becomes "123456";
        // if marketType is still 0, every digit is trimmed away.
        if (inputCode.length() > marketType) {
            inputCode = inputCode.substring(0, marketType);
        }

        if (inputView != null) {
            inputView.setText(inputCode);
        }

        if (listener != null && listener instanceof InputListener) {
            ((InputListener) listener).onInputChanged(inputCode);
        }
    }

    @Override
    protected Request createRequest(int modelFlag) {
        // Mode 0 is a keyword search limited to 20 results per page. Mode 1 is the history lookup,
        // whose page_size requestSearchHistory adds. onResponse2 tells the two replies apart by
        // this mode flag, and any other mode yields null.
        Request request = new Request();
        request.setAction(className);
        switch (modelFlag) {
            case 0:
                request.addMainAndModeFlags(108, 0);
                request.putExtra("language", settings.getIntExtra("language", 0));
                request.putExtra("page_no", 1);
                request.putExtra("page_size", 20);
                request.putExtra("market_id", 3);
                break;
            case 1:
                request.addMainAndModeFlags(108, 1);
                request.putExtra("language", settings.getIntExtra("language", 0));
                request.putExtra("category_id", "4");
                request.putExtra("page_no", 1);
                request.putExtra("market_id", 3);
                break;
            default:
                request = null;
                break;
        }

        return request;
    }

    @Override
    protected View createView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        settings = ((MainActivity) this.getActivity()).getSetting();

        View rootView = this.rootView;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_stock_input, container, false);
        }

        // The tab buttons and tab layouts share indexes 0 to 2; the switching loop in onClick
        // relies on that pairing.
        tabButtons = new Button[3];
        tabButtons[0] = (Button) rootView.findViewById(R.id.button_input_code);
        tabButtons[1] = (Button) rootView.findViewById(R.id.button_latest_search);
        tabButtons[2] = (Button) rootView.findViewById(R.id.button_code_search);

        tabLayouts = new View[3];
        tabLayouts[0] = rootView.findViewById(R.id.layout_input_code);
        tabLayouts[1] = rootView.findViewById(R.id.layout_latest_search);
        tabLayouts[2] = rootView.findViewById(R.id.layout_code_search);

        latestSearchList = (ListView) rootView.findViewById(R.id.list_view_latest_search);
        editText = (EditText) rootView.findViewById(R.id.edit_text);
        codeSearchList = (ListView) rootView.findViewById(R.id.list_view_code_search);

        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        stockAdapter = new StockSearchAdapter(getActivity());
        codeSearchAdapter = new StockSearchAdapter(getActivity());
    }

    @Override
    protected void bindListeners(View rootView) {

        rootView.findViewById(R.id.layout_stock_search).setOnClickListener(this);

        tabButtons[0].setOnClickListener(this);
        tabButtons[1].setOnClickListener(this);
        tabButtons[2].setOnClickListener(this);

        View button_00 = rootView.findViewById(R.id.button_code_00);
        button_00.setOnClickListener(this);
        View button_0 = rootView.findViewById(R.id.button_code_0);
        button_0.setOnClickListener(this);
        rootView.findViewById(R.id.button_code_1).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_2).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_3).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_4).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_5).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_6).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_7).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_8).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_9).setOnClickListener(this);
        View button_search = rootView.findViewById(R.id.button_search);
        button_search.setOnClickListener(this);

        View button_delete = rootView.findViewById(R.id.button_delete);
        button_delete.setOnClickListener(this);

        View button_hand_right = rootView.findViewById(R.id.button_hand_setting_right);
        button_hand_right.setOnClickListener(this);

        View button_hand_left = rootView.findViewById(R.id.button_hand_setting_left);
        button_hand_left.setOnClickListener(this);

        latestSearchList.setAdapter(stockAdapter);
        latestSearchList.setOnItemClickListener(this);

        editText.setOnEditorActionListener(this);
        editText.setOnTouchListener(this);

        codeSearchList.setAdapter(codeSearchAdapter);
        codeSearchList.setOnItemClickListener(this);

        // Any non-zero hand_mode selects the left-hand arrangement of the bottom keys.
        int hand = settings.getIntExtra("hand_mode", 0);
        LinearLayout layout_bottom_container = (LinearLayout) rootView.findViewById(R.id.layout_bottom_input_container);

        LinearLayout layout_inner_bottom_container = (LinearLayout) rootView.findViewById(R.id.layout_bottom_input_inner_container);

        // Both containers are emptied first, so the keys can be re-added in the chosen order
        // without any view still having a parent.
        layout_bottom_container.removeAllViews();
        layout_inner_bottom_container.removeAllViews();
        if (hand != 0) { // left-hand layout
            // Reset leftMargin to 0
            LinearLayout.LayoutParams params_search = (LinearLayout.LayoutParams) button_search.getLayoutParams();
            // The search button moves to the left edge in this layout, so its left margin is
            // cleared.
            params_search.leftMargin = 0;

            button_search.invalidate();

            layout_bottom_container.addView(button_search);
            layout_bottom_container.addView(layout_inner_bottom_container);

            layout_inner_bottom_container.addView(button_0);
            layout_inner_bottom_container.addView(button_00);
            layout_inner_bottom_container.addView(button_delete);
            layout_inner_bottom_container.addView(button_hand_left);

            button_hand_left.setVisibility(View.VISIBLE);

        } else {
            // Right-hand order: the inner keys come first and the search key last. Inside, the
            // order is hand switch, delete, 00, 0, which mirrors the left-hand row.
            layout_bottom_container.addView(layout_inner_bottom_container);
            layout_bottom_container.addView(button_search);
            layout_inner_bottom_container.addView(button_hand_right);
            layout_inner_bottom_container.addView(button_delete);
            layout_inner_bottom_container.addView(button_00);
            layout_inner_bottom_container.addView(button_0);

            button_hand_right.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(2, R.style.DialogTheme);
    }

    public void setCheckLimit(boolean check) {
        checkLimit = check;
    }

    public void setMarketType(int marketType) {
        this.marketType = marketType;
    }

    public void setSearched(boolean searched) {
        this.searched = searched;
    }

    @Override
    public boolean handles(Request request) {
        // Accepts only main flag 108, the flag on both requests createRequest builds, and only
        // while the fragment is added, resumed and not being removed or detached.
        return isAdded() && isResumed()
                && !isRemoving()
                && !isDetached()
                && request.getMainFlags() == 108;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setInputView(TextView view) {
        inputView = view;
    }

    @Override
    public void onPause() {
        // Runs on every pause, so the dismiss listeners also fire when the dialog pauses without
        // being dismissed.
        if (dismissListener3 != null) {
            dismissListener3.onDismiss(getDialog());
        }

        if (listener != null && listener instanceof InputListener) {
            ((InputListener) listener).onDismiss();
        }

        super.onPause();
    }

    @Override
    public void onStart() {
        if (inputView != null) {
            // Keeps the caller's text so it can be put back on stop or when a stock is chosen.
            savedText = inputView.getText();
        }

        // Opens the keypad tab each time the dialog starts, which hides the keyboard and resets
        // which tab buttons are enabled.
        tabButtons[0].performClick();

        itemSelected = false;
        searched = true;

        // Copy data from recent list in setting
        ArrayList<Integer> recentlySearch = settings.getIntegerArrayListExtra("search_history");
        // Until the history reply arrives, the history list shows bare codes with empty
        // descriptions.
        stockAdapter.clear();
        for (Integer code : recentlySearch) {
            Stock stock = new Stock();
            stock.putExtra("code", code);
            stock.putExtra("desp", "");
            stockAdapter.add(stock);
        }
        codeSearchAdapter.notifyDataSetChanged();

        super.onStart();
    }

    @Override
    public void onStop() {
        // savedText is only set while inputView is non-null, so inputView is present here. The
        // text is kept as typed only when a stock was actually selected.
        if (savedText != null && !itemSelected) {
            inputView.setText(savedText);
        }

        editText.setText("");
        inputCode = "";
        codeSearchAdapter.clear();

        // Clearing these means each showing must set its listener and input view again.
        listener = null;
        inputView = null;
        savedText = null;
        dismissListener3 = null;

        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_stock_search:
                // With an InputListener, tapping the search area submits the current input
                // through the search button's own handler.
                if (listener instanceof InputListener) {
                    // The search button's handler then applies the limit check and reports the
                    // typed code.
                    getView().findViewById(R.id.button_search).performClick();
                } else {
                    dismiss();
                }
                break;
            case R.id.button_hand_setting_left:
            // Both hand-mode keys close the dialog and open full-screen screen 54 with a page
            // extra of 22 in the surface container.
            case R.id.button_hand_setting_right: {
                dismiss();
                Bundle extras = new Bundle();
                extras.putInt("page", 22);

                ((MainActivity) getActivity()).showFullScreen(54, extras,
                        R.id.container_surface);
            }
            break;

            case R.id.button_code_0:
                inputCode += "0";
                updateInput();
                break;
            case R.id.button_code_00:
                // Adds two characters at once; updateInput then trims anything past marketType.
                inputCode += "00";
                updateInput();
                break;
            case R.id.button_code_1:
                inputCode += "1";
                updateInput();
                break;
            case R.id.button_code_2:
                inputCode += "2";
                updateInput();
                break;
            case R.id.button_code_3:
                inputCode += "3";
                updateInput();
                break;
            case R.id.button_code_4:
                inputCode += "4";
                updateInput();
                break;
            case R.id.button_code_5:
                inputCode += "5";
                updateInput();
                break;
            case R.id.button_code_6:
                inputCode += "6";
                updateInput();
                break;
            case R.id.button_code_7:
                inputCode += "7";
                updateInput();
                break;
            case R.id.button_code_8:
                inputCode += "8";
                updateInput();
                break;
            case R.id.button_code_9:
                inputCode += "9";
                updateInput();
                break;
            case R.id.button_delete:
                // Skips empty input, where substring would get a negative end index.
                if (!inputCode.isEmpty()) {
                    inputCode = inputCode.substring(0, inputCode.length() - 1);
                    updateInput();
                    break;
                } else {
                    // is empty no need to clear
                    break;
                }
            case R.id.button_search:
                // With marketType 6 the code must be an A-share code, and with 5 it must not be.
                // On a mismatch an error dialog is shown and this dialog stays open.
                if (checkLimit) {
                    if ((marketType == 6 && !AppUtils.isAShareCode(inputCode))
                            || (marketType == 5 && AppUtils.isAShareCode(inputCode))) {
                        // Not correct market.
                        AppUtils.createSimpleDialog(getActivity(), getMarketErrorMessage(), getString(R.string.ok), null).show();
                        break;
                    }
                }

                // An empty code just closes the dialog without reporting a selection.
                if (TextUtils.isEmpty(inputCode)) {
                    dismiss();
                    break;
                }

                if (listener != null) {
                    itemSelected = true;

                    if (savedText != null) {
                        inputView.setText(savedText);
                    }

                    // For example, if parseMarket returns SZA for "000001", the listener receives
                    // -1.
                    AppConstants.MarketType market = AppUtils.parseMarket(inputCode);
                    // Shenzhen A-share codes are passed as negative numbers
                    int code = AppUtils.parseIntSafe(inputCode)
                            * ((market == AppConstants.MarketType.SZA) ? (-1) : 1);

                    if (listener != null) {
                        listener.onSelect(code);
                    }
                }

                searched = true;

                dismiss();
                break;
            case R.id.button_input_code:
            case R.id.button_latest_search:
            case R.id.button_code_search:
                // The history tab requests fresh details each time it is opened. The other two
                // tabs hide the keyboard, except the search tab, which makes its result list
                // visible.
                if (v.getId() == R.id.button_latest_search) {
                    requestSearchHistory();
                }
                if (v.getId() == R.id.button_code_search) {
                    codeSearchList.setVisibility(View.VISIBLE);
                } else {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
                // Disables the chosen tab's button so it cannot be pressed again, and shows only
                // its matching layout.
                for (int i = 0; i < 3; i++) {
                    boolean isTab = tabButtons[i].getId() == v.getId();
                    tabButtons[i].setEnabled(!isTab);
                    tabLayouts[i].setVisibility(isTab ? View.VISIBLE : View.GONE);
                }
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the masked action value 3 starts a keyword search. Any other action returns false
        // so the default editor handling runs.
        if ((actionId & 0x400000ff) == 3) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            Request request = getRequest(0);
            request.putExtra("keyword", v.getText().toString());
            ((BaseActivity) getActivity()).sendRequest(request, this);
            return true;
        }

        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Stock) {
            Stock stock = (Stock) item;
            int code = stock.getIntExtra("code", 0);
            String exchange = stock.getStringExtra("exchange");
            // Applies the same sign rule as the search key, so list picks and typed codes reach
            // the listener in the same form.
            if (exchange != null && exchange.contains("SZ")) {
                code = -code;
            }

            if (!checkLimit) {
                selectStock(code);
                dismiss();
            } else {
                // In limit mode, market 5 rejects codes for which isInvalidVolume is true and
                // market 6 rejects those for which it is false. On a rejection the dialog stays
                // open and shows the error.
                if ((AppUtils.isInvalidVolume(code) && marketType == 5)
                        || (!AppUtils.isInvalidVolume(code) && marketType == 6)) {
                    AppUtils.createSimpleDialog(getActivity(), getMarketErrorMessage(), getString(R.string.ok), null).show();
                } else {
                    selectStock(code);
                    dismiss();
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.edit_text) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Each finger lift on the search field clears its text. Returning false lets the
                // field still take focus and open the keyboard.
                editText.setText("");
            }
        }

        return false;
    }

    @Override
    public void onResponse2(Response response) {
        // A missing status defaults to a non-zero value, so only replies with an explicit status
        // of 0 are used.
        if (response.getIntExtra("status", 0x05) == 0) {
            Request request = (Request) response.getParcelableExtra("request");
            ArrayList<Parcelable> result = response.getParcelableArrayListExtra("body");

            switch (request.getModeFlags()) {
                case 0:
                    codeSearchAdapter.clear();
                    for (Parcelable p : result) {
                        if (p instanceof Stock) {
                            codeSearchAdapter.add((Stock) p);
                        }
                    }
                    codeSearchAdapter.notifyDataSetChanged();
                    break;

                case 1:
                    stockAdapter.clear();
                    // Rebuilds the history list in stored order. A stored code matches a result
                    // with the same code, or for negative codes a result with its absolute value
                    // whose exchange contains "SZ". For example, history [-1, 700] matches results
                    // (1, "SZ") and (700). Each matched result is removed so it cannot fill a
                    // second entry; the immediate break avoids iterating the list after it
                    // changes. Unmatched codes get a placeholder with an empty description.
                    ArrayList<Integer> codeArray = settings.getIntegerArrayListExtra("search_history");
                    for (Integer code : codeArray) {
                        Parcelable data = null;
                        for (Parcelable p : result) {
                            if (p instanceof Stock) {
                                Stock stock = (Stock) p;
                                if (stock.getIntExtra("code", 0) == code) {
                                    data = stock;
                                    stockAdapter.add(stock);
                                    result.remove(p);
                                    break;
                                } else if (stock.getIntExtra("code", 0) == Math.abs(code)
                                        && stock.getStringExtra("exchange") != null
                                        && stock.getStringExtra("exchange").contains("SZ")) {
                                    data = stock;
                                    stockAdapter.add(stock);
                                    result.remove(p);
                                    break;
                                }
                            }
                        }

                        if (data == null) {
                            Stock stock = new Stock();
                            stock.putExtra("code", code);
                            stock.putExtra("desp", "");
                            stockAdapter.add(stock);
                        }
                    }
                    stockAdapter.notifyDataSetChanged();
            }
        }
    }
}
