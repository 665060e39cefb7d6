/*
 * Requests the futures index list for the request's language and turns the reply into FutureIndex
 * entries under "body", with status 0.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.os.Parcelable;

import com.valletro.android.dm.model.FutureIndex;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import app.common.LogonConfig;
import app.common.RequestHandler;

import java.util.ArrayList;

public class FutureIndexDownloadTask2 extends DataDownloadTask {

    public FutureIndexDownloadTask2(Context context, Request request, RequestHandler handler, RequestHandler error) {
        super(context, request, handler, error);
    }

    @Override
    protected boolean validateParams(Request request) {
        boolean valid = true;
        if (!request.hasExtra("language")) {
            valid = false;
        }
        return valid;
    }

    @Override
    protected String[] buildUrls(Request request) {
        // The language index defaults to 0 when absent and selects the code from
        // LogonConfig.languageCodes.
        String params = "?language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)];
        return new String[]{"http://www.valletro.com/apps/data/iphone/getfuturesindexlist.ashx" + params};
    }

    @Override
    protected Response parseResponse(Request request, String... data) {
        // Only the part before the first "#" is read, and anything after it is ignored. That part
        // is a "|" list of "symbol;desp" pairs, and any fields past the second in a pair are
        // skipped.
        TokenReader t = TokenizerFactory.createAuto(data[0], "#");
        TokenReader t2 = TokenizerFactory.createAuto(t.nextToken(), "|");
        TokenReader t3;

        ArrayList<Parcelable> list = new ArrayList<Parcelable>();
        while (t2.hasNext()) {
            t3 = TokenizerFactory.createAuto(t2.nextToken(), ";");
            FutureIndex index = new FutureIndex();
            index.putExtra("symbol", t3.nextToken());
            index.putExtra("desp", t3.nextToken());
            list.add(index);
        }

        Response response = new Response();
        response.putParcelableArrayListExtra("body", list);
        // Unlike the other parsers in this package, no reply value maps to an error status here.
        response.putExtra("status", 0);
        return response;
    }
}
