package com.valletro.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期处理共通类.
 * 
 */
public class DatetimeUtilities {
   
   /**
    * <MMDDhhmm> to <hhmm>.
    * 
    * @param iDate iDate
    * @return hhmm
    */
   public static final int trimDateMMDDhhmmTohhmm(int iDate) {
      // For example, 12251430 gives 1430.
      return iDate % 10000;
   }
   
   /**
    * <YYYYMM> to <YYYY>.
    * 
    * @param iDate iDate
    * @return YYYY
    */
   public static final int trimDateYYYYMMToYYYY(int iDate) {
      // For example, 200801 gives 2008.
      return iDate / 100;
   }
   
   /**
    * <YYYYMM> to <MM>.
    * 
    * @param iDate iDate
    * @return MM
    */
   public static final int trimDateYYYYMMToMM(int iDate) {
      // For example, 200801 gives 1.
      return iDate % 100;
   }
   
   /**
    * <yyyymmdd> to <YYYYMM>.
    * 
    * @param iDate iDate
    * @return YYYYMM
    */
   public static final int trimDateYYYYMMDDToYYYMM(int iDate) {
      // For example, 20080110 gives 200801.
      return iDate / 100;
   }

   /**
    * <yyyymmdd> to <YYYYMM>.
    *
    * @param iDate iDate
    * @return YYYYMM
    */
   public static final int trimDateYYYYMMDDToYYYYMM(int iDate) {
      return iDate / 100;
   }

   /**
    * <mmdd> to <MM>.
    * 
    * @param iDate iDate
    * @return MM
    */
   public static final int trimDateMMDDToMM(int iDate) {
      // For example, 0110, held as the int 110, gives 1.
      return iDate / 100;
   }
   
   /**
    * Convert Date as <tt>YYYYMMDD</tt> to <tt>Date</tt>.
    * 
    * @param iDate iDate as <tt>YYYYMMDD</tt>
    * @return Date
    */
   public static final Date convertDateYYYYMMDDToDate(int iDate) {
      return convertDateYYYYMMDDToCal(iDate).getTime();
   }
   
   /**
    * Convert Date as <tt>MMDDhhmm</tt> to <tt>Date</tt>.
    * 
    * @param iDate iDate as <tt>MMDDhhmm</tt>
    * @return Date
    */
   public static final Date convertDateMMDDhhmmToDate(int iDate) {
      return convertDateMMDDhhmmToCal(iDate).getTime();
   }
   
   /**
    * Convert Date as <tt>YYYYMMDD</tt> to <tt>Calendar</tt> in the default time zone.
    * 
    * @param iDate iDate as <tt>YYYYMMDD</tt>
    * @return Calendar
    */
   public static final Calendar convertDateYYYYMMDDToCal(int iDate) {
      return convertDateYYYYMMDDToCal(iDate, null);
   }
   /**
    * A null tz means the default time zone.
    */
   public static final Calendar convertDateYYYYMMDDToCal(int iDate,TimeZone tz) {
      int iYY, iMM, iDD;
      
      TimeZone zone=null;
      if(tz==null)
    	  zone=TimeZone.getDefault();
      else
    	  zone=tz;
      
      // For example, 20080110 splits into year 2008, month 1 and day 10.
      iYY = iDate / 10000;
      int i = iDate % 10000;

      iMM = i / 100;
      iDD = i % 100;
      
      Calendar oCal = Calendar.getInstance(zone);
      // Clearing first sets the time to midnight instead of the current time of day.
      oCal.clear();
      oCal.set(Calendar.YEAR, iYY);
      // Calendar months are zero-based.
      oCal.set(Calendar.MONTH, iMM - 1);
      oCal.set(Calendar.DAY_OF_MONTH, iDD);
      // Forces the fields to be computed now. A lenient calendar rolls values that are out of
      // range, so 20080230 becomes 1 March 2008.
      oCal.getTimeInMillis();

      return oCal;
   }
   
