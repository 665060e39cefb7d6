/*
 * Notice box popup that shows a server-hosted notice page in a web view and records the shown
 * notice as read. onCreateContentView sets up the web view, with wide-viewport scaling only on
 * phones outside QNX. onRestoreState stores the app version's latest notice id as the last read
 * one, and onResume loads a URL built from the language, a market style and that id. Links open
 * inside the same web view, the close button forwards a back key to MainActivity, and onDestroy
 * tears the web view down and restores the activity's orientation.
 */
package app.fragments;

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
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;

import app.theme.ThemeResourceSets;

public class NoticeBoxFragment extends BaseDataFragment implements View.OnClickListener {
    private Setting     settings;
    private WebView     webView;
    private Button      closeButton;


    @Override
    protected Request createRequest(int reqId) {
        return null;
    }

    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(R.layout.fragment_notice_box, viewGroup, false);

        this.webView = root.findViewById(R.id.web_view);

        // WebSettings
        if (!getString(R.string.is_tablet).equals("true") && !AppUtils.isQnx()) {
            this.webView.getSettings().setLoadWithOverviewMode(true);
            this.webView.getSettings().setUseWideViewPort(true);
            this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            this.webView.setScrollbarFadingEnabled(false);
        }
        this.webView.getSettings().setJavaScriptEnabled(true);

        // Text zoom is pinned at 100 so the system font scale does not resize the notice page.
        this.webView.getSettings().setTextZoom(100);
        this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.closeButton = root.findViewById(R.id.button_notice_box_close);
        return root;
    }

    @Override
    protected void onViewCreated(View view) {
    }

    private String buildUrl() {
        int style;
        // The style parameter follows AppUtils.marketType; 2 and 3 map to 6 and 5, out of order,
        // and unknown types fall back to 3 like type 0.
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
                style = 3;
                break;
        }

        String url = "https://www.marketnotices.example/apps/data/iphone/others/notice-box.aspx?" +
                "language=" + AppConstants.LANGUAGE_CODES[settings.getIntExtra("language", 2)] +
                "&style=" + style +
                "&platform=android";
        MainActivity activity = (MainActivity) getActivity();
        // The id is the same app-version value that onRestoreState saved as read, so the page
        // shown and the stored id match.
        url += "&id=" + activity.getAppVersion().getStringExtra("latest_notice_box_msg_id");
        if (getString(R.string.is_tablet).equalsIgnoreCase("true") || AppUtils.isQnx()) {
            // disable viewport
            url += "&enableviewport=0";
        }
        AppUtils.logMessage("NoticeBoxFragment", "url: " + url);
        return url;
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        MainActivity activity = (MainActivity) getActivity();
        // Caches the settings that buildUrl reads for the language, so this restore has to run
        // before onResume loads the page.
        this.settings = ((MainActivity) getActivity()).getSetting();
        this.settings.putExtra("latest_read_notice_box_id", activity.getAppVersion().getStringExtra("latest_notice_box_msg_id"));
        PreferenceStore.saveLatestReadNoticeBoxId(activity, this.settings);
    }

    @Override
    protected void onBindViews(View rootView) {
        if (getString(R.string.is_tablet).equals("true")) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Initial scale is a percentage times density: with density 2.0 a tablet gets 200 and
            // QNX gets 100 (50 × 2.0).
            this.webView.setInitialScale((int) (100 * metrics.density));
        } else if (AppUtils.isQnx()) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            this.webView.setInitialScale((int) (50 * metrics.density));
        }
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading each URL in the same view and returning true keeps navigation inside the
                // notice box instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        this.webView.setBackgroundColor(getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
        this.closeButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // The web view is stopped, detached from its client and destroyed before super.onDestroy(). The
        // field is then nulled so the destroyed view is not reused.
        if (this.webView != null) {
            this.webView.stopLoading();
            this.webView.setWebViewClient(null);
            this.webView.removeAllViews();
            this.webView.destroy();
            this.webView = null;
        }

        super.onDestroy();
        MainActivity activity = (MainActivity)getActivity();
        activity.setRequestedOrientation(activity.getBodyPageType());
    }

    @Override
    public void onResume() {
        // The URL is rebuilt and reloaded on every resume, before the base onResume runs.
        this.webView.loadUrl(buildUrl());
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_notice_box_close:
                ((MainActivity) this.getActivity()).onKeyDown(KeyEvent.KEYCODE_BACK, null);
                break;
            default:
                break;
        }
    }
}
