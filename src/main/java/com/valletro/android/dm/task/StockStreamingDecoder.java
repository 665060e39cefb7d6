/*
 * Decodes a line-based stock stream protocol for an Android download manager: it turns
 * subscription requests into '#'-separated command lines, parses incoming messages into cached
 * Stock records, and routes each result to the listeners registered for it. Listeners are grouped
 * per stream id: 0 for the index feed, and an id built from the stock code and the feed kind
 * (live, broker, transaction) for stocks. processResponse updates the shared stock cache and
 * rewrites the request's feed_message and code extras so that onResponse can find the right
 * listener group. Unsubscribe requests (feed kinds 5 to 7), readiness checks and delete messages
 * prune listeners that are no longer ready, and they drop a cached stock once none of its three
 * streams has a listener left. The language chosen in processRequest is kept in a static field
 * that later decoding of stock names reads.
 */
package com.valletro.android.dm.task;

import android.util.SparseArray;

import com.valletro.android.dm.DownloadManager;
import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.Util;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The decoder for the raw messages received from the stock stream.
 */
public class StockStreamingDecoder extends StreamingDecoder {

    /**
     * Index code whose cached record is paired with HSIF_INDEX_CODE: when either of the two
     * indices updates, the other's last price is used to compute the pre_dis value stored on the
     * HSIF_INDEX_CODE record.
     */
    private static final int HSI_INDEX_CODE = 110000;

    private static final int HSIF_INDEX_CODE = 221000;

    /**
     * Every index request shares this stream id. Stock stream ids from getStreamStockId are at
     * least 9 for any positive code, so they never collide with 0.
     */
    private static final int INDEX_STREAM_ID = 0;

    /**
     * Language codes written into subscribe lines; STREAMING_LANGUAGE below maps the request's
     * numeric language extra onto them.
     */
    private static final String STREAMING_LANGUAGE_EN = "E";

    private static final String STREAMING_LANGUAGE_TC = "C";

    private static final String STREAMING_LANGUAGE_SC = "G";

    /**
     * First '#' field of an incoming message, which selects the index, quote or delete branch in
     * processResponse.
     */
    private static final char MESSAGE_INDEX = 'A';

    private static final char MESSAGE_QUOTE = 'Q';

    private static final char MESSAGE_DELETE = 'D';

    /**
     * Second field of a delete message, naming which kind of subscription ended; processResponse
     * maps these to feed_message 5, 6 and 7.
     */
    private static final char TYPE_LIVE = 'L';

    private static final char TYPE_BROKER = 'B';

    private static final char TYPE_TRANSACTION = 'T';

    /**
     * Second field of a quote message. The update kinds only apply to a stock that is already
     * cached, while the three first-response kinds create the cache entry.
     */
    private static final char CONTENT_FREE_TEXT = 'F';

    private static final char CONTENT_LIVE_STOCK_DATA = 'L';

    private static final char CONTENT_BROKER_BID_QUEUE = 'B';

    private static final char CONTENT_BROKER_ASK_QUEUE = 'A';

    private static final char CONTENT_ORDER_BID_QUEUE = 'Q';

    private static final char CONTENT_ORDER_ASK_QUEUE = 'P';

    private static final char CONTENT_TRADE_TICKER = 'T';

    private static final char CONTENT_PREV_CLOSE = 'C';

    /**
     * Second field of an index message that carries index data; CONTENT_INDEX_UNKNOWN is answered
     * with status 12 instead.
     */
    private static final char CONTENT_INDEX_INFO = 'I';

    private static final char CONTENT_WARRANT_DATA = 'M';

    private static final char CONTENT_FIRST_RESPONSE_LIVE = 'X';

    private static final char CONTENT_FIRST_RESPONSE_BROKER = 'Y';

    private static final char CONTENT_FIRST_RESPONSE_TRANSACTION = 'Z';

    /**
     * Tested against the third field of an index message, not the content type, so sharing a
     * letter with CONTENT_FREE_TEXT causes no clash.
     */
    private static final char CONTENT_FIRST_RESPONSE_INDEX = 'F';

    private static final char CONTENT_INDEX_UNKNOWN = 'K';

    /**
     * Indexed by the request's language extra: 0 gives the English code, 1 the SC code and 2 the
     * TC code. updateStockInfoBlock uses the same numbering when it decodes names (1 as GB, 2 as
     * Big5). A language value outside 0 to 2 makes processRequest throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] STREAMING_LANGUAGE = new String[] {
        STREAMING_LANGUAGE_EN, STREAMING_LANGUAGE_SC, STREAMING_LANGUAGE_TC
    };

    private static final String TAG = "StockStreamingTask";

    /**
     * Cache of parsed records keyed by stock or index code. Records persist across messages, so
     * each update block only overwrites the fields it carries and derived values can use fields
     * from earlier blocks.
     */
    private SparseArray<Stock> mListStock;

    /**
     * Listener groups keyed by stream id. Each group maps a request to the listener that
     * registered it; a listener keeps at most one request per group.
     */
    private SparseArray<Map<Request, OnResponseListener>> mListResponseListener;

    /**
     * Used only by isReady, which sends an unsubscribe request through it when a stream has no
     * ready listener left.
     */
    private StreamingDownloadTask mStreamingManager;

    /**
     * Constructs an instance bound to the given streaming task.
     */
    public StockStreamingDecoder(StreamingDownloadTask streamingManager) {
        super();
        mListStock = new SparseArray<Stock>();
        mListResponseListener = new SparseArray<Map<Request, OnResponseListener>>();
        // Both caches start empty; records appear only when first responses or index messages are
        // parsed.
        mStreamingManager = streamingManager;
    }

