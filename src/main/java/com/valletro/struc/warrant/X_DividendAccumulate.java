package com.valletro.struc.warrant;

import java.io.Serializable;

/**
 * DivAccumulate option data for warrant pricing
 * 
 */
public class X_DividendAccumulate implements Serializable {
	
	/**
	 * Has no fields; being the X_DA payload is its only information.
	 */
	public X_DividendAccumulate(){
	}

}
