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
public class MWinnerPopupWindow extends PopupWindow {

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
	 * @param activity
	 *            Activty
	 * @param width
	 *            Width
	 * @param height
	 *            Height
	 */
	public MWinnerPopupWindow(final Activity activity, int width, int height) {

		// Created focusable. The layout is inflated without a parent, so root layout params are
		// not applied.
		super(LayoutInflater.from(activity).inflate(R.layout.popup_window, null), width, height, true);
		// Held weakly so the popup does not keep the activity alive. showAsDropDown dereferences
		// it, so show the popup only while the activity exists.
		mActivity = new WeakReference<Activity>(activity);
		// The activity must be a MainActivity, or this cast throws ClassCastException.
		mSetting = ((MainActivity) activity).getSetting();

		mContainer = (FrameLayout) getContentView().findViewById(R.id.layout_popup_container);
		mTitle = (TextView) getContentView().findViewById(R.id.text_view_popup_title);
		mLeftCorner = getContentView().findViewById(R.id.view_left_corner);
		mLeftStretch = getContentView().findViewById(R.id.view_left_stretch);
		mArrow = getContentView().findViewById(R.id.view_arrow);

		// Without a background, older platform versions do not dismiss the popup on an outside
		// touch or the back key.
		super.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Default constructor
	 */
	public MWinnerPopupWindow(final Activity activity) {

		this(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {

		int[] location = new int[2];
		anchor.getLocationInWindow(location);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		mActivity.get().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		int corner = mActivity.get().getResources().getDimensionPixelSize(R.dimen.pop_up_window_side_bar_width);
		int arrow = mActivity.get().getResources().getDimensionPixelSize(R.dimen.pop_up_window_arrow_width);
		int marginRight = mActivity.get().getResources().getDimensionPixelSize(R.dimen.popup_window_padding_right);
		// Width of the left stretch that puts the arrow centre under the anchor centre. Example:
		// anchor at 200, width 80, corner 10, arrow 20 gives 200 - 10 + 40 - 10 = 220.
		int x = location[0] - corner + anchor.getMeasuredWidth() / 2 - arrow / 2;
		Util.e(TAG, "showAsDropDown: location: " + location[0] + " width: " + mLeftCorner.getWidth() + " x:" + x);
		// When fewer than 70 dp remain right of x, the arrow moves left by the right padding.
		if ((width - x) / displayMetrics.density < 70F) {
			x = x - marginRight;
		}

		android.widget.LinearLayout.LayoutParams params;
		params = (android.widget.LinearLayout.LayoutParams) mLeftStretch.getLayoutParams();
		params.width = x;
		mLeftStretch.setLayoutParams(params);
		mLeftStretch.requestLayout();

		// The popup's left edge is pinned to the window's left edge. Only the stretch width places
		// the arrow, so the xoff argument is ignored.
		super.showAsDropDown(anchor, -location[0], yoff);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		Util.e(TAG, "showAtLocation: x: " + x + " width: " + mLeftCorner.getMeasuredWidth());
		// The caller's x marks the arrow. The corner width is subtracted to get the stretch width,
		// and the popup itself is shown at x 0.
		x = x - mLeftCorner.getMeasuredWidth();
		android.widget.LinearLayout.LayoutParams params;
		params = (android.widget.LinearLayout.LayoutParams) mLeftStretch.getLayoutParams();
		params.width = x;
		mLeftStretch.setLayoutParams(params);
		mLeftStretch.requestLayout();

		super.showAtLocation(parent, gravity, 0, y);
	}

	/**
	 * To add a content view to the container
	 * 
	 * @param v
	 *            Content view
	 */
	public void addContainerContent(View v) {
		// The container holds a single child, and earlier content is replaced.
		mContainer.removeAllViews();
		mContainer.addView(v);
	}

	/**
	 * To add a content view to the container
	 * 
	 * @param v
	 *            Content view
	 */
	public void addContainerContent(View v, int selectedItem) {
		mContainer.removeAllViews();
		mContainer.addView(v);
	}

	/**
	 * To set the title
	 * 
	 * @param resId
	 *            Title resource ID
	 */
	public void setTitle(int resId) {
		mTitle.setText(resId);
	}

	/**
	 * To set the title
	 * 
	 * @param title
	 *            the title string
	 */
	public void setTitle(String title) {

		mTitle.setText(title);
	}

	/**
	 * To set the text color on the title
	 *
	 * @param resource
	 *            the color value
	 */
	public void setTitleTextColor(int resource) {

		mTitle.setTextColor(resource);
	}

	@Override
	public void dismiss() {
		// Detaches the content so the same view can be added to a parent again later.
		mContainer.removeAllViews();
		super.dismiss();
	}
}
