/*
 * Computes a Bollinger %B series from three sources: price at source 0, upper band at source 1 and
 * lower band at source 2. BB is the factory held in SINGLETON, and createFunctionSet builds a
 * DataSetBB. The DataSetBB constructor derives one synchronized set per source. Every read maps
 * the requested index once and combines the three values found at that index. calculate builds no
 * set of its own; it returns the result stored in the function context of source 1, which
 * therefore has to be a DataSetFunction.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Factory class for creating Bollinger %B function set.
 *
 */
@FunctionDefinition(argumentType = {Number.class, ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class}, mode = FunctionMode.DERIVED, numberOfParameters = 0, numberOfSources = 3, symbol = "BB")
class BB extends AritySetFunction<AritySetFunction.Context>
//------------------------------------------------------------------------------------------------------------------
{
    static BB SINGLETON = new BB();

    @Override
    public ObservableDataSet<?> calculate(Context p_funcCtx)
    //-----------------------------------------------------------------------
    {
        return ((DataSetFunction)p_funcCtx.getSource(1)).getFuncContext().getResult();
    }

    @Override
    protected ObservableDataSet<?> createFunctionSet(Context p_funcCtx)
    {
        return new DataSetBB(p_funcCtx);
    }

    @Override
    @Deprecated
    public String getSymbol()
    //-----------------------------------------------------------------------
    {
        return "BB";
    }

    static class DataSetBB extends DataSetFunction
    {
        private final ObservableDataSet<?> m_dsPrice;
        private final ObservableDataSet<?> m_dsUBoll;
        private final ObservableDataSet<?> m_dsDBoll;

        public DataSetBB(Function.ISetFunction2.ISetContext p_funcCtx)
        {
            super(p_funcCtx, SINGLETON);
            // The three derived sets are created once here and released again in clearDataImpl.
            m_dsPrice = p_funcCtx.getSource(0).derviveSynchronizedSet((byte) 4);
            m_dsUBoll = p_funcCtx.getSource(1).derviveSynchronizedSet((byte) 4);
            m_dsDBoll = p_funcCtx.getSource(2).derviveSynchronizedSet((byte) 4);
        }

        @Override
        protected void clearDataImpl()
        {
            super.clearDataImpl();
            // The superclass is cleared first, and then each derived set is released if it exists.
            if (m_dsPrice != null)
                m_dsPrice.clearResource();
            if (m_dsUBoll != null)
                m_dsUBoll.clearResource();
            if (m_dsDBoll != null)
                m_dsDBoll.clearResource();

        }

        @Override
        public double getDatum2D(int p_iIndex)
        //--------------------------------------------------------------------
        {
            p_iIndex = super.mapToGetIndex(p_iIndex);
            double dPrice = m_dsPrice.getDatum2D(p_iIndex);
            double dUBoll = m_dsUBoll.getDatum2D(p_iIndex);
            double dDBoll = m_dsDBoll.getDatum2D(p_iIndex);
            // Gives the price's position between the bands as a percentage: price 105, upper 110
            // and lower 100 give (105-100)/(110-100)*100 = 50.0. If the upper band holds the
            // marker value, the marker is returned; equal bands make the divisor zero, which gives
            // infinity or NaN.
            if ( dUBoll != -2.147483648E09 )
                return (( dPrice - dDBoll )/( dUBoll - dDBoll ))*100.0;
            return -2.147483648E09;
        }

        @Override
        public float getDatum2F(int p_iIndex)
        //--------------------------------------------------------------------
        {
            p_iIndex = super.mapToGetIndex(p_iIndex);
            float fPrice = m_dsPrice.getDatum2F(p_iIndex);
            float fUBoll = m_dsUBoll.getDatum2F(p_iIndex);
            float fDBoll = m_dsDBoll.getDatum2F(p_iIndex);
            if ( fUBoll != -2.1474836E09F )
                return (( fPrice - fDBoll )/( fUBoll - fDBoll ))*100.0f;
            return -2.1474836E09F;
        }

        @Override
        public int getDatum2I(int p_iIndex)
        //--------------------------------------------------------------------
        {
            // Truncates the float result toward zero, so 49.9 becomes 49.
            return (int)getDatum2F(p_iIndex);
        }
    }
}
