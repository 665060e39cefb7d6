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
        b.append("?language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);

        if (request.getIntExtra("code", 0) != 0) {
            b.append("&symbol=" + String.format(java.util.Locale.US, "%05d", request.getIntExtra("code", 0)));
            b.append("&period=" + request.getIntExtra("period", 1));
        } else {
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

        CorporateEvent c;
        Header h = new Header();
        if (params[0].contains("#")) {
            TokenReader reader2 = TokenizerFactory.createAuto(params[0], "#");
            h.putExtra("quality", reader2.nextToken());
            params[0] = reader2.nextToken();
        }
        response.putExtra("header", h);

        ArrayList<CorporateEvent> list = new ArrayList<CorporateEvent>();
        TokenReader mainReader = TokenizerFactory.createAuto(params[0], "|");
        String t1;
        String t2;
        while (mainReader.hasNext()) {
            t1 = mainReader.nextToken();
            TokenReader subReader = TokenizerFactory.createAuto(t1, ";");

            c = new CorporateEvent();

            String eventType = subReader.nextToken();
            c.putExtra("event_type", eventType);
            c.putExtra("event_title", subReader.nextToken());

            try {
                Date date = LogonConfig.dateFormat.parse(subReader.nextToken());
                c.putExtra("event_date", date.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }

            t2 = subReader.nextToken();
            if (t2.contains(".")) {
                TokenReader r2 = TokenizerFactory.createAuto(t2, ".");
                c.putExtra("symbol", r2.nextInt());
            } else {
                c.putExtra("symbol", Integer.parseInt(t2));
            }

            c.putExtra("name", subReader.nextToken());

            if (eventType.equals("RA")) {
                c.putExtra("period", subReader.nextToken());
            } else if (eventType.equals("DA")) {
                c.putExtra("type", subReader.nextToken());
                try {
                    Date date = LogonConfig.dateSlashFormat.parse(subReader.nextToken());
                    c.putExtra("ex_date", date.getTime());
                } catch (Exception e) {
                    c.putExtra("ex_date", 0L);
                }
                c.putExtra("details", subReader.nextToken());
                try {
                    Date date = LogonConfig.dateSlashFormat.parse(subReader.nextToken());
                    c.putExtra("pay_date", date.getTime());
                } catch (ParseException e) {
                    c.putExtra("pay_date", 0L);
                }
                c.putExtra("close_date", subReader.nextToken());
            } else if (eventType.equals("CR")) {
                try {
                    c.putExtra("place_price", subReader.nextFloat());
                } catch (Exception e) {
                    c.putExtra("place_price", Float.NaN);
                }

                c.putExtra("fund_raising_method", subReader.nextToken());
                c.putExtra("fund_raising_particular", subReader.nextToken());

                try {
                    c.putExtra("exist_pct", Float.parseFloat(subReader.nextToken().replaceAll(",", "")));
                } catch (Exception e) {
                    c.putExtra("exist_pct", Float.NaN);
                }

                try {
                    c.putExtra("enlarged_pct", Float.parseFloat(subReader.nextToken().replaceAll(",", "")));
                } catch (Exception e) {
                    c.putExtra("enlarged_pct", Float.NaN);
                }
            } else if (eventType.equals("SSSM")) {
                c.putExtra("details", subReader.nextToken());
            }
            list.add(c);
        }

        Collections.sort(list, new CorporateEventComparator());

        response.putParcelableArrayListExtra("body", list);
        return response;
    }
}
