package com.valletro.struc;

import com.valletro.util.IArrayPool;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * A specific data collection class that holds and manages an array of integers in a IntBuffer as the
 * data.
 */
final class DataSetIntegerBuffer extends DataSetBuffer<IntBuffer> {

	/**
	 * Creates an integer data collection.
	 * 
	 * @param ibf
	 *            the data in an IntBuffer
	 * @param iLeadingOffset
	 *            the offset to the IntBuffer indicating in which position is the front (or left) of
	 *            the first piece of data (used with padding).
	 * @param iOffset
	 *            the offset specifying which piece of data is logically served as the first datum
	 * @param iPadding
	 *            the number of padding in front (left) of the data in data unit (pdu)
	 * @param iPaddingGroupSize
	 *            the number of padding group size
	 * @param iLimit
	 *            the total size of the accessible data
	 * @param dMax
	 *            the number that indicating the value of the max datum
	 * @param dMin
	 *            the number that indicating the value of the min datum
	 * @param oPool
	 *            the pool where the dataset is restored to after be cleared the data
	 */
	DataSetIntegerBuffer(IntBuffer ibf, int iLeadingOffset, int iOffset, int iPadding,
			int iPaddingGroupSize, int iLimit, double dMax, double dMin, IArrayPool<IntBuffer> oPool) {
		// duplicate() shares content with the caller's buffer but gives this dataset its own
		// position, limit and mark. Positioning done here therefore never moves the caller's
		// buffer, and the reverse also holds. The capacity is derived from the buffer's capacity
		// with the given padding group size.
		super(ibf.duplicate(), iLeadingOffset, iOffset, iPadding, iPaddingGroupSize, iLimit,
				DataSetUtilities.convertToCapacityInPGPU(0, ibf.capacity(), iPadding,
						iPaddingGroupSize, 1), dMax, dMin, oPool);
	}

	/**
	 * Given an index to a datum, returns the value at the index as a long.
	 * 
	 * @param iIdx
	 *            the index to a datum
	 * @return a long specifying the value at the index
	 * @see #getDatum2I(int)
	 */
	@Override
	public long getDatum2L(int iIdx) {
		// Widening int to long never loses a value.
		return getDatum2I(iIdx);
	}

	/**
	 * Given an index to a datum, returns the value at the index as a long.
	 * 
	 * @param iIdx
	 *            the index to a datum
	 * @param bUnsorted
	 *            whether the value being read is already unsorted or not
	 * @return a long specifying the value at the index
	 * @see #getDatum2I(int, boolean)
	 */
	@Override
	public long getDatum2L(int iIdx, boolean bUnsorted) {
		return getDatum2I(iIdx, bUnsorted);
	}

	/**
	 * Sets the specified value at the specified index.
	 * 
	 * @param iIdx
	 *            the index where the value should be set at
	 * @param lVal
	 *            the specified value
	 * @see #setDatum2I(int, int)
	 */
	@Override
	public void setDatum2L(int iIdx, long lVal) {
		// Only the low 32 bits are kept, so 4294967297L (2^32 + 1) is stored as 1.
		setDatum2I(iIdx, (int) lVal);
	}

	/**
	 * Given an index to a datum, returns the value at the index as an int.
	 * 
	 * @param iIdx
	 *            the index to a datum
	 * @return an int specifying the value at the index
	 */
	@Override
	public int getDatum2I(int iIdx) {
		// get(int) is absolute: it neither uses nor moves the position, and an index at or past
		// the limit throws IndexOutOfBoundsException.
		return m_bf.get(mapToGetIndex(iIdx));
	}

	/**
	 * Given an index to a datum, returns the value at the index as an int.
	 * 
	 * @param iIdx
	 *            the index to a datum
	 * @param bUnsorted
	 *            whether the value being read is already unsorted or not
	 * @return an int specifying the value at the index
	 */
	@Override
	public int getDatum2I(int iIdx, boolean bUnsorted) {
		return m_bf.get(mapToGetIndex(iIdx, bUnsorted));
	}

	/**
	 * Sets the specified value at the specified index.
	 * 
	 * @param iIdx
	 *            the index where the value should be set at
	 * @param iVal
	 *            the specified value
	 */
	@Override
	public void setDatum2I(int iIdx, int iVal) {
		// put(int, int) is absolute and leaves the position where it was. A read-only buffer
		// throws ReadOnlyBufferException here.
		m_bf.put(mapToSetIndex(iIdx), iVal);
	}

