package com.valletro.ctrl;

import com.valletro.data.framework.IServiceRequest;
import com.valletro.model.AbstractModel;
import com.valletro.ui.IView;

import java.util.List;

/**
 * This interface provides the methods for sending the message to the data manager 
 * and retrieve the data model from the data manager.
 */
public interface IViewController{
    
    /**
     * The message flush level enumeration.
     */
    public enum MessageFlushLevel
    {
        /**
         * Under this level, request and cancel messages may stay queued per channel until one of
         * the flush methods sends them. isMessageQueuedFor and isCancelMessageQueued report what
         * is still pending. DataController.requestData checks isCancelMessageQueued so that it
         * does not add a second cancellation for a channel that already has one waiting.
         */
        NONE,
        
        /**
         * Level for passing messages to the data manager at once instead of holding them for
         * flushQueuedMessage, flushQueuedCancelMessage or flushQueuedAllMessage.
         */
        IMMEDIATE
    }
    
    /**
     * Sets the message flush level.
     * 
     * @param messageFlushLevel the message flush level
     */
    void setMessageFlushLevel(MessageFlushLevel messageFlushLevel);
    
    /**
     * Gets the message flush level.
     * 
     * @return the message flush level
     */
    MessageFlushLevel getMessageFlushLevel();
    
    /**
     * Set the listener to listen on the data request and cancellation.
     * 
     * @param aViewControllerListener  the listener for data request and cancellation
     */
    void setControllerListener(IViewControllerListener aViewControllerListener);
    
    /**
     * Set an id to the view controller.
     * 
     * @param sID  the id of the view controller to set 
     */
    void setID(String sID);
    
    /**
     * Get the id of the view controller.
     * 
     * @return String id of the view controller
     */
    String getID();
    
    /**
     * Add a view to a channel.  
     * One view is allowed to register to multiple channels.
     * 
     * @param oView  the view to be registered
     * @param iChannelID  the channel ID associated with the view
     */
    void addView(IView oView, int iChannelID);
    
    /**
     * Add a view to a channel. One view is allowed to register to multiple channels. 
     * 
     * @param oView  the view to be registered
     * @param iChannelID  the channel ID associated with the view
     * @param clearedOnly  the cleared-only flag
     */
    void addView(IView oView, int iChannelID, boolean clearedOnly);
    
    /**
     * Remove a view out of a channel
     * 
     * @param oView  the view to be removed
     * @param iChannelID  the channel ID associated with the view
     */
    void removeView(IView oView, int iChannelID);
    
    /**
     * Get a view list which associated with a channel
     * 
     * @param iChannelID  the channel ID to be checked
     * @return  the view list belong to the channel
     */
    List<IView> getViewByChannelID(int iChannelID);

    /**
     * Return the empty status of the view list which associated with a channel
     * 
     * @param iChannelID  the channel ID to be checked
     * @return  the empty status of the view list belong to the channel
     */
    boolean isEmptyViewByChannelID(int iChannelID);

    /**
     * Add a model to a channel. 
     * One channel is allowed to register to multiple models.
     * 
     * @param oModel  the model to be added
     * @param iChannelID  the channel ID associated with the model
     */
    void addModel(AbstractModel oModel, int iChannelID);
    
    /**
     * Add some models to a channel. 
     * One channel is allowed to register to multiple models.
     * 
     * @param oModels  the models to be added
     * @param iChannelID  the channel ID associated with the model
     */
    void addModels(AbstractModel[] oModels, int iChannelID);
    
    /**
     * Remove a model from a channel. 
     * 
     * @param oModel  the model to be removed
     * @param iChannelID  the channel ID associated with the model
     */
    void removeModel(AbstractModel oModel, int iChannelID);
    
    /**
     * Remove a model list which associated with a channel.
     * 
     * @param iChannelID  the channel ID to be checked
     * @return  the model list belong to the channel
     */
    List<AbstractModel> removeModel(int iChannelID);

    /**
     * Remove all model.
     */
    void removeAllModels();
    
    /**
     * Request the data for a channel.
     * 
     * @param oRequest  the request message
     * @param iChannelID  the channel ID to be requested
     */
    void requestData(IServiceRequest oRequest, int iChannelID);
    
    /**
     * Request the data asynchronously.
     * 
     * @param oRequest  the request message
     * @param iChannelID  the channel ID to be requested
     */
    void requestDataAsync(IServiceRequest oRequest, int iChannelID);
    
    /**
     * Cancel the request for a channel.
     * 
     * @param oRequest  the request message
     * @param iChannelID  the channel ID to be cancelled
     */
    void cancelRequestData(IServiceRequest oRequest, int iChannelID);

    /**
     * Does a cancellation message queued for this channel?
     * 
     * @param iChannelID the channel ID to be check
     * 
     * @return if it is true, a cancellation message queued for this channel
     */
    boolean isCancelMessageQueued(int iChannelID);
    
    /**
     * Does any message queued for this channel?
     * 
     * @param iChannelID the channel ID to be check
     * 
     * @return if it is true, a message queued for this channel.
     */
    boolean isMessageQueuedFor(int iChannelID);

    /**
     * Clear all the queued messages.
     */
    void clearQueuedMessage();

    /**
     * Clear all the queued cancellation messages.
     */
    void clearQueuedCancelMessage();
    
    /**
     * Immediately flush all queued messages to DataManager.
     */
    void flushQueuedAllMessage();

    /** 
     * Flush all queued messages to DataManager.
     */
    void flushQueuedMessage();

    /** 
     * Flush all queued messages to DataManager.
     * 
     * @param filterOutEmptyFilterRequest  whether to filter out empty requests
     */
    void flushQueuedMessage(boolean filterOutEmptyFilterRequest);

    /**
     * Flush all queued cancellation messages to DataManager.
     */
    void flushQueuedCancelMessage();

    /**
     * Flush all queued messages to view.
     * 
     * @param iChannelID the channel ID to be flushed
     */
    void flushModelChannel( int iChannelID);

    /**
     * Flush all queued messages to view from data cache.
     * 
     * @param iChannelID the channel ID to be flushed
     * @param oView the view to be flushed
     */
    void flushModelToView( int iChannelID, IView oView);
}
