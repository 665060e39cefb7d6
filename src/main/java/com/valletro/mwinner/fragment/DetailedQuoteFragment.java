/*
 * Shows the detailed quote screen for one stock code at a time across HK, SH/SZ and US markets. It
 * fills a price header, thirteen market-specific detail fields, a China five-level bid/ask book
 * with trade tickers, a timeline chart, other-market rows and three lazily loaded web sections.
 * loadQuote sends a request through MainActivity, and onResponse2 starts the CodeListLoader stream
 * and posts setDisplayStock on the header. Stream callbacks in streamListener send update
 * requests, which return through onResponse2 with is_update set. The chart controller's doRefresh
 * sets chartAcked; until then chartRefreshTask re-queries every five seconds on the shared
 * handler. currentCode, codeHistory, stock and skipNextLoad are shared by these paths, and
 * clearQuote sets skipNextLoad so the next load is skipped.
 */
package com.valletro.mwinner.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;

import com.valletro.android.dm.model.DividendHistory;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.android.dm.model.ThreadSafeIntent;
import com.valletro.android.dm.model.TradingPlatform;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.database.UBADatabase;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.DividendBalloonHelper;
import com.valletro.mwinner.util.ExtraQuoteViewHolder;
import com.valletro.mwinner.util.StockQuoteView;
import com.valletro.mwinner.util.FormatUtilsKt;
import com.valletro.mwinner.util.PrePostQuoteView;
import com.valletro.mwinner.util.QuotePageCompanyNewsHandler;
import com.valletro.mwinner.util.CodeListLoader;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.util.ExtraFieldsPanel;
import app.bubble.BubblePopupController2;
import app.dialog.input.LotPriceCalculatorDialog;
import app.dialog.input.StockSearchDialog;
import app.theme.ThemeResourceSets;
import app.usagelog.StockLogSender;
import chart.timeline.TimelineChart;
import controller.ChartController;
import com.cunoraz.gifview.library.GifView;
import com.daasuu.bl.BubbleLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.skydoves.balloon.Balloon;


import com.google.common.base.Splitter;

import com.google.common.collect.Lists;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.joda.time.DateTimeZone;

import popup.PopupHelper;

import stock.detail.view.PriceLabelViewHolder;
import stock.detail.view.StockDetailViewHolder;


import view.AbstractManagedView;

/**
 * The fragment is the click listener for the header views and for the action popup. It receives
 * codes chosen in the stock search through onSelected, and taps in the trading platform list
 * through onItemClick. It builds its requests in createRequest and takes their answers in
 * onResponse2, both overriding BaseDataFragment.
 */
