package com.valletro.trade.citi.ui;

import static com.valletro.trade.TradeDriver.confirmPanel;
import static com.valletro.trade.TradeDriver.follow;
import static com.valletro.trade.TradeDriver.text;
import static com.valletro.trade.TradeDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.trade.TradeDriver;
import com.valletro.trade.citi.ui.fragment.PlaceOrderFragment;
import com.valletro.trade.citi.ui.fragment.StockQuoteFragment2;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.dialog2.SlidePanelFragment;
import standin.http.quote.Market;
import ui.trading.menu.TradingMenuFragment;

/**
 * A member of the bank broker trades from the hub in the app: the broker's terms, the
 * sign-in through the bank's redirect, a buy and a sell on two stocks with the streamed quote on
 * the order screen, an amendment, a cancellation and the order status.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BankBrokerTradingTest {

    @BeforeClass
    public static void servers() throws Exception {
        TradeDriver.startStandIns();
    }

    @AfterClass
    public static void stop() {
        TradeDriver.stopStandIns();
    }

    @After
    public void close() {
        AppDriver.closeApp();
    }

    @Test
    public void signInPlaceAmendCancelAndSeeTheOrders() throws Exception {
        MainActivity main = AppDriver.startToHome();
        main.getSetting().putExtra("user_access_level", 1); // a paid member: real-time (streamed) quotes
        PlaceOrderActivity buy = TradeDriver.signInToOrderScreen(main, "alice", "alice-pw");
        TradingMenuFragment hub = (TradingMenuFragment) AppDriver.page().getChildFragmentManager().findFragmentByTag(TradingMenuFragment.TAG);

        // a buy of Tencent below the market: the streamed quote, then price, quantity, confirm, submit
        PlaceOrderFragment form = (PlaceOrderFragment) buy.getSupportFragmentManager().findFragmentByTag(PlaceOrderFragment.TAG);
        Fragment quote = form.getChildFragmentManager().findFragmentByTag(StockQuoteFragment2.TAG);
        type(quote, "700");
        Market.Quote tencent = Market.get().find("700").quote();
        AppDriver.waitFor(() -> !text(quote.getView(), R.id.lastPriceText).isEmpty());
        assertEquals(tencent.last, Double.parseDouble(text(quote.getView(), R.id.lastPriceText)), 1e-9);
        order(buy, form, R.id.buyTab, "380", "200", "target/jobs/45-order.png");
        assertEquals(buy.getString(R.string.ackMessagePrefix) + " T000001", text(buy.getWindow().getDecorView(), R.id.subText));
        AppDriver.tap(buy.getWindow().getDecorView(), R.id.leftButtonId);

        // a sell of HSBC (a holding) above the market, from the hub's row again: signed in, no second sign-in
        AppDriver.tap(TradeDriver.row(hub, R.string.trading_citibank), R.id.layout_trade_hk);
        confirmPanel(main, SlidePanelFragment.TAG);
        PlaceOrderActivity sell = follow(main, PlaceOrderActivity.class);
        form = (PlaceOrderFragment) sell.getSupportFragmentManager().findFragmentByTag(PlaceOrderFragment.TAG);
        type(form.getChildFragmentManager().findFragmentByTag(StockQuoteFragment2.TAG), "5");
        order(sell, form, R.id.sellTab, "70", "400", null);

        // the order status: the buy amended to 381, the sell cancelled
        AppDriver.tap(sell.getWindow().getDecorView(), R.id.rightButtonId);
        OrderStatusActivity status = follow(sell, OrderStatusActivity.class);
        RecyclerView list = status.findViewById(R.id.recyclerViewId);
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 3); // two orders and the footer
        edit(status, list.getChildAt(0), R.id.modifyButton, "381");
        edit(status, list.getChildAt(1), R.id.withdrawButton, null);
        AppDriver.waitFor(() -> text(list.getChildAt(1), R.id.orderStatus).equals("Cancelled"));
        assertEquals("00700 TENCENT", text(list.getChildAt(0), R.id.stockName));
        assertEquals("HKD 381.000", text(list.getChildAt(0), R.id.price));
        assertEquals("Queued", text(list.getChildAt(0), R.id.orderStatus));
        assertEquals("00005 HSBC HOLDINGS", text(list.getChildAt(1), R.id.stockName));
        assertEquals("400", text(list.getChildAt(1), R.id.cancelledQty));
        TradeDriver.screenshot(status, "target/jobs/45-status.png");
    }

    @Test
    public void theCodePadOpenWhenTheUserLeavesTheAppIsStillThereOnReturn() throws Exception {
        MainActivity main = AppDriver.startToHome();
        main.getSetting().putExtra("user_access_level", 1); // a paid member: real-time (streamed) quotes
        TradeDriver.signInToOrderScreen(main, "alice", "alice-pw");
        // the order screen again from the hub's row, the code pad open on it, and the user leaves the app and comes back
        TradingMenuFragment hub = (TradingMenuFragment) AppDriver.page().getChildFragmentManager().findFragmentByTag(TradingMenuFragment.TAG);
        AppDriver.tap(TradeDriver.row(hub, R.string.trading_citibank), R.id.layout_trade_hk);
        confirmPanel(main, SlidePanelFragment.TAG);
        ActivityController<PlaceOrderActivity> screen = Robolectric.buildActivity(PlaceOrderActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AppDriver.settle();
        screen.pause().stop();
        AppDriver.settle();
        screen.restart().resume();
        AppDriver.settle();
        PlaceOrderFragment form = (PlaceOrderFragment) screen.get().getSupportFragmentManager().findFragmentByTag(PlaceOrderFragment.TAG);
        Fragment quote = form.getChildFragmentManager().findFragmentByTag(StockQuoteFragment2.TAG);
        type(quote, "700");
        AppDriver.waitFor(() -> !text(quote.getView(), R.id.lastPriceText).isEmpty());
        assertEquals(Market.get().find("700").quote().last, Double.parseDouble(text(quote.getView(), R.id.lastPriceText)), 1e-9);
    }

    @Test
    public void aSecondOrderScreenShowsTheBuyingPowerWhileTheFirstHasNoStockYet() throws Exception {
        MainActivity main = AppDriver.startToHome();
        main.getSetting().putExtra("user_access_level", 1); // a paid member: real-time (streamed) quotes
        PlaceOrderActivity first = TradeDriver.signInToOrderScreen(main, "alice", "alice-pw"); // left with no stock chosen
        TradingMenuFragment hub = (TradingMenuFragment) AppDriver.page().getChildFragmentManager().findFragmentByTag(TradingMenuFragment.TAG);
        AppDriver.tap(TradeDriver.row(hub, R.string.trading_citibank), R.id.layout_trade_hk);
        confirmPanel(main, SlidePanelFragment.TAG);
        PlaceOrderActivity buy = follow(main, PlaceOrderActivity.class);
        PlaceOrderFragment form = (PlaceOrderFragment) buy.getSupportFragmentManager().findFragmentByTag(PlaceOrderFragment.TAG);
        type(form.getChildFragmentManager().findFragmentByTag(StockQuoteFragment2.TAG), "700");
        View v = form.getView();
        AppDriver.waitFor(() -> v.findViewById(R.id.buyTab).isEnabled());
        AppDriver.tap(v, R.id.buyTab);
        // the buying power in the stock's currency, once the settlement accounts are back
        AppDriver.waitFor(() -> text(v, R.id.buyingPowerText).startsWith("HKD "));
        // and the first screen, with no stock, shows none
        View firstForm = first.getSupportFragmentManager().findFragmentByTag(PlaceOrderFragment.TAG).getView();
        AppDriver.waitFor(() -> text(firstForm, R.id.buyingPowerText).equals(first.getString(R.string.placeholder)));
    }

    /** A limit order on the form's side at the price and quantity typed on its keypads, confirmed and submitted. */
    private static void order(PlaceOrderActivity screen, PlaceOrderFragment form, int side, String price, String quantity, String shot) throws Exception {
        View v = form.getView();
        AppDriver.waitFor(() -> v.findViewById(side).isEnabled());
        AppDriver.tap(v, side);
        AppDriver.waitFor(() -> !text(v, R.id.lotSizeText).isEmpty());
        AppDriver.tap(v, R.id.priceRow);
        type(form, price);
        AppDriver.tap(v, R.id.quantityRow);
        type(form, quantity);
        AppDriver.waitFor(() -> screen.findViewById(R.id.leftButtonId).isEnabled());
        if (shot != null) {
            TradeDriver.screenshot(screen, shot);
        }
        AppDriver.tap(screen.getWindow().getDecorView(), R.id.leftButtonId);
        AppDriver.waitFor(() -> v.findViewById(R.id.confirmContainer).getVisibility() == View.VISIBLE);
        AppDriver.settle();
        AppDriver.tap(screen.getWindow().getDecorView(), R.id.leftButtonId);
        AppDriver.waitFor(() -> screen.findViewById(R.id.subText) != null);
    }

    /** Modifies (to the price) or withdraws the order of the row, confirming each step, and returns to the list. */
    private static void edit(OrderStatusActivity status, View row, int button, String price) {
        AppDriver.tap(row, button);
        ShadowActivity.IntentForResult started = shadowOf(status).getNextStartedActivityForResult();
        EditOrderActivity edit = Robolectric.buildActivity(EditOrderActivity.class, started.intent).setup().get();
        View screen = edit.getWindow().getDecorView();
        Fragment fragment = edit.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // the order's details, as the broker has them, on the screen
        AppDriver.waitFor(() -> ((ViewGroup) fragment.getView().findViewById(price != null ? R.id.layout_details : R.id.orderList)).getChildCount() > 0);
        if (price != null) {
            AppDriver.tap(fragment.getView(), R.id.text_price);
            type(fragment, price);
            AppDriver.tap(screen, R.id.leftButton);
            AppDriver.waitFor(() -> edit.findViewById(R.id.layout_confirm).getVisibility() == View.VISIBLE);
        }
        AppDriver.tap(screen, R.id.leftButton);
        AppDriver.waitFor(() -> edit.findViewById(R.id.mainText) != null);
        AppDriver.tap(screen, R.id.rightButton);
        shadowOf(status).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        AppDriver.settle();
    }
}
