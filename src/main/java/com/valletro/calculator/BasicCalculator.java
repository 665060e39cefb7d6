/*
 * Declares calculator operations for moving averages, Bollinger bands, MACD, RSI, standard
 * deviation, line intersection, font sizing and value similarity, and exposes one shared
 * implementation. getInstance returns the BasicCalculatorImpl created when the class is loaded, so
 * every caller shares it. The byte constants are named for intersection outcomes and font-size
 * modes, and the empty arrays serve as shared zero-length results.
 */
package com.valletro.calculator;

import com.valletro.struc.CompositeDataSet;
import com.valletro.struc.ObservableDataSet;

import java.awt.Dimension;
import java.awt.geom.Point2D;

/**
 * Basic calculator.
 *
 *  
 */
public abstract class BasicCalculator
//====================================================================================================================
{
    // constant(s) ---------------------------------------------------------------------------------------------------
    public static final byte NO_INTERSECTION = -1;
    /**
     * Byte codes run from NO_INTERSECTION at -1 up to SIZEOF_CLIPRECT at 8, so each fits the byte
     * result type of calculateIntersect.
     */
    public static final byte TOUCH = 0;
    public static final byte INTERSECTION = 1;
    public static final byte INTERSECTION_UPWARD = 2;
    public static final byte INTERSECTION_DOWNWARD = 3;
    public static final byte INTERSECT_LEFT_BOTTOM = 4;
    public static final byte INTERSECT_LEFT_TOP = 5;
    public static final byte INTERSECT_RIGHT_TOP = 6;
    public static final byte INTERSECT_RIGHT_BOTTOM = 7;
    public static final byte SIZEOF_CLIPRECT = 8;

    // font size re-calculation mode
    /** fix intersect width/height ratio */
    public static final byte    FNT_SIZE_FIX_ASPECT = 0;
    /** parabola function */
    public static final byte    FNT_SIZE_PARABOLA = 1;

    // static area --------------------------------------------------------------------------------------------------
    private static BasicCalculator   SINGLETON = new BasicCalculatorImpl();
    /**
     * Zero-length arrays have no elements to change, so one instance of each type can be handed
     * out wherever an empty result is needed.
     */
    static final double[]           EMPTY_DOUBLE_ARRAY = new double[0];
    static final float[]            EMPTY_FLOAT_ARRAY = new float[0];
    static final int[]              EMPTY_INT_ARRAY = new int[0];

    // constructor(s) and property(ies) ------------------------------------------------------------------------------
    public static final BasicCalculator getInstance() {
        // Returns the same instance on every call; the field is set once at class initialization.
        return SINGLETON;
    }

    // public method(s) ----------------------------------------------------------------------------------------------
    public abstract byte calculateIntersect(double p_dX1, double p_dY1, double p_dX2, double p_dY2, double p_dX3, double p_dY3, double p_dX4, double p_dY4, Point2D.Double p_pIntersect);

    /**
     * Argument order differs between the averages: the simple one takes periods, result and
     * source, and the exponential one takes source, periods and result.
     */
    public abstract ObservableDataSet<?> calculateSimpleMovingAverage(int periods, ObservableDataSet<?> m_dsResult, ObservableDataSet<?> p_dsSource);

    public abstract ObservableDataSet<?> calculateExponentialMovingAverage(ObservableDataSet<?> p_dsSource, int p_iPeriods, ObservableDataSet<?> m_dsResult);

    /**
     * Bollinger bands, MACD and RSI return a CompositeDataSet, while the single-line calculations
     * return an ObservableDataSet.
     */
    public abstract CompositeDataSet calculateBollingerBand(ObservableDataSet<?> p_dsResult, ObservableDataSet<?> p_dsClose, int p_iPeriods);

    public abstract ObservableDataSet<?> calculateContinuousStandardDeviation(ObservableDataSet<?> p_dsAvg, ObservableDataSet<?> p_dsResult, int p_iPeriods);

    public abstract CompositeDataSet calculateMovingAverageConvergenceDivergence(ObservableDataSet<?> p_daClose, int p_iFastPeriods, int p_iSlowPeriods, int p_iSmoothPeriods, ObservableDataSet<?> p_dsEMA);

    public abstract ObservableDataSet<?> calculateParametricLine(double p_dX1, double p_dY1, double p_dX2, double p_dY2);

    public abstract double calculateSquareSum(ObservableDataSet<?> p_dsSource);

    public abstract double calculateMax(ObservableDataSet<?> p_dsSource);

    public abstract double calculateSum(ObservableDataSet<?> p_dsSource);

    public abstract double calculateAvg(ObservableDataSet<?> p_dsSource);

    public abstract double calculateMin(ObservableDataSet<?> p_dsSource);

    /**
     * Returns its extremes as a double array rather than a single double.
     */
    public abstract double[] calculateMinMax(ObservableDataSet<?> p_dsSource);

    /**
     * This form receives no average, while the overload below takes a precomputed average in
     * p_dAvg.
     */
    public abstract double calculateStandardDerviation(ObservableDataSet<?> p_dsSource);

    public abstract double calculateStandardDerviation(ObservableDataSet<?> p_dsData, double p_dAvg);

    public abstract ObservableDataSet<?> wrap2Point(double p_x, double p_y);

    public abstract CompositeDataSet calculateRelativeStrengthIndex(ObservableDataSet<?> p_daClose, int p_iPeriods, float p_fUpper, float p_fLower, ObservableDataSet<?> p_daValue);

    public abstract ObservableDataSet<?> calculatePriceAndVolumeTrend(double p_dAccValue, ObservableDataSet<?> p_dsPrice, ObservableDataSet<?> p_dsVolume, ObservableDataSet<?> p_dsPVT);

    public abstract ObservableDataSet<?> calculateExponentialMovingAverageDiff(ObservableDataSet<?> p_dsClose, int p_iShort, int p_iLong, ObservableDataSet<?> p_daEMADiff);

    /**
     * The byte mode matches the FNT_SIZE constants above; the width-height and Dimension forms
     * take the same kinds of base size, threshold and scale arguments.
     */
    public abstract int calculateFontSizeFromWH(int p_iW, int p_iH, int p_iBaseW, int p_iBaseH, int p_iBaseSize, int p_fxRatioTh, int p_fxParaA, byte p_iMode);

    public abstract int calculateFontSizeFromDimension(Dimension p_dBound, Dimension p_dBase, int p_iBaseSize, int p_fDimRatioTh, int p_fScaleA, byte p_iMode);

    public abstract byte isSimilar(double p_fa, double p_fb, int p_iRevDigit);

    public abstract byte isSimilar(float p_fa, float p_fb, int p_iRevDigit);

    public abstract ObservableDataSet<?> calculateMomentum(ObservableDataSet<?> p_dsData, int p_iBasePeriod, int p_iPeriod);
}
