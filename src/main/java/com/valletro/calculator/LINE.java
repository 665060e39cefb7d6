package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

import java.text.MessageFormat;

/**
 * Geometry function describing a straight line given by two anchor points.
 * The parameters are four numbers (x1, y1, x2, y2), optionally followed by the
 * custom line type, the anchor type and the anchor moving type. The result
 * holds six values: the parametric terms T, U, V, W and the bounded parameters
 * t1 and t2 of the two anchor points.
 */
@FunctionDefinition(argumentType = {
        Number.class, Number.class, Number.class, Number.class, Number.class,
        Number.class}, numberOfParameters = 4, numberOfSources = 0, symbol = "LINE",
        syncData = false)
public class LINE extends GeometryFunction<LINE.Context> {

    public static final double FIXED_VER_LINE = 4.0; // fixed vertical line
    public static final double HOR_LINE = 0.0; // horizontal line
    // threshold, used to determine if the slope value is pretty high, not the
    // simple condition x == 0
    private static final double INFINITY_SLOPE_THRESHOLD = 1E9;
    public static final double ORDINARY_LINE = 2.0; // ordinary line
    public static final double VER_LINE = 1.0; // vertical line

    /**
     * our singleton
     */
    public static LINE SINGLETON = new LINE();

    // Projects a horizontal line from the anchors of a parametric LINE result. Returns null when
    // the given set is not a parametric line.
    ObservableDataSet<?> calculateHorizontalLineFromParametricLine(ObservableDataSet<?> line, boolean isParAnchor, double percent, boolean extendRight) {
        if (!isParametricLine(line)) {
            return null;
        }
        double[] POINT = dumpParametric(line, null);
        double anchor1x = POINT[6];
        double anchor2x = POINT[7];
        double anchorY = POINT[8];
        // Double.MIN_VALUE means no percent was given. Otherwise y is interpolated between the
        // anchor y-values, e.g. y 10 and 20 at 0.25 give 12.5.
        if (percent != Double.MIN_VALUE) {
            anchorY = POINT[8] + (POINT[9] - POINT[8]) * percent;
        } else if (!isParAnchor) {
            anchorY = POINT[9];
        }

        // Line type 3 is horizontal, anchor type 0 keeps one anchor fixed, and 'A' leaves the line
        // unbounded.
        return create(anchor1x, anchorY, anchor2x, anchorY, 3, 0, (byte) 0, (byte)'A', null, null);

    }

    ObservableDataSet<?> calculateParametricLine(double x1, double y1, double x2, double y2) {
        return (ObservableDataSet<?>) SINGLETON.execute(new Number[]{(Number) x1, (Number) y1, (Number) x2, (Number) y2}, null);
    }

    // Returns Double.MIN_VALUE when either set is not a parametric line, so callers must test for
    // that value before using the distance.
    double calculateTwoLineDistance(ObservableDataSet<?> line1, ObservableDataSet<?> line2, byte datatype) {
        if (!isParametricLine(line1) || !isParametricLine(line2)) {
            return Double.MIN_VALUE;
        }
        Context ctx1 = (Context) line1.getUserObject();
        Context ctx2 = (Context) line2.getUserObject();
        switch (datatype) {
            case 3:
                // Value distance from the second anchor of line1 to the first anchor of line2.
                return ctx2.getData(0) - ctx1.getData(1);
            case 4:

            {
                // Domain distance between the first anchors of the two lines.
                return ctx2.getDomainIdx(0) - ctx1.getDomainIdx(0);
            }
            default:

            {
                throw new UnsupportedOperationException(
                        "Not yet implemented");
            }
        }
    }

