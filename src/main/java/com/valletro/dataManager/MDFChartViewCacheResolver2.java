/*
 * Serves chart models at the period a request asks for, built on a primary cache that holds raw
 * chart data per object. A request message is first rewritten so that each stock carries a
 * PeriodEntry, which pairs the requested max period with an optional active cache parameter.
 * getCache then looks up the period-specific model in the LRU cache. On a miss it fetches the raw
 * model, converts it with the shared IDataTransformer and stores the result under the request
 * parameter. Transformed and merged models keep references to their sources, and reference counts
 * and derived-model counts drive the release and referencing checks.
 */
package com.valletro.dataManager;

import com.valletro.comp.model.ChartInfoModel;
import com.valletro.comp.model.StockChartInfoModel;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.ds.idata2.IDataConstants;
import com.valletro.ds.idata2.IDataTransformationException;
import com.valletro.ds.idata2.IDataTransformer;
import com.valletro.message.AAChartMessage;
import com.valletro.struc.idata2.IndicatorChartInfo;
import com.valletro.struc.idata2.StockChartInfo;
import com.valletro.struc.idata2.TimedChartInfo;

import java.util.ArrayList;
import java.util.List;

abstract class MDFChartViewCacheResolver2<I extends TimedChartInfo, T extends ChartInfoModel<I>, M extends IServiceRequest> extends MDFCacheMergingResolver<T, M> {

    /**
     * One transformer instance is shared by every resolver of every subclass, since the field is
     * static.
     */
    private static IDataTransformer TRANSFORMER = new IDataTransformer();
    /**
     * Optional binding to another resolver that supplies static stock fields; while it is null,
     * syncExternalField uses the default sync.
     */
    private MDFCacheResolverBase.MDFBinding m_oExternalFieldProviderBinding = null;

    /**
     * The name gets a "-View" suffix, so a primary cache named "Chart" gives a view resolver named
     * "Chart-View"; Stock and Indicator use this LRU-size form.
     */
    MDFChartViewCacheResolver2(String sName, int iLRUSize, 
            IMDFCacheEngine.IMDFCacheResolver<T, M> oPrimaryCacheHandle) {
        super(sName + "-View", iLRUSize, oPrimaryCacheHandle);
    }

    MDFChartViewCacheResolver2(String sName, IMDFCacheEngine.IMDFCacheResolver<T, M> oPrimaryCacheHandle) {
        super(sName + "-View", oPrimaryCacheHandle);
    }

    void setExternalFieldProviderBinding(MDFCacheResolverBase.MDFBinding oCRBinding) {
        m_oExternalFieldProviderBinding = oCRBinding;
    }

    MDFCacheResolverBase.MDFBinding getExternalFieldProviderBinding() {
        return m_oExternalFieldProviderBinding;
    }

    /**
     * Copies static stock info into the model. When the binding is set and currently yields a
     * resolver, that resolver is the source. In every other case (no binding, or a binding
     * yielding something else) the one-argument utility call is used instead.
     */
    void syncExternalField(int iCacheObjUID, T oMdl) {
        if (m_oExternalFieldProviderBinding != null) {
            Object obj = m_oExternalFieldProviderBinding.get();
            if (obj instanceof IMDFCacheEngine.IMDFCacheResolver) {
                MDFChartUtilities.syncStockChartStaticInfo(iCacheObjUID, oMdl, (IMDFCacheEngine.IMDFCacheResolver) obj);
                return;
            }
        }
        MDFChartUtilities.syncStockChartStaticInfo(iCacheObjUID, oMdl);
    }

    /**
     * Fills the request's per-stock parameter list, lets the base class build one model per stock
     * from it, and clears the list in finally even if that fails, so the message never leaves this
     * method still carrying period entries. transformMessage edits the same message object, which
     * is why passing the original request to super.getCaches still sees the list.
     */
    @Override
    @SuppressWarnings({"unchecked"})
    public T[] getCaches(M request) {
        AAChartMessage oChartMsg = (AAChartMessage) request;
        T[] aoModels;
        try {
            /**
             * Transform message
             */
            oChartMsg = (AAChartMessage) transformMessage(request);

            /**
             * Create stock array based on msg param
             */
            aoModels = (T[]) super.getCaches(request);
        } finally {
            oChartMsg.setParamList(null);
        }

        return aoModels;
    }

