/*
 * Shows a full-screen ad whose form and settings come from MainActivity, looked up by the ad index
 * `type`. The index and the multi-page flag are read from the arguments in onRestoreState.
 * onViewCreated prepares this fragment's own web views, and onBindViews builds the video player,
 * the paged flipper or the single-page layout. onResume and onPause start and cancel an auto-close
 * timer, and a touch on the single page blocks it. onDestroy releases this fragment's web views
 * and then, while the activity is still alive, detaches and blanks the activity's web views.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.view.ValleTroViewFlipper;

/**
 * Shows an ad in one of three forms: a video for type "CrazyVideo", several web pages in a flipper
 * when multiPage is set, or a single web view. The web views that display the ad belong to
 * MainActivity; this fragment attaches them here and releases them in onDestroy.
 */
public class CrazyAdFragment extends BaseDataFragment implements OnClickListener, OnGestureListener, OnTouchListener {

    private LinearLayout openxLayout;

    private ValleTroViewFlipper viewFlipper;

    private ImageButton rightButton;

    private ImageButton leftButton;

    private Button closeButton;

    private WebView[] webViews;

    private TextView firstTextView;

    private TextView secondTextView;

    private View firstDot;

    private View secondDot;

    private View adBar;

    private View adContainer;

    private View replayView;

    private FrameLayout fullScreenVideoLayout;

    private WebChromeClient customViewChromeClient;

    private WebChromeClient.CustomViewCallback customViewCallback;

    private View customView;

    private View overlayView;

    private View closeView;

    private VideoView videoView;

    private ImageView muteButton;

    /**
     * Index passed to every MainActivity lookup (ad type, script, URL, position, page count); it
     * stays 0 unless the arguments supply a "type" value.
     */
    private int type = 0;

    private WebView webView;

    GestureDetector gestureDetector = new GestureDetector(getActivity(), this);

    /**
     * Set only by the single-page web view's touch listener; while true, autoCloseTask does
     * nothing, so a user who touches the ad keeps it open.
     */
    private boolean touched = false;

    private boolean multiPage = false;

    /**
     * Null until the video is prepared and again right after a replay, so mute clicks in between
     * only change the flag and the icon.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Starts true; onPrepared reads it to set the volume, so a mute toggle made before preparation
     * still applies once playback begins.
     */
    private boolean muted = true;

    private Handler handler23 = new Handler();

    @Override
    protected Request createRequest(int taskType) {
        // Returns no request for any task type.
        return null;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_crazy_ad, container, false);

        v.setOnClickListener(this);

        openxLayout = (LinearLayout) v.findViewById(R.id.layout_openx_crazy_ad);

        viewFlipper = (ValleTroViewFlipper) v.findViewById(R.id.view_flipper_crazy_ad);
        adBar = v.findViewById(R.id.layout_crazy_ad_bar);
        adContainer = v.findViewById(R.id.layout_crazy_ad_container);

        fullScreenVideoLayout = (FrameLayout) v.findViewById(R.id.layout_full_screen_video);

        muteButton = (ImageView) v.findViewById(R.id.view_ad_mute);
        replayView = v.findViewById(R.id.view_ad_replay);
        closeView = v.findViewById(R.id.view_ad_close);

        leftButton = (ImageButton) v.findViewById(R.id.button_left);
        firstTextView = (TextView) v.findViewById(R.id.text_view_1);
        firstDot = v.findViewById(R.id.view_dot_1);
        secondTextView = (TextView) v.findViewById(R.id.text_view_2);
        secondDot = v.findViewById(R.id.view_dot_2);
        closeButton = (Button) v.findViewById(R.id.button_close);
        rightButton = (ImageButton) v.findViewById(R.id.button_right);

        overlayView = v.findViewById(R.id.view_overlay);

        videoView = (VideoView) v.findViewById(R.id.video_view);

