/*
 * Takes the reply to a holding inquiry for one stock and writes the result into the owning order
 * fragment's holding, price and buying-power fields. OkHttp calls onFailure or onResponse off the
 * main thread, so each branch posts a private UI method through the fragment's handler or the
 * sellable-quantity view, and only those methods touch views. A 200 reply is parsed into a
 * HoldingInfo and applied. A 204 reply, any other code, a network failure or a decode error
 * instead clears the fields to zeros and placeholders and stops the loading panels. Several text
 * views keep the raw number in their tag, and the fragment later reads those tags to compute
 * profit.
 */
package com.valletro.trade.citi.ui.fragment;

import android.text.TextUtils;

import app.trading2.StringIds;
import app.trading2.TradingManager;

import app.model.HoldingInfo;

import java.io.IOException;

import app.model.ApiResponse;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import app.util3.AppUtils;
import app.util3.Logger2;

class HoldingQueryCallback implements Callback {

    /**
     * Fragment whose views and state this callback updates; every access goes through its static
     * package accessors, passing the fragment back in.
     */
    final PlaceOrderFragment owner;

    HoldingQueryCallback(PlaceOrderFragment f) {
        owner = f;
    }

    /**
     * Failure path for network errors and for exceptions while decoding: shows the network-error
     * dialog, then blanks every field. The sellable-quantity and average-price tags go back to "0"
     * so later profit math never reads a previous stock's holding.
     */
    private void resetFields() {
        AppUtils.showMessageDialog(owner.getActivity(), owner.getString(StringIds.networkError));
        owner.getStockNameText(owner).setText("");
        owner.getQuantityText(owner).setText("");
        owner.getSellableQtyText(owner).setText("0");
        owner.getSellableQtyText(owner).setTag("0");
        owner.getAvgPriceText(owner).setText(StringIds.placeholder);
        owner.getAvgPriceText(owner).setTag("0");
        owner.getProfitText(owner).setText(StringIds.placeholder);
        owner.getProfitPercentText(owner).setText(StringIds.placeholder);
        owner.getBuyingPowerText(owner).setText(StringIds.placeholder);
        owner.getUpdateTimeText(owner).setText(owner.getString(StringIds.updateTimeFormat, owner.getString(StringIds.placeholder)));
        owner.getStockPanel(owner).hideLoading();
        owner.getPricePanel(owner).hideLoading();
        owner.getDelayedQuotePanel(owner).hideLoading();
        owner.getWatchlistPanel(owner).hideLoading();
        owner.getBuyingPowerPanel(owner).hideLoading();
    }

    /**
     * Runs on the UI thread for a 200 reply. The currency and lot size stored on the fragment are
     * what buying-power lookup, order submission and the quantity step buttons read later.
     */
    private void applyHolding(HoldingInfo hi) {
        owner.getStockNameText(owner).setText(hi.code + " " + hi.name);
        owner.setCurrency(owner, hi.currency);
        if (!TextUtils.isEmpty(hi.quantity)) {
            // The view shows the formatted number but its tag keeps the raw string, for example
            // "12000", which fetchDelayedQuote parses as the held quantity.
            owner.getSellableQtyText(owner).setText(AppUtils.formatLong(AppUtils.parseLongOrZero(hi.quantity)));
            owner.getSellableQtyText(owner).setTag(hi.quantity);
        } else {
            owner.getSellableQtyText(owner).setText("0");
            owner.getSellableQtyText(owner).setTag("0");
        }
        if (!TextUtils.isEmpty(hi.avgPrice)) {
            // Average price is shown with four decimal places, while the tag keeps the server
            // string for the profit calculation.
            owner.getAvgPriceText(owner).setText(AppUtils.formatNumber(AppUtils.parseDoubleOrNaN(hi.avgPrice), "#,##0.0000"));
            owner.getAvgPriceText(owner).setTag(hi.avgPrice);
        } else {
            owner.getAvgPriceText(owner).setText(StringIds.placeholder);
            owner.getAvgPriceText(owner).setTag("0");
        }
        // Profit stays a placeholder here; it is only filled once a delayed quote arrives.
        owner.getProfitText(owner).setText(StringIds.placeholder);
        owner.getProfitPercentText(owner).setText(StringIds.placeholder);
        owner.getUpdateTimeText(owner).setText(owner.getString(StringIds.updateTimeFormat, owner.getString(StringIds.placeholder)));
        owner.getStockPanel(owner).hideLoading();
        owner.getPricePanel(owner).hideLoading();
        // An unparsable or missing lot size gives 0, which makes the fragment's increase and
        // decrease buttons do nothing.
        owner.setLotSize(owner, AppUtils.parseIntOrZero(hi.lotSize));
        owner.getLotSizeText(owner).setText(owner.getString(StringIds.lotSizeFormat, AppUtils.formatLong(owner.getLotSize(owner))));
        owner.getQuantityText(owner).setText("");
        // A delayed-quote fetch is started only for a real holding (non-empty and not "0"); that
        // fetch hides the delayed-quote and watchlist panels when it succeeds. With no holding, no
        // fetch runs, so the panels are hidden here instead.
        if (!TextUtils.isEmpty(hi.quantity) && !"0".equals(hi.quantity)) {
            owner.refreshDelayedQuote(owner, hi.code);
        } else {
            owner.getDelayedQuotePanel(owner).hideLoading();
            owner.getWatchlistPanel(owner).hideLoading();
        }
        // Asks the trading manager to refresh settlement accounts; unlike the reset paths, this
        // branch leaves the buying-power panel loading and its text untouched.
        TradingManager.getCitiTradingManager().triggerSettlementAccounts();
    }

