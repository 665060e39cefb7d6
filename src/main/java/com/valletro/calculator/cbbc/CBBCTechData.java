/*
 * Mutable result record for one CBBC that CBBCCal and CBBCModel refill in place. Each fill calls
 * clear() first, which resets the code to the empty string and every figure to zero, so the code
 * is set again afterward. p can be set only by the second constructor and is read only by
 * toString.
 */
package com.valletro.calculator.cbbc;

public class CBBCTechData {

    private String sCBBC_id = "";
    private double p;
    private double conversion_cost;
    private long   days_to_maturity;
    private double moneyness;
    private double premium;
    private double gearing;
    private double theta;

    /**
     * Fixed at 200 and returned unchanged by getTotalDays; being static, it is the same for every
     * instance.
     */
    private static final long total_days = 200;

    public CBBCTechData() {
        sCBBC_id = "";
        conversion_cost = 0.0;
        days_to_maturity = 0;
        moneyness = 0.0;
        premium = 0.0;
        gearing = 0.0;
        theta = 0.0;
        p = 0.0;
    }

    /**
     * Only p and the six figures are stored; und_price, exercise_price, vol and interest_rate are
     * dropped, and the code keeps its empty-string initializer.
     */
    public CBBCTechData(double und_price, double exercise_price, double p, double vol, int days_to_maturity, double moneyness,
            double conversion_cost, double premium, double gearing, double theta, double interest_rate) {
        this.p = p;
        this.conversion_cost = conversion_cost;
        this.days_to_maturity = days_to_maturity;
        this.moneyness = moneyness;
        this.premium = premium;
        this.gearing = gearing;
        this.theta = theta;
    }

    /**
     * Resets all eight fields, including the code, so anyone filling after a clear must set the
     * code last.
     */
    public void clear() {
        sCBBC_id = "";
        p = 0.0;
        conversion_cost = 0.0;
        days_to_maturity = 0;
        moneyness = 0.0;
        premium = 0.0;
        gearing = 0.0;
        theta = 0.0;

    }

    public String getCBBCCode() {
        return sCBBC_id;
    }

    public double getConversionCost() {
        return conversion_cost;
    }

    public long getDaysToMaturity() {
        return days_to_maturity;
    }

    public double getGearing() {
        return gearing;
    }

    public double getMoneyness() {
        return moneyness;
    }

    public double getPremium() {
        return premium;
    }

    public double getTheta() {
        return theta;
    }

    public long getTotalDays() {
        return total_days;
    }

    public void setCBBCCode(String id) {
        sCBBC_id = id;
    }

    public void setConversionCost(double p) {
        conversion_cost = p;
    }

    /**
     * Takes a long, while CBBCModel and CBBCCal pass an int day count, which widens without loss.
     */
    public void setDaysToMaturity(long time) {
        days_to_maturity = time;
    }

    public void setGearing(double g) {
        gearing = g;
    }

    public void setMoneyness(double m) {
        moneyness = m;
    }

    public void setPremium(double p) {
        premium = p;
    }

    public void setTheta(double t) {
        theta = t;
    }

    @Override
    public String toString() {
        // Multi-line dump of the figures; it leaves out the CBBC code.
        return " \nthis.p = " + p + " \nthis.days_to_maturity = " + days_to_maturity + " \nthis.premium = " + premium + " \nthis.gearing = " + gearing + " \nthis.moneyness = " + moneyness + " \n\nthis.conversion_cost = " + conversion_cost + " this.total_days = " + total_days + " this.theta = " + theta;
    }
}
