/*
 * Gathers the app's shared static helpers: number and price formatting, market and stock-code
 * classification, quote-page URL building, news page setup, dialogs, network fetches and device
 * checks. Much of it depends on mutable static state. marketType picks theme palettes, dialog
 * themes and the style query parameter, colorSign flips which colour a rise or fall takes, and
 * timeOffset shifts the clock behind getServerTime. So setThemeIndex and setColorSign need to have
 * run before views are coloured or URLs built. Most numeric output funnels through
 * formatNumberCore into formatNumber, which rounds with Math.round and then applies a US-locale
 * NumberFormat, and the many short methods near the end forward to these cores under other names.
 */
package com.valletro.mwinner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.valletro.android.dm.model.AppVersion;
import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.NewsSourceCategory;
import com.valletro.android.dm.model.Stock;
import com.valletro.android.dm.model.ThreadSafeIntent;
import com.valletro.android.network.repo.DateTimeUtils;
import com.valletro.dzh.NoteAlertReceiver;
import com.valletro.dzh.R;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.FormatUtilsKt;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.util.Strings;
import com.valletro.util.TokenReader;
import com.valletro.util.Tokenizer;
import com.valletro.util.TokenizerFactory;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.huawei.hms.api.HuaweiApiAvailability;

import prefs.BrokerPrefs;
import app.chart.ui.ChartSettings;
import app.model2.DataField;
import app.model2.TypedAccessor;
import app.dialog.input.MessageAlertDialog;
import image.ImageCompressor;
import app.bubble.NewsArticle;
import security.RootChecker;
import app.theme.ThemeResourceSets;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * Every method here is static, so all callers in the process share the fields below.
 */
public class AppUtils {

    /**
     * Multiplier applied to a change value before its sign picks a colour. 1 keeps rises in the
     * "up" colour and -1 swaps the up and down colours. buildHistPerformanceUrl also reads it (pn
     * 2 when 1, else 1), as does isDefaultColorSign. Change it through setColorSign so that
     * changeDirection and riseFallColorType stay in step.
     */
    public static int colorSign = 1;
    /**
     * Index into the ThemeResourceSets palette arrays and the source of the chart style code (0→3,
     * 1→4, 2→6, 3→5, anything else 3). applyTheme maps the same numbers to the Default, Dark,
     * Female and Male themes. A value outside the palette arrays' bounds makes the colour helpers
     * throw. Set it through setThemeIndex so that the alias fields stay equal.
     */
    public static int marketType;
    public static int layoutStyle = 2;
    /**
     * Milliseconds added to the device clock by getServerTime, so a value of 2000 makes the
     * reported time two seconds later than System.currentTimeMillis.
     */
    public static long timeOffset;
    public static ArrayList<String> stringCache = new ArrayList<>();

    //Format with grouping and digits chosen by magnitude
    public static String formatPercent(double d) {
        // getDigitsForMagnitude gives 3 digits up to 100, 2 up to 1000 and 1 above that. The count
        // is passed as a non-negative fractionDigits, so it is both the minimum and the maximum:
        // 12.5 prints as 12.500, and 1234.5 as 1,234.5.
        return formatNumberCore(d, false, 1, true, getDigitsForMagnitude(d), false, 0.0d, 0.0d, "");
    }

    /**
     * Builds the historical-performance page address. The symbol is the string code when the stock
     * carries one; otherwise the integer code is zero-padded to five digits (700 → 00700). lang is
     * the language setting used as an index into AppConstants.languageCodes, so an out-of-range
     * index throws. pn is 2 under the default colorSign of 1 and 1 otherwise, and aamarketid
     * defaults to 0.
     */
    public static String buildHistPerformanceUrl(Setting setting, Stock stockData) {
        // Same marketType-to-style table as getChartStyle; style stays 3 when marketType is
        // outside 0–3.
        int style = 3;
        if (marketType == 0) {
            style = 3;
        } else if (marketType == 1) {
            style = 4;
        } else if (marketType == 2) {
            style = 6;
        } else if (marketType == 3) {
            style = 5;
        }
        return Uri.parse("http://wdata.quotes.example/web/hist-perform.aspx").buildUpon().appendQueryParameter("symbol", stockData.isStockCodeType() ? stockData.getStringExtra("code") : String.format(Locale.US, "%05d", stockData.getIntExtra("code", 0))).appendQueryParameter("lang", AppConstants.languageCodes[setting.getIntExtra("language", 0)]).appendQueryParameter("style", style + "").appendQueryParameter("aamarketid", stockData.getIntExtra("aa_market_id", 0) + "").appendQueryParameter("pn", (colorSign == 1 ? 2 : 1) + "").appendQueryParameter("appversion", "6.58.1").build().toString();
    }

    /**
     * Returns true as soon as any network the ConnectivityManager lists is CONNECTED, not only the
     * active one. A null context, a missing service or a null array all give false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo[] allNetworkInfo = manager.getAllNetworkInfo();
        if (allNetworkInfo != null) {
            for (int i = 0; i < allNetworkInfo.length; i++) {
                if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fixed fraction digits without grouping: formatDigits(1234.5, 2) gives 1234.50. A negative
     * count takes the magnitude-based paths in formatNumberCore instead.
     */
    public static String formatDigits(double d, int fractionDigits) {
        return formatNumberCore(d, false, 1, false, fractionDigits, false, 0.0d, 0.0d, "");
    }

    /**
     * Minimum SDK level for the dynamic chart: 26 when the AppVersion's enable_dynamic_chart extra
     * is true, and 28 otherwise, including for a null version. isDynamicChartSupported compares
     * the running SDK against this.
     */
    public static int getChartMinApi(AppVersion version) {
        if (version != null && version.getBooleanExtra("enable_dynamic_chart", false)) {
            return 26;
        }
        return 28;
    }

