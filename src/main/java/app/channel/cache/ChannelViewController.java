package app.channel.cache;

import com.valletro.util.TaggedLogger;

import app.model2.CountedModel;
import app.model2.ValueChangeEvent;
import app.params.Criteria;
import gnu.trove.TIntByteHashMap;
import view.ManagedView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps models and views per channel and hands criteria updates to a ChannelListener.
 * 
 * In IMMEDIATE mode setUpdate(Criteria, int) and putPendingUpdate(Criteria, int) flush at once,
 * otherwise flushAllUpdates() and flushPending() have to be called.
 */
public class ChannelViewController extends ModelObserverBase implements ChannelCache{
	private String tag = "";
	/**
	 * tag is declared before this field.
	 */
	private TaggedLogger logger = TaggedLogger.create("ViewController-" + getTag());
	
	ChannelListener listener = null;
	ArrayList<ArrayList<ManagedView>> viewsByChannel = null;
	ArrayList<ArrayList<CountedModel>> modelsByChannel = null;
	
	private volatile boolean dirty = false;
	private volatile boolean flushing = false;
	private ReentrantLock lock = new ReentrantLock();
	
	private int channelCount = 0;
	private ArrayList<Byte> pendingChannels = null;
	
	private UpdateMode updateMode = UpdateMode.NONE;
	private Map<Integer, Criteria> updates = null;// channel -> criteria waiting to be flushed
	private Map<Integer, Criteria> cache = null;// channel -> criteria already flushed
	private Map<Integer, Criteria> pendingCache = null;// channel -> criteria pending to request
	
	private TIntByteHashMap channelFlags;
	
	/**
	 * Every channel index from 0 to channelLimit - 1 gets its own empty view list and model list
	 * up front, so get(channel) never returns null in that range.
	 */
	public ChannelViewController(int channelLimit){
		viewsByChannel = new ArrayList<ArrayList<ManagedView>>(channelLimit);
		for (int i = 0; i < channelLimit; i++)
			viewsByChannel.add(new ArrayList<ManagedView>(1));
		
		modelsByChannel = new ArrayList<ArrayList<CountedModel>>(channelLimit);	
		for (int i = 0; i < channelLimit; i++)
			modelsByChannel.add(new ArrayList<CountedModel>(1));
		
		pendingChannels = new ArrayList<Byte>(channelLimit);
		updates = new LinkedHashMap<Integer, Criteria>();
		cache = new LinkedHashMap<Integer, Criteria>();
		pendingCache = new HashMap<Integer, Criteria>();
		channelFlags = new TIntByteHashMap(channelLimit);

		channelCount = channelLimit;
	}

