/*
 * Computes a sliding-window function in which each result element comes from arity consecutive
 * source elements, so a source of capacity n yields n - arity + 1 results. Each mutation handler
 * validates the context, resizes the result to that count and calls its start hook. It then
 * recomputes either everything or only the affected windows, as the definition's sync mode
 * decides, and runs its end hook in a finally block. Most fire methods shift source indices back
 * by arity - 1 to announce the matching result positions. configure must run first, because it
 * sets the arity and sources every handler reads.
 */
package com.valletro.calculator;

import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;

/***
 * Defines a SetFunction with parameter indicating the number of elements to
 * process in each calculation.
 * 
 * 
 * @param <Fx> The extension of FuncContext
 */
public abstract class AritySetFunction<Fx extends AritySetFunction.Context> extends SetFunction<Fx> {

	static final int APPEND_CAPACITY_GROWTH = 5;

    /**
     * An arity of zero means the context was never configured, and validate rejects it.
     */
    static final int ZERO_ARITY = 0;

    static void log(int arity, Object ds, int srcOffset, int srcLimit, int resOffset, int resLimit){
        System.err.printf("[FX] %s Arity %d, SrcOf %d, SrcLd %d, ResOf %d, ResLt %d\n",
                ds, arity, srcOffset, srcLimit, resOffset, resLimit);
    }

	/**
	 * Validates if the calculation is valid based on the parameters
	 * 
	 * @param funcContext The FuncContext
	 * @param len To Validate the balance between arity and parameter len
	 * @return true if the parameters are valid to continue the calculation,
	 *         otherwise false
	 */
	private boolean validate(Fx funcContext, int len) {
		// The len argument differs by caller: it is the data length for the data handlers, the
		// index for append and update, and ofLen for the fire methods.
		if (funcContext.getArity() == ZERO_ARITY) return false;
        // With arity 3, len must be at least 2, so the first full window ending at len exists.
        if (len < (funcContext.getArity() - 1 )) return false;
        if (funcContext.getResult() == null) return false;
        return true;
    }

    @Override
    public void addData(Fx funcContext, int lenOf, int ofLen, int len){
        if(!validate(funcContext, len)) return;
        try {
            int nArity = funcContext.getArity();
            ObservableDataSet<?> parentSet = funcContext.getSource();
            ObservableDataSet<?> fx = funcContext.getResult();
            // A source of capacity 10 with arity 3 gives 8 results; the max keeps a source shorter
            // than the arity from producing a negative size.
            int nCap = Math.max(0, parentSet.getCapacity() - nArity + 1);
            {
                // Capacity is ensured before the limit is set, so the limit never exceeds the
                // storage.
                fx.ensureCapacity(nCap);
                fx.setLimit(nCap);
            }

            startAddData(funcContext, lenOf, ofLen);

            // When ofLen does not equal the source capacity, the new data did not land at the end,
            // so later windows shift and are all recomputed through updateData.
            if (ofLen != parentSet.getCapacity()){
                // data added in the middle of the source: recalculate as an update
                updateData(funcContext, lenOf, ofLen, len);
            } else if(getDefinition().onDataInsert() == FunctionDefinition.SyncMode.FULL){
                super.calculateFully(funcContext);
            } else {
                // Windows that end in the new data start up to arity - 1 earlier. With lenOf 10,
                // ofLen 15 and arity 3, source 8..15 is read and results 8..13 are written.
                int nStart = Math.max(0, lenOf - nArity + 1);
                super.calculatePartially(
                        funcContext,
                        nStart,
                        ofLen,
                        nStart,
                        ofLen - nArity + 1);
            }
        } catch (Throwable t){
        	// Exceptions are printed rather than rethrown, so the end hook in finally still runs.
        	t.printStackTrace();
        } finally{
            endAddData(funcContext, lenOf, ofLen);
        }
    }

    @Override
    public void append(Fx funcContext, int index, double datum){
        if(!validate(funcContext, index)) return;
        try {
            startAppend(funcContext, index, datum);
            int nArity = funcContext.getArity();
            ObservableDataSet<?> parentSet = funcContext.getSource();
            ObservableDataSet<?> fx = funcContext.getResult();
            int nCap = Math.max(0, parentSet.getCapacity() - nArity + 1);
            {
                fx.ensureCapacity(nCap);
                fx.setLimit(nCap);
            }
            if(getDefinition().onDatumAdd() == FunctionDefinition.SyncMode.FULL){
                calculateFully(funcContext);
            } else {
                // validate already ensures index is at least arity - 1, so nStart is not negative.
                // Appending at index 9 with arity 3 reads source 7..10 and writes only result slot
                // 7.
                int nStart = index - funcContext.getArity() + 1;
                super.calculatePartially(
                        funcContext,
                        nStart,
                        index + 1,
                        nStart,
                        nStart + 1);
            }
        } catch (Throwable t){
        	t.printStackTrace();
        } finally{
            endAppend(funcContext, index, datum);
        }
    }

