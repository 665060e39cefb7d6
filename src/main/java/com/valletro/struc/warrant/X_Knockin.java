/*
 * Holds the single knock-in strike for a Knockin exotic, fixed at construction.
 */
package com.valletro.struc.warrant;

import java.io.Serializable;

public class X_Knockin implements Serializable{
	public double dblKnockinStrike;
	
	public X_Knockin(double dblKnockinStrike){
		this.dblKnockinStrike = dblKnockinStrike;
	}
}
