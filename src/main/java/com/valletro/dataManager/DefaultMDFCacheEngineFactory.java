/*
 * Builds cache engines: each call to createMDFCacheEngine makes a new MDFCacheEngine with the
 * shared message mapper, asks every cache resolver factory for resolvers tied to that engine, and
 * registers each resolver under its own cache type.
 */
package com.valletro.dataManager;

import com.valletro.data.framework.IServiceRequest;
import com.valletro.model.AbstractModel;
import com.valletro.util.ExceptionUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class DefaultMDFCacheEngineFactory implements IMDFCacheEngineFactory {

    /**
     * Rejects null arguments through ExceptionUtilities.throwRT; the list is stored as given, not
     * copied.
     */
    public DefaultMDFCacheEngineFactory(List<IMDFCacheResolverFactory<? extends AbstractModel, ? extends IServiceRequest>> vCacheResolverFactoryList, IMsgIDAndMsgToCacheTypeMapper oMapper) {
        if (vCacheResolverFactoryList == null || oMapper == null) {
            ExceptionUtilities.throwRT("The factory list and MsgIDAndMsgToCacheTypeMapper cannot be null!");
        }
        this.m_oMsgIDAndMsgToCacheTypeMapper = oMapper;
        this.m_vCacheResolverFactoryList = vCacheResolverFactoryList;
    }

    @Override
    public final IMDFCacheEngine createMDFCacheEngine(Map<Object, Object> hParam) {
        IMDFCacheEngine oMDFCacheEngine = new MDFCacheEngine(m_oMsgIDAndMsgToCacheTypeMapper);
        determineServerID(hParam);

        // Factories run in list order, which follows bundle order when the list comes from
        // DefaultDataManagerFactory2.
        for (IMDFCacheResolverFactory<? extends AbstractModel, ? extends IServiceRequest> oCRFactory : m_vCacheResolverFactoryList) {
            ArrayList<? extends IMDFCacheEngine.IMDFCacheResolver<? extends AbstractModel, ? extends IServiceRequest>> vCRList =
                    oCRFactory.createCacheResolvers(oMDFCacheEngine, hParam);
            for (IMDFCacheEngine.IMDFCacheResolver<? extends AbstractModel, ? extends IServiceRequest> oCacheResolver : vCRList) {
                oMDFCacheEngine.registerCacheType(oCacheResolver.getCacheType(), oCacheResolver);
            }
        }
        return oMDFCacheEngine;

    }
    IMsgIDAndMsgToCacheTypeMapper m_oMsgIDAndMsgToCacheTypeMapper;
    List<IMDFCacheResolverFactory<? extends AbstractModel, ? extends IServiceRequest>> m_vCacheResolverFactoryList;

    final String determineServerID(Map<Object, Object> hParam) {
        return null;
    }
}
