/*
 * Searches stock names by keyword within one or more markets and returns matching Stock objects.
 * buildUrls adds the language, encoded keyword and market list to a base URL. parseResponse reads
 * each Stock element's code and description. A code's detected market decides whether it is stored
 * as an int, as a negated int, or as a string.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.util.StockCodes;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StockNameDownloadTask extends WdataDownloadTask {

    /**
     * Built from getBaseUrl when each instance is constructed, after the superclass constructor
     * has run.
     */
    private final String apiUrl = getBaseUrl() + "/apps/getstockname.ashx?format=xml";

    public StockNameDownloadTask(Context context, Request requests, RequestHandler onPre, RequestHandler onPost) {
        super(context, requests, onPre, onPost);
    }

    @Override
    protected boolean validateParams(Request request) {
        boolean isValid = true;
        if (!request.hasExtra("language")) {
            isValid = false;
            Util.logDebug("StockNameDownloadTask", "MISSING PARAMETER: language");
        }

        if (!request.hasExtra("keyword")) {
            isValid = false;
            Util.logDebug("StockNameDownloadTask", "MISSING PARAMETER: keyword");

        }

        if (!request.hasExtra("market_id")) {
            isValid = false;
            Util.logDebug("StockNameDownloadTask", "MISSING PARAMETER: market_id");
        }

        return isValid;
    }

    @Override
    protected String[] buildUrls(Request request) {
        // Build URL string
        StringBuilder url = new StringBuilder();
        url.append(apiUrl);
        int lang = request.getIntExtra("language", 0);
        url.append("&language=" + LogonConfig.languageCodes[lang]);


        // If encoding throws, the keyword parameter is left out entirely and the request is still
        // sent.
        try {
            url.append("&keyword=" + Util.urlEncode(request.getStringExtra("keyword"), "UTF-8"));
        } catch (Exception e) {
        }

        int marketId = request.getIntExtra("market_id", 1);

        // Market ids map to lists: 1 is hk, 2 is sh,sz, 3 is hk,sh,sz, 7 is us, and 8 is all four.
        // Any other id sends an empty market value.
        String mkt = "";

        if (marketId == 1) {
            mkt = "hk";
        } else if (marketId == 2) {
            mkt = "sh,sz";
        } else if (marketId == 7) {
            mkt = "us";
        } else if (marketId == 3) {
            mkt = "hk,sh,sz";
        } else if (marketId == 8) {
            mkt = "hk,sh,sz,us";
        }

        url.append("&market=" + mkt);
        url.append("&appversion=" + "6.58.1");

        return new String[]{url.toString()};
    }

    @Override
    protected Response parseResponse(Request request, String... result) {

        Response response = new Response();
        ArrayList<Stock> arrStock = new ArrayList<Stock>();

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Using factory get an instance of document builder
            DocumentBuilder db = dbf.newDocumentBuilder();

            // parse using document builder. Now we have access to XML document
            Document doc = db.parse(new ByteArrayInputStream(result[0].getBytes("UTF-8")));
            Element document = doc.getDocumentElement();

            // An error_code element gives status 6, with the raw XML as the body instead of a
            // list.
            if (document.getElementsByTagName("error_code").item(0) != null) {
                response.putExtra("status", 6);
                response.putExtra("body", result[0]);
                return response;
            }

            response.putExtra("status", 0);

            org.w3c.dom.NodeList listNode = document.getElementsByTagName("Stock");

            for (int i = 0; i < listNode.getLength(); i++) {
                String sCode;
                Stock s = new Stock();
                NodeList nodeSet = listNode.item(i).getChildNodes();
                // The first child node is taken as the code and the second as the description.
                // This relies on the server sending no whitespace text nodes between them.
                sCode = nodeSet.item(0).getTextContent().trim();
                StockCodes.Market market = StockCodes.detectMarket(sCode);
                // The sign of the int code tells the markets apart. HK and SH codes are stored as
                // parsed, and SZ codes are negated, so a parsed 2 becomes -2. US codes stay
                // strings after markAsStockCode.
                switch (market){
                    case HK:
                    case SH:
                        s.putExtra("code", AppUtils.parseIntSafe(sCode));
                        break;
                    case SZ:
                        s.putExtra("code", AppUtils.parseIntSafe(sCode) * -1);
                        break;
                    case US:
                        s.markAsStockCode().putExtra("code", sCode);
                        s.putExtra("us_code", sCode);
                        break;
                    default:
                        break;
                }

                // us_code is set to the raw code for every market, not only US.
                s.putExtra("us_code", sCode);
                // HTML entities in the description are unescaped before it is stored.
                s.putExtra("desp", Util.unescapeHtml(nodeSet.item(1).getTextContent()));
                arrStock.add(s);
            }// end for

        } catch (Exception e1) {
            // Any failure discards every parsed stock. The response then has status 6 and an empty
            // list as the body.
            e1.printStackTrace();
            arrStock.clear();
            response.putExtra("status", 6);
        }

        response.putParcelableArrayListExtra("body", arrStock);
        return response;
    }
}
