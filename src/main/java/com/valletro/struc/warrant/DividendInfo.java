/*
 * Pairs a dividend amount with a long date value; both fields start at -1 until they are assigned.
 */
package com.valletro.struc.warrant;

import java.io.Serializable;

public class DividendInfo implements Serializable {

	public double dividend = -1;
	public long	  edate    = -1;

}