    /**
     * Builds one PeriodEntry per stock, in stock order, from the global "req.chart.period"
     * parameter (0 when absent) mapped through guessMaxPeriod. The active stock index is set
     * before each determineCacheParam call so overrides can read that stock's local parameters,
     * then reset to -1. An empty message gets no parameter list.
     */
    protected M transformMessage(M request) {
        AAChartMessage oChartMsg = (AAChartMessage) request;
        int iPeriod = oChartMsg.getGlobalRequestParam2I("req.chart.period", 0);
        int iMaxPeriod = IDataConstants.guessMaxPeriod(iPeriod);
        if (!oChartMsg.isEmpty()) {
            int iLen = oChartMsg.stocks.length;
            List<Object> vParam = new ArrayList<Object>(iLen);
            for (int i = 0; i < iLen; i++) {
                oChartMsg.setActiveStockIndex(i);
                vParam.add(createPeriodEntry(iMaxPeriod, determineCacheParam(request)));
            }
            oChartMsg.setParamList(vParam);
            oChartMsg.setActiveStockIndex(-1);
        }
        return (M) oChartMsg;
    }

    @Override
    protected T processCriteria(int iCacheObjUID,
            Object oParam,
            Object oCriteria,
            int iSessionID,
            T oCIModel) {
        if (oCIModel.hasSameCriteria(oCIModel)
                || (oCIModel == null) || oCIModel.getChartInfo() != null) {
        }
        return oCIModel;
    }

    /**
     * When a concrete session ID (not -1) differs from the model's, derives a copy for that
     * session, rekeys its store with a "-SES" suffix and stores it in the LRU cache under an entry
     * made of parameter, criteria and session; otherwise the model is returned unchanged.
     */
    @Override
    protected T processSessionID(int iCacheObjUID,
            Object oParam,
            Object oCriteria,
            int iSessionID,
            T oCIModel) {
        if ((iSessionID != -1)
                && (oCIModel.getSessionID() != iSessionID)) {
            // The source key is read before deriving, so the suffix is added to the source model's
            // key: key "ABC" with session 7 becomes "ABC-SES7".
            String sKey = oCIModel.getChartInfo().getStore().getKey().toString();
            T oCITransformedModel = (T) oCIModel.deriveInfoModel(null);
            oCITransformedModel.setSessionID(iSessionID);

            oCITransformedModel.getChartInfo().getStore().setKey(sKey + "-SES" + iSessionID);
            super.putLRUCache(iCacheObjUID, 
                    super.createEntry(oParam, oCriteria, iSessionID),
                    oCITransformedModel);
            oCIModel = oCITransformedModel;
        }
        return oCIModel;
    }

