/*
 * Pricing and CBBC-figure routines, all static and with no state beyond constants. BlackScholes
 * prices a European option in closed form with a continuous dividend yield. Binomial walks a
 * recombining tree backward with early exercise and reads price, delta, gamma or theta from its
 * first nodes. The two impVol methods bisect on volatility over these pricers. The EuropeanOption
 * overload that takes a CBBCTechData is the one CBBCCal uses; it fills days, moneyness, conversion
 * cost, premium and gearing. Most failures are signalled by ERR_RETURN, its negative, or a null
 * result.
 */
package com.valletro.calculator.cbbc;

import app.model3.ItemList;

public class CBBCModel {

    final static double DAYS_PER_YEAR = 365.0;
    /**
     * Guards and failed searches return this value, while an unrecognised Call/Put type yields
     * -ERR_RETURN, so callers must check both signs.
     */
    final static double ERR_RETURN = 999999.0;
    /**
     * FUNC_PRICE and FUNC_P share the value P, so either one selects the price branch.
     */
    final static String FUNC_PRICE = "P";
    final static String FUNC_P     = "P";
    final static String FUNC_D     = "D";
    final static String FUNC_G     = "G";
    final static String FUNC_T     = "T";
    final static String FUNC_IMP_VOL = "I";
    final static String TYPE_CALL  = "Call";
    final static String TYPE_PUT   = "Put";

    /**
     * Precomputed 1/sqrt(2π), so sndf needs only one exp and one multiply.
     */
    private static final double g_SN_denominator_reciprocal = 1.0 / Math.sqrt(2 * Math.PI);

    //American Option
    public static double AmericanOption(final long trade_date, final long maturity_date, final double option_price, 
        final double exercise_price, final double interest_rate, final ItemList curveStrc, final double dividend_yield, 
        final double vol, final String option_type, final double und_price, final boolean monthly, final String func, int numberAmericanBinomialSteps)
    {
        // Only the implied-volatility request does any work. A price request, any other func, zero
        // dates or prices, or a negative rate all return ERR_RETURN.
        if (trade_date == 0 || maturity_date == 0 || option_price == 0 || exercise_price == 0 || interest_rate < 0)
            return ERR_RETURN;

        return func.equalsIgnoreCase(FUNC_PRICE) ? ERR_RETURN : 
            func.equalsIgnoreCase(FUNC_IMP_VOL) ? impVolBinomial(trade_date, maturity_date, und_price, option_price, exercise_price, interest_rate, curveStrc, dividend_yield, option_type, monthly, func, numberAmericanBinomialSteps) :
            ERR_RETURN;
    }

