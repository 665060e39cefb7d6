/*
 * Holds a date and time as six int fields and converts them to and from text in several layouts
 * chosen by the int format constants. The String constructor routes the date-only formats to
 * readDate and HH_MM to readTime. Any other format is split on a space and both readers are
 * called, and each reader throws when the token count does not match the format. toString writes
 * the day before the month, while toString2 writes the month first. toLong and getTodayDate both
 * reduce a date to whole days since the epoch, and dateGreater compares calendar dates using a
 * two-digit year pivot.
 */
package com.valletro.struc.warrant;

import java.io.Serializable;
import java.util.Calendar;
import java.util.StringTokenizer;

public class WDateTime implements Serializable {

	public int m_iYear;
	public int m_iMonth;
	public int m_iDay;
	public int m_iHour;
	public int m_iMinute;
	public int m_iSecond;
	/**
	 * Indexed from 0 to 11; MMMtom and the MMM_DD output both rely on this order.
	 */
	public static final String [] m_sMonths = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
	
	public static final int MM_DD_HH_MM = 1;
	public static final int MM_DD_YYYY_HH_MM_SS = 2;
	public static final int YYYY_MM_DD_HH_MM_SS = 3;
	public static final int HH_MM = 4;
	public static final int MM_DD = 5;
	public static final int MM_DD_YYYY = 6;
	public static final int MM_DD2 = 7;
	public static final int MM_DD_YY = 8;
	public static final int YYYY = 9;
	public static final int MMM_DD = 10;
	

	public WDateTime() {
		m_iYear = 0;
		m_iMonth = 0;
		m_iDay = 0;
		m_iHour = 0;
		m_iMinute = 0;
		m_iSecond = 0;
	}

	/**
	 * Integer parsing throws NumberFormatException on non-numeric tokens. Formats that none of the
	 * readers handle, such as YYYY, end in an Exception.
	 */
	public WDateTime(String s, int iFormat) throws Exception{
		if(iFormat == MM_DD || iFormat == MM_DD_YYYY ||
				iFormat == MM_DD2 || iFormat == MM_DD_YY ||
				iFormat == MMM_DD) {
			readDate(s, iFormat);
		} else if (iFormat == HH_MM) {
			readTime(s, iFormat);
		} else {
			// StringTokenizer merges repeated spaces. With MM_DD_HH_MM, "3/15 9:30" sets month 3,
			// day 15, hour 9 and minute 30.
			StringTokenizer token = new StringTokenizer(s, " ");
			if ( token.countTokens()!= 2 ) {
				throw new Exception("Wrong WDateTime format");
			} else {
				String sDate = token.nextToken();
				String sTime = token.nextToken();

				readDate(sDate, iFormat);
				readTime(sTime, iFormat);
			}
		}
	}

	/**
	 * Despite the constant names, this method puts the day first: MM_DD with month 3 and day 15
	 * gives "15/3". Only the default layout zero-pads, so month 3 and day 5 appear as "03" and
	 * "05".
	 */
	public String toString(int iFormat) {
		String s;
		StringBuffer strBuf;
		switch ( iFormat ) {
		case MM_DD_HH_MM:
			// Only the minute is padded here, so this gives "9:05", while seconds in other layouts
			// stay unpadded, as in ":7".
			if (m_iMinute >= 10)
				s = "" + m_iDay + "/" + m_iMonth + " " + m_iHour + ":" + m_iMinute;
			else
				s = "" + m_iDay + "/" + m_iMonth + " " + m_iHour + ":0" + m_iMinute;
			break;
		case MM_DD_YYYY_HH_MM_SS:
			s = "" + m_iDay + "/" + m_iMonth + "/" + m_iYear + " " +
					m_iHour + ":" + m_iMinute + ":" + m_iSecond;
			break;
		case YYYY_MM_DD_HH_MM_SS:
			s = "" + m_iYear + "/" + m_iMonth + "/" + m_iDay + " " + m_iHour + ":" + m_iMinute + ":" + m_iSecond;
			break;
		case HH_MM:
			if (m_iMinute >= 10)
				s = "" + m_iHour + ":" + m_iMinute;
			else
				s = "" + m_iHour + ":0" + m_iMinute;
			break;
		case MM_DD:
			s = "" + m_iDay + "/" + m_iMonth;
			break;
		case MM_DD_YYYY:
			s = "" + m_iDay + "/" + m_iMonth + "/" + m_iYear;
			break;
		case MM_DD2:
			s = "" + m_iDay + "-" + m_iMonth;
			break;
		// Writes the full stored year, just like MM_DD_YYYY; the two-digit trim exists only in
		// toString2.
		case MM_DD_YY:
			s = "" + m_iDay + "/" + m_iMonth + "/" + m_iYear;
			break;	
		case YYYY:
			s = "" + m_iYear;
			break;
		case MMM_DD:
			// There is no separator, so month 3 and day 5 give "Mar5". A month outside 1 to 12
			// throws ArrayIndexOutOfBoundsException.
			s = m_sMonths[m_iMonth - 1] + m_iDay;
			break;
		default:
			strBuf = new StringBuffer();
			strBuf.append(m_iYear);
			strBuf.append("/");
			if(m_iMonth <= 9) {
				strBuf.append("0");
			}
			strBuf.append(m_iMonth);
			strBuf.append("/");
			if(m_iDay <= 9) {
				strBuf.append("0");
			}
			strBuf.append(m_iDay);
			s = strBuf.toString();
		}
		return s;
	}

