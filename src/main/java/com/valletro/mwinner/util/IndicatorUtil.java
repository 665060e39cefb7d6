/*
 * Builds the app's navigation menus and tracks menu clicks so that configured pages can show
 * time-limited new or hot badges. buildMenuItems turns a root index and a sub index into a list of
 * MenuItem entries. distributeMenus calls it six times, retitles some entries by page_id, drops
 * four US pages and refills the caller's four lists in place. createSubMenuTabs supplies four tabs
 * whose ids 0 to 3 line up with the sub indexes buildMenuItems accepts under root index 0. A click
 * store kept as JSON in the menu_counter preferences links the rest: applyNewAndHotFlags creates
 * or resets one entry per configured page and sets is_new or is_hot on matching items, while
 * recordClick only increments entries that already exist, so applyNewAndHotFlags must have seeded
 * a page before its clicks are counted.
 */
package com.valletro.mwinner.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.dto.AppConfig;
import app.dto.PageList;
import app.theme.ThemeResourceSets;

import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.model.MenuItem;
import com.valletro.mwinner.model.Setting;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.joda.time.DateTimeZone;

/**
 * Holds only static methods and nested types and keeps no state of its own; results depend on the
 * arguments, the menu_counter preferences and the static AppUtils.themeIndex.
 */
public class IndicatorUtil {

    /**
     * Log tag passed to AppUtils.logThrowable when a configured page's date strings fail to parse
     * in applyNewAndHotFlags.
     */
    private static final String TAG = "e0";

    /**
     * Plain holder for one sub menu tab. The constructor is package-private, and within this file
     * only createSubMenuTabs creates instances; the public fields can be read and changed directly
     * by callers.
     */
    public static class SubMenuTab {
        /**
         * Set to 0, 1, 2 or 3 by createSubMenuTabs, the same values buildMenuItems takes as
         * subIndex when rootIndex is 0.
         */
        public int tabId;
        public String tabTitle;
        /**
         * Drawable resource id for the tab; the forex tab is given 0 instead of a drawable.
         */
        public int tabIconRes;

        SubMenuTab(int id, String title, int icon) {
            this.tabId = id;
            this.tabTitle = title;
            this.tabIconRes = icon;
        }
    }

    /**
     * Builds every menu list from the activity's current access level and settings, then replaces
     * the contents of the four given lists: menu gets HK, US and forex entries, subMenu the
     * rootIndex 1 list, subMenu2 the CN list and subMenu3 the rootIndex 2 list. Because each list
     * is cleared and refilled rather than replaced, any holder of these list references sees the
     * new entries. Calling it again rebuilds everything from scratch, so it can be used whenever
     * access or settings change.
     */
    public static void distributeMenus(MainActivity activity, ArrayList<MenuItem> menu,
            ArrayList<MenuItem> subMenu, ArrayList<MenuItem> subMenu2, ArrayList<MenuItem> subMenu3) {
        // Without an activity there is no access level or setting to read, so the four lists are
        // left exactly as passed.
        if (activity == null) {
            return;
        }

        // Full access decides which HK and CN quote entries buildMenuItems adds and whether the
        // page 0 entry is retitled in the loops below.
        boolean isFullAccess = activity.hasFullAccess();
        // Both defaults fall back to 0 when the setting is absent; buildMenuItems treats quote
        // type 0 the same as 2 and chart type 0 as the stock chart.
        int defaultQuoteType = activity.getSetting().getIntExtra("default_quote_type", 0);
        int defaultChartType = activity.getSetting().getIntExtra("default_chart_type", 0);
        // Derived from the app version, this decides whether the page 2000 entries are built at
        // all and whether either chart entry can carry the default-chart flag.
        boolean isDynamicChartSupported = AppUtils.isDynamicChartSupported(activity.getAppVersion());

        // Each market list is built separately so that the title changes below can be applied per
        // market; rootIndex 0 with subIndex 0, 1, 2 and 3 gives HK, US, CN and forex in that
        // order.
        ArrayList<MenuItem> hkMenus = buildMenuItems(activity, isFullAccess, 0, 0, defaultQuoteType, defaultChartType, isDynamicChartSupported, activity.getSetting());
        ArrayList<MenuItem> usMenus = buildMenuItems(activity, isFullAccess, 0, 1, defaultQuoteType, defaultChartType, isDynamicChartSupported, activity.getSetting());
        ArrayList<MenuItem> cnMenus = buildMenuItems(activity, isFullAccess, 0, 2, defaultQuoteType, defaultChartType, isDynamicChartSupported, activity.getSetting());
        ArrayList<MenuItem> forexMenus = buildMenuItems(activity, isFullAccess, 0, 3, defaultQuoteType, defaultChartType, isDynamicChartSupported, activity.getSetting());
        // buildMenuItems does not read subIndex when rootIndex is 1 or 2, so the -1 passed here
        // has no effect.
        ArrayList<MenuItem> indMenus = buildMenuItems(activity, isFullAccess, 1, -1, defaultQuoteType, defaultChartType, isDynamicChartSupported, activity.getSetting());
        ArrayList<MenuItem> tradeMenus = buildMenuItems(activity, isFullAccess, 2, -1, defaultQuoteType, defaultChartType, isDynamicChartSupported, activity.getSetting());

        // Set dynamic menu name for HK Stock menu
        for (MenuItem menuItem : hkMenus) {
            // getIntExtra defaults to 0 here, so an entry without a page_id extra would also land
            // in case 0.
            switch (menuItem.getIntExtra("page_id", 0)) {
                // Page 0 is the detailed quote entry when access is not full but the teletext
                // entry when it is, so the title is only replaced in the first case and the
                // teletext entry keeps its own.
                case 0:
                    if (!isFullAccess) {
                        menuItem.putExtra("menu_name", R.string.page_title_hk_detailed_quote);
                    }
                    break;
                case 1:
                    menuItem.putExtra("menu_name", R.string.page_title_hk_latest_search);
                    break;
                case 2:
                    menuItem.putExtra("menu_name", R.string.page_title_my_hk_portfolio);
                    break;
                case 8:
                    menuItem.putExtra("menu_name", R.string.page_title_hk_stock_chart);
                    break;
                case 84:
                    menuItem.putExtra("menu_name", R.string.page_title_hk_basic_quote);
                    break;
            }
        }

        // Set dynamic menu name for US Stock menu
        for (MenuItem menuItem : usMenus) {
            switch (menuItem.getIntExtra("page_id", 0)) {
                case 15:
                    menuItem.putExtra("menu_name", R.string.page_title_us_detailed_quote);
                    break;
                case 70:
                    menuItem.putExtra("menu_name", R.string.page_title_us_stock_chart);
                    break;
                case 100:
                    menuItem.putExtra("menu_name", R.string.page_title_my_us_portfolio);
                    break;
                case 125:
                    menuItem.putExtra("menu_name", R.string.page_title_us_latest_search);
                    break;
                case 134:
                    menuItem.putExtra("menu_name", R.string.page_title_us_basic_quote);
                    break;
            }
        }

        // The CN list repeats the HK quote entries with ids 0 and 84 after its southbound items,
        // so the same HK titles and the same full-access rule for page 0 are applied here next to
        // the A-share titles for 72, 73, 75 and 77.
        for (MenuItem menuItem : cnMenus) {
            // Set dynamic menu name for CN Stock menu
            switch (menuItem.getIntExtra("page_id", 0)) {
                case 0:
                    if (!isFullAccess) {
                        menuItem.putExtra("menu_name", R.string.page_title_hk_detailed_quote);
                    }
                    break;
                case 72:
                    menuItem.putExtra("menu_name", R.string.page_title_a_share_basic_quote);
                    break;
                case 73:
                    menuItem.putExtra("menu_name", R.string.page_title_a_share_detailed_quote);
                    break;
                case 75:
                    menuItem.putExtra("menu_name", R.string.page_title_a_share_chart);
                    break;
                case 77:
                    menuItem.putExtra("menu_name", R.string.page_title_my_a_share_portfolio);
                    break;
                case 84:
                    menuItem.putExtra("menu_name", R.string.page_title_hk_basic_quote);
                    break;
            }
        }

        // Remove the stock chart, dynamic chart, ADR and latest search pages from the US Stock menu
        Iterator<MenuItem> iterator = usMenus.iterator();
        // Removal goes through the Iterator because removing from usMenus inside a for-each loop
        // would throw ConcurrentModificationException.
        while (iterator.hasNext()) {
            MenuItem menuItem = iterator.next();
            // The default here is -1, unlike the 0 used in the title switches, so an entry without
            // a page_id is never removed.
            int pageId = menuItem.getIntExtra("page_id", -1);
            // Page 2000 is only present when dynamic charts are supported; when it is absent the
            // test simply never matches.
            if (pageId == 70
                    || pageId == 2000
                    || pageId == 124
                    || pageId == 125) {
                iterator.remove();
            }
        }

        // The order inside menu is HK entries, then the filtered US entries, then forex; the CN
        // entries are kept apart in subMenu2.
        menu.clear();
        menu.addAll(hkMenus);
        menu.addAll(usMenus);
        menu.addAll(forexMenus);

        subMenu.clear();
        subMenu.addAll(indMenus);

        subMenu2.clear();
        subMenu2.addAll(cnMenus);

        subMenu3.clear();
        subMenu3.addAll(tradeMenus);
    }

