package com.valletro.struc;

/**
 * Presents a source data set with a different leading offset, padding and group size through
 * ResampledDataSet, keeping the source's data type with bounds 0.0. Deriving refuses via
 * throwReadOnly, and setRange rescales capacity and picks a new index resolver from the new
 * layout.
 */
class PaddedDataSetView<E> extends ResampledDataSet<E> implements CursorDataSet<E> {
    protected PaddedDataSetView(ObservableDataSet<E> source, int start, int end, int leadingOffset, int padding,
            int paddingGroupSize, int capacity) {
        super(source, start, end, leadingOffset, padding, paddingGroupSize, capacity, source.getDataType(), 0.0, 0.0,
                null, null);
    }

    @Override
    public ObservableDataSet<E> deriveImpl(int offset, int limit, int capacity) {
        DataSetUtil.throwReadOnly("sizeChanged(I)");
        return null;
    }

    @Override
    public void setRange(int leadingOffset, int m_iPadding, int m_iPaddingGroupSize, byte resizeMode) {
        // Rescale the capacity to the new padding layout
        double groupRatio = (double) m_iPaddingGroupSize / this.m_iPaddingGroupSize;
        // The old padding and group size must be read before they are overwritten below. Old
        // padding 2 and new padding 4, with group size unchanged, give paddingRatio 2, so a
        // capacity of 100 becomes 50.
        double paddingRatio = (double) m_iPadding / this.m_iPadding / groupRatio;
        m_iCapacity = (int) (m_iCapacity / paddingRatio);
        m_iLdOffset = super.getPaddingUnit() * leadingOffset;
        this.m_iPadding = m_iPadding;
        this.m_iPaddingGroupSize = m_iPaddingGroupSize;
        int[] sizesInPU = {leadingOffset * getPaddingUnit(), m_iPadding * getPaddingUnit(),
                m_iPaddingGroupSize * getPaddingUnit(), getPaddingUnit()};
        // The sizes are in padding units, so the resolver is chosen from byte-level geometry;
        // entries 1 and 2 are also cached in the InPU fields.
        m_oIdxResolver = DataSetUtil.classifyMapping(sizesInPU);
        m_iPaddingInPU = sizesInPU[1];
        m_iPaddingGroupSizeInPU = sizesInPU[2];
        this.dataType = resizeMode;
    }
}
