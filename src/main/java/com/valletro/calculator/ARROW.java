/*
 * Configures an arrow geometry. create packs the arrow's endpoints, bounds, direction, triangle
 * and rectangle ratios and an absolute-dimension flag into a parameter array and passes it to
 * executeAsync, and configure later copies indexes 7 to 10 of that array into a Context. The
 * Context only holds these values and hands them back through its getters. A -1 in the direction
 * or ratio slots leaves the matching Context field unchanged, and the absolute-dimension settings
 * are written only when a rectangle ratio is supplied.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(argumentType = {Number.class, Number.class, Number.class, Number.class, Number.class}, numberOfParameters = 4, numberOfSources = 0, symbol = "ARROW", syncData = false)
public class ARROW extends EntityGeometryFunction<ARROW.Context> {
    // Shared instance that the no-argument Context constructor binds every new context to.
    static ARROW g_uniqueInstnace = new ARROW();
    
    public static class Context extends GeometryFunction.GeometryContext {
        private boolean m_bAbs = false;
        private byte m_bDir;
        private double m_dAbsH = 0;
        private double m_dAbsW = 0;
        private double m_dRectRatio;
        private double m_dTriangleRatio;
        
        public Context() {
            super(g_uniqueInstnace);
        }
        
        public double getAbsoluteHeight() {
            return m_dAbsH;
        }
        
        public double getAbsoluteWidth() {
            return m_dAbsW;
        }
        
        public byte getDirection() {
            return m_bDir;
        }
        
        public double getRectRatio() {
            return m_dRectRatio;
        }
        
        public double getTriangleRatio() {
            return m_dTriangleRatio;
        }
        
        public boolean isDimensionAbsolute() {
            return m_bAbs;
        }
        
        public void setAbsoluteHeight(double height) {
            this.m_dAbsH = height;
        }
        
        public void setAbsoluteWidth(double width) {
            this.m_dAbsW = width;
        }
        
        public void setDimensionIsAbsolute(boolean absolute) {
            this.m_bAbs = absolute;
        }
        
        public void setDirection(byte dir) {
            this.m_bDir = dir;
        }
        
        public void setRectRatio(double ratio) {
            this.m_dRectRatio = ratio;
        }
        
        public void setTriangleRatio(double ratio) {
            this.m_dTriangleRatio = ratio;
        }
        
        public Context(GeometryFunction function) {
            super(function);
        }
        
    }

    // configure depends on this array layout: slot 0 holds the short 5000, slots 1 to 6 the
    // indexes, values and bounds, slot 7 the direction, slots 8 and 9 the ratios, and slot 10 the
    // flag as 1 or 0; the oda argument is not passed on.
    final ObservableDataSet<?> create(int iStartIndex, double dStartVal, int iEndIndex, double dEndVal, double dBoundWidth, double dBoundHeight, byte bDir, double dTriangleRatio, double dRectRatio, boolean bAbsoluteDim, ObservableDataSet<?> oda) {
        return super.executeAsync(new Object[]{(short) 5000, iStartIndex, dStartVal, iEndIndex, dEndVal, dBoundWidth, dBoundHeight, bDir, dTriangleRatio, dRectRatio, bAbsoluteDim?1:0}, null);
    }

    @Override
    public ARROW.Context createContext() {
        return new Context();
    }

    @Override
    public void configure(Context context, Object parameter, ObservableDataSet<?>... sources) {
        super.configure(context, parameter, sources);
        
        final Object[] params = (Object[]) parameter;
        // -1 is the default when the slot is absent and also means keep the current direction, so
        // a direction of -1 can never be stored.
        byte dir = super.getByteValue(params, 7, (byte) -1);
        if (dir != -1) {
            context.setDirection(dir);
        }

        double triRatio = super.getDoubleValue(params, 8, -1);
        if (triRatio != -1) {
            context.setTriangleRatio(triRatio);
        }

        double rectRatio = super.getDoubleValue(params, 9, -1);
        if (rectRatio != -1) {
            context.setRectRatio(rectRatio);
        }

        // Only the integer 1 turns the flag on; 0, 2 or a missing slot all leave it false.
        boolean absDim = false;
        int absDimInt = super.getIntValue(params, 10, 0);
        if (absDimInt == 1) {
            absDim = true;
        }
        // This depends on the rectangle ratio rather than the flag, so with a ratio of -1 an
        // absolute flag of 1 is dropped; the absolute size is copied from the bound size as it
        // stands after super.configure.
        if (rectRatio != -1) {
            context.setDimensionIsAbsolute(absDim);
            context.setAbsoluteWidth(context.getBoundWidth());
            context.setAbsoluteHeight(context.getBoundHeight());
        }
    }

}
