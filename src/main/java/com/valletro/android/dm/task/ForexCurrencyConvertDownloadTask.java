/*
 * Converts an amount from one currency into a list of other currencies. validateParams needs
 * language, from and value, and buildUrls puts them into one query URL. parseResponse maps marker
 * replies to statuses. Otherwise it reads a quote header and a list of Currency rows from the
 * '#'-separated reply and attaches them as the header and body extras.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.RequestHandler;
import app.common.LogonConfig;
import app.common.Util;
import com.valletro.android.dm.model.Currency;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.util.ArrayList;

public class ForexCurrencyConvertDownloadTask extends DataDownloadTask {

    public ForexCurrencyConvertDownloadTask(Context context, Request request,
            RequestHandler callback, RequestHandler error) {
        super(context, request, callback, error);
    }

    @Override
    protected boolean validateParams(Request request) {
        boolean valid = true;
        if (!request.hasExtra("language")) {
            Util.logDebug("ForexDownloadTask", "MISSING PARAMETER: language");
            valid =  false;
        }
        if (!request.hasExtra("from")) {
            Util.logDebug("ForexDownloadTask", "MISSING PARAMETER: from");
            valid =  false;
        }
        if (!request.hasExtra("value")) {
            Util.logDebug("ForexDownloadTask", "MISSING PARAMETER: value");
            valid = false;
        }
        return valid;
    }

    @Override
    protected String[] buildUrls(Request request) {
        StringBuilder url1 = new StringBuilder();

        url1.append("?language="
                + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
        // from and value are appended exactly as stored. For example, from "USD" and value "100"
        // give &symbol=USD&value=100.
        url1.append("&symbol=" + request.getStringExtra("from"));
        url1.append("&value=" + request.getStringExtra("value"));
        return new String[] {
                "http://www.stockdata.example/apps/data/iphone/getforexcurrencyconvert.ashx"
                + url1.toString()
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

        // Status 0 is fixed before parsing. A reply that fails to parse therefore still reports
        // status 0, with whatever header fields and rows were read before the failure.
        response.putExtra("status", 0);

        Header header = new Header();
        ArrayList<Currency> curencyList = new ArrayList<Currency>();
        try {
            // The reply is read as sections split on '#'. The first section is skipped. The second
            // holds last;pct_change;last_update for the header. The third holds '|'-separated rows
            // of symbol;name;value. For example, "q#7.8;0.1;10:00#EUR;Euro;93" gives a header with
            // last 7.8 and one Currency row for EUR.
            TokenReader tokens1 = TokenizerFactory.createAuto(result[0], "#");
            tokens1.nextToken();
            TokenReader tokens2 = TokenizerFactory.createAuto(tokens1.nextToken(), ";");
            header.putExtra("last", tokens2.nextToken());
            header.putExtra("pct_change", tokens2.nextToken());
            header.putExtra("last_update", tokens2.nextToken());
            TokenReader tokens3 = TokenizerFactory.createAuto(tokens1.nextToken(), "|");
            while(tokens3.hasNext()) {
                TokenReader tokens4 = TokenizerFactory.createAuto(tokens3.nextToken(), ";");
                Currency currency = new Currency();
                currency.putExtra("symbol", tokens4.nextToken());
                currency.putExtra("name", tokens4.nextToken());
                currency.putExtra("value", tokens4.nextToken());
                curencyList.add(currency);
            }
        } catch (Exception e) {
            Util.logError("ForexDownloadTask", e);
        }
        response.putExtra("header", header);
        response.putParcelableArrayListExtra("body", curencyList);

        return response;
    }
    
}