    ObservableDataSet<?> create(double anchor1x, double anchor1y, double anchor2x, double anchor2y, int lineType, int anchorType, byte anchorMovingType, byte extendState,
                                             ObservableDataSet<?> source, ObservableDataSet<?> target) {
        // Without a parametric source a new line is built, and extendState is not passed on.
        // Otherwise the source's context is updated in place and recalculated.
        if (!isParametricLine(source)) {
            ObservableDataSet<?> result = (ObservableDataSet<?>) execute(new Number[]{
                        anchor1x, anchor1y, anchor2x, anchor2y,
                        lineType, anchorType, anchorMovingType
                    }, null);

            return result;
        }
        Context ctx = (Context) source.getUserObject();
        // Domain indices are truncated to int, so anchor x 12.7 is stored as 12.
        ctx.setDomainData((int) anchor1x, (int) anchor2x);
        ctx.setValueData(anchor1y, anchor2y);
        ctx.fillAnchorPoint(0, anchor1x, anchor1y);
        ctx.fillAnchorPoint(1, anchor2x, anchor2y);
        ctx.revalidate();
        return calculate(ctx);
    }

    ObservableDataSet<?> createProjectionLine(ObservableDataSet<?> line, byte lineType, int anchorType, byte anchorMovingType, int isParAnchor, double percent,
                                            byte extendState, boolean rightward) {
        // Only line types 3 (horizontal) and 4 (vertical) can be projected. Any other type yields
        // null.
        boolean isHor = lineType == 3;
        boolean isVer = lineType == 4;
        if (!isHor && !isVer) {
            return null;
        }
        GeometryFunction.GeometryContext oldCtx = (GeometryFunction.GeometryContext) line.getUserObject();
        double anchor1x = oldCtx.getDomainIdx(0);
        double anchor2x = oldCtx.getDomainIdx(1);
        double anchor1y = oldCtx.getData(0);
        double anchor2y = oldCtx.getData(1);
        if (isHor) {
            if (percent != Double.MIN_VALUE) {
                // The percent shortens the span from the first anchor, e.g. x 10 and 30 at 0.5
                // give a second x of 20.
                anchor2x = anchor1x + (anchor2x - anchor1x) * percent;
            }
            if (isParAnchor != 0) {
                anchor1y = anchor2y;
            }
            // Both anchors share one y-value, which keeps the projection horizontal.
            anchor2y = anchor1y;
        } else {
            if (percent != Double.MIN_VALUE) {
                anchor2y = anchor1y + (anchor2y - anchor1y) * percent;
            }
            if (isParAnchor != 0) {
                anchor1x = anchor2x;
            }
            // Both anchors share one x-value, which keeps the projection vertical.
            anchor2x = anchor1x;
        }

        return create(anchor1x, anchor1y, anchor2x, anchor2y, lineType, anchorType, anchorMovingType, extendState, (ObservableDataSet<?>) null, (ObservableDataSet<?>) null);
    }

    // Layout: 0-5 are T, U, V, W, t1, t2 read from the result. 6-7 are x at t1 and t2, and 8-9 are
    // y at t1 and t2. The passed array is reused only when it holds at least 10 values.
    final double[] dumpParametric(ObservableDataSet<?> line, double[] POINT) {
        double[] res = POINT;
        if (POINT == null || POINT.length < 10) {
            res = new double[10];
        }
        res[0] = line.getDatum2F(0);
        res[1] = line.getDatum2F(1);
        res[2] = line.getDatum2F(2);
        res[3] = line.getDatum2F(3);
        res[4] = line.getDatum2F(4);
        res[5] = line.getDatum2F(5);
        // x = T*t + U, evaluated at t1.
        res[6] = solveParametricX(res[0], res[4], res[1]);
        res[7] = solveParametricX(res[0], res[5], res[1]);
        res[8] = solveParametricY(res[2], res[4], res[3]);
        res[9] = solveParametricY(res[2], res[5], res[3]);
        return res;
    }

    @Override
    public GeometryFunction<Context> getSingleton() {
        return SINGLETON;
    }

