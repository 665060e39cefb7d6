package com.valletro.calculator.warrant;

import com.valletro.struc.warrant.InterestRateInfo;
import com.valletro.struc.warrant.RBWarrantStaticData;
import com.valletro.struc.warrant.WDateTime;
import com.valletro.struc.warrant.WarrantInfo;

/**
 * Holds a warrant's static data record and fills a caller-supplied WarrantTechData for a given
 * spot and FX rate. The result object is reused, not created.
 */
public class WarrantCal
{
    private RBWarrantStaticData m_oWarrantData;
    
    public WarrantCal(RBWarrantStaticData oWarrantData)
    {
        setWarrantStaticData(oWarrantData);
    }
        
    // Converts a price quoted in a foreign currency into the warrant's currency. The rate is the
    // one given, or else the static data's rate for the FX name; a missing rate logs the FX name
    // and fails with a NullPointerException.
    private double convert2domastic(double dPrice, String sZftFx, double dIndexFxRate)
    {
        try
        {
            double dRate = dIndexFxRate > 0 ? dIndexFxRate : ((Number) m_oWarrantData.getHFXInfoList().get(sZftFx)).doubleValue();
            return dPrice * dRate;
        }
        catch(NullPointerException e)
        {
            System.err.println(new StringBuilder().append("FX Rate is Null for FX=").append(sZftFx));
            throw e;
        }
        catch(Exception e)
        {
            System.err.println(new StringBuilder().append("Exception getting FX Rate: for FX=").append(sZftFx).append(". ").append(e));
            throw new NullPointerException();
        }
    }
    
    
    /**
     * Builds the all-zero result. Only days to maturity and plain gearing carry values. Underlying
     * 100, ratio 10 and warrant price 0.5 give gearing 100 / (10 * 0.5) = 20.
     */
    private WarrantTechData getEmptyOutDef(WarrantTechData oTech, double dUnderlyingPrice, double dConversionRatio, double dWarrantPrice, int nDayToMa)
    {
        // clear() also resets the warrant code to an empty string, so a caller that needs the code
        // must set it again after this call.
        oTech.clear();
        oTech.setImpVol(0);
        oTech.setDelta(0);
        oTech.setP(0);
        oTech.setEffectiveGearing(0);
        oTech.setDaysToMaturity(nDayToMa);
        oTech.setMoneyness(0);
        oTech.setConversionCost(0);
        oTech.setPremium(0);
        // A zero ratio or zero warrant price would make the division infinite, so gearing is
        // reported as 0 instead.
        if((dConversionRatio == 0) || (dWarrantPrice==0))
        {
            oTech.setGearing(0);
        }
        else
        {
            double dGearing = dUnderlyingPrice/(dConversionRatio*dWarrantPrice);
            oTech.setGearing(dGearing);
        }
        oTech.setTheta(0);
        oTech.setVega(0);
        return oTech;
    }

    /**
     * What-if entry point: the underlying at dIndexPrice (the live spot dSpot when that is not
     * positive), nDayDiff days on from today, priced with the given volatility (dSimVol, as a
     * fraction) instead of the one implied by the warrant's last price.
     */
    public WarrantTechData getSimulatedWarrantTechData(WarrantTechData oTech, WarrantInfo oSpots, String sWarrantCode, double dSpot, String sZftFx, double dFxRate, double dIndexPrice, int nDayDiff, double dSimVol)
    {
        return getTechData(oTech, oSpots, sWarrantCode, dIndexPrice > 0 ? dIndexPrice : dSpot, sZftFx, dFxRate, nDayDiff, true, dSimVol);
    }

    /**
     * The underlying spot is converted into the warrant's currency when the two currencies differ,
     * then the figures are worked out in that one currency.
     */
    private WarrantTechData getTechData(WarrantTechData oTech, WarrantInfo oSpots, String sWarrantCode, double dSpot, String sZftFx, double dFxRate, int nDayDiff, boolean bSimulated, double dSimVol)
    {
        if (oSpots != null && oSpots.currency != null && oSpots.underlying_currency != null && !oSpots.currency.equalsIgnoreCase(oSpots.underlying_currency))
        {
            dSpot = convert2domastic(dSpot, sZftFx, dFxRate);
        }
        return getWarrantTechDataNormalFX(oTech, oSpots, sWarrantCode, dSpot, sZftFx, dFxRate, nDayDiff, bSimulated, dSimVol);
    }
    
    public RBWarrantStaticData getWarrantStaticData()
    {

        return m_oWarrantData;
    }
                
    public void setWarrantStaticData(RBWarrantStaticData newVal)
    {
        m_oWarrantData = newVal;
    }

    /**
     * Works out the figures with spot and warrant price in the same currency. The warrant price is
     * the static data's last price for the code; the rate is the interest rate for the warrant's
     * currency and days left. Without a price, a spot or days left, only the empty result (days
     * and plain gearing) is given.
     */
    private WarrantTechData getWarrantTechDataNormalFX(WarrantTechData oTech, WarrantInfo oSpots, String sWarrantCode, double dSpot, String sZftFx, double dFxRate, int nDayDiff, boolean bSimulated, double dSimVol)
    {
        Object oLastPrice = m_oWarrantData != null ? m_oWarrantData.getHLastPrice().get(sWarrantCode) : null;
        double dWarrantPrice = oLastPrice instanceof Number ? ((Number) oLastPrice).doubleValue() : 0;
        if (oSpots == null)
        {
            if (dWarrantPrice != 0 && dSpot != 0)
                System.err.println("Error in getWarrantTechData() warrant_id=" + sWarrantCode + ", warrantPrice=" + dWarrantPrice + ": no warrantInfo found!");
            return null;
        }
        long tStart = WDateTime.getTodayDate() + nDayDiff;
        long tExpire = oSpots.maturity != null ? oSpots.maturity.toLong() : 0;
        int nDayToMa = (int) (tExpire - tStart);
        double dRate = 0;
        InterestRateInfo oRates = m_oWarrantData != null ? m_oWarrantData.getInterestRateInfo() : null;
        if (oRates != null)
        {
            dRate = oSpots.currency != null ? oRates.getRate(oSpots.currency, nDayToMa) : oRates.getRate(nDayToMa);
        }
        WarrantTechData oResult = null;
        if (nDayToMa > 0 && dWarrantPrice != 0 && dSpot != 0)
        {
            oResult = WarrantModel.EuropeanOption(oTech, tStart, tExpire, dSpot, oSpots.strike, dRate, null, oSpots.yield / 100.0, oSpots.v / 100.0, oSpots.nature,
                    dWarrantPrice, !bSimulated, oSpots.entitlement_ratio, bSimulated, dSimVol);
        }
        if (oResult == null)
        {
            oResult = getEmptyOutDef(oTech, dSpot, oSpots.entitlement_ratio, dWarrantPrice, Math.max(nDayToMa, 0));
        }
        oResult.setWarrantCode(sWarrantCode);
        return oResult;
    }
    /**
     * Live entry point: day offset 0, not simulated, and no simulated volatility.
     */
    public WarrantTechData getWarrantTechData(WarrantTechData oTech, WarrantInfo oSpots, String sWarrantCode, double dSpot, String sZftFx, double dFxRate)
    {
        return getTechData(oTech, oSpots, sWarrantCode, dSpot, sZftFx, dFxRate, 0, false, 0);
    }
}
