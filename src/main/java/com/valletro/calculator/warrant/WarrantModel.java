package com.valletro.calculator.warrant;

import app.model3.ItemList;

/**
 * Calculates theoretical warrant values using the Black-Scholes model and a binomial tree.
 */
public class WarrantModel
{
	static final String TYPE_CALL = "Call";
	static final String TYPE_PUT = "Put";
	static final String FUNC_PRICE = "P";
	static final String FUNC_IMP_VOL = "I";
	static final double DAYS_PER_YEAR = 365.0;
	static final String FUNC_P = "P";
	static final String FUNC_D = "D";
	static final String FUNC_G = "G";
	static final String FUNC_T = "T";
	/**
	 * Sentinel for "could not compute". Several methods return -999999.0 instead, so callers must
	 * check both signs.
	 */
	static final double ERR_RETURN = 999999.0;
	/**
	 * 6.283185307179586 is 2π. Its root's reciprocal is the standard normal density's constant
	 * factor, computed once.
	 */
	private static final double g_SN_denominator_reciprocal = 1 / Math.sqrt(6.283185307179586);

	/**
	 * Call adds and put subtracts: 10 + 2 * 0.5 = 11 for a call. Any other type returns -999999.0.
	 * sType must not be null.
	 */
	public static double calConversionCost(double dConv, double dSpot, double dWarrPrice, String sType)
	{
		if (sType.equalsIgnoreCase(TYPE_CALL))
		{
			return dConv + dSpot * dWarrPrice;
		}
		else if (sType.equalsIgnoreCase(TYPE_PUT))
		{
			return dConv - dSpot * dWarrPrice;
		}
		else
		{
			return -999999.0;
		}
	}


	/**
	 * Result is in percent of the underlying. Strike 90 with underlying 100 gives 10.0 for a call
	 * and -10.0 for a put. A zero underlying price yields an infinite or NaN result.
	 */
	public static double calMoneynessPct(double dWarrStrike, double dUndPrice, String sType)
	{
		double dLog;
		if (sType.equalsIgnoreCase(TYPE_CALL))
		{
			dLog = dUndPrice - dWarrStrike;
		}
		else if (sType.equalsIgnoreCase(TYPE_PUT))
		{
			dLog = dWarrStrike - dUndPrice;
		}
		else
		{
			return -999999.0;
		}
		return dLog / dUndPrice * 100.0;
	}

	public static double calVega(double dSpot, double dWarrStrike, double dVol, double dTimeYrs, double dRiskFree, double dDivYield, double dVegaProb1, double dVegaProb2, double dVegaDenom)
	{
		return dSpot * Math.sqrt(dRiskFree) * sndf(dDivYield) / dVegaProb2 / dVegaDenom;
	}

	public static double calTheta(double dSpot, double dWarrStrike, double dVol, double dTimeYrs, double dRiskFree, double dDivYield, double dThetaProbRef1, double dThetaProbRef2,
			double dThetaDenom)
	{
		return (dSpot * dTimeYrs * sndf(dDivYield) * -1.0 / (Math.sqrt(dRiskFree) * 2.0) - dWarrStrike * dVol * Math.exp(-dVol * dRiskFree) * cndf(dThetaProbRef1))
				/ dThetaProbRef2 / 365.0 / dThetaDenom * 100.0;
	}

	// -------------------------------------------------------------------------
	// Warrant Price or Implied Volatility (zero dividend)
	// Black-Scholes
	// -------------------------
	// dWPL as Sp = W (i.e. Assume W is given)
	// sWrtsPriceCalcType is the function, e.g. P, I
	// -------------------------
	public static double EuropeanOption(long tStart, long tExpire, double dSpot, double dWarrStrike, double dRiskFree, ItemList oDivList, double dBorrowCost, double dVol, String sType,
			double dWPL, boolean bLiveData, String sWrtsPriceCalcType)
	{
		double W; //Warrant Price

		// Zero dates, spot or strike, or a negative rate, return 999999.0 before any log or
		// division is attempted.
		if (tStart == 0 || tExpire == 0 || dSpot == 0 || dWarrStrike == 0 || dRiskFree < 0)
		{
			return (W = 999999.0);
		}

		if (sWrtsPriceCalcType.equalsIgnoreCase(FUNC_PRICE))
		{
			return (W = BlackScholes(tStart, tExpire, dSpot, dWarrStrike, dRiskFree, oDivList, dBorrowCost, dVol, sType, bLiveData));
		}
		else if (sWrtsPriceCalcType.equalsIgnoreCase(FUNC_IMP_VOL))
		{
			return (W = impVolBlackScholes(tStart, tExpire, dWPL, dSpot, dWarrStrike, dRiskFree, oDivList, dBorrowCost, sType, bLiveData));
		}
		else
		{
			return (W = 999999.0);
		}
	}

