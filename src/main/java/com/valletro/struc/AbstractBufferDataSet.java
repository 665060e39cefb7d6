/*
 * Keeps a java.nio buffer as a dataset's storage, together with cached max and min values. After
 * the superclass updates the dataset's offset and limit, those values are mirrored into the
 * buffer's position and limit in physical units. The max and min setters forward to the superclass
 * only when the value actually changes.
 */
package com.valletro.struc;

import java.nio.Buffer;

import com.valletro.util.GenericProvider;

/**
 * The abstract base class for different types of buffer based dataset implementation.
 *
 * @param <B> the subclass of {@link java.nio.Buffer} that will be used as internal data
 *           in this {@code AbstractBufferDataSet}
 */
abstract class AbstractBufferDataSet<B extends Buffer> extends AbstractDataSet<B>
{
    protected B data;
    protected double max;
    protected double min;


    AbstractBufferDataSet(B data,
                          int iLdOffset,
                          int iViewOffset,
                          int iPadding,
                          int iPaddingGroupSize,
                          int iCapacity,
                          int iLimit,
                          double dMax,
                          double dMin,
                          GenericProvider<B> pool)
    {
        super(iViewOffset, iLdOffset, iPadding, iPaddingGroupSize,
                iCapacity, iLimit, data, null, pool);

        this.data = data;
        this.max  = dMax;
        this.min  = dMin;
    }
    /**
     * The cast to B is unchecked, so a wrong object is not rejected here; it fails later, where
     * data is used as a B.
     */
    @Override
    protected void beforeConstructor(Object oData)
    {
        data = (B) oData;
    }

    @Override
    public B getData()
    {
        return this.data;
    }

    /**
     * After this, getData returns null, and setLimit or setOffset throw NullPointerException until
     * data is set again.
     */
    @Override
    protected void clearDataImpl()
    {
        data = null;
    }


    @Override
    public double getMax()
    {
        return this.max;
    }

    @Override
    public double getMin()
    {
        return this.min;
    }

    @Override
    public void reset()
    {
        super.reset();
    }

    @Override
    public void setLimit(int iLimit)
    {
        // super.setLimit runs first so that getLimitInPU already reflects the new limit. java.nio
        // rejects a limit beyond the buffer capacity with IllegalArgumentException.
        super.setLimit(iLimit);
        data.limit(super.getLimitInPU());
    }


    @Override
    public void setMax(double dMax)
    {
        // NaN never equals itself, so setting NaN always reaches super.setMax; the same holds for
        // setMin.
        if( this.max != dMax )
        {
            this.max = dMax;
            super.setMax(dMax);
        }
    }

    @Override
    public void setMin(double dMin)
    {
        if( this.min != dMin )
        {
            this.min = dMin;
            super.setMin(dMin);
        }
    }

    @Override
    public void setOffset(int iOffset)
    {
        // The offset is converted to physical units by the superclass before it becomes the buffer
        // position, which must not exceed the buffer's limit.
        super.setOffset(iOffset);
        data.position(super.getOffsetInPU());
    }
}
