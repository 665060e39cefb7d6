package com.valletro.comp.model;

import com.valletro.lang.Function;
import com.valletro.lang.ResourceConsuming;
import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.IDataSetObserver;
import com.valletro.struc.IStockConstants;
import com.valletro.struc.filter.IDataSetFilter;
import com.valletro.struc.idata2.TimedChartInfo;
import com.valletro.util.ExceptionUtilities;
import com.valletro.util.StringUtilities;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class is a model wrapping an implementation of {@link TimedChartInfo}
 * and observing its storage.
 * 
 * @param <T>
 *            the type parameter
 */
public class ChartInfoModel<T extends TimedChartInfo> extends SecurityBaseModel implements IDataSetObserver, ResourceConsuming, Cloneable {

	public static final String PROP_KEY_ADD_TICK = "_CI_AT";
	public static final String PROP_KEY_ADD_TICKS = "_CI_ATS";
	public static final String PROP_KEY_UPDATE_TICK = "_CI_UT";
	public static final String PROP_KEY_UPDATE_TICKS = "_CI_UTS";
	public static final String PROP_KEY_INSERTS_TICKS = "_CI_ITS";
	public static final String PROP_KEY_INIT = "_CI_IT";
	public static final String PROP_KEY_DATA_READY = "_CI_READY";
	public static final String PROP_KEY_DATA_ERROR = "_CI_ERROR";

	/**
	 * Creates a new lock object.
	 *
	 * @return the object
	 */
	private static Object createLock() {
		// A new String is built on each call so every model gets its own lock object. A string
		// literal would be interned and shared by all instances, so every model would contend on
		// one monitor.
		return new String("Update Lock");
	}

	protected Object m_vUpdateLock = createLock();
	protected List<ChartInfoModel> m_vDerivedModels, m_vReferencedModels;
	protected List<Boolean> m_vReferencedDataReady;
	protected CharSequence m_sCode;
	protected boolean m_bValid = true;
	/**
	 * Please use synchronize's {@link #setDataReady(boolean)} to set value
	 */
	protected boolean m_bDataReady = false;
	/**
	 * to indicate is the data has been checked ready (as used by
	 * {@link #isAllModelsReady()}), the flag will be set to false once the
	 * ready property has been fired, and will be set to true when the data is
	 * set ready.
	 */
	protected boolean m_bDataUsedReady = false, m_bDataReadyPropertyFired = false;
	protected T m_oInfo = null;
	protected int m_iCachedNumFieldPerRecord;
	public int m_iOffset;
	protected Object m_oParam;
	protected boolean m_bExternalFieldSynchronized = false;
	private Map<CharSequence, Object> m_hProperty = new HashMap<CharSequence, Object>();
	private Object m_oDerivedModeLock = new Object(), m_oReferencedDataModeLock = new Object();
	private ReentrantLock m_lkUpdate = new ReentrantLock();
	private boolean m_isForceFullHistoricalData = false;
	private int m_iPeriod, m_iIndicatorType;
	
	/**
	 * Instantiates a new chart info model.
	 *
	 * @param oWrappedInfo
	 *            the wrapped info
	 */
	public ChartInfoModel(T oWrappedInfo) {
		if (oWrappedInfo == null) {
			throw new NullPointerException("Missing 'wrapped info' in the arguments");
		}
		this.setChartInfo(oWrappedInfo);
		// cached it
		m_iPeriod = oWrappedInfo.getPeriod();
		m_iIndicatorType = oWrappedInfo.getIndicatorType();
	}
	
	/**
	 * Sets the property.
	 *
	 * @param csKey
	 *            the cs key
	 * @param oObj
	 *            the o obj
	 */
	public void setProperty(CharSequence csKey, Object oObj) {
		// The map is recreated lazily here. getProperty relies on the field initializer.
		if (m_hProperty == null) {
			m_hProperty = new HashMap<CharSequence, Object>();
		}
		m_hProperty.put(csKey, oObj);
	}

	/**
	 * Gets the property.
	 *
	 * @param csKey
	 *            the cs key
	 * @return the property
	 */
	public Object getProperty(CharSequence csKey) {
		return m_hProperty.get(csKey);
	}

	/**
	 * Lock.
	 */
	public final void lock() {
		m_lkUpdate.lock();
	}
	
	/**
	 * Lock all derived models.
	 */
	public final void lockDerived() {
		// Locking is depth first through the derived tree. Because the lock is reentrant, a model
		// reached by two paths is simply held twice. unlockDerived must run over the same tree to
		// balance the hold counts.
		this.lock();
		List<ChartInfoModel> v = m_vDerivedModels;
		if (v != null) {
			for (ChartInfoModel oMdl : v) {
				oMdl.lockDerived();
			}
		}
	}
	
