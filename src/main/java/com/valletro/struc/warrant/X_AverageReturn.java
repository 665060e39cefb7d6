package com.valletro.struc.warrant;

import java.io.Serializable;

/**
 * X_AR A class to store the Exotic option AverageReturn's parameters.
 * 
 */
public class X_AverageReturn implements Serializable{
	/**
	 * Has no fields; being the X_AR payload is its only information.
	 */
	public X_AverageReturn(){}
}
