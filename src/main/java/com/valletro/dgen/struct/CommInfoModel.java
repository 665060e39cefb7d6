package com.valletro.dgen.struct;

/**
 * Data field codes of company information<br/>
 */
public class CommInfoModel {
    /** Name. */
    public static final int NAME = 0;

    /** Name in English. */
    public static final int ENG_NAME = 1;

    /** Name in traditional Chinese. */
    public static final int TCHI_NAME = 2;

    /** Name in simplified Chinese. */
    public static final int SCHI_NAME = 3;

    /** Security code. */
    public static final int CODE = 4;

    /** Net capitalization */
    public static final int NET_CAP = 5;

    /** Symbol */
    public static final int SYMBOL = 6;

    /** Name of Exchange */
    public static final int EXCHANGE_NAME = 7;

    /** A unique id identifies the information source. */
    public static final int MARKET_ID = 10000;

    /** LOT Size. */
    public static final int LOT_SIZE = 30001;

    /** Industry Code */
    public static final int INDUSTRY_CODE = 30002;

    /** EPS */
    public static final int EPS = 100000;

    /** Previous Close */
    public static final int PREVIOUS_CLOSE = 150000;

    /** Security code */
    public static final int SECURITY_CODE = 30000;

    /** Number of Issued Shares currently traded */
    public static final int SHARE_ISSUED = 60001;

    /** Total Capitalization */
    public static final int TOTAL_CAP = 60002;
}
