/*
 * Logger bound to a fixed tag and an optional PrintStream. A null or empty tag becomes
 * "Anonymous", and a null stream leaves the choice to LogDispatcher's default. Each method
 * forwards to LogDispatcher.dispatch at a set level.
 */
package com.valletro.util;

import java.io.PrintStream;

public class TaggedLogger {

    private final String tag;

    private final PrintStream stream;

    protected TaggedLogger() {
        tag = getClass().getSimpleName();
        stream = null;
    }

    public static TaggedLogger create(String tag) {
        return new TaggedLogger(tag);
    }

    public final void debugTagged(String tag, String message) {
        // The parameter named tag is passed as dispatch's message argument, and the message as its
        // category argument, behind the logger's own tag.
        LogDispatcher.dispatch(this.tag, tag, message, LogDispatcher.LogLevel.DEBUG, stream);
    }

    public final void debugFormat(String tag, String format, Object... args) {
        LogDispatcher.dispatch(this.tag, tag, String.format(format, args), LogDispatcher.LogLevel.DEBUG, stream);
    }

    public final void error(String message) {
        errorTagged(null, message);
    }

    public final void errorTagged(String tag, String message) {
        LogDispatcher.dispatch(this.tag, tag, message, LogDispatcher.LogLevel.ERROR, stream);
    }

    public final void infoTagged(String tag, String message) {
        LogDispatcher.dispatch(this.tag, tag, message, LogDispatcher.LogLevel.INFO, stream);
    }

    protected TaggedLogger(String tag) {
        this(tag, null);
    }

    protected TaggedLogger(String tag, PrintStream stream) {
        this.tag = Strings.isNullOrEmptyString(tag) ? "Anonymous" : tag;
        this.stream = stream;
    }
}
