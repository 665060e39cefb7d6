/*
 * A popup inflated from the upper layout that opens above an anchor view, with a title, a content
 * container and an arrow whose horizontal position is set by the width of a left stretch view.
 * Callers fill the container through addContainerContent, then show it: showAsDropDown measures
 * the container to work out how far to lift the window, so content must be added first. Both show
 * methods size the stretch view from the window's left edge and then show the window at x 0, so
 * that width alone places the arrow. dismiss empties the container.
 */
package com.valletro.mwinner.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.model.Setting;

import java.lang.ref.WeakReference;

/**
 * PopupWindow of MWinner
 *
 */
public class MWinnerUpperPopupWindow extends PopupWindow {
    /**
     * TAG
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Activity
     */
    private final WeakReference<Activity> mActivity;

    /**
     * Setting
     */
    protected Setting mSetting;

    /**
     * Content container
     */
    private FrameLayout mContainer;

    /**
     * Title
     */
    private TextView mTitle;

    /**
     * Left corner view
     */
    private View mLeftCorner;

    /**
     * Stretchable view on the left, sized to position the arrow
     */
    private View mLeftStretch;

    /**
     * Arrow layout
     */
    @SuppressWarnings("unused")
    private View mArrow;

    /**
     * Constructor with activity, width and height
     *
     * @param activity Activty
     * @param width    Width
     * @param height   Height
     */
    public MWinnerUpperPopupWindow(final Activity activity, int width,
                                int height) {

        super(LayoutInflater.from(activity).inflate(R.layout.popup_upper_window, null), width, height, true);
        mActivity = new WeakReference<Activity>(activity);
        // The activity must be a MainActivity, or this cast throws ClassCastException.
        mSetting = ((MainActivity) activity).getSetting();

        mContainer = (FrameLayout) getContentView().findViewById(
                R.id.layout_popup_container);
        mTitle = (TextView) getContentView().findViewById(
                R.id.text_view_popup_title);
        mLeftCorner = getContentView().findViewById(R.id.view_left_corner);
        mLeftStretch = getContentView().findViewById(R.id.view_left_stretch);
        mArrow = getContentView().findViewById(R.id.view_arrow);

        // An empty BitmapDrawable gives the window a background without drawing anything; on older
        // platform versions PopupWindow only closes on outside touch or back key when a background
        // is set.
        super.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Default constructor
     */
    public MWinnerUpperPopupWindow(final Activity activity) {

        // Full screen width and height that follows the content.
        this(activity, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {

        int corner = 0;
        int arrow = 0;
        int location[] = new int[2];
        anchor.getLocationInWindow(location);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The show methods read the activity from the weak reference, so they must run while the
        // activity is alive.
        mActivity.get().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        corner = mActivity.get().getResources()
                .getDimensionPixelSize(R.dimen.pop_up_window_side_bar_width);
        arrow = mActivity.get().getResources()
                .getDimensionPixelSize(R.dimen.pop_up_window_arrow_width);

        int marginRight = mActivity.get().getResources()
                .getDimensionPixelSize(R.dimen.popup_window_padding_right);

        // Anchor centre in window coordinates, minus the corner width and half the arrow width;
        // e.g. anchor at 300 with width 80, corner 10 and arrow 20 gives 300 + 40 - 10 - 10 = 320.
        int x = location[0] - corner + anchor.getMeasuredWidth() / 2 - arrow
                / 2;

        Util.e(TAG,
                "showAsDropDown: location: " + location[0] + " width: "
                        + mLeftCorner.getWidth() + " x:" + x);
        // Near the right screen edge the stretch is shortened by the right padding; e.g. width
        // 720, x 620, density 2 leaves 50 dp, under 60, so x moves left by marginRight.
        if ((width - x) / displayMetrics.density < 60F) {

            x = x - marginRight;
        }

        android.widget.LinearLayout.LayoutParams params;
        params = (android.widget.LinearLayout.LayoutParams) mLeftStretch
                .getLayoutParams();
        params.width = x;
        mLeftStretch.setLayoutParams(params);
        mLeftStretch.requestLayout();

        // show the popup above the anchor
        int height = mActivity.get().getResources()
                .getDimensionPixelSize(R.dimen.popup_window_base_height);
        // The container may not be laid out yet, so it is measured here, bounded by the screen
        // size, to get its real height.
        mContainer.measure(
                View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.AT_MOST));
        int containerHeight = mContainer.getMeasuredHeight();
        // The x offset of -location[0] moves the window to the window's left edge, which the
        // stretch width assumes; the negative y offset lifts it from below the anchor to above it
        // by the anchor height, the container height and the base height.
        super.showAsDropDown(anchor, -location[0], -(height + anchor.getMeasuredHeight() + containerHeight));
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {

        Util.e(TAG,
                "showAtLocation: x: " + x + " width: "
                        + mLeftCorner.getMeasuredWidth());

        // Here x is the arrow position; getMeasuredWidth returns 0 until the corner view has been
        // measured, in which case x is used unchanged.
        x = x - mLeftCorner.getMeasuredWidth();
        android.widget.LinearLayout.LayoutParams params;
        params = (android.widget.LinearLayout.LayoutParams) mLeftStretch
                .getLayoutParams();
        params.width = x;
        mLeftStretch.setLayoutParams(params);
        mLeftStretch.requestLayout();

        // The window is placed at x 0 because the stretch width now carries the horizontal
        // position.
        super.showAtLocation(parent, gravity, 0, y);
    }

    /**
     * To add a content view to the container
     *
     * @param v Content view
     */
    public void addContainerContent(View v) {
        // The container holds one content view at a time; earlier content is removed first.
        mContainer.removeAllViews();
        mContainer.addView(v);
    }

    /**
     * To add a content view to the container
     *
     * @param v Content view
     */
    public void addContainerContent(View v, int selectedItem) {
        mContainer.removeAllViews();
        mContainer.addView(v);
    }

    /**
     * To set the title
     *
     * @param resId Title resource ID
     */
    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    /**
     * To set the title
     *
     * @param title the title string
     */
    public void setTitle(String title) {

        mTitle.setText(title);
    }

    @Override
    public void dismiss() {
        // Removing the content detaches it, so the same view can be added to a container again
        // later, since a view may have only one parent.
        mContainer.removeAllViews();
        super.dismiss();
    }
}
