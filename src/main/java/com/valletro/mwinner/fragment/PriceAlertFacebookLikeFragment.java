/*
 * Shows a web page in a WebView with back, forward and close buttons, and acts on links that use
 * the "mwinner" scheme. buildUrl composes the page address from the language, market type, colour
 * setting and device kind. onResume loads that address, and onPageFinished reloads it with login=1
 * once a path ends in close_popup.php. A "like" or "like-later" action stores a flag and presses
 * back. It then either asks the user to accept a reminder or opens page 95 when the saved page
 * stack starts with 62. settings is fetched in onRestoreState and is read by all of these paths.
 */
package com.valletro.mwinner.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;

import app.theme.ThemeResourceSets;

import java.util.ArrayList;

public class PriceAlertFacebookLikeFragment extends BaseDataFragment implements View.OnClickListener {

    private WebView webView;
    private Button backButton;
    private Button forwardButton;
    private Button closeButton;
    private Setting settings;

    /**
     * Links with the mwinner scheme are handled here, and returning true keeps the WebView from
     * loading them; other schemes fall through to the default handling.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppUtils.logMessage("PriceAlertFacebookLikeFragment", "shouldOverrideUrlLoading:" + url);
            final MainActivity activity = (MainActivity) getActivity();
            Uri uri = Uri.parse(url);
            String action;
            if (uri.getScheme() != null && uri.getScheme().equals("mwinner")) {

                action = uri.getQueryParameter("action");
                AppUtils.logMessage("PriceAlertFacebookLikeFragment", "action:" + action);
                // "like" puts the flag in settings and writes it through PreferenceStore, while
                // "like-later" only puts its flag in settings.
                if ("like".equals(action)) {
                    // save to preference log that user have accept to like
                    settings.putExtra("price_alert_facebook_like", true);
                    PreferenceStore.savePriceAlertFacebookLike(activity, settings);

                    // The page stack is read before the simulated back press, and the check on its
                    // first entry below uses this list.
                    ArrayList<Integer> pageStack = settings.getIntegerArrayListExtra("page_stack");
                    activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);

                    // Until the reminder is accepted, a dialog asks for it. Agreeing saves the
                    // flag, then opens page 95 if a device id is stored, or shows an error dialog
                    // if none is. Disagreeing has a null listener, so nothing more happens.
                    if (!settings.getBooleanExtra("price_alert_agree_reminder", false)) {
                        progressDialog = AppUtils.createDialogWithNegative(activity, getString(R.string.price_alert_reminder_message),
                                getString(R.string.price_alert_reminder_agree),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        settings.putExtra("price_alert_agree_reminder", true);
                                        PreferenceStore.savePriceAlertAcceptReminder(activity, settings);

                                        if (settings.getStringExtra("aa_device_id") == null) {
                                            progressDialog = AppUtils.createSimpleDialog(activity,
                                                    activity.getString(R.string.price_alert_err_no_device_id_msg),
                                                    activity.getString(R.string.confirm), null);
                                            progressDialog.show();
                                        } else {
                                            activity.openPage(95);
                                        }
                                    }
                                }, getString(R.string.price_alert_reminder_disagree), null);
                        progressDialog.show();
                    } else {

                        // The size check guards get(0); the Integer is unboxed for the comparison
                        // with 62.
                        if (pageStack.size() >= 1 && pageStack.get(0) == 62) {
                            activity.openPage(95);
                        }
                    }

                } else if ("like-later".equals(action)) {
                    // Same flow as "like", except that the only flag it sets is the temporary one,
                    // which is not saved through PreferenceStore here.
                    settings.putExtra("temp_price_alert_facebook_later", true);

                    ArrayList<Integer> pageStack = settings.getIntegerArrayListExtra("page_stack");
                    AppUtils.logMessage("PriceAlertFacebookLikeFragment", "pageStack.size():" + pageStack.size());
                    if (!pageStack.isEmpty()) {
                        AppUtils.logMessage("PriceAlertFacebookLikeFragment", "pageStack.get(0):" + pageStack.get(0));
                    }
                    activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                    if (!settings.getBooleanExtra("price_alert_agree_reminder", false)) {
                        progressDialog = AppUtils.createDialogWithNegative(activity, getString(R.string.price_alert_reminder_message),
                                getString(R.string.price_alert_reminder_agree),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        settings.putExtra("price_alert_agree_reminder", true);
                                        PreferenceStore.savePriceAlertAcceptReminder(activity, settings);
                                        if (settings.getStringExtra("aa_device_id") == null) {
                                            progressDialog = AppUtils.createSimpleDialog(activity,
                                                    activity.getString(R.string.price_alert_err_no_device_id_msg),
                                                    activity.getString(R.string.confirm), null);
                                            progressDialog.show();
                                        } else {
                                            activity.openPage(95);
                                        }
                                    }

                                }, getString(R.string.price_alert_reminder_disagree), null);
                        progressDialog.show();
                    } else {
                        if (pageStack.size() >= 1 && pageStack.get(0) == 62) {
                            activity.openPage(95);
                        }
                    }
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            Uri uri = Uri.parse(url);
            // When a path ends in close_popup.php, the start page is reloaded with expired set,
            // which adds login=1.
            if (uri.getPath() != null && uri.getPath().endsWith("close_popup.php")) {
                webView.loadUrl(buildUrl(true));
            }

            // The navigation buttons follow the WebView history after every finished load.
            backButton.setEnabled(view.canGoBack());
            forwardButton.setEnabled(view.canGoForward());
        }
    };

    /**
     * Builds the start address from query parameters. For example, marketType 1, colorSign 0, a
     * phone that is not QNX, and expired false end the query with style=4&chgstyle=2.
     */
    private String buildUrl(boolean expired) {
        String url = "";
        url = "https://www.app-host.example/apps/data/iphone/fb/likefanpage.aspx";
        url += "?platform=android";
        // The language setting defaults to 2 here and indexes AppConstants.languageCodes.
        url += "&language=" + AppConstants.languageCodes[settings.getIntExtra("language", 2)];

        //get style
        int style = 3;
        // Market types 0, 1, 2 and 3 map to styles 3, 4, 6 and 5; any other type keeps 3.
        switch (AppUtils.marketType) {
            case 0:
                style = 3;
                break;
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
                break;
        }
        url += "&style=" + style;

        int chgstyle = 1;
        if (AppUtils.colorSign == 1) {
            chgstyle = 1;
        } else {
            chgstyle = 2;
        }
        url += "&chgstyle=" + chgstyle;

        // Tablets, where the is_tablet string is "true" in any case, and QNX devices get
        // enableviewport=0.
        if (getString(R.string.is_tablet).equalsIgnoreCase("true") || AppUtils.isQnx()) {
            url += "&enableviewport=0";
        }

        if (expired) {
            url += "&login=1";
        }

        AppUtils.logMessage("PriceAlertFacebookLikeFragment", "url: " + url);
        return url;
    }

