/*
 * Downloads the quotes related to one stock code and parses them into Stock entries, one per
 * related-quote group. A reply of exactly "2" gives status 3 and exactly "1" gives status 6, both
 * with the raw text as body. Otherwise an optional quality value before '#' goes into the header,
 * and the rest is split by '|' into groups and by ';' into a type name followed by integer codes.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.util.Tokenizer;
import com.valletro.util.TokenizerFactory;

import app.common.RequestHandler;
import app.common.Util;

import java.util.ArrayList;

/**
 * Related Quote Downloader
 *
 */
public class RelatedQuoteDownloadTask extends DataDownloadTask {

    /**
     * Construct a request task
     *
     * @param context Context
     * @param param   Request parameters
     * @param handler Handler for messaging
     */
    public RelatedQuoteDownloadTask(Context context, Request param, RequestHandler handler,
            RequestHandler pendingTask) {
        super(context, param, handler, pendingTask);
    }

    @Override
    protected boolean validateParams(Request params) {
        if (!params.hasExtra("code")) {
            Util.logDebug("RelatedQuoteDownloadTask", "MISSING PARAMETER: code");
            return false;
        }
        return true;
    }

    @Override
    protected String[] buildUrls(Request params) {
        StringBuilder param = new StringBuilder();
        // The code is read as an int and appended as the "symbol" query value; the default 0 is
        // not used because validateParams requires "code".
        int code = params.getIntExtra("code", 0);
        param.append("?symbol=").append(code);
        return new String[]{"http://www.stockquotes.example/apps/data/iphone/getrelatedquotecdf.ashx" + param};
    }

    @Override
    protected Response parseResponse(Request parameters, String... contents) {
        Response response = new Response();
        // These exact-match checks run before any tokenizing, so short status replies are never
        // parsed as quote data.
        if (contents[0].equals("2")) {
            response.putExtra("status", 3);
            response.putExtra("body", contents[0]);
            return response;
        }
        if (contents[0].equals("1")) {
            response.putExtra("status", 6);
            response.putExtra("body", contents[0]);
            return response;
        }
        response.putExtra("status", 0);
        Header header = new Header();
        // Without '#' the header stays empty and the whole reply is treated as the body.
        if (contents[0].contains("#")) {
            Tokenizer headerTokenizer = TokenizerFactory.createAuto(contents[0], "#");
            String quality = headerTokenizer.nextToken();
            header.putExtra("quality", quality);
            // Only the part between the first and second '#' is kept as the body; any later '#'
            // parts are never read.
            contents[0] = headerTokenizer.nextToken();
        }
        response.putExtra("header", header);

        Tokenizer bodyTokenizer = TokenizerFactory.createAuto(contents[0], "|");
        ArrayList<Stock> bodyList = new ArrayList<Stock>();
        while (bodyTokenizer.hasNext()) {
            Tokenizer quoteTokenizer = TokenizerFactory.createAuto(bodyTokenizer.nextToken(), ";");
            Stock stock = new Stock();
            String quoteType = quoteTokenizer.nextToken();
            // Type names match case-insensitively: Call 1, Put 2, Bull 3, Bear 4. Any other name
            // leaves "type" unset, but the Stock is still added.
            if (quoteType.equalsIgnoreCase("Call")) {
                stock.putExtra("type", 1);
            } else if (quoteType.equalsIgnoreCase("Put")) {
                stock.putExtra("type", 2);
            } else if (quoteType.equalsIgnoreCase("Bull")) {
                stock.putExtra("type", 3);
            } else if (quoteType.equalsIgnoreCase("Bear")) {
                stock.putExtra("type", 4);
            }
            ArrayList<Integer> relatedQuoteList = new ArrayList<Integer>();
            // Example: a group "Put;123;456" gives a Stock with type 2 and related_quote [123,
            // 456]; a group holding only a type name gives an empty list.
            while (quoteTokenizer.hasNext()) {
                relatedQuoteList.add(Integer.valueOf(quoteTokenizer.nextInt()));
            }
            stock.putIntegerArrayListExtra("related_quote", relatedQuoteList);
            bodyList.add(stock);
        }
        response.putParcelableArrayListExtra("body", bodyList);
        return response;
    }

}
