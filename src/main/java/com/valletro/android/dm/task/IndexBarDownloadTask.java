/*
 * Fetches quotes for a fixed set of market indices and returns them as Stock objects. buildUrls
 * splits the requested integer codes into batches, maps each code to a quote symbol, and adds a
 * time-stamped user hash to every URL. parseResponse parses each returned XML document and fills
 * in prices. Stock objects come from a static cache shared by every instance, keyed by code. That
 * cache is emptied once per request, the first time buildUrls runs, so each later parse updates
 * the same objects instead of creating new ones.
 */
package com.valletro.android.dm.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;

import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.AppUtils;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The IndexBarDownloadTask instances class will be logic responsible for
 * market info data retrieving.
 */
public class IndexBarDownloadTask extends DataDownloadTask {

    /**
     * Static, so it is shared by all IndexBarDownloadTask instances. It maps an integer code to
     * the one Stock object handed out for it until clearStockCache runs.
     */
    private static SparseArray<Stock> stockCache = new SparseArray<Stock>();

    /**
     * Creates a new instance.
     *
     * @param context The context to be used.
     * @param requests The request to be processed.
     * @param onPre The callback that will run before this task is executed.
     * @param onPost The callback that will run after this task has completed.
     */
    public IndexBarDownloadTask(Context context, Request requests, RequestHandler onPre, RequestHandler onPost) {
        super(context, requests, onPre, onPost);
    }

    @Override
    protected boolean validateParams(Request request) {
        boolean isValid = true;

        if (!request.hasExtra("language")) {
            isValid = false;
            Util.logDebug("IndexBarDownloadTask", "MISSING PARAMETER: language");
        }

        if (!request.hasExtra("code_list")) {
            isValid = false;
            Util.logDebug("IndexBarDownloadTask", "MISSING PARAMETER: code_list");
        }

        if (!request.hasExtra("quality")) {
            isValid = false;
            Util.logDebug("IndexBarDownloadTask", "MISSING PARAMETER: quality");
        }

        return isValid;
    }

    @Override
    protected String[] buildUrls(Request request) {
        // The cleared_cache flag is stored on the request, so if buildUrls runs again for the same
        // request, the cache is not emptied a second time.
        if (!request.getBooleanExtra("cleared_cache", false)) {
            Util.logInfo("IndexBarDownloadTask", "clean cached stock");
            clearStockCache();
            request.putExtra("cleared_cache", true);
        }
        int lang = request.getIntExtra("language", 0);

        String foldername;
        int jlist;

        // The language index picks both the host letter and the jlist number put in the group
        // suffix: 0 gives a and 9, 1 gives s and 8, and any other value gives t and 7.
        switch (lang) {
            case 0:
                jlist = 9;
                foldername = "a";
                break;
            case 1:
                jlist = 8;
                foldername = "s";
                break;
            default:
                jlist = 7;
                foldername = "t";
                break;
        }

        // Build URL string
        List<String> requestUrls = new ArrayList<String>();

        String baseUrlAccessToken = "http://quote[language].example/g2ce/Quote/getQuote";

        String rawUrl = baseUrlAccessToken.replace("[language]", foldername);

        ArrayList<Integer> codelist = request.getIntegerArrayListExtra("code_list");
        int quality = request.getIntExtra("quality", 2);

        int start = 0;
        int limit;

        // Low quality only fetches the first 20 codes in the first batch
        if (quality != 1) {
            limit = codelist.size();
        } else {
            limit = Math.min(codelist.size(), 20);
        }
        StringBuilder sbStockList;

        String extraParams;
        List<Integer> subList;
        StringBuilder sbUrl;

        while (start < codelist.size()) {

            sbUrl = new StringBuilder();
            sbUrl.append(rawUrl);

            sbStockList = new StringBuilder();

            // subList's end is exclusive, so a batch covers codes from start up to limit minus
            // one.
            subList = codelist.subList(start, limit);

            for (Integer stockCode : subList) {
                if (sbStockList.length() != 0) {
                    sbStockList.append(",");
                }

                // Only these four codes map to a symbol. Any other code adds nothing to the symbol
                // list, though it can still cause a separator comma to be added.
                switch (stockCode) {
                    case 110000:
                        sbStockList.append("HSI.HK");
                        break;
                    case 110010:
                        sbStockList.append("HSCEI.HK");
                        break;
                    case 110078:
                        sbStockList.append("HSTECH.HK");
                        break;
                    case 2000001:
                        sbStockList.append("000001.SH");
                        break;
                }
            }

            // The group ends with the jlist chosen from the language, followed by the fixed values
            // 10 and -1.
            sbStockList.append("|" + jlist + ",10,-1");

            sbUrl.append("?grp0=");

            try {
                // The symbol list, including its commas and the pipe, is URL-encoded as one value.
                // If encoding throws, the error is logged and grp0 is left empty.
                sbUrl.append(URLEncoder.encode(sbStockList.toString(), "UTF-8"));
            } catch (Exception e) {
                Util.logError("IndexBarDownloadTask", e);
            }

            sbUrl.append("&format=xml");

            // The user, time and digest parameters are rebuilt for each batch URL, so batches
            // built in different seconds can carry different timestamps.
            extraParams = buildQuerySuffix(request.getStringExtra("member_id"));
            sbUrl.append(extraParams);

            requestUrls.add(sbUrl.toString());
            start += subList.size();
            // The first batch is up to 20 codes at quality 1, or all codes otherwise; every later
            // batch holds up to 30. Example: 50 codes at quality 1 give batches 0 to 19 and 20 to
            // 49. At quality 2 they give one batch of 0 to 49.
            limit = Math.min(start + 30, codelist.size());
        }

        return requestUrls.toArray(new String[requestUrls.size()]);
    }

