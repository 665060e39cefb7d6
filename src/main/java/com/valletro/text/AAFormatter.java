package com.valletro.text;

import com.valletro.core.Application;
import com.valletro.struc.IMarketConstants;
import com.valletro.util.ISecurityUtilitiesProvider;
import com.valletro.util.SecuritiesUtilities;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.ResourceBundle;

/**Application Utility Class used to format string - i.e. Date, Price, Number 
  * etc..
  */
public class AAFormatter
{
	// formatter
	static ResourceBundle m_resCommon;
	/**
	 * getDate handles only this format code.
	 */
	public static final short DDMMYY = 0;
	/**
	 * These formatters are static and shared by every method, so any setting changed on one is
	 * seen by all later callers. They take their symbols from the default locale and round
	 * half-even. Under the no-decimal patterns 2.5 gives "2" and 3.5 gives "4".
	 */
	public static DecimalFormat m_4DecFormat = new DecimalFormat("###0.0000");
	public static DecimalFormat m_3DecFormat = new DecimalFormat("###0.000");
	public static DecimalFormat m_2DecFormat = new DecimalFormat("#####0.00");
	public static DecimalFormat m_3DecFormatG = new DecimalFormat("###0.000");
	public static DecimalFormat m_2DecFormatG = new DecimalFormat("#####0.00");
	public static DecimalFormat m_1DecFormat = new DecimalFormat("#####0.0");
	public static DecimalFormat m_max3DecFormat = new DecimalFormat("###0.###");
	public static DecimalFormat m_max2DecFormat = new DecimalFormat("#####0.##");
	public static DecimalFormat m_per2DecFormat = new DecimalFormat("#####0");
	public static DecimalFormat m_0DecFormat = new DecimalFormat("######0");
	public static DecimalFormat m_0DecFormatG = new DecimalFormat("######0");

	/**
	 * The G patterns carry no comma, so grouping has to be switched on and given a size here
	 * before they show separators. With both set, 1234567 formats as "1,234,567", using the
	 * grouping separator of the default locale.
	 */
	static
	{
		m_0DecFormatG.setGroupingUsed(true);
		m_3DecFormatG.setGroupingUsed(true);
		m_2DecFormatG.setGroupingUsed(true);

		m_0DecFormatG.setGroupingSize(3);
		m_3DecFormatG.setGroupingSize(3);
		m_2DecFormatG.setGroupingSize(3);
	}


	/**
	 * This holds three entries so that indices 0 to 2 in managedFormatVolume stay valid.
	 */
	private static final String[] EMPTY_VOLUME_FORMAT = new String[] { "", "", "" };

	/** Default Constructor */
	public AAFormatter() {}

	/** Format the double price number in to a formatted string base on the 
	  *	margin information.
	  *
	  * @param dblPrice             Double value to be converted
	  * @param margin               Margin to determine the format to be used
	  *
	  * @return                     Formatted String
	  */
	public static String formatPrice(double dblPrice, double margin)
	{
		String str = null;

		if (dblPrice >= 100)
			str = formatVolume(dblPrice);
		else if (margin < 0.01)
			str = m_3DecFormat.format(dblPrice);
		else if (margin < 0.1 || margin == 0.25)
			str = m_2DecFormat.format(dblPrice);
		else if (margin < 1)
			str = m_1DecFormat.format(dblPrice);
		else
			str = m_per2DecFormat.format(dblPrice);

		return str;
	}

	/** Format the double price number in to a formatted string base on the 
	 *	margin information.
	 *
	 * @param dblPrice               Double value to be converted
	 * @param margin                 Margin to determine the format to be used
	 * @param isGroupingUsed         Whether grouping used
	 *
	 * @return                       Formatted String
	 */
	public static String formatPrice(double dblPrice, double margin, boolean isGroupingUsed)
	{
		String str = null;

		if (dblPrice >= 100)
			str = formatVolume(dblPrice);
		else if (margin < 0.01)
		{
			// setGroupingUsed changes the shared static formatter and is never reset here. The
			// choice therefore stays in effect for every later call that uses the same formatter,
			// including the other formatPrice overloads.
			m_3DecFormat.setGroupingUsed(isGroupingUsed);
			str = m_3DecFormat.format(dblPrice);
		}
		else if (margin < 0.1 || margin == 0.25)
		{
			m_2DecFormat.setGroupingUsed(isGroupingUsed);
			str = m_2DecFormat.format(dblPrice);
		}
		else if (margin < 1)
		{
			m_1DecFormat.setGroupingUsed(isGroupingUsed);
			str = m_1DecFormat.format(dblPrice);
		}
		else
		{
			m_per2DecFormat.setGroupingUsed(isGroupingUsed);
			str = m_per2DecFormat.format(dblPrice);
		}

		return str;
	}

	/** Format the float price number in to a formatted string base on the 
	 * margin information.
	 *
	 * @param fPrice                 Float value to be converted
	 * @param fMargin                Margin to determine the format to be used
	 *
	 * @return                       Formatted String
	 */
	public static String formatPrice(float fPrice, float fMargin)
	{
		String str = null;

		if (fPrice >= 100)
			str = formatVolume(fPrice);
		else if (fMargin < 0.01F)
			str = m_3DecFormat.format(fPrice);
		else if (fMargin < 0.1F || fMargin == 0.25F)
			str = m_2DecFormat.format(fPrice);
		else if (fMargin < 1)
			str = m_1DecFormat.format(fPrice);
		else
			str = m_per2DecFormat.format(fPrice);

		return str;
	}

