/*
 * Static helpers for stock text: re-decoding Latin-1 strings as Big5 or GB2312, and normalizing
 * stock codes to NNNNN.HK or NNNNNN.SH/SZ form. They also parse integers, amounts with unit
 * suffixes, doubles and dd/MM/yyyy dates, count days between calendars and build tokenizers that
 * keep empty tokens. toStockCode relies on the Integer.MIN_VALUE sentinel from parseInt and on
 * mapIndexCode for non-numeric input. The logging methods do nothing.
 */
package app.util2;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.text.StringTokenizer;

public class StockUtil {

  public static String decodeBig5(String str) {
    String oriDesc = str;
    if ((str == null) || (str.trim().equals("")))
    {
      return oriDesc;
    }
    try
    {
      // ISO-8859-1 turns each char 0-255 back into one byte, so text read as Latin-1 can be
      // decoded again as Big5. Any failure yields null, while blank input is returned as is.
      byte[] mybyte = str.getBytes("ISO-8859-1");
      oriDesc = new String(mybyte, "BIG5");
    }
    catch (Exception e) {
      oriDesc = null;
    }
    return oriDesc;
  }

  public static String decodeGb2312(String str) {
    String oriDesc = str;
    if ((str == null) || (str.trim().equals("")))
    {
      return oriDesc;
    }
    try
    {
      // Same byte recovery as decodeBig5, decoded as GB2312.
      byte[] mybyte = str.getBytes("ISO-8859-1");
      oriDesc = new String(mybyte, "GB2312");
    }
    catch (Exception e) {
      oriDesc = null;
    }
    return oriDesc;
  }

  public static String toStockCode(String code) {
    return toStockCode(code, false);
  }

  public static String toStockCode(String code, boolean return_same_code_flag)
  {
    if (TextUtils.isEmpty(code)) {
        return null;
      }
      // Numeric means no dot and a parseInt result other than its MIN_VALUE sentinel. Since
      // parseInt strips $, commas and %, 1,000 counts as numeric and becomes 01000.HK.
      if ((!code.contains(".")) && (parseInt(code) != Integer.MIN_VALUE)) {
        if (code.length() <= 5) {
          return String.format(Locale.US, "%05d.HK", new Object[] { Integer.valueOf(parseInt(code)) });
        }
        if (code.length() == 6) {
          // The listed index codes stay HK; other six-digit codes go to SH when they start with 6
          // and to SZ otherwise, so 600000 gives 600000.SH.
          switch (code) {
          case "110000":
          case "110001":
          case "110002":
          case "110003":
          case "110004":
          case "110010":
          case "110030":
          case "110041":
          case "110050":
          case "110078":
            return code + ".HK";
            default:
              if (code.charAt(0) == '6') {
                return code + ".SH";
              }
              return code + ".SZ";
          }
        }
        // Reverses the SZ and SH offsets of StockRequest.parseCode only: 100000001 drops its first
        // three characters and gives 000001.SZ. Other first digits and other lengths give null.
        if (code.length() == 9) {
          char first = code.charAt(0);
          if (first == '1') {
            return code.substring(3) + ".SZ";
          }
          if (first == '2') {
            return code.substring(3) + ".SH";
          }
        }
        return null;
      }
      // Codes with a dot, or non-numeric codes, are returned unchanged or mapped by index name.
      if (return_same_code_flag) {
        return code;
      }
      return mapIndexCode(code);
  }

  public static String mapIndexCode(String code) {
    String newCode = code;
    // Checks run in order and the first substring match wins, so VHSI is tested before HSI, and
    // HSCEI and HSCCI before HSC. A code matching none is returned as given.
    if (code.contains("VHSI"))
      newCode = "110041.HK";
    else if (code.contains("HSI"))
      newCode = "110000.HK";
    else if (code.contains("HSCEI"))
      newCode = "110010.HK";
    else if (code.contains("HSCCI"))
      newCode = "110030.HK";
    else if (code.contains("GEM"))
      newCode = "110050.HK";
    else if (code.contains("HSF"))
      newCode = "110001.HK";
    else if (code.contains("HSU"))
      newCode = "110002.HK";
    else if (code.contains("HSP"))
      newCode = "110003.HK";
    else if (code.contains("HSC"))
      newCode = "110004.HK";
    else if (code.contains("HSTECH")) {
        newCode = "110078.HK";
    }
    return newCode;
  }

  public static int parseInt(String numStr) {
    return parseIntOr(numStr, -2147483648);
  }

  public static int parseIntOr(String numStr, int defVal) {
    try {
      // Removes every $, comma and % before parsing; null input or a failed parse lands in the
      // catch and returns defVal.
      String str = numStr.replaceAll("[$,%]", "");

      return Integer.parseInt(str);
    } catch (Exception ex) {
    }
    return defVal;
  }

