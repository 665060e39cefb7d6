package com.valletro.mwinner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;
import com.valletro.mwinner.MarketPages;

/**
 * Job 21: money flow (111) opens on the default stock's page, and a code entered on the keypad
 * the page asks for goes to the page's changeSymbol, which loads that stock's money flow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MoneyFlowTest {

    @BeforeClass
    public static void servers() throws Exception {
        MarketPages.startStandIns();
    }

    @AfterClass
    public static void stop() {
        AppDriver.stopStandIns();
    }

    @After
    public void close() {
        AppDriver.closeApp();
    }

    @Test
    public void moneyFlowOfTheDefaultAndAnEnteredStock() throws Exception {
        AppDriver.startToHome();
        WebKeyPadFragment page = (WebKeyPadFragment) AppDriver.openPage(111);
        String url = MarketPages.url(page.getView(), R.id.webview);
        assertTrue(url, url.contains("type=stockintday") && url.contains("symbol=00001"));
        String first = MarketPages.fetch(url);
        assertTrue(first, first.contains("<h2>00001 CKH HOLDINGS</h2>") && first.contains("<td>Large</td>"));

        // the code entered on the keypad (the stock input's selection) goes back to the page
        WebView web = page.getView().findViewById(R.id.webview);
        assertTrue(page.onSelected("700"));
        assertEquals("javascript:changeSymbol('700')", Shadows.shadowOf(web).getLastLoadedUrl());
        String second = MarketPages.fetch(url.replace("symbol=00001", "symbol=00700"));
        assertTrue(second, second.contains("<h2>00700 TENCENT</h2>") && second.contains("function changeSymbol"));
    }
}
