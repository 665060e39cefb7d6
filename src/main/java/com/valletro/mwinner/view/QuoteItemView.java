/*
 * Two TextViews laid out side by side, with setters and getters for each side's text, color and
 * size. Optional left and right text sizes are read from XML attributes at construction. Both
 * String text setters render their input as HTML.
 */
package com.valletro.mwinner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valletro.dzh.R;
import com.valletro.dzh.ButtonAttrs;

public class QuoteItemView extends FrameLayout {

    private final TextView leftText;
    private final TextView rightText;

    private float textSizeLeft;
    private float textSizeRight;

    public QuoteItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_side_by_side_text, this);

        leftText = findViewById(R.id.text_view_left);
        rightText = findViewById(R.id.text_view_right);

        // Load attributes
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, ButtonAttrs.ATTRS, 0, 0);
        try {
            // Index 0 is the left size and index 1 the right, both in pixels. -1 is returned when
            // the attribute is absent.
            textSizeLeft = attributes.getDimensionPixelSize(0, -1);
            textSizeRight = attributes.getDimensionPixelSize(1, -1);
        } finally {
            attributes.recycle();
        }

        // Only a positive value overrides the size from the inflated layout, so an absent
        // attribute keeps that size.
        if (textSizeLeft > 0) {
            leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLeft);
        }
        if (textSizeRight > 0) {
            rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeRight);
        }
    }

    public int getTextColorLeft() {
        return leftText.getCurrentTextColor();
    }

    public int getTextColorRight() {
        return rightText.getCurrentTextColor();
    }

    public String getTextLeft() {
        return leftText.getText().toString();
    }

    public String getTextRight() {
        return rightText.getText().toString();
    }

    /**
     * Despite the name, the drawable is placed on the right of the left text, 5px away from it.
     * Passing 0 removes it.
     */
    public void setDrawableLeft(int rightDrawable) {
        leftText.setCompoundDrawablePadding(5);
        leftText.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightDrawable, 0);
    }

    public void setTextColorLeft(int color) {
        leftText.setTextColor(color);
    }

    public void setTextColorRight(int color) {
        rightText.setTextColor(color);
    }

    /**
     * The int is a string resource id, shown as is and not parsed as HTML.
     */
    public void setTextLeft(int text) {
        leftText.setText(text);
    }

    public void setTextRight(String text) {
        // null becomes empty text. getTextRight then returns the rendered text without the markup.
        rightText.setText(text == null ? "" : Html.fromHtml(text));
    }

    public void setTextSizeLeft(float textSize) {
        this.textSizeLeft = textSize;
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLeft);
    }

    public void setTextSizeRight(float textSize) {
        this.textSizeRight = textSize;
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeRight);
    }

    public void setTextLeft(String text) {
        leftText.setText(text == null ? "" : Html.fromHtml(text));
    }
}
