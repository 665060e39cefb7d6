/*
 * Turns two domain indices into a box whose top is the highest high and whose bottom is the lowest
 * low between them, then lets RECT's calculate build the output from the stored domain and value
 * data. The indices are clamped to the high set's range, put in ascending order and moved one
 * apart when equal. Each source's offset and limit are saved, opened to the full set for the
 * lookup and restored afterwards.
 */
package com.valletro.calculator;

import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(symbol = "DARVASBOX", syncData = true, numberOfParameters = 2, numberOfSources = 2,
        argumentType = {Number.class, Number.class, Number.class, Number.class, ObservableDataSet.class, ObservableDataSet.class})
@SuppressWarnings("rawtypes")
class DARVASBOX extends RECT
{
    static DARVASBOX SINGLETON = new DARVASBOX();

    @Override
    public ObservableDataSet<?> calculate(RECT.Context context)
    {
        ObservableDataSet high = (ObservableDataSet<?>)context.getSource(0);
        ObservableDataSet low = (ObservableDataSet<?>)context.getSource(1);
        int capacity = high.getCapacity() - 1;
        int idx0 = context.getDomainIdx(0);
        int idx1 = context.getDomainIdx(1);
        // Clamps both indices to 0 through capacity - 1, e.g. with 100 high entries 120 becomes 99
        // and -3 becomes 0.
        idx0 = Math.max(0, Math.min(idx0, capacity));
        idx1 = Math.max(0, Math.min(idx1, capacity));
        
        int firstIdx;
        int secondIdx;
        
        if(idx0 > idx1)
        {
            firstIdx = idx1;
            secondIdx = idx0;
        }
        else
        {
            firstIdx = idx0;
            secondIdx = idx1;
        }
       
        // Equal indices would give an empty box. At 0 the second index moves to 1, still capped by
        // the last index; otherwise the first index moves back, e.g. 5 and 5 become 4 and 5.
        if(firstIdx == secondIdx)
        {
            if(firstIdx == 0)
            {
                secondIdx = firstIdx + 1;
                secondIdx = Math.min(secondIdx, capacity);
                
            }else
            {
                firstIdx--; 
            }
        }
        
        
        int offset = high.getOffset();
        int limit = high.getLimit();
        
        // The window is opened from 0 to LAST_DATUM so the clamped indices address the whole set;
        // the saved offset and limit are put back right after.
        high.setOffsetAndLimit(0, IDataSet.LAST_DATUM, false, false);
        
        
        
        Functions.MAX(high, firstIdx, secondIdx);
        
        // The end argument is one past secondIdx, as CQY passes cursorAbsIndex + 1 as the end to
        // MIN_MAX_ABS.
        double max = Functions.MAX(high, firstIdx, secondIdx + 1);
        
        high.setOffsetAndLimit(offset, limit, false, false);
        
        offset = low.getOffset();
        limit = low.getLimit();
        
        low.setOffsetAndLimit(0, IDataSet.LAST_DATUM, false, false);
        
        double min = Functions.MIN(low, firstIdx, secondIdx + 1);
        
        low.setOffsetAndLimit(offset, limit, false, false);
        
        // Stores the ordered indices and the high/low bounds, revalidates, then hands the context
        // to RECT's calculate.
        context.setDomainData(firstIdx, secondIdx);
        context.setValueData(max, min);
        context.revalidate();
        
        return super.calculate(context);
    }
    
    @Override
    public RECT.Context createContext()
    {
        // Context with DARVASBOX's singleton as its parent.
        return new RECT.Context(SINGLETON);
    }
}
