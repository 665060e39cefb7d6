/*
 * Declares calculations of CBBC and warrant technical data, plus setters for their static data.
 * Each tech-data method takes a target object, the instrument info, a code, a delta type, an
 * underlying price, a date and an interest rate. The simulated variants also take a volatility, t
 * and a second underlying price.
 */
package com.valletro.util;

import com.valletro.calculator.cbbc.CBBCTechData;
import com.valletro.calculator.warrant.WarrantTechData;
import com.valletro.struc.cbbc.CBBCInfo;
import com.valletro.struc.cbbc.RBCBBCStaticData;
import com.valletro.struc.warrant.RBWarrantStaticData;
import com.valletro.struc.warrant.WarrantInfo;

public interface IDerivativeUtilitiesProvider{
   CBBCTechData getSimulatedCBBCTechData(CBBCTechData oTargetData, CBBCInfo oInfo, String sCode, short shDeltaType, double dUnderlyingClosePrice, String sOverrideDate, double dOverrideInterestRate,
         double dSimulatedVolatility, 
         int t, double dUnderlyingSimulatedClosePrice);

   CBBCTechData getCBBCTechData(CBBCTechData oTargetData, CBBCInfo oInfo, String sCode, short shDeltaType, double dUnderlyingPrice, String sDate, double dInterestRate);

   WarrantTechData getSimulatedWarrantTechData(WarrantTechData oTargetData, WarrantInfo oInfo, String sCode, short shEDeltaType, double dUnderlyingPrice, String sDate, double dInterestRate,
         double dNewVol, double t, double dNewPrice);

   WarrantTechData getWarrantTechData(WarrantTechData oTargetData, WarrantInfo oInfo, String sCode, short shEDeltaType, double dUnderlyingPrice, String sDate, double dInterestRate);

   /**
    * Both arguments have the same static-data type; the first is named as the receiver.
    */
   void setCBBCStaticData(RBCBBCStaticData oReceiver, RBCBBCStaticData oTrans);

   void setWarrantStaticData(RBWarrantStaticData w, RBWarrantStaticData w1);
}