	/** Format the double number in to indicator format, that is, if number is 
	 * >= 1000 then 0 decimal place, if number >= 100 then 1 decimal place, if 
	 * >= 10 then 2 decimal place, otherwise 3 decimal place.
	 *
	 * @param dblPrice               Double value to be converted
	 *
	 * @return                       Formatted String
	 */
	public static String formatInd(double dblPrice)
	{
		return
			(Math.abs(dblPrice) >= 1000)
			?
			m_per2DecFormat.format(dblPrice)
			:
			(
				(Math.abs(dblPrice) >= 100)
				?
				m_1DecFormat.format(dblPrice)
				:
				(
					(Math.abs(dblPrice) >= 10)
					?
					m_2DecFormat.format(dblPrice)
					:
					m_3DecFormat.format(dblPrice)
				)
			);
	}

	/** Format the float number in to indicator format, that is, if number is >= 
	 * 1000 then 0 decimal place, if number >= 100 then 1 decimal place, if >= 
	 * 10 then 2 decimal place, otherwise 3 decimal place.
	 *
	 * @param fPrice                 Float value to be converted
	 *
	 * @return                       Formatted String
	 */
	public static String formatInd(float fPrice)
	{
		return
		(
			(Math.abs(fPrice) >= 1000)
			?
			m_per2DecFormat.format(fPrice)
			:
			(
				(Math.abs(fPrice) >= 100)
				?
				m_1DecFormat.format(fPrice)
				:
				(
					(Math.abs(fPrice) >= 10)
					?
					m_2DecFormat.format(fPrice)
					:
					m_3DecFormat.format(fPrice)
				)
			)
		);
	}

	/** Format the double price number in to a signed string, that is, if the 
	 * absolute value > 10 then 2 decimal place otherwise 3 decimal place, with 
	 * a leading "+" for positive values.
	 *
	 * @param dblPrice               Double value to be converted
	 *
	 * @return                       Formatted String
	 */
	public static String formatSignPrice(double dblPrice)
	{
		String str;

		if (Math.abs(dblPrice) > 10)
			str = m_2DecFormat.format(dblPrice);
		else
			str = m_3DecFormat.format(dblPrice);

		if (dblPrice > 0)
			str = "+" + str;

		return str;
	}

	/** Format the float price number in to a signed string, that is, if the 
	 * absolute value > 10 then 2 decimal place otherwise 3 decimal place, with 
	 * a leading "+" for positive values.
	 *
	 * @param fPrice                 Float value to be converted
	 *
	 * @return                       Formatted String
	 */
	public static String formatSignPrice(float fPrice)
	{
		String str;

		if (Math.abs(fPrice) > 10)
			str = m_2DecFormat.format(fPrice);
		else
			str = m_3DecFormat.format(fPrice);

		if (fPrice > 0)
			str = "+" + str;

		return str;
	}

	/** Format the double price number in to a formatted string
	 *
	 * @param dblPrice               Double to be converted
	 * @param iPrecision             The required number of decimal place
	 *
	 * @return                       Formatted String
	 */
	public static String formatPrice(double dblPrice, int iPrecision)
	{
		String str = null;

		switch (iPrecision)
		{
			case 0: str = m_0DecFormat.format(dblPrice);break;
			case 1: str = m_1DecFormat.format(dblPrice);break;
			case 2: str = m_2DecFormat.format(dblPrice);break;
			case 3: str = m_3DecFormat.format(dblPrice);break;
			case 4: str = m_4DecFormat.format(dblPrice);break;
			default: str = m_4DecFormat.format(dblPrice);break;
		}

		return str;
	}

	/** Format the float price number in to a formatted string
	 *
	 * @param fPrice                 Float to be converted
	 * @param iPrecision             The required number of decimal place
	 *
	 * @return                       Formatted String
	 */
	public static String formatPrice(float fPrice, int iPrecision)
	{
		String str = null;

		switch(iPrecision)
		{
		case 0: str = m_0DecFormat.format(fPrice);break;
		case 1: str = m_1DecFormat.format(fPrice);break;
		case 2: str = m_2DecFormat.format(fPrice);break;
		case 3: str = m_3DecFormat.format(fPrice);break;
		case 4: str = m_4DecFormat.format(fPrice);break;
		default: str = m_4DecFormat.format(fPrice);break;
		}

		return str;
	}

	/** Format the double price number with possibly grouping.
	 *
	 * @param dblPrice               Double to be converted
	 * @param isGroupingUsed         Whether grouping used.
	 *
	 * @return                       Formatted String
	 */
	public static String formatPrice(double dblPrice, boolean isGroupingUsed)
	{
		if (isGroupingUsed)
		{
			// From 99.995 up, two places already round to 100.00, so the switch to two places is
			// placed there. 99.996 gives "100.00", while 99.99 gives "99.990".
			return (Math.abs(dblPrice) >= 99.995 ? m_2DecFormatG.format(dblPrice) : m_3DecFormatG.format(dblPrice));
		}
		else
		{
			return formatPrice(dblPrice);
		}
	}

	/** Format the double price number in to a formatted string, that is, if 
	 * value >= 100 then 2 decimal place otherwise 3 decimal place.
	 *
	 * @param dblPrice               Double to be converted
	 *
	 * @return                       Formatted String
	 */
	public static String formatPrice(double dblPrice)
	{
		// The cutover is at 99.995 on the absolute value, so it applies to negatives too. -123.456
		// gives "-123.46".
		return (Math.abs(dblPrice) >= 99.995 ? m_2DecFormat.format(dblPrice) : m_3DecFormat.format(dblPrice));
	}

	/** Format the float price number with possibly grouping, that is, if 
	 * value >= 100 then 2 decimal place otherwise 3 decimal place.
	 *
	 * @param fPrice                 Float to be converted
	 * @param isGroupingUsed         Whether grouping used
	 *
	 * @return                       Formatted String
	 */
	public static String formatPrice(float fPrice, boolean isGroupingUsed)
	{
		if (isGroupingUsed)
		{
			return (Math.abs(fPrice) >= 99.995F ? m_2DecFormatG.format(fPrice) : m_3DecFormatG.format(fPrice));
		}
		else
		{
			// The single-argument float method is spelled formatprice, so this call widens the
			// float and resolves to formatPrice(double).
			return formatPrice(fPrice);
		}
	}

