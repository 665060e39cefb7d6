/*
 * Runs a set function over one or more source data-sets and exposes its output as an
 * ObservableDataSet. A caller normally goes through execute(param, dataSets): init makes a
 * FuncContext through createContext, and configure checks the source and parameter counts declared
 * by the class's FunctionDefinition annotation and stores them in the context. execute(Fx) then
 * runs the subclass's calculate, wraps or reuses the result through createFunctionSet, registers
 * that set as an observer of the sources and raises each source's reference count. Partial and
 * full recalculation go through calculatePartiallyImpl, which points the context at duplicated
 * source and result sets while calculate runs and switches back afterwards. FuncContext carries
 * the sources, result, duplicates, parameters and memory values between these steps, and its
 * clearResource gives back the reference counts taken by execute.
 */
package com.valletro.calculator;

import aggregate.DatumEvaluator;
import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;
import com.valletro.util.ObjectValues;
import com.valletro.util.Strings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The {@code SetFunction} implement by {@code ISetFunction2} and generate {@code ObservableDataSet} as result
 * 
 * @param <Fx> The {@code ISetContext} as return value of {@code createContext()}
 */
@SuppressWarnings( { "rawtypes", "unchecked", "unused" } )
public abstract class SetFunction<Fx extends Function.ISetFunction2.ISetContext> implements Function.ISetFunction2<Fx>
{

    public static final boolean COMPILE_FLAG_SKIP_BOARDCAST_SOURCE_VALIDATION = false;
    public static final boolean DEBUG = false;

    // Per-call state of a set function. Each getter that returns a source or the result checks a
    // transient flag, so the same calculate code reads either the shared data-sets or their
    // duplicates, depending on what calculatePartiallyImpl has switched on.
    public static class FuncContext implements Function.ISetFunction2.ISetContext
    {

        /**
         * Keyed parameters, separate from the single object held in m_oParam; the map is allocated
         * only on the first setParameter call.
         */
        private Map<Object, Object> m_hParameter;
        private Object m_oParam;
        // Intermediate memory value
        double[] m_adMemVal;
        /**
         * As DataSource
         */
        ObservableDataSet<?>[] m_adsSource;
        /**
         * Transient data-set as a duplicate of {@code m_adsSource}, this is for concurrent processing
         */
        private ObservableDataSet<?>[] m_dsSourceTransient;
        /**
         * Result from {@code SetFunction}
         */
        private ObservableDataSet<?> m_dsResult;
        /**
         * Transient data-set as duplicate of {@code m_dsResult}, this is for concurrent processing
         */
        private transient ObservableDataSet<?> m_dsResultTransient;
        /**
         * This indicates which of the source data set is primary driving source
         */
        int m_iPrimaryDataSetIndex;
        /**
         * If {@code m_bResultUseTransient} is defined, the {@code m_dsResult} will refer to duplicated data-set reference
         */
        private boolean m_bResultUseTransient;
        /**
         * If {@code m_bSourceUseTransient} is defined, the {@code m_adsSource} will refer to duplicated data-set reference
         */
        private boolean m_bSourceUseTransient;
        /**
         * Stored as given by the constructor or setDisplacement and only read back through
         * getDisplacement.
         */
        private int m_iDisplacement;

        /**
         * Set on the first clearResource call and never reset, so every later call to
         * clearResource returns at once.
         */
        private boolean m_bIsClearing = false;

        public FuncContext()
        {
            // Default context: displacement 0 and two memory slots, so getMemoryValue(0) and
            // getMemoryValue(1) are usable right away.
            this(0, 2);
        }

        private void log( ObservableDataSet<?> ds, String opName, String msg )
        {
            System.err.printf( "[ SFx] Op:[%15s] DS-Key %s, Msg %s\n", opName,
                    ( ds != null ? ds.getKey() : "" ), msg );
        }

        public FuncContext( int displacement, int parameterCount )
        {
            // A count of zero is accepted and gives an empty array, so even getMemoryValue() would
            // then throw ArrayIndexOutOfBoundsException until initMemoryValue grows it.
            if( parameterCount < 0 )
                throw new IllegalArgumentException( "Invalid 'm_dMemVal' less than zero" );
            m_iDisplacement = displacement;
            m_adMemVal = new double[parameterCount];
        }

