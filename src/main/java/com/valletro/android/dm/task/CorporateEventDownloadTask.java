/*
 * Fetches corporate events either for one stock code or for a date, and turns the reply's
 * delimited text into a sorted list of CorporateEvent objects. buildUrls picks the query by
 * whether code is nonzero. parseResponse first screens the bare replies "2" and "1", then takes an
 * optional quality header before a '#', then splits records on '|' and fields on ';'. Each
 * record's field order after the five shared fields must match the event type given in its first
 * field. The list is sorted with CorporateEventComparator before being put in the response body.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.os.Parcelable;

import com.valletro.android.dm.model.CorporateEvent;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.mwinner.util.CorporateEventComparator;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class CorporateEventDownloadTask extends DataDownloadTask {

    public CorporateEventDownloadTask(Context context, Request request, RequestHandler successHandler, RequestHandler errorHandler) {
        super(context, request, successHandler, errorHandler);
    }

    @Override
    protected boolean validateParams(Request request) {
        boolean ok = true;

        if (!request.hasExtra("language")) {
            ok = false;
            Util.logDebug("CorporateEventDownloadTask", "MISSING PARAMETER: language");
        }

        if (!request.hasExtra("date")) {
            ok = false;
            Util.logDebug("CorporateEventDownloadTask", "MISSING PARAMETER: date");
        }

        if (!request.hasExtra("data_type")) {
            ok = false;
            Util.logDebug("CorporateEventDownloadTask", "MISSING PARAMETER: data_type");
        }

        if (!request.hasExtra("code")) {
            ok = false;
            Util.logDebug("CorporateEventDownloadTask", "MISSING PARAMETER: code");
        }

        return ok;
    }

    @Override
    protected String[] buildUrls(Request request) {
        StringBuilder b = new StringBuilder();
        b.append("http://portal.example/apps/data/iphone/getcorpeventscdf.ashx");
        // language is an index into LogonConfig.languageCodes, defaulting to 0.
        b.append("?language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);

        // A nonzero code selects the per-stock query, zero-padded to five digits so 5 becomes
        // 00005, with period defaulting to 1; a code of 0 selects the date query instead.
        if (request.getIntExtra("code", 0) != 0) {
            b.append("&symbol=" + String.format(java.util.Locale.US, "%05d", request.getIntExtra("code", 0)));
            b.append("&period=" + request.getIntExtra("period", 1));
        } else {
            // old_api only switches the parameter name between date and fromdate; the date string
            // is sent as given.
            if (request.getBooleanExtra("old_api", false)) {
                b.append("&date=" + request.getStringExtra("date"));
            } else {
                b.append("&fromdate=" + request.getStringExtra("date"));
            }
        }

        b.append("&datatype=" + request.getIntExtra("data_type", 0));

        return new String[] {b.toString()};

    }

    @Override
    protected Response parseResponse(Request request, String... params) {
        Response response = new Response();

        // The exact replies "2" and "1" are not parsed as records; they give statuses 3 and 6 with
        // the raw text as body.
        if (params[0].equals("2")) {
            response.putExtra("status", 3);
            response.putExtra("body", params[0]);
            return response;
        } else if (params[0].equals("1")) {
            response.putExtra("status", 6);
            response.putExtra("body", params[0]);
            return response;
        }

        response.putExtra("status", 0);

        CorporateEvent event;
        Header header = new Header();
        // With a '#', the first section becomes the header's quality and the next section replaces
        // params[0] as the record text; the header is put in the response even when it stays
        // empty.
        if (params[0].contains("#")) {
            TokenReader sections = TokenizerFactory.createAuto(params[0], "#");
            header.putExtra("quality", sections.nextToken());
            params[0] = sections.nextToken();
        }
        response.putExtra("header", header);

        ArrayList<CorporateEvent> list = new ArrayList<CorporateEvent>();
        // Every record starts with type, title, date, symbol and name, in that order; a failed
        // date parse only prints the stack trace and leaves event_date unset.
        TokenReader mainReader = TokenizerFactory.createAuto(params[0], "|");
        String record;
        String symbolText;
        while (mainReader.hasNext()) {
            record = mainReader.nextToken();
            TokenReader subReader = TokenizerFactory.createAuto(record, ";");

            event = new CorporateEvent();

            String eventType = subReader.nextToken();
            event.putExtra("event_type", eventType);
            event.putExtra("event_title", subReader.nextToken());

            try {
                Date date = LogonConfig.dateFormat.parse(subReader.nextToken());
                event.putExtra("event_date", date.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }

            symbolText = subReader.nextToken();
            // A symbol such as 700.HK keeps only its first dot-separated part read as an int; a
            // plain symbol goes through Integer.parseInt, whose NumberFormatException is not
            // caught here.
            if (symbolText.contains(".")) {
                TokenReader symbolParts = TokenizerFactory.createAuto(symbolText, ".");
                event.putExtra("symbol", symbolParts.nextInt());
            } else {
                event.putExtra("symbol", Integer.parseInt(symbolText));
            }

            event.putExtra("name", subReader.nextToken());

            // RA adds period; DA adds type, ex date, details, pay date and close date; CR adds
            // price, method, particulars and two percentages; SSSM adds details; any other type
            // keeps only the shared fields.
            if (eventType.equals("RA")) {
                event.putExtra("period", subReader.nextToken());
            } else if (eventType.equals("DA")) {
                event.putExtra("type", subReader.nextToken());
                // Ex and pay dates use the slash format and fall back to 0 when unparseable, while
                // close_date stays a raw string.
                try {
                    Date date = LogonConfig.dateSlashFormat.parse(subReader.nextToken());
                    event.putExtra("ex_date", date.getTime());
                } catch (Exception e) {
                    event.putExtra("ex_date", 0L);
                }
                event.putExtra("details", subReader.nextToken());
                try {
                    Date date = LogonConfig.dateSlashFormat.parse(subReader.nextToken());
                    event.putExtra("pay_date", date.getTime());
                } catch (ParseException e) {
                    event.putExtra("pay_date", 0L);
                }
                event.putExtra("close_date", subReader.nextToken());
            } else if (eventType.equals("CR")) {
                // Unparseable numbers become Float.NaN, so one bad field does not drop the record.
                try {
                    event.putExtra("place_price", subReader.nextFloat());
                } catch (Exception e) {
                    event.putExtra("place_price", Float.NaN);
                }

                event.putExtra("fund_raising_method", subReader.nextToken());
                event.putExtra("fund_raising_particular", subReader.nextToken());

                try {
                    // Commas are removed before parsing, so "1,234.5" is stored as 1234.5.
                    event.putExtra("exist_pct", Float.parseFloat(subReader.nextToken().replaceAll(",", "")));
                } catch (Exception e) {
                    event.putExtra("exist_pct", Float.NaN);
                }

                try {
                    event.putExtra("enlarged_pct", Float.parseFloat(subReader.nextToken().replaceAll(",", "")));
                } catch (Exception e) {
                    event.putExtra("enlarged_pct", Float.NaN);
                }
            } else if (eventType.equals("SSSM")) {
                event.putExtra("details", subReader.nextToken());
            }
            list.add(event);
        }

        Collections.sort(list, new CorporateEventComparator());

        response.putParcelableArrayListExtra("body", list);
        return response;
    }
}
