/*
 * Watches the soft keyboard through a global layout listener on the activity's content view. On
 * each layout pass it recomputes whether the keyboard is open and calls the listener only when
 * that state changes. A lifecycle observer on owner removes the layout listener, and then itself,
 * on ON_DESTROY.
 */
package keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Tells a listener when the soft keyboard opens or closes over an activity. The keyboard counts
 * as open while the visible part of the window is more than 15% shorter than the content view;
 * the watch ends when the lifecycle owner is destroyed.
 */
public final class KeyboardWatcher {

    public interface Listener {
        void onVisibilityChanged(boolean isOpen);
    }

    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;

    private KeyboardWatcher() {
    }

    public static void setEventListener(Activity activity, LifecycleOwner owner, Listener listener) {
        // A null activity or listener, or an activity with no content view, registers nothing and
        // reports nothing.
        if (activity == null || listener == null) return;
        final View root = activity.findViewById(android.R.id.content);
        if (root == null) return;
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visible = new Rect();
            // The state is seeded at registration, so the listener is never told the initial
            // state, only later changes.
            private boolean open = isOpen();

            private boolean isOpen() {
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getRootView().getHeight();
                // The window's root view height is compared with the visible frame. For example,
                // height 2000 with 1600 visible leaves 400, which is more than 300, so it counts
                // as open. A height of 0, before layout, counts as closed.
                return height > 0 && height - visible.height() > height * KEYBOARD_MIN_HEIGHT_RATIO;
            }

            @Override
            public void onGlobalLayout() {
                boolean nowOpen = isOpen();
                if (nowOpen != open) {
                    open = nowOpen;
                    listener.onVisibilityChanged(nowOpen);
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
    }
}
