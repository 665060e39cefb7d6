package com.valletro.util;

import java.util.Arrays;

/**
 * Holds one shared instance. The constructor is protected, so subclasses can still be created.
 */
public class ArrayUtilities {
	private static ArrayUtilities SINGLETON = new ArrayUtilities();

	protected ArrayUtilities() {
	}

	public static ArrayUtilities getInstance() {
		return SINGLETON;
	}

	/**
	 * Resize the input array (if resizing necessary) to ensure it has a size of
	 * at least the value of second parameter.
	 * 
	 * @param aA
	 *            Array to be resized
	 * @param iSize
	 *            minimum size the array should have
	 * @return resized Array (or same)
	 */
	public <A> A[] ensureCapacity(A[] aA, int iSize) {
		// Returns the same array when it is already long enough, so callers must always use the
		// return value. Added slots are null.
		return aA.length < iSize ? Arrays.copyOf(aA, iSize) : aA;
	}

	/**
	 * Resize the input array to the size specified in the second parameter if
	 * the current size of the input array is different
	 * 
	 * @param aA
	 *            Array to be resized
	 * @param iSize
	 *            size the array should have
	 * @return resized Array (or same)
	 */
	public <A> A[] resizeCapacity(A[] aA, int iSize) {
		// Shrinking drops the tail elements and growing pads with null. For example, an array of
		// length 5 resized to 3 keeps elements 0 to 2.
		return aA.length != iSize ? Arrays.copyOf(aA, iSize) : aA;
	}

	/**
	 * A null input yields a new zero-filled array of length iSize. An array that is already at
	 * least iSize long is returned as it is.
	 */
	public byte[] ensureCapacityB(byte[] aA, int iSize) {
		byte[] abTemp;
		if (aA == null) {
			aA = new byte[iSize];
		} else if (aA.length < iSize) {
			abTemp = new byte[iSize];
			System.arraycopy(aA, 0, abTemp, 0, aA.length);
			return abTemp;
		}
		abTemp = aA;
		return abTemp;
	}

	/**
	 * Follows the same rules as ensureCapacityB, for int arrays.
	 */
	public int[] ensureCapacityI(int[] aiA, int iSize) {
		int[] abTemp;
		if (aiA == null) {
			aiA = new int[iSize];
		} else if (aiA.length < iSize) {
			abTemp = new int[iSize];
			System.arraycopy(aiA, 0, abTemp, 0, aiA.length);
			return abTemp;
		}
		abTemp = aiA;
		return abTemp;
	}

	/**
	 * Merges 2 array so that the first is appended to the end of second array
	 * and returns a new array of the two joined together.<br>
	 * <br>
	 * If the first array is NULL, the second will be returned without changes;
	 * if the second array is NULL, the first will be returned without any
	 * changes.<br>
	 * The returned array has the same class as <code>aA2</code>.
	 * 
	 * @param aA1
	 *            the array which will be appended at the end of the second
	 * @param aA2
	 *            the array where the first will be added at the end of it
	 * @return a new Array that is the composite of the two input array.<br>
	 *         Or if one of aA1 or aA2 passed to this method is NULL, the
	 *         composite array will be the same as the other; else, if both
	 *         array passed is empty, a zero-array is returned
	 */
	public <A> A[] mergeRevserse(A[] aA1, A... aA2) {
		// Puts aA2 first and types the result like aA2. For example, aA1 {a, b} and aA2 {c} give
		// {c, a, b}.
		return merge(null, true, aA1, aA2);
	}

