/*
 * Shows a full-screen ad built from WebViews that MainActivity owns, in one of two modes set by
 * the boolean argument "flag". In three-page mode the banners go into a flipper, where left and
 * right buttons or a fast fling move between pages, an indicator marks the current page, and the
 * bar's close button only works on the last page. Each page shown loads its logging URL into a
 * hidden WebView, and each resume loads a zone logging URL. In single mode the first banner sits
 * in a plain layout with its own close button. When the banner type is "DEFAULT", a delayed task
 * posted on resume closes the ad unless the banner was touched, and pause cancels that task.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.view.ValleTroViewFlipper;

/**
 * This class is used to show crazy ad fragment.
 *
 */

public class CrazyAdFragment extends BaseFragment implements View.OnClickListener,
        GestureDetector.OnGestureListener, View.OnTouchListener {

    public static final String TAG = "CrazyAdFragment";

    /**
     * Only the DEFAULT value affects this class: onResume compares the activity's banner type
     * against the same literal string to decide whether to start the auto-close timer.
     */
    public static final String BANNER_TYPE_DEFAULT = "DEFAULT";
    public static final String BANNER_TYPE_SPECIAL_1 = "SPECIAL_1";
    public static final String BANNER_TYPE_INVISIBLE = "INVISIBLE";

    public static final String CONTENT_TYPE_HTML = "HTML";
    public static final String CONTENT_TYPE_LINK = "LINK";

    /**
     * onSetView aligns the bar to the top only when the activity returns exactly "TOP". Any other
     * value, including null, puts the bar at the bottom.
     */
    public static final String BANNER_CONTROL_POSITION_BOTTOM = "BOTTOM";

    public static final String BANNER_CONTROL_POSITION_TOP = "TOP";

    public static final String BANNER_LINK_TARGET_LANDING = "LANDING";
    public static final String BANNER_LINK_TARGET_SELF = "SELF";

    private LinearLayout mLayoutCrazyAd;
    private View mLayoutLandingContainer;
    private Button mButtonAdClose;
    private Button mButtonClose;
    private ImageButton mButtonLeft;
    private ImageButton mButtonRight;
    private ValleTroViewFlipper mViewFlipperCrazyAd;
    private View mLayoutCrazyAdBar;
    private View mViewDot1;
    private View mViewDot2;
    private TextView mTextView1;
    private TextView mTextView2;
    /**
     * Neither logging WebView is attached to a layout; both exist only to send logging requests.
     * The array index matches the flipper child index, so entry i carries the log URL for banner
     * i.
     */
    private WebView mWebViewOpenXZoneLogging;
    private WebView[] mWebViewOpenXLogging;

    /**
     * Receives the touch events that onTouch forwards from the banners, and only the fling
     * callback acts on them.
     */
    GestureDetector mGestureDetector = new GestureDetector(getActivity(), this);

    /**
     * Only the touch listener set in single mode sets this flag. In three-page mode touches never
     * set it, so the timer closes the ad regardless.
     */
    private boolean mCrazyAdOnTouch = false;
    /**
     * Read from the "flag" argument in onPreCreateView. onInitView, onSetView, onResume and
     * onDestroy use it to pick their branch, so it must be set before the view is built.
     */
    private boolean mIs3Page = false;
    private Handler mHandler = new Handler();
    /**
     * Runs once after the delay posted in onResume. If the user touched the banner in the
     * meantime, the ad stays open.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            if (!mCrazyAdOnTouch) {
                ((MainActivity)getActivity()).closeCrazyAd();
            }
        }
    };

    @Override
    protected Request onCreateRequest(int jobId) {
        // No request is issued because all ad content already sits in the activity's WebViews.
        return null;
    }

    @Override
    protected void onPreCreateView(final Bundle savedInstanceState) {
        super.onPreCreateView(savedInstanceState);

        // The arguments are cleared after reading, and only "flag" is put back, so a later pass
        // reads the same mode.
        final Bundle bundle = getArguments();
        // With no arguments, the mode stays false and the single-banner layout is used.
        if(bundle != null) {
            mIs3Page = bundle.getBoolean("flag");
            bundle.clear();
            bundle.putBoolean("flag", mIs3Page);
        }

    }

    @Override
    protected View onFindView(final LayoutInflater inflater,
            final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crazy_ad, container,
                false);
        // Setting a click listener makes the root clickable, so taps on the background go to this
        // fragment rather than to views underneath.
        view.setOnClickListener(this);

        mLayoutCrazyAd = (LinearLayout) view
                .findViewById(R.id.layout_openx_crazy_ad);
        mViewFlipperCrazyAd = (ValleTroViewFlipper) view
                .findViewById(R.id.view_flipper_crazy_ad);
        mLayoutCrazyAdBar = view.findViewById(R.id.layout_crazy_ad_bar);
        mLayoutLandingContainer = view.findViewById(R.id.layout_landing_container);
        mButtonAdClose = (Button) view.findViewById(R.id.button_ad_close);
        mButtonLeft = (ImageButton) view.findViewById(R.id.button_left);
        mTextView1 = (TextView) view.findViewById(R.id.text_view_1);
        mViewDot1 = view.findViewById(R.id.view_dot_1);
        mTextView2 = (TextView) view.findViewById(R.id.text_view_2);
        mViewDot2 = view.findViewById(R.id.view_dot_2);
        mButtonClose = (Button) view.findViewById(R.id.button_close);
        mButtonRight = (ImageButton) view.findViewById(R.id.button_right);

        return view;
    }

    @Override
    protected void onInitView(final View view) {
        // Only three-page mode creates the hidden logging WebViews, and updateIndicator and
        // onResume only use them in that mode.
        if(mIs3Page) {
            MainActivity mainActivity = (MainActivity)getActivity();
            mWebViewOpenXZoneLogging = new WebView(mainActivity);
            mWebViewOpenXZoneLogging.getSettings().setJavaScriptEnabled(true);

            // The array is sized to the banner count. With a count of 0 it is not created, and the
            // loop below does not run either.
            if(mainActivity.getCrazyAdBannerCount() > 0) {
                mWebViewOpenXLogging = new WebView[mainActivity.getCrazyAdBannerCount()];
            }

            for(int i=0; i<mainActivity.getCrazyAdBannerCount(); i++) {
                // A freshly created array holds nulls, so every entry gets a new WebView.
                // JavaScript is enabled so that scripted logging pages run.
                if(mWebViewOpenXLogging[i] == null) {
                    mWebViewOpenXLogging[i] = new WebView(mainActivity);
                    mWebViewOpenXLogging[i].getSettings().setJavaScriptEnabled(true);
                }
            }
        }
    }

    @Override
    protected void onSetView(final View view) {
        final MainActivity mainActivity = (MainActivity)getActivity();
        view.setOnClickListener(this);

        if(mIs3Page) {
            mButtonClose.setOnClickListener(this);
            mButtonLeft.setOnClickListener(this);
            mButtonRight.setOnClickListener(this);

            // The single-mode close button is hidden here, and the bar's close button, gated by
            // the current page, replaces it.
            mButtonAdClose.setVisibility(View.INVISIBLE);
            mViewFlipperCrazyAd.setVisibility(View.VISIBLE);
            mLayoutCrazyAdBar.setVisibility(View.VISIBLE);

            // Change position based on the setting
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams) mLayoutCrazyAdBar.getLayoutParams();
            // Changing the rule on the existing params and then setting them back makes the parent
            // layout re-apply the alignment.
            if(BANNER_CONTROL_POSITION_TOP.equals(mainActivity.getCrazyAdControlPosition())) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            mLayoutCrazyAdBar.setLayoutParams(lp);

            // Banners are added in array order, so child index i matches log URL index i in
            // updateIndicator. Each banner routes its touches to this fragment for fling
            // detection.
            for(int i=0; i<mainActivity.getCrazyAdBannerCount(); i++) {
                mainActivity.getWebView3PageCrazyAd()[i].setOnTouchListener(this);
                mViewFlipperCrazyAd.addView(mainActivity.getWebView3PageCrazyAd()[i]);
            }

            // The bar has two label/dot pairs for the pages before the last. One banner hides both
            // pairs, two banners hide the second pair, and three banners show both.
            if(mViewFlipperCrazyAd.getChildCount() == 1) {
                mTextView1.setVisibility(View.GONE);
                mViewDot1.setVisibility(View.GONE);
                mTextView2.setVisibility(View.GONE);
                mViewDot2.setVisibility(View.GONE);
            } else if(mViewFlipperCrazyAd.getChildCount() == 2) {
                mTextView2.setVisibility(View.GONE);
                mViewDot2.setVisibility(View.GONE);
            }
            // Sets the button states for the first page and loads the log URL for page 0.
            updateIndicator();
        } else {
            // Single mode shows only the first banner from the activity's array.
            mLayoutCrazyAd.addView(mainActivity.getWebView3PageCrazyAd()[0]);

            // Reset so that a touch made during an earlier view of this fragment does not keep the
            // new ad open.
            mCrazyAdOnTouch = false;
            mainActivity.getWebView3PageCrazyAd()[0].setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mCrazyAdOnTouch = true;
                    // Returning false leaves the touch to the WebView, so links and scrolling
                    // still work. The flag only records that a touch happened.
                    return false;
                }
            });
            mButtonAdClose.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity mainActivity = (MainActivity)getActivity();

        // A stored duration of -1 means a fixed 6000 ms delay; any other value is used directly as
        // milliseconds. For example, 3000 closes the ad 3 s after resume if it was not touched.
        if("DEFAULT".equals(mainActivity.getCrazyAdBannerType())) {
            Util.e(TAG, "mainActivity.getCrazyAdMaxPresentDuration():"+mainActivity.getCrazyAdMaxPresentDuration());

            if(mainActivity.getCrazyAdMaxPresentDuration() == -1) {
                mHandler.postDelayed(mRunnable, 6000);
            } else {
                mHandler.postDelayed(mRunnable, mainActivity.getCrazyAdMaxPresentDuration());
            }
        }

        // Runs on every resume, so returning to the fragment after a pause loads the zone log
        // again.
        if(mIs3Page) {
            // Invoke OpenX tool tracking
            mWebViewOpenXZoneLogging.loadUrl(mainActivity.getOpenX3PageCrazyAdZoneLogUrl());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling the close task here stops a paused fragment from closing the ad. The next
        // onResume posts it again with the full delay.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MainActivity mainActivity = (MainActivity) getActivity();
        // Drops the touch listeners on the activity-owned banners, then detaches all banners so they
        // can be attached elsewhere.
        mainActivity.getWebView3PageCrazyAd()[0].setOnTouchListener(null);
        // Listeners are cleared for every banner because the activity keeps these WebViews after
        // this fragment is gone.
        for(int i=0; i<mainActivity.getCrazyAdBannerCount(); i++) {
            mainActivity.getWebView3PageCrazyAd()[i].setOnTouchListener(null);
        }

        // Both containers are emptied because the banners can only have one parent, and the
        // activity may attach them elsewhere later.
        mLayoutCrazyAd.removeAllViews();
        mViewFlipperCrazyAd.removeAllViews();

        // Restores the orientation the activity records for its base fragments.
        mainActivity.setRequestedOrientation(mainActivity.getBaseFragmentScreenOrientation());
    }

    /**
     * This method is used to update view flipper indicator.
     */
    private void updateIndicator() {
        MainActivity mainActivity = (MainActivity)getActivity();

        // The left button is off on the first page and the right button is off on the last,
        // matching the guards in onClick.
        if (mViewFlipperCrazyAd.getDisplayedChild() == 0) {
            mButtonLeft.setEnabled(false);
        } else {
            mButtonLeft.setEnabled(true);
        }

        // The close button works only on the last page. With three banners it is enabled only at
        // index 2, so the user must page through every ad before closing from the bar.
        if (mViewFlipperCrazyAd.getDisplayedChild() == mViewFlipperCrazyAd.getChildCount() - 1) {
            mButtonRight.setEnabled(false);
            mButtonClose.setEnabled(true);
            mButtonClose.setTextColor(getResources().getColor(R.color.white));
        } else {
            mButtonRight.setEnabled(true);
            mButtonClose.setEnabled(false);
            mButtonClose.setTextColor(getResources().getColor(R.color.crazy_ad_light_gray));
        }

        // Label 1 stands for page 0 and label 2 for page 1; the last page has no label. The
        // current page's label is white and uses the primary size, and the others are gray and use
        // the secondary size. On the last of three pages both labels are gray.
        if (mViewFlipperCrazyAd.getChildCount() == 1) {
            // no need to indicate it if there's only one ad

        } else if (mViewFlipperCrazyAd.getChildCount() == 2) {
            if (mViewFlipperCrazyAd.getDisplayedChild() == 0) {
                mTextView1.setTextColor(getResources().getColor(R.color.white));
                mTextView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.crazy_ad_primary_text_size));
            } else if (mViewFlipperCrazyAd.getDisplayedChild() == 1) {
                mTextView1.setTextColor(getResources().getColor(
                        R.color.crazy_ad_light_gray));
                mTextView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.crazy_ad_secondary_text_size));
            }
        } else if (mViewFlipperCrazyAd.getChildCount() == 3) {
            if (mViewFlipperCrazyAd.getDisplayedChild() == 0) {
                mTextView1.setTextColor(getResources().getColor(R.color.white));
                mTextView2.setTextColor(getResources().getColor(
                        R.color.crazy_ad_light_gray));
                mTextView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.crazy_ad_primary_text_size));
                mTextView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.crazy_ad_secondary_text_size));
            } else if (mViewFlipperCrazyAd.getDisplayedChild() == 1) {
                mTextView1.setTextColor(getResources().getColor(
                        R.color.crazy_ad_light_gray));
                mTextView2.setTextColor(getResources().getColor(R.color.white));
                mTextView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.crazy_ad_secondary_text_size));
                mTextView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.crazy_ad_primary_text_size));
            } else if (mViewFlipperCrazyAd.getDisplayedChild() == 2) {
                mTextView1.setTextColor(getResources().getColor(
                        R.color.crazy_ad_light_gray));
                mTextView2.setTextColor(getResources().getColor(
                        R.color.crazy_ad_light_gray));
                mTextView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.crazy_ad_secondary_text_size));
                mTextView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.crazy_ad_secondary_text_size));
            }
        }

        // The log URL for the page now shown is loaded every time that page is reached, so paging
        // back and forth loads the same URL again.
        int index =  mViewFlipperCrazyAd.getDisplayedChild();
        mWebViewOpenXLogging[index]
                .loadUrl(mainActivity.getOpenX3PageCrazyAdLogUrl()[index]);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.button_close:
            case R.id.button_ad_close:
                 ((MainActivity)getActivity()).closeCrazyAd();

                break;
            case R.id.button_left:
                // This guard stops at the first page even when a fling triggers the click through
                // performClick.
                if (mViewFlipperCrazyAd.getDisplayedChild() != 0) {
                    // The animations are set before each flip because their direction depends on
                    // which way the user moves.
                    mViewFlipperCrazyAd.setInAnimation(AnimationUtils.loadAnimation(
                            getActivity(), R.anim.crazy_ad_slide_in_from_left));
                    mViewFlipperCrazyAd
                            .setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
                                    R.anim.crazy_ad_slide_out_to_right));
                    mViewFlipperCrazyAd.showPrevious();
                    updateIndicator();
                }
                break;
            case R.id.button_right:
                if (mViewFlipperCrazyAd.getDisplayedChild() != mViewFlipperCrazyAd
                        .getChildCount() - 1) {
                    mViewFlipperCrazyAd.setInAnimation(AnimationUtils.loadAnimation(
                            getActivity(), R.anim.crazy_ad_slide_in_from_right));
                    mViewFlipperCrazyAd.setOutAnimation(AnimationUtils.loadAnimation(
                            getActivity(), R.anim.crazy_ad_slide_out_to_left));
                    mViewFlipperCrazyAd.showNext();
                    updateIndicator();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2,
            final float velocityX, final float velocityY) {
        Util.e(TAG, "onFling:" + velocityX);
        // The threshold is 2000 pixels per second. A negative velocity is a leftward swipe, which
        // moves to the next page; for example, -2500 presses right and +2500 presses left, while
        // anything between -2000 and 2000 does nothing.
        if (velocityX < -2000) {
            Util.e(TAG, "button right click");
            mButtonRight.performClick();
        } else if (velocityX > 2000) {
            Util.e(TAG, "button left click");
            mButtonLeft.performClick();
        }
        // Returning false leaves the gesture for the WebView to handle as well.
        return false;
    }

    @Override
    public void onLongPress(final MotionEvent e) {

    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
            final float distanceX, final float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(final MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Every banner touch is passed to the detector, and returning false still lets the WebView
        // receive the event.
        mGestureDetector.onTouchEvent(event);
        return false;
    }
}
