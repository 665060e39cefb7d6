package com.valletro.dataManager;

import app.params.Criteria;
import java.util.ArrayList;
import java.util.Map;
import app.model2.CountedModel;

/**
 * Creates the chain of cache layers for a data manager.
 */
public interface CacheLayerProvider<T extends CountedModel, S extends Criteria> {

    /**
     * @param dataManager Data Manager
     * @param parameters  Data Manager parameters
     * @return Return the new layer chain.
     */
    ArrayList<CacheEngine.CacheLayer<? extends T, ? extends S>> createLayers(CacheEngine dataManager, Map<Object, Object> parameters);
}