	// -------------------------------------------------------------------------
	// Warrant technical data based on Black-Scholes model for European style
	// -------------------------
	// dWPL        : Warrant price
	// dConvRatio  : Conversion ratio
	// bSimulated  : use dImpVol as given instead of solving for it
	// -------------------------
	public static WarrantTechData EuropeanOption(WarrantTechData oTech, long tStart, long tExpire, double dSpot, double dWarrStrike, double dRiskFree, ItemList oDivList,
			double dBorrowCost, double dVol, String sType, double dWPL, boolean bLiveData, double dConvRatio, boolean bSimulated, double dImpVol)
	{
		// This overload signals bad input with null and leaves oTech untouched, unlike the double
		// overload's 999999.0.
		if (tStart == 0 || tExpire == 0 || dSpot == 0 || dWarrStrike == 0 || dRiskFree < 0)
		{
			return null;
		}

		// Equals dSpot, since the dividend adjustment returns the spot price as is.
		double dSping = BlackScholes_SpotMinusDividendValue(tStart, tExpire, dSpot, dRiskFree, oDivList, bLiveData);
		if (!bSimulated)
		{
			// Matches the market price per underlying unit: warrant price 0.25 with ratio 10 is
			// matched as 2.5.
			dImpVol = impVolBlackScholes_S_Minus_Div(tStart, tExpire, dWPL * dConvRatio, dSping, dWarrStrike, dRiskFree, oDivList, dBorrowCost, sType, bLiveData);
		}
		// tStart and tExpire are day numbers. 91 days gives 91 / 365 ≈ 0.249 years. Equal dates
		// make VsT zero, so dD1 becomes infinite or NaN.
		long nDays = tExpire - tStart;
		int nDayToMa = (int) nDays;
		double dTimeYrs = nDays / DAYS_PER_YEAR;
		double dVolSq = dImpVol * dImpVol;
		double dSqrtT = Math.sqrt(dTimeYrs);
		double dD1Num = Math.log(dSping / dWarrStrike) + (dRiskFree - dBorrowCost + dVolSq * 0.5) * dTimeYrs;
		double VsT = dSqrtT * dImpVol;
		double dD1 = dD1Num / VsT;
		double dD2 = dD1 - VsT;
		double dDelta;
		double dPrice;
		double dMoneyness;
		double dConversionCost;
		double dPremium;
		if (sType.equalsIgnoreCase(TYPE_CALL))
		{
			dDelta = cndf(dD1);
			dPrice = dSping * dDelta * Math.exp(-dBorrowCost * dTimeYrs) - Math.exp(-dRiskFree * dTimeYrs) * dWarrStrike * cndf(dD2);
			dMoneyness = (dSpot - dWarrStrike) / dSpot * 100.0;
			dConversionCost = dWarrStrike + dWPL * dConvRatio;
			dPremium = (dConversionCost - dSpot) / dSpot * 100.0;
		}
		else if (sType.equalsIgnoreCase(TYPE_PUT))
		{
			dDelta = cndf(dD1) - 1.0;
			dPrice = -dSping * cndf(-dD1) * Math.exp(-dBorrowCost * dTimeYrs) + Math.exp(-dRiskFree * dTimeYrs) * dWarrStrike * cndf(-dD2);
			dMoneyness = (dWarrStrike - dSpot) / dSpot * 100.0;
			dConversionCost = dWarrStrike - dWPL * dConvRatio;
			dPremium = (dSpot - dConversionCost) / dSpot * 100.0;
		}
		else
		{
			dMoneyness = -999999.0;
			dPremium = -999999.0;
			dConversionCost = 0.0;
			dPrice = 0.0;
			dDelta = 0.0;
		}
		// Spot 100, price 0.25 and ratio 10 give 100 / 2.5 = 40. A zero warrant price gives 0
		// rather than dividing.
		double dGearing = dWPL != 0.0 ? dSpot / (dWPL * dConvRatio) : 0.0;
		// Theta and vega are not set below, so clear() leaves them at 0.
		oTech.clear();
		// Stored in percent: a solved volatility of 0.25 becomes 25.0.
		oTech.setImpVol(dImpVol * 100.0);
		oTech.setDelta(dDelta);
		oTech.setPremium(dPremium);
		// Converts the per-unit model price back to one warrant: 2.5 / 10 = 0.25.
		oTech.setP(dPrice / dConvRatio);
		// Gearing 40 and delta 0.5 give 20. For puts delta is negative, so this is negative too.
		oTech.setEffectiveGearing(dGearing * dDelta);
		oTech.setDaysToMaturity(nDayToMa);
		oTech.setMoneyness(dMoneyness);
		oTech.setConversionCost(dConversionCost);
		oTech.setGearing(dGearing);
		return oTech;
	}

