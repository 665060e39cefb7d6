/*
 * Downloads a list of forex quotes measured against a chosen base. validateParams needs against
 * and language. buildUrls forms one URL and requests version 2 of the feed for every base except
 * USDHKD. parseResponse maps marker replies to statuses; otherwise it parses '|'-separated quote
 * rows into Forex objects that form the body.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.RequestHandler;
import app.common.LogonConfig;
import app.common.Util;
import com.valletro.android.dm.model.Forex;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.util.ArrayList;

public class ForexListDownloadTask2 extends DataDownloadTask {

    public ForexListDownloadTask2(Context context, Request request, RequestHandler callback,
            RequestHandler error) {
        super(context, request, callback, error);
    }

    @Override
    protected boolean validateParams(Request request) {
        boolean valid = true;
        if (!request.hasExtra("against")) {
            Util.logDebug("ForexDownloadTask", "MISSING PARAMETER: against");
            valid = false;
        }
        if (!request.hasExtra("language")) {
            Util.logDebug("ForexDownloadTask", "MISSING PARAMETER: language");
            valid = false;
        }
        return valid;
    }

    @Override
    protected String[] buildUrls(Request request) {
        StringBuilder url = new StringBuilder();
        url.append("http://www.stockdata.example/apps/data/iphone/getforex.ashx");
        url.append("?language="
                + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
        // The same stored string is both sent and compared below, so the version switch follows
        // exactly what the caller put in the request.
        String against = request.getStringExtra("against");
        url.append("&against=" + against);
        
        // The match is case-sensitive. against=USDHKD leaves the URL without a version parameter,
        // while against=EURUSD gets &version=2.
        if (!against.equals("USDHKD")) {
            url.append("&version=2");
        }
        
        return new String[] {
                url.toString()
        };

    }

    @Override
    protected Response parseResponse(Request request, String... result) {
        Response response = new Response();

        if (result[0].equals("2")) {
            response.putExtra("status", 3);
            response.putExtra("body", result[0]);
            return response;
        }

        if (result[0].equals("1")) {
            response.putExtra("status", 6);
            response.putExtra("body", result[0]);
            return response;
        }

        response.putExtra("status", 0);
        // Everything from the first '#' onward is dropped before rows are parsed. The trimmed text
        // is written back into result[0], which overwrites that element of the caller's array. For
        // example, "A;..|B;..#extra" keeps only the two rows.
        int endPos = result[0].indexOf("#");
        if (endPos != -1) {
            result[0] = result[0].substring(0, endPos);
        }
        TokenReader tokens1 = TokenizerFactory.createAuto(result[0], "|");
        String symbol, desp;
        float bid, ask, low, high, last, change, pctChange;
        long lastUpdate;
        ArrayList<Forex> forex = new ArrayList<Forex>();
        while (tokens1.hasNext()) {
            TokenReader tokens2 = TokenizerFactory.createAuto(tokens1.nextToken(), ";");
            // Each row's ';' fields are read in a fixed order: symbol, desp, bid, ask, high, low,
            // update time, last, change, pct_change. In the stream, high comes before low.
            symbol = tokens2.nextToken();
            desp = tokens2.nextToken();
            bid = Util.parseFloatOrNaN(tokens2.nextToken());
            ask = Util.parseFloatOrNaN(tokens2.nextToken());
            high = Util.parseFloatOrNaN(tokens2.nextToken());
            low = Util.parseFloatOrNaN(tokens2.nextToken());
            // lastUpdate is reset for each row, so a bad timestamp gives 0 rather than the
            // previous row's time. The time token is consumed before parsing, so a parse failure
            // leaves the later fields aligned.
            lastUpdate = 0;
            try {
                lastUpdate = LogonConfig.dateTimeFormat.parse(tokens2.nextToken()).getTime();
            } catch (Exception e) {
                // ignore
            }
            last = Util.parseFloatOrNaN(tokens2.nextToken());
            change = Util.parseFloatOrNaN(tokens2.nextToken());
            pctChange = Util.parseFloatOrNaN(tokens2.nextToken());
            Forex f = new Forex();
            f.putExtra("symbol", symbol);
            f.putExtra("desp", desp);
            f.putExtra("bid", bid);
            f.putExtra("ask", ask);
            f.putExtra("low", low);
            f.putExtra("high", high);
            f.putExtra("last_update", lastUpdate);
            f.putExtra("last", last);
            f.putExtra("change", change);
            f.putExtra("pct_change", pctChange);
            forex.add(f);
        }
        response.putParcelableArrayListExtra("body", forex);
        return response;
    }

}
