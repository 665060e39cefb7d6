/*
 * Builds the query URL for a server-drawn chart from a ChartSetting and holds the lookup tables
 * that turn setting values into table positions. buildChartUrl picks the setting keys by
 * marketType (15 uses the us_ prefix, 63 futures_, 3 forex_, any other value no prefix). It turns
 * the main chart type into a position with indexOfMainChartType and each of the three sub chart
 * types into a position with indexOfIndicatorType, and uses those positions to pick rows of stored
 * parameters. Period, language, colour scheme, size, volume flag and chart type are appended after
 * that, followed by a suffix for some markets. Every index lookup here falls back to 0 when the
 * value is not found.
 */
package app.theme;

import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.model.ChartSetting;
import app.common.Util;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ChartUrlBuilder {

    /**
     * Main chart type ids by position; indexOfMainChartType returns the position, which then
     * selects a row of the main parameter table, so type 5 uses row 4.
     */
    public static final int[] chartTypeIds = new int[] { 0, 1, 2, 3, 5, 9 };

    /**
     * Indicator type ids by position, 21 in all, with 15 absent; for example
     * indexOfIndicatorType(16) returns 14.
     */
    public static final int[] indicatorTypeIds = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 18,
            19, 20, 21, 22 };

    /**
     * Read only by indexOfSubChartType; for example id 11 sits at position 7.
     */
    public static final int[] subIndicatorTypeIds = new int[] { 2, 3, 4, 5, 6, 7, 8, 11, 16, 17, 18, 19, 22 };

    /**
     * Six entries, one per chartTypeIds position, each a semicolon list; position 4 gives
     * "0.02;0.2", which getDefaultParams splits into {"0.02", "0.2"}.
     */
    public static final String[] defaultParams = new String[] { null, "10;20;50;100;150", "10;20;50;100;150", "10;20;50;100;150",
            "0.02;0.2", "20;2" };
    /**
     * 21 entries, as many as indicatorTypeIds, so a position from indexOfIndicatorType stays in
     * range; position 2 holds "12;26;9".
     */
    public static final String[] defaultPeriods = new String[] { null, "14", "12;26;9", "9", "12", "20;5", "20;5", "14", null,
            null, "14", null, null, null, "9;3;3", "6;12;24", "12", "15;9", "10;3", "20", "7;14;28" };

    public static String[] getDefaultPeriods(int index) {

        final String str = defaultPeriods[index];
        // A null entry or the literal text "null" gives null rather than an array; an index
        // outside 0 to 20 throws ArrayIndexOutOfBoundsException.
        return (str == null || str.equals("null")) ? null : str.split(";");
    }

    /**
     * buildChartUrl writes langCodes[idx] as the lang value, so idx must be 0, 1 or 2; idx 1 sends
     * lang=2.
     */
    public static final int[] langCodes = new int[] { 0, 2, 1 };

    /**
     * Five groups of period values searched row by row by findPeriodGroup; row i goes with
     * periodListResIds[i], so 9 falls in group 2 at position 3.
     */
    public static final int[][] periodGroupIds = new int[][] {
                    new int[] { 5007, 0, 5012, 1, 2, 3 },
                    new int[] { 4, 5023 },
                    new int[] { 5, 7, 6, 9, 15, 16 },
                    new int[] { 8, 10, 11, 2061, 13, 17 },
                    new int[] { 12, 2062, 14, 18 } };

    /**
     * Same five-row shape as periodGroupIds with row lengths 6, 2, 6, 6 and 4, but findPeriodGroup
     * does not read it.
     */
    public static final int[][] periodGroupIdsAlt = new int[][] {
                    new int[] { 5107, 20, 5112, 21, 22, 23 },
                    new int[] { 24, 5123 },
                    new int[] { 45, 47, 46, 49, 55, 56 },
                    new int[] { 48, 50, 51, 2061, 53, 57 },
                    new int[] { 52, 2062, 54, 58 } };

    /**
     * One Android array resource per group of periodGroupIds, in the same order.
     */
    public static final int[] periodListResIds = new int[] { R.array.period_min_list, R.array.period_hourly_list,
            R.array.period_daily_list, R.array.period_weekly_list, R.array.period_monthly_list };

    public static final int[][] periodGroupIndex = new int[][] { new int[] { 5007, 0 }, new int[] { 2 },
            new int[] { 5 }, new int[] { 7 }, new int[] { 6, 8 }, new int[] { 9, 10 }, new int[] { 15, 11, 12 },
            new int[] { 13, 14 } };

    /**
     * Returns separator + "u=<userId>&t=<timestamp>&d=<digest>", where the digest is the first
     * eight characters of Util.sha1 over userId, appKey and timestamp joined, in upper case.
     */
    private static String buildAuthParams(String separator, String userId, String appKey) {
        String url;
        // A new formatter per call, so no SimpleDateFormat instance is shared between threads;
        // Locale.US keeps the digits ASCII.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        // The timestamp comes from AppUtils.getServerTime, not the device clock, written in GMT+8
        // as yyyyMMddHHmmss.
        String dateStr = dateFormat.format(new Date(AppUtils.getServerTime()));

        String encrypt = userId + appKey + dateStr;
        // The hash text must be at least eight characters long or substring throws.
        encrypt = Util.sha1(encrypt).substring(0, 8).toUpperCase();

        url = String.format("%su=%s&t=%s&d=%s", separator, userId, dateStr, encrypt);

        return url;
    }

    /**
     * Linear scan of chartTypeIds; an unknown type returns 0, so it reads the parameters of type
     * 0, and 9 returns 5.
     */
    public static int indexOfMainChartType(int value) {

        int i = 0;
        while (i < chartTypeIds.length) {
            if (value == chartTypeIds[i]) {
                return i;
            }
            i++;
        }

        return 0;
    }

    /**
     * Same scan over subIndicatorTypeIds; an unknown value also gives 0.
     */
    public static int indexOfSubChartType(int value) {

        int i = 0;
        while (i < subIndicatorTypeIds.length) {
            if (value == subIndicatorTypeIds[i]) {
                return i;
            }
            i++;
        }

        return 0;
    }

    /**
     * An unknown value gives 0, the position of type 1, so its parameter row is used instead.
     */
    public static int indexOfIndicatorType(int value) {

        int i = 0;
        while (i < indicatorTypeIds.length) {
            if (value == indicatorTypeIds[i]) {
                return i;
            }
            i++;
        }

        return 0;
    }

    public static String[] getDefaultParams(int index) {

        // Splits the same way as getDefaultPeriods, with null for a null or "null" entry.
        final String str = defaultParams[index];
        return (str == null || str.equals("null")) ? null : str.split(";");

    }

    /** The main chart's preset parameters by its position in chartTypeIds (see getDefaultParams). */
    public static String[] getPresetParams(int index) {
        return getDefaultParams(index);
    }

    /** Forex sub charts take their parameters by indicator type, as buildChartUrl reads them. */
    public static int indexOfForexSubChartType(int value) {
        return indexOfIndicatorType(value);
    }

    // mode 0 returns the group index, any other mode the position inside the group
    public static int findPeriodGroup(int value, int mode) {

        // The first match wins, scanning groups in order; for example 5023 gives 1 in both modes
        // and 15 gives group 2 or position 4. An unknown value also gives 0, so it cannot be told
        // apart from group 0 or position 0.
        int i = 0;
        while (i < periodGroupIds.length) {
            int j = 0;
            while (j < periodGroupIds[i].length) {
                if (value == periodGroupIds[i][j]) {
                    if (mode == 0) {
                        return i;
                    } else {
                        return j;
                    }
                }
                j++;
            }
            i++;
        }

        return 0;
    }

    /**
     * The String[][] parameter extras for the chosen market must be present in chartSetting,
     * because their rows are indexed without a null check; a null row only leaves the matching
     * slots empty.
     */
    public static String buildChartUrl(int chartWidth, int chartHeight, int idx, String code, ChartSetting chartSetting,
                    MainActivity mActivity, int marketType, boolean isFuturesChart) {

        // Reads the static AppUtils.marketType, not the marketType argument: scheme 1 when that is
        // 2, otherwise 6.
        int theme = AppUtils.marketType == 2 ? 1 : 6;
        if (marketType == 63 && code != null) {
            // For futures only, the ".HK" suffix is removed, so "X.HK" becomes "X".
            code = code.replace(".HK", "");
        }
        // The main chart type defaults to 1 when the market's key is not set.
        int maintype = (marketType == 15) ? chartSetting.getIntExtra("us_main_chart_type", 1)
                : (marketType == 63) ? chartSetting.getIntExtra("futures_main_chart_type", 1)
                                : (marketType == 3) ? chartSetting.getIntExtra("forex_main_chart_type", 1)
                                                : chartSetting.getIntExtra("main_chart_type", 1);

        int index = indexOfMainChartType(maintype);

        // Slots start as "" so unused ones print empty in the format below instead of "null"; a
        // stored row longer than five entries would overflow this array.
        String[] params = new String[5];
        params[0] = "";
        params[1] = "";
        params[2] = "";
        params[3] = "";
        params[4] = "";

        String indors = "";

        String[][] mainChartPara = (marketType == 15)
                        ? (String[][]) chartSetting.getSerializableExtra("us_main_chart_para")
                        : (marketType == 63) ? (String[][]) chartSetting.getSerializableExtra("futures_main_chart_para")
                                        : (marketType == 3) ? (String[][]) chartSetting.getSerializableExtra("forex_main_chart_para")
                                                        : (String[][]) chartSetting.getSerializableExtra("main_chart_para");

        // All four branches build the same text and differ only in the parameter table picked
        // above; maintype 2 with row {"5","10"} gives
        // "&Indicator=2&indpara1=5&indpara2=10&indpara3=&indpara4=&indpara5=".
        switch (marketType) {
            case 15: // US
                if (mainChartPara[index] != null) {
                    for (int j = 0; j < mainChartPara[index].length; j++)
                        params[j] = mainChartPara[index][j];
                }

                indors = String.format(
                                "&Indicator=%s&indpara1=%s&indpara2=%s&indpara3=%s" + "&indpara4=%s&indpara5=%s", maintype, params[0],
                                params[1], params[2], params[3], params[4]);
                break;
            case 63: // Futures
                if (mainChartPara[index] != null) {
                    for (int j = 0; j < mainChartPara[index].length; j++)
                        params[j] = mainChartPara[index][j];
                }

                indors = String.format(
                                "&Indicator=%s&indpara1=%s&indpara2=%s&indpara3=%s" + "&indpara4=%s&indpara5=%s", maintype, params[0],
                                params[1], params[2], params[3], params[4]);
                break;
            case 3: // Forex
                if (mainChartPara[index] != null) {
                    for (int j = 0; j < mainChartPara[index].length; j++)
                        params[j] = mainChartPara[index][j];
                }

                indors = String.format(
                                "&Indicator=%s&indpara1=%s&indpara2=%s&indpara3=%s" + "&indpara4=%s&indpara5=%s", maintype, params[0],
                                params[1], params[2], params[3], params[4]);
                break;
            default:
                if (mainChartPara[index] != null) {
                    for (int j = 0; j < mainChartPara[index].length; j++)
                        params[j] = mainChartPara[index][j];
                }

                indors = String.format(
                                "&Indicator=%s&indpara1=%s&indpara2=%s&indpara3=%s" + "&indpara4=%s&indpara5=%s", maintype, params[0],
                                params[1], params[2], params[3], params[4]);
        }

        // Sub1 Chart
        String sub1, sub2, sub3;
        // Each sub chart resolves its type to an indicator position, copies up to three stored
        // parameters and formats them; the type defaults are 2, 1 and 10 for sub charts 1 to 3.
        switch (marketType) {
            case 15: // US
                index = indexOfIndicatorType(chartSetting.getIntExtra("us_sub_chart1_type", 2));
                // Three empty slots, so a stored sub chart row must hold at most three entries.
                params = new String[] { "", "", "" };
                String[][] subtype1Param = (String[][]) chartSetting.getSerializableExtra("us_sub_chart1_para");
                if (subtype1Param[index] != null) {
                    for (int j = 0; j < subtype1Param[index].length; j++)
                        params[j] = subtype1Param[index][j];
                }
                // The type is read again, so the URL carries the raw type id, not its table
                // position: type 16 with row {"9"} gives
                // "&subChart1=16&ref1para1=9&ref1para2=&ref1para3=".
                sub1 = String.format("&subChart1=%s&ref1para1=%s&ref1para2=%s&ref1para3=%s",
                                chartSetting.getIntExtra("us_sub_chart1_type", 2), params[0], params[1], params[2]);

                // Sub2 Chart
                index = indexOfIndicatorType(chartSetting.getIntExtra("us_sub_chart2_type", 1));
                // params is replaced, not cleared, so no value from sub chart 1 can leak into sub
                // chart 2.
                params = new String[] { "", "", "" };
                String[][] subTypePara2 = (String[][]) chartSetting.getSerializableExtra("us_sub_chart2_para");
                if (subTypePara2[index] != null)
                    for (int j = 0; j < subTypePara2[index].length; j++)
                        params[j] = subTypePara2[index][j];

                sub2 = String.format("&subChart2=%s&ref2para1=%s&ref2para2=%s&ref2para3=%s",
                                chartSetting.getIntExtra("us_sub_chart2_type", 1), params[0], params[1], params[2]);

                // Sub3 Chart
                index = indexOfIndicatorType(chartSetting.getIntExtra("us_sub_chart3_type", 10));
                params = new String[] { "", "", "" };
                String[][] subtypePara3 = (String[][]) chartSetting.getSerializableExtra("us_sub_chart3_para");
                if (subtypePara3[index] != null)
                    for (int j = 0; j < subtypePara3[index].length; j++)
                        params[j] = subtypePara3[index][j];

                sub3 = String.format("&subChart3=%s&ref3para1=%s&ref3para2=%s&ref3para3=%s",
                                chartSetting.getIntExtra("us_sub_chart3_type", 10), params[0], params[1], params[2]);
                break;
            case 63: // Futures
                index = indexOfIndicatorType(chartSetting.getIntExtra("futures_sub_chart1_type", 2));
                params = new String[] { "", "", "" };
                String[][] futuresPara1 = (String[][]) chartSetting.getSerializableExtra("futures_sub_chart1_para");
                if (futuresPara1[index] != null)
                    for (int j = 0; j < futuresPara1[index].length; j++)
                        params[j] = futuresPara1[index][j];

                sub1 = String.format("&subChart1=%s&ref1para1=%s&ref1para2=%s&ref1para3=%s",
                                chartSetting.getIntExtra("futures_sub_chart1_type", 2), params[0], params[1], params[2]);

                // Sub2 Chart
                index = indexOfIndicatorType(chartSetting.getIntExtra("futures_sub_chart2_type", 1));
                params = new String[] { "", "", "" };
                String[][] futuresPara2 = (String[][]) chartSetting.getSerializableExtra("futures_sub_chart2_para");
                if (futuresPara2[index] != null)
                    for (int j = 0; j < futuresPara2[index].length; j++)
                        params[j] = futuresPara2[index][j];

                sub2 = String.format("&subChart2=%s&ref2para1=%s&ref2para2=%s&ref2para3=%s",
                                chartSetting.getIntExtra("futures_sub_chart2_type", 1), params[0], params[1], params[2]);

                // Sub3 Chart
                index = indexOfIndicatorType(chartSetting.getIntExtra("futures_sub_chart3_type", 10));
                params = new String[] { "", "", "" };
                String[][] futuresPara3 = (String[][]) chartSetting.getSerializableExtra("futures_sub_chart3_para");
                if (futuresPara3[index] != null)
                    for (int j = 0; j < futuresPara3[index].length; j++)
                        params[j] = futuresPara3[index][j];

                sub3 = String.format("&subChart3=%s&ref3para1=%s&ref3para2=%s&ref3para3=%s",
                                chartSetting.getIntExtra("futures_sub_chart3_type", 10), params[0], params[1], params[2]);
                break;
            case 3: // Forex
                index = indexOfIndicatorType(chartSetting.getIntExtra("forex_sub_chart1_type", 2));
                params = new String[] { "", "", "" };
                String[][] forexPara1 = (String[][]) chartSetting.getSerializableExtra("forex_sub_chart1_para");
                if (forexPara1[index] != null)
                    for (int j = 0; j < forexPara1[index].length; j++)
                        params[j] = forexPara1[index][j];

                sub1 = String.format("&subChart1=%s&ref1para1=%s&ref1para2=%s&ref1para3=%s",
                                chartSetting.getIntExtra("forex_sub_chart1_type", 2), params[0], params[1], params[2]);

                // Sub2 Chart
                index = indexOfIndicatorType(chartSetting.getIntExtra("forex_sub_chart2_type", 1));
                params = new String[] { "", "", "" };
                String[][] forexPara2 = (String[][]) chartSetting.getSerializableExtra("forex_sub_chart2_para");
                if (forexPara2[index] != null)
                    for (int j = 0; j < forexPara2[index].length; j++)
                        params[j] = forexPara2[index][j];

                sub2 = String.format("&subChart2=%s&ref2para1=%s&ref2para2=%s&ref2para3=%s",
                                chartSetting.getIntExtra("forex_sub_chart2_type", 1), params[0], params[1], params[2]);

                // Sub3 Chart
                index = indexOfIndicatorType(chartSetting.getIntExtra("forex_sub_chart3_type", 10));
                params = new String[] { "", "", "" };
                String[][] forexPara3 = (String[][]) chartSetting.getSerializableExtra("forex_sub_chart3_para");
                if (forexPara3[index] != null)
                    for (int j = 0; j < forexPara3[index].length; j++)
                        params[j] = forexPara3[index][j];

                sub3 = String.format("&subChart3=%s&ref3para1=%s&ref3para2=%s&ref3para3=%s",
                                chartSetting.getIntExtra("forex_sub_chart3_type", 10), params[0], params[1], params[2]);
                break;
            default:
                index = indexOfIndicatorType(chartSetting.getIntExtra("sub_chart1_type", 2));
                params = new String[] { "", "", "" };
                // The default market reuses one local for all three tables because each is read
                // only once, right after it is loaded.
                String[][] subTypePara = (String[][]) chartSetting.getSerializableExtra("sub_chart1_para");
                if (subTypePara[index] != null)
                    for (int j = 0; j < subTypePara[index].length; j++)
                        params[j] = subTypePara[index][j];

                sub1 = String.format("&subChart1=%s&ref1para1=%s&ref1para2=%s&ref1para3=%s",
                                chartSetting.getIntExtra("sub_chart1_type", 2), params[0], params[1], params[2]);

                // Sub2 Chart
                index = indexOfIndicatorType(chartSetting.getIntExtra("sub_chart2_type", 1));
                params = new String[] { "", "", "" };
                subTypePara = (String[][]) chartSetting.getSerializableExtra("sub_chart2_para");
                if (subTypePara[index] != null)
                    for (int j = 0; j < subTypePara[index].length; j++)
                        params[j] = subTypePara[index][j];

                sub2 = String.format("&subChart2=%s&ref2para1=%s&ref2para2=%s&ref2para3=%s",
                                chartSetting.getIntExtra("sub_chart2_type", 1), params[0], params[1], params[2]);

                // Sub3 Chart
                index = indexOfIndicatorType(chartSetting.getIntExtra("sub_chart3_type", 10));
                params = new String[] { "", "", "" };
                subTypePara = (String[][]) chartSetting.getSerializableExtra("sub_chart3_para");
                if (subTypePara[index] != null)
                    for (int j = 0; j < subTypePara[index].length; j++)
                        params[j] = subTypePara[index][j];

                sub3 = String.format("&subChart3=%s&ref3para1=%s&ref3para2=%s&ref3para3=%s",
                                chartSetting.getIntExtra("sub_chart3_type", 10), params[0], params[1], params[2]);
        }

        // The period type is sent as stored, default 0, and is not mapped through findPeriodGroup.
        int period = (marketType == 15) ? chartSetting.getIntExtra("us_chart_period_type", 0) : // US
                        (marketType == 63) ? chartSetting.getIntExtra("futures_chart_period_type", 0) : // Futures
                                        (marketType == 3) ? chartSetting.getIntExtra("forex_chart_period_type", 0) : // Forex
                                                        chartSetting.getIntExtra("chart_period_type", 0);
        AppUtils.logInfo("StockChart", "[periodType] " + period);
        // US charts send com=70005; every other market sends 100.
        String com = marketType == 15 ? "70005" : "100";
        try {
            // If encoding throws, the error is logged and code keeps its unencoded value.
            code = URLEncoder.encode(code, "UTF-8");
        } catch (Exception e) {
            AppUtils.logThrowable(ChartUrlBuilder.class.getSimpleName(), e);
        }

        // The title style is 8 for forex, 9 for futures and 7 for every other market.
        String titleStyle = (marketType == 3) ? "8"
                        : ((marketType == 63) ? "9" : "7");

        // The fixed part goes first; everything after chartheight is appended with a leading "&".
        String url = "http://charts.example/servlet/Charts?com=" + com + "&fontsize=12&15MinDelay=T&titlestyle=" + titleStyle
                        + "&stockid=" + code + "&period=" + period + "&lang=" + langCodes[idx] + "&scheme=" + theme + "&chartwidth="
                        + chartWidth + "&chartheight=" + chartHeight;

        // US and the default market both read the unprefixed is_display_volume key; the flag is
        // sent as 1 or 0.
        boolean vol;
        switch (marketType) {
            case 15: // US
                vol = chartSetting.getBooleanExtra("is_display_volume", false);
                url += "&vol=" + (vol ? 1 : 0);
                break;
            case 63: // Futures
                vol = chartSetting.getBooleanExtra("futures_is_display_volume", false);
                url += "&vol=" + (vol ? 1 : 0);
                break;
            case 3: // Forex
                vol = chartSetting.getBooleanExtra("forex_is_display_volume", false);
                url += "&vol=" + (vol ? 1 : 0);
                break;
            default:
                vol = chartSetting.getBooleanExtra("is_display_volume", false);
                url += "&vol=" + (vol ? 1 : 0);
        }

        // The chart type goes first, then the main indicator and the three sub charts in order,
        // then a market suffix: auth fields for US, AHFT=T or F for futures, AHFT=T for marketType
        // -1 when isFuturesChart is set, and nothing else for the rest.
        int type;
        switch (marketType) {
            case 15: // US
                type = chartSetting.getIntExtra("us_chart_type", 0);
                url += "&type=" + type + indors + sub1 + sub2 + sub3;
                // The u field is sent as the literal text "null", since that string is passed as
                // userId.
                url += buildAuthParams("&", "null", "APP_KEY_PLACEHOLDER");
                break;
            case 63: // Futures
                type = chartSetting.getIntExtra("futures_chart_type", 0);
                url += "&type=" + type + indors + sub1 + sub2 + sub3;
                url += isFuturesChart ? "&AHFT=T" : "&AHFT=F";
                break;
            case 3: // Forex
                type = chartSetting.getIntExtra("forex_chart_type", 0);
                url += "&type=" + type + indors + sub1 + sub2 + sub3;
                break;
            default:
                type = chartSetting.getIntExtra("chart_type", 0);
                url += "&type=" + type + indors + sub1 + sub2 + sub3;
                if (marketType == -1 && isFuturesChart) {
                    url += "&AHFT=T";
                }
        }
        // The whole URL is logged, auth fields included for US.
        AppUtils.logMessage("StockChart", "chart url::::" + url);
        return url;
    }

}
