/*
 * Serializable record of one CBBC's terms, kept in public mutable fields and filled in one go by
 * the single constructor. Object arguments such as the maturity and Dividend are stored by
 * reference, not copied. Any later change to them through another holder is therefore visible
 * here.
 */
package com.valletro.struc.cbbc;

import com.valletro.struc.warrant.Dividend;
import com.valletro.struc.warrant.WDateTime;

import java.io.Serializable;

public class CBBCInfo implements Serializable {
	
	/**
	 * These initial values are never seen from outside. The only constructor always overwrites
	 * yield and v.
	 */
	public double yield = 0.0;
	public double v = 35.0;
	
	public String cbbc_symbol;
	public int cbbc_id;
	public String stock_symbol;
	public int stock_id;
	public String cbbc_type_id;
	public String issuer;
	public String nature;
	
	// European or American
	public String type;
	public double strike;
	public WDateTime maturity;
	
	public double entitlement_ratio;
	public int lot_size;
	public double gearing;
	public double converson_cost;
	
	public Dividend div;
	
	// CBBC Currency
	public String currency;
	
	// underlying market currency
	public String underlying_currency;
	
	// KO/KI level
	public double call_level;
	
	public WDateTime last_trade_date;
	
	public double hist_vol_30;
	
	public WDateTime listing_date;
	
	/**
	 * The parameter order differs from the field order, with issuer before cbbcTypeID. Both are
	 * Strings, so passing them swapped compiles and stores them in the wrong fields. No argument
	 * is checked for null or range.
	 */
	public CBBCInfo(String cbbc_symbol,
			int cbbc_id,
			String stock_symbol,
			int stock_id,
			String issuer,
			String cbbcTypeID,
			String nature,
			String type,
			double strike,
			WDateTime maturity,
			
			double entitlement_ratio,
			int lot_size,
			double gearing,
			double conversion_cost,
			
			Dividend div,
			
			double yield,
			double v,
			String currency,
			String underlying_currency,
	
			double call_level,
			
			WDateTime last_trade_date,
			
			double hist_vol_30,
			
			WDateTime listing_date)
	{
		this.cbbc_symbol = cbbc_symbol;
		this.cbbc_id = cbbc_id;
		this.stock_symbol = stock_symbol;
		this.stock_id = stock_id;
		this.cbbc_type_id = cbbcTypeID;
		this.issuer = issuer;
		this.nature = nature;
		this.type = type;
		this.strike = strike;
		this.maturity = maturity;
		
		this.entitlement_ratio = entitlement_ratio;
		this.lot_size = lot_size;
		this.gearing = gearing;
		// The conversion_cost parameter lands in the field spelled converson_cost, which is the
		// name readers must use.
		this.converson_cost = conversion_cost;
		
		this.div = div;
		this.yield = yield;
		this.v = v;
		
		this.currency = currency;
		this.underlying_currency = underlying_currency;

		this.call_level = call_level;
		
		this.last_trade_date = last_trade_date;
		
		this.hist_vol_30 = hist_vol_30;
		
		this.listing_date = listing_date;
	}
}