    /**
     * Registers a listener for feed kinds 0 to 3, or handles an unsubscribe for kinds 5 to 7. An
     * unsubscribe removes its request from the matching group, then checks all three stock groups
     * for ready listeners and drops the cached stock when none remain. Other feed kinds are
     * ignored.
     */
    @Override
    public void updateStreamRequestListener(Request request, OnResponseListener listener) {

        // A missing feed_message or code yields -1. With an unknown kind, getStreamStockId returns
        // -1, and the switch below has no case for it.
        int feedMessageType = request.getIntExtra("feed_message", -1);
        int stockCode = request.getIntExtra("code", -1);
        Map<Request, OnResponseListener> mapListener = null;
        int streamId;
        // Index requests all share stream 0 regardless of code; stock kinds 1 to 3 and their
        // unsubscribe kinds 5 to 7 map to the same id, so an unsubscribe finds the group its
        // subscribe created.
        if (feedMessageType == 0) {
            streamId = INDEX_STREAM_ID;
        } else {
            streamId = getStreamStockId(stockCode, feedMessageType);
        }
        Set<Request> requestKey;
        switch (feedMessageType) {
            case 0:
            case 1:
            case 2:
            case 3:

                // A null listener registers nothing, and no group is created for it.
                if (listener != null) {
                    mapListener = mListResponseListener.get(streamId);
                    if (mapListener == null) {
                        mapListener = new HashMap<Request, OnResponseListener>();
                        mListResponseListener.put(streamId, mapListener);
                    }

                    // add code to clear repeat request
                    requestKey = new HashSet<Request>(mapListener.keySet());
                    // Entries are scanned through a copy of the key set because entries are
                    // removed inside the loop. Any earlier request held by the same listener is
                    // dropped, so re-registering replaces the old request instead of adding a
                    // second entry.
                    for (Request loopRequest : requestKey) {
                        if (listener.equals(mapListener.get(loopRequest))) {
                            mapListener.remove(loopRequest);
                        }
                    }

                    Util.e(TAG, "add mapListener: " + streamId + " listener: " + listener);
                    // The new request becomes the key; an equal request already present has its
                    // listener overwritten.
                    mapListener.put(request, listener);
                }
                break;
            case 5:
            case 6:
            case 7:
                // check the listener existing first, if yes, don't remove it and the stock.
                mapListener = mListResponseListener.get(streamId);
                // Only this exact request is removed here; other listeners on the same stream stay
                // registered.
                if (mapListener != null) {
                    mapListener.remove(request);
                }

                // Starts false, so the live-stream check always runs. Each later check runs only
                // when no earlier stream had a ready listener, and a group found empty after
                // pruning is removed from the listener table.
                boolean haveListener = false;
                Map<Request, OnResponseListener> mapListener1; // add for checking stock is used

                if (!haveListener) {
                    // Checks the live stream (kind 1) of the same stock, whatever kind is being
                    // unsubscribed.
                    streamId = getStreamStockId(stockCode, 1);
                    mapListener1 = mListResponseListener.get(streamId);
                    if (mapListener1 != null && !mapListener1.isEmpty()) {
                        requestKey = new HashSet<Request>(mapListener1.keySet());
                        for (Request key : requestKey) {
                            // Listeners that report not ready for their own request are removed
                            // while scanning; any ready one marks the stock as still in use.
                            if (mapListener1.get(key).isReady(key)) {
                                haveListener = true;
                            } else {
                                mapListener1.remove(key);
                            }
                        }
                    } // end if (mapListener1 != null && !mapListener1.isEmpty())
                    // Groups left empty, or never created, are removed so the listener table holds
                    // no empty entries.
                    if (mapListener1 == null || mapListener1.isEmpty()) {
                        mListResponseListener.remove(streamId);
                    }
                }

                if (!haveListener) {
                    streamId = getStreamStockId(stockCode, 2);
                    mapListener1 = mListResponseListener.get(streamId);
                    if (mapListener1 != null && !mapListener1.isEmpty()) {
                        requestKey = new HashSet<Request>(mapListener1.keySet());
                        for (Request key : requestKey) {
                            if (mapListener1.get(key).isReady(key)) {
                                haveListener = true;
                            } else {
                                mapListener1.remove(key);
                            }
                        }
                    } // end if (mapListener1 != null && !mapListener1.isEmpty())
                    if (mapListener1 == null || mapListener1.isEmpty()) {
                        mListResponseListener.remove(streamId);
                    }
                }

                if (!haveListener) {
                    streamId = getStreamStockId(stockCode, 3);
                    mapListener1 = mListResponseListener.get(streamId);
                    if (mapListener1 != null && !mapListener1.isEmpty()) {
                        requestKey = new HashSet<Request>(mapListener1.keySet());
                        for (Request key : requestKey) {
                            if (mapListener1.get(key).isReady(key)) {
                                haveListener = true;
                            } else {
                                mapListener1.remove(key);
                            }
                        }
                    } // end if (mapListener1 != null && !mapListener1.isEmpty())
                    if (mapListener1 == null || mapListener1.isEmpty()) {
                        mListResponseListener.remove(streamId);
                    }
                }

                // None of the three streams has a ready listener, so the cached record is dropped
                // and a later first response rebuilds it.
                if (!haveListener) {
                    Util.e(TAG, "remove stock record: " + stockCode);
                    mListStock.remove(stockCode);
                }

                break;
        } // end switch (feedMessageType)
    }

    /**
     * Builds a stock stream id by shifting the code left three bits and putting the stream kind (1
     * live, 2 broker, 3 transaction) in the low bits; subscribe kinds 1 to 3 and unsubscribe kinds
     * 5 to 7 share ids. For example, code 5 with kind 2 or 6 gives (5 << 3) | 2 = 42. A
     * non-positive code or any other kind returns -1. Codes above 2^28 - 1 overflow the shift.
     */
    private int getStreamStockId(int code, int messageType) {

        int type = -1;
        switch (messageType) {
            case 1:
            case 5:
                type = 1;
                break;
            case 2:
            case 6:
                type = 2;
                break;
            case 3:
            case 7:
                type = 3;
                break;
        }

        // Code 1 with kind 1 gives 9, the smallest stock id, which keeps stock ids apart from
        // INDEX_STREAM_ID.
        return (code > 0 && type >= 0) ? (code << 3) | type : -1;
    }

    /**
     * Checks that a request has the extras processRequest will read: index_future for kind 0,
     * language and code for kinds 1 to 3, and code for kinds 5 to 7. Any other kind, including a
     * missing feed_message, is reported incomplete. Each missing extra is logged.
     */
    @Override
    public boolean hasCompleteParameter(Request request) {

        boolean isComplete = true;
        switch (request.getIntExtra("feed_message", -1)) {
            case 0:
                if (!request.hasExtra("index_future")) {
                    isComplete = false;
                    Util.w(TAG, "MISSING PARAMETER: index_future");
                }
                break;
            // There is no break after the language check, so kinds 1 to 3 fall through and are
            // also checked for code.
            case 1:
            case 2:
            case 3:
                if (!request.hasExtra("language")) {
                    isComplete = false;
                    Util.w(TAG, "MISSING PARAMETER: language");
                }
            case 5:
            case 6:
            case 7:
                if (!request.hasExtra("code")) {
                    isComplete = false;
                    Util.w(TAG, "MISSING PARAMETER: code");
                }
                break;
            default:
                isComplete = false;
                Util.w(TAG, "UNKNOWN STREAMING REQUEST: " + request.getIntExtra("feed_message", -1));
        }

        return isComplete;
    }

    /**
     * Builds the single command line for a request: "A#I#" then 1 or 2 for the index feed, "L#",
     * "B#" or "T#" plus a language code for subscribes, or "D#" plus the kind letter for
     * unsubscribes; all but the index line end with the code formatted with the pattern 000000.
     * Every line ends with CRLF. An unknown kind produces only the formatted code and CRLF.
     */
    @Override
    public String[] processRequest(Request request) {

        StringBuilder messageBuilder = new StringBuilder();
        // Stored in a static field that updateStockInfoBlock later reads when decoding names, so
        // the language of the most recent request decides how every later stock info block is
        // decoded, whatever stream it came from.
        DownloadManager.gLanguage = request.getIntExtra("language", 0);
        switch (request.getIntExtra("feed_message", -1)) {
            case 0:
                // index_future true sends 1 and false or absent sends 2; the index line returns
                // here and carries no code.
                messageBuilder.append("A#I#");
                messageBuilder.append(request.getBooleanExtra("index_future",
                        false) ? 1 : 2);
                messageBuilder.append("\r\n");
                return new String[] {
                    messageBuilder.toString()
                };
            // Falls through into case 5, whose guard fails for kind 1, so the break there ends the
            // switch and the code is appended below. The same pattern repeats for kinds 2/6 and
            // 3/7.
            case 1:
                messageBuilder.append("L#");
                messageBuilder.append(STREAMING_LANGUAGE[request.getIntExtra(
                        "language", 0)]
                        + "#");
                // without break
            case 5:
                // Only a real unsubscribe adds the "D#" prefix, because kind 1 also reaches this
                // case through the fall-through.
                if (request.getIntExtra("feed_message", -1) == 5) {
                    messageBuilder.append("D#");
                    messageBuilder.append("L#");
                }
                break;
            case 2:
                messageBuilder.append("B#");
                messageBuilder.append(STREAMING_LANGUAGE[request.getIntExtra(
                        "language", 0)]
                        + "#");
                // without break
            case 6:
                if (request.getIntExtra("feed_message", -1) == 6) {
                    messageBuilder.append("D#");
                    messageBuilder.append("B#");
                }
                break;
            case 3:
                messageBuilder.append("T#");
                messageBuilder.append(STREAMING_LANGUAGE[request.getIntExtra(
                        "language", 0)]
                        + "#");
                // without break
            case 7:
                if (request.getIntExtra("feed_message", -1) == 7) {
                    messageBuilder.append("D#");
                    messageBuilder.append("T#");
                }
                break;
            default:
                break;
        }

        // A missing code is formatted as 1.
        messageBuilder.append(Util.getFormatString(request.getIntExtra("code", 1), "000000"));
        messageBuilder.append("\r\n");

        return new String[] {
            messageBuilder.toString()
        };
    }

