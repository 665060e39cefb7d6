/*
 * Builds one request URL from the request's language index and turns the server's delimited text
 * reply into a Response. The overrides check the request, build the URL and parse the reply, and
 * parseResponse reads only data[0]. A reply of "2" or "1" becomes an error status. Any other reply
 * gives status 0, a Header with two update times and an exchange rate, and a list of Ah records
 * under "body".
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.os.Parcelable;

import com.valletro.android.dm.model.Ah;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import java.text.DateFormat;
import java.util.ArrayList;

public class AhDownloadTask extends DataDownloadTask {

    public AhDownloadTask(Context context, Request request, RequestHandler handler, RequestHandler error) {
        super(context, request, handler, error);
    }

    @Override
    protected boolean validateParams(Request request) {
        boolean valid = true;
        if (!request.hasExtra("language")) {
            valid = false;
            Util.logDebug("AhDownloadTask", "MISSING PARAMETER: language");
        }
        return valid;
    }

    @Override
    protected String[] buildUrls(Request request) {
        // The stored int is an index into LogonConfig.languageCodes. A request without it falls
        // back to index 0, and an index outside the array throws.
        String language = "language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)];
        return new String[]{"http://www.valletro.com/apps/data/iphone/getah.ashx?" + language + "&productcode=aamwinner&companymodule=aamwinner"};
    }

    @Override
    protected Response parseResponse(Request request, String... data) {
        Response response = new Response();

        // Only an exact match counts. A body of "2" maps to status 3 and "1" maps to status 6, and
        // each is returned with the raw body and no header.
        if (data[0].equals("2")) {
            response.putExtra("status", 3);
            response.putExtra("body", data[0]);
            return response;
        }
        if (data[0].equals("1")) {
            response.putExtra("status", 6);
            response.putExtra("body", data[0]);
            return response;
        }
        response.putExtra("status", 0);

        TokenReader t = null;

        Header header = new Header();
        // An optional prefix before "#" is stored as quality. data[0] is overwritten with the next
        // token, so the code below parses one shape either way: for example, "Q#head|row" leaves
        // "head|row".
        if (data[0].contains("#")) {
            t = TokenizerFactory.createAuto(data[0], "#");
            header.putExtra("quality", t.nextToken());
            data[0] = t.nextToken();
        }
        ArrayList<Parcelable> list = new ArrayList<Parcelable>();
        t = TokenizerFactory.createAuto(data[0], "|");
        // The first "|" record is the header: two date-time strings in LogonConfig.dateTimeFormat,
        // followed by the exchange rate.
        TokenReader t2 = TokenizerFactory.createAuto(t.nextToken(), ";");
        String last_update = t2.nextToken();
        String last_update_extra = t2.nextToken();
        try {
            DateFormat df = LogonConfig.dateTimeFormat;
            header.putExtra("last_update", df.parse(last_update).getTime());
            header.putExtra("last_update_extra", df.parse(last_update_extra).getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        header.putExtra("exchange_rate", t2.nextFloat());
        response.putExtra("header", header);

        // Each remaining record holds, in order: name, symbol, three h_ price fields, a_symbol,
        // three a_ price fields and the premium.
        while (t.hasNext()) {
            t2 = TokenizerFactory.createAuto(t.nextToken(), ";");
            Ah ah = new Ah();

            ah.putExtra("name", t2.nextToken());
            String symbol = t2.nextToken();

            // A dotted symbol is stored as an int taken from its part before the first dot when
            // nextInt succeeds. If nextInt fails, or there is no dot, the whole string is stored,
            // so h_symbol may hold either type.
            if (symbol.contains(".")) {
                TokenReader tokenReader = TokenizerFactory.createAuto(symbol, ".");
                try {
                    ah.putExtra("h_symbol", tokenReader.nextInt());
                } catch (Exception e) {
                    ah.putExtra("h_symbol", symbol);
                }
            } else {
                ah.putExtra("h_symbol", symbol);
            }

            ah.putExtra("h_last", Util.parseFloatOrNaN(t2.nextToken()));
            ah.putExtra("h_ch", Util.parseFloatOrNaN(t2.nextToken()));
            ah.putExtra("h_pct_ch", Util.parseFloatOrNaN(t2.nextToken()));

            ah.putExtra("a_symbol", t2.nextToken());
            ah.putExtra("a_last", Util.parseFloatOrNaN(t2.nextToken()));
            ah.putExtra("a_ch", Util.parseFloatOrNaN(t2.nextToken()));
            ah.putExtra("a_pct_ch", Util.parseFloatOrNaN(t2.nextToken()));

            // A missing or unparsable premium is stored as Float.NaN, so the row is still added.
            try {
                ah.putExtra("premium", t2.nextFloat());
            } catch (Exception e) {
                ah.putExtra("premium", Float.NaN);
            }
            list.add(ah);
        }
        response.putParcelableArrayListExtra("body", list);
        return response;
    }
}
