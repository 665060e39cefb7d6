/*
 * Static helpers for a chart data service. They read indicator settings from an indicator data
 * master and turn them into chart settings, match cached chart models against a chart request, and
 * copy security details into chart models. Every indicator-settings method finds its model through
 * getIndicatorScheme, and each conversion goes through the model's convertFields under a string
 * key. Indicator type 0 is the plain chart and gets fixed defaults in most methods. filter and
 * reverseCache convert between request messages and lists of ChartInfoModel. The two
 * syncStockChartStaticInfo overloads fill a model's external fields and are guarded by its
 * synchronized flag.
 */
package com.valletro.dataManager;

import com.valletro.comp.model.ChartInfoModel;
import com.valletro.comp.model.StockChartInfoModel;
import com.valletro.comp.model.StockInfoModel;
import com.valletro.core.Application;
import com.valletro.data.IDataMaster2;
import com.valletro.data.IDataRelationshipMaster;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.ds.idata2.IDataConstants;
import com.valletro.lang.Function;
import com.valletro.lang.Localizable;
import com.valletro.message.AAChartMessage;
import com.valletro.model.AbstractModel;
import com.valletro.model.IInfoDataModel;
import com.valletro.model.IValues;
import com.valletro.model.convert.IFieldConvertor;
import com.valletro.struc.IMarketConstants;
import com.valletro.struc.IStockConstants;
import com.valletro.struc.idata2.DefaultFieldSpec;
import com.valletro.struc.idata2.StockChartInfo;
import com.valletro.struc.idata2.TimedChartInfo;
import com.valletro.struc.query.AggregateClause;
import com.valletro.struc.query.Aggregator;
import com.valletro.util.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Holds no instance state; every member is static and package-private. MARKET_TYPE_ALL and
 * TYPE_ALL are built once, and the same array instance is returned to every caller that gets the
 * "all" answer, so callers must not write into them.
 */
class MDFChartUtilities {

    /**
     * Fallback spec returned by createOrGetFieldSpec when no indicator model is found: a single
     * field named "unknown" with field type 0x1 and datum unit 2.
     */
    private static final TimedChartInfo.ITimedFieldSpec EMPTY_INDICATOR_SPEC = new DefaultFieldSpec(new String[]{"unknown"},
            new int[]{0x1}, (byte) 2);

    /**
     * Shared aggregator with no clauses set. It is returned when there is no indicator model, or
     * when the period is neither intraday nor interday.
     */
    private static final Aggregator EMPTY_AGGREGATOR = new Aggregator();

    private static final IMarketConstants.MarketType[] MARKET_TYPE_ALL = IMarketConstants.MarketType.values();

    private static final IStockConstants.Type []TYPE_ALL = IStockConstants.Type.values();

    /**
     * Completes the request's progress handler, stored under "cb.progress", with a null result
     * when its tag count is zero. Nothing happens when no handler is attached or when tags remain.
     */
    static void markCompletedIfAllRequestIgnored(AAChartMessage request) {
        IServiceRequest.ProgressHandler oPgr = (IServiceRequest.ProgressHandler)
                request.getGlobalRequestParam("cb.progress");
        if (oPgr != null) {
            if (oPgr.getTagCount() == 0) {
                oPgr.onCompleted(null);
            }
        }
    }

    /**
     * Scans the indicator master, always taken for the HK market, and returns the first model
     * whose int field 30007 equals the requested type. Callers treat a null result as "no scheme".
     * Nothing is cached, so each support or config query runs a new scan. The parameter is final
     * because the anonymous Function captures it.
     */
    static IInfoDataModel getIndicatorScheme(final int iIndicatorType) {
        IDataMaster2 <IInfoDataModel>dm = (IDataMaster2 <IInfoDataModel>) (IDataMaster2) Application.getInstance().getDataMaster(
                "indicatorMaster", IMarketConstants.MarketType.HK);
        return dm.first(new Function <IInfoDataModel, Boolean>() {
            public Boolean apply(IInfoDataModel oMdl) {
                return oMdl.getIntValue(30007) == iIndicatorType;
            }
        });
    }

