package app.services;

import app.execution.ExecutionService;

/** The service that runs each task at once on the calling thread. */
public final class DefaultServiceProvider extends ExecutionService {
    private static final DefaultServiceProvider INSTANCE = new DefaultServiceProvider();

    private DefaultServiceProvider() {
    }

    public static DefaultServiceProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
