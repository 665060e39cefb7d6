/*
 * HALF_ARC geometry function built on CIRCLE. Its Context holds two points, index 0 and index 1,
 * and an arc type. Every change to them (done, revalidate, rotateOrScale, translate) calls
 * redetermineArcType after the superclass step, so the type matches the new points. The arc type
 * decides which coordinate of each point forms the center and which corners go to the intersection
 * test. configure reads the arc shape from the argument array. The two create methods build that
 * array; one runs asynchronously, the other configures and calculates a new context in place.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

import java.awt.geom.Point2D;

@FunctionDefinition(
        symbol = "HALF_ARC"
        , numberOfParameters = 4
        , numberOfSources = 0
        , argumentType = {Number.class, Object.class, Object.class, Object.class, Object.class
                        , Number.class, Number.class, Number.class, Number.class, Number.class, Number.class}
        , numberOfMemoryValue = 2
        , syncData = false
) // end symbol annotation
public class ARC
        extends CIRCLE<ARC.Context> {

    public static class Context
            extends CIRCLE.Context {

        /**
         * The no-argument constructor binds to ARC.g_uniqueInstance; createContext uses the other
         * constructor with getUniqueInstance, so subclasses get their own instance.
         */
        protected Context() {
            super(ARC.g_uniqueInstance);
        } // default constructor

        protected Context(GeometryFunction<ARC.Context> function) {
            super(function);
        }

        @Override
        protected void done() {
            super.done();
            super.redetermineArcType();
        } // done()

        /******************************************************************************
         * Get the center of this arc.
         *
         * @param copy whether a copy of the cached point is returned
         * @return the center point
         *****************************************************************************/
        @Override
        public java.awt.geom.Point2D getCenter(byte yIdx, boolean copy) {
            // The cached point is reused across calls, so with copy false the caller gets an
            // object that the next call overwrites.
            java.awt.geom.Point2D ret = super.getCachedPoint();

            double x2 = super.getDomainData(yIdx, 0);
            double y2 = super.getValueData(yIdx, 0);
            double start_x = super.getDomainData(yIdx, 1);
            double start_y = super.getValueData(yIdx, 1);

            byte type = super.getType();
            // Example: types 0 and 1 with point 0 at (4, 8) and point 1 at (1, 2) give center (1,
            // 8); other types give (4, 2).
            if (type == 0 || type == 1) {
                ret.setLocation(start_x, y2);
            } else {
                ret.setLocation(x2, start_y);
            } // if...else

            if (copy) {
                return (java.awt.geom.Point2D) ret.clone();
            } else {
                return ret;
            }
        } // getCenter(byte, boolean)

        @Override
        public byte getIntersectingState(
                double dataXMin
                , double dataYMin
                , double chartXMax
                , double chartYMax
                , double domainAxisMaximal
                , double valueAxisMaximal
                , double laxity) {
            // Both domain indexes are shifted by laxity before the test.
            double x2 = super.getDomainIdx(0) + laxity;
            double y2 = super.getData(0);

            double start_x = super.getDomainIdx(1) + laxity;
            double start_y = super.getData(1);

            byte type = super.getType();
            // Types 0 and 1 swap the y values and other types swap the x values, so the corner
            // points passed below change with the arc type.
            if (type == 0 || type == 1) {
                double temp = y2;
                y2 = start_y;
                start_y = temp;
            } else {
                double temp = x2;
                x2 = start_x;
                start_x = temp;
            } // if...else

            return super.getInstersectingState(dataXMin, dataYMin, start_x, start_y, x2, start_y, start_x, y2, chartXMax, chartYMax, domainAxisMaximal, valueAxisMaximal);
        }

        @Override
        protected void revalidate() {
            super.revalidate();
            super.redetermineArcType();
        }

        /***************************************************************************
         * Rotate or scale this arc, then redetermine its arc type.
         *
         * @param code    the rotate or scale code
         * @param factorX the horizontal factor
         * @param factorY the vertical factor
         **************************************************************************/
        @Override
        public void rotateOrScale(int code, double factorX, double factorY) {
            super.rotateOrScale(code, factorX, factorY);
            super.redetermineArcType();
        }


        /***************************************************************************
         * Translate the shape, then redetermine its arc type.
         *
         * @param translateD the horizontal translation
         * @param translateE the vertical translation
         **************************************************************************/
        @Override
        public void translate(double translateD, double translateE) {
            super.translate(translateD, translateE);
            super.redetermineArcType();
        } // translate(double, double)


    } // innerclass Context

    // Shared instance returned by getUniqueInstance and used by the no-argument Context
    // constructor.
    static ARC g_uniqueInstance = new ARC();


    @Override
    public void configure(
            ARC.Context context
            , Object argument
            , ObservableDataSet<?>... source) {
        super.configure(context, argument, source);

        Object[] argArr = (Object[]) argument;
        // Index 9 holds the arc shape, defaulting to 1; shorter arrays leave the context's shape
        // unchanged.
        if (argArr.length >= 10) {
            byte bpp = super.getByteValue(argArr, 9, (byte) 1);
            context.setArcShape(bpp);
        } // if
    }

    final ObservableDataSet<?> create(
            int startIdxType
            , double startIdxValue
            , int endIdxType
            , double endIdxValue
            , byte setArcType
            , byte setArcShape
            , ObservableDataSet<?> source) {
        // Index 7 carries the arc type, index 8 the redetermined type (-1 here) and index 9 the
        // shape that configure reads back.
        Object argument = new Object[]{(short) 5000, startIdxType, startIdxValue, endIdxType, endIdxValue, null, null, setArcType, -1, setArcShape};

        // Runs through executeAsync with no source, unlike the other overload, which calculates at
        // once.
        return (ObservableDataSet<?>) super.executeAsync(argument, null);
    }

    @Override
    public ARC.Context createContext() {
        return new ARC.Context(this.getUniqueInstance());
    } // createContext()

    final ObservableDataSet<?> create(
            int startIdxType
            , double startIdxValue
            , int endIdxType
            , double endIdxValue
            , byte setArcType
            , byte[] customArcType
            , byte setArcShape
            , byte redeterminedArcType
            , ObservableDataSet<?> source) {

        ARC.Context context = this.createContext();
        // The custom arc type is set on the new context before configure runs.
        context.setCustomArcType(customArcType);

        Object argument = new Object[]{(short) 5000, startIdxType, startIdxValue, endIdxType, endIdxValue, null, null
                , setArcType, redeterminedArcType, setArcShape};

        super.configure(context, argument, null);

        // The source is set as the result so that calculate fills it; the set calculate returns is
        // then made the result.
        context.setResult(source);
        source = super.calculate(context);
        context.setResult(source);

        // The context is attached to the result as its user object, so it travels with the
        // returned set.
        context.getResult().setUserObject(context);

        return context.getResult();
    } // create(...)

    @Override
    public GeometryFunction<ARC.Context> getUniqueInstance() {
        return g_uniqueInstance;
    } // getUniqueInstance()

} // public class ARC
