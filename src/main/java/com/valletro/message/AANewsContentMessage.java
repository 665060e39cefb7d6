package com.valletro.message;

import app.request.StockRequest;

/**
 * A request for the content of one news item; it names no news source.
 */
public class AANewsContentMessage extends StockRequest {
}
