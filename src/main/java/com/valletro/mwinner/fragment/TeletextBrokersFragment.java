/*
 * Shows one HK stock's quote screen: a price header, bid and ask depth queues, two broker queue
 * grids, a trade ticker and three web panels that load when they scroll into view. Streaming
 * subscriptions are built in createRequest and sent with code extras, and replies come back in
 * onResponse2, which routes them by main flags, feed_message and streaming_response to the update
 * methods that redraw the views. Two codes drive the screen. currentCode is the code last asked
 * for. stockCode follows it only after a snapshot with a non-empty description confirms it, and
 * quote replies for any other code are dropped. settings and user are assigned in onRestoreState
 * and are read by view setup and request building, so that method has to run first; onResume
 * resubscribes and onPause unsubscribes.
 */
package com.valletro.mwinner.fragment;

import android.app.AlertDialog;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.valletro.android.dm.model.BrokerInfoMap;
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
import com.valletro.mwinner.util.ListUtils;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.view.AskQueueView;
import com.valletro.mwinner.view.BidQueueView;
import com.valletro.mwinner.view.BrokerQueueView;
import com.valletro.mwinner.view.TradeItemView;
import com.daasuu.bl.BubbleLayout;

import app.theme.ThemeResourceSets;

import java.util.ArrayList;
import java.util.List;

import app.common.RequestHandler;

import app.usagelog.StockLogSender;

import popup.PopupHelper;

import app.fragments.BaseDualPanelFragment;

import trading.BottomBar;
import prefs.BrokerPrefs;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialog.input.StockSearchDialog;

import stock.detail.view.PriceLabelViewHolder;
import stock.detail.view.StockDetailViewHolder;

public class TeletextBrokersFragment extends BaseDualPanelFragment implements BrokerQueueView.BrokerQueueListener, TradeItemView.TradeItemViewEventListener, BidQueueView.BidQueueListener, View.OnClickListener, StockSearchDialog.SelectionListener, AdapterView.OnItemClickListener {

    private ImageView bidImage;
    private ImageView askImage;

    private RelativeLayout tipLayout;
    private ImageButton tenDepthButton;
    private LinearLayout contentContainer;
    private ImageView bubblePopupButton;

    private View bubblePopupEmptyButton;
    private LinearLayout rightPanel;
    private ImageView priceArrow;

    private ImageView keypadShortcut;
    private NestedScrollView scrollView;
    private View scrollTopButton;
    private BottomBar tradingHelper;
    private StockDetailViewHolder quoteTopBar;
    private PriceLabelViewHolder quoteInfo;
    private TextView floatingSymbolText;
    private TextView lastPriceText;
    private TextView riseDropText;

    private LinearLayout tradeNowLayout;
    private TextView tradeNowText;

    private TextView askPriceText;
    private RelativeLayout bidContainer;
    private RelativeLayout askContainer;
    private TextView bidLabel;
    private TextView askLabel;

    private RelativeLayout bidLayout;
    private RelativeLayout askLayout;
    private View askDataFlashRed;
    private TextView bidPriceText;

    private RelativeLayout brokerBidLayout;
    private RelativeLayout brokerAskLayout;
    private TextView brokerBidText;
    private TextView brokerAskText;

    private ImageView keypadShortcutCover;

    private View webViewContainer;
    private View webViewContainer2;
    private View webViewContainer3;

    private WebView subContentWebView;

    private WebView subChartWebView;

    private WebView extraWebView;

    private View progressBar;

    private View progressBar2;

    private View progressBar3;
    private BidQueueView bidQueue;
    private AskQueueView askQueue;
    private TradeItemView tradeItemView;
    private BrokerQueueView brokerBidQueue;
    private BrokerQueueView brokerAskQueue;

    /**
     * Broker number-to-name map shared with the activity; it stays null until a reply with main
     * flags 272 arrives.
     */
    private BrokerInfoMap brokerInfoMap;
    private Setting settings;
    private User user;

    private View brokerContainer;

    /**
     * Code most recently requested and subscribed. handles() accepts feed requests only for this
     * code, and onPause and onResume unsubscribe and resubscribe it.
     */
    private int currentCode;

    private GestureDetector gestureDetector;
    private View bidDataFlashGreen;
    private View bidDataFlashRed;
    private View askDataFlashGreen;
    private View lastDataFlashRed;
    private View lastDataFlashGreen;

    /**
     * Last quote accepted by onResponse2 for stockCode. The update methods and click handlers read
     * it, and the update methods return early while it is null.
     */
    private Stock stock;

    private PopupWindow popupWindow;
    private AlertDialog alertDialog;
    /**
     * When true, the next full snapshot that carries the suspense flag shows a suspension dialog
     * once and clears this. onRestoreState arms it, and so does the adoption of a newly confirmed
     * code. Any non-snapshot quote reply clears it.
     */
    private boolean awaitingSuspense;

    /**
     * True when data_update_mode is 1. It gates row highlighting and price flashes, and is reread
     * in onRestoreState and on each processed reply.
     */
    private boolean realtimeUpdate = true;
    /**
     * Code confirmed for display, starting at 1. Quote replies for other codes are ignored, and
     * the web URLs and price alerts use this value.
     */
    private int stockCode = 1;
    /**
     * Each flag marks one web panel as loaded for the current stock, so scroll events load it only
     * once. The flags are reset in onRestoreState and on each full snapshot.
     */
    private boolean subContentLoaded = false;
    private boolean subChartLoaded = false;
    private boolean extraLoaded = false;
    /**
     * Name mode for both broker grids, persisted under teletext_broker_display_name and flipped by
     * a tap on the queue area.
     */
    private boolean brokerDisplayName = false;

    /**
     * One client is shared by the three web views, and both callbacks tell the views apart by
     * identity.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Pages reset to about:blank in onSelected are skipped here, so a blanked panel keeps
            // its progress bar up and is not passed to openChartInBrowser.
            if (!url.equals("about:blank")) {
                AppUtils.logInfo(logTag, "finished loading ... " + url);
                AppUtils.openChartInBrowser((MainActivity) getHostActivity(), settings.getIntExtra("language", 0), "teletextbrokers", url);
                // Only the progress bar of the view that finished is hidden.
                if (view == subContentWebView) {
                    progressBar.setVisibility(View.GONE);
                } else if (view == subChartWebView) {
                    progressBar2.setVisibility(View.GONE);
                } else if (view == extraWebView) {
                    progressBar3.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppUtils.logInfo(logTag, "shouldOverrideUrlLoading: " + url);
            // Once the fragment is finishing or detached, every URL is consumed by returning true,
            // so the WebView does not navigate and no page or dialog action runs.
            if (isFinishingState() || !isAttachedState()) {
                return true;
            }

            Uri uri = Uri.parse(url);
            // Links with the mwinner scheme act as commands from the page, and target picks the
            // action. Each of them returns true, so the WebView never navigates to them. Any other
            // scheme returns false and loads inside the view.
            if ("mwinner".equalsIgnoreCase(uri.getScheme())) {
                String target = uri.getQueryParameter("target");
                switch (target) {
                    case "moneyflow":
                        settings.putExtra("money_flow_tab", 0);
                        ((MainActivity) getHostActivity()).openPage(111);
                        break;
                    case "blocktrade":
                        String tab = uri.getQueryParameter("tab");
                        // Without a tab parameter, the earlier block_trade_tab value is left in
                        // place.
                        if (tab != null) {
                            settings.putExtra("block_trade_tab", tab);
                        }

                        ((MainActivity) getHostActivity()).openPage(112);
                        break;
                    case "chart":
                        openChart();
                        break;
                    case "ResetHeight":
                        // The page reports a height in dp, and the parent container is resized to
                        // that value in pixels. For example, height=200 at density 2.0 gives 400
                        // px. The parent is then invalidated and relaid out.
                        int height = AppUtils.parseIntSafe(uri.getQueryParameter("height"));
                        ViewGroup parent = (ViewGroup)view.getParent();
                        parent.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResourcesSafe().getDisplayMetrics());
                        parent.invalidate();
                        parent.requestLayout();
                        break;
                    case "info_mf":
                        // The info dialog is kept in progressDialog, so its confirm and cancel
                        // buttons, which are routed to onClick, can dismiss it.
                        progressDialog = AppUtils.createInfoDialog(getHostActivity(), getStringRes(R.string.money_flow_info_title), AppUtils.InfoDialogType.MONEY_INFO, getStringRes(R.string.money_flow_info_desc), null, TeletextBrokersFragment.this::onClick);
                        progressDialog.show();
                        break;
                    case "info_bt":
                        progressDialog = AppUtils.createInfoDialog(getHostActivity(), getStringRes(R.string.block_trade_info_title), AppUtils.InfoDialogType.BLOCK_TRADE, getStringRes(R.string.block_trade_info_desc), null, TeletextBrokersFragment.this::onClick);
                        progressDialog.show();
                        break;
                    default:
                        break;
                }
                return true;
            }
            return false;
        }
    };
    /**
     * The retry handler and its runnable are driven by onResponse2.
     */
    private Handler retryHandler = new Handler();
    /**
     * Posted 5 s after a reply with status 13. It re-sends the streaming subscription for
     * currentCode through the 300 ms delay, and does nothing once the fragment is detached or its
     * view is gone.
     */
    private Runnable retryRunnable = new Runnable() {

        @Override
        public void run() {
            if (isAttachedState() && !isViewDetached()) {
                loadWebPageDelayed(currentCode);
            }
        }
    };
    /**
     * Registered in onResume and unregistered in onPause. It only reacts while the screen is in
     * the foreground, and then resubscribes currentCode after a reconnect.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_network_reconnected")) {
                loadWebPageDelayed(currentCode);
            }
        }
    };
    /**
     * Handler passed with each streaming request; it is null when the no-argument constructor is
     * used. Requests 4 and 8 pass this fragment instead.
     */
    private final RequestHandler responseListener;

    public TeletextBrokersFragment() {
        this(null);
    }

    public TeletextBrokersFragment(RequestHandler responseListener) {
        this.responseListener = responseListener;
    }

    /**
     * Blanks both broker grids and removes their highlights. Each grid holds maxLine * 2 cells,
     * and the ask grid's maxLine sizes both loops, so the two grids are expected to have the same
     * size.
     */
    private void clearBrokerQueues() {
        int maxLine = brokerAskQueue.getMaxLine();
        for (int i = 0; i < maxLine * 2; ++ i) {
            brokerAskQueue.setText(i, "");
            brokerAskQueue.setHighlighted(i, false);

            brokerBidQueue.setText(i, "");
            brokerBidQueue.setHighlighted(i, false);
        }
    }