	/**
	 * Lock reference.
	 */
	public final void lockRef() {
		this.lock();
		List<ChartInfoModel> v = m_vReferencedModels;
		if (v != null) {
			for (ChartInfoModel oMdl : v) {
				oMdl.lockRef();
			}
		}
	}

	/**
	 * Unlock.
	 */
	public final void unlock() {
		// Unlocking from a thread that does not hold the lock is printed, not thrown.
		try {
			m_lkUpdate.unlock();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Unlock all derived models.
	 */
	public final void unlockDerived() {
		this.unlock();
		List<ChartInfoModel> v = m_vDerivedModels;
		if (v != null) {
			for (ChartInfoModel oMdl : v) {
				try {
					// An exception from one derived unlock is swallowed so the remaining siblings
					// still get unlocked.
					oMdl.unlockDerived();
				} catch (Exception ex) {
				}
			}
		}
	}
	
	
	/**
	 * Unlock all referenced models.
	 */
	public final void unlockRef() {
		this.unlock();
		List<ChartInfoModel> v = m_vReferencedModels;
		if (v != null) {
			for (ChartInfoModel oMdl : v) {
				oMdl.unlockRef();
			}
		}
	}
	
	/**
	 * Filter down the referenced tree.
	 * 
	 * @param P predicator
	 * @return list of model that suit the predicate
	 */
	public <M extends ChartInfoModel<T>> List<M> filterRef(Predicate<M> P) {
		// This is a pre-order walk with this model first. A model reachable by two paths appears
		// twice in the result.
		List<M> v = new ArrayList<M>(1);
		if (P.apply((M) this)) {
			v.add((M) this);
		}
		List<ChartInfoModel> vRef = m_vReferencedModels;
		if (vRef != null) {
			for (ChartInfoModel oRefMdl : vRef) {
				v.addAll((oRefMdl).filterRef(P));
			}
		}
		return v;
	}
	
	/**
	 * Apply FX to this model and, recursively, to each referenced model.
	 * 
	 * @param FX func
	 */
	public <M extends ChartInfoModel<T>> void applyRef(Function<M, Void> FX) {
		// This is a pre-order walk. A shared referenced model is visited once per path.
		FX.apply((M) this);
		List<ChartInfoModel> vRef = m_vReferencedModels;
		if (vRef != null) {
			for (ChartInfoModel oRefMdl : vRef) {
				(oRefMdl).applyRef(FX);
			}
		}
	}
	
	/**
	 * Derive new model with filter. The derived model wraps the filtered info
	 * and references this model.
	 * 
	 * @param oFilter
	 *            of the new model
	 * @return the new model
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ChartInfoModel deriveInfoModel(IDataSetFilter oFilter) {
		ChartInfoModel model = null;
		if (m_oInfo != null) {
			// The result is null when there is no info. The clone starts with no links and takes a
			// filtered info. Referencing this model increments its reference count.
			model = (ChartInfoModel) this.clone();
			T oInfo = (T) m_oInfo.deriveView(oFilter);
			model.setChartInfo(oInfo);
			model.addReferencedModel(this);
		}
		return model;
	}

	/**
	 * Derive new model wrapping a newly derived info. Unlike
	 * {@code deriveInfoModel}, the new model does not reference this model.
	 * 
	 * @return the new model
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ChartInfoModel deriveNew() {
		ChartInfoModel model = null;
		if (m_oInfo != null) {
			model = (ChartInfoModel) this.clone();
			// No reference link is made, and this model's reference count is unchanged.
			T oInfo = (T) m_oInfo.newEmpty();
			model.setChartInfo(oInfo);
		}
		return model;
	}
	
	/**
	 * Detach the storage of the model from the data set it observes. Not
	 * supported for models with session ID -1.
	 */
	public void detach() {
		if (this.getSessionID() == -1) {
			ExceptionUtilities.throwIGS("Does not support detach model for session ID = -1");
		}
		IDataSet<?> dsColl = m_oInfo.getStore();
		ObservableDataSet<?> ds = dsColl.getObservingSet();
		if (ds != null) {
			// This removes the storage's tie to the set it observes. This model stays registered
			// on its storage.
			ds.deleteObserver(dsColl); // done the tie prev, remove it.
		}
	}
	
	/**
	 * Sets the last error on the info and all derived models.
	 *
	 * @param csErrorCode
	 *            the error code
	 */
	@Override
	public final void setLastErrorCode(CharSequence csErrorCode) {
		// This pushes down the derived tree. A derived model reached by several paths is set more
		// than once.
		m_oInfo.setDescription(csErrorCode);
		if (m_vDerivedModels != null) {
			for (int i = 0, iLen = m_vDerivedModels.size(); i < iLen; i++) {
				final ChartInfoModel oCInfoMdl = m_vDerivedModels.get(i);
				oCInfoMdl.setLastErrorCode(csErrorCode);
			}
		}
	}
	
	/**
	 * Sets error when {@code TimedChartInfo} period is not within the range
	 * specified.
	 *
	 * @param csErrorCode
	 *            the error code
	 * @param iPeriodStart
	 *            the period start
	 * @param iPeriodEnd
	 *            the period end
	 * @param bReady
	 *            the {@code TimedChartInfo} is set to ready mode or not
	 * @return error set or not
	 */
	@Deprecated
	public final boolean setLastErrorIfPeriodNotInRange(CharSequence csErrorCode, int iPeriodStart, int iPeriodEnd, boolean bReady) {
		final TimedChartInfo oInfo = m_oInfo;
		final boolean bValid;
		final int iPeriod = m_iPeriod;
		// The range is inclusive: a period of 5 is valid for the range 1 to 5. Each derived model
		// checks its own cached period, and the return value reflects only this model.
		bValid = iPeriod >= iPeriodStart && iPeriod <= iPeriodEnd;
		if (!bValid) {
			oInfo.setDescription(csErrorCode);
			if (bReady) {
				this.setDataReady(true);
			}
		}
		if (m_vDerivedModels == null) {
			return !bValid;
		}
		for (int i = 0, iLen = m_vDerivedModels.size(); i < iLen; i++) {
			final ChartInfoModel oCInfoMdl = m_vDerivedModels.get(i);
			oCInfoMdl.setLastErrorIfPeriodNotInRange(csErrorCode, iPeriodStart, iPeriodEnd, bReady);
		}
		return !bValid;
	}
	
	/**
	 * Returns the last error of the model.
	 *
	 * @return the last error code
	 */
	@Override
	public final CharSequence getLastErrorCode() {
		return m_oInfo.getDescription();
	}

	/**
	 * Checks whether has error raised.
	 *
	 * @return true, iff successful
	 */
	public final boolean isError() {
		return !StringUtilities.isEmpty(getLastErrorCode());
	}

	/**
	 * Sets if ChartInfoModel is Force Full Historical Data.
	 *
	 * @param isForceFullHistoricalData
	 *            the is force full historical data
	 */
	public final void setIsForceFullHistoricalData(boolean isForceFullHistoricalData) {
		this.m_isForceFullHistoricalData = isForceFullHistoricalData;
	}

	/**
	 * Gets if ChartInfoModel is Force Full Historical Data or not.
	 *
	 * @return true, iff is force full historical data
	 */
	public final boolean isForceFullHistoricalData() {
		return m_isForceFullHistoricalData;
	}

	/**
	 * Checks whether {@link TimedChartInfo} external fields are synchronized.
	 *
	 * @return the external field synchronized
	 */
	public final boolean isExternalFieldSynchronized() {
		return m_bExternalFieldSynchronized;
	}
	
	/**
	 * Sets external field synchronized.
	 *
	 * @param bSync
	 *            the new external field synchronized
	 */
	public final void setExternalFieldSynchronized(boolean bSync) {
		m_bExternalFieldSynchronized = bSync;
	}
	
	/**
	 * To modify the {@link IStockConstants.Type} of {@code this}
	 * {@code TimedChartInfo}.
	 */
	public void syncTypeToInternalType() {
		if (m_oInfo != null) {
			m_oInfo.setDataType(com.valletro.struc.ProductType.valueOf(convertModelTypeToStockType(this).name()));
		}
	}

	/**
	 * Sets refer data ready.
	 *
	 * @param bDataReady
	 *            the data ready
	 */
	@SuppressWarnings({ "rawtypes" })
	public void setRefDataReady(boolean bDataReady) {
		// Readiness cascades up to the referenced models rather than down to the derived ones.
		setDataReadyCascading(this, bDataReady, false);
	}
	
	/**
	 * Sets the state of the data is ready to the model.
	 *
	 * @param bDataReady
	 *            the new data ready
	 */
	@SuppressWarnings({ "rawtypes" })
	public void setDataReady(boolean bDataReady) {
		setDataReadyCascading(this, bDataReady, true);
	}
	
	/**
	 * Checks whether the data is ready, delegated to
	 * {@link #isAllModelsReady()}.
	 *
	 * @return true, iff is data ready
	 */
	public boolean isDataReady() {
		return this.isAllModelsReady();
	}
	
	/**
	 * The private call to double vote the state to make sure the data at the
	 * end ready.
	 *
	 * @return true, iff all models ready
	 */
	final boolean isAllModelsReady() {
		// A model counts as ready if its own flag is set, or if it was marked ready and not yet
		// consumed by a fired ready event. Every referenced model must also be ready.
		boolean bIsDataReady = m_bDataUsedReady || m_bDataReady;
		if (!bIsDataReady) {
			return false;
		}
		if (m_vReferencedDataReady != null) {
			// The loop is bounded by the shorter list. clearAllReferencedModel empties the model
			// list and the ready-flag list together.
			for (int i = 0, iLen = Math.min(m_vReferencedDataReady.size(), m_vReferencedModels.size()); i < iLen; i++) {
				// A referenced model counts as ready if its slot was set by
				// updateDataReadyFromInvoker, or if it reports ready now.
				boolean bChildIsReady = m_vReferencedDataReady.get(i) || m_vReferencedModels.get(i).isDataReady();
				if (!bChildIsReady) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Resets the data ready status back to false.
	 */
	final void resetDataReady() {
		// m_bDataReady is left unchanged. Only the used flag and the per-reference votes are
		// cleared.
		m_bDataUsedReady = false;
		if (m_vReferencedDataReady != null) {
			for (int i = 0, iLen = m_vReferencedDataReady.size(); i < iLen; i++) {
				m_vReferencedDataReady.set(i, false);
			}
		}
	}

	/*
	 * Assume will only called in synchronize block.
	 */
	final void updateDataReadyFromInvoker(final ChartInfoModel<T> oCallerMdl, final boolean bDataReady) {
		if (!bDataReady || m_vReferencedModels == null) {
			return;
		}
		// Only the first slot holding the caller is marked. If the same model was referenced
		// twice, later slots stay false.
		for (int i = 0, iLen = m_vReferencedModels.size(); i < iLen; i++) {
			final ChartInfoModel oMdl = m_vReferencedModels.get(i);
			if (oMdl == oCallerMdl) {
				m_vReferencedDataReady.set(i, true);
				break;
			}
		}
	}

	/**
	 * Set the state of this data ready, this code will recursive up the chain
	 * to search anything that has not yet been completed to obtain the data
	 * ready state.
	 *
	 * @param oCallerMdl
	 *            the o caller mdl
	 * @param bDataReady
	 *            the data ready
	 * @param bUseDerivedModels
	 *            true: invoked by {@link #setDataReady(boolean)}, false: invoked
	 *            by {@link #setRefDataReady(boolean)}
	 */
	final void setDataReadyCascading(final ChartInfoModel<T> oCallerMdl, final boolean bDataReady, boolean bUseDerivedModels) {
		// The whole cascade runs while holding one ready lock shared by all models, so cascades in
		// opposite directions cannot wait on each other. With bUseDerivedModels the walk goes down
		// to derived models; otherwise it goes up to referenced models.
		synchronized (ChartInfoModel.class) {
			if (m_bDataReady != bDataReady) {
				m_bDataReady = bDataReady;
			}
			if (bDataReady) {
				m_bDataUsedReady = true;
			}
			if (!bDataReady) {
				m_bDataReadyPropertyFired = false;
			}
			if (m_vReferencedDataReady != null) {
				m_vReferencedDataReady.toString();
			}
			if (m_vReferencedModels != null) {
				List<Boolean> vb = new ArrayList<Boolean>(m_vReferencedModels.size());
				for (int i = 0; i < m_vReferencedModels.size(); i++) {
					vb.add(m_vReferencedModels.get(i).isDataReady());
				}
				vb.toString();
			}
			if (bUseDerivedModels) {
				/* *
				 * For direction down, find out reference list to make it enable.
				 */
				updateDataReadyFromInvoker(oCallerMdl, bDataReady);
				// then notify top layer is ready.
				synchronized (m_oDerivedModeLock) {
					if (m_vDerivedModels != null) {
						for (int i = 0, iLen = m_vDerivedModels.size(); i < iLen; i++) {
							final ChartInfoModel<T> oDerivedMdl = m_vDerivedModels.get(i);
							(oDerivedMdl).setDataReadyCascading(this, this.isAllModelsReady(), bUseDerivedModels);
						}
					}
				}
			} else {
				/* *
				 * This set the data ready go 2 referenced model.
				 */
				synchronized (m_oReferencedDataModeLock) {
					if (m_vReferencedModels != null) {
						for (int i = 0, iLen = m_vReferencedModels.size(); i < iLen; i++) {
							final ChartInfoModel<T> oRefMdl = m_vReferencedModels.get(i);
							(oRefMdl).setDataReadyCascading(this, bDataReady, false);
						}
					}
				}
			}
			// The ready event fires once per cycle. The fired flag is cleared only when readiness
			// is set to false. After firing, the consumed votes are reset, so the next cycle needs
			// fresh votes from the referenced models.
			if (!m_bDataReadyPropertyFired && bDataReady && isAllModelsReady()) {
				super.firePropertyChange(PROP_KEY_DATA_READY, null, m_oInfo);
				m_bDataReadyPropertyFired = true;
				resetDataReady();
			}
		}
	}
	
	/**
	 * Gets the period from cache.
	 *
	 * @return period
	 * @see TimedChartInfo#getPeriod()
	 */
	public final int getPeriod() {
		return m_iPeriod;
	}

	/**
	 * Gets the indicator type.
	 *
	 * @return the indicator type
	 */
	public final int getIndicatorType() {
		return m_iIndicatorType;
	}
	
	/**
	 * Add reference model, the reference model's field synchronization has to
	 * be done first.
	 *
	 * @param oReferencedMdl
	 *            model to be added
	 * @see TimedChartInfo
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void addReferencedModel(final ChartInfoModel oReferencedMdl) {
		this.addReferencedModel(oReferencedMdl, true);
	}

	/**
	 * Add reference model, the reference model's field synchronization has to
	 * be done first.
	 *
	 * @param oReferencedMdl
	 *            model to be added
	 * @see TimedChartInfo
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void addReferencedModel(final ChartInfoModel oReferencedMdl, final boolean bIncrementRef) {
		// Only a direct self-reference is rejected. Recursive walks such as lockRef, filterRef and
		// isValid assume the reference graph has no longer cycles.
		if (oReferencedMdl == this) {
			throw new IllegalArgumentException("Cyclic Referenced Model Found: " + oReferencedMdl);
		}
		synchronized (m_oReferencedDataModeLock) {
			if (m_vReferencedModels == null) {
				m_vReferencedModels = new ArrayList<ChartInfoModel>(5);
				m_vReferencedDataReady = new ArrayList<Boolean>(5);
			}
			// Both lists are appended together, so index i in each refers to the same referenced
			// model. The back link lets readiness, errors and guessed times cascade downward.
			m_vReferencedModels.add(oReferencedMdl);
			m_vReferencedDataReady.add(false);
			oReferencedMdl.addDerivedModels(this);
			if (bIncrementRef) {
				oReferencedMdl.incrementRefCount();
			}
		}
	}

	/**
	 * Adds the reference models.
	 *
	 * @param oRefMdls
	 *            the o ref mdls
	 */
	public void addReferenceModels(final ChartInfoModel<T>... oRefMdls) {
		this.addReferenceModels(oRefMdls, true);
	}
	
	/**
	 * Adds the refrence models.
	 *
	 * @param oRefMdls
	 *            the o ref mdls
	 * @param bIncrementRef
	 *            the b increment ref
	 */
	public void addReferenceModels(final ChartInfoModel<T>[] oRefMdls, final boolean bIncrementRef) {
		for (final ChartInfoModel<T> oRefMdl : oRefMdls) {
			this.addReferencedModel(oRefMdl, bIncrementRef);
		}
		// The guessed range is recomputed once, after all references have been added.
		updateStartEndTime();
	}
	
	/**
	 * Gets referenced model. The method will be synchronized with the changing
	 * state of this model.
	 * 
	 * @param iIdx
	 *            the index of the referenced model
	 * @return referenced model
	 */
	public ChartInfoModel<T> getReferenceModel(int iIdx) {
		synchronized (m_oReferencedDataModeLock) {
			return m_vReferencedModels == null || iIdx >= m_vReferencedModels.size() ? null : m_vReferencedModels.get(iIdx);
		}
	}

	/**
	 * Reference models count.
	 *
	 * @return model count
	 */
	public int getReferenceModelCount() {
		synchronized (m_oReferencedDataModeLock) {
			return m_vReferencedModels != null ? m_vReferencedModels.size() : 0;
		}
	}
	
	/**
	 * Just clear the referenced model list.
	 */
	@SuppressWarnings("unchecked")
	public void clearAllReferencedModel() {
		synchronized (m_oReferencedDataModeLock) {
			if (m_vReferencedModels != null) {
				for (final ChartInfoModel<T> oRefMdl : m_vReferencedModels) {
					// Each referenced model loses its back link and one reference count. The
					// ready-flag list is cleared along with the model list.
					oRefMdl.removeDerivedModels(this);
					oRefMdl.decrementRefCount();
				}
				m_vReferencedModels.clear();
				m_vReferencedDataReady.clear();
			}
		}
	}

	/**
	 * Add derived models.
	 *
	 * @param oModel
	 *            model to be added
	 * @see TimedChartInfo
	 */
	public void addDerivedModels(final ChartInfoModel<?> oModel) {
		if (oModel == null) {
			return;
		}
		synchronized (m_oDerivedModeLock) {
			if (m_vDerivedModels == null) {
				m_vDerivedModels = new ArrayList<ChartInfoModel>(3);
			}
			m_vDerivedModels.add(oModel);
		}
	}
	
	/**
	 * Remove derived models.
	 *
	 * @param oModel
	 *            model to be removed
	 */
	public void removeDerivedModels(final ChartInfoModel<?> oModel) {
		if (oModel == null) {
			return;
		}
		synchronized (m_oDerivedModeLock) {
			if (m_vDerivedModels != null) {
				m_vDerivedModels.remove(oModel);
			}
		}
	}
	
	/**
	 * Clear all derived models.
	 */
	public void clearDerivedModels() {
		synchronized (m_oDerivedModeLock) {
			if (m_vDerivedModels != null) {
				m_vDerivedModels.clear();
			}
		}
	}
	
	/**
	 * Count derived models.
	 *
	 * @return model count
	 */
	public int getDerivedModelsCount() {
		synchronized (m_oDerivedModeLock) {
			return m_vDerivedModels != null ? m_vDerivedModels.size() : 0;
		}
	}
	
	/**
	 * Check if all the model come from full historical data.
	 *
	 * @return true, iff is full historical data
	 */
	public boolean isFullHistoricalData() {
		// If forced, the result is true. With references, only the first one decides. An empty
		// reference list gives false. A null first reference, or one without info, leaves the
		// result true.
		boolean bFullHistoricalData = true;
		if (m_isForceFullHistoricalData) {
			return bFullHistoricalData;
		}
		if (m_vReferencedModels != null) {
			int iLen = m_vReferencedModels.size();
			if (iLen > 0) {
				ChartInfoModel oCIMdl = m_vReferencedModels.get(0);
				if (oCIMdl != null && oCIMdl.getChartInfo() != null) {
					bFullHistoricalData &= oCIMdl.isFullHistoricalData();
				}
			} else {
				bFullHistoricalData = false;
			}
		} else if (m_oInfo != null) {
			bFullHistoricalData = m_oInfo.isReady();
		}
		return bFullHistoricalData;
	}
	
	/**
	 * Whether referenced models are all full historical data.
	 *
	 * @return true, iff is all full historical data
	 */
	protected boolean isAllFullHistoricalData() {
		// Unlike isFullHistoricalData, every reference is consulted, and an empty list gives true.
		// Null references are skipped.
		boolean bFullHistoricalData = true;
		if (m_isForceFullHistoricalData) {
			return bFullHistoricalData;
		}
		if (m_vReferencedModels != null) {
			for (int i = 0, iLen = m_vReferencedModels.size(); i < iLen; i++) {
				final ChartInfoModel oCIMdl = m_vReferencedModels.get(i);
				if (oCIMdl != null && oCIMdl.getChartInfo() != null) {
					bFullHistoricalData &= oCIMdl.isFullHistoricalData();
				}
			}
		} else if (m_oInfo != null) {
			bFullHistoricalData = m_oInfo.isReady();
		}
		return bFullHistoricalData;
	}
	
	/**
	 * To check what is the real content of {@code TimedChartInfo} inside.
	 *
	 * @return info
	 */
	public final T getChartInfo() {
		return m_oInfo;
	}

	/**
	 * Be aware of this method when {@code oSCInfo} !=
	 * {@code this#m_oInfo}. If the model has already attached with another
	 * {@code TimedChartInfo}, the model will detach from previous
	 * {@code TimedChartInfo}.
	 *
	 * @param oSCInfo
	 *            to be set
	 */
	public void setChartInfo(final T oSCInfo) {
		// The old storage is unhooked before the new one is hooked, so the model never observes
		// both. A null argument replaces m_oInfo and then fails at the next line.
		if (m_oInfo != null && m_oInfo != oSCInfo) {
			/*
			 * Always unhitch the old storage first, to make sure the
			 * connection was removed.
			 */
			m_oInfo.getStore().deleteObserver(this);
		}
		m_oInfo = oSCInfo;
		m_oInfo.getStore().addFinalObserver(this);
		// The field count is cached so dataAdded and dataUpdated can tell a single-record change
		// from a bulk one.
		m_iCachedNumFieldPerRecord = m_oInfo.getFieldSpec().getRowSize();
		super.firePropertyChange(PROP_KEY_INIT, null, m_oInfo);
	}

	@Override
	public void offsetChanged(ObservableDataSet<?> ds, int iNewOffset) {
		if (ds == m_oInfo.getStore()) {
			super.firePropertyChange(PROP_KEY_INIT, null, m_oInfo);
		}
	}

	@Override
	public void limitChanged(ObservableDataSet<?> ds, int iNewLimit) {
		if (ds == m_oInfo.getStore()) {
			super.firePropertyChange(PROP_KEY_INIT, null, m_oInfo);
		}
	}

	@Override
	public void dataAdded(ObservableDataSet<?> ds, int iOffset, int iLimit, int iCapacity) {
		if (ds == m_oInfo.getStore()) {
			// Example: with 5 fields per record, offset 10 and limit 15 make one record, so
			// ADD_TICK fires and m_iOffset becomes 10. A limit of 20 fires ADD_TICKS and leaves
			// m_iOffset unchanged.
			int iDataLen = iLimit - iOffset;
			// a single record added fires a single tick event
			if (iDataLen == m_iCachedNumFieldPerRecord) {
				m_iOffset = iOffset;
				super.firePropertyChange(PROP_KEY_ADD_TICK, null, m_oInfo);
			} else {
				super.firePropertyChange(PROP_KEY_ADD_TICKS, null, m_oInfo);
			}
		}
		// The guessed range is recomputed for every notifying set, not only this model's storage.
		this.updateStartEndTime();
	}

	@Override
	public void dataInserted(ObservableDataSet<?> ds, int iOffset, int iLimit, int iCapacity) {
		if (ds == m_oInfo.getStore()) {
			super.firePropertyChange(PROP_KEY_INSERTS_TICKS, null, m_oInfo);
		}
		this.updateStartEndTime();
	}

	@Override
	public void dataUpdated(ObservableDataSet<?> ds, int iOffset, int iLimit, int iCapacity) {
		if (ds == m_oInfo.getStore()) {
			int iDataLen = iLimit - iOffset;
			if (iDataLen == m_iCachedNumFieldPerRecord) {
				super.firePropertyChange(PROP_KEY_UPDATE_TICK, null, m_oInfo);
			} else {
				super.firePropertyChange(PROP_KEY_UPDATE_TICKS, null, m_oInfo);
			}
		}
		this.updateStartEndTime();
	}

	@Override
	public void datumAdded(ObservableDataSet<?> ds, int iIndex, double dVal, int iCapacity) {
		if (ds == m_oInfo.getStore()) {
			// A single datum fires ADD_TICK without updating m_iOffset or the guessed range.
			super.firePropertyChange(PROP_KEY_ADD_TICK, null, m_oInfo);
		}
	}

	@Override
	public void datumUpdated(ObservableDataSet<?> ds, int iIndex, double dVal) {
		if (ds == m_oInfo.getStore()) {
			super.firePropertyChange(PROP_KEY_UPDATE_TICK, null, m_oInfo);
		}
	}

	/**
	 * Checks if is valid.
	 *
	 * @return true, iff is valid
	 */
	public boolean isValid() {
		if (!m_bValid) {
			return false;
		} else {
			boolean bResult = true;
			if (m_vReferencedModels != null) {
				for (final ChartInfoModel<T> oRefMdl : m_vReferencedModels) {
					// The loop does not stop early, so every referenced model's validity is
					// evaluated.
					bResult &= oRefMdl.isValid();
				}
			}
			return bResult;
		}
	}
	
	/**
	 * Returns the key of this model, derived from the storage key.
	 * 
	 * @return the key
	 */
	@Override
	public final Object getKey() {
		// The model key is the storage key with "_Model" appended.
		return m_oInfo.getStore().getKey() + "_Model";
	}
	
	/**
	 * @return observing set
	 */
	@Override
	public final IDataSet<?> getObservingSet() {
		return m_oInfo.getStore();
	}
	
	/**
	 * Clears referenced and derived models, detaches from and clears the
	 * wrapped {@code m_oInfo}, and marks this model invalid.
	 */
	@Override
	public void clearResource() {
		clearAllReferencedModel();
		clearDerivedModels();
		if (m_oInfo != null) {
			m_oInfo.getStore().deleteObserver(this);
			m_oInfo.clearResource();
		}
		// After this the model and every model deriving from it report invalid. The deprecated
		// clear sets valid to true instead and keeps the observer registration.
		m_bValid = false;
	}
	
	/**
	 * Clear all cached referenced model list, derived model and getChartInfo().
	 * 
	 * @deprecated please use clearResource() method instead.
	 */
	@Deprecated
	public void clear() {
		clearAllReferencedModel();
		clearDerivedModels();
		m_oInfo.clear();
		m_bValid = true;
	}
	
	/**
	 * Gets {@code code} for the model.
	 *
	 * @return code of the model
	 */
	@Override
	public final CharSequence getCode() {
		return m_sCode;
	}

	/**
	 * Sets {@code code} for the model.
	 *
	 * @param sCode
	 *            code to be set
	 */
	public final void setCode(CharSequence sCode) {
		m_sCode = sCode;
	}

	/**
	 * Gets a view specific parameters for the model.
	 *
	 * @return parameter object
	 */
	@Override
	public Object getParameter() {
		return m_oParam;
	}

	/**
	 * Sets view specific parameters for the model in a structured object
	 * manner.
	 *
	 * @param oParam
	 *            the parameters to be set
	 */
	@Override
	public void setParameter(Object oParam) {
		m_oParam = oParam;
	}
	
	/**
	 * Uses the start and end time of the info as its guessed start and end
	 * time, cascading to derived models.
	 */
	public void syncTimeAsGuessedTime() {
		int iSTime = m_oInfo.getStartTime();
		int iETime = m_oInfo.getEndTime();
		syncGuessedStartEndTime(iSTime, iETime, true);
	}

	/**
	 * Sets the guessed start / end time of the info.
	 *
	 * @param iGSTime
	 *            the guessed start time
	 * @param iGETime
	 *            the guessed end time
	 * @param bCascade
	 *            whether to apply to derived models as well
	 */
	private void syncGuessedStartEndTime(int iGSTime, int iGETime, boolean bCascade) {
		m_oInfo.updateGroupStartTime(iGSTime);
		m_oInfo.updateGroupEndTime(iGETime);
		if (m_vDerivedModels != null && bCascade) {
			for (int i = 0, iLen = m_vDerivedModels.size(); i < iLen; i++) {
				final ChartInfoModel oCIMdl = m_vDerivedModels.get(i);
				oCIMdl.syncGuessedStartEndTime(iGSTime, iGETime, bCascade);
			}
		}
	}

	protected void updateStartEndTime() {
		if (m_vReferencedModels == null) {
			return; // just the model
		}
		if (m_vReferencedModels.size() == 0) {
			return; // just the model
		}
		/*
		 * The guessed range spans the first and the last referenced models.
		 */
		int iLen = m_vReferencedModels.size();
		final ChartInfoModel oStartMdl = m_vReferencedModels.get(0);
		// iLen is at least 1 here, so this is the last model. With a single reference, the start
		// and end model are the same. Middle references are ignored. Example: guessed starts 100
		// and 90 with ends 200 and 250 give a range of 90 to 250.
		final ChartInfoModel oEndMdl = m_vReferencedModels.get(Math.max(0, iLen - 1));
		final int iGSTime = Math.min(oStartMdl.getChartInfo().getGroupStartTime(), oEndMdl.getChartInfo().getGroupStartTime());
		final int iGETime = Math.max(oStartMdl.getChartInfo().getGroupEndTime(), oEndMdl.getChartInfo().getGroupEndTime());
		syncGuessedStartEndTime(iGSTime, iGETime, true);
	}

	protected void checkValidity() {
		if (!isValid()) {
			throwInvalidModelStateException();
		}
	}

	protected final void throwInvalidModelStateException() {
		throw new IllegalStateException("Active model state is invalid: " + toString());
	}
	
	/**
	 * @return info on the chart info model
	 */
	@Override
	public String toString() {
		String sStr = "ChartInfoModel: [RefCount:" +  super.getRefCount() + ",Criteria: " + super.getCriteria() + ",SESID: " + super.getSessionID() + ",HC: " + this.hashCode() + " ]";
		return m_oInfo != null ? sStr + m_oInfo.toString() : sStr + this.hashCode();
	}
	
	/**
	 * @return hash code
	 */
	@Override
	public int hashCode() {
		// The hash follows the wrapped info, so models wrapping the same info share a hash.
		return m_oInfo == null ? super.hashCode() : m_oInfo.hashCode();
	}

	/**
	 * @return cloned object
	 */
	@SuppressWarnings({ "unchecked" })
	@Override
	protected Object clone() {
		ChartInfoModel<T> oCloned = null;
		// The copy is shallow. Link lists, ready flags and the listed locks are replaced so the
		// clone neither shares links nor contends with its source.
		oCloned = (ChartInfoModel<T>) super.clone();
		/*
		 * Must set to null since the clone is shallow and must not share
		 * these with the original.
		 */
		oCloned.m_vReferencedModels = null;
		oCloned.m_vDerivedModels = null;
		oCloned.m_vReferencedDataReady = null;
		oCloned.m_vUpdateLock = createLock();
		oCloned.m_bDataReady = false;
		oCloned.m_bDataUsedReady = false;
		oCloned.m_hProperty = new HashMap<CharSequence, Object>(m_hProperty);
		oCloned.m_bDataReadyPropertyFired = false;
		oCloned.m_oDerivedModeLock = new Object();
		oCloned.m_oReferencedDataModeLock = new Object();
		oCloned.m_lkUpdate = new ReentrantLock();
		return oCloned;
	}

	static IStockConstants.Type convertModelTypeToStockType(ChartInfoModel oModel) {
		// The first matching check wins. A model matching none of them is treated as STOCK.
		return oModel.isStock() ? IStockConstants.Type.STOCK : oModel.isWarrant() ? IStockConstants.Type.WARRANT : oModel.isCBBC() ? IStockConstants.Type.CBBC : oModel.isFutures() ? IStockConstants.Type.FUTURES : oModel.isIndex() ? IStockConstants.Type.INDEX : IStockConstants.Type.STOCK;
	}
}
