/*
 * Turns a CBBC price and its underlying's price into the figures in a CBBCTechData. Both public
 * entry points go through getTechData, which brings a foreign-currency underlying price into the
 * CBBC's currency. getCBBCTechDataNormalFX then works out the trade date, days to maturity and
 * interest rate, and hands them to CBBCModel.EuropeanOption. When the model is skipped or returns
 * null, getEmptyOutDef fills a fallback instead. The caller's CBBCTechData is cleared and refilled
 * in place, and the one field supplies the FX and interest rates.
 */
package com.valletro.calculator.cbbc;

import com.valletro.struc.cbbc.CBBCInfo;
import com.valletro.struc.cbbc.RBCBBCStaticData;
import com.valletro.struc.warrant.InterestRateInfo;
import com.valletro.struc.warrant.WDateTime;

/**
 * Holds the static data passed in at construction and fills a caller-supplied CBBCTechData for a
 * CBBC price and its underlying's price. A computation returns null when the CBBC's terms are
 * missing, so callers must handle a null result.
 */
public class CBBCCal {

    /**
     * Source of the FX conversion rates and the interest rate info. When it is null the interest
     * rate stays 0.0, but any currency conversion fails with a NullPointerException.
     */
    private RBCBBCStaticData m_oCBBCData;

    public CBBCCal(RBCBBCStaticData oCBBCData) {
        setCBBCStaticData(oCBBCData);
    }
    
    /**
     * Converts an underlying price quoted in a foreign currency into the CBBC's currency. The rate
     * is the one given, or else the static data's conversion rate for the currency; a missing rate
     * logs the currency code and rethrows the NullPointerException.
     */
    private double convert2domastic(double price, String sFXCcy, double fx_fcy_to_hkd_or_usd)
    {        
        // Callers in this class always pass 0 as the rate, so the map lookup is what runs. For
        // example, a price of 10 with a rate of 7.8 returns 78.
        try {
            double rate = fx_fcy_to_hkd_or_usd > 0 ? fx_fcy_to_hkd_or_usd : ((Number) m_oCBBCData.getHCurrencyConversion().get(sFXCcy)).doubleValue();
            return price * rate;
        } catch (NullPointerException npe) {
            System.err.println("FX Rate is Null for FX=" + sFXCcy);
            throw npe;
        } catch (Exception ex) {
            System.err.println("Exception getting FX Rate: for FX=" + sFXCcy + ". " + ex.toString());
            throw new NullPointerException();
        }    
       
    }

    private CBBCTechData getCBBCTechDataNormalFX(final CBBCTechData oCBBCTechData,
            final CBBCInfo oCBBCPayloadUnderlying, final String sCBBC_id, double price,
            final String sUnderlyingCode, double dSecurityPrice,  int version, boolean bFlagSimulatedPrice, double dSimulatedPrice)
    {
        // The error is logged only when both prices are non-zero, so a quote that has no prices
        // yet returns null without logging.
        if (oCBBCPayloadUnderlying == null) {
            if (price != 0 && dSecurityPrice != 0)
                System.err.println("Error in getCBBCTechData() cbbc_id=" + sCBBC_id + ", cbbcPrice=" + price + ": no cbbcInfo found!");

            return null;
        }
        // A simulated run prices against the simulated underlying price; version moves the trade
        // date that many days on from today.
        double dUnderlyingPrice = bFlagSimulatedPrice ? dSimulatedPrice : dSecurityPrice;
        long trade_date = WDateTime.getTodayDate() + version;
        // A missing maturity gives 0, which makes days negative and sends the result to the
        // fallback below with a day count of zero.
        long maturity_date = oCBBCPayloadUnderlying.maturity != null ? oCBBCPayloadUnderlying.maturity.toLong() : 0;
        int days = (int) (maturity_date - trade_date);
        double interest_rate = 0.0;
        InterestRateInfo oRates = m_oCBBCData != null ? m_oCBBCData.getInterestRateInfo() : null;
        // With no static data or no rate info the rate stays 0.0, which still passes the model's
        // interest_rate < 0 check.
        if (oRates != null)
            interest_rate = oCBBCPayloadUnderlying.currency != null ? oRates.getRate(oCBBCPayloadUnderlying.currency, days) : oRates.getRate(days);

        CBBCTechData result = null;
        // The model is skipped for a non-positive day count or a zero CBBC price. It receives
        // strike as the exercise price, yield and v divided by 100, nature as the Call/Put type,
        // entitlement_ratio as the conversion ratio and the CBBC price as the subscription price.
        if (days > 0 && price != 0)
            result = CBBCModel.EuropeanOption(oCBBCTechData, trade_date, maturity_date, dUnderlyingPrice, oCBBCPayloadUnderlying.strike, interest_rate, null,
                    oCBBCPayloadUnderlying.yield / 100.0, oCBBCPayloadUnderlying.v / 100.0, oCBBCPayloadUnderlying.nature,
                    oCBBCPayloadUnderlying.entitlement_ratio, false, price, false, 1.0);
        // The model also returns null for a zero underlying price, a zero strike or a zero date,
        // so the fallback covers those cases too.
        if (result == null)
            result = getEmptyOutDef(oCBBCTechData, price, dUnderlyingPrice, oCBBCPayloadUnderlying.entitlement_ratio, Math.max(days, 0));
        // This is set after the fill because both the model and getEmptyOutDef call clear(), which
        // blanks the code.
        result.setCBBCCode(sCBBC_id);
        return result;
    }