    /**
     * Type 0 counts as supported without any lookup. Any other type is supported only if a scheme
     * model exists for it.
     */
    static boolean isSupportedIndicator(int iIndicatorType) {
        return (iIndicatorType == 0) || (null != getIndicatorScheme(iIndicatorType));
    }

    /**
     * Type 0 supports every granularity. For other types, the scheme's short field 10000 must
     * equal 1, and a missing scheme gives false. Example: a scheme with 10000 set to 0 makes this
     * return false.
     */
    static boolean isSupported1Min(int iIndicatorType) {
        if (iIndicatorType != 0) {
            IValues oMdl = getIndicatorScheme(iIndicatorType);
            return oMdl != null && (oMdl.getShortValue(10000) == 1);
        }
        return true;
    }

    /**
     * Same rule as isSupported1Min, reading flag field 10001 instead.
     */
    static boolean isSupported5Mins(int iIndicatorType) {
        if (iIndicatorType != 0) {
            IValues oMdl = getIndicatorScheme(iIndicatorType);
            return oMdl != null && (oMdl.getShortValue(10001) == 1);
        }
        return true;
    }

    /**
     * Same rule as isSupported1Min, reading flag field 10002 instead.
     */
    static boolean isSupportedDaily(int iIndicatorType) {
        if (iIndicatorType != 0) {
            IValues oMdl = getIndicatorScheme(iIndicatorType);
            return oMdl != null && (oMdl.getShortValue(10002) == 1);
        }
        return true;
    }

    /**
     * Falls back to every market type for type 0 or for an unknown scheme. Otherwise the converter
     * parses field 210004 entry by entry.
     */
    static IMarketConstants.MarketType[] createOrSupportedMarketType(int iIndicatorType) {
        if (iIndicatorType == 0) {
            return MARKET_TYPE_ALL;
        } else {
            IInfoDataModel oMdl = getIndicatorScheme(iIndicatorType);
            if (oMdl == null) {
                return MARKET_TYPE_ALL;
            } else {
                return oMdl.convertFields("markertTypes", new IFieldConvertor<IInfoDataModel, IMarketConstants.MarketType[]>() {
                    @Override
                    public IMarketConstants.MarketType[] convert(IInfoDataModel oMdl) {
                        // Each string is trimmed and matched by enum name. A name that doesn't
                        // match becomes UNDEFINED, so the result has as many entries as the field.
                        // Example: {" HK", "XX"} gives {HK, UNDEFINED}.
                        String[] asApplicableMarket = (String[]) oMdl.getObjectValue(210004);
                        IMarketConstants.MarketType []aeMkTypes = new IMarketConstants.MarketType[asApplicableMarket.length];
                        int iLen = aeMkTypes.length;
                        for (int i = 0; i < iLen; i++) {
                            try {
                                aeMkTypes[i] = IMarketConstants.MarketType.valueOf(asApplicableMarket[i].trim());
                            } catch (IllegalArgumentException e) {
                                aeMkTypes[i] = null;
                            }
                            // Catches the null left by the catch branch and replaces it with
                            // UNDEFINED.
                            if (aeMkTypes[i] == null) {
                                aeMkTypes[i] = IMarketConstants.MarketType.UNDEFINED;
                            }
                        }
                        return aeMkTypes;
                    }
                }, null, true);
            }
        }
    }

