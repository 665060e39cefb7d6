/*
 * Full-screen promotion ad that hosts the activity's main web view and dismisses itself after a
 * timeout unless the user has touched it. onBindViews moves the main web view into the ad layout
 * and installs a touch listener that sets the touched flag. onResume schedules hideTask, which
 * checks that flag before asking MainActivity to dismiss the ad, and onPause removes the pending
 * task. onDestroy detaches the listener, pauses and blanks the web view and restores the
 * activity's orientation, while the back key dismisses the ad at once.
 */
package app.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.fragment.BaseDataFragment;

public class InternalPromotionAdFragment extends BaseDataFragment implements View.OnClickListener {

    private LinearLayout       adLayout;
    private View               adView;
    /**
     * Set by the web view's touch listener; once true, a later hideTask run leaves the ad showing.
     * It is reset to false on each bind.
     */
    private boolean            touched = false;
    private Handler            handler = new Handler();
    private Runnable           hideTask = new Runnable() {
        @Override
        public void run() {
            if (!isTouched())
                ((MainActivity) getActivity()).dismissPromotionAd();
        }
    };


    @Override
    protected Request createRequest(int id) {
        return null;
    }

    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_internal_promotion_ad, viewGroup, false);
        rootView.setOnClickListener(this);
        adLayout = rootView.findViewById(R.id.layout_openx_internal_promotion_ad);
        adView   = rootView.findViewById(R.id.layout_internal_promotion_ad_container);
        return rootView;
    }

    @Override
    protected void onViewCreated(View view) {
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((MainActivity) getActivity()).dismissPromotionAd();
            return true;
        }

        return super.handleKeyEvent(keyCode, event);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Empties the arguments bundle in place after the base restore, so later reads of
            // getArguments() find no entries.
            bundle.clear();
        }
    }

    @Override
    protected void onBindViews(View rootView) {
        MainActivity activity = (MainActivity) getActivity();
        // Binding is skipped when the activity is gone, finishing or has no main web view, which
        // leaves the ad layout empty.
        if (activity == null || activity.isFinishing() || activity.getMainWebView() == null)
            return;

        rootView.setOnClickListener(this);
        adLayout.addView(activity.getMainWebView());
        touched = false;
        activity.getMainWebView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                setTouched(true);
                // Returning false lets the web view still handle the touch; the listener only
                // records that a touch happened.
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null || activity.isFinishing() || activity.getMainWebView() == null)
            return;

        activity.getMainWebView().setOnTouchListener(null);

        // pause the web view through reflection
        try {
            // onPause is looked up by name and invoked reflectively on the main web view; any
            // failure is swallowed so teardown goes on.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(activity.getMainWebView(), (Object[]) null);
        } catch (Exception e) {
            // ignored
        }

        if (activity.getMainWebView() != null) {
            activity.getMainWebView().setWebViewClient(null);
            activity.getMainWebView().setWebChromeClient(null);
            activity.getMainWebView().loadUrl("about:blank");
        }

        // Restores the orientation the activity reports for its body page once the ad is torn
        // down.
        activity.setRequestedOrientation(activity.getBodyPageType());
    }

    private boolean isTouched() {
        return touched;
    }

    private void setTouched(boolean res) {
        touched = res;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending hide posted by onResume so it cannot dismiss the ad later.
        handler.removeCallbacks(hideTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null || activity.isFinishing())
            return;

        // Timing comes from the popup setting: ignorePresentDuration of 1 schedules nothing, a
        // missing maxPresentDuration (read as -1) falls back to 6000 ms, and any other value is
        // the delay in ms, e.g. 3000 hides an untouched ad after three seconds.
        if (activity.getPopupSetting().getIntExtra("ignorePresentDuration", 0) == 1) {
            // shown without a time limit
        } else if (activity.getPopupSetting().getIntExtra("maxPresentDuration", -1) == -1) {
            handler.postDelayed(hideTask, 6000);
        } else {
            handler.postDelayed(hideTask, activity.getPopupSetting().getIntExtra("maxPresentDuration", -1));
        }
    }


    @Override
    public void onClick(View view) {

    }

}
