package app.network;

import static com.valletro.trade.TradeDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.Fragment;

import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;
import com.valletro.trade.TradeDriver;
import com.valletro.trade.citi.ui.PlaceOrderActivity;
import com.valletro.trade.citi.ui.fragment.PlaceOrderFragment;
import com.valletro.trade.citi.ui.fragment.StockQuoteFragment;
import com.valletro.trade.citi.ui.fragment.StockQuoteFragment2;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import app.util3.AppUtils;
import standin.http.quote.Market;

/**
 * A member without real-time quotes gets the signed g2ce quote (QuoteFetcher) on the bank
 * broker's order screen, for the code typed on its keypad.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DelayedQuoteTest {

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
    public void theOrderScreenShowsTheSignedQuote() throws Exception {
        PlaceOrderActivity screen = TradeDriver.signInToOrderScreen(AppDriver.startToHome(), "alice", "alice-pw");
        PlaceOrderFragment form = (PlaceOrderFragment) screen.getSupportFragmentManager().findFragmentByTag(PlaceOrderFragment.TAG);
        // The absence of StockQuoteFragment2 shows that the member gets the StockQuoteFragment
        // panel, which is the one read below.
        assertNull(form.getChildFragmentManager().findFragmentByTag(StockQuoteFragment2.TAG));
        Fragment quote = form.getChildFragmentManager().findFragmentByTag(StockQuoteFragment.TAG);

        TradeDriver.type(quote, "388");
        // The name is filled in only after the quote arrives, so the test waits for it to be
        // non-empty before comparing.
        AppDriver.waitFor(() -> !text(quote.getView(), R.id.nameViewId).isEmpty());
        Market.Stock hkex = Market.get().find("388");
        assertEquals(hkex.name(Market.EN), text(quote.getView(), R.id.nameViewId));
        // The expected price goes through AppUtils.formatDecimal3, so the assertion holds only if
        // the screen shows the last price in that three-decimal form.
        assertEquals(AppUtils.formatDecimal3(hkex.quote().last), text(quote.getView(), R.id.priceViewId));
    }
}
