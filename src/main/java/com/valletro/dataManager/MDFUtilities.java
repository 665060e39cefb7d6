package com.valletro.dataManager;

import com.valletro.comp.model.SecurityBaseModel;
import com.valletro.core.Application;
import com.valletro.trading.TradingProfile;
import com.valletro.util.DatetimeUtilities;
import com.valletro.util.ITimeObject;
import com.valletro.util.LoggingUtilities;
import com.valletro.util.StringUtilities;
import com.valletro.util.TimeObjectProvider;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Utility class provide common function.
 */
public class MDFUtilities extends DatetimeUtilities {

	/* Used to determine the data in server belongs to which market category. */
    /*package*/ static final  byte SZ_SECURITY = 0;
    /*package*/ static final  byte SH_SECURITY = 1;
    /*package*/ static final  byte HK_SECURITY = 2;
    /*package*/ static final  byte FX_SECURITY = 7;
    /*package*/ static final  byte SP_SECURITY = 8;
    /*package*/ final static  byte HK_FUTURE_SECURITY = 9;
    /*package*/ static final  byte TW_SECURITY = 4;
    /*package*/ static final  byte CA_SECURITY = 5;
    /*package*/ static final  byte US_SECURITY = 6;
    
    /*package*/ static final  int AFTER_MARKET_CUT_OFF_TIME = 200000;
    
    /**
     * Each market's code is its mask plus the numeric stock number, for example SZ stock 000001
     * becomes 100000001. Masks sit 100000000 apart, so a stock number must stay below that to
     * remain in its own market's band. HK has no mask, so an HK code is the bare stock number.
     */
    public static final int SZ_MASK = 100000000;
    public static final int SH_MASK = 200000000;
    public static final int CA_MASK = 500000000;
    public static final int TW_MASK = 400000000;
    public static final int US_MASK = 600000000;
    public static final int FX_MASK = 700000000;
    public static final int SP_MASK = 800000000;
    /**
     * This is only a lower bound inside the unmasked HK band. Codes from 200000 up to SZ_MASK - 1
     * are classed as HK futures by determineSecurityMarket.
     */
    public static final int HK_FUTURE_MASK = 200000;
    
    /* Used to determine the data in server belongs to which market category. */
    /*package*/ static final String SZ_MARKET = "SZ";
    /*package*/ static final String SH_MARKET = "SH";
    /*package*/ static final String HK_MARKET = "HK";
    /*package*/ static final String TW_MARKET = "TW";
    /*package*/ static final String CA_MARKET = "CA";
    /*package*/ static final String US_MARKET = "US";
    /*package*/ static final String SP_MARKET = "SP";
    /*package*/ static final String FX_MARKET = "FX";
    
    /* Unknown SecurityID return when the code is not exist */
    public static final  int UNDEFINED_STOCK = -1;
	
	/**
	 * Get the market from a specific formatted stock Id
	 * e.g. 00001.HK => HK
	 * 	    000001.SZ => SZ
	 * @param csFormattedStockId a formattedStockId with market
	 * @return the market
	 */
	public static String getMarket(CharSequence csFormattedStockId) {
		// The last two characters are taken as the market whatever precedes them, so the input
		// must have at least two characters. A null input fails here.
		int iLen = csFormattedStockId.length();
		return csFormattedStockId.subSequence(iLen - 2, iLen).toString().toUpperCase();
	}
	
