/*
 * A public-field record of one warrant's terms, filled by one of two constructors that copy each
 * argument into its field. The first constructor takes an X_Warrant_Info and leaves
 * warrant_type_id null. The second takes a warrant type id and leaves x_warrantinfo null.
 * setXWarrant and setNormalWarrant change the extra info afterwards, and setNormalWarrant does so
 * by nulling it.
 */
package com.valletro.struc.warrant;

import java.io.Serializable;

public class WarrantInfo implements Serializable {

	 public String warrant_symbol;
	 public int warrant_id;
	 public String stock_symbol;
	 public int stock_id; 
	 public String warrant_type_id; 
	 public String issuer;
	 public String nature;
	 public String type;
	 public double strike;
	 public WDateTime maturity;
	 public double entitlement_ratio;
	 public int lot_size;
	 public double gearing;
	 public double converson_cost;
	 public double yield = 0.0;
	 /**
	  * Both constructors overwrite these defaults for yield and v.
	  */
	 public double v = 35.0;
	 public WDateTime listing_date;
	 public WDateTime last_trade_date;
	 public String currency;
	 public String underlying_currency;
	 public Dividend div;
	 /**
	  * Only the first constructor and setXWarrant assign this field.
	  */
	 public X_Warrant_Info x_warrantinfo = null;
	
	// constructor 
	public WarrantInfo(String warrant_symbol, int warrant_id,
					String stock_symbol, int stock_id,
					String issuer,
					String nature,
					String type,
					double strike, WDateTime maturity,
					double entitlement_ratio,
					int lot_size, double gearing, 
					double conversion_cost,
					Dividend div, 
					double yield, double v,
					String currency,
					String underlying_currency,
					X_Warrant_Info x_warrantinfo,
					WDateTime last_trade_date,
					WDateTime listing_date) {

		// Object arguments such as maturity, div and the dates are stored by reference, so later
		// changes the caller makes to them show through here.
		this.warrant_symbol = warrant_symbol;
		this.warrant_id = warrant_id;
		this.stock_symbol = stock_symbol;
		this.stock_id = stock_id;
		this.issuer = issuer;
		this.nature = nature;
		this.type = type;
		this.strike = strike;
		this.maturity = maturity;
		this.entitlement_ratio = entitlement_ratio;
		this.lot_size = lot_size;
		this.gearing = gearing;
		// The conversion_cost argument is stored in the field spelled converson_cost.
		this.converson_cost = conversion_cost;
		this.div = div;
		this.yield = yield;
		this.v = v;
		this.currency = currency;
		this.underlying_currency = underlying_currency;
		this.x_warrantinfo = x_warrantinfo;
		this.last_trade_date = last_trade_date;
		this.listing_date = listing_date;
	}
	
	/**
	 * The warrant type id sits between issuer and nature, so the argument order differs from the
	 * first constructor. x_warrantinfo keeps its null initializer.
	 */
	public WarrantInfo(String warrant_symbol, int warrant_id,
					String stock_symbol, int stock_id, 
					String issuer,
					String warrantTypeID, 
					String nature,
					String type,
					double strike, WDateTime maturity,
					double entitlement_ratio,
					int lot_size, double gearing, 
					double conversion_cost,
					Dividend div, 
					double yield, double v,
					String currency,
					String underlying_currency,
					WDateTime last_trade_date,
					WDateTime listing_date) {

		this.warrant_symbol = warrant_symbol;
		this.warrant_id = warrant_id;
		this.stock_symbol = stock_symbol;
		this.stock_id = stock_id;
		this.warrant_type_id = warrantTypeID; 
		this.issuer = issuer;
		this.nature = nature;
		this.type = type;
		this.strike = strike;
		this.maturity = maturity;
		this.entitlement_ratio = entitlement_ratio;
		this.lot_size = lot_size;
		this.gearing = gearing;
		this.converson_cost = conversion_cost;
		this.div = div;
		this.yield = yield;
		this.v = v;
		this.currency = currency;
		this.underlying_currency = underlying_currency;
		this.last_trade_date = last_trade_date;
		this.listing_date = listing_date;
	}
	
	public void setXWarrant(X_Warrant_Info xWarrantInfo) {
		this.x_warrantinfo = xWarrantInfo;
	}

	/**
	 * With x_warrantinfo null, the record no longer carries any extra warrant info.
	 */
	public void setNormalWarrant() {
		this.x_warrantinfo = null;
	}

}