    /**
     * Writes an empty five-column row into every ticker line, matching the time, volume, price,
     * type and second columns that updateTradeRecords fills.
     */
    private void clearTradeItems() {
        int maxLine = tradeItemView.getMaxLine();
        for (int i = 0; i < maxLine; ++ i) {
            tradeItemView.setRow(i, new String[] { "", "", "", "", "" } );
        }
    }

    /**
     * Redraws the ask depth rows from the ask_shares_queue and ask_order_queue arrays. If either
     * array is missing, the rows stay as they were. Both arrays must hold at least maxLine
     * entries, which is 5 or 10 depending on the ten-depth toggle in onClick.
     */
    private void updateAskQueue(Stock stock) {
        if (stock == null) {
            return;
        }

        int maxLine = askQueue.getMaxLine();
        float[] shareQueue = stock.getFloatArrayExtra("ask_shares_queue");
        int[] orderQueue = stock.getIntArrayExtra("ask_order_queue");
        if (shareQueue == null || orderQueue == null) {
            return;
        }

        for (int i = 0; i < maxLine; ++ i) {
            String[] item = askQueue.getRow(i);
            String share = AppUtils.formatAbbrev(shareQueue[i], 1);
            String order = AppUtils.formatDecimal(orderQueue[i], 0);
            // A row lights up only in realtime mode and only when its new formatted share or order
            // text differs from the text shown, compared case-insensitively. The comparison has to
            // read the row before setRow overwrites it.
            if (realtimeUpdate && (!item[0].equalsIgnoreCase(share) || !item[1].equalsIgnoreCase(order))) {
                askQueue.highlight(i, true);
            }
            askQueue.setRow(i, new String[] { share, order });
        }
    }

    /**
     * Bid-side twin of updateAskQueue. It reads bid_shares_queue and bid_order_queue and uses the
     * same highlight rule and the same length requirement.
     */
    private void updateBidQueue(Stock stock) {
        if (stock == null) {
            return;
        }

        int maxLine = bidQueue.getMaxLine();
        float[] shareQueue = stock.getFloatArrayExtra("bid_shares_queue");
        int[] orderQueue = stock.getIntArrayExtra("bid_order_queue");
        if (shareQueue == null || orderQueue == null) {
            return;
        }

        for (int i = 0; i < maxLine; ++ i) {
            String[] item = bidQueue.getRow(i);
            String share = AppUtils.formatAbbrev(shareQueue[i], 1);
            String order = AppUtils.formatDecimal(orderQueue[i], 0);
            if (realtimeUpdate && (!item[0].equalsIgnoreCase(share) || !item[1].equalsIgnoreCase(order))) {
                bidQueue.highlight(i, true);
            }
            bidQueue.setRow(i, new String[] { share, order });
        }
    }

    /**
     * Fills the ask broker grid from the broker_ask_order keys, one key per price level. Each key
     * writes a highlighted header cell. The broker numbers stored under "broker_ask_queue" + key
     * then follow as plain cells until a 0 entry appears or the grid's maxLine * 2 cells run out.
     * Without the order list, the grid is left untouched.
     */
    private void updateBrokerAskQueue(Stock stock) {
        if (stock == null) {
            return;
        }

        ArrayList<String> brokerQueue = stock.getStringArrayListExtra("broker_ask_order");
        if (brokerQueue != null) {
            int index = 0;
            for (String key : brokerQueue) {
                // The level is read from the key after its first character, so a key "+3" gives
                // level 3.
                int inputIndex = Integer.parseInt(key.substring(1));
                ArrayList<Integer> data = stock.getIntegerArrayListExtra("broker_ask_queue" + key);

                // The header text depends on the level. Level 0 shows the first column of askQueue
                // row 0, and levels 1 to 4 add the key in brackets. From level 5 on, only the
                // bracketed key is shown. askQueue must already be current when this runs, as it
                // is in onViewCreated.
                if (inputIndex == 0) {
                    String price = askQueue.getRow(inputIndex)[0];
                    brokerAskQueue.setText(index, price);
                } else if (inputIndex < 5) {
                    String price = askQueue.getRow(inputIndex)[0];
                    brokerAskQueue.setText(index, price + " [" + key + "]");
                } else {
                    brokerAskQueue.setText(index, "[" + key + "]");
                }
                brokerAskQueue.setHighlighted(index, true);

                // Every break against maxLine * 2 enforces capacity. With maxLine 5 the grid takes
                // 10 cells, for example one header plus nine brokers, and a header that lands on
                // the last cell ends the fill.
                ++ index;
                if (index >= brokerAskQueue.getMaxLine() * 2) {
                    break;
                }

                for (Integer item : data) {
                    // A 0 entry ends the broker list for this level, so zero padding after it is
                    // never drawn.
                    if (item == 0) {
                        break;
                    }

                    String itemStr = AppUtils.formatDecimal(item, 0);
                    // Names replace numbers only in name mode and only once the broker map has
                    // loaded. While the map is null, for example during a language refetch in
                    // onResume, numbers are shown.
                    if (brokerInfoMap != null && brokerDisplayName) {
                        itemStr = brokerInfoMap.getBrokerName(itemStr);
                    }

                    brokerAskQueue.setText(index, itemStr);
                    brokerAskQueue.setHighlighted(index, false);

                    ++ index;
                    if (index >= brokerAskQueue.getMaxLine() * 2) {
                        break;
                    }
                }

                if (index >= brokerAskQueue.getMaxLine() * 2) {
                    break;
                }
            }

            // Clear all unused lines
            for(int i = index; i < brokerAskQueue.getMaxLine() * 2; i ++) {
                brokerAskQueue.setText(i, "");
                brokerAskQueue.setHighlighted(i, false);
            }

            // The header highlight colour follows whether trading is available, matching the
            // background choice made in onBindViews.
            if (((MainActivity)getHostActivity()).isTradingAvailable()) {
                brokerAskQueue.setHighlightBackground(ThemeResourceSets.teletextBrokerQueueAskBgColors[AppUtils.marketType]);
            } else {
                brokerAskQueue.setHighlightBackground(ThemeResourceSets.teletextBrokerQueueAskNonTradingHighlightColors[AppUtils.marketType]);
            }
            brokerAskQueue.invalidate();
        }
    }

    /**
     * Bid-side twin of updateBrokerAskQueue over broker_bid_order and "broker_bid_queue" + key. It
     * uses the same header rules, zero terminator and capacity.
     */
    private void updateBrokerBidQueue(Stock stock) {
        if (stock == null) {
            return;
        }

        ArrayList<String> brokerQueue = stock.getStringArrayListExtra("broker_bid_order");
        if (brokerQueue != null) {
            int index = 0;
            for (String key : brokerQueue) {
                // Here the level is the absolute value of the whole key. A key "-3" gives level 3,
                // while the header keeps the original text as " [-3]".
                int inputIndex = Math.abs(Integer.parseInt(key));
                ArrayList<Integer> data = stock.getIntegerArrayListExtra("broker_bid_queue" + key);

                if (inputIndex == 0) {
                    String price = bidQueue.getRow(inputIndex)[0];
                    brokerBidQueue.setText(index, price);
                } else if (inputIndex < 5) {
                    String price = bidQueue.getRow(inputIndex)[0];
                    brokerBidQueue.setText(index, price + " [" + key + "]");
                } else {
                    brokerBidQueue.setText(index, "[" + key + "]");
                }
                brokerBidQueue.setHighlighted(index, true);

                ++ index;
                if (index >= brokerBidQueue.getMaxLine() * 2) {
                    break;
                }

                for (Integer item : data) {
                    if (item == 0) {
                        break;
                    }

                    String itemStr = AppUtils.formatDecimal(item, 0);
                    if (brokerInfoMap != null && brokerDisplayName) {
                        itemStr = brokerInfoMap.getBrokerName(itemStr);
                    }

                    brokerBidQueue.setText(index, itemStr);
                    brokerBidQueue.setHighlighted(index, false);

                    ++ index;
                    if (index >= brokerBidQueue.getMaxLine() * 2) {
                        break;
                    }
                }

                if (index >= brokerBidQueue.getMaxLine() * 2) {
                    break;
                }
            }

            // Clear all unused lines
            for(int i = index; i < brokerBidQueue.getMaxLine() * 2; i ++) {
                brokerBidQueue.setText(i, "");
                brokerBidQueue.setHighlighted(i, false);
            }

            if (((MainActivity)getHostActivity()).isTradingAvailable()) {
                brokerBidQueue.setHighlightBackground(ThemeResourceSets.teletextBrokerQueueBidBgColors[AppUtils.marketType]);
            } else {
                brokerBidQueue.setHighlightBackground(ThemeResourceSets.teletextBrokerQueueBidNonTradingHighlightColors[AppUtils.marketType]);
            }
            brokerBidQueue.invalidate();
        }
    }

