/*
 * A stock request that also carries an integer start and end, set by the constructor and read
 * through package-private accessors.
 */
package com.valletro.dataManager;

import app.request.StockRequest;

class IntRange extends StockRequest {

    private int start, end;

    IntRange(int before, int after) {
        setStart(before);
        setEnd(after);
    }

    int getEnd() {
	return end;
    }

    int getStart() {
	return start;
    }

    void setEnd(int end) {
	this.end = end;
    }

    void setStart(int start) {
	this.start = start;
    }
}