    public static ArrayList<SubMenuTab> createSubMenuTabs(Context activity) {
        return Lists.newArrayList(new SubMenuTab[]{
                new SubMenuTab(0, activity.getString(R.string.page_title_sub_menu_local), R.drawable.ic_flag_hk_small),
                new SubMenuTab(1, activity.getString(R.string.page_title_sub_menu_us), R.drawable.ic_flag_us_small),
                new SubMenuTab(2, activity.getString(R.string.page_title_sub_menu_cn), R.drawable.ic_flag_cn_small),
                new SubMenuTab(3, activity.getString(R.string.page_title_sub_menu_forex), 0)});
    }

    /**
     * Returns a new list on each call. rootIndex 0 selects a market list by subIndex 0 to 3, while
     * rootIndex 1 and 2 each give a fixed list; any other rootIndex, or rootIndex 0 with a
     * subIndex outside 0 to 3, yields an empty list. Every icon is read from a ThemeResourceSets
     * array at AppUtils.themeIndex, so that index must be in range for each array or an
     * ArrayIndexOutOfBoundsException is thrown. context is only used for the default-chart label
     * and setting only for the real_time_portfolio and language values.
     */
    public static ArrayList<MenuItem> buildMenuItems(Context context, boolean isFullAccess
            , int rootIndex, int subIndex
            , int defaultQuoteType, int defaultChartType, boolean isDynamicChartSupported, Setting setting) {
        ArrayList<MenuItem> resultList = Lists.newArrayList();

        // True exactly when isFullAccess is false; it is passed as one of the boolean MenuItem
        // arguments on the chart, latest search, portfolio, future and top 20 entries, among
        // others.
        boolean hasPremiumAccount = (!isFullAccess);
        // Because this copies isDynamicChartSupported, the default-chart flag stays false on every
        // chart entry, including the plain stock chart, when dynamic charts are unsupported; for
        // example chart type 0 with no support gives false.
        boolean showChart = isDynamicChartSupported;

        if (rootIndex == 0) { // Hong Kong / US / China / Forex
            if (subIndex == 0) { //Hong Kong
                // With full access the HK list starts with a teletext entry given id 0; without
                // it, basic and detailed quote entries with ids 84 and 0 come first, followed by a
                // teletext entry with id 60.
                if (isFullAccess) {
                    resultList.add(new MenuItem(R.string.page_title_teletext, ThemeResourceSets.TELETEXT_ICONS[AppUtils.themeIndex], ThemeResourceSets.TELETEXT_SELECTOR_ICONS[AppUtils.themeIndex], false, 0).markTeletext());
                } else {
                    // Quote type 1 sets the last boolean on the basic quote entry and clears it on
                    // the detailed one; 0 and 2 do the reverse. Any other value adds neither quote
                    // entry, so the list then starts with the teletext entry.
                    switch (defaultQuoteType) {
                        case 1:
                            resultList.add(new MenuItem(R.string.page_title_basic_quote, ThemeResourceSets.BASIC_QUOTE_ICONS[AppUtils.themeIndex], ThemeResourceSets.BASIC_QUOTE_SELECTOR_ICONS[AppUtils.themeIndex], false, 84, false, true, true, true));
                            resultList.add(new MenuItem(R.string.page_title_detailed_quote, ThemeResourceSets.DETAILED_QUOTE_ICONS[AppUtils.themeIndex], ThemeResourceSets.DETAILED_QUOTE_SELECTOR_ICONS[AppUtils.themeIndex], false, 0, false, true, true, false));
                            break;
                        case 0:
                        case 2:
                            resultList.add(new MenuItem(R.string.page_title_basic_quote, ThemeResourceSets.BASIC_QUOTE_ICONS[AppUtils.themeIndex], ThemeResourceSets.BASIC_QUOTE_SELECTOR_ICONS[AppUtils.themeIndex], false, 84, false, true, true, false));
                            resultList.add(new MenuItem(R.string.page_title_detailed_quote, ThemeResourceSets.DETAILED_QUOTE_ICONS[AppUtils.themeIndex], ThemeResourceSets.DETAILED_QUOTE_SELECTOR_ICONS[AppUtils.themeIndex], false, 0, false, true, true, true));
                            break;
                    }

                    resultList.add(new MenuItem(R.string.page_title_teletext, ThemeResourceSets.TELETEXT_ICONS[AppUtils.themeIndex], ThemeResourceSets.TELETEXT_SELECTOR_ICONS[AppUtils.themeIndex], false, 60, false, false, false).markTeletext());
                }

                // The last constructor argument is true only for the chart named by
                // defaultChartType: 0 marks this stock chart, 1 marks the dynamic chart below, and
                // any other value marks neither. Both entries get the same default-chart label
                // text from context.
                resultList.add(new MenuItem(R.string.page_title_stock_chart, ThemeResourceSets.STOCK_CHART_ICONS[AppUtils.themeIndex], ThemeResourceSets.STOCK_CHART_SELECTOR_ICONS[AppUtils.themeIndex], false, 8, false, hasPremiumAccount, true, (showChart && defaultChartType == 0)).withDefaultLabel(context.getString(R.string.main_menu_default_chart)));
                if (isDynamicChartSupported) {
                    resultList.add(new MenuItem(R.string.page_title_dynamic_chart, ThemeResourceSets.DYNAMIC_CHART_ICONS[AppUtils.themeIndex], ThemeResourceSets.DYNAMIC_CHART_SELECTOR_ICONS[AppUtils.themeIndex], false, 2000, false, hasPremiumAccount, true, (showChart && defaultChartType == 1)).withDefaultLabel(context.getString(R.string.main_menu_default_chart)));
                }
                resultList.add(new MenuItem(R.string.page_title_latest_search, ThemeResourceSets.LATEST_SEARCH_ICONS[AppUtils.themeIndex], ThemeResourceSets.LATEST_SEARCH_SELECTOR_ICONS[AppUtils.themeIndex], false, 1, false, hasPremiumAccount, true));

                // real_time_portfolio defaults to 2. When it is 2 only the portfolio entry with id
                // 2 can get its flag, otherwise only the one with id 42 can, so at most one of the
                // two is set. Example: value 1 without full access gives false for id 2 and true
                // for id 42.
                boolean pageTitle = (setting.getIntExtra("real_time_portfolio", 2) == 2);
                resultList.add(new MenuItem(R.string.page_title_my_portfolio, ThemeResourceSets.MY_PORTFOLIO_ICONS[AppUtils.themeIndex], ThemeResourceSets.MY_PORTFOLIO_SELECTOR_ICONS[AppUtils.themeIndex], false, 2, false, pageTitle && hasPremiumAccount, true));
                resultList.add(new MenuItem(R.string.page_title_portfolio_anywhere, ThemeResourceSets.ANYWHERE_PORTFOLIO_ICONS[AppUtils.themeIndex], ThemeResourceSets.ANYWHERE_PORTFOLIO_SELECTOR_ICONS[AppUtils.themeIndex], false, 42, false, !pageTitle && hasPremiumAccount, true));
                // The transaction log, money flow and block trade entries reuse the
                // anywhere-portfolio icon set and are built with every boolean option false.
                resultList.add(new MenuItem(R.string.page_title_transaction_log, ThemeResourceSets.ANYWHERE_PORTFOLIO_ICONS[AppUtils.themeIndex], ThemeResourceSets.ANYWHERE_PORTFOLIO_SELECTOR_ICONS[AppUtils.themeIndex], false, 110, false, false, false));
                resultList.add(new MenuItem(R.string.page_title_money_flow, ThemeResourceSets.ANYWHERE_PORTFOLIO_ICONS[AppUtils.themeIndex], ThemeResourceSets.ANYWHERE_PORTFOLIO_SELECTOR_ICONS[AppUtils.themeIndex], false, 111, false, false, false));
                resultList.add(new MenuItem(R.string.page_title_block_trade, ThemeResourceSets.ANYWHERE_PORTFOLIO_ICONS[AppUtils.themeIndex], ThemeResourceSets.ANYWHERE_PORTFOLIO_SELECTOR_ICONS[AppUtils.themeIndex], false, 112, false, false, false));

                resultList.add(new MenuItem(R.string.page_title_future_quote, ThemeResourceSets.FUTURE_QUOTE_ICONS[AppUtils.themeIndex], ThemeResourceSets.FUTURE_QUOTE_SELECTOR_ICONS[AppUtils.themeIndex], false, 63, false, true, true));
                resultList.add(new MenuItem(R.string.page_title_future_chart, ThemeResourceSets.FUTURE_CHART_ICONS[AppUtils.themeIndex], ThemeResourceSets.FUTURE_CHART_SELECTOR_ICONS[AppUtils.themeIndex], false, 64, false, hasPremiumAccount, true));
                resultList.add(new MenuItem(R.string.page_title_future_latest_search, ThemeResourceSets.FUTURE_LATEST_SEARCH_ICONS[AppUtils.themeIndex], ThemeResourceSets.FUTURE_LATEST_SEARCH_SELECTOR_ICONS[AppUtils.themeIndex], false, 67, false, hasPremiumAccount, true));

                resultList.add(new MenuItem(R.string.page_title_top_20, ThemeResourceSets.TOP_20_ICONS[AppUtils.themeIndex], ThemeResourceSets.TOP_20_SELECTOR_ICONS[AppUtils.themeIndex], false, 9, false, hasPremiumAccount, true));

                resultList.add(new MenuItem(R.string.page_title_most_viewed, ThemeResourceSets.TOP_20_ICONS[AppUtils.themeIndex], ThemeResourceSets.TOP_20_SELECTOR_ICONS[AppUtils.themeIndex], false, 142, false, false, false));
                resultList.add(new MenuItem(R.string.page_title_index_constituents, ThemeResourceSets.INDEX_CONSTITUENT_ICONS[AppUtils.themeIndex], ThemeResourceSets.INDEX_CONSTITUENT_SELECTOR_ICONS[AppUtils.themeIndex], false, 10, false, false, true, false));
                resultList.add(new MenuItem(R.string.page_title_industry_constituents, ThemeResourceSets.INDUSTRY_CONSTITUENT_ICONS[AppUtils.themeIndex], ThemeResourceSets.INDUSTRY_CONSTITUENT_SELECTOR_ICONS[AppUtils.themeIndex], false, 11, false, false, true));

                resultList.add(new MenuItem(R.string.page_title_dtdc_rmb_traded_stock , ThemeResourceSets.MY_PORTFOLIO_ICONS[AppUtils.themeIndex], ThemeResourceSets.MY_PORTFOLIO_SELECTOR_ICONS[AppUtils.themeIndex], false, 150, false, false, false));

                resultList.add(new MenuItem(R.string.page_title_related_warrants, ThemeResourceSets.RELATED_WARRANTS_ICONS[AppUtils.themeIndex], ThemeResourceSets.RELATED_WARRANTS_SELECTOR_ICONS[AppUtils.themeIndex], false, 16));
                resultList.add(new MenuItem(R.string.page_title_related_cbbcs, ThemeResourceSets.RELATED_CBBCS_ICONS[AppUtils.themeIndex], ThemeResourceSets.RELATED_CBBCS_SELECTOR_ICONS[AppUtils.themeIndex], false, 17));

                resultList.add(new MenuItem(R.string.page_title_etfs, ThemeResourceSets.ETFS_ICONS[AppUtils.themeIndex], ThemeResourceSets.ETFS_SELECTOR_ICONS[AppUtils.themeIndex], false, 12));
                resultList.add(new MenuItem(R.string.page_title_leveraged_etfs, ThemeResourceSets.ETFS_ICONS[AppUtils.themeIndex], ThemeResourceSets.ETFS_SELECTOR_ICONS[AppUtils.themeIndex], false, 109, false, false, false));

                resultList.add(new MenuItem(R.string.page_title_ah, ThemeResourceSets.AH_ICONS[AppUtils.themeIndex], ThemeResourceSets.AH_SELECTOR_ICONS[AppUtils.themeIndex], false, 13));
                // Id 124 is added to both the HK and the US lists; distributeMenus removes it only
                // from the US one.
                resultList.add(new MenuItem(R.string.page_title_adr, ThemeResourceSets.ADR_ICONS[AppUtils.themeIndex], ThemeResourceSets.ADR_SELECTOR_ICONS[AppUtils.themeIndex], false, 124));
            } else if (subIndex == 1) { //US
                // Same quote-type rule as the HK branch, with basic quote id 134 and detailed
                // quote id 15; this branch has no full-access alternative.
                switch (defaultQuoteType) {
                    case 1:
                        resultList.add(new MenuItem(R.string.page_title_basic_quote, ThemeResourceSets.BASIC_QUOTE_ICONS[AppUtils.themeIndex], ThemeResourceSets.BASIC_QUOTE_SELECTOR_ICONS[AppUtils.themeIndex], false, 134, false, true, true, true));
                        resultList.add(new MenuItem(R.string.page_title_detailed_quote, ThemeResourceSets.DETAILED_QUOTE_ICONS[AppUtils.themeIndex], ThemeResourceSets.DETAILED_QUOTE_SELECTOR_ICONS[AppUtils.themeIndex], false, 15, false, true, true, false));
                        break;
                    case 0:
                    case 2:
                        resultList.add(new MenuItem(R.string.page_title_basic_quote, ThemeResourceSets.BASIC_QUOTE_ICONS[AppUtils.themeIndex], ThemeResourceSets.BASIC_QUOTE_SELECTOR_ICONS[AppUtils.themeIndex], false, 134, false, true, true, false));
                        resultList.add(new MenuItem(R.string.page_title_detailed_quote, ThemeResourceSets.DETAILED_QUOTE_ICONS[AppUtils.themeIndex], ThemeResourceSets.DETAILED_QUOTE_SELECTOR_ICONS[AppUtils.themeIndex], false, 15, false, true, true, true));
                        break;
                }

                // Same default-chart rule as the HK branch, with the US stock chart at id 70; the
                // dynamic chart uses id 2000 in every market list.
                resultList.add(new MenuItem(R.string.page_title_stock_chart, ThemeResourceSets.STOCK_CHART_ICONS[AppUtils.themeIndex], ThemeResourceSets.STOCK_CHART_SELECTOR_ICONS[AppUtils.themeIndex], false, 70, false, hasPremiumAccount, true, (showChart && defaultChartType == 0)).withDefaultLabel(context.getString(R.string.main_menu_default_chart)));
                if (isDynamicChartSupported) {
                    resultList.add(new MenuItem(R.string.page_title_dynamic_chart, ThemeResourceSets.DYNAMIC_CHART_ICONS[AppUtils.themeIndex], ThemeResourceSets.DYNAMIC_CHART_SELECTOR_ICONS[AppUtils.themeIndex], false, 2000, false, hasPremiumAccount, true, (showChart && defaultChartType == 1)).withDefaultLabel(context.getString(R.string.main_menu_default_chart)));
                }
                resultList.add(new MenuItem(R.string.page_title_latest_search, ThemeResourceSets.LATEST_SEARCH_ICONS[AppUtils.themeIndex], ThemeResourceSets.LATEST_SEARCH_SELECTOR_ICONS[AppUtils.themeIndex], false, 125, false, true, true));
                resultList.add(new MenuItem(R.string.page_title_my_portfolio, ThemeResourceSets.MY_US_PORTFOLIO_ICONS[AppUtils.themeIndex], ThemeResourceSets.MY_US_PORTFOLIO_SELECTOR_ICONS[AppUtils.themeIndex], false, 100, false, true, true));
                resultList.add(new MenuItem(R.string.page_title_top_20, ThemeResourceSets.TOP_20_ICONS[AppUtils.themeIndex], ThemeResourceSets.TOP_20_SELECTOR_ICONS[AppUtils.themeIndex], false, 140, false, hasPremiumAccount, true));
                resultList.add(new MenuItem(R.string.page_title_most_viewed, ThemeResourceSets.TOP_20_ICONS[AppUtils.themeIndex], ThemeResourceSets.TOP_20_SELECTOR_ICONS[AppUtils.themeIndex], false, 127, false, hasPremiumAccount, false));
                // Index constituents use id 10 in the HK, US and CN lists; the market extra us
                // here and cn in the CN branch separates the entries, and the HK one carries no
                // market extra.
                resultList.add(new MenuItem(R.string.page_title_index_constituents, ThemeResourceSets.INDEX_CONSTITUENT_ICONS[AppUtils.themeIndex], ThemeResourceSets.INDEX_CONSTITUENT_SELECTOR_ICONS[AppUtils.themeIndex], false, 10, false, true, true, false).withExtra("market", "us"));
                resultList.add(new MenuItem(R.string.page_title_adr, ThemeResourceSets.ADR_ICONS[AppUtils.themeIndex], ThemeResourceSets.ADR_SELECTOR_ICONS[AppUtils.themeIndex], false, 124));
                resultList.add(new MenuItem(R.string.page_title_us_china_concept, ThemeResourceSets.LATEST_SEARCH_ICONS[AppUtils.themeIndex], ThemeResourceSets.LATEST_SEARCH_SELECTOR_ICONS[AppUtils.themeIndex], false, 126, false, true, false));
                resultList.add(new MenuItem(R.string.page_title_us_most_active_sector, ThemeResourceSets.LATEST_SEARCH_ICONS[AppUtils.themeIndex], ThemeResourceSets.LATEST_SEARCH_SELECTOR_ICONS[AppUtils.themeIndex], false, 128, false, true, false));
            } else if (subIndex == 2) { //China
                // The CN list opens with two northbound quota entries before its A-share quote
                // pair at ids 72 and 73, which follow the same quote-type rule as the other
                // markets.
                resultList.add(new MenuItem(R.string.page_title_northbound_quota, ThemeResourceSets.NORTHBOUND_QUOTA_ICONS[AppUtils.themeIndex], ThemeResourceSets.NORTHBOUND_QUOTA_SELECTOR_ICONS[AppUtils.themeIndex], false, 85, false, true, false, false));
                resultList.add(new MenuItem(R.string.page_title_northbound_quota_sz, ThemeResourceSets.NORTHBOUND_QUOTA_ICONS[AppUtils.themeIndex], ThemeResourceSets.NORTHBOUND_QUOTA_SELECTOR_ICONS[AppUtils.themeIndex], false, 103, false, true, false, false));
                switch (defaultQuoteType) {
                    case 1:
                        resultList.add(new MenuItem(R.string.page_title_basic_quote, ThemeResourceSets.BASIC_QUOTE_ICONS[AppUtils.themeIndex], ThemeResourceSets.BASIC_QUOTE_SELECTOR_ICONS[AppUtils.themeIndex], false, 72, false, true, true, true));
                        resultList.add(new MenuItem(R.string.page_title_detailed_quote, ThemeResourceSets.DETAILED_QUOTE_ICONS[AppUtils.themeIndex], ThemeResourceSets.DETAILED_QUOTE_SELECTOR_ICONS[AppUtils.themeIndex], false, 73, false, true, true, false));
                        break;
                    case 0:
                    case 2:
                        resultList.add(new MenuItem(R.string.page_title_basic_quote, ThemeResourceSets.BASIC_QUOTE_ICONS[AppUtils.themeIndex], ThemeResourceSets.BASIC_QUOTE_SELECTOR_ICONS[AppUtils.themeIndex], false, 72, false, true, true, false));
                        resultList.add(new MenuItem(R.string.page_title_detailed_quote, ThemeResourceSets.DETAILED_QUOTE_ICONS[AppUtils.themeIndex], ThemeResourceSets.DETAILED_QUOTE_SELECTOR_ICONS[AppUtils.themeIndex], false, 73, false, true, true, true));
                        break;

                }

                resultList.add(new MenuItem(R.string.page_title_stock_chart, ThemeResourceSets.STOCK_CHART_ICONS[AppUtils.themeIndex], ThemeResourceSets.STOCK_CHART_SELECTOR_ICONS[AppUtils.themeIndex], false, 75, false, hasPremiumAccount, true, (showChart && defaultChartType == 0)).withDefaultLabel(context.getString(R.string.main_menu_default_chart)));
                if (isDynamicChartSupported) {
                    resultList.add(new MenuItem(R.string.page_title_dynamic_chart, ThemeResourceSets.DYNAMIC_CHART_ICONS[AppUtils.themeIndex], ThemeResourceSets.DYNAMIC_CHART_SELECTOR_ICONS[AppUtils.themeIndex], false, 2000, false, hasPremiumAccount, true, (showChart && defaultChartType == 1)).withDefaultLabel(context.getString(R.string.main_menu_default_chart)));
                }
                resultList.add(new MenuItem(R.string.page_title_latest_search, ThemeResourceSets.A_SHARE_LATEST_SEARCH_ICONS[AppUtils.themeIndex], ThemeResourceSets.A_SHARE_LATEST_SEARCH_SELECTOR_ICONS[AppUtils.themeIndex], false, 76, false, true, true, false));
                resultList.add(new MenuItem(R.string.page_title_my_portfolio, ThemeResourceSets.A_SHARE_MY_PORTFOLIO_ICONS[AppUtils.themeIndex], ThemeResourceSets.A_SHARE_MY_PORTFOLIO_SELECTOR_ICONS[AppUtils.themeIndex], false, 77, false, true, true, false));
                resultList.add(new MenuItem(R.string.page_title_top_20, ThemeResourceSets.TOP_20_ICONS[AppUtils.themeIndex], ThemeResourceSets.TOP_20_SELECTOR_ICONS[AppUtils.themeIndex], false, 141, false, hasPremiumAccount, true));
                resultList.add(new MenuItem(R.string.page_title_most_viewed, ThemeResourceSets.TOP_20_ICONS[AppUtils.themeIndex], ThemeResourceSets.TOP_20_SELECTOR_ICONS[AppUtils.themeIndex], false, 143, false, hasPremiumAccount, false));
                resultList.add(new MenuItem(R.string.page_title_index_constituents, ThemeResourceSets.INDEX_CONSTITUENT_ICONS[AppUtils.themeIndex], ThemeResourceSets.INDEX_CONSTITUENT_SELECTOR_ICONS[AppUtils.themeIndex], false, 10, false, true, true, false).withExtra("market", "cn"));
                resultList.add(new MenuItem(R.string.page_title_top20_active_a_share, ThemeResourceSets.TOP20_ACTIVE_A_SHARE_ICONS[AppUtils.themeIndex], ThemeResourceSets.TOP20_ACTIVE_A_SHARE_SELECTOR_ICONS[AppUtils.themeIndex], false, 78, false, true, true, false));
                resultList.add(new MenuItem(R.string.page_title_top20_active_sz_a_share, ThemeResourceSets.TOP20_ACTIVE_A_SHARE_ICONS[AppUtils.themeIndex], ThemeResourceSets.TOP20_ACTIVE_A_SHARE_SELECTOR_ICONS[AppUtils.themeIndex], false, 107, false, true, true, false));
                resultList.add(new MenuItem(R.string.page_title_a_share_indices, ThemeResourceSets.NORTHBOUND_QUOTA_ICONS[AppUtils.themeIndex], ThemeResourceSets.NORTHBOUND_QUOTA_SELECTOR_ICONS[AppUtils.themeIndex], false, 79, false, true, false, false));
                resultList.add(new MenuItem(R.string.page_title_sh_hk_stock_connect_news, ThemeResourceSets.STOCK_CONNECT_NEWS_ICONS[AppUtils.themeIndex], ThemeResourceSets.STOCK_CONNECT_NEWS_SELECTOR_ICONS[AppUtils.themeIndex], false, 81, false, false, true, false));
                resultList.add(new MenuItem(R.string.page_title_a_share_dividend_history, ThemeResourceSets.NORTHBOUND_QUOTA_ICONS[AppUtils.themeIndex], ThemeResourceSets.NORTHBOUND_QUOTA_SELECTOR_ICONS[AppUtils.themeIndex], false, 92, false, false, false, false));
                resultList.add(new MenuItem(R.string.page_title_a_share_basic_fundamentals, ThemeResourceSets.NORTHBOUND_QUOTA_ICONS[AppUtils.themeIndex], ThemeResourceSets.NORTHBOUND_QUOTA_SELECTOR_ICONS[AppUtils.themeIndex], false, 82, false, false, false, false));
                resultList.add(new MenuItem(R.string.page_title_tradable_a_share, ThemeResourceSets.NORTHBOUND_QUOTA_ICONS[AppUtils.themeIndex], ThemeResourceSets.NORTHBOUND_QUOTA_SELECTOR_ICONS[AppUtils.themeIndex], false, 83, false, true, false, false));
                resultList.add(new MenuItem(R.string.page_title_tradable_sz_a_share, ThemeResourceSets.NORTHBOUND_QUOTA_ICONS[AppUtils.themeIndex], ThemeResourceSets.NORTHBOUND_QUOTA_SELECTOR_ICONS[AppUtils.themeIndex], false, 105, false, true, false, false));
                resultList.add(new MenuItem(R.string.page_title_northbound_introduction, ThemeResourceSets.NORTHBOUND_QUOTA_ICONS[AppUtils.themeIndex], ThemeResourceSets.NORTHBOUND_QUOTA_SELECTOR_ICONS[AppUtils.themeIndex], false, 90, false, false, false, false));
                resultList.add(new MenuItem(R.string.page_title_sz_hk_introduction, ThemeResourceSets.NORTHBOUND_QUOTA_ICONS[AppUtils.themeIndex], ThemeResourceSets.NORTHBOUND_QUOTA_SELECTOR_ICONS[AppUtils.themeIndex], false, 104, false, false, false, false));
                resultList.add(new MenuItem(R.string.page_title_southbound_quota, ThemeResourceSets.NORTHBOUND_QUOTA_ICONS[AppUtils.themeIndex], ThemeResourceSets.NORTHBOUND_QUOTA_SELECTOR_ICONS[AppUtils.themeIndex], false, 89, false, true, false, false));
                // The HK quote or teletext entries are repeated inside the CN list with the same
                // ids and the same full-access and quote-type rules as the HK branch, which is why
                // distributeMenus applies HK titles to ids 0 and 84 in the CN list.
                if (isFullAccess) {
                    resultList.add(new MenuItem(R.string.page_title_teletext, ThemeResourceSets.TELETEXT_ICONS[AppUtils.themeIndex], ThemeResourceSets.TELETEXT_SELECTOR_ICONS[AppUtils.themeIndex], false, 0).markTeletext());
                } else {
                    switch (defaultQuoteType) {
                        case 1:
                            resultList.add(new MenuItem(R.string.page_title_basic_quote, ThemeResourceSets.BASIC_QUOTE_ICONS[AppUtils.themeIndex], ThemeResourceSets.BASIC_QUOTE_SELECTOR_ICONS[AppUtils.themeIndex], false, 84, false, true, true, true));
                            resultList.add(new MenuItem(R.string.page_title_detailed_quote, ThemeResourceSets.DETAILED_QUOTE_ICONS[AppUtils.themeIndex], ThemeResourceSets.DETAILED_QUOTE_SELECTOR_ICONS[AppUtils.themeIndex], false, 0, false, true, true, false));
                            break;
                        case 0:
                        case 2:
                            resultList.add(new MenuItem(R.string.page_title_basic_quote, ThemeResourceSets.BASIC_QUOTE_ICONS[AppUtils.themeIndex], ThemeResourceSets.BASIC_QUOTE_SELECTOR_ICONS[AppUtils.themeIndex], false, 84, false, true, true, false));
                            resultList.add(new MenuItem(R.string.page_title_detailed_quote, ThemeResourceSets.DETAILED_QUOTE_ICONS[AppUtils.themeIndex], ThemeResourceSets.DETAILED_QUOTE_SELECTOR_ICONS[AppUtils.themeIndex], false, 0, false, true, true, true));
                            break;

                    }
                }
                resultList.add(new MenuItem(R.string.page_title_top20_active_h_share, ThemeResourceSets.NORTHBOUND_QUOTA_ICONS[AppUtils.themeIndex], ThemeResourceSets.NORTHBOUND_QUOTA_SELECTOR_ICONS[AppUtils.themeIndex], false, 87, false, true, false, false));
                resultList.add(new MenuItem(R.string.page_title_top20_active_sz_h_share, ThemeResourceSets.NORTHBOUND_QUOTA_ICONS[AppUtils.themeIndex], ThemeResourceSets.NORTHBOUND_QUOTA_SELECTOR_ICONS[AppUtils.themeIndex], false, 108, false, true, false, false));
                resultList.add(new MenuItem(R.string.page_title_tradable_h_share, ThemeResourceSets.NORTHBOUND_QUOTA_ICONS[AppUtils.themeIndex], ThemeResourceSets.NORTHBOUND_QUOTA_SELECTOR_ICONS[AppUtils.themeIndex], false, 86, false, true, false, false));
                resultList.add(new MenuItem(R.string.page_title_tradable_sz_h_share, ThemeResourceSets.NORTHBOUND_QUOTA_ICONS[AppUtils.themeIndex], ThemeResourceSets.NORTHBOUND_QUOTA_SELECTOR_ICONS[AppUtils.themeIndex], false, 106, false, true, false, false));
                resultList.add(new MenuItem(R.string.page_title_southbound_introduction, ThemeResourceSets.NORTHBOUND_QUOTA_ICONS[AppUtils.themeIndex], ThemeResourceSets.NORTHBOUND_QUOTA_SELECTOR_ICONS[AppUtils.themeIndex], false, 88, false, false, false, false));
            } else if (subIndex == 3) { //Forex
                // The forex list depends on no access, quote-type or chart setting and has the
                // same six entries on every call.
                resultList.add(new MenuItem(R.string.page_title_usdi, ThemeResourceSets.DXY_ICONS[AppUtils.themeIndex], ThemeResourceSets.DXY_SELECTOR_ICONS[AppUtils.themeIndex], false, 39, false, false, true));
                resultList.add(new MenuItem(R.string.page_title_hkd_quote, ThemeResourceSets.NORTHBOUND_QUOTA_ICONS[AppUtils.themeIndex], ThemeResourceSets.NORTHBOUND_QUOTA_SELECTOR_ICONS[AppUtils.themeIndex], false, 94, false, false, false));
                resultList.add(new MenuItem(R.string.page_title_forex, ThemeResourceSets.FOREX_ICONS[AppUtils.themeIndex], ThemeResourceSets.FOREX_SELECTOR_ICONS[AppUtils.themeIndex], false, 3));
                resultList.add(new MenuItem(R.string.page_title_forex_chart, ThemeResourceSets.FOREX_CHART_ICONS[AppUtils.themeIndex], ThemeResourceSets.FOREX_CHART_SELECTOR_ICONS[AppUtils.themeIndex], false, 65, false, false, true));
                resultList.add(new MenuItem(R.string.page_title_crypto, ThemeResourceSets.SPONSOR_PERFORM_ICONS[AppUtils.themeIndex], ThemeResourceSets.SPONSOR_PERFORM_SELECTOR_ICONS[AppUtils.themeIndex], false, 130, false, false, false));
                resultList.add(new MenuItem(R.string.page_title_commodities, ThemeResourceSets.COMMODITIES_ICONS[AppUtils.themeIndex], ThemeResourceSets.COMMODITIES_SELECTOR_ICONS[AppUtils.themeIndex], false, 4));
            }
        } else if (rootIndex == 1) {
            // language defaults to 2, so the id 1000 entry, the only one here built with an extra
            // label icon, is left out only when the stored language is 0.
            if (setting.getIntExtra("language", 2) != 0) {
                resultList.add(new MenuItem(R.string.page_title_aatv, ThemeResourceSets.TV_ICONS[AppUtils.themeIndex], ThemeResourceSets.TV_SELECTOR_ICONS[AppUtils.themeIndex], false, 1000, false, false, false, false, ThemeResourceSets.TV_LABEL_ICONS[AppUtils.themeIndex]));
            }
            resultList.add(new MenuItem(R.string.page_title_indices, ThemeResourceSets.INDICES_ICONS[AppUtils.themeIndex], ThemeResourceSets.INDICES_SELECTOR_ICONS[AppUtils.themeIndex], false, 117));
            resultList.add(new MenuItem(R.string.page_title_news, ThemeResourceSets.NEWS_ICONS[AppUtils.themeIndex], ThemeResourceSets.NEWS_SELECTOR_ICONS[AppUtils.themeIndex], false, 5));
            resultList.add(new MenuItem(R.string.page_title_commentary, ThemeResourceSets.COMMENTARY_ICONS[AppUtils.themeIndex], ThemeResourceSets.COMMENTARY_SELECTOR_ICONS[AppUtils.themeIndex], false, 68, false, false, true));
            resultList.add(new MenuItem(R.string.page_title_short_sell, ThemeResourceSets.SHORT_SELL_ICONS[AppUtils.themeIndex], ThemeResourceSets.SHORT_SELL_SELECTOR_ICONS[AppUtils.themeIndex], false, 38));
            resultList.add(new MenuItem(R.string.page_title_result_announcement, ThemeResourceSets.RESULTS_ANNOUNCEMENT_ICONS[AppUtils.themeIndex], ThemeResourceSets.RESULTS_ANNOUNCEMENT_SELECTOR_ICONS[AppUtils.themeIndex], false, 98, false, false, false));
            resultList.add(new MenuItem(R.string.page_title_corporate_events, ThemeResourceSets.CORPORATE_EVENTS_ICONS[AppUtils.themeIndex], ThemeResourceSets.CORPORATE_EVENTS_SELECTOR_ICONS[AppUtils.themeIndex], false, 20, false, false, true));
            resultList.add(new MenuItem(R.string.page_title_dividend_history, ThemeResourceSets.DIVIDEND_HISTORY_ICONS[AppUtils.themeIndex], ThemeResourceSets.DIVIDEND_HISTORY_SELECTOR_ICONS[AppUtils.themeIndex], false, 21));
            resultList.add(new MenuItem(R.string.page_title_basic_fundamentals, ThemeResourceSets.BASIC_ANALYSIS_ICONS[AppUtils.themeIndex], ThemeResourceSets.BASIC_ANALYSIS_SELECTOR_ICONS[AppUtils.themeIndex], false, 22));
            resultList.add(new MenuItem(R.string.page_title_market_calendars, ThemeResourceSets.CALENDAR_ICONS[AppUtils.themeIndex], ThemeResourceSets.CALENDAR_SELECTOR_ICONS[AppUtils.themeIndex], false, 23));
            resultList.add(new MenuItem(R.string.page_title_investment_advice, ThemeResourceSets.INVESTMENT_ADVICE_ICONS[AppUtils.themeIndex], ThemeResourceSets.INVESTMENT_ADVICE_SELECTOR_ICONS[AppUtils.themeIndex], false, 24));
            resultList.add(new MenuItem(R.string.page_title_52_week_high_low, ThemeResourceSets.WEEK_HIGH_LOW_ICONS[AppUtils.themeIndex], ThemeResourceSets.WEEK_HIGH_LOW_SELECTOR_ICONS[AppUtils.themeIndex], false, 25));
            resultList.add(new MenuItem(R.string.page_title_industry_top_20, ThemeResourceSets.INDUSTRY_TOP_ICONS[AppUtils.themeIndex], ThemeResourceSets.INDUSTRY_TOP_SELECTOR_ICONS[AppUtils.themeIndex], false, 26));
            resultList.add(new MenuItem(R.string.page_title_current_ipos, ThemeResourceSets.CURRENT_IPOS_ICONS[AppUtils.themeIndex], ThemeResourceSets.CURRENT_IPOS_SELECTOR_ICONS[AppUtils.themeIndex], false, 27));
            resultList.add(new MenuItem(R.string.page_title_upcoming_ipo, ThemeResourceSets.UPCOMING_IPO_ICONS[AppUtils.themeIndex], ThemeResourceSets.UPCOMING_IPO_SELECTOR_ICONS[AppUtils.themeIndex], false, 28));
            resultList.add(new MenuItem(R.string.page_title_listed_ipo, ThemeResourceSets.LISTED_IPO_ICONS[AppUtils.themeIndex], ThemeResourceSets.LISTED_IPO_SELECTOR_ICONS[AppUtils.themeIndex], false, 30));
            resultList.add(new MenuItem(R.string.page_title_ipo_calendar, ThemeResourceSets.IPO_CALENDAR_ICONS[AppUtils.themeIndex], ThemeResourceSets.IPO_CALENDAR_SELECTOR_ICONS[AppUtils.themeIndex], false, 29));
            resultList.add(new MenuItem(R.string.page_title_sponsor_perform, ThemeResourceSets.SPONSOR_PERFORM_ICONS[AppUtils.themeIndex], ThemeResourceSets.SPONSOR_PERFORM_SELECTOR_ICONS[AppUtils.themeIndex], false, 31));
        } else if (rootIndex == 2) {
            // The rootIndex 2 list depends on no flag or setting, and all three entries reuse the
            // TV icon set.
            resultList.add(new MenuItem(R.string.page_title_price_alert, ThemeResourceSets.TV_ICONS[AppUtils.themeIndex], ThemeResourceSets.TV_SELECTOR_ICONS[AppUtils.themeIndex], false, 95, false, false, false));
            resultList.add(new MenuItem(R.string.page_title_currency_converter, ThemeResourceSets.TV_ICONS[AppUtils.themeIndex], ThemeResourceSets.TV_SELECTOR_ICONS[AppUtils.themeIndex], false, 93, false, false, true));
            resultList.add(new MenuItem(R.string.page_title_note, ThemeResourceSets.TV_ICONS[AppUtils.themeIndex], ThemeResourceSets.TV_SELECTOR_ICONS[AppUtils.themeIndex], false, 123, false, false, false));
        }

        return resultList;
    }

