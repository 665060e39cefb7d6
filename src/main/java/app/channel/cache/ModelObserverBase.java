package app.channel.cache;

import app.model2.CountedModel;
import app.model2.ValueChangeListener;
import view.ManagedView;

import java.util.ArrayList;

public abstract class ModelObserverBase implements ValueChangeListener {

	/** ArrayList of ManagedView. */
	private ArrayList<ManagedView> observers = new ArrayList<ManagedView>();
	
	/**
	 * Default constructor.
	 */
	public ModelObserverBase() {
		// Do nothing.
	}
	
	/**
	 * Registers this observer on the model, removing any earlier registration first.
	 * @param model the model to observe
	 */
	public void attachModel(CountedModel model) {
		// Removing first keeps the model from holding this observer twice, so each change arrives
		// once.
		model.removeListener(this);
		model.addListener(this);
	}
	
	/**
	 * Stops observing the model.
	 * @param model the observed model
	 */
	public void detachModel(CountedModel model) { 
		model.removeListener(this);
	}
}
