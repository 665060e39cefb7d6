/*
 * Splits a slash-separated date string into up to three integers and reorders them between
 * day-month-year, month-day-year and year-day-month layouts. parseDateImpl fills aiOut left to
 * right, then fixDateFormat reads the fields by the input layout and writes them back in the
 * output layout. One shared instance comes from getInstance.
 */
package com.valletro.text;

/**
 * DateFormatter Format an string representing date with supports for more
 * format than the java date parse.
 * 
 */
public class DateFormatter {

    //no formatting
    static public final byte NOFORMAT = 0;

    //order in the year, month, day
    static public final byte DF_DDMMYYYY = 1;
    static public final byte DF_MMDDYYYY = 2;
    static public final byte DF_YYYYDDMM = 4;

    //time format
    static public final byte TF_HHMMSS = 8;
    static public final byte TF_HHMM = 16;

    private static DateFormatter SINGLETON = new DateFormatter();

    public static DateFormatter getInstance() {
        return SINGLETON;
    }

    public void parseDate(String sDate, byte bFormat, int[] aiOut) {
        if (sDate == null) {
            throw new NullPointerException("Missing 'date' in the arguments");
        }

    }

    protected void parseDateImpl(String sDate, byte bInFormat, int[] aiOut, byte bOutFormat) {
        int p = 0;
        int c = 0;
        int iLen = sDate.length();
        // Each '/' closes a field: for "1/2/3", 1 and 2 are stored at the slashes and 3 after the
        // loop, giving c = 3.
        for (int i = 0; i < iLen ; i++) {
            if (sDate.charAt(i) == '/') {
                aiOut[c++] = Integer.parseInt(sDate.substring(p, i));
                p = i + 1;
                if (c >= 3) {
                    throw new IllegalArgumentException("Invalid Date format: " + sDate);
                }
            }
        }
        // This is the text after the last slash, or the whole string if there is none; an empty
        // field, as after a trailing slash, makes parseInt throw NumberFormatException.
        aiOut[c++] = Integer.parseInt(sDate.substring(p, iLen));

        //only two fields given: mark the third one as missing
        if (c == 2) {
            aiOut[2] = -1;
        }
        fixDateFormat(bInFormat, bOutFormat, aiOut);
    }

    protected void fixDateFormat(byte bInFormat, byte bOutFormat, int[] aiOut) {
        //extract field date from input parameter
        int m = 0;
        int y = 0;
        int d = 0;

        // Equal formats leave the fields in input order. An input code that matches no case leaves
        // d, m and y at 0, which the output switch then writes.
        if (bInFormat != bOutFormat) {
            //reorganize according to the input format
            switch (bInFormat) {
                case DF_DDMMYYYY:
                    d = aiOut[0];
                    m = aiOut[1];
                    y = aiOut[2];
                    break;
                case DF_MMDDYYYY:
                    d = aiOut[1];
                    m = aiOut[0];
                    y = aiOut[2];
                    break;
                case DF_YYYYDDMM:
                    d = aiOut[1];
                    y = aiOut[0];
                    m = aiOut[2];
                    break;
            }

            //reorganize according to the output format
            switch (bOutFormat) {
                case DF_DDMMYYYY:
                    aiOut[0] = d;
                    aiOut[1] = m;
                    aiOut[2] = y;
                    break;
                case DF_MMDDYYYY:
                    aiOut[0] = m;
                    aiOut[1] = d;
                    aiOut[2] = y;
                    break;
                // Converting [5,6,7] from DF_DDMMYYYY reads d=5, m=6, y=7 and writes [7,5,6],
                // month last.
                case DF_YYYYDDMM:
                    aiOut[0] = y;
                    aiOut[1] = d;
                    aiOut[2] = m;
                    break;
            }
        }
    }

}
