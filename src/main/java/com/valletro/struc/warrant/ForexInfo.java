/*
 * Holds a forex identifier and symbol, and splits the symbol into a domestic and a foreign
 * currency.
 */
package com.valletro.struc.warrant;

import java.io.Serializable;

public class ForexInfo implements Serializable {

	public String domesticCurrency;
	public String foreignCurrency;
	public String symbol;
	public int forex_id;

	public ForexInfo(int forex_id, String symbol) {
		this.forex_id = forex_id;
		this.symbol = symbol;
		// The split is at the first '/': "USD/HKD" gives domestic "USD" and foreign "HKD". With a
		// null symbol, no slash, or a slash at index 0, both currencies stay null.
		if (symbol != null) {
			int pos = symbol.indexOf('/');
			if (pos > 0) {
				this.domesticCurrency = symbol.substring(0, pos);
				this.foreignCurrency = symbol.substring(pos + 1);
			}
		}
	}

}