	/** Format the float price number in to a formatted string, that is, if 
	 * value >= 100 then 2 decimal place otherwise 3 decimal place.
	 *
	 * @param fPrice                 Float to be converted
	 *
	 * @return                       Formatted String
	 */
	public static String formatprice(float fPrice)
	{
		return (Math.abs(fPrice) >= 99.995F ? m_2DecFormat.format(fPrice) : m_3DecFormat.format(fPrice));
	}

	/** Format the double price number in to the specified format, that is, if 
	 * value == 0 then replace it with the sZeroDisplay String
	 *
	 * @param dblPrice               Double to be converted
	 * @param sZeroDisplay           ZeroDisplay String
	 *
	 * @return                       Formatted String
	 */
	public static String formatPrice(double dblPrice, String sZeroDisplay)
	{
		return (dblPrice != 0.0D) ? formatPrice(dblPrice) : sZeroDisplay;
	}

	/** Format the float price number in to the specified format, that is, if 
	 * value == 0 then replace it with the sZeroDisplay String
	 *
	 * @param fPrice                 Float to be converted
	 * @param sZeroDisplay           ZeroDisplay String
	 *
	 * @return                       Formatted String
	 */
	public static String formatPrice(float fPrice, String sZeroDisplay)
	{
		// The call widens to formatPrice(double), as the one-argument float method is spelled
		// formatprice. A value of -0.0F also equals 0.0F and gets sZeroDisplay.
		return (fPrice != 0.0F) ? formatPrice(fPrice) : sZeroDisplay;
	}

	/** Format the double price number in to a string, this method always formats 
	 * the price number in 4 d.p. 
	 *
	 * @param dblPrice               Double to be converted
	 *
	 * @return                       Formatted String
	 */
	public static String formatAvgPrice(double dblPrice)
	{
		return m_4DecFormat.format(dblPrice);
	}

	/** Format the float price number in to a string, this method always formats 
	 * the price number in 4 d.p. 
	 *
	 * @param dblPrice               Float to be converted
	 *
	 * @return                       Formatted String
	 */
	public static String formatAvgPrice(float dblPrice)
	{
		return m_4DecFormat.format(dblPrice);
	}

	/** Format the double price number in to a formatted string (Mostly used to 
	 * format the strike price), that is if value is >= 999.999 then 0 decimal 
	 * place, if value > 10 then 2 decimal place, otherwise 3 decimal place.
	 *
	 * @param dblPrice               Double to be converted
	 *
	 * @return                       Formatted String
	 */
	public static String formatStrike(double dblPrice)
	{
		return
		(
			(Math.abs(dblPrice) >= 999.999)
			?
			m_0DecFormat.format(dblPrice)
			:
			(
				(Math.abs(dblPrice) > 10)
				?
				m_2DecFormat.format(dblPrice)
				:
				m_3DecFormat.format(dblPrice)
			)
		);
	}

	/** Format the float price number in to a formatted string  (Mostly used to 
	 * format the strike price).
	 *
	 * @param fPrice                 Float to be converted
	 *
	 * @return                       Formatted String
	 */
	public static String formatStrike(float fPrice)
	{
		return
		(
			(Math.abs(fPrice) >= 999.999F)
			?
			m_0DecFormat.format(fPrice)
			:
			(
				(Math.abs(fPrice) > 10)
				?
				m_2DecFormat.format(fPrice)
				:
				m_3DecFormat.format(fPrice)
			)
		);
	}

	/** Format the double price number in to a formatted string  (Mostly used to 
	 * format the strike price), if value == 0 then replace it with the 
	 * sZeroDisplay String
	 *
	 * @param dblPrice               Double to be converted
	 * @param sZeroDisplay           ZeroDisplay String
	 *
	 * @return                       Formatted String
	 */
	public static String formatStrike(double dblPrice, String sZeroDisplay)
	{
		return (dblPrice != 0.0D) ? formatStrike(dblPrice) : sZeroDisplay;
	}

	/** Format the float price number in to a formatted string  (Mostly used to 
	 * format the strike price), if value == 0 then replace it with the 
	 * sZeroDisplay String
	 *
	 * @param fPrice                 Float to be converted
	 * @param sZeroDisplay           ZeroDisplay String
	 *
	 * @return                       Formatted String
	 */
	public static String formatStrike(float fPrice, String sZeroDisplay)
	{
		return (fPrice != 0.0F) ? formatStrike(fPrice) : sZeroDisplay;
	}

	/** Format the double price number in to a formatted string (% ?). The 
	 * trailing % is not appended
	 *
	 * @param dblP       Double to be converted
	 *
	 * @return           Formatted String
	 */
	public static String formatPercent(double dblP)
	{
		return m_per2DecFormat.format(dblP);
	}

	/** Format the float price number in to a formatted string (% ?). The % 
	 * is not appended
	 *
	 * @param fP    	 Float to be converted
	 *
	 * @return           Formatted String
	 */
	public static String formatPercent(float fP)
	{
		return m_per2DecFormat.format(fP);
	}

	/** Format the string future price in to a formatted string with 0 decimal 
	 * place, an empty string is returned if the price is 0.
	 *
	 * @param sPrice     String to be converted
	 *
	 * @return           Formatted String
	 */
	public static String formatFuture(String sPrice)
	{
		double dblPrice = Double.valueOf(sPrice);
		return (dblPrice == 0.0D) ? "" : m_0DecFormat.format(dblPrice);
	}

	/** Format the Volume number from the string to a formatted string
	 *
	 * @param lVolume                String of the volume
	 * @param len                    Length of the String if required
	 *
	 * @return                       Formatted String
	 */
	public static String formatVolume(String lVolume, int len)
	{
		String str = "";

		if (lVolume != null)
		{
			str = formatVolume(new Double(lVolume).doubleValue());
		}

		int l = str.length();

		for (int i = 0;i < len - l;i++)
		{
			str = " " + str;
		}

		return str;
	}

