/*
 * Builds one or two quote URLs for a watch list of integer stock codes, signs them with a
 * time-based digest, and parses the text replies into Stock objects with derived change and ratio
 * figures. Negative codes become Shenzhen (.SZ) codes. When "quality" is not 2, the first 20 other
 * codes and all Shenzhen codes go into a first URL and the remaining codes into a second, delayed
 * one; quality 2 puts every code in the delayed URL. The field layout and the is_delay flag of
 * each parsed row depend on the quality and on the reply's position. Stocks are kept in a static
 * cache and updated in place across parses.
 */
package com.valletro.android.dm.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.util.StockExtensions;
import com.valletro.util.TokenReader;
import com.valletro.util.Tokenizer;
import com.valletro.util.TokenizerFactory;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class WatchListDownloadTask extends DataDownloadTask {

    /**
     * Static, so every instance shares it: keyed by code with Shenzhen codes negated, it makes
     * repeated parses update the same Stock objects until clearCache runs.
     */
    private static SparseArray<Stock> stockCache = new SparseArray<Stock>();

    public WatchListDownloadTask(Context context, Request params, RequestHandler listener, RequestHandler pendingTask) {
        super(context, params, listener, pendingTask);
    }

    /**
     * Drops a ".HK" or ".SH" suffix before parsing, e.g. "00005.HK" gives 5; text that does not
     * parse, or null, gives 0. It is also used for news counters, where 0 stands in for unparsable
     * values.
     */
    private int parseStockCode(String code) {
        try {
            return Integer.parseInt(code.contains(".HK") || code.contains(".SH") ? code.substring(0, code.indexOf(".")) : code);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Every derived value is written only when its base figure is non-zero. Example: last 10, eps
     * 2, dividend 0.5 give pe 5 and yield 5.
     */
    private Stock computeRatios(Stock stock) {
        float last = stock.getFloatExtra("last", 0f);
        float eps = stock.getFloatExtra("eps", 0f);
        float dividend = stock.getFloatExtra("dividend", 0f);
        float nav = stock.getFloatExtra("etf_nav", 0f);
        float shareIssued = stock.getFloatExtra("shares_issued", 0f);
        float close10 = stock.getFloatExtra("10_day_close", 0f);
        float close1M = stock.getFloatExtra("1_month_close", 0f);
        float close2M = stock.getFloatExtra("2_month_close", 0f);

        float pe;
        // A NaN eps passes the != 0 test, but the division yields NaN, which fails >= 0, so pe
        // falls back to 0; a negative pe is also stored as 0.
        if (eps != 0 && (pe = last / eps) >= 0) {
            stock.putExtra("pe", pe);
        } else {
            stock.putExtra("pe", 0);
        }

        if (dividend != 0) {
            stock.putExtra("yield", last > 0 ? dividend / last * 100 : 0);
        }

        if (nav != 0) {
            if (nav > 0 && last > 0) {
                stock.putExtra("premium_pct", ((last - nav) / nav * 100));
            } else {
                stock.putExtra("premium_pct", 0);
            }
        }

        if (shareIssued != 0) {
            // The product is computed in float precision before the cast, e.g. shares_issued 2 and
            // last 10 give 20,000,000.
            stock.putExtra("market_cap", (long) (shareIssued * last * 1000000f));
        }

        // Percent change against a past close, e.g. close 8 and last 10 give 25.
        if (close10 != 0) {
            stock.putExtra("10_day_change", (last - close10) / close10 * 100);
        }
        if (close1M != 0) {
            stock.putExtra("1_month_change", (last - close1M) / close1M * 100);
        }
        if (close2M != 0) {
            stock.putExtra("2_month_change", (last - close2M) / close2M * 100);
        }

        return stock;
    }

    /**
     * Negative codes are formatted from their absolute value with width 6 and ".SZ"; codes for
     * which Util.isActiveStatus is true get width 6 and ".SH"; all others get width 5 and ".HK".
     */
    private String toMarketCode(int pCode) {
        if (pCode < 0) {
            return AppUtils.formatFixed(Math.abs(pCode), 6, false) + ".SZ";
        } else if (Util.isActiveStatus(pCode)) {
            return AppUtils.formatFixed(pCode, 6, false) + ".SH";
        }
        return AppUtils.formatFixed(pCode, 5, false) + ".HK";
    }

    /**
     * buildQuoteUrl passes the group number 1 or 2 here, not the request quality, so in practice
     * group 1 gets 29 and group 2 gets 12.
     */
    private int getUpdateInterval(int quality) {
        switch (quality) {
            case 0:
                return 4;
            case 1:
                return 29;
            default:
                return 12;
        }
    }

    /**
     * Converts any exception from reading a field into null, so a row with missing trailing fields
     * still parses, and the helpers below receive null instead.
     */
    private String nextTokenOrNull(TokenReader tokenizer) {
        try {
            return tokenizer.nextToken();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Example for language 0 and group 1 with ["00005.HK"]: host letter "a", grp0 is the
     * URL-encoded "00005.HK|9", that is "00005.HK%7C9", followed by unencoded ",29,-1", then
     * "&format=text" and the auth query. Group 2 uses 7 in place of -1.
     */
    private String buildQuoteUrl(Request params, ArrayList<String> mCodeList, int qtyGroup) {
        int language = params.getIntExtra("language", 0);
        String lang;
        int reqField;
        switch (language) {
            case 1:
                reqField = 8;
                lang = "s";
                break;
            case 0:
                reqField = 9;
                lang = "a";
                break;
            default:
                reqField = 7;
                lang = "t";
                break;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("http://fc[language]data.stockquotes.example/g2ce/Quote/getQuote".replace("[language]", lang));

        final StringBuilder codes = new StringBuilder();
        for (String code : mCodeList) {
            if (codes.length() != 0) {
                codes.append(",");
            }
            codes.append(code);
        }
        codes.append("|" + reqField);
        sb.append("?grp0=");
        try {
            sb.append(URLEncoder.encode(codes.toString(), "UTF-8"));
        } catch (Exception e) {
            Util.logError("AShareWatchListDownloadTask", e);
        }
        sb.append("," + getUpdateInterval(qtyGroup));
        sb.append("," + (qtyGroup == 2 ? 7 : -1));
        sb.append("&format=text");
        sb.append(buildAuthQuery(params.getStringExtra("member_id")));
        return sb.toString();
    }

    @Override
    protected boolean validateParams(Request params) {
        // All three extras are checked before returning, so every missing one is logged, not just
        // the first.
        boolean isValid = true;
        if (!params.hasExtra("language")) {
            isValid = false;
            Util.logDebug("AShareWatchListDownloadTask", "MISSING PARAMETER: language");
        }
        if (!params.hasExtra("code_list")) {
            isValid = false;
            Util.logDebug("AShareWatchListDownloadTask", "MISSING PARAMETER: code_list");
        }
        if (!params.hasExtra("quality")) {
            isValid = false;
            Util.logDebug("AShareWatchListDownloadTask", "MISSING PARAMETER: quality");
        }
        return isValid;
    }

    @Override
    protected String[] buildUrls(Request params) {
        // URLs list
        ArrayList<String> urlList = new ArrayList<String>();

        // The flag is stored back on the Request, so the static cache is cleared only on the first
        // buildUrls call for that Request; later calls with it keep the cached stocks.
        if (!params.getBooleanExtra("cleared_cache", false)) {
            Util.logInfo("AShareWatchListDownloadTask", "clean cached stock");
            clearCache();
            params.putExtra("cleared_cache", true);
        }

        ArrayList<Integer> codes = params.getIntegerArrayListExtra("code_list");
        ArrayList<String> aStockList = new ArrayList<String>();
        ArrayList<String> otherList = new ArrayList<String>();
        // Negative codes are Shenzhen and go to their own list, which is never split by the
        // 20-code limit below.
        for (Integer code : codes) {
            if (code < 0) {
                aStockList.add(toMarketCode(code));
            } else {
                otherList.add(toMarketCode(code));
            }
        }
        ArrayList<String> bmpList = new ArrayList<String>();
        ArrayList<String> delayList = new ArrayList<String>();

        // Separate into BMP and Delay
        int quality = params.getIntExtra("quality", 2);
        // Example: quality 0 with 25 other codes and 3 Shenzhen codes gives 23 codes in the first
        // URL (20 + 3) and 5 delayed; quality 2 puts all 28 in the delayed URL.
        if (quality != 2) {
            // BMP, Delay
            if (otherList.size() <= 20) {
                bmpList.addAll(otherList);
            } else {
                bmpList.addAll(otherList.subList(0, 20));
                delayList.addAll(otherList.subList(20, otherList.size()));
            }
            bmpList.addAll(aStockList);
        } else {
            // Delay only
            delayList.addAll(otherList);
            delayList.addAll(aStockList);
        }

        // URLs are added first-group first, so the reply order matches; if the first list is
        // empty, the delayed URL is alone at index 0.
        if (!bmpList.isEmpty()) {
            Util.logWarning("AShareWatchListDownloadTask", "bmp list: " + bmpList.size() + " ; "
                    + bmpList.toString());
            urlList.add(buildQuoteUrl(params, bmpList, 1));
        }

        if (!delayList.isEmpty()) {
            Util.logWarning("AShareWatchListDownloadTask", "delay list: " + delayList.size()
                    + " ; " + delayList.toString());
            urlList.add(buildQuoteUrl(params, delayList, 2));
        }
        Util.logVerbose("AShareWatchListDownloadTask", "urls=" + urlList.toString());
        return urlList.toArray(new String[urlList.size()]);
    }

    @Override
    protected Response parseResponse(Request param, String... data) {
        Response response = new Response();
        try {
            response.putExtra("status", 0);
            ArrayList<Stock> watchList = new ArrayList<Stock>();
            Header header = new Header();
            int quality = param.getIntExtra("quality", 2);
            Tokenizer tokenizer;
            // Control characters 0x1C to 0x1F separate the levels: only the part before the first
            // 0x1C is used, 0x1D splits it into rows, only the part of a row before 0x1E is kept,
            // and 0x1F splits that into fields.
            char delim0 = (char) 0x1C;
            char delim1 = (char) 0x1D;
            char delim2 = (char) 0x1E;
            char delim3 = (char) 0x1F;
            for (int i = 0; i < data.length; i++) {
                tokenizer = TokenizerFactory.createAuto(data[i], String.valueOf(delim0));
                tokenizer = TokenizerFactory.createAuto(tokenizer.nextToken(), String.valueOf(delim1));
                long lastUpdate = 0;
                while (tokenizer.hasNext()) {
                    TokenReader lineTokenizer = TokenizerFactory.createAuto(
                            TokenizerFactory.createAuto(tokenizer.nextToken(), String.valueOf(delim2)).nextToken(),
                            String.valueOf(delim3));
                    // Rows whose first field gives Long.MIN_VALUE, the value parseLongSafe's
                    // result is checked against, are skipped without creating a Stock.
                    long id = AppUtils.parseLongSafe(nextTokenOrNull(lineTokenizer));
                    if (id == Long.MIN_VALUE) {
                        continue;
                    }
                    String codePattern = nextTokenOrNull(lineTokenizer);

                    // Example: "000001.SZ" gives stockCode 1, exchange "SZ" and cache key -1;
                    // "00005.HK" gives 5 and key 5. A code field without "." makes the exchange
                    // read below fail, which sends the whole parse to the catch block.
                    Tokenizer codeTokenizer = TokenizerFactory.createAuto(codePattern, ".");
                    int stockCode = parseStockCode(codeTokenizer.nextToken());
                    String exchange = codeTokenizer.nextToken();
                    // The negated key keeps a Shenzhen code and another market's code with the
                    // same number apart in the cache; getOrCreateStock stores that key as "code",
                    // and the next line overwrites it.
                    Stock stock = getOrCreateStock("SZ".equals(exchange) ? -stockCode : stockCode);
                    // the screens negate a Shenzhen code themselves
                    stock.putExtra("code", stockCode);
                    stock.putExtra("id", id);
                    stock.putExtra("exchange", exchange);
                    stock.putExtra("desp", Util.unescapeHtml(nextTokenOrNull(lineTokenizer)));
                    stock.putExtra("dividend", Util.parseFloatOrNaN(nextTokenOrNull(lineTokenizer)));
                    stock.putExtra("eps", Util.parseFloatOrNaN(nextTokenOrNull(lineTokenizer)));
                    // News counters
                    if (quality == 2 || i > 0) {
                        stock.putExtra("news_counter_tc", parseStockCode(nextTokenOrNull(lineTokenizer)));
                        stock.putExtra("news_counter_sc", parseStockCode(nextTokenOrNull(lineTokenizer)));
                        stock.putExtra("news_counter_en", parseStockCode(nextTokenOrNull(lineTokenizer)));
                    }
                    try {
                        // A date that fails to parse stores 0 but leaves lastUpdate at the
                        // previous row's value, so the header gets the last timestamp that did
                        // parse in this reply.
                        lastUpdate = LogonConfig.QUOTE_DATE_FORMAT.parse(nextTokenOrNull(lineTokenizer)).getTime();
                        stock.putExtra("last_update", lastUpdate);
                    } catch (Exception e) {
                        stock.putExtra("last_update", 0L);
                    }
                    float prev_close = Util.parseFloatOrNaN(nextTokenOrNull(lineTokenizer));
                    stock.putExtra("prev_close", prev_close);
                    float last = Util.parseFloatOrNaN(nextTokenOrNull(lineTokenizer));
                    stock.putExtra("last", last);
                    stock.putExtra("open", Util.parseFloatOrNaN(nextTokenOrNull(lineTokenizer)));
                    stock.putExtra("high", Util.parseFloatOrNaN(nextTokenOrNull(lineTokenizer)));
                    stock.putExtra("low", Util.parseFloatOrNaN(nextTokenOrNull(lineTokenizer)));
                    // Values are parsed as float and truncated; a NaN from a missing field becomes
                    // 0, following Java's float-to-long conversion.
                    stock.putExtra("turnover", (long) (Util.parseFloatOrNaN(nextTokenOrNull(lineTokenizer)).floatValue()));
                    stock.putExtra("volume", (long) (Util.parseFloatOrNaN(nextTokenOrNull(lineTokenizer)).floatValue()));
                    stock.putExtra("period_high_low", nextTokenOrNull(lineTokenizer));
                    // Quality 0, or quality 1 on the first reply, carries the news counters here;
                    // only quality 0 is followed by bid and ask.
                    if (quality == 0 || (quality == 1 && i == 0)) {
                        stock.putExtra("news_counter_tc", parseStockCode(nextTokenOrNull(lineTokenizer)));
                        stock.putExtra("news_counter_sc", parseStockCode(nextTokenOrNull(lineTokenizer)));
                        stock.putExtra("news_counter_en", parseStockCode(nextTokenOrNull(lineTokenizer)));
                        if (quality == 0) {
                            stock.putExtra("bid", Util.parseFloatOrNaN(nextTokenOrNull(lineTokenizer)));
                            stock.putExtra("ask", Util.parseFloatOrNaN(nextTokenOrNull(lineTokenizer)));
                        }
                    }
                    // An extra trailing field replaces the text period_high_low with the int value
                    // parseStockCode gets from it.
                    if (lineTokenizer.hasNext()) {
                        stock.putExtra("period_high_low", parseStockCode(nextTokenOrNull(lineTokenizer)));
                    }
                    // Change is skipped when the previous close is 0 or NaN; e.g. prev_close 10
                    // and last 11 give change 1 and pct_change 10.
                    if (prev_close != 0 && !Float.isNaN(prev_close)) {
                        stock.putExtra("change", last - prev_close);
                        stock.putExtra("pct_change", (last - prev_close) / prev_close * 100);
                    }
                    computeRatios(stock);
                    stock.putExtra("market_id", 999);
                    // With quality 2 every row is delayed; otherwise only rows from replies after
                    // the first are.
                    if (quality == 2) {
                        stock.putExtra("is_delay", true);
                    } else {
                        stock.putExtra("is_delay", i != 0);
                    }

                    StockExtensions.computeChangeFromLast(stock);
                    watchList.add(stock);
                }
                // The first reply's time goes under "last_update" and the second under
                // "last_update1"; nothing is written if no row in that reply had a timestamp that
                // parsed.
                if (lastUpdate != 0) {
                    header.putExtra("last_update" + (i > 0 ? i : ""), lastUpdate);
                }
            }
            response.putExtra("header", header);
            response.putParcelableArrayListExtra("body", watchList);
        } catch (Exception e) {
            Util.logError("AShareWatchListDownloadTask", e);
            response.putExtra("header", new Header());
            response.putExtra("status", 5);
            response.putExtra("body", data[0]);
        }
        return response;
    }

    /**
     * Clears the static cache for all instances, so every code gets a fresh Stock on the next
     * parse.
     */
    public void clearCache() {
        stockCache.clear();
    }

    @SuppressLint("SimpleDateFormat")
    protected String buildAuthQuery(String user) {
        String P = "SALT_PLACEHOLDER";
        // GET SERVER TIME
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String timestamp = df.format(new Date(AppUtils.getServerTime()));
        String d = Util.sha1(user + P + timestamp).substring(0, 8).toUpperCase();
        StringBuilder query = new StringBuilder();
        query.append("&u=" + user);
        query.append("&t=" + timestamp);
        query.append("&d=" + d);
        return query.toString();
    }


    /**
     * Returns the cached instance when one exists, so callers share and modify the same Stock; a
     * new one is stored under the given key, with that key as its "code".
     */
    protected Stock getOrCreateStock(int code) {
        Stock stock = stockCache.get(code);
        if (stock == null) {
            stock = new Stock();
            stock.putExtra("code", code);
            stockCache.put(code, stock);
        }
        return stock;
    }
}
