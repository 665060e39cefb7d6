/*
 * Shows two stock quotes one above the other in a scrolling page, each with price and change, bid
 * and ask, seven quote rows, bid and ask queues, trade tickers and a dividend label, followed by
 * three web views that load once they are scrolled into view. Each panel keeps a confirmed code
 * (stock1Code, stock2Code) and a current code (stock1CodeCurrent, stock2CodeCurrent): onSelected
 * sets the current code and sends requests, and onResponse2 promotes it to confirmed only when a
 * snapshot with a non-empty description arrives, and otherwise rolls it back. onResume posts
 * delayed type 0 and 1 requests for both current codes, and onPause sends the 4/5 pair for them.
 * Responses with main flag 16 are routed by feed_message and streaming_response to the fill and
 * update methods, each of which writes only to the views of the panel index it is given.
 */
package com.valletro.mwinner.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.valletro.android.dm.model.DividendHistory;
import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.android.dm.model.TradingPlatform;
import com.valletro.android.dm.model.User;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.database.UBADatabase;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.DividendBalloonHelper;
import com.valletro.mwinner.util.IndicatorRequester;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.view.AskQueueView;
import com.valletro.mwinner.view.BidQueueView;
import com.valletro.mwinner.view.QuoteItemView;
import com.valletro.mwinner.view.TradeItemView2;
import com.daasuu.bl.BubbleLayout;
import com.skydoves.balloon.Balloon;

import app.dialog.input.StockSearchDialog;
import app.fragments.BaseDualPanelFragment;
import app.common.RequestHandler;
import popup.PopupHelper;
import stock.detail.view.PriceLabelViewHolder;
import stock.detail.view.StockDetailViewHolder;
import app.theme.ThemeResourceSets;
import trading.BottomBar;
import prefs.BrokerPrefs;
import app.usagelog.StockLogSender;

import java.util.ArrayList;
import java.util.List;