	/**
	 * Sends the event to the views of every channel listed in the source model's saved slots, and
	 * the source must be a CountedModel. pendingChannels holds the channels already served in this
	 * call, so a slot listed twice is delivered once. Slot -1 is skipped.
	 */
	private void dispatchChanges(final ValueChangeEvent event) {
		List<ManagedView> views = null;
		
		// pass the event once to the views of every channel the source model is in
		for (byte slotId : ((CountedModel) event.getSource()).getSavedSlots()) {
			if (!pendingChannels.contains(slotId) && slotId != -1) {
				views = viewsByChannel.get(slotId);
				// The same event object is reused for each channel, with its group id overwritten
				// before that channel's views see it.
				event.setGroupId(slotId);
				for (ManagedView v : views){
					try{
						// An exception from one view is printed and the remaining views still get
						// the event.
						v.addDataListener(event);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				pendingChannels.add(slotId);
			
			}
		}
		// Cleared so the next event starts with no channel marked as served.
		pendingChannels.clear();
	}
	
	private boolean isValidChannel(int channel){
		// every channel is accepted
		return true;
	}
	
	final void flushPendingCache(){
		if (pendingCache.isEmpty())
			return;
		
		lock.lock();
		try{
			Map<Integer, Criteria> snapshot = new HashMap<Integer, Criteria>(pendingCache);
			// Cleared whether or not a listener was set, so pending criteria are dropped when
			// there is none.
			pendingCache.clear();
			Iterator<Map.Entry<Integer, Criteria>> iterator = snapshot.entrySet().iterator();
			
			Integer channelId = null;
			Criteria params = null;
			Map.Entry<Integer, Criteria> pair = null;
			ChannelListener currentListener = null;
			
			while(iterator.hasNext()){
				pair = iterator.next();
				channelId = pair.getKey();
				
				try{
					params = pair.getValue();
					// The listener field is read once per entry so the null check and the call see
					// the same value.
					currentListener = listener;
					if (currentListener != null)
						currentListener.onUpdateAdded(params, this, channelId, (short)0);
						
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			
		}finally{
			lock.unlock();
		}
	}
	
	/**
	 * Hands every saved update to the listener and caches an unmodifiable copy of it.
	 * Unless hold is set, the saved updates are removed afterwards.
	 * The pass is repeated while new updates arrive during it.
	 * */
	final void flushUpdates(boolean hold){
		lock.lock();
		 // A nested call from the listener on the same thread re-enters the lock and returns
		 // here. Updates it saved are picked up because putUpdate sets dirty and the loop
		 // repeats.
		 if (flushing){
			 lock.unlock();
			 return;
		 }
		try{
			 flushing = true;
			 
			 do {
				dirty = false;
						
				Set<Map.Entry<Integer, Criteria>> set = updates.entrySet();
				// A snapshot of the entries, so putUpdate called from the listener does not
				// disturb the iteration.
				Map.Entry<Integer, Criteria>[] values = set.toArray(new Map.Entry[set.size()]);
				Criteria criteria = null;
				Integer channelKey = null;
				int index = 0;
				int channelId = -1;
				int len = values.length;
				Criteria[] flushed = new Criteria[len];
				ChannelListener currentListener = null;
				
				for (; index < len; index++){
					try{
						channelKey = values[index].getKey();
						channelId = channelKey.intValue();
						criteria = values[index].getValue();
						flushed[index] = criteria;

						currentListener = listener;
						if (currentListener != null)
							currentListener.onUpdateChanged(criteria, this, channelId, (short)0);
						
						// Only non-null criteria are cached. A null one still reaches the
						// listener, but an earlier cached value for that channel stays in place.
						if (criteria != null){
							Criteria frozen = criteria.unmodifiable();
							cache.put(channelKey, frozen);
						}
						
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				
				// With hold set, nothing is removed and the same criteria are handed out again on
				// the next flush.
				if (!hold){
					for (index = 0; index < len; index++){
						channelKey = values[index].getKey();
						channelId = channelKey.intValue();
						if (updates.get(channelKey) == flushed[index])
							updates.remove(channelKey);
					}
				}
				
			} while(dirty);
			 
		}finally{
			flushing = false;
			lock.unlock();
		}
	}

	/**
	 * Only the latest criteria per channel is kept. A channel keeps its first insertion position
	 * in flush order. Setting dirty under the lock makes a running flush do another pass.
	 */
	void putUpdate(Criteria criteria, int channel){
		Criteria previous = null;
		try{
			lock.lock();
			previous = updates.get(channel);
			updates.put(channel, criteria);
			dirty = true;
		}finally{
			lock.unlock();
		}
	}
	
	/**
	 * The first pending criteria for a channel is kept and later ones are ignored until the
	 * pending map is flushed or cleared. A stored null counts as absent, so the next call replaces
	 * it.
	 */
	void addPendingUpdate(Criteria p, int channel){
		lock.lock();
		try{
			Criteria c = pendingCache.get(channel);
			if (c != null)
				return;
		
			pendingCache.put(channel, p);
		}finally{
			lock.unlock();
		}
	}
	
	
	/**
	 * Detach and return all data models of a channel
	 */
	@Override
	public ArrayList<CountedModel> drainModels(int channel){
		// Returns null for a channel at or above the limit.
		if (channel >= channelCount)
			return null;
		
		int x = 0;
		CountedModel model = null;
		ArrayList<CountedModel> container = modelsByChannel.get(channel);
		int len = container.size();
		ArrayList<CountedModel> array = new ArrayList<CountedModel>(len);

		// Models are taken from the end, so the returned list is in reverse order of addition.
		// Each model stops notifying this controller and loses the channel from its slots.
		for(x = len - 1; x >= 0; x--){
			model = container.remove(x);
			array.add(model);
			super.detachModel(model);
			setModelChannel(model, channel);
		}
		
		return array;
	}

	/**
	 * Removes the channel from the model's slots while holding model.slots. The channel is
	 * narrowed to a byte.
	 */
	public void setModelChannel(CountedModel model, int channel){
		synchronized(model.slots){
			model.removeSlot((byte) channel);
		}
	}
	
	void flushIfImmediate(){
		if (updateMode == UpdateMode.IMMEDIATE)
			flushPending();
	}
	
	void flushUpdatesIfImmediate(){
		if (updateMode == UpdateMode.IMMEDIATE)
			flushAllUpdates();
	}
	
	@Override
	public Criteria getCachedUpdate(int channel){
		return cache.get(channel);
	}
	
	@Override
	public void flushPending(){
		flushPendingCache();
	}

	/**
	 * Retrieve all data models of a channel
	 */
	@Override
	public List<CountedModel> getModels(int channel){
		if (isValidChannel(channel)){
			return getModelsForChannel(channel);
		}
		return new ArrayList<CountedModel>();
	}
	
	/**
	 * Save the criteria of a channel, and flush it at once in IMMEDIATE mode
	 * */
	@Override
	public void setUpdate(Criteria p, int channel){
		putUpdate(p, channel);
		flushUpdatesIfImmediate();
	}

	/**
	 * Attach a model
	 * @param m model
	 * @param channel channel ID
	 */
	@Override
	public void addModel(CountedModel m, int channel){
		
		if (isValidChannel(channel)){
			super.attachModel(m);
			modelsByChannel.get(channel).add(m);
			tagModelChannel(m, channel);
		}
	}
	
	/**
	 * Hand all saved criteria to the listener and clear them.
	 * Should be called when UpdateMode.NONE is set, so that the criteria are saved first and sent at once
	 * */
	@Override
	public void flushAllUpdates(){
		flushUpdates(false);
	}
	
	/**
	 * Define how to handle a saved criteria. 
	 * In IMMEDIATE mode saved criteria are flushed at once; in NONE mode they stay saved until flushed
	 * */
	@Override
	public final void setUpdateMode(UpdateMode mode){
		// Switching to IMMEDIATE flushes saved updates first, then pending ones. Switching to NONE
		// flushes nothing.
		updateMode = mode;
		flushUpdatesIfImmediate();
		flushIfImmediate();
	}
	
	/**
	 * Called when an attached model changes; passes the event to the views of its channels
	 */
	@Override
	public void onValueChanged(ValueChangeEvent event) {
		dispatchChanges(event);
	}
	
	/**
	 * Set a listener
	 */
	@Override
	public final void setListener(ChannelListener a){
		listener = a;
	}
	
	/**
	 * Clear pending parameters
	 */
	@Override
	public void clearPending() {
		if (pendingCache != null)
			pendingCache.clear();
		// Also drops every flushed criteria, so getCachedUpdate returns null for all channels
		// afterwards.
		cache.clear();
	}
	
	
	@Override
	public void putPendingUpdate(Criteria p, int channel) {
		// With no listener set, the criteria is dropped rather than stored.
		if (listener != null)
			addPendingUpdate(p, channel);
		flushIfImmediate();
	}
	

	@Override
	public void addView(ManagedView v, int channel){
		registerView(v, channel, false);
	}

	/**
	 * Remove all data models 
	 */
	@Override
	public void refreshAll(){
		int t = this.channelCount;
		for(int x = 0; x < t; x++){
			drainModels(x);
		}
	}

	@Override
	public boolean hasPendingUpdate(int channel){
		Criteria crit = pendingCache.get(channel);
		return (crit != null);
	}
	
	@Override
	public void removeView(ManagedView v, int channel){// if a ManagedView instance is inactive/uncessary, and should be removed, call this method

		try{
			ArrayList<ManagedView> container = viewsByChannel.get(channel);
			boolean x = false;		
			if (container != null)
				x = container.remove(v);
			
			// the channel has no views left: hand its cached criteria over as a pending update
			if (x && isViewEmpty(channel)){
				Criteria crit = cache.remove(Integer.valueOf((int)channel));
				
				putPendingUpdate(crit, channel);
			}
			// Set even when the view was not in the channel.
			setChannelFlag(channel, true);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public boolean isViewEmpty(int channel){
		
		boolean isValid = true;
		try {
			// A negative or too large channel counts as having no views.
			isValid = (viewsByChannel.get(channel).isEmpty());
		} catch (IndexOutOfBoundsException e) {
			isValid = true;// illegal index, represent no views in such channel
			System.out.println("isEmptyViewByChannelID : Error! Invalid Channel ID:" + channel);
		}

		return isValid;
	}

	@Override
	public void flushModels(int channel) {// flush all models into all views of corresponding channel

		if (modelsByChannel.size() <= channel) {
			System.out.println("flushModelChannel : Error! Invalid Channel ID:"+ channel);
			return;
		}

		// Views get an array, so later changes to the channel's model list do not reach them.
		CountedModel[] container = modelsByChannel.get(channel).toArray(new CountedModel[modelsByChannel.get(channel).size()]);

		ArrayList<ManagedView> views = null;

		if (viewsByChannel.size() > channel) {// only handle view which is in the specific channel
			views = viewsByChannel.get(channel);
			int count = views.size();
			for (int j = 0; j < count; j++) {
				ManagedView view = views.get(j);
				try {
					view.setDataFilters(container);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		// 0 marks the channel as handed to its views. registerView and removeView set it back to
		// 1.
		setChannelFlag(channel, false);
	}
	
	public void tagModelChannel(CountedModel model, int channel){
		synchronized(model.slots){
			model.addSlot((byte) channel);
		}
	}
	

	
	public void registerView(ManagedView v, int channel, boolean flush){
		if (channel >= channelCount){
			System.out.println("addView : Error! Invalid Channel ID:" + channel);
			return;
		}
		
		// A view is added to a channel at most once.
		if (!viewsByChannel.get(channel).contains(v)){
			viewsByChannel.get(channel).add(v);
		}
		
		if (flush)
			flushModelToView(channel, v);
		setChannelFlag(channel, true);
	}

	
	/**
	 * Pass the models of a channel to a single view
	 * @param channel channel ID
	 * @param v target view
	 * @throws NullPointerException if v is null
	 */
	public void flushModelToView(int channel, ManagedView v){
		if (v == null)
			throw new NullPointerException("Unable to flush model to specific view due to null view.");
		
		if (channel >= modelsByChannel.size()){
			System.out.println("flushModelChannel : Erro ! Invalid Channel ID:" + channel);
			return;
		}

		List<CountedModel> modelList = modelsByChannel.get(channel);
		int len = modelList.size();
				
		if (len > 0){
			CountedModel[] param = null;
			if (len > 1){
				param = modelList.toArray(new CountedModel[len]);
			
			}else{
				param = new CountedModel[]{ modelsByChannel.get(channel).get(0)};
			}
			
			try {
				v.setDataFilters(param);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public final String getTag(){
		return tag;
	}

	public List<CountedModel> getModelsForChannel(int channel){
		List<CountedModel> models = null;
		if (isValidChannel(channel)){
			models = modelsByChannel.get(channel);
			
			return models;
		
		}
		return Collections.EMPTY_LIST;
	}


	/**
	 * Stored as 1 for true and 0 for false.
	 */
	public void setChannelFlag(int channel, boolean flag){
		byte myFlag = (byte) 0;
		if (flag){
			myFlag = (byte) 1;
		}
		channelFlags.put(channel, myFlag);
	}

	
	
}
