package com.valletro.struc;

import com.valletro.util.IArrayPool;

import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * This {@link DataSet} library provide a consistent way of treating data as an
 * individual set in all programs. Data are now wrapped into a {@link IDataSet}
 * for easy and complex manipulation.
 */
public final class DataSet
{
	/**
	 * Shared null guard for the factories. For array classes the message names the component type,
	 * e.g. double[].class reports "double" and IDataSet.class reports "IDataSet".
	 */
	static void checkNull(Object obj, Class<?> clazz)
	{
		if ( obj == null )
		{
			throw new NullPointerException("Unable to wrap null-pointer: " + (
					clazz.isArray()
					? clazz.getComponentType().getSimpleName()
					: clazz.getSimpleName()));
		}
	}

	/**
	 * Create, wrap and return&nbsp;a {@link IDataSet} that has been wrapper
	 * the content of the&nbsp;{@link ByteBuffer}.
	 *
	 */
	public static final class Buffer
	{
		/**
		 * Create a {@link IDataSet} that has been wrapped a {@link ByteBuffer}.
		 * 
		 * @param iLeadingOffset
		 *            leading offset of the {@link IDataSet}
		 * 
		 * @param iPadding
		 *            padding of the {@link IDataSet}
		 * 
		 * @param iPaddingGroupSize
		 *            group size of the padding
		 * @param iCapacity
		 *            initial capacity of the {@link DataSet}
		 * @param oPool
		 *            {@link IArrayPool} to handle the creation of the
		 *            {@link IDataSet}
		 * @return a {@link IDataSet} interface that can be used to access the
		 *         buffer's {@link byte}.
		 */
		public static IDataSet<ByteBuffer> create(
				final int iLeadingOffset, final int iPadding,
				final int iPaddingGroupSize, final int iCapacity,
				final IArrayPool<ByteBuffer> oPool)
		{
			// No buffer is passed in here; only the layout values, the capacity and the pool reach
			// the constructor.
			return new DataSetByteBuffer(iLeadingOffset, iPadding, iPaddingGroupSize, 1, iCapacity, oPool);
		}

		/**
		 * Initializes, wraps and return a {@link IDataSet} that has been
		 * wrapped a {@link ByteBuffer}.
		 *
		 * @param bbf
		 *            the content be wrapped to the {@link IDataSet}
		 * @param iOffset
		 *            {@link ByteBuffer} offset
		 * @param iLimit
		 *            the limit of the {@link IDataSet}
		 * @param dMax
		 *            maximum value of {@link IDataSet}
		 * @param dMin
		 *            minimum value of {@link IDataSet}
		 * @param oPool
		 *            {@link IArrayPool} to handle the creation of the
		 *            {@link IDataSet}
		 * @return a {@link IDataSet} with ByteBuffer.
		 */
		public static IDataSet<ByteBuffer> wrap(
				final ByteBuffer bbf, final int iOffset,
				final int iLimit, final double dMax, final double dMin,
				final IArrayPool<ByteBuffer> oPool)
		{
			// The short form uses a leading offset of 0 and sets padding and padding group size to
			// 1.
			return wrap(bbf, 0, iOffset, 1, 1, iLimit, dMax, dMin, oPool);
		}

		public static IDataSet<ByteBuffer> wrap(
				final ByteBuffer bbf, final int iLeadingOffset,
				final int iOffset, final int iPadding,
				final int iPaddingGroupSize, final int iLimit,
				final double dMax, final double dMin,
				final IArrayPool<ByteBuffer> oPool)
		{
			// A null buffer is rejected here with a named message before the constructor is
			// reached.
			checkNull(bbf, ByteBuffer.class);
			return new DataSetByteBuffer(
					bbf, iLeadingOffset, iOffset,
					iPadding, iPaddingGroupSize, 1,
					iLimit, dMax, dMin, oPool);
		}

