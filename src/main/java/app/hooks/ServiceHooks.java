package app.hooks;

import java.util.concurrent.Callable;

import app.execution.ExecutionService;

/**
 * Where the shared services are made and handed out: each init builds its service from the
 * factory (a factory that fails or gives null is an error); onTertiary hands the shared service on.
 */
public final class ServiceHooks {
    private ServiceHooks() {
    }

    private static ExecutionService create(Callable<ExecutionService> factory) {
        try {
            ExecutionService service = factory.call();
            if (service == null) {
                throw new NullPointerException("Service factory returned null");
            }
            return service;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static ExecutionService initPrimary(Callable<ExecutionService> factory) {
        return create(factory);
    }

    public static ExecutionService initSecondary(Callable<ExecutionService> factory) {
        return create(factory);
    }

    public static ExecutionService initTertiary(Callable<ExecutionService> factory) {
        return create(factory);
    }

    public static ExecutionService initFallback(Callable<ExecutionService> factory) {
        return create(factory);
    }

    public static ExecutionService onTertiary(ExecutionService service) {
        return service;
    }
}