	/** Format the Volume number from the string to a long
	 *
	 * @param lVolume                String of the volume
	 *
	 * @return                       Formatted long
	 */

	public static long formatVolume2(String lVolume)
	{
		int last, factor, i;
		char ch;
		double value;

		i = 0;
		// Everything from the first '(' on is dropped, then one trailing K, M or B scales the
		// number. "1.5K(est)" gives 1.5 * 1000 = 1500, and "2B" gives 2000000000. An empty string,
		// or one starting with '(', makes charAt read index -1 and throw. Text that is not numeric
		// throws NumberFormatException.
		last = lVolume.length() - 1;

		for (i = 0; i <= last; i++)
		{
			if (lVolume.charAt(i) == '(')
			{
				last = i - 1;
				break;
			}
		}

		factor = 1;
		ch = lVolume.charAt(last);

		if (ch == 'K')
		{
			factor = 1000;
			last--;
		}
		else if (ch == 'M')
		{
			factor = 1000000;
			last--;
		}
		else if (ch == 'B')
		{
			factor = 1000000000;
			last--;
		}

		value = factor * Double.parseDouble(lVolume.substring(0, last + 1));

		// The cast truncates toward zero, so "1.2345K" gives 1234.
		return (long)value;
	}

	/** Format the Volume number from the string to a formatted string
	 *
	 * @param lVolume                String of the volume
	 *
	 * @return                       Formatted String
	 */
	public static String formatVolume(String lVolume)
	{
		String str = "";

		if (lVolume != null)
		{
			return formatVolume(new Double(lVolume).doubleValue());
		}
		else
		{
			return str;
		}
	}

	/** Format the double number in to a formatted string, the format related to 
	 * the number size, basically if the value >= 1000M then append "B" (Billion) 
	 * after the number, >= 100M then append "M" after the number with at most 
	 * 2 decimal place, >= 1M then append "M" after the number, >= 1K then append 
	 * "K" after the number and no "B", "M" or "K" if the number is smaller than 1K
	 
	 * @param lVolume                double number的format
	 *
	 * @return                       Formatted String
	 */
	public static String formatVolume(double lVolume)
	{
		String str = null;

		if (lVolume >= 1000000000)
		{
			str = (m_max3DecFormat.format(lVolume / 1000000000) + "B");
		}
		else if (lVolume >= 100000000)
		{
			str = (m_max2DecFormat.format(lVolume / 1000000) + "M");
		}
		else if (lVolume >= 1000000)
		{
			str = (m_max3DecFormat.format(lVolume / 1000000) + "M");
		}
		else if (lVolume >= 1000)
		{
			str = (m_max3DecFormat.format(lVolume / 1000) + "K");
		}
		else
		{
			str = m_0DecFormat.format(lVolume);
		}

		return str;
	}

	/**
	 * Every branch keeps exactly two places: 1500 gives "1.50K", and 12 gives "12.00".
	 */
	public static String formatVolumeTran(double lVolume)
	{
		String str = null;

		if (lVolume >= 1000000)
		{
			str = (m_2DecFormat.format(lVolume / 1000000) + "M");
		}
		else if (lVolume >= 1000)
		{
			str = (m_2DecFormat.format(lVolume / 1000) + "K");
		}
		else
		{
			str = m_2DecFormat.format(lVolume);
		}

		return str;
	}


	/** Format the long Turnover number in to a formatted string, the format related 
	  * to the number size, basically if the value >= 1000M then append "B" after 
	  * the number, >= 1M then append "M" after the number, >= 1K then append "K" 
	  * after the number.
	  *
	  * @param lTurnover              Long Turnover to be converted
	  *
	  * @return                       Formatted String
	  */
	public static String formatTurnover(long lTurnover)
	{
		String str = null;

		if (lTurnover >= 1000000000)
		{
			str = (m_max3DecFormat.format(lTurnover / 1000000000.0) + "B");
		}
		else if (lTurnover >= 100000000)
		{
			str = (m_max2DecFormat.format(lTurnover / 1000000.0) + "M");
		}
		else if (lTurnover >= 1000000)
		{
			str = (m_max3DecFormat.format(lTurnover / 1000000.0) + "M");
		}
		else if (lTurnover >= 1000)
		{
			str = (m_max3DecFormat.format(lTurnover / 1000.0) + "K");
		}
		else if (lTurnover >= 100)
		{
			str = m_2DecFormat.format(lTurnover);
		}
		else
		{
			str = String.valueOf(lTurnover);
		}

		return str;
	}

	/** Format the int Turnover number in to a formatted string, the format related 
	  * to the number size, basically if the value >= 1000M then append "B" after 
	  * the number, >= 1M then append "M" after the number, >= 1K then append "K" 
	  * after the number.
	  *
	  * @param iTurnover              int Turnover to be converted
	  *
	  * @return                       Formatted String
	  */
	public static String formatTurnover(int iTurnover)
	{
		String str = null;

		if (iTurnover >= 1000000000)
		{
			str = (m_max3DecFormat.format(iTurnover / 1000000000.0) + "B");
		}
		else if (iTurnover >= 100000000)
		{
			str = (m_max2DecFormat.format(iTurnover / 1000000.0) + "M");
		}
		else if (iTurnover >= 1000000)
		{
			str = (m_max3DecFormat.format(iTurnover / 1000000.0) + "M");
		}
		else if (iTurnover >= 1000)
		{
			str = (m_max3DecFormat.format(iTurnover / 1000.0) + "K");
		}
		else if (iTurnover >= 100)
		{
			str = m_2DecFormat.format(iTurnover);
		}
		else
		{
			str = String.valueOf(iTurnover);
		}

		return str;
	}

