/*
 * Default behaviour shared by cache resolvers: a name, type tags, related resolvers, per-key lock
 * objects, a patch list and a request-driven lookup. getCaches turns each request code into an int
 * UID, wraps the parameter in a KeyEntry when a criteria or session is present, and then, under
 * that key's lock, optionally clears, looks up or creates the object before running the process
 * hooks. Most lookup, clear and reference methods are no-ops meant for subclasses. Patches are
 * queued per UID under one shared lock and applied by patchCaches or tryPatchCache. reverseCache
 * rebuilds a request from security models.
 */
package com.valletro.dataManager;

import com.valletro.comp.model.SecurityBaseModel;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.data.framework.ServiceRequest;
import com.valletro.dataManager.IMDFCacheEngine.IMDFCacheResolver;
import com.valletro.lang.ResourceConsuming;
import com.valletro.model.AbstractModel;
import com.valletro.util.BitUtilities;
import com.valletro.util.StringUtilities;

import gnu.trove.TIntObjectHashMap;
import gnu.trove.TIntObjectProcedure;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

abstract class MDFCacheResolverBase<T, S extends IServiceRequest> implements IMDFCacheResolver<T, S> {
	static abstract class MDFBinding {
	  public abstract Object get();
	 
	}
	
	private final String 									m_sName;
  /**
   * Stays -99 until setCacheType is called.
   */
  private int 									        m_iCacheType = -99;
  /**
   * Stays -1 until setCacheResolverType is called.
   */
  private byte 	                      m_bCacheResolverType = -1;
  private List<IMDFCacheResolver<T, S>> m_vRelatedResolver = new ArrayList<>(0);
  /**
   * Maps a lock key to its lock object; putIfAbsent in getLock makes concurrent callers share one
   * object.
   */
  private ConcurrentHashMap<Integer, Object> m_vLock = new ConcurrentHashMap<>(1);
  
    
	/**
	 * Created on the first addPatch and keyed by UID only, so a later patch for the same UID
	 * replaces the stored parameter.
	 */
	private TIntObjectHashMap<Object> 		m_hPatchList = null;
	private Object 									      m_hPatchLock = new Object();
		
	
		
	public MDFCacheResolverBase(String sName) {
		// An empty or null name falls back to "CacheResolver" for logging.
		m_sName = StringUtilities.isEmpty(sName) ? "CacheResolver" : sName;
	}

	@Override
	public String getName() {
		return m_sName;
	}
		
	@Override
	public final int getCacheType() {
		return m_iCacheType;
	}
	
	@Override
	public final void setCacheType(int iCacheType) {
		m_iCacheType = iCacheType;
	}
	
	@Override
	public final byte getCacheResolverType() {
	  return m_bCacheResolverType;
	}
	
	@Override
	public final void setCacheResolverType(byte bCacheResolverType) {
	  m_bCacheResolverType = bCacheResolverType;
	}
	
	@Override
	public List<IMDFCacheResolver<T, S>> getRelatedResolver() {
		return m_vRelatedResolver;
	}
	
	public void addRelatedResolver(IMDFCacheResolver<T, S> oRelatedResolver) {
		m_vRelatedResolver.add(oRelatedResolver);
	}
	
	@Override
	public void addPatch(int iCacheObjUID, Object oParam) {
		synchronized(m_hPatchLock) {
			if (m_hPatchList == null) {
				m_hPatchList = new TIntObjectHashMap<Object>();
			}
			m_hPatchList.put(iCacheObjUID, oParam);
		}
	}
	
	@Override
	public void removePatch(int iCacheObjUID, Object oParam) {
		synchronized(m_hPatchLock) {
			if (m_hPatchList != null) {
				// Removes by UID alone; the parameter is ignored.
				m_hPatchList.remove(iCacheObjUID);			
			}
		}
	}
	
	@Override
	public boolean isRequiredPatch(int iCacheObjUID, Object oParam) {
		synchronized(m_hPatchLock) {
			// Matches on UID only, whatever the parameter.
			return m_hPatchList == null ? false : m_hPatchList.contains(iCacheObjUID);
		}
	}
	
	@Override
	public void patchCache(int iCacheObjUID, Object oParam) {
		//Do nothing
	}
	
	@Override
	public final void patchCaches() {
		synchronized(m_hPatchLock) {
			if (m_hPatchList != null) {
				// Runs patchCache for every queued UID with its last stored parameter, then
				// empties the list.
				m_hPatchList.forEachEntry(new TIntObjectProcedure<Object>() {
					@Override
					public boolean execute(int iCacheObjUID, Object oParam) {
						patchCache(iCacheObjUID, oParam);
						return true;
					}
				});
				m_hPatchList.clear();
			}
		}
	}
	
