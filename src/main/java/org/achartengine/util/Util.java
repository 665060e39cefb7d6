/*
 * Provides static helpers that convert SP and DIP sizes to pixels and turn doubles into display
 * strings. Every format overload leads into one core method. The public entry points fill in
 * defaults for sign, integer digits, grouping, decimals and the range check. The decimal-resolving
 * overload turns negative decimal codes into concrete minimum and maximum fraction digits, and the
 * core rounds the value and formats it with US separators. getDecimalPlace supplies the automatic
 * decimal count from the size of the value.
 */
package org.achartengine.util;

import android.content.Context;
import android.util.TypedValue;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class Util {
	/**
	 * A null context returns the input unscaled. Otherwise the value is scaled by the display
	 * metrics, which for SP include the user's font scale.
	 */
	public static float getDimensionInSP(Context ctx, float sp) {
		if(ctx != null) {
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, ctx.getResources().getDisplayMetrics());
		} else {
			return sp;
		}
	}
	
	public static float getDimensionInDIP(Context ctx, float dip) {
		if(ctx != null) {
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, ctx.getResources().getDisplayMetrics());
		} else {
			return dip;
		}
	}
	
	public static String getFormatString(double aim, String form) {
		DecimalFormat mDec = new DecimalFormat(form);

		// The 1e-8 nudge makes ties round up under DecimalFormat's default half-even mode: 2.5
		// with "#0" prints 3 rather than 2. A negative tie such as -2.5 moves toward zero and
		// prints -2.
		return mDec.format(aim + 1e-8);
	}

	public static String format(double data) {
		// Defaults are no sign, at least one integer digit and grouping on. decimalPlace -1 makes
		// getDecimalPlace choose a fixed digit count.
		return format(data, false, 1, true, -1, false, 0, 0, "");
	}
	
	public static String format(double data, int decimalPlace) {
		return format(data, false, 1, false, decimalPlace, false, 0, 0, "");
	}
	
	public static String format(double data, boolean showSign, int decimalPlace) {
		return format(data, showSign, 1, false, decimalPlace, false, 0, 0, "");
	}
	
	public static String format(double data, int intergerPlace, boolean useThousandSep) {
		return format(data, false, intergerPlace, useThousandSep, 0, false, 0, 0, "");
	}

	public static String format(double data, int intergerPlace, boolean useThousandSep,
			int decimalPlace) {
		return format(data, false, intergerPlace, useThousandSep, decimalPlace, false, 0, 0, "");
	}

	public static String format(double data, int decimalPlace, boolean check, int min,
			int max, String invalidReplace) {
		return format(data, false, 1, false, decimalPlace, check, min, max, invalidReplace);
	}
	
	public static String format(double data, boolean showSign, int decimalPlace, boolean check, int min,
			int max, String invalidReplace) {
		return format(data, showSign, 1, false, decimalPlace, check, min, max, invalidReplace);
	}

	public static String format(double data, int intergerPlace, boolean useThousandSep,
			int decimalPlace, boolean check, double min, double max, String invalidReplace) {
		return format(data, false, intergerPlace, useThousandSep, decimalPlace, check, min, max, invalidReplace);
	}
	
	public static String format(double data, boolean showSign, int intergerPlace, boolean useThousandSep,
			int decimalPlace, boolean check, double min, double max, String invalidReplace) {
		// Decimal codes: any negative value takes the maximum from getDecimalPlace. -1 also sets
		// the minimum to that maximum, -2 sets the minimum to 0 so trailing zeros drop, and a
		// non-negative value fixes both. Example: 12.5 with -1 prints 12.500, and with -2 it
		// prints 12.5.
		int maxDecimal = decimalPlace;
		int minDecimal = decimalPlace;
		
		if(maxDecimal < 0) {
			maxDecimal = getDecimalPlace(data);
		}
		
		if(minDecimal == -2) {
			minDecimal = 0;
		} else if(minDecimal == -1) {
			minDecimal = maxDecimal;
		}
				
		return format(data, showSign, intergerPlace, useThousandSep, minDecimal, maxDecimal, check, min, max,
				invalidReplace);
	}
	
	public static String format(double data, boolean showSign, int intergerPlace, boolean useThousandSep, int minDecimalInt,
			int maxDecimalInt, boolean check, double min, double max, String invalidReplace) {
		String result = "";

		// Locale.US fixes ',' for grouping and '.' for decimals whatever the device locale.
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		nf.setGroupingUsed(useThousandSep);
		nf.setMinimumIntegerDigits(intergerPlace);
		nf.setMinimumFractionDigits(minDecimalInt);
		nf.setMaximumFractionDigits(maxDecimalInt);
		
		// Pre-rounds with Math.round, which rounds halves upward. For example, 12.3456 at 2 digits
		// becomes 1234.56, then 1235, then 12.35.
		double maxVal = Math.pow(10, maxDecimalInt);
		double newValue = data * maxVal;
		newValue = Math.round(newValue);
		newValue = newValue / maxVal;
		
		// The range is inclusive and accepts min and max in either order. With check true and min
		// = max = 0, a value that rounds to zero returns invalidReplace instead of digits.
		if(check && newValue >= Math.min(min, max) && newValue <= Math.max(min, max)) {
			result = invalidReplace;
		} else {
			// Only positive values get "+"; zero has no sign, and negatives carry the formatter's
			// '-'.
			result += (showSign && newValue > 0 ? "+" : "") + nf.format(newValue);
		}
		
		return result;
	}

	/**
	 * Values of 1000 or more get 0 decimals and values from 100 up to 1000 get 2. Everything
	 * lower, negatives included, gets 3.
	 */
	public static int getDecimalPlace(double data) {
		int result = 3;
		
		if(data >= 1000) {
			result = 0;
		} else if(data >= 100) {
			result = 2;
		}
		
		return result;
	}
}
