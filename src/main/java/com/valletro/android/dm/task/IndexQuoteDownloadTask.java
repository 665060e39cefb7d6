/*
 * Builds the dynamic quote URL for a list of index codes and turns the '#'-separated reply into
 * Stock objects plus a Header carrying the last update time. validateParams checks the extras,
 * buildUrls picks the host from quality and the query from type_id, and parseBody walks the
 * records, handing each quote row to parseQuoteRow, which also derives change and percent change.
 * type_id decides both which columns are requested and which are read back, so the same request
 * must drive both steps.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.Util;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Downloads dynamic quotes for a list of indexes.
 * 
 */
public class IndexQuoteDownloadTask extends DynamicQuoteDownloadTask {

    // ************************************************************************************
    //
    // CLASS VARIABLE
    //
    // ************************************************************************************

    public static final int QUOTE_TYPE_FIRST_REQUEST = 1;
    /**
     * Update query q=93; when is_update is true its rows carry no prev_close, so the change
     * figures use the prev_close already on the stock, if any.
     */
    public static final int QUOTE_TYPE_UPDATE_REQUEST_1 = 2;
    /**
     * Update query q=65; its rows carry no high, low or open columns, and no prev_close when
     * is_update is true.
     */
    public static final int QUOTE_TYPE_UPDATE_REQUEST_2 = 3;

    // ************************************************************************************
    //
    // "ABSTRACT" STOCK QUOTE DOWNLOAD TASK METHOD
    //
    // ************************************************************************************

    /**
     * Construct the index quote download task.
     *
     * @param context
     *            the context, must subclass of context, e.g. Activity, Service
     * @param request
     *            the request to be passed as parameter
     * @param retryCount
     *            the max retry count of this task when request failed
     * @param listener
     *            the response listener
     * @param progressListener
     *            the progress listener
     */
    public IndexQuoteDownloadTask(Context context, Request request, int retryCount, OnResponseListener listener,
                                  OnResponseListener progressListener) {
        super(context, request, retryCount, listener, progressListener);
    }

    /**
     * Construct the index quote download task.
     *
     * @param context
     *            the context, must subclass of context, e.g. Activity, Service
     * @param request
     *            the request to be passed as parameter
     * @param listener
     *            the response listener
     * @param progressListener
     *            the progress listener
     */
    public IndexQuoteDownloadTask(Context context, Request request, OnResponseListener listener,
                                  OnResponseListener progressListener) {
        super(context, request, listener, progressListener);
    }

    @Override
    protected boolean validateParams(Request request) {
        // Starts from the superclass result, and every check below runs even after one fails, so
        // each missing extra gets its own warning.
        boolean isComplete = super.validateParams(request);

        // checking the parameters that required by this task
        if (!request.hasExtra("is_update")) {
            isComplete = false;
            Util.w(tag, "MISSING PARAMETER: is_update");
        }

        if (!request.hasExtra("code_list")) {
            isComplete = false;
            Util.w(tag, "MISSING PARAMETER: code_list");
        }

        // A missing is_update reads as false here, which makes language required.
        if (!request.getBooleanExtra("is_update", false)) {
            if (!request.hasExtra("language")) {
                isComplete = false;
                Util.w(tag, "MISSING PARAMETER: language");
            }
        }

        if (!request.hasExtra("type_id")) {
            isComplete = false;
            Util.w(tag, "MISSING PARAMETER: type_id");
        }

        return isComplete;
    }

