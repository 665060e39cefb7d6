/*
 * Exposes server-supplied configuration carried as Intent extras: refresh intervals and US market
 * trading windows. The interval getters read whole seconds with a built-in default and return
 * milliseconds. describeUpdateIntervals gathers three of those intervals and the raw trading-time
 * strings into a block of text for logging. isUsTradingTime and isUsPrePostTradingTime run one
 * algorithm and differ only in which range key they read, and isUsMarketActive just defers to the
 * regular-hours check. Nothing is cached, so every call rereads the extras and the current clock.
 */
package com.valletro.android.dm.model;

import android.content.Intent;

import com.google.common.base.Splitter;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;


import org.joda.time.format.DateTimeFormat;

public class AppVersion extends Intent {

    /**
     * Keys for the string extras used by the trading-window checks: two dates that must fit
     * yyyy-MM-dd, and two "HH:mm,HH:mm" start/end ranges, one read by isUsTradingTime and one by
     * isUsPrePostTradingTime.
     */
    public static final String KEY_US_MARKET_LAST_TRADING_DATE = "us_market_last_trading_date";
    public static final String KEY_US_MARKET_NEXT_TRADING_DATE = "us_market_next_trading_date";
    public static final String KEY_US_MARKET_TRADING_TIME_WITH_PRE_POST ="us_market_trading_time_with_pre_post";
    public static final String KEY_US_MARKET_TRADING_TIME = "us_market_trading_time";

    /**
     * Extras hold seconds and multiplying by 1000 gives milliseconds, so the default 60 becomes
     * 60000 ms; the other interval getters follow the same rule.
     */
    public int getCnIndexAutoUpdateInterval() {
        return getIntExtra("cn_index_auto_update_interval", 60) * 1000;
    }
    
    public int getHkIndexAutoUpdateInterval() {
        return getIntExtra("hk_index_auto_update_interval", 10) * 1000;
    }

    public int getUsMarketChartUpdateInterval() {
        return getIntExtra("us_market_auto_update_chart_interval", 60) * 1000;
    }

    public int getUsMarketAutoUpdateInterval() {
        return getIntExtra("us_market_auto_update_interval", 1) * 1000;
    }

    public int getUsIndexAutoUpdateInterval() {
        return getIntExtra("us_index_auto_update_interval", 5) * 1000;
    }

    public int getUsMarketSortUpdateInterval() {
        return getIntExtra("us_market_auto_update_sort_interval", 8) * 1000;
    }
    
    public String describeUpdateIntervals() {
        return "\nUS_MARKET_AUTO_UPDATE_INTERVAL=" + getUsMarketAutoUpdateInterval() + "ms\n"
                + "US_MARKET_AUTO_UPDATE_CHART_INTERVAL=" + getUsMarketChartUpdateInterval() + "ms\n"
                + "US_MARKET_AUTO_UPDATE_SORT_INTERVAL=" + getUsMarketSortUpdateInterval() + "ms\n"
                + "US_PRE_POST_TIME=" + getStringExtra(KEY_US_MARKET_LAST_TRADING_DATE) + " " + getStringExtra(KEY_US_MARKET_TRADING_TIME_WITH_PRE_POST) + "\n"
                + "US_TRADE_TIME=" + getStringExtra(KEY_US_MARKET_LAST_TRADING_DATE) + " " + getStringExtra(KEY_US_MARKET_TRADING_TIME) + "\n";
    }
    
    public boolean isUsMarketActive() {
        return isUsTradingTime();
    }

    public boolean isUsTradingTime() {
        String tradeTime = getStringExtra(KEY_US_MARKET_TRADING_TIME);
        String lastTradingDate = getStringExtra(KEY_US_MARKET_LAST_TRADING_DATE);
        String nextTradingDate = getStringExtra(KEY_US_MARKET_NEXT_TRADING_DATE);
        
        if (tradeTime != null && lastTradingDate != null && nextTradingDate != null) {
            try {
                // Each date is joined with both halves of the range, giving one window on the last
                // trading date and one on the next, all in New York time. Example: range
                // "09:30,16:00" means 12:00 New York time on either date returns true and 17:00
                // returns false.
                List<String> pair = Splitter.on(",").splitToList(tradeTime);
                DateTimeZone nyTimeZone = DateTimeZone.forID("America/New_York");
                DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm").withZone(nyTimeZone);
                DateTime dt = DateTime.now().withZone(nyTimeZone);

                // dt is inside the trading hour
                DateTime lastStartTime = DateTime.parse(lastTradingDate + " " + pair.get(0), dtf);
                DateTime lastEndTime = DateTime.parse(lastTradingDate + " " + pair.get(1), dtf);
                DateTime nextStartTime = DateTime.parse(nextTradingDate + " " + pair.get(0), dtf);
                DateTime nextEndTime = DateTime.parse(nextTradingDate + " " + pair.get(1), dtf);
                // Both bounds are strict, so exactly 09:30:00.000 or 16:00:00.000 counts as
                // outside the window.
                if ((dt.isAfter(lastStartTime) && dt.isBefore(lastEndTime))
                        || (dt.isAfter(nextStartTime) && dt.isBefore(nextEndTime))) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {

            }
        }

        // Reached when any of the three extras is missing or parsing fails, for example a range
        // with no comma (pair.get(1) throws) or a malformed date; the market is then treated as
        // open.
        return true;
    }

    /**
     * Same window test as isUsTradingTime but on the wider range key; it likewise returns true
     * whenever data is missing or cannot be parsed.
     */
    public boolean isUsPrePostTradingTime() {
        String tradeTime = getStringExtra(KEY_US_MARKET_TRADING_TIME_WITH_PRE_POST);
        String lastTradingDate = getStringExtra(KEY_US_MARKET_LAST_TRADING_DATE);
        String nextTradingDate = getStringExtra(KEY_US_MARKET_NEXT_TRADING_DATE);

        if (tradeTime != null && lastTradingDate != null && nextTradingDate != null) {
            try {
                List<String> pair = Splitter.on(",").splitToList(tradeTime);
                DateTimeZone nyTimeZone = DateTimeZone.forID("America/New_York");
                DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm").withZone(nyTimeZone);
                DateTime dt = DateTime.now().withZone(nyTimeZone);

                // dt is inside the trading hour
                DateTime lastStartTime = DateTime.parse(lastTradingDate + " " + pair.get(0), dtf);
                DateTime lastEndTime = DateTime.parse(lastTradingDate + " " + pair.get(1), dtf);
                DateTime nextStartTime = DateTime.parse(nextTradingDate + " " + pair.get(0), dtf);
                DateTime nextEndTime = DateTime.parse(nextTradingDate + " " + pair.get(1), dtf);
                if ((dt.isAfter(lastStartTime) && dt.isBefore(lastEndTime))
                        || (dt.isAfter(nextStartTime) && dt.isBefore(nextEndTime))) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {

            }
        }

        return true;
    }
    
}
