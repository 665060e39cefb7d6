package app.services;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.execution.ExecutionService;

/** Blocking (I/O) work: a pool that grows as needed and reuses idle threads. */
public final class SecondaryService extends ExecutionService {
    private final ExecutorService pool = Executors.newCachedThreadPool();

    @Override
    public void execute(Runnable task) {
        pool.execute(task);
    }
}