        @Override
        public void clearResource()
        {
            // The flag is raised before any source is touched, so a call that reaches this context
            // again while the sources are being cleared returns at once instead of decrementing
            // their counts a second time.
            if( m_bIsClearing )
                return;
            m_bIsClearing = true;
            // With the index at -1, getPrimaryDataSet returns null from here on.
            m_iPrimaryDataSetIndex = -1;
            if( m_adsSource != null )
            {
                int iSourceCount = m_adsSource.length;
                for( int i = 0; i < iSourceCount; i++ )
                {
                    if( m_adsSource[i] == null )
                        continue;
                    // Gives back the count that execute added to each non-null source; a source
                    // whose count is now empty is not shared by any other function, so its own
                    // resources are released too.
                    m_adsSource[i].decrementRefCount();
                    if( m_adsSource[i].isEmptyRefCount() )
                    {
                        m_adsSource[i].clearResource();
                    }
                }
            }
            // Only references are dropped here; the result and the duplicates are not cleared,
            // since other holders may still use them.
            m_adsSource = null;
            m_dsResult = null;
            m_dsResultTransient = null;
            m_dsSourceTransient = null;
        }

        public void configurateEnd()
        {
        }

        public void configurateStart()
        {
        }

        @Override
        public int getDisplacement()
        {
            return m_iDisplacement;
        }

        @Override
        public Object getLocalVariable( String key )
        {
            return null;
        }

        @Override
        public double getMemoryValue()
        {
            // Reads slot 0 of the array sized by the constructor or by initMemoryValue.
            return m_adMemVal[0];
        }

        @Override
        public double getMemoryValue( int parameterIndex )
        {
            return m_adMemVal[parameterIndex];
        }

        @Override
        public double[] getMemoryValues()
        {
            return null;
        }

        Object getParameter( Object key )
        {
            // No setParameter call yet means no map, and every key reads as null.
            if( m_hParameter == null )
                return null;
            return m_hParameter.get( key );
        }

        @Override
        public Object getParameters()
        {
            return m_oParam;
        }

        @Override
        public ObservableDataSet<?> getPrimaryDataSet()
        {
            // The int field starts at 0, so before setPrimaryDataSourceIndex is called this
            // returns source 0; only clearResource or an explicit -1 makes it return null.
            if( m_iPrimaryDataSetIndex != -1 )
            {
                return this.getSource( m_iPrimaryDataSetIndex );
            }
            return null;
        }

        @Override
        public ObservableDataSet<?> getResult()
        {
            // While calculatePartiallyImpl has the result flag on, callers see the duplicate made
            // by getResultTransientSet rather than the shared result set.
            return this.m_bResultUseTransient ? m_dsResultTransient : m_dsResult;
        }

        @Override
        public ObservableDataSet<?> getResultTransientSet()
        {
            // Each call makes a new duplicate and replaces the previous one; m_dsResult must
            // already be set, so execute or setResult has to run before this.
            return m_dsResultTransient = m_dsResult.duplicate();
        }

        @Override
        public ObservableDataSet<?> getSource()
        {
            return this.getSource( 0 );
        }

        @Override
        public int getSourceCount()
        {
            // Zero sources when none have been set, so loops over getSourceCount skip without
            // touching the array.
            return( m_adsSource != null ? m_adsSource.length : 0 );
        }

        @Override
        public ObservableDataSet<?> getSourceTransientSet()
        {
            return this.getSourceTransientSet( 0 );
        }

        @Override
        public ObservableDataSet<?>[] getSources()
        {
            return m_adsSource;
        }

        @Override
        public void initMemoryValue( int count )
        {
            // The array only ever grows; when it does, a new zeroed array replaces the old one, so
            // values set earlier are lost.
            if( m_adMemVal != null && m_adMemVal.length >= count )
                return;
            m_adMemVal = new double[count];
        }

        @Override
        public boolean isUseTransient()
        {
            // Reports only the source flag; the result flag may differ after setSourceTransient or
            // setResultTransient.
            return m_bSourceUseTransient;
        }

