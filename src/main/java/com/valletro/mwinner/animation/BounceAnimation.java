/*
 * Animates one margin of a view, chosen by a MARGIN_* type, in a straight line from the value it
 * had at construction to a target value. Each step is written into the view's MarginLayoutParams,
 * followed by a layout request. The view's layout params must be MarginLayoutParams, or the cast
 * in the constructor fails. The params object is changed directly instead of producing a
 * Transformation.
 */
package com.valletro.mwinner.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class BounceAnimation extends Animation {
    public static final int MARGIN_LEFT = 0;
    public static final int MARGIN_TOP = 1;
    public static final int MARGIN_RIGHT = 2;
    public static final int MARGIN_BOTTOM = 3;

    private final String TAG = getClass().getSimpleName();

    private View mView;
    private ViewGroup.MarginLayoutParams mLayoutParam;

    private int mType;
    /**
     * Captured once in the constructor; an unknown type leaves it at 0.
     */
    private int mStartMargin;
    private int mEndMargin;
    /**
     * Signed distance to travel, negative when the margin shrinks.
     */
    private int mDiffMargin;
    /**
     * Set on the first frame at or past full progress, so the exact end value is written only
     * once.
     */
    private boolean mFinished;

    public BounceAnimation(View view, int type, int endMargin) {
        mView = view;
        mType = type;
        mLayoutParam = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        switch (mType) {
            case MARGIN_LEFT:
                mStartMargin = mLayoutParam.leftMargin;
                break;
            case MARGIN_TOP:
                mStartMargin = mLayoutParam.topMargin;
                break;
            case MARGIN_RIGHT:
                mStartMargin = mLayoutParam.rightMargin;
                break;
            case MARGIN_BOTTOM:
                mStartMargin = mLayoutParam.bottomMargin;
                break;
            default:
                break;
        }

        mEndMargin = endMargin;
        mDiffMargin = mEndMargin - mStartMargin;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        if (!hasEnded()) {
            if (interpolatedTime < 1.0f) {
                // Linear step on the interpolated fraction: with start 20, end 100 and fraction
                // 0.25, the margin is 20 + round(80 * 0.25) = 40. A fraction below 0 moves the
                // margin beyond the start value.
                int margin = mStartMargin + Math.round(mDiffMargin * interpolatedTime);
                switch (mType) {
                    case MARGIN_LEFT:
                        mLayoutParam.leftMargin = margin;
                        break;
                    case MARGIN_TOP:
                        mLayoutParam.topMargin = margin;
                        break;
                    case MARGIN_RIGHT:
                        mLayoutParam.rightMargin = margin;
                        break;
                    case MARGIN_BOTTOM:
                        mLayoutParam.bottomMargin = margin;
                        break;
                    default:
                        break;
                }
            }
            else {
                // Writes the exact end value instead of a rounded product. Later frames at or past
                // 1 return early and skip requestLayout.
                if (!mFinished) {
                    mFinished = true;
                    switch (mType) {
                        case MARGIN_LEFT:
                            mLayoutParam.leftMargin = mEndMargin;
                            break;
                        case MARGIN_TOP:
                            mLayoutParam.topMargin = mEndMargin;
                            break;
                        case MARGIN_RIGHT:
                            mLayoutParam.rightMargin = mEndMargin;
                            break;
                        case MARGIN_BOTTOM:
                            mLayoutParam.bottomMargin = mEndMargin;
                            break;
                        default:
                            break;
                    }
                }
                else {
                    return;
                }
            }

            // A margin change only takes effect after a layout pass.
            mView.requestLayout();
        }
    }
}
