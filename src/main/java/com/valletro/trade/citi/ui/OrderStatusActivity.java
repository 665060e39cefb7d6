/*
 * Shows the settlement account's equity orders in a pull-to-refresh list and lets the user amend
 * or cancel one. initViews wires the views and starts the first load. loadOrders shows the loading
 * HUD and runs requestOrders on the trading manager's executor, which posts the encrypted inquiry
 * asynchronously. The StatusCallback it passes reaches back through the static accessors: it
 * refills the shared orders list, refreshes the adapter and stops both loading indicators. Taps on
 * a row's edit or cancel button open EditOrderActivity, and its result decides whether this screen
 * reloads or closes.
 */
package com.valletro.trade.citi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valletro.trade.citi.BaseCitiActivity;
import com.kaopiz.kprogresshud.KProgressHUD;

import app.list.TxnRecordAdapter;
import app.network.ApiClient;
import app.order.OrderDetail;
import app.model.OrderRequest;
import app.trading2.ColorIds;
import app.trading2.LanguageCodes;
import app.trading2.LayoutIds;
import app.trading2.StringIds;
import app.trading2.StringIds2;
import app.trading2.TradingManager;
import app.util3.AdapterListener;
import app.util3.AppUtils;
import app.util3.Logger2;

import java.util.ArrayList;
import java.util.List;

public class OrderStatusActivity extends BaseCitiActivity implements AdapterListener<OrderDetail>, SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = "OrderStatusActivity";

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TxnRecordAdapter adapter;
    private KProgressHUD progressHud;
    /**
     * This one list instance is shared with the adapter and with StatusCallback, which clears and
     * refills it in place. Assigning a new list here would leave the adapter showing the old one.
     */
    private List<OrderDetail> orders;

    private void initViews() {
        progressHud = AppUtils.createLoadingHud(this);

        findViewById(StringIds.closeButtonId).setOnClickListener(this::onBackClicked);
        refreshLayout = findViewById(StringIds.refreshLayoutId);
        recyclerView = findViewById(StringIds.recyclerViewId);

        refreshLayout.setColorSchemeResources(ColorIds.accent);
        refreshLayout.setOnRefreshListener(this);

        // The list must exist before the adapter is built, because the adapter is handed this
        // exact instance.
        orders = new ArrayList<>();
        adapter = new TxnRecordAdapter(orders, this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Loading runs last, because the failure path and the callback both use the HUD and the
        // refresh layout set up above.
        loadOrders();
    }

    // Accessors used by StatusCallback
    static TxnRecordAdapter getAdapter(OrderStatusActivity activity) {
        return activity.adapter;
    }

    static SwipeRefreshLayout getRefreshLayout(OrderStatusActivity activity) {
        return activity.refreshLayout;
    }

    static KProgressHUD getProgressHud(OrderStatusActivity activity) {
        return activity.progressHud;
    }

    static List<OrderDetail> getOrders(OrderStatusActivity activity) {
        return activity.orders;
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    private void requestOrders() {
        OrderRequest request = new OrderRequest();
        // The account and sub-account both come from the manager's settlement accounts, and the
        // language code is picked by the manager's current language index.
        request.accountNo = TradingManager.getCitiTradingManager().getSettlementAccounts().accountId;
        request.subAccountNo = TradingManager.getCitiTradingManager().getSettlementAccounts().subAccountId;
        request.languageCode = LanguageCodes.languageCodes[TradingManager.getCitiTradingManager().getLanguageIndex()];

        // This runs on the executor thread, so building or serialising the request may throw here.
        // That failure is only logged, and the spinner is stopped through the refresh layout's
        // post.
        try {
            Object requestData = TradingManager.getCitiTradingManager().buildRequest(request);
            ApiClient.getInstance().postJsonAsync(
                    "https://trading.example/api/SecuritiesBrokerageEquityOrdersInquiry",
                    TradingManager.getCitiTradingManager().getGson().toJson(requestData), new StatusCallback(this));
        } catch (Exception e) {
            Logger2.error(TAG, e);
            refreshLayout.post(() -> stopRefreshing());
            progressHud.dismiss();
        }
    }

    private void loadOrders() {
        progressHud.show();
        // Both the first load and every pull-to-refresh pass through here, so a manual refresh
        // also shows the HUD.
        TradingManager.getCitiTradingManager().getExecutor().submit(() -> requestOrders());
    }

    @Override
    public void onRefresh() {
        loadOrders();
    }

    /**
     * Item changes need no reaction on this screen.
     */
    @Override
    public void onItemChanged(int position, OrderDetail order) {

    }

    @Override
    public void onItemClick(View v, int position, OrderDetail order) {
        int viewId = v.getId();
        if (viewId == StringIds.editButtonId) {
            // Both buttons open EditOrderActivity with the order's id, price, second value and
            // good-till date, as its fragments read them: edit opens the amend mode (1) with the
            // quantity, request code 500; cancel the cancel mode (0) with the stop price, 501.
            EditOrderActivity.start(this, 500,
                    1, order.orderId,
                    order.orderPrice, order.orderQuantity, order.orderDate);
        } else if (viewId == StringIds.cancelButtonId) {
            EditOrderActivity.start(this, 501,
                    0, order.orderId,
                    order.orderPrice, order.stopPrice, order.orderDate);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The codes match those passed at the edit and cancel launches. A cancelled result that
        // carries data closes this screen; a cancelled result with null data does nothing. Any
        // other result reloads the list.
        if (requestCode == 500 || requestCode == 501) {
            if (resultCode == RESULT_CANCELED) {
                if (data != null) {
                    finish();
                }
            } else {
                onRefresh();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.orderStatusLayout);

        TextView titleView = findViewById(StringIds.titleViewId);
        titleView.setText(StringIds2.orderStatusTitle);

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here closes a HUD still shown by an unfinished request together with the
        // screen.
        progressHud.dismiss();
        super.onDestroy();
    }
}
