/*
 * Cancellation flag that, on the first cancel2 call, runs a listener and cancels a lazily made
 * platform CancellationSignal. All fields are guarded by this object's monitor, while cancel2 and
 * late listener calls run the listener outside it. waitingForCancel makes setOnCancelListener wait
 * until a running cancel2 has finished its callbacks.
 */
package app.compat;

@Deprecated
public final class CancelSignal {

    private boolean cancelled;
    private OnCancelListener listener;
    private Object cancellationSignal;
    private boolean waitingForCancel;

    /**
     * Must be called while holding this monitor, since wait requires it; an interrupt does not end
     * the wait.
     */
    private void awaitCancelComplete() {
        while (waitingForCancel) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

    public void cancel2() {
        OnCancelListener onCancelListener;
        Object signal;
        synchronized (this) {
            if (cancelled) {
                return;
            }
            cancelled = true;
            waitingForCancel = true;
            onCancelListener = listener;
            signal = cancellationSignal;
        }
        // The finally block clears waitingForCancel and wakes waiters even if a callback throws.
        try {
            if (onCancelListener != null) {
                onCancelListener.onCancel();
            }
            if (signal != null) {
                ((android.os.CancellationSignal) signal).cancel();
            }
        } finally {
            synchronized (this) {
                waitingForCancel = false;
                notifyAll();
            }
        }
    }

    public Object getCancellationSignal() {
        synchronized (this) {
            if (cancellationSignal == null) {
                cancellationSignal = new android.os.CancellationSignal();
                // Created after cancellation, the signal is cancelled at once so late callers
                // still see the cancelled state.
                if (cancelled) {
                    ((android.os.CancellationSignal) cancellationSignal).cancel();
                }
            }
            return cancellationSignal;
        }
    }

    public void setOnCancelListener(OnCancelListener listener) {
        synchronized (this) {
            awaitCancelComplete();
            if (this.listener == listener) {
                return;
            }
            this.listener = listener;
            // A listener set after cancellation is called right away, outside the lock as in
            // cancel2.
            if (!cancelled || listener == null) {
                return;
            }
        }
        listener.onCancel();
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
