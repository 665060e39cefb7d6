/*
 * Builds quote-download URLs from a stock-id request and parses the text replies into Stock lists.
 * The request's "quality" extra picks the mode in each of the three overridden methods. Quality 0
 * uses the realtime endpoint with member authentication and batches of 20 ids. Quality 1 sends the
 * first 20 ids to the BMP endpoint and any remaining ids to the delayed endpoint. Quality 2 sends
 * every id to the delayed endpoint. processResponse walks the reply strings in order and returns
 * status 3 with the raw body on an error code, or status 0 with the parsed stocks.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.util.Log;

import app.common.LogonConfig;
import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.Util;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StockDownloadTask extends HttpDownloadTask {

    /**
     * Whole-reply error code checked in every quality; a reply equal to it makes processResponse
     * return status 3.
     */
    private static final String SYSTEM_ERROR_CODE = "1";
    
    /**
     * Realtime endpoint, used only for quality 0; the other two serve quality 1 (BMP) and quality
     * 2 or the quality 1 overflow (delayed).
     */
    private static final String BASE_URL_STOCK_REALTIME = "http://mpdata.stockdata.example/servlet/getMobileQuote";
    private static final String BASE_URL_STOCK_DELAY = "http://www.stockdata.example/apps/data/iphone/GetDelayQuoteCDF.ashx";
    private static final String BASE_URL_STOCK_BMP = "http://www.stockdata.example/apps/data/iphone/GetRTQuoteCDF.ashx";

    private static final String AUTHENTICATION_PARAMETER_MISSING = "1";
    private static final String INVALID_STOCK = "";
    /**
     * These codes, with INVALID_STOCK and SYSTEM_ERROR_CODE, are compared against an entire
     * quality 0 reply, not against single records.
     */
    private static final String HASH_TIME_EXPIRED = "A";
    private static final String INVALID_HASH = "B";
    private static final String OTHERS = "C";

    public StockDownloadTask(Context context, Request request, OnResponseListener l, OnResponseListener f) {
        super(context, request, l, f);
    }

    public StockDownloadTask(Context context, Request request, int retry, OnResponseListener l, OnResponseListener f) {
        super(context, request, retry, l, f);
    }

    @Override
    protected boolean hasCompleteParameter(Request request) {
        // Starts true and is only ever cleared, so any failed check makes the result false.
        boolean allParameterIsPresent = true;
        if (!request.hasExtra("language") ||
                !request.hasExtra("stock_id_list")) {
            allParameterIsPresent = false;
        }

        // A missing "quality" reads as -1 and hits the default branch, so the request is rejected;
        // only quality 0 also needs the member fields.
        switch (request.getIntExtra("quality", -1)) {
            case 0:
                if (!request.hasExtra("is_update") || !request.hasExtra("member_id")) {
                    allParameterIsPresent = false;
                }
                break;

            case 1:
            case 2:
                break;

            default:
                allParameterIsPresent = false;
                break;

        }
        return allParameterIsPresent;
    }

    @Override
    protected String[] processRequest(Request request) {
        int lang = request.getIntExtra("language", 0);
        // The language extra is an index into LogonConfig.languageCodes; an index outside that
        // array throws ArrayIndexOutOfBoundsException.
        String handledLang = LogonConfig.languageCodes[lang];
        
        ArrayList<Integer> idList = request.getIntegerArrayListExtra("stock_id_list");
        ArrayList<String> stringList = new ArrayList<String>();
        // Shared by the quality 1 and quality 2 branches, so after the fall-through quality 2
        // starts where the BMP batch stopped.
        int fromIndex = 0;
        switch (request.getIntExtra("quality", -1)) {
            case 0:
                boolean isUpdate = request.getBooleanExtra("is_update", false);
                // The update flag only switches the numeric type parameter and, when parsing,
                // whether descriptions and the last-update field are expected.
                int type = isUpdate ? 0x1B : 0x18;
                int ls = 1;
                String memberId = request.getStringExtra("member_id");
                // One timestamp feeds both the t parameter and the d value, so the two always
                // match within a request.
                String timeString = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(Util.currentTimeMillis()));
                StringBuilder hashedStringBuilder = new StringBuilder();
                hashedStringBuilder.append(com.valletro.android.dm.Util.sha(memberId));
                hashedStringBuilder.append("STOCKDATA");
                hashedStringBuilder.append(timeString);
                String hashedString = hashedStringBuilder.toString();

                StringBuilder url = new StringBuilder();
                url.append(BASE_URL_STOCK_REALTIME);
                url.append("?ls=" + ls);
                url.append("&type=" + type);
                url.append("&lang=" + handledLang);
                // Every batch URL is built on this shared prefix, so all batches carry the same
                // credentials and timestamp.
                url.append("&a=1&u=" + memberId + "&t=" + timeString + "&d=" + hashedString);
                // A do-while always emits at least one URL, even with an empty id list, whose
                // stockIdList is then empty; for example 45 ids give batches 0-20, 20-40 and
                // 40-45, so three URLs.
                do {
                    StringBuilder symbol = new StringBuilder();
                    fromIndex = buildStockIds(idList, fromIndex, 20, symbol);

                    StringBuilder finalUrl = new StringBuilder(url.toString());
                    finalUrl.append("&stockIdList=" + symbol.toString());
                    stringList.add(finalUrl.toString());
                } while (fromIndex < idList.size());
                break;

            case 1:
                String bmpLs = "?ls=" + 1;
                String bmpDataType = "&DataType=" + 2;
                String bmpLanguage = "&Language=" + handledLang;
                StringBuilder bmpUrl = new StringBuilder(BASE_URL_STOCK_BMP);
                bmpUrl.append(bmpLs);
                bmpUrl.append(bmpDataType);
                bmpUrl.append(bmpLanguage);

                StringBuilder bmpSymbol = new StringBuilder();
                // For example 25 ids put ids 0-19 here and return 20, so the check below falls
                // through and the delayed URL gets the other 5.
                fromIndex = buildStockIds(idList, fromIndex, 20, bmpSymbol);
                bmpUrl.append("&Symbol=" + bmpSymbol.toString());
                stringList.add(bmpUrl.toString());
                if (fromIndex >= idList.size()) {
                    break;
                }
                // ids beyond the first batch are requested as delayed quotes

            case 2:
                String baseUrl = BASE_URL_STOCK_DELAY;
                int dataTyp = 2;
                String ls2 = "?ls=" + 1;
                String dataType = "&DataType=" + dataTyp;
                String language = "&Language=" + handledLang;
                StringBuilder url2 = new StringBuilder(baseUrl);
                url2.append(ls2);
                url2.append(dataType);
                url2.append(language);

                StringBuilder symbol = new StringBuilder();
                // A negative count takes every id from fromIndex on, so this always yields one
                // URL; its return value is not needed.
                buildStockIds(idList, fromIndex, -1, symbol);
                url2.append("&Symbol=" + symbol.toString());
                stringList.add(url2.toString());
                break;

        }

        // A quality outside 0-2 matches no case and produces an empty array.
        return stringList.toArray(new String[0]);
    }

    /**
     * 
     * @param idList
     *            all stock Id
     * @param fromIndex
     *            from index
     * @param count
     *            the number of Id, use a negative value to select all remaining items
     * @param idsToQuery
     *            output symbol
     * @return the index after the last selected item of idList
     */
    private int buildStockIds(ArrayList<Integer> idList, int fromIndex, int count, StringBuilder idsToQuery) {
        // subList throws IndexOutOfBoundsException if fromIndex exceeds the list size; callers
        // only pass indexes this method returned earlier.
        int toIndex;
        if (count < 0) {
            toIndex = idList.size();
        } else {
            toIndex = Math.min(fromIndex + count, idList.size());
        }
        List<Integer> partOfIdList = idList.subList(fromIndex, toIndex);
        for (Integer i : partOfIdList) {
            idsToQuery.append(i + ",");
        }
        // Removes the trailing comma, so ids 5, 700, 13 become "5,700,13"; the check also covers
        // an empty batch. Callers pass a fresh builder, so only this batch's text is trimmed.
        if (idsToQuery.length() > 0) {
            idsToQuery.deleteCharAt(idsToQuery.length() - 1);
        }
        Log.e(getClass().getSimpleName(), "buildStockIds: " + idsToQuery.toString());
        // The exclusive end index, which becomes the next batch's start.
        return toIndex;
    }

    @Override
    protected Response processResponse(Request request, String... response) {
        Response responseObject = new Response();

        ArrayList<Stock> stockArrayList = new ArrayList<Stock>();
        // Replies are handled in array order, and an early error return discards stocks already
        // parsed from earlier replies.
        for (int i = 0; i < response.length; i++) {
            Log.e(getClass().getSimpleName(), "processResponse: " + response[i]);

            switch (request.getIntExtra("quality", -1)) {
                case 0:
                    // Any of the five error codes in a quality 0 reply stops parsing and returns
                    // status 3 with that reply as the body.
                    if (!response[i].equals(INVALID_STOCK) && !response[i].equals(SYSTEM_ERROR_CODE) &&
                            !response[i].equals(HASH_TIME_EXPIRED) && !response[i].equals(INVALID_HASH) &&
                            !response[i].equals(OTHERS)) {
                        boolean isUpdate = request.getBooleanExtra("is_update", false);
                        IStringTokenizer st = UtilitiesFactory.createTokenizer(response[i], "#");
                        // The first '#' field is skipped; the second holds the '+'-separated stock
                        // records, and a third, read only when not updating, is a timestamp copied
                        // into every stock.
                        st.nextToken();
                        if (st.hasMoreTokens()) {
                            IStringTokenizer stockSt = UtilitiesFactory.createTokenizer(st.nextToken(), "+");
                            String lastUpdate = "";
                            if (!isUpdate && st.hasMoreTokens()) {
                                lastUpdate = st.nextToken();
                            }
                            while (stockSt.hasMoreTokens()) {
                                IStringTokenizer token = UtilitiesFactory.createTokenizer(stockSt.nextToken(), ";");
                                Stock stock = new Stock();
                                try {
                                    // Record fields are ';'-separated: code, description (not sent
                                    // for updates), previous close and last, then optional volume,
                                    // turnover, ask and bid, then optional high and low.
                                    stock.putExtra("code", token.nextToken2I());
                                    if (!isUpdate) {
                                        stock.putExtra("desp", token.nextToken());
                                    }
                                    stock.putExtra("prev_close", token.nextToken2F());
                                    stock.putExtra("last", token.nextToken2F());
                                    if (token.hasMoreTokens()) {
                                        stock.putExtra("volume", token.nextToken2L());
                                        stock.putExtra("turnover", token.nextToken2L());
                                        stock.putExtra("ask", token.nextToken2F());
                                        stock.putExtra("bid", token.nextToken2F());
                                    }
                                    if (token.hasMoreTokens()) {
                                        stock.putExtra("high", token.nextToken2F());
                                        stock.putExtra("low", token.nextToken2F());
                                    }
                                    if (lastUpdate.length() > 0) {
                                        stock.putExtra("last_update", lastUpdate);
                                    }
                                    // Only codes above zero are kept, which drops records whose
                                    // code parses to zero.
                                    if (stock.getIntExtra("code", 0) > 0) {
                                        stockArrayList.add(stock);
                                    }
                                } catch (Exception e) {
                                    Log.e(getClass().getSimpleName(), "rawData: " + response[i]);
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        responseObject.putExtra("status", 3);
                        responseObject.putExtra("body", response[i]);
                        return responseObject;
                    }
                    break;

                case 1:
                case 2:
                    // In these modes only SYSTEM_ERROR_CODE aborts; any other reply is parsed as
                    // '#'-separated records.
                    if (response[i].equals(SYSTEM_ERROR_CODE)) {
                        responseObject.putExtra("status", 3);
                        responseObject.putExtra("body", response[i]);
                        return responseObject;
                    }
                    IStringTokenizer st2 = UtilitiesFactory.createTokenizer(response[i], "#");
                    while (st2.hasMoreTokens()) {
                        try {
                            IStringTokenizer token2 = UtilitiesFactory.createTokenizer(st2.nextToken(), ";");
                            Stock stock2 = new Stock();
                            // Each record gives code, description, last, change, percent change
                            // and last-update time, then optional volume, turnover, ask and bid.
                            stock2.putExtra("code", token2.nextToken2I());
                            stock2.putExtra("desp", token2.nextToken());
                            stock2.putExtra("last", token2.nextToken2F());
                            stock2.putExtra("change", token2.nextToken2F());
                            stock2.putExtra("pct_change", token2.nextToken2F());
                            stock2.putExtra("last_update", token2.nextToken());
                            if (token2.hasMoreTokens()) {
                                stock2.putExtra("volume", token2.nextToken2L());
                                stock2.putExtra("turnover", token2.nextToken2L());
                                stock2.putExtra("ask", token2.nextToken2F());
                                stock2.putExtra("bid", token2.nextToken2F());
                            }
                            // Only a strictly positive change gets "+"; zero and negative changes
                            // get an empty symbol.
                            if (stock2.getFloatExtra("change", 0.0f) > 0.0f) {
                                stock2.putExtra("change_symbol", "+");
                            } else {
                                stock2.putExtra("change_symbol", "");
                            }
                            if (stock2.getIntExtra("code", 0) > 0) {
                                stockArrayList.add(stock2);
                            }
                        } catch (Exception e) {
                            Log.e(getClass().getSimpleName(), "rawData: " + response[i]);
                            e.printStackTrace();
                        }
                    }
                    break;

            }
        }
        // Reached when no reply was an error code, including for an unknown quality, where nothing
        // is parsed and the list stays empty.
        responseObject.putExtra("status", 0);
        responseObject.putParcelableArrayListExtra("body", stockArrayList);
        return responseObject;
    }

}