	/**
	 * Given an index to a datum, returns the value at the index as a float.
	 * 
	 * @param iIdx
	 *            the index to a datum
	 * @return a float specifying the value at the index
	 * @see #getDatum2I(int)
	 */
	@Override
	public float getDatum2F(int iIdx) {
		// A float holds only 24 bits of mantissa, so 16777217 reads back as 1.6777216E7.
		return getDatum2I(iIdx);
	}

	/**
	 * Sets the specified value at the specified index.
	 * 
	 * @param iIdx
	 *            the index where the value should be set at
	 * @param iVal
	 *            the specified value
	 * @see #setDatum2I(int, int)
	 */
	@Override
	public void setDatum2F(int iIdx, float iVal) {
		// The cast truncates toward zero, clamps at the int range and turns NaN into 0; 3.9f is
		// stored as 3.
		setDatum2I(iIdx, (int) iVal);
	}

	/**
	 * Given an index to a datum, returns the value at the index as a double.
	 * 
	 * @param iIdx
	 *            the index to a datum
	 * @return a double specifying the value at the index
	 * @see #getDatum2I(int)
	 */
	@Override
	public double getDatum2D(int iIdx) {
		// Every int is exactly representable as a double.
		return getDatum2I(iIdx);
	}

	/**
	 * Sets the specified value at the specified index.
	 * 
	 * @param iIdx
	 *            the index where the value should be set at
	 * @param dVal
	 *            the specified value
	 * @see #setDatum2I(int, int)
	 */
	@Override
	public void setDatum2D(int iIdx, double dVal) {
		// The cast truncates toward zero, clamps out-of-range values to Integer.MIN_VALUE or
		// Integer.MAX_VALUE, and turns NaN into 0; -2.9 is stored as -2.
		setDatum2I(iIdx, (int) dVal);
	}

	/**
	 * Given an index to a datum, returns the value at the index as a short.
	 * 
	 * @param iIdx
	 *            the index to a datum
	 * @return a short specifying the value at the index
	 * @see #getDatum2I(int)
	 */
	@Override
	public short getDatum2S(int iIdx) {
		// Only the low 16 bits survive: 70000 reads as 4464 and 40000 reads as -25536.
		return (short) getDatum2I(iIdx);
	}

	/**
	 * Given an index to a datum, returns the value at the index as a short.
	 * 
	 * @param iIdx
	 *            the index to a datum
	 * @param bUnsorted
	 *            whether the value being read is already unsorted or not
	 * @return a short specifying the value at the index
	 * @see #getDatum2I(int, boolean)
	 */
	@Override
	public short getDatum2S(int iIdx, boolean bUnsorted) {
		return (short) getDatum2I(iIdx, bUnsorted);
	}

	/**
	 * Sets the specified value at the specified index.
	 * 
	 * @param iIdx
	 *            the index where the value should be set at
	 * @param bVal
	 *            the specified value
	 * @see #setDatum2I(int, int)
	 */
	@Override
	public void setDatum2S(int iIdx, short bVal) {
		// A short widens to int with its sign kept.
		setDatum2I(iIdx, bVal);
	}

	/**
	 * Given an index to a datum, returns the value at the index as a byte.
	 * 
	 * @param iIdx
	 *            the index to a datum
	 * @return a byte specifying the value at the index
	 * @see #getDatum2I(int)
	 */
	@Override
	public byte getDatum2B(int iIdx) {
		// Only the low 8 bits survive: 300 reads as 44 and 200 reads as -56.
		return (byte) getDatum2I(iIdx);
	}

	/**
	 * Sets the specified value at the specified index.
	 * 
	 * @param iIdx
	 *            the index where the value should be set at
	 * @param bVal
	 *            the specified value
	 * @see #setDatum2I(int, int)
	 */
	@Override
	public void setDatum2B(int iIdx, byte bVal) {
		// The byte is sign-extended, so a negative byte is stored as the same negative int.
		setDatum2I(iIdx, bVal);
	}

	/**
	 * Not supported by an integer dataset; throws UnsupportedOperationException.
	 * 
	 * @param iIdx
	 *            the index to a datum
	 * @param iLen
	 *            the length of the resulted CharSequence
	 * @return never returns normally
	 */
	@Override
	public CharSequence getDatum2C(int iIdx, int iLen) {
		// The return is here only because the compiler requires one after a call it does not know
		// to throw.
		DataSetUtilities.throwCharSequenceUnsupportedOperationException(this);
		return null;
	}