	/**
	 * Get the MDF securityCode from a specific formatted stock Id.
	 * If the stock is not found, then a UNDEFINED_STOCK will be returned.
	 * @param sFormattedStockId A Formatted Stock Id format with market id.
	 * @return the MDF securityCode
	 */
    public static final int transformToMDFSecurityCode(CharSequence sFormattedStockId) {
    	// Null and empty input both become -1, so they fall into the length check below and return
    	// UNDEFINED_STOCK.
    	final int iLen = null == sFormattedStockId 
    			? -1:(StringUtilities.isEmpty(sFormattedStockId.toString()) ? -1:sFormattedStockId.length());
        int iSecurityCode;
        
        // At least one digit, the dot and a two-letter market are needed, so four characters is
        // the shortest accepted form.
        if(iLen > 3) {
            String sMarketID = null ;
            String sStockID = null;
            // If the market is not exactly two letters, the first dot splits the id. Everything
            // after that dot is the market, and without a dot the market stays null.
            if(sFormattedStockId.charAt(iLen-3) != '.') {
                for(int i = 0; i < iLen;i ++) {
                    if(sFormattedStockId.charAt(i) == '.') {
                        sMarketID = sFormattedStockId.subSequence(i+1, iLen).toString();
                        sStockID = sFormattedStockId.subSequence(0, i).toString();
                        break;
                    }
                }
            }else {
                // This is the common two-letter form, e.g. "00001.HK" gives stock "00001" and
                // market "HK".
                sMarketID = sFormattedStockId.subSequence(iLen-2, iLen).toString();
                sStockID = sFormattedStockId.subSequence(0,iLen-3).toString();
            }
            
            if(sMarketID != null) {
                // A stock part that is not a number parses to -1.
                iSecurityCode = StringUtilities.parseInteger(sStockID,-1) ;
            }
            else {
                iSecurityCode = -1;
                log("Utilities","Missing marketID : "+sFormattedStockId);
            }
            
            // HK, and any market not listed here, adds no mask. "00001.HK" therefore gives 1,
            // while "000001.SZ" gives 100000001.
            if(sMarketID != null && iSecurityCode != -1) {
                if(sMarketID.equalsIgnoreCase(SZ_MARKET))
                    iSecurityCode += SZ_MASK;
                else if(sMarketID.equalsIgnoreCase(SH_MARKET))
                    iSecurityCode += SH_MASK;
                else if(sMarketID.equalsIgnoreCase(TW_MARKET))
                    iSecurityCode += TW_MASK;
                else if(sMarketID.equalsIgnoreCase(CA_MARKET))
                    iSecurityCode += CA_MASK;
                else if(sMarketID.equalsIgnoreCase(US_MARKET))
                    iSecurityCode += US_MASK;
                else if(sMarketID.equalsIgnoreCase(SP_MARKET))
                    iSecurityCode += SP_MASK;
                else if(sMarketID.equalsIgnoreCase(FX_MARKET)){
                	iSecurityCode += FX_MASK;
                }
            }
        } else {
            iSecurityCode = -1;
        }
        return iSecurityCode;
    }

    /**
     * Get the cache folder for a model. 
     * @param sServerIP All the request are segmented by ServerIP.
     * @param sDefaultfolder The folder used when the user data URI is not applied.
     * @param bUseUserDataURI Set to true will use Application.getInstance().getUserDataURI()
     * @return The folder path to store the cache. A trailing \ or / of the user data URI will be removed.
     */
	public static String getCacheFolder(String sServerIP,String sDefaultfolder,boolean bUseUserDataURI) {
        // The user data URI is read even when bUseUserDataURI is false.
        String sDataURI = Application.getInstance().getUserDataURI().toString();
        
        if(null != sServerIP) {
            if(bUseUserDataURI && !StringUtilities.isEmpty(sDataURI)) {
	            // The trailing separator is dropped so that "_" plus the server goes onto the
	            // folder name itself rather than starting a subfolder.
	            if(sDataURI.charAt(sDataURI.length()-1) == '\\' || sDataURI.charAt(sDataURI.length()-1) == '/') 
	                sDataURI = sDataURI.substring(0,sDataURI.length()-1);
	            
	            // With the URI ignored, default folder "cache" and server "srv1" give
	            // "cache_srv1".
	            sDefaultfolder =  sDataURI+ "_"+sServerIP;
            }
            else { 
            	sDefaultfolder +=  "_"+sServerIP;
            }
        }
        else {
            // Without a server, the user data URI replaces the default folder as is, with no
            // separator stripped.
            if(bUseUserDataURI && !StringUtilities.isEmpty(sDataURI)) 
                sDefaultfolder = sDataURI;
        }
        return sDefaultfolder;
    }

