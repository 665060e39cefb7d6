/*
 * Translates a dataset's view indices into physical buffer positions and back, for three layouts.
 * Packed layouts use one unit per index, padded ones a fixed stride per index, and grouped ones
 * strides per group plus unit steps within it. Every method reads the layout directly from the
 * dataset's fields (offsets, limit, capacity, padding in physical units), so results follow the
 * dataset's current state. DelegatingIndexResolver forwards to another resolver. Its two
 * subclasses first remap an index through values held in a source dataset, shifted by another
 * dataset's offset, and only then let the wrapped resolver translate it.
 */
package com.valletro.struc;

/**
 * Strategy for {@link AbstractDataSet} index resolving.
 */
public interface IndexResolver
{
    /**
     * These three classes hold no fields, so one shared instance of each serves every dataset.
     */
    IndexResolver DIRECT  = new DirectIndexResolver();
    IndexResolver GROUPED = new GroupedIndexResolver();
    IndexResolver PADDED  = new PaddedIndexResolver();

    /**
     * Gets the physical index of the start of this set.
     *
     * @return physical index
     */
    int getStartIndex(AbstractDataSet<?> dset);

    /**
     * Gets the physical index of the end of the set.
     *
     * @return physical index
     */
    int getEndIndex(AbstractDataSet<?> dset);

    /**
     * Translates given view index to physical index.
     *
     * @param iIdx view index
     *
     * @return physical index
     */
    int toPhysicalIndex(AbstractDataSet<?> dset, int iIdx);

    int getViewLength(AbstractDataSet<?> dset);

    int toGetIndex(AbstractDataSet<?> dset, int iIdx);

    int toViewIndex(AbstractDataSet<?> dset, int iStart, int pIdx);

    int getCapacityIndex(AbstractDataSet<?> dset);

    int getRemaining(AbstractDataSet<?> dset);

    /**
     * Translates given view index to set index.
     *
     * @param iIdx view index
     *
     * @return physical index
     */
    int toSetIndex(AbstractDataSet<?> dset, int iIdx);


    /**
     * Forwards each call to the wrapped resolver; subclasses override only the index-translating
     * methods they remap.
     */
    class DelegatingIndexResolver implements IndexResolver
    {
        private final IndexResolver delegate;

        DelegatingIndexResolver(IndexResolver delegate)
        {
            this.delegate = delegate;
        }

        @Override
        public int getStartIndex(AbstractDataSet<?> dset)
        {
            return delegate.getStartIndex(dset);
        }

        @Override
        public int getEndIndex(AbstractDataSet<?> dset)
        {
            return delegate.getEndIndex(dset);
        }

        @Override
        public int toPhysicalIndex(AbstractDataSet<?> dset, int iIdx)
        {
            return delegate.toPhysicalIndex(dset, iIdx);
        }

        @Override
        public int getViewLength(AbstractDataSet<?> dset)
        {
            return delegate.getViewLength(dset);
        }

        @Override
        public int toGetIndex(AbstractDataSet<?> dset, int iIdx)
        {
            return delegate.toGetIndex(dset, iIdx);
        }

        @Override
        public int toViewIndex(AbstractDataSet<?> dset, int iStart, int pIdx)
        {
            return delegate.toViewIndex(dset, iStart, pIdx);
        }

        @Override
        public int getCapacityIndex(AbstractDataSet<?> dset)
        {
            return delegate.getCapacityIndex(dset);
        }

        @Override
        public int getRemaining(AbstractDataSet<?> dset)
        {
            return delegate.getRemaining(dset);
        }

        @Override
        public int toSetIndex(AbstractDataSet<?> dset, int iIdx)
        {
            return delegate.toSetIndex(dset, iIdx);
        }

        IndexResolver getDelegate()
        {
            return delegate;
        }
    }

    /**
     * Direct type resolver.
     */
    final class DirectIndexResolver implements IndexResolver
    {
        @Override
        public final int getStartIndex(AbstractDataSet<?> dset)
        {
            return dset.m_iOffset;
        }

        /**
         * Clamped to the capacity, so a limit beyond the buffer never yields an end past it.
         */
        @Override
        public final int getEndIndex(AbstractDataSet<?> dset)
        {
            return Math.min(dset.m_iLdOffset + dset.m_iLimit, dset.m_iCapacity);
        }

        /**
         * One unit per index: leading offset 4, view offset 2 and index 3 give 4+2+3 = 9.
         */
        @Override
        public final int toPhysicalIndex(AbstractDataSet<?> dset, int iIdx)
        {
            return dset.m_iLdOffset + dset.m_iOffset + iIdx;
        }

        @Override
        public final int getViewLength(AbstractDataSet<?> dset)
        {
            return dset.m_iLimit - dset.m_iOffset;
        }

        @Override
        public final int toGetIndex(AbstractDataSet<?> dset, int iIdx)
        {
            return toPhysicalIndex(dset, iIdx);
        }

