/*
 * Shared base for the app's activities. onCreate reads mode, theme, source id, a flag and two
 * search strings from the launch intent's extras, applies language and theme, and gets the
 * analytics tracker that trackScreen and trackEvent use. Between onStart and onStop the activity
 * is registered on the default EventBus, and onMessageEvent passes events on to handleMessage. A
 * resumed flag, set in onResume and cleared in onPause, decides whether events that are not
 * broadcasts are acted on.
 */
package com.valletro.aatv;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowInsets;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import app.core2.AnalyticsTracker;
import core.Styles;
import event.MessageEvent;
import util.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";

    public int mode = 2;
    public int theme = 0;
    public int sourceId = -1;

    public boolean enabled = false;
    public String searchKeyword = "";
    public String searchCategory = "";

    private boolean resumed = false;
    private AnalyticsTracker tracker;

    /**
     * Type 0 and type 1 close this activity. Type 2 opens search with the keyword and category
     * from the launch extras. Type 3 stores a source URL on MainActivity. Type 4 is passed on only
     * when this is a VideoPlayerActivity. Any other type does nothing.
     */
    public void handleMessage(MessageEvent event) {
        switch (event.type) {
            case 0:
            case 1:
                finish();
                break;
            case 2:
                SearchActivity.launch(this, searchKeyword, searchCategory);
                break;
            case 3:
                ((MainActivity) this).setSourceUrl((String) event.getExtra("www1", ""));
                break;
        }
        if (event.type == 4
                && this instanceof VideoPlayerActivity ) {
            VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) this;
            videoPlayerActivity.onEventReceived();
        }
    }

    public void trackScreen(String screenName) {
        if (tracker != null) {
            tracker.logPageView(screenName, sourceId, enabled, mode);
        }
    }

    public void trackEvent(String screenName, String eventName) {
        if (tracker != null) {
            tracker.logEventWithPage(screenName, sourceId, enabled, mode, eventName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = AnalyticsTracker.getInstance(this);

        // Extras are read only when present; otherwise the field defaults stay. So sourceId stays
        // -1 when there are no extras, but becomes 0 when extras exist without its key.
        if (getIntent().getExtras() != null) {
            mode = getIntent().getExtras().getInt("w10000", 2);
            theme = getIntent().getExtras().getInt("w10001", 0);
            sourceId = getIntent().getExtras().getInt("w10002", 0);
            enabled = getIntent().getExtras().getBoolean("w10003", false);
            searchKeyword = getIntent().getExtras().getString("w10004");
            searchCategory = getIntent().getExtras().getString("w10005");
        }

        AppUtils.setLanguage(this, mode);

        if (this instanceof SearchActivity) {
            // Search uses its own mapping: themes 0 and 2 give the light style, 1 and 3 the dark
            // one, and any other value leaves the declared theme in place.
            switch (theme) {
                case 0:
                case 2:
                    setTheme(Styles.themeLight);
                    break;
                case 1:
                case 3:
                    setTheme(Styles.themeDark);
                    break;
            }
        } else {
            AppUtils.setTheme(this, theme);
            // Above API level 35, the decor view is padded by the status bar height at the top and
            // the navigation bar height at the bottom, so content stays clear of the system bars;
            // the insets are returned unconsumed.
            if (Build.VERSION.SDK_INT > 35) {
                ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, insets) -> {
                    v.setPadding(0, insets.getInsets(WindowInsets.Type.statusBars()).top, 0, insets.getInsets(WindowInsets.Type.navigationBars()).bottom);
                    return insets;
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        AppUtils.logDebug(this.getClass().getSimpleName(), "[onMessageEvent] type: " + event.type + " ;broadcast to all: " + event.broadcastToAll);
        // Broadcast events are handled by every activity registered on the bus, which means any
        // started one. Other events are handled only while resumed, so a paused activity behind
        // another screen ignores them.
        if (event.broadcastToAll) {
            handleMessage(event);
        } else {
            if (resumed) {
                handleMessage(event);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.logVerbose(TAG, "[onPause]");
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
