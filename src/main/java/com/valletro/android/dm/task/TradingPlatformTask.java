/*
 * Retrieves the list of mobile trading platforms for a language and returns them as
 * TradingPlatform entries. validateParams requires the language extra, and buildUrls adds its code
 * to a URL fixed to the android platform. parseResponse maps the bare replies "2" and "1" to
 * status 3 and 6 with the raw text as body. Otherwise it moves an optional quality prefix into the
 * Header and reads each '|' entry as id, name, url and type.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.content.Intent;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.TradingPlatform;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.util.ArrayList;

/**
 * This class is responsible to implement a background task for retrieving
 * trading platform data.
 */
public class TradingPlatformTask extends DataDownloadTask {

    public TradingPlatformTask(Context context, Request request, RequestHandler requestHandler,
            RequestHandler errorRequestHandler) {
        super(context, request, requestHandler, errorRequestHandler);
    }

    @Override
    protected boolean validateParams(final Request request) {
        if (!request.hasExtra("language")) {
            Util.logDebug("TradingPlatformDownloadTask", "MISSING PARAMETER: language");
            return false;
        }
        return true;
    }

    @Override
    protected String[] buildUrls(final Request request) {
        // The language starts with '&' because the base URL already opens its query with
        // ?platform=android.
        final String params = "&language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)];
        return new String[]{"http://www.marketdata.example/apps/data/iphone/getmobiletrade.ashx?platform=android" + params};
    }

    /**
     * The response format is {quality}#{id};{name};{url};{type}|{more}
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
        // For "Q#1;A;U;T", the header quality is "Q" and "1;A;U;T" becomes the list; without '#',
        // the whole text is the list.
        if (params[0].contains("#")) {
            final TokenReader tokenizer = TokenizerFactory.createAuto(params[0], "#");
            header.putExtra("quality", tokenizer.nextToken());
            params[0] = tokenizer.nextToken();
        }
        response.putExtra("header", header);

        final ArrayList<Intent> objects = new ArrayList<>();
        // Each entry must begin with an integer id read by nextInt, followed by the name, url and
        // type tokens in that order.
        TokenReader tokenizer = TokenizerFactory.createAuto(params[0], "|");
        while (tokenizer.hasNext()) {
            final TokenReader aobjToken = TokenizerFactory.createAuto(tokenizer.nextToken(), ";");
            final TradingPlatform object = new TradingPlatform();
            object.putExtra("id", aobjToken.nextInt());
            object.putExtra("name", aobjToken.nextToken());
            object.putExtra("url", aobjToken.nextToken());
            object.putExtra("type", aobjToken.nextToken());
            objects.add(object);
        }
        response.putParcelableArrayListExtra("body", objects);
        return response;
    }

}