        void setDisplacement( int displacement )
        {
            this.m_iDisplacement = displacement;
        }

        @Override
        public void setLocalVariable( String key, Object value )
        {
        }

        @Override
        public void setMemoryValue( int index, double value )
        {
            m_adMemVal[index] = value;
        }

        /**
         * Backs getParameter; the initial map capacity of 5 is only a sizing hint.
         */
        void setParameter( Object key, Object value )
        {
            if( m_hParameter == null )
            {
                m_hParameter = new HashMap<>( 5 );
            }
            m_hParameter.put( key, value );
        }

        @Override
        public void setParameters( Object oParam )
        {
            m_oParam = oParam;
        }

        @Override
        public void setPrimaryDataSourceIndex( int index )
        {
            this.m_iPrimaryDataSetIndex = index;
        }

        @Override
        public void setResult( ObservableDataSet<?> dsResult )
        {
            this.m_dsResult = dsResult;
        }

        @Override
        public void setResultTransient( boolean useTransient )
        {
            this.m_bResultUseTransient = useTransient;
        }

        @Override
        public void setSource( int index, ObservableDataSet<?> source )
        {
            // In transient mode the slot is written into the duplicate array without growing it,
            // so the index must lie inside the length fixed when that array was created.
            if( this.m_bSourceUseTransient )
            {
                m_dsSourceTransient[index] = source;
            }
            else
            {
                // The shared array grows to exactly index + 1: length 1 and index 3 gives length
                // 4, with slots 1 and 2 left null, which getSource returns as null.
                if( m_adsSource == null || index >= m_adsSource.length )
                {
                    m_adsSource = m_adsSource == null ? new ObservableDataSet<?>[index + 1]
                            : Arrays.copyOf( m_adsSource, index + 1 );
                }
                m_adsSource[index] = source;
            }
        }

        @Override
        public void setSourceTransient( boolean useTransient )
        {
            this.m_bSourceUseTransient = useTransient;
        }

        @Override
        public void setUseTransient( boolean useTransient )
        {
            // Sets both flags together; calculatePartiallyImpl calls this with false in its
            // finally block so that later reads go back to the shared sets even if calculate
            // throws.
            this.m_bSourceUseTransient = useTransient;
            this.m_bResultUseTransient = useTransient;
        }

        /**
         * Package-level fluent shortcut that puts ds in slot 0 and returns this context for
         * chaining.
         */
        Function.ISetFunction2.ISetContext source( ObservableDataSet<?> ds )
        {
            this.setSource( ds );
            return this;
        }

        @Override
        public final ObservableDataSet<?> getSource( int index )
        {
            ObservableDataSet<?> source = null;
            // In transient mode the index is used directly on the duplicate array, with no range
            // check of its own.
            if( m_bSourceUseTransient )
            {
                // Using transient
                source = m_dsSourceTransient[index];
            }
            else
            {
                // Not use transient
                if( m_adsSource != null && ( index < m_adsSource.length ) )
                {
                    source = m_adsSource[index];
                }
            }
            return source;
        }

        @Override
        public ObservableDataSet<?> getSourceTransientSet( int index )
        {
            // The duplicate array is created lazily with the length of the shared array, and each
            // call duplicates the source again, replacing any earlier duplicate at that index.
            if( m_dsSourceTransient == null )
            {
                m_dsSourceTransient = new ObservableDataSet[m_adsSource.length];
            }
            m_dsSourceTransient[index] = m_adsSource[index].duplicate();
            return m_dsSourceTransient[index];
        }

        @Override
        public void setSource( ObservableDataSet<?> source )
        {
            this.setSource( 0, source );
        }

        @Override
        public void setSource( ObservableDataSet<?>... sources )
        {
            // The passed array itself is kept, not a copy, and a fresh duplicate array of the same
            // length replaces any duplicates made for the previous sources.
            this.m_adsSource = sources;
            if( m_adsSource != null )
            {
                m_dsSourceTransient = new ObservableDataSet[m_adsSource.length];
            }
        }

    }

