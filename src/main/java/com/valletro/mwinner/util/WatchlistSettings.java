/*
 * Holds watchlist choices as one shared instance, loaded from the "watchlist" preferences on the
 * first getInstance. These cover selected tabs, each market's category and sort type, and sort
 * order and data field per market type. Callers change the public fields or use the setters, and
 * nothing is persisted until save. Market types are folded before lookup: 1, 76 and 125 share key
 * 1; 2, 77 and 100 share key 2; 127, 143 and 142 share key 142.
 */
package com.valletro.mwinner.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.google.gson.reflect.TypeToken;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class WatchlistSettings {
    /**
     * getCategoryList and getTypeList pick these lists by market code, and the index getters
     * return positions within them.
     */
    public static final ArrayList<String> hkCategories = Lists.newArrayList("ALL", "ETF", "WARRANTS", "CBBC", "GEM");
    public static final ArrayList<String> cnCategories = Lists.newArrayList("SHHK.HK", "SHHK", "SZHK.HK", "SZHK", "ALL.SH", "ALL.SZ");
    public static final ArrayList<String> usCategories = Lists.newArrayList("ALL", "ETF", "NASDAQ", "NYSE");
    /**
     * HK and CN share sortTypes, while usSortTypes has no TOPTURNOVER, so a US type of TOPTURNOVER
     * has index -1.
     */
    public static final ArrayList<String> sortTypes = Lists.newArrayList("TOPTURNOVER", "TOPVOL", "TOPGAINPCT", "TOPLOSSPCT", "TOPGAIN", "TOPLOSS");
    public static final ArrayList<String> usSortTypes = Lists.newArrayList("TOPVOL", "TOPGAINPCT", "TOPLOSSPCT", "TOPGAIN", "TOPLOSS");
    /**
     * load uses the first entry as the default index constituent selection.
     */
    public static final ArrayList<String> indexSelections = Lists.newArrayList("110000", "110078", "110010", "110050", "110001", "110002", "110003", "110004", "110030", "111040", "111050", "111060");
    public static final ArrayList<String> constituentCodes = Lists.newArrayList("2000010", "2000009", "1399001", "1399015");
    public static final ArrayList<String> singleCodes = Lists.newArrayList("111110");
    private static WatchlistSettings instance;
    /**
     * Used for both maps; given the TypeToken, it turns the JSON string keys back into Integer.
     */
    private final Gson gson = new GsonBuilder().create();
    public String hkCategory;
    public String cnCategory;
    public String usCategory;
    public String hkType;
    public String usType;
    public String cnType;
    public String indexConstituentSelection;
    public int market = 1;
    public int mostViewedTab = 1;
    public int indexConstituentTab = 1;
    public int highLowStocksTab = 1;
    /**
     * Keyed by folded market type; getSortOrder supplies a fallback for missing keys.
     */
    private HashMap<Integer, Integer> sortOrders;
    private HashMap<Integer, Integer> dataFields;

    public static synchronized WatchlistSettings getInstance(Context context) {
        if (instance == null) {
            // Loaded only once; later calls ignore their context and return the same in-memory
            // state.
            instance = new WatchlistSettings();
            instance.load(context);
        }
        return instance;
    }

    public int getDataField(int marketType) {
        // Related market types share one stored setting
        Integer type;
        switch (marketType) {
            case 1:
            case 76:
            case 125:
                type = 1;
                break;
            case 2:
            case 77:
            case 100:
                type = 2;
                break;
            case 127:
            case 143:
            case 142:
                type = 142;
                break;
            default:
                type = marketType;
                break;
        }
        // Unlisted types use their own number as key. getDataField(76) reads key 1, while
        // getDataField(10) reads key 10, which the defaults lack, so it returns 4.
        if (dataFields.containsKey(type)) {
            return dataFields.get(type);
        }
        return 4;
    }

    public int getCategoryIndex(String currentMarket) {
        ArrayList<String> categories = getCategoryList(currentMarket);
        // Returns -1 for an unknown market, which has no list, or for a stored category that is
        // not in the list.
        return categories != null ? categories.indexOf(getCategory(currentMarket)) : -1;
    }

    public int getTypeIndex(String currentMarket) {
        ArrayList<String> types = getTypeList(currentMarket);
        return types != null ? types.indexOf(getSubType(currentMarket)) : -1;
    }

    public int getSortOrder(int marketType) {
        Integer type;
        switch (marketType) {
            case 1:
            case 76:
            case 125:
                type = 1;
                break;
            case 2:
            case 77:
            case 100:
                type = 2;
                break;
            case 127:
            case 143:
            case 142:
                type = 142;
                break;
            case 80:
            case 10:
            case 144:
                type = marketType;
                break;
            default:
                type = marketType;
                break;
        }

        // getSortOrder(144) with no key 144 stored returns 7, while getSortOrder(126) returns the
        // 0 seeded by load.
        if (sortOrders.containsKey(type)) {
            return sortOrders.get(type);
        }
        // These types fall back to 7 instead of 0
        if (marketType == 10 || marketType == 80 || marketType == 144) {
            return 7;
        }
        return 0;
    }

    public String getCategory(String marketCode) {
        // Market codes compare case-insensitively, and anything other than HK, CN or US gives an
        // empty category.
        if ("HK".equalsIgnoreCase(marketCode)) {
            return hkCategory;
        }
        if ("CN".equalsIgnoreCase(marketCode)) {
            return cnCategory;
        }
        if ("US".equalsIgnoreCase(marketCode)) {
            return usCategory;
        }
        return "";
    }

    public ArrayList<String> getCategoryList(String marketCode) {
        if ("HK".equalsIgnoreCase(marketCode)) {
            return hkCategories;
        }
        if ("CN".equalsIgnoreCase(marketCode)) {
            return cnCategories;
        }
        if ("US".equalsIgnoreCase(marketCode)) {
            return usCategories;
        }
        // null marks an unknown market, and getCategoryIndex and getTypeIndex turn it into -1.
        return null;
    }

    public String getSubType(String marketCode) {
        if ("HK".equalsIgnoreCase(marketCode)) {
            return hkType;
        }
        if ("CN".equalsIgnoreCase(marketCode)) {
            return cnType;
        }
        if ("US".equalsIgnoreCase(marketCode)) {
            return usType;
        }
        return "";
    }

    public ArrayList<String> getTypeList(String marketCode) {
        if ("HK".equalsIgnoreCase(marketCode)) {
            return sortTypes;
        }
        if ("CN".equalsIgnoreCase(marketCode)) {
            return sortTypes;
        }
        if ("US".equalsIgnoreCase(marketCode)) {
            return usSortTypes;
        }
        return null;
    }

    public void load(Context context) {
        // Every key has a default, so a first run gives: tabs of 1, HK category ALL, CN category
        // ALL.SH (index 4), US category ALL, TOPTURNOVER for HK and CN, and TOPVOL for US.
        SharedPreferences sp = context.getSharedPreferences("watchlist", Context.MODE_PRIVATE);
        market = sp.getInt("pref_key_watchlist_tab", 1);
        mostViewedTab = sp.getInt("pref_key_most_viewed_tab", 1);
        indexConstituentTab = sp.getInt("pref_key_index_constituent_tab", 1);
        highLowStocksTab = sp.getInt("pref_key_high_low_stocks_tab", 1);
        indexConstituentSelection = sp.getString("pref_key_index_constituent_selection", indexSelections.get(0));
        hkCategory = sp.getString("pref_key_top20_hk_category", hkCategories.get(0));
        // A stored "WARRANT" is read as "WARRANTS" so it matches an hkCategories entry; the
        // corrected value is written only on the next save.
        if(hkCategory.equals("WARRANT")) hkCategory = "WARRANTS";
        cnCategory = sp.getString("pref_key_top20_cn_category", cnCategories.get(4));
        usCategory = sp.getString("pref_key_top20_us_category", usCategories.get(0));
        hkType = sp.getString("pref_key_top20_hk_type", sortTypes.get(0));
        usType = sp.getString("pref_key_top20_us_type", usSortTypes.get(0));
        cnType = sp.getString("pref_key_top20_cn_type", sortTypes.get(0));
        String sortings = sp.getString("pref_key_sorting", null);
        if (sortings != null) {
            Type type = new TypeToken<HashMap<Integer, Integer>>() {
            }.getType();
            // A stored map replaces the defaults entirely, so keys missing from it get the getter
            // fallbacks, not the seeded values.
            sortOrders = gson.fromJson(sortings, type);
        } else {
            // Seeds folded keys 1, 2 and 142, plus 126 and 128, with sort order 0.
            sortOrders = Maps.newHashMap();
            sortOrders.put(1, 0);
            sortOrders.put(2, 0);
            sortOrders.put(142, 0);
            sortOrders.put(126, 0);
            sortOrders.put(128, 0);
        }

        String fields = sp.getString("pref_key_data_field", null);
        if (fields != null) {
            Type type = new TypeToken<HashMap<Integer, Integer>>() {
            }.getType();
            dataFields = gson.fromJson(fields, type);
        } else {
            // Seeded with field 4, the same value getDataField returns for missing keys.
            dataFields = Maps.newHashMap();
            dataFields.put(1, 4);
            dataFields.put(2, 4);
            dataFields.put(142, 4);
            dataFields.put(126, 4);
            dataFields.put(128, 4);
        }
    }

    public void save(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences("watchlist", Context.MODE_PRIVATE).edit();
        edit.putInt("pref_key_watchlist_tab", market);
        edit.putInt("pref_key_most_viewed_tab", mostViewedTab);
        edit.putString("pref_key_top20_hk_category", hkCategory);
        edit.putString("pref_key_top20_cn_category", cnCategory);
        edit.putString("pref_key_top20_us_category", usCategory);
        edit.putString("pref_key_top20_hk_type", hkType);
        edit.putString("pref_key_top20_cn_type", cnType);
        edit.putString("pref_key_top20_us_type", usType);
        // Gson writes the Integer keys as JSON strings, and load converts them back.
        edit.putString("pref_key_sorting", gson.toJson(sortOrders));
        edit.putString("pref_key_data_field", gson.toJson(dataFields));
        edit.putInt("pref_key_index_constituent_tab", indexConstituentTab);
        edit.putString("pref_key_index_constituent_selection", indexConstituentSelection);
        edit.putInt("pref_key_high_low_stocks_tab", highLowStocksTab);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        edit.apply();
    }

    public void setCategoryAndType(String market, String category, String type) {
        // An unknown market changes nothing.
        if ("HK".equalsIgnoreCase(market)) {
            hkCategory = category;
            hkType = type;
        } else if ("CN".equalsIgnoreCase(market)) {
            cnCategory = category;
            cnType = type;
        } else if ("US".equalsIgnoreCase(market)) {
            usCategory = category;
            usType = type;
        }
    }

    public void setAllDataFields(int field) {
        // Only keys already in the map change, so types never set keep falling back to 4.
        // Replacing values of existing keys does not alter the key set, so this iteration stays
        // valid.
        for (Integer type : dataFields.keySet()) {
            dataFields.put(type, field);
        }
    }

    public void setDataField(int marketType, int field) {
        // Same grouping as getDataField but with no default branch, so other types are stored
        // under their own number, where getDataField reads them.
        switch (marketType) {
            case 1:
            case 76:
            case 125:
                marketType = 1;
                break;
            case 2:
            case 77:
            case 100:
                marketType = 2;
                break;
            case 127:
            case 143:
            case 142:
                marketType = 142;
                break;
        }

        dataFields.put(marketType, field);
    }

    public void setSortOrder(int marketType, int order) {
        Integer type;
        switch (marketType) {
            case 1:
            case 76:
            case 125:
                type = 1;
                break;
            case 2:
            case 77:
            case 100:
                type = 2;
                break;
            case 127:
            case 143:
            case 142:
                type = 142;
                break;
            default:
                type = marketType;
                break;
        }

        // Stored under the folded key, so setSortOrder(76, 3) makes getSortOrder(1),
        // getSortOrder(76) and getSortOrder(125) all return 3.
        sortOrders.put(type, order);
    }
}