    /**
     * test if given co-ordinate satisfy the condition.
     *
     * @param m slope value
     * @param c y-shift
     * @param x x-position
     * @param y y-position
     * @param x1 x-position of anchor 1, use in special case ill-defined slope
     * @param type line type, allow values are {@link LINE#HOR_LINE}
     * {@link LINE#VER_LINE} {@link LINE#ORDINARY_LINE}
     * @param xThreshold tolerance for x
     * @param yThreshold tolerance for y
     * @return true when satisfy y == m*x+c under special condition of line type
     * false otherwise.
     */
    final boolean satisfy(double m, double c, double x, double y, double x1, double type, double xThreshold, double yThreshold) {
        // A vertical line has no usable slope, so only the horizontal distance to anchor 1 is
        // tested.
        if (type == VER_LINE) {
            return Math.abs(x - x1) <= xThreshold;
        }
        double vy = m * x + c; // y-value
        return Math.abs(y - vy) <= yThreshold;
    }

    final double solveParametricT(double value, double axisShift, double axisGain) {
        // A zero gain would divide by zero, so t = 0 is returned instead.
        if (axisGain == 0) {
            return 0;
        }
        return (value - axisShift) / axisGain;
    }

    final double solveParametricX(double t, double m, double c) {
        return t * m + c;
    }

    final double solveParametricY(double t, double m, double c) {
        return t * m + c;
    }

    final double solveSlope(double x1, double y1, double x2, double y2) {
        // Equal x-values give an infinite or NaN slope rather than an exception.
        return (y2 - y1) / (x2 - x1);
    }

    final double solveSlopeType(double m) {
        // Only slopes above 1E9 count as vertical, and only an exact 0 counts as horizontal.
        return m > INFINITY_SLOPE_THRESHOLD ? VER_LINE : m == 0 ? HOR_LINE
                : ORDINARY_LINE;
    }

    final double solveSpecialSlopeValue(double m) {
        return m > INFINITY_SLOPE_THRESHOLD ? VER_LINE : m == 0 ? HOR_LINE
                : ORDINARY_LINE;
    }

    @Override
    public ObservableDataSet<?> calculate(Context ctx) {
        ObservableDataSet<?> result = ctx.getResult();
        if (result == null) {
            // The result set is created lazily with 6 values on first calculation.
            result = super.createResultSet(result, (byte) 2, 6, generateKey(ctx));

        }
        final Context cached = (Context) getCachedContext(result, ctx);
        // Values are narrowed to float when stored, so the result holds T, U, V, W, t1 and t2 at
        // float precision.
        result.setDatum2F(0, (float) cached.m_dT);
        result.setDatum2F(1, (float) cached.m_dU);
        result.setDatum2F(2, (float) cached.m_dV);
        result.setDatum2F(3, (float) cached.m_dW);
        result.setDatum2F(4, (float) cached.m_dt1);
        result.setDatum2F(5, (float) cached.m_dt2);
        result.setUserObject(cached);

        return result;
    }

    @Override
    public void configure(Context definition, Object parameters, ObservableDataSet<?>... sources) {
        // the parameters are read as the two anchor points
        super.configure(definition, parameters, sources);
        int[] domain = {0, 0};
        Object[] paramArray = (Object[]) parameters;
        // Anchors are read at float precision and then truncated to int for the domain.
        double anchor1x = ((Number) paramArray[0]).floatValue();
        double anchor1y = ((Number) paramArray[1]).floatValue();
        double anchor2x = ((Number) paramArray[2]).floatValue();
        double anchor2y = ((Number) paramArray[3]).floatValue();
        domain[0] = (int) anchor1x;
        domain[1] = (int) anchor2x;
        definition.setDomainData(domain);
        definition.setValueData(anchor1y, anchor2y);
        if (paramArray.length > 4) {
            // A value of -1 means absent and keeps the context's default type.
            int lineType = super.getNumericValue(paramArray, 4, -1);
            if (lineType != -1) {
                definition.setCustomLineType(lineType);
            }
        }
        if (paramArray.length > 5) {
            int anchorType = super.getNumericValue(paramArray, 5, -1);
            if (anchorType != -1) {
                definition.setAnchorType(anchorType);
            }
        }
        if (paramArray.length > 6) {
            definition.setAnchorMovingType(super.getNumericValue(parameters, 6, 0));
        }
        // Anchors are filled only after the line and anchor types are set, because fillAnchorPoint
        // branches on both.
        definition.fillAnchorPoint(0, anchor1x, anchor1y);
        definition.fillAnchorPoint(1, anchor2x, anchor2y);
        definition.revalidate();
    }

