/*
 * Derives a new arc from an existing ARC data set, scaled by a ratio. configure stores the ratio
 * (argument index 10, default 1) in memory value 1. It also requires source 0's cached context to
 * be an ARC.Context and copies that context's shape and custom arc type. calculate then reads the
 * source context's two points, moves them by the ratio according to the arc type, copies the type
 * and revalidates before ARC's calculation runs.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(
        symbol = "ARCRATIO"
        , numberOfParameters = 6
        , numberOfSources = 1
        , argumentType = {Number.class, Object.class, Object.class, Object.class, Object.class
                        , Number.class, Number.class, Number.class, Number.class, Number.class, Number.class, Number.class}
        , numberOfMemoryValue = 2
)
// end symbol annotation
public class ARCRATIO extends ARC
{
    // This class has its own instance, separate from ARC's; getUniqueInstance returns it, so
    // createContext binds new contexts to ARCRATIO.
    private static ARCRATIO g_uniqueInstance = new ARCRATIO();

    public ARCRATIO() {
        super();
    } // default constructor

    public static ARCRATIO getInstance() {
        return ARCRATIO.g_uniqueInstance;
    } // method getInstance()

    @Override
    public ObservableDataSet<?> calculate(ARC.Context context) {
        double dRatio = context.getMemoryValue(1);

        ARC.Context sourceContext = (ARC.Context) FunctionUtilities.getContext(context.getSource(0));

        byte type = sourceContext.getType();

        double x = sourceContext.getDomainData((byte) 2, 0);
        double x2 = sourceContext.getDomainData((byte) 2, 1);
        double y = sourceContext.getValueData((byte) 2, 0);
        double y2 = sourceContext.getValueData((byte) 2, 1);

        double xDiff = x2 - x;
        double yDiff = y2 - y;
        int xCoe;
        int yCoe;
        // A ratio above 1 flips both signs. Example for types 0 and 1: x 2, x2 6, y 1, y2 5 and
        // ratio 0.5 give x 4 and y2 3; ratio 2 gives x -6 and y2 13.
        if ( dRatio > 1 ) {
            xCoe = -1;
            yCoe = 1;
        } else {
            xCoe = 1;
            yCoe = -1;
        }

        switch ( type ) {
            case 0:
            case 1:
                x += ( xCoe * xDiff * dRatio );
                y2 += ( yCoe * yDiff * dRatio );
                break;

            case 2:
            case 3:
                // Types 2 and 3 ignore the sign choice: y moves by yDiff * ratio and x2 moves back
                // by xDiff * ratio.
                y += ( yDiff * dRatio );
                x2 -= ( xDiff * dRatio );
                break;

            default:
                // Other types place the second point at |diff| * ratio from the first. Example: x
                // = 2, x2 = 6, ratio 0.5 give x2 = 2 + 2 = 4.
                x2 = Math.abs( xDiff ) * dRatio + x;
                y2 = Math.abs( yDiff ) * dRatio + y;
                break;
        } // switch

        context.setDomainData((byte) 2, x, x2);
        context.setValueData((byte) 2, new double[]{y, y2});
        context.setType(sourceContext.getType());
        // revalidate also calls redetermineArcType on the moved points.
        context.revalidate();

        return super.calculate(context);
    } // public ObservableDataSet calculate(ARC.Context)

    @Override
    public void configure(
            ARC.Context context
            , Object argument
            , ObservableDataSet<?>... source) {
        super.configure(context, argument, source);

        Object[] argArr = (Object[]) argument;
        if (argArr.length >= 11) {
            double g_dRatio = super.getDoubleValue(argArr, 10, 1);
            context.setMemoryValue(1, g_dRatio);
        } // if

        GeometryFunction.GeometryContext ctx = super.getCachedContext(context.getSource(0), null);
        // A source whose cached context is not an ARC.Context is rejected here, before calculate
        // casts it.
        if (!super.isThatContext(ctx, ARC.Context.class)) {
            throw new IllegalArgumentException("Invalid source, expected an ARC geometry data-set");
        } // if

        ARC.Context cachedARCCtx = (ARC.Context) ctx;
        context.setArcShape(cachedARCCtx.getArcShape());
        context.setCustomArcType(cachedARCCtx.getCustomArcType());
    } // configure(Context, Object, ObservableDataSet<?>)

    final ObservableDataSet<?> create(
            ObservableDataSet<?> source
            , double ratio) {
        // Index 7 sets arc type 3, index 9 sets shape 1 and index 10 holds the ratio that
        // configure reads.
        Object[] argArr = new Object[]{(short) 5000, 0, 0, 0, 0
                , null, null, (byte) 3, -1, (byte) 1, ratio};

        // Uses the synchronous execute with the source arc.
        return (ObservableDataSet<?>) super.execute(argArr, source);
    }

    @Override
    public GeometryFunction<ARC.Context> getUniqueInstance() {
        return ARCRATIO.g_uniqueInstance;
    } // method getUniqueInstance()

} // public class ARCRATIO
