package com.valletro.struc.warrant;

import java.io.Serializable;

/**
 * Exotic option Basket's parameters.
 * 
 */
public class X_Basket implements Serializable {	
	double[] arrComposition;	//array of double, the weightage items
	/**
	 * The array is kept by reference, so later changes by the caller show here.
	 */
	int[] arrUnderlyingID;	//array of int, underlying IDs
	
	public X_Basket(){}
	
	public X_Basket(int[] arrID, double[] arrComposition){
		arrUnderlyingID = arrID;
		this.arrComposition = arrComposition;
	}
	
	public void setData(int[] arrID, double[] arrComposition){
		arrUnderlyingID = arrID;
		this.arrComposition = arrComposition;
	}
}
