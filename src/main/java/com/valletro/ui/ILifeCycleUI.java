package com.valletro.ui;

/**
 * 
 * 
 * 
 * The interface of life cycle for UI objects.<br />
 * 
 * 
 * 
 * 
 * The UI model defines four stages: initialization, start, stop and destroy.<br />
 * 
 * The initialization means the UI will be initialized to prepare to serve a purpose. There will be a series of
 * initialization methods:
 * <nl>
 * <li><code>setup()</code> : the method tells the UI to prepare any outside resources for later using such as connect to
 * servers or prepare data locally to prepare the UI internally even it maybe still inactive. To be robust, please
 * manually remove all listener added in this method</li>
 * <li><code>modelBinding()</code> : this method is to bind the UI with the date models with appropriate relationship to
 * ensure the UI can listen to the arrival of data if applied.</li>
 * <li><code>init()</code> : this method is to tell the UI is should start any internal services or anything to serve the
 * main purpose of the UI if applied.</li>
 * </nl>
 * 
 * By invoking the three initialization methods, the UI can start to work with each other or with different components.<br />
 * Some internal services maybe now awake but it does not mean the UI is active for users to see. To do so, activate
 * method is needed.
 * <nl>
 * <li>{@link #activate()} : to tell the UI to become visible to user if activable</li>
 * </nl>
 * Then UI is now available for user to use.
 * <p />
 * 
 * When the work of the UI is done or maybe the UI has to be hidden, {@link #stop()} method before sending to destory.
 * <p />
 * 
 * The destroy method is called when user wants to remove the UI. It maybe also possible to recreate another instance of
 * the UI after all resources are released. The method is invoked by the parent of the UI.
 * <nl>
 * <li><code>deactivate()</code> : the method tells the UI that it is now hidden to the user and put into hold state</li>
 * <li><code>modelLoosing()</code> : the method is to tell the UI to unbind from all the models</li>
 * <li><code>destroy()</code> : the method tells the UI is no longer in used, and it is the last chance to release all
 * necessary resources before next intialization</li>
 * </nl>
 */
@Deprecated
public interface ILifeCycleUI {

	/**
	 * This is a compile-time constant false, so no branch guarded by it ever runs.
	 */
	public static final boolean LIFE_CYLCE_DEUBG = false;

	/**
	 * The UI is free to basic service.
	 */
	public void init();

	/**
	 * The UI should launch any service if appropriate.
	 */
	public void activate();

	/**
	 * The UI stops any service upon calling;
	 */
	public void deactivate();

	/**
	 * The UI disconnect from different servers or clean the resources attached with the instance before recycling.
	 */
	public void destroy();

	/**
	 * The UI binds with data models.
	 */
	public void modelBinding();

	/**
	 * The UI loses data models binding.
	 */
	public void modelLoosing();

	/**
	 * Most of UI components has this method in common.<br />
	 * This method initialise the UI in client side with necessary parameters from server, such as dropdown list
	 * <p />
	 * 
	 * 
	 * @param obj
	 */
	public void setParameter (Object obj);

	/**
	 * Most of UI components has this method in common.<br />
	 * This method returns the parameter with a quick notion.
	 * <p />
	 * 
	 * 
	 * @return
	 * <u>[The quick notion presented by the object.]</u><br />
	 * @see Object
	 */
	public Object getParameter ();

	/**
	 * The UI is free to basic service.
	 */
	public void setup();

	/**
	 * The UI stops any service upon calling.<br />
	 * Symmetric to setup.
	 */
	public void stop();

	/**
	 * Per the stage model above, this is expected to be true after activate and false again after
	 * deactivate. It reflects visibility to the user, not whether internal services are running.
	 */
	public boolean isActivated();

	/**
	 * Per the stage model, this is expected to be true once setup, modelBinding and init have run.
	 * Initialization alone does not make the UI visible; activate is still needed for that.
	 */
	public boolean isInitialized();
}
