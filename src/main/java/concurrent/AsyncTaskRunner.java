package concurrent;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the shared thread pool, so a long task (the market-data connect) does not
 * hold up the others queued behind it on the serial executor.
 */
public final class AsyncTaskRunner {

    private AsyncTaskRunner() {
    }

    @SafeVarargs
    public static <P, G, R> AsyncTask<P, G, R> execute(AsyncTask<P, G, R> task, P... params) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