    @Override
    protected Response parseResponse(Request request, String... result) {

        Response response = new Response();
        Stock stock;
        int code;
        float last;
        long turnover;
        float change;
        float prevclose;
        ArrayList<Stock> arrStock = null;

        try {
            response.putExtra("status", 0);
            arrStock = new ArrayList<Stock>();
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Using factory get an instance of document builder
            DocumentBuilder db = dbf.newDocumentBuilder();
            // parse using document builder. Now we have access to XML
            // document
            for (int r = 0; r < result.length; r++) {
            // Each response string is passed through Util.decodeUtf8 before parsing, and the
            // results are read in the same order as the URLs.
            Document doc = db.parse(new ByteArrayInputStream(Util.decodeUtf8(result[r]).getBytes("UTF-8")));
            Element document = doc.getDocumentElement();
            NodeList groups = document.getChildNodes();
            // Only the first child of the root is read as the group; each child of that group is
            // one quote.
            NodeList group = groups.item(0).getChildNodes();
            NodeList data;
            Node value;

            for (int i = 0; i < group.getLength(); i++) {
                // These are reset for each quote, so a field missing from one quote reads as 0
                // instead of the previous quote's value.
                code = 0;
                turnover = 0;
                prevclose = 0;
                last = 0;

                data = group.item(i).getChildNodes();
                for (int j = 0; j < data.getLength(); j++) {
                    value = data.item(j);
                    if ("s0".equals(value.getNodeName())) {
                        code = Integer.parseInt(value.getTextContent());
                    } else if ("r1".equals(value.getNodeName())) {
                        prevclose = Util.parseFloatOrNaN(value.getTextContent());
                    } else if ("r2".equals(value.getNodeName())) {
                        last = Util.parseFloatOrNaN(value.getTextContent());
                    } else if ("r6".equals(value.getNodeName())) {
                        turnover = Util.parseLongOrMin(value.getTextContent());
                    }
                }
                // Example: r1 of 100 and r2 of 102 give a change of 2 and a pct_change of 2 / 100
                // * 100 = 2.
                change = last - prevclose;

                // The cached Stock is updated in place, so any earlier holder of the same object
                // sees the new prices.
                stock = getCachedStock(code);
                stock.putExtra("prev_close", prevclose);
                stock.putExtra("last", last);
                stock.putExtra("turnover", turnover);
                stock.putExtra("change", change);
                stock.putExtra("pct_change", change / prevclose * 100);

                arrStock.add(stock);
            }
            }

        } catch (Exception e1) {
            // Any failure in any response drops every quote parsed so far. The result is status 5,
            // an empty header, and the raw first response as the body.
            Util.logError("IndexBarDownloadTask", e1);

            response.putExtra("header", new Header());
            response.putExtra("status", 5);
            response.putExtra("body", result[0]);
            return response;
        }

        Header header = new Header();
        response.putExtra("header", header);
        response.putParcelableArrayListExtra("body", arrStock);

        return response;
    }

    /**
     * Empties the shared cache for all instances, so the next parse creates fresh Stock objects.
     */
    public void clearStockCache() {
        stockCache.clear();
    }

    /**
     * The timestamp comes from AppUtils.getServerTime, formatted as yyyyMMddHHmmss in GMT+8. The
     * digest is the first 8 characters of the SHA-1 of the user id, a fixed string and that
     * timestamp, upper-cased. The user id goes into the URL without encoding.
     */
    @SuppressLint("SimpleDateFormat")
    protected String buildQuerySuffix(String userid) {

        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMddHHmmss");
        formatter1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String time = formatter1.format(new Date(AppUtils.getServerTime()));

        String sHash = Util.sha1((userid + "HASH_SALT_PLACEHOLDER" + time));
        String shash2 = sHash.substring(0, 8).toUpperCase();

        String encUser = "&u=" + userid;
        String encToken = "&t=" + time;
        String encDigest = "&d=" + shash2;

        return encUser + encToken + encDigest;
    }

    /**
     * Creates and caches a Stock on the first request for a code, with only its code set. Later
     * calls return that same object.
     */
    protected Stock getCachedStock(int code) {
        Stock stock = stockCache.get(code);
        if (stock == null) {
            stock = new Stock();
            stock.putExtra("code", code);

            stockCache.put(code, stock);
        }
        return stock;
    }
}
