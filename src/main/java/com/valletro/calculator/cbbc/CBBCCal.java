package com.valletro.calculator.cbbc;

import telbefen.SerialMarker;
import telbefen.SerialPayload;

/**
 * Holds the static data passed in at construction. Every public computation shown here returns
 * null, and so does getCBBCStaticData, so callers must handle a null result.
 */
public class CBBCCal {

    private SerialMarker m_oCBBCData;

    public CBBCCal(SerialMarker oCBBCData) {
        setCBBCStaticData(oCBBCData);
    }
    
    /**
     * This always logs the currency code and rethrows the same NullPointerException. It never
     * returns a converted price, so any caller must be prepared to catch it.
     */
    private double convert2domastic(double price, String sFXCcy, double fx_fcy_to_hkd_or_usd)
    {        
        try {
            // no FX rate is available to convert with
            throw new NullPointerException();
        } catch (NullPointerException npe) {
            System.err.println("FX Rate is Null for FX=" + sFXCcy);
            throw npe;
        } catch (Exception ex) {
            System.err.println("Exception getting FX Rate: for FX=" + sFXCcy + ". " + ex.toString());
            throw new NullPointerException();
        }    
       
    }

    private CBBCTechData getCBBCTechDataNormalFX(final CBBCTechData oCBBCTechData,
            final SerialPayload oCBBCPayloadUnderlying, final String sCBBC_id, double price,
            final String sUnderlyingCode, double dSecurityPrice,  int version, boolean bFlagSimulatedPrice, double dSimulatedPrice)
    {
        // Logs only when both prices are nonzero. A zero price returns null with no message.
        if (price != 0 && dSecurityPrice != 0)
            System.err.println("Error in getCBBCTechData() cbbc_id=" + sCBBC_id + ", cbbcPrice=" + price + ": no cbbcInfo found!");

        return null;
    }

    private CBBCTechData getTechData(
            final CBBCTechData      oCBBCTechData,
            final SerialPayload     oCBBCPayload,
            final String            sCBBC_ID,         
            double                  dCBBCPrice,            
            final String            sUnderlyingCode, 
            double                  dUnderlyingPrice,
            int                     version,                 
            boolean                 bFlagSimulatedPrice,
            double                  dSimulatedPrice )
    {
        return null;
    }

    /**
     * Mutates and returns the instance passed in, so the caller's object is reset. The int
     * argument dSubscriptionPrice is stored as days to maturity.
     */
    private CBBCTechData getEmptyOutDef(final CBBCTechData oCBBCTechData, double dDomasticCBBCPrice, double dUnderlyingPrice, double dConversionRatio, int dSubscriptionPrice)
    {
        final CBBCTechData tmp = oCBBCTechData;
        // Clear first so that fields not set below (code, p) fall back to their defaults.
        tmp.clear();
        tmp.setDaysToMaturity(dSubscriptionPrice);
        tmp.setMoneyness(0.0);
        tmp.setConversionCost(0.0);
        tmp.setPremium(0.0);
        // If the underlying price or ratio is zero, gearing is 0 rather than infinite or NaN.
        // Example: 0.5 / (20000 * 0.0001) = 0.25.
        tmp.setGearing(((dUnderlyingPrice != 0.0) && (dConversionRatio != 0.0)) ? (dDomasticCBBCPrice / (dUnderlyingPrice * dConversionRatio)) : 0.0);
        tmp.setTheta(0.0);
        
        return tmp;
    }
    
    public CBBCTechData getCBBCTechData(
            final CBBCTechData      oCBBCTechData,
            final SerialPayload     oCBBCPayload,            
            final String            sCBBC_id,         
            double                  dCBBCPrice,            
            final String            sUnderlyingCode, 
            double                  dSecurityPrice)
    {
        // Plain calls use version 0 and no simulated price.
        return getTechData(oCBBCTechData, oCBBCPayload, sCBBC_id, dCBBCPrice, sUnderlyingCode, dSecurityPrice, 0, false, 0.0);
    }

    public CBBCTechData getSimulatedCBBCTechData(
            final CBBCTechData      oCBBCTechData,
            final SerialPayload     oCBBCPayload,
            final String            sCBBC_id, 
            double                  dCBBCPrice,  
            final String            sUnderlyingCode, 
            double                  dSecurityPrice, 
            double                  dSimulatedPrice, 
            int                     version,
            double                  dConversionRatio
            )
    {
        // Same logging rule as getCBBCTechDataNormalFX: silent when either price is zero.
        if (dCBBCPrice != 0 && dSecurityPrice != 0)
            System.err.println("Error in getCBBCTechData() cbbc_id=" + sCBBC_id + ", cbbcPrice=" + dCBBCPrice + ": no cbbcInfo found!");

        return null;
    }

    public SerialMarker getCBBCStaticData()
    {
        return null;
    }
    
    public void setCBBCStaticData(SerialMarker oCBBCData)
    {
    }
}
