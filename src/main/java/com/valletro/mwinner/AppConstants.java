package com.valletro.mwinner;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * App-wide constants. Arrays indexed by the "language" setting hold one entry per language in the
 * order the app numbers them: 0 English, 1 Simplified Chinese, 2 Traditional Chinese. Several
 * names stand for one value because callers use them interchangeably.
 */
public final class AppConstants {

    private AppConstants() {
    }

    public enum Environment {
        PRODUCTION, UAT, DEV
    }

    /** The same environments under the names some callers compare with. */
    public static final class Environment2 {
        public static final Environment PRODUCTION = Environment.PRODUCTION;
        public static final Environment UAT = Environment.UAT;
        public static final Environment DEV = Environment.DEV;
    }

    public static final class EnviromentType {
        public static final Environment PRODUCTION = Environment.PRODUCTION;
        public static final Environment UAT = Environment.UAT;
        public static final Environment DEV = Environment.DEV;
    }

    /** The servers the build talks to; hosts are chosen from it where a request is built. */
    public static Environment environment = Environment.PRODUCTION;

    /** Markets a stock code can belong to; NA for a code no market claims. */
    public enum Market {
        HK, US, SHA, SZA, NA
    }

    public enum MarketType {
        HK, US, SHA, SZA, NA
    }

    // Shown in place of a value that is missing or cannot be formatted.
    public static final String NO_VALUE = "--";
    public static final String EMPTY_VALUE = NO_VALUE;
    public static final String defaultText = NO_VALUE;
    public static final String DEFAULT = NO_VALUE;
    public static final String formatMode = NO_VALUE;
    public static final String priceFormatMode = NO_VALUE;
    public static final String NO_DATA_TEXT = NO_VALUE;
    public static final String DEFAULT_PLACEHOLDER = NO_VALUE;
    public static final String NAN_PLACEHOLDER = NO_VALUE;
    public static final String QUOTE_DEFAULT_VALUE = NO_VALUE;

    // Language codes the servers take in their query strings.
    public static final String[] LANGUAGE_CODES = {"en", "sc", "tc"};
    public static final String[] languageCodes = LANGUAGE_CODES;
    public static final String[] langCodes = LANGUAGE_CODES;
    public static final String[] languages = LANGUAGE_CODES;

    // Language tags appended to tracking labels and page names.
    public static final String[] languageSuffixes = {"eng", "chn", "chi"};
    public static final String[] languageLabels = languageSuffixes;
    public static final String[] languageNames = languageSuffixes;
    public static final String[] LANGUAGE_PREFIXES = languageSuffixes;

    // Field ids of the per-language name columns in the static data (English, Simplified, Traditional).
    public static final int[] LANGUAGE_KEYS = {100, 101, 102};
    public static final int[] EVENT_NAME_FIELDS = LANGUAGE_KEYS;
    public static final int[] LABEL_FIELD_IDS = LANGUAGE_KEYS;
    public static final int[] DATA_MODEL_LANGUAGE = LANGUAGE_KEYS;

    // WebView initial scales in percent; 0 lets the WebView choose.
    public static final int INITIAL_SCALE = 0;
    public static final int initialScale = INITIAL_SCALE;
    public static final int WEB_VIEW_INITIAL_SCALE = INITIAL_SCALE;
    public static final int webViewInitialScale = INITIAL_SCALE;
    public static final int TABLET_INITIAL_SCALE = 150;
    public static final int tabletInitialScale = TABLET_INITIAL_SCALE;
    public static final int TABLET_WEB_VIEW_SCALE = TABLET_INITIAL_SCALE;
    public static final int tabletScale = TABLET_INITIAL_SCALE;
    /** Chart images are requested at this percentage of the view size. */
    public static int scalePercent = 100;
    /** Screen width class; 100 marks the narrow tablet layout that shortens queue text. */
    public static int SCREEN_WIDTH_CODE = 0;