    /**
     * Returns supported period ranges as [from, to] pairs. Type 0 gets the single range {0, 69}.
     * Unlike the market and security type methods, an unknown scheme yields an empty array, not an
     * "all" answer.
     */
    static int [][]createOrGetSupportedPeriods(int iIndicatorType) {
        if (iIndicatorType == 0) {
            return new int[][]{
                    {0, 69},
            };
        } else {
            IInfoDataModel oMdl = getIndicatorScheme(iIndicatorType);
            if (oMdl == null) {
                return new int[0][];

            } else {
                return oMdl.convertFields("supportedPeriods", new IFieldConvertor<IInfoDataModel, int[][]>() {
                    @Override
                    public int[][] convert(IInfoDataModel oMdl) {
                        String[] asApplicablePeriods = (String[]) oMdl.getObjectValue(210006);
                        int iLen = asApplicablePeriods.length;
                        int[][] aaiApplicablePeriods = new int[iLen][2];
                        for (int i = 0; i < iLen; i++) {
                            // Each entry of field 210006 is "from:to". Example: "1:5" becomes {1,
                            // 5}. An entry with no colon makes asPeriodRange[1] throw, and that
                            // exception, or any parse exception, replaces the whole result with an
                            // empty array and stops the loop.
                            String[] asPeriodRange = asApplicablePeriods[i].split(":");
                            try {
                                aaiApplicablePeriods[i][0] =  StringUtilities.parseInteger(asPeriodRange[0]);
                                aaiApplicablePeriods[i][1] =  StringUtilities.parseInteger(asPeriodRange[1]);
                            } catch (Exception e) {
                                aaiApplicablePeriods = new int[0][];
                                break;
                            }
                        }
                        return aaiApplicablePeriods;
                    }
                },null,true);
            }
        }
    }


    /**
     * Mirrors createOrSupportedMarketType, reading field 210005. Type 0 or an unknown scheme gets
     * every type, and entries that don't match an enum name become STOCK instead of UNDEFINED.
     */
    static IStockConstants.Type[] createOrGetSupportedSecurityType(int iIndicatorType) {
        if (iIndicatorType == 0) {
            return TYPE_ALL;
        } else {
            IInfoDataModel oMdl = getIndicatorScheme(iIndicatorType);
            if (oMdl == null) {
                return TYPE_ALL;
            } else {
                return oMdl.convertFields("securityTypes", new IFieldConvertor<IInfoDataModel, IStockConstants.Type[]>() {
                    @Override
                    public IStockConstants.Type[] convert(IInfoDataModel oMdl) {
                        String []asSecurityType = (String[]) oMdl.getObjectValue(210005);
                        IStockConstants.Type []aeTypes = new IStockConstants.Type[asSecurityType.length];
                        int iLen = aeTypes.length;
                        for (int i = 0; i < iLen; i++) {
                            try {
                                aeTypes[i] = IStockConstants.Type.valueOf(asSecurityType[i].trim());
                            } catch (IllegalArgumentException e) {
                                aeTypes[i] = null;
                            }
                            if (aeTypes[i] == null) {
                                aeTypes[i] = IStockConstants.Type.STOCK;
                            }
                        }
                        return aeTypes;
                    }
                }, null, true);
            }
        }
    }


    /**
     * Reads the security list from field 210007. It never returns null: type 0, a missing scheme
     * or a null field all give an empty array.
     */
    static String[] createOrGetSupportedSecurityList(int iIndicatorType) {
        String []asSecuritiesList;
        if (iIndicatorType == 0) {
            asSecuritiesList = new String[0];
        } else {
            IValues oMdl = getIndicatorScheme(iIndicatorType);
            if (oMdl == null) {
                asSecuritiesList = new String[0];
            } else {
                asSecuritiesList = (String[]) oMdl.getObjectValue(210007);
                if (asSecuritiesList == null) {
                    asSecuritiesList = new String[0];
                }
            }
        }
        return asSecuritiesList;
    }

    /**
     * Unlike the other config methods, type 0 is not special-cased. It goes through the lookup and
     * gets EMPTY_INDICATOR_SPEC unless some scheme has type 0.
     */
    static TimedChartInfo.ITimedFieldSpec createOrGetFieldSpec(int iIndicatorType) {
        IInfoDataModel oMdl = getIndicatorScheme(iIndicatorType);
        TimedChartInfo.ITimedFieldSpec oSpec = EMPTY_INDICATOR_SPEC;
        if (oMdl != null) {
            oSpec = oMdl.convertFields("fieldSpec", new IFieldConvertor<IInfoDataModel, TimedChartInfo.ITimedFieldSpec>() {
                @Override
                public TimedChartInfo.ITimedFieldSpec convert(IInfoDataModel oMdl) {
                    // Field types come from 210001 and names from 210000. The datum unit is int
                    // field 30001 narrowed to a byte, so values above 127 wrap around.
                    int[] aiFieldTypes = (int[]) oMdl.getObjectValue(210001);
                    String[] abFieldNames = (String[]) oMdl.getObjectValue(210000);
                    byte bDatumUnit = (byte) oMdl.getIntValue(30001);
                    return new DefaultFieldSpec(abFieldNames, aiFieldTypes, bDatumUnit);
                }
            }, null, true);
        }
        return oSpec;
    }

