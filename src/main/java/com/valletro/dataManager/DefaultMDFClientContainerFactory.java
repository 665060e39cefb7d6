/*
 * Builds a client container in which one root client is created first and each configured client
 * factory then adds a client and its handler. The root client is handed to every factory and also
 * stands in for any factory that returns no client. Each handler is registered both with the
 * container, paired with its client, and with the shared handler resolver.
 */
package com.valletro.dataManager;

import com.valletro.data.framework.IServiceClient;
import com.valletro.data.framework.IServiceHandler;
import com.valletro.data.framework.IServiceHandlerResolver;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.util.ExceptionUtilities;

import java.util.List;
import java.util.Map;

public class DefaultMDFClientContainerFactory implements IMDFClientContainerFactory
{
    /**
     * The list is kept as given, not copied, and factories are used in list order each time a
     * container is built.
     */
    public DefaultMDFClientContainerFactory(final List<IMDFClientFactory> oClientFactoryList)
    {
        if (oClientFactoryList == null) {
            // A null list is reported here through ExceptionUtilities.throwRT instead of being
            // kept.
            ExceptionUtilities.throwRT("Client factory list cannot be null!");
        }

        m_vClientFactoryList = oClientFactoryList;
    }

    public final IMDFClientContainer createMDFClientContainer(final IMDFCacheEngine oMDFCacheEngine, final IServiceHandlerResolver oResolver, final Map<Object, Object> hParam) throws Exception {
        IMDFClientContainer oMDFClientContainer = new DefaultClientContainer();
        // The root client must exist before the loop because each factory receives it, and it is
        // the fallback client.
        IServiceClient<?, IServiceRequest> oRootClient = oMDFClientContainer.createRootClient(oMDFCacheEngine, oResolver, hParam);

        for (IMDFClientFactory oClientFactory : m_vClientFactoryList) {
            IServiceClient<?, IServiceRequest> oClient = oClientFactory.createClient(oMDFCacheEngine,
                                                                                     oRootClient,
                                                                                     oResolver,
                                                                                     hParam);
            IServiceHandler<?, IServiceRequest> oHandler = oClientFactory.createHandler();
            // A factory that returns null shares the root client, so its handler is paired with
            // the root connection.
            if (oClient == null)
                oClient = oRootClient;
            oMDFClientContainer.addClientWithHandler(oClient, oHandler);
            oResolver.addHandler(oHandler);
        }
        return oMDFClientContainer;
    }

    List<IMDFClientFactory> m_vClientFactoryList;
}
