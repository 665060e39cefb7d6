/*
 * Dispatcher whose executor() posts to the Android main looper, while its coroutine dispatcher and
 * scope wrap the executor passed to the constructor. The two paths can therefore run on different
 * threads. The scope is built once and reused, replacing the default that creates a new scope on
 * each call.
 */
package dispatch;

import android.os.Handler;
import android.os.Looper;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import java.util.concurrent.Executor;

public class MainDispatcher implements Dispatcher {

	/**
	 * Bound to the main looper, so posted commands run on the main thread whatever thread posts
	 * them.
	 */
	final Handler mainHandler = new Handler(Looper.getMainLooper());


	private final CoroutineScope scope;

	private final CoroutineDispatcher coroutineDispatcher;

	private final Executor mainExecutor = new Executor() {
		@Override
		public void execute(Runnable command) {
			mainHandler.post(command);
		}
	};

	public MainDispatcher(Executor executor) {

		coroutineDispatcher = ExecutorsKt.from(executor);

		scope = CoroutineScopeKt.CoroutineScope(coroutineDispatcher);
	}


	@Override
	public Executor executor() {

		return mainExecutor;
	}

	@Override
	public CoroutineScope scope() {

		return scope;
	}

	@Override
	public CoroutineDispatcher dispatcher() {

		return coroutineDispatcher;
	}

}
