/*
 * Requests the upcoming IPO list for a language and parses the JSON array into IPO entries. Each
 * entry may carry a list of grey-market items. The status starts at 0 and becomes 3 on any
 * exception. The body list is attached in both cases, so after a failure it holds every IPO parsed
 * before the error.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.IPO;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import convert.CountParser;

/**
 * <p>Download List of Upcoming IPOs with Grey Market Data</p>
 */
public class UpcomingIpoDownloadTask extends DataDownloadTask {
    public UpcomingIpoDownloadTask(Context context, Request request, RequestHandler onSuccess, RequestHandler onError) {
        super(context, request, onSuccess, onError);
    }

    @Override
    protected boolean validateParams(Request request) {
        // Only language is required, because the URL carries no other parameter.
        if (!request.hasExtra("language")) {
            Util.logDebug("UpcomingIpoDownloadTask", "MISSING PARAMETER: " + "language");
            return false;
        }
        return true;
    }

    @Override
    protected String[] buildUrls(Request request) {
        // The language extra, default 0, indexes LogonConfig.languageCodes.
        String params1 = "?lang=" + (LogonConfig.languageCodes[request.getIntExtra("language", 0)]);

        return new String[] {
            "http://wdata.quotes.example/apps/GetUpcomingIPOGM.ashx" + params1
        };
    }

    @Override
    protected Response parseResponse(Request request, String... body) {
        Response response = new Response();

        // The list is created outside the try block so that it can be attached as the body even
        // when parsing stops partway through.
        ArrayList<IPO> list = com.google.common.collect.Lists.newArrayList();
        try {
            response.putExtra("status", 0);

            JSONArray jsonArray = new JSONArray(body[0]);

            for (int i = 0; i < jsonArray.length(); i++) {
                IPO ipo = new IPO();
                // A non-object element gives null here, and the next line then throws, which ends
                // parsing with status 3.
                JSONObject objectList = jsonArray.optJSONObject(i);

                // "ListingDate" is stored twice: as raw text in offer_day and as parsed
                // milliseconds in listed_date below.
                ipo.putExtra("code", CountParser.INSTANCE.parse(objectList.optString("Symbol")));
                ipo.putExtra("name", objectList.optString("Desp"));
                ipo.putExtra("inductry_name", objectList.optString("IndustryDesp"));
                ipo.putExtra("listing_price", objectList.optString("ListingPrice"));
                ipo.putExtra("offer_day", objectList.optString("ListingDate"));
                ipo.putExtra("offer_price", objectList.optString("OfferingPrice"));
                ipo.putExtra("application_close_date", objectList.optString("ApplicationClose"));

                // Thousands separators are stripped before parsing, so "1,000" is parsed as
                // "1000". Other numeric fields are parsed without stripping commas.
                ipo.putExtra("lotsize", Util.parseLongOrMin(objectList.optString("Lotsize").replaceAll(",", "")));
                ipo.putExtra("entry_fee", Util.parseFloatOrNaN(objectList.optString("EntryFee").replaceAll(",", "")));

                try{
                    // ListingDate is parsed with LogonConfig.dateSlashFormat into epoch
                    // milliseconds. On a ParseException only listed_date is left unset.
                    ipo.putExtra("listed_date", LogonConfig.dateSlashFormat.parse(objectList.optString("ListingDate")).getTime());
                }catch (ParseException parseException){
                    // listed_date stays unset when the date cannot be parsed
                }
                ipo.putExtra("industry_code", objectList.optString("IndustryCode"));
                ipo.putExtra("transaction_levy", Util.parseFloatOrNaN(objectList.optString("TransactionLevy")));
                ipo.putExtra("ex_trade_fee", Util.parseFloatOrNaN(objectList.optString("HKEXTradingFee")));
                ipo.putExtra("upper_limit", Util.parseFloatOrNaN(objectList.optString("UpperLimit")));

                JSONArray gmArray = objectList.optJSONArray("GM");
                // gm_data is set only when a non-empty "GM" array exists. Null elements inside it
                // are skipped.
                if (gmArray != null && gmArray.length() > 0) {
                    ArrayList<IPO.GreyMarketItem> gmList = com.google.common.collect.Lists.newArrayList();
                    for (int j = 0; j < gmArray.length(); j++) {
                        JSONObject gmObj = gmArray.optJSONObject(j);
                        if (gmObj != null) {
                            IPO.GreyMarketItem gmItem = new IPO.GreyMarketItem();
                            gmItem.name = gmObj.optString("Symbol");
                            gmItem.stockCode = gmObj.optString("ExCode");
                            gmItem.offerStart = gmObj.optString("LaunchDate");
                            gmItem.offerEnd = gmObj.optString("StartTime");
                            gmItem.listingDate = gmObj.optString("EndTime");
                            gmItem.remark = gmObj.optString("LastUpdate");
                            // priceRange and status are read from the parent IPO object, not from
                            // the grey-market element, so every item in gmList gets the same two
                            // values.
                            gmItem.priceRange = objectList.optString("Lotsize");
                            gmItem.status = objectList.optString("Desp");
                            gmList.add(gmItem);
                        }
                    }
                    ipo.putExtra("gm_data", gmList);
                }

                list.add(ipo);
            }
        } catch(Exception ex) {
            Util.logError("UpcomingIpoDownloadTask", ex);
            response.putExtra("status", 3);
        }
        // The body is attached after the try block, so it is present for both status 0 and status
        // 3.
        response.putParcelableArrayListExtra("body", list);
        return response;
    }
}