        /**
         * Inverse of toPhysicalIndex: with the numbers above, 9-4-2 = 3.
         */
        @Override
        public final int toViewIndex(AbstractDataSet<?> dset, int iStart, int pIdx)
        {
            return pIdx - dset.m_iLdOffset - dset.m_iOffset;
        }

        @Override
        public final int getCapacityIndex(AbstractDataSet<?> dset)
        {
            return dset.m_iCapacity;
        }

        /**
         * Counted in view units rather than physical units, as in the padded and grouped layouts.
         */
        @Override
        public final int getRemaining(AbstractDataSet<?> dset)
        {
            return dset.m_iCapacity - dset.m_iLimit;
        }

        @Override
        public final int toSetIndex(AbstractDataSet<?> dset, int iIdx)
        {
            return toPhysicalIndex(dset, iIdx);
        }
    }


    /**
     * Padded type resolver.
     */
    final class PaddedIndexResolver implements IndexResolver
    {
        @Override
        public final int getStartIndex(AbstractDataSet<?> dset)
        {
            return dset.m_iOffset * dset.m_iPaddingInPU;
        }

        /**
         * The end is the leading offset plus limit times stride, capped at getCapacityInPU.
         */
        @Override
        public final int getEndIndex(AbstractDataSet<?> dset)
        {
            return Math.min(dset.m_iLdOffset + dset.m_iLimit * dset.m_iPaddingInPU, dset.getCapacityInPU());
        }

        /**
         * Each index occupies a stride of m_iPaddingInPU units: leading offset 4, view offset 2,
         * stride 8 and index 3 give 4+(2+3)*8 = 44.
         */
        @Override
        public final int toPhysicalIndex(AbstractDataSet<?> dset, int iIdx)
        {
            return dset.m_iLdOffset + (dset.m_iOffset+iIdx) * dset.m_iPaddingInPU;
        }

        @Override
        public final int getViewLength(AbstractDataSet<?> dset)
        {
            return dset.m_iLimit - dset.m_iOffset;
        }

        @Override
        public final int toGetIndex(AbstractDataSet<?> dset, int iIdx)
        {
            return toPhysicalIndex(dset, iIdx);
        }

        /**
         * Integer division maps every position inside a stride to the same datum: 44 through 51
         * all give (40/8)-2 = 3.
         */
        @Override
        public final int toViewIndex(AbstractDataSet<?> dset, int iStart, int pIdx)
        {
            return ((pIdx - dset.m_iLdOffset) / dset.m_iPaddingInPU) - dset.m_iOffset;
        }

        @Override
        public final int getCapacityIndex(AbstractDataSet<?> dset)
        {
            return dset.m_iCapacity * dset.m_iPaddingInPU;
        }

        @Override
        public final int getRemaining(AbstractDataSet<?> dset)
        {
            return dset.m_iCapacity - dset.m_iLimit;
        }

        @Override
        public final int toSetIndex(AbstractDataSet<?> dset, int iIdx)
        {
            return toPhysicalIndex(dset, iIdx);
        }
    }

    /**
     * Grouped type resolver, used when the padding is laid out in groups.
     */
    class GroupedIndexResolver implements IndexResolver
    {
        /**
         * The offset is scaled by the ratio of padding to group size in physical units, computed
         * in float and truncated toward zero.
         */
        @Override
        public final int getStartIndex(AbstractDataSet<?> dset)
        {
            return (int) (dset.m_iOffset * ((float) dset.m_iPaddingInPU / dset.m_iPaddingGroupSizeInPU));
        }

        @Override
        public final int getEndIndex(AbstractDataSet<?> dset)
        {
            return Math.min(computePhysicalIndex(dset, 0, dset.m_iLimit), dset.getCapacityInPU());
        }

        @Override
        public final int toPhysicalIndex(AbstractDataSet<?> dset, int iIdx)
        {
            return computePhysicalIndex(dset, dset.m_iOffset, iIdx);
        }

        @Override
        public final int getViewLength(AbstractDataSet<?> dset)
        {
            return dset.m_iLimit - dset.m_iOffset;
        }

        @Override
        public final int toGetIndex(AbstractDataSet<?> dset, int iIdx)
        {
            return computePhysicalIndex(dset, dset.m_iOffset, iIdx);
        }

        /**
         * Inverts computePhysicalIndex, using m_iPadding per stride. With the numbers below and
         * m_iPadding 4, position 24 gives stride 1 and remainder 8, so the result is 1*4+8/4 = 6.
         */
        @Override
        public int toViewIndex(AbstractDataSet<?> dset, int iStart, int pIdx)
        {
            final int iPdSize = dset.m_iPaddingInPU;
            final int iRatio  = dset.m_iPaddingGroupSizeInPU;

            int iGDOffset = (int) (iStart * ((float) iPdSize / iRatio));

            final int iIdx = pIdx - dset.m_iLdOffset - iGDOffset;
            final int s = iIdx / iPdSize;

            return s * dset.m_iPadding + iIdx % iPdSize / dset.getPaddingUnit();
        }

