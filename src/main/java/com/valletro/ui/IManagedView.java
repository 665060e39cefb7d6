package com.valletro.ui;

import com.valletro.data.framework.IServiceRequest;

/**
 * A view bound to data channels by integer ID. It keeps one service request per channel, so
 * request() can return it and requestDataAll can fire it again after the view is reattached.
 */
public interface IManagedView extends IView {
	
	/**
	 * Policy for how controller IDs map onto the view's channels. ManagedView starts every view at
	 * EXCLUSIVE.
	 */
	public enum ControllerType {
		/**
		 * Assign an exclusive controlled ID for all channels  
		 */
		GROUP, 
		/**
		 * Assign a controller ID for each individual channel.
		 */
		EXCLUSIVE, 
		/**
		 * Assign shared controller ID for all ui managed view.
		 */
		SHARED
	}
	
	/**
	 * This is a compile-time constant false, so no branch guarded by it ever runs.
	 */
	public static final boolean MANAGED_VIEW_DEUBG = false;

	/**
	 * @return the name of this view mainly used for debug
	 */
	String getName();

	/**
	 * @param iChannelID
	 * @return <code>true</code> when the {@code iChannelID} is registed for the
	 *         ui managed view. Otherwise, return <code>false</code>.
	 */
	boolean isRegisteredDataChannel(int iChannelID);

	/**
	 * 
	 * @return <code>true</code> when the view is destroyed. Otherwise, return
	 *         <code>false</code>.
	 */
	boolean isDestroyed();

	/**
	 * init the definition of the ui view but not attach to the data channel.
	 */
	void init();

	/**
	 * @return <code>true</code> when the view is initialized. Otherwise, return
	 *         <code>false</code>.
	 */
	boolean isInitialized();

	/**
	 * @return all the data channel Ids of this view
	 */
	int[] getDataChannels();

	/**
	 * this method will be invoked when the activate() is called. Attach the view into
	 * data controller and start retrieve the data from server.
	 */
	void activate();

	/**
	 * this method will be called when deactivate() is called. Detach the view from the
	 * data controller so that no data is received.
	 */
	void deactivate();

	/**
	 * Deactivates the view and activates it again.
	 */
	void reactivate();

	/**
	 * Call when the UI view terminated. Detach the data controller from the view.
	 */
	void destroy();

	/**
	 * @return <code>true</code> when the cascading lifecycle is enabled. Otherwise, return
	 * <code>false</code>.
	 */
	boolean isLifecycleCascading();

	/**
	 * This method should be invoked at the first statement if the method is inherited.
	 */
	void start();

	/**
	 * @return <code>true</code> when the view is activated. Otherwise, return <code>false</code>.
	 */
	boolean isActivated();

	/**
	 * @param iChannelID
	 * 				the channel ID of the view.
	 * Register the data channel to the view, but not load the data yet.
	 */
	void addDataChannel(int iChannelID);

	/**
	 * @param iChannelID the channel ID that is registered.
	 */
	void removeDataChannel(int iChannelID);

	/**
	 * Clear all the data channels of this view.
	 */
	void removeAllDataChannels();

	/**
	 * Send the request data to server for the {@code iChannelID}.
	 * @param iChannelID
	 */
	void requestData(int iChannelID);

	/**
	 * @param iChannelID the channel ID that wants to request data.
	 * @param request the service request that should be fired
	 */
	void requestData(int iChannelID, IServiceRequest request);

	/**
	 * @param iChannelID
	 * @return the service request being fired for particular channel id
	 */
	IServiceRequest request(int iChannelID);

	/**
	 * Re-request all the request data in the view.
	 */
	void requestDataAll();

	/**
	 * Selects one of the ControllerType policies for this view. ManagedView only stores the value
	 * and returns it.
	 */
	void setControllerType(ControllerType eType);

	ControllerType getControllerType();
	
	/**
	 * you can use this method to change the setting of
	 * cascading lifecycle if you want do make some adjust before invoking
	 * some life cycle methods.
	 * @param bEnabled
	 */
	void setLifecycleCascading(boolean bEnabled);
	
}
