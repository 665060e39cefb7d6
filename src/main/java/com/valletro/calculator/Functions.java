package com.valletro.calculator;

import com.valletro.bind.Bindings;
import com.valletro.bind.BindingContext;
import com.valletro.bind.Binding;
import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.DataSets;

import java.awt.Font;
import java.awt.Image;
import java.text.NumberFormat;

import aggregate.DatumEvaluator;

/**
 * This is a static facade that turns formula-style calls into calls on shared function instances.
 * initFunctionBinding registers the set functions in the default binding context.
 */
public final class Functions
{
    /**
     * The five entity input kinds occupy one contiguous block. ENTITY_INPUT_FOUR_NUMERIC is the
     * lowest value even though it is declared third.
     */
    public static final short ENTITY_INPUT_VALUE_DYN = 0x1389;

    public static final short ENTITY_INPUT_DOMAIN_DYN = 0x138a;

    public static final short ENTITY_INPUT_FOUR_NUMERIC = 0x1388;

    public static final short ENTITY_INPUT_ALL_DYN = 0x138b;

    public static final short ENTITY_INPUT_REFERENCED = 0x138c;

    /**
     * Numeric functions
     */
    public static final int NUMERIC_FUNCTION = 18;

    /**
     * Unknown function
     */
    public static final int UNKNOWN_FUNCTION = 17;

    /**
     * LEFT, TOP, RIGHT and BOTTOM are formed from this value with its low bits free, which keeps
     * the four codes distinct and consecutive.
     */
    public static final int PREFIX = 0xf4240;

    public static final int LEFT = PREFIX | 0x1;

    public static final int TOP = PREFIX | 0x2;

    public static final int RIGHT = PREFIX | 0x3;

    public static final int BOTTOM = PREFIX | 0x4;

    public static final byte LINE_ANCHOR_MOVING_DEFAULT = 0;

    public static final byte LINE_ANCHOR_MOVING_TRANSLATE_BOTH = 1;

    public static final byte SIZEOF_CLIPRECT = 16;

    public static final byte TOUCH = 0;

    public static final byte TOUCH_ANCHOR_1 = 1;

    public static final byte TOUCH_ANCHOR_2 = 2;

    /**
     * This formatter is taken from the default locale when the class loads. It is public and not
     * final, so NUMPRECISION2STR uses whatever instance is assigned here at the time of the call.
     */
    public static NumberFormat DEFUALT_FNT = NumberFormat.getInstance();

    /**
     * UNDEFINED is public and not final. AMPLITUDE compares against its current value, not a copy
     * fixed at class load.
     */
    public static int UNDEFINED = Integer.MIN_VALUE;

    /**
     * Continuous functions
     */
    public static final int CONTINUOUS_FUNCTION = 0x13;

    /**
     * Geometry functions
     */
    public static final int GEOMETRY_FUNCTION = 0x14;

    /**
     * This flag is read and written only inside the synchronized initFunctionBinding.
     */
    private static boolean g_bFxBindingInitialized;

    public final static byte PSF_DOMAIN_VALUE = 0;

    public final static byte PSF_POINT_INDEXED = 1;

    public final static byte PSF_SLOPE_ONLY = 2;

    public final static byte ARC_FULL = 0;

    public final static byte ARC_HALF = 1;

    public final static byte ORDINARY_LINE = 2;

    public final static byte HORIZONTAL_LINE = 3;

    public final static byte VERTICAL_LINE = 4;

    public final static byte ARC_ROTATE_DEFAULT = 30;

    public final static byte ARC_ROTATE_TRANSLATION_ON_PIVOT = 31;

    public final static byte ARC_ROTATE_AS_CIRCLE = 32;

    public final static byte ANCHOR_DEFAULT = 0;

    public final static byte ANCHOR_COMBINATION = 1;

    /**
     * @hide
     */
    public final static byte CIRCLE_TYPE_PIVOT = 4;

    /**
     * @hide
     */
    public final static byte CIRCLE_TYPE_ARBITRARY = 5;

    /**
     * @hide
     */
    public final static byte CIRCLE_TYPE_LEFT_BOTTOM = 0;

    /**
     * @hide
     */
    public final static byte CIRCLE_TYPE_RIGHT_TOP = 1;

    /**
     * @hide
     */
    public final static byte CIRCLE_TYPE_TOP_LEFT = 2;

    /**
     * @hide
     */
    public final static byte CIRCLE_TYPE_BOTTOM_RIGHT = 3;

    /**
     * EXTEND_FORWARD is one below EXTEND_BACKWARD, so these values do not follow declaration
     * order.
     */
    public final static byte EXTEND_BACKWARD = 64;

    public final static byte EXTEND_FORWARD = 63;

    public final static byte EXTEND_BOTH = 65;

    public final static byte EXTEND_NONE = 66;

    /**
     * No intersection
     */
    public static final byte NO_INTERSECTION = -1;

    /**
     * Intersection
     */
    public static final byte INTERSECTION = 3;

    /**
     * Intersection (Upwards)
     */
    public static final byte INTERSECTION_UPWARD = 4;

    /**
     * Intersection (Downwards)
     */
    public static final byte INTERSECTION_DOWNWARD = 5;

    /**
     * Intersection of top left
     */
    public static final byte INTERSECT_LEFT_TOP = 7;

    /**
     * Intersection of top right
     */
    public static final byte INTERSECT_RIGHT_TOP = 8;

    /**
     * Intersection of bottom left
     */
    public static final byte INTERSECT_LEFT_BOTTOM = 6;

    /**
     * Intersection of bottom right
     */
    public static final byte INTERSECT_RIGHT_BOTTOM = 9;

    /**
     * <code>ADX</code> (Average Directional Index)
     * 
     * @param nPeriod
     *            the period
     * @param highs
     *            the high data
     * @param lows
     *            the low data
     * @param closes
     *            the close data
     * @param bAsync boolean
     * @return <code>ADX</code> indicator value data set
     */
    public static final ObservableDataSet<?> ADX(int nPeriod, ObservableDataSet<?> highs, ObservableDataSet<?> lows, ObservableDataSet<?> closes, boolean bAsync)
    {
        return (ObservableDataSet<?>) new DMI.ADX().executeAsync(new Object[] {nPeriod}, highs, lows);
    }

    /**
     * <code>AMPLITUDE</code>
     * 
     * @param dOpen
     *            double
     * @param dClose
     *            double
     * @param dPrevClose
     *            double
     * @return double
     */
    public static final double AMPLITUDE(double dOpen, double dClose, double dPrevClose)
    {
        // Only the previous close is checked against UNDEFINED; the int is widened to double
        // exactly. Open 10, close 12 and previous close 8 give |−2| / 8 × 100 = 25. A zero
        // previous close gives Infinity, or NaN when open equals close.
        return dPrevClose == UNDEFINED ? UNDEFINED : Math.abs(dOpen - dClose) / dPrevClose * 100;
    }

    /**
     * Creates an <code>ARC</code>
     * 
     * @param dX
     *            double
     * @param dY
     *            double
     * @param dR
     *            double
     * @param dRotateDegree
     *            double
     * @param nPivotAlignment
     *            byte
     * @param nStartDegreeBinder
     *            byte
     * @param oOtherBindings
     *            ObservableDataSet<?>
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> ARC(double dX, double dY, double dR, double dRotateDegree, byte nPivotAlignment, byte nStartDegreeBinder,
        ObservableDataSet<?> oOtherBindings)
    {
        // X and radius are truncated toward zero, so 3.9 gives 3 and -3.9 gives -3. Y and rotation
        // stay double.
        return ARC.g_uniqueInstance.create((int) dX, dY, (int) dR, dRotateDegree, nPivotAlignment, nStartDegreeBinder, oOtherBindings);
    }

    /**
     * Creates a <code>ARC</code>
     * 
     * @param dX
     *            double
     * @param dY
     *            double
     * @param dR
     *            double
     * @param dRotateDegree
     *            double
     * @param nPivotAlignment
     *            byte
     * @param oOtherBindings
     *            ObservableDataSet<?>
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> ARC(double dX, double dY, double dR, double dRotateDegree, byte nPivotAlignment, ObservableDataSet<?> oOtherBindings)
    {
        // The start-degree binder defaults to 1.
        return ARC(dX, dY, dR, dRotateDegree, nPivotAlignment, (byte) 1, oOtherBindings);
    }

    /**
     * <code>ARCRATIO</code>
     * 
     * @param dsArcBasedGeometry
     *            ObservableDataSet<?>
     * @param dNewRatio
     *            double
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> ARCRATIO(ObservableDataSet<?> dsArcBasedGeometry, double dNewRatio)
    {
        return ARCRATIO.getInstance().create(dsArcBasedGeometry, dNewRatio);
    }

    /**
     * <code>ARROW</code>
     * 
     * @param dX1
     *            double
     * @param dY1
     *            double
     * @param dOffsetX
     *            double
     * @param dOffsetY
     *            double
     * @param nArrowType
     *            byte
     * @param dArrowLength
     *            double
     * @param dArrowAngle
     *            double
     * @param bTwoSideArrow
     *            boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> ARROW(double dX1, double dY1, double dOffsetX, double dOffsetY, byte nArrowType, double dArrowLength, double dArrowAngle, boolean bTwoSideArrow)
    {
        // When bTwoSideArrow is set, the second point coincides with the first, but the offsets
        // are still passed on. The sum is truncated after adding, so dX1 1.6 with offset 1.6 gives
        // 3, not the 2 that truncating each part first would give.
        final int nX2 = (int) (bTwoSideArrow ? dX1 : (dX1 + dOffsetX));
        final double dY2 = bTwoSideArrow ? dY1 : (dY1 + dOffsetY);
        // The first x is truncated toward zero on its own, while both y values stay double.
        return ARROW.g_uniqueInstnace.create((int) dX1, dY1, nX2, dY2, dOffsetX, dOffsetY, nArrowType, dArrowLength, dArrowAngle, bTwoSideArrow, null);
    }

    /**
     * <code>AVERAGE</code>
     * 
     * @param dsNormalData
     *            ObservableDataSet<?>
     * @return double
     */
    public static final double AVERAGE(ObservableDataSet<?> dsNormalData)
    {
        return AVG.SINGLETON.calculate(dsNormalData);
    }

    /**
     * <code>AVLLAST</code>
     * 
     * @param dsAmount
     *            ObservableDataSet<?>
     * @param dsVolume
     *            ObservableDataSet<?>
     * @param nFrequency
     *            int
     * @param nSlotIndex
     *            int
     * @return double
     */
    public static final double AVLLAST(ObservableDataSet<?> dsAmount, ObservableDataSet<?> dsVolume, int nFrequency, int nSlotIndex)
    {
        // Mismatched capacities are rejected before any calculation. Note that calculateAVL takes
        // volume first and amount second, the reverse of this method's parameter order.
        if (dsAmount.getCapacity() != dsVolume.getCapacity()) { throw new IllegalArgumentException("Unable to calculate AVLL as cap(VOL) != cap(TURNOVER)"); }
        return AVL_N.g_uniqueInstance.calculateAVL(dsVolume, dsAmount, nFrequency, nSlotIndex);
    }

    /**
     * <code>BSEARCH</code>
     * 
     * @param ds
     *            ObservableDataSet<?>
     * @param dTarget
     *            double
     * @return int
     */
    public static final int BSEARCH(ObservableDataSet<?> ds, double dTarget)
    {
        // A null evaluator selects the plain search.
        return BSEARCH(ds, dTarget, null);
    }

    /**
     * <code>BuildSynchronizedConsecutiveGEIndex</code>
     * 
     * @param dsModel ObservableDataSet<?>
     * @param nFrequency int
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> BuildSynchronizedConsecutiveGEIndex(ObservableDataSet<?> dsModel, int nFrequency)
    {
        // The frequency is boxed and passed as the binding itself rather than inside an array.
        return INDEXING_ConsecutiveGreaterThan.SINGLETON.execute(Integer.valueOf(nFrequency), dsModel);
    }

    /**
     * <code>CEILINGSEARCH</code>
     * 
     * @param ds
     *            ObservableDataSet<?>
     * @param dTarget
     *            double
     * @return int
     */
    public static final int CEILINGSEARCH(ObservableDataSet<?> ds, double dTarget)
    {
        return BSEARCH.SINGLETON.ceilingSearch(ds, dTarget);
    }