public class TeletextDualQuoteFragment extends BaseDualPanelFragment
        implements View.OnClickListener, StockSearchDialog.SelectionListener, AdapterView.OnItemClickListener {

    /**
     * URI scheme that shouldOverrideUrlLoading intercepts. Links with any other scheme are left
     * for the web view to load itself, and the scheme is compared case-insensitively.
     */
    private static final String ENDPOINT_VALE = "mwinner";

    /**
     * Query parameter whose value picks the in-app action for an intercepted link. It is matched
     * case-sensitively against the target constants in the switch.
     */
    private static final String TARGET_VALE = "target";

    /**
     * Page name appended to the base URL when tracking page views and web pages, and passed to
     * handleBidAskClick as the origin of trade actions.
     */
    private static final String FRAGMENT_ENDPOINT = "teletextdual";

    private static final String TARGET_CHART = "chart";

    private static final String TARGET_BLOCK_TRADE = "blocktrade";

    /**
     * Query parameter read by the ResetHeight target. Its value is taken as dp and converted to
     * pixels.
     */
    private static final String HEIGHT_VALE = "height";

    /**
     * Optional query parameter for the block trade target. It is copied into the setting only when
     * present.
     */
    private static final String TAB_VALE = "tab";

    private static final String INFO_BT = "info_bt";

    private static final String INFO_MF = "info_mf";

    /**
     * Prefix for the event reported in onItemClick. For example, platform id 5 yields the base URL
     * followed by "trade_5".
     */
    private static final String SUFFIX_EVENT_ID = "trade_";

    /**
     * Panel index of the upper quote. It indexes every two-element per-panel array, and in
     * onResponse2 it is also the default dual_quote_index.
     */
    private static final int STOCK_1 = 0;

    /**
     * Panel index of the lower quote. Several paths treat only this panel specially: the floating
     * symbol, the chart tap, the web view resets and the trading buy and sell text views.
     */
    private static final int STOCK_2 = 1;

    /**
     * Delay in milliseconds used by postRefresh and by the scroll that runs before the panel 2
     * input tooltip.
     */
    private static final int REFRESH_DELAY = 300;

    /**
     * Action codes passed to handleBidAskClick by the bid container, the ask container and the
     * trade-now layout in onClick.
     */
    private static final int ACTION_BID = 1;

    private static final int ACTION_ASK = 2;

    private static final int ACTION_TRADE_NOW = 3;

    private static final String TARGET_MONEYFLOW = "moneyflow";

    /**
     * Target value that resizes the web view's parent container to the height given in the link.
     */
    private static final String ENDPOINT_RESET_HEIGHT = "ResetHeight";

    /**
     * Root view of each panel. showBubblePopup reads its screen position and height, and onClick
     * scrolls to panel 1's top.
     */
    private View[] quoteViews = new View[2];

    private final StockDetailViewHolder[] quoteTopBars = new StockDetailViewHolder[2];

    private final PriceLabelViewHolder[] cnyDivHistoryLabels = new PriceLabelViewHolder[2];

    private TextView[] lastPriceViews = new TextView[2];

    private TextView[] bidPriceViews = new TextView[2];

    private TextView[] askPriceViews = new TextView[2];

    private TextView[] riseDropViews = new TextView[2];

    private ImageView[] priceArrowViews = new ImageView[2];

    private TextView[] auctionViews = new TextView[2];

    private ImageView[] bubblePopupButtons = new ImageView[2];

    private View[] emptyBubblePopupButtons = new View[2];

    private LinearLayout[] leftQuotePanels = new LinearLayout[2];

    private View[] quoteItemContainers = new View[2];

    /**
     * Seven label/value rows per panel, filled by updateQuote. Rows 5 and 6 hold volume and
     * turnover and are hidden in onCreateContentView when AppUtils says these are not visible.
     */
    private QuoteItemView[][] quoteItemViews = new QuoteItemView[2][7];

    private BidQueueView[] bidQueueViews = new BidQueueView[2];

    private AskQueueView[] askQueueViews = new AskQueueView[2];

    private TradeItemView2[] tradeItemViews = new TradeItemView2[2];

    /**
     * Flash overlays for each panel, split into last, bid and ask, each with an up and a down
     * view. onResponse2 starts one view of a pair and hides the other; which view counts as up
     * depends on AppUtils.colorSign.
     */
    private View[] lastUpFlashViews = new View[2];

    private View[] lastDownFlashViews = new View[2];

    private View[] bidUpFlashViews = new View[2];

    private View[] bidDownFlashViews = new View[2];

    private View[] askUpFlashViews = new View[2];

    private View[] askDownFlashViews = new View[2];

    /**
     * Confirmed code of panel 0. No code outside onResponse2 assigns it, so it stays 0 until the
     * first snapshot for a pending panel 0 code. onResponse2 turns 0 into 1 before any fallback,
     * and sets it to the new code once a snapshot with a description arrives.
     */
    private int stock1Code;

    /**
     * Confirmed code of panel 1. It is loaded from the setting "teletext_dual_qual_code" (default
     * 388), and onResponse2 writes it back to that setting whenever a new code is confirmed.
     */
    private int stock2Code;

    /**
     * Per-panel dividend history taken from the stock's "dividend_hisory" extra. onResponse2
     * compares the first entry's code with the snapshot code to decide whether a fresh dividend
     * request is needed.
     */
    private ArrayList<DividendHistory>[] dividendHistories = new ArrayList[2];

    private WebView webViewSubContent;

    private WebView webViewSubChart;

    private WebView webViewExtra;

    private View webViewContainer;

    private View webViewContainer2;

    private View webViewContainer3;

    private View progressBarWebView;

    private View progressBarWebView2;

    private View progressBarWebView3;

    /**
     * Once-only guards for the three web views in loadWebView. They are cleared in onRestoreState
     * and whenever panel 1 receives a new snapshot.
     */
    private boolean isWebLoaded1;

    private boolean isWebLoaded2;

    private boolean isWebLoaded3;

    /**
     * True when the setting "data_update_mode" is 1. It is re-read on every accepted response and
     * gates the row flashes, the ticker marking and the price flash overlays.
     */
    private boolean isRealtimeMode = true;

    private ImageView keypadShortcutButton;

    private ImageView keypadShortcutCover;

    private NestedScrollView scrollView;

    private LinearLayout contentContainer;

    private Setting setting;

    private User user;

    /**
     * Current code of panel 0. It differs from stock1Code while a typed code waits for its
     * snapshot, and it is -1 while panel 0 waits for input.
     */
    private int stock1CodeCurrent;

    /**
     * Current code of panel 1, with the same pending and -1 meaning as stock1CodeCurrent.
     */
    private int stock2CodeCurrent;

    private BottomBar bottomBar;

    private TextView[] tradeNowTexts = new TextView[2];

    private ImageView[] bidIcons = new ImageView[2];

    private ImageView[] askIcons = new ImageView[2];

    private TextView[] bidLabels = new TextView[2];

    private TextView[] askLabels = new TextView[2];

    private RelativeLayout[] bidContainers = new RelativeLayout[2];

    private RelativeLayout[] askContainers = new RelativeLayout[2];

    private RelativeLayout[] bidRelativeLayouts = new RelativeLayout[2];

    private RelativeLayout[] askRelativeLayouts = new RelativeLayout[2];

    private LinearLayout[] tradeNowLayouts = new LinearLayout[2];

    private TextView floatingSymbolView;

    private View scrollTopButton;

    /**
     * Code and description captured when the add-panel popup opens. The portfolio, price alert and
     * note buttons in the popup use these later, after the popup has been dismissed.
     */
    private int panelCode;

    private String panelDescription;

    private GestureDetector gestureDetector;

    /**
     * Listener passed with most outgoing requests. The no-argument constructor leaves it null, and
     * the dividend requests in onResponse2 pass this fragment instead.
     */
    private final RequestHandler responseListener;

    private IndicatorRequester indicatorRequester;

    private Dialog suspenseDialog;

    /**
     * Allows one suspension dialog. It is set true on restore and on each confirmed snapshot, and
     * cleared after the dialog is shown or on any main flag 16 response that is not
     * streaming_response 3.
     */
    private boolean checkSuspense;

    private PopupWindow popupWindow;

    /**
     * Latest full snapshot per panel. Only a feed_message 1, streaming_response 3 response
     * replaces an entry; partial updates and the dividend responses only change extras on the
     * stored object or draw from the response stock directly.
     */
    private Stock[] stocks = new Stock[2];

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            // A URL of about:blank is what onSelected loads to clear the web views when panel 1
            // changes. Skipping it keeps the progress bars that onSelected made visible until a
            // real page finishes.
            super.onPageFinished(view, url);
            if (!url.equals("about:blank")) {
                AppUtils.logDebug(logTag, "finished loading ... " + url);
                AppUtils.trackWebPage((MainActivity) getActivity(), setting.getIntExtra("language", 0),
                        FRAGMENT_ENDPOINT, url);

                // The same client serves all three web views, so the finished view is matched by
                // identity to hide its own progress bar.
                if (view == webViewSubContent) {
                    progressBarWebView.setVisibility(View.GONE);
                } else if (view == webViewSubChart) {
                    progressBarWebView2.setVisibility(View.GONE);
                } else if (view == webViewExtra) {
                    progressBarWebView3.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppUtils.logDebug(logTag, "shouldOverrideUrlLoading: " + url);
            // While the fragment is leaving or not attached, every link is consumed and nothing
            // else happens, so no activity call runs without a host.
            if (isRemoving() || !isAdded()) {
                return true;
            } else {
                Uri uri = Uri.parse(url);

                // Returning false lets the web view load ordinary links itself. Only the app
                // scheme reaches the switch, and every such link returns true, including targets
                // the switch does not list.
                if (!ENDPOINT_VALE.equalsIgnoreCase(uri.getScheme())) {
                    return false;
                }

                String target = uri.getQueryParameter(TARGET_VALE);

                switch (target) {
                    case ENDPOINT_RESET_HEIGHT: {
                        // Resizes the container around the web view to the page's height. For
                        // example, height=200 on a display with density 2.0 becomes 400 pixels.
                        // invalidate and requestLayout make the new height take effect.
                        int height = AppUtils.parseIntSafe(
                                uri.getQueryParameter(HEIGHT_VALE)
                        );
                        ViewGroup parent = (ViewGroup) view.getParent();
                        parent.getLayoutParams().height =
                                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                        height, getResources().getDisplayMetrics());
                        parent.invalidate();
                        parent.requestLayout();
                        break;
                    }

                    case TARGET_CHART:
                        // Opens the chart for panel 1's stock; openTradingChart does nothing while
                        // that stock is null.
                        openTradingChart();
                        break;
                    case TARGET_MONEYFLOW: {
                        // The money flow tab is reset to 0 before page 111 opens, so the page
                        // opens on its first tab.
                        setting.putExtra("money_flow_tab", 0);
                        ((MainActivity) getActivity()).openPage(111);
                        break;
                    }
                    case TARGET_BLOCK_TRADE: {
                        // Without a tab parameter, the previously stored "block_trade_tab" value
                        // is left as it is.
                        String tabVale = uri.getQueryParameter(TAB_VALE);
                        if (tabVale != null) {
                            setting.putExtra("block_trade_tab", tabVale);
                        }
                        ((MainActivity) getActivity()).openPage(112);
                        break;
                    }

                    case INFO_BT:
                        // The dialog is kept in progressDialog, and this fragment's onClick is its
                        // button listener, so the confirm and cancel cases in onClick can dismiss
                        // it.
                        progressDialog = AppUtils.createInfoDialog(
                                getActivity(),
                                getString(R.string.block_trade_info_title),
                                AppUtils.InfoDialogType.BLOCK_TRADE,
                                getString(R.string.block_trade_info_desc),
                                null,
                                TeletextDualQuoteFragment.this::onClick
                        );
                        progressDialog.show();
                        break;
                    case INFO_MF:
                        progressDialog = AppUtils.createInfoDialog(
                                getActivity(),
                                getString(R.string.money_flow_info_title),
                                AppUtils.InfoDialogType.MONEY_INFO,
                                getString(R.string.money_flow_info_desc),
                                null,
                                TeletextDualQuoteFragment.this::onClick
                        );
                        progressDialog.show();
                        break;
                }
                return true;
            }
        }
    };

    private Handler refreshHandler = new Handler();

    /**
     * Retries both refreshes unless isAdded() fails or isDetached() holds.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable can fire after the fragment has left, because onResponse2 schedules it
            // 5000 ms ahead.
            if (!isAdded() || isDetached()) {
                return;
            }

            // Each refresh is posted again with the current codes as they are when the runnable
            // fires, not as they were when it was scheduled.
            postRefresh(stock1CodeCurrent);
            postRefresh(stock2CodeCurrent);
        }
    };

    /**
     * Refreshes both panels when the reconnect action arrives. It is registered in onResume and removed
     * in onPause.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions delivered to this receiver are ignored.
            if (intent.getAction().equals("action_network_reconnected")) {
                postRefresh(stock1CodeCurrent);
                postRefresh(stock2CodeCurrent);
            }
        }
    };

    public TeletextDualQuoteFragment() {
        // Delegates with a null request handler, so requests sent with responseListener then carry
        // no listener.
        this(null);
    }

    public TeletextDualQuoteFragment(RequestHandler requestHandler) {
        responseListener = requestHandler;
    }

    private void fillAskQueue(int panelIndex, Stock stock) {
        if (stock == null) {
            return;
        }

        // The row count comes from the queue view. For each row the new share and order texts are
        // compared with the displayed ones before setRow overwrites them, so the comparison sees
        // the old values.
        int length = askQueueViews[panelIndex].getMaxLine();
        float[] sharesQueue = stock.getFloatArrayExtra("ask_shares_queue");
        int[] orderQueue = stock.getIntArrayExtra("ask_order_queue");

        // When either array is missing, every row keeps its previous text.
        if (sharesQueue == null || orderQueue == null) {
            return;
        }

        for (int i = 0; i < length; i++) {
            String[] data = askQueueViews[panelIndex].getRow(i);

            String shareQueueValue = AppUtils.formatQueueShares(sharesQueue[i], 1);
            String orderQueueValue = AppUtils.formatOrderCount(orderQueue[i], 0);

            if (isRealtimeMode) {
                // In realtime mode a row flashes when either column changes, compared
                // case-insensitively. For example, shares text changing while the order count
                // stays the same still flashes that row.
                if (!data[0].equalsIgnoreCase(shareQueueValue)
                        || !data[1].equalsIgnoreCase(orderQueueValue)) {
                    askQueueViews[panelIndex].flashRow(i, true);
                }
            }

            askQueueViews[panelIndex].setRow(i, new String[]{shareQueueValue, orderQueueValue});
        }
    }

    private void fillBidQueue(int panelIndex, Stock stock) {
        if (stock == null) {
            return;
        }

        // Mirrors fillAskQueue for the bid side, reading the "bid_shares_queue" and
        // "bid_order_queue" extras.
        int length = bidQueueViews[panelIndex].getMaxLine();
        float[] sharesQueue = stock.getFloatArrayExtra("bid_shares_queue");
        int[] orderQueue = stock.getIntArrayExtra("bid_order_queue");

        if (sharesQueue == null || orderQueue == null) {
            return;
        }

        for (int i = 0; i < length; i++) {
            String[] data = bidQueueViews[panelIndex].getRow(i);

            String shareQueueValue = AppUtils.formatQueueShares(sharesQueue[i], 1);
            String orderQueueValue = AppUtils.formatOrderCount(orderQueue[i], 0);

            if (isRealtimeMode) {
                if (!data[0].equalsIgnoreCase(shareQueueValue)
                        || !data[1].equalsIgnoreCase(orderQueueValue)) {
                    bidQueueViews[panelIndex].flashRow(i, true);
                }
            }
            bidQueueViews[panelIndex].setRow(i, new String[]{shareQueueValue, orderQueueValue});
        }
    }

    private void updateDividendHistory(int panelIndex, Stock stock) {
        if (stock == null) {
            return;
        }
        // The extra is read with the same key spelling that onResponse2 writes. A null list is
        // stored as is, and the dividend header click then falls back to the stock's own code.
        ArrayList<DividendHistory> list = stock.getParcelableArrayListExtra("dividend_hisory");
        dividendHistories[panelIndex] = list;
        // The header is redrawn from the stock's extras, such as the "dividend_hisory_header" that
        // onResponse2 sets.
        cnyDivHistoryLabels[panelIndex].updateDividendHeader(stock);
    }

    private void updateQuote(int panelIndex, Stock stock) {
        if (stock == null) {
            return;
        }

        boolean isNan;
        boolean isIpoPricing;
        String value;
        String percentage;
        String complete;

        MainActivity activity = (MainActivity) getActivity();

        // The second argument is the inverse of hasPanelMode().
        quoteTopBars[panelIndex].bindStockDetail(stock, !hasPanelMode());

        // last price label
        lastPriceViews[panelIndex].setText(Html.fromHtml(AppUtils.formatStockValue(stock, "last", -1, false, AppConstants.priceFormatMode)));
        // Only panel 1's symbol is copied into the floating label, which the scroll listener shows
        // once the content container has scrolled out of view.
        if (panelIndex == STOCK_2) {
            floatingSymbolView.setText(quoteTopBars[panelIndex].getInput().getText());
        }

        // chg % label
        isNan = Float.isNaN(stock.getFloatExtra("change", 0.F));
        // A NaN change is shown as the nan string when the stock has an IPO offer price, and as
        // fixed zero text otherwise.
        isIpoPricing = isNan && stock.hasExtra("ipo_offer_price");

        if (isNan) {
            if (isIpoPricing) {
                value = getString(R.string.nan);
            } else {
                value = "0.000";
            }
        } else {
            value = AppUtils.formatStockChange(stock, "change", -1, false, true, false, false, false, AppConstants.priceFormatMode);
        }

        if (isNan) {
            if (isIpoPricing) {
                percentage = getString(R.string.nan);
            } else {
                percentage = "0.00%";
            }
        } else {
            percentage = AppUtils.formatStockChange(stock, "pct_change", 3, false, true, false, false, true, AppConstants.priceFormatMode);
        }

        // For example, a NaN change without an IPO price gives value "0.000" and percentage
        // "0.00%", so the label reads "0.000 (0.00%)".
        complete = String.format("%s (%s)", value, percentage);

        riseDropViews[panelIndex].setText(complete);

        // Posted so the fit runs after the new text is laid out. It is skipped when isAdded() fails or
        // isRemoving() holds.
        riseDropViews[panelIndex].post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isAdded() || isRemoving()) {
                        return;
                    }

                    AppUtils.fitTextSize(riseDropViews[panelIndex], getResources().getDimensionPixelSize(R.dimen.teletext_change_text_size));
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        });

        // bid/ask
        bidPriceViews[panelIndex].setText(Html.fromHtml(AppUtils.formatStockValue(stock, "bid", -1, false, AppConstants.priceFormatMode)));
        askPriceViews[panelIndex].setText(Html.fromHtml(AppUtils.formatStockValue(stock, "ask", -1, false, AppConstants.priceFormatMode)));

        // Sets the colour of the last price and the change label and picks the arrow icon, both
        // from the sign of "change".
        updatePriceArrow(panelIndex, stock);

        // The quote type defaults to 1. Only types 1, 3, 10 and 12 write the seven rows; for any
        // other type the rows keep whatever the previous stock left in them.
        int quoteType = stock.getIntExtra("quote_type", 1);

        switch (quoteType) {
            case 1:
            case 3:
            case 10:
            case 12:
                quoteItemViews[panelIndex][0].setTextLeft(getString(R.string.quote_high));
                quoteItemViews[panelIndex][0].setTextRight(AppUtils.formatStockValue(stock, "high", -1, false, AppConstants.priceFormatMode));
                quoteItemViews[panelIndex][1].setTextLeft(getString(R.string.quote_low));
                quoteItemViews[panelIndex][1].setTextRight(AppUtils.formatStockValue(stock, "low", -1, false, AppConstants.priceFormatMode));
                quoteItemViews[panelIndex][2].setTextLeft(getString(R.string.open));
                quoteItemViews[panelIndex][2].setTextRight(AppUtils.formatStockValue(stock, "open", -1, false, AppConstants.priceFormatMode));
                // Row 3 shows the IPO listing price when an offer price exists, and the previous
                // close otherwise. An offer price of exactly 0 is shown as the nan string.
                if (stock.hasExtra("ipo_offer_price")) {
                    quoteItemViews[panelIndex][3].setTextLeft(R.string.quote_ipo_listing_price);
                    float ipoOfferPrice = stock.getFloatExtra("ipo_offer_price", 0.F);
                    quoteItemViews[panelIndex][3].setTextRight(Float.compare(ipoOfferPrice, 0.F) == 0
                            ? getString(R.string.nan)
                            : AppUtils.formatPrice(ipoOfferPrice, 1, true, -1));
                } else {
                    quoteItemViews[panelIndex][3].setTextLeft(R.string.pre_cls);
                    float prevClose = stock.getFloatExtra("prev_close", 0.F);
                    quoteItemViews[panelIndex][3].setTextRight(AppUtils.formatStockValue(stock, "prev_close", -1, false, AppConstants.priceFormatMode));
                }
                quoteItemViews[panelIndex][4].setTextLeft(getString(R.string.quote_avg_price));
                quoteItemViews[panelIndex][4].setTextRight(AppUtils.formatStockValue(stock, "avg_price", -1, false, AppConstants.priceFormatMode));
                quoteItemViews[panelIndex][5].setTextLeft(getString(R.string.vol));
                // Volume and turnover are read as longs, defaulting to 0, and formatted with the
                // activity for its resources.
                quoteItemViews[panelIndex][5].setTextRight(AppUtils.formatVolume(stock.getLongExtra("volume", 0L), true, 2, getActivity()));
                quoteItemViews[panelIndex][6].setTextLeft(getString(R.string.turn));
                quoteItemViews[panelIndex][6].setTextRight(AppUtils.formatVolume(stock.getLongExtra("turnover", 0L), true, 2, getActivity()));
                break;
            default:
                break;
        }

    }

    private void fillTradeTickers(int panelIndex, Stock stock) {
        AppUtils.logDebug(logTag, "[fillTransactionQueue] index: " + panelIndex + " , isStockNull=" + (stock == null));
        if (stock == null) {
            return;
        }

        final int length = tradeItemViews[panelIndex].getMaxLine();
        List<Integer> times = stock.getIntegerListExtra("trade_ticker_time");
        List<String> quantities = stock.getStringListExtra("trade_ticker_quantity");
        List<Float> prices = stock.getFloatListExtra("trade_ticker_price");
        List<String> types = stock.getStringListExtra("trade_ticker_type");
        List<String> seconds = stock.getStringListExtra("trade_ticker_second");

        // The record count comes from the time list alone, and the other lists are indexed by the
        // same position. With 10 lines and 3 records, rows 0 to 2 are filled and rows 3 to 9 are
        // cleared with null.
        int recordCount = times == null ? 0 : times.size();

        for (int i = 0; i < length; i++) {
            if (i < recordCount) {
                tradeItemViews[panelIndex].setRow(i, new String[]{
                        AppUtils.formatNumber(times.get(i), 4, false, 0, true, 0.0, 0.0, ""),
                        quantities.get(i),
                        AppUtils.formatNumber(prices.get(i), 1, true, -1, true, 0.0, 0.0, ""),
                        types.get(i),
                        seconds.get(i),
                });
            } else {
                tradeItemViews[panelIndex].setRow(i, null);
            }
        }

        // Runs only in realtime mode and only when row 0's third column is non-empty after the
        // fill above.
        if (isRealtimeMode && tradeItemViews[panelIndex].getRowValues(0)[2].length() > 0) {
            if (prices != null && prices.size() >= 2) {
                // The first two prices are compared and the sign is flipped when colorSign is not
                // 1. For example, prices 10.0 then 9.8 with colorSign 1 give -0.2, so
                // setRowChecked(1, true) runs; equal prices select 0.
                float value = (prices.get(1) - prices.get(0)) * (AppUtils.colorSign == 1 ? 1 : -1);
                if (value > 0) {
                    tradeItemViews[panelIndex].setRowChecked(2, true);
                } else if (value < 0) {
                    tradeItemViews[panelIndex].setRowChecked(1, true);
                } else {
                    tradeItemViews[panelIndex].setRowChecked(0, true);
                }
            }
        }
    }

    private boolean isViewInHitRect(View view) {
        // getLocalVisibleRect overwrites the rectangle and returns whether any part of the view is
        // visible, so that returned flag is the result.
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);
        return view.getLocalVisibleRect(scrollBounds);
    }

    private void showBubblePopup(int panelIndex) {
        if (!isAdded() || isRemoving()) {
            return;
        }

        // Both screen positions are taken so the button's y can be expressed relative to its
        // panel's top.
        int[] panelButtonLocation = new int[2];
        bubblePopupButtons[panelIndex].getLocationOnScreen(panelButtonLocation);
        int[] locationOnScreen = new int[2];
        quoteViews[panelIndex].getLocationOnScreen(locationOnScreen);

        // Panel 0 adds 10 dp and passes its own height. Panel 1 adds panel 0's height and passes
        // the content container's height. For example, button y 900, panel 1 top 700 and panel 0
        // height 650 give 850.
        if (panelIndex == 0) {
            getPanel(panelIndex).adjustPositionTeletext(panelButtonLocation[0],
                    panelButtonLocation[1] - locationOnScreen[1]
                            + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            10.0F, getResources().getDisplayMetrics()), quoteViews[panelIndex].getId(),
                    quoteViews[panelIndex].getHeight(), 0);
        } else {
            getPanel(panelIndex).adjustPositionTeletext(panelButtonLocation[0],
                    panelButtonLocation[1] - locationOnScreen[1]
                            + quoteViews[0].getHeight(), quoteViews[panelIndex].getId(),
                    contentContainer.getHeight(), 0);
        }
    }

    /**
     * Sends request types 0 and 1 for the given code. Nothing is sent without getActivity() or when isAdded()
     * fails.
     */
    private void requestStockDetails(int code) {
        if (getActivity() != null && isAdded()) {
            Request request;
            // Both requests carry the same code. The responses are matched back to a panel by code
            // in handles and onResponse2, not by request type.
            request = getRequest(0);
            request.putExtra("code", code);
            ((MainActivity) getActivity()).sendRequest(request, responseListener);
            request = getRequest(1);
            request.putExtra("code", code);
            ((MainActivity) getActivity()).sendRequest(request, responseListener);
        }
    }

    @Override
    protected void onDataRefresh() {
        // Only the quote header and flags are redrawn here; the queues and tickers wait for
        // streaming responses. When the fragment is not resumed, only the base class refresh runs.
        if (isResumed()) {
            // completeDataWithBinaryData runs before the draw calls so that they read the
            // completed stock.
            completeDataWithBinaryData(stocks[STOCK_1], true);
            updateStockFlags(STOCK_1, stocks[STOCK_1]);
            updateQuote(STOCK_1, stocks[STOCK_1]);
            completeDataWithBinaryData(stocks[STOCK_2], true);
            updateStockFlags(STOCK_2, stocks[STOCK_2]);
            updateQuote(STOCK_2, stocks[STOCK_2]);
        }
        super.onDataRefresh();
    }

    @Override
    protected Request createRequest(int type) {
        // Every request carries the language. Types that share a main flag differ only in extras,
        // and an unlisted type returns null.
        Request request = new Request();
        request.putExtra("language", setting.getIntExtra("language", 0));
        switch (type) {
            // Types 0 and 6 build identical requests with feed_message 1, which onResponse2
            // handles by streaming_response. ten_depth is false when there is no user or the user
            // lacks the flag.
            case 0:
            case 6:
                request.addMainAndModeFlags(16, 0);
                request.putExtra("quality", 3);
                request.putExtra("ten_depth", user != null && user.getBooleanExtra("ten_depth", false));
                request.putExtra("feed_message", 1);
                return request;
            // Types 1 and 7 are identical and use feed_message 3, which onResponse2 sends to
            // fillTradeTickers.
            case 1:
            case 7:
                request.addMainAndModeFlags(16, 0);
                request.putExtra("quality", 3);
                request.putExtra("ten_depth", user != null && user.getBooleanExtra("ten_depth", false));
                request.putExtra("feed_message", 3);
                return request;
            // Types 3 and 10 differ only in dual_quote_index, 0 or 1. onResponse2 reads it back
            // from the echoed request to pick the panel that receives the dividend data.
            case 3:
                request.addMainFlags(352);
                request.putExtra("quality", 0);
                request.putExtra("dual_quote_index", 0);
                return request;
            // Types 4 and 5 match 0 and 1 but with feed_message 5 and 7. They are sent for codes a
            // panel no longer shows and for both current codes in onPause.
            case 4:
                request.addMainAndModeFlags(16, 0);
                request.putExtra("quality", 3);
                request.putExtra("ten_depth", user != null && user.getBooleanExtra("ten_depth", false));
                request.putExtra("feed_message", 5);
                return request;
            case 5:
                request.addMainAndModeFlags(16, 0);
                request.putExtra("quality", 3);
                request.putExtra("ten_depth", user != null && user.getBooleanExtra("ten_depth", false));
                request.putExtra("feed_message", 7);
                return request;
            case 8:
                request.addMainFlags(300);
                return request;
            case 9:
                request.addMainFlags(332);
                MainActivity activity = (MainActivity) getActivity();
                // When logged out the member id is the literal text "null", not a null value.
                request.putExtra("member_id", activity.isLoggedIn()
                        ? activity.getCurrentUser().getStringExtra("member_id")
                        : "null");
                request.putExtra("quality", 0);
                return request;
            case 10:
                request.addMainFlags(352);
                request.putExtra("quality", 0);
                request.putExtra("dual_quote_index", 1);
                return request;
        }

        return null;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        // Both panels use the same child ids inside their own layouts, so the loop looks each view
        // up from its panel root and stores it at the panel's index.
        View view = inflater.inflate(R.layout.fragment_teletext_dual_quote,
                container, false);
        keypadShortcutButton = view.findViewById(R.id.image_view_keypad_shortcut);
        keypadShortcutCover = view.findViewById(R.id.image_view_keypad_shortcut_cover);

        int[] panelResIds = {R.id.dual_quote_1, R.id.dual_quote_2};
        for (int panelIndex = 0; panelIndex < 2; panelIndex++) {
            View panel = view.findViewById(panelResIds[panelIndex]);
            bubblePopupButtons[panelIndex] = panel.findViewById(R.id.image_view_bubble_popup_button);
            emptyBubblePopupButtons[panelIndex] = panel.findViewById(R.id.view_empty_bubble_popup_button);
            auctionViews[panelIndex] = panel.findViewById(R.id.text_view_auction);
            leftQuotePanels[panelIndex] = panel.findViewById(R.id.layout_left_quote_panel);
            quoteItemContainers[panelIndex] = panel.findViewById(R.id.layout_quote_item_container);
            quoteViews[panelIndex] = panel;
            quoteTopBars[panelIndex] = new StockDetailViewHolder(panel.findViewById(R.id.layout_quote_top_bar));

            cnyDivHistoryLabels[panelIndex] = new PriceLabelViewHolder(panel.findViewById(R.id.layout_quote_cny_div_history_label));
            lastUpFlashViews[panelIndex] = panel.findViewById(R.id.view_last_data_flash_green);
            lastDownFlashViews[panelIndex] = panel.findViewById(R.id.view_last_data_flash_red);
            bidUpFlashViews[panelIndex] = panel.findViewById(R.id.view_bid_data_flash_green);
            bidDownFlashViews[panelIndex] = panel.findViewById(R.id.view_bid_data_flash_red);
            askUpFlashViews[panelIndex] = panel.findViewById(R.id.view_ask_data_flash_green);
            askDownFlashViews[panelIndex] = panel.findViewById(R.id.view_ask_data_flash_red);
            lastPriceViews[panelIndex] = panel.findViewById(R.id.text_view_last_price);
            riseDropViews[panelIndex] = panel.findViewById(R.id.text_view_rise_drop);
            bidPriceViews[panelIndex] = panel.findViewById(R.id.text_view_bid_price);
            askPriceViews[panelIndex] = panel.findViewById(R.id.text_view_ask_price);
            priceArrowViews[panelIndex] = panel.findViewById(R.id.image_view_price_arrow);

            int[] quoteItemResIds = {R.id.quote_item_101, R.id.quote_item_102, R.id.quote_item_103, R.id.quote_item_104, R.id.quote_item_105, R.id.quote_item_106, R.id.quote_item_107};

            for (int i = 0; i < 7; i++) {
                quoteItemViews[panelIndex][i] = panel.findViewById(quoteItemResIds[i]);
                quoteItemViews[panelIndex][i].setTextColorLeft(getResources().getColor(ThemeResourceSets.grayDataPalette[AppUtils.marketType]));
                quoteItemViews[panelIndex][i].setTextColorRight(getResources().getColor(ThemeResourceSets.quoteValueTextColors[AppUtils.marketType]));

                // Rows 5 and 6 (volume and turnover) are hidden for both panels when AppUtils
                // reports them as not visible.
                if (!AppUtils.isVolumeTurnoverVisible(getActivity()) && (i == 5 || i == 6)) {
                    quoteItemViews[panelIndex][i].setVisibility(View.GONE);
                }
            }
            bidQueueViews[panelIndex] = panel.findViewById(R.id.quote_item_bid);
            askQueueViews[panelIndex] = panel.findViewById(R.id.quote_item_ask);
            tradeItemViews[panelIndex] = panel.findViewById(R.id.quote_item_record);

            TextView bid_text = (TextView) panel.findViewById(R.id.text_view_bid_text);
            TextView ask_test = (TextView) panel.findViewById(R.id.text_view_ask_text);
            // With the fade-out flag set, the bid and ask hint texts fade over 2000 ms; otherwise
            // they are hidden at once.
            if (setting.getBooleanExtra("teletext_fade_out", false)) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_100_to_0);
                animation.setDuration(2000);
                bid_text.startAnimation(animation);
                ask_test.startAnimation(animation);
            } else {
                bid_text.setVisibility(View.GONE);
                ask_test.setVisibility(View.GONE);
            }

            tradeNowLayouts[panelIndex] = panel.findViewById(R.id.linear_layout_trade_now);
            tradeNowTexts[panelIndex] = panel.findViewById(R.id.text_view_trade_now);
            bidIcons[panelIndex] = panel.findViewById(R.id.image_view_bid);
            askIcons[panelIndex] = panel.findViewById(R.id.image_view_ask);
            bidLabels[panelIndex] = panel.findViewById(R.id.text_view_bid_label);
            askLabels[panelIndex] = panel.findViewById(R.id.text_view_ask_label);
            bidContainers[panelIndex] = panel.findViewById(R.id.layout_bid_container);
            askContainers[panelIndex] = panel.findViewById(R.id.layout_ask_container);
            bidRelativeLayouts[panelIndex] = panel.findViewById(R.id.relative_layout_bid);
            askRelativeLayouts[panelIndex] = panel.findViewById(R.id.relative_layout_ask);
        }

        // The flag is cleared after both panels are built, so the fade plays only on the first
        // view creation after it is set.
        setting.putExtra("teletext_fade_out", false);

        scrollView = view.findViewById(R.id.scroll_view);
        webViewContainer = view.findViewById(R.id.layout_webview_container);
        progressBarWebView = view.findViewById(R.id.progress_bar_webview);
        webViewSubContent = view.findViewById(R.id.web_view_sub_content);

        webViewContainer2 = view.findViewById(R.id.layout_webview_container_2);
        progressBarWebView2 = view.findViewById(R.id.progress_bar_webview_2);
        webViewSubChart = view.findViewById(R.id.web_view_sub_chart);

        webViewContainer3 = view.findViewById(R.id.layout_webview_container_3);
        progressBarWebView3 = view.findViewById(R.id.progress_bar_webview_3);
        webViewExtra = view.findViewById(R.id.web_view_extra);

        contentContainer = view.findViewById(R.id.layout_content_contaienr);
        // Posted so the scroll view has been measured. The container then fills exactly one scroll
        // view height, which the scroll listener tests to choose between the scroll button and the
        // floating symbol.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                contentContainer.getLayoutParams().height = scrollView.getHeight();
            }
        });

        floatingSymbolView = view.findViewById(R.id.text_view_floating_symbol);
        scrollTopButton = view.findViewById(R.id.image_view_scroll_top_button);

        View dualQuotePanel1 = view.findViewById(R.id.bubble_popup_1);
        View dualQuotePanel2 = view.findViewById(R.id.bubble_popup_2);
        // The two bubble popup layouts are handed to the base class together with the buttons that
        // toggle them; getPanel(index) in onClick and showBubblePopup refers to these.
        initPanels(dualQuotePanel1, dualQuotePanel2, bubblePopupButtons[0], bubblePopupButtons[1]);

        return view;
    }

    @Override
    protected void onViewCreated(View contentView) {
        // Built after the content view exists. onEventClick, the scroll listener and
        // bottomBar.refresh depend on this field.
        bottomBar = BottomBar.create(true, contentView, this);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        // The setting and user are loaded before super.onRestoreState, and the web guards are
        // cleared after it.
        indicatorRequester = new IndicatorRequester(getViewLifecycleOwner(), this);
        checkSuspense = true;

        setting = ((MainActivity) getActivity()).getSetting();
        user = ((MainActivity) getActivity()).getCurrentUser();
        isRealtimeMode = setting.getIntExtra("data_update_mode", 1) == 1;
        // Panel 0 starts from the portfolio's default HK code. replaceAll treats ".HK" as a regex
        // whose dot matches any character, so "00005.HK" becomes "00005" and parses to 5.
        stock1CodeCurrent = AppUtils.parseIntSafe(PortfolioManager.getInstance().getDefaultCodeFor(getContext(), StockCodes.Market.HK).replaceAll(".HK", ""));
        // Panel 1 starts from its saved code, default 388, and its current code starts equal to
        // it.
        stock2Code = setting.getIntExtra("teletext_dual_qual_code", 388);
        stock2CodeCurrent = stock2Code;

        super.onRestoreState(savedInstanceState);

        isWebLoaded3 = false;
        isWebLoaded2 = false;
        isWebLoaded1 = false;
    }

    @Override
    public void onEventClick(int action, View viewCurrent) {
        switch (action) {
            // Event 33 is forwarded to the base class as event 22.
            case 33:
                super.onReceiveEvent(22);
                break;

            case 68:
                // Event 68 redraws both trade-now buttons and the bottom bar.
                for (int index = 0; index < 2; index++) {
                    updateTradeNowButton(index);
                }
                bottomBar.refresh();
                break;

            default:
                super.onEventClick(action, viewCurrent);
        }
    }

    @Override
    protected void onBindViews(View contentView) {
        quoteTopBars[STOCK_1].setOnClickListener(this);
        quoteTopBars[STOCK_2].setOnClickListener(this);

        cnyDivHistoryLabels[STOCK_1].setOnClickListener(this);
        cnyDivHistoryLabels[STOCK_2].setOnClickListener(this);

        // Redraws any snapshot kept from earlier, such as after the view is recreated, in the same
        // order onResponse2 uses for a fresh snapshot.
        if (stocks[STOCK_1] != null) {
            updateDividendHistory(STOCK_1, stocks[STOCK_1]);
            updateStockFlags(STOCK_1, stocks[STOCK_1]);
            updateQuote(STOCK_1, stocks[STOCK_1]);
            fillBidQueue(STOCK_1, stocks[STOCK_1]);
            fillAskQueue(STOCK_1, stocks[STOCK_1]);
            fillTradeTickers(STOCK_1, stocks[STOCK_1]);
        }

        if (stocks[STOCK_2] != null) {
            updateDividendHistory(STOCK_2, stocks[STOCK_2]);
            updateStockFlags(STOCK_2, stocks[STOCK_2]);
            updateQuote(STOCK_2, stocks[STOCK_2]);
            fillBidQueue(STOCK_2, stocks[STOCK_2]);
            fillAskQueue(STOCK_2, stocks[STOCK_2]);
            fillTradeTickers(STOCK_2, stocks[STOCK_2]);
        }

        // Shows the keypad shortcut and its cover when the setting allows it (default on).
        // onResume may hide the cover again if it ran within the last day.
        if (setting.getBooleanExtra("is_show_keypad_shortcut", true)) {
            keypadShortcutButton.setVisibility(View.VISIBLE);
            keypadShortcutButton.setOnClickListener(this);
            keypadShortcutCover.setVisibility(View.VISIBLE);
        } else {
            keypadShortcutButton.setVisibility(View.GONE);
            keypadShortcutCover.setVisibility(View.GONE);
        }

        bubblePopupButtons[0].setOnClickListener(this);
        // The tags hold the panel index that onClick reads back to choose the bubble panel.
        bubblePopupButtons[0].setTag(0);
        bubblePopupButtons[1].setOnClickListener(this);
        bubblePopupButtons[1].setTag(1);

        // A confirmed single tap opens the chart for panel 1's stock. SH codes are stored under
        // "stock_id_sh" and others under "stock_id" before the chart page opens; nothing happens
        // while that stock is null.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                if (stocks[STOCK_2] != null) {
                    int stockCode = stocks[STOCK_2].getIntExtra("code", 1);
                    ChartSetting chartSetting = ((MainActivity) getActivity()).getChartSetting();
                    if (AppUtils.isShStock(stockCode)) {
                        chartSetting.putExtra("stock_id_sh", "" + stockCode);
                        PreferenceStore.saveChartSetting(getActivity(),
                                chartSetting);
                        AppUtils.saveLastChartCode(getActivity(), stockCode);
                        ((MainActivity) getActivity()).openPage(AppUtils.getChartPage(setting, true));
                    } else {
                        chartSetting.putExtra("stock_id", "" + stockCode);
                        PreferenceStore.saveChartSetting(getActivity(),
                                chartSetting);
                        AppUtils.saveLastChartCode(getActivity(), stockCode);
                        ((MainActivity) getActivity()).openPage(AppUtils.getChartPage(setting, false));
                    }
                }

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX,
                                    float distanceY) {
                return true;
            }
        });

        // The three web views get identical settings and share webViewClient, so its app-scheme
        // links work in any of them.
        webViewSubContent.getSettings().setJavaScriptEnabled(true);
        webViewSubContent.getSettings().setUseWideViewPort(true);
        webViewSubContent.getSettings().setLoadWithOverviewMode(true);
        webViewSubContent.getSettings().setTextZoom(100);
        webViewSubContent.setWebViewClient(webViewClient);

        webViewSubChart.getSettings().setJavaScriptEnabled(true);
        webViewSubChart.getSettings().setUseWideViewPort(true);
        webViewSubChart.getSettings().setLoadWithOverviewMode(true);
        webViewSubChart.getSettings().setTextZoom(100);
        webViewSubChart.setWebViewClient(webViewClient);

        webViewExtra.getSettings().setJavaScriptEnabled(true);
        webViewExtra.getSettings().setUseWideViewPort(true);
        webViewExtra.getSettings().setLoadWithOverviewMode(true);
        webViewExtra.getSettings().setTextZoom(100);
        webViewExtra.setWebViewClient(webViewClient);


        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedView, int x, int y, int oldX,
                                       int oldY) {
                // While the content container is at least partly visible, the scroll button and
                // the bottom bar appear only beyond 30 px of scroll, and the floating symbol is
                // hidden. Once it is scrolled out, both the button and the symbol show.
                if (isViewInHitRect(contentContainer)) {
                    scrollTopButton.setVisibility(y > 30 ? View.VISIBLE : View.GONE);
                    if (((MainActivity) getActivity()).isTradingAvailable() && y > 30) {
                        bottomBar.show();
                    } else {
                        bottomBar.hide();
                    }
                    floatingSymbolView.setVisibility(View.GONE);
                } else {
                    scrollTopButton.setVisibility(View.VISIBLE);
                    if (((MainActivity) getActivity()).isTradingAvailable()) {
                        bottomBar.show();
                    }
                    floatingSymbolView.setVisibility(View.VISIBLE);
                }

                // The web views are never loaded while panel 1's confirmed code is not positive or
                // is an SH code.
                if (stock2Code <= 0 || AppUtils.isShStock(stock2Code)) {
                    return;
                }

                // Each visible container triggers its load; the guards in loadWebView keep later
                // scroll events from reloading.
                if (isViewInHitRect(webViewContainer)) {
                    loadWebView(0);
                }

                if (isViewInHitRect(webViewContainer2)) {
                    loadWebView(1);
                }

                if (isViewInHitRect(webViewContainer3)) {
                    loadWebView(2);
                }
            }
        });
        scrollTopButton.setOnClickListener(this);

        // The sub content section is hidden on screens that are not large.
        if (!MainActivity.isLargeScreen) {
            contentView.findViewById(R.id.layout_sub_content).setVisibility(View.GONE);
        }

        // When trading is available, the trade-now layout and the bid and ask containers become
        // clickable and use the trading backgrounds and colours. Otherwise their listeners are
        // removed and the plain theme resources are used.
        if (((MainActivity) getActivity()).isTradingAvailable()) {
            for (int index = 0; index < 2; index++) {
                tradeNowLayouts[index].setOnClickListener(this);
                bidContainers[index].setOnClickListener(this);
                askContainers[index].setOnClickListener(this);
                tradeNowLayouts[index].setVisibility(View.VISIBLE);
                bidIcons[index].setVisibility(View.VISIBLE);
                askIcons[index].setVisibility(View.VISIBLE);
                bidContainers[index].setBackgroundResource(ThemeResourceSets.bidContainerTradingBackgrounds[AppUtils.marketType]);
                askContainers[index].setBackgroundResource(ThemeResourceSets.askContainerTradingBackgrounds[AppUtils.marketType]);
                bidRelativeLayouts[index].setBackgroundResource(ThemeResourceSets.bidPanelTradingBackgrounds[AppUtils.marketType]);
                askRelativeLayouts[index].setBackgroundResource(ThemeResourceSets.askPanelTradingBackgrounds[AppUtils.marketType]);
                bidLabels[index].setTextColor(getResources().getColor(ThemeResourceSets.bidLabelTradingColors[AppUtils.marketType]));
                askLabels[index].setTextColor(getResources().getColor(ThemeResourceSets.askLabelTradingColors[AppUtils.marketType]));
                updateTradeNowButton(index);
            }
        } else {
            for (int index = 0; index < 2; index++) {
                tradeNowLayouts[index].setOnClickListener(null);
                bidContainers[index].setOnClickListener(null);
                askContainers[index].setOnClickListener(null);
                tradeNowLayouts[index].setVisibility(View.GONE);
                bidIcons[index].setVisibility(View.GONE);
                askIcons[index].setVisibility(View.GONE);
                bidContainers[index].setBackgroundResource(ThemeResourceSets.bidContainerBackgrounds[AppUtils.marketType]);
                askContainers[index].setBackgroundResource(ThemeResourceSets.askContainerBackgrounds[AppUtils.marketType]);
                bidRelativeLayouts[index].setBackgroundResource(ThemeResourceSets.bidPanelBackgrounds[AppUtils.marketType]);
                askRelativeLayouts[index].setBackgroundResource(ThemeResourceSets.askPanelBackgrounds[AppUtils.marketType]);
                bidLabels[index].setTextColor(getResources().getColor(ThemeResourceSets.bidLabelColors[AppUtils.marketType]));
                askLabels[index].setTextColor(getResources().getColor(ThemeResourceSets.askLabelColors[AppUtils.marketType]));
            }
        }

        // Posted so the scroll happens after layout; scrollTo moves instantly, without animation.
        scrollView.post(() -> scrollToTopInstant());

        trackPageView();
    }

    @Override
    public boolean handles(Request request) {
        // Main flag 332 is accepted whenever the base class accepts it, with no code check.
        switch (request.getMainFlags()) {
            case 332:
                return super.handles(request);
        }

        // Other requests need base acceptance plus either main flag 232, 352 or 300, or
        // feed_message 1, 3, 5 or 7 with a code equal to any of the four codes. For example, a
        // feed 5 request for code 700 passes only if one of the four is 700.
        return super.handles(request)
                && (request.getMainFlags() == 232
                || request.getMainFlags() == 352
                || request.getMainFlags() == 300
                ||
                ((request.getIntExtra("feed_message", -1) == 1 ||
                        request.getIntExtra("feed_message", -1) == 7
                        ||
                        request.getIntExtra("feed_message", -1) == 3 ||
                        request.getIntExtra("feed_message", -1) == 5)
                        && (request.getIntExtra("code", -1) == stock1CodeCurrent || request.getIntExtra("code", -1) == stock1Code
                        || request.getIntExtra("code", -1) == stock2CodeCurrent || request.getIntExtra("code", -1) == stock2Code)
                )
                );
    }

    /**
     * Routes typed input, and input is swallowed while settings are disabled. A non-code goes out
     * as a type 9 search. A code replaces the panel whose current code is negative, or panel 2
     * otherwise, with the 0/1 or 6/7 pair. The old confirmed code gets the 4/5 pair when the
     * confirmed codes differ and the old code is neither current code. The new code stays pending
     * until onResponse2 sees its snapshot.
     */
    @Override
    public boolean onSelected(String input) {
        MainActivity activity = (MainActivity) getActivity();
        Request request;

        // Returning true while settings are disabled consumes the input without any request.
        if (!((MainActivity) getActivity()).isSettingEnabled()) {
            return true;
        }

        if (!StockCodes.isStockCode(input)) {
            request = getRequest(9);
            request.putExtra("code", input);
            if (handles(request)) {
                activity.sendRequest(request, responseListener);
            }
        } else {
            // A code that does not parse falls back to panel 0's current code.
            int newCode = stock1CodeCurrent;
            try {
                newCode = Integer.parseInt(input);
            } catch (Exception e) {

            }

            int oldCode;

            int adjustedPanelIndex;
            int quoteRequestType, tickerRequestType;

            // a negative current code marks the panel that is waiting for input
            if (stock1CodeCurrent < 0) {
                stock1CodeCurrent = newCode;
                oldCode = stock1Code;
                adjustedPanelIndex = 0;
                quoteRequestType = 0;
                tickerRequestType = 1;
            } else {
                stock2CodeCurrent = newCode;
                oldCode = stock2Code;
                adjustedPanelIndex = 1;
                quoteRequestType = 6;
                tickerRequestType = 7;
            }

            // The chosen panel is cleared before its new requests go out, so its old data is not
            // left showing while the new code is pending.
            clearPanel(adjustedPanelIndex);

            request = getRequest(quoteRequestType);
            request.putExtra("code", newCode);
            activity.sendRequest(request, responseListener);
            request = getRequest(tickerRequestType);
            request.putExtra("code", newCode);
            activity.sendRequest(request, responseListener);

            // Example: panel 1 shows 388, both codes confirmed as 5 and 388, and the user types
            // 700. Then stock2CodeCurrent becomes 700, types 6 and 7 go out for 700, and since 5
            // differs from 388 and 388 is not a current code, types 4 and 5 go out for 388.
            if (stock1Code != stock2Code) {
                if (oldCode != stock1CodeCurrent && oldCode != stock2CodeCurrent) {
                    request = getRequest(4);
                    request.putExtra("code", oldCode);
                    activity.sendRequest(request, responseListener);

                    request = getRequest(5);
                    request.putExtra("code", oldCode);
                    activity.sendRequest(request, responseListener);
                }
            }

            scrollView.smoothScrollTo(0, 0);

            // Only a panel 1 change clears the three web views to about:blank with their progress
            // bars shown. They load again after the new snapshot resets their guards and they are
            // visible.
            if (adjustedPanelIndex == 1) {
                progressBarWebView.setVisibility(View.VISIBLE);
                webViewSubContent.loadUrl("about:blank");

                progressBarWebView2.setVisibility(View.VISIBLE);
                webViewSubChart.loadUrl("about:blank");

                progressBarWebView3.setVisibility(View.VISIBLE);
                webViewExtra.loadUrl("about:blank");
            }

            trackPageView();
        }
        return true;
    }

    @Override
    protected void preparePanel(int panelIndex) {
        // Posted so positions are read after the pending layout pass.
        contentContainer.post(() -> showBubblePopup(panelIndex));
    }

    @Override
    protected void onPanelCleared(int panelIndex) {
    }

    public void trackPageView() {
        // Reports the base URL for the current access level and language with this page's name
        // appended.
        MainActivity ma = (MainActivity) getActivity();
        int language = ma.getSetting().getIntExtra("language", 0);
        String baseUrl = ma.getBaseUrl(ma.hasFullAccess(), language);
        ma.reportEvent(baseUrl + FRAGMENT_ENDPOINT);
    }

    public void updateStockFlags(int panelIndex, Stock stock) {
        if (stock == null) {
            return;
        }

        // The close label is redrawn first, and bindStock runs last with the same stock.
        cnyDivHistoryLabels[panelIndex].updateCloseLabel(stock);
        boolean is_cas_eligible = "X".equals(stock.getStringExtra("is_cas_eligible"));
        boolean is_vcm_eligible = "X".equals(stock.getStringExtra("is_vcm_eligible"));
        // The bubble button is hidden only when both the CAS and VCM flags equal "X".
        if (is_cas_eligible && is_vcm_eligible) {
            bubblePopupButtons[panelIndex].setVisibility(View.GONE);
        } else {
            bubblePopupButtons[panelIndex].setVisibility(View.VISIBLE);
        }
        // Nominal type "C" always hides the auction label. Otherwise it shows when the stock is
        // CAS eligible with a positive CAS reference price, or POS eligible with a positive POS
        // reference price. A reference price of "0" or an unparsable one counts as 0.0. INVISIBLE
        // keeps the label's space in the layout.
        if ("C".equals(stock.getStringExtra("nominal_type"))) {
            auctionViews[panelIndex].setVisibility(View.INVISIBLE);
        } else if ((stock.isCasEligible() && AppUtils.parseDoubleSafe(stock.getStringExtra("cas_reference_price"), 0.0) > 0.0)
                || (stock.isPosEligible() && AppUtils.parseDoubleSafe(stock.getStringExtra("pos_reference_price"), 0.0) > 0.0)) {
            auctionViews[panelIndex].setVisibility(View.VISIBLE);
        } else {
            auctionViews[panelIndex].setVisibility(View.INVISIBLE);
        }

        bindStock(panelIndex, stock);
    }

    /**
     * Undoes onResume. It drops the receiver, closes open dialogs and popups, and sends the 4/5 pair for
     * both current codes.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Unregistered from the same LocalBroadcastManager that onResume registers it with.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(networkReceiver);
        if (suspenseDialog != null) {
            suspenseDialog.dismiss();
        }

        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        // The current codes are used, so a panel waiting for input with -1 sends the pair for -1.
        Request request = getRequest(4);
        request.putExtra("code", stock1CodeCurrent);
        ((MainActivity) getActivity()).sendRequest(request, responseListener);

        request = getRequest(5);
        request.putExtra("code", stock1CodeCurrent);
        ((MainActivity) getActivity()).sendRequest(request, responseListener);

        request = getRequest(4);
        request.putExtra("code", stock2CodeCurrent);
        ((MainActivity) getActivity()).sendRequest(request, responseListener);

        request = getRequest(5);
        request.putExtra("code", stock2CodeCurrent);
        ((MainActivity) getActivity()).sendRequest(request, responseListener);
    }

    /**
     * Runs the keypad cover animation at most once per 86,400,000 ms (24 h) of server time and
     * saves the time it ran. Then it refreshes both panels and registers the reconnect receiver
     * that onPause removes.
     */
    @Override
    public void onResume() {
        super.onResume();

        // A timestamp of 0 (never shown) always passes the check. For example, if the cover last
        // ran 90,000,000 ms ago by server time, it runs again and the new time is saved.
        long keyShowTimestamp = setting.getLongExtra("keypad_shortcut_show_timestamp", 0L);
        long currentTime = AppUtils.getServerTime();
        if (currentTime - keyShowTimestamp > 86400000L) {
            keypadShortcutCover.setVisibility(View.VISIBLE);

            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_set_keypad_bling);
            keypadShortcutCover.setAnimation(animation);
            animation.start();
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The cover is hidden when its animation ends, so it shows only while
                    // animating.
                    keypadShortcutCover.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            setting.putExtra("keypad_shortcut_show_timestamp", currentTime);
            PreferenceStore.saveKeypadShortcutTimestamp(getActivity(), setting);
        } else {
            keypadShortcutCover.setVisibility(View.GONE);
        }

        // Both refreshes are posted 300 ms later, using the current codes as they are now.
        postRefresh(stock1CodeCurrent);
        postRefresh(stock2CodeCurrent);

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(networkReceiver, new IntentFilter("action_network_reconnected"));
    }

    private void scrollToTop() {
        scrollView.smoothScrollTo(0, 0);
    }

    private void scrollToTopInstant() {
        scrollView.scrollTo(0, 0);
    }

    private void scrollToInput() {
        // Marks panel 1 as waiting before the input tooltip opens; onSelected sees panel 0's
        // non-negative code and replaces panel 1. Dismissing the tooltip scrolls back to the top.
        stock2CodeCurrent = -1;
        ((MainActivity) requireActivity()).showTooltip(quoteTopBars[STOCK_2].getInput(), this, true, 6, false, dialog -> scrollToTopOnDismiss(dialog));
    }

    private void scrollToTopOnDismiss(DialogInterface dialog) {
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Ignored once getActivity() is gone or finishing.
     */
    @Override
    public void onClick(View view) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        MainActivity activity = (MainActivity) getActivity();
        switch (view.getId()) {
            // Both buttons dismiss the info or confirm dialog kept in progressDialog.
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

            case R.id.image_view_flag_cn:
                activity.setDefaultQuoteType((String) view.getTag());
                break;
            case R.id.image_view_flag_us:
                activity.initQuotePageWithCode((String) view.getTag());
                break;
            case R.id.image_view_flag_connect:
                // The flag's owner is found by identity. An "outbound_eligible" value of "Y", in
                // any case, opens page 86; any other value opens 106.
                if (view == quoteTopBars[0].getFlagConnect()) {
                    if (stocks[0] != null) {
                        activity.openPage(stocks[0]
                                .getStringExtra("outbound_eligible")
                                .equalsIgnoreCase("Y") ? 86
                                : 106);
                    }
                } else if (view == quoteTopBars[1].getFlagConnect()) {
                    if (stocks[1] != null) {
                        activity.openPage(stocks[1]
                                .getStringExtra("outbound_eligible")
                                .equalsIgnoreCase("Y") ? 86
                                : 106);
                    }
                }
                break;
            case R.id.image_view_keypad_shortcut:
                // Acts like a tap on panel 0's input, which the text_view_input case handles.
                quoteTopBars[0].getInput().performClick();
                break;
            case R.id.text_view_input:
                // Panel 0 is marked waiting and gets the tooltip at once. Panel 1 is first
                // scrolled to, and scrollToInput runs after REFRESH_DELAY so the scroll settles
                // before the tooltip anchors to its input.
                if (view == quoteTopBars[0].getInput()) {
                    stock1CodeCurrent = -1;
                    activity.showTooltip((TextView) view, this, true, 6, false, null);
                } else {
                    scrollView.smoothScrollTo(0, quoteViews[1].getTop());
                    scrollView.postDelayed(() -> scrollToInput(), REFRESH_DELAY);
                }
                break;
            case R.id.image_view_bubble_popup_button:
                // The button's selected state toggles the panel. Selecting positions it and opens
                // the VCM tab when the stock is in VCM cooling-off at server time, or the POS/CAS
                // tab otherwise. Deselecting shows the keypad shortcut again if the setting
                // allows.
                int panelIndex2 = (Integer) view.getTag();
                view.setSelected(!view.isSelected());
                if (view.isSelected()) {
                    preparePanel(panelIndex2);
                    if (stocks[panelIndex2].isInVcmCoolingOff(AppUtils.getServerTime())) {
                        getPanel(panelIndex2).showVcmTab();
                    } else {
                        getPanel(panelIndex2).showPosCasTab();
                    }
                } else {
                    if (setting.getBooleanExtra("is_show_keypad_shortcut", true)) {
                        keypadShortcutButton.setVisibility(View.VISIBLE);
                        keypadShortcutCover.setVisibility(View.VISIBLE);
                    }
                }
                getPanel(panelIndex2).setRootVisibility(view.isSelected() ? View.VISIBLE : View.GONE);
                break;
            case R.id.button_add_panel:
                // The code and description come from whichever panel's button was pressed, and are
                // kept for the popup's buttons to use after the popup closes.
                panelCode = view == quoteTopBars[0].getButtonAddPanel() ? stock1Code : stock2Code;
                panelDescription = (view == quoteTopBars[0].getButtonAddPanel()
                        ? stocks[0]
                        : stocks[1]).getStringExtra("desp");
                // The button stays disabled while the popup is open and is re-enabled 100 ms after
                // dismissal.
                view.setEnabled(false);

                BubbleLayout popupView = (BubbleLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_popup_quote_page_action_bubble, null);
                popupView.setBubbleColor(ThemeResourceSets.lightDarkTextColors[AppUtils.marketType]);
                popupView.setStrokeColor(ThemeResourceSets.lightGrayDarkGrayColors[AppUtils.marketType]);

                if (setting.getBooleanExtra("price_alert_enabled", false)) {
                    popupView.findViewById(R.id.button_add_price_alert).setVisibility(View.VISIBLE);
                    popupView.findViewById(R.id.button_add_price_alert).setOnClickListener(this);
                } else {
                    popupView.findViewById(R.id.button_add_price_alert).setVisibility(View.GONE);
                }

                // The price alert button is enabled only when the setting has an "aa_device_id";
                // when alerts are disabled it is hidden regardless.
                popupView.findViewById(R.id.button_add_price_alert).setEnabled(setting.getStringExtra("aa_device_id") != null);
                popupView.findViewById(R.id.button_add_portfolio).setOnClickListener(this);
                popupView.findViewById(R.id.button_add_note).setOnClickListener(this);

                popupWindow = PopupHelper.createPopup(getActivity(), popupView);
                popupWindow.setOnDismissListener(() -> view.postDelayed(() -> view.setEnabled(true), 100));
                popupWindow.showAsDropDown(view);
                break;
            case R.id.button_add_portfolio:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Adds the captured panel code, converted to a symbol, to the portfolio.
                activity.showAddPortfolioDialog(StockCodes.toSymbol("" + panelCode));
                break;
            case R.id.button_add_price_alert:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // The reminder dialog appears until the user agrees once; agreeing saves the flag
                // and opens the price alert for the captured code.
                if (!setting.getBooleanExtra("price_alert_agree_reminder", false)) {
                    progressDialog = AppUtils.createConfirmDialog(getActivity(), getString(R.string.price_alert_reminder_message),
                            getString(R.string.price_alert_reminder_agree), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setting.putExtra("price_alert_agree_reminder", true);
                                    PreferenceStore.savePriceAlertAgreement(getActivity(), setting);
                                    ((MainActivity) getActivity()).showPriceAlert(null, 0, null, true, "" + panelCode, true);
                                }
                            },
                            getString(R.string.price_alert_reminder_disagree), null);
                    progressDialog.show();
                } else {
                    activity.showPriceAlert(null, 0, null, true, "" + panelCode, true);
                }
                break;
            case R.id.button_add_note:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (stocks != null) {
                    Bundle args = new Bundle();
                    // The captured code is formatted as five digits for the note page, together
                    // with the captured description.
                    args.putString("symbol", AppUtils.formatCode(panelCode, 5, false));
                    args.putString("name", panelDescription);
                    ((MainActivity) getActivity()).openPageWithArgs(123, args);
                }
                break;
            case R.id.text_view_cny_label:
                // The tag holds the linked symbol. The matching panel is marked waiting, so
                // onSelected loads the converted code into that panel. An empty tag does nothing.
                String symbol2 = (String) view.getTag();
                if (!TextUtils.isEmpty(symbol2)) {
                    if (view == cnyDivHistoryLabels[STOCK_1].getCnyLabel()) {
                        stock1CodeCurrent = -1;
                    } else {
                        stock2CodeCurrent = -1;
                    }
                    onSelected(StockCodes.toCodeInput(symbol2));
                }
                break;
            case R.id.image_view_scroll_top_button:
                scrollView.post(() -> scrollToTop());
                break;
            case R.id.linear_layout_trade_now:
                // Only panel 1's layout maps to STOCK_2; any other trade-now view maps to STOCK_1.
                int sIndex = view == tradeNowLayouts[1] ? STOCK_2 : STOCK_1;
                activity.handleBidAskClick(stocks[sIndex], 0, ACTION_TRADE_NOW, FRAGMENT_ENDPOINT);
                break;
            case R.id.layout_bid_container:
            case R.id.text_view_trading_buy:
                // The trading buy and sell text views always map to panel 1. Bid and ask
                // containers map by identity.
                int index1 = view == bidContainers[1] ||
                        view.getId() == R.id.text_view_trading_buy
                        ? STOCK_2 : STOCK_1;
                activity.handleBidAskClick(stocks[index1], 0, ACTION_BID, FRAGMENT_ENDPOINT);
                break;
            case R.id.layout_ask_container:
            case R.id.text_view_trading_sell:
                int index2 = view == askContainers[1] ||
                        view.getId() == R.id.text_view_trading_sell
                        ? STOCK_2 : STOCK_1;
                activity.handleBidAskClick(stocks[index2], 0, ACTION_ASK, FRAGMENT_ENDPOINT);
                break;
            case R.id.text_view_dividend_history_header:
                int index;
                // Panel 0's header maps to STOCK_1; any other header maps to STOCK_2.
                index = view == cnyDivHistoryLabels[STOCK_1].getDividendHeader()
                        ? STOCK_1
                        : STOCK_2;
                if (stocks != null && stocks[index] != null) {
                    int stockCode2;
                    // The symbol comes from the first dividend history entry when there is one,
                    // and otherwise from the stock's own code.
                    if (dividendHistories != null
                            && dividendHistories[index] != null
                            && !dividendHistories[index].isEmpty()) {
                        stockCode2 = dividendHistories[index].get(0)
                                .getIntExtra("code", 0);
                    } else {
                        stockCode2 = stocks[index].getIntExtra("code", 0);
                    }
                    String contentText = StockCodes.toSymbol("" + stockCode2);

                    // The balloon shows the panel description and symbol above the history list,
                    // is reported as an event and is anchored below the header.
                    Balloon balloon = DividendBalloonHelper.createBalloon(TeletextDualQuoteFragment.this);
                    DividendBalloonHelper.bindContent(quoteTopBars[index].getDesp().getText().toString() + " " + contentText,
                            null,
                            balloon.getContentView(),
                            dividendHistories[index],
                            TeletextDualQuoteFragment.this,
                            index);
                    int language = ((MainActivity) getActivity()).getSetting().getIntExtra("language", 0);
                    String baseUrl = ((MainActivity) getActivity()).getBaseUrl(((MainActivity) getActivity()).hasFullAccess(), language);
                    ((MainActivity) getActivity()).reportEvent(baseUrl + "Hshare_event_countdown");
                    balloon.showAlignBottom(cnyDivHistoryLabels[index].getDividendHeader());
                }
                break;
            case R.id.button_dividend_history_more:
                // A button without a tag counts as panel 0. The stock's code is stored in
                // "search_dividend_history" before page 21 opens.
                int index3 = 0;
                if (view.getTag() == null) {
                    index3 = STOCK_1;
                } else {
                    index3 = (Integer) view.getTag();
                }

                if (stocks == null || stocks[index3] == null) {
                    return;
                }

                ((MainActivity) getActivity()).dismissPopup();
                setting.putExtra("search_dividend_history",
                        "" + stocks[index3].getIntExtra("code",
                                0));
                ((MainActivity) getActivity()).openPage(21);
                break;
            default:
        }
    }

    private void openTradingChart() {
        if (stocks != null && stocks[STOCK_2] != null) {
            int stockCode2 = stocks[STOCK_2].getIntExtra("code", 1);
            // Unlike the single-tap path, this loads the chart setting from storage rather than
            // from the activity, then stores the code under "stock_id_sh" for SH codes or
            // "stock_id" otherwise.
            ChartSetting chartSetting = PreferenceStore.loadChartSetting(getActivity());
            if (AppUtils.isShStock(stockCode2)) {
                chartSetting.putExtra("stock_id_sh",
                        "" + stockCode2);
                PreferenceStore.saveChartSetting(getActivity(), chartSetting);
                AppUtils.saveLastChartCode(getActivity(), stockCode2);
                ((MainActivity) getActivity()).openPage(AppUtils.getChartPage(setting, true));
            } else {
                chartSetting.putExtra("stock_id",
                        "" + stockCode2);
                PreferenceStore.saveChartSetting(getActivity(), chartSetting);
                AppUtils.saveLastChartCode(getActivity(), stockCode2);
                ((MainActivity) getActivity()).openPage(AppUtils.getChartPage(setting, false));
            }
        }
    }

    private void updatePriceArrow(int index, Stock quote) {
        if (quote == null) {
            return;
        }

        // Both labels are coloured by the sign of "change"; the zero case below then overrides
        // them with gray.
        AppUtils.setChangeColor(getResources(), lastPriceViews[index], quote.getFloatExtra("change", 0.F));
        AppUtils.setChangeColor(getResources(), riseDropViews[index], quote.getFloatExtra("change", 0.F));

        // A positive change shows the green up arrow when colorSign is 1 and the red one
        // otherwise. A negative change shows red down when colorSign is 1 and green down
        // otherwise. Zero shows no arrow.
        if (quote.getFloatExtra("change", 0.F) > 0.F) {
            if (AppUtils.colorSign == 1) {
                priceArrowViews[index].setImageResource(ThemeResourceSets.quoteArrowGreenUpIcons[AppUtils.marketType]);
            } else {
                priceArrowViews[index].setImageResource(ThemeResourceSets.quoteArrowRedUpIcons[AppUtils.marketType]);
            }
        } else if (quote.getFloatExtra("change", 0.F) < 0.F) {
            if (AppUtils.colorSign == 1) {
                priceArrowViews[index].setImageResource(ThemeResourceSets.quoteArrowRedDownIcons[AppUtils.marketType]);
            } else {
                priceArrowViews[index].setImageResource(ThemeResourceSets.quoteArrowGreenDownIcons[AppUtils.marketType]);
            }
        } else {
            priceArrowViews[index].setImageDrawable(null);
            lastPriceViews[index].setTextColor(getResources().getColor(ThemeResourceSets.grayDataPalette[AppUtils.marketType]));
            riseDropViews[index].setTextColor(getResources().getColor(ThemeResourceSets.grayDataPalette[AppUtils.marketType]));
        }
    }

    private void updateTradeNowButton(int index) {
        String brokerCode = BrokerPrefs.getHkBroker(getActivity());
        // Without a saved HK broker, the label reads as third party with arrows on both sides.
        if (brokerCode == null) {
            tradeNowTexts[index].setText(R.string.trading_third_party);
            tradeNowTexts[index].setCompoundDrawablesWithIntrinsicBounds(
                    ThemeResourceSets.tradingArrowLeftIcons[AppUtils.marketType],
                    0,
                    ThemeResourceSets.tradingArrowRightIcons[AppUtils.marketType],
                    0);
        } else {
            tradeNowTexts[index].setText(R.string.quote_trade_default);
            // Each listed broker code puts that broker's logo on the left. An unlisted code keeps
            // the default label text but leaves the drawables unchanged.
            switch (brokerCode) {
                case "AATG":
                    tradeNowTexts[index].setCompoundDrawablesWithIntrinsicBounds(
                            ThemeResourceSets.firstBrokerLogos[AppUtils.marketType],
                            0,
                            0,
                            0);
                    break;
                case "BCHK":
                    tradeNowTexts[index].setCompoundDrawablesWithIntrinsicBounds(
                            ThemeResourceSets.secondBrokerLogos[AppUtils.marketType],
                            0,
                            0,
                            0);
                    break;
                case "BOCM":
                    tradeNowTexts[index].setCompoundDrawablesWithIntrinsicBounds(
                            ThemeResourceSets.thirdBrokerLogos[AppUtils.marketType],
                            0,
                            0,
                            0);
                    break;
                case "CBHK":
                    tradeNowTexts[index].setCompoundDrawablesWithIntrinsicBounds(
                            ThemeResourceSets.fourthBrokerLogos[AppUtils.marketType],
                            0,
                            0,
                            0);
                    break;
                case "KGCL":
                    tradeNowTexts[index].setCompoundDrawablesWithIntrinsicBounds(
                            ThemeResourceSets.fifthBrokerLogos[AppUtils.marketType],
                            0,
                            0,
                            0);
                    break;
                case "USSL":
                    tradeNowTexts[index].setCompoundDrawablesWithIntrinsicBounds(
                            ThemeResourceSets.sixthBrokerLogos[AppUtils.marketType],
                            0,
                            0,
                            0);
                    break;
                case "MIVONIX":
                    tradeNowTexts[index].setCompoundDrawablesWithIntrinsicBounds(
                            ThemeResourceSets.seventhBrokerLogos[AppUtils.marketType],
                            0,
                            0,
                            0);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        MainActivity activity = (MainActivity) getActivity();
        activity.dismissPendingFragment();

        // The list position indexes the activity's trading platforms directly.
        TradingPlatform platform = (TradingPlatform) activity.getTradingPlatforms().get(position);

        Bundle args = new Bundle();
        args.putString("message", platform.getStringExtra("url"));
        args.putString("main_title", platform.getStringExtra("name"));

        int language = activity.getSetting().getIntExtra("language", 0);
        // The event id is the base URL, the "trade_" prefix and the platform id (0 when missing),
        // reported before page 57 opens with the platform's URL and name.
        activity.reportEvent(activity.getBaseUrl(activity.hasFullAccess(), language) + SUFFIX_EVENT_ID + platform.getIntExtra("id", 0));
        activity.openPageWithArgs(57, args);
    }

    @Override
    public void onResponse2(Response response) {
        // Status 13 reschedules a full refresh 5000 ms later. Any pending copy is removed first,
        // so repeated status 13 responses leave a single pending refresh.
        if (response.getIntExtra("status", 5) == 13) {
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler.postDelayed(refreshRunnable, 5000L);
            ((MainActivity) getActivity()).showProgressDialog();
            return;
        }

        Stock stock;
        int stockCode;
        int unsubscribeCode = 0;

        Request request = (Request) response.getParcelableExtra("request");

        // A dividend response (main flag 352) with status 6 for a stock whose "aa_market_id" is 0
        // or 4 gets the last-dividend header text and stops here. Other markets fall through and
        // are skipped by the status check below.
        if (request.getMainFlags() == 352 && response.getIntExtra("status", 5) == 6) {
            int dualQuoteIndex = request.getIntExtra("dual_quote_index", STOCK_1);
            if (stocks[dualQuoteIndex].getIntExtra("aa_market_id", 0) == 0
                    || stocks[dualQuoteIndex].getIntExtra("aa_market_id", 0) == 4
                    ) {
                stocks[dualQuoteIndex].putExtra("dividend_hisory_header",
                        getString(R.string.quote_last_div));
                updateDividendHistory(dualQuoteIndex, stocks[dualQuoteIndex]);

                return;
            }
        }
        // Only main flag 300 or status 0 is processed further. Realtime mode is re-read because
        // the setting may have changed since the last response.
        if (request.getMainFlags() == 300 || response.getIntExtra("status", 5) == 0) {
            isRealtimeMode = setting.getIntExtra("data_update_mode", 1) == 1;
            ((MainActivity) getActivity()).dismissLoadingDialog();

            super.onResponse2(response);

            switch (request.getMainFlags()) {
                case 352:
                    AppUtils.logInfo(logTag, "onResponse STOCK_DETAILS");
                    // The first body entry's header and history are copied into the stock of the
                    // panel named by the echoed dual_quote_index, and that panel's label is
                    // redrawn.
                    ArrayList<Stock> stock_details = response.getParcelableArrayListExtra("body");
                    if (stock_details != null && stock_details.size() > 0) {
                        int code = stock_details.get(0).getIntExtra("code", 0);
                        int dualQuoteIndex = request.getIntExtra("dual_quote_index", 0);
                        AppUtils.logInfo(logTag, "onResponse STOCK_DETAILS" + code + " mStock1Code: " + stock1Code + " mStock2Code:" + stock2Code);
                        stocks[dualQuoteIndex].putExtra("dividend_hisory_header",
                                stock_details.get(0).getStringExtra("dividend_hisory_header"));
                        stocks[dualQuoteIndex].putParcelableArrayListExtra("dividend_hisory", stock_details.get(0).getParcelableArrayListExtra("dividend_hisory"));
                        updateDividendHistory(dualQuoteIndex, stocks[dualQuoteIndex]);
                    }
                    break;
                case 300:
                    // A failed or empty news response clears the activity's fragment text.
                    if (response.getIntExtra("status", 5) != 0
                            || response.getParcelableArrayListExtra("body").isEmpty()) {
                        ((MainActivity) getActivity()).updateFragmentText("");
                        return;
                    }

                    ArrayList<News> topNewsList = response.getParcelableArrayListExtra("body");
                    // Only a news item for panel 0's confirmed code updates the fragment text with
                    // its indicator. Items for either confirmed code update that panel's dual
                    // counter label when a snapshot exists.
                    for (News news : topNewsList) {
                        if (news.getIntExtra("stock_code", 0) == stock1Code) {
                            int num = news.getIntExtra("news_indicator", 0);
                            ((MainActivity) getActivity()).updateFragmentText("" + num);
                            if (stocks[STOCK_1] != null) {
                                stocks[STOCK_1].putExtra("dual_counter_symbol",
                                        news.getStringExtra("dual_counter_symbol"));
                                cnyDivHistoryLabels[STOCK_1].updateDualCounterLabel(stocks[STOCK_1]);
                            }
                        }
                        if (news.getIntExtra("stock_code", 0) == stock2Code) {
                            if (stocks[STOCK_2] != null) {
                                stocks[STOCK_2].putExtra("dual_counter_symbol",
                                        news.getStringExtra("dual_counter_symbol"));
                                cnyDivHistoryLabels[STOCK_2].updateDualCounterLabel(stocks[STOCK_2]);
                            }
                        }
                    }
                    break;
                case 16:
                    // Only the first body entry is used; its code decides which panels this
                    // response touches.
                    stock = (Stock) response.getParcelableArrayListExtra("body").get(0);
                    stockCode = stock.getIntExtra("code", 0);
                    // streaming_response 3 is the snapshot at which pending codes are confirmed or
                    // rejected.
                    if (response.getIntExtra("streaming_response", -1) == 3) {
                        // A new panel 0 code is saved as the last chart code even before its
                        // description is checked.
                        if (stockCode == stock1CodeCurrent && stockCode != stock1Code) {
                            ChartSetting chartSetting = ((MainActivity) getActivity()).getChartSetting();
                            chartSetting.putExtra("stock_id",
                                    "" + stockCode);
                            PreferenceStore.saveChartSetting(getActivity(),
                                    chartSetting);
                            AppUtils.saveLastChartCode(getActivity(),
                                    stockCode);
                        }
                        // This runs only while some panel has a pending code and the snapshot
                        // belongs to a pending code.
                        if ((stock1CodeCurrent != stock1Code || stock2CodeCurrent != stock2Code)
                                && (stockCode == stock1CodeCurrent || stockCode == stock2CodeCurrent)) {

                            // Zero confirmed codes are replaced by 1 and 338 so that a rejected
                            // code has something to fall back to.
                            if (stock1Code == 0) {
                                stock1Code = 1;
                            }
                            if (stock2Code == 0) {
                                stock2Code = 338;
                            }
                            // an empty description means the code is invalid: fall back to the previous code
                            if (stock.getStringExtra("desp").trim().length() == 0) {
                                // When both current codes equal the rejected code, both branches
                                // run and unsubscribeCode is the same either way. Panel 0's
                                // fallback is also written to the portfolio as its default code.
                                if (stockCode == stock1CodeCurrent) {
                                    stock1CodeCurrent = stock1Code;
                                    Request streamingStock1 = getRequest(0);
                                    streamingStock1.putExtra("code", stock1Code);
                                    ((MainActivity) getActivity()).sendRequest(streamingStock1,
                                            responseListener);
                                    Request streamingStockNews1 = getRequest(1);
                                    streamingStockNews1.putExtra("code", stock1Code);
                                    ((MainActivity) getActivity()).sendRequest(streamingStockNews1,
                                            responseListener);

                                    PortfolioManager.getInstance().setDefaultCode(stock1CodeCurrent);
                                    PortfolioManager.getInstance()
                                            .savePortfolio(getContext());
                                    unsubscribeCode = stockCode;
                                }
                                if (stockCode == stock2CodeCurrent) {
                                    stock2CodeCurrent = stock2Code;
                                    Request streamingStock2 = getRequest(6);
                                    streamingStock2.putExtra("code", stock2Code);
                                    ((MainActivity) getActivity()).sendRequest(streamingStock2,
                                            responseListener);
                                    Request streamingStockNews2 = getRequest(7);
                                    streamingStockNews2.putExtra("code", stock2Code);
                                    ((MainActivity) getActivity()).sendRequest(streamingStockNews2,
                                            responseListener);

                                    unsubscribeCode = stockCode;
                                }
                                // unsubscribeCode holds the rejected code here. The 4 and 5 pair
                                // goes out with it, the same pair onPause sends for both current codes.
                                Request streamingStockDiv2 = getRequest(4);
                                streamingStockDiv2.putExtra("code", unsubscribeCode);
                                ((MainActivity) getActivity()).sendRequest(streamingStockDiv2,
                                        responseListener);

                                Request streamingDiv2 = getRequest(5);
                                streamingDiv2.putExtra("code", unsubscribeCode);
                                ((MainActivity) getActivity()).sendRequest(streamingDiv2,
                                        responseListener);

                                AppUtils.createMessageDialog(getActivity(), getResources().getString(R.string.incorrect_code),
                                        getResources().getString(R.string.ok), null).show();
                                return;
                            }
                            // A confirmed panel 0 code becomes the portfolio's default code and is
                            // saved.
                            if (stockCode == stock1CodeCurrent && stockCode != stock1Code) {
                                stock1Code = stockCode;
                                PortfolioManager.getInstance().setDefaultCode(stock1Code);
                                PortfolioManager.getInstance()
                                        .savePortfolio(getContext());
                            }
                            // A confirmed panel 1 code is saved in the setting, and any web
                            // container already visible loads without waiting for a scroll.
                            if (stockCode == stock2CodeCurrent && stockCode != stock2Code) {
                                stock2Code = stockCode;
                                setting.putExtra("teletext_dual_qual_code", stockCode);
                                PreferenceStore.saveTeletextDualQuoteCode(requireContext(), setting);

                                if (isViewInHitRect(webViewContainer)) {
                                    loadWebView(0);
                                }

                                if (isViewInHitRect(webViewContainer2)) {
                                    loadWebView(1);
                                }

                                if (isViewInHitRect(webViewContainer3)) {
                                    loadWebView(2);
                                }
                            }
                            // Each confirmed snapshot re-arms the suspension dialog and logs the
                            // stock to the usage database.
                            checkSuspense = true;
                            StockLogSender.getInstance().insertStock(UBADatabase.getInstance(
                                    getActivity()), stock);
                        }
                    } else {
                        checkSuspense = false;
                    }

                    // Responses for codes neither panel has confirmed stop here, including
                    // snapshots whose code is still pending after the block above.
                    if (stock1Code != stock.getIntExtra("code", 0) && stock2Code != stock.getIntExtra("code", 0)) {
                        break;
                    }

                    boolean suspenseDialogShown = false;
                    // Both panels are checked, so a code shown in both panels updates both.
                    for (int i = 0; i < 2; i++) {
                        if (i == STOCK_1 && stockCode != stock1Code) {
                            continue;
                        }
                        if (i == STOCK_2 && stockCode != stock2Code) {
                            continue;
                        }

                        switch (request.getIntExtra("feed_message", -1)) {
                            case 1:
                                switch (response.getIntExtra("streaming_response", -1)) {
                                    case 3:
                                        // A full snapshot replaces the panel's stock. For panel 1
                                        // the web guards are cleared so the pages reload for the
                                        // new stock.
                                        stocks[i] = stock;
                                        if (i != 0) {
                                            isWebLoaded3 = false;
                                            isWebLoaded2 = false;
                                            isWebLoaded1 = false;
                                        }

                                        // The history is requested again when it is missing, empty
                                        // or belongs to another code. For example, a history
                                        // starting with code 388 and a snapshot for 5 hides the
                                        // header and sends type 3 (panel 0) or 10 (panel 1), with
                                        // this fragment as the listener.
                                        if (dividendHistories[i] == null
                                                || dividendHistories[i].size() == 0
                                                || (dividendHistories[i].size() > 0 && dividendHistories[i].get(0).getIntExtra("code",
                                                0) != stockCode)) {
                                            cnyDivHistoryLabels[i].getDividendHeader().setVisibility(View.GONE);
                                            int type = i == STOCK_1
                                                    ? 3
                                                    : 10;
                                            Request streamingDiv = this.getRequest(type);
                                            // The panel index is also added as mode flags on the
                                            // dividend request.
                                            streamingDiv.addModeFlags(i);
                                            streamingDiv.putExtra("code",
                                                    stockCode);
                                            ((MainActivity) getActivity()).sendRequest(streamingDiv,
                                                    this);
                                        }
                                        indicatorRequester.requestIndicator((MainActivity) getActivity(),
                                                stock.getIntExtra("code", 0));

                                        // The dual counter label and flags are redrawn before the
                                        // quote, queues and tickers, which is the same order
                                        // onBindViews uses.
                                        cnyDivHistoryLabels[i].updateDualCounterLabel(stock);
                                        updateStockFlags(i, stock);
                                        updateQuote(i, stock);
                                        fillAskQueue(i, stock);
                                        fillBidQueue(i, stock);
                                        fillTradeTickers(i, stock);
                                        // the suspension notice is shown once per response
                                        if (checkSuspense && stock.getBooleanExtra(
                                                "suspense", false)
                                                && !suspenseDialogShown) {
                                            if (suspenseDialog != null) {
                                                suspenseDialog.dismiss();
                                            }
                                            checkSuspense = false;
                                            suspenseDialog = AppUtils.createMessageDialog(getActivity(), getResources().getString(R.string.suspension),
                                                    getResources().getString(R.string.ok), null);
                                            suspenseDialog.show();
                                            suspenseDialogShown = true;
                                        }
                                        break;
                                    case 4:
                                        // The new last price is compared with the displayed text,
                                        // with commas removed: "1,234.5" parses to 1234.5, so 1235
                                        // flashes up. An equal price leaves both overlays as they
                                        // are.
                                        if (isRealtimeMode && lastPriceViews[i].getText().length() > 0) {
                                            float lastPrice = AppUtils.parseFloatSafe(lastPriceViews[i].getText().toString().replaceAll(",", ""));
                                            if (stock.getFloatExtra("last", 0) > lastPrice) {
                                                if (AppUtils.colorSign == 1) {
                                                    startFlash(lastUpFlashViews[i]);
                                                    hideFlash(lastDownFlashViews[i]);
                                                } else {
                                                    startFlash(lastDownFlashViews[i]);
                                                    hideFlash(lastUpFlashViews[i]);
                                                }
                                            } else if (stock.getFloatExtra("last", 0) < lastPrice) {
                                                if (AppUtils.colorSign == 1) {
                                                    startFlash(lastDownFlashViews[i]);
                                                    hideFlash(lastUpFlashViews[i]);
                                                } else {
                                                    startFlash(lastUpFlashViews[i]);
                                                    hideFlash(lastDownFlashViews[i]);
                                                }
                                            }
                                        }

                                        updateStockFlags(i, stock);
                                        updateQuote(i, stock);
                                        break;
                                    case 5:
                                        // Same comparison for the ask price. Only the ask label
                                        // and ask queue are redrawn.
                                        if (isRealtimeMode && askPriceViews[i].getText().length() > 0) {
                                            float askPrice = AppUtils.parseFloatSafe(askPriceViews[i].getText().toString().replaceAll(",", ""));
                                            if (stock.getFloatExtra("ask", 0) > askPrice) {
                                                if (AppUtils.colorSign == 1) {
                                                    startFlash(askUpFlashViews[i]);
                                                    hideFlash(askDownFlashViews[i]);
                                                } else {
                                                    startFlash(askDownFlashViews[i]);
                                                    hideFlash(askUpFlashViews[i]);
                                                }
                                            } else if (stock.getFloatExtra("ask", 0) < askPrice) {
                                                if (AppUtils.colorSign == 1) {
                                                    startFlash(askDownFlashViews[i]);
                                                    hideFlash(askUpFlashViews[i]);
                                                } else {
                                                    startFlash(askUpFlashViews[i]);
                                                    hideFlash(askDownFlashViews[i]);
                                                }
                                            }
                                        }
                                        askPriceViews[i].setText(Html.fromHtml(AppUtils.formatStockValue(stock, "ask", -1, false, AppConstants.priceFormatMode)));
                                        fillAskQueue(i, stock);
                                        break;
                                    case 6:
                                        // Same comparison for the bid price. Only the bid label
                                        // and bid queue are redrawn.
                                        if (isRealtimeMode && bidPriceViews[i].getText().length() > 0) {
                                            float bidPrice = AppUtils.parseFloatSafe(bidPriceViews[i].getText().toString().replaceAll(",", ""));
                                            if (stock.getFloatExtra("bid", 0) > bidPrice) {
                                                if (AppUtils.colorSign == 1) {
                                                    startFlash(bidUpFlashViews[i]);
                                                    hideFlash(bidDownFlashViews[i]);
                                                } else {
                                                    startFlash(bidDownFlashViews[i]);
                                                    hideFlash(bidUpFlashViews[i]);
                                                }
                                            } else if (stock.getFloatExtra("bid", 0) < bidPrice) {
                                                if (AppUtils.colorSign == 1) {
                                                    startFlash(bidDownFlashViews[i]);
                                                    hideFlash(bidUpFlashViews[i]);
                                                } else {
                                                    startFlash(bidUpFlashViews[i]);
                                                    hideFlash(bidDownFlashViews[i]);
                                                }
                                            }
                                        }
                                        bidPriceViews[i].setText(Html.fromHtml(AppUtils.formatStockValue(stock, "bid", -1, false, AppConstants.priceFormatMode)));
                                        fillBidQueue(i, stock);
                                        break;
                                    // Streaming responses 16 to 19 redraw only the flags and the
                                    // auction label.
                                    case 16:
                                    case 17:
                                    case 18:
                                    case 19:
                                        updateStockFlags(i, stock);
                                        break;
                                }
                                break;
                            case 3:
                                // Ticker responses (feed_message 3) refill the whole ticker list
                                // from this stock.
                                fillTradeTickers(i, stock);
                                break;
                        }
                    }
                    break;
                default:
            }
        }
    }

    private void loadWebView(int index) {
        String url;
        if (index == 0) {
            // Each guard is set before its load, so later calls skip the load until the guard is
            // cleared. Both the sub content and the sub chart URLs use panel 0's confirmed code.
            if (!isWebLoaded1) {
                isWebLoaded1 = true;
                url = AppUtils.getSubContentUrl(!((MainActivity) getActivity()).hasFullAccess(), setting, stock1Code);
                AppUtils.logDebug(logTag, "loading url... " + url);
                webViewSubContent.loadUrl(url);
            }
        }

        if (index == 1) {
            if (!isWebLoaded2) {
                isWebLoaded2 = true;
                url = AppUtils.getSubChartUrl(!((MainActivity) getActivity()).hasFullAccess(), setting, stock1Code);
                AppUtils.logDebug(logTag, "loading url... " + url);
                webViewSubChart.loadUrl(url);
            }
        }

        if (index == 2) {
            if (!isWebLoaded3) {
                isWebLoaded3 = true;
                // The extra view's height and URL depend on panel 0's "aa_market_id". Ids 21 to 25
                // use the dimension and URL helper named for that case; any other id uses the
                // defaults.
                switch (stocks[0].getIntExtra("aa_market_id", 0)) {
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                        webViewContainer3.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.quote_page_extra_web_type_warrant_cbbc_height);
                        url = AppUtils.getWarrantExtraUrl(setting, stocks[0]);
                        break;
                    default:
                        webViewContainer3.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.quote_page_extra_web_type_default_height);
                        url = AppUtils.getExtraUrl(setting, stocks[0]);
                        break;
                }

                AppUtils.logDebug(logTag, "loading url... " + url);
                webViewExtra.loadUrl(url);
            }
        }
    }

    private void postRefresh(int code) {
        // The code is captured when the post is made, so a code change during the 300 ms delay
        // does not change which code is requested.
        mainHandler.postDelayed(() -> requestStockDetails(code), REFRESH_DELAY);
    }

    private void startFlash(final View flashView) {
        flashView.setVisibility(View.VISIBLE);
        Drawable background = flashView.getBackground();
        if (background instanceof AnimationDrawable) {
            AnimationDrawable frameAnimation = (AnimationDrawable) background;
            // Stopping before starting restarts a running animation from its first frame, so
            // back-to-back updates each flash visibly.
            frameAnimation.stop();
            frameAnimation.start();
        }
    }

    private void hideFlash(View flashView) {
        // INVISIBLE rather than GONE keeps the overlay's space, so hiding a flash does not shift
        // the layout.
        flashView.setVisibility(View.INVISIBLE);
    }
}
