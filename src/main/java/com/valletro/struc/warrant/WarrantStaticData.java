/*
 * Bundles the reference data used with warrants into one Serializable object: issuer and
 * warrant-type lookups, an interest-rate object, last prices, dividends, FX and
 * currency-conversion maps, and a String-keyed table of WarrantInfo. Each getter returns the
 * stored collection itself and each setter replaces the stored reference. A caller that changes a
 * returned map therefore changes what every other holder of this object sees. The map fields start
 * empty, but the three lists, the two name maps and the interest-rate object stay null until their
 * setters run.
 */
package com.valletro.struc.warrant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class WarrantStaticData implements Serializable {
	private HashMap hIssuerName;
    
	private HashMap hWarrantTypeName;
    
	private InterestRateInfo interestRate;
	private ArrayList issuerList;
	private ArrayList linkedWarrantStockList;
	private ArrayList warrantTypeList;
	private String sUSD_HKD_id = "";
	/**
	 * A Hashtable rather than a HashMap: its methods are synchronized and it rejects null keys and
	 * values, and a replacement passed to setHLastPrice has the same rules.
	 */
	private Hashtable hLastPrice = new Hashtable();
										    
	private HashMap hDividendList = new HashMap();

	private HashMap<String, WarrantInfo> hWarrantList = new HashMap<>();	//key := String warrantID
										//value := WarrantInfo object
										
	private HashMap hLinkedWarrantList = new HashMap();
										  
	private HashMap hFXInfoList = new HashMap();
										
	private HashMap hCurrencyConversion = new HashMap();
									
	public Hashtable getHLastPrice(){
		return hLastPrice;
	}
	
	public HashMap getHDividendList(){
		return hDividendList;
	}
	
	public HashMap<String, WarrantInfo> getHWarrantList() {
		return hWarrantList;
	}
	
	public HashMap getHLinkedWarrantList(){
		return hLinkedWarrantList;
	}
	
	public HashMap getHFXInfoList(){
		return hFXInfoList;
	}
	
	public String getUSD_HKD_id(){
		return sUSD_HKD_id;
	}
	
	public InterestRateInfo getInterestRateInfo(){
		return interestRate;
	}
	
	public HashMap getHCurrencyConversion(){
		return hCurrencyConversion;
	}
	
	public ArrayList getLinkedWarrantStockList(){
		return linkedWarrantStockList;
	}
	
	public ArrayList getWarrantTypeList(){
		return warrantTypeList;
	}
	
	public ArrayList getIssuerList(){
		return issuerList;
	}
	
	public HashMap getHWarrantTypeName(){
		return hWarrantTypeName;
	}
	
	public HashMap getHIssuerName(){
		return hIssuerName;
	}
	
	public void setHLastPrice(Hashtable hLastPrice){
		this.hLastPrice = hLastPrice;
	}
	
	public void setHDividendList(HashMap hDividendList){
		this.hDividendList = hDividendList;
	}
	
	/**
	 * The raw HashMap goes into the typed field with no check, so callers must supply String keys
	 * and WarrantInfo values, or readers of getHWarrantList get a ClassCastException.
	 */
	public void setHWarrantList(HashMap hWarrantList){
		this.hWarrantList = hWarrantList;
	}
	
	public void setHLinkedWarrantList(HashMap hLinkedWarrantList){
		this.hLinkedWarrantList = hLinkedWarrantList;
	}
	
	public void setHFXInfoList(HashMap hFXInfoList){
		this.hFXInfoList = hFXInfoList;
	}
	
	public void setUSD_HKD_id(String sUSD_HKD_id){
		this.sUSD_HKD_id = sUSD_HKD_id;
	}
	
	public void setInterestRateInfo(InterestRateInfo interestRate){
		this.interestRate = interestRate; 
	}
	
	public void setHCurrencyConversion(HashMap hCurrencyConversion){
		this.hCurrencyConversion = hCurrencyConversion;	
	}
	
	public void setLinkedWarrantStockList(ArrayList linkedWarrantStockList){
		this.linkedWarrantStockList = linkedWarrantStockList;
	}
	
	public void setWarrantTypeList(ArrayList warrantTypeList){
		this.warrantTypeList = warrantTypeList;
	}
	
	public void setIssuerList(ArrayList issuerList){
		this.issuerList = issuerList;
	}
	
	public void setHWarrantTypeName(HashMap hWarrantTypeName){
		this.hWarrantTypeName = hWarrantTypeName;
	}
	
	public void setHIssuerName(HashMap hIssuerName){
		this.hIssuerName = hIssuerName;
	}

}