	/**
	 * Merges 2 array so that the second is appended to the end of first array
	 * and returns a new array of the two joined together.<br>
	 * <br>
	 * Similiar to {@link #merge(Class, Object[], Object[])} except that this
	 * method does not take a class as a parameter, the returned type of this
	 * method will be assigned with value: <code>
	 * aA1.getClass();</code>.<br>
	 * For the acceptable types of <code>aA1</code> and <code>aA2</code>, please
	 * refer to {@link #merge(Class, Object[], Object[])}.<br>
	 * Basically if the first array is NULL, the second will be returned without
	 * changes; if the second array is NULL, the first will be returned without
	 * any changes.<br>
	 * <br>
	 * 
	 * @param aA1
	 *            the array where the second will be added
	 * @param aA2
	 *            second array will be appended to the end of the first array
	 * @return a new Array that is the composite of the two input array.<br>
	 *         Or if one of aA1 or aA2 passed to this method is NULL, the
	 *         composite array will be the same as the other; else, if both
	 *         array passed is empty, a zero-array is returned
	 */
	public <A> A[] merge(A[] aA1, A... aA2) {
		return merge(null, false, aA1, aA2);
	}

	/**
	 * Merges 2 array so that the second is appended to the end of first array
	 * and returns a new array of the two joined together.<br>
	 * <br>
	 * It is basically a wrapper over {@link System#arraycopy(Object, int,
	 * Object, int, int)}.<br>
	 * <br>
	 * If the first array is NULL, the second will be returned without changes;
	 * if the second array is NULL, the first will be returned without any
	 * changes.<br>
	 * <br>
	 * It is to be noted that the result of this method may be a new array with
	 * a different generic class than either of the inputs.
	 * 
	 * @param oClass
	 *            class type of the expected array return, NULL indicates using
	 *            the same type as <code>aA1</code>
	 * @param aA1
	 *            the array where the second will be added
	 * @param aA2
	 *            second array will be appended to the end of the first array
	 * @return a new Array that is the composite of the two input array.<br>
	 *         Or if one of aA1 or aA2 passed to this method is NULL, the
	 *         composite array will be the same as the other; else, if both
	 *         array passed is empty, a zero-array is returned
	 */
	public <A> A[] merge(Class<A[]> oClass, A[] aA1, A... aA2) {
		return merge(oClass, false, aA1, aA2);
	}

	/**
	 * A null input returns the other input itself, not a copy, and two nulls give null. If the
	 * lengths sum past Integer.MAX_VALUE, iLen turns negative and Arrays.copyOf throws.
	 */
	private <A> A[] merge(Class<A[]> oClass, boolean bReverse, A[] aA1,
			A... aA2) {
		if (aA1 == null) {
			return aA2;
		} else if (aA2 == null) {
			return aA1;
		} else {
			A[] aAR;
			int iLen = aA1.length + aA2.length;
			if (oClass == null) {
				if (bReverse) {
					oClass = (Class<A[]>) aA2.getClass();
				} else {
					oClass = (Class<A[]>) aA1.getClass();
				}
			}
			if (bReverse) {
				// The result may have a component type other than the inputs'. An element that
				// does not fit that type makes the copy throw ArrayStoreException.
				aAR = Arrays.copyOf(aA2, iLen, oClass);
				System.arraycopy(aA1, 0, aAR, aA2.length, aA1.length);
			} else {
				// For example, aA1 {a, b} and aA2 {c} give {a, b, c}.
				aAR = Arrays.copyOf(aA1, iLen, oClass);
				System.arraycopy(aA2, 0, aAR, aA1.length, aA2.length);
			}
			return aAR;
		}
	}

	/**
	 * Tells if a byte value exists in the array.
	 * 
	 * @param abArray
	 *            the array to be searched
	 * @param bVal
	 *            the byte value has to be found
	 * @return true if at least a byte whose value equals bVal can be found in
	 *         the array
	 */
	public boolean contain(byte[] abArray, byte bVal) {
		return indexOf(abArray, bVal) != -1;
	}

	/**
	 * Report the first byte value can be found in the specified array
	 * 
	 * @param abArray
	 *            the array to be searched
	 * @param bVal
	 *            the byte value has to be found
	 * @return the index of the first byte value found in the array, -1 if the
	 *         array is null or the required byte value not found
	 */
	public int indexOf(byte[] abArray, byte bVal) {
		// A null array counts as not found.
		if (abArray != null) {
			int iLen = abArray.length;
			for (int i = 0; i < iLen; i++) {
				if (abArray[i] == bVal) {
					return i;
				}
			}
		} else {
			return -1;
		}
		return -1;
	}
}