    /**
     * Used for a 204 reply: the same blanking as resetFields but without any dialog, since no
     * holding is not an error.
     */
    private void resetFieldsNoData() {
        owner.getStockNameText(owner).setText("");
        owner.getQuantityText(owner).setText("");
        owner.getSellableQtyText(owner).setText("0");
        owner.getSellableQtyText(owner).setTag("0");
        owner.getAvgPriceText(owner).setText(StringIds.placeholder);
        owner.getAvgPriceText(owner).setTag("0");
        owner.getProfitText(owner).setText(StringIds.placeholder);
        owner.getProfitPercentText(owner).setText(StringIds.placeholder);
        owner.getBuyingPowerText(owner).setText(StringIds.placeholder);
        owner.getUpdateTimeText(owner).setText(owner.getString(StringIds.updateTimeFormat, owner.getString(StringIds.placeholder)));
        owner.getStockPanel(owner).hideLoading();
        owner.getPricePanel(owner).hideLoading();
        owner.getDelayedQuotePanel(owner).hideLoading();
        owner.getWatchlistPanel(owner).hideLoading();
        owner.getBuyingPowerPanel(owner).hideLoading();
    }

    /**
     * The trading manager's common error handler gets the first chance at the reply; only when it
     * returns false is a generic dialog shown with the reply code. The fields are reset either
     * way.
     */
    private void showSellableError(ApiResponse resp) {
        if (!TradingManager.getCitiTradingManager().handleCommonError(owner.getActivity(), resp)) {
            AppUtils.showMessageDialog(owner.getActivity(), owner.getString(StringIds.errorWithCode, resp.code));
        }
        owner.getStockNameText(owner).setText("");
        owner.getQuantityText(owner).setText("");
        owner.getSellableQtyText(owner).setText("0");
        owner.getSellableQtyText(owner).setTag("0");
        owner.getAvgPriceText(owner).setText(StringIds.placeholder);
        owner.getAvgPriceText(owner).setTag("0");
        owner.getProfitText(owner).setText(StringIds.placeholder);
        owner.getProfitPercentText(owner).setText(StringIds.placeholder);
        owner.getBuyingPowerText(owner).setText(StringIds.placeholder);
        owner.getUpdateTimeText(owner).setText(owner.getString(StringIds.updateTimeFormat, owner.getString(StringIds.placeholder)));
        owner.getStockPanel(owner).hideLoading();
        owner.getPricePanel(owner).hideLoading();
        owner.getDelayedQuotePanel(owner).hideLoading();
        owner.getWatchlistPanel(owner).hideLoading();
        owner.getBuyingPowerPanel(owner).hideLoading();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The failure is logged on the network thread; the reset must be posted because views may
        // only be changed on the main thread.
        Logger2.warn(PlaceOrderFragment.TAG, "Network Error", e);
        owner.getMainHandler(owner).post(() -> resetFields());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read once here; anything thrown from decryption onward, including the
        // explicit null check below, ends in the catch and resets the fields.
        String body = response.body().string();
        try {
            ApiResponse resp = TradingManager.getCitiTradingManager().decryptResponse(body);
            Logger2.info(PlaceOrderFragment.TAG, "[SellableQty] " + resp);
            switch (resp.code) {
                case "200":
                    HoldingInfo hi = TradingManager.getCitiTradingManager().getGson().fromJson(resp.data, HoldingInfo.class);
                    // Gson yields null for data such as JSON null, so a missing payload is treated
                    // like a decode error.
                    if (hi == null) throw new Exception("Data not found -> input: " + resp.data);
                    synchronized (PlaceOrderFragment.class) {
                        // Posted via the sellable-quantity view so applyHolding runs on the UI
                        // thread.
                        owner.getSellableQtyText(owner).post(() -> applyHolding(hi));
                    }
                    break;
                case "204":
                    owner.getSellableQtyText(owner).post(() -> resetFieldsNoData());
                    break;
                default:
                    owner.getSellableQtyText(owner).post(() -> showSellableError(resp));
            }
        } catch (Exception e) {
            Logger2.error(PlaceOrderFragment.TAG, e);
            owner.getMainHandler(owner).post(() -> resetFields());
        }
    }
}
