/*
 * Checks that a request names a market (type_id) and a language, builds a single stock-list URL
 * from them, and turns the reply into a list of Stock entries. parseResponse reads only body[0].
 * It keeps the text before the first "#" and splits it on "|" into stock codes. Each code becomes
 * a signed integer together with its exchange string.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.AppUtils;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.util.ArrayList;

public class AShareIndexConstituentListDownloadTask extends DataDownloadTask {

    public AShareIndexConstituentListDownloadTask(Context context, Request request,
            RequestHandler onSuccess, RequestHandler onError) {
        super(context, request, onSuccess, onError);
    }

    @Override
    protected boolean validateParams(Request request) {
        boolean valid = true;
        // Both checks run even after one fails, so every missing key is logged before false is
        // returned.
        if (!request.hasExtra("type_id")) {
            valid = false;
            Util.logDebug("AShareIndexConstituentListDownloadTask", "MISSING PARAMETER: " + "type_id");
        }
        if (!request.hasExtra("language")) {
            valid = false;
            Util.logDebug("AShareIndexConstituentListDownloadTask", "MISSING PARAMETER: " + "language");
        }
        return valid;
    }

    @Override
    protected String[] buildUrls(Request request) {
        // The language extra is an index into LogonConfig.languageCodes, with 0 as the default. An
        // index outside that array throws here.
        String params1 = "?language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)];
        String params2 = "&market_id=" + request.getStringExtra("type_id");
        String params3 = "&appversion=6.58.1";

        String strUrl1 = "http://www.quotes.example/apps/data/iphone/getstocklist.ashx" + params1 + params2 + params3;

        return new String[] { strUrl1 };
    }

    @Override
    protected Response parseResponse(Request request, String... body) {
        Response response = new Response();
        try {
            response.putExtra("status", 0);
            // Only the segment before the first "#" is used, and it is split on "|". For example,
            // "600000|000001#..." yields the tokens "600000" and "000001".
            TokenReader t = TokenizerFactory.createAuto(TokenizerFactory.createAuto(body[0], "#").nextToken(), "|");
            ArrayList<Stock> list = new ArrayList<>();
            while (t.hasNext()) {
                Stock stock = new Stock();

                String sCodeClassified = t.nextToken();
                int nCode;
                int factor = 1;
                // Codes longer than six characters lose their first character, so "1600000"
                // becomes "600000" before both parsing and the market lookup.
                if (sCodeClassified.length() > 6) {
                    sCodeClassified = sCodeClassified.substring(1);
                }
                // A non-numeric token throws here and is caught below. Leading zeros are lost, so
                // "000001" becomes 1.
                nCode = Integer.valueOf(sCodeClassified);
                String sStrExchangeCode = AppUtils.parseMarket(sCodeClassified).toString();
                // Codes whose exchange string contains "SZ" are stored as negative numbers. For
                // example, 000001 on an "SZ" market is stored as -1.
                if (sStrExchangeCode.contains("SZ")) {
                    factor = -1;
                }

                stock.putExtra("code", nCode * factor);
                stock.putExtra("exchange", sStrExchangeCode);
                list.add(stock);
            }
            response.putParcelableArrayListExtra("body", list);
            return response;
        } catch (Exception e) {
            // A single bad token discards the whole list. Status 0, set earlier, is overwritten
            // with 5, and the raw reply is returned as the body.
            Util.logError("AShareIndexConstituentListDownloadTask", e);

            response.putExtra("status", 5);
            response.putExtra("body", body[0]);
            return response;
        }
    }
}