    /**
     * Returns 0 when no scheme exists, otherwise int field 30005. The interday variant below reads
     * 30006.
     */
    static int createOrGetIntradayCachePeriod(int iIndicatorType) {
        IValues oMdl = getIndicatorScheme(iIndicatorType);
        return oMdl == null ? 0 : oMdl.getIntValue(30005);
    }

    static int createOrGetInterdayCachePeriod(int iIndicatorType) {
        IValues oMdl = getIndicatorScheme(iIndicatorType);
        return oMdl == null ? 0 : oMdl.getIntValue(30006);
    }

    /**
     * Picks the scheme's intraday or interday clause list according to the period's class and
     * turns it into an Aggregator.
     */
    static Aggregator createOrGetAggregator(int iIndicatorType, int iPeriod) {
        IInfoDataModel oMdl = getIndicatorScheme(iIndicatorType);
        Aggregator agg = EMPTY_AGGREGATOR;
        if (oMdl != null) {
            final CharSequence csKey;
            final int iFieldIdx;
            if (IDataConstants.isIntraday(iPeriod)) {
                csKey = "intradayAggregator";
                iFieldIdx = 210002;
            } else if (IDataConstants.isInterday(iPeriod)) {
                csKey = "interdayAggregator";
                iFieldIdx = 210003;
            } else {
                // A period that is neither intraday nor interday gets the -1 index and empty key,
                // so the check below skips conversion and EMPTY_AGGREGATOR is returned.
                iFieldIdx = -1;
                csKey = "";
            }

            if (iFieldIdx != -1 && !StringUtilities.isEmpty(csKey)) {
                final int aggregatorFieldIdx = iFieldIdx;
                agg = oMdl.convertFields(csKey, new IFieldConvertor<IInfoDataModel, Aggregator>() {
                    @Override
                    public Aggregator convert(IInfoDataModel oMdl) {
                        Aggregator agg = new Aggregator();
                        String[] asFieldAggregationClause =
                                (String[]) oMdl.getObjectValue(aggregatorFieldIdx);
                        int iLen = asFieldAggregationClause.length;
                        // Clause position i sets aggregate index i + 1. Blank entries are skipped,
                        // matching ignores case, and unrecognised words set nothing. Example:
                        // {"LAST", "", "sum"} sets index 1 to LAST and index 3 to SUM, leaving
                        // index 2 unset.
                        for (int i = 0; i < iLen; i++) {
                            if (StringUtilities.isEmpty(asFieldAggregationClause[i])) {
                                continue;
                            }
                            int iIdx = i + 1;
                            String sVal = asFieldAggregationClause[i].trim();
                            if (sVal.equalsIgnoreCase("LAST")) {
                                agg.setAggregateClause(iIdx, AggregateClause.LAST);
                            } else if (sVal.equalsIgnoreCase("SUM")) {
                                agg.setAggregateClause(iIdx, AggregateClause.SUM);
                            } else if (sVal.equalsIgnoreCase("AVG")) {
                                agg.setAggregateClause(iIdx, AggregateClause.AVG);
                            } else if (sVal.equalsIgnoreCase("MAX")) {
                                agg.setAggregateClause(iIdx, AggregateClause.MAX);
                            } else if (sVal.equalsIgnoreCase("MIN")) {
                                agg.setAggregateClause(iIdx, AggregateClause.MIN);
                            } else if (sVal.equalsIgnoreCase("FIRST")) {
                                agg.setAggregateClause(iIdx, AggregateClause.FIRST);
                            } else if (sVal.equalsIgnoreCase("NONE")) {
                                agg.setAggregateClause(iIdx, AggregateClause.NONE);
                            }
                        }
                        return agg;
                    }
                }, null, true);
            }
        }
        return agg;
    }