    /**
     * Executing the function and return a {@code ObservableDataSet<?>} generate by {@code #execute(Fx)}
     */
    @Override
    public ObservableDataSet<?> execute( Object param, ObservableDataSet<?>... dataSets )
    {
        // Creates and configures a new context from the arguments, then runs the full path of
        // execute(Fx) on it.
        return this.execute( this.init( param, dataSets ) );
    }

    protected final byte getByteValue( Object parameter, int index, byte defaultValue )
    {
        // Reading, bounds handling and defaulting are all done by ObjectValues.getByte.
        return ObjectValues.getByte( parameter, index, defaultValue );
    }

    protected DatumEvaluator getCondition( Object parameter, int index, DatumEvaluator defaultValue )
    {
        if( parameter == null )
            return null;
        // An array parameter is read element by element; an element that is out of range or not a
        // DatumEvaluator yields defaultValue, as does a non-array parameter.
        if( ObjectValues.isArray( parameter ) )
        {
            Object[] objs = (Object[]) parameter;
            if( ( index < objs.length ) && ( objs[index] instanceof DatumEvaluator ) )
            {
                return (DatumEvaluator) objs[index];
            }
        }
        return defaultValue;
    }

    @Override
    public FunctionDefinition getDefinition()
    {
        // Read from the runtime class, so each subclass supplies its own annotation; a class
        // without one gets null here.
        return this.getClass().getAnnotation( FunctionDefinition.class );
    }

    // Shared reader for getDoubleValue and getIntValue: a null parameter yields defaultValue, an
    // array yields its element at index, and any other value must itself be a Number.
    private double getNumericValue( Object parameter, int index, int defaultValue, int iType )
    {
        double secondSource = defaultValue;
        if( parameter != null )
        {
            if( ObjectValues.isArray( parameter ) )
            {
                Object[] parameterSet = (Object[]) parameter;
                // Inside an array, a missing or non-numeric element falls back to the default
                // instead of failing: for {5, "a"} index 1 returns defaultValue.
                if( index >= parameterSet.length || !ObjectValues.isNumber( parameterSet[index] ) )
                    return secondSource;
                parameter = parameterSet[index];
            }
            else if( !ObjectValues.isNumber( parameter ) )
            {
                // A lone non-numeric value is rejected, unlike a bad element inside an array.
                throw new IllegalArgumentException( "Expected data type is numeric for the 'parameter'. Actual type : "
                        + parameter.getClass() );
            }
            // For a lone Number the index is ignored: parameter 7 read at index 3 still gives 7.
            secondSource = getNumericValueByType( (Number) parameter, iType );
        }
        return secondSource;
    }

    // Type codes: 0 = int, 1 = double, 2 = float, 3 = long
    private double getNumericValueByType( Number num, int iType )
    {
        // Conversion goes through the requested primitive and then widens back to double: 2.7 with
        // type 0 gives 2.0, and 0.1 with type 2 gives the float nearest 0.1 rather than the double
        // 0.1.
        if( iType == 0 )
            return num.intValue();
        if( iType == 1 )
            return num.doubleValue();
        if( iType == 2 )
            return num.floatValue();
        if( iType == 3 )
            return num.longValue();
        return num.doubleValue();
    }

    protected double getDoubleValue( Object parameter, int index, int defaultValue )
    {
        return getNumericValue( parameter, index, defaultValue, 1 );
    }

    protected int getFirstNumericValue( Object parameter, int defaultValue )
    {
        return this.getNumericValue( parameter, 0, defaultValue );
    }

    protected final int getIntValue( Object parameter, int index, int defaultValue )
    {
        // Reads as a double and then casts, so 7.9 becomes 7 and -7.9 becomes -7, because the cast
        // truncates toward zero.
        return (int) getNumericValue( parameter, index, defaultValue, 1 );
    }

    // Same lookup rules as the private double reader, but converts with intValue;
    // getFirstNumericValue uses it with index 0.
    protected int getNumericValue( Object parameter, int index, int defaultValue )
    {
        if( parameter != null )
        {
            if( ObjectValues.isArray( parameter ) )
            {
                Object[] parameterSet = (Object[]) parameter;
                if( index >= parameterSet.length || !ObjectValues.isNumber( parameterSet[index] ) )
                    return defaultValue;
                parameter = parameterSet[index];
            }
            else if( !ObjectValues.isNumber( parameter ) )
            {
                throw new IllegalArgumentException( "Expected data type is numeric for the 'parameter'. Actual type : "
                        + parameter.getClass() );
            }
            return ( (Number) parameter ).intValue();
        }
        return defaultValue;
    }