    /**
     * <code>CIRCLE</code>
     * 
     * @param dX
     *            double
     * @param dY
     *            double
     * @param dR
     *            double
     * @param dRotateDegree
     *            double
     * @param dsOtherBinding
     *            ObservableDataSet<?>
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> CIRCLE(double dX, double dY, double dR, double dRotateDegree, ObservableDataSet<?> dsOtherBinding)
    {
        // X and radius are truncated toward zero, and y and rotation stay double.
        return CIRCLE.g_uniqueInstance.create((int) dX, dY, (int) dR, dRotateDegree, dsOtherBinding);
    }

    /**
     * <code>COS</code>
     * 
     * @param dX
     *            double
     * @param dAngle
     *            double
     * @return double
     */
    public static final double COS(double dX, double dAngle)
    {
        return Math.cos(FunctionUtilities.toRadian(dAngle));
    }

    /**
     * <code>CQY_AVERAGE_COST</code>
     * 
     * @param dsClose
     *            ObservableDataSet<?>
     * @param dsTurnover
     *            ObservableDataSet<?>
     * 
     * @return Data of <code>CQY_AVERAGE_COST</code>
     */
    public static final ObservableDataSet<?> CQY_AVERAGE_COST(ObservableDataSet<?> dsClose, ObservableDataSet<?> dsTurnover)
    {
        // The binding is null, and close and turnover are passed in that order.
        return CQYAVERAGECOST.SINGLETON.calculate(null, dsClose, dsTurnover);
    }

    /**
     * <code>DARVASBOX</code>
     * 
     * @param dSwingSize
     *            double
     * @param dTransactIntervals
     *            double
     * @param dsHigh
     *            ObservableDataSet<?>
     * @param dsLow
     *            ObservableDataSet<?>
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> DARVASBOX(double dSwingSize, double dTransactIntervals, ObservableDataSet<?> dsHigh, ObservableDataSet<?> dsLow)
    {
        // The binding holds five numbers in a fixed order. The caller's swing size and transaction
        // intervals fill the second and fourth slots, and the others are constants.
        return (ObservableDataSet<?>) DARVASBOX.SINGLETON.execute(FunctionUtilities.toNumberArray(5000.0, dSwingSize, 0.0, dTransactIntervals, 0.0), dsHigh, dsLow);
    }

    /**
     * <code>DINeg</code>
     * 
     * @param nPeriod
     *            int
     * @param dsHigh
     *            ObservableDataSet<?>
     * @param dsLow
     *            ObservableDataSet<?>
     * @param dsClose
     *            ObservableDataSet<?>
     * @param dsParam
     *            ObservableDataSet<?>
     * @param bAsync
     *            boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> DINeg(int nPeriod, ObservableDataSet<?> dsHigh, ObservableDataSet<?> dsLow, ObservableDataSet<?> dsClose, ObservableDataSet<?> dsParam, boolean bAsync)
    {
        return (ObservableDataSet<?>) (bAsync ? new DMI.DINeg().execute(new Object[] {nPeriod}, dsHigh, dsLow, dsClose) : new DMI.DINeg().executeAsync(new Object[] {nPeriod}, dsHigh, dsLow, dsClose));
    }

    /**
     * <code>DIPos</code>
     * 
     * @param nPeriod
     *            int
     * @param dsHigh
     *            ObservableDataSet<?>
     * @param dsLow
     *            ObservableDataSet<?>
     * @param dsClose
     *            ObservableDataSet<?>
     * @param dsParam
     *            ObservableDataSet<?>
     * @param bAsync
     *            boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> DIPos(int nPeriod, ObservableDataSet<?> dsHigh, ObservableDataSet<?> dsLow, ObservableDataSet<?> dsClose, ObservableDataSet<?> dsParam, boolean bAsync)
    {
        return (ObservableDataSet<?>) (bAsync ? new DMI.DIPos().execute(new Object[] {nPeriod}, dsHigh, dsLow, dsClose) : new DMI.DIPos().executeAsync(new Object[] {nPeriod}, dsHigh, dsLow, dsClose));
    }

    /**
     * <code>DISTANCE</code>
     * 
     * @param dX1
     *            double
     * @param dY1
     *            double
     * @param dX2
     *            double
     * @param dY2
     *            double
     * @return double
     */
    public static final double DISTANCE(double dX1, double dY1, double dX2, double dY2)
    {
        // This is the Euclidean distance: (0,0) to (3,4) gives √(9 + 16) = 5.
        return Math.sqrt(SQUARE(dX1 - dX2) + SQUARE(dY1 - dY2));
    }

    /**
     * <code>DISTANCEFROMLINE</code>: distance of the point (x, y) from the line a*x + b*y + c = 0
     * 
     * @param a
     *            double
     * @param b
     *            double
     * @param c
     *            double
     * @param x
     *            double
     * @param y
     *            double
     * @return double
     */
    public static final double DISTANCEFROMLINE(double a, double b, double c, double x, double y)
    {
        return Math.abs(x * a + y * b + c) / Math.sqrt(a * a + b * b);
    }

    /**
     * <code>DOMAINDATA</code>
     * 
     * @param oDrawing
     *            ObservableDataSet<?>
     * @param nSideDefinition
     *            int
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> DOMAINDATA(ObservableDataSet<?> oDrawing, int nSideDefinition)
    {
        // This form binds only the side definition. The three-argument overload puts the
        // dependency type ahead of it.
        return (ObservableDataSet<?>) GEOMETRYFX.DOMAINDATA.g_uniqueInstance.execute(new Number[] {nSideDefinition}, oDrawing);
    }

    /**
     * <code>EMA</code> (Exponential Moving Average)
     * 
     * @param nPeriod
     *            the period
     * @param dsClosePrices
     *            the close price data set
     * @param dsOtherBinding the other binding
     * @return ObservableDataSet
     */
    public static final ObservableDataSet<?> EMA(int nPeriod, ObservableDataSet<?> dsClosePrices, ObservableDataSet<?> dsOtherBinding, boolean bDynamic)
    {
        // A true bDynamic runs execute, and false runs executeAsync.
        ObservableDataSet<?> result = bDynamic ? EMA2.SINGLETON.execute(new Object[] {nPeriod}, dsClosePrices) : EMA2.SINGLETON.executeAsync(new Object[] {nPeriod}, dsClosePrices);
        // Every wrapper that sets a limit uses this same constant. The result must be non-null, or
        // setLimit throws NullPointerException.
        result.setLimit(IDataSet.LAST_DATUM);
        return result;
    }

    /**
     * <code>EMADiff</code>
     * 
     * @param nPeriod1
     *            int
     * @param nPeriod2
     *            int
     * @param dsDataSet
     *            ObservableDataSet<?>
     * @param dsOtherBindings
     *            ObservableDataSet<?>
     * @param bDynamic boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> EMADiff(int nPeriod1, int nPeriod2, ObservableDataSet<?> dsDataSet, ObservableDataSet<?> dsOtherBindings, boolean bDynamic)
    {
        // Both periods are bound in the order given, nPeriod1 first.
        ObservableDataSet<?> result = bDynamic ? EMADiff.SINGLETON.execute(new Object[] {nPeriod1, nPeriod2}, dsDataSet) : EMADiff.SINGLETON
            .executeAsync(new Object[] {nPeriod1, nPeriod2}, dsDataSet);
        result.setLimit(IDataSet.LAST_DATUM);
        return result;
    }

    /**
     * <code>ENTITY</code>
     * 
     * @param dX
     *            double
     * @param dY
     *            double
     * @param dR
     *            double
     * @param dH
     *            double
     * @param dV
     *            double
     * @param dRotateDegree
     *            double
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> ENTITY(double dX, double dY, double dR, double dH, double dV, double dRotateDegree)
    {
        // X and the radius are truncated toward zero. All other values are passed as double.
        return EntityGeometryFunction.g_uniqueInstance.create((int) dX, dY, (int) dR, dH, dV, dRotateDegree);
    }

    /**
     * Executes the given function
     * 
     * @param fxSync the function that be executed
     * @param binding The binding object
     * @param args ObservableDataSet<?>[]
     * 
     * @return R
     */
    public static final <R extends Object> R EXEC(Function<?, R> fxSync, Object binding, ObservableDataSet<?>... args)
    {
        // The binding object and the arguments are passed to the function unchanged.
        return fxSync.execute(binding, args);
    }

    /**
     * <code>FASTK</code>
     * 
     * @param nPeriod
     *            int
     * @param dsHigh
     *            ObservableDataSet<?>
     * @param dsLow
     *            ObservableDataSet<?>
     * @param dsClose
     *            ObservableDataSet<?>
     * @param dsShapeParameter1
     *            ObservableDataSet<?>
     * @param dsShapeParameter2
     *            ObservableDataSet<?>
     * @param bDynamic boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> FASTK(int nPeriod, ObservableDataSet<?> dsHigh, ObservableDataSet<?> dsLow, ObservableDataSet<?> dsClose, ObservableDataSet<?> dsShapeParameter1,
        ObservableDataSet<?> dsShapeParameter2, boolean bDynamic)
    {
        // Only the first shape parameter reaches FASTKD.
        ObservableDataSet<?> result = bDynamic ? FASTKD.SINGLETON.execute(new Object[] {nPeriod}, dsHigh, dsLow, dsClose, dsShapeParameter1) : FASTKD.SINGLETON.executeAsync(
            new Object[] {nPeriod}, dsHigh, dsLow, dsClose, dsShapeParameter1);
        result.setLimit(IDataSet.LAST_DATUM);
        return result;
    }

    /**
     * <code>FLOORSEARCH</code>
     * 
     * @param ds
     *            ObservableDataSet<?>
     * @param dTarget
     *            double
     * @return int
     */
    public static final int FLOORSEARCH(ObservableDataSet<?> ds, double dTarget)
    {
        return BSEARCH.SINGLETON.floorSearch(ds, dTarget);
    }

    /**
     * <code>FORCAST</code>
     * 
     * @param dsClosePrices
     *            the close price data set
     * @param dYLowerBound
     *            double
     * @param dYUpperBound
     *            double
     * 
     * @return ObservableDataSet
     */
    public static final ObservableDataSet<?> FORCAST(ObservableDataSet<?> dsClosePrices, double dYLowerBound, double dYUpperBound)
    {
        // FORCAST is the same call as LINEARREGRESSION with the same bounds.
        return LINEARREGRESSION(dsClosePrices, dYLowerBound, dYUpperBound);
    }

    /**
     * <code>GEOMETRYLINK</code>
     * 
     * @param dsSource
     *            ObservableDataSet<?>
     * @param dsDynamicSource
     *            ObservableDataSet<?>
     */
    public static final void GEOMETRYLINK(ObservableDataSet<?> dsSource, ObservableDataSet<?> dsDynamicSource)
    {
        // Both user objects must be GeometryContext instances or the cast throws
        // ClassCastException. A null destination context only fails later, at the first call made
        // on it.
        GeometryFunction.GeometryContext contextSource = (GeometryFunction.GeometryContext) dsSource.getUserObject();
        GeometryFunction.GeometryContext contextDestination = (GeometryFunction.GeometryContext) dsDynamicSource.getUserObject();
        // The dependency is registered before the destination is told about its source. Changes on
        // dsSource can then reach dsDynamicSource once the link exists.
        dsSource.addObserver(dsDynamicSource);
        dsDynamicSource.setDataSynchronizer(contextDestination);
        contextDestination.setSynchronizingSource(dsSource);
        // This reads the count before setSource, so nLinkedIndex is the slot the new source is
        // written to. The repeated getSourceCount call on the next line returns the same value,
        // because nothing changes the count in between.
        int nLinkedIndex = contextDestination.getSourceCount();
        contextDestination.setSource(contextDestination.getSourceCount(), dsSource);
        contextDestination.setLinkedSourceIdx(nLinkedIndex);
        // The matrix transform runs last, after the source slot and the linked index are both
        // recorded on the destination.
        contextDestination.transformContextByMatrix(contextSource);
    }

