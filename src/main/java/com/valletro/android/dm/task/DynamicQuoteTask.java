/*
 * Builds a dynamic-quote URL for a list of stock codes and parses the '#'-separated reply into
 * Stock objects plus a Header carrying the update time. buildUrls clears the stock cache once per
 * Request. parseBody then fills cached Stock objects through parseQuoteRow, which reads the task's
 * own request field to decide which fields each quote row holds. The request's type_id drives all
 * three steps: it picks the query flags, how many tokens each stock consumes, and which price
 * fields are present.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.content.Intent;

import app.common.LogonConfig;
import app.common.Util;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import app.common.RequestHandler;

import java.text.ParseException;
import java.util.ArrayList;

public class DynamicQuoteTask extends StockDataTask {

    public DynamicQuoteTask(Context context, Request request, RequestHandler cbSuccess, RequestHandler cbFail) {
        super(context, request, cbSuccess, cbFail);
    }

    @Override
    protected Response parseBody(Response response, Request request, String... body) {

        // Status 0 is set first and nothing later here changes it, so a bad timestamp still yields
        // status 0, with no last_update in the header.
        response.putExtra("status", 0);

        TokenReader ts = TokenizerFactory.createAuto(body[0], "#");
        // The layout is a count, then for each stock its code and one or two row tokens, then a
        // trailing timestamp. The loop also stops if the reader runs out before count stocks are
        // read.
        final int codeCount = ts.nextInt();
        ArrayList<Stock> stocks = new ArrayList<Stock>();
        for (int i = 0; i < codeCount && ts.hasNext(); ++i) {
            // Values are written onto the object that getCachedStock returns for this code rather
            // than onto a new Stock.
            Stock stock = getCachedStock(ts.nextInt());

            switch (request.getIntExtra("type_id", 0)) {
                case 3:
                    parseQuoteRow(stock, ts.nextToken());
                    break;
                case 2:
                    parseQuoteRow(stock, ts.nextToken());
                    break;
                // Type 1 carries a description token before the quote token. Types 2 and 3 carry
                // only the quote token, and any other type consumes nothing for the stock.
                case 1:
                    parseDescription(stock, ts.nextToken());
                    parseQuoteRow(stock, ts.nextToken());
                    break;
                default:
                    break;
            }

            stocks.add(stock);
        }

        Intent header = new Header();
        try {
            // The token after the last stock is the update time; a ParseException here is only
            // logged.
            header.putExtra("last_update", LogonConfig.dateTimeSecondsSlashFormat.parse(ts.nextToken()).getTime());
        } catch (ParseException e) {
            Util.logError(tag, e);
        }

        response.putExtra("body", stocks);
        response.putExtra("header", header);
        return response;
    }

    @Override
    protected boolean validateParams(Request request) {
        // Every check runs even after one fails, so each missing parameter is logged, not just the
        // first.
        boolean isValid = super.validateParams(request);
        if (!request.hasExtra("is_update")) {
            Util.logDebug(tag, "MISSING PARAMETER: is_update");
            isValid = false;
        }
        if (!request.hasExtra("code_list")) {
            Util.logDebug(tag, "MISSING PARAMETER: code_list");
            isValid = false;
        }
        // Language is required only for a full load, that is, when is_update is false or absent.
        if (!request.getBooleanExtra("is_update", false)) {
            if (!request.hasExtra("language")) {
                Util.logDebug(tag, "MISSING PARAMETER: language");
                isValid = false;
            }
        }
        if (!request.hasExtra("type_id")) {
            Util.logDebug(tag, "MISSING PARAMETER: type_id");
            isValid = false;
        }
        return isValid;
    }

    @Override
    protected String[] buildUrls(Request request) {
        // Clear the cache only once per request
        if (!request.getBooleanExtra("cleared_cache", false)) {
            clearCache();
            request.putExtra("cleared_cache", true);
        }

        StringBuilder sb = new StringBuilder();

        int quality = request.getIntExtra("quality", 2);
        switch (quality) {
            case 0:
                sb.append("http://mpdata.marketdata.example");
                break;
            case 1:
                sb.append("http://fpdata.marketdata.example");
                break;
            case 2:
                sb.append("http://dpdata1.marketdata.example");
                break;
        }
        sb.append("/servlet/getDynamicQuote");

        // Codes are joined with commas: [5, 700] gives indexid=5,700, and an empty list gives an
        // empty indexid.
        ArrayList<Integer> list = request.getIntegerArrayListExtra("code_list");
        String indexId = "";
        for (Integer i : list) {
            if (indexId.length() != 0) indexId += ",";
            indexId += i;
        }
        sb.append("?indexid=" + indexId);

        switch (request.getIntExtra("type_id", 0)) {
            case 3:
                sb.append("&q=65");
                break;
            case 2:
                sb.append("&q=93");
                break;
            case 1:
                sb.append("&s=22&q=95");
                // The language extra is used as an index into LogonConfig.languageCodes and
                // defaults to index 0.
                sb.append("&lang=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
                break;
        }

        sb.append(buildAuthQuery(request.getStringExtra("member_id")));
        return new String[]{sb.toString()};
    }

    @Override
    protected Stock parseQuoteRow(Stock stock, String body) {
        TokenReader ts = TokenizerFactory.createAuto(body, ";");
        stock.putExtra("last", Util.parseFloatOrNaN(ts.nextToken()));

        // prev_close is present in a full load and in every type 1 row; an update of type 2 or 3
        // omits it. Here type_id defaults to 1, not 0 as in the other methods.
        if (!request.getBooleanExtra("is_update", false) || request.getIntExtra("type_id", 1) == 1) {
            stock.putExtra("prev_close", Util.parseFloatOrNaN(ts.nextToken()));
        }

        // Type 3 rows omit high, low and open. A type 3 update row is therefore just
        // last;turnover, while a type 2 update row is last;high;low;open;turnover.
        if (request.getIntExtra("type_id", 1) != 3) {
            stock.putExtra("high", Util.parseFloatOrNaN(ts.nextToken()));
            stock.putExtra("low", Util.parseFloatOrNaN(ts.nextToken()));
            stock.putExtra("open", Util.parseFloatOrNaN(ts.nextToken()));
        }

        stock.putExtra("turnover", ts.nextLong());

        float last = stock.getFloatExtra("last", 0);
        float prevClose = stock.getFloatExtra("prev_close", 0);
        // Example: last 10.5 and prev_close 10 give change 0.5 and pct_change 5. With prev_close
        // 0, float division yields Infinity or NaN rather than throwing.
        float change = last - prevClose;
        stock.putExtra("change", change);
        stock.putExtra("pct_change", change / prevClose * 100);

        return stock;
    }
}
