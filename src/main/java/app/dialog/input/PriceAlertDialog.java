/*
 * Runs a dialog for adding or changing up to two price alerts on one Hong Kong or US stock. The
 * caller sets priceAlert, mode and listener, and onStart then fills the rows from the alert or
 * prepares an empty add form. A picked symbol goes through onSelected as a flag-512 quote request,
 * whose reply in onResponse2 fills the name, code and market. Each price entered goes through
 * submitPrice, which asks MainActivity to attach spreads to the shared stock field. The
 * "bid_spread" extra it gains is what the three-spread checks in onClick, toggleAlertRows and
 * validateInput read, and Confirm passes both rows to the listener once validateInput accepts
 * them.
 */
package app.dialog.input;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.android.dm.model.PriceAlert;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.BaseActivity;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.NumericKeypad;
import com.valletro.mwinner.util.StockCodes;
import com.kyleduo.switchbutton.SwitchButton;

import app.common.RequestHandler;
import app.fragments.BaseRequestFragment;

import util.ListUtils;

import java.util.ArrayList;

/**
 * Plays four roles at once: click handler, keypad value receiver, symbol search receiver and
 * request handler. setPriceAlert and setMode should be called before the dialog starts, because
 * onStart reads both, and Confirm does nothing without a listener.
 */
