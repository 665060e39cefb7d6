package com.valletro.struc.warrant;

/**
 * X_DI A class to store the Exotic option Digital's parameters.
 * 
 */
public class X_Digital {
	
	/**
	 * Has no fields; being the X_DI payload is its only information.
	 */
	public X_Digital(){
	}
	
}