    /**
     * Retrieve the corresponding formattedCode by a given MDF securityCode
     * @param iSecurityCode a MDF code
     * @return A formattedStockId
     */
    public static final CharSequence transformToFormattedStockId(int iSecurityCode) {
        final int iStockId;
        final String sMarket;
        final int iLen;
        // The masks are tested from largest to smallest, so each branch only sees codes below the
        // previous mask. Reordering them would assign codes to the wrong market.
        if(iSecurityCode>SP_MASK){
            iStockId = iSecurityCode-SP_MASK;
            sMarket = SP_MARKET;
            iLen = 6;
        }else if(iSecurityCode>FX_MASK){
            iStockId = iSecurityCode-FX_MASK;
            sMarket = FX_MARKET;
            iLen = 6;
        }else if(iSecurityCode>US_MASK){
            iStockId = iSecurityCode-US_MASK;
            sMarket = US_MARKET;
            iLen = 6;
        }else if(iSecurityCode>CA_MASK) {
            iStockId = iSecurityCode-CA_MASK;
            sMarket = CA_MARKET;
            iLen = 6;
        }else if(iSecurityCode>TW_MASK) {
            iStockId = iSecurityCode-TW_MASK;
            sMarket = TW_MARKET;
            iLen = 6;
        } else if(iSecurityCode>SH_MASK) {
            iStockId = iSecurityCode-SH_MASK;
            sMarket = SH_MARKET;
            iLen = 6;
        }else if(iSecurityCode>SZ_MASK) {
            iStockId = iSecurityCode-SZ_MASK;
            sMarket = SZ_MARKET;
            iLen = 6;
        }else {
            iStockId = iSecurityCode;
            sMarket = HK_MARKET;
            iLen = 5;
        }
        // HK numbers are padded to 5 digits and other markets to 6. A code of 1 gives "00001.HK",
        // and 100000001 gives "000001.SZ". Longer numbers are kept whole.
        StringBuilder oSb = new StringBuilder(8);
        String sStock = String.valueOf(iStockId);
        // left-pad the stock number with zeros to the market's code length
        for(int i = 0, len = iLen-sStock.length(); i < len; i++)
            oSb.append('0');
        
        oSb.append(sStock).append('.').append(sMarket);
        return oSb.toString();
    }
    
    /** Batch transformedStockCode to MDFCode.
     * @param asFormattedStockId a batch String array which store the formatted stock Id
     * @return int[] the MDF securityCodes   
    */
    /*package*/ static final int[] transformToMDFSecurityCodes(String[] asFormattedStockId) {
    	int[] aiSecurityCodes;
    	// Null and empty input give an empty array rather than null. Each entry that cannot be
    	// resolved becomes -1 in place, so indexes still line up with the input.
    	if(null == asFormattedStockId || asFormattedStockId.length == 0) {
    		aiSecurityCodes = new int[0];
    	} else {
	    	aiSecurityCodes = new int[asFormattedStockId.length];
	    	int iLen = aiSecurityCodes.length;
	    	for(int i = 0; i < iLen; i++)
	            aiSecurityCodes[i] = transformToMDFSecurityCode(asFormattedStockId[i]);
    	}
        return aiSecurityCodes;
    }
    
    /** determine if a security code is undefined. 
     * @param iSecurityCode a security code
     * @return true if undefined.
     */
    /*package*/ static final boolean isUndefinedSecurity(int iSecurityCode) {
        return iSecurityCode == -1;
    }
    
    /** determine if a security requested by default carry leading indicator. */
    /*package*/ static final boolean isSecurityHasLeadingIndicator(int iSecurityCode) {
    	// Under the masks above, 100399001 is SZ stock 399001 and 200000001 is SH stock 1. 110000
    	// lies in the HK band.
    	return iSecurityCode == 110000 || iSecurityCode  == 100399001 || iSecurityCode == 200000001;
    }
    
    /** determine the market. */
    /*package*/ static final byte determineSecurityMarket(int iSecurityCode) {
        // Each mask is a lower bound, so the highest must be tested first. Anything below 200000,
        // including -1, is classed as HK.
        return iSecurityCode >= SP_MASK ? SP_SECURITY
        		: (iSecurityCode >= FX_MASK ? FX_SECURITY
				: (iSecurityCode >= US_MASK ? US_SECURITY
                : (iSecurityCode >= CA_MASK ? CA_SECURITY 
                : (iSecurityCode >= TW_MASK ? TW_SECURITY 
                : (iSecurityCode >= SH_MASK ? SH_SECURITY 
                : (iSecurityCode >= SZ_MASK ? SZ_SECURITY
                : iSecurityCode >= 200000 ? HK_FUTURE_SECURITY : HK_SECURITY))))));
    }
    
