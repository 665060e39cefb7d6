/*
 * Builds the set of distinct values of one source data set for six numeric types, and rebuilds it
 * in full whenever the source changes. The numeric parameter, read in configure, picks one of two
 * passes: a sorted pass that collapses only adjacent repeats, and a general pass that searches the
 * output before each append. calculate reuses or creates the result set, reopens its window and
 * dispatches to a pass. Every change handler reruns the calculation over the full range, and the
 * data fire methods notify listeners for the whole result. configure must run before calculate so
 * the Context holds the sorted flag.
 */
package com.valletro.calculator;

import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;

/**
 * All five sync hooks are FULL and set creation is CUSTOM, which fits calculate creating its own
 * result and each change handler redoing the whole set.
 */
@FunctionDefinition(numberOfSources = 1, numberOfParameters = 1, argumentType = {
    ObservableDataSet.class,
    Number.class
}, 
symbol = "UNIQUE",
onDatumUpdate = FunctionDefinition.SyncMode.FULL,
onDatumAdd = FunctionDefinition.SyncMode.FULL,
onDataAdd = FunctionDefinition.SyncMode.FULL,
onDataInsert = FunctionDefinition.SyncMode.FULL,
onDataUpdate = FunctionDefinition.SyncMode.FULL,
setCreationMode = FunctionDefinition.SetMode.CUSTOM, contextClass = UNIQUE.Context.class)
final class UNIQUE extends TransformableSetFunction<UNIQUE.Context>
{
    // Shared instance that every Context is bound to in its constructor.
    static UNIQUE SINGLETON = new UNIQUE();
    
    // Per-use state whose memory slot holds the sorted flag as 1.0 or 0.0.
    static class Context extends TransformableSetFunction.Context
    {
        Context()
        {
            super(SINGLETON, 1);
        }
        
        private void configure(final boolean sortedState)
        {
            super.setMemoryValue(0,(sortedState ? 1.0 : 0.0));
        }
        
        private boolean isSorted()
        {
            // Truncates the stored value to int, so 1.0 reads as true and 0.0 as false.
            return (int)super.getMemoryValue() != 0;
        }
    }
    
    // Runs the inherited partial calculation over the entire source and result ranges, so an edit
    // at any index redoes the whole unique set; every change handler below routes here.
    private final void calculateFullyOnNonTransientResult(Context context)
    {
        super.calculatePartiallyImpl(context, 0, IDataSet.LAST_DATUM, 0, IDataSet.LAST_DATUM, 
                true,false);
    }
    
    // Keeps the first occurrence of each value in source order by checking the output so far with
    // indexOf before each append, so the cost grows with input length times output length.
    // Example: 3,1,3,2 yields 3,1,2 with a limit of 3. When the write index reaches capacity the
    // set grows by 5 slots before the write.
    private final ObservableDataSet<?> calculateNonsortedUniqueSet(final ObservableDataSet<?> operand,
            ObservableDataSet<?> result)
    {
        int size = 0;
        int operandSize = operand.getLength();
        
        switch(operand.getDataType())
        {
        case IDataSet.DATA_TYPE_BYTE:
            {
                for(int i = 0; i < operandSize; ++i)
                {
                    byte value = operand.getDatum2B(i);
                    if (result.indexOf(value) == -1)
                    {
                        if (size == result.getCapacity())
                        {
                            result.ensureCapacity(result.getCapacity() + 5);
                        }
                        result.setDatum2B(size++, value);
                    }
                }
            }
            break;
        case IDataSet.DATA_TYPE_SHORT:
            {
                for(int i = 0; i < operandSize; ++i)
                {
                    short value = operand.getDatum2S(i);
                    if (result.indexOf(value) == -1)
                    {
                        if (size == result.getCapacity())
                        {
                            result.ensureCapacity(result.getCapacity() + 5);
                        }
                        result.setDatum2S(size++, value);
                    }
                }
            }
            break;
        case IDataSet.DATA_TYPE_FLOAT:
            {
                for(int i = 0; i < operandSize; ++i)
                {
                    float value = operand.getDatum2F(i);
                    if (result.indexOf(value) == -1)
                    {
                        if (size == result.getCapacity())
                        {
                            result.ensureCapacity(result.getCapacity() + 5);
                        }
                        result.setDatum2F(size++, value);
                    }
                }
            }
            break;
        case IDataSet.DATA_TYPE_INTEGER:
            {
                for(int i = 0; i < operandSize; ++i)
                {
                    int value = operand.getDatum2I(i);
                    if (result.indexOf(value) == -1)
                    {
                        if (size == result.getCapacity())
                        {
                            result.ensureCapacity(result.getCapacity() + 5);
                        }
                        result.setDatum2I(size++, value);
                    }
                }
            }
            break;
        case IDataSet.DATA_TYPE_DOUBLE:
            {
                for(int i = 0; i < operandSize; ++i)
                {
                    double value = operand.getDatum2D(i);
                    if (result.indexOf(value) == -1)
                    {
                        if (size == result.getCapacity())
                        {
                            result.ensureCapacity(result.getCapacity() + 5);
                        }
                        result.setDatum2D(size++, value);
                    }
                }
            }
            break;
        case IDataSet.DATA_TYPE_LONG:
            {
                for(int i = 0; i < operandSize; ++i)
                {
                    long value = operand.getDatum2L(i);
                    if (result.indexOf(value) == -1)
                    {
                        if (size == result.getCapacity())
                        {
                            result.ensureCapacity(result.getCapacity() + 5);
                        }
                        result.setDatum2L(size++, value);
                    }
                }
            }
            break;
        default:
            // unsupported data type: result is returned untouched
            return result;
        }
        
        // Shrinks the visible length to the count of distinct values written, since calculate
        // opened the window up to LAST_DATUM.
        result.setLimit(size);
        result.mark();
        return result;
    }
    
