/*
 * Downloads an A/H top 20 quote list as XML and turns each Quote element into a Stock.
 * validateParams requires the market_id, category_id and language extras. buildUrls picks one of
 * two endpoints by the quality extra and appends those extras as query parameters. parseResponse
 * parses the XML text in params[0], reads each Quote's children by position, and returns the Stock
 * list as the body along with a Header holding the first stock's last_update. Any exception while
 * parsing turns the response into status 5, with the raw text as its body.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.AppUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class is responsible to implement a background task for retrieving
 * A/H top 20 data.
 */
@Deprecated
public class AhTop20Task extends DataDownloadTask {

    public AhTop20Task(Context context, Request request, RequestHandler requestHandler,
            RequestHandler errorRequestHandler) {
        super(context, request, requestHandler, errorRequestHandler);
    }

    @Override
    protected boolean validateParams(final Request request) {
        // All three checks run even after one fails, so every missing extra is logged before false
        // is returned.
        boolean result = true;
        if (!request.hasExtra("market_id")) {
            Util.logDebug("AHTop20DownloadTask", "MISSING PARAMETER: market_id");
            result = false;
        }
        if (!request.hasExtra("category_id")) {
            Util.logDebug("AHTop20DownloadTask", "MISSING PARAMETER: category_id");
            result = false;
        }
        if (!request.hasExtra("language")) {
            Util.logDebug("AHTop20DownloadTask", "MISSING PARAMETER: language");
            result = false;
        }

        return result;
    }

    @Override
    protected String[] buildUrls(final Request request) {
        final StringBuilder builder = new StringBuilder();
        builder.append("http://wdata.marketdata.example/datafeed/");
        // A missing quality extra defaults to 2, so the getdelaytop20 endpoint is used unless the
        // request sets some other value.
        if (request.getIntExtra("quality", 2) == 2) {
            builder.append("getdelaytop20.ashx");
        } else {
            builder.append("getrttop20.ashx");
        }
        builder.append(
                "?market_id=" + request.getStringExtra("market_id"));
        // The language extra is an index into LogonConfig.languageCodes; the default index 0
        // applies only when the extra is absent, which validateParams already rejects.
        builder.append(
                "&language="
                        + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
        builder.append(
                "&categoryid=" + request.getStringExtra("category_id"));
        // Request XML format
        builder.append("&format=1");
        builder.append("&appversion=").append("6.58.1");
        return new String[]{builder.toString()};
    }

    @Override
    protected Response parseResponse(final Request request, final String... params) {
        Response response = new Response();
        try {
            // Status starts at 0 and is overwritten by the catch below if any later step throws;
            // the Stock list is attached only after every quote parsed, so a partial list is never
            // returned.
            response.putExtra("status", 0);
            final ArrayList<Stock> objects = new ArrayList<>();
            DocumentBuilderFactory dbfBulder = DocumentBuilderFactory.newInstance();
            try {
                // With this feature on, the parser rejects documents that carry a DOCTYPE
                // declaration; parsers without the feature throw ParserConfigurationException,
                // which is ignored so parsing still goes ahead.
                dbfBulder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // not every parser supports this feature
            }
            DocumentBuilder dbBuilder = dbfBulder.newDocumentBuilder();
            // The text is encoded as UTF-8 bytes before parsing, and getElementsByTagName searches
            // every descendant of the root, so Quote elements are collected in document order at
            // any depth.
            Element element = dbBuilder.parse(new ByteArrayInputStream(params[0].getBytes("UTF-8"))).getDocumentElement();
            NodeList quotes = element.getElementsByTagName("Quote");
            String marketID = request.getStringExtra("market_id");
            for (int i = 0; i < quotes.getLength(); ++i) {
                // Fields are read by child position 0 to 14, so each Quote needs at least 15 child
                // nodes in this order with no whitespace text nodes between them; a missing
                // position gives a null item, and the resulting exception ends in status 5.
                NodeList quoteItems = quotes.item(i).getChildNodes();
                Stock object = new Stock();
                object.putExtra("code", AppUtils.parseIntSafe(quoteItems.item(0).getTextContent()));
                // The exchange comes from the request's market_id, not from the quote: HKCONNECT
                // and SZHKCONNECT map to HK, SHCONNECT to SH, SZCONNECT to SZ, and any other id
                // falls back to HK.
                switch (marketID) {
                    case "HKCONNECT":
                    case "SZHKCONNECT":
                        object.putExtra("exchange", "HK");
                        break;
                    case "SHCONNECT":
                        object.putExtra("exchange", "SH");
                        break;
                    case "SZCONNECT":
                        object.putExtra("exchange", "SZ");
                        break;
                    default:
                        object.putExtra("exchange", "HK");
                        break;
                }
                object.putExtra("desp", quoteItems.item(1).getTextContent());
                object.putExtra("last", Util.parseFloatOrNaN(quoteItems.item(2).getTextContent()));
                object.putExtra("change", Util.parseFloatOrNaN(quoteItems.item(3).getTextContent()));
                object.putExtra("pct_change", Util.parseFloatOrNaN(quoteItems.item(4).getTextContent()));
                object.putExtra("prev_close", Util.parseFloatOrNaN(quoteItems.item(5).getTextContent()));
                object.putExtra("high", Util.parseFloatOrNaN(quoteItems.item(6).getTextContent()));
                object.putExtra("low", Util.parseFloatOrNaN(quoteItems.item(7).getTextContent()));
                object.putExtra("open", Util.parseFloatOrNaN(quoteItems.item(8).getTextContent()));
                // Volume and turnover come from Util.parseVolume and are cast to long before being
                // stored.
                object.putExtra("volume", (long) Util.parseVolume(quoteItems.item(9).getTextContent()));
                object.putExtra("turnover", (long) Util.parseVolume(quoteItems.item(10).getTextContent()));
                object.putExtra("bid", Util.parseFloatOrNaN(quoteItems.item(11).getTextContent()));
                object.putExtra("ask", Util.parseFloatOrNaN(quoteItems.item(12).getTextContent()));
                object.putExtra("period_high_low", AppUtils.parseIntSafe(quoteItems.item(13).getTextContent()));
                // last_update is stored as epoch milliseconds parsed with
                // LogonConfig.dateTimeFormat; a ParseException here fails the whole response
                // through the outer catch.
                object.putExtra("last_update", LogonConfig.dateTimeFormat.parse(quoteItems.item(14).getTextContent()).getTime());
                // Every stock gets the fixed market_id 999, not the request's market_id string.
                object.putExtra("market_id", 999);
                objects.add(object);
            }
            Header header = new Header();
            // The header's timestamp comes only from the first quote; with zero quotes it is 0L,
            // and with three quotes the first one's last_update is used.
            header.putExtra("last_update", objects.isEmpty() ? 0L : objects.get(0).getLongExtra("last_update", 0L));
            response.putExtra("header", header);
            response.putParcelableArrayListExtra("body", objects);
        } catch (final Exception exception) {
            Util.logError("AHTop20DownloadTask", exception);
            response.putExtra("status", 5);
            // On failure the body holds the raw response text instead of a Stock list, so callers
            // must check status before reading body as a list.
            response.putExtra("body", params[0]);
        }
        return response;
    }

}
