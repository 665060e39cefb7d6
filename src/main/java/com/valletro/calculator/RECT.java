/*
 * Defines a rectangle entity with no data sources, given by a start and an end corner. createRect
 * packs the corners plus the derived width and height after a leading short value and runs the
 * function asynchronously. The nested context hit-tests a point against the corners and edges, and
 * after a rotate or scale it recomputes its scale from transformed versus raw corner spans.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Defines creation of rectangle.
 *
 */
@FunctionDefinition(symbol = "RECT", argumentType = {Number.class, Number.class, Number.class, Number.class}, numberOfParameters = 4, numberOfSources = 0, syncData = false)
class RECT extends EntityGeometryFunction<RECT.Context> {

    static RECT SINGLETON = new RECT();

    final ObservableDataSet<?> createRect(int startDomain, double startValue, int endDomain, double endValue) {
        return createRect(startDomain, startValue, endDomain, endValue, null);
    }

    final ObservableDataSet<?> createRect(int startDomain, double startValue, int endDomain, double endValue, ObservableDataSet<?> callbackDataSet) {
        // Width and height are derived here: corners (10, 5.0) and (30, 8.0) add 20 and 3.0 to the
        // argument array.
        return (ObservableDataSet<?>) super.executeAsync(new Object[]{(short) 5000, startDomain, startValue, endDomain, endValue, endDomain - startDomain, endValue - startValue}, null);
    }

    @Override
    public Context createContext() {
        return new Context();
    }

    /**
     * Defines context of {@code RECT} function.
     *
     */
    public static class Context extends GeometryContext {

        /**
         * Binds the context to RECT.SINGLETON; the protected constructor lets a subclass bind
         * another geometry function.
         */
        Context() {
            super(RECT.SINGLETON);
        }

        protected Context(EntityGeometryFunction<Context> f) {
            super(f);
        }

        @Override
        public byte getIntersectingState(double x, double y, double localOffsetX, double localOffsetY, double xToleranceDomain, double yToleranceValue, double offset) {
            // The offset shifts only the two domain indices, not the values.
            double dStartDomain = super.getDomainIdx(0) + offset;
            double dStartValue = super.getData(0);
            double dEndDomain = super.getDomainIdx(1) + offset;
            double dEndValue = super.getData(1);
            // start corner
            if (Functions.PTSIMILAR(x, y, dStartDomain, dStartValue, localOffsetX, localOffsetY)) {
                // Corners are tested before edges, so a point near a corner reports 1 or 2 rather
                // than 0; corners use the local offsets as tolerance, edges use the domain and
                // value tolerances.
                return 1;
            }

            // end corner
            if (Functions.PTSIMILAR(x, y, dEndDomain, dEndValue, localOffsetX, localOffsetY)) {
                return 2;
            }

            // on a horizontal edge
            if (Functions.RANGEBOUNDIN(dStartDomain, dEndDomain, x)) {
                if (Functions.SIMILAR(y, dStartValue, yToleranceValue)) {
                    return 0;
                }
                if (Functions.SIMILAR(y, dEndValue, yToleranceValue)) {
                    return 0;
                }
            }
            // on a vertical edge
            if (Functions.RANGEBOUNDIN(dStartValue, dEndValue, y)) {
                if (Functions.SIMILAR(x, dStartDomain, xToleranceDomain)) {
                    return 0;
                }
                if (Functions.SIMILAR(x, dEndDomain, xToleranceDomain)) {
                    return 0;
                }
            }
            // A point inside the rectangle but away from all four edges reaches this -1.
            return -1;
        }

        @Override
        public void rotateOrScale(int mode, double dMouseDX, double dMouseDY) {
            // The base transform runs first, so getDomainIdx and getData return transformed
            // corners while the raw getters return untransformed ones.
            super.rotateOrScale(mode, dMouseDX, dMouseDY);
            double dStartDomain = super.getDomainIdx(0);
            double dStartValue = super.getData(0);
            double dEndDomain = super.getDomainIdx(1);
            double dEndValue = super.getData(1);

            double dRawStartDomain = super.getRawDomainIdx(0);
            double dRawStartValue = super.getRawData(0);
            double dRawEndDomain = super.getRawDomainIdx(1);
            double dRawEndValue = super.getRawData(1);
            // Scale is transformed span over raw span: raw domains 10 to 30 transformed to 10 to
            // 50 give a domain scale of 2.
            double dNewScaleDX = (dEndDomain - dStartDomain) / (dRawEndDomain - dRawStartDomain);
            double dNewScaleDY = (dEndValue - dStartValue) / (dRawEndValue - dRawStartValue);
            super.updateScale(dNewScaleDX, dNewScaleDY);
        }
    }
}
