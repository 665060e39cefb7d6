/*
 * Routes cache lookups to resolvers kept in a map keyed by integer cache type. Each type takes one
 * resolver through registerCacheType, which also tells the resolver its type. Lookups by message
 * id pass through the mapper to a cache type first, while reverse and filter calls pick the
 * resolver from the first model of the list. Models returned by lookups are stamped with the
 * resolver's cache type and this engine's source ID. Bulk persist, release and preload walk every
 * resolver, print and skip failures, and patch dates go through a patching master made on first
 * use.
 */
package com.valletro.dataManager;

import com.valletro.data.framework.IServiceRequest;
import com.valletro.model.AbstractModel;
import com.valletro.util.ExceptionUtilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MDFCacheEngine implements IMDFCacheEngine
{
	/**
	 * The mapper must be set before getCachesByMsgAndMsgID, reverseCacheToMessage or
	 * filterRequest, since each of them dereferences it.
	 */
	public MDFCacheEngine(IMsgIDAndMsgToCacheTypeMapper oMapper) {
		m_oMsgIDAndMsgToCacheTypeMapper = oMapper;
	}

	@Override
	public void setSourceID(int iSourceID)
	{
		m_iSourceID = iSourceID;
	}

	@Override
	public int getSourceID()
	{
		return m_iSourceID;
	}

	@Override
	public <T extends AbstractModel, S extends IServiceRequest> T[] getCachesByMessage(int iMdfGroup, S oMsg)
	{
		// An unregistered group yields null, not an empty array; null elements in the resolver's
		// array are left as they are.
		IMDFCacheResolver<T, S> oCacheResolver = (IMDFCacheResolver<T, S>)m_hCacheResolver.get(iMdfGroup);
		T[] aoCaches = null;

		if (oCacheResolver != null) {
			aoCaches = oCacheResolver.getCaches(oMsg);

			if (aoCaches != null) {
				int iLength = aoCaches.length;

				for (int i = 0; i < iLength; i++) {
					T oAbstractModel = aoCaches[i];

					if (oAbstractModel != null) {
						// For a resolver registered as type 5 on an engine with source ID 2, each
						// model gets data source 5 and server source 2.
						oAbstractModel.setDataSourceID(oCacheResolver.getCacheType());
						oAbstractModel.setServerSourceID(m_iSourceID);
					}
				}
			}
		}

		return aoCaches;
	}

	@Override
	public <T extends AbstractModel, S extends IServiceRequest> S reverseCacheToMessage(List<T> aoMdls)
	{
		// Only the first model picks the resolver, so an empty list throws
		// IndexOutOfBoundsException, and the whole list goes to that resolver whatever the other
		// models' types.
		IMDFCacheResolver<T, S> oCacheResolver = (IMDFCacheResolver<T, S>)m_hCacheResolver.get(m_oMsgIDAndMsgToCacheTypeMapper.mapModelToReverseCacheType(aoMdls.get(0)));

		return (oCacheResolver != null ? oCacheResolver.reverseCache(aoMdls) : null);
	}


	@Override
	public <T extends AbstractModel, S extends IServiceRequest> S filterRequest(IServiceRequest oMsg, List<T> vCandidate, List<T> vFound)
	{
		// As in reverseCacheToMessage, the first candidate picks the resolver; the request is cast
		// unchecked to the resolver's request type.
		IMDFCacheResolver<T, S> oCacheResolver = (IMDFCacheResolver<T, S>)m_hCacheResolver.get(m_oMsgIDAndMsgToCacheTypeMapper.mapModelToReverseCacheType(vCandidate.get(0)));

		return (oCacheResolver != null ? oCacheResolver.filter((S)oMsg, vCandidate, vFound) : null);
	}

	@Override
	public <T> T getCacheBySecurityCode(int iMdfGroup, int iSecurityCode, Object oParam)
	{
		// The security code is passed to the resolver's getCache as its first argument and oParam
		// as its second.
		IMDFCacheResolver<T, ?> oCacheResolver = (IMDFCacheResolver<T, ?>)m_hCacheResolver.get(iMdfGroup);

		T oAbstractModel = null;

		if (oCacheResolver != null) {
			oAbstractModel = oCacheResolver.getCache(iSecurityCode, oParam);

			// T is unbounded here, so stamping happens only when the result is an AbstractModel;
			// null or other types are returned unchanged.
			if (oAbstractModel instanceof AbstractModel) {
				AbstractModel oMdl = (AbstractModel)oAbstractModel;
				oMdl.setDataSourceID(oCacheResolver.getCacheType());
				oMdl.setServerSourceID(m_iSourceID);
			}
		}

		return oAbstractModel;
	}

	@Override
	public <T extends AbstractModel> List<T> getCacheList(int iMdfGroup)
	{
		IMDFCacheResolver<T, ?> oCacheResolver = (IMDFCacheResolver<T, ?>)m_hCacheResolver.get(iMdfGroup);


		return (oCacheResolver != null ? oCacheResolver.getCacheList() : null);
	}

	@Override
	public synchronized <M extends IServiceRequest> void
		registerCacheType(int iCacheType, IMDFCacheResolver<?, M> oCacheResolver)
	{
		// A null resolver is ignored without error.
		if (oCacheResolver != null) {
			// The check and the put run under the engine's lock, so the first registration of a
			// type stays and a second is reported through throwIAE.
			if (m_hCacheResolver.containsKey(iCacheType)) {
				ExceptionUtilities.throwIAE("The cache type has been already registered by this CR:"
						+ String.valueOf(m_hCacheResolver.get(iCacheType)));
			}

			m_hCacheResolver.put(iCacheType, oCacheResolver);
			// The resolver learns its key here; getCachesByMessage and getCacheBySecurityCode
			// later stamp models with this value.
			oCacheResolver.setCacheType(iCacheType);
		}
	}

	@Override
	public void addPatchingCache(int iMdfGroup, int iSecurityCode, Object oParam)
	{
		IMDFCacheResolver<?, ?> oCacheResolver = (IMDFCacheResolver<?, ?>)m_hCacheResolver.get(iMdfGroup);

		// Patch adds and removes for an unregistered group are no-ops.
		if (oCacheResolver != null) {
			oCacheResolver.addPatch(iSecurityCode, oParam);
		}
	}

	@Override
	public void removePatchingCache(int iMdfGroup, int iSecurityCode, Object oParam)
	{
		IMDFCacheResolver<?, ?> oCacheResolver = (IMDFCacheResolver<?, ?>)m_hCacheResolver.get(iMdfGroup);

		if (oCacheResolver != null) {
			oCacheResolver.removePatch(iSecurityCode, oParam);
		}
	}

	@Override
	public int getLatestPatchDate(String sMdfGroupKey, int iDataSourceID)
	{
		// Calling this creates the patching master if none exists yet.
		return getPatchingMaster().getLatestPatchDate(sMdfGroupKey, iDataSourceID);
	}

	@Override
	public void setLatestPatchDate(String sMdfGroupKey, int iDataSourceID, int iPatchDate)
	{
		getPatchingMaster().setLatestPatchDate(sMdfGroupKey, iDataSourceID, iPatchDate);
	}

	@Override
	public synchronized void persistCaches()
	{
		Iterator<IMDFCacheResolver<?, ?>> itr = m_hCacheResolver.values().iterator();

		while (itr.hasNext()) {
			try {
				IMDFCacheResolver<?, ?> oCacheResolver = itr.next();
				oCacheResolver.persistCaches();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// save the patching master
		if (m_oPatchMaster != null)
			m_oPatchMaster.persist();
	}

	@Override
	public void releaseCaches()
	{
		Iterator<IMDFCacheResolver<?, ?>> itr = m_hCacheResolver.values().iterator();

		while (itr.hasNext()) {
			try {
				IMDFCacheResolver<?, ?> oCacheResolver = itr.next();
				oCacheResolver.releaseResources();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void preloadCaches()
	{
		Iterator<IMDFCacheResolver<?, ?>> itr = m_hCacheResolver.values().iterator();

		while (itr.hasNext()) {
			try {
				IMDFCacheResolver<?, ?> oCacheResolver = itr.next();
				oCacheResolver.preloadCaches();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized so that concurrent first calls share one instance instead of each making its
	 * own.
	 */
	synchronized MDFPatchingMaster getPatchingMaster()
	{
		if (m_oPatchMaster == null) {
			m_oPatchMaster = new MDFPatchingMaster();
		}

		return m_oPatchMaster;
	}

	@Override
	public <T extends AbstractModel, S extends IServiceRequest> IMDFCacheResolver<T, S> getResolver(int iCacheType) {
		return (IMDFCacheResolver<T, S>)m_hCacheResolver.get(iCacheType);
	}

	@Override
	public IMsgIDAndMsgToCacheTypeMapper getMsgIDAndMsgToCacheTypeMapper() {
		return m_oMsgIDAndMsgToCacheTypeMapper;
	}

	@Override
	public void setMsgIDAndMsgToCacheTypeMapper(IMsgIDAndMsgToCacheTypeMapper oMapper) {
		m_oMsgIDAndMsgToCacheTypeMapper = oMapper;
	}

	@Override
	public <T extends AbstractModel, S extends IServiceRequest> T[] getCachesByMsgAndMsgID(short bMsgID, S oMsg)
	{
		int iMdfGroup = m_oMsgIDAndMsgToCacheTypeMapper.mapMSGIDAndMessageToCacheType(bMsgID, oMsg);

		// A result of -1 means no mapping and returns null without touching the resolver map; for
		// example, a mapped value of 7 delegates to getCachesByMessage(7, oMsg).
		return (iMdfGroup != -1 ? (T[])getCachesByMessage(iMdfGroup, oMsg) : null);
	}

	private MDFPatchingMaster m_oPatchMaster;

	private int m_iSourceID;
	/**
	 * Keys are the cache types given to registerCacheType, autoboxed to Integer.
	 */
	private Map<Integer, IMDFCacheResolver<?, ?>> m_hCacheResolver = new HashMap<Integer, IMDFCacheResolver<?, ?>>();
	private IMsgIDAndMsgToCacheTypeMapper m_oMsgIDAndMsgToCacheTypeMapper;

}