    /**
     * Reads the whole click store from the menu_counter preferences. With nothing saved, the
     * default {} parses to a store whose map is null, and that map is replaced by an empty HashMap
     * so callers can get and put without null checks. The Integer keys are stored by Gson as JSON
     * object names and converted back to Integer on load because the field is declared as
     * HashMap<Integer, MenuRecordEntry>.
     */
    private static MenuRecordStore loadClickRecord(Context activity) {
        SharedPreferences pref = activity.getSharedPreferences("menu_counter", Context.MODE_PRIVATE);
        String json = pref.getString("record", "{}");
        // A plain GsonBuilder without excludeFieldsWithoutExposeAnnotation, so the @Expose marks
        // on the record classes do not limit which fields are read or written.
        Gson gson = new GsonBuilder().create();
        MenuRecordStore store = gson.fromJson(json, MenuRecordStore.class);
        if (store.records == null) {
            store.records = Maps.newHashMap();
        }

        return store;
    }

    /**
     * Serializes the full store and overwrites the single record key. apply() updates the
     * in-memory preferences at once and writes to disk in the background, so a load right after a
     * save already sees the new data.
     */
    private static void saveClickRecord(Context activity, MenuRecordStore store) {
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(store);
        SharedPreferences pref = activity.getSharedPreferences("menu_counter", Context.MODE_PRIVATE);
        pref.edit().putString("record", json).apply();
    }

