/*
 * Handles the OkHttp reply to the order inquiry sent by OrderStatusActivity. Its callbacks arrive
 * off the UI thread, so every view change is posted to the refresh layout or run through the
 * activity's runOnUiThread. A response is decrypted and dispatched on its code: "204" shows a
 * no-records dialog, "200" parses, normalises and installs the order list, and anything else goes
 * to the trading manager's common error handling, then to a dialog. Activity state is reached only
 * through OrderStatusActivity's static accessors, so the adapter and the list stay shared.
 */
package com.valletro.trade.citi.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;

import app.list.TxnRecordAdapter;
import app.order.OrderDetail;
import app.model.ApiResponse;
import app.trading2.StringIds2;
import app.trading2.TradingManager;
import app.util3.AppUtils;
import app.util3.Logger2;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class StatusCallback implements Callback {
    final OrderStatusActivity activity;
    private void onRequestFailedUi() {
        getRefreshLayout().setRefreshing(false);
    }

    private void onFailureUi() {
        getProgressHud().dismiss();
        AppUtils.showMessageDialog(activity, StringIds2.networkErrorMessage);
    }

    private void onResponseUi() {
        getRefreshLayout().setRefreshing(false);
    }

    /**
     * Clearing and refilling the shared list in place keeps the adapter bound to the same
     * instance; notifyDataSetChanged then redraws every row.
     */
    private void onOrdersLoaded(List<OrderDetail> orders) {
        getOrders().clear();
        getOrders().addAll(orders);
        getAdapter().notifyDataSetChanged();
    }

    private void onEmptyResultUi() {
        AppUtils.showMessageDialog(activity, activity.getString(StringIds2.noRecordsMessage));
    }

    private void onErrorUi(ApiResponse apiResponse) {
        // A code that is exactly "204" never gets here, so this branch covers longer codes
        // starting with it, such as "2040", which also mean no records. Other codes, such as
        // "500", are shown through the error format with the code filled in.
        if (apiResponse.code.startsWith("204")) {
            AppUtils.showMessageDialog(activity, activity.getString(StringIds2.noRecordsMessage));
        } else {
            AppUtils.showMessageDialog(activity, activity.getString(StringIds2.apiErrorFormat, apiResponse.code));
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger2.error(OrderStatusActivity.TAG, e);
        // The spinner is stopped through the layout's own post, while the HUD dismissal and the
        // network dialog go through runOnUiThread.
        getRefreshLayout().post(() -> onRequestFailedUi());
        activity.runOnUiThread(() -> onFailureUi());
    }

    @Override
    public void onResponse(Call call, Response res) throws IOException {
        // OkHttp's body string can be read only once, so it is kept here. Both indicators stop
        // before decoding, so every response ends the loading state whatever its code.
        String rawData = res.body().string();
        getRefreshLayout().post(() -> onResponseUi());
        activity.runOnUiThread(() -> getProgressHud().dismiss());

        try {
            ApiResponse response = TradingManager.getCitiTradingManager().decryptResponse(rawData);
            Logger2.verbose(OrderStatusActivity.TAG, "[OrderStatus] " + TradingManager.getCitiTradingManager().getGson().toJson(response));

            switch (response.code) {
                case "204":
                    activity.runOnUiThread(() -> onEmptyResultUi());
                    break;
                case "200":
                    // A TypeToken keeps the element type that erasure would drop, so Gson builds
                    // OrderDetail objects instead of maps.
                    Type type = new TypeToken<ArrayList<OrderDetail>>(){}.getType();
                    List<OrderDetail> orders = TradingManager.getCitiTradingManager().getGson().fromJson(response.data, type);
                    // Normalising on this background thread means the UI thread only swaps the
                    // list contents.
                    for (OrderDetail order : orders) {
                        order.normalize();
                    }
                    activity.runOnUiThread(() -> onOrdersLoaded(orders));
                    break;
                default:
                    // handleCommonError returns true when it has dealt with the response itself,
                    // and then no dialog is shown here.
                    if (!TradingManager.getCitiTradingManager().handleCommonError(activity, response)) {
                        activity.runOnUiThread(() -> onErrorUi(response));
                    }
            }
        } catch (Exception e) {
            // Decryption or parsing failures are only logged. The indicators are already stopped
            // and no dialog follows.
            Logger2.error(OrderStatusActivity.TAG, e);
        }
    }

    private TxnRecordAdapter getAdapter() {
        return OrderStatusActivity.getAdapter(activity);
    }

    private KProgressHUD getProgressHud() {
        return OrderStatusActivity.getProgressHud(activity);
    }

    private List<OrderDetail> getOrders() {
        return OrderStatusActivity.getOrders(activity);
    }

    private SwipeRefreshLayout getRefreshLayout() {
        return OrderStatusActivity.getRefreshLayout(activity);
    }

    StatusCallback(OrderStatusActivity activity) {
        this.activity = activity;
    }
}