	/** Format the double change in price to a formatted string
	 *
	 * @param dblChange              Double to be converted
	 *
	 * @return                       Formatted String
	 */
	public static String formatChange(double dblChange)
	{
		String str = null;

		if (Math.abs(dblChange) < 10)
		{
			str = m_3DecFormat.format(dblChange);
		}
		else
		{
			str = m_2DecFormat.format(dblChange);
		}

		return str;
	}

	/** Format the float change in price to a formatted string
	 *
	 * @param fChange                Float to be converted
	 *
	 * @return                       Formatted String
	 */
	public static String formatChange(float fChange)
	{
		String str;

		if (Math.abs(fChange) < 10)
		{
			str = m_3DecFormat.format(fChange);
		}
		else
		{
			str = m_2DecFormat.format(fChange);
		}

		return str;
	}

	/** Format the double change in price percentage to a formatted string
	 *
	 * @param dblChange              Double to be converted
	 *
	 * @return                       Formatted String
	 */
	public static String formatPctChange(double dblChange)
	{
		String str;

		if (Math.abs(dblChange) < 9.999D)
		{
			str = m_3DecFormat.format(dblChange);
		}
		else
		{
			str = m_2DecFormat.format(dblChange);
		}

		return str;
	}

	/** Format the float change in price percentage to a formatted string
	 *
	 * @param fChange                Float to be converted
	 *
	 * @return                       Formatted String
	 */
	public static String formatPctChange(float fChange)
	{
		String str;

		if (Math.abs(fChange) < 10)
		{
			str = m_3DecFormat.format(fChange);
		}
		else
		{
			str = m_2DecFormat.format(fChange);
		}

		return str;
	}

	/** Format the long Volume number in to a formatted string, the format 
	  * related to the number size, basically if the value > 1000M then append 
	  * "B" after the number, >= 1M then append "M" after the number, >= 1K then 
	  * append "K" after the number.
	  *
	  * @param lVolume                Long Volume to be converted
	  *
	  * @return                       Formatted String
	  */
	public static String formatVolume(long lVolume)
	{
		String str = null;

		if (lVolume > 1000000000)
		{
			str = (m_max2DecFormat.format(lVolume / 1000000000.0) + "B");
		}
		else if (lVolume >= 1000000)
		{
			str = (m_max2DecFormat.format(lVolume / 1000000.0) + "M");
		}
		else if (lVolume >= 1000)
		{
			str = (m_max2DecFormat.format(lVolume / 1000.0) + "K");
		}
		else
		{
			str = String.valueOf(lVolume);
		}

		return str;
	}

	/** This method formats the StockItem volume with the given unit postfixes. 
	  * The rules are as follows: a. If the volume is > 1000M, it will use 
	  * sUnit[0] for unit. b. If 1M<= volume <=1000M, it will use sUnit[1] for 
	  * unit. c. If 1K<= volume < 1M, it will use sUnit[2] for unit. d. 
	  * Otherwise (volume < 1K), it will use 0 decimal place.
	  *
	  * @param lVolume                The volume for the StockItem.
	  * @param sUnit                  The array of string containing the 
	  *                               postfix for unit.
	  *
	  * @return                       Formatted String
	  */
	static String managedFormatVolume(long lVolume, String[] sUnit)
	{
		String sResult;

		// check sUnit length
		if ((sUnit == null) || (sUnit.length== 0))
		{
			sUnit = EMPTY_VOLUME_FORMAT;
		}

		// decide unit
		if (lVolume  > 1000000000)
		{
			sResult =   m_max2DecFormat  .format (lVolume/1000000000d) + sUnit[0];
		}
		else if (lVolume >= 1000000)
		{
			sResult =(m_max2DecFormat  .format (lVolume/1000000d) + sUnit[1]);
		}
		else if (lVolume >= 1000)
		{
			sResult =(m_max2DecFormat  .format (lVolume/1000d) + sUnit[2]);
		}
		else//use 0 d.p.
		{
			sResult = String.valueOf (lVolume); 
		}
		return sResult;
	}

	/** This method formats the Broker ID to a 6 character format.
	  *
	  * @param  id                    The Broker ID
	  *
	  * @return                       Formatted String
	  */
	public static String formatBrokerId(String id)
	{
		String bid = "000000" + id;
		int len = bid.length();
		return bid.substring(len - 6);
	}

	/** This method formats the Stock symbol into a 6 character stock code
	  *
	  * @param id                     Stock Symbol
	  *
	  * @return                       Formatted String
	  */
	public static String formatStockId(String id)
	{
		String bid = "000000" + id;
		int len = bid.length();
		return bid.substring(len - 6);
	}

	/** This method formats the StockItem turnover for display in column of 
	  * table.
	  *
	  * @param lTurnover               long to be converted
	  *
	  * @return                        Formatted String
	  */
	public static String formatTurnoverEng(long lTurnover)
	{
		String str = null;

		if (lTurnover > 1000000000)
		{
			str = (m_max2DecFormat.format(lTurnover / 1000000000.0) + "B");
		}
		else if (lTurnover > 1000000)
		{
			str = (m_max2DecFormat.format(lTurnover / 1000000.0) + "M");
		}
		else if (lTurnover > 1000)
		{
			str = (m_max2DecFormat.format(lTurnover / 1000.0) + "K");
		}
		else
		{
			str = String.valueOf(lTurnover);
		}

			return str;
	}

	/** This method formats the StockItem turnover for display in column of 
	  * table.
	  *
	  * @param lTurnover              long to be converted
	  *
	  * @return                       Formatted String
	  */
	public static String formatTurnoverGB(long lTurnover)
	{
		String str = null;

		if (lTurnover > 100000000)
		{
			str = (m_max2DecFormat.format(lTurnover / 100000000.0) + "\u4ebf");
		}
		else if (lTurnover > 10000)
		{
			str = (m_max2DecFormat.format(lTurnover / 10000.0) + "\u4e07");
		}
		else if (lTurnover > 1000)
		{
			str = (m_max2DecFormat.format(lTurnover / 1000.0) + "\u5343");
		}
		else
		{
			str = String.valueOf(lTurnover);
		}

		return str;
	}

