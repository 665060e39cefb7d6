/*
 * Static Android helpers for dialogs, switching the app locale, formatting and lenient parsing of
 * numbers, deep links that fall back to an app store, and hex SHA digests. The DecimalFormat
 * formatters use the default locale, which setLanguage replaces. The parse helpers catch every
 * exception and return NaN, zero or the given default instead.
 */
package app.util3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Locale;

import org.apache.commons.text.StringTokenizer;

import com.kaopiz.kprogresshud.KProgressHUD;

import app.trading2.StringIds2;
import com.google.common.hash.HashCode;

public class AppUtils {

    public static void showMessageDialog(Context context, int strId){
        // getString runs before the null check in the three-argument overload, so a null context
        // throws here.
        showMessageDialog(context, context.getString(strId), null);
    }

    public static void showMessageDialog(Context context, String msg){
        showMessageDialog(context, msg, null);
    }

    public static void showMessageDialog(Context context, String msg, DialogInterface.OnCancelListener listener){
        if(context==null)return;
        // The one-element array gives the lambdas a mutable flag. Cancelling a dialog also
        // dismisses it, so both hooks fire, and the flag lets the listener run only once.
        final boolean[] called = {false};
        DialogInterface.OnCancelListener once = listener == null ? null
                : (d) -> { if(!called[0]){ called[0] = true; listener.onCancel(d); } };
        // A null or empty msg shows placeholder text; the positive button has no handler, so
        // pressing it only closes the dialog.
        AlertDialog.Builder adb = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog)
                .setMessage(TextUtils.isEmpty(msg) ? "No Assigned Msg Found" : msg)
                .setPositiveButton(StringIds2.positiveLabel, null)
                .setOnCancelListener(once).setCancelable(true);

