/*
 * A PopupWindow that places its content next to an anchor view using small integer gravity codes,
 * and can dim the host activity's window while it is shown. It has two modes: one dismisses on an
 * outside touch, the other is modal and closes on Back. The Builder wraps an Activity and a
 * content view, and build() runs applyLayout before any show call. The show methods store the
 * anchor, offsets and gravities, and measure the content to place it. They also register a
 * one-shot global layout listener that records the real laid-out size and, for the clipped
 * drop-down path, moves the popup to match it.
 */
package com.valletro.trade.common.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.widget.PopupWindowCompat;

public class SmartPopupWindow extends PopupWindow
{
    /**
     * Creates the popup, gives it the Activity and the content view, and lets build() apply the
     * layout; without build() no content view is set for the show methods to measure.
     */
    public static class Builder {

        private SmartPopupWindow popup;

        private Builder(Activity builderContext, View builderContentRoot) {
            this.popup = new SmartPopupWindow(builderContext);
            this.popup.context = builderContext;
            this.popup.contentRoot = builderContentRoot;
        }

        public SmartPopupWindow build() {
            this.popup.applyLayout();
            return this.popup;
        }

        public static Builder create(Activity builderContext, View builderContentRoot) {
            return new Builder(builderContext, builderContentRoot);
        }
    }

    private Context context;
    private View contentRoot;
    private View anchor;

    /**
     * Target alpha for the host window while the popup is shown. At the default of 1, neither
     * dimWindow nor undimWindow does anything; a value of 0.5, for example, fades the window from
     * 1 to 0.5 over 360 ms.
     */
    private float dimAlpha = 1f;

    /**
     * Offsets as passed to the last show call, which the layout listener later reuses.
     */
    private int offsetY;
    private int offsetX;

    /**
     * These start as WRAP_CONTENT for applyLayout and are replaced by the content view's laid-out
     * pixel size on each global layout callback. The touch interceptor reads them as the popup's
     * bounds.
     */
    private int popupWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    private boolean outsideTouchable = true;
    /**
     * -1 means no custom animation style, so PopupWindow's default is kept.
     */
    private int animationStyle = -1;
    /**
     * True when the popup was placed by absolute coordinates; the layout listener then only
     * records the size instead of repositioning.
     */
    private boolean locationMode = true;

    private int verticalGravity = 2;
    private int horizontalGravity = 1;


    public SmartPopupWindow(Context context) {
        this(context, null);
    }

