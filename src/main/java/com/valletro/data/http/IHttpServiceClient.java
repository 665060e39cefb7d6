/*
 * Names the feed-connection type that carries handlers and Criteria for the HTTP client.
 */
package com.valletro.data.http;

import app.params.Criteria;
import app.params.FeedConnection;

public interface IHttpServiceClient  extends FeedConnection<FeedConnection.FeedHandler<IHttpServiceClient>, Criteria> {
}