		/**
		 * Takes the same null guard and layout arguments as wrap, but builds the float-typed set
		 * with float bounds.
		 */
		public static IDataSet<ByteBuffer> wrapAsFloat(
				final ByteBuffer bbf, final int iLeadingOffset,
				final int iOffset, final int iPadding,
				final int iPaddingGroupSize, final int iLimit,
				final float fMax, final float fMin,
				final IArrayPool<ByteBuffer> oPool)
		{
			checkNull(bbf, ByteBuffer.class);
			return new DataSetByteBufferFloat(
					bbf, iLeadingOffset, iOffset, iPadding,
					iPaddingGroupSize, iLimit, fMax, fMin, oPool);
		}

		public static IDataSet<ByteBuffer> createAsFloat(
				final int iLeadingOffset, final int iPadding,
				final int iPaddingGroupSize,
				final int iCapacity, final IArrayPool<ByteBuffer> oPool)
		{
			return new DataSetByteBufferFloat(iLeadingOffset, iPadding, iPaddingGroupSize, iCapacity, oPool);
		}

		public static IDataSet<ByteBuffer> wrapAsDouble(
				final ByteBuffer bbf, final int iLeadingOffset,
				final int iOffset, final int iPadding,
				final int iPaddingGroupSize, final int iLimit,
				final double fMax, final double fMin,
				final IArrayPool<ByteBuffer> oPool)
		{
			checkNull(bbf, ByteBuffer.class);
			return new DataSetByteBufferDouble(
					bbf, iLeadingOffset, iOffset, iPadding,
					iPaddingGroupSize, iLimit, fMax, fMin, oPool);
		}

		public static IDataSet<ByteBuffer> createAsDouble(
				final int iLeadingOffset, final int iPadding,
				final int iPaddingGroupSize,
				final int iCapacity, final IArrayPool<ByteBuffer> oPool)
		{
			return new DataSetByteBufferDouble(iLeadingOffset, iPadding, iPaddingGroupSize, iCapacity, oPool);
		}

		public static IDataSet<ByteBuffer> wrapAsInteger(
				final ByteBuffer bbf, final int iLeadingOffset,
				final int iOffset, final int iPadding,
				final int iPaddingGroupSize, final int iLimit,
				final int iMax, final int iMin,
				final IArrayPool<ByteBuffer> oPool)
		{
			checkNull(bbf, ByteBuffer.class);
			return new DataSetByteBufferInt(
					bbf, iLeadingOffset, iOffset, iPadding,
					iPaddingGroupSize, iLimit, iMax, iMin, oPool);
		}

		public static IDataSet<ByteBuffer> createAsInteger(
				final int iLeadingOffset, final int iPadding,
				final int iPaddingGroupSize,
				final int iCapacity, final IArrayPool<ByteBuffer> oPool)
		{
			return new DataSetByteBufferInt(
					iLeadingOffset, iPadding, iPaddingGroupSize,
					iCapacity, oPool);
		}

		public static IDataSet<FloatBuffer> wrap(
				final FloatBuffer fbf, final int iOffset,
				final int iLimit, final float fMax, final float fMin,
				final IArrayPool<FloatBuffer> oPool)
		{
			// Delegates with a padding of 1.
			return wrap(fbf, iOffset, 1, iLimit, fMax, fMin, oPool);
		}

		public static IDataSet<FloatBuffer> wrap(
				final FloatBuffer fbf, final int iOffset, final int iPadding,
				final int iLimit, final float fMax, final float fMin,
				final IArrayPool<FloatBuffer> oPool)
		{
			checkNull(fbf, FloatBuffer.class);
			// Buffer views take no leading offset or padding group size from callers; both are
			// fixed at 0 and 1.
			return new DataSetFloatBuffer(fbf, 0, iOffset, iPadding, 1, iLimit, fMax, fMin, oPool);
		}

		public static IDataSet<DoubleBuffer> wrap(
				final DoubleBuffer dbf, final int iOffset,
				final int iLimit, final double dMax, final double dMin,
				final IArrayPool<DoubleBuffer> oPool)
		{
			return wrap(dbf, iOffset, 1, iLimit, dMax, dMin, oPool);
		}