    /** return a copy of the calendar rolled by the given number of months. */
    /*package*/ static final Calendar rollCalendarMM(Calendar oCal, int iAmount) {
        // The caller's calendar is left unchanged.
        Calendar oCalCloned = (Calendar) oCal.clone();
        
        // Calendar.add keeps the day within the target month. Rolling the 31st into a 30-day month
        // lands on the 30th.
        oCalCloned.add(Calendar.MONTH, iAmount);
        return oCalCloned;
    }
	
	@SuppressWarnings("unused")
	private static final void cchhmmss(Calendar oCal) {
        oCal.set(Calendar.HOUR_OF_DAY, 0);
        oCal.set(Calendar.MINUTE, 0);
        oCal.set(Calendar.SECOND, 0);
    }
    
    /* -----------------------------------------------------------------------*/
    /* Common time related method                                           */
    /* -----------------------------------------------------------------------*/
	/**
	 * @see MDFUtilities#getServerDateTime(TimeZone)
	 */
    /*package*/ static Calendar getServerDateTime() {
        return getServerDateTime(null);
    }
    
    /** 
     * Get current server time in Calendar format
    */
    public static Calendar getServerDateTime(TimeZone tz) {
        return TimeObjectProvider.getProvider().derive(tz).getDateTime();
    }

	/**
	 * @see MDFUtilities#getServerTime(TimeZone)
	 */
    /*package*/ static int getServerTime() {
        return getServerTime(null);
    }
    
    /** 
     * Get current server time in time format HHmmss
    */
    /*package*/ static int getServerTime(TimeZone tz) {
    	ITimeObject oTObj;
    	// With a null zone the provider is used directly, without derive.
    	if(null == tz)
    		oTObj = TimeObjectProvider.getProvider();
    	else 
    		oTObj = TimeObjectProvider.getProvider().derive(tz);
    	
    	Calendar oCal = oTObj.getDateTime();
    	
    	int iH = oCal.get(Calendar.HOUR_OF_DAY);
        int iM = oCal.get(Calendar.MINUTE);
        int iS = oCal.get(Calendar.SECOND);
        // HHmmss as an int. 14:05:09 gives 140509, and midnight gives 0.
        return iH*10000+iM*100+iS;
    }
    
    /**
     * @see MDFUtilities#getServerDate(TimeZone)
     */
    /*package*/ static int getServerDate() {
        return getServerDate(null);
    }
    
    /** 
     * Get current server date in date format YYYYMMDD
    */
    /*package*/ static final int getServerDate(TimeZone tz) {
        Calendar oCal = getServerDateTime(tz);
        int iY = oCal.get(Calendar.YEAR);
        // Calendar.MONTH starts at 0, so 1 is added. January is returned as 01 in the YYYYMMDD
        // value.
        int iM = oCal.get(Calendar.MONTH);
        int iD = oCal.get(Calendar.DAY_OF_MONTH);
        return iY*10000 + (iM+1)*100 + iD;
    }
    
    /**
     * @see MDFUtilities#getServerMonth(TimeZone)
     */
    /*package*/ static final int getServerMonth() {
        return getServerMonth(null);
    }
    
    /** 
     * Get current server month
    */
    /*package*/ static final int getServerMonth(TimeZone tz) {
        Calendar oCal = getServerDateTime(tz);
        return DatetimeUtilities.cc2MM(oCal);
    }
    
    /*package*/ static int getServerDay() {
        return getServerDay(null);
    }
    
    /** 
     * Get current day in int format DD
    */
    /*package*/ static int getServerDay(TimeZone tz) {
        int iD = getServerDateTime(tz).get(Calendar.DATE);
        return (iD);
    }
    
    /**
     * @see MDFUtilities#getServerYear(TimeZone)
     */
    /*package*/ static final int getServerYear() {
        return getServerYear(null);
    }
    
    /** 
     * Get current server year
    */
    /*package*/ static final int getServerYear(TimeZone tz) {
        Calendar oCal = getServerDateTime(tz);
        return DatetimeUtilities.cc2YY(oCal);
    }
    
    /**
     * Retrieve the corresponding profile by the given securityCode. 
     * The profile retrieved will relate to the security current time.  
     * @param iSecurityCode a security code
     * @return a TradingProfile corresponding to the given securityCode.
     * @see MDFUtilities#getProfileBySecurityCodeAndTime(int, Object)
     */
    /*package*/ static TradingProfile getProfileBySecurityCode(int iSecurityCode) {
        return getProfileBySecurityCodeAndTime(iSecurityCode,null);
    }
    