    public SmartPopupWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Called on each anchored show, before the popup appears.
     */
    private void dimWindow() {
        if (this.dimAlpha >= 1f) {
            return;
        }

        float endValue = this.dimAlpha;
        ValueAnimator dimAnimator = ValueAnimator.ofFloat(1f, endValue);
        dimAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                SmartPopupWindow.this.setWindowAlpha(alpha);

            }
        });
        dimAnimator.setDuration(360);
        dimAnimator.start();
    }

    /**
     * Modal mode applies when the flag is false: no background, focus on the content view so it
     * receives key events, Back dismisses, and outside presses are swallowed.
     */
    private void configureFocus(boolean localOutsideTouchable) {
        if (!localOutsideTouchable) {
            setFocusable(true);
            setOutsideTouchable(false);

            setBackgroundDrawable(null);
            getContentView().setFocusable(true);
            getContentView().setFocusableInTouchMode(true);
            getContentView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });
            // Swallows a press that lands outside 0..popupWidth-1 by 0..popupHeight-1, and any
            // ACTION_OUTSIDE event, so neither closes the popup. Other events return false and are
            // handled normally.
            this.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_DOWN && (x < 0 || x >= popupWidth ||
                            y < 0 || y >= popupHeight)) {
                        return true;
                    }
                    return event.getAction() == MotionEvent.ACTION_OUTSIDE;
                }
            });
        } else {
            // With a background set and outside touches allowed, PopupWindow dismisses itself on a
            // touch outside; ColorDrawable(0) keeps that background fully transparent.
            setFocusable(true);
            setOutsideTouchable(true);
            setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    /**
     * Reuses the gravity maths with the real laid-out size, and moves the already shown popup
     * relative to the anchor.
     */
    private void updatePosition(int width, int height, View anchor, int verticalGravity, int horizontalGravity, int offsetX, int offsetY) {
        int x = computeX(anchor, horizontalGravity, width, offsetX);
        int y = computeY(anchor, verticalGravity, height, offsetY);
        update(anchor, x, y, width, height);
    }

    private void addLayoutListener(View contentView) {
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this.globalLayoutListener);
    }

    // 0: centered, 1: left of the anchor, 2: right of the anchor, 4: right edges aligned
    private int computeX(View anchor, int gravity, int popupWidth, int offsetX) {
        // Gives an x offset from the anchor's left edge. Example with an anchor 200 wide and a
        // popup 120 wide: case 0 gives 100 - 60 = 40, case 1 gives -120, case 2 gives 200, and
        // case 4 gives -(120 - 200) = 80, putting the popup's right edge at 200.
        int result;
        switch (gravity) {
            case 0:
                result = offsetX + (anchor.getWidth() / 2 - popupWidth / 2);
                break;
            case 1:
                result = offsetX - popupWidth;
                break;
            case 2:
                result = offsetX + anchor.getWidth();
                break;
            case 4:
                result = offsetX - (popupWidth - anchor.getWidth());
                break;
            default:
                result = offsetX;
                break;
        }
        return result;
    }

    // 0: centered, 1: above the anchor, 3: top edges aligned, 4: bottom edges aligned, other: below
    private int computeY(View anchor, int gravity, int popupHeight, int offsetY) {
        // Gives a y offset from the anchor's bottom edge. Example with an anchor 48 high and a
        // popup 300 high: case 0 gives -(24 + 150) = -174, case 1 gives -348 so the popup ends at
        // the anchor's top, case 3 gives -48, and case 4 gives -300.
        int result;
        switch (gravity) {
            case 0:
                result = offsetY - (anchor.getHeight() / 2 + popupHeight / 2);
                break;
            case 1:
                result = offsetY - (popupHeight + anchor.getHeight());
                break;
            case 3:
                result = offsetY - anchor.getHeight();
                break;
            case 4:
                result = offsetY - popupHeight;
                break;
            default:
                result = offsetY;
                break;
        }
        return result;
    }

    /**
     * Runs once the content is laid out and its real size is known, then removes itself, so it
     * acts once per show.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            SmartPopupWindow.this.popupWidth = SmartPopupWindow.this.getContentView().getWidth();
            SmartPopupWindow.this.popupHeight = SmartPopupWindow.this.getContentView().getHeight();

            if (SmartPopupWindow.this.locationMode) {
                removeLayoutListener();
                return;
            }

            // Clipped path only: the first placement used the pre-layout measured size, so it is
            // redone with the real size and the raw offsets stored by the show call.
            SmartPopupWindow.this.updatePosition(popupWidth, SmartPopupWindow.getPopupHeight(SmartPopupWindow.this), SmartPopupWindow.getAnchor(SmartPopupWindow.this), SmartPopupWindow.getVerticalGravity(SmartPopupWindow.this), SmartPopupWindow.getHorizontalGravity(SmartPopupWindow.this), SmartPopupWindow.getOffsetX(SmartPopupWindow.this), SmartPopupWindow.getOffsetY(SmartPopupWindow.this));
            removeLayoutListener();
        }
    };

    private static View getAnchor(SmartPopupWindow window) {
        return window.anchor;
    }

    private static int getPopupHeight(SmartPopupWindow window) {
        return window.popupHeight;
    }

    private static int getHorizontalGravity(SmartPopupWindow window) {
        return window.horizontalGravity;
    }

    private static int getVerticalGravity(SmartPopupWindow window) {
        return window.verticalGravity;
    }

    private static int getOffsetX(SmartPopupWindow window) {
        return window.offsetX;
    }

    private static int getOffsetY(SmartPopupWindow window) {
        return window.offsetY;
    }

    /**
     * Mirror of dimWindow, fading the host window from dimAlpha back to 1 over 360 ms.
     */
    private void undimWindow() {
        if (this.dimAlpha >= 1f) {
            return;
        }

        float startValue = this.dimAlpha;
        ValueAnimator dimAnimator = ValueAnimator.ofFloat(startValue, 1f);
        dimAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                SmartPopupWindow.this.setWindowAlpha(alpha);

            }
        });
        dimAnimator.setDuration(360);
        dimAnimator.start();
    }

    /**
     * MATCH_PARENT and fixed sizes measure EXACTLY; WRAP_CONTENT measures UNSPECIFIED, so the
     * content reports its natural size.
     */
    private static int toMeasureMode(int dimension) {
        switch (dimension) {
            case ViewGroup.LayoutParams.MATCH_PARENT:
                return View.MeasureSpec.EXACTLY;
            case ViewGroup.LayoutParams.WRAP_CONTENT:
                return View.MeasureSpec.UNSPECIFIED;
            default:
                return View.MeasureSpec.EXACTLY;
        }
    }

    /**
     * Turns a PopupWindow width or height into a MeasureSpec; a fixed 300, for example, gives
     * EXACTLY 300.
     */
    private static int measureSpec(int dimension) {
        int size = View.MeasureSpec.getSize(dimension);
        return View.MeasureSpec.makeMeasureSpec(size, toMeasureMode(dimension));
    }

    /**
     * The null check covers a dismiss made before any content view was set.
     */
    private void removeLayoutListener() {
        if (this.getContentView() != null) {
            this.getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    /**
     * Changes the alpha of the whole host Activity window, not the popup's own window, and does
     * nothing when the context is not an Activity.
     */
    private void setWindowAlpha(float alpha) {
        if (context != null && context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = alpha;
            window.setAttributes(params);
        }
    }

    /**
     * Must run before showing, because it installs the content view and the sizes and sets up
     * focus and touch handling for the chosen mode.
     */
    public void applyLayout() {
        this.setContentView(this.contentRoot);
        this.setHeight(this.popupHeight);
        this.setWidth(this.popupWidth);
        configureFocus(this.outsideTouchable);
        if (this.animationStyle != -1) {
            setAnimationStyle(this.animationStyle);
        }
    }

    public void showRelativeTo(View anchor, int verticalGravity, int horizontalGravity, boolean applyClippingEnabled) {
        this.showRelativeWithGravity(anchor, verticalGravity, horizontalGravity, 0, 0, applyClippingEnabled);
    }

    /**
     * Undims the host window and drops a layout listener that has not fired yet, as happens when
     * the popup is dismissed before its first layout.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        undimWindow();
        removeLayoutListener();
    }

    /**
     * Also reached from the unclipped path of showRelativeWithGravity. There it overwrites the
     * anchor and offsets with the final window coordinates and sets locationMode back to true, so
     * the listener only records the size.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        this.locationMode = true;
        this.anchor = parent;
        this.offsetX = x;
        this.offsetY = y;
        addLayoutListener(this.getContentView());
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Enabling clipping selects the drop-down path, which the layout listener repositions once the
     * real size is known.
     */
    public void showAsDropDownClipped(View anchor, int verticalGravity, int horizontalGravity) {
        this.showRelativeTo(anchor, verticalGravity, horizontalGravity, true);
    }

    public void showRelativeWithGravity(View anchor, int verticalGravity, int horizontalGravity, int xOffset, int yOffset, boolean applyClippingEnabled) {
        // Cleared first so that the layout listener repositions the popup; the unclipped path sets
        // it again through showAtLocation.
        this.locationMode = false;
        this.anchor = anchor;
        this.offsetX = xOffset;
        this.offsetY = yOffset;
        this.verticalGravity = verticalGravity;
        this.horizontalGravity = horizontalGravity;
        dimWindow();
        View popupWindowContentView = this.getContentView();
        addLayoutListener(popupWindowContentView);
        this.setClippingEnabled(applyClippingEnabled);
        // Measured now because the content has not been laid out yet; the initial placement relies
        // on this estimate.
        popupWindowContentView.measure(measureSpec(this.getWidth()), measureSpec(this.getHeight()));
        int popupWidth = popupWindowContentView.getMeasuredWidth();
        int popupHeight = popupWindowContentView.getMeasuredHeight();
        // Without clipping the popup is shown at absolute coordinates, so the offsets move to the
        // anchor's bottom-left corner in window coordinates. An anchor at (30, 400) that is 48
        // high, for example, gives a base of (30, 448).
        if (!applyClippingEnabled) {
            int anchorScreenLocation[] = new int[2];
            anchor.getLocationInWindow(anchorScreenLocation);
            xOffset += anchorScreenLocation[0];
            yOffset += anchorScreenLocation[1];
            yOffset += anchor.getHeight();
        }
        int y = computeY(anchor, verticalGravity, popupHeight, yOffset);
        int x = computeX(anchor, horizontalGravity, popupWidth, xOffset);
        // Drop-down offsets are relative to the anchor's bottom-left corner, which matches what
        // computeX and computeY return.
        if (applyClippingEnabled) {
            PopupWindowCompat.showAsDropDown(this, anchor, x, y, Gravity.NO_GRAVITY);
        } else {
            this.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        }
    }
}
