package app.rx;

import disposable.Disposable;

import hooks.ErrorHooks;

import notification.NotificationBuffer;
import notification.Notifications;

import reactive.Observer;

import validation.DisposableChecks;

/**
 * Passes onNext, onError and onComplete downstream one at a time. A call that arrives while
 * another thread is emitting is queued, and that thread delivers it.
 */
public final class SerializedObserver<T> implements Observer<T>, Disposable {
   final Observer<? super T> downstream;
   final boolean delayError;
   Disposable upstream;
   /**
    * emitting and queue are only touched under the lock on this. done is volatile so the early
    * checks can skip the lock.
    */
   boolean emitting;
   NotificationBuffer<Object> queue;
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
      // Only the first valid Disposable is kept. Downstream receives this wrapper, so its dispose
      // reaches upstream.
      if (DisposableChecks.validate(this.upstream, d)) {
         this.upstream = d;
         this.downstream.onSubscribe(this);
      }

   }

   @Override
   public void dispose() {
      this.upstream.dispose();
   }

   @Override
   public void onError(Throwable throwable) {
      // A second terminal event goes to ErrorHooks instead of being dropped silently.
      if (this.done) {
         ErrorHooks.onError(throwable);
         return;
      }
      boolean alreadyDone = true;
      synchronized (this) {
         if (!this.done) {
            // Another thread is emitting, so done is set at once to refuse later events, and that
            // thread delivers the error.
            if (this.emitting) {
               this.done = true;
               NotificationBuffer<Object> q = this.queue;
               if (q == null) {
                  q = new NotificationBuffer<>(4);
                  this.queue = q;
               }

               Object error = Notifications.error(throwable);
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
         ErrorHooks.onError(throwable);
         return;
      }
      // Called outside the lock, so downstream code never runs while holding it.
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

         // The emitting thread delivers a queued completion during its drain.
         if (this.emitting) {
            NotificationBuffer<Object> q = this.queue;
            if (q == null) {
               q = new NotificationBuffer<>(4);
               this.queue = q;
            }

            q.add(Notifications.complete());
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
      // A null item cancels upstream and is turned into an error.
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
            NotificationBuffer<Object> q = this.queue;
            if (q == null) {
               q = new NotificationBuffer<>(4);
               this.queue = q;
            }

            q.add(Notifications.next(t));
            return;
         }

         this.emitting = true;
      }

      this.downstream.onNext(t);
      // Delivers anything other threads queued while the onNext above ran.
      this.drainLoop();
   }

   // Delivers queued notifications until the queue is empty or a terminal event has been passed on
   void drainLoop() {
      while (true) {
         NotificationBuffer<Object> q;
         synchronized (this) {
            q = this.queue;
            if (q == null) {
               this.emitting = false;
               return;
            }
            // The whole queue is taken at once and then delivered outside the lock.
            this.queue = null;
         }

         if (q.accept(this.downstream)) {
            return;
         }
      }
   }
}
