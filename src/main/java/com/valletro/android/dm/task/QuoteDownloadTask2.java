/*
 * Downloads dynamic stock quotes for a list of integer stock codes, splitting them across several
 * URLs, and parses each reply into Stock objects plus a header of last-update times. buildUrls
 * clears the stock cache once per request and marks the request with cleared_cache, so a repeat
 * call on the same request keeps the cache; parseBody then fills stocks obtained through
 * getCachedStock. The type_id extra drives both methods: it picks the query flags of each URL and
 * the extra tokens read for each stock.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;


public class QuoteDownloadTask2 extends StockDataTask {

    public QuoteDownloadTask2(Context context, Request request, RequestHandler successHandler,
            RequestHandler failureHandler) {
        super(context, request, successHandler, failureHandler);
    }

    @Override
    protected Response parseBody(Response response, Request request, String... output) {
        response.putExtra("status", 0);
        ArrayList<Stock> stocks = new ArrayList<Stock>();
        Header header = new Header();

        int timeIndex = 0;
        // Each output string is one reply, in URL order: a record count, the records, then a
        // last-update time.
        for (String s : output) {
            TokenReader tr = TokenizerFactory.createAuto(s, "#");
            // The loop also stops when tokens run out, so a count larger than the data ends the
            // loop instead of reading past the end.
            for (int totalRecord = tr.nextInt(); totalRecord > 0 && tr.hasNext(); totalRecord--) {
                Stock stock = getCachedStock(tr.nextInt());
                parseDescription(stock, tr.nextToken());
                // Type 2 adds a dividend token and type 3 adds NAV and ETF NAV tokens, matching
                // the f and etf flags that buildUrls adds for those types.
                switch (request.getIntExtra("type_id", 0)) {
                case 2:
                    parseDividend(stock, tr.nextToken());
                    break;
                case 3:
                    parseNav(stock, tr.nextToken());
                    parseEtfNav(stock, tr.nextToken());
                    break;
                default:
                    break;
                }

                parseQuoteRow(stock, tr.nextToken());

                computeDerivedMetrics(stock);

                stocks.add(stock);
            }

            try {
                String lastUpdateString = tr.nextToken();
                Date lastUpdateTime = LogonConfig.dateTimeSecondsSlashFormat.parse(lastUpdateString);
                // The first reply's time goes under last_update and later ones under last_update1,
                // last_update2 and so on; a reply whose time fails to parse is logged and does not
                // advance timeIndex, so the next reply takes its key.
                header.putExtra("last_update" + (timeIndex > 0 ? timeIndex + "" : ""), lastUpdateTime.getTime());
                timeIndex++;
            } catch (ParseException e) {
                Util.logError(tag, e);
            }
        }

        response.putExtra("header", header);
        response.putExtra("body", stocks);
        return response;
    }

    @Override
    protected boolean validateParams(Request request) {
        // Every check runs and logs its own missing extra, rather than stopping at the first one.
        boolean validated = super.validateParams(request);

        if (!request.hasExtra("code_list")) {
            Util.logDebug(tag, "MISSING PARAMETER: code_list");
            validated = false;
        }

        if (!request.hasExtra("is_update")) {
            Util.logDebug(tag, "MISSING PARAMETER: is_update");
            validated = false;
        }

        // language is required only for a non-update request; the URL still reads it, falling back
        // to index 0.
        if (!request.getBooleanExtra("is_update", false)) {
            if (!request.hasExtra("language")) {
                Util.logDebug(tag, "MISSING PARAMETER: language");
                validated = false;
            }
        }

        if (!request.hasExtra("type_id")) {
            Util.logDebug(tag, "MISSING PARAMETER: type_id");
            validated = false;
        }

        return validated;
    }

    @Override
    protected String[] buildUrls(Request request) {
        if (!request.getBooleanExtra("cleared_cache", false)) {
            clearCache();
            request.putExtra("cleared_cache", true);

        }

        List<String> urls = new ArrayList<String>();

        List<Integer> stockList;
        // A missing code_list gives an empty list, so the while loop below builds no URLs.
        if (request.getIntegerArrayListExtra("code_list") == null) {
            stockList = com.google.common.collect.Lists.newArrayList();
        } else {
            stockList = com.google.common.collect.Lists.newArrayList(request.getIntegerArrayListExtra("code_list"));
        }

        int fromIndex = 0;
        // Priority quality sends the first 20 codes in a request of their own
        int toIndex = request.getIntExtra("quality", 2) == 1 ? Math
                .min(stockList.size(), 20) : stockList.size();

        // Example with 100 codes and quality 1: codes 0-19 go to the first host, then 20-79 and
        // 80-99 go to the second; with quality 0 or 2 all 100 go in a single URL.
        while (fromIndex < stockList.size()) {
            StringBuilder dataUrl = new StringBuilder();

            String host = "";
            switch (request.getIntExtra("quality", 2)) {
            case 1:
                // Only the first chunk of a quality 1 request uses its own host.
                if (fromIndex == 0) {
                    host = "http://fpdata.marketdata.example";
                } else {
                    host = "http://dpdata1.marketdata.example";
                }
                break;

            case 0:
                host = "http://mpdata.marketdata.example";
                break;

            case 2:
                host = "http://dpdata1.marketdata.example";
                break;
            }

            // The https extra switches only the scheme of whichever host was chosen.
            if (request.getBooleanExtra("https", false)) {
                host = host.replace("http://", "https://");
            }

            dataUrl.append(host);
            dataUrl.append("/servlet/getDynamicQuote");

            // subList is a view over stockList, taken fresh for each chunk.
            List<Integer> codes = stockList.subList(fromIndex, toIndex);
            String codesString = "";
            for (Integer code : codes) {
                // Non-positive codes are skipped but still count toward the chunk's size, so a
                // chunk may send fewer ids than its range holds.
                if (code <= 0) {
                    continue;
                }

                if (codesString.length() != 0) {
                    codesString += ",";
                }
                codesString += code;
            }
            dataUrl.append("?stockid=" + codesString);
            dataUrl.append("&lang=" + LogonConfig.langCodes[request.getIntExtra("language", 0)]);

            switch (request.getIntExtra("type_id", 0)) {
            case 1:
                dataUrl.append("&q=511");
                break;

            case 2:
                dataUrl.append("&q=511&f=12");
                break;

            case 3:
                dataUrl.append("&q=511&f=32&etf=7");
                break;
            }

            // buildAuthQuery supplies the rest of the query from member_id.
            dataUrl.append("&s=2070&" + buildAuthQuery(request.getStringExtra("member_id")));

            urls.add(dataUrl.toString());

            // fromIndex moves past the whole chunk, skipped codes included, so each code lands in
            // exactly one URL.
            fromIndex += codes.size();
            // Following requests take up to 60 codes each
            toIndex = Math.min(fromIndex + 3 * 20, stockList.size());
        }

        return urls.toArray(new String[0]);
    }
}