    /**
     * Parses one raw line, whose fields are separated by '#', and returns a Response with a
     * status, a streaming_response kind and a body. It also rewrites the request's feed_message
     * and code extras to match the message, because onResponse routes by those extras. Status 0
     * means a parsed body; 5, 7 and 12 mark a missing stock, a number parse failure and an
     * unusable index message. A message type outside the three handled ones returns a response
     * with no status, which onResponse treats as 5 and skips.
     */
    @Override
    public Response processResponse(Request request, String... rawData) {

        Response response = new Response();
        // Only the first raw string is read; any further strings passed in are ignored.
        IStringTokenizer tokenizer = UtilitiesFactory.createTokenizer(rawData[0], "#");

        // The first two fields must be non-empty, or charAt(0) throws.
        char messageType = tokenizer.nextToken().charAt(0);
        char messageContentType = tokenizer.nextToken().charAt(0);

        int stockCode;
        switch (messageType) {
            case MESSAGE_INDEX:
                // All index messages are routed to the index listener group in onResponse.
                request.putExtra("feed_message", 0);
                switch (messageContentType) {
                    case CONTENT_INDEX_INFO:
                        String indexCode = tokenizer.nextToken();
                        // A third field starting with CONTENT_FIRST_RESPONSE_INDEX marks the full
                        // index list sent after subscribing; otherwise the field is a numeric
                        // index code followed by one live update.
                        if (indexCode.charAt(0) == CONTENT_FIRST_RESPONSE_INDEX) {
                            ArrayList<Stock> indicesList = new ArrayList<Stock>(); 
                            while (tokenizer.hasMoreTokens()) {
                                Stock index = updateNewIndex(tokenizer.nextToken());
                                // Blank records give null, and records whose code is not positive
                                // are left out of the body, although updateNewIndex has already
                                // cached them.
                                if (index != null && index.getIntExtra("code", 0) > 0) {
                                    indicesList.add(index);
                                    // The paired recalculation only happens once the
                                    // HSIF_INDEX_CODE record exists in the cache.
                                    if (mListStock.get(HSIF_INDEX_CODE) != null) {
                                        switch (index.getIntExtra("code", 0)) {
                                            case HSI_INDEX_CODE:
                                                Stock hsifIndex = mListStock.get(HSIF_INDEX_CODE);
                                                // When the HSIF_INDEX_CODE record has no last price
                                                // yet, pre_dis is set to 0 rather than computed from
                                                // the other index.
                                                if (hsifIndex.getFloatExtra("last", 0f) == 0f) {
                                                    hsifIndex.putExtra("pre_dis", 0f);
                                                } else {
                                                    // Falls back to the previous close when the index
                                                    // has not traded. For example, last 0, prev_close
                                                    // 20000 and an HSIF_INDEX_CODE last of 19950 give
                                                    // pre_dis 50.
                                                    float last = index.getFloatExtra("last", 0f);
                                                    if (last == 0f) {
                                                        last = index.getFloatExtra("prev_close", 0f);
                                                    }
                                                    hsifIndex.putExtra("pre_dis", 
                                                            last - hsifIndex.getFloatExtra("last", 0f));
                                                }
                                                // The updated HSIF_INDEX_CODE record is added right
                                                // after the HSI_INDEX_CODE record, so listeners
                                                // receive both in one body.
                                                indicesList.add(hsifIndex);
                                                break;
                                        } // end switch (index.getIntExtra("code", 0))
                                    }
                                } // end if (index != null && index.getIntExtra("code", 0) > 0)
                            } // end while (tokenizer.hasMoreTokens())
                            // A list body is sent with status 0 even when every record was blank
                            // and the list is empty.
                            response.putExtra("streaming_response", 1);
                            response.putParcelableArrayListExtra("body", indicesList);
                            response.putExtra("status", 0);

                        } else {
                            // parseInt throws NumberFormatException for a non-numeric code here;
                            // this branch has no catch for it, so the exception leaves
                            // processResponse.
                            Stock index = updateIndexLiveMessage(Integer.parseInt(indexCode),
                                    tokenizer.nextToken());
                            // Null comes back for a blank update with no cached record, or for a
                            // long-form update whose month field is not 1; both give status 12.
                            if (index != null) {
                                response.putExtra("streaming_response", 2);
                                ArrayList<Stock> indicesList = new ArrayList<Stock>();
                                indicesList.add(index);
                                // Unlike the first-response branch, this recalculation has no zero
                                // check on the HSIF_INDEX_CODE last price; its last value is
                                // subtracted as it stands.
                                if (mListStock.get(HSIF_INDEX_CODE) != null) {
                                    switch (index.getIntExtra("code", 0)) {
                                        case HSI_INDEX_CODE:
                                            Stock hsifIndex = mListStock.get(HSIF_INDEX_CODE);
                                            float last = index.getFloatExtra("last", 0f);
                                            if (last == 0f) {
                                                last = index.getFloatExtra("prev_close", 0f);
                                            }
                                            hsifIndex.putExtra("pre_dis", last
                                                    - hsifIndex.getFloatExtra("last", 0f));
                                            indicesList.add(hsifIndex);
                                            break;
                                    } // end switch (index.getIntExtra("code", 0))
                                }
                                response.putParcelableArrayListExtra("body", indicesList);
                                response.putExtra("status", 0);
                            } else {
                                response.putExtra("status", 12);
                            }
                        }

                        break;
                    // Any other index content type leaves the status unset, so onResponse treats
                    // the response as not successful.
                    case CONTENT_INDEX_UNKNOWN:
                        response.putExtra("status", 12);
                        break;
                }
                break;
            // Routes the unsubscribe confirmation to the matching delete kind, so onResponse can
            // prune listeners and drop the record if it is unused. An unknown content type leaves
            // the request's feed_message as it was.
            case MESSAGE_DELETE:
                stockCode = tokenizer.nextToken2I();
                request.putExtra("code", stockCode);
                switch (messageContentType) {
                    case TYPE_LIVE:
                        request.putExtra("feed_message", 5);
                        break;
                    case TYPE_BROKER:
                        request.putExtra("feed_message", 6);
                        break;
                    case TYPE_TRANSACTION:
                        request.putExtra("feed_message", 7);
                        break;
                }
                // The body holds whatever the cache has for the code, which is null if the stock
                // is not cached.
                ArrayList<Stock> stockList = new ArrayList<Stock>();
                stockList.add(mListStock.get(stockCode));
                response.putParcelableArrayListExtra("body", stockList);
                response.putExtra("status", 0);

                break;
            // Each content type sets the feed kind onResponse uses to choose the listener group (1
            // live, 2 broker, 3 transaction) and a streaming_response value naming which part of
            // the stock changed.
            case MESSAGE_QUOTE:
                Util.e(TAG, "processResponse rawData: " + rawData[0]);
                stockCode = tokenizer.nextToken2I();
                request.putExtra("code", stockCode);

                // Read before the switch, so the update kinds see null for an uncached stock and
                // fall through to status 5 below.
                Stock stock = mListStock.get(stockCode);
                // The block parsers use parseInt and the tokenizer's numeric readers; a
                // NumberFormatException from any of them is caught here for every quote type.
                try {
                    switch (messageContentType) {
                        case CONTENT_FREE_TEXT:
                            request.putExtra("feed_message", 1);
                            if (stock != null) {
                                updateFreeTextBlock(stock, tokenizer.nextToken());
                                response.putExtra("streaming_response", 7);
                            }
                            break;
                        case CONTENT_LIVE_STOCK_DATA:
                            request.putExtra("feed_message", 1);
                            if (stock != null) {
                                updateLiveStockDataBlock(stock, tokenizer.nextToken());
                                response.putExtra("streaming_response", 4);
                            }
                            break;
                        case CONTENT_BROKER_BID_QUEUE:
                            request.putExtra("feed_message", 2);
                            if (stock != null) {
                                updateBrokerBidQueueBlock(stock, tokenizer.nextToken());
                                response.putExtra("streaming_response", 11);
                            }
                            break;
                        case CONTENT_BROKER_ASK_QUEUE:
                            request.putExtra("feed_message", 2);
                            if (stock != null) {
                                updateBrokerAskQueueBlock(stock, tokenizer.nextToken());
                                response.putExtra("streaming_response", 12);
                            }
                            break;
                        case CONTENT_ORDER_BID_QUEUE:
                            request.putExtra("feed_message", 1);
                            if (stock != null) {
                                updateOrderBidQueueBlock(stock, tokenizer.nextToken());
                                response.putExtra("streaming_response", 6);
                            }
                            break;
                        case CONTENT_ORDER_ASK_QUEUE:
                            request.putExtra("feed_message", 1);
                            if (stock != null) {
                                updateOrderAskQueueBlock(stock, tokenizer.nextToken());
                                response.putExtra("streaming_response", 5);
                            }
                            break;
                        case CONTENT_TRADE_TICKER:
                            request.putExtra("feed_message", 3);
                            if (stock != null) {
                                updateTradeTickerBlock(stock, tokenizer.nextToken());
                                response.putExtra("streaming_response", 14);
                            }
                            break;
                        case CONTENT_PREV_CLOSE:
                            request.putExtra("feed_message", 1);
                            if (stock != null) {
                                updatePrevClose(stock, tokenizer.nextToken());
                                response.putExtra("streaming_response", 9);
                            }
                            break;
                        case CONTENT_WARRANT_DATA:
                            request.putExtra("feed_message", 1);
                            if (stock != null) {
                                updateWarrantDataBlock(stock, tokenizer.nextToken());
                                response.putExtra("streaming_response", 8);
                            }
                            break;
                        // First response for a live subscription: creates the cache entry if
                        // needed, then parses the blocks in order. The info block must come first,
                        // because the live-data and warrant parsers derive values from its
                        // shares_issued, dividend, eps, prev_close, quote_type and call_price.
                        case CONTENT_FIRST_RESPONSE_LIVE:
                            request.putExtra("feed_message", 1);
                            if (stock == null) {
                                stock = new Stock();
                                stock.putExtra("code", stockCode);
                                mListStock.put(stockCode, stock);
                            }
                            updateStockInfoBlock(stock, tokenizer.nextToken());
                            updateLiveStockDataBlock(stock, tokenizer.nextToken());
                            updateOrderBidQueueBlock(stock, tokenizer.nextToken());
                            updateOrderAskQueueBlock(stock, tokenizer.nextToken());
                            updateFreeTextBlock(stock, tokenizer.nextToken());
                            // The warrant block is optional and only parsed when another field
                            // follows the free text.
                            if (tokenizer.hasMoreTokens()) {
                                updateWarrantDataBlock(stock, tokenizer.nextToken());
                            }
                            response.putExtra("streaming_response", 3);
                            break;
                        case CONTENT_FIRST_RESPONSE_BROKER:
                            request.putExtra("feed_message", 2);
                            if (stock == null) {
                                stock = new Stock();
                                stock.putExtra("code", stockCode);
                                mListStock.put(stockCode, stock);
                            }
                            updateBrokerBidQueueBlock(stock, tokenizer.nextToken());
                            updateBrokerAskQueueBlock(stock, tokenizer.nextToken());
                            response.putExtra("streaming_response", 10);
                            break;
                        case CONTENT_FIRST_RESPONSE_TRANSACTION:
                            request.putExtra("feed_message", 3);
                            if (stock == null) {
                                stock = new Stock();
                                stock.putExtra("code", stockCode);
                                mListStock.put(stockCode, stock);
                            }
                            updateTradeTickerBlock(stock, tokenizer.nextToken());
                            response.putExtra("streaming_response", 13);
                            break;
                        // An unknown quote content type forces status 5 with the raw line as body,
                        // even when the stock is cached.
                        default:
                            stock = null;
                            break;
                    }
                } catch (NumberFormatException e) {
                    Util.e(this.getClass().getSimpleName(), e);
                    response.putExtra("status", 7);
                    response.putExtra("body", rawData[0]);
                    // This break leaves the outer message switch, so the status check after the
                    // try block is skipped and status 7 is kept.
                    break;
                }

                // Any recognised quote type with a cached or newly created stock returns it as a
                // one-element list with status 0.
                if (stock != null) {
                    ArrayList<Stock> stockStreamList = new ArrayList<Stock>();
                    stockStreamList.add(stock);
                    response.putParcelableArrayListExtra("body", stockStreamList);
                    response.putExtra("status", 0);
                } else {
                    response.putExtra("status", 5);
                    response.putExtra("body", rawData[0]);
                }

                break;
        }
        return response;
    }

