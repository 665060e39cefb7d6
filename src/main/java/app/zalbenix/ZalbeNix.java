/*
 * Holds RxJava's standard schedulers and exposes the I/O one through io(). Each field except the
 * trampoline passes a factory to an RxJavaPlugins init hook. The factories return holder-class
 * singletons, and a holder creates its scheduler only when its class is first initialised, that is
 * on its factory's first call. Hooks registered in RxJavaPlugins can therefore replace a scheduler
 * when this class loads and, for io(), on each call.
 */
package app.zalbenix;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

public final class ZalbeNix {

    /**
     * These fields initialise top to bottom when ZalbeNix is first loaded. Each hook gets a
     * factory, so the service object itself is still deferred.
     */
    static final Scheduler singleScheduler = RxJavaPlugins.initSingleScheduler(new SingleFactory());

    /**
     * Like the other hooked fields, an init handler registered before this class loads receives
     * the factory itself and may return a different scheduler.
     */
    static final Scheduler computationScheduler = RxJavaPlugins.initComputationScheduler(new ComputationFactory());

    static final Scheduler ioScheduler = RxJavaPlugins.initIoScheduler(new IoFactory());

    /**
     * The trampoline instance is taken directly and gets no init hook.
     */
    static final Scheduler trampolineScheduler = TrampolineScheduler.instance();

    static final Scheduler newThreadScheduler = RxJavaPlugins.initNewThreadScheduler(new NewThreadFactory());

    /**
     * Goes through RxJavaPlugins.onIoScheduler on every call rather than returning the field directly.
     */
    public static Scheduler io() {
        // Because the hook runs per call, an I/O scheduler handler set after this class loaded
        // still takes effect.
        return RxJavaPlugins.onIoScheduler(ioScheduler);
    }

    static final class ComputationFactory implements Callable<Scheduler> {
        ComputationFactory() {}

        @Override
        public Scheduler call() throws Exception {
            return ComputationHolder.instance;
        }
    }

    static final class SingleFactory implements Callable<Scheduler> {
        SingleFactory() {}

        @Override
        public Scheduler call() throws Exception {
            return SingleHolder.instance;
        }
    }

    static final class NewThreadFactory implements Callable<Scheduler> {
        NewThreadFactory() {}

        @Override
        public Scheduler call() throws Exception {
            return NewThreadHolder.instance;
        }
    }

    static final class IoFactory implements Callable<Scheduler> {
        IoFactory() {}

        @Override
        public Scheduler call() throws Exception {
            return IoHolder.instance;
        }
    }

    static final class NewThreadHolder {
        /**
         * Holder classes load only when first referenced, which is what delays creating each
         * scheduler.
         */
        static final Scheduler instance = new NewThreadScheduler();
    }

    static final class IoHolder {
        static final Scheduler instance = new IoScheduler();
    }

    static final class ComputationHolder {
        static final Scheduler instance = new ComputationScheduler();
    }

    static final class SingleHolder {
        static final Scheduler instance = new SingleScheduler();
    }
}
