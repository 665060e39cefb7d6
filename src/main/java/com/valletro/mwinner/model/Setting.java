/*
 * Keeps user history and menu state as Intent extras, mostly lists. Search lists put the newest
 * entry first, drop any earlier copy and keep at most 20 entries, while the read lists move or
 * append the newest entry to the end. The shortcut pair swaps page id 84 in menu_shortcut for 0
 * and back, tracked by the is_menu_contain_basic_quote flag, and several public methods only
 * forward to these.
 */
package com.valletro.mwinner.model;

import com.valletro.mwinner.AppUtils;

import android.content.Intent;

import com.valletro.mwinner.util.StockCodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Setting extends Intent {

    /**
     * Only these two market codes are accepted by addFutureLatestSearch; any other makes it return
     * false with no change.
     */
    private static final List<String> allowedMarketCodes = Arrays.asList("110000", "110010");

    public boolean addFutureLatestSearch(String marketCode, String futureCode) {
        if (allowedMarketCodes.contains(marketCode) == false) {
            return false;
        }
        List<String> list = getStringArrayListExtra("future_latest_search");

        String data = marketCode + "," + futureCode;
        int index = list.indexOf(data);
        if (index != -1) {
            list.remove(index);
        }

        // Newest first: re-adding an entry found at index 3 moves it to 0, and a 21st entry is
        // dropped from the end.
        list.add(0, data);
        while (list.size() > 20) {
            list.remove(20);
        }
        putStringArrayListExtra("future_latest_search", (ArrayList<String>) list);

        return true;
    }

    public boolean addReadCommentary(String data) {
        List<String> list = getStringArrayListExtra("read_commentary");
        // Removes the first equal entry if any, then appends, so the latest read ends last; no
        // size cap applies here.
        list.remove(data);
        list.add(data);

        putStringArrayListExtra("read_commentary", (ArrayList<String>) list);
        return true;
    }

    public boolean addReadNews(String data) {
        List<String> list = getStringArrayListExtra("read_news");

        // A known url moves to the end, while a new one first drops index 0, so the length stays
        // fixed and the list must hold at least one item: [a,b,c] plus d gives [b,c,d].
        int index = list.indexOf(data);
        if (index != -1) {
            list.remove(index);
        } else {
            list.remove(0);
        }
        list.add(data);

        putStringArrayListExtra("read_news", (ArrayList<String>) list);
        return true;
    }

    public void addSearchHistory(String search) {
        List<String> list = getStringArrayListExtra("search_history_all");
        if (list == null) {
            list = new ArrayList<String>();
        }

        // Normalised through StockCodes the same way removeSearchHistory does, so both work on the
        // same stored form.
        String code = StockCodes.stripSuffix(StockCodes.toFullCode(search));
        if (list.contains(code)) {
            list.remove(code);
        }
        list.add(0, code);
        while (list.size() > 20) {
            list.remove(20);
        }

        putStringArrayListExtra("search_history_all", (ArrayList<String>) list);
    }

    public void removeSearchHistory(String search) {
        List<String> list = getStringArrayListExtra("search_history_all");
        if (list == null) {
            list = new ArrayList<String>();
        }

        String code = StockCodes.stripSuffix(StockCodes.toFullCode(search));
        if (list.contains(code)) {
            list.remove(code);
        }

        putStringArrayListExtra("search_history_all", (ArrayList<String>) list);
    }

    // Replaces shortcut page 84 with page 0 and remembers the swap
    public void markBasicQuoteShortcut() {
        ArrayList<Integer> list = getIntegerArrayListExtra("menu_shortcut");
        // The 84 entry leaves its slot and 0 is appended at the end, so [84,12,3] becomes
        // [12,3,0].
        if (list.contains(84)) {
            int index = list.indexOf(84);
            list.remove(index);
            list.add(Integer.valueOf(0));
            putExtra("is_menu_contain_basic_quote", true);
        }
        putIntegerArrayListExtra("menu_shortcut", list);
    }

    // Reverts the swap made by markBasicQuoteShortcut
    public void unmarkBasicQuoteShortcut() {
        boolean isBasicQuote = getBooleanExtra("is_menu_contain_basic_quote", false);
        ArrayList<Integer> list = getIntegerArrayListExtra("menu_shortcut");
        // Only undone when the flag is set: [12,3,0] becomes [12,3,84]. The flag ends false in
        // every case, since the line after the block overwrites it.
        if (isBasicQuote && list.contains(0)) {
            int index = list.indexOf(0);
            list.remove(index);
            list.add(Integer.valueOf(84));
            putExtra("is_menu_contain_basic_quote", true);
        }
        putExtra("is_menu_contain_basic_quote", false);
    }

    /**
     * Records a viewed stock in the recent-search list of its market (A-share codes in
     * latest_search_sh), newest first, without duplicates, at most 20 entries.
     */
    public void addLatestSearch(int code) {
        String key = AppUtils.isChinaCodeNumber(code) ? "latest_search_sh" : "latest_search";
        ArrayList<Integer> list = getIntegerArrayListExtra(key);
        if (list == null) {
            list = new ArrayList<Integer>();
        }
        // Boxed so remove(Object) deletes the value; remove(int) would treat code as an index, and
        // code 5 in a two-entry list would throw.
        list.remove(Integer.valueOf(code));
        list.add(0, code);
        while (list.size() > 20) {
            list.remove(20);
        }
        putIntegerArrayListExtra(key, list);
    }

    /** Marks a news video or document url as read (the read_news list saveReadNews keeps). */
    public boolean addReadHistory(String url) {
        return addReadNews(url);
    }

    /**
     * Same effect as addReadHistory: the url is moved to or appended at the end of read_news.
     */
    public boolean setVideoUrl(String url) {
        return addReadNews(url);
    }

    public boolean setLastViewedUrl(String url) {
        return addReadNews(url);
    }

    /** On logout the basic-quote shortcut swap is undone, as unmarkBasicQuoteShortcut does. */
    public void resetMenuBasicQuote() {
        unmarkBasicQuoteShortcut();
    }

    /**
     * Same effect as resetMenuBasicQuote.
     */
    public void clearMenuBasicQuote() {
        unmarkBasicQuoteShortcut();
    }
}
