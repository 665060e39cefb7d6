package com.valletro.mwinner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;
import com.valletro.mwinner.MarketPages;
import com.valletro.mwinner.view.dialog.CenterPopupDialog;
import app.dialog.PortfolioOptionDialog2;
import app.dialog.input.StockSearchDialog;
import standin.http.quote.Market;

/**
 * Ranked lists opened from the home menu show the stand-ins' stocks and figures: the HK
 * most-viewed list in order of views, the index constituents of the HSI, the 52-week high/low
 * list, the top 20 of each market, industry and A-share index constituents.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RankedListsTest {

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
    public void mostViewedAndIndexConstituentsShowTheStandInsStocks() throws Exception {
        AppDriver.startToHome();
        Fragment mostViewed = AppDriver.openPage(142);
        AppDriver.waitFor(() -> MarketPages.texts(mostViewed.getView(), R.id.text_view_desp).size() >= 3);
        List<String> names = MarketPages.texts(mostViewed.getView(), R.id.text_view_desp);
        // in order of the day's views
        assertEquals(Arrays.asList("TENCENT", "BABA-W", "HSBC HOLDINGS"), names.subList(0, 3));
        String tencentLast = MarketPages.texts(mostViewed.getView(), R.id.text_view_last).get(0);
        // an unpaid member gets HK quotes 15 minutes delayed
        assertEquals(MarketPages.delayed("00700.HK"), Double.parseDouble(tencentLast.replace(",", "")), 0.0005);
        AppDriver.screenshot("target/jobs/18-most-viewed.png");

        Fragment index = AppDriver.openPage(10);
        AppDriver.waitFor(() -> MarketPages.texts(index.getView(), R.id.text_view_desp).size() >= 2);
        List<String> constituents = MarketPages.texts(index.getView(), R.id.text_view_desp);
        assertTrue(constituents.toString(), constituents.containsAll(Arrays.asList("TENCENT", "HSBC HOLDINGS", "HKEX")));
        assertTrue(constituents.toString(), !constituents.contains("SPD BANK"));

        // the menu's 52-week high/low (25): the HK stocks nearest their 52-week high first
        assertEquals(Arrays.asList("NEWCO ROBOTICS", "GREEN HARBOUR ENERGY", "CHINA MOBILE"), names(25).subList(0, 3));
    }

    /**
     * The HK top 20 (9) ranks by the category picked in its Category chooser; the US and CN top 20
     * (140, 141) each show their own market whichever tab was used last; the
     * industry constituents (11) list the first industry's members from the static data, the
     * A-share index constituents (80) the SSE 180's members, the US high/low list (148) US stocks.
     */
    @Test
    public void topTwentyIndustryAndAShareIndexListsShowTheirOwnStocks() throws Exception {
        AppDriver.startToHome();
        // HK top 20 by turnover, then the user picks Top gainers (%): the biggest % gainers first
        assertEquals(Arrays.asList("TENCENT", "BABA-W", "HKEX"), names(9).subList(0, 3));
        AppDriver.tap(AppDriver.activity().findViewById(R.id.container_header), R.id.button_shortcut_left);
        AppDriver.settle();
        Fragment options = AppDriver.activity().getSupportFragmentManager().findFragmentByTag(CenterPopupDialog.class.getName());
        AppDriver.tapRow((ListView) options.getView().findViewById(R.id.list_view), 2);
        AppDriver.settle();
        assertEquals(Arrays.asList("BABA-W", "TENCENT", "HKEX"), MarketPages.texts(AppDriver.page().getView(), R.id.text_view_desp).subList(0, 3));
        List<String> us = names(140);
        assertTrue(us.toString(), us.containsAll(Arrays.asList("APPLE INC", "TESLA INC")) && !us.contains("KWEICHOW MOUTAI"));
        // CN's default list: the Shanghai stocks by turnover
        List<String> cn = names(141);
        assertTrue(cn.toString(), cn.containsAll(Arrays.asList("KWEICHOW MOUTAI", "SPD BANK")) && !cn.contains("APPLE INC"));

        // the first industry (information technology): its members, and its HK stocks by turnover
        assertEquals(Arrays.asList("TENCENT"), names(11));
        List<String> industryTop = names(26);
        assertTrue(industryTop.toString(), industryTop.get(0).equals("TENCENT") && !industryTop.contains("APPLE INC"));
        // in the table's order
        assertEquals(Arrays.asList("SPD BANK", "ICBC"), names(80).subList(0, 2));
        // the US 52-week highs (148): the US stocks and funds nearest their 52-week high
        List<String> usHighs = names(148);
        assertTrue(usHighs.toString(), usHighs.contains("SPDR S&P 500 ETF") && !usHighs.contains("CHINA MOBILE"));
    }

    /**
     * The ETF page (12) lists the stand-in's ETFs and no blank rows to its end; related warrants (16) and CBBCs (17) list
     * the HSI's, each tagged call or put, bull or bear; industry top 20 (26) and 52-week high/low (25) show the delayed prices they say; the listed IPOs (30)
     * list the listings, and a tapped code opens its quote.
     */
    @Test
    public void etfWarrantDelayedAndListedIpoLists() throws Exception {
        AppDriver.startToHome();
        Fragment etfs = AppDriver.openPage(12);
        AppDriver.waitFor(() -> !MarketPages.texts(etfs.getView(), R.id.text_view_code).isEmpty());
        // the user scrolls the list to its end
        AbsListView list = etfs.getView().findViewById(R.id.bounce_list_view);
        Set<String> codes = new LinkedHashSet<>();
        for (int i = 0; i < 5; i++) {
            codes.addAll(MarketPages.texts(list, R.id.text_view_code));
            list.scrollListBy(list.getHeight() / 2);
            AppDriver.settle();
        }
        assertEquals(new LinkedHashSet<>(Arrays.asList("02800", "02828", "03033", "03081")), codes);

        // related warrants (16) and CBBCs (17) tag each row with its kind
        List<String> warrants = kinds(16);
        assertTrue(warrants.toString(), warrants.containsAll(Arrays.asList("HSI CALL WARRANT Call", "HSI PUT WARRANT Put")));
        List<String> cbbcs = kinds(17);
        assertTrue(cbbcs.toString(), cbbcs.containsAll(Arrays.asList("HSI BULL CBBC Bull", "HSI BEAR CBBC Bear")));

        for (int page : new int[]{26, 25}) {
            Fragment delayed = AppDriver.openPage(page);
            String code = page == 26 ? "00700.HK" : "00941.HK";
            String name = Market.get().find(code).name(Market.EN);
            AppDriver.waitFor(() -> MarketPages.texts(delayed.getView(), R.id.text_view_desp).contains(name));
            int row = MarketPages.texts(delayed.getView(), R.id.text_view_desp).indexOf(name);
            String last = MarketPages.texts(delayed.getView(), R.id.text_view_last).get(row);
            assertEquals(MarketPages.delayed(code), Double.parseDouble(last.replace(",", "")), 0.0005);
        }

        Fragment ipos = AppDriver.openPage(30);
        AppDriver.waitFor(() -> MarketPages.texts(ipos.getView(), R.id.text_view_desp).contains("BABA-W"));
        ViewGroup rows = ipos.getView().findViewById(R.id.list_view_ipo);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (MarketPages.texts(rows.getChildAt(i), R.id.text_view_desp).contains("BABA-W")) {
                AppDriver.tap(rows.getChildAt(i), R.id.text_view_code);
                break;
            }
        }
        AppDriver.settle();
        assertTrue(AppDriver.page() instanceof DetailedQuoteFragment);
        AppDriver.waitFor(() -> MarketPages.texts(AppDriver.page().getView(), R.id.text_view_desp).contains("BABA-W"));
    }

    /** Related warrants (16) list the warrants on the stock whose code the user types into the page's code box. */
    @Test
    public void relatedWarrantsListTheTypedCodesWarrants() throws Exception {
        AppDriver.startToHome();
        Fragment page = AppDriver.openPage(16);
        AppDriver.waitFor(() -> MarketPages.texts(page.getView(), R.id.text_view_desp).contains("HSI CALL WARRANT"));
        AppDriver.tap(page.getView(), R.id.text_view_related_stock_input);
        AppDriver.settle();
        View pad = null;
        for (Fragment f : AppDriver.activity().getSupportFragmentManager().getFragments()) {
            pad = f instanceof StockSearchDialog ? f.getView() : pad;
        }
        for (int key : new int[]{R.id.button_code_7, R.id.button_code_0, R.id.button_code_0, R.id.button_search}) {
            AppDriver.tap(pad, key);
        }
        AppDriver.settle();
        List<String> names = MarketPages.texts(page.getView(), R.id.text_view_desp);
        assertTrue(names.toString(), names.contains("TENCENT CALL") && !names.contains("HSI CALL WARRANT"));
    }

    /**
     * The leveraged and inverse ETFs (109) list the static data's leveraged and inverse ETFs, each
     * tagged with its ratio; the title bar's Product filter keeps the leveraged or the inverse ones,
     * and the title bar names the filter.
     */
    @Test
    public void leveragedAndInverseEtfsFollowTheProductFilter() throws Exception {
        AppDriver.startToHome();
        Fragment page = AppDriver.openPage(109);
        Set<String> all = new LinkedHashSet<>(Arrays.asList("07200 +2x", "07288 +2x", "07300 -1x", "07588 -2x"));
        AppDriver.waitFor(() -> all.equals(new LinkedHashSet<>(ratios(page))));
        String[] filters = page.getResources().getStringArray(R.array.leveraged_inverse_etfs_list);
        View header = AppDriver.activity().findViewById(R.id.container_header);
        for (int filter = 1; filter <= 2; filter++) {
            AppDriver.tap(header, R.id.button_shortcut_left);
            AppDriver.settle();
            Fragment options = AppDriver.activity().getSupportFragmentManager().findFragmentByTag(CenterPopupDialog.class.getName());
            AppDriver.tapRow((ListView) options.getView().findViewById(R.id.list_view), filter);
            Set<String> kept = new LinkedHashSet<>(filter == 1 ? Arrays.asList("07200 +2x", "07288 +2x") : Arrays.asList("07300 -1x", "07588 -2x"));
            AppDriver.waitFor(() -> kept.equals(new LinkedHashSet<>(ratios(page))));
            assertEquals(Arrays.asList(filters[filter]), MarketPages.texts(header, R.id.text_view_main_title));
        }
    }

    /**
     * The HK high/low list (146) sorted by today's high keeps that sort when the user picks
     * another period in the title bar's High/Low.
     */
    @Test
    public void aTodayHighSortStaysWhenThePeriodChanges() throws Exception {
        AppDriver.startToHome();
        Fragment page = AppDriver.openPage(146);
        View header = AppDriver.activity().findViewById(R.id.container_header);
        // the title bar's sort button: the high/low column, sorted by today's high
        AppDriver.tap(header, R.id.button_sorting);
        PortfolioOptionDialog2 sort = (PortfolioOptionDialog2) page.getChildFragmentManager().findFragmentByTag(PortfolioOptionDialog2.TAG);
        RecyclerView types = sort.getView().findViewById(R.id.recycler_view_1);
        String todayHigh = page.getString(R.string.mix_portfolio_data_type_today_high);
        AppDriver.tapRow(types, MarketPages.texts(types, R.id.text_view_name).indexOf(todayHigh + "/" + page.getString(R.string.mix_portfolio_data_type_1y_high)));
        RecyclerView sorts = sort.getView().findViewById(R.id.recycler_view_2);
        AppDriver.tapRow(sorts, MarketPages.texts(sorts, R.id.text_view_name).indexOf(todayHigh));
        AppDriver.tap(sort.getView(), R.id.text_view_done);
        AppDriver.settle();
        // the title bar's High/Low: 6 months
        AppDriver.tap(header, R.id.button_shortcut_left);
        AppDriver.settle();
        View periods = page.getChildFragmentManager().findFragmentByTag("HighLowOptionDialog").getView();
        AppDriver.tap(periods, R.id.text_view_6month);
        AppDriver.tap(periods, R.id.text_view_confirm);
        AppDriver.settle();
        // the sort button again: today's high is still the ticked sort
        AppDriver.tap(header, R.id.button_sorting);
        sorts = ((PortfolioOptionDialog2) page.getChildFragmentManager().findFragmentByTag(PortfolioOptionDialog2.TAG)).getView().findViewById(R.id.recycler_view_2);
        List<String> ticked = new java.util.ArrayList<>();
        for (int i = 0; i < sorts.getChildCount(); i++) {
            if (sorts.getChildAt(i).findViewById(R.id.image_view_tick).getVisibility() == View.VISIBLE) {
                ticked.addAll(MarketPages.texts(sorts.getChildAt(i), R.id.text_view_name));
            }
        }
        assertEquals(Arrays.asList(todayHigh), ticked);
    }

    /** Each row's code and the ratio its tag shows. */
    private static List<String> ratios(Fragment page) {
        List<String> codes = MarketPages.texts(page.getView(), R.id.text_view_code);
        List<String> ratios = MarketPages.texts(page.getView(), R.id.text_view_leveraged_inverse_ratio);
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < codes.size() && codes.size() == ratios.size(); i++) {
            out.add(codes.get(i) + " " + ratios.get(i));
        }
        return out;
    }

    /** Each row's name and the kind its tag shows. */
    private static List<String> kinds(int pageId) {
        List<String> names = names(pageId);
        List<String> tags = MarketPages.texts(AppDriver.page().getView(), R.id.text_view_warrant_cbbc_type);
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < names.size() && i < tags.size(); i++) {
            out.add(names.get(i) + " " + tags.get(i));
        }
        return out;
    }

    private static List<String> names(int pageId) {
        Fragment page = AppDriver.openPage(pageId);
        AppDriver.waitFor(() -> !MarketPages.texts(page.getView(), R.id.text_view_desp).isEmpty());
        return MarketPages.texts(page.getView(), R.id.text_view_desp);
    }
}
