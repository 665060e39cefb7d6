/*
 * Binds a set function to per-context state and caches its result data sets in a DataSetMap
 * container, using reference counts to decide when a set may be cleared. After verification,
 * tryPrepare sorts the resolved parameters into plain values and data sets. It builds the
 * function's context and cache key and stores both in three local attribute slots, along with a
 * flag telling whether this binding already holds a reference. getImpl then reuses a live cached
 * set or executes the function. revalidate and postRevalidate give up references and clear a set
 * once its count is empty.
 */
package com.valletro.calculator;

import com.valletro.bind.BindingContext;
import com.valletro.bind.BindingLogger;
import com.valletro.bind.ParamBinding;
import com.valletro.struc.DataSetMap;
import com.valletro.struc.ObservableDataSet;
import com.valletro.util.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * SetFunctionExpr class.
 * </p>
 *
 */
public class SetFunctionExpr extends ParamBinding<DataSetMap, ObservableDataSet<?>> {

    private static final long serialVersionUID = 4566380504744133118L;

    /**
     * The three constants are used as slot indices, not as states: slot 0 holds the ISetContext,
     * slot 1 the cache key, and slot 2 a Boolean recording whether this binding has already
     * counted a reference on the cached set.
     */
    private static final int STATUS_PRE_REVALIDATION = 0;
    private static final int STATUS_REVALIDATION = 1;
    private static final int STATUS_POST_REVALIDATION = 2;

    /**
     * Passed to the super constructor as the number of local slots; tryPrepare relies on these
     * slots sitting at the end of the resolved parameters.
     */
    private static final int LOCAL_ATTRIBUTES_SIZE = 3;
    private final Function.ISetFunction2 m_funcDS;
    private final FunctionDefinition m_funcDef;

    public SetFunctionExpr(Function.ISetFunction2<?> funcDS) {
        // checkAndReturnFunction runs inside the super call because Java allows no statement
        // before it, so a null function, or one lacking a FunctionDefinition or a symbol, fails
        // before getDefinition is used.
        super(checkAndReturnFunction(funcDS).getDefinition().argumentType(), LOCAL_ATTRIBUTES_SIZE);
        m_funcDS = funcDS;
        // Read from the class annotation, which checkAndReturnFunction has already proved present
        // with a non-empty symbol.
        m_funcDef = funcDS.getClass().getAnnotation(FunctionDefinition.class);
    }

    // Validates the function before the super constructor uses it and returns it unchanged.
    private static Function.ISetFunction2<?> checkAndReturnFunction(Function.ISetFunction2<?> funcDS) {
        if (funcDS == null) {
            throw new NullPointerException("Missing 'funcDS' in the arguments.");
        }
        FunctionDefinition funcDef = funcDS.getClass().getAnnotation(FunctionDefinition.class);
        if (funcDef == null) {
            throw new NullPointerException("Missing 'funcDef' defintion in the arguments.");
        }
        if (Strings.isNullOrEmptyString(funcDef.symbol())) {
            throw new IllegalArgumentException("The function MUST have unique symbol for binding.");
        }
        return funcDS;
    }

    /**
     * <p>
     * {@code container} allows null which skip container checking
     * </p>
     * 
     * @param funcKey
     * @param container
     * @return the valid cache data
     */
    private ObservableDataSet<?> getCacheFromContainer(Object funcKey, DataSetMap container) {
        // A missing key or container, an absent entry and an already cleared set all return null,
        // so callers treat each of them as a cache miss.
        if (funcKey == null || container == null) {
            return null;
        }
        ObservableDataSet<?> ds = container.get(funcKey);
        if (ds != null && !ds.isCleared()) {
            return ds;
        }
        return null;
    }

    /**
     * 
     * @param bctx
     * @param container
     * @param status    from post-verification, pre-verification, revalidation
     * @return true when resources are clear, otherwise return false
     */
    private boolean invalidateCache(BindingContext bctx, DataSetMap container, int status) {
        if (bctx == null) {
            return false;
        }
        // Slot STATUS_REVALIDATION holds the key written by tryPrepare; without a key nothing was
        // cached, so there is nothing to release.
        Object funcKey = super.getLocalAttribute(bctx, STATUS_REVALIDATION);
        if (funcKey == null) {
            return true;
        }
        // guard against no container cases
        if (container == null) {
            return true;
        }
        ObservableDataSet<?> ds = container.get(funcKey);
        if (ds == null) {
            return true;
        }
        // Only revalidate passes STATUS_REVALIDATION and gives up this binding's reference;
        // getImpl and postRevalidate only collect a set whose count is already empty.
        if (status == STATUS_REVALIDATION) {
            ds.decrementRefCount();
        }
        // The entry is removed from the container before clearing, so later lookups miss rather
        // than find a set being cleared; false means other holders still count on the set.
        if (ds.isEmptyRefCount()) {
            container.remove(funcKey);
            if (!ds.isCleared() && !ds.isClearing()) {
                ds.clearResource();
            }
            return true;
        }

        return false;
    }

