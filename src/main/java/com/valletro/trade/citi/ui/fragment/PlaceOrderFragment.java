/*
 * Order-entry screen for buying or selling one stock on the Hong Kong market. A child quote
 * fragment reports the chosen stock through onUpdated, which resets per-stock state and starts a
 * holding inquiry on an executor; HoldingQueryCallback then fills the holding fields, lot size and
 * currency, and a settlement-account listener fills buying power. The user picks side, order type,
 * date, prices and quantity, and a TextWatcher enables the activity's buttons only when the
 * visible inputs are filled and a buy fits the buying power. Confirming checks the stop-loss
 * prices and sends an encrypted preprocess request; OrderValidateCallback then switches the
 * fragment to ORDER_CONFIRMATION with a child confirmation fragment, and refreshOrderOptions
 * switches it back. Network replies arrive off the main thread and are posted to mainHandler or a
 * view before any view changes.
 */
package com.valletro.trade.citi.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valletro.trade.citi.ui.PlaceOrderActivity;
import com.valletro.trade.common.util.SmartPopupWindow;

import app.trading2.ColorIds;
import app.trading2.LanguageCodes;
import app.trading2.LayoutIds;
import app.trading2.StringIds;
import app.trading2.TradingManager;
import core.ViewIds;

import app.dialog2.DecimalPadFragment;
import app.dialog2.ListPickerFragment;

import app.model.CurrencyInfo;
import app.model.OrderLabel;
import app.model.AmendedOrderDetail;
import app.model.OrderRequest;
import app.model.SettlementAccountsData;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.model.EncryptedRequest;
import app.model.OptionItem;

import app.network.ApiClient;
import app.network.QuoteFetcher;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import app.model.Quote;

import app.util3.AppUtils;
import app.util3.Logger2;
import app.util3.SimpleLifecycleCallback;

import widget.PanelView;

public class PlaceOrderFragment extends BaseOrderFragment implements BaseOrderFragment.Listener {

    public static final String TAG = "p1";
    private TextView dateText;
    private View quantityRow;
    private TextView orderTypeText;
    private View popupView;
    private SmartPopupWindow infoPopup;
    private TextView lotSizeText;
    private TextView statusText;
    private TextView buyingPowerLabel;
    private TextView updateTimeText;
    private View priceRow;
    private TextView popupText;
    private View buyingPowerRow;
    /**
     * Read from the "km" argument: 0 keeps both tabs disabled until a stock is chosen, 1 shows
     * only the buy tab and 2 shows only the sell tab.
     */
    private int mode = 0;
    private PanelView pricePanel;
    private View dateRow;
    private PanelView watchlistPanel;
    private PanelView delayedQuotePanel;
    private View stopPriceRow;
    private TextView profitText;
    private View sellTab;
    private StockQuoteFragment2 quoteFragment2;
    private View orderConfirmView;
    private TextView stockNameText;
    private PanelView stockPanel;
    private TextView stopPriceText;
    private View infoButton;

    private ScrollView scrollView;
    /**
     * The stock currently being ordered; null until the quote fragment first reports one through
     * onUpdated.
     */
    private Quote selectedStock;
    private PanelView buyingPowerPanel;
    private TextView priceText;
    private TextView profitPercentText;
    private View tabContent;
    private TextView avgPriceText;
    private View buyTab;
    private StockQuoteFragment quoteFragment;
    private TextView quantityText;
    private TextView buyingPowerText;
    private View stopLimitRow;
    private TextView sellableQtyText;
    private TextView stopLimitPriceText;
    private TextView amountText;
    /**
     * Trade dates for the picker, shown as dd/MM/yyyy. Market-type orders always send the first
     * entry.
     */
    private List<OptionItem> dateOptions;
    /**
     * Picker items for sell and buy order types, built in initOrderOptions from the reference data
     * in that data's order, labelled in the current language.
     */
    private List<OptionItem> sellOptions;
    private List<OptionItem> buyOptions;
    /**
     * Handler on the main looper; network callbacks post through it so they never touch views from
     * a background thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Board lot of the selected stock from the holding reply; 0 means not yet known and disables
     * the quantity step buttons.
     */
    private int lotSize;
    /**
     * Currency of the selected stock from the holding reply. It is empty after a stock change,
     * which keeps the submit button disabled, and it selects the settlement account for buying
     * power and for the order.
     */
    private String currency;

    /**
     * Registered in initOrderOptions and removed in onDestroyView. When onLoginCompleted fires, it
     * shows the balance of the settlement account whose currency matches the selected stock.
     */
    private SimpleLifecycleCallback stockUpdateListener = new SimpleLifecycleCallback() {
        private void showBalance(CurrencyInfo info) {
            buyingPowerText.setText(AppUtils.formatLabeledValue(info.currency, AppUtils.parseDoubleOrNaN(info.balance)));
            buyingPowerPanel.hideLoading();
        }

        private void showNoBalance() {
            buyingPowerText.setText(StringIds.placeholder);
            buyingPowerPanel.hideLoading();
        }

        @Override
        public void onLoginCompleted() {
            SettlementAccountsData data = TradingManager.getCitiTradingManager().getSettlementAccounts();
            boolean found = false;
            // First pass: exact match, for example currency "HKD" with accounts HKD and USD shows
            // the HKD balance.
            for (CurrencyInfo info : data.currencyAccounts) {
                if (currency != null && currency.equals(info.currency)) {
                    // The view update is posted so it always runs on the view's UI thread.
                    buyingPowerText.post(() -> showBalance(info));
                    found = true;
                    break;
                }
            }
            // CNH and CNY share one settlement account
            if (!found && currency != null && (currency.equalsIgnoreCase("CNH") || currency.equalsIgnoreCase("CNY"))) {
                for (CurrencyInfo info : data.currencyAccounts) {
                    if (info.currency.equals("CNH") || info.currency.equals("CNY")) {
                        buyingPowerText.post(() -> showBalance(info));
                        found = true;
                        break;
                    }
                }
            }
            // Neither pass matched, or no currency is known yet: buying power shows the
            // placeholder, which keeps the submit button disabled.
            if (!found) {
                buyingPowerText.post(() -> showNoBalance());
            }
        }
    };

