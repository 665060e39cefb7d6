/*
 * Holds the process-wide portfolio state: a PortfolioStore read as JSON from the "mix"
 * SharedPreferences plus a market ordering list, both written back by savePortfolio. init() must
 * run before getInstance(), which throws otherwise; getDefaultCode and getDefaultCodeFor also go
 * through getInstance(). Code lookups act on the current group (portfolio.latestSearch) and on the
 * portfolios list. setGroups and updateRecords change memory only, so callers persist with
 * savePortfolio or its aliases. Search history is stored through PreferenceStore instead.
 */
package com.valletro.mwinner.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valletro.android.dm.model.MyPortfolioRecord;
import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import app.bubble.PortfolioStore;
import app.bubble.SinglePortfolio;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class PortfolioManager {
    /**
     * Set once by init() and never cleared.
     */
    private static PortfolioManager instance;
    private PortfolioStore portfolio;
    private final Gson gson;
    private ArrayList<String> ordering;

    public PortfolioManager(Context context) {
        // Disabling HTML escaping stores characters such as <, > and & literally in the JSON.
        this.gson = new GsonBuilder().disableHtmlEscaping().create();
        loadPortfolio(context);
    }

    public static synchronized PortfolioManager getInstance() {
        if (PortfolioManager.instance == null) {
            throw new IllegalStateException("Do not initialized");
        }
        return PortfolioManager.instance;
    }

    /**
     * Synchronized so that concurrent first calls build one instance. Later calls ignore their
     * context and return the existing instance.
     */
    public static synchronized PortfolioManager init(Context context) {
        if (PortfolioManager.instance == null) {
            PortfolioManager.instance = new PortfolioManager(context);
        }
        return PortfolioManager.instance;
    }

    public void saveSetting(Context context, Setting setting, String stockInfo) {
        // Only the search history is saved here; the portfolio itself is not.
        setting.addSearchHistory(stockInfo);
        PreferenceStore.saveSearchHistory(context, setting);
    }

    public boolean containsStockId(int code) {
        // The number becomes text with no padding or suffix, so 700 becomes "700".
        return containsStockCode("" + code);
    }

    public boolean containsStock(Stock stock) {
        return containsStockCode(stock.getStringExtra("code"));
    }

    /**
     * Delegates to the current group's addRecentSearch and returns its result. It needs
     * portfolio.latestSearch to be set.
     */
    public boolean containsStockCode(String stockCode) {
        return getCurrentGroup().addRecentSearch(stockCode);
    }

    public PortfolioStore getPortfolio() {
        return portfolio;
    }

    public SinglePortfolio getPortfolioItem(int id) {
        // -999 selects the current group. Any other value indexes the portfolios list and must be
        // in range.
        return id == -999 ? getCurrentGroup() : (portfolio.portfolios.get(id));
    }

    public List<String> getSearchHistory(Setting setting) {
        return setting.getStringArrayListExtra("search_history_all");
    }

    public SinglePortfolio getCurrentGroup() {
        return portfolio.latestSearch;
    }

    public String getDefaultCode(Context context) {
        // A group with null or empty codes is seeded with "00001.HK" and saved, and then the first
        // entry of codes is read.
        if (getCurrentGroup().codes == null || getCurrentGroup().codes.isEmpty()) {
            getInstance().containsStockCode("00001.HK");
            getInstance().savePortfolio(context);
        }
        return getCurrentGroup().codes.get(0);
    }

    public String getDefaultCodeFor(Context context, StockCodes.Market market) {
        // A market without codes gets one seed code and a save: "00001.HK" for HK, "IBM.US" for
        // US, and "600000.SH" for SZ and SH.
        if (getCurrentGroup().codes == null || getCurrentGroup().getCodesByMarket(market).isEmpty()) {
            switch (market) {
                case HK:
                    getInstance().containsStockCode("00001.HK");
                    break;
                case US:
                    getInstance().containsStockCode("IBM.US");
                    break;
                case SZ:
                case SH:
                    getInstance().containsStockCode("600000.SH");
            }
            getInstance().savePortfolio(context);
        }
        // A pending note takes priority. It is returned once and cleared in memory, so the next
        // call falls through to the code lists. The cleared note is persisted only by a later
        // save.
        if (getCurrentGroup().note != null) {
            String val = getCurrentGroup().note;
            getCurrentGroup().note = null;
            return val;
        }
        // A-shares: look up Shenzhen and Shanghai codes together
        if (market == StockCodes.Market.SZ || market == StockCodes.Market.SH) {
            return getCurrentGroup().getCodesByMarket(StockCodes.Market.SZ, StockCodes.Market.SH).get(0);
        }
        return getCurrentGroup().getCodesByMarket(market).get(0);
    }

    public ArrayList<String> getOrdering() {
        return ordering;
    }

    public SinglePortfolio getCurrentItem() {
        // Reads the portfolio at the index that clampSelectedPosition returns.
        return portfolio.portfolios.get(portfolio.clampSelectedPosition());
    }

    public boolean hasItems() {
        // Null-checks every level, unlike the getters above, which assume portfolio and its fields
        // are present.
        return portfolio != null && portfolio.portfolios != null && !portfolio.portfolios.isEmpty();
    }

    public boolean hasGroup() {
        return portfolio != null && portfolio.latestSearch != null;
    }

    public boolean hasSavedPortfolio(Context context) {
        // Only tests that the key exists, not that its value parses.
        return context.getSharedPreferences("mix", Context.MODE_PRIVATE).contains("portfolio");
    }

    public boolean isFirstItem(SinglePortfolio item) {
        return portfolio.portfolios.indexOf(item) == 0;
    }

    public void loadPortfolio(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mix", Context.MODE_PRIVATE);
        if (prefs.contains("portfolio")) {
            // contains() has just confirmed the key exists, so the empty default is not used.
            portfolio = gson.fromJson(prefs.getString("portfolio", ""), PortfolioStore.class);
        } else {
            portfolio = new PortfolioStore();
        }
        // A missing ordering defaults to HK, US, CN. A stored "US|HK" gives [US, HK].
        ordering = Lists.newArrayList(Splitter.on("|").split(prefs.getString("portfolio_ordering", "HK|US|CN")));
    }

    public void setGroups(List<Integer> indexes, List<Integer> orders, List<String> nameList) {
        portfolio.latestSearch = PortfolioStore.createLatestSearch(indexes, orders, nameList);
    }

    public void updateRecords(List<MyPortfolioRecord> indexRecords, List<MyPortfolioRecord> orderRecords, MyPortfolioRecord updatedRecord) {
        // Replaces the whole portfolio list with the migrated records, passing 0 as the second
        // argument.
        portfolio.setPortfolios(PortfolioStore.migratePortfolios(indexRecords, orderRecords, updatedRecord), 0);
    }

    public void saveSearchHistory(Context context, Setting setting, List<String> items) {
        // Every item is added in list order, followed by a single save.
        for (String c : items) {
            setting.addSearchHistory(c);
        }
        PreferenceStore.saveSearchHistory(context, setting);
    }

    /**
     * Requires portfolio.latestSearch to be set. Update times change only when a fingerprint differs from
     * the stored one.
     */
    public void savePortfolio(Context context) {
        // The current group's key is its own fingerprint. The portfolio list's fingerprint is the
        // MD5 hex of all keys concatenated; for example, keys "a" and "b" hash "ab".
        String group = portfolio.latestSearch.toKey();
        if (!group.equals(portfolio.latestSearchSaveHash)) {
            //Has changed
            portfolio.latestSearchSaveHash = group;
            // The timestamps move only on change, so saving again with no edits keeps the old
            // update times.
            portfolio.latestSearchLastUpdate = AppUtils.getServerTime();

        }
        String allPrint = "";
        for (int j = 0; j < portfolio.portfolios.size(); j++) {
            allPrint += portfolio.portfolios.get(j).toKey();
        }
        String cp = AppUtils.md5Hex(allPrint);
        if (!cp.equals(portfolio.portfolioSaveHash)) {
            portfolio.portfolioSaveHash = cp;
            portfolio.portfolioLastUpdate = AppUtils.getServerTime();
        }

        SharedPreferences sp = context.getSharedPreferences("mix", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("portfolio", gson.toJson(portfolio));
        // Written in the same pipe-joined form that loadPortfolio splits.
        editor.putString("portfolio_ordering", Joiner.on("|").join(ordering));
        // apply() writes to disk asynchronously, but readers of these preferences see the new
        // values at once.
        editor.apply();
    }

    /**
     * The methods from here down forward to the methods above and add no logic.
     */
    public PortfolioStore getPortfolioStore() {
        return getPortfolio();
    }

    public SinglePortfolio getCurrentPortfolio() {
        return getCurrentItem();
    }

    public SinglePortfolio getLatestSearch() {
        return getCurrentGroup();
    }

    public boolean isPortfolioSelected() {
        return hasItems();
    }

    public boolean isLatestSearchSelected() {
        return hasGroup();
    }

    public boolean isValidPortfolio(SinglePortfolio item) {
        return isFirstItem(item);
    }

    public ArrayList<String> getMarketOrder() {
        return getOrdering();
    }

    public boolean addLatestSearch(String stockCode) {
        return containsStockCode(stockCode);
    }

    public boolean addStockId(int code) {
        return containsStockId(code);
    }

    public boolean setDefaultCode(int code) {
        return containsStockId(code);
    }

    public String getRecentCode(Context context, StockCodes.Market market) {
        return getDefaultCodeFor(context, market);
    }

    public void addSearchHistory(Context context, Setting setting, String stockInfo) {
        saveSetting(context, setting, stockInfo);
    }

    public void persistSearchHistory(Context context) {
        savePortfolio(context);
    }

    public void save(Context context) {
        savePortfolio(context);
    }
}
