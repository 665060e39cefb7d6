/*
 * Field ID constants for futures mapping data, numbered in bands: 0 for delivery month,
 * consecutive 30000-band IDs, then consecutive 100000-band IDs.
 */
package com.valletro.dgen.struct;

/**
 * FuturesMappingInfo.
 */
public class FuturesMappingInfo {

    /** Delivery Month. */
    public static final int DELIVERY_MONTH = 0;

    /** Future Id. */
    public static final int FUTURE_ID = 30000;

    /**
     * The 30000-band IDs continue one by one from FUTURE_ID.
     */
    public static final int UNDERLYING = 30001;

    public static final int PUSH_FUTURES_LINE = 30002;

    public static final int PUSH_FUTURES_ID = 30003;

    public static final int PUSH_FUTURES_MONTH_ID = 30004;

    public static final int CHART_FUTURES_ID = 30005;

    /**
     * The 100000-band IDs run from 100000 to 100003.
     */
    public static final int PREV = 100000;

    public static final int MONTHLY_HIGH = 100001;

    public static final int MONTHLY_LOW = 100002;

    public static final int UNDERLYING_PREV = 100003;
}
