package com.valletro.message;

import app.request.StockRequest;

/**
 * A news request for one news source.
 */
public class AASingleSrcNewsMessage extends StockRequest {
    private short sourceID;

    public short getSourceID() {
        return sourceID;
    }

    public void setSourceID(short sourceID) {
        this.sourceID = sourceID;
    }
}
