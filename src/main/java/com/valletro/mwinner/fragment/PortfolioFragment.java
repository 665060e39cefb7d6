/*
 * Shows a stock watchlist, either the selected portfolio (market mode) or the latest-search list
 * (home mode), filtered by a market tab, with a cloud-backup panel, a tab header and an optional
 * issuer banner web view above the rows. isEditable copies the mode's codes into getCodes2,
 * getCodesForMarket filters them by marketTab, and reloadData sends a request through
 * MainActivity. refreshItems then splits and sorts the raw items per market and posts
 * finishPreviewLoad, which inserts the banner, pushes the list to the adapter and hooks up quote
 * refresh. Whenever the shown list changes, bannerLoaded and issuerBannerView are cleared together
 * so the next maybeLoadBanner sets the banner up again. In market mode, horizontal swipes step
 * through the stored portfolios.
 */
package com.valletro.mwinner.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.util.Tokenizer;
import com.valletro.util.TokenizerFactory;

import com.google.common.collect.Lists;

import app.dialog.AddStockDialog;
import app.dialog.EditPortfolioDialog;
import app.dialog.PortfolioListDialog;
import app.flexible.ExpandableItemBase;
import app.flexible.FlexibleItemBase;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import app.highlow.AaCloudStatusPanel;
import app.highlow.BannerItem;
import app.highlow.WatchlistContainerItem;
import app.highlow.WatchlistTabHeaderItem;
import app.theme.WebViewPool;
import androidx.core.view.GestureDetectorCompat;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class PortfolioFragment extends WatchlistFragment {

    /**
     * Log tag for every log call here, including those in the static SwipeListener.
     */
    public static final String TAG = "t0";
    /**
     * Rebuilt on each onBindViews and placed above the base header items. reloadData locks it
     * while a request is in flight and finishPreviewLoad unlocks it.
     */
    private WatchlistTabHeaderItem tabBar;
    /**
     * Created once and kept across rebinds. Whether it is expanded changes the top offset computed
     * in updateHeaderOffset.
     */
    private AaCloudStatusPanel cloudPanel;
    /**
     * Selected market tab, read as in setPolling: 1 HK, 2 CN, 3 US, 4 Hot, anything else All. It
     * is saved per mode by applyMarketTab and drives the filtering, the banner and the empty-view
     * choice.
     */
    private int marketTab = 0;
    /**
     * Comes from activity.getWebView(pageType) in maybeLoadBanner. Setting it to null together
     * with bannerLoaded = false makes the next maybeLoadBanner fetch a fresh view.
     */
    private WebView issuerBannerView;
    /**
     * 1 in market mode and 0 in home mode, set in onViewCreated. It keys every MainActivity lookup
     * for banner content, open type and JS callback name.
     */
    private int pageType = 0;
    /**
     * Only assigned in market mode. handleTouch falls back to the base class while it is null.
     */
    private SwipeListener swipeListener;
    /**
     * Stops maybeLoadBanner from setting the banner up more than once until a reset clears it.
     */
    private boolean bannerLoaded = false;
    /**
     * Set when a banner link opens the in-app landing screen. The next onPause then keeps the
     * banner, so coming back from the landing page does not reload it.
     */
    private boolean bannerRedirected = false;
    /**
     * Client attached to the banner web view. It syncs cookies after each page load and intercepts
     * every link the banner opens.
     */
    private WebViewClient bannerClient = new WebViewClient() {
        // After each load, writes the web view's cookies into stored preferences, then calls the
        // page's callback with the current index code.
        public void onPageFinished(WebView view, String url) {
            final MainActivity activity;
            activity = (MainActivity) getActivity();
            if (activity == null) {
                return;
            }
            // Flushes pending cookie writes before they are read back through CookieManager.
            CookieSyncManager.getInstance().sync();
            CookieManager cookieManager = CookieManager.getInstance();
            String[] cookies;
            // Starts from the stored values and overwrites slot i only when the web view has a
            // cookie for cookieNames[i], so missing cookies keep their old value. The loop runs
            // over the stored array's length, so cookieNames needs at least that many entries.
            cookies = PreferenceStore.getCookies(activity);
            for (int i = 0; i < cookies.length; i++) {
                String data;
                data = cookieManager.getCookie(AppConstants.cookieNames[i]);
                if (data != null) {
                    cookies[i] = data;
                }
            }
            PreferenceStore.saveCookies(activity, cookies);
            // replaceAll takes a regular expression, so the dot matches any character before "HK".
            // For example, "00005.HK" becomes "00005", then "5": a JS number literal with a leading
            // 0 would be read as octal (00700 is 448), and the page takes the number, as in
            // WatchlistFragment2.
            String code = (findIndexCode().replaceAll(".HK", "")).replaceFirst("^0+(?=\\d)", "");
            // The code is written unquoted, so the page gets a number, e.g.
            // javascript:callback(5).
            view.loadUrl("javascript:" +
                    activity.getJsCallbackName(pageType) + "(" + code + ")");
            AppUtils.logMessage(TAG, "javascript:" + activity.getJsCallbackName(pageType) + "(" + code + ")");
        }

        // Each branch returns true, so the banner web view never navigates by itself. Links are
        // routed to a stock page, an external browser, a browser tab or the in-app landing screen.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppUtils.logMessage(TAG, "mWebViewClient shouldOverrideUrlLoading:" + url);
            String result = "";
            final MainActivity activity;
            final Uri uri = Uri.parse(url);
            activity = (MainActivity) getActivity();
            if (activity == null) {
                return true;
            }
            if (uri.getScheme() == null
                    || !uri.getScheme().equals("mwinner")) {
                try {
                    result = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }

                Tokenizer tokenizer = TokenizerFactory
                        .createAuto(result, "__");
                for (int i = 0, count = tokenizer.getLength(); i < count; i++) {
                    String token = tokenizer.nextToken();
                    if (token.startsWith("oadest=")) {
                        result = token.replaceFirst("oadest=", "");
                        break;
                    }
                }
                Uri urlAsUri = Uri.parse(result);
                // A wrapped mwinner destination is handled like a direct mwinner link, but it is
                // also reported as a banner click with the original URL.
                if (urlAsUri.getScheme() != null
                        && urlAsUri.getScheme().equals("mwinner")) {

                    // Report
                    activity.trackBannerClick(url);

                    // Handle behavior
                    int symbol = 1;
                    try {
                        symbol = Integer.parseInt(urlAsUri
                                .getQueryParameter("symbol"));
                    } catch (Exception e) {
                    }
                    AppUtils.logMessage(TAG, "issuer banner click symbol:"
                            + symbol);

                    // Records the source page and stock id in the chart setting and opens the
                    // stock. It then saves the portfolio, switches to the main tab for the
                    // symbol's market and remembers that tab as last_access_page.
                    ChartSetting setting = activity.getChartSetting();
                    setting.putExtra("from_page", getPage());
                    setting.putExtra("stock_id", "" + symbol);
                    PreferenceStore.saveStockIds(activity, setting);
                    AppUtils.openStockById(getActivity(), symbol);
                    PortfolioManager.getInstance().containsStockId(symbol);
                    PortfolioManager.getInstance().savePortfolio(PortfolioFragment.this.getContext());
                    int page = ((MainActivity)getActivity()).
                            getTabIndexForCode(StockCodes.getMarket("" + symbol));
                    ((MainActivity)getActivity()).openPage(page);
                    getSetting().putExtra("last_access_page", page);
                    return true;
                } else {
                    // The open type configured for this pageType picks the target. EXTERNAL starts
                    // an ACTION_VIEW intent in a new task, LANDING_CHROME opens a browser tab, and
                    // any other value shows the in-app full-screen page with the URL as its
                    // message.
                    if (activity.getOpenTypeForPage(pageType).equals("EXTERNAL")) {
                        // URLs that AppUtils.isOpenableUrl rejects go to the in-app full-screen
                        // page instead of an intent.
                        if (!AppUtils.isOpenableUrl(url)) {
                            Bundle arguments = new Bundle();
                            arguments.putString("message", url);

                            activity.showFullScreen
                                    (52,
                                            arguments, R.id.container_landing);
                            return true;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } else if(activity.getOpenTypeForPage(pageType).equals("LANDING_CHROME")) {
                        if (!AppUtils.isOpenableUrl(url)) {
                            Bundle arguments = new Bundle();
                            arguments.putString("message", url);

                            activity.showFullScreen
                                    (52,
                                            arguments, R.id.container_landing);
                            return true;
                        }
                        // The lambda runs when the browser tab cannot be opened and falls back to
                        // the same in-app page.
                        activity.getViewHelper().openLandingInChrome(activity, url, () -> {
                            Bundle arguments = new Bundle();
                            arguments.putString("message", url);

                            activity.showFullScreen
                                    (52,
                                            arguments, R.id.container_landing);
                            return null;
                        });
                    } else {
                        // Mark that the landing url was opened from the issuer banner
                        bannerRedirected = true;
                        Bundle arguments = new Bundle();
                        arguments.putString("message", url);

                        activity.showFullScreen
                                (52,
                                        arguments, R.id.container_landing);
                        return true;
                    }
                }
            } else {

                // Handle behavior
                int symbol = 1;
                try {
                    symbol = Integer
                            .parseInt(uri.getQueryParameter("symbol"));
                } catch (Exception e) {
                }
                AppUtils.logMessage(TAG, "issuer banner click symbol:"
                        + symbol);

                ChartSetting setting = activity.getChartSetting();
                setting.putExtra("from_page", getPage());
                setting.putExtra("stock_id", "" + symbol);
                PreferenceStore.saveStockIds(activity, setting);
                AppUtils.openStockById(getActivity(), symbol);
                PortfolioManager.getInstance().containsStockId(symbol);
                PortfolioManager.getInstance().savePortfolio(PortfolioFragment.this.getContext());
                int page = ((MainActivity)getActivity()).
                        getTabIndexForCode(StockCodes.getMarket("" + symbol));
                ((MainActivity)getActivity()).openPage(page);
                getSetting().putExtra("last_access_page", page);
            }

            return true;
        }

    };

    /**
     * Runs when EditPortfolioDialog closes. It reloads the list for the possibly edited portfolio
     * and resets the activity's ad and bottom state, as onPortfolioDialogDismiss does.
     */
    private void onEditDialogDismiss(DialogInterface dialog) {
        AppUtils.logInfo(TAG, "showEditDialog: onDismiss");
        resetContent();
        ((MainActivity) getActivity()).resetAdIntervalCount(3);
        ((MainActivity)getActivity()).resetBottomFlag();
    }

    /**
     * Acts only when the banner content is longer than 50 characters and the user lacks full
     * access. It queues the page title if it is an openable URL, the banner HTML if it is longer
     * than 10 characters, and any non-empty banner link. maybeLoadBanner calls it even when the
     * banner is configured invisible, so these entries are queued without showing the banner.
     */
    private void logIssuerBanner() {
        final MainActivity activity;
        activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        if (activity.getBannerContent(pageType).length() > 50 &&
                !activity.hasFullAccess()) {
            if (activity.getPageTitle(pageType) != null &&
                    AppUtils.isOpenableUrl(activity.getPageTitle(pageType))) {
                AppUtils.logMessage(TAG, "logIssuerBanner:" +
                        activity.getPageTitle(pageType));
                WebViewPool.getInstance(getContext()).enqueueUrl(activity.getPageTitle(pageType));

            }
            if (activity.getBannerHtml(pageType).length() > 10) {
                WebViewPool.getInstance(getContext()).enqueueHtml(activity.getBannerHtml(pageType));
            }
            if (activity.getBannerLink(pageType) != null && !activity.getBannerLink(pageType).equals("")) {
                activity.queueMessage(activity.getBannerLink(pageType));
            }
        }
    }

    /**
     * The tab number is stored under the "page" argument key.
     */
    public static PortfolioFragment newInstance(final int tab) {
        final PortfolioFragment instance;

        instance = new PortfolioFragment();

        final Bundle bundle;

        bundle = new Bundle();
        bundle.putInt("page", tab);

        instance.setArguments(bundle);

        return instance;
    }

    /**
     * Tab 2 sets the scroll helper to SH and tab 3 to US; tabs 0, 1 and 4 all use HK. Any other
     * value leaves the market unchanged but is still saved. The case bodies re-assign marketTab to
     * the same value.
     */
    private void applyMarketTab(boolean loadData) {
        switch (marketTab) {
            case 2:
                marketTab = 2;
                getScrollHelper().setMarket(StockCodes.Market.SH);
                break;
            case 3:
                marketTab = 3;
                getScrollHelper().setMarket(StockCodes.Market.US);
                break;
            case 1:
                marketTab = 1;
                getScrollHelper().setMarket(StockCodes.Market.HK);
                break;
            case 0:
                marketTab = 0;
                getScrollHelper().setMarket(StockCodes.Market.HK);
                break;
            case 4:
                marketTab = 4;
                getScrollHelper().setMarket(StockCodes.Market.HK);
                break;
            default:
                break;
        }

        // Each mode remembers its own last tab, which onBindViews reads back.
        if (isMarketMode()) {
            getSettingsHolder().getPortfolioStore().portfolioLastAccessTab = marketTab;
        } else {
            getSettingsHolder().getPortfolioStore().latestSearchLastAccessTab = marketTab;
        }
        getSettingsHolder().save(getActivity());

        // The reload is posted to the recycler view, so it runs after the current UI work.
        // onBindViews passes false because it is only restoring state.
        if (loadData) {
            getRecyclerView().post(this::reloadPreview);
        }
    }

    /**
     * Only outside home mode, and only when a portfolio is selected. Quote polling stops before
     * the add dialog opens, and its dismissal resets the content.
     */
    private void showDialogIfNeeded() {
        if (!isHomeMode() && getSettingsHolder().isPortfolioSelected()) {
            getQuoteRefresher().cancel();

            final AddStockDialog dialog = AddStockDialog.newInstance(
                    getSettingsHolder().getPortfolioStore().getSelectedPosition()
            );
            dialog.setOnDismissListener(this::onPortfolioDialogDismiss);
            dialog.show(getFragmentManager(), AddStockDialog.TAG);
        }
    }

    /**
     * Adds the cloud panel height (the taller header-container dimension when expanded) and 40dp
     * for the tab bar, so the empty view starts below both. For example, 40dp is 120px at density
     * 3.0.
     */
    private void updateHeaderOffset() {
        float topOffset = 0.0f;

        if (cloudPanel != null) {
            topOffset += getResources().getDimension(cloudPanel.isExpanded2() ?
                    R.dimen.aacloud_status_header_container_height :
                    R.dimen.aacloud_status_panel_height);
        }

        if (tabBar != null) {
            final float size = 40.0f;

            topOffset += TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    size,
                    getResources().getDisplayMetrics());
        }

        // Pull-to-refresh is turned off whenever the empty view is repositioned; the Hot tab
        // branch of handleEmptyList turns it back on afterwards.
        if (getEmptySubView() != null) {
            getEmptySubView().setTopOffset(topOffset);
            getSmartRefresh().setEnabled(false);
        }
    }

    /**
     * Touch listener that reports horizontal swipes.
     */
    public static class SwipeListener implements View.OnTouchListener {

        private final GestureDetectorCompat detector;

        public SwipeListener(final Context context) {
            detector = new GestureDetectorCompat(context, new SwipeGestureListener());
        }

        /**
         * handleTouch passes a null view; only the event is used.
         */
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {

            return detector.onTouchEvent(event);
        }

        /**
         * The fragment's market-mode anonymous subclass overrides this and onSwipeLeft. If this
         * base body runs, onFling's catch logs the exception.
         */
        public void onSwipeRight() {

            throw new NullPointerException();
        }

        public void onSwipeLeft() {

            throw new NullPointerException();
        }

        /**
         * Only flings matter. Every other callback ignores the gesture and returns false.
         */
        private final class SwipeGestureListener implements GestureDetector.OnGestureListener {

            public boolean onDown(final MotionEvent e) {

                return false;
            }

            /**
             * A fling counts as a swipe when it moves more horizontally than vertically, by over
             * 100 px, at over 100 px/s horizontally. For example, x going from 300 to 100 with y
             * changing 30 and velocityX -800 gives distanceX -200, so onSwipeLeft runs. Exceptions
             * are logged and the fling is reported as not handled.
             */
            public boolean onFling(final MotionEvent e1, final MotionEvent e2,
                    final float velocityX, final float velocityY) {

                try {
                    float distanceX = e2.getX() - e1.getX();
                    float distanceY = e2.getY() - e1.getY();

                    AppUtils.logInfo(TAG, "[onFling] distanceX=" + distanceX + " .distanceY=" + distanceY);
                    AppUtils.logInfo(TAG, "[onFling] velocityX=" + velocityX + " .velocityY=" + velocityY);
                    if (Math.abs(distanceX) > Math.abs(distanceY)
                            && Math.abs(distanceX) > 100
                            && Math.abs(velocityX) > 100) {
                        if (distanceX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        return true;
                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(TAG, e);
                }

                return false;
            }

            public void onLongPress(final MotionEvent e) {
            }

            public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
                    final float distanceX, final float distanceY) {

                return false;
            }

            public void onShowPress(final MotionEvent e) {
            }

            public boolean onSingleTapUp(final MotionEvent e) {

                return false;
            }
        }
    }

    /**
     * Runs on the UI thread, posted by refreshItems. It returns early once the fragment is
     * detached, because every later step needs the activity.
     */
    private void finishPreviewLoad(final boolean newRequest, final boolean refresh) {
        if (getActivity() == null || !isAdded() || isDetached()) {
            return;
        }

        stopRefreshing();
        refreshHeader();

        if (getScrollHelper() != null) {
            getScrollHelper().refresh();
        }
        if (getHkSection() != null) {
            // The banner is set up only for new requests, not for local refreshes.
            if (newRequest) {
                maybeLoadBanner();
            }

            if (issuerBannerView != null) {
                // Same page and tab rule as loadIssuerBanner: page 1, or page 2 with a valid
                // current portfolio, on the All or HK tab. An existing BannerItem gets the new web
                // view, because resets replace issuerBannerView, and the contains check keeps a
                // single banner row at index 0.
                if (getPage() == 1 ||
                        (getPage() == 2 &&
                                getSettingsHolder().isValidPortfolio(getSettingsHolder().getCurrentPortfolio()))) {
                    if (marketTab == 0 || marketTab == 1) {
                        if (getChartCallback() == null) {
                            setChartCallback(new BannerItem(getHkSection(), issuerBannerView));
                        } else {
                            getChartCallback().setWebView(issuerBannerView);
                        }
                        if (!getDisplayItems().contains(getChartCallback())) {
                            getDisplayItems().add(0, getChartCallback());
                        }
                    }
                }
            }

        }

        if (tabBar != null) {
            tabBar.setLocked(false);
        }

        // The adapter gets the list only after the banner row is inserted, so it appears in the
        // same update.
        getAdapter().updateDataSet(getDisplayItems());

        // The quote refresher is configured only on non-refresh loads and while it is not running,
        // so a live refresher keeps its current settings.
        if (!refresh && !getQuoteRefresher().isRunning()) {
            getQuoteRefresher().setFullAccess(((MainActivity)getActivity()).hasFullAccess());
            getQuoteRefresher().setCallback(getQuoteCallback());
        }

        if (newRequest) {
            scheduleChartQuery();
        }
    }

    /**
     * The empty view's add button goes through the tab bar's edit handler, which asks for a name
     * when no portfolio is selected.
     */
    private void onAddPortfolioClick(final View v) {
        if (tabBar != null && tabBar.getListener() != null) {
            tabBar.getListener().onEditClicked();
        }
    }


    /**
     * Shows the progress dialog before sending, and registers this fragment as the receiver of the
     * response. Nothing happens once detached.
     */
    private void startRequest(final Request request) {
        if (getActivity() == null) {
            return;
        }
        ((MainActivity) getActivity()).showProgressDialog();
        ((MainActivity) getActivity()).sendRequest(request, this);
    }

    /**
     * Prepares the local list first, then asks for fresh quotes.
     */
    private void reloadPreview() {
        setLoading(true);
        reloadData();
    }

    /**
     * Runs when AddStockDialog closes, so newly added codes are reloaded.
     */
    private void onPortfolioDialogDismiss(DialogInterface dialog) {
        resetContent();
        ((MainActivity) getActivity()).resetAdIntervalCount(3);
        ((MainActivity)getActivity()).resetBottomFlag();
    }

    /**
     * With a non-zero language setting and sort mode 1, inserts an extra string before the last
     * ")". For example, "Quotes (delayed)" becomes "Quotes (delayed" + extra + ")". The text is
     * expected to contain ")".
     */
    @Override
    protected String adjustTimestamp(String timestamp) {
        if (getSetting().getIntExtra("language", 0) != 0 &&
                getSortMode() == 1) {
            int i = timestamp.lastIndexOf(")");
            return timestamp.substring(0, i) +
                    getString(R.string.mix_portfolio_timestamp_desp_hk_extra) + timestamp.substring(i);
        }
        return super.adjustTimestamp(timestamp);
    }

    /**
     * Load banner.
     */
    public void loadIssuerBanner() {
        // Needs issuerBannerView set, as maybeLoadBanner does before calling this. chgstyle is 1
        // when AppUtils.colorSign is 1 and 2 otherwise. style follows marketType: 0→3, 1→4, 2→6,
        // 3→5, anything else→3. For example, banner URL b.html with no query, marketType 2 and
        // colorSign 0 loads b.html?style=6&chgstyle=2.
        AppUtils.logMessage(TAG, "loadIssuerBanner");
        if (getPage() != 1 &&
                (getPage() != 2 ||
                        !getSettingsHolder().isValidPortfolio(getSettingsHolder().getCurrentPortfolio()))) {
            return;
        }

        if (marketTab != 0 && marketTab != 1) {
            return;
        }

        final MainActivity activity;
        activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        if (activity.getBannerContent(pageType).length() > 50 &&
                !activity.hasFullAccess()) {
            int chgStyle = AppUtils.colorSign == 1 ? 1 : 2;
            int style = 3;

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
            final String bannerUrl;
            bannerUrl = activity.getBannerUrlForPage(pageType);
            String bannerUrlComplete;
            // Picks "&" or "?" depending on whether the URL already has a query.
            if (AppUtils.hasQueryParameters(bannerUrl)) {
                bannerUrlComplete = bannerUrl + "&";
            } else {
                bannerUrlComplete = bannerUrl + "?";
            }

            AppUtils.logMessage(TAG, "issuer banner url:"
                    + bannerUrlComplete);
            AppUtils.logMessage(TAG, "mWebViewIssuerBanner.getUrl():"
                    + issuerBannerView.getUrl());

            issuerBannerView.loadUrl(bannerUrlComplete +
                    "style=" + style + "&chgstyle="
                    + chgStyle);
            logIssuerBanner();
        }
    }

    /**
     * With a list selected, it drops the banner and reloads the codes, fetching only when the
     * current tab has any. Without one, it clears both item lists, and market mode also shows the
     * outer empty view and the default title. Either way the matching list is queued for cloud
     * backup.
     */
    protected void resetContent() {
        if (isMarketMode()) {
            if (getSettingsHolder().isPortfolioSelected()) {
                ((MainActivity)getActivity())
                        .setTitleText(getSettingsHolder().getCurrentPortfolio().name);
                bannerLoaded = false;
                issuerBannerView = null;
                if (isEditable()) {
                    reloadData();
                }
            } else {
                ((MainActivity)getActivity()).setTitleText(getString(
                        R.string.page_title_my_portfolio
                ));
                getRawItems().clear();
                getDisplayItems().clear();
                getAdapter().updateDataSet(getDisplayItems());

                getEmptyView().setVisibility(View.VISIBLE);
            }
            ((MainActivity) getActivity()).autoBackupToCloud("ALL-P");
        } else {
            if (getSettingsHolder().isLatestSearchSelected()) {
                bannerLoaded = false;
                issuerBannerView = null;
                if (isEditable()) {
                    reloadData();
                }
            } else {
                getRawItems().clear();
                getDisplayItems().clear();
                getAdapter().updateDataSet(getDisplayItems());
            }
            ((MainActivity) getActivity()).autoBackupToCloud("ALL-LS");
        }
    }

    /**
     * Both inserts go to index 0, so the order ends up cloud panel, tab bar, then the base
     * headers.
     */
    @Override
    protected List<AbstractFlexibleItem> buildHeaderItems() {
        List<AbstractFlexibleItem> headerItems = super.buildHeaderItems();
        if (tabBar != null) {
            headerItems.add(0, tabBar);
        }
        headerItems.add(0, cloudPanel);
        return headerItems;
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        return swipeListener != null ? swipeListener.onTouch(null, event) :
                super.handleTouch(event);
    }

    /**
     * Despite its name, this refreshes state: it stops polling, refills getCodes2 from the current
     * portfolio or the latest search, rebuilds sections and prepares the list. It returns whether
     * the current tab has any codes; callers then decide on reloadData. When no list is selected
     * for the mode, getCodes2 stays empty.
     */
    @Override
    protected boolean isEditable() {
        getQuoteRefresher().cancel();
        getCodes2().clear();
        if (isMarketMode() && getSettingsHolder().isPortfolioSelected()) {
            getCodes2().addAll(getSettingsHolder().getCurrentPortfolio().codes);
        } else if (isHomeMode() && getSettingsHolder().isLatestSearchSelected()) {
            getCodes2().addAll(getSettingsHolder().getLatestSearch().codes);
        }
        AppUtils.logMessage(TAG, "[loadCodeList] mCodes=" + getCodes2());

        buildSectionItems(false);
        setLoading(true);

        return !getCodesForMarket().isEmpty();
    }

    /**
     * Tab 0 uses the base buildSections; tabs 1 to 3 keep only container items whose market is HK,
     * CN or US, ignoring case. Tab 4 leaves the display list empty. Items without a market are
     * dropped on tabs 1 to 3.
     */
    @Override
    protected void refreshItems(boolean newRequest, boolean isPreview) {
        AppUtils.logMessage(TAG, "[filteringAndSorting] newRequest="
                + newRequest + " ,isPreview=" + isPreview);

        // clear and resort items
        getDisplayItems().clear();
        List<AbstractFlexibleItem> cnItems = Lists.newArrayList();
        List<AbstractFlexibleItem> usItems = Lists.newArrayList();
        List<AbstractFlexibleItem> hkItems = Lists.newArrayList();
        List<AbstractFlexibleItem> delayedHkItems = null;

        switch (marketTab) {
            case 0:
                buildSections();
                break;
            case 3:
                for (AbstractFlexibleItem item : getRawItems()) {
                    String jsonMarket = null;
                    String market = null;
                    if (item instanceof WatchlistContainerItem) {
                        jsonMarket = ((WatchlistContainerItem) item).getMarket();
                    }
                    market = jsonMarket;
                    if (market != null && "US".equalsIgnoreCase(market)) {
                        usItems.add(item);
                    }
                }
                sortList(usItems);
                getDisplayItems().addAll(usItems);
                updateUsTimestamp(usItems);

                break;
            case 2:
                for (AbstractFlexibleItem item : getRawItems()) {
                    String jsonMarket = null;
                    String market = null;
                    if (item instanceof WatchlistContainerItem) {
                        jsonMarket = ((WatchlistContainerItem) item).getMarket();
                    }
                    market = jsonMarket;
                    if (market != null && "CN".equalsIgnoreCase(market)) {
                        WatchlistContainerItem container = ((WatchlistContainerItem) item);
                        boolean delay = container.getStock()
                                .getBooleanExtra("is_delay", false);
                        container.setSession(getCnSection());
                        cnItems.add(item);
                    }
                }
                sortList(cnItems);
                getDisplayItems().addAll(cnItems);
                updateCnTimestamp(cnItems);
                break;
            case 1:
                // Delayed HK quotes get their own group only with sort mode 1 and the separation
                // flag on. For example, with three HK items of which one is delayed, two are
                // sorted first under the HK timestamp and the delayed one follows. Otherwise every
                // HK item goes into one group.
                if (getSortMode() == 1 && getSettingsHolder().getPortfolioStore().shouldSeparateRTDelayQuote) {
                    delayedHkItems = Lists.newArrayList();
                }
                for (AbstractFlexibleItem item : getRawItems()) {
                    String jsonMarket = null;
                    String market = null;
                    if (item instanceof WatchlistContainerItem) {
                        jsonMarket = ((WatchlistContainerItem) item).getMarket();
                    }
                    market = jsonMarket;
                    if (market != null && "HK".equalsIgnoreCase(market)) {
                        // ETF ratios are keyed by the stock's code parsed as an int and stored on
                        // the stock under etfs_l_i_ratio.
                        if (getEtfRatioMap() != null) {
                            WatchlistContainerItem container = ((WatchlistContainerItem) item);
                            int code = AppUtils.parseIntSafe(container.getStock()
                                    .getStringExtra("code"));
                            if (getEtfRatioMap().containsKey(code)) {
                                container.getStock().putExtra
                                        ("etfs_l_i_ratio",
                                                (Serializable) getEtfRatioMap().get(code));
                            }
                        }
                        WatchlistContainerItem container = ((WatchlistContainerItem) item);
                        boolean delay = container.getStock()
                                .getBooleanExtra("is_delay", false);
                        if (delay && delayedHkItems != null) {
                            // Delayed rows are given the US section session rather than the HK
                            // one.
                            container.setSession(getUsSection());
                            delayedHkItems.add(item);
                        } else {
                            container.setSession(getHkSection());
                            hkItems.add(item);
                        }
                    }
                }
                sortList(hkItems);
                getDisplayItems().addAll(hkItems);
                updateHkTimestamp(hkItems);
                if (delayedHkItems != null && !delayedHkItems.isEmpty()) {
                    sortList(delayedHkItems);
                    getDisplayItems().addAll(delayedHkItems);
                }
                break;
            case 4:
                break;
        }

        // Posted so the display list is applied on the UI thread after this pass.
        getRecyclerView().post(() ->
                finishPreviewLoad(newRequest, isPreview));
    }

    /**
     * Pull-to-refresh starts disabled; handleEmptyList re-enables it when there are codes. The
     * true path first checks that a list exists for the mode, since && binds tighter than ||. That
     * path ends after refreshItems(true, true), or with an empty list; the false path only resets
     * loading when codes exist.
     */
    @Override
    protected void setLoading(boolean loadFromOffset) {
        AppUtils.logMessage(TAG, "[loadPreview] showDirectly=" + loadFromOffset);
        getSmartRefresh().setEnabled(false);
        boolean isEmptyList = false;
        if (loadFromOffset) {
            // Without a selected list, only market mode shows the outer empty view; home mode just
            // shows an empty list.
            if (isMarketMode() && !getSettingsHolder().isPortfolioSelected() ||
                    !isMarketMode() && !getSettingsHolder().isLatestSearchSelected()) {
                stopRefreshing();
                getDisplayItems().clear();
                getAdapter().updateDataSet(getDisplayItems());
                if (isMarketMode()) {
                    AppUtils.logMessage(TAG, "[loadPreview] no list found, show outter empty view");
                    getEmptyView().setVisibility(View.VISIBLE);
                }
                return;
            } else {
                if (isMarketMode()) {
                    getEmptyView().setVisibility(View.GONE);
                }
                isEmptyList = handleEmptyList();
                if (isEmptyList) {
                    getDisplayItems().clear();
                    getAdapter().updateDataSet(getDisplayItems());
                    stopRefreshing();
                    AppUtils.logMessage(TAG, "[loadPreview] no item found, show inner empty view");
                    return;
                }
            }
        }

        // handleEmptyList runs again after the raw list is rebuilt. On a non-empty list it also
        // calls resetLoading.
        rebuildRawList();
        List<String> codes = getCodesForMarket();
        if (loadFromOffset) {
            isEmptyList = handleEmptyList();
            if (!isEmptyList) {
                refreshItems(true, true);
            } else {
                getDisplayItems().clear();
                getAdapter().updateDataSet(getDisplayItems());
            }
            AppUtils.logDebug(TAG, "[loadPreview] finished setting up models.");
            return;
        }
        if (!codes.isEmpty()) {
            resetLoading();
        }
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // Only set when arguments exist; otherwise pageType stays 0.
        if (getArguments() != null) {
            if (isMarketMode()) {
                pageType = 1;
            } else if (isHomeMode()) {
                pageType = 0;
            }
        }
    }

    // sub item
    @Override
    protected void onSubItemClick(View view) {
        showDialogIfNeeded();
    }

    // stock item
    @Override
    protected void onStockClick(Stock stock) {
        final String fullCode = StockCodes
                .toFullCode(stock.getStringExtra("code"));
        List<String> codes;
        if (isMarketMode()) {
            codes = getSettingsHolder().getCurrentPortfolio().codes;
        } else {
            codes = getSettingsHolder().getLatestSearch().codes;
        }
        int itemIndex = -1;
        for (int i = 0, count = codes.size(); i < count; i++) {
            String searchedCode = codes.get(i);
            if (fullCode.equals(searchedCode)) {
                itemIndex = i;
                break;
            }
        }
        if (isMarketMode()) {
            getSettingsHolder().getCurrentPortfolio().codes.remove(itemIndex);
        } else {
            getSettingsHolder().getLatestSearch().codes.remove(itemIndex);
        }
        getSettingsHolder().save(getContext());
        if (isEditable()) {
            reloadData();
        }
    }

    /**
     * Drops the banner so the next load attaches a fresh web view.
     */
    @Override
    protected void syncZoomState() {
        bannerLoaded = false;
        issuerBannerView = null;
    }

    @Override
    public void onEventClick(int eventId, View v) {
        // Event 75 reloads the content; all other events go to the base class.
        if (eventId == 75) {
            resetContent();
        } else {
            super.onEventClick(eventId, v);
        }
    }

    @Override
    protected void onBindViews(View view) {
        // The panel survives rebinds, but its login state and user id, empty when logged out, are
        // refreshed on every bind.
        if (cloudPanel == null) {
            cloudPanel = new AaCloudStatusPanel(new AaCloudStatusPanel.StatusListener() {
                @Override
                public void onInfoClick() {
                    // The info dialog's button dismisses it through the shared progressDialog
                    // field.
                    progressDialog = AppUtils.createInfoDialog(
                            getActivity(),
                            getString(R.string.setting_aa_cloud_backup_info_title),
                            AppUtils.InfoDialogType.AACLOUD,
                            null,
                            null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                            });
                    progressDialog.show();
                }

                @Override
                public void onFooterExpand() {
                    updateHeaderOffset();
                }

                @Override
                public void onRestoreClick() {
                    // Restore and backup open the same full-screen page and differ only in the
                    // type value, 200 or 100.
                    final Bundle arguments = new Bundle();
                    arguments.putInt("type", 200);
                    arguments.putInt("page", getPage());

                    ((MainActivity)getActivity()).
                            showFullScreen(102,
                                    arguments, R.id.container_surface_2);
                }

                @Override
                public void onBackupClick() {
                    final Bundle arguments = new Bundle();
                    arguments.putInt("type", 100);
                    arguments.putInt("page", getPage());

                    ((MainActivity)getActivity()).
                            showFullScreen(102,
                                    arguments, R.id.container_surface_2);
                }

                @Override
                public void onHeaderCollapse() {
                    updateHeaderOffset();
                }
            });
        }
        final String userId;
        userId = ((MainActivity) getActivity()).getCurrentUser() == null ? ""
                : ((MainActivity) getActivity()).getCurrentUser()
                .getStringExtra("user_id");
        cloudPanel.setLoginState(((MainActivity) getActivity()).isLoggedIn(), userId);
        tabBar = new WatchlistTabHeaderItem(new WatchlistTabHeaderItem.WatchlistTabListener() {
            @Override
            public void onTabSelected(int position) {
                // Switching tabs saves the choice and posts a reload.
                marketTab = position;
                applyMarketTab(true);
            }

            @Override
            public void onEditClicked() {
                // Editing only exists in market mode. Polling stops before any dialog opens.
                if (isHomeMode()) {
                    return;
                }

                getQuoteRefresher().cancel();
                if (!getSettingsHolder().isPortfolioSelected()) {
                    AppUtils.showInputDialog(
                            getActivity(),
                            getString(R.string.portfolio_add_portfolio),
                            getString(R.string.my_portfolio_pls_enter_portfolio_name),
                            getString(R.string.confirm),
                            getString(R.string.cancel),
                            this::onPortfolioNameEntered
                    ).show();
                } else {
                    PortfolioListDialog listDialog = new PortfolioListDialog();
                    listDialog.setDismissListener(this::onPortfolioListDismissed);
                    listDialog.show(getFragmentManager(), PortfolioListDialog.TAG);
                }
            }

            // onSortChanged returns early unless a portfolio is selected afterwards; if one is, it
            // opens the edit dialog.
            private void onPortfolioNameEntered(String name) {
                getSettingsHolder().getPortfolioStore().addPortfolioByName(name);
                getSettingsHolder().save(getContext());
                onSortChanged();
            }

            private void onPortfolioListDismissed(DialogInterface dialog) {
                // After choosing from the list, it resets the banner and reloads for the newly
                // selected portfolio, or shows the empty view if none is selected. Home mode just
                // reloads.
                if (isMarketMode()) {
                    if (getSettingsHolder().isPortfolioSelected()) {
                        bannerLoaded = false;
                        issuerBannerView = null;

                        ((MainActivity) getActivity()).setTitleText(getSettingsHolder().getCurrentPortfolio().name);
                        if (isEditable()) {
                            reloadData();
                        }
                        setEmptyVisibility(View.GONE);
                    } else {
                        ((MainActivity) getActivity()).setTitleText(
                                getString(R.string.page_title_my_portfolio)
                        );
                        setEmptyVisibility(View.VISIBLE);
                    }
                } else {
                    ((MainActivity) getActivity()).setTitleText(getString(R.string.mix_latest_search));
                    if (isEditable()) {
                        reloadData();
                    }
                }
            }
        });
        // The edit control is shown only in market mode.
        tabBar.setEditVisible(isMarketMode());
        super.onBindViews(view);

        if (isMarketMode()) {
            ((MainActivity) getActivity()).setTitleText(getSettingsHolder().isPortfolioSelected() ?
                    getSettingsHolder().getCurrentPortfolio().name :
                    getString(R.string.page_title_my_portfolio));
        } else {
            ((MainActivity) getActivity()).updateFragmentTitle(getString(R.string.mix_latest_search));
        }

        getEmptyView().findViewById(R.id.layout_empty_view_add_portfolio)
                .setOnClickListener(this::onAddPortfolioClick);

        // Restores this mode's last tab, then applies it without loading; the load comes from the
        // normal view setup.
        marketTab =
                isMarketMode() ?
                        getSettingsHolder().getPortfolioStore().portfolioLastAccessTab :
                        getSettingsHolder().getPortfolioStore().latestSearchLastAccessTab;
        tabBar.setSelectedTab(marketTab);
        applyMarketTab(false);

        if (isMarketMode()) {
            // Swiping right selects the previous portfolio and swiping left the next one, within
            // bounds. For example, with three portfolios at position 2, a left swipe does nothing
            // and a right swipe selects position 1. Each change saves, resets the banner and
            // reloads.
            swipeListener = new SwipeListener(getActivity()) {
                @Override
                public void onSwipeRight() {
                    AppUtils.logInfo(TAG, "[onSwipeRight]");
                    if (getSettingsHolder().isPortfolioSelected()) {
                        int position = getSettingsHolder().getPortfolioStore().getSelectedPosition();
                        if (position > 0) {
                            getQuoteRefresher().cancel();
                            getSettingsHolder().getPortfolioStore().setSelectedPosition(position - 1);
                            getSettingsHolder().save(getActivity());

                            bannerLoaded = false;
                            issuerBannerView = null;
                            ((MainActivity) getActivity()).setTitleText(getSettingsHolder().getCurrentPortfolio().name);
                            if (isEditable()) {
                                reloadData();
                            }
                            setEmptyVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onSwipeLeft() {
                    AppUtils.logInfo(TAG, "[onSwipeLeft]");
                    if (getSettingsHolder().isPortfolioSelected()) {
                        int position = getSettingsHolder().getPortfolioStore().getSelectedPosition();
                        if (position < getSettingsHolder().getPortfolioStore().portfolios.size() - 1) {
                            getQuoteRefresher().cancel();
                            getSettingsHolder().getPortfolioStore().setSelectedPosition(position + 1);
                            getSettingsHolder().save(getActivity());

                            bannerLoaded = false;
                            issuerBannerView = null;
                            ((MainActivity) getActivity()).setTitleText(getSettingsHolder().getCurrentPortfolio().name);
                            if (isEditable()) {
                                reloadData();
                            }
                            setEmptyVisibility(View.GONE);
                        }
                    }
                }
            };
        }
    }

    @Override
    protected void reloadData() {
        // Stops polling and has the chart controller resend its requests before any new quote
        // request.
        if (!handles(null)) {
            return;
        }

        getQuoteRefresher().cancel();
        if (getChartController() != null) {
            getChartController().resendRequests();
        }

        ArrayList<String> codes = getCodesForMarket();
        // With no codes for the tab, nothing is sent and the tabs are not locked.
        if (!codes.isEmpty()) {

            // Lock tabs
            if (tabBar != null) {
                // Tabs stay locked until finishPreviewLoad, so switching markets cannot interleave
                // with this response.
                tabBar.setLocked(true);
            }

            Request request = getRequest(0);
            request.putExtra("code_list", codes);
            request.putExtra("language", getSetting().getIntExtra("language", 0));
            // HK quality follows getSortMode (0, 1 or 2), while US and CN are fixed at 1. The
            // generic quality extra is removed so only these per-market values are sent.
            request.putExtra("hk_quality", getSortMode());
            request.putExtra("us_quality", 1);
            request.putExtra("cn_quality", 1);
            request.removeExtra("quality");
            request.putExtra("is_update", false);
            // Posted to the UI thread because startRequest shows a dialog.
            getActivity().runOnUiThread(() -> startRequest(request));
        }
    }

    @Override
    protected int getMarketType() {
        // Tab 3 gives 6, tab 2 gives 5, and every other tab gives 0.
        return marketTab == 3 ? 6 :
                marketTab == 2 ? 5 :
                0;
    }

    @Override
    protected void onSortChanged() {
        // Returns early when the mode has no list to edit.
        if (isMarketMode() && !getSettingsHolder().isPortfolioSelected()) {
            return;
        }
        if (isHomeMode() && !getSettingsHolder().isLatestSearchSelected()) {
            return;
        }

        ((MainActivity) getActivity()).setCurrentPageType(pageType);

        getQuoteRefresher().cancel();
        // In home mode, -999 is passed instead of a portfolio position.
        EditPortfolioDialog editDialog = EditPortfolioDialog.newInstance(
                isMarketMode() ? getSettingsHolder().getPortfolioStore().getSelectedPosition() : -999
        );
        editDialog.setOnDismissListener(this::onEditDialogDismiss);
        editDialog.show(getFragmentManager(), EditPortfolioDialog.TAG);
        ((MainActivity) getActivity()).markStopRequested();
    }

    @Override
    protected int getTimestampDesp() {
        return isHomeMode() ? R.string.mix_portfolio_timestamp_desp_realtime_bmp_20 : R.string.mix_portfolio_timestamp_desp_realtime_bmp_1_20;
    }

    /**
     * Full access gives 0. Otherwise home mode, or the first portfolio with real_time_portfolio at
     * its default of 2, gives 1; everything else gives 2. For example, a user without full access
     * on portfolio position 1 gets 2. With no activity the result is 1.
     */
    @Override
    protected int getSortMode() {
        if (getActivity() == null) {
            return 1;
        }
        boolean fullAccess = ((MainActivity) getActivity()).hasFullAccess();
        boolean isRealtimeSetting = getSetting().getIntExtra("real_time_portfolio", 2) == 2;
        boolean isFirstEmptyPortfolio =
                isHomeMode() || getSettingsHolder().getPortfolioStore().getSelectedPosition() == 0 && isRealtimeSetting;
        if (fullAccess) {
            return 0;
        } else if (isFirstEmptyPortfolio) {
            return 1;
        }
        return 2;
    }

    /**
     * Builds a tracking event from the base URL plus a suffix for mode and polling style. In
     * market mode the label is portfolio number and tab; in home mode it is the tab alone. For
     * example, market mode, not fixed, portfolio index 1 on tab 2 sends myportfolio_more with
     * label 2_CN.
     */
    @Override
    protected void setPolling(boolean fixedPolling) {
        MainActivity activity;
        activity = (MainActivity) getActivity();
        String strEvent = "";
        Intent setting = activity.getSetting();
        int lang = setting.getIntExtra("language", 0);
        strEvent = activity.getBaseUrl(activity.hasFullAccess(), lang);

        int portfolioNumber = 0;
        try {
            // indexOf gives -1 when the current portfolio is not in the list, which yields "more"
            // and label prefix 0.
            portfolioNumber = getSettingsHolder().getPortfolioStore().portfolios.indexOf(getSettingsHolder().getCurrentPortfolio());
        } catch (Exception e) {
            // swallow
        }

        if (isHomeMode()) {
            if (fixedPolling) {
                strEvent += "recent_scroll";
            } else {
                strEvent += "recent";
            }
        } else if (isMarketMode()) {
            if (fixedPolling) {
                strEvent += "myportfolio_scroll";
            } else {
                strEvent += "myportfolio_" +
                        (portfolioNumber == 0 ? "1" : "more");
            }
        }
        String tabName = marketTab == 1 ? "HK" :
                marketTab == 2 ? "CN" :
                marketTab == 3 ? "US" :
                marketTab == 4 ? "Hot" : "All";
        activity.trackEvent(strEvent, isMarketMode() ? ((portfolioNumber + 1) + "_" + tabName) : tabName);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Keeps the banner only for the pause caused by a banner redirect. The flag is cleared on
        // every pause, so the next pause resets the banner.
        if (!bannerRedirected) {
            bannerLoaded = false;
            issuerBannerView = null;
        }
        bannerRedirected = false;
        MainActivity activity;
        activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        // Tells the activity which page type was last shown.
        activity.setCurrentPageType(pageType);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume queues a cloud backup of the list for this mode.
        if (isMarketMode()) {
            ((MainActivity) getActivity()).autoBackupToCloud("ALL-P");
        } else if (isHomeMode()) {
            ((MainActivity) getActivity()).autoBackupToCloud("ALL-LS");
        }
    }

    /**
     * Empty banner content marks the banner as loaded so it is not checked again. Content of 1 to
     * 50 characters, landscape orientation, or an index code of "0" leaves bannerLoaded false, so
     * each new request checks again.
     */
    public void maybeLoadBanner() {
        final MainActivity activity = (MainActivity) getActivity();
        if (activity == null || activity.hasFullAccess() || bannerLoaded) {
            return;
        }
        if (activity.getBannerContent(pageType).length() == 0) {
            bannerLoaded = true;
            return;
        }
        if (activity.getBannerContent(pageType).length() > 50 &&
                !activity.hasFullAccess() &&
                (activity.getResources().getConfiguration().orientation !=
                        Configuration.ORIENTATION_LANDSCAPE) &&
                !findIndexCode().equals("0")) {

            // An INVISIBLE banner is only logged and is marked loaded without a web view.
            if ("INVISIBLE".equals(activity.getBannerVisibility(pageType))) {
                logIssuerBanner();
                bannerLoaded = true;
                return;
            }
            // The client must be attached before loading so page-finish and link handling apply to
            // this view.
            issuerBannerView = activity.getWebView(pageType);
            issuerBannerView.setWebViewClient(bannerClient);
            loadIssuerBanner();
            bannerLoaded = true;
        }
    }

    /**
     * Returns true when the tab has no codes. Home mode just clears the list and resets the
     * footer. Market mode positions the tab's empty view, and the Hot tab, or any unknown tab,
     * turns pull-to-refresh back on. With codes, refresh is enabled and loading is reset.
     */
    protected boolean handleEmptyList() {
        if (getCodesForMarket().isEmpty()) {
            AppUtils.logInfo(TAG, "[handleEmptyList] found empty list... showing empty view");
            getSmartRefresh().setEnabled(false);
            if (isHomeMode()) {
                getDisplayItems().clear();
                getFooterInfo().reset();
                getAdapter().updateDataSet(getDisplayItems());

                return true;
            }
            updateHeaderOffset();
            switch (marketTab) {
                case 0:
                    getEmptySubView().showAllEmpty();
                    break;
                case 1:
                    getEmptySubView().showHkEmpty();
                    break;
                case 2:
                    getEmptySubView().showCnEmpty();
                    break;
                case 3:
                    getEmptySubView().showUsEmpty();
                    break;
                default:
                    getEmptySubView().showHotEmpty();
                    getSmartRefresh().setEnabled(true);
                    break;
            }
            return true;
        } else {
            AppUtils.logInfo(TAG, "[handleEmptyList] found list... removing empty view");

            getSmartRefresh().setEnabled(true);
            resetLoading();
            return false;
        }
    }

    /**
     * Tab 0 returns getCodes2() as is. Other tabs build a new list in the original order: HK codes
     * for tab 1, SZ and SH for tab 2, US for tab 3. Tab 4 always gets an empty list, since no case
     * adds codes for it.
     */
    private ArrayList<String> getCodesForMarket() {

        if (marketTab != 0) {
            final ArrayList<String> result;
            result = Lists.newArrayList();

            for (final String code : getCodes2()) {
                final StockCodes.Market market = StockCodes.getMarket(code);
                switch (market) {
                    case HK:
                        if (marketTab == 1) {
                            result.add(code);
                        }
                        break;
                    case SZ:
                    case SH:
                        if (marketTab == 2) {
                            result.add(code);
                        }
                        break;
                    case US:
                        if (marketTab == 3) {
                            result.add(code);
                        }
                        break;
                    default:
                        break;
                }
            }
            return result;
        } else {
            return getCodes2();
        }
    }
}