		public static IDataSet<DoubleBuffer> wrap(
				final DoubleBuffer dbf, final int iOffset, final int iPadding,
				final int iLimit, final double dMax, final double dMin,
				final IArrayPool<DoubleBuffer> oPool)
		{
			checkNull(dbf, DoubleBuffer.class);
			return new DataSetDoubleBuffer(dbf, 0, iOffset, iPadding, 1, iLimit, dMax, dMin, oPool);
		}

		public static IDataSet<IntBuffer> wrap(
				final IntBuffer ibf, final int iOffset,
				final int iLimit, final float fMax, final float fMin,
				final IArrayPool<IntBuffer> oPool)
		{
			return wrap(ibf, iOffset, 1, iLimit, fMax, fMin, oPool);
		}

		public static IDataSet<IntBuffer> wrap(
				final IntBuffer ibf, final int iOffset, final int iPadding,
				final int iLimit, final float fMax, final float fMin,
				final IArrayPool<IntBuffer> oPool)
		{
			checkNull(ibf, IntBuffer.class);
			return new DataSetIntegerBuffer(ibf, 0, iOffset, iPadding, 1, iLimit, fMax, fMin, oPool);
		}

		public static IDataSet<ShortBuffer> wrap(
				final ShortBuffer sbf, final int iOffset,
				final int iLimit, final short bMax, final short bMin,
				final IArrayPool<ShortBuffer> oPool)
		{
			return wrap(sbf, iOffset, 1, iLimit, bMax, bMin, oPool);
		}

		public static IDataSet<ShortBuffer> wrap(
				final ShortBuffer sbf, final int iOffset, final int iPadding,
				final int iLimit, final short bMax, final short bMin,
				final IArrayPool<ShortBuffer> oPool)
		{
			checkNull(sbf, ShortBuffer.class);
			return new DataSetShortBuffer(sbf, 0, iOffset, iPadding, 1, iLimit, bMax, bMin, oPool);
		}
	}

	/**
	 * Create, wrap and return a {@link IDataSetCollection} to a set of
	 * {@link IDataSet}.
	 *
	 */
	public static final class Collection
	{
		public static final IDataSetCollection EMPTY_COLLECTION_SET;

		static
		{
			// Runs once when Collection is first initialised. The collection is built with a null
			// handler, and its key is set right after construction.
			EMPTY_COLLECTION_SET = create(null);
			EMPTY_COLLECTION_SET.setKey("EMPTY COLLECTION SET");
		}

		/**
		 * Create, initializes, wraps and returns a {@link IDataSetCollection}.
		 * 
		 * @param oHandle
		 *            {@link IDataSetCollection.Handler} to handle a
		 *            {@link IDataSetCollection}.
		 * @return a {@link IDataSetCollection} interface that can be used to
		 *         manipulate set.
		 */
		public static IDataSetCollection create(
				final IDataSetCollection.Handler oHandle)
		{
			return new DataSetCollection(oHandle);
		}

		/**
		 * Wraps and return a {@link IDataSet} as collection.
		 * 
		 * @param aDS
		 *            {@link IDataSet} to be wrapped
		 * @return a {@link IDataSetCollection} that wrapped {@link IDataSet}.
		 */
		public static IDataSetCollection wrap(final IDataSet<?> aDS)
		{
			checkNull(aDS, IDataSet.class);
			// checkNull must run first, so a null set gives the named message rather than failing
			// in getOffset. The single set is placed in a one-element array, and its offset,
			// limit, max and min become the collection's.
			return wrap(new IDataSet<?>[]{aDS}, aDS.getOffset(), aDS.getLimit(), aDS.getMax(), aDS.getMin());
		}

		/**
		 * Wraps and return an set of {@link IDataSet} as collection.
		 * 
		 * @param aDS
		 *            set of {@link IDataSet} to be wrapped
		 * @param iOffset
		 *            offset of the set
		 * @param iLimit
		 *            limit of the set
		 * @param dMax
		 *            maximum value of the set
		 * @param dMin
		 *            minimum value of the set
		 * @return a {@link IDataSetCollection} that wrapped set from
		 *         {@link IDataSet}s.
		 */
		public static IDataSetCollection wrap(
				final IDataSet<?>[] aDS, final int iOffset,
				final int iLimit, final double dMax,
				final double dMin)
		{
			// This form attaches no handler, uses a leading offset of 0, and sets padding and
			// padding group size to 1.
			return wrap(aDS, 0, iOffset, 1, 1, iLimit, dMax, dMin, null);
		}