	/**
	 * Lays out the month first, matching how readDate parses. Unknown formats return null rather
	 * than the padded layout that toString produces.
	 */
	public String toString2(int iFormat) {
		String s;
		String temp = null;
		switch ( iFormat ) {
		case MM_DD_HH_MM:
			if ( m_iMinute >= 10 )
				s = "" + m_iMonth + "/" + m_iDay + " " + m_iHour + ":" + m_iMinute;
			else
				s = "" + m_iMonth + "/" + m_iDay + " " + m_iHour + ":0" + m_iMinute;
			break;
		case MM_DD_YYYY_HH_MM_SS:
			s = "" + m_iMonth + "/" + m_iDay + "/" + m_iYear + " " + m_iHour + ":" + m_iMinute + ":" + m_iSecond;
			break;
		case YYYY_MM_DD_HH_MM_SS:
			s = "" + m_iYear + "/" + m_iMonth + "/" + m_iDay + " " + m_iHour + ":" + m_iMinute + ":" + m_iSecond;
			break;
		case HH_MM:
			if ( m_iMinute >= 10 )
				s = "" + m_iHour + ":" + m_iMinute;
			else
				s = "" + m_iHour + ":0" + m_iMinute;
			break;
		case MM_DD:
			s = "" + m_iMonth + "/" + m_iDay;
			break;
		case MM_DD_YYYY:
			s = "" + m_iMonth + "/" + m_iDay + "/" + m_iYear;
			break;
		case MM_DD2:
			s = "" + m_iMonth + "-" + m_iDay;
			break;
		case MM_DD_YY:		
			// Keeps everything after the first two digits, so 1999 becomes "99". A year of two
			// digits or fewer is printed as it is.
			temp = String.valueOf(m_iYear);
			if (temp.length() > 2)
				temp = temp.substring(2);
			s = "" + m_iMonth + "/" + m_iDay + "/" + temp;
			break;	
		case YYYY:
			s = "" + m_iYear;
			break;
		case MMM_DD:
			s = m_sMonths[m_iMonth - 1] + m_iDay;
			break;
		default:
			s = null;
		}
		return s;
	}

	/**
	 * Calendar months start at 0, hence the -1. set(y, m, d) leaves the current time of day in
	 * place, and the integer division then truncates the milliseconds to whole days since the
	 * epoch.
	 */
	public long toLong() {
		Calendar cal = Calendar.getInstance();
		cal.set(m_iYear, m_iMonth - 1, m_iDay);
		return cal.getTimeInMillis() / (86400 * 1000L);
	}

	/**
	 * Uses the same arithmetic as toLong, so subtracting this from a date's toLong() gives a
	 * whole-day difference.
	 */
	public static long getTodayDate() {
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
		return cal.getTimeInMillis() / (86400 * 1000L);
	}
	
	/**
	 * Every format here reads the month before the day, so "3/15" is March 15.
	 */
	public void readDate(String sDate, int iFormat) throws Exception {
		StringTokenizer token;
		switch ( iFormat ) {
		case MM_DD_HH_MM:
			token = new StringTokenizer(sDate, "/");
			if ( token.countTokens()!= 2 ) {
				throw new Exception("Wrong WDateTime Date format");
			} else {
				m_iMonth = new Integer(token.nextToken()).intValue();
				m_iDay = new Integer(token.nextToken()).intValue();
			}
			break;
		case MM_DD_YYYY_HH_MM_SS:
		// MM_DD_YY keeps the year exactly as typed, with no pivot; only MM_DD_YYYY below applies
		// one.
		case MM_DD_YY:
			token = new StringTokenizer(sDate, "/");
			if ( token.countTokens()!= 3 ) {
				throw new Exception("Wrong WDateTime Date format: Token count is not 3.");
			} else {
				m_iMonth = new Integer(token.nextToken()).intValue();
				m_iDay = new Integer(token.nextToken()).intValue();
				m_iYear = new Integer(token.nextToken()).intValue();
			}
			break;
		case YYYY_MM_DD_HH_MM_SS:
			token = new StringTokenizer(sDate, "/");
			if ( token.countTokens()!= 3 ) {
				throw new Exception("Wrong WDateTime Date format");
			} else {
				m_iYear = new Integer(token.nextToken()).intValue();
				m_iMonth = new Integer(token.nextToken()).intValue();
				m_iDay = new Integer(token.nextToken()).intValue();
			}
			break;
		case MM_DD:
			token = new StringTokenizer(sDate, "/");
			if ( token.countTokens()!= 2 ) {
				throw new Exception("Wrong WDateTime Date format.");
			} else {
				m_iMonth = new Integer(token.nextToken()).intValue();
				m_iDay = new Integer(token.nextToken()).intValue();
			}
			break;
		case MM_DD2:
			token = new StringTokenizer(sDate, "-");
			if ( token.countTokens()!= 2 ) {
				throw new Exception("Wrong WDateTime Date format.");
			} else {
				m_iMonth = new Integer(token.nextToken()).intValue();
				m_iDay = new Integer(token.nextToken()).intValue();
			}
			break;
		case MM_DD_YYYY:
			token = new StringTokenizer(sDate, "/");
			if ( token.countTokens()!= 3 ) {
				throw new Exception("Wrong WDateTime Date format: Token count is not 3.");
			} else {
				m_iMonth = new Integer(token.nextToken()).intValue();
				m_iDay = new Integer(token.nextToken()).intValue();
				m_iYear = new Integer(token.nextToken()).intValue();
				// Two-digit years pivot at 50: 51 to 99 become 1951 to 1999, and 0 to 50 become
				// 2000 to 2050. For example, "3/15/07" yields 2007.
				if (m_iYear < 100) {
					if (m_iYear > 50) {
						m_iYear += 1900;
					} else {
						m_iYear += 2000;
					}
				}
			}
			break;
		case MMM_DD:
			// Expects a three-letter month followed by a one- or two-digit day, as in "Mar5" or
			// "Mar15". An unknown month text gives month 0 from MMMtom and does not throw.
			if (sDate.length() == 4 || sDate.length() == 5) {
				m_iMonth = MMMtom(sDate.substring(0, 3));
				m_iDay = new Integer(sDate.substring(3)).intValue();
			} else {
				throw new Exception("Wrong WDateTime Date format.");
			}
			break;
		default:
			throw new Exception("Wrong WDateTime format id");
		}
	}

