/*
 * Runs a web-based second-factor check. start packs a JSON response, and onCreate URL-decodes its
 * Url field, adds a random state query parameter and loads the page in a JavaScript-enabled
 * WebView. A network failure, a 404 or 500 for the main page, or a request to the redirect prefix
 * ends the flow through postResult, which hides the web view and shows a success or failure panel
 * on the UI thread. showResult sets the activity result, and either panel button finishes the
 * activity, which delivers that result to the caller.
 */
package com.valletro.trade.citi.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.valletro.trade.citi.BaseCitiActivity;

import java.net.URLDecoder;
import java.util.UUID;

import app.trading2.ColorIds2;
import app.trading2.LayoutIds;
import app.trading2.StringIds;
import app.trading2.StringIds2;
import app.util3.Logger2;

import okhttp3.HttpUrl;

import org.json.JSONObject;

public class MFAActivity extends BaseCitiActivity {

    private static final String TAG = "MFAActivity";

    private WebView webView;
    /**
     * Random value sent with the page URL and compared with the state parameter on the redirect;
     * it stays null when the URL could not be parsed.
     */
    private String state;
    private ContentLoadingProgressBar progressBar;

    private View successView;
    private ImageView statusIcon;
    private TextView messageView;

    private View leftButton;
    private View rightButton;

    private void onCancelClicked(View v) {
        finish();
    }

    private void onCloseClicked(View v) {
        finish();
    }

    /**
     * The result is set before any button can finish the activity, so the caller sees RESULT_OK
     * only after a successful redirect; both buttons simply finish.
     */
    private void showResult(boolean success) {
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);

        messageView.setText(success ? StringIds2.mfaSuccessMessage : StringIds2.mfaFailMessage);
        statusIcon.setImageResource(success ? ColorIds2.mfaSuccessIcon : ColorIds2.mfaFailIcon);
        setResult(success ? RESULT_OK : RESULT_CANCELED);

        leftButton.setOnClickListener(this::onCancelClicked);
        rightButton.setOnClickListener(this::onCloseClicked);
    }

    /**
     * WebViewClient callbacks such as shouldInterceptRequest are called on a background thread, so
     * the view changes are posted to the UI thread.
     */
    private void postResult(boolean success) {
        runOnUiThread(() -> showResult(success));
    }

    public static void start(Activity activity, String response, int requestCode) {
        Intent intent = new Intent(activity, MFAActivity.class);
        Bundle args = new Bundle();
        args.putString("ks", response);
        intent.putExtras(args);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.mfaActivity);
        if (getIntent().getExtras() == null) {
            Logger2.info(TAG, "[onCreate] no MFA code found");
            finish();
        }

        // A missing ks extra yields an empty string, which JSONObject rejects; the exception is
        // logged, url stays null, and the failure panel is shown below.
        String response = getIntent().getExtras().getString("ks", "");
        String url = null;
        try {
            JSONObject data = new JSONObject(response);
            // A missing Url field gives an empty string, which HttpUrl.parse turns into null, so
            // that case also ends in failure.
            url = URLDecoder.decode(data.optString("Url"), "UTF-8");
        } catch (Exception e) {
            Logger2.error(TAG, e);
        }

        progressBar = findViewById(StringIds.progressBar);
        webView = findViewById(StringIds.webView);
        successView = findViewById(StringIds.resultView);
        messageView = findViewById(StringIds.resultMessage);

        leftButton = findViewById(StringIds.resultBackButton);
        rightButton = findViewById(StringIds.resultCloseButton);
        statusIcon = findViewById(StringIds.resultIcon);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and reappears with the current percentage whenever a later
                // load starts.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only host lookup, connection and timeout errors end the flow; other error codes
                // are ignored.
                switch (errorCode) {
                    case ERROR_HOST_LOOKUP:
                    case ERROR_CONNECT:
                    case ERROR_TIMEOUT:
                        Logger2.info(TAG, "[onReceivedError] " + errorCode + " : " + description);
                        postResult(false);
                        break;
                }
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

                Logger2.info(TAG, "[onReceivedHttpError] " + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase() + " => " + request.getUrl());

                int code = errorResponse.getStatusCode();

                // Only a 404 or 500 for the page currently shown counts; HTTP errors for
                // subresources loaded by that page are ignored.
                if (request.getUrl().toString().equals(view.getUrl()) && (404 == code || 500 == code)) {
                    postResult(false);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Logger2.debug(TAG, "[shouldInterceptRequest] " + request.getUrl().toString());
                // The check only reads the redirect's query parameters; returning the default
                // response afterward lets the request load as usual.
                if (request.getUrl().toString().startsWith("https://m.broker.example/tsp/cbhkredirect")) {
                    String error = request.getUrl().getQueryParameter("error");
                    String mfaStatus = request.getUrl().getQueryParameter("mfaStatus");
                    String responseState = request.getUrl().getQueryParameter("state");

                    // For example, mfaStatus=success with a state equal to the value sent and no
                    // error parameter gives success; a non-empty error, a missing mfaStatus or a
                    // different state gives failure.
                    if (TextUtils.isEmpty(error) && !TextUtils.isEmpty(mfaStatus) && mfaStatus.contains("success") && state.equals(responseState)) {
                        postResult(true);
                    } else {
                        postResult(false);
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }
        });

        HttpUrl parse = url != null ? HttpUrl.parse(url) : null;
        if (parse != null) {
            // Random state value, checked against the one returned on redirect.
            state = UUID.randomUUID().toString();
            // setQueryParameter replaces any state parameter already in the URL instead of adding
            // a second one.
            HttpUrl httpUrl = parse.newBuilder().setQueryParameter("state", state).build();
            Logger2.debug(TAG, "[2FA] " + httpUrl.toString());
            webView.loadUrl(httpUrl.toString());
        } else {
            Logger2.info(TAG, "[2FA] Failed, response=" + response);
            postResult(false);
        }
    }
}
