/*
 * Bundles warrant reference data for one holder: last prices, dividend, linked-warrant and FX
 * maps, currency conversion, interest rates, and lists and name maps for warrant types and
 * issuers. Each piece has a getter and setter that pass the collection reference straight through.
 * The constructor creates only the last-price Hashtable and the dividend, linked-warrant, FX and
 * currency-conversion HashMaps. The interest-rate info, the three lists and the two name maps stay
 * null until their setters run, so callers must set them before reading.
 */
package com.valletro.struc.warrant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class RBWarrantStaticData implements Serializable {
		
		/**
		 * Getters return the live collections, so whatever a caller adds or removes changes this
		 * object's state.
		 */
		public Hashtable getHLastPrice() {
			return hLastPrice;
		}

		public HashMap getHDividendList() {
			return hDividendList;
		}

		public HashMap getHLinkedWarrantList() {
			return hLinkedWarrantList;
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

		public ArrayList getLinkedWarrantStockList() {
			return linkedWarrantStockList;
		}

		public ArrayList getWarrantTypeList() {
			return warrantTypeList;
		}

		public ArrayList getIssuerList() {
			return issuerList;
		}

		public HashMap getHWarrantTypeName() {
			return hWarrantTypeName;
		}

		public HashMap getHIssuerName() {
			return hIssuerName;
		}

		/**
		 * Setters store the given reference without copying it. The last-price table is a
		 * Hashtable, which rejects null keys and values, while the HashMaps accept them.
		 */
		public void setHLastPrice(Hashtable hashtable) {
			hLastPrice = hashtable;
		}

		public void setHDividendList(HashMap hashmap) {
			hDividendList = hashmap;
		}

		public void setHLinkedWarrantList(HashMap hashmap) {
			hLinkedWarrantList = hashmap;
		}

		public void setHFXInfoList(HashMap hashmap) {
			hFXInfoList = hashmap;
		}

		public void setUSD_HKD_id(String s) {
			sUSD_HKD_id = s;
		}

		public void setInterestRateInfo(InterestRateInfo info) {
			interestRate = info;
		}

		public void setHCurrencyConversion(HashMap hashmap) {
			hCurrencyConversion = hashmap;
		}

		public void setLinkedWarrantStockList(ArrayList list) {
			linkedWarrantStockList = list;
		}

		public void setWarrantTypeList(ArrayList list) {
			warrantTypeList = list;
		}

		public void setIssuerList(ArrayList list) {
			issuerList = list;
		}

		public void setHWarrantTypeName(HashMap hashmap) {
			hWarrantTypeName = hashmap;
		}

		public void setHIssuerName(HashMap hashmap) {
			hIssuerName = hashmap;
		}

		private Hashtable hLastPrice = null;
		private HashMap hDividendList = null;
		private HashMap hLinkedWarrantList = null;
		private HashMap hFXInfoList = null;
		private String sUSD_HKD_id = "";
		private InterestRateInfo interestRate = null;
		private HashMap hCurrencyConversion = null;
		private ArrayList linkedWarrantStockList = null;
		private ArrayList warrantTypeList = null;
		private ArrayList issuerList = null;
		private HashMap hWarrantTypeName = null;
		private HashMap hIssuerName = null;
		

		/**
		 * The three lists, the two name maps and the interest-rate info are left null here.
		 */
		public RBWarrantStaticData() {
			hLastPrice = new Hashtable();
			hDividendList = new HashMap();
			hLinkedWarrantList = new HashMap();
			hFXInfoList = new HashMap();
			sUSD_HKD_id = "";
			hCurrencyConversion = new HashMap();
		}
	}
