/*
 * Checks how WarrantCal combines WarrantInfo terms, a last price looked up by warrant code in the
 * static data, and an underlying spot into gearing, conversion cost, premium and days to maturity,
 * plus model figures: implied volatility, delta, model price and effective gearing. The static
 * data holds one last price and a flat 3.0 HKD curve. Further cases cover missing terms or prices,
 * an expired warrant, a currency with no rate, an underlying converted at a given or a stored pair
 * rate, and simulation at a chosen volatility, underlying and elapsed days.
 */
package com.valletro.calculator.warrant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valletro.struc.warrant.InterestRate;
import com.valletro.struc.warrant.InterestRateInfo;
import com.valletro.struc.warrant.RBWarrantStaticData;
import com.valletro.struc.warrant.WDateTime;
import com.valletro.struc.warrant.WarrantInfo;

import java.util.Calendar;
import java.util.Vector;

import org.junit.Test;

public class WarrantCalTest {

    /**
     * Maturity is set from today's date, so days to maturity equals the argument on any run date;
     * the month is stored 1-based.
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
     * Only the given code gets a last price, and the curve exists for HKD alone; other codes and
     * currencies fall into the missing-price and missing-rate cases.
     */
    static RBWarrantStaticData staticData(String code, double lastPrice) {
        RBWarrantStaticData data = new RBWarrantStaticData();
        data.getHLastPrice().put(code, lastPrice);
        Vector<InterestRate> curve = new Vector<InterestRate>();
        curve.add(new InterestRate(30, 3.0));
        curve.add(new InterestRate(365, 3.0));
        data.setInterestRateInfo(new InterestRateInfo("HKD", curve, "HKD"));
        return data;
    }

    /**
     * Strike is 100.0 and the multiplier 10.0, so a last price of 0.25 stands for 2.5 per unit of
     * underlying. Currency and underlying currency are set apart so the conversion cases can
     * differ.
     */
    static WarrantInfo info(String code, String nature, String currency, String underlyingCurrency, int days) {
        return new WarrantInfo(code, 1, "00700", 700, "Issuer", "W", nature, "European", 100.0, daysFromToday(days), 10.0, 1000, 0, 0,
                null, 0.0, 35.0, currency, underlyingCurrency, null, null);
    }

    @Test
    public void callWarrantFiguresFromLastPriceAndSpot() {
        WarrantCal cal = new WarrantCal(staticData("12345", 0.25));
        WarrantTechData tech = new WarrantTechData();

        // An HKD underlying needs no pair, so the pair is null and the rate is 0.
        WarrantTechData out = cal.getWarrantTechData(tech, info("12345", "Call", "HKD", "HKD", 91), "12345", 100.0, null, 0);

        assertSame(tech, out);
        assertEquals("12345", out.getWarrantCode());
        assertEquals(91, out.getDaysToMaturity());
        // 100 / (0.25 * 10)
        assertEquals(40.0, out.getGearing(), 1e-9);
        // strike 100 + 0.25 * 10, against spot 100
        assertEquals(102.5, out.getConversionCost(), 1e-9);
        // (102.5 - 100) / 100 * 100 = 2.5.
        assertEquals(2.5, out.getPremium(), 1e-9);
        // the implied volatility reprices the warrant at its last price
        assertEquals(0.25, out.getP(), 1e-4);
        // Implied volatility is on a percentage scale (the simulation below reports 0.30 as 30.0)
        // and is only bounded here.
        assertTrue(out.getImpVol() > 5 && out.getImpVol() < 30);
        assertTrue(out.getDelta() > 0.4 && out.getDelta() < 0.7);
        // Effective gearing is exactly gearing times delta, e.g. 40 * 0.55 = 22.
        assertEquals(out.getGearing() * out.getDelta(), out.getEffectiveGearing(), 1e-9);
    }

