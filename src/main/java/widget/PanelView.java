package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A section of the order form that shows a spinner over itself while its data loads
 * (showLoading) and hides it again (hideLoading).
 */
public class PanelView extends FrameLayout {
    private ProgressBar spinner;

    public PanelView(Context context) {
        super(context);
    }

    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoading() {
        if (spinner == null) {
            spinner = new ProgressBar(getContext());
            spinner.setIndeterminate(true);
            addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        spinner.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
    }
}
