/*
 * Converts chart data of one period into a coarser period by running an aggregator whose grouping
 * clause comes from a static table keyed by transformation mode. Each transform overload first
 * asks checkTransformable whether the source period accepts the mode, then builds a per-call
 * aggregator through createTransformAggregator or decorateAggregator, where the generic hourly
 * mode is first resolved against the trading profile. The aggregator runs over the source store,
 * and the result store is wired as an observer of the source with the aggregator as its
 * synchronizer. The StockChartInfo path then recomputes price, volume and turnover extremes. The
 * clause table and the prototype aggregator are static and are only read after class
 * initialisation.
 */
package com.valletro.ds.idata2;

import com.valletro.struc.IDataSet;
import com.valletro.struc.CompositeDataSet;
import com.valletro.struc.CursorDataSet;
import com.valletro.struc.IDataSetCollection;
import com.valletro.struc.IDataSetCursor;
import com.valletro.struc.idata2.StockChartInfo;
import com.valletro.struc.idata2.TimedChartInfo;
import com.valletro.struc.query.Aggregator;
import com.valletro.struc.query.GroupClause;
import com.valletro.trading.TradingProfile;

import java.util.HashMap;
import java.util.Map;

/**
 * The <code>IDataTransformer</code> is the default
 * implementation of {@link IIDataTransformer}.
 * <p>
 * The transformation is based on transformation mode, which is represented by one of
 * <code>IIDataTransformer.TICK_TRANSFORMATION_</code>xxx
 * . When specifying
 * {@link IIDataTransformer#TICK_TRANSFORMATION_1_HOUR} as transformation mode, the
 * <code>IDataTransformer</code> picks the hourly grouping clause matching the trading profile.
 * <p>
 */
public class IDataTransformer implements IIDataTransformer {
    /**
     * Prototype grouping clause for each mode, filled once by the static block below. Modes with
     * no entry, such as TICK_TRANSFORMATION_NONE, TICK_TRANSFORMATION_1_MIN and
     * TICK_TRANSFORMATION_DAILY, give a null lookup, so no aggregator is built and transform
     * returns without aggregating even when checkTransformable accepted the mode.
     */
    private static final Map<Byte, GroupClause> m_hID2GroupingClause = new HashMap<Byte, GroupClause>();
    /**
     * Shared prototype that is duplicated for every StockChartInfo transform and never executed
     * directly, so its group clause slot is never replaced in place.
     */
    private static final IDataTransformationClauseSet.IDataAggregator AGGREGATOR = new IDataTransformationClauseSet.IDataAggregator();