    /**
     * Updates stock info block.
     * 
     * @param stock The target to be updated.
     * @param stockInfoBlock The stock info block in raw data.
     */
    private void updateStockInfoBlock(Stock stock, String stockInfoBlock) {

        // A blank block leaves every field untouched. Otherwise the fields are read in fixed
        // order, separated by ';', and too few fields make the tokenizer's reads fail.
        if (stockInfoBlock.trim().length() != 0) {
            IStringTokenizer tokenizer = UtilitiesFactory.createTokenizer(stockInfoBlock, ";");
            String desp = tokenizer.nextToken();
            // Uses the language from the most recent processRequest call: 1 decodes the name as
            // GB, 2 as Big5, and any other value keeps the raw text.
            switch (DownloadManager.gLanguage) {
                case 1:
                    desp = Util.gbToUnicode(desp);
                    break;
                case 2:
                    desp = Util.big5ToUnicode(desp);
                    break;
            }
            stock.putExtra("desp", desp);
            stock.putExtra("prev_close", tokenizer.nextToken2F());
            stock.putExtra("market_id", tokenizer.nextToken2I());
            stock.putExtra("52_week_high", tokenizer.nextToken2F());
            stock.putExtra("52_week_low", tokenizer.nextToken2F());
            stock.putExtra("lot_size", tokenizer.nextToken2L());
            stock.putExtra("currency", tokenizer.nextToken());
            stock.putExtra("dividend", tokenizer.nextToken2F());
            stock.putExtra("eps", tokenizer.nextToken2F());
            stock.putExtra("shares_issued", Util.parseNum(tokenizer.nextToken()));
            stock.putExtra("strike", Util.convertStringToFloat(tokenizer.nextToken()));
            stock.putExtra("conv_ratio", Util.convertStringToFloat(tokenizer.nextToken()));
            stock.putExtra("expiry_date", tokenizer.nextToken());
            // The fields from five-day volume to last trade data are optional; when absent,
            // aa_market_id and call_price keep any values from an earlier block.
            if (tokenizer.hasMoreTokens()) {
                stock.putExtra("five_day_average_volume", tokenizer.nextToken2F());
                stock.putExtra("aa_market_id", tokenizer.nextToken2I());
                stock.putExtra("call_price", tokenizer.nextToken2F());
                // underlying_price only exists if an earlier warrant block kept it, so this
                // recalculation refreshes the call-level percentage after call_price changes. For
                // example, underlying 100 and call 90 give |(100 - 90) / 100 * 100| = 10.
                if (stock.hasExtra("underlying_price")) {
                    float underlyingPrice = stock.getFloatExtra("underlying_price", 0f);
                    float callPrice = stock.getFloatExtra("call_price", 0f);
                    if (underlyingPrice > 0f) {
                        stock.putExtra("pct_spot_price_call_level", Math.abs(((underlyingPrice - callPrice) 
                                / underlyingPrice) * 100f));
                    } else {
                        stock.removeExtra("pct_spot_price_call_level");
                    }
                }
                // A numeric value is stored as underlying_symbol and anything else as
                // underlying_index; the other key is not cleared.
                String underlying = tokenizer.nextToken();
                try {
                    stock.putExtra("underlying_symbol", Integer.parseInt(underlying));
                } catch (Exception e) {
                    stock.putExtra("underlying_index", underlying);
                }
                stock.putExtra("last_trade_data", tokenizer.nextToken());
            }

            // For example, dividend 0.5 and eps 2 give a div_payout of 25; with eps 0 the payout
            // is removed so no division by zero is stored.
            float eps = stock.getFloatExtra("eps", 0f);
            float dividend = stock.getFloatExtra("dividend", 0f);
            if (eps != 0f) {
                stock.putExtra("div_payout", (dividend / eps) * 100f);
            } else {
                stock.removeExtra("div_payout");
            }

            // aa_market_id 24 gives quote_type 10, 21 to 23 give 3, and every other value,
            // including a missing one read as 0, gives 1. updateWarrantDataBlock keeps the
            // underlying price only for quote_type 10.
            int aaMarketId = stock.getIntExtra("aa_market_id", 0);
            if (aaMarketId == 24) {
                stock.putExtra("quote_type", 10);

            } else if (24 > aaMarketId && aaMarketId > 20) {
                stock.putExtra("quote_type", 3);

            } else {
                stock.putExtra("quote_type", 1);
            }

            // Remaining days are only computed for aa_market_id 21 to 24, and only when the stored
            // date parses to a calendar.
            if (25 > aaMarketId && aaMarketId > 20 && stock.hasExtra("last_trade_data")) {
                Calendar lastTradingDateCalendar = Util.getCalendar(stock.getStringExtra("last_trade_data"));
                if (lastTradingDateCalendar != null) {
                    // Today is taken in the fixed tz zone Etc/GMT-8, which under the tz sign
                    // convention is eight hours ahead of UTC.
                    Calendar todayCalendar = Calendar.getInstance(TimeZone.getTimeZone("Etc/GMT-8"));
                    stock.putExtra("remaining_day", Util.getDaysBetween(lastTradingDateCalendar, todayCalendar));
                }
            }
        }// end if (stockInfoBlock.trim().length() != 0)
    }

