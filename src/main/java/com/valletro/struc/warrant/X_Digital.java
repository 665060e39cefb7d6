package com.valletro.struc.warrant;

import java.io.Serializable;

/**
 * X_DI A class to store the Exotic option Digital's parameters.
 * 
 */
public class X_Digital implements Serializable {
	
	/**
	 * Has no fields; being the X_DI payload is its only information.
	 */
	public X_Digital(){
	}
	
}
