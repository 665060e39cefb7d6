/*
 * Adapts an Android Handler to Executor: each command is posted to the handler's message queue and
 * runs on its looper's thread in posting order.
 */
package app.compat;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import util.ConcurrencyUtils;

public final class HandlerExecutor {

    public static Executor fromHandler(Handler handler) {
        return new HandlerExecutorImpl(handler);
    }

    private static class HandlerExecutorImpl implements Executor {
        private final Handler handler;

        HandlerExecutorImpl(Handler handler) {
            this.handler = ConcurrencyUtils.checkNotNull(handler);
        }

        @Override
        public void execute(Runnable command) {
            // Handler.post returns false when the looper is quitting, which becomes
            // RejectedExecutionException.
            if (!handler.post(ConcurrencyUtils.checkNotNull(command))) {
                throw new RejectedExecutionException(handler + " is shutting down");
            }
        }
    }
}
