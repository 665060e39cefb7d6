/*
 * Gathers static helpers: an HTTP GET that picks a carrier proxy from the active network and
 * carries cookies between calls, number and date parsing and formatting, digest-to-hex conversion,
 * and charset re-decoding of strings. getNetworkData asks getAPN whether to route through the
 * system proxy, and keeps the static COOKIES list across calls so a session set by one response
 * can be sent on the next request. md5 and sha both build their text through getHex. On unparsable
 * text the parsers return fallback values (0, NaN, Long.MIN_VALUE or null) instead of throwing.
 */
package com.valletro.android.dm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpHost;
import org.apache.http.client.CookieStore;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Util {

    /**
     * Indexed by a nibble value 0..15 to give its upper-case hex digit.
     */
    private final static String HEXES = "0123456789ABCDEF";
    /**
     * Shared by every caller; holds the cookies from the most recent response that carried any,
     * replaced as a whole rather than merged.
     */
    public static List<Cookie> COOKIES = new Vector<Cookie>();
    /**
     * Gates only the sending of stored cookies; cookies from responses are captured whether this
     * is true or not.
     */
    public static boolean ENABLE_COOKIE = false;

    /**
     * Performs a blocking GET and returns the body as text; BasicResponseHandler throws for status
     * codes of 300 and above, so callers get an exception rather than an error page.
     */
    public static String getNetworkData(Context mContext, String urlLink)
            throws Exception {
        String proxyHost = null;
        int proxyPort = 0;
        // Off Wi-Fi (mobile, or no network, where getAPN gives the APN name or "") the system
        // default proxy is looked up; on Wi-Fi no proxy is used.
        if (!getAPN(mContext).equals("wifi")) {
            proxyHost = android.net.Proxy.getDefaultHost();
            proxyPort = android.net.Proxy.getDefaultPort();
            // A negative port is replaced by 80, the HTTP default, so HttpHost never gets an
            // invalid port.
            if (proxyPort < 0)
                proxyPort = 80;
        }
        HttpParams httpParameters = new BasicHttpParams();
        // Only the socket read timeout is set, 25 seconds without data; no connect timeout is set
        // here.
        int timeoutSocket = 25 * 1000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
        try {
        // A null or empty host means the request goes direct.
        if (proxyHost != null && proxyHost.length() > 0) {
            HttpHost proxy = new HttpHost(proxyHost, proxyPort);
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    proxy);
        }
        CookieStore store;

        // Each call builds a new client with an empty cookie store, so the saved cookies have to
        // be copied in before the request.
        if (ENABLE_COOKIE && COOKIES.size() > 0) {
            store = httpClient.getCookieStore();
            for (int i = 0; i < COOKIES.size(); i++) {
                store.addCookie(COOKIES.get(i));
            }
        }
        HttpGet httpGet = new HttpGet(urlLink);
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        String responseBody = httpClient.execute(httpGet, responseHandler);
        // The store now holds the cookies sent plus any the response set; COOKIES is replaced only
        // when this is non-empty, so a response that sets none keeps the previous session.
        store = httpClient.getCookieStore();
        List<Cookie> lstCookies = store.getCookies();
        if (lstCookies != null && lstCookies.size() > 0) {
            COOKIES.clear();
            COOKIES.addAll(lstCookies);
        }
        return responseBody;
        } finally {
            // Releases this per-call client's connections whether execute returned or threw.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Returns "wifi" on Wi-Fi, otherwise the active network's extra info (on mobile typically the
     * APN name), and "" when there is no active network, no extra info, or any exception.
     */
    public static String getAPN(Context mActivity) {
        String ret = "";
        try {
            ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                String tn = info.getTypeName().toLowerCase();
                if (tn.equals("wifi")) {
                    ret = "wifi";
                } else {
                    ret = info.getExtraInfo();
                    if (ret == null) {
                        ret = "";
                    }
                }
            }
        } catch (Exception e) {
            ret = "";
        }
        return ret;
    }

    /**
     * Adding 1e-8 pushes values stored just below a rounding boundary over it: 2.675 is held as
     * 2.67499999…, which "0.00" formats as "2.67", while 2.67500001 formats as "2.68".
     */
    public static String getFormatString(double aim, String format) {
        DecimalFormat myformat1 = new DecimalFormat(format);
        return myformat1.format(aim + 0.00000001);
    }

    /**
     * Text that does not parse is formatted as 0, via getTransStrToDouble.
     */
    public static String getFormatString(String aim, String format) {
        DecimalFormat myformat1 = new DecimalFormat(format);
        return myformat1.format(getTransStrToDouble(aim) + 0.00000001);
    }

    /**
     * Null or unparsable text gives 0, since parseDouble's exceptions are caught.
     */
    public static double getTransStrToDouble(String Text) {
        double dTemp = 0;
        try {
            dTemp = Double.parseDouble(Text);
        } catch (Exception e) {
            return 0;
        }
        return dTemp;
    }

    /**
     * Expects day/month/year such as "25/12/2013" and returns null when parsing fails;
     * SimpleDateFormat is lenient by default, so "32/01/2013" becomes 1 February.
     */
    public static Calendar getCalendar(String aim) {
        Date date_start;
        SimpleDateFormat sdf_date = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar = null;
        try {
            date_start = sdf_date.parse(aim);
            calendar = Calendar.getInstance();
            calendar.setTime(date_start);//get calendar
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Returns 0 whenever d2 is later than d1; otherwise swaps so d1 is the earlier date and counts
     * whole calendar days, ignoring time of day. Example: d1 = 2 Jan 2014, d2 = 30 Dec 2013 gives
     * 2 − 364 = −362, then adds 365 for 2013, giving 3.
     */
    public static int getDaysBetween(Calendar d1, Calendar d2) {
        if (d2.after(d1)) {
            return 0;
        }
        Calendar swap = d1;
        d1 = d2;
        d2 = swap;

        int days = d2.get(Calendar.DAY_OF_YEAR) - d1.get(Calendar.DAY_OF_YEAR);
        int y2 = d2.get(Calendar.YEAR);
        if (d1.get(Calendar.YEAR) != y2) {
            // Cloned because the loop advances the year, which would otherwise change the caller's
            // Calendar.
            d1 = (Calendar) d1.clone();
            // Each pass adds the length of d1's current year and moves one year on, until the
            // later year is reached; the DAY_OF_YEAR difference already covers the positions
            // within those years.
            do {
                days += d1.getActualMaximum(Calendar.DAY_OF_YEAR);
                d1.add(Calendar.YEAR, 1);
            } while (d1.get(Calendar.YEAR) != y2);
        }
        return days;
    }

    /**
     * Turns an amount with an optional unit suffix (a Latin letter, or a Chinese unit in
     * traditional or simplified form) into a float, and returns 0 when no number can be read.
     * Example: "1,234.5K" becomes "1234.5K" and then 1234.5 × 1000 = 1234500.
     */
    public static float parseNum(String str) {
        float value = 0;

        //Replace , first
        if (str.contains(",")) {
            // replaceAll takes a regex, but "," has no special meaning there, so only literal
            // commas are removed.
            str = str.replaceAll(",", "");
        }

        // Order matters: the two-character suffixes ending in 萬 or 億 are tested before the single
        // 萬 and 億 branches, so "3千萬" takes the ten-million branch and not the ten-thousand one.
        try {
            //Million
            if (str.endsWith("M") || str.endsWith("百萬") || str.endsWith("百万")) {
                // The suffix is removed wherever it occurs in the string, not only at the end.
                value = Float.parseFloat(str.replaceAll("M", "").replaceAll("百萬", "").replaceAll("百万", "")) * 1000000;
            }
            //10 Million
            else if (str.endsWith("千萬") || str.endsWith("千万")) {
                value = Float.parseFloat(str.replaceAll("千萬", "").replaceAll("千万", "")) * 10000000;
            }
            //Billion
            else if (str.endsWith("B") || str.endsWith("十億") || str.endsWith("十亿")) {
                value = Float.parseFloat(str.replaceAll("B", "").replaceAll("十億", "").replaceAll("十亿", "")) * 1000000000;
            }
            //10 Billion
            else if (str.endsWith("百億") || str.endsWith("百亿")) {
                // float keeps about 7 significant digits, so large products such as this are
                // rounded.
                value = Float.parseFloat(str.replaceAll("百億", "").replaceAll("百亿", "")) * 10000000000f;
            }
            //Thousand
            else if (str.endsWith("K") || str.endsWith("千") || str.endsWith("千")) {
                value = Float.parseFloat(str.replaceAll("K", "").replaceAll("千", "").replaceAll("千", "")) * 1000;
            }
            //10 Thousand
            else if (str.endsWith("萬") || str.endsWith("万")) {
                value = Float.parseFloat(str.replaceAll("萬", "").replaceAll("万", "")) * 10000;
            }
            //100 Million
            else if (str.endsWith("億") || str.endsWith("亿")) {
                value = Float.parseFloat(str.replaceAll("億", "").replaceAll("亿", "")) * 100000000;
            } else {
                value = Float.parseFloat(str);
            }
        } catch (Exception e) {
        }

        return value;
    }

    public static void e(String methodName, String exceptionInfo) {
    }

    public static void e(String methodName, Exception e) {
    }

    public static void i(String methodName, String exceptionInfo) {
    }

    public static void d(String methodName, String exceptionInfo) {
    }

    public static void v(String methodName, String exceptionInfo) {
    }

    public static void w(String methodName, String exceptionInfo) {
    }

    /**
     * Hashes the input's bytes in the platform default charset and returns 32 upper-case hex
     * characters, or null if the algorithm cannot be obtained.
     */
    public static String md5(String strInput) {
        byte[] input = strInput.getBytes();
        String strReturn = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input);
            byte[] raw = md.digest();
            strReturn = getHex(raw);
        } catch (Exception e) {
        }
        return strReturn;
    }

    /**
     * Works the same way as md5 but uses SHA-1, giving 40 hex characters.
     */
    public static String sha(String strInput) {
        byte[] input = strInput.getBytes();
        String strReturn = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(input);
            byte[] raw = md.digest();
            strReturn = getHex(raw);
        } catch (Exception e) {
        }
        return strReturn;
    }

    // Bytes to upper-case hex string
    public static String getHex(final byte[] raw) {
        if (raw == null) {
            return null;
        }
        final StringBuilder hex = new StringBuilder(2 * raw.length);
        for (final byte b : raw) {
            // Masking with 0xF0 before the shift stops sign extension of negative bytes; byte −1
            // (0xFF) gives nibbles 15 and 15, which append "FF".
            hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt(b & 0x0F));
        }
        return hex.toString();
    }

    public static String encodeUrl(String str, String charset) throws UnsupportedEncodingException {
        return URLEncoder.encode(str, charset);
    }

    /**
     * Re-encodes each char as one ISO-8859-1 byte and decodes those bytes as GB2312, which
     * recovers text whose GB2312 bytes were read as Latin-1. Null, empty or blank input is
     * returned unchanged, and the result is null if the conversion throws.
     */
    public static String gbToUnicode(String strIn) {
        String strOut = null;
        if ((strIn == null) || (strIn.trim().equals("")))
            return strIn;
        try {
            byte[] bytes = strIn.getBytes("ISO-8859-1");
            strOut = new String(bytes, "GB2312");
        } catch (Exception e) {
        }
        return strOut;
    }

    /**
     * Applies the same re-decoding as gbToUnicode, but with Big5.
     */
    public static String big5ToUnicode(String strIn) {
        String strOut = null;
        if ((strIn == null) || (strIn.trim().equals("")))
            return strIn;
        try {
            byte[] bytes = strIn.getBytes("ISO-8859-1");
            strOut = new String(bytes, "BIG5");
        } catch (Exception e) {
        }
        return strOut;
    }

    /**
     * Strips commas, percent signs and plus signs, so "+12.5%" gives 12.5; text that still does
     * not parse gives NaN.
     */
    public static Float convertStringToFloat(String number) {
        number = number.replaceAll(",", "").replaceAll("%", "").replace("+", "").trim();
        float result = Float.NaN;
        try {
            result = Float.parseFloat(number);
        } catch (Exception e) {
        }
        return result;
    }

    public static Long convertStringToLong(String number) {
        // Text that does not parse, including decimals such as "1.5", gives Long.MIN_VALUE as a
        // marker.
        number = number.replaceAll(",", "").replaceAll("%", "").replace("+", "").trim();
        long result = Long.MIN_VALUE;
        try {
            result = Long.parseLong(number);
        } catch (Exception e) {
        }
        return result;
    }
}
