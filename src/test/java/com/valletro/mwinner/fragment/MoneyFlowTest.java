package com.valletro.mwinner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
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

import app.dialog.input.StockSearchDialog;
import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;
import com.valletro.mwinner.MarketPages;

/**
 * Money flow (111) opens on the default stock's page; its code bar opens the stock-code
 * pad, and the code typed there goes to the page's code bar and, searched, becomes the stock the page shows
 * (the latest search it opens on).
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
        // the page opens on the latest search's HK stock
        AppDriver.lastLookedAt("00001.HK");
        WebKeyPadFragment page = (WebKeyPadFragment) AppDriver.openPage(111);
        String url = MarketPages.url(page.getView(), R.id.webview);
        assertTrue(url, url.contains("type=stockintday") && url.contains("symbol=00001"));
        String first = MarketPages.fetch(url);
        assertTrue(first, first.contains("<h2>00001 CKH HOLDINGS</h2>") && first.contains("<td>Large</td>"));

        // the code bar's link opens the stock-code pad; the code typed on it goes back to the page
        WebView web = page.getView().findViewById(R.id.webview);
        java.util.regex.Matcher bar = java.util.regex.Pattern.compile("<a id=\"symbol\" href=\"([^\"]+)\"").matcher(first);
        assertTrue(bar.find());
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, bar.group(1).replace("&amp;", "&"));
        AppDriver.settle();
        View pad = null;
        for (androidx.fragment.app.Fragment f : AppDriver.activity().getSupportFragmentManager().getFragments()) {
            pad = f instanceof StockSearchDialog ? f.getView() : pad;
        }
        AppDriver.tap(pad, R.id.button_code_7);
        AppDriver.tap(pad, R.id.button_code_0);
        AppDriver.tap(pad, R.id.button_code_0);
        // the page's code bar follows the keys
        assertEquals("javascript:updateSymbol('700')", Shadows.shadowOf(web).getLastLoadedUrl());
        AppDriver.tap(pad, R.id.button_search);
        // the page loads the code (changeSymbol) and keeps it as the latest search, which it opens on next time
        url = MarketPages.url(AppDriver.openPage(111).getView(), R.id.webview);
        assertTrue(url, url.contains("symbol=00700"));
        String second = MarketPages.fetch(url);
        assertTrue(second, second.contains("<h2>00700 TENCENT</h2>") && second.contains("function changeSymbol"));
    }
}