    /** 
     * Retrieve a profile for a given Object datetime. 
     * If no time is found, a serverTime will be applied instead
     * @param iSecurityCode a security code
     * @param oTime a object indicates the time, e.g. Calendar, Date
     * @return a TradingProfile which all rules is depends on the datetime
     */
    /*package*/ static TradingProfile getProfileBySecurityCodeAndTime(int iSecurityCode, Object oTime) {
        java.util.Calendar oCal;
        // Only Date and Calendar are honoured. Any other type, or null, falls back to the current
        // server time.
        if(null != oTime) {
            if(oTime instanceof Date) {
                // A Date is read in the JVM default time zone, not the market's zone.
                oCal = java.util.Calendar.getInstance();
                oCal.setTime((Date) oTime);
            }
            else if(oTime instanceof Calendar){
                // The given Calendar is used directly and is only read below.
                oCal = (Calendar) oTime;
            }
            else
                oCal = MDFUtilities.getServerDateTime();
        }else {
            oCal = MDFUtilities.getServerDateTime();
        }
        
        TradingProfile oProfile;
        
        byte bSecurityType = MDFUtilities.determineSecurityMarket(iSecurityCode);
        // CA and FX have no case of their own, so they reach default and get the HK profile for
        // the date.
        switch (bSecurityType) {
        case MDFUtilities.SZ_SECURITY:
        case MDFUtilities.SH_SECURITY:
            oProfile = TradingProfile.TDP_PROFILE_SHSZ;
            break;
        case MDFUtilities.TW_SECURITY:
        case MDFUtilities.SP_SECURITY:
        	oProfile = TradingProfile.TDP_PROFILE_SG;
        	break;
        case MDFUtilities.US_SECURITY:
            oProfile = TradingProfile.TDP_PROFILE_US;
            break;
        case MDFUtilities.HK_FUTURE_SECURITY:
        	oProfile = MDFUtilities.getHKFutureProfileByTime(oCal);
        	break;
        case MDFUtilities.HK_SECURITY:
        default:
            oProfile = MDFUtilities.getHKProfileByTime(oCal);
            break;
        }
        return oProfile;
    }
    
    /** 
     * Retrieve a HK profile for a given Calendar datetime  
     * @param oCal a A Calendar object indicates the time, e.g. DateTime
     * @return a TradingProfile which all rules is depends on the datetime defined in release HK regulation
     */
    /*package*/ static TradingProfile getHKProfileByTime(Calendar oCal) {
        int iYear = oCal.get(Calendar.YEAR);
        int iMonth = oCal.get(Calendar.MONTH)+1;
        int iDay = oCal.get(Calendar.DAY_OF_MONTH);
        
        // Years before 2011 get the base HK profile. In 2011 and 2012 the switch happens on the
        // March day named in the profile suffix. Any later year always gets the newest profile.
        return iYear >= 2012 ? (iMonth > 3 ? TradingProfile.TDP_PROFILE_HK_2012_03_05 : 
            (iYear > 2012 || iMonth == 3 &&  iDay >= 5 ? TradingProfile.TDP_PROFILE_HK_2012_03_05 : TradingProfile.TDP_PROFILE_HK_2011_03_07))
                : (iYear >= 2011 ? (iMonth > 3 ? TradingProfile.TDP_PROFILE_HK_2011_03_07 : 
                    (iMonth == 3 && iDay >= 7 ? TradingProfile.TDP_PROFILE_HK_2011_03_07 : TradingProfile.TDP_PROFILE_HK)):
                        TradingProfile.TDP_PROFILE_HK);
    }
    