    @Override
    public String getSymbol()
    {
        return this.getDefinition().symbol();
    }

    protected boolean isNotValidD( double value )
    {
        // True for NaN and for both infinities, so finite values, including zero, pass.
        return( Double.isInfinite( value ) || Double.isNaN( value ) );
    }

    protected boolean isNotValidF( float value )
    {
        return( Float.isInfinite( value ) || Float.isNaN( value ) );
    }

    // This hook and the other empty data-change hooks below do nothing by default; a subclass
    // overrides only the events it reacts to.
    @Override
    public void addData( Fx context, int iStartIndex, int iAmount, int iPosition )
    {
    }

    @Override
    public void append( Fx context, int index, double value )
    {
    }

    @Override
    public void configure( Fx context, Object parameter, ObservableDataSet<?>... sources )
    {
        // Kept as a separate override point so a subclass can add its own configuration and still
        // call configureSourceAndParameter.
        configureSourceAndParameter( context, parameter, sources );
    }

    private ObservableDataSet<?> createN1FunctionSet( Fx context )
    {
        // No argument, generate DataSetFunction
        return new DataSetFunction( context, this );
    }

    /**
     * Create function set
     * 
     * @param context
     * @return
     */
    protected ObservableDataSet<?> createFunctionSet( Fx context )
    {
        // A custom creation mode or a TransformableSetFunction uses the context's own result set;
        // any other class gets a new DataSetFunction wrapper.
        if( this.getDefinition().setCreationMode() == FunctionDefinition.SetMode.CUSTOM
                || this instanceof TransformableSetFunction )
        {
            return this.createCustomDataSet( context );
        }
        else
        {
            // Defaut N:1
            return this.createN1FunctionSet( context );
        }
    }

    /**
     * Configuration data-set with custom management
     * 
     * @param context
     */
    protected ObservableDataSet<?> createCustomDataSet( Fx context )
    {
        ObservableDataSet<?> ds = context.getResult();
        if( ds != null )
        {
            // Attach context
            ds.setUserObject( context );
        }
        // Attach data synchronizer
        tryConfigurateContextAsDataSetDataSynchronizer( context );
        return ds;
    }

    /*
     * Attach data synchronizer if context is a {@code TransformableSetFunction.Context}
     * @param context
     */
    private void tryConfigurateContextAsDataSetDataSynchronizer( Fx context )
    {
        // Only contexts of TransformableSetFunction.Context take part; any other context leaves
        // the result without a synchronizer.
        if( context instanceof TransformableSetFunction.Context )
        {
            TransformableSetFunction.Context _context = (TransformableSetFunction.Context) context;
            _context.setSynchronizingSet( context.getResult() );
            _context.setSynchronizingSources( context.getSources() );
            // The context is handed the result and sources before it is registered as the result's
            // synchronizer.
            context.getResult().setDataSynchronizer( _context );
        }
    }

    protected void calculateBySyncMode( Fx context, FunctionDefinition.SyncMode syncMode, int iStartIndex, int iAmount,
            int startPos, int iLimit )
    {
        // PARTIAL passes the ranges on, FULL ignores them and recalculates everything, and any
        // other mode does nothing.
        switch( syncMode )
        {
            case PARTIAL:
                this.calculatePartially( context, iStartIndex, iAmount, startPos, iLimit );
                break;
            case FULL:
                this.calculateFully( context );
                break;
            default:
                break;

        }
    }

    public ObservableDataSet<?> calculateFully( Fx context )
    {
        // Source and result both start at 0 and take the LAST_DATUM limit, and both switch to
        // duplicates.
        return this.calculatePartiallyImpl( context, 0, IDataSet.LAST_DATUM, 0, IDataSet.LAST_DATUM, true, true );
    }

