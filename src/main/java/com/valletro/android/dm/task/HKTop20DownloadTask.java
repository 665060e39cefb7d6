/*
 * Downloads a top-20 ranking list from one of three quote servers and turns it into Stock objects.
 * The request is signed with the member id and a server-time digest. Stocks come from a static
 * cache keyed by code, so the same objects are updated in place across downloads. buildUrls clears
 * that cache once per Request and marks the Request with cleared_cache. parseResponse maps
 * single-character replies to status codes. Otherwise it splits the reply on "#" into quote type,
 * an ignored part, the "="-separated stock list and a timestamp.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.AppUtils;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import app.common.LogonConfig;
import app.common.Util;
import app.common.RequestHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class HKTop20DownloadTask extends DataDownloadTask {

    /**
     * The quality extra indexes this array, so only 0, 1 and 2 are valid. Any other value throws
     * in buildUrls.
     */
    public static final String quoteServers[] = {"http://mpdata.marketapp.example/servlet/getMobileQuote", "http://fpdata.marketapp.example/servlet/getMobileQuote", "http://dpdata1.marketapp.example/servlet/getMobileQuote"};
    /**
     * Being static, this cache is shared by every instance of the task in the process.
     */
    private static SparseArray<Stock> stockCache = new SparseArray<Stock>();

    public HKTop20DownloadTask(Context context, Request request, RequestHandler callback, RequestHandler errorCallback) {
        super(context, request, callback, errorCallback);
    }

    @Override
    protected boolean validateParams(Request request) {
        boolean valid = true;
        if (!request.hasExtra("market_id")) {
            valid = false;
            Util.logDebug("HKTop20DownloadTask", "MISSING PARAMETER: market_id");
        }
        if (!request.hasExtra("category_id")) {
            valid = false;
            Util.logDebug("HKTop20DownloadTask", "MISSING PARAMETER: category_id");
        }
        if (!request.hasExtra("language")) {
            valid = false;
            Util.logDebug("HKTop20DownloadTask", "MISSING PARAMETER: language");
        }
        if (!request.hasExtra("quality")) {
            valid = false;
            Util.logDebug("HKTop20DownloadTask", "MISSING PARAMETER: quality");
        }
        return valid;
    }

    @Override
    protected String[] buildUrls(Request request) {
        // The flag is written back into the Request, so later buildUrls calls with the same
        // Request skip the clear and update the cached stocks.
        if (!request.getBooleanExtra("cleared_cache", false)) {
            Util.logInfo("HKTop20DownloadTask", "clean cached stock");
            clearCache();
            request.putExtra("cleared_cache", true);
        }
        StringBuilder url = new StringBuilder();
        url.append(quoteServers[request.getIntExtra("quality", 0)]);
        url.append("?type=23");
        url.append("&top=20");
        url.append("&ls=2");
        url.append("&stockid=").append(request.getIntExtra("market_id", 0));
        url.append("&category=").append(request.getStringExtra("category_id"));
        url.append("&lang=").append(LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
        // signQuery adds the u, t, d and a parameters after the fixed ranking parameters.
        url.append(signQuery(request.getStringExtra("member_id")));
        return new String[] {url.toString()};
    }

    @Override
    protected Response parseResponse(Request request, String... rawData) {
        Response ret = new Response();

        // Checked before tokenizing: empty gives 7, "1" gives 8, "A" gives 9, "B" gives 10, and
        // "C" gives 5. The raw text is the body in each case.
        if (rawData[0].equals("")) {
            ret.putExtra("status", 7);
            ret.putExtra("body", rawData[0]);
            return ret;
        } else if (rawData[0].equals("1")) {
            ret.putExtra("status", 8);
            ret.putExtra("body", rawData[0]);
            return ret;
        } else if (rawData[0].equals("A")) {
            ret.putExtra("status", 9);
            ret.putExtra("body", rawData[0]);
            return ret;
        } else if (rawData[0].equals("B")) {
            ret.putExtra("status", 10);
            ret.putExtra("body", rawData[0]);
            return ret;
        } else if (rawData[0].equals("C")) {
            ret.putExtra("status", 5);
            ret.putExtra("body", rawData[0]);
            return ret;
        }
        ret.putExtra("status", 0);
        ArrayList<Parcelable> body = new ArrayList<Parcelable>();

        Header header = new Header();
        TokenReader sets = TokenizerFactory.createAuto(rawData[0], "#");
        // The first set is the quote type. 3 becomes market 23, 10 becomes 24, and anything else
        // becomes 0, which is stored on every stock below.
        int qt = sets.nextInt();
        int market = 0;
        if (qt == 3) {
            market = 23;
        } else if (qt == 10) {
            market = 24;
        }
        // The second set is skipped. The third holds the stock records and the fourth holds the
        // list timestamp.
        sets.nextToken();
        TokenReader stocks = TokenizerFactory.createAuto(sets.nextToken(), "=");
        try {
            // If the timestamp is missing or unparsable, the response carries an empty body and
            // last_update 0, even when the stock list had records.
            header.putExtra("last_update", LogonConfig.dateTimeSecondsSlashFormat.parse(sets.nextToken()).getTime());
        } catch (Exception ee) {
            header.putExtra("last_update", 0L);
            ret.putParcelableArrayListExtra("body", body);
            ret.putExtra("header", header);
            return ret;
        }

        ret.putExtra("header", header);
        while (stocks.hasNext()) {
            // Each record is laid out as
            // code;desp;last;change;pct_change;volume;turnover;bid;ask;high;low;open;prev_close.
            TokenReader tokens = TokenizerFactory.createAuto(stocks.nextToken(), ";");
            int code = tokens.nextInt();
            // A cached Stock for this code is reused, so any field not set below keeps its value
            // from an earlier download.
            Stock stock = getOrCreateStock(code);
            stock.putExtra("desp", tokens.nextToken());
            stock.putExtra("market_id", market);
            stock.putExtra("last", Util.parseFloatOrNaN(tokens.nextToken()));
            stock.putExtra("change", Util.parseFloatOrNaN(tokens.nextToken()));
            stock.putExtra("pct_change", Util.parseFloatOrNaN(tokens.nextToken()));
            // Volume and turnover are cast to long, which drops any fractional part.
            stock.putExtra("volume", (long) Util.parseVolume(tokens.nextToken()));
            stock.putExtra("turnover", (long) Util.parseVolume(tokens.nextToken()));
            stock.putExtra("bid", Util.parseFloatOrNaN(tokens.nextToken()));
            stock.putExtra("ask", Util.parseFloatOrNaN(tokens.nextToken()));
            stock.putExtra("high", Util.parseFloatOrNaN(tokens.nextToken()));
            stock.putExtra("low", Util.parseFloatOrNaN(tokens.nextToken()));
            stock.putExtra("open", Util.parseFloatOrNaN(tokens.nextToken()));
            stock.putExtra("prev_close", Util.parseFloatOrNaN(tokens.nextToken()));
            // Every stock gets the single timestamp parsed for the whole list.
            stock.putExtra("last_update", header.getLongExtra("last_update", System.currentTimeMillis()));
            body.add(stock);
        }
        ret.putParcelableArrayListExtra("body", body);
        return ret;
    }

    /**
     * Empties the shared cache for all instances, not just this one.
     */
    public void clearCache() {
        stockCache.clear();
    }

    // Signs the request with the member id and the current server time (GMT+8)
    protected String signQuery(String memberId) {
        // A new formatter is made on each call, so no SimpleDateFormat is shared.
        DateFormat serverTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        serverTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String time = serverTimeFormat.format(new Date(AppUtils.getServerTime()));
        // The digest is the first eight characters of Util.sha1 over memberId, the fixed key and
        // the time, in upper case. A null memberId is joined as the text "null".
        String digest = Util.sha1(memberId + "YOUR_QUOTE_SIGN_KEY" + time).substring(0, 8).toUpperCase();
        StringBuilder ret = new StringBuilder();
        ret.append("&u=").append(memberId);
        ret.append("&t=").append(time);
        ret.append("&d=").append(digest);
        ret.append("&a=1");
        return ret.toString();
    }

    /**
     * On a cache miss a new Stock is made with only its code set, and it is stored so later
     * downloads reuse it.
     */
    protected Stock getOrCreateStock(int code) {
        Stock stock = stockCache.get(code);
        if (stock == null) {
            stock = new Stock();
            stock.putExtra("code", code);
            stockCache.put(code, stock);
        }
        return stock;
    }

}
