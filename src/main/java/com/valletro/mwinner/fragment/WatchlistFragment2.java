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
import bubble.BubbleController;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.CodeListLoader;
import com.valletro.mwinner.util.RecentStockManager;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.view.BounceListView;
import com.valletro.mwinner.view.TouchInterceptor;
import com.valletro.util.Tokenizer;
import com.valletro.util.TokenizerFactory;
import controller.ChartController;
import data.WatchlistData;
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
import quote.QuoteManager;
import util.ListUtils;

/**
 * Acts as its own listener for list clicks, scrolling, dragging, row expansion and stock input, so
 * those callbacks act directly on this fragment's state.
 */
public class WatchlistFragment2 extends BaseDataFragment implements AdapterView.OnItemClickListener,
        ExpandableWrapperAdapter.ExpandListener, View.OnClickListener, AbsListView.OnScrollListener,
        StockInputFragment.SelectionListener, TouchInterceptor.DragListener, AdapterView.OnItemLongClickListener {

    private ArrayList<String> labelList;
    private StockListAdapter stockListAdapter;
    private TouchInterceptor touchInterceptor;
    private ArrayList<Object> sectionItems;
    private ArrayList<Object> filteredItems;
    private ArrayList<Stock> stockList;
    private View bannerView;
    private ArrayList<Stock> displayStocks;
    private View bannerContainer;
    private QuoteManager quoteManager;
    private BubbleController bubbleController;
    private ChartController chartController;
    private HorizontalScrollView tabScrollView;
    private View headerLayout;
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
    private View hintView;
    private Setting setting;
    private LinearLayout tabLayout;
    private Bundle savedState;
    private View bottomBar;
    private int pageType;
    private PopupListAdapter popupAdapter;
    private int[] typeIds;
    private ArrayList<String> popupItems;
    private int[] marketIdList;
    private ListView listView;
    private Map<CharSequence, Object> constituentsMap;
    private Button cancelButton;
    private List<SortableEntry> constituentCategories;
    private Button confirmButton;
    private WatchlistData watchlistData;
    private Button actionButton;
    private Button modifyButton;
    private CharSequence[] dataTypeLabels;
    private ArrayList<Pair<Integer, String>> sortOptions;
    private int[] dataTypeIndexes;
    private View contentView;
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
    private BounceListView dragListView;
    private SectionedListAdapter<Stock, Object> stockAdapter2;
    private List<Stock> stocks;
    private boolean isRestored = false;
    private SparseArray<Stock> stockMap = new SparseArray<>();
    private boolean isDragging = false;
    private int selectedIndex = 0;
    HashMap<Integer, WebView> bannerViews = new HashMap<>();
    private boolean sortChanged = false;
    private boolean openedBannerLink = false;
    private boolean isPaused = false;
    private boolean isLoaded = false;
    private boolean isRefreshing = false;
    private boolean isExpanded = false;
    private int expandedPosition = -1;
    private boolean isDragMode = false;
    private CodeListLoader.RefreshTarget refreshListener = new CodeListLoader.RefreshTarget() {

        private void applyCurrentCodes() {
            // Without stock codes there is nothing to apply, so the refresh is ignored.
            if (WatchlistFragment2.getStockCodes(WatchlistFragment2.this) == null) {
                return;
            }
            WatchlistFragment2 fragment = WatchlistFragment2.this;
            WatchlistFragment2.applyStockList(fragment, WatchlistFragment2.getStockCodes(fragment));
        }

        @Override
        public void onRefreshRequested(boolean tapAfterCloud, boolean tapTickChange, boolean isEditing) {
            // Only refreshes raised while editing are applied, and only while attached. The work
            // is moved to the UI thread because it updates the list.
            if (WatchlistFragment2.this.getActivity() != null && isEditing) {
                WatchlistFragment2.this.getActivity().runOnUiThread(this::applyCurrentCodes);
            }
        }

        @Override
        public void onRefreshStarted(boolean tapAfterCloud, boolean tapTickChange, boolean refreshUi) {
        }

        @Override
        public void onRefreshFinished(boolean tapAfterCloud, boolean tapTickChange, boolean refreshUi) {
        }
    };
    private boolean needReload = false;
    private boolean userEnabledTrade = false;
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            MainActivity activity = (MainActivity) WatchlistFragment2.this.getActivity();
            if (activity == null) {
                return;
            }
            // Syncs the cookie store before the page's cookies are copied into preferences.
            CookieSyncManager.getInstance().sync();
            CookieManager cookieManager = CookieManager.getInstance();
            String[] cookies = PreferenceStore.getCookies(activity);
            // COOKIE_URLS is indexed in step with the stored cookies, so it needs at least as many
            // entries. A URL with no cookie keeps its previously stored value.
            for (int i = 0; i < cookies.length; i++) {
                String cookie = cookieManager.getCookie(AppConstants.COOKIE_URLS[i]);
                if (cookie != null) {
                    cookies[i] = cookie;
                }
            }
            PreferenceStore.saveCookies(activity, cookies);
            // Pages other than 16 and 17 pass a banner code derived from the current display list;
            // those two fall through to the related-code branch below.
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
            // Without an attached activity the click is consumed and nothing opens.
            if (activity == null) {
                return true;
            }
            // URLs with no scheme or a non-"mwinner" scheme are unwrapped and routed by banner
            // type. Direct "mwinner" URLs skip to the stock-opening code at the end.
            if (uri.getScheme() == null || !uri.getScheme().equals("mwinner")) {
                String destination = "";
                try {
                    // If decoding throws, destination stays empty, so no token matches and the URL
                    // falls through to the banner-type handling below.
                    destination = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                // ad redirect links carry the real target in an "oadest=" token
                Tokenizer tokenizer = TokenizerFactory.create(destination, "__");
                int count = tokenizer.countTokens();
                for (int i = 0; i < count; i++) {
                    String token = tokenizer.nextToken();
                    if (token.startsWith("oadest=")) {
                        destination = token.replaceFirst("oadest=", "");
                        break;
                    }
                }
                Uri destinationUri = Uri.parse(destination);
                if (destinationUri.getScheme() != null && destinationUri.getScheme().equals("mwinner")) {
                    // The raw URL is tracked, not the decoded destination.
                    activity.trackBannerClick(url);
                    // Symbol defaults to 1 when the "symbol" parameter is missing or not an
                    // integer, because parseInt throws on both and the catch swallows it.
                    int symbol = 1;
                    try {
                        symbol = Integer.parseInt(destinationUri.getQueryParameter("symbol"));
                    } catch (Exception e) {
                    }
                    AppUtils.logMessage(WatchlistFragment2.this.logTag, "issuer banner click symbol 2:" + symbol);
                    // The chart setting is saved before switchPage so the target page can read
                    // stock_id; last_access_page is recorded only after the switch.
                    ChartSetting chartSetting = activity.getChartSetting();
                    chartSetting.putExtra("from_page", WatchlistFragment2.getPageId(WatchlistFragment2.this));
                    chartSetting.putExtra("stock_id", "" + symbol);
                    PreferenceStore.saveChartSetting(activity, chartSetting);
                    AppUtils.recordStockView(WatchlistFragment2.this.getActivity(), symbol);
                    RecentStockManager.getInstance().add(symbol);
                    RecentStockManager.getInstance().save(WatchlistFragment2.this.getContext());
                    int page = ((MainActivity) WatchlistFragment2.this.getActivity())
                            .getPageForStock(StockCodes.parse("" + symbol));
                    ((MainActivity) WatchlistFragment2.this.getActivity()).switchPage(page);
                    WatchlistFragment2.getSetting(WatchlistFragment2.this).putExtra("last_access_page", page);
                    return true;
                }
                // The banner type is looked up by this fragment's banner position. Non-external
                // links always stay in-app on page 52 with the URL passed as "message".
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
                if ("LANDING_CHROME".equals(activity.getBannerType(WatchlistFragment2.getBannerPosition(WatchlistFragment2.this)))) {
                    if (!AppUtils.isExternalLink(url)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("message", url);
                        activity.openPage(52, bundle, com.valletro.dzh.R.id.container_landing);
                        return true;
                    }
                    // If the custom tab cannot open, the lambda falls back to the same in-app
                    // page.
                    activity.getCustomTabHelper().openUrl(activity, url, () -> {
                        Bundle fallbackBundle = new Bundle();
                        fallbackBundle.putString("message", url);
                        activity.openPage(52, fallbackBundle, com.valletro.dzh.R.id.container_landing);
                        return null;
                    });
                    return true;
                }
                // Any other banner type sets openedBannerLink before opening the in-app page.
                // Every branch returns true, so the WebView itself never navigates.
                WatchlistFragment2.setOpenedBannerLink(WatchlistFragment2.this, true);
                Bundle bundle = new Bundle();
                bundle.putString("message", url);
                activity.openPage(52, bundle, com.valletro.dzh.R.id.container_landing);
                return true;
            }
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
            RecentStockManager.getInstance().add(symbol);
            RecentStockManager.getInstance().save(WatchlistFragment2.this.getContext());
            int page = ((MainActivity) WatchlistFragment2.this.getActivity())
                    .getPageForStock(StockCodes.parse("" + symbol));
            ((MainActivity) WatchlistFragment2.this.getActivity()).switchPage(page);
            WatchlistFragment2.getSetting(WatchlistFragment2.this).putExtra("last_access_page", page);
            return true;
        }
    };
    private WatchlistPopupMenu.ActionListener menuListener = new WatchlistPopupMenu.ActionListener() {
        @Override
        public void onNewsClick(Stock stock) {
            try {
                String companyCode;
                if (stock.isUsStock()) {
                    // US stocks use the string code with ".US" stripped. Other codes are
                    // zero-padded: A-shares to 6 digits (1 becomes "000001"), the rest to 5 (700
                    // becomes "00700").
                    companyCode = stock.getStringExtra("code").replace(".US", "");
                } else {
                    int code = stock.getIntExtra("code", 0);
                    companyCode = AppUtils.isAShareStock(stock)
                            ? String.format(Locale.US, "%06d", Integer.valueOf(code))
                            : String.format(Locale.US, "%05d", Integer.valueOf(code));
                }
                WatchlistFragment2.getSetting(WatchlistFragment2.this).putExtra("company_news", true);
                WatchlistFragment2.getSetting(WatchlistFragment2.this).putExtra("news_headline_company_code", companyCode);
                WatchlistFragment2.getSetting(WatchlistFragment2.this).putExtra("news_content_page_no", 1);
                WatchlistFragment2.getSetting(WatchlistFragment2.this).putExtra("news_headline_last_visit", 0);
                WatchlistFragment2.getSetting(WatchlistFragment2.this).putExtra("refresh_news_data", true);
                int pageId = WatchlistFragment2.getPageId(WatchlistFragment2.this);
                int newsPage = 129;
                // Page 100 and pages 125–128 always go to page 129. Every other page goes to 129
                // for A-shares and 114 otherwise.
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
            // The stock is deleted only when OK is pressed; cancel has no listener and does
            // nothing.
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
                // Order matters: special trade mode is checked before A-share mode. In each pair
                // the first value is the buy action and the second the sell action.
                if (WatchlistFragment2.isSpecialTradeMode(WatchlistFragment2.this)) {
                    activity.openTrade(stock, WatchlistFragment2.getPageId(WatchlistFragment2.this), isBuy ? 9 : 10, "watchlist");
                    return;
                }
                if (WatchlistFragment2.isAShareMode(WatchlistFragment2.this)) {
                    if (!stock.isUsStock()) {
                        new Stock().asChinaStock()
                                .putExtra("code",
                                String.format("%06d", Integer.valueOf(Math.abs(stock.getIntExtra("code", 0)))));
                    }
                    activity.openTrade(stock, WatchlistFragment2.getPageId(WatchlistFragment2.this), isBuy ? 7 : 8, "watchlist");
                    return;
                }
                activity.openTrade(stock, WatchlistFragment2.getPageId(WatchlistFragment2.this), isBuy ? 1 : 2, "watchlist");
            }
        }
    };
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == com.valletro.dzh.R.id.layout_action) {
                AppUtils.logMessage(WatchlistFragment2.this.logTag, "[Header] action btn clicked: isUserEnabledTrade="
                        + WatchlistFragment2.isUserEnabledTrade(WatchlistFragment2.this));
                WatchlistFragment2 fragment = WatchlistFragment2.this;
                // The toggled flag is persisted before the adapter is updated, so the stored
                // preference and the list stay in step.
                WatchlistFragment2.setUserEnabledTrade(fragment, !WatchlistFragment2.isUserEnabledTrade(fragment));
                PreferenceStore.saveUserEnabledTrade(WatchlistFragment2.this.getActivity(),
                        WatchlistFragment2.isUserEnabledTrade(WatchlistFragment2.this));
                WatchlistFragment2.getListAdapter(WatchlistFragment2.this)
                        .setTradeEnabled(WatchlistFragment2.isUserEnabledTrade(WatchlistFragment2.this));
                ListAdapter adapter = WatchlistFragment2.getListAdapter(WatchlistFragment2.this).getSectionAdapter(0);
                if (adapter instanceof WrapperListAdapter) {
                    adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
                }
                // Section 0 is unwrapped once. Anything other than an EditStockAdapter, display
                // mode 1, or pages 125–128 triggers a full page refresh instead of an in-place
                // update. needReload is set first so that refresh reloads the data.
                if (!(adapter instanceof EditStockAdapter) || WatchlistFragment2.getDisplayMode(WatchlistFragment2.this) == 1
                        || WatchlistFragment2.getPageId(WatchlistFragment2.this) == 125
                        || WatchlistFragment2.getPageId(WatchlistFragment2.this) == 126
                        || WatchlistFragment2.getPageId(WatchlistFragment2.this) == 128
                        || WatchlistFragment2.getPageId(WatchlistFragment2.this) == 127) {
                    WatchlistFragment2.setNeedReload(WatchlistFragment2.this, true);
                    ((MainActivity) WatchlistFragment2.this.getActivity()).refreshCurrentPage();
                    return;
                }
                EditStockAdapter editAdapter = (EditStockAdapter) adapter;
                editAdapter.setTradeMode(WatchlistFragment2.isUserEnabledTrade(WatchlistFragment2.this),
                        WatchlistFragment2.getTradeLabel(WatchlistFragment2.this));
                // when trading is turned on and nothing is expanded, expand the first stock row
                expand: {
                    if (WatchlistFragment2.isUserEnabledTrade(WatchlistFragment2.this)) {
                        for (int i = 0; i < editAdapter.getCount(); i++) {
                            if (!editAdapter.getItem(i).getBooleanExtra("is_banner", false)
                                    && editAdapter.getItem(i).getBooleanExtra("item_expand", false)) {
                                break expand;
                            }
                        }
                        if (editAdapter.getCount() > 0) {
                            for (int i = 0; i < editAdapter.getCount(); i++) {
                                if (!editAdapter.getItem(i).getBooleanExtra("is_banner", false)) {
                                    editAdapter.getItem(i).putExtra("item_expand", true);
                                    // The scroll is posted so it runs after the
                                    // notifyDataSetChanged below has rebuilt the rows.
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
                // Turning trade off always hides the bubble. Turning it on shows the bubble only
                // once the list is scrolled past its first row.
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

    private void requestQuotes(int... marketIds) {
        // marketIds must hold at least one value. Only the first is used.
        AppUtils.logMessage(logTag, "typeId: " + marketIds[0] + " size: " + constituentCategories.size());

        // For pageType 12, index 0 is the "all" tab, so valid ids run from 0 to size inclusive;
        // other pages allow 0 to size - 1. With 3 categories, page 12 accepts 0–3 and the others
        // accept 0–2.
        if ((pageType == 12 && marketIds[0] > constituentCategories.size())
                || (pageType != 12 && marketIds[0] >= constituentCategories.size())) {
            return;
        }

        int typeId = marketIds[0];
        Request quoteRequest = getRequest(2);
        // Labelled block: pages 26 and 80 send a single market_id and skip building a code list.
        tag:
        {
            if (pageType != 12) {
                if (pageType == 26) {
                    // Page 26 category labels must parse as integers or this throws.
                    int marketId = Integer.parseInt(constituentCategories.get(typeId).getLabel().toString());
                    quoteRequest.putExtra("market_id", marketId);
                    break tag;
                }

                if (pageType == 80) {
                    // The resource array is indexed by category position, so it needs at least as
                    // many entries as there are categories.
                    String[] symbols = getResources().getStringArray(com.valletro.dzh.R.array.watch_list_a_share_index_symbol);
                    quoteRequest.putExtra("market_id", symbols[typeId]);
                    break tag;
                }
            } else {
                // the first tab is "all", so shift to the category index
                typeId--;
            }

            int startIndex = typeId;
            int endIndex = typeId + 1;

            // A negative typeId (the "all" tab on page 12) requests the codes of every category.
            if (typeId < 0) {
                startIndex = 0;
                endIndex = constituentCategories.size();
            }

            final ArrayList<Integer> codeList = new ArrayList<>();
            for (int i = startIndex; i < endIndex; i++) {
                String codes = constituentCategories.get(i).getLabel().toString();
                codeList.addAll(parseCodeIds(codes));
            }

            // An empty code list clears the list immediately; the request is still sent below.
            if (codeList.size() == 0) {
                stockAdapter2.clearAll();
                stockAdapter2.notifyDataSetChanged();
            }

            // Page 10 sends the codes as strings, every other page as integers.
            if (pageType == 10) {
                final ArrayList<String> stringCodeList = ListUtils.newArrayList();
                for (int code : codeList) {
                    stringCodeList.add("" + code);
                }
                quoteRequest.putStringArrayListExtra("code_list", stringCodeList);
            } else {
                quoteRequest.putIntegerArrayListExtra("code_list", codeList);
            }
        }
        // Quality is 0 with full access and 2 otherwise.
        quoteRequest.putExtra("quality", ((MainActivity) getActivity()).hasFullAccess() ? 0 : 2);
        ((MainActivity) getActivity()).sendRequest(quoteRequest, this);
        ((MainActivity) getActivity()).showProgressDialog();

        onRequestPrepared(quoteRequest);
        // typeId is already shifted for page 12 here, so the header title comes from the matching
        // category and a negative value shows the "all" title.
        if (typeId < 0) {
            ((MainActivity) getActivity()).updateFragmentTab(com.valletro.dzh.R.string.watchlist_all);
            return;
        }
        ((MainActivity) getActivity()).updateHeaderTitle(constituentCategories.get(typeId).toString());
    }

    /**
     * Maps market ids to list positions by matching category labels as strings. The first matching
     * category wins, and ids with no match are left at 0.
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
     * Pages 80 and 12, and any non-zero filterMode, return the given array itself without mapping.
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

                // A position before the first category maps back to -1, the same value
                // toListIndices treats as "all".
                if (listIndex < 0) {
                    marketIds[i] = -1;
                    break auto;
                }

                // The category label must be an integer string or parseInt throws.
                String marketId = constituentCategories.get(listIndex).getLabel().toString();
                marketIds[i] = Integer.parseInt(marketId);
            }
        }

        return marketIds;
    }
}
