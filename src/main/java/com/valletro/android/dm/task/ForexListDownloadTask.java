/*
 * Fetches the forex index list in the requested language and parses it into lists of Forex
 * entries. The "language" extra is an index into LogonConfig.languageCodes, and version 3 of the
 * list is requested. The reply is split by '#' into sections, each section by '|' into records,
 * and each record by ';' into symbol, description and index. The first section becomes "body", the
 * second "header" and an optional third "message"; any exception while parsing yields status 5
 * instead.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.content.Intent;

import com.valletro.android.dm.model.Forex;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.mwinner.AppUtils;
import com.valletro.util.Tokenizer;
import com.valletro.util.TokenizerFactory;

import app.common.LogonConfig;
import app.common.RequestHandler;

import java.util.ArrayList;

/**
 * Download the whole list of Forex
 *
 */
public class ForexListDownloadTask extends DataDownloadTask {

    /**
     * Construct a request task
     *
     * @param context Context
     * @param param   Request parameters
     * @param handler Handler for messaging
     */
    public ForexListDownloadTask(Context context, Request param, RequestHandler handler, RequestHandler pendingTask) {
        super(context, param, handler, pendingTask);
    }

    @Override
    protected boolean validateParams(Request params) {
        if (!params.hasExtra("language")) {
            AppUtils.trackEvent(tag, "MISSING PARAMETER: language");
            return false;
        }
        return true;
    }

    @Override
    protected String[] buildUrls(Request params) {
        StringBuilder param = new StringBuilder();
        // The int is used directly as an array index, so it must lie within
        // LogonConfig.languageCodes; the default 0 is not reached because validateParams requires
        // "language".
        param.append("?language=").append(LogonConfig.languageCodes[params.getIntExtra("language", 0)]);
        param.append("&version=3");
        return new String[]{"http://www.stockquotes.example/apps/data/iphone/getforexchartindexlist.ashx" + param};
    }

    @Override
    protected Response parseResponse(Request param, String... data) {
        Response response = new Response();
        try {
            response.putExtra("status", 0);

            // delimiters
            char delim0 = '#';
            char delim1 = '|';
            char delim2 = ';';
            Tokenizer tokenizer = TokenizerFactory.createAuto(data[0], String.valueOf(delim0));
            // data[0] is reused to hold the section currently being parsed, so after this line it
            // no longer contains the full reply.
            data[0] = tokenizer.nextToken();
            ArrayList<Intent> bodyIntentList = new ArrayList<Intent>();
            ArrayList<Intent> headerIntentList = new ArrayList<Intent>();

            Tokenizer mkt = TokenizerFactory.createAuto(data[0], String
                    .valueOf(delim1));
            // Example: a section "A;Alpha;1|B;Beta;2" yields two Forex entries, the first with
            // symbol "A", desp "Alpha" and index "1". Fields past the third in a record are
            // ignored.
            while (mkt.hasNext()) {
                Tokenizer discription = TokenizerFactory.createAuto(mkt.nextToken(), String
                        .valueOf(delim2));
                Forex index = new Forex();
                index.putExtra("symbol", discription.nextToken());
                index.putExtra("desp", discription.nextToken());
                index.putExtra("index", discription.nextToken());
                bodyIntentList.add(index);
            }

            // The second '#' section is parsed with the same record layout into the header list.
            data[0] = tokenizer.nextToken();
            Tokenizer index = TokenizerFactory.createAuto(data[0], String.valueOf(delim1));

            while (index.hasNext()) {
                Tokenizer discription = TokenizerFactory.createAuto(index.nextToken(), String
                        .valueOf(delim2));
                Forex currentForex = new Forex();
                currentForex.putExtra("symbol", discription.nextToken());
                currentForex.putExtra("desp", discription.nextToken());
                currentForex.putExtra("index", discription.nextToken());
                headerIntentList.add(currentForex);
            }

            // The third section is optional: "message" is set only when the reply contains a
            // further '#' part, so callers must handle its absence.
            if (tokenizer.hasNext()) {
                ArrayList<Intent> errorIntentList = new ArrayList<Intent>();
                data[0] = tokenizer.nextToken();
                // The outer tokenizer is replaced here, so no section after the third is ever
                // read.
                tokenizer = TokenizerFactory.createAuto(data[0], String.valueOf(delim1));
                while (tokenizer.hasNext()) {
                    Tokenizer discription = TokenizerFactory.createAuto(tokenizer.nextToken(), String
                            .valueOf(delim2));
                    Forex errorForex = new Forex();
                    errorForex.putExtra("symbol", discription.nextToken());
                    errorForex.putExtra("desp", discription.nextToken());
                    errorForex.putExtra("index", discription.nextToken());
                    errorIntentList.add(errorForex);
                }
                response.putParcelableArrayListExtra("message", errorIntentList);
            }
            response.putParcelableArrayListExtra("body", bodyIntentList);
            response.putParcelableArrayListExtra("header", headerIntentList);
        } catch (Exception e) {
            AppUtils.logThrowable(tag, e);
            response.putExtra("status", 5);
            // "body" receives whatever data[0] held last, which is the section being parsed when
            // the failure happened, not necessarily the whole reply.
            response.putExtra("body", data[0]);
        }
        return response;
    }

}
