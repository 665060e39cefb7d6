/*
 * Builds a client container wired to a cache engine and handler resolver;
 * DefaultMDFClientContainerFactory is the implementation here.
 */
package com.valletro.dataManager;

import com.valletro.data.framework.IServiceHandlerResolver;

import java.util.Map;

public interface IMDFClientContainerFactory
{
    IMDFClientContainer createMDFClientContainer(IMDFCacheEngine oMDFCacheEngine, IServiceHandlerResolver hResolver, Map<Object, Object> hParam) throws Exception;
}
