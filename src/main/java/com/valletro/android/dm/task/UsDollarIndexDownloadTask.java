/*
 * Downloads US dollar index data in one of two shapes, chosen by data_type. buildUrls sends
 * data_type and language. parseResponse maps marker replies to statuses and reads a quality field
 * from the first '#' section into the header. It then fills a UsDollar body either from a forex
 * quote list (type 4) or from high/low ranges plus moving averages (type 3). Each private parser
 * takes the UsDollar, adds extras from one section and returns the same object, so the calls can
 * be chained on one instance.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.RequestHandler;
import app.common.LogonConfig;
import app.common.Util;
import com.valletro.android.dm.model.Forex;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.UsDollar;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.util.ArrayList;

public class UsDollarIndexDownloadTask extends DataDownloadTask {

    public UsDollarIndexDownloadTask(Context context, Request request, RequestHandler callback,
            RequestHandler error) {
        super(context, request, callback, error);
    }

    private UsDollar parseHighLowRanges(UsDollar usdollar, String result) {
        // Every ';' is turned into '|' first, so both characters separate values. Ten values are
        // read in high-then-low pairs for the keys 5d, 1m, 2m, 3m and 1y. For example,
        // "1;2|3;4|..." gives 5d_high 1, 5d_low 2 and 1m_high 3.
        TokenReader tokens = TokenizerFactory.createAuto(result.replaceAll(";", "|"), "|");
        usdollar.putExtra("5d_high", Util.parseFloatOrNaN(tokens.nextToken()));
        usdollar.putExtra("5d_low", Util.parseFloatOrNaN(tokens.nextToken()));
        usdollar.putExtra("1m_high", Util.parseFloatOrNaN(tokens.nextToken()));
        usdollar.putExtra("1m_low", Util.parseFloatOrNaN(tokens.nextToken()));
        usdollar.putExtra("2m_high", Util.parseFloatOrNaN(tokens.nextToken()));
        usdollar.putExtra("2m_low", Util.parseFloatOrNaN(tokens.nextToken()));
        usdollar.putExtra("3m_high", Util.parseFloatOrNaN(tokens.nextToken()));
        usdollar.putExtra("3m_low", Util.parseFloatOrNaN(tokens.nextToken()));
        usdollar.putExtra("1y_high", Util.parseFloatOrNaN(tokens.nextToken()));
        usdollar.putExtra("1y_low", Util.parseFloatOrNaN(tokens.nextToken()));
        return usdollar;
    }

    private UsDollar parseSmaValues(UsDollar usdollar, String result) {
        // Five ';'-separated values go into 10d_sma, 20d_sma, 50d_sma, 100d_sma and 250d_sma, in
        // that order. Only ';' splits here, unlike the ranges section.
        TokenReader tokens = TokenizerFactory.createAuto(result, ";");
        usdollar.putExtra("10d_sma", Util.parseFloatOrNaN(tokens.nextToken()));
        usdollar.putExtra("20d_sma", Util.parseFloatOrNaN(tokens.nextToken()));
        usdollar.putExtra("50d_sma", Util.parseFloatOrNaN(tokens.nextToken()));
        usdollar.putExtra("100d_sma", Util.parseFloatOrNaN(tokens.nextToken()));
        usdollar.putExtra("250d_sma", Util.parseFloatOrNaN(tokens.nextToken()));
        return usdollar;
    }

    private UsDollar parseForexList(UsDollar usdollar, String result) {

        // we need to parse the forex list
        ArrayList<Forex> forexList = new ArrayList<Forex>();
        // Rows use the same field order as the forex list feed: symbol, desp, bid, ask, high, low,
        // update time, last, change, pct_change.
        TokenReader tokens1 = TokenizerFactory.createAuto(result, "|");
        while (tokens1.hasNext()) {
            TokenReader tokens2 = TokenizerFactory.createAuto(tokens1.nextToken(), ";");
            Forex forex = new Forex();
            forex.putExtra("symbol", tokens2.nextToken());
            forex.putExtra("desp", tokens2.nextToken());
            forex.putExtra("bid", Util.parseFloatOrNaN(tokens2.nextToken()));
            forex.putExtra("ask", Util.parseFloatOrNaN(tokens2.nextToken()));
            forex.putExtra("high", Util.parseFloatOrNaN(tokens2.nextToken()));
            forex.putExtra("low", Util.parseFloatOrNaN(tokens2.nextToken()));
            try {
                // Times here are parsed with dateTimeSecondsFormat. A missing or unparsable time
                // is stored as 0L, and the row is still kept.
                forex.putExtra("last_update", LogonConfig.dateTimeSecondsFormat.parse(tokens2.nextToken()).getTime());
            } catch (Exception e) {
                forex.putExtra("last_update", 0L);
            }
            forex.putExtra("last", Util.parseFloatOrNaN(tokens2.nextToken()));
            forex.putExtra("change", Util.parseFloatOrNaN(tokens2.nextToken()));
            forex.putExtra("pct_change", Util.parseFloatOrNaN(tokens2.nextToken()));
            forexList.add(forex);
        }
        // The list leads with the dollar index itself, whose figures the page's header shows.
        if (!forexList.isEmpty()) {
            usdollar.putExtras(forexList.get(0));
        }
        // The whole list, including the first row that was also merged into usdollar above, is
        // stored under forex.
        usdollar.putExtra("forex", forexList);
        return usdollar;
    }

    @Override
    protected boolean validateParams(Request request) {
        
        // This returns at the first missing extra, so at most one missing parameter is logged per
        // call.
        if (!request.hasExtra("data_type")) {
            Util.logDebug("UsDollarIndexDownloadTask", "MISSING PARAMETER: data_type");
            return false;
        }
        
        if (!request.hasExtra("language")) {
            Util.logDebug("UsDollarIndexDownloadTask", "MISSING PARAMETER: language");
            return false;
        }
        return true;
    }

    @Override
    protected String[] buildUrls(Request request) {
        StringBuilder url1 = new StringBuilder();
        // validateParams requires data_type, so the default of 1 here does not come into play for
        // a request that passed validation.
        url1.append("?datatype=" + request.getIntExtra("data_type", 1));
        url1.append("&language="
                + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);

        return new String[] {
                "http://www.stockdata.example/apps/data/iphone/getforexdollarindex.ashx"
                + url1.toString()
        };
    }

    @Override
    protected Response parseResponse(Request request, String... result) {
        Response response = new Response();

        if (result[0].equals("1")) {
            response.putExtra("status", 6);
            response.putExtra("body", result[0]);
            return response;
        }

        if (result[0].equals("2")) {
            response.putExtra("status", 3);
            response.putExtra("body", result[0]);
            return response;
        }
        
        response.putExtra("status", 0);
        Header header = new Header();
        UsDollar usDollar= new UsDollar();

        // The first '#' section is the quality value. What the following sections hold depends on
        // data_type.
        TokenReader tokens = TokenizerFactory.createAuto(result[0], "#");
        header.putExtra("quality", tokens.nextToken());

        // Only types 4 and 3 fill the body; any other value returns an empty UsDollar with status
        // 0. For type 3, the second section holds the ranges and the third holds the moving
        // averages. The default of 4 would apply only if data_type were absent.
        if (request.getIntExtra("data_type", 4) == 4) {
            usDollar = parseForexList(usDollar, tokens.nextToken());
        } else if (request.getIntExtra("data_type", 4) == 3) {
            usDollar = parseHighLowRanges(usDollar, tokens.nextToken());
            usDollar = parseSmaValues(usDollar, tokens.nextToken());
        }

        response.putExtra("header", header);
        response.putExtra("body", usDollar);
        return response;
    }
}
