package com.valletro.data.framework;

import java.util.List;

public interface IServiceHandlerResolver {
	public void addHandler(IServiceHandler<?, IServiceRequest> handler);

	public void removeHandler(IServiceHandler<?, IServiceRequest> handler);

	/**
	 * One handler for the message ID, whereas the List overload returns every handler matching the
	 * request.
	 */
	public IServiceHandler<?, IServiceRequest> getHandler(short nMsgID, IServiceRequest oRequest);

	/**
	 * Every registered handler, regardless of message ID.
	 */
	public IServiceHandler<?, IServiceRequest>[] getHandlers();

	/**
	 * @param nMsgID
	 * @return all message ID in the list
	 */
	@Deprecated
	public short[] getIncomingMessageIDList(short nMsgID);

	/**
	 * Outgoing message ID of the specified message ID
	 *
	 * @param nMsgID
	 * @return outgoing message ID
	 */
	public short getOutgoingMessageID(short nMsgID);

	/**
	 * 
	 * @param nMsgID
	 *            client logic ID
	 * @param oRequest
	 * @return message handlers match with the request
	 */
	public List<IServiceHandler<?, IServiceRequest>> getHandlers(short nMsgID, IServiceRequest oRequest);
}
