package com.valletro.ui;

/**
 * A view placed in an IChildViewContainer and identified there by its server ID.
 */
public interface IChildView extends IView {

	/**
	 * 
	 * @return the server ID of this child view.
	 */
	public int getServerID();
	
	/**
	 * 
	 * @param oParent
	 * 			set the parent view 
	 */
	public void setParent(IChildViewContainer oParent);
	
	/**
	 * 
	 * @return the parent view
	 */
	public IChildViewContainer getParent();
	
	/**
	 * set the server ID
	 * @param iServerID
	 */
	public void setServerID(int iServerID);
	
}
