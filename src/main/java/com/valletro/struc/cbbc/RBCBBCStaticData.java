/*
 * Serializable bag of lookup tables for CBBC data, with the same fields and accessors as
 * CBBCStaticData except that it has no per-stock CBBC id map. Getters return the live collections,
 * and setters store the caller's collections by reference. Changes made through either route are
 * therefore shared with other holders. The collections use raw types, so nothing checks key or
 * value classes at compile time.
 */
package com.valletro.struc.cbbc;

import com.valletro.struc.warrant.InterestRateInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class RBCBBCStaticData implements Serializable {
	/**
	 * A Hashtable, unlike the HashMaps here, synchronizes each call and rejects null keys and
	 * values.
	 */
	private Hashtable hLastPrice = new Hashtable();
	private HashMap hDividendList = new HashMap();
	private HashMap hLinkedCBBCList = new HashMap();
	
	private HashMap hFXInfoList = new HashMap();		 // key: fx name, value: rate
	/**
	 * Starts as an empty string, not null, until setUSD_HKD_id replaces it.
	 */
	private String sUSD_HKD_id = "";
	
	/**
	 * Null until setInterestRateInfo is called.
	 */
	private InterestRateInfo interestRate;
	
	private HashMap hCurrencyConversion = new HashMap(); // key: underlying currency, value: rate of currency conversion
	/**
	 * Null until its setter runs. The type and issuer lists and name maps below behave the same
	 * way, so their getters may return null.
	 */
	private ArrayList linkedCBBCStockList;

	private ArrayList cbbcTypeList;
	private ArrayList issuerList;
	
	private HashMap hCBBCTypeName;
	private HashMap hIssuerName;
	
	/**
	 * Returns the stored table itself, so entries put into it are visible to every holder.
	 */
	public Hashtable getHLastPrice() {
		return hLastPrice;
	}

	public HashMap getHDividendList() {
		return hDividendList;
	}

	public HashMap getHLinkedCBBCList() {
		return hLinkedCBBCList;
	}

	public HashMap getHFXInfoList() {
		return hFXInfoList;
	}

	public String getUSD_HKD_id() {
		return sUSD_HKD_id;
	}
	
	public InterestRateInfo getInterestRateInfo() {
		return interestRate;
	}

	public HashMap getHCurrencyConversion() {
		return hCurrencyConversion;
	}

	public ArrayList getLinkedCBBCStockList() {
		return linkedCBBCStockList;
	}
	
	public ArrayList getCBBCTypeList() {
		return cbbcTypeList;
	}
	
	public ArrayList getIssuerList() {
		return issuerList;
	}
	
	public HashMap getHCBBCTypeName() {
		return hCBBCTypeName;
	}
	
	public HashMap getHIssuerName() {
		return hIssuerName;
	}
	
	/**
	 * Stores the given table without copying it; a null argument is stored too. Earlier references
	 * to the old table stop tracking this object.
	 */
	public void setHLastPrice(Hashtable hLastPrice) {
		this.hLastPrice = hLastPrice;
	}

	public void setHDividendList(HashMap hDividendList) {
		this.hDividendList = hDividendList;
	}

	public void setHLinkedCBBCList(HashMap hLinkedCBBCList) {
		this.hLinkedCBBCList = hLinkedCBBCList;
	}

	public void setHFXInfoList(HashMap hFXInfoList) {
		this.hFXInfoList = hFXInfoList;
	}

	public void setUSD_HKD_id(String sUSD_HKD_id) {
		this.sUSD_HKD_id = sUSD_HKD_id;
	}
	
	public void setInterestRateInfo(InterestRateInfo interestRate) {
		this.interestRate = interestRate;
	}
	
	public void setHCurrencyConversion(HashMap hCurrencyConversion) {
		this.hCurrencyConversion = hCurrencyConversion;
	}

	public void setLinkedCBBCStockList(ArrayList linkedCBBCStockList) {
		this.linkedCBBCStockList = linkedCBBCStockList;
	}
	
	public void setCBBCTypeList(ArrayList cbbcTypeList) {
		this.cbbcTypeList = cbbcTypeList;
	}

	public void setIssuerList(ArrayList issuerList) {
		this.issuerList = issuerList;
	}
	
	public void setHCBBCTypeName(HashMap hCBBCTypeName) {
		this.hCBBCTypeName = hCBBCTypeName;
	}
	
	public void setHIssuerName(HashMap hIssuerName) {
		this.hIssuerName = hIssuerName;
	}
}