    public static double Binomial(final long trade_date, final long maturity_date, final double option_price, 
    final double und_price, final double interest_rate, final ItemList curveStrc, final double dividend_yield, 
    final double vol, final String option_type, final boolean monthly, final String func, int binomialTreeSteps)
    {
        // reverse is +1 for a call and -1 for a put, so max(reverse*(level - und_price), 0) gives
        // either payoff with one formula. In this method option_price is the tree's starting level
        // and und_price is the strike.
        double reverse = 0;
        if (option_type.equalsIgnoreCase(TYPE_CALL))
        {
            reverse = 1.0;
        }
        else if (option_type.equalsIgnoreCase(TYPE_PUT))
        {
            reverse = -1.0;
        }
        else
            return -ERR_RETURN;

        // length is the time step in years: the day span split into binomialTreeSteps equal steps.
        // For example, 365 days over 100 steps gives 0.01.
        double length = (maturity_date - trade_date) / (binomialTreeSteps * 365.0);
        int m = binomialTreeSteps + 1;
        double[] treePrice = new double[m];
        for (int i = 0; i < m; i++)
            treePrice[i] = 0.0;

        // The up and down factors are exp(±vol*sqrt(length)). pu is the risk-neutral chance of an
        // up move, growing at interest_rate less dividend_yield, and treeBack discounts one step.
        double temp = Math.exp((interest_rate - dividend_yield) * length);
        double u = Math.exp(Math.sqrt(length) * vol);
        double d = 1 / u;
        double delta = u - d;
        double pu = (temp - d) / delta;
        double pd = 1.0 - pu;
        double treeBack = Math.exp( -interest_rate * length);
        // one value per end node of the tree
        double[] option_value = new double[binomialTreeSteps + 1];
        for (int i = 0; i <= binomialTreeSteps; i++)
        {
            option_value[i] = 0.0;
            // End node i sits at option_price*d^(N-2i), running from d^N at i=0 up to u^N at i=N,
            // since d is 1/u.
            option_value[i] = Math.max(reverse * option_price * Math.pow(d, binomialTreeSteps-i*2) - reverse * und_price, 0);
        }

        int j, k;
        // Each node keeps the larger of exercising now and the discounted expected value, which
        // gives early exercise. The loop stops at step 2, leaving option_value[0..2] holding the
        // step-2 nodes read below, so at least 2 steps are required.
        for (j = binomialTreeSteps - 1; j >= 2; j--)
        {
            for (k = 0; k <= j; k++)
            {
                option_value[k] = Math.max(reverse * option_price * Math.pow(d, j-k*2) - reverse * und_price, (pu * option_value[k+1] + pd * option_value[k]) * treeBack);
            }
        }

        // the two nodes one step from the root, then the root itself
        double treePrice_p = Math.max((option_price * d - und_price) * reverse, (pu * option_value[1] + pd * option_value[0]) * treeBack);
        double treePrice_p_up2d = Math.max((option_price / d - und_price) * reverse, treeBack * (pu * option_value[2] + pd * option_value[1]));
        double root_price = Math.max(reverse * (option_price - und_price), (pu * treePrice_p_up2d + pd * treePrice_p) * treeBack);

        // Delta is the step-1 value difference over option_price*(u-d). Gamma is the change
        // between the two step-2 deltas over half the step-2 spread, scaled by 0.01*option_price.
        // Theta is the middle step-2 node, at the root's level, less the root price, over the
        // 2*length*365 days between them.
        if (func.equalsIgnoreCase(FUNC_D)) //Delta
            return ((treePrice_p_up2d - treePrice_p) / (option_price * delta));
        else if (func.equalsIgnoreCase(FUNC_G)) //Gamma
        {
            return 0.01 * option_price*((option_value[2] - option_value[1]) / (option_price * (Math.pow(u, 2.0) - 1.0)) 
                - ((option_value[1] - option_value[0]) / (option_price * (1.0 - Math.pow(d, 2.0)))))/(0.5 * option_price * (Math.pow(u, 2.0) - Math.pow(d, 2.0)));
        }
        else if (func.equalsIgnoreCase(FUNC_T)) //Theta
            return (option_value[1] - root_price)/(2.0 * length * 365.0);
        else if (func.equalsIgnoreCase(FUNC_P)) //Price
            return root_price;
        // An unrecognised func returns 0.0, not ERR_RETURN.
        return 0.0;
    }

    public static double BlackScholes(final long trade_date, final long maturity_date, final double option_price, 
        final double exercise_price, final double interest_rate, final ItemList curveStrc, final double dividend_yield, 
        final double vol, final String option_type, final boolean monthly)
    {
        // option_price acts as the spot and exercise_price as the strike, with 365-day years. The
        // result stays -ERR_RETURN when option_type is neither Call nor Put.
        double result = -ERR_RETURN;
        double length = (maturity_date - trade_date)*1.0 / DAYS_PER_YEAR;
        double sqrt_length = Math.sqrt(length);
        double d1Numerator = (Math.log(option_price / exercise_price) + ((interest_rate - dividend_yield + 0.5 * (vol) * (vol))) * length);
        double volSqrtLength = vol * sqrt_length;
        double d1 = d1Numerator / volSqrtLength;
        double d2 = d1 - volSqrtLength;
        if (option_type.equalsIgnoreCase(TYPE_CALL))
        {
            result = option_price * cndf(d1) * Math.exp(-dividend_yield * length) - Math.exp(-interest_rate * length)*  exercise_price * cndf(d2);
        }
        else if (option_type.equalsIgnoreCase(TYPE_PUT))
        {
            result = -option_price * cndf(-d1) * Math.exp(-dividend_yield * length) +  Math.exp(-interest_rate * length)*  exercise_price * cndf(-d2);
        }
        return result;
    }