    /**
     * try to prepare when context is available
     * 
     * @param bctx
     * @param container
     */
    private void tryPrepare(BindingContext bctx, DataSetMap container) {
        List<Object> vars = new ArrayList<Object>();
        List<ObservableDataSet<?>> sets = new ArrayList<ObservableDataSet<?>>();

        Object[] parameters = super.getResolvedParameters(bctx);
        if (parameters != null) {
            // parameters always end with the local attributes
            int localAttributeSize = getLocalAttributeSize();
            // Index 0 is skipped, and the loop stops before the trailing local slots; for example,
            // with 6 resolved entries and 3 slots, only indices 1 and 2 are read.
            for (int i = 1, sz = parameters.length - localAttributeSize; i < sz; i++) {
                Object o = parameters[i];
                // Data set arrays are tested before Object[] because they are also Object[]; in
                // the other order they would be flattened into the plain values. Null entries are
                // dropped.
                if (o instanceof ObservableDataSet<?>) {
                    sets.add((ObservableDataSet<?>) o);
                } else if (o instanceof ObservableDataSet<?>[]) {
                    for (ObservableDataSet<?> source : ((ObservableDataSet<?>[]) o)) {
                        sets.add(source);
                    }
                } else if (o instanceof Object[]) {
                    for (Object object : ((Object[]) o)) {
                        vars.add(object);
                    }
                } else if (o != null) {
                    vars.add(o);
                }
            }
        }
        // variable arguments are rearranged and are rewritten to correct array position
        Object[] vData = vars.toArray(new Object[] {});
        ObservableDataSet<?>[] vSets = sets.toArray(new ObservableDataSet<?>[] {});

        // The function receives values and sets in the order gathered, and generateKey turns the
        // resulting context into the key under which the result is shared through the container.
        Function.ISetFunction2.ISetContext context = (Function.ISetFunction2.ISetContext) m_funcDS.init(vData, vSets);
        String funcKey = m_funcDS.generateKey(context);

        // shift to next state
        super.setLocalAttribute(bctx, STATUS_PRE_REVALIDATION, context);
        super.setLocalAttribute(bctx, STATUS_REVALIDATION, funcKey);
        // The flag starts false because the fresh context holds no reference yet, so the next
        // getImpl counts one.
        super.setLocalAttribute(bctx, STATUS_POST_REVALIDATION, Boolean.FALSE);
    }

    @Override
    protected void afterVerify(BindingContext bctx, DataSetMap container) {
        // Each call rebuilds the context and key and resets the reference flag.
        tryPrepare(bctx, container);
    }

    @Override
    protected void beforeVerify(BindingContext bctx, DataSetMap container) {

    }

    public String getBindingSymbol() {
        return m_funcDef.symbol();
    }

    @Override
    public ObservableDataSet<?> getImpl(BindingContext bctx, DataSetMap container) {
        Function.ISetFunction2.ISetContext funcCtx = (Function.ISetFunction2.ISetContext) super.getLocalAttribute(bctx, STATUS_PRE_REVALIDATION);
        Object funcKey = super.getLocalAttribute(bctx, STATUS_REVALIDATION);
        Boolean status = (Boolean) super.getLocalAttribute(bctx, STATUS_POST_REVALIDATION);
        ObservableDataSet<?> ds = null;

        // A missing context means tryPrepare has not run for this bctx, so nothing in the
        // container is touched.
        if (funcCtx == null) {
            // bypass invoking uninitialized function
            return null;
        }

        if (status == null) {
            status = Boolean.FALSE;
        }

        ds = getCacheFromContainer(funcKey, container);

        // zombie case with empty containers
        if (ds != null && (ds.isEmptyRefCount() || ds.isCleared())) {
            // only need to invalidate cache
            BindingLogger.log("Custom invalidate cache " + ds.getKey() + " Ref Count:" + ds.getRefCount());
            // STATUS_PRE_REVALIDATION removes no reference here; the set is dropped and cleared
            // only if its count is already empty.
            invalidateCache(bctx, container, STATUS_PRE_REVALIDATION);
            ds = null;
        }

        if (ds != null) {
            // A reference is counted once per prepared context, so repeated hits from the same
            // binding do not raise the count.
            if (!status) {
                ds.incrementRefCount();
                status = Boolean.TRUE;
                super.setLocalAttribute(bctx, STATUS_POST_REVALIDATION, status);
            }
            // bypass check ref count
            return ds;
        }

        // bypass clearance after revalidation
        if (status) {
            // force recalculation
            revalidate(bctx);
            // A true flag with no cached set means the set this binding counted is gone: the
            // reference is released, empty entries are collected, and verify rebuilds the context
            // and key, which are read again below.
            postRevalidate(bctx);

            verify(bctx, container);

            // capture change
            funcCtx = (Function.ISetFunction2.ISetContext) super.getLocalAttribute(bctx, STATUS_PRE_REVALIDATION);
            funcKey = super.getLocalAttribute(bctx, STATUS_REVALIDATION);
        }

        // cache miss
        ds = m_funcDS.execute(funcCtx);
        // Without a container the result is not cached, so each later call executes the function
        // again, yet a reference is still counted.
        if (container != null) {
            container.put(funcKey, ds);
        }

        // switch status and save to inner locals
        status = Boolean.TRUE;
        super.setLocalAttribute(bctx, STATUS_POST_REVALIDATION, status);

        // increase reference count by one after returning the cache data
        ds.incrementRefCount();

        return ds;
    }

    @Override
    public void postRevalidate(BindingContext bctx) {
        // Collects the cached set without decrementing, then runs ParamBinding's revalidate rather
        // than the override below.
        if (bctx != null && isValid(bctx)) {
            DataSetMap container = (DataSetMap) bctx.lookup(getBindingName());
            invalidateCache(bctx, container, STATUS_POST_REVALIDATION);
        }
        super.revalidate(bctx);
    }

    /**
     * @see com.valletro.bind.ParamBinding#revalidate(com.valletro.bind.BindingContext)
     */
    @Override
    public void revalidate(BindingContext bctx) {
        // Gives up one reference; unlike postRevalidate, this does not call
        // ParamBinding.revalidate.
        if (bctx != null && isValid(bctx)) {
            DataSetMap container = (DataSetMap) bctx.lookup(getBindingName());
            invalidateCache(bctx, container, STATUS_REVALIDATION);
        }
    }
}