    /**
     * <code>GETPARAMETERLINEINFO</code>
     * 
     * @param oParamLine
     *            ObservableDataSet<?>
     * @param dLowerBoundT
     *            double[]
     * @return double[]
     */
    public static final double[] GETPARAMETERLINEINFO(ObservableDataSet<?> oParamLine, double[] dLowerBoundT)
    {
        return LINE.SINGLETON.dumpParametric(oParamLine, dLowerBoundT);
    }

    /**
     * <code>HALFARC</code>
     * 
     * @param dX
     *            double
     * @param dY
     *            double
     * @param dR
     *            double
     * @param dRotateDegree
     *            double
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> HALFARC(double dX, double dY, double dR, double dRotateDegree)
    {
        // A half arc is an arbitrary-type arc with start binder 1, end binder -1 and no pivot
        // vector.
        return ARC(dX, dY, dR, dRotateDegree, CIRCLE_TYPE_ARBITRARY, null, (byte) 1, (byte) -1, (ObservableDataSet<?>) null);
    }

    /**
     * <code>HEIGHT</code>
     * 
     * @param dsSyncIndicatorChart
     *            ObservableDataSet<?>
     * @param bSyncYAxis
     *            boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> HEIGHT(ObservableDataSet<?> dsSyncIndicatorChart, boolean bSyncYAxis)
    {
        // When bSyncYAxis is false this returns null rather than a data set, so callers must
        // check.
        return bSyncYAxis ? (ObservableDataSet<?>) GEOMETRYFX.HEIGHT.g_uniqueInstance.execute(null, dsSyncIndicatorChart) : null;
    }

    /**
     * <code>HHLLVPR</code>
     * 
     * @param dsPrice
     *            ObservableDataSet<?>
     * @param dsFrequency
     *            ObservableDataSet<?>
     * @param dsCapacity
     *            ObservableDataSet<?>
     * @param bDynamic boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> HHLLVPR(ObservableDataSet<?> dsPrice, ObservableDataSet<?> dsFrequency, ObservableDataSet<?> dsCapacity, boolean bDynamic)
    {
        return HHLLV.g_uniqueInstance.calculate(dsPrice, dsFrequency, dsCapacity, bDynamic);
    }

    /**
     * <code>HHVR</code> (Highest High Within Range)
     * 
     * @param dsPrice
     *            ObservableDataSet<?>
     * @param dsFrequency
     *            ObservableDataSet<?>
     * @param dsCapacity
     *            ObservableDataSet<?>
     * @param bDynamic boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> HHVR(ObservableDataSet<?> dsPrice, ObservableDataSet<?> dsFrequency, ObservableDataSet<?> dsCapacity, boolean bDynamic)
    {
        return HHV.SINGLETON.calculate(dsPrice, dsFrequency, dsCapacity, bDynamic);
    }

    /**
     * <code>HORIZONTAL</code>
     * 
     * @param dsReference
     *            ObservableDataSet<?>
     * @param bReferenceHead
     *            booean
     * @param dDistance
     *            double
     * @param bEnhanceDirection
     *            boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> HORIZONTAL(ObservableDataSet<?> dsReference, boolean bReferenceHead, double dDistance, boolean bEnhanceDirection)
    {
        return LINE.SINGLETON.calculateHorizontalLineFromParametricLine(dsReference, bReferenceHead, dDistance, bEnhanceDirection);
    }

    /**
     * <code>HORIZONTALSPLIT</code>
     * 
     * @param dsLineBasedGeometry
     *            ObservableDataSet<?>
     * @param dsOtherBinding
     *            ObservableDataSet<?>
     * @param dRatio
     *            double
     * @param bHorizontalToVertical
     *            boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> HORIZONTALSPLIT(ObservableDataSet<?> dsLineBasedGeometry, ObservableDataSet<?> dsOtherBinding, double dRatio, boolean bHorizontalToVertical)
    {
        return RATIOLINE.SINGLETON.createHorizontalRatioLine(dsLineBasedGeometry, dsOtherBinding, dRatio, bHorizontalToVertical);
    }

    /**
     * <code>IMAGE</code>
     * 
     * @param dX
     *            double
     * @param dY
     *            double
     * @param img
     *            Image
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> IMAGE(double dX, double dY, Image img)
    {
        // The entity is built from one point given twice, so both corners coincide. The two
        // remaining numbers equal Integer.MIN_VALUE as doubles.
        ObservableDataSet<?> datum = EntityGeometryFunction.g_uniqueInstance.createEntityFromAllNumeric(dX, dY, dX, dY, -2.147483648E9, -2.147483648E9, null);
        // The image is stored under the local variable "__image" in the new entity's context.
        // Readers must use the same key, and the datum must exist before its context can be
        // fetched.
        FunctionUtilities.getContext(datum).setLocalVariable("__image", img);
        return datum;
    }

    /**
     * Indexing
     * 
     * @param oHost - the host drwaing (ObservableDataSet<?>)
     * @param voClass - boolean evaluator class
     * @param bValidate - if true -> validation , else
     *        calculation
     * 
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> INDEXING(ObservableDataSet<?> oHost, DatumEvaluator.BooleanEvaluator voClass, boolean bValidate)
    {
        // Validation binds the evaluator and runs execute. The other path calculates directly,
        // with a null second argument.
        return bValidate ? INDEXING.SINGLETON.execute(new Object[] {voClass}, oHost) : INDEXING.SINGLETON.calculate(oHost, null, voClass);
    }

    /**
     * <code>ISSYMBOLICPOS</code>
     * 
     * @param dPos
     *            double
     * @return boolean
     */
    public static final boolean ISSYMBOLICPOS(double dPos)
    {
        // Positions are compared for exact equality with the four codes converted to double. The
        // low bits of PREFIX are clear, so OR-ing adds 1 to 4: LEFT is 1000001. That value is
        // symbolic, but 1000001.5 is not.
        return dPos == LEFT || dPos == TOP || dPos == RIGHT || dPos == BOTTOM;
    }

    /**
     * <code>LINEARREGRESSION</code>
     * 
     * @param dsDataSet
     *            ObservableDataSet<?>
     * @param dYLowerBound
     *            double
     * @param dYUpperBound
     *            double
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> LINEARREGRESSION(ObservableDataSet<?> dsDataSet, double dYLowerBound, double dYUpperBound)
    {
        // The binding holds the lower bound and then the upper bound. The four-argument overload
        // appends the extend binder as a third entry.
        return (ObservableDataSet<?>) LINEARREGRESSION.SINGLETON.execute(new Number[] {dYLowerBound, dYUpperBound}, dsDataSet);
    }

    /**
     * <code>LLVR</code> (Lowest Low Value Within Range)
     * 
     * @param dsPrice
     *            ObservableDataSet<?>
     * @param dsFrequency
     *            ObservableDataSet<?>
     * @param dsCapacity
     *            ObservableDataSet<?>
     * @param bDynamic boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> LLVR(ObservableDataSet<?> dsPrice, ObservableDataSet<?> dsFrequency, ObservableDataSet<?> dsCapacity, boolean bDynamic)
    {
        return LLV.SINGLETON.calculate(dsPrice, dsFrequency, dsCapacity, bDynamic);
    }

    /**
     * <code>LSEARCH</code>
     * 
     * @param ds
     *            ObservableDataSet<?>
     * @param dTarget
     *            double
     * @param nBoundIncremental
     *            int
     * @return int
     */
    public static final int LSEARCH(ObservableDataSet<?> ds, double dTarget, int nBoundIncremental)
    {
        return LSEARCH.SINGLETON.search(ds, dTarget, nBoundIncremental);
    }

    /**
     * <code>MAFORECAST</code>
     * 
     * @param nForecastNum
     *            int
     * @param nPeriod
     *            int
     * @param dsClosePriceSet
     *            ObservableDataSet<?>
     * @param dsOtherBindings
     *            ObservableDataSet<?>
     * @param bDynamic boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> MAFORECAST(int nForecastNum, int nPeriod, ObservableDataSet<?> dsClosePriceSet, ObservableDataSet<?> dsOtherBindings, boolean bDynamic)
    {
        return (ObservableDataSet<?>) MAFORECAST.g_uniqueInstance.executeAsync(new Object[] {nForecastNum, nPeriod}, dsClosePriceSet);
    }

    /**
     * <code>MAX</code>
     * 
     * @param dsDrawing
     *            OberservableDataSet<?>
     * @return double
     */
    public static final double MAX(ObservableDataSet<?> dsDrawing)
    {
        return MAX.g_uniqueInstance.calculate(dsDrawing);
    }

    /**
     * <code>MAXSET</code>
     * 
     * @param dsDrawing
     *            ObservableDataSet<?>
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> MAXSET(ObservableDataSet<?> dsDrawing)
    {
        return (ObservableDataSet<?>) MAX.g_uniqueInstance.execute(null, dsDrawing);
    }

    /**
     * <code>MIN</code>
     * 
     * @param dsDrawing
     *            ObservableDataSet<?>
     * @return double
     */
    public static final double MIN(ObservableDataSet<?> dsDrawing)
    {
        return MIN.g_uniqueInstance.calculate(dsDrawing);
    }

    /**
     * <code>MINSET</code>
     * 
     * @param dsDrawing
     *            ObservableDataSet<?>
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> MINSET(ObservableDataSet<?> dsDrawing)
    {
        return (ObservableDataSet<?>) MIN.g_uniqueInstance.execute(null, dsDrawing);
    }

    /**
     * <code>MINUS</code>
     * 
     * @param dsObservableData1
     *            ObservableDataSet<?>
     * @param dsObservableData2
     *            ObservableDataSet<?>
     * @param bDynamic boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> MINUS(ObservableDataSet<?> dsObservableData1, ObservableDataSet<?> dsObservableData2, boolean bDynamic)
    {
        // MINUS2 takes an empty binding array, and both operands are passed in order.
        ObservableDataSet<?> result = bDynamic ? MINUS2.SINGLETON.execute(new Object[] {}, dsObservableData1, dsObservableData2) : MINUS2.SINGLETON.executeAsync(
            new Object[] {}, dsObservableData1, dsObservableData2);
        result.setLimit(IDataSet.LAST_DATUM);
        return result;
    }

    /**
     * <code>MINUSV</code>
     * 
     * @param adsObservableDatumSet
     *            ObservableDataSet<?>
     * @param bDynamic boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> MINUSV(ObservableDataSet<?>[] adsObservableDatumSet, boolean bDynamic)
    {
        return (ObservableDataSet<?>) MINUSV.SINGLETON.execute(null, adsObservableDatumSet);
    }

    /**
     * <code>MIN_MAX</code>
     * 
     * @param dsInput
     *            ObservableDataSet<?>
     * @return double[]
     */
    public static final double[] MIN_MAX(ObservableDataSet<?> dsInput)
    {
        return MIN_MAX.SINGLETON.calculate(dsInput);
    }