	// -------------------------------------------------------------------------
	// Delta, Gamma and Theta
	// Binomial Tree
	// -------------------------
	// sWrtsPriceCalcType is the function, e.g. D, G, T
	// -------------------------
	public static double Binomial(long tStart, long tExpire, double dSpot, double dWarrStrike, double dRiskFree, ItemList oDivList, double dBorrowCost, double dVol, String sType,
			boolean bLiveData, String sWrtsPriceCalcType, int nSteps)
	{
		double W;

		double dSign; // Put/Call Sign
		double W0[]; // lattice buffer, zero-filled and not used in the calculation
		// Contract Terms
		double dTimeYrs; // length of one time step, in years
		double dTimeStep; // in years
		// Tree Variables
		double dNodeE;
		double dC0_D, dC0_U;
		double dC00 = 0;
		double dGreekRefDelta1;
		// Price Simulation Variables
		double dS, dK, dT, dR, dD, dV;
		// Binomial Tree Variables
		double dU, dP_U, dP_D, dDiscountOneStep;
		int nLattesOfST = 0;
		int nLlatesOfStValue = 0;
		// Check Input
		if (!sType.equalsIgnoreCase(TYPE_CALL) && !sType.equalsIgnoreCase(TYPE_PUT))
		{
			return -999999.0;
		}
		dSign = sType.equalsIgnoreCase(TYPE_CALL) ? 1.0 : -1.0;

		// Length of one step in years: 100 days over 50 steps is 100 / 18250. The tree reads S0[2]
		// below, so nSteps must be at least 2.
		dTimeYrs = (tExpire - tStart) / (nSteps * DAYS_PER_YEAR);

		dS = dSpot;
		dK = dWarrStrike;
		dT = dTimeYrs;
		dR = dRiskFree;
		dD = dBorrowCost;
		dV = dVol;
		// -----------------------------------------------------------------------------
		// Standard Binomial Tree
		// -----------------------------------------------------------------------------
		// Step 1
		dTimeStep = dT;
		nLattesOfST = nSteps + 1;
		W0 = new double[nLattesOfST];
		for (int i = 0; i < nLattesOfST; i++)
		{
			W0[i] = 0;
		}
		// This growth factor is used only for the up probability. It is overwritten with the
		// one-step discount right after, so the order of these lines matters.
		dDiscountOneStep = Math.exp((dR - dD) * dTimeStep);

		dU = Math.exp(dV * Math.sqrt(dTimeStep)); // how much the price jumps up
		// Using 1 / up as the down factor makes the tree recombine. At the last step, node i sits
		// at S * d^(n - 2i), from S * d^n up to S * u^n.
		dNodeE = 1 / dU; // how much the price jumps down
		dP_U = (dDiscountOneStep - dNodeE) / (dU - dNodeE); // probability of jumping up
		dP_D = 1 - dP_U; // probability of jumping down
		dDiscountOneStep = Math.exp(-dR * dTimeStep);

		// Set for the last time step
		nLlatesOfStValue = nSteps + 1;
		double S0[] = new double[nLlatesOfStValue];
		for (int i = 0; i < nLlatesOfStValue; i++)
		{
			S0[i] = 0;
		}

		for (int i = 0; i < nLlatesOfStValue; i++)
		{
			// Payoff at maturity. dSign flips strike and spot so one formula serves both call and
			// put.
			S0[i] = Math.max(dSign * (dS * (Math.pow(dNodeE, nSteps - i * 2))) - dSign * dK, 0);
		}

		// Rolls back layer by layer, taking the larger of early exercise and the discounted
		// expectation. It stops at layer 2, so S0[0..2] still hold layer-2 values for the greeks.
		for (int i = nSteps - 1; i >= 2; --i)
		{
			for (int j = 0; j <= i; j++)
			{
				S0[j] = Math.max(dSign * (dS * Math.pow(dNodeE, i - j * 2)) - dSign * dK, (S0[j + 1] * dP_U + S0[j] * dP_D) * dDiscountOneStep);
			}
		}
		// Down node of layer 1, then floored at immediate exercise at S * d.
		dC0_D = (S0[1] * dP_U + S0[0] * dP_D) * dDiscountOneStep;
		dC0_D = Math.max((dS * dNodeE - dK) * dSign, dC0_D);
		// Up node of layer 1 (floored at exercise at S * u), then folded with dC0_D into the root,
		// which is floored at exercise at S.
		dC0_U = Math.max((dS / dNodeE - dK) * dSign, dDiscountOneStep * (S0[2] * dP_U + S0[1] * dP_D));
		dC00 = (dC0_U * dP_U + dP_D * dC0_D) * dDiscountOneStep;
		dC00 = Math.max((dS - dK) * dSign, dC00);
		// -----------------------------------------------------------------------------
		// Calculates /Returns various greek variables
		// -----------------------------------------------------------------------------
		dGreekRefDelta1 = dS * (dU - dNodeE);
		if (sWrtsPriceCalcType.equalsIgnoreCase(FUNC_D))
		{
			return (W = (dC0_U - dC0_D) / (dGreekRefDelta1));
		}
		else if (sWrtsPriceCalcType.equalsIgnoreCase(FUNC_G))
		{
			return (W = 0.01 * dS * (((S0[2] - S0[1]) / ((Math.pow(dU, 2) - 1) * dS)) - (S0[1] - S0[0]) / ((1 - Math.pow(dNodeE, 2)) * dS)) / (0.5 * dS * (Math.pow(dU, 2) - Math
					.pow(dNodeE, 2))));
		}
		else if (sWrtsPriceCalcType.equalsIgnoreCase(FUNC_T))
		{
			// Middle node of layer 2 minus the root value, divided by twice the step length in days.
			return (W = ((S0[1] - dC00) / (2.0 * dTimeStep * DAYS_PER_YEAR)));
		}
		else if (sWrtsPriceCalcType.equalsIgnoreCase(FUNC_P))
		{
			return (W = dC00);
		}
		else
		{
			return 0.0;
		}
	}

