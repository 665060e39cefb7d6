/*
 * Shared base for cache-layer factories that works out the directory their disk caches live under:
 * getCacheRoot passes the server host, when there is one, to MarketCodes.resolvePath together with
 * ./data.
 */
package com.valletro.dataManager;

import app.App;
import app.AppRegistry;
import app.model2.CountedModel;
import app.params.Criteria;
import java.util.Map;

abstract class MDFCacheResolverFactoryBase<T extends CountedModel, S extends Criteria>
    extends AbstractClientFactory
    implements CacheLayerProvider<T, S> {

    protected String getCacheRoot(Map<Object, Object> attributes) {
        return MarketCodes.resolvePath(getServerHost(attributes), "./data", true);
    }

    protected String getServerHost(Map<Object, Object> attributes) {
        // A host is taken only in a server app whose attributes carry CCSHost; a null map or any
        // other case gives null.
        if (attributes != null && AppRegistry.getCurrent().getNature() == App.Nature.SERVER) {
            final Object hostAttribute = attributes.get("CCSHost");
            return (hostAttribute == null) ? null : hostAttribute.toString();
        }
        return null;
    }
}
