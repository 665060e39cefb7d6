/*
 * Static logging front end. Every entry point ends in dispatch, which passes tag, message,
 * category, level and stream to the replaceable sink. A null stream is replaced by System.out.
 */
package com.valletro.util;

import app.log.DefaultLogFormatter;
import app.log.LogPrinter;
import app.log.LogSink;
import java.io.PrintStream;

public class LogDispatcher {

    private static PrintStream defaultStream = System.out;
    private static LogSink sink = new LogPrinter(new DefaultLogFormatter());

    /**
     * The text is passed on as the third argument, so it reaches the sink in the category slot,
     * with null as the message.
     */
    public static void log(String tag, String message) {
        logDebug(tag, null, message);
    }

    public static void logDebug(String tag, String message, String format) {
        logWithLevel(tag, message, format, LogDispatcher.LogLevel.DEBUG);
    }

    public static void logWithLevel(String tag, String message, String category, LogLevel priority) {

        dispatch(tag, message, category, priority, defaultStream);
    }

    public static void dispatch(String tag, String message, String category, LogLevel priority, PrintStream stream) {
        sink.write(tag, message, category, priority, stream == null ? defaultStream : stream);
    }

    public static void setSink(LogSink logSink) {
        sink = logSink;
    }

    public enum LogLevel {
        INFO('I'), ERROR('E'), DEBUG('D'), VERBOSE('V');

        private char code;

        LogLevel(char code) {
            this.code = code;
        }

        public char getCode() {
            return code;
        }
    }
}
