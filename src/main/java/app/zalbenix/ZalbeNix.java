package app.zalbenix;

import java.util.concurrent.Callable;

import app.execution.ExecutionService;
import app.hooks.ServiceHooks;
import app.services.DefaultServiceProvider;
import app.services.FallbackService;
import app.services.PrimaryService;
import app.services.SecondaryService;
import app.services.TertiaryService;

/**
 * Each concrete service is built only when its factory's call() first reads the matching holder,
 * because a nested class is initialised on first use.
 */
public final class ZalbeNix {

    /**
     * These fields initialise top to bottom when ZalbeNix is first loaded. Each hook gets a
     * factory, so the service object itself is still deferred.
     */
    static final ExecutionService primary = ServiceHooks.initPrimary(new PrimaryFactory());

    static final ExecutionService secondary = ServiceHooks.initSecondary(new SecondaryFactory());

    static final ExecutionService tertiary = ServiceHooks.initTertiary(new TertiaryFactory());

    static final ExecutionService defaultService = DefaultServiceProvider.getInstance();

    static final ExecutionService fallback = ServiceHooks.initFallback(new FallbackFactory());

    /**
     * Goes through ServiceHooks.onTertiary on every call rather than returning the field directly.
     */
    public static ExecutionService getSharedService() {
        return ServiceHooks.onTertiary(tertiary);
    }

    static final class SecondaryFactory implements Callable<ExecutionService> {
        SecondaryFactory() {}

        @Override
        public ExecutionService call() throws Exception {
            return SecondaryHolder.instance;
        }
    }

    static final class PrimaryFactory implements Callable<ExecutionService> {
        PrimaryFactory() {}

        @Override
        public ExecutionService call() throws Exception {
            return PrimaryHolder.instance;
        }
    }

    static final class FallbackFactory implements Callable<ExecutionService> {
        FallbackFactory() {}

        @Override
        public ExecutionService call() throws Exception {
            return FallbackHolder.instance;
        }
    }

    static final class TertiaryFactory implements Callable<ExecutionService> {
        TertiaryFactory() {}

        @Override
        public ExecutionService call() throws Exception {
            return TertiaryHolder.instance;
        }
    }

    /**
     * The JVM runs a class initialiser once, even under concurrent first access, so each holder
     * creates its instance exactly once.
     */
    static final class FallbackHolder {
        static final ExecutionService instance = new FallbackService();
    }

    static final class TertiaryHolder {
        static final ExecutionService instance = new TertiaryService();
    }

    static final class SecondaryHolder {
        static final ExecutionService instance = new SecondaryService();
    }

    static final class PrimaryHolder {
        static final ExecutionService instance = new PrimaryService();
    }
}
