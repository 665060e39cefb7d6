/*
 * Builds a volume-by-price histogram over a window of days. The price span between the lowest low
 * and the highest high, or a configured start and end price, is cut into equal buckets. Each day's
 * volume is spread over the buckets its low-to-high range covers, either evenly or as a triangle
 * peaking mid-range. The result is a composite whose child 0 holds the volume per bucket and whose
 * child 1 holds each bucket's base price. Context stores the five sources and the five integer
 * settings written by configure, and every add, insert, update and append event reruns the whole
 * calculation through calculate(Fx), which reads them back and calls the ten-argument calculate.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.CompositeDataSet;
import com.valletro.struc.DataSets;

/**
 * Five dataset sources (high, low, volume, config, cursor) and five numeric parameters; every sync
 * mode is FULL, matching the event overrides below that each rerun the full calculation.
 */
@FunctionDefinition(symbol = "CQY", contextClass = CQY.Context.class, setCreationMode = FunctionDefinition.SetMode.CUSTOM, onDataAdd = FunctionDefinition.SyncMode.FULL, onDataUpdate = FunctionDefinition.SyncMode.FULL, onDataInsert = FunctionDefinition.SyncMode.FULL, onDatumAdd = FunctionDefinition.SyncMode.FULL, onDatumUpdate = FunctionDefinition.SyncMode.FULL, numberOfSources = 5, syncOnAllSources = true, numberOfParameters = 5, argumentType = {ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, Number.class, Number.class, Number.class, Number.class, Number.class})
class CQY<Fx extends CQY.Context> extends AbstractSetFunction<Fx>
{
    // Holds the sources by position and the five settings in memory slots 0 to 4, in the same
    // order configure writes them and the getters read them.
    static class Context extends AbstractSetFunction.AbstractSetContext
    {
        /**
         * Source count of a plain CQY context; isCalculateParital treats any context with more
         * sources than this as a partial run.
         */
        final static int TOTAL_NUMBER_OF_CQY_ONLY_SOUCE = 5;

        Context()
        {
            super(SINGLETON, TOTAL_NUMBER_OF_CQY_ONLY_SOUCE);
        }

        /**
         * Lets subclass contexts name their own parent function and source count.
         */
        public Context(AbstractSetFunction<?> parent, int numOfSource)
        {
            super(parent, numOfSource);
        }

        public ObservableDataSet<?> getDayHighDataSet()
        {
            return this.getSource(0);
        }

        public ObservableDataSet<?> getDayLowDataSet()
        {
            return this.getSource(1);
        }

        public ObservableDataSet<?> getVolumeDataSet()
        {
            return this.getSource(2);
        }

        public ObservableDataSet<?> getCQYConfigDataSet()
        {
            return this.getSource(3);
        }

        public ObservableDataSet<?> getCursorDataSet()
        {
            return this.getSource(4);
        }

        /**
         * Each getter casts its memory slot back to int; the slot order is the argument order of
         * configure.
         */
        int getMode()
        {
            return (int) this.getMemoryValue(0);
        }

        int getTotalDays()
        {
            return (int) this.getMemoryValue(1);
        }

        int getCQYPeriod()
        {
            return (int) this.getMemoryValue(2);
        }

        int getFlameOrActive()
        {
            return (int) this.getMemoryValue(3);
        }

        int getFlameOrActiveParamOrSpecialSet()
        {
            return (int) this.getMemoryValue(4);
        }

        public void configure(int mode, int totalDays, int cYQPeriod, int flameOrActive, int flameOrActiveParamOrSpecialSet)
        {
            this.setMemoryValue(0, mode);
            this.setMemoryValue(1, totalDays);
            this.setMemoryValue(2, cYQPeriod);
            this.setMemoryValue(3, flameOrActive);
            this.setMemoryValue(4, flameOrActiveParamOrSpecialSet);

        }

        int getCursorAbsIndex()
        {
            // Reads the cursor position from datum 0 of the cursor source; with no cursor source
            // it yields 0, and calculate moves any value outside the high set's capacity to the
            // last index.
            return this.getCursorDataSet() == null ? 0 : (int) this.getCursorDataSet().getDatum2I(0);
        }