		public static IDataSetCollection wrap(
				final IDataSet<?>[] aDS, final int iLeadingOffset,
				final int iOffset, final int iPadding,
				final int iPaddingGroupSize, final int iLimit,
				final double dMax, final double dMin,
				final IDataSetCollection.Handler oHandle)
		{
			// Only the array reference is checked, so null entries inside the array pass through
			// to the constructor.
			checkNull(aDS, IDataSet.class);
			return new DataSetCollection(
					aDS, iLeadingOffset, iOffset, iPadding,
					iPaddingGroupSize, iLimit, dMax, dMin,
					oHandle);
		}
	}

	/**
	 * Create and return a {@link IDataSet} which has been wrapped a Java's
	 * primitive double array.
	 *
	 */
	public static final class Double
	{
		/**
		 * Immutable set for empty double set.
		 */
		public static final IDataSet<double[]> EMPTY_SET;

		static
		{
			// Runs once when Double is first initialised, so every user of EMPTY_SET shares this
			// one zero-length instance.
			EMPTY_SET = create(0);
			EMPTY_SET.setKey("EMPTY DOUBLE SET");
		}

		/**
		 * Wrapping double data into {@link IDataSet}.
		 * 
		 * @param dData
		 *            a number to wrap
		 * @return a {@link IDataSet} wrapping the number.
		 */
		public static IDataSet<double[]> wrap(final double dData)
		{
			// A single value is wrapped as a one-element array.
			return wrap(new double[]{dData});
		}

		/**
		 * Wraps and returns a double array with offset 0, padding 1, and both
		 * maxima and minima set to {@link java.lang.Double#MIN_VALUE}.
		 * 
		 * @param adData
		 *            set to wrap
		 * @return a {@link IDataSet} wrapping the array.
		 */
		public static IDataSet<double[]> wrap(final double[] adData)
		{
			return wrap(adData, 0, 1, IDataSet.LAST_DATUM, java.lang.Double.MIN_VALUE, java.lang.Double.MIN_VALUE);
		}

		public static IDataSet<double[]> wrap(
				final double[] adData, final int iOffset,
				final int iLimit, final double dMax, final double dMin)
		{
			return wrap(adData, iOffset, 1, iLimit, dMax, dMin);
		}

		public static IDataSet<double[]> wrap(
				final double[] adData, final int iOffset, final int iPadding,
				final int iLimit, final double dMax, final double dMin)
		{
			checkNull(adData, double[].class);
			// No handler is given to the array-backed set.
			return new DataSetDouble(adData, iOffset, iPadding, iLimit, dMax, dMin, null);
		}

		/**
		 * Create and initialize a {@link IDataSet} with Java's primitive
		 * double array.
		 * 
		 * @param iSize
		 *            initial size of the set
		 * @return {@link IDataSet} interface that can be used to access Java's
		 *         primitive double array.
		 */
		public static IDataSet<double[]> create(final int iSize)
		{
			// Zero is allowed and yields an empty set, which the EMPTY_SET initialiser relies on.
			if ( iSize < 0 ) throw new IllegalArgumentException("Illegal size: " + iSize + " < 0");
			return new DataSetDouble(new double[iSize], 0, 1, 0, java.lang.Double.MIN_VALUE, java.lang.Double.MAX_VALUE, null);
		}
	}

	/**
	 * Create and return a {@link IDataSet} which has been wrapped a Java's
	 * primitive float array.
	 *
	 */
	public static final class Float
	{
		/**
		 * Immutable set for empty float set.
		 */
		public static final IDataSet<float[]> EMPTY_SET;

		static
		{
			EMPTY_SET = create(0);
			EMPTY_SET.setKey("EMPTY FLOAT SET");
		}