    /**
     * <code>MIN_MAX_ABS</code>
     * 
     * @param dsInput
     *            ObservableDataSet<?>
     * 
     * @return double[]
     */
    public static final double[] MIN_MAX_ABS(ObservableDataSet<?> dsInput)
    {
        double[] adResult = MIN_MAX.SINGLETON.calculate(dsInput);
        int nPaddingSize = 0;
        // The || chain short-circuits, so nPaddingSize is only assigned when both padding group
        // indexes are set. When either index is -1 it stays 0 and is not used.
        if ((dsInput.getMaxPaddingGroupIndex() == -1) || (dsInput.getMinPaddingGroupIndex() == -1) || ((nPaddingSize = dsInput.getPaddingGroupSize()) == 1))
        {
            // Slots 2 and 3 of the result are shifted by the data set offset, so the array must
            // have at least four entries. With an offset of 100 each slot grows by 100.
            adResult[2] += dsInput.getOffset();
            adResult[3] += dsInput.getOffset();
        } else
        {
            // With grouped padding the shift is offset times group size. An offset of 100 with a
            // group size of 3 adds 300 to slots 2 and 3.
            adResult[2] += (dsInput.getOffset() * nPaddingSize);
            adResult[3] += (dsInput.getOffset() * nPaddingSize);
        }
        return adResult;
    }

    /**
     * <code>MMA</code>
     * 
     * @param nPeriod
     *            int
     * @param dsOperand1
     *            ObservableDataSet<?>
     * @param dsOtherBindings
     *            ObservableDataSet<?>
     * @param bDynamic boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> MMA(int nPeriod, ObservableDataSet<?> dsOperand1, ObservableDataSet<?> dsOtherBindings, boolean bDynamic)
    {
        ObservableDataSet<?> result = bDynamic ? MMA.SINGLETON.execute(new Object[] {nPeriod}, dsOperand1) : MMA.SINGLETON.executeAsync(new Object[] {nPeriod}, dsOperand1);
        result.setLimit(IDataSet.LAST_DATUM);
        return result;
    }

    /**
     * <code>MTM</code>
     * 
     * @param nPeriod
     *            int
     * @param oDataSet
     *            ObservableDataSet<?>
     * @param bDynamic boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> MTM(int nPeriod, ObservableDataSet<?> oDataSet, boolean bDynamic)
    {
        // A true bDynamic runs execute, and false runs executeAsync.
        return (ObservableDataSet<?>) (bDynamic ? MTM3.g_uniqueInstance.execute(new Object[] {nPeriod}, oDataSet) : MTM3.g_uniqueInstance.executeAsync(new Object[] {nPeriod},
            oDataSet));
    }

    /**
     * <code>MULTIPLYV</code>
     * 
     * @param adsObservableDatumSet
     *            ObservableDataSet<?>[]
     * @param bDynamic boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> MULTIPLYV(ObservableDataSet<?>[] adsObservableDatumSet, boolean bDynamic)
    {
        return (ObservableDataSet<?>) MULTIPLYV.getInstance().execute(null, adsObservableDatumSet);
    }

    /**
     * <code>NUMPRECISION2STR</code>
     * 
     * @param dX
     *            double
     * @param nPrecision
     *            int
     * @return String
     */
    public static final String NUMPRECISION2STR(double dX, int nPrecision)
    {
        NumberFormat fnt = DEFUALT_FNT;
        // The current maximum is saved before the try. Restoring it relies on this value being
        // read before setMaximumFractionDigits runs.
        int maxFactionDigits = fnt.getMaximumFractionDigits();
        try
        {
            // The shared formatter is changed only for this one call. 3.14159 with precision 2
            // becomes 3.14, with grouping and the decimal separator taken from the default locale.
            // A negative precision is treated as zero by NumberFormat.
            fnt.setMaximumFractionDigits(nPrecision);
            return fnt.format(dX);
        } finally
        {
            // The old maximum is put back in finally, so the shared formatter keeps its previous
            // setting even when format throws.
            fnt.setMaximumFractionDigits(maxFactionDigits);
        }
    }

    /**
     * <code>OBV</code> (On Balance Volume)
     * 
     * @param nPeriod
     *            int
     * @param dsOpenPrices
     *            the open price data set
     * @param dsClosePrices
     *            the close price data set
     * @param dsVolumes
     *            the volume data set
     * @param bDynamic boolean
     * @return ObservableDataSet
     */
    public static final ObservableDataSet<?> OBV(int nPeriod, ObservableDataSet<?> dsOpenPrices, ObservableDataSet<?> dsClosePrices, ObservableDataSet<?> dsVolumes, boolean bDynamic)
    {
        ObservableDataSet<?> result = bDynamic ? OBV.SINGLETON.execute(new Object[] {nPeriod}, dsOpenPrices, dsClosePrices) : OBV.SINGLETON.executeAsync(
            new Object[] {nPeriod}, dsOpenPrices, dsClosePrices);
        result.setLimit(IDataSet.LAST_DATUM);
        return result;
    }

    /**
     * <code>PARAMETRICLINE</code>
     * 
     * @param dX1
     *            double
     * @param dY1
     *            double
     * @param dX2
     *            double
     * @param dY2
     *            double
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> PARAMETRICLINE(double dX1, double dY1, double dX2, double dY2)
    {
        // With no lower-bound set, the call goes through the five-argument form.
        return PARAMETRICLINE(dX1, dY1, dX2, dY2, null);
    }

    /**
     * <code>PARAMETRICT</code>
     * 
     * @param randLine
     *            double
     * @param dOriginalX2
     *            double
     * @param dnewX
     *            double
     * @return double
     */
    public static final double PARAMETRICT(double randLine, double dOriginalX2, double dnewX)
    {
        return LINE.SINGLETON.solveParametricT(randLine, dOriginalX2, dnewX);
    }

    /**
     * <code>PARAMETRICX</code>
     * 
     * @param randLine
     *            double
     * @param dDeltaX
     *            double
     * @param dParamterT
     *            double
     * @return double
     */
    public static final double PARAMETRICX(double randLine, double dDeltaX, double dParamterT)
    {
        return LINE.SINGLETON.solveParametricX(randLine, dDeltaX, dParamterT);
    }

    /**
     * <code>PARAMETRICY</code>
     * 
     * @param randLine
     *            double
     * @param dDeltaY
     *            double
     * @param dParamterT
     *            double
     * @return double
     */
    public static final double PARAMETRICY(double randLine, double dDeltaY, double dParamterT)
    {
        return LINE.SINGLETON.solveParametricY(randLine, dDeltaY, dParamterT);
    }

    /**
     * <code>PERPENDICULARSPLIT</code>
     * 
     * @param dsLineBasedGeometry
     *            ObservableDataSet<?>
     * @param ratio
     *            double
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> PERPENDICULARSPLIT(ObservableDataSet<?> dsLineBasedGeometry, double ratio)
    {
        // The flag passed as true is fixed for every call through this method.
        return PERPENDICULARSPLITLINE.SINGLETON.calculatePerpendiculatorSplitLine(dsLineBasedGeometry, ratio, true);
    }

    /**
     * <code>POINTINDEXEDSLOPELINE</code>
     * 
     * @param dsModel
     *            ObservableDataSet<?>
     * @param nPivotIdx
     *            int
     * @param dsSlope
     *            ObservableDataSet<?>
     * @param dbPivotValue
     *            ObservableDataSet<?>
     * @param dsLowerBound
     *            ObservableDataSet<?>
     * @param nDirectionType
     *            byte
     * @param bCreateLower
     *            boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> POINTINDEXEDSLOPELINE(ObservableDataSet<?> dsModel, int nPivotIdx, ObservableDataSet<?> dsSlope, ObservableDataSet<?> dbPivotValue,
        ObservableDataSet<?> dsLowerBound, byte nDirectionType, boolean bCreateLower)
    {
        return POINTINDEXEDSLOPELINE(dsModel, DataSets.DoubleArrayFactory.createDoubleSingle(nPivotIdx), dsSlope, dbPivotValue, dsLowerBound, nDirectionType, bCreateLower);
    }

    /**
     * <code>POINTSLOPELINE</code>
     * 
     * @param dX1
     *            double
     * @param dY1
     *            double
     * @param dsSlope
     *            ObservableDataSet<?>
     * @param dsLowerBound
     *            ObservableDataSet<?>
     * @param dsUpperBound
     *            ObservableDataSet<?>
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> POINTSLOPELINE(double dX1, double dY1, ObservableDataSet<?> dsSlope, ObservableDataSet<?> dsLowerBound, ObservableDataSet<?> dsUpperBound)
    {
        ObservableDataSet<?> dsModelDomain = DataSets.DoubleArrayFactory.createDoubleSingle(dX1);
        ObservableDataSet<?> dsModelRange = DataSets.DoubleArrayFactory.createDoubleSingle(dY1);
        // Mode 0 equals PSF_DOMAIN_VALUE, while SLOPELINE uses 2, which equals PSF_SLOPE_ONLY. The
        // point is wrapped as single-value sets so the line can be created with createSync.
        return LINEPOINTSLOPE.g_uniqueInstance.createSync((byte) 0, dsModelDomain, dsModelRange, dsSlope, dsLowerBound, dsUpperBound);
    }

    /**
     * <code>POLYLINE</code>
     * 
     * @param dX
     *            double[]
     * @param dY
     *            double[]
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> POLYLINE(double[] dX, double[] dY)
    {
        // The trailing pair is the same as in IMAGE and SINE, and there are no other bindings.
        return POLYLINE.g_uniqueInstance.createEntityFromAllNumeric(dX, dY, -2.147483648E9, -2.147483648E9, null);
    }

    /**
     * <code>PROJECTIONLINE</code>
     * 
     * @param dsModel
     *            ObservableDataSet<?>
     * @param nSubSampling
     *            int
     * @param nStartModelPos
     *            int
     * @param nDirectionType
     *            byte
     * @param nInterval
     *            double
     * @param nIntervalMoveType
     *            byte
     * @param bCreateLower
     *            boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> PROJECTIONLINE(ObservableDataSet<?> dsModel, int nSubSampling, int nStartModelPos, byte nDirectionType, double nInterval, byte nIntervalMoveType,
        boolean bCreateLower)
    {
        // The arguments are reordered for LINE: direction comes before the start position, and a
        // fixed byte 1 sits between them and the subsampling.
        return LINE.SINGLETON.createProjectionLine(dsModel, nDirectionType, nStartModelPos, (byte) 1, nSubSampling, nInterval, nIntervalMoveType, bCreateLower);
    }

    /**
     * <code>PTOVALBINTERSECT</code>
     * 
     * @param dX
     *            double
     * @param dY
     *            double
     * @param dX1
     *            double
     * @param dY1
     *            double
     * @param dX2
     *            double
     * @param dY2
     *            double
     * @param dMaximumDistance
     *            double
     * @param dStart
     *            double
     * @return byte
     */
    public static final byte PTOVALBINTERSECT(double dX, double dY, double dX1, double dY1, double dX2, double dY2, double dMaximumDistance, double dStart)
    {
        // These turn the bounding box into half-widths, and the center then sits at corner one
        // plus those halves. The box (0,0)-(10,4) gives radii 5 and 2 and center (5,2). A box
        // given right-to-left yields negative radii, which is harmless because they are only used
        // squared.
        final double dR1 = (dX2 - dX1) / 2;
        final double dR2 = (dY2 - dY1) / 2;
        return PTOVALINTERSECT(dX, dY, dX1 + dR1, dY1 + dR2, dR1, dR2, dMaximumDistance, dStart);
    }

    /**
     * <code>PTOVALINTERSECT</code>
     * 
     * @param dX
     *            double
     * @param dY
     *            double
     * @param dcX
     *            double
     * @param dcY
     *            double
     * @param dR1
     *            double
     * @param dR2
     *            double
     * @param dMaximumDistance
     *            double
     * @param dStart
     *            double
     * @return byte
     */
    public static final byte PTOVALINTERSECT(double dX, double dY, double dcX, double dcY, double dR1, double dR2, double dMaximumDistance, double dStart)
    {
        // the given distance is ignored; the point must lie within 5% of the ellipse boundary
        dMaximumDistance = 1;
        // The sum is the ellipse equation with the point put in, normalised so the boundary gives
        // exactly 1. Center (5,2) with radii 5 and 2 gives 1 for the point (10,2), so it counts as
        // a hit. The center itself gives 0 and is a miss. A zero radius makes a term Infinity, or
        // NaN when the offset on that axis is also zero, and both end up returning -1.
        final double dDistance = Math.abs((SQUARE(dX - dcX) / SQUARE(dR1) + SQUARE(dY - dcY) / SQUARE(dR2)));
        // Both bounds are exclusive, so only values strictly between 0.95 and 1.05 count as a hit.
        // A NaN sum fails both comparisons and falls through to -1.
        if (dDistance > (dMaximumDistance * 0.95) && dDistance < (dMaximumDistance * 1.05)) { return 0; }
        // A hit returns 0, which is none of the INTERSECTION codes declared above. A miss returns
        // -1, which equals NO_INTERSECTION.
        return -1;
    }