    /* Pre-create collection of aggregating GroupClause. */
    static {
        // Minutely
        m_hID2GroupingClause.put(IIDataTransformer.TICK_TRANSFORMATION_2_MIN, new IDataTransformationClauseSet.TwoMinutesGroupClause());
        // The minutely clauses are stateless-looking no-argument instances, but each is still only
        // a prototype; callers receive a clause from deriveNew, never these objects.
        m_hID2GroupingClause.put(IIDataTransformer.TICK_TRANSFORMATION_3_MIN, new IDataTransformationClauseSet.ThreeMinutesGroupClause());
        m_hID2GroupingClause.put(IIDataTransformer.TICK_TRANSFORMATION_5_MIN, new IDataTransformationClauseSet.FiveMinutesGroupClause());
        m_hID2GroupingClause.put(IIDataTransformer.TICK_TRANSFORMATION_10_MIN, new IDataTransformationClauseSet.TenMinutesGroupClause());
        m_hID2GroupingClause.put(IIDataTransformer.TICK_TRANSFORMATION_15_MIN, new IDataTransformationClauseSet.FifteenMinutesGroupClause());
        m_hID2GroupingClause.put(IIDataTransformer.TICK_TRANSFORMATION_30_MIN, new IDataTransformationClauseSet.HalfHourlyGroupClause());
        // Hourly
        m_hID2GroupingClause.put(IIDataTransformer.TICK_TRANSFORMATION_1_HOUR_CN,
            new IDataTransformationClauseSet.HourlyGroupClause(new int[] {9, 10, 11, 14, 15}, new int[] {30, 30, 30, 0, 0})
        );
        // The generic hourly key holds the HK clause, so any trading profile other than SHSZ, US
        // and SG keeps mode TICK_TRANSFORMATION_1_HOUR and groups with this clause.
        m_hID2GroupingClause.put(IIDataTransformer.TICK_TRANSFORMATION_1_HOUR, new IDataTransformationClauseSet.HourlyGroupClauseHK());
        // The two arrays have equal length, eight entries here against five for the CN entry and
        // nine for SG, and they differ only at index 0 where the second array holds 30.
        m_hID2GroupingClause.put(IIDataTransformer.TICK_TRANSFORMATION_1_HOUR_US,
            new IDataTransformationClauseSet.HourlyGroupClause(new int[] {9, 10, 11, 12, 13, 14, 15, 16}, new int[] {30, 0, 0, 0, 0, 0, 0, 0})
        );
        // Unlike the US and CN entries, every value in the second array here is 0.
        m_hID2GroupingClause.put(IIDataTransformer.TICK_TRANSFORMATION_1_HOUR_SG,
            new IDataTransformationClauseSet.HourlyGroupClause(new int[] {9, 10, 11, 12, 13, 14, 15, 16, 17}, new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0})
        );
        // The two-hour mode uses the integer-argument constructor and is never remapped by trading
        // profile; only TICK_TRANSFORMATION_1_HOUR is.
        m_hID2GroupingClause.put(IIDataTransformer.TICK_TRANSFORMATION_2_HOUR, new IDataTransformationClauseSet.HourlyGroupClause(2));
        // Interday
        m_hID2GroupingClause.put(IIDataTransformer.TICK_TRANSFORMATION_WEEKLY, new IDataTransformationClauseSet.WeeklyGroupClause());
        m_hID2GroupingClause.put(IIDataTransformer.TICK_TRANSFORMATION_MONTHY, new IDataTransformationClauseSet.MonthlyGroupClause());
        m_hID2GroupingClause.put(IIDataTransformer.TICK_TRANSFORMATION_SEASONALY, new IDataTransformationClauseSet.SeasonlyGroupClause());
        m_hID2GroupingClause.put(IIDataTransformer.TICK_TRANSFORMATION_HALF_YEARLY, new IDataTransformationClauseSet.HalfYearlyGroupClause());
        m_hID2GroupingClause.put(IIDataTransformer.TICK_TRANSFORMATION_YEARLY, new IDataTransformationClauseSet.YearlyGroupClause());
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public StockChartInfo transform(StockChartInfo oInfo, byte bTransformationMode) throws IDataTransformationException {
        // The cast is required: a bare null would match both the StockChartInfo and the Aggregator
        // third-parameter overloads and fail to compile as ambiguous.
        return this.transform(oInfo, bTransformationMode, (StockChartInfo) null);
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public StockChartInfo transform(StockChartInfo oInfo, byte bTransformationMode, StockChartInfo oResultInfo)
                                    throws IDataTransformationException {

        // Checked before anything else because the period and the chart key are both read from
        // oInfo.
        if (oInfo == null) {
            throw new NullPointerException("Missing 'oInfo' in the arguments.");
        }

        final int iDataPeriod = oInfo.getPeriod();
        StockChartInfo oTransformedInfo = oResultInfo;

        // Throws for a disallowed period and mode pair; returns false only when the mode equals
        // the source's own coarse period, for example period 68 with half-yearly, in which case
        // oResultInfo is returned untouched.
        if (this.checkTransformable(iDataPeriod, bTransformationMode)) {

            // The chart key is what supplies the trading profile used to pick the regional hourly
            // clause.
            Aggregator agg = this.createTransformAggregator(oInfo.getChartKey(), bTransformationMode);

            if (agg != null) {
                // The clause is reset before execute so grouping starts from its initial state.
                agg.getGroupClause().reset();

                // The execute result is cast to IDataSet here and to CompositeDataSet below; a
                // different result type would raise ClassCastException.
                IDataSet<?> ds = (IDataSet<?>) agg.execute(oInfo.getStore(), null, 0);
                ds.setEventFiringMode((byte) -2);

                // A new holder is created from the source only when the caller passed none, and
                // only that new holder gets offset 0; a caller-supplied holder keeps its own
                // offset.
                if (oTransformedInfo == null) {
                    oTransformedInfo = (StockChartInfo) oInfo.newEmpty();
                    oTransformedInfo.setOffset(0);
                }
                oTransformedInfo.setStore((CompositeDataSet) ds);
                // The result store is registered as an observer of the source, the aggregator
                // learns the source, and the result store takes the aggregator as synchronizer;
                // all three links use the store just set above, so this must follow setStore.
                oInfo.getStore().addObserver(oTransformedInfo.getStore());
                agg.setSynchronizingSource(oInfo.getStore());
                oTransformedInfo.getStore().setDataSynchronizer(agg);

                // Must run after the store is attached because the extremes are read from the
                // transformed store, not from oInfo.
                oTransformedInfo = this.updateMinAndMax(oTransformedInfo);
            }
        }

        // Null in the two-argument overload when the pair returned false or no clause exists for
        // the mode, otherwise the filled holder.
        return oTransformedInfo;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    @SuppressWarnings("unchecked")
    public <I extends TimedChartInfo> I transform(I oInfo, byte bTransformationMode, Aggregator oAgg)
                                                throws IDataTransformationException {

        // Same validation as the StockChartInfo overload, but the caller supplies the aggregator
        // that is decorated with the grouping clause.
        if (oInfo == null) {
            throw new NullPointerException("Missing 'oInfo' in the arguments.");
        }

        final int iDataPeriod = oInfo.getPeriod();
        I oTransformedInfo = null;

        if (this.checkTransformable(iDataPeriod, bTransformationMode)) {

            // The caller's aggregator is duplicated, not altered, and only its slot 0 clause is
            // replaced; a null oAgg raises NullPointerException inside decorateAggregator whenever
            // a clause exists for the mode.
            Aggregator oDecoratedAgg = this.decorateAggregator(oAgg, oInfo.getChartKey(), bTransformationMode);

            if (oDecoratedAgg != null) {
                oDecoratedAgg.getGroupClause().reset();

                IDataSet<?> dsSrc = oInfo.getStore();

                IDataSet<?> ds = (IDataSet<?>) oDecoratedAgg.execute(dsSrc, null, 0);
                ds.setEventFiringMode((byte) -2);

                // Always a fresh holder, and unlike the StockChartInfo overload there is no max
                // and min recomputation.
                oTransformedInfo = (I) oInfo.newEmpty();
                oTransformedInfo.setStore((CompositeDataSet) ds);

                IDataSet<?> dsDest = oTransformedInfo.getStore();
                dsSrc.addObserver(dsDest);
                oDecoratedAgg.setSynchronizingSource(dsSrc);
                dsDest.setDataSynchronizer(oDecoratedAgg);
            }
        }

        // Null when the pair returned false or no clause is registered for the mode.
        return oTransformedInfo;
    }

    /**
     * Update the Min and Max Price, Volume and Turnover of
     * the charting data in {@link StockChartInfo}.
     *
     * @param oTransformedInfo {@link StockChartInfo} containing aggregated charting data.
     * @return Return a <code>StockChartInfo</code> containing the charting data and the
     * updated settings of the <code>StockChartInfo</code>.
     */
    protected StockChartInfo updateMinAndMax(StockChartInfo oTransformedInfo) {
        // A null argument is returned as null without touching any store.
        if (oTransformedInfo != null) {
            IDataSet<?> ds = oTransformedInfo.getStore();
            CursorDataSet<?> dsCursor = ds.deriveCursor(0, 0, ds.getPadding(),
                    1, ds.getLimit(), Double.MIN_VALUE, Double.MAX_VALUE);

            // Leading offsets of the high, low, volume and turnover series
            int[] dsLdOffet = { oTransformedInfo.getOffset(2),
                    oTransformedInfo.getOffset(3),
                    oTransformedInfo.getOffset(5),
                    oTransformedInfo.getOffset(6) };
            // Index 0 gets the highest high, 1 the lowest low, 2 the highest volume and 3 the
            // highest turnover, matching the four offsets above.
            double[] dMaxMinResult = new double[4];

            for (int i = 0; i < 4; i++) {
                // The one cursor is re-aimed at each series offset in turn, so each
                // calculateMaxAndMin call sees only that series.
                dsCursor.setRange(dsLdOffet[i], ds.getPadding(), 1, (byte) 2);
                dsCursor.calculateMaxAndMin();
                // Only index 1, the low series, takes the minimum; the other three take the
                // maximum.
                dMaxMinResult[i] = (i != 1 ? dsCursor.getMax() : dsCursor.getMin());
            }
            // Update charting info
            oTransformedInfo.setMaxPrice(dMaxMinResult[0]);
            oTransformedInfo.setMinPrice(dMaxMinResult[1]);
            oTransformedInfo.setMaxVolume(dMaxMinResult[2]);
            oTransformedInfo.setMaxTurnover(dMaxMinResult[3]);
        }
        return oTransformedInfo;
    }

    /**
     * Create base aggregator used for this <code>IDataTransformer</code> to
     * transform pre-aggregated data to another period in given transformation mode.
     *
     * @param oTProfile Trading profile.
     * @param bTransformationMode Transformation mode.
     * @return An instance of {@link Aggregator} used for this <code>IDataTransformer</code> to
     *      transform pre-aggregated data to another period in given transformation mode.
     */
    protected Aggregator createTransformAggregator(TradingProfile oTProfile, byte bTransformationMode) {
        // Three independent checks compare the profile by reference; at most one can match a given
        // profile. For example the US profile turns mode 107 into 116, selecting the eight-entry
        // clause, while an unlisted profile stays at 107 and gets the HK clause.
        if (bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_1_HOUR) {
            if (oTProfile == TradingProfile.TDP_PROFILE_SHSZ) {
                bTransformationMode = IIDataTransformer.TICK_TRANSFORMATION_1_HOUR_CN;
            }
            if (oTProfile == TradingProfile.TDP_PROFILE_US) {
                bTransformationMode = IIDataTransformer.TICK_TRANSFORMATION_1_HOUR_US;
            }
            if (oTProfile == TradingProfile.TDP_PROFILE_SG) {
                bTransformationMode = IIDataTransformer.TICK_TRANSFORMATION_1_HOUR_SG;
            }
        }
        // The byte is boxed to Byte for the lookup, matching the Byte keys used in the static
        // block.
        GroupClause cluGp = m_hID2GroupingClause.get(bTransformationMode);
        Aggregator aggregator;
        if (cluGp != null) {
            // Each call gets its own aggregator and a clause derived from the prototype, so the
            // shared prototype clause is never the one that is reset or executed.
            aggregator = AGGREGATOR.duplicate();
            aggregator.setGroupClause(0, cluGp.deriveNew());
        } else {
            aggregator = null;
        }
        return aggregator;
    }

    /**
     * Create aggregator used for this <code>IDataTransformer</code> to
     * transform pre-aggregated data to another period in given transformation mode
     * extended with given aggregator {@link Aggregator}.
     *
     * @param oAgg Additional {@link Aggregator}.
     * @param oTProfile Trading profile.
     * @param bTransformationMode Transformation mode.
     * @return Aggregator used for this <code>IDataTransformer</code> to transform pre-aggregated data
     * to another period in given transformation mode.
     */
    protected Aggregator decorateAggregator(Aggregator oAgg, TradingProfile oTProfile, byte bTransformationMode) {
        // Same profile resolution as createTransformAggregator; a change to either mapping must be
        // copied to the other.
        if (bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_1_HOUR) {
            if (oTProfile == TradingProfile.TDP_PROFILE_SHSZ) {
                bTransformationMode = IIDataTransformer.TICK_TRANSFORMATION_1_HOUR_CN;
            }
            if (oTProfile == TradingProfile.TDP_PROFILE_US) {
                bTransformationMode = IIDataTransformer.TICK_TRANSFORMATION_1_HOUR_US;
            }
            if (oTProfile == TradingProfile.TDP_PROFILE_SG) {
                bTransformationMode = IIDataTransformer.TICK_TRANSFORMATION_1_HOUR_SG;
            }
        }
        GroupClause cluGp = m_hID2GroupingClause.get(bTransformationMode);
        Aggregator aggregator;
        if (cluGp != null) {
            // Duplicating the caller's aggregator leaves the caller's own group clause untouched.
            aggregator = oAgg.duplicate();
            aggregator.setGroupClause(0, cluGp.deriveNew());
        } else {
            aggregator = null;
        }
        return aggregator;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public boolean checkTransformable(int iIDataPeriod,
                                      byte bTransformationMode)
                                     throws IDataTransformationException {

        // Every branch either returns this flag, returns its negation when the mode equals the
        // source's own coarse period, or throws; e.g. period 10 with five-minute mode gives true,
        // while period 10 with three-minute mode throws.
        boolean bTransformable = true;

        // Each group of source periods accepts a fixed set of target modes; any other mode throws.
        if (iIDataPeriod == 1
                || iIDataPeriod == 2
                || iIDataPeriod == 3) {

            // Periods 1 to 3 are the only intraday group that accepts TICK_TRANSFORMATION_1_MIN.
            if (bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_1_MIN
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_2_MIN
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_3_MIN
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_5_MIN
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_10_MIN
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_15_MIN
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_30_MIN
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_1_HOUR
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_2_HOUR){

                return bTransformable;

            } else {

                throwNonTransformableException(iIDataPeriod, bTransformationMode);
            }

        } else if (iIDataPeriod == 4
                || iIDataPeriod == 5
                || iIDataPeriod == 6) {

            if (bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_2_MIN
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_10_MIN
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_30_MIN
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_1_HOUR
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_2_HOUR){

                return bTransformable;

            } else {

                throwNonTransformableException(iIDataPeriod, bTransformationMode);
            }

        } else if (iIDataPeriod == 7
                || iIDataPeriod == 8
                || iIDataPeriod == 9) {

            if (bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_30_MIN
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_1_HOUR
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_2_HOUR){

                return bTransformable;

            } else {

                throwNonTransformableException(iIDataPeriod, bTransformationMode);
            }

        } else if(iIDataPeriod == 10
                || iIDataPeriod == 11
                || iIDataPeriod == 12
                || iIDataPeriod == 13
                || iIDataPeriod == 14) {

            if (bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_5_MIN
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_10_MIN
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_15_MIN
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_30_MIN
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_1_HOUR
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_2_HOUR){

                return bTransformable;

            } else {

                throwNonTransformableException(iIDataPeriod, bTransformationMode);
            }

        } else if (iIDataPeriod == 15
                || iIDataPeriod == 16
                || iIDataPeriod == 17
                || iIDataPeriod == 18) {

            if (bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_10_MIN
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_30_MIN
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_1_HOUR
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_2_HOUR){

                return bTransformable;

            } else {

                throwNonTransformableException(iIDataPeriod, bTransformationMode);
            }

        } else if(iIDataPeriod == 19
                || iIDataPeriod == 20) {

            if (bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_30_MIN
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_1_HOUR
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_2_HOUR){

                return bTransformable;

            } else {

                throwNonTransformableException(iIDataPeriod, bTransformationMode);
            }

        } else if(iIDataPeriod == 21) {

            if (bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_1_HOUR
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_2_HOUR){

                return bTransformable;

            } else {

                throwNonTransformableException(iIDataPeriod, bTransformationMode);
            }

        } else if(iIDataPeriod == 50
                || iIDataPeriod == 51
                || iIDataPeriod == 52
                || iIDataPeriod == 53
                || iIDataPeriod == 54
                || iIDataPeriod == 55
                || iIDataPeriod == 56) {

            // Only periods 50 to 56 accept the daily mode.
            if (bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_DAILY
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_WEEKLY
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_MONTHY
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_SEASONALY
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_HALF_YEARLY
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_YEARLY){

                return bTransformable;

            } else {

                throwNonTransformableException(iIDataPeriod, bTransformationMode);
            }

        } else if(iIDataPeriod == 57
                || iIDataPeriod == 58
                || iIDataPeriod == 59
                || iIDataPeriod == 60
                || iIDataPeriod == 61
                || iIDataPeriod == 65) {

            if (bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_WEEKLY
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_MONTHY
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_SEASONALY
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_HALF_YEARLY
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_YEARLY){

                return bTransformable;

            } else {

                throwNonTransformableException(iIDataPeriod, bTransformationMode);
            }

        } else if(iIDataPeriod == 62
                || iIDataPeriod == 63
                || iIDataPeriod == 64
                || iIDataPeriod == 66) {

            if (bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_SEASONALY
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_HALF_YEARLY
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_YEARLY){

                return bTransformable;

            } else {

                throwNonTransformableException(iIDataPeriod, bTransformationMode);
            }

        } else if(iIDataPeriod == 69) {

            if (bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_SEASONALY) {

                // Returning false makes transform skip aggregation rather than regroup data
                // already at this period.
                return !bTransformable;

            } else if (bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_HALF_YEARLY
                    || bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_YEARLY) {
                return bTransformable;

            } else {

                throwNonTransformableException(iIDataPeriod, bTransformationMode);
            }

        } else if(iIDataPeriod == 68) {

            if (bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_HALF_YEARLY) {

                return !bTransformable;

            } else if (bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_YEARLY) {
                return bTransformable;

            } else {
                throwNonTransformableException(iIDataPeriod, bTransformationMode);
            }

        } else if(iIDataPeriod == 67) {

            if (bTransformationMode == IIDataTransformer.TICK_TRANSFORMATION_YEARLY) {

                return !bTransformable;

            } else {
                throwNonTransformableException(iIDataPeriod, bTransformationMode);
            }

        } else {

            // Periods not listed above, including 22 to 24, land here and throw.
            throwNonTransformableException(iIDataPeriod, bTransformationMode);
        }

        // Never reached normally, because throwNonTransformableException always throws; the
        // compiler still needs a return since it cannot see that.
        return false;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public byte guessTransformationMode(int iIDataPeriod) {
        // Starts at -1, which equals TICK_TRANSFORMATION_NONE after the byte cast, so periods that
        // match no branch or fail both IDataConstants checks yield NONE.
        int mode = -1;
        if (IDataConstants.isIntraday(iIDataPeriod)) {
            if (iIDataPeriod == 1
                    || iIDataPeriod == 2
                    || iIDataPeriod == 3) {
                mode = IIDataTransformer.TICK_TRANSFORMATION_NONE;
            } else if (iIDataPeriod == 4
                    || iIDataPeriod == 5
                    || iIDataPeriod == 6) {
                mode = IIDataTransformer.TICK_TRANSFORMATION_2_MIN;
            } else if (iIDataPeriod == 7
                        || iIDataPeriod == 8
                        || iIDataPeriod == 9) {
                mode = IIDataTransformer.TICK_TRANSFORMATION_3_MIN;
            } else if (iIDataPeriod == 10
                        || iIDataPeriod == 11
                        || iIDataPeriod == 12
                        || iIDataPeriod == 13
                        || iIDataPeriod == 14) {
                mode = IIDataTransformer.TICK_TRANSFORMATION_5_MIN;
            } else if (iIDataPeriod == 15
                        || iIDataPeriod == 16
                        || iIDataPeriod == 17
                        || iIDataPeriod == 18) {
                mode = IIDataTransformer.TICK_TRANSFORMATION_10_MIN;
            } else if (iIDataPeriod == 19
                        || iIDataPeriod == 20) {
                mode = IIDataTransformer.TICK_TRANSFORMATION_15_MIN;
            } else if(iIDataPeriod == 21) {
                mode = IIDataTransformer.TICK_TRANSFORMATION_30_MIN;
            } else if(iIDataPeriod == 22
                            || iIDataPeriod == 23) {
                mode = IIDataTransformer.TICK_TRANSFORMATION_1_HOUR;
            } else if(iIDataPeriod == 24) {
                mode = IIDataTransformer.TICK_TRANSFORMATION_2_HOUR;
            }

        } else if (IDataConstants.isInterday(iIDataPeriod)) { // Interday data
            if (iIDataPeriod == 50
                        || iIDataPeriod == 51
                        || iIDataPeriod == 52
                        || iIDataPeriod == 53
                        || iIDataPeriod == 54
                        || iIDataPeriod == 55
                        || iIDataPeriod == 56) {
                mode = IIDataTransformer.TICK_TRANSFORMATION_NONE;

            } else if(iIDataPeriod == 57
                        || iIDataPeriod == 58
                        || iIDataPeriod == 59
                        || iIDataPeriod == 60
                        || iIDataPeriod == 61
                        || iIDataPeriod == 65) {
                mode = IIDataTransformer.TICK_TRANSFORMATION_WEEKLY;

            } else if(iIDataPeriod == 62
                            || iIDataPeriod == 63
                            || iIDataPeriod == 64
                            || iIDataPeriod == 66) {
                mode = IIDataTransformer.TICK_TRANSFORMATION_MONTHY;

            } else if(iIDataPeriod == 68) {
                mode = IIDataTransformer.TICK_TRANSFORMATION_HALF_YEARLY;

            } else if(iIDataPeriod == 67) {
                mode = IIDataTransformer.TICK_TRANSFORMATION_YEARLY;

            } else if(iIDataPeriod == 69) {
                mode = IIDataTransformer.TICK_TRANSFORMATION_SEASONALY;
            }
        }
        // All mode values used here lie from -1 to 114, inside the byte range, so the cast keeps
        // them unchanged.
        return (byte) mode;
    }

    /**
     * Throw {@link IDataTransformationException} when <code>IDataTransformer</code>
     * can't recognize some transformation case.
     *
     * @param iDataPeriod The period of the input data.
     * @param bTransformationMode The target transformation mode.
     * @throws IDataTransformationException
     */
    private static final void throwNonTransformableException(int iDataPeriod, byte bTransformationMode)
                                                            throws IDataTransformationException {
        // The mode prints as a signed byte number, e.g. "Non-transformable way:10 transformation
        // mode:102".
        throw new IDataTransformationException("Non-transformable way:"
                                                + iDataPeriod + " transformation mode:" + bTransformationMode);
    }

}
