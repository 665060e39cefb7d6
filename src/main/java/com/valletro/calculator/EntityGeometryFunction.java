package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * A geometry entity given by its points, with no source data-set: rectangles, texts, arrows,
 * circles, sine curves, polylines and images are entities.
 * <p>
 * The parameter array is laid out as {@code {code, x1, y1, x2, y2, width, height, ...}}: index 0 is
 * a short code, 1 and 3 the domain (x) of the two anchor points, 2 and 4 their values (y); index 5
 * and 6 the bound dimension, when both are numbers other than {@link Functions#UNDEFINED}. A domain
 * slot may also hold an array (a polyline's x values), a value slot an array or a data-set, whose
 * datum at the point's domain index is the value. Later indexes belong to the entity type.
 * </p>
 * The result holds the value of each point; its user object is the context.
 */
@FunctionDefinition(symbol = "ENTITY", argumentType = { Number.class, Object.class, Object.class, Object.class, Object.class, Number.class,
        Number.class }, numberOfParameters = 6, numberOfSources = 0, syncData = false)
public class EntityGeometryFunction<Fx extends GeometryFunction.GeometryContext> extends GeometryFunction<Fx>
{
    static final EntityGeometryFunction<GeometryFunction.GeometryContext> g_uniqueInstance = new EntityGeometryFunction<GeometryFunction.GeometryContext>();

    /**
     * An entity from two anchor points and a bound dimension.
     */
    final ObservableDataSet<?> create( int x1, double y1, int x2, double y2, double width, double height )
    {
        return executeAsync( new Object[] { (short) 5000, x1, y1, x2, y2, width, height }, (ObservableDataSet<?>[]) null );
    }

    /**
     * An entity from two anchor points given as numbers; x values are truncated toward zero.
     */
    final ObservableDataSet<?> createEntityFromAllNumeric( double x1, double y1, double x2, double y2, double width, double height,
            ObservableDataSet<?> otherBindings )
    {
        return create( (int) x1, y1, (int) x2, y2, width, height );
    }

    /**
     * An entity from any number of points, the x values in {@code ax}, the y values in {@code ay}.
     */
    final ObservableDataSet<?> createEntityFromAllNumeric( double[] ax, double[] ay, double width, double height,
            ObservableDataSet<?> otherBindings )
    {
        return executeAsync( new Object[] { (short) 5000, ax, ay, null, null, width, height }, (ObservableDataSet<?>[]) null );
    }

    /**
     * An entity whose values are read from data-sets at the anchors' domain indexes; {@code extra}
     * follows the four point slots (index 5 on).
     */
    final ObservableDataSet<?> createEntityFromValueDynamic( double x1, double x2, ObservableDataSet<?> dsY1, ObservableDataSet<?> dsY2,
            double width, double height, Object[] extra, ObservableDataSet<?> otherBindings )
    {
        int iExtra = extra == null ? 0 : extra.length;
        Object[] params = new Object[5 + iExtra];
        params[0] = (short) 5000;
        params[1] = (int) x1;
        params[2] = dsY1;
        params[3] = (int) x2;
        params[4] = dsY2;
        if( iExtra != 0 )
        {
            System.arraycopy( extra, 0, params, 5, iExtra );
        }
        Fx context = init( params, (ObservableDataSet<?>[]) null );
        if( !isUndefined( width ) && !isUndefined( height ) )
        {
            context.setBoundDimension( width, height );
        }
        return execute( context );
    }

    @Override
    public void configure( Fx context, Object parameters, ObservableDataSet<?>... sources )
    {
        super.configure( context, parameters, sources );
        Object[] params = (Object[]) parameters;
        int[] domain = domainOf( params, 1, 3 );
        context.setDomainData( domain );
        context.setValueData( valuesOf( params, domain ) );
        if( domain.length > 0 )
        {
            context.setOrigin( context.getDomainIdx( 0 ), context.getData( 0 ) );
        }
        if( params.length > 6 && params[5] instanceof Number && params[6] instanceof Number )
        {
            double width = ( (Number) params[5] ).doubleValue();
            double height = ( (Number) params[6] ).doubleValue();
            if( !isUndefined( width ) && !isUndefined( height ) )
            {
                context.setBoundDimension( width, height );
            }
        }
    }

    @Override
    public ObservableDataSet<?> calculate( Fx context )
    {
        // Values read from data-sets follow the sets' current data.
        Object parameters = context.getParameters();
        if( parameters instanceof Object[] && context.getDataCount() > 0 )
        {
            Object[] params = (Object[]) parameters;
            if( slot( params, 2 ) instanceof ObservableDataSet || slot( params, 4 ) instanceof ObservableDataSet )
            {
                double[] ad = valuesOf( params, domainOf( params, 1, 3 ) );
                for( int i = 0; i < ad.length; i++ )
                {
                    context.setValueData( i, ad[i] );
                }
            }
        }
        int iCount = context.getDataCount();
        ObservableDataSet<?> result = createResultSet( context.getResult(), (byte) 3, iCount, generateKey( context ) );
        for( int i = 0; i < iCount; i++ )
        {
            result.setDatum2D( i, context.getData( i ) );
        }
        result.setUserObject( context );
        return result;
    }

    @Override
    public GeometryFunction<Fx> getSingleton()
    {
        GeometryFunction<Fx> fx = getUniqueInstance();
        return fx != null ? fx : this;
    }

    @SuppressWarnings( "unchecked" )
    @Override
    public GeometryFunction<Fx> getUniqueInstance()
    {
        return getClass() == EntityGeometryFunction.class ? (GeometryFunction<Fx>) (GeometryFunction<?>) g_uniqueInstance : null;
    }

    private static boolean isUndefined( double d )
    {
        return d == Functions.UNDEFINED;
    }

    private static Object slot( Object[] params, int index )
    {
        return index < params.length ? params[index] : null;
    }

    /**
     * The domain indexes of all points, from the two domain slots.
     */
    private static int[] domainOf( Object[] params, int first, int second )
    {
        int[] a1 = toDomain( slot( params, first ) );
        int[] a2 = toDomain( slot( params, second ) );
        int[] ai = new int[a1.length + a2.length];
        System.arraycopy( a1, 0, ai, 0, a1.length );
        System.arraycopy( a2, 0, ai, a1.length, a2.length );
        return ai;
    }

    private static int[] toDomain( Object o )
    {
        if( o instanceof Number )
        {
            return new int[] { ( (Number) o ).intValue() };
        }
        if( o instanceof int[] )
        {
            return ( (int[]) o ).clone();
        }
        if( o instanceof double[] )
        {
            double[] ad = (double[]) o;
            int[] ai = new int[ad.length];
            for( int i = 0; i < ad.length; i++ )
            {
                ai[i] = (int) ad[i];
            }
            return ai;
        }
        return new int[0];
    }

    /**
     * The values of all points, from the two value slots; a data-set slot gives its datum at the
     * point's domain index, or UNDEFINED outside the set.
     */
    private static double[] valuesOf( Object[] params, int[] domain )
    {
        double[] ad = new double[domain.length];
        int i = 0;
        for( int iSlot = 2; iSlot <= 4; iSlot += 2 )
        {
            Object o = slot( params, iSlot );
            if( o instanceof double[] )
            {
                for( double d : (double[]) o )
                {
                    if( i < ad.length )
                        ad[i++] = d;
                }
            }
            else if( o instanceof Number )
            {
                if( i < ad.length )
                    ad[i++] = ( (Number) o ).doubleValue();
            }
            else if( o instanceof ObservableDataSet )
            {
                if( i < ad.length )
                {
                    ObservableDataSet<?> ds = (ObservableDataSet<?>) o;
                    int iIdx = domain[i];
                    ad[i++] = iIdx >= 0 && iIdx < ds.getLength() ? ds.getDatum( iIdx ) : Functions.UNDEFINED;
                }
            }
        }
        return ad;
    }
}