    /** 
     * Retrieve a HKFuture profile for a given Calendar datetime  
     * @param oCal a A Calendar object indicates the time, e.g. DateTime
     * @return a TradingProfile which all rules is depends on the datetime defined in release HK regulation
     */
    private static TradingProfile getHKFutureProfileByTime(Calendar oCal) {
    	int iYear = oCal.get(Calendar.YEAR);
        int iMonth = oCal.get(Calendar.MONTH)+1;
        int iDay = oCal.get(Calendar.DAY_OF_MONTH);
        return iYear >= 2012 ? (iMonth > 3 ? TradingProfile.TDP_PROFILE_HK_FUTURE_2012_03_05 : 
            (iYear > 2012 || iMonth == 3 &&  iDay >= 5 ? TradingProfile.TDP_PROFILE_HK_FUTURE_2012_03_05 : TradingProfile.TDP_PROFILE_HK_FUTURE_2011_03_07))
                : (iYear >= 2011 ? (iMonth > 3 ? TradingProfile.TDP_PROFILE_HK_FUTURE_2011_03_07 : 
                    (iMonth == 3 && iDay >= 7 ? TradingProfile.TDP_PROFILE_HK_FUTURE_2011_03_07 : TradingProfile.TDP_PROFILE_HK)):
                        TradingProfile.TDP_PROFILE_HK_FUTURE);
    }
    
    /** 
     * Retrieve the live trading day for the current server time
     * @param oTProfile Period time zone profile
     * @return a valid TradingDay date.
     * @deprecated Create/Change to use a internal brandNew Calendar 
     */
    @Deprecated
    public static Date getLiveTradingDay(TradingProfile oTProfile) {
        TimeZone tz = oTProfile.getTimezone();
        Calendar oCal = MDFUtilities.getServerDateTime(tz);
        Date oDate;
        //Check is holiday
        if(oTProfile.isHoliday(oCal))
            oDate = oTProfile.getPreviousTradingDay(oCal,0);
        else {
            //Check Current Time
            int iServerTime = MDFUtilities.getServerTime(tz);
            // Times before the profile's cut-off still count toward the previous trading day. The
            // check for zero or more always holds for an HHmmss value.
            if(iServerTime >= 0 && iServerTime < oTProfile.getTradingDayCutOffTime())
                oDate = oTProfile.getPreviousTradingDay(oCal, 1);
            else
                oDate = oCal.getTime();
        }
        return oDate; 
    }
    
    /** 
     * Retrieve the live trading day for the current server time
     * @param oTProfile Period time zone profile
     * @return a valid TradingDay calendar.
     */
    public static Calendar getLiveTradingCalendar(TradingProfile oTProfile) {
        TimeZone tz = oTProfile.getTimezone();
        Calendar oCal = MDFUtilities.getServerDateTime(tz);
        Calendar oCalResult;
        // On a holiday, offset 0 is passed, while a normal day before the cut-off passes offset 1.
        // Otherwise the provider's calendar itself is returned.
        if(oTProfile.isHoliday(oCal))
        	oCalResult = oTProfile.getPreviousTradingCalendar(oCal,0);
        else {
            int iServerTime = MDFUtilities.getServerTime(tz);
            if(iServerTime >= 0 && iServerTime < oTProfile.getTradingDayCutOffTime())
            	oCalResult = oTProfile.getPreviousTradingCalendar(oCal, 1);
            else
            	oCalResult = oCal;
        }
        return oCalResult; 
    } 
    