    /**
     * Normalises a date parameter into an array. A single Date becomes a one-element array. A List
     * keeps only its Date elements, in order. A Date[] is returned as the same array instance.
     * Null or any other type gives an empty array.
     */
    static Date[] convertToDateArray(Object oParam) {
        Date[] dates;
        if (oParam instanceof Date) {
            dates = new Date[]{(Date) oParam};
        } else if (oParam instanceof List) {
            List vParam = (List) oParam;
            List<Date> vDateParam = new ArrayList<Date>();
            for (Object obj : vParam) {
                if (obj instanceof Date) {
                    vDateParam.add((Date) obj);
                }
            }
            dates = vDateParam.toArray(new Date[0]);
        } else if (oParam instanceof Date[]) {
            dates = (Date[]) oParam;
        } else {
            dates = new Date[0];
        }
        return dates;
    }

    /**
     * Moves cached models that already answer part of the request from vMdls into vFilteredMdls,
     * and returns a deep clone of the request with the matched codes deleted. The original request
     * is not changed. When vMdls is null or empty, the original request object itself is returned.
     * vMdls is changed in place, so callers must pass a list they own and that supports removal.
     */
    static AAChartMessage filter(AAChartMessage request, List<AbstractModel> vMdls, List<AbstractModel> vFilteredMdls) {
        AAChartMessage requestNew;
        if (vMdls == null || vMdls.isEmpty()) {
            requestNew = request;
        } else {
            int iMLen = vMdls.size();
            int iRLen = request.getLocalRequestUIDSet().length;
            int iPeriod = request.getDataPeriod();
            IServiceRequest.DataQuality dq = request.getDataQuality();
            int iSessionID = request.getSessionID();
            // Codes and their count are read from the original request before cloning, so the
            // index j used below is a position in the original code set.
            String[] asCodes = request.getLocalRequestUIDSet();
            requestNew = (AAChartMessage) request.deepClone();
            System.err.println("model size:" + iMLen);
            System.err.println("request len:" + iRLen);
            System.err.println("request array:" + Arrays.toString(request.getLocalRequestUIDSet()));
            Iterator<AbstractModel> itr = vMdls.iterator();
            while (itr.hasNext()) {
                ChartInfoModel oCIMdl = (ChartInfoModel) itr.next();
                // A model is matched on MDF security code, period, indicator type, data quality,
                // session and criteria. The indicator type is the per-code "req.indicator"
                // parameter, defaulting to 0. A model with null quality matches a REALTIME
                // request. Criteria are compared with ==.
                for (int j = iRLen - 1; j >= 0; j--) {
                    if (MDFUtilities.transformToMDFSecurityCode(asCodes[j])
                            == MDFUtilities.transformToMDFSecurityCode(oCIMdl.getCode()) &&
                            oCIMdl.getPeriod() == iPeriod &&
                            oCIMdl.getIndicatorType() == request.getRequestParam2I(
                                    asCodes[j], j, "req.indicator", 0) &&
                            (oCIMdl.getDataQuality() == dq || (oCIMdl.getDataQuality() == null &&
                                    dq == IServiceRequest.DataQuality.REALTIME)) &&
                            oCIMdl.getSessionID() == iSessionID &&
                            oCIMdl.getCriteria() == request.getCriteria(j)) {
                        // Removing through the iterator keeps the outer loop valid while vMdls
                        // shrinks. The break means each model consumes at most one code.
                        itr.remove();
                        vFilteredMdls.add(oCIMdl);
                        if (!requestNew.deleteRequestID(asCodes[j], j));
                        break;
                    }
                }
            }
        }
        return requestNew;
    }

