/*
 * Records one warrant's exotic feature as a tagged pair: the int code in sXType says which X_
 * parameter class oXInfo holds. Each setX method writes the code and a new parameter object
 * together, replacing any earlier feature. Each getX casts oXInfo only when the code matches and
 * otherwise returns null. Basket and LockinReturn start empty, so setBasket or setLockinReturn
 * must run before setBasketData or setLockinReturnData, which return false and store nothing when
 * the type differs.
 */
package com.valletro.struc.warrant;

import java.io.Serializable;

/**
 * This class contains exotic information for exotic calculation
 * 
 */
public class X_Warrant_Info implements Serializable {

        /**
         * String codes for each exotic type; nothing in this class maps them to the int codes
         * below.
         */
        static public String XS_AR = "AR";	//AverageReturn
        static public String XS_B  = "B";		//Basket
        static public String XS_DA = "DA";	//DividendAccumulate
        static public String XS_DI = "DI";	//Digital
        static public String XS_LR = "LR";	//LockinReturn
        static public String XS_SP = "SP";	//CappedSpread
        static public String XS_WB = "WB";	//WindowBarrier
        static public String XS_MK = "MK";	//Knockin
                
        /**
         * Codes stored in sXType, numbered 0 to 7; the getters compare against these, so each must
         * stay distinct.
         */
        static public int X_AR = 0;
        static public int X_B  = 1;
        static public int X_DA = 2;
        static public int X_DI = 3;
        static public int X_LR = 4;
        static public int X_SP = 5;
        static public int X_WB = 6;
        static public int X_MK = 7;
        
        /**
         * -1 matches none of the codes, so every getter returns null until a setter runs.
         */
        public int sXType = -1;               // for x_type
                                                    
        /**
         * Both fields are public, so code that writes them directly must keep them in step, or a
         * getter's cast throws ClassCastException.
         */
        public Object oXInfo = null;            // for x_info

	public void setAverageReturn(){
		sXType = X_AR;
		oXInfo = new X_AverageReturn();
	}
	
	public X_AverageReturn getAverageReturn(){
		return (sXType == X_AR)? (X_AverageReturn) oXInfo : null;
	}
	
	public void setBasket(){
		sXType = X_B;
		oXInfo = new X_Basket();
	}
	
	/**
	 * For example, after setKnockin sXType is 7, not 1, so this returns false and the knock-in
	 * data stays.
	 */
	public boolean setBasketData(int[] arrID, double[] arrComposition){
		boolean res = true;
		if(sXType != X_B){
			res = false;
		}else{
			((X_Basket)oXInfo).setData(arrID, arrComposition);
		}
		
		return res;
	}
	
	public X_Basket getBasket(){
		return (sXType == X_B)? (X_Basket) oXInfo : null;
	}
	
	public void setDividendAccumulate(){
		sXType = X_DA;
		oXInfo = new X_DividendAccumulate();
	}
	
	public X_DividendAccumulate getDividendAccumulate(){
		return (sXType == X_DA)? (X_DividendAccumulate) oXInfo : null;
	}
	
	public void setDigital(){
		sXType = X_DI;
		oXInfo = new X_Digital();
	}
	
	public X_Digital getDigital(){
		return (sXType == X_DI)? (X_Digital) oXInfo : null;
	}
	
	public void setLockinReturn(){
		sXType = X_LR;
		oXInfo = new X_LockinReturn();
	}
	
	public boolean setLockinReturnData(WDateTime[] arrSettlement_date, double[] arrSettlement_amount){
		boolean res = true;
		if(sXType != X_LR){
			res = false;
		}else{
			((X_LockinReturn)oXInfo).setData(arrSettlement_date, arrSettlement_amount);
		}
		
		return res;
	}
	
	public X_LockinReturn getLockinReturn(){
		return (sXType == X_LR)? (X_LockinReturn) oXInfo : null;
	}
	
	public void setCappedSpread(double dblStrike2){
		sXType = X_SP;
		oXInfo = new X_CappedSpread(dblStrike2);
	}
	
	public X_CappedSpread getCappedSpread(){
		return (sXType == X_SP)? (X_CappedSpread) oXInfo : null;
	}
	
	/**
	 * The rebate and both window dates are stored as given; no order between windowPeriod1 and
	 * windowPeriod2 is checked here.
	 */
	public void setWindowBarrier(double dblBarrierStrike, double dblRebatePerWarrant, WDateTime windowPeriod1, WDateTime windowPeriod2){
		sXType = X_WB;
		oXInfo = new X_WindowBarrier(dblBarrierStrike, dblRebatePerWarrant, windowPeriod1, windowPeriod2);
	}
	
	public X_WindowBarrier getWindowBarrier(){
		return (sXType == X_WB)? (X_WindowBarrier) oXInfo : null;
	}
	
	public void setKnockin(double dblKnockinStrike){
		sXType = X_MK;
		oXInfo = new X_Knockin(dblKnockinStrike);
	}
	
	public X_Knockin getKnockin(){
		return (sXType == X_MK)? (X_Knockin) oXInfo : null;
	}
}