  public static double parseAmount(String amountStr)
  {
    // amountStr must not be null, because this call is outside the try. Commas are removed first,
    // so 1,500 parses as 1500.
    if (amountStr.contains(",")) {
      amountStr = amountStr.replaceAll(",", "");
    }
    try
    {
      double a;
      double factor;

      // The suffix picks the factor, and multi-character units are tested before single-character
      // ones. For example, 2千萬 matches 千萬 before 萬 and gives 2 × 10,000,000 = 20,000,000, and 1.5M
      // gives 1,500,000. A parse failure returns 0.
      if ((amountStr.endsWith("M")) || (amountStr.endsWith("百萬")) || (amountStr.endsWith("百万")))
      {
          a = Double.parseDouble(amountStr.replaceAll("M", "")
        		  .replaceAll("百萬", "")
        		  .replaceAll("百万", ""));
      factor = 1000000.0d;
    }
    else if ((amountStr.endsWith("千萬")) || (amountStr.endsWith("千万")))
    {
        a = Double.parseDouble(amountStr.replaceAll("千萬", "")
        		.replaceAll("千万", ""));
      factor = 10000000.0d;
    }
    else if ((amountStr.endsWith("B")) || (amountStr.endsWith("十億")) || (amountStr.endsWith("十亿")))
    {
        a = Double.parseDouble(amountStr.replaceAll("B", "")
        		.replaceAll("十億", "")
        		.replaceAll("十亿", ""));
      factor = 1000000000.0d;
    }
    else if ((amountStr.endsWith("百億")) || (amountStr.endsWith("百亿")))
    {
        a = Double.parseDouble(amountStr.replaceAll("百億", "")
        		.replaceAll("百亿", ""));
      factor = 10000000000.0d;
    }
    else if ((amountStr.endsWith("K")) || (amountStr.endsWith("千")) || (amountStr.endsWith("千")))
    {
        a = Double.parseDouble(amountStr.replaceAll("K", "")
        		.replaceAll("千", "")
        		.replaceAll("千", ""));
      factor = 1000.0d;
      }
      else if ((amountStr.endsWith("萬")) || (amountStr.endsWith("万")))
      {
        a = Double.parseDouble(amountStr.replaceAll("萬", "").replaceAll("万", ""));
      factor = 10000.0d;
    }
    else if ((amountStr.endsWith("億")) || (amountStr.endsWith("亿")))
    {
        a = Double.parseDouble(amountStr.replaceAll("億", "").replaceAll("亿", ""));
      factor = 100000000.0d;
    } else {
      return Double.parseDouble(amountStr);
    }
    return a * factor;
    }
    catch (Exception e)
    {
      return 0.0d;
    }
  }

  public static double parseDoubleOr(String numStr)
  {
    try {
      return Double.parseDouble(numStr); } catch (Exception ej) {
    }
    // Returns NaN when the text is null or not a number.
    return (0.0D / 0.0D);
  }

  public static Calendar parseDate(String dateStr)
  {
    // Parses dd/MM/yyyy in the default time zone. On a ParseException the trace is printed and
    // null is returned, so callers must check for null.
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    try {
      Date rsdate = sdf.parse(dateStr);
      Calendar cal = Calendar.getInstance();
      cal.setTime(rsdate);
      return cal;
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return null;
  }

  public static int daysBetween(Calendar after, Calendar before)
  {
    // Returns 0 when before is later than after.
    if (before.after(after)) {
      return 0;
    }

    // Starts from the day-of-year difference and adds the full length of each year from before's
    // year up to after's. For 30 Dec 2023 (day 364) to 2 Jan 2024 (day 2), -362 + 365 = 3. before
    // is cloned, so the caller's calendar is not moved.
    int days = after.get(Calendar.DAY_OF_YEAR) - before.get(Calendar.DAY_OF_YEAR);
    int afterYear = after.get(Calendar.YEAR);
    if (before.get(Calendar.YEAR) != afterYear) {
      before = (Calendar)before.clone();
      do
      {
        days += before.getActualMaximum(Calendar.DAY_OF_YEAR);
        before.add(Calendar.YEAR, 1);
      }
      while (before.get(Calendar.YEAR) != afterYear);
    }

    return days;
  }

  /**
   * Logging hooks with empty bodies; messages are discarded.
   */
  public static void logVerbose(String prefix, String message)
  {
  }

  public static void logDebug(String prefix, String message)
  {
  }

  public static void logInfo(String prefix, String message)
  {
  }

  public static void logWarn(String prefix, String message)
  {
  }

  public static void logError(String prefix, Exception ex)
  {
  }

  public static StringTokenizer tokenize(String source, String delims)
  {
    StringTokenizer st = new StringTokenizer(source, delims);

    // Adjacent delimiters yield empty tokens instead of being skipped, so a,,b split on commas
    // gives a, an empty token and b.
    st.setIgnoreEmptyTokens(false);
    return st;
  }
}
