/*
 * Builds one CRLF-terminated, '#'-separated command for subscribing to or removing quote data,
 * picking its prefix from the QuoteType.
 */
package app.protocol;

import app.streaming.StreamingManager.QuoteType;

import java.util.Locale;

public class QuoteMessageFormatter extends MarketCodes {

    /**
     * A numeric code is padded to six digits, e.g. "700" becomes "000700"; a non-numeric code is
     * returned as given, and longer codes are not cut.
     */
    private static String zeroPadCode(String code) {
        try {
            String formatted = String.format(Locale.US, "%06d", Integer.parseInt(code));
            code = formatted;
        } catch (Exception ignored) {
        }
        return code;
    }

    /**
     * market indexes CODES for LIVE, BROKER and TRANX, so only 0 to 2 work there and other values
     * throw ArrayIndexOutOfBoundsException; e.g. market 0, LIVE, code "5" gives "L#E#000005\r\n".
     */
    public static String buildMessage(int market, QuoteType type, String code, boolean delayed) {
        StringBuilder sb = new StringBuilder();
        switch (type) {
            case LIVE:
                sb.append("L#");
                sb.append(CODES[market]);
                sb.append("#");
                break;
            case BROKER:
                sb.append("B#");
                sb.append(CODES[market]);
                sb.append("#");
                break;
            case TRANX:
                sb.append("T#");
                sb.append(CODES[market]);
                sb.append("#");
                break;
            case INDEX:
                sb.append("A");
                sb.append("#");
                sb.append("I");
                sb.append("#");
                // delayed gives 1 and otherwise 2, e.g. "A#I#1\r\n"; returning here leaves out the
                // code.
                sb.append(delayed ? 1 : 2);
                sb.append("\r\n");
                return sb.toString();
            case DEL_LIVE:
                sb.append("D#");
                sb.append("L#");
                break;
            case DEL_BROKER:
                sb.append("D#");
                sb.append("B#");
                break;
            case DEL_TRANX:
                sb.append("D#");
                sb.append("T#");
                break;
        }
        sb.append(zeroPadCode(code));
        sb.append("\r\n");
        return sb.toString();
    }
}