    /**
     * Redraws the quote header, the last price, the change line and the bid and ask prices, then
     * colours them. A null stock leaves everything as it is.
     */
    private void updatePriceInfo(Stock stock) {
        if (stock == null) {
            return;
        }

        final MainActivity activity = (MainActivity) getHostActivity();

        // Without panel mode, the header binds in its horizontal form.
        boolean inHorizontal = !hasPanelMode();
        quoteTopBar.bindHkStockDetail(stock, inHorizontal);

        lastPriceText.setText(Html.fromHtml(AppUtils.formatStockField(stock, "last", -1, false, AppConstants.DEFAULT)));

        // A NaN change means no change value is available. If the stock has ipo_offer_price, both
        // parts show the nan string; otherwise the line reads "0.000 (0.00%)".
        boolean isFloatChangeNan = Float.isNaN(stock.getFloatExtra("change", 0.0F));
        boolean isIpo = isFloatChangeNan && stock.hasExtra("ipo_offer_price");
        riseDropText.setText(String.format("%s (%s)",
                isFloatChangeNan ? (isIpo ? getStringRes(R.string.nan) : "0.000") : AppUtils.formatStockFieldFull(stock, "change", -1, false, true, false, false, false, AppConstants.DEFAULT),
                isFloatChangeNan ? (isIpo ? getStringRes(R.string.nan) : "0.00%") : AppUtils.formatStockFieldFull(stock, "pct_change", 3, false, true, false, false, true, AppConstants.DEFAULT)));
        // Text fitting is posted so it runs after the new text is laid out. By then the fragment
        // may be detached, so it checks state first and logs any exception instead of letting it
        // escape.
        riseDropText.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isAttachedState() && !isFinishingState()) {
                        AppUtils.fitTextSize(riseDropText, getResourcesSafe().getDimensionPixelSize(R.dimen.teletext_broker_change_text_size));
                    }
                } catch (Exception e){
                    AppUtils.logException(e);
                }
            }
        });
        bidPriceText.setText(Html.fromHtml(AppUtils.formatStockField(stock, "bid", -1, false, AppConstants.DEFAULT)));
        askPriceText.setText(Html.fromHtml(AppUtils.formatStockField(stock, "ask", -1, false, AppConstants.DEFAULT)));

        updatePriceColor(stock);
    }

    /**
     * Fills the ticker from the parallel trade_ticker_* lists. The time list sets the count, each
     * other list goes through ListUtils.createList with that count and a default ("" or 0f), and
     * only indices below the count are read. Lines past the count are set to null.
     */
    private void updateTradeRecords(Stock stock) {
        if (stock == null) {
            return;
        }

        int maxLine = tradeItemView.getMaxLine();

        List<Integer> time = stock.getIntListExtra("trade_ticker_time");
        int listSize = time == null ? 0 : time.size();

        List<String> volume = ListUtils.createList(stock.getStringListExtra("trade_ticker_quantity"), "", listSize);
        List<Float> price = ListUtils.createList(stock.getFloatListExtra("trade_ticker_price"), 0f, listSize);
        List<String> type = ListUtils.createList(stock.getStringListExtra("trade_ticker_type"), "", listSize);
        List<String> second = ListUtils.createList(stock.getStringListExtra("trade_ticker_second"), "", listSize);
        for (int i = 0; i < maxLine; ++ i) {
            if (i < listSize) {
                tradeItemView.setRow(i, new String[] {
                        AppUtils.formatNumberFull(time.get(i), 4, false, 0, true, 0.0, 0.0, ""), // Time
                        volume.get(i), // Volume
                        AppUtils.formatNumberFull(price.get(i), 1, true, -1, true, 0.0, 0.0, ""), // Price
                        type.get(i), // Type
                        second.get(i), // Second
                });

            } else {
                tradeItemView.setRow(i, null);
            }

        }
        // Highlighting runs only in realtime mode and when the first row has a price. The sign of
        // price[1] - price[0] is flipped unless colorSign is 1. A positive result highlights 2, a
        // negative one 1, and zero 0. Example: prices 10.0 then 10.2 with colorSign 1 give a diff
        // of 0.2 and highlight(2); with another colorSign they give highlight(1).
        if (realtimeUpdate && (tradeItemView.getRow(0)[2].length() > 0)) {
            if (price != null && price.size() >= 2) {
                float diff = (price.get(1) - price.get(0)) * (AppUtils.colorSign == 1 ? 1 : -1);
                if (diff > 0) {
                    tradeItemView.highlight(2, true);
                } else if (diff < 0) {
                    tradeItemView.highlight(1, true);
                } else {
                    tradeItemView.highlight(0, true);
                }
            }
        }
    }

    /**
     * Column position callbacks from the trade, broker and bid queue views are left empty, and the
     * positions are not used on this screen.
     */
    @Override
    public void onColumnPositions(int[] positions) {

    }

    @Override
    public void onBrokerColumnPositions(int[] positions) {

    }

    @Override
    public void onQueueColumnPositionsBid(int[] positions) {

    }

    /**
     * Returns whether any part of the view is currently visible on screen, as reported by
     * View.getLocalVisibleRect. Both the header switching and the lazy web loading in the scroll
     * listener depend on it.
     */
    private boolean isVisibleInScroll(View webViewContainer) {
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);

        return webViewContainer.getLocalVisibleRect(scrollBounds);
    }

    /**
     * Positions panel panelId beside the bubble button using on-screen locations. The right gap is
     * the container width minus the button x minus the button width; for example, width 1080 with
     * the button at x 980 and width 60 gives 40. The top is the button y minus the container y,
     * and the last value is the room from there down to brokerContainer's top.
     */
    private void showBubblePopup(final int panelId) {
        if (!isAttachedState() || isFinishingState()) {
            return;
        }
        int[] location = new int[2];
        bubblePopupButton.getLocationOnScreen(location);

        int[] containerLocation = new int[2];
        contentContainer.getLocationOnScreen(containerLocation);

        getPanel(panelId).adjustPositionForRight(contentContainer.getWidth() - location[0] - bubblePopupButton.getWidth(), location[1] - containerLocation[1], brokerContainer.getTop() - (location[1] - containerLocation[1]));
        getPanel(panelId).getRootView().invalidate();
        getPanel(panelId).getRootView().requestLayout();
        // Syncs the keypad shortcut with the button's selected state after positioning.
        onPanelCleared(panelId);
    }

    /**
     * Subscribes code with requests 0, 1 and 2, which carry feed messages 1, 3 and 2. It does
     * nothing without a host or while detached, so delayed calls that fire after a detach are
     * dropped.
     */
    private void requestStreamingData(int code) {
        if (getHostActivity() == null) {
            return;
        }
        if (!isAttachedState()) {
            return;
        }

        Request request = getRequest(0);
        request.putExtra("code", code);
        ((MainActivity) getHostActivity()).sendRequest(request, responseListener);

        request = getRequest(1);
        request.putExtra("code", code);
        ((MainActivity) getHostActivity()).sendRequest(request, responseListener);

        request = getRequest(2);
        request.putExtra("code", code);
        ((MainActivity) getHostActivity()).sendRequest(request, responseListener);
    }

    private void scrollToTop() {
        scrollView.smoothScrollTo(0, 0);
    }

    private void enableButton() {
        quoteTopBar.getButtonAddPanel().setEnabled(true);
    }

    /**
     * Called from the action popup's dismiss listener. The add button was disabled when the popup
     * opened, so it cannot open a second popup until 100 ms after dismissal.
     */
    private void enableButtonAfterPopup() {
        quoteTopBar.getButtonAddPanel().postDelayed(() -> enableButton(), 100);
    }

    /**
     * Scrolls by -3 px, which moves the content slightly toward the top. It is used instead of a
     * reset when the same stock is shown again.
     */
    private void scrollDown() {
        scrollView.scrollBy(0, -3);
    }

    private void scrollToTopInstant() {
        scrollView.scrollTo(0, 0);
    }

    /**
     * Loads one web panel the first time it is needed for the current stock. Its flag is set
     * before the load, so later scroll events skip it until the flags are reset. Positions 0 and 1
     * build URLs from stockCode and request the delayed variant when the activity lacks full
     * access. Position 2 also needs stock to be non-null.
     */
    private void loadWebPage(int position) {
        if (position == 0 && !subContentLoaded) {
            subContentLoaded = true;
            boolean isDelay = !((MainActivity) getHostActivity()).hasFullAccess();
            String url = AppUtils.buildAnalysisChartUrlForCode(isDelay, settings, stockCode);
            AppUtils.logInfo(logTag, "loading url... " + url);
            subContentWebView.loadUrl(url);
        }
        if (position == 1 && !subChartLoaded) {
            subChartLoaded = true;
            boolean isDelay = !((MainActivity) getHostActivity()).hasFullAccess();
            String url = AppUtils.buildMiniChartUrlForCode(isDelay, settings, stockCode);
            AppUtils.logInfo(logTag, "loading url... " + url);
            subChartWebView.loadUrl(url);
        }
        if (position == 2 && !extraLoaded && stock != null) {
            extraLoaded = true;
            String url;
            // Market ids 21 to 25 get the taller warrant/CBBC container height and the outstanding
            // URL. Every other id, including a missing one read as 0, gets the default height and
            // the historical performance URL.
            switch(stock.getIntExtra("aa_market_id", 0)){
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                    webViewContainer3.getLayoutParams().height = getResourcesSafe().getDimensionPixelSize(R.dimen.quote_page_extra_web_type_warrant_cbbc_height);
                    url = AppUtils.buildOutstandingUrl(settings, stock);
                    break;
                default:
                    webViewContainer3.getLayoutParams().height = getResourcesSafe().getDimensionPixelSize(R.dimen.quote_page_extra_web_type_default_height);
                    url = AppUtils.buildHistPerformanceUrl(settings, stock);
                    break;
            }
            AppUtils.logInfo(logTag, "loading url... " + url);
            extraWebView.loadUrl(url);
        }
    }

    /**
     * Loads no web page despite its name. After 300 ms it calls requestStreamingData, which checks
     * attachment again at that moment.
     */
    private void loadWebPageDelayed(final int code) {
        mainHandler.postDelayed(() -> requestStreamingData(code), 300);
    }

    /**
     * Shows the flash overlay. When the background is an AnimationDrawable, stop followed by start
     * restarts it from the first frame, even if a previous flash is still running.
     */
    private void flashView(View v) {
        v.setVisibility(View.VISIBLE);
        Drawable bg = v.getBackground();

        if (bg instanceof AnimationDrawable) {
            AnimationDrawable frames = (AnimationDrawable) bg;
            frames.stop();
            frames.start();
        }
    }

    private void hideView(View v) {
        v.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the chart for the current stock and does nothing while stock is null. Codes for which
     * AppUtils.isInvalidVolume is true are stored as stock_id_sh and use the chart type for flag
     * true; others are stored as stock_id and use flag false. The ChartSetting is saved before the
     * page switch.
     */
    private void openChart() {
        if (stock != null) {
            int code = stock.getIntExtra("code", 1);
            ChartSetting setting = PreferenceStore.getChartSetting(getHostActivity());
            if (AppUtils.isInvalidVolume(code)) {
                setting.putExtra("stock_id_sh", "" + code);
                PreferenceStore.saveStockIds(getHostActivity(), setting);
                AppUtils.openStockById(getHostActivity(), code);
                ((MainActivity) getHostActivity()).openPage(AppUtils.getChartTypeByFlag(settings, true));
            } else {
                setting.putExtra("stock_id", "" + code);
                PreferenceStore.saveStockIds(getHostActivity(), setting);
                AppUtils.openStockById(getHostActivity(), code);
                ((MainActivity) getHostActivity()).openPage(AppUtils.getChartTypeByFlag(settings, false));
            }
        }
    }

    /**
     * Colours the last price and change by the sign of the change and picks the arrow. With
     * colorSign 1, a rise gets the green up arrow and a fall the red down arrow; otherwise the
     * colours swap. A zero change, and also a NaN change because both comparisons fail, clears the
     * arrow and forces gray text over what setChangeColor chose.
     */
    private void updatePriceColor(Stock stock) {
        if (stock == null) {
            return;
        }

        AppUtils.setChangeColor(getResourcesSafe(), lastPriceText, stock.getFloatExtra("change", 0.0F));

        AppUtils.setChangeColor(getResourcesSafe(), riseDropText, stock.getFloatExtra("change", 0.0F));
        if (stock.getFloatExtra("change", 0.0F) > 0) { // Rising
            if (AppUtils.colorSign == 1) {
                priceArrow.setImageResource(ThemeResourceSets.quoteArrowGreenUpIcons[AppUtils.marketType]);
            } else {
                priceArrow.setImageResource(ThemeResourceSets.quoteArrowRedDownUpIcons[AppUtils.marketType]);
            }

        } else if (stock.getFloatExtra("change", 0.0F) < 0) { // Drop
            if (AppUtils.colorSign == 1) {
                priceArrow.setImageResource(ThemeResourceSets.quoteArrowRedDownIcons[AppUtils.marketType]);
            } else {
                priceArrow.setImageResource(ThemeResourceSets.quoteArrowGreenDownIcons[AppUtils.marketType]);
            }

        } else {
            priceArrow.setImageDrawable(null);
            lastPriceText.setTextColor(getResourcesSafe().getColor(ThemeResourceSets.grayDataPalette[AppUtils.marketType]));
            riseDropText.setTextColor(getResourcesSafe().getColor(ThemeResourceSets.grayDataPalette[AppUtils.marketType]));
        }
    }

    /**
     * Sets the trade button from the broker saved in BrokerPrefs. With none saved, it shows the
     * third-party text with arrows on both sides. A recognised broker id gets the default text
     * with that broker's logo on the left. An unrecognised id returns after setting the text, so
     * whatever drawables were there before remain.
     */
    private void updateTradeNowLabel() {
        String broker = BrokerPrefs.getHkBroker(getHostActivity());
        if (broker == null) {
            tradeNowText.setText(R.string.trading_third_party);
            tradeNowText.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.tradingArrowLeftIcons[AppUtils.marketType], 0, ThemeResourceSets.tradingArrowRightIcons[AppUtils.marketType], 0);
            return;
        }

        tradeNowText.setText(R.string.quote_trade_default);
        int icon = 0;
        switch (broker) {
            case "BCHK":
                icon = ThemeResourceSets.bchkTradeNowLogos[AppUtils.marketType];
                break;
            case "USSL":
                icon = ThemeResourceSets.usslTradeNowLogos[AppUtils.marketType];
                break;
            case "AATG":
                icon = ThemeResourceSets.aatgTradeNowLogos[AppUtils.marketType];
                break;
            case "CBHK":
                icon = ThemeResourceSets.cbhkTradeNowLogos[AppUtils.marketType];
                break;
            case "KGCL":
                icon = ThemeResourceSets.kgclTradeNowLogos[AppUtils.marketType];
                break;
            case "BOCM":
                icon = ThemeResourceSets.bocmTradeNowLogos[AppUtils.marketType];
                break;
            case "MIVONIX":
                icon = ThemeResourceSets.mivonixTradeNowLogos[AppUtils.marketType];
                break;
            default:
                return;
        }
        tradeNowText.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

    /**
     * Unless activityFlag is set, passes the cached stock to completeStock and redraws the price
     * header without sending a request.
     */
    @Override
    protected void onDataRefresh() {
        if (!activityFlag) {
            completeStock(stock);
            updatePriceInfo(stock);
        }

    }

    /**
     * Builds request id. Ids 0, 1 and 2 use main flags 16 with feed messages 1, 3 and 2 and serve
     * as subscriptions. Ids 5, 6 and 7 carry feed messages 5, 7 and 6 and are sent as
     * unsubscriptions. Id 4 uses main flags 272 for the broker map, 8 uses 300 for news, and 9
     * uses 332 for codes that are not HK stocks. Each request carries the language, and any other
     * id returns null.
     */
    @Override
    protected Request createRequest(int id) {
        Request r = new Request();
        r.putExtra("language", settings.getIntExtra("language", 0));

        switch (id) {
            case 0:
                r.addMainAndModeFlags(16, 0);
                r.putExtra("quality", 3);
                // Ten-depth data is requested only when the user record has ten_depth; without a
                // user the flag is false.
                r.putExtra("ten_depth", (user != null && user.getBooleanExtra("ten_depth", false)));

                r.putExtra("feed_message", 1);
                return r;
            case 1:
                r.addMainAndModeFlags(16, 0);
                r.putExtra("quality", 3);
                r.putExtra("ten_depth", (user != null && user.getBooleanExtra("ten_depth", false)));

                r.putExtra("feed_message", 3);
                return r;
            case 2:
                r.addMainAndModeFlags(16, 0);
                r.putExtra("quality", 3);
                r.putExtra("ten_depth", (user != null && user.getBooleanExtra("ten_depth", false)));

                r.putExtra("feed_message", 2);
                return r;
            case 4:
                r.addMainAndModeFlags(272, 0);
                return r;
            case 5:
                r.addMainAndModeFlags(16, 0);
                r.putExtra("quality", 3);
                r.putExtra("ten_depth", (user != null && user.getBooleanExtra("ten_depth", false)));

                r.putExtra("feed_message", 5);
                return r;
            case 6:
                r.addMainAndModeFlags(16, 0);
                r.putExtra("quality", 3);
                r.putExtra("ten_depth", (user != null && user.getBooleanExtra("ten_depth", false)));

                r.putExtra("feed_message", 7);
                return r;
            case 7:
                r.addMainAndModeFlags(16, 0);
                r.putExtra("quality", 3);
                r.putExtra("ten_depth", (user != null && user.getBooleanExtra("ten_depth", false)));

                r.putExtra("feed_message", 6);
                return r;
            case 8:
                r.addMainFlags(300);
                return r;
            case 9:
                r.addMainFlags(332);
                MainActivity activity = (MainActivity) getHostActivity();
                // member_id comes from the logged-in user; when nobody is logged in, the literal
                // text "null" is sent.
                r.putExtra("member_id", activity.isLoggedIn() ? activity.getCurrentUser().getStringExtra("member_id") : "null");
                r.putExtra("quality", 0);
                return r;
        }
        return null;
    }

    /**
     * Inflates the layout and caches the views that later methods use. It reads settings, so
     * onRestoreState, which assigns settings, must already have run.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teletext_brokers, container, false);

        // Set up header
        quoteTopBar = new StockDetailViewHolder(view.findViewById(R.id.layout_quote_top_bar));
        quoteInfo = new PriceLabelViewHolder(view);

        lastDataFlashGreen = view.findViewById(R.id.view_last_data_flash_green);
        lastDataFlashRed = view.findViewById(R.id.view_last_data_flash_red);
        bidDataFlashGreen = view.findViewById(R.id.view_bid_data_flash_green);
        bidDataFlashRed = view.findViewById(R.id.view_bid_data_flash_red);
        askDataFlashGreen = view.findViewById(R.id.view_ask_data_flash_green);
        askDataFlashRed = view.findViewById(R.id.view_ask_data_flash_red);

        lastPriceText = (TextView) view.findViewById(R.id.text_view_last_price);
        riseDropText = (TextView) view.findViewById(R.id.text_view_rise_drop);
        bidPriceText = (TextView) view.findViewById(R.id.text_view_bid_price);
        askPriceText = (TextView) view.findViewById(R.id.text_view_ask_price);

        bubblePopupEmptyButton = view.findViewById(R.id.view_empty_bubble_popup_button);
        bubblePopupButton = (ImageView) view.findViewById(R.id.image_view_bubble_popup_button);
        rightPanel = (LinearLayout) view.findViewById(R.id.layout_right_panel);
        priceArrow = (ImageView) view.findViewById(R.id.image_view_price_arrow);

        // Set up bid, ask
        bidQueue = (BidQueueView) view.findViewById(R.id.quote_item_bid);
        bidQueue.setBidQueueViewEventListener(this);
        askQueue = (AskQueueView) view.findViewById(R.id.quote_item_ask);

        bidQueue.setMaxTextLength(-1);
        askQueue.setMaxTextLength(-1);

        // Set up trade records
        tradeItemView = (TradeItemView) view.findViewById(R.id.quote_item_record);
        tradeItemView.setTradeItemViewEventListener(this);

        // Set up broker bid, ask
        brokerBidQueue = (BrokerQueueView) view.findViewById(R.id.layout_broker_bid_queue);
        brokerBidQueue.setBrokerQueueViewEventListener(this);
        brokerAskQueue = (BrokerQueueView) view.findViewById(R.id.layout_broker_ask_queue);

        brokerBidQueue.setIsAutoResize(false);
        brokerAskQueue.setIsAutoResize(false);

        tipLayout = (RelativeLayout) view.findViewById(R.id.layout_tip);

        tenDepthButton = (ImageButton) view.findViewById(R.id.button_ten_depth_bid_ask);

        // When teletext_fade_out is set, the bid and ask hint texts fade out over 2 s; otherwise
        // they are hidden. The flag is then reset to false, so the fade runs only on the first
        // view creation after the flag is set.
        if (settings.getBooleanExtra("teletext_fade_out", false)) {
            Animation animation = AnimationUtils.loadAnimation(getHostActivity(),R.anim.alpha_100_to_0);
            animation.setDuration(2 * 1000);

            TextView bidText = (TextView) view.findViewById(R.id.text_view_bid_text);
            bidText.startAnimation(animation);

            TextView askText = (TextView) view.findViewById(R.id.text_view_ask_text);
            askText.startAnimation(animation);

        } else {
            TextView bidText = (TextView) view.findViewById(R.id.text_view_bid_text);
            TextView askText = (TextView) view.findViewById(R.id.text_view_ask_text);

            bidText.setVisibility(View.GONE);
            askText.setVisibility(View.GONE);
        }
        settings.putExtra("teletext_fade_out", false);


        keypadShortcut = (ImageView) view.findViewById(R.id.image_view_keypad_shortcut);
        keypadShortcutCover = (ImageView) view.findViewById(R.id.image_view_keypad_shortcut_cover);

        scrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);

        webViewContainer = view.findViewById(R.id.layout_webview_container);
        progressBar = view.findViewById(R.id.progress_bar_webview);
        subContentWebView = (WebView) view.findViewById(R.id.web_view_sub_content);

        webViewContainer2 = view.findViewById(R.id.layout_webview_container_2);
        progressBar2 = view.findViewById(R.id.progress_bar_webview_2);
        subChartWebView = (WebView) view.findViewById(R.id.web_view_sub_chart);

        webViewContainer3 = view.findViewById(R.id.layout_webview_container_3);
        progressBar3 = view.findViewById(R.id.progress_bar_webview_3);
        extraWebView = (WebView) view.findViewById(R.id.web_view_extra);

        contentContainer = (LinearLayout) view.findViewById(R.id.layout_content_contaienr);
        floatingSymbolText = (TextView) view.findViewById(R.id.text_view_floating_symbol);

        scrollTopButton = view.findViewById(R.id.image_view_scroll_top_button);

        tradeNowLayout = (LinearLayout) view.findViewById(R.id.linear_layout_trade_now);
        tradeNowText = (TextView) view.findViewById(R.id.text_view_trade_now);

        bidImage = (ImageView) view.findViewById(R.id.image_view_bid);
        askImage = (ImageView) view.findViewById(R.id.image_view_ask);
        bidLabel = (TextView) view.findViewById(R.id.text_view_bid_label);
        askLabel = (TextView) view.findViewById(R.id.text_view_ask_label);

        bidContainer = (RelativeLayout) view.findViewById(R.id.layout_bid_container);
        askContainer = (RelativeLayout) view.findViewById(R.id.layout_ask_container);

        bidLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_bid);
        askLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_ask);

        brokerBidLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_broker_bid);
        brokerAskLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_broker_ask);

        brokerBidText = (TextView) view.findViewById(R.id.text_view_broker_queue_bid);
        brokerAskText = (TextView) view.findViewById(R.id.text_view_broker_queue_ask);

        brokerContainer = view.findViewById(R.id.layout_broker_container);

        // Hands the bubble popup container and bubblePopupButton to the base class through
        // initPanels.
        initPanels(view.findViewById(R.id.bubble_popup_in_broker), null, bubblePopupButton, null);

        return view;
    }

    /**
     * When a stock is already held, for example because the view was rebuilt, the grids are
     * blanked and redrawn from it. The depth queues are drawn before the broker queues because
     * broker header cells copy text from the depth rows.
     */
    @Override
    protected void onViewCreated(View view) {

        if (stock != null) {
            clearBrokerQueues();
            clearTradeItems();

            updateBubbleVisibility(stock);
            updatePriceInfo(stock);
            updateTradeRecords(stock);
            updateAskQueue(stock);
            updateBidQueue(stock);
            updateBrokerAskQueue(stock);
            updateBrokerBidQueue(stock);

        }

        // tradingHelper stays null until this line runs, and the scroll listener and event 68 call
        // it.
        tradingHelper = BottomBar.create(true, view, this);
    }

    /**
     * Loads the state the rest of the screen reads: settings, user, the update mode, the broker
     * name mode and the starting currentCode taken from the default HK code, for example
     * "00700.HK" stripped to "00700" before parsing. awaitingSuspense is armed so the first
     * snapshot can show a suspension notice. The loaded flags are cleared after the base restore
     * so the web panels reload.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        awaitingSuspense = true;

        settings = ((MainActivity) getHostActivity()).getSetting();
        user = ((MainActivity) getHostActivity()).getCurrentUser();
        realtimeUpdate = settings.getIntExtra("data_update_mode", 1) == 1;

        currentCode = AppUtils.parseIntSafe(PortfolioManager.getInstance().getDefaultCodeFor(getHostContext(), StockCodes.Market.HK).replaceAll(".HK", ""));

        brokerDisplayName = settings.getBooleanExtra("teletext_broker_display_name", false);

        super.onRestoreState(savedInstanceState);

        extraLoaded = false;
        subChartLoaded = false;
        subContentLoaded = false;
    }

    /**
     * Event 68 refreshes the bottom bar and the trade button label. Event 33 is forwarded to
     * super.onReceiveEvent as 22, and any other event goes to the base class.
     */
    @Override
    public void onEventClick(int eventType, View eventData) {

        switch (eventType) {
            case 68: {
                tradingHelper.refresh();
                updateTradeNowLabel();
            }
            break;

            case 33: {
                super.onReceiveEvent(22);
            }
            break;
            default:
                super.onEventClick(eventType, eventData);
                break;
        }
    }

    /**
     * Wires listeners and applies the visibility and theme colours that depend on settings. It
     * uses the views that onCreateContentView cached.
     */
    @Override
    protected void onBindViews(View view) {

        // Set up header
        quoteTopBar.setOnClickListener(this);
        quoteInfo.setOnClickListener(this);

        // Adjust 10 depth button
        tenDepthButton.setOnClickListener(this);
        // The ten-depth toggle is offered only when the user record has ten_depth, the same
        // condition createRequest uses.
        tenDepthButton.setVisibility(user != null && user.getBooleanExtra("ten_depth", false) ? View.VISIBLE : View.GONE);

        // The tip stays visible until it is tapped once; onClick then stores teletext_broker_tip
        // so it remains hidden afterwards.
        if (!settings.getBooleanExtra("teletext_broker_tip", false)) {
            // Show tip 1st time
            tipLayout.setVisibility(View.VISIBLE);
            tipLayout.setOnClickListener(this);
        }

        view.findViewById(R.id.layout_broker_bid_ask_queue).setOnClickListener(this);
        if (settings.getBooleanExtra("is_show_keypad_shortcut", true)) {
            keypadShortcut.setVisibility(View.VISIBLE);
            keypadShortcut.setOnClickListener(this);

            keypadShortcutCover.setVisibility(View.VISIBLE);
        } else {
            keypadShortcut.setVisibility(View.GONE);
            keypadShortcutCover.setVisibility(View.GONE);
        }

        bubblePopupButton.setOnClickListener(this);
        bubblePopupButton.setTag(0);

        // Single tap opens the chart of the current stock
        gestureDetector = new GestureDetector(getHostContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                // Uses the same branching as openChart, except that the ChartSetting comes from
                // the activity rather than from PreferenceStore.
                if (stock != null) {
                    int code = stock.getIntExtra("code", 1);
                    ChartSetting setting = ((MainActivity) getHostActivity()).getChartSetting();
                    if (AppUtils.isInvalidVolume(code)) {
                        setting.putExtra("stock_id_sh", "" + code);
                        PreferenceStore.saveStockIds(getHostActivity(), setting);
                        AppUtils.openStockById(getHostActivity(), code);
                        ((MainActivity) getHostActivity()).openPage(AppUtils.getChartTypeByFlag(settings, true));
                    } else {
                        setting.putExtra("stock_id", "" + code);
                        PreferenceStore.saveStockIds(getHostActivity(), setting);
                        AppUtils.openStockById(getHostActivity(), code);
                        ((MainActivity) getHostActivity()).openPage(AppUtils.getChartTypeByFlag(settings, false));
                    }
                }

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return true;
            }
        });
        // All three web views run JavaScript, fit wide pages to their width and keep text zoom at
        // 100 regardless of system font scaling. They share webViewClient so mwinner links act as
        // commands.
        subContentWebView.getSettings().setJavaScriptEnabled(true);
        subContentWebView.getSettings().setUseWideViewPort(true);
        subContentWebView.getSettings().setLoadWithOverviewMode(true);
        subContentWebView.getSettings().setTextZoom(100);
        subContentWebView.setWebViewClient(webViewClient);

        subChartWebView.getSettings().setJavaScriptEnabled(true);
        subChartWebView.getSettings().setUseWideViewPort(true);
        subChartWebView.getSettings().setLoadWithOverviewMode(true);
        subChartWebView.getSettings().setTextZoom(100);
        subChartWebView.setWebViewClient(webViewClient);

        extraWebView.getSettings().setJavaScriptEnabled(true);
        extraWebView.getSettings().setUseWideViewPort(true);
        extraWebView.getSettings().setLoadWithOverviewMode(true);
        extraWebView.getSettings().setTextZoom(100);
        extraWebView.setWebViewClient(webViewClient);

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            // While the main content is still on screen, the scroll-top button and, if trading is
            // available, the trading bar appear only after more than 30 px of scroll, and the
            // floating symbol stays hidden. Once the content has scrolled fully away, the button
            // and floating symbol show, and the bar shows when trading is available.
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Switch on/off trading helper
                if (isVisibleInScroll(contentContainer)) {
                    scrollTopButton.setVisibility(scrollY > 30 ? View.VISIBLE : View.GONE);

                    if (((MainActivity) getHostActivity()).isTradingAvailable() && scrollY > 30) {
                        tradingHelper.show();
                    } else {
                        tradingHelper.hide();
                    }
                    floatingSymbolText.setVisibility(View.GONE);

                } else {
                    scrollTopButton.setVisibility(View.VISIBLE);
                    if (((MainActivity) getHostActivity()).isTradingAvailable()) {
                        tradingHelper.show();
                    }
                    floatingSymbolText.setVisibility(View.VISIBLE);
                }

                // Web panels load when their container comes into view, but only for a positive
                // stockCode for which isInvalidVolume is false. The loaded flags keep repeated
                // scroll events from reloading them.
                if (stockCode > 0 && !AppUtils.isInvalidVolume(stockCode)) {
                    // Sub content webpage
                    if (isVisibleInScroll(webViewContainer)) {
                        loadWebPage(0);
                    }
                    if (isVisibleInScroll(webViewContainer2)) {
                        loadWebPage(1);
                    }
                    if (isVisibleInScroll(webViewContainer3)) {
                        loadWebPage(2);
                    }
                }
            }

        });

        scrollTopButton.setOnClickListener(this);

        if (!MainActivity.isLargeScreen) {
            view.findViewById(R.id.layout_sub_content).setVisibility(View.GONE);
        }

        // Activate trading related functions
        if (((MainActivity) getHostActivity()).isTradingAvailable()) {
            // Bid, ask and trade-now taps are wired only when trading is available. Otherwise
            // their listeners are removed, the trade row and bid and ask icons are hidden, and the
            // non-trading backgrounds and colours are applied.
            tradeNowLayout.setOnClickListener(this);
            bidContainer.setOnClickListener(this);
            askContainer.setOnClickListener(this);

            tradeNowLayout.setVisibility(View.VISIBLE);
            bidImage.setVisibility(View.VISIBLE);
            askImage.setVisibility(View.VISIBLE);

            bidContainer.setBackgroundResource(ThemeResourceSets.quoteDetailedBidButtonBackgrounds[AppUtils.marketType]);
            askContainer.setBackgroundResource(ThemeResourceSets.quoteDetailedAskButtonBackgrounds[AppUtils.marketType]);

            bidLayout.setBackgroundResource(ThemeResourceSets.quoteTeletextBrokerBidShareBackgrounds[AppUtils.marketType]);
            askLayout.setBackgroundResource(ThemeResourceSets.quoteTeletextBrokerAskShareBackgrounds[AppUtils.marketType]);

            brokerBidLayout.setBackgroundResource(ThemeResourceSets.quoteTeletextBrokerBidShareBackgrounds[AppUtils.marketType]);
            brokerAskLayout.setBackgroundResource(ThemeResourceSets.quoteTeletextBrokerAskShareBackgrounds[AppUtils.marketType]);

            bidLabel.setTextColor(getResourcesSafe().getColor(ThemeResourceSets.quoteDetailedBuyButtonTextColors[AppUtils.marketType]));
            askLabel.setTextColor(getResourcesSafe().getColor(ThemeResourceSets.quoteDetailedSellButtonTextColors[AppUtils.marketType]));

            brokerBidText.setTextColor(getResourcesSafe().getColor(ThemeResourceSets.teletextBrokerQueueBidColors[AppUtils.marketType]));
            brokerAskText.setTextColor(getResourcesSafe().getColor(ThemeResourceSets.teletextBrokerQueueAskColors[AppUtils.marketType]));

            updateTradeNowLabel();
        } else {
            tradeNowLayout.setOnClickListener(null);
            bidContainer.setOnClickListener(null);
            askContainer.setOnClickListener(null);

            tradeNowLayout.setVisibility(View.GONE);
            bidImage.setVisibility(View.GONE);
            askImage.setVisibility(View.GONE);

            bidContainer.setBackgroundResource(ThemeResourceSets.quoteDelayLeftButtonBackgrounds[AppUtils.marketType]);
            askContainer.setBackgroundResource(ThemeResourceSets.quoteDelayRightButtonBackgrounds[AppUtils.marketType]);

            bidLayout.setBackgroundResource(ThemeResourceSets.quoteTeletextBrokerBidNonTradingShareBackgrounds[AppUtils.marketType]);
            askLayout.setBackgroundResource(ThemeResourceSets.quoteTeletextBrokerAskNonTradingShareBackgrounds[AppUtils.marketType]);

            brokerBidLayout.setBackgroundResource(ThemeResourceSets.quoteTeletextBrokerBidNonTradingShareBackgrounds[AppUtils.marketType]);
            brokerAskLayout.setBackgroundResource(ThemeResourceSets.quoteTeletextBrokerAskNonTradingShareBackgrounds[AppUtils.marketType]);

            bidLabel.setTextColor(getResourcesSafe().getColor(ThemeResourceSets.quoteDelayLeftButtonTextColors[AppUtils.marketType]));
            askLabel.setTextColor(getResourcesSafe().getColor(ThemeResourceSets.quoteDelayRightButtonTextColors[AppUtils.marketType]));

            brokerBidText.setTextColor(getResourcesSafe().getColor(ThemeResourceSets.teletextBrokerQueueBidNonTradingColors[AppUtils.marketType]));
            brokerAskText.setTextColor(getResourcesSafe().getColor(ThemeResourceSets.teletextBrokerQueueAskNonTradingColors[AppUtils.marketType]));

        }

        // Returning to the stock already shown keeps the scroll position and only nudges it by 3
        // px, while a different stock starts at the top. Both are posted so they run after layout.
        if (stock != null && stock.getIntExtra("code", 0) == currentCode) {
            scrollView.post(() -> scrollDown());
        } else {
            scrollView.post(() -> scrollToTopInstant());
        }

        trackPageView();
    }

    /**
     * Requests with main flags 332 pass on the base check alone. Other requests must also have
     * main flags 232, 272 or 300, or a feed message among 1, 2, 3, 5, 6 and 7 with a code equal to
     * currentCode. Feed requests that still carry a previous code are therefore rejected.
     */
    @Override
    public boolean handles(Request request) {
        if (request.getMainFlags() == 332) {
            return super.handles(request);
        }

        return super.handles(request) && (
                request.getMainFlags() == 232 ||
                        request.getMainFlags() == 272 ||
                        request.getMainFlags() == 300 ||
                        (
                                (request.getIntExtra("feed_message", -1) == 1
                                        || request.getIntExtra("feed_message", -1) == 7
                                        || request.getIntExtra("feed_message", -1) == 3
                                        || request.getIntExtra("feed_message", -1) == 5
                                        || request.getIntExtra("feed_message", -1) == 2
                                        || request.getIntExtra("feed_message", -1) == 6
                                        || request.getIntExtra("feed_message", -1) == 6
                                ) && request.getIntExtra("code", 0) == currentCode
                        )
        );
    }

    /**
     * Handles a code chosen in the search dialog and always returns true. Nothing happens when the
     * activity's setting gate is off. Codes that are not HK stocks go out as request 9 if
     * handles() accepts it. For HK codes, the new code is subscribed at once and the previous one
     * unsubscribed, but stockCode follows only when onResponse2 receives a snapshot that confirms
     * it.
     */
    @Override
    public boolean onSelected(String codeStr) {
        MainActivity activity = (MainActivity) getHostActivity();
        if (!((MainActivity) getHostActivity()).isSettingEnabled()) {
            return true;
        }

        if (!StockCodes.isHkStock(codeStr)) {
            Request request = getRequest(9);
            request.putExtra("code", codeStr);

            if (handles(request)) {
                activity.sendRequest(request, responseListener);
            }
        } else {
            int previousCode = currentCode;
            // A code that fails to parse leaves currentCode unchanged, so the current stock is
            // resubscribed and nothing is unsubscribed.
            try {
                currentCode = Integer.parseInt(codeStr);
            } catch (Exception e) {

            }

            // Closes bubble panel 0 and deselects its button before the switch.
            clearPanel(0);

            Request request = getRequest(0);
            request.putExtra("code", currentCode);
            ((MainActivity) getHostActivity()).sendRequest(request, responseListener);

            request = getRequest(1);
            request.putExtra("code", currentCode);
            ((MainActivity) getHostActivity()).sendRequest(request, responseListener);

            request = getRequest(2);
            request.putExtra("code", currentCode);
            ((MainActivity) getHostActivity()).sendRequest(request, responseListener);

            // Unsubscribing only on a real change keeps a reselection of the same stock from
            // dropping its own feed.
            if (previousCode != currentCode) {
                // Unsubscribe previous info
                request = getRequest(5);
                request.putExtra("code", previousCode);
                ((MainActivity) getHostActivity()).sendRequest(request, responseListener);

                request = getRequest(6);
                request.putExtra("code", previousCode);
                ((MainActivity) getHostActivity()).sendRequest(request, responseListener);

                request = getRequest(7);
                request.putExtra("code", previousCode);
                ((MainActivity) getHostActivity()).sendRequest(request, responseListener);
            }

            // The web views are blanked with their progress bars shown. onPageFinished ignores
            // about:blank, so the bars stay up, and the loaded flags are reset by the next
            // snapshot so the panels reload for the new stock.
            scrollView.smoothScrollTo(0, 0);

            // Clear webview
            progressBar.setVisibility(View.VISIBLE);
            subContentWebView.loadUrl("about:blank");

            progressBar2.setVisibility(View.VISIBLE);
            subChartWebView.loadUrl("about:blank");


            progressBar3.setVisibility(View.VISIBLE);
            extraWebView.loadUrl("about:blank");

            progressBar3.setVisibility(View.VISIBLE);
            extraWebView.loadUrl("about:blank");

            trackPageView();
        }
        return true;
    }

    /**
     * Posted so that showBubblePopup measures positions after the current layout pass.
     */
    @Override
    protected void preparePanel(final int id) {
        contentContainer.post(() -> showBubblePopup(id));
    }

    /**
     * The keypad shortcut and its cover are hidden while the bubble button is selected and shown
     * again when it is not. Nothing changes when the shortcut setting is off.
     */
    @Override
    protected void onPanelCleared(int id) {
        if (settings.getBooleanExtra("is_show_keypad_shortcut", true)) {
            keypadShortcut.setVisibility(bubblePopupButton.isSelected() ? View.GONE : View.VISIBLE);
            keypadShortcutCover.setVisibility(bubblePopupButton.isSelected() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Deselects the bubble button before syncing, so onPanelCleared brings the keypad shortcut
     * back.
     */
    @Override
    protected void clearPanel(int id) {
        super.clearPanel(id);

        bubblePopupButton.setSelected(false);
        onPanelCleared(id);
    }

    /**
     * Reports a page view as the base URL for the current access level and language followed by
     * "teletextbrokers".
     */
    public void trackPageView() {
        MainActivity activity = (MainActivity) getHostActivity();
        int language = activity.getSetting().getIntExtra("language", 0);
        activity.reportEvent(activity.getBaseUrl(activity.hasFullAccess(), language) + "teletextbrokers");
    }

    /**
     * Updates the close label and hides the bubble button only when both is_cas_eligible and
     * is_vcm_eligible equal "X"; a missing value keeps it visible. The stock is then bound to
     * panel 0.
     */
    public void updateBubbleVisibility(Stock stock) {
        if (stock == null) {
            return;
        }

        quoteInfo.updateCloseLabel(stock);

        if ("X".equals(stock.getStringExtra("is_cas_eligible")) && "X".equals(stock.getStringExtra("is_vcm_eligible"))) {
            bubblePopupButton.setVisibility(View.GONE);
        } else {
            bubblePopupButton.setVisibility(View.VISIBLE);
        }
        bindStock(0, stock);
    }

    /**
     * Mirrors onResume: unregisters the reconnect receiver, dismisses dialogs and popups owned by
     * this screen, and unsubscribes currentCode.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getHostActivity()).unregisterReceiver(networkReceiver);

        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        // Requests 5, 6 and 7 carry feed messages 5, 7 and 6 for currentCode.
        Request request = getRequest(5);
        request.putExtra("code", currentCode);
        ((MainActivity) getHostActivity()).sendRequest(request, responseListener);

        request = getRequest(6);
        request.putExtra("code", currentCode);
        ((MainActivity) getHostActivity()).sendRequest(request, responseListener);

        request = getRequest(7);
        request.putExtra("code", currentCode);
        ((MainActivity) getHostActivity()).sendRequest(request, responseListener);
    }

    /**
     * Shows the keypad cover animation at most once per 24 h of server time, resubscribes
     * currentCode, refreshes the broker map when needed and registers the reconnect receiver.
     */
    @Override
    public void onResume() {
        super.onResume();
        long lastShowTime = settings.getLongExtra("keypad_shortcut_show_timestamp", 0);
        long currentTime = AppUtils.getServerTime();

        // 86400000 ms is 24 h. With no stored timestamp, lastShowTime is 0, so the first resume
        // shows the animation. The new timestamp is saved right away rather than when the
        // animation ends.
        if (currentTime - lastShowTime > 86400000L) {
            keypadShortcutCover.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.anim_set_keypad_bling);
            keypadShortcutCover.setAnimation(animation);
            animation.start();
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    keypadShortcutCover.setVisibility(View.GONE);
                }

            });
            settings.putExtra("keypad_shortcut_show_timestamp", currentTime);
            PreferenceStore.saveKeypadCoverShowTime(getHostActivity(), settings);
        } else {
            keypadShortcutCover.setVisibility(View.GONE);
        }

        // Resubscribes the code that onPause unsubscribed, after 300 ms.
        loadWebPageDelayed(currentCode);

        brokerInfoMap = ((MainActivity) getHostActivity()).getBrokerInfoMap();
        // The activity's broker map is reused only if it was fetched for the current language.
        // Otherwise it is cleared here and in the activity, and request 4 is sent with this
        // fragment as listener, so case 272 of onResponse2 stores the new map.
        if (brokerInfoMap == null ||
                brokerInfoMap.getIntExtra("language", 0) != settings.getIntExtra("language", 0)) {
            brokerInfoMap = null;
            ((MainActivity) getHostActivity()).setBrokerInfo(null);
            Request request = getRequest(4);
            ((MainActivity) getHostActivity()).sendRequest(request, this);
        }

        LocalBroadcastManager.getInstance(getHostActivity()).registerReceiver(networkReceiver, new IntentFilter("action_network_reconnected"));
    }

    /**
     * Click handler for the views wired in onBindViews, the action popup and the info and reminder
     * dialogs. It returns at once when the host is gone or finishing.
     */
    @Override
    public void onClick(View clickedView) {
        if (getHostActivity() == null || getHostActivity().isFinishing()) {
            return;
        }

        MainActivity activity = (MainActivity) getHostActivity();

        switch (clickedView.getId()) {
            case R.id.button_popup_confirm:
            case R.id.button_popup_cancel:
                // Both dialog buttons close whichever dialog progressDialog holds, the info
                // dialogs or the price alert reminder.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;

            case R.id.image_view_scroll_top_button:
                scrollView.post(() -> scrollToTop());

                break;
            case R.id.layout_tip:
                tipLayout.setVisibility(View.GONE);
                settings.putExtra("teletext_broker_tip", true);
                PreferenceStore.saveTeletextTips(getHostActivity(), settings);
                break;
            case R.id.button_ten_depth_bid_ask:
                // isShown() is read before the visibility changes. When the ticker is showing, the
                // button becomes selected, both queues grow to 10 rows and the ticker hides.
                // Otherwise the queues return to 5 rows and the ticker comes back. The queues are
                // then redrawn at the new size.
                tenDepthButton.setSelected(tradeItemView.isShown());
                bidQueue.setMaxLine(tradeItemView.isShown() ? 10 : 5);
                askQueue.setMaxLine(tradeItemView.isShown() ? 10 : 5);
                tradeItemView.setVisibility(!tradeItemView.isShown() ? View.VISIBLE : View.GONE);

                updateBidQueue(stock);
                updateAskQueue(stock);

                break;
            case R.id.image_view_bubble_popup_button:
                // Selecting opens panel 0 on the VCM tab while the stock is in VCM cooling-off at
                // server time, and on the POS/CAS tab otherwise. Deselecting restores the keypad
                // shortcut when the setting allows it. stock is dereferenced here, so it must be
                // non-null.
                clickedView.setSelected(!clickedView.isSelected());
                if (clickedView.isSelected()) {
                    preparePanel(0);
                    if (stock.isInVcmCoolingOff(AppUtils.getServerTime())) {
                        getPanel(0).showVcmTab();
                    } else {
                        getPanel(0).showPosCasTab();
                    }
                } else {
                    if (settings.getBooleanExtra("is_show_keypad_shortcut", true)) {
                        keypadShortcut.setVisibility(View.VISIBLE);
                        keypadShortcutCover.setVisibility(View.VISIBLE);
                    }
                }
                getPanel(0).setRootVisibility(clickedView.isSelected() ? View.VISIBLE : View.GONE);
                break;

            case R.id.text_view_input:
                activity.showTooltip(quoteTopBar.getInput(), this, true, 6, false, null);
                break;

            case R.id.image_view_keypad_shortcut:
                quoteTopBar.getInput().performClick();
                break;

            case R.id.layout_bid_container:
            case R.id.text_view_trading_buy:
                activity.handleBidAskClick(stock, 0, 1, "teletextbrokers");
                break;

            case R.id.layout_ask_container:
            case R.id.text_view_trading_sell:
                activity.handleBidAskClick(stock, 0, 2, "teletextbrokers");
                break;

            case R.id.linear_layout_trade_now:
                activity.handleBidAskClick(stock, 0, 3, "teletextbrokers");
                break;
            case R.id.layout_broker_bid_ask_queue:
                // Flips name or number mode, persists it and redraws both broker grids. Names
                // appear only once brokerInfoMap has loaded.
                brokerDisplayName = !brokerDisplayName;
                settings.putExtra("teletext_broker_display_name", brokerDisplayName);

                PreferenceStore.saveTeletextSettings(getHostActivity(), settings);
                updateBrokerAskQueue(stock);
                updateBrokerBidQueue(stock);

                break;
            case R.id.button_add_panel:
                if (stock == null) {
                    break;
                }

                // The add button stays disabled while the popup is up; the dismiss listener
                // re-enables it 100 ms later.
                quoteTopBar.getButtonAddPanel().setEnabled(false);
                BubbleLayout popup = (BubbleLayout) LayoutInflater.from(getHostActivity()).inflate(R.layout.view_popup_quote_page_action_bubble, null);

                popup.setBubbleColor(ThemeResourceSets.lightDarkTextColors[AppUtils.marketType]);
                popup.setStrokeColor(ThemeResourceSets.lightGrayDarkGrayColors[AppUtils.marketType]);

                // The price alert entry shows only when alerts are enabled, and it is disabled
                // when settings has no aa_device_id.
                if (settings.getBooleanExtra("price_alert_enabled", false)) {
                    popup.findViewById(R.id.button_add_price_alert).setVisibility(View.VISIBLE);
                    popup.findViewById(R.id.button_add_price_alert).setOnClickListener(this);
                } else {
                    popup.findViewById(R.id.button_add_price_alert).setVisibility(View.GONE);
                }

                popup.findViewById(R.id.button_add_price_alert).setEnabled(!(settings.getStringExtra("aa_device_id") == null));

                popup.findViewById(R.id.button_add_portfolio).setOnClickListener(this);
                popup.findViewById(R.id.button_add_note).setOnClickListener(this);

                // Kept in a field so that onPause and the popup item handlers can dismiss it.
                this.popupWindow = PopupHelper.createPopup(getHostActivity(), popup);
                this.popupWindow.setOnDismissListener(() -> enableButtonAfterPopup());
                this.popupWindow.showAsDropDown(clickedView);
                break;

            case R.id.button_add_portfolio:
                // Each popup item first closes the popup, which also triggers the delayed
                // re-enable of the add button.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                activity.showPortfolioPopup();
                break;
            case R.id.button_add_price_alert:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // The reminder dialog appears until the user agrees once. Agreeing saves the flag
                // and opens the alert for stockCode, while declining has no listener and only
                // closes the dialog.
                if (!settings.getBooleanExtra("price_alert_agree_reminder", false)) {
                    progressDialog = AppUtils.createDialogWithNegative(getHostActivity(), getStringRes(R.string.price_alert_reminder_message), getStringRes(R.string.price_alert_reminder_agree), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            settings.putExtra("price_alert_agree_reminder", true);
                            PreferenceStore.savePriceAlertAcceptReminder(getHostActivity(), settings);

                            ((MainActivity) getHostActivity()).showPriceAlert(null, 0, null, true, "" + stockCode, true);
                        }
                    }, getStringRes(R.string.price_alert_reminder_disagree), null);
                    progressDialog.show();
                } else {
                    activity.showPriceAlert(null, 0, null, true, "" + stockCode, true);
                }
                break;

            case R.id.button_add_note:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                if (stock != null) {
                    Bundle bundle = new Bundle();

                    bundle.putString("symbol", AppUtils.formatFixed(stock.getIntExtra("code", 0), 5, false));
                    bundle.putString("name", stock.getStringExtra("desp"));

                    ((MainActivity) getHostActivity()).openPageWithArgs(123, bundle);
                }
                break;
            case R.id.text_view_cny_label:
                // The tag holds a code with a market suffix. It is stripped and handled as if the
                // code had been chosen in search.
                String code = (String) clickedView.getTag();
                if (!TextUtils.isEmpty(code)) {
                    onSelected(StockCodes.removeMarketSuffix(code));
                }
                break;

            case R.id.image_view_flag_cn:
                activity.setDefaultQuoteType((String) clickedView.getTag());
                break;
            case R.id.image_view_flag_us:
                activity.initQuotePageWithCode((String) clickedView.getTag());
                break;

            case R.id.image_view_flag_connect:
                if (stock != null) {
                    // An outbound_eligible value of "Y" opens page 86; any other value opens 106.
                    activity.openPage( stock.getStringExtra("outbound_eligible").equalsIgnoreCase("Y") ? 86 : 106);
                }
                break;
        }
    }

    /********************************************************************
     * OnItemClickListener
     ********************************************************************/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Closes the pending fragment, reports a "trade_" + id event, and opens the trading
        // platform at the tapped position on page 57 with its url and name.
        MainActivity activity = (MainActivity) getHostActivity();
        activity.dismissPendingFragment();

        TradingPlatform tradingPlatform = (TradingPlatform) activity.getTradingPlatforms().get(position);
        Bundle bundle = new Bundle();
        bundle.putString("message", tradingPlatform.getStringExtra("url"));
        bundle.putString("main_title", tradingPlatform.getStringExtra("name"));

        int language = activity.getSetting().getIntExtra("language", 0);
        activity.reportEvent(activity.getBaseUrl(activity.hasFullAccess(), language) + "trade_" + tradingPlatform.getIntExtra("id", 0));
        activity.openPageWithArgs(57, bundle);
    }

    /**
     * Handles each reply. Status 13 schedules a retry of the subscription in 5 s and shows
     * progress. Otherwise, only replies with status 0, or news replies with main flags 300
     * whatever their status, are processed. These go through the base class first and are then
     * routed by main flags: 16 for quote feeds, 272 for the broker map and 300 for news.
     */
    @Override
    public void onResponse2(Response response) {
        if (response.getIntExtra("status", 5) == 13) {
            // Removing the callback first keeps at most one retry pending, however many status-13
            // replies arrive.
            retryHandler.removeCallbacks(retryRunnable);
            retryHandler.postDelayed(retryRunnable, 5000L);

            ((MainActivity) getHostActivity()).showProgressDialog();
            return;
        } else {
            Request request = (Request) response.getParcelableExtra("request");
            if (request.getMainFlags() == 300 ||
                    response.getIntExtra("status", 5) == 0) {
                realtimeUpdate = settings.getIntExtra("data_update_mode", 1) == 1;
                ((MainActivity) getHostActivity()).dismissLoadingDialog();

                super.onResponse2(response);

                switch (request.getMainFlags()) {
                    case 16:
                        Stock stock = (Stock) response.getParcelableArrayListExtra("body").get(0);
                        // A full snapshot (streaming_response 3) saves its code as stock_id and
                        // opens it by id, then settles a pending code switch.
                        if (response.getIntExtra("streaming_response", -1) == 3) {
                            ChartSetting setting = ((MainActivity) getHostActivity()).getChartSetting();
                            setting.putExtra("stock_id", "" + stock.getIntExtra("code", 1));
                            PreferenceStore.saveStockIds(getHostActivity(), setting);
                            AppUtils.openStockById(getHostActivity(), stock.getIntExtra("code", 1));

                            // A switch is pending when currentCode differs from stockCode and this
                            // snapshot is for currentCode. An empty description rejects the code:
                            // currentCode goes back, stockCode is resubscribed, the rejected code
                            // is unsubscribed and an incorrect-code dialog is shown. For example,
                            // with 700 shown and an unknown code picked, the screen returns to
                            // 700.
                            if (currentCode != stockCode && stock.getIntExtra("code", 0) == currentCode) {
                                if (stock.getStringExtra("desp").trim().length() == 0) {
                                    int originalCode = currentCode;
                                    currentCode = stockCode;

                                    Request request2 = getRequest(0);
                                    request2.putExtra("code", stockCode);
                                    ((MainActivity) getHostActivity()).sendRequest(request2, responseListener);

                                    request2 = getRequest(1);
                                    request2.putExtra("code", stockCode);
                                    ((MainActivity) getHostActivity()).sendRequest(request2, responseListener);

                                    request2 = getRequest(2);
                                    request2.putExtra("code", stockCode);
                                    ((MainActivity) getHostActivity()).sendRequest(request2, responseListener);

                                    // Unsubscribe previous info
                                    request2 = getRequest(5);
                                    request2.putExtra("code", originalCode);
                                    ((MainActivity) getHostActivity()).sendRequest(request2, responseListener);

                                    request2 = getRequest(6);
                                    request2.putExtra("code", originalCode);
                                    ((MainActivity) getHostActivity()).sendRequest(request2, responseListener);

                                    request2 = getRequest(7);
                                    request2.putExtra("code", originalCode);
                                    ((MainActivity) getHostActivity()).sendRequest(request2, responseListener);

                                    AppUtils.createSimpleDialog(getHostActivity(), getResourcesSafe().getString(R.string.incorrect_code), getResourcesSafe().getString(R.string.ok), null).show();
                                    return;
                                } else {
                                    // Otherwise stockCode adopts the new code, and the suspension
                                    // check is armed again.
                                    awaitingSuspense = true;
                                    stockCode = currentCode;
                                    // The code is passed to PortfolioManager.containsStockId, the
                                    // portfolio is saved, and the stock is logged to UBADatabase
                                    // through StockLogSender.
                                    PortfolioManager.getInstance().containsStockId(stockCode);
                                    PortfolioManager.getInstance().savePortfolio(getHostContext());
                                    StockLogSender.getInstance().insertStock(UBADatabase.getInstance(getHostActivity()), stock);
                                }
                            }
                        } else {
                            // Any non-snapshot quote reply disarms the suspension check. The
                            // dialog can therefore only follow a snapshot that arrives before any
                            // other quote reply.
                            awaitingSuspense = false;
                        }
                        // Replies for codes other than stockCode stop here, before this.stock is
                        // replaced, so an unconfirmed or old code never reaches the views.
                        if (stockCode != stock.getIntExtra("code", 0)) {
                            break;
                        }
                        this.stock = stock;
                        // Dispatches on the request's feed message: 1 carries quote events, 2 the
                        // broker queues and 3 the trade ticker.
                        switch (request.getIntExtra("feed_message", -1)) {
                            case 1:
                                switch (response.getIntExtra("streaming_response", -1)) {
                                    case 3:
                                        // A snapshot resets the web panel flags so they reload for
                                        // this stock, asks for news through request 8 and redraws
                                        // the price, depth queues and ticker from scratch. The
                                        // broker grids are only cleared here and refill on the
                                        // next broker reply.
                                        extraLoaded = false;
                                        subChartLoaded = false;
                                        subContentLoaded = false;

                                        Request newsRequest = getRequest(8);
                                        newsRequest.putExtra("code_list", new int[]{stock.getIntExtra("code", 0)});
                                        ((MainActivity) getHostActivity()).sendRequest(newsRequest, this);

                                        quoteInfo.updateDualCounterLabel(this.stock);

                                        getRequest(0);

                                        clearTradeItems();
                                        clearBrokerQueues();

                                        updateBubbleVisibility(this.stock);
                                        updatePriceInfo(stock);
                                        updateAskQueue(stock);
                                        updateBidQueue(stock);
                                        updateTradeRecords(stock);
                                        // The suspension dialog replaces any earlier one and shows
                                        // once per arming.
                                        if (awaitingSuspense && stock.getBooleanExtra("suspense", false)) {
                                            if (alertDialog != null) {
                                                alertDialog.dismiss();
                                            }
                                            awaitingSuspense = false;
                                            alertDialog = AppUtils.createSimpleDialog(getHostActivity(), getResourcesSafe().getString(R.string.suspension), getResourcesSafe().getString(R.string.ok), null);
                                            alertDialog.show();
                                        }

                                        break;
                                    case 4:
                                        // The flash direction compares the new last price with the
                                        // number parsed from the text still on screen, commas
                                        // removed. For example, "1,234.5" on screen and a new
                                        // value of 1235.0 is a rise, which flashes green with
                                        // colorSign 1 and red otherwise. An equal value flashes
                                        // nothing. updatePriceInfo rewrites the text only
                                        // afterwards.
                                        if (realtimeUpdate && lastPriceText.getText().length() > 0) {
                                            float lastLast = AppUtils.parseFloatSafe(lastPriceText.getText().toString().replaceAll(",", ""));
                                            if (stock.getFloatExtra("last", 0.0f) > lastLast) {
                                                if (AppUtils.colorSign == 1) {
                                                    flashView(lastDataFlashGreen);
                                                    hideView(lastDataFlashRed);
                                                } else {
                                                    flashView(lastDataFlashRed);
                                                    hideView(lastDataFlashGreen);
                                                }
                                            } else if (stock.getFloatExtra("last", 0.0f) < lastLast) {
                                                if (AppUtils.colorSign == 1) {
                                                    flashView(lastDataFlashRed);
                                                    hideView(lastDataFlashGreen);
                                                } else {
                                                    flashView(lastDataFlashGreen);
                                                    hideView(lastDataFlashRed);
                                                }
                                            }
                                        }
                                        updateBubbleVisibility(this.stock);
                                        updatePriceInfo(stock);
                                        break;
                                    case 5:
                                        // Same flash rule for the ask price. The ask text is
                                        // rewritten only after the comparison, which must read the
                                        // old value.
                                        if (realtimeUpdate && askPriceText.getText().length() > 0) {
                                            float lastAsk = AppUtils.parseFloatSafe(askPriceText.getText().toString().replaceAll(",", ""));
                                            if (stock.getFloatExtra("ask", 0.0f) > lastAsk) {
                                                if (AppUtils.colorSign == 1) {
                                                    flashView(askDataFlashGreen);
                                                    hideView(askDataFlashRed);
                                                } else {
                                                    flashView(askDataFlashRed);
                                                    hideView(askDataFlashGreen);
                                                }
                                            } else if (stock.getFloatExtra("ask", 0.0f) < lastAsk) {
                                                if (AppUtils.colorSign == 1) {
                                                    flashView(askDataFlashRed);
                                                    hideView(askDataFlashGreen);
                                                } else {
                                                    flashView(askDataFlashGreen);
                                                    hideView(askDataFlashRed);
                                                }
                                            }
                                        }
                                        askPriceText.setText(Html.fromHtml(AppUtils.formatStockField(stock, "ask", -1, false, AppConstants.DEFAULT)));
                                        updateAskQueue(stock);
                                        break;
                                    case 6:
                                        // Bid counterpart of the ask branch, comparing against the
                                        // bid text still on screen before rewriting it.
                                        if (realtimeUpdate && bidPriceText.getText().length() > 0) {
                                            float lastBid = AppUtils.parseFloatSafe(bidPriceText.getText().toString().replaceAll(",", ""));
                                            if (stock.getFloatExtra("bid", 0.0f) > lastBid) {
                                                if (AppUtils.colorSign == 1) {
                                                    flashView(bidDataFlashGreen);
                                                    hideView(bidDataFlashRed);
                                                } else {
                                                    flashView(bidDataFlashRed);
                                                    hideView(bidDataFlashGreen);
                                                }
                                            } else if (stock.getFloatExtra("bid", 0.0f) < lastBid) {
                                                if (AppUtils.colorSign == 1) {
                                                    flashView(bidDataFlashRed);
                                                    hideView(bidDataFlashGreen);
                                                } else {
                                                    flashView(bidDataFlashGreen);
                                                    hideView(bidDataFlashRed);
                                                }
                                            }
                                        }
                                        bidPriceText.setText(Html.fromHtml(AppUtils.formatStockField(stock, "bid", -1, false, AppConstants.DEFAULT)));
                                        updateBidQueue(stock);
                                        break;
                                    // Events 16 to 19 only refresh the bubble button and its panel
                                    // binding.
                                    case 16:
                                    case 17:
                                    case 18:
                                    case 19:
                                        updateBubbleVisibility(this.stock);
                                        break;
                                }
                                break;
                            case 2:
                                switch (response.getIntExtra("streaming_response", -1)) {
                                    // Broker replies: 10 redraws both grids, 11 only the bid grid
                                    // and 12 only the ask grid.
                                    case 10:
                                        updateBrokerAskQueue(stock);
                                        updateBrokerBidQueue(stock);
                                        break;
                                    case 11:
                                        updateBrokerBidQueue(stock);
                                        break;
                                    case 12:
                                        updateBrokerAskQueue(stock);
                                        break;
                                }
                                break;
                            case 3:
                                updateTradeRecords(stock);
                                break;
                        }
                        break;

                    case 272:
                        // The map is shared with the activity, so other screens and the language
                        // check in onResume see it. Queues are redrawn only in name mode, because
                        // number mode does not use the map.
                        brokerInfoMap = (BrokerInfoMap) response.getParcelableExtra("body");
                        ((MainActivity) getHostActivity()).setBrokerInfo(brokerInfoMap);

                        if (brokerDisplayName) {
                            updateBrokerAskQueue(this.stock);
                            updateBrokerBidQueue(this.stock);
                        }
                        break;

                    case 300:
                        // A failed or empty news reply clears the fragment text and ends handling.
                        if (response.getIntExtra("status", 5) != 0 ||
                                response.getParcelableArrayListExtra("body").isEmpty()) {
                            ((MainActivity) getHostActivity()).updateFragmentText("");
                            return;
                        }
                        News news = (News) response.getParcelableArrayListExtra("body").get(0);

                        // News for another code is ignored. For stockCode, the indicator becomes
                        // the fragment text, and the dual counter symbol is copied into the held
                        // stock and redrawn.
                        if (news.getIntExtra("stock_code", 0) == stockCode) {
                            int newsIndicator = news.getIntExtra("news_indicator", 0);
                            ((MainActivity) getHostActivity()).updateFragmentText("" + newsIndicator);

                            if (this.stock != null) {
                                this.stock.putExtra("dual_counter_symbol", news.getStringExtra("dual_counter_symbol"));
                                quoteInfo.updateDualCounterLabel(this.stock);
                            }
                        }
                        break;
                }
            }
        }
    }
}
