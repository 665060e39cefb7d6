/*
 * Derives a four-slot bucket configuration from a visible axis range and a viewport size: slot 0
 * holds the bucket count, slot 1 the bucket width, and slots 2 and 3 the range start and end. The
 * single parameter is a minimum width; when the viewport would give narrower buckets, the count is
 * cut so each bucket is exactly that wide. Only update events rerun the calculation, and the
 * context's previous result set is reused when there is one.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.DataSets;

/**
 * One numeric parameter and two dataset sources; add and insert events are ignored, while update
 * events recompute.
 */
@FunctionDefinition(symbol = "CQYCONFIG", contextClass = CQYCONFIG.Context.class, numberOfParameters = 1, numberOfSources = 2, syncOnAllSources = true, argumentType = { Number.class, ObservableDataSet.class, ObservableDataSet.class },
setCreationMode = FunctionDefinition.SetMode.CUSTOM, onDataAdd = FunctionDefinition.SyncMode.NOTHING, onDataUpdate = FunctionDefinition.SyncMode.FULL, onDataInsert = FunctionDefinition.SyncMode.NOTHING, onDatumAdd = FunctionDefinition.SyncMode.NOTHING, onDatumUpdate = FunctionDefinition.SyncMode.FULL
)
public class CQYCONFIG extends AbstractSetFunction<CQYCONFIG.Context>
{
    public static CQYCONFIG SINGLETON = new CQYCONFIG();

    static class Context extends AbstractSetFunction.AbstractSetContext
    {
        Context()
        {
            super(SINGLETON, 1);
        }

        private double getStockPriceSpread()
        {
            return this.getMemoryValue(0);
        }

        /**
         * Stores the minimum width in memory slot 0, which getStockPriceSpread reads back.
         */
        public void configure(double minStockPriceSpread)
        {
            this.setMemoryValue(0, minStockPriceSpread);
        }

        public ObservableDataSet<?> getAxisRangeDataSet()
        {
            return this.getSource(0);
        }

        public ObservableDataSet<?> getJ2dViewPortDataSet()
        {
            return this.getSource(1);
        }
    }

    @Override
    public ObservableDataSet<?> calculate(Context context)
    {
        return this.calculate(context.getAxisRangeDataSet(), context.getJ2dViewPortDataSet(), context.getResult(), context.getStockPriceSpread());
    }

    @Override
    public void configure(Context context, Object data, ObservableDataSet<?>... sources)
    {
        super.configure(context, data, sources);
        // Parameter 0 with default 0; a zero minimum never shortens a positive width.
        double minPricePoint = getDoubleValue(data, 0, 0);
        context.configure(minPricePoint);

    }

    @Override
    public void update(Context context, int x, double val)
    {
        this.calculate(context);
    }
    
    @Override
    public void updateData(Context context, int offset, int base1, int limit)
    {
        this.calculate(context);
    }

    public ObservableDataSet<?> calculate(ObservableDataSet<?> viewRangeDataSet, ObservableDataSet<?> viewPortDataSet, ObservableDataSet<?> context, double minStockPriceSpread)
    {
        // Half of viewport slot 3 is the bucket count, e.g. 600 gives 300, which over a range of
        // 10 to 40 is a width of 0.1. With a minimum of 0.25 the count becomes (40 - 10) / 0.25 =
        // 120 and the width 0.25.
        int j2dViewPortLength = viewPortDataSet.getDatum2ILAbs(3) / 2;

        double dataRangeStart = viewRangeDataSet.getDatum2DLAbs(0);
        double dataRangeEnd = viewRangeDataSet.getDatum2DLAbs(1);
        double datPtSpread = (dataRangeEnd - dataRangeStart) / j2dViewPortLength;

        if (datPtSpread < minStockPriceSpread)
        {
            j2dViewPortLength = (int) ((dataRangeEnd - dataRangeStart) / minStockPriceSpread);
            datPtSpread = minStockPriceSpread;
        }

        ObservableDataSet<?> configDatSet = context;

        // A fresh four-slot double set is made only when the caller passes none; otherwise the
        // given set is overwritten in place.
        if (context == null)
            configDatSet = DataSets.DoubleArrayFactory.createDoubleSet(4);

        configDatSet.setOffset(0);
        configDatSet.setLimit(4);

        // Only the final write passes true as its last argument, after all four slots hold the new
        // values.
        configDatSet.setDatum2D(0, j2dViewPortLength, false);
        configDatSet.setDatum2D(1, datPtSpread, false);
        configDatSet.setDatum2D(2, dataRangeStart, false);
        configDatSet.setDatum2D(3, dataRangeEnd, true);

        return configDatSet;
    }

    @Override
    public Context createContext()
    {
        return new Context();
    }
}
