package com.valletro.dgen.struct;

/**
 * Field IDs of market information.<br/>
 */
public final class MarketInfo {

    /** A unique id identifies the information source. */
    public static final int MARKET_ID = 10000;

    /** Name. */
    public static final int NAME = 0;

    /** Name in English. */
    public static final int ENG_NAME = 1;

    /** Name in traditional Chinese. */
    public static final int TCHI_NAME = 2;

    /** Name in simplified Chinese. */
    public static final int SCHI_NAME = 3;
}