	/**
	 * Splits on ':'. Date-only formats fall to the default case and throw.
	 */
	public void readTime(String sTime, int iFormat) throws Exception {
		StringTokenizer token = new StringTokenizer(sTime, ":");
		switch ( iFormat ) {
		case MM_DD_HH_MM:
		case HH_MM:
			if ( token.countTokens()!= 2 ) {
				throw new Exception("Wrong WDateTime Time format");
			} else {
				m_iHour = new Integer(token.nextToken()).intValue();
				m_iMinute = new Integer(token.nextToken()).intValue();
			}
			break;
		case MM_DD_YYYY_HH_MM_SS:
		case YYYY_MM_DD_HH_MM_SS:
			if ( token.countTokens()!= 3 ) {
				throw new Exception("Wrong WDateTime Time format");
			} else {
				m_iHour = new Integer(token.nextToken()).intValue();
				m_iMinute = new Integer(token.nextToken()).intValue();
				m_iSecond = new Integer(token.nextToken()).intValue();
			}
			break;
		default:
			throw new Exception("Wrong WDateTime format id");
		}
	}

	/**
	 * Returns true only when this date is strictly later than date1; equal dates give false, and
	 * the time fields are ignored. Years below 100 are widened with the same pivot as readDate, so
	 * year 7 compares as 2007.
	 */
	public boolean dateGreater(WDateTime date1) {
		boolean result = true;
		int iYear = this.m_iYear;
		int date1Year = date1.m_iYear;
		
		if (iYear < 100) {
			if (iYear > 50)
				iYear += 1900;
			else
				iYear += 2000;
		}
		
		if (date1Year < 100) {
			if (date1Year > 50)
				date1Year += 1900;
			else
				date1Year += 2000;
		}
		
		if (iYear <= date1Year) {
			if (iYear < date1Year) {
				result = false;
			} else {
				/* Same year */
				if (this.m_iMonth <= date1.m_iMonth) {
					if (this.m_iMonth < date1.m_iMonth) {
						result = false;
					} else {
						if (this.m_iDay <= date1.m_iDay) {
							if (this.m_iDay < date1.m_iDay) {
								result = false;
							} else {
								/* Same date */
								result = false;
							}
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Calendar months start at 0, so 1 is added. MM_DD_YY returns the full year, the same as
	 * MM_DD_YYYY, and any other format returns null.
	 */
	public static String getTodayDate(int iFormat) {
		String s;
		Calendar cal = Calendar.getInstance();
		switch (iFormat) {
		case MM_DD_YYYY:
			s =  String.valueOf(cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.YEAR);
			break;
		case MMM_DD:
			s =  m_sMonths[(int)cal.get(Calendar.MONTH)] + cal.get(Calendar.DAY_OF_MONTH);
			break;
		case MM_DD:
			s =  String.valueOf(cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH);
			break;	
		case MM_DD2:
			s =  String.valueOf(cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
			break;
		case MM_DD_YY:
			s =  String.valueOf(cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.YEAR);
			break;	
		default:
			s = null;
		}
		return s;
	}
	
	/**
	 * The match is exact and case-sensitive against m_sMonths. It returns 1 to 12 on a match and 0
	 * otherwise.
	 */
	protected int MMMtom(String MMM) {
		int result = 0;
		for (int i = 0; i < 12; i++) {
			if (MMM.equals(m_sMonths[i])) {
				result = i + 1;
				break;
			}
		}
		return result;
	}
}
