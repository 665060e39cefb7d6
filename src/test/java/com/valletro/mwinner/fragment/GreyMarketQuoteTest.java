package com.valletro.mwinner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import app.dialog.input.StockSearchDialog;
import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;
import standin.http.quote.Market;
import standin.ws.WsQuoteServer;

/**
 * The grey-market quote page from the app's start: on the quote page the user types an
 * IPO code whose grey market is today, and page 149 shows its live price from the WebSocket
 * stand-in, through the app's quote repository and WebSocket source. The servers' clock
 * reads 17:00 in Hong Kong, inside the grey-market session, whatever the machine's time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GreyMarketQuoteTest {

    private static WsQuoteServer ws;

    @BeforeClass
    public static void servers() throws Exception {
        ZoneId hongKong = ZoneId.of("Asia/Hong_Kong");
        // The offset is today's 17:00 Hong Kong time minus now, in seconds; at 15:30 in Hong Kong
        // it is 5400, and after 17:00 it is negative.
        long fivePm = LocalDate.now(hongKong).atTime(17, 0).atZone(hongKong).toEpochSecond();
        System.setProperty("standin.clock.offset", String.valueOf(fivePm - System.currentTimeMillis() / 1000));
        Market.clock = Clock.fixed(Instant.parse("2026-12-16T06:00:00Z"), ZoneOffset.UTC);
        AppDriver.startStandIns();
        ws = new WsQuoteServer(Market.get(), 300).start();
    }

    @AfterClass
    public static void stop() {
        ws.stop();
        AppDriver.stopStandIns();
        Market.clock = Clock.systemUTC();
        System.clearProperty("standin.clock.offset");
    }

    @After
    public void close() {
        AppDriver.closeApp();
    }

    @Test
    public void searchedIpoCodeShowsItsLiveGreyMarketPrice() throws Exception {
        AppDriver.startToHome();
        AppDriver.openPage(0);
        AppDriver.settle();
        AppDriver.tap(AppDriver.page().getView(), R.id.text_view_input);
        AppDriver.settle();
        View pad = null;
        // The keypad is a dialog fragment, so the fragments are scanned and the last
        // StockSearchDialog found is kept; if there is none, `pad` stays null and the taps fail.
        for (androidx.fragment.app.Fragment f : AppDriver.activity().getSupportFragmentManager().getFragments()) {
            pad = f instanceof StockSearchDialog ? f.getView() : pad;
        }
        // Keys 2, 5, 9, 9 enter the code 2599, which the market model holds as "02599.HK".
        for (int id : new int[]{R.id.button_code_2, R.id.button_code_5, R.id.button_code_9, R.id.button_code_9}) {
            AppDriver.tap(pad, id);
        }
        AppDriver.settle();
        AppDriver.tap(pad, R.id.button_search);
        AppDriver.waitFor(() -> AppDriver.page() instanceof GreyMarketQuoteFragment);
        View page = AppDriver.page().getView();
        // Compared as a float with a tolerance of 0.001 after commas are stripped from the shown
        // text.
        float last = (float) Market.get().find("02599.HK").quote().last;
        TextView price = page.findViewById(R.id.text_view_last_price);
        AppDriver.waitFor(() -> price.getText().length() > 0);
        assertEquals(last, Float.parseFloat(price.getText().toString().replace(",", "")), 0.001f);
        assertEquals("NEWCO ROBOTICS", ((TextView) page.findViewById(R.id.text_view_name)).getText().toString());
        // the price's label, its currency filled in, no raw placeholder
        assertEquals("Grey price (HKD)", ((TextView) page.findViewById(R.id.text_view_last_label)).getText().toString());
        // The subscription uses the ".PH" form of the code, not ".HK"; on failure, the message
        // lists every message the server received.
        assertTrue(ws.messages().toString(), ws.messages().contains("{\"action\":\"subscribe\",\"symbol\":\"02599.PH\"}"));
    }
}
