package com.valletro.dgen.struct;

/**
 * Field IDs of calendar information.<br/>
 */
public class CalendarInfo {

    /** Economic Calendar */
    public static final int CALENDAR = 60000;
}
