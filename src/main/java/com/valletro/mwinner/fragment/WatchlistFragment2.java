package com.valletro.mwinner.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;
import app.adapter.EditStockAdapter;
import app.adapter.ExpandableWrapperAdapter;
import app.adapter.PopupListAdapter;
import app.adapter.SectionedListAdapter;
import app.adapter.StockListAdapter;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.CodeListLoader;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.view.BounceListView;
import com.valletro.mwinner.view.TouchInterceptor;
import com.valletro.util.Tokenizer;
import com.valletro.util.TokenizerFactory;
import controller.ChartController;
import model.WatchlistData;
import app.dialog.input.StockInputFragment;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import app.bubble.SortableEntry;
import app.bubble.WatchlistPopupMenu;
import com.valletro.mwinner.util.QuoteManager;
import com.google.common.collect.Lists;
import android.content.res.Configuration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import app.model2.DataField;
import com.valletro.dzh.R;
import com.google.common.base.Splitter;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.TypedValue;
import kotlin.Unit;
import java.util.Collection;
import java.util.Collections;
import sort.StockComparator;
import android.view.Gravity;
import app.adapter.ExpandableStockAdapter;
import app.adapter.LatestSearchStockAdapter;
import app.channel.cache.ChannelCache;
import app.theme.ThemeResourceSets;
import trading.BottomBar;
import com.valletro.mwinner.MWinnerApplication;
import com.valletro.mwinner.util.AppExtensionsKt;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import app.dialog.OptionDialogFragment;
import app.dialog.PortfolioOptionDialog;
import app.dialog.Top20Dialog;
import java.util.Arrays;
import view.AbstractManagedView;
import trading.ui.BrokerSelectionDialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Response;
import app.common.LogonConfig;
import androidx.core.content.ContextCompat;
import java.util.Date;

