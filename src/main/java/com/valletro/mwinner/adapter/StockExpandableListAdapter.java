/*
 * Wraps an ArrayAdapter of Stock rows in SlideExpandableListAdapter, with layout_expand as the
 * sliding area and layout_expand_collapse as its toggle. It drives the toggle's three child views:
 * an expand icon, a collapse icon and a hole cover. performButtonAnimation rotates and cross-fades
 * them when a row opens or closes. restoreButtonState snaps them to a matching static state when a
 * row is rebound.
 */
package com.valletro.mwinner.adapter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;

import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;

/**
 * <h1>StockExpandableListAdapter</h1>
 * <p/>
 * <p/>
 * StockExpandableListAdapter
 * </p>
 */
public class StockExpandableListAdapter extends SlideExpandableListAdapter<Stock> {

    /**
     * Instantiates a new stock expandable list adapter.
     *
     * @param adapter the adapter
     */
    public StockExpandableListAdapter(ArrayAdapter<Stock> adapter) {
        super(adapter, R.id.layout_expand, R.id.layout_expand_collapse);
    }

    /**
     * Instantiates a new stock expandable list adapter.
     *
     * @param adapter           the adapter
     * @param rowExpandListener the row expand listener
     */
    public StockExpandableListAdapter(ArrayAdapter<Stock> adapter, RowExpandListener
            rowExpandListener) {
        // Same ids as the other constructor, plus a listener passed through to the superclass.
        super(adapter, R.id.layout_expand, R.id.layout_expand_collapse, rowExpandListener);
    }

    /*
     * (non Javadoc)
     * @see com.valletro.mwinner.adapter.SlideExpandableListAdapter#performButtonAnimation(android.view.View,
     * int, Object, int, int)
     */
    @Override
    protected void performButtonAnimation(View button, int type, Stock item, int
            buttonExpandedResId, int buttonCollapsedResId) {
        // All three child views must exist inside the toggle view, since the results are used
        // without null checks.
        View expandButton = button.findViewById(R.id.image_expand);
        View collapseButton = button.findViewById(R.id.image_collapse);
        View holeCover = button.findViewById(R.id.view_hole_cover);

        // Type: 0 - Expand, 1 - Collapse
        boolean bIsExpand = type == 0;

        // On expand (type 0) the expand icon uses rotate_90_to_0 with alpha_100_to_0 and fades
        // out. For any other type it uses rotate_0_to_90 with alpha_0_to_100 and fades in.
        AnimationSet expandAnimationSet = new AnimationSet(true);
        Animation rotate = AnimationUtils.loadAnimation(getContext(), bIsExpand ? R.anim
                .rotate_90_to_0 : R.anim.rotate_0_to_90);
        expandAnimationSet.addAnimation(rotate);
        Animation expandAlpha = AnimationUtils.loadAnimation(getContext(), bIsExpand ? R.anim
                .alpha_100_to_0 : R.anim.alpha_0_to_100);
        expandAnimationSet.addAnimation(expandAlpha);
        // All three sets share the superclass duration and a linear interpolator, so the icons
        // move in step. fillAfter keeps each view at its last frame, because visibility itself is
        // never changed here.
        expandAnimationSet.setDuration(getExpandAnimDuration());
        expandAnimationSet.setFillAfter(true);
        expandAnimationSet.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                android.R.anim.linear_interpolator));

        AnimationSet collapseAnimationSet = new AnimationSet(true);
        // The collapse icon uses the same rotation resource as the expand icon, but its fade runs
        // the other way, so one icon appears as the other disappears.
        rotate = AnimationUtils.loadAnimation(getContext(), bIsExpand ? R.anim.rotate_90_to_0 : R
                .anim.rotate_0_to_90);
        collapseAnimationSet.addAnimation(rotate);
        Animation collapseAlpha = AnimationUtils.loadAnimation(getContext(), bIsExpand ? R.anim
                .alpha_0_to_100 : R.anim.alpha_100_to_0);
        collapseAnimationSet.addAnimation(collapseAlpha);
        collapseAnimationSet.setDuration(getExpandAnimDuration());
        collapseAnimationSet.setFillAfter(true);
        collapseAnimationSet.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                android.R.anim.linear_interpolator));

        AnimationSet holeCoverAnimationSet = new AnimationSet(true);
        // The hole cover fades with the expand icon: out on expand, in on collapse.
        Animation holeCoverAlpha = AnimationUtils.loadAnimation(getContext(), bIsExpand ? R.anim
                .alpha_100_to_0 : R.anim.alpha_0_to_100);
        holeCoverAnimationSet.addAnimation(holeCoverAlpha);
        holeCoverAnimationSet.setDuration(getExpandAnimDuration());
        holeCoverAnimationSet.setFillAfter(true);
        holeCoverAnimationSet.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                android.R.anim.linear_interpolator));

        // Start animation
        expandButton.startAnimation(expandAnimationSet);
        collapseButton.startAnimation(collapseAnimationSet);
        holeCover.startAnimation(holeCoverAnimationSet);
    }

    /*
     * (non Javadoc)
     * @see com.valletro.mwinner.adapter.SlideExpandableListAdapter#restoreButtonState(android.view.View,
     * boolean, boolean)
     */
    @Override
    protected void restoreButtonState(View button, boolean bContaindState, boolean
            bIsButtonExpanded) {
        // Retained animations are cleared first, because with fillAfter a finished animation would
        // keep overriding the visibility set below.
        super.restoreButtonState(button, bContaindState, bIsButtonExpanded);

        View expandButton = button.findViewById(R.id.image_expand);
        View collapseButton = button.findViewById(R.id.image_collapse);
        View holeCover = button.findViewById(R.id.view_hole_cover);

        expandButton.clearAnimation();
        collapseButton.clearAnimation();
        holeCover.clearAnimation();

        // With saved state, an expanded row shows only the collapse icon, and a collapsed row
        // shows the expand icon and the hole cover. Without saved state the row is treated as
        // collapsed.
        if (bContaindState) {
            // Contains instance state
            expandButton.setVisibility(bIsButtonExpanded ? View.INVISIBLE : View.VISIBLE);
            collapseButton.setVisibility(bIsButtonExpanded ? View.VISIBLE : View.INVISIBLE);
            holeCover.setVisibility(bIsButtonExpanded ? View.INVISIBLE : View.VISIBLE);
        } else {
            // Does not contain instance state
            expandButton.setVisibility(View.VISIBLE);
            collapseButton.setVisibility(View.INVISIBLE);
            holeCover.setVisibility(View.VISIBLE);
        }
    }
}
