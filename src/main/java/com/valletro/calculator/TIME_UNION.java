package com.valletro.calculator;

import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(symbol = "TIME_UNION"
        , numberOfParameters = 0
        , numberOfSources = 2
        , argumentType = { ObservableDataSet.class, ObservableDataSet.class }
        , onDatumAdd = FunctionDefinition.SyncMode.FULL
        , onDatumUpdate = FunctionDefinition.SyncMode.FULL
        , onDataInsert = FunctionDefinition.SyncMode.FULL
        , onDataUpdate = FunctionDefinition.SyncMode.FULL)
public class TIME_UNION extends SetFunction<SetFunction.FuncContext> {
    public static TIME_UNION SINGLETON = new TIME_UNION();

    @Override
    @Deprecated
    public String getSymbol() {
        return null;
    }

    @Override
    public ObservableDataSet<?> calculate(FuncContext funcCtx) {
        int i, x, y;
        int ref1, ref2;
        ObservableDataSet<?> ds1 = funcCtx.getSource(0);
        ObservableDataSet<?> ds2 = funcCtx.getSource(1);
        ObservableDataSet<?> ds = funcCtx.getResult();
        int len1 = ds1.getLength(), len2 = ds2.getLength();
        // The union is merged first, so the result is sized to it exactly: a function's view
        // spans the whole capacity of its result.
        int[] union = new int[len1 + len2];
        int sLen = 0;

        // integer data type
        if (ds1.getDataType() == IDataSet.DATA_TYPE_INTEGER)
        {
            // x and y walk ds1 and ds2: a smaller ds1 value advances x, a larger one advances y,
            // and equal values advance both so duplicates collapse.
            // An exhausted source reads as Integer.MAX_VALUE, so the other one runs on alone.
            for(i=x=y=0; x < len1 || y < len2; ++i){
                ref1 = x < len1 ? ds1.getDatum2I(x) : Integer.MAX_VALUE;
                ref2 = y < len2 ? ds2.getDatum2I(y) : Integer.MAX_VALUE;
                if (ref1 < ref2){
                    ++x;
                }else{
                    if(ref1 <= ref2){
                        ++x;
                    }
                    ++y;
                }
                union[i] = Math.min(ref1, ref2);
            }
            sLen = i;
        }

        ObservableDataSet<?> result = super.createResultSet(ds1, ds, sLen, super.generateKey(funcCtx));
        for (i = 0; i < sLen; ++i) {
            result.setDatum2I(i, union[i]);
        }
        // The limit is the number of rows written, the size of the union.
        if (sLen > 0) {
            result.setLimit(sLen);
        }
        return result;
    }
}
