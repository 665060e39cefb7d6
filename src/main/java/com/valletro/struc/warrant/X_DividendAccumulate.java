package com.valletro.struc.warrant;

/**
 * DivAccumulate option data for warrant pricing
 * 
 */
public class X_DividendAccumulate {
	
	/**
	 * Has no fields; being the X_DA payload is its only information.
	 */
	public X_DividendAccumulate(){
	}

}
