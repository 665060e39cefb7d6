/*
 * Base controller that registers itself as the change listener on models, removing any earlier
 * registration before adding, and by default forwards each model event to its own private list of
 * views; AADefaultController overrides propertyChange to route events by channel instead.
 */
package com.valletro.ctrl;

import com.valletro.model.AbstractModel;
import com.valletro.model.CustPropertyChangeEvent;
import com.valletro.model.CustPropertyChangeListener;
import com.valletro.ui.IView;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public abstract class AbstractController implements CustPropertyChangeListener
{
	private ArrayList<IView> m_registeredViews = new ArrayList<IView>();

    public void addModel(AbstractModel model)
	{
        model.removeCustPropertyChangeListener(this);
        model.addCustPropertyChangeListener(this);
	}

	public void removeModel(AbstractModel model)
	{
        model.removeCustPropertyChangeListener(this);
	}

    @Override
	public void propertyChange(CustPropertyChangeEvent evt) 
    {
        for (IView view : m_registeredViews)
        {
            view.modelPropertyChange(evt);
        }
	}
}