    /**
     * The underlying price is converted into the CBBC's currency when the two currencies differ.
     */
    private CBBCTechData getTechData(
            final CBBCTechData      oCBBCTechData,
            final CBBCInfo     oCBBCPayload,
            final String            sCBBC_ID,         
            double                  dCBBCPrice,            
            final String            sUnderlyingCode, 
            double                  dUnderlyingPrice,
            int                     version,                 
            boolean                 bFlagSimulatedPrice,
            double                  dSimulatedPrice )
    {
        // No conversion happens when either currency is missing or the two match ignoring case. A
        // failed rate lookup throws out of this method to the public caller.
        if (oCBBCPayload != null && oCBBCPayload.currency != null && oCBBCPayload.underlying_currency != null
                && !oCBBCPayload.currency.equalsIgnoreCase(oCBBCPayload.underlying_currency)) {
            dUnderlyingPrice = convert2domastic(dUnderlyingPrice, oCBBCPayload.underlying_currency, 0);
            if (bFlagSimulatedPrice)
                dSimulatedPrice = convert2domastic(dSimulatedPrice, oCBBCPayload.underlying_currency, 0);
        }
        return getCBBCTechDataNormalFX(oCBBCTechData, oCBBCPayload, sCBBC_ID, dCBBCPrice, sUnderlyingCode, dUnderlyingPrice, version, bFlagSimulatedPrice, dSimulatedPrice);
    }

    /**
     * Fallback fill: every figure except days and gearing is zeroed, and dSubscriptionPrice
     * receives the caller's day count. Gearing is the CBBC price over underlying price times
     * ratio, or 0.0 when either of those is zero; for example, 0.5, 100 and 0.01 give 0.5.
     */
    private CBBCTechData getEmptyOutDef(final CBBCTechData oCBBCTechData, double dDomasticCBBCPrice, double dUnderlyingPrice, double dConversionRatio, int dSubscriptionPrice)
    {
        final CBBCTechData tmp = oCBBCTechData;
        tmp.clear();
        tmp.setDaysToMaturity(dSubscriptionPrice);
        tmp.setMoneyness(0.0);
        tmp.setConversionCost(0.0);
        tmp.setPremium(0.0);
        tmp.setGearing(((dUnderlyingPrice != 0.0) && (dConversionRatio != 0.0)) ? (dDomasticCBBCPrice / (dUnderlyingPrice * dConversionRatio)) : 0.0);
        tmp.setTheta(0.0);
        
        return tmp;
    }
    
    /**
     * Version 0 keeps the trade date at today, and no simulated price is used. Returns null for a
     * null oCBBCPayload, and throws NullPointerException when a needed FX rate is missing.
     */
    public CBBCTechData getCBBCTechData(
            final CBBCTechData      oCBBCTechData,
            final CBBCInfo     oCBBCPayload,            
            final String            sCBBC_id,         
            double                  dCBBCPrice,            
            final String            sUnderlyingCode, 
            double                  dSecurityPrice)
    {
        return getTechData(oCBBCTechData, oCBBCPayload, sCBBC_id, dCBBCPrice, sUnderlyingCode, dSecurityPrice, 0, false, 0.0);
    }

    /**
     * The model prices against dSimulatedPrice, with the trade date moved version days on from
     * today. dSecurityPrice is converted as well, but here it only decides whether a null payload
     * is logged.
     */
    public CBBCTechData getSimulatedCBBCTechData(
            final CBBCTechData      oCBBCTechData,
            final CBBCInfo     oCBBCPayload,
            final String            sCBBC_id, 
            double                  dCBBCPrice,  
            final String            sUnderlyingCode, 
            double                  dSecurityPrice, 
            double                  dSimulatedPrice, 
            int                     version,
            double                  dConversionRatio
            )
    {
        if (oCBBCPayload == null) {
            if (dCBBCPrice != 0 && dSecurityPrice != 0)
                System.err.println("Error in getCBBCTechData() cbbc_id=" + sCBBC_id + ", cbbcPrice=" + dCBBCPrice + ": no cbbcInfo found!");

            return null;
        }
        return getTechData(oCBBCTechData, oCBBCPayload, sCBBC_id, dCBBCPrice, sUnderlyingCode, dSecurityPrice, version, true, dSimulatedPrice);
    }

    public RBCBBCStaticData getCBBCStaticData()
    {
        return m_oCBBCData;
    }
    
    public void setCBBCStaticData(RBCBBCStaticData oCBBCData)
    {
        m_oCBBCData = oCBBCData;
    }
}
