/*
 * Computes a ratio series from open, high, low and close sources. For each output index it sums,
 * over a window of bars, the high minus the previous close and the previous close minus the low,
 * then divides the first sum by the second. Results fill the output from index 0 and are passed to
 * FunctionUtilities.calculateRange. A value rejected by the inherited validity check is replaced
 * by the previous output.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * BR function set.
 */
@FunctionDefinition(argumentType = {Number.class, ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class}, mode = FunctionMode.DERIVED, numberOfParameters = 0, numberOfSources = 4, symbol = "BR")
class BR extends OHLCAritySetFunction<AritySetFunction.Context>
//------------------------------------------------------------------------------------------------------------------
{
    static BR SINGLETON = new BR();

    @Override
    protected ObservableDataSet<?> calculateImpl(AritySetFunction.Context p_context, ObservableDataSet<?> p_dsOpen, ObservableDataSet<?> p_dsHigh,
            ObservableDataSet<?> p_dsLow, ObservableDataSet<?> p_dsClose, ObservableDataSet<?> p_dsOut, int p_iLength, int p_iStartIndex,
            int p_iEndIndex, byte p_eDstDataType)
    //--------------------------------------------------------------------------------------------------------------
    {
        // Case 1 and the default run the same float loop; case 3 runs it in double.
        switch ( p_eDstDataType ) {
            case 1:
                float fUp, fDown, fOldV, fNewV;
                int i, j;
                for (i= p_iStartIndex, j=0; i<= p_iEndIndex; i++, j++) {
                    fUp     = 0;
                    fDown   = 0;
                    // The window covers p_iStartIndex bars ending at i and reads the close of the
                    // bar before each one. With a start index of 2, output 0 uses bars 1 and 2:
                    // close 10 then high 12 and low 9, close 11 then high 13 and low 10. That
                    // gives up 2+2 = 4, down 1+1 = 2 and a result of 2.0. A start index of 0
                    // leaves the window empty, so 0/0 gives NaN.
                    for (int k = i-p_iStartIndex+1; k <= i; k++) {
                        fOldV   = p_dsClose.getDatum2F(k-1);
                        fUp     += p_dsHigh.getDatum2F(k)  - fOldV;
                        fDown   += fOldV - p_dsLow.getDatum2F(k);
                    }
                    fNewV = fUp/fDown;

                    // Repeats the previous output; at j = 0, Math.max keeps the index at 0, so
                    // whatever is already stored there is read.
                    if (super.isNotValidF(fNewV)) fNewV = p_dsOut.getDatum2F(Math.max(0, j-1));
                    p_dsOut.setDatum2F(j, fNewV);

                    FunctionUtilities.calculateRange(p_dsOut, fNewV);
                }
                break;
            case 3:
                double dUp, dDown, dOldV, dNewV;
                for (i= p_iStartIndex, j=0; i<= p_iEndIndex; i++, j++) {
                    dUp     = 0;
                    dDown   = 0;
                    for (int k = i-p_iStartIndex+1; k <= i; k++) {
                        dOldV   = p_dsClose.getDatum2D(k-1);
                        dUp     += p_dsHigh.getDatum2D(k)  - dOldV;
                        dDown   += dOldV - p_dsLow.getDatum2D(k);
                    }
                    dNewV = dUp/dDown;

                    if (super.isNotValidD(dNewV)) dNewV = p_dsOut.getDatum2D(Math.max(0, j-1));
                    p_dsOut.setDatum2D(j, dNewV);

                    FunctionUtilities.calculateRange(p_dsOut, dNewV);
                }
                break;
            default:
                for (i= p_iStartIndex, j=0; i <= p_iEndIndex; i++, j++) {
                    fUp     = 0;
                    fDown   = 0;
                    for (int k = i-p_iStartIndex+1; k <= i; k++) {
                        fOldV   = p_dsClose.getDatum2F(k-1);
                        fUp     += p_dsHigh.getDatum2F(k)  - fOldV;
                        fDown   += fOldV - p_dsLow.getDatum2F(k);
                    }
                    fNewV = fUp/fDown;

                    if (super.isNotValidF(fNewV)) fNewV = p_dsOut.getDatum2F(Math.max(0, j-1));
                    p_dsOut.setDatum2F(j, fNewV);

                    FunctionUtilities.calculateRange(p_dsOut, fNewV);
                }
                break;
        }
        return p_dsOut;
    }
}