    /**
     * Increments the counter only for a page that already has an entry, and only
     * applyNewAndHotFlags creates entries; clicks on other pages are not stored. Each click loads,
     * changes and rewrites the whole store. Example: an entry with 2 clicks and a page counter of
     * 3 goes to 3, and the next applyNewAndHotFlags run no longer badges that page. Exceptions
     * from loading or saving are caught here, so the caller never sees them.
     */
    public static void recordClick(Context activity, int pageId) {
        try {
            MenuRecordStore store = loadClickRecord(activity);
            if (store.records.get(pageId) != null) {
                store.records.get(pageId).clickCount++;
                saveClickRecord(activity, store);
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Returns -1 when config has no menu pages or no page is currently active, otherwise the
     * largest type among active pages; with one active type 1 page and one active type 2 page it
     * returns 2. Items are looked up in menuItems by page_id, so the list must already be built.
     */
    public static int applyNewAndHotFlags(Context activity, ArrayList<MenuItem> menuItems, AppConfig config) {
        int maxNewFlag = -1;
        boolean needSave = false;
        // A missing config, menu or page list, or an empty page list, skips all work including
        // preference access and returns -1.
        if (config != null && config.menu != null && config.menu.pages != null && !config.menu.pages.isEmpty()) {
            MenuRecordStore store = loadClickRecord(activity);
            // Config dates are read as yyyy-MM-dd in a fixed UTC+8 zone, so each day starts at
            // midnight UTC+8 whatever the device's own time zone is.
            org.joda.time.format.DateTimeFormatter dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd").withZone(DateTimeZone.forOffsetHours(8));

            for (PageList.PageInfo pageInfo : config.menu.pages) {
                // The config's page id is turned into a string key and mapped through
                // AppConstants.pageIdsByKey to the local page id; a page with no mapping gets
                // neither a record nor a flag.
                Integer pageId = AppConstants.pageIdsByKey.get(pageInfo.pageId + "");
                if (pageId == null) {
                    continue;
                }

                MenuRecordEntry record = store.records.get(pageId);
                // A different effective string is treated as a new run for the page, so its click
                // count restarts at 0. The record is created even when the page is not in
                // menuItems, which lets recordClick count clicks for it from then on.
                if (record == null || !record.startDate.equals(pageInfo.effective)) {
                    record = new MenuRecordEntry();
                    record.startDate = pageInfo.effective;
                    record.pageId = pageId;
                    record.clickCount = 0;
                    store.records.put(pageId, record);
                    needSave = true;
                }

                // Only the first item with this page_id in menuItems is updated.
                MenuItem menuItem = findItemByPageId(menuItems, pageId);
                if (menuItem == null) {
                    continue;
                }

                try {
                    DateTime startDate = dateFormat.parseDateTime(pageInfo.effective);
                    // The expire day is inclusive: adding one day moves the end to the following
                    // midnight, so equal effective and expire strings give a window covering
                    // exactly that one day.
                    DateTime endDate = dateFormat.parseDateTime(pageInfo.expire).plusDays(1);

                    // All three checks must pass: the start has passed, the end has not, and the
                    // stored clicks are below the page's counter. Example: counter 3 with 2 clicks
                    // sets the flag; after a third recordClick it is cleared on the next run. Type
                    // 2 sets is_new, type 1 sets is_hot, and any other type sets both false yet
                    // still feeds the returned maximum.
                    if (startDate.isBeforeNow() && endDate.isAfterNow() && record.clickCount < pageInfo.counter) {
                        menuItem.putExtra("is_new", pageInfo.type == 2);
                        menuItem.putExtra("is_hot", pageInfo.type == 1);
                        maxNewFlag = Math.max(maxNewFlag, pageInfo.type);
                    } else {
                        menuItem.putExtra("is_new", false);
                        menuItem.putExtra("is_hot", false);
                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(TAG, e);
                }
            }

            // The store is only written when a record was added or reset; flagging items alone
            // does not save anything.
            if (needSave) {
                saveClickRecord(activity, store);
            }
        }

        return maxNewFlag;
    }

    /**
     * Linear search that returns the first match, or null for a null or empty list or no match.
     * Ids such as 10 and 2000 appear in several market lists, so on a combined list only the
     * earliest occurrence is found.
     */
    private static MenuItem findItemByPageId(ArrayList<MenuItem> items, int pageId) {
        if (items == null || items.isEmpty()) {
            return null;
        }

        for (MenuItem item : items) {
            if (item.getIntExtra("page_id", -1) == pageId) {
                return item;
            }
        }

        return null;
    }

    /**
     * One page's click tracking: the effective date string its count belongs to, its local page id
     * and its click count. The SerializedName values are the JSON keys already stored in
     * preferences, so changing them would make existing entries load with default field values.
     */
    private static class MenuRecordEntry implements Serializable {
        @Expose
        @SerializedName("startDate")
        public String startDate;

        /**
         * Holds the same local page id as the map key the entry is stored under.
         */
        @Expose
        @SerializedName("localPageId")
        public int pageId;

        /**
         * Compared with the config page's counter in applyNewAndHotFlags and increased by one per
         * recordClick call.
         */
        @Expose
        @SerializedName("clickCounter")
        public int clickCount;
    }

    /**
     * Root object saved as JSON under the record key; the map is keyed by local page id and
     * written under the JSON name map.
     */
    private static class MenuRecordStore implements Serializable {
        @Expose
        @SerializedName("map")
        HashMap<Integer, MenuRecordEntry> records;
    }
}