    //European Option
    public static double EuropeanOption(final long trade_date, final long maturity_date, final double option_price, 
        final double exercise_price, final double interest_rate, final ItemList curveStrc, final double dividend_yield, 
        final double vol, final String option_type, final double und_price, final boolean monthly, final String func)
    {
        if (trade_date == 0 || maturity_date == 0 || option_price == 0 || exercise_price == 0 || interest_rate < 0)
            return ERR_RETURN;

        return func.equalsIgnoreCase(FUNC_PRICE) ? BlackScholes(trade_date, maturity_date, option_price, exercise_price, interest_rate, curveStrc, dividend_yield, vol, option_type, monthly) : 
            func.equalsIgnoreCase(FUNC_IMP_VOL) ? impVolBlackScholes(trade_date, maturity_date, und_price, option_price, exercise_price, interest_rate, curveStrc, dividend_yield, option_type, monthly) :
            ERR_RETURN;
    }

    /**
     * For a call this is the subscription price plus ratio times underlying; for a put it is the
     * subscription price less that amount. For example, 0.5, 0.01 and 100 give 1.5 for a call.
     */
    public static double calConversionCost(final double cbbc_subscription_price, final double cbbc_conversion_ratio, final double underlying_price, final String option_type)
    {
        if (option_type.equalsIgnoreCase(TYPE_CALL))
            return cbbc_subscription_price + cbbc_conversion_ratio * underlying_price;
        else if (option_type.equalsIgnoreCase(TYPE_PUT))
            return cbbc_subscription_price - cbbc_conversion_ratio * underlying_price;
        else
            return -ERR_RETURN;
    }

    /**
     * The underlying's distance beyond the exercise price as a percent of the underlying, with the
     * sign flipped for a put. For example, exercise 90 and underlying 100 give 10 for a call and
     * -10 for a put.
     */
    public static double calMoneynessPct(final double exercise_price, final double und_price, final String option_type)
    {
        double n = 0;
        if (option_type.equalsIgnoreCase(TYPE_CALL))
            n = und_price - exercise_price;
        else if (option_type.equalsIgnoreCase(TYPE_PUT))
            n = exercise_price - und_price;
        else
            return -ERR_RETURN;

        return (n / und_price *100.0);
    }

    public static double calTheta(final double und_price, final double exercise_price, final double interest_rate,
        final double vol, final double length, final double d1, final double d2, final double temp, final double dollar2Cent)
    {
        // dnorm is the decay term -S*vol*sndf(d1)/(2*sqrt(length)), and the second term is the
        // call's interest term. Their annual sum is divided by temp, made per-day with
        // DAYS_PER_YEAR, and scaled by 100 over dollar2Cent.
        double dnorm = -1.0*und_price*vol*sndf(d1) / (2*Math.sqrt(length));
        double theta = -1.0*exercise_price * interest_rate * Math.exp(-interest_rate * length) * cndf(d2);
        return (dnorm + theta) / temp / DAYS_PER_YEAR / dollar2Cent * 100.0;
    }

    public static double calVega(final double und_price, final double exercise_price, final double interest_rate,
        final double vol, final double length, final double d1, final double d2, final double temp, final double dollar2Cent)
    {
        // The usual vega S*sqrt(length)*sndf(d1), divided by temp and dollar2Cent.
        double dnorm = und_price * Math.sqrt(length) * sndf(d1);
        return dnorm / temp / dollar2Cent;
    }