    /**
     * Rebuilds a request from cached chart models, roughly the reverse of filter. It returns null
     * for a null or empty list. Entries that aren't ChartInfoModel are skipped, and models with a
     * null code add no ID, parameter or criteria.
     */
    static AAChartMessage reverseCache(List<AbstractModel> aModels) {
        AAChartMessage message;
        if (aModels == null || aModels.isEmpty()) {
            message = null;
        } else {
            int iLen = aModels.size();
            message = new AAChartMessage();
            List<String> vID = new ArrayList<String>(iLen);
            List<Object> vParam = new ArrayList<Object>(iLen);
            List<Object> vCriteria = new ArrayList<Object>(iLen);
            List<Integer> vIndType = new ArrayList<Integer>(iLen);

            for (int i = 0; i < iLen; i++) {
                if (aModels.get(i) instanceof ChartInfoModel) {
                    ChartInfoModel oCIMdl = (ChartInfoModel) aModels.get(i);
                    CharSequence csSecurity = oCIMdl.getCode();
                    if (csSecurity != null) {
                        vID.add(csSecurity.toString());
                        vParam.add(oCIMdl.getParameter());
                        vCriteria.add(oCIMdl.getCriteria());
                        // The model at position 0 replaces the request's ID, and later models
                        // append. Period and session come from element 0 only, so the models are
                        // assumed to share them.
                        if (i == 0) {
                            message.updateRequestID(null, csSecurity.toString());
                        } else {
                            message.insertRequestID(csSecurity.toString());
                        }
                        int iIndicatorType = oCIMdl.getIndicatorType();
                        vIndType.add(iIndicatorType);
                    }
                    if (i == 0) {
                        message.setDataPeriod(oCIMdl.getPeriod());
                        message.setSessionID(oCIMdl.getSessionID());
                    }
                }
            }
            message.setCode(vID.toArray(new String[iLen]));
            message.setParameters(vParam.toArray(new Object[iLen]));
            message.setCriteria(vCriteria.toArray(new Object[iLen]));
            int i = 0;
            // vID and vIndType are appended together, so position i in one matches position i in
            // the other. "req.indicator" is set only for non-zero types, because filter reads a
            // missing value as 0.
            for (int iIndicatorType : vIndType) {
                if (iIndicatorType != 0) {
                    message.setRequestParam(vID.get(i), i,
                            "req.indicator", iIndicatorType);
                }
                i++;
            }
        }

        return message;
    }

    /**
     * Fills the external fields without a cache. The code comes from the formatted ID, and the
     * category flags come from the market byte: 2 sets HK, 1 or 0 sets SH, 6 sets US and 9 sets
     * futures. The flag is then marked synchronized in every case, so later calls return the model
     * unchanged.
     */
    static <T extends TimedChartInfo> ChartInfoModel<T> syncStockChartStaticInfo(int iCacheObjUID,
            ChartInfoModel<T> oCInfoMdl) {
        if (!oCInfoMdl.isExternalFieldSynchronized()) {
            oCInfoMdl.setCode(MDFUtilities.transformToFormattedStockId(iCacheObjUID));
            byte bMarket = MDFUtilities.determineSecurityMarket(iCacheObjUID);
            oCInfoMdl.setIsHKCategory(bMarket == 2);
            oCInfoMdl.setIsSHCategory(bMarket == 1
                    || bMarket == 0);
            oCInfoMdl.setIsUSCategory(bMarket == 6);
            oCInfoMdl.setIsFutures(bMarket == 9);
            oCInfoMdl.setExternalFieldSynchronized(true);
        }
        return  oCInfoMdl;
    }

