/*
 * Binary searches a data set sorted ascending by its evaluated values and returns an index rather
 * than a value. As a function, configure keeps the target in memory, and execute runs an exact
 * search on the primary data set and writes the index to datum 0 of its result. The floor, ceiling
 * and unadjusted helpers all pass through the four-argument search, which picks searchD, searchL,
 * searchF, searchI or searchC by data type. Each of these halves the range until a hit, then
 * settles a miss according to the mode.
 */
package com.valletro.calculator;

import com.valletro.struc.CompositeDataSet;
import com.valletro.struc.DataSets;
import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;

import aggregate.DatumEvaluator.DoubleEvaluator;

/**
 * Binary search function over a data set.
 */
@FunctionDefinition(argumentType = {Number.class, ObservableDataSet.class}, numberOfParameters = 1, numberOfSources = 1, symbol = "BSEARCH")
class BSEARCH extends AbstractNumericFunction
//====================================================================================================================
{
    // constant(s) ----------------------------------------------------------------------------------------------------
    static final BSEARCH                    SINGLETON = new BSEARCH();
    // Search modes. Where a search method handles the unadjusted modes itself, it skips the final
    // clamping, so they can return -1 or the length.
    static final byte                       BSEARCH_FLOOR_INDEX = 0;
    static final byte                       BSEARCH_CEILING_INDEX = 1;
    static final byte                       BSEARCH_EXACT_INDEX = 2;
    static final byte                       BSEARCH_UNADJUSTED_FLOOR_INDEX = 3;
    static final byte                       BSEARCH_UNADJUSTED_CEILING_INDEX = 4;

    static final BSEARCH getSingleton() {
        return SINGLETON;
    }


    @Override
    public void configure(AbstractFunction.AbstractContext<ObservableDataSet<?>> p_funcCtx, Object p_objParams, ObservableDataSet<?>... p_dsSources)
    //------------------------------------------------------------------------------------------------------------------
    {
        super.configure(p_funcCtx, p_objParams, p_dsSources);

        // One memory slot holds the target, and execute reads it back through getMemoryValue.
        p_funcCtx.initMemoryValue(1);
        p_funcCtx.setMemoryValue(0, getFirstNumericValue(p_objParams, 0));
    }

    @Override
    public ObservableDataSet<?> execute(AbstractFunction.AbstractContext<ObservableDataSet<?>> p_funcCtx)
    //------------------------------------------------------------------------------------------------------------------
    {
        int iIndex = search(p_funcCtx.getPrimaryDataSet(), p_funcCtx.getMemoryValue(), BSEARCH_EXACT_INDEX, null);
        ObservableDataSet dsResult = p_funcCtx.getResult();
        // The first call wraps the index in a new one-element int set; later calls overwrite datum
        // 0 of the existing result. A miss stores -1.
        if ( dsResult == null )
            dsResult = DataSets.IntFactory.wrapInts(new int[]{iIndex});
        else
            dsResult.setDatum(0, iIndex);

        return dsResult;
    }

    final int floorSearch(ObservableDataSet<?> p_dsSource, double p_dValue) {
        return search(p_dsSource, p_dValue, BSEARCH_FLOOR_INDEX, DoubleEvaluator.IDENTITY);
    }

    final int ceilingSearch(ObservableDataSet<?> p_dsSource, double p_dValue) {
        return search(p_dsSource, p_dValue, BSEARCH_CEILING_INDEX, DoubleEvaluator.IDENTITY);
    }

    final int search(ObservableDataSet<?> p_dsSource, double p_dValue) {
        return search(p_dsSource, p_dValue, BSEARCH_EXACT_INDEX, DoubleEvaluator.IDENTITY);
    }

    final int floorSearch(ObservableDataSet<?> p_dsSource, double p_dValue, DoubleEvaluator p_dEvaluator) {
        return search(p_dsSource, p_dValue, BSEARCH_FLOOR_INDEX, p_dEvaluator);
    }

    final int ceilingSearch(ObservableDataSet<?> p_dsSource, double p_dValue, DoubleEvaluator p_dEvaluator) {
        return search(p_dsSource, p_dValue, BSEARCH_CEILING_INDEX, p_dEvaluator);
    }

    final int search(ObservableDataSet<?> p_dsSource, double p_dValue, DoubleEvaluator p_dEvaluator) {
        return search(p_dsSource, p_dValue, BSEARCH_EXACT_INDEX, p_dEvaluator);
    }

    final int unadjustedFloorSearch(ObservableDataSet<?> p_dsSource, double p_dValue) {
        return search(p_dsSource, p_dValue, BSEARCH_UNADJUSTED_FLOOR_INDEX, null);
    }

    final int unadjustedCeilingSearch(ObservableDataSet<?> p_dsSource, double p_dValue) {
        return search(p_dsSource, p_dValue, BSEARCH_UNADJUSTED_CEILING_INDEX, null);
    }

    /**
     * binary search the specified data-set.
     * @param p_dsSource - input data set.
     * @param p_dValue - value for binary search.
     * @param p_bMode - search mode.
     * @param p_dEvaluator - evaluator.
     * @return -1 if not exist; otherwise return the index in the data set.
     */
    final int search(ObservableDataSet<?> p_dsSource, double p_dValue, byte p_bMode, DoubleEvaluator p_dEvaluator)
    //------------------------------------------------------------------------------------------------------------------
    {
        // A null evaluator means values are compared as stored.
        if (p_dEvaluator == null) p_dEvaluator = DoubleEvaluator.IDENTITY;

        if (p_dsSource == null)
            throw new NullPointerException("Missing 'data' dataset to calculate MAX.");

        // Dispatch on the source's data type code; a composite is searched as one run by its
        // children's type, so mode, evaluator and index hold across the children. Codes other than
        // 1, 2, 3, 6 and 7 throw IllegalArgumentException. The value is cast before the float and
        // int searches, so the int search drops any fraction.
        byte bDataType = FunctionUtilities.determineActualDataType(p_dsSource);
        switch ( bDataType ) {
            case IDataSet.DATA_TYPE_DOUBLE:
                return searchD(p_dsSource, p_dValue, p_bMode, p_dEvaluator);
            case IDataSet.DATA_TYPE_LONG:
                return searchL(p_dsSource, p_dValue, p_bMode, p_dEvaluator);
            case IDataSet.DATA_TYPE_FLOAT:
                return searchF(p_dsSource, (float)p_dValue, p_bMode, p_dEvaluator);
            case IDataSet.DATA_TYPE_INTEGER:
                return searchI(p_dsSource, (int)p_dValue, p_bMode, p_dEvaluator);
            case IDataSet.DATA_TYPE_COLLECTION:
                return searchC((CompositeDataSet)p_dsSource, p_dValue);
        }
        throw new IllegalArgumentException("Invalid data-type: "+bDataType);
    }

    /**
     * binary search composite DataSet.
     * @param p_dsComposite - the composite data-set.
     * @param p_dValue - the target value.
     * @return -1 if not found; otherwise, return the index in the first child containing the value.
     */
    final int searchC(CompositeDataSet p_dsComposite, double p_dValue)
    //--------------------------------------------------------------------------------------------------------------
    {
        // Each child is searched in exact mode with the identity evaluator, whatever mode or
        // evaluator the caller passed. The hit's index within that child is returned, not a
        // position across the whole composite.
        int iResult = 0;
        int iCount = p_dsComposite.getChildCount();

        for (int i = 0; i < iCount; ++i) {
            if ((iResult = search(p_dsComposite.getChild(i), p_dValue)  ) != -1 )
                return iResult;
        }
        return -1;
    }

    /**
     * binary search for double array-lie structure.
     */
    final int searchD(final ObservableDataSet<?> p_dsSource, final double p_dValue, final byte p_bMode, final DoubleEvaluator p_dEvaluator)
    //------------------------------------------------------------------------------------------------------------------
    {
        double dTime;
        int iMid = 0;
        int iStart = 0;
        int iEnd = p_dsSource.getLength();

        while(iStart < iEnd) {
            // Computing the midpoint this way keeps iStart + iEnd from overflowing int for large
            // lengths.
            iMid    = iStart+(iEnd-iStart)/2;
            // Values are compared after the evaluator is applied, so the set must be ascending in
            // evaluated values. A hit returns at once in every mode.
            dTime   = p_dEvaluator.evaluate(p_dsSource, iMid, p_dsSource.getDatum2D(iMid));

            if ( dTime < p_dValue )
                iStart =    iMid+1;
            else if ( dTime > p_dValue )
                iEnd =      iMid;
            else
                return iMid;
        }

        // After a miss, iStart equals iEnd: the first index whose value exceeds the target. For
        // values 10, 20, 30 and target 25, the probes are index 1 (20, move right) and index 2
        // (30, move left), ending at 2. Floor then gives 1, the default branch gives 2 and exact
        // gives -1. An empty set gives -1 for floor and ceiling through the clamp to length - 1.
        switch (p_bMode) {
            case BSEARCH_EXACT_INDEX:
                return -1;
            // Walks down from the last probe over raw, unevaluated values that are not below the
            // target; target 5 on 10, 20, 30 ends at -1, which is returned as is.
            case BSEARCH_UNADJUSTED_FLOOR_INDEX: {
                while ( p_dsSource.getDatum2D(iMid) >= p_dValue && --iMid >= 0 );
                return iMid;
            }
            case BSEARCH_FLOOR_INDEX:
                return Math.min(Math.max(0, iStart-1), p_dsSource.getLength()-1);
            default:
                return Math.min(iEnd, p_dsSource.getLength()-1);
        }
    }

    // Mirrors searchD on float values; the evaluator result is cast to float before comparing.
    final int searchF(final ObservableDataSet<?> p_dsSource, final float p_fValue, final byte p_bMode, final DoubleEvaluator p_dEvaluator)
    //------------------------------------------------------------------------------------------------------------------
    {
        float dTime;
        int iStart = 0;
        int iEnd = p_dsSource.getLength();

        while(iStart < iEnd) {
            int iMid = iStart+(iEnd-iStart)/2;
            dTime = (float)p_dEvaluator.evaluate(p_dsSource, iMid, p_dsSource.getDatum2F(iMid));

            if ( dTime < p_fValue )
                iStart = iMid+1;
            else if ( dTime > p_fValue )
                iEnd = iMid;
            else
                return iMid;
        }
        // Only exact and floor have cases here; every other mode, the unadjusted floor included,
        // returns the clamped end index.
        switch ( p_bMode ) {
            case BSEARCH_EXACT_INDEX:
                return -1;
            case BSEARCH_FLOOR_INDEX:
                return Math.min(Math.max(0, iStart-1), p_dsSource.getLength()-1);
            default:
                return Math.min(iEnd, p_dsSource.getLength()-1);
        }
    }

    final int searchI(final ObservableDataSet<?> p_dsSource, final int p_iValue, final byte p_bMode, final DoubleEvaluator p_dEvaluator)
    //----------------------------------------------------------------------------------------------------------------
    {
        int iMid = 0;
        int iTime;
        int iStart = 0;
        int iEnd = p_dsSource.getLength();

        while(iStart < iEnd) {
            iMid    = iStart+(iEnd-iStart)/2;
            iTime   = (int)p_dEvaluator.evaluate(p_dsSource, iMid, p_dsSource.getDatum2I(iMid));

            if ( iTime < p_iValue )
                iStart = iMid+1;
            else if ( iTime > p_iValue )
                iEnd = iMid;
            else {
                // In non-exact modes a hit stops the loop with iMid on the matching entry, and the
                // walks below move off it.
                if ( p_bMode == BSEARCH_EXACT_INDEX )
                    return iMid;
                else
                    break;
            }
        }
        switch ( p_bMode ) {
            case BSEARCH_EXACT_INDEX:
                return -1;
            // Walks down while values are at or above the target, but never past index 0. On 10,
            // 20, 20, 30 with target 20 the hit is index 2, and the walk passes 1 and stops at 0.
            // Floor thus returns the last index below the target, or 0.
            case BSEARCH_FLOOR_INDEX: {
                while ( p_dsSource.getDatum2I(iMid) >= p_iValue && --iMid > 0);
                return Math.max(0, Math.min(iMid, p_dsSource.getLength()-1));
            }
            case BSEARCH_UNADJUSTED_FLOOR_INDEX: {
                while ( p_dsSource.getDatum2I(iMid) >= p_iValue && --iMid >= 0 );
                return iMid;
            }
            // Walks up past values at or below the target and clamps to the last index: target 20
            // on 10, 20, 20, 30 returns 3.
            case BSEARCH_CEILING_INDEX: {
                int iLength = p_dsSource.getLength();
                while ( p_dsSource.getDatum2I(iMid) <= p_iValue && ++iMid < iLength);
                return Math.min(iMid, p_dsSource.getLength()-1);
            }
            case  BSEARCH_UNADJUSTED_CEILING_INDEX: {
                int iLength = p_dsSource.getLength();
                while ( p_dsSource.getDatum2I(iMid) <= p_iValue && ++iMid < iLength );
                // Unclamped, this returns the length when every value from iMid on is at or below
                // the target.
                return iMid;
            }
            default:
                // An unknown mode gives -1.
                return -1;
        }
    }

    final int searchL(final ObservableDataSet<?> p_dsSource, final double p_dValue, final byte p_bMode, final DoubleEvaluator p_dEvaluator)
    //------------------------------------------------------------------------------------------------------------------
    {
        int iStart = 0;
        int iEnd = p_dsSource.getLength();
        // The target is truncated to long, so 25.9 is searched as 25.
        final long lTarget = (long)p_dValue;
        int iMid = 0;

        while(iStart < iEnd) {
            iMid = iStart+(iEnd-iStart)/2;

            final long lTime = (long)p_dEvaluator.evaluate(p_dsSource, iMid, p_dsSource.getDatum2L(iMid));
            if ( lTime < lTarget )
                iStart = iMid+1;
            else if ( lTime > lTarget )
                iEnd = iMid;
            else {
                if ( p_bMode == BSEARCH_EXACT_INDEX )
                    return iMid;
                else
                    break;
            }
        }
        switch(p_bMode) {
            case BSEARCH_EXACT_INDEX:
                return -1;
            // Same downward walk as in searchI, stopping at index 0.
            case BSEARCH_FLOOR_INDEX: {
                while (p_dsSource.getDatum2L(iMid) >= lTarget && --iMid >0);
                return Math.max(0, Math.min(iMid, p_dsSource.getLength()-1));
            }
            // Ceiling and both unadjusted modes share this clamped upward walk.
            default: {
                int iLength = p_dsSource.getLength();
                while( p_dsSource.getDatum2L(iMid) <= lTarget && ++iMid < iLength );
                return Math.min(iMid, p_dsSource.getLength()-1);
            }
        }
    }
}
