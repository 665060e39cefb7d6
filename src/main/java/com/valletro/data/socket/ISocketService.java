package com.valletro.data.socket;

import app.params.Criteria;
import app.params.FeedConnection;

/**
 * Socket-based feed service contract.
 */
public interface ISocketService extends FeedConnection<ISocketService.SocketListener, Criteria> {

	/**
	 * Socket service lifecycle and error callbacks.
	 */
	public static interface SocketListener extends FeedConnection.FeedHandler<ISocketService> {
	}
}
