package app.callbacks;

import promoWebView.Animator;

/**
 * Callback that receives a string value together with an Animator.
 */
public interface ValueCallback2 {
    void accept(String value, Animator animator);
}
