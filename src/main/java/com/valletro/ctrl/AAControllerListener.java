/*
 * Callback that receives the requests and cancels a controller flushes, with the channel ID and
 * the mapped message ID.
 */
package com.valletro.ctrl;

import com.valletro.data.framework.IServiceRequest;

public interface AAControllerListener extends IViewControllerListener
{
    public void requestData(IServiceRequest oMsg, AADefaultController oController, int iChannelID, short bMSGID);
    public void cancelRequestData(IServiceRequest oMsg, AADefaultController oController, int iChannelID, short bMSGID);
}