    /** 
     * Parse a date to a valid trading time. 
     * Always push the date to nearist trading time.
     * @param oDate A Date indicates the time
     * @param oTProfile Period time zone profile
     * @return a valid TradingDay date.
     */
    /*package*/ static Date getClosestTradingDay(Date oDate,TradingProfile oTProfile) {
        // The date is interpreted in the JVM default time zone.
        Calendar oCal = Calendar.getInstance();
        oCal.setTime(oDate);

        //Check is holiday
        if(oTProfile.isHoliday(oCal)) {
            oCal.setTime(oTProfile.getPreviousTradingDay(oCal, 0));
            // Raw session times are HHmm, e.g. 1600 splits into hour 16 and minute 0. Seconds are
            // left as given.
            int ihh = oTProfile.getRawEndTime()/100;
            int imm = oTProfile.getRawEndTime()%100;
            oCal.set(Calendar.HOUR_OF_DAY,ihh);
            oCal.set(Calendar.MINUTE,imm);
        } else {
            // HHmmss is divided by 100 to give HHmm, matching the raw session times, e.g. 14:35:20
            // becomes 1435.
            final int iTime = DatetimeUtilities.convertDateTohhmmss(oCal)/100;
            //Scan from big session to small session 
            if(iTime >= oTProfile.getRawEndTime()) {
                //set to the minute before the end
                int ihh = oTProfile.getRawEndTime()/100;
                int imm = oTProfile.getRawEndTime()%100;
                oCal.set(Calendar.HOUR_OF_DAY,ihh);
                // Calendar is lenient by default, so minute -1 at 16:00 rolls back to 15:59.
                oCal.set(Calendar.MINUTE,imm-1);
            } else if(iTime <= oTProfile.getRawStartTime()) {
                //set to the minute after the start
                int ihh = oTProfile.getRawStartTime()/100;
                int imm = oTProfile.getRawStartTime()%100;
                oCal.set(Calendar.HOUR_OF_DAY,ihh);
                // In the same way, minute 60 rolls into the next hour.
                oCal.set(Calendar.MINUTE,imm+1);
            }else {
                int iSessionNo = oTProfile.getNumberOfSession();
                for(int i = 0; i < iSessionNo - 1; i++) {
                    // A time in the break between session i and session i+1 is moved to the minute
                    // before session i ends.
                    if(iTime >= oTProfile.getRawEndTime(i) && iTime <= oTProfile.getRawStartTime(i+1)) {
                        int ihh = oTProfile.getRawEndTime(i)/100;
                        int imm = oTProfile.getRawEndTime(i)%100;
                        oCal.set(Calendar.HOUR_OF_DAY,ihh);
                        oCal.set(Calendar.MINUTE,imm-1);
                    }
                }
            }
        }
      return oCal.getTime();
    }
    
    
    /** 
     * Retrieve the closest trading day month for a right now
     * @param oTProfile Period time zone profile
     * @return a valid TradingDay month.
     * @see MDFUtilities#getLiveTradingMonth(TradingProfile)
     */
    /*package*/ static Calendar getLiveTradingMonthCalendar(TradingProfile oTProfile) {
    	TimeZone tz = oTProfile.getTimezone();
        Calendar oCal = MDFUtilities.getServerDateTime(tz);
        Calendar oCalResult;
        // On a holiday, offset 1 is passed here, unlike the day variants which pass 0.
        if(oTProfile.isHoliday(oCal))
            oCalResult = oTProfile.getPreviousTradingCalendar(oCal,1);
        else {
            int iServerTime = MDFUtilities.getServerTime(tz);
            // Before the cut-off the month belongs to the previous trading day. From
            // AFTER_MARKET_CUT_OFF_TIME, which is 20:00:00 in HHmmss, up to the end of the day, it
            // moves to the next trading day.
            if(iServerTime >= 0 && iServerTime < oTProfile.getTradingDayCutOffTime())
                oCalResult = oTProfile.getPreviousTradingCalendar(oCal, 1);
            else if(iServerTime >= AFTER_MARKET_CUT_OFF_TIME && iServerTime <= 235959)
                oCalResult = oTProfile.getNextTradingCalendar(oCal, 1);
            else
            	oCalResult = oCal;
        }
        return oCalResult; 
    }
    
    /** 
     * Retrieve the closest trading day month for a right now
     * @return a valid TradingDay month.
     * @see MDFUtilities#getLiveTradingYearAndMonth(TradingProfile)
     * @see MDFUtilities#getLiveTradingMonthCalendar(TradingProfile)
     */
    /*package*/ static int getLiveTradingMonth(TradingProfile oTProfile) {
    	return MDFUtilities.cc2MM(MDFUtilities.getLiveTradingMonthCalendar(oTProfile));
    }
    
    /** 
     * Retrieve the closest trading day year/month for a right now
     * @param oTProfile Period time zone profile
     * @return a valid TradingDay year and month.
     * @see MDFUtilities#getLiveTradingMonth(TradingProfile)
     * @see MDFUtilities#getLiveTradingMonthCalendar(TradingProfile)
     */
    /*package*/ static int getLiveTradingYearAndMonth(TradingProfile oTProfile) {
        return DatetimeUtilities.convertDateToYYYYMM(MDFUtilities.getLiveTradingMonthCalendar(oTProfile));
    }
    
    /* -----------------------------------------------------------------------*/
    /* Common logging method                                           */
    /* -----------------------------------------------------------------------*/
    /** helper method for logging. Call by entity and message. */
    /*package*/ static void log(String sEntity, String sMessage) {
        LoggingUtilities.log("MDF-"+sEntity, null, sMessage);
    }
    