    /**
     * oParam, possibly a KeyEntry around a PeriodEntry, is unwrapped into the max period and the
     * active cache parameter, and an LRU hit under oParam is returned directly. On a miss the raw
     * model comes from the base cache. If its period differs and the transformer offers a mode, a
     * transformed model is built, stored under oParam and returned. Otherwise the raw model itself
     * is returned without being stored under oParam.
     */
    @Override
    public T getCache(int iCacheObjUID, Object oParam) {
        /**
         * If no period-specific cache exists, take the raw cache, transform it to the requested period
         * and keep the transformed model in the LRU cache
         */
        int iMaxPeriod = extractPeriod(oParam);
        Object oActiveCacheParam = extractActiveCacheParam(oParam);

        T oCacheObj;

        /**
         * Get period-specific cache
         */
        synchronized (super.getLock(iCacheObjUID, iMaxPeriod)) {
            // Locks are taken with the period lock outermost, then the active-parameter lock or
            // the oParam lock inside it; code added around these locks should keep that order so
            // concurrent callers cannot wait on each other in a cycle.
            oCacheObj = (T) super.getLRUCache(iCacheObjUID, oParam);
            if (oCacheObj == null) {
                /**
                 * Get the raw cache
                 */
                synchronized (super.getLock(iCacheObjUID, oActiveCacheParam)) {
                    oCacheObj = super.getCache(iCacheObjUID, oActiveCacheParam);
                    // The raw model's reference count is raised while the view is being built, and
                    // the matching decrement comes at the end of this miss branch under the same
                    // lock.
                    oCacheObj.incrementRefCount();
                }

                syncExternalField(iCacheObjUID, oCacheObj);
                T oRawCache = oCacheObj;

                // Example: raw data at period 1 with a request for period 5 goes on to
                // transformation, while a request for period 1 returns the raw model.
                int iChartMdlPeriod = oCacheObj.getChartInfo().getPeriod();
                if (iChartMdlPeriod != iMaxPeriod) {
                    byte bTransMode = TRANSFORMER.guessTransformationMode(iMaxPeriod);

                    // -1 means the transformer has no mode for this period; the raw model is then
                    // returned untransformed and only a log line is written.
                    if (bTransMode != -1) {
                        super.log("TRANSFORM", oCacheObj.getChartInfo() + ": From period " + iChartMdlPeriod + " To " + iMaxPeriod);
                        synchronized (super.getLock(iCacheObjUID, oParam)) {
                            // Stock models use the two-argument transform; every other model type
                            // is transformed with an aggregator chosen by its indicator type and
                            // the target period.
                            if (oCacheObj instanceof StockChartInfoModel) {
                                StockChartInfoModel oCI = (StockChartInfoModel) oCacheObj;
                                StockChartInfo oSCInfo = (StockChartInfo) oCacheObj.getChartInfo();
                                try {
                                    StockChartInfo oCInfo = TRANSFORMER.transform(oSCInfo, bTransMode);
                                    if (oCInfo != null) {
                                        Object oParentKey = oCacheObj.getChartInfo().getStore().getKey();
                                        // The transformed key is the parent key plus "_T" and the
                                        // period, e.g. parent "ABC" at period 5 gives "ABC_T5".
                                        String oTransKey = oParentKey + "_T" + iMaxPeriod;
                                        oCInfo.getStore().setKey(oTransKey);
                                        oCInfo.setPeriodFromKind(iMaxPeriod);

                                        T oCITransformedModel = createChartInfoModel(((I) oCInfo));
                                        // The transformed model references the raw one, so the raw
                                        // model stays linked to the view built from it.
                                        oCITransformedModel.addReferencedModel(oCacheObj);
                                        super.putLRUCache(iCacheObjUID, oParam, oCITransformedModel);
                                        oCacheObj = oCITransformedModel;
                                        syncExternalField(iCacheObjUID, oCacheObj);
                                    }
                                } catch (IDataTransformationException e) {
                                    // A failed transformation is only printed; oCacheObj still
                                    // points to the raw model, which is then returned.
                                    e.printStackTrace();
                                } finally {
                                }
                            } else {
                                try {
                                    I oTCInfo = TRANSFORMER.transform(oCacheObj.getChartInfo(), bTransMode,
                                            MDFChartUtilities.createOrGetAggregator(oCacheObj.getChartInfo().getIndicatorType(), iMaxPeriod));
                                    if (oTCInfo != null) {
                                        Object oParentKey = oCacheObj.getChartInfo().getStore().getKey();
                                        String oTransKey = oParentKey + "_T" + iMaxPeriod;
                                        oTCInfo.getStore().setKey(oTransKey);
                                        oTCInfo.setPeriodFromKind(iMaxPeriod);
                                        T oCITransformedModel = createChartInfoModel(oTCInfo);
                                        oCITransformedModel.addReferencedModel(oCacheObj);
                                        super.putLRUCache(iCacheObjUID, oParam, oCITransformedModel);
                                        oCacheObj = oCITransformedModel;
                                        syncExternalField(iCacheObjUID, oCacheObj);
                                    }
                                } catch (IDataTransformationException e) {
                                    e.printStackTrace();
                                } finally {
                                }
                            }
                        }
                    } else {
                        super.log("TRANSFORM", oCacheObj.getChartInfo() + "No need to transform:" + bTransMode);
                    }
                }
                /**
                 * Release the reference taken on the raw cache
                 */
                synchronized (super.getLock(iCacheObjUID, oActiveCacheParam)) {
                    // Reached after every non-throwing path above, whether or not a transformation
                    // happened, because oRawCache keeps the raw model fetched on this miss.
                    oRawCache.decrementRefCount();
                }
            }
        }

        return oCacheObj;
    }

