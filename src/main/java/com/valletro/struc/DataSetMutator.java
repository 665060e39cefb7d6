/*
 * Puts a DataSetAdaptor view over a reference data set in which the logical indexes below a
 * threshold, m_iMutabedOffsetDiff, read as one fixed value. Writes below the threshold are
 * dropped, and reads and writes at or above it go to the adaptor or the reference. The threshold
 * starts at the mutated length and is recomputed as max(0, length - offset) whenever the offset or
 * the length changes. Capacity follows the reference set; RightShift adds the mutated length to it
 * and reads the reference at an index moved down by that length. The data-added and data-inserted
 * callbacks re-derive capacity after the reference changes.
 */
package com.valletro.struc;

/**
 * This class is used to present a data set that owns partial attributes as <code>IDataSet</code> and other attributes
 * as another <code>IDataSet</code>. <br>
 *
 */
public abstract class DataSetMutator extends DataSetAdaptor {
    /** The length of attributes owned by this instance */
    protected int m_iMutatedLength;

    /** Difference between mutated and logical index */
    protected int m_iMutabedOffsetDiff;

    /** Value returned for mutated indexes */
    private final double m_dMutatedDatum;

    /**
     * The constructor.
     *
     * @param dsReference Primary <code>IDataSet</code> who controls attributes with larger index
     * @param iMutatedLength The length of attributes controlled with CURRENT DataSetMutator instance
     * @param dMutatedDatum The number returned by the getter methods for mutated indexes
     */
    public DataSetMutator(IDataSet dsReference, int iMutatedLength, double dMutatedDatum) {
        super(dsReference);

        // for the requirement of this class, not support mutated smaller than zero
        if (iMutatedLength < 0) {
            // The check applies only at construction; setMutatedLength accepts any value.
            throw new IllegalArgumentException("Invalid 'iShift' less than zero:" + iMutatedLength);
        }

        m_iMutatedLength = iMutatedLength;
        // The threshold starts equal to the whole length and is only reduced by the offset in
        // setMutatedLength or setOffset.
        m_iMutabedOffsetDiff = iMutatedLength;
        m_dMutatedDatum = dMutatedDatum;
    }

    /**
     * @return Return mutated length
     */
    public int getMutatedLength() {
        return m_iMutatedLength;
    }

    /**
     * Assign new value to mutated field
     *
     * @param iMutatedLength The new mutated length that will be owned by this instance
     */
    public void setMutatedLength(int iMutatedLength) {
        m_iMutatedLength = iMutatedLength;
        // With length 5 and offset 2 the threshold is 3, so indexes 0..2 return the fixed value.
        // With offset 7 it clamps to 0 and nothing is mutated. Capacity is recomputed here because
        // RightShift's capacity includes the length.
        m_iMutabedOffsetDiff = Math.max(0, iMutatedLength - getOffset());
        m_iCapacity = recalculateCapacity();
    }

    @Override
    public void setDatum2D(int iIndex, double dVal) {
        // With a threshold of 3, setDatum2D(1, v) has no effect, and setDatum2D(4, v) writes index
        // 1 through the adaptor.
        if (iIndex >= m_iMutabedOffsetDiff) {
            setNormalDatum2D(iIndex, dVal);
        }
    }

    public void setNormalDatum2D(int iIndex, double dVal) {
        // Writes subtract the threshold, while the getNormal readers below subtract the reference
        // set's offset.
        super.setDatum2D(iIndex - m_iMutabedOffsetDiff, dVal);
    }

    @Override
    public void setDatum2F(int iIndex, float fVal) {
        if (iIndex >= m_iMutabedOffsetDiff) {
            setNormalDatum2F(iIndex, fVal);
        }
    }

    public void setNormalDatum2F(int iIndex, float fVal) {
        super.setDatum2F(iIndex - m_iMutabedOffsetDiff, fVal);
    }

    @Override
    public void setDatum2I(int iIndex, int iVal) {
        if (iIndex >= m_iMutabedOffsetDiff) {
            setNormalDatum2I(iIndex, iVal);
        }
    }

    public void setNormalDatum2I(int iIndex, int iVal) {
        super.setDatum2I(iIndex - m_iMutabedOffsetDiff, iVal);
    }

    @Override
    public double getDatum2D(int iIndex) {
        return iIndex < m_iMutabedOffsetDiff ? getMutatedDatum2D(iIndex) : getNormalDatum2D(iIndex);
    }

    public double getMutatedDatum2D(int iIndex) {
        // The index is ignored, so every mutated index yields the same value.
        return m_dMutatedDatum;
    }