public class WatchlistFragment2 extends BaseDataFragment implements AdapterView.OnItemClickListener, ExpandableWrapperAdapter.ExpandListener, View.OnClickListener,
        AbsListView.OnScrollListener, StockInputFragment.SelectionListener, TouchInterceptor.DragListener,
        AdapterView.OnItemLongClickListener {

    private ArrayList<String> labelList;
    private StockListAdapter stockListAdapter;
    private TouchInterceptor touchInterceptor;
    private ArrayList<Object> sectionItems;
    private ArrayList<Object> filteredItems;
    /**
     * Rows in the order the last response or saved search gave them, before any sort. The reorder
     * list's EditStockAdapter, the exchange-rate footer and the news-code collection read this
     * list, while displayedStocks holds the copy the main list shows.
     */
    private ArrayList<Stock> stockList;
    private View bannerView;
    private ArrayList<Stock> displayStocks;
    private View bannerContainer;
    private QuoteManager quoteManager;
    /**
     * Created anew in onDataRefresh and released both there and in onDestroyView. Landscape
     * scrolling and row expansion query chart data through it, and the callers that use it return
     * early while it is null.
     */
    private ChartController chartController;
    private HorizontalScrollView tabScrollView;
    private View headerLayout;
    /**
     * Tab views of the US sector strip; requestUsMostActiveSector marks the one at the chosen
     * position and skips the loop while this is null.
     */
    private View[] tabViews;
    private View footerLayout;
    private CodeListLoader codeListLoader;
    private View emptyView;
    private View loadingView;
    private View toolbarView;
    private View sortView;
    private View filterView;
    private ImageButton alertButton;
    private TextView titleText;
    private TextView subtitleText;
    /**
     * Found only when the activity's page count is not 2; showHintPopup does nothing while it is
     * null.
     */
    private View hintView;
    private Setting setting;
    private LinearLayout tabLayout;
    private Bundle savedState;
    private View bottomBar;
    /**
     * Chooses this screen's behaviour in almost every method. onRestoreState reads it from the
     * first page-stack entry, and setPage changes it when switching between the top-active pages.
     */
    private int pageType;
    private PopupListAdapter popupAdapter;
    private int[] typeIds;
    private ArrayList<String> popupItems;
    private int[] marketIdList;
    /**
     * List inside the popup body (contentView, or ahContentView on pages 78, 87, 107 and 108). It
     * shows sortAdapter's entries and reports taps to onItemClick, which tells it apart from the
     * main list by its PopupListAdapter.
     */
    private ListView listView;
    /**
     * Map from category key to that category's entries, loaded from the data master in
     * onDataRefresh; parseCodeIds reads a category's stock codes from it.
     */
    private Map<CharSequence, Object> constituentsMap;
    private Button cancelButton;
    /**
     * Categories that have a list in constituentsMap, in the map's key order. Each label is the
     * map key used to find codes, and on page 26 that label is also the numeric market id sent in
     * the request.
     */
    private List<SortableEntry> constituentCategories;
    private Button confirmButton;
    private WatchlistData watchlistData;
    private Button actionButton;
    private Button modifyButton;
    /**
     * Names shown in the data-type chooser; entry i describes the column mode columnIndexes[i].
     */
    private CharSequence[] dataTypeLabels;
    private ArrayList<Pair<Integer, String>> sortOptions;
    /**
     * Saved data-type position; index 0 is the chosen position into columnIndexes. onResume and
     * updateColumnHeaders reload it from settings.
     */
    private int[] dataTypeIndexes;
    /**
     * Popup body holding the four tab buttons and the list. Event 14 shows it, and
     * updateTabSelection highlights the tab at categoryIndexes[0].
     */
    private View contentView;
    /**
     * Tells onItemClick which chooser the popup list belongs to: 0 category, 1 data type, 2 top-20
     * or top-active sort, 3 52-week type, 4 warrant type, 5 CBBC type, 6 related code, 7
     * leveraged/inverse ETF filter, 8 US sector.
     */
    private int filterMode;
    private Button deleteButton;
    private String[] typeNames;
    private Button dataTypeButton;
    private View nameColumn;
    private Button buyButton;
    private View codeColumn;
    private Button codeButton;
    private View priceColumn;
    private WatchlistPopupMenu contextMenu;
    private View changeColumn;
    private View priceBarView;
    private TextView nameText;
    private int scrollPosition;
    private TextView codeText;
    /**
     * True when the activity's page count differs from the one seen in the previous onViewCreated;
     * it forces the row adapter to be rebuilt.
     */
    private boolean isEditing;
    private TextView priceText;
    private boolean isSorting;
    private TextView changeText;
    private TextView priceLabel;
    private TextView changeLabel;
    private int firstVisibleItem;
    private TextView volumeText;
    private int visibleItemCount;
    private TextView turnoverText;
    private int totalItemCount;
    private TextView countText;
    private TextView detailText;
    private Button allTabButton;
    private WebView topBannerView;
    private View headerView;
    private WebView bottomBannerView;
    private SectionedListAdapter<Stock, Object> stockAdapter2;
    private List<Stock> stocks;
    private boolean isRestored = false;
    private SparseArray<Stock> stockMap = new SparseArray<>();
    private boolean isDragging = false;
    /**
     * Banner WebViews by slot. checkWatchlistIssuer fills only slot 0 and hands the map to
     * StockListAdapter.setBannerViews. In the 136/508 response the map's size also shifts the row
     * index of the delayed-quotes header.
     */
    HashMap<Integer, WebView> bannerViews = new HashMap<>();
    /**
     * Set once checkWatchlistIssuer has reached a decision about the issuer banner. While it is
     * true that check returns at once, and onPause clears it.
     */
    private boolean sortChanged = false;
    private boolean openedBannerLink = false;
    private boolean isPaused = false;
    private boolean isLoaded = false;
    private boolean isRefreshing = false;
    /**
     * While false, onPause resets the banner state. onPause also sets it back to false every time
     * it runs.
     */
    private boolean isExpanded = false;
    private int expandedPosition = -1;
    private boolean isDragMode = false;
    /**
     * Handed to bannerRefresher.requestRefresh after a 512 response. Only updateQuote does
     * anything: when its third flag is true, it asks again for quotes on the codes stored from the
     * last 480, 484 or 488 response.
     */
    private CodeListLoader.RefreshTarget refreshListener = new CodeListLoader.RefreshTarget() {

        private void applyCurrentCodes() {
            // Returns while stockCodes is still null, which lasts until one of those code-list
            // responses has arrived.
            if (WatchlistFragment2.getStockCodes(WatchlistFragment2.this) == null) {
                return;
            }
            WatchlistFragment2 fragment = WatchlistFragment2.this;
            WatchlistFragment2.applyStockList(fragment, WatchlistFragment2.getStockCodes(fragment));
        }

        @Override
        public void updateQuote(boolean tapAfterCloud, boolean tapTickChange, boolean isEditing) {
            // getActivity() is null once the fragment is detached, so the callback stops there.
            // runOnUiThread puts the quote request on the main thread whatever thread the loader
            // calls from.
            if (WatchlistFragment2.this.getActivity() != null && isEditing) {
                WatchlistFragment2.this.getActivity().runOnUiThread(this::applyCurrentCodes);
            }
        }

        @Override
        public void updateChart(boolean tapAfterCloud, boolean tapTickChange, boolean refreshUi) {
        }

        @Override
        public void updateSorting(boolean tapAfterCloud, boolean tapTickChange, boolean refreshUi) {
        }
    };
    private boolean needReload = false;
    private Dialog alertDialog;
    /**
     * Toggled by the action control in the section header and stored with
     * PreferenceStore.saveUserEnabledTrade.
     */
    private boolean userEnabledTrade = false;
    /**
     * Attached to the issuer banner WebView in checkWatchlistIssuer. After each page load it saves
     * cookies and calls a JavaScript banner function with a stock code; link taps are routed by
     * shouldOverrideUrlLoading.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            MainActivity activity = (MainActivity) WatchlistFragment2.this.getActivity();
            if (activity == null) {
                return;
            }
            // Flushes WebView cookies first, then for each stored slot i takes the WebView cookie
            // for COOKIE_URLS[i] when one exists. A slot with no WebView cookie keeps its stored
            // value, so COOKIE_URLS must have at least as many entries as the stored array.
            CookieSyncManager.getInstance().sync();
            CookieManager cookieManager = CookieManager.getInstance();
            String[] cookies = PreferenceStore.getCookies(activity);
            for (int i = 0; i < cookies.length; i++) {
                String cookie = cookieManager.getCookie(AppConstants.COOKIE_URLS[i]);
                if (cookie != null) {
                    cookies[i] = cookie;
                }
            }
            PreferenceStore.saveCookies(activity, cookies);
            // Pages other than 16 and 17 pass AppUtils.getBannerCode of the displayed rows. The
            // script is javascript:<function>(<code>); if the function name were f and the code 5,
            // the page would run f(5).
            if (WatchlistFragment2.getPageId(WatchlistFragment2.this) != 17
                    && WatchlistFragment2.getPageId(WatchlistFragment2.this) != 16) {
                int code = AppUtils.getBannerCode(WatchlistFragment2.getDisplayList(WatchlistFragment2.this));
                view.loadUrl("javascript:"
                        + activity.getBannerFunction(WatchlistFragment2.getBannerPosition(WatchlistFragment2.this))
                        + "(" + code + ")");
                AppUtils.logMessage(WatchlistFragment2.this.logTag, "javascript:"
                        + activity.getBannerFunction(WatchlistFragment2.getBannerPosition(WatchlistFragment2.this))
                        + "(" + code + ")");
                return;
            }
            // related warrant / CBBC pages pass the underlying code to the banner
            int relatedCode = WatchlistFragment2.getSetting(WatchlistFragment2.this)
                    .getIntExtra(WatchlistFragment2.getPageId(WatchlistFragment2.this) == 17
                            ? "related_cbbc_stock_code" : "related_warrant_stock_code", 1);
            // The related code defaults to 1 when none has been saved, and it is passed to the
            // same banner function as above.
            AppUtils.logMessage(WatchlistFragment2.this.logTag, "code:" + relatedCode);
            view.loadUrl("javascript:"
                    + activity.getBannerFunction(WatchlistFragment2.getBannerPosition(WatchlistFragment2.this))
                    + "(" + relatedCode + ")");
            AppUtils.logMessage(WatchlistFragment2.this.logTag, "javascript:"
                    + activity.getBannerFunction(WatchlistFragment2.getBannerPosition(WatchlistFragment2.this))
                    + "(" + relatedCode + ")");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppUtils.logMessage(WatchlistFragment2.this.logTag, "mWebViewClient shouldOverrideUrlLoading:" + url);
            Uri uri = Uri.parse(url);
            MainActivity activity = (MainActivity) WatchlistFragment2.this.getActivity();
            if (activity == null) {
                return true;
            }
            // Links without the app's own scheme may be ad redirects, so the URL is URL-decoded
            // and searched for the real destination.
            if (uri.getScheme() == null || !uri.getScheme().equals("mwinner")) {
                String destination = "";
                try {
                    // If decoding fails, destination stays empty. Uri.parse("") has no scheme, so
                    // the check below falls through to the banner-type handling with the original
                    // url.
                    destination = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                // ad redirect links carry the real target in an "oadest=" token
                Tokenizer tokenizer = TokenizerFactory.create(destination, "__");
                int count = tokenizer.getLength();
                for (int i = 0; i < count; i++) {
                    String token = tokenizer.nextToken();
                    if (token.startsWith("oadest=")) {
                        destination = token.replaceFirst("oadest=", "");
                        break;
                    }
                }
                Uri destinationUri = Uri.parse(destination);
                // A destination with the app scheme opens the chart for its symbol query
                // parameter. The symbol stays 1 when the parameter is missing or not an integer.
                if (destinationUri.getScheme() != null && destinationUri.getScheme().equals("mwinner")) {
                    activity.trackBannerClick(url);
                    int symbol = 1;
                    try {
                        symbol = Integer.parseInt(destinationUri.getQueryParameter("symbol"));
                    } catch (Exception e) {
                    }
                    AppUtils.logMessage(WatchlistFragment2.this.logTag, "issuer banner click symbol 2:" + symbol);
                    // Saves the chart setting (source page and stock id) before switching pages,
                    // so the chart page can read which stock to show. The stock is also recorded
                    // as viewed and added to the portfolio.
                    ChartSetting chartSetting = activity.getChartSetting();
                    chartSetting.putExtra("from_page", WatchlistFragment2.getPageId(WatchlistFragment2.this));
                    chartSetting.putExtra("stock_id", "" + symbol);
                    PreferenceStore.saveChartSetting(activity, chartSetting);
                    AppUtils.recordStockView(WatchlistFragment2.this.getActivity(), symbol);
                    PortfolioManager.getInstance().addStockId(symbol);
                    PortfolioManager.getInstance().savePortfolio(WatchlistFragment2.this.getContext());
                    int page = ((MainActivity) WatchlistFragment2.this.getActivity())
                            .getPageForStock(StockCodes.parse("" + symbol));
                    ((MainActivity) WatchlistFragment2.this.getActivity()).switchPage(page);
                    // Stores the page just opened as last_access_page so a later resume returns to
                    // it.
                    WatchlistFragment2.getSetting(WatchlistFragment2.this).putExtra("last_access_page", page);
                    return true;
                }
                // Other links are handled by the banner type of the current issuer slot. For
                // EXTERNAL, links that AppUtils.isExternalLink rejects open page 52 in the landing
                // container with the URL as "message", and the rest go to an ACTION_VIEW intent.
                if ("EXTERNAL".equals(activity.getBannerType(WatchlistFragment2.getBannerPosition(WatchlistFragment2.this)))) {
                    if (!AppUtils.isExternalLink(url)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("message", url);
                        activity.openPage(52, bundle, com.valletro.dzh.R.id.container_landing);
                        return true;
                    }
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    intent.setFlags(268435456);
                    activity.startActivity(intent);
                    return true;
                }
                // LANDING_CHROME sends external links to the custom tab helper and non-external
                // ones to page 52.
                if ("LANDING_CHROME".equals(activity.getBannerType(WatchlistFragment2.getBannerPosition(WatchlistFragment2.this)))) {
                    if (!AppUtils.isExternalLink(url)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("message", url);
                        activity.openPage(52, bundle, com.valletro.dzh.R.id.container_landing);
                        return true;
                    }
                    // The lambda is the helper's fallback; it opens the same URL on page 52
                    // instead and returns null as its result.
                    activity.getCustomTabHelper().openUrl(activity, url, () -> {
                        Bundle fallbackBundle = new Bundle();
                        fallbackBundle.putString("message", url);
                        activity.openPage(52, fallbackBundle, com.valletro.dzh.R.id.container_landing);
                        return null;
                    });
                    return true;
                }
                // Any other banner type opens page 52 and sets openedBannerLink.
                WatchlistFragment2.setOpenedBannerLink(WatchlistFragment2.this, true);
                Bundle bundle = new Bundle();
                bundle.putString("message", url);
                activity.openPage(52, bundle, com.valletro.dzh.R.id.container_landing);
                return true;
            }
            // The tapped URL already has the app scheme: the same chart-opening steps run, but
            // without trackBannerClick.
            int symbol = 1;
            try {
                symbol = Integer.parseInt(uri.getQueryParameter("symbol"));
            } catch (Exception e) {
            }
            AppUtils.logMessage(WatchlistFragment2.this.logTag, "issuer banner click symbol:" + symbol);
            ChartSetting chartSetting = activity.getChartSetting();
            chartSetting.putExtra("from_page", WatchlistFragment2.getPageId(WatchlistFragment2.this));
            chartSetting.putExtra("stock_id", "" + symbol);
            PreferenceStore.saveChartSetting(activity, chartSetting);
            AppUtils.recordStockView(WatchlistFragment2.this.getActivity(), symbol);
            PortfolioManager.getInstance().addStockId(symbol);
            PortfolioManager.getInstance().savePortfolio(WatchlistFragment2.this.getContext());
            int page = ((MainActivity) WatchlistFragment2.this.getActivity())
                    .getPageForStock(StockCodes.parse("" + symbol));
            ((MainActivity) WatchlistFragment2.this.getActivity()).switchPage(page);
            WatchlistFragment2.getSetting(WatchlistFragment2.this).putExtra("last_access_page", page);
            return true;
        }
    };
    /**
     * Row context-menu actions: company news, delete after confirmation, and buy/sell through
     * MainActivity.openTrade.
     */
    private WatchlistPopupMenu.ActionListener2 menuListener = new WatchlistPopupMenu.ActionListener2() {
        @Override
        public void onNewsClick(Stock stock) {
            try {
                String companyCode;
                // News is looked up by company code: US codes lose their ".US" suffix, A-share
                // codes are padded to six digits and the rest to five. For example "XYZ.US" gives
                // "XYZ", and 5 gives "00005".
                if (stock.isUsStock()) {
                    companyCode = stock.getStringExtra("code").replace(".US", "");
                } else {
                    int code = stock.getIntExtra("code", 0);
                    companyCode = AppUtils.isAShareStock(stock)
                            ? String.format(Locale.US, "%06d", Integer.valueOf(code))
                            : String.format(Locale.US, "%05d", Integer.valueOf(code));
                }
                // These settings tell the news page to show this company's headlines from page 1
                // and to reload them.
                WatchlistFragment2.getSetting(WatchlistFragment2.this).putExtra("company_news", true);
                WatchlistFragment2.getSetting(WatchlistFragment2.this).putExtra("news_headline_company_code", companyCode);
                WatchlistFragment2.getSetting(WatchlistFragment2.this).putExtra("news_content_page_no", 1);
                WatchlistFragment2.getSetting(WatchlistFragment2.this).putExtra("news_headline_last_visit", 0);
                WatchlistFragment2.getSetting(WatchlistFragment2.this).putExtra("refresh_news_data", true);
                int pageId = WatchlistFragment2.getPageId(WatchlistFragment2.this);
                int newsPage = 129;
                // Pages 100 and 125 to 128 always open page 129. Other pages open 129 for A-share
                // stocks and 114 for the rest.
                if (pageId != 100) {
                    switch (pageId) {
                        case 125:
                        case 126:
                        case 127:
                        case 128:
                            break;
                        default:
                            ((MainActivity) WatchlistFragment2.this.getActivity())
                                    .switchPage(!AppUtils.isAShareStock(stock) ? 114 : newsPage);
                            return;
                    }
                }
                ((MainActivity) WatchlistFragment2.this.getActivity()).switchPage(129);
                return;
            } catch (Exception e) {
                AppUtils.logException(WatchlistFragment2.this.logTag, e);
                return;
            }
        }

        @Override
        public void onDeleteClick(Stock stock) {
            WatchlistFragment2 fragment = WatchlistFragment2.this;
            // Deletion happens only on OK, through deleteStock and removeStock. Cancel has no
            // listener, so it just closes the dialog.
            fragment.alertDialog = AppUtils.createConfirmDialog(fragment.getActivity(),
                    WatchlistFragment2.this.getString(com.valletro.dzh.R.string.portfolio_confirm_delete),
                    WatchlistFragment2.this.getString(com.valletro.dzh.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WatchlistFragment2.deleteStock(WatchlistFragment2.this, stock);
                }
            }, WatchlistFragment2.this.getString(com.valletro.dzh.R.string.cancel), null);
            WatchlistFragment2.this.alertDialog.show();
        }

        @Override
        public void onTradeClick(Stock stock, boolean isBuy) {
            MainActivity activity = (MainActivity) WatchlistFragment2.this.getActivity();
            if (activity != null) {
                // The trade mode depends on the page group: 9/10 (buy/sell) on pages 125 to 128,
                // 7/8 on A-share pages, and 1/2 elsewhere. Each group has its own openTrade call
                // and returns at once.
                if (WatchlistFragment2.isSpecialTradeMode(WatchlistFragment2.this)) {
                    activity.openTrade(stock, WatchlistFragment2.getPageId(WatchlistFragment2.this), isBuy ? 9 : 10, "watchlist");
                    return;
                }
                if (WatchlistFragment2.isAShareMode(WatchlistFragment2.this)) {
                    if (!stock.isUsStock()) {
                        new Stock().asChinaStock()
                                .putExtra("code",
                                String.format(Locale.US, "%06d", Integer.valueOf(Math.abs(stock.getIntExtra("code", 0)))));
                    }
                    activity.openTrade(stock, WatchlistFragment2.getPageId(WatchlistFragment2.this), isBuy ? 7 : 8, "watchlist");
                    return;
                }
                activity.openTrade(stock, WatchlistFragment2.getPageId(WatchlistFragment2.this), isBuy ? 1 : 2, "watchlist");
            }
        }
    };
    /**
     * Handles only the section header's action control. It flips the trading preference, saves it,
     * and either refreshes the whole page or updates the rows in place.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == com.valletro.dzh.R.id.layout_action) {
                AppUtils.logMessage(WatchlistFragment2.this.logTag, "[Header] action btn clicked: isUserEnabledTrade="
                        + WatchlistFragment2.isUserEnabledTrade(WatchlistFragment2.this));
                WatchlistFragment2 fragment = WatchlistFragment2.this;
                WatchlistFragment2.setUserEnabledTrade(fragment, !WatchlistFragment2.isUserEnabledTrade(fragment));
                PreferenceStore.saveUserEnabledTrade(WatchlistFragment2.this.getActivity(),
                        WatchlistFragment2.isUserEnabledTrade(WatchlistFragment2.this));
                WatchlistFragment2.getListAdapter(WatchlistFragment2.this)
                        .setActionSelected(WatchlistFragment2.isUserEnabledTrade(WatchlistFragment2.this));
                ListAdapter adapter = WatchlistFragment2.getListAdapter(WatchlistFragment2.this).getWrappedAdapterAt(0);
                if (adapter instanceof WrapperListAdapter) {
                    adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
                }
                // Section 0 is unwrapped once. Anything other than a LatestSearchStockAdapter, display
                // mode 1, or pages 125–128 triggers a full page refresh instead of an in-place
                // update. needReload is set first so that refresh reloads the data.
                if (!(adapter instanceof LatestSearchStockAdapter) || WatchlistFragment2.getDisplayMode(WatchlistFragment2.this) == 1
                        || WatchlistFragment2.getPageId(WatchlistFragment2.this) == 125
                        || WatchlistFragment2.getPageId(WatchlistFragment2.this) == 126
                        || WatchlistFragment2.getPageId(WatchlistFragment2.this) == 128
                        || WatchlistFragment2.getPageId(WatchlistFragment2.this) == 127) {
                    WatchlistFragment2.setNeedReload(WatchlistFragment2.this, true);
                    ((MainActivity) WatchlistFragment2.this.getActivity()).refreshCurrentPage();
                    return;
                }
                // The in-place path hands the new trading flag and the market tag to the row
                // adapter, so rows show or hide their trade controls.
                LatestSearchStockAdapter editAdapter = (LatestSearchStockAdapter) adapter;
                editAdapter.setTradeOptions(WatchlistFragment2.isUserEnabledTrade(WatchlistFragment2.this),
                        WatchlistFragment2.getTradeLabel(WatchlistFragment2.this));
                // when trading is turned on and nothing is expanded, expand the first stock row
                expand: {
                    if (WatchlistFragment2.isUserEnabledTrade(WatchlistFragment2.this)) {
                        // If any non-banner row is already expanded, the label exits the block and
                        // that row stays as it is.
                        for (int i = 0; i < editAdapter.getCount(); i++) {
                            if (!editAdapter.getItem(i).getBooleanExtra("is_banner", false)
                                    && editAdapter.getItem(i).getBooleanExtra("item_expand", false)) {
                                break expand;
                            }
                        }
                        if (editAdapter.getCount() > 0) {
                            // Otherwise the first non-banner row is marked expanded, and listView
                            // is scrolled to the top on a later pass of the message loop, after
                            // the data change has been applied.
                            for (int i = 0; i < editAdapter.getCount(); i++) {
                                if (!editAdapter.getItem(i).getBooleanExtra("is_banner", false)) {
                                    editAdapter.getItem(i).putExtra("item_expand", true);
                                    WatchlistFragment2.getDragListView(WatchlistFragment2.this).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            WatchlistFragment2.getDragListView(WatchlistFragment2.this).smoothScrollToPosition(0);
                                        }
                                    });
                                    break;
                                }
                            }
                        }
                    }
                }
                WatchlistFragment2.getListAdapter(WatchlistFragment2.this).notifyDataSetChanged();
                // The bottom bar is hidden when trading is off. When trading is on, it is shown
                // only once the list has scrolled past its first position.
                if (!WatchlistFragment2.isUserEnabledTrade(WatchlistFragment2.this)) {
                    WatchlistFragment2.getBubbleController(WatchlistFragment2.this).hide();
                    return;
                }
                if (WatchlistFragment2.getDragListView(WatchlistFragment2.this).getFirstVisiblePosition() > 0) {
                    WatchlistFragment2.getBubbleController(WatchlistFragment2.this).show();
                }
            }
        }
    };

    /**
     * Requests quotes for the constituent pages (10, 11, 12, 26 and 80). marketIds[0] is a list
     * position. On page 12 the valid positions run from 0 to the category count, because position
     * 0 is the extra "all" tab; on the other pages they run from 0 to count-1. With 5 categories,
     * page 12 accepts 0 to 5 and the others 0 to 4.
     */
    private void requestQuotes(int... marketIds) {
        AppUtils.logMessage(logTag, "typeId: " + marketIds[0] + " size: " + constituentCategories.size());

        if ((pageType == 12 && marketIds[0] > constituentCategories.size())
                || (pageType != 12 && marketIds[0] >= constituentCategories.size())) {
            return;
        }

        int typeId = marketIds[0];
        // createRequest(2) builds a request only for pages 26, 10, 11 and 12; for any other page
        // it returns null.
        Request quoteRequest = getRequest(2);
        tag:
        {
            if (pageType != 12) {
                if (pageType == 26) {
                    // On page 26 the category label itself is the market id, so no code list is
                    // sent.
                    int marketId = Integer.parseInt(constituentCategories.get(typeId).getLabel().toString());
                    quoteRequest.putExtra("market_id", marketId);
                    break tag;
                }

                if (pageType == 80) {
                    String[] symbols = getResources().getStringArray(com.valletro.dzh.R.array.watch_list_a_share_index_symbol);
                    // Page 80 sends the index symbol at the same position in the resource array.
                    quoteRequest.putExtra("market_id", symbols[typeId]);
                    break tag;
                }
            } else {
                // the first tab is "all", so shift to the category index
                typeId--;
            }

            // A single category covers [typeId, typeId+1). A negative typeId, which only page 12's
            // "all" tab produces, covers every category; position 0 gives typeId -1, so all codes
            // are merged.
            int startIndex = typeId;
            int endIndex = typeId + 1;

            if (typeId < 0) {
                startIndex = 0;
                endIndex = constituentCategories.size();
            }

            final ArrayList<Integer> codeList = new ArrayList<>();
            for (int i = startIndex; i < endIndex; i++) {
                String codes = constituentCategories.get(i).getLabel().toString();
                codeList.addAll(parseCodeIds(codes));
            }

            // With no codes the rows are cleared at once, but the request is still sent.
            if (codeList.size() == 0) {
                stockAdapter2.clearAll();
                stockAdapter2.notifyDataSetChanged();
            }

            // Page 10 sends its codes as strings; the other pages send integers.
            if (pageType == 10) {
                final ArrayList<String> stringCodeList = Lists.newArrayList();
                for (int code : codeList) {
                    stringCodeList.add("" + code);
                }
                quoteRequest.putStringArrayListExtra("code_list", stringCodeList);
            } else {
                quoteRequest.putIntegerArrayListExtra("code_list", codeList);
            }
        }
        // Full access asks for quality 0, otherwise 2; onResponse2 later picks the header text
        // from this value.
        quoteRequest.putExtra("quality", ((MainActivity) getActivity()).hasFullAccess() ? 0 : 2);
        ((MainActivity) getActivity()).sendRequest(quoteRequest, this);
        ((MainActivity) getActivity()).showProgressDialog();

        onRequestPrepared(quoteRequest);
        // The title is the "all" label for typeId below 0, and otherwise the chosen category's
        // name.
        if (typeId < 0) {
            ((MainActivity) getActivity()).updateFragmentTab(com.valletro.dzh.R.string.watchlist_all);
            return;
        }
        ((MainActivity) getActivity()).updateHeaderTitle(constituentCategories.get(typeId).toString());
    }

    /**
     * Turns stored market ids (category labels) back into list positions. For example, with labels
     * ["10","20","30"] a stored 20 becomes 1, or 2 on page 12 because of the "all" tab. An id with
     * no match leaves position 0.
     */
    private int[] toListIndices(int... marketIds) {
        int length = marketIds.length;
        int[] listIndices = new int[length];
        for (int i = 0; i < length; i++) {
            // if user just select the all, here will return -1
            if (pageType == 12 && marketIds[i] == -1) {
                listIndices[i] = 0;
                continue;
            }

            final String label = "" + marketIds[i];
            for (int j = 0; j < constituentCategories.size(); j++) {
                SortableEntry entry = constituentCategories.get(j);
                if (entry.getLabel().toString().equals(label)) {
                    listIndices[i] = j;
                    // 多一個全部+1
                    if (pageType == 12) {
                        listIndices[i] = j + 1;
                    }
                    break;
                }
            }
        }

        return listIndices;
    }

    /**
     * Inverse of toListIndices, for saving. Pages 80 and 12, and any filterMode other than 0, get
     * back the very same array instance, unconverted, so callers that store the result share it
     * with the caller.
     */
    private int[] toMarketIds(int... listIndices) {
        if (pageType == 80 || pageType == 12) {
            return listIndices;
        } else if (filterMode != 0) {
            return listIndices;
        }

        final int[] marketIds = new int[listIndices.length];
        for (int i = 0, length = marketIds.length; i < length; i++) {
            auto:
            {
                int listIndex = listIndices[i];
                if (pageType == 12) {
                    listIndex--;
                }

                // A negative position stands for the "all" choice and is saved as -1.
                if (listIndex < 0) {
                    marketIds[i] = -1;
                    break auto;
                }

                // Otherwise the category label at that position is parsed as the saved id; for
                // example, position 1 with labels ["10","20"] is stored as 20.
                String marketId = constituentCategories.get(listIndex).getLabel().toString();
                marketIds[i] = Integer.parseInt(marketId);
            }
        }

        return marketIds;
    }

	/**
	 * Codes behind the rows: Integers on most pages (negated for SZ, and for codes below 600000 on
	 * page 76) and Strings on page 125. fetchData and removeStock cast the entries to that type.
	 */
	private ArrayList<Object> codeList;

	/**
	 * Copy of codeList taken when reorder mode starts; onPause copies it back to drop an
	 * unfinished reorder.
	 */
	private ArrayList<Object> itemList;

	/**
	 * Copy of stockList taken when reorder mode starts, kept alongside itemList.
	 */
	private ArrayList<Stock> stockListBackup;

	private Setting settings;

	/**
	 * Column mode for each data-type position; fetchData sets the row adapter's mode to
	 * columnIndexes[dataIndex[0]].
	 */
	private int[] columnIndexes;

	private String[] categoryNames;

	private View headerView1;

	private View headerView2;

	/**
	 * Sets the row mode for the chosen data type, then builds the page's quote request.
	 * dataIndex[0] must be a valid index into columnIndexes. For example, page 1 with columns
	 * {0,1,2,3} and dataIndex {2} uses mode 2, which sends type_id 2.
	 */
	private void fetchData(boolean updateOnly, int... dataIndex) {
		if (dataIndex == null) {
			return;
		}

		// Unwrap to the underlying stock list adapter
		ListAdapter adapter = stockAdapter2.getWrappedAdapterAt(0);
		while (adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof StockListAdapter) {
			((StockListAdapter) adapter).setMode(columnIndexes[dataIndex[0]]);
		}

		switch (pageType) {
		case 1: {
			Request request = getRequest(19);

			// Modes 0 and 1 share type_id 1; modes 2 and 3 map to themselves.
			switch (columnIndexes[dataIndex[0]]) {
			case 0:
			case 1:
				request.putExtra("type_id", 1);
				break;
			case 2:
				request.putExtra("type_id", 2);
				break;
			case 3:
				request.putExtra("type_id", 3);
				break;
			}

			if (pageType == 76) {
				request.putExtra("quality", 1);
			} else {
				request.putExtra("quality", !((MainActivity) getActivity()).hasFullAccess() ? 1 : 0);
				// HTTPS is requested only when the app version's https_control is 4 or 7.
				request.putExtra("https", ((MainActivity) getActivity()).getAppVersion() != null && (
					((MainActivity) getActivity()).getAppVersion().getIntExtra("https_control", 0) == 4
					 || ((MainActivity) getActivity()).getAppVersion().getIntExtra("https_control", 0) == 7));
			}

			// Copies the codes into a typed list for the request; each entry must be an Integer,
			// as onViewCreated loads them on page 1.
			ArrayList<Integer> codesCopy = new ArrayList<Integer>();
			for (Object c : codeList) {
				codesCopy.add((Integer) c);
			}
			request.putIntegerArrayListExtra("code_list", codesCopy);

			((MainActivity) getActivity()).sendRequest(request, this);

			onRequestPrepared(request);

			break;
		}
		case 76: {
			ArrayList<Integer> codeList2 = new ArrayList<Integer>();
			for (Object c : codeList) {
				codeList2.add((Integer) c);
			}
			// Page 76 uses request id 10 (flag 316).
			Request request = getRequest(10);
			request.putExtra("code_list", codeList2);
			((MainActivity) getActivity()).sendRequest(request, this);

			onRequestPrepared(request);

			break;
		}
		case 125: {
			ArrayList<String> codeList2 = new ArrayList<String>();
			for (Object c : codeList) {
				codeList2.add((String) c);
			}
			// Page 125 keeps string codes and uses request id 13 (flag 400).
			Request request = getRequest(13);
			request.putExtra("code_list", codeList2);
			((MainActivity) getActivity()).sendRequest(request, this);

			onRequestPrepared(request);

			break;
		}
		case 126: {
			Request request = getRequest(15);
			request.putExtra("language", settings.getIntExtra("language", 0));
			((MainActivity) getActivity()).sendRequest(request, this);

			// On pages 126 and 127 the page view is reported only when updateOnly is false.
			if (!updateOnly) {
				onRequestPrepared(request);
			}
			break;
		}
		case 127: {
			Request request = getRequest(16);
			request.putExtra("language", settings.getIntExtra("language", 0));
			((MainActivity) getActivity()).sendRequest(request, this);

			if (!updateOnly) {
				onRequestPrepared(request);
			}
			break;
		}
		default:
			// Other pages send nothing here. They rebuild the exchange-rate footer and report the
			// request already in progress again.
			addExchangeRateViews();

			stockAdapter2.notifyDataSetChanged();

			onRequestPrepared(getCurrentRequest());

			break;
		}

		// Column labels are updated after the request, using the same mode the adapter was given.
		updateColumnLabels(columnIndexes[dataIndex[0]]);
	}

	private void refreshData(int... dataIndex) {
		fetchData(false, dataIndex);
	}

	/**
	 * Removes one stock everywhere and reloads. The adapter is cleared first so the list does not
	 * show stale rows before the new response.
	 */
	private void removeStock(Stock stock) {
		stockAdapter2.clearAll();

		Object temp;
		// Page 125 stores codes without a market suffix, so "XYZ.US" becomes "XYZ".
		if (pageType == 125) {
			String code = stock.getStringExtra("code");
			temp = Splitter.on(".").omitEmptyStrings().split(code).iterator().next();
		} else {
			int code = stock.getIntExtra("code", 0);
			// Codes below 600000 are kept negated in the code list of this page
			if (pageType == 76 && code > 0 && code < 600000) {
				temp = code * -1;
			} else {
				temp = Integer.valueOf(code);
			}
		}
		// temp is typed Object, so remove(Object) removes by value rather than by index.
		if (codeList != null) {
			codeList.remove(temp);
		}
		if (stockList != null) {
			stockList.remove(stock);
		}
		if (stockListBackup != null) {
			stockListBackup.remove(stock);
		}
		if (itemList != null) {
			itemList.remove(temp);
		}

		if (pageType == 76) {
			ArrayList<Integer> codeCopyList = new ArrayList<Integer>();
			for (Object c : codeList) {
				codeCopyList.add((Integer) c);
			}
		} else if (pageType == 125) {
			ArrayList<String> codeCopyList = new ArrayList<String>();
			for (Object c : codeList) {
				codeCopyList.add((String) c);
			}
		} else {
			ArrayList<Integer> codeCopyList = new ArrayList<Integer>();
			for (Object c : codeList) {
				codeCopyList.add((Integer) c);
			}
		}

		// Sends a fresh request for the current data type so the list comes back without the
		// stock.
		refreshData(dataTypeIndexes);
	}

	/**
	 * Shows the hint once. The flag must still be false, the page must not be 16 or 17, and
	 * hintView must exist. The flag is set in settings here; saving it is left to later
	 * PreferenceStore calls.
	 */
	private void showHintPopup() {
		if (!settings.getBooleanExtra("watchlist_popup_hint", false)
				&& pageType != 16
				&& pageType != 17
				&& hintView != null) {
			hintView.setVisibility(View.VISIBLE);

			// The hint fades from opaque to transparent over 500 ms after a 3000 ms delay;
			// setFillAfter keeps it transparent once the fade ends.
			Animation anim = new AlphaAnimation(1f, 0f);
			anim.setDuration(500);
			anim.setRepeatCount(0);
			anim.setFillAfter(true);
			anim.setStartOffset(3000);
			hintView.setAnimation(anim);
			anim.start();

			settings.putExtra("watchlist_popup_hint", true);
		}
	}

	/**
	 * Pages 76 and 126 to 128; the row adapters are told to show delay marks for them.
	 */
	private boolean isSpecialListType() {
		switch(pageType) {
		case 76:
		case 126:
		case 127:
		case 128:
			return true;
		}

		return false;
	}

	/**
	 * Posted so the scroll view and child have been laid out. Example: a child from x=300 to x=500
	 * in a 400-wide view scrolls to (300+500-400)/2 = 200, which centres it.
	 */
	private final void scrollToCenter(final HorizontalScrollView scrollView, final View view) {
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				int x = (view.getLeft() + view.getRight() - scrollView.getWidth()) / 2;
				scrollView.smoothScrollTo(x, 0);
			}
		});
	}

	/**
	 * Prints New York time in US locale, for example 2024/01/05 09:30 EST. Any formatting failure
	 * gives an empty string.
	 */
	private String formatTime(long millis) {
		try {
			return DateTimeFormat.forPattern("yyyy/MM/dd HH:mm z").withLocale(Locale.US).withZone(DateTimeZone.forID("America/New_York")).print(millis);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Codes are read from the category's entries through field 30001. A category missing from the
	 * map gives an empty list.
	 */
	private ArrayList<Integer> parseCodeIds(String codes) {
		ArrayList<Integer> codeIds = new ArrayList<Integer>();
		List<DataField> codeArray = AppUtils.getListFromMap(constituentsMap, codes);

		if (codeArray != null) {
			for (int i = 0; i < codeArray.size(); i++) {
				codeIds.add(Integer.valueOf(codeArray.get(i).getInt(30001)));
			}
		}

		return codeIds;
	}

	/**
	 * Case-insensitive mapping to localised currency names; an unknown code is returned unchanged.
	 * currency must not be null.
	 */
	private String getCurrencyName(String currency) {
		if (currency.equalsIgnoreCase("HKD")) {
			return getString(R.string.currency_hkd);
		} else if (currency.equalsIgnoreCase("RMB")) {
			return getString(R.string.currency_rmb);
		} else if (currency.equalsIgnoreCase("CAD")) {
			return getString(R.string.currency_cad);
		} else if (currency.equalsIgnoreCase("USD")) {
			return getString(R.string.currency_usd);
		} else if (currency.equalsIgnoreCase("GBP")) {
			return getString(R.string.currency_gbp);
		} else if (currency.equalsIgnoreCase("JPY")) {
			return getString(R.string.currency_jpy);
		} else if (currency.equalsIgnoreCase("EUR")) {
			return getString(R.string.currency_eur);
		} else {
			return currency;
		}
	}

	/**
	 * Returns {category key, data-type key} for the page's saved positions. An entry is null when
	 * the page has no such choice, for example page 1's category key, so callers check for null.
	 * The zoom setting selects the _zoom variants.
	 */
	private String[] getPositionPrefKeys() {
		String[] keys = new String[] { null, null };

		if (settings.getBooleanExtra("zoom", false)) {
			switch(pageType) {
			case 1:
				keys[1] = "latest_search_data_type_position_zoom";
				break;
			case 76:
				keys[1] = "a_share_latest_search_data_type_position_zoom";
				break;
			case 78:
			case 87:
			case 107:
			case 108:
				keys[0] = "top_20_sz_h_share_category_pos_zoom";
				keys[1] = "top_20_sz_h_share_date_type_pos_zoom";
				break;
			case 80:
				keys[0] = "a_share_index_category_pos_zoom";
				keys[1] = "a_share_index_data_type_pos_zoom";
				break;
			case 100:
				keys[1] = "us_share_data_type_pos_zoom";
				break;
			case 16:
				keys[0] = "related_cbbcs_position_zoom";
				keys[1] = "related_cbbcs_data_type_position_zoom";
				break;
			case 17:
				keys[0] = "related_warrants_position_zoom";
				keys[1] = "related_warrants_data_type_position_zoom";
				break;
			case 25:
				keys[0] = "_52_week_high_low_position_zoom";
				keys[1] = "_52_week_high_low_data_type_position_zoom";
				break;
			case 26:
				keys[0] = "industry_top20_type_position_zoom";
				keys[1] = "industry_top20_data_type_position_zoom";
				break;
			case 9:
				keys[0] = "top20_market_category_position_zoom";
				keys[1] = "top20_data_type_position_zoom";
				break;
			case 10:
				keys[0] = "indices_constituent_type_position_zoom";
				keys[1] = "indices_constituent_data_type_position_zoom";
				break;
			case 11:
				keys[0] = "industry_constituent_type_position_zoom";
				keys[1] = "industry_constituent_data_type_position_zoom";
				break;
			case 12:
				keys[0] = "etf_type_position_zoom";
				keys[1] = "etf_data_type_position_zoom";
				break;
			case 109:
				keys[0] = "leveraged_inverse_etfs_category_pos_zoom";
				keys[1] = "leveraged_inverse_etfs_data_type_pos_zoom";
				break;
			case 125:
				keys[1] = "us_latest_search_data_type_position_zoom";
				break;
			case 126:
				keys[1] = "us_china_concept_data_type_position_zoom";
				break;
			case 127:
				keys[1] = "us_most_viewed_data_type_position_zoom";
				break;
			case 128:
				keys[0] = "us_most_leading_type_position_zoom";
				keys[1] = "us_most_leading_data_type_position_zoom";
				break;
			}
		} else {
			switch(pageType) {
			case 1:
				keys[1] = "latest_search_data_type_position";
				break;
			case 76:
				keys[1] = "a_share_latest_search_data_type_position";
				break;
			case 78:
			case 87:
			case 107:
			case 108:
				keys[0] = "top_20_sz_h_share_category_pos";
				keys[1] = "top_20_sz_h_share_date_type_pos";
				break;
			case 80:
				keys[0] = "a_share_index_category_pos";
				keys[1] = "a_share_index_data_type_pos";
				break;
			case 100:
				keys[1] = "us_share_data_type_pos";
				break;
			case 16:
				keys[0] = "related_cbbcs_position";
				keys[1] = "related_cbbcs_data_type_position";
				break;
			case 17:
				keys[0] = "related_warrants_position";
				keys[1] = "related_warrants_data_type_position";
				break;
			case 25:
				keys[0] = "_52_week_high_low_position";
				keys[1] = "_52_week_high_low_data_type_position";
				break;
			case 26:
				keys[0] = "industry_top20_type_position";
				keys[1] = "industry_top20_data_type_position";
				break;
			case 9:
				keys[0] = "top20_market_category_position";
				keys[1] = "top20_data_type_position";
				break;
			case 10:
				keys[0] = "indices_constituent_type_position";
				keys[1] = "indices_constituent_data_type_position";
				break;
			case 11:
				keys[0] = "industry_constituent_type_position";
				keys[1] = "industry_constituent_data_type_position";
				break;
			case 12:
				keys[0] = "etf_type_position";
				keys[1] = "etf_data_type_position";
				break;
			case 109:
				keys[0] = "leveraged_inverse_etfs_category_pos";
				keys[1] = "leveraged_inverse_etfs_data_type_pos";
				break;
			case 125:
				keys[1] = "us_latest_search_data_type_position";
				break;
			case 126:
				keys[1] = "us_china_concept_data_type_position";
				break;
			case 127:
				keys[1] = "us_most_viewed_data_type_position";
				break;
			case 128:
				keys[0] = "us_most_leading_type_position";
				keys[1] = "us_most_leading_data_type_position";
				break;
			}
		}

		return keys;
	}

	/**
	 * Maps a column mode to its sort fields: [0] belongs to the first data column (priceLabel) and
	 * [1] to the second (changeLabel). Mode 10 has only one field, and an unknown mode returns
	 * null.
	 */
	private String[] getSortFieldsForType(int type) {
		switch(type) {
		case 0:
			return new String[] { "change", "pct_change" };
		case 1:
			return new String[] { "volume", "turnover" };
		case 2:
			return new String[] { "pe", "yield" };
		case 3:
			return new String[] { "premium_pct", "nav_hk" };
		case 4:
			return new String[] { "market_cap", "10_day_change" };
		case 5:
			return new String[] { "1_month_change", "2_month_change" };
		case 6:
			return new String[] { "high", "52_week_high" };
		case 7:
			return new String[] { "high", "high_pct_chg" };
		case 8:
			return new String[] { "low", "52_week_low" };
		case 9:
			return new String[] { "low", "low_pct_chg" };
		case 10:
			return new String[] { "volume" };
		}

		return null;
	}

	/**
	 * Suffix appended to section-header text: "|<third-party trading>" when there is no market
	 * tag, otherwise "|<trade now>|<market tag>". It is empty unless trading is available on this
	 * page and the device is in portrait.
	 */
	private String buildTradeHeader() {
		StringBuilder sb = new StringBuilder();
		String marketText = getMarketTag();

		if (marketText == null) {
			sb.append("|").append(getString(R.string.trading_third_party));
		} else {
			sb.append("|").append(getString(R.string.quote_trade_now)).append("|").append(marketText);
		}

		if (canUseWatchlist() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			return sb.toString();
		} else {
			return "";
		}
	}

	/**
	 * Key of the saved sort state for the page, or null for pages not listed. The stored values
	 * are 0 unsorted, 1 code, 2 first data column (or premium), 3 second data column, 4 change and
	 * 5 percentage change.
	 */
	private String getSortingPrefKey() {
		if (settings.getBooleanExtra("zoom", false)) {
			switch(pageType) {
			case 1:
				return "latest_search_sorting_zoom";
			case 76:
				return "latest_search_sorting_sh_zoom";
			case 78:
			case 87:
			case 107:
			case 108:
				return "top_20_sz_h_share_sorting_zoom";
			case 80:
				return "a_share_watch_list_sorting_zoom";
			case 100:
				return "us_share_watch_list_sorting_zoom";
			case 16:
				return "related_warrants_sorting_zoom";
			case 17:
				return "related_cbbcs_sorting_zoom";
			case 25:
				return "_52_week_high_low_sorting_zoom";
			case 26:
				return "industry_top20_sorting_zoom";
			case 9:
				return "top20_sorting_zoom";
			case 10:
				return "indices_constituent_sorting_zoom";
			case 11:
				return "industry_constituent_sorting_zoom";
			case 12:
				return "etf_sorting_zoom";
			case 109:
				return "leveraged_inverse_etfs_sorting_zoom";
			case 125:
				return "us_latest_search_sorting_zoom";
			case 126:
				return "us_china_concept_sorting_zoom";
			case 127:
				return "us_most_viewed_sorting_zoom";
			case 128:
				return "us_most_leading_sorting_zoom";
			}
		} else {
			switch(pageType) {
			case 1:
				return "latest_search_sorting";
			case 76:
				return "latest_search_sorting_sh";
			case 78:
			case 87:
			case 107:
			case 108:
				return "top_20_sz_h_share_sorting";
			case 80:
				return "a_share_watch_list_sorting";
			case 100:
				return "us_share_watch_list_sorting";
			case 16:
				return "related_warrants_sorting";
			case 17:
				return "related_cbbcs_sorting";
			case 25:
				return "_52_week_high_low_sorting";
			case 26:
				return "industry_top20_sorting";
			case 9:
				return "top20_sorting";
			case 10:
				return "indices_constituent_sorting";
			case 11:
				return "industry_constituent_sorting";
			case 12:
				return "etf_sorting";
			case 109:
				return "leveraged_inverse_etfs_sorting";
			case 125:
				return "us_latest_search_sorting";
			case 126:
				return "us_china_concept_sorting";
			case 127:
				return "us_most_viewed_sorting";
			case 128:
				return "us_most_leading_sorting";
			}
		}

		return null;
	}

	/**
	 * Hong Kong, A-share and US page groups each get their market label; any other page returns
	 * null, which buildTradeHeader treats as third-party trading.
	 */
	private String getMarketTag() {
		if (isHongKongType()) {
			return AppUtils.getMarketLabelByCode(getContext(), "HK");
		} else if (isChinaType()) {
			return AppUtils.getMarketLabelByCode(getContext(), "CN");
		} else if (isUsType()) {
			return AppUtils.getMarketLabelByCode(getContext(), "US");
		} else {
			return null;
		}
	}

	/**
	 * Asks for quotes on a list of string codes with quality 1. It is not reported through
	 * onRequestPrepared.
	 */
	private void requestCodeQuotes(ArrayList<String> codeArray) {
		if (getActivity() == null) {
			return;
		}

		Request request = getRequest(20);
		request.putExtra("language", settings.getIntExtra("language", 0));
		request.putExtra("code_list", codeArray);
		request.putExtra("quality", 1);
		((MainActivity) getActivity()).sendRequest(request, this);
	}

	/**
	 * Page 25: category 0 asks for "Q" with today's/52-week highs, and any other category asks for
	 * "K" with lows. The columns and labels are replaced to match.
	 */
	private void requestCategoryData(int... categoryIndex) {
		Request request = getRequest(4);
		request.putExtra("category_id", categoryIndex[0] == 0 ? "Q" : "K");
		((MainActivity) getActivity()).setPageTitle(categoryNames[categoryIndex[0]]);

		int mode = 8;
		if (categoryIndex[0] == 0) {
			columnIndexes = new int[] { 0, 1, 6 };
			dataTypeLabels = new String[] { getString(R.string.data_type_chg_chg_pct),
					getString(R.string.data_type_volume_turnover),
					getString(R.string.data_type_today_52w_hi) };
		} else {
			columnIndexes = new int[] { 0, 1, 8 };
			dataTypeLabels = new String[] { getString(R.string.data_type_chg_chg_pct),
					getString(R.string.data_type_volume_turnover),
					getString(R.string.data_type_today_52w_lo) };
		}

		ListAdapter adapter = stockAdapter2.getWrappedAdapterAt(0);
		while (adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof StockListAdapter) {
			StockListAdapter listAdapter = (StockListAdapter) adapter;
			int currentMode = listAdapter.getMode();
			// Map the high/low modes onto the ones of the selected category
			switch (currentMode) {
			case 6:
			case 8:
				if (categoryIndex[0] == 0) {
					mode = 6;
				}
				break;
			case 7:
			case 9:
				mode = categoryIndex[0] == 0 ? 7 : 9;
				break;
			default:
				mode = currentMode;
				break;
			}
			listAdapter.setMode(mode);
			updateColumnLabels(mode);
		}

		// Quality is 0 with full access, otherwise 2.
		request.putExtra("quality", !((MainActivity) getActivity()).hasFullAccess() ? 2 : 0);
		((MainActivity) getActivity()).sendRequest(request, this);
		((MainActivity) getActivity()).refreshActionBar();
		onRequestPrepared(request);
	}

	/**
	 * The four top-active pages, which share requestTopActive, the A/H popup and the zoom toggle.
	 */
	private boolean isShenzhenHkType() {
		return pageType == 78
				|| pageType == 87
				|| pageType == 107
				|| pageType == 108;
	}

	private boolean isChinaType() {
		return pageType == 76
				|| pageType == 78
				|| pageType == 80
				|| pageType == 107;
	}

    /**
     * Set before user-driven loads. onResponse2 then sends the follow-up news request (id 8) and
     * clears the flag; while streaming, that request is sent only when this flag is set.
     */
    private boolean isTradingEnabled = false;

    /**
     * Category and sort positions: [0] is the category or market tab and [1], where used, the sort
     * choice. Reloaded from settings on resume; the popup handlers write into it directly.
     */
    private int[] categoryIndexes;

    /**
     * Adapter of the reorder list. It wraps stockList, so onItemMoved and delete taps change what
     * it shows.
     */
    private EditStockAdapter stockAdapter;

    /**
     * data_display_level setting (default 2). Value 1 picks the plain StockListAdapter and leaves
     * the scroll listener off.
     */
    private int listMode;

    /**
     * Issuer slot for banner lookups on MainActivity: 0 by default, 2 on page 16 and 3 on page 17,
     * set in onResume.
     */
    private int issuerIndex = 0;

    private TextView relatedCodeLabel;
    /**
     * False after each related-list request. The first underlying-info response afterwards updates
     * the code label, may show the suspension dialog, and sets it true.
     */
    private boolean hasResult;
    /**
     * Lets loadIssuerBanner run once between pauses; onPause clears it.
     */
    private boolean bannerLoaded;

    /**
     * Rows the main list shows, possibly sorted. The row adapter built in onViewCreated shares
     * this list, so changes appear after notifyDataSetChanged.
     */
    private List<Stock> displayedStocks;
    private boolean isSelected = false;
    /**
     * Watchlist-trading preference; together with canUseWatchlist it picks the trading adapter and
     * the trading menu items.
     */
    private boolean autoSelect = false;
    private StockComparator sortComparator;
    /**
     * Code list from the last 480, 484 or 488 response; refreshListener asks again for quotes on
     * it.
     */
    private ArrayList<String> stockCodes;

    private ListView newView;
    private View codeColumnView;
    private View accountView;
    private View header1;
    private TextView changeHeader;
    private TextView changeHeader2;

    /**
     * ETF group data from the last loadWatchlist; event 9 builds the page 12 category popup from
     * its group names.
     */
    private WatchlistData pageAdapter;

    private WebView bottomWebView;
    private WebView issuerBannerView;

    /**
     * Pairs of underlying code and display name from the 504 response. The related-code chooser
     * lists them, and onItemClick passes the chosen code to onSelect.
     */
    private ArrayList<Pair<Integer, String>> choices;

    /**
     * False for the A-share and US pages, true for the rest; it decides the kind of bottom bar
     * created and the code format used for trading.
     */
    private boolean isNotSpecialType(){
        boolean result = true;
        switch(pageType) {
            case 76:
            case 78:
            case 80:
            case 107:
            case 125:
            case 126:
            case 127:
            case 128:
                result = false;
                break;
        }
        return result;
    }

    /**
     * The listed pages allow trading only when MainActivity reports it available; every other page
     * returns false.
     */
    private boolean canUseWatchlist(){
        boolean result;
        switch(pageType){
            case 1:
            case 76:
            case 78:
            case 80:
            case 87:
            case 16:
            case 17:
            case 25:
            case 26:
            case 9:
            case 10:
            case 11:
            case 12:
            case 107:
            case 108:
            case 109:
            case 125:
            case 126:
            case 127:
            case 128:
                // Only available when user has trading avaliable
                result = getActivity() != null && ((MainActivity) getActivity()).isTradingAvailable();
                break;
            default:
                result = false;
        }
        return result;
    }

    private boolean isRelatedType(){
        boolean result;
        switch(pageType){

            case 125:
            case 126:
            case 127:
            case 128:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Callback for the loader. It always returns Unit.INSTANCE after loading.
     */
    private Unit onWatchlistLoaded(WatchlistData data) {
        // Bridges the loader callback to loadWatchlist and returns the Unit value the callback
        // type expects.
        loadWatchlist(data);
        return Unit.INSTANCE;
    }

    /**
     * Takes a View so it fits the click-callback parameter in applyStockCode; it closes whatever
     * progressDialog currently holds.
     */
    private void dismissDialog(View view) {
        Dialog dialog = progressDialog;
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Handles a typed underlying code on pages 16 and 17. A non-Hong Kong code shows a message and
     * returns false. Otherwise the code is saved, the related list is requested with the saved
     * category, and the issuer code is reloaded.
     */
    private boolean applyStockCode(MainActivity parent, String code){
        boolean isSuccess = true;

        if(!StockCodes.isHkStock(code)){
            isSuccess = false;
            progressDialog = AppUtils.createMessageDialog(getContext(),
                    getContext().getString(R.string.available_for_hk_only),
                    null,
                    WatchlistFragment2.this::dismissDialog);

            progressDialog.show();
        }else{
            // An empty entry falls back to the saved related code, which defaults to 1.
            if(code == null || TextUtils.isEmpty(code)){
                code = settings.getIntExtra((pageType == 17? "related_cbbc_stock_code":"related_warrant_stock_code"),
                        1) + "";
            }

            isTradingEnabled = true;
            sortChanged = false;

            // The code is stored before requestRelatedList so that the 348/184 response can match
            // it against this setting.
            settings.putExtra(pageType == 17? "related_cbbc_stock_code": "related_warrant_stock_code", Integer.parseInt(code));

            this.requestRelatedList(Integer.parseInt(code), settings.getIntArrayExtra(getPositionPrefKeys()[0])[0]);
            PreferenceStore.saveRelatedCodes(getActivity(), settings);

            // Sorting is reset only after onResume has finished, because onResume keeps
            // isRefreshing false while it restores the page.
            if(isRefreshing){
                codeColumnView.setSelected(false);
                priceLabel.setSelected(false);
                changeLabel.setSelected(false);
                accountView.setSelected(false);

                settings.putExtra("related_warrants_sorting",0);
                settings.putExtra("related_cbbcs_sorting",0);
            }

            parent.loadGeneralIssuerCode(true);
        }
        return isSuccess;
    }

    /**
     * Callback of the broker chooser: stores the chosen broker as the watchlist trading default,
     * then refreshes the list and the bottom bar.
     */
    private void saveWatchlistName(String name){
        ((MainActivity) getActivity()).setDefaultTradingHub("watchlist", name);

        onReceiveEvent(1);
        dataLoader.refresh();
    }

    /**
     * Callback of the top-active option dialog. filterMode is 2 when it runs, so toMarketIds
     * returns the positions unchanged and they are saved as they are.
     */
    private void saveSortOrder(int market, int category){
        categoryIndexes[0] = market;
        categoryIndexes[1] = category;
        requestTopActive(categoryIndexes);

        final String[] positionKeys = getPositionPrefKeys();
        settings.putExtra(positionKeys[0], toMarketIds(categoryIndexes));

        PreferenceStore.saveMarketCategoryPositions(this.getActivity(), settings);
    }

    /**
     * Callback of the top-active data-type dialog: saves the position, clears the header sort
     * highlights and reloads with the new column mode.
     */
    private void saveSortField(int type){
        dataTypeIndexes[0] = type;

        final String[] positionKeys = getPositionPrefKeys();
        settings.putExtra(positionKeys[1], dataTypeIndexes);

        PreferenceStore.saveMarketCategoryPositions(this.getActivity(), settings);

        codeColumnView.setSelected(false);
        if(changeHeader != null){
            changeHeader.setSelected(false);
            changeHeader2.setSelected(false);
        }
        priceLabel.setSelected(false);
        changeLabel.setSelected(false);
        accountView.setSelected(false);

        this.refreshData(dataTypeIndexes);
    }

    private void scrollToTop(){
        listView.smoothScrollToPosition(0);
    }

    /**
     * Page 109: filters the leveraged/inverse ETF map by the sign of its values. Position 1 keeps
     * positive values, 2 keeps negative ones, and any other keeps all. For example, with {A:2,
     * B:-1}, position 1 sends A only. Codes are formatted as Hong Kong codes.
     */
    private void filterWatchlist(int... args){
        Request request = this.getRequest(20);
        MainActivity parent = (MainActivity) getActivity();
        String[] titleList = getResources().getStringArray(R.array.leveraged_inverse_etfs_list);
        parent.updateHeaderTitle(titleList[args[0]]);

        Map<Integer, Integer> itemMap = ((MainActivity) this.getActivity()).getLeveragedEtfMap();

        // An empty or missing map sends nothing, and codeList keeps its previous content.
        if(itemMap != null && !itemMap.isEmpty()){
            int quality = 0;
            codeList.clear();
            for(Integer key : itemMap.keySet()){
                switch(args[0]){
                    default:
                        codeList.add(StockCodes.formatCode(String.valueOf(key.intValue()), StockCodes.Market.HK));
                        break;
                    case 1:
                        if(itemMap.get(key) > 0)
                            codeList.add(StockCodes.formatCode(String.valueOf(key.intValue()), StockCodes.Market.HK));
                        break;
                    case 2:
                        if(itemMap.get(key) < 0)
                            codeList.add(StockCodes.formatCode(String.valueOf(key.intValue()), StockCodes.Market.HK));
                        break;
                }
            }

            this.isTradingEnabled = true;
            request.putExtra("quality", !parent.hasFullAccess()?2:quality);
            request.putExtra("code_list", codeList);
            parent.sendRequest(request, this);
            parent.showProgressDialog();

            onRequestPrepared(request);
        }
    }

    /**
     * Page 12: chooses the ETF codes for the current tab. Position 0 is "all", and position n is
     * group n-1. A position above the group count resets to 0. For example, with 3 groups,
     * position 2 requests group 1, while position 4 falls back to all.
     */
    private void loadWatchlist(WatchlistData data) {
        if (data.getGroupCodes().isEmpty()) {
            return;
        }

        // The loader may finish after the fragment was removed, and requireActivity below would
        // then throw, so detached calls stop here.
        if (!isAdded()) {
            return;
        }

        this.pageAdapter = data;

        MainActivity parent = (MainActivity) this.requireActivity();
        if(categoryIndexes[0]> data.getGroupCodes().size())
            categoryIndexes[0] = 0;
        int index = categoryIndexes[0] - 1;

        Collection codes;
        codeList.clear();
        if (index < 0) {
            parent.updateHeaderTitle( this.getString(R.string.watchlist_all));
            codes = data.getAllCodes();
            codeList.addAll(codes);
        } else {
            parent.updateHeaderTitle((CharSequence) data.getGroupNames().get(index));
            codes = (Collection) data.getGroupCodes().get(index);
            codeList.addAll(codes);
        }

        final Request request = getRequest(20);
        request.putExtra("language", settings.getIntExtra("language", 0));
        request.putExtra("code_list", codeList);
        request.putExtra("quality", 2);
        parent.sendRequest(request, this);
        parent.showProgressDialog();
        this.onRequestPrepared(request);
    }

    /**
     * Loads the issuer banner page, the bottom HTML and the tracking URL once per resume.
     * bannerLoaded is set before the checks, so a call that skips still counts. Nothing loads
     * without an activity, when the issuer config has 50 characters or fewer, or with full access.
     */
    private void loadIssuerBanner() {
        if (bannerLoaded) {
            return;
        }

        bannerLoaded = true;

        MainActivity parent = (MainActivity) getActivity();
        if(parent == null || parent.getIssuerBannerConfig(issuerIndex).length() <= 50 || parent.hasFullAccess())
            return;

        if(parent.getPageTitle(issuerIndex) != null
                && AppUtils.isOpenableUrl( parent.getPageTitle(issuerIndex))) {
            AppUtils.logMessage( logTag, "logIssuerBanner:" + parent.getPageTitle(issuerIndex));
            issuerBannerView.loadUrl( parent.getPageTitle(issuerIndex));
        }

        if (parent.getIssuerBannerHtml(issuerIndex).length() > 10) {
            bottomWebView.loadDataWithBaseURL(null, parent.getIssuerBannerHtml(issuerIndex), "text/html", "utf-8", null);
        }

        if (parent.getIssuerTrackingUrl(issuerIndex) != null && !parent.getIssuerTrackingUrl(issuerIndex).equals("")) {
            (parent).loadNielsenUrl(parent.getIssuerTrackingUrl(issuerIndex));
        }
    }

    /**
     * Both sort states are reset before a new category is requested, so old sort choices do not
     * apply to the new list.
     */
    private void requestCbbcList(int... args){
        settings.putExtra("related_warrants_sorting",0);
        settings.putExtra("related_cbbcs_sorting",0);

        this.requestRelatedList(settings.getIntExtra("related_cbbc_stock_code",1), args[0]);
    }

    private void requestWarrantList(int... args){
        settings.putExtra("related_warrants_sorting",0);
        settings.putExtra("related_cbbcs_sorting",0);
        this.requestRelatedList(settings.getIntExtra("related_warrant_stock_code",1), args[0]);
    }

    /**
     * Requests the warrants or CBBCs for an underlying. Codes below 100000 put the index label on
     * codeButton; larger ones show the generic code label and the matching choice name. Category 2
     * is sent as "ALL", 0 as "C" and any other as "P".
     */
    private void requestRelatedList(final int code, final int category) {
        if(codeButton != null){
            if(code < 100000){
                codeButton.setText(R.string.related_warrants_cbbcs_index);
            }
            else{
                relatedCodeLabel.setText(R.string.related_warrants_cbbcs_code);
                if(choices != null && choices.size() > 0) {
                    for (Pair<Integer, String> pair : choices) {
                        if (code == pair.first) {
                            codeButton.setText(pair.second);
                        }
                    }
                }
            }
        }

        // The underlying-choice list (id 18, flag 504) is fetched only while choices is empty.
        if(choices == null || choices.size() == 0){
            final Request initRequest = this.getRequest(18);
            initRequest.putExtra("language", settings.getIntExtra("language", 0));
            initRequest.putExtra("data_type", (this.pageType == 17?"c":"w"));
            ((MainActivity) this.getActivity()).sendRequest(initRequest, this);
        }

        this.isTradingEnabled = true;

        AppUtils.logMessage( logTag,"request warrant cbbc : " + code);
        // Cleared so that the next underlying-info response updates the label and may show the
        // suspension notice.
        hasResult = false;
        final Request request = this.getRequest(5);
        request.putExtra("related_id", code);
        request.putExtra((this.pageType == 17?"related_cbbc":"related_warrant"),
                (category == 2? "ALL": category == 0?"C":"P"));
        request.putExtra("quality", !((MainActivity) getActivity()).hasFullAccess()?2:0);

        MainActivity parent = (MainActivity) getActivity();
        // Logged-in full-access users get no issuer filter; others are filtered by the pending
        // title when it is not empty.
        if (parent.isLoggedIn() && ((MainActivity) getActivity()).hasFullAccess()) {
            request.removeExtra("issuer");
        } else {
            if (parent.getPendingTitle() == null || parent.getPendingTitle().length() <= 0) { }
            else {
                request.putExtra("issuer", parent.getPendingTitle());
            }
        }

        ((MainActivity) getActivity()).sendRequest(request, this);

        parent = (MainActivity) this.getActivity();
        ((MainActivity) getActivity()).showProgressDialog();
        parent.updateHeaderTitle(categoryNames[category]);

        this.onRequestPrepared(request);
    }

    /**
     * Sets the two data-column header labels and their text sizes for a column mode. The 0.85,
     * 0.80 and 0.68 factors shrink long labels; for example, a 40 px size becomes 34 px at 0.85.
     * It does nothing before onViewCreated has found accountView.
     */
    private void updateColumnLabels(int mode) {
        if (accountView == null) {
            return;
        }
        switch (mode) {
            case 0: {
                headerView2.setVisibility(View.VISIBLE);
                accountView.setVisibility(View.GONE);
                priceLabel.setVisibility(View.VISIBLE);
                changeLabel.setVisibility(View.VISIBLE);
                priceLabel.setText(R.string.watchlist_chg);
                changeLabel.setText(R.string.watchlist_chg_pct);
                priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size));
                changeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimensionPixelOffset(R.dimen.stock_item_secondary_text_size));
                break;
            }
            case 1: {
                headerView2.setVisibility(View.VISIBLE);
                accountView.setVisibility(View.GONE);
                priceLabel.setVisibility(View.VISIBLE);
                changeLabel.setVisibility(View.VISIBLE);
                priceLabel.setText(R.string.watchlist_vol);
                changeLabel.setText(R.string.watchlist_turn);
                priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size));
                changeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size));
                break;
            }
            case 2: {
                headerView2.setVisibility(View.VISIBLE);
                accountView.setVisibility(View.GONE);
                priceLabel.setVisibility(View.VISIBLE);
                changeLabel.setVisibility(View.VISIBLE);
                priceLabel.setText(R.string.watchlist_pe);
                changeLabel.setText(R.string.watchlist_yield);
                priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size));
                changeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimensionPixelOffset(R.dimen.stock_item_secondary_text_size));
                break;
            }
            case 3: {
                // Mode 3 shows the premium header instead of the low/high header and hides the
                // first label, leaving only NAV.
                headerView2.setVisibility(View.GONE);
                accountView.setVisibility(View.VISIBLE);
                priceLabel.setVisibility(View.INVISIBLE);
                changeLabel.setVisibility(View.VISIBLE);
                changeLabel.setText(R.string.watchlist_nav);
                priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size));
                changeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size) * 0.85));
                break;
            }
            case 4: {
                headerView2.setVisibility(View.VISIBLE);
                accountView.setVisibility(View.GONE);
                priceLabel.setVisibility(View.VISIBLE);
                changeLabel.setVisibility(View.VISIBLE);
                priceLabel.setText(R.string.watchlist_mark_cap);
                changeLabel.setText(R.string.watchlist_10_day_chg);
                priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size));
                changeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size) * 0.80));
                break;
            }
            case 5: {
                headerView2.setVisibility(View.VISIBLE);
                accountView.setVisibility(View.GONE);
                priceLabel.setVisibility(View.VISIBLE);
                changeLabel.setVisibility(View.VISIBLE);
                priceLabel.setText(R.string.watchlist_1_mon_chg);
                changeLabel.setText(R.string.watchlist_2_mon_chg);
                priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size) * 0.68));
                changeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size) * 0.68));
                break;
            }
            case 6: {
                headerView2.setVisibility(View.VISIBLE);
                accountView.setVisibility(View.GONE);
                priceLabel.setVisibility(View.VISIBLE);
                changeLabel.setVisibility(View.VISIBLE);
                priceLabel.setText(R.string.watchlist_today_hi);
                changeLabel.setText(R.string.watchlist_52w_hi);
                priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size) * 0.85));
                changeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size) * 0.85));
                break;
            }
            case 7: {
                headerView2.setVisibility(View.VISIBLE);
                accountView.setVisibility(View.GONE);
                priceLabel.setVisibility(View.VISIBLE);
                changeLabel.setVisibility(View.VISIBLE);
                priceLabel.setText(R.string.watchlist_today_hi);
                changeLabel.setText(R.string.watchlist_pct_52w_today_hi);
                priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size));
                changeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.stock_item_small_text_size));
                break;
            }
            case 8: {
                headerView2.setVisibility(View.VISIBLE);
                accountView.setVisibility(View.GONE);
                priceLabel.setVisibility(View.VISIBLE);
                changeLabel.setVisibility(View.VISIBLE);
                priceLabel.setText(R.string.watchlist_today_lo);
                changeLabel.setText(R.string.watchlist_52w_lo);
                priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size) * 0.85));
                changeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size) * 0.85));
                break;
            }
            case 9: {
                headerView2.setVisibility(View.VISIBLE);
                accountView.setVisibility(View.GONE);
                priceLabel.setVisibility(View.VISIBLE);
                changeLabel.setVisibility(View.VISIBLE);
                priceLabel.setText(R.string.watchlist_today_lo);
                changeLabel.setText(R.string.watchlist_pct_52w_today_lo);
                priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size));
                changeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.stock_item_small_text_size));
                break;
            }
            case 10: {
                headerView2.setVisibility(View.VISIBLE);
                accountView.setVisibility(View.GONE);
                priceLabel.setVisibility(View.VISIBLE);
                // Mode 10 has a single volume column, so the second label is hidden.
                changeLabel.setVisibility(View.INVISIBLE);
                priceLabel.setText(R.string.watchlist_vol);
                priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size));
                break;
            }
        }

    }

    /**
     * Highlights the A/H tab at categoryIndexes[0]: 0 H-share (modifyButton), 1 A-share
     * (buyButton), 2 SZ H-share (actionButton), 3 SZ A-share (deleteButton), matching the buttons
     * bound in onCreateContentView.
     */
    private void updateTabSelection2(){
        switch (categoryIndexes[0]) {
            case 0:
                modifyButton.setSelected(true);
                buyButton.setSelected(false);
                actionButton.setSelected(false);
                deleteButton.setSelected(false);
                break;
            case 1:
                modifyButton.setSelected(false);
                buyButton.setSelected(true);
                actionButton.setSelected(false);
                deleteButton.setSelected(false);
                break;
            case 2:
                modifyButton.setSelected(false);
                buyButton.setSelected(false);
                actionButton.setSelected(true);
                deleteButton.setSelected(false);
                break;
            case 3:
                modifyButton.setSelected(false);
                buyButton.setSelected(false);
                actionButton.setSelected(false);
                deleteButton.setSelected(true);
                break;
        }
    }

    /**
     * Sorts displayedStocks in place. Without full access on pages 1 and 80, the first 20 rows and
     * the rest are sorted separately so the first block stays on top; for example, 30 rows sort
     * rows 0–19 and 20–29 on their own. dataType is handed to the comparator unchanged.
     */
    private void sortStockList(boolean ascending, String field, int dataType) {
        AppUtils.logMessage( logTag, "sortingList field: " + field +" dataType: " + dataType);
        this.sortComparator.setAscending(ascending);
        sortComparator.setSortKey(field, dataType);

        int limit = this.displayedStocks.size();
        if (!((MainActivity) getActivity()).hasFullAccess()) {
            if (pageType == 1 || pageType == 80) {
                limit = Math.min(20, limit);
            }
        }

        ArrayList<Stock> list1 = new ArrayList<>(this.displayedStocks.subList(0, limit));
        Collections.sort(list1, sortComparator);
        ArrayList<Stock> list2 = null;
        if (limit < this.displayedStocks.size()) {
            list2 = new ArrayList<>(this.displayedStocks.subList(limit, this.displayedStocks.size()));
            Collections.sort(list2, sortComparator);
        }

        this.displayedStocks.clear();
        displayedStocks.addAll(list1);
        if (list2 != null) {
            displayedStocks.addAll(list2);
        }

        this.stockAdapter2.notifyDataSetChanged();
    }

    /**
     * Page 9: args[0] is the market tab and args[1] the ranking. Market positions 0 to 3 send
     * market_id 1, 3, 10 and 6. Ranking positions 0 to 5 send the letters T, V, A, B, G and L.
     * onRequestPrepared maps the same pair to a page name.
     */
    private void requestTop20(int... args) {
        final Request request = this.getRequest(3);

        MainActivity parent = (MainActivity) getActivity();
        int type = 0;
        switch (args[0]) {
            case 0:
                type = 1;
                break;
            case 1:
                type = 3;
                break;
            case 2:
                type = 10;
                break;
            case 3:
                type = 6;
                break;
        }

        String market;
        String[] entries = getResources().getStringArray(R.array.top20_title_market_list);
        parent.updateHeaderSubtitle(entries[args[0]]);

        switch (args[1]) {
            case 0:
                market = "T";//0
                break;
            case 1:
                market = "V";//1
                break;
            case 2:
                market = "A";//2
                break;
            case 3:
                market = "B";//3
                break;
            case 4:
                market = "G";//4
                break;
            case 5:
                market = "L";//5
                break;
            default:
                market = "";
                break;
        }

        // With full access quality is 0. Without it, rankings 0 to 3 get quality 1 and rankings 4
        // and 5 get 2.
        final int quality = (!((MainActivity) getActivity()).hasFullAccess() ?
                (args[1] < 4?1:2) :
                        0);

        entries = getResources().getStringArray(R.array.top20_category_list);
        parent.updateHeaderTitle(entries[args[1]]);
        request.putExtra("market_id", type);
        request.putExtra("category_id", market);
        request.putExtra("quality", quality);

        parent.sendRequest(request, this);
        parent.showProgressDialog();
        this.onRequestPrepared(request);
    }

	private View mSectorColumnView;
	private TextView mChangeLabelView2;

	private TextView mNameTextView;
	private TextView mChangeDirectionTextView;

	private ArrayList<Object> mIndicesInfo;

    private boolean mEditMode = false;

    /**
     * In column mode 3, fills the footer with one exchange-rate line per currency found in
     * stockList. For example, rows in USD, USD and JPY give two lines, USD to HKD and HKD to JPY.
     * The footer is cleared every time, so other modes end up with none.
     */
    private void addExchangeRateViews() {
        if (contentLayout != null) {
            contentLayout.removeAllViews();

            ListAdapter adapter = stockAdapter2;
            while (adapter instanceof WrapperListAdapter) {
                adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
            }

            // Mode 3 lists foreign-currency stocks; show one exchange rate line per currency
            if (adapter instanceof StockListAdapter && ((StockListAdapter) adapter).getMode() == 3) {
                MainActivity activity = (MainActivity) getActivity();
                List<String> currencyList = new ArrayList<>();
                // HKD is listed first so it never gets a line of its own, and each other currency
                // is added once.
                currencyList.add("HKD");

                for (Stock stock: stockList) {
                    String baseCurrency = stock.getStringExtra("nav_currency");
                    if (baseCurrency != null && baseCurrency.trim().length() > 0 && !currencyList.contains(baseCurrency)) {
                        currencyList.add(baseCurrency);
                        String targetCurrency;
                        // JPY is shown in the opposite direction (HKD to JPY); every other
                        // currency is converted to HKD.
                        if (baseCurrency.equalsIgnoreCase("JPY")) {
                            targetCurrency = baseCurrency;
                            baseCurrency = "HKD";
                        } else {
                            targetCurrency = "HKD";
                        }

                        TextView conversationRateTextView = new TextView(activity);
                        conversationRateTextView.setGravity(Gravity.CENTER);
                        conversationRateTextView.setTextColor(getResources().getColor(ThemeResourceSets.grayPalette[AppUtils.marketType]));
                        conversationRateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.watch_list_footer_conversaion_text_size));
                        // The rate is printed with 6 decimals.
                        conversationRateTextView.setText(getString(R.string.watchlist_footer_exchange_rate_today, getCurrencyName(baseCurrency), getCurrencyName(targetCurrency), AppUtils.formatDecimal(activity.getCurrencyRate(baseCurrency, targetCurrency).floatValue(), 6)));
                        contentLayout.addView(conversationRateTextView);
                    }
                }
            }
        }
    }

	/**
	 * Static bridge so refreshListener can reach the private quote request.
	 */
	static void applyStockList(WatchlistFragment2 fragment, ArrayList<String> stockList) {
	    fragment.requestCodeQuotes(stockList);
    }

	/**
	 * Switches between the top-active pages. The row adapter is rebuilt only when moving between
	 * the 78/107 group and the 87/108 group. The new page then takes the stack slot of the
	 * top-active page it replaces.
	 */
	private void setPage(int page) {
        boolean isPageChange = false;
        switch (pageType) {
        	case 78:
            case 107:
        	    if (page == 87 || page == 108) isPageChange = true;
        	    break;
            case 87:
            case 108:
                if (page == 78 || page == 107) isPageChange = true;
                break;
        }
        // pageType is updated before the adapter is built, so the page-dependent flags below (16,
        // 17, 76, 100) read the new page.
        pageType = page;

        if (isPageChange) {
            // Detaches the old adapter before a new one is built and attached.
            listView2.setAdapter(null);

            if (listMode != 1 && pageType != 100) {
                LatestSearchStockAdapter stockAdapter = new LatestSearchStockAdapter(getActivity(), stockList, chartController, this);
                stockAdapter.setShowWarrantType(pageType == 16 || pageType == 17);
                stockAdapter.setWarrantCall(pageType == 16);
                ExpandableStockAdapter adp = new ExpandableStockAdapter<>(stockAdapter, this);
                stockAdapter.setShowBidAsk(((MainActivity) getActivity()).hasFullAccess());
                stockAdapter.setShowDelay(pageType == 76);
                stockAdapter.setTradeOptions(canUseWatchlist() && autoSelect, getMarketTag());
                stockAdapter2 = new SectionedListAdapter<>(getActivity(), adp, R.layout.list_item_header);
            }
            else if (canUseWatchlist() && autoSelect) {
                LatestSearchStockAdapter stockAdapter = new LatestSearchStockAdapter(getActivity(), stockList, chartController, this);
                stockAdapter.setTradeOptions(canUseWatchlist() && autoSelect, getMarketTag());
                stockAdapter.setTradeFunctionVisible(false);
                ExpandableStockAdapter adp = new ExpandableStockAdapter<>(stockAdapter, R.id.layout_expand_trade, this);
                stockAdapter.setShowWarrantType(pageType == 16 || pageType == 17);
                stockAdapter.setWarrantCall(pageType == 16);
                stockAdapter.setShowBidAsk(((MainActivity) getActivity()).hasFullAccess());
                stockAdapter.setShowDelay(pageType == 76);
                stockAdapter2 = new SectionedListAdapter<>(getActivity(), adp, R.layout.list_item_header);
            }
            else {
                StockListAdapter adp = new StockListAdapter(getActivity(), stockList);
                adp.setShowWarrantType(pageType == 16 || pageType == 17);
                adp.setWarrantCall(pageType == 16);
                adp.setShowBidAsk(((MainActivity) getActivity()).hasFullAccess());
                adp.setShowDelay(pageType == 76);
                stockAdapter2 = new SectionedListAdapter<>(getActivity(), adp, R.layout.list_item_header);
            }
            // These settings apply whichever branch built stockAdapter2. The headers are
            // recomputed afterwards because updateColumnHeaders picks row layouts from the
            // adapter's first wrapped adapter.
            stockAdapter2.setActionSelected(autoSelect);
            stockAdapter2.setActionClickListener(headerClickListener);
            listView2.setAdapter(stockAdapter2);

            updateColumnHeaders(null);
        }

        // Removes any top-active page from the saved stack and inserts the new one where the last
        // one found was. Example: [1, 87, 9] becomes [1, 9] and then [1, 78, 9] for setPage(78).
        // When none is found, the page goes to the front.
        ArrayList<Integer> pageStack = settings.getIntegerArrayListExtra("page_stack");
        int index = 0;
        int[] removePages = {78, 87, 107, 108};

        for (int removePage : removePages) {
            if (pageStack.contains(removePage)) {
                index = pageStack.indexOf(removePage);
                // Boxed so that remove works by value, not by index.
                pageStack.remove(Integer.valueOf(removePage));
            }
        }
        pageStack.add(index, Integer.valueOf(page));
        PreferenceStore.savePageStack(getActivity(), settings);
        settings.putExtra("last_access_page", page);
        PreferenceStore.saveLastAccessPage(getActivity(), settings);
    }

    /**
     * Static accessors used by the anonymous listeners in this class; each reads or writes one
     * field or helper as it stands.
     */
    static int getPageId(WatchlistFragment2 fragment) {
        return fragment.pageType;
    }

    static Setting getSetting(WatchlistFragment2 fragment) {
        return fragment.settings;
    }

    static boolean isUserEnabledTrade(WatchlistFragment2 fragment) {
        return fragment.userEnabledTrade;
    }

    static void setUserEnabledTrade(WatchlistFragment2 fragment, boolean userEnabledTrade) {
        fragment.userEnabledTrade = userEnabledTrade;
    }

    static int getBannerPosition(WatchlistFragment2 fragment) {
        return fragment.issuerIndex;
    }

    static SectionedListAdapter<Stock, Object> getListAdapter(WatchlistFragment2 fragment) {
        return fragment.stockAdapter2;
    }

    static SectionedListAdapter<Stock, Object> getAdapter(WatchlistFragment2 fragment) {
        return fragment.stockAdapter2;
    }

    /**
     * Returns listView, the list inside the popup body, not the reorder list.
     */
    static ListView getDragListView(WatchlistFragment2 fragment) {
        return fragment.listView;
    }

    static ArrayList<String> getStockCodes(WatchlistFragment2 fragment) {
        return fragment.stockCodes;
    }

    /**
     * Returns dataLoader, the bottom bar that the header listener shows and hides.
     */
    static BottomBar getBubbleController(WatchlistFragment2 fragment) {
        return fragment.dataLoader;
    }

    static void setOpenedBannerLink(WatchlistFragment2 fragment, boolean openedBannerLink) {
        fragment.openedBannerLink = openedBannerLink;
    }

    static void setNeedReload(WatchlistFragment2 fragment, boolean needReload) {
        fragment.needReload = needReload;
    }

    static boolean isSpecialTradeMode(WatchlistFragment2 fragment) {
        return fragment.isRelatedType();
    }

    static boolean isAShareMode(WatchlistFragment2 fragment) {
        return fragment.isChinaType();
    }

    static String getTradeLabel(WatchlistFragment2 fragment) {
        return fragment.getMarketTag();
    }

    static int getDisplayMode(WatchlistFragment2 fragment) {
        return fragment.listMode;
    }

    static List<Stock> getDisplayList(WatchlistFragment2 fragment) {
        return fragment.displayedStocks;
    }

    static int getPageType(WatchlistFragment2 fragment) {
        return fragment.pageType;
    }

    static ArrayList<Object> getCodeList(WatchlistFragment2 fragment) {
        return fragment.codeList;
    }

    static ArrayList<Stock> getStockItems(WatchlistFragment2 fragment) {
        return fragment.stockList;
    }

    static EditStockAdapter getWarrantAdapter(WatchlistFragment2 fragment) {
        return fragment.stockAdapter;
    }

    /**
     * Returns listView2, the main list, whose refresh indicator the posted runnables stop.
     */
    static BounceListView getWarrantList(WatchlistFragment2 fragment) {
        return fragment.listView2;
    }

    static void deleteStock(WatchlistFragment2 fragment, Stock stock) {
        fragment.removeStock(stock);
    }

    /**
     * Pages 125 to 128 are US pages (their codes are strings such as "AAPL.US").
     */
    private boolean isUsType() {
        return isRelatedType();
    }

    /**
     * The watchlist pages that are neither A-share (isChinaType) nor US (isUsType).
     */
    private boolean isHongKongType() {
        switch (pageType) {
            case 1:
            case 9:
            case 10:
            case 11:
            case 12:
            case 16:
            case 17:
            case 25:
            case 26:
            case 87:
            case 108:
            case 109:
                return true;
            default:
                return false;
        }
    }

    /**
     * Scrolls the tab strip so the child is in view.
     */
    private static void scrollToChild(HorizontalScrollView scrollView, View child) {
        // Unlike scrollToCenter, this scrolls immediately and puts the child's left edge at the
        // start of the strip.
        if (scrollView == null || child == null) {
            return;
        }
        scrollView.smoothScrollTo(child.getLeft(), 0);
    }

    static boolean canExpand(WatchlistFragment2 fragment) {
	    return fragment.isRelatedType();
    }

    /**
     * Page 128: highlights the chosen sector tab and requests that sector's stocks. The id and
     * name come from the same positions in two resource arrays. With silent set, the page view is
     * not reported.
     */
    private void requestUsMostActiveSector(boolean silent, int... args) {
        for (int i = 0; tabViews != null && i < tabViews.length; i++) {
            tabViews[i].setSelected(args[0] == i);
            if (args[0] == i) {
                scrollToChild(columnScrollView, tabViews[i]);
            }
        }

        Request request = getRequest(17);
        MainActivity activity = (MainActivity) getActivity();
        int sectorId = getResources().getIntArray(R.array.us_most_active_sectors_id)[args[0]];
        String sectorName = getResources().getStringArray(R.array.us_most_active_sectors)[args[0]];
        activity.setPageTitleResource(R.string.page_title_us_most_active_sector);
        activity.updateHeaderTitle("" + sectorName);
        request.putExtra("language", settings.getIntExtra("language", 0));
        request.putExtra("category_id", sectorId);
        ((MainActivity) getActivity()).sendRequest(request, this);
        ((MainActivity) getActivity()).showProgressDialog();
        if (!silent) {
            onRequestPrepared(request);
        }
    }

    static boolean canShowPage(WatchlistFragment2 fragment) {
	    return fragment.isChinaType();
    }

    private void showUsMostActiveSector(int... args) {
        requestUsMostActiveSector(false, args);
    }

	/**
	 * Top-active pages: args[0] is the market tab (0 SH H-share, 1 SH A-share, 2 SZ H-share, 3 SZ
	 * A-share) and args[1] the ranking type. It also switches pageType to the matching page and
	 * sets the bottom bar's market.
	 */
	private void requestTopActive(int... args) {
		int quoteType = 12;
		Request request = getRequest(quoteType);
        MainActivity activity = (MainActivity) getActivity();

		int[] popupMenuItems = {
		        R.string.page_title_top20_active_h_share,
                R.string.page_title_top20_active_a_share,
                R.string.page_title_top20_active_sz_h_share,
                R.string.page_title_top20_active_sz_a_share
        };
        int[] headerTitleIds = { R.string.sh_hk_hk_h_share, R.string.sh_hk_sh_a_share, R.string.sz_hk_hk_h_share, R.string.sz_hk_sz_a_share };

		activity.setPageTitle(getString(popupMenuItems[args[0]]));
		switch (args[1]) {
		case 0:
			request.putExtra("type", "TOPTURNOVER");
			break;
		case 1:
			request.putExtra("type", "TOPVOL");
			break;
		case 2:
			request.putExtra("type", "TOPGAINPCT");
			break;
		case 3:
			request.putExtra("type", "TOPLOSSPCT");
			break;
		case 4:
			request.putExtra("type", "TOPGAIN");
			break;
		case 5:
			request.putExtra("type", "TOPLOSS");
			break;
		}

		String cat;
		// The category comes from the stored categoryIndexes[0], not from args[0]. For top-active
		// pages updateColumnHeaders keeps the two in step.
		switch (categoryIndexes[0]) {
			// Example: position 2 gives "SZHK.HK", which the step below turns into category "SZHK"
			// with market "HK"; position 3 gives "SZHK" with market "SZ".
			case 0:
				cat = "SHHK.HK";
				break;
			case 1:
				cat = "SHHK";
				break;
			case 2:
				cat = "SZHK.HK";
				break;
			case 3:
				cat = "SZHK";
				break;
			default:
				cat = "";
				break;
		}
		String marketType = "";
		if (cat.equalsIgnoreCase("SHHK.HK") || cat.equalsIgnoreCase("SZHK.HK")) {
			cat = cat.replace(".HK", "");
			marketType = "HK";
		} else if (cat.equalsIgnoreCase("SHHK")) {
			marketType = "SH";
		} else if (cat.equalsIgnoreCase("SZHK")) {
			marketType = "SZ";
		}
		request.putExtra("category_id", cat);
		request.putExtra("market_id", marketType);
		request.putExtra("quality", 1);
		String[] topActiveCategory = getResources().getStringArray(R.array.top20_category_list);
		activity.updateHeaderTitle(getString(headerTitleIds[args[0]]) + " - " + topActiveCategory[args[1]]);
		((MainActivity) getActivity()).sendRequest(request, this);
		((MainActivity) getActivity()).showProgressDialog();

		// setPage runs before onRequestPrepared, so the page-view name is taken from the new
		// pageType.
		switch (args[0]) {
		case 0: // H-share
			setPage(87);
			if (dataLoader != null) {
				dataLoader.setMarket(StockCodes.Market.HK);
			}
			break;
		case 1: // A-share
			setPage(78);
			if (dataLoader != null) {
				dataLoader.setMarket(StockCodes.Market.SH);
			}
			break;
		case 2: // SZ H-share
			setPage(108);
			if (dataLoader != null) {
				dataLoader.setMarket(StockCodes.Market.HK);
			}
			break;
		case 3: // SZ A-share
			setPage(107);
			if (dataLoader != null) {
				dataLoader.setMarket(StockCodes.Market.SZ);
			}
			break;
		}
		if (chartController != null) {
			if (marketType.equalsIgnoreCase("SHCONNECT")) {
				chartController.onSymbolSelected("SH");
			} else {
				chartController.onSymbolSelected(null);
			}
		}
		onRequestPrepared(request);
	}

	/**
	 * Re-reads the saved positions, sets up the zoom or normal layout, restyles the column headers
	 * and applies the saved sort again. It does nothing before the header views exist.
	 */
	private void updateColumnHeaders(View updateView) {
        if (changeLabel == null) return;

        String[] sectionName = getPositionPrefKeys();
        if (sectionName[0] != null) {
            categoryIndexes = settings.getIntArrayExtra(sectionName[0]);
        }
        if (sectionName[1] != null) {
            dataTypeIndexes = settings.getIntArrayExtra(sectionName[1]);
        }

        // The top-active pages always use the category tied to the page itself, whatever was
        // saved.
        switch (pageType) {
	        case 78: categoryIndexes[0] = 1; break;
            case 87: categoryIndexes[0] = 0; break;
	        case 107: categoryIndexes[0] = 3; break;
	        case 108: categoryIndexes[0] = 2; break;
        }

        MainActivity activity = (MainActivity) getActivity();
        // In zoom mode the change column is shown and rows use the zoom layouts. The quote type
        // and title-bar icon depend on whether more than two column modes exist. Data is reloaded
        // only while the fragment is resumed.
        if (settings.getBooleanExtra("zoom", false)) {
            if (!isShenzhenHkType()) {
                if (columnIndexes != null && columnIndexes.length > 2) {
                    activity.forwardQuoteType(0);
                    activity.updateLandingPage(ThemeResourceSets.titleBarButtonLeftIcons[AppUtils.marketType]);
                }
                else {
                    activity.forwardQuoteType(8);
                    activity.updateLandingPage(ThemeResourceSets.titleBarButtonIcons[AppUtils.marketType]);
                }
            }
        	rootView.findViewById(R.id.layout_data_column_change).setVisibility(View.VISIBLE);
        	rootView.findViewById(R.id.layout_data_column_margin_left).setVisibility(View.GONE);
            ListAdapter adapter = stockAdapter2.getWrappedAdapterAt(0);
        	if (adapter instanceof StockListAdapter) {
        		((StockListAdapter) adapter).setLayout(R.layout.lite_list_item_latest_search_stock_zoom, true);
				if (dataTypeIndexes != null && isResumed()) {
					refreshData(dataTypeIndexes);
				}
        	}
        	else if (adapter instanceof ExpandableStockAdapter) {
        	    ((LatestSearchStockAdapter) ((ExpandableStockAdapter) adapter).getWrappedAdapter()).setLayout(R.layout.list_expandable_item_latest_search_stock_zoom, true);
				if (dataTypeIndexes != null && isResumed()) {
					refreshData(dataTypeIndexes);
				}
        	}
        }
        else {
            if (!isShenzhenHkType()) {
                activity.forwardQuoteType(0);
                activity.updateLandingPage(ThemeResourceSets.titleBarButtonLeftIcons[AppUtils.marketType]);
            }
        	rootView.findViewById(R.id.layout_data_column_change).setVisibility(View.GONE);
        	rootView.findViewById(R.id.layout_data_column_margin_left).setVisibility(View.VISIBLE);
        	ListAdapter adapter = stockAdapter2.getWrappedAdapterAt(0);
        	if (adapter instanceof StockListAdapter) {
        		((StockListAdapter) adapter).setLayout(R.layout.lite_list_item_latest_search_stock, false);
				if (dataTypeIndexes != null && isResumed()) {
					refreshData(dataTypeIndexes);
				}
        	}
        	else if (adapter instanceof ExpandableStockAdapter) {
                ((LatestSearchStockAdapter) ((ExpandableStockAdapter) adapter).getWrappedAdapter()).setLayout(R.layout.list_expandable_item_latest_search_stock, false);
				if (dataTypeIndexes != null && isResumed()) {
					refreshData(dataTypeIndexes);
				}
        	}
        }

        // Market types 2 and 3 draw the column headers without text shadow
        if (AppUtils.marketType != 2 && AppUtils.marketType != 3) {
            if (codeColumnView != null) {
                ((TextView) codeColumnView).setShadowLayer(1, 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
            }
            if (changeLabel != null) {
                changeLabel.setShadowLayer(1, 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
            }
            if (mChangeLabelView2 != null) {
                mChangeLabelView2.setShadowLayer(1, 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
            }
            if (priceLabel != null) {
                priceLabel.setShadowLayer(1, 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
            }
            if (changeDisplayView != null) {
                changeDisplayView.setShadowLayer(1, 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
            }
            if (accountView != null) {
                ((TextView) accountView).setShadowLayer(1, 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
            }
        }

		codeColumnView.setSelected(false);
		priceLabel.setSelected(false);
		changeDisplayView.setSelected(false);
		accountView.setSelected(false);

		// Example: saved state 3 on page 12 with data-type position 2 sorts by nav_hk. Page 12's
		// position 2 is column mode 3, so premium_pct and nav_hk are used directly there.
		switch (settings.getIntExtra(getSortingPrefKey(), 0)) {
            case 0:
                if (codeColumnView != null) {
                    codeColumnView.setSelected(false);
                }
                break;
            case 1:
                if (codeColumnView != null) {
                    codeColumnView.setSelected(true);
                    if (AppUtils.marketType != 2 && AppUtils.marketType != 3) {
                        ((TextView) codeColumnView).setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
                    }
                }
				switch (pageType) {
					case 100:
					case 125:
					case 126:
					case 127:
					case 128:
						sortStockList(true, "code", 3);
						break;
					default:
						sortStockList(true, "code", 0);
						break;
				}
                break;
            case 2:
                if (pageType == 12 && dataTypeIndexes[0] == 2) {
                    if (accountView != null) {
                        accountView.setSelected(true);
                        if (AppUtils.marketType != 2 && AppUtils.marketType != 3) {
                            ((TextView) accountView).setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
                        }
                    }
                    sortStockList(false, "premium_pct", 1);
                }
                else {
                    if (priceLabel != null) {
                        priceLabel.setSelected(true);
                        if (AppUtils.marketType != 2 && AppUtils.marketType != 3) {
                            priceLabel.setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
                        }
                    }
                    // Sorts descending by the first field for the saved data-type position.
                    // Position 1 (volume/turnover) uses comparator type 2, and the others use 1.
                    sortStockList(false, getSortFieldsForType(dataTypeIndexes[0])[0], dataTypeIndexes[0] == 1 ? 2 : 1);
                }
                break;
            case 3:
				if (changeDisplayView != null) {
					changeDisplayView.setSelected(true);
					if (AppUtils.marketType != 2 && AppUtils.marketType != 3) {
						changeDisplayView.setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
					}
				}
				if (pageType == 12 && dataTypeIndexes[0] == 2) {
					sortStockList(false, "nav_hk", 1);
				} else {
					sortStockList(false, getSortFieldsForType(dataTypeIndexes[0])[1], dataTypeIndexes[0] == 1 ? 2 : 1);
				}
                break;
            case 4:
                if (changeLabel != null) {
                    changeLabel.setSelected(true);
                    if (AppUtils.marketType != 2 && AppUtils.marketType != 3) {
                        changeLabel.setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
                    }
                }
                String[] changeDirectionFields = { "change", "pct_change" };
                sortStockList(false, changeDirectionFields[0], 1);
                break;
			case 5:
				if (mChangeLabelView2 != null) {
					mChangeLabelView2.setSelected(true);
					if (AppUtils.marketType != 2 && AppUtils.marketType != 3) {
						mChangeLabelView2.setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
					}
				}
				String[] changeDirectionFields2 = { "change", "pct_change" };
				sortStockList(false, changeDirectionFields2[1], 1);
				break;
        }

        stockAdapter2.notifyDataSetChanged();
    }

    /**
     * Page 80: an index out of the array's range falls back to the first index. The 320 response
     * then triggers the quote request for its constituents.
     */
    private void requestIndexList(int... args) {
        String[] indexTypeIds = getResources().getStringArray(R.array.watch_list_a_share_index_symbol);
        String[] indexTypeNames = getResources().getStringArray(R.array.watch_list_a_share_index);

        int index = args[0] < indexTypeIds.length ? args[0] : 0;

        Request request = getRequest(9);
        request.putExtra("type_id", indexTypeIds[index]);
        ((MainActivity) getActivity()).sendRequest(request, this);
        ((MainActivity) getActivity()).showProgressDialog();
        ((MainActivity) getActivity()).updateHeaderTitle(indexTypeNames[index]);

        onRequestPrepared(request);
    }

    /**
     * Builds a new ChartController for each refresh. It deactivates and releases the old one
     * first, so at most one is active at a time.
     */
    @Override
    protected void onDataRefresh() {
	    if (chartController != null && chartController.isActivated()) {
	        chartController.deactivateView();
        }

        if (chartController != null) {
            chartController.release();
            chartController = null;
        }

	    String defaultMarket = null;
	    // Pages 78 and 87 start on SH only when the A-share category is chosen; 80 and 76 always
	    // use SH and page 100 uses US.
	    switch (pageType) {
            case 78:
            case 87:
                if (categoryIndexes[0] == 1) {
                    defaultMarket = "SH";
                }
                break;
            case 80:
            case 76:
                defaultMarket = "SH";
                break;
            case 100:
                defaultMarket = "US";
                break;
        }

	    chartController = new ChartController(getActivity(), defaultMarket) {
			@Override
			public void doRefresh() {
                // Refreshes the rows only while handles(null) holds, so chart updates arriving
                // when the fragment does not handle them are ignored.
                if (!WatchlistFragment2.this.handles(null)) return;

                AppUtils.logMessage("ChartController", "ChartController ack");
				WatchlistFragment2.getAdapter(WatchlistFragment2.this).notifyDataSetChanged();
			}
		};
		chartController.activateView();
		// Switches the chart cache to immediate updates and flushes anything queued under the
		// previous mode.
		chartController.getController().setUpdateMode(ChannelCache.UpdateMode.IMMEDIATE);
		chartController.getController().flushAllUpdates();

        ListAdapter adapter = stockAdapter2;
        while (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof LatestSearchStockAdapter) {
            ((LatestSearchStockAdapter) adapter).setChartLoader(chartController);
        }

        String requestKey = null;
        switch (pageType) {
            case 10:
                requestKey = "indicesInfo";
                break;
            case 11:
            case 26:
                requestKey = "sectorInfo";
                break;
            case 12:
                // Page 12 loads its ETF groups asynchronously; onWatchlistLoaded sends the request
                // when the data arrives, so nothing else happens here.
                AppExtensionsKt.loadEtfCategory(this, settings.getIntExtra("language", 0), data -> onWatchlistLoaded(data));
                return;
            case 109:
                filterWatchlist(categoryIndexes);
                break;
        }

        if (requestKey != null) {
            // The categories are rebuilt from the data master, keeping only those that have a code
            // list.
            constituentCategories.clear();
            constituentsMap = ((MWinnerApplication) getActivity().getApplication()).getDataManagerInstance().<Object>getDataMaster2(requestKey, com.valletro.struc.Market.HK).getMap();

            int categorySize = constituentsMap.size();
            for (CharSequence category : constituentsMap.keySet()) {
                SortableEntry entry = new SortableEntry(
                        (DataField) constituentsMap.get(category),
                        AppConstants.LANGUAGE_KEYS[settings.getIntExtra("language", 0)],
                        category
                );

                if (AppUtils.getListFromMap(constituentsMap, category) != null) {
                    AppUtils.logMessage(logTag, "constituentCategories:" + entry.getLabel());
                    AppUtils.logMessage(logTag, "constituentCategories:" + entry.toString());
                    constituentCategories.add(entry);
                }
            }

            // Stored market ids become list positions in a new array, so the array read from
            // settings is not written here.
            if (categoryIndexes != null) {
                categoryIndexes = toListIndices(categoryIndexes);
            }
            requestQuotes(categoryIndexes);
        }
        else if (!activityFlag) {
            onRefreshTick();
        } else {
            stockAdapter2.notifyDataSetChanged();
        }
    }

    /**
     * Reorder list shown in place of listView2 between events 20 and 21.
     */
    private TouchInterceptor dragListView;
    private View footerView;
    private View disclaimerFooterContainer;
    /**
     * Bottom bar created in onViewCreated; it is shown or hidden on scroll and given the market
     * for trading.
     */
    private BottomBar dataLoader;
    private View aacloudStatusHeader;
    /**
     * Created only for pages 126 to 128; reset on refresh events and stopped in onPause.
     */
    private CodeListLoader bannerRefresher;
    private View aacloudStatusFooter;
    private View refreshView;
    private TextView accountStatusText;
    /**
     * Column-header row added as a list header; updateColumnHeaders finds the zoom and margin
     * columns inside it.
     */
    private View rootView;
    /**
     * Vertical footer that addExchangeRateViews fills with exchange-rate lines.
     */
    private LinearLayout contentLayout;
    private PopupListAdapter sortAdapter;
    private View ahContentView;
    private TextView updateTimeText;
    private int relatedCode;
    private TextView changeDisplayView;
    private TextView changeView;
    private TextView changePctText;
    /**
     * Main list; its pull-to-refresh indicator is stopped after each response.
     */
    private BounceListView listView2;
    /**
     * Page count seen in the last onViewCreated; -1 until then.
     */
    private int selectedIndex = -1;

    /**
     * Builds requests by local id. Each id sets the main flags that onResponse2 switches on:
     * 0→136, 3→104, 4→56, 5→176, 6→348, 7→184, 8→300, 9→320, 10→316, 12→544, 13→400, 15→480,
     * 16→484, 17→488, 18→504, 19→508 and 20→512. Id 2 depends on the page, and unknown ids return
     * null.
     */
    @Override
    protected Request createRequest(int requestId) {
        Request req = new Request();
        req.setAction(logTag);
        req.putExtra("language", settings.getIntExtra("language", settings.getIntExtra("language", 0)));
        // Logged-out users send the literal string "null" as member id.
        req.putExtra("member_id", ((MainActivity) getActivity()).isLoggedIn() ? ((MainActivity) getActivity()).getCurrentUser().getStringExtra("member_id") : "null");
        // is_update tells the server whether rows are already shown; id 7 forces it to false.
        req.putExtra("is_update", !displayedStocks.isEmpty());

        switch (requestId) {
            case 0:
                req.addMainAndModeFlags(136, 0);
                return req;
            case 2:
                switch (pageType) {
                    case 26:
                        req.addMainAndModeFlags(172, 0);
                        req.putExtra("quote_detail", 511);
                        break;
                    case 10:
                        req.addMainAndModeFlags(168, 0);
                        break;
                    case 11:
                        req.addMainAndModeFlags(64, 0);
                        break;
                    case 12:
                        req.addMainAndModeFlags(512, 0);
                        break;
                    default:
                        return null;
                }
                req.putExtra("data_type", 2);
                return req;
            case 3:
                req.addMainAndModeFlags(104, 0);
                return req;
            case 4:
                req.addMainAndModeFlags(56, 0);
                req.putExtra("market_id", 1);
                req.putExtra("quote_detail", 511);
                req.putExtra("page_no", 1);
                req.putExtra("page_size", 20);
                return req;
            case 5:
                req.addMainAndModeFlags(176, 0);
                return req;
            case 6:
                req.addMainAndModeFlags(348, 0);
                req.putExtra("type_id", 1);
                req.putExtra("quality", 0);
                return req;
            case 7:
                req.addMainAndModeFlags(184, 1);
                req.putExtra("is_update", false);
                req.putExtra("type_id", 1);
                return req;
            case 8:
                req.addMainFlags(300);
                req.putExtra("language", settings.getIntExtra("language", 0));
                return req;
            case 9:
                req.addMainFlags(320);
                req.putExtra("language", settings.getIntExtra("language", 0));
                return req;
            case 10:
                req.addMainFlags(316);
                req.putExtra("language", settings.getIntExtra("language", 0));
                req.putExtra("quality", 1);
                return req;
            case 12:
                req.addMainFlags(544);
                req.putExtra("language", settings.getIntExtra("language", 0));
                return req;
            case 13:
                req.addMainFlags(400);
                req.putExtra("language", settings.getIntExtra("language", 0));
                req.putExtra("quality", 2);
                return req;
            case 14:
                req.addMainFlags(404);
                return req;
            case 15:
                req.addMainFlags(480);
                return req;
            case 16:
                req.addMainFlags(484);
                return req;
            case 17:
                req.addMainFlags(488);
                return req;
            case 18:
                req.addMainFlags(504);
                return req;
            case 19:
                req.addMainAndModeFlags(508, 0);
                return req;
            case 20:
                req.addMainFlags(512);
                return req;
            default:
                return null;
        }
    }

    /**
     * Leaves reorder mode without saving. It restores the toolbar state, copies the backups back
     * into stockList and codeList, shows the main list again, and restarts streaming on page 1 for
     * logged-in full-access users.
     */
    public void restoreListState() {
        MainActivity activity = (MainActivity) getActivity();
        switch (pageType) {
            case 1:
            case 76:
                activity.setFragmentSection(0);
                activity.setTitleState(0);
                activity.forwardQuoteType(0);
                activity.forwardQuoteStatus(8);
                activity.setFragmentState(0);
                break;
            case 100:
            case 125:
                activity.setFragmentSection(0);
                activity.setTitleState(0);
                activity.forwardQuoteType(0);
                activity.forwardQuoteStatus(8);
                activity.setFragmentState(8);
                break;
            default:
                activity.refreshFragment();
                break;
        }
        stockList.clear();
        stockList.addAll(stockListBackup);
        codeList.clear();
        codeList.addAll(itemList);
        listView2.setVisibility(View.VISIBLE);
        dragListView.setVisibility(View.GONE);
        if (pageType == 1
                && ((MainActivity) getActivity()).isLoggedIn()
                && ((MainActivity) getActivity()).hasFullAccess())
            startRefresh();
    }

    /**
     * Inflates the main layout with its two lists and the popup body. On the top-active pages a
     * second popup with four A/H buttons is inflated, and its list replaces listView.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_watchlist, container, false);
        listView2 = (BounceListView) view.findViewById(R.id.bounce_list_view);
        dragListView = (TouchInterceptor) view.findViewById(R.id.touch_interceptor_list_view);

        contentView = inflater.inflate(R.layout.popup_content_watchlist_list_view, null, false);
        listView = (ListView) contentView.findViewById(R.id.list_view);
        allTabButton = (Button) contentView.findViewById(R.id.button_stocks);
        dataTypeButton = (Button) contentView.findViewById(R.id.button_warrants);
        cancelButton = (Button) contentView.findViewById(R.id.button_cbbcs);
        confirmButton = (Button) contentView.findViewById(R.id.button_gem);

        // These pages use the A/H share popup instead
        switch (pageType) {
            case 87:
            case 78:
            case 108:
            case 107:
                ahContentView = inflater.inflate(R.layout.popup_content_top_20_ah_list_view, null, false);
                buyButton = (Button) ahContentView.findViewById(R.id.button_a_share);
                modifyButton = (Button) ahContentView.findViewById(R.id.button_h_share);
                deleteButton = (Button) ahContentView.findViewById(R.id.button_szhk_a_share);
                actionButton = (Button) ahContentView.findViewById(R.id.button_szhk_h_share);

                listView = (ListView) ahContentView.findViewById(R.id.list_view);
                break;
        }
        return view;
    }

    /**
     * Builds the header views and the row adapter, loads the saved code list, and sets the column
     * modes and category names for the page. It finishes by creating the bottom bar.
     */
    @Override
    protected void onViewCreated(View view) {
        MainActivity activity = (MainActivity) getActivity();
        final int pageCount = activity.getPageCount();
        // The first time through, selectedIndex is -1, so isEditing is true unless getPageCount
        // returns -1.
        if (pageCount != selectedIndex) {
            selectedIndex = pageCount;
            isEditing = true;
        } else {
            isEditing = false;
        }
        if (pageCount != 2) {
            hintView = view.findViewById(R.id.layout_watchlist_hint);
        }

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_aacloud_status_panel, listView2, false);
        refreshView = headerView.findViewById(R.id.layout_restore);
        nameColumn = headerView.findViewById(R.id.layout_backup);
        alertButton = (ImageButton) headerView.findViewById(R.id.button_info);
        accountStatusText = (TextView) headerView.findViewById(R.id.text_view_login_state);
        detailText = (TextView) headerView.findViewById(R.id.text_view_login_name);
        aacloudStatusHeader = headerView.findViewById(R.id.layout_aacloud_status_container);
        priceColumn = headerView.findViewById(R.id.layout_aacloud_status_header_container);
        changeColumn = headerView.findViewById(R.id.layout_aacloud_status_footer_container);
        aacloudStatusFooter = (ImageView) headerView.findViewById(R.id.image_view_arrow_down);

        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_watchlist_header, listView2, false);
        bottomBar = rootView.findViewById(R.id.layout_related_stocks);
        updateTimeText = (TextView) rootView.findViewById(R.id.text_view_related_stock_update_time);
        countText = (TextView) rootView.findViewById(R.id.text_view_related_stock_desp);
        relatedCodeLabel = (TextView) rootView.findViewById(R.id.text_view_related_stock_input);
        changeDisplayView = (TextView) rootView.findViewById(R.id.text_view_related_last);
        changeView = (TextView) rootView.findViewById(R.id.text_view_related_change);
        changePctText = (TextView) rootView.findViewById(R.id.text_view_related_change_pct);
        codeButton = (Button) rootView.findViewById(R.id.button_related_index);
        priceBarView = rootView.findViewById(R.id.view_related_change_indicator);
        emptyView = rootView.findViewById(R.id.view_empty);

        codeColumnView = rootView.findViewById(R.id.text_view_sort_code);
        headerView2 = (TextView) rootView.findViewById(R.id.text_view_header_low_high);
        accountView = (TextView) rootView.findViewById(R.id.text_view_header_premium);
        changeHeader = (TextView) rootView.findViewById(R.id.text_view_header_change);
        changeHeader2 = (TextView) rootView.findViewById(R.id.text_view_header_pct_change);
        if (changeHeader != null) {
            changeHeader.setText(R.string.watchlist_chg);
            changeHeader2.setText(R.string.watchlist_chg_pct);
        }
        priceLabel = (TextView) rootView.findViewById(R.id.text_view_sort_data_field_1);
        changeLabel = (TextView) rootView.findViewById(R.id.text_view_sort_data_field_2);

        contentLayout = new LinearLayout(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(params);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        sortComparator = new StockComparator();
        if (displayedStocks == null) {
            displayedStocks = new ArrayList<>();
        }
        // Rebuild the list adapter only when something affecting its layout changed
        if (isEditing || listMode != settings.getIntExtra("data_display_level", 2) || stockAdapter2.isActionSelected() != autoSelect || isSelected || isLoaded != canUseWatchlist()) {
            listMode = settings.getIntExtra("data_display_level", 2);
            isLoaded = canUseWatchlist();
            // The expandable latest-search adapter is used unless the display level is 1 or the
            // page is a US page. US pages or level 1 get an expandable trade-only adapter when
            // trading is usable and enabled, and a plain StockListAdapter otherwise. All of them
            // read displayedStocks.
            if (listMode != 1
                    && pageType != 100
                    && pageType != 125
                    && pageType != 126
                    && pageType != 128
                    && pageType != 127) {
                LatestSearchStockAdapter blob = new LatestSearchStockAdapter(getActivity(), displayedStocks, chartController, this);
                blob.setShowWarrantType(pageType == 16 || pageType == 17);
                blob.setWarrantCall(pageType == 16);
                ExpandableStockAdapter ehs = new ExpandableStockAdapter<>(blob, this);
                blob.setShowBidAsk(((MainActivity) getActivity()).hasFullAccess());
                blob.setShowDelay(isSpecialListType());
                blob.setTradeOptions(canUseWatchlist() && autoSelect, getMarketTag());
                stockAdapter2 = new SectionedListAdapter<>(getActivity(), ehs, R.layout.list_item_header);
            } else if (canUseWatchlist() && autoSelect) {
                LatestSearchStockAdapter blob = new LatestSearchStockAdapter(getActivity(), displayedStocks, chartController, this);
                blob.setTradeOptions(canUseWatchlist() && autoSelect, getMarketTag());
                blob.setTradeFunctionVisible(false);
                ExpandableStockAdapter ehs = new ExpandableStockAdapter<>(blob, R.id.layout_expand_trade, this);
                blob.setShowWarrantType(pageType == 16 || pageType == 17);
                blob.setWarrantCall(pageType == 16);
                blob.setShowBidAsk(((MainActivity) getActivity()).hasFullAccess());
                blob.setShowDelay(isSpecialListType());
                stockAdapter2 = new SectionedListAdapter<>(getActivity(), ehs, R.layout.list_item_header);

            } else {
                StockListAdapter blob = new StockListAdapter(getActivity(), displayedStocks);
                blob.setShowWarrantType(pageType == 16 || pageType == 17);
                blob.setWarrantCall(pageType == 16);
                blob.setShowBidAsk(((MainActivity) getActivity()).hasFullAccess());
                blob.setShowDelay(isSpecialListType());
                stockAdapter2 = new SectionedListAdapter<>(getActivity(), blob, R.layout.list_item_header);
            }
            stockAdapter2.setActionSelected(autoSelect);
            stockAdapter2.setActionClickListener(headerClickListener);
        }

        // codeList is a copy of the saved search history, so reorders and deletes here do not
        // change the list stored in settings.
        switch (pageType) {
            case 125:
                codeList = new ArrayList<>(settings.getStringArrayListExtra("us_latest_search"));
                break;
            case 76:
                codeList = new ArrayList<>(settings.getIntegerArrayListExtra("latest_search_sh"));
                break;
            default:
                codeList = new ArrayList<>(settings.getIntegerArrayListExtra("latest_search"));
                break;
        }
        stockList = new ArrayList<>();
        // The reorder adapter wraps this new stockList, so it must be created after the list is
        // replaced.
        stockAdapter = new EditStockAdapter(getActivity(), stockList, this);
        constituentCategories = new ArrayList<>();
        // Data columns available for each page
        switch (pageType) {
            case 1:
                columnIndexes = new int[]{0, 1, 2, 3};
                dataTypeLabels = new String[]{
                        getString(R.string.data_type_chg_chg_pct),
                        getString(R.string.data_type_volume_turnover),
                        getString(R.string.data_type_pe_yield),
                        getString(R.string.data_type_nav_update_premium)
                };
                break;
            case 100:
                columnIndexes = new int[]{0, 1, 2, 3};
                dataTypeLabels = new String[]{
                        getString(R.string.data_type_chg_chg_pct),
                        getString(R.string.data_type_volume_turnover),
                        getString(R.string.data_type_pe_yield),
                        getString(R.string.data_type_nav_update_premium)
                };
                break;
            case 76:
                columnIndexes = new int[]{0, 1, 2};
                dataTypeLabels = new String[]{
                        getString(R.string.data_type_chg_chg_pct),
                        getString(R.string.data_type_volume_turnover),
                        getString(R.string.data_type_pe_yield)
                };
                break;
            case 80:
            case 10:
            case 11:
                columnIndexes = new int[]{0, 1, 2};
                dataTypeLabels = new String[]{
                        getString(R.string.data_type_chg_chg_pct),
                        getString(R.string.data_type_volume_turnover),
                        getString(R.string.data_type_pe_yield)
                };
                break;
            case 16:
            case 17:
                // Pages 16 and 17 add a disclaimer footer and then fall through to the two-column
                // setup.
                footerView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.list_item_watchlist_text_footer, listView2, false);
                disclaimerFooterContainer = footerView.findViewById(R.id.layout_disclaimer_footer_container);
                listView2.addFooterView(footerView, null, false);
                // fall through
            case 78:
            case 87:
            case 9:
            case 107:
            case 108:
                columnIndexes = new int[]{0, 1};
                dataTypeLabels = new String[]{
                        getString(R.string.data_type_chg_chg_pct),
                        getString(R.string.data_type_volume_turnover)
                };
                break;
            case 25:
                // Page 25's third column depends on the saved category: highs for 0, lows
                // otherwise.
                if (settings.getIntArrayExtra(getPositionPrefKeys()[0])[0] == 0) {
                    columnIndexes = new int[]{0, 1, 6};
                    dataTypeLabels = new String[]{
                            getString(R.string.data_type_chg_chg_pct),
                            getString(R.string.data_type_volume_turnover),
                            getString(R.string.data_type_today_52w_hi)
                    };
                } else {
                    columnIndexes = new int[]{0, 1, 8};
                    dataTypeLabels = new String[]{
                            getString(R.string.data_type_chg_chg_pct),
                            getString(R.string.data_type_volume_turnover),
                            getString(R.string.data_type_today_52w_lo)
                    };
                }
                break;
            case 26:
                columnIndexes = new int[]{0, 1, 2, 4, 5};
                dataTypeLabels = new String[]{
                        getString(R.string.data_type_chg_chg_pct),
                        getString(R.string.data_type_volume_turnover),
                        getString(R.string.data_type_pe_yield),
                        getString(R.string.data_type_mkt_cap_10d_chg_pct),
                        getString(R.string.data_type_1m_chg_pct_2m_chg_pct)
                };
                break;
            case 12:
            case 109:
                columnIndexes = new int[]{0, 1, 3};
                dataTypeLabels = new String[]{
                        getString(R.string.data_type_chg_chg_pct),
                        getString(R.string.data_type_volume_turnover),
                        getString(R.string.data_type_nav_update_premium)
                };
                break;
            case 125:
                columnIndexes = new int[]{0, 10, 2};
                dataTypeLabels = new String[]{
                        getString(R.string.data_type_chg_chg_pct),
                        getString(R.string.data_type_volume),
                        getString(R.string.data_type_pe_yield)
                };
                break;
            case 126:
            case 127:
            case 128:
                columnIndexes = new int[]{0, 10, 2};
                dataTypeLabels = new String[]{
                        getString(R.string.data_type_chg_chg_pct),
                        getString(R.string.data_type_volume),
                        getString(R.string.data_type_pe_yield)
                };
                break;
            default:
                break;
        }
        switch (pageType) {
            case 16:
                categoryNames = getResources().getStringArray(R.array.related_warrants_type);
                break;
            case 17:
                categoryNames = getResources().getStringArray(R.array.related_cbbcs_type);
                break;
            case 25:
                categoryNames = getResources().getStringArray(R.array._52_week_high_low_type);
                break;
            case 126:
            case 127:
            case 128:
                bannerRefresher = new CodeListLoader(activity.getAppVersion(), pageType);
                break;
            default:
                break;
        }
        popupItems = new ArrayList<>();

        sortAdapter = new PopupListAdapter(getActivity(), popupItems);
        choices = Lists.newArrayList();
        updateColumnHeaders(view);
        String marketTag = getMarketTag();
        contextMenu = new WatchlistPopupMenu(getActivity(), menuListener, canUseWatchlist(), marketTag);
        // The bottom bar's market is set only for A-share (SH) and US pages; other pages keep what
        // BottomBar.create chose.
        dataLoader = BottomBar.create(isNotSpecialType(), view, this);
        if (!isNotSpecialType()) {
            if (isChinaType()) {
                dataLoader.setMarket(StockCodes.Market.SH);
            } else if (isRelatedType()) {
                dataLoader.setMarket(StockCodes.Market.US);
            }
        }
        if (canUseWatchlist())
            dataLoader.show();
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        MainActivity activity = (MainActivity) getActivity();
        // Back while the main list is hidden means reorder mode is on; it restores the pre-edit
        // lists and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && !listView2.isShown()) {
            scrollPosition = stockList.size();
            restoreListState();
            return true;
        }
        return super.handleKeyEvent(keyCode, event);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        // Reads the shared settings and the page first; onCreateContentView and onViewCreated
        // depend on pageType.
        super.onRestoreState(savedInstanceState);
        settings = ((MainActivity) getActivity()).getSetting();
        savedState = getArguments();
        pageType = settings.getIntegerArrayListExtra("page_stack").get(0);
        relatedCode = settings.getIntExtra("related_cbbc_stock_code", 1);

        autoSelect = PreferenceStore.isWatchlistTradingEnabled(getActivity());

        // The two banner WebViews are created once and kept across restores, drawing in software
        // with JavaScript on and text zoom fixed at 100%.
        if (issuerBannerView == null) {
            issuerBannerView = new WebView(getActivity());
            issuerBannerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            issuerBannerView.getSettings().setJavaScriptEnabled(true);
            issuerBannerView.getSettings().setTextZoom(100);
            issuerBannerView.setWebViewClient(((MainActivity) getActivity()).getWebViewClient2());
        }

        if (bottomWebView == null) {
            bottomWebView = new WebView(getActivity());
            bottomWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            bottomWebView.getSettings().setJavaScriptEnabled(true);
            bottomWebView.getSettings().setTextZoom(100);
        }
    }

	private HorizontalScrollView columnScrollView;

	private View columnView;
	private int lastVisibleIndex;

	/**
	 * Adds header and footer views, sets adapters and listeners, and sets header labels for the
	 * page and orientation.
	 */
	@Override
	protected void onBindViews(View view) {
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ListAdapter adapter = stockAdapter2.getWrappedAdapterAt(0);

			// In landscape the trade controls in expanded rows are visible only at display level
			// 2.
			if (adapter instanceof ExpandableStockAdapter) {
				((LatestSearchStockAdapter) ((ExpandableStockAdapter) adapter).getWrappedAdapter())
						.setTradeFunctionVisible(listMode == 2);
			}
		} else {
			// In portrait, pages 1, 76 and 125 get the cloud status header with its buttons, and
			// page 128 gets the sector tab strip.
			switch (pageType) {
			case 1:
			case 76:
			case 125:
				MainActivity activity = ((MainActivity) getActivity());
				accountStatusText.setText(activity.isLoggedIn() ? R.string.price_alert_account_logged_in
						: R.string.price_alert_account_not_log_in);

				if (activity.isLoggedIn()) {
					detailText.setText(activity.getCurrentUser().getStringExtra("user_id"));
					detailText.setVisibility(View.VISIBLE);
				}

				listView2.addHeaderView(headerView, null, false);

				alertButton.setOnClickListener(this);
				changeColumn.setOnClickListener(this);
				nameColumn.setOnClickListener(this);
				priceColumn.setOnClickListener(this);
				refreshView.setOnClickListener(this);
				break;
			case 128:
				View tabBar = LayoutInflater.from(getActivity()).inflate(R.layout.us_leading_sector_tab_bar, listView2, false);

				listView2.addHeaderView(tabBar);
				columnScrollView = (HorizontalScrollView) tabBar.findViewById(R.id.horizontal_scroll_view_tab);
				break;
			default:
				break;
			}
		}

		// Headers and footers are added before setAdapter, which ListView required before API
		// level 19.
		listView2.addHeaderView(rootView, null, false);
		listView2.addFooterView(contentLayout, null, false);
		listView2.setAdapter(stockAdapter2);
		listView2.setOnItemClickListener(this);
		listView2.setOnItemLongClickListener(this);

		if (listMode != 1) {
			listView2.setOnScrollListener(this);
		}

		// Pages 1, 9, 16 and 17 hide the pull header for full-access users because onResume
		// streams them; every other case uses pull-to-refresh.
		if (((MainActivity) getActivity()).hasFullAccess()) {
			switch (pageType) {
			case 1:
			case 9:
			case 16:
			case 17:
				listView2.setBouceRefreshHeaderVisibility(View.INVISIBLE);
				break;
			default:
				listView2.setOnRefreshListener(this);
				break;
			}
		} else {
			listView2.setOnRefreshListener(this);
		}

		dragListView.setAdapter(stockAdapter);
		dragListView.setDropListener(this);
		// The top-20 and top-active pages cannot be sorted by column: the sort arrows are removed
		// and no click listeners are set. When priceLabel is missing, only the code column gets a
		// listener.
		if (priceLabel != null) {
			if (pageType == 9
					|| pageType == 78
					|| pageType == 87
					|| pageType == 108
					|| pageType == 107) {
				// these pages cannot be sorted by column
				((TextView) codeColumnView).setCompoundDrawables(null, null,
						null, null);
				priceLabel.setCompoundDrawables(null, null, null, null);
				changeLabel.setCompoundDrawables(null, null, null, null);
				if (relatedCodeLabel != null) {
					relatedCodeLabel.setCompoundDrawables(null, null, null,
							null);
					changeHeader2.setCompoundDrawables(null, null, null, null);
				}
			} else {
				priceLabel.setOnClickListener(this);
				changeLabel.setOnClickListener(this);
				if (relatedCodeLabel != null) {
					relatedCodeLabel.setOnClickListener(this);
					changeHeader2.setOnClickListener(this);
				}
				accountView.setOnClickListener(this);
				codeColumnView.setOnClickListener(this);
			}
		} else {
			if (pageType != 9
					&& pageType != 78
					&& pageType != 87
					&& pageType != 108
					&& pageType != 107) {
				codeColumnView.setOnClickListener(this);
			}
		}

		// landscape
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape, pages 10 and 80 force column mode 2 on a plain row adapter.
			switch (pageType) {
			case 10:
			case 80:
				ListAdapter adapter = stockAdapter2.getWrappedAdapterAt(0);

				while (adapter instanceof WrapperListAdapter) {
					adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
				}

				if (adapter instanceof StockListAdapter) {
					((StockListAdapter) adapter).setMode(2);
				}
				break;
			case 78:
			case 87:
			case 107:
			case 108:
				updateColumnLabels(1);
				break;
			default:
				updateColumnLabels(0);
				break;
			}

			int height = getResources().getDimensionPixelOffset(R.dimen.watch_list_stock_header);

			// Sets the header row's height in place; it takes effect at the next layout.
			ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();

			layoutParams.height = height;
		} else {
			switch (pageType) {
			case 78:
			case 87:
			case 107:
			case 108:
				updateColumnLabels(1);
				break;
			default:
				updateColumnLabels(0);
				break;
			}
		}

		// The related-stock bar is shown only on pages 16 and 17; other pages hide it and use the
		// standard header height.
		if (bottomBar != null) {
			if (pageType == 16
					|| pageType == 17) {
				bottomBar.setVisibility(View.VISIBLE);

				changeHeader.setOnClickListener(this);
				codeButton.setOnClickListener(this);
			} else {
				bottomBar.setVisibility(View.GONE);

				int height = getResources().getDimensionPixelOffset(R.dimen.watch_list_stock_header);

				ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();

				layoutParams.height = height;
			}
		}
		listView.setAdapter(sortAdapter);
		listView.setOnItemClickListener(this);
		allTabButton.setOnClickListener(this);
		dataTypeButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		if (buyButton != null && modifyButton != null
				&& deleteButton != null && actionButton != null) {
			buyButton.setOnClickListener(this);
			modifyButton.setOnClickListener(this);
			deleteButton.setOnClickListener(this);
			actionButton.setOnClickListener(this);
		}

		// The bid/ask column is shown only with full access.
		if (view.findViewById(R.id.layout_bid_ask) != null) {
			view.findViewById(R.id.layout_bid_ask).setVisibility(
					!((MainActivity) getActivity()).hasFullAccess() ? View.INVISIBLE
							: View.VISIBLE);
		}

		dataLoader.update();
	}

	@Override
	public void onReceiveEvent(int event) {
		// Only event 1 (refresh) is handled here; every other event goes to the base class.
		if (event != 1) {
			super.onReceiveEvent(event);
			return;
		}
		switch (pageType) {
		case 1:
		case 76:
			codeList.clear();
			codeList.addAll(settings
					.getIntegerArrayListExtra(pageType == 76 ? "latest_search_sh" : "latest_search"));

			// An empty history sends nothing, so the pull indicator is stopped on the next
			// message-loop pass.
			if (codeList == null || codeList.isEmpty()) {
				listView2.post(new Runnable() {
					@Override
					public void run() {
						getWarrantList(WatchlistFragment2.this).setRefreshing(false);
					}
				});
			} else {
				refreshData(dataTypeIndexes);
			}
			break;
		case 125:
			codeList.clear();
			codeList.addAll(settings
					.getStringArrayListExtra("us_latest_search"));

			if (codeList == null || codeList.isEmpty()) {
				listView2.post(new Runnable() {
					@Override
					public void run() {
						getWarrantList(WatchlistFragment2.this).setRefreshing(false);
					}
				});
			} else {
				refreshData(dataTypeIndexes);
			}
			break;
		case 126:
		case 127:
			// Pages 126 and 127 reset the banner refresher before reloading, so a new refresh can
			// start after the response.
			bannerRefresher.reset();
			refreshData(dataTypeIndexes);
			break;
		case 128:
			bannerRefresher.reset();
			showUsMostActiveSector(categoryIndexes);
			break;
		default:
			super.onReceiveEvent(event);
			break;
		}
	}

    /**
     * Handles taps from both the popup list and the main list. For popups, filterMode decides
     * which positions change, what is saved, and which request follows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final MainActivity activity = (MainActivity) getActivity();
        if (parent.getAdapter() instanceof PopupListAdapter) {
            isTradingEnabled = true;
            int[] indexes = filterMode == 1 ? dataTypeIndexes : categoryIndexes;
            // Every chooser except the related-code one updates the saved positions. Mode 2 sets
            // only the sort slot; the others set every slot to the position, so {1,4} with
            // position 2 becomes {2,2}.
            if (filterMode != 6) {
                activity.dismissPopup();
                if (filterMode == 2) {
                    indexes[1] = position;

                } else {
                    for (int i = 0; i < indexes.length; i++) {
                        indexes[i] = position;
                    }
                }

                // Data-type positions are saved as they are; category positions go through
                // toMarketIds, which converts them to market ids only on filterMode 0 pages other
                // than 80 and 12.
                String[] keys = getPositionPrefKeys();

                if (filterMode == 1) {
                    settings.putExtra(keys[1], indexes);

                } else {
                    settings.putExtra(keys[0], toMarketIds(indexes));
                }

                PreferenceStore.saveMarketCategoryPositions(getActivity(), settings);

            } else {
                activity.dismissPendingFragment();
                // The related-code chooser uses its own one-element array and leaves the saved
                // positions alone.
                indexes = new int[]{position};
            }

            switch (filterMode) {
                case 0:
                    if (pageType == 80) {
                        requestIndexList(indexes);

                    } else if (pageType == 12) {
                        loadWatchlist(this.pageAdapter);

                    } else {
                        requestQuotes(indexes);
                    }
                    break;

                case 1:
                    // A new data type clears any sort: rows return to response order and the sort
                    // state is saved as 0 before the reload.
                    displayedStocks.clear();
                    displayedStocks.addAll(stockList);
                    settings.putExtra(getSortingPrefKey(), 0);
                    stockAdapter2.notifyDataSetChanged();
                    PreferenceStore.saveSortingSettings(getActivity(), settings);

                    int themeIndex = AppUtils.themeIndex;
                    if (themeIndex != 2
                            && themeIndex != 3) {
                        ((TextView) codeColumnView).setShadowLayer(1, 1, 1,
                                getResources().getColor(
                                        ThemeResourceSets.whiteBlackAlternate[AppUtils.themeIndex]));
                        priceLabel.setShadowLayer(1, 1, 1,
                                getResources().getColor(
                                        ThemeResourceSets.whiteBlackAlternate[AppUtils.themeIndex]));
                        changeLabel.setShadowLayer(1, 1, 1,
                                getResources().getColor(
                                        ThemeResourceSets.whiteBlackAlternate[AppUtils.themeIndex]));
                        if (changeHeader != null) {
                            changeHeader.setShadowLayer(1, 1, 1, getResources().getColor(
                                    ThemeResourceSets.whiteBlackAlternate[AppUtils.themeIndex]));
                            changeHeader2.setShadowLayer(1, 1, 1, getResources().getColor(
                                    ThemeResourceSets.whiteBlackAlternate[AppUtils.themeIndex]));
                        }
                        ((TextView) accountView).setShadowLayer(1, 1, 1,
                                getResources().getColor(
                                        ThemeResourceSets.whiteBlackAlternate[AppUtils.themeIndex]));
                    }

                    codeColumnView.setSelected(false);
                    if (changeHeader != null) {
                        changeHeader.setSelected(false);
                        changeHeader2.setSelected(false);
                    }
                    priceLabel.setSelected(false);
                    changeLabel.setSelected(false);
                    accountView.setSelected(false);
                    refreshData(indexes);
                    break;

                case 2:
                    if (pageType == 78 ||
                            pageType == 87 ||
                            pageType == 107 ||
                            pageType == 108) {

                        requestTopActive(indexes);
                    } else {
                        requestTop20(indexes);
                    }
                    break;
                case 3:
                    requestCategoryData(indexes);
                    break;
                case 4:
                    requestWarrantList(indexes);
                    codeColumnView.setSelected(false);
                    priceLabel.setSelected(false);
                    changeLabel.setSelected(false);
                    accountView.setSelected(false);
                    break;
                case 5:
                    requestCbbcList(indexes);
                    codeColumnView.setSelected(false);
                    priceLabel.setSelected(false);
                    changeLabel.setSelected(false);
                    accountView.setSelected(false);
                    break;

                case 6:
                    if (choices != null) {
                        onSelect(choices.get(indexes[0]).first);
                    }
                    break;

                case 7:
                    filterWatchlist(indexes);
                    break;

                case 8:
                    showUsMostActiveSector(indexes);
                default:
                    break;
            }
        } else {
            // The main list's positions include header views, which are subtracted; section-header
            // items fail the Stock check and are ignored.
            int realPosition = position - listView2.getHeaderViewsCount();
            if (realPosition >= 0) {
                Object item = stockAdapter2.getItem(realPosition);
                if (item instanceof Stock) {
                    // Hong Kong-style pages open the chart by numeric id, with SZ codes negated
                    // and a parsed string code as fallback. US and top-active pages open their
                    // quote page by string code instead.
                    if (pageType != 100 &&
                            pageType != 78 &&
                            pageType != 87 &&
                            pageType != 107 &&
                            pageType != 108 &&
                            pageType != 125 &&
                            pageType != 126 &&
                            pageType != 127 &&
                            pageType != 128) {
                        Stock stock = (Stock) item;
                        int code = stock.getIntExtra("code", 0);
                        // Shenzhen codes are stored as negative ids
                        if (stock.getStringExtra("exchange") != null) {
                            if (stock.getStringExtra("exchange").contains("SZ")) {
                                code = code * -1;
                            }
                        }
                        if (code == 0) {
                            code = AppUtils.parseIntSafe(stock.getStringExtra("code"));
                        }
                        ChartSetting chartSetting = activity.getChartSetting();
                        chartSetting.putExtra("from_page", pageType);
                        chartSetting.putExtra("stock_id", code + "");
                        PreferenceStore.saveStockIds(activity, chartSetting);
                        AppUtils.openStockById(getActivity(), code);

                        PortfolioManager.getInstance().addStockId(code);
                        PortfolioManager.getInstance().savePortfolio(getContext());

                        // The page to open is chosen by the stock's market and stored as
                        // last_access_page.
                        int newPageSlot = ((MainActivity) getActivity()).getPageForMarket(StockCodes.getMarket(code + ""));
                        ((MainActivity) getActivity()).openPage(newPageSlot);
                        settings.putExtra("last_access_page", newPageSlot);
                    } else {
                        String code = ((Stock) item).getStringExtra("code");
                        StockCodes.Market market = StockCodes.getMarket(code);
                        String strippedCode = StockCodes.removeMarketSuffix(code);
                        // The market suffix decides the quote entry point: US codes, SH/SZ codes
                        // and anything else each have their own call.
                        switch (market) {
                            case US:
                                activity.initQuotePageWithCode(strippedCode);
                                break;
                            case SZ:
                            case SH:
                                activity.setDefaultQuoteType(strippedCode);
                                break;
                            default:
                                activity.initQuotePage(strippedCode);
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the row context menu. Delete is offered only on pages 1, 2, 76, 77 and 125, and
     * trading items only when trading is usable and enabled. It always returns true so no item
     * click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        boolean isRemovable = false;
        String tag = getMarketTag();

        Object item;
        item = parent.getAdapter().getItem(position);

        if (item instanceof Stock) {
            switch (pageType) {
                case 1:
                case 2:
                    isRemovable = true;
                    break;
                case 16:
                // Pages 16 and 17 show a menu only with trading on, and then with only the trading
                // items.
                case 17:
                    if (canUseWatchlist() && autoSelect) {
                        Stock stock = (Stock) item;
                        contextMenu.updateTradingMenu(true, tag);
                        contextMenu.updateItemVisibility(false, isRemovable);
                        contextMenu.show(v, stock);
                    }
                    return true;
                case 76:
                case 77:
                case 125:
                    isRemovable = true;
                    break;
                default:
                    break;
            }
            Stock stock = (Stock) item;
            contextMenu.updateTradingMenu(canUseWatchlist() && autoSelect, tag);
            contextMenu.updateItemVisibility(true, isRemovable);
            contextMenu.show(v, stock);
        }
        return true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (canUseWatchlist()) {
            // Hides the bottom bar once the last row is visible. Example: first 10, 8 visible, 20
            // items and 2 headers gives 18 ≥ 18, so it is hidden.
            boolean atEnd = (firstVisibleItem + visibleItemCount) >= (totalItemCount - listView2.getHeaderViewsCount());
            if (atEnd) {
                dataLoader.hide();

            } else {
                dataLoader.show();
            }
        }
    }

    /**
     * In landscape at display levels other than 1, once scrolling stops, asks for chart data for
     * visible stock codes that have none yet. onResponse2 also calls it 500 ms after each
     * response.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (isAdded()) {
            if (chartController == null) {
                return;
            }

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int mode = listMode;
                if (mode != 1) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                        int headerCount = listView2.getHeaderViewsCount();
            /* Substract header count */
                        int visibleFirstIndex = Math.max(0,
                                view.getFirstVisiblePosition() - headerCount);
                        int visibleLastIndex = view.getLastVisiblePosition() - headerCount;

                        int totalItemCount = stockAdapter2.getCount();

                        List<Integer> indexes = new ArrayList<Integer>();

                        for (int i = visibleFirstIndex; i >= 0 &&
                                i <= visibleLastIndex &&
                                i < totalItemCount; i++) {
                            Object item = stockAdapter2.getItem(i);
                            if (item != null && item instanceof Stock) {
                                Stock stock = (Stock) item;
                                int stockCode = stock.getIntExtra("code", 0);
                                if (!chartController.hasChartInfoByIndex(stockCode)) {
                                    indexes.add(stockCode);
                                }
                            }
                        }

                        chartController
                                .queryByIndexes(indexes.toArray(new Integer[0]));
                    }
                }
            }
        }
    }

    /**
     * Highlights the popup tab at categoryIndexes[0]: 0 stocks, 1 warrants, 2 CBBCs, 3 GEM;
     * onClick sets the same indexes.
     */
    public void updateTabSelection() {
        switch (categoryIndexes[0]) {
            case 0:
                allTabButton.setSelected(true);
                dataTypeButton.setSelected(false);
                cancelButton.setSelected(false);
                confirmButton.setSelected(false);
                break;

            case 1:
                allTabButton.setSelected(false);
                dataTypeButton.setSelected(true);
                cancelButton.setSelected(false);
                confirmButton.setSelected(false);
                break;

            case 2:
                allTabButton.setSelected(false);
                dataTypeButton.setSelected(false);
                cancelButton.setSelected(true);
                confirmButton.setSelected(false);
                break;

            case 3:
                allTabButton.setSelected(false);
                dataTypeButton.setSelected(false);
                cancelButton.setSelected(false);
                confirmButton.setSelected(true);
                break;
        }
    }

    @Override
    public int getDefaultOrientation() {
        return 2;
    }

	/**
	 * Asks for chart data for an expanded row. Numeric codes are queried directly, a zero code
	 * means the string code is parsed, and page 100 queues "<id>.US", for example "XYZ.US".
	 */
	@Override
	public void onItemExpanded(Object item) {
		if (chartController == null) {
			return;
		}

		if (pageType != 100) {
			Stock stock = (Stock) item;
			int code = stock.getIntExtra("code", 0);
			if (code == 0) { // none numeric stock code
				chartController.queryByIndexes(AppUtils.parseCode(stock.getStringExtra("code")));
			} else {
				chartController.queryByIndexes(code);
			}

		} else {
			ArrayList<String> list = new ArrayList<String>(1);
			list.add(((Stock) item).getStringExtra("id") + ".US");
			chartController.queueQuery(list);
		}
	}

	/**
	 * Handles toolbar events. Each chooser sets filterMode before showing its popup so onItemClick
	 * knows which choice arrived.
	 */
	@Override
	public void onEventClick(int event, View view) {
		MainActivity activity = (MainActivity) getActivity();
		
		switch (event) {
		case 1:
			switch (pageType) {
			case 1:
			case 76:
				codeList.clear();
				codeList.addAll(settings
						.getIntegerArrayListExtra(pageType == 76 ? "latest_search_sh" : "latest_search"));

				if (codeList == null || codeList.isEmpty()) {
					listView2.post(new Runnable() {
						@Override
						public void run() {
							getWarrantList(WatchlistFragment2.this).setRefreshing(false);
						}
					});
				} else {
					refreshData(dataTypeIndexes);
				}
				break;
			case 125:
				codeList.clear();
				codeList.addAll(settings
						.getStringArrayListExtra("us_latest_search"));

				if (codeList == null || codeList.isEmpty()) {
					listView2.post(new Runnable() {
						@Override
						public void run() {
							getWarrantList(WatchlistFragment2.this).setRefreshing(false);
						}
					});
				} else {
					refreshData(dataTypeIndexes);
				}
				break;
			case 126:
			case 127:
				bannerRefresher.reset();
				refreshData(dataTypeIndexes);
				break;
			case 128:
				bannerRefresher.reset();
				showUsMostActiveSector(categoryIndexes);
				break;
			default:
				super.onEventClick(event, view);
				break;
			}
			break;
		case 47: {
			// Shows the top-active dialog with market and sort lists; saveSortOrder receives both
			// choices.
			filterMode = 2;
			ArrayList<String> markets = Lists.newArrayList(new String[] {
					Top20Dialog.getDisplayName(requireActivity(), "SHHK.HK"),
					Top20Dialog.getDisplayName(requireActivity(), "SHHK"),
					Top20Dialog.getDisplayName(requireActivity(), "SZHK.HK"),
					Top20Dialog.getDisplayName(requireActivity(), "SZHK") });
			ArrayList<String> sortings = Lists.newArrayList(getResources().getStringArray(R.array.top20_category_list));
			OptionDialogFragment.Companion.create(getString(R.string.mix_portfolio_data_type_title),
					getString(R.string.popup_top20_header_category),
					markets,
					categoryIndexes[0],
					getString(R.string.popup_top20_header_data_sorting),
					sortings,
					categoryIndexes[1],
					(top20Type, type) -> saveSortOrder(top20Type, type)).show(getChildFragmentManager(),
							"GeneralOptionDialog2");
			break;
		}
		// Switches between the HK and A-share search-history pages and stores the target as
		// last_access_page.
		case 50:
			if (pageType == 1) {
				settings.putExtra("last_access_page", 76);

				activity.openPage(76);
			} else if (pageType == 76) {
				settings.putExtra("last_access_page", 1);

				activity.openPage(1);
			}
			break;
		case 54:
			// Only top-active pages toggle zoom here. The toolbar is hidden when zoom turns on.
			// Headers are then recomputed on every page.
			if (isShenzhenHkType()) {
				boolean isAAbvalue = settings.getBooleanExtra("zoom", false);
				activity.setToolbarVisibility(!isAAbvalue ? View.GONE : View.VISIBLE);
				settings.putExtra("zoom", !isAAbvalue);
				PreferenceStore.saveZoomSettings(activity, settings);

			}
			updateColumnHeaders(getView());
			break;
		case 59: {
			filterMode = 7;
			String[] categoryNames = getResources().getStringArray(R.array.leveraged_inverse_etfs_list);

			popupItems.clear();
			for (int i = 0; i < categoryNames.length; i++) {
				popupItems.add(categoryNames[i]);
			}
			activity.showListPopup(view, R.string.popup_window_desp, popupItems, this, categoryIndexes[0]);
			break;
		}
		case 69: {
			filterMode = 8;
			String[] categoryNames = getResources().getStringArray(R.array.us_most_active_sectors);

			popupItems.clear();
			popupItems.addAll(Arrays.asList(categoryNames));
			activity.showListPopup(view, R.string.popup_window_desp, popupItems, this, categoryIndexes[0]);
			break;
		}
		case 9:
			// The category chooser opens only when MainActivity allows settings. Page 80 lists
			// index names, page 12 lists "all" plus ETF group names, and other pages list
			// constituent categories.
			if (((MainActivity) getActivity()).isSettingEnabled()) {
				filterMode = 0;
				if (pageType == 80) {
					String[] categoryNames = getResources().getStringArray(R.array.watch_list_a_share_index);

					popupItems.clear();
					for (int i = 0; i < categoryNames.length; i++) {
						popupItems.add(categoryNames[i]);
					}
					activity.showListPopup(view, R.string.popup_window_desp, popupItems, this, categoryIndexes[0]);
				} else if (pageType != 12) {
					// Add "ALL"
					int constituentsCount = constituentCategories.size() + (pageType == 12 ? 1 : 0);

					String[] categoryNames = new String[constituentsCount];
					int index = 1;

					if (pageType == 12) {
						categoryNames[0] = getString(R.string.watchlist_all);
					} else {
						index = 0;
					}

					for (int i = 0; index < constituentsCount && i < constituentCategories
							.size(); i++, index++) {
						categoryNames[index] = constituentCategories.get(i)
								.toString();
					}

					popupItems.clear();
					for (int i = 0; i < constituentsCount; i++) {
						popupItems.add(categoryNames[i]);
					}

					activity.showListPopup(view, R.string.popup_window_desp, popupItems, this, categoryIndexes[0]);
				} else if (pageAdapter != null) {
					popupItems.clear();
					popupItems.add(getString(R.string.watchlist_all));
					popupItems.addAll(pageAdapter.getGroupNames());

					activity.showListPopup(view, R.string.popup_window_desp, popupItems, this, categoryIndexes[0]);
				}
			}
			break;
		case 10:
			filterMode = 1;
			// Top-active pages choose the data type in a dialog with two options; saveSortField
			// then applies it.
			if (isShenzhenHkType()) {
				PortfolioOptionDialog.newInstance(
						getString(R.string.mix_portfolio_data_type_title),
								getString(R.string.mix_portfolio_data_type_title),
						Lists.newArrayList(new String[] {
								getString(R.string.mix_portfolio_data_type_change),
								getString(R.string.mix_portfolio_data_type_vol_turn) }),
						dataTypeIndexes[0], value -> saveSortField(value)).show(getChildFragmentManager(), PortfolioOptionDialog.FRAGMENT_TAG);
				return;
			}

			popupItems.clear();
			for (int i = 0; i < dataTypeLabels.length; i++) {
				popupItems.add(dataTypeLabels[i].toString());
			}

			// In zoom mode the chooser also shows a default label; both variants preselect the
			// current data type.
			if (settings.getBooleanExtra("zoom", false)) {
				activity.showListPopupWithSelection(view,
						getString(R.string.popup_window_desp),
						"",
						popupItems, this, dataTypeIndexes[0], true,
						getString(R.string.data_type_chg_chg_pct));
			} else {
				activity.showListPopup(view, R.string.popup_window_desp,
						popupItems, this, dataTypeIndexes[0]);
			}
			break;
		case 14: {
			filterMode = 2;
			String[] categoryNames = getResources().getStringArray(R.array.top20_category_list);

			popupItems.clear();
			for (int i = 0; i < categoryNames.length; i++) {
				popupItems.add(categoryNames[i]);
			}

			// This chooser shows the sort list from categoryIndexes[1] inside contentView (with the
			// market tabs), not the generic list popup.
			sortAdapter.adjustSelection(categoryIndexes[1]);
			sortAdapter.notifyDataSetChanged();

			activity.showPopupView(view, R.string.popup_window_desp, contentView);
			updateTabSelection();
			break;
		}
		case 15:
			switch (pageType) {
			case 16:
				filterMode = 4;
				break;
			case 17:
				filterMode = 5;
				break;
			case 25:
				filterMode = 3;
				break;
			default:
				break;
			}

			popupItems.clear();
			for (int i = 0; i < categoryNames.length; i++) {
				popupItems.add(categoryNames[i]);
			}

			activity.showListPopup(view, R.string.popup_window_desp, popupItems, this, categoryIndexes[0]);
			break;
		// Enters reorder mode. Refresh stops, the drag list replaces the main list, and shallow
		// copies of the current lists are kept so they can be restored.
		case 20:
			// enter reorder mode
			stopRefresh();

			activity.setFragmentSection(View.GONE);

			listView2.setVisibility(View.GONE);
			dragListView.setVisibility(View.VISIBLE);

			stockAdapter.notifyDataSetChanged();
			stockListBackup = (ArrayList<Stock>) stockList.clone();
			itemList = (ArrayList<Object>) codeList.clone();
			lastVisibleIndex = stockListBackup.size();
			sortChanged = false;
			break;
		// Finishes reorder mode. The new order becomes the shown rows and the new backups, and the
		// page reloads. Updating the backups matters because onPause copies them back into
		// stockList and codeList.
		case 21: { // reorder done
			activity.setFragmentSection(View.VISIBLE);

			listView2.setVisibility(View.VISIBLE);
			dragListView.setVisibility(View.GONE);

			stockAdapter2.clearAll();

			displayedStocks.clear();
			displayedStocks.addAll(stockList);

			stockListBackup.clear();
			stockListBackup.addAll(stockList);
			itemList.clear();
			itemList.addAll(codeList);

			if (pageType == 76) {
				ArrayList<Integer> watchLists = new ArrayList<Integer>();
				for (Object code : codeList) {
					watchLists.add((Integer) code);
				}

			} else if (pageType == 125) {
				ArrayList<String> watchLists = new ArrayList<String>();
				for (Object code : codeList) {
					watchLists.add((String) code);
				}

			} else {
				ArrayList<Integer> watchLists = new ArrayList<Integer>();
				for (Object code : codeList) {
					watchLists.add((Integer) code);
				}

				// Streaming restarts after reordering only on pages other than 76 and 125, and
				// only for logged-in full-access users.
				if (((MainActivity) getActivity()).isLoggedIn()
						&& ((MainActivity) getActivity()).hasFullAccess()) {
					startRefresh();
				}
			}
			refreshData(dataTypeIndexes);
			break;
		}
		default:
			super.onReceiveEvent(event);
			break;
		}
	}

    private boolean autoUpdate = false;

    /**
     * Reports a page view for the main quote requests, but only when not streaming. The name is
     * chosen by page; page 9 uses its market and ranking letter. Related-list requests (176) send
     * a separate analytics event.
     */
    @Override
    public void onRequestPrepared(Request request) {
        AppUtils.logMessage(logTag, "bIsStreaming:" + autoUpdate);

        // Page views are only reported when not streaming
        if (!autoUpdate) {
            if (request != null) {
                AppUtils.logMessage(logTag, "request.getRequestId():" + request.getMainFlags());
                int requestId = request.getMainFlags();
                if (requestId == 136 || requestId == 508 || requestId == 512 || requestId == 72
                        || requestId == 168 || requestId == 64 || requestId == 172 || requestId == 104
                        || requestId == 56 || requestId == 336 || requestId == 320 || requestId == 316
                        || requestId == 400 || requestId == 484 || requestId == 480 || requestId == 488) {
                    MainActivity act = (MainActivity) getActivity();
                    String newPageName = "";
                    int lang = act.getSetting().getIntExtra("language", 0);
                    switch (pageType) {
                        case 1:
                            newPageName = "recent";
                            break;
                        case 76:
                            newPageName = "Ashare_recent";
                            break;
                        case 78:
                            newPageName = "Ashare_Top20_A";
                            break;
                        case 80:
                            newPageName = "Ashare_indexconstituents";
                            break;
                        case 87:
                            newPageName = "Ashare_Top20_HK";
                            break;
                        case 100:
                            newPageName = "myusstocks";
                            break;
                        case 16:
                            newPageName = "related_warrants";
                            break;
                        case 17:
                            newPageName = "related_cbbcs";
                            break;
                        case 25:
                            newPageName = "highlow52";
                            break;
                        case 26:
                            newPageName = "industrytop20";
                            break;
                        case 10:
                            newPageName = "indexconstituents";
                            break;
                        case 11:
                            newPageName = "industryconstituents";
                            break;
                        case 12:
                            newPageName = "etfs";
                            break;
                        case 107:
                            newPageName = "SZ_Ashare_Top20_A";
                            break;
                        case 108:
                            newPageName = "SZ_Ashare_Top20_HK";
                            break;
                        case 109:
                            newPageName = "LandI";
                            break;
                        case 125:
                            newPageName = "us_recent";
                            break;
                        case 126:
                            newPageName = "us_china_concept";
                            break;
                        case 127:
                            newPageName = "us_most_viewed";
                            break;
                        case 128:
                            newPageName = "us_sector_leading";
                            break;

                        case 9:
                            // Page 9's name comes from the market id and letter set by
                            // requestTop20; for example, market 3 with "T" gives
                            // "top20warrantturnover", and an unknown letter leaves the name empty.
                            switch (request.getIntExtra("market_id", 0)) {
                                case 1:
                                    switch (request.getStringExtra("category_id")) {
                                        case "G":
                                            newPageName = "top20stockup1";
                                            break;
                                        case "L":
                                            newPageName = "top20stockdown1";
                                            break;
                                        case "A":
                                            newPageName = "top20stockup2";
                                            break;
                                        case "B":
                                            newPageName = "top20stockdown2";
                                            break;
                                        case "T":
                                            newPageName = "top20stockturnover";
                                            break;
                                        case "V":
                                            newPageName = "top20stockvolume";
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case 3:
                                    switch (request.getStringExtra("category_id")) {
                                        case "G":
                                            newPageName = "top20warrantup1";
                                            break;
                                        case "L":
                                            newPageName = "top20warrantdown1";
                                            break;
                                        case "A":
                                            newPageName = "top20warrantup2";
                                            break;
                                        case "B":
                                            newPageName = "top20warrantdown2";
                                            break;
                                        case "T":
                                            newPageName = "top20warrantturnover";
                                            break;
                                        case "V":
                                            newPageName = "top20warrantvolume";
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case 10:
                                    switch (request.getStringExtra("category_id")) {
                                        case "G":
                                            newPageName = "top20cbbcup1";
                                            break;
                                        case "L":
                                            newPageName = "top20cbbcdown1";
                                            break;
                                        case "A":
                                            newPageName = "top20cbbcup2";
                                            break;
                                        case "B":
                                            newPageName = "top20cbbcdown2";
                                            break;
                                        case "T":
                                            newPageName = "top20cbbcturnover";
                                            break;
                                        case "V":
                                            newPageName = "top20cbbcvolume";
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case 6:
                                    switch (request.getStringExtra("category_id")) {
                                        case "G":
                                            newPageName = "top20gemup1";
                                            break;
                                        case "L":
                                            newPageName = "top20gemdown1";
                                            break;
                                        case "A":
                                            newPageName = "top20gemup2";
                                            break;
                                        case "B":
                                            newPageName = "top20gemdown2";
                                            break;
                                        case "T":
                                            newPageName = "top20gemturnover";
                                            break;
                                        case "V":
                                            newPageName = "top20gemvolume";
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                default:
                                    break;
                            }
                            break;

                        default:
                            break;
                    }

                    act.reportEvent(act.getBaseUrl(act.hasFullAccess(), lang) + newPageName);
                } else if (requestId == 176) {
                    MainActivity act = (MainActivity) requireActivity();
                    int relatedId = request.getIntExtra("related_id", 0);
                    // Underlying codes below 100000 are reported as stock_ plus five digits, for
                    // example 700 as "stock_00700"; others as "indices_" plus the id.
                    act.sendAnalyticsEvent(true, pageType == 17 ? "related_cbbcs" : "related_warrants", "pageview",
                            relatedId < 100000 ? String.format(Locale.US, "stock_%05d", Integer.valueOf(relatedId))
                                    : "indices_" + relatedId);
                }
            }
        }
    }

    /**
     * Moves a code and its stock together so the two lists stay aligned by index; both must have
     * the same order and size. Example: from 0 to 2 turns [A,B,C] into [B,C,A].
     */
    @Override
    public void onItemMoved(int fromIndex, int toIndex) {
        Object stockObj = codeList.remove(fromIndex);
        codeList.add(toIndex, stockObj);
        Stock stock = stockList.remove(fromIndex);
        stockList.add(toIndex, stock);
        stockAdapter.notifyDataSetChanged();
    }

    /**
     * While selecting, prices are hidden and the rows redrawn; leaving selection runs a refresh
     * tick so prices come back current.
     */
    public void setSelectionMode(boolean isSelecting) {
        ListAdapter adapter = stockAdapter2.getWrappedAdapterAt(0);
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof StockListAdapter) {
            StockListAdapter stockAdapter2 = ((StockListAdapter) adapter);
            stockAdapter2.setHidePrices(isSelecting);

            if (isSelecting) {
                stockAdapter2.notifyDataSetChanged();
            } else {
                onRefreshTick();
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (chartController != null) {
            chartController.release();
            chartController = null;
        }
        super.onDestroyView();
    }

    /**
     * Chooses an underlying for pages 16 and 17. Index 0 means the saved code (default 1). The
     * saved category position is used for the request, and the code is stored before the response
     * arrives so it can be matched.
     */
    @Override
    public boolean onSelect(int index) {
        if (index == 0) {
            // index 0 means reload the last selection
            int lastIssuer = settings
                    .getIntExtra(pageType == 17 ? "related_cbbc_stock_code" : "related_warrant_stock_code", 1);
            index = lastIssuer;
        }

        isTradingEnabled = true;
        sortChanged = false;
        settings.putExtra(pageType == 17 ? "related_cbbc_stock_code" : "related_warrant_stock_code", index);
        int sortType = settings.getIntArrayExtra(getPositionPrefKeys()[0])[0];
        requestRelatedList(index, sortType);
        PreferenceStore.saveRelatedCodes(getActivity(), settings);

        // Sorting is reset only for selections made after resume has finished. During onResume,
        // isRefreshing is false while this runs.
        if (isRefreshing) {
            codeColumnView.setSelected(false);
            priceLabel.setSelected(false);
            changeLabel.setSelected(false);
            accountView.setSelected(false);
            settings.putExtra("related_warrants_sorting", 0);
            settings.putExtra("related_cbbcs_sorting", 0);
        }

        MainActivity act = (MainActivity) getActivity();
        act.loadGeneralIssuerCode(true);
        return true;
    }

    /**
     * Stops chart updates and discards an unfinished reorder by copying the backups back. It then
     * stops refresh and clears pending requests, resets banner state unless isExpanded, and closes
     * the menu.
     */
    @Override
    public void onPause() {
        AbstractManagedView managedView = chartController;
        if (managedView != null && managedView.isActivated()) {
            chartController.deactivateView();
        }

        if (stockListBackup != null && itemList != null) {
            stockList.clear();
            stockList.addAll(stockListBackup);
            codeList.clear();
            codeList.addAll(itemList);
        }
        super.stopRefresh();
        super.onPause();
        super.resetRequests();

        if (!isExpanded) {
            bannerLoaded = false;
            sortChanged = false;
            bannerViews.clear();
            ListAdapter adapter = stockAdapter2;
            while (adapter instanceof WrapperListAdapter) {
                adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter instanceof StockListAdapter) {
                ((StockListAdapter) adapter).setBannerViews(bannerViews);
            }
        }
        isExpanded = false;

        if (contextMenu.isShowing()) {
            contextMenu.dismiss();
        }

        if (bannerRefresher != null) {
            bannerRefresher.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Saved positions are reloaded first because the requests below read categoryIndexes and
        // dataTypeIndexes.
        String[] keys = getPositionPrefKeys();
        if (keys[0] != null) {
            categoryIndexes = settings.getIntArrayExtra(keys[0]);
        }
        if (keys[1] != null) {
            dataTypeIndexes = settings.getIntArrayExtra(keys[1]);
        }

        // ** Check categoryIndex with lastPage.
        AppUtils.errorLog(logTag, "onResume: mCurrentPageId=" + pageType + " ;lastPage="
                + settings.getIntExtra("last_access_page", -1));
        // On top-active pages the category follows the last page opened; for example, last page
        // 107 gives {3, current sort}.
        switch (pageType) {
            case 78:
            case 87:
            case 107:
            case 108:
                switch (settings.getIntExtra("last_access_page", -1)) {
                    case 78:
                        categoryIndexes = new int[]{1, categoryIndexes[1]};
                        break;
                    case 87:
                        categoryIndexes = new int[]{0, categoryIndexes[1]};
                        break;
                    case 107:
                        categoryIndexes = new int[]{3, categoryIndexes[1]};
                        break;
                    case 108:
                        categoryIndexes = new int[]{2, categoryIndexes[1]};
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }

        isTradingEnabled = true;
        // Every page first reloads with the saved data type. The pages listed below then send
        // their own category request.
        refreshData(dataTypeIndexes);

        issuerIndex = 0;
        switch (pageType) {
            case 9:
                requestTop20(categoryIndexes);
                break;

            case 25:
                filterMode = 3;
                requestCategoryData(categoryIndexes);
                break;

            case 78:
            case 87:
            case 107:
            case 108:
                requestTopActive(categoryIndexes);
                break;

            case 80:
                requestIndexList(categoryIndexes);
                break;

            case 128:
                showUsMostActiveSector(categoryIndexes);
                break;

            case 16:
                issuerIndex = 2;
                // isRefreshing stays false during this onSelect so restoring the page does not
                // reset the sort; it is set true right after.
                isRefreshing = false;
                onSelect(settings.getIntExtra("related_warrant_stock_code", 1));
                break;

            case 17:
                issuerIndex = 3;
                isRefreshing = false;
                onSelect(settings.getIntExtra("related_cbbc_stock_code", 1));
                break;

            default:
                break;
        }
        isRefreshing = true;

        if (displayedStocks.size() > 0) {
            MainActivity act = (MainActivity) getActivity();
            switch (pageType) {
                case 1:
                case 16:
                case 17:
                    if (!act.hasFullAccess()) {
                        AppUtils.logMessage(logTag, "onResume mWatchlistBannerChecked:" + sortChanged);
                        AppUtils.logMessage(logTag, "onResume getWatchlistIssuerAdContent(WATCHLIST_ISSUER_ID).length():"
                                + act.getWatchlistIssuerAdContent(issuerIndex).length());
                        // For these pages without full access, sortChanged becomes true once the
                        // issuer has no ad content. It is never set back to false here, only in
                        // onPause.
                        if (!sortChanged && act.getWatchlistIssuerAdContent(issuerIndex).length() == 0) {
                            sortChanged = true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // ** Check if auto update
        if (((MainActivity) getActivity()).isLoggedIn() && ((MainActivity) getActivity()).hasFullAccess()) {
            switch (pageType) {
                case 1:
                case 9:
                case 16:
                case 17:
                    // ** New Streaming Mode
                    autoUpdate = true;
                    TextView textViewUpdateType = (TextView) rootView
                            .findViewById(com.valletro.dzh.R.id.text_view_related_stock_update_type);
                    if (textViewUpdateType != null) {
                        textViewUpdateType.setText(com.valletro.dzh.R.string.auto_update_streaming);
                    }

                    listView2.setBouceRefreshHeaderVisibility(View.INVISIBLE);
                    listView2.setOnRefreshListener((BounceListView.BounceListener) null);

                    super.setRefreshInterval(((MainActivity) getActivity()).getCurrentUser().getIntExtra("polling_interval", 15000));
                    super.startRefresh();
                    break;

                default:
                    autoUpdate = false;
                    listView2.setBouceRefreshHeaderVisibility(View.VISIBLE);
                    listView2.setOnRefreshListener(this);
                    break;
            }

        } else {
            autoUpdate = false;
            listView2.setBouceRefreshHeaderVisibility(View.VISIBLE);
            listView2.setOnRefreshListener(this);
        }

        showHintPopup();
    }

    /**
     * show banner ads
     */
    public void showWatchlistBanner() {
        Integer mapIndex = 0;
        MainActivity act = (MainActivity) getActivity();
        if (act != null && act.getWatchlistIssuerAdContent(issuerIndex).length() > 50) {
            if (!act.hasFullAccess()) {

                // The style follows marketType (1→4, 2→6, 3→5, otherwise 3). chgstyle is 1 when
                // colorSign is 1, otherwise 2.
                int style = 3, chgStyle = 2;

                if (AppUtils.colorSign == 1) {
                    chgStyle = 1;
                }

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

                String url = act.getWatchlistIssuerBannerUrl(issuerIndex);
                // Parameters are appended with & or ?, for example "<url>?style=4&chgstyle=2" for
                // a URL without a query.
                if (AppUtils.hasQueryParameters(url)) {
                    url += "&";
                } else {
                    url += "?";
                }

                AppUtils.logMessage(logTag, "issuer banner url:" + url);

                AppUtils.logMessage(logTag, "mWatchlistBannerMap.get(0).getUrl():" + bannerViews.get(mapIndex).getUrl());
                // A banner already loaded is not reloaded; running onPageFinished again calls its
                // JavaScript function with the current rows.
                if (bannerViews.get(mapIndex).getUrl() == null) {
                    bannerViews.get(mapIndex).loadUrl(url + "style=" + style + "&chgstyle=" + chgStyle);
                } else {

                    // ** Banner already loaded: call onPageFinished again
                    webViewClient.onPageFinished(bannerViews.get(mapIndex), bannerViews.get(mapIndex).getUrl());
                }
                loadIssuerBanner();
            }
        }
    }

	private ArrayList<Stock> originalStocks;
	private Button editButton;

	/**
	 * Handles taps on the trade buttons, tabs, sort headers, reorder delete, related-code input
	 * and the cloud panel. Header shadows are reset first, except for market types 2 and 3, so
	 * only the selected header ends up with a black shadow.
	 */
	@Override
	public void onClick(View v) {
		final MainActivity a = (MainActivity) getActivity();
		if (AppUtils.marketType != 2
				&& AppUtils.marketType != 3) {

			if (codeColumnView != null) {
				((TextView) codeColumnView).setShadowLayer(1, 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
			}

			if (changeHeader != null) {
				changeHeader.setShadowLayer(1, 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
			}

			if (changeHeader2 != null) {
				changeHeader2.setShadowLayer(1, 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
			}

			if (priceLabel != null) {
				priceLabel.setShadowLayer(1, 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
			}

			if (changeLabel != null) {
				changeLabel.setShadowLayer(1, 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
			}

			if (accountView != null) {
				((TextView) accountView).setShadowLayer(1, 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
			}
		}

		switch (v.getId()) {
			case R.id.btn_buy:
			case R.id.btn_buy_2:
			case R.id.btn_third_party:
			case R.id.btn_third_party_2: {
				MainActivity main = (MainActivity) getActivity();
				if (main != null) {
					Stock data = (Stock) v.getTag();
					int extraMode = 1;

					Stock requestData = data;

					// US pages send the code without ".US" with buy mode 9. A-share pages send a
					// six-digit code when the stock has no string code (for example -2 gives
					// "000002") with mode 7. Other pages send the row as it is with mode 1.
					if (!isNotSpecialType()) {
						if (pageType == 125
								|| pageType == 128
								|| pageType == 126
								|| pageType == 127) {
							requestData = new Stock();
							requestData.putExtra("stock_code_type", 1);
							String code = data.getStringExtra("code");
							if (code.endsWith(".US")) {
								code = code.substring(0, code.length() - 3);
							}
							requestData.putExtra("code", code);
							extraMode = 9;

						} else {
							if (!data.isStockCodeType()) {
								requestData = new Stock();
								requestData.putExtra("stock_code_type", 1);
								requestData.putExtra("code", String.format(Locale.US, "%06d", Math.abs(data.getIntExtra("code", 0))));
							}
							extraMode = 7;
						}
					}

					main.handleBidAskClick(requestData, pageType, extraMode, "watchlist");
				}
				break;
			}
			case R.id.btn_sell:
			case R.id.btn_sell_2: {
				MainActivity main = (MainActivity) getActivity();
				if (main != null) {
					Stock data = (Stock) v.getTag();
					int extraMode = 2;

					Stock requestData = data;

					// Same code handling as buying, with sell modes 10, 8 and 2.
					if (!isNotSpecialType()) {
						if (pageType == 125
								|| pageType == 128
								|| pageType == 126
								|| pageType == 127) {
							requestData = new Stock();
							requestData.putExtra("stock_code_type", 1);
							String code = data.getStringExtra("code");
							if (code.endsWith(".US")) {
								code = code.substring(0, code.length() - 3);
							}
							requestData.putExtra("code", code);
							extraMode = 10;

						} else {
							if (!data.isStockCodeType()) {
								requestData = new Stock();
								requestData.putExtra("stock_code_type", 1);
								requestData.putExtra("code", String.format(Locale.US, "%06d", Math.abs(data.getIntExtra("code", 0))));
							}
							extraMode = 8;
						}
					}

					main.handleBidAskClick(requestData, pageType, extraMode, "watchlist");
				}
				break;
			}

			// The popup tabs only change the highlighted tab; the choice is applied when a list
			// item is tapped.
			case R.id.button_stocks: {
				categoryIndexes[0] = 0;
				updateTabSelection();
				break;
			}
			case R.id.button_warrants: {
				categoryIndexes[0] = 1;
				updateTabSelection();
				break;
			}
			case R.id.button_cbbcs: {
				categoryIndexes[0] = 2;
				updateTabSelection();
				break;
			}
			case R.id.button_gem:
				categoryIndexes[0] = 3;
				updateTabSelection();
				break;

			// The A/H tabs request the new market at once.
			case R.id.button_h_share: {
				categoryIndexes[0] = 0;
				requestTopActive(categoryIndexes);
				updateTabSelection2();
				break;
			}
			case R.id.button_a_share: {
				categoryIndexes[0] = 1;
				requestTopActive(categoryIndexes);
				updateTabSelection2();
				break;
			}
			case R.id.button_szhk_a_share: {
				categoryIndexes[0] = 3;
				requestTopActive(categoryIndexes);
				updateTabSelection2();
				break;
			}
			case R.id.button_szhk_h_share: {
				categoryIndexes[0] = 2;
				requestTopActive(categoryIndexes);
				updateTabSelection2();
				break;
			}
			case R.id.button_related_index: {
				// Opens the underlying chooser with the saved code preselected; with no saved
				// match, nothing is preselected.
				if ((choices != null) && (choices.size() > 0)) {
					filterMode = 6;
					int index = 0;
					int selectedRICIndex = settings.getIntExtra(pageType == 16 ? "related_warrant_stock_code" : "related_cbbc_stock_code", 0);
					int selected = -1;
					ArrayList<String> titles = new ArrayList<String>();
					while (index < choices.size()) {
						titles.add(choices.get(index).second);
						if (selectedRICIndex == choices.get(index).first) {
							selected = index;
						}
						++index;
					}
					a.showPopupList(R.string.popup_window_desp, titles, this, selected);
				}
				break;
			}
			// Deletes from the reorder lists after confirmation. The change shows in the drag list
			// and is kept by event 21 or discarded by onPause.
			case R.id.button_delete: {
				final Stock target = (Stock) v.getTag();
				progressDialog = AppUtils.createDialogWithNegative(getActivity(),
						getString(R.string.portfolio_confirm_delete),
						getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (getPageType(WatchlistFragment2.this) == 125) {
									getCodeList(WatchlistFragment2.this).remove(target.getStringExtra("code"));
									getStockItems(WatchlistFragment2.this).remove(target);

									getWarrantAdapter(WatchlistFragment2.this).notifyDataSetChanged();
								}
								else {
									int intCode = target.getIntExtra("code", 0);
									// Page 76 stores codes below 600000 negated, so the code is
									// negated before removal by value.
									if ((getPageType(WatchlistFragment2.this) == 76)
											&& ((intCode > 0) && (intCode < 600000))
										)
									{
										intCode = -intCode;
									}
									getCodeList(WatchlistFragment2.this).remove(Integer.valueOf(intCode));
									getStockItems(WatchlistFragment2.this).remove(target);

									getWarrantAdapter(WatchlistFragment2.this).notifyDataSetChanged();
								}
							}
						},
						getString(R.string.cancel),
						null);
				progressDialog.show();
				break;
			}
			case R.id.text_view_related_stock_input: {
				// Pages 16 and 17 take a typed code and validate it in applyStockCode; other pages
				// use the related-stock input with this fragment as listener.
				if ((pageType == 16) ||
						(pageType == 17)) {
					((MainActivity) getActivity()).showStockCodeInput(
							relatedCodeLabel,
							stockCodeText -> applyStockCode(a, stockCodeText),
							true,
							6,
							false,
							null
					);
				}
				else {
					((MainActivity) getActivity()).showRelatedStockInput(relatedCodeLabel, this);
				}
				break;
			}

			case R.id.text_view_trading_btn: {
				MainActivity main = (MainActivity) getActivity();
				if (main == null) {
					break;
				}

				int stockCodeModel;
				// The code-model value passed to the broker entry points is 0 on Hong Kong-style
				// pages, 6 on page 125 and 5 on the other pages.
				if (isNotSpecialType()) {
					stockCodeModel = 0;
				}
				else if (pageType == 125) {
					stockCodeModel = 6;
				}
				else {
					stockCodeModel = 5;
				}

				String brokerProjectName = getMarketTag();
				if (brokerProjectName != null) {
					// A known market tag opens its broker's trading entry; an unknown tag does
					// nothing, and the method returns either way.
					switch (brokerProjectName) {
						case "AATG":
							main.startTradingAATG(
								null,
								pageType,
								stockCodeModel,
								"watchlist");
							break;

						case "BCHK":
							main.startTradingBchk(
								null,
								pageType,
								stockCodeModel,
								"watchlist");
							break;

						case "BOCM":
							main.startTradingBocm(
									null,
									pageType,
									stockCodeModel,
									"watchlist");
							break;

						case "CBHK":
							main.openTrading(
								null,
								pageType,
								stockCodeModel,
								"watchlist");
							break;

						case "KGCL":
							main.startTradingKgcl(
									null,
									pageType,
									stockCodeModel,
									"watchlist");
							break;

						case "USSL":
							main.startTradingUssl(
									null,
									pageType,
									stockCodeModel,
									"watchlist");
							break;

						case "MIVONIX":
							main.startTradingMIVONIX(
								null,
								pageType,
								stockCodeModel,
								"watchlist");
							break;

						default:
							break;
					}
					return;
				}

				// no broker chosen yet: let the user pick one from the matching group
				int fixedType = 2;
				if (isNotSpecialType()) {
					fixedType = 0;
				}
				else if (isChinaType()) {
					fixedType = 1;
				}

				BrokerSelectionDialog.newInstance(
						fixedType,
						true,
						brokerName -> saveWatchlistName(brokerName)
				)
				.show(getChildFragmentManager(), BrokerSelectionDialog.TAG);
				break;
			}

			case R.id.text_view_sort_code: {
				// The code header toggles: a second tap restores the original order with state 0,
				// the first sorts ascending by code with state 1. US pages use comparator type 3,
				// the others 0.
				if (codeColumnView.isSelected()) {
					displayedStocks.clear();
					displayedStocks.addAll(originalStocks);
					settings.putExtra(getSortingPrefKey(), 0);
					stockAdapter2.notifyDataSetChanged();
				}
				else {
					if (priceLabel != null) {
						priceLabel.setSelected(false);
						changeLabel.setSelected(false);
						accountView.setSelected(false);
					}
					if (changeHeader != null) {
						changeHeader.setSelected(false);
						changeHeader2.setSelected(false);
					}
					settings.putExtra(getSortingPrefKey(), 1);

					switch (pageType) {
						case 100:
						case 125:
						case 126:
						case 127:
						case 128:
							sortStockList(true, "code", 3);
							break;

						default:
							sortStockList(true, "code", 0);
							break;
					}
				}
				codeColumnView.setSelected(!codeColumnView.isSelected());

				if (AppUtils.marketType != 2
						&& AppUtils.marketType != 3
						&& codeColumnView.isSelected()) {
					((TextView) codeColumnView).setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
				}

				PreferenceStore.saveSortingSettings(getActivity(), settings);
				break;
			}
			// Both data headers share one cycle whatever label was tapped: unsorted, then first
			// column, then second column, then unsorted. Mode 3 skips the first column and mode 10
			// the second. Example: mode 1 from state 0 goes to state 2 (volume), then 3
			// (turnover), then 0.
			case R.id.text_view_sort_data_field_1:
			case R.id.text_view_sort_data_field_2: {
				ListAdapter adapter = stockAdapter2.getWrappedAdapterAt(0);
				while (adapter instanceof WrapperListAdapter) {
					adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
				}

				int mode = -1;

				if (adapter instanceof StockListAdapter) {
					mode = ((StockListAdapter) adapter).getMode();
				}

				int fieldIndex;
				int sortState = settings.getIntExtra(getSortingPrefKey(), 0);
				switch (sortState) {
					case 0:
					case 1:
					case 4:
					case 5:
						if (mode != 3) {
							this.codeColumnView.setSelected(false);
							if (changeHeader != null) {
								changeHeader.setSelected(false);
								changeHeader2.setSelected(false);
							}
							this.accountView.setSelected(false);
							this.priceLabel.setSelected(true);
							if (AppUtils.marketType != 2
									&& AppUtils.marketType != 3) {
								this.priceLabel.setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
							}
							this.changeLabel.setSelected(false);
							fieldIndex = 0;
							break;
						}
						// falls through
					case 2:
						if (mode != 10) {
							this.codeColumnView.setSelected(false);
							if (changeHeader != null) {
								changeHeader.setSelected(false);
								changeHeader2.setSelected(false);
							}
							this.accountView.setSelected(false);
							this.priceLabel.setSelected(false);
							this.changeLabel.setSelected(true);
							if (AppUtils.marketType != 2
									&& AppUtils.marketType != 3) {
								this.changeLabel.setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
							}
							fieldIndex = 1;
							break;
						}
						// falls through
					case 3:
						this.codeColumnView.setSelected(false);
						if (changeHeader != null) {
							changeHeader.setSelected(false);
							changeHeader2.setSelected(false);
						}
						this.accountView.setSelected(false);
						this.priceLabel.setSelected(false);
						this.changeLabel.setSelected(false);
						fieldIndex = -2;
						break;

					default:
						fieldIndex = 0;
						break;
				}

				// update setting with changed setting
				settings.putExtra(getSortingPrefKey(), fieldIndex + 2);
				PreferenceStore.saveSortingSettings(getActivity(), settings);
				if (fieldIndex >= 0) {
					String[] fieldKeys = getSortFieldsForType(mode);

					int listMode = 1;
					// Volume modes 1 and 10 sort with comparator type 2; other modes with type 1.
					if (mode == 1 || mode == 10) {
						listMode = 2;
					}
					if (fieldKeys != null) {
						sortStockList(false, fieldKeys[fieldIndex], listMode);
					}
				}
				else {
					displayedStocks.clear();
					displayedStocks.addAll(originalStocks);
					stockAdapter2.notifyDataSetChanged();
				}
				break;
			}
			case R.id.text_view_header_pct_change:
			case R.id.text_view_header_change: {
				ListAdapter adapter = stockAdapter2.getWrappedAdapterAt(0);
				while (adapter instanceof WrapperListAdapter) {
					adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
				}
				if (adapter instanceof StockListAdapter) {
					((StockListAdapter) adapter).getMode();
				}

				// The change headers cycle through change (state 4), then percentage change (state
				// 5), then unsorted (state 0). Any state from 0 to 3 starts the cycle again.
				int key = settings.getIntExtra(getSortingPrefKey(), 0);
				switch (key) {
					case 0:
					case 1:
					case 2:
					case 3:
						this.codeColumnView.setSelected(false);
						this.changeHeader.setSelected(true);
						if (AppUtils.marketType != 2
								&& AppUtils.marketType != 3) {
							this.changeHeader.setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
						}
						this.changeHeader2.setSelected(false);
						this.accountView.setSelected(false);
						this.priceLabel.setSelected(false);
						this.changeLabel.setSelected(false);
						key = 0;
						break;

					case 4:
						this.codeColumnView.setSelected(false);
						this.changeHeader.setSelected(false);
						this.changeHeader2.setSelected(true);
						if (AppUtils.marketType != 2
								&& AppUtils.marketType != 3) {
							this.changeHeader2.setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
						}
						this.accountView.setSelected(false);
						this.priceLabel.setSelected(false);
						this.changeLabel.setSelected(false);
						key = 1;
						break;

					case 5:
						this.codeColumnView.setSelected(false);
						this.changeHeader.setSelected(false);
						this.changeHeader2.setSelected(false);
						this.accountView.setSelected(false);
						this.priceLabel.setSelected(false);
						this.changeLabel.setSelected(false);
						key = -4;
						break;

					default:
						key = 0;
						break;
				}

				// update setting with changed setting
				settings.putExtra(getSortingPrefKey(), key + 4);
				PreferenceStore.saveSortingSettings(getActivity(), settings);

				if (key >= 0) {
					final String[] SORT_FIELDS = new String[]{
							"change",
							"pct_change",
					};

					sortStockList(false, SORT_FIELDS[key], 1);
				}
				else {
					displayedStocks.clear();
					displayedStocks.addAll(originalStocks);
					stockAdapter2.notifyDataSetChanged();
				}
				break;
			}

			case R.id.text_view_header_premium: {
				// The premium header toggles between state 2 (descending premium) and unsorted.
				if (settings.getIntExtra(getSortingPrefKey(), 0)
						== 2) {
					this.codeColumnView.setSelected(false);
					this.priceLabel.setSelected(false);
					this.changeLabel.setSelected(false);
					this.accountView.setSelected(false);
					settings.putExtra(getSortingPrefKey(), 0);
					PreferenceStore.saveSortingSettings(getActivity(), settings);

					displayedStocks.clear();
					displayedStocks.addAll(originalStocks);
					stockAdapter2.notifyDataSetChanged();
					break;
				}

				this.codeColumnView.setSelected(false);
				if (changeHeader != null) {
					changeHeader.setSelected(false);
					changeHeader2.setSelected(false);
				}
				this.priceLabel.setSelected(false);
				this.changeLabel.setSelected(false);
				this.accountView.setSelected(true);
				if (AppUtils.marketType != 2
						&& AppUtils.marketType != 3) {
					((TextView) accountView).setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
				}

				settings.putExtra(getSortingPrefKey(), 2);
				sortStockList(false, "premium_pct", 1);
				PreferenceStore.saveSortingSettings(getActivity(), settings);
				break;
			}

			case R.id.button_info: {
				progressDialog = AppUtils.createInfoDialog(
					getActivity(),
					getString(R.string.setting_aa_cloud_backup_info_title),
					AppUtils.InfoDialogType.AACLOUD,
					null,
					null,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}
					}
				);
				progressDialog.show();
				break;
			}
			case R.id.button_popup_confirm: {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			}

			case R.id.layout_aacloud_status_header_container: {
				aacloudStatusFooter.setVisibility(View.INVISIBLE);
				aacloudStatusHeader.setVisibility(View.VISIBLE);
				break;
			}
			case R.id.layout_aacloud_status_footer_container: {
				aacloudStatusFooter.setVisibility(View.VISIBLE);
				aacloudStatusHeader.setVisibility(View.GONE);
				break;
			}

			// Opens the backup or restore screen; the type is 100 for backup and 200 for restore.
			case R.id.layout_backup:
			case R.id.layout_restore: {
				Bundle data = new Bundle();
				data.putInt("page", pageType);
				if (v.getId() == R.id.layout_backup) {
					data.putInt("type", 100);

				} else {
					data.putInt("type", 200);
				}

				a.showFullScreen(102, data, R.id.container_surface_2);
				return;
			}

			case R.id.layout_chart: {
				// The chart code is stored as the view's tag under its own id; taps without one,
				// or on page 100, are ignored.
				String code = (String) v.getTag(v.getId());
				if (code == null) {
					return;
				}

				if (pageType == 100) {
					return;
				}

				settings.putExtra("last_access_page", 8);
				ChartSetting chartSetting = a.getChartSetting();
				chartSetting.putExtra("from_page",
					pageType
				);

				// A-share codes are saved under stock_id_sh and open the A-share chart type;
				// others use stock_id.
				if (AppUtils.isAShareCode(code)) {
					chartSetting.putExtra("stock_id_sh", code);
					PreferenceStore.saveStockIds(a, chartSetting);

					AppUtils.openStock(getActivity(), code);
					a.openPage(AppUtils.getChartTypeByFlag(settings, true));
				}
				else {
					chartSetting.putExtra("stock_id", code);
					PreferenceStore.saveStockIds(a, chartSetting);

					AppUtils.openStock(getActivity(), code);
					a.openPage(AppUtils.getChartTypeByFlag(settings, false));
				}
				break;
			}

			default:
				break;
		}
	}

    private SparseArray<Stock> stockCache = new SparseArray<>();

    /**
     * Applies every response to the list. It rebuilds stockList and displayedStocks, writes
     * section-header text from the request quality, and chains follow-up requests (news,
     * underlying info, constituents, codes).
     */
    @Override
    public void onResponse2(Response response) {
        MainActivity activity = (MainActivity) getActivity();
        activity.dismissLoadingDialog();

        Request request = (Request) response.getParcelableExtra("request");
        // A missing status counts as failure. Failures of news (300) or choice (504) requests
        // leave the list as it is. A failed underlying-info request (348) on pages 16 and 17
        // retries through onSelect. Any other failure empties the list.
        if (response.getIntExtra("status", 5) != 0) {
            if (request.getMainFlags() != 300 && request.getMainFlags() != 504) {
                if (request.getMainFlags() == 348) {
                    if (pageType == 17 || pageType == 16) {
                        onSelect(relatedCode);
                        return;
                    }
                }
                stockAdapter2.clearAll();
                stockList.clear();
                stockAdapter2.notifyDataSetChanged();
                listView2.setRefreshing(false);
            }
            return;
        }
        super.onResponse2(response);

        Header header = (Header) response.getParcelableExtra("header");
        String updateDateTime = "";

        switch (request.getMainFlags()) {

            case 56:
            case 64:
            case 72:
            case 104:
            case 168:
            case 172:
            case 176:
            case 316:
            case 336:
            case 400:
            case 544: {
                // Page 76 rebuilds rows in saved search order. SZ codes in the body are negated
                // before comparing, because the saved list stores them negated.
                if (pageType == 76) {
                    ArrayList<Parcelable> body = response.getParcelableArrayListExtra("body");
                    stockAdapter2.clearAll();
                    this.stockList.clear();
                    ArrayList<Stock> orderedList = new ArrayList<>();
                    ArrayList<Integer> savedList = settings.getIntegerArrayListExtra("latest_search_sh");
                    for (Integer latestSearch : savedList) {
                        boolean found = false;
                        int s = body.size();
                        for (int i = 0; i < s; i++) {
                            Stock stock = (Stock) body.get(i);
                            int code = stock.getIntExtra("code", 0);
                            // Shenzhen codes are kept negated
                            if (stock.getStringExtra("exchange") != null && stock.getStringExtra("exchange").contains("SZ")) {
                                code *= -1;
                            }
                            if (latestSearch == code) {
                                found = true;
                                orderedList.add(stock);
                                break;
                            }
                        }

                        // A saved code missing from the body gets a cached placeholder row so the
                        // order is kept. Its exchange is SZ for negative codes, otherwise it
                        // depends on AppUtils.isInvalidVolume.
                        if (!found) {
                            Stock stock = stockCache.get(latestSearch);
                            if (stock == null) {
                                stock = new Stock();
                                stock.putExtra("code", latestSearch);
                                stock.putExtra("desp", "");
                                stock.putExtra("exchange", (latestSearch < 0) ? "SZ" : AppUtils.isInvalidVolume(latestSearch) ? "SH" : "HK");
                                stockCache.put(latestSearch, stock);
                            }
                            orderedList.add(stock);
                        }
                    }

                    // stockList keeps the saved order for reordering; the sort is applied only to
                    // orderedList, whose rows then go to displayedStocks.
                    this.stockList.addAll(orderedList);

                    if (settings.getIntExtra(getSortingPrefKey(), 0) != 0) {
                        Collections.sort(orderedList, sortComparator);
                    }

                    displayedStocks.addAll(orderedList);
                    SpannableString items[] = new SpannableString[1];
                    String msg = getString(R.string.real_time_conditional);
                    // The message must contain "{1}"; those three characters are covered by an
                    // ImageSpan of the delay icon, and indexOf would give -1 without it.
                    int startIndex = msg.indexOf("{1}");
                    Drawable d = ContextCompat.getDrawable(getActivity(), ThemeResourceSets.delayIcons[AppUtils.marketType]);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    ImageSpan imageSpan = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
                    items[0] = new SpannableString(msg);
                    items[0].setSpan(imageSpan, startIndex, startIndex + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    stockAdapter2.setItemAt(0, (Object[]) items);
                    long date = header.getLongExtra("last_update", 0L);
                    if (date != 0L) {
                        Date updateDate = new Date(date);
                        updateDateTime = LogonConfig.dateTimeSlashFormat.format(updateDate);
                    }
                    String headerText = getString(R.string.real_time_request);
                    stockAdapter2.setItemAt(0, headerText + ";" + updateDateTime + buildTradeHeader());
                    listView2.setRefreshing(false);
                } else if (pageType == 125) {
                    ArrayList<Parcelable> body = response.getParcelableArrayListExtra("body");
                    stockAdapter2.clearAll();
                    this.stockList.clear();
                    ArrayList<Stock> orderedList = new ArrayList<>();
                    ArrayList<String> savedList = settings.getStringArrayListExtra("us_latest_search");
                    for (String latestSearch : savedList) {
                        boolean found = false;
                        for (int i = 0, s = body.size(); i < s; i++) {
                            Stock stock = (Stock) body.get(i);
                            // US rows match by prefix, so saved "XYZ" matches body code "XYZ.US".
                            if (stock.getStringExtra("code") != null && stock.getStringExtra("code").startsWith(latestSearch)) {
                                found = true;
                                orderedList.add(stock);
                                break;
                            }
                        }
                        if (!found) {
                            Stock stock = new Stock();
                            stock.putExtra("code", latestSearch);
                            stock.putExtra("stock_code_type", 1);
                            stock.putExtra("desp", "");
                            stock.putExtra("exchange", "US");
                            orderedList.add(stock);
                        }
                    }

                    this.stockList.addAll(orderedList);

                    if (settings.getIntExtra(getSortingPrefKey(), 0) != 0) {
                        Collections.sort(orderedList, sortComparator);
                    }

                    displayedStocks.addAll(orderedList);

                    stockAdapter2.setItemAt(0, getString(R.string.delay_15_mins) + ";" + LogonConfig.dateTimeFormat.format(new Date(header.getLongExtra("last_update", 0L))) + buildTradeHeader());

                    listView2.setRefreshing(false);
                } else {
                    ArrayList<Stock> body = response.getParcelableArrayListExtra("body");
                    stockAdapter2.clearAll();
                    this.stockList.clear();
                    this.stockList.addAll(body);

                    // Top-20 and top-active pages keep the server's order. Other pages sort when a
                    // sort is saved, and with quality 1 the first 20 rows are sorted on their own.
                    if (pageType != 9
                            && pageType != 78
                            && pageType != 87
                            && pageType != 108
                            && pageType != 107
                            && settings.getIntExtra(getSortingPrefKey(), 0) != 0) {
                        int limit = body.size();
                        // only the first 20 rows are real-time; sort them apart from the rest
                        if (request.getIntExtra("quality", 2) == 1) {
                            limit = Math.min(20, limit);
                        }
                        ArrayList<Stock> leftSublist = new ArrayList<>(body.subList(0, limit));
                        Collections.sort(leftSublist, sortComparator);
                        ArrayList<Stock> rightSublist = null;
                        if (limit < body.size()) {
                            rightSublist = new ArrayList<>(body.subList(limit, body.size()));
                            Collections.sort(rightSublist, sortComparator);
                        }
                        body.clear();
                        body.addAll(leftSublist);
                        if (rightSublist != null) {
                            body.addAll(rightSublist);
                        }
                    }

                    displayedStocks.addAll(body);
                    listView2.setRefreshing(false);

                    // Some pages first put a fixed notice in the first header; the quality switch
                    // below then sets header 0 again.
                    switch (pageType) {
                        case 76:
                        case 80:
                            stockAdapter2.setItemAt(0, getString(R.string.allow_20_realtime_quote));
                            break;

                        case 78:
                        case 87:
                        case 107:
                        case 108:
                            switch (categoryIndexes[0]) {

                                case 0:
                                    stockAdapter2.setItemAt(0, getString(R.string.sh_hk_h_tradable_stock_header));
                                    break;

                                case 1:
                                    stockAdapter2.setItemAt(0, getString(R.string.sh_hk_tradable_stock_header));
                                    break;

                                case 2:
                                    stockAdapter2.setItemAt(0, getString(R.string.sz_hk_h_tradable_stock_header));
                                    break;

                                case 3:
                                    stockAdapter2.setItemAt(0, getString(R.string.sz_hk_tradable_stock_header));
                                    break;

                                default:
                                    break;
                            }
                            break;

                        default:
                            break;
                    }

                    long date = header.getLongExtra("last_update", 0L);
                    if (date != 0L) {
                        Date updateDate = new Date(date);
                        updateDateTime = LogonConfig.dateTimeSlashFormat.format(updateDate);
                    }
                    switch (request.getIntExtra("quality", -1)) {
                        case 0:
                            stockAdapter2.setItemAt(0, (autoUpdate ? getString(R.string.auto_update_streaming) + "; " + buildTradeHeader() : getString(R.string.real_time_request) + ";" + updateDateTime + buildTradeHeader()));
                            break;

                        case 1:
                            // With quality 1 and more than 20 rows, the first header says only
                            // rows 1 to 20 are real-time, and a delayed header is placed at row
                            // 20.
                            stockAdapter2.setItemAt(0, (autoUpdate ? getString(R.string.auto_update_streaming) + "; " + buildTradeHeader() : getString(displayedStocks.size() > 20 ? R.string.real_time_1_20 : R.string.real_time_request) + ";" + updateDateTime + buildTradeHeader()));
                            if (displayedStocks.size() > 20) {
                                long date0 = header.getLongExtra("last_update1", header.getLongExtra("last_update", 0L));
                                stockAdapter2.setItemAt(20, getString(R.string.delay_15_mins) + ";" + LogonConfig.dateTimeSlashFormat.format(new Date(date0)));
                            }
                            break;

                        case 2:
                            stockAdapter2.setItemAt(0, getString(R.string.delay_15_mins) + ";" + updateDateTime + buildTradeHeader());
                            break;

                        default:
                            break;
                    }
                }

                // Pages other than 16 and 17 may send the news request, then stop handling here.
                if (pageType != 17 && pageType != 16) {
                    // US, top-active and index-constituent pages send no news request. The others
                    // send one after a user-driven load, and page 9 also sends one on every
                    // streaming update.
                    if (pageType != 100
                            && pageType != 125
                            && pageType != 78
                            && pageType != 87
                            && pageType != 107
                            && pageType != 108
                            && pageType != 10
                            && (!autoUpdate || isTradingEnabled || pageType == 9)) {
                        isTradingEnabled = false;

                        // The request id current before the news request is read here and passed
                        // to getRequest again afterwards.
                        int previousRequestCode = getCurrentRequestId();
                        Request tradingRequest = getRequest(8);

                        int size = stockList.size();
                        int codes[] = new int[size];
                        // News codes use the same negated form for SZ rows as the saved lists.
                        for (int i = 0; i < size; i++) {
                            codes[i] = stockList.get(i).getIntExtra("code", 0);
                            if (stockList.get(i).getStringExtra("exchange") != null && stockList.get(i).getStringExtra("exchange").contains("SZ")) {
                                codes[i] *= -1;
                            }
                        }

                        tradingRequest.putExtra("code_list", codes);

                        activity.sendRequest(tradingRequest, this);

                        getRequest(previousRequestCode);
                    }
                    break;
                }

                // Pages 16 and 17 also check the issuer banner, show the empty view for an empty
                // body, and ask for the underlying's own quote.
                checkWatchlistIssuer();

                if (response.getParcelableArrayListExtra("body").isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                int relatedId = request.getIntExtra("related_id", 0);
                Request infoRequest;
                // Related ids below 110000 use request 6 (flag 348), others request 7 (flag 184);
                // both responses are handled by the same underlying-info code.
                if (relatedId < 110000) {
                    infoRequest = getRequest(6);
                    ArrayList<Integer> relatedCodes = new ArrayList<>();
                    relatedCodes.add(Integer.valueOf(relatedId));
                    infoRequest.putExtra("code_list", relatedCodes);
                } else {
                    infoRequest = getRequest(7);
                    ArrayList<Integer> relatedCodes = new ArrayList<>();
                    relatedCodes.add(Integer.valueOf(relatedId));
                    infoRequest.putExtra("code_list", relatedCodes);
                }
                infoRequest.putExtra("quality", !((MainActivity) getActivity()).hasFullAccess() ? 1 : 0);

                ((MainActivity) getActivity()).sendRequest(infoRequest, this);

                getRequest(5);
                break;
            }

            case 136:
            case 508: {
                ArrayList<Stock> body = response.getParcelableArrayListExtra("body");
                if (pageType == 1 || pageType == 76) {
                    ArrayList<Integer> stocks;
                    if (pageType == 76) {
                        stocks = settings.getIntegerArrayListExtra("latest_search_sh");
                    } else {
                        stocks = settings.getIntegerArrayListExtra("latest_search");
                    }
                    // fill the gaps with placeholder stocks so the saved order is kept
                    for (int i = 0; i < stocks.size(); i++) {
                        // Matching is by position. Example: saved [5, 700, 11] and body [5, 11]:
                        // index 1 has 11 ≠ 700, so a placeholder for 700 is inserted, giving [5,
                        // 700, 11].
                        if (i < body.size()
                                && body.get(i).getIntExtra("code", 0) == stocks.get(i)) {
                            continue;
                        } else {
                            Stock stock = stockCache.get(stocks.get(i));
                            if (stock == null) {
                                stock = new Stock();
                                stock.putExtra("code", stocks.get(i));
                                stock.putExtra("desp", "");
                                stockCache.put(stocks.get(i), stock);
                            }
                            body.add(i, stock);
                        }
                    }

                }

                stockAdapter2.clearAll();
                this.stockList.clear();
                this.stockList.addAll(body);

                int sortOrder = settings.getIntExtra(getSortingPrefKey(), 0);
                if (sortOrder != 0) {
                    int limit = body.size();
                    // Quality 1 means only the first 20 rows are real-time, so they are sorted
                    // apart from the rest and the two blocks are joined again.
                    if (request.getIntExtra("quality", 2) == 1) {
                        limit = Math.min(20, limit);
                    }
                    ArrayList<Stock> tempStockList1 = new ArrayList<>(body.subList(0, limit));
                    Collections.sort(tempStockList1, sortComparator);
                    ArrayList<Stock> tempStockList2 = null;
                    if (limit < body.size()) {
                        tempStockList2 = new ArrayList<>(body.subList(limit, body.size()));
                        Collections.sort(tempStockList2, sortComparator);
                    }
                    body.clear();
                    body.addAll(tempStockList1);
                    if ( tempStockList2 != null ) {
                        body.addAll( tempStockList2 );
                    }

                }

                AppUtils.logMessage(logTag, "onreponse mOrderedListStock size:" + displayedStocks.size());
                displayedStocks.addAll(body);
                for (int i = 0; i < displayedStocks.size(); i++) {
                    AppUtils.logMessage(logTag, "onresponse checkWatchlistIssuer :" + displayedStocks.get(i).getIntExtra("code", 0));
                }

                checkWatchlistIssuer();
                listView2.setRefreshing(false);

                switch (request.getIntExtra("quality", -1)) {
                    case 0: {
                        String text = autoUpdate ? getString(R.string.auto_update_streaming) : getString(R.string.real_time_request);
                        if (!autoUpdate) {
                            long date0 = header.getLongExtra("last_update", 0L);
                            if (date0 != 0L) {
                                Date updateDate = new Date(date0);
                                updateDateTime = LogonConfig.dateTimeFormat.format(updateDate);
                            }
                        }
                        stockAdapter2.setItemAt(0, text + ";" + updateDateTime + buildTradeHeader());
                        break;
                    }

                    case 1: {
                        String text = autoUpdate ? getString(R.string.auto_update_streaming) : (displayedStocks.size() > 20 ? getString(R.string.real_time_1_20) : getString(R.string.real_time));
                        String date = !autoUpdate ? LogonConfig.dateTimeFormat.format(new Date(header.getLongExtra("last_update", 0L))) + getString(R.string.delay_remark) : updateDateTime;

                        stockAdapter2.setItemAt(0, text + ";" + date + buildTradeHeader());
                        if (displayedStocks.size() > 20) {
                            long date0 = header.getLongExtra("last_update1", header.getLongExtra("last_update", 0L));
                            // The delayed header goes after the first 20 rows plus any banner
                            // rows.
                            stockAdapter2.setItemAt(bannerViews.size() + 20, getString(R.string.delay_15_mins) + ";" + LogonConfig.dateTimeSlashFormat.format(new Date(date0)));
                        }
                        break;
                    }

                    case 2:
                        stockAdapter2.setItemAt(0, getString(R.string.delay_15_mins) + ";" + LogonConfig.dateTimeFormat.format(new Date(header.getLongExtra("last_update", 0L))) + buildTradeHeader());
                        break;

                    default:
                        break;
                }

                // While streaming, updates after the first one skip the news request unless a user
                // action set isTradingEnabled.
                if (autoUpdate && !isTradingEnabled) {
                    break;
                }

                isTradingEnabled = false;
                Request tradingRequest = getRequest(8);

                int size = codeList.size();
                int codes[] = new int[size];
                for (int i = 0; i < size; i++) {
                    // Each entry must be an Integer; pages answered by this response load integer
                    // codes.
                    codes[i] = (Integer) codeList.get(i);
                }
                tradingRequest.putExtra("code_list", codes);

                activity.sendRequest(tradingRequest, this);

                // Requests id 0 again for a 136 response and id 19 for a 508 response, the ids
                // that produced those flags.
                getRequest(request.getMainFlags() == 136 ? 0 : 19);

                break;
            }

            case 164:
            case 184: {
                Stock stock0 = (Stock) response.getParcelableArrayListExtra("body").get(0);

                // The suspension notice is shown only for the first underlying-info response after
                // a related request.
                if (!hasResult && stock0.hasExtra("suspense")
                        && stock0.getStringExtra("suspense").equals("Y")) {
                    alertDialog = AppUtils.createSimpleDialog(activity, getResources().getString(R.string.suspension),
                            getResources().getString(R.string.ok), null);
                    alertDialog.show();
                }
                int c = stock0.getIntExtra("code", 0);
                if (!hasResult && c == settings.getIntExtra(pageType == 17 ? "related_cbbc_stock_code" : "related_warrant_stock_code", 1)) {
                    AppUtils.logMessage(logTag, "code: " + c);
                    if (relatedCodeLabel != null) {
                        // Codes from 1 to 99999 are shown as five digits, for example 700 as
                        // "00700"; other codes show the generic code label.
                        if (c != 0 && c < 100000) {
                            relatedCodeLabel.setText(AppUtils.formatFixed(c, 5, false));
                        } else {
                            relatedCodeLabel.setText(R.string.related_warrants_cbbcs_code);
                        }
                    }

                    relatedCode = c;
                    hasResult = true;
                }
                if (nameText != null) {
                    nameText.setText(LogonConfig.dateTimeSlashFormat.format(new Date(header.getLongExtra("last_update", 0L))));
                }

                if (codeText != null) {
                    codeText.setText(stock0.getStringExtra("desp"));
                }

                if (changeDisplayView != null) {
                    // A zero last price means no trade, so change and percentage change are zeroed
                    // before display.
                    if (stock0.getFloatExtra("last", 0.0F) == 0.0F) {
                        stock0.putExtra("change", 0.0);
                        stock0.putExtra("pct_change", 0.0);
                    }
                    changeDisplayView.setText(AppUtils.formatWithSuffix(stock0.getFloatExtra("last", 0.0F), -1, true, ""));

                    changeView.setText(AppUtils.formatSigned(stock0.getFloatExtra("change", 0.0F), true, 2));
                    changePctText.setText("(" + AppUtils.formatSigned(Math.abs(stock0.getFloatExtra("pct_change", 0.0F)), false, 2) + "%)");

                    // Rising and falling arrows follow the colour convention in colorSign; no
                    // change gives resource 0, which removes the background.
                    int res = stock0.getFloatExtra("change", 0.0F) > 0.0F ? (AppUtils.colorSign == 1 ? ThemeResourceSets.quoteArrowGreenUpIcons[AppUtils.marketType] : ThemeResourceSets.quoteArrowRedDownUpIcons[AppUtils.marketType]) : (stock0.getFloatExtra("change", 0.0F) < 0.0F ? (AppUtils.colorSign == 1 ? ThemeResourceSets.quoteArrowRedDownIcons[AppUtils.marketType] : ThemeResourceSets.quoteArrowGreenDownIcons[AppUtils.marketType]) : 0);

                    AppUtils.setChangeColor(getResources(), changeDisplayView, stock0.getFloatExtra("change", 0.0F));
                    AppUtils.setChangeColor(getResources(), changeView, stock0.getFloatExtra("change", 0.0F));
                    AppUtils.setChangeColor(getResources(), changePctText, stock0.getFloatExtra("change", 0.0F));

                    priceBarView.setBackgroundResource(res);
                }
                break;
            }

            case 300: {
                ArrayList<Parcelable> news_body = response.getParcelableArrayListExtra("body");
                for (Parcelable parcelable : news_body) {
                    News news = (News) parcelable;
                    for (Stock stock_1 : this.displayedStocks) {
                        int code = stock_1.getIntExtra("code", 0);
                        // Only positive SZ codes are negated, so the comparison uses the same form
                        // as the news codes.
                        if (stock_1.hasExtra("exchange") && "SZ".equalsIgnoreCase(stock_1.getStringExtra("exchange")) && code > 0) {
                            code *= -1;
                        }
                        if (news.getIntExtra("stock_code", 0)
                                == code) {
                            if (news.getIntExtra("news_indicator", 0) != 0) {
                                stock_1.putExtra("has_news", news.getIntExtra("news_indicator", 0));
                            }
                            stock_1.putExtra("is_ex_date", news.getBooleanExtra("is_ex_date", false));
                            break;
                        }
                    }
                }
                break;
            }

            case 320: {
                ArrayList<Parcelable> body0 = response.getParcelableArrayListExtra("body");
                ArrayList<Integer> codes = new ArrayList<Integer>();
                for (Parcelable parcelable : body0) {
                    // A missing code becomes -1 in the constituent list sent with request 10.
                    codes.add(Integer.valueOf(((Stock) parcelable).getIntExtra("code", -1)));
                }
                Request request2 = getRequest(10);
                request2.putExtra("code_list", codes);
                ((MainActivity) getActivity()).sendRequest(request2, this);
                ((MainActivity) getActivity()).showProgressDialog();
                break;
            }

            case 348: {
                ArrayList<Parcelable> body1 = response.getParcelableArrayListExtra("body");
                if (body1.size() > 0) {
                    Stock stock1 = (Stock) body1.get(0);

                    if (!hasResult && stock1.hasExtra("suspense")
                            && stock1.getStringExtra("suspense").equals("Y")) {
                        alertDialog = AppUtils.createSimpleDialog(activity, getResources().getString(R.string.suspension),
                                getResources().getString(R.string.ok), null);
                        alertDialog.show();
                    }

                    int c = stock1.getIntExtra("code", 0);
                    if (!hasResult && c == settings.getIntExtra(pageType == 17 ? "related_cbbc_stock_code" : "related_warrant_stock_code", 1)) {
                        AppUtils.logMessage(logTag, "code: " + c);
                        if (relatedCodeLabel != null) {
                            if (c != 0 && c < 100000) {
                                relatedCodeLabel.setText(AppUtils.formatFixed(c, 5, false));
                            } else {
                                relatedCodeLabel.setText(R.string.related_warrants_cbbcs_code);
                            }
                        }

                        relatedCode = c;
                        hasResult = true;
                    }
                    if (nameText != null) {
                        nameText.setText(LogonConfig.dateTimeSlashFormat.format(new Date(header.getLongExtra("last_update", 0L))));
                    }

                    if (codeText != null) {
                        codeText.setText(stock1.getStringExtra("desp"));
                    }

                    if (changeDisplayView != null) {
                        if (stock1.getFloatExtra("last", 0.0F) == 0.0F) {
                            stock1.putExtra("change", 0.0);
                            stock1.putExtra("pct_change", 0.0);
                        }

                        changeDisplayView.setText(AppUtils.formatWithSuffix(stock1.getFloatExtra("last", 0.0F), -1, true, ""));

                        changeView.setText(AppUtils.formatSigned(stock1.getFloatExtra("change", 0.0F), true, 2));
                        changePctText.setText("(" + AppUtils.formatSigned(Math.abs(stock1.getFloatExtra("pct_change", 0.0F)), false, 2) + "%)");

                        int res = stock1.getFloatExtra("change", 0.0F) > 0.0F ? (AppUtils.colorSign == 1 ? ThemeResourceSets.quoteArrowGreenUpIcons[AppUtils.marketType] : ThemeResourceSets.quoteArrowRedDownUpIcons[AppUtils.marketType]) : (stock1.getFloatExtra("change", 0.0F) < 0.0F ? (AppUtils.colorSign == 1 ? ThemeResourceSets.quoteArrowRedDownIcons[AppUtils.marketType] : ThemeResourceSets.quoteArrowGreenDownIcons[AppUtils.marketType]) : 0);

                        AppUtils.setChangeColor(getResources(), changeDisplayView, stock1.getFloatExtra("change", 0.0F));
                        AppUtils.setChangeColor(getResources(), changeView, stock1.getFloatExtra("change", 0.0F));
                        AppUtils.setChangeColor(getResources(), changePctText, stock1.getFloatExtra("change", 0.0F));

                        priceBarView.setBackgroundResource(res);
                    }
                }
                break;
            }

            case 480:
            case 484:
            case 488:
                // Stores the code list in stockCodes, so refreshListener can ask again later, and
                // requests quotes for it.
                requestCodeQuotes(stockCodes = response.getStringArrayListExtra("body"));
                break;

            case 504: {
                if (choices == null) {
                    choices = Lists.newArrayList();
                }
                choices.clear();

                int selectedCode = settings.getIntExtra(pageType == 16 ? "related_warrant_stock_code"
                        : "related_cbbc_stock_code",
                        0);
                ArrayList<Parcelable> body2 = response.getParcelableArrayListExtra("body");
                for (Parcelable parcelable : body2) {
                    if (parcelable instanceof Stock) {
                        Stock item = (Stock) parcelable;
                        Pair<Integer, String> choice = new Pair<Integer, String>(item.getIntExtra("code", 0), item.getStringExtra("desp"));
                        choices.add(choice);
                        // The button shows the name of the saved underlying once the list arrives.
                        if (selectedCode == choice.first) {
                            codeButton.setText(choice.second);
                        }
                    }
                }
                break;
            }

            case 512: {
                // Pages 126 and 127 set their title and use the streaming header with the first
                // row's time.
                boolean isAutoUpdate = false;
                switch (pageType) {
                    case 126:
                        activity.setPageTitle(R.string.page_title_us_china_concept);
                        isAutoUpdate = true;
                        break;
                    case 127:
                        activity.setPageTitle(R.string.page_title_us_most_viewed_stock);
                        isAutoUpdate = true;
                        break;
                    default:
                        break;
                }
                ArrayList<Stock> body = response.getParcelableArrayListExtra("body");
                stockAdapter2.clearAll();
                stockList.clear();
                stockList.addAll(body);

                if (settings.getIntExtra(getSortingPrefKey(), 0) != 0) {
                    Collections.sort(stockList, sortComparator);
                }

                displayedStocks.addAll(stockList);
                if (!isAutoUpdate) {
                    long date = displayedStocks.isEmpty() ? 0L : displayedStocks.get(0).getLongExtra("last_update", 0L);
                    if (date != 0L) {
                        Date updateDate = new Date(date);
                        updateDateTime = LogonConfig.dateTimeSlashFormat.format( updateDate );
                    }

                    switch (request.getIntExtra("quality", -1)) {
                        case 0:
                            stockAdapter2.setItemAt(0, (autoUpdate ? getString(R.string.auto_update_streaming) + "; " + buildTradeHeader() : getString(R.string.real_time_request) + ";" + updateDateTime + buildTradeHeader()));
                            break;

                        case 1:
                            stockAdapter2.setItemAt(0, (autoUpdate ? getString(R.string.auto_update_streaming) + "; " + buildTradeHeader() : getString(displayedStocks.size() > 20 ? R.string.real_time_1_20 : R.string.real_time_request) + ";" + updateDateTime + buildTradeHeader()));
                            if (displayedStocks.size() > 20) {
                                long date1 = header.getLongExtra("last_update1", header.getLongExtra("last_update", 0L));
                                stockAdapter2.setItemAt(20, getString(R.string.delay_15_mins) + ";" + LogonConfig.dateTimeSlashFormat.format(new Date(date1)));
                            }
                            break;

                        case 2:
                            stockAdapter2.setItemAt(0, getString(R.string.delay_15_mins) + ";" + updateDateTime + buildTradeHeader());
                            break;
                        default:
                            break;
                    }
                } else {
                    // The time comes from formatTime, in New York time. It defaults to the server
                    // time when the first row has none, and to the empty updateDateTime when there
                    // are no rows.
                    stockAdapter2.setItemAt(0, getString(R.string.auto_update_streaming) + ";" + (displayedStocks.isEmpty() ? updateDateTime : formatTime(displayedStocks.get(0).getLongExtra("last_update", AppUtils.getServerTime()))) + buildTradeHeader());
                }
                listView2.setRefreshing(false);
                // A new banner refresh starts only when the refresher is idle.
                if (bannerRefresher != null && !bannerRefresher.isBusy()) {
                    bannerRefresher.requestRefresh(refreshListener);
                }
                break;
            }

            default:
                break;
        }
        // The exchange-rate footer is rebuilt after every response, because the set of currencies
        // may have changed.
        addExchangeRateViews();

        // After a trading-mode change, the first non-banner row is expanded and the list scrolls
        // to the top on a later pass of the message loop.
        if( isSelected ) {
            isSelected = false;
            // expand the first stock row that is not a banner
            for( int i = 0; i < stockAdapter2.getCount(); i++ ) {
                Object stock = stockAdapter2.getItem(i);
                if( stock instanceof Stock ) {
                    if( ! ((Stock)stock).getBooleanExtra("is_banner", false) ) {
                        ((Stock)stock).putExtra("item_expand", true);
                        break;
                    }
                }
            }
            listView2.post( ()->scrollToTop() );
        }
        ListAdapter wrappedAdapter = stockAdapter2;
        while ( wrappedAdapter instanceof WrapperListAdapter )
            wrappedAdapter = ((WrapperListAdapter)wrappedAdapter).getWrappedAdapter();
        // The rows' trade options are applied again because canUseWatchlist and the market tag may
        // have changed since the adapter was built.
        if( wrappedAdapter instanceof LatestSearchStockAdapter ) {
            ((LatestSearchStockAdapter)wrappedAdapter).setTradeOptions(canUseWatchlist() && autoSelect, getMarketTag());

        }
        stockAdapter2.notifyDataSetChanged();

        // 500 ms later, the idle-scroll logic runs as if scrolling had stopped (0 is
        // SCROLL_STATE_IDLE), so visible rows get chart data.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onScrollStateChanged(getWarrantList(WatchlistFragment2.this), 0 );
            }
        }, 500L);
    }

    /**
     * Decides once per resume whether pages 1, 16 and 17 show an issuer banner, for users without
     * full access. sortChanged records that the decision was made.
     */
    public void checkWatchlistIssuer() {
        final MainActivity activity = (MainActivity) getActivity();

        if (activity == null
                || (pageType != 1
                && pageType != 17
                && pageType != 16)) {
            return;
        }

        if (activity.hasFullAccess()) {
            return;
        }
        AppUtils.logMessage(logTag, "checkWatchlistIssuer mWatchlistBannerChecked:" + sortChanged);
        AppUtils.logMessage(
                logTag,
                "checkWatchlistIssuer getWatchlistIssuerAdContent(WATCHLIST_ISSUER_ID).length():"
                        + activity.getWatchlistIssuerAdContent(issuerIndex)
                        .length());
        if (sortChanged)
            return;

        // No ad content, or an empty visibility value, ends the check with no banner.
        if (activity.getWatchlistIssuerAdContent(issuerIndex).length() == 0
                || "".equals(activity.getWatchlistIssuerAdVisibility(issuerIndex))) {
            sortChanged = true;
            return;
        }

        // the banner is only shown for long content in portrait
        if (!(activity.getWatchlistIssuerAdContent(issuerIndex).length() > 50
                && !activity.hasFullAccess()
                && activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)) {
            return;
        }

        int firstCode =AppUtils.getFirstSpecialCode(this.displayedStocks);
        AppUtils.logMessage(logTag, "checkWatchlistIssuer firstWarrantCBBC:" + firstCode);
        // Without a matching code among the shown rows, banners are cleared and the check is not
        // marked done, so a later response can still add one.
        if (firstCode == 0) {
            bannerViews.clear();
            return;
        }

        // An INVISIBLE visibility loads only the other issuer banners and ends the check.
        if ("INVISIBLE".equals(activity
                .getWatchlistIssuerAdVisibility(issuerIndex))) {
            bannerViews.clear();
            loadIssuerBanner();
            sortChanged = true;
            return;
        }

        // The activity's WebView for this slot gets the local client, so link taps and page loads
        // use this fragment's handling.
        WebView banner = activity.getWebView(issuerIndex);
        banner.setWebViewClient(webViewClient);
        banner.getSettings().setTextZoom(100);

        bannerViews.put(0, banner);
        ListAdapter wrappedAdapter = stockAdapter2;
        while ( wrappedAdapter instanceof WrapperListAdapter )
            wrappedAdapter = ((WrapperListAdapter)wrappedAdapter).getWrappedAdapter();
        // Only a plain StockListAdapter receives the banner map; other row adapters show no inline
        // banner.
        if( wrappedAdapter instanceof StockListAdapter ) {
            ((StockListAdapter) wrappedAdapter).setBannerViews(bannerViews);
        }
        showWatchlistBanner();
        sortChanged = true;
    }

}
