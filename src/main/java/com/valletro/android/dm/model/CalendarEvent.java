/*
 * Calendar entry held as three extras: a yyyyMMdd date string, an integer event code and a display
 * name. It is built either directly or from a DataField. getEventCalendar turns the date back into
 * a Calendar, and isClosureEvent classifies the code.
 */
package com.valletro.android.dm.model;

import android.content.Intent;

import app.model2.DataField;

import com.valletro.mwinner.AppConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.common.Util;

public class CalendarEvent extends Intent {

    public static final int[][] TIME_CODES = { { -3 }, { -2 }, { 0 }, { 1 }, { 66970 }, { 247162 }, { 250000, -4 },
            { -5 }, { -6 }, { -7 }, { -8 }, { -9 }, { -10 } };

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

    public static final int[][] SPECIAL_DAY_ID = TIME_CODES;

    public static final SimpleDateFormat DATE_FORMATTER = DATE_FORMAT;

    public CalendarEvent(String date, int eventCode, String eventName) {
        putExtra("event_date", date);
        putExtra("event_type", eventCode);
        putExtra("event_name", eventName);
    }

    /**
     * The date is field 60000 read as a long and turned into text; an index of -1 means the event
     * code comes from field 30000, and any other index is used as the code itself.
     */
    public CalendarEvent(DataField dataField, int language, int index) throws ParseException {
        this(String.valueOf(dataField.getLong(60000)),
                index == -1 ? dataField.getInt(30000) : index,
                dataField.getLabel(AppConstants.EVENT_NAME_FIELDS[language]));
    }

    public Calendar getEventCalendar() {
        Calendar cal = Calendar.getInstance();

        try {
            // A missing or malformed date leaves the calendar at the current time; a
            // ParseException is ignored, while other exceptions are logged.
            cal.setTime(DATE_FORMAT.parse(getStringExtra("event_date")));
        } catch (ParseException e) {
        } catch (Exception e) {
            Util.logError("CalendarEvent", e);
        }

        return cal;
    }

    public boolean isClosureEvent() {
        // An absent code defaults to Integer.MIN_VALUE, which falls to the default branch and
        // returns false.
        int code = getIntExtra("event_type", Integer.MIN_VALUE);

        switch (code) {
            case -10:
            case -9:
            case -8:
            case -7:
            case -6:
            case -5:
                return true;
            default:
                return false;
        }
    }

    /**
     * The IPO events are the codes -5 to -10 (announce date, listing ...).
     */
    public boolean isIPO() {
        return isClosureEvent();
    }

}
