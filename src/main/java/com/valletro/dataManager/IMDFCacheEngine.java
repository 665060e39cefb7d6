package com.valletro.dataManager;

import com.valletro.data.framework.IServiceRequest;
import com.valletro.model.AbstractModel;

import java.util.List;

/**
 * Keeps one resolver per int cache type. Lookups for a type with no resolver give null rather than
 * failing.
 */
public interface IMDFCacheEngine
{
	/**
	 * T is the cached model type and S the request type this resolver reads and builds.
	 */
	public interface IMDFCacheResolver<T, S extends IServiceRequest> {

		byte getCacheResolverType();

		void addPatch(int iCacheType, Object utid);

		/**
		 * Filter the request to make sure data patching will not happen twice
		 * @param oRequestToFilter
		 * @param vCandidate
		 * @param vFound : vFound contains the matched AbstractModels extracted from the candidate vector
		 * @return IServiceRequest : the filtered IServiceRequest that is refined to make data patching not to be repeated.
		 */
		S filter(S oRequestToFilter, List<T> vCandidate, List<T> vFound);

		List<T> getCacheList();

		Object getLock(int iCacheType, Object utid);

		S reverseCache(List vCacheList);

		String getName();

		void persistCaches();

		T createEmptyCache(int iCacheType, Object utid);

		boolean resetCache(int iCacheType, Object utid, T oCache);

		void patchCache(int iCacheType, Object utid);

		void patchCaches();

		boolean isRequiredPatch(int iCacheType, Object utid);

		boolean isReleasable(int iCacheType, T oCache);

		int incrementRef(int iCacheType, Object utid, T oCache);

		int decrementRef(int iCacheType, Object utid, T oCache);

		boolean isReferencing(int iCacheType, Object utid, T oCache);

		void releaseResource(int iCacheType, T oCache);

		T[] createCacheArray(int iSize);

		void removePatch(int iCacheType, Object utid);

		boolean validateCache(int iCacheType, Object utid, T oCache);

		void persist(int iCacheType, T oCache);

		void clearCache(int iCacheType, Object utid, boolean bPatch);

		void releaseResources();

		void preloadCaches();

		void clearCaches(S oRequest);

		void clearCaches();

		T getCache(int iCacheType, Object utid);

		T clearAndGetCache(int iCacheType, Object utid, boolean bPatch);

		void setCacheResolverType(byte bResolverType);

		int getCacheType();

		/**
		 * MDFCacheEngine.registerCacheType sets this to the key the resolver is registered under,
		 * right after storing it.
		 */
		void setCacheType(int iCacheType);

		/**
		 * MDFCacheEngine skips null entries in the returned array, so a resolver may leave gaps.
		 */
		T[] getCaches(S oRequest);

		List<IMDFCacheResolver<T, S>> getRelatedResolver();
	}

    void persistCaches();

    void preloadCaches();

    void releaseCaches();

    /**
     * Return the cache Modules that data required to be patched
     *
     * @param iCacheType
     * @param oRequest
     * @return
     */
    <T extends AbstractModel, S extends IServiceRequest> T[] getCachesByMessage(int iCacheType, S oRequest);

    <T extends AbstractModel, S extends IServiceRequest> T[] getCachesByMsgAndMsgID(short bMsgID, S oRequest);

    <T extends AbstractModel, S extends IServiceRequest> S reverseCacheToMessage(List<T> aoCacheList);

    /**
     * Filter the request by the resolver mapped from the first candidate.
     *
     * @param oRequest
     * @param vCandidate
     *            : candidate AbstractModels
     * @param vFound
     *            : found AbstractModels to be filtered
     * @return
     */
    <T extends AbstractModel, S extends IServiceRequest> S filterRequest(IServiceRequest oRequest, List<T> vCandidate, List<T> vFound);

    /**
     * set SourceID.
     *
     * @param iSourceID
     */
    void setSourceID(int iSourceID);

    /**
     * get SourceID.
     *
     * @return
     */
    int getSourceID();

    <T> T getCacheBySecurityCode(int iCacheType, int iSecurityCode, Object oParam);

    /**
     * Return the full list of cache represented by cache type
     */
    <T extends AbstractModel> List<T> getCacheList(int iCacheType);

    /**
     * can not be registered more than once
     *
     * @param iCacheType
     * @param oCacheResolver
     */
    <M extends IServiceRequest> void registerCacheType(int iCacheType, IMDFCacheResolver<?, M> oCacheResolver);

    /**
     * Forwarded to the resolver's addPatch for the given cache type. Nothing happens if no
     * resolver is registered for it.
     */
    void addPatchingCache(int iCacheType, int iCacheObjectUID, Object oParam);

    void removePatchingCache(int iCacheType, int iCacheObjectUID, Object oParam);

    /**
     * Dates are kept per pair of group key and data source ID.
     */
    int getLatestPatchDate(String sMdfGroupKey, int iDataSourceID);

    void setLatestPatchDate(String sMdfGroupKey, int iDataSourceID, int iPatchDate);

    <T extends AbstractModel, S extends IServiceRequest> IMDFCacheResolver<T, S> getResolver(int iCacheType);

    /**
     * The mapper picks the resolver for message-based and model-based lookups.
     */
    IMsgIDAndMsgToCacheTypeMapper getMsgIDAndMsgToCacheTypeMapper();

    void setMsgIDAndMsgToCacheTypeMapper(IMsgIDAndMsgToCacheTypeMapper oMapper);
}