    @Override
    public M reverseCache(List aModels) {
        return (M) MDFChartUtilities.reverseCache(aModels);
    }

    /**
     * Combines the first model's chart info with the infos of the rest and wraps the result in a
     * new model that references all inputs; at least one model is required. Example: three models
     * give an info array of length 2 holding the infos of models 1 and 2, which are combined onto
     * model 0 with flag true.
     */
    @Override
    public T mergeCache(T... aoModels) {
        I[] aoInfo = createCacheInfoArray(Math.max(0, aoModels.length - 1));

        int iLen = aoModels.length;
        for (int i = 0; i < (iLen - 1); i++) {
            aoInfo[i] = aoModels[(i + 1)].getChartInfo();
        }
        I oInfo = (I) aoModels[0].getChartInfo().combine(true, (I[]) aoInfo);
        T oCIModel = createChartInfoModel(oInfo);
        oCIModel.addReferenceModels(aoModels);

        return oCIModel;
    }

    /**
     * Clears the entry under oParam, then under the inner parameter if oParam is a KeyEntry, then
     * under the active cache parameter, which is null when oParam carries no PeriodEntry.
     */
    @Override
    public void clearCache(int iCacheObjUID, Object oParam, boolean bReload) {
        Object oActiveCacheParam = extractActiveCacheParam(oParam);
        /**
         * Clear the period-specific cache, then the raw cache
         */

        super.clearCache(iCacheObjUID, oParam, bReload);
        if (oParam instanceof MDFCacheResolverBase.KeyEntry) {
            MDFCacheResolverBase.KeyEntry e = (MDFCacheResolverBase.KeyEntry) oParam;
            super.clearCache(iCacheObjUID, e.m_oParam, bReload);
        }
        super.clearCache(iCacheObjUID, oActiveCacheParam, bReload);
    }

    @Override
    public boolean isReleasable(int iCacheObjUID, T oCacheObj) {
        // Releasability depends only on the model's own reference state, not on the cache key.
        return oCacheObj.isEmptyRef();
    }

    @Override
    public boolean isReferencing(int iCacheObjUID, Object oParam, T oCacheObj) {
        // A null model is never referencing; otherwise it counts as referencing while any model
        // has been derived from it.
        return (oCacheObj != null) && (oCacheObj.getDerivedModelsCount() > 0);
    }

    @Override
    public boolean resetCache(int iCacheObjUID, Object oParam, T oCacheObj) {
        // Clears the chart data in place and always reports success.
        oCacheObj.getChartInfo().clear();
        return true;
    }

    @Override
    public int incrementRef(int iCacheObjUID, Object oParam, T oCacheObj) {
        return oCacheObj.incrementRefCount();
    }

    @Override
    public int decrementRef(int iCacheObjUID, Object oParam, T oCacheObj) {
        return oCacheObj.decrementRefCount();
    }

    @Override
    public boolean validateCache(int iCacheObjUID, Object oParam, T oCacheObj) {
        return oCacheObj.isValid();
    }