    protected void configureArity(Fx funcContext, Object arity, ObservableDataSet<?>... parentSets){
        // Reads the arity through getFirstNumericValue, with 1 as the default argument.
        funcContext.setArity(getFirstNumericValue(arity, 1));
    }

    @Override
    public void configure(Fx funcContext, Object arity, ObservableDataSet<?>... parentSets){
        super.configure(funcContext, arity, parentSets);
        configureArity(funcContext, arity, parentSets);
        // In CALCULATED mode, a parent that is itself a function is replaced in the array by its
        // result set. The first parent's displacement becomes this context's padding, so
        // displacements add up along a chain. Any other parent is reset to offset 0 and an open
        // limit.
        if (super.getDefinition().mode() == FunctionMode.CALCULATED){
            //re-attach into ParentSets
        	for (int nI = 0, nLen = parentSets.length; nI < nLen; nI++){
        		ObservableDataSet<?> d = parentSets[nI];
        		if (d instanceof DataSetFunction<?>){
        			DataSetFunction<?> fx = (DataSetFunction<?>)d;
                    parentSets[nI] = fx.getResult();
        			if (nI == 0){
        				funcContext.setFxPadding(fx.getFuncContext().getDisplacement());
        			}
            	} else {
        			d.setOffset(0);
					parentSets[nI].setLimit(IDataSet.LAST_DATUM);
        		}
        	}
        } else {
            for (int nSetI = 0, nLen = parentSets.length; nSetI < nLen; nSetI++) {
                // Outside CALCULATED mode, each parent is wrapped in a derived synchronized set,
                // which becomes the source at the same position.
                ObservableDataSet<?> d = parentSets[nSetI].derviveSynchronizedSet((byte) 4);
                d.setOffset(0);
                d.setLimit(IDataSet.LAST_DATUM);
                funcContext.setSource(nSetI, d);
            }            
        }
    }

    @SuppressWarnings("unchecked")
	@Override
    public Fx createContext(){
        // The object is always a plain Context, so a subclass whose Fx adds fields must override
        // this.
        return (Fx) new Context();
    }

    @Override
    public void fireAddData(Fx context, int len, int lenOf, int ofLen){
        if(!validate(context, ofLen)) return;
        ObservableDataSet<?> result = context.getResult();
        int nArity = context.getArity();
        // Both announced bounds move back by arity - 1 and are clamped at 0 to map source
        // positions onto result positions.
        result.fireDataAdded(result, Math.max(0, len - nArity + 1), Math.max(0, lenOf - nArity + 1), result.getCapacity());
    }

    @Override
    public void fireAppend(Fx funcContext, int index, double datum){
        if(!validate(funcContext, index)) return;
        ObservableDataSet<?> fx = funcContext.getResult();
        int nArity = funcContext.getArity();
        int nIndex = index - nArity + 1;
        // Appending at index 9 with arity 3 announces result 7, the slot append just computed.
        fx.fireDatumAdded(fx, nIndex, fx.getDatum(nIndex), fx.getCapacity());
    }

    @Override
    public void fireInsertData(Fx funcContext, int len, int lenOf, int ofLen){
        if(!validate(funcContext, ofLen)) return;
        ObservableDataSet<?> fx = funcContext.getResult();
        // The insert range is not shifted; only its end is clamped to the result capacity.
        fx.fireDataInserted(fx, len, Math.min(fx.getCapacity(), lenOf), fx.getCapacity());
    }

    @Override
    public void fireUpdate(Fx funcContext, int index, double value){
        if(!validate(funcContext, index)) return;
        ObservableDataSet<?> fx = funcContext.getResult();
        int nArity = funcContext.getArity();
        try {
            // Updating source index 9 with arity 3 announces result 7. A failure is logged with
            // the result's key, offset, limit and capacity and is not rethrown.
            fx.fireDatumUpdated(fx, index - nArity + 1, fx.getDatum(index - nArity + 1), fx.getCapacity());
        } catch (Throwable t){
            String key = "(" + fx.getKey() + " [ offset: " + fx.getOffset() + ", limit::" + fx.getLimit() + ", cap:" + fx.getCapacity() + "])";
            System.err.println("" +
                    "Updated at " + index + ", " + key);
            t.printStackTrace();
        }
    }

    @Override
    public void fireUpdateData(Fx funcContext, int len, int lenOf, int ofLen){
        if(!validate(funcContext, ofLen)) return;
        ObservableDataSet<?> fx = funcContext.getResult();
        // The update is announced from the shifted start through the end of the result.
        fx.fireDataUpdated(fx, Math.max(0, len - funcContext.getArity() + 1), fx.getCapacity(), fx.getCapacity());
    }

