package com.valletro.ui;

import com.valletro.ctrl.IViewController;
import com.valletro.model.AbstractModel;
import com.valletro.model.CustPropertyChangeEvent;

/**
 * Base of the view hierarchy; it receives model events through its IViewController. ManagedView
 * passes null to setViewController on destroy to detach.
 */
public interface IView {

	/**
	 * this property be called when a model property is changed.
	 * 
	 * @param evt
	 */
	public void modelPropertyChange (CustPropertyChangeEvent evt);

	/**
	 * this property be called when the view is initialized to
	 * get the models from the controller.
	 * 
	 * @param models
	 * 			the model to be initialized.
	 */
	public void modelPropertyInit (AbstractModel[] models);

	/**
	 * return the view controller.
	 */
	public IViewController getViewController ();

	/**
	 * to set the window controller.<br>
	 * use setViewController(null) to detach from the controller
	 * 
	 * @param viewCtrl
	 * 			to set the view controller.
	 */
	public void setViewController (IViewController viewCtrl);

}
