/*
 * Static Android helpers for screen size with fallbacks, locale and theme switching, the soft
 * keyboard, dp conversion, number formatting and relative-time labels. formatNumber calls
 * formatWithDigits, which resolves fraction-digit codes, and that calls formatDecimal, which
 * rounds and formats. formatAbbreviated sizes a value with digitCount and picks a unit suffix per
 * language before calling formatWithPattern. The logging hooks at the end take their arguments and
 * do nothing.
 */
package util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

import app.core2.StringRes;
import app.core2.StyleRes;

public class AppUtils
{
	/**
	 * Returns {width, height} in pixels. It tries getSize, then getMetrics, then getWidth and
	 * getHeight, and moves on only while either dimension is 0, so the result can still be {0, 0}.
	 */
	public static int[] getScreenSize(Context context)
	{
		int size[] = new int[] {0, 0};

		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		Point actualSize = new Point();
		display.getSize(actualSize);
		size[0] = actualSize.x;
		size[1] = actualSize.y;

		if (!isValidSize(size))
		{
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);
			size[0] = displayMetrics.widthPixels;
			size[1] = displayMetrics.heightPixels;
		}

		if (!isValidSize(size))
		{
			size[0] = display.getWidth();
			size[1] = display.getHeight();
		}

		return size;
	}

	/**
	 * Index 1 picks Simplified Chinese, and every other value, 2 included, picks Traditional
	 * Chinese. The JVM default locale changes too, which affects later default-locale formatting
	 * such as formatWithPattern.
	 */
	public static void setLanguage(Context c, int lang)
	{
		Locale locale = null;

		switch (lang)
		{
			case 2:
				locale = Locale.TRADITIONAL_CHINESE;
				break;

			case 1:
				locale = Locale.SIMPLIFIED_CHINESE;
				break;

			default:
				locale = Locale.TRADITIONAL_CHINESE;
				break;
		}

		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		c.getResources().updateConfiguration(config, c.getResources().getDisplayMetrics());
	}

	public static void setTheme(Context c, int themeId)
	{
		switch (themeId)
		{
			case 1:
				c.setTheme(StyleRes.alternateTheme);
				break;

			case 2:
				c.setTheme(StyleRes.defaultTheme);
				break;

			case 3:
				c.setTheme(StyleRes.alternateTheme);
				break;

			case 0:
				c.setTheme(StyleRes.defaultTheme);
				break;

			default:
				break;
		}
	}

	/******************** Keyboard ********************/
	public static void hideKeyboard(Context context, EditText editText)
	{
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void showKeyboard(Context context, EditText editText)
	{
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}

	public static float dpToPx(int dp, Context ctx)
	{
		return dp * ctx.getResources().getDisplayMetrics().density;
	}

	public static String formatNumber(double number, int intDigits, boolean comma, int maxFractionDigits)
	{
		return formatWithDigits(number, false, intDigits, comma, maxFractionDigits, false, 0, 0, "");
	}

	/**
	 * Picks fraction digits by magnitude. 1000 or more gives 0, 100 up to 1000 gives 2, and 0 or
	 * 0.001 up to 100 gives 3. Values nearer zero get enough digits to reach the first significant
	 * one: 0.00042 gives ceil(3.38) = 4. Negative values follow their absolute value.
	 */
	public static int decimalPlaces(double d)
	{
		if (d >= 1e3 || d <= -1e3)
		{
			return 0;
		}
		else if (d >= 1e2 || d <= -1e2)
		{
			return 2;
		}
		else if ((d < 1e-3 && d > 0) || (d > -1e-3 && d < 0))
		{
			return (int) Math.ceil(Math.abs(Math.log10(Math.abs(d))));
		}

		return 3;
	}

	/**
	 * maxFractionDigits codes: 0 or more fixes both counts, -1 sets both from decimalPlaces, and
	 * -2 sets max to 0 and min from decimalPlaces. This max goes into formatDecimal's
	 * minFractionDigits slot and this min into its maxFractionDigits slot. So -2 with 5.5 reaches
	 * formatDecimal as minimum 0 and maximum 3, and prints "5.5".
	 */
	public static String formatWithDigits(double number, boolean showPlus, int intDigits, boolean comma, int maxFractionDigits, boolean isShowSpecial, double mid1, double mid2, String notApplicableMsg)
	{
		int minFractionDigits = 0;

		if (maxFractionDigits >= 0)
		{
			minFractionDigits = maxFractionDigits;
		}
		else
		{
			minFractionDigits = decimalPlaces(number);
		}

		if (maxFractionDigits == -2)
		{
			maxFractionDigits = 0;
		}
		else if (maxFractionDigits == -1)
		{
			maxFractionDigits = minFractionDigits;
		}

		return formatDecimal(number, showPlus, intDigits, comma, maxFractionDigits, minFractionDigits, isShowSpecial, mid1, mid2, notApplicableMsg);
	}

	/**
	 * Rounds half up to maxFractionDigits places before formatting: 1.2345 with 2 gives 123.45,
	 * then 123, then 1.23. Math.round clamps at Long.MAX_VALUE, so huge scaled values lose
	 * magnitude. Locale.US fixes '.' as the decimal point and ',' as the grouping mark.
	 */
	public static String formatDecimal(double number, boolean showPlus, int intDigits, boolean comma, int minFractionDigits, int maxFractionDigits, boolean isShowSpecial, double mid1, double mid2, String notApplicableMsg)
	{
		NumberFormat df = null;
		df = NumberFormat.getInstance(Locale.US);
		df.setGroupingUsed(comma);
		df.setMinimumIntegerDigits(intDigits);
		df.setMinimumFractionDigits(minFractionDigits);
		df.setMaximumFractionDigits(maxFractionDigits);
		double dValue = Math.round(number * Math.pow(10.0, maxFractionDigits)) / Math.pow(10.0, maxFractionDigits);

		// The range is inclusive, and mid1 and mid2 may come in either order. With both at 0 and 2
		// places, 0.004 rounds to 0.0 and the message is returned.
		if (isShowSpecial && dValue >= Math.min(mid1, mid2) && dValue <= Math.max(mid1, mid2))
		{
			return notApplicableMsg;
		}
		else
		{
			return (showPlus && dValue > 0 ? "+" : "") + df.format(dValue);
		}
	}

	public static String formatWithPattern(double number, String pattern)
	{
		DecimalFormat formatter = new DecimalFormat(pattern);
		return formatter.format(number);
	}

	/**
	 * NaN and -2^63, the double value of Long.MIN_VALUE, give "N/A". Fewer than four integer
	 * digits print with one decimal. Take 12,345,678, which has 8 digits: index 0 prints "12.3"
	 * plus the million suffix, and other indexes print "1.2" plus the ten-million suffix.
	 */
	public static String formatAbbreviated(Context context, int languageIndex, double value)
	{
		if ((Double.isNaN(value)) || (value == -9223372036854775808L)) return "N/A";
		int intVal = digitCount(0, value);
		boolean isNeg = value < 0;
		String neg = isNeg ? "-" : "";
		if (isNeg) value *= -1;

		if (intVal < 4) return neg + formatWithPattern(value, "#,##0.0");

		if (languageIndex == 0)
		{
			if (intVal >= 10) return neg + formatWithPattern(value / 1000000000, "#,##0.0") + context.getString(StringRes.billionSuffix);
			else if (intVal >= 7) return neg + formatWithPattern(value / 1000000, "#,##0.0") + context.getString(StringRes.millionSuffix);
			else if (intVal >= 4) return neg + formatWithPattern(value / 1000, "#,##0.0") + context.getString(StringRes.thousandSuffix);
			else return neg + formatWithPattern(value, "#,##0.0");
		}
		else
		{
			if (intVal >= 9) return neg + formatWithPattern(value / 100000000, "#,##0.0") + context.getString(StringRes.hundredMillionSuffix);
			else if (intVal >= 8) return neg + formatWithPattern(value / 10000000, "#,##0.0") + context.getString(StringRes.tenMillionSuffix);
			else if (intVal >= 7) return neg + formatWithPattern(value / 1000000, "#,##0.0") + context.getString(StringRes.chineseMillionSuffix);
			else if (intVal >= 5) return neg + formatWithPattern(value / 10000, "#,##0.0") + context.getString(StringRes.tenThousandSuffix);
			else if (intVal >= 4) return neg + formatWithPattern(value / 1000, "#,##0.0") + context.getString(StringRes.chineseThousandSuffix);
			else return neg + formatWithPattern(value, "#,##0.0");
		}
	}

	/**
	 * Counts integer digits by dividing by 10 until the value is below 1, ignoring the sign: 0.5
	 * gives 0, 999.9 gives 3 and 1000 gives 4.
	 */
	private static int digitCount(int digitsSoFar, double d)
	{
		int count = digitsSoFar;
		if (d < 0) d *= -1;
		if (d >= 1) count = digitCount(digitsSoFar+1, d / 10.0);
		return count;
	}

	public static String timeAgo(Context context, long timestamp)
	{
		Calendar calNow = Calendar.getInstance();
		long todayLong = calNow.getTimeInMillis();
		Calendar calPast = Calendar.getInstance();
		calPast.setTimeInMillis(timestamp);

		int nowYear = calNow.get(Calendar.YEAR);
		int nowDay = calNow.get(Calendar.DAY_OF_YEAR);
		int pastYear = calPast.get(Calendar.YEAR);
		int pastDay = calPast.get(Calendar.DAY_OF_YEAR);
		// Counts calendar days at 365 per year, not 24-hour periods. Day 364 of last year to day 2
		// of this year gives 365 + 2 − 364 = 3, and 23:59 yesterday to 00:01 today gives 1.
		int dayDiff = (nowYear - pastYear) * 365 + (nowDay - pastDay);

		Resources res = context.getResources();

		if (dayDiff == 0) // today
		{
			double duration = (double)todayLong - (double)timestamp;
			double dblSec = duration / 1000;
			int sec = (int) dblSec;

			// Minutes and hours use integer division: 5400 s is 90 minutes, which shows "1" plus
			// hoursAgo. A later timestamp on the same day gives a negative count and shows
			// justNow.
			if (sec < 60)
				return res.getString(StringRes.justNow);
			else if ((sec / 60) < 60)
				return (sec / 60) + res.getString(StringRes.minutesAgo);
			else
				return (sec / 3600) + res.getString(StringRes.hoursAgo);
		}
		else if (dayDiff < 7) // within 1 week
		{
			return dayDiff + res.getString(StringRes.daysAgo);
		}
		else if (dayDiff < 14) // within 2 week
		{
			// Each band maps to a fixed count. 7–13 days is 1 week, 14–20 is 2 and 21–29 is 3.
			// After that each 30-day band adds a month, from 1 at 30–59 up to 11 at 330–364.
			return "1" + res.getString(StringRes.weeksAgo);
		}
		else if (dayDiff < 21) // within 3 week
		{
			return "2"+res.getString(StringRes.weeksAgo);
		}
		else if (dayDiff < 30) // within 4 week
		{
			return "3"+res.getString(StringRes.weeksAgo);
		}
		else if (dayDiff < 60) // within 2 month
		{
			return "1"+res.getString(StringRes.monthsAgo);
		}
		else if (dayDiff < 90) // within 3 month
		{
			return "2"+res.getString(StringRes.monthsAgo);
		}
		else if (dayDiff < 120) // within 4 month
		{
			return "3"+res.getString(StringRes.monthsAgo);
		}
		else if (dayDiff < 150) // within 5 month
		{
			return "4"+res.getString(StringRes.monthsAgo);
		}
		else if (dayDiff < 180) // within 6 month
		{
			return "5"+res.getString(StringRes.monthsAgo);
		}
		else if (dayDiff < 210) // within 7 month
		{
			return "6"+res.getString(StringRes.monthsAgo);
		}
		else if (dayDiff < 240) // within 8 month
		{
			return "7"+res.getString(StringRes.monthsAgo);
		}
		else if (dayDiff < 270) // within 9 month
		{
			return "8"+res.getString(StringRes.monthsAgo);
		}
		else if (dayDiff < 300) // within 10 month
		{
			return "9"+res.getString(StringRes.monthsAgo);
		}
		else if (dayDiff < 330) // within 11 month
		{
			return "10"+res.getString(StringRes.monthsAgo);
		}
		else if (dayDiff < 365) // within 12 month
		{
			return "11"+res.getString(StringRes.monthsAgo);
		}
		else // dayDiff >= 365
		{
			// Years come from the calendar-year difference, not dayDiff: 366 days spanning two
			// new-year boundaries shows 2.
			return (nowYear - pastYear) + res.getString(StringRes.yearsAgo);
		}
	}




	private static boolean isValidSize(int[] size)
	{
		if (size[0] == 0 || size[1] == 0) return false;
		return true;
	}

	/******************** Logger ********************/
	// Logging hooks; they do nothing in this build.
	public static void logDebug(String tag, String msg)
	{
	}

	public static void logVerbose(String tag, String msg)
	{
	}

	public static void logInfo(String tag, String msg)
	{
	}

	public static void logWarning(String tag, String msg)
	{
	}

	public static void logError(String tag, String msg)
	{
	}

	public static void logError(String tag, String msg, Exception e)
	{
	}

	public static void logException(String tag, Exception e)
	{
	}
}
