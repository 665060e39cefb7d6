/*
 * A focusable popup built from one shared layout; its content frame, title views and a left
 * "stretch" view are looked up once in the constructor. Just before showing, the stretch view's
 * width is set so that the arrow after it lines up with the anchor's middle or the given x. The
 * window itself is placed at the left edge. The body view is swapped by setBodyView and removed
 * again on dismiss. The host activity must be a MainActivity, which supplies the settings.
 */
package app.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.model.Setting;

import java.lang.ref.WeakReference;

public class BasePopupWindow extends PopupWindow {

    /**
     * Held weakly so the popup does not keep the activity alive; showAsDropDown reads it each time
     * it runs.
     */
    private final WeakReference<Activity> activityRef;
    protected Setting settings;
    protected final String logTag = getClass().getCanonicalName();

    private FrameLayout containerLayout;
    private TextView titleView, subtitleView, mainTitleView;
    private View cornerView, stretchView, arrowView;

    public BasePopupWindow(Activity context) {
        // -1 and -2 are the platform's MATCH_PARENT and WRAP_CONTENT, so by default the popup is
        // full width and as tall as its content.
        this(context, -1, -2);
    }

    public BasePopupWindow(Activity context, int width, int height) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_window, null), width, height, true);
        activityRef = new WeakReference<Activity>(context);
        // The cast requires a MainActivity; any other Activity throws ClassCastException here.
        settings = ((MainActivity) context).getSetting();
        containerLayout = (FrameLayout) getContentView().findViewById(R.id.layout_popup_container);
        titleView = (TextView) this.getContentView().findViewById(R.id.text_view_popup_title);
        subtitleView = (TextView) this.getContentView().findViewById(R.id.text_view_popup_subtitle);
        mainTitleView = (TextView) this.getContentView().findViewById(R.id.text_view_popup_maintitle);
        cornerView = getContentView().findViewById(R.id.view_left_corner);
        stretchView = getContentView().findViewById(R.id.view_left_stretch);
        arrowView = getContentView().findViewById(R.id.view_arrow);

        // A non-null background is what older platform versions need before PopupWindow reacts to
        // outside touches and the back key.
        super.setBackgroundDrawable(new BitmapDrawable());
    }

    public void setBodyView(View v) {
        // Clearing first keeps exactly one body child in the container.
        containerLayout.removeAllViews();
        containerLayout.addView(v);
    }

    public void setTitles(String maintitle, String subtitle) {
        mainTitleView.setText(maintitle);
        subtitleView.setText(subtitle);
    }

    public void setSubtitleVisibility(int visibility) {
        // Shows or hides both the main title and the subtitle; the single title line has its own
        // setTitleVisibility.
        mainTitleView.setVisibility(visibility);
        subtitleView.setVisibility(visibility);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void dismiss() {
        // The body is detached before dismissing, so the same view can later be added to another
        // parent without a "child already has a parent" error.
        containerLayout.removeAllViews();
        super.dismiss();
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        final int[] location = new int[2];
        anchor.getLocationInWindow(location);

        // the stretch view ends where the arrow should point at the middle of the anchor
        DisplayMetrics metrics = new DisplayMetrics();
        activityRef.get().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // Example: anchor x 300, side bar 20, anchor width 100, arrow 30 gives 300 - 20 + 50 - 15
        // = 315. The anchor must already be measured.
        int width = location[0]
                - activityRef.get().getResources().getDimensionPixelSize(R.dimen.pop_up_window_side_bar_width) + anchor.getMeasuredWidth() / 2
                - activityRef.get().getResources().getDimensionPixelSize(R.dimen.pop_up_window_arrow_width) / 2;
        AppUtils.logMessage(logTag, "showAsDropDown: location: " + location[0] + " width: " + cornerView.getWidth() + " x:" + width);
        // too close to the right edge: move left by the right padding
        if ((screenWidth - width) / metrics.density < 70) {
            width -= activityRef.get().getResources().getDimensionPixelSize(R.dimen.popup_window_padding_right);
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) stretchView.getLayoutParams();
        layoutParams.width = width;
        stretchView.setLayoutParams(layoutParams);
        stretchView.requestLayout();
        // The xoff argument is ignored: -location[0] pulls the window back to the window's left
        // edge, so the arrow position comes only from the stretch width.
        super.showAsDropDown(anchor, -location[0], yoff);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        AppUtils.logMessage(logTag, "showAtLocation: x: " + x + " width: " + cornerView.getMeasuredWidth());
        // Example: x 200 with a 24 px corner gives a stretch of 176, and since the window is shown
        // at x 0 the arrow starts at 200. Before the first measure the corner's measured width is
        // 0, so the stretch equals x.
        int width = x -
                cornerView.getMeasuredWidth();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) stretchView.getLayoutParams();
        layoutParams.width = width;
        stretchView.setLayoutParams(layoutParams);
        stretchView.requestLayout();

        super.showAtLocation(parent, gravity, 0, y);
    }
}
