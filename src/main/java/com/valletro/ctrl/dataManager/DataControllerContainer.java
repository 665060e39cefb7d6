package com.valletro.ctrl.dataManager;

import com.valletro.ctrl.IViewController;
import com.valletro.ctrl.IViewControllerListener;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.util.LoggingUtilities;

import java.util.HashMap;
import java.util.Map;

/**
 * The Data Controller Container enables the user to associate different types
 * of view controller listeners according to their channel ids.
 */
public class DataControllerContainer implements IViewControllerListener {

    /**
     * One listener per channel; a later put replaces the earlier one. Several channels may share
     * one listener.
     */
    private Map<Integer, IViewControllerListener> m_hCtrlView = new HashMap<Integer, IViewControllerListener>(1);

    /**
     * Adds a view controller listener to the container and set its channel id
     * 
     * @param iChannelID
     *            the channel id to set listener
     * @param ctrlView
     *            the view controller listener
     */
    protected void addViewControllerListener(final int iChannelID, final IViewControllerListener ctrlView) {
        // Null is ignored, so passing null does not clear a channel. Use
        // removeViewControllerListener for that.
        if (ctrlView != null) {
            m_hCtrlView.put(iChannelID, ctrlView);
        }
    }

    /**
     * Removes a view controller listener to the container by channel id
     * @param iChannelID
     */
    protected void removeViewControllerListener(final int iChannelID) {
        m_hCtrlView.remove(iChannelID);
    }

    /**
     * Gets the specific view controller listener for getting model to 
     * send Cancellation message to the data manager.
     * 
     * @param  oMsg the cancellation message
     * @param  oViewCtrl the view controller that sending this Cancellation message to data manager
     * @param  iChannelID the channel ID which the cancellation is messaged
     * @param  nMessageID the message ID of the cancellation
     */
    public void cancelRequestData(final IServiceRequest oMsg, final IViewController oViewCtrl, final int iChannelID, final short nMessageID) {
        // A cancel for an unmapped channel is only logged and never reaches a data manager.
        final IViewControllerListener ctrlView = m_hCtrlView.get(iChannelID);
        if (ctrlView == null) {
            LoggingUtilities.log(DataControllerContainer.class.getSimpleName(), "Missing 'ctrlView' for requestData");
        } else {
            ctrlView.cancelRequestData(oMsg, oViewCtrl, iChannelID, nMessageID);
        }
    }

    /**
     * Gets the specific view controller listener for getting data model by sending 
     * the request message to the data manager.
     * 
     * @param  oMsg the request message
     * @param  oViewCtrl the view controller that sending this request to data manager
     * @param  iChannelID the channel ID which the request is messaged
     * @param  nMessageID the message ID of the request
     */
    public void requestData(final IServiceRequest oMsg, final IViewController oViewCtrl, final int iChannelID, final short nMessageID) {
        // A request for an unmapped channel is only logged and dropped, and the view controller
        // gets no models.
        final IViewControllerListener ctrlView = m_hCtrlView.get(iChannelID);
        if (ctrlView == null) {
            LoggingUtilities.log(DataControllerContainer.class.getSimpleName(), "Missing 'ctrlView' for requestData");
        } else {
            ctrlView.requestData(oMsg, oViewCtrl, iChannelID, nMessageID);
        }
    }

}