	/** This method formats the StockItem turnover for display in column of 
	  * table.
	  *
	  * @param lTurnover              long to be converted
	  *
	  * @return                       Formatted String
	  */
	public static String formatTurnoverChi(long lTurnover)
	{
		String str = null;

		if (lTurnover > 100000000)
		{
			str = (m_max2DecFormat.format(lTurnover / 100000000.0) + "\u5104");
		}
		else if (lTurnover > 10000)
		{
			str = (m_max2DecFormat.format(lTurnover / 10000.0) + "\u842c");
		}
		else if (lTurnover > 1000)
		{
			str = (m_max2DecFormat.format(lTurnover / 1000.0) + "\u5343");
		}
		else
		{
			str = String.valueOf(lTurnover);
		}

		return str;
	}

	/** Format the market capitalization from string to a standard format
	  * with the letter appended.
	  *
	  * @param sMarketCap             The market Cap
	  *
	  * @return                       Formatted String
	  */
	public static String formatMarketCap(String sMarketCap)
	{
		double dblMarketCap = Double.valueOf(sMarketCap);
		return (formatMarketCap(dblMarketCap));
	}

	/** Format the market capitalization from double into a standard format
	  * with the letter appended.
	  *
	  * @param dblMarketCap           The market Cap
	  *
	  * @return                       Formatted String
	  */
	public static String formatMarketCap(double dblMarketCap)
	{
		return formatMarketCap(dblMarketCap, false);
	}

	/** This makes formats the valuation amount for display.
	  *
	  * @param dblMarketCap           The market Cap
	  * @param isGroupingUsed         Whether grouping used
	  *
	  * @return                       Formatted String
	  */
	public static String formatMarketCap(double dblMarketCap, boolean isGroupingUsed)
	{
		String str = "";

		if (dblMarketCap > 1000000D)
		{
			str = "M";
			dblMarketCap /= 1000000D;
		}
		else if (dblMarketCap > 1000D)
		{
			str = "K";
			dblMarketCap /= 1000D;
		}

		if (dblMarketCap > 0D)
		{
			str = (isGroupingUsed
			? m_0DecFormatG.format(dblMarketCap)
			: m_0DecFormat.format(dblMarketCap)) + str;
		}
		else
		{
			str = "";
		}

		return str;
	}

	/** This method formats the stock item's Gearing amount for display in column 
	  * of table.
	  *
	  * @param dblPrice               gearing to be converted
	  *
	  * @return                       Formatted String
	  */
	public static String formatGearing(double dblPrice)
	{
		return m_2DecFormat.format(dblPrice);
	}

	/** This method formats the stock item's Gearing amount for display in column 
	  * of table.
	  *
	  * @param fPrice                 float to be converted
	  *
	  * @return                       Formatted String
	  */
	public static String formatGearing(float fPrice)
	{
		return m_2DecFormat.format(fPrice);
	}

	/** This method formats the stock item's Gearing for display in column of 
	  * table, that is, if value == 0, then sZeroDisplay will be displayed else 
	  * the gearing amount
	  *
	  * @param dblPrice               gearing to be converted
	  * @param sZeroDisplay           ZeroDisplay String
	  *
	  * @return                       Formatted String
	  */
	public static String formatGearing(double dblPrice, String sZeroDisplay)
	{
		return (dblPrice != 0.0D) ? formatGearing(dblPrice) : sZeroDisplay;
	}

	/** This method formats the stock item's Gearing for display in column of 
	  * table, that is, if value == 0, then sZeroDisplay will be displayed else 
	  * the gearing amount
	  *
	  * @param fPrice                 gearing to be converted
	  * @param sZeroDisplay           ZeroDisplay String
	  *
	  * @return                       Formatted String
	  */
	public static String formatGearing(float fPrice, String sZeroDisplay)
	{
		return (fPrice != 0.0F) ? formatGearing(fPrice) : sZeroDisplay;
	}

	/** This method formats the stock item's Implied Volatility amount in column 
	  * of table.
	  *
	  * @param dblPrice               Implied Volatility to be converted
	  *
	  * @return                       Formatted String
	  */
	public static String formatImpVol(double dblPrice)
	{
		return m_2DecFormat.format(dblPrice);
	}

	/** This method formats the stock item's Implied Volatility amount in column 
	  * of table.
	  *
	  * @param fPrice                 Implied Volatility to be converted
	  *
	  * @return                       Formatted String
	  */
	public static String formatImpVol(float fPrice)
	{
		return m_2DecFormat.format(fPrice);
	}

	/** This method formats the stock item's Implied Volatility for display in 
	  * column of table, that is, if value == 0, then sZeroDisplay will be 
	  * displayed else the Implied Volatility amount
	  *
	  * @param dblPrice               Implied Volatility to be converted
	  * @param sZeroDisplay           if value == 0, then sZeroDisplay will be 
	  *                               displayed
	  *
	  * @return                       Formatted String
	  */
	public static String formatImpVol(double dblPrice, String sZeroDisplay)
	{
		return (dblPrice != 0.0D) ? formatImpVol(dblPrice) : sZeroDisplay;
	}

	/** This method formats the stock item's Implied Volatility for display in 
	  * column of table, that is, if value == 0, then sZeroDisplay will be 
	  * displayed else the Implied Volatility amount
	  *
	  * @param fPrice                 Implied Volatility to be converted
	  * @param sZeroDisplay           if value == 0, then sZeroDisplay will be 
	  *                               displayed
	  *
	  * @return                       Formatted String
	  */
	public static String formatImpVol(float fPrice, String sZeroDisplay)
	{
		return (fPrice != 0.0F) ? formatImpVol(fPrice) : sZeroDisplay;
	}

