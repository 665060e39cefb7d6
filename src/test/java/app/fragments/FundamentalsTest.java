package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import androidx.fragment.app.Fragment;

import app.dialog.input.StockSearchDialog;

import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;
import com.valletro.mwinner.MarketPages;
import com.valletro.mwinner.view.BounceListView;
import com.valletro.mwinner.view.dialog.CenterPopupDialog;
import standin.http.HttpStandIn;
import standin.http.market.Fundamentals;
import standin.http.market.Lists;
import standin.http.quote.Dynamic;
import standin.http.quote.Market;
import standin.http.quote.Market.Stock;

/**
 * Short selling (38) lists the day's short selling of the HK stocks, the largest first;
 * basic fundamentals (22) shows the profile of the default stock and of a stock picked after it, and
 * the related securities and the related warrants and CBBCs of a stock.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FundamentalsTest {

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
    public void shortSellingAndCompanyProfiles() throws Exception {
        AppDriver.startToHome();
        Fragment shortSell = AppDriver.openPage(38);
        AppDriver.waitFor(() -> MarketPages.texts(shortSell.getView(), R.id.text_view_desp).size() >= 2);
        List<String> names = MarketPages.texts(shortSell.getView(), R.id.text_view_desp);
        assertEquals(Arrays.asList("TENCENT", "BABA-W"), names.subList(0, 2));
        // the total turnover header sorts by total turnover, and it is the header highlighted
        AppDriver.tap(shortSell.getView(), R.id.text_view_sort_total_turn);
        AppDriver.settle();
        assertTrue(shortSell.getView().findViewById(R.id.text_view_sort_total_turn).isSelected());
        assertEquals(3, AppDriver.activity().getSetting().getIntExtra("short_sell_sorting", 0));

        AppDriver.lastLookedAt("00001.HK");
        BasicFundamentalFragment fundamentals = (BasicFundamentalFragment) AppDriver.openPage(22);
        // the page's web view takes its size from the layout and loads the profile for it
        String url = MarketPages.url(fundamentals.getView(), R.id.chart_web_view);
        assertTrue(url, !url.contains("width=0"));
        String first = MarketPages.fetch(url);
        assertTrue(first, first.contains("<h2>00001 CKH HOLDINGS</h2>") && first.contains("<td>Board lot</td><td>500</td>"));

        // the user types 700 in the page's code box
        AppDriver.tap(fundamentals.getView(), R.id.text_view_input);
        AppDriver.settle();
        View pad = null;
        for (Fragment f : AppDriver.activity().getSupportFragmentManager().getFragments()) {
            pad = f instanceof StockSearchDialog ? f.getView() : pad;
        }
        for (int id : new int[]{R.id.button_code_7, R.id.button_code_0, R.id.button_code_0}) {
            AppDriver.tap(pad, id);
        }
        AppDriver.tap(pad, R.id.button_search);
        AppDriver.settle();
        String second = MarketPages.fetch(Shadows.shadowOf((WebView) fundamentals.getView().findViewById(R.id.chart_web_view)).getLastLoadedUrl());
        assertTrue(second, second.contains("<h2>00700 TENCENT</h2>") && second.contains("<td>Board lot</td><td>100</td>"));
        // the A-share and US pages (82, 135) load theirs at the size their layout gives
        for (int page : new int[]{82, 135}) {
            String other = MarketPages.url(AppDriver.openPage(page).getView(), R.id.chart_web_view);
            assertTrue(other, !other.contains("width=0"));
        }
    }

    /** Short selling (38) pulled down when the server has no list to give: the refresh ends and the rows stay. */
    @Test
    public void shortSellingRefreshEndsWhenTheServerHasNoList() throws Exception {
        AppDriver.startToHome();
        Fragment shortSell = AppDriver.openPage(38);
        AppDriver.waitFor(() -> MarketPages.texts(shortSell.getView(), R.id.text_view_desp).size() >= 2);
        BounceListView list = shortSell.getView().findViewById(R.id.bounce_list_view);
        Fundamentals fundamentals = new Fundamentals(new Lists(Market.get(), AppDriver.http().dataLines("market/lists.txt")));
        AppDriver.http().route("getshortselling.ashx", call -> HttpStandIn.Reply.text("1"));
        try {
            int asked = AppDriver.http().getRequests().size();
            int[] at = new int[2];
            list.getLocationInWindow(at);
            long start = SystemClock.uptimeMillis();
            for (int step = 0; step <= 11; step++) {
                int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                MotionEvent e = MotionEvent.obtain(start, start + step * 10, action, at[0] + 20, at[1] + 10 + 60 * Math.min(step, 10), 0);
                list.getRootView().dispatchTouchEvent(e);
                e.recycle();
            }
            AppDriver.waitFor(() -> AppDriver.http().getRequests().subList(asked, AppDriver.http().getRequests().size())
                    .stream().anyMatch(r -> r.contains("getshortselling.ashx")));
            AppDriver.settle();
            assertFalse("the refresh indicator is put away", list.isRefreshing());
            assertEquals(Arrays.asList("TENCENT", "BABA-W"), MarketPages.texts(shortSell.getView(), R.id.text_view_desp).subList(0, 2));
        } finally {
            AppDriver.http().route("getshortselling.ashx", fundamentals::shortSelling);
        }
    }

    @Test
    public void relatedSecuritiesAndWarrantsAndCbbcsArePickedFromTheOptions() throws Exception {
        AppDriver.startToHome();
        AppDriver.lastLookedAt("00700.HK");
        Fragment page = AppDriver.openPage(22);
        // the title bar's Option lists the page's eight sections; the user picks Related securities
        pickSection(6);
        // 00700's related securities in the stand-in's data: its RMB counter and the warrant on it, quoted 15 minutes behind
        View list = page.getView().findViewById(R.id.frame_layout_basic_fundamental);
        AppDriver.waitFor(() -> MarketPages.texts(list, R.id.text_view_code).size() >= 2);
        assertEquals(new HashSet<>(Arrays.asList("80700", "12345")), new HashSet<>(MarketPages.texts(list, R.id.text_view_code)));
        String last = String.format(Locale.US, "%.2f", MarketPages.delayed("80700.HK"));
        assertTrue(last, MarketPages.texts(list, R.id.text_view_last).contains(last));
        // then the last, the related warrants and CBBCs: those on 00700 in the stand-in's table, calls (bulls)
        // in the left cells, puts (bears) in the right ones
        pickSection(7);
        ListView related = page.getView().findViewById(R.id.list_view_related_warrants_cbbcs);
        AppDriver.waitFor(() -> related.getCount() > 0);
        for (int type : new int[]{23, 24}) {
            if (type == 24) {
                AppDriver.tap(page.getView(), R.id.button_cbbcs);
                AppDriver.settle();
            }
            assertEquals(onStock("00700.HK", type, "C"), shown(related, R.id.text_view_symbol_1, R.id.text_view_symbol_2, R.id.text_view_symbol_3));
            assertEquals(onStock("00700.HK", type, "P"), shown(related, R.id.text_view_symbol_4, R.id.text_view_symbol_5, R.id.text_view_symbol_6));
        }
    }

    /** The codes the related list shows in the cells with these ids. */
    private static Set<String> shown(View list, int... cells) {
        Set<String> out = new HashSet<>();
        for (int cell : cells) {
            for (String code : MarketPages.texts(list, cell)) {
                if (!code.isEmpty()) {
                    out.add(code);
                }
            }
        }
        return out;
    }

    /** The codes of the stand-in's warrants (23) or CBBCs (24) on a stock on one side: C call or bull, P put or bear. */
    private static Set<String> onStock(String code, int type, String side) {
        Set<String> out = new HashSet<>();
        for (Stock s : Market.get().market("HK")) {
            if (s.type == type && s.underlyingStock() == Market.get().find(code) && Dynamic.callPut(s).equals(side)) {
                out.add(s.code);
            }
        }
        return out;
    }

    private static void pickSection(int row) {
        AppDriver.tap(AppDriver.activity().findViewById(R.id.container_header), R.id.button_shortcut);
        AppDriver.settle();
        Fragment options = AppDriver.activity().getSupportFragmentManager().findFragmentByTag(CenterPopupDialog.class.getName());
        AppDriver.tapRow((ListView) options.getView().findViewById(R.id.list_view), row);
        AppDriver.settle();
    }
}