	public static double AmericanOption(long tStart, long tExpire, double dSpot, double dWarrStrike, double dRiskFree, ItemList oDivList, double dBorrowCost, double dVol, String sType,
			double dWPL, boolean bLiveData, String sWrtsPriceCalcType, int nSteps)
	{
		double W;
	
		if (tStart == 0 || tExpire == 0 || dSpot == 0 || dWarrStrike == 0 || dRiskFree < 0)
		{
			return (W = ERR_RETURN);
		}

		// American style computes only implied volatility; a price request returns ERR_RETURN.
		if (sWrtsPriceCalcType.equalsIgnoreCase(FUNC_PRICE))
		{
			// price is not calculated for American style
			return (W = ERR_RETURN);
		}
		else if (sWrtsPriceCalcType.equalsIgnoreCase(FUNC_IMP_VOL))
		{
			return (W = impVolBinomial(tStart, tExpire, dWPL, dSpot, dWarrStrike, dRiskFree, oDivList, dBorrowCost, sType, bLiveData, sWrtsPriceCalcType, nSteps));
		}
		else
		{
			return (W = ERR_RETURN);
		}
	}

	// -------------------------------------------------------------------------
	// Calculates Warrant Price based on Black-Scholes model for European style
	// -------------------------
	public static double BlackScholes(long tStart, long tExpire, double dSpotPrice, double dWarrStrike, double dRiskFree, ItemList oDivList, double dBorrowCost, double dVol, String sType,
			boolean bLiveData)
	{
		double dSping, dPidy;
		dSping = BlackScholes_SpotMinusDividendValue(tStart, tExpire, dSpotPrice, dRiskFree, oDivList, bLiveData);
		dPidy = BlackScholes_S_MinusDiv(tStart, tExpire, dSping, dWarrStrike, dRiskFree, dBorrowCost, dVol, sType);
		return dPidy;
	}

