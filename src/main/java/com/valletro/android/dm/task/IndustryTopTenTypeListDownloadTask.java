/*
 * Fetches the list of industry types (code and name) in the requested language. It parses the
 * '|'-separated reply into Constituent objects. processRequest needs only the language extra.
 * processResponse maps the bare replies "2" and "1" to statuses 3 and 6. Any other reply is split
 * into code;name rows.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.Util;
import com.valletro.android.dm.model.Constituent;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;

import java.util.ArrayList;

@Deprecated
public class IndustryTopTenTypeListDownloadTask extends HttpDownloadTask {

    private static final String TAG = "IndustryTopTenTypeListDownloadTask";
    
    private static final String BASE_URL_INDUSTRY_TOP_TEN_TYPE_LIST = "http://www.quotes.example/apps/data/iphone/GetIndustryList.ashx";
    
    public IndustryTopTenTypeListDownloadTask(Context context, Request request, int retry, OnResponseListener listener, OnResponseListener feedbackListener) {
        super(context, request, retry, listener, feedbackListener);
    }
    
    public IndustryTopTenTypeListDownloadTask(Context context, Request request, OnResponseListener listener, OnResponseListener feedbackListener) {
        super(context, request, listener, feedbackListener);
    }
    
    @Override
    protected boolean hasCompleteParameter(final Request request) {
        boolean isComplete = true;
        // Language is the only extra this request needs.
        if (!request.hasExtra("language")) {
            isComplete = false;
            Util.w(TAG, "MISSING PARAMETER: language");
        }
        return isComplete;
    }
    
    @Override
    protected String[] processRequest(Request request) {
        // The language extra indexes LogonConfig.languageCodes, so it must lie within that array's bounds.
        String languageQuery = "?language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)];
        // Example: language 0 gives the base URL + "?language=" + languageCodes[0].
        String url = BASE_URL_INDUSTRY_TOP_TEN_TYPE_LIST + languageQuery;
        return new String[] { url };
    }

    @Override
    protected Response processResponse(Request request, String... rawData) {
        Response response = new Response();
        // The bare replies "2" and "1" give statuses 3 and 6, with the raw text as the body. All
        // other text is parsed below.
        if (rawData[0].equals("2")) {
            response.putExtra("status", 3);
            response.putExtra("body", rawData[0]);
        } else if (rawData[0].equals("1")) {
            response.putExtra("status", 6);
            response.putExtra("body", rawData[0]);
        } else {
            response.putExtra("status", 0);
            
            // skip header
            if (rawData[0].contains("#")) {
                IStringTokenizer rawDataTokenizer = UtilitiesFactory.createTokenizer(rawData[0], "#");
                rawData[0] = rawDataTokenizer.nextToken();
            }
            
            // extract body
            ArrayList<Constituent> constituentList = new ArrayList<Constituent>();
            IStringTokenizer typeTokenizer = UtilitiesFactory.createTokenizer(rawData[0], "|");
            while (typeTokenizer.hasMoreTokens()) {
                // Each row must start with code and then name; "11;Banks" becomes code 11, name
                // "Banks". Any further ';' fields are ignored.
                IStringTokenizer itemTokenizer = UtilitiesFactory.createTokenizer(typeTokenizer.nextToken(), ";");
                Constituent constituent = new Constituent();
                constituent.putExtra("code", itemTokenizer.nextToken2I());
                constituent.putExtra("name", itemTokenizer.nextToken());
                constituentList.add(constituent);
            }
            
            // write response data
            response.putParcelableArrayListExtra("body", constituentList);
        }

        return response;
    }

}