    @Test
    public void missingTermsPricesOrRatesGiveNullOrTheEmptyResult() {
        WarrantCal cal = new WarrantCal(staticData("12345", 0.25));

        // no terms for the code
        assertNull(cal.getWarrantTechData(new WarrantTechData(), null, "12345", 100.0, null, 0));

        // no last price: only days to maturity, gearing 0 for the zero price
        WarrantTechData noPrice = cal.getWarrantTechData(new WarrantTechData(), info("99999", "Call", "HKD", "HKD", 30), "99999", 100.0, null, 0);
        // Code 99999 has no last price in the map, so only the code and days are set.
        assertEquals(30, noPrice.getDaysToMaturity());
        assertEquals(0.0, noPrice.getGearing(), 0);
        assertEquals(0.0, noPrice.getPremium(), 0);
        assertEquals("99999", noPrice.getWarrantCode());

        // expired: no model run, days clamp at 0, plain gearing still given
        WarrantTechData expired = cal.getWarrantTechData(new WarrantTechData(), info("12345", "Put", "HKD", "HKD", -3), "12345", 100.0, null, 0);
        // Maturity three days ago clamps to 0; delta keeps its default 0 while gearing 100 / 2.5 =
        // 40 is still set.
        assertEquals(0, expired.getDaysToMaturity());
        assertEquals(40.0, expired.getGearing(), 1e-9);
        assertEquals(0.0, expired.getDelta(), 0);

        // no rate for the warrant's currency: the model refuses a negative rate
        WarrantTechData noRate = cal.getWarrantTechData(new WarrantTechData(), info("12345", "Call", "USD", "USD", 91), "12345", 100.0, null, 0);
        // USD has no curve, so implied volatility stays 0 while gearing is still 40.
        assertEquals(0.0, noRate.getImpVol(), 0);
        assertEquals(40.0, noRate.getGearing(), 1e-9);
    }

    @Test
    public void foreignUnderlyingIsConvertedAtTheGivenOrStoredRate() {
        RBWarrantStaticData data = staticData("12345", 0.25);
        // Stored rates are keyed by the pair string passed to the call.
        data.getHFXInfoList().put("USD/HKD", 7.8);
        WarrantCal cal = new WarrantCal(data);

        // 12.5 USD at the stored 7.8 is 97.5 HKD: gearing 97.5 / 2.5
        WarrantTechData stored = cal.getWarrantTechData(new WarrantTechData(), info("12345", "Call", "HKD", "USD", 91), "12345", 12.5, "USD/HKD", 0);
        // 12.5 * 7.8 = 97.5, and 97.5 / 2.5 = 39.
        assertEquals(39.0, stored.getGearing(), 1e-9);

        // a given rate wins over the stored one: 12.5 * 8 = 100
        WarrantTechData given = cal.getWarrantTechData(new WarrantTechData(), info("12345", "Call", "HKD", "USD", 91), "12345", 12.5, "USD/HKD", 8.0);
        // The nonzero last argument overrides the stored 7.8.
        assertEquals(40.0, given.getGearing(), 1e-9);

        try {
            // No stored rate and a zero given rate: the test expects a NullPointerException.
            cal.getWarrantTechData(new WarrantTechData(), info("12345", "Call", "HKD", "EUR", 91), "12345", 12.5, "EUR/HKD", 0);
            fail("no rate for EUR/HKD");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void simulationPricesAtTheGivenVolatilityAndUnderlying() {
        WarrantCal cal = new WarrantCal(staticData("12345", 0.25));

        // Simulated underlying 110, 10 days elapsed, volatility 0.30.
        WarrantTechData sim = cal.getSimulatedWarrantTechData(new WarrantTechData(), info("12345", "Call", "HKD", "HKD", 91), "12345", 100.0, null, 0,
                110.0, 10, 0.30);

        // 91 - 10 = 81.
        assertEquals(81, sim.getDaysToMaturity());
        assertEquals(30.0, sim.getImpVol(), 1e-9);
        // deep in the money: the model price per warrant is above intrinsic (110 - 100) / 10
        assertTrue(sim.getP() > 1.0);
        // 110 / (0.25 * 10) = 44: gearing uses the stored last price, not the model price.
        assertEquals(44.0, sim.getGearing(), 1e-9);
    }
}
