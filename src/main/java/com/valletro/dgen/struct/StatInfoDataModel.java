package com.valletro.dgen.struct;

/**
 * Static statistic fields of securities<br/>
 */
public final class StatInfoDataModel {

    /** A unique id identifies security */
    public static final int SECURITY_CODE = 30000;

    /** Number of unchanged day for continues risen */
    public static final int STATIC_STAT_CONT_RISE = 30001;

    /** Number of unchanged day for continues drop */
    public static final int STATIC_STAT_CONT_DROP = 30002;

    /** History sky volume */
    public static final int STATIC_STAT_HISTORY_SKY_VOL = 60000;

    /** History land volume */
    public static final int STATIC_STAT_HISTORY_LAND_VOL = 60001;

    /** Previous close */
    public static final int PREVIOUS_CLOSE = 150000;

    /** 10-day previous open price */
    public static final int PERODIC_STAT_PREV_10D_OPEN = 100000;

    /** 10-day previous close price */
    public static final int PERODIC_STAT_PREV_10D_CLOSE = 100001;

    /** 10-day previous highest price */
    public static final int PERODIC_STAT_PREV_10D_HIGH = 100002;

    /** 10-day previous lowest price */
    public static final int PERODIC_STAT_PREV_10D_LOW = 100003;

    /** 10-day previous price change percentage */
    public static final int PERODIC_STAT_PREV_10D_CHG = 100004;

    /** 20-day previous open price */
    public static final int PERODIC_STAT_PREV_20D_OPEN = 100005;

    /** 20-day previous close price */
    public static final int PERODIC_STAT_PREV_20D_CLOSE = 100006;

    /** 20-day previous highest price */
    public static final int PERODIC_STAT_PREV_20D_HIGH = 100007;

    /** 20-day previous lowest price */
    public static final int PERODIC_STAT_PREV_20D_LOW = 100008;

    /** 20-day previous price change percentage */
    public static final int PERODIC_STAT_PREV_20D_CHG = 100009;

    /** 30-day previous open price */
    public static final int PERODIC_STAT_PREV_30D_OPEN = 100010;

    /** 30-day previous close price */
    public static final int PERODIC_STAT_PREV_30D_CLOSE = 100011;

    /** 30-day previous highest price */
    public static final int PERODIC_STAT_PREV_30D_HIGH = 100012;

    /** 30-day previous lowest price */
    public static final int PERODIC_STAT_PREV_30D_LOW = 100013;

    /** 30-day previous price change percentage */
    public static final int PERODIC_STAT_PREV_30D_CHG = 100014;

    /** 1-month previous open price */
    public static final int PERODIC_STAT_PREV_1M_OPEN = 100015;

    /** 1-month previous close price */
    public static final int PERODIC_STAT_PREV_1M_CLOSE = 100016;

    /** 1-month previous highest price */
    public static final int PERODIC_STAT_PREV_1M_HIGH = 100017;

    /** 1-month previous lowest price */
    public static final int PERODIC_STAT_PREV_1M_LOW = 100018;

    /** 1-month previous price change percentage */
    public static final int PERODIC_STAT_PREV_1M_CHG = 100019;

    /** 3-month previous open price */
    public static final int PERODIC_STAT_PREV_3M_OPEN = 100020;

    /** 3-month previous close price */
    public static final int PERODIC_STAT_PREV_3M_CLOSE = 100021;

    /** 3-month previous highest price */
    public static final int PERODIC_STAT_PREV_3M_HIGH = 100022;

    /** 3-month previous lowest price */
    public static final int PERODIC_STAT_PREV_3M_LOW = 100023;

    /** 3-month previous price change percentage */
    public static final int PERODIC_STAT_PREV_3M_CHG = 100024;

    /** 6-month previous open price */
    public static final int PERODIC_STAT_PREV_6M_OPEN = 100025;

    /** 6-month previous close price */
    public static final int PERODIC_STAT_PREV_6M_CLOSE = 100026;

    /** 6-month previous highest price */
    public static final int PERODIC_STAT_PREV_6M_HIGH = 100027;

    /** 6-month previous lowest price */
    public static final int PERODIC_STAT_PREV_6M_LOW = 100028;

    /** 6-month previous price change percentage */
    public static final int PERODIC_STAT_PREV_6M_CHG = 100029;

    /** 1-year previous open price */
    public static final int PERODIC_STAT_PREV_1Y_OPEN = 100030;

    /** 1-year previous close price */
    public static final int PERODIC_STAT_PREV_1Y_CLOSE = 100031;

    /** 1-year previous highest price */
    public static final int PERODIC_STAT_PREV_1Y_HIGH = 100032;

    /** 1-year previous lowest price */
    public static final int PERODIC_STAT_PREV_1Y_LOW = 100033;

    /** 1-year previous price change percentage */
    public static final int PERODIC_STAT_PREV_1Y_CHG = 100034;

    /** 2-month previous open price */
    public static final int PERODIC_STAT_PREV_2M_OPEN = 100035;

    /** 2-month previous close price */
    public static final int PERODIC_STAT_PREV_2M_CLOSE = 100036;

    /** 2-month previous lowest price */
    public static final int PERODIC_STAT_PREV_2M_LOW = 100037;

    /** 2-month previous highest price */
    public static final int PERODIC_STAT_PREV_2M_HIGH = 100038;

    /** 2-month previous price change percentage */
    public static final int PERODIC_STAT_PREV_2M_CHG = 100039;

    /** History high price */
    public static final int STATIC_STAT_HISTORY_HIGH = 100040;

    /** History low price */
    public static final int STATIC_STAT_HISTORY_LOW = 100041;

}