        return v;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onViewCreated(View v) {
        final MainActivity mainActivity = (MainActivity) getActivity();
        // For the video ad, each creation starts muted; no web views are made.
        if ("CrazyVideo".equals(mainActivity.getAdType(type))) {
            muted = true;
        } else {
            webView = new WebView(mainActivity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setTextZoom(100);

            if (multiPage) {
                // With a display count of 0, webViews is not allocated and the loop below runs
                // zero times.
                if(mainActivity.getDisplayCount(type) > 0) {
                    // Init size of the webViews
                    webViews = new WebView[mainActivity.getDisplayCount(type)];
                }
                for (int i = 0; i < mainActivity.getDisplayCount(type); i++) {
                    // The null check keeps existing entries; here the array is always fresh, so
                    // every slot is filled with a JavaScript-enabled view at 100% text zoom.
                    if (webViews[i] == null) {
                        webViews[i] = new WebView(mainActivity);
                        webViews[i].getSettings().setJavaScriptEnabled(true);
                        webViews[i].getSettings().setTextZoom(100);
                        webViews[i].setWebViewClient(mainActivity.getWebViewClient2());
                    }
                }
            } else {
                if ("HTML5_CONTENT".equals(mainActivity.getAdType(type))) {
                } else if ("HTML5_LINK".equals(mainActivity.getAdType(type))) {
                }
            }
        }
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Back hides the full-screen custom view first and consumes the key; only with no custom
        // view shown does the base class handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK && customView != null) {
            customViewChromeClient.onHideCustomView();
            return true;
        }
        return super.handleKeyEvent(keyCode, event);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // The arguments are kept after multiPage and type are read, so a recreated fragment reads them again.
        Bundle bundle = getArguments();
        if (bundle != null) {
            multiPage = bundle.getBoolean("flag");
            type = bundle.getInt("type");
        }
    }