   /**
    * Convert Date as <tt>YYYYMM</tt> to <tt>Calendar</tt> in the default time zone.
    * 
    * @param iDate iDate as <tt>YYYYMM</tt>
    * @return Calendar
    */
   public static final Calendar convertDateYYYYMMToCal(int iDate) {
      return convertDateYYYYMMToCal(iDate, null);
   }
   public static final Calendar convertDateYYYYMMToCal(int iDate,TimeZone tz) {
      int iYY, iMM, iDD;
      TimeZone zone=null;
      if(tz==null)
    	  zone=TimeZone.getDefault();
      else
    	  zone=tz;
      
      // For example, 200801 gives year 2008 and month 1. The day stays 1 because of clear().
      iYY = iDate / 100;
      int i = iDate % 100;

      iMM = i / 1;
      iDD = i % 1;
      
      Calendar oCal = Calendar.getInstance(zone);
      oCal.clear();
      oCal.set(Calendar.YEAR, iYY);
      oCal.set(Calendar.MONTH, iMM - 1);
      oCal.getTimeInMillis();

      return oCal;
   }
   
   /**
    * Convert Date as <YYMMDDhhmm> to <tt>Calendar</tt>.
    * 
    * @param iDate iDate
    * @return Calendar
    */
   public static final Calendar convertDateYYMMDDhhmmToCal(int iDate) {
      int iYY, iMM, iDD, ihh, imm;
      
      // For example, 801101430 gives yy 8, month 1, day 10 and 14:30. An int holds at most
      // 2147483647, so yy can be at most 21.
      iYY = iDate / 10000 / 10000;

      int i = iDate % (10000 * 10000);
      iMM = i / (10000 * 100);

      i = i % (10000 * 100);
      iDD = i / (10000);

      i = i % (10000);
      ihh = i / (100);

      imm = i % (100) / 1;

      // Fields that are not set, including milliseconds, keep the values of the current time.
      Calendar oCal = Calendar.getInstance();
      int iYYPX = 1900;
      // Two-digit years below 80 map to 20yy and the rest to 19yy.
      if (iYY < 80) {
         iYYPX += 100;
      }
      ;

      // A yy of 0 keeps the current year.
      if (iYY != 0) {
         oCal.set(Calendar.YEAR, iYYPX + iYY);
      }
      oCal.set(Calendar.MONTH, iMM - 1);
      oCal.set(Calendar.DAY_OF_MONTH, iDD);
      oCal.set(Calendar.HOUR_OF_DAY, ihh);
      oCal.set(Calendar.MINUTE, imm);
      oCal.set(Calendar.SECOND, 0);

      return oCal;
   }

   /**
    * Convert Date as <MMDDhhmm> to <tt>Calendar</tt>.
    * 
    * @param iDate iDate
    * @return Calendar
    */
   public static final Calendar convertDateMMDDhhmmToCal(int iDate) {
      int iMM, iDD, ihh, imm;
      
      // For example, 1101430 gives month 1, day 10 and 14:30. The year and milliseconds come from
      // the current time.
      iMM = iDate / (10000 * 100);

      int i = iDate % (10000 * 100);
      iDD = i / (10000);

      i = iDate % (10000);
      ihh = i / (100);

      i = iDate % (100);
      imm = i;

      Calendar oCal = Calendar.getInstance();

      oCal.set(Calendar.MONTH, iMM - 1);
      oCal.set(Calendar.DAY_OF_MONTH, iDD);
      oCal.set(Calendar.HOUR_OF_DAY, ihh);
      oCal.set(Calendar.MINUTE, imm);
      oCal.set(Calendar.SECOND, 0);

      return oCal;
   }

   /**
    * 设定日期时间.
    * 
    * @param iDate <yyyymmdd>
    * @param iTime <hhmmss>
    * @return Calendar
    */
   public static final Calendar convertDateYYYYMMDDhhmmssToCal(int iDate,
         int iTime) {
      int ihh, imm, iss;

      // For example, 143005 gives 14:30:05.
      int i = iTime / 10000;
      ihh = i;

      i = iTime % 10000;
      imm = i / 100;

      i = iTime % 100;
      iss = i / 1;

      // Starts from midnight of iDate in the default time zone.
      Calendar oCal = convertDateYYYYMMDDToCal(iDate);

      oCal.set(Calendar.HOUR_OF_DAY, ihh);
      oCal.set(Calendar.MINUTE, imm);
      oCal.set(Calendar.SECOND, iss);

      return oCal;
   }

   /**
    * Return the input Calendar as YYYYMM.
    * 
    * @param oCal oCal
    * @return iDate
    */
   public static final int convertDateToYYYYMM(Calendar oCal) {
      int iDate;

      iDate = cc2YY(oCal) * 100 + cc2MM(oCal);
      return iDate;
   }
   
