package com.valletro.ui;

/**
 * ManagedView requires the application object to implement this. init registers the view here and
 * destroy unregisters it.
 */
public interface IManagedViewContainer {
	
	/**
	 * inform the ui container the managed view is framed 
	 * for standard application
	 * @param view
	 */
	void addManangedView(IView view);

	/**
	 * inform the ui container the managed view is released 
	 * for standard application
	 * @param view
	 */
	void removeManagedView(IView view);
	
	/**
	 * @return <code>true</code> when the ui in the ui managed view container is ready. Otherwise, return <code>false</code>.
	 */
	boolean isReady();
}
