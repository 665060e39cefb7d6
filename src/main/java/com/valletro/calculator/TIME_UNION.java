package com.valletro.calculator;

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
        // The result is sized to the longer of the two sources.
        int sLen = Math.max(ds1.getLength(), ds2.getLength());
        ObservableDataSet<?> result = super.createResultSet(ds1, ds, sLen, super.generateKey(funcCtx));
        int end = sLen - 1;

        if (end < 0) {
            return result;
        }

        if (sLen <= 0) {
            return result;
        }

        // integer data type
        if (ds1.getDataType() == 1)
        {
            // x and y walk ds1 and ds2: a smaller ds1 value advances x, a larger one advances y,
            // and equal values advance both so duplicates collapse.
            for(i=x=y=0; i <= end; ++i){
                ref1 = ds1.getDatum2I(x);
                ref2 = ds2.getDatum2I(y);
                if (ref1 < ref2){
                    ++x;
                }else{
                    if(ref1 <= ref2){
                        ++x;
                    }
                    ++y;
                }
                result.setDatum2I(i, ref2);
            }
            // The limit is the number of rows written, i.e. sLen.
            result.setLimit(i);
        }

        return result;
    }
}
