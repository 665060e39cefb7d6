/*
 * Loads an existing order, lets the user edit its price and quantity, and runs a two-step
 * amendment: validate, then confirm. onViewCreated reads the arguments that newInstance stores and
 * starts the order inquiry. The first returned order becomes orderDetail and fills the detail
 * rows. onConfirmClick sends the edited values for validation while the editor is visible.
 * AmendOrderValidateCallback then stores amendedOrder and switches to the confirmation view, and
 * the next confirm submits amendedOrder.referenceId, answered by AmendOrderPreprocessCallback.
 * Requests start on TradingManager's executor or return on OkHttp threads, so every view change is
 * routed through runOnUiThread or View.post.
 */
package com.valletro.trade.citi.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.model.ApiResponse;

import com.valletro.trade.citi.ui.EditOrderActivity;
import com.google.gson.reflect.TypeToken;

import app.util3.AppUtils;
import app.util3.Logger2;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.trading2.LanguageCodes;
import app.trading2.LayoutIds;
import app.trading2.StringIds;
import app.trading2.StringIds2;
import app.trading2.ThemeIds;
import app.trading2.TradingManager;

import app.network.ApiClient;

import app.model.EncryptedRequest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import app.model.AmendedOrderDetail;
import app.model.BaseRefData;
import app.model.OrderDetail;
import app.model.OrderLabel;
import app.model.OrderRequest;

import app.dialog2.DecimalPadFragment;

public class AmendOrderFragment extends BaseOrderFragment {

    public static final String TAG = "i";
    private ScrollView contentScrollView;
    private View loadingView;
    private TextView symbolView;
    private TextView priceView;
    private TextView quantityView;
    private TextView nameView;
    private View quantityButton;
    private View increaseButton;
    private View decreaseButton;
    private LinearLayout detailsContainer;
    /**
     * Sent as orderNo in the order inquiry; it is only set when the fragment has arguments.
     */
    private String orderKey;
    /**
     * orderPrice and orderQuantity are copied onto orderDetail.priceText and quantityText before
     * parseInput runs on the loaded order.
     */
    private String orderPrice;
    private String orderQuantity;
    /**
     * Shown reformatted in the good-till row; if it cannot be parsed as yyyy-MM-dd, the raw string
     * is shown instead.
     */
    private String goodTillDate;
    private TextView originalQuantityView;
    private TextView originalPriceView;
    private TextView amendedQuantityView;
    private TextView amendedPriceView;
    /**
     * Null until the inquiry response is shown; the increase and decrease buttons do nothing
     * before then.
     */
    private OrderDetail orderDetail;
    /**
     * Set by AmendOrderValidateCallback after a "200" validation; its referenceId is the only
     * order field the confirmation request sends.
     */
    private AmendedOrderDetail amendedOrder;

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_amend_order;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        contentScrollView = (ScrollView) view.findViewById(StringIds.scroll_content);
        // Despite its name, this holds the confirmation layout. Its visibility, set opposite to
        // contentScrollView, is how onConfirmClick and handleBackPress tell which step is showing.
        loadingView = view.findViewById(StringIds.layout_confirm);
        symbolView = (TextView) view.findViewById(StringIds.text_symbol);
        nameView = (TextView) view.findViewById(StringIds.text_name);
        priceView = (TextView) view.findViewById(StringIds.text_price);
        quantityView = (TextView) view.findViewById(StringIds.text_quantity);
        quantityButton = view.findViewById(StringIds.button_quantity);
        increaseButton = view.findViewById(StringIds.button_increase);
        decreaseButton = view.findViewById(StringIds.button_decrease);
        detailsContainer = (LinearLayout) view.findViewById(StringIds.layout_details);
        amendedPriceView = (TextView) view.findViewById(StringIds.text_amended_price);
        amendedQuantityView = (TextView) view.findViewById(StringIds.text_amended_quantity);
        originalPriceView = (TextView) view.findViewById(StringIds.text_original_price);
        originalQuantityView = (TextView) view.findViewById(StringIds.text_original_quantity);
        // With no arguments nothing is fetched, so orderDetail stays null and the detail rows stay
        // empty.
        if (getArguments() != null) {
            orderKey = getArguments().getString("krn");
            orderPrice = getArguments().getString("kp");
            orderQuantity = getArguments().getString("kp2");
            goodTillDate = getArguments().getString("kgtd");
            // fetchOrderStatus casts the host to EditOrderActivity, so this fragment must be
            // attached to one.
            fetchOrderStatus();
        }

