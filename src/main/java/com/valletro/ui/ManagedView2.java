package com.valletro.ui;

import com.valletro.data.framework.IServiceRequest;
import com.valletro.data.framework.SerivceProgressHandler;

/**
 * A extended implementation of ui managed view. It 
 * will assign an internal attached {@link SerivceProgressHandler}
 * to the request when calling {@link #requestData(int, IServiceRequest)}
 * and forward its call-backs to the <code>onChannel*</code> methods.
 */
public abstract class ManagedView2 extends ManagedView {

	@Override
	public void requestData (final int iChannelID, final IServiceRequest req) {
		// The handler is installed before the base class stores and sends the request. The same
		// request object is kept in the map, so later re-sends carry a handler too.
		attachHandler(iChannelID, req);
		super.requestData(iChannelID, req);
	}

	/*
	 * Install the handler that hooked onto the service request.
	 */
	protected void attachHandler (final int iChannelID, final IServiceRequest request) {
		// Uses the same "cb.progress" key that the base class renews before re-sending, and
		// replaces any handler already set. The callbacks capture this channel ID and request.
		request.setGlobalRequestParam("cb.progress", new SerivceProgressHandler() {

			@Override
			public void onProgressUpdate (final Object requestTag, final long lValue, final long lMaximum) {
				// The base handler updates first, so getValue, getTotal and getProgress reflect
				// this call. The progress passed on is 5 below getProgress, for example 100
				// becomes 95. Only onCompleted passes the full value.
				super.onProgressUpdate(requestTag, lValue, lMaximum);
				ManagedView2.this.onChannelProgressUpdate(iChannelID, request, getValue(), getTotal(), getProgress() - 5);
			}

			@Override
			public void onCompleted (final Object requestTag) {
				super.onCompleted(requestTag);
				ManagedView2.this.onChannelProgressUpdate(iChannelID, request, getValue(), getTotal(), getProgress());
				// The progress update is sent on every completion, but onChannelCompleted fires
				// only when isAllCompleted holds.
				if (isAllCompleted())
					ManagedView2.this.onChannelCompleted(iChannelID, request);
			}

			@Override
			public void onTimeout (final Object requestTag, final Exception ex) {
				super.onTimeout(requestTag, ex);
				// On timeout, read and total are reported as -1 with progress 100 before
				// onChannelTimeout is called.
				ManagedView2.this.onChannelProgressUpdate(iChannelID, request, -1, -1, 100);
				ManagedView2.this.onChannelTimeout(iChannelID, request);
			}

			@Override
			public void onException (final Object requestTag, final Exception ex) {
				ManagedView2.this.onChannelException(iChannelID, request, ex);
			}

			@Override
			public void onFail (final Object requestTag, final Exception ex) {
				ManagedView2.this.onChannelFail(iChannelID, request, ex);
			}

		});
	}

	/**
	 * Base call-back method for the request progress.
	 * 
	 * @param iChannelID
	 * @param request
	 * @param lRead
	 * @param lTotal
	 * @param lProgress
	 */
	public void onChannelProgressUpdate (final int iChannelID, final IServiceRequest request, final long lRead,
			final long lTotal, final double lProgress) {
		/** could be overridden by sub-classes. */
	}

	/**
	 * Base call-back when request is completed.
	 * 
	 * @param iChannelID
	 * @param request
	 */
	public void onChannelCompleted (final int iChannelID, final IServiceRequest request) {
		/** could be overridden by sub-classes. */
	}

	/**
	 * Base call-back when reqeust is timeout.
	 * 
	 * @param iChannelID
	 * @param request
	 */
	public void onChannelTimeout (final int iChannelID, final IServiceRequest request) {
		/** could be overridden by sub-classes. */
	}

	/**
	 * Base call-back when program exception is met.
	 * 
	 * @param iChannelID
	 * @param request
	 * @param ex
	 */
	public void onChannelException (final int iChannelID, final IServiceRequest request, final Exception ex) {
		/** could be overridden by sub-classes. */
	}

	/**
	 * Base call-back when retrieve data fail.
	 * 
	 * @param iChannelID
	 * @param request
	 * @param ex
	 */
	public void onChannelFail (final int iChannelID, final IServiceRequest request, final Exception ex) {
		/** could be overridden by sub-classes. */
	}
}