        // The dismiss hook makes the listener run when the button closes the dialog too, not only
        // on cancel.
        if(listener!=null)
            adb.setOnDismissListener((v)->once.onCancel((DialogInterface)v));
        adb.create().show();
    }

    public static void showConfirmDialog(Context context, String msg, String positiveLbl, DialogInterface.OnClickListener positiveListener,
                                         String negativeLbl, DialogInterface.OnClickListener negativeListener,
                                         DialogInterface.OnCancelListener cancelListener){
       if(context==null)return;
       // Because the dialog is not cancelable, back presses and outside touches leave it open. The
       // negative button is added only when its label is non-empty.
       AlertDialog.Builder adb = new AlertDialog.Builder(context,android.R.style.Theme_DeviceDefault_Light_Dialog).setCancelable(false)
               .setMessage(msg)
               .setPositiveButton(positiveLbl,positiveListener);
       if(!TextUtils.isEmpty(negativeLbl))
           adb.setNegativeButton(negativeLbl, negativeListener);
       if(cancelListener!=null){
           adb.setOnCancelListener(cancelListener);
           // Through the dismiss hook, cancelListener also runs after either button's own
           // listener.
           adb.setOnDismissListener((v)->cancelListener.onCancel((DialogInterface) v));
       }
       adb.create().show();
    }

    public static void setLanguage(Context context, int lang) {//0:en; 1:cn; 2:tw
        Locale locale;
        // 1 maps to Simplified Chinese and 2 to Traditional Chinese; any other value, 0 included,
        // maps to English.
        switch (lang) {
            case 1: locale = Locale.SIMPLIFIED_CHINESE; break;
            case 2: locale = Locale.TRADITIONAL_CHINESE; break;
            default: locale = Locale.ENGLISH;
        }

        // Both the process default locale and the resources configuration change, so later
        // getString calls and new DecimalFormat instances see the new locale.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        config.setLocale(locale);
        context.getResources().updateConfiguration(config,context.getResources().getDisplayMetrics());
    }

    /**
     * When v is not aligned, floor=false gives the multiple below (v=17, step=5 → 15) and
     * floor=true the multiple above (→ 20). When v is aligned, floor=true adds a step (15 → 20)
     * and floor=false removes one (15 → 10). With floor=false the result never drops below step
     * (v=3 → 5). A step of 0 makes % throw ArithmeticException.
     */
    public static long roundToStep(boolean floor, long v, long step) {
        long diff = v%step;
        long r = v;
        if(diff != 0) {
            r = v-diff;
            if(!floor) {
                return Math.max(step,r);
            }
        }
        return floor? (r+step) : (Math.max(step,r-step));
    }

    /**
     * The user cannot cancel it and it does not dismiss itself, so the caller shows and dismisses
     * it; the screen behind is dimmed by half.
     */
    public static KProgressHUD createLoadingHud(Context ctx) {
        return KProgressHUD.create(ctx)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAutoDismiss(false)
                .setDimAmount(0.5f)
                .setLabel(ctx.getString(StringIds2.loadingLabel));
    }

    /**
     * With empty tokens kept, "a,,b" split on ',' yields "a", "" and "b".
     */
    public static StringTokenizer tokenize(String v, char delim) {
        StringTokenizer tokenizer = new StringTokenizer(v, delim);
        tokenizer.setIgnoreEmptyTokens(false); // Don't neutralize blank token
        return tokenizer;
    }

    /**
     * This overload treats the whole delim string as one delimiter, not each of its characters.
     */
    public static StringTokenizer tokenize(String v, String delim) {
        StringTokenizer tokenizer = new StringTokenizer(v, delim);
        tokenizer.setIgnoreEmptyTokens(false); // Don't neutralize blank token
        return tokenizer;
    }

    public static String unescapeHtml(String v){
        // &amp; is replaced last, so text escaped twice unescapes only one level: "&amp;lt;"
        // becomes "&lt;". Null is returned unchanged.
        return v == null ? v :
                v.replaceAll("&gt;", ">").replaceAll("&lt;", "<").replaceAll("&amp;", "&");
    }

    public static void openDeepLink(Activity activity, String url, String packageName){
       openDeepLinkWithFallback(activity,url, packageName,null);
    }

    /**
     * When packageName is given, the app must be installed and enabled, or control jumps to the
     * catch. The URL then opens through an ACTION_VIEW intent in a new task.
     */
    public static void openDeepLinkWithFallback(Activity activity, String url, String packageName, String fallbackInfo) {
        try {
            if(packageName!=null){
                // From Android 13 (TIRAMISU) the flags overload is used; both overloads throw
                // NameNotFoundException when the package is absent.
                ApplicationInfo applicationInfo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? activity.getPackageManager().getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(0))
                        : activity.getPackageManager().getApplicationInfo(packageName, 0);

                if(!applicationInfo.enabled)
                    throw new Exception("Package: "+ packageName + " not found or disabled.");
            }

            Intent deepLink;
            deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            deepLink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When packageName is null, the intent stays open to any app that handles the URL.
            deepLink.setPackage(packageName);
            activity.startActivity(deepLink);

        } catch (Exception e) {
            // Any failure, including no activity for the intent, passes fallbackInfo to
            // openAppStore as its URL; with no package and no http fallback, nothing opens.
            Logger2.error("DeepLink",e);
            openAppStore(activity, packageName, fallbackInfo);
        }
    }

    public static String formatNumber(double number, String pattern){
        // An invalid pattern makes the DecimalFormat constructor throw IllegalArgumentException.
        DecimalFormat myFormatter = new DecimalFormat(pattern);
        return myFormatter.format(number);
    }

    public static String formatPrice(double price){
        // DecimalFormat rounds half-even: 1234.5 → "1,234.50", 0.125 → "0.12".
        DecimalFormat myFormatter = new DecimalFormat("#,##0.00");
        return myFormatter.format(price);
    }

    public static String formatLabeledPrice(String label, double price){
        // Locale.US applies only to the join: ("Price", 1234.5) → "Price 1,234.50".
        return String.format(Locale.US, "%s %s", label, formatPrice(price));
    }

    public static String formatLabeledValue(String label, double value){
        return String.format(Locale.US, "%s %s", label, formatDecimal3(value));
    }

    public static String formatLong(long value){
        // 1234567 → "1,234,567".
        return new DecimalFormat("#,###,##0").format(value);
    }

    public static String formatCode(String code, String name){
        // The code is zero-padded to five digits: ("42", "Apple") → "00042 Apple"; a non-numeric
        // code becomes "00000".
        return String.format(Locale.US, "%05d %s", parseIntOrZero(code), name);
    }

    public static String formatDecimal3(double value){
        return new DecimalFormat("#,##0.000").format(value);
    }

    public static String formatDecimal2(double value){
        // No grouping: 1234.5 → "1234.50".
        return new DecimalFormat("0.00").format(value);
    }

    public static String formatCompact(double value){
        // The thresholds are strict: 2.5e9 → "2.50B", but exactly 1e9 goes to the M branch as
        // "1000.00M".
        if(value > 1e9) {
            return formatDecimal2(value/1e9) + "B";
        } else if(value > 1e6) {
            return formatDecimal2(value/1e6) + "M";
        } else if(value > 1e3) {
            return formatDecimal2(value/1e3) + "K";
        } else {
            // Values up to 1000, and all negative values, are truncated toward zero: 999.9 →
            // "999".
            return formatLong((long) value);
        }
    }

    public static void openAppStore(Activity context, String packageName, String fallbackUrl) {
        // The startsWith("http") check also accepts https; such a URL takes priority over the
        // package's store page.
        if(fallbackUrl != null && fallbackUrl.startsWith("http")){
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)));
        }else if(packageName!=null){//Google Playstore
            // The market: URI targets an installed store app; if nothing handles it, startActivity
            // throws and the web store page opens.
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                context.startActivity(goToMarket);
            } catch (Exception e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }

    public static double parseDoubleOrNaN(String v){
        // Any failure, including null or "abc", leaves NaN.
        double rv = Double.NaN;
        try{
          rv =  Double.parseDouble(v);
        }catch (Exception e){

        }
        return rv;
    }

    public static double parseDoubleOr(String v, double defVal){
        double rv = defVal;
        try{
            rv =  Double.parseDouble(v);
        }catch (Exception e){

        }
        return rv;
    }

    // Parses values with a K, M or B suffix
    public static double parseAbbreviated(String s){

        //Check last char
        Character c = s.charAt(s.length()-1);
        // Only A to Z count as a suffix: "1.5K" → 1500.0, while "1.5k" is parsed whole and gives
        // NaN. An empty string makes charAt throw StringIndexOutOfBoundsException.
        if(!(('A'<=c) && (c<='Z'))){
            //not a capital letter
            return parseDoubleOrNaN(s);
        }else{
            String sTruc = s.substring(0,s.length()-1);
            Character lastChar = s.charAt(s.length()-1);
            switch (lastChar){
                case 'K':
                    return parseDoubleOrNaN(sTruc)*1000.0;
                case 'M':
                    return parseDoubleOrNaN(sTruc)*1000000.0;
                case 'B':
                    return parseDoubleOrNaN(sTruc)*1000000000.0;
                default:
                    // Any other capital letter is dropped without scaling: "7X" → 7.0.
                    return parseDoubleOrNaN(sTruc);
            }
        }
    }

    public static int parseIntOrZero(String s){
        // Null, non-numeric or overflowing text such as "2147483648" gives 0.
        int rv = 0;
        try{
            rv =  Integer.parseInt(s);
        }catch (Exception e){

        }
        return rv;
    }

    public static int parseIntOr(String s, int defVal){
        int rv = defVal;
        try{
            rv =  Integer.parseInt(s);
        }catch (Exception e){

        }
        return rv;
    }

    public static long parseLongOrZero(String s){
        long rv = 0;
        try{
            rv =  Long.parseLong(s);
        }catch (Exception e){

        }
        return rv;
    }

    public static String sha1Hex(String data){
        String strSHA1=null;
        // getBytes uses the platform default charset and runs outside the try, so null data throws
        // NullPointerException.
        byte[] buffer = data.getBytes();
        try {
            final MessageDigest mdSha1 = MessageDigest.getInstance("SHA-1");
            mdSha1.update(buffer);
            byte[] sha1Hash = mdSha1.digest();
            // Guava's HashCode renders the 20-byte digest as 40 lowercase hex characters; null is
            // returned if SHA-1 is unavailable.
            strSHA1 = HashCode.fromBytes(sha1Hash).toString();
        } catch (Exception e) {
            Logger2.error(AppUtils.class.getSimpleName(), e);
        }
        return strSHA1;
    }

    public static String sha256Hex(String data) {
        String sha256 = null;
        try{
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            // The text is encoded as UTF-8 inside the try, so null data returns null; the result
            // is 64 lowercase hex characters.
            sha256 = HashCode.fromBytes(digest.digest(data.getBytes("UTF-8"))).toString();
        }catch (Exception e){
            Logger2.error(AppUtils.class.getSimpleName(), e);
        }
        return sha256;
    }
}
