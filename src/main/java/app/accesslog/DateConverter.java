package app.accesslog;

import java.util.Date;

/**
 * Converts a Java Date to an SQLite timestamp.
 */
public class DateConverter {
    /**
     * Gives milliseconds since the epoch. A null date stays null so callers can bind SQL NULL.
     */
    public static Long toEpochMillis(Date date) {
        return date == null ? null : date.getTime();
    }
}