	protected final boolean tryPatchCache(int iCacheObjUID, Object oParam) {
		synchronized(m_hPatchLock) {
			// isRequiredPatch and removePatch lock m_hPatchLock again, which is allowed because
			// Java monitors are reentrant. Holding the lock makes the check, patch and removal one
			// step for other patch calls.
			if (isRequiredPatch(iCacheObjUID, oParam)) {
				patchCache(iCacheObjUID, oParam);
				removePatch(iCacheObjUID, oParam);
				return true;
			} else {
				return false;	
			}
		}
	}
	
	@Override
	public final Object getLock(int iCacheObjUID, Object oParam) {
		// The key is the UID XORed with the parameter's hash, or with 1 when the parameter is
		// null. For example, UID 5 with null gives 4, and UID 700 with a parameter hashing to 7
		// gives 699. Pairs that produce the same key share one lock.
		final int iKey = iCacheObjUID ^ (oParam == null ? 1 : oParam.hashCode());
		Object o = m_vLock.get(iKey);
		if (o == null) {
		  // A small UID with no parameter gets the boxed value UID minus 256 as its lock, for
		  // example 5 gives -251. Every other key gets a new Integer of the key.
		  if (iCacheObjUID < 256 && oParam == null) {
		    o = iCacheObjUID - 256;
		  } else {
  		  o = new Integer(iKey);
		  }
			// If another thread stored a lock first, its object is returned instead, so all
			// callers synchronize on the same instance.
			final Object oVal = m_vLock.putIfAbsent(iKey, o);		
			if (oVal != null){
				o = oVal;
			} 						
		}
		return o;
	}
	
	protected final void removeLock(int iCacheObjUID, Object oParam) {
		final int iKey = buildLockKey(iCacheObjUID, oParam);
		// Rebuilds the value getLock would have stored. Because remove(key, value) compares with
		// equals, the entry is removed only while it still holds that same number.
		final Object oLock = createLock(iKey, iCacheObjUID, oParam);
		m_vLock.remove(iKey, oLock);
	}
	
	private final int buildLockKey(int iCacheObjUID, Object oParam) {
	  return iCacheObjUID ^ (oParam == null ? 1 : oParam.hashCode());
	}
	
	
	protected Object createLock(int iKey, int iCacheObjUID, Object oParam) {		
	  return iCacheObjUID < 256 && oParam == null ? (Integer) (iCacheObjUID - 256) : new Integer(iKey);
	}
	
	@Override
	public void persist(int iCacheObjUID, T oCacheObj) {
	}
	
  @Override
	public T[] getCaches(S request) {
	  // Each slot whose code converts to -1 is skipped, so that slot in the returned array stays
	  // null.
	  final int iLen = request.getLocalRequestUIDSet().length;
		final T[] oCaches = createCacheArray(iLen);
		boolean bShouldClearCaches = request.isDataReload();
		final int iModelOption = request.getModelOptions();
		
		int iSessionID = -1;		
		for (int i = 0; i < iLen; ++ i) {
		  final String[] asCodes = request.getLocalRequestUIDSet();
			int iCacheObjUID = transformToMDFSecurityCode(asCodes[i]);
			if (iCacheObjUID != -1) {
			  Object oRawParam = request.getParameterByCode(asCodes[i], i);
			  Object oParam = oRawParam;
			  Object oCriteria = request.getCriteria(i);
			  iSessionID = request.getSessionID();
			  IServiceRequest.DataQuality dq = (IServiceRequest.DataQuality) request.getRequestParam(asCodes[i], i, "data.quality");
			  
			  // A criteria other than EMPTY_CRITERIA, or a session ID other than -1, makes the key
			  // a KeyEntry. As a result, the same code with different criteria or sessions is
			  // cached separately.
			  if ((oCriteria != null && oCriteria != IServiceRequest.EMPTY_CRITERIA) || iSessionID != -1) {
			    //Merge Dataset and parameter into obj, if necessary
  			  oParam = createEntry(oParam, oCriteria, iSessionID);
			  }
	  
				final Object oLock = getLock(iCacheObjUID, oParam);
				T oCacheObj;
				synchronized (oLock) {		  
				  // With data reload, the entry is cleared under the same lock just before it is
				  // read again, so no other holder of that lock sees the gap.
				  if (bShouldClearCaches) {
            clearCache(iCacheObjUID, oParam, bShouldClearCaches);
		  		}
			    oCacheObj = getCache(iCacheObjUID, oParam);
	  
  	      if (oCacheObj == null) {
  	        //Create new cache 
    			  oCacheObj = createEmptyCache(iCacheObjUID, oParam);
    			}
  	    
					// The hooks receive the raw parameter, not the KeyEntry, and each may replace
					// the object; they run in criteria, session, option order.
					oCacheObj = processCriteria(iCacheObjUID, oRawParam, oCriteria, iSessionID, oCacheObj);
					oCacheObj = processSessionID(iCacheObjUID, oRawParam, oCriteria, iSessionID, oCacheObj);
					oCacheObj = processOption(iCacheObjUID, oRawParam, oCriteria, iSessionID, iModelOption, oCacheObj);
					// The data quality is applied only to AbstractModel objects, and only when the
					// request supplied one.
					if (dq != null && oCacheObj instanceof AbstractModel) {
					  ((AbstractModel) oCacheObj).setDataQuality(dq);
					}
					
				}
				oCaches[i] = oCacheObj;		
			}
		}
		return oCaches;		
	}
	