    @Override
    public String generateKey(Fx funcContext){
        ObservableDataSet<?> parentSet = funcContext.getSource();
        // The key joins the source key (when there is one), the arity and the definition's symbol
        // with underscores, for example "prices_3_" plus the symbol.
        return ((parentSet.getKey() != null) ? parentSet.getKey().toString() + "_" : "") + funcContext.getArity() + "_" + getDefinition().symbol();
    }

    @Override
    public void insertData(Fx funcContext, int lenOf, int ofLen, int len){
        if(!validate(funcContext, len)) return;
        try{
            int nArity = funcContext.getArity();
            ObservableDataSet<?> parentSet = funcContext.getSource();
            ObservableDataSet<?> fx = funcContext.getResult();
            int nCap = Math.max(0, parentSet.getCapacity() - nArity + 1);
            {
                fx.ensureCapacity(nCap, (byte) 1);
                fx.setLimit(nCap);
            }

            startInsertData(funcContext, lenOf, ofLen);

            if(getDefinition().onDataInsert() == FunctionDefinition.SyncMode.FULL){
                super.calculateFully(funcContext);
            } else {
                // This reads the source from lenOf up to arity - 1 past ofLen, so the last
                // inserted element's windows are complete. With lenOf 4, ofLen 6 and arity 3, it
                // reads source 4..8 and writes results 4..6.
                super.calculatePartially(
                        funcContext,
                        lenOf,
                        Math.min(parentSet.getCapacity(), nArity + ofLen - 1),
                        lenOf,
                        Math.min(fx.getCapacity(), ofLen));
            } 
        } catch (Throwable t){
        	t.printStackTrace();
        } finally{
            endInsertData(funcContext, lenOf, ofLen, len);
        } 
	}

    @Override
    public void update(Fx funcContext, int index, double value){
        // The index is raised to at least arity - 1 here, so updates inside the first window still
        // pass validation.
        if(!validate(funcContext, Math.max(index, funcContext.getArity() - 1))) return;
        try {
            startUpdate(funcContext, index, value);
            ObservableDataSet<?> parentSet = funcContext.getSource();
            ObservableDataSet<?> fx = funcContext.getResult();
            // The limit covers every complete window in the source. For example, index 9 and
            // arity 3 recalculate results from 7 onward.
            int nCapacity = Math.max(0, parentSet.getCapacity() - funcContext.getArity() + 1);
            {
                fx.ensureCapacity(nCapacity);
                fx.setLimit(nCapacity);
            }
            if(getDefinition().onDatumUpdate() == FunctionDefinition.SyncMode.FULL){
                calculateFully(funcContext);
            } else {
                // Every window from the first one that contains index through the end is
                // recomputed. With index 1 and arity 3, the start is clamped to 0.
                int nStart = Math.max(0, index - funcContext.getArity() + 1);
                super.calculatePartially(
                        funcContext,
                        nStart,
                        parentSet.getCapacity(),
                        nStart,
                        fx.getLimit());
            }
        } catch (Throwable t){
        	t.printStackTrace();
        } finally{
            endUpdate(funcContext, index, value);
        }
	}

    @Override
    public void updateData(Fx funcContext, int lenOf, int ofLen, int len){
        if(!validate(funcContext, len)) return;
        try {
            startUpdateData(funcContext, lenOf, ofLen);
            // This method ignores the sync mode and always recomputes everything.
            super.calculateFully(funcContext);
        } catch (Throwable t){
        	t.printStackTrace();
        } finally{
            endUpdateData(funcContext, lenOf, ofLen);
        }
    }

    /**
     * Holds the per-instance state of the window: the arity, an initial datum, and the padding
     * inherited from a parent function.
     */
    static class Context extends SetFunction.FuncContext {
        private int m_iArity;
        private double m_dInitialDatum = -2.147483648E9;
        /**
         * This is set in configure from the first parent function's displacement and is otherwise
         * 0.
         */
        private int m_iFxPadding = 0;

        Context(){
            super(0, 1);
        }

        int getArity(){
            return this.m_iArity;
        }

        @Override
        public int getDisplacement(){
        	// With arity 4 and padding 2 the displacement is 5; an unconfigured arity of 0 with no
        	// padding gives 0.
        	return Math.max(0, this.m_iArity + this.m_iFxPadding - 1);
        }
        
        int getFxPadding(){
            return this.m_iFxPadding;
        }

        double getInitialDatum(){
            return this.m_dInitialDatum;
        }

        void setArity(int arity){
            this.m_iArity = arity;
        }
        
        @Override
        void setDisplacement(int displace){
            // The displacement is derived from the arity and the padding, so it cannot be set
            // directly.
            throw new UnsupportedOperationException("Displacement is not allowed to set.");
        }

        void setFxPadding(int padding){
            this.m_iFxPadding = padding;
        }

        void setInitialDatum(double datum){
            this.m_dInitialDatum = datum;
        }

        Context(int displace){
            super(displace, 1);
        }

        Context(int displace, int count){
            super(displace, count);
        }
    }
}
