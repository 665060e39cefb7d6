/*
 * Directory-backed chart cache resolvers that load and check stock and indicator chart models for
 * one base period each, plus in-memory LRU resolvers that derive a period-14 view from a live
 * resolver's model. The abstract resolver fixes the period and intraday flag when it is built and
 * stamps them onto each empty cache it creates. After a stock or indicator model is loaded, it is
 * passed through MDFChartUtilities.syncStockChartStaticInfo, optionally with an external resolver
 * read from a binding. Subclasses decide freshness in isExpired by comparing stored end times or
 * name hashes against live values. The five-minute resolvers lock their own slot, then the live
 * resolver's slot, and pin the source model with a reference count while they transform it.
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
import com.valletro.struc.idata2.StockTransactionalChartInfo;
import com.valletro.struc.idata2.TimedChartInfo;
import com.valletro.struc.query.Aggregator;
import com.valletro.trading.TradingProfile;
import com.valletro.util.ISecurityUtilitiesProvider;
import com.valletro.util.SecuritiesUtilities;
import com.valletro.util.TypeUtilities;

import java.io.File;
import java.util.Date;

abstract class MDFChartCacheResolver<I extends TimedChartInfo, M extends ChartInfoModel<I>> extends MDFChartInfoModelDirectoryLookupCacheResolver<I, M, IServiceRequest>
{
    /**
     * Default file extension used by the four-argument constructor; Indicator and Stock declare
     * their own EXTENSION fields and pass them explicitly.
     */
    public static final String EXTENSION = "idata";
    
    /**
     * Read lazily on every syncExternalField call rather than resolved once, so whatever the
     * binding yields at sync time is what gets used; null means the plain two-argument sync.
     */
    private MDFCacheResolverBase.MDFBinding m_oExternalFieldProviderBinding = null;
    
    /**
     * Base period given at construction; Stock.createChartInfo treats 0 as transactional data, and
     * it is applied to new chart infos and empty caches.
     */
    private final int m_iBasePeriod;
    /**
     * Derived once from the period through IDataConstants.isIntraday so every setPeriodAndFormat
     * call in this resolver pairs the same period with the same flag.
     */
    private final boolean m_bIsIntraday;
    
    
    public MDFChartCacheResolver(String sName, String sDir, String sExtension, MDFDirectoryLookupCacheResolver.CachePathLookupBuilder oPathBuilder, int iBasePeriod, MDFCacheResolverBase.MDFBinding oExternalFieldProviderBinding)
    {
        // The directory string is wrapped in a File here; the base class receives the path builder
        // as given, which may be null on the chained constructors.
        super("Chart-" + sName, new File(sDir), sExtension, oPathBuilder);
        m_iBasePeriod = iBasePeriod;
        m_bIsIntraday = IDataConstants.isIntraday(iBasePeriod);
        // Routed through the setter so that construction and later rebinding store the binding the
        // same way.
        setExternalFieldProviderBinding(oExternalFieldProviderBinding);
    }
    
    public MDFChartCacheResolver(String sName, String sDir, String sExtension, MDFDirectoryLookupCacheResolver.CachePathLookupBuilder oPathBuilder, MDFChartInfoModelDirectoryLookupCacheResolver.Control<I, M> oCacheControl, int iBasePeriod, MDFCacheResolverBase.MDFBinding oExternalFieldProviderBinding)
    {
        // Same as the constructor above but also hands a cache Control to the base class.
        super("Chart-" + sName, new File(sDir), sExtension, oPathBuilder, oCacheControl);
        m_iBasePeriod = iBasePeriod;
        m_bIsIntraday = IDataConstants.isIntraday(iBasePeriod);
        setExternalFieldProviderBinding(oExternalFieldProviderBinding);
    }
    
    public MDFChartCacheResolver(String sName, String sDir, int iBasePeriod, MDFCacheResolverBase.MDFBinding oExternalFieldProviderBinding)
    {
        // Chains to the five-argument form with the default extension, which in turn passes a null
        // path builder.
        this(sName, sDir, EXTENSION, iBasePeriod, oExternalFieldProviderBinding);
    }
    
    public MDFChartCacheResolver(String sName, String sDir, String sExtension, int iBasePeriod, MDFCacheResolverBase.MDFBinding oExternalFieldProviderBinding)
    {
       // No path builder and no cache control are passed, so the base class's choice for a null
       // builder applies.
       this(sName, sDir, sExtension, null, iBasePeriod, oExternalFieldProviderBinding);
    }
    
    protected int getPeriod()
    {
        return m_iBasePeriod;
    }
    
    protected boolean isIntraday()
    {
        return m_bIsIntraday;
    }
    
    /**
     * Package-private and not final, so the binding can be swapped after construction; the next
     * syncExternalField call picks up the new value.
     */
    void setExternalFieldProviderBinding(MDFCacheResolverBase.MDFBinding oCRBinding)
    {
        m_oExternalFieldProviderBinding = oCRBinding;
    }
    
    MDFCacheResolverBase.MDFBinding getExternalFieldProviderBinding()
    {
        return m_oExternalFieldProviderBinding;
    } 
    
    <T extends TimedChartInfo> ChartInfoModel<T> syncExternalField(int iCacheObjUID, ChartInfoModel<T> oCInfoMdl)
    {
        // Chooses between two sync overloads: without a binding, or when the binding yields
        // something that is not a cache resolver, the two-argument sync runs; only a bound
        // resolver enables the three-argument form.
        ChartInfoModel model;
        
        if(m_oExternalFieldProviderBinding != null)
        {
            // The null test on the next line is covered by instanceof already, since instanceof is
            // false for null; either way a null result falls back to the two-argument sync.
            Object obj = m_oExternalFieldProviderBinding.get();
            
            if(obj == null || !(obj instanceof IMDFCacheEngine.IMDFCacheResolver))
                model = MDFChartUtilities.syncStockChartStaticInfo(iCacheObjUID, oCInfoMdl);
            else
                model = MDFChartUtilities.syncStockChartStaticInfo(iCacheObjUID, oCInfoMdl, (IMDFCacheEngine.IMDFCacheResolver)obj);
        }
        else
        {
            model = MDFChartUtilities.syncStockChartStaticInfo(iCacheObjUID, oCInfoMdl);
        }
        
        // The getCache overrides in Stock and Indicator do not use this return value; they return
        // the model they passed in.
        return model;
    }
    
    @Override
    public M createEmptyCache(int iCacheObjUID, Object oParam, String sKeyHint)
    {
        // The base class builds the empty model; the period and intraday format are then stamped
        // on so an empty cache already reports this resolver's period before any data is loaded.
        M oMdl = super.createEmptyCache(iCacheObjUID, oParam, sKeyHint);
        oMdl.getChartInfo().setPeriodAndFormat(m_iBasePeriod, m_bIsIntraday);
        return oMdl;
    }
    
    @Override
    public void patchCache(int iCacheObjUID, Object oParam)
    {
        // Only the historical 1-minute layout stores one sub-directory per trading date, so any
        // other builder delegates straight to the base patch with the caller's parameter.
        if(!(super.getPathBuilder() instanceof Historical1MinCachePathLookupBuilder))
        {
            super.patchCache(iCacheObjUID, oParam);
        }
        else
        {
            // File.listFiles returns null when the root is missing or is not a directory; iLen
            // then becomes 0 and nothing is patched.
            File[] aFiles = super.getRootDirectory().listFiles(DIRECTORY);
            int iLen = (aFiles == null ? 0 : aFiles.length);
            
            for(int i = 0; i < iLen; i++)
            {
                File file = aFiles[i];
                String sPath = file.getPath();
                // Keeps just the last path segment, so a child such as root/yyyyMMdd yields the
                // bare date digits that are parsed below.
                int iFSIndex = sPath.lastIndexOf(File.separatorChar);
                
                if(iFSIndex != -1)
                    sPath = sPath.substring(iFSIndex + 1, sPath.length());
                
                // A name that is not an integer throws NumberFormatException; it is printed and
                // the loop moves on, so one stray directory does not stop the others, and failures
                // inside super.patchCache are handled the same way.
                try
                {
                    // each sub-directory is named by its trading date (yyyyMMdd)
                    Date oDate = MDFUtilities.convertDateYYYYMMDDToDate(Integer.parseInt(sPath));
                    // The Date is passed as the parameter so Historical1MinCachePathLookupBuilder
                    // takes its Date branch and resolves files under that day's directory.
                    super.patchCache(iCacheObjUID, oDate);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    
    
    /**
     * Lays out cache files as base/yyyyMMdd/formattedStockId.extension; the date comes from a
     * Date, from an AAChartMessage's date, or from a model's start time.
     */
    static class Historical1MinCachePathLookupBuilder implements MDFDirectoryLookupCacheResolver.CachePathLookupBuilder
    {
        @Override
        public String buildCachePath(String sBasePath, String sExtension, int iSecurityCode, Object oParam)
        {
            // Stays 0 unless a branch below sets it; bDone, not this value, decides whether a path
            // is built.
            int iMDFYYYYMMDD = 0;
            String sCachePath = "";
            boolean bDone = false;
            
            if(oParam instanceof AAChartMessage)
            {
                // The message is replaced by its date so the Date branch below handles it; bDone
                // is set here already.
                oParam = ((AAChartMessage)oParam).getDate();
                bDone = true;
            }
                
            // Tests the possibly reassigned parameter, so an AAChartMessage whose date is a Date
            // ends up here too.
            if(oParam instanceof Date)
            {
                Date oDate = (Date)oParam;
                iMDFYYYYMMDD = MDFUtilities.convertDateToYYYYMMDD(oDate);
                bDone = true;
            }
            else if(oParam instanceof ChartInfoModel)
            {
                ChartInfoModel oMdl = (ChartInfoModel)oParam;
                TimedChartInfo oSCInfo = oMdl.getChartInfo();
                // For a model, the chart's start time is used directly as the yyyyMMdd directory
                // number.
                iMDFYYYYMMDD = oSCInfo.getStartTime();
                
                // Integer.MAX_VALUE is treated as "no start time", leaving bDone false and
                // producing an empty path.
                if(iMDFYYYYMMDD != Integer.MAX_VALUE)
                    bDone = true;
            }
            
            // Example: base "cache1m", extension "idata" and a Date that converts to yyyyMMdd give
            // "cache1m/yyyyMMdd/<formatted id>.idata" with the platform separator; any other
            // parameter type yields "".
            if(bDone)
            {
                // The capacity of 30 is only an initial size; the builder grows for longer base
                // paths.
                StringBuilder oSb = new StringBuilder(30);
                oSb.append(sBasePath);
                oSb.append(File.separatorChar);
                oSb.append(iMDFYYYYMMDD);
                oSb.append(File.separatorChar);
                oSb.append(MDFUtilities.transformToFormattedStockId(iSecurityCode));
                oSb.append('.').append(sExtension);
                sCachePath = oSb.toString();
            }
            
            return sCachePath;
        }
        
        @Override
        public String buildCacheName(int iSecurityCode, Object oParam)
        {
            String sCacheName;
            
            // Only a Date produces a name here, its yyyyMMdd digits; unlike buildCachePath, an
            // AAChartMessage or ChartInfoModel gives an empty name.
            if(oParam instanceof Date)
            {
                Date oDate = (Date)oParam;
                sCacheName = String.valueOf(MDFUtilities.convertDateToYYYYMMDD(oDate));
            }
            else
            {
                sCacheName = "";
            }
            
            return sCacheName;
        }
    }
    
    /**
     * Unwraps a ChartInfoModel to its stored parameter before the default conversion, so a model
     * and the raw parameter it was built from map to the same path.
     */
    static class DefaultChartCachePathLookupBuilder extends MDFDirectoryLookupCacheResolver.DefaultCachePathLookupBuilder
    {
        @Override
        protected String convertParamToPath(int iCacheObjUID, Object oParam)
        {
            return super.convertParamToPath(iCacheObjUID, (oParam instanceof ChartInfoModel ? ((ChartInfoModel)oParam).getParameter() : oParam));
        }
    }
    
    
    
    /**
     * Stock-only form of FiveMinutesLive: no aggregator is passed to the transformer, and the
     * derived model's static stock info is synced after it is cached.
     */
    @Deprecated
    static class FiveMinutesLiveStock extends MDFPassiveLRUCacheResolver<StockChartInfoModel, IServiceRequest>
    {
        /**
         * One transformer shared by every instance of this class, separate from the one in
         * FiveMinutesLive.
         */
        private static IDataTransformer TRANSFORMER = new IDataTransformer();
        
        /**
         * Live resolver that supplies the source models and to which array and empty-cache
         * creation are delegated.
         */
        private final MDFCacheResolverBase<StockChartInfoModel, IServiceRequest> m_oLiveChartCacheResolver;
        
        
        public FiveMinutesLiveStock(MDFCacheResolverBase<StockChartInfoModel, IServiceRequest> oHandler)
        {
            super("FiveMinStock");
            m_oLiveChartCacheResolver = oHandler;
        }
        
        @Override
        public StockChartInfoModel getCache(int iCacheObjUID, Object oParam)
        {
            // The slot lock is held across the lookup and the build, so two threads asking for the
            // same slot cannot both derive and cache a model.
            Object oLock = super.getLock(iCacheObjUID, oParam);
            StockChartInfoModel oSCIModel;
            
            synchronized(oLock)
            {
                oSCIModel = super.getLRUCache(iCacheObjUID, oParam);
                                
                if(oSCIModel == null)
                {
                    IMDFCacheEngine.IMDFCacheResolver<StockChartInfoModel, IServiceRequest> oLiveChartCacheResolver = m_oLiveChartCacheResolver;
                    // Locks are always taken in the order own slot, then live slot; taking them in
                    // the reverse order elsewhere could deadlock against this method.
                    Object oLiveLock = oLiveChartCacheResolver.getLock(iCacheObjUID, oParam);
                    
                    synchronized(oLiveLock)
                    {
                        oSCIModel = oLiveChartCacheResolver.getCache(iCacheObjUID, oParam);
                        // Pins the source while it is transformed outside the live lock; the
                        // finally block below drops the count on every exit from the try,
                        // including the early return.
                        oSCIModel.incrementRefCount();
                    }
                
                    try
                    {
                        IDataTransformer transformer = TRANSFORMER;
                        // The fixed code 103 and no aggregator are passed; a null result means no
                        // derived chart and falls through to return the source model.
                        StockChartInfo oInfo = transformer.transform(oSCIModel.getChartInfo(), (byte)103);
                        
                        if(oInfo != null)
                        {
                            // The derived chart is marked period 14, intraday, the same values
                            // FiveMinutesLive uses.
                            oInfo.setPeriodAndFormat(14, true);
                            // Suffixing the key keeps the derived store distinct from its source;
                            // a source key "K" becomes "K_T14".
                            oInfo.getStore().setKey(oSCIModel.getChartInfo().getStore().getKey().toString() + "_T14");
                            StockChartInfoModel oMdl = new StockChartInfoModel(oInfo);
                            // Links the derived model to its source, which it was built from.
                            oMdl.addReferencedModel(oSCIModel);
                            // Cached before the static info sync and update lock are set, but
                            // still under the slot lock, so other callers for this slot wait until
                            // setup ends.
                            super.putLRUCache(iCacheObjUID, oParam, oMdl);
                            MDFChartUtilities.syncStockChartStaticInfo(iCacheObjUID, oMdl);
                            // The model's update lock is the same object this method synchronizes
                            // on for the slot.
                            oMdl.setUpdateLock(oLock);
                            return oMdl;
                        }
                    }
                    catch(IDataTransformationException idtex)
                    {
                    	idtex.printStackTrace();
                    	// A transform failure is printed and null is returned with nothing cached,
                    	// so the next call for the slot tries again.
                    	return null;
                    }
                    finally
                    {
                        oSCIModel.decrementRefCount();
                    }
                }
            }
            
            // Reached on an LRU hit, and also when the transformer returned null, in which case
            // the live source model itself is returned.
            return oSCIModel;
        }
        
        @Override
        public StockChartInfoModel[] createCacheArray(int iSize)
        {
            // Array and empty-cache creation are delegated so they produce the live resolver's
            // model types.
            return m_oLiveChartCacheResolver.createCacheArray(iSize);
        }
        
        @Override
        public StockChartInfoModel createEmptyCache(int iSecurityCode, Object oParam)
        {
            return m_oLiveChartCacheResolver.createEmptyCache(iSecurityCode, oParam);
        }
        
        @Override
        public boolean validateCache(int iCacheObjUID, Object oParam, StockChartInfoModel oCacheObj)
        {
            return (oCacheObj.isValid());
        }
            
        @Override
        public int incrementRef(int iCacheObjUID, Object oParam, StockChartInfoModel oCacheObj)
        {
            return oCacheObj.incrementRefCount();
        }
    
        @Override
        public int decrementRef(int iCacheObjUID, Object oParam, StockChartInfoModel oCacheObj)
        {
            return oCacheObj.decrementRefCount();
        }
    
        @Override
        public boolean isReferencing(int iCacheObjUID, Object oParam, StockChartInfoModel oCacheObj)
        {
            // A null object is never reported as referencing; otherwise any derived model counts.
            return (oCacheObj != null && oCacheObj.getDerivedModelsCount() > 0);
        }
    
        @Override
        public boolean resetCache(int iCacheObjUID, Object oParam, StockChartInfoModel oCacheObj)
        {
            // Clears the chart data in place and always reports success; the model object itself
            // stays in use.
            oCacheObj.getChartInfo().clear();
            return true;
        }
        
        @Override
        public boolean isReleasable(int iCacheObjUID, StockChartInfoModel oCacheObj)
        {
            // Releasable once the model's reference count is empty.
            return (oCacheObj.isEmptyRef());
        }
    }
    
    /**
     * Five-minute view of indicator charts, supplying a plain ChartInfoModel wrapper and an
     * aggregator chosen per indicator.
     */
    static class FiveMinutesLiveIndicator extends FiveMinutesLive<IndicatorChartInfo, ChartInfoModel<IndicatorChartInfo>>
    {
        public FiveMinutesLiveIndicator(MDFCacheResolverBase<ChartInfoModel<IndicatorChartInfo>, IServiceRequest> oHandler)
        {
            super("Indicator", oHandler);
        }

        @Override
        public ChartInfoModel<IndicatorChartInfo> createChartInfoModel(IndicatorChartInfo oCInfo)
        {
            return new ChartInfoModel<IndicatorChartInfo>(oCInfo);
        }

        @Override
        public Aggregator getDataAggregator(IndicatorChartInfo oCInfo)
        {
            int iIndicatorType = oCInfo.getIndicatorType();
            int iPeriod = oCInfo.getPeriod();
            
            // The aggregator depends on both the source chart's indicator type and its period, as
            // given to MDFChartUtilities.createOrGetAggregator.
            return MDFChartUtilities.createOrGetAggregator(iIndicatorType, iPeriod);
        }
    }
    
    /**
     * Generic form of the five-minute derivation; subclasses supply how to wrap the transformed
     * chart and which aggregator the transformer uses.
     */
    static abstract class FiveMinutesLive<I extends TimedChartInfo, M extends ChartInfoModel<I>> extends MDFPassiveLRUCacheResolver<M, IServiceRequest>
    {
        /**
         * Shared across all FiveMinutesLive subclasses and instances, independent of the
         * FiveMinutesLiveStock transformer.
         */
        private static IDataTransformer TRANSFORMER = new IDataTransformer();
        
        private final MDFCacheResolverBase<M, IServiceRequest> m_oLiveChartCacheResolver;
        
        
        public FiveMinutesLive(String sName, MDFCacheResolverBase<M, IServiceRequest> oHandler)
        {
            super("FiveMin" + sName);
            m_oLiveChartCacheResolver = oHandler;
        }
        
        @Override
        public final M getCache(int iCacheObjUID, Object oParam)
        {
            // Same two-level locking as FiveMinutesLiveStock: own slot first, then the live
            // resolver's slot, held while the source is fetched and pinned.
            Object oLock = super.getLock(iCacheObjUID, oParam);
            M oCIMdl;
            
            synchronized(oLock)
            {
                oCIMdl = super.getLRUCache(iCacheObjUID, oParam);
                                
                if(oCIMdl == null)
                {
                    IMDFCacheEngine.IMDFCacheResolver<M, IServiceRequest> oLiveChartCacheResolver = m_oLiveChartCacheResolver;
                    Object oLiveLock = oLiveChartCacheResolver.getLock(iCacheObjUID, oParam);
                    
                    synchronized(oLiveLock)
                    {
                        oCIMdl = oLiveChartCacheResolver.getCache(iCacheObjUID, oParam);
                        // The count taken here is released in the finally block, whether the
                        // transform succeeds, returns null or throws.
                        oCIMdl.incrementRefCount();
                    }
                
                    try
                    {
                        IDataTransformer transformer = TRANSFORMER;
                        I oSrc = oCIMdl.getChartInfo();
                        // The aggregator is asked for before the transform so the subclass can
                        // choose it from the source chart's own fields.
                        Aggregator agg = this.getDataAggregator(oSrc);
                        I oTCInfo = transformer.transform(oSrc, (byte)103, agg);
                        
                        if(oTCInfo != null)
                        {
                            oTCInfo.setPeriodAndFormat(14, true);
                            // Example: a source store key "K" gives the derived key "K_T14",
                            // keeping the two stores separate.
                            oTCInfo.getStore().setKey(oSrc.getStore().getKey().toString() + "_T14");
                            M oMdl = this.createChartInfoModel(oTCInfo);
                            oMdl.addReferencedModel(oCIMdl);
                            super.putLRUCache(iCacheObjUID, oParam, oMdl);
                            // Unlike FiveMinutesLiveStock, no static info sync is run on the
                            // derived model before it is returned.
                            oMdl.setUpdateLock(oLock);
                            return oMdl;
                        }
                    }
                    catch(IDataTransformationException idtex)
                    {
                    	idtex.printStackTrace();
                    	// Nothing is cached on failure, so a later call retries the transform.
                    	return null;
                    }
                    finally
                    {
                        oCIMdl.decrementRefCount();
                    }
                }
            }
            
            // On an LRU hit this is the cached derived model; if the transform returned null it is
            // the live source model.
            return oCIMdl;
        }
        
        @Override
        public final M[] createCacheArray(int iSize)
        {
            return m_oLiveChartCacheResolver.createCacheArray(iSize);
        }
        
        @Override
        public final M createEmptyCache(int iCacheObjUID, Object oParam)
        {
            return m_oLiveChartCacheResolver.createEmptyCache(iCacheObjUID, oParam);
        }
        
        public final boolean validateCache(int iCacheObjUID, Object oParam, StockChartInfoModel oCacheObj)
        {
            return oCacheObj.isValid();
        }
            
        @Override
        public final int incrementRef(int iCacheObjUID, Object oParam, M oCacheObj)
        {
            return oCacheObj.incrementRefCount();
        }
    
        @Override
        public final int decrementRef(int iCacheObjUID, Object oParam, M oCacheObj)
        {
            return oCacheObj.decrementRefCount();
        }
    
        @Override
        public final boolean isReferencing(int iCacheObjUID, Object oParam, M oCacheObj)
        {
            return (oCacheObj != null && oCacheObj.getDerivedModelsCount() > 0);
        }
    
        @Override
        public final boolean resetCache(int iCacheObjUID, Object oParam, M oCacheObj)
        {
            oCacheObj.getChartInfo().clear();
            return true;
        }
        
        @Override
        public final boolean isReleasable(int iCacheObjUID, M oCacheObj)
        {
            return oCacheObj.isEmptyRef();
        }
        
        /**
         * Builds the model that wraps a transformed chart; called once per cache miss under the
         * slot lock.
         */
        public abstract M createChartInfoModel(I oCInfo);
        /**
         * Supplies the aggregator given to the transformer for the source chart.
         */
        public abstract Aggregator getDataAggregator(I oCInfo);
    }
    
    
    
    
    /**
     * Indicator resolver whose cache is expired once its end time no longer equals the live
     * trading year and month.
     */
    static class DailyLiveIndicator extends Indicator
    {
        public DailyLiveIndicator(String sName, String sDir, int iBasePeriod, MDFCacheResolverBase.MDFBinding oExternalFieldProviderBinding)
        {
            // The null is taken as the cache control, so the base Indicator chain builds without a
            // control or path builder.
            super(sName, sDir, null, iBasePeriod, oExternalFieldProviderBinding);
        }
    
        public DailyLiveIndicator(String sName, String sDir, MDFChartInfoModelDirectoryLookupCacheResolver.Control<IndicatorChartInfo, ChartInfoModel<IndicatorChartInfo>> oCacheControl, int iBasePeriod, MDFCacheResolverBase.MDFBinding oExternalFieldProviderBinding)
        {
            super(sName, sDir, oCacheControl, iBasePeriod, oExternalFieldProviderBinding);
        }
    
        public DailyLiveIndicator(String sName, String sDir, MDFDirectoryLookupCacheResolver.CachePathLookupBuilder oPathBuilder, MDFChartInfoModelDirectoryLookupCacheResolver.Control<IndicatorChartInfo, ChartInfoModel<IndicatorChartInfo>> oCacheControl, int iBasePeriod, MDFCacheResolverBase.MDFBinding oExternalFieldProviderBinding)
        {
            super(sName, sDir, oPathBuilder, oCacheControl, iBasePeriod, oExternalFieldProviderBinding);
        }
    
        
        @Override
        protected boolean isExpired(int iCacheObjUID, ChartInfoModel<IndicatorChartInfo> oCacheObj)
        {
            boolean bExpired = false;
            
            // Indicator.isExpired always returns false, so in practice the year-month comparison
            // below decides.
            if(super.isExpired(iCacheObjUID, oCacheObj))
            {
                bExpired = true;
            }
            else
            {
                // The chart's own key gives the trading profile; when it is null the profile is
                // looked up from the security code.
                TradingProfile oTProfile = oCacheObj.getChartInfo().getChartKey();
                
                if(oTProfile == null)
                    oTProfile = MDFUtilities.getProfileBySecurityCode(iCacheObjUID);
                
                int iLiveYYYYMM = MDFUtilities.getLiveTradingYearAndMonth(oTProfile);
                int iEndTime = oCacheObj.getChartInfo().getEndTime();
                // The end time must hold the same year-month number as the live value; any other
                // value, such as an earlier month, is reported as expired.
                bExpired = (iLiveYYYYMM != iEndTime);
            }
            
            return bExpired;
        }
        
    }
    
    /**
     * Indicator resolver keyed to the live trading day: a cache whose end time differs from that
     * day is logged and reported as expired.
     */
    static class LiveIndicator extends Indicator
    {
        public LiveIndicator(String sName, String sDir, int iBasePeriod)
        {
            // Uses the three-argument Indicator constructor, so no binding is set and the external
            // sync always takes the two-argument form.
            super(sName, sDir, iBasePeriod);
        }

        public LiveIndicator(String sName, String sDir, MDFDirectoryLookupCacheResolver.CachePathLookupBuilder oPathBuilder, MDFChartInfoModelDirectoryLookupCacheResolver.Control<IndicatorChartInfo, ChartInfoModel<IndicatorChartInfo>> oCacheControl, int iBasePeriod, MDFCacheResolverBase.MDFBinding oExternalFieldProviderBinding)
        {
            super(sName, sDir, oPathBuilder, oCacheControl, iBasePeriod, oExternalFieldProviderBinding);
        }
        
        @Override
        protected boolean isExpired(int iCacheObjUID, ChartInfoModel<IndicatorChartInfo> oCacheObj)
        {
            TradingProfile oTProfile = oCacheObj.getChartInfo().getChartKey();
            
            if(oTProfile == null)
                oTProfile = MDFUtilities.getProfileBySecurityCode(iCacheObjUID);
            
            // The live trading day is converted to yyyyMMdd so it can be compared with the chart's
            // integer end time.
            int iLiveDay = MDFUtilities.convertDateToYYYYMMDD(MDFUtilities.getLiveTradingDay(oTProfile));
            int iEndTime = oCacheObj.getChartInfo().getEndTime();
            boolean bExpired;
            
            if(iEndTime != iLiveDay)
            {
                // Only the expired case is logged; Indicator.isExpired is not consulted here.
                super.log("EXPIRED", iCacheObjUID);
                bExpired = true;
            }
            else
            {
                bExpired = false;
            }
            
            return bExpired;
        }
    }
    
    /**
     * Stock resolver that expires on a security name change (via Stock.isExpired) or when the end
     * time no longer equals the live year-month.
     */
    static class DailyLiveStock extends Stock
    {
        public DailyLiveStock(String sName, String sDir, int iBasePeriod, MDFCacheResolverBase.MDFBinding oExternalFieldProviderBinding)
        {
            super(sName, sDir, iBasePeriod, oExternalFieldProviderBinding);
        }
    
        public DailyLiveStock(String sName, String sDir, MDFChartInfoModelDirectoryLookupCacheResolver.Control<StockChartInfo, StockChartInfoModel> oCacheControl, int iBasePeriod, MDFCacheResolverBase.MDFBinding oExternalFieldProviderBinding)
        {
            // Passes null as the path builder to the six-argument Stock constructor.
            super(sName, sDir, null, oCacheControl, iBasePeriod, oExternalFieldProviderBinding);
        }
    
        
        @Override
        protected boolean isExpired(int iCacheObjUID, StockChartInfoModel oCacheObj)
        {
            boolean bExpired = false;
            
            if(super.isExpired(iCacheObjUID, oCacheObj))
            {
                bExpired = true;
            }
            else
            {
                // Falls back to a profile looked up by security code when the chart carries no
                // key.
                TradingProfile oTProfile = oCacheObj.getChartInfo().getChartKey();
                
                if(oTProfile == null)
                    oTProfile = MDFUtilities.getProfileBySecurityCode(iCacheObjUID);
                
                int iLiveYYYYMM = MDFUtilities.getLiveTradingYearAndMonth(oTProfile);
                int iEndTime = oCacheObj.getChartInfo().getEndTime();
                // Same year-month test as DailyLiveIndicator, reached only when the name hash
                // still matches.
                bExpired = (iLiveYYYYMM != iEndTime);
            }
            
            return bExpired;
        }
        
    }
    
    /**
     * Stock resolver that expires on a name change or when the end time is not the live trading
     * day.
     */
    static class LiveStock extends Stock
    {
    	public LiveStock(String sName, String sDir, int iBasePeriod, MDFCacheResolverBase.MDFBinding oExternalFieldProviderBinding)
        {
            super(sName, sDir, iBasePeriod, oExternalFieldProviderBinding);
        }

        public LiveStock(String sName, String sDir, MDFChartInfoModelDirectoryLookupCacheResolver.Control<StockChartInfo, StockChartInfoModel> oCacheControl, int iBasePeriod, MDFCacheResolverBase.MDFBinding oExternalFieldProviderBinding)
        {
            super(sName, sDir, null, oCacheControl, iBasePeriod, oExternalFieldProviderBinding);
        }
        
        @Override
        protected boolean isExpired(int iCacheObjUID, StockChartInfoModel oCacheObj)
        {
            boolean bExpired = false;
            
            if(super.isExpired(iCacheObjUID, oCacheObj))
            {
                bExpired = true;
            }
            else
            {
                // Unlike LiveIndicator, the profile always comes from the security code and the
                // chart's own key is not used.
                TradingProfile oTProfile = MDFUtilities.getProfileBySecurityCode(iCacheObjUID);
                int iLiveDay = MDFUtilities.convertDateToYYYYMMDD(MDFUtilities.getLiveTradingDay(oTProfile));
                int iEndTime = oCacheObj.getChartInfo().getEndTime();
                // Both values are yyyyMMdd numbers, so any other day, earlier or later, counts as
                // expired.
                bExpired = (iEndTime != iLiveDay);
            }
            
            return bExpired;
        }
    
    }
    
    
    
    
    /**
     * Resolver for indicator charts stored with the "ind" extension; the chart spec is chosen from
     * the indicator type given as the parameter, and entries never expire here.
     */
    static class Indicator extends MDFChartCacheResolver<IndicatorChartInfo, ChartInfoModel<IndicatorChartInfo>>
    {
        /**
         * Hides the outer EXTENSION for code inside Indicator; every constructor passes it to the
         * base class explicitly.
         */
        static String EXTENSION = "ind";
        
        public Indicator(String sName, String sDir, int iBasePeriod)
        {
            // Resolves to the Control overload with no control, path builder or binding.
            this(sName, sDir, null, iBasePeriod, null);
        }
    
        public Indicator(String sName, String sDir, MDFDirectoryLookupCacheResolver.CachePathLookupBuilder oPathBuilder, int iBasePeriod)
        {
            super(sName, sDir, EXTENSION, oPathBuilder, iBasePeriod, null);
        }
        
        public Indicator(String sName, String sDir, MDFDirectoryLookupCacheResolver.CachePathLookupBuilder oPathBuilder, MDFChartInfoModelDirectoryLookupCacheResolver.Control<IndicatorChartInfo, ChartInfoModel<IndicatorChartInfo>> oCacheControl, int iBasePeriod)
        {
            super(sName, sDir, EXTENSION, oPathBuilder, oCacheControl, iBasePeriod, null);
        }
        
        public Indicator(String sName, String sDir, MDFChartInfoModelDirectoryLookupCacheResolver.Control<IndicatorChartInfo, ChartInfoModel<IndicatorChartInfo>> oCacheControl, int iBasePeriod, MDFCacheResolverBase.MDFBinding oExternalFieldProviderBinding)
        {
            this(sName, sDir, null, oCacheControl, iBasePeriod, oExternalFieldProviderBinding);
        }
    
        public Indicator(String sName, String sDir, MDFDirectoryLookupCacheResolver.CachePathLookupBuilder oPathBuilder, MDFChartInfoModelDirectoryLookupCacheResolver.Control<IndicatorChartInfo, ChartInfoModel<IndicatorChartInfo>> oCacheControl, int iBasePeriod, MDFCacheResolverBase.MDFBinding oExternalFieldProviderBinding)
        {
            super(sName, sDir, EXTENSION, oPathBuilder, oCacheControl, iBasePeriod, oExternalFieldProviderBinding);
        }
    
        
        @Override
        public ChartInfoModel<IndicatorChartInfo> getCache(int iCacheObjUID, Object oParam)
        {
            ChartInfoModel<IndicatorChartInfo> oCIMdl = super.getCache(iCacheObjUID, oParam);
            // Syncs external fields on the loaded model before it is returned; the sync's own
            // return value is not used.
            super.syncExternalField(iCacheObjUID, oCIMdl);
            return oCIMdl;
        }
        
        @Override
        public ChartInfoModel<IndicatorChartInfo>[] createCacheArray(int iSize)
        {
            // Generic arrays cannot be created directly, so a raw array is made and cast
            // unchecked.
            return (ChartInfoModel<IndicatorChartInfo>[])new ChartInfoModel[iSize];
        }
        
        @Override
        public TimedChartInfo createChartInfo(String sStockId, Object oParam)
        {
            TimedChartInfo oTCInfo;
            int iIndicatorType = -1;
            
            if(oParam != null)
                iIndicatorType = TypeUtilities.getInt(oParam, 0, -1);
            
            TimedChartInfo.ITimedFieldSpec oSpec = MDFChartUtilities.createOrGetFieldSpec(iIndicatorType);
            
            // With no field spec for the type, the error is logged and null is returned instead of
            // a chart.
            if(oSpec == null)
            {
                super.log("ERROR", "Unable to get the indicator spec based on: " + sStockId + " indicator_type:" + iIndicatorType);
                oTCInfo = null;
            }
            else
            {
                oTCInfo = new IndicatorChartInfo(sStockId, oSpec);
                ((IndicatorChartInfo)oTCInfo).setIndicatorType(iIndicatorType);
                // Stamped with this resolver's period and intraday flag so the new chart matches
                // the cache it belongs to.
                oTCInfo.setPeriodAndFormat(getPeriod(), isIntraday());
            }
                    
            return oTCInfo;
        }
        
        @Override
        public ChartInfoModel<IndicatorChartInfo> createChartInfoModel(TimedChartInfo oCInfo)
        {
            return new ChartInfoModel<IndicatorChartInfo>((IndicatorChartInfo)oCInfo);
        }
        
        @Override
        protected boolean isExpired(int iCacheObjUID, ChartInfoModel<IndicatorChartInfo> oCacheObj)
        {
            // Base indicator caches never expire; the Live subclasses replace this with date
            // checks.
            return false;
        }
        
    }
    
    /**
     * Resolver for stock charts with the "idata" extension; expiry is keyed on a hash of the
     * security's name.
     */
    static class Stock extends MDFChartCacheResolver<StockChartInfo, StockChartInfoModel>
    {
        /**
         * Same value as the outer EXTENSION but a separate field, used by every Stock constructor.
         */
        static String EXTENSION = "idata";
        
        public Stock(String sName, String sDir, int iBasePeriod, MDFCacheResolverBase.MDFBinding oExternalFieldProviderBinding)
        {
            super(sName, sDir, EXTENSION, iBasePeriod, oExternalFieldProviderBinding);
        }
            
        public Stock(String sName, String sDir, MDFChartInfoModelDirectoryLookupCacheResolver.Control<StockChartInfo, StockChartInfoModel> oCacheControl,
                     int iBasePeriod, MDFCacheResolverBase.MDFBinding oExternalFieldProviderBinding)
        {
            super(sName, sDir, EXTENSION, null, oCacheControl, iBasePeriod, oExternalFieldProviderBinding);
        }
        
        public Stock(String sName, String sDir, MDFDirectoryLookupCacheResolver.CachePathLookupBuilder oPathBuilder, int iBasePeriod, MDFCacheResolverBase.MDFBinding oExternalFieldProviderBinding)
        {
            super(sName, sDir, EXTENSION, oPathBuilder, iBasePeriod, oExternalFieldProviderBinding);
        }
        
        public Stock(String sName, String sDir, MDFDirectoryLookupCacheResolver.CachePathLookupBuilder oPathBuilder, MDFChartInfoModelDirectoryLookupCacheResolver.Control<StockChartInfo, StockChartInfoModel> oCacheControl,
                     int iBasePeriod, MDFCacheResolverBase.MDFBinding oExternalFieldProviderBinding)
        {
            super(sName, sDir, EXTENSION, oPathBuilder, oCacheControl, iBasePeriod, oExternalFieldProviderBinding);
        }
        
        
        @Override
        public StockChartInfoModel[] createCacheArray(int iSize)
        {
            return new StockChartInfoModel[iSize];
        }
        
        @Override
        public StockChartInfo createChartInfo(String sStockId, Object oParam)
        {
            StockChartInfo oSCInfo;
            
            // period 0 stands for transactional (tick) data
            if(getPeriod() == 0)
            {
                // Transactional charts are created without setPeriodAndFormat; only periodic
                // charts get the period and intraday flag.
                oSCInfo = new StockTransactionalChartInfo(sStockId);
            }
            else
            {
                oSCInfo = new StockChartInfo(sStockId);
                oSCInfo.setPeriodAndFormat(getPeriod(), isIntraday());
            }
            
            return oSCInfo;
        }
        
        @Override
        public StockChartInfoModel createChartInfoModel(TimedChartInfo oCInfo)
        {
            return new StockChartInfoModel((StockChartInfo)oCInfo);
        }
        
        
        
        @Override
        public StockChartInfoModel getCache(int iCacheObjUID, Object oParam)
        {
            StockChartInfoModel oSCIMdl = super.getCache(iCacheObjUID, oParam);
            // External fields are synced onto the loaded model in place before it is returned.
            super.syncExternalField(iCacheObjUID, oSCIMdl);
            return oSCIMdl;
        }
    
        @Override
        protected boolean isExpired(int iCacheObjUID, StockChartInfoModel oCacheObj)
        {
            // The stored key hash is compared with the hash of the name the provider reports now;
            // a renamed security yields a different hash and is treated as expired.
            int iNameHashCode = oCacheObj.getChartInfo().getKeyHash();
            ISecurityUtilitiesProvider oProvider = SecuritiesUtilities.getProvider();
            boolean bExpired;
            
            // Without a securities provider there is nothing to compare against, so the cache is
            // kept.
            if(oProvider == null)
                bExpired = false;
            else
            {
                // Looked up by the formatted stock id with the fixed argument 2, then turned to a
                // String so its hashCode can be compared.
                String sName = oProvider.getSecurityName(MDFUtilities.transformToFormattedStockId(iCacheObjUID), (byte)2).toString();
                int iExpectedHashCode = sName.hashCode();
                bExpired = (iNameHashCode != iExpectedHashCode);
            }
            
            return bExpired;
        }
        
    }
    
    
    
}
