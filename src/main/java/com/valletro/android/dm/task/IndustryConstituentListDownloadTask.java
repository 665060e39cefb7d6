/*
 * Fetches one industry's constituent stocks over HTTP and turns the delimited text reply into a
 * list of Stock objects. hasCompleteParameter checks that the Request carries the language,
 * type_id and data_type extras. processRequest turns those extras into a single query URL.
 * processResponse reads rawData[0], the text of that one URL. It fills a Response with a status, a
 * Header holding an optional quality token, and the stock list under "body".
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

@Deprecated
public class IndustryConstituentListDownloadTask extends HttpDownloadTask {

    private static final String	TAG = "IndustryConstituentListDownloadTask";
    
    /**
     * Maps the data_type extra, used as an index, to the datatype query value: index 0 sends "1",
     * and index 1 or 2 sends "0". Any index outside 0..2 throws ArrayIndexOutOfBoundsException
     * while the URL is built.
     */
    public static final String[] DATA_TYPE = new String[] { "1", "0", "0"};
    
    private static final String BASE_URL_INDUSTRY_CONSTITUENT_LIST = "http://www.quotes.example/apps/data/iphone/GetIndConStockListCDF.ashx";
    
    public IndustryConstituentListDownloadTask(Context context, Request request, int retry, OnResponseListener listener, OnResponseListener feedbackListener) {
        super(context, request, retry, listener, feedbackListener);
    }
    
    public IndustryConstituentListDownloadTask(Context context, Request request, OnResponseListener listener, OnResponseListener feedbackListener) {
        super(context, request, listener, feedbackListener);
    }
    
    @Override
    protected boolean hasCompleteParameter(final Request request) {
        // The checks do not return early, so every missing extra gets its own warning before false
        // is returned.
        boolean isComplete = true;
        if (!request.hasExtra("language")) {
            isComplete = false;
            Util.w(TAG, "MISSING PARAMETER: language");
        }
        if (!request.hasExtra("type_id")) {
            isComplete = false;
            Util.w(TAG, "MISSING PARAMETER: type_id");
        }
        if (!request.hasExtra("data_type")) {
            isComplete = false;
            Util.w(TAG, "MISSING PARAMETER: data_type");
        }
        return isComplete;
    }
    
    @Override
    protected String[] processRequest(Request request) {
        // The language extra is used as an index into LogonConfig.languageCodes, so it must lie within that
        // array's bounds.
        String languageQuery = "?language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)];
        String indCodeQuery = "&indcode=" + request.getIntExtra("type_id", 0);
        String dataTypeQuery = "&datatype=" + DATA_TYPE[request.getIntExtra("data_type", 0)];
        // Example: language 0, type_id 5 and data_type 0 give the base URL + "?language=" +
        // languageCodes[0] + "&indcode=5&datatype=1".
        String url = BASE_URL_INDUSTRY_CONSTITUENT_LIST + languageQuery + indCodeQuery + dataTypeQuery;
        return new String[] { url };
    }

    @Override
    protected Response processResponse(Request request, String... rawData) {
        Response response = new Response();
        // A body that is exactly "2" gives status 3 and one that is exactly "1" gives status 6;
        // both keep the raw string as the body. Any other text is parsed as data with status 0.
        if (rawData[0].equals("2")) {
            response.putExtra("status", 3);
            response.putExtra("body", rawData[0]);
        } else if (rawData[0].equals("1")) {
            response.putExtra("status", 6);
            response.putExtra("body", rawData[0]);
        } else {
            response.putExtra("status", 0);
            
            // extract header
            Header header = new Header();
            // For "Q#r1|r2", quality is "Q" and the body becomes "r1|r2". Only two tokens are
            // read, so text after a second '#' is dropped. Without a '#', the header stays empty
            // and the whole text is the body.
            if (rawData[0].contains("#")) {
                IStringTokenizer rawDataTokenizer = UtilitiesFactory.createTokenizer(rawData[0], "#");
                header.putExtra("quality", rawDataTokenizer.nextToken());
                rawData[0] = rawDataTokenizer.nextToken();
            }
            response.putExtra("header", header);
            
            // extract body
            ArrayList<Stock> stockList = new ArrayList<Stock>();
            IStringTokenizer typeTokenizer = UtilitiesFactory.createTokenizer(rawData[0], "|");
            while (typeTokenizer.hasMoreTokens()) {
                // Each '|' row is split on ';' and read in this fixed order: code, desp, last,
                // change, pct_change, timestamp, volume, turnover, ask, bid. If a field is
                // missing, every value after it moves to the wrong key.
                IStringTokenizer itemTokenizer = UtilitiesFactory.createTokenizer(typeTokenizer.nextToken(), ";");
                Stock stock = new Stock();
                stock.putExtra("code", itemTokenizer.nextToken2I());
                stock.putExtra("desp", itemTokenizer.nextToken());
                stock.putExtra("last", itemTokenizer.nextToken2F());
                stock.putExtra("change", itemTokenizer.nextToken2F());
                stock.putExtra("pct_change", itemTokenizer.nextToken2F());
                try {
                    // nextToken runs before parse, so the timestamp token is used up even when
                    // parsing fails. The later fields stay aligned, and the stock just lacks
                    // last_update.
                    long lastUpdateTimestamp = LogonConfig.dateTimeFormat.parse(itemTokenizer.nextToken()).getTime();
                    stock.putExtra("last_update", lastUpdateTimestamp);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The parseNum result is cast to long, so volume and turnover are stored as whole
                // numbers.
                stock.putExtra("volume", (long) Util.parseNum(itemTokenizer.nextToken()));
                stock.putExtra("turnover", (long) Util.parseNum(itemTokenizer.nextToken()));
                stock.putExtra("ask", itemTokenizer.nextToken2F());
                stock.putExtra("bid", itemTokenizer.nextToken2F());
                stockList.add(stock);
            }
            
            // write response data
            response.putParcelableArrayListExtra("body", stockList);
        }

        return response;
    }

}