    private static double cndf(final double x)
    {
        // Polynomial approximation of the standard normal cumulative distribution: y approximates
        // the value at |x| and is mirrored for x <= 0. At x = 0, k is 1 and the bracket sums to
        // about 1.2533; times sndf(0) of about 0.3989 that gives y = 0.5, so the method returns
        // 0.5.
        double k = 1.0 / (Math.abs(x) * 0.2316419 + 1.0);

        double y = 1.0 - sndf(x) * (0.31938153 * k + Math.pow(k, 2.0) * -0.356563782 + Math.pow(k, 3.0) * 1.781477937
                + Math.pow(k, 4.0) * -1.821255978 + Math.pow(k, 5.0) * 1.330274429);

        return x <= 0 ? 1.0 - y : y;
    }

    //Implied Volatility Binomial

    public static double impVolBinomial(long trade_date, long  maturity_date, double und_price, double option_price, 
    double exercise_price, double interest_rate, ItemList curveStrc, double dividend_yield, String option_type, boolean monthly, String func, int numberBinomialTreeSteps)
    {
        // The search assumes the price rises with volatility. If even vol 0.1 prices above the
        // target und_price, it returns 0.0. Binomial receives exercise_price in its und_price
        // slot, where it serves as the strike.
        double vol_lowerbound = 0.1;
        double lower_price = Binomial(trade_date, maturity_date, option_price, exercise_price, interest_rate, curveStrc, dividend_yield, vol_lowerbound, option_type, monthly, "P", numberBinomialTreeSteps);
        if (lower_price > und_price)
            return 0.0;
        double vol_upperbound = 0.3;
        double upper_price = Binomial(trade_date, maturity_date, option_price, exercise_price, interest_rate, curveStrc, dividend_yield, vol_upperbound, option_type, monthly, "P", numberBinomialTreeSteps);
        // The upper bound doubles through 0.3, 0.6, 1.2 and so on until it prices at or above the
        // target, and the search gives up with ERR_RETURN once the bound passes 1e10.
        while (upper_price < und_price)
        {
            vol_upperbound *= 2.0;
            upper_price = Binomial(trade_date, maturity_date, option_price, exercise_price, interest_rate, curveStrc, dividend_yield, vol_upperbound, option_type, monthly, "P", numberBinomialTreeSteps);
            if (vol_upperbound > 1e+10)
                return ERR_RETURN;
        }
        double vol_mid = 0;
        // Bisection halves the bracket up to 100 times and returns once the price is within
        // 0.00001 of the target; otherwise it returns ERR_RETURN.
        for (int i = 0; i < 100; i++)
        {
            vol_mid = 0.5 * (vol_lowerbound + vol_upperbound);
            double diff = Binomial(trade_date, maturity_date, option_price, exercise_price, interest_rate, curveStrc, dividend_yield, vol_mid, option_type, monthly, "P", numberBinomialTreeSteps) - und_price;
            if (Math.abs(diff) < 0.00001)
                return vol_mid;
            else if (diff < 0)
                vol_lowerbound = vol_mid;
            else
                vol_upperbound = vol_mid;
        }
        return ERR_RETURN;
    }

