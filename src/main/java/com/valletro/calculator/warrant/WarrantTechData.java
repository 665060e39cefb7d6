/*
 * Holds one warrant's calculated figures as a mutable record that callers reuse.
 * WarrantModel.EuropeanOption and WarrantCal's empty-result path both call clear() and then the
 * setters, and WarrantCal sets the warrant code last, because clear() would blank it. Neither path
 * sets theta or vega, so those stay zero from clear().
 */
package com.valletro.calculator.warrant;

public class WarrantTechData
{
	private String sWarrant_id = "";
	/**
	 * Stored as a percentage: EuropeanOption stores the solved or simulated volatility times 100,
	 * so 0.25 is kept as 25.
	 */
	private double impVol = 0;
	private double delta = 0;
	/**
	 * Gearing times delta; with a gearing of 20 and a delta of 0.5 it is 10.
	 */
	private double effective_gearing = 0;
	private double conversion_cost = 0;
	/**
	 * Whole days from the pricing date to maturity; the empty result clamps it at zero for expired
	 * warrants.
	 */
	private long days_to_maturity = 0;
	/**
	 * Percentage of spot; for a call it is (spot - strike) / spot * 100, so a spot of 100 and a
	 * strike of 90 give 10.
	 */
	private double moneyness = 0;
	/**
	 * Percentage distance from spot to the conversion cost, where the conversion cost is strike
	 * plus, for a put strike minus, price times conversion ratio.
	 */
	private double premium = 0;
	/**
	 * Spot over conversion ratio times warrant price, e.g. 100 / (10 * 0.5) = 20; it is zero when
	 * the warrant price or ratio is zero.
	 */
	private double gearing = 0;
	private double theta = 0;
	private double vega = 0;
	/**
	 * Fixed and shared by all instances; clear() does not reset it and no setter changes it.
	 */
	private static final long total_days = 200;
	/**
	 * Model price per warrant: EuropeanOption divides the option value by the conversion ratio.
	 */
	private double p = 0;

	public WarrantTechData()
	{
		this.impVol = 0;
		this.delta = 0;
		this.p = 0;
		this.effective_gearing = 0;
		this.conversion_cost = 0;
		this.days_to_maturity = 0;
		this.moneyness = 0;
		this.premium = 0;
		this.gearing = 0;
		this.theta = 0;
		this.vega = 0;
	}

	/**
	 * This constructor leaves the warrant code at its empty initial value.
	 */
	public WarrantTechData(double impVol, double delta, double p, double effectiveGearing, int daysToMaturity, double moneyness, double conversionCost, double premium, double gearing,
			double theta, double vega)
	{
		this.impVol = impVol;
		this.delta = delta;
		this.p = p;
		this.effective_gearing = effectiveGearing;
		this.conversion_cost = conversionCost;
		this.days_to_maturity = daysToMaturity;
		this.moneyness = moneyness;
		this.premium = premium;
		this.gearing = gearing;
		this.theta = theta;
		this.vega = vega;
	}

	/**
	 * Also blanks the warrant code, so any code must be set after clearing, not before.
	 */
	public void clear()
	{
		this.sWarrant_id = "";
		this.impVol = 0;
		this.delta = 0;
		this.p = 0;
		this.effective_gearing = 0;
		this.conversion_cost = 0;
		this.days_to_maturity = 0;
		this.moneyness = 0;
		this.premium = 0;
		this.gearing = 0;
		this.theta = 0;
		this.vega = 0;
	}

	public double getConversionCost()
	{
		return conversion_cost;
	}

	public long getDaysToMaturity()
	{
		return days_to_maturity;
	}

	public double getDelta()
	{
		return delta;
	}

	public double getEffectiveGearing()
	{
		return effective_gearing;
	}

	public double getGearing()
	{
		return gearing;
	}

	public double getImpVol()
	{
		return impVol;
	}

	public double getMoneyness()
	{
		return moneyness;
	}

	public double getP()
	{
		return p;
	}

	public double getPremium()
	{
		return premium;
	}

	public double getTheta()
	{
		return theta;
	}

	public long getTotalDays()
	{
		return total_days;
	}

	public double getVega()
	{
		return vega;
	}

	public String getWarrantCode()
	{
		return sWarrant_id;
	}

	public void setConversionCost(double conversion_cost)
	{
		this.conversion_cost = conversion_cost;
	}

	public void setDaysToMaturity(long days_to_maturity)
	{
		this.days_to_maturity = days_to_maturity;
	}

	public void setDelta(double delta)
	{
		this.delta = delta;
	}

	public void setEffectiveGearing(double effective_gearing)
	{
		this.effective_gearing = effective_gearing;
	}

	public void setGearing(double gearing)
	{
		this.gearing = gearing;
	}

	public void setImpVol(double impVol)
	{
		this.impVol = impVol;
	}

	public void setMoneyness(double moneyness)
	{
		this.moneyness = moneyness;
	}

	public void setP(double p)
	{
		this.p = p;
	}

	public void setPremium(double premium)
	{
		this.premium = premium;
	}

	public void setTheta(double theta)
	{
		this.theta = theta;
	}

	public void setVega(double vega)
	{
		this.vega = vega;
	}

	public void setWarrantCode(String sWarrant_id)
	{
		this.sWarrant_id = sWarrant_id;
	}

	/**
	 * Lists one figure per line, then conversion cost, the fixed day count, theta and vega
	 * together on the last line; the warrant code is not included.
	 */
	@Override
	public String toString()
	{
		StringBuilder oStringBuilder = new StringBuilder();
		oStringBuilder.append("this.impVol = ");
		oStringBuilder.append(this.impVol);
		oStringBuilder.append(" ");
		oStringBuilder.append("\n");
		oStringBuilder.append("this.delta = ");
		oStringBuilder.append(this.delta);
		oStringBuilder.append(" ");
		oStringBuilder.append("\n");
		oStringBuilder.append("this.p = ");
		oStringBuilder.append(this.p);
		oStringBuilder.append(" ");
		oStringBuilder.append("\n");
		oStringBuilder.append("this.effective_gearing = ");
		oStringBuilder.append(this.effective_gearing);
		oStringBuilder.append(" ");
		oStringBuilder.append("\n");
		oStringBuilder.append("this.days_to_maturity = ");
		oStringBuilder.append(this.days_to_maturity);
		oStringBuilder.append(" ");
		oStringBuilder.append("\n");
		oStringBuilder.append("this.premium = ");
		oStringBuilder.append(this.premium);
		oStringBuilder.append(" ");
		oStringBuilder.append("\n");
		oStringBuilder.append("this.gearing = ");
		oStringBuilder.append(this.gearing);
		oStringBuilder.append(" ");
		oStringBuilder.append("\n");
		oStringBuilder.append("this.moneyness = ");
		oStringBuilder.append(this.moneyness);
		oStringBuilder.append(" ");
		oStringBuilder.append("\n");
		oStringBuilder.append("\n");
		oStringBuilder.append("this.conversion_cost = ");
		oStringBuilder.append(this.conversion_cost);
		oStringBuilder.append(" this.total_days = ");
		oStringBuilder.append(WarrantTechData.total_days);
		oStringBuilder.append(" this.theta = ");
		oStringBuilder.append(this.theta);
		oStringBuilder.append(" this.vega = ");
		oStringBuilder.append(this.vega);
		return oStringBuilder.toString();
	}


}
