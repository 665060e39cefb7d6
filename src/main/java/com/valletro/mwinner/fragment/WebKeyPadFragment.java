/*
 * Shows one of three server web pages in a pull-to-refresh WebView, picked by the integer given to
 * newInstance, and links that page to the app's own menus, dialogs and symbol keypad.
 * onRestoreState reads the shared Setting and the page type, and buildUrl turns them, the market
 * type, the access level and the default HK symbol into a URL; onResume and the tab events 60–63
 * load it. The page talks back by navigating to "mwinner:" URLs, which the WebViewClient
 * intercepts to switch pull-to-refresh, place a refresh overlay, open the keypad or show info
 * dialogs. Each finished load reports an analytics event and sets the title and menus, and symbols
 * chosen in the search dialog reach the page as escaped JavaScript calls.
 */
package com.valletro.mwinner.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.StockCodes;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import java.util.Locale;

import app.dialog.input.StockSearchDialog;

public class WebKeyPadFragment extends BaseDataFragment implements View.OnClickListener,
        StockSearchDialog.DismissingSelectionListener, PullToRefreshBase.OnRefreshListener<WebView> {

    /**
     * WebViewClient that clears the navigation history once, on the first page that finishes at
     * 100% progress after requestClearHistory, so the Back key in handleKeyEvent cannot return to
     * pages from before a reload.
     */
    private static class ClearHistoryClient extends WebViewClient {
        /**
         * One-shot flag: set by requestClearHistory, reset when consumed.
         */
        boolean clearOnFinish = false;

        public void requestClearHistory() {
            this.clearOnFinish = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Finishes reported below full progress return here with the flag untouched, so the
            // clear waits for a complete load; the subclass still runs its own code after calling
            // super.
            if (view.getProgress() != 100) {
                return;
            }

            if (clearOnFinish) {
                clearOnFinish = false;
                view.clearHistory();
            }

            super.onPageFinished(view, url);
        }
    }

    /**
     * The fragment's client adds UI resets on each finished page and handles "mwinner:" URLs; its
     * callbacks use webContainer, refreshLayout and pageType, so they depend on
     * onCreateContentView having set those views.
     */
    private ClearHistoryClient webClient = new ClearHistoryClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Base first, so any pending history clear happens before the UI is updated.
            super.onPageFinished(view, url);
            AppUtils.logInfo("WebWithKeyPadFragment", "onPageFinished");
            // Each finished load turns pull-from-top back on and hides the overlay, undoing scroll
            // state reported by the previous page.
            webContainer.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            refreshLayout.setVisibility(View.GONE);
            // The finished URL's type parameter decides which event and title updatePage applies.
            updatePage(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppUtils.logInfo("WebWithKeyPadFragment", "shouldOverrideUrlLoading: " + url);
            // Returning true cancels the navigation; with no activity attached, the resource and
            // MainActivity calls below cannot run.
            if (getActivity() == null) {
                return true;
            }

            Uri uri = Uri.parse(url);
            // The scheme is compared without case; any other scheme returns false and the WebView
            // loads it normally.
            if ("mwinner".equalsIgnoreCase(uri.getScheme())) {
                String name = uri.getQueryParameter("target");
                // Unknown target values fall through the switch and are still consumed by
                // returning true, with no effect.
                switch (name) {
                    case "scrollDown":
                        String heightString = uri.getQueryParameter("height");
                        webContainer.setMode(PullToRefreshBase.Mode.DISABLED);

                        // The page's height is added to 20dp converted to pixels; for example
                        // height=300 at density 2.0 gives a topMargin of 300 + 40 = 340.
                        int heightOffset = AppUtils.parseIntSafe(heightString);
                        // The cast requires the overlay's parent in fragment_web_pull_to_refresh
                        // to be a RelativeLayout; the margin is changed in place before the
                        // overlay is made visible.
                        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) refreshLayout
                                .getLayoutParams());

                        final DisplayMetrics display = getResources().getDisplayMetrics();
                        params.topMargin = (int) (heightOffset
                                + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, display));

                        refreshLayout.setVisibility(View.VISIBLE);
                        break;
                    case "scrollUpperDown":
                        // Pull-to-refresh is turned off here without showing the overlay.
                        webContainer.setMode(PullToRefreshBase.Mode.DISABLED);
                        break;
                    case "reachTop":
                        // For page type 112, reaching the top leaves the pull mode unchanged;
                        // every other type gets pull-from-top again.
                        if (pageType != 112) {
                            webContainer.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }

                        refreshLayout.setVisibility(View.GONE);
                        break;
                    case "reachUpperTop":
                        // Same as reachTop, but the pull mode is restored for every page type.
                        webContainer.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        refreshLayout.setVisibility(View.GONE);
                        break;
                    case "keyboard":
                        String code = uri.getQueryParameter("symbol");
                        // The symbol is kept so onPopupConfirmed and onDismiss can send it back to
                        // the page through onKeywordChanged.
                        WebKeyPadFragment.this.symbol = code;
                        ((MainActivity) getActivity()).showTooltip(null, WebKeyPadFragment.this,
                                true, 6, false, null);
                        break;
                    case "info_mf":
                        // The dialog is stored in progressDialog so that onClick's confirm and
                        // cancel cases can dismiss it; a new dialog replaces the reference to any
                        // earlier one.
                        progressDialog = AppUtils.createInfoDialog(getActivity(),
                                getString(R.string.money_flow_info_title),
                                AppUtils.InfoDialogType.MONEY_INFO,
                                getString(R.string.money_flow_info_desc),
                                null,
                                WebKeyPadFragment.this::onClick);

                        progressDialog.show();
                        break;
                    case "info_bt":
                        progressDialog = AppUtils.createInfoDialog(getActivity(),
                                getString(R.string.block_trade_info_title),
                                AppUtils.InfoDialogType.BLOCK_TRADE,
                                getString(R.string.block_trade_info_desc),
                                null,
                                WebKeyPadFragment.this::onClick);

                        progressDialog.show();
                        break;
                }

                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Selects the URL, the event naming and the tab handling; 110, 111 and 112 are handled, and
     * any other value gives about:blank.
     */
    private int pageType;
    /**
     * Last URL built by buildUrl; loadUrl2 loads it, and it stays null until onRestoreState has
     * run.
     */
    private String url;
    /**
     * Symbol last sent by the page's "keyboard" target.
     */
    private String symbol;
    /**
     * Setting shared with MainActivity; read for language and tabs, and written by onReceiveEvent.
     */
    private Setting setting;
    /**
     * Overlay that reloads the page when tapped; shown at an offset by the "scrollDown" target.
     */
    private View refreshLayout;
    private PullToRefreshWebView webContainer;

    /**
     * The type is stored under argument key "a" and read back in onRestoreState, where a missing
     * argument leaves pageType at 0.
     */
    public static WebKeyPadFragment newInstance(int type) {
        WebKeyPadFragment instance = new WebKeyPadFragment();
        Bundle args = new Bundle();
        args.putInt("a", type);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Back goes through web history first; because history is cleared after requested loads,
        // this covers only pages reached since the last reload.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webContainer.getRefreshableView().canGoBack()) {
            webContainer.getRefreshableView().goBack();
            return true;
        }

        return super.handleKeyEvent(keyCode, event);
    }

    /**
     * Builds the URL into this.url without loading it, so it needs setting and an attached
     * MainActivity; style maps marketType 0→3, 1→4, 2→6, 3→5, and other values keep 3.
     */
    private void buildUrl() {
        // page style per market type
        int style = 3;
        switch (AppUtils.marketType) {
            case 0:
                style = 3;
                break;
            case 2:
                style = 6;
                break;
            case 3:
                style = 5;
                break;
            case 1:
                style = 4;
                break;
        }

        StringBuilder sb = new StringBuilder();

        // Each known page type appends real (1 with full access), style, lang and symbol, plus a
        // type or tab when it has one.
        switch (pageType) {
            case 111:

                sb.append("http://wdata.example/web/moneyflow.aspx");
                int tab = setting.getIntExtra("money_flow_tab", 0);
                // Tab 1 gives "stockhist"; any other value, including the default 0, gives
                // "stockintday".
                if (tab != 1) {
                    sb.append("?type=stockintday");
                } else {
                    sb.append("?type=stockhist");
                }

                sb.append("&real=");
                sb.append(((MainActivity) getActivity()).hasFullAccess() ? "1" : "0");
                sb.append("&style=");
                sb.append(style);

                // Language
                sb.append("&lang=");
                // The stored language index is used directly as an array index, so it must lie
                // within AppConstants.languageCodes.
                sb.append(AppConstants.languageCodes[setting.getIntExtra(
                        "language", 0)]);

                // Default symbol
                String code = PortfolioManager.getInstance().getDefaultCodeFor(getContext(),
                        StockCodes.Market.HK);
                sb.append("&symbol=");
                // The ".HK" suffix is removed and the number zero-padded to five digits, so
                // "700.HK" becomes 700 and then "00700".
                sb.append(String.format(Locale.US, "%05d", AppUtils
                        .parseIntSafe(code.replaceAll(".HK", ""))));
                break;
            case 112:

                sb.append("http://wdata.example/web/blocktrade.aspx");

                sb.append("?real=");
                sb.append(((MainActivity) getActivity()).hasFullAccess() ? "1" : "0");
                sb.append("&style=");
                sb.append(style);

                // Language
                sb.append("&lang=");
                sb.append(AppConstants.languageCodes[setting.getIntExtra(
                        "language", 0)]);

                // Default symbol
                code = PortfolioManager.getInstance().getDefaultCodeFor(getContext(), StockCodes.Market.HK);
                sb.append("&symbol=");
                sb.append(String.format(Locale.US, "%05d", AppUtils
                        .parseIntSafe(code.replaceAll(".HK", ""))));

                // The block trade tab is one-shot: appended once and then removed, so later
                // rebuilds leave out the tab parameter.
                if (setting.hasExtra("block_trade_tab")) {
                    sb.append("&tab=");
                    sb.append(setting.getStringExtra("block_trade_tab"));
                    setting.removeExtra("block_trade_tab");
                }
                break;
            case 110:
                sb.append("http://wdata.example/web/transaction.aspx");
                tab = setting.getIntExtra("transaction_log_tab", 0);
                // Tab 1 gives "top"; any other value gives "all".
                if (tab != 1) {
                    sb.append("?type=all");
                } else {
                    sb.append("?type=top");
                }

                sb.append("&real=");
                sb.append(((MainActivity) getActivity()).hasFullAccess() ? "1" : "0");
                sb.append("&style=");
                sb.append(style);

                // Language
                sb.append("&lang=");
                sb.append(AppConstants.languageCodes[setting.getIntExtra(
                        "language", 0)]);

                // Default symbol
                code = PortfolioManager.getInstance().getDefaultCodeFor(getContext(),
                        StockCodes.Market.HK);
                sb.append("&symbol=");
                sb.append(String.format(Locale.US, "%05d", AppUtils
                        .parseIntSafe(code.replaceAll(".HK", ""))));
                break;

            default:
                // Unknown page types load a blank page.
                sb.append("about:blank");
                break;
        }

        this.url = sb.toString();
    }

    /**
     * Builds an event name by appending a suffix to the activity's base URL, reports it and
     * adjusts the title and menus; any exception, such as a null activity after detaching, is
     * logged and swallowed so a finished page cannot crash the fragment.
     */
    private void updatePage(String url) {
        try {
            Uri uri = Uri.parse(url);
            MainActivity a = (MainActivity) getActivity();
            int lang = a.getSetting().getIntExtra("language", 0);
            String eventBase = a.getBaseUrl(a.hasFullAccess(), lang);
            switch (pageType) {
                case 111:
                    // For page type 111 the URL's own type decides: type=industry shows the web
                    // page's title and hides the menu; other unknown types report nothing, but
                    // updateTabState still runs.
                    String type = uri.getQueryParameter("type");
                    if ("industry".equalsIgnoreCase(type)) {
                        eventBase += "moneyflow_peers";
                        a.reportEvent(eventBase);
                        a.setTitleText(webContainer.getRefreshableView().getTitle());
                        a.setMenuVisible(false);
                    } else if ("stockhist".equalsIgnoreCase(type)) {
                        eventBase += "moneyflow_historical";
                        a.reportEvent(eventBase);
                        a.setMenuVisible(true);
                        a.setTitleRes(R.string.page_title_money_flow);
                    } else if ("stockintday".equalsIgnoreCase(type)) {
                        eventBase += "moneyflow_recent";
                        a.reportEvent(eventBase);
                        a.setMenuVisible(true);
                        a.setTitleRes(R.string.page_title_money_flow);
                    }
                    updateTabState();
                    break;
                case 112:
                    eventBase += "blocktrade";
                    a.reportEvent(eventBase);
                    break;
                case 110:
                    // Page type 110 uses the stored tab instead of the URL; values other than 0
                    // and 1 report the bare base.
                    int tab = setting.getIntExtra(
                            "transaction_log_tab",
                            0);
                    switch (tab) {
                        case 0:
                            eventBase += "transaction_dis";
                            break;
                        case 1:
                            eventBase += "transaction_log";
                            break;
                    }

                    a.reportEvent(eventBase);
                    break;
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Tab 0 hides the landing and shows the secondary menu, and tab 1 does the reverse; page type
     * 112, other page types and other tab values leave both unchanged.
     */
    private void updateTabState() {
        int tab;
        switch (pageType) {
            case 112:
                break;
            case 111:
                tab = setting.getIntExtra("money_flow_tab",
                        0);
                switch (tab) {
                    case 0:
                        ((MainActivity) getActivity()).setLandingVisible(false);
                        ((MainActivity) getActivity()).setSecondaryMenuVisible(true);
                        break;
                    case 1:
                        ((MainActivity) getActivity()).setLandingVisible(true);
                        ((MainActivity) getActivity()).setSecondaryMenuVisible(false);
                        break;
                }

                break;
            case 110:
                tab = setting.getIntExtra(
                        "transaction_log_tab",
                        0);
                switch (tab) {
                    case 0:
                        ((MainActivity) getActivity()).setLandingVisible(false);
                        ((MainActivity) getActivity()).setSecondaryMenuVisible(true);
                        break;
                    case 1:
                        ((MainActivity) getActivity()).setLandingVisible(true);
                        ((MainActivity) getActivity()).setSecondaryMenuVisible(false);
                        break;
                }

                break;
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        // These views are used later by onBindViews and by the WebViewClient callbacks.
        View v = inflater.inflate(R.layout.fragment_web_pull_to_refresh, container, false);
        webContainer = (PullToRefreshWebView) v.findViewById(R.id.web_view);
        refreshLayout = v.findViewById(R.id.layout_refresh);
        return v;
    }

    @Override
    protected void onViewCreated(View v) {
    }

    @Override
    protected void onRestoreState(Bundle savedState) {
        // Fills setting and pageType, then builds the URL that onResume loads.
        this.setting = ((MainActivity) getActivity()).getSetting();

        if (getArguments() != null) {
            pageType = getArguments().getInt("a", 0);
        }

        buildUrl();
    }

    @Override
    public void onReceiveEvent(int eventCode) {
        // 60 and 61 set the money flow tab to 0 and 1, and 62 and 63 set the transaction log tab;
        // each stores the choice, rebuilds the URL and reloads, while other codes go to the base
        // class.
        switch (eventCode) {
            case 60:
                setting.putExtra("money_flow_tab", 0);
                PreferenceStore.saveMoneyFlowAndTransactionLogTabs(getActivity(), setting);
                buildUrl();
                loadUrl2();
                break;
            case 61:
                setting.putExtra("money_flow_tab", 1);
                PreferenceStore.saveMoneyFlowAndTransactionLogTabs(getActivity(), setting);
                buildUrl();
                loadUrl2();
                break;
            case 62:
                setting.putExtra("transaction_log_tab",
                        0);
                PreferenceStore.saveMoneyFlowAndTransactionLogTabs(getActivity(), setting);
                buildUrl();
                loadUrl2();
                break;
            case 63:
                setting.putExtra("transaction_log_tab",
                        1);
                PreferenceStore.saveMoneyFlowAndTransactionLogTabs(getActivity(), setting);
                buildUrl();
                loadUrl2();
                break;
            default:
                super.onReceiveEvent(eventCode);
        }
    }

    @Override
    protected void onBindViews(View v) {
        refreshLayout.setOnClickListener(this);
        webContainer.setOnRefreshListener(this);

        final DisplayMetrics display = getResources().getDisplayMetrics();
        // Tablets are detected by a string resource and start at 100×density percent (200 at
        // density 2.0); QNX phones use 50×density, and other phones keep the WebView default.
        if (getString(R.string.is_tablet).equals("true")) {
            webContainer.getRefreshableView().setInitialScale((int) (100 * display.density));
        } else {
            if (AppUtils.isQnx()) {
                webContainer.getRefreshableView().setInitialScale((int) (50 * display.density));
            }
        }

        webContainer.getRefreshableView().getSettings().setSupportZoom(true);
        // JavaScript is needed for the page's changeSymbol and updateSymbol functions, which are
        // called through javascript: URLs.
        webContainer.getRefreshableView().getSettings().setJavaScriptEnabled(true);
        webContainer.getRefreshableView().getSettings().setLoadWithOverviewMode(true);
        webContainer.getRefreshableView().getSettings().setUseWideViewPort(true);
        webContainer.getRefreshableView().getSettings().setTextZoom(100);

        webContainer.getRefreshableView().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webContainer.getRefreshableView().setWebViewClient(webClient);
        // Alerts are logged and confirmed at once without any dialog, so page scripts waiting on
        // them go on running.
        webContainer.getRefreshableView().setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                AppUtils.logInfo("WebWithKeyPadFragment", "onJsAlert: " + message);
                result.confirm();
                return true;
            }
        });

        // Tab menus are applied at bind time, before any page has finished loading.
        updateTabState();
    }

    @Override
    public boolean onSelected(String symbol) {
        // Non-HK symbols are refused with a message and false; confirming it sends the last page
        // symbol back through onPopupConfirmed.
        if (!StockCodes.isHongKongCode(symbol)) {
            progressDialog = AppUtils.createMessageDialog(getContext(),
                    getContext().getString(R.string.available_for_hk_only), null,
                    clickedView -> onPopupConfirmed(clickedView));

            progressDialog.show();
            return false;
        }

        // The next page load that finishes after changeSymbol becomes the start of the history.
        webClient.requestClearHistory();
        webContainer.getRefreshableView().loadUrl(
                String.format(Locale.getDefault(), "javascript:changeSymbol('%1$s')",
                        escapeJsString(symbol)));

        PortfolioManager.getInstance().containsStockCode(symbol);

        // The portfolio is saved after each accepted symbol.
        PortfolioManager.getInstance().savePortfolio(getContext());
        return true;
    }

    @Override
    public boolean onKeywordChanged(String symbol) {
        // Live typed text goes to the page's updateSymbol without clearing history; the method
        // always returns true.
        AppUtils.logInfo("WebWithKeyPadFragment", "onTextUpdate: " + symbol);
        webContainer.getRefreshableView()
                .loadUrl(
                        String.format(Locale.getDefault(),
                                "javascript:updateSymbol('%1$s')", escapeJsString(symbol)));
        return true;
    }

    private static String escapeJsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.') {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the built URL from scratch and starts a new history.
        loadUrl2();
    }

    private void loadUrl2() {

        AppUtils.logInfo("WebWithKeyPadFragment", "Url loaded: " + url);
        // The clear is requested before the load so the finished page becomes the first history
        // entry.
        webClient.requestClearHistory();
        WebView w = webContainer.getRefreshableView();
        w.loadUrl(url);
    }

    @Override
    public void onRefresh(PullToRefreshBase<WebView> refreshView) {
        AppUtils.logInfo("WebWithKeyPadFragment", "onRefresh");
        // The current load is stopped and the pull indicator ended at once, so the spinner does
        // not wait for the reload.
        webContainer.getRefreshableView().stopLoading();
        webContainer.onRefreshComplete();
        webContainer.getRefreshableView().reload();
    }

    @Override
    protected Request createRequest(int id) {
        // No data request; all content comes from the WebView.
        return null;
    }

    @Override
    public void onClick(View clickedView) {
        // An overlay tap hides it and reloads; the popup buttons dismiss whichever dialog
        // progressDialog currently holds.
        switch (clickedView.getId()) {
            case R.id.layout_refresh:
                refreshLayout.setVisibility(View.GONE);
                webContainer.getRefreshableView().reload();
                break;
            case R.id.button_popup_confirm:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            case R.id.button_popup_cancel:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
        }
    }

    /**
     * Confirming the non-HK message puts the page's input back to the symbol last reported by the
     * keyboard target.
     */
    private void onPopupConfirmed(View clickedView) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        onKeywordChanged(WebKeyPadFragment.this.symbol);
    }

    @Override
    public void onDismiss() {
        onKeywordChanged(WebKeyPadFragment.this.symbol);
    }
}
