package app.services;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.execution.ExecutionService;

/** Computation work: a pool with one thread per processor. */
public final class PrimaryService extends ExecutionService {
    private final ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors()));

    @Override
    public void execute(Runnable task) {
        pool.execute(task);
    }
}
