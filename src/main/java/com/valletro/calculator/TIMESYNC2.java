package com.valletro.calculator;

import com.valletro.struc.CompositeDataSet;
import com.valletro.struc.CompositeDataSet2;
import com.valletro.struc.DataSets;
import com.valletro.struc.IDataSet;
import com.valletro.struc.MutatedPrefixView;
import com.valletro.struc.ObservableDataSet;
import com.valletro.util.ObserverSubject;

/**
 * <p>
 * TIMESYNC2 class.
 * </p>
 *
 */
@FunctionDefinition(symbol = "TSYNC", numberOfParameters = 0, argumentType = { ObservableDataSet.class, ObservableDataSet.class }, numberOfSources = 2)
public class TIMESYNC2 extends SetFunction<TIMESYNC2.Context> {

    static final TIMESYNC2 SINGLETON = new TIMESYNC2();

    /**
     * <p>
     * getSingleton.
     * </p>
     * 
     * @return a {@link com.valletro.calculator.TIMESYNC2} object.
     */
    final static TIMESYNC2 getSingleton() {
        return SINGLETON;
    }

    /**
     * <p>
     * sync.
     * </p>
     * 
     * @param source      a {@link com.valletro.struc.ObservableDataSet} object.
     * @param timestamp   a {@link com.valletro.struc.ObservableDataSet} object.
     * @param context
     * 
     * @return a {@link com.valletro.struc.ObservableDataSet} object.
     */
    public ObservableDataSet<?> sync(ObservableDataSet<?> source, ObservableDataSet<?> timestamp, Context context) {
        int displacement;
        // A function timestamp gives its own displacement; otherwise the length difference is
        // used, clamped at 0, e.g. source 120 and timestamp 100 give 20.
        if (timestamp instanceof DataSetFunction<?>) {
            DataSetFunction<?> timestampFunction = (DataSetFunction<?>) timestamp;
            displacement = timestampFunction.getFuncContext().getDisplacement();
        } else {
            displacement = Math.max(0, source.getLength() - timestamp.getLength());
        }

        ObservableDataSet<?> result = new MutatedPrefixView.SimpleView(source, displacement, -2147483648D) {
            {
                m_bSyncMode = 6;
            }

            @Override
            protected void clearDataImpl() {
                // The same context is shared by every view built from it, including all children
                // in syncColl, and each view clears it when cleared.
                if (context != null) {
                    ObserverSubject os = getObservingSet();
                    if (os != null) {
                        os.deleteObserver(this);
                    }
                    context.clearResource();
                }
                super.clearDataImpl();
            }

            @Override
            public void dataAdded(ObservableDataSet dataSet, int begin, int end, int added) {
                super.dataAdded(dataSet, begin, end, added);
            }

            /**
             * @see com.valletro.struc.MutatedPrefixView#dataInserted(com.valletro.struc.ObservableDataSet, int, int, int)
             */
            @Override
            public void dataInserted(ObservableDataSet dataSet, int begin, int end, int inserted) {
                super.dataInserted(dataSet, begin, end, inserted);
                setLimit(IDataSet.LAST_DATUM);
            }
        };
        // The key comes from the timestamp argument, so each child in syncColl gets a key from its
        // own child set.
        String timeSyncKey = timestamp.getKey() + "_" + getSymbol();
        result.setKey(timeSyncKey);

        return result;
    }

    /**
     * <p>
     * syncColl.
     * </p>
     * 
     * @param source   a {@link com.valletro.struc.ObservableDataSet} object.
     * @param syncTo   a {@link com.valletro.struc.CompositeDataSet} object.
     * @param context  a {@link com.valletro.calculator.TIMESYNC2.Context} object.
     * 
     * @return a {@link com.valletro.struc.ObservableDataSet} object.
     */
    public ObservableDataSet<?> syncColl(ObservableDataSet<?> source, CompositeDataSet syncTo, Context context) {
        // Each child of syncTo gets its own view over the same source and shares one context.
        CompositeDataSet result = DataSets.CompositeFactory.create(null);
        int n = syncTo.getLength();
        ObservableDataSet<?> child;
        for (int i = 0; i < n; i++) {
            child = syncTo.getChild(i);
            child = sync(source, child, context);
            result.addChild(child, true);
        }
        result.setLimit(IDataSet.LAST_DATUM);
        return result;
    }

    /**
     * <p>
     * createFunctionSet.
     * </p>
     *
     * @param context a {@link com.valletro.calculator.TIMESYNC2.Context} object.
     * @return a {@link com.valletro.struc.ObservableDataSet} object.
     */
    @Override
    protected ObservableDataSet<?> createFunctionSet(Context context) {
        // Source 1 is passed as the base set and source 0 supplies displacement and key; the
        // composite branch casts source 0 to CompositeDataSet.
        return context.getSource() instanceof CompositeDataSet2 ? syncColl(context.getTimestamp(), (CompositeDataSet) context.getSyncSource(), context)
                : sync(context.getTimestamp(), context.getSyncSource(), context);
    }

    /** {@inheritDoc} */
    @Override
    public ObservableDataSet<?> calculate(Context funcCtx) {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public Context createContext() {
        return new Context();
    }

    /** {@inheritDoc} */
    @Override
    public String generateKey(Context funcCtx) {
        ObservableDataSet<?> result = funcCtx.getSource();
        // A null source key gives the key "_" plus the symbol.
        String key = result.getKey() != null ? result.getKey().toString() : "";
        return key + "_" + getSymbol();
    }

    /**
     * <p>
     * Context class.
     * </p>
     *
     */
    static class Context extends FuncContext {
        /**
         * <p>
         * getSyncSource.
         * </p>
         * 
         * @return a {@link com.valletro.struc.ObservableDataSet} object.
         */
        ObservableDataSet<?> getSyncSource() {
            return super.getSource(0);
        }

        /**
         * <p>
         * getTimestamp.
         * </p>
         * 
         * @return a {@link com.valletro.struc.ObservableDataSet} object.
         */
        ObservableDataSet<?> getTimestamp() {
            return super.getSource(1);
        }
    }
}