    // Keeps a datum only when it differs from the last one kept, in one pass with no search of the
    // output, so it only removes repeats that sit next to each other, as in a sorted source.
    // 1,1,2,2,2,5 becomes 1,2,5, but unsorted 1,2,1 stays 1,2,1.
    private final ObservableDataSet<?> calculateSortedUniqueSet(final ObservableDataSet<?> operand, 
            ObservableDataSet<?> result)
    {
        int size = 0;
        int operandSize = operand.getLength();
        
        switch(operand.getDataType())
        {
        case IDataSet.DATA_TYPE_BYTE:
            {
                // The starting MAX_VALUE is never compared, because i == 0 always lets the first
                // datum in; without that test a source starting with MAX_VALUE would lose its
                // first datum.
                byte value = Byte.MAX_VALUE;
                for(int i = 0; i < operandSize; ++i)
                {
                    byte datum = operand.getDatum2B(i);
                    if (i == 0 || datum != value)
                    {
                        if (size == result.getCapacity())
                        {
                            result.ensureCapacity(result.getCapacity() + 5);
                        }
                        result.setDatum2B(size++, datum);
                        value = datum;
                    }
                }
                result.setLimit(size);
            }
            break;
        case IDataSet.DATA_TYPE_SHORT:
            {
                short value = Short.MAX_VALUE;
                for(int i = 0; i < operandSize; ++i)
                {
                    short datum = operand.getDatum2S(i);
                    if (i == 0 || datum != value)
                    {
                        if (size == result.getCapacity())
                        {
                            result.ensureCapacity(result.getCapacity() + 5);
                        }
                        result.setDatum2S(size++, datum);
                        value = datum;
                    }
                }
                result.setLimit(size);
            }
            break;
        case IDataSet.DATA_TYPE_FLOAT:
            {
                float value = Float.MAX_VALUE;
                for(int i = 0; i < operandSize; ++i)
                {
                    float datum = operand.getDatum2F(i);
                    if (i == 0 || datum != value)
                    {
                        if (size == result.getCapacity())
                        {
                            result.ensureCapacity(result.getCapacity() + 5);
                        }
                        result.setDatum2F(size++, datum);
                        value = datum;
                    }
                }
                result.setLimit(size);
            }
            break;
        case IDataSet.DATA_TYPE_INTEGER:
            {
                int value = Integer.MAX_VALUE;
                for(int i = 0; i < operandSize; ++i)
                {
                    int datum = operand.getDatum2I(i);
                    if (i == 0 || datum != value)
                    {
                        if (size == result.getCapacity())
                        {
                            result.ensureCapacity(result.getCapacity() + 5);
                        }
                        result.setDatum2I(size++, datum);
                        value = datum;
                    }
                }
                result.setLimit(size);
            }
            break;
        case IDataSet.DATA_TYPE_DOUBLE:
            {
                double value = Double.MAX_VALUE;
                for(int i = 0; i < operandSize; ++i)
                {
                    double datum = operand.getDatum2D(i);
                    if (i == 0 || datum != value)
                    {
                        if (size == result.getCapacity())
                        {
                            result.ensureCapacity(result.getCapacity() + 5);
                        }
                        result.setDatum2D(size++, datum);
                        value = datum;
                    }
                }
                result.setLimit(size);
            }
            break;
        case IDataSet.DATA_TYPE_LONG:
            {
                long value = Long.MAX_VALUE;
                for(int i = 0; i < operandSize; ++i)
                {
                    long datum = operand.getDatum2L(i);
                    if (i == 0 || datum != value)
                    {
                        if (size == result.getCapacity())
                        {
                            result.ensureCapacity(result.getCapacity() + 5);
                        }
                        result.setDatum2L(size++, datum);
                        value = datum;
                    }
                }
                result.setLimit(size);
            }
            break;
        default:
            // unsupported data type: result is returned untouched
            return result;
        }
        
        result.mark();
        
        return result;
    }
    
