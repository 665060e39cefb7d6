package com.valletro.mwinner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A drawer laid out from its children in order: the handle, the content that slides open, and
 * optionally the menu row that stays in view (without a third child the content is the menu).
 * Clicking the handle opens or closes the content.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {
    private View handle;
    private View content;
    private View menu;
    private boolean opened;

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handle = getChildCount() > 0 ? getChildAt(0) : null;
        content = getChildCount() > 1 ? getChildAt(1) : null;
        menu = getChildCount() > 2 ? getChildAt(2) : content;
        if (handle != null) {
            handle.setOnClickListener(v -> toggle());
        }
        if (content != null && content != menu) {
            content.setVisibility(GONE);
        }
    }

    public View getContent() {
        return content;
    }

    public View getMenu() {
        return menu;
    }

    public boolean isOpened() {
        return opened;
    }

    public void toggle() {
        if (opened) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    protected void openDrawer() {
        opened = true;
        if (content != null) {
            content.setVisibility(VISIBLE);
        }
    }

    protected void closeDrawer() {
        opened = false;
        if (content != null && content != menu) {
            content.setVisibility(GONE);
        }
    }

    public void setHandleImageResource(int resId) {
        if (handle instanceof ImageView) {
            ((ImageView) handle).setImageResource(resId);
        }
    }
}
