package com.valletro.mwinner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import androidx.fragment.app.Fragment;

import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;
import com.valletro.mwinner.MarketPages;
import standin.http.quote.Market;

/**
 * The A+H page lists each pair with both prices and the A share's premium, the ADR page
 * each ADR against its HK share, from the stand-ins' table; an H share's quote page shows its A share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AhAdrTest {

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
    public void pairsShowBothListingsAndThePremium() throws Exception {
        AppDriver.startToHome();
        Fragment ah = AppDriver.openPage(13);
        AppDriver.waitFor(() -> MarketPages.texts(ah.getView(), R.id.text_view_desp).size() >= 2);
        // sorted by H share code
        assertEquals(Arrays.asList("CCB", "ICBC"), MarketPages.texts(ah.getView(), R.id.text_view_desp).subList(0, 2));
        double h = Double.parseDouble(MarketPages.texts(ah.getView(), R.id.text_view_h_last).get(1));
        double a = Double.parseDouble(MarketPages.texts(ah.getView(), R.id.text_view_a_last).get(1));
        assertEquals(MarketPages.delayed("01398.HK"), h, 0.0005);
        assertEquals(MarketPages.delayed("601398.SH"), a, 0.0005);
        String premium = MarketPages.texts(ah.getView(), R.id.text_view_ah_pre).get(1);
        double rate = standin.http.quote.Market.get().find("CNYHKD.FX").quote().last;
        assertEquals((a * rate - h) / h * 100, Double.parseDouble(premium.replaceAll("[^0-9.+-]", "")), 0.01);

        Fragment adr = AppDriver.openPage(124);
        AppDriver.waitFor(() -> MarketPages.texts(adr.getView(), R.id.text_view_desp).size() >= 2);
        List<String> names = MarketPages.texts(adr.getView(), R.id.text_view_desp);
        assertTrue(names.toString(), names.containsAll(Arrays.asList("ALIBABA GROUP ADR", "HSBC HOLDINGS ADR")));
        AppDriver.screenshot("target/jobs/19-adr.png");
    }

    /**
     * 00939's quote page sets its A share beside it: the A share's price, and that price in Hong Kong dollars at the
     * stand-in's CNY/HKD rate.
     */
    @Test
    public void quotePageShowsTheAShareInHongKongDollars() throws Exception {
        AppDriver.startToHome();
        AppDriver.lastLookedAt("00939.HK");
        Fragment quote = AppDriver.openPage(0);
        AppDriver.waitFor(() -> !MarketPages.texts(quote.getView(), R.id.text_view_extra_quote_last_in_hkd).isEmpty());
        double a = Market.get().find("601939.SH").quote().last;
        assertEquals(a, number(quote, R.id.text_view_extra_quote_last), 0.0005);
        assertEquals(a * Market.get().find("CNYHKD.FX").quote().last, number(quote, R.id.text_view_extra_quote_last_in_hkd), 0.001);
    }

    /** The figure in the text the view with the id shows. */
    private static double number(Fragment page, int id) {
        Matcher figure = Pattern.compile("\\d+\\.\\d+").matcher(MarketPages.texts(page.getView(), id).get(0));
        assertTrue(figure.find());
        return Double.parseDouble(figure.group());
    }
}
