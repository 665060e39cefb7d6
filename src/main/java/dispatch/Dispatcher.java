/*
 * Pairs a plain Executor with a coroutine dispatcher. The default scope() builds a new scope on
 * every call. post hands a Runnable straight to the dispatcher with an empty coroutine context.
 */
package dispatch;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import java.util.concurrent.Executor;

public interface Dispatcher {

	Executor executor();

	CoroutineDispatcher dispatcher();

	default CoroutineScope scope() {

		return CoroutineScopeKt.CoroutineScope(dispatcher());
	}

	default void post(Runnable runnable) {

		dispatcher().dispatch(EmptyCoroutineContext.INSTANCE, runnable);
	}

}
