/*
 * Single-method callback receiving a string value along with an Android Animator.
 */
package app.callbacks;

import android.animation.Animator;

public interface ValueCallback2 {
    void accept(String value, Animator animator);
}