    ObservableDataSet<?> calculatePartiallyImpl( Fx context, int startSrcPos, int amount, int startPos, int limit,
            boolean asSource, boolean asResult )
    {
        ObservableDataSet<?> ds = null;
        // Checked before any duplicate is made, because getResultTransientSet duplicates the
        // result set.
        if( context.getResult() == null )
            throw new NullPointerException( "Missing 'result' data-set" );
        try
        {
            if( asSource )
            {
                int iSourceCount = context.getSourceCount();
                ObservableDataSet transientSrc = null;
                for( int i = 0; i < iSourceCount; i++ )
                {
                    transientSrc = context.getSourceTransientSet( i );
                    // The clamps change the shared parameters, so a value lowered for one source
                    // stays lowered for every later source.
                    if( startSrcPos > transientSrc.getCapacity() )
                    {
                        startSrcPos = 0;
                    }
                    if( amount > transientSrc.getCapacity() )
                    {
                        // A too-large amount becomes the source's limit: with capacity 100 and
                        // limit 80, an amount of 150 becomes 80.
                        amount = transientSrc.getLimit();
                    }
                    transientSrc.setOffsetAndLimit( startSrcPos, amount );
                }
                // The flag is set only after every duplicate exists, so each getSourceTransientSet
                // call above still duplicated the shared source rather than a duplicate.
                context.setSourceTransient( asSource );
            }
            if( asResult )
            {
                ds = context.getResultTransientSet();
                // The window is set on the duplicate, so the shared result keeps its own offset
                // and limit.
                ds.setOffsetAndLimit( startPos, limit );
                context.setResultTransient( asResult );
            }
            // Inside calculate, getSource and getResult return the duplicates prepared above.
            this.calculate( context ); // forward function calculate
        }
        catch( Throwable thr )
        {
            System.out.println( thr.getMessage() );
            thr.printStackTrace();
        }
        finally
        {
            // Runs even when calculate throws, so the context never stays pointed at the
            // duplicates.
            context.setUseTransient( false );
        }
        // The duplicated result, or null when asResult is false.
        return ds;
    }

    @Override
    public Fx createContext()
    {
        // The cast is unchecked, so a subclass whose Fx is not FuncContext needs to override this.
        return (Fx) new FuncContext();
    }

    public void configureSourceAndParameter( Fx context, Object parameters, ObservableDataSet<?>... dataSets )
    {
        FunctionDefinition definition = this.getDefinition();
        if( definition != null )
        {
            int numberOfSources = definition.numberOfSources();
            // A count of 0 in the annotation accepts any number of sources; otherwise fewer than
            // required fails, for example 1 data-set where 2 are declared, while extra data-sets
            // are accepted.
            if( numberOfSources != 0 && dataSets.length < numberOfSources )
            {
                throw new IllegalArgumentException(
                        "The set of source data-set does not have required number of source: " + " Expected: "
                                + numberOfSources + " Actual: " + dataSets.length );
            }
            else
            {
                int numberOfParameters = definition.numberOfParameters();
                // One declared parameter needs a non-null value; more than one needs an Object[],
                // which is how getNumericValue and getCondition read them by index.
                if( numberOfParameters == 1 && parameters == null )
                {
                    throw new IllegalArgumentException(
                            "The parameter SET is invalid, expecting one parameter but found null" );
                }
                if( numberOfParameters > 1 && ( parameters == null || !( parameters instanceof Object[] ) ) )
                {
                    throw new IllegalArgumentException( "The parameter SET is invalid. Expecting " + numberOfParameters
                            + " parameters but found null or it isn't an instanceof Object[]" );
                }
                else
                {
                    // Reached only when the checks pass; a class with no FunctionDefinition
                    // annotation stores neither sources nor parameters.
                    context.setSource( dataSets );
                    context.setParameters( parameters );
                }
            }
        }
    }

