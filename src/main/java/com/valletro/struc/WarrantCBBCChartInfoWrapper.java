/*
 * Decorator that passes every IWarrantCBBCChartInfo call unchanged to the instance given to the
 * constructor and returns its results as they are. Because nothing is stored here apart from that
 * one reference, all sizing, series data and min/max figures live in the wrapped object. Calls
 * made through this wrapper and calls made directly on the wrapped object act on the same state.
 * So init, add, set and the getters see each other's effects whichever route the caller uses.
 */
package com.valletro.struc;

import java.io.PrintStream;
import java.util.Date;

public class WarrantCBBCChartInfoWrapper implements IWarrantCBBCChartInfo {
	/**
	 * Fixed so that serialized forms keep the same stream identity when the class is recompiled.
	 */
	private static final long serialVersionUID = -4779203921084672462L;
	
	/**
	 * Assigned once and never replaced. The constructor does not check for null, so a null
	 * argument shows up as a NullPointerException on the first forwarded call, not at
	 * construction.
	 */
	private final IWarrantCBBCChartInfo m_oWrapped;
	
	public WarrantCBBCChartInfoWrapper(IWarrantCBBCChartInfo oInfo) {
		m_oWrapped = oInfo;
	}
	
	public void init(int iSize) {
		m_oWrapped.init(iSize);
	}
	
	/**
	 * Same as init(int) apart from also passing bFillMasks. What the mask value does is decided
	 * entirely by the wrapped implementation.
	 */
	public void init(int iSize, short bFillMasks) {
		m_oWrapped.init(iSize, bFillMasks);
	}
	
	public int getCapacity() {
		return m_oWrapped.getCapacity();
	}
	
	public int getNumberOfItems() {
		return m_oWrapped.getNumberOfItems();
	}
	
	/**
	 * Changes the item count through the wrapped object only. The wrapper keeps no count of its
	 * own, so getNumberOfItems reads back whatever the wrapped object then reports.
	 */
	public void setNumberOfItems(int iNumItemsShown) {
		m_oWrapped.setNumberOfItems(iNumItemsShown);
	}
	
	@Deprecated
	public void add(Date sTime, double dPrice, double dUnderlyingPrice,
			double dImpliedVol, double dOutstandingVol, double dTurnOver,
			boolean isUpdate) {
		// Forwards the older, shorter form as it is. The wrapper fills in no values for the series
		// this overload leaves out, so those are whatever the wrapped object's own add supplies.
		m_oWrapped.add(sTime, dPrice, dUnderlyingPrice, dImpliedVol, dOutstandingVol,
				dTurnOver, isUpdate);
	}

	public void add(Date sTime, double dPrice, double dUnderlyingPrice,
			double dImpliedVol, double dComparedImpliedVol, double dIssuerBoughtVol,
			double dIssuerSoldVol, double dVolume, double dOutstandingVol, double dOutstandingPct,
			double dTurnOver, boolean isUpdate) {
		// Forwards all twelve values in the same order it receives them. Mixing up two of the
		// adjacent double arguments compiles and silently stores values in the wrong series.
		m_oWrapped.add(sTime, dPrice, dUnderlyingPrice, dImpliedVol, dComparedImpliedVol,
				dIssuerBoughtVol, dIssuerSoldVol, dVolume, dOutstandingVol, dOutstandingPct,
				dTurnOver, isUpdate);
	}
	
	public void set(int iIndex, Date sTime, double dPrice, double dUnderlyingPrice,
			double dImpliedVol, double dComparedImpliedVol, double dIssuerBoughtVol,
			double dIssuerSoldVol, double dVolume, double dOutstandingVol, double dOutstandingPct,
			double dTurnOver, boolean isUpdate) {
		// The range of iIndex and any effect on the item count are enforced, or not, by the
		// wrapped object.
		m_oWrapped.set(iIndex, sTime, dPrice, dUnderlyingPrice,
				dImpliedVol, dComparedImpliedVol, dIssuerBoughtVol, dIssuerSoldVol, 
				dVolume, dOutstandingVol, dOutstandingPct, dTurnOver, isUpdate);
	}
	
	public void printTo(PrintStream ps) {
		m_oWrapped.printTo(ps);
	}
	
	public String getName() {
		return m_oWrapped.getName();
	}
	
	public Date getGenDate() {
		return m_oWrapped.getGenDate();
	}
	
	public double getMaximumPrice() {
		// The extremes are produced by the wrapped object; the wrapper computes nothing. They
		// reflect only data added or set through it, directly or via this wrapper.
		return m_oWrapped.getMaximumPrice();
	}

	public double getMinimumPrice() {
		return m_oWrapped.getMinimumPrice();
	}

	public double getMaximumUnderlyingPrice() {
		return m_oWrapped.getMaximumUnderlyingPrice();
	}

	public double getMinimumUnderlyingPrice() {
		return m_oWrapped.getMinimumUnderlyingPrice();
	}

	public double getMinimumImpliedVol() {
		return m_oWrapped.getMinimumImpliedVol();
	}

	public double getMaximumImpliedVol() {
		return m_oWrapped.getMaximumImpliedVol();
	}

	public double getMaximumTurnover() {
		return m_oWrapped.getMaximumTurnover();
	}

	public double getMinimumTurnover() {
		return m_oWrapped.getMinimumTurnover();
	}
	
	public double getMaximumOutstandingVol() {
		return m_oWrapped.getMaximumOutstandingVol();
	}
	
	public double getMinimumOutstandingVol() {
		return m_oWrapped.getMinimumOutstandingVol();
	}
	
	public double getMaximumOutstandingPct() {
		return m_oWrapped.getMaximumOutstandingPct();
	}
	
	public double getMinimumOutstandingPct() {
		return m_oWrapped.getMinimumOutstandingPct();
	}
	
	public double getMaximumIssuerBoughtVol() {
		return m_oWrapped.getMaximumIssuerBoughtVol();
	}
	
	public double getMinimumIssuerBoughtVol() {
		return m_oWrapped.getMinimumIssuerBoughtVol();
	}
	
	public double getMaximumIssuerSoldVol() {
		return m_oWrapped.getMaximumIssuerSoldVol();
	}
	
	public double getMinimumIssuerSoldVol() {
		return m_oWrapped.getMinimumIssuerSoldVol();
	}

	public Date[] getDate() {
		// This wrapper makes no copy of the array. Whether callers can change the stored series
		// through it depends only on what the wrapped implementation returns.
		return m_oWrapped.getDate();
	}

	public double[] getIndex() {
		return m_oWrapped.getIndex();
	}

	public double[] getPrice() {
		return m_oWrapped.getPrice();
	}
	
	public double[] getIssuerBoughtVol() {
		return m_oWrapped.getIssuerBoughtVol();
	}
	
	public double[] getIssuerSoldVol() {
		return m_oWrapped.getIssuerSoldVol();
	}
	
	public double[] getUnderlyingPrice() {
		return m_oWrapped.getUnderlyingPrice();
	}
	
	public double[] getOutstandingVol() {
		return m_oWrapped.getOutstandingVol();
	}
	
	public double[] getOutstandingPct() {
		return m_oWrapped.getOutstandingPct();
	}

	public double[] getTurnover() {
		return m_oWrapped.getTurnover();
	}

	public double[] getImpliedVol() {
		return m_oWrapped.getImpliedVol();
	}
	
	public double[] getComparedImpliedVol() {
		return m_oWrapped.getComparedImpliedVol();
	}
	
	public double[] getVolume() {
		return m_oWrapped.getVolume();
	}
}
