/*
 * Holds the transition animation's resource id as a constant.
 */
package res;

import com.valletro.dzh.R;

/**
 * Animation resource ids.
 */
public final class AnimResources {
    public static final int transitionAnim = R.anim.transition_anim;

    private AnimResources() {
    }
}
