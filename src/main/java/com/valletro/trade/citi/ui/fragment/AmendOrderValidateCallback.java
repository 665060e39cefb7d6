/*
 * Handles the answer to the amendment validation sent by AmendOrderFragment.validateAmendOrder. On
 * "200" it parses the server's amended order into the fragment, then switches the fragment to its
 * confirmation view with old and new price and quantity side by side. Changed values are
 * highlighted. Other codes go to handleCommonError on the callback thread, with a dialog on the UI
 * thread if that returns false. Network, decryption and parse failures all end in the generic
 * network-error dialog.
 */
package com.valletro.trade.citi.ui.fragment;

import android.graphics.Color;

import app.model.ApiResponse;

import com.valletro.trade.citi.ui.EditOrderActivity;

import app.util3.AppUtils;
import app.util3.Logger2;

import java.io.IOException;

import app.model.AmendedOrderDetail;

import app.trading2.ColorIds;
import app.trading2.StringIds2;
import app.trading2.TradingManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import androidx.core.content.ContextCompat;

class AmendOrderValidateCallback implements Callback {

    final AmendOrderFragment fragment;

    AmendOrderValidateCallback(AmendOrderFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onFailure(Call call, IOException e) {
        Logger2.warn(AmendOrderFragment.TAG, "[Network] VALIDATE_AMEND_ORDER", e);
        ((EditOrderActivity) fragment.getActivity()).postProgress(false);
        fragment.getActivity().runOnUiThread(() -> {
            showNetworkError();
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String body = response.body().string();
        ((EditOrderActivity) fragment.getActivity()).postProgress(false);
        try {
            ApiResponse resp = TradingManager.getCitiTradingManager().decryptResponse(body);
            switch (resp.code) {
                case "200":
                    // The amended order is stored before the UI switch, so the later confirmation
                    // call can read its referenceId.
                    AmendOrderFragment.setAmendedOrder(fragment, TradingManager.getCitiTradingManager().getGson().fromJson(resp.data, AmendedOrderDetail.class));
                    // A null result from Gson is turned into an exception so it reaches the catch
                    // block and shows the generic error dialog, instead of failing later in
                    // onValidationSuccess.
                    if (AmendOrderFragment.getAmendedOrder(fragment) == null) {
                        throw new Exception("Data not found -> input: " + resp.data);
                    }
                    fragment.getActivity().runOnUiThread(() -> {
                        onValidationSuccess();
                    });
                    break;

                default:
                    // Unlike the preprocess callback, handleCommonError runs here on the OkHttp
                    // thread; only the fallback dialog is posted to the UI thread.
                    if (!TradingManager.getCitiTradingManager().handleCommonError(fragment.getActivity(), resp)) {
                        fragment.getActivity().runOnUiThread(() -> {
                            AppUtils.showMessageDialog(fragment.getActivity(), fragment.getString(StringIds2.error_code, resp.code));
                        });
                    }
            }
        } catch (Exception e) {
            Logger2.error(AmendOrderFragment.TAG, e);
            fragment.getActivity().runOnUiThread(() -> {
                showParseError();
            });
        }
    }

    private void onValidationSuccess() {
        // Shows the confirmation view and marks the step as confirmation;
        // AmendOrderFragment.onConfirmClick then takes the submit branch.
        AmendOrderFragment.setLoading(fragment, true);
        fragment.setOrderStep(BaseOrderFragment.OrderStep.AMEND_ORDER_CONFIRMATION);

        // Market and at-auction orders show their label in both price views, with the new price in
        // black. Stop-loss types leave both price views unchanged. Every other type compares the
        // prices.
        switch (AmendOrderFragment.getOrderDetail(fragment).orderType) {
            case "MARKET_ORDER":
                AmendOrderFragment.getAmendedPriceView(fragment).setText(StringIds2.market_order);
                AmendOrderFragment.getOriginalPriceView(fragment).setText(StringIds2.market_order);
                AmendOrderFragment.getAmendedPriceView(fragment).setTextColor(Color.BLACK);
                break;

            case "AT_AUCTION_MARKET_ORDER":
                AmendOrderFragment.getAmendedPriceView(fragment).setText(StringIds2.at_auction_market_order);
                AmendOrderFragment.getOriginalPriceView(fragment).setText(StringIds2.at_auction_market_order);
                AmendOrderFragment.getAmendedPriceView(fragment).setTextColor(Color.BLACK);
                break;

            case "STOP_LOSS_MARKET_ORDER":
            case "STOP_LOSS_ORDER":
                break;

            default:
                AmendOrderFragment.getAmendedPriceView(fragment).setText(AppUtils.formatDecimal3(AmendOrderFragment.getAmendedOrder(fragment).newPrice));
                // Double.compare gives exact equality: an original of 10.5 and a new price of 10.5
                // keeps the text black, while 10.6 turns it to the highlight colour.
                if (Double.compare(AmendOrderFragment.getAmendedOrder(fragment).newPrice, AmendOrderFragment.getOrderDetail(fragment).priceValue) != 0) {
                    AmendOrderFragment.getAmendedPriceView(fragment).setTextColor(ContextCompat.getColor(fragment.getActivity(), ColorIds.highlight));
                } else {
                    AmendOrderFragment.getAmendedPriceView(fragment).setTextColor(Color.BLACK);
                }
                AmendOrderFragment.getOriginalPriceView(fragment).setText(AppUtils.formatDecimal3(AmendOrderFragment.getOrderDetail(fragment).priceValue));
                break;
        }

        AmendOrderFragment.getAmendedQuantityView(fragment).setText(AppUtils.formatLong(AmendOrderFragment.getAmendedOrder(fragment).newQuantity));
        // The quantity is compared as whole numbers: 1000 against an original 2000 is highlighted,
        // 1000 against 1000 stays black.
        if (AmendOrderFragment.getAmendedOrder(fragment).newQuantity != AmendOrderFragment.getOrderDetail(fragment).quantity) {
            AmendOrderFragment.getAmendedQuantityView(fragment).setTextColor(ContextCompat.getColor(fragment.getActivity(), ColorIds.highlight));
        } else {
            AmendOrderFragment.getAmendedQuantityView(fragment).setTextColor(Color.BLACK);
        }
        AmendOrderFragment.getOriginalQuantityView(fragment).setText(AppUtils.formatLong(AmendOrderFragment.getOrderDetail(fragment).quantity));
        ((EditOrderActivity) fragment.getActivity()).postAmendUpdated();
    }

    private void showParseError() {
        AppUtils.showMessageDialog(fragment.getActivity(), fragment.getString(StringIds2.network_error));
    }

    private void showNetworkError() {
        AppUtils.showMessageDialog(fragment.getActivity(), fragment.getString(StringIds2.network_error));
    }
}
