/*
 * Declares the factory for a data manager and its parts: a cache engine factory, a client
 * container factory chosen by a server protocol byte, and a handler resolver, plus names of
 * settings.
 */
package com.valletro.dataManager;

import com.valletro.data.framework.IServiceHandlerResolver;

import java.util.Properties;

public interface IDataManagerFactory
{
    boolean COMPLIE_FLAG_FORCE_OFFLINE_MODE = false;

    String RESOLVE_HOST_BACKGROUND = "mdf.resolveHostInBackground";
    String RUNTIME_FLAG_FORCE_OFFLINE = "dm.forceOffline";

    String CONFIGURATION_URL = "mdf.config.url";

    IDataManager createDataManager(Properties properties);

    IMDFCacheEngineFactory createMDFCacheEngineFactory();

    IMDFClientContainerFactory createMDFClientContainerFactory(byte bServerProtocal);

    IServiceHandlerResolver createMDFResolver();
}