	/**
	 * Not supported by an integer dataset; throws UnsupportedOperationException.
	 * 
	 * @param iIdx
	 *            the index to a datum
	 * @param iLen
	 *            the length of the resulted CharSequence
	 * @param bUnsorted
	 *            whether the value being read is already unsorted or not
	 * @return never returns normally
	 */
	@Override
	public CharSequence getDatum2C(int iIdx, int iLen, boolean bUnsorted) {
		DataSetUtilities.throwCharSequenceUnsupportedOperationException(this);
		return null;
	}

	/**
	 * Adds a CharSequence at the end of the sequence. Throws UnsupportedOperationException since an
	 * integer dataset does not support this operation.
	 * 
	 * @param cs
	 *            the CharSequence value to be added
	 * @param iMinLen
	 *            the minimum length (size) of the CharSequence to be added
	 * @param iMaxLen
	 *            the maximum length (size) of the CharSequence to be added
	 */
	@Override
	public final int addDatum2C(CharSequence cs, int iMinLen, int iMaxLen) {
		// The -1 is here only because the compiler requires a return after the helper call.
		DataSetUtilities.throwCharSequenceUnsupportedOperationException(this);
		return -1;
	}

	/**
	 * Sets a CharSequence value at the specified index. Throws UnsupportedOperationException since an
	 * integer dataset does not support this operation.
	 * 
	 * @param iIdx
	 *            the index where the value should be set at
	 * @param cs
	 *            the CharSequence value to set
	 * @param iMinLen
	 *            the allowing minimum length of CharSequence
	 * @param iMaxLen
	 *            the allowing maximum length of CharSequence
	 */
	@Override
	public final int setDatum2C(int iIdx, CharSequence cs, int iMinLen, int iMaxLen) {
		DataSetUtilities.throwCharSequenceUnsupportedOperationException(this);
		return -1;
	}

	/**
	 * Given a physical index <b>(the original index to the sequence)</b> to a datum, returns the value
	 * at the index as a long.
	 * 
	 * @param iPhysicalIdx
	 *            the physical index to a datum
	 * @return a long specifying the value at the index
	 * @see #getDatum2IAbs(int)
	 */
	@Override
	public long getDatum2LAbs(int iPhysicalIdx) {
		return getDatum2IAbs(iPhysicalIdx);
	}

	/**
	 * Given a physical index <b>(the original index to the sequence)</b> to a datum, returns the value
	 * at the index as a long.
	 * 
	 * @param iPhysicalIdx
	 *            the physical index to a datum
	 * @param bUnsorted
	 *            whether the value being read is already unsorted or not
	 * @return a long specifying the value at the index
	 * @see #getDatum2IAbs(int, boolean)
	 */
	@Override
	public long getDatum2LAbs(int iPhysicalIdx, boolean bUnsorted) {
		return getDatum2IAbs(iPhysicalIdx, bUnsorted);
	}

	/**
	 * Given a physical index <b>(the original index to the sequence)</b> to a datum, returns the value
	 * at the index as an int.
	 * 
	 * @param iPhysicalIdx
	 *            the physical index to a datum
	 * @return an int specifying the value at the index
	 */
	@Override
	public int getDatum2IAbs(int iPhysicalIdx) {
		// Physical indices bypass mapToGetIndex and read the buffer directly, still bounded by its
		// limit.
		return m_bf.get(iPhysicalIdx);
	}

	/**
	 * Given a physical index <b>(the original index to the sequence)</b> to a datum, returns the value
	 * at the index as an int.
	 * 
	 * @param iPhysicalIdx
	 *            the physical index to a datum
	 * @param bUnsorted
	 *            whether the value being read is already unsorted or not
	 * @return an int specifying the value at the index
	 */
	@Override
	public int getDatum2IAbs(int iPhysicalIdx, boolean bUnsorted) {
		// bUnsorted is ignored; a physical read returns the same element either way.
		return m_bf.get(iPhysicalIdx);
	}