		/**
		 * Wraps and returns a float set to {@link IDataSet}, calculating its
		 * maxima and minima.
		 * 
		 * @param afData
		 *            set to wrap
		 * @return a {@link IDataSet} wrapping the array.
		 */
		public static IDataSet<float[]> wrap(final float[] afData)
		{
			// afData.length is read before checkNull runs, so a null array throws a plain
			// NullPointerException without the named message. The 0, 0 bounds are passed only to
			// be followed at once by calculateMaxAndMin.
			final IDataSet<float[]> dsWrapped = wrap(afData, 0, afData.length, 0, 0);
			dsWrapped.calculateMaxAndMin();
			return dsWrapped;
		}

		public static IDataSet<float[]> wrap(
				final float[] afData, final int iOffset,
				final int iLimit, final float fMax, final float fMin)
		{
			return wrap(afData, iOffset, 1, iLimit, fMax, fMin);
		}

		public static IDataSet<float[]> wrap(
				final float[] afData, final int iOffset, final int iPadding,
				final int iLimit, final float fMax, final float fMin)
		{
			checkNull(afData, float[].class);
			return new DataSetFloat(afData, iOffset, iPadding, iLimit, fMax, fMin, null);
		}

		/**
		 * Create and initialize a {@link IDataSet} with Java's primitive
		 * float array.
		 * 
		 * @param iSize
		 *            initial size of the set
		 * @return {@link IDataSet} interface that can be used to access Java's
		 *         primitive float array.
		 */
		public static IDataSet<float[]> create(final int iSize)
		{
			if ( iSize < 0 ) throw new IllegalArgumentException("Illegal size: " + iSize + " < 0");
			// Unlike Double.create and Integer.create, which pass a limit of 0, this passes iSize
			// as the limit.
			return new DataSetFloat(
					new float[iSize], 0, 1, iSize,
					java.lang.Float.MIN_VALUE, java.lang.Float.MAX_VALUE, null);
		}
	}

	/**
	 * Create and return a {@link IDataSet} to wrap a Java's
	 * int array.
	 *
	 */
	public static final class Integer
	{
		/**
		 * Immutable set for empty int set.
		 */
		public static final IDataSet<int[]> EMPTY_SET;

		static
		{
			EMPTY_SET = create(0);
			EMPTY_SET.setKey("EMPTY INT SET");
		}

		public static IDataSet<int[]> wrap(final int[] aiData)
		{
			// As in Float.wrap, the length read comes before the null check, so a null array fails
			// here rather than in checkNull.
			final IDataSet<int[]> dsWrapped = wrap(aiData, 0, aiData.length, 0, 0);
			dsWrapped.calculateMaxAndMin();
			return dsWrapped;
		}

		/**
		 * Wraps and return an integer set to {@link IDataSet}.
		 * 
		 * @param aiData
		 *            set to wrap
		 * @param iOffset
		 *            offset of the set
		 * @param iLimit
		 *            limit of the set
		 * @param iMax
		 *            maximum value of the set
		 * @param iMin
		 *            minimum value of the set
		 * @return a {@link IDataSet} wrapping the array.
		 */
		public static IDataSet<int[]> wrap(
				final int[] aiData, final int iOffset,
				final int iLimit, final int iMax, final int iMin)
		{
			return wrap(aiData, iOffset, 1, iLimit, iMax, iMin);
		}

		public static IDataSet<int[]> wrap(
				final int[] aiData, final int iOffset, final int iPadding,
				final int iLimit, final int iMax, final int iMin)
		{
			checkNull(aiData, int[].class);
			return new DataSetInteger(aiData, iOffset, iPadding, iLimit, iMax, iMin, null);
		}

		public static IDataSet<int[]> create(final int iSize)
		{
			if ( iSize < 0 ) throw new IllegalArgumentException("Illegal size: " + iSize + " < 0");
			return new DataSetInteger(
					new int[iSize], 0, 1, 0,
					java.lang.Integer.MIN_VALUE, java.lang.Integer.MAX_VALUE, null);
		}
	}

