/*
 * Declares the contract shared by formula-engine functions and the context types they carry
 * between calls. A context comes from createContext, is filled by configure, and init returns one
 * ready for execute; execute and executeAsync also accept raw parameters and sources instead of a
 * context. Set functions narrow the result to an ObservableDataSet and add calculate and
 * calculatePartially, and geometry contexts add point data and transforms. The remaining callbacks
 * keep a result in step with changes to its sources.
 */
package com.valletro.calculator;

import com.valletro.bind.Binding;
import com.valletro.struc.ObservableDataSet;

import java.awt.geom.AffineTransform;

/**
 * A function of the formula engine: it is configured with parameters and source data-sets into a
 * context ({@code init}), calculates a result from that context ({@code execute}), and, when its
 * definition asks for it, keeps the result in step with the sources through the event callbacks
 * (each event comes as start-, plain, fire- and end- call).
 *
 * @param <I> the context type
 * @param <R> the result type
 */
public interface Function<I extends Function.IContext, R>
{
    /**
     * State of one function application: sources, parameters, memory values and local variables.
     */
    interface IContext
    {
        void clearResource();

        Object getLocalVariable( String key );

        void setLocalVariable( String key, Object value );

        double getMemoryValue();

        /**
         * Indexed memory slots hold numbers that persist in the context; FRC stores its EMA period
         * in slot 0 during configureArity and reads it back during calculation.
         */
        double getMemoryValue( int index );

        double[] getMemoryValues();

        void initMemoryValue( int size );

        void setMemoryValue( int index, double value );

        /**
         * EntityGeometryFunction reads its parameter array back here during calculate to refresh
         * values taken from data-sets.
         */
        Object getParameters();

        void setParameters( Object parameters );

        ObservableDataSet<?> getPrimaryDataSet();

        void setPrimaryDataSourceIndex( int index );

        ObservableDataSet<?> getSource();

        /**
         * Sources are indexed in argument order: FILLSYNC reads the values, their times and the
         * target times as indexes 0, 1 and 2.
         */
        ObservableDataSet<?> getSource( int index );

        int getSourceCount();

        ObservableDataSet<?>[] getSources();

        ObservableDataSet<?> getSourceTransientSet();

        ObservableDataSet<?> getSourceTransientSet( int index );

        void setSource( ObservableDataSet<?> source );

        void setSource( int index, ObservableDataSet<?> source );

        void setSource( ObservableDataSet<?>... sources );

        boolean isUseTransient();

        void setSourceTransient( boolean useTransient );

        void setUseTransient( boolean useTransient );
    }

    /**
     * Context of a geometry function: points in domain (x) and value (y) dimensions, and the
     * transforms that map them between spaces.
     */
    interface IGeometryContext extends IContext
    {
        /**
         * EntityGeometryFunction sizes its result by this count and writes one datum per point.
         */
        int getDataCount();

        double getDomainData( byte type, int index );

        double getValueData( byte type, int index );

        void setDomainData( byte transformIndex, int index, double data );

        void setDomainData( byte transformIndex, double... data );

        void setValueData( byte transformIndex, double... data );

        int getOriginIndex();

        AffineTransform getTransform( byte type );

        Binding<Object, AffineTransform> getTransformExpression( byte type );

        void setTransform( byte type, Binding<Object, AffineTransform> binding );

        double transformTo( byte transformIndex, byte dimension, double value );

        double magnitudeInWorldSpace();

        void sync();
    }

    /**
     * A function whose result is an {@code ObservableDataSet}.
     */
    interface ISetFunction2<Fx extends ISetFunction2.ISetContext> extends Function<Fx, ObservableDataSet<?>>
    {
        interface ISetContext extends IContext
        {
            int getDisplacement();

            /**
             * Implementations pass this to createResultSet, together with the length and the key
             * from generateKey.
             */
            ObservableDataSet<?> getResult();

            void setResult( ObservableDataSet<?> result );

            ObservableDataSet<?> getResultTransientSet();

            void setResultTransient( boolean useTransient );
        }

        /**
         * Computes the whole result from an already configured context; EntityGeometryFunction
         * first re-reads data-set values when slot 2 or 4 holds a set.
         */
        ObservableDataSet<?> calculate( Fx context );

        /**
         * EntityGeometryFunction calls this after init and after setting the bound dimension, so
         * context changes made between the two calls reach the calculation.
         */
        @Override
        ObservableDataSet<?> execute( Fx context );

        @Override
        ObservableDataSet<?> execute( Object parameters, ObservableDataSet<?>... sources );

        /**
         * EntityGeometryFunction passes a null source array here, since its entities have no
         * source data-set.
         */
        @Override
        ObservableDataSet<?> executeAsync( Object parameters, ObservableDataSet<?>... sources );

        /**
         * Takes separate ranges for the sources and for the result.
         */
        ObservableDataSet<?> calculatePartially( Fx context, int sourceStart, int sourceLimit, int start, int limit );
    }

    FunctionDefinition getDefinition();

    String getSymbol();

    I createContext();

    I init( Object parameters, ObservableDataSet<?>... sources );

    /**
     * EntityGeometryFunction calls super.configure before deriving domain, values, origin and
     * bound dimension from its parameters.
     */
    void configure( I context, Object parameters, ObservableDataSet<?>... sources );

    /**
     * The key goes with each result set created in calculate.
     */
    String generateKey( I context );

    R execute( I context );

    R execute( Object parameters, ObservableDataSet<?>... sources );

    R executeAsync( Object parameters, ObservableDataSet<?>... sources );

    void addData( I context, int startIndex, int size, int endIndex );

    void append( I context, int index, double value );

    void insertData( I context, int startIndex, int size, int endIndex );

    void update( I context, int index, double value );

    void updateData( I context, int startIndex, int size, int endIndex );

    void limitChange( I context, int value );

    void offsetChange( I context, int value );

    void startAddData( I context, int startIndex, int endIndex );

    void startAppend( I context, int index, double value );

    void startInsertData( I context, int startIndex, int endIndex );

    void startUpdate( I context, int index, double value );

    void startUpdateData( I context, int startIndex, int endIndex );

    void startLimitChange( I context, int value );

    void startOffsetChange( I context, int value );

    void endAddData( I context, int startIndex, int endIndex );

    void endAppend( I context, int index, double value );

    /**
     * Unlike endAddData, this end call also receives the size of the inserted block.
     */
    void endInsertData( I context, int startIndex, int size, int endIndex );

    void endUpdate( I context, int index, double value );

    void endUpdateData( I context, int startIndex, int endIndex );

    void endLimitChange( I context, int value );

    void endOffsetChange( I context, int value );

    void fireAddData( I context, int index, int size, int endIndex );

    void fireAppend( I context, int index, double value );

    void fireInsertData( I context, int index, int size, int endIndex );

    void fireUpdate( I context, int index, double value );

    void fireUpdateData( I context, int startIndex, int size, int endIndex );

    void fireLimitChange( I context, int value );

    void fireOffsetChange( I context, int value );
}
