/*
 * Fetches the list of listed IPOs in the requested language and parses the reply into IPO objects
 * with a Header. processRequest builds the URL from the language extra alone. processResponse
 * reads rawData[0]. It maps the bare replies "2" and "1" to statuses 3 and 6. Otherwise it reads
 * an optional quality token before '#', a timestamp as the first '|' token, and then one
 * ';'-separated row per IPO.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.Util;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.IPO;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;

import java.text.ParseException;
import java.util.ArrayList;

public class ListedIpoDownloadTask extends HttpDownloadTask {

    private static final String TAG = "ListedIpoDownloadTask";
    
    private static final String	BASE_URL_LISTED_IPO	= "http://www.quotes.example/apps/data/iphone/getListedipo.ashx";
    
    public ListedIpoDownloadTask(Context context, Request request, int retry, OnResponseListener listener, OnResponseListener feedbackListener) {
        super(context, request, retry, listener, feedbackListener);
    }
    
    public ListedIpoDownloadTask(Context context, Request request, OnResponseListener listener, OnResponseListener feedbackListener) {
        super(context, request, listener, feedbackListener);
    }
    
    @Override
    protected boolean hasCompleteParameter(final Request request) {
        boolean isComplete = true;
        // Language is the only extra checked.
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
        String url = BASE_URL_LISTED_IPO + languageQuery;
        return new String[] { url };
    }

    @Override
    protected Response processResponse(Request request, String... rawData) {
        Response response = new Response();
        // A reply of exactly "2" gives status 3 and exactly "1" gives status 6, each with the raw
        // text as the body. All other text is treated as the IPO list.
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
            // "Q#T|r1" gives quality "Q" and body "T|r1"; text after a second '#' is dropped.
            if (rawData[0].contains("#")) {
                IStringTokenizer rawDataTokenizer = UtilitiesFactory.createTokenizer(rawData[0], "#");
                header.putExtra("quality", rawDataTokenizer.nextToken());
                rawData[0] = rawDataTokenizer.nextToken();
            }
            
            // extract body
            ArrayList<IPO> ipoList = new ArrayList<IPO>();
            IStringTokenizer typeTokenizer = UtilitiesFactory.createTokenizer(rawData[0], "|");
            // The first '|' token is the list's update time. If it fails to parse, the header
            // lacks last_update but the rows are still read.
            try {
                header.putExtra("last_update", LogonConfig.dateTimeFormat.parse(typeTokenizer.nextToken()).getTime());
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            response.putExtra("header", header);
            while (typeTokenizer.hasMoreTokens()) {
                // Each row holds 14 fields in this order: code, name, inductry_name, issue_price,
                // over_sub_rate, 1_lot_success_rate, per_change_in_listed_date, acc_per_change,
                // last, change, pct_change, listed_date, trade_currency, industry_code. A missing
                // field shifts every later one onto the wrong key.
                IStringTokenizer itemTokenizer = UtilitiesFactory.createTokenizer(typeTokenizer.nextToken(), ";");
                IPO ipo = new IPO();
                ipo.putExtra("code", itemTokenizer.nextToken2I());
                ipo.putExtra("name", itemTokenizer.nextToken());
                ipo.putExtra("inductry_name", itemTokenizer.nextToken());
                // The eight numeric fields from here through pct_change go through
                // Util.convertStringToFloat instead of nextToken2F.
                ipo.putExtra("issue_price", Util.convertStringToFloat(itemTokenizer.nextToken()));
                ipo.putExtra("over_sub_rate", Util.convertStringToFloat(itemTokenizer.nextToken()));
                ipo.putExtra("1_lot_success_rate", Util.convertStringToFloat(itemTokenizer.nextToken()));
                ipo.putExtra("per_change_in_listed_date", Util.convertStringToFloat(itemTokenizer.nextToken()));
                ipo.putExtra("acc_per_change", Util.convertStringToFloat(itemTokenizer.nextToken()));
                ipo.putExtra("last", Util.convertStringToFloat(itemTokenizer.nextToken()));
                ipo.putExtra("change", Util.convertStringToFloat(itemTokenizer.nextToken()));
                ipo.putExtra("pct_change", Util.convertStringToFloat(itemTokenizer.nextToken()));
                try {
                    // The date token is read before parsing, so a bad date leaves listed_date
                    // unset without any log. trade_currency and industry_code still read their own
                    // tokens.
                    ipo.putExtra("listed_date", LogonConfig.dateSlashFormat.parse(itemTokenizer.nextToken()).getTime());
                } catch (ParseException e) {}
                ipo.putExtra("trade_currency", itemTokenizer.nextToken());
                ipo.putExtra("industry_code", itemTokenizer.nextToken2I());
                ipoList.add(ipo);
            }
            
            // write response body
            response.putParcelableArrayListExtra("body", ipoList);
        }

        return response;
    }

}