    /**
     * Updates live stock data block.
     * 
     * @param stock The target to be updated.
     * @param liveStockDataBlock The live stock data block in raw data.
     */
    private void updateLiveStockDataBlock(Stock stock, String liveStockDataBlock) {

        // A blank block changes nothing. The first field is skipped, and the remaining ones are
        // read in fixed order; derived values are then recomputed from the merged record.
        if (liveStockDataBlock.trim().length() != 0) {
            IStringTokenizer tokenizer = UtilitiesFactory.createTokenizer(liveStockDataBlock, ";");
            tokenizer.nextToken();
            stock.putExtra("high", tokenizer.nextToken2F());
            stock.putExtra("low", tokenizer.nextToken2F());
            stock.putExtra("open", tokenizer.nextToken2F());
            stock.putExtra("last", tokenizer.nextToken2F());
            stock.putExtra("volume", tokenizer.nextToken2L());
            stock.putExtra("turnover", tokenizer.nextToken2L());
            stock.putExtra("iep", tokenizer.nextToken2F());
            stock.putExtra("iev", tokenizer.nextToken2F());

            float last = stock.getFloatExtra("last", 0f);
            float sharesIssued = stock.getFloatExtra("shares_issued", 0f);
            // shares_issued comes from the info block and is read as 0 if it has not arrived,
            // which makes the market cap 0.
            stock.putExtra("market_cap", (long) (last * sharesIssued));
            if (last > 0f) {
                // For example, dividend 0.5 and last 10 give a yield of 5; with no trade (last 0)
                // the yield is removed.
                stock.putExtra("yield", (stock.getFloatExtra("dividend", 0f) / last) * 100f);
            } else {
                stock.removeExtra("yield");
            }

            // The long values are converted to float before dividing. A volume of 0 or less is
            // treated as 1 to avoid dividing by zero, so turnover 1000 with volume 0 gives
            // avg_price 1000.
            float turnover = stock.getLongExtra("turnover", 0L);
            float volume = stock.getLongExtra("volume", 0L);
            if (volume <= 0f) {
                volume = 1;
            }
            stock.putExtra("avg_price", turnover / volume);

            float eps = stock.getFloatExtra("eps", 0f);
            if (eps != 0f) {
                stock.putExtra("pe", last / eps);
            } else {
                stock.removeExtra("pe");
            }

            // Change needs both a previous close and a trade. For example, prev_close 10 and last
            // 10.5 give change 0.5 and pct_change 5.
            float prevClose = stock.getFloatExtra("prev_close", 0f);
            if (prevClose > 0f && last > 0f) {
                stock.putExtra("change", last - prevClose);
            } else {
                stock.removeExtra("change");
            }

            // A removed change is read back as 0, so an untraded stock with a previous close gets
            // pct_change 0 and an empty change_symbol.
            float change = stock.getFloatExtra("change", 0f);
            if (change > 0) {
                stock.putExtra("change_symbol", "+");
            } else {
                stock.putExtra("change_symbol", "");
            }

            if (prevClose > 0f) {
                stock.putExtra("pct_change", (change / prevClose) * 100f);
            } else {
                stock.removeExtra("pct_change");
            }
        }// end if (liveStockDataBlock.trim().length() != 0)
    }

    /**
     * Updates order bid queue block.
     * 
     * @param stock The target to be updated.
     * @param orderBidQueueBlock The order bid queue block in raw data.
     */
    private void updateOrderBidQueueBlock(Stock stock, String orderBidQueueBlock) {

        // Fresh arrays of ten levels are stored on every call, so levels missing from the block,
        // or the whole queue for a blank block, become zeros; the bid price itself is only
        // replaced when the block is not blank.
        int[] bidOrderQueue = new int[10];
        float[] bidSharesQueue = new float[10];
        if (orderBidQueueBlock.trim().length() != 0) {
            IStringTokenizer tokenizer = UtilitiesFactory.createTokenizer(orderBidQueueBlock, ";");
            stock.putExtra("bid", Util.convertStringToFloat(tokenizer.nextToken()));

            // After the price, fields come in pairs of order count and shares. At most ten pairs
            // are read; extra fields are ignored.
            for (int i = 0; i < 10 && tokenizer.hasMoreTokens(); i++) {
                bidOrderQueue[i] = tokenizer.nextToken2I();
                if (tokenizer.hasMoreTokens()) {
                    bidSharesQueue[i] = Util.convertStringToFloat(tokenizer.nextToken());
                } else {
                    // A count without a shares field: i-- cancels the loop's i++, and since no
                    // fields remain the loop ends, leaving that count in slot i with zero shares.
                    i--;
                }
            }
        }
        // Keys are written even for a blank block.
        stock.putExtra("bid_order_queue", bidOrderQueue);
        stock.putExtra("bid_shares_queue", bidSharesQueue);
    }

    /**
     * Updates order ask queue block.
     * 
     * @param stock The target to be updated.
     * @param orderAskQueueBlock The order ask queue block in raw data.
     */
    private void updateOrderAskQueueBlock(Stock stock, String orderAskQueueBlock) {

        // Same layout and rules as the bid queue, stored under the ask keys.
        int[] askOrderQueue = new int[10];
        float[] askSharesQueue = new float[10];
        if (orderAskQueueBlock.trim().length() != 0) {
            IStringTokenizer tokenizer = UtilitiesFactory.createTokenizer(orderAskQueueBlock, ";");
            stock.putExtra("ask", Util.convertStringToFloat(tokenizer.nextToken()));

            for (int i = 0; i < 10 && tokenizer.hasMoreTokens(); i++) {
                askOrderQueue[i] = tokenizer.nextToken2I();
                if (tokenizer.hasMoreTokens()) {
                    askSharesQueue[i] = Util.convertStringToFloat(tokenizer.nextToken());
                } else {
                    i--;
                }
            }
        }
        stock.putExtra("ask_order_queue", askOrderQueue);
        stock.putExtra("ask_shares_queue", askSharesQueue);
    }

    /**
     * Updates free text block.
     * 
     * @param stock The target to be updated.
     * @param freeTextBlock The free text block in raw data.
     */
    private void updateFreeTextBlock(Stock stock, String freeTextBlock) {

        // The match is case-insensitive; every free-text block, blank or not, resets the suspense
        // flag, so text without these phrases clears an earlier suspension.
        if (freeTextBlock.toUpperCase().contains("TRADING SUSPENDED")
                || freeTextBlock.toUpperCase().contains("TRADING CEASED")) {
            stock.putExtra("suspense", true);
        } else {
            stock.putExtra("suspense", false);
        }
    }