    @Override
    protected String[] buildUrls(Request request) {

        // clean the cache on a new request
        if (!request.getBooleanExtra("cleared_cache", false)) {
            clearCache();
            request.putExtra("cleared_cache", true);
        }

        // create url string buffer
        StringBuilder urlBuilder = new StringBuilder();

        // host depends on the quality of the quote
        switch (request.getIntExtra("quality", 2)) {
            case 0:
                urlBuilder.append("http://mpdata.quotes.example");
                break;
            case 1:
                urlBuilder.append("http://fpdata.quotes.example");
                break;
            case 2:
                urlBuilder.append("http://dpdata1.quotes.example");
                break;
            default:
                break;
        }

        urlBuilder.append("/servlet/getDynamicQuote");
        // Joins the codes with commas, e.g. [3, 8, 11] becomes "3,8,11"; an empty list gives
        // "indexid=" with no codes.
        String codeIdList = "";
        ArrayList<Integer> codeList = request.getIntegerArrayListExtra("code_list");
        for (Integer code : codeList) {
            if (codeIdList.length() != 0) {
                codeIdList += ",";
            }
            codeIdList += code;
        }
        urlBuilder.append("?indexid=" + codeIdList);

        // Only a first request adds s=22 and the language code; any type_id other than 1, 2 or 3
        // adds no query fields.
        switch (request.getIntExtra("type_id", 0)) {
            case QUOTE_TYPE_FIRST_REQUEST:
                urlBuilder.append("&s=22&q=95");
                urlBuilder.append("&lang=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
                break;
            case QUOTE_TYPE_UPDATE_REQUEST_1:
                urlBuilder.append("&q=93");
                break;
            case QUOTE_TYPE_UPDATE_REQUEST_2:
                urlBuilder.append("&q=65");
                break;
            default:
                break;
        }
        // Appends the query from buildAuthQuery for the member_id extra.
        urlBuilder.append("&" + buildAuthQuery(request.getStringExtra("member_id")));

        return new String[]{urlBuilder.toString()};
    }

    @Override
    protected Response parseBody(Response response, Request request, String... rawData) {
        // parsing

        response.putExtra("status", 0);

        // Expected layout: count, then per index its code, a description (first request only) and
        // a quote row, then a final timestamp token, e.g. "1#7#<desc>#<row>#<time>" with type_id
        // 1.
        IStringTokenizer rawDataTokenizer = UtilitiesFactory.createTokenizer(rawData[0], "#");
        int noOfStock = rawDataTokenizer.nextToken2I();
        Stock stock;
        ArrayList<Stock> stockList = new ArrayList<Stock>();
        // Stops early when tokens run out, so a count larger than the records present yields a
        // shorter list.
        for (int i = 0; i < noOfStock; i++) {
            if (!rawDataTokenizer.hasMoreTokens()) {
                break;
            }

            stock = getCachedStock(rawDataTokenizer.nextToken2I());
            // For a type_id outside 1, 2 and 3 no token is read after the code, and the stock is
            // still added below.
            switch (request.getIntExtra("type_id", 0)) {
                case QUOTE_TYPE_FIRST_REQUEST:
                    parseDescription(stock,
                            rawDataTokenizer.nextToken());
                    parseQuoteRow(
                            stock,
                            rawDataTokenizer.nextToken());
                    break;
                case QUOTE_TYPE_UPDATE_REQUEST_1:
                    parseQuoteRow(
                            stock,
                            rawDataTokenizer.nextToken());
                    break;
                case QUOTE_TYPE_UPDATE_REQUEST_2:
                    parseQuoteRow(
                            stock,
                            rawDataTokenizer.nextToken());
                    break;
                default:
                    break;
            }

            stockList.add(stock);
        }

        Header header = new Header();
        // The timestamp is read from whatever token follows the last record; a parse failure is
        // logged and the header is returned without last_update.
        try {
            header.putExtra("last_update", LogonConfig.dateTimeSecondsSlashFormat.parse(rawDataTokenizer.nextToken())
                    .getTime());
        } catch (ParseException e) {
            Util.e(tag, e);
        }

        response.putExtra("body", stockList);
        response.putExtra("header", header);
        return response;
    }

    @Override
    protected Stock parseQuoteRow(Stock stock, String stockQuoteInfo) {
        // Fields are consumed strictly in order, so each condition below must match the columns
        // the server sends for that type_id.
        IStringTokenizer stockTokenizer = UtilitiesFactory.createTokenizer(
                stockQuoteInfo, ";");

        // last value
        stock.putExtra("last", Util
                .convertStringToFloat(stockTokenizer.nextToken()));

        // previous close
        if (!request.getBooleanExtra("is_update", false)
                || request.getIntExtra("type_id", 1) == QUOTE_TYPE_FIRST_REQUEST) {
            stock.putExtra("prev_close", Util
                    .convertStringToFloat(stockTokenizer.nextToken()));
        }

        // high
        if (request.getIntExtra("type_id", 1) != QUOTE_TYPE_UPDATE_REQUEST_2) {
            stock.putExtra("high", Util
                    .convertStringToFloat(stockTokenizer.nextToken()));

            // low
            stock.putExtra("low", Util.convertStringToFloat(stockTokenizer
                    .nextToken()));

            // open
            stock.putExtra("open", Util.convertStringToFloat(stockTokenizer
                    .nextToken()));
        }

        // turnover
        stock.putExtra("turnover", stockTokenizer.nextToken2L());

        // prev_close falls back to 0 when absent, and float division by zero then yields infinity
        // or NaN instead of throwing.
        float last = stock.getFloatExtra("last", 0);
        float prevClose = stock.getFloatExtra("prev_close", 0);

        // change
        stock.putExtra("change", last - prevClose);

        // pct_change
        stock.putExtra("pct_change", (last - prevClose) / prevClose * 100f);

        return stock;
    }

}