    /**
     * One listener shared by every order-type picker; a selection reconfigures the form through
     * onOrderTypeChanged.
     */
    private ListPickerFragment.OnItemSelectedListener optionSelectListener = item -> onOrderTypeChanged(item);

    // enables the submit button once all visible inputs are filled in
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // A placeholder buying power means no balance is known, so the order cannot be
            // submitted. validatePriceRange also recolours the amount and balance as a side
            // effect.
            boolean enabled = !TextUtils.isEmpty(quantityText.getText().toString())
                    && !TextUtils.isEmpty(currency)
                    && !buyingPowerText.getText().toString().equals(getString(StringIds.placeholder))
                    && validatePriceRange();
            // Market and at-auction market orders put a fixed label into the price view, so they
            // pass this emptiness check without a typed price.
            if (priceRow.getVisibility() == View.VISIBLE && TextUtils.isEmpty(priceText.getText().toString())) {
                enabled = false;
            }
            // Both stop rows are shown only for stop-loss types, and then both values are
            // required. The stop-market type fills the stop-limit view with a fixed label, so it
            // passes.
            if (stopLimitRow.getVisibility() == View.VISIBLE && stopPriceRow.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(stopLimitPriceText.getText().toString())) {
                    enabled = false;
                }
                if (TextUtils.isEmpty(stopPriceText.getText().toString())) {
                    enabled = false;
                }
            }
            if (getActivity() != null) {
                ((PlaceOrderActivity) getActivity()).setButtonsEnabled(enabled, true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }
    };

    /**
     * Static request builders that run on executor threads. Each one fills an OrderRequest from
     * the trading manager's session data and the fragment's inputs, encrypts it, serializes it
     * with Gson and posts it asynchronously with a reply callback.
     */
    private static class ApiCall {

        static void validateOrder(PlaceOrderFragment fragment) {
            OrderRequest req = new OrderRequest();
            req.customerId = TradingManager.getCitiTradingManager().getTokenData().userId;
            req.accountId = TradingManager.getCitiTradingManager().getSettlementAccounts().accountId;
            req.token = TradingManager.getCitiTradingManager().getTokenData().getToken();
            req.market = "HONGKONG_STOCK_MARKET";
            req.stockCode = fragment.selectedStock.code;
            req.currency = fragment.currency;

            // The side is taken from the tab selection; the sell tab is the only other choice.
            req.side = (fragment.buyTab.isSelected() ? "BUY" : "SELL");
            // The displayed localized label is mapped back to its order-type code using the list
            // for the current side.
            req.orderType = fragment.findOrderTypeCode(fragment.orderTypeText.getText().toString(), fragment.buyTab.isSelected() ?
                TradingManager.getCitiTradingManager().getBaseRefData().buyOrderTypes : TradingManager.getCitiTradingManager().getBaseRefData().sellOrderTypes
            );
            // The settlement account is chosen by the stock's currency, with CNY and CNH able to
            // stand for each other.
            req.settlementAccountId = fragment.findCurrency(fragment.currency).accountId;

            // Dates are shown as dd/MM/yyyy but sent as yyyy-MM-dd. Locale.US keeps the digits
            // ASCII whatever the device locale.
            SimpleDateFormat sentDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat shownDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            // Market, at-auction market and stop-loss market orders send the first trade date,
            // matching their disabled date row; the limit types send the chosen date. A parse
            // failure only logs and leaves tradeDate unset.
            switch (req.orderType) {
                case "MARKET_ORDER":
                    try {
                        req.tradeDate = sentDateFormat.format(shownDateFormat.parse(fragment.dateOptions.get(0).text));
                    } catch (Exception e) {
                        Logger2.error(TAG, e);
                    }
                    break;
                case "NORMAL_LIMIT_ORDER":
                    // Limit prices are sent exactly as displayed.
                    req.price = fragment.priceText.getText().toString();
                    try {
                        req.tradeDate = sentDateFormat.format(shownDateFormat.parse(fragment.dateText.getText().toString()));
                    } catch (Exception e) {
                        Logger2.error(TAG, e);
                    }
                    break;
                case "AT_AUCTION_MARKET_ORDER":
                    try {
                        req.tradeDate = sentDateFormat.format(shownDateFormat.parse(fragment.dateOptions.get(0).text));
                    } catch (Exception e) {
                        Logger2.error(TAG, e);
                    }
                    break;
                case "AT_AUCTION_LIMIT_ORDER":
                    req.price = fragment.priceText.getText().toString();
                    try {
                        req.tradeDate = sentDateFormat.format(shownDateFormat.parse(fragment.dateText.getText().toString()));
                    } catch (Exception e) {
                        Logger2.error(TAG, e);
                    }
                    break;
                case "STOP_LOSS_ORDER":
                    // Stop-loss orders send both prices; the stop-market case below sends only the
                    // stop price.
                    req.stopPrice = fragment.stopPriceText.getText().toString();
                    req.stopLimitPrice = fragment.stopLimitPriceText.getText().toString();
                    try {
                        req.tradeDate = sentDateFormat.format(shownDateFormat.parse(fragment.dateText.getText().toString()));
                    } catch (Exception e) {
                        Logger2.error(TAG, e);
                    }
                    break;
                case "STOP_LOSS_MARKET_ORDER":
                    req.stopPrice = fragment.stopPriceText.getText().toString();
                    try {
                        req.tradeDate = sentDateFormat.format(shownDateFormat.parse(fragment.dateOptions.get(0).text));
                    } catch (Exception e) {
                        Logger2.error(TAG, e);
                    }
                    break;
            }

            // The commas added by formatting are stripped before parsing, so "12,000" is sent as
            // "12000"; text that cannot be parsed is sent as "0".
            req.quantity = String.valueOf(
                AppUtils.parseIntOrZero(fragment.quantityText.getText().toString().replaceAll(",", ""))
            );
            // The language code is picked by the trading manager's current language index.
            req.language = LanguageCodes.languageCodes[
                TradingManager.getCitiTradingManager().getLanguageIndex()
            ];

            // The request is encrypted and then serialized. If this fails, the error is logged,
            // nothing is sent and a network error is shown.
            try {
                EncryptedRequest enc = TradingManager.getCitiTradingManager().buildRequest(req);
                String payload = TradingManager.getCitiTradingManager().getGson().toJson(enc);
                ApiClient.getInstance().postJsonAsync(
                    "https://api.example/trade/BrokerageEquityOrderPreprocess",
                    payload,
                    new OrderValidateCallback(fragment)
                );
            } catch (Exception e) {
                Logger2.error(TAG, e);
                // Building or encrypting failed, so nothing was sent. A throwaway callback is
                // created only to show the network-error dialog on the main thread and hide
                // progress.
                getMainHandler(fragment).post(new OrderValidateCallback(fragment)::showValidateNetworkError);
            }
        }

        /**
         * Same pattern for the holding inquiry; this request needs no token, side or price. An
         * encryption failure is only logged, and no reply handler runs.
         */
        static void queryHolding(PlaceOrderFragment fragment, String code) {
            OrderRequest req = new OrderRequest();
            req.customerId = TradingManager.getCitiTradingManager().getTokenData().userId;
            req.accountId = TradingManager.getCitiTradingManager().getSettlementAccounts().accountId;
            req.stockCode = code;
            req.market = "HONGKONG_STOCK_MARKET";
            req.language = LanguageCodes.languageCodes[
                TradingManager.getInstance().getLanguageIndex()
            ];

            try {
                EncryptedRequest enc = TradingManager.getCitiTradingManager().buildRequest(req);
                String payload = TradingManager.getCitiTradingManager().getGson().toJson(enc);
                ApiClient.getInstance().postJsonAsync(
                    "https://api.example/trade/BrokerageEquityStockHoldingInquiry",
                    payload,
                    new HoldingQueryCallback(fragment)
                );
            } catch (Exception e) {
                Logger2.warn(TAG, "Encryption Error", e);
            }
        }
    }

    private void showInfoPopup(View anchor) {
        // The popup text, the exchange notice, is set once in onViewCreated.
        infoPopup.showAsDropDownClipped(anchor, 1, 0);
    }

    /**
     * Switching side re-runs refreshOrderOptions, which reselects the normal limit order for the
     * new side and clears the inputs.
     */
    private void onSellTabClicked(View view) {
        tabContent.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        buyTab.setSelected(false);
        sellTab.setSelected(true);
        refreshOrderOptions();
    }

    /**
     * The list offered depends on which tab is selected, so the buy and sell order types stay
     * separate.
     */
    private void showOptionList(View view) {
        ListPickerFragment.newInstance(
            getString(StringIds.orderTypeTitle),
            buyTab.isSelected() ? buyOptions : sellOptions,
            optionSelectListener
        ).show(getChildFragmentManager(), ListPickerFragment.TAG);
    }

    private void applyDate(OptionItem item) {
        dateText.setText(item.text);
    }

    /**
     * The date picker opens only when at least one trade date parsed.
     */
    private void onDateClicked(View view) {
        if (dateOptions == null || dateOptions.isEmpty()) return;
        ListPickerFragment.newInstance(getString(StringIds.dateTitle), dateOptions, item -> applyDate(item)).show(getChildFragmentManager(), ListPickerFragment.TAG);
    }

    /**
     * Does nothing until a lot size is known. Otherwise the parsed quantity, with commas stripped,
     * is moved by roundToStep using the lot size, then reformatted and the estimate recomputed.
     */
    private void onIncreaseQuantity(View view) {
        if (lotSize <= 0) return;
        long qty = AppUtils.parseLongOrZero(quantityText.getText().toString().replaceAll(",", ""));
        quantityText.setText(AppUtils.formatLong(
            AppUtils.roundToStep(true, qty, lotSize)
        ));
        updateEstimatedAmount();
    }

    /**
     * Mirror of onIncreaseQuantity with the step direction flag set to false.
     */
    private void onDecreaseQuantity(View view) {
        if (lotSize <= 0) return;
        long qty = AppUtils.parseLongOrZero(quantityText.getText().toString().replaceAll(",", ""));
        quantityText.setText(AppUtils.formatLong(
            AppUtils.roundToStep(false, qty, lotSize)
        ));
        updateEstimatedAmount();
    }

    private void scrollToOffset(int offset) {
        scrollView.smoothScrollTo(0, offset);
    }

    /**
     * The decimal pad is bound to the price view through setDisplay; the listener only recomputes
     * the estimate.
     */
    private void showPricePicker(View view) {
        DecimalPadFragment pad = new DecimalPadFragment();
        pad.setAllowDecimal(true);
        pad.setDigitLimits(15, 3);
        pad.setDisplay(priceText);
        pad.setListener(new PriceSelectListener(this));
        pad.show(getChildFragmentManager(), DecimalPadFragment.TAG);

        // Adding the tops of the row, its parent and its grandparent gives the row's offset inside
        // the scroll content. The scroll is posted so it runs after the current UI work.
        int offset = priceRow.getTop() + ((View) priceRow.getParent()).getTop() + ((View) priceRow.getParent().getParent()).getTop();
        scrollView.post(() -> scrollToOffset(offset));
    }

    /**
     * Runs on the main thread through postOrderResult. The step must change before the activity
     * syncs and updates its buttons so they reflect the confirmation step, and then the
     * confirmation child replaces the container contents.
     */
    private void onOrderPlaced(AmendedOrderDetail detail) {
        orderConfirmView.setVisibility(View.VISIBLE);
        setOrderStep(OrderStep.ORDER_CONFIRMATION);
        ((PlaceOrderActivity) getActivity()).syncStep();
        ((PlaceOrderActivity) getActivity()).updateButtons();
        getChildFragmentManager().beginTransaction()
            .replace(ViewIds.confirmContainer, OrderConfirmationFragment.newInstance(detail), OrderConfirmationFragment.TAG)
            .commit();
    }

    /**
     * The mode and initial stock code travel as arguments so they are restored with the fragment;
     * onViewCreated reads them back.
     */
    public static PlaceOrderFragment newInstance(int mode, String code) {
        PlaceOrderFragment f = new PlaceOrderFragment();
        f.setOrderStep(OrderStep.PLACE_ORDER);
        Bundle args = new Bundle();
        args.putInt("km", mode);
        args.putString("kib", code);
        f.setArguments(args);
        return f;
    }

    private void postOrderResult(AmendedOrderDetail detail) {
        mainHandler.post(() -> onOrderPlaced(detail));
    }

    /**
     * Request building and encryption are moved off the UI thread onto the trading manager's
     * executor.
     */
    private void requestOrderPreprocess() {
        TradingManager.getInstance().getExecutor().submit(() -> ApiCall.validateOrder(this));
    }

    /**
     * In PLACE_ORDER it reselects the normal limit order for the current side and applies it,
     * which clears every input. In ORDER_CONFIRMATION it removes the confirmation child, returns
     * to PLACE_ORDER, updates the activity and then calls itself once to run the PLACE_ORDER
     * branch.
     */
    public void refreshOrderOptions() {
        switch (getOrderStep()) {
            case PLACE_ORDER: {
                List<OptionItem> list = buyTab.isSelected() ? buyOptions : sellOptions;
                List<OrderLabel> cats = buyTab.isSelected() ? TradingManager.getCitiTradingManager().getBaseRefData().buyOrderTypes : TradingManager.getCitiTradingManager().getBaseRefData().sellOrderTypes;
                for (OptionItem item : list) {
                    // The assignment inside the condition sets the selected flag on every item,
                    // true only for the normal limit order and false for all others, so the picker
                    // shows one tick.
                    if ((item.selected = "NORMAL_LIMIT_ORDER".equals(findOrderTypeCode(item.text, cats)))) {
                        optionSelectListener.onItemSelected(item);
                    }
                }
                break;
            }
            case ORDER_CONFIRMATION:
                Fragment confirm = getChildFragmentManager().findFragmentByTag(OrderConfirmationFragment.TAG);
                if (confirm != null) {
                    getChildFragmentManager().beginTransaction().remove(confirm).commit();
                }
                orderConfirmView.setVisibility(View.GONE);
                setOrderStep(OrderStep.PLACE_ORDER);
                ((PlaceOrderActivity) getActivity()).syncStep();
                ((PlaceOrderActivity) getActivity()).updateButtons();
                // Setting the same text again fires inputWatcher so the button state is recomputed
                // for the editable step.
                quantityText.setText(quantityText.getText());
                refreshOrderOptions();
                break;
        }
    }

    private void queryHolding(String code) {
        ApiCall.queryHolding(this, code);
    }

    /**
     * Puts every panel back into loading, clears lot size and currency, then queries the holding
     * for the new code on the executor. HoldingQueryCallback later fills the fields and stops the
     * loading.
     */
    private void resetForStock(String code) {
        stockNameText.setText("");
        stockPanel.showLoading();
        pricePanel.showLoading();
        delayedQuotePanel.showLoading();
        watchlistPanel.showLoading();
        buyingPowerPanel.showLoading();
        updateTimeText.setText(getString(StringIds.updateTimeFormat, getString(StringIds.placeholder)));
        lotSize = 0;
        currency = "";
        TradingManager.getCitiTradingManager().getExecutor().submit(() -> queryHolding(code));
    }

    /**
     * Computes price times quantity for limit types (using the price) and stop types (using the
     * stop price); for example 2.5 and "1,000" give 2500 formatted with the stock's currency.
     * Market types return without changing the amount text, and so does an empty price or
     * quantity.
     */
    private void updateEstimatedAmount() {
        TextView target;
        int labelRes;
        String cat = findOrderTypeCode(orderTypeText.getText().toString(), buyTab.isSelected() ?
            TradingManager.getCitiTradingManager().getBaseRefData().buyOrderTypes : TradingManager.getCitiTradingManager().getBaseRefData().sellOrderTypes);
        switch (cat) {
            case "AT_AUCTION_LIMIT_ORDER":
            case "NORMAL_LIMIT_ORDER":
                labelRes = StringIds.priceLabel;
                target = priceText;
                break;
            case "STOP_LOSS_ORDER":
            case "STOP_LOSS_MARKET_ORDER":
                labelRes = StringIds.stopPriceLabel;
                target = stopPriceText;
                break;
            default:
                return;
        }
        if (TextUtils.isEmpty(target.getText().toString()) || TextUtils.isEmpty(quantityText.getText().toString())) {
            return;
        }
        double val = AppUtils.parseDoubleOrNaN(target.getText().toString());
        long qty = AppUtils.parseLongOrZero(quantityText.getText().toString().replaceAll(",", ""));
        amountText.setText(getString(StringIds.estimatedAmountFormat, getString(labelRes), AppUtils.formatLabeledPrice(selectedStock.currency, val * qty)));
        // Re-setting the quantity fires inputWatcher, so the button check sees the amount that was
        // just written.
        quantityText.setText(quantityText.getText());
    }

    /**
     * Only a plain stop-loss order is checked: a stop-limit price above the stop price, for
     * example stop 10 with limit 10.5, shows a dialog and blocks submission, while equal prices
     * pass. Double.compare ranks NaN above every number, so an unparsable limit price is also
     * rejected.
     */
    private boolean validateStopLoss() {
        String cat = findOrderTypeCode(
            orderTypeText.getText().toString(),
            buyTab.isSelected() ?
                TradingManager.getCitiTradingManager().getBaseRefData().buyOrderTypes :
                TradingManager.getCitiTradingManager().getBaseRefData().sellOrderTypes
        );
        switch (cat) {
            case "STOP_LOSS_ORDER": {
                double stop = AppUtils.parseDoubleOrNaN(stopPriceText.getText().toString());
                double limit = AppUtils.parseDoubleOrNaN(stopLimitPriceText.getText().toString());
                if (Double.compare(limit, stop) > 0) {
                    AppUtils.showMessageDialog(getActivity(), getString(StringIds.stopLimitTooHigh));
                    return false;
                }
                break;
            }
        }
        return true;
    }

    /**
     * Applies only to buys while both the buying power and the amount are visible. Both texts are
     * reduced to digits and dots, so "HKD 12,345.60" becomes "12345.60". An empty or NaN result,
     * or an amount above the balance, colours them as a warning and returns false. Every other
     * case restores the normal colours and returns true.
     */
    private boolean validatePriceRange() {
        if (buyTab.isSelected() && buyingPowerText.getVisibility() == View.VISIBLE && amountText.getVisibility() == View.VISIBLE) {
            String balanceStr = buyingPowerText.getText().toString().replaceAll("[^\\d.]", "");
            String amtStr = amountText.getText().toString().replaceAll("[^\\d.]", "");
            if (TextUtils.isEmpty(balanceStr) || TextUtils.isEmpty(amtStr)) return false;
            double balance = AppUtils.parseDoubleOrNaN(balanceStr);
            double amt = AppUtils.parseDoubleOrNaN(amtStr);
            if (Double.isNaN(balance) || Double.isNaN(amt) || Double.compare(amt, balance) > 0) {
                buyingPowerLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.warning));
                buyingPowerText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.warning));
                amountText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.warning));
                return false;
            }
        }
        buyingPowerLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.normalText));
        buyingPowerText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.normalText));
        amountText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.normalText));
        return true;
    }

    /**
     * Listener callback from the quote child fragment. In mode 0 with no stock yet, the tabs are
     * enabled and the user is prompted to choose a side.
     */
    @Override
    public void onUpdated(Object value) {
        Logger2.debug(TAG, "[onValueChanged]");
        if (selectedStock == null && mode == 0) {
            buyTab.setEnabled(true);
            sellTab.setEnabled(true);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(StringIds.chooseSidePrompt);
        }
        // Only a Quote for a different stock resets the form; the same object, or a quote with the
        // same code, leaves the inputs and holding data untouched.
        if (value instanceof Quote && (selectedStock == null || (selectedStock != value && !selectedStock.code.equals(((Quote) value).code)))) {
            refreshOrderOptions();
            // The order form is reset before selectedStock changes, and resetForStock then starts
            // the holding query for the new code.
            currency = "";
            lotSize = 0;
            lotSizeText.setText("");
            selectedStock = (Quote) value;
            resetForStock(selectedStock.code);
        }
    }

    /**
     * Builds one picker item from a yyyy-MM-dd trade date: the current day is labelled as today,
     * and other days get their weekday name from Monday to Friday. A Saturday or Sunday gets an
     * empty label, and an unparsable date returns null so the caller skips it.
     */
    private OptionItem toDateOption(String raw, boolean first, SimpleDateFormat inFmt, SimpleDateFormat outFmt) {
        try {
            Date d = inFmt.parse(raw);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            String label = "";
            Calendar today = Calendar.getInstance();
            if (today.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
                label = getString(StringIds.today);
            } else {
                switch (cal.get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.MONDAY:
                        label = getString(StringIds.monday);
                        break;
                    case Calendar.TUESDAY:
                        label = getString(StringIds.tuesday);
                        break;
                    case Calendar.WEDNESDAY:
                        label = getString(StringIds.wednesday);
                        break;
                    case Calendar.THURSDAY:
                        label = getString(StringIds.thursday);
                        break;
                    case Calendar.FRIDAY:
                        label = getString(StringIds.friday);
                        break;
                }
            }
            return new OptionItem(outFmt.format(cal.getTime()), label, first);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps a displayed label back to its order-type code by comparing each entry's label in the
     * current language. It returns null when no label matches.
     */
    private String findOrderTypeCode(String name, List<OrderLabel> options) {
        for (OrderLabel opt : options) {
            if (name.equals(opt.getLabel(TradingManager.getInstance().getLanguageIndex()))) {
                return opt.code;
            }
        }
        return null;
    }

    /**
     * Finds the settlement account for a currency, ignoring case; when there is no exact match,
     * CNY and CNH fall back to whichever of the two exists. It returns null when nothing matches.
     */
    private CurrencyInfo findCurrency(String code) {
        List<CurrencyInfo> list = TradingManager.getCitiTradingManager().getSettlementAccounts().currencyAccounts;
        for (CurrencyInfo info : list) {
            if (info.currency.equalsIgnoreCase(code)) return info;
        }
        switch (code) {
            case "CNY":
            case "CNH":
                for (CurrencyInfo info : list) {
                    if (info.currency.equalsIgnoreCase("CNY") || info.currency.equalsIgnoreCase("CNH")) {
                        return info;
                    }
                }
        }
        return null;
    }

    /**
     * Fetches a delayed quote for the held stock and fills profit from it. For example, last price
     * 11, average 10 and quantity 2000 give +20,000 and +10%. The average and quantity come from
     * the view tags that HoldingQueryCallback wrote. A network failure or an empty quote list only
     * logs or does nothing, leaving those panels loading.
     */
    private void fetchDelayedQuote(String code) {
        QuoteFetcher.fetchQuotes(true, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.warn(TAG, "[Network] delay watchlist", e);
            }

            @Override
            public void onResponse(Call call, Response res) throws IOException {
                String body = res.body().string();
                try {
                    List<Quote> list = new ArrayList<>();
                    QuoteFetcher.parseSimpleQuotes(body, list);
                    if (!list.isEmpty()) {
                        mainHandler.post(() -> {
                            Quote q = list.get(0);
                            double avg = AppUtils.parseDoubleOrNaN((String) avgPriceText.getTag());
                            long qty = AppUtils.parseLongOrZero((String) sellableQtyText.getTag());
                            double profit = (q.lastPrice - avg) * qty;
                            // With an average tag of "0", this division yields an infinite or NaN
                            // percentage.
                            double percent = (q.lastPrice - avg) / avg * 100;
                            profitText.setText((profit > 0 ? "+" : "") + AppUtils.formatPrice(profit));
                            profitPercentText.setText((profit > 0 ? "+" : "") + AppUtils.formatPrice(percent) + "%");
                            updateTimeText.setText(getString(StringIds.updateTimeFormat, new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(q.lastUpdateTime)));
                            delayedQuotePanel.hideLoading();
                            watchlistPanel.hideLoading();
                        });
                    }
                } catch (Exception e) {
                    Logger2.error(TAG, e);
                }
            }
        }, code);
    }

    /**
     * Must run after the views are bound: it sets up the tabs for the mode, defaults the order
     * type to the first buy type, builds the picker lists and trade dates, and registers the
     * settlement-account listener that onDestroyView removes.
     */
    private void initOrderOptions() {
        int lang = TradingManager.getCitiTradingManager().getLanguageIndex();
        switch (mode) {
            case 0:
                buyTab.setEnabled(false);
                sellTab.setEnabled(false);
                break;
            case 1:
                buyTab.setSelected(true);
                sellTab.setVisibility(View.GONE);
                tabContent.setVisibility(View.VISIBLE);
                break;
            case 2:
                sellTab.setSelected(true);
                buyTab.setVisibility(View.GONE);
                tabContent.setVisibility(View.VISIBLE);
                break;
        }

        orderTypeText.setText(TradingManager.getCitiTradingManager().getBaseRefData().buyOrderTypes.get(0).getLabel(TradingManager.getInstance().getLanguageIndex()));

        buyOptions = new ArrayList<>();
        for (OrderLabel raw : TradingManager.getCitiTradingManager().getBaseRefData().buyOrderTypes) {
            OptionItem it = new OptionItem();
            it.text = raw.getLabel(lang);
            // An item is ticked when its label equals the default label, so only the matching item
            // is marked.
            it.selected = it.text.equals(orderTypeText.getText().toString());
            buyOptions.add(it);
        }

        sellOptions = new ArrayList<>();
        for (OrderLabel raw : TradingManager.getCitiTradingManager().getBaseRefData().sellOrderTypes) {
            OptionItem it = new OptionItem();
            it.text = raw.getLabel(lang);
            it.selected = it.text.equals(orderTypeText.getText().toString());
            sellOptions.add(it);
        }

        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat out = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        dateOptions = new ArrayList<>();
        // An unparsable trade date is left out of the options.
        for (int i = 0; i < TradingManager.getCitiTradingManager().getTradingDays().size(); i++) {
            OptionItem option = toDateOption(TradingManager.getCitiTradingManager().getTradingDays().get(i), i == 0, in, out);
            if (option != null) {
                dateOptions.add(option);
            }
        }
        // updateDateText reads the first option, and leaves the date empty when there are no
        // trade dates.
        dateText.post(() -> updateDateText());

        TradingManager.getCitiTradingManager().addListener(stockUpdateListener);
    }

    private void updateDateText() {
        if (!dateOptions.isEmpty()) {
            dateText.setText(dateOptions.get(0).text);
        }
    }

    /**
     * Any order-type change clears all prices, the quantity, the amount and the warning colours,
     * then shows the rows that type needs. A switch on the looked-up code assumes the label is
     * found in the current side's list.
     */
    private void onOrderTypeChanged(OptionItem item) {
        orderTypeText.setText(item.text);
        priceText.setText("");
        stopLimitPriceText.setText("");
        stopPriceText.setText("");
        quantityText.setText("");
        amountText.setText("");
        infoButton.setVisibility(View.GONE);
        buyingPowerLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.normalText));
        buyingPowerText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.normalText));
        amountText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.normalText));

        switch (findOrderTypeCode(orderTypeText.getText().toString(), buyTab.isSelected() ?
            TradingManager.getCitiTradingManager().getBaseRefData().buyOrderTypes : TradingManager.getCitiTradingManager().getBaseRefData().sellOrderTypes)) {
            case "NORMAL_LIMIT_ORDER":
                priceRow.setVisibility(View.VISIBLE);
                priceRow.setEnabled(true);
                priceText.setText("");
                stopPriceRow.setVisibility(View.GONE);
                stopLimitRow.setVisibility(View.GONE);
                amountText.setVisibility(View.VISIBLE);
                // Buying power is shown only on the buy side; INVISIBLE rather than GONE keeps the
                // layout from shifting.
                buyingPowerRow.setVisibility(buyTab.isSelected() ? View.VISIBLE : View.INVISIBLE);
                dateRow.setEnabled(true);
                if (dateOptions != null && !dateOptions.isEmpty()) {
                    dateText.setText(dateOptions.get(0).text);
                }
                break;
            case "MARKET_ORDER":
                priceRow.setVisibility(View.VISIBLE);
                priceRow.setEnabled(false);
                // Market orders show a fixed label instead of a price and disable the price row;
                // the info button explains them.
                priceText.setText(StringIds.marketPrice);
                infoButton.setVisibility(View.VISIBLE);
                stopPriceRow.setVisibility(View.GONE);
                stopLimitRow.setVisibility(View.GONE);
                amountText.setVisibility(View.INVISIBLE);
                buyingPowerRow.setVisibility(buyTab.isSelected() ? View.VISIBLE : View.INVISIBLE);
                dateRow.setEnabled(false);
                if (dateOptions != null && !dateOptions.isEmpty()) {
                    dateText.setText(dateOptions.get(0).text);
                }
                break;
            case "AT_AUCTION_LIMIT_ORDER":
                priceRow.setVisibility(View.VISIBLE);
                priceRow.setEnabled(true);
                priceText.setText("");
                stopPriceRow.setVisibility(View.GONE);
                stopLimitRow.setVisibility(View.GONE);
                amountText.setVisibility(View.VISIBLE);
                buyingPowerRow.setVisibility(buyTab.isSelected() ? View.VISIBLE : View.INVISIBLE);
                dateRow.setEnabled(true);
                if (dateOptions != null && !dateOptions.isEmpty()) {
                    dateText.setText(dateOptions.get(0).text);
                }
                break;
            case "AT_AUCTION_MARKET_ORDER":
                priceRow.setVisibility(View.VISIBLE);
                priceRow.setEnabled(false);
                priceText.setText(StringIds.atAuctionPrice);
                stopPriceRow.setVisibility(View.GONE);
                stopLimitRow.setVisibility(View.GONE);
                amountText.setVisibility(View.INVISIBLE);
                buyingPowerRow.setVisibility(View.INVISIBLE);
                dateRow.setEnabled(false);
                if (dateOptions != null && !dateOptions.isEmpty()) {
                    dateText.setText(dateOptions.get(0).text);
                }
                break;
            case "STOP_LOSS_ORDER":
                priceRow.setVisibility(View.GONE);
                stopPriceRow.setVisibility(View.VISIBLE);
                stopLimitRow.setVisibility(View.VISIBLE);
                amountText.setVisibility(View.VISIBLE);
                buyingPowerRow.setVisibility(View.INVISIBLE);
                dateRow.setEnabled(true);
                if (dateOptions != null && !dateOptions.isEmpty()) {
                    dateText.setText(dateOptions.get(0).text);
                }
                break;
            case "STOP_LOSS_MARKET_ORDER":
                priceRow.setVisibility(View.GONE);
                stopPriceRow.setVisibility(View.VISIBLE);
                stopLimitRow.setVisibility(View.VISIBLE);
                amountText.setVisibility(View.INVISIBLE);
                buyingPowerRow.setVisibility(View.INVISIBLE);
                dateRow.setEnabled(false);
                if (dateOptions != null && !dateOptions.isEmpty()) {
                    dateText.setText(dateOptions.get(0).text);
                }
                // The fixed stop-market label makes showStopLimitPicker refuse to open and lets
                // inputWatcher treat the field as filled.
                stopLimitPriceText.setText(StringIds.stopMarketPrice);
                break;
        }
    }

    private void onBuyTabClicked(View view) {
        tabContent.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        buyTab.setSelected(true);
        sellTab.setSelected(false);
        refreshOrderOptions();
    }

    private void scrollToStopPriceOffset(int offset) {
        scrollView.smoothScrollTo(0, offset);
    }

    private void showStopPricePicker(View view) {
        DecimalPadFragment pad = new DecimalPadFragment();
        pad.setAllowDecimal(true);
        pad.setDigitLimits(15, 3);
        pad.setDisplay(stopPriceText);
        pad.setListener(new StopPriceSelectListener(this));
        pad.show(getChildFragmentManager(), DecimalPadFragment.TAG);

        int offset = stopPriceRow.getTop() + ((View) stopPriceRow.getParent()).getTop() + ((View) stopPriceRow.getParent().getParent()).getTop();
        scrollView.post(() -> scrollToStopPriceOffset(offset));
    }

    /**
     * In PLACE_ORDER, progress is shown and the preprocess request is sent only after the
     * stop-loss check passes. In ORDER_CONFIRMATION, the confirm action is handed to the attached
     * confirmation child.
     */
    public void onConfirmClicked() {
        switch (getOrderStep()) {
            case PLACE_ORDER:
                if (validateStopLoss()) {
                    ((PlaceOrderActivity) getActivity()).setProgressVisible(true);
                    requestOrderPreprocess();
                }
                break;
            case ORDER_CONFIRMATION:
                Fragment fragment = getChildFragmentManager().findFragmentByTag(OrderConfirmationFragment.TAG);
                if (fragment instanceof OrderConfirmationFragment && fragment.isAdded()) {
                    ((OrderConfirmationFragment) fragment).confirmOrder();
                }
                break;
        }
    }

    private void scrollToStopLimitOffset(int offset) {
        scrollView.smoothScrollTo(0, offset);
    }

    /**
     * A stop-loss market order has no editable stop-limit price, so the pad is not opened while
     * the fixed label is shown.
     */
    private void showStopLimitPicker(View view) {
        if (stopLimitPriceText.getText().toString().equals(getString(StringIds.stopMarketPrice))) {
            return;
        }

        DecimalPadFragment pad = new DecimalPadFragment();
        pad.setAllowDecimal(true);
        pad.setDigitLimits(15, 3);
        pad.setDisplay(stopLimitPriceText);
        pad.setListener(new StopLimitSelectListener(this));
        pad.show(getChildFragmentManager(), DecimalPadFragment.TAG);

        int offset = stopLimitRow.getTop() + ((View) stopLimitRow.getParent()).getTop() + ((View) stopLimitRow.getParent().getParent()).getTop();
        scrollView.post(() -> scrollToStopLimitOffset(offset));
    }

    private void scrollToQuantityOffset(int offset) {
        scrollView.smoothScrollTo(0, offset);
    }

    /**
     * The quantity pad takes whole numbers only; QuantitySelectListener writes the formatted
     * result back.
     */
    private void showQuantityPicker(View view) {
        DecimalPadFragment pad = new DecimalPadFragment();
        pad.setAllowDecimal(false);
        pad.setDigitLimits(9, 0);
        pad.setDisplay(quantityText);
        pad.setListener(new QuantitySelectListener(this));
        pad.show(getChildFragmentManager(), DecimalPadFragment.TAG);

        int offset = quantityRow.getTop() + ((View) quantityRow.getParent()).getTop() + ((View) quantityRow.getParent().getParent()).getTop();
        scrollView.post(() -> scrollToQuantityOffset(offset));
    }

    /**
     * Unregisters the listener added in initOrderOptions so it no longer writes into views that
     * are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TradingManager.getCitiTradingManager().removeListener(stockUpdateListener);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.placeOrderFragment;
    }

    /**
     * The quote child depends on authorization: StockQuoteFragment2 when authorized, otherwise
     * StockQuoteFragment. Both receive this fragment as listener and the initial code, and
     * instances are reused if they already exist.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        String code = null;
        if (getArguments() != null) {
            code = getArguments().getString("kib");
            mode = getArguments().getInt("km", 0);
        }

        FragmentManager fm = getChildFragmentManager();
        if (TradingManager.getCitiTradingManager().isAuthorized()) {
            if (quoteFragment2 == null) {
                quoteFragment2 = StockQuoteFragment2.newInstance(this, code);
            }
            fm.beginTransaction().replace(ViewIds.quoteContainer, quoteFragment2, StockQuoteFragment2.TAG).commit();
        } else {
            if (quoteFragment == null) {
                quoteFragment = StockQuoteFragment.newInstance(this, code);
            }
            fm.beginTransaction().replace(ViewIds.quoteContainer, quoteFragment, StockQuoteFragment.TAG).commit();
        }

        scrollView = view.findViewById(ViewIds.scrollView);
        orderTypeText = view.findViewById(ViewIds.orderTypeText);
        statusText = view.findViewById(ViewIds.statusText);
        buyTab = view.findViewById(ViewIds.buyTab);
        sellTab = view.findViewById(ViewIds.sellTab);
        tabContent = view.findViewById(ViewIds.tabContent);
        dateText = view.findViewById(ViewIds.dateText);
        quantityText = view.findViewById(ViewIds.quantityText);
        lotSizeText = view.findViewById(ViewIds.lotSizeText);
        sellableQtyText = view.findViewById(ViewIds.sellableQtyText);
        profitText = view.findViewById(ViewIds.profitText);
        profitPercentText = view.findViewById(ViewIds.profitPercentText);
        avgPriceText = view.findViewById(ViewIds.avgPriceText);
        priceText = view.findViewById(ViewIds.priceText);
        buyingPowerLabel = view.findViewById(ViewIds.buyingPowerLabel);
        buyingPowerText = view.findViewById(ViewIds.buyingPowerText);
        priceRow = view.findViewById(ViewIds.priceRow);
        quantityRow = view.findViewById(ViewIds.quantityRow);
        amountText = view.findViewById(ViewIds.amountText);
        stockNameText = view.findViewById(ViewIds.stockNameText);
        stopPriceRow = view.findViewById(ViewIds.stopPriceRow);
        stopPriceText = view.findViewById(ViewIds.stopPriceText);
        stopLimitRow = view.findViewById(ViewIds.stopLimitRow);
        stopLimitPriceText = view.findViewById(ViewIds.stopLimitPriceText);
        dateRow = view.findViewById(ViewIds.dateRow);
        updateTimeText = view.findViewById(ViewIds.updateTimeText);
        buyingPowerRow = view.findViewById(ViewIds.buyingPowerRow);
        infoButton = view.findViewById(ViewIds.infoButton);
        stockPanel = view.findViewById(ViewIds.stockPanel);
        pricePanel = view.findViewById(ViewIds.pricePanel);
        delayedQuotePanel = view.findViewById(ViewIds.delayedQuotePanel);
        watchlistPanel = view.findViewById(ViewIds.watchlistPanel);
        buyingPowerPanel = view.findViewById(ViewIds.buyingPowerPanel);
        orderConfirmView = view.findViewById(ViewIds.confirmContainer);

        // Every data panel starts in loading until the holding, quote and balance replies stop it.
        stockPanel.showLoading();
        pricePanel.showLoading();
        delayedQuotePanel.showLoading();
        watchlistPanel.showLoading();
        buyingPowerPanel.showLoading();

        popupView = LayoutInflater.from(getActivity()).inflate(LayoutIds.infoPopup, null);
        popupText = popupView.findViewById(ViewIds.popupText);

        // initOrderOptions reads the tabs, order type and date views, so it must follow the
        // binding above. The watchers are added afterwards so its initial setup does not run the
        // button check.
        initOrderOptions();

        priceText.addTextChangedListener(inputWatcher);
        stopPriceText.addTextChangedListener(inputWatcher);
        stopLimitPriceText.addTextChangedListener(inputWatcher);
        quantityText.addTextChangedListener(inputWatcher);

        buyTab.setOnClickListener(v -> onBuyTabClicked(v));
        sellTab.setOnClickListener(v -> onSellTabClicked(v));
        view.findViewById(ViewIds.orderTypeRow).setOnClickListener(v -> showOptionList(v));
        dateRow.setOnClickListener(v -> onDateClicked(v));
        view.findViewById(ViewIds.increaseButton).setOnClickListener(v -> onIncreaseQuantity(v));
        view.findViewById(ViewIds.decreaseButton).setOnClickListener(v -> onDecreaseQuantity(v));
        priceRow.setOnClickListener(v -> showPricePicker(v));
        stopPriceRow.setOnClickListener(v -> showStopPricePicker(v));
        stopLimitRow.setOnClickListener(v -> showStopLimitPicker(v));
        quantityRow.setOnClickListener(v -> showQuantityPicker(v));
        popupText.setText(TradingManager.getCitiTradingManager().getBaseRefData().notice.getLabel(TradingManager.getInstance().getLanguageIndex()));
        infoPopup = SmartPopupWindow.Builder.create(getActivity(), popupView).build();
        infoButton.setOnClickListener(v -> showInfoPopup(v));
    }

    /**
     * Static accessors that let the package's callback and listener classes reach this fragment's
     * private views and state.
     */
    static TextView getAvgPriceText(PlaceOrderFragment f) {
        return f.avgPriceText;
    }

    static Handler getMainHandler(PlaceOrderFragment f) {
        return f.mainHandler;
    }

    static int getLotSize(PlaceOrderFragment f) {
        return f.lotSize;
    }

    static void setLotSize(PlaceOrderFragment f, int val) {
        f.lotSize = val;
    }

    static void setCurrency(PlaceOrderFragment f, String code) {
        f.currency = code;
    }

    static TextView getLotSizeText(PlaceOrderFragment f) {
        return f.lotSizeText;
    }

    static void refreshDelayedQuote(PlaceOrderFragment f, String code) {
        f.fetchDelayedQuote(code);
    }

    static TextView getUpdateTimeText(PlaceOrderFragment f) {
        return f.updateTimeText;
    }

    static TextView getProfitText(PlaceOrderFragment f) {
        return f.profitText;
    }

    static TextView getProfitPercentText(PlaceOrderFragment f) {
        return f.profitPercentText;
    }

    static TextView getSellableQtyText(PlaceOrderFragment f) {
        return f.sellableQtyText;
    }

    static TextView getBuyingPowerText(PlaceOrderFragment f) {
        return f.buyingPowerText;
    }

    static void refreshEstimate(PlaceOrderFragment f) {
        f.updateEstimatedAmount();
    }

    static TextView getQuantityText(PlaceOrderFragment f) {
        return f.quantityText;
    }

    static void notifyOrderPlaced(PlaceOrderFragment f, AmendedOrderDetail d) {
        f.postOrderResult(d);
    }

    static TextView getStockNameText(PlaceOrderFragment f) {
        return f.stockNameText;
    }

    static PanelView getStockPanel(PlaceOrderFragment f) {
        return f.stockPanel;
    }

    static PanelView getPricePanel(PlaceOrderFragment f) {
        return f.pricePanel;
    }

    static PanelView getDelayedQuotePanel(PlaceOrderFragment f) {
        return f.delayedQuotePanel;
    }

    static PanelView getWatchlistPanel(PlaceOrderFragment f) {
        return f.watchlistPanel;
    }

    static PanelView getBuyingPowerPanel(PlaceOrderFragment f) {
        return f.buyingPowerPanel;
    }
}
