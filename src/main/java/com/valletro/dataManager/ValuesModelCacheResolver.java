/*
 * Builds cache entries that are InfoModelAdapter wrappers around data models cloned from one
 * template.
 */
package com.valletro.dataManager;

import com.valletro.model.ActiveDataModel;
import com.valletro.model.IInfoDataModel;
import com.valletro.model.InfoModelAdapter;

import java.util.ArrayList;
import java.util.List;

public class ValuesModelCacheResolver extends MDFModelCacheResolverBase<InfoModelAdapter>  {
    /**
     * Template built once from the constructor arguments and never returned itself;
     * createEmptyCache duplicates it for each entry, so every entry starts from the same version,
     * data type, key fields and supported fields.
     */
    private final ActiveDataModel m_oIDMOrigin;
    
    public ValuesModelCacheResolver(final String sName,final int iVersion, final int iDataType, final int[] aiPrimaryKeyFieldIDs, final int[] aiSupportedFields) {
        super(sName);
        m_oIDMOrigin = new ActiveDataModel(iVersion, iDataType, aiPrimaryKeyFieldIDs, aiSupportedFields);
    }
    
    @Override
    public final InfoModelAdapter[] createCacheArray(int iSize) {
        return new InfoModelAdapter[iSize];
    }

    @Override
    public InfoModelAdapter createEmptyCache(int iCacheObjUID, Object oParam) {
        IInfoDataModel oIDM = m_oIDMOrigin.duplicate();
        InfoModelAdapter oAdapter = new InfoModelAdapter(oIDM);
        // UID 600000123 is above US_MASK but not FX_MASK, so the code becomes "000123.US".
        oAdapter.setCode(MDFUtilities.transformToFormattedStockId(iCacheObjUID));
        oAdapter.setParameter(oParam);
        return oAdapter;
    }

    @Override
    public List<InfoModelAdapter> getCacheList() {
        // A new empty list is returned on each call.
        return new ArrayList<InfoModelAdapter>();
    }
}