    //Check whether any of the given packages is installed and enabled
    public static boolean isAnyAppInstalled(Context context, String... packages) {
        // Scans the installed-application list once for each non-empty name and keeps going after
        // a match. The result is true when at least one listed package is installed and enabled.
        // Null or empty names are skipped, and an empty argument list gives false.
        boolean result = false;
        for (String pkgName : packages) {
            if (!TextUtils.isEmpty(pkgName)) {
                for (ApplicationInfo pkg : context.getPackageManager().getInstalledApplications(0)) {
                    if (pkg.enabled && pkg.packageName.equals(pkgName)) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Whole-number output: 0 fraction digits means rounding to an integer, and minIntDigits pads
     * with leading zeros. formatFixed(7, 3, false) gives 007, and formatFixed(1234.6, 1, true)
     * gives 1,235.
     */
    public static String formatFixed(double d, int minIntDigits, boolean useGrouping) {
        return formatNumberCore(d, false, minIntDigits, useGrouping, 0, false, 0.0d, 0.0d, "");
    }

    /**
     * Decodes with default options and returns null on any failure, as decodeNetworkBitmap does.
     */
    public static Bitmap getNetworkBitmap(String url) {
        return decodeNetworkBitmap(url, null);
    }

    /**
     * True when any one RootChecker probe fires. The || chain stops at the first positive, so
     * later probes, including the native check, only run while the earlier ones are negative. The
     * result is also passed to logInfo.
     */
    public static boolean isRooted(Context context) {
        RootChecker checker = new RootChecker(context);
        boolean rooted = checker.detectRootManagementApps() || checker.detectPotentiallyDangerousApps()
                || checker.checkForBinary("su") || checker.checkForDangerousProps() || checker.checkForRWPaths()
                || checker.detectTestKeys() || checker.checkSuExists() || checker.checkForRootNative();
        logInfo("Util#isRooted", "isRooted: " + rooted);
        return rooted;
    }

    /**
     * The general formatter most wrappers reach. Grouping is optional, minIntDigits zero-pads, and
     * fractionDigits is either fixed (0 or more) or one of the negative magnitude codes handled in
     * formatNumberCore. formatDecimal(1234.5678, 1, true, 2) gives 1,234.57.
     */
    public static String formatDecimal(double d, int minIntDigits, boolean useGrouping, int fractionDigits) {
        return formatNumberCore(d, false, minIntDigits, useGrouping, fractionDigits, false, 0.0d, 0.0d, "");
    }

    /**
     * Opens the URL's stream directly and lets BitmapFactory decode it, and try-with-resources
     * closes the stream. Any exception, including a malformed URL, is printed and turned into
     * null. BitmapFactory itself also returns null for data it cannot decode.
     */
    public static Bitmap decodeNetworkBitmap(String url, BitmapFactory.Options options) {
        try {
            logDebug("Util", "getNetworkBitmap: " + url);
            try (InputStream in = new URL(url).openStream()) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Width and height must both be non-zero. getScreenSize uses this to decide whether to try the
     * next way of reading the display size.
     */
    private static boolean isValidSize(int[] size) {
        return size[0] != 0 && size[1] != 0;
    }

    /**
     * Like formatDigits, but when checkRange is true a rounded value inside the bounds (given in
     * either order) is replaced by defaultValue. With 3 digits and bounds 0 and 0, the value
     * 0.0004 rounds to 0.0 and returns defaultValue.
     */
    public static String formatNumberEx(double d, int fractionDigits, boolean checkRange, int lowerBound, int upperBound, String defaultValue) {
        return formatNumberCore(d, false, 1, false, fractionDigits, checkRange, lowerBound, upperBound, defaultValue);
    }

    /**
     * Sends a GET with an 8-second connect timeout and asks for gzip. The body is unzipped when
     * the response reports gzip, read as UTF-8 and returned as text. Any exception, including a
     * non-2xx status surfacing from getInputStream, propagates to the caller. The finally block
     * disconnects the connection in every case.
     */
    public static String getNetworkData(Context context, String url) throws Exception {
        logDebug("Util", "[getNetworkData] " + url);
        URL requestUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(8000);
        connection.setRequestProperty("Accept-Encoding", "gzip");
        connection.setRequestProperty("Accept-Charset", "utf-8");
        connection.setRequestProperty("User-agent", System.getProperty("http.agent"));
        connection.connect();
        StringBuilder builder = new StringBuilder();
        try {
            InputStream stream = "gzip".equalsIgnoreCase(connection.getContentEncoding())
                    ? new GZIPInputStream(connection.getInputStream()) : connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            // Opening the input stream has already followed any redirect. Comparing the requested
            // host with the final URL's host rejects a response served from another host, with an
            // IOException before the body is read.
            if (!requestUrl.getHost().equals(connection.getURL().getHost())) {
                throw new IOException("Connection redirected.");
            }
            String line;
            // readLine strips line terminators and none are added back, so a multi-line body comes
            // back as one line. requestAdData differs here because it appends a newline after each
            // line.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } finally {
            connection.disconnect();
        }
        return builder.toString();
    }

    /**
     * Calls InputMethodManager.isActive() with no view, which reports whether any view is
     * currently active for input. That is not the same as the soft keyboard being on screen.
     */
    public static boolean isKeyboardActive(Context context) {
        return ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).isActive();
    }

    /**
     * With showSign, a positive rounded value gets a leading +. Negatives already carry - from
     * NumberFormat, and zero gets no sign: at 3 digits, 0.0004 rounds to 0 and prints 0.000.
     */
    public static String formatNumberFlag(double d, int minIntDigits, boolean useGrouping, int fractionDigits, boolean showSign) {
        return formatNumberCore(d, showSign, minIntDigits, useGrouping, fractionDigits, false, 0.0d, 0.0d, "");
    }

    //Map a news category id to its push topic name for the given market
    public static String getNewsTopic(String categoryId, int market) {
        // Market 2 maps to cn and 4 to us; every other value, 1 included, falls back to hk.
        String marketName;
        if (market == 2) {
            marketName = "cn";
        } else if (market == 4) {
            marketName = "us";
        } else {
            marketName = "hk";
        }
        // Most categories build a topic from the market prefix. headline, us-headline,
        // cn-headline, popular, breaking, 2 and 71 each name one fixed market's topic whatever the
        // market argument is. A switch on a null String throws NullPointerException.
        switch (categoryId) {
            case "us-bullish":
            case "us-recommend":
            case "bearish":
            case "bullish":
            case "recommend":
            case "us-bearish":
                return "aafn_" + marketName + "_voted";
            case "us-headline":
                return "aafn_us_main_page";
            case "headline":
                return "aafn_hk_main_page";
            case "latest":
            case "61":
            case "all":
            case "1123":
            case "1201":
            case "1301":
                return "aafn_" + marketName + "_all";
            case "property":
                return "aafn_" + marketName + "_property";
            case "us-stock-news":
            case "stock":
                return "aafn_" + marketName + "_companynews";
            case "popular":
                return "aafn_us_mostread";
            case "hottopic":
                return "aafn_" + marketName + "_hottopic";
            case "mostread":
                return "aafn_" + marketName + "_mostread";
            case "2":
                return "aafn_cn_top";
            case "3":
                return "aafn_" + marketName + "_econ";
            case "64":
                return "aafn_" + marketName + "_analysis";
            case "65":
            case "1102":
                return "aafn_" + marketName + "_latest";
            case "66":
                return "aafn_" + marketName + "_mktintelligence";
            case "68":
                return "aafn_" + marketName + "_techanalysis";
            case "71":
                return "aafn_hk_top";
            case "86":
                return "aamm_" + marketName + "_pricefluctuated";
            case "87":
                return "aamm_" + marketName + "_pricedropped";
            case "88":
                return "aamm_" + marketName + "_pricerisen";
            case "89":
                return "aamm_" + marketName + "_blocktraded";
            case "90":
                return "aamm_" + marketName + "_suspendresume";
            case "101":
                return "aafn_" + marketName + "_result";
            case "102":
            case "1103":
                return "aafn_" + marketName + "_researchreport";
            case "103":
                return "aafn_" + marketName + "_econdata";
            case "104":
                return "aafn_" + marketName + "_ipo";
            case "1105":
            case "worldmarkets":
                return "aafn_" + marketName + "_world";
            case "usec":
                return "aafn_" + marketName + "_econcalendar";
            case "used":
                return "aafn_" + marketName + "_globalecondata";
            case "breaking":
                return "aafn_us_top";
            case "chinapolicy":
                return "aafn_" + marketName + "_cnpolicy";
            case "selected":
                return "aafn_" + marketName + "_selected";
            case "cn-headline":
                return "aafn_cn_main_page";
            // An unrecognised category is passed through unchanged, so the category id itself is
            // used as the topic name.
            default:
                return categoryId;
        }
    }

    //Check if url is accessible, return false if failed
    public static boolean isUrlAccessible(String urlString) {
        // Sends a HEAD request with 10-second connect and read timeouts. Any 2xx or 3xx status
        // counts as reachable, and 4xx or 5xx does not. A malformed URL raises
        // MalformedURLException, which is an IOException, so it also gives false.
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlString).openConnection();
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            logDebug("Util", "openx main menu isUrlAccessible responseCode:" + code + " url:" + urlString);
            return code >= 200 && code < 400;
        } catch (IOException e) {
            logDebug("Util", "openx main menu isUrlAccessible IOException:" + e.getLocalizedMessage());
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Passes every option through to formatNumberCore except showSign. The range check sees the
     * already-rounded value: with 2 digits and bounds -0.005 and 0.005, the value 0.004 rounds to
     * 0.0 and yields defaultValue.
     */
    public static String formatNumberFull(double d, int minIntDigits, boolean useGrouping, int fractionDigits, boolean checkRange, double lowerBound, double upperBound, String defaultValue) {
        return formatNumberCore(d, false, minIntDigits, useGrouping, fractionDigits, checkRange, lowerBound, upperBound, defaultValue);
    }

    /**
     * Resolves a display name for a news item's source. Null comes back for a null item, a missing
     * source or news id, or a news id starting with .HK. glh, anue, infocast and zhitong each have
     * their own string resource, AD items use the sponsor extra, and the seven listed in-house ids
     * share news_source_valletro. Any other source gives an empty string. All matching ignores
     * case.
     */
    public static String getNewsSourceName(Context context, News news) {
        if (news == null) {
            return null;
        }
        String sourceId = news.getStringExtra("source_id");
        String newsId = news.getStringExtra("news_id");
        if (sourceId != null && newsId != null && !newsId.startsWith(".HK")) {
            if ("glh".equalsIgnoreCase(sourceId)) {
                return context.getString(R.string.news_source_glh);
            }
            if ("anue".equalsIgnoreCase(sourceId)) {
                return context.getString(R.string.news_source_anue);
            }
            if ("infocast".equalsIgnoreCase(sourceId)) {
                return context.getString(R.string.news_source_infocast);
            }
            if ("zhitong".equalsIgnoreCase(sourceId)) {
                return context.getString(R.string.news_source_zhi_tong);
            }
            if ("AD".equalsIgnoreCase(sourceId)) {
                return news.getStringExtra("sponsor");
            }
            if (!"AAMM".equalsIgnoreCase(sourceId) && !"HK6".equalsIgnoreCase(sourceId)
                    && !"AAFN".equalsIgnoreCase(sourceId) && !"AI".equalsIgnoreCase(sourceId)
                    && !"econ".equalsIgnoreCase(sourceId) && !"AA".equalsIgnoreCase(sourceId)
                    && !"DZH".equalsIgnoreCase(sourceId)) {
                return "";
            }
            return context.getString(R.string.news_source_valletro);
        }
        return null;
    }

    //Check whether the (possibly ad-wrapped) url can be shown in a web page
    public static boolean isBrowsableUrl(String url) {
        // Null or blank input is not browsable. The URL is percent-decoded, falling back to the
        // raw text if decoding fails, and then split on double underscores. If a token starts with
        // oadest=, its remainder replaces the whole URL, so a wrapped link is judged by its
        // destination.
        if (url != null && !"".equals(url.trim())) {
            String decodedUrl = "";
            try {
                decodedUrl = URLDecoder.decode(url, "UTF-8");
            } catch (Exception e) {
                decodedUrl = url;
            }
            Tokenizer tokenizer = TokenizerFactory.create(decodedUrl, "__");
            int count = tokenizer.getLength();
            for (int i = 0; i < count; i++) {
                String token = tokenizer.nextToken();
                if (token.startsWith("oadest=")) {
                    decodedUrl = token.replaceFirst("oadest=", "");
                    break;
                }
            }
            // telprompt: is rewritten to tel: so that it falls under the tel rejection below.
            if (decodedUrl.startsWith("telprompt:")) {
                decodedUrl = decodedUrl.replace("telprompt:", "tel:");
            }
            logDebug("Util", "url:" + url);
            logDebug("Util", "decodedUrl:" + decodedUrl);
            // Rejects the mailto, sms and tel schemes, the Play Store host, and paths ending in
            // either listed extension, compared in lower case. Everything else passes, including a
            // relative URL with no scheme. A path ending in clip.MP4 therefore gives false.
            Uri uri = Uri.parse(decodedUrl);
            return (uri.getScheme() == null || !uri.getScheme().equals("mailto"))
                    && (uri.getScheme() == null || !uri.getScheme().equals("sms"))
                    && (uri.getScheme() == null || !uri.getScheme().equals("tel"))
                    && (uri.getHost() == null || !uri.getHost().equals("play.google.com")) && (uri.getPath() == null
                    || !uri.getPath().toLowerCase().endsWith(".mp4") && !uri.getPath().toLowerCase().endsWith(".3pg"));
        }
        return false;
    }

    /**
     * isEnabled is passed as checkRange with both bounds at 0. When it is set, only a value that
     * rounds to exactly zero is swapped for replacement: at 2 digits, -0.0001 rounds to 0 and
     * returns replacement.
     */
    public static String formatNumberMode(double d, int minIntDigits, boolean useGrouping, int fractionDigits, boolean isEnabled, String replacement) {
        return formatNumberCore(d, false, minIntDigits, useGrouping, fractionDigits, isEnabled, 0.0d, 0.0d, replacement);
    }

    /**
     * Chooses the news source by category. 86–90 give AAMM. all, 2, 3, ind and the listed numbers
     * from 16 to 27 give dzh. The US list (breaking, latest, usec, used, popular and the
     * us-bullish, us-bearish and us-recommend trio) gives USNEWS. Anything else, null included,
     * gives AAFN.
     */
    public static String getNewsSourceId(String categoryId) {
        if (!"86".equals(categoryId) && !"88".equals(categoryId) && !"87".equals(categoryId) && !"89".equals(categoryId) && !"90".equals(categoryId)) {
            if (!"all".equals(categoryId) && !"2".equals(categoryId) && !"3".equals(categoryId) && !"ind".equals(categoryId) && !"16".equals(categoryId)
                    && !"17".equals(categoryId) && !"18".equals(categoryId) && !"19".equals(categoryId) && !"20".equals(categoryId) && !"21".equals(categoryId)
                    && !"23".equals(categoryId) && !"24".equals(categoryId) && !"25".equals(categoryId) && !"26".equals(categoryId) && !"27".equals(categoryId)) {
                if (!"breaking".equals(categoryId) && !"latest".equals(categoryId) && !"usec".equals(categoryId) && !"used".equals(categoryId)
                        && !"popular".equals(categoryId) && !"us-bullish".equals(categoryId) && !"us-bearish".equals(categoryId)
                        && !"us-recommend".equals(categoryId)) {
                    return "AAFN";
                }
                return "USNEWS";
            }
            return "dzh";
        }
        return "AAMM";
    }

    /**
     * Matches on the host only, with an unanchored pattern, so any host containing youtube
     * matches, such as m.youtube.com. When a URL has no host, getHost() returns null and the
     * resulting exception is caught as false.
     */
    public static boolean isYoutubeUrl(String url) {
        try {
            return Uri.parse(url).getHost().matches(".*(youtube|youtu.be).*");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Combines showSign with a zero check. Both range bounds are 0, so with checkRange a value
     * that rounds to zero returns defaultValue before any sign is added.
     */
    public static String formatNumberWide(double d, int minIntDigits, boolean useGrouping, int fractionDigits, boolean showSign, boolean checkRange, String defaultValue) {
        return formatNumberCore(d, showSign, minIntDigits, useGrouping, fractionDigits, checkRange, 0.0d, 0.0d, defaultValue);
    }

    //Append the device and app parameters to the Nielsen tracking url
    public static String buildNielsenUrl(Context context, String url) {
        // The whole body is wrapped so that any Throwable, checked or not, is rethrown unchanged
        // through sneakyThrow, which lets the method leave out a throws clause.
        // getAdvertisingIdInfo blocks the calling thread while it queries Play services.
        try {
            // If the advertising-ID service cannot be reached (an I/O error, or Play services
            // missing or needing repair), the info stays null, and the code below treats that as
            // opted out.
            AdvertisingIdClient.Info advertisingIdInfo;
            try {
                advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            } catch (IOException e) {
                logException(e);
                advertisingIdInfo = null;
            } catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException
                    | com.google.android.gms.common.GooglePlayServicesRepairableException e) {
                logException(e);
                advertisingIdInfo = null;
            }
            // 1 means ad tracking is limited or no info was available. The same value is sent as
            // the uoo parameter.
            int optOut = 1;
            if (advertisingIdInfo != null) {
                try {
                    optOut = advertisingIdInfo.isLimitAdTrackingEnabled() ? 1 : 0;
                } catch (Exception e) {
                }
            }
            String deviceId;
            // The advertising ID is sent only when tracking is allowed. If reading it throws, the
            // Settings.Secure android_id is used instead.
            if (optOut == 0) {
                try {
                    deviceId = advertisingIdInfo.getId();
                    logVerbose("Util", "[getNielsenUrl] adv id: " + deviceId);
                } catch (Exception e) {
                    logException(e);
                    deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                    logVerbose("Util", "[getNielsenUrl] adv id: FAILED => android id:" + deviceId);
                }
            } else {
                deviceId = "optout";
            }
            // Appends the parameters in a fixed order. r is the server-adjusted time in
            // milliseconds. The device group is TAB when the is_tablet string resource reads true
            // in any case, and PHN otherwise. The app version is a literal. Every addition starts
            // with &, so the url argument is expected to carry a query already.
            return url + "&r=" + getServerTime() + "&c7=osgrp,ANDROID" + "&c8=devgrp,"
                    + (context.getString(R.string.is_tablet).equalsIgnoreCase("true") ? "TAB" : "PHN")
                    + "&c9=devid," + deviceId + "&c10=plt,MBL" + "&c12=apv," + "6.58.1"
                    + "&c14=osver," + Build.VERSION.RELEASE + "&uoo=" + optOut;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Hashes the string's bytes in the platform default charset and renders the 16-byte digest as
     * 32 uppercase hex characters through toHexString. It returns null only when the digest cannot
     * be created; a null text throws before the try.
     */
    public static String md5Hex(String text) {
        byte[] bytes = text.getBytes();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            return toHexString(digest.digest());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same as formatNumberEx with both bounds at 0: with checkRange, a value that rounds to zero
     * gives defaultValue.
     */
    public static String formatWithSuffix(double d, int fractionDigits, boolean checkRange, String defaultValue) {
        return formatNumberCore(d, false, 1, false, fractionDigits, checkRange, 0.0d, 0.0d, defaultValue);
    }

    //Return addressable image url by given parameters as url query string
    public static String buildOutstandingUrl(Setting setting, Stock stockData) {
        int style = 3;
        if (marketType == 0) {
            style = 3;
        } else if (marketType == 1) {
            style = 4;
        } else if (marketType == 2) {
            style = 6;
        } else if (marketType == 3) {
            style = 5;
        }
        // A string code is used as it is; a numeric code is zero-padded to five digits, so 5
        // becomes 00005.
        String stockCode = stockData.isStockCodeType() ? stockData.getStringExtra("code") : String.format(Locale.US, "%05d", stockData.getIntExtra("code", 0));
        // This address carries no pn colour parameter, and aamarketid defaults to 0 when the stock
        // lacks that extra.
        return Uri.parse("http://wdata.quotes.example/web/outstanding.aspx").buildUpon().appendQueryParameter("symbol", stockCode).appendQueryParameter("aamarketid", stockData.getIntExtra("aa_market_id", 0) + "").appendQueryParameter("style", style + "").appendQueryParameter("lang", AppConstants.languageCodes[setting.getIntExtra("language", 0)]).appendQueryParameter("appversion", "6.58.1").build().toString();
    }

    /**
     * NaN marks unparsable input, including null, because parseDoubleOr catches the exception.
     * Callers test the result with Double.compare or isNaN, since NaN never equals itself.
     */
    public static double parseDoubleOrNaN(String str) {
        return parseDoubleOr(str, Double.NaN);
    }

    public static String formatSigned(double d, boolean showSign, int fractionDigits) {
        return formatNumberCore(d, showSign, 1, false, fractionDigits, false, 0.0d, 0.0d, "");
    }

    /**
     * Returns the page-type numbers the news helpers share: Shanghai and Shenzhen give 2, US gives
     * 4, and every other market from StockCodes.getMarket gives 1. initNewsHeadline and pageTypeOf
     * use the same numbers.
     */
    public static int getPageType(String code) {
        switch (StockCodes.getMarket(code)) {
            case SZ:
            case SH:
                return 2;
            case US:
                return 4;
            default:
                return 1;
        }
    }

    /**
     * Catches every exception, so null and text such as 1,234 (with a comma) both give
     * defaultValue. Double.parseDouble itself tolerates leading and trailing whitespace.
     */
    public static double parseDoubleOr(String str, double defaultValue) {
        try {
            return Double.parseDouble(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    //Format with a thousand/million/billion (or Chinese unit) suffix
    public static String formatLargeNumber(double value, boolean useGrouping, int scale, Context context) {
        Intent settings = MainActivity.settings;
        if (settings != null && settings.getIntExtra("language", 0) == 0) {
            double result;
            result = value / 1E09;
            if (result >= 1.0d) {
                return formatDecimal(result, 1, useGrouping, scale) + context.getString(R.string.billion);
            }
            result = value / 1E06;
            if (result >= 1.0d) {
                return formatDecimal(result, 1, useGrouping, scale) + context.getString(R.string.million);
            }
            result = value / 1000.0d;
            if (result >= 1.0d) {
                return formatDecimal(result, 1, useGrouping, scale) + context.getString(R.string.thousand);
            }
        } else {
            double result2;
            result2 = value / 1E08;
            if (result2 >= 1.0d) {
                return formatDecimal(result2, 1, useGrouping, scale) + context.getString(R.string.yi);
            }
            result2 = value / 1E07;
            if (result2 >= 1.0d) {
                return formatDecimal(result2, 1, useGrouping, scale) + context.getString(R.string.qianwan);
            }
            result2 = value / 1E06;
            if (result2 >= 1.0d) {
                return formatDecimal(result2, 1, useGrouping, scale) + context.getString(R.string.baiwan);
            }
            result2 = value / 10000.0d;
            if (result2 >= 1.0d) {
                return formatDecimal(result2, 1, useGrouping, scale) + context.getString(R.string.wan);
            }
            result2 = value / 1000.0d;
            if (result2 >= 1.0d) {
                return formatDecimal(result2, 1, useGrouping, scale) + context.getString(R.string.qian);
            }
        }
        return formatDecimal(value, 1, useGrouping, scale);
    }

    public static int getDefaultDigits(double d) {
        return 3;
    }

    /**
     * Returns NaN on failure. parseIntSafe and parseLongSafe instead return their type's minimum
     * value as the failure marker.
     */
    public static float parseFloatSafe(String str) {
        try {
            return Float.parseFloat(str);
        } catch (Exception e) {
            return Float.NaN;
        }
    }

    public static String formatNumberOrDefault(double d, boolean useGrouping, int scale, Context context, boolean hideZero) {
        return formatOrDefault(d, useGrouping, scale, context, hideZero, AppConstants.DEFAULT_PLACEHOLDER);
    }

    /**
     * ORs in FLAG_IMMUTABLE, which newer platform releases require on PendingIntents.
     * scheduleNoteAlert and cancelNoteAlert both build their flags through this, so their
     * PendingIntents carry the same flags.
     */
    public static int withImmutableFlag(int flags) {
        return flags | PendingIntent.FLAG_IMMUTABLE;
    }

    /**
     * Integer.MIN_VALUE doubles as the failure marker, so an input of exactly -2147483648 reads
     * the same as bad input. getMarketByCode and parseCode test for that marker.
     */
    public static int parseIntSafe(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * NaN always yields defaultValue, and zero does only when hideZero is set; operator precedence
     * makes the test (hideZero && d is 0) || isNaN(d). Double.compare treats -0.0 as different
     * from 0.0, so -0.0 is formatted rather than hidden.
     */
    public static String formatOrDefault(double d, boolean useGrouping, int scale, Context context, boolean hideZero, String defaultValue) {
        if (hideZero && Double.compare(d, 0.0d) == 0 || Double.isNaN(d)) {
            return defaultValue;
        }
        return formatLargeNumber(d, useGrouping, scale, context);
    }

    public static String getNewsPhotoCacheDir(Context context) {
        return context.getCacheDir().getPath() + File.separator + "news_photos_cache";
    }

    public static long parseLongSafe(String str) {
        try {
            return Long.parseLong(str);
        } catch (Exception e) {
            return Long.MIN_VALUE;
        }
    }

    //Format a number with the given integer and fraction digits
    public static String formatNumber(double d, boolean showSign, int minIntDigits, boolean useGrouping, int minFractionDigits, int maxFractionDigits, boolean checkRange, double lowerBound, double upperBound, String defaultValue) {
        // Locale.US fixes the decimal point and comma grouping whatever the device locale is.
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setGroupingUsed(useGrouping);
        nf.setMinimumIntegerDigits(minIntDigits);
        nf.setMinimumFractionDigits(minFractionDigits);
        nf.setMaximumFractionDigits(maxFractionDigits);
        double scale = maxFractionDigits;
        // The value is rounded half up to maxFractionDigits: 1.23456 with 3 digits becomes
        // round(1234.56) = 1235, then 1.235. NaN rounds to 0, and results past the long range
        // saturate.
        double number = Math.round(d * Math.pow(10.0d, scale)) / Math.pow(10.0d, scale);
        // The range test sees the rounded number, and taking min and max lets the bounds come in
        // either order. With checkRange false, the bounds are ignored.
        if (checkRange && number >= Math.min(lowerBound, upperBound) && number <= Math.max(lowerBound, upperBound)) {
            return defaultValue;
        }
        // A + is added only for a positive rounded value, so 0.0004 at 3 digits, which rounds to
        // 0, gets none. NumberFormat supplies the - for negatives.
        return (showSign && number > 0.0d ? "+" : "") + nf.format(number);
    }

    /**
     * Dots in the news id become underscores, so only the final .jpg reads as an extension. Id a.b
     * with index 2 and suffix _s gives a_b_2_s.jpg inside the news photo cache directory. A null
     * newsId throws.
     */
    public static String getNewsPhotoPath(Context context, String newsId, int index, String suffix) {
        return getNewsPhotoCacheDir(context) + File.separator + newsId.replace(".", "_") + "_" + index + suffix + ".jpg";
    }

    //Retrieve the ads tracking impression by GET request
    public static void requestUrlSilently(Context context, String requestUrl) {
        logDebug("Util", "requestUrl:" + requestUrl);
        // Off Wi-Fi, the system's default proxy host and port are used, with port 80 when the
        // reported port is negative. This includes having no network info, because getNetworkType
        // then returns an empty string.
        String proxyAddress = null;
        int port = 0;
        if (!getNetworkType(context).equals("wifi")) {
            proxyAddress = Proxy.getDefaultHost();
            port = Proxy.getDefaultPort();
            if (port < 0) {
                port = 80;
            }
        }
        HttpURLConnection conn;
        try {
            URL url = new URL(requestUrl);
            // A null or empty proxy host means a direct connection.
            if (proxyAddress == null || proxyAddress.length() <= 0) {
                conn = (HttpURLConnection) url.openConnection();
            } else {
                java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyAddress, port));
                conn = (HttpURLConnection) url.openConnection(proxy);
            }
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            // The cookie stored by PreferenceStore is sent with the request.
            conn.setRequestProperty("Cookie", PreferenceStore.getCookie(context));
            conn.setInstanceFollowRedirects(true);
            // setFollowRedirects is a static HttpURLConnection setting, so this call turns
            // redirect following on for every connection created afterwards in the process, not
            // just this one.
            HttpURLConnection.setFollowRedirects(true);
            // Reading a single character makes the request go out. The rest of the response is
            // ignored, and any failure is only passed to logException.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            reader.read();
            reader.close();
        } catch (Exception e) {
            logException(e);
        }
    }

    //Negative fraction digits select the digit count by magnitude; -2 means no minimum
    public static String formatNumberCore(double d, boolean showSign, int minIntDigits, boolean useGrouping, int fractionDigits, boolean checkRange, double lowerBound, double upperBound, String defaultValue) {
        // The negative codes are checked from the most negative. -10000 or below uses
        // getDigitsSmall, -100 or below getDigitsByMagnitude, -10 or below getDigitsLarge (the
        // same result), -5 or below getDigitsMedium, and -1 to -4 getDigitsForMagnitude. For
        // 5,000, code -100 gives 2 fraction digits and code -5 gives 1.
        int maxFractionDigits;
        if (fractionDigits < 0) {
            maxFractionDigits = fractionDigits <= -10000 ? getDigitsSmall(d) : fractionDigits <= -100 ? getDigitsByMagnitude(d) : fractionDigits <= -10 ? getDigitsLarge(d) : fractionDigits <= -5 ? getDigitsMedium(d) : getDigitsForMagnitude(d);
        } else {
            maxFractionDigits = fractionDigits;
        }
        // Once the maximum is chosen, the minimum becomes 0 for -2, so trailing zeros drop, and
        // equals the maximum for every other negative code. For 12.5, code -1 prints 12.500 while
        // -2 prints 12.5.
        if (fractionDigits == -2) {
            fractionDigits = 0;
        } else if (fractionDigits < 0) {
            fractionDigits = maxFractionDigits;
        }
        return formatNumber(d, showSign, minIntDigits, useGrouping, fractionDigits, maxFractionDigits, checkRange, lowerBound, upperBound, defaultValue);
    }

    //Create a info dialog to show a standard message for one button
    public static Dialog createInfoDialog(Context context, String headerText, InfoDialogType infoType, String description, String buttonText, View.OnClickListener confirmClick) {
        // The dialog is built but not shown, so the caller shows it. The confirm button asks the
        // dialog to dismiss before it calls confirmClick.
        final Dialog infoDialog = new Dialog(context, R.style.AddPortfolioDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.popup_styled_message_box_2, null);
        TextView okButton = (TextView) view.findViewById(R.id.button_popup_confirm);
        okButton.setOnClickListener(v -> {
            infoDialog.dismiss();
            if (confirmClick != null) {
                confirmClick.onClick(v);
            }
        });
        // A null buttonText keeps the layout's own label, and a null header hides the title view.
        if (buttonText != null) {
            okButton.setText(buttonText);
        }
        TextView titleView = (TextView) view.findViewById(R.id.text_view_title);
        if (titleView != null) {
            if (headerText != null) {
                titleView.setText(headerText);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
        // MONEY_INFO fills and shows three header/text pairs, BLOCK_TRADE two and AACLOUD one.
        // GENERAL leaves every pair as the layout defines it.
        TextView header1 = (TextView) view.findViewById(R.id.text_view_header_1);
        TextView text1 = (TextView) view.findViewById(R.id.text_view_text_1);
        TextView header2 = (TextView) view.findViewById(R.id.text_view_header_2);
        TextView text2 = (TextView) view.findViewById(R.id.text_view_text_2);
        TextView header3 = (TextView) view.findViewById(R.id.text_view_header_3);
        TextView text3 = (TextView) view.findViewById(R.id.text_view_text_3);
        switch (infoType) {
            case MONEY_INFO:
                header1.setText(R.string.money_flow_info_header1);
                text1.setText(R.string.money_flow_info_text1);
                header2.setText(R.string.money_flow_info_header2);
                text2.setText(R.string.money_flow_info_text2);
                header3.setText(R.string.money_flow_info_header3);
                text3.setText(R.string.money_flow_info_text3);
                header1.setVisibility(View.VISIBLE);
                text1.setVisibility(View.VISIBLE);
                header2.setVisibility(View.VISIBLE);
                text2.setVisibility(View.VISIBLE);
                header3.setVisibility(View.VISIBLE);
                text3.setVisibility(View.VISIBLE);
                break;
            case BLOCK_TRADE:
                header1.setText(R.string.block_trade_info_header1);
                text1.setText(R.string.block_trade_info_text1);
                header2.setText(R.string.block_trade_info_header2);
                text2.setText(R.string.block_trade_info_text2);
                header1.setVisibility(View.VISIBLE);
                text1.setVisibility(View.VISIBLE);
                header2.setVisibility(View.VISIBLE);
                text2.setVisibility(View.VISIBLE);
                break;
            case AACLOUD:
                header1.setText(R.string.setting_aa_cloud_backup_info_header);
                text1.setText(R.string.setting_aa_cloud_backup_info_text);
                header1.setVisibility(View.VISIBLE);
                text1.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        TextView descView = (TextView) view.findViewById(R.id.text_view_desc);
        if (descView != null) {
            if (description != null) {
                descView.setVisibility(View.VISIBLE);
                // The description is parsed as HTML, so tags in it render as formatting.
                descView.setText(Html.fromHtml(description));
            } else {
                descView.setVisibility(View.GONE);
            }
        }
        infoDialog.setContentView(view);
        return infoDialog;
    }

    //Shrink the text size until the text fits the view width
    public static void fitTextSize(TextView tv, float desiredTextSize) {
        // This only has an effect after layout. With a measured width of zero or less, or with
        // empty text, the size is left unchanged.
        if (tv != null) {
            String text = tv.getText().toString();
            if (text != null && !text.equals("")) {
                int availableWidth = tv.getMeasuredWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
                if (availableWidth > 0) {
                    Paint textPaint = new TextPaint(tv.getPaint());
                    textPaint.setTextSize(desiredTextSize);
                    float textWidth = textPaint.measureText(text, 0, text.length());
                    // Each round shrinks the size by 5 percent. Text 30 percent too wide at 20px
                    // needs six rounds, because 0.95 to the sixth power is about 0.735. The result
                    // is applied in pixels, so desiredTextSize is a pixel value too.
                    while (textWidth > availableWidth) {
                        textPaint.setTextSize(textPaint.getTextSize() * 0.95f);
                        textWidth = textPaint.measureText(text, 0, text.length());
                    }
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPaint.getTextSize());
                }
            }
        }
    }

    public static String formatSimple(double d, boolean showSign, int fractionDigits, boolean checkRange, String defaultValue) {
        return formatNumberCore(d, showSign, 1, false, fractionDigits, checkRange, 0.0d, 0.0d, defaultValue);
    }

    /**
     * The sign is ignored and the boundaries are inclusive on the small side. 100 gets 3 digits,
     * 100.01 gets 2, 1000 gets 2 and 1000.5 gets 1. NaN fails both tests and gets 1.
     */
    public static int getDigitsForMagnitude(double d) {
        double value = Math.abs(d);
        if (value <= 100.0d) {
            return 3;
        }
        if (value <= 1000.0d) {
            return 2;
        }
        return 1;
    }

    //Apply the locale for the given language setting and return a context using it
    public static Context createLocaleContext(Context context, int language) {
        // Language 1 selects Simplified Chinese, 2 Traditional Chinese, and any other value US
        // English.
        Locale locale;
        if (language == 1) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language == 2) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else {
            locale = Locale.US;
        }
        // Locale.setDefault changes the process-wide default, which number and date formatting
        // without an explicit locale then use.
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        // The configuration from getResources() is changed in place and pushed back with
        // updateConfiguration, so this context's resources switch as well. The context returned by
        // createConfigurationContext carries the new locale for the caller.
        configuration.setLocales(new LocaleList(locale));
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }

    /**
     * Empty text and values equal to zero give an empty string. Other values go through
     * formatDecimalPattern with grouping and no fraction, which truncates toward zero: 1234.99
     * gives 1,234.
     */
    public static String formatWholeNumber(String value) {
        if (!TextUtils.isEmpty(value) && !"0".equals(value) && Double.compare(parseDoubleOrNaN(value), 0.0d) != 0) {
            return formatDecimalPattern("" + Double.parseDouble(value), "#,##0");
        }
        return "";
    }

    public static int getDigitsLarge(double d) {
        return getDigitsByMagnitude(d);
    }

    /**
     * setTheme affects views inflated after the call. Theme numbers match marketType: 1 Dark, 2
     * Female, 3 Male, and anything else Default.
     */
    public static void applyTheme(Context context, int theme) {
        if (theme == 1) {
            context.setTheme(R.style.Theme_Dark);
        } else if (theme == 2) {
            context.setTheme(R.style.Theme_Female);
        } else if (theme == 3) {
            context.setTheme(R.style.Theme_Male);
        } else {
            context.setTheme(R.style.Theme_Default);
        }
    }

    /**
     * Values below 1000 print as whole numbers with grouping, so 999.6 rounds up to 1,000 without
     * a K, while 1,500 gives 1.5K.
     */
    public static String formatAmount(double d) {
        return formatAbbrev(d, 0);
    }

    /**
     * 4 fraction digits below 10 in magnitude and 2 from 10 up; NaN gets 4.
     */
    public static int getDigitsSmall(double d) {
        return Math.abs(d) >= 10.0d ? 2 : 4;
    }

    /**
     * Picks the palette entries for the current marketType and hands them to setColorByChange,
     * which resolves them as colour resources.
     */
    public static void setChangeColor(Resources resources, TextView field, float data) {
        setColorByChange(resources, field, data, ThemeResourceSets.SET_PALETTE_8_R[marketType], ThemeResourceSets.SET_PALETTE_8_G[marketType], ThemeResourceSets.SET_PALETTE_8_S[marketType]);
    }

    //Convert number to abbreviated form, e.g. 12345 to 12.345K
    public static String formatAbbrev(double value, int digits) {
        // The K branch keeps at most one fraction digit and the M and B branches three, with no
        // minimum. 12,345 gives 12.3K and 2,500,000 gives 2.5M.
        double valueFormat = value / 1E09;
        if (valueFormat >= 1.0d) {
            return formatNumber(valueFormat, false, 0, true, 0, 3, false, 0.0d, 0.0d, "") + "B";
        }
        valueFormat = value / 1E06;
        if (valueFormat >= 1.0d) {
            return formatNumber(valueFormat, false, 0, true, 0, 3, false, 0.0d, 0.0d, "") + "M";
        }
        valueFormat = value / 1000.0d;
        if (valueFormat >= 1.0d) {
            return formatNumber(valueFormat, false, 0, true, 0, 1, false, 0.0d, 0.0d, "") + "K";
        }
        // Values under 1000, and every negative value (its quotients never reach 1), land here,
        // with digits as the maximum fraction count.
        return formatNumber(value, false, 0, true, 0, digits, false, 0.0d, 0.0d, "");
    }

    /**
     * Under 10 gives 3, 10 to 100 inclusive gives 2, and above 100 gives 1; NaN gets 1.
     */
    public static int getDigitsMedium(double d) {
        double value = Math.abs(d);
        if (value < 10.0d) {
            return 3;
        }
        if (value <= 100.0d) {
            return 2;
        }
        return 1;
    }

    /**
     * NaN takes the neutral colour3. Otherwise the change is first multiplied by colorSign, so
     * with colorSign -1 a rise gets colour2 and a fall colour1. A result of exactly zero stays
     * neutral, as does every value when colorSign is 0.
     */
    public static void setColorByChange(Resources resources, TextView field, float dataInfo, int color1, int color2, int color3) {
        if (Float.isNaN(dataInfo)) {
            field.setTextColor(resources.getColor(color3));
            return;
        }
        dataInfo *= (float) colorSign;
        if (dataInfo > 0.0f) {
            field.setTextColor(resources.getColor(color1));
        } else if (dataInfo < 0.0f) {
            field.setTextColor(resources.getColor(color2));
        } else {
            field.setTextColor(resources.getColor(color3));
        }
    }

    //Add HTML color tag to style a separator between two strings
    public static Spanned joinHtml(String firstText, String secondText) {
        // Both strings are parsed as HTML too, so tags or entities in them render rather than
        // appearing literally.
        return Html.fromHtml(firstText + " <font color='#66404040'>|</font> " + secondText);
    }

    /**
     * 0 digits from 100,000 up, 1 from 10,000, 2 from 1,000, and 3 otherwise. 12,345.678 therefore
     * prints with one fraction digit.
     */
    public static int getDigitsByMagnitude(double d) {
        double value = Math.abs(d);
        if (value >= 100000.0d) {
            return 0;
        }
        if (value >= 10000.0d) {
            return 1;
        }
        if (value >= 1000.0d) {
            return 2;
        }
        return 3;
    }

    /**
     * Applies the same sign rule as setColorByChange, but the ThemeResourceSets entries here go
     * straight to setTextColor as colour values rather than being resolved through resources.
     */
    public static void setChangeTextColor(Resources resources, TextView field, float data) {
        if (Float.isNaN(data)) {
            field.setTextColor(ThemeResourceSets.SET_PALETTE_COLOR[marketType]);
            return;
        }
        data *= (float) colorSign;
        if (data > 0.0f) {
            field.setTextColor(ThemeResourceSets.COLOR_ARRAY_FLOST[marketType]);
        } else if (data < 0.0f) {
            field.setTextColor(ThemeResourceSets.COLOR_ARRAY_FLOST2[marketType]);
        } else {
            field.setTextColor(ThemeResourceSets.SET_PALETTE_COLOR[marketType]);
        }
    }

    //Convert number string to a shortened form with thousand/million/billion suffix
    public static String formatLargeString(String value, Context context) {
        // A negative value returns an empty string.
        if (!value.isEmpty()) {
            double value2 = Double.parseDouble(value);
            if (value2 >= 0.0d) {
                // Quotients are truncated, not rounded, to at most three places: 1,234,567 gives
                // 1.234 plus the million string.
                double result = value2 / 1E09;
                if (result >= 1.0d) {
                    return formatDecimalPattern(result + "", "#.###") + context.getString(R.string.billion);
                }
                result = value2 / 1E06;
                if (result >= 1.0d) {
                    return formatDecimalPattern(result + "", "#.###") + context.getString(R.string.million);
                }
                result = value2 / 1000.0d;
                if (result >= 1.0d) {
                    return formatDecimalPattern(result + "", "#.###") + context.getString(R.string.thousand);
                }
                // Values from 100 to 999 keep two places and smaller ones three; the 0.### pattern
                // keeps a leading zero. 123.456 gives 123.45 and 0.5 gives 0.5.
                if (value2 / 100.0d >= 1.0d) {
                    return formatDecimalPattern(value2 + "", "#.##");
                }
                return formatDecimalPattern(value2 + "", "0.###");
            }
        }
        return "";
    }

    //Return addressable image url by given parameters as url query string
    public static String buildMiniChartUrlForCode(boolean hasRealTimeData, Setting setting, int stockCode) {
        // The numeric code is zero-padded to five digits before the URL is built.
        return buildMiniChartUrl(hasRealTimeData, setting, String.format(Locale.US, "%05d", stockCode));
    }

    //Set alarm for the note notification at its alert time
    public static void scheduleNoteAlert(Context context, NewsArticle content) {
        // The receiver gets the note's id, title and content. A non-empty author field is
        // Base64-decoded and sent as the thumbnail bytes, and text that is not valid Base64 throws
        // IllegalArgumentException here.
        Intent intent = new Intent(context, NoteAlertReceiver.class);
        intent.putExtra("NOTE_ALERT_ID", content.getNewsId());
        intent.putExtra("NOTE_ALERT_TITLE", content.getTitle());
        intent.putExtra("NOTE_ALERT_CONTENT", content.getContent());
        if (content.getAuthor() != null && !content.getAuthor().isEmpty()) {
            intent.putExtra("NOTE_ALERT_THUMBNAIL", Base64.decode(content.getAuthor(), Base64.DEFAULT));
        }
        intent.setAction("TIMER_START_UP");
        // The note's status is the PendingIntent request code. With FLAG_UPDATE_CURRENT,
        // scheduling again with the same status replaces the earlier extras, and cancelNoteAlert
        // must match the same status, action and receiver. Alarm type 0 is RTC_WAKEUP, so the
        // publish date's wall-clock time is the trigger.
        PendingIntent sender = PendingIntent.getBroadcast(context, content.getStatus(), intent, withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(0, content.getPublishDate().getTime(), sender);
    }

    /**
     * Empty text, "0" and anything that parses to zero, such as 0.00, give an empty string;
     * everything else is shortened by formatLargeString.
     */
    public static String formatValueOrEmpty(String value, Context context) {
        return (TextUtils.isEmpty(value) || "0".equals(value) || Double.compare(parseDoubleOrNaN(value), 0.0d) == 0) ? "" : formatLargeString(value, context);
    }

    //Return addressable image url by given parameters as url query string
    public static String buildMiniChartUrl(boolean hasRealTimeData, Setting setting, String stockCode) {
        int style = 3;
        if (marketType == 0) {
            style = 3;
        } else if (marketType == 1) {
            style = 4;
        } else if (marketType == 2) {
            style = 6;
        } else if (marketType == 3) {
            style = 5;
        }
        // real is 0 when real-time data is available and 1 otherwise, the inverse of the flag.
        return Uri.parse("http://wdata.quotes.example/web/minichart.aspx").buildUpon().appendQueryParameter("symbol", stockCode).appendQueryParameter("lang", AppConstants.languageCodes[setting.getIntExtra("language", 0)]).appendQueryParameter("style", style + "").appendQueryParameter("real", hasRealTimeData ? "0" : "1").appendQueryParameter("appversion", "6.58.1").build().toString();
    }

    //Create a info dialog with input field for user to input short string
    public static Dialog showInputDialog(Context context, String headerText, String hint, String confirmText, String closeText, ValueCallback<String> inputListener) {
        // The field starts empty, and createInputDialog supplies the button behaviour.
        return createInputDialog(context, headerText, null, hint, confirmText, closeText, inputListener);
    }

    /**
     * Uses three bands by magnitude, each truncating toward zero through formatDecimalPattern.
     * 1000 or more either way keeps one place with no grouping (1234.56 gives 1234.5). From 100 up
     * to 1000 it keeps two, and under 100 it keeps three (12.3456 gives 12.345). Empty text gives
     * an empty string.
     */
    public static String formatPrice(String priceStr) {
        if (!priceStr.isEmpty()) {
            double price = Double.parseDouble(priceStr);
            if (!(price >= 1000.0d) && !(price <= -1000.0d)) {
                if ((price >= 100.0d && price < 1000.0d) || (price <= -100.0d && price > -1000.0d)) {
                    return formatDecimalPattern(price + "", "0.00");
                }
                if (!(price < 100.0d) && !(price > -100.0d)) {
                    return priceStr;
                }
                return formatDecimalPattern(price + "", "0.000");
            }
            return formatDecimalPattern(price + "", "#.0");
        }
        return "";
    }

    //Return addressable image url by given parameters as url query string
    public static String buildAnalysisChartUrlForCode(boolean hasRealTimeData, Setting setting, int stockCode) {
        return buildAnalysisChartUrl(hasRealTimeData, setting, String.format(Locale.US, "%05d", stockCode));
    }

    //Create a info dialog with input field for user to input short string
    public static Dialog createInputDialog(Context context, String title, String text, String hint, String confirmBtnText, String closeBtnText, final ValueCallback<String> inputListener) {
        // The dialog is returned without being shown.
        final Dialog inputDialog = new Dialog(context, R.style.AddPortfolioDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.popup_input_dialog, null);
        final EditText input = (EditText) layout.findViewById(R.id.edit_text_input);
        if (text != null) {
            input.setText(text);
        }
        if (hint != null) {
            input.setHint(hint);
        }
        TextView tvTitle = (TextView) layout.findViewById(R.id.text_view_title);
        if (tvTitle != null) {
            if (title != null) {
                tvTitle.setText(title);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
        }
        TextView button1 = (TextView) layout.findViewById(R.id.button_left);
        if (button1 != null) {
            if (closeBtnText != null) {
                button1.setText(closeBtnText);
            }
            // The left button only dismisses, and no callback runs on cancel.
            button1.setOnClickListener(v -> inputDialog.dismiss());
        }
        final TextView button2 = (TextView) layout.findViewById(R.id.button_right);
        if (button2 != null) {
            if (confirmBtnText != null) {
                button2.setText(confirmBtnText);
            }
            button2.setOnClickListener(v -> {
                inputDialog.dismiss();
                if (inputListener != null) {
                    inputListener.onReceiveValue(input.getText().toString());
                }
            });
        }
        // The watcher fires only on edits, so initial text set above does not change the confirm
        // button's state. Once the field is emptied, confirm is disabled until text is typed
        // again.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                button2.setEnabled(s.length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });
        inputDialog.setContentView(layout);
        return inputDialog;
    }

    /**
     * Empty text, "0" and values equal to zero give an empty string, as in formatValueOrEmpty,
     * before the banded formatPrice.
     */
    public static String formatPriceOrEmpty(String priceStr) {
        if (!TextUtils.isEmpty(priceStr) && !"0".equals(priceStr) && Double.compare(parseDoubleOrNaN(priceStr), 0.0d) != 0) {
            return formatPrice(priceStr);
        }
        return "";
    }

    //Return addressable image url by given parameters as url query string
    public static String buildAnalysisChartUrl(boolean hasRealTimeData, Setting setting, String stockCode) {
        int style = 3;
        if (marketType == 0) {
            style = 3;
        } else if (marketType == 1) {
            style = 4;
        } else if (marketType == 2) {
            style = 6;
        } else if (marketType == 3) {
            style = 5;
        }
        // Adds type=both, and real again carries the inverted real-time flag.
        return Uri.parse("http://wdata.quotes.example/web/analysis-charts.aspx").buildUpon().appendQueryParameter("symbol", stockCode).appendQueryParameter("type", "both").appendQueryParameter("lang", AppConstants.languageCodes[setting.getIntExtra("language", 0)]).appendQueryParameter("style", style + "").appendQueryParameter("real", hasRealTimeData ? "0" : "1").appendQueryParameter("appversion", "6.58.1").build().toString();
    }

    //Create a message dialog with a single close button
    public static Dialog createMessageDialog(Context context, String title, String closeBtnText, View.OnClickListener confirmClick) {
        // A null closeBtnText falls back to the close string resource. The dialog is returned
        // without being shown.
        final Dialog messageDialog = new Dialog(context, R.style.AddPortfolioDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.popup_styled_message_box_2, null);
        TextView okButton = (TextView) view.findViewById(R.id.button_popup_confirm);
        okButton.setOnClickListener(v -> {
            messageDialog.dismiss();
            if (confirmClick != null) {
                confirmClick.onClick(v);
            }
        });
        if (closeBtnText != null) {
            okButton.setText(closeBtnText);
        } else {
            okButton.setText(R.string.close);
        }
        TextView titleView = (TextView) view.findViewById(R.id.text_view_title);
        if (titleView != null) {
            if (title != null) {
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
        messageDialog.setContentView(view);
        return messageDialog;
    }

    /**
     * Shorthand for formatStockFieldFull that hides zero and NaN values, adds no +, keeps the
     * sign, and shows DEFAULT_PLACEHOLDER for hidden values.
     */
    public static String formatStockValue(Stock stockData, String field, int digits, boolean appendPercent) {
        return formatStockFieldFull(stockData, field, digits, true, true, false, true, appendPercent, AppConstants.DEFAULT_PLACEHOLDER);
    }

    /**
     * Returns width at index 0 and height at index 1, in pixels. It tries three sources in turn
     * and moves on only while a dimension is still zero: Display.getSize, then getMetrics, then
     * getWidth and getHeight.
     */
    public static int[] getScreenSize(Context context) {
        int[] size = {0, 0};
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        size[0] = point.x;
        size[1] = point.y;
        if (!isValidSize(size)) {
            DisplayMetrics metrics = new DisplayMetrics();
            defaultDisplay.getMetrics(metrics);
            size[0] = metrics.widthPixels;
            size[1] = metrics.heightPixels;
        }
        if (!isValidSize(size)) {
            size[0] = defaultDisplay.getWidth();
            size[1] = defaultDisplay.getHeight();
        }
        return size;
    }

    /**
     * Shows a MessageAlertDialog fragment under the tag SuccessFailDialog; a null listener is not
     * passed on.
     */
    public static void showSuccessFailDialog(FragmentManager manager, String message, boolean showCancel, String confirmText, String cancelText, MessageAlertDialog.AlertListener listener) {
        MessageAlertDialog dialog = new MessageAlertDialog();
        dialog.setMessage(message, showCancel, confirmText, cancelText);
        if (listener != null) {
            dialog.setListener(listener);
        }
        dialog.show(manager, "SuccessFailDialog");
    }

    public static String formatStockField(Stock stockData, String field, int digits, boolean appendPercent, String safeValue) {
        return formatStockFieldFull(stockData, field, digits, true, true, false, true, appendPercent, safeValue);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. An id of 0 means not found and
     * gives 0 instead of throwing.
     */
    public static int getStatusBarHeight(Context context) {
        int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            return context.getResources().getDimensionPixelSize(identifier);
        }
        return 0;
    }

    //Create and show a dialog with two buttons
    public static Dialog createTwoButtonDialog(Context context, String title, String message, String button1Text, View.OnClickListener button1Click, String button2Text, View.OnClickListener button2Click) {
        // Unlike the other builders, this one shows the dialog before returning it. A null title,
        // message or button text hides that view. Each button asks for dismissal before calling
        // its listener.
        final Dialog twoButtonDialog = new Dialog(context, R.style.AddPortfolioDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.popup_message_dialog_two_button, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.text_view_title);
        TextView tvMsg = (TextView) view.findViewById(R.id.text_view_msg);
        TextView button1 = (TextView) view.findViewById(R.id.button_left);
        TextView button2 = (TextView) view.findViewById(R.id.button_right);
        if (title == null && TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        if (message == null && TextUtils.isEmpty(message)) {
            tvMsg.setVisibility(View.GONE);
        } else {
            tvMsg.setText(message);
        }
        if (button1Text == null && TextUtils.isEmpty(button1Text)) {
            button1.setVisibility(View.GONE);
        } else {
            button1.setText(button1Text);
            button1.setOnClickListener(v -> {
                twoButtonDialog.dismiss();
                if (button1Click != null) {
                    button1Click.onClick(v);
                }
            });
        }
        if (button2Text == null && TextUtils.isEmpty(button2Text)) {
            button2.setVisibility(View.GONE);
        } else {
            button2.setText(button2Text);
            button2.setOnClickListener(v -> {
                twoButtonDialog.dismiss();
                if (button2Click != null) {
                    button2Click.onClick(v);
                }
            });
        }
        twoButtonDialog.setContentView(view);
        twoButtonDialog.show();
        return twoButtonDialog;
    }

    //Format a stock's numeric field, preferring the raw string when it has more than 4 decimals
    public static String formatStockFieldFull(Stock stockData, String propertyName, int digits, boolean skipZero, boolean skipNaN, boolean showPlus, boolean keepSign, boolean appendPercent, String safeValue) {
        // A missing stock or field returns safeValue. NaN is hidden only with skipNaN and zero
        // only with skipZero, and keepSign false formats the absolute value.
        if (stockData != null && stockData.hasExtra(propertyName)) {
            float num = stockData.getFloatExtra(propertyName, 0.0f);
            if ((!skipNaN || !Float.isNaN(num)) && (!skipZero || Float.compare(num, 0.0f) != 0)) {
                float value = keepSign ? num : Math.abs(num);
                String percent = appendPercent ? "%" : "";
                // A raw:-prefixed string extra wins when it has more than four decimal places. A
                // raw 0.00012, with five places, is returned as written plus the percent sign,
                // keeping precision the float would lose.
                if (stockData.hasExtra("raw:" + propertyName)) {
                    String raw = stockData.getStringExtra("raw:" + propertyName);
                    if (countDecimalPlaces(raw) > 4) {
                        return raw + percent;
                    }
                }
                String stockCode = stockData.getStringExtra("code");
                // The + follows the original sign, so with keepSign false a positive value still
                // gets + when showPlus is set.
                String sign = num > 0.0f && showPlus ? "+" : "";
                // A stock without a string code has its integer code turned into a full code
                // first. For Hong Kong stocks, the listed price fields go through formatFloat with
                // magnitude-based digits and ignore the digits argument. Other fields and markets
                // use grouped formatDecimal with digits.
                if (StockCodes.isHongKongCode(stockCode == null ? StockCodes.toFullCode("" + stockData.getIntExtra("code", 0)) : stockCode)) {
                    switch (propertyName) {
                        case "change":
                        case "_1_month_low":
                        case "52_week_high":
                        case "_1_month_high":
                        case "prev_close":
                        case "low":
                        case "high":
                        case "last":
                        case "open":
                        case "52_week_low":
                            return sign + FormatUtilsKt.formatFloat(value, getDigitsForMagnitude(value), 3, skipZero, true, true, safeValue) + percent;
                        default:
                            break;
                    }
                }
                return sign + formatDecimal(value, 1, true, digits) + percent;
            }
        }
        return safeValue;
    }

    /**
     * Shanghai and Shenzhen read the CN broker preference, US the US one, and every other market
     * the HK one.
     */
    public static String getBrokerValue(Context context, StockCodes.Market exchange) {
        switch (exchange) {
            case SZ:
            case SH:
                return BrokerPrefs.getCnBroker(context);
            case US:
                return BrokerPrefs.getUsBroker(context);
            default:
                return BrokerPrefs.getHkBroker(context);
        }
    }

    //Open installed application or lead user to app market
    public static void openAppOrStore(Activity context, String appName, String packageName) {
        // -1 tells openAppOrMarket to use startActivity rather than startActivityForResult.
        openAppOrMarket(context, appName, packageName, -1);
    }

    /**
     * Grouped, with 3 fraction digits below 100 in magnitude and 2 from 100 up: 99.5 gives 99.500
     * and 1234.5 gives 1,234.50.
     */
    public static String formatWithSimpleDigits(double d) {
        return formatNumberCore(d, false, 1, true, getDigitsSimple(d), false, 0.0d, 0.0d, "");
    }

    /**
     * Matching is case-sensitive, so us falls through to the HK broker.
     */
    public static String getBrokerValueByMarket(Context context, String market) {
        switch (market) {
            case "US":
                return BrokerPrefs.getUsBroker(context);
            case "CN":
                return BrokerPrefs.getCnBroker(context);
            default:
                return BrokerPrefs.getHkBroker(context);
        }
    }

    //Open installed application or lead user to app market
    public static void openAppOrMarket(Activity context, String appName, String packageName, int requestCode) {
        try {
            // getPackageInfo throws when the package is absent, which jumps to the catch and opens
            // the store page instead. A failure to launch the app also ends in that fallback.
            if (packageName != null) {
                context.getPackageManager().getPackageInfo(packageName, 0);
            }
            logDebug("Util", "openApp:" + appName);
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (requestCode == -1) {
                context.startActivity(intent);
            } else {
                context.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            logException(e);
            if (packageName != null) {
                // The market: URI needs an app to handle it; if none does, the exception is
                // swallowed and nothing opens.
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent intent2 = new Intent("android.intent.action.VIEW", uri);
                try {
                    if (requestCode == -1) {
                        context.startActivity(intent2);
                    } else {
                        context.startActivityForResult(intent2, requestCode);
                    }
                } catch (Exception e2) {
                }
            }
        }
    }

    //Get the network type ("wifi" or the mobile network's extra info)
    public static String getNetworkType(Context context) {
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                // The type name is compared with wifi ignoring case. For any other network the
                // extra info is returned, or an empty string when there is none, there is no
                // active network, or anything throws.
                return activeNetworkInfo.getTypeName().toLowerCase().equals("wifi") ? "wifi" : activeNetworkInfo.getExtraInfo() == null ? "" : activeNetworkInfo.getExtraInfo();
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns zero on any failure, so formatDecimalPattern prints unparsable text as 0.
     */
    public static double parseDoubleSafeZero(String str) {
        try {
            return Double.parseDouble(str);
        } catch (Exception e) {
            return 0.0d;
        }
    }

    //Report the chart page opened from a chart image url
    public static void openChartInBrowser(MainActivity activity, int stockId, String stockCode, String urlFormat) {
        // Only the four chart page addresses built in this class are recognised, by prefix. Each
        // maps to a suffix appended to the activity's base URL and the stock code before
        // reporting, and any other URL reports nothing.
        if (activity != null) {
            String mailTo = null;
            if (urlFormat.startsWith("http://wdata.quotes.example/web/analysis-charts.aspx")) {
                mailTo = "_moneyflow";
            } else if (urlFormat.startsWith("http://wdata.quotes.example/web/minichart.aspx")) {
                mailTo = "_minichart";
            } else if (urlFormat.startsWith("http://wdata.quotes.example/web/outstanding.aspx")) {
                mailTo = "_outstanding";
            } else if (urlFormat.startsWith("http://wdata.quotes.example/web/hist-perform.aspx")) {
                mailTo = "_performance";
            }
            if (!Strings.isNullOrEmptyString(mailTo)) {
                activity.reportEvent(activity.getBaseUrl(activity.hasFullAccess(), stockId) + stockCode + mailTo);
            }
        }
    }

    public static String getAdData(Context context, String url) throws Exception {
        return requestAdData(context, url, false);
    }

    /**
     * The test reduces to: magnitude under 100 gives 3 digits, otherwise 2. NaN fails every
     * comparison and gets 3.
     */
    public static int getDigitsSimple(double d) {
        if (!(d >= 1000.0d) && !(d <= -1000.0d) && !(d >= 100.0d) && !(d <= -100.0d)) {
            return 3;
        }
        return 2;
    }

    public static void openStockById(Context context, int stockCode) {
        openStock(context, "" + stockCode);
    }

    /**
     * Sends a GET with a 5-second connect timeout. A non-200 status reads the error stream instead
     * of throwing, so the server's error body comes back as the result. Lines are rejoined with
     * newlines and the whole text is trimmed.
     */
    public static String requestAdData(Context context, String url, boolean unused) throws Exception {
        logDebug("Util", "[getAdData] " + url);
        URL requestUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(5000);
        connection.setRequestProperty("Accept-Encoding", "gzip");
        connection.setRequestProperty("Accept-Charset", "utf-8");
        connection.setRequestProperty("User-agent", System.getProperty("http.agent"));
        connection.connect();
        StringBuilder builder = new StringBuilder();
        InputStream stream = null;
        try {
            int responseCode = connection.getResponseCode();
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                stream = new GZIPInputStream(responseCode == 200 ? connection.getInputStream() : connection.getErrorStream());
            } else if (responseCode == 200) {
                stream = connection.getInputStream();
            } else {
                stream = connection.getErrorStream();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            // Opening the stream has already followed redirects, so a final host different from
            // the requested one is rejected before reading.
            if (!requestUrl.getHost().equals(connection.getURL().getHost())) {
                throw new IOException("Connection redirected.");
            }
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
        } finally {
            connection.disconnect();
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
        return builder.toString().trim();
    }

    //Post the JSON message as a form parameter and return the response body
    public static String getUserPrefResponse(String url, JSONObject message) throws Exception {
        // The request body is message= followed by the JSON text, written in the platform default
        // charset. The response is handled as in requestAdData, including reading the error stream
        // for non-200 statuses.
        logDebug("Util", "getUserPrefResponse in:" + message.toString());
        URL requestUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(8000);
        connection.setRequestProperty("Accept-Encoding", "gzip");
        connection.setRequestProperty("Accept-Charset", "utf-8");
        connection.setRequestProperty("User-agent", System.getProperty("http.agent"));
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setDoOutput(true);
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
        writer.write("message=" + message.toString());
        writer.flush();
        writer.close();
        StringBuilder builder = new StringBuilder();
        try {
            int responseCode = connection.getResponseCode();
            InputStream stream = "gzip".equalsIgnoreCase(connection.getContentEncoding())
                    ? new GZIPInputStream(responseCode == 200 ? connection.getInputStream() : connection.getErrorStream())
                    : responseCode == 200 ? connection.getInputStream() : connection.getErrorStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            if (!requestUrl.getHost().equals(connection.getURL().getHost())) {
                throw new IOException("Connection redirected.");
            }
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
        } finally {
            connection.disconnect();
        }
        logDebug("Util", "getUserPrefResponse out:" + builder.toString().trim());
        return builder.toString().trim();
    }

    /**
     * Only records the code, in full form, as the chart's last symbol.
     */
    public static void openStock(Context context, String stockCode) {
        ChartSettings.saveLastSymbol(context, StockCodes.toFullCode(stockCode));
    }

    //Return 6 when only Huawei Mobile Services are available, otherwise 3
    public static int getMessagingServiceType(Context context) {
        // Both availability checks report success as 0. Any Google Play services status other than
        // success therefore counts as unavailable, including one the user could repair.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != 0
                && HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == 0) {
            return 6;
        }
        return 3;
    }

    /**
     * The same marketType-to-style mapping the URL builders inline: 1→4, 2→6, 3→5, anything else
     * 3.
     */
    public static int getChartStyle() {
        if (marketType == 1) {
            return 4;
        }
        if (marketType == 2) {
            return 6;
        }
        if (marketType == 3) {
            return 5;
        }
        return 3;
    }

    //Compare dotted version strings; returns 1, -1 or 0
    public static int compareVersion(String version1, String version2) {
        // Parts compare as integers and missing parts count as 0. So 1.2 equals 1.2.0, and 1.10 is
        // greater than 1.9. Any parse failure, such as a part like 2b, returns 0, the same as
        // equal.
        try {
            TokenReader first = TokenizerFactory.create(version1, ".");
            TokenReader second = TokenizerFactory.create(version2, ".");
            // The loop runs while either string has parts left, padding the shorter one with
            // zeros.
            do {
                int part1;
                if (first.hasNext()) {
                    part1 = Integer.parseInt(first.nextToken());
                } else {
                    part1 = 0;
                }
                int part2;
                if (second.hasNext()) {
                    part2 = Integer.parseInt(second.nextToken());
                } else {
                    part2 = 0;
                }
                if (part1 > part2) {
                    return 1;
                }
                if (part1 < part2) {
                    return -1;
                }
            } while (first.hasNext() || second.hasNext());
        } catch (Exception e) {
        }
        return 0;
    }

    //Cancel Alarm for the note alert
    public static void cancelNoteAlert(Context context, NewsArticle content) {
        // Rebuilds an intent with the same action, receiver class and request code (the note
        // status) as scheduleNoteAlert. PendingIntent matching ignores extras, so this finds the
        // scheduled one; it is cancelled both as a PendingIntent and as an alarm.
        Intent intent = new Intent();
        intent.setAction("TIMER_START_UP");
        intent.setClass(context, NoteAlertReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, content.getStatus(), intent, withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        sender.cancel();
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(sender);
    }

    /**
     * Returns null when the field is absent. Otherwise the stored DataField is read with
     * getObject(210000) and cast to a list, so a value of another type throws ClassCastException.
     */
    public static List<DataField> getListFromMap(Map<CharSequence, Object> map, CharSequence field) {
        TypedAccessor acc = (DataField) map.get(field);
        if (acc == null) {
            return null;
        }
        return (List) acc.getObject(210000);
    }

    /**
     * Uses the field's window token, so the field needs to be attached to a window for the call to
     * act.
     */
    public static void hideKeyboard(Context context, EditText text) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(text.getWindowToken(), 0);
    }

    public static void logWarning(String tag, String message) {
    }

    //Return false when the top of the page stack is one of the excluded pages
    public static boolean isCurrentPageAllowed(Setting setting) {
        // Reads the first entry of the page_stack list, so the stack must hold at least one id;
        // any of the seven listed ids gives false.
        int pageId = (Integer) setting.getIntegerArrayListExtra("page_stack").get(0);
        return pageId != 55 && pageId != 132 && pageId != 62 && pageId != 51 && pageId != 54
                && pageId != 122 && pageId != 101;
    }

    //Return the Chart page type code by table data and preference
    public static int getChartTypeCode(Setting setting, String fullcode) {
        // A default_chart_type of 1 overrides the market and gives 2000 for any code. Otherwise US
        // codes give 70, A-shares 75, and everything else, Hong Kong included, 8.
        if (setting != null && setting.getIntExtra("default_chart_type", 0) == 1) {
            return 2000;
        }
        if (StockCodes.isUsCode(fullcode)) {
            return 70;
        }
        if (StockCodes.isAShare(fullcode)) {
            return 75;
        }
        return 8;
    }

    public static void logVerbose(String tag, String message) {
    }

    //Check whether the current time lies between two yyyyMMddHHmmss timestamps
    public static boolean isNowBetween(String start, String end) {
        // Both ends are exclusive. Parsing uses the device's default locale and time zone, and a
        // malformed timestamp or a null argument returns false.
        try {
            DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            Date startDate = format.parse(start);
            Date endDate = format.parse(end);
            Date now = new Date();
            if (now.after(startDate) && now.before(endDate)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    //Return the Chart page type code by special market preference
    public static int getChartTypeByFlag(Setting setting, boolean isChMarket) {
        if (setting != null && setting.getIntExtra("default_chart_type", 0) == 1) {
            return 2000;
        }
        if (isChMarket) {
            return 75;
        }
        return 8;
    }

    /**
     * A code with a dot is classified by the text after the last dot (HK, US, SH or SZ in any
     * case, else NA). Without a dot, anything with a non-digit is US. All-digit codes under six
     * digits are HK, six digits starting 6, 9 or 5 are SHA, other six-digit codes SZA, and longer
     * ones NA. So 600000 gives SHA, 000001 SZA and 700 HK.
     */
    public static AppConstants.Market getMarketByCode(String code) {
        if (code != null && !code.trim().equals("")) {
            if (code.contains(".")) {
                String suffix = code.substring(code.lastIndexOf(".") + 1);
                if ("HK".equalsIgnoreCase(suffix)) {
                    return AppConstants.Market.HK;
                }
                if ("US".equalsIgnoreCase(suffix)) {
                    return AppConstants.Market.US;
                }
                if ("SH".equalsIgnoreCase(suffix)) {
                    return AppConstants.Market.SHA;
                }
                if ("SZ".equalsIgnoreCase(suffix)) {
                    return AppConstants.Market.SZA;
                }
                return AppConstants.Market.NA;
            }
            if (!TextUtils.isDigitsOnly(code)) {
                return AppConstants.Market.US;
            }
            String trimmed = code.trim();
            // Digit strings too long for an int fail parseIntSafe and are treated as US.
            if (parseIntSafe(trimmed) != Integer.MIN_VALUE) {
                if (trimmed.length() < 6) {
                    return AppConstants.Market.HK;
                }
                if (trimmed.length() == 6) {
                    if (!trimmed.startsWith("6") && !trimmed.startsWith("9") && !trimmed.startsWith("5")) {
                        return AppConstants.Market.SZA;
                    }
                    return AppConstants.Market.SHA;
                }
                return AppConstants.Market.NA;
            }
            return AppConstants.Market.US;
        }
        return AppConstants.Market.NA;
    }

    /**
     * Counts the digits after the point only when the whole string is a plain decimal, such as
     * -12.3400, which gives 4 with trailing zeros counted. Integers, exponent forms like 1.2E-5, a
     * leading + or any surrounding text give 0.
     */
    public static int countDecimalPlaces(String value) {
        Matcher matcher = Pattern.compile("-*[\\d]+\\.([\\d]+)").matcher(value);
        if (matcher.matches()) {
            return matcher.group(1).length();
        }
        return 0;
    }

    /**
     * Null maps to the HKD name, and RMB and CNY share one string. CAD, USD, GBP, JPY and EUR get
     * their own names, all matched ignoring case. An unknown code is returned as given.
     */
    public static String getCurrencyName(Context context, String currency) {
        if (currency == null) {
            return context.getString(R.string.currency_hkd);
        }
        if (currency.equalsIgnoreCase("HKD")) {
            return context.getString(R.string.currency_hkd);
        }
        if (!currency.equalsIgnoreCase("RMB") && !currency.equalsIgnoreCase("CNY")) {
            if (currency.equalsIgnoreCase("CAD")) {
                return context.getString(R.string.currency_cad);
            }
            if (currency.equalsIgnoreCase("USD")) {
                return context.getString(R.string.currency_usd);
            }
            if (currency.equalsIgnoreCase("GBP")) {
                return context.getString(R.string.currency_gbp);
            }
            if (currency.equalsIgnoreCase("JPY")) {
                return context.getString(R.string.currency_jpy);
            }
            if (currency.equalsIgnoreCase("EUR")) {
                return context.getString(R.string.currency_eur);
            }
            return currency;
        }
        return context.getString(R.string.currency_rmb);
    }

    /**
     * Page type 1 uses the hk market, 2 sh and 4 us; any other page type leaves the setting
     * untouched.
     */
    public static void initNewsContent(Setting setting, News news, int pageType) {
        if (pageType == 1) {
            initNewsContentForExchange(setting, news, StockCodes.Market.HK, pageType);
        } else if (pageType == 2) {
            initNewsContentForExchange(setting, news, StockCodes.Market.SH, pageType);
        } else if (pageType == 4) {
            initNewsContentForExchange(setting, news, StockCodes.Market.US, pageType);
        }
    }

    /**
     * Glide downloads the URI to a file at original size (Integer.MIN_VALUE is Glide's
     * original-size value). get() blocks the calling thread until the download finishes, then the
     * file is compressed and encoded.
     */
    public static String compressImageToBase64(Context context, Uri uri) throws Exception {
        return compressBitmapToBase64(context,
                Glide.with(context).download(uri).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get());
    }

    /**
     * With emptyIfMissing, null or empty gives an empty string; without it, null falls back to the
     * HKD name.
     */
    public static String getCurrencyNameOrEmpty(Context context, String currency, boolean emptyIfMissing) {
        if (emptyIfMissing && TextUtils.isEmpty(currency)) {
            return "";
        }
        return getCurrencyName(context, currency);
    }

    /**
     * Any exchange other than SZ, SH or US is stored as hk.
     */
    public static void initNewsContentForExchange(Setting setting, News news, StockCodes.Market exchange, int pageType) {
        switch (exchange) {
            case SZ:
                putNewsContentExtras(setting, news, "sz", pageType);
                return;
            case SH:
                putNewsContentExtras(setting, news, "sh", pageType);
                return;
            case US:
                putNewsContentExtras(setting, news, "us", pageType);
                return;
            default:
                putNewsContentExtras(setting, news, "hk", pageType);
                return;
        }
    }

    //Compress the image file to JPEG and return it as Base64
    public static String compressBitmapToBase64(Context context, File file) throws Exception {
        // Scales the image to fit within 1280×960 at JPEG quality 50 and writes it to the cache
        // directory. NO_WRAP keeps the Base64 output on one line.
        File compressed = new ImageCompressor(context).setCompressFormat(Bitmap.CompressFormat.JPEG).setQuality(50).setMaxWidth(1280).setMaxHeight(960)
                .setDestinationDirectoryPath(context.getCacheDir().getAbsolutePath()).compressToFile(file);
        logInfo("Util", "[compressBitmapToBase64] before: " + file.length() + " Bytes, after: " + compressed.length() + " Bytes");
        return Base64.encodeToString(com.google.common.io.Files.toByteArray(compressed), Base64.NO_WRAP);
    }

    //Return 0 for English, 1 for Simplified Chinese and 2 for Traditional Chinese
    @SuppressLint("SuspiciousIndentation")
    public static int getSystemLanguage() {
        Locale locale = Locale.getDefault();
        if (locale == null) {
            return 0;
        }
        // Any zh locale is Chinese. It counts as Simplified when the country is CN or the script
        // is Hans. So zh-SG without a script gives 2, and zh with script Hans and country HK gives
        // 1.
        if (locale.getLanguage().equalsIgnoreCase("zh")) {
            if (locale.getCountry().equalsIgnoreCase("cn")) {
                return 1;
            }
            if ("hans".equalsIgnoreCase(locale.getScript())) {
                return 1;
            }
            return 2;
        }
        return 0;
    }

    /**
     * Writes the item's source, category and news id, the market string and the page type into the
     * shared setting, and sets temp_news_content_new_request to true.
     */
    public static void putNewsContentExtras(Setting setting, News news, String market, int pageType) {
        setting.putExtra("news_content_source_id", news.getStringExtra("source_id"));
        setting.putExtra("news_content_category_id", news.getStringExtra("category_id"));
        setting.putExtra("temp_news_content_market_id", market);
        setting.putExtra("temp_news_content_new_request", true);
        setting.putExtra("news_content_news_id", news.getStringExtra("news_id"));
        setting.putExtra("page_type", pageType);
    }

    /**
     * The URL is percent-decoded before parsing, so an encoded %3F starts a query: a%3Fx%3D1
     * decodes to a?x=1 and gives true. UTF-8 is a charset Java always supports.
     */
    public static boolean hasQueryParameters(String url) {
        String decodedUrl;
        try {
            decodedUrl = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return false;
        }
        return Uri.parse(decodedUrl).getQueryParameterNames().size() > 0;
    }

    /**
     * Built with the marketType-dependent dialog theme and marked cancelable, but not shown.
     */
    public static AlertDialog createAlertDialog(Context context, String title, String message, int iconRes, String positiveText,
            DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, getDialogTheme());
        builder.setTitle(title);
        builder.setIcon(iconRes);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);
        return builder.create();
    }

    /**
     * initNewsHeadline sets the numeric title to -1, and the category's Name extra is stored in
     * news_headline_title_string_format.
     */
    public static final void initNewsCategory(Setting setting, NewsSourceCategory category, StockCodes.Market exchange) {
        initNewsHeadline(setting, category.getStringExtra("ID"), category.getStringExtra("Sources"), exchange);
        setting.putExtra("news_headline_title_string_format", category.getStringExtra("Name"));
    }

    /**
     * Rounds to the nearest pixel: at density 2.625, 10dp is 26.25 and becomes 26.
     */
    public static int dpToPx(float dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static AlertDialog createSimpleAlert(Context context, String message, String positiveText, DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, getDialogTheme());
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(positiveText, positiveListener);
        return builder.create();
    }

    /**
     * Resets paging and visit state (page 1, total 0, last visit 0, video position 0), asks for a
     * refresh, and marks the list as non-company news. page_type follows the exchange as in
     * getPageType: 2 for Shanghai or Shenzhen, 4 for US, and 1 otherwise.
     */
    public static final void initNewsHeadline(Setting setting, String categoryId, String sourceId, StockCodes.Market exchange) {
        setting.putExtra("company_news", false);
        setting.putExtra("news_headline_company_code", "");
        setting.putExtra("news_headline_category_id", categoryId);
        setting.putExtra("news_headline_source_id", sourceId);
        setting.putExtra("news_headline_title", -1);
        setting.putExtra("refresh_news_data", true);
        setting.putExtra("news_headline_last_visit", 0);
        setting.putExtra("news_content_page_no", 1);
        setting.putExtra("new_total_page", 0);
        setting.putExtra("temp_top_news_video_pos", 0);
        switch (exchange) {
            case SZ:
            case SH:
                setting.putExtra("page_type", 2);
                return;
            case US:
                setting.putExtra("page_type", 4);
                return;
            default:
                setting.putExtra("page_type", 1);
                return;
        }
    }

    //Current time adjusted by the server time offset
    public static long getServerTime() {
        return System.currentTimeMillis() + timeOffset;
    }

    public static AlertDialog createConfirmAlert(Context context, String message, String positiveText, DialogInterface.OnClickListener positiveListener,
            String negativeText, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, getDialogTheme());
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);
        return builder.create();
    }

    /**
     * For company news the source is set only for us-stock-news (USNEWS) and stock (aafndzh on
     * page type 2, otherwise AAFN); other company categories keep the source id already in the
     * setting. Other news takes its source from getNewsSourceId, but only on page types 1, 2 and
     * 4.
     */
    public static void initNewsSetting(Setting setting, String categoryId, boolean isCompanyNews, int title, int pageType) {
        logDebug("[news]", "initNewsSetting: catID=" + categoryId);
        setting.putExtra("news_headline_category_id", categoryId);
        if (isCompanyNews) {
            setting.putExtra("company_news", true);
            setting.putExtra("news_headline_company_code", "");
            if (categoryId.equals("us-stock-news")) {
                setting.putExtra("news_headline_source_id", "USNEWS");
            } else if (categoryId.equals("stock")) {
                if (pageType == 2) {
                    setting.putExtra("news_headline_source_id", "aafndzh");
                } else {
                    setting.putExtra("news_headline_source_id", "AAFN");
                }
            }
        } else {
            if (pageType == 1 || pageType == 2 || pageType == 4) {
                setting.putExtra("news_headline_source_id", getNewsSourceId(categoryId));
            }
            setting.putExtra("company_news", false);
            setting.putExtra("news_headline_company_code", "");
        }
        setting.putExtra("refresh_news_data", true);
        setting.putExtra("news_headline_last_visit", 0);
        setting.putExtra("news_headline_title", title);
        // Removing the format extra stops a category name stored by initNewsCategory from
        // lingering beside the numeric title set here.
        setting.removeExtra("news_headline_title_string_format");
        setting.putExtra("news_content_page_no", 1);
        setting.putExtra("new_total_page", 0);
        setting.putExtra("page_type", pageType);
        setting.putExtra("temp_top_news_video_pos", 0);
    }

    public static void logInfo(String tag, String message) {
    }

    public static AlertDialog createTitledAlert(Context context, String title, String message, String positiveText,
            DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, getDialogTheme());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(positiveText, positiveListener);
        return builder.create();
    }

    /**
     * Numeric codes mark the market by range: negative numbers and those of 100,000 or more count
     * as China codes. So -1 and 600000 qualify, while 700 does not.
     */
    public static boolean isChinaCodeNumber(int code) {
        return code < 0 || code >= 100000;
    }

    //Format time based on current language
    @Deprecated
    public static String formatTimestamp(Context context, long timestamp) {
        return DateTimeUtils.getTimeAgo(context, timestamp);
    }

    public static String getMenuAdCacheDir(Context context) {
        return context.getCacheDir().getPath() + File.separator + "dynamic_menu_ad_cache";
    }

    /**
     * A string-coded stock goes by StockCodes.isAShare. Otherwise an exchange extra of sh or sz
     * decides, and the numeric range rule applies only when that extra is absent.
     */
    public static boolean isChinaStock(Stock stock) {
        if (stock.isStockCodeType()) {
            return isChinaCode(stock.getStringExtra("code"));
        }
        String exchange = stock.getStringExtra("exchange");
        if (exchange != null) {
            return exchange.equalsIgnoreCase("sh") || exchange.equalsIgnoreCase("sz");
        }
        return isChinaCodeNumber(stock.getIntExtra("code", 0));
    }

    /**
     * The Dark (1) and Male (3) theme indices get AlertDialog theme 4, the device-default dark
     * theme; all others get 5, the device-default light theme.
     */
    private static int getDialogTheme() {
        if (marketType != 1 && marketType != 3) {
            return 5;
        }
        return 4;
    }

    public static String getMenuAdCachePath(Context context, String fileName) {
        return getMenuAdCacheDir(context) + File.separator + fileName;
    }

    public static boolean isChinaCode(String code) {
        return StockCodes.isAShare(code);
    }

    public static void logException(Exception e) {
    }

    public static String getMenuCacheDir(Context context) {
        return context.getCacheDir().getPath() + File.separator + "dynamic_menu_cache";
    }

    public static boolean isBlackBerry() {
        return "qnx".equals(System.getProperty("os.name"));
    }

    public static void logDebug(String tag, String message) {
    }

    public static String getMenuImagePath(Context context, String name) {
        return getMenuCacheDir(context) + File.separator + name + ".jpg";
    }

    /**
     * With enable_dynamic_chart set the minimum is API 26, so a device on API 27 passes; without
     * it, API 28 is needed.
     */
    public static boolean isDynamicChartSupported(AppVersion version) {
        int minVersion = getChartMinApi(version);
        int current = Build.VERSION.SDK_INT;
        logInfo("Util", "[isDynamicChartEnabled] minVersion: API_" + minVersion + " , current: API_" + current);
        return current >= minVersion;
    }

    public static void logError(String tag, String message, Throwable t) {
    }

    //Format the value with the pattern, rounding down
    public static String formatDecimalPattern(String value, String pattern) {
        DecimalFormat format = new DecimalFormat(pattern);
        format.setRoundingMode(RoundingMode.DOWN);
        // 1e-8 is added before truncating so binary representation error does not cost a digit.
        // The double nearest 0.29 sits just below it, and without the nudge a two-place pattern
        // would print 0.28. Negative values are truncated toward zero too.
        return format.format(parseDoubleSafeZero(value) + 1e-08);
    }

    /**
     * Matches the host with an unanchored pattern, so any host containing facebook matches; a
     * missing host is caught as false.
     */
    public static boolean isFacebookUrl(String url) {
        try {
            return Uri.parse(url).getHost().matches(".*(facebook|fb.me).*");
        } catch (Exception e) {
            return false;
        }
    }

    public static void logThrowable(String tag, Throwable t) {
        logError(tag, "", t);
    }

    public static int getChartBufferSize(Setting setting) {
        if (setting != null && setting.getIntExtra("default_chart_type", 0) == 1) {
            return 2000;
        }
        return 64;
    }

    public static boolean isDefaultColorSign() {
        return colorSign == 1;
    }

    //Return the code of the first stock in market 23 or 24, or 0
    public static int findMarketIndexCode(List<Stock> list) {
        if (list != null && !list.isEmpty()) {
            Iterator<Stock> iterator = list.iterator();
            while (iterator.hasNext()) {
                // Each stock is read for market_id, or for aa_market_id when market_id is absent.
                // A stock lacking both reads as 0 and is passed over.
                ThreadSafeIntent intent = iterator.next();
                String key = "market_id";
                if (!intent.hasExtra("market_id")) {
                    key = "aa_market_id";
                }
                int marketId = intent.getIntExtra(key, 0);
                if (marketId == 23 || marketId == 24) {
                    return intent.getIntExtra("code", 0);
                }
            }
        }
        return 0;
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. Masking with 0xf0 before the
     * shift keeps the sign extension of negative bytes out, so byte -1 gives FF.
     */
    public static String toHexString(byte[] digest) {
        if (digest == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            sb.append("0123456789ABCDEF".charAt((b & 0xf0) >> 4));
            sb.append("0123456789ABCDEF".charAt(b & 0xf));
        }
        return sb.toString();
    }

    /**
     * True when height over width exceeds 1.5 (1080×2340 is about 2.17) or the is_tablet resource
     * reads true. In landscape the ratio falls below 1, so only tablets pass.
     */
    public static boolean isTallScreen(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return (float) metrics.heightPixels / metrics.widthPixels > 1.5
                || context.getString(R.string.is_tablet).equals("true");
    }

    public static void flashBackground(View view, float flashParam) {
        flashBackgroundColor(view, flashParam, false);
    }

    //Map a high/low period indicator to its label string resource
    public static synchronized int getHighLowLabelRes(int indicator) {
        // Checks from the largest magnitude down, so any value at or beyond a band picks it. 400
        // gives the 52-week high, -20 the 10-day low, and anything from -6 to 6 gives 0, meaning
        // no label.
        return indicator >= 9999 ? R.string.watchlist_record_hi
                : indicator >= 1095 ? R.string.watchlist_3y_hi
                : indicator >= 365 ? R.string.watchlist_break_52w_hi
                : indicator >= 183 ? R.string.watchlist_break_6m_hi
                : indicator >= 90 ? R.string.watchlist_break_3m_hi
                : indicator >= 30 ? R.string.watchlist_break_1m_hi
                : indicator >= 14 ? R.string.watchlist_break_10d_hi
                : indicator >= 7 ? R.string.watchlist_break_5d_hi
                : indicator <= -9999 ? R.string.watchlist_record_lo
                : indicator <= -1095 ? R.string.watchlist_3y_lo
                : indicator <= -365 ? R.string.watchlist_break_52w_lo
                : indicator <= -183 ? R.string.watchlist_break_6m_lo
                : indicator <= -90 ? R.string.watchlist_break_3m_lo
                : indicator <= -30 ? R.string.watchlist_break_1m_lo
                : indicator <= -14 ? R.string.watchlist_break_10d_lo : indicator <= -7 ? R.string.watchlist_break_5d_lo : 0;
    }

    public static boolean isHuaweiDevice() {
        String brand = Build.BRAND;
        return brand != null && brand.equalsIgnoreCase("huawei");
    }

    //Briefly highlight the view background for a price change
    public static void flashBackgroundColor(View view, float buySell, boolean alternate) {
        // Zero and NaN are ignored. A rise shows the R palette entry, or S with alternate, and a
        // fall the G entry, or M, for the current marketType.
        if (!(buySell > 0.0f) && !(buySell < 0.0f)) {
            return;
        }
        view.setBackgroundColor(buySell > 0.0f ? alternate ? ThemeResourceSets.SET_PALETTE_2_S[marketType] : ThemeResourceSets.SET_PALETTE_2_R[marketType] : alternate ? ThemeResourceSets.SET_PALETTE_2_M[marketType] : ThemeResourceSets.SET_PALETTE_2_G[marketType]);
        // The pending reset is kept in the view's tag under the button_ok id so that a new flash
        // cancels the old one. The background clears to transparent one second after the latest
        // flash, not the first.
        if (view.getTag(R.id.button_ok) != null) {
            view.removeCallbacks((Runnable) view.getTag(R.id.button_ok));
        }
        Runnable r = () -> view.setBackgroundColor(0);
        view.setTag(R.id.button_ok, r);
        view.postDelayed(r, 1000L);
    }

    //Determine and store the stock's high/low indicator, returning its label resource
    public static synchronized int getStockHighLowLabel(Stock stock) {
        // A stored indicator is reused, high_low_indicator first and then period_high_low, so
        // later calls only map the stored number.
        if (stock.hasExtra("high_low_indicator")) {
            return getHighLowLabelRes(stock.getIntExtra("high_low_indicator", 0));
        }
        if (stock.hasExtra("period_high_low")) {
            return getHighLowLabelRes(stock.getIntExtra("period_high_low", 0));
        }
        int indicator = 0;
        float last = stock.getFloatExtra("last", 0.0F);
        int label;
        // Lows are checked before highs and the longest period first, so a price below both the
        // record low and the 52-week low reports the record low. A band stored as zero counts as
        // missing and is skipped.
        if (last < stock.getFloatExtra("record_low", 0.0F) && stock.getFloatExtra("record_low", 0.0F) != 0.0F) {
            indicator = -9999;
            label = R.string.watchlist_record_lo;
        } else if (last < stock.getFloatExtra("3y_low", 0.0F) && stock.getFloatExtra("3y_low", 0.0F) != 0.0F) {
            indicator = -1095;
            label = R.string.watchlist_3y_lo;
        } else if (last < stock.getFloatExtra("52_week_low", 0.0F)
                && stock.getFloatExtra("52_week_low", 0.0F) != 0.0F) {
            indicator = -365;
            label = R.string.watchlist_break_52w_lo;
        } else if (last < stock.getFloatExtra("_6_month_low", 0.0F)
                && stock.getFloatExtra("_6_month_low", 0.0F) != 0.0F) {
            indicator = -183;
            label = R.string.watchlist_break_6m_lo;
        } else if (last < stock.getFloatExtra("_3_month_low", 0.0F)
                && stock.getFloatExtra("_3_month_low", 0.0F) != 0.0F) {
            indicator = -90;
            label = R.string.watchlist_break_3m_lo;
        } else if (last < stock.getFloatExtra("_1_month_low", 0.0F)
                && stock.getFloatExtra("_1_month_low", 0.0F) != 0.0F) {
            indicator = -30;
            label = R.string.watchlist_break_1m_lo;
        } else if (last < stock.getFloatExtra("_2_week_low", 0.0F)
                && stock.getFloatExtra("_2_week_low", 0.0F) != 0.0F) {
            indicator = -14;
            label = R.string.watchlist_break_10d_lo;
        } else if (last < stock.getFloatExtra("_1_week_low", 0.0F)
                && stock.getFloatExtra("_1_week_low", 0.0F) != 0.0F) {
            indicator = -7;
            label = R.string.watchlist_break_5d_lo;
        } else if (last > stock.getFloatExtra("record_high", Float.MAX_VALUE)
                && stock.getFloatExtra("record_high", 0.0F) != 0.0F) {
            // For highs, a missing extra reads as Float.MAX_VALUE, which no price exceeds, and the
            // second read with default 0 rejects a band stored as zero.
            indicator = 9999;
            label = R.string.watchlist_record_hi;
        } else if (last > stock.getFloatExtra("3y_high", Float.MAX_VALUE)
                && stock.getFloatExtra("3y_high", 0.0F) != 0.0F) {
            indicator = 1095;
            label = R.string.watchlist_3y_hi;
        } else if (last > stock.getFloatExtra("52_week_high", Float.MAX_VALUE)
                && stock.getFloatExtra("52_week_high", 0.0F) != 0.0F) {
            indicator = 365;
            label = R.string.watchlist_break_52w_hi;
        } else if (last > stock.getFloatExtra("_6_month_high", Float.MAX_VALUE)
                && stock.getFloatExtra("_6_month_high", 0.0F) != 0.0F) {
            indicator = 183;
            label = R.string.watchlist_break_6m_hi;
        } else if (last > stock.getFloatExtra("_3_month_high", Float.MAX_VALUE)
                && stock.getFloatExtra("_3_month_high", 0.0F) != 0.0F) {
            indicator = 90;
            label = R.string.watchlist_break_3m_hi;
        } else if (last > stock.getFloatExtra("_1_month_high", Float.MAX_VALUE)
                && stock.getFloatExtra("_1_month_high", 0.0F) != 0.0F) {
            indicator = 30;
            label = R.string.watchlist_break_1m_hi;
        } else if (last > stock.getFloatExtra("_2_week_high", Float.MAX_VALUE)
                && stock.getFloatExtra("_2_week_high", 0.0F) != 0.0F) {
            indicator = 14;
            label = R.string.watchlist_break_10d_hi;
        } else if (last > stock.getFloatExtra("_1_week_high", Float.MAX_VALUE)
                && stock.getFloatExtra("_1_week_high", 0.0F) != 0.0F) {
            indicator = 7;
            label = R.string.watchlist_break_5d_hi;
        } else {
            label = 0;
        }
        // Both extras get the result, 0 included, so the next call takes the stored shortcut even
        // when no band was broken.
        stock.putInt("high_low_indicator", indicator);
        stock.putInt("period_high_low", indicator);
        return label;
    }

    /**
     * 2 is Configuration.ORIENTATION_LANDSCAPE.
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == 2;
    }

    //Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original Throwable is thrown as it is. At
        // the call site Java infers T as RuntimeException, so no throws clause is needed, and the
        // return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    // ---- Names the screens call these helpers by ----

    /**
     * The theme index under the names the screens read it by; applyThemeStyle and setThemeIndex
     * keep them equal to marketType.
     */
    public static int themeIndex;
    public static int theme;
    public static int currentTheme;
    public static int themeType;
    /** 1 while the default up/down colours are used (colorSign 1), as setColorSign keeps it. */
    public static int changeDirection = 1;
    /**
     * 0 when colorSign is -1 and 1 otherwise; only setColorSign assigns it.
     */
    public static int riseFallColorType = 1;

    /**
     * Has the same constant names as InfoDialogType. The createInfoDialog overload converts
     * between the two by name, so the names must stay identical.
     */
    public enum InfoType {
        MONEY_INFO,
        BLOCK_TRADE,
        AACLOUD,
        GENERAL
    }

    /**
     * marketType is the field the colour and URL helpers read. The four aliases are copies, and
     * assigning marketType directly leaves them behind.
     */
    public static void setThemeIndex(int index) {
        marketType = index;
        themeIndex = index;
        theme = index;
        currentTheme = index;
        themeType = index;
    }

    /**
     * colorSign stores the raw value, while the two derived fields treat anything other than -1 as
     * the default. A 0 would zero every change and leave every colour neutral.
     */
    public static void setColorSign(int sign) {
        colorSign = sign;
        changeDirection = sign == -1 ? -1 : 1;
        riseFallColorType = sign == -1 ? 0 : 1;
    }

    /**
     * Updates the shared index before setting the context theme, so the palettes and the theme
     * agree.
     */
    public static void applyThemeStyle(Context context, int theme) {
        setThemeIndex(theme);
        applyTheme(context, theme);
    }

    /**
     * InfoDialogType.valueOf throws IllegalArgumentException if the two enums' names differ, and a
     * null infoType throws NullPointerException.
     */
    public static Dialog createInfoDialog(Context context, String headerText, InfoType infoType, String description, String buttonText, View.OnClickListener confirmClick) {
        return createInfoDialog(context, headerText, InfoDialogType.valueOf(infoType.name()), description, buttonText, confirmClick);
    }

    public static void logMessage(String tag, String message) {
        logDebug(tag, message);
    }

    public static void log(String tag, String message) {
        logDebug(tag, message);
    }

    public static void trace(String tag, String message) {
        logVerbose(tag, message);
    }

    public static void errorLog(String tag, String message) {
        logError(tag, message, null);
    }

    public static void logError(String tag, Throwable t) {
        logError(tag, t == null ? "" : t.getMessage(), t);
    }

    public static void logException(String tag, Exception e) {
        logError(tag, e == null ? "" : e.getMessage(), e);
    }

    /** Debug trace of a screen's state changes (tag, message), as the log helpers above. */
    public static void trackEvent(String tag, String message) {
        logDebug(tag, message);
    }

    /**
     * The view name joins the endpoint and the AppConstants language code with an underscore; a
     * language index outside languageCodes throws.
     */
    public static void trackWebPage(MainActivity activity, int language, String endpoint, String url) {
        if (activity != null) {
            activity.trackView(endpoint + "_" + AppConstants.languageCodes[language]);
        }
    }

    /**
     * Unlike formatDigits, this variant groups thousands: formatDecimal(1234.5, 2) gives 1,234.50.
     */
    public static String formatDecimal(double d, int fractionDigits) {
        return formatDecimal(d, 1, true, fractionDigits);
    }

    public static String formatWithDigits(double d, int minIntDigits, boolean useGrouping, int fractionDigits) {
        return formatDecimal(d, minIntDigits, useGrouping, fractionDigits);
    }

    public static String formatNumber(double d, int minIntDigits, boolean useGrouping, int fractionDigits) {
        return formatDecimal(d, minIntDigits, useGrouping, fractionDigits);
    }

    public static String formatNumber(double d, int minIntDigits, boolean useGrouping, int fractionDigits, boolean checkRange, double lowerBound, double upperBound, String defaultValue) {
        return formatNumberCore(d, false, minIntDigits, useGrouping, fractionDigits, checkRange, lowerBound, upperBound, defaultValue);
    }

    public static String formatBidAskPrice(double d, int minIntDigits, boolean useGrouping, int fractionDigits, boolean checkRange, double lowerBound, double upperBound, String defaultValue) {
        return formatNumber(d, minIntDigits, useGrouping, fractionDigits, checkRange, lowerBound, upperBound, defaultValue);
    }

    public static String formatChange(double d, int minIntDigits, boolean useGrouping, int fractionDigits, boolean showSign, boolean checkRange, String defaultValue) {
        return formatNumberWide(d, minIntDigits, useGrouping, fractionDigits, showSign, checkRange, defaultValue);
    }

    public static String formatPrice(double d, int fractionDigits) {
        return formatDecimal(d, 1, true, fractionDigits);
    }

    public static String formatPrice(double d, int minIntDigits, boolean useGrouping, int fractionDigits) {
        return formatDecimal(d, minIntDigits, useGrouping, fractionDigits);
    }

    public static String formatPrice(double d, int minIntDigits, boolean useGrouping, int fractionDigits, boolean isEnabled, String replacement) {
        return formatNumberMode(d, minIntDigits, useGrouping, fractionDigits, isEnabled, replacement);
    }

    public static String formatFixed(double d, int fractionDigits) {
        return formatDigits(d, fractionDigits);
    }

    public static String formatPercent(double d, int fractionDigits) {
        return formatDecimal(d, 1, true, fractionDigits);
    }

    /**
     * getDefaultDigits returns 3 for every input, so this always prints three fraction digits: 2
     * gives 2.000.
     */
    public static String formatDefault(double d) {
        return formatDecimal(d, 1, true, getDefaultDigits(d));
    }

    /**
     * With minIntDigits 5, code 700 prints as 00700. With grouping on, a five-digit code such as
     * 12345 prints as 12,345.
     */
    public static String formatCode(int code, int minIntDigits, boolean useGrouping) {
        return formatFixed(code, minIntDigits, useGrouping);
    }

    public static String formatOrderCount(int count, int fractionDigits) {
        return formatDecimal(count, 1, true, fractionDigits);
    }

    public static String formatQueueShares(double shares, int digits) {
        return formatAbbrev(shares, digits);
    }

    public static String formatPriceText(String priceStr) {
        return formatPrice(priceStr);
    }

    public static String formatQuantity(String value, Context context) {
        return formatValueOrEmpty(value, context);
    }

    public static String formatVolume(String value, Context context) {
        return formatLargeString(value, context);
    }

    public static String formatVolume(double value, boolean useGrouping, int scale, Context context) {
        return formatLargeNumber(value, useGrouping, scale, context);
    }

    public static String formatVolume(double value, boolean useGrouping, int scale, Context context, boolean hideZero) {
        return formatNumberOrDefault(value, useGrouping, scale, context, hideZero);
    }

    public static String formatField(Stock stockData, String field, int digits, boolean appendPercent, String safeValue) {
        return formatStockField(stockData, field, digits, appendPercent, safeValue);
    }

    public static String formatStockValue(Stock stockData, String field, int digits, boolean appendPercent, String safeValue) {
        return formatStockField(stockData, field, digits, appendPercent, safeValue);
    }

    public static String formatChange(Stock stockData, String field, int digits, boolean skipZero, boolean skipNaN, boolean showPlus, boolean keepSign, boolean appendPercent, String safeValue) {
        return formatStockFieldFull(stockData, field, digits, skipZero, skipNaN, showPlus, keepSign, appendPercent, safeValue);
    }

    public static String formatStockChange(Stock stockData, String field, int digits, boolean skipZero, boolean skipNaN, boolean showPlus, boolean keepSign, boolean appendPercent, String safeValue) {
        return formatStockFieldFull(stockData, field, digits, skipZero, skipNaN, showPlus, keepSign, appendPercent, safeValue);
    }

    public static int getDecimalPlaces(double d) {
        return getDigitsForMagnitude(d);
    }

    public static void applyChangeColor(Resources resources, TextView field, float data) {
        setChangeColor(resources, field, data);
    }

    public static void setRiseFallColor(Resources resources, TextView field, float data) {
        setChangeColor(resources, field, data);
    }

    /**
     * True with the default colours (colorSign 1: rises green), as changeDirection 1: the quote
     * page's price arrow then takes PRIMARY_CHANGE_COLORS (green) for a rise, as the trade ticker does.
     */
    public static boolean isColorReversed() {
        return colorSign == 1;
    }

    public static boolean isColorSignPositive() {
        return isDefaultColorSign();
    }

    public static int addImmutableFlag(int flags) {
        return withImmutableFlag(flags);
    }

    public static int compareVersions(String version1, String version2) {
        return compareVersion(version1, version2);
    }

    public static String encodeImageUri(Context context, Uri uri) throws Exception {
        return compressImageToBase64(context, uri);
    }

    public static String fetchAdData(Context context, String url) throws Exception {
        return getAdData(context, url);
    }

    public static Bitmap loadBitmap(String url) {
        return getNetworkBitmap(url);
    }

    /**
     * Server-adjusted, so it differs from System.currentTimeMillis by timeOffset.
     */
    public static long currentTimeMillis() {
        return getServerTime();
    }

    /**
     * Formats the server-adjusted time in the device's default time zone. Locale.US keeps the
     * digits ASCII.
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(getServerTime()));
    }

    public static int getChineseVariant() {
        return getSystemLanguage();
    }

    public static Context setLocaleContext(Context context, int language) {
        return createLocaleContext(context, language);
    }

    public static Context setLocale(Context context, int language) {
        return createLocaleContext(context, language);
    }

    public static int getBarStyle() {
        return getChartStyle();
    }

    public static int getPushServiceType(Context context) {
        return getMessagingServiceType(context);
    }

    public static boolean isHuawei() {
        return isHuaweiDevice();
    }

    public static boolean isQnx() {
        return isBlackBerry();
    }

    public static boolean isFeatureEnabled(AppVersion version) {
        return isDynamicChartSupported(version);
    }

    public static boolean isInputMethodActive(Context context) {
        return isKeyboardActive(context);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return isAnyAppInstalled(context, packageName);
    }

    /**
     * The same is_tablet resource test as isTallScreen, compared case-sensitively.
     */
    public static boolean isTabletDevice(Context context) {
        return context.getString(R.string.is_tablet).equals("true");
    }

    public static boolean isLargeScreen() {
        return MainActivity.isLargeScreen;
    }

    /** The quote's font size follows the size step on phones and tablets alike while attached. */
    public static boolean isFontAdjustable(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /** Volume and turnover rows fit on tall screens and tablets only. */
    public static boolean isVolumeTurnoverVisible(Context context) {
        return isTallScreen(context);
    }

    public static boolean isOpenableUrl(String url) {
        return isBrowsableUrl(url);
    }

    public static boolean isWebUrl(String url) {
        return isBrowsableUrl(url);
    }

    /** A link that leaves the app: http(s) and not one the app opens itself (see isBrowsableUrl). */
    public static boolean isExternalLink(String url) {
        // Requires an explicit http or https scheme, in any case, on the URL as given, in addition
        // to the isBrowsableUrl checks, which themselves look through an oadest= wrapper.
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && isBrowsableUrl(url);
    }

    public static boolean isInvalidVolume(int code) {
        return isChinaCodeNumber(code);
    }

    public static boolean isShStock(int code) {
        return isChinaCodeNumber(code);
    }

    public static boolean isAShareCode(String code) {
        return isChinaCode(code);
    }

    public static boolean isConnectAShareCode(String code) {
        return isChinaCode(code);
    }

    public static boolean isAShare(Stock stock) {
        return isChinaStock(stock);
    }

    public static boolean isAShareStock(Stock stock) {
        return isChinaStock(stock);
    }

    /** Only Hong Kong quotes carry the performance / outstanding sections. */
    public static boolean hasNoExtraContent(Stock stock) {
        String code = stock.getStringExtra("code");
        return !StockCodes.isHongKongCode(code == null ? StockCodes.toFullCode("" + stock.getIntExtra("code", 0)) : code);
    }

    /**
     * Converts between the two enums by constant name. AppConstants.MarketType needs a constant
     * for every Market value getMarketByCode can return (HK, US, SHA, SZA, NA), or valueOf throws.
     */
    public static AppConstants.MarketType parseMarket(String code) {
        return AppConstants.MarketType.valueOf(getMarketByCode(code).name());
    }

    /** The numeric code of "600000.SH" style codes; Shenzhen codes are negative. */
    public static int parseCode(String code) {
        if (code == null) {
            return 0;
        }
        // 000001.SZ gives the digits 000001, then 1, then -1, while 600000.SH gives 600000.
        // Unparsable or overflowing digits give 0. The suffix test ignores case, and only .SZ
        // negates.
        int value = parseIntSafe(getMarketDigits(code).trim());
        if (value == Integer.MIN_VALUE) {
            return 0;
        }
        return code.toUpperCase(Locale.US).endsWith(".SZ") ? -Math.abs(value) : value;
    }

    /** Sets the exchange extra of a stock known only by its number, as the watch lists read it. */
    public static void normalizeStock(Stock stock) {
        if (stock.hasExtra("exchange")) {
            return;
        }
        // Negative numbers become SZ, 100,000 and above SH, and everything else HK, matching
        // isChinaCodeNumber and parseCode. An existing exchange extra is left unchanged.
        int code = stock.getIntExtra("code", 0);
        stock.putExtra("exchange", code < 0 ? "SZ" : isChinaCodeNumber(code) ? "SH" : "HK");
    }

    public static int toInt(String str) {
        return parseIntSafe(str);
    }

    public static int parseInt(String str) {
        return parseIntSafe(str);
    }

    public static float parseFloat(String str) {
        return parseFloatSafe(str);
    }

    public static double parseDouble(String str, double defaultValue) {
        return parseDoubleOr(str, defaultValue);
    }

    public static double parseDoubleSafe(String str, double defaultValue) {
        return parseDoubleOr(str, defaultValue);
    }

    public static int getFirstSpecialCode(List<Stock> list) {
        return findMarketIndexCode(list);
    }

    public static int getHighLowStringRes(int indicator) {
        return getHighLowLabelRes(indicator);
    }

    /** The stock's period high/low indicator (0 when no band is broken), worked out if not stored. */
    public static int getHighLowIndicator(Stock stock) {
        // Calling getStockHighLowLabel first stores high_low_indicator when neither extra existed.
        // When only period_high_low was stored, that value comes back through the fallback
        // default.
        getStockHighLowLabel(stock);
        return stock.getIntExtra("high_low_indicator", stock.getIntExtra("period_high_low", 0));
    }

    public static String getCurrencyLabel(Context context, String currency, boolean emptyIfMissing) {
        return getCurrencyNameOrEmpty(context, currency, emptyIfMissing);
    }

    public static String getDefaultBroker(Context context, StockCodes.Market market) {
        return getBrokerValue(context, market);
    }

    /**
     * Matching is case-sensitive; anything but US or CN, null included, gets the Hong Kong label.
     */
    public static String getMarketLabelByCode(Context context, String market) {
        if ("US".equals(market)) {
            return context.getString(R.string.mix_portfolio_us_stock);
        }
        if ("CN".equals(market)) {
            return context.getString(R.string.mix_portfolio_cn_stock);
        }
        return context.getString(R.string.mix_portfolio_hk_stock);
    }

    /** The code without its market suffix: "00700.HK" gives "00700". */
    public static String getMarketDigits(String code) {
        if (code == null) {
            return "";
        }
        // Only the last dot splits the code, so BRK.B.US gives BRK.B, and a code without a dot is
        // returned unchanged.
        return code.contains(".") ? code.substring(0, code.lastIndexOf('.')) : code;
    }

    public static String getTrackingMarket(String code) {
        return getMarketDigits(code);
    }

    /** "news_<category>_<value>": the first two parts name the page, the last is the value. */
    public static String getAnalyticsKey(String category, String value) {
        return "news_" + category + "_" + value;
    }

    public static String getAnalyticsKey(String category, int mode) {
        return getAnalyticsKey(category, String.valueOf(mode));
    }

    public static String getTrackingCategory(String category, String value) {
        return getAnalyticsKey(category, value);
    }

    public static int getChartPage(Setting setting, boolean isChMarket) {
        return getChartTypeByFlag(setting, isChMarket);
    }

    public static int getChartPage(Setting setting, String fullcode) {
        return getChartTypeCode(setting, fullcode);
    }

    public static int getChartPageId(Setting setting, String fullcode) {
        return getChartTypeCode(setting, fullcode);
    }

    public static String getMiniChartUrl(boolean hasRealTimeData, Setting setting, String stockCode) {
        return buildMiniChartUrl(hasRealTimeData, setting, stockCode);
    }

    public static String getMoneyFlowUrl(boolean hasRealTimeData, Setting setting, String stockCode) {
        return buildAnalysisChartUrl(hasRealTimeData, setting, stockCode);
    }

    public static String getSubChartUrl(boolean hasRealTimeData, Setting setting, int stockCode) {
        return buildMiniChartUrlForCode(hasRealTimeData, setting, stockCode);
    }

    public static String getSubContentUrl(boolean hasRealTimeData, Setting setting, int stockCode) {
        return buildAnalysisChartUrlForCode(hasRealTimeData, setting, stockCode);
    }

    public static String getOutstandingUrl(Setting setting, Stock stock) {
        return buildOutstandingUrl(setting, stock);
    }

    public static String getWarrantExtraUrl(Setting setting, Stock stock) {
        return buildOutstandingUrl(setting, stock);
    }

    public static String getPerformanceUrl(Setting setting, Stock stock) {
        return buildHistPerformanceUrl(setting, stock);
    }

    public static String getExtraUrl(Setting setting, Stock stock) {
        return buildHistPerformanceUrl(setting, stock);
    }

    public static String getPhotoCachePath(Context context, String newsId, int index, String suffix) {
        return getNewsPhotoPath(context, newsId, index, suffix);
    }

    public static void openNewsByType(Setting setting, News news, int pageType) {
        initNewsContent(setting, news, pageType);
    }

    public static void openNewsForMarket(Setting setting, News news, StockCodes.Market market, int pageType) {
        initNewsContentForExchange(setting, news, market, pageType);
    }

    public static void putNewsContent(Setting setting, News news, String market, int pageType) {
        putNewsContentExtras(setting, news, market, pageType);
    }

    public static void setPageSetting(Setting setting, String categoryId, boolean isCompanyNews, int title, int pageType) {
        initNewsSetting(setting, categoryId, isCompanyNews, title, pageType);
    }

    /** Keeps the stock as the chart's last code for its market (stock_id, _sh or _us). */
    public static void saveLastChartCode(Context context, int stockCode) {
        // Reads the chart setting, changes one key and saves it back. China-range numbers
        // (negative, or 100,000 and up) go under stock_id_sh and all others under stock_id, so a
        // numeric code never reaches the US key.
        ChartSetting chartSetting = PreferenceStore.getChartSetting(context);
        chartSetting.putExtra(isChinaCodeNumber(stockCode) ? "stock_id_sh" : "stock_id", "" + stockCode);
        PreferenceStore.saveStockIds(context, chartSetting);
    }

    public static void recordStockView(Context context, int stockCode) {
        saveLastChartCode(context, stockCode);
    }

    /**
     * Picks stock_id_us, stock_id_sh or stock_id by the code's market and stores the code string
     * unchanged.
     */
    public static void saveRecentStock(Context context, String code) {
        ChartSetting chartSetting = PreferenceStore.getChartSetting(context);
        String key = StockCodes.isUsCode(code) ? "stock_id_us" : StockCodes.isAShare(code) ? "stock_id_sh" : "stock_id";
        chartSetting.putExtra(key, code);
        PreferenceStore.saveStockIds(context, chartSetting);
    }

    public static AlertDialog createSimpleDialog(Context context, String message, String positiveText, DialogInterface.OnClickListener positiveListener) {
        return createSimpleAlert(context, message, positiveText, positiveListener);
    }

    public static AlertDialog createAlertDialog(Context context, String message, String positiveText, DialogInterface.OnClickListener positiveListener) {
        return createSimpleAlert(context, message, positiveText, positiveListener);
    }

    public static AlertDialog createTitledDialog(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener) {
        return createTitledAlert(context, title, message, positiveText, positiveListener);
    }

    public static AlertDialog createConfirmDialog(Context context, String message, String positiveText, DialogInterface.OnClickListener positiveListener,
            String negativeText, DialogInterface.OnClickListener negativeListener) {
        return createConfirmAlert(context, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    public static AlertDialog createDialogWithNegative(Context context, String message, String positiveText, DialogInterface.OnClickListener positiveListener,
            String negativeText, DialogInterface.OnClickListener negativeListener) {
        return createConfirmAlert(context, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    public static String formatStockCode(int code, int minIntDigits, boolean useGrouping) {
        return formatFixed(code, minIntDigits, useGrouping);
    }

    public static String formatPremium(double d, boolean showSign, int fractionDigits, boolean checkRange, String defaultValue) {
        return formatSimple(d, showSign, fractionDigits, checkRange, defaultValue);
    }

    public static void flashPriceChange(View view, float change) {
        flashBackground(view, change);
    }

    public static void saveChartSymbol(Context context, String code) {
        saveRecentStock(context, code);
    }

    /** The cache file name of a downloaded image: the md5 of its url. */
    public static String toCacheFileName(String url) {
        return md5Hex(url);
    }

    public static String getCachedImagePath(Context context, String fileName) {
        return getMenuAdCachePath(context, fileName);
    }

    /** The code the issuer banner is shown for: the first displayed stock's code, 1 for an empty list. */
    public static int getBannerCode(List<Stock> list) {
        if (list == null || list.isEmpty()) {
            return 1;
        }
        // A first stock without a code extra also yields 1.
        return list.get(0).getIntExtra("code", 1);
    }

    /** The page type news pages take for a market code: hk 1, sh/sz 2, us 4. */
    private static int pageTypeOf(String market) {
        if ("sh".equalsIgnoreCase(market) || "sz".equalsIgnoreCase(market)) {
            return 2;
        }
        if ("us".equalsIgnoreCase(market)) {
            return 4;
        }
        return 1;
    }

    /** What the news headline page opens with, for the market the link came from. */
    public static void prepareNewsHeadline(Setting setting, String categoryId, boolean companyNews, int titleRes, String pageSource) {
        initNewsSetting(setting, categoryId, companyNews, titleRes, pageTypeOf(pageSource));
    }

    /** What the news content page opens with, for the market the link came from. */
    public static void prepareNewsContent(Setting setting, News news, String pageSource) {
        // The market string is stored as given. pageTypeOf ignores case, so SH gives page type 2
        // but is saved in upper case.
        putNewsContentExtras(setting, news, pageSource, pageTypeOf(pageSource));
    }

    /**
     * The type createInfoDialog switches on; GENERAL fills none of the header/text pairs.
     */
    public enum InfoDialogType {
        MONEY_INFO,
        BLOCK_TRADE,
        AACLOUD,
        GENERAL
    }
}
