/*
 * Runs the home screen menu and stock search. Six menu lists are built once and copied into the
 * shared `mainMenuItems` when a header tab or quote sub-tab is clicked; a sectioned adapter wraps
 * that list for `menuListView`, with optional promotion and quota headers. Search mode hides the
 * menu, takes digits from an on-screen numpad or text from the soft keyboard, and debounces
 * keyword requests through `searchHandler`. Requests come from `createRequest` by command index
 * and replies return to `onResponse2`, keyed by main flag. Tab, input mode, defaults and search
 * history persist through `setting` and `PreferenceStore`, and `onResume` replays the saved tab by
 * clicking its header.
 */
package com.valletro.mwinner.fragment;

import model.TradingAccount;

import app.adapter.MenuAdapter;
import app.adapter.MenuItemCallback;
import app.adapter.PopularStockAdapter;
import app.adapter.SectionedListAdapter;
import app.adapter.StockSearchAdapter2;

import app.broker.auth.BrokerSettings;

import app.fragments.PopupStyleMsgBoxData;
import app.fragments.PopupStyleMsgBoxDialog;

import app.theme.ThemeResourceSets;
import app.theme.WebViewPool;

import app.trade.TradeProvider;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;

import com.valletro.android.dm.model.LiveVideo;
import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.android.dm.model.TradingQuota;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.BaseActivity;
import com.valletro.mwinner.LandingActivity;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.TradingIntroActivity;
import com.valletro.mwinner.model.DynamicMenuItem;
import com.valletro.mwinner.model.MenuItem;
import com.valletro.mwinner.model.OpenXSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.IndicatorUtil;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.StockCodes;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;
import com.itingchunyu.badgeview.BadgeTextView;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import exchange.ExchangeSymbols;

import com.google.common.collect.Lists;

import com.nostra13.universalimageloader.core.ImageLoader;

import ui.trading.menu.TradingMenuFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own listener for view clicks, list item clicks, focus changes, text changes and
 * dialog clicks. One `onClick(View)` switches on view id for numpad keys, tab headers, footer
 * buttons, market icons and trading rows, while `onItemClick` serves both the menu list and the
 * default-quote popup. View fields are bound in `onCreateContentView`, listeners in `onBindViews`,
 * and list state is refreshed on every `onResume`.
 */