   /**
    * Return the input Calendar as MMDDhhmm.
    * 
    * @param oCal iCal
    * @return iDate
    */
   public static final int convertDateToMMDDhhmm(Calendar oCal) {
      int iDate;

      // For example, 10 January at 14:30 gives 1101430. The int drops the month's leading zero.
      iDate = cc2MM(oCal) * 1000000 + cc2DD(oCal) * 10000 + cc2hh(oCal) * 100
            + cc2mm(oCal);
      return iDate;
   }
   /**
    * Return the time of the input Calendar as hhmmss.
    * 
    * @param oCal iCal
    * @return iDate
    */
   public static final int convertDateTohhmmss(Calendar oCal) {
      int iDate;

      iDate = cc2hh(oCal) * 10000 + cc2mm(oCal) * 100
            + cc2ss(oCal);
      return iDate;
   }
   
   /**
    * Return the input Calendar as YYMMDDhhmm, with a two digit year.
    * 
    * @param oCal iCal
    * @return iDate
    */
   public static final int convertDateToYYMMDDhhmm(Calendar oCal) {
      int iDate;

      // For example, 2008-01-10 at 14:30 gives 801101430. Years ending in 22 or higher overflow
      // the int.
      iDate = cc2YYSuffix(oCal) * 100000000 + cc2MM(oCal) * 1000000 + cc2DD(oCal) * 10000 + cc2hh(oCal) * 100
            + cc2mm(oCal);
      return iDate;
   }
   
   /**
    * Return the day of month of the input Calendar.
    * 
    * @param oCal iCal
    * @return iDate
    */
   public static final int convertDateToDD(Calendar oCal) {
      int iDate;
      iDate=cc2DD(oCal);
      return iDate;
   }
   
   /**
    * Return Month of the input Calendar as MM, e.g. April would output 04.
    * 
    * @param oCal iCal
    * @return iDate
    */
   public static final int convertDateToMM(Calendar oCal) {
      int iDate;
      iDate=cc2MM(oCal);
      return iDate;
   }
   
   /**
    * Return Year of the input Calendar as YYYY, e.g. 2008.
    * 
    * @param oCal iCal
    * @return iDate
    */
   public static final int convertDateToYY(Calendar oCal) {
      int iDate;
      iDate=cc2YY(oCal);
      return iDate;
   }
   
   /**
    * Return Date as YYYYMMDD, e.g. 20080110.
    * 
    * @param oCal oCal
    * @return iDate
    */
   public static final int convertDateToYYYYMMDD(Calendar oCal) {
      int iDate;

      iDate = cc2YY(oCal) * 10000 + cc2MM(oCal) * 100 + cc2DD(oCal);

      return iDate;
   }
   public static final int convertDateToYYMMDD(Calendar oCal) {
	      int iDate;

	      // For example, 2008-01-10 gives 80110.
	      iDate = cc2YYSuffix(oCal) * 10000 + cc2MM(oCal) * 100 + cc2DD(oCal);

	      return iDate;
	   }

   /**
    * Return the input Date as YYYYMM, e.g. 200801.
    * 
    * @param oDate oDate
    * @return iDate
    */
   public static final int convertToDateToYYYYMM(Date oDate) {
      int iDate;

      iDate = cd2YY(oDate) * 100 + cd2MM(oDate);

      return iDate;
   }
   
   /**
    * Return <MM><DD> of the input Date, e.g. 10 January would output 0110.
    * 
    * @param oDate oDate
    * @return iDate
    */
   public static final int convertDateToMMDD(Date oDate) {
      int iDate;

      iDate = cd2MM(oDate) * 100 + cd2DD(oDate);

      return iDate;
   }
   
   /**
    * Return <YYYY><MM><DD> of the input Date, e.g. 20080110.
    * 
    * @param oDate oDate
    * @return iDate
    */
   public static final int convertDateToYYYYMMDD(Date oDate) {
      int iDate;

      iDate = cd2YY(oDate)*10000 + convertDateToMMDD(oDate);

      return iDate;
      
   }
   
   /**
    * Return the time of the input Date as HHMM.
    * 
    * @param oDate oDate
    * @return iDate
    */
   public static final int convertDateToHHMM(Date oDate) {
      int iDate;

      iDate = cd2hh(oDate) * 100 + cd2mm(oDate);

      return iDate;
   }

