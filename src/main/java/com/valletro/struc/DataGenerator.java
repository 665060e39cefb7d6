package com.valletro.struc;

import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Random;

public class DataGenerator
{

	/**
	 * One unseeded Random is shared by every generator, so the data differ between runs and
	 * concurrent callers draw from the same sequence.
	 */
	private static Random SEED = new Random();

	/**
	 * Generate data set of data <code>int</code> into array.
	 * 
	 * @param iNumber
	 *			length of set
	 * @param iBound
	 *			upper bound of random
	 * @return {@link int} array
	 */
	public static int[] generateSetI(int iNumber, int iBound)
	{
		int[] aiSet = new int[iNumber];

		// nextInt(iBound + 1) gives values from 0 to iBound inclusive, e.g. iBound 9 yields 0 to
		// 9. iBound must be at least 0, and a negative iNumber fails at array creation.
		for ( int i = 0, iLen = aiSet.length; i < iLen; i++ ) aiSet[i] = SEED.nextInt(iBound + 1);

		return aiSet;
	}

	/**
	 * Generate data set of data <code>float</code> into array.
	 * 
	 * @param iNumber
	 *			length of set
	 * @param iBound
	 *			upper bound of random
	 * @return {@link float} array
	 */
	public static float[] generateSetF(int iNumber, int iBound)
	{
		float[] afSet = new float[iNumber];

		// An integer part of 0..iBound plus a fraction in [0, 1) covers [0, iBound + 1). For
		// example, iBound 4 gives values from 0.0 up to just under 5.0.
		for ( int i = 0, iLen = afSet.length; i < iLen; i++ )
			afSet[i] = SEED.nextInt(iBound + 1) + SEED.nextFloat();

		return afSet;
	}

	/**
	 * Generate data set of data <code>double</code> into array.
	 * 
	 * @param iNumber
	 *			length of set
	 * @param iBound
	 *			upper bound of random
	 * @return {@link double} array
	 */
	public static double[] generateSetD(int iNumber, int iBound)
	{
		double[] adSet = new double[iNumber];

		for ( int i = 0, iLen = adSet.length; i < iLen; i++ )
			adSet[i] = SEED.nextInt(iBound + 1) + SEED.nextDouble();

		return adSet;
	}

	/**
	 * Generate data set of data <code>long</code> into array.
	 * 
	 * @param iNumber
	 *			length of set
	 * @param iBound
	 *			upper bound of random
	 * @return {@link long} array
	 */
	public static long[] generateSetL(int iNumber, int iBound)
	{
		long[] adSet = new long[iNumber];

		for ( int i = 0, iLen = adSet.length; i < iLen; i++ ) adSet[i] = SEED.nextInt(iBound + 1);

		return adSet;
	}

	/**
	 * Generate data set of data <code>byte</code> into with at most limit 255 into array.
	 * 
	 * @param iNumber
	 *			length of set
	 * @param iBound
	 *			upper bound of random
	 * @return {@link byte} array
	 */
	public static byte[] generateSetB(int iNumber, int iBound)
	{
		byte[] abSet = new byte[iNumber];

		// Only the upper end is clamped. A bound below 0 makes nextInt throw.
		if ( iBound > 255 ) iBound = 255;

		// nextInt(iBound + 1) includes iBound itself, so draws are 0..iBound. The byte cast keeps
		// only the low 8 bits, so draws of 128..255 come out negative.
		for ( int i = 0, iLen = abSet.length; i < iLen; i++ ) abSet[i] = (byte) SEED.nextInt(iBound + 1);

		return abSet;
	}

	public static ByteBuffer generateSetBFD(int iNumber, int iBound)
	{
		// Eight bytes per value, e.g. iNumber 3 allocates 24 bytes with doubles at offsets 0, 8
		// and 16. A large iNumber can overflow the int size.
		ByteBuffer bb = ByteBuffer.allocate(iNumber * Double.BYTES);

		// Absolute puts leave position at 0 and limit at capacity, so the buffer can be read from
		// the start without flip, in the default big-endian order.
		for ( int i = 0; i < iNumber; i++ )
			bb.putDouble(i * Double.BYTES, SEED.nextInt(iBound + 1) + SEED.nextDouble());

		return bb;
	}

	public static ByteBuffer generateSetBFF(int iNumber, int iBound)
	{
		ByteBuffer bb = ByteBuffer.allocate(iNumber * Float.BYTES);

		for ( int i = 0; i < iNumber; i++ )
			bb.putFloat(i * Float.BYTES, SEED.nextInt(iBound + 1) + SEED.nextFloat());

		return bb;
	}

	public static ByteBuffer generateSetBFI(int iNumber, int iBound)
	{
		ByteBuffer bb = ByteBuffer.allocate(iNumber * Integer.BYTES);

		for ( int i = 0; i < iNumber; i++ )
			bb.putInt(i * Integer.BYTES, SEED.nextInt(iBound + 1));

		return bb;
	}

	public static ByteBuffer generateSetBFB(int iNumber, int iBound)
	{
		ByteBuffer bb = ByteBuffer.allocate(iNumber);

		// This method does not clamp the bound, so draws above 127 wrap negative through the byte
		// cast.
		for ( int i = 0; i < iNumber; i++ )
			bb.put(i, (byte) SEED.nextInt(iBound + 1));

		return bb;
	}

	/**
	 * Generate data set of data <code>float</code> into {@link FloatBuffer}.
	 * 
	 * @param iNumber
	 *			length of set
	 * @param iBound
	 *			upper bound of random
	 * @return {@link float} buffer
	 */
	public static FloatBuffer generateSetFB(int iNumber, int iBound)
	{
		// The absolute put does not move position, so the whole buffer is returned ready to read.
		FloatBuffer fbf = FloatBuffer.allocate(iNumber);

		for ( int i = 0; i < iNumber; i++ )
			fbf.put(i, SEED.nextInt(iBound + 1) + SEED.nextFloat());

		return fbf;
	}

	/**
	 * Generate data set of data <code>double</code> into {@link DoubleBuffer}.
	 * 
	 * @param iNumber
	 *			length of set
	 * @param iBound
	 *			upper bound of random
	 * @return {@link double} buffer
	 */
	public static DoubleBuffer generateSetDB(int iNumber, int iBound)
	{
		DoubleBuffer dbf = DoubleBuffer.allocate(iNumber);

		for ( int i = 0; i < iNumber; i++ )
			dbf.put(i, SEED.nextInt(iBound + 1) + SEED.nextDouble());

		return dbf;
	}

	/**
	 * Generate data set of data <code>int</code> into IntBuffer.
	 * 
	 * @param iNumber
	 *			length of set
	 * @param iBound
	 *			upper bound of random
	 * @return {@link int} buffer
	 */
	public static IntBuffer generateSetIB(int iNumber, int iBound)
	{
		IntBuffer ibf = IntBuffer.allocate(iNumber);

		for ( int i = 0; i < iNumber; i++ )
			ibf.put(i, SEED.nextInt(iBound + 1));

		return ibf;
	}

	/**
	 * Generate data set of data <code>short</code> into {@link ShortBuffer}.
	 * 
	 * @param iNumber
	 *			length of set
	 * @param iBound
	 *			upper bound of random
	 * @return {@link short} buffer
	 */
	public static ShortBuffer generateSetSB(int iNumber, int iBound)
	{
		ShortBuffer sbf = ShortBuffer.allocate(iNumber);

		// Draws above 32767 wrap negative through the short cast.
		for ( int i = 0; i < iNumber; i++ )
			sbf.put(i, (short) SEED.nextInt(iBound + 1));

		return sbf;
	}
}
