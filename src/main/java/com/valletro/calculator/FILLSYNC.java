package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Synchronizes a series onto another time line, filling forward: for each time of the target time
 * line, the value of the series at its latest time not after it. Times before the series' first
 * time get {@link Functions#UNDEFINED}. Both time lines are ascending.
 *
 * Input parameters:
 * 1.	Values : DataSet object
 * 2.	Times of the values : DataSet object
 * 3.	Target times : DataSet object
 */
@FunctionDefinition(symbol = "FILLSYNC", argumentType = { ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class }, numberOfParameters = 0,
        numberOfSources = 3, syncOnAllSources = true, onDataAdd = FunctionDefinition.SyncMode.FULL, onDataInsert = FunctionDefinition.SyncMode.FULL,
        onDataUpdate = FunctionDefinition.SyncMode.FULL, onDatumAdd = FunctionDefinition.SyncMode.FULL, onDatumUpdate = FunctionDefinition.SyncMode.FULL)
class FILLSYNC extends SetFunction<SetFunction.FuncContext>
{
    static final FILLSYNC SINGLETON = new FILLSYNC();

    @Override
    public ObservableDataSet<?> calculate( SetFunction.FuncContext context )
    {
        ObservableDataSet<?> values = context.getSource( 0 );
        ObservableDataSet<?> times = context.getSource( 1 );
        ObservableDataSet<?> target = context.getSource( 2 );
        int iLength = target.getLength();
        ObservableDataSet<?> result = createResultSet( context.getResult(), (byte) 3, iLength, generateKey( context ) );
        int iCount = Math.min( values.getLength(), times.getLength() );
        int j = -1;
        for( int i = 0; i < iLength; i++ )
        {
            double dTime = target.getDatum( i );
            while( j + 1 < iCount && times.getDatum( j + 1 ) <= dTime )
            {
                j++;
            }
            result.setDatum2D( i, j < 0 ? Functions.UNDEFINED : values.getDatum( j ) );
        }
        return result;
    }
}