    /**
     * <code>PTSIMILAR</code>
     * 
     * @param x1
     *            double
     * @param y1
     *            double
     * @param x3
     *            double
     * @param y3
     *            double
     * @param dTolX
     *            double
     * @param dTolY
     *            double
     * @return boolean
     */
    public static final boolean PTSIMILAR(double x1, double y1, double x3, double y3, double dTolX, double dTolY)
    {
        // Both axes must match within their own strict tolerance. A difference exactly equal to
        // the tolerance fails.
        return SIMILAR(x1, x3, dTolX) && SIMILAR(y1, y3, dTolY);
    }

    /**
     * <code>PVT</code>
     * 
     * @param dsClosePrices
     *            ObservableDataSet<?>
     * @param dsVolumes
     *            ObservableDataSet<?>
     * @param dsOtherBindings
     *            ObservableDataSet<?>
     * @param bDynamic boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> PVT(ObservableDataSet<?> dsClosePrices, ObservableDataSet<?> dsVolumes, ObservableDataSet<?> dsOtherBindings, boolean bDynamic)
    {
        ObservableDataSet<?> result = bDynamic ? PVT.SINGLETON.execute(new Object[] {}, dsClosePrices, dsVolumes) : PVT.SINGLETON.executeAsync(new Object[] {}, dsClosePrices,
            dsVolumes);
        result.setLimit(IDataSet.LAST_DATUM);
        return result;
    }

    /**
     * <code>QSORT</code>
     * 
     * @param dsModel
     *            ObservableDataSet<?>
     * @param nSubSet
     *            int
     * @param cAsc
     *            byte
     * @param bDynamic boolean
     * @param nArrayIdx int
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> QSORT(ObservableDataSet<?> dsModel, int nSubSet, byte cAsc, boolean bDynamic, int nArrayIdx)
    {
        return QSORT(dsModel, null, nSubSet, cAsc, bDynamic, nArrayIdx);
    }

    /**
     * <code>RANGEBOUNDIN</code>
     * 
     * @param dValue
     *            double
     * @param dP1
     *            double
     * @param dP2
     *            double
     * @return boolean
     */
    public static final boolean RANGEBOUNDIN(double dValue, double dP1, double dP2)
    {
        // When dValue lies above dP1 the two swap, so dValue always holds the lower end and dP1
        // the upper. The order of the two ends does not matter to callers.
        if (dValue > dP1)
        {
            final double dTmp = dP1;
            dP1 = dValue;
            dValue = dTmp;
        }
        // Both ends are inclusive. RANGEBOUNDIN(5, 2, 3) swaps to the range 2..5 and returns true,
        // while any NaN makes it false.
        return (dValue <= dP2 && dP2 <= dP1);
    }

    /**
     * <code>RATIOLINE</code>
     * 
     * @param dsLineBasedGeometry
     *            ObservableDataSet<?>
     * @param dsOtherBinding
     *            ObservableDataSet<?>
     * @param dRatio
     *            double
     * @param nTrailingStop
     *            byte
     * @param bHorizontalToVertical
     *            boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> RATIOLINE(ObservableDataSet<?> dsLineBasedGeometry, ObservableDataSet<?> dsOtherBinding, double dRatio, byte nTrailingStop,
        boolean bHorizontalToVertical)
    {
        // The minimum ratio defaults to -1.0.
        return RATIOLINE.SINGLETON.createRatioLine(dsLineBasedGeometry, dsOtherBinding, dRatio, -1.0, nTrailingStop, bHorizontalToVertical);
    }

    /**
     * <code>RECT</code>
     * 
     * @param dX1
     *            double
     * @param dY1
     *            double
     * @param dX2
     *            double
     * @param dY2
     *            double
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> RECT(double dX1, double dY1, double dX2, double dY2)
    {
        // Both x values are truncated toward zero, and the y values stay double.
        return RECT.SINGLETON.createRect((int) dX1, dY1, (int) dX2, dY2);
    }

    /**
     * <code>RECTBOUND</code>
     * 
     * @param dX
     *            double
     * @param dY
     *            double
     * @param dLeft
     *            double
     * @param dTop
     *            double
     * @param dRight
     *            double
     * @param dBottom
     *            double
     * @return boolean
     */
    public static final boolean RECTBOUND(double dX, double dY, double dLeft, double dTop, double dRight, double dBottom)
    {
        // Y is taken to grow upward, so top must be at least y and y at least bottom, all
        // inclusive. With left 0, right 10, top 5 and bottom 0, the point (10,0) is inside. A top
        // below the bottom rejects every point.
        return (dLeft <= dX && dX <= dRight && dTop >= dY && dY >= dBottom);
    }

    /**
     * <code>REF</code>
     * 
     * @param dsTarget
     *            ObservableDataSet<?>
     * @param nHisIndex
     *            int
     * @param nDefaultIndex
     *            int
     * @return double
     */
    public static final double REF(ObservableDataSet<?> dsTarget, int nHisIndex, int nDefaultIndex)
    {
        // False selects the relative form of REF, and REFABS passes true.
        return REF.SINGLETON.calculate(dsTarget, nHisIndex, nDefaultIndex, false);
    }

    /**
     * <code>REFABS</code>
     * 
     * @param dsTarget
     *            ObservableDataSet<?>
     * @param nHisIndex
     *            int
     * @param nDefaultIndex
     *            int
     * @return double
     */
    public static final double REFABS(ObservableDataSet<?> dsTarget, int nHisIndex, int nDefaultIndex)
    {
        return REF.SINGLETON.calculate(dsTarget, nHisIndex, nDefaultIndex, true);
    }

    /**
     * <code>ROC</code>
     * 
     * @param nPeriod
     *            (integer)
     * @param dsTarget
     *            (value)
     * @param bPreValidate boolean
     * @return ObservableDataSet
     */
    public static final ObservableDataSet<?> ROC(int nPeriod, ObservableDataSet<?> dsTarget, boolean bPreValidate)
    {
        // A true bPreValidate runs execute, and false runs executeAsync.
        ObservableDataSet<?> result = bPreValidate ? ROC.SINGLETON.execute(new Object[] {nPeriod}, dsTarget) : ROC.SINGLETON.executeAsync(new Object[] {nPeriod}, dsTarget);
        result.setLimit(IDataSet.LAST_DATUM);
        return result;
    }

    /**
     * <code>ROTATELINE</code>
     * 
     * @param dsOtherBinding
     *            ObservableDataSet<?>
     * @param dDegree
     *            double
     * @param bRotateLeft
     *            boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> ROTATELINE(ObservableDataSet<?> dsOtherBinding, double dDegree, boolean bRotateLeft)
    {
        return ROTATELINE.SINGLETON.calculateRotateLine(dsOtherBinding, dDegree, bRotateLeft);
    }

    /**
     * <code>RSI</code> (Relative Strength Index)
     * 
     * @param nPeriod
     *            the period
     * @param dsClosePrices
     *            the close price data set
     * @param dsOtherBinding
     *            ObservableDataSet<?>
     * @param bDynamic boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> RSI(int nPeriod, ObservableDataSet<?> dsClosePrices, ObservableDataSet<?> dsOtherBinding, boolean bDynamic)
    {
        // A true bDynamic runs execute, and false runs executeAsync, the same mapping as in EMA.
        ObservableDataSet<?> result = bDynamic ? RSI2.SINGLETON.execute(new Object[] {nPeriod}, dsClosePrices) : RSI2.SINGLETON.executeAsync(new Object[] {nPeriod}, dsClosePrices);
        result.setLimit(IDataSet.LAST_DATUM);
        return result;
    }

    /**
     * <code>SAR</code> (Stop and Reverse)
     * 
     * @param fInitAccelFactor
     *            float
     * @param fAccelFactor
     *            float
     * @param dsHigh
     *            the high data
     * @param dsLow
     *            the low data
     * @param bDynamic boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> SAR(float fInitAccelFactor, float fAccelFactor, ObservableDataSet<?> dsHigh, ObservableDataSet<?> dsLow, boolean bDynamic)
    {
        // The two factors are boxed as Float values in the binding, the initial factor first.
        return (ObservableDataSet<?>) (bDynamic ? SAR.g_uniqueInstance.execute(new Object[] {fInitAccelFactor, fAccelFactor}, dsHigh, dsLow) : SAR.g_uniqueInstance.executeAsync(
            new Object[] {fInitAccelFactor, fAccelFactor}, dsHigh, dsLow));
    }

    /**
     * <code>SIMILAR</code>
     * 
     * @param dOriginalX2
     *            double
     * @param dnewX
     *            double
     * @param dSimilarformatter
     *            double
     * @return boolean
     */
    public static final boolean SIMILAR(double dOriginalX2, double dnewX, double dSimilarformatter)
    {
        // The tolerance is strict. 1.0 and 1.05 with tolerance 0.1 match, a zero tolerance never
        // matches, and NaN never matches.
        return Math.abs(dOriginalX2 - dnewX) < dSimilarformatter;
    }

    /**
     * <code>SIN</code> Sine function
     * 
     * @param dX
     *            double
     * @param dAngle
     *            double
     * @return double
     */
    public static final double SIN(double dX, double dAngle)
    {
        return Math.sin(FunctionUtilities.toRadian(dAngle));
    }

    /**
     * <code>SINE</code>
     * 
     * @param dX1
     *            double
     * @param dY1
     *            double
     * @param dX2
     *            double
     * @param dY2
     *            double
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> SINE(double dX1, double dY1, double dX2, double dY2)
    {
        // Both corners are numeric. The trailing pair equals Integer.MIN_VALUE as doubles.
        return SINE.g_uniqueInstance.createEntityFromAllNumeric(dX1, dY1, dX2, dY2, -2.147483648E9, -2.147483648E9, null);
    }

    /**
     * <code>SLOPE</code>
     * 
     * @param dX1
     *            double
     * @param dY1
     *            double
     * @param dX2
     *            double
     * @param dY2
     *            double
     * @return double
     */
    public static final double SLOPE(double dX1, double dY1, double dX2, double dY2)
    {
        return LINE.SINGLETON.solveSlope(dX1, dY1, dX2, dY2);
    }

    /**
     * <code>SLOPELINE</code>
     * 
     * @param dX1
     *            double
     * @param dY1
     *            double
     * @param dsSlope
     *            ObservableDataSet<?>
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> SLOPELINE(double dX1, double dY1, ObservableDataSet<?> dsSlope)
    {
        ObservableDataSet<?> dsModelDomain = DataSets.DoubleArrayFactory.createDoubleSingle(dX1);
        ObservableDataSet<?> dsModelRange = DataSets.DoubleArrayFactory.createDoubleSingle(dY1);
        // Mode 2 equals PSF_SLOPE_ONLY. The lower and upper bound sets are passed as null.
        return LINEPOINTSLOPE.g_uniqueInstance.createSync((byte) 2, dsModelDomain, dsModelRange, dsSlope, null, null);
    }

    /**
     * <code>SLOPESYNC</code>
     * 
     * @param dsLine
     *            ObservableDataSet<?>
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> SLOPESYNC(ObservableDataSet<?> dsLine)
    {
        return (ObservableDataSet<?>) LINESLOPE.g_uniqueInstance.execute(null, dsLine);
    }

    /**
     * <code>SMA</code> (Simple Moving Average)
     * 
     * @param nPeriod
     *            the period
     * @param dsClosePrices
     *            the close price data set
     * @return ObservableDataSet
     * @deprecated
     * 
     */
    @Deprecated
    public static final ObservableDataSet<?> SMA(int nPeriod, ObservableDataSet<?> dsClosePrices)
    {
        // The deprecated form always runs dynamically and has no other binding.
        return SMA(nPeriod, dsClosePrices, null, true);
    }