	// -------------------------------------------------------------------------
	// Spot Minus Dividend Present Value
	// -------------------------------------------------------------------------
	// Dividends are currently not deducted: the spot price is returned as is.
	// -------------------------
	public static double BlackScholes_SpotMinusDividendValue(long tStart, long tExpire, double dSpotPrice, double dRiskFree, ItemList oDivList, boolean bLiveData)
	{
		// All other arguments are ignored, so every dSping in this class equals the spot it was
		// given.
		return dSpotPrice;
	}

	// -------------------------------------------------------------------------
	//  Calculates Warrant Price based on Black-Scholes model
	// -------------------------
	//  dTimeYrs   : Time to maturity, in years
	//  dSping     : Dividend Adjusted Underlying Price
	//  sType      : Call / Put
	// -------------------------
	public static double BlackScholes_S_MinusDiv(double dTimeYrs, double dSping, double dWarrStrike, double dRiskFree, double dBorrowCost, double dVol, String sType)
	{
		double dWarPrice;
		double nd1, nd2;
		double cnd1;

		double dD1, dD2;
		double VsT;
		VsT = Math.sqrt(dTimeYrs) * dVol;
		// A zero dVol or dTimeYrs makes VsT zero, so dD1 becomes infinite or NaN.
		dD1 = (Math.log(dSping / dWarrStrike) + (dRiskFree - dBorrowCost + dVol * dVol * 0.5) * dTimeYrs) / VsT;
		dD2 = dD1 - VsT;

		// call
		if (sType.equalsIgnoreCase(TYPE_CALL))
		{
			nd1 = dSping * cndf(dD1) * Math.exp(-dBorrowCost * dTimeYrs);
			nd2 = Math.exp(-dRiskFree * dTimeYrs) * dWarrStrike * cndf(dD2);
			dWarPrice = nd1 - nd2;
		}
		// put
		else if (sType.equalsIgnoreCase(TYPE_PUT))
		{
			cnd1 = cndf(-dD1);
			nd1 = -dSping * cnd1 * Math.exp(-dBorrowCost * dTimeYrs);
			nd2 = Math.exp(-dRiskFree * dTimeYrs) * dWarrStrike * cndf(-dD2);
			dWarPrice = nd1 + nd2;
		}
		else
			dWarPrice = -999999.0;

		return dWarPrice;
	}

	// -------------------------------------------------------------------------
	//  Calculates Warrant Price based on Black-Scholes model, time given as start and expiry day
	// -------------------------
	public static double BlackScholes_S_MinusDiv(long tStart, long tExpire, double dSping, double dWarrStrike, double dRiskFree, double dBorrowCost, double dVol, String sType)
	{
		// Converts the day span to years: 73 days gives 0.2.
		return BlackScholes_S_MinusDiv((tExpire - tStart) / DAYS_PER_YEAR, dSping, dWarrStrike, dRiskFree, dBorrowCost, dVol, sType);
	}

	//--------------------------------------------------------------
	// Standard Normal Density Function
	//--------------------------------------------------------------
	private static double sndf(double x)
	{
		return Math.exp(-x * x * 0.5) * g_SN_denominator_reciprocal;
	}

	//--------------------------------------------------------------
	// Cumulative Normal Distribution Function
	//--------------------------------------------------------------
	private static double cndf(double x)
	{
		double b1, b2, b3, b4, b5;
		double p, k1;

		b1 = 0.319381530;
		b2 = -0.356563782;
		b3 = 1.781477937;
		b4 = -1.821255978;
		b5 = 1.330274429;
		p = 0.231641900;
		k1 = 1.0 / (1.0 + p * Math.abs(x));
		if (x <= 0)
			return 1.0 - (1.0 - sndf(x) * (b1 * k1 + b2 * Math.pow(k1, 2.0) + b3 * Math.pow(k1, 3.0) + b4 * Math.pow(k1, 4.0) + b5 * Math.pow(k1, 5.0)));
		else
			return 1.0 - sndf(x) * (b1 * k1 + b2 * Math.pow(k1, 2.0) + b3 * Math.pow(k1, 3.0) + b4 * Math.pow(k1, 4.0) + b5 * Math.pow(k1, 5.0));
	}

