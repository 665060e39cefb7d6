// Stand-in for the KeyboardVisibilityEvent library (net.yslibrary.android:keyboardvisibilityevent, not served to
// this build): watches the activity's content view and reports the soft keyboard opening and closing until the
// lifecycle owner is destroyed.
package net.yslibrary.android.keyboardvisibilityevent;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class KeyboardVisibilityEvent {

    /** The keyboard counts as open when it covers more than this share of the root view. */
    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;

    private KeyboardVisibilityEvent() {
    }

    public static void setEventListener(Activity activity, LifecycleOwner lifecycleOwner,
            final KeyboardVisibilityEventListener listener) {
        final View root = activity.findViewById(android.R.id.content);
        if (root == null) {
            return;
        }
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean wasOpen = isKeyboardVisible(root);

            @Override
            public void onGlobalLayout() {
                boolean isOpen = isKeyboardVisible(root);
                if (isOpen != wasOpen) {
                    wasOpen = isOpen;
                    listener.onVisibilityChanged(isOpen);
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        lifecycleOwner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(LifecycleOwner owner) {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                owner.getLifecycle().removeObserver(this);
            }
        });
    }

    public static boolean isKeyboardVisible(Activity activity) {
        View root = activity.findViewById(android.R.id.content);
        return root != null && isKeyboardVisible(root);
    }

    private static boolean isKeyboardVisible(View root) {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int screenHeight = root.getRootView().getHeight();
        return screenHeight > 0 && screenHeight - visible.bottom > screenHeight * KEYBOARD_MIN_HEIGHT_RATIO;
    }
}
