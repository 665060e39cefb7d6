package com.valletro.dataManager;

import com.valletro.data.framework.IServiceRequest;
import com.valletro.model.AbstractModel;

/**
 * The model cache resolver base in memory data framework.
 * 
 * @param <M>
 *            the parameterized model type
 */
public abstract class MDFModelCacheResolverBase<M extends AbstractModel> extends MDFCacheResolverBase<M, IServiceRequest> {
	/**
	 * Constructor for MDFModelCacheResolverBase
	 * 
	 * @param sName
	 *            the name
	 */
	public MDFModelCacheResolverBase(String sName) {
		super(sName);
	}

    /** {@inheritDoc} */
	@Override
	public M getCache(final int iCacheObjUID, final Object oParam) {
		// No lookup is done here. Every call returns a new object from createEmptyCache.
		return createEmptyCache(iCacheObjUID, oParam);
	}

    /** {@inheritDoc} */
	@Override
	public boolean validateCache(final int iCacheObjUID, final Object oParam, final M oCacheObj) {
		return true;
	}

    /** {@inheritDoc} */
	@Override
	public boolean isReleasable(final int iCacheObjUID, final M oCacheObj) {
		// A model is releasable once its reference count is empty. A null model throws
		// NullPointerException.
		return oCacheObj.isEmptyRef();
	}

    /** {@inheritDoc} */
	@Override
	public int incrementRef(final int iCacheObjUID, final Object oParam, final M oCacheObj) {
		return oCacheObj.incrementRefCount();
	}

    /** {@inheritDoc} */
	@Override
	public int decrementRef(final int iCacheObjUID, final Object oParam, final M oCacheObj) {
		return oCacheObj.decrementRefCount();
	}

    /** {@inheritDoc} */
	@Override
	public boolean isReferencing(final int iCacheObjUID, final Object oParam, final M oCacheObj) {
		// Never reports referencing, so an LRU clearCache drops and releases the model instead of
		// resetting it.
		return false;
	}
}