	// -------------------------------------------------------------------------
	//  Calculates Warrant Implied Volatility based on Black-Scholes model for European style
	// -------------------------
	public static double impVolBlackScholes(long tStart, long tExpire, double dPWeighted, double dSpot, double dWarrStrike, double dRiskFree, ItemList oDivList, double dBorrowCost,
			String sType, boolean bLiveData)
	{
		double Wpidy;
		double dSping;
		dSping = BlackScholes_SpotMinusDividendValue(tStart, tExpire, dSpot, dRiskFree, oDivList, bLiveData);
		Wpidy = impVolBlackScholes_S_Minus_Div(tStart, tExpire, dPWeighted, dSping, dWarrStrike, dRiskFree, oDivList, dBorrowCost, sType, bLiveData);

		return Wpidy;
	}

	// -------------------------------------------------------------------------
	//  Calculates Warrant Implied Volatility based on Black-Scholes model for European style
	//  This function uses the secant method, falling back to bisection.
	// -------------------------
	//  dRpWeighted   : Price (weighted price /Conv*PMkt)
	//  dSping        : Dividend Adjusted Underlying Price
	// -------------------------
	public static double impVolBlackScholes_S_Minus_Div(long tStart, long tExpire, double dRpWeighted, double dSping, double dWarrStrike, double dRiskFree, ItemList oDivList,
			double dBorrowCost, String sType, boolean bLiveData)
	{
		// Brackets the volatility, then tries up to 10 secant steps, then falls back to bisection
		// on the original bracket.
		double dTimeYrs = (tExpire - tStart) / DAYS_PER_YEAR;
		// calc imp vol bounds : lower band : least vol
		double dImpVol1, dImpVol2, dImpVol, dImpVolLowerBound, dImpVolUpperBound;
		double dRp1, dRp2, dRp1_minus_Rpwgt, dRp2_minus_Rpwgt, dRp_minus_Rpwgt, dVegaDen;
		int i;
		dImpVolLowerBound = 0.0001;
		dRp1 = BlackScholes_S_MinusDiv(dTimeYrs, dSping, dWarrStrike, dRiskFree, dBorrowCost, dImpVolLowerBound, sType);
		// If even a 0.0001 volatility prices above the market, no root exists in the bracket, and
		// 0.0 is returned.
		if (dRp1 > dRpWeighted)
			return 0.0;

		// calc imp vol bounds: upper band
		// double the upper bound until its price reaches the weighted price
		dImpVolUpperBound = 0.30;
		dRp2 = BlackScholes_S_MinusDiv(dTimeYrs, dSping, dWarrStrike, dRiskFree, dBorrowCost, dImpVolUpperBound, sType);
		// Doubling 0.30 passes 1e10 after 35 steps (0.3 * 2^35 ≈ 1.03e10), so at most 35 doublings
		// run before giving up.
		while (dRp2 < dRpWeighted)
		{
			dImpVolUpperBound = 2 * dImpVolUpperBound;
			dRp2 = BlackScholes_S_MinusDiv(dTimeYrs, dSping, dWarrStrike, dRiskFree, dBorrowCost, dImpVolUpperBound, sType);
			// give up once the upper bound exceeds 10000000000.0
			if (dImpVolUpperBound > 10000000000.0)
				return ERR_RETURN;
		}
		int maxIter = 1000;
		double iVolEpsilon = 0.00001;

		// Secant Approach
		// -------------------------------------------
		dRp1_minus_Rpwgt = BlackScholes_S_MinusDiv(dTimeYrs, dSping, dWarrStrike, dRiskFree, dBorrowCost, dImpVolLowerBound, sType) - dRpWeighted;
		dRp2_minus_Rpwgt = BlackScholes_S_MinusDiv(dTimeYrs, dSping, dWarrStrike, dRiskFree, dBorrowCost, dImpVolUpperBound, sType) - dRpWeighted;
		dImpVol1 = dImpVolLowerBound;
		dImpVol2 = dImpVolUpperBound;
		// Secant iterates may leave the bracket. The bounds are untouched here, so the bisection
		// below still starts from the valid bracket.
		for (i = 0; i < 10; i++)
		{
			// first derivative
			dVegaDen = (dRp2_minus_Rpwgt - dRp1_minus_Rpwgt) / (dImpVol2 - dImpVol1);
			// A flat secant line would divide by zero, so control drops to bisection.
			if (dVegaDen == 0)
				break;

			dImpVol = dImpVol2 - dRp2_minus_Rpwgt / dVegaDen;
			dRp_minus_Rpwgt = BlackScholes_S_MinusDiv(dTimeYrs, dSping, dWarrStrike, dRiskFree, dBorrowCost, dImpVol, sType) - dRpWeighted;
			//-----------------------------------------------------
			// check root
			//-----------------------------------------------------
			if (Math.abs(dRp_minus_Rpwgt) < iVolEpsilon)
				return dImpVol;

			dImpVol1 = dImpVol2;
			dImpVol2 = dImpVol;
			dRp1_minus_Rpwgt = dRp2_minus_Rpwgt;
			dRp2_minus_Rpwgt = dRp_minus_Rpwgt;
		}

		// Bisection Approach
		// -------------------------------------------
		for (i = 0; i < maxIter; i++)
		{
			dImpVol = 0.5 * (dImpVolLowerBound + dImpVolUpperBound);
			dRp_minus_Rpwgt = BlackScholes_S_MinusDiv(dTimeYrs, dSping, dWarrStrike, dRiskFree, dBorrowCost, dImpVol, sType) - dRpWeighted;

			// if imp vol is accurate enough, exit.
			if (Math.abs(dRp_minus_Rpwgt) < iVolEpsilon)
			{
				return dImpVol;
			}
			else if (dRp_minus_Rpwgt < 0)
			{
				dImpVolLowerBound = dImpVol;
			}
			else
			{
				dImpVolUpperBound = dImpVol;
			}
		}

		// Reached only if 1000 halvings never bring the price gap under the tolerance.
		return 999999.0;
	}

