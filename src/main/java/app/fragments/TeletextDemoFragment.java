/*
 * Shows a product demo web page in a WebView, with four tabs that choose which section of the page
 * is shown. A tab tap sets tabMode, and updateTabs then disables the chosen tab's container, icon
 * and label, sets the page title and reloads the URL from buildUrl, whose anchor follows tabMode.
 * Links tapped inside the page are not loaded in place but opened as a full-screen screen. Event
 * 31 shows or hides the tab bar. buildUrl reads the language from settings, so onRestoreState must
 * have set it before onBindViews makes the first updateTabs call.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;

public class TeletextDemoFragment extends BaseDataFragment
        implements View.OnClickListener {
    private RelativeLayout tabBar;
    private RelativeLayout bidAskTab;
    private RelativeLayout dualQuoteTab;
    private RelativeLayout teletextTab;
    private RelativeLayout brokersTab;
    private ImageView bidAskIcon;
    private ImageView dualQuoteIcon;
    private ImageView teletextIcon;
    private ImageView brokersIcon;
    private View bidAskText;
    private View dualQuoteText;
    private View teletextText;
    private View brokersText;
    private WebView webView;

    /**
     * Selected tab: onViewCreated resets it to -1, and only onClick sets it to another value.
     */
    private int tabMode;

    private Setting settings;
    /**
     * Every link goes to showFullScreen and returning true keeps the WebView on the demo page; the
     * URL is passed as the message extra, with landscape turned off.
     */
    private WebViewClient linkClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MainActivity activity = (MainActivity) getActivity();
            Bundle extras = new Bundle();
            extras.putString("message", url);
            extras.putBoolean("source", false);
            extras.putBoolean("landscape_enabled", false);
            activity.showFullScreen(52, extras, R.id.container_landing);
            return true;
        }
    };

    /**
     * The disabled views mark the current tab and keep it from being tapped again; a tabMode
     * outside -1 to 3 changes nothing here.
     */
    private void updateTabs() {
        MainActivity activity = (MainActivity) getActivity();
        switch (tabMode) {
            // -1 looks like bid ask here, but buildUrl adds no anchor for it, so the page opens at
            // its default section.
            case -1: // no tab chosen yet
            case 0: // bid ask
                activity.setPageTitle(R.string.page_title_teletext_bid_ask);

                bidAskTab.setEnabled(false);
                dualQuoteTab.setEnabled(true);
                teletextTab.setEnabled(true);
                brokersTab.setEnabled(true);

                bidAskIcon.setEnabled(false);
                dualQuoteIcon.setEnabled(true);
                teletextIcon.setEnabled(true);
                brokersIcon.setEnabled(true);

                bidAskText.setEnabled(false);
                dualQuoteText.setEnabled(true);
                teletextText.setEnabled(true);
                brokersText.setEnabled(true);

                webView.loadUrl(buildUrl());
                break;
            case 1: // dual quote
                activity.setPageTitle(R.string.page_title_teletext_dual_quote);

                bidAskTab.setEnabled(true);
                dualQuoteTab.setEnabled(false);
                teletextTab.setEnabled(true);
                brokersTab.setEnabled(true);

                bidAskIcon.setEnabled(true);
                dualQuoteIcon.setEnabled(false);
                teletextIcon.setEnabled(true);
                brokersIcon.setEnabled(true);

                bidAskText.setEnabled(true);
                dualQuoteText.setEnabled(false);
                teletextText.setEnabled(true);
                brokersText.setEnabled(true);

                webView.loadUrl(buildUrl());
                break;
            case 2: // teletext
                activity.setPageTitle(R.string.page_title_teletext_teletext);

                bidAskTab.setEnabled(true);
                dualQuoteTab.setEnabled(true);
                teletextTab.setEnabled(false);
                brokersTab.setEnabled(true);

                bidAskIcon.setEnabled(true);
                dualQuoteIcon.setEnabled(true);
                teletextIcon.setEnabled(false);
                brokersIcon.setEnabled(true);

                bidAskText.setEnabled(true);
                dualQuoteText.setEnabled(true);
                teletextText.setEnabled(false);
                brokersText.setEnabled(true);

                webView.loadUrl(buildUrl());
                break;
            case 3: // brokers
                activity.setPageTitle(R.string.page_title_teletext_brokers);

                bidAskTab.setEnabled(true);
                dualQuoteTab.setEnabled(true);
                teletextTab.setEnabled(true);
                brokersTab.setEnabled(false);

                bidAskIcon.setEnabled(true);
                dualQuoteIcon.setEnabled(true);
                teletextIcon.setEnabled(true);
                brokersIcon.setEnabled(false);

                bidAskText.setEnabled(true);
                dualQuoteText.setEnabled(true);
                teletextText.setEnabled(true);
                brokersText.setEnabled(false);

                webView.loadUrl(buildUrl());
                break;
        }
    }

    @Override
    protected Request createRequest(int reqCode) {
        // No data request is made, because all content comes from the web page.
        return null;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_teletext_demo, container, false);

        tabBar = (RelativeLayout) rootView.findViewById(R.id.relative_layout_teletext_tab_bar);
        bidAskTab = (RelativeLayout) rootView.findViewById(R.id.relative_layout_teletext_bid_ask);
        dualQuoteTab = (RelativeLayout) rootView.findViewById(R.id.relative_layout_teletext_dual_quote);
        teletextTab = (RelativeLayout) rootView.findViewById(R.id.relative_layout_teletext_teletext);
        brokersTab = (RelativeLayout) rootView.findViewById(R.id.relative_layout_teletext_brokers);
        bidAskIcon = (ImageView) rootView.findViewById(R.id.image_view_bid_ask);
        dualQuoteIcon = (ImageView) rootView.findViewById(R.id.image_view_dual_quote);
        teletextIcon = (ImageView) rootView.findViewById(R.id.image_view_teletext);
        brokersIcon = (ImageView) rootView.findViewById(R.id.image_view_brokers);
        bidAskText = rootView.findViewById(R.id.text_view_bid_ask);
        dualQuoteText = rootView.findViewById(R.id.text_view_dual_quote);
        teletextText = rootView.findViewById(R.id.text_view_teletext);
        brokersText = rootView.findViewById(R.id.text_view_brokers);
        webView = (WebView) rootView.findViewById(R.id.web_view);
        return rootView;
    }

    @Override
    protected void onViewCreated(View rootView) {
        // No tab chosen yet
        this.tabMode = -1;
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        this.settings = ((MainActivity) getActivity()).getSetting();
    }

    @Override
    public void onReceiveEvent(int action) {
        if (action == 31) {
            // isShown is false when the bar or any ancestor is hidden, and in that case the bar is
            // made visible.
            tabBar.setVisibility(tabBar.isShown() ? View.GONE : View.VISIBLE);
        }
        super.onReceiveEvent(action);
    }

    @Override
    protected void onBindViews(View rootView) {
        bidAskTab.setOnClickListener(this);
        dualQuoteTab.setOnClickListener(this);
        teletextTab.setOnClickListener(this);
        brokersTab.setOnClickListener(this);

        // JavaScript is on for the demo page, and text zoom is pinned to 100 percent so system
        // font scaling does not resize it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(100);
        webView.setWebViewClient(linkClient);

        // The is_tablet resource string decides tablet handling both here and in buildUrl.
        if (getString(R.string.is_tablet).equals("true")) {
            webView.setInitialScale(AppConstants.tabletScale);
        }

        // Loads the first page with the tabMode that onViewCreated set.
        updateTabs();

        MainActivity activity = (MainActivity) getActivity();
        int language = activity.getSetting().getIntExtra("language", 0);
        String url = activity.getBaseUrl(activity.hasFullAccess(), language) + "teletext_demo";
        activity.reportEvent(url);
    }

    /**
     * Builds the demo URL from a style number chosen by market type, the language code, a viewport
     * flag on tablets and an anchor for the selected tab. Example: market type 1 on a phone with
     * tab 1 selected gives style=4, then the language code, then #DualQuote.
     */
    public String buildUrl() {
        int style;

        // Unknown market types get the same style as type 0.
        switch (AppUtils.marketType) {
            default:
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
        }

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("http://www.market-data.example/apps/data/iphone/member/product-demo.aspx?platform=android");
        urlBuilder.append("&style=").append(style);
        // The language setting indexes languageCodes and falls back to index 2 when unset.
        urlBuilder.append("&language=").append(AppConstants.languageCodes
                [settings.getIntExtra("language", 2)]);

        if (getString(R.string.is_tablet).equalsIgnoreCase("true")) {
            urlBuilder.append("&enableviewport=0");
        }

        switch (tabMode) {
            case 0: // bid ask
                urlBuilder.append("#Quote");
                break;
            case 1: // dual quote
                urlBuilder.append("#DualQuote");
                break;
            case 2: // teletext
                urlBuilder.append("#Teletext");
                break;
            case 3: // brokers
                urlBuilder.append("#Broker");
                break;
            default:
                break;
        }
        return urlBuilder.toString();
    }

    @Override
    public void onClick(View v) {
        // Any other view id leaves tabMode as it was, yet updateTabs still reloads the page; the
        // brokers case runs on into default's break, with the same effect as its own.
        switch (v.getId()) {
            case R.id.relative_layout_teletext_bid_ask:
                tabMode = 0;
                break;
            case R.id.relative_layout_teletext_dual_quote:
                tabMode = 1;
                break;
            case R.id.relative_layout_teletext_teletext:
                tabMode = 2;
                break;
            case R.id.relative_layout_teletext_brokers:
                tabMode = 3;
            default:
                break;
        }

        updateTabs();
    }
}
