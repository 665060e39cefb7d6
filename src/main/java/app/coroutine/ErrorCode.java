package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * Runs a suspending block for a ContextHolder: the block gets the caller's continuation and its
 * result (or COROUTINE_SUSPENDED) is handed back as it is.
 */
final class ErrorCode {
    private ErrorCode() {
    }

    static <R> Object withContext(ContextHolder holder, Function1<? super Continuation<? super R>, ? extends Object> block, Continuation<? super R> continuation) {
        return block.invoke(continuation);
    }

    static <R> Object withContextDirect(ContextHolder holder, Function1<? super Continuation<? super R>, ? extends Object> block, Continuation<? super R> continuation) {
        return block.invoke(continuation);
    }
}
