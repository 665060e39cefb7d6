/*
 * Runs the CQY histogram on top of a prior partial histogram. Two extra sources follow CQY's five,
 * and the partial volume source is a composite whose two children are copied into this function's
 * own result. When the context reports more than five sources, CQY's calculate keeps the copied
 * bucket values and adds the current window's volume to them. configure builds the result
 * composite with the copies once, and recalulate refreshes the copies and reruns only when an
 * event comes from one of the two partial sources.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.CompositeDataSet;
import com.valletro.struc.DataSets;

/**
 * Seven sources, the five of CQY followed by the partial volume and partial price sets, plus CQY's
 * five parameters.
 */
@FunctionDefinition(symbol = "CQYPARTIAL", contextClass = CQYPARTIAL.Context.class, setCreationMode = FunctionDefinition.SetMode.CUSTOM, onDataAdd = FunctionDefinition.SyncMode.FULL, onDataUpdate = FunctionDefinition.SyncMode.FULL, onDataInsert = FunctionDefinition.SyncMode.FULL, onDatumAdd = FunctionDefinition.SyncMode.FULL,
onDatumUpdate = FunctionDefinition.SyncMode.FULL, numberOfSources = 7, syncOnAllSources = true, numberOfParameters = 5,
argumentType =
{ ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, Number.class, Number.class, Number.class, Number.class, Number.class })
public class CQYPARTIAL<Fx extends CQY.Context> extends CQY<Fx>
{
    // Shared instance used as the context parent and returned by getUniqueInstance.
    static CQYPARTIAL<CQYPARTIAL.Context> SINGLETON = new CQYPARTIAL<CQYPARTIAL.Context>();

    static class Context extends CQY.Context
    {
        Context()
        {
            // Passes this subclass's singleton as the parent instead of CQY's.
            super(SINGLETON, 5);
        }

        public ObservableDataSet<?> getPartialVolumeDataSet()
        {
            return this.getSource(5);
        }

        public ObservableDataSet<?> getPartialPriceDataSet()
        {
            return this.getSource(6);
        }
    }

    // Copies a set into a new result set of the same data type and capacity under a newly
    // generated key, datum by datum from 0 to capacity - 1; a null set gives null.
    private ObservableDataSet<?> cloneDataSet(Fx context, ObservableDataSet<?> PInitSet)
    {
        if (PInitSet == null)
            return null;

        int bucketSize = PInitSet.getCapacity();
        String PInitKey = generateKey(context).toString();
        ObservableDataSet<?> data = createResultSet(null, PInitSet.getDataType(), bucketSize, PInitKey);

        for (int i = 0; i < bucketSize; i++)
            data.setDatum(i, PInitSet.getDatum(i));

        return data;
    }

    private void recalulate(Fx context)
    {
        CQYPARTIAL.Context partialContext = (CQYPARTIAL.Context) context;

        // Events from the five CQY sources are ignored; only changes to either partial set cause a
        // rerun.
        if (context.getEventSource() != partialContext.getPartialVolumeDataSet() && context.getEventSource() != partialContext.getPartialPriceDataSet())
            return;

        ObservableDataSet<?> partialCollectionResult = context.getResult();

        if (partialCollectionResult instanceof CompositeDataSet)
        {
        	CompositeDataSet cds = (CompositeDataSet) partialCollectionResult;
        	// The old children are dropped, and fresh copies of the partial composite's children 0
        	// and 1 are passed to removeChild in the order CQY later reads them as volume and
        	// cost.
        	cds.clearChildren();
        	cds.removeChild(cloneDataSet(context, ((CompositeDataSet)partialContext.getPartialVolumeDataSet()).getChild(0)));
        	cds.removeChild(cloneDataSet(context, ((CompositeDataSet)partialContext.getPartialVolumeDataSet()).getChild(1)));
        }

        // The inherited calculate then adds the current window's volume on top of the copied
        // buckets.
        calculate(context);
    }
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public CQYPARTIAL<Fx> getUniqueInstance()
    {
        // The double cast through the raw type lets the one shared instance serve any Fx.
        return (CQYPARTIAL<Fx>) (CQYPARTIAL) CQYPARTIAL.SINGLETON;
    }

    @Override
    public void addData(Fx context, int fromIdx, int offset, int toIdx)
    {
    	this.recalulate(context);
    }
    
    @Override
    public void append(Fx context, int x, double val)
    {
    	this.recalulate(context);
    }
    
    @Override
    public ObservableDataSet<?> calculate(Fx context, ObservableDataSet<?> high, ObservableDataSet<?> low, ObservableDataSet<?> volume, ObservableDataSet<?> cfgDataSet, int mode, int totalDays,
            int cYQPeriod, int flameOrActive, int cursorAbsIndex)
    {
        // Delegates unchanged to CQY's calculation.
        return super.calculate(context, high, low, volume, cfgDataSet, mode, totalDays, cYQPeriod, flameOrActive, cursorAbsIndex);
    }

    @Override
    public void configure(Fx context, Object data, ObservableDataSet<?>... sources)
    {
        // After the base settings are stored, an existing composite result is kept untouched; any
        // other result is released with clearResource and replaced.
        super.configure(context, data, sources);
        
        CompositeDataSet compositeDataSet = null;
        ObservableDataSet<?> partialResult = context.getResult();
        
        if (partialResult != null && partialResult instanceof CompositeDataSet)
            return;
        else
        {
            if (partialResult != null)
                // Release the result
                partialResult.clearResource();
            compositeDataSet = DataSets.CompositeFactory.create(null);
        }

        CQYPARTIAL.Context partialContext = (CQYPARTIAL.Context) context;

        // With no partial volume source the new composite stays without children, and CQY's
        // calculate later takes its child-creation path because fewer than two children exist.
        if (partialContext.getPartialVolumeDataSet() != null)
        {
            ObservableDataSet<?> priceSet = this.cloneDataSet(context, ((CompositeDataSet)partialContext.getPartialVolumeDataSet()).getChild(0));
            ObservableDataSet<?> volumeSet = this.cloneDataSet(context, ((CompositeDataSet)partialContext.getPartialVolumeDataSet()).getChild(1));
            
            // Offset 0 and a limit equal to the capacity make every copied bucket visible.
            priceSet.setOffset(0);
            volumeSet.setOffset(0);
            priceSet.setLimit(priceSet.getCapacity());
            volumeSet.setLimit(volumeSet.getCapacity());
            
            compositeDataSet.removeChild(priceSet);
            compositeDataSet.removeChild(volumeSet);
        }
        
        // The composite becomes the context result, so the reuse check above returns early on
        // later configure calls.
        context.setResult(compositeDataSet);
    }
    
    @Override
    public void insertData(Fx context, int atidx, int toIdx, int limit)
    {
    	this.recalulate(context);
    }

    @Override
    public void update(Fx context, int x, double val)
    {
    	this.recalulate(context);
    }
    
    @Override
    public void updateData(Fx context, int offset, int base1, int limit)
    {
    	this.recalulate(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Fx createContext()
    {
        return (Fx) new CQYPARTIAL.Context();
    }
}