    /**
     * Ensure a result data-set of the given data type and capacity; a newly created one gets the key
     * 
     * @param ds Existing result data-set, may be null
     * @param dataType 0 = byte, 1 = int, 2 = float, 3 = double
     */
    final ObservableDataSet<?> createResultSet( ObservableDataSet<?> ds, byte dataType, int capacity, String key )
    {
        // Only a data-set created here gets the LAST_DATUM limit and the key; an existing one
        // keeps its own settings.
        boolean isNew = ds == null;
        if( dataType == IDataSet.DATA_TYPE_BYTE )
        {
            ds = FunctionUtilities.ensureCapacityB( ds, capacity );
        }
        else if( dataType == IDataSet.DATA_TYPE_INTEGER )
        {
            ds = FunctionUtilities.ensureCapacityI( ds, capacity );
        }
        else if( dataType == IDataSet.DATA_TYPE_FLOAT )
        {
            ds = FunctionUtilities.ensureCapacityF( ds, capacity );
        }
        else if( dataType == IDataSet.DATA_TYPE_DOUBLE )
        {
            ds = FunctionUtilities.ensureCapacityD( ds, capacity );
        }
        if( isNew )
        {
            ds.setLimit( IDataSet.LAST_DATUM );
            if( !Strings.isNullOrEmptyString( key ) )
            {
                ds.setKey( key );
            }
        }
        return ds;
    }

    /**
     * Reuse the result data-set if it is usable, otherwise ensure one with the data type of the source
     */
    final ObservableDataSet<?> createResultSet( ObservableDataSet<?> source, ObservableDataSet<?> result, int capacity,
            String key )
    {
        // An existing result is reused only if it is not cleared and already holds the capacity
        // asked for.
        if( result != null && !result.isCleared() && result.getCapacity() >= capacity )
        {
            return result;
        }
        if( result != null && result.isCleared() )
        {
            System.err.println( "Repair: encoutered cleared result set" );
        }
        boolean isNew = false;
        // A negative capacity is raised to 0, so -5 asks for an empty set.
        int iCapacity = Math.max( 0, capacity );
        if( result == null )
        {
            isNew = true;
        }
        // The type of the new or resized result follows the type of the source, whatever the
        // result held before.
        if( source.getDataType() == IDataSet.DATA_TYPE_DOUBLE )
        {
            result = FunctionUtilities.ensureCapacityD( result, iCapacity );
        }
        else if( source.getDataType() == IDataSet.DATA_TYPE_FLOAT )
        {
            result = FunctionUtilities.ensureCapacityF( result, iCapacity );
        }
        else if( source.getDataType() == IDataSet.DATA_TYPE_INTEGER )
        {
            result = FunctionUtilities.ensureCapacityI( result, iCapacity );
        }
        if( isNew )
        {
            result.setLimit( IDataSet.LAST_DATUM );
            if( !Strings.isNullOrEmptyString( key ) )
            {
                result.setKey( key );
            }
        }
        return result;
    }

    final byte determineActualDataType( ObservableDataSet<?> ds )
    {
        // Delegates to FunctionUtilities.determineActualDataType.
        return FunctionUtilities.determineActualDataType( ds );
    }

    @Override
    public ObservableDataSet<?> executeAsync( Object param, ObservableDataSet<?>... dataSets )
    {
        // Unlike execute(Fx), this returns calculate's raw result: no function set is built, no
        // observer is added and no reference count is raised.
        return this.calculate( this.init( param, dataSets ) );
    }

    @Override
    public ObservableDataSet<?> calculatePartially( Fx context, int startSrcPos, int amount, int startPos, int limit )
    {
        return this.calculatePartiallyImpl( context, startSrcPos, amount, startPos, limit, true, true );
    }

    @Override
    public ObservableDataSet<?> execute( Fx context )
    {
        if( context == null )
            throw new NullPointerException( "Missing 'funcCtx' in the arguments" );
        // The result must be stored before createFunctionSet runs, since the custom path returns
        // and decorates this same set.
        context.setResult( this.calculate( context ) );
        FunctionDefinition definition = this.getDefinition();
        ObservableDataSet<?> ds = this.createFunctionSet( context );
        int primarySourceIndex = definition.primarySourceIndex();
        if( primarySourceIndex == -1 )
        {
            // Default to the last source
            primarySourceIndex = Math.max( 0, context.getSourceCount() - 1 );
        }
        context.setPrimaryDataSourceIndex( primarySourceIndex );
        if( definition.syncData() )
        {
            // Registers the function set as an observer either of every source or only of the
            // primary one, so changes in those sources reach it.
            if( definition.syncOnAllSources() )
            {
                int iSourceCount = context.getSourceCount();
                for( int i = 0; i < iSourceCount; i++ )
                {
                    context.getSource( i ).addObserver( ds );
                }
            }
            else
            {
                context.getSource( primarySourceIndex ).addObserver( ds );
            }
        }
        // Each non-null source gets one more reference, which the context's clearResource later
        // gives back.
        int iSourceCount = context.getSourceCount();
        for( int i = 0; i < iSourceCount; i++ )
        {
            if( context.getSource( i ) != null )
            {
                context.getSource( i ).incrementRefCount();
            }
        }
        return ds;
    }