    public double getNormalDatum2D(int iIndex) {
        return super.getDatum2D(iIndex - m_dsReference.getOffset());
    }

    @Override
    public float getDatum2F(int iIndex) {
        return iIndex < m_iMutabedOffsetDiff ? getMutatedDatum2F(iIndex) : getNormalDatum2F(iIndex);
    }

    public float getMutatedDatum2F(int iIndex) {
        return (float) m_dMutatedDatum;
    }

    public float getNormalDatum2F(int iIndex) {
        return super.getDatum2F(iIndex - m_dsReference.getOffset());
    }

    @Override
    public int getDatum2I(int iIndex) {
        return iIndex < m_iMutabedOffsetDiff ? getMutatedDatum2I(iIndex) : getNormalDatum2I(iIndex);
    }

    public int getMutatedDatum2I(int iIndex) {
        // The int cast truncates toward zero, so -1.5 gives -1 and NaN gives 0.
        return (int) m_dMutatedDatum;
    }

    public int getNormalDatum2I(int iIndex) {
        return super.getDatum2I(iIndex - m_dsReference.getOffset());
    }

    @Override
    public void setOffset(int iOffset, boolean bNotify) {
        // The superclass applies the offset first, and only then is the threshold recomputed from
        // the new offset.
        super.setOffset(iOffset, bNotify);

        m_iMutabedOffsetDiff = Math.max(0, m_iMutatedLength - iOffset);
    }

    @Override
    public void datumAdded(ObservableDataSet ds, int iIndex, double dVal, int iCapacity) {
        // The superclass handler is not called here. Capacity is re-derived, and the limit grows
        // by one only if it still fits: with limit 10 and capacity 10 it stays 10.
        m_iCapacity = recalculateCapacity();

        int iNewLimit = getLimit() + 1;

        if (iNewLimit <= m_iCapacity) {
            setLimit(iNewLimit);
        }
    }

    @Override
    public void dataAdded(ObservableDataSet ds, int iOffset, int iLimit, int iCapacity) {
        super.dataAdded(ds, iOffset, iLimit, iCapacity);

        m_iCapacity = recalculateCapacity();
    }

    @Override
    public void dataInserted(ObservableDataSet ds, int iOffset, int iLimit, int iCapacity) {
        super.dataInserted(ds, iOffset, iLimit, iCapacity);

        m_iCapacity = recalculateCapacity();
    }

    /**
     * Updates from the reference set leave this instance unchanged.
     */
    @Override
    public void dataUpdated(ObservableDataSet iDs, int iOffset, int iLimit, int iCapacity) {
    }

    @Override
    public IDataSet<?> getObservingSet() {
        return m_dsReference;
    }

    protected int recalculateCapacity() {
        return m_dsReference.getCapacity();
    }

    /**
     * Uses only the base behaviour: mutated indexes hide what lies beneath them, and capacity
     * equals the reference capacity.
     */
    public static class Overwrite extends DataSetMutator {
        public Overwrite(IDataSet dsReference, int iMutatedLength, double dMutatedDatum) {
            super(dsReference, iMutatedLength, dMutatedDatum);
        }
    }

    public static class RightShift extends DataSetMutator {
        public RightShift(IDataSet dsReference, int iMutatedLength, double dMutatedDatum) {
            super(dsReference, iMutatedLength, dMutatedDatum);

            // The base constructor here does not set m_iCapacity, so RightShift sets it to include
            // the mutated length.
            m_iCapacity = recalculateCapacity();
        }

        @Override
        public void ensureCapacity(int iSize, byte bCapMode) {
            // Capacity is re-derived afterward so it again equals the reference capacity plus the
            // mutated length.
            super.ensureCapacity(iSize, bCapMode);

            m_iCapacity = recalculateCapacity();
        }

        @Override
        public final double getNormalDatum2D(int iIndex) {
            // The read goes straight to the reference, moved down by the full mutated length
            // rather than by the threshold. With length 3, index 5 reads mapToGetIndex(2).
            return m_dsReference.getDatum2D(super.mapToGetIndex(iIndex - m_iMutatedLength));
        }

        @Override
        public final float getNormalDatum2F(int iIndex) {
            return m_dsReference.getDatum2F(super.mapToGetIndex(iIndex - m_iMutatedLength));
        }

        @Override
        public final int getNormalDatum2I(int iIndex) {
            return m_dsReference.getDatum2I(super.mapToGetIndex(iIndex - m_iMutatedLength));
        }

        @Override
        protected int recalculateCapacity() {
            // With a reference capacity of 100 and a length of 3, this gives 103.
            return super.recalculateCapacity() + m_iMutatedLength;
        }
    }
}
