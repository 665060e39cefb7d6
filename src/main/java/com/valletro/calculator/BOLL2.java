/*
 * Builds one band line by adding a scaled superclass datum to a middle band. configure fills the
 * Context: a numeric second parameter sets the scale factor, and the middle band is either
 * computed by SMA2 or taken directly from source 1. createFunctionSet then builds a
 * DataSetBollingerBands that copies the middle band, factor and flag from the Context, so
 * configure has to run first. Each read takes the superclass datum and looks up the middle band at
 * the mapped index less the displacement. It then returns the middle value plus the datum times
 * the factor.
 */
package com.valletro.calculator;

import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;
import com.valletro.util.ObjectValues;

/**
 * Bollinger Bands.
 *
 */
@FunctionDefinition(argumentType = {Number.class, Number.class, ObservableDataSet.class, ObservableDataSet.class}, numberOfParameters = 2, numberOfSources = 1, primarySourceIndex = 0, symbol = "BOLL2")
class BOLL2 extends STDDEVS2<BOLL2.Context>
//------------------------------------------------------------------------------------------------------------------
{
    static final BOLL2 SINGLETON = new BOLL2();

    @Override
    protected ObservableDataSet<?> createFunctionSet(Context p_Ctx)
    //--------------------------------------------------------------------------------------------------------------
    {
        return new DataSetBollingerBands(p_Ctx);
    }

    @Override
    public String getSymbol()
    //------------------------------------------------------------------------------------------------------------------
    {
        return "BOLL2";
    }

    @Override
    public void configure(Context p_context, Object p_objParams, ObservableDataSet<?>... p_dsSources)
    //------------------------------------------------------------------------------------------------------------------
    {
        super.configure(p_context, p_objParams, p_dsSources);

        // When the parameters arrive as an array, a numeric element 1 replaces the default factor
        // of 1.0; a negative factor puts the line below the middle band.
        if (ObjectValues.isArray(p_objParams)) {
            // configure the scalar 'D'.
            Object objD = ((Object[])p_objParams)[1];
            if (ObjectValues.isNumber(objD))
                p_context.m_dSDFactor = ((Number)objD).doubleValue();
        }

        // Without a second source, the middle band is computed by SMA2 from the same parameters
        // and sources. With one, source 1 itself serves as the middle band over its whole range,
        // from offset 0 to LAST_DATUM, and the flag makes the data set refresh it when data is
        // added or inserted.
        if ( p_dsSources == null || p_dsSources.length < 2 ) {
            p_context.m_dsMiddleBand = SMA2.SINGLETON.execute(p_objParams, p_dsSources);
        } else {
            p_context.m_bMiddleFromSource = true;
            p_context.m_dsMiddleBand = p_context.getSource(1);
            p_context.m_dsMiddleBand.setOffset(0);
            p_context.m_dsMiddleBand.setLimit(IDataSet.LAST_DATUM);
        }
    }

    @Override
    public Context createContext()
    //------------------------------------------------------------------------------------------------------------------
    {
        return new Context(0);
    }

    @Override
    public String generateKey(Context p_ctx)
    //------------------------------------------------------------------------------------------------------------------
    {
        // Joins source key, arity, factor and symbol with underscores, so key K, arity 20 and
        // factor 2.0 give K_20_2.0_BOLL2; a null source key makes the text start with the
        // underscore.
        StringBuilder key = new StringBuilder();
        ObservableDataSet<?> dsSource = p_ctx.getSource();
        if ( dsSource.getKey() != null )
            key.append(dsSource.getKey().toString());
        key.append('_').append(p_ctx.getArity()).append('_').append(p_ctx.m_dSDFactor).append('_').append(getSymbol());
        return key.toString();
    }

    static class DataSetBollingerBands extends DataSetFunction
    //----------------------------------------------------------------------------------------------------------------------
    {
        /**
         * Not final, because dataAdded and dataInserted replace it with a fresh duplicate when the
         * middle band comes from source 1.
         */
        private ObservableDataSet<?>    m_dsMiddleBand;
        private final double            m_dSDFactor;
        private final boolean           m_bMiddleFromSource;

        DataSetBollingerBands(Context p_Ctx)
        //----------------------------------------------------------------------------------------------------------------------
        {
            super(p_Ctx, SINGLETON);
            m_dsMiddleBand = p_Ctx.m_dsMiddleBand;
            m_dSDFactor = p_Ctx.m_dSDFactor;
            m_bMiddleFromSource = p_Ctx.m_bMiddleFromSource;
        }

        @Override
        public void dataAdded(ObservableDataSet p_dsSource, int p_iIndex, int p_iCount, int p_iFlag)
        //----------------------------------------------------------------------------------------------------------------
        {
            super.dataAdded(p_dsSource, p_iIndex, p_iCount, p_iFlag);
            // After the superclass handles the new data, a middle band taken from source 1 is
            // replaced by a fresh duplicate of it with the same offset and limit as in configure.
            if ( m_bMiddleFromSource ) {
                m_dsMiddleBand = m_funcCtx.getSource(1).duplicate();
                m_dsMiddleBand.setOffset(0);
                m_dsMiddleBand.setLimit(IDataSet.LAST_DATUM);
            }
        }

        @Override
        public void dataInserted(ObservableDataSet p_dsSource, int p_iIndex, int p_iCount, int p_iFlag)
        //----------------------------------------------------------------------------------------------------------------
        {
            super.dataInserted(p_dsSource, p_iIndex, p_iCount, p_iFlag);
            // Same refresh as in dataAdded, run only after the superclass has handled the insert.
            if ( m_bMiddleFromSource ) {
                m_dsMiddleBand = m_funcCtx.getSource(1).duplicate();
                m_dsMiddleBand.setOffset(0);
                m_dsMiddleBand.setLimit(IDataSet.LAST_DATUM);
            }
        }

        @Override
        public double getDatum2D(int p_iIndex)
        //----------------------------------------------------------------------------------------------------------------
        {
            double dBollWidth = super.getDatum2D(p_iIndex);
            // The marker value from the superclass is passed through untouched. Otherwise middle
            // 100, datum 2.5 and factor 2.0 give 100 + 2.5*2.0 = 105.0.
            if ( dBollWidth != -2.147483648E09) {
                int iSrcIndex = super.mapToGetIndex(p_iIndex);
                double dMiddleBand = m_dsMiddleBand.getDatum2D(iSrcIndex - m_funcCtx.getDisplacement());
                return dMiddleBand + dBollWidth * m_dSDFactor;
            }
            return dBollWidth;
        }

        @Override
        public float getDatum2F(int p_iIndex)
        //----------------------------------------------------------------------------------------------------------------
        {
            float fBollWidth = super.getDatum2F(p_iIndex);
            if ( fBollWidth != -2.1474836E09F) {
                int iSrcIndex = super.mapToGetIndex(p_iIndex);
                float fMiddleBand = m_dsMiddleBand.getDatum2F(iSrcIndex - m_funcCtx.getDisplacement());
                // The product is formed in double because the factor is a double, and it is then
                // cast back to float.
                return fMiddleBand + (float)(fBollWidth * m_dSDFactor);
            }
            return fBollWidth;
        }

        @Override
        public int getDatum2I(int p_iIndex)
        //----------------------------------------------------------------------------------------------------------------
        {
            // Truncates the float line value toward zero.
            return (int)getDatum2F(p_iIndex);
        }
    }

    // Inner Class(s) ----------------------------------------------------------------------------------------------
    static class Context extends AritySetFunction.Context {
        ObservableDataSet<?>    m_dsMiddleBand;
        /**
         * Stays 1.0 unless configure finds a numeric second element in an array of parameters.
         */
        double                 m_dSDFactor = 1.0;
        boolean                m_bMiddleFromSource;

        Context(int p_iArity) {
            super(p_iArity);
        }
    }
}
