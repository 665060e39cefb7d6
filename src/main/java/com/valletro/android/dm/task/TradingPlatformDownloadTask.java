/*
 * Asks a web service for the list of trading platforms in the request's language and turns the
 * reply into a Response. It overrides three hooks of its HTTP base task: one checks that the
 * request has a language extra, one builds the URL, and one parses the first string returned. A
 * reply of "2" or "1" becomes a status code. Any other reply is read as an optional quality header
 * followed by platform records.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.Util;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.TradingPlatform;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;

import java.util.ArrayList;

public class TradingPlatformDownloadTask extends HttpDownloadTask {

    private static final String BASE_URL_TRADING_PLATFORM = "http://www.stockdata.example/apps/data/iphone/getmobiletrade.ashx";

    private static final String TAG = "TradingPlatformDownloadTask";

    public TradingPlatformDownloadTask(Context context, Request request, int maximumRetryTime,
            OnResponseListener responseListener, OnResponseListener feedbackListener) {
        super(context, request, maximumRetryTime, responseListener, feedbackListener);
    }

    public TradingPlatformDownloadTask(Context context, Request request,
            OnResponseListener responseListener, OnResponseListener feedbackListener) {
        super(context, request, responseListener, feedbackListener);
    }

    @Override
    protected boolean hasCompleteParameter(Request request) {
        boolean returnValue = true;
        // Only the language extra is checked. If it is missing, the method returns false and logs
        // a warning.
        if (!request.hasExtra("language")) {
            returnValue = false;
            Util.w(TAG, "MISSING PARAMETER: " + "language");
        }
        return returnValue;
    }

    @Override
    protected String[] processRequest(Request request) {
        // The stored int is used as an index into LogonConfig.languageCodes, so it must be a valid
        // index. If the extra is absent, index 0 is used.
        String encodedParamter = "&language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)];
        return new String[] {BASE_URL_TRADING_PLATFORM + "?platform=android" + encodedParamter};
    }

    @Override
    protected Response processResponse(Request request, String... resultFromWeb) {
        Response response = new Response();
        // Only the first result string is read. A reply of "2" maps to status 3 and "1" maps to
        // status 6, and each keeps the raw reply as its body.
        if (resultFromWeb[0].equals("2")) {
            response.putExtra("status", 3);
            response.putExtra("body", resultFromWeb[0]);
        } else if (resultFromWeb[0].equals("1")) {
            response.putExtra("status", 6);
            response.putExtra("body", resultFromWeb[0]);
        } else {
            response.putExtra("status", 0);
            Header header = new Header();
            // For example, "Q#1;A;u;t" gives quality "Q" and leaves "1;A;u;t" to parse. The header
            // is attached even when there is no "#".
            if (resultFromWeb[0].contains("#")) {
                IStringTokenizer tempTokenizer = UtilitiesFactory.createTokenizer(resultFromWeb[0], "#");
                header.putExtra("quality", tempTokenizer.nextToken());
                // This overwrites the caller's array element, so the record parsing below sees
                // only the text after the prefix.
                resultFromWeb[0] = tempTokenizer.nextToken();
            }
            response.putExtra("header", header);
            
            // Prepare ArrayList<TradingPlatform> body.
            ArrayList<TradingPlatform> body =
                    new ArrayList<TradingPlatform>();
            IStringTokenizer types =
                    UtilitiesFactory.createTokenizer(resultFromWeb[0], "|");
            
            // Each "|" record becomes one TradingPlatform with fields read in the order
            // id;name;url;type. For example, "5;Alpha;u;web" gives id 5 as an int.
            while(types.hasMoreTokens()) {
                IStringTokenizer type = UtilitiesFactory.createTokenizer(types.nextToken(), ";");
                
                TradingPlatform tradingPlatform = new TradingPlatform();
                tradingPlatform.putExtra("id", type.nextToken2I());
                tradingPlatform.putExtra("name", type.nextToken());
                tradingPlatform.putExtra("url", type.nextToken());
                tradingPlatform.putExtra("type", type.nextToken());
                
                body.add(tradingPlatform);
            }
            response.putParcelableArrayListExtra("body", body);
        }
        return response;
    }
}
