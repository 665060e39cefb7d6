/*
 * Holds a fixed number of curves, each stored as two parallel arrays: long times and double
 * prices, indexed by point. init sizes the outer arrays and must run before any other call. With
 * the no-argument constructor both arrays stay null until then. Each curve is then filled in one
 * of two ways. Either initCurves allocates it and setCurvePointAt writes its points one by one, or
 * addCurve adopts arrays the caller has already built.
 */
package com.valletro.struc.ai;

import com.valletro.struc.Info;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;

public class AIInfo implements Serializable,
		Externalizable, Info {

	private double[][] m_aadPrice;
	private long[][] m_aalTime;

	/**
	 * Set only by init. It is the upper bound for every curve index that gets checked.
	 */
	private short m_bNumCurves;

	public AIInfo() {
	}
	
	public AIInfo(short iNumCurves) {
		init(iNumCurves);
	}

	public void init(short iNumCurves) {
		m_aalTime = new long[iNumCurves][];
		m_aadPrice = new double[iNumCurves][];
		m_bNumCurves = iNumCurves;
	}
	
	/**
	 * Replaces any existing curve at that index with new zeroed arrays. iNumPoints is not checked,
	 * and a negative value throws NegativeArraySizeException.
	 */
	public void initCurves(int iCurveIdx, int iNumPoints) {
		rangeCheck(iCurveIdx, m_bNumCurves, "curveIdx");
		m_aalTime[iCurveIdx] = new long[iNumPoints];
		m_aadPrice[iCurveIdx] = new double[iNumPoints];
		
	}
	
	/**
	 * Passing false skips both checks for speed. A bad index then still fails, but as
	 * ArrayIndexOutOfBoundsException, or NullPointerException if the curve was never allocated.
	 * The point bound is taken from the price array alone, so the time array is assumed to be the
	 * same length.
	 */
	public void setCurvePointAt(int iCurveIdx, int iPointIdx, long lTime, double dPrice, boolean bRangeCheck) {
		if (bRangeCheck) {
			rangeCheck(iCurveIdx, m_bNumCurves, "curveIdx");
			rangeCheck(iPointIdx, m_aadPrice[iCurveIdx].length, "pointIdx");
		}
		m_aalTime[iCurveIdx][iPointIdx] = lTime;
		m_aadPrice[iCurveIdx][iPointIdx] = dPrice;
	}
	
	/**
	 * Stores the caller's arrays by reference, so later changes the caller makes to them show up
	 * here. Their lengths are not compared.
	 */
	public void addCurve(int iCurveIdx, long[] alTime, double[] adPrice) {
		rangeCheck(iCurveIdx, m_bNumCurves, "curveIdx");
		m_aalTime[iCurveIdx] = alTime;
		m_aadPrice[iCurveIdx] = adPrice;
	}
	
	/**
	 * Accepts 0 <= iLen < iMaxLen. With 3 curves, index 2 passes and index 3 throws
	 * IllegalArgumentException naming sDesc.
	 */
	static void rangeCheck(int iLen, int iMaxLen, String sDesc) {
		if (iLen < 0 || iLen >= iMaxLen) {
			throw new IllegalArgumentException("Invalid '" + sDesc + "'=" + iLen +", It is beyond the limit (" + iMaxLen + ")");
		}
	}
	
	public int getNumberOfCurves() {
		return m_bNumCurves;
	}

	/**
	 * The read accessors do no range check. Bad indexes raise array exceptions.
	 */
	public long getDate(int iCurveIdx, int iIndex) {
		return m_aalTime[iCurveIdx][iIndex];
	}

	public double getPrice(int iCurveIdx, int iIndex) {
		return m_aadPrice[iCurveIdx][iIndex];
	}
	
	public long[] getDate(int iCurveIdx) {
		return m_aalTime[iCurveIdx];
	}

	public double[] getPrice(int iCurveIdx) {
		return m_aadPrice[iCurveIdx];
	}

	public void readExternal(ObjectInput oIn) throws IOException, ClassNotFoundException {
	}

	public void writeExternal(ObjectOutput oOut) throws IOException {
	}

	public void printTo(PrintStream ps) {
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		writeExternal(out);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		readExternal(in);
	}
}
