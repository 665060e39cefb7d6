/*
 * Helpers for running work off the caller's thread. They build single-thread pools whose threads
 * carry a name and an Android priority, and an Executor that posts to a Handler. They also offer
 * two ways to collect a Callable's result. executeAsync runs the Callable on any Executor and
 * hands the result to a callback through a Handler from CallbackHandlers. submitWithTimeout blocks
 * the caller for at most a given time.
 */
package app.executor;

import android.os.Handler;

import util.ConcurrencyUtils;
import util.ResultCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class ExecutorUtils {

    static ThreadPoolExecutor newThreadPool(String poolName, int priority, int idleMs){
        NamedThreadFactory factory = new NamedThreadFactory(poolName, priority);
        // Core size 0, maximum 1 and an unbounded queue: the queue never refuses a task, so no
        // second thread is ever started, and tasks run one at a time in the order they were
        // queued.
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(0, 1,
                idleMs, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>(), factory);

        // allowCoreThreadTimeOut throws IllegalArgumentException unless the keep-alive is above
        // zero, so idleMs must be positive.
        threadPool.allowCoreThreadTimeOut(true);

        return threadPool;
    }

    static Executor fromHandler(Handler h) {
        return new HandlerExecutor(h);
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private String threadName;
        private int priority;

        NamedThreadFactory(String name, int priority) {
            threadName = name;
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable r) {
            return new PriorityThread(r, threadName, priority);
        }

        private static class PriorityThread extends Thread {
            private final int priority;

            PriorityThread(Runnable runnable, String name, int priority) {
                super(runnable, name);
                this.priority = priority;
            }

            @Override
            public void run() {
                // The one-argument setThreadPriority changes the calling thread, so it is called
                // inside run on the new thread; calling it in the constructor would change the
                // thread that created it.
                android.os.Process.setThreadPriority(priority);
                super.run();
            }
        }
    }


    private static class HandlerExecutor implements Executor {

        private final Handler handler;

        HandlerExecutor(Handler h) {
            handler = ConcurrencyUtils.checkNotNull(h);
        }

        @Override
        public void execute(Runnable r) {
            // Handler.post returns false once the Handler's Looper is quitting; this is turned
            // into the exception an Executor throws for a task it cannot accept.
            if(!handler.post(ConcurrencyUtils.checkNotNull(r))) {
                throw new RejectedExecutionException(handler + " is shutting down");
            }
        }
    }

    /**
     * Each call creates a new callback Handler. The callable runs on exe, and its result is then
     * posted to that Handler.
     */
    static <T> void executeAsync(Executor exe, Callable<T> c, ResultCallback<T> cb) {
        Handler h = CallbackHandlers.create();
        exe.execute(new CallbackRunnable<>(h, c, cb));
    }

    /**
     * Waits at most timeoutMs. An exception thrown by the callable comes back wrapped in a
     * RuntimeException, and a timeout comes back as an InterruptedException with the message
     * timeout. The task is not cancelled on timeout and may keep running on exe.
     */
    static <T> T submitWithTimeout(ExecutorService exe, Callable<T> c,
                                   int timeoutMs) throws InterruptedException {
        Future<T> task = exe.submit(c);
        try {
            return task.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException iE) {
            throw iE;
        } catch (TimeoutException toE) {
            throw new InterruptedException("timeout");
        }
    }

    private static class CallbackRunnable<T> implements Runnable {
        private Callable<T> callable;
        private ResultCallback<T> callback;
        private Handler handler;

        CallbackRunnable(Handler callbackHandler, Callable<T> c, ResultCallback<T> cb) {
            callable = c;
            callback = cb;
            handler = callbackHandler;
        }

        @Override
        public void run() {
            T result = null;
            // A failing callable is ignored; the callback then receives null.
            try {
                result = callable.call();
            } catch (Exception ignored) {}
            // Copied into final locals so the anonymous Runnable can capture them.
            final T ret = result;
            final ResultCallback<T> cb = callback;
            // cb runs on the Handler's thread, not on the executor thread that ran the callable.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cb.accept(ret);
                }
            });
        }
    }
}