    @Override
    protected void onBindViews(final View view) {
        final MainActivity mainActivity = (MainActivity) getActivity();
        view.setOnClickListener(this);

        // The video branch returns early, so none of the web view, flipper or custom-view setup
        // below runs for a video ad.
        if ("CrazyVideo".equals(mainActivity.getAdType(type))) {
            overlayView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);
            // The zone script value is parsed as the video's URI.
            videoView.setVideoURI(Uri.parse(mainActivity.getZoneScript(type)));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer = mp;
                    if (muted) {
                        mediaPlayer.setVolume(0, 0);
                    } else {
                        mediaPlayer.setVolume(1, 1);
                    }
                    muteButton.setVisibility(View.VISIBLE);
                    replayView.setVisibility(View.VISIBLE);
                    overlayView.setVisibility(View.GONE);
                }
            });
            videoView.start();

            videoView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Once the activity is gone or finishing, touches are still consumed but open
                    // nothing.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return true;
                    }

                    // Only ACTION_DOWN opens the landing URL, so a single tap fires once instead
                    // of once per move or up event; returning true keeps the video view from
                    // handling any touch itself.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        mainActivity.openLandingUrl(mainActivity.getZoneUrl(type));
                    }
                    return true;
                }
            });

            muteButton.setOnClickListener(this);

            replayView.setOnClickListener(this);

            closeView.setOnClickListener(this);

            return;
        }

        // Moves HTML5 full-screen content (such as a web video) into fullScreenVideoLayout and
        // back; customView being non-null is also what handleKeyEvent checks.
        customViewChromeClient = new WebChromeClient() {

            @Override
            public void onHideCustomView() {
                // Guards against a second hide request after the view is already gone, which would
                // otherwise call a null callback.
                if(customView == null) {
                    return;
                }
                // The web view is told the view is hidden before it is removed, then both
                // references are cleared so back goes to the base class again.
                customViewCallback.onCustomViewHidden();
                adContainer.setVisibility(View.VISIBLE);
                fullScreenVideoLayout.setVisibility(View.GONE);
                fullScreenVideoLayout.removeView(customView);
                customView = null;
                customViewCallback = null;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                AppUtils.logMessage("CrazyAd", "onShowCustomView:" + ((view instanceof FrameLayout && ((FrameLayout) view).getFocusedChild() != null) ? ((FrameLayout) view).getFocusedChild().getClass().getCanonicalName() : String.valueOf(view)));
                customView = view;
                customViewCallback = callback;
                // The ad container is hidden while the custom view fills the layout; bringToFront
                // keeps it above sibling views.
                fullScreenVideoLayout.addView(customView);
                adContainer.setVisibility(View.GONE);
                fullScreenVideoLayout.setVisibility(View.VISIBLE);
                fullScreenVideoLayout.bringToFront();
            }

        };

        if (multiPage) {
            closeButton.setOnClickListener(this);
            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);

            // In paged mode the close action moves to closeButton, which advances or closes; the
            // corner close view is hidden but keeps its space.
            closeView.setVisibility(View.INVISIBLE);

            viewFlipper.setVisibility(View.VISIBLE);
            adBar.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adBar.getLayoutParams();
            // Only the exact string "TOP" pins the bar to the top; any other value, including
            // null, pins it to the bottom.
            if ("TOP".equals(mainActivity.getAdPosition(type))) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            adBar.setLayoutParams(lp);

            for (int i = 0; i < mainActivity.getDisplayCount(type); i++) {
                // The fragment itself is the touch listener, so touches feed the gesture detector
                // for swipe paging; touched is never set here, so touches do not stop auto-close
                // in paged mode.
                mainActivity.getWebViews()[i].setOnTouchListener(this);
                mainActivity.getWebViews()[i].setWebChromeClient(customViewChromeClient);

                // Pages are the activity's web views, added in index order, so flipper child i
                // matches getMenuRow(type)[i] in updateControls.
                viewFlipper.addView(mainActivity.getWebViews()[i]);

            }

            // The labels are page indicators: with one page both are hidden, with two only the
            // first label and dot remain, and with three all are shown.
            if (viewFlipper.getChildCount() == 1) {
                firstTextView.setVisibility(View.GONE);
                firstDot.setVisibility(View.GONE);
                secondTextView.setVisibility(View.GONE);
                secondDot.setVisibility(View.GONE);
            } else if (viewFlipper.getChildCount() == 2) {
                secondTextView.setVisibility(View.GONE);
                secondDot.setVisibility(View.GONE);
            }

            // Sets the initial button and label state for page 0 and loads that page's logging
            // URL.
            updateControls();
        } else {
            try {
                // Any failure attaching the activity's first web view is logged, and the finally
                // block still wires the close view so the ad can always be dismissed.
                openxLayout.addView(mainActivity.getWebViews()[0]);
                touched = false;
                mainActivity.getWebViews()[0].setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false lets the web view still scroll and handle links while
                        // the touch is recorded.
                        touched = true;
                        return false;
                    }
                });
                mainActivity.getWebViews()[0].setWebChromeClient(customViewChromeClient);
            } catch (Exception e) {
                AppUtils.logThrowable("CrazyAdFragment", e);
            } finally {
                closeView.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the web views this fragment created itself before touching the activity's
        // views.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (webViews != null) {
            for (int i = 0; i < webViews.length; i++) {
                if (webViews[i] != null) {
                    webViews[i].destroy();
                    webViews[i] = null;
                }
            }
        }
        MainActivity mainActivity = (MainActivity) getActivity();
        // If the activity is finishing, its web views are left as they are and the orientation is
        // not reset.
        if(mainActivity == null || mainActivity.isFinishing()) {
            return;
        }
        try {
            // Failures here, for example a null first entry, are logged so that the cleanup below
            // still runs.
            mainActivity.getWebViews()[0].setOnTouchListener(null);
        } catch (Exception e) {
            AppUtils.logThrowable("CrazyAdFragment", e);
        }
        // Both containers are emptied so the activity's web views are detached from this
        // fragment's layouts.
        openxLayout.removeAllViews();
        viewFlipper.removeAllViews();

        try {
            // Calls WebView.onPause on the first activity web view through reflection, ignoring
            // any exception it throws.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(mainActivity.getWebViews()[0], (Object[]) null);
        } catch (Exception e2) {
        }

        // Each remaining activity web view loses its clients and loads a blank page, and its slot
        // in the array returned by getWebViews is set to null; null slots are skipped.
        for (int i = 0; i < mainActivity.getWebViews().length; i++) {
            if(mainActivity.getWebViews()[i] == null) {
                continue;
            }
            mainActivity.getWebViews()[i].setWebViewClient(null);
            mainActivity.getWebViews()[i].setWebChromeClient(null);
            mainActivity.getWebViews()[i].loadUrl("about:blank");
            mainActivity.getWebViews()[i] = null;
        }
        // Passes getBodyPageType as the requested orientation when the ad closes.
        mainActivity.setRequestedOrientation(mainActivity.getBodyPageType());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending auto-close so it cannot fire while the fragment is paused; onResume
        // posts a fresh one, so the full delay restarts after each pause.
        handler23.removeCallbacks(autoCloseTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity mainActivity = (MainActivity) getActivity();
        // The DEFAULT ad always gets the timer; a display flag of -1 means the 6000 ms default,
        // and any other value is the delay in milliseconds, e.g. 3000 closes after 3 s.
        if ("DEFAULT".equals(mainActivity.getAdType(type))) {
            AppUtils.logMessage("CrazyAdFragment", "mainActivity.getCrazyAdMaxPresentDuration():" + mainActivity.getAdDisplayFlag(type));
            if (mainActivity.getAdDisplayFlag(type) == -1) {
                handler23.postDelayed(autoCloseTask, 6000L);
            } else {
                handler23.postDelayed(autoCloseTask, mainActivity.getAdDisplayFlag(type));
            }
        }

        // HTML5 ads get the same timer unless their label is "1"; since the types differ, at most
        // one task is posted per resume.
        if (("HTML5_CONTENT".equals(mainActivity.getAdType(type)) || "HTML5_LINK".equals(mainActivity.getAdType(type)))
                && !"1".equals(mainActivity.getAdLabel(type))) {
            if (mainActivity.getAdDisplayFlag(type) == -1) {
                handler23.postDelayed(autoCloseTask, 6000L);
            } else {
                handler23.postDelayed(autoCloseTask, mainActivity.getAdDisplayFlag(type));
            }
        }
    }

    private Runnable autoCloseTask = new Runnable() {
        public void run() {
            // The task closes the ad only when there was no touch; otherwise it does nothing and
            // the ad stays until the user closes it.
            if (!touched) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.showCrazyAd();
            }
        }
    };

    @Override
    public void onClick(View v) {
        MainActivity mainActivity = null;
        switch (v.getId()) {
            case R.id.button_right:
                // Moves forward only when not on the last page and refreshes the controls;
                // updateControls also disables this button on the last page.
                if (viewFlipper.getDisplayedChild() != viewFlipper.getChildCount() - 1) {
                    viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.crazy_ad_slide_in_from_right));
                    viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.crazy_ad_slide_out_to_left));
                    viewFlipper.showNext();
                    updateControls();
                }
                break;
            case R.id.button_left:
                if (viewFlipper.getDisplayedChild() != 0) {
                    viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.crazy_ad_slide_in_from_left));
                    viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.crazy_ad_slide_out_to_right));
                    viewFlipper.showPrevious();
                    updateControls();
                }
                break;
            case R.id.button_close:
                // Acts as "next" until the last page, e.g. with three pages a click on page 0
                // shows page 1, and it closes the ad only on the last page.
                if (viewFlipper.getDisplayedChild() != viewFlipper.getChildCount() - 1) {
                    rightButton.performClick();
                } else {
                    mainActivity = (MainActivity) getActivity();
                    mainActivity.showCrazyAd();
                }
                break;
            case R.id.view_ad_close:
                mainActivity = (MainActivity) getActivity();
                mainActivity.showCrazyAd();
                break;
            // Toggles the flag, applies the volume if a player exists, and shows the icon for the
            // new state: muteoff when sound is on.
            case R.id.view_ad_mute:
                if (muted) {
                    muted = false;
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(1, 1);
                    }
                    muteButton.setImageResource(R.drawable.crazy_ad_muteoff);
                } else {
                    muted = true;
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(0, 0);
                    }
                    muteButton.setImageResource(R.drawable.crazy_ad_muteon);
                }
                break;
            case R.id.view_ad_replay:
                // The old player is dropped before restarting, so onPrepared later stores the new
                // one and applies the mute flag again.
                videoView.stopPlayback();
                mediaPlayer = null;
                videoView.setVideoURI(Uri.parse(((MainActivity) getActivity()).getZoneScript(type)));
                videoView.start();
                break;
        }
    }

    private void updateControls() {
        final MainActivity mainActivity = (MainActivity) getActivity();
        // The arrows are disabled at the ends, and the close label is white only on the last page,
        // where it closes rather than advances.
        if (viewFlipper.getDisplayedChild() == 0) {
            leftButton.setEnabled(false);
        } else {
            leftButton.setEnabled(true);
        }
        if (viewFlipper.getDisplayedChild() == viewFlipper.getChildCount() - 1) {
            rightButton.setEnabled(false);
            closeButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            rightButton.setEnabled(true);
            closeButton.setTextColor(getResources().getColor(R.color.crazy_ad_light_gray));
        }
        // The current page's label is drawn in white at primary size and the other labels in gray
        // at secondary size; on the last of three pages both labels are gray, since that page has
        // no label.
        if (viewFlipper.getChildCount() == 2) {
            if (viewFlipper.getDisplayedChild() == 0) {
                firstTextView.setTextColor(getResources().getColor(R.color.white));
                firstTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.crazy_ad_primary_text_size));
            } else if (viewFlipper.getDisplayedChild() == 1) {
                firstTextView.setTextColor(getResources().getColor(R.color.crazy_ad_light_gray));
                firstTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.crazy_ad_secondary_text_size));
            }
        } else if (viewFlipper.getChildCount() == 3) {
            if (viewFlipper.getDisplayedChild() == 0) {
                firstTextView.setTextColor(getResources().getColor(R.color.white));
                secondTextView.setTextColor(getResources().getColor(R.color.crazy_ad_light_gray));
                firstTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.crazy_ad_primary_text_size));
                secondTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.crazy_ad_secondary_text_size));
            } else if (viewFlipper.getDisplayedChild() == 1) {
                firstTextView.setTextColor(getResources().getColor(R.color.crazy_ad_light_gray));
                secondTextView.setTextColor(getResources().getColor(R.color.white));
                firstTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.crazy_ad_secondary_text_size));
                secondTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.crazy_ad_primary_text_size));
            } else if (viewFlipper.getDisplayedChild() == 2) {
                firstTextView.setTextColor(getResources().getColor(R.color.crazy_ad_light_gray));
                secondTextView.setTextColor(getResources().getColor(R.color.crazy_ad_light_gray));
                firstTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.crazy_ad_secondary_text_size));
                secondTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.crazy_ad_secondary_text_size));
            }
        }

        // The loading happens in this fragment's own webViews, not in the flipper's pages, and it
        // relies on webViews having one entry per flipper page, as onViewCreated builds it from
        // the same display count.
        int currentPage = viewFlipper.getDisplayedChild();
        // load the logging URL of the page now shown
        webViews[currentPage].loadUrl(mainActivity.getMenuRow(type)[currentPage]);
        AppUtils.logMessage("CrazyAdFragment", "3page mWebViewOpenXLogging[" + currentPage + "]:" + mainActivity.getMenuRow(type)[currentPage]);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY) {
        AppUtils.logMessage("CrazyAdFragment", "onFling:" + velocityX);
        // Velocities are in pixels per second; a fast leftward swipe (below -2000) goes to the
        // next page and a fast rightward one to the previous, and the buttons' own checks stop
        // paging past either end.
        if (velocityX < -2000f) {
            AppUtils.logMessage("CrazyAdFragment", "button right click");
            rightButton.performClick();
        } else if (velocityX > 2000f) {
            AppUtils.logMessage("CrazyAdFragment", "button left click");
            leftButton.performClick();
        }
        // Returns false so the gesture is not claimed and the web view still gets the events.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(MotionEvent startEvent, MotionEvent endEvent, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Each touch is fed to the gesture detector, and returning false leaves the event to the
        // web view for scrolling and taps.
        gestureDetector.onTouchEvent(event);
        return false;
    }

}
