/*
 * Checks how CBBCCal turns CBBCInfo terms, a CBBC price and an underlying price into bull and bear
 * figures (conversion cost, premium, moneyness, gearing, days to maturity) over a flat 2.0 HKD
 * rate curve. Maturities are set relative to the current day, so the day counts hold on any run
 * date. Further cases cover null terms, a zero price, an underlying quoted in another currency
 * through the static data's conversion map, and a simulated underlying price and elapsed days.
 */
package com.valletro.calculator.cbbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.valletro.struc.cbbc.CBBCInfo;
import com.valletro.struc.cbbc.RBCBBCStaticData;
import com.valletro.struc.warrant.InterestRate;
import com.valletro.struc.warrant.InterestRateInfo;
import com.valletro.struc.warrant.WDateTime;

import java.util.Calendar;
import java.util.Vector;

import org.junit.Test;

public class CBBCCalTest {

    /**
     * Calendar.add rolls over month and year ends, and Calendar.MONTH is zero-based, so the +1
     * stores a month from 1 to 12.
     */
    static WDateTime daysFromToday(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, days);
        WDateTime d = new WDateTime();
        d.m_iYear = cal.get(Calendar.YEAR);
        d.m_iMonth = cal.get(Calendar.MONTH) + 1;
        d.m_iDay = cal.get(Calendar.DATE);
        return d;
    }

    /**
     * Both curve points carry 2.0, so the curve is flat from 30 to 365 days.
     */
    static RBCBBCStaticData staticData() {
        RBCBBCStaticData data = new RBCBBCStaticData();
        Vector<InterestRate> curve = new Vector<InterestRate>();
        curve.add(new InterestRate(30, 2.0));
        curve.add(new InterestRate(365, 2.0));
        data.setInterestRateInfo(new InterestRateInfo("HKD", curve, "HKD"));
        return data;
    }

    /**
     * The 10000.0 argument is the multiplier the assertions apply to the CBBC price, e.g. 10000 *
     * 0.11 = 1100; callLevel goes in as its own argument next to the strike.
     */
    static CBBCInfo info(String nature, double strike, double callLevel, String underlyingCurrency, int days) {
        return new CBBCInfo("60001", 60001, "HSI", 0, "Issuer", "R", nature, "European", strike, daysFromToday(days), 10000.0, 10000, 0, 0,
                null, 0.0, 35.0, "HKD", underlyingCurrency, callLevel, null, 0.0, null);
    }

    @Test
    public void bullAndBearFigures() {
        // One CBBCCal serves the bull, the bear and every later call, so results depend only on
        // the arguments of each call.
        CBBCCal cal = new CBBCCal(staticData());
        CBBCTechData tech = new CBBCTechData();

        // Premium and moneyness come out as percentages of spot 20000: (20100 - 20000) / 20000 *
        // 100 = 0.5, and (20000 - 19000) / 20000 * 100 = 5.0.
        CBBCTechData bull = cal.getCBBCTechData(tech, info("Call", 19000, 19100, "HKD", 120), "60001", 0.11, "HSI", 20000);
        // The CBBCTechData passed in is filled and returned, not replaced.
        assertSame(tech, bull);
        assertEquals("60001", bull.getCBBCCode());
        assertEquals(120, bull.getDaysToMaturity());
        // strike 19000 + 10000 * 0.11
        assertEquals(20100.0, bull.getConversionCost(), 1e-6);
        assertEquals(0.5, bull.getPremium(), 1e-9);
        assertEquals(5.0, bull.getMoneyness(), 1e-9);
        // 20000 / (10000 * 0.11)
        assertEquals(20000.0 / 1100.0, bull.getGearing(), 1e-9);

        // Bear premium: (20000 - 19800) / 20000 * 100 = 1.0; moneyness: (21000 - 20000) / 20000 *
        // 100 = 5.0.
        CBBCTechData bear = cal.getCBBCTechData(new CBBCTechData(), info("Put", 21000, 20900, "HKD", 120), "60002", 0.12, "HSI", 20000);
        // strike 21000 - 10000 * 0.12
        assertEquals(19800.0, bear.getConversionCost(), 1e-6);
        assertEquals(1.0, bear.getPremium(), 1e-9);
        assertEquals(5.0, bear.getMoneyness(), 1e-9);
    }

    @Test
    public void missingTermsZeroPriceForeignUnderlyingAndSimulation() {
        CBBCCal cal = new CBBCCal(staticData());

        // Null terms give a null result from both the plain and the simulated call.
        assertNull(cal.getCBBCTechData(new CBBCTechData(), null, "60001", 0.11, "HSI", 20000));
        assertNull(cal.getSimulatedCBBCTechData(new CBBCTechData(), null, "60001", 0.11, "HSI", 20000, 21000, 0, 0));

        // zero CBBC price: the empty result keeps days, gearing is 0 for the zero price
        CBBCTechData noPrice = cal.getCBBCTechData(new CBBCTechData(), info("Call", 19000, 19100, "HKD", 60), "60001", 0, "HSI", 20000);
        assertEquals(60, noPrice.getDaysToMaturity());
        assertEquals(0.0, noPrice.getGearing(), 0);
        assertEquals(0.0, noPrice.getConversionCost(), 0);

        // underlying in USD: converted at the stored rate, 2500 * 8 = 20000
        cal.getCBBCStaticData().getHCurrencyConversion().put("USD", 8.0);
        CBBCTechData usd = cal.getCBBCTechData(new CBBCTechData(), info("Call", 19000, 19100, "USD", 120), "60001", 0.11, "X", 2500);
        assertEquals(0.5, usd.getPremium(), 1e-9);
        // EUR has no entry in the conversion map, and the test expects a NullPointerException
        // rather than a default rate.
        try {
            cal.getCBBCTechData(new CBBCTechData(), info("Call", 19000, 19100, "EUR", 120), "60001", 0.11, "X", 2500);
            fail("no rate for EUR");
        } catch (NullPointerException expected) {
        }

        // simulated underlying 21000, 20 days on
        CBBCTechData sim = cal.getSimulatedCBBCTechData(new CBBCTechData(), info("Call", 19000, 19100, "HKD", 120), "60001", 0.11, "HSI", 20000, 21000, 20, 0);
        // Days fall by the simulated 20 (120 - 20 = 100), and gearing is taken on the simulated
        // underlying of 21000 rather than the spot of 20000.
        assertEquals(100, sim.getDaysToMaturity());
        assertEquals(21000.0 / 1100.0, sim.getGearing(), 1e-9);
    }
}
