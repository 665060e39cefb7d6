package com.valletro.struc.warrant;

public class X_Knockin{
	public double dblKnockinStrike;
	
	/**
	 * Stores the knock-in strike as given; no range check.
	 */
	public X_Knockin(double dblKnockinStrike){
		this.dblKnockinStrike = dblKnockinStrike;
	}
}
