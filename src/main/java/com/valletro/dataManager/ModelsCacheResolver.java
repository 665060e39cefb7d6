/*
 * Builds cache entries that are Models<M> collections: the base resolver calls createEmptyCache
 * with a numeric cache UID, and the entry is labelled with the formatted stock id decoded from
 * that UID.
 */
package com.valletro.dataManager;

import com.valletro.model.AbstractModel;
import com.valletro.model.Models;

import java.util.ArrayList;
import java.util.List;

/**
 * @param <M> The inner AbstractModel type
 */
public class ModelsCacheResolver<M extends AbstractModel> extends MDFModelCacheResolverBase<Models<M>>  {
    public ModelsCacheResolver(String sName) {
        super(sName);
    }

    @Override
    public Models<M>[] createCacheArray(int iSize) {
        // Java cannot create a generic array, so a raw Models array is returned unchecked.
        return new Models[iSize];
    }

    @Override
    public Models<M> createEmptyCache(int iCacheObjUID, Object oParam) {
        Models<M> oIDM = new Models<M>();
        // UID 100000001 is above SZ_MASK, so the code becomes "000001.SZ".
        oIDM.setCode(MDFUtilities.transformToFormattedStockId(iCacheObjUID));
        oIDM.setParameter(oParam);
        return oIDM;
    }

    @Override
    public List<Models<M>> getCacheList() {
        return new ArrayList<Models<M>>();
    }

}