    /**
     * Updates warrant data block.
     * 
     * @param stock The target to be updated.
     * @param warrantDataBlock The warrant data block in raw data.
     */
    private void updateWarrantDataBlock(Stock stock, String warrantDataBlock) {

        // A blank block changes nothing. Fields four to seven are skipped, and the rest are read
        // in fixed order.
        if (warrantDataBlock.trim().length() != 0) {
            IStringTokenizer tokenizer = UtilitiesFactory.createTokenizer(warrantDataBlock, ";");
            stock.putExtra("imp_volatility", tokenizer.nextToken2F());
            stock.putExtra("delta", tokenizer.nextToken2F());
            stock.putExtra("eff_gearing", tokenizer.nextToken2F());
            tokenizer.nextToken();
            tokenizer.nextToken();
            tokenizer.nextToken();
            tokenizer.nextToken();
            stock.putExtra("moneyness", tokenizer.nextToken2F());
            stock.putExtra("underlying_price", tokenizer.nextToken2F());
            stock.putExtra("premium_pct", tokenizer.nextToken2F());
            stock.putExtra("gearing", tokenizer.nextToken2F());

            // A negative moneyness is labelled OTM, a positive one ITM and exactly 0 ATM.
            float moneyness = stock.getFloatExtra("moneyness", 0f);
            if (moneyness < 0f) {
                stock.putExtra("moneyness_desp", "OTM");
            } else if (moneyness > 0f) {
                stock.putExtra("moneyness_desp", "ITM");
            } else {
                stock.putExtra("moneyness_desp", "ATM");
            }

            // The underlying price is kept and the call-level percentage computed only for
            // quote_type 10 with a call price from the info block; for any other stock both are
            // removed, so the next info block skips its own recalculation.
            if (stock.getIntExtra("quote_type", -1) == 10
                    && stock.hasExtra("call_price")) {
                float underlyingPrice = stock.getFloatExtra("underlying_price", 0f);
                float callPrice = stock.getFloatExtra("call_price", 0f);
                if (underlyingPrice > 0f) {
                    stock.putExtra("pct_spot_price_call_level", Math.abs(((underlyingPrice - callPrice)
                            / underlyingPrice) * 100f));
                } else {
                    stock.removeExtra("pct_spot_price_call_level");
                }
            } else {
                stock.removeExtra("underlying_price");
                stock.removeExtra("pct_spot_price_call_level");
            }
        }
    }

    /**
     * Updates previous close.
     * 
     * @param stock The target to be updated.
     * @param prevClose The previous close in raw data.
     */
    private void updatePrevClose(Stock stock, String prevClose) {

        // Only the previous close changes; change and pct_change are not recomputed until the next
        // live-data block.
        stock.putExtra("prev_close", Util.convertStringToFloat(prevClose));
    }

    /**
     * Updates broker bid block queue.
     * 
     * @param stock The target to be updated.
     * @param brokerBidQueueBlock The broker bid queue block in raw data.
     */
    private void updateBrokerBidQueueBlock(Stock stock, String brokerBidQueueBlock) {

        // Levels are separated by marker fields starting with '-'; the brokers after each marker
        // are stored under "broker_bid_queue" plus the marker. For example, "-1;12;34;-2;56" gives
        // an empty list for "-0", [12, 34] for "-1" and [56] for "-2". broker_bid_order is ["-0",
        // "-1", "-2"].
        ArrayList<String> brokerBidOrder = new ArrayList<String>();

        if (brokerBidQueueBlock.trim().length() != 0) {
            IStringTokenizer tokenizer = UtilitiesFactory.createTokenizer(brokerBidQueueBlock, ";");
            // Brokers listed before the first marker go to the "-0" level, which is always
            // recorded, even when it is empty.
            String brokerBidLevel = "-0";
            ArrayList<Integer> brokerBidQueue = new ArrayList<Integer>();

            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                if (token.startsWith("-")) {
                    stock.putIntegerArrayListExtra("broker_bid_queue" + brokerBidLevel, brokerBidQueue);
                    brokerBidOrder.add(brokerBidLevel);
                    // reset the data for next level
                    brokerBidQueue = new ArrayList<Integer>();
                    brokerBidLevel = token;
                } else {
                    // A non-numeric broker field throws NumberFormatException, which
                    // processResponse turns into status 7 for quote messages.
                    brokerBidQueue.add(Integer.parseInt(token));
                }
            }

            // The last level has no marker after it, so it is stored once the loop ends.
            stock.putIntegerArrayListExtra("broker_bid_queue" + brokerBidLevel, brokerBidQueue);
            brokerBidOrder.add(brokerBidLevel);
        }