   /**
    * DD as <dd> for <tt>Date</tt>.
    * 
    * @param oDate oDate
    * @return DD
    */
   protected static final int cd2DD(Date oDate) {
      // The deprecated Date getters read their fields in the default time zone.
      return oDate.getDate();
   }

   /**
    * MM as <mm> for <tt>Date</tt>.
    * 
    * @param oDate oDate
    * @return MM
    */
   protected static final int cd2MM(Date oDate) {
      return oDate.getMonth() + 1;
   }

   /**
    * YY as <yyyy> for <tt>Date</tt>.
    * 
    * @param oDate oDate
    * @return YY
    */
   protected static final int cd2YY(Date oDate) {
      // getYear counts from 1900.
      return oDate.getYear() + 1900;
   }

   /**
    * hh as <hh> for <tt>Date</tt>.
    * 
    * @param oDate oDate
    * @return hh
    */
   protected static final int cd2hh(Date oDate) {
      return oDate.getHours();
   }

   /**
    * mm as <mm> for <tt>Date</tt>.
    * 
    * @param oDate oDate
    * @return mm
    */
   protected static final int cd2mm(Date oDate) {
      return oDate.getMinutes();
   }
   public static final boolean
      eqdYYMMDD(Date oDate1, Date oDate2)
   {
      // Compares the calendar day only and ignores the time of day.
      return 
            cd2DD(oDate1)==cd2DD(oDate2)&&
            cd2MM(oDate1)==cd2MM(oDate2)&&
            cd2YY(oDate1)==cd2YY(oDate2)
            ;
   }
   public static final boolean
      eqcdYYMMDD(Date oDate1, Calendar oCal2)
   {
      // The Date side is read in the default time zone and the Calendar side in its own zone.
      return 
            cd2DD(oDate1)==cc2DD(oCal2)&&
            cd2MM(oDate1)==cc2MM(oCal2)&&
            cd2YY(oDate1)==cc2YY(oCal2)
            ;
   }
   public static final boolean
      eqcYYMMDD(Calendar oCal1, Calendar oCal2)
   {
      return 
            cc2DD(oCal1)==cc2DD(oCal2)&&
            cc2MM(oCal1)==cc2MM(oCal2)&&
            cc2YY(oCal1)==cc2YY(oCal2)
            ;
   }

   /**
    * DD as <dd> for <tt>Calendar</tt>.
    * 
    * @param oCal oCal
    * @return DD
    */
   protected static final int cc2DD(Calendar oCal) {
      return oCal.get(Calendar.DAY_OF_MONTH);
   }

   /**
    * MM as <mm> for <tt>Calendar</tt>.
    * 
    * @param oCal oCal
    * @return MM
    */
   protected static final int cc2MM(Calendar oCal) {
      // Calendar.MONTH is zero-based, so January gives 1.
      return oCal.get(Calendar.MONTH) + 1;
   }

   /**
    * YY as <yyyy> for <tt>Calendar</tt>.
    * 
    * @param oCal oCal
    * @return YY
    */
   protected static final int cc2YY(Calendar oCal) {
      return oCal.get(Calendar.YEAR);
   }
   
   /**
    * YY as <yy> for <tt>Calendar</tt>.
    * 
    * @param oCal oCal
    * @return YY
    */
   protected static final int cc2YYSuffix(Calendar oCal) {
      // For example, 2008 gives 8.
      return oCal.get(Calendar.YEAR)%100;
   }

   /**
    * hh as <hh> for <tt>Calendar</tt>.
    * 
    * @param oCal oCal
    * @return hh
    */
   protected static final int cc2hh(Calendar oCal) {
      return oCal.get(Calendar.HOUR_OF_DAY);
   }

   /**
    * mm as <mm> for <tt>Calendar</tt>.
    * 
    * @param oCal oCal
    * @return mm
    */
   protected static final int cc2mm(Calendar oCal) {
      return oCal.get(Calendar.MINUTE);
   }
   /**
    * ss as <ss> for <tt>Calendar</tt>.
    * 
    * @param oCal oCal
    * @return ss
    */
   protected static final int cc2ss(Calendar oCal) {
      return oCal.get(Calendar.SECOND);
   }

}