	/** This method should be override by subclass if the entity needs to aggregate not only by security code
	 * 
	 * @param iCacheObjUID The cache model required
	 */
	@Override
	public T getCache(int iCacheObjUID, Object oParam) {
		return null;
	}
	
	@Override
	public List<T> getCacheList() {
		return new ArrayList<T>();
	}
	
	protected T processCriteria(int iCacheObjUID, Object oParam, Object oCriteria, int iSessionID, T oCacheObj) {
		//Override this method to aggregate the cache by the given criteria		
		return oCacheObj;
	}
	
	protected T processSessionID(int iCacheObjUID, Object oParam, Object oCriteria, int iSessionID, T oCacheObj) {
		//Override this method to aggregate the cache by the given session
		return oCacheObj;
	}
		
	protected T processOption(int iCacheObjUID, Object oParam, Object oCriteria, int iSessionID, int iModelOptions, T oCacheObj) {
		//Override this method to deal with the given model options
		if (BitUtilities.isBitSet(iModelOptions, 2) && oCacheObj instanceof AbstractModel) {
			((AbstractModel) oCacheObj).incrementRefCount();
		}
		return oCacheObj;
	}
  
  /** create a KeyEntry used to cache data, can be overriden to change the behaviour
   */
	protected KeyEntry createEntry(Object oParam, Object oCriteria, int iSessionID) {
	  return new KeyEntry(oParam, oCriteria, iSessionID);
	}
	
	protected static class KeyEntry {
	  final Object m_oParam;
		final Object m_oCriteria;
		final int m_iSessionID;

		KeyEntry(Object oParam, Object oCriteria, int iSessionID) {
		  m_oParam = oParam;
			m_oCriteria = oCriteria;
			m_iSessionID = iSessionID;
		}

		@Override
		public boolean equals(Object obj) {
			boolean z = false;
			if (obj instanceof KeyEntry) {
			  final KeyEntry e = (KeyEntry) obj;
			  // Equality is tried from both sides, so two params or criteria count as equal if
			  // either one's equals accepts the other. Two nulls are also equal.
			  final boolean bParamEqual = ((m_oParam == null && e.m_oParam == null) || ((m_oParam != null && m_oParam.equals(e.m_oParam))) || (e.m_oParam != null && e.m_oParam.equals(m_oParam)));
			  if (bParamEqual) {
  			  final boolean bCriteriaEqual = (m_oCriteria == null && e.m_oCriteria == null) || (m_oCriteria != null && m_oCriteria.equals(e.m_oCriteria)) || (e.m_oCriteria != null && e.m_oCriteria.equals(m_oCriteria));			  			
  				if (bCriteriaEqual) {
  				  z = (m_iSessionID == e.m_iSessionID);
  				}
			  }
			}
			return z;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder().append("KeyEntry").append(':').append('[');
			if (m_oParam != null) {
			  sb.append("Param").append(':').append(m_oParam.toString());
			}
			if (m_oCriteria != null) {
				sb.append(',');
				sb.append("Criteria").append(':').append(m_oCriteria.toString());
			}
			sb.append(',');
			sb.append("Session").append(':').append(m_iSessionID);
			return sb.toString();
		}

		@Override
		public int hashCode() {
		  // A null param or criteria contributes 1, and the session is XORed with 0x13 before it
		  // is combined.
		  return (m_oParam != null ? m_oParam.hashCode() : 1) ^ (m_oCriteria != null ? m_oCriteria.hashCode() : 1) ^ (m_iSessionID ^ 0x13);
		}
	}
	
