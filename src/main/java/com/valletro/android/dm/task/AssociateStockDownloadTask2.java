/*
 * Gets the list of stocks associated with one stock code and turns the plain-text reply into a
 * Response. buildUrls reads the language, code and data_type extras into a single GET URL.
 * parseResponse first checks for the whole-body replies "2" and "1". Otherwise it removes an
 * optional "#"-separated header carrying quality and model_id. It then splits the rest on "|" into
 * records and each record on ";" into a Stock with price fields and a timestamp.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.os.Parcelable;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import app.common.LogonConfig;
import app.common.Util;
import app.common.RequestHandler;

import java.text.ParseException;
import java.util.ArrayList;

public class AssociateStockDownloadTask2 extends DataDownloadTask {

    /**
     * Indexed by the data_type extra: index 0 sends "1", and indexes 1 and 2 send "0". Any other
     * index throws ArrayIndexOutOfBoundsException in buildUrls.
     */
    private static final String[] dataTypes = {"1", "0", "0"};

    public AssociateStockDownloadTask2(Context context, Request request, RequestHandler callback, RequestHandler errorCallback) {
        super(context, request, callback, errorCallback);
    }

    @Override
    protected boolean validateParams(Request request) {
        // Every check runs even after one fails, so each missing extra gets its own debug line
        // before false is returned.
        boolean valid = true;
        if (!request.hasExtra("language")) {
            valid = false;
            Util.logDebug("AssociateStockDownloadTask", "MISSING PARAMETER: language");
        }
        if (!request.hasExtra("code")) {
            valid = false;
            Util.logDebug("AssociateStockDownloadTask", "MISSING PARAMETER: code");
        }
        if (!request.hasExtra("data_type")) {
            valid = false;
            Util.logDebug("AssociateStockDownloadTask", "MISSING PARAMETER: data_type");
        }
        return valid;
    }

    @Override
    protected String[] buildUrls(Request request) {
        StringBuilder url = new StringBuilder("http://www.marketapp.example/apps/data/iphone/getassociatestockcdf.ashx");
        // The language extra is an index into LogonConfig.languageCodes and defaults to 0.
        String language = "language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)];
        // The code is read as an int, so it is sent without leading zeros: code 5 gives
        // "symbol=5".
        String code = "symbol=" + request.getIntExtra("code", 0);
        String dataType = "datatype=" + dataTypes[request.getIntExtra("data_type", 0)];
        url.append("?").append(language).append("&").append(code).append("&").append(dataType);
        return new String[] {url.toString()};
    }

    @Override
    protected Response parseResponse(Request request, String... rawData) {
        Response ret = new Response();

        // These are exact whole-body matches checked before any tokenizing: "2" gives status 3 and
        // "1" gives status 6, and the raw text becomes the body.
        if (rawData[0].equals("2")) {
            ret.putExtra("status", 3);
            ret.putExtra("body", rawData[0]);
            return ret;
        } else if (rawData[0].equals("1")) {
            ret.putExtra("status", 6);
            ret.putExtra("body", rawData[0]);
            return ret;
        }

        ret.putExtra("status", 0);

        Header header = new Header();
        // For example "Q#3#rec1|rec2" gives quality "Q", model_id 3, and "rec1|rec2" as the data.
        // Only the third "#" token is kept, and it overwrites element 0 of the rawData array.
        if (rawData[0].contains("#")) {
            TokenReader preProcessedTokens = TokenizerFactory.createAuto(rawData[0], "#");
            header.putExtra("quality", preProcessedTokens.nextToken());
            header.putExtra("model_id", preProcessedTokens.nextInt());
            rawData[0] = preProcessedTokens.nextToken();
        }
        // The header is attached even when no "#" part was present, in which case it is empty.
        ret.putExtra("header", header);

        TokenReader tokenLine = TokenizerFactory.createAuto(rawData[0], "|");
        ArrayList<Parcelable> body = new ArrayList<Parcelable>();
        while (tokenLine.hasNext()) {
            // Each record is laid out as code;desp;last;change;pct_change;timestamp.
            TokenReader tokens = TokenizerFactory.createAuto(tokenLine.nextToken(), ";");
            Stock stock = new Stock();
            stock.putExtra("code", tokens.nextInt());
            stock.putExtra("desp", tokens.nextToken());
            // Each price field falls back to NaN on any exception, so a blank or bad number does
            // not abort the whole list. code and desp have no such guard.
            try {
                stock.putExtra("last", tokens.nextFloat());
            } catch (Exception ee) {
                stock.putExtra("last", Float.NaN);
            }
            try {
                stock.putExtra("change", tokens.nextFloat());
            } catch (Exception ee) {
                stock.putExtra("change", Float.NaN);
            }
            try {
                stock.putExtra("pct_change", tokens.nextFloat());
            } catch (Exception ee) {
                stock.putExtra("pct_change", Float.NaN);
            }
            try {
                // The timestamp is parsed with LogonConfig.dateTimeSecondsFormat into epoch
                // milliseconds. Only ParseException is caught, and it maps to 0L.
                stock.putExtra("last_update", LogonConfig.dateTimeSecondsFormat.parse(tokens.nextToken()).getTime());
            } catch (ParseException e) {
                stock.putExtra("last_update", 0L);
            }
            body.add(stock);
        }
        ret.putParcelableArrayListExtra("body", body);
        return ret;
    }

}
