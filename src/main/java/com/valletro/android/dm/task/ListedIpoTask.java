/*
 * Retrieves listed IPO data for a language and builds one IPO per entry of the reply.
 * validateParams requires the language extra, and buildUrls appends its code to a single URL.
 * parseResponse maps the bare replies "2" and "1" to status 3 and 6. Otherwise it moves an
 * optional quality prefix into the Header, reads the first '|' token as the header's last_update,
 * and reads each later entry as 14 ';'-separated fields in a fixed order.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.content.Intent;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.IPO;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * This class is responsible to implement a background task for retrieving
 * listed Ipo data.
 */
public class ListedIpoTask extends DataDownloadTask {

    public ListedIpoTask(Context context, Request request, RequestHandler requestHandler,
            RequestHandler errorRequestHandler) {
        super(context, request, requestHandler, errorRequestHandler);
    }

    @Override
    protected boolean validateParams(final Request request) {
        if (!request.hasExtra("language")) {
            Util.logDebug("ListedIpoDownloadTask", "MISSING PARAMETER: language");
            return false;
        }
        return true;
    }

    @Override
    protected String[] buildUrls(final Request request) {
        final String params = "?language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)];
        return new String[]{"http://www.marketdata.example/apps/data/iphone/getListedipo.ashx" + params};
    }

    /**
     * The response format is {quality}#{last update}|{ipo fields separated by ';'}|{more}
     */
    @Override
    protected Response parseResponse(final Request request, final String... params) {
        Response response = new Response();
        if (params[0].equals("2")) {
            response.putExtra("status", 3);
            response.putExtra("body", params[0]);
            return response;
        }
        if (params[0].equals("1")) {
            response.putExtra("status", 6);
            response.putExtra("body", params[0]);
            return response;
        }
        response.putExtra("status", 0);
        Header header = new Header();
        // For "Q#T|E1|E2", quality is "Q" and "T|E1|E2" remains, where T is the timestamp and E1
        // and E2 are IPO entries.
        if (params[0].contains("#")) {
            final TokenReader tokenizer = TokenizerFactory.createAuto(params[0], "#");
            header.putExtra("quality", tokenizer.nextToken());
            params[0] = tokenizer.nextToken();
        }
        final ArrayList<Intent> objects = new ArrayList<>();
        TokenReader tokenizer = TokenizerFactory.createAuto(params[0], "|");
        try {
            // The first '|' token is always consumed as the timestamp; if it fails to parse, the
            // stack trace is printed, the header lacks last_update, and that token is still not
            // read as an IPO.
            header.putExtra("last_update", LogonConfig.dateTimeFormat.parse(tokenizer.nextToken()).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The header is attached after the timestamp attempt, so it includes last_update whenever
        // the parse succeeded.
        response.putExtra("header", header);
        while (tokenizer.hasNext()) {
            final TokenReader aobjToken = TokenizerFactory.createAuto(tokenizer.nextToken(), ";");
            final IPO object = new IPO();
            // The fields are consumed strictly in order, so each entry needs an integer code
            // first; the numeric fields go through Util.parseFloatOrNaN.
            object.putExtra("code", aobjToken.nextInt());
            object.putExtra("name", aobjToken.nextToken());
            object.putExtra("inductry_name", aobjToken.nextToken());
            object.putExtra("issue_price", Util.parseFloatOrNaN(aobjToken.nextToken()));
            object.putExtra("over_sub_rate", Util.parseFloatOrNaN(aobjToken.nextToken()));
            object.putExtra("1_lot_success_rate", Util.parseFloatOrNaN(aobjToken.nextToken()));
            object.putExtra("per_change_in_listed_date", Util.parseFloatOrNaN(aobjToken.nextToken()));
            object.putExtra("acc_per_change", Util.parseFloatOrNaN(aobjToken.nextToken()));
            object.putExtra("last", Util.parseFloatOrNaN(aobjToken.nextToken()));
            object.putExtra("change", Util.parseFloatOrNaN(aobjToken.nextToken()));
            object.putExtra("pct_change", Util.parseFloatOrNaN(aobjToken.nextToken()));
            try {
                // The date token is consumed before parsing, so a date that fails
                // LogonConfig.dateSlashFormat only leaves listed_date unset, and trade_currency
                // and industry_code still read the next two tokens.
                object.putExtra("listed_date", LogonConfig.dateSlashFormat.parse(aobjToken.nextToken()).getTime());
            } catch (ParseException ignored) {
            }
            object.putExtra("trade_currency", aobjToken.nextToken());
            object.putExtra("industry_code", aobjToken.nextToken());

            objects.add(object);
        }
        response.putParcelableArrayListExtra("body", objects);
        return response;
    }

}
