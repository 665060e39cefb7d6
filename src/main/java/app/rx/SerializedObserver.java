/*
 * Wraps an RxJava 2 Observer so that onNext, onError and onComplete reach the downstream one at a
 * time, even when called from several threads. A call that finds another emission in progress
 * appends its notification to a queue under the object's lock and returns. The emitting thread
 * then drains that queue in drainLoop after delivering its own item. Once done is set, further
 * notifications are dropped and late errors go to RxJavaPlugins.onError. Disposal is forwarded to
 * the upstream Disposable, which onSubscribe must have set first.
 */
package app.rx;

import io.reactivex.disposables.Disposable;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.internal.util.AppendOnlyLinkedArrayList;
import io.reactivex.internal.util.NotificationLite;

import io.reactivex.Observer;

import io.reactivex.internal.disposables.DisposableHelper;

public final class SerializedObserver<T> implements Observer<T>, Disposable {
   final Observer<? super T> downstream;
   final boolean delayError;
   Disposable upstream;
   /**
    * True while some thread is delivering to downstream; guarded by this, it decides whether other
    * callers queue instead of delivering.
    */
   boolean emitting;
   /**
    * Created lazily on the first contended call and handed to drainLoop as a whole.
    */
   AppendOnlyLinkedArrayList<Object> queue;
   /**
    * Volatile so the unsynchronized fast-path checks see a terminal state set by another thread.
    */
   volatile boolean done;

   public SerializedObserver(Observer<? super T> downstream) {
      this(downstream, false);
   }

   public SerializedObserver(Observer<? super T> downstream, boolean delayError) {
      this.downstream = downstream;
      this.delayError = delayError;
   }

   @Override
   public void onSubscribe(Disposable d) {
      // Only the first Disposable is accepted; validate refuses a second one.
      if (DisposableHelper.validate(this.upstream, d)) {
         this.upstream = d;
         // Downstream receives this wrapper, so its dispose and isDisposed calls go through the
         // methods below.
         this.downstream.onSubscribe(this);
      }

   }

   @Override
   public void dispose() {
      this.upstream.dispose();
   }

   @Override
   public boolean isDisposed() {
      return this.upstream.isDisposed();
   }

   @Override
   public void onError(Throwable throwable) {
      if (this.done) {
         RxJavaPlugins.onError(throwable);
         return;
      }
      // Stays true if another thread set done between the unlocked check and the lock; the error
      // then goes to RxJavaPlugins.
      boolean alreadyDone = true;
      synchronized (this) {
         if (!this.done) {
            if (this.emitting) {
               // Setting done while queueing makes later items be dropped, while the emitting
               // thread still delivers the queued error.
               this.done = true;
               AppendOnlyLinkedArrayList<Object> q = this.queue;
               if (q == null) {
                  q = new AppendOnlyLinkedArrayList<>(4);
                  this.queue = q;
               }

               Object error = NotificationLite.error(throwable);
               // with delayError the error waits behind the queued items, otherwise it goes first
               if (this.delayError) {
                  q.add(error);
               } else {
                  q.setFirst(error);
               }

               return;
            }
            this.done = true;
            this.emitting = true;
            alreadyDone = false;
         }
      }

      if (alreadyDone) {
         RxJavaPlugins.onError(throwable);
         return;
      }
      this.downstream.onError(throwable);
   }

   @Override
   public void onComplete() {
      if (this.done) {
         return;
      }
      synchronized (this) {
         if (this.done) {
            return;
         }

         // done is left false here, so items arriving later still queue behind the completion, and
         // they are never delivered because accept stops at the terminal entry.
         if (this.emitting) {
            AppendOnlyLinkedArrayList<Object> q = this.queue;
            if (q == null) {
               q = new AppendOnlyLinkedArrayList<>(4);
               this.queue = q;
            }

            q.add(NotificationLite.complete());
            return;
         }

         this.done = true;
         this.emitting = true;
      }

      this.downstream.onComplete();
   }

   @Override
   public void onNext(T t) {
      if (this.done) {
         return;
      }
      // A null item disposes the upstream and becomes an error through onError, which passes
      // through the same serialization.
      if (t == null) {
         this.upstream.dispose();
         this.onError(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
         return;
      }
      synchronized (this) {
         if (this.done) {
            return;
         }

         if (this.emitting) {
            AppendOnlyLinkedArrayList<Object> q = this.queue;
            if (q == null) {
               q = new AppendOnlyLinkedArrayList<>(4);
               this.queue = q;
            }

            q.add(NotificationLite.next(t));
            return;
         }

         this.emitting = true;
      }

      // Delivered outside the lock, so other callers are not blocked while the downstream runs;
      // they queue meanwhile.
      this.downstream.onNext(t);
      this.drainLoop();
   }

   // Delivers queued notifications until the queue is empty or a terminal event has been passed on
   void drainLoop() {
      while (true) {
         AppendOnlyLinkedArrayList<Object> q;
         synchronized (this) {
            q = this.queue;
            if (q == null) {
               this.emitting = false;
               return;
            }
            // The queue is taken and nulled under the lock, so new arrivals start a fresh queue,
            // and emitting stays true so they keep queuing.
            this.queue = null;
         }

         // accept returns true after a terminal notification; returning leaves emitting true, so
         // nothing further is delivered.
         if (q.accept(this.downstream)) {
            return;
         }
      }
   }
}
