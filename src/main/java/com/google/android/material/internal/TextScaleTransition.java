/*
 * Animates a TextView's scale as an androidx transition. The start and end captures record the
 * view's horizontal scale. createAnimator then builds a float animator between the two recorded
 * values that sets both scaleX and scaleY on the end view. Views that are not TextViews record
 * nothing and get no animator.
 */
package com.google.android.material.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

import java.util.Map;

public class TextScaleTransition extends Transition {

    private void captureValues(TransitionValues transitionValues) {
        View view = transitionValues.view;
        if (view instanceof TextView) {
            // Only scaleX is recorded, and the animator writes that one value to both axes.
            transitionValues.values.put("android:textscale:scale", Float.valueOf(view.getScaleX()));
        }
    }

    @Override // androidx.transition.Transition
    public void captureStartValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override // androidx.transition.Transition
    public void captureEndValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override // androidx.transition.Transition
    public Animator createAnimator(ViewGroup viewGroup, TransitionValues startTransitionValues, TransitionValues endTransitionValues) {
        View view;
        final TextView textView;
        // There is no animator unless both sides exist and are TextViews. The assignment makes the
        // end view the one that is animated.
        if (startTransitionValues == null || endTransitionValues == null || !(startTransitionValues.view instanceof TextView) || !((view = endTransitionValues.view) instanceof TextView) || (textView = (TextView) view) == null) {
            return null;
        }
        Map<String, Object> startValues = startTransitionValues.values;
        Map<String, Object> endValues = endTransitionValues.values;
        float endScale = 1.0f;
        // A missing value counts as 1.0, the unscaled size.
        float startScale = startValues.get("android:textscale:scale") != null ? ((Float) startValues.get("android:textscale:scale")).floatValue() : 1.0f;
        if (endValues.get("android:textscale:scale") != null) {
            endScale = ((Float) endValues.get("android:textscale:scale")).floatValue();
        }
        // Equal scales, such as 1.0 at both ends, need no animation, and returning null makes the
        // transition skip this view.
        if (startScale == endScale) {
            return null;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(startScale, endScale);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override // android.animation.ValueAnimator.AnimatorUpdateListener
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame copies the animated value to both axes, so the text grows or shrinks
                // evenly.
                float scale = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                textView.setScaleX(scale);
                textView.setScaleY(scale);
            }
        });
        return animator;
    }
}
