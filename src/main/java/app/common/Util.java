package app.common;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import com.valletro.mwinner.AppUtils;

import org.joda.time.format.DateTimeFormat;

import org.joda.time.DateTimeZone;

public class Util {

	private static String apiToken;

	/**
	 * Formats a number with the given DecimalFormat pattern.
	 * @param n
	 * @param format
	 * @return
	 */
	public static String formatNumber(double n, String format)
	{
		DecimalFormat df =new DecimalFormat(format);
		//nudge the number by 0.00000001 against rounding errors
		n += 0.00000001;
		return df.format(n);
	}

	/**
	 *   URL-encode a string
	 * @param s
	 * @param enc
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String urlEncode( String s, String enc ) throws UnsupportedEncodingException{
		return URLEncoder.encode(s, enc);
	}

	// Convert bytes to an upper-case hex string.
	public static String toHex(byte []b) {
		if (b == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte element: b) {
			sb.append("0123456789ABCDEF".charAt((element & 0xf0) >> 4));
			sb.append("0123456789ABCDEF".charAt(element & 0x0f));
		}
		return sb.toString();
	}

	/**
	 * Get the "MD5" digest as hex
	 * @param s original text
	 * @return MD5 hex digest
	 */
	public static String md5(String s) {
		byte[] data = s.getBytes();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data);
			return toHex(md.digest());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Get the "SHA-1" digest as hex
	 * @param s original text
	 * @return SHA-1 hex digest
	 */
	public static String sha1(String s) {
		byte[] data = s.getBytes();
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(data);
			return toHex(md.digest());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * decode_to_UTF-8
	 * @param s original string
	 * @return
	 */
	public static String decodeUtf8(String s) {
		if ((s == null) || (s.trim().equals(""))) {
			return s;
		} else {

			try {
				return new String(s.getBytes("ISO-8859-1"), "UTF-8");
			} catch (Exception e) {
				s = null;
				return s;
			}
		}
	}

	/**
	 * decode_to_GB2312
	 * @param s
	 * @return
	 */
	public static String fromGb2312(String s) {
		if ((s == null) || (s.trim().equals(""))) {
			return s;
		} else {
			try {
				return new String(s.getBytes("ISO-8859-1"), "GB2312");
			} catch ( Exception e) {
				s = null;
				return s;
			}
		}
	}

	/**
	 *   decode_to_Big5
	 * @param s
	 * @return
	 */
	public static String fromBig5(String s) {
		if ((s == null) || (s.trim().equals("")))
		{
			return s;
		}

		try {
			return new String(s.getBytes("ISO-8859-1"), "BIG5");
		} catch (Exception e) {
			s = null; }
		return s;
	}

	public static String unescapeHtml(String s){
		if (s != null) {
			return s.replaceAll("&gt;", ">")
							.replaceAll("&lt;", "<")
							.replaceAll("&amp;", "&");
		} else {
			return s;
		}
	}

	/**
	 * @param date
	 *            The format of date are "dd/MM/yyyy"
	 * @return Return Calendar
	 */
	public static Calendar parseDate(String date) {
		Calendar calendar = null;
		// Only support dd/MM/yyyy
		DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		try {
			Date dte = formatter.parse(date);
			calendar = Calendar.getInstance();
			calendar.setTime(dte);
		} catch (ParseException e) {

			e.printStackTrace();
		}

		return calendar;
	}

	/**
	 * @param toCal
	 * @param fromCal
	 * @return Return int, difference of day between 2 date
	 */
	public static int daysBetween(Calendar toCal, Calendar fromCal) {
		if (fromCal.after(toCal)) {
			return 0;
		}

		int fromDay = toCal.get(Calendar.DAY_OF_YEAR)
						- fromCal.get(Calendar.DAY_OF_YEAR);
		int fromCalendarYear = fromCal.get(Calendar.YEAR);
		int toCalendarYear = toCal.get(Calendar.YEAR);
		if (fromCalendarYear != toCalendarYear) {
			fromCal = (Calendar) fromCal.clone();
			do {
				fromDay += fromCal.getActualMaximum(Calendar.DAY_OF_YEAR);
				fromCal.add(Calendar.YEAR, 1);
			} while (fromCal.get(Calendar.YEAR) != toCalendarYear);
		}
		return fromDay;
	}

	/**
	 * Parse the float string to float.
	 * @param str String.
	 * @return the Float, or defaultValue if parsing fails.
	 */
	public static Float parseFloatOrDefault(String str, float defaultValue) {
		try {
			return Float.parseFloat(str.replaceAll("[,+%]", "").trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Parse the float string to float.
	 * @param str String.
	 * @return the Float, or NaN if it is zero or cannot be parsed.
	 */
	public static Float parseFloatNonZero(String str) {
		Float value = Float.NaN;
		try {
			value = Float.parseFloat(str.replaceAll("[,+%]", "").trim());
			if (Float.compare(value, 0) == 0) {
				value = Float.NaN;
			}
		} catch (Exception e) {}
		return value;
	}
	
	/**
     * Parse the float string to float.
     * @param str String.
     * @return the Float, or NaN if parsing fails.
     */
    public static Float parseFloatOrNaN(String str) {
        return parseFloatOrDefault(str, Float.NaN);
    }

	/**
	 * Parse the string to Long, if parse fails, return MinLong
	 * @param str
	 * @return Long.Min
	 */
	public static Long parseLongOrMin(String str) {
		try {
			return Long.parseLong(str.replaceAll("[,+%]", "").trim());
		} catch (Exception e) {
			return Long.MIN_VALUE;
		}
	}

	/**
	 * Fetch data from URL
	 * @param context
	 * @param urlStr
	 * @param isISO88591Encoding
	 * @return
	 * @throws Exception
	 */
	public static String fetchUrl(Context context, String urlStr, boolean isISO88591Encoding) throws Exception {
		StringBuilder sb = new StringBuilder();
		InputStream inputStream = null;

		String param = null;
		boolean isPost = urlStr.startsWith("post");

		if (isPost) {
			urlStr = urlStr.replaceFirst("post", "");
			param = urlStr.substring(urlStr.indexOf("?"));
			urlStr = urlStr.substring(0, urlStr.indexOf("?"));

			if (!TextUtils.isEmpty(param)) {
				param = param.replaceAll("\\?", "");
			}
		}

		logInfo("Network", "Url: " + urlStr);
		if (isPost) {
			logInfo("Network", "Params: " + param);
		}

		URL url = new URL(urlStr);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(isPost ? "POST" : "GET");
		connection.setConnectTimeout(8000);
		connection.setRequestProperty("Accept-Encoding", "gzip");
		connection.setRequestProperty("Accept-Charset", "utf-8");
		connection.setRequestProperty("User-agent", System.getProperty("http.agent"));
        if (urlStr.contains("wdata") || urlStr.contains("adata")) {
            logInfo("Util", "[getNetworkData] added WData Auth token to header");
            connection.setRequestProperty("Authorization", "Bearer " + getApiToken());
        }

		if (isPost) {
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setDoOutput(true);

			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
			writer.write(param);
			writer.flush();
			writer.close();
		} else {
			connection.connect();
		}

		try {
			BufferedReader br = null;

			int statusCode = connection.getResponseCode();

			if (statusCode == HttpURLConnection.HTTP_OK) {
				if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
					inputStream = new GZIPInputStream(connection.getInputStream());
				} else {
					inputStream = connection.getInputStream();
				}

				br = new BufferedReader(new InputStreamReader(inputStream, isISO88591Encoding ? "ISO-8859-1" : "UTF-8"));

				if (!url.getHost().equals(connection.getURL().getHost())) {
					throw new IOException("Connection redirected.");
				}

				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line).append('\n');
				}

			} else {
				throw new HttpStatusException(statusCode);
			}

		} finally {
			connection.disconnect();
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}

		return sb.toString().trim();
	}

	public static float parseVolume(String str) {
		if (str == null) {
			return 0.0f;
		}
		if (str.contains(",")) {
			str = str.replaceAll(",", "");
		}
		float volume;
		float factor;
		try {
			if (str.endsWith("M") || str.endsWith("百萬") || str.endsWith("百万")) {
				volume = Float.parseFloat(
												str.replaceAll("M", "")
												.replaceAll("百萬", "")
												.replaceAll("百万", ""));
				factor = 1000000f;
			} else if (str.endsWith("千萬") || str.endsWith("千万")) {
				volume = Float.parseFloat(
												str.replaceAll("千萬", "")
												.replaceAll("千万", ""));
				factor = 10000000f;
			} else if (str.endsWith("B") || str.endsWith("十億") || str.endsWith("十亿")) {
				volume = Float.parseFloat(
												str.replaceAll("B", "")
												.replaceAll("十億", "")
												.replaceAll("十亿", ""));
				factor = 1000000000f;
			} else if (str.endsWith("百億") || str.endsWith("百亿")) {
				volume = Float.parseFloat(
												str.replaceAll("百億", "")
												.replaceAll("百亿", ""));
				factor = 10000000000f;
			} else if (str.endsWith("K") || str.endsWith("千")) {
				volume = Float.parseFloat(
												str.replaceAll("K", "")
												.replaceAll("千", ""));
				factor = 1000f;
			} else if (str.endsWith("萬") || str.endsWith("万")) {
				volume = Float.parseFloat(
												str.replaceAll("萬", "")
												.replaceAll("万", ""));
				factor = 10000f;
			} else if (str.endsWith("億") || str.endsWith("亿")) {
				volume = Float.parseFloat(
												str.replaceAll("億", "")
												.replaceAll("亿", ""));
				factor = 100000000f;
			} else {
				volume = Float.parseFloat(str);
				factor = 1f;
			}
		} catch (Exception e) {
			return 0f;
		}

		return volume * factor;
	}

	/**
	 *  Method that can convert a New York time String to timestamp.
	 * @param time : the String that wants to convert to timestamp.
	 * @return : timestamp.
	 */
	public static long parseNewYorkTime(String time) {
		return DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")
						.withZone(DateTimeZone.forID("America/New_York"))
						.parseDateTime(time)
						.getMillis();
	}

	public static boolean isActiveStatus(int status) {
		return AppUtils.isInvalidVolume(status);
	}

	public static void logVerbose(String classname, String msg) {
	}

	public static void logTrace(String classname, String msg) {
	}

	public static void logDebug(String classname, String msg) {
	}

	public static void logInfo(String classname, String msg) {
	}

	public static void logWarning(String classname, String msg) {
	}

	public static void logError(String classname, String msg) {
	}

	public static void logError(String classname, Exception e) {
	}

	public static void logError(String classname, String msg, Exception e) {
	}

	public static synchronized void setApiToken(String apiToken) {
		Util.apiToken = apiToken;
	}

	public static synchronized String getApiToken() {
		return apiToken;
	}
}