	/**
	 * Create and return a {@link IDataSet} to wrap a Java's
	 * long array.
	 *
	 */
	public static final class Long
	{
		/**
		 * Wraps and return a long set to {@link IDataSet}, calculating its
		 * maxima and minima.
		 * 
		 * @param alData
		 *            set to wrap
		 * @return a {@link IDataSet} wrapping the array.
		 */
		public static IDataSet<long[]> wrap(final long[] alData)
		{
			// Padding 1 is passed explicitly because Long has no overload that takes offset, limit
			// and bounds without padding.
			final IDataSet<long[]> dsWrapped = wrap(alData, 0, 1, alData.length, 0, 0);
			dsWrapped.calculateMaxAndMin();
			return dsWrapped;
		}

		public static IDataSet<long[]> wrap(
				final long[] alData, final int iOffset,
				final int iPadding, final int iLimit,
				final long lMax, final long lMin)
		{
			// The Long factory does no null check, so a null array goes straight to the
			// constructor.
			return new DataSetLong(alData, iOffset, iPadding, iLimit, lMax, lMin, null);
		}

		public static IDataSet<long[]> create(final int iSize)
		{
			// There is no size check here, so a negative iSize fails at array creation with
			// NegativeArraySizeException instead of IllegalArgumentException.
			return new DataSetLong(
					new long[iSize], 0, 1, 0,
					java.lang.Long.MAX_VALUE, java.lang.Long.MIN_VALUE, null);
		}
	}

	/**
	 * This library creates {@link DataSetMutator}s which manipulate the data
	 * of a {@link IDataSet}.
	 */
	public static final class Mutator
	{
		/**
		 * Shifts the set to the right by iHowMany elements, using the mutated
		 * value.
		 * 
		 * @param ds
		 *            to be modified.
		 * @param iHowMany
		 *            numbers of the elements to be shifted to right; must not
		 *            be negative.
		 * @param dMutatedDatum
		 *            value to set
		 * @return the mutated {@link DataSetMutator} which also is a
		 *         {@link IDataSet}
		 */
		public static IDataSet<?> rightShift(
				final IDataSet<?> ds, final int iHowMany,
				final double dMutatedDatum)
		{
			checkNull(ds, IDataSet.class);
			// Zero passes this check; only negative counts are rejected.
			if ( iHowMany < 0 ) throw new IllegalArgumentException("The argument 'iHowMany' must be greater than zero");
			return new DataSetMutator.RightShift(ds, iHowMany, dMutatedDatum);
		}

		/**
		 * Overwrites iHowMany elements of the set with the mutated value.
		 * 
		 * @param ds
		 *            to be modified.
		 * @param iHowMany
		 *            numbers of the elements to be overwritten; must not be
		 *            negative.
		 * @param dMutatedDatum
		 *            value to set
		 * @return the mutated {@link DataSetMutator} which also is a
		 *         {@link IDataSet}
		 */
		public static IDataSet<?> overwrite(
				final IDataSet<?> ds, final int iHowMany,
				final double dMutatedDatum)
		{
			checkNull(ds, IDataSet.class);
			// Zero passes this check; only negative counts are rejected.
			if ( iHowMany < 0 ) throw new IllegalArgumentException("The argument 'iHowMany' must be greater than zero");
			return new DataSetMutator.Overwrite(ds, iHowMany, dMutatedDatum);
		}
	}

	/**
	 * Create and return a {@link IDataSet} to store a single double value.
	 *
	 */
	public static final class Singular
	{
		/**
		 * Wraps the double value in {@link IDataSet} and return it.
		 * 
		 * @param dVal
		 *            value to wrap
		 * @return a {@link IDataSet} holding the value.
		 */
		public static IDataSet<java.lang.Double> wrap(final double dVal)
		{
			return new DataSetSingular(dVal);
		}
	}

	/**
	 * Create and return a {@link IDataSet} to store a text.
	 *
	 */
	public static final class Text
	{
		/**
		 * Wraps the text in a {@link IDataSet} and return it.
		 * 
		 * @param sText
		 *            text to wrap
		 * @return a {@link IDataSet} holding the text.
		 */
		public static IDataSet<?> create(final String sText)
		{
			return new DataSetText(sText);
		}
	}
}
