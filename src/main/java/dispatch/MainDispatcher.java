package dispatch;

import android.os.Handler;
import android.os.Looper;

import bannerLayoutMode.ExecutorDispatcher;

import dp.Scope;
import dp.Scopes;

import java.util.concurrent.Executor;

public class MainDispatcher implements Dispatcher {

	final Handler mainHandler = new Handler(Looper.getMainLooper());


	private final Scope scope;

	private final ExecutorDispatcher coroutineDispatcher;

	/**
	 * Commands run on the Android main thread, not on the executor given to the constructor.
	 */
	private final Executor mainExecutor = new Executor() {
		@Override
		public void execute(Runnable command) {
			mainHandler.post(command);
		}
	};

	/**
	 * Coroutine work runs on the given executor. The scope is built once here and shared by every
	 * scope() call.
	 */
	public MainDispatcher(Executor executor) {

		coroutineDispatcher = new ExecutorDispatcher(executor);

		scope = Scopes.create(coroutineDispatcher);
	}


	@Override
	public Executor executor() {

		return mainExecutor;
	}

	@Override
	public Scope scope() {

		return scope;
	}

	@Override
	public ExecutorDispatcher dispatcher() {

		return coroutineDispatcher;
	}

}
