package com.valletro.util;

/**
 * A TaggedLogger under the short names its callers use: d is debug, e is error, i is info. The
 * forms with more arguments format the message with String.format.
 */
public class Log extends TaggedLogger {

    protected Log() {
        super();
    }

    protected Log(String sEntity) {
        super(sEntity);
    }

    public static Log createLogger(String sEntity) {
        return new Log(sEntity);
    }

    public final void d(String sTag, String sMessage) {
        debugTagged(sTag, sMessage);
    }

    public final void d(String sTag, String sFormat, Object... aoArgs) {
        debugFormat(sTag, sFormat, aoArgs);
    }

    public final void e(String sMessage) {
        error(sMessage);
    }

    public final void e(String sTag, String sMessage) {
        errorTagged(sTag, sMessage);
    }

    public final void i(String sTag, String sMessage) {
        infoTagged(sTag, sMessage);
    }

    public final void i(String sTag, String sFormat, Object... aoArgs) {
        infoTagged(sTag, String.format(sFormat, aoArgs));
    }
}