    @Override
    public Context createContext() {
        return new Context(this,
                super.getDefinition().numberOfMemoryValue());
    }

    public static class Context extends GeometryFunction.GeometryContext {

        /**
         * line equation in normal definition, i.e. y = m*x+c
         * <ul>
         * <li> - m slope value
         * <li> - c y-intersection
         * </ul>
         * <p>
         * line equation in parametric definition
         * <ul>
         * <li> x = T*t+U
         * <li> y = V*t+W
         * </ul>
         * <p>
         * for a line through the two points P0(x1,y1) and P1(x2,y2), t1 and t2
         * are the parametric values of the two anchor points.
         */
        double m_dB; // normal form y intersection
        double m_dT, m_dU, m_dV, m_dW; // general parametric term
        double m_dm; // normal form slope
        double m_dt1, m_dt2; // bounded parameter
        double m_dx1; // P0x
        double m_dx2; // P1x
        double m_dy1; // P0y
        double m_dy2; // P1y
        double m_dType = ORDINARY_LINE;
        int m_iCustomLineType = (int) ORDINARY_LINE; // 2 = ordinary line, 3 = horizontal line, 4 = vertical line
        int m_iAnchorType = 0;
        boolean m_xAnchor, m_yAnchor;
        int m_iAnchorMovingType = 0;
        int m_iExtendState = 'A';
        private boolean m_bDirty = true;
        private String m_sCachedTStr = null;

        public Context(GeometryFunction definition) {
            super(definition);
        }

        @Override
        public void done() {
            //should recalc with anchor point fixed
            fillAnchorPoint(0, super.getDomainIdx(0), super.getData(0));
            // Anchors are refilled from the current domain and value data, so moves made through
            // the base context reach the line terms.
            fillAnchorPoint(1, super.getDomainIdx(1), super.getData(1));
            syncToResult();

        }

        /**
         * <ul>
         * <li> horizontal line: both anchors share the y-value
         * <li> vertical line: both anchors share the x-value
         * </ul>
         *
         * @param anchor_idx index of the anchor, 0 or 1
         * @param x x-position of the anchor
         * @param y y-position of the anchor
         */
        public void fillAnchorPoint(int anchor_idx, double x, double y) {
            // Anchor x is always truncated to an integer index.
            int ix = (int) x;
            switch (m_iCustomLineType) {
                case (int) ORDINARY_LINE:

                {
                    if (anchor_idx == 0) {
                        m_dx1 = ix;
                        m_dy1 = y;
                    } else {
                        m_dx2 = ix;
                        m_dy2 = y;
                    }
                }
                break;
                case 3: // horizontal line

                {
                    switch (m_iAnchorType) {
                        case 0: // only one anchor fixed

                        {
                            // Only the given anchor's x moves. Both y-values take the new y so the
                            // line stays horizontal.
                            if (anchor_idx == 0) {
                                m_dx1 = ix;
                            } else {
                                m_dx2 = ix;
                            }
                            m_dy1 = y;
                            m_dy2 = y;
                            break;
                        }
                        case 1: // both anchor fixed

                        {
                            // Both anchors collapse onto the given point.
                            m_dx1 = ix;
                            m_dx2 = ix;
                            m_dy1 = y;
                            m_dy2 = y;
                            break;
                        }
                    }
                }
                break;
                case 4: // vertical line

                {
                    switch (m_iAnchorType) {
                        case 1: // both anchor fixed

                        {
                            m_dx1 = ix;
                            m_dx2 = ix;
                            m_dy1 = y;
                            m_dy2 = y;
                            break;
                        }
                        case 0: // only one anchor fixed

                        {
                            // Only the given anchor's y moves. Both x-values take the new x so the
                            // line stays vertical.
                            if (anchor_idx == 0) {
                                m_dy1 = y;
                            } else {
                                m_dy2 = y;
                            }
                            m_dx1 = ix;
                            m_dx2 = ix;
                            break;
                        }

                    }
                }
                break;
            }
            // Runs for every line and anchor type, including combinations that left the points
            // unchanged.
            recalculateParametricVariableFromPoint();
        }

