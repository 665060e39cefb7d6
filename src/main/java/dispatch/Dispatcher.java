package dispatch;

import dp.Scope;
import dp.Scopes;

import java.util.concurrent.Executor;

public interface Dispatcher {

	Executor executor();

	CoroutineDispatcher dispatcher();

	/**
	 * Builds a new Scope on every call unless an implementation caches one.
	 */
	default Scope scope() {

		return Scopes.create(dispatcher());
	}

	default void post(Runnable runnable) {

		dispatcher().execute(runnable);
	}

}
