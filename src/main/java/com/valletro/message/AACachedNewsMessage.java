package com.valletro.message;

import app.request.StockRequest;

/**
 * A security news request. The view channel sets the cache type the news is kept under and the
 * news sources to ask for.
 */
public class AACachedNewsMessage extends StockRequest {

    private int cacheType;
    private short[] sourceIDs;

    public int getCacheType() {
        return cacheType;
    }

    public void setCacheType(int cacheType) {
        this.cacheType = cacheType;
    }

    public short[] getSourceIDList() {
        return sourceIDs;
    }

    public void setSourceID(short[] sourceIDs) {
        this.sourceIDs = sourceIDs;
    }
}
