package com.valletro.ds.idata2;

import com.valletro.struc.idata2.StockChartInfo;
import com.valletro.struc.idata2.TimedChartInfo;
import com.valletro.struc.query.Aggregator;

/**
 * The <code>IIDataTransformer</code> transforms input {@link StockChartInfo}
 * into data of another period.
 * <p>
 * The transformation is based on transformation mode, which is represented by one of
 * <code>IIDataTransformer.TICK_TRANSFORMATION_</code>xxx
 * . If <code>IIDataTransformer.TICK_TRANSFORMATION_1_HOUR</code> is
 * specified, by default the {@link IDataTransformer}
 * uses {@link IDataTransformationClauseSet.HourlyGroupClauseHK} to aggregate the
 * input data to hourly data.
 * <p>
 */
public interface IIDataTransformer {
    /*
     * Transformation modes specifying how the input IData is transformed into another
     * IData.
     */

    /** To specify that an input IData is not required to transform into another IData. */
    public static final byte TICK_TRANSFORMATION_NONE = (byte) -1;
    /** Transformation into 1 minute periods. */
    public static final byte TICK_TRANSFORMATION_1_MIN = (byte) 100;
    /** Transformation into 2 minute periods. */
    public static final byte TICK_TRANSFORMATION_2_MIN = (byte) 101;
    /** Transformation into 3 minute periods. */
    public static final byte TICK_TRANSFORMATION_3_MIN = (byte) 102;
    /** Transformation into 5 minute periods. */
    public static final byte TICK_TRANSFORMATION_5_MIN = (byte) 103;
    /** Transformation into 10 minute periods. */
    public static final byte TICK_TRANSFORMATION_10_MIN = (byte) 104;
    /** Transformation into 15 minute periods. */
    public static final byte TICK_TRANSFORMATION_15_MIN = (byte) 105;
    /** Transformation into 30 minute periods. */
    public static final byte TICK_TRANSFORMATION_30_MIN = (byte) 106;
    /** Transformation into hourly periods, resolved by the trading profile. */
    public static final byte TICK_TRANSFORMATION_1_HOUR = (byte) 107;
    /** Transformation into 2 hour periods. */
    public static final byte TICK_TRANSFORMATION_2_HOUR = (byte) 108;
    /** Transformation into daily periods. */
    public static final byte TICK_TRANSFORMATION_DAILY = (byte) 109;
    /** Transformation into weekly periods. */
    public static final byte TICK_TRANSFORMATION_WEEKLY = (byte) 110;
    /** Transformation into monthly periods. */
    public static final byte TICK_TRANSFORMATION_MONTHY = (byte) 111;
    /** Transformation into seasonal periods. */
    public static final byte TICK_TRANSFORMATION_SEASONALY = (byte) 112;
    /** Transformation into half-yearly periods. */
    public static final byte TICK_TRANSFORMATION_HALF_YEARLY = (byte) 113;
    /** Transformation into yearly periods. */
    public static final byte TICK_TRANSFORMATION_YEARLY = (byte) 114;
    /** Transformation into hourly periods of the CN market. */
    public static final byte TICK_TRANSFORMATION_1_HOUR_CN = (byte) 115;
    /** Transformation into hourly periods of the US market. */
    public static final byte TICK_TRANSFORMATION_1_HOUR_US = (byte) 116;
    /** Transformation into hourly periods of the SG market. */
    public static final byte TICK_TRANSFORMATION_1_HOUR_SG = (byte) 117;

    /**
     * This method transforms the input {@link StockChartInfo}
     * according to the transformation mode mentioned in the second argument.
     *
     * @param oInfo {@link StockChartInfo} holding the input IData to transform.
     * @param bTransformationMode Transformation mode.
     * @return {@link StockChartInfo} holding transformed IData from <code>oInfo</code>
     * according to <code>bTransformationMode</code>
     * .
     * @throws IDataTransformationException
     */
    public StockChartInfo transform(StockChartInfo oInfo, byte bTransformationMode) throws IDataTransformationException;

    /**
     * This method transforms the input {@link StockChartInfo}
     * according to the transformation mode mentioned in the second argument. The target
     * {@link StockChartInfo} is passed in the third, optional argument, to
     * be loaded with the transformed data.
     * <p>
     *
     * <em><strong>Note:</strong>
     * The <code>null</code> is a valid value to be passed as the third argument,
     * in which case the transformed result should be obtained from the return value
     * of the method.</em>
     * <p>
     *
     * @param oInfo {@link StockChartInfo} holding the input IData to transform.
     * @param bTransformationMode Transformation mode.
     * @param oResultInfo Instance of {@link StockChartInfo} to hold transformed IData.
     * @return {@link StockChartInfo} holding transformed IData from <code>oInfo</code>
     * according to <code>bTransformationMode</code>
     * .
     * @throws IDataTransformationException
     */
    public StockChartInfo transform(StockChartInfo oInfo, byte bTransformationMode, StockChartInfo oResultInfo) throws IDataTransformationException;

    /**
     * This method transforms the input {@link TimedChartInfo}
     * according to the transformation mode mentioned in the second argument,
     * aggregating with the given {@link Aggregator}.
     *
     * @param <I> Generic type to specify the class of the input {@link TimedChartInfo}
     * @param oInfo {@link TimedChartInfo} holding the input IData to transform.
     * @param bTransformationMode Transformation mode.
     * @param oAgg {@link Aggregator} used to aggregate the IData in the input
     * {@link TimedChartInfo}.
     * @return {@link TimedChartInfo} holding transformed IData from <code>oInfo</code>
     * according to <code>bTransformationMode</code> and <code>oAgg</code>.
     * @throws IDataTransformationException
     */
    public <I extends TimedChartInfo> I transform(I oInfo, byte bTransformationMode, Aggregator oAgg) throws IDataTransformationException;

    /**
     * Check if IData of the given period can be transformed in the given mode.
     *
     * @param iDataPeriod
     * @param bTransformationMode
     * @return True if transformable.
     * @throws IDataTransformationException
     */
    boolean checkTransformable(int iDataPeriod, byte bTransformationMode) throws IDataTransformationException;

    /**
     * Guess the transformation mode used to produce the target IData period.
     *
     * @param iIDataPeriod Target IData period.
     * @return The transformation mode, or {@link #TICK_TRANSFORMATION_NONE} if none applies.
     */
    byte guessTransformationMode(int iIDataPeriod);

}
