/*
 * Static entry points that forward straight to ErrorCode and CoroutineHelper: each method passes
 * its arguments on unchanged and returns whatever the helper returns, adding no logic of its own.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import java.util.Set;

public final class CoroutineUtilsKt {
   public static final <R> Object withContext(ContextHolder holder, Function1<? super Continuation<? super R>, ? extends Object> block, Continuation<? super R> continuation) {
      return ErrorCode.withContext(holder, block, continuation);
   }

   public static final void attach(ContextHolder holder, JobHandle handle) {
      CoroutineHelper.attach(holder, handle);
   }

   public static final void addAll(Set<Integer> set, Set<Integer> other) {
      CoroutineHelper.addAll(set, other);
   }

   public static final void detach(ContextHolder holder, JobHandle handle) {
      CoroutineHelper.detach(holder, handle);
   }

   /**
    * Same signature as withContext but forwards to ErrorCode.withContextDirect, so the two differ
    * only in which helper runs.
    */
   public static final <R> Object withContextDirect(ContextHolder holder, Function1<? super Continuation<? super R>, ? extends Object> block, Continuation<? super R> continuation) {
      return ErrorCode.withContextDirect(holder, block, continuation);
   }
}
