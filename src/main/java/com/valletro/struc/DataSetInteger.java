package com.valletro.struc;

import com.valletro.util.IArrayPool;

/**
 * A specific data collection class that holds and manages an array of integers as the data.
 */
final class DataSetInteger extends AbstractDataSet<int[]> {

	/**
	 * The data is saved in an int array.
	 */
	private int[] m_aiData;

	/**
	 * The maximum value in the sequence.
	 */
	private int m_iMax;

	/**
	 * The minimum value in the sequence.
	 */
	private int m_iMin;

	/**
	 * Creates an integer data collection.
	 * 
	 * @param aiData
	 *            the data in an integer array
	 * @param iOffset
	 *            the offset specifying which piece of data is logically served as the first datum
	 * @param iPadding
	 *            the number of padding in front (left) of the data in data unit (pdu)
	 * @param iLimit
	 *            the total size of the accessible data
	 * @param iMax
	 *            the maximum value in the dataset
	 * @param iMin
	 *            the minimum value in the dataset
	 * @param oPool
	 *            the pool where the dataset is restored to after be cleared the data
	 */
	protected DataSetInteger(int[] aiData, int iOffset, int iPadding, int iLimit,
			int iMax, int iMin, IArrayPool<int[]> oPool) {
		// The capacity given to the superclass is derived from the raw array length with a padding
		// group size of 1. The fields are assigned only after super returns, so any method the
		// superclass constructor calls on this object still sees m_aiData as null and both bounds
		// as 0.
		super(iOffset, iPadding, iLimit, DataSetUtilities.convertToCapacityInPGPU(0,
				aiData.length, iPadding, 1, 1), oPool);
		m_aiData = aiData;
		m_iMax = iMax;
		m_iMin = iMin;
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
	 * Given an index to a datum, returns the value at the index as a float.
	 * 
	 * @param iIdx
	 *            the index to a datum
	 * @return a float specifying the value at the index
	 * @see #getDatum2I(int)
	 */
	@Override
	public float getDatum2F(int iIdx) {
		// A float holds only 24 bits of mantissa, so larger values round; 16777217 reads back as
		// 1.6777216E7.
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
		// The same narrowing as setDatum2D applies: truncation toward zero, clamping at the int
		// range and NaN to 0.
		setDatum2I(iIdx, (int) iVal);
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
		// The logical index is translated by mapToGetIndex before the array is read. An index
		// outside the array surfaces as ArrayIndexOutOfBoundsException.
		return m_aiData[mapToGetIndex(iIdx)];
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
		return m_aiData[mapToGetIndex(iIdx, bUnsorted)];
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
	public final void setDatum2I(int iIdx, int iVal) {
		// Writes are translated with mapToSetIndex, not with the mapping used for reads.
		m_aiData[mapToSetIndex(iIdx)] = iVal;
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
	 * @param iIndex
	 *            the index where the value should be set at
	 * @param bVal
	 *            the specified value
	 * @see #setDatum2I(int, int)
	 */
	@Override
	public void setDatum2S(int iIndex, short bVal) {
		// A short widens to int with its sign kept, so negative values stay negative.
		setDatum2I(iIndex, bVal);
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
	public final byte getDatum2B(int iIdx) {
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
	public final void setDatum2B(int iIdx, byte bVal) {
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
		// The long cast does not change the value, and the result widens to double exactly.
		return (long) getDatum2IAbs(iPhysicalIdx, bUnsorted);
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
		// Going through long gives the same float as a direct int conversion, with the same
		// rounding above 2^24.
		return (long) getDatum2IAbs(iPhysicalIdx, bUnsorted);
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
	 * Given a physical index <b>(the original index to the sequence)</b> to a datum, returns the value
	 * at the index as an int.
	 * 
	 * @param iPhysicalIdx
	 *            the physical index to a datum
	 * @return an int specifying the value at the index
	 */
	@Override
	public int getDatum2IAbs(int iPhysicalIdx) {
		// Physical indices bypass mapToGetIndex and address m_aiData directly.
		return m_aiData[iPhysicalIdx];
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
		return m_aiData[iPhysicalIdx];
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
	 * Shifts the data within the int array.
	 * 
	 * @param iShiftStartInPGPU
	 *            the starting position to shift the data in padding group unit (pgpu)
	 * @param iShiftEndInPGPU
	 *            the end position to shift the data
	 * @param iAmountInPDU
	 *            the amount of data in padding data unit (pdu) <b>to shift</b>
	 * @return always 1
	 */
	@Override
	protected int shiftImpl(int iShiftStartInPGPU, int iShiftEndInPGPU, int iAmountInPDU) {
		// A negative amount starts the source |amount| to the right of the start and puts the
		// destination at the start, moving data left. A positive amount keeps the source at the
		// start and puts the destination |amount| to the right. With start 2, end 9 and amount 3:
		// source 2, destination 5, length 9 - 5 + 1 = 5, so elements 2..6 land on 5..9. With
		// amount -3: source 5, destination 2, length 5, so elements 5..9 land on 2..6.
		int iSrcStart = iShiftStartInPGPU - (iAmountInPDU < 0 ? iAmountInPDU : 0);
		int iDestStart = iShiftStartInPGPU + (iAmountInPDU > 0 ? iAmountInPDU : 0);
		// System.arraycopy copies overlapping ranges of the same array as if through a temporary
		// copy, so no element is overwritten before it is read. Elements pushed past the end index
		// are dropped, and the slots the data moved away from keep their old values.
		System.arraycopy(m_aiData, Math.max(iSrcStart, 0), m_aiData, Math.max(iDestStart, 0),
				iShiftEndInPGPU - (iAmountInPDU > 0 ? iDestStart : iSrcStart) + 1);
		return 1;
	}

	/**
	 * Swaps the data, specified with two locations, within current data structure. This method is
	 * package-access and final.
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
	 *            an int array that may be reused as the swap temporary data
	 * @return the int array used for swapping, kept for reuse (or the given object if none was needed)
	 */
	@Override
	final Object swapImpl(int iSrcStartIndexInPGPU, int iSrcEndIndexInPGPU, int iDestStartIndexInPGPU,
			int iDestEndIndexInPGPU, int iSrcStartIndexInPU, int iSrcEndIndexInPU,
			int iDestStartIndexInPU, int iDestEndIndexInPU, int iLen, Object oSwapObj) {
		// A single element is exchanged through a local, so no temporary array is needed.
		if (iLen == 1) {
			int iTemp = m_aiData[iSrcStartIndexInPU];
			m_aiData[iSrcStartIndexInPU] = m_aiData[iDestStartIndexInPU];
			m_aiData[iDestStartIndexInPU] = iTemp;
		} else {
			// Only the PU start indices and iLen are used; the PGPU and end indices are ignored.
			// The source run is saved, the destination run is copied over the source, and the
			// saved run is then written into the destination.
			int[] aTempData = getOrCreateTemporaryData(iLen, oSwapObj);
			System.arraycopy(m_aiData, iSrcStartIndexInPU, aTempData, 0, iLen);
			System.arraycopy(m_aiData, iDestStartIndexInPU, m_aiData, iSrcStartIndexInPU, iLen);
			System.arraycopy(aTempData, 0, m_aiData, iDestStartIndexInPU, iLen);
			// The temporary array is returned so the caller can pass it back on the next swap
			// instead of allocating again.
			oSwapObj = aTempData;
		}
		// When iLen is 1 the caller's object comes back unchanged.
		return oSwapObj;
	}

	@SuppressWarnings("javadoc")
	final int[] getOrCreateTemporaryData(int iLen, Object oSwapObj) {
		// A passed object is reused only if it is an int[] at least iLen long. Null, another type
		// or a shorter array yields a fresh array of exactly iLen. A longer array works because
		// only the first iLen slots are touched.
		return (oSwapObj instanceof int[] && ((int[]) oSwapObj).length >= iLen) ? (int[]) oSwapObj
				: new int[iLen];
	}

	/**
	 * Invoked whenever the size of the dataset changed; replaces the data array with one of the new
	 * size and copies the existing data into it.
	 * 
	 * @param iSizeInPU
	 *            desired size in padding data unit (pdu)
	 * @param bCapMode
	 *            the adjustment mode: 0 or 2 keeps the data at the front of the new array, 1 places it
	 *            at the back; other values copy nothing
	 */
	@Override
	public void sizeChanged(int iSizeInPU, byte bCapMode) {
		int[] aiNew = super.createCompatibleDataInPU(iSizeInPU);
		switch (bCapMode) {
			case 0:
			case 2:
				// Front mode copies only the overlapping length. Shrinking drops the tail; growing
				// from 5 to 8 elements fills slots 0..4 and leaves 5..7 as the new array had them.
				System.arraycopy(m_aiData, 0, aiNew, 0, Math.min(m_aiData.length, aiNew.length));
				break;
			case 1:
				// Back mode right-aligns the old data: 5 elements into a new array of 8 fill slots
				// 3..7. A new array shorter than the old one gives a negative offset, and
				// arraycopy throws IndexOutOfBoundsException.
				System.arraycopy(m_aiData, 0, aiNew, aiNew.length - m_aiData.length,
						m_aiData.length);
				break;
		}
		// With any other mode nothing is copied, but the array is still replaced.
		m_aiData = aiNew;
	}

	/**
	 * Creates a new data array of the type that this dataset supports.
	 * 
	 * @param iSizeInDPU
	 *            the size of the data in data padding unit (dpu)
	 * @return a new array of specified length
	 */
	@Override
	protected int[] createOrphanData(int iSizeInDPU) {
		// The size is used as given; a negative size throws NegativeArraySizeException.
		return new int[iSizeInDPU];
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
	public IDataSet<int[]> deriveImpl(int iOffset, int iLimit, int iCapacity) {
		// The derived dataset gets a fresh array sized from iCapacity and shares this dataset's
		// padding and pool. Its max and min start at 0 rather than copying this dataset's bounds.
		return new DataSetInteger(super.createCompatibleDataInPGPU(iCapacity), iOffset,
				super.getPadding(), iLimit, 0, 0, super.getPool());
	}

	/**
	 * Returns a reference to the data of this dataset.
	 * 
	 * @return a reference that contains the data of this dateset
	 */
	@Override
	public int[] getData() {
		// The live array is returned, not a copy, so writes through it change this dataset
		// directly. The reference goes stale once sizeChanged or clearDataImpl replaces the field.
		return m_aiData;
	}

	/**
	 * Returns the maximum value in the dataset.
	 * 
	 * @return the maximum value in the dataset
	 */
	@Override
	public double getMax() {
		// The bound is held as an int, so a max set as 5.7 reads back as 5.0.
		return m_iMax;
	}

	/**
	 * Sets the specified maximum value to the maximum value field of the dataset.
	 * 
	 * @param dMax
	 *            the value to set to the dataset
	 */
	@Override
	public void setMax(double dMax) {
		// The comparison uses the truncated value, so setMax(5.7) when the max is already 5
		// changes nothing and does not reach the superclass. When the max does change,
		// super.setMax receives the untruncated double.
		int iVal = (int) dMax;
		if (m_iMax != iVal) {
			m_iMax = iVal;
			super.setMax(dMax);
		}
	}

	/**
	 * Returns the minimum value in the dataset.
	 * 
	 * @return the minimum value in the dataset
	 */
	@Override
	public double getMin() {
		return m_iMin;
	}

	/**
	 * Sets the specified minimum value to the minimum value field of the dataset.
	 * 
	 * @param dMin
	 *            the value to set to the dataset
	 */
	@Override
	public void setMin(double dMin) {
		// The comparison uses the truncated value, so setMin(-2.5) when the min is already -2
		// changes nothing. When the min does change, super.setMin receives the untruncated double.
		int iVal = (int) dMin;
		if (m_iMin != iVal) {
			m_iMin = iVal;
			super.setMin(dMin);
		}
	}

	/**
	 * Clears the data of the data collection.
	 */
	@Override
	protected void clearDataImpl() {
		// After this, every read, write, shift, swap or size change on this dataset throws
		// NullPointerException until an array is assigned again.
		m_aiData = null;
	}

	/**
	 * Returns the padding unit, or the size of a single unit of padding.
	 * 
	 * @return the padding unit of the dataset
	 */
	@Override
	public int getPaddingUnit() {
		// One int per padding unit means sizes in PU equal array element counts, as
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
