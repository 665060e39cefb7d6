/*
 * Fetches stock quotes for a list of stock ids in one of two reply formats, chosen by the
 * "quality" extra. For quality 0, buildUrls adds signed member parameters and splits the ids
 * across URLs of at most 20 each; for quality 1 and 2 it calls a delayed-quote endpoint with at
 * most two URLs. parseResponse walks the bodies in URL order and merges every parsed Stock into
 * one list, but an error body in any of them returns status 3 alone. appendStockIds is the shared
 * helper that turns a slice of the id list into a comma-separated string.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.util.Log;

import app.common.LogonConfig;
import app.common.Util;
import app.common.RequestHandler;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.AppUtils;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class QuoteDownloadTask3 extends DataDownloadTask {
    public QuoteDownloadTask3(final Context context, final Request request,
                              final RequestHandler callback, final RequestHandler listener) {
        super(context, request, callback, listener);
    }

    /**
     * Appends the ids from index start up to, but not including, the returned end index, separated
     * by commas; a num below 0 means through the end of the list. With 45 ids, start 0 and num 20
     * append ids 0 to 19 and return 20, while start 40 and num 20 append ids 40 to 44 and return
     * 45.
     */
    private int appendStockIds(ArrayList<Integer> stockIds, int start, int num,
            StringBuilder builder) {
        int end;
        if (num < 0) {
            end = stockIds.size();
        } else {
            end = Math.min(num + start, stockIds.size());
        }
        for (Integer id : stockIds.subList(start, end)) {
            builder.append(id + ",");
        }
        // Drops the trailing comma; an empty slice adds nothing, so the fresh builder passed in by
        // the callers stays empty.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        Log.e(getClass().getCanonicalName(), "buildStockIds: " + builder.toString());
        return end;
    }

    @Override
    protected boolean validateParams(final Request request) {
        if (request.hasExtra("language") && request.hasExtra("stock_id_list")) {
            // Quality 0 also needs is_update and member_id, while 1 and 2 need nothing more; any
            // other value fails, including a missing extra, which reads as -1.
            switch (request.getIntExtra("quality", -1)) {
                case 0:
                    if (request.hasExtra("is_update") && request.hasExtra("member_id")) {
                        return true;
                    }
                    break;
                case 1:
                case 2:
                    return true;
            }
        }
        return false;
    }

    @Override
    protected String[] buildUrls(final Request request) {
        String lang = LogonConfig.languageCodes[request.getIntExtra("language", 0)];
        ArrayList<Integer> stockIds = request.getIntegerArrayListExtra("stock_id_list");
        ArrayList<String> urlList = new ArrayList<>();

        switch (request.getIntExtra("quality", -1)) {
            case 0:
                // is_update true selects type 27; otherwise type 24 is used.
                int dataType = request.getBooleanExtra("is_update", false) ? 27 : 24;
                String memberId = request.getStringExtra("member_id");
                // This timestamp formats the server time with the device's default time zone and
                // locale, unlike appendSignedParams, which fixes GMT+8.
                String dateTime = new SimpleDateFormat("yyyyMMddHHmmss")
                        .format(new Date(AppUtils.getServerTime()));
                // d is the sha1 of the member id, followed by a fixed text and the same timestamp
                // that is sent in t.
                String key = Util.sha1(memberId) + "VALLETRO" + dateTime;

                StringBuilder builder = new StringBuilder();
                builder.append("http://mpdata.valletro.com/servlet/getMobileQuote");
                builder.append("?ls=" + 1);
                builder.append("&type=" + dataType);
                builder.append("&lang=" + lang);
                builder.append("&a=" + 1);
                builder.append("&u=" + memberId);
                builder.append("&t=" + dateTime);
                builder.append("&d=" + key);

                int start = 0;
                // Each URL carries the same signed prefix and up to 20 ids, so 45 ids give three
                // URLs with 20, 20 and 5 ids. An empty id list still gives one URL with an empty
                // stockIdList, because the loop body runs before the check.
                do {
                    StringBuilder stockIdBuilder = new StringBuilder();
                    start = appendStockIds(stockIds, start, 20, stockIdBuilder);
                    urlList.add(builder.toString() + "&stockIdList="
                            + stockIdBuilder.toString());
                } while (start < stockIds.size());
                break;
            case 1:
            case 2:
                start = 0;

                // Quality 1 first sends up to 20 ids, and the break leaves the switch when they
                // all fit. Otherwise control falls through to a second URL holding every remaining
                // id, so 45 ids give one URL with 20 and one with 25. Quality 2 skips this block
                // and sends all ids in one URL starting at index 0.
                if (request.getIntExtra("quality", 1) == 1) {
                    String prefix = "?ls=" + 1;
                    String dataTypeStr = "&DataType=" + 2;
                    String langStr = "&Language=" + lang;
                    StringBuilder stockIdBuilder = new StringBuilder();
                    start = appendStockIds(stockIds, start, 20, stockIdBuilder);

                    urlList.add("http://www.valletro.com/apps/data/iphone/getdelayquotecdf.ashx" + prefix
                            + dataTypeStr + langStr + "&Symbol=" + stockIdBuilder.toString());
                    if (start >= stockIds.size()) {
                        break;
                    }
                }
                String prefix = "?ls=" + 1;
                String dataTypeStr = "&DataType=" + 2;
                String langStr = "&Language=" + lang;
                StringBuilder stockIdBuilder = new StringBuilder();
                // -1 takes every id from start to the end; the returned index is not needed here.
                appendStockIds(stockIds, start, -1, stockIdBuilder);

                urlList.add("http://www.valletro.com/apps/data/iphone/getdelayquotecdf.ashx" + prefix
                        + dataTypeStr + langStr + "&Symbol=" + stockIdBuilder.toString());
                break;
        }

        return urlList.toArray(new String[0]);
    }

    @Override
    protected Response parseResponse(final Request request, final String... rawData) {
        Response response = new Response();
        ArrayList<Stock> list = new ArrayList<>();

        // Bodies are processed in the order of their URLs, and the stocks from each are appended
        // to the same list.
        for (int i = 0; i < rawData.length; i++) {
            Log.e(getClass().getCanonicalName(), "processResponse: " + rawData[i]);
            switch (request.getIntExtra("quality", -1)) {
                case 0:
                    // Any of these exact bodies, including an empty one, ends the whole parse with
                    // status 3 and that body, discarding stocks already read from earlier bodies.
                    if (rawData[i].equals("") || rawData[i].equals("1") || rawData[i].equals("A")
                            || rawData[i].equals("B") || rawData[i].equals("C")) {
                        response.putExtra("status", 3);
                        response.putExtra("body", rawData[i]);
                        return response;
                    }

                    boolean isUpdate = request.getBooleanExtra("is_update", false);
                    // A quality 0 body is '#'-separated: the first field is skipped, the second
                    // holds '+'-separated stock records, and the third is the timestamp, read only
                    // when is_update is false. For example, "x#5;AB;1;1.1+6;CD;2;2.1#T" gives two
                    // stocks, codes 5 and 6, each with last_update T.
                    TokenReader tokenizer1 = TokenizerFactory.createAuto(rawData[i], "#");
                    tokenizer1.nextToken(); // Skip the first field
                    if (tokenizer1.hasNext()) {
                        TokenReader tokenizer2 = TokenizerFactory.createAuto(tokenizer1.nextToken(), "+");
                        String timestamp = "";
                        if (!isUpdate && tokenizer1.hasNext()) {
                            timestamp = tokenizer1.nextToken(); // Timestamp
                        }
                        while (tokenizer2.hasNext()) {
                            TokenReader tokenizer3 = TokenizerFactory.createAuto(tokenizer2.nextToken(), ";");
                            Stock quote = new Stock();
                            try {
                                quote.putExtra("code", tokenizer3.nextInt());
                                // Update replies leave out the description, so every later field
                                // sits one place earlier.
                                if (!isUpdate) {
                                    quote.putExtra("desp", tokenizer3.nextToken());
                                }
                                quote.putExtra("prev_close", tokenizer3.nextFloat());
                                quote.putExtra("last", tokenizer3.nextFloat());

                                // volume, turnover, ask and bid form one optional group, and high
                                // and low form a second.
                                if (tokenizer3.hasNext()) {
                                    quote.putExtra("volume", tokenizer3.nextLong());
                                    quote.putExtra("turnover", tokenizer3.nextLong());
                                    quote.putExtra("ask", tokenizer3.nextFloat());
                                    quote.putExtra("bid", tokenizer3.nextFloat());
                                }
                                if (tokenizer3.hasNext()) {
                                    quote.putExtra("high", tokenizer3.nextFloat());
                                    quote.putExtra("low", tokenizer3.nextFloat());
                                }
                                if (timestamp.length() > 0) {
                                    quote.putExtra("last_update", timestamp);
                                }
                                // Records with a code of 0 or below are dropped; a record that
                                // fails to parse is logged and skipped while the remaining records
                                // are still read.
                                if (quote.getIntExtra("code", 0) > 0) {
                                    list.add(quote);
                                }
                            } catch (Exception e) {
                                Log.e(getClass().getCanonicalName(), "rawData: " + rawData[i]);
                                e.printStackTrace();
                            }
                        }
                    }

                    break;
                case 1:
                case 2:
                    // Only the exact body "1" counts as an error in this format.
                    if (rawData[i].equals("1")) {
                        response.putExtra("status", 3);
                        response.putExtra("body", rawData[i]);
                        return response;
                    }
                    // Quality 1 and 2 bodies are '#'-separated records. Each holds code,
                    // description, last, change, percent change and update time, optionally
                    // followed by volume, turnover, ask and bid.
                    TokenReader tokenizer = TokenizerFactory.createAuto(rawData[i], "#");
                    while (tokenizer.hasNext()) {
                        try {
                            TokenReader tokenizer3 = TokenizerFactory.createAuto(tokenizer.nextToken(), ";");
                            Stock quote = new Stock();

                            quote.putExtra("code", tokenizer3.nextInt());
                            quote.putExtra("desp", tokenizer3.nextToken());
                            quote.putExtra("last", tokenizer3.nextFloat());
                            quote.putExtra("change", tokenizer3.nextFloat());
                            quote.putExtra("pct_change", tokenizer3.nextFloat());
                            quote.putExtra("last_update", tokenizer3.nextToken());

                            if (tokenizer3.hasNext()) {
                                quote.putExtra("volume", tokenizer3.nextLong());
                                quote.putExtra("turnover", tokenizer3.nextLong());
                                quote.putExtra("ask", tokenizer3.nextFloat());
                                quote.putExtra("bid", tokenizer3.nextFloat());
                            }

                            // Only a positive change gets "+"; zero and negative changes both get
                            // an empty symbol.
                            if (quote.getFloatExtra("change", 0.0F) > 0.0F) {
                                quote.putExtra("change_symbol", "+");
                            } else {
                                quote.putExtra("change_symbol", "");
                            }

                            if (quote.getIntExtra("code", 0) > 0) {
                                list.add(quote);
                            }
                        } catch (Exception e) {
                            Log.e(getClass().getCanonicalName(), "rawData: " + rawData[i]);
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }

        // Reached only when no body matched an error code; the status is 0 even if the list ends
        // up empty.
        response.putExtra("status", 0);
        response.putParcelableArrayListExtra("body", list);
        return response;
    }
}