    /**
     * <code>SQUARE</code>
     * 
     * @param dX
     *            double
     * @return double
     */
    public static final double SQUARE(double dX)
    {
        // For |dX| above about 1.34e154 the product overflows to Infinity, and NaN stays NaN.
        return dX * dX;
    }

    /**
     * <code>STDDEVS</code>
     * 
     * @param nDeviation
     *            int
     * @param nPeriod
     *            int
     * @param dsTarget
     *            ObservableDataSet<?>
     * @param dsOtherBindings
     *            ObservableDataSet<?>
     * @param bDynamic boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> STDDEVS(int nDeviation, int nPeriod, ObservableDataSet<?> dsTarget, ObservableDataSet<?> dsOtherBindings, boolean bDynamic)
    {
        // The deviation is bound before the period.
        ObservableDataSet<?> result = bDynamic ? STDDEVS2.SINGLETON.execute(new Object[] {nDeviation, nPeriod}, dsTarget) : STDDEVS2.SINGLETON.executeAsync(new Object[] {
            nDeviation, nPeriod}, dsTarget);
        result.setLimit(IDataSet.LAST_DATUM);
        return result;
    }

    /**
     * <code>SUM</code>
     * 
     * @param dsModel
     *            ObservableDataSet<?>
     * @return double
     */
    public static final double SUM(ObservableDataSet<?> dsModel)
    {
        return SUM.SINGLETON.calculate(dsModel);
    }

    /**
     * <code>TAN</code>
     * 
     * @param dX
     *            double
     * @param dAngle
     *            double
     * @return double
     */
    public static final double TAN(double dX, double dAngle)
    {
        // Even at a right angle Math.tan returns a large finite value rather than infinity,
        // because π/2 has no exact double.
        return Math.tan(FunctionUtilities.toRadian(dAngle));
    }

    /**
     * <code>TEXT</code>
     * 
     * @param dX1
     *            double
     * @param dY1
     *            double
     * @param dX2
     *            double
     * @param dY2
     *            double
     * @param boTextProvider
     *            Binding<?, String>
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> TEXT(double dX1, double dY1, double dX2, double dY2, Binding<?, String> boTextProvider)
    {
        return TEXT(dX1, dY1, dX2, dY2, boTextProvider, null);
    }

    /**
     * <code>TEXT</code>
     * 
     * @param dX1
     *            double
     * @param dY1
     *            double
     * @param dX2
     *            double
     * @param dY2
     *            double
     * @param strText
     *            String
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> TEXT(double dX1, double dY1, double dX2, double dY2, String strText)
    {
        // A String argument ends in the Object/Font overload with no font, because no String/Font
        // overload exists.
        return TEXT(dX1, dY1, dX2, dY2, strText, null);
    }

    /**
     * <code>TEXT</code>
     * 
     * @param dX
     *            double
     * @param dsY
     *            ObservableDataSet<?>
     * @param oText
     *            Object
     * @param fntText
     *            Font
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> TEXT(double dX, ObservableDataSet<?> dsY, Object oText, Font fntText)
    {
        // The x value and dsY are each given twice, so both ends share one position. Text and font
        // travel together in a single binding array.
        return TEXT.g_uniqueInstance.createEntityFromValueDynamic(dX, dX, dsY, dsY, 1.0, 1.0, new Object[] {
            oText, fntText}, null);
    }

    /**
     * <code>TEXT</code>
     * 
     * @param dX1
     *            double
     * @param dY1
     *            double
     * @param dX2
     *            double
     * @param dY2
     *            double
     * @param strText
     *            Object
     * @param fntText
     *            Font
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> TEXT(double dX1, double dY1, double dX2, double dY2, Object strText, Font fntText)
    {
        // Both x values are truncated toward zero, and the y values stay double.
        return TEXT.g_uniqueInstance.create((int) dX1, dY1, (int) dX2, dY2, strText, fntText);
    }

    /**
     * <code>TWOLINEDISTANCE</code>
     * 
     * @param dsLineGeometry1
     *            ObservableDataSet<?>
     * @param dsLineGeometry2
     *            ObservableDataSet<?>
     * @param cDirection
     *            byte
     * @return double
     */
    public static final double TWOLINEDISTANCE(ObservableDataSet<?> dsLineGeometry1, ObservableDataSet<?> dsLineGeometry2, byte cDirection)
    {
        return LINE.SINGLETON.calculateTwoLineDistance(dsLineGeometry1, dsLineGeometry2, (byte) cDirection);
    }

    /**
     * <code>UNADJUSTEDCEILINGEARCH</code>
     * 
     * @param ds
     *            ObservableDataSet<?>
     * @param dTarget
     *            double
     * @return int
     */
    public static final int UNADJUSTEDCEILINGEARCH(ObservableDataSet<?> ds, double dTarget)
    {
        return BSEARCH.SINGLETON.unadjustedCeilingSearch(ds, dTarget);
    }

    /**
     * <code>UNADJUSTEDFLOORSEARCH</code>
     * 
     * @param ds
     *            ObservableDataSet<?>
     * @param dTarget
     *            double
     * @return int
     */
    public static final int UNADJUSTEDFLOORSEARCH(ObservableDataSet<?> ds, double dTarget)
    {
        return BSEARCH.SINGLETON.unadjustedFloorSearch(ds, dTarget);
    }

