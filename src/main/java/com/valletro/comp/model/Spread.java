/*
 * Declares field IDs for a spread's code, price and value.
 */
package com.valletro.comp.model;

public interface Spread
{
	public static final int SPREAD_CODE = 1;
	public static final int SPREAD_PRICE = 100001;
	public static final int SPREAD_VALUE = 100002;

}
