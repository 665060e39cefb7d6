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

    private static final HashMap<String, Stock> stockCache = com.google.common.collect.Maps.newHashMap();

    public StockQuoteTask2(Context paramContext, Request paramRequest, RequestHandler paramTaskCallback1, RequestHandler paramTaskCallback2) {
        super(paramContext, paramRequest, paramTaskCallback1, paramTaskCallback2);
    }

    @Override
    protected boolean validateParams(Request intent) {
        boolean bool = true;
        if (!intent.hasExtra("code_list")) {
            AppUtils.trackEvent(this.tag, "MISSING PARAMETER: code_list");
            bool = false;
        }
        if (!intent.hasExtra("language")) {
            AppUtils.trackEvent(this.tag, "MISSING PARAMETER: language");
            bool = false;
        }
        if (!intent.hasExtra("quality")) {
            AppUtils.trackEvent(this.tag, "MISSING PARAMETER: quality");
            bool = false;
        }
        return bool;
    }

    @Override
    protected String[] buildUrls(Request paramIntent) {
        // Values used for any language other than 0 and 1
        String str1 = "103";
        Object strRef = "t";
        switch (paramIntent.getIntExtra("language", 0)) {
            case 0:
                strRef = "a";
                str1 = "105";
                break;
            case 1:
                strRef = "s";
                str1 = "104";
                break;
        }
        List<String> codeList;
        ArrayList<Integer> listExtra1 = paramIntent.getIntegerArrayListExtra("code_list");
        try {
            codeList = com.google.common.collect.Lists.newArrayList();
            Iterator<Integer> itr = listExtra1.iterator();
            while (itr.hasNext())
                codeList.add(itr.next().toString());
        }
        catch (Exception ex) {
            codeList = paramIntent.getStringArrayListExtra("code_list");
        }
        ArrayList<String> localArrayList1 = com.google.common.collect.Lists.newArrayList();
        ArrayList<String> localArrayList2 = com.google.common.collect.Lists.newArrayList();
        ArrayList<String> localArrayList3 = com.google.common.collect.Lists.newArrayList();
        ArrayList<String> localArrayList4, localArrayList5, localArrayList6, localArrayList7;
        Iterator<String> localIterator;
        switch (paramIntent.getIntExtra("quality", 2)) {
            default:
                localIterator = codeList.iterator();
                while (localIterator.hasNext()) {
                    String origCode = (String) localIterator.next();
                    String code = StockCodes.toFullCode(origCode);
                    if (code == null) {
                        localArrayList3.add(origCode);
                        continue;
                    }
                    localArrayList1.add(code);
                }
                break;
            case 0:
                localIterator = codeList.iterator();
                while (localIterator.hasNext()) {
                    String origCode = (String) localIterator.next();
                    String code = StockCodes.toFullCode(origCode);
                    if (code == null) {
                        localArrayList3.add(origCode);
                        continue;
                    }
                    localArrayList2.add(code);
                }
                break;
            case 1:
                localArrayList4 = com.google.common.collect.Lists.newArrayList();
                localArrayList5 = com.google.common.collect.Lists.newArrayList();
                localArrayList6 = com.google.common.collect.Lists.newArrayList();
                localArrayList7 = com.google.common.collect.Lists.newArrayList();
                localIterator = codeList.iterator();
                String origCode, code;
                while (localIterator.hasNext()) {
                    origCode = localIterator.next();
                    switch (StockCodes.detectMarket(origCode)) {
                        case SH:
                            code = StockCodes.formatCode(origCode, StockCodes.Market.SH);
                            if (code == null) {
                                localArrayList3.add(origCode);
                                break;
                            }
                            localArrayList5.add(code);
                            break;
                        case SZ:
                            code = StockCodes.formatCode(origCode, StockCodes.Market.SZ);
                            if (code == null) {
                                localArrayList3.add(origCode);
                                break;
                            }
                            localArrayList6.add(code);
                            break;
                        case US:
                            code = StockCodes.formatCode(origCode, StockCodes.Market.US);
                            localArrayList7.add(code);
                            break;
                        case HK:
                            code = StockCodes.formatCode(origCode, StockCodes.Market.HK);
                            if (code == null) {
                                localArrayList3.add(origCode);
                                break;
                            }
                            localArrayList4.add(code);
                            break;
                        case UNDEFINE:
                            localArrayList3.add(origCode);
                            break;
                        default:
                            break;
                    }
                }
                if (!localArrayList4.isEmpty()) {
                    int size = localArrayList4.size();
                    if (size < 20) {
                        localArrayList2.addAll(localArrayList4);
                    } else {
                        localArrayList2.addAll(localArrayList4.subList(0, 20));
                        localArrayList1.addAll(localArrayList4.subList(20, size));
                    }
                }
                if (!localArrayList5.isEmpty()) {
                    int size = localArrayList5.size();
                    if (size <= 20) {
                        localArrayList2.addAll(localArrayList5);
                    } else {
                        localArrayList2.addAll(localArrayList5.subList(0, 20));
                        localArrayList1.addAll(localArrayList5.subList(20, size));
                    }
                }
                localArrayList2.addAll(localArrayList6);
                localArrayList1.addAll(localArrayList7);
                break;
        }
        AppUtils.logDebug(this.tag, "[processRequest] rt code list: (" + localArrayList2.size() + ") " + localArrayList2);
        AppUtils.logDebug(this.tag, "[processRequest] delay code list: (" + localArrayList1.size() + ") " + localArrayList1);
        AppUtils.logMessage(this.tag, "[processRequest] undefined code list: (" + localArrayList3.size() + ") " + localArrayList3);
        String urlStr = "posthttp://fc[language]data.market.example/g2ce/Quote/getQuote".replace("[language]", (String) strRef);
        Uri.Builder localBuilder = Uri.parse(urlStr).buildUpon();

        localBuilder.appendQueryParameter("grp0",
                localArrayList2.isEmpty() ? "" :
                        String.format("%s|%s,45,-1", new Object[]{Joiner.on(",").join(localArrayList2), str1}));
        if (!localArrayList1.isEmpty())
            localBuilder.appendQueryParameter("grp1", String.format("%s|%s,-1,14", new Object[]{Joiner.on(",").join(localArrayList1), str1}));
        localBuilder.appendQueryParameter("format", "text");
        appendSignedParams(localBuilder, paramIntent.getStringExtra("member_id"), "YOUR_APP_KEY");
        return new String[]{localBuilder.toString()};
    }

    @Override
    protected Response parseResponse(Request localIntent, String... stockQuoteTask) {
        Response localIntent1 = new Response();
        Header localHeader = new Header();
        try {
            localIntent1.putExtra("status", 0);
            ArrayList<Stock> localArrayList = com.google.common.collect.Lists.newArrayList();
            List<String> listFields = com.google.common.collect.Lists.newArrayList(new String[]{"id", "symbol", "desp", "aa_market_id", "dps", "eps", "nav", "etf_nav_currency", "timestamp", "prev_close",
                    "last", "open", "high", "low", "turnover", "volume", "premium", "na", "etf_nav", "etf_nav_last_update", "na", "news_counter_tc", "news_counter_sc", "news_counter_en", "suspension", "high_low_indicator"});
            StockParser localStockParserHelper = StockParser.instance;
            for (QuoteResponse localStockParser : localStockParserHelper.parseRecordsWithOrders(stockQuoteTask[0], listFields, listFields, null)) {
                for (QuoteRecord stkRecord : localStockParser.getRecords()) {
                    if (!TextUtils.isEmpty(stkRecord.getString("id"))) {
                        Stock localStock = stockCache.get(stkRecord.getString("id"));
                        if (localStock == null) {
                            localStock = new Stock();
                            stockCache.put(stkRecord.getString("id"), localStock);
                        }
                        localStock.putExtra("id", stkRecord.getString("id"));

                        String symbol = stkRecord.getString("symbol");
                        String exchange = symbol.substring(symbol.lastIndexOf(".") + 1);
                        if (exchange.equalsIgnoreCase("US")) {
                            String usCode = symbol.substring(0, symbol.lastIndexOf("."));
                            localStock.putExtra("code", usCode);
                            localStock.putExtra("us_code", localStock.getStringExtra("code"));
                            localStock.putExtra("stock_code_type", 1);
                            localStock.putExtra("exchange", exchange);
                        } else {
                            int code = AppUtils.parseIntSafe(symbol.substring(0, symbol.lastIndexOf(".")));
                            localStock.putExtra("code", code);
                            localStock.putExtra("exchange", exchange);
                        }
                        localStock.putExtra("desp", stkRecord.getString("desp"));
                        localStock.putExtra("aa_market_id", stkRecord.getInt("aa_market_id"));
                        localStock.putExtra("dividend", stkRecord.getFloat("dps"));
                        localStock.putExtra("eps", stkRecord.getFloat("eps"));
                        localStock.putExtra("nav", stkRecord.getFloat("nav"));
                        localStock.putExtra("etf_nav_currency", stkRecord.getString("etf_nav_currency"));
                        localStock.putExtra("nav_currency", stkRecord.getString("etf_nav_currency"));
                        try {
                            Date dateLastUpdate = LogonConfig.QUOTE_DATE_FORMAT.parse(stkRecord.getString("timestamp"));
                            localStock.putExtra("last_update", dateLastUpdate.getTime());
                        } catch (Exception localException1) {
                            localStock.putExtra("last_update", 0L);
                        }
                        localStock.putExtra("prev_close", stkRecord.getFloat("prev_close"));
                        localStock.putExtra("last", stkRecord.getFloat("last"));
                        localStock.putExtra("open", stkRecord.getFloat("open"));
                        localStock.putExtra("high", stkRecord.getFloat("high"));
                        localStock.putExtra("low", stkRecord.getFloat("low"));
                        localStock.putExtra("nav", stkRecord.getFloat("nav"));
                        localStock.putExtra("turnover", stkRecord.getLong("turnover"));
                        localStock.putExtra("volume", stkRecord.getLong("volume"));
                        localStock.putExtra("premium", stkRecord.getFloat("premium"));
                        localStock.putExtra("etf_nav", stkRecord.getFloat("etf_nav"));
                        try {
                            Date localDate = LogonConfig.QUOTE_DATE_FORMAT.parse(stkRecord.getString("etf_nav_last_update"));
                            long lyup = localDate.getTime();
                            localStock.putExtra("etf_nav_last_update", lyup);
                            localStock.putExtra("nav_update", LogonConfig.DIVIDEND_DATE_FORMAT.format(new Date(lyup)));
                        } catch (Exception localException2) {
                            localStock.putExtra("etf_nav_last_update", 0L);
                        }
                        localStock.putExtra("news_counter_en", stkRecord.getInt("news_counter_en"));
                        localStock.putExtra("news_counter_sc", stkRecord.getInt("news_counter_sc"));
                        localStock.putExtra("news_counter_tc", stkRecord.getInt("news_counter_tc"));
                        localStock.putExtra("suspense", stkRecord.getString("suspension"));
                        localStock.putExtra("high_low_indicator", stkRecord.getInt("high_low_indicator"));
                        localStock.putExtra("period_high_low", stkRecord.getInt("high_low_indicator"));

                        if (stkRecord.getInt("group_id") == 1)
                            localStock.putExtra("is_delay", true);
                        else {
                            localStock.putExtra("is_delay", false);
                        }
                        float prevClose = localStock.getFloatExtra("prev_close", 0.0F);
                        float close = localStock.getFloatExtra("last", 0.0F);
                        float eps = localStock.getFloatExtra("eps", 0.0F);
                        float dividend = localStock.getFloatExtra("dividend", 0.0F);
                        float assetValue = localStock.getFloatExtra("etf_nav", 0.0F);
                        if ((prevClose != 0.0F) && (!Float.isNaN(prevClose))) {
                            localStock.putExtra("change", close - prevClose);
                            localStock.putExtra("pct_change", (close - prevClose) / prevClose * 100.0F);
                        }
                        float pe;
                        if ((eps != 0.0F) && ((pe = close / eps) >= 0.0F))
                            localStock.putExtra("pe", pe);
                        else
                            localStock.putExtra("pe", 0);
                        if ((dividend != 0.0F) && (close != 0.0F)) {
                            localStock.putExtra("yield", dividend / close * 100.0F);
                        }
                        if (assetValue != 0.0F) {
                            if ((assetValue > 0.0F) && (close > 0.0F)) localStock.putExtra("premium_pct", (close - assetValue) / assetValue * 100.0F);
                            else localStock.putExtra("premium_pct", 0);
                        }
                        // Without an ETF NAV, the premium is derived from the plain NAV
                        if (TextUtils.isEmpty(stkRecord.getString("etf_nav"))) {
                            float netAssetValue = stkRecord.getFloat("nav");
                            if ((close > 0.0F) && (netAssetValue > 0.0F)) {
                                float premium = (close - netAssetValue) / netAssetValue * 100.0F;
                                localStock.putExtra("etf_nav", netAssetValue);
                                localStock.putExtra("premium", premium);
                                localStock.putExtra("premium_pct", premium);
                            }
                        }
                        int groupIdValue = stkRecord.getInt("group_id");
                        String groupId = groupIdValue > 0 ? String.valueOf(groupIdValue) : "";
                        String strLupKey = "last_update" + groupId;
                        if (!(localHeader.hasExtra(strLupKey) && ("Y".equalsIgnoreCase(stkRecord.getString("suspension")))))
                            localHeader.putExtra(strLupKey, localStock.getLongExtra("last_update", 0L));
                        StockExtensions.computeChangeFromLast(localStock);

                        localArrayList.add(localStock);
                    }
                }
            }
            localIntent1.putExtra("header", localHeader);
            localIntent1.putExtra("body", localArrayList);
        } catch (Exception localException3) {
            localIntent1.putExtra("status", 3);
            AppUtils.logThrowable(this.tag, localException3);
        }
        return localIntent1;
    }
}
