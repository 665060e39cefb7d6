/*
 * Implements a calculation function whose result can stay linked to its input data sets. A call to
 * execute builds a context through init, createContext and configure, runs the computation on it,
 * and then links the result to the sources. Linking registers the context as an observer of the
 * primary source or of all sources, as the FunctionDefinition annotation says, installs it as the
 * result's data synchronizer and raises each source's reference count. Source events then reach
 * the context, which checks the source against its sync list, records the event kind for the
 * duration of the call and forwards it to the matching hook on the owning function. clearResource
 * undoes the linkage and drops the sources.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.SetSynchronizingObserver;
import com.valletro.util.ArrayUtils;
import com.valletro.util.ObjectValues;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

abstract public class AbstractFunction<I extends AbstractFunction.AbstractContext<R>, R> implements Function<I, R> {
    
    /**
     * Holds the state of one invocation: sources, parameters, result, memory slots and local
     * variables. It also acts as the observer that relays source events to the owner. A normal and
     * a transient slot exist for both sources and result, and flags choose which one the getters
     * read.
     */
    public static class AbstractContext<R> implements IContext, SetSynchronizingObserver {
        public final static boolean DEBUG = false;
        public final static boolean COMPILE_FLAG_SKIP_BOARDCAST_SOURCE_VALIDATION = false;
        public final static byte EVENT_TYPE_DATUM_ADDED = 0x01;
        public final static byte EVENT_TYPE_DATUM_UPDATED = 0x02;
        public final static byte EVENT_TYPE_DATA_ADDED = 0x03;
        public final static byte EVENT_TYPE_DATA_INSERTED = 0x04;
        public final static byte EVENT_TYPE_DATA_UPDATED = 0x05;
        public final static byte EVENT_TYPE_OFFSET_CHANGED = 0x06;
        public final static byte EVENT_TYPE_LIMIT_CHANGED = 0x07;
        public final static byte EVENT_TYPE_NORMAL = 0x08;
        /**
         * This function receives every relayed event. It is typed on IContext so that this context
         * can pass itself to the owner's hooks.
         */
        private final Function<IContext, R> owner;
        private Map<Object, Object> localVariables;
        /**
         * Numeric slots sized from the definition's numberOfMemoryValue. initMemoryValue can grow
         * them but never shrinks them.
         */
        private double[] memoryValues;
        private Object parameters;
        /**
         * Source sets in the order configure received them. Index 0 is the default source used by
         * getSource() and setSource(source).
         */
        ObservableDataSet<?>[] m_adsSource;
        private R result;
        boolean m_bSourceUseTransient;
        /**
         * Read instead of m_adsSource while m_bSourceUseTransient is set. getSourceTransientSet
         * fills it with duplicates of the sources.
         */
        ObservableDataSet<?>[] m_dsSourceTransient;
        private R resultTransient;
        boolean m_bResultUseTransient;
        /**
         * Sets whose events isSyncSource accepts. The field is null before linkage and again after
         * teardown.
         */
        private ObservableDataSet<?>[] syncSources = null;
        private ObservableDataSet<?> syncSet = null;
        private boolean linkageDone = false;
        private boolean syncDone = false;
        /**
         * eventSource and eventType are set only while an event is being forwarded to the owner,
         * and a finally block resets them. An owner hook can therefore call getEventSource to
         * learn which set fired. Outside a callback they hold null and EVENT_TYPE_NORMAL.
         */
        private ObservableDataSet<?> eventSource = null;
        private int eventType = EVENT_TYPE_NORMAL;
        /**
         * Serializes the fire...FromObserved forwards of this context. The direct event methods
         * such as dataAdded do not take this lock.
         */
        private final Object eventLock = new Object();
        /**
         * Index of the primary source, or -1 after teardown or clearResource. It stays 0 until
         * linkage sets it from the definition.
         */
        int m_iPrimaryDataSetIndex;

        /**
         * Delegates with zero slots and then sizes memory from the annotation. A function without
         * a FunctionDefinition ends up with an empty array, not null.
         */
        public AbstractContext(final Function<IContext, R> owner) {
            this(owner, 0);
            FunctionDefinition def = owner.getDefinition();
            int s = (def != null ? def.numberOfMemoryValue() : 0);
            initMemoryValue(s);
        }

        /**
         * memoryValues is still null here, so initMemoryValue always allocates, even for zero
         * slots.
         */
        public AbstractContext(final Function<IContext, R> owner, int numberOfMemory) {
            this.owner = owner;

            initMemoryValue(numberOfMemory);

        }

        /**
         * Diagnostic lines go to standard error, tagged with the owner's symbol and, when a source
         * is given, that source's key.
         */
        private void log(ObservableDataSet<?> iSource, String op, String msg) {
            System.err.printf("[ABFx] Op:[%15s] Symbol:[%5s] DS-Key: %s, Msg: %s\n",
                    op, owner.getSymbol(), iSource != null ? iSource.getKey() : "", msg);
        }

        private void log(String op, String msg) {
            System.err.printf("[ABFx] Op:[%15s] Symbol:[%5s] Msg: %s\n",
                    op, owner.getSymbol(), msg);
        }

        private void log(ObservableDataSet<?> iSource, String op, int startIndex, double value, int endIndex) {
            System.err.printf("[ABFx] Op:[%15s] Symbol:[%5s] DS-Key: %s, idx %d, val %4f, Cap %d\n",
                    op, owner.getSymbol(), iSource != null ? iSource.getKey() : "",
                    startIndex, value, endIndex);
        }

        private void log(ObservableDataSet<?> iSource, String op, int startIndex, int value, int endIndex) {
            System.err.printf("[ABFx] Op:[%15s] Symbol:[%5s] DS-Key: %s, Of %d, Lt %d, Cap %d\n",
                    op, owner.getSymbol(), iSource != null ? iSource.getKey() : "",
                    startIndex, value, endIndex);
        }

        /**
         * A partial add is relayed as an update over the whole range, where partial means size
         * differs from total. For example, index 10, size 5, total 12 becomes dataUpdated(source,
         * 10, 12, 12). Only a full add, where size equals total, reaches owner.addData.
         */
        @Override
        final public void dataAdded(ObservableDataSet<?> iSource, int index, int size, int total) {
            if (size != total) {
                dataUpdated(iSource, index, total, total);
                return;
            }
            try {
                // Events from sets that are not in the sync list are dropped. The finally block
                // still resets the event fields.
                if (isSyncSource(iSource)) {
                    eventSource = iSource;
                    eventType = EVENT_TYPE_DATA_ADDED;
                    owner.addData(this, index, size, total);
                }
            } finally {
                // The reset runs even when the owner throws, so a later callback never sees a
                // stale source or type.
                eventType = EVENT_TYPE_NORMAL;
                eventSource = null;
            }
        }

        @Override
        final public void dataInserted(ObservableDataSet<?> iSource, int index, int size, int total) {
            try {
                if (isSyncSource(iSource)) {
                    eventSource = iSource;
                    eventType = EVENT_TYPE_DATA_INSERTED;
                    owner.insertData(this, index, size, total);

                }
            } finally {
                eventType = EVENT_TYPE_NORMAL;
                eventSource = null;
            }
        }

        @Override
        final public void dataUpdated(ObservableDataSet<?> iSource, int index, int size, int total) {
            try {
                if (isSyncSource(iSource)) {
                    eventSource = iSource;
                    eventType = EVENT_TYPE_DATA_UPDATED;
                    owner.updateData(this, index, size, total);

                }
            } finally {
                eventType = EVENT_TYPE_NORMAL;
                eventSource = null;
            }
        }

        @Override
        public final void datumAdded(ObservableDataSet<?> iSource, int index, double value, int total) {
            try {
                if (isSyncSource(iSource)) {
                    eventSource = iSource;
                    eventType = EVENT_TYPE_DATUM_ADDED;
                    owner.append(this, index, value);
                }
            } finally {
                eventType = EVENT_TYPE_NORMAL;
                eventSource = null;
            }
        }

        @Override
        final public void datumUpdated(ObservableDataSet<?> iSource, int index, double value) {
            try {
                if (isSyncSource(iSource)) {
                    eventSource = iSource;
                    eventType = EVENT_TYPE_DATUM_UPDATED;
                    owner.update(this, index, value);
                }
            } finally {
                eventType = EVENT_TYPE_NORMAL;
                eventSource = null;
            }
        }

        @Override
        public void offsetChanged(ObservableDataSet<?> iSource, int off) {
            try {
                eventSource = iSource;
                eventType = EVENT_TYPE_OFFSET_CHANGED;
                owner.offsetChange(this, off);
            } finally {
                eventType = EVENT_TYPE_NORMAL;
                eventSource = null;
            }
        }

        @Override
        public void limitChanged(ObservableDataSet<?> iSource, int limit) {
            try {
                eventSource = iSource;
                eventType = EVENT_TYPE_LIMIT_CHANGED;
                owner.limitChange(this, limit);
            } finally {
                eventType = EVENT_TYPE_NORMAL;
                eventSource = null;
            }
        }

        @Override
        final public double getMemoryValue(int index) {
            if ((memoryValues != null) && (index < memoryValues.length)) {
                return memoryValues[index];
            } else {
                throw new IllegalArgumentException("No memory spaces defined at index: " + index);
            }
        }

        @Override
        final public double getMemoryValue() {
            return getMemoryValue(0);
        }

        @Override
        final public double[] getMemoryValues() {
            if (memoryValues == null) {
                return new double[0];
            } else {
                return Arrays.copyOf(memoryValues, memoryValues.length);
            }
        }

        @Override
        public final ObservableDataSet<?> getObservingSet() {
            return getPrimaryDataSet();
        }

        protected Function<IContext, R> getOwner() {
            return owner;
        }

        @Override
        public Object getParameters() {
            return parameters;
        }

        @Override
        public ObservableDataSet<?> getPrimaryDataSet() {
            return (m_iPrimaryDataSetIndex != -1) ? getSource(m_iPrimaryDataSetIndex) : null;
        }

        public R getResult() {
            // Returns resultTransient while the result-transient flag is set; otherwise it returns
            // the value stored by setResult.
            return m_bResultUseTransient ? resultTransient : result;
        }

        @Override
        public ObservableDataSet<?> getSource() {
            return getSource(0);
        }

        @Override
        public ObservableDataSet<?> getSource(int index) {
            if (m_bSourceUseTransient) {
                return this.m_dsSourceTransient[index];
            }
            if ((m_adsSource != null) && (index < m_adsSource.length)) {
                return m_adsSource[index];
            }
            return null;
        }

        @Override
        public int getSourceCount() {
            return m_adsSource != null ? m_adsSource.length : 0;
        }

        @Override
        public ObservableDataSet<?> getSourceTransientSet() {
            return getSourceTransientSet(0);
        }

        @Override
        public ObservableDataSet<?> getSourceTransientSet(int index) {
            if (m_dsSourceTransient == null) {
                m_dsSourceTransient = new ObservableDataSet[m_adsSource.length];
            }
            m_dsSourceTransient = ArrayUtils.getInstance()
                    .ensureLength(m_dsSourceTransient, m_adsSource.length);
            m_dsSourceTransient[index] = m_adsSource[index].duplicate();
            return m_dsSourceTransient[index];
        }

        @Override
        public ObservableDataSet<?>[] getSources() {
            return m_adsSource;
        }

        @Override
        public final void initMemoryValue(int size) {
            if ((memoryValues == null) || (memoryValues.length < size)) {
                memoryValues = new double[size];
            }
        }

        boolean isResultTransient() {
            return m_bResultUseTransient;
        }

        @Override
        public boolean isUseTransient() {
            return m_bSourceUseTransient;
        }

        @Override
        public void setLocalVariable(String key, Object value) {
            if (localVariables == null) {
                localVariables = new HashMap<Object, Object>(2, 1f);
            }
            localVariables.put(key, value);
        }

        @Override
        public final void setMemoryValue(int index, double value) {
            if ((memoryValues != null) && (index < memoryValues.length)) {
                memoryValues[index] = value;
            }
        }

        @Override
        public void setParameters(Object parameters) {
            this.parameters = parameters;
        }

        @Override
        public void setPrimaryDataSourceIndex(int index) {
            this.m_iPrimaryDataSetIndex = index;
        }

        public void setResult(R result) {
            this.result = result;
        }

        public void setResultTransient(boolean iUseTransient) {
            this.m_bResultUseTransient = iUseTransient;
        }

        @Override
        public void setSource(ObservableDataSet<?> source) {
            setSource(0, source);
        }

        @Override
        public void setSource(int index, ObservableDataSet<?> source) {
            if (m_bSourceUseTransient) {
                m_dsSourceTransient[index] = source;
            } else {
                m_adsSource = ensureSourceCapacity(m_adsSource, index + 1);
                m_adsSource[index] = source;
            }
        }

        @Override
        public void setSource(ObservableDataSet<?>... source) {
            this.m_adsSource = source;
            if (source != null) {
                m_dsSourceTransient = new ObservableDataSet[source.length];
            }
        }

        /**
         * Allocates a new array when there is none; otherwise ArrayUtils ensures the length.
         */
        ObservableDataSet<?>[] ensureSourceCapacity(ObservableDataSet<?>[] source, int capacity) {
            return (source == null) ? new ObservableDataSet[capacity]
                    : ArrayUtils.getInstance().ensureLength(source, capacity);
        }

        @Override
        public void setSourceTransient(boolean iUse) {
            this.m_bSourceUseTransient = iUse;
        }

        @Override
        public void setSynchronizingSet(ObservableDataSet<?> SynchronizingSet) {
            syncSet = SynchronizingSet;
        }

        @Override
        public void setSynchronizingSource(ObservableDataSet<?> source) {
            setSynchronizingSources(source);
        }

        /**
         * Replaces the sync list used by isSyncSource. Setup passes the full source array even
         * when only the primary source is observed.
         */
        public void setSynchronizingSources(ObservableDataSet<?>... sourceSet) {
            syncSources = sourceSet;
        }

        @Override
        public void setUseTransient(boolean iUseTransient) {
            this.m_bSourceUseTransient = iUseTransient;
            this.m_bResultUseTransient = iUseTransient;
        }

        @Override
        public void clearResource() {
            if (m_bIsClearing) {
                return;
            }
            m_bIsClearing = true;
            // The primary index is cleared after teardown, so teardown detaches the primary
            // source it observed.
            this.tearDownSourcesAndResultLinkage();
            this.m_iPrimaryDataSetIndex = -1;
            // The sources are dropped only after teardown, because teardown walks m_adsSource to
            // detach this context and release the sources.
            this.m_adsSource = null;
            this.m_dsSourceTransient = null;
        }

        void setupSourcesAndResultLinkage(R result) {
            setupSourcesAndResultLinkage(result, true);
        }

        /**
         * Runs at most once until teardown. Without a FunctionDefinition it stores the result but
         * leaves linkageDone false, so a later call runs again. When the definition gives -1, the
         * primary index falls back to the last source: 2 with three sources, 0 with none.
         */
        void setupSourcesAndResultLinkage(R result, boolean doSynchronization) {
            if (linkageDone) {
                return;
            }
            setResult(result);
            FunctionDefinition definition = owner.getDefinition();
            if (definition != null) {
                int primary = definition.primarySourceIndex();
                primary = (primary != -1) ? primary : Math.max(0, getSourceCount() - 1);
                setPrimaryDataSourceIndex(primary);
                // Only an ObservableDataSet result gets a back-reference to this context. It gets
                // observer wiring only when the definition asks for data sync and the caller
                // passes true. Results of other types are just stored.
                if (result instanceof ObservableDataSet<?>) {
                    ObservableDataSet<?> ds = (ObservableDataSet<?>) result;
                    ds.setUserObject(this);
                    if (definition.syncData() && doSynchronization) {
                        if (definition.syncOnAllSources()) {
                            int c = m_adsSource == null ? 0 : m_adsSource.length;
                            for (int i = 0; i < c; i++) {
                                m_adsSource[i].addObserver(this);
                            }
                        } else {
                            ObservableDataSet<?> srcds
                                    = getSource(primary);
                            if (srcds != null) {
                                srcds.addObserver(this);
                            }
                        }
                        setSynchronizingSet(ds);
                        setSynchronizingSources(getSources());
                        ds.setDataSynchronizer(this);
                        // Each source's count rises once, whether one source or all of them are
                        // observed. This matches the single decrement in teardown.
                        incrementSourcesRefCount();
                        // Records that observers were added, so teardown removes them only in that
                        // case. executeAsync leaves this false.
                        syncDone = true;
                    }
                }
            } else {
                return;
            }
            linkageDone = true;
        }

        void incrementSourcesRefCount() {
            int i = 0, c = m_adsSource == null ? 0 : m_adsSource.length;
            for (; i < c; i++) {
                m_adsSource[i].incrementRefCount();
            }
        }

        /**
         * A source whose count becomes empty is cleared here, so a source shared by several
         * contexts is released only by the last one to let go.
         */
        void decrementAndClearSourcesRefCount() {
            int i = 0, c = m_adsSource == null ? 0 : m_adsSource.length;
            for (; i < c; i++) {
                m_adsSource[i].decrementRefCount();
                if (m_adsSource[i].isEmptyRefCount()) {
                    m_adsSource[i].clearResource();
                }
            }
        }

        /**
         * Set by clearResource and never reset, so a context cannot be cleared twice.
         */
        boolean m_bIsClearing = false;

        /**
         * Mirror of setup. The primary index is read before being set to -1, so the same single
         * source that setup observed is the one detached. definition is not null-checked;
         * linkageDone becomes true only after a definition was found.
         */
        void tearDownSourcesAndResultLinkage() {
            if (!linkageDone) {
                return;
            }
            R result = getResult();
            if (result instanceof ObservableDataSet<?>) {
                FunctionDefinition definition = owner.getDefinition();
                int primary = m_iPrimaryDataSetIndex != -1 ? m_iPrimaryDataSetIndex : Math.max(0, getSourceCount() - 1);
                setPrimaryDataSourceIndex(-1);
                ObservableDataSet<?> ds = (ObservableDataSet<?>) result;
                if (definition.syncData() && syncDone) {
                    syncDone = false;
                    if (definition.syncOnAllSources()) {
                        int i = 0, c = m_adsSource == null ? 0 : m_adsSource.length;
                        for (; i < c; i++) {
                            m_adsSource[i].deleteObserver(this);
                        }
                    } else {
                        ObservableDataSet<?> srcds
                                = getSource(primary);
                        if (srcds != null) {
                            srcds.deleteObserver(this);
                        }
                    }
                    setSynchronizingSet(null);
                    setSynchronizingSources(null);
                    ds.setDataSynchronizer(null);
                    decrementAndClearSourcesRefCount();
                }
                // The back-reference is cleared only if it still points at this context, so a
                // result already claimed by another context keeps that link.
                if (ds.getUserObject() == this) {
                    ds.setUserObject(null);
                }
            }
            linkageDone = false;
        }

        /**
         * Compares by identity. With no sync list, only a null source passes: before linkage or
         * after teardown, an event from a real set is rejected while one with a null source is
         * accepted.
         */
        protected boolean isSyncSource(ObservableDataSet<?> s) {
            int i = 0, c = syncSources == null ? 0 : syncSources.length;
            if ((s == null) && (c == 0)) {
                return true;
            }
            for (; i < c; i++) {
                if (syncSources[i] == s) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Hook for subclasses; does nothing by default.
         */
        public void configurateStart() {
        }

        /**
         * Hook for subclasses; does nothing by default.
         */
        public void configurateEnd() {
        }

        @Override
        public Object getLocalVariable(String key) {
            return localVariables == null ? null : localVariables.get(key);
        }

        public final ObservableDataSet<?> getEventSource() {
            return eventSource;
        }

        /**
         * Uses toString, which AbstractContext does not override. Unless a subclass does, the key
         * is the class name plus identity hash, distinct for each instance.
         */
        public final Object getKey() {
            return toString();
        }

        /**
         * Hook for subclasses to synchronize with the result; does nothing by
         * default.
         */
        protected void syncToResult() {
        }

        @Override
        public final void fireDataAddedFromObserved(ObservableDataSet<?> iSource, int index, int size, int total) {
            if (isSyncSource(iSource)) {
                synchronized (eventLock) {
                    try {
                        owner.fireAddData(this, index, size, total);
                    } catch (Throwable re) {
                        re.printStackTrace();
                    }
                }
            }
        }

        @Override
        public final void fireDatumAddedFromObserved(ObservableDataSet<?> iSource, int index, double value, int total) {
            if (isSyncSource(iSource)) {
                synchronized (eventLock) {
                    try {
                        owner.fireAppend(this, index, value);
                    } catch (Throwable re) {
                        re.printStackTrace();
                    }
                }
            }
        }

        @Override
        public final void fireDatumUpdatedFromObserved(ObservableDataSet<?> iSource, int index, double value, int total) {
            if (isSyncSource(iSource)) {
                synchronized (eventLock) {
                    try {
                        owner.fireUpdate(this, index, value);
                    } catch (Throwable re) {
                        re.printStackTrace();
                    }
                }
            }
        }

        @Override
        public final void fireDataUpdatedFromObserved(ObservableDataSet<?> iSource, int index, int size, int total) {
            if (isSyncSource(iSource)) {
                synchronized (eventLock) {
                    try {
                        owner.fireUpdateData(this, index, size, total);
                    } catch (Throwable re) {
                        re.printStackTrace();
                    }
                }
            }
        }

        @Override
        public final void fireDataInsertedFromObserved(ObservableDataSet<?> iSource, int index, int size, int total) {
            if (isSyncSource(iSource)) {
                synchronized (eventLock) {
                    try {
                        owner.fireInsertData(this, index, size, total);
                    } catch (Throwable re) {
                        re.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void fireOffsetChangedFromObserved(ObservableDataSet<?> iSource, int index) {
            if (isSyncSource(iSource)) {
                synchronized (eventLock) {
                    try {
                        owner.fireOffsetChange(this, index);
                    } catch (Throwable re) {
                        re.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void fireLimitChangedFromObserved(ObservableDataSet<?> iSource, int index) {
            if (isSyncSource(iSource)) {
                synchronized (eventLock) {
                    try {
                        owner.fireLimitChange(this, index);
                    } catch (Throwable re) {
                        re.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * This and the other event hooks below do nothing here. Subclasses override the ones they
     * need, and the context calls them without knowing whether they are overridden.
     */
    @Override
    public void addData(I iContext, int startIndex, int size, int endIndex) {
    }

    @Override
    public void append(I iContext, int index, double value) {
    }

    @Override
    public void configure(I iContext
            , Object iParameters
            , ObservableDataSet<?>... iSources) {
        configureSourceAndParameter(iContext, iParameters, iSources);
    }

    /**
     * Checks against the annotation. A required source count of 0 accepts any number; otherwise
     * fewer sources throw, while more are accepted. One declared parameter must be non-null, and
     * more than one needs an Object[]. Without an annotation nothing is checked.
     */
    public void configureSourceAndParameter(I iContext
            , Object iParameters
            , ObservableDataSet<?>... iSources) {
        FunctionDefinition f = getDefinition();
        if (f != null) {
            int i = f.numberOfSources();
            if (i != 0 && iSources.length < i) {
                throw new IllegalArgumentException("The set of source data-set does not have required number of source: "
                        + " Expected: " + i + " Actual: " + iSources.length);
            }
            i = f.numberOfParameters();
            if (i == 1 && iParameters == null) {
                throw new IllegalArgumentException("The parameter SET is invalid, expecting one parameter but found null");
            }
            if (i > 1 && (iParameters == null || !(iParameters instanceof Object[]))) {
                throw new IllegalArgumentException("The parameter SET is invalid. "
                        + "Expecting " + i + " parameters "
                        + "but found null or it isn't an instanceof Object[]");
            }
        }
        // The varargs setSource replaces the source array and resets the transient one.
        iContext.setSource(iSources);
        iContext.setParameters(iParameters);
    }

    @Override
    public I createContext() {
        Function<I, R> f = getUniqueInstance();
        return (I) new AbstractContext<R>((Function) f);
    }

    /**
     * Subclasses can add text to generated keys here. generateKey passes the builder after the
     * source part; generateSharedKey passes it after all source keys.
     */
    protected StringBuilder decorateKey(I iContext, StringBuilder iOrigin) {
        return iOrigin;
    }

    @Override
    public void endAddData(I iContext, int startIndex, int endIndex) {
    }

    @Override
    public void endAppend(I iContext, int index, double value) {
    }

    @Override
    public void endInsertData(I iContext, int startIndex, int size, int endIndex) {
    }

    @Override
    public void endLimitChange(I iContext, int value) {
    }

    @Override
    public void endOffsetChange(I iContext, int value) {
    }

    @Override
    public void endUpdate(I iContext, int index, double value) {
    }

    @Override
    public void endUpdateData(I iContext, int startIndex, int endIndex) {
    }

    @Override
    public R execute(Object iParameters
            , ObservableDataSet<?>... iSources) {
        I ctx = init(iParameters, iSources);
        R r = execute(ctx);
        //NOW set up sources and result interlace
        ctx.setupSourcesAndResultLinkage(r, true);
        return r;
    }

    @Override
    public R executeAsync(Object iParameters
            , ObservableDataSet<?>... iSources) {
        I ctx = init(iParameters, iSources);
        R r = execute(ctx);
        //NOW set up sources and result interlace
        ctx.setupSourcesAndResultLinkage(r, false);
        return r;
    }

    @Override
    public void fireAddData(I iContext, int index, int size, int endIndex) {
    }

    @Override
    public void fireAppend(I iContext, int index, double value) {
    }

    @Override
    public void fireInsertData(I iContext, int index, int size, int endIndex) {
    }

    @Override
    public void fireLimitChange(I iContext, int value) {
    }

    @Override
    public void fireOffsetChange(I iContext, int value) {
    }

    @Override
    public void fireUpdate(I iContext, int index, double value) {
    }

    @Override
    public void fireUpdateData(I iContext, int startIndex, int size, int endIndex) {
    }

    /**
     * Builds a key from the first source's key, the context's hash code and
     * the function symbol.
     */
    @Override
    public String generateKey(I iContext) {
        ObservableDataSet<?> source = iContext.getSource();
        StringBuilder sb = new StringBuilder();
        if (source != null && source.getKey() != null) {
            sb.append(source.getKey().toString()).append("_");
        }
        // For example, source key AB, hash 12345 and symbol S give AB_12345_S; with no source key
        // it is 12345_S. The hash makes each context's key distinct.
        return decorateKey(iContext, sb).append(iContext.hashCode()).append("_").append(getDefinition().symbol()).toString();
    }

    /**
     * Builds a key from the source keys (all of them when the function
     * synchronizes on all sources) and the function symbol.
     */
    protected String generateSharedKey(I iContext) {
        StringBuilder sb = new StringBuilder();
        FunctionDefinition def = getDefinition();
        if (def != null) {
            if (def.syncOnAllSources()) {
                int i = 0, c = iContext.getSourceCount();
                for (; i < c; i++) {
                    ObservableDataSet<?> source = iContext.getSource(i);
                    if (source != null && source.getKey() != null) {
                        sb.append(source.getKey().toString());
                        // The separator goes only between positions, so keys A and B with symbol S
                        // yield A_B_S.
                        if (i != c - 1) {
                            sb.append("_");
                        }
                    }
                }
            } else {
                ObservableDataSet<?> source = iContext.getSource();
                if (source != null && source.getKey() != null) {
                    sb.append(source.getKey().toString());
                }
            }
        }
        // Unlike generateKey there is no hash, so contexts over the same sources for the same
        // function share one key.
        return decorateKey(iContext, sb)
                .append("_")
                .append(getDefinition().symbol())
                .toString();
    }

    /**
     * These parameter helpers delegate to ObjectValues with the given position and fallback value.
     */
    protected final boolean getBooleanValue(Object iParameters, int index, boolean defaultValue) {
        return ObjectValues.getOrDefault(iParameters, index, defaultValue).booleanValue();
    }

    protected final byte getByteValue(Object iParameters, int index, byte defaultValue) {
        return ObjectValues.getByte(iParameters, index, defaultValue);
    }

    @Override
    public FunctionDefinition getDefinition() {
        return getClass().getAnnotation(FunctionDefinition.class);
    }

    /**
     * The int fallback is widened to double before delegation.
     */
    protected final double getDoubleValue(Object iParameters, int index, int defaultValue) {
        return ObjectValues.getDouble(iParameters, index, defaultValue);
    }

    protected int getFirstNumericValue(Object iParameters, int defaultValue) {
        return getNumericValue(iParameters, 0, defaultValue);
    }

    protected final int getIntValue(Object iParameters, int index, int defaultValue) {
        return ObjectValues.getInt(iParameters, index, defaultValue);
    }

    /**
     * Falls back to the default when ObjectValues yields no number. A fractional number is
     * truncated by intValue, so 2.9 becomes 2.
     */
    protected int getNumericValue(Object iParameters, int index, int defaultValue) {
        Number number = ObjectValues.getNumber(iParameters, index, defaultValue);
        return number != null ? number.intValue() : defaultValue;
    }

    @Override
    public String getSymbol() {
        return getDefinition().symbol();
    }

    /**
     * Returns null here; createContext needs an override that returns the owning function.
     */
    public Function<I, R> getUniqueInstance() {
        return null;
    }

    @Override
    public I init(Object iParameters, ObservableDataSet<?>... iSources) {
        I ctx = createContext();
        configure(ctx, iParameters, iSources);
        return ctx;
    }

    @Override
    public void insertData(I iContext, int startIndex, int size, int endIndex) {
    }

    @Override
    public void limitChange(I iContext, int value) {
    }

    @Override
    public void offsetChange(I iContext, int value) {
    }

    @Override
    public void startAddData(I iContext, int startIndex, int endIndex) {
    }

    @Override
    public void startAppend(I iContext, int index, double value) {
    }

    @Override
    public void startInsertData(I iContext, int startIndex, int endIndex) {
    }

    @Override
    public void startLimitChange(I iContext, int value) {
    }

    @Override
    public void startOffsetChange(I iContext, int value) {
    }

    @Override
    public void startUpdate(I iContext, int index, double value) {
    }

    @Override
    public void startUpdateData(I iContext, int startIndex, int endIndex) {
    }

    @Override
    public void update(I iContext, int index, double value) {
    }

    @Override
    public void updateData(I iContext, int startIndex, int size, int endIndex) {
    }
}