    /**
     * <code>UNIQUE</code>
     * 
     * @param dsParam
     *            ObservableDataSet<?>
     * @param bSort boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> UNIQUE(ObservableDataSet<?> dsParam, boolean bSort)
    {
        // The boolean is turned into the Integer 1 or 0 in the binding.
        return UNIQUE.SINGLETON.execute(new Object[] {bSort ? 1 : 0}, dsParam);
    }

    /**
     * VolumeByPrice
     * 
     * @param dsPrice ObservableDataSet<?>
     * @param dsVolFlow ObservableDataSet<?>
     * @param dsSyncDomain ObservableDataSet<?>
     * @param dPriceBarWidth double
     * @param nInvalidValue int
     * @param nResamplingInterval int
     * @param bCollateHead boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> VOLUMEBYPRICE(ObservableDataSet<?> dsPrice, ObservableDataSet<?> dsVolFlow, ObservableDataSet<?> dsSyncDomain, double dPriceBarWidth,
        int nInvalidValue, int nResamplingInterval, boolean bCollateHead)
    {
        VOLUMEBYPRICE main = VOLUMEBYPRICE.SINGLETON;
        // With bCollateHead set, the bar width becomes the binding and the sync domain is passed
        // as a third input rather than read here.
        if (bCollateHead) { return (ObservableDataSet<?>) main.execute(new Object[] {dPriceBarWidth}, dsPrice, dsVolFlow, dsSyncDomain); }
        // This path reads the first two values of dsSyncDomain as an int range, so the set must
        // hold at least two values.
        return main.calculate(null, dsPrice, dsVolFlow, null, dPriceBarWidth, (int) dsSyncDomain.getDatum2I(0), (int) dsSyncDomain.getDatum2I(1));
    }

    /**
     * <code>WILLIAMR</code> (Larry Williams R)
     * 
     * @param nPeriod
     *            int
     * @param dsHighPrices
     *            the high price data set
     * @param dsLowPrices
     *            the low price data set
     * @param dsClosePrices
     *            the close price data set
     * @param dsOtherBindings
     *            ObservableDataSet<?>
     * @param bDynamic boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> WILLIAMR(int nPeriod, ObservableDataSet<?> dsHighPrices, ObservableDataSet<?> dsLowPrices, ObservableDataSet<?> dsClosePrices,
        ObservableDataSet<?> dsOtherBindings, boolean bDynamic)
    {
        // WILLIAMR takes four sources: the primary set (close), then high, low and close.
        ObservableDataSet<?> result = bDynamic ? WILLIAMR.SINGLETON.execute(new Object[] {nPeriod}, dsClosePrices, dsHighPrices, dsLowPrices, dsClosePrices) : WILLIAMR.SINGLETON.executeAsync(
            new Object[] {nPeriod}, dsClosePrices, dsHighPrices, dsLowPrices, dsClosePrices);
        result.setLimit(IDataSet.LAST_DATUM);
        return result;
    }

    /**
     * <code>WMA</code> (Weighted Moving Average)
     * 
     * @param nPeriod
     *            int
     * @param dsClosePrices
     *            the close price data set
     * @param dsOtherBindings
     *            ObservableDataSet<?>
     * @param bDynamic boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> WMA(int nPeriod, ObservableDataSet<?> dsClosePrices, ObservableDataSet<?> dsOtherBindings, boolean bDynamic)
    {
        // The period is passed to WMA2 directly rather than wrapped in an Object array.
        return (ObservableDataSet<?>) (bDynamic ? WMA2.g_uniqueInstance.execute(nPeriod, dsClosePrices) : WMA2.g_uniqueInstance.executeAsync(nPeriod, dsClosePrices));
    }

    public static final ObservableDataSet<?> WRAP2PT(double x, double y)
    {
        return BasicCalculator.getInstance().wrap2Point(x, y);
    }

    public static synchronized void initFunctionBinding()
    {
        // The flag is tested and set inside the same synchronized method, so concurrent callers
        // register the functions only once. It is set only after the last registration. If any
        // registration throws, the next call starts again from the first one.
        if (g_bFxBindingInitialized) { return; }
        BindingContext bindingContext = Bindings.getDefaultContext();
        registerSetFunction(bindingContext, ADD.SINGLETON);
        registerSetFunction(bindingContext, DIVIDE.SINGLETON);
        registerSetFunction(bindingContext, MINUS2.SINGLETON);
        registerSetFunction(bindingContext, PCT.SINGLETON);
        registerSetFunction(bindingContext, ADVOL.SINGLETON);
        // new SMA3() and new WMA2() register fresh instances here. They are not the
        // g_uniqueInstance objects that the SMA and WMA wrappers call.
        registerSetFunction(bindingContext, new SMA3());
        registerSetFunction(bindingContext, EMA2.SINGLETON);
        registerSetFunction(bindingContext, new WMA2());
        registerSetFunction(bindingContext, ROC.SINGLETON);
        registerSetFunction(bindingContext, BB.SINGLETON);
        registerSetFunction(bindingContext, BOLL2.SINGLETON);
        registerSetFunction(bindingContext, EMADiff.SINGLETON);
        registerSetFunction(bindingContext, EMADiff.LongPercentage.g_uniqueInstance);
        registerSetFunction(bindingContext, EMADiff.LongRatio.g_uniqueInstance);
        registerSetFunction(bindingContext, RSI2.SINGLETON);
        registerSetFunction(bindingContext, STDDEVS2.SINGLETON);
        registerSetFunction(bindingContext, BBI.SINGLETON);
        registerSetFunction(bindingContext, BIAS.SINGLETON);
        registerSetFunction(bindingContext, BR.SINGLETON);
        registerSetFunction(bindingContext, AR.SINGLETON);
        registerSetFunction(bindingContext, PVT.SINGLETON);
        registerSetFunction(bindingContext, OBV.SINGLETON);
        registerSetFunction(bindingContext, MMA.SINGLETON);
        registerSetFunction(bindingContext, SAR.g_uniqueInstance);
        registerSetFunction(bindingContext, DMI.DIPos.g_uniqueInstance);
        registerSetFunction(bindingContext, DMI.DINeg.g_uniqueInstance);
        registerSetFunction(bindingContext, DMI.ADX.g_uniqueInstance);
        registerSetFunction(bindingContext, DMI.ADXR.g_uniqueInstance);
        registerSetFunction(bindingContext, new CCI());
        registerSetFunction(bindingContext, ULT.g_uniqueInstance);
        registerSetFunction(bindingContext, new ENVELOPE());
        registerSetFunction(bindingContext, AVL2.g_uniqueInstance);
        registerSetFunction(bindingContext, KDJ_J.SINGLETON);
        registerSetFunction(bindingContext, FASTKD.SINGLETON);
        registerSetFunction(bindingContext, WILLIAMR.SINGLETON);
        registerSetFunction(bindingContext, new ATR());
        registerSetFunction(bindingContext, new CHAIKIN());
        registerSetFunction(bindingContext, new CMF());
        registerSetFunction(bindingContext, new COPPOCKCURVE());
        registerSetFunction(bindingContext, new EMV());
        registerSetFunction(bindingContext, new FRC());
        registerSetFunction(bindingContext, new KELT.C());
        registerSetFunction(bindingContext, new KELT.B());
        registerSetFunction(bindingContext, new MFI());
        registerSetFunction(bindingContext, new MASSINDEX());
        registerSetFunction(bindingContext, new PSY());
        registerSetFunction(bindingContext, new STOCHASTICRSI());
        registerSetFunction(bindingContext, new TRIX());
        registerSetFunction(bindingContext, new ADL());
        registerSetFunction(bindingContext, new PCHAN.U());
        registerSetFunction(bindingContext, new PCHAN.D());
        registerSetFunction(bindingContext, new PCHAN.C());
        registerSetFunction(bindingContext, new OBOS());
        registerSetFunction(bindingContext, new VHF());
        registerSetFunction(bindingContext, new DPO());
        registerSetFunction(bindingContext, new DIVERGENCE());
        registerSetFunction(bindingContext, new TDIV());
        registerSetFunction(bindingContext, new VWAP());
        registerSetFunction(bindingContext, new LIM());
        registerSetFunction(bindingContext, new LIA());
        registerSetFunction(bindingContext, new VOLATILITY());
        registerSetFunction(bindingContext, new MTM3());
        registerSetFunction(bindingContext, new ROC2());
        registerSetFunction(bindingContext, VOLUMEBYPRICE.SINGLETON);
        registerSetFunction(bindingContext, CQY.SINGLETON);
        registerSetFunction(bindingContext, CQYPARTIAL.SINGLETON);
        registerSetFunction(bindingContext, CQYCONFIG.SINGLETON);
        registerSetFunction(bindingContext, CQYAVERAGECOST.SINGLETON);
        registerSetFunction(bindingContext, TIME_UNION.SINGLETON);
        registerSetFunction(bindingContext, TIMESYNC2.SINGLETON);
        // One FILLSYNC instance is registered three times, under the modifiers NINFOA, NINFOB and
        // NINFOC, with the suffixes A, B and C. That gives the same function three distinct
        // symbols.
        FILLSYNC fillsync = FILLSYNC.SINGLETON;
        registerSetFunction("NINFOA", "A", bindingContext, fillsync);
        registerSetFunction("NINFOB", "B", bindingContext, fillsync);
        registerSetFunction("NINFOC", "C", bindingContext, fillsync);
        registerSetFunction(bindingContext, WRAP2PT.SINGLETON);
        g_bFxBindingInitialized = true;
    }

    private static void registerSetFunction(BindingContext bindingContext, Function.ISetFunction2 iSetFunction2)
    {
        // SINFO with no suffix is the default registration. Only the FILLSYNC entries use another
        // modifier and a suffix.
        registerSetFunction("SINFO", null, bindingContext, iSetFunction2);
    }

    /**
     * Creates a <code>ARC</code>
     * 
     * @param dX
     *            double
     * @param dY
     *            double
     * @param dR
     *            double
     * @param dRotateDegree
     *            double
     * @param nPivotAlignment
     *            byte
     * @param abPivotAlignmentVector
     *            byte[]
     * @param nStartDegreeBinder
     *            byte
     * @param nEndDegreeBinder
     *            byte
     * @param oOtherBindings
     *            ObservableDataSet<?>
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> ARC(double dX, double dY, double dR, double dRotateDegree, byte nPivotAlignment, byte[] abPivotAlignmentVector, byte nStartDegreeBinder,
        byte nEndDegreeBinder, ObservableDataSet<?> oOtherBindings)
    {
        return ARC.g_uniqueInstance.create((int) dX, dY, (int) dR, dRotateDegree, nPivotAlignment, abPivotAlignmentVector, nStartDegreeBinder, nEndDegreeBinder,
            oOtherBindings);
    }

    /**
     * Creates a <code>ARC</code>
     * 
     * @param dX
     *            double
     * @param dY
     *            double
     * @param dR
     *            double
     * @param dRotateDegree
     *            double
     * @param abPivotAlignmentVector
     *            byte[]
     * @param nEndDegreeBinder
     *            byte
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> ARC(double dX, double dY, double dR, double dRotateDegree, byte[] abPivotAlignmentVector, byte nEndDegreeBinder)
    {
        // The start binder is fixed at 1 and the type at CIRCLE_TYPE_ARBITRARY.
        return ARC(dX, dY, dR, dRotateDegree, CIRCLE_TYPE_ARBITRARY, abPivotAlignmentVector, (byte) 1, nEndDegreeBinder, null);
    }

    /**
     * <code>AVLLAST</code>
     * 
     * @param dsAmount
     *            ObservableDataSet<?>
     * @param dsVolume
     *            ObservableDataSet<?>
     * @param dsFrequency
     *            ObservableDataSet<?>
     * @param dsSlotIndex
     *            ObservableDataSet<?>
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> AVLLAST(ObservableDataSet<?> dsAmount, ObservableDataSet<?> dsVolume, ObservableDataSet<?> dsFrequency, ObservableDataSet<?> dsSlotIndex)
    {
        // In this data set form, amount goes before volume, matching the parameter order of this
        // method and not that of calculateAVL.
        return (ObservableDataSet<?>) AVL_N.g_uniqueInstance.execute(null, dsAmount, dsVolume, dsFrequency, dsSlotIndex);
    }

    /**
     * <code>BSEARCH</code>
     * 
     * @param ds
     *            ObservableDataSet<?>
     * @param dTarget
     *            double
     * @param targetEvaluator
     *            DoubleEvaluator
     * @return int
     */
    public static final int BSEARCH(ObservableDataSet<?> ds, double dTarget, DatumEvaluator.DoubleEvaluator targetEvaluator)
    {
        return BSEARCH.SINGLETON.search(ds, dTarget, targetEvaluator);
    }

    /**
     * <code>CEILINGSEARCH</code>
     * 
     * @param ds
     *            ObservableDataSet<?>
     * @param dTarget
     *            double
     * @param doEvaluator
     *            DoubleEvaluator
     * @return int
     */
    public static final int CEILINGSEARCH(ObservableDataSet<?> ds, double dTarget, DatumEvaluator.DoubleEvaluator doEvaluator)
    {
        return BSEARCH.SINGLETON.ceilingSearch(ds, dTarget, doEvaluator);
    }

    /**
     * <code>DOMAINDATA</code>
     * 
     * @param oDrawing
     *            ObservableDataSet<?>
     * @param nDependencyType
     *            int
     * @param nSideDefinition
     *            int
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> DOMAINDATA(ObservableDataSet<?> oDrawing, int nDependencyType, int nSideDefinition)
    {
        // The binding here carries two numbers, dependency type first.
        return (ObservableDataSet<?>) GEOMETRYFX.DOMAINDATA.g_uniqueInstance.execute(new Number[] {nDependencyType, nSideDefinition}, oDrawing);
    }

    /**
     * <code>FLOORSEARCH</code>
     * 
     * @param ds
     *            ObservableDataSet<?>
     * @param dTarget
     *            double
     * @param targetEvaluator
     *            DoubleEvaluator
     * @return int
     */
    public static final int FLOORSEARCH(ObservableDataSet<?> ds, double dTarget, DatumEvaluator.DoubleEvaluator targetEvaluator)
    {
        return BSEARCH.SINGLETON.floorSearch(ds, dTarget, targetEvaluator);
    }

    /**
     * <code>HALFARC</code>
     * 
     * @param dX
     *            double
     * @param dY
     *            double
     * @param dR
     *            double
     * @param dRotateDegree
     *            double
     * @param oOtherBindings
     *            ObservableDataSet<?>
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> HALFARC(double dX, double dY, double dR, double dRotateDegree, ObservableDataSet<?> oOtherBindings)
    {
        // This is the same half arc as the four-argument form, but it keeps the caller's other
        // bindings.
        return ARC(dX, dY, dR, dRotateDegree, CIRCLE_TYPE_ARBITRARY, null, (byte) 1, (byte) -1, oOtherBindings);
    }

    /**
     * <code>LINEARREGRESSION</code>
     * 
     * @param dsDataSet
     *            ObservableDataSet<?>
     * @param dYLowerBound
     *            double
     * @param dYUpperBound
     *            double
     * @param bExtendBinder
     *            byte
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> LINEARREGRESSION(ObservableDataSet<?> dsDataSet, double dYLowerBound, double dYUpperBound, byte bExtendBinder)
    {
        return (ObservableDataSet<?>) LINEARREGRESSION.SINGLETON.execute(new Number[] {dYLowerBound, dYUpperBound, bExtendBinder}, dsDataSet);
    }

    /**
     * <code>MAX</code>
     * 
     * @param dsDrawing
     *            ObservableDataSet<?>
     * @param nStartIdx
     *            int
     * @param nEndIdx
     *            int
     * @return double
     */
    public static final double MAX(ObservableDataSet<?> dsDrawing, int nStartIdx, int nEndIdx)
    {
        return MAX.g_uniqueInstance.calculate(dsDrawing, nStartIdx, nEndIdx);
    }

    /**
     * <code>MIN</code>
     * 
     * @param dsDrawing
     *            ObservableDataSet<?>
     * @param nStartIdx
     *            int
     * @param nEndIdx
     *            int
     * @return double
     */
    public static final double MIN(ObservableDataSet<?> dsDrawing, int nStartIdx, int nEndIdx)
    {
        return MIN.g_uniqueInstance.calculate(dsDrawing, nStartIdx, nEndIdx);
    }

    /**
     * <code>MIN_MAX</code>
     * 
     * @param dsInput
     *            ObservableDataSet<?>
     * @param nStartIdx
     *            int
     * @param nEndIdx
     *            int
     * @return double[]
     */
    public static final double[] MIN_MAX(ObservableDataSet<?> dsInput, int nStartIdx, int nEndIdx)
    {
        return MIN_MAX.SINGLETON.calculate(dsInput, nStartIdx, nEndIdx);
    }

    /**
     * <code>MIN_MAX_ABS</code>
     * 
     * @param dsInput
     *            ObservableDataSet<?>
     * @param nStartIdx
     *            int
     * @param nEndIdx
     *            int
     * @return double[]
     */
    public static final double[] MIN_MAX_ABS(ObservableDataSet<?> dsInput, int nStartIdx, int nEndIdx)
    {
        double[] adResult = MIN_MAX.SINGLETON.calculate(dsInput, nStartIdx, nEndIdx);
        int nPaddingSize = 0;
        // The test is the inverse of the whole-set overload, with the branches swapped to match.
        // nPaddingSize is only read when both indexes are set and the group size is not 1.
        if ((dsInput.getMaxPaddingGroupIndex() != -1) && (dsInput.getMinPaddingGroupIndex() != -1) && (nPaddingSize = dsInput.getPaddingGroupSize()) != 1)
        {
            // A grouped range is shifted by offset times group size, exactly as in the whole-set
            // overload. The start index is not added here.
            adResult[2] += (dsInput.getOffset() * nPaddingSize);
            adResult[3] += (dsInput.getOffset() * nPaddingSize);
        } else
        {
            // In this overload the non-grouped case shifts slots 2 and 3 by nStartIdx rather than
            // by the data set offset. A range starting at 40 adds 40 to both.
            adResult[2] += nStartIdx;
            adResult[3] += nStartIdx;
        }
        return adResult;
    }

