/*
 * Downloads a list of index-related entries of a given type and returns each entry as a Stock
 * holding a description and a numeric code. buildUrls puts the language code and data_type into
 * the query string, and Uri.Builder encodes them. parseResponse splits the text into '#' lines of
 * "description;code". Any exception while parsing turns the whole response into status 3.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.net.Uri;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.android.dm.model.ThreadSafeIntent;
import com.valletro.mwinner.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class IndexRelatedDownloadTask extends DataDownloadTask {

    public IndexRelatedDownloadTask(Context context, Request request, RequestHandler handler, RequestHandler errorHandler) {
        super(context, request, handler, errorHandler);
    }

    @Override
    protected boolean validateParams(Request request) {
        // Both extras are required. The first missing one is logged, and validation stops there.
        if (!request.hasExtra("language")) {
            Util.logDebug(tag, "MISSING language");
            return false;
        }

        if (!request.hasExtra("data_type")) {
            Util.logDebug(tag, "MISSING data_type");
            return false;
        }

        return true;
    }

    @Override
    protected String[] buildUrls(Request request) {
        return new String[]{Uri.parse("http://www.market.example/apps/data/iphone/getindexrelated.ashx").buildUpon()
                .appendQueryParameter("language", LogonConfig.languageCodes[request.getIntExtra("language", 0)])
                .appendQueryParameter("type", request.getStringExtra("data_type"))
                .build().toString()
        };
    }

    @Override
    protected Response parseResponse(Request request, String... resultList) {
        Response response = new Response();

        try {
            // The list is only attached once every line has parsed. A failure part way through
            // therefore leaves body unset rather than partly filled.
            ArrayList<ThreadSafeIntent> list = com.google.common.collect.Lists.newArrayList();

            // Splitting an empty body still yields one empty line. That line's single empty column
            // makes the second values.next() throw, so an empty body ends as status 3.
            Iterable<String> lines = com.google.common.base.Splitter.on("#").split(resultList[0]);
            for (String line : lines) {
                Iterator<String> values = com.google.common.base.Splitter.on(";").split(line).iterator();

                ThreadSafeIntent intent = new Stock();
                // Each line must have at least two ';' columns, description then code. Extra
                // columns are ignored.
                intent.putExtra("desp", values.next());
                intent.putExtra("code", AppUtils.parseIntSafe(values.next()));
                list.add(intent);
            }

            response.putParcelableArrayListExtra("body", list);
            response.putExtra("status", 0);

        } catch (Exception e) {
            // Catching Exception covers both too few columns (NoSuchElementException) and any
            // other failure while building the list.
            response.putExtra("status", 3);
        }

        return response;
    }
}
