package com.valletro.ctrl;

import com.valletro.data.framework.IServiceRequest;

/**
 * This interface is for the view controller container to record what are the 
 * data and models owned by the view controller.
 */
public interface IViewControllerListener {
    
    /**
     * Records that a view controller is requesting data from the data manager.
     * 
     * @param  oMsg the request message
     * @param  oViewCtrl the view controller that sending this request to data manager
     * @param  iChannelID the channel ID which the request is requested
     * @param  nMessageID the message ID of the request
     */
    void requestData(IServiceRequest oMsg, IViewController oViewCtrl, int iChannelID, short nMessageID);
    
    /**
     * Records that a view controller is requesting cancellation from the data manager.
     * 
     * @param  oMsg the request message, which may be the original message or canceling message.
     * @param  oViewCtrl the view controller that sending this cancellation to data manager
     * @param  iChannelID the channel ID which the cancellation is requested
     * @param  nMessageID the message ID of the cancellation
     */
    void cancelRequestData(IServiceRequest oMsg, IViewController oViewCtrl, int iChannelID, short nMessageID);

}
