/*
 * Handles the reply to the order preprocess request that is sent when the user confirms an order
 * on the fragment. Any reply hides the activity's progress indicator, and so does a network
 * failure. A 200 reply is parsed into an AmendedOrderDetail and passed to the fragment, which
 * moves to its confirmation step. Other codes first go to the trading manager's common error
 * handler and otherwise show a dialog with the code. Decode errors show a network-error dialog;
 * every view change is posted to the fragment's main handler.
 */
package com.valletro.trade.citi.ui.fragment;

import com.valletro.trade.citi.ui.PlaceOrderActivity;

import app.trading2.StringIds;
import app.trading2.TradingManager;

import app.model.AmendedOrderDetail;

import java.io.IOException;

import app.model.ApiResponse;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import app.util3.AppUtils;
import app.util3.Logger2;

class OrderValidateCallback implements Callback {

    final PlaceOrderFragment owner;

    OrderValidateCallback(PlaceOrderFragment f) {
        owner = f;
    }

    /**
     * Package-private because the fragment also calls it when building the request fails. It
     * returns early when the fragment has no activity, for example after it has been detached.
     */
    void showValidateNetworkError() {
        if (owner.getActivity() == null) {
            return;
        }
        ((PlaceOrderActivity) owner.getActivity()).setProgressVisible(false);
        AppUtils.showMessageDialog(owner.getActivity(), StringIds.networkError);
    }

    private void hideLoading() {
        if (owner.getActivity() != null) {
            ((PlaceOrderActivity) owner.getActivity()).setProgressVisible(false);
        }
    }

    private void showValidateError(ApiResponse resp) {
        AppUtils.showMessageDialog(owner.getActivity(), owner.getString(StringIds.errorWithCode, resp.code));
    }

    private void showDecryptError() {
        AppUtils.showMessageDialog(owner.getActivity(), owner.getString(StringIds.networkError));
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger2.warn(PlaceOrderFragment.TAG, "[Network] VALIDATE_ORDER", e);
        owner.getMainHandler(owner).post(() -> showValidateNetworkError());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String body = response.body().string();
        // Progress is hidden before decoding starts, so it disappears whatever the outcome below.
        owner.getMainHandler(owner).post(() -> hideLoading());
        try {
            ApiResponse resp = TradingManager.getCitiTradingManager().decryptResponse(body);
            switch (resp.code) {
                case "200":
                    AmendedOrderDetail detail = TradingManager.getCitiTradingManager().getGson().fromJson(resp.data, AmendedOrderDetail.class);
                    if (detail == null) throw new Exception("Data not found -> input: " + resp.data);
                    // The detail is forwarded only while the host is a PlaceOrderActivity;
                    // notifyOrderPlaced posts to the main handler itself, so this call is fine
                    // from the network thread.
                    if (owner.getActivity() instanceof PlaceOrderActivity) {
                        owner.notifyOrderPlaced(owner, detail);
                    }
                    break;
                default:
                    // The common handler runs here on the network thread and gets the first chance
                    // at the error; the fallback dialog is posted.
                    if (!TradingManager.getCitiTradingManager().handleCommonError(owner.getActivity(), resp)) {
                        owner.getMainHandler(owner).post(() -> showValidateError(resp));
                    }
            }
        } catch (Exception e) {
            Logger2.warn(PlaceOrderFragment.TAG, "[Network] VALIDATE_ORDER: decryption error", e);
            owner.getMainHandler(owner).post(() -> showDecryptError());
        }
    }
}
