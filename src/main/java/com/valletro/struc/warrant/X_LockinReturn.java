package com.valletro.struc.warrant;

import java.io.Serializable;

/**
 * LockinReturn option data for warrant pricing
 * each entry represent the settlement amount and the settlement date of each warrant
 *
 */
public class X_LockinReturn implements Serializable {
	/**
	 * Parallel to arrSettlement_amount: index i of both arrays describes one settlement. Both
	 * arrays are stored by reference.
	 */
	public WDateTime[] arrSettlement_date;	//array of WDateTime
	public double[] arrSettlement_amount;		//array of double, array index is same as above
	
	public X_LockinReturn(){}
	
	public X_LockinReturn(WDateTime[] arrSettlement_date, double[] arrSettlement_amount){
		this.arrSettlement_date = arrSettlement_date;
		this.arrSettlement_amount = arrSettlement_amount;
	}
	
	/**
	 * Replaces both arrays together, so keep their lengths equal.
	 */
	public void setData(WDateTime[] arrSettlement_date, double[] arrSettlement_amount){
		this.arrSettlement_date = arrSettlement_date;
		this.arrSettlement_amount = arrSettlement_amount;
	}
}
