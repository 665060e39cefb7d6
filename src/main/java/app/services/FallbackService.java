package app.services;

import app.execution.ExecutionService;

/** Each task on a thread of its own. */
public final class FallbackService extends ExecutionService {
    @Override
    public void execute(Runnable task) {
        new Thread(task, "FallbackService").start();
    }
}