        /**
         * fill in two anchor point.
         */
        public void fillAnchorPoints(double x1, double y1, double x2, double y2) {
            m_dx1 = x1;
            m_dy1 = y1;
            m_dx2 = x2;
            m_dy2 = y2;
            // Points keep their exact x-values here, while the domain indices are truncated.
            setDomainData((int) x1, (int) x2);
            setValueData(y1, y2);
            recalculateParametricVariableFromPoint();
        }

        /**
         * fill in anchor a by using the passed in point and slope. on that the
         * anchor point will be recalculate by using the anchor position from
         * start. and it is pre-condition that the passed in point should be a
         * point laid on the line.
         *
         * @param x x-position of the point
         * @param y y-position of the point
         * @param recalculateEndPoint if true, the bounded parameters t1 and t2
         * are recalculated from the current anchor y-values
         */
        public void fillExternalPoint(double x, double y, boolean recalculateEndPoint) {
            recalculateParametriceVariableFromSlope(x, y, recalculateEndPoint);
        }

        public byte getExtendedState() {
            return (byte) m_iExtendState;
        }

        /**
         * return the proper state by value
         *
         * @return 0 for intersected 1 for left point 2 for right point -1 not
         * match any special state
         */
        @Override
        public byte getIntersectingState(double currentValue, double y, double dataTolerance,
                double yTolerance, double xStart, double yStart, double dataOffset) {
            /**
             * first confirm is there any anchor point present at the given
             * location.
             */
            /**
             * now, testing the linear offset (note that we can derivative the
             * data by following term that the value is presenting y for this
             * linear term.
             */
            double ax = m_dx1 + dataOffset;
            // Anchor x-values are shifted by dataOffset while y-values are not.
            double ay = m_dy1;
            double bx = m_dx2 + dataOffset;
            double by = m_dy2;
            // Anchor hits are tested before the line itself, so a point near an anchor returns 1
            // or 2 even when it also lies on the line.
            if (Functions.PTSIMILAR(currentValue, y, ax, ay, dataTolerance,
                    yTolerance)) {
                return 1;
            }
            if (Functions.PTSIMILAR(currentValue, y, bx, by, dataTolerance,
                    yTolerance)) {
                return 2;
            }
            if (satisfy(currentValue, y, dataTolerance, yTolerance)) {
                // 'A' is unbounded, 'B' lies between the anchors, '?' runs from anchor 1
                // rightward, and '@' runs up to anchor 2.
                if (m_iExtendState == 'A') {
                    return 0;
                } else if (m_iExtendState == 'B') {
                    if (Functions.RANGEBOUNDIN(ax, bx, currentValue)) {
                        return 0;
                    }
                } else if (m_iExtendState == '?') {
                    if (Functions.RANGEBOUNDIN(ax, Double.MAX_VALUE, currentValue)) {
                        return 0;
                    }
                } else if (m_iExtendState == '@') {
                    if (Functions.RANGEBOUNDIN(-Double.MAX_VALUE, bx, currentValue)) {
                        return 0;
                    }
                }
            }
            return -1;
        }

        public double getLineType() {
            return m_dType;
        }

        public double getSlope() {
            // A zero T gives an infinite or NaN slope.
            return m_dV / m_dT;
        }

        public double getYIntercept() {
            return m_dB;
        }

        final boolean isUndefinedSlope(double m) {
            return m == Functions.UNDEFINED || Double.isInfinite(m)
                    || Double.isNaN(m);
        }

