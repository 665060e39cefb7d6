/*
 * Holds stateless static helpers: orientation and locale control, sorting a numeric stock code
 * into a market, HTML entity unescaping, and uppercase SHA-1 hex, which ApiClient.signParams cuts
 * down for its signature. It also has lenient number parsing, keyboard hiding, and saving a bitmap
 * to the cache for sharing. The logging methods have empty bodies, so every log call made through
 * them, including those in RetryInterceptor, produces no output.
 */
package app.chart.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Locale;

import app.aadc.AadcSettings;

public class Util {
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void setLanguage(Context context, int languageIndex) {
        Locale locale;
        switch (languageIndex) {
            case 2:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case 1:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            default:
                locale = Locale.ENGLISH;
        }

        // setDefault changes the locale for the whole process, and updateConfiguration reloads
        // this context's resources. Index 0, or any unknown index, yields Locale.ENGLISH, the
        // exact value formatWithUnit checks for.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static AadcSettings.Market getMarket(String code) {
        if (code == null || code.trim().equals("")) return AadcSettings.Market.NA;
        String trimCode = code.trim();
        try {
            // This serves only as a digits check: the parsed value is thrown away, and a code too
            // large for an int also counts as NA.
            Integer.parseInt(trimCode);
        } catch (NumberFormatException e) {
            return AadcSettings.Market.NA;
        }

        // Length decides the market: fewer than 6 digits is HK ("12345"), 6 digits starting with 6
        // is SHA ("612345"), other 6-digit codes are SZA ("012345"), and anything longer is NA.
        if (trimCode.length() < 6) {
            return AadcSettings.Market.HK;
        } else if (trimCode.length() == 6) {
            if (trimCode.startsWith("6")) return AadcSettings.Market.SHA;
            return AadcSettings.Market.SZA;
        }

        return AadcSettings.Market.NA;
    }

    public static String unescapeHtml(String s) {
        if (s != null) { //Unescape special HTML characters
            // "&amp;" is replaced last, so "&amp;lt;" ends up as "&lt;". These patterns contain no
            // regex metacharacters.
            return s.replaceAll("&gt;", ">")
                    .replaceAll("&lt;", "<")
                    .replaceAll("&quot;", "\"")
                    .replaceAll("&amp;", "&");
        }
        return s;
    }

    public static String sha1(String originalString) {
        // getBytes() uses the platform default charset, so the digest of non-ASCII text depends on
        // it. Any failure returns null instead of throwing.
        byte[] bytes = originalString.getBytes();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(bytes);
            return toHex(md.digest());
        } catch (Exception e) {
        }
        return null;
    }

    public static String toHex(byte[] bytes) {
        if (bytes == null) return null;
        String hex = "0123456789ABCDEF";
        StringBuilder sb = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            // The masks keep the byte's sign out of the index, so byte -1 (0xFF) gives "FF"; an
            // empty array gives an empty string.
            sb.append(hex.charAt((b & 0xF0) >> 4))
                    .append(hex.charAt((b & 0x0F)));
        }
        return sb.toString();
    }

    /**
     * Parse a double value.
     *
     * @param str to be converted.
     * @return The parsed value or return Double.NaN.
     */
    public static double parseDoubleSafe(String str) {
        try {
            return Double.parseDouble(str);
        } catch (Exception e) {
            // Null or malformed input returns NaN, which callers must test with Double.isNaN,
            // since NaN never equals itself.
            return Double.NaN;
        }
    }

    public static int parseIntSafe(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            // A failure also returns 0, so it can't be told apart from a parsed "0".
            return 0;
        }
    }

    public static void hideKeyboard(Context context, EditText editText) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @SuppressWarnings("EmptyMethod")
    public static void logVerbose(String tag, String message) {
    }

    @SuppressWarnings("EmptyMethod")
    public static void logDebug(String tag, String message) {
    }

    @SuppressWarnings("EmptyMethod")
    public static void logInfo(String tag, String message) {
    }

    @SuppressWarnings("EmptyMethod")
    public static void logWarning(String tag, String message, Throwable throwable) {
    }

    @SuppressWarnings("EmptyMethod")
    public static void logError(String tag, Throwable throwable) {
    }

    @SuppressWarnings("EmptyMethod")
    public static void logError(String tag, String message, Throwable throwable) {
    }

    /**
     * Inside the main app the stock code is typed on the app's own keypad (asked for with a
     * "show_keyboard" event), so the field itself takes no typing there; elsewhere the system
     * keyboard edits it.
     */
    public static boolean isInputEditable(Context context) {
        // instanceof also matches subclasses of that activity.
        return !(context instanceof com.valletro.mwinner.MainActivity);
    }

    public static File saveShareImage(Context context, Bitmap b) {
        try {
            // Every call writes the same images/share.png in the app cache, so each call
            // overwrites the last image.
            File cachePath = new File(context.getCacheDir(), "images");
            if (!cachePath.exists()) {
                cachePath.mkdir();
            }
            File newFile = new File(cachePath, "share.png");
            logDebug("Util", "[getImageUri] " + newFile.getAbsolutePath());
            FileOutputStream stream = new FileOutputStream(newFile);
            try {
                // PNG is lossless, so Bitmap.compress ignores the quality value of 90.
                b.compress(Bitmap.CompressFormat.PNG, 90, stream);
                stream.flush();
            } finally {
                // Closing in finally frees the file even if compress or flush throws; the outer
                // catch then logs through a no-op and returns null.
                stream.close();
            }
            return newFile;
        } catch (Exception e) {
            logError("Util", e);
            return null;
        }
    }
}
