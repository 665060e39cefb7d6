/*
 * Requests quotes for a list of stock codes and maps each returned record onto a Stock object.
 * buildUrls encodes the codes and a detail flag into one signed quote URL, and parseResponse uses
 * the same detail flag to choose the column names it reads the text reply with, so both steps have
 * to see the same request. Stock objects come from a static cache keyed by symbol, so every task
 * instance updates and returns the same object for a given code.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.net.Uri;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;

import news.parse.StockParser;
import quote.QuoteRecord;
import quote.QuoteResponse;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class StockQuoteDownloadTask extends DataDownloadTask
{

    /**
     * The cache is shared by all instances and nothing here removes entries, so it grows with each
     * distinct symbol seen.
     */
    private static final HashMap<String, Stock> stockCache = com.google.common.collect.Maps.newHashMap();

    public StockQuoteDownloadTask(Context context, Request req, RequestHandler callback, RequestHandler timeoutCallback)
    {
        super(context, req, callback, timeoutCallback);
    }

    /**
     * The key is the full symbol from the reply, suffix included, not the trimmed code stored on
     * the item; values set by an earlier parse stay on the object, e.g. detail fields from a
     * detail request remain after a later non-detail one.
     */
    private Stock getStock(String code)
    {
        if (!stockCache.containsKey(code))
        {
            stockCache.put(code, new Stock().markAsStockCode());
        }
        return stockCache.get(code);
    }

    @Override
    protected boolean validateParams(Request req)
    {
        // Both checks run before returning, so each missing parameter gets its own log line.
        boolean valid = true;

        if (!req.hasExtra("code_list"))
        {
            Util.logDebug(tag, "MISSING PARAMETER: code_list");
            valid = false;
        }

        if (!req.hasExtra("detail"))
        {
            Util.logDebug(tag, "MISSING PARAMETER: detail");
            valid = false;
        }

        return valid;
    }

    @Override
    protected String[] buildUrls(Request req)
    {

        boolean detail = req.getBooleanExtra("detail", false);
        int language = req.getIntExtra("language", 0);

        String base = "posthttp://fc[language]data.marketdata.example/g2ce/Quote/getQuote";
        // Language 0 maps to "a", 1 to "s", and any other value to "t" in the host name.
        base = base.replace("[language]", language == 0 ? "a" : (language == 1 ? "s" : "t"));

        Uri.Builder uriBuilder = Uri.parse(base).buildUpon();
        // The codes are joined by commas into one group parameter, e.g. codes [A, B] give
        // "A,B|130,59,29|F=Y" with detail and "A,B|127,60,30|F=Y" without.
        uriBuilder.appendQueryParameter("grp0",
                String.format(Locale.US, "%s|%s,%s,%s|F=Y"
                , Joiner.on(",").join(req.getStringArrayListExtra("code_list")), detail ? "130" : "127", detail ? "59" : "60"
                , detail ? "29" : "30"));
        uriBuilder.appendQueryParameter("format", "text");
        // The member id and a fixed key go to the inherited appendSignedParams after the other
        // query parameters are in place.
        appendSignedParams(uriBuilder, req.getStringExtra("member_id"), "YOUR_QUOTE_APP_KEY");

        return new String[]
    {uriBuilder.toString()};
}

    @Override
    @SuppressWarnings("unchecked")
    protected Response parseResponse(Request req, String... content)
    {
        Response res = new Response();
        try
        {
            boolean detail = req.getBooleanExtra("detail", false);
            res.putExtra("status", 0);

            ArrayList<String> columns = com.google.common.collect.Lists.newArrayList();
            // StockParser receives these names in order to label each record's fields; the detail
            // list has twelve names and the other list six.
            if (detail)
            {
                columns.add("id");
                columns.add("symbol");
                columns.add("data_quality");
                columns.add("timestamp");
                columns.add("prev_close");
                columns.add("last");
                columns.add("open");
                columns.add("high");
                columns.add("low");
                columns.add("turnover");
                columns.add("volume");
                columns.add("high_low_indicator");
            }
            else
            {
                columns.add("id");
                columns.add("symbol");
                columns.add("data_quality");
                columns.add("prev_close");
                columns.add("last");
                columns.add("turnover");
            }

            ArrayList<Stock> list = com.google.common.collect.Lists.newArrayList();
            // Only the first parsed result is used, and it is cast to QuoteResponse.
            QuoteResponse quotes = (QuoteResponse) StockParser.instance.parseRecordsWithOrders(content[0], columns, null, null).get(0);
            for (QuoteRecord quote : quotes.getRecords())
            {
                String code = quote.getString("symbol");
                float last = quote.getFloat("last");

                Stock item = getStock(code);
                item.putExtra("id", quote.getString("id"));
                // The stored code drops everything from the last '.', e.g. "X.Y" becomes "X"; a
                // symbol with no '.' throws, and the outer catch turns the whole response into
                // status 3.
                item.putExtra("code", code.substring(0, code.lastIndexOf(".")));
                item.putExtra("is_delay", quote.getInt("data_quality") > 0);
                float prevClose = quote.getFloat("prev_close");
                item.putExtra("last", last);
                item.putExtra("prev_close", prevClose);
                float chg = last - prevClose;
                item.putExtra("change", chg);
                // pct_change is the change relative to prev_close times 100, e.g. last 11 and
                // prev_close 10 give change 1 and pct_change 10.
                item.putExtra("pct_change", chg / prevClose * 100);
                item.putExtra("turnover", quote.getLong("turnover"));

                if (detail)
                {
                    item.putExtra("open", quote.getFloat("open"));
                    item.putExtra("high", quote.getFloat("high"));
                    item.putExtra("low", quote.getFloat("low"));
                    item.putExtra("volume", quote.getFloat("volume"));
                    item.putExtra("high_low_indicator", quote.getInt("high_low_indicator"));
                    try
                    {
                        // A timestamp that fails to parse is stored as 0 and the record is still
                        // kept.
                        item.putExtra("last_update", LogonConfig.QUOTE_DATE_FORMAT.parse(quote.getString("timestamp")).getTime());
                    }
                    catch (Exception ex)
                    {
                        item.putExtra("last_update", 0L);
                    }
                }
                list.add(item);
            }

            res.putParcelableArrayListExtra("body", list);
        }
        catch (Exception ex)
        {
            // Any exception, whether from the parser or from a single record, sets status 3; the
            // body is stored only after every record succeeds, so no partial list is returned.
            res.putExtra("status", 3);
            Util.logError(tag, ex);
        }

        return res;

    }
}