        /**
         * Capacity times the float ratio times the padding unit, truncated to int.
         */
        @Override
        public final int getCapacityIndex(AbstractDataSet<?> dset)
        {
            return (int) (dset.m_iCapacity * ((float) dset.m_iPaddingInPU / dset.m_iPaddingGroupSizeInPU) *
                          dset.getPaddingUnit());
        }

        @Override
        public final int getRemaining(AbstractDataSet<?> dset)
        {
            return dset.m_iCapacity - dset.m_iLimit;
        }

        /**
         * Unlike toGetIndex, which passes m_iOffset, this passes a start of 0, so no scaled view
         * offset is added to write positions.
         */
        @Override
        public final int toSetIndex(AbstractDataSet<?> dset, int iIdx)
        {
            return computePhysicalIndex(dset, 0, iIdx);
        }

        /**
         * Splits the index into whole groups of m_iPaddingGroupSize and a remainder. Each group
         * advances m_iPaddingInPU units, each remainder step advances one padding unit, and the
         * scaled start is added on top. With group size 4, padding 16, unit 4, no leading offset
         * and start 0, index 6 is group 1, part 2, which gives 16+2*4 = 24.
         */
        public int computePhysicalIndex(AbstractDataSet<?> dset, int iStart, int iIdx)
        {
            final int iPdSize = dset.m_iPaddingGroupSize;

            int iGroup = iIdx / iPdSize;
            int iPart  = iIdx % iPdSize;

            final int iPadding = dset.m_iLdOffset +
                                 iGroup * dset.m_iPaddingInPU +
                                 ((int) (iStart * ((float) dset.m_iPaddingInPU / dset.m_iPaddingGroupSizeInPU))) +
                                 iPart * dset.getPaddingUnit();

            return  iPadding;
        }
    }

    /**
     * Remaps whole padding rows through an index table before the wrapped resolver translates
     * them. Only physical and set translation are remapped; toGetIndex is forwarded as is.
     */
    final class PaddedSourceIndexResolver extends DelegatingIndexResolver
    {
        private final ObservableDataSet<?> sourceSet;
        private final ObservableDataSet<?> offsetSet;

        /**
         * oSet becomes the set whose offset is subtracted, and oSi becomes the index table.
         */
        PaddedSourceIndexResolver(IndexResolver resolver, ObservableDataSet<?>  oSet, ObservableDataSet<?> oSi)
        {
            super(resolver);
            sourceSet = oSi;
            offsetSet = oSet;
        }

        @Override
        public final int toPhysicalIndex(AbstractDataSet<?> dset, int iIdx)
        {
           return super.toPhysicalIndex(dset, toPaddedSourceIndex(dset, iIdx));
        }

        @Override
        public final int toSetIndex(AbstractDataSet<?> dset, int iIdx)
        {
            return super.toSetIndex(dset, toPaddedSourceIndex(dset, iIdx));
        }


        /**
         * The row is looked up in the table, shifted by the offset set's offset in rows, and the
         * position within the row is kept. With padding 4, offset 8 (2 rows) and index 9, the row
         * is 2 and the tail 1; a table value of 7 gives (7-2)*4+1 = 21. Rows beyond the table pass
         * through unchanged.
         */
        int toPaddedSourceIndex(AbstractDataSet<?> dset, int iIdx)
        {
            final int pd      = dset.getPadding();
            final int iOffset = offsetSet.getOffset() / pd;
            final int iHead   = iIdx / pd;
            final int iTail   = iIdx % pd;
            final int iDepth  = iHead < sourceSet.getLength() ? (((int) sourceSet.getDatum(iHead)) - iOffset) * pd + iTail : iIdx;

            return iDepth;
        }

    }


    /**
     * Same remapping as above, but per single index instead of per padding row.
     */
    final class SourceIndexResolver extends DelegatingIndexResolver
    {
        private final ObservableDataSet<?> sourceSet;
        private final ObservableDataSet<?> offsetSet;

        SourceIndexResolver(IndexResolver resolver, ObservableDataSet<?>  oSet, ObservableDataSet<?> oSi)
        {
            super(resolver);
            sourceSet = oSi;
            offsetSet = oSet;
        }

        @Override
        public final int toPhysicalIndex(AbstractDataSet<?> dset, int iIdx)
        {
            return super.toPhysicalIndex(dset, toSourceIndex(dset, iIdx));
        }

        @Override
        public final int toSetIndex(AbstractDataSet<?> dset, int iIdx)
        {
            toSourceIndex(dset, iIdx);
            return super.toSetIndex(dset, toSourceIndex(dset, iIdx));
        }


        int toSourceIndex(AbstractDataSet<?> dset, int iIdx)
        {
            // For example, a table value of 12 with an offset of 5 gives 7. Indexes at or beyond
            // the table length pass through unchanged.
            return iIdx < sourceSet.getLength() ? ((int) sourceSet.getDatum(iIdx)) - offsetSet.getOffset() : iIdx;
        }

    }
}