	/** This method formats the stock item's Delta amount for display in 
	  * column of table.
	  *
	  * @param dblPrice               Delta to be converted
	  *
	  * @return                       Formatted String
	  */
	public static String formatDelta(double dblPrice)
	{
		return m_4DecFormat.format(dblPrice);
	}

	/** This method formats the stock item's Delta amount for display in 
	  * column of table.
	  *
	  * @param fPrice                 Delta to be converted
	  *
	  * @return                       Formatted String
	  */
	public static String formatDelta(float fPrice)
	{
		return m_4DecFormat.format(fPrice);
	}

	/** This method formats the stock item's Implied Delta for display in 
	  * column of table, that is, if value == 0, then sZeroDisplay will be 
	  * displayed else the Implied Delta amount
	  *
	  * @param dblPrice               Delta to be converted
	  * @param sZeroDisplay           If value is 0, then the message is 
	  *                               sZeroDisplay will be displayed else the 
	  *                               Delta amount
	  *
	  * @return                       Formatted String
	  */
	public static String formatDelta(double dblPrice, String sZeroDisplay)
	{
		return (dblPrice != 0.0D) ? formatDelta(dblPrice) : sZeroDisplay;
	}

	/** This method formats the stock item's Implied Delta for display in 
	  * column of table, that is, if value == 0, then sZeroDisplay will be 
	  * displayed else the Implied Delta amount
	  *
	  * @param fPrice                 Delta to be converted
	  * @param sZeroDisplay           If value is 0, then the message is 
	  *                               sZeroDisplay will be displayed else the 
	  *                               Delta amount
	  *
	  * @return                       Formatted String
	  */
	public static String formatDelta(float fPrice, String sZeroDisplay)
	{
		return (fPrice != 0.0F) ? formatDelta(fPrice) : sZeroDisplay;
	}

	/** This method formats the Integer with grouping to a formatted String.*
	  * 
	  * @param fNumber                Integer to be formatted
	  * @param isGroupingUsed         Whether grouping used
	  *
	  * @return                       Formatted String
	  */
	public static String formatInteger(float fNumber, boolean isGroupingUsed)
	{
		return isGroupingUsed ? m_0DecFormatG.format(fNumber) : m_0DecFormat.format(fNumber);
	}

	/** This method formats the double number to a formatted string.
	  * 
	  * @param dNumber                Number to be formatted
	  * @param iPrecision             Number of decimal place
	  *
	  * @return                       Formatted String
	  */
	public static String formatNumber(double dNumber, int iPrecision)
	{
		return iPrecision == 0
		? m_0DecFormat.format(dNumber)
		: (iPrecision == 1
		? m_1DecFormat.format(dNumber)
		: (iPrecision == 2
		? m_2DecFormat.format(dNumber)
		: (iPrecision == 3
		? m_3DecFormat.format(dNumber)
		: (iPrecision == 4
		? m_4DecFormat.format(dNumber)
		: String.valueOf(dNumber)))));
	}

	/** This method formats the float number to a formatted number with or 
	  * without grouping string.
	  * 
	  * @param fNumber                Number to be formatted
	  * @param iPrecision             Number of decimal place
	  * @param isGroupingUsed         Whether grouping used
	  *
	  * @return                       Formatted String
	  */
	public static String formatNumber(float fNumber, int iPrecision, boolean isGroupingUsed)
	{
		// Grouping is switched on only around the single format call and switched back off
		// afterwards, so the shared formatter is left ungrouped for every other method that uses
		// it. Precision outside 0 to 4 gives the raw float text. In the ungrouped path the float
		// is widened to double first, so 0.1F comes out as "0.10000000149011612".
		String str;

		if (isGroupingUsed)
		{
			if (iPrecision == 0)
			{
				m_0DecFormat.setGroupingUsed(true);
				str = m_0DecFormat.format(fNumber);
				m_0DecFormat.setGroupingUsed(false);
			}
			else if (iPrecision == 1)
			{
				m_1DecFormat.setGroupingUsed(true);
				str = m_1DecFormat.format(fNumber);
				m_1DecFormat.setGroupingUsed(false);
			}
			else if (iPrecision == 2)
			{
				m_2DecFormat.setGroupingUsed(true);
				str = m_2DecFormat.format(fNumber);
				m_2DecFormat.setGroupingUsed(false);
			}
			else if (iPrecision == 3)
			{
				m_3DecFormat.setGroupingUsed(true);
				str = m_3DecFormat.format(fNumber);
				m_3DecFormat.setGroupingUsed(false);
			}
			else if (iPrecision == 4)
			{
				m_4DecFormat.setGroupingUsed(true);
				str = m_4DecFormat.format(fNumber);
				m_4DecFormat.setGroupingUsed(false);
			}
			else
			{
				str = String.valueOf(fNumber);
			}
		}
		else str = formatNumber(fNumber, iPrecision);

		return str;
	}

	/** This method formats the float number to a one decimal place format.
	  * 
	  * @param fNum                   Number to be formatted
	  *
	  * @return                       Formatted String
	  */
	public static String to1Decimal(float fNum)
	{
		return m_1DecFormat.format(fNum);
	}

	/** This method formats the Stock symbol into a 6 character stock code
	  *
	  * @param _symbol                Stock Symbol
	  *
	  * @return                       Formatted String
	  */
	public static String formatSymbol6(String _symbol)
	{
		String SYMBOL;
		if (_symbol.trim().length() == 0)
		{
			SYMBOL = "";
		}
		else
		{
			String symbol = "000000" + _symbol;
			SYMBOL = symbol.substring(symbol.length() - 6, symbol.length());
		}

		return SYMBOL;
	}

	/** This method formats the Stock symbol into a 5 character stock code
	  *
	  * @param _symbol                Stock Symbol
	  *
	  * @return                       Formatted String
	  */
	public static String formatSymbol5(String _symbol)
	{
		String SYMBOL;
		if (_symbol.trim().length() == 0)
		{
			SYMBOL = "";
		}
		else
		{
			String symbol = "00000" + _symbol;
			SYMBOL = symbol.substring(symbol.length() - 5, symbol.length());
		}

		return SYMBOL;
	}