public class MainMenuFragment extends BaseDataFragment implements View.OnClickListener, MenuItemCallback,
        AdapterView.OnItemClickListener, View.OnFocusChangeListener, TextWatcher,
        DialogInterface.OnClickListener {

    /**
     * Command indices handed to `getRequest`; `createRequest` turns each into a request, and the
     * trailing number is the main flag it sets, which `onResponse2` matches on reply. Index 0
     * carries the search keyword, and its reply fills the suggestion list.
     */
    private static final int COMMAND_GET_HOT_NEWS = 0; //492
    private static final int COMMAND_GET_STOCK_DETAIL = 1; //100
    private static final int COMMAND_GET_TRADING_QUOTA = 3; //340
    private static final int COMMAND_GET_RECENT_STOCK = 4; //528

    /**
     * Static, so every instance shares them. `onRestoreState` reloads both from `setting`; the
     * quote popup in `onItemClick` sets the quote type to the chosen position 0 to 2, and the
     * chart popup sets the chart type to 0 or 1, each also saved through `PreferenceStore`.
     */
    private static int defaultQuoteType;
    private static int defaultChartType;
    /**
     * Sectioned wrapper around `menuAdapter`. It is built only when null in `onViewCreated`, so it
     * and the six source lists it depends on outlive a recreated view and keep the flags set on
     * their items.
     */
    private SectionedListAdapter<MenuItem, String> headerMenuAdapter;
    private Setting setting;
    private Dialog messageDialog;
    /**
     * Last `hasDynamicMenu()` value acted on by `refreshMenuAds`; dynamic items are inserted only
     * when the activity's value differs from this one. Logout resets it to false.
     */
    private boolean dynamicMenuApplied;
    /**
     * Page ids the user pinned as shortcuts. Starts empty in `onViewCreated` and is replaced from
     * the `menu_shortcut` extra by `reloadShortcuts`; the update methods copy membership into each
     * item's `shortcut` flag.
     */
    private ArrayList<Integer> shortcutIds;
    /**
     * The list `menuAdapter` renders. It is created once in `buildMenuAdapter`, and tab handlers
     * copy a source list into it, so it holds the same item objects as that source. A flag set on
     * a source item shows after the next notify, while items added to or removed from a source
     * show only after the tab is refilled.
     */
    private List<MenuItem> mainMenuItems;
    private MenuItem basicQuoteItem;
    private MenuItem shHkStockItem;
    /**
     * Page 89 entry bound into the shortcut header by `refreshShortcutHeader`. It is created once
     * in `onViewCreated`; the 340 branch of `onResponse2` stores either an error flag or the quota
     * body on it and rebinds the header.
     */
    private MenuItem tradingQuotaItem;
    private LinearLayout keyboardLayout;
    private LinearLayout numpadLayout;
    private EditText stockSearchEdit;
    private TextView stockSearchCancelButton;
    /**
     * Receives focus in `resetSearch` so that the search edit gives it up.
     */
    private View focusView;
    private View mainMenuLayout;
    private View warningLayout;
    private Button resetShortcutButton;
    private TextView warningMessage;
    private ImageView warningIndicator;
    /**
     * Visible only in search mode; the back key checks it, and `resetSearch` hides it again.
     */
    private View stockSearchListLayout;
    private ListView menuListView;
    private PopularStockAdapter popularStocksAdapter;
    private StockSearchAdapter2 latestStocksAdapter;
    private StockSearchAdapter2 suggestionAdapter;
    private MenuAdapter menuAdapter;

    private View tradeContainer;
    private WebView tradeBannerWebView;
    /**
     * Catches every navigation in the trade banner. It marks the app active and passes the URL to
     * `LandingActivity` as the `message` string inside a `bundle` extra. It returns true, so the
     * banner itself never loads the target.
     */
    private WebViewClient tradingWebClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            AppUtils.logMessage(logTag, "mTradingWebClient shouldOverrideUrlLoading:" + url);
            ((MainActivity) getActivity()).setAppActive(true);
            Intent intent = new Intent(getActivity(), LandingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("message", url);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
            return true;
        }
    };
    private FrameLayout tradeMenuContainer;
    private Button footerLoginButton;
    private View subMenuScrollView;
    private ImageView cnMarketIcon;
    private ImageView usMarketIcon;
    private ImageView hkMarketIcon;
    private NestedScrollView stockSearchScroll;
    private RecyclerView popularStocksList;
    private RecyclerView latestStocksList;
    private RecyclerView suggestionList;
    private LinearLayout relatedLayout;
    private LinearLayout searchSuggestionLayout;
    private LinearLayout searchKeyboardLayout;
    private FrameLayout stockSearchContent;
    private Button searchButton;
    private TextView noResultText;
    private View shortcutHeaderView;

    private View quoteHeaderView;
    private View marketHeaderView;
    private View shHkHeaderView;
    private View toolsHeaderView;
    private View tradeHeaderView;
    private TextView quoteHeaderText;
    private TextView marketHeaderText;
    private TextView shHkHeaderText;
    private TextView toolsHeaderText;
    private TextView tradeHeaderText;
    private ImageView tradeIconView;
    private ImageView quoteFlagView;
    private ImageView marketFlagView;
    private ImageView toolsFlagView;

    private ArrayList<MenuItem> quoteMenuItems;
    private ArrayList<MenuItem> basicQuoteMenuItems;
    private ArrayList<MenuItem> shHkMenuItems;
    private ArrayList<MenuItem> marketMenuItems;
    private ArrayList<MenuItem> marketTabItems;
    private ArrayList<MenuItem> toolsMenuItems;

    private WebView mainMenuBannerWebView;
    /**
     * Queue for ad impression URLs; obtained in `onRestoreState` and used by `onResume` for the
     * main menu banner impression.
     */
    private WebViewPool bannerTracker;
    /**
     * Current search string. Numpad keys and delete edit it and push it into the edit through
     * `updateSearchText`; in keyboard mode `afterTextChanged` copies the edit's text back into it.
     */
    private String searchText = "";
    private int selectedIndex = -1;
    /**
     * Keeps `layoutListener` from being registered twice on the edit. It is set when search opens
     * and cleared by `resetSearch` right after the listener is removed.
     */
    private boolean searchListenerAdded = false;
    private ArrayList<ExchangeSymbols.SymbolInfo> popularStocks = new ArrayList<>();
    /**
     * Recent stocks shown in search, rebuilt in history order by the 528 reply. `openStockQuote`
     * empties it so that the next search entry reloads it.
     */
    private ArrayList<Stock> latestStocks = new ArrayList<>();
    /**
     * Suggestions from the 492 reply; emptied on every such reply and whenever the edit becomes
     * empty.
     */
    private ArrayList<Stock> suggestionStocks = new ArrayList<>();
    /**
     * Starts as NUMPAD; `onBindViews` replaces it from the saved keyboard type, and `resetSearch`
     * saves its ordinal back.
     */
    private InputMode inputMode = InputMode.NUMPAD;
    /**
     * Parsed from the stored popular-stocks JSON on the first `loadMarketStocks` call, then reused
     * for every market switch.
     */
    private ExchangeSymbols marketConfig;
    private MarketType selectedMarket = MarketType.HK;
    private View videoPromotionView;
    /**
     * One view per tab, built by `setupSubMenu`. Each carries its `SubMenuTab` as the default tag
     * and its title view under the text view id.
     */
    private View[] subMenuViews;
    /**
     * Position of the selected quote sub-tab. It persists while other header tabs are shown, so
     * the quote header handler can re-click it, and search entry uses it to preselect a
     * popular-stock market.
     */
    private int selectedSubMenu = 0;
    /**
     * Fills the quote tab from the clicked sub-tab: each case clears `mainMenuItems` and copies
     * one source list into it. The shortcut header is removed first, and only case 2 puts it back,
     * along with a trading quota request. Case 3 queues the ad-server banner impression when that
     * banner targets the market menu. Selection styling and section titles are then redone,
     * because section positions depend on the new list.
     */
    private View.OnClickListener subMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            IndicatorUtil.SubMenuTab tab = (IndicatorUtil.SubMenuTab) view.getTag();
            menuListView.removeHeaderView(shortcutHeaderView);
            switch (tab.tabId) {
                case 0:
                    mainMenuItems.clear();
                    mainMenuItems.addAll(quoteMenuItems);
                    selectedSubMenu = 0;
                    break;
                case 1:
                    mainMenuItems.clear();
                    mainMenuItems.addAll(basicQuoteMenuItems);
                    selectedSubMenu = 1;
                    break;
                case 2:
                    mainMenuItems.clear();
                    mainMenuItems.addAll(shHkMenuItems);
                    requestTradingQuota();
                    menuListView.addHeaderView(shortcutHeaderView);
                    selectedSubMenu = 2;
                    break;

                case 3:
                    MainActivity ma = (MainActivity) getActivity();
                    if (ma != null && "MARKET_MENU_BANNER".equals(ma.getOpenXSetting().getStringExtra("bannerType"))) {
                        ma.queueMessage(ma.getOpenXSetting().getStringExtra("zone_impression"));
                    }
                    mainMenuItems.clear();
                    mainMenuItems.addAll(marketMenuItems);
                    selectedSubMenu = 3;
                    break;
                default:
                    break;
            }
            headerMenuAdapter.notifyDataSetChanged();
            // This loop compares a view's position in `subMenuViews` with `selectedSubMenu`, which
            // was set from the tab's `tabId`. The same rule applies to
            // `subMenuViews[selectedSubMenu].performClick()` in the quote header handler. Tab ids
            // from `IndicatorUtil.createSubMenuTabs` must therefore equal their positions, 0 to 3.
            for (int i = 0; i < subMenuViews.length; i++) {
                subMenuViews[i].setSelected(i == selectedSubMenu);
                ((TextView) subMenuViews[i].getTag(R.id.text_view_sub_menu)).setTypeface(null, i == selectedSubMenu ? Typeface.BOLD : Typeface.NORMAL);
            }
            headerMenuAdapter.clearSections();
            if (selectedSubMenu == 2) {
                // the HK share section starts at the trading quota item
                int itemPostion = -1;
                for (int i = 0; i < shHkMenuItems.size(); i++) {
                    MenuItem item = shHkMenuItems.get(i);
                    if (item.getIntExtra("page_id", -1) == 89) {
                        itemPostion = i;
                        break;
                    }
                }
                // Each section title is a semicolon-separated string: title, shortcut label, an
                // empty field, a number passed through as is, and, for the first SH/HK section, a
                // bracketed note. The other sub-tabs get one untitled section at position 0.
                headerMenuAdapter.setItemAt(0, getString(R.string.sh_hk_a_share) + ";" + getString(R.string.main_menu_add_to_shortcut) + ";;2131232430;(" + getString(R.string.sh_hk_sh_a_share_only) + ")");
                headerMenuAdapter.setItemAt(itemPostion, getString(R.string.sh_hk_hk_share) + ";" + getString(R.string.main_menu_add_to_shortcut) + ";;2131232432");
            } else {
                headerMenuAdapter.setItemAt(0, ";" + getString(R.string.main_menu_add_to_shortcut));
            }
            headerMenuAdapter.notifyDataSetChanged();

        }

    };
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private Handler searchHandler;
    private Runnable searchRunnable;

    /**
     * The method references and the handler are created once per instance and kept in fields,
     * because `removeOnGlobalLayoutListener` and `removeCallbacks` find what to remove by object
     * identity. A fresh `this::...` written at removal time would not match.
     */
    public MainMenuFragment() {
        layoutListener = this::onSearchLayoutChanged;
        searchHandler = new Handler();
        searchRunnable = this::requestSearchResults;
    }

    /**
     * Leaves search mode and shows the menu again. In numpad mode the edit is made non-focusable
     * before `focusView` takes focus. The edit is cleared while the text watcher is still
     * attached, so the empty branch of `afterTextChanged` hides suggestions and empties
     * `suggestionStocks`; only after that are the watcher and the layout listener removed.
     */
    private void resetSearch() {

        hideKeyboard();
        try {
            latestStocks.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (inputMode == InputMode.NUMPAD) {
            stockSearchEdit.setFocusable(false);
            stockSearchEdit.setFocusableInTouchMode(false);
        }
        focusView.requestFocus();

        searchText = "";
        stockSearchEdit.setText("");
        // Saves the current input mode so that the next `onBindViews` starts in it.
        PreferenceStore.saveKeyboardType(getContext(), inputMode.ordinal());
        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissOverlay();
        }
        stockSearchCancelButton.setVisibility(View.GONE);
        stockSearchListLayout.setVisibility(View.GONE);
        noResultText.setVisibility(View.GONE);
        mainMenuLayout.setVisibility(View.VISIBLE);
        stockSearchEdit.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        searchListenerAdded = false;
        stockSearchEdit.removeTextChangedListener(this);
    }

    /**
     * Handles links inside the live-video promotion WebView. URLs with the `mwinner` scheme are
     * commands picked by the `target` parameter: `ResetHeight` resizes the web container, `aatv`
     * opens delayed page 1002 with the `catg` value, and `live` plays the live video. Links on the
     * feed host open a video category when the path names one and are swallowed otherwise. Any
     * other URL returns false and loads in the WebView.
     */
    private WebViewClient videoPromotionWebClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppUtils.logMessage(logTag, "[VideoPromotion] shouldOverrideUrlLoading: " + url);
            Uri u = Uri.parse(url);
            if ("mwinner".equalsIgnoreCase(u.getScheme())) {
                String target = u.getQueryParameter("target");
                if (target.equalsIgnoreCase("ResetHeight")) {
                    MenuAdapter.AdBannerHolder holder = (MenuAdapter.AdBannerHolder) videoPromotionView.getTag();
                    // The `height` parameter is in dp and is multiplied by the display density;
                    // for example, 150 at density 2.0 gives a 300-pixel container. `invalidate`
                    // and `requestLayout` make the new height take effect.
                    holder.webContainer.getLayoutParams().height = (int) (AppUtils.parseIntSafe(u.getQueryParameter("height"))
                            * getResources().getDisplayMetrics().density);
                    holder.webContainer.invalidate();
                    holder.webContainer.requestLayout();
                } else if (target.equalsIgnoreCase("aatv")) {
                    MainActivity ma = (MainActivity) getActivity();
                    ma.openDelayedPage(1002, u.getQueryParameter("catg"));
                } else if (target.equalsIgnoreCase("live")) {
                    openLiveVideo();
                }
                return true;
            } else if (u.getAuthority().contains("quotes.example")) {
                AppUtils.logInfo(logTag, "[VideoPromotion] path: " + u.getPath());
                // Open the video category page if the path matches "catg[0-9]+"
                final Pattern pattern = Pattern.compile("catg([0-9]+)");
                Matcher m = pattern.matcher(u.getPath());
                // `find` matches anywhere in the path, so a path such as `/video/catg12` yields
                // group 1 = "12", which becomes the page argument.
                if (m.find()) {
                    MainActivity ma = (MainActivity) getActivity();
                    if (ma != null) {
                        String contentId = m.group(1);
                        AppUtils.logInfo(logTag, "[VideoPromotion] redirect to category: " + contentId);
                        ma.openDelayedPage(1002, contentId);
                    }
                }

                return true;
            }

            return false;
        }
    };

    /**
     * Called before each header switch. When the main menu ad is off, the promotion header is in
     * use. If its schedule panel is open (toggle selected), a simulated click runs the toggle
     * listener from `updatePromotion`, which closes the panel.
     */
    private void closeVideoSchedule() {
        if (!((MainActivity) requireActivity()).getAppVersion().getBooleanExtra("enable_main_menu_ad", false)) {
            View promotionView = videoPromotionView;
            if (promotionView != null) {
                MenuAdapter.AdBannerHolder holder = (MenuAdapter.AdBannerHolder) promotionView.getTag();
                if (holder.expandCollapseButton.isSelected()) {
                    holder.expandCollapseButton.performClick();
                }
            }
        }
    }

    /**
     * Returns the first item whose `page_id` equals `pageId`, or null for a null list or no match.
     * Items lacking `page_id` read as 0, so a search for page 0 can match them.
     */
    private MenuItem findMenuItem(int pageId, List<MenuItem> items) {
        if (items == null) {
            return null;
        }
        for (MenuItem item : items) {
            if (item.getIntExtra("page_id", 0) == pageId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Finds a sub-tab by its tag's `tabId`, not by array index; returns null when no tab has that
     * id.
     */
    private View findSubMenuView(int tabId) {
        for (View view : subMenuViews) {
            if (((IndicatorUtil.SubMenuTab) view.getTag()).tabId == tabId) {
                return view;
            }
        }
        return null;
    }

    /**
     * Asks the server for details of the whole saved search history in one request: codes "111"
     * and "222" become keyword "111,222" with page size 2. The page size is capped at 100, while
     * the keyword still lists every code. The reply is handled by the 528 branch of `onResponse2`.
     */
    private void loadRecentStocks() {
        List<String> searchHistoryCodes = PortfolioManager.getInstance().getSearchHistory(setting);
        String stockCodes = "";
        for (String code : searchHistoryCodes) {
            if (stockCodes.length() > 0) {
                stockCodes += ",";
            }
            stockCodes += code;
        }
        Request request = getRequest(COMMAND_GET_RECENT_STOCK);
        request.putExtra("keyword", stockCodes);
        request.putExtra("page_size", Math.min(searchHistoryCodes.size(), 100));
        ((MainActivity) getActivity()).sendRequest(request, this);
    }

    /**
     * Builds the shortcut-edit popup. Both button callbacks route into `onClick(View)`, where the
     * popup's confirm and cancel buttons are matched by view id.
     */
    private androidx.fragment.app.DialogFragment createEditMenuDialog(String title, String message, final int requestCode) {
        PopupStyleMsgBoxData editMenuMsgBoxData = new PopupStyleMsgBoxData(title, message,
                this::onPrimaryButtonClick, this::onSecondaryButtonClick);
        return PopupStyleMsgBoxDialog.newInstance(editMenuMsgBoxData);
    }

    /**
     * Hides the soft keyboard only while the fragment is attached and an input method is active,
     * so it does nothing after the fragment is detached.
     */
    private void hideKeyboard() {
        if (getActivity() != null && AppUtils.isInputMethodActive(getActivity())) {
            AppUtils.hideKeyboard(getActivity(), stockSearchEdit);
        }
    }

    /**
     * Prepares the list header that carries promotion content. With `enable_main_menu_ad` on, the
     * ad container is inflated once, the banner WebView is created once and placed in it, and the
     * container is added as a list header on every call. Otherwise the live-video promotion layout
     * is inflated once, and a new `AdBannerHolder` is set as its tag; `updatePromotion`,
     * `closeVideoSchedule` and `videoPromotionWebClient` read that holder back.
     */
    private void setupMainMenuAd() {
        if (((MainActivity) requireActivity()).getAppVersion().getBooleanExtra("enable_main_menu_ad", false)) {
            if (videoPromotionView == null) {
                videoPromotionView = LayoutInflater.from(getActivity()).inflate(R.layout.container_main_menu_ad, menuListView, false);
            }
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) requireActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            int widthPixels = metrics.widthPixels;
            // Scales the designed ad height by screen width over designed width to keep the aspect
            // ratio. With a 100 by 320 pixel design on a 1080-pixel screen, 100 × 1080 / 320 = 337
            // after integer division. Multiplying before dividing keeps the truncation to a single
            // step.
            int bannerHeight = getResources().getDimensionPixelSize(R.dimen.openx_main_menu_ad_height)
                    * metrics.widthPixels
                    / getResources().getDimensionPixelSize(R.dimen.openx_main_menu_ad_width);
            if (mainMenuBannerWebView == null) {
                mainMenuBannerWebView = new WebView(requireContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPixels, bannerHeight);
                mainMenuBannerWebView.setLayoutParams(params);
                // The background colour is picked from a theme array indexed by
                // `AppUtils.marketType`, as are the other theme colours in this class.
                mainMenuBannerWebView.setBackgroundColor(getResources().getColor(ThemeResourceSets.webViewBackgroundColors[AppUtils.marketType]));
                mainMenuBannerWebView.getSettings().setJavaScriptEnabled(true);
                mainMenuBannerWebView.getSettings().setAllowFileAccess(true);
                // File access stays on so the cached "main_menu.mht" can be loaded in `onResume`. File
                // URLs may not read other files or other origins.
                mainMenuBannerWebView.getSettings().setAllowFileAccessFromFileURLs(false);
                mainMenuBannerWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                mainMenuBannerWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                mainMenuBannerWebView.setHorizontalScrollBarEnabled(false);
                mainMenuBannerWebView.setVerticalScrollBarEnabled(false);
                // Tablets, flagged by the `is_tablet` string resource, start at a fixed initial
                // scale.
                if (getString(R.string.is_tablet).equalsIgnoreCase("true")) {
                    mainMenuBannerWebView.setInitialScale(AppConstants.WEB_VIEW_INITIAL_SCALE);
                }
                // Banner navigation is handled by the activity's shared web client, which
                // `onResume` also calls directly for clicks on the cached banner.
                mainMenuBannerWebView.setWebViewClient(((MainActivity) requireActivity()).getWebViewClient3());
                ViewGroup container = (LinearLayout) videoPromotionView.findViewById(R.id.layout_main_menu_container);
                if (container != null) {
                    container.removeAllViews();
                    container.addView(mainMenuBannerWebView);
                }
            }
            // the adapter is detached while the header is added
            ListAdapter adapter = menuListView.getAdapter();
            menuListView.setAdapter(null);
            menuListView.addHeaderView(videoPromotionView);
            menuListView.setAdapter(adapter);
            return;
        }
        if (videoPromotionView == null) {
            videoPromotionView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_menu_video_promotion, menuListView, false);
        }
        // A new holder is built on each call and replaces the tag, so callers must read the holder
        // from the tag after this runs rather than keep an older one.
        MenuAdapter.AdBannerHolder holder = new MenuAdapter.AdBannerHolder(videoPromotionView);
        holder.webView.setWebViewClient(videoPromotionWebClient);
        videoPromotionView.setTag(holder);
    }

    /**
     * Builds the six source lists from `IndicatorUtil.buildMenuItems`. Group 0 with sub-tabs 0 to
     * 3 yields the quote, basic quote, SH/HK and market lists; groups 1 and 2 with -1 yield the
     * market tab and tools lists. Badges and banner items are applied to the sources before
     * anything is shown. Returns a sectioned wrapper around a new `MenuAdapter` bound to the
     * still-empty `mainMenuItems`.
     */
    private SectionedListAdapter<MenuItem, String> buildMenuAdapter() {
        MainActivity activity = (MainActivity) requireActivity();
        boolean fullAccess = activity.hasFullAccess();
        boolean featureEnabled = AppUtils.isFeatureEnabled(activity.getAppVersion());
        quoteMenuItems = IndicatorUtil.buildMenuItems(requireActivity(), fullAccess, 0, 0, defaultQuoteType, defaultChartType, featureEnabled, setting);
        basicQuoteMenuItems = IndicatorUtil.buildMenuItems(requireActivity(), fullAccess, 0, 1, defaultQuoteType, defaultChartType, featureEnabled, setting);
        shHkMenuItems = IndicatorUtil.buildMenuItems(requireActivity(), fullAccess, 0, 2, defaultQuoteType, defaultChartType, featureEnabled, setting);
        marketMenuItems = IndicatorUtil.buildMenuItems(requireActivity(), fullAccess, 0, 3, defaultQuoteType, defaultChartType, featureEnabled, setting);
        marketTabItems = IndicatorUtil.buildMenuItems(requireActivity(), fullAccess, 1, -1, defaultQuoteType, defaultChartType, featureEnabled, setting);
        toolsMenuItems = IndicatorUtil.buildMenuItems(requireActivity(), fullAccess, 2, -1, defaultQuoteType, defaultChartType, featureEnabled, setting);
        // Passes false because `headerMenuAdapter` is still null while this method runs.
        refreshBadges(false);
        addBannerMenuItems();
        // Keeps the first page 2 item of the quote list and, below, the first page 77 item of the
        // SH/HK list; either is left unset when absent.
        for (MenuItem item : quoteMenuItems) {
            if (item.getIntExtra("page_id", -1) == 2) {
                basicQuoteItem = item;
                break;
            }
        }
        for (MenuItem item : shHkMenuItems) {
            if (item.getIntExtra("page_id", -1) == 77) {
                shHkStockItem = item;
                break;
            }
        }
        // `mainMenuItems` starts as the list returned by `Lists.newArrayList()`. Tab and sub-tab clicks fill
        // it.
        mainMenuItems = Lists.newArrayList();
        menuAdapter = new MenuAdapter(getActivity(), setting, mainMenuItems, this, this);
        return new SectionedListAdapter<>(getActivity(), menuAdapter, R.layout.list_item_main_menu_header);
    }

    /**
     * Rebuilds the sub-tab strip on each view creation. The title view is stored as a keyed tag,
     * so the click listener can restyle it without a lookup. If the container is missing,
     * `subMenuViews` keeps whatever it held before.
     */
    private void setupSubMenu(View view, LayoutInflater inflater) {
        ViewGroup container = (LinearLayout) view.findViewById(R.id.layout_sub_menu_container);
        if (container != null) {
            container.removeAllViews();
            // Tabs are added in list order; `refreshBadges` looks tabs 0 to 3 up by id.
            ArrayList<IndicatorUtil.SubMenuTab> tabs = IndicatorUtil.createSubMenuTabs(requireContext());
            subMenuViews = new View[tabs.size()];
            int index = 0;
            for (IndicatorUtil.SubMenuTab tab : tabs) {
                subMenuViews[index] = inflater.inflate(R.layout.menu_sub_menu_item, container, false);
                subMenuViews[index].setTag(tab);
                subMenuViews[index].setOnClickListener(subMenuClickListener);
                TextView titleView = (TextView) subMenuViews[index].findViewById(R.id.text_view_sub_menu);
                subMenuViews[index].setTag(R.id.text_view_sub_menu, titleView);
                titleView.setText(tab.tabTitle);
                container.addView(subMenuViews[index]);
                index++;
            }
        }
    }

    /**
     * Both return `Unit.INSTANCE` as the callback type requires.
     */
    private Unit onPrimaryButtonClick(View v) {
        onClick(v);
        return Unit.INSTANCE;
    }

    private Unit onSecondaryButtonClick(View v) {
        onClick(v);
        return Unit.INSTANCE;
    }

    /**
     * Runs on each global layout of the search edit while search is open. In numpad mode it hides
     * any soft keyboard that appears, leaving the on-screen digits as the only input.
     */
    private void onSearchLayoutChanged() {
        if (inputMode == InputMode.NUMPAD) {
            hideKeyboard();
        }
    }

    /**
     * Runs from the handler after the debounce delay. No request is sent unless `isAdded()` is true and
     * `isRemoving()` is false. The keyword is read from the edit at send time, not from `searchText`.
     */
    private void requestSearchResults() {
        if (isAdded() && !isRemoving()) {
            Request request = getRequest(COMMAND_GET_HOT_NEWS);
            request.putExtra("keyword", stockSearchEdit.getText().toString());
            request.putExtra("language", setting.getIntExtra("language", 0));
            ((BaseActivity) getActivity()).sendRequest(request, this);
        }
    }

    /**
     * Popular-stock chips report a code, which opens like any other searched stock.
     */
    private void onSuggestionClick(String code) {
        openStockQuote(code);
    }

    /**
     * Prefers the `us_code` string and falls back to the integer `code` as text; for example, 5
     * becomes "5" with no padding. IPO entries open page 28 instead and are not added to the
     * search history.
     */
    private void onRecentStockClick(Stock stock) {
        String code = stock.getStringExtra("us_code");
        if (TextUtils.isEmpty(code)) {
            code = "" + stock.getIntExtra("code", 0);
        }
        if (stock.getBooleanExtra("is_ipo", false)) {
            ((MainActivity) getActivity()).openPage(28);
            return;
        }
        openStockQuote(code);
    }

    /**
     * Only scrolling down, where the new Y is larger, hides the search keyboard panel and the soft
     * keyboard; scrolling up leaves both as they are.
     */
    private void onScrollChanged(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollY > oldScrollY) {
            searchKeyboardLayout.setVisibility(View.GONE);
            hideKeyboard();
        }
    }

    /**
     * When the soft keyboard closes in keyboard mode, `searchKeyboardLayout` is hidden too. In
     * numpad mode the keyboard is expected to be closed, and nothing changes.
     */
    private void onKeyboardFocusChanged(boolean isOpen) {
        if (!isOpen && inputMode == InputMode.KEYBOARD) {
            searchKeyboardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The reply lands in the 340 branch of `onResponse2`, which updates `tradingQuotaItem` and
     * rebinds the shortcut header.
     */
    private void requestTradingQuota() {
        Request request = getRequest(COMMAND_GET_TRADING_QUOTA);
        request.putExtra("language", setting.getIntExtra("language", 0));
        ((MainActivity) getActivity()).sendRequest(request, this);
    }

    /**
     * Clears the cached recent list so that the next search entry reloads it, and records the code
     * in the saved search history at once. It then routes by market: HK, SH or SZ, and US open
     * their quote pages, and any other market only updates the history.
     */
    private void openStockQuote(String code) {
        AppUtils.logMessage(logTag, "onStockListClick code:" + code);
        ArrayList<Stock> stocks = latestStocks;
        if (stocks != null) {
            stocks.clear();
        }
        PortfolioManager.getInstance().addSearchHistory(getContext(), setting, code);
        PortfolioManager.getInstance().persistSearchHistory(getContext());
        switch (StockCodes.getMarket(code)) {
            case HK:
                ((MainActivity) requireActivity()).openHkQuote(code);
                return;
            case SH:
            case SZ:
                ((MainActivity) requireActivity()).openCnQuote(code);
                return;
            case US:
                ((MainActivity) requireActivity()).openUsQuote(code);
                return;
            default:
                return;
        }
    }

    /**
     * Plays only when a live video exists and is enabled, wrapping it in a `News` flagged
     * `is_live_video`. Language 2, which is also the default when unset, takes the `_tc` title;
     * any other value takes the `_sc` title.
     */
    private void openLiveVideo() {
        LiveVideo liveVideo = ((MainActivity) getActivity()).getLiveVideo();
        if (liveVideo != null && liveVideo.getBooleanExtra("enable", false)) {
            News news = new News();
            news.putExtra("is_live_video", true);
            news.putExtra("video_url", liveVideo.getStringExtra("video_url"));
            news.putExtra("type", liveVideo.getStringExtra("redir"));
            news.putExtra("news_id", liveVideo.getStringExtra("live_id"));
            if (setting.getIntExtra("language", 2) == 2) {
                news.putExtra("headline", liveVideo.getStringExtra("promotion_title_tc"));
            } else {
                news.putExtra("headline", liveVideo.getStringExtra("promotion_title_sc"));
            }
            ((MainActivity) getActivity()).playLiveVideo(news);
        }
    }

    /**
     * Adds each banner entry to the market lists at most once, because each part first looks for
     * an existing `is_dynamic_ad` item; this matters because both `buildMenuAdapter` and every
     * `onResume` call this method. The activity banner goes to index 3 of `marketTabItems`, which
     * needs at least three items. The ad-server banner goes first in `marketMenuItems` as page 145
     * with its click URL, followed by a badge refresh with a notify.
     */
    private void addBannerMenuItems() {
        MainActivity activity = (MainActivity) getActivity();
        if ("MARKET_MENU_BANNER".equals(activity.getBannerType())) {
            boolean hasAd = false;
            for (int i = 0; i < marketTabItems.size(); i++) {
                if (marketTabItems.get(i).getBooleanExtra("is_dynamic_ad", false)) {
                    hasAd = true;
                    break;
                }
            }
            if (!hasAd) {
                MenuItem adItem = new MenuItem();
                adItem.putExtra("is_dynamic_ad", true);
                adItem.putExtra("dynamic_ad_content_url", "");
                adItem.putExtra("menu_display_name", activity.getBannerTitle());
                adItem.putExtra("menu_extra_object", activity.getBannerExtra());
                // No image path is stored when the banner has no image URL; otherwise the path of
                // its cached copy is used.
                if (activity.getBannerImageUrl() != null) {
                    adItem.putExtra("menu_ad_image_path", AppUtils.getCachedImagePath(activity, AppUtils.toCacheFileName(activity.getBannerImageUrl())));
                }
                marketTabItems.add(3, adItem);
            }
        }
        if ("MARKET_MENU_BANNER".equals(activity.getOpenXSetting().getStringExtra("bannerType"))) {
            for (int i = 0; i < marketMenuItems.size(); i++) {
                if (marketMenuItems.get(i).getBooleanExtra("is_dynamic_ad", false)) {
                    return;
                }
            }
            MenuItem adItem = new MenuItem();
            adItem.putExtra("page_id", 145);
            adItem.putExtra("is_dynamic_ad", true);
            adItem.putExtra("dynamic_ad_content_url", activity.getOpenXSetting().getStringExtra("zone_click"));
            adItem.putExtra("menu_display_name", activity.getOpenXSetting().getStringExtra("banner_text"));
            adItem.putExtra("menu_extra_object", activity.getOpenXSetting().getStringExtra("banner_sponsor_text"));
            marketMenuItems.add(0, adItem);
            refreshBadges(true);
        }
    }

    /**
     * Shows the popular stocks of `selectedMarket`: the chosen icon is selected at full opacity
     * and the other two are dimmed to 0.4. A null symbol list becomes an empty list, so the
     * adapter always gets one. Missing or bad JSON surfaces as an exception, which every caller
     * here catches and logs.
     */
    private void loadMarketStocks() throws Exception {
        if (marketConfig == null) {
            marketConfig = new Gson().fromJson(PreferenceStore.getPopularStocksJson(getContext()), ExchangeSymbols.class);
        }
        switch (selectedMarket) {
            case HK:
                popularStocks = marketConfig.getHkSymbols();
                hkMarketIcon.setSelected(true);
                hkMarketIcon.setAlpha(1.0F);
                usMarketIcon.setSelected(false);
                usMarketIcon.setAlpha(0.4F);
                cnMarketIcon.setSelected(false);
                cnMarketIcon.setAlpha(0.4F);
                break;
            case CN:
                popularStocks = marketConfig.getCnSymbols();
                cnMarketIcon.setSelected(true);
                cnMarketIcon.setAlpha(1.0F);
                hkMarketIcon.setSelected(false);
                hkMarketIcon.setAlpha(0.4F);
                usMarketIcon.setSelected(false);
                usMarketIcon.setAlpha(0.4F);
                break;
            case US:
                popularStocks = marketConfig.getUsSymbols();
                usMarketIcon.setSelected(true);
                usMarketIcon.setAlpha(1.0F);
                hkMarketIcon.setSelected(false);
                hkMarketIcon.setAlpha(0.4F);
                cnMarketIcon.setSelected(false);
                cnMarketIcon.setAlpha(0.4F);
                break;
        }
        if (popularStocks == null) {
            popularStocks = Lists.newArrayList();
        }
        popularStocksAdapter.setStocks(popularStocks);
        // Sort mode follows the language setting, 0 when unset.
        popularStocksAdapter.setSortMode(setting.getIntExtra("language", 0));
        popularStocksList.setAdapter(popularStocksAdapter);
        popularStocksAdapter.notifyDataSetChanged();
    }

    /**
     * Level 2 shows the new label and level 1 the hot label. Any other value, including the -1
     * that marks no highlight, hides the flag.
     */
    private void setFlagLabel(ImageView view, int level) {
        if (level == 2) {
            view.setVisibility(View.VISIBLE);
            view.setImageResource(R.drawable.label_new);
            return;
        }
        if (level == 1) {
            view.setVisibility(View.VISIBLE);
            view.setImageResource(R.drawable.label_hot);
            return;
        }
        view.setVisibility(View.GONE);
    }

    /**
     * Styles the header tabs for the selected index 0 (quote), 1 (market), 3 (tools) or 4 (trade),
     * the same values stored in `home_selected_tab`; other values change nothing. The selected tab
     * has no background, its neighbours get the left-of-selected and right-of-selected
     * backgrounds, and the rest get the plain bar colour. Only the selected label uses the larger
     * text size.
     */
    private void updateHeaderTabStyle(int selectedTab) {
        int tabColor = androidx.core.content.ContextCompat.getColor(requireContext(), ThemeResourceSets.tabBarColors[AppUtils.marketType]);
        float normalSize = getResources().getDimension(R.dimen.title_bar_desp_text_size);
        float selectedSize = getResources().getDimension(R.dimen.home_menu_tab_bar_item_text_size);
        switch (selectedTab) {
            case 0:
                quoteHeaderView.setBackground(null);
                marketHeaderView.setBackgroundResource(ThemeResourceSets.rightOfSelectedTabBackgrounds[AppUtils.marketType]);
                toolsHeaderView.setBackgroundColor(tabColor);
                tradeHeaderView.setBackgroundColor(tabColor);
                quoteHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedSize);
                marketHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalSize);
                toolsHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalSize);
                tradeHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalSize);
                break;
            case 1:
                quoteHeaderView.setBackgroundResource(ThemeResourceSets.leftOfSelectedTabBackgrounds[AppUtils.marketType]);
                marketHeaderView.setBackground(null);
                toolsHeaderView.setBackgroundResource(ThemeResourceSets.rightOfSelectedTabBackgrounds[AppUtils.marketType]);
                tradeHeaderView.setBackgroundColor(tabColor);
                quoteHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalSize);
                marketHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedSize);
                toolsHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalSize);
                tradeHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalSize);
                break;
            case 3:
                quoteHeaderView.setBackgroundColor(tabColor);
                marketHeaderView.setBackgroundResource(ThemeResourceSets.leftOfSelectedTabBackgrounds[AppUtils.marketType]);
                toolsHeaderView.setBackground(null);
                tradeHeaderView.setBackgroundResource(ThemeResourceSets.rightOfSelectedTabBackgrounds[AppUtils.marketType]);
                quoteHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalSize);
                marketHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalSize);
                toolsHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedSize);
                tradeHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalSize);
                break;
            case 4:
                quoteHeaderView.setBackgroundColor(tabColor);
                marketHeaderView.setBackgroundColor(tabColor);
                toolsHeaderView.setBackgroundResource(ThemeResourceSets.leftOfSelectedTabBackgrounds[AppUtils.marketType]);
                tradeHeaderView.setBackground(null);
                quoteHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalSize);
                marketHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalSize);
                toolsHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalSize);
                tradeHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedSize);
                break;
            default:
                break;
        }
    }

    /**
     * Switches the search to on-screen digits. The soft keyboard is hidden first, and the layout
     * swap waits 300 ms on the edit's queue; after that the search content and `keyboardLayout`
     * show and `numpadLayout` hides. `TYPE_NULL` plus non-focusable keeps taps on the edit from
     * raising the soft keyboard.
     */
    private void showNumpad() {
        hideKeyboard();
        stockSearchEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                stockSearchContent.setVisibility(View.VISIBLE);
                keyboardLayout.setVisibility(View.VISIBLE);
                numpadLayout.setVisibility(View.GONE);
            }
        }, 300L);
        stockSearchEdit.setFocusable(false);
        stockSearchEdit.setFocusableInTouchMode(false);
        stockSearchEdit.setInputType(InputType.TYPE_NULL);
    }

    /**
     * Reverses `showNumpad` at once: text input type, an editable and focused edit, and a window
     * mode that shows the keyboard and resizes the layout. An implicit show request follows.
     */
    private void showKeyboard() {
        stockSearchContent.setVisibility(View.GONE);
        keyboardLayout.setVisibility(View.GONE);
        numpadLayout.setVisibility(View.VISIBLE);
        stockSearchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        stockSearchEdit.setEnabled(true);
        stockSearchEdit.setFocusable(true);
        stockSearchEdit.setFocusableInTouchMode(true);
        stockSearchEdit.requestFocus();
        ((MainActivity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(stockSearchEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Shows the trading menu in place of the list, reusing a child `TradingMenuFragment` found by
     * its tag or creating one. Hiding only swaps visibility back and leaves the child fragment
     * attached.
     */
    private void showTradeMenu(boolean show) {
        if (show) {
            FragmentManager manager = getChildFragmentManager();
            String tag = TradingMenuFragment.TAG;
            TradingMenuFragment existing = (TradingMenuFragment) manager.findFragmentByTag(tag);
            TradingMenuFragment fragment = existing == null ? new TradingMenuFragment() : existing;
            getChildFragmentManager().beginTransaction().replace(R.id.container_trade_menu, fragment, tag).commit();
            tradeMenuContainer.setVisibility(View.VISIBLE);
            menuListView.setVisibility(View.GONE);
            return;
        }
        menuListView.setVisibility(View.VISIBLE);
        tradeMenuContainer.setVisibility(View.GONE);
    }

    /**
     * Places the default marker according to `last_access_quote`. Value 1 marks pages 84, 72 and
     * 134 and clears 0, 73 and 15; value 2, also the default when unset, does the reverse; any
     * other value changes nothing. Items are edited in the source lists, so a notify shows the
     * change.
     */
    private void applyLastAccessDefaults() {
        int lastAccessQuote = setting.getIntExtra("last_access_quote", 2);
        if (lastAccessQuote == 1) {
            for (MenuItem item : quoteMenuItems) {
                if (item.getIntExtra("page_id", -1) == 84) {
                    item.putExtra("show_default", true);
                } else if (item.getIntExtra("page_id", -1) == 0) {
                    item.putExtra("show_default", false);
                }
            }
            for (MenuItem item : shHkMenuItems) {
                if (item.getIntExtra("page_id", -1) == 72) {
                    item.putExtra("show_default", true);
                } else if (item.getIntExtra("page_id", -1) == 73) {
                    item.putExtra("show_default", false);
                }
            }
            for (MenuItem item : basicQuoteMenuItems) {
                if (item.getIntExtra("page_id", -1) == 134) {
                    item.putExtra("show_default", true);
                } else if (item.getIntExtra("page_id", -1) == 15) {
                    item.putExtra("show_default", false);
                }
            }
        } else if (lastAccessQuote == 2) {
            for (MenuItem item : quoteMenuItems) {
                if (item.getIntExtra("page_id", -1) == 84) {
                    item.putExtra("show_default", false);
                } else if (item.getIntExtra("page_id", -1) == 0) {
                    item.putExtra("show_default", true);
                }
            }
            for (MenuItem item : shHkMenuItems) {
                if (item.getIntExtra("page_id", -1) == 72) {
                    item.putExtra("show_default", false);
                } else if (item.getIntExtra("page_id", -1) == 73) {
                    item.putExtra("show_default", true);
                }
            }
            for (MenuItem item : basicQuoteMenuItems) {
                if (item.getIntExtra("page_id", -1) == 134) {
                    item.putExtra("show_default", false);
                } else if (item.getIntExtra("page_id", -1) == 15) {
                    item.putExtra("show_default", true);
                }
            }
        }
    }

    /**
     * Applies new and hot flags to all six lists from the activity's highlights, and does nothing
     * when there are none. A quote sub-tab with a level other than -1 gets a badge dot, found by
     * looking the tab up by id. The quote header flag shows the highest of the four quote levels;
     * for example, -1, 1, 2 and -1 give 2 and the new label. The market and tools headers use
     * their own levels.
     */
    private void refreshBadges(boolean notify) {
        MainActivity activity = (MainActivity) requireActivity();
        if (activity.getMenuHighlights() != null) {
            int quoteLevel = IndicatorUtil.applyNewAndHotFlags(activity, quoteMenuItems, activity.getMenuHighlights());
            int basicQuoteLevel = IndicatorUtil.applyNewAndHotFlags(activity, basicQuoteMenuItems, activity.getMenuHighlights());
            int shHkLevel = IndicatorUtil.applyNewAndHotFlags(activity, shHkMenuItems, activity.getMenuHighlights());
            int marketMenuLevel = IndicatorUtil.applyNewAndHotFlags(activity, marketMenuItems, activity.getMenuHighlights());
            int marketTabLevel = IndicatorUtil.applyNewAndHotFlags(activity, marketTabItems, activity.getMenuHighlights());
            int toolsLevel = IndicatorUtil.applyNewAndHotFlags(activity, toolsMenuItems, activity.getMenuHighlights());
            // The badge radius comes from a dimension resource; each call attaches a new
            // `BadgeTextView` to the tab's title.
            int radius = activity.getResources().getDimensionPixelSize(R.dimen.home_sub_menu_highlight_ball_radius);
            if (quoteLevel != -1) {
                View tab = findSubMenuView(0);
                BadgeTextView badge = new BadgeTextView(activity);
                badge.setTargetView(tab.findViewById(R.id.text_view_sub_menu));
                badge.setBadgeCount(0).setmDefaultRadius(radius).setmDefaultTopPadding(8).setmDefaultRightPadding(-5).setBackgroundColor(Color.parseColor("#ff5e00"));
            }
            if (basicQuoteLevel != -1) {
                View tab = findSubMenuView(1);
                BadgeTextView badge = new BadgeTextView(activity);
                badge.setTargetView(tab.findViewById(R.id.text_view_sub_menu));
                badge.setBadgeCount(0).setmDefaultRadius(radius).setmDefaultTopPadding(8).setmDefaultRightPadding(-5).setBackgroundColor(Color.parseColor("#ff5e00"));
            }
            if (shHkLevel != -1) {
                View tab = findSubMenuView(2);
                BadgeTextView badge = new BadgeTextView(activity);
                badge.setTargetView(tab.findViewById(R.id.text_view_sub_menu));
                badge.setBadgeCount(0).setmDefaultRadius(radius).setmDefaultTopPadding(8).setmDefaultRightPadding(-5).setBackgroundColor(Color.parseColor("#ff5e00"));
            }
            if (marketMenuLevel != -1) {
                View tab = findSubMenuView(3);
                BadgeTextView badge = new BadgeTextView(activity);
                badge.setTargetView(tab.findViewById(R.id.text_view_sub_menu));
                badge.setBadgeCount(0).setmDefaultRadius(radius).setmDefaultTopPadding(8).setmDefaultRightPadding(-5).setBackgroundColor(Color.parseColor("#ff5e00"));
            }
            int maxQuoteLevel = (Integer) Collections.max(Lists.newArrayList(new Integer[]{Integer.valueOf(quoteLevel), Integer.valueOf(shHkLevel),
                    Integer.valueOf(basicQuoteLevel), Integer.valueOf(marketMenuLevel)}));
            setFlagLabel(quoteFlagView, maxQuoteLevel);
            setFlagLabel(marketFlagView, marketTabLevel);
            setFlagLabel(toolsFlagView, toolsLevel);
            // Callers that run before the list is shown pass false.
            if (notify) {
                BaseAdapter adapter = headerMenuAdapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Sets each market-tab item's `shortcut` flag from membership of its page id in `shortcutIds`;
     * an item without a page id is looked up as -1.
     */
    private void updateMarketShortcuts() {
        for (MenuItem item : marketTabItems) {
            item.putExtra("shortcut", shortcutIds.contains(item.getIntExtra("page_id", -1)));
        }
    }

    /**
     * Applies the same membership rule to the four quote-tab source lists; the quote header runs
     * it before re-clicking its sub-tab.
     */
    private void updateAllShortcuts() {
        for (MenuItem item : quoteMenuItems) {
            item.putExtra("shortcut", shortcutIds.contains(item.getIntExtra("page_id", -1)));
        }
        for (MenuItem item : basicQuoteMenuItems) {
            item.putExtra("shortcut", shortcutIds.contains(item.getIntExtra("page_id", -1)));
        }
        for (MenuItem item : shHkMenuItems) {
            item.putExtra("shortcut", shortcutIds.contains(item.getIntExtra("page_id", -1)));
        }
        for (MenuItem item : marketMenuItems) {
            item.putExtra("shortcut", shortcutIds.contains(item.getIntExtra("page_id", -1)));
        }
    }

    /**
     * Pushes `searchText` into the edit. While the text watcher is attached, this also runs
     * `afterTextChanged` and so schedules the debounced search. Non-empty text hides the related
     * panel; empty text hides suggestions and shows the related panel.
     */
    private void updateSearchText() {
        TextView searchView = stockSearchEdit;
        if (searchView != null) {
            searchView.setText(searchText);
        }
        if (searchText.length() > 0) {
            relatedLayout.setVisibility(View.GONE);
            return;
        }
        searchSuggestionLayout.setVisibility(View.GONE);
        relatedLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the same membership rule to the tools list.
     */
    private void updateTradeShortcuts() {
        for (MenuItem item : toolsMenuItems) {
            item.putExtra("shortcut", shortcutIds.contains(item.getIntExtra("page_id", -1)));
        }
    }

    /**
     * Position -1 is passed to the adapter's binder, and the returned view becomes the header.
     * `onViewCreated` nulls the field first, so the first bind after view creation starts from no
     * view.
     */
    private void refreshShortcutHeader() {
        shortcutHeaderView = menuAdapter.bindTradingQuota(-1, shortcutHeaderView, menuListView, tradingQuotaItem);
    }

    /**
     * Places each dynamic item into up to four lists by its `quote_location`, `market_location`,
     * `sh_hk_stock_location` and `trade_location` extras. A location below the list size inserts
     * there, a larger one appends, and a missing or negative one skips that list. In a five-item
     * list, 2 inserts at index 2 and 9 appends as the sixth item. The raw casts skip the
     * compile-time element check.
     */
    private void addDynamicMenuItems(ArrayList<DynamicMenuItem> items) {
        for (int i = 0; i < items.size(); i++) {
            DynamicMenuItem item = items.get(i);
            int quoteLocation = item.getIntExtra("quote_location", -1);
            if (quoteLocation >= 0) {
                if (quoteLocation < quoteMenuItems.size()) {
                    ((ArrayList) quoteMenuItems).add(quoteLocation, item);
                } else {
                    ((ArrayList) quoteMenuItems).add(item);
                }
            }
            int marketLocation = item.getIntExtra("market_location", -1);
            if (marketLocation >= 0) {
                if (marketLocation < marketTabItems.size()) {
                    ((ArrayList) marketTabItems).add(marketLocation, item);
                } else {
                    ((ArrayList) marketTabItems).add(item);
                }
            }
            int shHkLocation = item.getIntExtra("sh_hk_stock_location", -1);
            if (shHkLocation >= 0) {
                if (shHkLocation < shHkMenuItems.size()) {
                    ((ArrayList) shHkMenuItems).add(shHkLocation, item);
                } else {
                    ((ArrayList) shHkMenuItems).add(item);
                }
            }
            int tradeLocation = item.getIntExtra("trade_location", -1);
            if (tradeLocation >= 0) {
                if (tradeLocation < toolsMenuItems.size()) {
                    ((ArrayList) toolsMenuItems).add(tradeLocation, item);
                } else {
                    ((ArrayList) toolsMenuItems).add(item);
                }
            }
        }
    }

    /**
     * Flips the input mode. Entering keyboard mode first puts the cursor after the current text,
     * so typing continues at the end.
     */
    private void toggleInputMode() {
        if (inputMode == InputMode.NUMPAD) {
            inputMode = InputMode.KEYBOARD;
            stockSearchEdit.setSelection(searchText.length());
            showKeyboard();
            return;
        }
        if (inputMode == InputMode.KEYBOARD) {
            inputMode = InputMode.NUMPAD;
            showNumpad();
        }
    }

    /**
     * Lets other code run the footer login handler, so login and logout go through one path.
     */
    public void performLoginClick() {
        footerLoginButton.performClick();
    }

    /**
     * Maps a command index to a request tagged with `logTag` as its action; the main flag set here
     * is what `onResponse2` switches on. Unknown indices return null. Language comes from
     * `setting` (0 when unset), and callers add `keyword` and similar extras after this returns.
     */
    @Override
    protected Request createRequest(int position) {

        Request req = new Request();
        req.setAction(logTag);
        switch (position) {
            case COMMAND_GET_HOT_NEWS:
                req.addMainAndModeFlags(492, 0);
                req.putExtra("language", setting.getIntExtra("language", 0));
                // Suggestions are limited to 30 per request.
                req.putExtra("page_size", 30);
                return req;
            case COMMAND_GET_STOCK_DETAIL:
                req.addMainFlags(100);
                return req;
            case COMMAND_GET_TRADING_QUOTA:
                req.addMainFlags(340);
                req.putExtra("language", setting.getIntExtra("language", 0));
                return req;
            case COMMAND_GET_RECENT_STOCK:
                req.addMainAndModeFlags(528, 1);
                req.putExtra("language", setting.getIntExtra("language", 0));
                req.putExtra("market_id", 0x08);
                return req;
        }
        return null;
    }

    /**
     * Inflates the layout and binds view fields. `setting` must already be loaded, since the
     * bottom key row depends on `hand_mode`. `setupMainMenuAd` runs here, before the menu adapter
     * is set in `onBindViews`.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        stockSearchEdit = (EditText) v.findViewById(R.id.edit_text_stock_search);
        stockSearchCancelButton = (TextView) v.findViewById(R.id.button_stock_search_cancel);
        mainMenuLayout = v.findViewById(R.id.layout_main_menu);
        warningLayout = v.findViewById(R.id.layout_warning);
        resetShortcutButton = (Button) v.findViewById(R.id.button_reset_shortcut);
        warningMessage = (TextView) v.findViewById(R.id.text_view_warning_msg);
        warningIndicator = (ImageView) v.findViewById(R.id.image_view_warning_indicator);
        menuListView = (ListView) v.findViewById(R.id.section_list_view_menu);

        focusView = v.findViewById(R.id.view_focus);

        quoteHeaderView = v.findViewById(R.id.layout_main_menu_header_quote);
        marketHeaderView = v.findViewById(R.id.layout_main_menu_header_market);
        shHkHeaderView = v.findViewById(R.id.layout_main_menu_header_sh_hk_stock);
        toolsHeaderView = v.findViewById(R.id.layout_main_menu_header_tools);
        tradeHeaderView = v.findViewById(R.id.layout_main_menu_header_trade);
        quoteHeaderText = (TextView) v.findViewById(R.id.text_view_main_menu_header_quote);
        marketHeaderText = (TextView) v.findViewById(R.id.text_view_main_menu_header_market);
        shHkHeaderText = (TextView) v.findViewById(R.id.text_view_main_menu_header_sh_hk_stock);
        toolsHeaderText = (TextView) v.findViewById(R.id.text_view_main_menu_header_tools);
        tradeHeaderText = (TextView) v.findViewById(R.id.text_view_main_menu_header_trade);
        tradeIconView = (ImageView) v.findViewById(R.id.image_view_trade_icon);
        quoteFlagView = (ImageView) v.findViewById(R.id.image_view_flag_new_quote);
        marketFlagView = (ImageView) v.findViewById(R.id.image_view_flag_new_market);
        toolsFlagView = (ImageView) v.findViewById(R.id.image_view_flag_new_tools);
        stockSearchListLayout = v.findViewById(R.id.list_view_stock_search);

        tradeContainer = v.findViewById(R.id.container_trade);
        // The trade banner lives inside the trade container, so it is looked up there.
        tradeBannerWebView = (WebView) tradeContainer.findViewById(R.id.web_view_trade_banner);
        tradeMenuContainer = (FrameLayout) v.findViewById(R.id.container_trade_menu);
        footerLoginButton = (Button) v.findViewById(R.id.button_main_menu_footer_login);


        setupMainMenuAd();
        stockSearchScroll = (NestedScrollView) v.findViewById(R.id.nsv_stock_search);

        searchKeyboardLayout = (LinearLayout) v.findViewById(R.id.layout_search_keyboard);
        keyboardLayout = (LinearLayout) v.findViewById(R.id.layout_keyboard);
        numpadLayout = (LinearLayout) v.findViewById(R.id.layout_numpad);
        relatedLayout = (LinearLayout) v.findViewById(R.id.layout_stock_search_related);
        searchSuggestionLayout = (LinearLayout) v.findViewById(R.id.layout_search_suggestion);
        noResultText = (TextView) v.findViewById(R.id.tv_no_result);
        stockSearchContent = (FrameLayout) v.findViewById(R.id.layout_stock_search_content);
        searchButton = (Button) v.findViewById(R.id.button_search);
        hkMarketIcon = (ImageView) v.findViewById(R.id.iv_market_hk);
        usMarketIcon = (ImageView) v.findViewById(R.id.iv_market_us);
        cnMarketIcon = (ImageView) v.findViewById(R.id.iv_market_cn);
        popularStocksList = (RecyclerView) v.findViewById(R.id.list_view_stock_popular);
        // Direction 0 and wrap 1 are the row and wrap values of the flexbox library, so
        // popular-stock chips fill rows that wrap.
        FlexboxLayoutManager manager = new FlexboxLayoutManager(getContext());
        manager.setFlexDirection(0);
        manager.setFlexWrap(1);
        popularStocksList.setLayoutManager(manager);
        latestStocksList = (RecyclerView) v.findViewById(R.id.list_view_stock_latest);
        latestStocksList.setLayoutManager(new LinearLayoutManager(getContext()));
        suggestionList = (RecyclerView) v.findViewById(R.id.list_view_search_suggestion);
        suggestionList.setLayoutManager(new LinearLayoutManager(getContext()));

        View code1 = v.findViewById(R.id.button_code_1);
        code1.setOnClickListener(this);

        View code2 = v.findViewById(R.id.button_code_2);
        code2.setOnClickListener(this);

        View code3 = v.findViewById(R.id.button_code_3);
        code3.setOnClickListener(this);

        View code4 = v.findViewById(R.id.button_code_4);
        code4.setOnClickListener(this);

        View code5 = v.findViewById(R.id.button_code_5);
        code5.setOnClickListener(this);

        View code6 = v.findViewById(R.id.button_code_6);
        code6.setOnClickListener(this);

        View code7 = v.findViewById(R.id.button_code_7);
        code7.setOnClickListener(this);

        View code8 = v.findViewById(R.id.button_code_8);
        code8.setOnClickListener(this);

        View code9 = v.findViewById(R.id.button_code_9);
        code9.setOnClickListener(this);


        searchButton.setOnClickListener(this);
        hkMarketIcon.setOnClickListener(this);
        usMarketIcon.setOnClickListener(this);
        cnMarketIcon.setOnClickListener(this);
        View code00 = v.findViewById(R.id.button_code_00);
        code00.setOnClickListener(this);

        View code0 = v.findViewById(R.id.button_code_0);
        code0.setOnClickListener(this);

        View delete = v.findViewById(R.id.button_delete);
        delete.setOnClickListener(this);

        // The four bottom keys are moved into a rebuilt row: `hand_mode` 1 puts search first and
        // delete last, and any other value gives the reverse order.
        LinearLayout bottomButtonsLayout = (LinearLayout) v.findViewById(R.id.layout_bottom_input_container);
        bottomButtonsLayout.removeAllViews();
        if (setting.getIntExtra("hand_mode", 0) != 1) {
            bottomButtonsLayout.addView(delete);
            bottomButtonsLayout.addView(code00);
            bottomButtonsLayout.addView(code0);
            bottomButtonsLayout.addView(searchButton);
        } else {
            bottomButtonsLayout.addView(searchButton);
            bottomButtonsLayout.addView(code0);
            bottomButtonsLayout.addView(code00);
            bottomButtonsLayout.addView(delete);
        }
        subMenuScrollView = v.findViewById(R.id.scroll_view_sub_menu);
        return v;
    }

    /**
     * Runs after the content view exists. The header adapter and source lists are built only once
     * per instance, while the sub-tab strip and shortcut header are rebuilt for each new view.
     * `shortcutIds` starts empty here and is filled by `reloadShortcuts` in `onResume`.
     */
    @Override
    protected void onViewCreated(View view) {
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        setupSubMenu(view, inflater);

        if (headerMenuAdapter == null) {
            headerMenuAdapter = buildMenuAdapter();
        }
        shortcutHeaderView = null;
        if (tradingQuotaItem == null) {
            // Created once and reused, so a quota stored on it survives a recreated view.
            tradingQuotaItem = new MenuItem(true, 89);
        }
        refreshShortcutHeader();
        refreshMenuAds();

        popularStocksAdapter = new PopularStockAdapter(getActivity());
        popularStocksAdapter.setListener(this::onSuggestionClick);
        // Recent and suggestion rows share one listener, so both resolve codes the same way.
        StockSearchAdapter2.OnStockClickListener recentStockListener = this::onRecentStockClick;
        latestStocksAdapter = new StockSearchAdapter2();
        latestStocksAdapter.setOnStockClickListener(recentStockListener);
        suggestionAdapter = new StockSearchAdapter2();
        suggestionAdapter.setOnStockClickListener(recentStockListener);
        suggestionAdapter.setHighlightFirst(true);
        shortcutIds = new ArrayList<>();
    }

    /**
     * Back works in two steps while searching. First it hides a visible search keyboard panel;
     * then, with the panel gone and results showing, it leaves search mode. Each step consumes the
     * key; otherwise the base class handles it.
     */
    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && searchKeyboardLayout.getVisibility() == View.VISIBLE) {
            searchKeyboardLayout.setVisibility(View.GONE);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && stockSearchListLayout.getVisibility() == View.VISIBLE && searchKeyboardLayout.getVisibility() == View.GONE) {
            resetSearch();
            return true;
        }
        return super.handleKeyEvent(keyCode, event);
    }

    /**
     * Loads `setting`, the impression tracker and the static default types; later code reads
     * `setting` without null checks. Unset defaults are quote type 2 and chart type 0.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        setting = ((MainActivity) getActivity()).getSetting();
        bannerTracker = WebViewPool.getInstance(getContext());
        defaultQuoteType = setting.getIntExtra("default_quote_type", 2);
        defaultChartType = setting.getIntExtra("default_chart_type", 0);
    }

    /**
     * Event 76 refreshes badges with a redraw, event 1 is swallowed, and any other id goes to the
     * base class.
     */
    @Override
    public void onReceiveEvent(int eventId) {
        switch (eventId) {
            case 1:
                break;
            case 76:
                refreshBadges(true);
                break;
            default:
                super.onReceiveEvent(eventId);
                break;
        }
    }

    /**
     * Handles activity events. Event 56 recomputes real-time flags and 76 refreshes badges. Events
     * 71, 66 and 41 open full-screen web pages whose address depends on the language setting, and
     * 44 is swallowed. The language value indexes arrays, so it must stay within their bounds; the
     * inline array for 66 has three entries, valid for 0 to 2.
     */
    @Override
    public void onEventClick(final int eventId, final View view) {
        Bundle b;
        switch (eventId) {
            case 44:
                break;
            case 56:
                updateRealTimeFlags();
                break;
            case 71:
                MainActivity ma = (MainActivity) getActivity();
                b = new Bundle();
                b.putString("message", "http://feeds.quotes.example/web/cms/feature.aspx?platform=android&lang=" + AppConstants.LANGUAGE_CODES[setting.getIntExtra("language", 0)] + "&appversion=" + ma.getVersionName());
                b.putString("version_number", ma.getVersionName());
                b.putString("latest_version", ma.getAppVersion().getStringExtra("latest_version"));
                b.putString("prev_version", ma.getAppVersion().getStringExtra("prev_version"));
                ma.showFullScreen(131, b, R.id.container_landing);
                break;
            case 66:
                b = new Bundle();
                String url = "http://feeds.quotes.example/web/education/mainpage.aspx?platform=android&lang="
                        + new String[]{"eng", "chn", "chi"}[setting.getIntExtra("language", 0)];
                b.putString("message", url);
                b.putBoolean("landscape_enabled", false);
                b.putBoolean("standalone_video", true);
                ((MainActivity) getActivity()).showFullScreen(52, b, R.id.container_landing);
                break;
            case 41:
                b = new Bundle();
                b.putString("message", AppConstants.VIDEO_SOURCE_URLS[setting.getIntExtra("language", 0)]);
                b.putBoolean("source", true);
                ((MainActivity) getActivity()).showFullScreen(52, b, R.id.container_landing);
                break;
            case 76:
                refreshBadges(true);
                break;
            default:
                super.onEventClick(eventId, view);
                break;
        }
    }

    /**
     * Wires listeners and activity-dependent state: promotion header, popular stocks, adapter and
     * list click listener, header tabs, footer buttons, login label, trading section, scroll
     * listener and saved input mode. The SH/HK header gets a click listener only when the activity
     * shows it and is hidden otherwise. A popular-stock load failure is only logged.
     */
    @Override
    protected void onBindViews(View view) {
        stockSearchCancelButton.setOnClickListener(this);

        stockSearchEdit.setOnFocusChangeListener(this);
        stockSearchEdit.setOnClickListener(this);
        // The promotion header may be added or removed here, before `headerMenuAdapter` is set on
        // the list below.
        updatePromotion();
        try {
            loadMarketStocks();
        } catch (Exception e) {
            AppUtils.logThrowable(logTag, e);
        }
        // The adapter's enabled state follows whether trading is available.
        menuAdapter.setEnabledState(((MainActivity) getActivity()).isTradingAvailable());
        menuListView.setAdapter(headerMenuAdapter);
        menuListView.setOnItemClickListener(this);

        quoteHeaderView.setOnClickListener(this);
        marketHeaderView.setOnClickListener(this);
        if (((MainActivity) getActivity()).shouldShowShHk()) {
            shHkHeaderView.setOnClickListener(this);
        } else {
            shHkHeaderView.setVisibility(View.GONE);
        }
        toolsHeaderView.setOnClickListener(this);
        tradeHeaderView.setOnClickListener(this);

        resetShortcutButton.setOnClickListener(this);
        footerLoginButton.setOnClickListener(this);

        view.findViewById(R.id.button_main_menu_footer_setting).setOnClickListener(this);
        view.findViewById(R.id.button_main_menu_footer_mail).setOnClickListener(this);
        view.findViewById(R.id.button_main_menu_footer_share).setOnClickListener(this);
        //personal photo button
        view.findViewById(R.id.button_main_menu_footer_my).setOnClickListener(this);

        if (((MainActivity) getActivity()).isLoggedIn()) {
            footerLoginButton.setText(R.string.main_menu_footer_logout);
        } else {
            footerLoginButton.setText(R.string.main_menu_footer_login);
        }

        // With trading available, the trade tab is shown and its three rows get holders as tags
        // and this class as click listener. Otherwise the tab is hidden, and `onResume` sends a
        // saved tab 4 to the quote tab.
        if (((MainActivity) getActivity()).isTradingAvailable()) {
            tradeHeaderView.setVisibility(View.VISIBLE);
            tradeBannerWebView.setWebViewClient(tradingWebClient);
            tradeBannerWebView.getSettings().setJavaScriptEnabled(true);
            tradeBannerWebView.getSettings().setUseWideViewPort(true);

            View layoutTrade = tradeContainer.findViewById(R.id.layout_trade);
            TradeMenuHolder tradeMenuHolder = new TradeMenuHolder(layoutTrade);
            tradeMenuHolder.setTitle(R.string.trading_menu_trade, R.string.trading_menu_trade_desp);
            tradeMenuHolder.setIcon(R.drawable.ic_trade);
            layoutTrade.setTag(tradeMenuHolder);
            layoutTrade.setOnClickListener(this);

            View layoutOrderStatus = tradeContainer.findViewById(R.id.layout_order_status);
            TradeMenuHolder orderStatusHolder = new TradeMenuHolder(layoutOrderStatus);
            orderStatusHolder.setTitle(R.string.trading_menu_order_status, R.string.trading_menu_order_status_desp);
            orderStatusHolder.setIcon(R.drawable.ic_order_status);
            layoutOrderStatus.setTag(orderStatusHolder);
            layoutOrderStatus.setOnClickListener(this);

            View layoutCreateAccount = tradeContainer.findViewById(R.id.layout_create_account);
            TradeMenuHolder newAccountHolder = new TradeMenuHolder(layoutCreateAccount);
            newAccountHolder.setTitle(R.string.trading_menu_create_acc_citi, R.string.trading_menu_create_acc_desp);
            newAccountHolder.setIcon(R.drawable.ic_create_account);
            layoutCreateAccount.setTag(newAccountHolder);
            layoutCreateAccount.setOnClickListener(this);

            // The alternative header and disclaimer texts are used when the css value is 2, or
            // when the ctm value is 2 and css is 3.
            int brokerChannel = BrokerSettings.getCss(getActivity());
            if (brokerChannel == 2
                    || (BrokerSettings.getCtm(getActivity()) == 2 && brokerChannel == 3)) {
                TextView textViewTradingMenuHeader = (TextView) tradeContainer.findViewById(R.id.text_view_header_1);
                textViewTradingMenuHeader.setText(R.string.trading_menu_header_1_api);

                TextView textViewTradingMenuDisclaimer = (TextView) tradeContainer.findViewById(R.id.text_view_disclaimer);
                textViewTradingMenuDisclaimer.setText(R.string.trading_menu_disclaimer_api);
            }
        } else {
            tradeHeaderView.setVisibility(View.GONE);
        }

        // The cast picks the library's scroll listener type for the method reference.
        stockSearchScroll.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) this::onScrollChanged);

        keyboardLayout.setOnClickListener(this);
        numpadLayout.setOnClickListener(this);
        // The saved keyboard type is compared with enum ordinals; an unknown value keeps the
        // current mode.
        if (PreferenceStore.getKeyboardType(getContext()) == InputMode.NUMPAD.ordinal()) {
            inputMode = InputMode.NUMPAD;
        } else if (PreferenceStore.getKeyboardType(getContext()) == InputMode.KEYBOARD.ordinal()) {
            inputMode = InputMode.KEYBOARD;
        }
        // The keyboard visibility listener is tied to the view's lifecycle owner.
        KeyboardVisibilityEvent.setEventListener(getActivity(), getViewLifecycleOwner(), this::onKeyboardFocusChanged);
    }

    /**
     * Handles a chosen menu item. Page 95 is gated: without the reminder agreement, a dialog asks
     * for it, and its agree button saves the agreement and opens the page only if a device id
     * exists. With agreement but no device id, an error dialog ends the click. Page 71 stores its
     * action URL and type for the dynamic page, and page 1000 reports an event. Items flagged
     * `is_tarding_quota` open nothing; all others open, end search mode and record hot or new
     * clicks.
     */
    public void onMenuItemClick(MenuItem item) {

        if (item != null) {
            final MainActivity activity = (MainActivity) getActivity();
            if (item.getIntExtra("page_id", -1) == 95) {
                if (!setting.getBooleanExtra("price_alert_agree_reminder", false)) {
                    messageDialog = AppUtils.createDialogWithNegative(getActivity(), getString(R.string.price_alert_reminder_message), getString(R.string.price_alert_reminder_agree), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            setting.putExtra("price_alert_agree_reminder", true);
                            PreferenceStore.savePriceAlertAcceptReminder(getActivity(), setting);
                            if (setting.getStringExtra("aa_device_id") == null) {
                                messageDialog = AppUtils.createSimpleDialog(activity, getString(R.string.price_alert_err_no_device_id_msg), getString(R.string.confirm), null);
                                messageDialog.show();
                                return;
                            }
                            ((MainActivity) getActivity()).openPage(95);
                        }
                    }, getString(R.string.price_alert_reminder_disagree), null);
                    messageDialog.show();
                    return;
                } else {
                    if (setting.getStringExtra("aa_device_id") == null) {
                        messageDialog = AppUtils.createSimpleDialog(activity, getString(R.string.price_alert_err_no_device_id_msg), getString(R.string.confirm), null);
                        messageDialog.show();
                        return;
                    }
                }
            }
            if (item.getIntExtra("page_id", -1) == 71) {
                setting.putExtra("dynamic_page_url", item.getStringExtra("action_url"));
                setting.putExtra("dynamic_page_type", item.getStringExtra("action_type"));
                PreferenceStore.saveDynamicPage(getActivity(), setting);
            } else if (item.getIntExtra("page_id", -1) == 1000) {
                int selectedLanguage = activity.getSetting().getIntExtra("language", 0);
                activity.reportEvent(activity.getBaseUrl(activity.hasFullAccess(), selectedLanguage) + "aafn14");
            }
            // A missing page id reads as 0 here, while the checks above read it as -1.
            int page = item.getIntExtra("page_id", 0);

            if (!item.getBooleanExtra("is_tarding_quota", false)) {
                // Page 64 is replaced by the value `AppUtils.getChartBufferSize` returns for the
                // current settings.
                if (page == 64)
                    page = AppUtils.getChartBufferSize(setting);
                AppUtils.logMessage(logTag, "onMenuItemClick targetPage:" + page);
                openPage(page);
                resetSearch();

                if (item.getBooleanExtra("is_hot", false) || item.getBooleanExtra("is_new", false)) {
                    IndicatorUtil.recordClick(requireContext(), page);
                }
            }
        }
    }

    /**
     * Replaces `shortcutIds` with the saved `menu_shortcut` list and refreshes the `shortcut` flag
     * on all six source lists; the redraw is left to the caller.
     */
    public void reloadShortcuts() {
        shortcutIds = setting.getIntegerArrayListExtra("menu_shortcut");
        updateAllShortcuts();
        updateMarketShortcuts();
        updateTradeShortcuts();
    }

    /**
     * `MenuAdapter` callback that opens the shortcut-edit popup. A popup already shown under the
     * same tag is dismissed and the removal executed at once, so at most one stays on screen.
     */
    @Override
    public void onMenuItemSelected(int header, int position, MenuItem item) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("OldMsgDialogAlt");
        if (fragment instanceof androidx.fragment.app.DialogFragment) {
            ((androidx.fragment.app.DialogFragment) fragment).dismiss();
            getChildFragmentManager().executePendingTransactions();
        }

        androidx.fragment.app.DialogFragment dlg = createEditMenuDialog(null, getString(R.string.menu_edit_shortcut), 17);
        dlg.show(getChildFragmentManager(), "OldMsgDialogAlt");
    }

    /**
     * Inserts the activity's dynamic items only when its dynamic-menu flag differs from
     * `dynamicMenuApplied`, then redraws if the adapter exists. Inserted items reach the screen on
     * the next tab fill, since the sources are copied into `mainMenuItems`.
     */
    public void refreshMenuAds() {
        if (dynamicMenuApplied != ((MainActivity) getActivity()).hasDynamicMenu()) {
            dynamicMenuApplied = ((MainActivity) getActivity()).hasDynamicMenu();
            addDynamicMenuItems(((MainActivity) getActivity()).getDynamicMenuItems());
        }

        if (headerMenuAdapter != null) {
            headerMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Debounce: every non-empty edit cancels the pending search and reposts it 200 ms later, so
     * only a pause in typing sends a request. For example, typing "7", "0", "0" within 200 ms
     * sends one request for "700". An emptied edit also empties `searchText`.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (editable.toString().length() > 0) {
            searchText = editable.toString();
            // The search button colour tracks whether text exists: accent when non-empty, gray
            // when empty.
            searchButton.setTextColor(ThemeResourceSets.accentBlueAltColors[AppUtils.marketType]);
            relatedLayout.setVisibility(View.GONE);
            if (searchRunnable != null) {
                searchHandler.removeCallbacks(searchRunnable);
            }
            searchHandler.removeCallbacks(searchRunnable);
            searchHandler.postDelayed(searchRunnable, 200);
        } else {
            // Empty text restores the idle search view: related panel shown, suggestions and
            // no-result text hidden, and the suggestion list cleared with a notify so the adapter
            // matches it.
            searchText = "";
            searchButton.setTextColor(ThemeResourceSets.grayColors2[AppUtils.marketType]);
            searchSuggestionLayout.setVisibility(View.GONE);
            noResultText.setVisibility(View.GONE);
            stockSearchScroll.setVisibility(View.VISIBLE);
            relatedLayout.setVisibility(View.VISIBLE);
            suggestionStocks.clear();

            suggestionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Logs the text before each change; the search work happens in `afterTextChanged`.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        AppUtils.logMessage(logTag, "beforeTextChanged: " + s.toString() + " start: " + start + " count: " + count + " after: " + after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        AppUtils.logMessage(logTag, "onTextChanged: " + s.toString() + " start: " + start + " before: " + before + " count: " + count);

    }

    /**
     * Cancels any pending debounced search so that no request is sent while paused, and dismisses
     * the shortcut-edit popup.
     */
    @Override
    public void onPause() {
        super.onPause();
        searchHandler.removeCallbacks(searchRunnable);

        Fragment fragment = getChildFragmentManager().findFragmentByTag("OldMsgDialogAlt");
        if (fragment instanceof androidx.fragment.app.DialogFragment) {
            ((androidx.fragment.app.DialogFragment) fragment).dismiss();
        }
    }

    /**
     * Reports a page-view event for the stored `home_selected_tab`, so each header handler stores
     * its tab before calling. Tab 1 reports the market page and also queues the banner impression
     * when the market banner is active. Tabs 2, 3 and 4 report their own pages, and anything else
     * reports the quote page.
     */
    public void saveHomeTabSelection() {
        MainActivity ma = (MainActivity) getActivity();
        String page = "quotemenu";
        switch (setting.getIntExtra("home_selected_tab", 0)) {
            case 1:
                if ("MARKET_MENU_BANNER".equals(ma.getBannerType())) {
                    ma.queueMessage(ma.getBannerImpressionUrl());
                }
                page = "marketmenu";
                break;
            case 2:
                page = "homeshszhk";
                break;
            case 3:
                page = "tools";
                break;
            case 4:
                page = "home_tradinghub";
                break;
        }

        int selectedLanguage = ma.getSetting().getIntExtra("language", 0);
        ma.reportEvent(ma.getBaseUrl(ma.hasFullAccess(), selectedLanguage) + page);
    }

    /**
     * Refreshes state that may have changed while away: the main menu ad banner and its one-time
     * impression, banner menu items, badges, the saved tab, shortcuts, the warning panel and
     * shortcut mode, sort settings and default markers. The saved tab is replayed by clicking its
     * header. Tab 2 falls back to 0 when SH/HK is hidden, and tab 4 falls back to the quote tab
     * when trading is unavailable.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.logMessage(logTag, "onResume");

        if (((MainActivity) requireActivity()).getAppVersion().getBooleanExtra("enable_main_menu_ad", false)) {
            final OpenXSetting openXSetting = ((MainActivity) requireActivity()).getSecondaryOpenXSetting();
            if (openXSetting
                    .getBooleanExtra("is_local_cache", false)) {
                // A cached banner is rendered from `main_menu.mht` in the app cache directory when
                // `is_local_cache` is set and the file exists.
                String mhtFile = ((MainActivity) requireActivity()).getCacheDir().getAbsolutePath()
                        + File.separator + "main_menu.mht";
                File mhtFileToRender = new File(mhtFile);
                if (mhtFileToRender.exists()) {
                    AppUtils.logMessage(logTag, "onResume load local main menu banner file:" + mhtFile);
                    mainMenuBannerWebView.loadUrl("file://" + mhtFile);
                    // clicks on the cached banner are handled on touch release
                    mainMenuBannerWebView.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                try {
                                    AppUtils.logMessage(logTag, "onResume mMainMenuBannerWebView onClick banner url:" + openXSetting.getStringExtra("bannerURL"));
                                    // A click on the cached page is redirected to the URL-decoded
                                    // `ck` parameter of the banner URL, up to the next `&`; for
                                    // `...ck=a%2Fb&x=1` that is `a/b`. Returning false still lets
                                    // the WebView receive the touch.
                                    Pattern p = Pattern.compile("ck=([^&]*)");
                                    Matcher m = p.matcher(openXSetting.getStringExtra("bannerURL"));
                                    if (m.find()) {
                                        String url = URLDecoder.decode(m.group(1), "UTF-8");
                                        AppUtils.logMessage(logTag, "onResume mMainMenuBannerWebView ck:" + url);
                                        ((MainActivity) requireActivity()).getWebViewClient3().shouldOverrideUrlLoading(null, url);
                                    }
                                } catch (Exception e) {
                                }
                            }
                            return false;
                        }
                    });
                } else {
                    String originBannerUrl = openXSetting
                            .getStringExtra("bannerURL");
                    // With no cached file, the touch listener set on an earlier resume is removed,
                    // and the remote banner loads only when its URL is openable.
                    if (AppUtils.isOpenableUrl(originBannerUrl)) {
                        AppUtils.logMessage(logTag, "onResume local main menu banner file fail:" + originBannerUrl);
                        mainMenuBannerWebView.setOnTouchListener(null);
                        mainMenuBannerWebView.loadUrl(originBannerUrl);
                    }

                }
            } else {
                String bannerUrl = openXSetting
                        .getStringExtra("bannerURL");
                if (AppUtils.isOpenableUrl(bannerUrl)) {
                    AppUtils.logMessage(logTag, "onResume load main menu banner:" + bannerUrl);
                    mainMenuBannerWebView.loadUrl(bannerUrl);
                }
            }

            String zoneImpression = openXSetting
                    .getStringExtra("zone_impression");
            // `is_logged` on the shared setting object limits the impression to one enqueue per
            // setting, not one per resume.
            if (AppUtils.isOpenableUrl(zoneImpression)
                    && !openXSetting.getBooleanExtra(
                    "is_logged", false)) {
                openXSetting.putExtra("is_logged", true);
                AppUtils.logMessage(logTag, "onResume log main menu banner zoneImpression:" + zoneImpression);
                bannerTracker.enqueueUrl(zoneImpression);
            }
        }


        addBannerMenuItems();
        int newTab = setting.getIntExtra("home_selected_tab", 0);
        if (!((MainActivity) getActivity()).shouldShowShHk() && newTab == 2) {
            newTab = 0;
        }
        // Badges are refreshed without a redraw because the `notifyDataSetChanged` at the end of
        // this method redraws.
        refreshBadges(false);
        switch (newTab) {
            case 0:
                quoteHeaderView.performClick();
                break;
            case 1:
                marketHeaderView.performClick();
                break;
            case 2:
                shHkHeaderView.performClick();
                break;
            case 3:
                toolsHeaderView.performClick();
                break;
            case 4:
                if (((MainActivity) getActivity()).isTradingAvailable()) {
                    tradeHeaderView.performClick();
                } else {
                    quoteHeaderView.performClick();
                }
                break;
        }

        // Shortcut flags are updated on the shared item objects after the tab fill, and the notify
        // below makes them visible.
        reloadShortcuts();
        warningLayout.setVisibility(View.GONE);
        // The indicator is assumed to hold an `AnimationDrawable`; its animation is stopped
        // together with hiding the warning panel.
        if (((AnimationDrawable) warningIndicator.getDrawable()) != null) {
            ((AnimationDrawable) warningIndicator.getDrawable()).stop();
        }
        menuAdapter.setShortcutMode(0);

        // Both related sorting settings return to 0 whenever the menu resumes.
        setting.putExtra("related_warrants_sorting", 0);
        setting.putExtra("related_cbbcs_sorting", 0);
        // Default quote type 0 means the default markers follow the last accessed quote page.
        if (setting.getIntExtra("default_quote_type", 2) == 0) {
            applyLastAccessDefaults();
        }
        headerMenuAdapter.notifyDataSetChanged();

        // When the fragment arguments carry an "id" and the user is not logged in, the login
        // screen is opened by the footer button. That handler forwards the same `getArguments()` bundle to
        // the login page.
        if (getArguments() != null && getArguments().getString("id") != null && !((MainActivity) getActivity()).isLoggedIn()) {
            footerLoginButton.performClick();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Sets `real_time` on the page 2 and page 42 quote items so that at most one is true, and only
     * for users without full access. `real_time_portfolio` 2, the default, marks page 2; any other
     * value marks page 42. Both items must be in `quoteMenuItems`.
     */
    public void updateRealTimeFlags() {
        Intent marketItem = findMenuItem(2, quoteMenuItems);
        Intent orderBookItem = findMenuItem(42, quoteMenuItems);
        boolean isRealTime = setting.getIntExtra("real_time_portfolio", 2) == 2;
        boolean fullAccess = ((MainActivity) getActivity()).hasFullAccess();
        marketItem.putExtra("real_time", isRealTime && !fullAccess);
        orderBookItem.putExtra("real_time", !isRealTime && !fullAccess);
        headerMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Central click switch keyed by view id. Digit keys append to `searchText` (the 00 key appends
     * two zeros), and delete removes the last character when there is one; each then syncs the
     * edit. The other ids cover footer buttons, popup buttons, shortcut reset, search entry and
     * exit, market icons, input-mode toggles, header tabs, trading rows and the default-marker
     * popup.
     */
    @Override
    public void onClick(View view) {
        MainActivity activity = (MainActivity) getActivity();
        switch (view.getId()) {
            case R.id.button_code_0:
                searchText += "0";
                updateSearchText();
                break;
            case R.id.button_code_00:
                searchText += "00";
                updateSearchText();
                break;
            case R.id.button_code_1:
                searchText += "1";
                updateSearchText();
                break;
            case R.id.button_code_2:
                searchText += "2";
                updateSearchText();
                break;
            case R.id.button_code_3:
                searchText += "3";
                updateSearchText();
                break;
            case R.id.button_code_4:
                searchText += "4";
                updateSearchText();
                break;
            case R.id.button_code_5:
                searchText += "5";
                updateSearchText();
                break;
            case R.id.button_code_6:
                searchText += "6";
                updateSearchText();
                break;
            case R.id.button_code_7:
                searchText += "7";
                updateSearchText();
                break;
            case R.id.button_code_8:
                searchText += "8";
                updateSearchText();
                break;
            case R.id.button_code_9:
                searchText += "9";
                updateSearchText();
                break;
            case R.id.button_delete:
                if (!searchText.isEmpty()) {
                    searchText = searchText.substring(0, searchText.length() - 1);
                    updateSearchText();
                }
                break;
            case R.id.button_main_menu_footer_login:
                // Logged in: a logout confirmation is shown unless one is already showing, and its
                // OK button reaches `onClick(DialogInterface, int)`. Logged out: login opens with
                // the fragment arguments, which are cleared first so that the automatic login
                // click at the end of `onResume` does not fire again.
                if (activity.isLoggedIn()) {
                    if (messageDialog == null || !messageDialog.isShowing()) {
                        messageDialog = AppUtils.createDialogWithNegative(activity, getString(R.string.login_confirm_logout), getString(R.string.ok), this,
                                getString(R.string.cancel), null);
                        messageDialog.show();
                    }
                } else {
                    Bundle b = getArguments();
                    setArguments(null);
                    activity.showFullScreen(51, b, R.id.container_surface);
                }
                break;
            case R.id.button_main_menu_footer_mail:
                activity.fetchPushToken();
                break;
            case R.id.button_main_menu_footer_my:
                activity.showFullScreen(118, new Bundle(), R.id.container_surface);
                break;
            case R.id.button_main_menu_footer_setting:
                activity.showFullScreen(54, null, R.id.container_surface);
                break;

            // Shares a fixed invitation text through the system chooser; a launch failure is
            // ignored.
            case R.id.button_main_menu_footer_share: {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tell_a_friend_title));
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.tell_a_friend_message));
                intent.setType("text/plain");
                try {
                    startActivity(Intent.createChooser(intent, getString(R.string.tell_a_friend_share)));
                } catch (Exception ex) {
                }
                break;
            }

            case R.id.button_popup_cancel:
                if (messageDialog != null) {
                    messageDialog.dismiss();
                }
                break;

            case R.id.button_popup_confirm:
                ((MainActivity) getActivity()).openPageById(101);
                if (messageDialog != null) {
                    messageDialog.dismiss();
                }
                break;

            // Discards shortcut edits by reloading the saved list. A visible warning panel is
            // hidden with a scale animation, its indicator is stopped and shortcut mode is set
            // back to 0; then the list is redrawn.
            case R.id.button_reset_shortcut:
                reloadShortcuts();
                if (warningLayout.isShown()) {
                    warningLayout.setVisibility(View.GONE);
                    warningLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_100_to_0_pivot_top));
                    ((AnimationDrawable) warningIndicator.getDrawable()).stop();
                    menuAdapter.setShortcutMode(0);
                }
                headerMenuAdapter.notifyDataSetChanged();
                break;
            // Hides the search content and the soft keyboard; the search itself runs from the text
            // watcher.
            case R.id.button_search:
                stockSearchContent.setVisibility(View.GONE);
                hideKeyboard();
                break;
            case R.id.button_stock_search_cancel:
                resetSearch();
                break;
            // Enters search mode: loads recent stocks if none are cached, registers the layout
            // listener once, and attaches the text watcher after removing it so it is never
            // doubled. It then shows the overlay and search views. On the quote tab, sub-tab 0, 1
            // or 2 preselects the HK, US or CN popular list. The input mode then shows the numpad,
            // or the soft keyboard when the edit is focused.
            case R.id.edit_text_stock_search:

                if (latestStocks.isEmpty() || latestStocks == null) {
                    loadRecentStocks();
                }
                if (!searchListenerAdded) {
                    searchListenerAdded = true;
                    stockSearchEdit.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                }
                stockSearchEdit.removeTextChangedListener(this);
                stockSearchEdit.addTextChangedListener(this);
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showOverlay();
                }
                stockSearchCancelButton.setVisibility(View.VISIBLE);
                stockSearchListLayout.setVisibility(View.VISIBLE);
                searchKeyboardLayout.setVisibility(View.VISIBLE);
                mainMenuLayout.setVisibility(View.GONE);
                if (setting.getIntExtra("home_selected_tab", 0) == 0) {
                    switch (selectedSubMenu) {
                        case 0:
                            hkMarketIcon.performClick();
                            break;
                        case 1:
                            usMarketIcon.performClick();
                            break;
                        case 2:
                            cnMarketIcon.performClick();
                            break;
                    }
                }
                switch (inputMode) {
                    case NUMPAD:
                        showNumpad();
                        break;
                    case KEYBOARD:
                        if (stockSearchEdit.isFocused()) {
                            showKeyboard();
                        }
                        break;
                }

                break;
            // Each market icon selects its market and reloads the popular list; failures are
            // logged.
            case R.id.iv_market_cn:
                selectedMarket = MarketType.CN;
                try {
                    loadMarketStocks();
                } catch (Exception e) {
                    AppUtils.logThrowable(logTag, e);
                }
                break;
            case R.id.iv_market_hk:
                selectedMarket = MarketType.HK;
                try {
                    loadMarketStocks();
                } catch (Exception e) {
                    AppUtils.logThrowable(logTag, e);
                }
                break;
            case R.id.iv_market_us:
                selectedMarket = MarketType.US;
                try {
                    loadMarketStocks();
                } catch (Exception e) {
                    AppUtils.logThrowable(logTag, e);
                }
                break;
            // Opens the account-opening URL for the `CBHK` trading account through an external
            // handler, only once `TradeProvider` is initialised; any exception is logged.
            case R.id.layout_create_account: {
                int selectedLanguage = activity.getSetting().getIntExtra("language", 0);
                activity.getBaseUrl(activity.hasFullAccess(), selectedLanguage);
                try {
                    if (TradeProvider.isInitialized()) {
                        TradingAccount tradingAccount = TradeProvider.getInstance().getItem("CBHK");
                        int language = setting.getIntExtra("language", 0);
                        AppUtils.isAnyAppInstalled(getActivity(), "com.citibank.mobile.hk");
                        String url = TradingIntroActivity.getCreateAccountUrl(getActivity(), tradingAccount, language);
                        TradingIntroActivity.openExternalUrl(getActivity(), url, null);
                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(logTag, e);
                }
                break;
            }
            // Both toggle layouts flip the input mode.
            case R.id.layout_keyboard:
            case R.id.layout_numpad:
                toggleInputMode();
                break;
            // Switches to the market tab: removes the quota header, hides the sub-tab strip and
            // trading menu, and fills the list from `marketTabItems` under one untitled section.
            // It disables this header's label to mark it selected, restyles, then stores, saves
            // and reports tab 1. The tools handler below follows the same steps.
            case R.id.layout_main_menu_header_market:
                closeVideoSchedule();
                menuListView.removeHeaderView(shortcutHeaderView);
                subMenuScrollView.setVisibility(View.GONE);
                showTradeMenu(false);
                headerMenuAdapter.clearAll();
                mainMenuItems.addAll(marketTabItems);
                headerMenuAdapter.setItemAt(0, ";" + getString(R.string.main_menu_add_to_shortcut));
                headerMenuAdapter.notifyDataSetChanged();
                quoteHeaderText.setEnabled(true);
                marketHeaderText.setEnabled(false);
                shHkHeaderText.setEnabled(true);
                toolsHeaderText.setEnabled(true);
                tradeHeaderText.setEnabled(true);
                updateHeaderTabStyle(1);
                setting.putExtra("home_selected_tab", 1);
                PreferenceStore.saveHomeSelectedTab(getActivity(), setting);
                saveHomeTabSelection();
                break;
            // The quote tab does not fill the list itself. It refreshes shortcut flags, shows the
            // sub-tab strip and re-clicks the remembered sub-tab, whose listener fills
            // `mainMenuItems` and its sections.
            case R.id.layout_main_menu_header_quote:
                closeVideoSchedule();
                showTradeMenu(false);
                headerMenuAdapter.clearAll();
                updateAllShortcuts();
                subMenuScrollView.setVisibility(View.VISIBLE);
                subMenuViews[selectedSubMenu].performClick();
                quoteHeaderText.setEnabled(false);
                marketHeaderText.setEnabled(true);
                shHkHeaderText.setEnabled(true);
                toolsHeaderText.setEnabled(true);
                tradeHeaderText.setEnabled(true);
                updateHeaderTabStyle(0);
                setting.putExtra("home_selected_tab", 0);
                PreferenceStore.saveHomeSelectedTab(getActivity(), setting);
                saveHomeTabSelection();
                break;
            case R.id.layout_main_menu_header_tools:
                closeVideoSchedule();
                menuListView.removeHeaderView(shortcutHeaderView);
                subMenuScrollView.setVisibility(View.GONE);
                showTradeMenu(false);
                headerMenuAdapter.clearAll();
                mainMenuItems.addAll(toolsMenuItems);
                // With price alerts off, the first page 95 item is removed from the displayed list
                // only; `toolsMenuItems` keeps it for the next fill.
                if (!setting.getBooleanExtra("price_alert_enabled", false)) {
                    for (int i = 0; i < mainMenuItems.size(); i++) {
                        if (mainMenuItems.get(i).getIntExtra("page_id", -1) == 95) {
                            mainMenuItems.remove(i);
                            break;
                        }
                    }
                }
                headerMenuAdapter.setItemAt(0, ";" + getString(R.string.main_menu_add_to_shortcut));
                headerMenuAdapter.notifyDataSetChanged();
                quoteHeaderText.setEnabled(true);
                marketHeaderText.setEnabled(true);
                shHkHeaderText.setEnabled(true);
                toolsHeaderText.setEnabled(false);
                tradeHeaderText.setEnabled(true);
                updateHeaderTabStyle(3);
                setting.putExtra("home_selected_tab", 3);
                PreferenceStore.saveHomeSelectedTab(getActivity(), setting);
                saveHomeTabSelection();
                break;
            // The trade tab shows the child trading menu instead of the list and leaves
            // `mainMenuItems` untouched.
            case R.id.layout_main_menu_header_trade:
                showTradeMenu(true);
                menuListView.removeHeaderView(shortcutHeaderView);
                subMenuScrollView.setVisibility(View.GONE);
                quoteHeaderText.setEnabled(true);
                marketHeaderText.setEnabled(true);
                shHkHeaderText.setEnabled(true);
                toolsHeaderText.setEnabled(true);
                tradeHeaderText.setEnabled(false);
                updateHeaderTabStyle(4);
                setting.putExtra("home_selected_tab", 4);
                PreferenceStore.saveHomeSelectedTab(getActivity(), setting);
                saveHomeTabSelection();
                break;
            // Order status starts trading with mode 4; the trade row below uses mode 0 and also
            // tracks an event.
            case R.id.layout_order_status: {
                int selectedLanguage = activity.getSetting().getIntExtra("language", 0);
                activity.getBaseUrl(activity.hasFullAccess(), selectedLanguage);
                MainActivity ma = (MainActivity) getActivity();
                if (ma != null) {
                    ma.startTrading(null, 62, 4, "");
                }
                break;
            }
            case R.id.layout_trade: {
                int selectedLanguage = activity.getSetting().getIntExtra("language", 0);
                activity.trackEvent(activity.getBaseUrl(activity.hasFullAccess(), selectedLanguage)
                        + "tradinghub_bidask", "tradinghub_tab");
                MainActivity ma = (MainActivity) getActivity();
                if (ma != null) {
                    ma.startTrading(null, 62, 0, "");
                }
                break;
            }
            case R.id.layout_trading_quota_hk:
                openPage(89);
                break;
            case R.id.layout_video_promotion_container:
                openLiveVideo();
                break;
            // The row's tag holds its position in `menuAdapter`, used to get the item's page id.
            // Chart pages 8, 70, 75 and 2000 open a two-entry chart popup handled inline. Quote
            // pages 0, 15, 72, 73, 84 and 134 open a three-entry popup answered by `onItemClick`
            // under the popup's `list_view` id. Each popup starts with the current choice
            // selected.
            case R.id.text_view_default_quote: {
                ArrayList<String> subMenu = new ArrayList<>();
                int defaultItemCode = ((MenuItem) menuAdapter.getItem((Integer) view.getTag())).getIntExtra("page_id", 0);
                switch (defaultItemCode) {
                    case 8:
                    case 70:
                    case 75:
                    case 2000:
                        subMenu.add(getString(R.string.main_menu_default_image_chart));
                        subMenu.add(getString(R.string.main_menu_default_dynamic_chart));
                        activity.showListPopupSimple(view, getString(R.string.main_menu_default_chart_sub), subMenu, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Chart choice 0 marks pages 8, 70 and 75 as default and choice 1
                                // marks page 2000, in all three quote lists; the choice is also
                                // saved.
                                defaultChartType = position;
                                setting.putExtra("default_chart_type", defaultChartType);
                                PreferenceStore.saveDefaultChartType(getActivity(), setting);
                                for (MenuItem item : quoteMenuItems) {
                                    switch (item.getIntExtra("page_id", 0)) {
                                        case 8:
                                            item.putExtra("show_default", defaultChartType == 0);
                                            break;
                                        case 2000:
                                            item.putExtra("show_default", defaultChartType == 1);
                                            break;
                                    }
                                }
                                for (MenuItem item : basicQuoteMenuItems) {
                                    switch (item.getIntExtra("page_id", 0)) {
                                        case 70:
                                            item.putExtra("show_default", defaultChartType == 0);
                                            break;
                                        case 2000:
                                            item.putExtra("show_default", defaultChartType == 1);
                                            break;
                                    }
                                }
                                for (MenuItem item : shHkMenuItems) {
                                    switch (item.getIntExtra("page_id", 0)) {
                                        case 75:
                                            item.putExtra("show_default", defaultChartType == 0);
                                            break;
                                        case 2000:
                                            item.putExtra("show_default", defaultChartType == 1);
                                            break;
                                    }
                                }
                                headerMenuAdapter.notifyDataSetChanged();
                                ((MainActivity) getActivity()).dismissPopup();
                            }

                        }, defaultChartType, false);
                        break;

                    case 0:
                    case 15:
                    case 72:
                    case 73:
                    case 84:
                    case 134:
                        subMenu.add(getString(R.string.main_menu_default_last_access));
                        subMenu.add(getString(R.string.main_menu_default_basic_quote));
                        subMenu.add(getString(R.string.main_menu_default_detailed_quote));
                        activity.showListPopupSimple(view, getString(R.string.main_menu_default_quote_sub), subMenu, this, defaultQuoteType, false);
                        break;
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Focus reaching the search edit by any route acts as a tap and enters search mode; losing
     * focus does nothing.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.getId() == R.id.edit_text_stock_search) {
            if (hasFocus) {
                stockSearchEdit.performClick();
            }
        }
    }

    /**
     * Shared by the default-quote popup (`list_view`) and the menu list. For the popup, position 0
     * applies last-access markers, 1 marks pages 84, 72 and 134 as default, and 2 marks pages 0,
     * 73 and 15. The list is then redrawn and the choice saved.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long viewId) {
        final MainActivity activity = (MainActivity) getActivity();
        switch (adapter.getId()) {
            case R.id.list_view:
                activity.dismissPopup();
                // The popup position becomes the new default quote type, the same value
                // `onRestoreState` reads back later.
                defaultQuoteType = position;
                switch (position) {
                    case 0:
                        applyLastAccessDefaults();
                        break;
                    case 1:
                        for (MenuItem item : shHkMenuItems) {
                            switch (item.getIntExtra("page_id", -1)) {
                                case 84:
                                case 72:
                                    item.putExtra("show_default", true);
                                    break;
                                case 0:
                                case 73:
                                    item.putExtra("show_default", false);
                                    break;
                            }
                        }

                        for (MenuItem item : quoteMenuItems) {
                            switch (item.getIntExtra("page_id", -1)) {
                                case 84:
                                    item.putExtra("show_default", true);
                                    break;
                                case 0:
                                    item.putExtra("show_default", false);
                                    break;
                            }
                        }

                        for (MenuItem item : basicQuoteMenuItems) {
                            switch (item.getIntExtra("page_id", -1)) {
                                case 134:
                                    item.putExtra("show_default", true);
                                    break;
                                case 15:
                                    item.putExtra("show_default", false);
                                    break;
                            }
                        }
                        break;
                    case 2:
                        for (MenuItem item : shHkMenuItems) {
                            switch (item.getIntExtra("page_id", -1)) {
                                case 84:
                                case 72:
                                    item.putExtra("show_default", false);
                                    break;
                                case 0:
                                case 73:
                                    item.putExtra("show_default", true);
                                    break;
                            }
                        }

                        for (MenuItem item : quoteMenuItems) {
                            switch (item.getIntExtra("page_id", -1)) {
                                case 84:
                                    item.putExtra("show_default", false);
                                    break;
                                case 0:
                                    item.putExtra("show_default", true);
                                    break;
                            }
                        }

                        for (MenuItem item : basicQuoteMenuItems) {
                            switch (item.getIntExtra("page_id", -1)) {
                                case 134:
                                    item.putExtra("show_default", false);
                                    break;
                                case 15:
                                    item.putExtra("show_default", true);
                                    break;
                            }
                        }
                        break;
                }
                headerMenuAdapter.notifyDataSetChanged();
                setting.putExtra("default_quote_type", defaultQuoteType);
                PreferenceStore.saveDefaultQuoteType(getActivity(), setting);
                break;
            case R.id.section_list_view_menu:
                // The list's adapter includes any header views, so the item is read from it at the
                // raw position; headers give non-`MenuItem` values, which are ignored.
                Object itemObject = adapter.getAdapter().getItem(position);
                if (itemObject instanceof MenuItem) {
                    MenuItem item = (MenuItem) itemObject;
                    // A dynamic ad row carries its content URL as the row view's tag, and an
                    // openable URL goes through `onMenuItemClick`. Otherwise the activity's popup
                    // setting decides. A non-openable value is URL-decoded (empty if decoding
                    // fails) and shown full screen. An openable one opens according to
                    // `getAdSlotUrlsType`: `EXTERNAL` through an ACTION_VIEW intent in a new task,
                    // `LANDING_CHROME` through the view helper, anything else full screen.
                    if (item.getBooleanExtra("is_dynamic_ad", false)) {
                        String dynamicAdDContentUrl = (String) view.getTag();
                        AppUtils.logMessage(logTag, "dynamicAdDContentUrl:" + dynamicAdDContentUrl);
                        if (dynamicAdDContentUrl != null && AppUtils.isOpenableUrl(dynamicAdDContentUrl)) {
                            onMenuItemClick(item);
                        } else if (activity.getOpenXPopupSetting() != null) {
                            if (!AppUtils.isOpenableUrl(activity.getOpenXPopupSetting())) {
                                String url = "";
                                try {
                                    url = URLDecoder.decode(
                                            activity.getOpenXPopupSetting(), "UTF-8");
                                } catch (
                                        UnsupportedEncodingException e) {

                                }
                                Bundle b = new Bundle();
                                b.putString("message", url);
                                activity.showFullScreen(
                                        52, b, R.id.container_landing);
                            } else {
                                if (activity.getAdSlotUrlsType().equals("EXTERNAL")) {
                                    Intent i = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(activity
                                                    .getOpenXPopupSetting()));
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(i);
                                } else if (activity.getAdSlotUrlsType().equals("LANDING_CHROME")) {
                                    final String url = activity
                                            .getOpenXPopupSetting();
                                    // The lambda shows the URL full screen and returns null, as
                                    // its functional type needs a return value.
                                    activity.getViewHelper().openUrl(
                                            activity,
                                            url,
                                            () -> {
                                                Bundle b = new Bundle();
                                                b.putString("message", url);
                                                activity.showFullScreen(
                                                        52,
                                                        b, R.id.container_landing);

                                                return null;
                                            });
                                } else {
                                    Bundle b = new Bundle();
                                    b.putString("message", activity.getOpenXPopupSetting());
                                    b.putBoolean("landscape_enabled",
                                            activity.isUseDefaultLayout());
                                    activity.showFullScreen(
                                            52, b, R.id.container_landing);
                                }
                            }
                        }
                    } else {
                        onMenuItemClick(item);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Maintains the live-video promotion header while the main menu ad is off. With a live video,
     * a non-zero language and `has_promotion`, it loads the background image, wires the schedule
     * toggle and root click, and sets the live icon. It then adds the header when the list has
     * none; otherwise it removes the header when the list has any. With the ad on, nothing runs.
     */
    public void updatePromotion() {
        Intent appVersion = ((MainActivity) requireActivity()).getAppVersion();
        if (!appVersion.getBooleanExtra("enable_main_menu_ad", false)) {
            if (videoPromotionView == null) {
                setupMainMenuAd();
            }
            final LiveVideo liveVideo = ((MainActivity) getActivity()).getLiveVideo();
            if (liveVideo != null && setting.getIntExtra("language", 0) != 0 && liveVideo.getBooleanExtra("has_promotion", false)) {
                final MenuAdapter.AdBannerHolder holder = (MenuAdapter.AdBannerHolder) videoPromotionView.getTag();
                // Language 2, also the default here, picks the `_tc` background, and any other
                // value picks the `_sc` one.
                ImageLoader.getInstance().loadImage(liveVideo.getStringExtra(setting.getIntExtra("language", 2) == 2 ? "promotion_background_tc"
                        : "promotion_background_sc"), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        // The image callback does nothing unless `isAdded()` is true.
                        if (MainMenuFragment.this.isAdded()) {
                            int widthPixels = holder.backgroundImage.getContext().getResources().getDisplayMetrics().widthPixels;
                            float tabletRatio = 0.6F;
                            // Without a bitmap, a gray placeholder fills a 16:9 area of the screen
                            // width: a 1080-pixel width gives 1080 / 16 × 9 = 607.5, rounded to
                            // 608 pixels. The title takes 60% of the width and of that height.
                            if (bitmap == null) {
                                ColorDrawable drawable = new ColorDrawable(Color.GRAY);
                                ViewGroup.LayoutParams layoutParams = holder.backgroundImage.getLayoutParams();
                                float width = widthPixels;
                                layoutParams.height = Math.round(width / 16.0F * 9.0F);
                                holder.backgroundImage.setImageDrawable(drawable);
                                holder.bannerContainer.getLayoutParams().height = holder.backgroundImage.getLayoutParams().height;
                                holder.titleView.getLayoutParams().width = Math.round(width * 0.6F);
                                holder.titleView.getLayoutParams().height = Math.round(holder.backgroundImage.getLayoutParams().height * 0.6F);
                            } else {
                                int bitmapWidth = bitmap.getWidth();
                                int bitmapHeight = bitmap.getHeight();
                                float width = widthPixels;
                                ViewGroup.LayoutParams layoutParams = holder.backgroundImage.getLayoutParams();
                                float height = bitmapHeight;
                                // With a bitmap, the height keeps the image's aspect ratio at
                                // screen width: a 720 by 405 image on a 1080-pixel screen gives
                                // 1080 / 720 × 405 = 607.5, rounded to 608. The live icon takes
                                // 0.25 × 0.95 of the width and 0.25 × 0.85 of that height. The
                                // title height is the bitmap's own height times 0.7, or 0.6 on
                                // tablets.
                                layoutParams.height = Math.round(1.0F * width / bitmapWidth * height);
                                holder.backgroundImage.setImageBitmap(bitmap);
                                holder.bannerContainer.getLayoutParams().height = holder.backgroundImage.getLayoutParams().height;
                                holder.liveIcon.getLayoutParams().width = Math.round(width * 0.25F * 0.95F);
                                holder.liveIcon.getLayoutParams().height = Math.round(holder.backgroundImage.getLayoutParams().height * 0.25F * 0.85F);
                                holder.liveIcon.invalidate();
                                holder.liveIcon.requestLayout();
                                holder.titleView.getLayoutParams().width = Math.round(width * 0.6F);
                                holder.titleView.getLayoutParams().height = Math.round(height
                                        * (!MainMenuFragment.this.getString(R.string.is_tablet).equalsIgnoreCase("true")
                                        ? 0.7F : tabletRatio));
                                holder.titleView.invalidate();
                                holder.titleView.requestLayout();
                            }
                            // Language 1 shows the `_sc` title and language 2 the `_tc` title;
                            // other values leave the title unchanged.
                            int language = setting.getIntExtra("language", 0);
                            if (language == 1) {
                                holder.titleView.setText(liveVideo.getStringExtra("promotion_title_sc"));
                                return;
                            }
                            if (language == 2) {
                                holder.titleView.setText(liveVideo.getStringExtra("promotion_title_tc"));
                                return;
                            }
                        }
                    }
                });
                // The toggle opens or closes the schedule container. The schedule page is loaded
                // only the first time it opens, while the WebView still has no URL.
                holder.expandCollapseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (holder.expandCollapseButton.isSelected()) {
                            holder.expandCollapseButton.setSelected(false);
                            holder.webContainer.setVisibility(View.GONE);
                            return;
                        }
                        holder.expandCollapseButton.setSelected(true);
                        holder.webContainer.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(holder.webView.getUrl())) {
                            holder.webView.loadUrl("http://feeds.quotes.example/web/liveschedule.aspx?platform=Android&resetHeight=1&lang="
                                    + AppConstants.LANGUAGE_CODES[setting.getIntExtra("language", 2)]);
                        }
                    }
                });
                holder.root.setOnClickListener(this);
                // The live icon shows only when the video is enabled and has a `_tc` promotion
                // title.
                holder.liveIcon.setVisibility(!liveVideo.getBooleanExtra("enable", false)
                        || TextUtils.isEmpty(liveVideo.getStringExtra("promotion_title_tc")) ? View.GONE : View.VISIBLE);
                // The header is added only when the list has no headers at all, with the adapter
                // detached around the change as in `setupMainMenuAd`.
                if (menuListView.getHeaderViewsCount() == 0) {
                    ListAdapter adapter = menuListView.getAdapter();
                    menuListView.setAdapter(null);
                    menuListView.addHeaderView(videoPromotionView);
                    menuListView.setAdapter(adapter);
                    return;
                }
            } else if (menuListView.getHeaderViewsCount() > 0) {
                ListAdapter adapter = menuListView.getAdapter();
                menuListView.setAdapter(null);
                menuListView.removeHeaderView(videoPromotionView);
                menuListView.setAdapter(adapter);
            }
        }
    }

    /**
     * Dispatches on the main flag of the originating request. Flag 492 replaces suggestions,
     * showing them on status 0 with a non-empty body and showing the no-result text otherwise.
     * Flag 340 stores a quota error on status 6 or the quota on status 0, leaving other statuses
     * alone. Flag 528 rebuilds recent stocks. A missing status reads as 5, which counts as failure
     * in the 492 branch.
     */
    @Override
    public void onResponse2(Response response) {
        Request request = response.getParcelableExtra("request");
        if (request.getMainFlags() == 492) {
            suggestionStocks.clear();
            if (response.getIntExtra("status", 5) == 0) {
                ArrayList<Stock> stocks = response.getParcelableArrayListExtra("body");
                if (stocks != null && !stocks.isEmpty()) {
                    noResultText.setVisibility(View.GONE);
                    stockSearchScroll.setVisibility(View.VISIBLE);
                    searchSuggestionLayout.setVisibility(View.VISIBLE);
                    suggestionStocks.addAll(stocks);
                    suggestionAdapter.setKeyword(searchText);
                    suggestionAdapter.setStocks(suggestionStocks);
                    suggestionList.setAdapter(suggestionAdapter);
                    suggestionAdapter.notifyDataSetChanged();
                } else {
                    noResultText.setVisibility(View.VISIBLE);
                    stockSearchScroll.setVisibility(View.GONE);
                    searchSuggestionLayout.setVisibility(View.GONE);
                }
            } else {
                noResultText.setVisibility(View.VISIBLE);
                stockSearchScroll.setVisibility(View.GONE);
                searchSuggestionLayout.setVisibility(View.GONE);

            }
        } else if (request.getMainFlags() == 340) {
            if (response.getIntExtra("status", 5) == 6) { // error
                tradingQuotaItem.putExtra("has_error", true);
                refreshShortcutHeader();
            } else if (response.getIntExtra("status", 5) == 0) { // success
                TradingQuota tradingQuota = response.getParcelableExtra("body");
                tradingQuotaItem.putExtra("menu_extra_object", tradingQuota);
                refreshShortcutHeader();
            }
        } else if (request.getMainFlags() == 528) {
            latestStocks.clear();
            ArrayList<Stock> recentStocks = response.getParcelableArrayListExtra("body");
            List<String> searchHistoryCodes = PortfolioManager.getInstance().getSearchHistory(setting);
            // A null body or an empty history leaves `latestStocks` empty and the recent adapter
            // untouched.
            if (recentStocks == null || searchHistoryCodes.isEmpty()) {
                return;
            }
            // codes that the server no longer returns are dropped from the history
            List<String> cleanup = new ArrayList<>();
            // Results follow history order and match `us_code` case-insensitively: history b, a, c
            // with server stocks for A and B gives [b, a] and puts c into `cleanup`.
            for (String code : searchHistoryCodes) {
                boolean found = false;
                for (Stock stock : recentStocks) {
                    if (stock.getStringExtra("us_code").equalsIgnoreCase(code)) {
                        latestStocks.add(stock);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    cleanup.add(code);
                }
            }
            if (!cleanup.isEmpty()) {
                PortfolioManager.getInstance().saveSearchHistory(requireActivity(), setting, cleanup);
            }
            latestStocksAdapter.setStocks(latestStocks);
            latestStocksList.setAdapter(latestStocksAdapter);
            latestStocksAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Open specified page
     *
     * @param targetPage
     */
    public void openPage(int targetPage) {
        // Before opening, the saved page stack is reset to page 62 alone, the rotate box flag is
        // turned off and `targetPage` is stored as last accessed, each saved at once. The listed
        // pages receive `is_from_home_page` true; any other page opens with a null bundle.
        ArrayList<Integer> pageStack = new ArrayList<Integer>();
        pageStack.add(62);
        setting.putExtra("page_stack", pageStack);
        PreferenceStore.savePageStack(getActivity(), setting);

        setting.putExtra("display_rotate_box", false);
        PreferenceStore.saveDisplayRotateBox(getActivity(), setting);

        setting.putExtra("last_access_page", targetPage);
        PreferenceStore.saveLastAccessPage(getActivity(), setting);

        Bundle bundle = null;

        switch (targetPage) {
            case 0:
            case 1:
            case 2:
            case 15:
            case 72:
            case 73:
            case 76:
            case 77:
            case 84:
            case 100:
            case 125:
            case 134:
                bundle = new Bundle();
                bundle.putBoolean("is_from_home_page", true);
                break;
        }

        ((MainActivity) getActivity()).openPageWithArgs(targetPage, bundle);
    }

    /**
     * Runs from the listener passed with the OK label of the logout confirmation.
     * `dynamicMenuApplied` is cleared so that the next `refreshMenuAds` compares against false;
     * then the activity logs out.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dynamicMenuApplied = false;
        ((MainActivity) requireActivity()).logout();

    }

    /**
     * Ordinals are stored by `resetSearch` and compared in `onBindViews`, so reordering the
     * constants changes the meaning of saved values.
     */
    private enum InputMode {
        NUMPAD,
        KEYBOARD
    }

    /**
     * Chooses which popular-stock list `loadMarketStocks` shows and which icon it highlights.
     */
    private enum MarketType {
        HK,
        CN,
        US
    }

    /**
     * Row view holder for the trading section, set as each row's tag in `onBindViews` after its
     * title, subtitle and icon are filled.
     */
    private static class TradeMenuHolder {

        TextView titleView;
        TextView subTitleView;
        ImageView iconView;

        TradeMenuHolder(View container) {
            titleView = (TextView) container.findViewById(R.id.text_view_title);
            subTitleView = (TextView) container.findViewById(R.id.text_view_sub_title);
            iconView = (ImageView) container.findViewById(R.id.image_view_icon);
        }

        void setIcon(int resourceId) {
            iconView.setImageResource(resourceId);
        }

        void setTitle(int resTitle, int resSubTitle) {
            titleView.setText(resTitle);
            subTitleView.setText(resSubTitle);
        }
    }

}
