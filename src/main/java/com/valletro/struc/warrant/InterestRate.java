/*
 * One point on a rate curve: a day count and the rate for it, given in percent as InterestRateInfo
 * reads it.
 */
package com.valletro.struc.warrant;

import java.io.Serializable;

public class InterestRate implements Serializable {

	public int days;
	public double rate;

	public InterestRate(int days, double rate) {
		this.days = days;
		this.rate = rate;
	}

}