	// -------------------------------------------------------------------------
	// Calculates Warrant Implied Volatility based on Binomial Tree for American style
	// -------------------------
	public static double impVolBinomial(long tStart, long tExpire, double dPWeighted, double dSping, double dWarrStrike, double dRiskFree, ItemList oDivList, double dBorrowCost,
			String sType, boolean bLiveData, String sWrtsPriceCalcType, int nSteps)
	{
		double Wpidy;
		// calc imp vol bounds : lower band : least vol
		double dImpVol, dImpVolLowerBound, dImpVolUpperBound;
		double dRp1, dRp2, dRp_minus_Rpwgt;
		int i;

		// Starts at 0.10, higher than the 0.0001 used by the Black-Scholes search.
		dImpVolLowerBound = 0.10;
		dRp1 = Binomial(tStart, tExpire, dSping, dWarrStrike, dRiskFree, oDivList, dBorrowCost, dImpVolLowerBound, sType, bLiveData, "P", nSteps);
		if (dRp1 > dPWeighted)
		{
			// price at the lowest vol already exceeds the weighted price
			Wpidy = 0;
			return Wpidy;
		}

		// calc imp vol bounds: upper band
		// double the upper bound until its price reaches the weighted price
		dImpVolUpperBound = 0.30;
		dRp2 = Binomial(tStart, tExpire, dSping, dWarrStrike, dRiskFree, oDivList, dBorrowCost, dImpVolUpperBound, sType, bLiveData, FUNC_PRICE, nSteps);
		while (dRp2 < dPWeighted)
		{
			dImpVolUpperBound = 2 * dImpVolUpperBound;
			dRp2 = Binomial(tStart, tExpire, dSping, dWarrStrike, dRiskFree, oDivList, dBorrowCost, dImpVolUpperBound, sType, bLiveData, FUNC_PRICE, nSteps);
			//-------------------------------------------------
			// cannot find out imp vol ==> exit program
			//-------------------------------------------------
			if (dImpVolUpperBound > 10000000000.0)
				return ERR_RETURN;
		}

		// Only 100 halvings here, since each step prices a full tree.
		int maxIter = 100;
		double iVolEpsilon = 0.00001;

		// Bisection Approach
		for (i = 0; i < maxIter; i++)
		{
			dImpVol = 0.5 * (dImpVolLowerBound + dImpVolUpperBound);
			dRp_minus_Rpwgt = Binomial(tStart, tExpire, dSping, dWarrStrike, dRiskFree, oDivList, dBorrowCost, dImpVol, sType, bLiveData, FUNC_PRICE, nSteps) - dPWeighted;

			// if imp vol is accurate enough, exit.
			if (Math.abs(dRp_minus_Rpwgt) < iVolEpsilon)
				return dImpVol;
			if (dRp_minus_Rpwgt < 0)
			{
				dImpVolLowerBound = dImpVol;
			}
			else
			{
				dImpVolUpperBound = dImpVol;
			}
		}

		return 999999.0;
	}
}
