/*
 * Searches stocks by keyword and turns the JSON reply into Stock items. validateParams requires
 * language, page_size and keyword, and buildUrls puts them in the query with type and platform.
 * parseResponse maps each result map's short keys onto Stock extras, storing HK and CN codes as
 * ints and other markets' codes as strings.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.AppUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import app.common.LogonConfig;
import app.common.RequestHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class StockSearchTask extends DataDownloadTask {

    public StockSearchTask(Context context, Request request,
                           RequestHandler successHandler, RequestHandler errorHandler) {
        super(context, request, successHandler, errorHandler);
    }

    @Override
    protected boolean validateParams(Request request) {

        if (!request.hasExtra("language")) {
            AppUtils.trackEvent(tag, "MISSING language");
            return false;
        }

        if (!request.hasExtra("page_size")) {
            AppUtils.trackEvent(tag, "MISSING page_size");
            return false;
        }

        if (!request.hasExtra("keyword")) {
            AppUtils.trackEvent(tag, "MISSING keyword");
            return false;
        }

        return true;

    }

    @Override
    protected String[] buildUrls(Request request) {

        Uri.Builder b = Uri.parse("http://data.example/apps/getstocksearch2.ashx").buildUpon();

        b.appendQueryParameter("keyword", request.getStringExtra("keyword"));
        b.appendQueryParameter("pagesize", "" + request.getIntExtra("page_size", 30));
        b.appendQueryParameter("lang", LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
        // type is not required and defaults to 1.
        b.appendQueryParameter("type", "" + request.getIntExtra("type", 1));
        b.appendQueryParameter("platform", "android");
        b.appendQueryParameter("appversion", "6.58.1");

        return new String[] { b.build().toString() };

    }

    @Override
    protected Response parseResponse(Request request, String... params) {

        Response response = new Response();

        // The exact reply "-999" gives status 3 with no body; any other reply is read by a lenient
        // Gson as a list of string maps.
        if ("-999".equals(params[0])) {
            response.putExtra("status", 3);
            return response;
        }

        response.putExtra("status", 0);

        ArrayList<Parcelable> stockList = new ArrayList<Parcelable>();

        Gson gson = new GsonBuilder().disableHtmlEscaping().setLenient().create();
        Type listType = new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType();
        ArrayList<HashMap<String, String>> dataList   = gson.fromJson(params[0], listType);
        // Gson yields null for an empty reply, so an empty list is used and the body is empty.
        if (dataList == null) dataList = new ArrayList<HashMap<String, String>>();
        for (HashMap<String, String> data : dataList) {
            Stock stock = new Stock();
            String marketId = data.get("m");
            // For HK or CN, s becomes an int code through AppUtils.parseIntSafe; for any other
            // market, including a missing m, code holds the raw string and stock_code_type is set
            // to 1.
            if ("HK".equalsIgnoreCase(marketId) || "CN".equalsIgnoreCase(marketId)) {
                int code = AppUtils.parseIntSafe(data.get("s"));
                stock.putExtra("code", code);
            } else {
                stock.putExtra("us_code", data.get("s"));
                stock.putExtra("code", data.get("s"));
                stock.putExtra("stock_code_type", 1);
            }
            // us_code is written for every market, so HK and CN stocks also carry their code as a
            // string here.
            stock.putExtra("us_code", data.get("s"));
            stock.putExtra("exchange", data.get("ex"));
            stock.putExtra("market_id", data.get("m"));
            stock.putExtra("desp", data.get("n"));

            stock.putExtra("is_ipo", "1".equals(data.get("ipo")));
            // The gm fields are copied only for IPO entries, where ipo is exactly "1".
            if (stock.getBooleanExtra("is_ipo", false)) {
                stock.putExtra("gm_field_1", data.get("ac"));
                stock.putExtra("gm_field_2", data.get("gm"));
                stock.putExtra("gm_field_3", data.get("ld"));
            }
            stockList.add(stock);
        }

        // The list is stored with putExtra rather than putParcelableArrayListExtra, unlike the
        // other tasks.
        response.putExtra("body", stockList);

        return response;

    }

}