public class PriceAlertDialog extends BaseRequestFragment
        implements View.OnClickListener, NumberInputDialog.ValueListener, StockSearchDialog.SelectionListener, RequestHandler {

    /**
     * Receives the per-row enabled flag, the shown type and condition labels as text, and the
     * price with commas removed. Row 2's price is empty whenever row 2 is closed, because
     * toggleAlertRows(false) clears it.
     */
    public interface PriceAlertListener {
        void savePriceAlert(int mode, String stockCode,
                            boolean enable1, String alertType1, String alertCondition1, String price1,
                            boolean enable2, String alertType2, String alertCondition2, String price2);
    }

    private PriceAlertListener listener = null;
    private ImageView marketIcon;
    private TextView titleText;
    private TextView symbolInput, stockName;
    private TextView alertType1, alertType2;
    private TextView alertCondition1, alertCondition2;
    private TextView triggerPriceInput1, triggerPriceInput2;
    private TextView priceHint1, priceHint2;
    private TextView errorMsgRow1, errorMsgRow2, errorMsgHint;
    private Button deleteButton1, deleteButton2;
    private SwitchButton enableToggle1, enableToggle2;
    private Button confirmButton, cancelButton;
    private View settingRow1, settingRow2;
    private View addAlertLayout;
    private View dummyUpper, dummyLower;
    private View inputCodeLayout;
    /**
     * Shared carrier for spread lookups. submitPrice writes code, bid and ask into it, a flag-232
     * reply replaces it, and the validation checks read its "bid_spread".
     */
    private Stock stock;
    private PriceAlert priceAlert;
    // 0 = add, 1 = modify
    private int mode = 0;
    private Setting setting;
    private NumericKeypad keypad;
    private Dialog popupDialog;
    /**
     * Compared with HK and US to choose the spread checks and the decimal argument passed to
     * formatWithDigits; onStart and updateMarketIcon recompute it from stockCode.
     */
    private StockCodes.Market market;
    /**
     * Holds the code without its part after the last dot. It stays empty in add mode until a quote
     * reply sets it, and refreshConfirmState keeps Confirm disabled while it is empty.
     */
    private String stockCode;
    /**
     * Cached label texts that the click toggles and toggleAlertRows compare against the text shown
     * in the rows.
     */
    private String onceADayText, oneOffText, greaterText, lessText;
    /**
     * Keeps row 2's price from onPause until onResume puts it back; it is null at all other times.
     */
    private String pausedPrice2;

    /**
     * Only index 0 builds a request: the flag-512 quote lookup that handles() accepts and
     * onResponse2 routes. Any other index yields null.
     */
    @Override
    protected Request createRequest(int index) {
        Request request = new Request();
        request.setAction("PriceAlertSettingDialog");
        switch (index) {
            case 0:
                request.addMainFlags(512);
                request.putExtra("quality", 1);
                break;
            default:
                return null;
        }
        return request;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read first because the keypad constructor below needs the setting, and its "language"
        // extra goes into later lookups; the host must be a MainActivity.
        setting = ((MainActivity) getActivity()).getSetting();
        View v = inflater.inflate(R.layout.dialog_price_alert_setting, container, false);
        marketIcon = (ImageView) v.findViewById(R.id.image_view_market_icon);
        titleText = (TextView) v.findViewById(R.id.text_view_title);
        symbolInput = (TextView) v.findViewById(R.id.text_view_symbol_input);
        stockName = (TextView) v.findViewById(R.id.text_view_stock_name);
        alertType1 = (TextView) v.findViewById(R.id.text_view_alert_type_1);
        alertType2 = (TextView) v.findViewById(R.id.text_view_alert_type_2);
        alertCondition1 = (TextView) v.findViewById(R.id.text_view_alert_condition_1);
        alertCondition2 = (TextView) v.findViewById(R.id.text_view_alert_condition_2);
        triggerPriceInput1 = (TextView) v.findViewById(R.id.text_view_trigger_price_input_1);
        triggerPriceInput2 = (TextView) v.findViewById(R.id.text_view_trigger_price_input_2);
        priceHint1 = (TextView) v.findViewById(R.id.text_view_price_hint_1);
        priceHint2 = (TextView) v.findViewById(R.id.text_view_price_hint_2);
        errorMsgRow1 = (TextView) v.findViewById(R.id.text_view_error_msg_row_1);
        errorMsgRow2 = (TextView) v.findViewById(R.id.text_view_error_msg_row_2);
        errorMsgHint = (TextView) v.findViewById(R.id.text_view_error_msg_hint);
        deleteButton1 = (Button) v.findViewById(R.id.button_delete_1);
        deleteButton2 = (Button) v.findViewById(R.id.button_delete_2);
        confirmButton = (Button) v.findViewById(R.id.button_popup_confirm);
        cancelButton = (Button) v.findViewById(R.id.button_popup_cancel);
        enableToggle1 = (SwitchButton) v.findViewById(R.id.toggle_button_enable_1);
        enableToggle2 = (SwitchButton) v.findViewById(R.id.toggle_button_enable_2);
        settingRow1 = v.findViewById(R.id.layout_setting_row_1);
        settingRow2 = v.findViewById(R.id.layout_setting_row_2);
        addAlertLayout = v.findViewById(R.id.layout_add_alert);
        dummyUpper = v.findViewById(R.id.view_dummy_upper);
        dummyLower = v.findViewById(R.id.view_dummy_lower);
        inputCodeLayout = v.findViewById(R.id.layout_input_code);
        // Built on the inflated view; the price clicks, symbol handling and back key later show,
        // hide or cancel it.
        keypad = new NumericKeypad(v, setting);
        return v;
    }

    @Override
    protected void initViews(View content) {
        // Cached here so every later label comparison uses the same strings the rows display.
        onceADayText = getString(R.string.price_alert_once_a_day);
        oneOffText = getString(R.string.price_alert_one_off);
        greaterText = getString(R.string.price_alert_greater_short);
        lessText = getString(R.string.price_alert_less_short);
    }

    @Override
    protected void bindListeners(View content) {
        // A fresh Stock gives submitPrice and the hasExtra checks a non-null object before any
        // spread reply arrives.
        stock = new Stock();
        alertType1.setOnClickListener(this);
        alertType2.setOnClickListener(this);
        alertCondition1.setOnClickListener(this);
        alertCondition2.setOnClickListener(this);
        triggerPriceInput1.setOnClickListener(this);
        triggerPriceInput2.setOnClickListener(this);
        deleteButton1.setOnClickListener(this);
        deleteButton2.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        addAlertLayout.setOnClickListener(this);
        dummyUpper.setOnClickListener(this);
        dummyLower.setOnClickListener(this);

        // The hint shows only while the price is empty. Every change, including setText from
        // onStart, the delete buttons and onPause, rechecks the Confirm state.
        triggerPriceInput1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    priceHint1.setVisibility(View.GONE);
                } else {
                    priceHint1.setVisibility(View.VISIBLE);
                }
                refreshConfirmState();
            }
        });

        // Same rule for row 2's hint and Confirm state.
        triggerPriceInput2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    priceHint2.setVisibility(View.GONE);
                } else {
                    priceHint2.setVisibility(View.VISIBLE);
                }
                refreshConfirmState();
            }
        });

        // Lets the back key close the code input first, through onKeyBack.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> onKeyBack(dialog, keyCode, event));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
    }

    /**
     * Returns false whenever the fragment is paused, being removed or detached, so this dialog
     * does not take the request at those times.
     */
    @Override
    public boolean handles(Request request) {
        // 512: quote lookup, 232: bid spread lookup
        return isAdded()
                && isResumed()
                && !isRemoving()
                && !isDetached()
                && (request.getMainFlags() == 512 || request.getMainFlags() == 232);
    }

    /**
     * For HK or US codes, sends a quote lookup for the part of the full code before its last dot
     * and returns false. For any other code, it shows a message instead and returns true.
     */
    @Override
    public boolean onSelected(String code) {
        keypad.cancel();
        if (StockCodes.isHongKongCode(code) || StockCodes.isUsCode(code)) {
            Request request = getRequest(0);
            String fullCode = StockCodes.toFullCode("" + code);
            request.putExtra("code_list", ListUtils.newArrayList(new String[]{fullCode.substring(0, fullCode.lastIndexOf("."))}));
            request.putExtra("language", setting.getIntExtra("language", 0));
            ((BaseActivity) getActivity()).sendRequest(request, this);
            return false;
        } else {
            // Kept in a field so onSymbolDialogClick can dismiss it and restore the last accepted
            // code.
            popupDialog = AppUtils.createMessageDialog(getContext(),
                    getContext().getString(R.string.available_for_hk_us_only),
                    null, view -> onSymbolDialogClick(view));
            popupDialog.show();
            return true;
        }
    }

    /**
     * Sends the keypad value for a spread lookup under the current stockCode.
     */
    @Override
    public boolean onValueSet(float value) {
        submitPrice(stockCode, value);
        return false;
    }

    public void setPriceAlert(PriceAlert priceAlert) {
        this.priceAlert = priceAlert;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setListener(PriceAlertListener listener) {
        this.listener = listener;
    }

    /**
     * Either rebuilds the form from an existing alert or sets up an empty add form, then sets the
     * title for the number of alerts.
     */
    @Override
    public void onStart() {
        super.onStart();
        int total;
        if (priceAlert != null) {
            // "total" is how many stored alerts the rows must show; 0 leaves both rows at their
            // defaults.
            total = priceAlert.getIntExtra("total", 0);
            stockCode = StockCodes.toFullCode(priceAlert.getStringExtra("symbol"));
            // Cut at the last dot so the code has the same form as codes that come back from quote
            // lookups.
            stockCode = stockCode.substring(0, stockCode.lastIndexOf("."));
            symbolInput.setText(stockCode);
            market = StockCodes.detectMarket(stockCode);
            updateMarketIcon();
            // Shows a stored name directly. Without one, the quote request fills the name through
            // onResponse2.
            if (priceAlert.hasExtra("name")) {
                stockName.setText(priceAlert.getStringExtra("name"));
            } else {
                // Request stock name
                Request request = getRequest(0);
                request.putExtra("code_list", ListUtils.newArrayList(new String[]{stockCode}));
                request.putExtra("language", setting.getIntExtra("language", 0));
                ((BaseActivity) getActivity()).sendRequest(request, this);
            }
            if (total != 0) {
                String[] alertTypes = priceAlert.getStringArrayExtra("alert_type");
                int[] repeats = priceAlert.getIntArrayExtra("repeat");
                float[] values = priceAlert.getFloatArrayExtra("value");
                int[] status = priceAlert.getIntArrayExtra("status");
                int decimal = market == StockCodes.Market.US ? -100 : -5;
                // A missing status array counts as both alerts disabled.
                if (status == null) {
                    status = new int[]{0, 0};
                }
                // Starts a spread lookup with the first price now, so the later three-spread
                // checks can find "bid_spread".
                submitPrice(stockCode, values[0]);
                // Case 2 falls through into case 1, so two alerts fill both rows and one alert
                // fills only row 1. Type "U" shows as greater, and repeat 0 shows as one-off.
                switch (total) {
                    case 2:
                        alertCondition2.setText(alertTypes[1].equals("U") ? R.string.price_alert_greater_short : R.string.price_alert_less_short);
                        alertType2.setText(repeats[1] == 0 ? R.string.price_alert_one_off : R.string.price_alert_once_a_day);
                        enableToggle2.setChecked(status[1] == 1);
                        triggerPriceInput2.setText("" + AppUtils.formatWithDigits(values[1], 1, true, decimal));
                    case 1:
                        alertCondition1.setText(alertTypes[0].equals("U") ? R.string.price_alert_greater_short : R.string.price_alert_less_short);
                        alertType1.setText(repeats[0] == 0 ? R.string.price_alert_one_off : R.string.price_alert_once_a_day);
                        enableToggle1.setChecked(status[0] == 1);
                        triggerPriceInput1.setText("" + AppUtils.formatWithDigits(values[0], 1, true, decimal));
                        break;
                    default:
                        break;
                }
            }
        } else { // Dialog for adding price alert
            // The add form starts with both toggles on, and only mode 0 makes the symbol field
            // clickable.
            total = 0;
            stockCode = "";
            enableToggle1.setChecked(true);
            enableToggle2.setChecked(true);
            if (mode == 0)
                symbolInput.setOnClickListener(this);
        }
        // In modify mode with two alerts, this opens row 2 through toggleAlertRows(true).
        updateTitle(total);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause empties row 2's price until resume puts it back. Through its watcher, this
        // shows the hint again and rechecks the confirm button.
        pausedPrice2 = triggerPriceInput2.getText().toString();
        triggerPriceInput2.setText("");
    }

    @Override
    public void onResume() {
        // Clearing the saved text stops a later resume from applying a stale value.
        super.onResume();
        if (pausedPrice2 != null) {
            triggerPriceInput2.setText(pausedPrice2);
            pausedPrice2 = null;
        }
    }

    @Override
    public void onClick(View view) {
        int decimal = market == StockCodes.Market.US ? -100 : -5;
        switch (view.getId()) {
            // Tapping the areas around the dialog or pressing Cancel closes it without saving.
            case R.id.view_dummy_upper:
            case R.id.view_dummy_lower:
            case R.id.button_popup_cancel:
                dismiss();
                break;
            case R.id.layout_add_alert:
                toggleAlertRows(true);
                break;
            case R.id.button_popup_confirm:
                // When validation fails the dialog stays open. Each failing check shows a message,
                // except the HK case that has no spread yet.
                if (listener != null && validateInput()) {
                    listener.savePriceAlert(mode, stockCode,
                            enableToggle1.isChecked(),
                            alertType1.getText().toString(),
                            alertCondition1.getText().toString(),
                            triggerPriceInput1.getText().toString().replace(",", ""),
                            enableToggle2.isChecked(),
                            alertType2.getText().toString(),
                            alertCondition2.getText().toString(),
                            triggerPriceInput2.getText().toString().replace(",", ""));
                    dismiss();
                }
                break;
            case R.id.button_delete_1:
                // When both rows are open, row 2's values move up into row 1 before row 2 closes,
                // so the remaining alert always sits in row 1. With only row 1 open, that row
                // resets to enabled, greater, one-off and an empty price.
                if (settingRow2.getVisibility() == View.VISIBLE) {
                    enableToggle1.setChecked(enableToggle2.isChecked());
                    alertCondition1.setText(alertCondition2.getText());
                    alertType1.setText(alertType2.getText());
                    triggerPriceInput1.setText(triggerPriceInput2.getText());
                    toggleAlertRows(false);
                } else {
                    enableToggle1.setChecked(true);
                    alertCondition1.setText(greaterText);
                    alertType1.setText(oneOffText);
                    triggerPriceInput1.setText("");
                }
                break;
            case R.id.button_delete_2:
                toggleAlertRows(false);
                break;
            case R.id.text_view_symbol_input:
                // Hides the keypad and shows the symbol tooltip with this dialog as its selection
                // listener; closing the tooltip cancels the keypad.
                keypad.hide();
                ((MainActivity) getActivity()).showTooltip(
                        (TextView) view, this, true, 5, false,
                        (dialog) -> keypad.cancel());
                break;
            case R.id.text_view_trigger_price_input_1:
                // Opens the keypad for row 1. For HK with both rows open and a known spread, it
                // refreshes the spread for row 2's price and shows on row 1 the bounds row 1 must
                // stay outside. For example, a row 2 price of 10.00 with spread 0.02 shows 10.06
                // and 9.94.
                keypad.show((TextView) view, market, price -> onPriceSelected1(price));
                if (settingRow2.getVisibility() == View.VISIBLE && stock.hasExtra("bid_spread") && market == StockCodes.Market.HK) {
                    errorMsgRow2.setVisibility(View.GONE);
                    if (!triggerPriceInput2.getText().toString().replace(",", "").equals("")) {
                        float triggerPrice2 = Float.parseFloat(triggerPriceInput2.getText().toString().replace(",", ""));
                        submitPrice(stockCode, triggerPrice2);
                        float price1 = triggerPrice2 - 3 * stock.getFloatExtra("bid_spread", 0);
                        float price2 = triggerPrice2 + 3 * stock.getFloatExtra("bid_spread", 0);
                        // A lower bound below zero falls back to the price itself; 0.05 with
                        // spread 0.02 gives -0.01, so it shows 0.05.
                        if (price1 < 0) {
                            price1 = triggerPrice2;
                        }
                        errorMsgRow1.setText(getString(R.string.price_alert_same_price_err_msg,
                                AppUtils.formatWithDigits(price2, 1, true, decimal),
                                AppUtils.formatWithDigits(price1, 1, true, decimal)));
                        errorMsgRow1.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.text_view_trigger_price_input_2:
                // Mirror of row 1: the bounds come from row 1's price and show on row 2.
                keypad.show((TextView) view, market, price -> onPriceSelected2(price));
                if (settingRow1.getVisibility() == View.VISIBLE && stock.hasExtra("bid_spread") && market == StockCodes.Market.HK) {
                    errorMsgRow1.setVisibility(View.GONE);
                    if (!triggerPriceInput1.getText().toString().replace(",", "").equals("")) {
                        float triggerPrice1 = Float.parseFloat(triggerPriceInput1.getText().toString().replace(",", ""));
                        submitPrice(stockCode, triggerPrice1);
                        float price1 = triggerPrice1 - 3 * stock.getFloatExtra("bid_spread", 0);
                        float price2 = triggerPrice1 + 3 * stock.getFloatExtra("bid_spread", 0);
                        if (price1 < 0) {
                            price1 = triggerPrice1;
                        }
                        errorMsgRow2.setText(getString(R.string.price_alert_same_price_err_msg,
                                AppUtils.formatWithDigits(price2, 1, true, decimal),
                                AppUtils.formatWithDigits(price1, 1, true, decimal)));
                        errorMsgRow2.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Switches between once-a-day and one-off; any other text is left as it is.
            case R.id.text_view_alert_type_1:
            case R.id.text_view_alert_type_2:
                TextView v = (TextView) view;
                String text = v.getText().toString();
                if (text.equals(onceADayText)) {
                    v.setText(oneOffText);
                } else if (text.equals(oneOffText)) {
                    v.setText(onceADayText);
                }
                break;
            // Switches between greater and less; any other text is left as it is.
            case R.id.text_view_alert_condition_1:
            case R.id.text_view_alert_condition_2:
                v = (TextView) view;
                text = v.getText().toString();
                if (text.equals(greaterText)) {
                    v.setText(lessText);
                } else if (text.equals(lessText)) {
                    v.setText(greaterText);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse2(Response response) {
        // A missing status reads as 5, so only an explicit 0 is processed.
        if (response.getIntExtra("status", 5) != 0)
            return;
        Request request = (Request) response.getParcelableExtra("request");
        switch (request.getMainFlags()) {
            case 512:
                ArrayList<Stock> body = response.getParcelableArrayListExtra("body");
                // An empty body means the code was not found.
                if (body.size() > 0) {
                    // A delayed US quote shows the HK/US-only message and leaves stockCode
                    // unchanged, so the symbol field below goes back to the previous code.
                    if (StockCodes.isUsCode(body.get(0).getStringExtra("code")) && body.get(0).getBooleanExtra("is_delay", false)) {
                        AppUtils.createMessageDialog(getContext(),
                                getContext().getString(R.string.available_for_hk_us_only),
                                null, view -> {
                        }).show();
                    } else {
                        stockCode = body.get(0).getStringExtra("code");
                        String desp1 = body.get(0).getStringExtra("desp");
                        // Prefers "desp_2" when it is non-empty, otherwise "desp".
                        String desp2 = TextUtils.isEmpty(body.get(0).getStringExtra("desp_2")) ? desp1 : body.get(0).getStringExtra("desp_2");
                        stockName.setText(desp2);
                        // Recomputes the market from the new code, and rechecks Confirm now that a
                        // code exists.
                        updateMarketIcon();
                        refreshConfirmState();
                    }
                    symbolInput.setText(stockCode);
                    return;
                }
                AppUtils.createSimpleDialog(getActivity(),
                        getString(R.string.incorrect_code), getString(R.string.confirm), null).show();
                break;
            case 232:
                // Replaces the shared stock with the Stock carried in the request, which is where
                // the "bid_spread" read by the checks comes from.
                stock = (Stock) request.getParcelableExtra("code");
                break;
            default:
                break;
        }
    }

    /**
     * Consumes back only while the code input is visible; otherwise the dialog handles back
     * normally.
     */
    private boolean onKeyBack(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && inputCodeLayout.getVisibility() == View.VISIBLE) {
            keypad.cancel();
            return true;
        }
        return false;
    }

    /**
     * Passing true opens row 2 and may prefill its condition and price; passing false closes row 2
     * and resets it.
     */
    private void toggleAlertRows(boolean confirmed) {
        if (confirmed) {
            deleteButton2.setVisibility(View.VISIBLE);
            deleteButton1.setVisibility(View.VISIBLE);
            settingRow2.setVisibility(View.VISIBLE);
            errorMsgRow2.setVisibility(View.GONE);
            addAlertLayout.setVisibility(View.GONE);
            errorMsgHint.setVisibility(View.VISIBLE);
            boolean greaterCond = false;
            // When modifying, and row 2 already has a price or there is no stored alert, row 2's
            // condition is kept. Otherwise it is set opposite to row 1. greaterCond records
            // whether row 2 ends up as greater.
            if (mode != 0 && (priceAlert == null || !triggerPriceInput2.getText().toString().equals(""))) {
                errorMsgRow2.setVisibility(View.GONE);
                greaterCond = alertCondition2.getText().toString().equals(greaterText);
            } else {
                // second condition defaults to the opposite of the first
                String temp = alertCondition1.getText().toString();
                if (temp.equals(greaterText)) {
                    alertCondition2.setText(lessText);
                } else if (temp.equals(lessText)) {
                    alertCondition2.setText(greaterText);
                    greaterCond = true;
                }
            }
            String triggerPrice1 = triggerPriceInput1.getText().toString().replace(",", "");
            if (!triggerPrice1.equals("")) {
                // Prefills row 2 only in add mode, or for a stored alert whose row 2 price is
                // empty. For HK with a known spread it puts row 2 three spreads above or below row
                // 1. For example, row 1 at 10.00 with spread 0.01 and greaterCond set gives 10.03,
                // and the message shows 10.03 and 9.97.
                if (mode == 0 || (priceAlert != null && triggerPriceInput2.getText().toString().equals(""))) {
                    if (!triggerPrice1.equals("") && stock.hasExtra("bid_spread")) {
                        if (market == StockCodes.Market.HK) {
                            float price1 = Float.parseFloat(triggerPrice1) - 3 * stock.getFloatExtra("bid_spread", 0);
                            float price2 = Float.parseFloat(triggerPrice1) + 3 * stock.getFloatExtra("bid_spread", 0);
                            if (price1 < 0) {
                                price1 = Float.parseFloat(triggerPrice1);
                            }
                            int decimal = market == StockCodes.Market.US ? -100 : -5;
                            if (greaterCond) {
                                triggerPriceInput2.setText(AppUtils.formatWithDigits(price2, 1, true, decimal));
                            } else {
                                triggerPriceInput2.setText(AppUtils.formatWithDigits(price1, 1, true, decimal));
                            }
                            errorMsgRow2.setText(getString(R.string.price_alert_same_price_err_msg,
                                    AppUtils.formatWithDigits(price2, 1, true, decimal),
                                    AppUtils.formatWithDigits(price1, 1, true, decimal)));
                            errorMsgRow2.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } else {
            // Clearing the price triggers row 2's watcher, which rechecks Confirm; the toggle and
            // buttons return to their add-state defaults.
            settingRow2.setVisibility(View.GONE);
            errorMsgRow1.setVisibility(View.GONE);
            errorMsgRow2.setVisibility(View.GONE);
            triggerPriceInput2.setText("");
            addAlertLayout.setVisibility(View.VISIBLE);
            enableToggle2.setChecked(true);
            deleteButton2.setVisibility(View.GONE);
            deleteButton1.setVisibility(View.GONE);
        }
    }

    /**
     * Mode 0 shows the hint only for more than one alert. Mode 1 with more than one alert opens
     * row 2. Any other mode leaves the title unchanged.
     */
    private void updateTitle(int totalAlerts) {
        switch (mode) {
            case 0:
                titleText.setText(R.string.price_alert_popup_add_title);
                if (totalAlerts > 1) {
                    errorMsgHint.setVisibility(View.VISIBLE);
                } else {
                    errorMsgHint.setVisibility(View.GONE);
                }
                break;
            case 1:
                titleText.setText(R.string.price_alert_popup_modify_title);
                if (totalAlerts > 1) {
                    toggleAlertRows(true);
                    errorMsgHint.setVisibility(View.VISIBLE);
                } else {
                    errorMsgHint.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    private void updateMarketIcon() {
        // Recomputes market from stockCode on every call. HK changes only the hint text, while US
        // also makes the hint visible.
        this.market = StockCodes.detectMarket(stockCode);
        switch (market) {
            case HK:
                marketIcon.setImageResource(R.drawable.stock_search_market_hk);
                errorMsgHint.setText(getString(R.string.price_alert_dialog_3_spreads_hint));
                break;
            case US:
                marketIcon.setImageResource(R.drawable.stock_search_market_us);
                errorMsgHint.setText(getString(R.string.price_alert_dialog_hint_us));
                errorMsgHint.setVisibility(View.VISIBLE);
                break;
            default:
                marketIcon.setImageDrawable(null);
                errorMsgHint.setText("");
        }

    }

    /**
     * Sends the same price as both bid and ask with this dialog as handler. The flag-232 reply
     * then replaces the shared stock in onResponse2.
     */
    private void submitPrice(String code, float price) {
        stock.putExtra("code", code);
        stock.putExtra("bid", price);
        stock.putExtra("ask", price);
        ((MainActivity) getActivity()).attachSpreads(stock, this);
    }

    /**
     * Checks run in order: empty symbol, empty price in a visible row, equal US prices compared as
     * raw text, HK without a known spread, which fails silently, and HK prices closer than three
     * spreads. For example, with p1 10 and spread 0.01, p2 must be at most 9.97 or at least 10.03,
     * so 10.02 fails.
     */
    private boolean validateInput() {
        boolean isTwoCondDisplayed = settingRow2.getVisibility() == View.VISIBLE;
        if (symbolInput.getText().toString().equals("")) {
            AppUtils.createSimpleDialog(getActivity(),
                    getString(R.string.incorrect_code), getString(R.string.confirm), null).show();
            return false;
        }
        if (triggerPriceInput1.getText().toString().equals("") ||
                isTwoCondDisplayed && triggerPriceInput2.getText().toString().equals("")) {
            AppUtils.createSimpleDialog(getActivity(),
                    getString(R.string.price_alert_empty_input_err_msg), getString(R.string.confirm), null).show();
            return false;
        } else if (market == StockCodes.Market.US && isTwoCondDisplayed && triggerPriceInput1.getText().toString().equals(triggerPriceInput2.getText().toString())) {
            AppUtils.createSimpleDialog(getActivity(),
                    getString(R.string.price_alert_same_price_err_msg_us), getString(R.string.confirm), null).show();
            return false;
        } else if (!stock.hasExtra("bid_spread") && market == StockCodes.Market.HK) {
            return false;
        } else if (settingRow2.getVisibility() == View.VISIBLE && market == StockCodes.Market.HK) {
            float spread = stock.getFloatExtra("bid_spread", 0);
            float p1 = Float.parseFloat(triggerPriceInput1.getText().toString().replace(",", ""));
            float p2 = Float.parseFloat(triggerPriceInput2.getText().toString().replace(",", ""));
            if (!((p2 <= p1 - 3 * spread) || (p2 >= p1 + 3 * spread))) {
                AppUtils.createSimpleDialog(getActivity(),
                        getString(R.string.price_alert_price_range_err_msg), getString(R.string.confirm), null).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Both rows send the keypad value to submitPrice, so the spread follows the latest chosen
     * price.
     */
    private void onPriceSelected1(float price) {
        submitPrice(stockCode, price);
    }

    private void onPriceSelected2(float price) {
        submitPrice(stockCode, price);
    }

    /**
     * Puts back the last accepted code (empty if there is none yet) after an HK/US-only refusal,
     * and refreshes the market icon to match.
     */
    private void onSymbolDialogClick(View v) {
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
        symbolInput.setText(stockCode);
        updateMarketIcon();
    }

    /**
     * By checking the contents of the text views, this method decides whether the confirm
     * button should be enabled.
     */
    private void refreshConfirmState() {
        // Hidden rows never block Confirm. It is enabled only with a non-empty code, the code
        // input closed, and a price in every visible row.
        boolean disabled =
                stockCode == null || // no stock selected
                        TextUtils.isEmpty(stockCode) ||
                        inputCodeLayout.getVisibility() == View.VISIBLE ||
                        (settingRow1.getVisibility() == View.VISIBLE && TextUtils.isEmpty(triggerPriceInput1.getText().toString())) ||
                        (settingRow2.getVisibility() == View.VISIBLE && TextUtils.isEmpty(triggerPriceInput2.getText().toString()));
        confirmButton.setEnabled(!disabled);
    }
}
