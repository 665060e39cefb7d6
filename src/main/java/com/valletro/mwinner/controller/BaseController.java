/*
 * Abstract base for controllers that are ManagedView instances. It holds the owning Activity
 * weakly, keeps an optional BaseAdapter for subclasses, and helps run work on the activity's main
 * thread.
 */
package com.valletro.mwinner.controller;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.valletro.model.AbstractModel;
import com.valletro.model.CustPropertyChangeEvent;
import com.valletro.ui.ManagedView;
import com.valletro.util.Log;

import java.lang.ref.WeakReference;

/**
 * Base controller implements the MVC pattern to associate to the model and do some initialization
 */
abstract class BaseController extends ManagedView {

    /**
     * Weak, so the controller does not keep the activity alive; getActivity may return null once
     * the activity is collected.
     */
    private final WeakReference<Activity> m_act;

    protected Log L = Log.createLogger(this.getClass().getSimpleName());

    protected BaseAdapter mBaseAdapter = null;
    
    public BaseController(Activity act)
    {
        m_act = new WeakReference<Activity>(act);
    }
    
    @Override
    public abstract void modelPropertyInit(AbstractModel[] o);

    @Override
    public abstract void modelPropertyChange(CustPropertyChangeEvent event);
    
    public BaseAdapter getBaseAdapter() {
        return mBaseAdapter;
    }
    
    public void setBaseAdapter(BaseAdapter adapter) {
        mBaseAdapter = adapter;
    }
    
    public Activity getActivity()
    {
        return m_act.get();
    }
    
    protected boolean isUIThread ()
    {
        return Thread.currentThread() == m_act.get().getMainLooper().getThread();
    }
    
    protected void post (Runnable r)
    {
        // Runs the task inline when already on the main thread, and otherwise queues it through
        // runOnUiThread. Both this method and isUIThread need the activity to still be reachable.
        if (isUIThread())
            r.run();
        else
            m_act.get().runOnUiThread(r);
    }
}
