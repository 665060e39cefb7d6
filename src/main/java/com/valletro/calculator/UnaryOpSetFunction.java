/*
 * Base for functions that map each datum of one source to one output datum. calculate skips the
 * leading data counted by the arity. It reads int and double data in their own loops and every
 * other type through a float loop. Any input equal to the undefined marker of its type goes to
 * calculateUndefined instead of the subclass formula. configureArity sets the arity from the
 * source's displacement and must run before calculate.
 */
package com.valletro.calculator;

import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;

public abstract class UnaryOpSetFunction<Fx extends AritySetFunction.Context> extends AritySetFunction<Fx>
{   
    protected abstract double calculateDatumD(Fx context, double value);
    
    /**
     * By default an undefined input stays undefined: each overload returns the marker that matches
     * its output type.
     */
    protected double calculateUndefined(Fx context,double value)
    {
        return -2.147483648E09;
    }
    
    protected abstract float calculateDatumF(Fx context, float value);
    
    protected float calculateUndefined(Fx context,float value)
    {
        return -2.1474836E09F;
    }
    
    protected abstract float calculateDatumI(Fx context, int value);
    
    protected float calculateUndefined(Fx context,int value)
    {
        return -2.1474836E09F;
    }
    
    @Override
    public ObservableDataSet<?> calculate(Fx context) 
    {
        ObservableDataSet<?> operand = context.getSource(0);
        ObservableDataSet<?> result = context.getResult();
		
		int endIndex = operand.getLength();
		// Arity 1 starts at index 0. A source with displacement 4 gives arity 5 and skips its
		// first 4 data, so output index 0 maps to input 4 and the result is created with length
		// minus 4 slots.
		int startIndex = context.getArity() - 1;
		int limitIndex = endIndex - 1;
        int rawIndex = 0;
        
        result = super.createResultSet(operand,context.getResult(),endIndex-startIndex,super.generateKey(context));

        if (startIndex <= limitIndex)
        {
			switch(operand.getDataType())
            {
            // Int input uses Integer.MIN_VALUE as its marker, and its results are stored as
            // floats.
            case IDataSet.DATA_TYPE_INTEGER:
                while(startIndex <= limitIndex)
                {
                    int x = operand.getDatum2I(startIndex);
                    float y;
                    if (x == Integer.MIN_VALUE)
                    {
                        y = this.calculateUndefined(context,x);
                    }
                    else
                    {
                        y = this.calculateDatumF(context,x);
                    }            
                    result.setDatum2F(rawIndex++, y);
                    FunctionUtilities.calculateRange(result, y);
                    ++startIndex;
                }   
                break;            
            default:
                // every type other than int and double is read as float
                while(startIndex <= limitIndex)
                {
                    float x = operand.getDatum2F(startIndex);
                    float y;
                    if (x == -2.1474836E09F)
                    {
                        y = this.calculateUndefined(context,x);
                    }
                    else
                    {
                        y = this.calculateDatumF(context,x);
                    }            
                    result.setDatum2F(rawIndex++, y);
                    FunctionUtilities.calculateRange(result, y);
                    ++startIndex;
                }                
                break;
            case IDataSet.DATA_TYPE_DOUBLE:
                while(startIndex <= limitIndex)
                {
                    double x = operand.getDatum2D(startIndex);
                    double y;
                    if (x == -2.147483648E09)
                    {
                        y = this.calculateUndefined(context,x);
                    }
                    else
                    {
                        y = this.calculateDatumD(context,x);
                    }            
                    result.setDatum2D(rawIndex++, y);
                    FunctionUtilities.calculateRange(result, y);
                    ++startIndex;
                }                
                break;
            }
        }
		return result;
	}

    @Override
    protected void configureArity(Fx context, Object source, ObservableDataSet<?>... operands)
    {
        int arity = 0;
        
        ObservableDataSet<?> operand = operands[0];
        
        if (operand instanceof DataSetFunction)
        {
            // Only a source that is itself a function adds its displacement; a plain data set
            // leaves the arity at 1.
            arity = ((DataSetFunction) operand).getFuncContext().getDisplacement();
        }
        
        context.setArity(arity+1);        
    }
    
    @Override
    public String getSymbol()
    {
        return null;
    }
}
