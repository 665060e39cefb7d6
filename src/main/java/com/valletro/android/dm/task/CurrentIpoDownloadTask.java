/*
 * Downloads the current IPO list for one language and turns the delimited text reply into IPO
 * parcelables. validateParams requires a language index, buildUrls turns it into a language name
 * in the query, and parseResponse cuts the first content string into records and fields.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.os.Parcelable;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.IPO;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.TokenizerFactory;
import com.valletro.util.TokenReader;

import java.text.ParseException;
import java.util.ArrayList;

public class CurrentIpoDownloadTask extends DataDownloadTask
{

    private static final String TAG = "CurrentIpoDownloadTask";

    public CurrentIpoDownloadTask(Context context, Request req, RequestHandler callback, RequestHandler timeoutCallback)
    {
        super(context, req, callback, timeoutCallback);
    }

    @Override
    protected boolean validateParams(Request req)
    {
        // The value is used as an index into LogonConfig.LANGUAGE_NAMES, so it has to fall inside
        // that array.
        if (!req.hasExtra("language"))
        {
            Util.logDebug(TAG, "MISSING PARAMETER: language");
            return false;
        }

        return true;
    }

    @Override
    protected String[] buildUrls(Request req)
    {
        // The index defaults to 0 when the extra is absent.
        String param = "?language=" + LogonConfig.LANGUAGE_NAMES[req.getIntExtra("language", 0)];
        return new String[]
    {
        "http://www.marketdata.example/apps/data/iphone/getcurrentipo.ashx" + param
};
    }

    @Override
    protected Response parseResponse(Request req, String... content)
    {

        Response res = new Response();

        // Bare "2" and "1" replies return at once with status 3 and 6 and the raw text as the
        // body.
        if (content[0].equals("2"))
        {
            res.putExtra("status", 3);
            res.putExtra("body", content[0]);
            return res;
        }

        if (content[0].equals("1"))
        {
            res.putExtra("status", 6);
            res.putExtra("body", content[0]);
            return res;
        }

        res.putExtra("status", 0);

        ArrayList<Parcelable> list = new ArrayList<Parcelable>();

        // only the part before the first '#' holds the records
        if (content[0].contains("#"))
        {
            // Text after the first '#' is dropped by overwriting content[0] with the first token,
            // so "r1|r2#tail" parses as "r1|r2".
            content[0] = TokenizerFactory.createAuto(content[0], "#").nextToken();
        }

        // Records are separated by '|' and the fields inside a record by ';'.
        TokenReader records = TokenizerFactory.createAuto(content[0], "|");

        while (records.hasNext())
        {
            TokenReader ipo = TokenizerFactory.createAuto(records.nextToken(), ";");

            IPO item = new IPO();
            // Fields are read strictly by position, fourteen per record in this order, so a record
            // with a missing or extra field shifts every later value onto the wrong key.
            item.putExtra("code", ipo.nextInt());
            item.putExtra("name", ipo.nextToken());
            item.putExtra("inductry_name", ipo.nextToken());
            item.putExtra("offer_day", ipo.nextToken());
            item.putExtra("offer_price", ipo.nextToken());
            item.putExtra("lotsize", Util.parseLongOrMin(ipo.nextToken()));
            item.putExtra("entry_fee", Util.parseFloatOrNaN(ipo.nextToken()));
            try
            {
                // The token is read before it is parsed, so a bad date still uses up its field and
                // the fields after it stay aligned; only listed_date is then left unset. A good
                // date is stored in epoch milliseconds.
                item.putExtra("listed_date", LogonConfig.DIVIDEND_DATE_FORMAT.parse(ipo.nextToken()).getTime());
            }
            catch (ParseException ex)
            {
                ex.printStackTrace();
            }
            item.putExtra("market_price", ipo.nextToken());
            item.putExtra("trade_currency", ipo.nextToken());
            item.putExtra("industry_code", ipo.nextToken());

            item.putExtra("transaction_levy", Util.parseFloatOrNaN(ipo.nextToken()));
            item.putExtra("ex_trade_fee", Util.parseFloatOrNaN(ipo.nextToken()));
            item.putExtra("upper_limit", Util.parseFloatOrNaN(ipo.nextToken()));

            list.add(item);
        }

        res.putParcelableArrayListExtra("body", list);

        return res;
       }
}