	/**
	 * Given a physical index <b>(the original index to the sequence)</b> to a datum, returns the value
	 * at the index as a double.
	 * 
	 * @param iPhysicalIdx
	 *            the physical index to a datum
	 * @return a double specifying the value at the index
	 * @see #getDatum2IAbs(int)
	 */
	@Override
	public double getDatum2DAbs(int iPhysicalIdx) {
		return getDatum2IAbs(iPhysicalIdx);
	}

	/**
	 * Given a physical index <b>(the original index to the sequence)</b> to a datum, returns the value
	 * at the index as a double.
	 * 
	 * @param iPhysicalIdx
	 *            the physical index to a datum
	 * @param bUnsorted
	 *            whether the value being read is already unsorted or not
	 * @return a double specifying the value at the index
	 * @see #getDatum2IAbs(int, boolean)
	 */
	@Override
	public double getDatum2DAbs(int iPhysicalIdx, boolean bUnsorted) {
		// The widening to double is exact.
		return getDatum2IAbs(iPhysicalIdx, bUnsorted);
	}

	/**
	 * Given a physical index <b>(the original index to the sequence)</b> to a datum, returns the value
	 * at the index as a float.
	 * 
	 * @param iPhysicalIdx
	 *            the physical index to a datum
	 * @return a float specifying the value at the index
	 * @see #getDatum2IAbs(int)
	 */
	@Override
	public float getDatum2FAbs(int iPhysicalIdx) {
		return getDatum2IAbs(iPhysicalIdx);
	}

	/**
	 * Given a physical index <b>(the original index to the sequence)</b> to a datum, returns the value
	 * at the index as a float.
	 * 
	 * @param iPhysicalIdx
	 *            the physical index to a datum
	 * @param bUnsorted
	 *            whether the value being read is already unsorted or not
	 * @return a float specifying the value at the index
	 * @see #getDatum2IAbs(int, boolean)
	 */
	@Override
	public float getDatum2FAbs(int iPhysicalIdx, boolean bUnsorted) {
		// The same float rounding applies above 2^24.
		return getDatum2IAbs(iPhysicalIdx, bUnsorted);
	}

	/**
	 * Given a physical index <b>(the original index to the sequence)</b> to a datum, returns the value
	 * at the index as a short.
	 * 
	 * @param iPhysicalIdx
	 *            the physical index to a datum
	 * @return a short specifying the value at the index
	 * @see #getDatum2IAbs(int)
	 */
	@Override
	public short getDatum2SAbs(int iPhysicalIdx) {
		return (short) getDatum2IAbs(iPhysicalIdx);
	}

	/**
	 * Given a physical index <b>(the original index to the sequence)</b> to a datum, returns the value
	 * at the index as a short.
	 * 
	 * @param iPhysicalIdx
	 *            the physical index to a datum
	 * @param bUnsorted
	 *            whether the value being read is already unsorted or not
	 * @return a short specifying the value at the index
	 * @see #getDatum2IAbs(int, boolean)
	 */
	@Override
	public short getDatum2SAbs(int iPhysicalIdx, boolean bUnsorted) {
		return (short) getDatum2IAbs(iPhysicalIdx, bUnsorted);
	}

	/**
	 * Given a physical index <b>(the original index to the sequence)</b> to a datum, returns the value
	 * at the index as a byte.
	 * 
	 * @param iPhysicalIdx
	 *            the physical index to a datum
	 * @return a byte specifying the value at the index
	 * @see #getDatum2IAbs(int)
	 */
	@Override
	public byte getDatum2BAbs(int iPhysicalIdx) {
		return (byte) getDatum2IAbs(iPhysicalIdx);
	}

	/**
	 * Not supported by an integer dataset; throws UnsupportedOperationException.
	 * 
	 * @param iPhysicalIdx
	 *            the physical index to a datum
	 * @param iLen
	 *            the length of the resulted CharSequence
	 * @return never returns normally
	 */
	@Override
	public CharSequence getDatum2CAbs(int iPhysicalIdx, int iLen) {
		DataSetUtilities.throwCharSequenceUnsupportedOperationException(this);
		return null;
	}

	/**
	 * Not supported by an integer dataset; throws UnsupportedOperationException.
	 * 
	 * @param iPhysicalIdx
	 *            the physical index to a datum
	 * @param iLen
	 *            the length of the resulted CharSequence
	 * @param bUnsorted
	 *            whether the value being read is already unsorted or not
	 * @return never returns normally
	 */
	@Override
	public CharSequence getDatum2CAbs(int iPhysicalIdx, int iLen, boolean bUnsorted) {
		DataSetUtilities.throwCharSequenceUnsupportedOperationException(this);
		return null;
	}