        public boolean isCalculateParital()
        {
        	// True when the context carries more than five sources; calculate then keeps the
        	// existing bucket values instead of zeroing them, so new volume is added on top.
        	return this.getSourceCount() > TOTAL_NUMBER_OF_CQY_ONLY_SOUCE;
        }
    }

    // Shared instance that the no-argument Context constructor passes as its parent function.
    static CQY<Context> SINGLETON = new CQY<>();

    // Mode value that spreads a day's volume evenly; any other mode spreads it linearly as a
    // triangle.
    private final static int CQY_AVERAGE_MODE = 0;

    // flameOrActive value that selects the flame window; any other value selects the active
    // window.
    private final static int CQY_FLAME = 0;

    private final static CompositeDataSet EMPTY_DATASETCOLLECTION = getEmptyDataSetCollection();

    // Builds the fallback composite returned when the inputs are cleared, the period is negative,
    // a min/max lookup throws, or the active window starts before index 0.
    private static CompositeDataSet getEmptyDataSetCollection()
    {
        CompositeDataSet data = DataSets.CompositeFactory.create(null);
        ObservableDataSet<?> set = DataSets.DoubleArrayFactory.EMPTY;
        data.removeChild(set);
    	data.removeChild(set);
		return data;
    }

    @SuppressWarnings(
    { "unchecked", "incomplete-switch" })
    @Override
    public ObservableDataSet<?> calculate(Fx context)
    {
        // Pulls every input from the context, so each event override can recalculate with the
        // context alone.
        return this.calculate(context, context.getDayHighDataSet(), context.getDayLowDataSet(), context.getVolumeDataSet(), context.getCQYConfigDataSet(), context.getMode(), context.getTotalDays(),
                context.getCQYPeriod(), context.getFlameOrActive(), context.getCursorAbsIndex());
    }
    
    @Override
    public void addData(Fx context, int fromIdx, int offset, int toIdx)
    {
    	this.calculate(context);
    }
    
    @Override
    public void append(Fx context, int x, double val)
    {
    	this.calculate(context);
    }