    /**
     * Fills the external fields from the stock info held in the external field cache. If the cache
     * has no entry, the model stays unsynchronized so a later call can retry. Name and symbol
     * results are AND-ed into the flag. Any exception before the flag is set is printed and
     * swallowed, which also leaves the model unsynchronized.
     */
    static <T extends TimedChartInfo> ChartInfoModel<T> syncStockChartStaticInfo(int iCacheObjUID,
            ChartInfoModel<T> oCInfoMdl, IMDFCacheEngine.IMDFCacheResolver oExternalFieldCR) {
        if (!oCInfoMdl.isExternalFieldSynchronized()) {
            CharSequence csCode = MDFUtilities.transformToFormattedStockId(iCacheObjUID);
            T oTCInfo = oCInfoMdl.getChartInfo();
            /** pull stock info from the external field cache **/
            StockInfoModel oSInfo = (StockInfoModel) oExternalFieldCR.getCache(iCacheObjUID, null);
            if (oSInfo != null) {
                boolean bExternalFieldSynchronized = true;
                try {
                    oCInfoMdl.setCode(oSInfo.getCode());

                    MDFUtilities.synchronizeSecurityType(oSInfo, oCInfoMdl);
                    // The price, share and code details are copied only when both the model and
                    // its chart info are the stock-specific types. Other models get just the code
                    // and security type.
                    if (oCInfoMdl instanceof StockChartInfoModel && oTCInfo instanceof StockChartInfo) {
                        StockChartInfoModel oSCInfoModel = (StockChartInfoModel) oCInfoMdl;
                        StockChartInfo oSCInfo = (StockChartInfo) oTCInfo;

                        bExternalFieldSynchronized &= syncStockChartNameInfo(iCacheObjUID, oSCInfoModel,
                                oSInfo);
                        bExternalFieldSynchronized &= syncStockChartSymbolInfo(iCacheObjUID, oSCInfoModel,
                                oSInfo);


                        oSCInfo.setSourceLabel(oSInfo.getStringValue(7));
                        oSCInfo.setPreviousClose(
                                oSInfo.getFloatValue(100005));
                        oSCInfo.setIssuedShare(oSInfo.getStockBasicInfoModel().getIssuedShares());
                        oSCInfo.setLotSize(oSInfo.getIntValue(30000));
                        oSCInfo.setSpread(oSInfo.getDoubleValue(150001));
                        oSCInfo.setUnderlyingCode(oSInfo.getStringValue(301));
                        oSCInfo.setIndustryCode(oSInfo.getStringValue(11));

                        IDataRelationshipMaster oDRM = (IDataRelationshipMaster) Application.getInstance().
                                getDataMaster(13, IMarketConstants.MarketType.UNDEFINED);
                        // Looks up the market index ID for this security through data master 13,
                        // then reads the index's stock info from the same external cache. The
                        // index name is stored with its last three characters removed. A shorter
                        // name would throw inside this try, and the catch would leave the flag
                        // unset.
                        if (oDRM != null) {
                            String sCode = oDRM.getMarketIndexSecurityId(csCode.toString());
                            StockInfoModel oMarketIdxInfo = (StockInfoModel) oExternalFieldCR.getCache(
                                    MDFUtilities.transformToMDFSecurityCode(sCode), null);
                            if (oMarketIdxInfo != null) {
                                oSCInfo.setRelatedMarketIndexCode(oMarketIdxInfo.getCode().toString());
                                if (!StringUtilities.isEmpty(oMarketIdxInfo.getName().toString())) {
                                    oSCInfo.setRelatedMarketIndexName(oMarketIdxInfo.getName()
                                            .subSequence(0, oMarketIdxInfo.getName().length() - 3)
                                            .toString());
                                }
                            }
                        }
                    }
                    // The type is synced to the internal type only after the flag is set. Both
                    // steps are skipped when an earlier line throws.
                    oCInfoMdl.setExternalFieldSynchronized(bExternalFieldSynchronized);
                    oCInfoMdl.syncTypeToInternalType();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return oCInfoMdl;
    }

    /**
     * Uses stock info field 6 as the symbol, falling back to the formatted stock ID when it is
     * empty. It returns true in every case, so it never clears the synchronized flag.
     */
    static boolean syncStockChartSymbolInfo(int iCacheObjUID, StockChartInfoModel oSCInfoMdl,
            StockInfoModel oSInfoMdl) {
        String sSymbol = oSInfoMdl.getStringValue(6);
        if (!StringUtilities.isEmpty(sSymbol)) {
            oSCInfoMdl.getChartInfo().setSymbol(sSymbol);
        } else {
            oSCInfoMdl.getChartInfo()
                    .setSymbol(MDFUtilities.transformToFormattedStockId(iCacheObjUID).toString());
        }
        return true;
    }

    /**
     * Reads three name fields, keys 1 to 3. Slots 0, 1 and 2 are chosen below for English,
     * Traditional Chinese and Simplified Chinese. When all three are non-empty, each is stored in
     * its own slot. Otherwise a single name is used for all three slots. It returns false only
     * when no name is found, which keeps the caller's model unsynchronized.
     */
    static boolean syncStockChartNameInfo(int iCacheObjUID, StockChartInfoModel oSCInfoMdl,
            StockInfoModel oSInfoMdl) {
        final int[] aiKey = {1, 2,
                3};
        String[] asVal = new String[aiKey.length];
        boolean bAllNotEmpty = true;
        int iNotEmptyIdx = 2; /** Simplify Chinese as default value **/
        for (int i = 0; i < aiKey.length; i++) {
            asVal[i] = oSInfoMdl.getStringValue(aiKey[i]);
            if (!StringUtilities.isEmpty(asVal[i])) {
                String sQName = asVal[i];
                // Strips a three-character suffix that starts with '.', for example "ABC.XY"
                // becomes "ABC". The length check stops charAt from failing on strings shorter
                // than three characters.
                if ((sQName.length() - 3) >= 0 && sQName.charAt(sQName.length() - 3) == '.') {
                    asVal[i] = sQName.subSequence(0, sQName.length() - 3).toString();
                } else {
                    asVal[i] = sQName;
                }
            } else {
                bAllNotEmpty = false;
            }

            // Re-checks after stripping, because a value such as ".XY" becomes empty only once its
            // suffix is removed.
            bAllNotEmpty &= !StringUtilities.isEmpty(asVal[i]);

        }
        if (!bAllNotEmpty) {
            // The default locale picks the slot, and any other locale keeps the Simplified Chinese
            // slot (index 2). If that slot is empty, the first non-empty name is used instead.
            String sQName = asVal[iNotEmptyIdx];
            Locale oLocale = Application.getInstance().getDefaultLocale();
            if (oLocale == Localizable.ENGLISH) {
                sQName = asVal[0];
            } else if (oLocale == Localizable.TRADITIONAL_CHINESE) {
                sQName = asVal[1];
            } else if (oLocale == Localizable.SIMPLIFIED_CHINESE) {
                sQName = asVal[2];
            }

            if (StringUtilities.isEmpty(sQName)) {
                for (String sVal : asVal) {
                    if (!StringUtilities.isEmpty(sVal)) {
                        sQName = sVal;
                        break;
                    }
                }
            }

            /** If still empty, fall back to a placeholder name */
            if (StringUtilities.isEmpty(sQName)) {
                // "NONAME" is still stored in all three slots so the model shows something, but
                // the false result marks the sync as incomplete.
                sQName = "NONAME";
                MDFUtilities.log("MDFChartUtilities", "Error",
                        "Unable to find name for security: <" + iCacheObjUID + ">");
                oSCInfoMdl.setQuoteInfo(sQName, sQName, sQName);
                return false;
            } else {
                oSCInfoMdl.setQuoteInfo(sQName, sQName, sQName);
            }
        } else {
            oSCInfoMdl.setQuoteInfo(asVal[0], asVal[1], asVal[2]);
        }
        return true;
    }

    /**
     * True only for the six listed message IDs. isChartMSGID below follows the same rule with its
     * own six IDs.
     */
    static final boolean isIndicatorMSGID(short bMSGID) {
        return bMSGID == 21553 || bMSGID == 21557 ||
                bMSGID == 21572 || bMSGID == 29745 ||
                bMSGID == 29749 || bMSGID == 29764;
    }

    static final boolean isChartMSGID(short bMSGID) {
        return bMSGID == 17201 || bMSGID == 17205 ||
                bMSGID == 17220 || bMSGID == 20529 ||
                bMSGID == 20533 || bMSGID == 20548;
    }

}
