/*
 * Shows the opening image and version label, then chooses between an app open ad and the landing
 * screen. onResume posts delayedCheckRunnable on handler22: after the stored splash display time
 * on the first resume, and at once on later resumes. The runnable polls every 100 ms until the
 * activity, its app version and the resumed state are all available, then calls checkAdAndProceed.
 * That method either lands, shows the ad through the application with callbacks, or retries
 * through countdownStep, which spends remainingDelayMs in 100 ms steps before it lands. onPause
 * removes pending posts, so no check runs while paused.
 */
package app.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.Unit;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MWinnerApplication;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.ClientFactoryKt;

/**
 * <b>HotStartFragment</b><br>
 * 
 */
public class HotStartFragment extends BaseDataFragment {

    private String TAG = "HotStartFragment";
    
    /**
     * Time budget in ms for waiting on the calendar or the ad. Every onResume recharges it from a
     * setting given in seconds, and countdownStep spends it 100 ms at a time.
     */
    private int remainingDelayMs = 0;
    
    private ImageView openingImage;

    private TextView versionText;

    private Setting setting;

    /**
     * Stays true until the runnable has passed its readiness checks once; after that, onResume
     * skips the splash delay.
     */
    private boolean isStartPending = true;

    /** Handler that runs the delayed start checks */
    private Handler handler22 = new Handler();

    @Override
    protected Request createRequest(int id) {
        // No request: this fragment loads no data of its own.
        return null;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_start, container, false);
        openingImage = (ImageView) v.findViewById(R.id.image_view_opening);
        versionText = (TextView) v.findViewById(R.id.text_view_version);
        return v;
    }

    @Override
    protected void onViewCreated(View v) {
        //nothing
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        MainActivity activity = (MainActivity) getActivity();
        // Records the launch screen show time as a preference each time state is restored.
        PreferenceStore.saveLaunchScreenShowTime(requireActivity());
        // onResume reads this setting, so it must be cached here first.
        setting = activity.getSetting();
    }

    @Override
    protected void onBindViews(View v) {
        MainActivity activity = (MainActivity) getActivity();
        versionText.setText(getString(R.string.personal_setting_version) + " " + activity.getVersionName());
    }

    private Runnable delayedCheckRunnable = new Runnable() {

        @Override
        public void run() {
            MainActivity activity = (MainActivity) getActivity();
            if (activity == null || activity.getAppVersion() == null || !isResumed()) {
                // Not ready yet, so the check is tried again in 100 ms; these polls do not spend
                // remainingDelayMs.
                handler22.postDelayed(this, 100);
                return;
            } else {
                // Cleared before the ad check, so a later onResume posts the runnable with no
                // splash delay.
                isStartPending = false;
                checkAdAndProceed();
            }
        }
    };

    /**
     * Set when the ad was not ready. Retries through countdownStep then skip resending the start
     * script and scheduling another 6 s callback.
     */
    private boolean adPending = false;

    public void checkAdAndProceed() {
        AppUtils.logInfo(TAG, "AppOpenAdManager isCrazyAdReady:" + ((MainActivity) getActivity()).isCalendarReady() + " appOpenAd:" + ((MainActivity) getActivity()).getAdVisibility(0));

        // Users with full access skip ads and go straight to landing.
        if (((MainActivity) getActivity()).hasFullAccess()) {
            ((MainActivity) getActivity()).showLanding(true);
            return;
        }

        if (!((MainActivity) getActivity()).isCalendarReady()) {
            // Calendar not ready: wait 100 ms and rerun the whole check, or land once the budget
            // is spent.
            countdownStep();
            return;
        }

        // The ad path runs only when the application has an ad manager and slot 0 visibility is
        // exactly 1; otherwise the user lands.
        if (((MWinnerApplication)getActivity().getApplication()).getAppOpenAdManager() != null && ((MainActivity) getActivity()).getAdVisibility(0) == 1) {
            if (!adPending) {
                ((MainActivity) getActivity()).sendIssuerScript("ad_debug", "warm_start", "Open_ad_start");
                final HotStartFragment hotStart = this;
                // After 6000 ms, runOnScope calls showColdStartAd, which sends a second script
                // only if the fragment is still added.
                ClientFactoryKt.runOnScope(this, 6000L, ()-> hotStart.showColdStartAd());
            }
            ((MWinnerApplication) getActivity().getApplication()).showAppOpenAd(getActivity(), new MWinnerApplication.AdShowCallback() {
                @Override
                public void onAdNotReady() {
                    AppUtils.logInfo("AppOpenAdManager", "isNotReady.");
                    adPending = true;
                    // Spends 100 ms and retries; for example, a 1.5 s timeout gives 1500 ms, which
                    // is fifteen retries before landing.
                    countdownStep();
                }
                @Override
                public void onAdShown() {
                    AppUtils.logInfo("AppOpenAdManager", "onShowAd.");
                    adPending = false;
                    MainActivity activity = ((MainActivity) getActivity());
                    activity.setAppActive(true);
                    activity.showAppOpenAd();
                }
                @Override
                public void onAdFailedToShow() {
                    AppUtils.logInfo("AppOpenAdManager", "onShowAdFail.");
                    adPending = false;
                    ((MainActivity)getActivity()).showLanding(true);
                }
                @Override
                public void onAdDismissed() {
                    AppUtils.logInfo("AppOpenAdManager","onShowAdComplete.");
                    adPending = false;
                    MainActivity activity = ((MainActivity) getActivity());
                    activity.sendIssuerScript("ad_debug", "warm_start", "Open_ad_shown_and_appopen");
                    // After the ad closes this lands with false, while every other path passes
                    // true.
                    activity.showLanding(false);
                }
            });
        }else {
            ((MainActivity) getActivity()).showLanding(true);
        }
    }

    private Unit showColdStartAd() {
        // This runs 6 s later, when the fragment may be gone, hence the isAdded and null checks.
        if(isAdded()) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.sendIssuerScript("ad_debug", "cold_start", "Open_ad_6s");
            }
        }
        // Kotlin's lambda expects a Unit result.
        return Unit.INSTANCE;
    }

    private void countdownStep() {
        // Drops any queued post, so at most one runnable is pending.
        handler22.removeCallbacks(delayedCheckRunnable);
        // Trace for 300 ms: the budget goes to 200, 100 and then 0, with a post each time, and the
        // fourth call lands. That makes three retries.
        if (remainingDelayMs > 0) {
            remainingDelayMs -= 100;
            handler22.postDelayed(delayedCheckRunnable, 100);
        } else {
            ((MainActivity) getActivity()).showLanding(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // No checks run while paused; onResume posts again.
        handler22.removeCallbacks(delayedCheckRunnable);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        handler22.removeCallbacks(delayedCheckRunnable);
        // The float seconds are multiplied by 1000 and truncated, so 2.5 gives 2500. A missing
        // value gives 0, so the first countdownStep lands at once.
        remainingDelayMs = (int) (setting.getFloatExtra("app_version_cold_start_app_open_ad_timeout", 0.0F) * 1000);
        if (!isStartPending) {
            // Not the first start, so the check runs right away.
            handler22.post(delayedCheckRunnable);
        } else {
            isStartPending = true;
            openingImage.setImageResource(R.drawable.opening);
            // First start: show the opening image and wait the stored splash display time.
            handler22.postDelayed(delayedCheckRunnable, PreferenceStore.getSplashScreenDisplayTime(requireActivity()));
        }
    }
}
