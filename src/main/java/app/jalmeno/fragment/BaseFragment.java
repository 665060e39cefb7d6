/*
 * Sets up shared state for the app's fragments. onCreateView gets the analytics tracker, lets the
 * subclass inflate its layout, looks up the title bar, copies display settings from the arguments
 * bundle into public fields and themes the title bar. It then calls createAdapters and setupViews,
 * in that order. Because the arguments are read after createContentView returns, subclasses see
 * argument values in createAdapters and setupViews but only the field defaults inside
 * createContentView. trackPage reports page views with those settings, and onPause closes the
 * title bar's popup.
 */
package app.jalmeno.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.core2.AnalyticsTracker;
import app.core2.ResourceIds;
import util.AppUtils;

import com.valletro.aatv.view.TitleBarForMW;

/**
 * Base fragment with common functionality
 */
public abstract class BaseFragment extends Fragment {

    // Tag for logging
    private static final String TAG = "a";

    // Analytics tracker
    private AnalyticsTracker tracker;

    /**
     * These defaults hold only until onCreateView overwrites them from the arguments; listType
     * becomes 0, not -1, when its key is absent.
     */
    public int displayStyle = 2;
    public int themeType = 0;
    public int listType = -1;
    public boolean trackFlag = false;
    public String contentId = "";
    public String contentTitle = "";

    // Title bar view.
    public TitleBarForMW titleBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        AppUtils.logWarning(TAG, "onCreateView....................");
        // Initialize tracker
        tracker = AnalyticsTracker.getInstance(getContext());

        // Inflate layout
        View view = createContentView(inflater, container, savedInstanceState);
        titleBar = view.findViewById(ResourceIds.titleBar);

        // Get configuration from arguments
        displayStyle = getArguments().getInt("w10000", 2);
        themeType = getArguments().getInt("w10001", 0);
        listType = getArguments().getInt("w10002", 0);
        trackFlag = getArguments().getBoolean("w10003", false);
        // Bundle.getString returns null for a missing key, so both strings are null for fragments
        // created without them.
        contentId = getArguments().getString("w10004");
        contentTitle = getArguments().getString("w10005");

        // Apply theme
        if(titleBar != null) titleBar.setTheme(themeType);

        // Initialize adapters
        createAdapters(view);

        // Setup views
        setupViews(view);

        return view;
    }

    // Abstract methods to be implemented by subclasses
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    protected abstract void createAdapters(View view);
    protected abstract void setupViews(View view);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppUtils.logWarning(TAG, "onDestroyView");
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.logWarning(TAG, "onPause");
        if(titleBar != null) titleBar.popupWindow.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.logWarning(TAG, "onResume");
    }

    // Track page view
    public void trackPage(String pageId) {
        // The tracker is assigned in onCreateView, so calls made before it are silently skipped.
        if (tracker != null) {
            tracker.logPageView(pageId, listType, trackFlag, displayStyle);
        }
    }

    public boolean canGoBack() {
        return false;
    }
}