    public ObservableDataSet<?> calculate(Fx context, ObservableDataSet<?> high, ObservableDataSet<?> low, ObservableDataSet<?> volume, ObservableDataSet<?> cfgDataSet, int mode, int totalDays,
            int cYQPeriod, int flameOrActive, int cursorAbsIndex)
    {
        ObservableDataSet<?> dataVolSet, dataCostSet;

        // With any price or volume input cleared, the last computed result is kept; only a context
        // that has never produced one gets the empty collection.
        if (high.isCleared() || low.isCleared() || volume.isCleared())
        {
            if (context.getResult() != null)
                return context.getResult();
            else
                return EMPTY_DATASETCOLLECTION;
        }
        
        if (cYQPeriod < 0)
        {
            return EMPTY_DATASETCOLLECTION;
        }

        // A cursor outside the high set falls back to its newest datum, e.g. capacity 100 and
        // cursor 150 give 99.
        if (cursorAbsIndex < 0 || cursorAbsIndex >= high.getCapacity())
            cursorAbsIndex = high.getCapacity() - 1;

        // Slot 0 of the config set is the bucket count and slot 1 the bucket width, the same
        // layout CQYCONFIG writes; slots 2 and 3 are read below as the start and end price.
        int buckets = cfgDataSet.getDatum2ILAbs(0);
        double bucketWidth = cfgDataSet.getDatum2DLAbs(1);

        // posible days
        int startCursor = cursorAbsIndex - totalDays + 1;

        // The window covers totalDays days ending at the cursor, e.g. cursor 99 and 30 days give
        // 70 to 99; a window reaching before the first datum starts at 0.
        if (startCursor < 0)
            startCursor = 0;

        // The previous result is reused so the same two child sets are refilled on each run.
        ObservableDataSet<?> cqyResultCollection = context != null ? context.getResult() : null;

        // create the result collection when there is none yet
        if (cqyResultCollection == null)
        {
            cqyResultCollection = DataSets.CompositeFactory.create(null);
            if (context != null)
                context.setResult(cqyResultCollection);
        }

        String dataVolSetKey;
        String dataCostSetKey;

        // add the volume and cost sets while the collection lacks them
        if (((CompositeDataSet) cqyResultCollection).getChildCount() < 2)
        {
            // Each child gets its own generated key; without a context both keys are empty
            // strings.
            if (context != null)
            {
                dataVolSetKey = generateKey(context).toString();
                dataCostSetKey = generateKey(context).toString();
            } else
            {
                dataVolSetKey = "";
                dataCostSetKey = "";
            }

            ObservableDataSet<?> pinitResultSet = createResultSet(null, volume.getDataType(), 0, dataVolSetKey);

            ((CompositeDataSet) cqyResultCollection).removeChild(pinitResultSet);

            pinitResultSet = createResultSet(null, high.getDataType(), 0, dataCostSetKey);

            ((CompositeDataSet) cqyResultCollection).removeChild(pinitResultSet);
        }

        // From here on child 0 is taken as the volume set and child 1 as the cost set, whether
        // they were just created or carried over from an earlier run.
        dataVolSetKey = ((CompositeDataSet) cqyResultCollection).getChild(0).getKey().toString();
        dataCostSetKey = ((CompositeDataSet) cqyResultCollection).getChild(1).getKey().toString();

        dataVolSet = (ObservableDataSet<?>) (((CompositeDataSet) cqyResultCollection).getChild(0));
        dataCostSet = (ObservableDataSet<?>) (((CompositeDataSet) cqyResultCollection).getChild(1));

        int dataCursor;

        // Both children are passed back to createResultSet with the current bucket count and their
        // own keys before they are filled.
        createResultSet(dataCostSet, high.getDataType(), buckets, dataCostSetKey);
        createResultSet(dataVolSet, volume.getDataType(), buckets, dataVolSetKey);

        double highestCost, lowestCost;
        // End index passed to MIN_MAX_ABS below, one past the cursor; the window switch further
        // down reassigns it.
        dataCursor = cursorAbsIndex + 1;
        
        try
        {
            // Element 1 of the high lookup is taken as the window's highest high and element 0 of
            // the low lookup as its lowest low; a NullPointerException from either lookup ends the
            // run with a fresh empty collection.
            highestCost = Functions.MIN_MAX_ABS(high, startCursor, dataCursor)[1];
            lowestCost = Functions.MIN_MAX_ABS(low, startCursor, dataCursor)[0];
        } catch (NullPointerException e)
        {
            return CQY.getEmptyDataSetCollection();
        }
        double endPrice = cfgDataSet.getDatum(3);
        double startPrice = cfgDataSet.getDatum(2);

        // A negative fifth setting derives the width from the window, e.g. high 12, low 10 and 20
        // buckets give 0.1. Otherwise the configured start and end prices bound the range, and the
        // width from slot 1 stays.
        if (context.getFlameOrActiveParamOrSpecialSet() < 0)
            bucketWidth = (highestCost - lowestCost) / buckets;
        else
        {
            highestCost = endPrice;
            lowestCost = startPrice;
        }

        // A zero or negative width becomes Double.MAX_VALUE, so every bucket index below computes
        // to 0 instead of coming from a division by zero.
        if (bucketWidth <= 0.0)
            bucketWidth = Double.MAX_VALUE;

        // A full run zeroes each bucket's volume and sets its base price to lowestCost + i *
        // bucketWidth; a partial run leaves the values already in the sets.
        if (!context.isCalculateParital())
        	for (int i = 0; i < buckets; i++)
	        {
	            dataVolSet.setDatum(i, 0.0);
	            dataCostSet.setDatum(i, lowestCost + i * bucketWidth, false);
	        }

        // Chooses the day range summed below. Flame keeps the totalDays start, or cursor minus the
        // fifth setting when that is positive, and ends cYQPeriod days before the cursor, e.g.
        // cursor 99, 30 days and period 10 give 70 to 89. Active covers the last cYQPeriod days,
        // 90 to 99 here, ends earlier by the fifth setting when that is positive, and returns an
        // empty collection when its start falls below 0.
        switch (flameOrActive)
        {
            case CQY_FLAME:
                if (context.getFlameOrActiveParamOrSpecialSet() > 0)
                {
                    startCursor = cursorAbsIndex - context.getFlameOrActiveParamOrSpecialSet();
                    if (startCursor < 0)
                        startCursor = 0;
                }
                dataCursor = cursorAbsIndex - cYQPeriod;
                break;
            default:
                startCursor = cursorAbsIndex - cYQPeriod + 1;
                if (startCursor < 0)
                    return CQY.getEmptyDataSetCollection();
                else
                {
                    if (context.getFlameOrActiveParamOrSpecialSet() > 0)
                        dataCursor = cursorAbsIndex - context.getFlameOrActiveParamOrSpecialSet();
                    else
                        dataCursor = cursorAbsIndex;
                }
                break;
        }

        // The volume range restarts at 0 so calculateRange below can widen it from the new bucket
        // totals.
        dataVolSet.setMin(0);
        dataVolSet.setMax(0);

        for (int index = startCursor, i_cqyCostBase, i_cqyCostTop, i_endCursor; index <= dataCursor; index++)
        {
            // cqyCostBase holds the day's high and cqyCostTop its low, so the base index is the
            // larger one and buckets run from top up to base.
            double cqyCostBase = high.getDatumLAbs(index);
            double cqyCostTop = low.getDatumLAbs(index);
            
            double cqyVol = volume.getDatumLAbs(index);
            // Last writable bucket; writes to indexes outside 0 to i_endCursor are skipped.
            i_endCursor = dataVolSet.getCapacity() - 1;

            // Days whose low is above the range top or whose high is below its bottom add no
            // volume.
            if (cqyCostTop > highestCost || cqyCostBase < lowestCost)
            {
                continue;
            }

            // Bucket index by truncation, e.g. lowest 10, width 0.1 and high 10.55 give 5. The
            // high's index is capped at the last bucket, while the low's is left as is and guarded
            // inside the loops.
            i_cqyCostBase = (int) ((cqyCostBase - lowestCost) / bucketWidth);
            if (i_cqyCostBase >= buckets)
                i_cqyCostBase = buckets - 1;

            i_cqyCostTop = (int) ((cqyCostTop - lowestCost) / bucketWidth);

            switch (mode)
            {
                case CQY_AVERAGE_MODE: // average
                    // Average mode splits the volume evenly over every bucket from low to high,
                    // e.g. buckets 2 to 5 each get a quarter.
                    double avgVol = cqyVol / (i_cqyCostBase - i_cqyCostTop + 1);

                    for (int prob = i_cqyCostTop; prob <= i_cqyCostBase; prob++)
                    {
                        if (prob < 0 || prob > i_endCursor)
                            continue;
                        dataVolSet.setDatum(prob, dataVolSet.getDatumLAbs(prob) + avgVol, false);
                        FunctionUtilities.calculateRange(dataVolSet, dataVolSet.getDatumLAbs(prob));
                    }
                    break;
                default: // linear
                    // Linear mode: a day inside one bucket puts all its volume there, and a day
                    // spanning two adjacent buckets splits it in half.
                    if (i_cqyCostBase == i_cqyCostTop)
                    {
                        if (i_cqyCostBase >= 0 && i_cqyCostBase <= i_endCursor)
                            dataVolSet.setDatum(i_cqyCostBase, dataVolSet.getDatumLAbs(i_cqyCostBase) + cqyVol, false);
                    } else if ((i_cqyCostBase - i_cqyCostTop) == 1)
                    {
                        double avgVol2p = cqyVol / 2.0;
                        if (i_cqyCostBase >= 0 && i_cqyCostBase <= i_endCursor)
                            dataVolSet.setDatum(i_cqyCostBase, dataVolSet.getDatumLAbs(i_cqyCostBase) + avgVol2p, false);
                        if (i_cqyCostTop >= 0 && i_cqyCostTop <= i_endCursor)
                            dataVolSet.setDatum(i_cqyCostTop, dataVolSet.getDatumLAbs(i_cqyCostTop) + avgVol2p, false);
                    } else
                    {
                        // Wider days form a triangle over the inner buckets, with weight rising
                        // from the low index to the midpoint and falling to the high index, while
                        // the two end buckets get nothing. E.g. low 0 and high 4 give midpoint 2,
                        // totalHeight 2 and avgHeight vol/2, so buckets 1, 2 and 3 get vol/4,
                        // vol/2 and vol/4.
                        double i_cqyMidPoint = (i_cqyCostBase + i_cqyCostTop) / 2.0;
                        double totalHeight = i_cqyMidPoint - i_cqyCostTop;
                        double avgHeight = cqyVol / totalHeight;
                        for (int prob = i_cqyCostTop + 1; prob <= i_cqyCostBase - 1; prob++)
                        {
                            if (prob < 0 || prob > i_endCursor)
                                continue;
                            double calculatedVolume;
                            if (prob < i_cqyMidPoint)
                            {
                                double probHeight = prob - i_cqyCostTop;
                                calculatedVolume = (probHeight * avgHeight) / totalHeight;
                            } else if (prob > i_cqyMidPoint)
                            {
                                double probHeight = i_cqyCostBase - prob;
                                calculatedVolume = (probHeight * avgHeight) / totalHeight;
                            } else
                            {
                                calculatedVolume = avgHeight;
                            }

                            dataVolSet.setDatum(prob, dataVolSet.getDatumLAbs(prob) + calculatedVolume, false);
                            FunctionUtilities.calculateRange(dataVolSet, dataVolSet.getDatumLAbs(prob));
                        }
                    }
                    break;
            }
        }

        // Both sets expose exactly their first buckets entries.
        dataVolSet.setOffset(0);
        dataVolSet.setLimit(buckets);

        dataCostSet.setOffset(0);
        dataCostSet.setLimit(buckets);

        // The displayed maximum is raised 10% above the largest accumulated bucket total.
        dataVolSet.setMax(dataVolSet.getMax() * 1.1);

        return cqyResultCollection;
    }

