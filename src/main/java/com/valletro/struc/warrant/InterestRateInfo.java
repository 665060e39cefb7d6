/*
 * Keeps a curve for each currency, stored as a Vector of InterestRate points, and reads an
 * interpolated rate for a given number of days. put replaces a currency's curve, and getRate walks
 * that curve to find the points around the requested day count. It then interpolates log-linearly
 * between them and divides by 100, so a stored 2.5 comes back as 0.025. getRate returns -1 when
 * the currency is unknown or its curve is empty. The single-argument getRate falls back to
 * sDefaultCurrency.
 */
package com.valletro.struc.warrant;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class InterestRateInfo implements Serializable {

	public String sDefaultCurrency = "HKD";
	/* hashtable to store interest rates for each currency */
	Hashtable hInterestRate = null;

	public Hashtable getInterestRate() {
		return hInterestRate;
	}

	public void setInterestRate(Hashtable hashtable) {
		hInterestRate = hashtable;
	}

	public InterestRateInfo(String default_currency) {
		hInterestRate = new Hashtable();
		sDefaultCurrency = default_currency;
	}

	public InterestRateInfo(String currency, Vector vecIR, String default_currency) {
		hInterestRate = new Hashtable();
		hInterestRate.put(currency, vecIR);
		sDefaultCurrency = default_currency;
	}

	public void put(String currency, Vector vecIR) {
		// The old Vector is cleared in place, so any other holder of it sees it emptied. If the
		// same Vector is passed in again, it is left intact.
		if (hInterestRate.containsKey(currency) && hInterestRate.get(currency) != vecIR) {
			((Vector) hInterestRate.get(currency)).clear();
		}
		hInterestRate.put(currency, vecIR);
	}

	public Vector get(String currency) {
		return (Vector) hInterestRate.get(currency);
	}

	/**
	 * Empties every curve Vector and then the table itself. A null or already-empty table only
	 * prints a message.
	 */
	public void ClearInterestRate() {
		if (hInterestRate != null && !hInterestRate.isEmpty()) {
			/* Iterate through the Hashtable. */
			for (Enumeration e = hInterestRate.elements(); e.hasMoreElements();) {
				try {
					Vector vec = ((Vector) e.nextElement());
					vec.clear();
				} catch (Exception ex) {
					System.out.println("Error in listing hInterestRate, err=" + ex.toString());
					ex.printStackTrace();
				}
			}
			hInterestRate.clear();
		} else {
			System.out.println("hInterestRate is null or empty!");
		}

	}

	public double getRate(long dayLeft) {
		return getRate(sDefaultCurrency, dayLeft);
	}

	/**
	 * An unknown currency returns -1. A null currency throws NullPointerException from
	 * Hashtable.containsKey.
	 */
	public double getRate(String currency, long dayLeft) {
		if (!hInterestRate.containsKey(currency)) {
			return -1;
		}
		Vector<InterestRate> vecInterestRate = (Vector<InterestRate>) hInterestRate.get(currency);
		if (vecInterestRate.size() > 0) {
			// Outside the curve the nearest end's rate is used: low starts at the first entry and
			// high at the last.
			double lowR = vecInterestRate.firstElement().rate;
			double highR = vecInterestRate.lastElement().rate;
			int lowD = vecInterestRate.firstElement().days;
			int highD = vecInterestRate.lastElement().days;

			// The points must be in ascending order of days. low ends on the last point with days
			// <= dayLeft, and the loop stops at the first point with days >= dayLeft, which
			// becomes high.
			for (int i = 0, vInterestRateSize = vecInterestRate.size(); i < vInterestRateSize; i++) {
				InterestRate ir = vecInterestRate.elementAt(i);
				if (ir.days <= dayLeft) {
					lowD = ir.days;
					lowR = ir.rate;
				}
				if (ir.days >= dayLeft) {
					highD = ir.days;
					highR = ir.rate;
					break;
				}
			}

			// An exact match on days, or a day count outside the curve, leaves low and high on the
			// same entry.
			if (lowD == highD) {
				return (highR / 100);
			} else if (lowR == 0 || highR == 0) {
				return 0;
			} else {
				// Linear in log(rate). With points (30, 2.0) and (90, 4.0) and dayLeft 60, this
				// gives exp(ln2 + (ln4 - ln2) / 60 * 30), which is about 2.828, so the method
				// returns 0.02828.
				return (Math.exp(Math.log(lowR)
						+ ((Math.log(highR) - Math.log(lowR)) / (highD - lowD)) * (dayLeft - lowD)) / 100);
			}
		}
		return -1;
	}

}