    public static final SimpleDateFormat DATE_FORMAT_NO_SECOND = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat DATE_FORMAT_NO_TIME_2 = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);

    // Ad cookies: slot i is read from cookieUrls[i] and stored under "market_plus_cookie" + cookieSuffixes[i].
    public static final String[] cookieUrls = {"http://ad.valletro.com", "http://ad2.valletro.com"};
    public static final String[] COOKIE_URLS = cookieUrls;
    public static final String[] cookieNames = cookieUrls;
    public static final String[] APP_URL = cookieUrls;
    public static final String[] cookieSuffixes = {"", "_2"};

    public static final String deviceIdSuffix = "";

    // Prefixes of request checksums; the salts in the requests are placeholders too.
    public static final String P = "CHECKSUM_PREFIX_PLACEHOLDER";
    public static final String SIGNATURE_PREFIX = P;

    public static final String[] REG_URL = {
            "https://www.valletro.com/register?lang=en",
            "https://www.valletro.com/register?lang=sc",
            "https://www.valletro.com/register?lang=tc"};
    public static final String[] HOME_HELP_URL = {
            "https://www.valletro.com/help?lang=en",
            "https://www.valletro.com/help?lang=sc",
            "https://www.valletro.com/help?lang=tc"};
    public static final String[] FEED_BACK_URL = {
            "https://www.valletro.com/feedback?lang=en",
            "https://www.valletro.com/feedback?lang=sc",
            "https://www.valletro.com/feedback?lang=tc"};
    public static final String[] VIDEO_SOURCE_URLS = {
            "https://www.valletro.com/video?lang=en",
            "https://www.valletro.com/video?lang=sc",
            "https://www.valletro.com/video?lang=tc"};

    public static final String[] VCM_INFO_MESSAGES = {
            "Volatility Control Mechanism: trading in this stock is in a cooling-off period.",
            "市场波动调节机制：该股份正处于冷静期。",
            "市場波動調節機制：該股份正處於冷靜期。"};
    public static final String[] CAS_INFO_MESSAGES = {
            "Closing Auction Session: orders are matched at the closing price.",
            "收市竞价交易时段：订单以收市价配对。",
            "收市競價交易時段：訂單以收市價配對。"};
    public static final String[] POS_INFO_MESSAGES = {
            "Pre-opening Session: orders are matched at the opening price.",
            "开市前时段：订单以开市价配对。",
            "開市前時段：訂單以開市價配對。"};
    public static final String[] BUBBLE_INFO_MESSAGES = {
            "Tap a stock to see its details.",
            "点击股票查看详情。",
            "點擊股票查看詳情。"};

    /** Which news list the headline screen loads when it has no stored choice. */
    public static final int NEWS_LIST_SETTING = 0;

    // Cell banner slots in the news lists: list positions, -1 for none.
    public static final int[] cellBannerSlots = {5, 15};
    public static final int[] cellBannerIds = {5, 15, 25};
    public static final int[] cellBannerIndexes = cellBannerIds;
    public static final int[] cellBannerPositionsDefault = {-1, -1, -1};

    // Ad unit ids per language; the ad service is a stand-in that serves no ad.
    public static final String[] TOP_NEWS_BANNER_AD_UNIT_ID = {"top-news-banner-en", "top-news-banner-sc", "top-news-banner-tc"};
    public static final String[] TOP_NEWS_MREC_AD_UNIT_ID = {"top-news-mrec-en", "top-news-mrec-sc", "top-news-mrec-tc"};
    public static final String[] TOP_NEWS_NATIVE_AD_UNIT_ID = {"top-news-native-en", "top-news-native-sc", "top-news-native-tc"};
    public static final String[] HUAWEI_TOP_NEWS_BANNER_AD_ID = {"huawei-top-news-en", "huawei-top-news-sc", "huawei-top-news-tc"};

    /** Ad server zone ids per language; -1 where a language has no zone. */
    public static final class AdZoneIds {
        public static final int[] zoneIds = {1001, 1002, 1003};
        public static final int[] spcZoneIds = {1011, 1012, 1013};
        public static final int[] NEWS_NATIVE_AD = {1021, 1022, 1023};
        public static final int[] NEWS_CELL_BANNER = {1031, 1032, 1033};
        public static final int[] NEWS_MED_BANNER = {1041, 1042, 1043};
        public static final int[] PRICE_ALERT_LANDING_ZONES = {1051, 1052, 1053};
        public static final int[] PRICE_ALERT_LANDING_LARGE_ZONES = {1061, 1062, 1063};
    }

    /** Ids of the converter's currencies, in the order of the currency_* arrays. */
    public static final class CurrencyConstants {
        public static final int[] currencyIds = {1, 2, 3, 4, 5, 6};
    }

    public static final class CurrencyDefaults {
        public static final int[] order = {0, 1, 2, 3, 4, 5};
    }

    /**
     * Config page ids (as text) to the app's page numbers. The app configuration names its
     * new/hot pages by the app's own page ids (0 to 150, AATV 1000, the dynamic chart 2000).
     */
    public static final Map<String, Integer> pageIdsByKey = new HashMap<>();

    static {
        for (int id = 0; id <= 150; id++) {
            pageIdsByKey.put(String.valueOf(id), id);
        }
        pageIdsByKey.put("1000", 1000);
        pageIdsByKey.put("2000", 2000);
    }
}
