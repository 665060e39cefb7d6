package com.valletro.mwinner.view.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One tag of a TagContainerLayout: its text, a border and, when the layout shows crosses, a cross
 * at its end. A tap on the cross removes nothing by itself; it is handed to the listener.
 */
public class TagView extends AppCompatTextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    private static final String CROSS = "  \u2715";

    private final String tagText;
    private final boolean showCross;
    private float touchX;

    public TagView(Context context, String text, boolean showCross) {
        super(context);
        this.tagText = text;
        this.showCross = showCross;
        setText(showCross ? text + CROSS : text);
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        setPadding(pad * 2, pad, pad * 2, pad);
        setSingleLine(true);
    }

    public String getTagText() {
        return tagText;
    }

    void setBorderColor(int color) {
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(getPaddingTop() * 2);
        border.setStroke(Math.max(1, getPaddingTop() / 4), color);
        setBackground(border);
    }

    /** Whether the last touch fell on the cross at the tag's end. */
    boolean isCrossTouched() {
        return showCross && touchX >= getWidth() - getPaddingRight() - getPaint().measureText(CROSS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        return super.onTouchEvent(event);
    }
}
