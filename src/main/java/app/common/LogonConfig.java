package app.common;

import com.valletro.mwinner.AppConstants;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Holds the logon host name, language codes and shared date formats.
 */
public class LogonConfig {

    /**
     * Logon host name for the current environment
     */
    public static final String hostName;
    static {
        AppConstants.Environment env = AppConstants.environment;
        // Any environment other than PRODUCTION or UAT gets the dev host.
        hostName = env == AppConstants.Environment.PRODUCTION ? "logon.service.example" : 
                env == AppConstants.Environment.UAT ? "logon-uat.service.example" :
                /* DEV */ "logon-dev.service.example";
    }

    /**
     * Index-aligned with isoLanguageCodes, so entry i of one pairs with entry i of the other.
     */
    public static final String[] languageCodes = {"en","sc","tc"};
    public static final String[] isoLanguageCodes = {"eng","chn","chi"};
    /** The same codes under the names some callers use. */
    public static final String[] LANGUAGE_CODES = languageCodes;
    public static final String[] LANGUAGE_NAMES = languageCodes;
    public static final String[] langCodes = languageCodes;

    public static final SimpleDateFormat dateTimeSecondsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat dateTimeSecondsSlashFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final SimpleDateFormat dateTimeSlashFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat dateSlashFormat = new SimpleDateFormat("yyyy/MM/dd");
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * The shared formats under the names some callers use. Short-sell and cloud times are compared
     * with times written in dateTimeSlashFormat; quote times arrive as date, hours, minutes and
     * seconds; dividend and listing days as dates.
     */
    public static final SimpleDateFormat SHORT_SELL_DATE_FORMAT = dateTimeSlashFormat;
    public static final SimpleDateFormat QUOTE_DATE_FORMAT = dateTimeSecondsFormat;
    public static final SimpleDateFormat DIVIDEND_DATE_FORMAT = dateSlashFormat;

    public static final SimpleDateFormat shortDateTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
    public static final SimpleDateFormat timeOnlyFormat = new SimpleDateFormat("HH:mm");

    /**
     * Locale.US keeps the AM/PM marker in English whatever the device locale. Month is unpadded,
     * day is padded and hours run 1 to 12, so 9:05 in the evening formats as 9:05:00 PM.
     */
    public static final SimpleDateFormat usDateTimeFormat = new SimpleDateFormat("M/dd/yyyy h:mm:ss a", Locale.US); // US specific
    
}
