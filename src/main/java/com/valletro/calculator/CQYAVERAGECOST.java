/*
 * Finds the price at which cumulative volume first passes half of the total volume, a
 * volume-weighted median over the valid volume entries, and stores it in slot 0 of a one-slot
 * result. The context exposes source 0 as volume and source 1 as price. Every event override
 * reruns calculate only when the event came from the volume source, so price-only changes leave
 * the result as it was.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.DataSets;

/**
 * Two dataset sources and no parameters; all sync modes are FULL, but the overrides filter events
 * by source.
 */
@FunctionDefinition(symbol = "CQYAVERAGECOST", contextClass = CQYAVERAGECOST.Context.class, numberOfParameters = 0, numberOfSources = 2, syncOnAllSources = true, argumentType = { ObservableDataSet.class, ObservableDataSet.class }, 
setCreationMode = FunctionDefinition.SetMode.CUSTOM, onDataAdd = FunctionDefinition.SyncMode.FULL, onDataUpdate = FunctionDefinition.SyncMode.FULL, onDataInsert = FunctionDefinition.SyncMode.FULL, onDatumAdd = FunctionDefinition.SyncMode.FULL, onDatumUpdate = FunctionDefinition.SyncMode.FULL)
public class CQYAVERAGECOST extends AbstractSetFunction<CQYAVERAGECOST.Context>
{
    static CQYAVERAGECOST SINGLETON = new CQYAVERAGECOST();

    static class Context extends AbstractSetFunction.AbstractSetContext
    {
        Context()
        {
            // Context with no memory slots, since the function takes no parameters.
            super(SINGLETON, 0);
        }

        public ObservableDataSet<?> getVolumeDataSet()
        {
            return this.getSource(0);
        }
        
        public ObservableDataSet<?> getPriceDataSet()
        {
            return this.getSource(1);
        }

    }

    @Override
    public ObservableDataSet<?> calculate(Context context)
    {
        return this.calculate(context.getResult(), context.getVolumeDataSet(), context.getPriceDataSet());
    }

    public ObservableDataSet<?> calculate(ObservableDataSet<?> resultSet, ObservableDataSet<?> volumeSet, ObservableDataSet<?> priceSet)
    {
        // A missing result is created as a one-slot float set and returned; this method does not
        // store it back in the context.
        if (resultSet == null)
            resultSet = DataSets.FloatFactory.createFloatSet(1);
        
        double totalVolume = (double)Functions.SUM(volumeSet);
        double culumativeVolume = 0.0;
        // The volume set's limit is the number of entries scanned, and the price is read at the
        // same indexes.
        int validDataCount = volumeSet.getLimit();
        // Float.MIN_VALUE, the smallest positive float, is the value written when there are no
        // entries.
        double avgCost = Float.MIN_VALUE;
        
		if (validDataCount > 0)
        {
			// the latest price stands when the cumulative volume never passes half of the total
			resultSet.setDatum(0, priceSet.getDatum(validDataCount - 1));
			for (int i = 0; i < validDataCount; i++)
			{
			    culumativeVolume += volumeSet.getDatum(i);
			    // E.g. volumes 10, 30 and 20 give a total of 60, and the running share reaches
			    // 40/60 at index 1, so that day's price is written. When every volume is zero, 0/0
			    // is NaN, no comparison succeeds and the latest price stays.
			    if (culumativeVolume / totalVolume > 0.5)
			    {
			        resultSet.setDatum(0, priceSet.getDatum(i));
			        break;
			    }
			}
			return resultSet;
        }

        resultSet.setDatum(0, avgCost);

        return resultSet;
    }

    @Override
    public Context createContext()
    {
        return new Context();
    }
    
    @Override
    public void addData(Context context, int offset, int base1, int limit)
    {
        // Only volume-source events trigger a rerun; the same check guards every override below.
        if (context.getEventSource() == context.getVolumeDataSet())
            this.calculate(context);
    }
    
    @Override
    public void append(Context context, int x, double val)
    {
        if (context.getEventSource() == context.getVolumeDataSet())
            this.calculate(context);
    }
    
    @Override
    public void insertData(Context context, int offset, int base1, int limit)
    {
        if (context.getEventSource() == context.getVolumeDataSet())
            this.calculate(context);
    }
    
    @Override
    public void update(Context context, int x, double val)
    {
        if (context.getEventSource() == context.getVolumeDataSet())
            this.calculate(context);
    }
    
    @Override
    public void updateData(Context context, int offset, int base1, int limit)
    {
        if (context.getEventSource() == context.getVolumeDataSet())
            this.calculate(context);
    }
}
