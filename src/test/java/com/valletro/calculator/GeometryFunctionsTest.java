/*
 * Builds chart drawings through Functions and reads back the GeometryContext that
 * FunctionUtilities.getContext finds on each result series. A context holds numbered points, each
 * a domain index (the x) with a data value (the y). Particular context classes add a hit test,
 * text and font, or wave length and amplitude, and solveValue gives a drawing's value at a domain
 * index. The expected numbers are worked from the input points.
 */
package com.valletro.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valletro.struc.DataSets;
import com.valletro.struc.ObservableDataSet;

import java.awt.Font;

import org.junit.Test;

/**
 * Chart drawings computed from points through the {@code Functions} facade: each result carries
 * its geometry context, whose points and state the chart reads.
 */
public class GeometryFunctionsTest {

    /**
     * Fails at once when a function returns no series or the series carries no context, rather
     * than letting a later cast or call throw.
     */
    static GeometryFunction.GeometryContext context(ObservableDataSet<?> ds) {
        assertNotNull(ds);
        GeometryFunction.GeometryContext ctx = FunctionUtilities.getContext(ds);
        assertNotNull(ctx);
        return ctx;
    }

    @Test
    public void rectangleHoldsItsCornersAndHitsItsEdges() {
        // RECT keeps its corners (10, 5.0) and (30, 8.0) as points 0 and 1.
        GeometryFunction.GeometryContext ctx = context(Functions.RECT(10, 5.0, 30, 8.0));
        assertEquals(2, ctx.getDataCount());
        assertEquals(10, ctx.getDomainIdx(0));
        assertEquals(30, ctx.getDomainIdx(1));
        assertEquals(5.0, ctx.getData(0), 0);
        assertEquals(8.0, ctx.getData(1), 0);
        RECT.Context rect = (RECT.Context) ctx;
        // corner, edge, outside
        assertEquals(1, rect.getIntersectingState(10, 5.0, 0.5, 0.1, 0.5, 0.1, 0));
        assertEquals(0, rect.getIntersectingState(20, 8.0, 0.5, 0.1, 0.5, 0.1, 0));
        assertEquals(-1, rect.getIntersectingState(20, 6.5, 0.5, 0.1, 0.5, 0.1, 0));
        // WIDTH and HEIGHT of a drawing
        assertEquals(-3.0, Functions.HEIGHT(Functions.RECT(10, 5.0, 30, 8.0), true).getDatum(0), 1e-9);
    }

    @Test
    public void linearRegressionFitsLeastSquaresLine() {
        // y = 2x + 1 over x = 0..3
        ObservableDataSet<?> ds = DataSets.DoubleArrayFactory.wrapDoubles(new double[] {1, 3, 5, 7});
        // The least-squares line through 1, 3, 5, 7 is exactly y = 2x + 1. Over domain 0 to 4 it
        // runs from (0, 1) to (4, 9).
        GeometryFunction.GeometryContext ctx = context(Functions.LINEARREGRESSION(ds, 0, 4));
        assertEquals(0, ctx.getDomainIdx(0));
        assertEquals(4, ctx.getDomainIdx(1));
        assertEquals(1.0, ctx.getData(0), 1e-9);
        assertEquals(9.0, ctx.getData(1), 1e-9);
    }

    @Test
    public void rotatedLineTurnsAboutItsFirstPoint() {
        // the regression line (0, 1) to (4, 9) turned by 90 degrees: (4, 8) becomes (-8, 4)
        ObservableDataSet<?> line = Functions.LINEARREGRESSION(DataSets.DoubleArrayFactory.wrapDoubles(new double[] {1, 3, 5, 7}), 0, 4);
        // The first point (0, 1) stays put. The vector (4, 8) turns to (-8, 4), giving domain 0 +
        // -8 = -8 and value 1 + 4 = 5.
        GeometryFunction.GeometryContext ctx = context(Functions.ROTATELINE(line, 90, true));
        assertEquals(2, ctx.getDataCount());
        assertEquals(0, ctx.getDomainIdx(0));
        assertEquals(-8, ctx.getDomainIdx(1));
        assertEquals(1.0, ctx.getData(0), 1e-9);
        assertEquals(5.0, ctx.getData(1), 1e-9);
    }