        void recalculateParametricVariableFromPoint() {
            // Parametrised so t = 0 at P0 and t = 1 at P1. P0(2,5) and P1(6,13) give T 4, U 2, V
            // 8, W 5, slope 2 and intercept 1.
            m_dT = m_dx2 - m_dx1;
            m_dU = m_dx1;
            m_dV = m_dy2 - m_dy1;
            m_dW = m_dy1;
            m_dm = m_dV / m_dT;
            switch (m_iCustomLineType) {
                case 3:
                    m_dType = HOR_LINE;
                    break;
                case 4:
                    m_dType = VER_LINE;
                    break;
                default:
                    // A zero x-span counts as vertical before the 0.005 tolerance on the y-span is
                    // checked.
                    m_dType = Math.abs(m_dT) <= 0
                            ? VER_LINE : Math.abs(m_dV) <= 0.005 ? HOR_LINE : ORDINARY_LINE;
            }
            if (m_dType == HOR_LINE) {
                m_dt1 = 0;
                m_dt2 = 1;
                // A horizontal line forces anchor 2 onto anchor 1's y-value.
                m_dy2 = m_dy1;
                // y = c
                m_dB = m_dy1;
                m_dm = 0;
            } else if (m_dType == VER_LINE) {
                m_dt1 = 0;
                m_dt2 = 1;
                // A vertical line moves anchor 1 onto anchor 2's x-value.
                m_dx1 = m_dx2;
                m_dB = 0;
                m_dm = Functions.UNDEFINED; // ill defined, use undefined
            } else if (m_dType == ORDINARY_LINE) {
                m_dm = m_dV / m_dT;
                m_dB = m_dy1 - m_dm * m_dx1;

                // These always give t1 = 0 and t2 = 1, since W is y1 and V is y2 - y1.
                m_dt1 = (m_dy1 - m_dW) / m_dV;
                m_dt2 = (m_dy2 - m_dW) / m_dV;
            }
            // Marks the cached toString text as stale.
            m_bDirty = true;
        }

        void recalculateParametriceVariableFromSlope(double px, double py, boolean recalculateStart) {
            if (m_dType == LINE.HOR_LINE) {
                // HOR_LINE is 0, so t1 and t2 become 0 and 1 again.
                m_dt1 = LINE.HOR_LINE;
                m_dt2 = HOR_LINE + 1;
                m_dy2 = m_dy1 = py;
                recalculateParametricVariableFromPoint();
            } else if (m_dType == LINE.VER_LINE) {
                m_dt1 = LINE.HOR_LINE;
                m_dt2 = HOR_LINE + 1;
                m_dx2 = m_dx1 = px;
                recalculateParametricVariableFromPoint();
            } else {
                /**
                 * update T, U, V, W
                 */
                double W = py - px * m_dm;
                double T = px - LINE.HOR_LINE;
                double U = LINE.HOR_LINE;
                double V = py - W;
                m_dT = T;
                m_dU = U;
                m_dV = V;
                m_dW = W;
                // A px of 0 makes both T and V zero, so the slope here becomes NaN.
                m_dm = V / T;
                m_dB = py - m_dm * px;
                if (recalculateStart) {
                    // t values come from the current anchor y-values. For y1 = 5 on the line
                    // above, t1 = (5-1)/6 ≈ 0.667, which puts x1 at 2. Without this step the old t
                    // values are reused on the new terms.
                    m_dt1 = LINE.SINGLETON.solveParametricT(
                            m_dy1, W, V); // P1
                    m_dt2 = LINE.SINGLETON.solveParametricT(
                            m_dy2, m_dW, m_dV); // P2
                }
                /**
                 * update location
                 */
                m_dx1 = LINE.SINGLETON.solveParametricX(m_dT, m_dt1, m_dU);
                m_dy1 = LINE.SINGLETON.solveParametricY(m_dV, m_dt1, m_dW);
                m_dx2 = LINE.SINGLETON.solveParametricX(m_dT, m_dt2, m_dU);
                m_dy2 = LINE.SINGLETON.solveParametricY(m_dV, m_dt2, m_dW);
            }
            m_bDirty = true;
        }