        // The order list is replaced on every call, and for a blank block it becomes empty. Level
        // lists from earlier calls are not removed here, so readers should follow this list to
        // know which levels are current.
        stock.putStringArrayListExtra("broker_bid_order", brokerBidOrder);
    }

    /**
     * Updates broker ask block queue.
     * 
     * @param stock The target to be updated.
     * @param brokerAskQueueBlock The broker ask queue block in raw data.
     */
    private void updateBrokerAskQueueBlock(Stock stock, String brokerAskQueueBlock) {

        // Mirrors the bid parser, with '+' markers and "+0" as the level before the first marker.
        ArrayList<String> brokerAskOrder = new ArrayList<String>();

        if (brokerAskQueueBlock.trim().length() != 0) {
            IStringTokenizer tokenizer = UtilitiesFactory.createTokenizer(brokerAskQueueBlock, ";");
            String brokerAskLevel = "+0";
            ArrayList<Integer> brokerAskQueue = new ArrayList<Integer>();

            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                if (token.startsWith("+")) {
                    stock.putIntegerArrayListExtra("broker_ask_queue" + brokerAskLevel, brokerAskQueue);
                    brokerAskOrder.add(brokerAskLevel);
                    // reset the data for next level
                    brokerAskQueue = new ArrayList<Integer>();
                    brokerAskLevel = token;
                } else {
                    brokerAskQueue.add(Integer.parseInt(token));
                }
            }

            stock.putIntegerArrayListExtra("broker_ask_queue" + brokerAskLevel, brokerAskQueue);
            brokerAskOrder.add(brokerAskLevel);
        }

        stock.putStringArrayListExtra("broker_ask_order", brokerAskOrder);
    }

    /**
     * Updates trade ticker.
     * 
     * @param stock The target to be updated.
     * @param updateTradeTickerBlock The trade ticker block in raw data.
     */
    private void updateTradeTickerBlock(Stock stock, String updateTradeTickerBlock) {

        // Records are separated by '|', and each holds time, quantity, price and type separated by
        // ';'. At most four records are kept, and stored tickers from earlier calls fill the rest.
        IStringTokenizer tradeTickerTokenizer = UtilitiesFactory.createTokenizer(
                updateTradeTickerBlock, "|");

        // Fresh four-slot arrays are stored on every call, so a blank block replaces the stored
        // tickers with empty slots.
        int[] tickerTime = new int[4];
        String[] tickerQuantity = new String[4];
        float[] tickerPrice = new float[4];
        String[] tickerType = new String[4];
        String[] tickerSecond = new String[4];
        int tickerNo = 0;

        if (updateTradeTickerBlock.trim().length() != 0) {
            while (tradeTickerTokenizer.hasMoreTokens()
                    && tickerNo < 4) {

                IStringTokenizer tickerTokenizer = UtilitiesFactory.createTokenizer(
                        tradeTickerTokenizer.nextToken(), ";");
                try {
                    String time = tickerTokenizer.nextToken();
                    // Times longer than four characters carry seconds in their last two
                    // characters. For example, "093015" stores second "15" and time 930, while
                    // "0930" stores time 930 and an empty second.
                    if (time.length() > 4) {
                        tickerSecond[tickerNo] = time.substring(time.length() - 2);
                        time = time.substring(0, time.length() - 2);
                    } else {
                        tickerSecond[tickerNo] = "";
                    }
                    // A failure in any field is logged, and the record is skipped without
                    // advancing tickerNo; fields already written to that slot are overwritten by
                    // the next good record or kept if none follows.
                    tickerTime[tickerNo] = Integer.parseInt(time);
                    tickerQuantity[tickerNo] = tickerTokenizer.nextToken();
                    tickerPrice[tickerNo] = tickerTokenizer.nextToken2F();
                    tickerType[tickerNo] = tickerTokenizer.nextToken();

                    tickerNo++;
                } catch (Exception e) {
                    Util.e(TAG, e);
                }
            }

            // When fewer than four records parsed, the free slots are filled from the stored
            // arrays starting at their first entry. For example, one new record and four stored
            // ones give [new, old0, old1, old2].
            if (tickerNo < 4
                && stock.hasExtra("trade_ticker_type")) {
                int[] oldTickerTime = stock.getIntArrayExtra("trade_ticker_time");
                String[] oldTickerQuantity = stock.getStringArrayExtra("trade_ticker_quantity");
                float[] oldTickerPrice = stock.getFloatArrayExtra("trade_ticker_price");
                String[] oldTickerType = stock.getStringArrayExtra("trade_ticker_type");
                String[] oldTickerSecond = stock.getStringArrayExtra("trade_ticker_second");

                for (int oldTickerNo = 0; 
                        (tickerNo + oldTickerNo) < 4; 
                        oldTickerNo++) {
                    tickerTime[tickerNo + oldTickerNo] = oldTickerTime[oldTickerNo];
                    tickerQuantity[tickerNo + oldTickerNo] = oldTickerQuantity[oldTickerNo];
                    tickerPrice[tickerNo + oldTickerNo] = oldTickerPrice[oldTickerNo];
                    tickerType[tickerNo + oldTickerNo] = oldTickerType[oldTickerNo];
                    tickerSecond[tickerNo + oldTickerNo] = oldTickerSecond[oldTickerNo];
                }
            } // end if
        } // end if (updateTradeTickerBlock.trim().length() != 0)
        stock.putExtra("trade_ticker_time", tickerTime);
        stock.putExtra("trade_ticker_quantity", tickerQuantity);
        stock.putExtra("trade_ticker_price", tickerPrice);
        stock.putExtra("trade_ticker_type", tickerType);
        stock.putExtra("trade_ticker_second", tickerSecond);
    }

    /**
     * Updates new indices when processResponse() is called.
     * 
     * @param indexData The indice data in raw data.
     * @return Updated indices.
     */
    private Stock updateNewIndex(String indexData) {

        Stock index;
        // A blank record returns null and changes nothing; otherwise the record is created in the
        // cache if absent and then overwritten field by field.
        if (indexData.trim().length() == 0) {
            index = null;
        } else {
            IStringTokenizer indexTokenizer = UtilitiesFactory.createTokenizer(indexData, ";");

            int stockCode = indexTokenizer.nextToken2I();
            index = mListStock.get(stockCode);

            if (index == null) {
                index = new Stock();
                mListStock.put(stockCode, index);
                index.putExtra("code", stockCode);
            }

            // The traditional and simplified names are always decoded as Big5 and GB respectively,
            // whatever the language setting.
            index.putExtra("tchi_name", Util.big5ToUnicode(indexTokenizer.nextToken()));
            index.putExtra("eng_name", indexTokenizer.nextToken());
            index.putExtra("last", indexTokenizer.nextToken2F());
            index.putExtra("turnover", indexTokenizer.nextToken2L());
            index.putExtra("prev_close", indexTokenizer.nextToken2F());
            index.putExtra("schi_name", Util.gbToUnicode(indexTokenizer.nextToken()));

            float last = index.getFloatExtra("last", 0f);
            float prevClose = index.getFloatExtra("prev_close", 0f);
            float change = last - prevClose;
            // Without a previous close the change fields are left as they were rather than
            // removed. For example, last 20100 and prev_close 20000 give change 100, symbol "+"
            // and pct_change 0.5.
            if (prevClose > 0f) {
                index.putExtra("change", change);
                if (change > 0f) {
                    index.putExtra("change_symbol", "+");
                } else {
                    index.putExtra("change_symbol", "");
                }
                index.putExtra("pct_change", (change / prevClose) * 100f);
            }
        } // end if (indexData.trim().length() == 0)
        return index;
    }

    /**
     * Updates index live broadcast message.
     * 
     * @param indexCode The code of target index.
     * @param indexLiveMessage The data needs to be used.
     * @return Updated stock object.
     */
    private Stock updateIndexLiveMessage(int indexCode, String indexLiveMessage) {

        // A blank message returns the cached record unchanged, or null if the code is not cached.
        Stock index = mListStock.get(indexCode);
        if (indexLiveMessage.trim().length() != 0) {
            // A new record is only put into the cache by the long-form branch; a short-form update
            // for an uncached code returns a record that is not cached.
            if (index == null) {
                index = new Stock();
                index.putExtra("code", indexCode);
            }

            IStringTokenizer indexTokenizer = UtilitiesFactory.createTokenizer(indexLiveMessage,
                    ";");

            // Fewer than five fields means the short form: last, turnover, previous close. The
            // long form carries last, volume, a month field, one skipped field and previous close.
            if (indexTokenizer.countTokens() < 5) {
                index.putExtra("last", indexTokenizer.nextToken2F());
                index.putExtra("turnover", indexTokenizer.nextToken2L());
                index.putExtra("prev_close", indexTokenizer.nextToken2F());
            } else {
                float last = indexTokenizer.nextToken2F();
                long volume = indexTokenizer.nextToken2L();
                int monthId = indexTokenizer.nextToken2I();
                indexTokenizer.nextToken();
                float prevClose = indexTokenizer.nextToken2F();

                // Long-form updates for any month other than 1 are discarded before anything is
                // written, and processResponse answers them with status 12.
                if (monthId != 1) {
                    return null;
                }

                index.putExtra("last", last);
                index.putExtra("volume", volume);
                index.putExtra("prev_close", prevClose);

                mListStock.put(indexCode, index);
                
                if (indexCode == HSIF_INDEX_CODE) {
                    if (last == 0f) {
                        index.putExtra("pre_dis", 0f);
                    } else {
                        Stock hsiIndex = mListStock.get(HSI_INDEX_CODE);
                        if (hsiIndex != null) {
                            float hsiLast = hsiIndex.getFloatExtra("last", 0f);
                            if (hsiLast == 0f) {
                                hsiLast = hsiIndex.getFloatExtra("prev_close", 0f);
                            }
                            // Uses the same sign as processResponse: the HSI_INDEX_CODE price, or
                            // its previous close when it has no trade, minus this record's last.
                            // Without a cached HSI_INDEX_CODE record, pre_dis is removed.
                            index.putExtra("pre_dis", hsiLast - last);
                        } else {
                            index.removeExtra("pre_dis");
                        }
                    }
                }
            } // end if (indexTokenizer.countTokens() < 5)

            // Unlike updateNewIndex, the change fields are removed when there is no previous
            // close.
            float last = index.getFloatExtra("last", 0f);
            float prevClose = index.getFloatExtra("prev_close", 0f);
            float change = last - prevClose;
            if (prevClose > 0f) {
                index.putExtra("change", change);
                if (change > 0f) {
                    index.putExtra("change_symbol", "+");
                } else {
                    index.putExtra("change_symbol", "");
                }
                index.putExtra("pct_change", (change / prevClose) * 100f);
            } else {
                index.removeExtra("change");
                index.removeExtra("change_symbol");
                index.removeExtra("pct_change");
            }
        }// end if (indexLiveMessage.trim().length() != 0)

        return index;
    }

    /**
     * Handles a parsed response by status: only status 0 is processed, and a missing status counts
     * as 5. Kinds 0 to 3 forward the response to their listener group, putting each listener's own
     * request into the response before calling it. Delete kinds 5 to 7 only prune and clean up,
     * and they forward nothing. The request read here is the one whose extras processResponse
     * rewrote.
     */
    @Override
    public void onResponse(Response response) {

        if (response.getIntExtra("status", 5) == 0) {

            Request request = (Request) response.getParcelableExtra("request");
            int messageType = request.getIntExtra("feed_message", -1);

            Map<Request, OnResponseListener> mapStockRequest;
            Set<Request> keySet;
            Request key;
            int streamId;
            int stockCode;
            switch (messageType) {
                case 0:
                    mapStockRequest = mListResponseListener.get(INDEX_STREAM_ID);
                    keySet = mapStockRequest.keySet();
                    Iterator<Request> iterator = keySet.iterator();
                    while (iterator.hasNext()) {
                        key = iterator.next();
                        
                        // Index listeners that are no longer ready are removed through the
                        // iterator, which allows removal during iteration; ready ones receive the
                        // response.
                        if (!mapStockRequest.get(key).isReady(key)) {
                            iterator.remove();
                        } else {
                            response.putExtra("request", key);
                            mapStockRequest.get(key).onResponse(response);
                        }
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    stockCode = request.getIntExtra("code", 0);
                    if (stockCode > 0) {
                        streamId = getStreamStockId(stockCode, messageType);
                        mapStockRequest = mListResponseListener.get(streamId);

                        // A stream with no group gets an empty set and nothing is sent. Listeners
                        // are not checked for readiness here, so every registered one is called.
                        keySet = mapStockRequest != null ? mapStockRequest.keySet() : new HashSet<Request>();
                        iterator = keySet.iterator();
                        while (iterator.hasNext()) {
                            key = iterator.next();
                            response.putExtra("request", key);
                            mapStockRequest.get(key).onResponse(response);
                        }
                    } // end if (stockCode > 0)
                    break;
                case 5:
                case 6:
                case 7:
                    // A delete confirmation first prunes not-ready listeners from the stream it
                    // names, then checks the three streams of the stock in order, stopping at the
                    // first non-empty group.
                    stockCode = request.getIntExtra("code", 0);
                    if (stockCode > 0) {
                        streamId = getStreamStockId(stockCode, messageType);
                        mapStockRequest = mListResponseListener.get(streamId);

                        // remove the listeners that are no longer ready
                        keySet = mapStockRequest != null ? mapStockRequest.keySet()
                                : new HashSet<Request>();
                        iterator = keySet.iterator();
                        while (iterator.hasNext()) {
                            key = iterator.next();
                            if (!mapStockRequest.get(key).isReady(key)) {
                                iterator.remove();
                            }
                        }

                        // check the stock is used
                        boolean haveListener = false;

                        // Unlike updateStreamRequestListener, these checks do not ask listeners
                        // about readiness; a group counts as used when it is non-empty. Missing or
                        // empty groups are removed from the listener table.
                        if (!haveListener) {
                            streamId = getStreamStockId(stockCode, 1);
                            Map<Request, OnResponseListener> 
                            mapStockRequest1 = mListResponseListener.get(streamId);
                            if (mapStockRequest1 != null 
                                    && !mapStockRequest1.isEmpty()) {
                                haveListener = true;
                            } else {
                                mListResponseListener.remove(streamId);
                            }
                        }

                        if (!haveListener) {
                            streamId = getStreamStockId(stockCode, 2);
                            Map<Request, OnResponseListener> 
                            mapStockRequest1 = mListResponseListener.get(streamId);
                            if (mapStockRequest1 != null 
                                    && !mapStockRequest1.isEmpty()) {
                                haveListener = true;
                            } else {
                                mListResponseListener.remove(streamId);
                            }
                        }

                        if (!haveListener) {
                            streamId = getStreamStockId(stockCode, 3);
                            Map<Request, OnResponseListener> 
                            mapStockRequest1 = mListResponseListener.get(streamId);
                            if (mapStockRequest1 != null 
                                    && !mapStockRequest1.isEmpty()) {
                                haveListener = true;
                            } else {
                                mListResponseListener.remove(streamId);
                            }
                        } // end check is used done

                        // No stream of this stock has a listener, so its cached record is dropped.
                        if (!haveListener) {
                            Util.e(TAG, "onResponse remove stock record: " + stockCode);
                            mListStock.remove(stockCode);
                        }
                    } // end if (stockCode > 0)
                    break;
            } // end switch (messageType)

        }
    }

    /**
     * Reports whether a stream still has a ready listener. For the index feed, any ready listener
     * is enough. Stock kinds 1 to 3 prune not-ready listeners, and when none remain they send an
     * unsubscribe for that stream. Delete kinds 5 to 7 always report ready, and every other kind
     * reports not ready.
     */
    @Override
    public boolean isReady(Request request) {

        boolean isReady = false;
        Map<Request, OnResponseListener> mapIndexRequest;
        Map<Request, OnResponseListener> mapStockRequest;
        OnResponseListener listener;
        Set<Request> keySet;
        Iterator<Request> iterator;
        Request key;
        switch (request.getIntExtra("feed_message", -1)) {
            case 0:
                // The index group is not pruned here; not-ready index listeners are removed when
                // onResponse delivers to them.
                mapIndexRequest = mListResponseListener.get(INDEX_STREAM_ID);
                if (mapIndexRequest != null) {
                    keySet = mapIndexRequest.keySet();
                    iterator = keySet.iterator();
                    while (iterator.hasNext()) {
                        key = iterator.next();
                        listener = mapIndexRequest.get(key);
                        if (listener.isReady(key)) {
                            return true;
                        }
                    }
                }
                return false;
            case 1:
            case 2:
            case 3:
                // A missing or non-positive code reports not ready without sending an unsubscribe.
                int stockCode = request.getIntExtra("code", -1);
                if (stockCode <= 0) {
                    return false;
                }

                int messageType = request.getIntExtra("feed_message", -1);
                int streamId = getStreamStockId(stockCode, messageType);
                Util.e(TAG, "isReady streamId: " + streamId);
                mapStockRequest = mListResponseListener.get(streamId);
                if (mapStockRequest != null) {
                    keySet = new HashSet<Request>(mapStockRequest.keySet());
                    for (Request clearRequest : keySet) {
                        listener = mapStockRequest.get(clearRequest);
                        // Each listener is asked about its own key, and those answering no are
                        // removed. The keys are copied so that removal is allowed inside the loop.
                        if (listener.isReady(clearRequest)) {
                            isReady = true;
                        } else {
                            Util.e(TAG, "keyId : "
                                    + request.getIntExtra("code", -1) 
                                    + " failed.");
                            mapStockRequest.remove(clearRequest);
                        }
                    }
                }
                // At least one ready listener was found, so the stream stays subscribed.
                if (isReady) {
                    return true;
                }
                Util.e(TAG, "No " + messageType + " Listener with this stock code: "
                        + stockCode);

                // Maps the stream kind to its unsubscribe kind (1 to 5, 2 to 6, 3 to 7).
                int delMessageType = -1;
                switch (messageType) {
                    case 1:
                        delMessageType = 5;
                        break;
                    case 2:
                        delMessageType = 6;
                        break;
                    case 3:
                        delMessageType = 7;
                        break;
                }

                // The caller's own request object is rewritten into an unsubscribe and sent with
                // no listener; afterwards its feed_message is the delete kind, so callers holding
                // it no longer see a subscribe request.
                if (delMessageType != -1) {
                    request.putExtra("feed_message", delMessageType);
                    request.putExtra("code", stockCode);
                    mStreamingManager.startStreaming(request, null);
                }
                break;
            // Unsubscribe requests are always allowed to proceed.
            case 5:
            case 6:
            case 7:
                return true;
        }
        return false;
    }

    /**
     * Empties the stock cache and every listener group, clearing each group before the table so
     * groups still referenced elsewhere are left empty too.
     */
    @Override
    public void clear() {

        mListStock.clear();
        for (int i = 0; i < mListResponseListener.size(); i++) {
            mListResponseListener.valueAt(i).clear();
        }
        mListResponseListener.clear();
    }

    /**
     * Sends a status 13 response to every ready listener in every group, each carrying that
     * listener's own request. Listeners that are not ready are skipped but not removed.
     */
    @Override
    public void boardcastMessage() {

        Map<Request, OnResponseListener> map;
        Set<Request> keySet;
        OnResponseListener responseListener;
        Response response;
        for (int i = 0; i < mListResponseListener.size(); i++) {
            map = mListResponseListener.valueAt(i);
            keySet = map.keySet();
            for (Request request : keySet) {
                responseListener = map.get(request);
                if (responseListener.isReady(request)) {
                    Util.e(TAG, "boardcastMessage........");
                    response = new Response();
                    response.putExtra("status", 13);
                    response.putExtra("request", request);
                    responseListener.onResponse(response);
                }
            }
        }
    }
}