    // Every kind of source change recomputes from scratch, because one new or changed datum can
    // add, remove or move distinct values anywhere in the output.
    @Override 
    public void addData(Context context, int triggerIndex, int start, int end)
    {
        this.calculateFullyOnNonTransientResult(context);
        
    }
    
    @Override
    public void append(Context context, int rawIndex, double value)
    {
        this.calculateFullyOnNonTransientResult(context);
    }
    
    // The sorted flag comes from the Context, so configure must have run before this.
    @Override
    public ObservableDataSet<?> calculate(Context context) 
    {
        boolean sorted = context.isSorted();
        
        ObservableDataSet<?> operand = context.getPrimaryDataSet();
        byte dataType = operand.getDataType();
        ObservableDataSet<?> result = context.getResult();
        
        // First run creates a result of the source's data type; later runs write into the existing
        // set.
        if (result == null)
        {
            result = super.createResultSet(context.getResult(),dataType,5,
                    super.generateKey(context));        
        }
        else
        {
            // Reopens the full window before rewriting; each pass sets the final limit itself.
            result.setOffsetAndLimit(0, IDataSet.LAST_DATUM);
        }
        
        if (sorted)
        {
            return this.calculateSortedUniqueSet(operand, result);
        }
        else
        {
            return this.calculateNonsortedUniqueSet(operand, result);
        }
    }
    
    // Parameter 0 of the source is the sorted switch: any nonzero value such as 1 selects the
    // adjacent-run pass, and 0 selects the search pass.
    @Override public void configure(Context context, Object source, ObservableDataSet<?>... operands)
    {
        super.configure(context, source, operands);

        boolean sorted = super.getNumericValue(source, 0, 0) != 0;        
        context.configure(sorted);
    }
    
    // Listeners are told that the whole result changed, from 0 to LAST_DATUM with its capacity,
    // rather than the trigger range, because the unique set was rebuilt in full.
    @Override public void fireAddData(Context context, int triggerIndex, int start, int end)
    {
        ObservableDataSet<?> source = context.getResult();
        source.fireDataAdded(source, 0, IDataSet.LAST_DATUM, source.getCapacity());
    }
    
    @Override public void fireAppend(Context context, int rawIndex, double newDatum)
    {
        ObservableDataSet<?> source = context.getResult();
        source.fireDataAdded(source, 0, IDataSet.LAST_DATUM, source.getCapacity());
    }
    
    @Override public void fireInsertData(Context context, int rawIndex, int start, int end)
    {
        ObservableDataSet<?> source = context.getResult();
        source.fireDataInserted(source, 0, IDataSet.LAST_DATUM, source.getCapacity());
    }
    
    @Override public void fireLimitChange(Context context, int newLimitValue)
    {
        ObservableDataSet<?> source = context.getResult();
        source.fireLimitChanged(newLimitValue,newLimitValue);
    }
    
    @Override public void fireOffsetChange(Context context, int newOffsetValue)
    {
        ObservableDataSet<?> source = context.getResult();
        source.fireOffsetChanged(newOffsetValue);
    }
    
    @Override public void fireUpdate(Context context, int rawIndex, double newValue)
    {
        ObservableDataSet<?> source = context.getResult();
        source.fireDataUpdated(source, 0, IDataSet.LAST_DATUM, source.getCapacity());
    }
    
    @Override public void fireUpdateData(Context context, int rawIndex, int start, int end)
    {
        ObservableDataSet<?> source = context.getResult();
        source.fireDataUpdated(source, 0, IDataSet.LAST_DATUM, source.getCapacity());
    }
    
    @Override public void insertData(Context context, int triggerIndex, int start, int end)
    {
        this.calculateFullyOnNonTransientResult(context);        
    }
    
    @Override public void limitChange(Context context, int newLimitValue)
    {
        this.calculateFullyOnNonTransientResult(context);
    }
    
    @Override public void offsetChange(Context context, int newOffsetValue)
    {
        this.calculateFullyOnNonTransientResult(context);
    }
    
    @Override public void update(Context context, int rawIndex, double newValue)
    {
        this.calculateFullyOnNonTransientResult(context);
    }
    
    @Override public void updateData(Context context, int triggerIndex, int start, int end)
    {
        this.calculateFullyOnNonTransientResult(context);
    }
    
    // Each call gives a separate Context, so each use of UNIQUE keeps its own sorted flag and
    // result.
    @Override
    public Context createContext()
    {
        return new Context();
    }
    
}