        @Override
        public void rotateOrScale(int index, double x, double y) {
            super.rotateOrScale(index, x, y);
            // The base class moves the point first. Refilling the anchor then applies the
            // horizontal or vertical constraints.
            fillAnchorPoint(index, x, y);
            if (m_iAnchorMovingType == 1) {
                // With moving type 1 the whole line also follows the point.
                super.translate(x, y);
            }
        }

        public boolean satisfy(double x, double y, double xThreshold, double yThreshold) {
            return SINGLETON.satisfy(m_dm, m_dB, x, y, m_dx1, m_dType,
                    xThreshold, yThreshold);
        }

        void setAnchorMovingType(int type) {
            m_iAnchorMovingType = type;
        }

        void setAnchorType(int type) {
            m_iAnchorType = type;
        }

        void setCustomLineType(int type) {
            m_iCustomLineType = type;
        }

        public void setExtendedState(byte pat) {
            m_iExtendState = pat;
        }

        void setLineType(byte lineType) {
            m_dType = lineType;
        }

        /**
         * Initialize the line by a point and a slope value. The second anchor
         * is placed on the x-axis when the point lies on the y-axis, otherwise
         * on the y-axis; with an undefined slope a vertical line is used.
         *
         * @param px x-position of the given point
         * @param py y-position of the given point
         * @param m slope value
         */
        public void setPointSlopeForm(double px, double py, double m) {
            double y2 = 0, x2 = 0;
            if (px == 0) {
                if (isUndefinedSlope(m)) {
                    /**
                     * this is troublesome situation, we just treated as
                     * vertical line
                     */
                    x2 = px;
                } else {
                    x2 = -py / m;
                    y2 = 0;
                }
            } else {
                if (isUndefinedSlope(m)) {
                    /**
                     * this is troublesome situation, we just treated as
                     * vertical line
                     */
                    x2 = px;
                } else {
                    // The second anchor is the y-intercept. Point (2,5) with slope 2 gives (0,1).
                    // On the y-axis branch, (0,4) with slope 2 gives (-2,0).
                    y2 = py - px * m;
                    x2 = 0;
                }
            }
            fillAnchorPoints(px, py, x2, y2);
        }

        @Override
        protected double solveValueImpl(double anchorX, double currentX) {
            double res;
            switch (m_iCustomLineType) {
                case 3:
                    res = m_dy1;
                    break;
                case 4:
                    res = Functions.UNDEFINED;
                    break;
                default:
                    // Evaluated at anchorX, and currentX is not used.
                    res = getSlope() * anchorX + getYIntercept();
            }
            return res;
        }

        /**
         * update the data according to current setting, and calcualte the data
         * into result.
         */
        @Override
        public void sync() {
            // Anchors are refreshed before revalidation, and observers are notified last.
            done();
            revalidate();
            dataUpdated();
        }

        /**
         * print as
         * LINE(HashCode): [T: ,U, ,V, ,W, ][x1,y1,x2,y2][M,C][t1,t2,type]
         * format
         */
        @Override
        public String toString() {
            // The text is rebuilt when the terms changed or no text was built yet.
            if (m_bDirty || m_sCachedTStr == null) {
                m_sCachedTStr = MessageFormat.format(
                        "LINE({0})[T:{1},U:{2},V:{3},W:{4}][x1:{5},y1:{6},x2:{7},y2:{8}][m:{9},c:{10}][t1:{11},t2:{12},type:{13}]",
                        hashCode(), m_dT, m_dU, m_dV, m_dW, m_dx1, m_dy1,
                        m_dx2, m_dy2, m_dm, m_dB, m_dt1, m_dt2, m_dType);
            }

            return m_sCachedTStr;

        }

        @Override
        public void translate(double byDX, double byDY) {
            super.translate(byDX, byDY);
            // After the base shift, anchors and terms are rebuilt from the moved domain and value
            // data.
            done();
        }

        public Context(GeometryFunction owner, int valueCount) {
            super(owner, valueCount);
        }
    }
}
