/*
 * Static helpers shared across the app: a clock offset, coloring text by the sign of a change,
 * HTTP GET through the carrier proxy with replayed cookies, connectivity and APN checks, MD5 and
 * SHA-1 hex digests, locale and theme switching, number formatting, dialog builders and image
 * helpers. The mutable statics TIME_DIFF, CHANGE_COLOR and THEME are read by currentTimeMillis,
 * setChangeColor and the short setChangeColor overload, so callers set them before those reads.
 * Most format overloads funnel into the ten-argument format, which rounds and then prints with a
 * US-locale NumberFormat. getNetworkData and getAdData first call getAPN to decide whether to
 * route through the system default proxy, and the last group forwards to AppUtils.
 */
package com.valletro.mwinner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valletro.dzh.R;
import com.valletro.model.IInfoDataModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.HttpHost;
import org.apache.http.client.CookieStore;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Util {
	public final static String TAG = "Util";
	/**
	 * Offset in milliseconds added to the device clock by currentTimeMillis; a value of 2000 makes
	 * it run two seconds ahead.
	 */
	public static long TIME_DIFF = 0;
	/**
	 * Multiplies the change before its sign is tested: -1 swaps the positive and negative colors,
	 * and 0 gives every number the no-change color.
	 */
	public static int CHANGE_COLOR = 1;
	/**
	 * Index into the Res color arrays and the value setAppTheme switches on, where only 0 and 1
	 * pick a style.
	 */
	public static int THEME = 0;

	public static long currentTimeMillis() {
		return System.currentTimeMillis() + TIME_DIFF;
	}

	public static void setChangeColor(Resources resources, TextView tv, float change) {
		setChangeColor(resources, tv, change, Res.COLOR_GREEN[THEME], Res.COLOR_RED[THEME], Res.COLOR_GRAY[THEME]);
	}

	public static void setChangeColor(Resources resources, TextView tv, float change,
			int colorResourceIdPositive, int colorResourceIdNegative, int colorResourceIdNoChange) {
		// NaN, such as a missing value, takes the no-change color before the multiply.
		if (Float.isNaN(change)) {
			tv.setTextColor(resources.getColor(colorResourceIdNoChange));
		} else {
			// With CHANGE_COLOR at -1, a change of 0.5 becomes -0.5 and gets the negative color.
			change *= CHANGE_COLOR;
			if (change > 0) {
				tv.setTextColor(resources.getColor(colorResourceIdPositive));
			} else if (change < 0) {
				tv.setTextColor(resources.getColor(colorResourceIdNegative));
			} else {
				tv.setTextColor(resources.getColor(colorResourceIdNoChange));
			}
		}
	}

	public static String getNetworkData(Context context, String urlLink) throws Exception {
		String apn = null;
		int port = 0;
		String activeApn = Util.getAPN(context);
		// Any connection other than wifi, including the "" that getAPN returns with no active
		// network, uses the system default proxy; an unset port of -1 becomes 80.
		if (!activeApn.equals("wifi")) {
			apn = Proxy.getDefaultHost();
			port = Proxy.getDefaultPort();
			if (port < 0) {
				port = 80;
			}
		}
		// Sets up the http part of the service call
		final int timeoutSocket = 25000;
		final HttpParams httpParameters = new BasicHttpParams();
		// Only the socket read timeout of 25 seconds is set; the connect timeout keeps the client
		// default.
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		final DefaultHttpClient defaultClient = new DefaultHttpClient(httpParameters);
		// A proxy is set only when a host exists, so a mobile connection without a default proxy
		// goes direct.
		if ((apn != null) && (apn.length() > 0)) {
			final HttpHost proxy = new HttpHost(apn, port);
			defaultClient.getParams().setParameter("http.route.default-proxy", proxy);
		}
		final HttpGet httpRequest = new HttpGet(urlLink);
		final ResponseHandler<String> responseHandler = new BasicResponseHandler();
		try {
			// BasicResponseHandler returns the body as a String and throws for a status of 300 or
			// more, so callers get an exception instead of an error page.
			return defaultClient.execute(httpRequest, responseHandler);
		} finally {
			// The client is built per call, so it is shut down in finally whether execute returns
			// or throws.
			defaultClient.getConnectionManager().shutdown();
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		boolean isNetwork = false;
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return isNetwork;
		}
		// Every interface is listed, and the method returns true as soon as any one of them is
		// CONNECTED, not only the active one.
		NetworkInfo info[] = connectivity.getAllNetworkInfo();
		if (info == null) {
			return isNetwork;
		}
		for (int i = 0; i < info.length; i++) {
			if (info[i].getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return isNetwork;
	}

	/*
	 * Method used to check whether the current platform is blackberry
	 */
	public static boolean isBlackBerry() {
		String osName = System.getProperty("os.name");
		// Matches the exact, case-sensitive value "qnx" of the os.name property.
		if ("qnx".equals(osName)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns "wifi" on wifi, the network's extra info on other types, and "" when there is no
	 * active network, the extra info is null or anything throws, so callers can use equals without
	 * a null check.
	 */
	public static String getAPN(Context context) {
		String apn = "";
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				// Lowercasing the type name lets "WIFI" match.
				if (ni.getTypeName().toLowerCase().equals("wifi")) {
					apn = "wifi";
				} else {
					apn = ni.getExtraInfo();
					if (apn == null)
						apn = "";
				}
			}
		} catch (Exception e) {
			apn = "";
		}
		return apn;
	}

	/**
	 * Same proxy routing as getNetworkData, but with the client's default timeouts and with
	 * cookies from PreferenceStore added before the request.
	 */
	public static String getAdData(Context context, String urlLink) throws Exception {
		e(TAG, urlLink);
		String apn = null;
		int port = 0;
		String activeApn = Util.getAPN(context);
		if (!activeApn.equals("wifi")) {
			apn = Proxy.getDefaultHost();
			port = Proxy.getDefaultPort();
			if (port < 0) {
				port = 80;
			}
		}
		final DefaultHttpClient defaultClient = new DefaultHttpClient();
		if ((apn != null) && (apn.length() > 0)) {
			final HttpHost proxy = new HttpHost(apn, port);
			defaultClient.getParams().setParameter("http.route.default-proxy", proxy);
		}
		String cookieString = PreferenceStore.getCookie(context);
		CookieStore cookieStore = defaultClient.getCookieStore();
		// "a=1; b=2" yields two cookies; a part with no '=' or with more than one '=', such as
		// "c=x=y", gives a split length other than 2 and is skipped.
		if (cookieString.length() > 0) {
			String[] cookiePairs = cookieString.split("; ");
			for (int i = 0; i < cookiePairs.length; i++) {
				String[] cookiePair = cookiePairs[i].split("=");
				if (cookiePair.length == 2) {
					BasicClientCookie cookie = new BasicClientCookie(cookiePair[0], cookiePair[1]);
					cookie.setDomain("hkg1.example");
					cookie.setPath("/");
					// Each cookie expires one year after the current time.
					Date calendarDate = Calendar.getInstance(TimeZone.getTimeZone("Etc/GMT-8")).getTime();
					calendarDate.setYear(calendarDate.getYear() + 1);
					cookie.setExpiryDate(calendarDate);
					cookieStore.addCookie(cookie);
				}
			}
		}
		final HttpGet httpRequest = new HttpGet(urlLink);
		final ResponseHandler<String> responseHandler = new BasicResponseHandler();
		try {
			return defaultClient.execute(httpRequest, responseHandler);
		} finally {
			defaultClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Hashes the bytes of arg in the platform default charset and returns 32 uppercase hex digits,
	 * or null when the digest step throws.
	 */
	public static String md5(String arg) {
		String hexString = null;
		byte[] srcBytes = arg.getBytes();

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(srcBytes);

			byte[] destBytes = md.digest();
			hexString = Util.getHex(destBytes);
		} catch (Exception e) {
		}

		return hexString;
	}

	final private static String HEXES = "0123456789ABCDEF";

	public static String getHex(byte[] raw) {
		if (raw == null) {
			return null;
		}
		final StringBuilder hex = new StringBuilder(2 * raw.length);
		for (final byte b : raw) {
			// Each byte becomes two uppercase hex digits; masking before the shift drops sign
			// extension, so byte -1 (0xFF) gives "FF".
			hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
		}
		return hex.toString();
	}

	/* For language setting: 0 English, 1 simplified Chinese, 2 traditional Chinese */
	public static int getDefaultLanguageId() {
		// Returns 0 unless the language is zh: zh with country CN gives 1, and zh with any other
		// country or none gives 2.
		int save = 0;
		Locale defalut = Locale.getDefault();
		if (defalut != null) {
			if (defalut.getLanguage().equalsIgnoreCase("zh")) {
				if (defalut.getCountry().equalsIgnoreCase("cn"))
					save = 1;
				else
					save = 2;
			}
		}

		return save;
	}

	public static void setAppLanguage(Context context, int id) {
		Locale locale = null;
		switch (id) {
		case 1:
			locale = Locale.SIMPLIFIED_CHINESE;
			break;
		case 2:
			locale = Locale.TRADITIONAL_CHINESE;
			break;
		default:
			locale = Locale.ENGLISH;
			break;
		}
		// Sets both the JVM default locale and the configuration of the context's resources; ids
		// other than 1 and 2 fall back to English.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		Resources resources = context.getResources();
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	public static void setAppTheme(Context context, int theme) {
		// Values other than 0 and 1 leave the context's theme as it was.
		switch (theme) {
		case 0:
			context.setTheme(R.style.Theme_Default);
			break;
		case 1:
			context.setTheme(R.style.Theme_Dark);
			break;

		default:
			break;
		}
	}

	public static int getDecimalPlace(double value) {
		// Places by magnitude: |v| ≥ 1000 gives 0, |v| ≥ 100 gives 2, a nonzero |v| below 0.001
		// gives 4, and all else 3; so 56.7 gives 3, 0.0005 gives 4 and 0 gives 3.
		int df = 3;
		if ((value >= 1000) || (value <= -1000)) {
			df = 0;
		} else if ((value >= 100) || (value <= -100)) {
			df = 2;
		} else if (((value < 0.001) && (value > 0)) || ((value > -0.001) && (value < 0))) {
			df = 4;
		}
		return df;
	}

	public static int getUsQuoteDecimalPlace(double value) {
		// Same bands as getDecimalPlace but without the 4-place case, so 0.0005 gets 3 places.
		int df = 3;
		if ((value >= 1000) || (value <= -1000)) {
			df = 0;
		} else if ((value >= 100) || (value <= -100)) {
			df = 2;
		}
		return df;
	}

	public static String formatUsQuote(double value) {
		// Comma grouping with min and max places from getUsQuoteDecimalPlace; 1234.5 prints as
		// "1,235" and 56.7 as "56.700".
		return format(value, false, 1, true, getUsQuoteDecimalPlace(value), false, 0, 0, "");
	}

	public static String format(double value) {
		// Comma grouping with places from getDecimalPlace; 0.0005 prints as "0.0005".
		return format(value, false, 1, true, getDecimalPlace(value), false, 0, 0, "");
	}

	public static String format(double value, int dp) {
		return format(value, false, 1, false, dp, false, 0, 0, "");
	}

	public static String format(double value, boolean sign, int dp) {
		return format(value, sign, 1, false, dp, false, 0, 0, "");
	}

	public static String format(double value, int minIntg, boolean isShowComma) {
		// dp of 0 rounds to a whole number before printing.
		return format(value, false, minIntg, isShowComma, 0, false, 0, 0, "");
	}

	public static String format(double value, int minIntg, boolean isShowComma, int dp) {
		return format(value, false, minIntg, isShowComma, dp, false, 0, 0, "");
	}

	/**
	 * The two int arguments become rangeLow and rangeHigh of the range that is printed as naString
	 * when showNa is set.
	 */
	public static String format(double value, int dp, boolean showNa, int parameterId, int t, String naString) {
		return format(value, false, 1, false, dp, showNa, parameterId, t, naString);
	}

	public static String format(double value, boolean sign, int dp, boolean showNa, int parameterID, int t, String naString) {
		return format(value, sign, 1, false, dp, showNa, parameterID, t, naString);
	}

	/**
	 * Only a locale equal to Locale.ENGLISH, language "en" with no country, takes the billion,
	 * million and thousand branch; any other, including en_US, uses steps of 1e8, 1e7, 1e6, 1e4
	 * and 1e3. For example, 25,000,000 in the second branch gives 0.25 at 1e8, then 2.5 at 1e7, so
	 * it prints with the qianwan string. Negative values never reach 1 and fall through to the
	 * plain call at the end.
	 */
	public static String format(double data, boolean sign, int dp, Context context) {
		double temp = 0;
		if (context.getResources().getConfiguration().locale.equals(Locale.ENGLISH)) {
			temp = data / 1000000000;
			if (temp >= 1) {
				return format(temp, 1, sign, dp) + context.getString(R.string.billion);
			}
			temp = data / 1000000;
			if (temp >= 1) {
				return format(temp, 1, sign, dp) + context.getString(R.string.million);
			}
			temp = data / 1000;
			if (temp >= 1) {
				return format(temp, 1, sign, dp) + context.getString(R.string.thousand);
			}
		} else {
			temp = data / 100000000;
			if (temp >= 1) {
				return format(temp, 1, sign, dp) + context.getString(R.string.yi);
			}
			temp = data / 10000000;
			if (temp >= 1) {
				return format(temp, 1, sign, dp) + context.getString(R.string.qianwan);
			}
			temp = data / 1000000;
			if (temp >= 1) {
				return format(temp, 1, sign, dp) + context.getString(R.string.baiwan);
			}
			temp = data / 10000;
			if (temp >= 1) {
				return format(temp, 1, sign, dp) + context.getString(R.string.wan);
			}
			temp = data / 1000;
			if (temp >= 1) {
				return format(temp, 1, sign, dp) + context.getString(R.string.qian);
			}
		}
		return format(data, 1, sign, dp);
	}

	/**
	 * Divides by 1e9, 1e6 or 1e3, printing up to 3 places with B or M or up to 1 place with K,
	 * without trailing zeros: 1,234,567 gives "1.235M" and 12,345 gives "12.3K". Below 1000 the
	 * double is concatenated as is, so 999 gives "999.0".
	 */
	public static String formatLevel2NumString(double transData) {
		double temp = 0;
		if ((temp = transData / 1000000000) >= 1) {
			return format(temp, false, 0, true, 0, 3, false, 0, 0, "") + "B";
		}
		if ((temp = transData / 1000000) >= 1) {
			return format(temp, false, 0, true, 0, 3, false, 0, 0, "") + "M";
		}
		if ((temp = transData / 1000) >= 1) {
			return format(temp, false, 0, true, 0, 1, false, 0, 0, "") + "K";
		}
		return transData + "";
	}

	public static String format(double value, int minIntg, boolean isShowComma, int dp, 
			boolean showNa, double rangeLow, double rangeHigh, String naString) {
		return format(value, false, minIntg, isShowComma, dp, showNa, rangeLow, rangeHigh, naString);
	}

	public static String format(double value, boolean sign, int minIntg, boolean isShowComma, 
			int dp, boolean showNa, double rangeLow, double rangeHigh, String naString) {
		// A negative dp takes the maximum from getDecimalPlace. -1 also makes it the minimum, so
		// 12.5 prints "12.500", while -2 sets the minimum to 0, so 12.5 prints "12.5".
		int minDp = dp;
		int maxDp = dp;
		if (maxDp < 0) {
			maxDp = getDecimalPlace(value);
		}
		if (minDp == -2) {
			minDp = 0;
		} else if (minDp == -1) {
			minDp = maxDp;
		}
		return format(value, sign, minIntg, isShowComma, minDp, maxDp, showNa, rangeLow, rangeHigh, naString);
	}

	public static String format(double value, boolean sign, int minIntg, boolean isShowComma, 
			int minDp, int maxDp, boolean showNa, double rangeLow, double rangeHigh, String naString) {
		NumberFormat f = NumberFormat.getInstance(Locale.US);
		f.setGroupingUsed(isShowComma);
		f.setMinimumIntegerDigits(minIntg);
		f.setMinimumFractionDigits(minDp);
		f.setMaximumFractionDigits(maxDp);
		// Rounds half up at maxDp before printing, so the NA range test sees the shown value:
		// 0.0004 with maxDp 3 becomes 0 and falls in a range of 0 to 0.
		double v = value * Math.pow(10, maxDp);
		v = Math.round(v);
		v = v / Math.pow(10, maxDp);
		// The range ends may be given in either order because min and max are taken.
		if (showNa && (v >= Math.min(rangeLow, rangeHigh)) && (v <= Math.max(rangeLow, rangeHigh))) {
			return naString;
		} else {
			// "+" is added only when sign is set and the rounded value is above zero; NumberFormat
			// supplies "-", and a value that rounds to 0 gets no sign.
			return (sign && (v > 0) ? "+" : "") + f.format(v);
		}
	}

	public static boolean isWideScreen(Activity activity) {
		DisplayMetrics display = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(display);
		// Height divided by width; 1920x1080 portrait gives 1.78 and returns true, 1024x768 gives
		// 1.33 and returns false, and landscape is always below 1.
		float ratio = display.heightPixels / ((float) display.widthPixels);
		return ratio > 1.5;
	}

	/* Log methods, disabled */
	public static void e(String tag, String string) {
	}

	public static void e(Exception e) {
	}

	public static void i(String tag, String string) {
	}

	public static void d(String tag, String string) {
	}

	public static void v(String tag, String string) {
	}

	public static void w(String tag, String string) {
	}

	public static String getNewsSourceIdFromCatId(String catId) {
		// catIds "86" to "90" map to one source id; every other value, including null, maps to the
		// second.
		if ("86".equals(catId) || "88".equals(catId) || "87".equals(catId) || "89".equals(catId)
				|| "90".equals(catId)) {
			return "AAMM";
		}
		return "AAFN";
	}

	@SuppressWarnings("unchecked")
	public static List<IInfoDataModel> getAssociationList(Map<CharSequence, Object> data, CharSequence code) {
		List<IInfoDataModel> linkedData = null;
		IInfoDataModel associatedInfoData = ((IInfoDataModel) data.get(code));
		if (associatedInfoData != null) {
			linkedData = ((List<IInfoDataModel>) associatedInfoData.getObjectValue(210000));
		}
		return linkedData;
	}

	/**
	 * Same conversion as getHex, used by SHA1.
	 */
	private static String convertToHex(byte[] data) {
		if (data == null) {
			return null;
		}
		final StringBuilder hex = new StringBuilder(2 * data.length);
		for (final byte b : data) {
			hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
		}
		return hex.toString();
	}

	public static String SHA1(String text)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md;
		md = MessageDigest.getInstance("SHA-1");
		// Hashes the bytes of text in the platform default charset into 40 uppercase hex digits;
		// the algorithm exception propagates to the caller.
		md.update(text.getBytes());
		byte[] sha1hash = md.digest();
		return convertToHex(sha1hash);
	}
	
	/**
	 * Hide the soft input keyboard
	 * @param editText the focus edit text
	 */
	public static void hideSoftInput(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	/**
	 * Check whether the soft input keyboard is currently showing
	 */
	public static boolean isShowingSoftKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// isActive() with no arguments reports whether any view is active in the input method,
		// which is not the same as the keyboard being on screen.
		return imm.isActive();
	}
	
	public static AlertDialog getDialog(Context context, int theme, int layout) {
		// Only the builder uses the themed wrapper; the layout is inflated with the plain context,
		// so its views take that context's theme.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, theme)); 
		builder.setCancelable(true);
		View view = LayoutInflater.from(context).inflate(layout, null); 
		builder.setView(view);
		return builder.create();
	}
	
	public static AlertDialog getDialog(Context context, String message, String positiveButtonText, 
			DialogInterface.OnClickListener onPositionButtonClickListener, String negativeButtonText, 
			DialogInterface.OnClickListener onNegativeButtonClickListener) {
		// All getDialog variants are cancelable, and a null listener leaves the button to just
		// dismiss the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context); 
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(positiveButtonText, onPositionButtonClickListener);
		builder.setNegativeButton(negativeButtonText, onNegativeButtonClickListener);
		return builder.create();
	}
	
	public static AlertDialog getDialog(Context context, String message, String positiveButtonText, 
			DialogInterface.OnClickListener onPositionButtonClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context); 
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(positiveButtonText, onPositionButtonClickListener);
		return builder.create();
	}
	
	public static AlertDialog getDialog(Context context, String title, String message, String positiveButtonText, 
			DialogInterface.OnClickListener onPositionButtonClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context); 
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(positiveButtonText, onPositionButtonClickListener);
		return builder.create();
	}
	
	public static AlertDialog getDialog(Context context, String title, String message, int iconRes, String positiveButtonText, 
			DialogInterface.OnClickListener onPositionButtonClickListener, String negativeButtonText, 
			DialogInterface.OnClickListener onNegativeButtonClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context); 
		builder.setTitle(title);
		builder.setIcon(iconRes);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(positiveButtonText, onPositionButtonClickListener);
		builder.setNegativeButton(negativeButtonText, onNegativeButtonClickListener);
		return builder.create();
	}
	
	public static String getCurrencyDisplay(Context context, String currency) {
		// null defaults to the HKD string, RMB and CNY share one string, and unknown codes come
		// back unchanged.
		if (currency == null) {
			currency = context.getString(R.string.currency_hkd);
		} else if (currency.equalsIgnoreCase("HKD")) {
			currency = context.getString(R.string.currency_hkd);
		} else if (currency.equalsIgnoreCase("RMB") || currency.equalsIgnoreCase("CNY")) {
			currency = context.getString(R.string.currency_rmb);
		} else if (currency.equalsIgnoreCase("CAD")) {
			currency = context.getString(R.string.currency_cad);
		} else if (currency.equalsIgnoreCase("USD")) {
			currency = context.getString(R.string.currency_usd);
		} else if (currency.equalsIgnoreCase("GBP")) {
			currency = context.getString(R.string.currency_gbp);
		} else if (currency.equalsIgnoreCase("JPY")) {
			currency = context.getString(R.string.currency_jpy);
		} else if (currency.equalsIgnoreCase("EUR")) {
			currency = context.getString(R.string.currency_eur);
		}
		return currency;
	}
	
	public static Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
		// insertImage stores the bitmap with the title "Title" and returns the new row's URI as a
		// string, or null on failure, which this maps to a null Uri.
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), 
				inImage, "Title", null);
		return path == null ? null : Uri.parse(path);
	}
	
	public static Bitmap getNetworkBitmap(String url) {
		Bitmap image = null;
		try {
			// Blocking fetch, so it cannot run on the main thread; any failure, or data
			// BitmapFactory cannot decode, yields null.
			try (InputStream in = new java.net.URL(url).openStream()) {
				image = BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	// ---- the note editor's helpers, on the AppUtils ones that do the same ----

	public static void log(String tag, String message) {
		AppUtils.log(tag, message);
	}

	public static void logException(String tag, Exception e) {
		AppUtils.logException(tag, e);
	}

	public static String readImage(Context context, Uri uri) throws Exception {
		// Returns the Base64 string produced by AppUtils for the image at uri; exceptions from
		// reading it propagate.
		return AppUtils.compressImageToBase64(context, uri);
	}

	public static String readImageFile(Context context, java.io.File file) throws Exception {
		return AppUtils.compressBitmapToBase64(context, file);
	}

	public static void scheduleNoteAlert(Context context, app.bubble.NewsArticle note) {
		// Hands the note to AppUtils to schedule its alert.
		AppUtils.scheduleNoteAlert(context, note);
	}

	public static AlertDialog buildDialog(Context context, String message, String positiveText,
			DialogInterface.OnClickListener positiveListener, String negativeText,
			DialogInterface.OnClickListener negativeListener) {
		return AppUtils.createDialogWithNegative(context, message, positiveText, positiveListener, negativeText, negativeListener);
	}

	/** A message with a confirm (and, if showCancel, a cancel) button; listener hears the choice. */
	public static void showMessageDialog(androidx.fragment.app.FragmentManager manager, String message, boolean showCancel,
			String confirmText, String cancelText, app.dialog.input.MessageAlertDialog.AlertListener listener) {
		AppUtils.showSuccessFailDialog(manager, message, showCancel, confirmText, cancelText, listener);
	}

	public static void applyTheme(Context context, int theme) {
		AppUtils.applyThemeStyle(context, theme);
	}

	public static Context applyLanguage(Context context, int language) {
		// Returns the Context that AppUtils builds for the language, which callers must use
		// instead of the one passed in; setAppLanguage changes the passed context's resources in
		// place.
		return AppUtils.createLocaleContext(context, language);
	}
}
