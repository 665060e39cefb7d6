/*
 * Requests a page of financial articles for a language, data type and type id, and parses the
 * delimited reply into News items. A reply of exactly "2" or "1" short-circuits to status 3 or
 * status 6, with the raw text as the body. Any other reply may start with a quality value before
 * "#". The rest holds "|"-separated records whose fields are separated by ";".
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * <p>Download Financial Articles</p>
 */
public class FinancialArticleDownloadTask extends DataDownloadTask {
    public FinancialArticleDownloadTask(Context context, Request request, RequestHandler onSuccess, RequestHandler onError) {
        super(context, request, onSuccess, onError);
    }

    @Override
    protected boolean validateParams(Request request) {
        // All three checks always run, so each missing extra is logged, not just the first one.
        boolean valid = true;
        if (!request.hasExtra("language")) {
            valid = false;
            Util.logDebug("FinancialArticleDownloadTask", "MISSING PARAMETER: " + "language");
        }
        if (!request.hasExtra("data_type")) {
            valid = false;
            Util.logDebug("FinancialArticleDownloadTask", "MISSING PARAMETER: " + "data_type");
        }
        if (!request.hasExtra("type_id")) {
            valid = false;
            Util.logDebug("FinancialArticleDownloadTask", "MISSING PARAMETER: " + "type_id");
        }
        return valid;
    }

    @Override
    protected String[] buildUrls(Request request) {
        StringBuilder message = new StringBuilder();
        message.append("http://www.quotes.example/apps/data/iphone/getfinarticlecdf.ashx");
        // The language extra indexes LogonConfig.languageCodes. The data_type and type_id defaults
        // of 0 and 3 are used only when getIntExtra finds no int under those keys.
        message.append("?language=" + (LogonConfig.languageCodes[request.getIntExtra("language", 0)]));
        message.append("&datatype=" + request.getIntExtra("data_type", 0));
        message.append("&typeId=" + request.getIntExtra("type_id", 3));
        // pageSize is added only when the caller supplies page_size, so otherwise the server's own
        // page size applies.
        if (request.hasExtra("page_size")) {
            message.append("&pageSize=" + request.getIntExtra("page_size", 10));
        }
        return new String[]{ message.toString() };
    }

    @Override
    protected Response parseResponse(Request request, String... body) {
        Response response = new Response();
        // These exact-match checks run before any tokenizing, so the single-character replies are
        // never split into records.
        if (body[0].equals("2")) {
            response.putExtra("status", 3);
            response.putExtra("body", body[0]);
            return response;
        } else if (body[0].equals("1")) {
            response.putExtra("status", 6);
            response.putExtra("body", body[0]);
            return response;
        } else {
            response.putExtra("status", 0);
            Header header = new Header();
            // When the reply has a "#", the text before it becomes the header's quality. The next
            // segment replaces body[0], which changes the caller's array. For example, "Q#1;A|2;B"
            // leaves "1;A|2;B" to parse.
            if (body[0].contains("#")) {
                TokenReader t = TokenizerFactory.createAuto(body[0], "#");
                header.putExtra("quality", t.nextToken());
                body[0] = t.nextToken();
            }
            // The header is attached on every non-error reply, even when it carries no quality.
            response.putExtra("header", header);
            ArrayList<News> news = new ArrayList<>();
            TokenReader t1 = TokenizerFactory.createAuto(body[0], "|");
            while (t1.hasNext()) {
                // Each record is read positionally. The first two fields are the id and the
                // headline. The content and date fields are read only when a third field exists.
                TokenReader t2 = TokenizerFactory.createAuto(t1.nextToken(), ";");
                News newsItem = new News();
                newsItem.putExtra("news_id", t2.nextToken());
                newsItem.putExtra("headline", t2.nextToken());
                if (t2.hasNext()) {
                    newsItem.putExtra("content", t2.nextToken());
                    // Once a content field is present, the next token is taken as the date without
                    // a further hasNext check.
                    String dateTimeString = t2.nextToken();
                    try {
                        // A date that parses is stored as epoch milliseconds. One that does not
                        // parse is stored as the raw string, so readers of date_time must handle
                        // both types.
                        newsItem.putExtra("date_time", LogonConfig.dateFormat.parse(dateTimeString).getTime());
                    } catch (ParseException ex) {
                        newsItem.putExtra("date_time", dateTimeString);
                    }
                }

                news.add(newsItem);
            }
            response.putParcelableArrayListExtra("body", news);
            return response;
        }
    }
}
