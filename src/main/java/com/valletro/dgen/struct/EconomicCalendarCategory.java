package com.valletro.dgen.struct;

/**
 * Field IDs of economic calendar categories, data model DM10010<br/>
 */
public class EconomicCalendarCategory extends Category {

    public static final int DATA_TYPE = 10010;

    /**
     * This has the same ID as CalendarInfo.CALENDAR. It is listed in SUPPORTED_FIELDS below, which
     * hides Category's list.
     */
    public static final int CALENDAR = 60000;

    /** All fields supported by this model */
    public static final int[] SUPPORTED_FIELDS = { ID, CALENDAR, ENG_NAME, TCHI_NAME, SCHI_NAME };
}