    /**
     * Example: a KeyEntry wrapping a PeriodEntry with period 5 gives 5, an Integer 3 gives 3, and
     * anything else, including null, gives -1.
     */
    private int extractPeriod(Object oParam) {
        /**
         * Extract the max period from a KeyEntry, PeriodEntry or Number parameter
         */
        Object oVal;
        if (oParam instanceof MDFCacheResolverBase.KeyEntry) {
            MDFCacheResolverBase.KeyEntry e = (MDFCacheResolverBase.KeyEntry) oParam;
            oVal = ((MDFCacheResolverBase.KeyEntry) e).m_oParam;
        } else {
            oVal = oParam;
        }

        int iPeriod;
        if (oVal instanceof PeriodEntry) {
            PeriodEntry pe = (PeriodEntry) oVal;
            iPeriod = pe.m_iMaxPeriod;
        } else {
            iPeriod = (oVal instanceof Number) ? ((Number) oVal).intValue() : -1;
        }

        return iPeriod;
    }

    /**
     * Only a PeriodEntry, bare or inside a KeyEntry, yields a value; every other parameter yields
     * null, as do entries built with the default determineCacheParam.
     */
    private Object extractActiveCacheParam(Object oParam) {
        /**
         * Extract the active cache parameter from a KeyEntry or PeriodEntry parameter
         */
        Object oVal;
        if (oParam instanceof MDFCacheResolverBase.KeyEntry) {
            MDFCacheResolverBase.KeyEntry e = (MDFCacheResolverBase.KeyEntry) oParam;
            oVal = ((MDFCacheResolverBase.KeyEntry) e).m_oParam;
        } else {
            oVal = oParam;
        }
        Object oActiveParam;
        if (oVal instanceof PeriodEntry) {
            PeriodEntry pe = (PeriodEntry) oVal;
            oActiveParam = pe.m_oActiveCacheParam;
        } else {
            oActiveParam = null;
        }

        return oActiveParam;
    }

    /**
     * The default gives every stock a null active cache parameter; overrides may read the message
     * while transformMessage has set its active stock index.
     */
    protected Object determineCacheParam(M oMessage) {
        return null;
    }
    
    protected PeriodEntry createPeriodEntry(int iPeriod, Object oParam) {
         return new PeriodEntry(iPeriod, oParam);
    }

    /**
     * Immutable key pairing a max period with an optional active cache parameter; equals and
     * hashCode agree, so separately built entries with the same period and parameter compare equal
     * and hash alike.
     */
    static class PeriodEntry {

        public PeriodEntry(int iMaxPeriod, Object oActiveCacheParam) {
            m_iMaxPeriod = iMaxPeriod;
            m_oActiveCacheParam = oActiveCacheParam;
        }
        private final int m_iMaxPeriod;
        private final Object m_oActiveCacheParam;

        int getMaxPeriod() {
            return m_iMaxPeriod;
        }

        Object getActiveCacheParam() {
            return m_oActiveCacheParam;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof PeriodEntry) {
                PeriodEntry pe = (PeriodEntry) obj;
                // Equal when the periods match and the parameters are both null or equal by
                // equals.
                if ((m_iMaxPeriod == pe.m_iMaxPeriod)
                        && ((m_oActiveCacheParam == null && pe.m_oActiveCacheParam == null)
                        || (m_oActiveCacheParam != null && m_oActiveCacheParam.equals(((PeriodEntry) obj).m_oActiveCacheParam)))) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Example: period 5 with a parameter hashing to 3 gives 5 ^ 3 = 6; a null parameter
            // leaves the period itself as the hash.
            int iHashCode = m_iMaxPeriod;
            if (m_oActiveCacheParam != null) {
                iHashCode ^= m_oActiveCacheParam.hashCode();
            }
            return iHashCode;
        }

        @Override
        public String toString() {
            StringBuilder oSb = new StringBuilder().append("PeriodEntry:").append(m_iMaxPeriod);
            if (m_oActiveCacheParam != null) {
                oSb.append(',').append("Param: ").append(m_oActiveCacheParam);
            }
            return oSb.toString();
        }
    }

    /**
     * Factory hooks binding the generic types: createCacheInfoArray backs mergeCache's info array,
     * and createChartInfoModel wraps every transformed or merged info.
     */
    public abstract I[] createCacheInfoArray(int iSize);

