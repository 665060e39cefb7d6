/*
 * Arranges TagView children in rows from left to right and sends each tag's clicks to one
 * listener, keyed by the tag's index among the children at the moment of the click. onMeasure and
 * onLayout walk the children with the same wrap rule, so the height measured matches where tags
 * are placed; a change to one must be made in the other too. Colours set on the container are kept
 * for tags added later and are also pushed to the tags already shown.
 */
package com.valletro.mwinner.view.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays tags out in rows, wrapping to a new row when one is full. Tags are added and removed by
 * position; a tag's click, long click and cross click go to the OnTagClickListener with that
 * position. Crosses are shown once a cross colour is set.
 */
public class TagContainerLayout extends ViewGroup {

    private int tagTextColor = 0xFF000000;
    private int tagBorderColor = 0xFF888888;
    private Integer crossColor;
    private TagView.OnTagClickListener onTagClickListener;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addTag(String text) {
        // Only whether crossColor is set is used here, and it fixes the cross when the tag is
        // built, so setCrossColor changes only tags added after it.
        TagView tag = new TagView(getContext(), text, crossColor != null);
        tag.setTextColor(tagTextColor);
        tag.setBorderColor(tagBorderColor);
        tag.setOnClickListener(v -> {
            if (onTagClickListener == null) return;
            // The index is looked up on each click, so after a removeTag the listener gets the
            // tag's current position, not the one it had when added.
            int position = indexOfChild(v);
            if (tag.isCrossTouched()) onTagClickListener.onTagCrossClick(position);
            else onTagClickListener.onTagClick(position, tag.getTagText());
        });
        tag.setOnLongClickListener(v -> {
            if (onTagClickListener == null) return false;
            onTagClickListener.onTagLongClick(indexOfChild(v), tag.getTagText());
            return true;
        });
        addView(tag);
    }

    public void removeTag(int position) {
        // A position out of range is ignored rather than throwing.
        if (position >= 0 && position < getChildCount()) removeViewAt(position);
    }

    public void setTagTextColor(int color) {
        tagTextColor = color;
        // Every child is cast to TagView, so the container expects to hold only tags made by
        // addTag.
        for (int i = 0; i < getChildCount(); i++) ((TagView) getChildAt(i)).setTextColor(color);
    }

    public void setTagBorderColor(int color) {
        tagBorderColor = color;
        for (int i = 0; i < getChildCount(); i++) ((TagView) getChildAt(i)).setBorderColor(color);
    }

    public void setCrossColor(int color) {
        crossColor = color;
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    private int gap() {
        // Six density-independent pixels: at density 2.0 the gap is 12 px.
        return (int) (6 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int gap = gap();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            // The wrap test needs x past the left padding, so a tag wider than the row still gets
            // a row of its own. Example: width 300, no padding, gap 12, three tags 100 wide: after
            // two tags x is 224, and 224 + 100 > 300 starts a new row.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The last row's height is added here, because the loop adds a row's height only when it
        // wraps.
        int height = y + rowHeight + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int gap = gap();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