    @Test
    public void parametricLineThroughTwoPoints() {
        // (0, 1) to (4, 9): x = 4t, y = 8t + 1, so y = 2x + 1
        ObservableDataSet<?> line = Functions.PARAMETRICLINE(0, 1, 4, 9);
        // The series holds the x step 4, the x start 0, the y step 8 and the y start 1. Solving at
        // domain 2 gives 2 * 2 + 1 = 5.
        assertEquals(4, line.getDatum(0), 1e-6);
        assertEquals(0, line.getDatum(1), 1e-6);
        assertEquals(8, line.getDatum(2), 1e-6);
        assertEquals(1, line.getDatum(3), 1e-6);
        assertEquals(5, context(line).solveValue(2, 0), 1e-6);
        // REF on a drawing solves the drawing at that domain index
        assertEquals(7, Functions.REF(line, 3, 0), 1e-6);
    }

    @Test
    public void circleAndArcKeepCenterAndHandle() {
        // CIRCLE keeps its center (10, 5) as point 0 and its handle (14, 0) as point 1. ARC stores
        // its handle the same way.
        GeometryFunction.GeometryContext circle = context(Functions.CIRCLE(10, 5, 14, 0, null));
        assertTrue(circle instanceof CIRCLE.Context);
        assertEquals(10, circle.getDomainIdx(0));
        assertEquals(5, circle.getData(0), 0);
        assertEquals(14, circle.getDomainIdx(1));
        assertEquals(0, circle.getData(1), 0);
        GeometryFunction.GeometryContext arc = context(Functions.ARC(10, 5, 14, 0, (byte) 4, (byte) 1, null));
        assertTrue(arc instanceof ARC.Context);
        assertEquals(14, arc.getDomainIdx(1));
        // WIDTH of a drawing is the domain distance of its two points
        assertEquals(4, ((ObservableDataSet<?>) GEOMETRYFX.WIDTH.g_uniqueInstance.execute(null, Functions.CIRCLE(10, 5, 14, 0, null))).getDatum(0), 0);
    }

    @Test
    public void polylineHoldsAllItsPoints() {
        // POLYLINE pairs the two arrays by position, so its third point is (3, 6).
        GeometryFunction.GeometryContext ctx = context(Functions.POLYLINE(new double[] {1, 2, 3}, new double[] {4, 5, 6}));
        assertEquals(3, ctx.getDataCount());
        assertEquals(3, ctx.getDomainIdx(2));
        assertEquals(6, ctx.getData(2), 0);
    }

    @Test
    public void textEntityCarriesItsTextAndFont() {
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
        // Both points are given as (3, 4.5), and the context returns them with the text and font
        // unchanged.
        GeometryFunction.GeometryContext ctx = context(Functions.TEXT(3, 4.5, 3, 4.5, "Hi", font));
        assertTrue(ctx instanceof TEXT.Context);
        assertEquals("Hi", ((TEXT.Context) ctx).getText());
        assertEquals(font, ((TEXT.Context) ctx).getFont());
        assertEquals(3, ctx.getDomainIdx(0));
        assertEquals(4.5, ctx.getData(0), 0);
        // a text placed on a series takes the series' value at its domain index
        ObservableDataSet<?> onSeries = Functions.TEXT(3, DataSets.DoubleArrayFactory.wrapDoubles(new double[] {1, 2, 3, 4, 5}), "T", null);
        // Index 3 of the series 1, 2, 3, 4, 5 holds 4.
        assertEquals(4, context(onSeries).getData(0), 0);
    }

    @Test
    public void sineThroughTwoAnchors() {
        // Anchors a quarter wave apart: (0, 1) and (5, 3) give wavelength 20 and amplitude 2.
        SINE.Context ctx = (SINE.Context) context(Functions.SINE(0, 1, 5, 3));
        assertEquals(20, ctx.getWaveLength(), 1e-9);
        assertEquals(2, ctx.getAmplitude(), 1e-9);
        // The wave sits on its midline 1 at domain 0 and peaks at 3 a quarter wave later, at
        // domain 5. Half a wave from the start, at domain 10, it is back at 1.
        assertEquals(3, ctx.solveValue(5, 0), 1e-9);
        assertEquals(1, ctx.solveValue(10, 0), 1e-9);
    }
}