public class DetailedQuoteFragment extends BaseDataFragment implements View.OnClickListener,
		StockSearchDialog.SelectionListener, AdapterView.OnItemClickListener {

	/**
	 * Formats the short-sell date that setDisplayStock inserts into the two short-sell field
	 * labels. When the timestamp is zero or less, "-/-" is used instead and this format is not
	 * called.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM");
	/**
	 * Label view ids for the thirteen detail rows. Index i here pairs with index i of
	 * QUOTE_VALUE_IDS, and updateFieldLabels fills them from a string array in the same order.
	 */
	private static final int[] QUOTE_FIELD_IDS = { R.id.text_view_quote_field_1,
			R.id.text_view_quote_field_2, R.id.text_view_quote_field_3, R.id.text_view_quote_field_4,
			R.id.text_view_quote_field_5, R.id.text_view_quote_field_6, R.id.text_view_quote_field_7,
			R.id.text_view_quote_field_8, R.id.text_view_quote_field_9, R.id.text_view_quote_field_10,
			R.id.text_view_quote_field_11, R.id.text_view_quote_field_12, R.id.text_view_quote_field_13 };
	/**
	 * Value view ids for the thirteen detail rows. setDisplayStock writes them by fixed index, so
	 * what a slot holds depends on the market and aa_market_id branch. For example, slot 8 holds
	 * moneyness for types 21 to 24 and the three-month average volume for ordinary stocks.
	 */
	private static final int[] QUOTE_VALUE_IDS = { R.id.text_view_quote_value_1,
			R.id.text_view_quote_value_2, R.id.text_view_quote_value_3, R.id.text_view_quote_value_4,
			R.id.text_view_quote_value_5, R.id.text_view_quote_value_6, R.id.text_view_quote_value_7,
			R.id.text_view_quote_value_8, R.id.text_view_quote_value_9, R.id.text_view_quote_value_10,
			R.id.text_view_quote_value_11, R.id.text_view_quote_value_12, R.id.text_view_quote_value_13 };
	/**
	 * Five bid price levels, best first. updateBidAsk writes each one together with the
	 * BID_LOT_IDS view at the same index.
	 */
	private static final int[] BID_PRICE_IDS = { R.id.text_view_bid_price_1,
			R.id.text_view_bid_price_2, R.id.text_view_bid_price_3, R.id.text_view_bid_price_4,
			R.id.text_view_bid_price_5 };
	private static final int[] BID_LOT_IDS = { R.id.text_view_bid_lot_1, R.id.text_view_bid_lot_2,
			R.id.text_view_bid_lot_3, R.id.text_view_bid_lot_4, R.id.text_view_bid_lot_5 };
	/**
	 * Five ask price levels, best first, paired index by index with ASK_LOT_IDS.
	 */
	private static final int[] ASK_PRICE_IDS = { R.id.text_view_ask_price_1,
			R.id.text_view_ask_price_2, R.id.text_view_ask_price_3, R.id.text_view_ask_price_4,
			R.id.text_view_ask_price_5 };
	private static final int[] ASK_LOT_IDS = { R.id.text_view_ask_lot_1, R.id.text_view_ask_lot_2,
			R.id.text_view_ask_lot_3, R.id.text_view_ask_lot_4, R.id.text_view_ask_lot_5 };
	/**
	 * Six label ids for the China bid/ask side panel. The China branch of setDisplayStock fills
	 * only the first five label and value pairs.
	 */
	private static final int[] BID_ASK_FIELD_IDS = { R.id.text_view_bid_ask_field_1,
			R.id.text_view_bid_ask_field_2, R.id.text_view_bid_ask_field_3,
			R.id.text_view_bid_ask_field_4, R.id.text_view_bid_ask_field_5,
			R.id.text_view_bid_ask_field_6 };
	private static final int[] BID_ASK_VALUE_IDS = { R.id.text_view_bid_ask_value_1,
			R.id.text_view_bid_ask_value_2, R.id.text_view_bid_ask_value_3,
			R.id.text_view_bid_ask_value_4, R.id.text_view_bid_ask_value_5,
			R.id.text_view_bid_ask_value_6 };

	private TextView preClsDespView;
	/**
	 * Points added to the dimension-based text sizes. onRestoreState sets it from
	 * AppUtils.layoutStyle (-5, 0, 5 or 7) and then multiplies it by 1.65625 on tablets.
	 */
	private float fontSizeOffset;
	private TextView avgPriceView;
	/**
	 * When true, the dividend balloon gets a second title that appends the stock's
	 * event_countdown_desp; when false it gets null.
	 */
	private boolean hasEventCountdown;
	private TextView volumeView;
	private TextView turnoverView;
	private TextView quoteMethodView;
	/**
	 * Codes shown before the current one, most recent at index 0. The back key pops the front
	 * entry, and onSelected clears the list, so back only walks through links followed on this
	 * screen.
	 */
	private ArrayList<String> codeHistory;
	private TextView lastUpdateView;
	/**
	 * Created on the first calculator button tap and then reused; onPause dismisses it.
	 */
	private LotPriceCalculatorDialog calculatorDialog;
	private View streamingLabelView;
	private View quotePanelButton;
	private View bidAskPanelButton;
	private View quoteLinearLayout;
	private View bidAskLayout;
	private StockQuoteView floatingHeader;
	private TextView bidView;
	/**
	 * The PortfolioManager singleton, set in onRestoreState. It supplies default codes, the
	 * current group's note and the latest-search list, which onResponse2 saves after each quote.
	 */
	private PortfolioManager recentStocks;
	private TextView askView;
	private PrePostQuoteView prePostQuoteView;
	private LinearLayout tradeNowLayout;
	/**
	 * Drives refresh callbacks into streamListener. It is created in onViewCreated, started after
	 * the first quote response, and stopped by loadQuote and onPause.
	 */
	private CodeListLoader quoteStream;
	private RelativeLayout bidContainer;
	private QuotePageCompanyNewsHandler newsSection;
	private RelativeLayout askContainer;
	/**
	 * Add-panel popup, kept so that onClick and onPause can dismiss it.
	 */
	private PopupWindow actionPopup;
	private TextView tradeNowView;
	private RelativeLayout lastUpdateContainer;
	private LinearLayout otherMarketLayout;
	private ViewGroup newsContainer;
	/**
	 * 0 shows the detail field panel and 1 shows the China bid/ask panel. HK and US quotes force
	 * it back to 0, and the two China panel buttons toggle it.
	 */
	private int bidAskMode;
	private TextView delayBidLabel;
	private Setting setting;
	private TextView delayAskLabel;
	private ChartSetting chartSetting;
	private ImageView keypadShortcut;
	private Stock stock;
	private ImageView keypadShortcutCover;
	/**
	 * Created once in onViewCreated and kept across view recreation. onBindViews places its view
	 * into the header's chart layout each time.
	 */
	private TimelineChart timelineChart;
	private View refreshAnimView;
	private ChartController chartController;
	private GifView gifView;
	private ImageView bubbleButton;
	private ImageView bidAskPreview;
	private TextView auctionView;
	private Button calculatorButton12;
	private View chartProgressBar;
	private Button calculatorButton11;
	/**
	 * Overlay added by loadQuote when a connect A-share code is opened while A-share is disabled.
	 * While it is non-null, loadQuote returns early unless the new code is not a connect code.
	 * Event 33 and onDestroyView also remove it.
	 */
	private TextView quotaTipView;
	private View lastChangeLayout;
	/**
	 * Inflated once and kept across onCreateContentView calls. All header child fields below come
	 * from it and stay valid for as long as it is kept.
	 */
	private View headerView;
	private View prePostLastChangeLayout;
	private View subContentLayout;
	private LinearLayout tradeTickersLayout;
	private View webviewContainer;
	// detailed field labels
	private TextView[] quoteFieldViews;
	private View webviewContainer2;
	// detailed field values
	private TextView[] detailValueViews;
	private View webviewContainer3;
	// bid/ask fields
	private TextView[] bidPriceViews;
	private View webviewProgress;
	private TextView[] bidLotViews;
	private View webviewProgress2;
	private TextView[] askPriceViews;
	private View webviewProgress3;
	private TextView[] askLotViews;
	private WebView subContentWebView;
	private TextView[] bidAskLabelViews;
	private WebView subChartWebView;
	private TextView[] bidAskValueViews;
	private WebView extraWebView;
	private View switchButtonLayout;
	private PullToRefreshScrollView scrollView;
	private TextView switchButtonText;
	private StockDetailViewHolder topBar;
	private View scrollTopButton;
	/**
	 * Binds the CNY and dividend-history labels. onBindViews makes this fragment their click
	 * listener, and clearQuote blanks the CNY label and hides the dividend header.
	 */
	private PriceLabelViewHolder cnyDivHistory;
	private boolean showAnimation;
	private ImageView priceArrow;
	/**
	 * Created in onViewCreated on the calling thread's looper. It runs only chartRefreshTask in
	 * this class.
	 */
	private Handler handler;
	/**
	 * Its tag holds the last price shown, as a Float. setDisplayStock compares that price with the
	 * next streamed price to flash the change.
	 */
	private TextView currentPriceView;
	private TextView changeView;
	private TextView highView;
	private BubblePopupController2 vcmCasPanel;
	private TextView lowView;
	private ExtraFieldsPanel underlyingPanel;
	private TextView openView;
	/**
	 * Cleared on every display; set again only to an all-digit underlying_symbol.
	 */
	private String underlyingSymbol;
	private TextView preClsView;
	/**
	 * Code being shown or requested. It can run ahead of stock while a request is pending;
	 * onResponse2 resets it to the displayed stock's code when the server answers with status 3.
	 */
	private String currentCode;
	/**
	 * When true, the next loadQuote clears it and returns without requesting anything. clearQuote
	 * sets it, the "flag" argument in onRestoreState can set it, and reload clears it.
	 */
	protected boolean skipNextLoad = false;
	/**
	 * View holders for underlying stocks, keyed by code. Holders are reused across quotes shown in
	 * the same content view and emptied in onCreateContentView. A command 516 response rebinds the
	 * holder whose code matches.
	 */
	private HashMap<String, ExtraQuoteViewHolder> otherMarketViews = new HashMap<>();
	/**
	 * Set by the chart controller's doRefresh once it has drawn. While it is false,
	 * chartRefreshTask keeps re-querying.
	 */
	private boolean chartAcked = false;
	// re-queries the chart every 5 seconds until the chart controller acknowledges
	private Runnable chartRefreshTask = new Runnable() {
		@Override
		public void run() {
			// The loop ends as soon as any check fails, so pausing, removing or detaching the
			// fragment, or dropping the controller, stops it without a removeCallbacks call.
			if (!chartAcked && isResumed() && !isRemoving() && !isDetached() && chartController != null) {
				chartController.clearChartInfo();
				chartController.queryByCodes(ChartController.toChartCode(stock));
				// The task reposts itself to form the loop. Callers remove any pending copy before
				// posting, so only one chain runs at a time.
				handler.postDelayed(chartRefreshTask, 5000L);
			}
		}
	};
	private boolean aShareShown = false;
	private boolean quoteRequested = false;
	/**
	 * Whether the quote_supplementary page view has been tracked for this quote. onResponse2
	 * clears it on each fresh (non-update) response.
	 */
	private boolean supplementaryLoaded = false;
	/**
	 * blockTradeLoaded, miniChartLoaded and performanceLoaded gate sections 0, 1 and 2 of
	 * loadExtraContent, so each URL loads once per fresh quote. onResponse2 clears all three when
	 * is_update is false.
	 */
	private boolean blockTradeLoaded = false;
	private boolean miniChartLoaded = false;
	private boolean performanceLoaded = false;
	/**
	 * One client serves all three WebViews and tells them apart by reference comparison with the
	 * fields.
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// onResponse2 clears the pages by loading about:blank right after showing the progress
			// bars. Skipping that URL keeps the bars up until the real page finishes.
			if (!url.equals("about:blank")) {
				AppUtils.log(logTag, "finished loading ... " + url);
				if (view == subContentWebView) {
					webviewProgress.setVisibility(View.GONE);
					return;
				}
				if (view == subChartWebView) {
					webviewProgress2.setVisibility(View.GONE);
					return;
				}
				if (view == extraWebView) {
					webviewProgress3.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			AppUtils.log(logTag, "shouldOverrideUrlLoading: " + url);
			// When isAdded() is false or isRemoving() is true, every navigation is swallowed.
			if (!DetailedQuoteFragment.this.isRemoving() && DetailedQuoteFragment.this.isAdded()) {
				// Only links with the mwinner scheme are handled here, and they are always
				// reported as consumed. Any other scheme on an attached fragment returns false, so
				// the WebView loads it itself.
				Uri uri = Uri.parse(url);
				if ("mwinner".equalsIgnoreCase(uri.getScheme())) {
					String target = uri.getQueryParameter("target");
					// Targets not listed fall to default and are still consumed by the return true
					// below.
					switch (target) {
					case "moneyflow": {
						// Selects tab 0 of the money-flow page through the shared setting before
						// page 111 opens.
						setting.putExtra("money_flow_tab", 0);
						((MainActivity) getActivity()).openPage(111);
						break;
					}
					case "chart":
						openChart();
						break;
					case "ResetHeight": {
						// Resizes the WebView's parent to the height the page reports, read as dp.
						// For example, height=300 on a 2.0-density screen sets 600 px, and
						// requestLayout makes the surrounding scroll content reflow.
						int height = AppUtils.parseInt(uri.getQueryParameter("height"));
						View parent = (ViewGroup) view.getParent();
						parent.getLayoutParams().height = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
						parent.invalidate();
						parent.requestLayout();
						break;
					}
					case "blocktrade": {
						// The tab parameter is optional; without it, block_trade_tab keeps
						// whatever value the setting already held.
						String tab = uri.getQueryParameter("tab");
						if (tab != null) {
							setting.putExtra("block_trade_tab", tab);
						}
						((MainActivity) getActivity()).openPage(112);
						break;
					}
					case "info_bt": {
						DetailedQuoteFragment fragment = DetailedQuoteFragment.this;
						// The info dialog is stored in progressDialog with this fragment passed
						// in. onClick dismisses progressDialog for the popup cancel and confirm
						// buttons.
						fragment.progressDialog = AppUtils.createInfoDialog(fragment.getActivity(),
								fragment.getString(R.string.block_trade_info_title), AppUtils.InfoType.BLOCK_TRADE,
								fragment.getString(R.string.block_trade_info_desc), null, fragment);
						fragment.progressDialog.show();
						break;
					}
					case "info_mf": {
						DetailedQuoteFragment fragment = DetailedQuoteFragment.this;
						fragment.progressDialog = AppUtils.createInfoDialog(fragment.getActivity(),
								fragment.getString(R.string.money_flow_info_title), AppUtils.InfoType.MONEY_INFO,
								fragment.getString(R.string.money_flow_info_desc), null, fragment);
						fragment.progressDialog.show();
						break;
					}
					default:
						break;
					}
					return true;
				}
				return false;
			}
			return true;
		}
	};
	/**
	 * Receives quoteStream callbacks. It draws nothing itself; it sends update requests whose
	 * responses reach onResponse2 and, for quote commands, setDisplayStock with isUpdate true.
	 */
	private CodeListLoader.RefreshTarget streamListener = new CodeListLoader.RefreshTarget() {
		// Sends only while the fragment is added and not being removed, because the request names
		// this fragment as its receiver.
		private void sendQuoteRequest(MainActivity activity, Request request) {
			if (activity != null && DetailedQuoteFragment.this.isAdded() && !DetailedQuoteFragment.this.isRemoving()) {
				activity.sendRequest(request, DetailedQuoteFragment.this);
			}
		}

		// Same guard as sendQuoteRequest, used for the underlying-stock request.
		private void sendUnderlyingRequest(MainActivity activity, Request request) {
			if (activity != null && DetailedQuoteFragment.this.isAdded() && !DetailedQuoteFragment.this.isRemoving()) {
				activity.sendRequest(request, DetailedQuoteFragment.this);
			}
		}

		@Override
		public void updateQuote(boolean first, boolean second, boolean refresh) {
			// Nothing happens until a stock has been displayed, and nothing happens unless the
			// refresh argument is true.
			if (stock != null) {
				MainActivity activity = (MainActivity) getActivity();
				if (activity != null && refresh) {
					// A US main code gets a full quote update. Any other main code only refreshes
					// its first US underlying stock, if it has one.
					boolean isUs = StockCodes.isUsStock(currentCode);
					int index = 0;
					if (isUs) {
						AppUtils.log(logTag, "[updateQuote] find main stock is US: " + currentCode);
						// Type 0 adds member_id and quality. Command 332 with is_update true
						// routes the answer through the quote branch of onResponse2 without
						// resetting the lazy web sections.
						Request request = DetailedQuoteFragment.this.getRequest(0);
						request.setCommand(332);
						// index is still 0 at this point, so https is true only when the server
						// config's https_control is 3, 5, 6 or 7, and false when there is no
						// server config.
						request.putExtra("https",
								activity.getServerConfig() != null
										&& (activity.getServerConfig().getIntExtra("https_control", 0) == 3
												|| activity.getServerConfig().getIntExtra("https_control", 0) == 5
												|| activity.getServerConfig().getIntExtra("https_control", 0) == 6
												|| activity.getServerConfig().getIntExtra("https_control", 0) == 7)
										? true : index != 0);
						request.putExtra("code", currentCode);
						request.putExtra("is_update", true);
						// Each exchange rate falls back to 1.0 when the current stock lacks it.
						request.putExtra("ex_rate_usd_to_rmb", stock.getFloatExtra("ex_rate_usd_to_rmb", 1.0F));
						request.putExtra("ex_rate_hkd_to_usd", stock.getFloatExtra("ex_rate_hkd_to_usd", 1.0F));
						request.putExtra("ex_rate_hkd_to_rmb", stock.getFloatExtra("ex_rate_hkd_to_rmb", 1.0F));
						// handles comes from BaseDataFragment, and the request goes out only if it
						// accepts it. runOnUiThread runs the send at once on the UI thread and
						// posts it from any other thread.
						if (DetailedQuoteFragment.this.handles(request)) {
							activity.runOnUiThread(() -> sendQuoteRequest(activity, request));
							return;
						}
					} else {
						// Scans underlying_stocks in order and stops at the first US code. If the
						// list is absent or holds no US code, nothing is sent. For example, with
						// underlyings [HK, US, US] only the second one is requested.
						ArrayList underlyingStocks = stock.getParcelableArrayListExtra("underlying_stocks");
						if (underlyingStocks != null) {
							int size = underlyingStocks.size();
							String code;
							do {
								if (index >= size) {
									return;
								}
								Object item = underlyingStocks.get(index);
								index++;
								code = ((Stock) item).getStringExtra("code");
							} while (!StockCodes.isUsStock(code));
							AppUtils.log(logTag, "[updateQuote] find underlying stock is US: " + code);
							// Type 3 sets command 516 and https is always true here. The answer
							// updates the matching otherMarketViews holder in onResponse2.
							Request request = DetailedQuoteFragment.this.getRequest(3);
							request.putExtra("https", true);
							request.putExtra("code", code);
							// adr_conversion_ratio and last default to 0.0 when missing. market_id
							// carries the market of the main code, not of the underlying.
							request.putExtra("adr_conversion_ratio", stock.getFloatExtra("adr_conversion_ratio", 0.0F));
							request.putExtra("ex_rate_usd_to_rmb", stock.getFloatExtra("ex_rate_usd_to_rmb", 1.0F));
							request.putExtra("ex_rate_hkd_to_usd", stock.getFloatExtra("ex_rate_hkd_to_usd", 1.0F));
							request.putExtra("ex_rate_hkd_to_rmb", stock.getFloatExtra("ex_rate_hkd_to_rmb", 1.0F));
							request.putExtra("last", stock.getFloatExtra("last", 0.0F));
							request.putExtra("market_id", StockCodes.getMarket(currentCode).toString());
							if (DetailedQuoteFragment.this.handles(request)) {
								activity.runOnUiThread(() -> sendUnderlyingRequest(activity, request));
							}
						}
					}
				}
			}
		}

		@Override
		public void updateChart(boolean first, boolean second, boolean refresh) {
			// Only US codes re-query the chart on a stream refresh. Any pending retry is removed
			// here and no new one is posted.
			if (refresh && chartController != null && stock != null && StockCodes.isUsStock(currentCode)) {
				chartAcked = false;
				handler.removeCallbacks(chartRefreshTask);
				if (chartController != null) {
					chartController.clearChartInfo();
					chartController.queryByCodes(ChartController.toChartCode(stock));
				}
			}
		}

		@Override
		public void updateSorting(boolean first, boolean second, boolean refresh) {}
	};
	private int stockViewCount = 0;

	/**
	 * Collapses the bubble panel before a new code loads and when the view is destroyed. Non-HK
	 * codes hide the bubble button, and an auction label that is currently visible becomes
	 * INVISIBLE for them. The selection is cleared and the panel's flags are reset so the next
	 * stock starts from a closed panel.
	 */
	private void resetPosVcmPanel() {
		StockCodes.Market market = StockCodes.getMarket(currentCode);
		StockCodes.Market hk = StockCodes.Market.HK;
		if (market != hk) {
			this.bubbleButton.setVisibility(View.GONE);
		}
		if (auctionView.getVisibility() == View.VISIBLE) {
			auctionView.setVisibility(market != hk ? View.INVISIBLE : View.VISIBLE);
		}
		ImageView bubbleButton = this.bubbleButton;
		if (bubbleButton != null) {
			bubbleButton.setSelected(false);
		}
		vcmCasPanel.setRootVisibility(View.GONE);
		vcmCasPanel.resetFlags();
	}

	/**
	 * Fills the China five-level book and the trade ticker list. An exchange containing "SZ" gets
	 * NO_VALUE in all twenty book cells and an empty ticker list. Otherwise each volume is divided
	 * by lot_size: with lot_size 100 and bid_vol_best 12345, the best bid shows 123 lots, because
	 * integer division drops the remainder.
	 */
	private void updateBidAsk(Stock stock) {
		String exchange = stock.getStringExtra("exchange");
		int index = 0;
		if (exchange != null && stock.getStringExtra("exchange").contains("SZ")) {
			while (true) {
				TextView[] bidLotViews = this.bidLotViews;
				if (index >= bidLotViews.length) {
					break;
				}
				bidLotViews[index].setText(Html.fromHtml(AppConstants.NO_VALUE));
				bidPriceViews[index].setText(Html.fromHtml(AppConstants.NO_VALUE));
				askLotViews[index].setText(Html.fromHtml(AppConstants.NO_VALUE));
				askPriceViews[index].setText(Html.fromHtml(AppConstants.NO_VALUE));
				index++;
			}
			tradeTickersLayout.removeAllViews();
			return;
		}
		long lotSize = stock.getLongExtra("lot_size", 0L);
		// A lot_size of 0 skips the book entirely, leaving the earlier values, and only the
		// tickers below are redrawn.
		if (lotSize != 0L) {
			long bidLots1 = stock.getLongExtra("bid_vol_best", 0L) / lotSize;
			bidPriceViews[0].setText(AppUtils.formatPrice(stock.getFloatExtra("bid_price_best", 0.0F), -10));
			this.bidLotViews[0].setText(AppUtils.formatNumber(bidLots1, 0, true, 0) + getString(R.string.quote_lot));
			long bidLots2 = stock.getLongExtra("bid_vol_2nd", 0L) / lotSize;
			bidPriceViews[1].setText(AppUtils.formatPrice(stock.getFloatExtra("bid_price_2nd", 0.0F), -10));
			this.bidLotViews[1].setText(AppUtils.formatNumber(bidLots2, 0, true, 0) + getString(R.string.quote_lot));
			long bidLots3 = stock.getLongExtra("bid_vol_3rd", 0L) / lotSize;
			bidPriceViews[2].setText(AppUtils.formatPrice(stock.getFloatExtra("bid_price_3rd", 0.0F), -10));
			this.bidLotViews[2].setText(AppUtils.formatNumber(bidLots3, 0, true, 0) + getString(R.string.quote_lot));
			long bidLots4 = stock.getLongExtra("bid_vol_4th", 0L) / lotSize;
			bidPriceViews[3].setText(AppUtils.formatPrice(stock.getFloatExtra("bid_price_4th", 0.0F), -10));
			this.bidLotViews[3].setText(AppUtils.formatNumber(bidLots4, 0, true, 0) + getString(R.string.quote_lot));
			long bidLots5 = stock.getLongExtra("bid_vol_5th", 0L) / lotSize;
			bidPriceViews[4].setText(AppUtils.formatPrice(stock.getFloatExtra("bid_price_5th", 0.0F), -10));
			this.bidLotViews[4].setText(AppUtils.formatNumber(bidLots5, 0, true, 0) + getString(R.string.quote_lot));
			long askLots1 = stock.getLongExtra("ask_vol_best", 0L) / lotSize;
			askPriceViews[0].setText(AppUtils.formatPrice(stock.getFloatExtra("ask_price_best", 0.0F), -10));
			askLotViews[0].setText(AppUtils.formatNumber(askLots1, 0, true, 0) + getString(R.string.quote_lot));
			long askLots2 = stock.getLongExtra("ask_vol_2nd", 0L) / lotSize;
			askPriceViews[1].setText(AppUtils.formatPrice(stock.getFloatExtra("ask_price_2nd", 0.0F), -10));
			askLotViews[1].setText(AppUtils.formatNumber(askLots2, 0, true, 0) + getString(R.string.quote_lot));
			long askLots3 = stock.getLongExtra("ask_vol_3rd", 0L) / lotSize;
			askPriceViews[2].setText(AppUtils.formatPrice(stock.getFloatExtra("ask_price_3rd", 0.0F), -10));
			askLotViews[2].setText(AppUtils.formatNumber(askLots3, 0, true, 0) + getString(R.string.quote_lot));
			long askLots4 = stock.getLongExtra("ask_vol_4th", 0L) / lotSize;
			askPriceViews[3].setText(AppUtils.formatPrice(stock.getFloatExtra("ask_price_4th", 0.0F), -10));
			askLotViews[3].setText(AppUtils.formatNumber(askLots4, 0, true, 0) + getString(R.string.quote_lot));
			long askLots5 = stock.getLongExtra("ask_vol_5th", 0L) / lotSize;
			askPriceViews[4].setText(AppUtils.formatPrice(stock.getFloatExtra("ask_price_5th", 0.0F), -10));
			askLotViews[4].setText(AppUtils.formatNumber(askLots5, 0, true, 0) + getString(R.string.quote_lot));
		}
		// Ticker rows are rebuilt from scratch on each call.
		tradeTickersLayout.removeAllViews();
		ArrayList<String> tickers = stock.getStringArrayListExtra("trade_tickers");
		ArrayList times = Lists.newArrayList();
		ArrayList prices = Lists.newArrayList();
		ArrayList quantities = Lists.newArrayList();
		int size = tickers.size();
		int tickerIndex = 0;
		while (tickerIndex < size) {
			Object item = tickers.get(tickerIndex);
			tickerIndex++;
			String ticker = (String) item;
			if (!TextUtils.isEmpty(ticker)) {
				// each ticker is "HHmm;qty;price"
				Iterator<String> iterator = Splitter.on(";").split(ticker).iterator();
				// Empty entries are skipped. A non-empty entry must have three fields for the
				// three next() calls to succeed, and its time splits after two characters, so
				// "0931" becomes "09:31".
				String time = iterator.next();
				times.add(time.substring(0, 2) + ":" + time.substring(2));
				quantities.add((String) iterator.next());
				// Each price is parsed and reformatted. The arrow logic below parses these
				// formatted strings again.
				prices.add(AppUtils.formatNumber(AppUtils.parseFloat(iterator.next()), 1, false, -10));
			}
		}
		// Each row's arrow compares its price with the next entry's, so the last row never gets an
		// arrow. For example, prices 12.34 then 12.30 give the first row a difference of 0.04.
		// That row gets a visible arrow tinted PRIMARY_CHANGE_COLORS when changeDirection is 1,
		// and SECONDARY otherwise.
		for (int i = 0; i < times.size(); i++) {
			View view = LayoutInflater.from(getActivity())
					.inflate(R.layout.list_item_trade_ticker_style_2, tradeTickersLayout, false);
			tradeTickersLayout.addView(view);
			((TextView) view.findViewById(R.id.text_view_trade_ticker_time)).setText((CharSequence) times.get(i));
			((TextView) view.findViewById(R.id.text_view_trade_ticker_qty)).setText((CharSequence) quantities.get(i));
			TextView priceView = (TextView) view.findViewById(R.id.text_view_trade_ticker_price);
			priceView.setText((CharSequence) prices.get(i));
			ImageView arrowView = (ImageView) view.findViewById(R.id.image_view_arrow);
			if (i < times.size() - 1) {
				float previousPrice = AppUtils.parseFloat((String) prices.get(i + 1));
				float difference = AppUtils.parseFloat((String) prices.get(i)) - previousPrice;
				if (difference > 0.0F) {
					int color;
					if (AppUtils.changeDirection == 1) {
						color = ThemeResourceSets.PRIMARY_CHANGE_COLORS[AppUtils.theme];
					} else {
						color = ThemeResourceSets.SECONDARY_CHANGE_COLORS[AppUtils.theme];
					}
					arrowView.setVisibility(View.VISIBLE);
					arrowView.setImageTintList(ColorStateList.valueOf(color));
					priceView.setTextColor(color);
				} else if (difference < 0.0F) {
					int color;
					if (AppUtils.changeDirection == 1) {
						color = ThemeResourceSets.SECONDARY_CHANGE_COLORS[AppUtils.theme];
					} else {
						color = ThemeResourceSets.PRIMARY_CHANGE_COLORS[AppUtils.theme];
					}
					arrowView.setVisibility(View.VISIBLE);
					arrowView.setImageTintList(ColorStateList.valueOf(color));
					arrowView.setRotation(180.0F);
					priceView.setTextColor(color);
				}
			}
		}
	}

	/**
	 * Full display that is not a stream update, used by onViewCreated, onDataRefresh and the
	 * period switch button.
	 */
	private void showStock(Stock stock, boolean fromResponse) {
		setDisplayStock(stock, fromResponse, false);
	}

	/**
	 * Renders one stock into every header part. With isUpdate false (a newly loaded code) it also
	 * counts the view, loads company news, sets the input text, rebuilds the other-market rows and
	 * queries the chart. With isUpdate true (a stream update) it only refreshes values and may
	 * flash the price. It does nothing for a null stock or when the activity is missing or
	 * finishing.
	 */
	private void setDisplayStock(Stock stock, boolean fromResponse, boolean isUpdate) {
		if (stock != null) {
			String code = stock.getStringExtra("code");
			MainActivity activity = (MainActivity) getActivity();
			if (activity != null && !activity.isFinishing()) {
				AppUtils.log(logTag, "setDisplayStock > code: " + code + " , isUpdate=" + isUpdate);
				StockCodes.Market market = StockCodes.getMarket(stock.getStringExtra("code"));
				boolean isChina = isChinaStock(stock);
				boolean isUs = market == StockCodes.Market.US;
				// Per-code work runs before this.stock is replaced, so updateViewCount still sees
				// the previous stock.
				if (!isUpdate) {
					if (isChina && !aShareShown) {
						aShareShown = true;
					}
					updateViewCount(this.stock, stock);
					newsSection.load((MainActivity) requireActivity(), stock);
				}
				// China codes hide the bid/ask preview because they have the full bid/ask panel;
				// every other market shows it.
				if (!isChina) {
					bidAskPreview.setVisibility(View.VISIBLE);
				} else {
					bidAskPreview.setVisibility(View.GONE);
				}
				this.stock = stock;
				newsSection.update(stock);
				activity.setNewsCount("" + stock.getIntExtra("news_counter_tc", 0));
				if (!isUpdate) {
					topBar.getInput().setText(code);
				}
				topBar.bindStockDetail(stock, !isUpdate);
				this.cnyDivHistory.bindPriceLabel(stock);
				// data_update_mode defaults to 1, which counts as streaming here.
				boolean isStreaming = setting.getIntExtra("data_update_mode", 1) == 1;
				// The old price comes from the view's tag, and the difference times
				// changeDirection is passed on. For example, 10.00 then 10.20 with changeDirection
				// 1 passes about 0.2.
				if (isUpdate && isStreaming && this.currentPriceView.getTag() != null) {
					float previousLast = (Float) this.currentPriceView.getTag();
					float last = stock.getFloatExtra("last", 0.0F);
					AppUtils.flashPriceChange(this.currentPriceView, (last - previousLast) * AppUtils.changeDirection);
				}
				// Decimal argument for every price field: -10 for China codes, -100 for US codes
				// and -1 for the rest. changeDecimals below follows the same rule.
				int priceDecimals = isChina ? -10 : isUs ? -100 : -1;
				this.currentPriceView.setTag(Float.valueOf(stock.getFloatExtra("last", 0.0F)));
				this.currentPriceView.setText(AppUtils.formatField(stock, "last", priceDecimals, false, AppConstants.NO_VALUE));
				highView.setText(AppUtils.formatField(stock, "high", priceDecimals, false, AppConstants.NO_VALUE));
				lowView.setText(AppUtils.formatField(stock, "low", priceDecimals, false, AppConstants.NO_VALUE));
				openView.setText(AppUtils.formatField(stock, "open", priceDecimals, false, AppConstants.NO_VALUE));
				avgPriceView.setText(AppUtils.formatField(stock, "avg_price", priceDecimals, false, AppConstants.NO_VALUE));
				this.preClsView.setText(AppUtils.formatField(stock, "prev_close", priceDecimals, false, AppConstants.NO_VALUE));
				volumeView.setText(AppUtils.formatVolume(stock.getFloatExtra("volume", 0.0F), true, 2, activity, false));
				turnoverView.setText(AppUtils.formatVolume(stock.getFloatExtra("turnover", 0.0F), true, 2, activity, false));
				bidView.setText(AppUtils.formatField(stock, "bid", priceDecimals, false, AppConstants.NO_VALUE));
				askView.setText(AppUtils.formatField(stock, "ask", priceDecimals, false, AppConstants.NO_VALUE));
				// IPO listings relabel the previous close as the listing price. A NaN offer price
				// falls back to the previous-close label with NO_VALUE, an offer price of exactly
				// 0 shows the nan string, and any other price is formatted with priceDecimals.
				if (stock.getBooleanExtra("is_ipo", false)) {
					preClsDespView.setText(R.string.quote_ipo_listing_price);
					float offerPrice = stock.getFloatExtra("ipo_offer_price", 0.0F);
					if (Float.isNaN(offerPrice)) {
						preClsDespView.setText(R.string.pre_cls);
						this.preClsView.setText(AppConstants.NO_VALUE);
					} else {
						this.preClsView.setText(Float.compare(offerPrice, 0.0F) == 0 ? getString(R.string.nan)
								: AppUtils.formatNumber(offerPrice, 1, true, priceDecimals));
					}
				} else {
					preClsDespView.setText(R.string.pre_cls);
				}
				int changeDecimals = isChina ? -10 : isUs ? -100 : -1;
				String change = AppUtils.formatChange(stock, "change", changeDecimals, false, true, false, false, false,
						AppConstants.NO_VALUE);
				// pctChange is wrapped in parentheses and appended to the change text, so the
				// change view reads as the change followed by the bracketed percentage.
				StringBuilder builder = new StringBuilder();
				builder.append("(");
				String pctChange = builder.append(AppUtils.formatChange(stock, "pct_change", 3, false, true, false, false,
						true, AppConstants.NO_VALUE)).append(")").toString();
				// A NaN change shows neutral colours and no arrow. An IPO offer price present
				// (checked with NaN as the default) shows the nan pair; otherwise the text is
				// "0.000" plus the percentage.
				if (Float.isNaN(stock.getFloatExtra("change", 0.0F))) {
					TextView currentPriceView = this.currentPriceView;
					Resources resources = getResources();
					int[] neutralColors = ThemeResourceSets.NEUTRAL_COLORS;
					currentPriceView.setTextColor(resources.getColor(neutralColors[AppUtils.theme]));
					priceArrow.setVisibility(View.GONE);
					changeView.setTextColor(getResources().getColor(neutralColors[AppUtils.theme]));
					if (!Float.isNaN(stock.getFloatExtra("ipo_offer_price", Float.NaN))) {
						changeView.setText(String.format("%s (%s)", getString(R.string.nan), getString(R.string.nan)));
					} else {
						changeView.setText("0.000" + pctChange);
					}
				} else {
					// A negative change rotates the arrow down and tints it SECONDARY when colours
					// are reversed, PRIMARY otherwise; a positive change mirrors that choice. A
					// zero change shows neutral colours and hides the arrow.
					if (stock.getFloatExtra("change", 0.0F) < 0.0F) {
						priceArrow.setRotation(180.0F);
						priceArrow.setVisibility(View.VISIBLE);
						priceArrow.setImageTintList(ColorStateList.valueOf(AppUtils.isColorReversed()
								? ThemeResourceSets.SECONDARY_CHANGE_COLORS[AppUtils.theme]
								: ThemeResourceSets.PRIMARY_CHANGE_COLORS[AppUtils.theme]));
						changeView.setText(change + pctChange);
					} else if (stock.getFloatExtra("change", 0.0F) > 0.0F) {
						priceArrow.setRotation(0.0F);
						priceArrow.setVisibility(View.VISIBLE);
						priceArrow.setImageTintList(ColorStateList.valueOf(AppUtils.isColorReversed()
								? ThemeResourceSets.PRIMARY_CHANGE_COLORS[AppUtils.theme]
								: ThemeResourceSets.SECONDARY_CHANGE_COLORS[AppUtils.theme]));
						changeView.setText(change + pctChange);
					} else {
						TextView currentPriceView = this.currentPriceView;
						Resources resources = getResources();
						int[] neutralColors = ThemeResourceSets.NEUTRAL_COLORS;
						currentPriceView.setTextColor(resources.getColor(neutralColors[AppUtils.theme]));
						changeView.setTextColor(getResources().getColor(neutralColors[AppUtils.theme]));
						changeView.setText("0.000" + pctChange);
						priceArrow.setVisibility(View.GONE);
					}
					// These run after the three branches, so for a non-NaN change applyChangeColor
					// has the final say on both text colours.
					AppUtils.applyChangeColor(getResources(), this.currentPriceView, stock.getFloatExtra("change", 0.0F));
					AppUtils.applyChangeColor(getResources(), changeView, stock.getFloatExtra("change", 0.0F));
				}
				// Posted so the text is fitted after layout with the new content. isAdded() and isRemoving()
				// are checked again when it runs.
				changeView.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (DetailedQuoteFragment.this.isAdded() && !DetailedQuoteFragment.this.isRemoving()) {
								AppUtils.fitTextSize(changeView,
										getResources().getDimension(R.dimen.quote_text_size_big) + fontSizeOffset);
							}
						} catch (Exception e) {
							AppUtils.logException(e);
						}
					}
				});
				// The quote method label is always hidden here.
				quoteMethodView.setVisibility(View.GONE);
				// HK and China quotes show the realtime last-update label with the HK or CN stock
				// name. US quotes format the time in America/New_York with the zone, as the
				// delayed or streaming label chosen by is_delay. Other markets leave the label
				// unchanged.
				switch (market) {
				case HK:
				case SH:
				case SZ: {
					String lastUpdate = getString(R.string.quote_extra_quote_last_update_realtime_label,
							getString(market == StockCodes.Market.HK ? R.string.hk_stock : R.string.cn_stock),
							AppConstants.DATE_FORMAT_NO_SECOND.format(new Date(stock.getLongExtra("last_update", 0L))));
					lastUpdateView.setText(lastUpdate);
					streamingLabelView.setVisibility(View.GONE);
					break;
				}
				case US: {
					String time = org.joda.time.format.DateTimeFormat.forPattern("yyyy/MM/dd HH:mm z").withLocale(Locale.US)
							.withZone(DateTimeZone.forID("America/New_York")).print(stock.getLongExtra("last_update", 0L));
					String lastUpdate = stock.getBooleanExtra("is_delay", false)
							? getString(R.string.quote_extra_quote_last_update_delay_label,
									getString(R.string.us_stock), time)
							: getString(R.string.quote_extra_quote_last_update_streaming_label,
									getString(R.string.us_stock), time);
					lastUpdateView.setText(lastUpdate);
					streamingLabelView.setVisibility(View.VISIBLE);
					break;
				}
				default:
					break;
				}
				// Cleared before each display and set again near the end only if the stock carries
				// an all-digit underlying_symbol.
				underlyingSymbol = "";
				int marketId = stock.getIntExtra("aa_market_id", 0);
				// Labels are reloaded for this market and aa_market_id before the values are
				// written. This means the short-sell label check further down sees freshly loaded
				// labels.
				updateFieldLabels(marketId);
				// Slot 8 gets the moneyness colour first; setMoneyness recolours it by sign where
				// it is used.
				this.detailValueViews[8].setTextColor(getResources().getColor(ThemeResourceSets.MONEYNESS_COLORS[AppUtils.theme]));
				// Both panel toggle buttons start hidden, and only the China branch shows them
				// again.
				bidAskPanelButton.setVisibility(View.GONE);
				quotePanelButton.setVisibility(View.GONE);
				float pe = stock.getFloatExtra("pe", 0.0F);
				float peTtm = stock.getFloatExtra("pe_ttm", 0.0F);
				float pb = stock.getFloatExtra("pb", 0.0F);
				// HK types 21, 22, 23 and 25 share one layout, 24 has its own, and other types
				// except 4 use the stock layout; type 4 skips the inner switch and uses the NAV
				// layout. China codes use one layout and fill the side panel and book. US codes
				// use the stock layout, or the NAV layout for type 4.
				switch (market) {
				case HK: {
					// HK has no bid/ask panel, so the mode is forced back to 0 and the panels are
					// updated only when it was not already 0.
					if (bidAskMode != 0) {
						bidAskMode = 0;
						updatePanelMode();
					}
					delayBidLabel.setVisibility(View.VISIBLE);
					delayAskLabel.setVisibility(View.VISIBLE);
					if (marketId != 4) {
						switch (marketId) {
						case 21:
						case 22:
						case 23:
						case 25: {
							// Type 25 blanks gearing, effective gearing, entitlement, premium and
							// moneyness, and shows a lower/upper strike pair in slot 10 instead of
							// a single strike.
							boolean isRangeWarrant = marketId == 25;
							this.detailValueViews[0].setText(isRangeWarrant ? AppConstants.NO_VALUE
									: AppUtils.formatField(stock, "gearing", 2, false, AppConstants.NO_VALUE));
							this.detailValueViews[1].setText(isRangeWarrant ? AppConstants.NO_VALUE
									: AppUtils.formatField(stock, "eff_gearing", 2, false, AppConstants.NO_VALUE));
							this.detailValueViews[2].setText(
									AppUtils.formatField(stock, "imp_volatility", 2, true, AppConstants.NO_VALUE));
							this.detailValueViews[3].setText(isRangeWarrant ? AppConstants.NO_VALUE
									: AppUtils.formatField(stock, "entitlement_ratio", 0, false, AppConstants.NO_VALUE));
							this.detailValueViews[4].setText(isRangeWarrant ? AppConstants.NO_VALUE
									: AppUtils.formatField(stock, "premium", 2, true, AppConstants.NO_VALUE));
							this.detailValueViews[5].setText(AppUtils.formatChange(stock, "turnover_rate", 2, true, true,
									false, true, true, AppConstants.NO_VALUE));
							this.detailValueViews[6].setText(AppUtils.formatChange(stock, "amplitude", 2, false, true,
									false, true, true, AppConstants.NO_VALUE));
							this.detailValueViews[7].setText(
									AppUtils.formatField(stock, "volume_ratio", 2, false, AppConstants.NO_VALUE) + "/"
											+ AppUtils.formatField(stock, "rate_ratio", 2, true, AppConstants.NO_VALUE));
							if (isRangeWarrant) {
								this.detailValueViews[8].setText(AppConstants.NO_VALUE);
							} else {
								setMoneyness(this.detailValueViews[8], stock.getFloatExtra("moneyness", 0.0F));
							}
							this.detailValueViews[9].setText(AppUtils.formatVolume(
									stock.getFloatExtra("outstanding_qty", 0.0F), false, 2, getActivity(), true) + "("
									+ AppUtils.formatField(stock, "outstanding_pct", 2, true, AppConstants.NO_VALUE) + ")");
							if (isRangeWarrant) {
								this.detailValueViews[10].setText(
										AppUtils.formatField(stock, "lower_strike", -1, false, AppConstants.NO_VALUE) + "/"
												+ AppUtils.formatField(stock, "upper_strike", -1, false,
														AppConstants.NO_VALUE));
							} else {
								this.detailValueViews[10].setText(
										AppUtils.formatField(stock, "strike", -1, false, AppConstants.NO_VALUE));
							}
							// Remaining days are a count followed by the quote_days string. A
							// missing last_trade_data formats as the epoch start, because new
							// Date(0) is used.
							this.detailValueViews[11].setText(
									stock.getIntExtra("remaining_day", 0) + getString(R.string.quote_days));
							this.detailValueViews[12].setText(AppConstants.DATE_FORMAT_NO_TIME_2
									.format(new Date(stock.getLongExtra("last_trade_data", 0L))));
							break;
						}
						case 24:
							this.detailValueViews[0].setText(
									AppUtils.formatField(stock, "gearing", 2, false, AppConstants.NO_VALUE));
							this.detailValueViews[1].setText(
									AppUtils.formatField(stock, "call_price", -1, false, AppConstants.NO_VALUE));
							this.detailValueViews[2].setText(
									AppUtils.formatField(stock, "spot_vs_call", 2, true, AppConstants.NO_VALUE));
							this.detailValueViews[3].setText(
									AppUtils.formatField(stock, "entitlement_ratio", 0, false, AppConstants.NO_VALUE));
							this.detailValueViews[4].setText(
									AppUtils.formatField(stock, "premium", 2, true, AppConstants.NO_VALUE));
							this.detailValueViews[5].setText(AppUtils.formatChange(stock, "turnover_rate", 2, true, true,
									false, true, true, AppConstants.NO_VALUE));
							this.detailValueViews[6].setText(AppUtils.formatChange(stock, "amplitude", 2, false, true,
									false, true, true, AppConstants.NO_VALUE));
							this.detailValueViews[7].setText(
									AppUtils.formatField(stock, "volume_ratio", 2, false, AppConstants.NO_VALUE) + "/"
											+ AppUtils.formatField(stock, "rate_ratio", 2, true, AppConstants.NO_VALUE));
							setMoneyness(this.detailValueViews[8], stock.getFloatExtra("moneyness", 0.0F));
							this.detailValueViews[9].setText(AppUtils.formatVolume(
									stock.getFloatExtra("outstanding_qty", 0.0F), false, 2, getActivity(), true) + "("
									+ AppUtils.formatField(stock, "outstanding_pct", 2, true, AppConstants.NO_VALUE) + ")");
							this.detailValueViews[10].setText(
									AppUtils.formatField(stock, "strike", -1, false, AppConstants.NO_VALUE));
							this.detailValueViews[11].setText(
									stock.getIntExtra("remaining_day", 0) + getString(R.string.quote_days));
							this.detailValueViews[12].setText(AppConstants.DATE_FORMAT_NO_TIME_2
									.format(new Date(stock.getLongExtra("last_trade_data", 0L))));
							break;
						default: {
							// A pe or pe_ttm at or below zero shows quote_no_profit. A negative pb
							// shows NO_VALUE, while a pb of exactly 0 is still formatted.
							if (pe <= 0.0F) {
								this.detailValueViews[0].setText(R.string.quote_no_profit);
							} else {
								this.detailValueViews[0].setText(
										AppUtils.formatField(stock, "pe", 2, false, AppConstants.NO_VALUE));
							}
							if (peTtm <= 0.0F) {
								this.detailValueViews[1].setText(R.string.quote_no_profit);
							} else {
								this.detailValueViews[1].setText(
										AppUtils.formatField(stock, "pe_ttm", 2, false, AppConstants.NO_VALUE));
							}
							this.detailValueViews[2].setText(
									AppUtils.formatField(stock, "yield", 2, true, AppConstants.NO_VALUE));
							this.detailValueViews[3].setText(
									AppUtils.formatField(stock, "tield_ttm", 2, true, AppConstants.NO_VALUE));
							this.detailValueViews[4].setText(pb < 0.0F ? AppConstants.NO_VALUE
									: AppUtils.formatField(stock, "pb", 2, false, AppConstants.NO_VALUE));
							this.detailValueViews[5].setText(AppUtils.formatChange(stock, "turnover_rate", 2, true, true,
									false, true, true, AppConstants.NO_VALUE));
							this.detailValueViews[6].setText(AppUtils.formatChange(stock, "amplitude", 2, false, true,
									false, true, true, AppConstants.NO_VALUE));
							this.detailValueViews[7].setText(
									AppUtils.formatField(stock, "volume_ratio", 2, false, AppConstants.NO_VALUE) + "/"
											+ AppUtils.formatField(stock, "rate_ratio", 2, true, AppConstants.NO_VALUE));
							float averageVolume = stock.getFloatExtra("average_volume_3m", 0.0F);
							this.detailValueViews[8].setText(Float.isNaN(averageVolume) ? AppConstants.NO_VALUE
									: AppUtils.formatVolume(averageVolume, true, 2, getActivity(), true));
							this.detailValueViews[9].setText(AppUtils.formatVolume(
									stock.getFloatExtra("short_sell", 0.0F), false, 2, getActivity(), true));
							this.detailValueViews[10].setText(
									AppUtils.formatField(stock, "short_sell_pct", 2, true, AppConstants.NO_VALUE));
							this.detailValueViews[11].setText(
									AppUtils.formatField(stock, "52_week_high", -1, false, AppConstants.NO_VALUE));
							this.detailValueViews[12].setText(
									AppUtils.formatField(stock, "52_week_low", -1, false, AppConstants.NO_VALUE));
							break;
						}
						}
						break;
					}
					// A NaN etf_nav blanks both the NAV and its date. Otherwise the NAV is
					// prefixed with the nav_currency label and the date comes from
					// etf_nav_last_update.
					if (Float.isNaN(stock.getFloatExtra("etf_nav", 0.0F))) {
						this.detailValueViews[0].setText(AppConstants.NO_VALUE);
						this.detailValueViews[1].setText(AppConstants.NO_VALUE);
					} else {
						String nav = AppUtils.getCurrencyLabel(getContext(), stock.getStringExtra("nav_currency"), true)
								+ " " + AppUtils.formatField(stock, "etf_nav", -1, false, AppConstants.NO_VALUE);
						this.detailValueViews[0].setText(nav);
						this.detailValueViews[1].setText(AppConstants.DATE_FORMAT_NO_TIME_2
								.format(new Date(stock.getLongExtra("etf_nav_last_update", 0L))));
					}
					this.detailValueViews[2].setText(AppUtils.formatField(stock, "yield", 2, true, AppConstants.NO_VALUE));
					this.detailValueViews[3].setText(AppUtils.formatField(stock, "tield_ttm", 2, true, AppConstants.NO_VALUE));
					this.detailValueViews[4].setText(AppUtils.formatChange(stock, "premium_pct", 2, false, true, false,
							true, true, AppConstants.NO_VALUE));
					this.detailValueViews[5].setText(AppUtils.formatChange(stock, "turnover_rate", 2, true, true, false,
							true, true, AppConstants.NO_VALUE));
					this.detailValueViews[6].setText(AppUtils.formatChange(stock, "amplitude", 2, false, true, false,
							true, true, AppConstants.NO_VALUE));
					this.detailValueViews[7].setText(
							AppUtils.formatField(stock, "volume_ratio", 2, false, AppConstants.NO_VALUE) + "/"
									+ AppUtils.formatField(stock, "rate_ratio", 2, true, AppConstants.NO_VALUE));
					float averageVolume = stock.getFloatExtra("average_volume_3m", 0.0F);
					this.detailValueViews[8].setText(Float.isNaN(averageVolume) ? AppConstants.NO_VALUE
							: AppUtils.formatVolume(averageVolume, true, 2, getActivity(), true));
					this.detailValueViews[9].setText(
							AppUtils.formatVolume(stock.getFloatExtra("short_sell", 0.0F), false, 2, getActivity(), true));
					this.detailValueViews[10].setText(
							AppUtils.formatField(stock, "short_sell_pct", 2, true, AppConstants.NO_VALUE));
					this.detailValueViews[11].setText(
							AppUtils.formatField(stock, "52_week_high", -1, false, AppConstants.NO_VALUE));
					this.detailValueViews[12].setText(
							AppUtils.formatField(stock, "52_week_low", -1, false, AppConstants.NO_VALUE));
					break;
				}
				case SH:
				case SZ: {
					// China codes show both toggle buttons and hide the delay labels, and the side
					// panel repeats five of the grid values. Here the 52-week values use the -10
					// decimal argument, while the HK stock layout uses -1.
					bidAskPanelButton.setVisibility(View.VISIBLE);
					quotePanelButton.setVisibility(View.VISIBLE);
					delayBidLabel.setVisibility(View.GONE);
					delayAskLabel.setVisibility(View.GONE);
					if (pe <= 0.0F) {
						this.detailValueViews[0].setText(R.string.quote_no_profit);
					} else {
						this.detailValueViews[0].setText(AppUtils.formatField(stock, "pe", 2, false, AppConstants.NO_VALUE));
					}
					if (peTtm <= 0.0F) {
						this.detailValueViews[1].setText(R.string.quote_no_profit);
					} else {
						this.detailValueViews[1].setText(
								AppUtils.formatField(stock, "pe_ttm", 2, false, AppConstants.NO_VALUE));
					}
					this.detailValueViews[2].setText(AppUtils.formatField(stock, "yield", 2, true, AppConstants.NO_VALUE));
					this.detailValueViews[3].setText(AppUtils.formatField(stock, "tield_ttm", 2, true, AppConstants.NO_VALUE));
					this.detailValueViews[4].setText(pb < 0.0F ? AppConstants.NO_VALUE
							: AppUtils.formatField(stock, "pb", 2, false, AppConstants.NO_VALUE));
					this.detailValueViews[5].setText(AppUtils.formatChange(stock, "turnover_rate", 2, true, true, false,
							true, true, AppConstants.NO_VALUE));
					this.detailValueViews[6].setText(AppUtils.formatChange(stock, "amplitude", 2, false, true, false,
							true, true, AppConstants.NO_VALUE));
					this.detailValueViews[7].setText(
							AppUtils.formatField(stock, "volume_ratio", 2, false, AppConstants.NO_VALUE) + "/"
									+ AppUtils.formatField(stock, "rate_ratio", 2, true, AppConstants.NO_VALUE));
					float averageVolume = stock.getFloatExtra("average_volume_3m", 0.0F);
					this.detailValueViews[8].setText(Float.isNaN(averageVolume) ? AppConstants.NO_VALUE
							: AppUtils.formatVolume(averageVolume, true, 2, getActivity(), true));
					this.detailValueViews[9].setText(
							AppUtils.formatVolume(stock.getFloatExtra("short_sell", 0.0F), false, 2, getActivity(), true));
					this.detailValueViews[10].setText(
							AppUtils.formatField(stock, "short_sell_pct", 2, true, AppConstants.NO_VALUE));
					this.detailValueViews[11].setText(
							AppUtils.formatField(stock, "52_week_high", -10, false, AppConstants.NO_VALUE));
					this.detailValueViews[12].setText(
							AppUtils.formatField(stock, "52_week_low", -10, false, AppConstants.NO_VALUE));
					bidAskLabelViews[0].setText(R.string.quote_turnover_ratio);
					this.bidAskValueViews[0].setText(AppUtils.formatChange(stock, "turnover_rate", 2, true, true, false,
							true, true, AppConstants.NO_VALUE));
					bidAskLabelViews[1].setText(R.string.quote_amplitude);
					this.bidAskValueViews[1].setText(AppUtils.formatChange(stock, "amplitude", 2, false, true, false,
							true, true, AppConstants.NO_VALUE));
					bidAskLabelViews[2].setText(R.string.quote_vol_ratio);
					this.bidAskValueViews[2].setText(
							AppUtils.formatField(stock, "volume_ratio", 2, false, AppConstants.NO_VALUE));
					bidAskLabelViews[3].setText(R.string.quote_rate_ratio);
					this.bidAskValueViews[3].setText(
							AppUtils.formatField(stock, "rate_ratio", 2, true, AppConstants.NO_VALUE));
					bidAskLabelViews[4].setText(R.string.quote_average_vol_3m);
					float averageVolume3m = stock.getFloatExtra("average_volume_3m", 0.0F);
					this.bidAskValueViews[4].setText(Float.isNaN(averageVolume3m) ? AppConstants.NO_VALUE
							: AppUtils.formatVolume(averageVolume3m, true, 2, getActivity(), true));
					// Only the China branch fills the five-level book and tickers.
					updateBidAsk(stock);
					break;
				}
				case US: {
					if (bidAskMode != 0) {
						bidAskMode = 0;
						updatePanelMode();
					}
					delayBidLabel.setVisibility(View.VISIBLE);
					delayAskLabel.setVisibility(View.VISIBLE);
					// The US stock layout matches the HK stock layout except that the 52-week
					// values use -100.
					if (marketId != 4) {
						if (pe <= 0.0F) {
							this.detailValueViews[0].setText(R.string.quote_no_profit);
						} else {
							this.detailValueViews[0].setText(
									AppUtils.formatField(stock, "pe", 2, false, AppConstants.NO_VALUE));
						}
						if (peTtm <= 0.0F) {
							this.detailValueViews[1].setText(R.string.quote_no_profit);
						} else {
							this.detailValueViews[1].setText(
									AppUtils.formatField(stock, "pe_ttm", 2, false, AppConstants.NO_VALUE));
						}
						this.detailValueViews[2].setText(AppUtils.formatField(stock, "yield", 2, true, AppConstants.NO_VALUE));
						this.detailValueViews[3].setText(
								AppUtils.formatField(stock, "tield_ttm", 2, true, AppConstants.NO_VALUE));
						this.detailValueViews[4].setText(pb < 0.0F ? AppConstants.NO_VALUE
								: AppUtils.formatField(stock, "pb", 2, false, AppConstants.NO_VALUE));
						this.detailValueViews[5].setText(AppUtils.formatChange(stock, "turnover_rate", 2, true, true,
								false, true, true, AppConstants.NO_VALUE));
						this.detailValueViews[6].setText(AppUtils.formatChange(stock, "amplitude", 2, false, true, false,
								true, true, AppConstants.NO_VALUE));
						this.detailValueViews[7].setText(
								AppUtils.formatField(stock, "volume_ratio", 2, false, AppConstants.NO_VALUE) + "/"
										+ AppUtils.formatField(stock, "rate_ratio", 2, true, AppConstants.NO_VALUE));
						float averageVolume = stock.getFloatExtra("average_volume_3m", 0.0F);
						this.detailValueViews[8].setText(Float.isNaN(averageVolume) ? AppConstants.NO_VALUE
								: AppUtils.formatVolume(averageVolume, true, 2, getActivity(), true));
						this.detailValueViews[9].setText(AppUtils.formatVolume(stock.getFloatExtra("short_sell", 0.0F),
								false, 2, getActivity(), true));
						this.detailValueViews[10].setText(
								AppUtils.formatField(stock, "short_sell_pct", 2, true, AppConstants.NO_VALUE));
						this.detailValueViews[11].setText(
								AppUtils.formatField(stock, "52_week_high", -100, false, AppConstants.NO_VALUE));
						this.detailValueViews[12].setText(
								AppUtils.formatField(stock, "52_week_low", -100, false, AppConstants.NO_VALUE));
						break;
					}
					// US NAV text comes from the raw:etf_nav string with etf_nav_currency. Its
					// date comes from etf_nav_last_update_str, with each '-' replaced by '/'; an
					// empty or missing string shows NO_VALUE.
					if (Float.isNaN(stock.getFloatExtra("etf_nav", 0.0F))) {
						this.detailValueViews[0].setText(AppConstants.NO_VALUE);
						this.detailValueViews[1].setText(AppConstants.NO_VALUE);
					} else {
						String nav = AppUtils.getCurrencyLabel(getContext(), stock.getStringExtra("etf_nav_currency"), true)
								+ " " + FormatUtilsKt.formatNumber(stock.getStringExtra("raw:etf_nav"), 1, 3, true);
						this.detailValueViews[0].setText(nav);
						String navUpdate = stock.getStringExtra("etf_nav_last_update_str");
						if (navUpdate != null && !navUpdate.isEmpty()) {
							this.detailValueViews[1].setText(navUpdate.replaceAll("-", "/"));
						} else {
							this.detailValueViews[1].setText(AppConstants.NO_VALUE);
						}
					}
					this.detailValueViews[2].setText(AppUtils.formatField(stock, "yield", 2, true, AppConstants.NO_VALUE));
					this.detailValueViews[3].setText(AppUtils.formatField(stock, "tield_ttm", 2, true, AppConstants.NO_VALUE));
					this.detailValueViews[4].setText(
							AppUtils.formatField(stock, "premium_pct", 2, true, AppConstants.NO_VALUE));
					this.detailValueViews[5].setText(AppUtils.formatChange(stock, "turnover_rate", 2, true, true, false,
							true, true, AppConstants.NO_VALUE));
					this.detailValueViews[6].setText(AppUtils.formatChange(stock, "amplitude", 2, false, true, false,
							true, true, AppConstants.NO_VALUE));
					this.detailValueViews[7].setText(
							AppUtils.formatField(stock, "volume_ratio", 2, false, AppConstants.NO_VALUE) + "/"
									+ AppUtils.formatField(stock, "rate_ratio", 2, true, AppConstants.NO_VALUE));
					float averageVolume = stock.getFloatExtra("average_volume_3m", 0.0F);
					this.detailValueViews[8].setText(Float.isNaN(averageVolume) ? AppConstants.NO_VALUE
							: AppUtils.formatVolume(averageVolume, true, 2, getActivity(), true));
					this.detailValueViews[9].setText(
							AppUtils.formatVolume(stock.getFloatExtra("short_sell", 0.0F), false, 2, getActivity(), true));
					this.detailValueViews[10].setText(
							AppUtils.formatField(stock, "short_sell_pct", 2, true, AppConstants.NO_VALUE));
					this.detailValueViews[11].setText(
							AppUtils.formatField(stock, "52_week_high", -100, false, AppConstants.NO_VALUE));
					this.detailValueViews[12].setText(
							AppUtils.formatField(stock, "52_week_low", -100, false, AppConstants.NO_VALUE));
					break;
				}
				default:
					break;
				}
				// A short_sell_date_time of zero or below shows "-/-".
				String shortSellDate;
				if (stock.getLongExtra("short_sell_date_time", 0L) > 0L) {
					shortSellDate = DATE_FORMAT.format(new Date(stock.getLongExtra("short_sell_date_time", 0L)));
				} else {
					shortSellDate = "-/-";
				}
				// The label is rewritten only while its text equals
				// getString(R.string.quote_short_sell) with no arguments. Once the date is
				// inserted the check fails, so the date is filled once per label reload.
				if (quoteFieldViews[9].getText().toString().equals(getString(R.string.quote_short_sell))) {
					quoteFieldViews[9].setText(getString(R.string.quote_short_sell, shortSellDate));
				}
				if (quoteFieldViews[10].getText().toString().equals(getString(R.string.quote_short_sell_pct))) {
					quoteFieldViews[10].setText(getString(R.string.quote_short_sell_pct, shortSellDate));
				}
				// Other-market rows are rebuilt only on a fresh display. A holder already in
				// otherMarketViews is rebound and reattached; otherwise one is inflated and cached
				// under the underlying code.
				if (!isUpdate) {
					otherMarketLayout.removeAllViews();
					ArrayList underlyingStocks = stock.getParcelableArrayListExtra("underlying_stocks");
					if (underlyingStocks != null && !underlyingStocks.isEmpty()) {
						int size = underlyingStocks.size();
						int index = 0;
						while (index < size) {
							Object item = underlyingStocks.get(index);
							index++;
							Stock underlyingStock = (Stock) item;
							String underlyingCode = underlyingStock.getStringExtra("code");
							ExtraQuoteViewHolder holder = otherMarketViews.get(underlyingCode);
							if (holder == null) {
								View view = LayoutInflater.from(getActivity())
										.inflate(R.layout.view_quote_extra_other_market_quote, otherMarketLayout, false);
								holder = new ExtraQuoteViewHolder(view, setting.getIntExtra("up_down_color", 0));
								otherMarketViews.put(underlyingStock.getStringExtra("code"), holder);
							}
							holder.bind(stock, underlyingStock);
							holder.setOnClickListener(clicked -> onOtherMarketClicked(underlyingStock, clicked));
							otherMarketLayout.addView(holder.getView());
						}
					}
				}
				// up_down_color 0 is passed to the pre/post view and floating header as the
				// default colour flag.
				boolean isDefaultColor = setting.getIntExtra("up_down_color", 0) == 0;
				String symbol = stock.getStringExtra("underlying_symbol");
				if (!TextUtils.isEmpty(symbol) && TextUtils.isDigitsOnly(symbol)) {
					underlyingSymbol = symbol;
				}
				underlyingPanel.updateDetailedFields(stock);
				// When the pre/post view binds (bind returns true) and the status is PR or PT with
				// a positive pre or post price, the last-update line is rewritten. It uses that
				// session's timestamp in America/New_York.
				if (prePostQuoteView.setStreaming(setting.getIntExtra("data_update_mode", 1) == 1).bind(stock,
						isDefaultColor)) {
					boolean isPreMarket = "PR".equals(stock.getStringExtra("market_status"))
							&& stock.getFloatExtra("us_pre_last", 0.0F) > 0.0F;
					boolean isPostMarket = "PT".equals(stock.getStringExtra("market_status"))
							&& stock.getFloatExtra("us_post_last", 0.0F) > 0.0F;
					if (isPreMarket || isPostMarket) {
						String time = org.joda.time.format.DateTimeFormat.forPattern("yyyy/MM/dd HH:mm z").withLocale(Locale.US)
								.withZone(DateTimeZone.forID("America/New_York"))
								.print(stock.getLongExtra(isPreMarket ? "us_pre_timestamp" : "us_post_timestamp", 0L));
						String lastUpdate = stock.getBooleanExtra("is_delay", false)
								? getString(R.string.quote_extra_quote_last_update_delay_label,
										getString(R.string.us_stock), time)
								: getString(R.string.quote_extra_quote_last_update_streaming_label,
										getString(R.string.us_stock), time);
						lastUpdateView.setText(lastUpdate);
					}
				}
				// The floating header animates in streaming mode and routes its buy and sell taps
				// to onFloatingHeaderClicked.
				StockQuoteView header = floatingHeader.setAnimate(isStreaming);
				Context context = requireContext();
				header.bind(stock, isDefaultColor, AppUtils.getDefaultBroker(context, market),
						clicked -> onFloatingHeaderClicked(clicked));
				// Runs after all the texts above are set, so markup in the formatted strings is
				// rendered.
				renderHtmlTexts();
				if (((MainActivity) getActivity()).isTradingEnabled()) {
					tradeNowLayout.setVisibility(View.VISIBLE);
				} else {
					tradeNowLayout.setVisibility(View.GONE);
				}
				// With no default broker, the third-party label and its icons are shown. A listed
				// broker code shows its icon set for the current theme, and any other code keeps
				// the drawables from before.
				String broker = AppUtils.getDefaultBroker(requireContext(), market);
				if (broker == null) {
					tradeNowView.setText(R.string.trading_third_party);
					tradeNowView.setCompoundDrawablesWithIntrinsicBounds(
							ThemeResourceSets.THIRD_PARTY_TRADE_ICONS[AppUtils.theme], 0,
							ThemeResourceSets.TRADE_ARROW_ICONS[AppUtils.theme], 0);
				} else {
					tradeNowView.setText(R.string.quote_trade_default);
					switch (broker) {
					case "AATG":
						tradeNowView.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.AATG_ICONS[AppUtils.theme], 0, 0, 0);
						break;
					case "BCHK":
						tradeNowView.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.BCHK_ICONS[AppUtils.theme], 0, 0, 0);
						break;
					case "BOCM":
						tradeNowView.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.BOCM_ICONS[AppUtils.theme], 0, 0, 0);
						break;
					case "CBHK":
						tradeNowView.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.CBHK_ICONS[AppUtils.theme], 0, 0, 0);
						break;
					case "KGCL":
						tradeNowView.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.KGCL_ICONS[AppUtils.theme], 0, 0, 0);
						break;
					case "USSL":
						tradeNowView.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.USSL_ICONS[AppUtils.theme], 0, 0, 0);
						break;
					case "MIVONIX":
						tradeNowView.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.MIVONIX_ICONS[AppUtils.theme], 0, 0, 0);
						break;
					default:
						break;
					}
				}
				// A fresh display shows the chart layout, clears and queries the chart, removes
				// any pending retry and starts a new 5000 ms chain. Font sizes are then applied
				// from a post on the header.
				if (!isUpdate) {
					if (chartController != null) {
						headerView.findViewById(R.id.layout_chart).setVisibility(View.VISIBLE);
						AppUtils.logInfo(logTag, "[query] chart: " + ChartController.toChartCode(stock));
						chartController.clearChartInfo();
						chartController.queryByCodes(ChartController.toChartCode(stock));
						chartAcked = false;
						handler.removeCallbacks(chartRefreshTask);
						handler.postDelayed(chartRefreshTask, 5000L);
					}
					headerView.post(() -> applyFontSizeIfResumed());
				}
			}
		}
	}

	/**
	 * Writes the absolute moneyness with two decimals followed by a label. quote_otm is used below
	 * zero, quote_itm above zero and quote_atm at exactly zero; NaN shows NO_VALUE and keeps the
	 * colour set earlier. applyChangeColor then colours the text by the signed value.
	 */
	private void setMoneyness(TextView view, float moneyness) {
		if (Float.isNaN(moneyness)) {
			view.setText(AppConstants.NO_VALUE);
			return;
		}
		String label = moneyness < 0.0F ? getString(R.string.quote_otm)
				: moneyness > 0.0F ? getString(R.string.quote_itm) : getString(R.string.quote_atm);
		view.setText(AppUtils.formatPrice(Math.abs(moneyness), 2) + "%(" + label + ")");
		AppUtils.applyChangeColor(getResources(), view, moneyness);
	}

	/**
	 * Mode 0 shows the detail grid and tracks the A-share quote view unless the code is HK. Mode 1
	 * shows the bid/ask layout and tracks the bid/ask view only for China codes. Any other mode
	 * changes nothing.
	 */
	private void updatePanelMode() {
		int mode = bidAskMode;
		if (mode != 0) {
			if (mode == 1) {
				quoteLinearLayout.setVisibility(View.GONE);
				bidAskLayout.setVisibility(View.VISIBLE);
				if (StockCodes.isChinaStock(currentCode)) {
					trackViewForBidAsk(true);
					return;
				}
			}
		} else {
			quoteLinearLayout.setVisibility(View.VISIBLE);
			bidAskLayout.setVisibility(View.GONE);
			if (!StockCodes.isHkStock(currentCode)) {
				trackViewForBidAsk(false);
			}
		}
	}

	/**
	 * A delayed US quote only gets a message dialog. Otherwise the price alert opens for
	 * currentCode.
	 */
	private void showPriceAlert() {
		if (StockCodes.isUsStock(currentCode) && stock.getBooleanExtra("is_delay", false)) {
			AppUtils.createMessageDialog(getContext(), getContext().getString(R.string.available_for_hk_us_only), null,
					null).show();
			return;
		}
		((MainActivity) getActivity()).openPriceAlert(null, 0, null, true, currentCode, true);
	}

	/**
	 * Does nothing before a stock is displayed. The code is stored under stock_id_sh for SH/SZ,
	 * stock_id_us for US and stock_id otherwise; it is then saved as a recent stock, the chart
	 * setting is persisted, and the chart page chosen by AppUtils opens.
	 */
	private void openChart() {
		if (stock == null) {
			return;
		}
		switch (StockCodes.getMarket(currentCode)) {
		case SH:
		case SZ: {
			chartSetting.putExtra("stock_id_sh", currentCode);
			AppUtils.saveRecentStock(getActivity(), currentCode);
			PreferenceStore.saveChartSetting((MainActivity) getActivity(), chartSetting);
			break;
		}
		case US: {
			chartSetting.putExtra("stock_id_us", currentCode);
			AppUtils.saveRecentStock(getActivity(), currentCode);
			PreferenceStore.saveChartSetting((MainActivity) getActivity(), chartSetting);
			break;
		}
		default: {
			chartSetting.putExtra("stock_id", currentCode);
			AppUtils.saveRecentStock(getActivity(), currentCode);
			PreferenceStore.saveChartSetting((MainActivity) getActivity(), chartSetting);
			break;
		}
		}
		((MainActivity) getActivity()).openPage(AppUtils.getChartPage(setting, currentCode));
	}

	/**
	 * The page name is prefixed with the activity's tracking prefix for its realtime mode and
	 * language setting, and sent with the completed current code as the market.
	 */
	private void trackPage(String page) {
		MainActivity activity = (MainActivity) getActivity();
		int language = activity.getSetting().getIntExtra("language", 0);
		activity.trackPageWithMarket(activity.getTrackingPrefix(activity.isRealtime(), language) + page,
				StockCodes.completeCode(currentCode));
	}

	/**
	 * Tracks the A-share quote or bid/ask view, but only when A-share is enabled in the activity.
	 */
	private void trackViewForBidAsk(boolean isBidAsk) {
		if (((MainActivity) getActivity()).isAShareEnabled()) {
			AppUtils.logInfo(logTag, "trackViewForBidAsk:" + isBidAsk);
			MainActivity activity = (MainActivity) getActivity();
			int language = activity.getSetting().getIntExtra("language", 0);
			String page = isBidAsk ? "Ashare_bidask_x5" : "Ashare_quote";
			activity.trackPage(activity.getTrackingPrefix(activity.isRealtime(), language) + page);
		}
	}

	/**
	 * Replaces the first entry of the page_stack list with 0 for HK, 73 for China or 15 for US.
	 * Any other market leaves the list one entry shorter. The list must be non-empty, because
	 * remove(0) throws on an empty list.
	 */
	private void updatePageStack() {
		ArrayList<Integer> pageStack = setting.getIntegerArrayListExtra("page_stack");
		pageStack.remove(0);
		if (StockCodes.isHkStock(currentCode)) {
			pageStack.add(0, Integer.valueOf(0));
			return;
		}
		if (StockCodes.isChinaStock(currentCode)) {
			pageStack.add(0, Integer.valueOf(73));
			return;
		}
		if (StockCodes.isUsStock(currentCode)) {
			pageStack.add(0, Integer.valueOf(15));
		}
	}

	/**
	 * Scales the header texts by fontSizeOffset when AppUtils allows font adjustment. The price
	 * and change views add the offset to their big dimensions; the label and value pairs add it to
	 * the label or value size.
	 */
	private void applyFontSize() {
		AppUtils.log(logTag, "[applyFontSize]");
		try {
			if (AppUtils.isFontAdjustable(getActivity())) {
				getString(R.string.is_tablet).equals("true");
				float labelSize = getResources().getDimensionPixelSize(R.dimen.hk_quote_label_text_size);
				float valueSize = getResources().getDimensionPixelSize(R.dimen.hk_quote_value_text_size);
				((TextView) getActivity().findViewById(R.id.text_view_current_price)).setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(R.dimen.hk_quote_last_value_text_size) + fontSizeOffset);
				((TextView) getActivity().findViewById(R.id.text_view_change)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(R.dimen.basic_quote_text_size_big) + fontSizeOffset);
				((TextView) getActivity().findViewById(R.id.text_view_pct_change)).setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(R.dimen.basic_quote_text_size_big) + fontSizeOffset);
				((TextView) getActivity().findViewById(R.id.text_view_high_desp)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						fontSizeOffset + labelSize);
				((TextView) getActivity().findViewById(R.id.text_view_high)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						fontSizeOffset + valueSize);
				((TextView) getActivity().findViewById(R.id.text_view_low_desp)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						fontSizeOffset + labelSize);
				((TextView) getActivity().findViewById(R.id.text_view_low)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						fontSizeOffset + valueSize);
				((TextView) getActivity().findViewById(R.id.text_view_open_desp)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						fontSizeOffset + labelSize);
				((TextView) getActivity().findViewById(R.id.text_view_open)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						fontSizeOffset + valueSize);
				((TextView) getActivity().findViewById(R.id.text_view_pre_cls_desp)).setTextSize(
						TypedValue.COMPLEX_UNIT_PX, fontSizeOffset + labelSize);
				((TextView) getActivity().findViewById(R.id.text_view_pre_cls)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						fontSizeOffset + valueSize);
				((TextView) getActivity().findViewById(R.id.text_view_avg_price_desp)).setTextSize(
						TypedValue.COMPLEX_UNIT_PX, fontSizeOffset + labelSize);
				((TextView) getActivity().findViewById(R.id.text_view_avg_price)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						fontSizeOffset + valueSize);
				((TextView) getActivity().findViewById(R.id.text_view_volume_desp)).setTextSize(
						TypedValue.COMPLEX_UNIT_PX, fontSizeOffset + labelSize);
				((TextView) getActivity().findViewById(R.id.text_view_volume)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						fontSizeOffset + valueSize);
				((TextView) getActivity().findViewById(R.id.text_view_turnover_desp)).setTextSize(
						TypedValue.COMPLEX_UNIT_PX, labelSize + fontSizeOffset);
				((TextView) getActivity().findViewById(R.id.text_view_turnover)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						fontSizeOffset + valueSize);
				// The auto-size range runs from 12 dp up to the offset value size, in 0.5 dp
				// steps. For example, at density 3.0 minSize is 36 px and stepSize 1 px, because
				// 1.5 is truncated by the int cast.
				int minSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0F,
						getResources().getDisplayMetrics());
				int stepSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5F,
						getResources().getDisplayMetrics());
				TextView[] detailValueViews = this.detailValueViews;
				for (TextView view : detailValueViews) {
					TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view, minSize,
							(int) (fontSizeOffset + valueSize), stepSize, 0);
				}
				TextView[] bidAskValueViews = this.bidAskValueViews;
				for (TextView view : bidAskValueViews) {
					TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view, minSize,
							(int) (fontSizeOffset + valueSize), stepSize, 0);
				}
				TextView methodView = (TextView) getActivity().findViewById(R.id.text_view_quote_method);
				// The view's original size is kept in a tag, so the offset is added to it only once.
				if (methodView.getTag(R.id.text_view_quote_method) == null) {
					methodView.setTag(R.id.text_view_quote_method, methodView.getTextSize());
				}
				methodView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(Float) methodView.getTag(R.id.text_view_quote_method) + fontSizeOffset);
				// The last-update view also keeps its original size in a tag and uses it, plus the
				// offset, as the auto-size maximum.
				TextView updateView = (TextView) getActivity().findViewById(R.id.text_view_last_update);
				if (updateView.getTag(R.id.text_view_last_update) == null) {
					updateView.setTag(R.id.text_view_last_update, updateView.getTextSize());
				}
				TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(updateView, minSize,
						(int) ((Float) updateView.getTag(R.id.text_view_last_update) + fontSizeOffset), stepSize, 0);
			}
		} catch (Exception e) {
			// Any failure, such as a view missing from the activity, is printed, and the remaining
			// sizes are left as they were.
			e.printStackTrace();
		}
	}

	private void goToPage(int page) {
		goToPageWithArgs(page, null);
	}

	/**
	 * The first page-stack entry is replaced with this market's page before the new page is shown.
	 */
	private void goToPageWithArgs(int page, Bundle bundle) {
		updatePageStack();
		((MainActivity) getActivity()).showPageWithArgs(page, bundle);
	}

	/**
	 * Turns markup in the formatted strings into styled text. It reads getText().toString(), which
	 * drops existing spans, so it must run right after the raw strings are set.
	 */
	private void renderHtmlTexts() {
		TextView currentPriceView = this.currentPriceView;
		currentPriceView.setText(Html.fromHtml(currentPriceView.getText().toString()));
		TextView highView = this.highView;
		highView.setText(Html.fromHtml(highView.getText().toString()));
		TextView lowView = this.lowView;
		lowView.setText(Html.fromHtml(lowView.getText().toString()));
		TextView openView = this.openView;
		openView.setText(Html.fromHtml(openView.getText().toString()));
		TextView avgPriceView = this.avgPriceView;
		avgPriceView.setText(Html.fromHtml(avgPriceView.getText().toString()));
		TextView preClsView = this.preClsView;
		preClsView.setText(Html.fromHtml(preClsView.getText().toString()));
		TextView volumeView = this.volumeView;
		volumeView.setText(Html.fromHtml(volumeView.getText().toString()));
		TextView turnoverView = this.turnoverView;
		turnoverView.setText(Html.fromHtml(turnoverView.getText().toString()));
		TextView bidView = this.bidView;
		bidView.setText(Html.fromHtml(bidView.getText().toString()));
		TextView askView = this.askView;
		askView.setText(Html.fromHtml(askView.getText().toString()));
		TextView changeView = this.changeView;
		changeView.setText(Html.fromHtml(changeView.getText().toString()));
		TextView[] detailValueViews = this.detailValueViews;
		for (TextView view : detailValueViews) {
			view.setText(Html.fromHtml(view.getText().toString()));
		}
		TextView[] bidAskValueViews = this.bidAskValueViews;
		for (TextView view : bidAskValueViews) {
			view.setText(Html.fromHtml(view.getText().toString()));
		}
	}

	private boolean isChinaStock(Stock stock) {
		return StockCodes.isChinaStock(stock.getStringExtra("code"));
	}

	/**
	 * getLocalVisibleRect overwrites rect with the view's own visible part, so the hit rect only
	 * supplies the object. The result is true when any part of the view lies on screen.
	 */
	private boolean isViewVisible(View view) {
		Rect rect = new Rect();
		scrollView.getHitRect(rect);
		return view.getLocalVisibleRect(rect);
	}

	private void scrollToTop() {
		scrollView.getRefreshableView().scrollTo(0, 0);
	}

	/**
	 * Posted by loadQuote 100 ms after a reload of the same code.
	 */
	private void nudgeScroll() {
		scrollView.getRefreshableView().scrollBy(0, -3);
	}

	private void enableMenuButton() {
		topBar.getButtonAddPanel().setEnabled(true);
	}

	/**
	 * The add-panel button is disabled while the popup is open and re-enabled 100 ms after the
	 * popup closes.
	 */
	private void onActionPopupDismissed() {
		topBar.getButtonAddPanel().postDelayed(() -> enableMenuButton(), 100L);
	}

	private void smoothScrollToTop() {
		scrollView.getRefreshableView().smoothScrollTo(0, 0);
	}

	/**
	 * The clicked view's tag is the underlying code, and only all-digit tags are loaded. The
	 * current code is pushed on codeHistory first, so back returns to it.
	 */
	private void onUnderlyingClicked(View view) {
		String tag = (String) view.getTag();
		AppUtils.logVerbose(logTag, "underlying symbol clicked: " + tag);
		if (TextUtils.isDigitsOnly(tag)) {
			codeHistory.add(0, currentCode);
			currentCode = tag;
			loadQuote(tag);
		}
	}

	private void restoreCodeText() {
		topBar.getInput().setText(currentCode);
	}

	private void nudgeScrollAfterLoad() {
		scrollView.getRefreshableView().scrollBy(0, -3);
	}

	/**
	 * Tracks a page view under aafn_hk, aafn_cn or aafn_us and opens company news through event
	 * 25. Other markets do nothing.
	 */
	private void onCompanyNewsMoreClicked(View view) {
		String market;
		switch (StockCodes.getMarket(currentCode)) {
		case HK:
			market = "aafn_hk";
			break;
		case SH:
		case SZ:
			market = "aafn_cn";
			break;
		case US:
			market = "aafn_us";
			break;
		default:
			return;
		}
		((MainActivity) getActivity()).trackEvent(market, "pageview", "companynews_from_quote");
		onReceiveEvent(25);
	}

	/**
	 * Pull-to-refresh is treated as event 1, which reloads the current code.
	 */
	private void onPullRefresh(PullToRefreshBase base) {
		onReceiveEvent(1);
	}

	private void resetScrollPosition() {
		scrollView.getRefreshableView().scrollTo(0, 0);
	}

	/**
	 * Places the bubble panel 10 dp below the button's top, measured from the header's screen top.
	 * For example, a button at y 900 under a header at y 200 on a 2.0-density screen gives 720.
	 * When the chart is taller than 180 dp, the bottom offset is rect.bottom minus the header's
	 * bottom and its screen top; otherwise it is 0.
	 */
	private void positionBubblePanel() {
		if (getActivity() != null && isAdded() && !isRemoving()) {
			int[] buttonLocation = new int[2];
			bubbleButton.getLocationOnScreen(buttonLocation);
			int[] headerLocation = new int[2];
			Rect rect = new Rect();
			headerView.getLocationOnScreen(headerLocation);
			headerView.getWindowVisibleDisplayFrame(rect);
			View chartLayout = headerView.findViewById(R.id.layout_chart);
			int minChartHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180.0F,
					getResources().getDisplayMetrics());
			int bottomOffset = chartLayout != null && chartLayout.getHeight() > minChartHeight
					? rect.bottom - headerView.getBottom() - headerLocation[1] : 0;
			vcmCasPanel.adjustPosition(buttonLocation[0],
					buttonLocation[1] - headerLocation[1] + (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 10.0F, getResources().getDisplayMetrics()),
					headerView.getHeight() - buttonLocation[1], bottomOffset);
		}
	}

	/**
	 * Switches straight to the underlying stock's code without pushing codeHistory, so back does
	 * not return here.
	 */
	private void onOtherMarketClicked(Stock stock, View view) {
		loadQuote(currentCode = stock.getStringExtra("code"));
	}

	/**
	 * The floating buy and sell buttons act as taps on the header's bid and ask containers.
	 */
	private void onFloatingHeaderClicked(View view) {
		if (view.getId() == R.id.view_buy_button) {
			bidContainer.performClick();
			return;
		}
		if (view.getId() == R.id.view_sell_button) {
			askContainer.performClick();
		}
	}

	private void applyFontSizeIfResumed() {
		if (isResumed() && !isRemoving()) {
			applyFontSize();
		}
	}

	// section 0: money flow / block trade, 1: mini chart, 2: outstanding or performance
	private void loadExtraContent(int section) {
		// Each section loads once per fresh quote. The flag is set before the URL loads, so
		// repeated scroll events do nothing.
		if (stock != null) {
			if (section == 0 && !blockTradeLoaded) {
				blockTradeLoaded = true;
				// The money-flow URL is the delayed one whenever the activity is not in realtime
				// mode.
				String url = AppUtils.getMoneyFlowUrl(!((MainActivity) getActivity()).isRealtime(), setting,
						stock.getStringExtra("code"));
				AppUtils.log(logTag, "loading url... " + url);
				trackPage("quote_blocktrade");
				trackPage("quote_moneyflow");
				subContentWebView.loadUrl(url);
			}
			if (section == 1 && !miniChartLoaded) {
				miniChartLoaded = true;
				boolean realtime;
				// HK follows the activity's realtime mode, China and US follow the stock's
				// is_delay flag, and other markets count as delayed.
				switch (StockCodes.getMarket(currentCode)) {
				case HK:
					realtime = ((MainActivity) getActivity()).isRealtime();
					break;
				case SH:
				case SZ:
				case US: {
					Intent intent = stock;
					if (intent == null || intent.getBooleanExtra("is_delay", false)) {
						realtime = false;
						break;
					}
					realtime = true;
					break;
				}
				default:
					realtime = false;
					break;
				}
				String url = AppUtils.getMiniChartUrl(!realtime, setting, stock.getStringExtra("code"));
				AppUtils.log(logTag, "loading url... " + url);
				trackPage("quote_minichart");
				subChartWebView.loadUrl(url);
			}
			if (section == 2 && !performanceLoaded) {
				performanceLoaded = true;
				String url;
				// aa_market_id 21 to 25 load the outstanding page into the warrant/CBBC container
				// height. Every other type loads the performance page at the default height.
				switch (stock.getIntExtra("aa_market_id", 0)) {
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
					webviewContainer3.getLayoutParams().height = getResources()
							.getDimensionPixelSize(R.dimen.quote_page_extra_web_type_warrant_cbbc_height);
					url = AppUtils.getOutstandingUrl(setting, stock);
					trackPage("quote_outstanding");
					break;
				default:
					webviewContainer3.getLayoutParams().height = getResources()
							.getDimensionPixelSize(R.dimen.quote_page_extra_web_type_default_height);
					url = AppUtils.getPerformanceUrl(setting, stock);
					trackPage("quote_performance");
					break;
				}
				AppUtils.log(logTag, "loading url... " + url);
				extraWebView.loadUrl(url);
			}
		}
	}

	private void disableMenuButton() {
		topBar.getButtonAddPanel().setEnabled(false);
	}

	/**
	 * Counts consecutive stock views in one market and reports the count to MainActivity. A first
	 * stock adds one, a different code in the same market adds one, and the same code only lifts a
	 * zero count to 1. A change of market restarts the count at 1. For example, codes A and B in
	 * one market give 2, and a code in another market then gives 1.
	 */
	private void updateViewCount(Stock previousStock, Stock newStock) {
		if ((previousStock != null || newStock != null) && newStock != null) {
			if (previousStock == null) {
				stockViewCount++;
			} else {
				String previousCode = previousStock.getStringExtra("code");
				String newCode = newStock.getStringExtra("code");
				if (StockCodes.getMarket(previousCode) == StockCodes.getMarket(newCode)) {
					if (!previousCode.equals(newCode)) {
						stockViewCount++;
					} else if (stockViewCount == 0) {
						stockViewCount = 1;
					}
				} else {
					stockViewCount = 1;
				}
			}
			if (getActivity() instanceof MainActivity) {
				((MainActivity) getActivity()).updateQuoteViewCount(true, stockViewCount);
			}
		}
	}

	/**
	 * The page argument is read in onRestoreState only when is_from_home_page is also set.
	 */
	public static DetailedQuoteFragment newInstance(int page) {
		DetailedQuoteFragment fragment = new DetailedQuoteFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("page", page);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Starts a fresh quote request for code. It returns at once if skipNextLoad was set, clearing
	 * the flag. It returns without a request while the A-share quota overlay applies, and for HK
	 * codes in realtime mode, which are handed to page 0 instead.
	 */
	private void loadQuote(String code) {
		boolean skip = skipNextLoad;
		boolean defaultHttps = false;
		if (skip) {
			skipNextLoad = false;
			return;
		}
		// Company news is reset only when the completed form of the code actually changes.
		if (!StockCodes.completeCode(this.currentCode).equalsIgnoreCase(StockCodes.completeCode(code))) {
			newsSection.reset();
		}
		// The stream and bubble panel are stopped before the new request; onResponse2 starts the
		// stream again.
		quoteStream.stop();
		resetPosVcmPanel();
		MainActivity activity = (MainActivity) getActivity();
		if (activity != null) {
			quoteRequested = false;
			// The overlay is built only once. It covers the content below the index bar, hides
			// navigation, disables pull-to-refresh and locks portrait until a non-connect code or
			// event 33 removes it.
			if (AppUtils.isConnectAShareCode(code) && !((MainActivity) getActivity()).isAShareEnabled()
					&& this.quotaTipView == null) {
				(this.quotaTipView = new TextView(getActivity())).setText(R.string.sh_hk_trading_quota_not_aval_msg_1);
				this.quotaTipView.setTextColor(getResources().getColor(R.color.black));
				this.quotaTipView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimensionPixelSize(R.dimen.hk_quote_desp_text_size));
				this.quotaTipView.setBackgroundColor(getResources().getColor(R.color.white));
				this.quotaTipView.setGravity(Gravity.CENTER);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				params.topMargin = getActivity().getResources().getDimensionPixelOffset(R.dimen.index_bar_height);
				this.quotaTipView.setLayoutParams(params);
				ViewGroup baseLayout = (RelativeLayout) getView().findViewById(R.id.layout_detailed_quote_base);
				baseLayout.addView(this.quotaTipView, baseLayout.getChildCount());
				activity.setNavigationVisibility(View.INVISIBLE);
				activity.setPageTitle(R.string.page_title_a_share_detailed_quote);
				scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				return;
			}
			// Leaving the connect A-share code undoes every overlay change. If the overlay stays
			// up for another connect code, nothing more happens.
			if (this.quotaTipView != null && !AppUtils.isConnectAShareCode(code)) {
				((RelativeLayout) getView().findViewById(R.id.layout_detailed_quote_base)).removeView(this.quotaTipView);
				this.quotaTipView = null;
				((MainActivity) getActivity()).setPageTitle(R.string.page_title_hk_detailed_quote);
				((MainActivity) getActivity()).setNavigationVisibility(View.VISIBLE);
				scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				getActivity().setRequestedOrientation(getDefaultOrientation());
			} else if (this.quotaTipView != null) {
				return;
			}
			// Connect A-share codes record 73 as the last access page. HK codes record 0 and, in
			// realtime mode, store the code in the current portfolio group's note and open page 0
			// instead.
			if (AppUtils.isConnectAShareCode(code)) {
				setting.putExtra("last_access_page", 73);
			} else if (StockCodes.isHkStock(code)) {
				setting.putExtra("last_access_page", 0);
				if (activity.isRealtime()) {
					recentStocks.getCurrentGroup().note = code;
					activity.openPage(0);
					return;
				}
			}
			disableMenuButton();
			// Command 332 with is_update false marks a fresh load, which onResponse2 answers by
			// resetting the lazy sections and web views. https follows the same https_control rule
			// as stream updates.
			Request request = getRequest(0);
			request.putExtra("is_update", false);
			request.setCommand(332);
			request.putExtra("https",
					activity.getServerConfig() != null
							&& (activity.getServerConfig().getIntExtra("https_control", 0) == 3
									|| activity.getServerConfig().getIntExtra("https_control", 0) == 5
									|| activity.getServerConfig().getIntExtra("https_control", 0) == 6
									|| activity.getServerConfig().getIntExtra("https_control", 0) == 7)
							? true : defaultHttps);
			request.putExtra("code", code);
			// Progress is shown and onRequestPrepared runs only when handles accepts the request.
			if (handles(request)) {
				activity.sendRequest(request, this);
				activity.showProgress();
				onRequestPrepared(request);
			}
			// Loading a different code scrolls to the top once the view processes the post.
			// Reloading the same code nudges the scroll up 3 px after 100 ms.
			ThreadSafeIntent currentStock = stock;
			if (currentStock != null) {
				if (!currentStock.getStringExtra("code").equals(code)) {
					scrollView.getRefreshableView().post(() -> scrollToTop());
					return;
				}
				scrollView.getRefreshableView().postDelayed(() -> nudgeScroll(), 100L);
			}
		}
	}

	private void resetFieldLabels() {
		updateFieldLabels(0);
	}

	/**
	 * Picks the label array from currentCode's market, treating a null code as HK, and from
	 * marketId. HK 4 uses the ETF labels; 21, 22, 23 and 25 the warrant labels; 24 the CBBC
	 * labels; anything else the stock labels. SH/SZ use the CN labels, and US uses the ETF or
	 * stock labels. Labels are indexed one to one with the thirteen label views.
	 */
	private void updateFieldLabels(int marketId) {
		StockCodes.Market hk = StockCodes.Market.HK;
		String currentCode = this.currentCode;
		StockCodes.Market market = currentCode != null ? StockCodes.getMarket(currentCode) : hk;
		String[] labels;
		switch (market) {
		case HK:
			if (marketId != 4) {
				switch (marketId) {
				case 21:
				case 22:
				case 23:
				case 25:
					labels = getResources().getStringArray(R.array.detailed_quote_hk_warrant_fields);
					break;
				case 24:
					labels = getResources().getStringArray(R.array.detailed_quote_hk_cbbc_fields);
					break;
				default:
					labels = getResources().getStringArray(R.array.detailed_quote_hk_stock_fields);
					break;
				}
				break;
			}
			labels = getResources().getStringArray(R.array.detailed_quote_hk_etf_fields);
			break;
		case SH:
		case SZ:
			labels = getResources().getStringArray(R.array.detailed_quote_cn_fields);
			break;
		case US:
			labels = marketId != 4 ? getResources().getStringArray(R.array.detailed_quote_us_stock_fields)
					: getResources().getStringArray(R.array.detailed_quote_us_etf_fields);
			break;
		default:
			labels = null;
			break;
		}
		for (int i = 0; i < QUOTE_FIELD_IDS.length; i++) {
			TextView view = quoteFieldViews[i];
			if (view != null) {
				view.setText(labels[i]);
			}
		}
	}

	/**
	 * Only HK stocks change anything. The bubble button hides only when both is_cas_eligible and
	 * is_vcm_eligible are "X". The auction label hides on status DC and shows when CAS or POS has
	 * a reference price above 0. When the bubble panel reports a change, the keypad shortcut and
	 * its cover switch on the bubble selection.
	 */
	private void updateMarketStatus(Stock stock) {
		String marketStatus = stock.getStringExtra("market_status");
		AppUtils.log(logTag, "market status=" + marketStatus);
		if (StockCodes.getMarket(stock.getStringExtra("code")) == StockCodes.Market.HK) {
			boolean casExcluded = "X".equals(stock.getStringExtra("is_cas_eligible"));
			if (casExcluded && "X".equals(stock.getStringExtra("is_vcm_eligible"))) {
				bubbleButton.setVisibility(View.GONE);
			} else {
				bubbleButton.setVisibility(View.VISIBLE);
			}
			if ("DC".equalsIgnoreCase(marketStatus)) {
				auctionView.setVisibility(View.INVISIBLE);
			} else if (stock.hasCas() && AppUtils.parseDouble(stock.getStringExtra("cas_reference_price"), 0.0) > 0.0
					|| stock.hasPos() && AppUtils.parseDouble(stock.getStringExtra("pos_reference_price"), 0.0) > 0.0) {
				auctionView.setVisibility(View.VISIBLE);
			} else {
				auctionView.setVisibility(View.INVISIBLE);
			}
			updateBubblePosition(true);
			if (vcmCasPanel.updateStock(stock)) {
				keypadShortcut.setVisibility(bubbleButton.isSelected() ? View.GONE : View.VISIBLE);
				keypadShortcutCover.setVisibility(!bubbleButton.isSelected() ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Replaces the chart controller with a new one and activates it, then queries the current
	 * stock and restarts the retry chain. When activityFlag is false, a stock already held is
	 * passed to completeDataWithBinaryData and shown again as a fresh display.
	 */
	@Override
	protected void onDataRefresh() {
		AppUtils.logInfo(logTag, "loadBinaryData");
		AbstractManagedView runningController = this.chartController;
		if (runningController != null && runningController.isActivated()) {
			this.chartController.deactivateView();
		}
		ChartController oldController = this.chartController;
		if (oldController != null) {
			oldController.destroy();
			this.chartController = null;
		}
		(this.chartController = new ChartController(getActivity(), null) {
			@Override
			public void doRefresh() {
				// Draws only when isAdded() and isResumed() hold, isRemoving() and isDetached() do not, and the chart and
				// stock exist. Otherwise the retry loop keeps running.
				if (DetailedQuoteFragment.this.isAdded() && DetailedQuoteFragment.this.isResumed() && !DetailedQuoteFragment.this.isRemoving()
						&& !DetailedQuoteFragment.this.isDetached() && timelineChart != null && stock != null) {
					// The same key used in queryByCodes reads the data back from getChartInfo.
					String key = ChartController.toChartCode(stock);
					AppUtils.logInfo("ChartController", "ChartController ack:" + key);
					chartAcked = true;
					handler.removeCallbacks(chartRefreshTask);
					timelineChart.reset();
					// The chart info holds the prices, volumes, turnovers, times, averages and
					// sessions of the code.
					timelineChart.setData(getActivity(), getChartInfo(key));
					// US stocks flagged with has_adj_closing pass NaN as the close value. Others
					// pass prev_close, which is 0 when missing.
					if (StockCodes.isUsStock(currentCode)) {
						timelineChart.setCloseValue(stock.getBooleanExtra("has_adj_closing", false) ? Double.NaN
								: stock.getFloatExtra("prev_close", 0.0F));
					} else {
						timelineChart.setCloseValue(stock.getFloatExtra("prev_close", 0.0F));
					}
					timelineChart.refresh();
					chartProgressBar.setVisibility(View.GONE);
				}
			}
		}).activateView();
		// the chart request goes out as soon as it is made (the container flushes only the views
		// it restarts), as the other screens' chart controllers do
		this.chartController.getController().setUpdateMode(app.channel.cache.ChannelCache.UpdateMode.IMMEDIATE);
		// Called after the update mode is switched, so resent requests use IMMEDIATE mode.
		this.chartController.resendRequests();
		if (stock != null) {
			chartAcked = false;
			handler.removeCallbacks(chartRefreshTask);
			ChartController controller = this.chartController;
			if (controller != null) {
				controller.clearChartInfo();
				this.chartController.queryByCodes(ChartController.toChartCode(stock));
			}
			handler.removeCallbacks(chartRefreshTask);
			handler.postDelayed(chartRefreshTask, 5000L);
		}
		if (!activityFlag) {
			Stock stock = this.stock;
			if (stock != null) {
				completeDataWithBinaryData(stock, true);
				showStock(this.stock, false);
			}
		}
	}

	/**
	 * Sets only currentCode to PortfolioManager's default code; nothing is requested until the
	 * next load.
	 */
	public void restoreLastCode() {
		currentCode = PortfolioManager.getInstance().getDefaultCode(requireActivity());
	}

	/**
	 * Positioning is posted to the header's queue instead of run inline, and the show argument
	 * does not change it.
	 */
	public void updateBubblePosition(boolean show) {
		headerView.post(() -> positionBubblePanel());
	}

	public void refreshChartSettings() {
		// The controller keeps no setting of its own, so the chart is queried again for the
		// current stock.
		if (chartController != null && isAdded() && stock != null) {
			chartController.queryByCodes(ChartController.toChartCode(stock));
		}
	}

	/**
	 * Every request carries language (default 2) and this fragment's log tag as action. Type 0
	 * adds member_id, or the string "null" when logged out, and quality 0. Type 2 sets command
	 * 300, type 3 sets command 516, and other types get nothing more.
	 */
	@Override
	protected Request createRequest(int type) {
		Request request = new Request();
		request.putExtra("language", setting.getIntExtra("language", 2));
		request.setAction(logTag);
		if (type != 0) {
			if (type != 2) {
				if (type != 3) {
					return request;
				}
				request.setCommand(516);
				return request;
			}
			request.setCommand(300);
			return request;
		}
		MainActivity activity = (MainActivity) getActivity();
		request.putExtra("member_id", activity.isLoggedIn() ? activity.getMember().getStringExtra("member_id") : "null");
		request.putExtra("quality", 0);
		return request;
	}

	/**
	 * Inflates the content layout and plugs the kept header into its quote data container. The
	 * header's child views are looked up only on first use. Views outside the header, the bubble
	 * panel and the refresh animation views are looked up on every call.
	 */
	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
		int valueIndex = 0;
		View view = inflater.inflate(R.layout.fragment_detailed_quote, group, false);
		ViewGroup quoteDataContainer = (FrameLayout) view.findViewById(R.id.container_quote_data);
		// On a later call the kept header and all arrays built from it are reused as they are.
		if (headerView == null) {
			(switchButtonLayout = (headerView = inflater.inflate(R.layout.view_detailed_quote_hd, quoteDataContainer,
					false)).findViewById(R.id.layout_switch_button)).setOnClickListener(this);
			switchButtonText = (TextView) headerView.findViewById(R.id.text_view_switch_button);
			chartProgressBar = headerView.findViewById(R.id.progress_bar_chart);
			topBar = new StockDetailViewHolder(headerView.findViewById(R.id.layout_quote_top_bar));
			cnyDivHistory = new PriceLabelViewHolder(headerView.findViewById(R.id.layout_quote_cny_div_history_label));
			priceArrow = (ImageView) headerView.findViewById(R.id.image_view_price_arrow);
			currentPriceView = (TextView) headerView.findViewById(R.id.text_view_current_price);
			changeView = (TextView) headerView.findViewById(R.id.text_view_change);
			highView = (TextView) headerView.findViewById(R.id.text_view_high);
			lowView = (TextView) headerView.findViewById(R.id.text_view_low);
			openView = (TextView) headerView.findViewById(R.id.text_view_open);
			preClsDespView = (TextView) headerView.findViewById(R.id.text_view_pre_cls_desp);
			preClsView = (TextView) headerView.findViewById(R.id.text_view_pre_cls);
			avgPriceView = (TextView) headerView.findViewById(R.id.text_view_avg_price);
			volumeView = (TextView) headerView.findViewById(R.id.text_view_volume);
			turnoverView = (TextView) headerView.findViewById(R.id.text_view_turnover);
			quoteMethodView = (TextView) headerView.findViewById(R.id.text_view_quote_method);
			lastUpdateView = (TextView) headerView.findViewById(R.id.text_view_last_update);
			streamingLabelView = headerView.findViewById(R.id.image_view_streaming_label);
			bidAskPanelButton = headerView.findViewById(R.id.layout_bid_ask_panel_button);
			quotePanelButton = headerView.findViewById(R.id.layout_quote_panel_button);
			quoteLinearLayout = headerView.findViewById(R.id.linear_layout_quote);
			bidAskLayout = headerView.findViewById(R.id.relative_layout_bid_ask);
			bidView = (TextView) headerView.findViewById(R.id.text_view_bid);
			askView = (TextView) headerView.findViewById(R.id.text_view_ask);
			tradeNowLayout = (LinearLayout) headerView.findViewById(R.id.linear_layout_trade_now);
			tradeNowView = (TextView) headerView.findViewById(R.id.text_view_trade_now);
			bidContainer = (RelativeLayout) headerView.findViewById(R.id.layout_bid_container);
			askContainer = (RelativeLayout) headerView.findViewById(R.id.layout_ask_container);
			lastUpdateContainer = (RelativeLayout) headerView.findViewById(R.id.layout_last_update_container);
			delayBidLabel = (TextView) headerView.findViewById(R.id.text_view_delay_bid_label);
			delayAskLabel = (TextView) headerView.findViewById(R.id.text_view_delay_ask_label);
			tradeTickersLayout = (LinearLayout) headerView.findViewById(R.id.layout_trade_tickers);
			View lastUpdateContainer2 = headerView.findViewById(R.id.layout_last_update_container_2);
			if (lastUpdateContainer2 != null) {
				lastUpdateContainer2.setOnClickListener(this);
			}
			bidAskPreview = (ImageView) headerView.findViewById(R.id.image_view_bid_ask_preview);
			calculatorButton11 = (Button) headerView.findViewById(R.id.button_calculator_11);
			calculatorButton12 = (Button) headerView.findViewById(R.id.button_calculator_12);
			quoteFieldViews = new TextView[QUOTE_FIELD_IDS.length];
			for (int i = 0; i < QUOTE_FIELD_IDS.length; i++) {
				quoteFieldViews[i] = (TextView) headerView.findViewById(QUOTE_FIELD_IDS[i]);
			}
			detailValueViews = new TextView[QUOTE_VALUE_IDS.length];
			for (int i = 0; i < QUOTE_VALUE_IDS.length; i++) {
				detailValueViews[i] = (TextView) headerView.findViewById(QUOTE_VALUE_IDS[i]);
			}
			bidPriceViews = new TextView[BID_PRICE_IDS.length];
			for (int i = 0; i < BID_PRICE_IDS.length; i++) {
				bidPriceViews[i] = (TextView) headerView.findViewById(BID_PRICE_IDS[i]);
			}
			bidLotViews = new TextView[BID_LOT_IDS.length];
			for (int i = 0; i < BID_LOT_IDS.length; i++) {
				bidLotViews[i] = (TextView) headerView.findViewById(BID_LOT_IDS[i]);
			}
			askPriceViews = new TextView[ASK_PRICE_IDS.length];
			for (int i = 0; i < ASK_PRICE_IDS.length; i++) {
				askPriceViews[i] = (TextView) headerView.findViewById(ASK_PRICE_IDS[i]);
			}
			askLotViews = new TextView[ASK_LOT_IDS.length];
			for (int i = 0; i < ASK_LOT_IDS.length; i++) {
				askLotViews[i] = (TextView) headerView.findViewById(ASK_LOT_IDS[i]);
			}
			bidAskLabelViews = new TextView[BID_ASK_FIELD_IDS.length];
			for (int i = 0; i < BID_ASK_FIELD_IDS.length; i++) {
				bidAskLabelViews[i] = (TextView) headerView.findViewById(BID_ASK_FIELD_IDS[i]);
			}
			bidAskValueViews = new TextView[BID_ASK_VALUE_IDS.length];
			// This loop is bounded by BID_ASK_FIELD_IDS.length; both arrays hold six ids.
			for (; valueIndex < BID_ASK_FIELD_IDS.length; valueIndex++) {
				bidAskValueViews[valueIndex] = (TextView) headerView.findViewById(BID_ASK_VALUE_IDS[valueIndex]);
			}
		}
		// A kept header may still sit in the previous view's container, and a view can have only
		// one parent, so that container is emptied first.
		if (headerView.getParent() != null) {
			((ViewGroup) headerView.getParent()).removeAllViews();
		}
		quoteDataContainer.addView(headerView);
		scrollView = (PullToRefreshScrollView) view.findViewById(R.id.scroll_view);
		subContentLayout = view.findViewById(R.id.layout_sub_content);
		webviewContainer = view.findViewById(R.id.layout_webview_container);
		webviewProgress = view.findViewById(R.id.progress_bar_webview);
		subContentWebView = (WebView) view.findViewById(R.id.web_view_sub_content);
		webviewContainer2 = view.findViewById(R.id.layout_webview_container_2);
		webviewProgress2 = view.findViewById(R.id.progress_bar_webview_2);
		subChartWebView = (WebView) view.findViewById(R.id.web_view_sub_chart);
		webviewContainer3 = view.findViewById(R.id.layout_webview_container_3);
		webviewProgress3 = view.findViewById(R.id.progress_bar_webview_3);
		extraWebView = (WebView) view.findViewById(R.id.web_view_extra);
		keypadShortcut = (ImageView) view.findViewById(R.id.image_view_keypad_shortcut);
		keypadShortcutCover = (ImageView) view.findViewById(R.id.image_view_keypad_shortcut_cover);
		// The animation views are looked up only when the animation is due, so refreshAnimView and
		// gifView stay null otherwise.
		if (showAnimation) {
			refreshAnimView = view.findViewById(R.id.layout_refresh_anim);
			gifView = (GifView) view.findViewById(R.id.gif_view);
		}
		bubbleButton = (ImageView) headerView.findViewById(R.id.image_view_bubble_popup_button);
		auctionView = (TextView) headerView.findViewById(R.id.text_view_auction);
		// The bubble panel is rebuilt for each content view with the bubble button and the shared
		// setting.
		vcmCasPanel = new BubblePopupController2(view.findViewById(R.id.layout_container_pos_vcm_cas), bubbleButton,
				setting);
		prePostLastChangeLayout = view.findViewById(R.id.layout_quote_pre_post_last_change);
		lastChangeLayout = view.findViewById(R.id.layout_quote_last_change);
		scrollTopButton = view.findViewById(R.id.image_view_scroll_top_button);
		otherMarketLayout = (LinearLayout) view.findViewById(R.id.layout_quote_other_market);
		newsContainer = (ViewGroup) view.findViewById(R.id.layout_quote_extra_news);
		// Cached holders point at the previous layout's views, so the cache is emptied with each
		// new content view.
		otherMarketViews.clear();
		return view;
	}

	@Override
	protected void onViewCreated(View view) {
		// Shows any stock kept from before the view was recreated. codeHistory, the underlying
		// panel and the quote stream are created fresh on every call.
		handler = new Handler();
		if (timelineChart == null) {
			timelineChart = new TimelineChart(getActivity(), null);
		}
		Stock stock = this.stock;
		if (stock != null) {
			showStock(stock, false);
		} else {
			underlyingSymbol = "";
		}
		codeHistory = new ArrayList<>();
		underlyingPanel = new ExtraFieldsPanel(view, clicked -> onUnderlyingClicked(clicked));
		quoteStream = new CodeListLoader(((MainActivity) getActivity()).getServerConfig(), 0);
	}

	@Override
	public boolean handleKeyEvent(int keyCode, KeyEvent event) {
		// Back pops the most recent code from codeHistory and loads it. With an empty history, the
		// key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && codeHistory.size() != 0) {
			AppUtils.log(logTag, "[onKeyDown] " + codeHistory);
			loadQuote(currentCode = codeHistory.remove(0));
			return true;
		}
		return super.handleKeyEvent(keyCode, event);
	}

	@Override
	public void onRestoreState(Bundle bundle) {
		// Chooses the starting code and caches settings before the view exists. Without arguments,
		// the flag is cleared and the default code is used.
		recentStocks = PortfolioManager.getInstance();
		if (getArguments() != null) {
			// A true "flag" argument makes the first loadQuote a no-op. It is removed so it
			// applies only once.
			skipNextLoad = getArguments().getBoolean("flag", false);
			getArguments().remove("flag");
			// From the home page, the HK pages 0 and 84, the US pages 15 and 134 and the A-share
			// pages 73 and 72 (each detailed and basic) pick the last HK, US and SH code. Other
			// values leave currentCode unchanged. The flag is cleared afterwards.
			if (getArguments().getBoolean("is_from_home_page", false)) {
				int page = getArguments().getInt("page", 0);
				if (page == 0 || page == 84) {
					currentCode = recentStocks.getDefaultCodeFor(getContext(), StockCodes.Market.HK);
				} else if (page == 15 || page == 134) {
					currentCode = recentStocks.getDefaultCodeFor(getContext(), StockCodes.Market.US);
				} else if (page == 73 || page == 72) {
					currentCode = recentStocks.getDefaultCodeFor(getContext(), StockCodes.Market.SH);
				}
				getArguments().putBoolean("is_from_home_page", false);
			} else {
				currentCode = recentStocks.getDefaultCode(getContext());
			}
		} else {
			skipNextLoad = false;
			currentCode = recentStocks.getDefaultCode(getContext());
		}
		MainActivity activity = (MainActivity) getActivity();
		setting = activity.getSetting();
		(chartSetting = activity.getChartSetting()).putExtra("from_page", 0);
		showAnimation = setting.getBooleanExtra("show_hkquote_animation", false);
		fontSizeOffset = 0.0F;
		// layoutStyle 1 gives -5, 3 gives 5, 4 gives 7, and any other value 0. Tablets then scale
		// by 1.65625, so style 4 gives 11.59375.
		int fontSizeLevel = AppUtils.layoutStyle;
		if (fontSizeLevel != 1) {
			if (fontSizeLevel != 3) {
				if (fontSizeLevel == 4) {
					fontSizeOffset = 7.0F;
				}
			} else {
				fontSizeOffset = 5.0F;
			}
		} else {
			fontSizeOffset = -5.0F;
		}
		if (getString(R.string.is_tablet).equals("true")) {
			fontSizeOffset *= 1.65625F;
		}
		bidAskMode = 0;
		// Records 2 as last_access_quote and persists it; the view count restarts at 0.
		setting.putExtra("last_access_quote", 2);
		PreferenceStore.saveLastAccessQuote(getActivity(), setting);
		stockViewCount = 0;
	}

	@Override
	public void onReceiveEvent(int action) {
		// For a connect A-share code while A-share is disabled, only event 33 gets through; every
		// other event is dropped.
		if (!AppUtils.isConnectAShareCode(currentCode) || ((MainActivity) getActivity()).isAShareEnabled()
				|| action == 33) {
			if (action != 1) {
				// Event 33 removes the quota overlay and undoes its changes. If more than one code
				// is in history, nothing else happens; otherwise event 22 goes to the superclass.
				if (action == 33) {
					if (quotaTipView != null) {
						((RelativeLayout) getView().findViewById(R.id.layout_detailed_quote_base)).removeView(quotaTipView);
						quotaTipView = null;
						((MainActivity) getActivity()).setPageTitle(R.string.page_title_hk_detailed_quote);
						((MainActivity) getActivity()).setNavigationVisibility(View.VISIBLE);
						scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						getActivity().setRequestedOrientation(getDefaultOrientation());
						if (codeHistory.size() > 1) {
							return;
						}
					}
					super.onReceiveEvent(22);
					return;
				}
				// Event 54 opens page 84 for HK, 72 for China and 134 for US codes; other markets
				// do nothing.
				if (action == 54) {
					if (StockCodes.isHkStock(currentCode)) {
						((MainActivity) getActivity()).openPage(84);
						return;
					}
					if (StockCodes.isChinaStock(currentCode)) {
						((MainActivity) getActivity()).openPage(72);
						return;
					}
					if (StockCodes.isUsStock(currentCode)) {
						((MainActivity) getActivity()).openPage(134);
						return;
					}
					return;
				}
				// Event 24 opens page 22, 82 or 135 by market. Event 25 sets the company-news
				// settings with the typed code and opens page 114 for HK or 129 otherwise. Both
				// need a displayed stock, and any other event goes to the superclass.
				if (action != 68) {
					if (action != 24) {
						if (action != 25) {
							super.onReceiveEvent(action);
							return;
						}
						if (stock != null) {
							setting.putExtra("company_news", true);
							setting.putExtra("news_headline_company_code", topBar.getInput().getText().toString());
							setting.putExtra("news_content_page_no", 1);
							setting.putExtra("news_headline_last_visit", 0);
							setting.putExtra("refresh_news_data", true);
							if (StockCodes.isHkStock(currentCode)) {
								goToPage(114);
								return;
							}
							goToPage(129);
							return;
						}
						return;
					}
					if (stock != null) {
						if (StockCodes.isHkStock(currentCode)) {
							goToPage(22);
							return;
						}
						if (StockCodes.isChinaStock(currentCode)) {
							goToPage(82);
							return;
						}
						if (StockCodes.isUsStock(currentCode)) {
							goToPage(135);
							return;
						}
					}
					return;
				}
			}
			// Events 1 and 68 reload the current code. If the header has scrolled above the top,
			// all three lazy sections are also asked to load, each still only once per quote.
			loadQuote(currentCode);
			Stock stock = this.stock;
			if (stock != null && !AppUtils.hasNoExtraContent(stock) && headerView.getTop() < 0) {
				loadExtraContent(0);
				loadExtraContent(1);
				loadExtraContent(2);
			}
		}
	}

	/**
	 * Wires listeners and WebViews after the content view exists. It relies on the header fields
	 * and the fields from onCreateContentView and onViewCreated.
	 */
	@Override
	protected void onBindViews(View view) {
		// The chart view is placed again because the chart layout may still hold the view from an
		// earlier binding.
		if (headerView.findViewById(R.id.layout_chart) != null) {
			((ViewGroup) headerView.findViewById(R.id.layout_chart)).removeAllViews();
			((ViewGroup) headerView.findViewById(R.id.layout_chart)).addView(timelineChart.createView(getActivity()));
			headerView.findViewById(R.id.layout_chart).setOnClickListener(this);
		}
		floatingHeader = new StockQuoteView(view.findViewById(R.id.view_floating_header));
		prePostQuoteView = new PrePostQuoteView(prePostLastChangeLayout, lastChangeLayout);
		newsSection = new QuotePageCompanyNewsHandler(newsContainer, clicked -> onCompanyNewsMoreClicked(clicked));
		topBar.setOnClickListener(this);
		cnyDivHistory.setOnClickListener(this);
		quoteLinearLayout.setOnClickListener(this);
		bidAskLayout.setOnClickListener(this);
		lastUpdateContainer.setOnClickListener(this);
		bidAskPanelButton.setOnClickListener(this);
		quotePanelButton.setOnClickListener(this);
		// The trade-now layout and the bid and ask containers only get click listeners when
		// trading is enabled, so otherwise they do nothing when tapped.
		if (((MainActivity) getActivity()).isTradingEnabled()) {
			tradeNowLayout.setOnClickListener(this);
			bidContainer.setOnClickListener(this);
			askContainer.setOnClickListener(this);
		}
		View calculatorButton12 = this.calculatorButton12;
		if (calculatorButton12 != null) {
			calculatorButton12.setOnClickListener(this);
		}
		View calculatorButton11 = this.calculatorButton11;
		if (calculatorButton11 != null) {
			calculatorButton11.setOnClickListener(this);
		}
		bubbleButton.setOnClickListener(this);
		scrollView.setOnRefreshListener(base -> onPullRefresh(base));
		if (showAnimation) {
			refreshAnimView.setOnClickListener(this);
		}
		// The keypad shortcut defaults to shown. When it is hidden, it and its cover are GONE and
		// no listener is set.
		if (setting.getBooleanExtra("is_show_keypad_shortcut", true)) {
			keypadShortcut.setVisibility(View.VISIBLE);
			keypadShortcut.setOnClickListener(this);
			keypadShortcutCover.setVisibility(View.VISIBLE);
		} else {
			keypadShortcut.setVisibility(View.GONE);
			keypadShortcutCover.setVisibility(View.GONE);
		}
		// Applies the current bidAskMode, which is 0 after onRestoreState, to the panels.
		updatePanelMode();
		// All three WebViews get JavaScript, wide viewport, overview mode, 100 percent text zoom
		// and the shared client.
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
		// loads each lazy section once it scrolls into view
		View.OnScrollChangeListener scrollListener = new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX,
					int oldScrollY) {
				// The floating header shows past 30 px of scroll and the scroll-top button past
				// 200 px.
				floatingHeader.setVisible(scrollY > 30);
				scrollTopButton.setVisibility(scrollY > 200 ? View.VISIBLE : View.GONE);
				// The supplementary view is tracked once per fresh quote, the first time its
				// container is on screen.
				if (isViewVisible(underlyingPanel.getContainer()) && !supplementaryLoaded) {
					supplementaryLoaded = true;
					trackPage("quote_supplementary");
				}
				if (isViewVisible(webviewContainer)) {
					loadExtraContent(0);
				}
				if (isViewVisible(webviewContainer2)) {
					loadExtraContent(1);
				}
				if (isViewVisible(webviewContainer3)) {
					loadExtraContent(2);
				}
			}
		};
		scrollTopButton.setOnClickListener(this);
		// The scroll position is reset after the view processes the post. The scroll listener is
		// handed to the news section, which binds it to the scroll view.
		scrollView.getRefreshableView().post(() -> resetScrollPosition());
		newsSection.attach(this);
		newsSection.bindScrollView(this, scrollView.getRefreshableView(), scrollListener);
	}

	/**
	 * Any search selection starts a new history. Only a switch into or out of connect A-share
	 * codes keeps the previous code as the single history entry.
	 */
	@Override
	public boolean onSelected(String code) {
		codeHistory.clear();
		if (AppUtils.isConnectAShareCode(code) && !AppUtils.isConnectAShareCode(currentCode)
				|| !AppUtils.isConnectAShareCode(code) && AppUtils.isConnectAShareCode(currentCode)) {
			codeHistory.add(0, currentCode);
		}
		// The code is completed and everything from its last '.' onward is dropped, and that bare
		// code is what loads. The completed form must contain a dot, or substring gets a negative
		// end.
		String fullCode = StockCodes.completeCode("" + code);
		currentCode = fullCode;
		loadQuote(currentCode = fullCode.substring(0, fullCode.lastIndexOf(".")));
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
		return true;
	}

	@Override
	public void onDestroyView() {
		// The controller is destroyed with the view because onDataRefresh builds a new one for the
		// next view. The overlay is removed while getView still returns this view.
		ChartController controller = this.chartController;
		if (controller != null) {
			controller.destroy();
			this.chartController = null;
		}
		if (quotaTipView != null) {
			((RelativeLayout) getView().findViewById(R.id.layout_detailed_quote_base)).removeView(quotaTipView);
			quotaTipView = null;
		}
		resetPosVcmPanel();
		super.onDestroyView();
	}

	/**
	 * Blanks the header and hides the chart; the stock reference is dropped. skipNextLoad makes
	 * the next loadQuote, such as the one in onResume, do nothing.
	 */
	public void clearQuote() {
		skipNextLoad = true;
		stock = null;
		changeView.setText("");
		priceArrow.setVisibility(View.GONE);
		cnyDivHistory.getCnyLabel().setText("");
		cnyDivHistory.getDividendHeader().setVisibility(View.GONE);
		currentPriceView.setText("");
		highView.setText("");
		lowView.setText("");
		openView.setText("");
		preClsView.setText("");
		avgPriceView.setText("");
		turnoverView.setText("");
		volumeView.setText("");
		bidView.setText("");
		askView.setText("");
		lastUpdateView.setText("");
		TextView[] detailValueViews = this.detailValueViews;
		if (detailValueViews != null) {
			for (TextView view : detailValueViews) {
				view.setText("");
			}
		}
		headerView.findViewById(R.id.layout_chart).setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		// Marks the quote screen inactive and resets hk_last_quote_type to 0. It deactivates the
		// chart, dismisses the calculator and popup, and stops the stream so no updates arrive
		// while paused.
		MainActivity activity = (MainActivity) getActivity();
		if (activity != null) {
			setting.putExtra("hk_last_quote_type", 0);
			activity.setQuoteActive(false);
			aShareShown = false;
		}
		AbstractManagedView runningController = this.chartController;
		if (runningController != null && runningController.isActivated()) {
			this.chartController.deactivateView();
		}
		super.onPause();
		DialogFragment dialogFragment = calculatorDialog;
		if (dialogFragment != null) {
			dialogFragment.dismiss();
		}
		activity.onQuotePagePaused();
		PopupWindow window = actionPopup;
		if (window != null) {
			window.dismiss();
		}
		quoteStream.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The timestamp is saved when the highlight plays, and the cover hides when the animation
		// ends.
		long lastShown = setting.getLongExtra("keypad_shortcut_show_timestamp", 0L);
		long now = AppUtils.currentTimeMillis();
		// highlight the keypad shortcut at most once a day
		if (now - lastShown > 86400000L) {
			keypadShortcutCover.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_set_keypad_bling);
			keypadShortcutCover.setAnimation(animation);
			animation.start();
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					keypadShortcutCover.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationStart(Animation animation) {}
			});
			setting.putExtra("keypad_shortcut_show_timestamp", now);
			PreferenceStore.saveKeypadShortcutTimestamp(getActivity(), setting);
		} else {
			keypadShortcutCover.setVisibility(View.GONE);
		}
		// Labels are reset with type 0 before loading, so the stock layout's labels show until the
		// response arrives.
		resetFieldLabels();
		loadQuote(currentCode);
		// The refresh animation plays once. It shows for 4000 ms before the GIF plays and the
		// overlay hides, and the flag is then persisted as false.
		if (showAnimation) {
			View view = refreshAnimView;
			if (view != null) {
				view.setVisibility(View.VISIBLE);
				if (gifView.isPlaying()) {
					gifView.pause();
				}
				refreshAnimView.postDelayed(new Runnable() {
					@Override
					public void run() {
						gifView.play();
						refreshAnimView.setVisibility(View.GONE);
					}
				}, 4000L);
			}
			showAnimation = false;
			setting.putExtra("show_hkquote_animation", false);
			PreferenceStore.saveQuoteAnimationShown(getActivity(), setting);
		}
		// Scrolls back to the top and resets the news section on every resume.
		scrollView.scrollTo(0, 0);
		newsSection.reset();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Dispatches clicks by view id for the header, the action popup, the dialog buttons and the
	 * flag icons. Most cases return; those that break fall out with no effect.
	 */
	@Override
	public void onClick(View view) {
		MainActivity activity = (MainActivity) getActivity();
		int id = view.getId();
		switch (id) {
		case R.id.button_add:
		case R.id.button_add_portfolio: {
			PopupWindow window = actionPopup;
			if (window != null) {
				window.dismiss();
			}
			activity.showAddToPortfolio();
			return;
		}
		case R.id.button_add_note: {
			PopupWindow window = actionPopup;
			if (window != null) {
				window.dismiss();
			}
			if (stock != null) {
				Bundle bundle = new Bundle();
				bundle.putString("symbol", topBar.getInput().getText().toString());
				bundle.putString("name", stock.getStringExtra("desp"));
				activity.showPageWithArgs(123, bundle);
			}
			break;
		}
		case R.id.button_add_panel: {
			if (stock == null) {
				break;
			}
			// The add-panel button is disabled while the popup is open; the popup's dismiss
			// listener re-enables it.
			topBar.getButtonAddPanel().setEnabled(false);
			BubbleLayout layout = (BubbleLayout) LayoutInflater.from(getActivity())
					.inflate(R.layout.view_popup_quote_page_action_bubble, null);
			layout.setBubbleColor(ThemeResourceSets.BUBBLE_COLORS[AppUtils.theme]);
			layout.setStrokeColor(ThemeResourceSets.BUBBLE_STROKE_COLORS[AppUtils.theme]);
			boolean isHk = StockCodes.isHkStock(stock.getStringExtra("code"));
			boolean isUs = StockCodes.isUsStock(stock.getStringExtra("code"));
			// The price-alert entry is shown only for HK or US codes when price_alert_enabled is
			// set. It is enabled only when an aa_device_id exists.
			if (!isHk && !isUs || !setting.getBooleanExtra("price_alert_enabled", false)) {
				layout.findViewById(R.id.button_add_price_alert).setVisibility(View.GONE);
			} else {
				layout.findViewById(R.id.button_add_price_alert).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.button_add_price_alert).setOnClickListener(this);
			}
			layout.findViewById(R.id.button_add_price_alert)
					.setEnabled(setting.getStringExtra("aa_device_id") != null);
			layout.findViewById(R.id.button_add_portfolio).setOnClickListener(this);
			layout.findViewById(R.id.button_add_note).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.button_add_note).setOnClickListener(this);
			(actionPopup = PopupHelper.create(getActivity(), layout)).setOnDismissListener(() -> onActionPopupDismissed());
			actionPopup.showAsDropDown(view);
			return;
		}
		case R.id.button_add_price_alert: {
			PopupWindow window = actionPopup;
			if (window != null) {
				window.dismiss();
			}
			// Until the reminder has been agreed, the price alert opens only through the confirm
			// dialog, which stores and persists agreement first.
			if (!setting.getBooleanExtra("price_alert_agree_reminder", false)) {
				(progressDialog = AppUtils.createConfirmDialog(getActivity(), getString(R.string.price_alert_reminder_message),
						getString(R.string.price_alert_reminder_agree), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								setting.putExtra("price_alert_agree_reminder", true);
								PreferenceStore.savePriceAlertReminder(getActivity(), setting);
								showPriceAlert();
							}
						}, getString(R.string.price_alert_reminder_disagree), null)).show();
				return;
			}
			showPriceAlert();
			return;
		}
		case R.id.button_calculator_11:
		case R.id.button_calculator_12:
			// A dialog already registered under the class name is removed first, so show does not
			// add a second fragment with the same tag.
			if (calculatorDialog == null) {
				calculatorDialog = new LotPriceCalculatorDialog();
			}
			if (getActivity().getSupportFragmentManager()
					.findFragmentByTag(calculatorDialog.getClass().getCanonicalName()) != null) {
				LotPriceCalculatorDialog existing = (LotPriceCalculatorDialog) getActivity().getSupportFragmentManager()
						.findFragmentByTag(calculatorDialog.getClass().getCanonicalName());
				getActivity().getSupportFragmentManager().beginTransaction().remove(existing).commit();
			}
			calculatorDialog.setStock(stock);
			calculatorDialog.show(getActivity().getSupportFragmentManager(), calculatorDialog.getClass().getCanonicalName());
			return;
		// The dividend-history page searches by the displayed stock's code, which is passed
		// through the shared setting.
		case R.id.button_dividend_history_more: {
			activity.prepareDividendHistory();
			String code = stock.getStringExtra("code");
			setting.putExtra("search_dividend_history", code);
			goToPage(21);
			return;
		}
		// The popup cancel and confirm buttons only dismiss the dialog stored in progressDialog,
		// if there is one.
		case R.id.button_popup_cancel: {
			Dialog dialog = this.progressDialog;
			if (dialog != null) {
				dialog.dismiss();
				return;
			}
			break;
		}
		case R.id.button_popup_confirm: {
			Dialog dialog = this.progressDialog;
			if (dialog != null) {
				dialog.dismiss();
				return;
			}
			break;
		}
		// Toggles the bubble panel. On selection it is positioned first, then shown, with the
		// POS/CAS tab in either session case.
		case R.id.image_view_bubble_popup_button:
			view.setSelected(!view.isSelected());
			if (view.isSelected()) {
				updateBubblePosition(true);
				if (stock.isInCasSession(AppUtils.currentTimeMillis())) {
					vcmCasPanel.showPosCasTab();
				} else {
					vcmCasPanel.showPosCasTab();
				}
			}
			vcmCasPanel.setRootVisibility(view.isSelected() ? View.VISIBLE : View.GONE);
			return;
		// Flag icons carry the target code in their tag. The current code is pushed on codeHistory
		// so back returns to it.
		case R.id.image_view_flag_cn:
		case R.id.image_view_flag_hk:
		case R.id.image_view_flag_us:
			codeHistory.add(0, currentCode);
			loadQuote(currentCode = (String) view.getTag());
			return;
		// Picks the connect page from the stock's exchange and its two outbound flags. An HK
		// exchange goes to 106 when only the SZ flag is Y, and to 86 otherwise. An SH exchange
		// goes to 83, any other exchange to 105, and a missing exchange to 86.
		case R.id.image_view_flag_connect: {
			ThreadSafeIntent currentStock = stock;
			if (currentStock != null) {
				String outboundEligible = currentStock.getStringExtra("outbound_eligible");
				String outboundEligibleSzhk = stock.getStringExtra("outbound_eligible_szhk");
				boolean shEligible = outboundEligible != null && outboundEligible.equalsIgnoreCase("Y");
				boolean szEligible = outboundEligibleSzhk != null && outboundEligibleSzhk.equalsIgnoreCase("Y");
				String exchange = stock.getStringExtra("exchange");
				int toPage;
				if (exchange != null && exchange.contains("HK")) {
					if (!shEligible && szEligible) {
						toPage = 106;
					} else {
						toPage = 86;
					}
				} else if (exchange != null) {
					if (exchange.contains("SH")) {
						toPage = 83;
					} else {
						toPage = 105;
					}
				} else {
					toPage = 86;
				}
				AppUtils.log(logTag, "sh_hk_button: toPage=" + toPage);
				goToPage(toPage);
				return;
			}
			break;
		}
		case R.id.image_view_keypad_shortcut: {
			topBar.getInput().performClick();
			return;
		}
		case R.id.image_view_scroll_top_button: {
			onReceiveEvent(1);
			scrollView.post(() -> smoothScrollToTop());
			return;
		}
		// Sell opens trading with page and order type: HK 0 and 2, China 73 and 8, US 15 and 10,
		// and 0 and 0 otherwise.
		case R.id.layout_ask_container:
		case R.id.text_view_trading_sell: {
			StockCodes.Market market = StockCodes.getMarket(currentCode);
			int page;
			int orderType;
			switch (market) {
			case HK:
				page = 0;
				orderType = 2;
				break;
			case SH:
			case SZ:
				page = 73;
				orderType = 8;
				break;
			case US:
				orderType = 10;
				page = 15;
				break;
			default:
				page = 0;
				orderType = 0;
				break;
			}
			activity.openTrading(stock, page, orderType, "quote");
			return;
		}
		// Only China codes toggle between the detail grid (0) and the bid/ask panel (1).
		case R.id.layout_bid_ask_panel_button:
		case R.id.layout_quote_panel_button:
			if (StockCodes.isChinaStock(currentCode)) {
				bidAskMode = bidAskMode != 0 ? 0 : 1;
				updatePanelMode();
				return;
			}
			break;
		// Buy opens trading with page and order type: HK 0 and 1, China 73 and 7, US 15 and 9, and
		// 0 and 0 otherwise.
		case R.id.layout_bid_container:
		case R.id.text_view_trading_buy: {
			StockCodes.Market market = StockCodes.getMarket(currentCode);
			int page;
			int orderType = 1;
			switch (market) {
			case HK:
				page = 0;
				break;
			case SH:
			case SZ:
				orderType = 7;
				page = 73;
				break;
			case US:
				orderType = 9;
				page = 15;
				break;
			default:
				page = 0;
				orderType = 0;
				break;
			}
			activity.openTrading(stock, page, orderType, "quote");
			return;
		}
		case R.id.layout_chart:
			openChart();
			return;
		case R.id.layout_note_function_container:
			if (stock != null) {
				Bundle bundle = new Bundle();
				bundle.putString("symbol", stock.getStringExtra("code"));
				bundle.putString("name", stock.getStringExtra("desp"));
				activity.showPageWithArgs(123, bundle);
				return;
			}
			break;
		case R.id.layout_refresh_anim:
			refreshAnimView.setVisibility(View.GONE);
			return;
		// quote_page_period_hi_lo flips between 1 and 2; any value other than 1 becomes 1. The
		// current stock is then redrawn as a fresh display.
		case R.id.layout_switch_button: {
			if (setting.getIntExtra("quote_page_period_hi_lo", 1) == 1) {
				setting.putExtra("quote_page_period_hi_lo", 2);
			} else {
				setting.putExtra("quote_page_period_hi_lo", 1);
			}
			PreferenceStore.savePeriodHiLo(view.getContext(), setting);
			Stock stock = this.stock;
			if (stock != null) {
				showStock(stock, false);
				return;
			}
			break;
		}
		// Trade now uses order type 3 with page 0 for HK, 73 for China and 15 for any other code.
		case R.id.linear_layout_trade_now:
			activity.openTrading(stock,
					StockCodes.isHkStock(currentCode) ? 0 : StockCodes.isChinaStock(currentCode) ? 73 : 15, 3, "quote");
			return;
		// The CNY label's tag is a code to jump to. An empty tag does nothing, and otherwise the
		// current code is pushed on codeHistory.
		case R.id.text_view_cny_label: {
			String tag = (String) view.getTag();
			if (!TextUtils.isEmpty(tag)) {
				codeHistory.add(0, currentCode);
				currentCode = tag;
				loadQuote(tag);
				return;
			}
			break;
		}
		// The balloon title is the name plus the completed code of the first dividend-history
		// entry, or of currentCode when there is no history.
		case R.id.text_view_dividend_history_header: {
			Intent currentStock = stock;
			if (currentStock == null) {
				break;
			}
			ArrayList dividendHistory = currentStock.getParcelableArrayListExtra("dividend_hisory");
			String fullCode = StockCodes.completeCode(dividendHistory != null && !dividendHistory.isEmpty()
					? ((DividendHistory) dividendHistory.get(0)).getStringExtra("code") : currentCode);
			String title = topBar.getDesp().getText().toString() + " " + fullCode;
			Balloon balloon = DividendBalloonHelper.createBalloon(this);
			DividendBalloonHelper.bind(title,
					hasEventCountdown ? title + " " + stock.getStringExtra("event_countdown_desp") : null,
					balloon.getContentView(), dividendHistory, this);
			trackPage("event_countdown");
			balloon.showAlignBottom(view);
			return;
		}
		case R.id.text_view_input:
			((MainActivity) getActivity()).showCodeInput(topBar.getInput(), this, true, 6, false, null);
			return;
		default:
			break;
		}
	}

	/**
	 * Opens the chosen trading platform's URL and name on page 57, after closing the platform list
	 * and tracking "trade_" plus the platform id.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MainActivity activity = (MainActivity) getActivity();
		activity.closeTradingPlatforms();
		Intent platform = (TradingPlatform) activity.getTradingPlatforms().get(position);
		Bundle bundle = new Bundle();
		bundle.putString("message", platform.getStringExtra("url"));
		bundle.putString("main_title", platform.getStringExtra("name"));
		int language = activity.getSetting().getIntExtra("language", 0);
		activity.trackPage(activity.getTrackingPrefix(activity.isRealtime(), language) + "trade_"
				+ platform.getIntExtra("id", 0));
		goToPageWithArgs(57, bundle);
	}

	/**
	 * Restored by loadQuote and event 33 when the quota overlay's portrait lock is lifted.
	 */
	@Override
	public int getDefaultOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_USER;
	}

	/**
	 * Handles every answer while the activity is alive. It hides progress and ends a
	 * pull-to-refresh, then ignores status 4. Commands other than 300 and 516 with a status other
	 * than 0 take the error path. Everything else goes to the superclass and then to the quote or
	 * other-market branch.
	 */
	@Override
	public void onResponse2(Response response) {
		MainActivity activity = (MainActivity) getActivity();
		if (activity != null && !activity.isFinishing()) {
			activity.hideProgress();
			if (scrollView.isRefreshing()) {
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.onRefreshComplete();
					}
				});
			}
			Request request = (Request) response.getParcelableExtra("request");
			if (response.getIntExtra("status", 5) != 4) {
				if (request.getCommand() != 300 && request.getCommand() != 516
						&& response.getIntExtra("status", 5) != 0) {
					// Status 3 reports an incorrect code and resets currentCode and the input to
					// the displayed stock. Other errors alert only when the request was not a
					// stream update.
					if (response.getIntExtra("status", 5) == 3) {
						progressDialog = AppUtils.createAlertDialog(activity, getResources().getString(R.string.incorrect_code),
								getResources().getString(R.string.ok), null);
						ThreadSafeIntent currentStock = stock;
						if (currentStock != null) {
							currentCode = currentStock.getStringExtra("code");
							topBar.getInput().post(() -> restoreCodeText());
						}
						progressDialog.show();
					} else if (!request.getBooleanExtra("is_update", false)) {
						(progressDialog = AppUtils.createAlertDialog(activity, getResources().getString(R.string.network_error),
								getResources().getString(R.string.ok), null)).show();
					}
					// After an error, the quote type is reset and the page stack and market tab
					// follow currentCode. A failed US stream update leaves the tab alone.
					setting.putExtra("hk_last_quote_type", 0);
					activity.setLastQuoteType(0);
					updatePageStack();
					if (StockCodes.isHkStock(currentCode)) {
						activity.selectMarketTab(2);
						return;
					}
					if (StockCodes.isChinaStock(currentCode)) {
						activity.selectMarketTab(9);
						return;
					}
					if (StockCodes.isUsStock(currentCode) && !request.getBooleanExtra("is_update", false)) {
						activity.selectMarketTab(14);
						return;
					}
				} else {
					super.onResponse2(response);
					int command = request.getCommand();
					// Commands 328 and 332 carry a full quote. Command 516 rebinds the
					// other-market row whose code matches the updated stock, if one exists.
					if (command != 328 && command != 332) {
						if (command == 516 && response.getParcelableArrayListExtra("body") != null
								&& response.getParcelableArrayListExtra("body").size() > 0) {
							Stock updated = (Stock) response.getParcelableArrayListExtra("body").get(0);
							AppUtils.logVerbose(logTag, "[onResponse] quote update: code: "
									+ updated.getStringExtra("code") + " ,keys: " + otherMarketViews.keySet());
							if (otherMarketViews.containsKey(updated.getStringExtra("code"))) {
								otherMarketViews.get(updated.getStringExtra("code")).bind(stock, updated);
								return;
							}
						}
					} else {
						// The header is kept as tall as the scroll view's measured height.
						if (headerView.getLayoutParams().height != scrollView.getMeasuredHeight()) {
							headerView.getLayoutParams().height = scrollView.getMeasuredHeight();
							headerView.requestLayout();
						}
						Stock quoteStock = (Stock) response.getParcelableArrayListExtra("body").get(0);
						StockLogSender.getInstance().insertStock(UBADatabase.getInstance(getActivity()), quoteStock);
						boolean isUpdate = request.getBooleanExtra("is_update", false);
						// The quote body's first stock must carry a suspense value, since equals
						// is called on it. "Y" shows the suspension alert.
						if (quoteStock.getStringExtra("suspense").equals("Y")) {
							(progressDialog = AppUtils.createAlertDialog(activity, getResources().getString(R.string.suspension),
									getResources().getString(R.string.ok), null)).show();
						}
						recentStocks.addLatestSearch(quoteStock.getStringExtra("code"));
						recentStocks.save(activity);
						StockCodes.Market market = StockCodes.getMarket(quoteStock.getStringExtra("code"));
						// The code is saved under the chart key for its market. Only stocks
						// outside SH, SZ and US get the server config applied.
						switch (market) {
						case SH:
						case SZ: {
							chartSetting.putExtra("stock_id_sh", currentCode);
							break;
						}
						case US: {
							chartSetting.putExtra("stock_id_us", currentCode);
							break;
						}
						default: {
							chartSetting.putExtra("stock_id", currentCode);
							quoteStock.applyConfig(((MainActivity) requireActivity()).getServerConfig());
							break;
						}
						}
						AppUtils.saveRecentStock(getActivity(), currentCode);
						PreferenceStore.saveChartSetting(getActivity(), chartSetting);
						updateMarketStatus(quoteStock);
						activity.setLastQuoteCode(currentCode);
						boolean isHk = market == StockCodes.Market.HK;
						// A fresh quote clears the lazy-section flags and blanks the web pages
						// with their progress bars shown. Non-HK quotes hide the first web section
						// entirely.
						if (!isUpdate) {
							supplementaryLoaded = false;
							blockTradeLoaded = false;
							miniChartLoaded = false;
							performanceLoaded = false;
							subContentLayout.setVisibility(View.VISIBLE);
							webviewProgress2.setVisibility(View.VISIBLE);
							subChartWebView.loadUrl("about:blank");
							webviewProgress3.setVisibility(View.VISIBLE);
							extraWebView.loadUrl("about:blank");
							if (!isHk) {
								webviewContainer.setVisibility(View.GONE);
							} else {
								webviewContainer.setVisibility(View.VISIBLE);
								webviewProgress.setVisibility(View.VISIBLE);
								subContentWebView.loadUrl("about:blank");
							}
							scrollView.post(() -> nudgeScrollAfterLoad());
						}
						activity.onQuoteLoaded();
						int quoteType = quoteStock.getIntExtra("quote_type", 0);
						setting.putExtra("hk_last_quote_type", quoteType);
						updatePageStack();
						// The market tab follows the quote. A US stream update keeps the current
						// tab.
						if (isHk) {
							activity.selectMarketTab(2);
						} else if (market == StockCodes.Market.US && !isUpdate) {
							activity.selectMarketTab(14);
						} else if (market == StockCodes.Market.SH || market == StockCodes.Market.SZ) {
							activity.selectMarketTab(9);
						}
						// The stream starts on the first quote and only has its pre/post setting
						// changed afterwards. setDisplayStock runs in the same post, so the
						// display follows layout.
						headerView.post(new Runnable() {
							@Override
							public void run() {
								if (!quoteStream.isStarted()) {
									quoteStream.setPrePostAllowed(StockCodes.isUsStock(quoteStock.getStringExtra("code")))
											.start(streamListener);
								} else {
									quoteStream.setPrePostAllowed(StockCodes.isUsStock(quoteStock.getStringExtra("code")));
								}
								setDisplayStock(quoteStock, true, isUpdate);
							}
						});
						// A fresh quote is tracked as a page view, and a US quote shows the US
						// notice once until it is marked as shown.
						if (!isUpdate) {
							if (market == StockCodes.Market.US && !PreferenceStore.isUsQuoteNoticeShown(activity)) {
								activity.showUsQuoteNotice(false, true);
							}
							trackPage("quote");
						}
					}
				}
			}
		}
	}

	/**
	 * Clears skipNextLoad so the reload cannot be swallowed, then requests the current code.
	 */
	public void reload() {
		skipNextLoad = false;
		loadQuote(currentCode);
	}
}
