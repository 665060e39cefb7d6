package app.executor;

import android.os.Handler;
import android.os.Looper;

/** Handlers that results are posted back through. */
final class CallbackHandlers {
    private CallbackHandlers() {
    }

    /** A handler on the calling thread's looper, or on the main looper when the thread has none. */
    static Handler create() {
        Looper looper = Looper.myLooper();
        return new Handler(looper != null ? looper : Looper.getMainLooper());
    }
}
