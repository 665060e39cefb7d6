/*
 * Fetches the quote for the other listing of a cross-listed stock and compares it with the
 * caller's own price. buildUrls formats the code for its detected market and picks a host letter
 * from the language. It then adds the grp0 quote group, text format and signed parameters.
 * parseResponse takes the first record of the first quote group and chooses the delayed or live
 * price. It converts that price into the caller's market currency using the exchange-rate and
 * ADR-ratio extras, and stores it as last_2 with a percentage premium. Any exception while parsing
 * yields status 3 with no body.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.net.Uri;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.util.StockCodes;

import app.common.Util;
import app.common.RequestHandler;
import news.parse.StockParser;
import quote.QuoteRecord;
import quote.QuoteResponse;

import java.util.ArrayList;

public class CrossListingQuoteDownloadTask extends DataDownloadTask {

    public CrossListingQuoteDownloadTask(Context context, Request request, RequestHandler callback, RequestHandler errorCallback) {
        super(context, request, callback, errorCallback);
    }

    @Override
    protected boolean validateParams(Request request) {
        boolean valid = true;
        if (!request.hasExtra("code")) {
            valid = false;
            Util.logDebug(tag, "MISSING PARAMETER: code");
        }
        if (!request.hasExtra("language")) {
            valid = false;
            Util.logDebug(tag, "MISSING PARAMETER: language");
        }
        return valid;
    }

    @Override
    protected String[] buildUrls(Request request) {
        String lang = "";
        int language = request.getIntExtra("language", 0);
        // Language 0 maps to "a", 1 to "s", and any other value to "t". The letter replaces the
        // [language] placeholder in the host name.
        if (language == 0) {
            lang = "a";
        } else if (language == 1) {
            lang = "s";
        } else {
            lang = "t";
        }
        // Quote group for the cross-listed symbol: "<symbol>|<symbol>,131,6,2,7"
        Object values[] = {
                StockCodes.formatCode("" + request.getStringExtra("code"),
                        StockCodes.detectMarket(request.getStringExtra("code"))), "131", "6", "2"};
        Uri.Builder uri = Uri.parse("posthttp://fc[language]data.marketapp.example/g2ce/Quote/getQuote"
                .replace("[language]", lang)).buildUpon();
        // The four values fill the four %s slots in order, so a formatted code C becomes
        // "C|131,6,2,7".
        uri.appendQueryParameter("grp0", String.format("%s|%s,%s,%s,7", values));

        uri.appendQueryParameter("format", "text");
        // The member_id extra and a fixed key go to the base class's appendSignedParams, which
        // adds the signing parameters to the same builder.
        appendSignedParams(uri, request.getStringExtra("member_id"), "YOUR_G2CE_SIGN_KEY");
        return new String[] { uri.toString() };
    }

    @Override
    protected Response parseResponse(Request request, String... rawData) {
        Response ret = new Response();

        try {
            // Status 0 is set first, and the catch block overwrites it with 3 on any failure
            // below.
            ret.putExtra("status", 0);

            // The order of these names tells StockParser how to label the reply's columns. The
            // record lookups below fetch fields by these exact names.
            ArrayList<String> titles = com.google.common.collect.Lists.newArrayList(new String[] { "symbol",

                            "currency", "exchange", "data_quality", "timestamp",

                            "prev_close", "last", "trade_log_10","last_2", "trading_session", "market_status"
                    }
            );

            // first record of the first quote group
            QuoteRecord record = (QuoteRecord) ((QuoteResponse) StockParser.instance
                    .parseRecordsWithOrders(rawData[0], titles, null, null).get(0)).getRecords().get(0);
            Util.logVerbose(tag, "underlying: " + record);

            // Each rate defaults to 1, so a missing rate leaves the price unconverted in that
            // direction.
            float rateHKDtoRmb = request.getFloatExtra("ex_rate_hkd_to_rmb", 1);
            float rateHKDtoUsd = request.getFloatExtra("ex_rate_hkd_to_usd", 1);
            float rateUsdToRmb = request.getFloatExtra("ex_rate_usd_to_rmb", 1);

            Stock stock = new Stock().markAsStockCode();
            String code;
            String market;
            String currency;
            boolean isDelay;

            // A data_quality above 0 marks the quote as delayed. last_2 and trade_log_10 then
            // replace last and timestamp as the price and update time.
            isDelay = record.getInt("data_quality") > 0;
            code = record.getString("symbol");
            // The market comes from the request and is the caller's own listing. The code comes
            // from the record and is the other listing, whose suffix names its exchange.
            market = request.getStringExtra("market_id");
            currency = record.getString("currency");

            if (isDelay) {
                stock.putExtra("is_delay", true);
                stock.putExtra("last", record.getFloat("last_2"));
                stock.putExtra("last_update", record.getString("trade_log_10"));
            } else {
                stock.putExtra("last", record.getFloat("last"));
                stock.putExtra("last_update", record.getString("timestamp"));
            }

            // Everything from the last "." is cut off, so "600000.SH" becomes "600000". A symbol
            // with no "." makes substring throw, which ends in status 3.
            stock.putExtra("code", code.substring(0, code.lastIndexOf(".")));
            stock.putExtra("currency", currency);

            /*
            exchange

                    HK -> SH, SZ, US
                    SH, SZ -> HK, US
                    US -> HK, SH, SZ
            */
            float stockPrice = request.getFloatExtra("last", 0);
            // stockPrice is the caller's price in its own currency, and adrRatio defaults to 1. If
            // last is missing, stockPrice is 0, and the float division below gives infinity or NaN
            // rather than throwing.
            float adrRatio = request.getFloatExtra("adr_conversion_ratio", 1);
            float convertedToHKD;
            float price;
            if ("HK".equalsIgnoreCase(market)) {
                stock.putExtra("market_status", record.getString("trading_session"));
                if (code.endsWith("SH") || code.endsWith("SZ")) {
                    // The RMB price is turned into HKD. For example, 10 RMB at a rate of 0.9 gives
                    // 11.11 HKD. With an HK price of 12 the premium is (12 - 11.11) / 11.11 * 100,
                    // about 8.0.
                    convertedToHKD = stock.getFloatExtra("last", 0) / rateHKDtoRmb;
                    stock.putExtra("last_2", convertedToHKD);
                    stock.putExtra("premium", (stockPrice - convertedToHKD) / convertedToHKD * 100f);
                } else if (code.endsWith("US")) {
                    // The USD price is divided by the HKD-to-USD rate to get HKD, then multiplied
                    // by the ADR ratio to match one HK share.
                    price = ((stock.getFloatExtra("last", 0) / rateHKDtoUsd) * adrRatio);
                    Util.logWarning(tag, "[ADR] update=" + price);
                    stock.putExtra("last_2", price);
                    stock.putExtra("premium", (stockPrice - price) / price * 100f);
                }
            } else if ("SH".equalsIgnoreCase(market) || "SZ".equalsIgnoreCase(market)) {
                stock.putExtra("market_status", record.getString("trading_session"));
                if (code.endsWith("HK")) {
                    // When the caller is on SH or SZ, the premium is measured the other way round:
                    // the other listing's converted price relative to the caller's price.
                    price = stock.getFloatExtra("last", 0) * rateHKDtoRmb;
                    stock.putExtra("last_2", price);
                    stock.putExtra("premium", (price - stockPrice) / stockPrice * 100f);
                } else if (code.endsWith("US")) {
                    price = ((stock.getFloatExtra("last", 0) * rateUsdToRmb) * adrRatio);
                    stock.putExtra("last_2", price);
                    stock.putExtra("premium", (price - stockPrice) / stockPrice * 100f);
                }
            } else if ("US".equalsIgnoreCase(market)) {
                // For a US caller, market_status comes from the record's market_status field
                // instead of trading_session.
                stock.putExtra("market_status", record.getString("market_status"));
                if (code.endsWith("HK")) {
                    // The HKD price is converted to USD and divided by the ADR ratio. A market
                    // other than HK, SH, SZ or US sets no last_2, premium or market_status.
                    price = ((stock.getFloatExtra("last", 0) * rateHKDtoUsd) / adrRatio);
                    stock.putExtra("last_2", price);
                    stock.putExtra("premium", (price - stockPrice) / stockPrice * 100f);
                } else if (code.endsWith("SH") || code.endsWith("SZ")) {
                    price = ((stock.getFloatExtra("last", 0) / rateUsdToRmb) / adrRatio);
                    stock.putExtra("last_2", price);
                    stock.putExtra("premium", (stockPrice - price) / price * 100f);
                }
            }

            // The body is always a one-element list holding the built Stock.
            ret.putParcelableArrayListExtra("body", com.google.common.collect.Lists.newArrayList(
                    new Stock[] { stock }
            ));
        } catch (Exception e) {
            Util.logError(tag, e);
            ret.putExtra("status", 3);
        }
        return ret;
    }
}
