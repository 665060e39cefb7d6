/*
 * Downloads delayed index quotes for one market as XML and turns each index element into an Index
 * object held in a shared cache. buildUrls clears the static cache once per request and builds one
 * URL from the request's data_type, market_id and language extras. parseResponse then reads the
 * child nodes of each index element by position, fills the cached Index, and returns the list with
 * a header holding the newest last_update. Because the cache is static, every instance shares it,
 * and a symbol seen again returns the same object, updated in place.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.os.Parcelable;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Index;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

@Deprecated
public class IndexDownloadTask extends DataDownloadTask {

    /**
     * Looked up by the data_type extra: data_type 0 sends datatype=1, while 1 and 2 both send
     * datatype=0.
     */
    public static final String[] dataTypeValues = {"1", "0", "0"};
    /**
     * Keyed by symbol text and shared by all instances; entries stay until clearCache runs.
     */
    private static Map<String, Index> indexCache;

    static {
        indexCache = new HashMap<String, Index>();
    }

    public IndexDownloadTask(Context context, Request request, RequestHandler successCallback, RequestHandler errorCallback) {
        super(context, request, successCallback, errorCallback);
    }

    /*
     * (non-Javadoc)
     * @see com.valletro.android.dm.task.DataDownloadTask#validateParams(com.valletro.android.dm.model.Request)
     */
    @Override
    protected boolean validateParams(Request request) {
        // Checks every parameter instead of stopping at the first gap, so each missing one is
        // logged; the result is false if any is absent.
        boolean result = true;

        if (!request.hasExtra("language")) {
            result = false;
            Util.logDebug("IndexDownloadTask", "MISSING PARAMETER: language");
        }

        if (!request.hasExtra("data_type")) {
            result = false;
            Util.logDebug("IndexDownloadTask", "MISSING PARAMETER: data_type");
        }

        if (!request.hasExtra("market_id")) {
            result = false;
            Util.logDebug("IndexDownloadTask", "MISSING PARAMETER: market_id");
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.valletro.android.dm.task.DataDownloadTask#buildUrls(com.valletro.android.dm.model.Request)
     */
    @Override
    protected String[] buildUrls(Request request) {
        // The flag stored on the request means the cache is cleared only the first time URLs are
        // built for this request, so later calls for the same request keep the cached Index
        // objects.
        if (!request.getBooleanExtra("cleared_cache", false)) {
            clearCache();
            request.putExtra("cleared_cache", true);
        }

        StringBuilder url = new StringBuilder();
        url.append("http://www.marketdata.example/apps/data/iphone/");
        url.append("getdelayindex.ashx");

        // market 3 is requested from the server as market 7
        int marketId = request.getIntExtra("market_id", 0);
        if (marketId == 3) {
            marketId = 7;
        }

        url.append("?datatype=" + dataTypeValues[request.getIntExtra("data_type", 0)]);

        url.append("&market_id=" + marketId);

        url.append("&Language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);

        return new String[]{url.toString()};
    }

    /*
     * (non-Javadoc)
     * @see com.valletro.android.dm.task.DataDownloadTask#parseResponse(com.valletro.android.dm.model.Request,
     * java.lang.String[])
     */
    @Override
    protected Response parseResponse(Request request, String... responses) {
        Response response = new Response();

        List<Index> data = new ArrayList<Index>();
        Header header = new Header();
        long lastUpdate = 0L;

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            // responses[0] is the downloaded XML body.
            Document dom = factory.newDocumentBuilder().parse(
                    new ByteArrayInputStream(responses[0].getBytes("UTF-8")));
            Element root = dom.getDocumentElement();

            // An error_code element anywhere in the document marks failure: status 6 with the raw
            // XML as body, and no indices are parsed.
            if (root.getElementsByTagName("error_code").item(0) != null) {

                response.putExtra("status", 6);
                response.putExtra("body", responses[0]);

                return response;
            } else {
                response.putExtra("status", 0);
            }

            Index index;
            NodeList indexNodes = root.getElementsByTagName("index");
            NodeList indexNode;
            for (int i = 0, length = indexNodes.getLength(); i < length; i++) {
                // Fields are read by child position, so this relies on the children having no
                // whitespace text nodes between them: item 0 is the symbol, 1 the description, 2
                // to 10 prices, 11 turnover and 12 the update time.
                indexNode = indexNodes.item(i).getChildNodes();

                // Reuses the cached Index for this symbol, so values from an earlier response are
                // overwritten field by field.
                index = getOrCreateIndex(indexNode.item(0).getTextContent());

                index.putExtra("desp", indexNode.item(1).getTextContent());

                index.putExtra("last", Float.valueOf(indexNode.item(2).getTextContent()));
                index.putExtra("change", Float.valueOf(indexNode.item(3).getTextContent()));
                index.putExtra("pct_change", Float.valueOf(indexNode.item(4).getTextContent()));

                index.putExtra("high", Float.valueOf(indexNode.item(5).getTextContent()));
                index.putExtra("low", Float.valueOf(indexNode.item(6).getTextContent()));
                index.putExtra("_1_month_high", Float.valueOf(indexNode.item(7).getTextContent()));
                index.putExtra("_1_month_low", Float.valueOf(indexNode.item(8).getTextContent()));
                index.putExtra("52_week_high", Float.valueOf(indexNode.item(9).getTextContent()));
                index.putExtra("52_week_low", Float.valueOf(indexNode.item(10).getTextContent()));

                index.putExtra("turnover", (long) Util.parseVolume(indexNode.item(11).getTextContent()));

                index.putExtra("last_update", LogonConfig.dateTimeFormat.parse(indexNode.item(12).getTextContent()).getTime());

                // Keeps the newest timestamp across all indices; it stays 0 when the response has
                // no index elements.
                if (index.getLongExtra("last_update", 0L) > lastUpdate) {
                    lastUpdate = index.getLongExtra("last_update", 0L);
                }

                // market 3 carries an extra region column before open/prev_close
                int offset = 0;
                if (request.getIntExtra("market_id", 0) == 3) {
                    offset = 1;
                    index.putExtra("region", indexNode.item(13).getTextContent());
                }

                // Uses the market_id from the request, not the 7 sent in the URL; for market 3,
                // open is item 14 and prev_close is item 15.
                index.putExtra("open", Float.valueOf(indexNode.item(13 + offset).getTextContent()));
                index.putExtra("prev_close", Float.valueOf(indexNode.item(14 + offset).getTextContent()));

                float lastValue = index.getFloatExtra("last", 0f);
                float prevCloseValue = index.getFloatExtra("prev_close", 0f);
                // A zero change from the server is recomputed from last and prev_close; for
                // example, last 105 and prev_close 100 give a change of 5 and, below, a pct_change
                // of 5.
                if (index.getFloatExtra("change", 0f) == 0f) {
                    index.putExtra("change", lastValue - prevCloseValue);
                }

                if (index.getFloatExtra("pct_change", 0f) == 0f) {
                    index.putExtra("pct_change", (lastValue - prevCloseValue) / prevCloseValue * 100f);
                }

                // Stores the requested id, so market 3 stays 3 here.
                index.putExtra("market_id", request.getIntExtra("market_id", -1));

                data.add(index);
            }
            header.putExtra("last_update", lastUpdate);
        } catch (Exception e) {
            e.printStackTrace();
            // A parse, number-format or date failure drops all partial results and returns status
            // 6 with the raw body, the same as a server error.
            response.putExtra("status", 6);
            response.putExtra("body", responses[0]);

            return response;
        }

        // The body list follows the order of the index elements in the document.
        response.putParcelableArrayListExtra("body", (ArrayList<? extends Parcelable>) data);
        response.putExtra("header", header);

        return response;
    }

    public void clearCache() {
        indexCache.clear();
    }

    /**
     * A new entry starts with only the symbol set and is added to the shared cache before it is
     * returned.
     */
    protected Index getOrCreateIndex(String id) {
        Index result = indexCache.get(id);
        if (result == null) {
            result = new Index();
            result.putExtra("symbol", id);
            indexCache.put(id, result);
        }
        return result;
    }
}
