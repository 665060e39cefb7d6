package com.valletro.ui;

import com.valletro.ctrl.IViewController;
import com.valletro.model.AbstractModel;
import com.valletro.model.CustPropertyChangeEvent;

/**
 * Holds child views and can be iterated over them. getView addresses a view by position.
 * getViewController, setViewController and the int overload of removeView address it by server ID.
 * The other removeView overload takes the view instance. Model init and change calls name the view
 * they concern.
 */
public interface IChildViewContainer extends Iterable<IChildView>{

	/**
	 * 
	 * @param window
	 * 			the view to be added into.
	 */
	public void addView(IChildView window);

	/**
	 * 
	 * @param i
	 * 			the index of the view.
	 * @return
	 * 			the view that is in the <code>i</code> position.
	 * 			<code>null</code> if none is located.
	 */
	public IChildView getView(int i);

	/**
	 * return the controller of the view.
	 * 
	 * @return <code>IViewController</code>
	 */
	public IViewController getViewController(int servID);

	/**
	 * the count of the window.
	 * 
	 * @return int
	 */
	public int getViewCount();

	/**
	 * remove all views from the container.
	 */
	public void removeAllView();

	/**
	 * remove the view and return the object.
	 * 
	 * @param win
	 * 			the view to remove.
	 */
	public IChildView removeView(IChildView win);

	/**
	 * this method should be called in the init() method of the view.
	 * 
	 * @param oModels
	 *            the models to be initialized.
	 */
	public void modelPropertyInit(IChildView oView, AbstractModel[] oModels);

	/**
	 * notify the property change to all views.
	 * 
	 * @param evt
	 */
	public void modelPropertyChange(IChildView oView, CustPropertyChangeEvent evt);

	/**
	 * set the controller to the corresponding view.
	 * 
	 * @param servID
	 * @param viewCtrl
	 */
	public void setViewController(int servID, IViewController viewCtrl);

	/**
	 * remove the corresponding view.
	 * @param servID
	 * @return
	 */
	public IChildView removeView(int servID);

}
