/*
 * Shows a forced-upgrade web page and keeps the user on it: the back key is swallowed, and only
 * links using the mwinner scheme can close the page or send the user to an app store.
 * onRestoreState reads the settings and the countdown argument, and each onResume builds the page
 * URL from them and reloads it. The WebView runs JavaScript, scales to its overview width and
 * ignores the system text size.
 */
package app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;

public class ForceUpgradeFragment extends BaseDataFragment {
    private Setting settings;
    private String countdown;

    private WebView webView;

    /**
     * Intercepts links the page follows; returning true stops the WebView from loading the URL
     * itself.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MainActivity activity = (MainActivity) getActivity();
            Uri uri = Uri.parse(url);

            // Only mwinner: URLs with target close or upgrade are handled here; any other target
            // or scheme falls through to the default handling, which lets the WebView load it.
            if (uri.getScheme() != null && uri.getScheme().equals("mwinner")) {
                String target = uri.getQueryParameter("target");
                AppUtils.logMessage("DynamicPageFragment", "target:" + target);

                if ("close".equals(target)) {
                    // Closing is handed to the activity's onKeyDown with code 28 and a null event,
                    // since this fragment's own back handling does nothing.
                    activity.onKeyDown(28, null);
                    return true;
                } else if ("upgrade".equals(target)) {
                    Uri marketPlace = Uri.parse("market://details?id=com.example.marketinfo");
                    Intent intent = new Intent(Intent.ACTION_VIEW, marketPlace);
                    // Tries the market: link first; if no activity can take it, the web store
                    // page; if that also fails, a toast, so the tap never throws.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        AppUtils.logMessage("ForceUpgradeFragment", "upgrade: " + e);
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.marketinfo")));
                        } catch (Exception e2) {
                            Toast.makeText(view.getContext(), "No app store is available to open the upgrade page.", Toast.LENGTH_LONG).show();
                        }
                    }
                    return true;
                }
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    @Override
    protected Request createRequest(int type) {
        return null;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_force_upgrade, container, false);

        webView = (WebView) view.findViewById(R.id.web_view);

        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setTextZoom(100); // not affected by the system text size
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(webViewClient);

        if (getString(R.string.is_tablet).equalsIgnoreCase("true")) {
            webView.setInitialScale(AppConstants.tabletInitialScale);
        }
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Back is consumed so the user cannot leave the upgrade page this way; other keys go to
        // the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // イベントを消費するだけ、もう何もしない
            return true;
        }

        return super.handleKeyEvent(keyCode, event);
    }

    @Override
    protected void onRestoreState(Bundle savedState) {
        super.onRestoreState(savedState);

        settings = ((MainActivity)getActivity()).getSetting();

        // The countdown comes from the "time" argument, and the arguments are emptied after
        // reading.
        Bundle args = getArguments();
        if (args != null) {
            countdown = args.getString("time");
            args.clear();
        }
    }

    @Override
    protected void onBindViews(View view) {

    }

    @Override
    public void onResume() {
        super.onResume();

        webView.loadUrl(buildUpgradeUrl());
    }

    private String buildUpgradeUrl() {

        String lang[] = new String[] { "eng", "chn", "chi" };

        String url = "https://wdata.marketinfo.example/web/forceupgrade.aspx";
        url += "?platform=android";
        // The language setting indexes the three codes, so 0 gives eng and 2 gives chi; countdown
        // is appended as read from the arguments.
        url += "&lang=" + lang[settings.getIntExtra("language", 0)];
        url += "&countdown=" + countdown;

        AppUtils.logMessage("DynamicPageFragment", "url: " + url);
        return url;
    }
}