	@Override
	public S reverseCache(List vMdls) {	  
		S request;
	  // A null or empty list yields no request at all.
	  if (vMdls == null || vMdls.isEmpty()) {
  	    return null;
  	}
  	final int iLen = vMdls.size();
  	request = createReverseMessage();
      
    for (int i = 0; i < iLen; ++i) {
      // Entries that are not SecurityBaseModel, or that have an empty code, are skipped, but the
      // list index is still used as the parameter position.
      if (vMdls.get(i) instanceof SecurityBaseModel) {               
        SecurityBaseModel mdlSb = (SecurityBaseModel) vMdls.get(i);
        CharSequence csRequestID = mdlSb.getCode();
        if (!StringUtilities.isEmpty(csRequestID)) {
          request.insertRequestID(csRequestID);
          request.setRequestParam(csRequestID, i, "param", mdlSb.getParameter());
          Object oObj = mdlSb.getDataQuality();
          // Data quality is copied only when it is DELAY; any other quality is left unset.
          if (oObj == IServiceRequest.DataQuality.DELAY) {
            request.setRequestParam(csRequestID, i, "data.quality", oObj);
          }
        }
      }
    }
	  return request;
	}
	
	@Override
	public S filter(S request, List<T> vMdls, List<T> vFilteredMdls) {
    return request;
	}
	
	public S createReverseMessage() {
	   return (S) ServiceRequest.create();
	}
	
	@Override
  public void persistCaches() {
  }
	
	@Override
	public boolean validateCache(int iCacheObjUID, Object oParam, T oCacheObj) {
		return true;
	}
	
	@Override
	public boolean isReleasable(int iCacheObjUID, T oCacheObj) {
	  return true;
	}
	
	@Override
	public int incrementRef(int iCacheObjUID, Object oParam, T oCacheObj) {
	  return 0;
	}
	
	@Override
	public int decrementRef(int iCacheObjUID, Object oParam, T oCacheObj) {
	   return 0;
	}
	
	@Override
	public boolean isReferencing(int iCacheObjUID, Object oParam, T oCacheObj) {
	   return false;
	}
	
	@Override
	public boolean resetCache(int iCacheObjUID, Object oParam, T oCacheObj) {
	  return false;
	}
	
	@Override
	public void preloadCaches() {
    //Override this method for preload
	}
	
	@Override
	public void releaseResource(int iCacheObjUID, T oCacheObj) {
	  if (oCacheObj instanceof ResourceConsuming) {
  		((ResourceConsuming) oCacheObj).clearResource();
	  }
	}
	
	@Override
	public void releaseResources() {
	}
	
	@Override
	public void clearCaches(S oRequest) {
		final int iLen = oRequest.getLocalRequestUIDSet().length;
		for (int i = 0; i < iLen; ++ i) {
			// Converts through MDFUtilities directly, so an override of transformToMDFSecurityCode
			// does not apply here. It also clears with the raw parameter, not a KeyEntry, and
			// without reload.
			final int iSecurityCode = MDFUtilities.transformToMDFSecurityCode(oRequest.getLocalRequestUIDSet()[i]);
			if (iSecurityCode != -1) {
				clearCache(iSecurityCode, oRequest.getParameterByCode(oRequest.getLocalRequestUIDSet()[i], i), false);				
			}
		}
	}
	
	@Override
	public void clearCache(int iCacheObjUID, Object oParam, boolean bReload) {
	}
	
	@Override
	public void clearCaches() {
	}
	
	@Override
	public T clearAndGetCache(int iCacheObjUID, Object oParam, boolean bReload) {
		Object oLock = getLock(iCacheObjUID, oParam);
		// Clearing and reading under one lock means other holders of that key's lock never see the
		// cleared state before the reload.
		synchronized (oLock) {
			clearCache(iCacheObjUID, oParam, bReload);
			return getCache(iCacheObjUID, oParam);
		}
	}
	
	protected final void log(String sMessage) {
		MDFUtilities.log(m_sName, sMessage);
	}
	
	protected final void log(String sOp, String sMessage) {
		MDFUtilities.log(m_sName, sOp, sMessage);
	}
	
	protected final void log(String sOp, int iSecurityCode) {
		log(sOp, iSecurityCode, null);
	}
	
	protected final void log(String sOp, int iSecurityCode, Object oCacheObj) {
		final StringBuilder oSb = new StringBuilder();		
		// For example, code 123 with an object logs "SID: 123 OBJECT/PARAM:" followed by the
		// object's text.
		oSb.append("SID:").append(' ').append(iSecurityCode);
		if (oCacheObj != null) {
			oSb.append(' ').append("OBJECT").append('/').append("PARAM").append(':').append(oCacheObj.toString());
		}
		MDFUtilities.log(m_sName, sOp, oSb.toString());
	}
	
	protected final CharSequence transformToFormattedStockId(int iSecurityCode) {
		return MDFUtilities.transformToFormattedStockId(iSecurityCode);
	}

	protected int transformToMDFSecurityCode(CharSequence sStockId) {
		return MDFUtilities.transformToMDFSecurityCode(sStockId);
	}
}