        // The response fills these views later on the UI thread; the price listener may be
        // replaced or cleared by handleBackPress for market-type orders.
        priceView.setOnClickListener(v -> showPriceKeypad(v));
        quantityButton.setOnClickListener(v -> showQuantityKeypad(v));
        increaseButton.setOnClickListener(v -> increaseQuantity(v));
        decreaseButton.setOnClickListener(v -> decreaseQuantity(v));
    }

    /**
     * Package-private static accessors let the callback classes in this package read and write the
     * fragment's private views and state.
     */
    static TextView getOriginalQuantityView(AmendOrderFragment fragment) {
        return fragment.originalQuantityView;
    }

    static TextView getOriginalPriceView(AmendOrderFragment fragment) {
        return fragment.originalPriceView;
    }

    static TextView getAmendedQuantityView(AmendOrderFragment fragment) {
        return fragment.amendedQuantityView;
    }

    static TextView getAmendedPriceView(AmendOrderFragment fragment) {
        return fragment.amendedPriceView;
    }

    static TextView getQuantityView(AmendOrderFragment fragment) {
        return fragment.quantityView;
    }

    static OrderDetail getOrderDetail(AmendOrderFragment fragment) {
        return fragment.orderDetail;
    }

    static AmendedOrderDetail getAmendedOrder(AmendOrderFragment fragment) {
        return fragment.amendedOrder;
    }

    static void setAmendedOrder(AmendOrderFragment fragment, AmendedOrderDetail amendedOrder) {
        fragment.amendedOrder = amendedOrder;
    }

    /**
     * Goes through updateLoadingState, which posts to the UI thread, so callers may be on any
     * thread; true shows the confirmation view.
     */
    static void setLoading(AmendOrderFragment fragment, boolean loading) {
        fragment.updateLoadingState(loading);
    }

    /**
     * Progress is switched on here; it is switched off by the callback that answers the request,
     * or by the catch block if building or sending fails.
     */
    public void onConfirmClick() {
        if (getActivity() != null) {
            ((EditOrderActivity) getActivity()).postProgress(true);
        }

        // While editing, validate the amendment; on the confirmation view, submit it
        if (contentScrollView.getVisibility() == View.VISIBLE) {
            validateAmendOrderAsync();
        } else {
            confirmAmendOrderAsync();
        }
    }

    public void handleBackPress() {
        // A visible confirmation view means the user is backing out of confirmation, not out of
        // the screen, so the editor is restored instead of finishing.
        if (loadingView.getVisibility() == View.VISIBLE) {
            // On the UI thread, runOnUiThread runs showContentView at once, so the switch below
            // overrides the numeric price it has just written.
            updateLoadingState(false);
            setOrderStep(BaseOrderFragment.OrderStep.AMEND_ORDER);
            if (getActivity() != null) {
                ((EditOrderActivity) getActivity()).postAmendLoaded();
            }

            // Edits made before validation are dropped: the quantity goes back to the loaded
            // order's quantity.
            quantityView.setText(AppUtils.formatLong(orderDetail.quantity));

            // Market and at-auction orders show a label and lose their price tap handler;
            // stop-loss types keep whatever showContentView wrote; every other type shows the
            // order price with formatDecimal3.
            switch (orderDetail.orderType) {
                case "MARKET_ORDER":
                    priceView.setText(StringIds2.market_order);
                    priceView.setOnClickListener(null);
                    break;

                case "AT_AUCTION_MARKET_ORDER":
                    priceView.setText(StringIds2.at_auction_market_order);
                    priceView.setOnClickListener(null);
                    break;

                case "STOP_LOSS_MARKET_ORDER":
                case "STOP_LOSS_ORDER":
                    break;

                default:
                    priceView.setText(AppUtils.formatDecimal3(orderDetail.priceValue));
            }
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Both branches post to the UI thread, so getActivity() must be non-null when this is called.
     */
    private void updateLoadingState(boolean isLoading) {
        if (isLoading) {
            getActivity().runOnUiThread(() -> showLoadingView());
        } else {
            getActivity().runOnUiThread(() -> showContentView());
        }
    }

    /**
     * Building and posting the request happens on TradingManager's executor, not on the caller's
     * thread; the answer arrives in AmendOrderValidateCallback.
     */
    private void validateAmendOrderAsync() {
        TradingManager.getInstance().getExecutor().submit(() -> {
            validateAmendOrder();
        });
    }

    /**
     * Runs the final submission on the same executor; the answer is handled by
     * AmendOrderPreprocessCallback.
     */
    private void confirmAmendOrderAsync() {
        TradingManager.getInstance().getExecutor().submit(() -> {
            sendAmendOrderConfirmation();
        });
    }

    /**
     * Requires amendedOrder from a successful validation; the request carries only the user id,
     * token and that referenceId.
     */
    private void sendAmendOrderConfirmation() {
        OrderRequest request = new OrderRequest();
        request.userId = TradingManager.getCitiTradingManager().getTokenData().userId;
        request.token = TradingManager.getCitiTradingManager().getTokenData().getToken();
        request.referenceId = amendedOrder.referenceId;

        try {
            EncryptedRequest encryptedRequest = TradingManager.getCitiTradingManager().buildRequest(request);
            ApiClient.getInstance().postJsonAsync("https://trade.example/api/BrokerageEquityOrderUpdateConfirmation",
                    TradingManager.getCitiTradingManager().getGson().toJson(encryptedRequest),
                    new AmendOrderPreprocessCallback(this));
        } catch (Exception e) {
            // A failure while building or posting only logs and clears progress; no dialog is
            // shown on this path.
            Logger2.error(TAG, e);
            ((EditOrderActivity) getActivity()).postProgress(false);
        }
    }

    private void showLoadingView() {
        contentScrollView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showContentView() {
        contentScrollView.setVisibility(View.VISIBLE);
        // Scrolls back to the top, then resets quantity and price to the loaded order's values.
        contentScrollView.scrollTo(0, 0);
        quantityView.setText(AppUtils.formatLong(orderDetail.quantity));
        priceView.setText(AppUtils.formatDecimal3(orderDetail.priceValue));
        loadingView.setVisibility(View.GONE);
    }

    private void validateAmendOrder() {
        OrderRequest request = new OrderRequest();
        request.userId = TradingManager.getCitiTradingManager().getTokenData().userId;
        request.token = TradingManager.getCitiTradingManager().getTokenData().getToken();
        request.accountNo = TradingManager.getCitiTradingManager().getSettlementAccounts().accountId;
        // showOrderStatus disables the price view for market and at-auction orders, so those send
        // "0" instead of the label text.
        if (priceView.isEnabled()) {
            // Thousands separators are stripped, so "1,234.500" is sent as "1234.500"; quantity
            // below is handled the same way, so "10,000" becomes "10000".
            request.price = priceView.getText().toString().replaceAll(",", "");
        } else {
            request.price = "0";
        }
        request.quantity = quantityView.getText().toString().replaceAll(",", "");
        // The order number comes from the loaded order, not from the orderKey argument.
        request.orderNo = orderDetail.orderNo;

        try {
            EncryptedRequest encryptedRequest = TradingManager.getCitiTradingManager().buildRequest(request);
            ApiClient.getInstance().postJsonAsync("https://trade.example/api/BrokerageEquityOrderPreprocessUpdate",
                    TradingManager.getCitiTradingManager().getGson().toJson(encryptedRequest),
                    new AmendOrderValidateCallback(this));
        } catch (Exception e) {
            Logger2.error(TAG, e);
            ((EditOrderActivity) getActivity()).postProgress(false);
        }
    }

    /**
     * The price keypad accepts decimals and writes into priceView; its callbacks go to
     * PriceKeypadListener.
     */
    private void showPriceKeypad(View view) {
        DecimalPadFragment dialog = new DecimalPadFragment();
        dialog.setAllowDecimal(true);
        dialog.setDigitLimits(15, 3);
        dialog.setDisplay(priceView);
        dialog.setListener(new PriceKeypadListener(this));
        dialog.show(getChildFragmentManager(), DecimalPadFragment.TAG);
    }

    /**
     * The quantity keypad accepts whole numbers only; QuantityKeypadListener writes the entered
     * value back to quantityView.
     */
    private void showQuantityKeypad(View view) {
        DecimalPadFragment dialog = new DecimalPadFragment();
        dialog.setAllowDecimal(false);
        dialog.setDigitLimits(9, 0);
        dialog.setDisplay(quantityView);
        dialog.setListener(new QuantityKeypadListener(this));
        dialog.show(getChildFragmentManager(), DecimalPadFragment.TAG);
    }

    private void increaseQuantity(View view) {
        if (orderDetail == null) {
            return;
        }

        // The displayed quantity, without separators, is moved by AppUtils.roundToStep using the
        // order's lot size; true selects the upward step, and decreaseQuantity passes false.
        long quantity = AppUtils.parseLongOrZero(quantityView.getText().toString().replaceAll(",", ""));
        long lotSize = AppUtils.parseLongOrZero(orderDetail.lotSize);
        quantityView.setText(AppUtils.formatLong(AppUtils.roundToStep(true, quantity, lotSize)));
    }

    private void decreaseQuantity(View view) {
        if (orderDetail == null) {
            return;
        }

        long quantity = AppUtils.parseLongOrZero(quantityView.getText().toString().replaceAll(",", ""));
        long lotSize = AppUtils.parseLongOrZero(orderDetail.lotSize);
        quantityView.setText(AppUtils.formatLong(AppUtils.roundToStep(false, quantity, lotSize)));
    }

    /**
     * Progress is switched on before the request and off in every callback path and in the
     * build-failure catch.
     */
    private void fetchOrderStatus() {
        ((EditOrderActivity) getActivity()).postProgress(true);
        OrderRequest request = new OrderRequest();
        request.userId = TradingManager.getCitiTradingManager().getTokenData().userId;
        request.accountNo = TradingManager.getCitiTradingManager().getSettlementAccounts().accountId;
        request.orderNo = orderKey;
        // The language code sent is chosen by the app's current language index.
        request.language = LanguageCodes.languageCodes[TradingManager.getInstance().getLanguageIndex()];

        try {
            EncryptedRequest encryptedRequest = TradingManager.getCitiTradingManager().buildRequest(request);
            ApiClient.getInstance().postJsonAsync("https://trade.example/api/SecuritiesBrokerageEquityOrdersInquiry",
                    TradingManager.getCitiTradingManager().getGson().toJson(encryptedRequest), new Callback() {
                        private void showNetworkError() {
                            AppUtils.showMessageDialog(getActivity(), StringIds2.network_error);
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Logger2.warn(TAG, "[Network] GET_ORDER_STATUS", e);
                            // If the fragment is no longer attached to an EditOrderActivity, the
                            // failure is only logged.
                            if (!(getActivity() instanceof EditOrderActivity)) {
                                return;
                            }
                            ((EditOrderActivity) getActivity()).postProgress(false);
                            getActivity().runOnUiThread(() -> {
                                showNetworkError();
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is read before progress is cleared.
                            String body = response.body().string();
                            ((EditOrderActivity) getActivity()).postProgress(false);
                            try {
                                ApiResponse resp = TradingManager.getCitiTradingManager().decryptResponse(body);
                                switch (resp.code) {
                                    case "200":
                                        // A TypeToken is needed so Gson builds
                                        // ArrayList<OrderDetail> rather than a raw list.
                                        Type type = new TypeToken<ArrayList<OrderDetail>>() {
                                        }.getType();
                                        List<OrderDetail> orders = (List<OrderDetail>) TradingManager.getCitiTradingManager().getGson().fromJson(resp.data, type);
                                        // OkHttp calls back off the main thread; posting through
                                        // detailsContainer moves the view updates onto the UI
                                        // thread.
                                        detailsContainer.post(() -> {
                                            showOrderStatus(orders);
                                        });
                                        break;

                                    default:
                                        // handleCommonError gets the first chance at a non-200
                                        // code; only when it returns false is a dialog with the
                                        // code shown.
                                        if (!TradingManager.getCitiTradingManager().handleCommonError(getActivity(), resp)) {
                                            getActivity().runOnUiThread(() -> {
                                                AppUtils.showMessageDialog(getActivity(), getString(StringIds2.error_code, resp.code));
                                            });
                                        }
                                }
                            } catch (Exception e) {
                                // Decryption or parse failures are logged and an error dialog is
                                // shown.
                                Logger2.warn(TAG, "[Network] GET_ORDER_STATUS Decryption", e);
                                getActivity().runOnUiThread(() -> {
                                    showNetworkError();
                                });
                            }
                        }
                    });
        } catch (Exception e) {
            // A failure while building or posting the request only logs and clears progress.
            Logger2.warn(TAG, "[Network] GET_ORDER_STATUS Encryption", e);
            ((EditOrderActivity) getActivity()).postProgress(false);
        }
    }

    private void showOrderStatus(List<OrderDetail> result) {
        // Only the first order is used, so the inquiry must return at least one element.
        orderDetail = result.get(0);
        orderDetail.priceText = orderPrice;
        orderDetail.quantityText = orderQuantity;
        orderDetail.parseInput();

        // values is filled by fixed index 0 to 9, so the label array must have at least ten
        // entries in that order; any extra labels show empty values.
        String[] labels = getResources().getStringArray(ThemeIds.amend_order_labels);
        String[] values = new String[labels.length];
        symbolView.setText(orderDetail.stockCode);
        nameView.setText(orderDetail.stockName);
        quantityView.setText(AppUtils.formatLong(orderDetail.quantity));
        HashMap<String, OrderLabel> refData = new HashMap<>();
        // Order-type labels come from the buy or the sell reference list, depending on the order
        // side.
        if (orderDetail.isBuy()) {
            BaseRefData.indexByCode(TradingManager.getCitiTradingManager().getBaseRefData().buyOrderTypes, refData);
        } else {
            BaseRefData.indexByCode(TradingManager.getCitiTradingManager().getBaseRefData().sellOrderTypes, refData);
        }
        // The order's type must be present in the indexed list, or getLabel is called on null.
        values[0] = refData.get(orderDetail.orderType).getLabel(TradingManager.getInstance().getLanguageIndex());
        values[1] = getString(orderDetail.isBuy() ? StringIds2.buy : StringIds2.sell);

        // Stop-loss types leave values[2] null, so the price row shows empty text and priceView
        // keeps its current text and enabled state.
        switch (orderDetail.orderType) {
            case "STOP_LOSS_ORDER":
            case "STOP_LOSS_MARKET_ORDER":
                break;

            case "MARKET_ORDER":
                values[2] = getString(StringIds2.market_order);
                priceView.setText(StringIds2.market_order);
                // A disabled price view makes validateAmendOrder send "0" as the price.
                priceView.setEnabled(false);
                priceView.setAlpha(0.3f);
                break;

            case "AT_AUCTION_MARKET_ORDER":
                values[2] = getString(StringIds2.at_auction_market_order);
                priceView.setText(StringIds2.at_auction_market_order);
                priceView.setEnabled(false);
                priceView.setAlpha(0.3f);
                break;

            default:
                values[2] = AppUtils.formatLabeledValue(orderDetail.currency, orderDetail.priceValue);
                priceView.setText(AppUtils.formatDecimal3(orderDetail.priceValue));
                break;
        }

        values[3] = getString(StringIds2.quantity_shares, AppUtils.formatLong(orderDetail.quantity));
        values[4] = getString(StringIds2.quantity_shares, AppUtils.formatLong(orderDetail.filledQuantity));
        values[5] = getString(StringIds2.quantity_shares, AppUtils.formatLong(orderDetail.outstandingQuantity));
        // Dates arrive as yyyy-MM-dd and are shown as dd/MM/yyyy.
        DateFormat displayFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        DateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        try {
            values[6] = displayFormatter.format(inputFormatter.parse(orderDetail.orderDate));
        } catch (Exception e) {
            Logger2.error(TAG, e);
            values[6] = orderDetail.orderDate;
        }

        try {
            values[7] = displayFormatter.format(inputFormatter.parse(goodTillDate));
        } catch (Exception e) {
            Logger2.error(TAG, e);
            values[7] = goodTillDate;
        }

        // The map is rebuilt so order-term codes are looked up apart from the order-type codes.
        refData = new HashMap<>();
        BaseRefData.indexByCode(TradingManager.getCitiTradingManager().getBaseRefData().orderTerms, refData);
        values[8] = refData.get(orderDetail.orderTerm).getLabel(TradingManager.getInstance().getLanguageIndex());
        values[9] = orderDetail.orderNo;
        // Old rows are cleared first, so a repeated response does not duplicate rows.
        detailsContainer.removeAllViews();

        for (int i = 0; i < labels.length; i++) {
            View rowView = LayoutInflater.from(detailsContainer.getContext()).inflate(LayoutIds.item_order_detail,
                    detailsContainer, false);
            TextView titleView = (TextView) rowView.findViewById(StringIds.text_title);
            TextView valueView = (TextView) rowView.findViewById(StringIds.text_value);

            titleView.setText(labels[i]);
            valueView.setText(values[i]);

            // The last row hides its divider.
            if (i == labels.length - 1) {
                rowView.findViewById(StringIds.divider).setVisibility(View.GONE);
            }

            detailsContainer.addView(rowView);
        }

        // The activity's buttons are enabled only once the order details are shown.
        if (getActivity() instanceof EditOrderActivity) {
            ((EditOrderActivity) getActivity()).setButtonsEnabled(true, true);
        }
    }

    /**
     * The bundle keys must match those read in onViewCreated; the step is set to AMEND_ORDER
     * before any view exists.
     */
    public static AmendOrderFragment newInstance(String referenceNumber, String price, String quantity, String goodTillDate) {
        AmendOrderFragment fragment = new AmendOrderFragment();
        fragment.setOrderStep(OrderStep.AMEND_ORDER);
        Bundle bundle = new Bundle();
        bundle.putString("krn", referenceNumber);
        bundle.putString("kp", price);
        bundle.putString("kp2", quantity);
        bundle.putString("kgtd", goodTillDate);
        fragment.setArguments(bundle);
        return fragment;
    }
}
