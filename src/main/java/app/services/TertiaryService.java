package app.services;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.execution.ExecutionService;

/** Work that must run in order: one shared thread. */
public final class TertiaryService extends ExecutionService {
    private final ExecutorService thread = Executors.newSingleThreadExecutor();

    @Override
    public void execute(Runnable task) {
        thread.execute(task);
    }
}