    public abstract I createChartInfo(String sStockId, Object oParam);

    public abstract T createChartInfoModel(I oCInfo);

    /**
     * Binds the view to stock charts; stock entries keep a null active cache parameter because
     * determineCacheParam is not overridden here.
     */
    public static class Stock extends MDFChartViewCacheResolver2<StockChartInfo, StockChartInfoModel, IServiceRequest> {

        Stock(String sName, int iLRUSize,
                IMDFCacheEngine.IMDFCacheResolver<StockChartInfoModel, IServiceRequest> oPrimaryCacheHandle) {
            super(sName, iLRUSize, oPrimaryCacheHandle);
        }

        @Override
        public StockChartInfoModel mergeCache(StockChartInfoModel... aoModels) {
            StockChartInfoModel oCIModel = super.mergeCache(aoModels);
            // Merged stock models are rekeyed as "Security" plus the stock ID.
            oCIModel.getChartInfo().getStore().setKey("Security" + oCIModel.getChartInfo().getStockId());
            return oCIModel;
        }

        @Override
        public StockChartInfoModel[] createCacheArray(int iSize) {
            return new StockChartInfoModel[iSize];
        }

        @Override
        public StockChartInfoModel createChartInfoModel(StockChartInfo oCInfo) {
            return new StockChartInfoModel(oCInfo);
        }

        @Override
        public StockChartInfo[] createCacheInfoArray(int iSize) {
            return new StockChartInfo[iSize];
        }

        @Override
        public StockChartInfo createChartInfo(String sStockId, Object oParam) {
            return new StockChartInfo(sStockId);
        }
    }
    
    /**
     * Binds the view to indicator charts, where each stock's "req.indicator" local parameter
     * becomes the active cache parameter of its PeriodEntry.
     */
    public static class Indicator extends MDFChartViewCacheResolver2<IndicatorChartInfo, ChartInfoModel<IndicatorChartInfo>, IServiceRequest> {

        Indicator(String sName, int iLRUSize, IMDFCacheEngine.IMDFCacheResolver<ChartInfoModel<IndicatorChartInfo>, IServiceRequest> oPrimaryCacheHandle) {
            super(sName, iLRUSize, oPrimaryCacheHandle);
        }

        @Override
        protected Object determineCacheParam(IServiceRequest request) {
            AAChartMessage oChartMsg = (AAChartMessage) request;
            int iActiveIdx = oChartMsg.getActiveStockIndex();
            // Only valid while transformMessage's loop has set the active stock index; with the
            // reset value -1 the array access fails.
            return oChartMsg.getLocalRequestParam(oChartMsg.stocks[iActiveIdx], iActiveIdx, "req.indicator");
        }

        @Override
        public ChartInfoModel<IndicatorChartInfo> mergeCache(ChartInfoModel<IndicatorChartInfo>... aoModels) {
            ChartInfoModel<IndicatorChartInfo> oCIModel = super.mergeCache(aoModels);
            // Merged indicator models are rekeyed as "Indicator" plus the stock ID.
            oCIModel.getChartInfo().getStore().setKey("Indicator" + oCIModel.getChartInfo().getStockId());
            return oCIModel;
        }

        @Override
        public ChartInfoModel<IndicatorChartInfo>[] createCacheArray(int iSize) {
            // A generic array cannot be created directly, so a raw array is created and the
            // assignment is unchecked.
            return new ChartInfoModel[iSize];
        }

        @Override
        public ChartInfoModel<IndicatorChartInfo> createChartInfoModel(IndicatorChartInfo oCInfo) {
            return new ChartInfoModel(oCInfo);
        }

        @Override
        public IndicatorChartInfo[] createCacheInfoArray(int iSize) {
            return new IndicatorChartInfo[iSize];
        }

        @Override
        public IndicatorChartInfo createChartInfo(String sStockId, Object oParam) {
            return new IndicatorChartInfo(sStockId);
        }
    }
}