    @Override
    public String generateKey( Fx context )
    {
        ObservableDataSet source = context.getSource();
        StringBuilder builder = new StringBuilder();
        if( source != null && source.getKey() != null )
        {
            builder.append( source.getKey().toString() );
            builder.append( "_" );
        }
        // Joins the source key, the context's hash code and the symbol: source key "src", hash 123
        // and symbol "X" give "src_123_X", and without a source key "123_X".
        return builder.append( context.hashCode() ).append( "_" ).append( this.getDefinition().symbol() ).toString();
    }

    @Override
    public Fx init( Object param, ObservableDataSet<?>... dataSets )
    {
        // The context is created and then configured, so configure always receives a fresh
        // context.
        Fx context = this.createContext();
        this.configure( context, param, dataSets );
        return context;
    }

    // These end hooks, like the fire and start hooks after them, are empty defaults for subclasses
    // to override.
    @Override
    public void endAddData( Fx context, int iStartIndex, int iAmount )
    {
    }

    @Override
    public void endAppend( Fx context, int index, double value )
    {
    }

    @Override
    public void endInsertData( Fx context, int iStartIndex, int iAmount, int iPosition )
    {
    }

    @Override
    public void endLimitChange( Fx context, int iLimit )
    {
    }

    @Override
    public void endOffsetChange( Fx context, int iOffset )
    {
    }

    @Override
    public void endUpdate( Fx context, int index, double value )
    {
    }

    @Override
    public void endUpdateData( Fx context, int iStartIndex, int iAmount )
    {
    }

    @Override
    public void fireAddData( Fx context, int iStartIndex, int iAmount, int iPosition )
    {
    }

    @Override
    public void fireAppend( Fx context, int index, double value )
    {
    }

    @Override
    public void fireInsertData( Fx context, int iStartIndex, int iAmount, int iPosition )
    {
    }

    @Override
    public void fireLimitChange( Fx context, int iLimit )
    {
    }

    @Override
    public void fireOffsetChange( Fx context, int iOffset )
    {
    }

    @Override
    public void fireUpdate( Fx context, int index, double value )
    {
    }

    @Override
    public void fireUpdateData( Fx context, int iStartIndex, int iAmount, int iPosition )
    {
    }

    @Override
    public void insertData( Fx context, int iStartIndex, int iAmount, int iPosition )
    {
    }

    @Override
    public void limitChange( Fx context, int iLimit )
    {
    }

    @Override
    public void offsetChange( Fx context, int iOffset )
    {
    }

    @Override
    public void startAddData( Fx context, int iStartIndex, int iAmount )
    {
    }

    @Override
    public void startAppend( Fx context, int index, double value )
    {
    }

    @Override
    public void startInsertData( Fx context, int iStartIndex, int iAmount )
    {
    }

    @Override
    public void startLimitChange( Fx context, int iLimit )
    {
    }

    @Override
    public void startOffsetChange( Fx context, int iOffset )
    {
    }

    @Override
    public void startUpdate( Fx context, int index, double value )
    {
    }

    @Override
    public void startUpdateData( Fx context, int iStartIndex, int iAmount )
    {
    }

    @Override
    public void update( Fx context, int index, double value )
    {
    }

    @Override
    public void updateData( Fx context, int iStartIndex, int iAmount, int iPosition )
    {
    }

    // Does the actual computation and returns the result set; it is run by execute, executeAsync
    // and calculatePartiallyImpl, and in the last case it must read through the context getters to
    // see the duplicated sets.
    @Override
    public abstract ObservableDataSet<?> calculate( Fx context );
}
