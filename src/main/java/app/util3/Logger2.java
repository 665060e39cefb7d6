package app.util3;

// Logging is disabled: every method is a no-op.
public class Logger2 {
    public static void verbose(String tag, String msg){
    }

    public static void debug(String tag, String msg){
    }

    public static void info(String tag, String msg){
    }

    public static void warn(String tag, String msg, Throwable t){
    }

    /**
     * Exceptions passed here are dropped, so callers that catch and log them fail silently.
     */
    public static void error(String tag, Throwable t){
    }
}
