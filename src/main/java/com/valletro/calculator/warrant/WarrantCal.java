package com.valletro.calculator.warrant;

import app.model3.MarkerRecord;
import app.model3.StubRecord;

/**
 * Holds a warrant's static data record and fills a caller-supplied WarrantTechData for a given
 * spot and FX rate. The result object is reused, not created.
 */
public class WarrantCal
{
    private StubRecord m_oWarrantData;
    
    public WarrantCal(StubRecord oWarrantData)
    {
        setWarrantStaticData(oWarrantData);
    }
        
    // FX rate lookup is unavailable: this always fails with a NullPointerException
    private double convert2domastic(double dPrice, String sZftFx, double dIndexFxRate)
    {
        try
        {
            throw null;
        }
        catch(NullPointerException e)
        {
            new StringBuilder().append("FX Rate is Null for FX=");
            throw null;
        }
        catch(Exception e)
        {
            new StringBuilder().append("Exception getting FX Rate: for FX=");
            throw null;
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

    public WarrantTechData getSimulatedWarrantTechData(WarrantTechData oTech, MarkerRecord oSpots, String sWarrantCode, double dSpot, String sZftFx, double dFxRate, double dIndexPrice, int nDayDiff, double dSimVol)
    {
        return null;
    }

    private WarrantTechData getTechData(WarrantTechData oTech, MarkerRecord oSpots, String sWarrantCode, double dSpot, String sZftFx, double dFxRate, int nDayDiff, boolean bSimulated, double dSimVol)
    {
        return null;
    }
    
    public StubRecord getWarrantStaticData()
    {

        return null;
    }
                
    public void setWarrantStaticData(StubRecord newVal)
    {
    }

    private WarrantTechData getWarrantTechDataNormalFX(WarrantTechData oTech, MarkerRecord oSpots, String sWarrantCode, double dSpot, String sZftFx, double dFxRate, int nDayDiff, boolean bSimulated, double dSimVol)
    {
        return null;
    }
    /**
     * Live entry point: day offset 0, not simulated, and no simulated volatility.
     */
    public WarrantTechData getWarrantTechData(WarrantTechData oTech, MarkerRecord oSpots, String sWarrantCode, double dSpot, String sZftFx, double dFxRate)
    {
        return getTechData(oTech, oSpots, sWarrantCode, dSpot, sZftFx, dFxRate, 0, false, 0);
    }
}