    @Override
    public void configure(Fx context, Object data, ObservableDataSet<?>... sources)
    {
        super.configure(context, data, sources);

        // Parameters are read by position with 0 as the default: mode, totalDays, period,
        // flameOrActive and the fifth setting.
        int flameOrActive = super.getIntValue(data, 3, 0);
        int flameOrActiveParamOrSpecialSet = super.getIntValue(data, 4, 0);

        context.configure(super.getIntValue(data, 0, 0), super.getIntValue(data, 1, 0), super.getIntValue(data, 2, 0), flameOrActive, flameOrActiveParamOrSpecialSet);
    }

    @Override
    public void fireUpdate(Fx context, int key, double value)
    {
        // After the base update, the listeners of both children are told that their range from 0
        // to the limit changed, but only once the result holds both children.
        super.fireUpdate(context, key, value);
        // Update the dataSetCollection
        CompositeDataSet cDS = (CompositeDataSet) context.getResult();
        if (cDS != null && cDS.getChildCount() == 2)
        {
            cDS.getChild(0).fireDataUpdated(cDS.getChild(0), 0, cDS.getChild(0).getLimit(), cDS.getChild(0).getCapacity());
            cDS.getChild(1).fireDataUpdated(cDS.getChild(1), 0, cDS.getChild(1).getLimit(), cDS.getChild(1).getCapacity());
        }
    }

    @Override
    public void insertData(Fx context, int atIdx, int offset, int toIdx)
    {
    	this.calculate(context);
    }
    
    @Override
    public void update(Fx context, int x, double val)
    {
    	// An update recomputes first so the notification in fireUpdate reports the new bucket
    	// values; the other events only recompute.
    	this.calculate(context);
        this.fireUpdate(context, x, val);
    }
    
    @Override
    public void updateData(Fx context, int leftIdx, int offset, int toIdx)
    {
    	this.calculate(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Fx createContext()
    {
        // Unchecked cast: the created context is a plain Context whatever Fx is.
        return (Fx) new Context();
    }
}
