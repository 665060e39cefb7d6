package app.zalbenix;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Each concrete service is built only when its factory's call() first reads the matching holder,
 * because a nested class is initialised on first use.
 */
public final class ZalbeNix {

    /**
     * These fields initialise top to bottom when ZalbeNix is first loaded. Each hook gets a
     * factory, so the service object itself is still deferred.
     */
    static final Scheduler primary = RxJavaPlugins.initSingleScheduler(new PrimaryFactory());

    static final Scheduler secondary = RxJavaPlugins.initComputationScheduler(new SecondaryFactory());

    static final Scheduler tertiary = RxJavaPlugins.initIoScheduler(new TertiaryFactory());

    static final Scheduler defaultService = TrampolineScheduler.instance();

    static final Scheduler fallback = RxJavaPlugins.initNewThreadScheduler(new FallbackFactory());

    /**
     * Goes through ServiceHooks.onTertiary on every call rather than returning the field directly.
     */
    public static Scheduler getSharedService() {
        return RxJavaPlugins.onIoScheduler(tertiary);
    }

    static final class SecondaryFactory implements Callable<Scheduler> {
        SecondaryFactory() {}

        @Override
        public Scheduler call() throws Exception {
            return SecondaryHolder.instance;
        }
    }

    static final class PrimaryFactory implements Callable<Scheduler> {
        PrimaryFactory() {}

        @Override
        public Scheduler call() throws Exception {
            return PrimaryHolder.instance;
        }
    }

    static final class FallbackFactory implements Callable<Scheduler> {
        FallbackFactory() {}

        @Override
        public Scheduler call() throws Exception {
            return FallbackHolder.instance;
        }
    }

    static final class TertiaryFactory implements Callable<Scheduler> {
        TertiaryFactory() {}

        @Override
        public Scheduler call() throws Exception {
            return TertiaryHolder.instance;
        }
    }

    /**
     * The JVM runs a class initialiser once, even under concurrent first access, so each holder
     * creates its instance exactly once.
     */
    static final class FallbackHolder {
        static final Scheduler instance = new NewThreadScheduler();
    }

    static final class TertiaryHolder {
        static final Scheduler instance = new IoScheduler();
    }

    static final class SecondaryHolder {
        static final Scheduler instance = new ComputationScheduler();
    }

    static final class PrimaryHolder {
        static final Scheduler instance = new SingleScheduler();
    }
}