    /** helper method for logging. Call by entity operation and message. */
    public static void log(String sEntity, String sOp, String sMessage) {
        LoggingUtilities.log("MDF-"+sEntity, sOp, sMessage, LoggingUtilities.Level.DEBUG);
    }
    
    /** check if a signal is error operation. */
    /*package*/ static boolean isErrorSignal(byte bSignal) {
        // These are the same codes that signalToName names DATAFEED-ERROR, DATAFEED-REJECTED and
        // REQUEST-IGNORE. The two methods must stay in step.
        return bSignal == 5 || bSignal == 3 || bSignal == 2;
    }
    
    /* -----------------------------------------------------------------------*/
    /* Common protocol method                                           */
    /* -----------------------------------------------------------------------*/
    
    /** throw unsupport exception if the method is not impeleted. */
    /*package*/ static void throwUnsupportedException(String sMethodName) { 
        throw new UnsupportedOperationException("Does not support method : invoking #"+sMethodName);
    }
    
    /** translate Signal to signal string */
    /*package*/ static String signalToName(byte bSignal) {
        return bSignal == 2 ? "DATAFEED-ERROR" :
            bSignal == 3 ? "DATAFEED-REJECTED" :
            bSignal == 5 ? "REQUEST-IGNORE" : bSignal == 1 ? "OK" : "UNKNOWN-SIGNAL";
    }
    
    /** running windowID from 1 to 126, help for debugging. */
    /*package*/ static byte g_bRunningWINID = 1;
    public final static synchronized byte nextWindowID() {
        // After 126 is handed out, the counter holds 127 and resets on the next call. IDs
        // therefore cycle from 1 to 126 and the byte never overflows.
        if(g_bRunningWINID > 126)
            g_bRunningWINID = 1;
        return g_bRunningWINID++;
    }
    
    /**
     * Calculate the day difference between 2 dates
     * @param iDate1 The later date like 20101110 (yyyymmdd format)
     * @param iDate2 The earlier date like 20101101 (yyyymmdd format)
     * @return the number of days from iDate2 to iDate1
     */
    public static int daysDiff(int iDate1, int iDate2) {
    	// YYYYMMDD is split arithmetically. For the javadoc pair this gives 2010/11/10 and
    	// 2010/11/01, and the result is 9.
    	final int iYear1 = iDate1 / 10000;
        final int iMonth1 = (iDate1 - iYear1 * 10000) / 100;
        final int iDay1 = iDate1 % 100;
        
        final int iYear2 = iDate2 / 10000;
        final int iMonth2 = (iDate2 - iYear2 * 10000) / 100;
        final int iDay2 = iDate2 % 100;
        
        Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        
        // clear() zeroes the time fields, so both calendars sit at midnight of their dates.
        cal1.clear();
        cal2.clear();
        
        cal1.set(iYear1, iMonth1-1, iDay1);
        cal2.set(iYear2, iMonth2-1, iDay2);
        
        long milis1 = cal1.getTimeInMillis();
        long milis2 = cal2.getTimeInMillis();

        // Integer division truncates any part-day remainder. An earlier iDate1 gives a negative
        // result.
        int diffDays = (int) ((milis1 - milis2) / (24*60*60*1000));
        
        return diffDays;
    }
    
    static short[] toShortArray(List<Short> vList) {
        // Each element is unboxed, so a null entry throws NullPointerException.
        short[] abResult = new short[vList.size()];
        for(int i = 0, len = abResult.length; i < len ; i++)
            abResult[i] = vList.get(i);
        return abResult;
    }

    static void synchronizeSecurityType(SecurityBaseModel m1,
            SecurityBaseModel m2) {
        // Flags are copied from m1 to m2 only, and m1 is not changed.
        m2.setIsAccessible(m1.isAccessible());
        m2.setIsStock(m1.isStock());
        m2.setIsWarrant(m1.isWarrant());
        m2.setIsCBBC(m1.isCBBC());
        m2.setIsIndex(m1.isIndex());
        m2.setIsFutures(m1.isFutures());
        m2.setIsHKCategory(m1.isHKCategory());
        m2.setIsCNCategory(m1.isCNCategory());
        m2.setIsSHCategory(m1.isSHCategory());
        m2.setIsSZCategory(m1.isSZCategory());
    }

}
