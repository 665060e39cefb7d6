/*
 * Base activity that ties each screen to a shared request dispatcher, the app-wide EventBus and
 * connectivity monitoring. onCreate builds the dispatcher and registers on the bus, and onDestroy
 * unregisters; onResume and onPause toggle the resumed flag and open or dispose a network
 * subscription. Bus events arrive on the main thread and are handled either always (broadcast flag
 * set) or only while the activity is resumed, and handleEvent then acts only when the instance is
 * a MainActivity. Losing connectivity stops all running requests, while regaining it sends a local
 * broadcast for other components to react to.
 */
package com.valletro.mwinner;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.valletro.aatv.SearchActivity;
import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.model.OpenXSetting;
import com.valletro.mwinner.model.Setting;

import app.bubble.IndexedFlag;
import app.common.RequestDispatcher;
import app.common.RequestHandler;
import app.common.Util;
import event.MessageEvent;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

public class BaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate, so sendRequest and onNetworkLost must not run before then; subclasses
     * reach it directly.
     */
    protected RequestDispatcher requestManager;
    /**
     * True between onResume and onPause; it gates events that are not marked for every activity,
     * so only the visible screen handles them.
     */
    private boolean resumed = false;
    private int pendingType = -1;

    /**
     * Replaced on each onResume and disposed in onPause, so connectivity callbacks only reach a
     * foreground activity.
     */
    private io.reactivex.disposables.Disposable networkSubscription;

    /**
     * Broadcast events reach every registered activity, even paused ones in the back stack; others
     * are dropped unless this activity is resumed.
     */
    private void handleEventOnUi(MessageEvent event) {
        if (event.broadcastToAll) {
            handleEvent(event);
        } else {
            if (resumed) {
                handleEvent(event);
            }
        }
    }

    /**
     * Passes 0 as the dispatcher's third argument; the dispatcher was built with this activity's
     * lifecycle.
     */
    public void sendRequest(Request request, RequestHandler handler) {
        requestManager.startTask(request, handler, 0);
    }

    public boolean isSessionValid() {
        return ((MWinnerApplication) getApplication()).isSessionValid();
    }

    /**
     * Wraps the incoming context in the stored language before handing it to the superclass, so
     * each resource this activity loads resolves in that locale; the language falls back to 2 when
     * not stored.
     */
    @Override
    public void attachBaseContext(Context context) {
        Setting setting = PreferenceStore.getSetting(context);
        Context localeContext = AppUtils.setLocaleContext(context, setting.getIntExtra("language", 2));
        super.attachBaseContext(localeContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestManager = new RequestDispatcher(BaseActivity.this, getLifecycle());

        // Instantiated only for its side effects
        WebView webView = new WebView(getApplicationContext());
        // Registration lasts until onDestroy, so stopped activities still receive events and rely
        // on the resumed check to ignore non-broadcast ones.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Same gating as handleEventOnUi, with the flag's done field acting as the broadcast marker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IndexedFlag event) {
        Util.logWarning(getClass().getSimpleName(), "[onMessageEvent]" + " type: " + event.value + " ;broadcast to all: " + event.done);
        if (event.done) {
            handleMessageEvent(event);
        } else {
            if (resumed) {
                handleMessageEvent(event);
            }
        }
    }

    /**
     * EventBus already delivers on the main thread here, so runOnUiThread runs the handler
     * immediately rather than posting it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MessageEvent event) {
        Util.logWarning(getClass().getSimpleName(), "[onMessageEvent]" + " type: " + event.type + " ;broadcast to all: " + event.broadcastToAll);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleEventOnUi(event);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;

        // Null until the first onResume; disposing stops connectivity callbacks while the activity
        // is not in the foreground.
        if (networkSubscription != null) {
            networkSubscription.dispose();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // Connectivity is observed on an IO scheduler and results are delivered on the main
        // thread; an error is only logged and ends the stream until the next onResume subscribes
        // again.
        networkSubscription = com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork.observeNetworkConnectivity(getApplicationContext()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                (locationAvailable) -> {
                    onNetworkStateChanged(locationAvailable);
                },
                (error) -> {
                    AppUtils.logThrowable("ReactiveNetwork", error);
                });
    }

    /**
     * Any state other than CONNECTED, such as connecting or disconnected, counts as lost and
     * cancels all requests through onNetworkLost.
     */
    private void onNetworkStateChanged(com.github.pwittchen.reactivenetwork.library.rx2.Connectivity connectivity) throws Exception {
        AppUtils.logMessage("ReactiveNetwork", "Connection status: " + connectivity.state() + " ;type=" + connectivity.typeName());
        if (connectivity.state() == NetworkInfo.State.CONNECTED) {
            // The local broadcast stays inside this app; receivers registered for this action can
            // retry work after reconnection.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_network_reconnected"));
        } else {
            onNetworkLost();
        }
    }

    /**
     * Only value 1000001 is handled, and each refresh needs both the matching activity type and
     * that class's static foreground or active flag.
     */
    public void handleMessageEvent(IndexedFlag event) {
        if (event.value == 1000001) {
            if (MainActivity.isForeground && this instanceof MainActivity) {
                ((MainActivity) this).refreshLiveFragment();
            }

            if (NoteEditActivity.isActive && this instanceof NoteEditActivity) {
                ((NoteEditActivity) this).refreshAlertText();
            }
        }
    }

    /**
     * Dispatches bus events by type only when this is a MainActivity; other subclasses ignore
     * them, and unlisted types do nothing.
     */
    public void handleEvent(MessageEvent event) {
        if (this instanceof MainActivity) {
            MainActivity activity = (MainActivity) this;
            switch (event.type) {
                case 3: {
                    activity.updateBodyTitle(event.getParam("www1", ""));
                }
                break;
                case 0: {
                    activity.dispatchEvent(22);
                }
                break;
                case 1006: {
                    // Type 1006 maps event params onto a News item, each defaulting to an empty
                    // string, and marks it as a live video before playback.
                    News live = new News();
                    live.putExtra("news_id", event.getParam("live_id", ""));
                    live.putExtra("type", event.getParam("redir", ""));
                    live.putExtra("video_url", event.getParam("video_url", ""));
                    live.putExtra("thumbnail", event.getParam("video_img", ""));
                    live.putExtra("headline", event.getParam("title", ""));
                    live.putExtra("is_live_video", true);
                    activity.playLiveVideo(live);
                }
                break;
                case 2: {
                    // Type 2 logs a page hit at the base URL plus the search suffix, then opens
                    // search with the stored language and theme.
                    int lang = activity.getSetting().getIntExtra("language", 2);
                    activity.reportEvent(activity.getBaseUrl(activity.hasFullAccess(), lang) + "aatvmenu_search");
                    SearchActivity.launchWithValues(this, "wdata.example",
                            "6.58.1",
                            activity.getSetting().getIntExtra("language", 2),
                            activity.getSetting().getIntExtra("theme", 0));
                }
                break;
                case 6: {
                    activity.handleEventParams(event.getParam("w10003", ""), event.getParam("w10004", ""));
                }
                break;
                // These four types share one handler that receives the type itself.
                case 1001:
                case 1002:
                case 1003:
                case 1004: {
                    activity.notifyBodyPage(event.type);
                }
                break;
                case 7:
                    // Skipped once the activity is finishing, so no landing page or browser is
                    // launched from it.
                    if (!activity.isFinishing()) {
                        final OpenXSetting openXSetting = activity.getOpenXSetting();
                        // Banner click: a missing or blank zone_click does nothing. EXTERNAL sends
                        // openable URLs to an outside app via ACTION_VIEW, and LANDING_CHROME
                        // passes them to the view helper. Otherwise, and for any other target, the
                        // URL goes to in-app landing screen 52 inside container_landing.
                        if (openXSetting.getStringExtra("zone_click") == null
                                || "".equals(openXSetting.getStringExtra("zone_click").trim())) {
                            //do nothing
                        } else if ("EXTERNAL".equals(openXSetting.getStringExtra("bannerTarget"))) {
                            if (!AppUtils.isOpenableUrl(openXSetting.getStringExtra("zone_click"))) {
                                Bundle bundle = new Bundle();
                                bundle.putString("message", openXSetting.getStringExtra("zone_click"));
                                bundle.putBoolean("landscape_enabled", openXSetting.getBooleanExtra("enableLandscapeLanding", false));
                                activity.showFullScreen(52, bundle, R.id.container_landing);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openXSetting.getStringExtra("zone_click")));
                                // NEW_TASK lets the target app open in its own task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            }
                        } else if ("LANDING_CHROME".equals(openXSetting.getStringExtra("bannerTarget"))) {
                            if (!AppUtils.isOpenableUrl(openXSetting.getStringExtra("zone_click"))) {
                                Bundle bundle = new Bundle();
                                bundle.putString("message", openXSetting.getStringExtra("zone_click"));
                                bundle.putBoolean("landscape_enabled", openXSetting.getBooleanExtra("enableLandscapeLanding", false));
                                activity.showFullScreen(52, bundle, R.id.container_landing);
                            } else {
                                String url = openXSetting.getStringExtra("zone_click");
                                // The callback passed to the helper builds the same landing bundle
                                // as the other branches and returns null to satisfy its return
                                // type.
                                activity.getViewHelper().openUrl(activity, url, () -> {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("message", url);
                                    bundle.putBoolean("landscape_enabled", openXSetting.getBooleanExtra("enableLandscapeLanding", false));
                                    activity.showFullScreen(52, bundle, R.id.container_landing);
                                    return null;
                                });
                            }
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("message", openXSetting.getStringExtra("zone_click"));
                            bundle.putBoolean("landscape_enabled", openXSetting.getBooleanExtra("enableLandscapeLanding", false));
                            activity.showFullScreen(52, bundle, R.id.container_landing);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void setAppActive(boolean active) {
        ((MWinnerApplication) getApplication()).setAppActive(active);
    }

    /**
     * Called when connectivity is not CONNECTED; it cancels every request the dispatcher is
     * running, and subclasses may override it.
     */
    public void onNetworkLost() {
        requestManager.stopAll();
    }
}
