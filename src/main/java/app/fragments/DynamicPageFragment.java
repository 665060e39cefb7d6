/*
 * Shows one WebView whose address comes from the activity's shared Setting extras
 * "dynamic_page_url" and "dynamic_page_type". onRestoreState fetches that Setting,
 * onCreateContentView configures the view and reads the URL, and onViewCreated loads it. For the
 * "tradinggamemenu" type, a push token is also fetched asynchronously, and loadTradingGame adds
 * platform, style, language, token and, when logged in, user parameters before loading the URL
 * again on the UI thread. After each page finishes, WebView cookies are copied into
 * PreferenceStore and the page title becomes the fragment title; the back key walks the WebView
 * history first.
 */
package app.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;
import com.google.firebase.messaging.FirebaseMessaging;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.theme.ThemeResourceSets;

public class DynamicPageFragment extends BaseDataFragment {
    private String pageType;
    /**
     * Starts as the Setting value; loadTradingGame extends it in place with its query arguments.
     */
    private String url;
    private Setting setting;
    private WebView webView;

    private WebViewClient webClient = new WebViewClient() {

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // A finish callback can arrive after the fragment has left the foreground; returning
            // early leaves the stored cookies and the title untouched.
            if (!isResumed()){
                return;
            }

            if (isRemoving()) {
                return;
            }

            // Flushes the WebView cookie store before it is read below.
            CookieSyncManager.getInstance().sync();
            CookieManager cookieManager = CookieManager.getInstance();
            // Starts from the stored values, so a cookie the WebView does not hold keeps its saved
            // value; slot i of this array pairs with AppConstants.cookieNames[i].
            String[] cookies = PreferenceStore.getCookies(getActivity());

            for (int i = 0; i < cookies.length; i++) {
                String value = cookieManager.getCookie(AppConstants.cookieNames[i]);

                if (value != null) {
                    cookies[i] = value;
                }
            }

            // getActivity() is null once the fragment is detached, so nothing is saved or retitled
            // then.
            if (getActivity() != null) {
                PreferenceStore.saveCookies(getActivity(), cookies);
                ((MainActivity) getActivity()).updateFragmentTitle(view.getTitle());
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // Links with the "mwinner" scheme are always consumed and never loaded; only host
            // present_login opens screen 51 in container_surface, and any other host is ignored.
            if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("mwinner")) {
                if (uri.getHost() != null && uri.getHost().equalsIgnoreCase("present_login")) {
                    ((MainActivity) getActivity()).showFullScreen(51, null, R.id.container_surface);
                }
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    };

    @Override
    protected Request createRequest(int requestType) {
        // No data request is made; all content comes from the WebView.
        return null;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dynamic_page, container, false);

        webView = root.findViewById(R.id.web_view_dynamic_page);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(100);
        webView.setWebChromeClient(new WebChromeClient());
        // The themed background is shown until the page paints, indexed by the current market
        // type.
        webView.setBackgroundColor(getResources().getColor(ThemeResourceSets.backgroundColors[AppUtils.marketType]));
        webView.setWebViewClient(webClient);
        if (getString(R.string.is_tablet).equalsIgnoreCase("true"))
            webView.setInitialScale(AppConstants.initialScale);

        url = setting.getStringExtra("dynamic_page_url");
        pageType = setting.getStringExtra("dynamic_page_type");
        // Only this page type requests a token; any other type is loaded by onViewCreated with the
        // URL exactly as stored.
        if (pageType.equalsIgnoreCase("tradinggamemenu")) {
            // push service type 6 uses HMS, otherwise FCM
            if (AppUtils.getPushServiceType(getContext()) == 6) {
                // HMS getToken blocks, so it runs on a worker thread; loadTradingGame is therefore
                // called off the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            String appId = "YOUR_HMS_APP_ID";
                            String scope = "HCM";
                            String token = HmsInstanceId.getInstance((MainActivity) getActivity()).getToken(appId, scope);
                            AppUtils.logDebug("DynamicPageFragment", "[HMSToken]:" + token);

                            loadTradingGame(token);
                        } catch (ApiException e) {
                            AppUtils.logMessage("DynamicPageFragment", "get token failed, " + e);
                        }
                    }
                }.start();
            } else {
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> taskResult) {
                                // Task.getResult throws when the task failed, so the token stays
                                // empty and the page still loads with an empty devicetoken.
                                String token = "";
                                try {
                                    token = taskResult.getResult();
                                } catch (Exception e) {

                                }
                                AppUtils.logMessage("DynamicPageFragment", "[FCMToken] " + token);

                                loadTradingGame(token);
                            }
                        });
            }
        }

        return root;
    }

    /**
     * Example: marketType 2 and language index n give "platform=android&style=6&language=" +
     * languages[n] + "&devicetoken=" + token, with the user fields added only when logged in.
     */
    private void loadTradingGame(String token) {
        // page style follows the current market theme
        int style;
        switch (AppUtils.marketType) {
            case 1:
                style = 4;
                break;
            case 2:
                style = 6;
                break;
            case 3:
                style = 5;
                break;
            default:
                style = 3;
                break;
        }

        MainActivity activity = (MainActivity) getActivity();
        // The fragment may be detached by the time the token arrives; the URL is then left
        // unchanged and not loaded.
        if (activity == null) {
            return;
        }
        String args = "platform=android&style=" + style + "&language=" + AppConstants.languages[setting.getIntExtra("language", 0)];
        args += ("&devicetoken=" + token);
        if (activity.isLoggedIn()) {
            String userId = activity.getCurrentUser().getStringExtra("user_id");
            if (userId == null) {
                userId = "";
            }
            String passport = activity.getCurrentUser().getStringExtra("member_id");

            // The username is the lowercase hex MD5 of the lowercased user id; a missing id counts
            // as empty.
            args += ("&username=" + AppUtils.md5Hex(userId.toLowerCase()).toLowerCase());
            args += ("&memberid=" + passport);
        }

        // A URL without a query gets '?' before the arguments; one that already has a query gets
        // '&'.
        if (url.indexOf('?') < 0) {
            url += "?";
        } else {
            url += "&";
        }
        url += args;

        AppUtils.logMessage("DynamicPageFragment", "trading game url:" + url);
        reportPageEvent("trading_game");

        // Posting moves the load onto the WebView's UI thread, which the HMS path needs because it
        // calls in from a worker thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    private void reportPageEvent(String event) {
        MainActivity activity = (MainActivity) getActivity();
        int language = activity.getSetting().getIntExtra("language", 0);
        // The event name is appended to a base URL chosen by the access flag and the language
        // setting.
        activity.reportEvent(activity.getBaseUrl(activity.hasFullAccess(), language) + event);
    }


    @Override
    protected void onViewCreated(View view) {
        // For the trading game this first load uses the bare URL; loadTradingGame loads again once
        // the token is ready.
        webView.loadUrl(url);
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Back navigates the page history first; only when no history is left does the key go to
        // the base handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.handleKeyEvent(keyCode, event);
    }

    @Override
    protected void onRestoreState(Bundle state) {
        super.onRestoreState(state);
        // onCreateContentView dereferences setting, so it must hold the activity's Setting before
        // the content view is built.
        setting = ((MainActivity) getActivity()).getSetting();

    }

    @Override
    protected void onBindViews(View view) {
    }
}