    //Implied Volatility Black-Scholes
    public static double impVolBlackScholes(long trade_date, long  maturity_date, double und_price, double option_price, double exercise_price, 
    double interest_rate, ItemList curveStrc, double dividend_yield, String option_type, boolean monthly)
    {
        // Same bracket-and-bisect search as impVolBinomial, but with a 0.0001 lower bound and up
        // to 1000 halvings. For example, a target of 5 that prices at 3 with vol 0.3 raises the
        // upper bound to at least 0.6 before bisecting.
        double vol_lowerbound = 0.0001;
        double lower_price = BlackScholes(trade_date, maturity_date, option_price, exercise_price, interest_rate, curveStrc, dividend_yield, vol_lowerbound, option_type, monthly);
        if (lower_price > und_price)
            return 0.0;

        double vol_upperbound = 0.3;
        double upper_price = BlackScholes(trade_date, maturity_date, option_price, exercise_price, interest_rate, curveStrc, dividend_yield, vol_upperbound, option_type, monthly);
        while (upper_price < und_price)
        {
            vol_upperbound *= 2.0;
            upper_price = BlackScholes(trade_date, maturity_date, option_price, exercise_price, interest_rate, curveStrc, dividend_yield, vol_upperbound, option_type, monthly);
            if (vol_upperbound > 1e+10)
                return ERR_RETURN;
        }
        double vol_going = 0;
        for (int i = 0; i < 1000; i++)
        {
            vol_going = 0.5 * (vol_lowerbound + vol_upperbound);
            double diff = BlackScholes(trade_date, maturity_date, option_price, exercise_price, interest_rate, curveStrc, dividend_yield, vol_going, option_type, monthly) - und_price;
            if (Math.abs(diff) < 0.00001)
                return vol_going;
            else if (diff < 0)
                vol_lowerbound = vol_going;
            else
                vol_upperbound = vol_going;
        }
        return ERR_RETURN;
    }
               
    private static double sndf(final double x)
    {
        // Standard normal density exp(-x²/2)/sqrt(2π).
        return Math.exp( -x*x*0.5) * g_SN_denominator_reciprocal;
    }

    public static CBBCTechData EuropeanOption(CBBCTechData output, final long trade_date, final long maturity_date, final double und_price,
        final double exercise_price, final double interest_rate, final ItemList curveStrc, final double dividend_yield,
        final double vol, final String option_type, final double cbbc_conversion_ratio, final boolean monthly, 
        final double cbbc_subscription_price, final boolean bDollar2Cent, final double temp)
    {
        // Returns null and leaves output untouched on a zero date, underlying or exercise price,
        // or a negative rate. This check also rules out dividing by a zero und_price below.
        if (trade_date == 0 || maturity_date == 0 || und_price == 0 || exercise_price == 0 || interest_rate < 0)
            return null;

        // The date difference is taken directly as the day count.
        int days_to_maturity = (int)( (maturity_date - trade_date));
        double moneyness = 0;
        double conversion_cost = 0;
        double premium = 0;
        double gearing = 0;

        // Call example: underlying 100, exercise 90, ratio 10 and CBBC price 0.5 give moneyness
        // 10, conversion cost 95, premium -5 and gearing 100/(10*0.5) = 20.
        if (option_type.equalsIgnoreCase(TYPE_CALL))
        {
            // Moneyness
            moneyness = (und_price - exercise_price) / und_price * 100.0;

            // Conversion Cost
            conversion_cost = exercise_price + cbbc_conversion_ratio * cbbc_subscription_price;

            // Premium
            premium = (conversion_cost - und_price) / und_price * 100.0;
        }
        else if (option_type.equalsIgnoreCase(TYPE_PUT))
        {
            // Moneyness
            moneyness = (exercise_price - und_price) / und_price * 100.0;

            // Conversion Cost
            conversion_cost = exercise_price - cbbc_conversion_ratio * cbbc_subscription_price;

            // Premium
            premium = (und_price - conversion_cost) / und_price * 100.0;
        }
        else
        {
            // An unrecognised type marks moneyness and premium with -ERR_RETURN and leaves
            // conversion cost at 0; gearing is still computed.
            moneyness = -ERR_RETURN;
            conversion_cost = 0;
            premium = -ERR_RETURN;
        }

        // Gearing
        gearing = ((cbbc_conversion_ratio) != 0.0) ? (und_price / (cbbc_conversion_ratio * cbbc_subscription_price))
            : 0.0;

        // clear() runs only after every figure is computed. It wipes the code and theta, so theta
        // stays 0 and the caller must set the code again.
        output.clear();
        output.setDaysToMaturity(days_to_maturity);
        output.setMoneyness(moneyness);
        output.setConversionCost(conversion_cost);
        output.setPremium(premium);
        output.setGearing(gearing);

        return output;
    }
}