    /**
     * No data request is made; the content comes only from the WebView.
     */
    @Override
    protected Request createRequest(int requestMode) {
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_price_alert_facebook_like, container, false);
        webView = (WebView) view.findViewById(R.id.web_view);
        // JavaScript is on for the page. Wide viewport and overview mode fit the page width, and
        // setTextZoom(100) fixes text at 100 percent.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setTextZoom(100);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        backButton = (Button) view.findViewById(R.id.button_back);
        forwardButton = (Button) view.findViewById(R.id.button_forward);
        closeButton = (Button) view.findViewById(R.id.button_close);
        return view;
    }

    @Override
    protected void onViewCreated(View view) {

    }

    @Override
    protected void onRestoreState(Bundle state) {
        super.onRestoreState(state);
        this.settings = ((MainActivity) getActivity()).getSetting();
    }

    @Override
    protected void onBindViews(View view) {
        // The initial scale is density × 100 percent on tablets and density × 50 on QNX; density
        // 2.0 gives 200 or 100. Other devices keep the default scale.
        if (getString(R.string.is_tablet).equals("true")) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int dpi = (int) (displayMetrics.density * 100);
            webView.setInitialScale(dpi);
        } else {
            if (AppUtils.isQnx()) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int dpi = (int) (displayMetrics.density * 50);
                webView.setInitialScale(dpi);
            }
        }

        webView.setWebViewClient(webViewClient);
        webView.setBackgroundColor(getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // The WebView stops loading and its client is detached before destroy, so no callback
        // reaches this fragment while it is torn down.
        if (webView != null) {
            webView.stopLoading();
            webView.setWebViewClient(null);
            webViewClient = null;
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
        MainActivity activity = (MainActivity) getActivity();
        // After super, the activity's orientation is set back to the value from getBodyPageType.
        activity.setRequestedOrientation(activity.getBodyPageType());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume loads the start page with expired false, then reports a usage event ending
        // in "mkt_overview".
        webView.loadUrl(buildUrl(false));

        MainActivity activity = (MainActivity) getActivity();
        int language = activity.getSetting().getIntExtra("language", 0);
        activity.reportEvent(activity.getBaseUrl(activity.hasFullAccess(),language) + "mkt_overview");
    }

    @Override
    public void onClick(View view) {
        MainActivity activity = (MainActivity) getActivity();
        switch (view.getId()) {
            case R.id.button_refresh:
                webView.reload();
                break;
            case R.id.button_back:
                webView.goBack();
                break;
            case R.id.button_forward:
                webView.goForward();
                break;
            case R.id.button_close:
                // close the web view
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);

                break;
            default:
                break;
        }
    }
}