	/**
	 * Swaps the data, specified with two locations, within the buffer. This method is package-access
	 * and final.
	 * 
	 * @param iSrcStartIndexInPGPU
	 *            the starting index of the source data to be swapped in padding group unit (pgpu)
	 * @param iSrcEndIndexInPGPU
	 *            the ending index of the source data to be swapped in padding group unit (pgpu)
	 * @param iDestStartIndexInPGPU
	 *            the starting index of the destination data to be swapped in padding group unit (pgpu)
	 * @param iDestEndIndexInPGPU
	 *            the ending index of the destination data to be swapped in padding group unit (pgpu)
	 * @param iSrcStartIndexInPU
	 *            the starting index of the source data to be swapped in padding unit (pdu)
	 * @param iSrcEndIndexInPU
	 *            the ending index of the source data to be swapped in padding unit (pdu)
	 * @param iDestStartIndexInPU
	 *            the starting index of the destination data to be swapped in padding unit (pdu)
	 * @param iDestEndIndexInPU
	 *            the ending index of the destination data to be swapped in padding unit (pdu)
	 * @param iLen
	 *            the length of the data to be exchanged
	 * @param oSwapObj
	 *            a pair of int arrays that may be reused as the swap temporary data
	 * @return the int arrays used for swapping, kept for reuse (or the given object if none was needed)
	 */
	@Override
	final Object swapImpl(int iSrcStartIndexInPGPU, int iSrcEndIndexInPGPU,
			int iDestStartIndexInPGPU, int iDestEndIndexInPGPU, int iSrcStartIndexInPU,
			int iSrcEndIndexInPU, int iDestStartIndexInPU, int iDestEndIndexInPU, int iLen,
			Object oSwapObj) {
		// A single element is exchanged with absolute get and put, which leave the position
		// untouched.
		if (iLen == 1) {
			int iTemp = m_bf.get(iSrcStartIndexInPU);
			m_bf.put(iSrcStartIndexInPU, m_bf.get(iDestStartIndexInPU));
			m_bf.put(iDestStartIndexInPU, iTemp);
		} else {
			// Bulk get and put are relative and advance the position, so each run is positioned
			// explicitly before use, and the saved starting position is restored afterwards.
			// Both runs are read into separate arrays before either is written. The calls go
			// through Buffer because IntBuffer overrides position, mark and reset with covariant
			// return types on newer JDKs. Binding to the Buffer methods keeps the compiled calls
			// valid on older runtimes.
			int[][] aTempData = getOrCreateTemporaryData(iLen, oSwapObj);
			int iPos = ((Buffer) m_bf).position();
			((Buffer) m_bf).position(iSrcStartIndexInPU);
			m_bf.get(aTempData[0], 0, iLen);
			((Buffer) m_bf).position(iDestStartIndexInPU);
			m_bf.get(aTempData[1], 0, iLen);
			((Buffer) m_bf).position(iSrcStartIndexInPU);
			m_bf.put(aTempData[1], 0, iLen);
			((Buffer) m_bf).position(iDestStartIndexInPU);
			m_bf.put(aTempData[0], 0, iLen);
			((Buffer) m_bf).position(iPos);
			// The pair of arrays is returned so the caller can pass it back on the next swap
			// instead of allocating again.
			oSwapObj = aTempData;
		}
		// When iLen is 1 the caller's object comes back unchanged.
		return oSwapObj;
	}

	@SuppressWarnings("javadoc")
	final int[][] getOrCreateTemporaryData(int iLen, Object oSwapObj) {
		int[][] aTempData;
		// A passed object is reused only if it is an int[][] with at least two rows, each at least
		// iLen long. Null fails the instanceof test. Anything else gets a fresh pair of arrays of
		// exactly iLen.
		if (oSwapObj instanceof int[][]) {
			aTempData = (int[][]) oSwapObj;
			if (aTempData.length >= 2 && aTempData[0].length >= iLen && aTempData[1].length >= iLen) {
				return aTempData;
			}
		}
		aTempData = new int[][] { new int[iLen], new int[iLen] };
		return aTempData;
	}