	/** This method formats the Stock symbol into a 4 character stock code
	  *
	  * @param _symbol                Stock Symbol
	  *
	  * @return                       Formatted String
	  */
	public static String formatSymbol4(String _symbol)
	{
		String SYMBOL;
		String symbol = "0000" + _symbol;
		SYMBOL = symbol.substring(symbol.length() - 4, symbol.length());
		return SYMBOL;
	}

	/** This method determines whether the given symbol is stock id, else it is a 
	  * stock code
	  *
	  * @param sStock                 Stock Symbol
	  *
	  * @return                       Whether it is stock id
	  */
	public static boolean isStockID(String sStock)
	{
		boolean isID = true;

		try
		{
			Integer.valueOf(sStock).intValue();
		}
		catch(NumberFormatException error)
		{
			isID = false;
		}

		return isID;
	}

	/** This method formats the stock symbol to the required length
	  * @param sSymbol                Stock Symbol
	  * @param  iToLen                The length required
	  *
	  * @return                       Formatted String
	  */
	public static String convertSymbol(String sSymbol, int iToLen)
	{
		int len = sSymbol.length();

		if (len != iToLen)
		{
			String str = sSymbol;
			str = "000000" + str;
			len = str.length();
			sSymbol = str.substring(len - iToLen, len);
		}

		return sSymbol;
	}

	/** This method gets the market code of the symbol, either from the part 
	  * after the "." or, if there is none, from the determined market.
	  *
	  * @param sSymbol                the symbol.
	  *
	  * @return                       Market code, null if the market is unknown
	  */
	private static String getMarketCode(String sSymbol)
	{
		String sMarketCode = null;

		if (sSymbol.indexOf(".") > 0)
		{
			sMarketCode = (sSymbol.substring(sSymbol.indexOf(".") + 1));
		}
		else
		{
			ISecurityUtilitiesProvider oProvider = SecuritiesUtilities.getProvider();
			IMarketConstants.MarketType oMarket = oProvider.determineMarket(sSymbol, IMarketConstants.MarketType.HK);

			if (oMarket == IMarketConstants.MarketType.HK)
			{
				sMarketCode = ("HK");
			}
			else if (oMarket == IMarketConstants.MarketType.SH)
			{
				sMarketCode = ("SH");
			}
			else if (oMarket == IMarketConstants.MarketType.SZ)
			{
				sMarketCode = ("SZ");
			}
		}

		return sMarketCode;
	}

	/** This method formats the symbol into the legacy style. That is, symbol.MK 
	  * e.g. 000005.HK
	  *
	  * @param sSymbol                the symbol to be formatted.
	  *
	  * @return                       Legacy Formatted String
	  */
	public static String get007FormattedCode(String sSymbol)
	{
		String sMarketCode = getMarketCode(sSymbol);
		int iDot = sSymbol.indexOf(".");
		String sNumericCode = (iDot >= 0) ? sSymbol.substring(0, iDot) : sSymbol;
		sNumericCode = formatSymbol6(sNumericCode);
		return (sNumericCode + "." + sMarketCode);
	}

	/** Get the current date based on format.
	  *
	  * @param format                 the date format (can be DDMMYY)
	  *
	  * @return                       The current date in string format.
	  */
	public static String getDate(short format)
	{
		Calendar calendar = Calendar.getInstance();
		String date = "";

		if (format == DDMMYY)
		{
			String sMM, sDD, sYY;

			if (calendar.get(Calendar.MONTH) < 9)
			{
				sMM = "0" + Integer.toString(calendar.get(Calendar.MONTH) + 1);
			}
			else
			{
				sMM = Integer.toString(calendar.get(Calendar.MONTH) + 1);
			}

			if (calendar.get(Calendar.DATE) < 10)
			{
				sDD = "0" + Integer.toString(calendar.get(Calendar.DATE));
			}
			else
			{
				sDD = Integer.toString(calendar.get(Calendar.DATE));
			}

			if ((calendar.get(Calendar.YEAR) - 2000) < 10)
			{
				sYY = "0" + Integer.toString(calendar.get(Calendar.YEAR) - 2000);
			}
			else
			{
				sYY = Integer.toString(calendar.get(Calendar.YEAR) - 2000);
			}
			date = sDD + sMM + sYY;
		}

		return date;
	}

	/** This method formats the warrant type, that is, for CBBC 
	  * Call/Put -> Bull/Bear
	  *
	  * @param sType                  AAM string of type
	  * @param isCBBC                 Whether the warrant is a CBBC
	  *
	  * @return                       Formatted String
	  */
	public static String getCallPutType(String sType, boolean isCBBC)
	{
		String rtn = null;

		if (sType == null)
		{
			// do nothing
		}
		else
		{
			ResourceBundle resBundle = getCommonBundle();
			if (isCBBC)
			{
				if (sType.equals("Call"))
				{
					rtn = resBundle.getString("warrant_bull");
				}
				else if (sType.equals("Put"))
				{
					rtn = resBundle.getString("warrant_bear");
				}
				else
				{
					rtn = "";
				}
			}
			else
			{
				if (sType.equals("Call"))
				{
					rtn = resBundle.getString("warrant_call");
				}
				else if (sType.equals("Put"))
				{
					rtn = resBundle.getString("warrant_put");
				}
				else
				{
					rtn = "";
				}
			}
		}

		return rtn;
	}

	/**
	 * The "Common" bundle is fetched on first use and kept in m_resCommon for all later calls.
	 */
	private static final ResourceBundle getCommonBundle()
	{
		if (m_resCommon == null)
		{
			m_resCommon = Application.getInstance().getBundle("Common");
		}

		return m_resCommon;
	}
}
