package com.valletro.struc.warrant;

import java.io.Serializable;

/**
 * X_CS A class to store the Exotic option CappedSpread's parameters.
 * 
 */
public class X_CappedSpread implements Serializable{
	public double dblStrike2;
	
	/**
	 * Stores the second strike as given; no range check.
	 */
	public X_CappedSpread(double dblStrike2){
		this.dblStrike2 = dblStrike2;
	}
}