	/**
	 * Shifts the data within the buffer. This method is protected and final.
	 * 
	 * @param iShiftStartInPGPU
	 *            the starting position to shift the data in padding group unit (pgpu)
	 * @param iShiftEndInPGPU
	 *            the end position to shift the data
	 * @param iAmountInPDU
	 *            the amount of data in padding data unit (pdu) <b>to shift</b>
	 * @return always -1
	 */
	@Override
	protected final int shiftImpl(int iShiftStartInPGPU, int iShiftEndInPGPU, int iAmountInPDU) {
		IntBuffer ibf = m_bf;
		int i;
		if (iAmountInPDU < 0) {
			for (i = iShiftStartInPGPU; i < iShiftEndInPGPU; i++) {
				ibf.put(i + iAmountInPDU, ibf.get(i));
			}
			return -1;
		} else {
			for (i = iShiftEndInPGPU - 1; i >= iShiftStartInPGPU; i--) {
				ibf.put(i + iAmountInPDU, ibf.get(i));
			}
			return -1;
		}
	}

	/**
	 * Invoked whenever the size of the dataset changed; replaces the buffer with one of the new size,
	 * copies the existing data into it and releases the old one.
	 * 
	 * @param iSizeInPU
	 *            desired size in padding data unit (pdu)
	 * @param bCapMode
	 *            the adjustment mode: 0 or 2 keeps the data at the front of the new buffer, 1 places it
	 *            at the back; other values copy nothing
	 */
	@Override
	public void sizeChanged(int iSizeInPU, byte bCapMode) {
		IntBuffer ibf = super.createCompatibleDataInPU(iSizeInPU);
		switch (bCapMode) {
			case 0:
			case 2:
				// put(IntBuffer) copies from the old buffer's position to its limit and advances
				// both positions. It throws BufferOverflowException if the new buffer has less
				// room than that, so unlike the array version a shrink does not truncate. The new
				// buffer's position is then set back to 0, as mode 1 leaves it.
				ibf.put(m_bf);
				((Buffer) ibf).position(0);
				break;
			case 1:
				((Buffer) ibf).mark();
				((Buffer) ibf).position(ibf.capacity() - m_bf.limit());
				ibf.put(m_bf);
				((Buffer) ibf).reset();
				break;
		}
		// The old buffer is released only after its contents have been copied into the new one.
		// Any mode other than 0, 1 or 2 copies nothing but still swaps the buffer.
		super.releaseData();
		m_bf = ibf;
	}

	/**
	 * Creates a new data buffer of the type that this dataset supports.
	 * 
	 * @param iSizeInPU
	 *            the size of the data in padding data unit (pdu)
	 * @return a new buffer of specified capacity
	 */
	@Override
	protected IntBuffer createOrphanData(int iSizeInPU) {
		// The heap buffer starts zero-filled with position 0 and limit equal to its capacity. A
		// negative size throws IllegalArgumentException.
		return IntBuffer.allocate(iSizeInPU);
	}

	/**
	 * Derives a new dataset.
	 * 
	 * @param iOffset
	 *            the offset to inherit from the original dataset
	 * @param iLimit
	 *            the maximum capacity of the array
	 * @param iCapacity
	 *            the amount of data the internal shall reserve
	 * @return the newly created derived dataset
	 */
	@Override
	public IDataSet<IntBuffer> deriveImpl(int iOffset, int iLimit, int iCapacity) {
		// The derived dataset gets a fresh buffer sized from iCapacity. It shares the leading
		// offset, padding, padding group size and pool. Its max starts at Integer.MAX_VALUE and
		// its min at Integer.MIN_VALUE rather than copying this dataset's bounds.
		return new DataSetIntegerBuffer(super.createCompatibleDataInPGPU(iCapacity),
				super.getLeadingOffset(), iOffset, super.getPadding(), super.getPaddingGroupSize(),
				iLimit, Integer.MAX_VALUE, Integer.MIN_VALUE, getPool());
	}

	/**
	 * Returns the padding unit, or the size of a single unit of padding.
	 * 
	 * @return the padding unit of the dataset
	 */
	@Override
	public int getPaddingUnit() {
		// One int per padding unit means sizes in PU equal buffer element counts, as
		// createOrphanData allocates them.
		return 1;
	}

	/**
	 * Returns the data type id code of this implementation.
	 * 
	 * @return a byte specifying the data type of the implementation
	 */
	@Override
	public byte getDataType() {
		return 1;
	}
}
