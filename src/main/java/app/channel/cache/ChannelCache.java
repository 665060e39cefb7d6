package app.channel.cache;

import app.model2.CountedModel;
import app.params.Criteria;
import view.ManagedView;

import java.util.List;

public interface ChannelCache {

	/**
	 * NONE keeps saved and pending criteria until flushAllUpdates() or flushPending() is called.
	 * IMMEDIATE hands them over as soon as they are put.
	 */
	public enum UpdateMode{   NONE, IMMEDIATE   }
	
	/**
	 * Remove all models 
	 */
	public void refreshAll();
	
	public boolean hasPendingUpdate(int channel);
	
	public void removeView(ManagedView v, int channel);
	
	public boolean isViewEmpty(int channel);
	
	public void flushModels(int channel);
	
	/**
	 * Remove and return all models of a channel
	 */
	public List<CountedModel> drainModels(int channel);
	
	/**
	 * Retrieve all models of a channel
	 */
	public List<CountedModel> getModels(int channel);
	
	/**
	 * Attach a model
	 * @param m model
	 * @param channel channel ID
	 */
	public void addModel(CountedModel m, int channel);
	

	
	/**
	 * Define how to handle a saved parameter. 
	 * In IMMEDIATE mode saved parameters are flushed at once; in NONE mode they stay saved until flushed
	 * */
	public void setUpdateMode(UpdateMode mode);
	
	public void clearPending();
	
	public void setUpdate(Criteria p, int channel);
	
	/**
	 * Reported to the listener as an added update, whereas setUpdate leads to a changed one.
	 */
	public void putPendingUpdate(Criteria p, int channel);
	
	/**
	 * Issue all saved parameters, if any, and clear them. 
	 * Should call this method if setUpdateMode(UpdateMode.NONE) is set, to allow save the parameter first, and send at once
	 * */
	
	public void flushAllUpdates();
	
	/**
	 * Set a listener
	 */
	public void setListener(ChannelListener a);
	
	/**
	 * Criteria last handed out for the channel by a flush, or null.
	 */
	public Criteria getCachedUpdate(int channel);
	
	/**
	 * Attach a view to a channel.
	 * @param v
	 * @param channel channel ID
	 */
	public void addView(ManagedView v, int channel);
	
	public void flushPending();
	
}
