/*
 * Requests stock quotes for a list of codes and converts the text reply into Stock objects plus a
 * Header of last-update times. validateParams requires code_list, language and quality. buildUrls
 * maps the language to a host letter and a language id, sorts the codes into a realtime group
 * (grp0) and a delayed group (grp1) according to quality, and adds signed parameters.
 * parseResponse reads each quote record, fills in or updates a Stock per id and derives change,
 * P/E, yield and premium. Stock objects live in a static cache shared by every instance, so each
 * parse updates the same objects that earlier responses returned.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.util.StockExtensions;

import app.common.LogonConfig;
import app.common.RequestHandler;

import news.parse.StockParser;

import quote.QuoteRecord;
import quote.QuoteResponse;

import com.google.common.base.Joiner;


import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class StockQuoteTask2 extends DataDownloadTask {

    /**
     * Keyed by record id and only ever added to in this class; a Stock taken from it keeps any
     * extra that the current reply does not overwrite.
     */
    private static final HashMap<String, Stock> stockCache = com.google.common.collect.Maps.newHashMap();

    public StockQuoteTask2(Context context, Request request, RequestHandler callback, RequestHandler listener) {
        super(context, request, callback, listener);
    }

    @Override
    protected boolean validateParams(Request request) {
        // Each missing parameter is tracked separately instead of returning at the first one, so
        // one event is logged per missing name.
        boolean valid = true;
        if (!request.hasExtra("code_list")) {
            AppUtils.trackEvent(this.tag, "MISSING PARAMETER: code_list");
            valid = false;
        }
        if (!request.hasExtra("language")) {
            AppUtils.trackEvent(this.tag, "MISSING PARAMETER: language");
            valid = false;
        }
        if (!request.hasExtra("quality")) {
            AppUtils.trackEvent(this.tag, "MISSING PARAMETER: quality");
            valid = false;
        }
        return valid;
    }

    @Override
    protected String[] buildUrls(Request request) {
        // Values used for any language other than 0 and 1
        String languageId = "103";
        String hostLanguage = "t";
        // Language 0 maps to host letter a and id 105, and 1 maps to s and 104; the letter goes
        // into the host name and the id into each group parameter.
        switch (request.getIntExtra("language", 0)) {
            case 0:
                hostLanguage = "a";
                languageId = "105";
                break;
            case 1:
                hostLanguage = "s";
                languageId = "104";
                break;
        }
        List<String> codeList;
        // code_list may hold Integers or Strings. If it is absent or its elements are not
        // Integers, the iteration throws (NullPointerException or ClassCastException) and the
        // string list is used as it is.
        ArrayList<Integer> intCodes = request.getIntegerArrayListExtra("code_list");
        try {
            codeList = com.google.common.collect.Lists.newArrayList();
            Iterator<Integer> itr = intCodes.iterator();
            while (itr.hasNext())
                codeList.add(itr.next().toString());
        }
        catch (Exception ex) {
            codeList = request.getStringArrayListExtra("code_list");
        }
        ArrayList<String> delayCodes = com.google.common.collect.Lists.newArrayList();
        ArrayList<String> realtimeCodes = com.google.common.collect.Lists.newArrayList();
        ArrayList<String> undefinedCodes = com.google.common.collect.Lists.newArrayList();
        ArrayList<String> hkCodes, shCodes, szCodes, usCodes;
        Iterator<String> codeIterator;
        // Quality 0 sends every convertible code realtime, 1 splits the codes by market, and any
        // other value, including the default 2, sends them all delayed. Codes that cannot be
        // converted go to undefinedCodes, which is only logged; in the market split the US branch
        // adds its result without that check.
        switch (request.getIntExtra("quality", 2)) {
            default:
                codeIterator = codeList.iterator();
                while (codeIterator.hasNext()) {
                    String origCode = codeIterator.next();
                    String code = StockCodes.toFullCode(origCode);
                    if (code == null) {
                        undefinedCodes.add(origCode);
                        continue;
                    }
                    delayCodes.add(code);
                }
                break;
            case 0:
                codeIterator = codeList.iterator();
                while (codeIterator.hasNext()) {
                    String origCode = codeIterator.next();
                    String code = StockCodes.toFullCode(origCode);
                    if (code == null) {
                        undefinedCodes.add(origCode);
                        continue;
                    }
                    realtimeCodes.add(code);
                }
                break;
            case 1:
                hkCodes = com.google.common.collect.Lists.newArrayList();
                shCodes = com.google.common.collect.Lists.newArrayList();
                szCodes = com.google.common.collect.Lists.newArrayList();
                usCodes = com.google.common.collect.Lists.newArrayList();
                codeIterator = codeList.iterator();
                String origCode, code;
                while (codeIterator.hasNext()) {
                    origCode = codeIterator.next();
                    switch (StockCodes.detectMarket(origCode)) {
                        case SH:
                            code = StockCodes.formatCode(origCode, StockCodes.Market.SH);
                            if (code == null) {
                                undefinedCodes.add(origCode);
                                break;
                            }
                            shCodes.add(code);
                            break;
                        case SZ:
                            code = StockCodes.formatCode(origCode, StockCodes.Market.SZ);
                            if (code == null) {
                                undefinedCodes.add(origCode);
                                break;
                            }
                            szCodes.add(code);
                            break;
                        case US:
                            code = StockCodes.formatCode(origCode, StockCodes.Market.US);
                            usCodes.add(code);
                            break;
                        case HK:
                            code = StockCodes.formatCode(origCode, StockCodes.Market.HK);
                            if (code == null) {
                                undefinedCodes.add(origCode);
                                break;
                            }
                            hkCodes.add(code);
                            break;
                        case UNDEFINE:
                            undefinedCodes.add(origCode);
                            break;
                        default:
                            break;
                    }
                }
                // At most 20 HK and 20 SH codes go realtime and the rest go delayed, e.g. 25 HK
                // codes give 20 realtime and 5 delayed. With exactly 20 HK codes the else branch
                // runs, but the delayed sublist is empty, so the result matches the SH check.
                if (!hkCodes.isEmpty()) {
                    int size = hkCodes.size();
                    if (size < 20) {
                        realtimeCodes.addAll(hkCodes);
                    } else {
                        realtimeCodes.addAll(hkCodes.subList(0, 20));
                        delayCodes.addAll(hkCodes.subList(20, size));
                    }
                }
                if (!shCodes.isEmpty()) {
                    int size = shCodes.size();
                    if (size <= 20) {
                        realtimeCodes.addAll(shCodes);
                    } else {
                        realtimeCodes.addAll(shCodes.subList(0, 20));
                        delayCodes.addAll(shCodes.subList(20, size));
                    }
                }
                // SZ codes are never capped, and US codes always go to the delayed group.
                realtimeCodes.addAll(szCodes);
                delayCodes.addAll(usCodes);
                break;
        }
        AppUtils.logDebug(this.tag, "[processRequest] rt code list: (" + realtimeCodes.size() + ") " + realtimeCodes);
        AppUtils.logDebug(this.tag, "[processRequest] delay code list: (" + delayCodes.size() + ") " + delayCodes);
        AppUtils.logMessage(this.tag, "[processRequest] undefined code list: (" + undefinedCodes.size() + ") " + undefinedCodes);
        // The bracketed placeholder is replaced with the host letter chosen above.
        String urlStr = "posthttp://fc[language]data.market.example/g2ce/Quote/getQuote".replace("[language]", hostLanguage);
        Uri.Builder uriBuilder = Uri.parse(urlStr).buildUpon();

        // grp0 is always sent, with an empty value when no code is realtime, while grp1 is added
        // only when there are delayed codes. Each value is the comma-joined codes, then |, the
        // language id and a fixed suffix, e.g. realtime codes c1 and c2 with language 1 give
        // c1,c2|104,45,-1.
        uriBuilder.appendQueryParameter("grp0",
                realtimeCodes.isEmpty() ? "" :
                        String.format("%s|%s,45,-1", new Object[]{Joiner.on(",").join(realtimeCodes), languageId}));
        if (!delayCodes.isEmpty())
            uriBuilder.appendQueryParameter("grp1", String.format("%s|%s,-1,14", new Object[]{Joiner.on(",").join(delayCodes), languageId}));
        uriBuilder.appendQueryParameter("format", "text");
        // The member_id from the request is passed to appendSignedParams along with the key
        // string.
        appendSignedParams(uriBuilder, request.getStringExtra("member_id"), "YOUR_APP_KEY");
        return new String[]{uriBuilder.toString()};
    }

    @Override
    protected Response parseResponse(Request request, String... responses) {
        Response response = new Response();
        Header header = new Header();
        try {
            response.putExtra("status", 0);
            ArrayList<Stock> stocks = com.google.common.collect.Lists.newArrayList();
            // The entries named na are never read below, and group_id is read from each record
            // even though it is not in this list.
            List<String> listFields = com.google.common.collect.Lists.newArrayList(new String[]{"id", "symbol", "desp", "aa_market_id", "dps", "eps", "nav", "etf_nav_currency", "timestamp", "prev_close",
                    "last", "open", "high", "low", "turnover", "volume", "premium", "na", "etf_nav", "etf_nav_last_update", "na", "news_counter_tc", "news_counter_sc", "news_counter_en", "suspension", "high_low_indicator"});
            StockParser parser = StockParser.instance;
            for (QuoteResponse quoteResponse : parser.parseRecordsWithOrders(responses[0], listFields, listFields, null)) {
                for (QuoteRecord stkRecord : quoteResponse.getRecords()) {
                    // Records without an id are skipped. Otherwise the cached Stock for that id is
                    // reused or created, so values that the reply does not set stay from the
                    // previous parse.
                    if (!TextUtils.isEmpty(stkRecord.getString("id"))) {
                        Stock stock = stockCache.get(stkRecord.getString("id"));
                        if (stock == null) {
                            stock = new Stock();
                            stockCache.put(stkRecord.getString("id"), stock);
                        }
                        stock.putExtra("id", stkRecord.getString("id"));

                        String symbol = stkRecord.getString("symbol");
                        // The exchange is the text after the last dot: AAPL.US keeps the string
                        // code AAPL and sets stock_code_type 1, while 700.HK stores the integer
                        // 700. A symbol without a dot makes substring(0, -1) throw, which the
                        // outer catch turns into status 3.
                        String exchange = symbol.substring(symbol.lastIndexOf(".") + 1);
                        if (exchange.equalsIgnoreCase("US")) {
                            String usCode = symbol.substring(0, symbol.lastIndexOf("."));
                            stock.putExtra("code", usCode);
                            stock.putExtra("us_code", stock.getStringExtra("code"));
                            stock.putExtra("stock_code_type", 1);
                            stock.putExtra("exchange", exchange);
                        } else {
                            int code = AppUtils.parseIntSafe(symbol.substring(0, symbol.lastIndexOf(".")));
                            stock.putExtra("code", code);
                            stock.putExtra("exchange", exchange);
                        }
                        stock.putExtra("desp", stkRecord.getString("desp"));
                        stock.putExtra("aa_market_id", stkRecord.getInt("aa_market_id"));
                        stock.putExtra("dividend", stkRecord.getFloat("dps"));
                        stock.putExtra("eps", stkRecord.getFloat("eps"));
                        stock.putExtra("nav", stkRecord.getFloat("nav"));
                        stock.putExtra("etf_nav_currency", stkRecord.getString("etf_nav_currency"));
                        stock.putExtra("nav_currency", stkRecord.getString("etf_nav_currency"));
                        try {
                            // An unparsable or missing timestamp stores 0 instead of failing the
                            // record.
                            Date dateLastUpdate = LogonConfig.QUOTE_DATE_FORMAT.parse(stkRecord.getString("timestamp"));
                            stock.putExtra("last_update", dateLastUpdate.getTime());
                        } catch (Exception e) {
                            stock.putExtra("last_update", 0L);
                        }
                        stock.putExtra("prev_close", stkRecord.getFloat("prev_close"));
                        stock.putExtra("last", stkRecord.getFloat("last"));
                        stock.putExtra("open", stkRecord.getFloat("open"));
                        stock.putExtra("high", stkRecord.getFloat("high"));
                        stock.putExtra("low", stkRecord.getFloat("low"));
                        stock.putExtra("nav", stkRecord.getFloat("nav"));
                        stock.putExtra("turnover", stkRecord.getLong("turnover"));
                        stock.putExtra("volume", stkRecord.getLong("volume"));
                        stock.putExtra("premium", stkRecord.getFloat("premium"));
                        stock.putExtra("etf_nav", stkRecord.getFloat("etf_nav"));
                        try {
                            // On failure etf_nav_last_update becomes 0, but nav_update is not
                            // written, so a cached Stock keeps its earlier value.
                            Date navUpdateDate = LogonConfig.QUOTE_DATE_FORMAT.parse(stkRecord.getString("etf_nav_last_update"));
                            long navUpdateTime = navUpdateDate.getTime();
                            stock.putExtra("etf_nav_last_update", navUpdateTime);
                            stock.putExtra("nav_update", LogonConfig.DIVIDEND_DATE_FORMAT.format(new Date(navUpdateTime)));
                        } catch (Exception e) {
                            stock.putExtra("etf_nav_last_update", 0L);
                        }
                        stock.putExtra("news_counter_en", stkRecord.getInt("news_counter_en"));
                        stock.putExtra("news_counter_sc", stkRecord.getInt("news_counter_sc"));
                        stock.putExtra("news_counter_tc", stkRecord.getInt("news_counter_tc"));
                        stock.putExtra("suspense", stkRecord.getString("suspension"));
                        stock.putExtra("high_low_indicator", stkRecord.getInt("high_low_indicator"));
                        stock.putExtra("period_high_low", stkRecord.getInt("high_low_indicator"));

                        // Only group_id 1 is flagged as delayed; every other value, including 0,
                        // is not.
                        if (stkRecord.getInt("group_id") == 1)
                            stock.putExtra("is_delay", true);
                        else {
                            stock.putExtra("is_delay", false);
                        }
                        float prevClose = stock.getFloatExtra("prev_close", 0.0F);
                        float close = stock.getFloatExtra("last", 0.0F);
                        float eps = stock.getFloatExtra("eps", 0.0F);
                        float dividend = stock.getFloatExtra("dividend", 0.0F);
                        float assetValue = stock.getFloatExtra("etf_nav", 0.0F);
                        // Change needs a nonzero, non-NaN previous close, e.g. a previous close of
                        // 10 and a last of 10.5 give change 0.5 and pct_change 5. Otherwise both
                        // keep their cached values.
                        if ((prevClose != 0.0F) && (!Float.isNaN(prevClose))) {
                            stock.putExtra("change", close - prevClose);
                            stock.putExtra("pct_change", (close - prevClose) / prevClose * 100.0F);
                        }
                        float pe;
                        // P/E is close divided by EPS and falls back to 0 when EPS is 0 or the
                        // ratio is negative, e.g. close 12 and EPS 1.5 give 8.
                        if ((eps != 0.0F) && ((pe = close / eps) >= 0.0F))
                            stock.putExtra("pe", pe);
                        else
                            stock.putExtra("pe", 0);
                        // Yield is dividend over close as a percentage, e.g. 0.5 on 10 gives 5; it
                        // is not written when either value is 0.
                        if ((dividend != 0.0F) && (close != 0.0F)) {
                            stock.putExtra("yield", dividend / close * 100.0F);
                        }
                        // The premium is measured against the ETF NAV, e.g. close 21 on a NAV of
                        // 20 gives 5. It is 0 when either value is not positive, and it is left
                        // untouched when the NAV is 0.
                        if (assetValue != 0.0F) {
                            if ((assetValue > 0.0F) && (close > 0.0F)) stock.putExtra("premium_pct", (close - assetValue) / assetValue * 100.0F);
                            else stock.putExtra("premium_pct", 0);
                        }
                        // Without an ETF NAV, the premium is derived from the plain NAV
                        if (TextUtils.isEmpty(stkRecord.getString("etf_nav"))) {
                            // This branch also overwrites etf_nav and premium, so for such records
                            // both reflect the plain NAV.
                            float netAssetValue = stkRecord.getFloat("nav");
                            if ((close > 0.0F) && (netAssetValue > 0.0F)) {
                                float premium = (close - netAssetValue) / netAssetValue * 100.0F;
                                stock.putExtra("etf_nav", netAssetValue);
                                stock.putExtra("premium", premium);
                                stock.putExtra("premium_pct", premium);
                            }
                        }
                        // Group ids above 0 become a key suffix, so group 0 writes last_update and
                        // group 1 writes last_update1.
                        int groupIdValue = stkRecord.getInt("group_id");
                        String groupId = groupIdValue > 0 ? String.valueOf(groupIdValue) : "";
                        String lastUpdateKey = "last_update" + groupId;
                        // The header time is written for the first record of a group and
                        // overwritten by later ones, except that a suspended record (suspension Y)
                        // does not replace a time that is already set.
                        if (!(header.hasExtra(lastUpdateKey) && ("Y".equalsIgnoreCase(stkRecord.getString("suspension")))))
                            header.putExtra(lastUpdateKey, stock.getLongExtra("last_update", 0L));
                        StockExtensions.computeChangeFromLast(stock);

                        stocks.add(stock);
                    }
                }
            }
            // header and body are added only after every record has been parsed.
            response.putExtra("header", header);
            response.putExtra("body", stocks);
        } catch (Exception e) {
            // Any exception while parsing sets status 3 and returns the response without header or
            // body; Stock objects already updated in the cache keep those changes.
            response.putExtra("status", 3);
            AppUtils.logThrowable(this.tag, e);
        }
        return response;
    }
}