    /**
     * Creates a <code>PARAMETRICLINE</code>
     * 
     * @param dModelX1
     *            double
     * @param dModelY1
     *            double
     * @param dModelX2
     *            double
     * @param dModelY2
     *            double
     * @param dLowerBoundT
     *            double
     * @param nLowerBoundMode
     *            int
     * @param nLineAnchorMoving
     *            byte
     * @param bExtendBinder
     *            byte
     * @param oOtherBindings
     *            ObservableDataSet<?>
     * @param oRelativeLine
     *            ObservableDataSet<?>
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> PARAMETRICLINE(double dModelX1, double dModelY1, double dModelX2, double dModelY2, double dLowerBoundT, int nLowerBoundMode,
        byte nLineAnchorMoving, byte bExtendBinder, ObservableDataSet<?> oOtherBindings, ObservableDataSet<?> oRelativeLine)
    {
        // The lower bound T is truncated toward zero before reaching LINE, so 2.9 becomes 2.
        return LINE.SINGLETON.create(dModelX1, dModelY1, dModelX2, dModelY2, (int) dLowerBoundT, nLowerBoundMode, nLineAnchorMoving, bExtendBinder, oOtherBindings, oRelativeLine);
    }

    /**
     * <code>POINTINDEXEDSLOPELINE</code>
     * 
     * @param dsModel
     *            ObservableDataSet<?>
     * @param nPivotIdx
     *            int
     * @param dsSlope
     *            ObservableDataSet<?>
     * @param bCreateLower
     *            boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> POINTINDEXEDSLOPELINE(ObservableDataSet<?> dsModel, int nPivotIdx, ObservableDataSet<?> dsSlope, boolean bCreateLower)
    {
        // The defaults are no pivot value or lower bound and the direction EXTEND_BOTH.
        return POINTINDEXEDSLOPELINE(dsModel, nPivotIdx, dsSlope, null, null, (byte) EXTEND_BOTH, bCreateLower);
    }

    /**
     * <code>POINTSLOPELINE</code>
     * 
     * @param dsModel
     *            ObservableDataSet<?>
     * @param oPivotPlates
     *            ObservableDataSet<?>
     * @param dsSlope
     *            ObservableDataSet<?>
     * @param dsLowerBound
     *            ObservableDataSet<?>
     * @param dsUpperBound
     *            ObservableDataSet<?>
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> POINTSLOPELINE(ObservableDataSet<?> dsModel, ObservableDataSet<?> oPivotPlates, ObservableDataSet<?> dsSlope, ObservableDataSet<?> dsLowerBound,
        ObservableDataSet<?> dsUpperBound)
    {
        // This uses the same mode 0 as the numeric POINTSLOPELINE, but with the caller's sets in
        // place of wrapped single values.
        return LINEPOINTSLOPE.g_uniqueInstance.createSync((byte) 0, dsModel, oPivotPlates, dsSlope, dsLowerBound, dsUpperBound);
    }

    /**
     * <code>QSORT</code>
     * 
     * @param dsModel
     *            ObservableDataSet<?>
     * @param oHostPlates
     *            ObservableDataSet<?>
     * @param nSubSet
     *            int
     * @param cAsc
     *            byte
     * @param bDynamic boolean
     * @param nArrayIdx int
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> QSORT(ObservableDataSet<?> dsModel, ObservableDataSet<?> oHostPlates, int nSubSet, byte cAsc, boolean bDynamic, int nArrayIdx)
    {
        // The third binding element is always 1. Host plates are appended as a second input only
        // when one is given.
        Integer nArgZero = 1;
        if (bDynamic) { return oHostPlates == null ? QSORT.SINGLETON.execute(new Object[] {nSubSet, cAsc, nArgZero}, dsModel) : QSORT.SINGLETON.execute(new Object[] {
            nSubSet, cAsc, nArgZero}, dsModel, oHostPlates); }
        // The non-dynamic path sorts at once through quickSort instead of building a bound
        // function.
        return QSORT.SINGLETON.quickSort(dsModel, null, oHostPlates, nSubSet, cAsc, false, true, -1);
    }

    /**
     * <code>RATIOLINE</code>
     * 
     * @param dsLineBasedGeometry
     *            ObservableDataSet<?>
     * @param dsOtherBinding
     *            ObservableDataSet<?>
     * @param dRatio
     *            double
     * @param dMinRatio
     *            double
     * @param nTrailingStop
     *            byte
     * @param bHorizontalToVertical
     *            boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> RATIOLINE(ObservableDataSet<?> dsLineBasedGeometry, ObservableDataSet<?> dsOtherBinding, double dRatio, double dMinRatio, byte nTrailingStop,
        boolean bHorizontalToVertical)
    {
        return RATIOLINE.SINGLETON.createRatioLine(dsLineBasedGeometry, dsOtherBinding, dRatio, dMinRatio, nTrailingStop, bHorizontalToVertical);
    }

    /**
     * <code>RECT</code>
     * 
     * @param dX1
     *            double
     * @param dY1
     *            double
     * @param dX2
     *            double
     * @param dY2
     *            double
     * @param dsOtherBiding
     *            ObservableDataSet<?>
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> RECT(double dX1, double dY1, double dX2, double dY2, ObservableDataSet<?> dsOtherBiding)
    {
        return RECT.SINGLETON.createRect((int) dX1, dY1, (int) dX2, dY2, dsOtherBiding);
    }

    /**
     * <code>SMA</code> (Simple Moving Average)
     * 
     * @param nPeriod
     *            the period
     * @param dsClosePrices
     *            the close price data set
     * @param dsOtherBinding
     *            ObservableDataSet<?>
     * @param bDynamic boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> SMA(int nPeriod, ObservableDataSet<?> dsClosePrices, ObservableDataSet<?> dsOtherBinding, boolean bDynamic)
    {
        // As in WMA, the period goes straight to SMA3 without an array.
        return (ObservableDataSet<?>) (bDynamic ? SMA3.g_uniqueInstance.execute(nPeriod, dsClosePrices) : SMA3.g_uniqueInstance.executeAsync(nPeriod, dsClosePrices));
    }

    /**
     * <code>SUM</code>
     * 
     * @param dsModel
     *            ObservableDataSet<?>
     * @param nStartIdx
     *            int
     * @param nEndIdx
     *            int
     * @return double
     */
    public static final double SUM(ObservableDataSet<?> dsModel, int nStartIdx, int nEndIdx)
    {
        return SUM.SINGLETON.calculate(dsModel, nStartIdx, nEndIdx);
    }

    /**
     * <code>PARAMETRICLINE</code>
     * 
     * @param dModelX1
     *            double
     * @param dModelY1
     *            double
     * @param dModelX2
     *            double
     * @param dModelY2
     *            double
     * @param dsLowerBoundT
     *            ObservableDataSet<?>
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> PARAMETRICLINE(double dModelX1, double dModelY1, double dModelX2, double dModelY2, ObservableDataSet<?> dsLowerBoundT)
    {
        // The lower-bound data set reaches the nine-argument overload in its other-bindings
        // position. The numeric lower bound is -1, the mode 0 and the anchor moving 0, which
        // equals LINE_ANCHOR_MOVING_DEFAULT.
        return PARAMETRICLINE(dModelX1, dModelY1, dModelX2, dModelY2, -1, 0, (byte) 0, dsLowerBoundT, null);
    }

    /**
     * <code>POINTINDEXEDSLOPELINE</code>
     * 
     * @param dsModel
     *            ObservableDataSet<?>
     * @param dsSlope
     *            ObservableDataSet<?>
     * @param dsLowerBound
     *            ObservableDataSet<?>
     * @param dsUpperBound
     *            ObservableDataSet<?>
     * @param dsPivotPlate
     *            ObservableDataSet<?>
     * @param nDirectionType
     *            byte
     * @param bMirror
     *            boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> POINTINDEXEDSLOPELINE(ObservableDataSet<?> dsModel, ObservableDataSet<?> dsSlope, ObservableDataSet<?> dsLowerBound,
        ObservableDataSet<?> dsUpperBound, ObservableDataSet<?> dsPivotPlate, byte nDirectionType, boolean bMirror)
    {
        return LINEPOINTSLOPE.g_uniqueInstance.createIndexedPointSlopeForm(dsModel, dsSlope, dsLowerBound, dsUpperBound, dsPivotPlate, nDirectionType, bMirror);
    }

    /**
     * Creates a <code>PARAMETRICLINE</code>
     * 
     * @param dModelX1
     *            double
     * @param dModelY1
     *            double
     * @param dModelX2
     *            double
     * @param dModelY2
     *            double
     * @param dLowerBoundT
     *            double
     * @param nLowerBoundMode
     *            int
     * @param nLineAnchorMoving
     *            byte
     * @param dsOtherBindings
     *            ObservableDataSet<?>
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> PARAMETRICLINE(double dModelX1, double dModelY1, double dModelX2, double dModelY2, double dLowerBoundT, int nLowerBoundMode,
        byte nLineAnchorMoving, ObservableDataSet<?> dsOtherBindings)
    {
        return PARAMETRICLINE(dModelX1, dModelY1, dModelX2, dModelY2, dLowerBoundT, nLowerBoundMode, nLineAnchorMoving, dsOtherBindings, null);
    }

    /**
     * Creates a <code>PARAMETRICLINE</code>
     * 
     * @param dModelX1
     *            double
     * @param dModelY1
     *            double
     * @param dModelX2
     *            double
     * @param dModelY2
     *            double
     * @param dLowerBoundT
     *            double
     * @param nLowerBoundMode
     *            int
     * @param nLineAnchorMoving
     *            byte
     * @param dsOtherBindings
     *            ObservableDataSet<?>
     * @param dsRelativeLine
     *            ObservableDataSet<?>
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> PARAMETRICLINE(double dModelX1, double dModelY1, double dModelX2, double dModelY2, double dLowerBoundT, int nLowerBoundMode,
        byte nLineAnchorMoving, ObservableDataSet<?> dsOtherBindings, ObservableDataSet<?> dsRelativeLine)
    {
        // This overload always passes EXTEND_NONE. Use the ten-argument form to choose an extend
        // binder.
        return LINE.SINGLETON.create(dModelX1, dModelY1, dModelX2, dModelY2, (int) dLowerBoundT, nLowerBoundMode, nLineAnchorMoving, (byte) EXTEND_NONE, dsOtherBindings, dsRelativeLine);
    }

    /**
     * <code>PROJECTIONLINE</code>
     * 
     * @param dsModel
     *            ObservableDataSet<?>
     * @param nSubSampling
     *            int
     * @param nStartModelPos
     *            int
     * @param nDirectionType
     *            byte
     * @param nInterval
     *            double
     * @param bCreateLower
     *            boolean
     * @return ObservableDataSet<?>
     */
    public static final ObservableDataSet<?> PROJECTIONLINE(ObservableDataSet<?> dsModel, int nSubSampling, int nStartModelPos, byte nDirectionType, double nInterval, boolean bCreateLower)
    {
        // EXTEND_BOTH is passed as the interval move type of the seven-argument form.
        return PROJECTIONLINE(dsModel, nSubSampling, nStartModelPos, nDirectionType, nInterval, (byte) EXTEND_BOTH, bCreateLower);
    }

    private static void registerSetFunction(String strModifier, String strLocalVariable, BindingContext namespace, Function.ISetFunction2 isf)
    {
        // The registered symbol is the function's own binding symbol plus the optional suffix. A
        // null suffix adds nothing, so every function sent through the two-argument overload keeps
        // its plain symbol under the SINFO modifier.
        SetFunctionExpr f = new SetFunctionExpr(isf);
        namespace.register(strModifier, f.getBindingSymbol() + (strLocalVariable == null ? "" : strLocalVariable), f);
    }
}
