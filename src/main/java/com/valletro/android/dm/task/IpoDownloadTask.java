/*
 * Fetches IPO events for one language, year and month and parses the delimited text reply into a
 * list of IPO items. validateParams logs each missing extra before failing, and buildUrls builds a
 * single URL. parseResponse maps the reply codes "2" and "1" to statuses 3 and 6, and otherwise
 * splits the body into records.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import app.common.Util;
import app.common.RequestHandler;

import com.valletro.android.dm.model.IPO;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.text.ParseException;
import java.util.ArrayList;

public class IpoDownloadTask extends DataDownloadTask {

    public IpoDownloadTask(final Context context, final Request request,
            final RequestHandler callback, final RequestHandler listener) {
        super(context, request, callback, listener);
    }

    @Override
    protected boolean validateParams(final Request request) {
        // All three checks run even after one fails, so every missing parameter gets logged.
        boolean result = true;
        if (!request.hasExtra("language")) {
            Util.logDebug("IPOCalendarDownloadTask", "MISSING PARAMETER: language");
            result = false;
        }
        if (!request.hasExtra("year")) {
            Util.logDebug("IPOCalendarDownloadTask", "MISSING PARAMETER: year");
            result = false;
        }
        if (!request.hasExtra("month")) {
            Util.logDebug("IPOCalendarDownloadTask", "MISSING PARAMETER: month");
            result = false;
        }

        return result;
    }

    @Override
    protected String[] buildUrls(final Request request) {
        String language = "?language="
                + LogonConfig.languageCodes[request.getIntExtra("language", 0)];
        String year = "&year=" + request.getStringExtra("year");
        String month = "&month=" + request.getStringExtra("month");
        // Only one URL is built, so only responses[0] is parsed.
        return new String[] {"http://www.valletro.com/apps/data/iphone/getipoevents.ashx" + language + year + month};
    }

    @Override
    protected Response parseResponse(final Request request, final String... responses) {
        Response res = new Response();

        // The exact bodies "2" and "1" are checked before any splitting; anything else counts as
        // data with status 0.
        if (responses[0].equals("2")) {
            res.putExtra("status", 3);
            res.putExtra("body", responses[0]);
            return res;
        } else if (responses[0].equals("1")) {
            res.putExtra("status", 6);
            res.putExtra("body", responses[0]);
            return res;
        }

        res.putExtra("status", 0);
        // Keep only the part before the first '#'
        if (responses[0].contains("#")) {
            responses[0] = TokenizerFactory.createAuto(responses[0], "#").nextToken();
        }

        ArrayList<IPO> body = new ArrayList<>();
        // Records are split on '|' and fields on ';'. For example, "D1;T1;N1|D2;T2;N2#x" becomes
        // two items, each with date, type and name in that order.
        TokenReader tokenizer = TokenizerFactory.createAuto(responses[0], "|");

        while (tokenizer.hasNext()) {
            TokenReader tokenizer1 = TokenizerFactory.createAuto(tokenizer.nextToken(), ";");

            IPO item = new IPO();
            try {
                // event_date holds epoch milliseconds. An unparsable date is only printed; the
                // item is still added without it, and its type and name are read as usual.
                item.putExtra("event_date", LogonConfig.dateFormat.parse(tokenizer1.nextToken())
                        .getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            item.putExtra("event_type", tokenizer1.nextToken());
            item.putExtra("name", tokenizer1.nextToken());

            body.add(item);
        }
        res.putParcelableArrayListExtra("body", body);

        return res;
    }

}
