/*
 * Shows a live quote page for one Hong Kong stock code: last price and change, bid and ask queues,
 * broker queues, a trade ticker, dividend history and three lazily loaded web pages. The fragment
 * subscribes to streaming feeds by sending requests built in createRequest through MainActivity,
 * and every answer comes back through onResponse2, which dispatches on the request's main flags,
 * its feed_message and the response's streaming_response to the matching update method. Two codes
 * are tracked: stockCode is the code last asked for, and defaultStockCode is the code confirmed by
 * a valid response, which is the only code whose data is drawn. Subscriptions are sent from
 * onResume, on network reconnect and on symbol changes, and the other set of feed requests is sent
 * for the old code on pause or on a switch.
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valletro.android.dm.model.BrokerInfoMap;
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
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.view.AskQueueView;
import com.valletro.mwinner.view.BidQueueView;
import com.valletro.mwinner.view.BrokerQueueView;
import com.valletro.mwinner.view.QuoteItemView;
import com.valletro.mwinner.view.TradeItemView2;
import com.daasuu.bl.BubbleLayout;
import com.skydoves.balloon.Balloon;

import app.common.RequestHandler;
import app.fragments.BaseDualPanelFragment;
import popup.PopupHelper;
import app.dialog.input.StockSearchDialog;
import app.theme.ThemeResourceSets;
import trading.BottomBar;
import prefs.BrokerPrefs;
import app.usagelog.StockLogSender;
import stock.detail.view.PriceLabelViewHolder;
import stock.detail.view.StockDetailViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TeletextFragment extends BaseDualPanelFragment implements
		BrokerQueueView.BrokerQueueEventListener, View.OnClickListener,
		StockSearchDialog.SelectionListener,
		AdapterView.OnItemClickListener {

	/**
	 * Code confirmed by the last accepted response with a non-empty description. It starts at 1,
	 * and onResponse2 drops any stock data whose code differs from it. Price alerts and the lazy
	 * web pages also use this code, not stockCode.
	 */
	private int defaultStockCode = 1;
	/**
	 * Latest stock data for defaultStockCode, replaced wholly by each accepted response. It is
	 * null until the first response arrives, and most update methods return early on null.
	 */
	private Stock stock;

	private Setting setting;
	private User user;
	/**
	 * True when the setting data_update_mode is 1. Only in this mode are changed queue rows
	 * highlighted, price flashes shown and the ticker row direction marked.
	 */
	private boolean realtimeUpdateMode = true;
	/**
	 * Set when a new code is accepted or state is restored, and cleared by the first response
	 * whose streaming_response is not 3, so the suspension dialog is only shown if the type-3
	 * response for the code comes first.
	 */
	private boolean suspenseAlertPending;
	/**
	 * Code most recently requested, either from the portfolio default in onRestoreState or from
	 * onSelected. It can differ from defaultStockCode until the server confirms it.
	 */
	private int stockCode;
	/**
	 * Toggled by tapping the broker queue block and kept in the teletext_broker_display_name
	 * setting; when true and brokerInfoMap is loaded, broker numbers are replaced by names.
	 */
	private boolean showBrokerDisplayName;

	/**
	 * Seven label-and-value rows filled by updatePriceInfo in a fixed order: high, low, open,
	 * previous close or IPO price, average price, volume and turnover.
	 */
	private QuoteItemView[] quoteItems = new QuoteItemView[7];
	private BidQueueView bidQueue;
	private AskQueueView askQueue;
	private TradeItemView2 tradeRecordView;
	private BrokerQueueView brokerBidQueue;
	private BrokerQueueView brokerAskQueue;
	private ImageButton tenDepthButton;
	private TextView lastPriceView;
	private GestureDetector gestureDetector;
	private TextView riseDropView;
	private ImageView keypadShortcut;
	private ImageView keypadShortcutCover;
	private LinearLayout contentContainer;

	private View webViewContainer;
	private View progressBarWebView;
	private WebView subContentWebView;
	private View webViewContainer2;
	private View progressBarWebView2;
	private WebView subChartWebView;
	private View webViewContainer3;
	private View progressBarWebView3;
	private WebView extraWebView;
	private NestedScrollView scrollView;
	private TextView floatingSymbolView;

	private View scrollTopButton;
	private TextView tradeNowText;
	private ImageView bidImage;
	private ImageView askImage;
	private TextView bidLabel;
	private TextView askLabel;
	private RelativeLayout bidContainer;
	private RelativeLayout askContainer;
	private TextView bidPriceView;
	private TextView askPriceView;
	private RelativeLayout relativeLayoutBid;
	private RelativeLayout relativeLayoutAsk;
	private ImageView priceArrow;
	private RelativeLayout brokerBidLayout;
	private RelativeLayout brokerAskLayout;
	private TextView brokerBidQueueLabel;
	private TextView brokerAskQueueLabel;
	private View bubblePopupEmptyButton;
	private ImageView bubblePopupButton;
	private TextView auctionView;

	private StockDetailViewHolder topBar;
	private PriceLabelViewHolder cnyDivHistoryView;
	private RelativeLayout tipLayout;
	private LinearLayout tradeNowLayout;
	private BottomBar floatingBarHelper;

	/**
	 * Paired green and red overlays for the last, bid and ask prices; showFlashView restarts one
	 * and hideFlashView hides its partner, so at most one of each pair is visible after a price
	 * change.
	 */
	private View lastDataFlashGreen;
	private View lastDataFlashRed;
	private View bidDataFlashGreen;
	private View bidDataFlashRed;
	private View askDataFlashGreen;
	private View askDataFlashRed;

	private AlertDialog suspenseDialog;
	/**
	 * Broker-number-to-name table shared with MainActivity. It is cleared in onResume when its
	 * language differs from the setting and is refilled by the response to request 4.
	 */
	private BrokerInfoMap brokerInfoMap;
	/**
	 * One flag per web view, set when its page load starts so a page loads once. They are reset in
	 * onRestoreState and on each type-3 stock response, which lets the next scroll load pages for
	 * the new code.
	 */
	private boolean subContentLoaded = false;
	private boolean subChartLoaded = false;
	private boolean extraWebLoaded = false;

	/**
	 * Dividend entries from the current stock, read by the dividend tooltip; its first entry's
	 * code is also used to decide whether a fresh dividend request is needed.
	 */
	private ArrayList<DividendHistory> dividendHistoryList;
	private PopupWindow actionPopup;

	/**
	 * One client is shared by all three web views, so each callback compares the view argument to
	 * find which progress bar to hide.
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// The about:blank loads issued in onSelected are skipped here, so the progress bars
			// shown there stay visible until the real page for the new code finishes.
			if (!url.equals("about:blank")) {
				AppUtils.logInfo(logTag, "finished loading ... " + url);
				AppUtils.openChartInBrowser((MainActivity) getActivity(),
						setting.getIntExtra("language", 0),
						"teletext", url);
				if (view == subContentWebView) {
					progressBarWebView.setVisibility(View.GONE);
				} else if (view == subChartWebView) {
					progressBarWebView2.setVisibility(View.GONE);
				} else if (view == extraWebView) {
					progressBarWebView3.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			AppUtils.logInfo(logTag, "shouldOverrideUrlLoading: " + url);
			// Navigation is blocked while isRemoving() is true or isAdded() is false.
			if (isRemoving() || !isAdded()) {
				return true;
			}
			Uri uri = Uri.parse(url);
			if ("mwinner".equalsIgnoreCase(uri.getScheme())) {
				// The target query parameter picks the action; a target not listed here does
				// nothing, but the URL is still consumed by the return true below.
				String type = uri.getQueryParameter("target");
				switch (type) {
					case "chart":
						openChart();
						break;
					case "moneyflow":
						// The tab index is stored in the shared settings before the page opens, so
						// the opened page reads it from there rather than from arguments.
						setting.putExtra("money_flow_tab", 0);
						((MainActivity) getActivity()).openPage(111);
						break;
					case "blocktrade":
						String tab = uri.getQueryParameter("tab");
						// The block trade tab is only written when the link carries one, so a link
						// without a tab leaves the tab chosen last time in place.
						if (tab != null) {
							setting.putExtra("block_trade_tab", tab);
						}
						((MainActivity) getActivity()).openPage(112);
						break;
					case "info_mf":
						// The info dialog is kept in progressDialog so that the popup cancel and
						// confirm buttons, routed to onClick, can dismiss it.
						progressDialog = AppUtils.createInfoDialog(getActivity(),
								getString(R.string.money_flow_info_title), AppUtils.InfoDialogType.MONEY_INFO,
								getString(R.string.money_flow_info_desc),
								null, TeletextFragment.this::onClick);
						progressDialog.show();
						break;
					case "info_bt":
						progressDialog = AppUtils.createInfoDialog(getActivity(),
								getString(R.string.block_trade_info_title), AppUtils.InfoDialogType.BLOCK_TRADE,
								getString(R.string.block_trade_info_desc),
								null, TeletextFragment.this::onClick);
						progressDialog.show();
						break;
					case "ResetHeight":
						// the page reports its content height in dp; resize the web view's container to it
						int height = AppUtils.parseIntSafe(uri.getQueryParameter("height"));

						// The height goes to the web view's parent container, not the web view.
						// For example, a height of 300 dp on a screen with density 2.0 sets the
						// container to 600 px; invalidate and requestLayout make the new size take
						// effect.
						View parent = (ViewGroup) view.getParent();
						parent.getLayoutParams().height = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, height,
								getResources().getDisplayMetrics());
						parent.invalidate();
						parent.requestLayout();
						break;
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * Runs the delayed re-subscription that onResponse2 schedules when a response has status 13,
	 * and onPause cancels it.
	 */
	private Handler reloadHandler = new Handler();
	private Runnable reloadRunnable = new Runnable() {

		@Override
		public void run() {
			// The runnable fires five seconds later, when the fragment may already be gone, so it
			// only re-subscribes while still attached.
			if (isAdded() && !isDetached()) {
				scheduleStockRequests(stockCode);
			}
		}
	};

	public TeletextFragment() {
		// With no listener given, responseListener stays null; subscription requests are still
		// sent with it, while requests 4, 5 and 9 always name this fragment as handler.
		this(null);
	}

	public TeletextFragment(RequestHandler listener) {
		super();
		this.responseListener = listener;
	}

	/**
	 * Receives the responses to the streaming subscription and unsubscription requests sent from
	 * this fragment.
	 */
	private final RequestHandler responseListener;

	/**
	 * Registered in onResume and unregistered in onPause, so a reconnect while the page is visible
	 * subscribes stockCode again after the usual 300 ms delay.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_network_reconnected")) {
				scheduleStockRequests(stockCode);
			}
		}
	};

	/**
	 * Writes a row of five empty strings into every ticker line, so old trades vanish before data
	 * for a new code arrives.
	 */
	private void clearTradeRecord() {
		int lineCount = tradeRecordView.getMaxLine();
		for (int i = 0; i < lineCount; i++) {
			tradeRecordView.setRow(i, new String[] { "", "", "", "", "" });
		}
	}

	private void clearBrokerQueues() {
		// Both broker views are cleared over twice the ask view's line count, which matches the 20
		// rows used by the broker update methods when both are set to 10 lines.
		int lineCount = brokerAskQueue.getMaxLine() * 2;
		for (int i = 0; i < lineCount; i++) {
			brokerAskQueue.setRowText(i, "");
			brokerAskQueue.setRowHighlighted(i, false);
			brokerBidQueue.setRowText(i, "");
			brokerBidQueue.setRowHighlighted(i, false);
		}
	}

	/**
	 * Fills the ask queue view line by line from the parallel share and order arrays. A line is
	 * highlighted when its formatted text changed, and nothing here turns highlighting off.
	 */
	private void updateAskQueue(Stock stock) {
		if (stock == null) {
			return;
		}

		// The line count is 5 or 10 depending on the ten-depth toggle, and both arrays must hold
		// at least that many entries or indexing fails.
		int lineCount = askQueue.getMaxLine();
		float[] askSharesQueue = stock
				.getFloatArrayExtra("ask_shares_queue");
		int[] askOrderQueue = stock
				.getIntArrayExtra("ask_order_queue");

		if (askSharesQueue != null && askOrderQueue != null) {
			// The old row text is read before it is overwritten, so the comparison is between what
			// is on screen and the new values; for example, shares shown as 12.3K and new shares
			// formatted as 15.0K mark that line.
			for (int i = 0; i < lineCount; i++) {
				String[] oldDatas = askQueue.getRow(i);
				String askSharesStr = AppUtils.formatAbbrev(askSharesQueue[i], 1);
				String askOrderStr = AppUtils.formatDecimal(askOrderQueue[i], 0);
				if (realtimeUpdateMode
						&& (!oldDatas[0].equalsIgnoreCase(askSharesStr) || !oldDatas[1]
								.equalsIgnoreCase(askOrderStr))) {
					askQueue.setRowHighlighted(i, true);
				}
				askQueue.setRow(i, new String[] { askSharesStr, askOrderStr });
			}
		}
	}

	/**
	 * Same as updateAskQueue but for the bid side, using the bid share and order arrays; the same
	 * length rule holds for the 5 or 10 lines.
	 */
	private void updateBidQueue(Stock stock) {
		if (stock == null) {
			return;
		}

		int lineCount = bidQueue.getMaxLine();
		float[] bidSharesQueue = stock
				.getFloatArrayExtra("bid_shares_queue");
		int[] bidOrderQueue = stock
				.getIntArrayExtra("bid_order_queue");

		if (bidSharesQueue != null && bidOrderQueue != null) {
			for (int i = 0; i < lineCount; i++) {
				String[] oldDatas = bidQueue.getRow(i);
				String bidSharesStr = AppUtils.formatAbbrev(bidSharesQueue[i], 1);
				String bidOrderStr = AppUtils.formatDecimal(bidOrderQueue[i], 0);
				if (realtimeUpdateMode
						&& (!oldDatas[0].equalsIgnoreCase(bidSharesStr) || !oldDatas[1]
								.equalsIgnoreCase(bidOrderStr))) {
					bidQueue.setRowHighlighted(i, true);
				}
				bidQueue.setRow(i, new String[] { bidSharesStr, bidOrderStr });
			}
		}
	}

	/**
	 * Builds up to 20 broker rows for the ask side. Each id in broker_ask_order adds a highlighted
	 * header row for a price level, followed by the broker numbers queued at that level. The
	 * header reads the ask queue view's text, so updateAskQueue must run first for the header to
	 * show current shares.
	 */
	private void updateBrokerAskQueue(Stock stock) {
		if (stock == null) {
			return;
		}

		ArrayList<String> stockBrokerAskOrder = stock.getStringArrayListExtra("broker_ask_order");
		if (stockBrokerAskOrder == null) {
			return;
		}

		int lineIndex = 0;
		for (String id : stockBrokerAskOrder) {
			// Ask ids are parsed after dropping their first character; an id whose remaining text
			// is 2 gives level 2, so the header shows the ask view's level-2 shares followed by
			// the id in brackets.
			int pos = Integer.parseInt(id.substring(1));
			ArrayList<Integer> brokerQueue = stock.getIntegerArrayListExtra("broker_ask_queue" + id);
			// Level 0 shows shares only, levels 1 to 4 show shares with the id, and deeper levels
			// show the id alone, because the ask view holds at most this many levels in its
			// five-line mode.
			if (pos == 0) {
				String value = askQueue.getRow(pos)[0];
				brokerAskQueue.setRowText(lineIndex, value);
			} else if (pos < 5) {
				String value = askQueue.getRow(pos)[0];
				brokerAskQueue.setRowText(lineIndex, value + " [" + id + "]");
			} else {
				brokerAskQueue.setRowText(lineIndex, "[" + id + "]");
			}

			brokerAskQueue.setRowHighlighted(lineIndex, true);
			lineIndex++;
			// The 20-row limit is checked after every written row, and each check at a loop end
			// breaks out of the outer loop too, so no write ever goes past row 19.
			if (lineIndex >= brokerAskQueue.getMaxLine() * 2) {
				break;
			}

			// A zero broker number ends the list for this level. For example, the list [1234,
			// 5678, 0, 99] after a level-0 header fills rows 1 and 2 with 1234 and 5678 and never
			// shows 99.
			for (int brokerId : brokerQueue) {
				if (brokerId == 0) {
					break;
				}

				String value = AppUtils.formatDecimal(brokerId, 0);
				// Names replace numbers only when the name table is loaded and the toggle is on;
				// otherwise the number is shown as formatted.
				if (brokerInfoMap != null && showBrokerDisplayName) {
					value = brokerInfoMap.getBrokerName(value);
				}

				brokerAskQueue.setRowText(lineIndex, value);
				brokerAskQueue.setRowHighlighted(lineIndex, false);
				lineIndex++;
				if (lineIndex >= brokerAskQueue.getMaxLine() * 2) {
					break;
				}
			}
			if (lineIndex >= brokerAskQueue.getMaxLine() * 2) {
				break;
			}
		}

		// Rows left over from a longer earlier update are blanked and unhighlighted, so each
		// update shows only the current queue.
		for (int i = lineIndex; i < brokerAskQueue.getMaxLine() * 2; i++) {
			brokerAskQueue.setRowText(i, "");
			brokerAskQueue.setRowHighlighted(i, false);
		}

		// The highlight background follows the trading-availability styling chosen in onBindViews
		// for the queue containers.
		if (((MainActivity) getActivity()).isTradingAvailable()) {
			brokerAskQueue.setHighlightBackground(ThemeResourceSets.brokerAskHighlightTrading[AppUtils.marketType]);
		} else {
			brokerAskQueue.setHighlightBackground(ThemeResourceSets.brokerAskHighlight[AppUtils.marketType]);
		}
		brokerAskQueue.invalidate();
	}

	/**
	 * Same layout as updateBrokerAskQueue for the bid side, with header rows taking shares from
	 * the bid queue view; updateBidQueue must run first for current values.
	 */
	private void updateBrokerBidQueue(Stock stock) {
		if (stock == null) {
			return;
		}

		ArrayList<String> stockBrokerBidOrder = stock.getStringArrayListExtra("broker_bid_order");
		if (stockBrokerBidOrder == null) {
			return;
		}

		int lineIndex = 0;
		for (String id : stockBrokerBidOrder) {
			// Unlike ask ids, bid ids are parsed as whole signed integers and the absolute value
			// is the level, so an id of -3 gives level 3 while the bracket still shows the id as
			// written.
			int pos = Math.abs(Integer.parseInt(id));
			ArrayList<Integer> brokerQueue = stock.getIntegerArrayListExtra("broker_bid_queue" + id);
			if (pos == 0) {
				String value = bidQueue.getRow(pos)[0];
				brokerBidQueue.setRowText(lineIndex, value);
			} else if (pos < 5) {
				String value = bidQueue.getRow(pos)[0];
				brokerBidQueue.setRowText(lineIndex, value + " [" + id + "]");
			} else {
				brokerBidQueue.setRowText(lineIndex, "[" + id + "]");
			}

			brokerBidQueue.setRowHighlighted(lineIndex, true);
			lineIndex++;
			if (lineIndex >= brokerBidQueue.getMaxLine() * 2) {
				break;
			}

			for (int brokerId : brokerQueue) {
				if (brokerId == 0) {
					break;
				}

				String value = AppUtils.formatDecimal(brokerId, 0);
				if (brokerInfoMap != null && showBrokerDisplayName) {
					value = brokerInfoMap.getBrokerName(value);
				}

				brokerBidQueue.setRowText(lineIndex, value);
				brokerBidQueue.setRowHighlighted(lineIndex, false);
				lineIndex++;
				if (lineIndex >= brokerBidQueue.getMaxLine() * 2) {
					break;
				}
			}
			if (lineIndex >= brokerBidQueue.getMaxLine() * 2) {
				break;
			}
		}

		for (int i = lineIndex; i < brokerBidQueue.getMaxLine() * 2; i++) {
			brokerBidQueue.setRowText(i, "");
			brokerBidQueue.setRowHighlighted(i, false);
		}

		if (((MainActivity) getActivity()).isTradingAvailable()) {
			brokerBidQueue.setHighlightBackground(ThemeResourceSets.brokerBidHighlightTrading[AppUtils.marketType]);
		} else {
			brokerBidQueue.setHighlightBackground(ThemeResourceSets.brokerBidHighlight[AppUtils.marketType]);
		}
		brokerBidQueue.invalidate();
	}

	/**
	 * Keeps the dividend list for the tooltip and lets the price label holder redraw its dividend
	 * header from the same stock object.
	 */
	private void updateDividendHistory(Stock stock) {
		if (stock == null) {
			return;
		}

		// The key is read with its spelling as stored in the stock object; the 352 response
		// handler writes under the same key.
		dividendHistoryList = stock
				.getParcelableArrayListExtra("dividend_hisory");
		cnyDivHistoryView.updateDividendHeader(stock);
	}

	/**
	 * Fills the ticker from five parallel lists keyed by the time list's size. The other four
	 * lists must be at least as long as the time list, and lines past the data are cleared with
	 * null.
	 */
	private void updateTradeRecord(Stock stock) {
		if (stock == null) {
			return;
		}

		int lineCount = tradeRecordView.getMaxLine();
		List<Integer> tradeTimeTickerList = stock
				.getIntListExtra("trade_ticker_time");
		List<String> tradeQuantityTickerList = stock
				.getStringListExtra("trade_ticker_quantity");
		List<Float> tradePriceTickerList = stock
				.getFloatListExtra("trade_ticker_price");
		List<String> tradeTypeTickerList = stock
				.getStringListExtra("trade_ticker_type");
		List<String> tradeTickerSecondList = stock
				.getStringListExtra("trade_ticker_second");
		// A missing time list counts as zero items, so every line is cleared.
		int itemSize = tradeTimeTickerList == null ? 0 : tradeTimeTickerList
				.size();

		for (int i = 0; i < lineCount; i++) {
			if (i < itemSize) {
				tradeRecordView.setRow(i, new String[] {
						AppUtils.formatNumberFull(
								tradeTimeTickerList.get(i).intValue(),
								4, false, 0, true, 0.0, 0.0, ""),
						tradeQuantityTickerList.get(i),
						AppUtils.formatNumberFull(tradePriceTickerList.get(i).floatValue(),
								1, true, -1, true, 0.0, 0.0, ""),
						tradeTypeTickerList.get(i),
						tradeTickerSecondList.get(i) });
			} else {
				tradeRecordView.setRow(i, null);
			}
		}

		if (realtimeUpdateMode
				&& tradeRecordView.getRowValues(0)[2].length() > 0
				&& (tradePriceTickerList != null && tradePriceTickerList.size() >= 2)) {
			// For example, prices 10.00 then 10.02 with colorSign 1 give a difference of 0.02, so
			// mark 2 is set; equal prices set mark 0.
			float difference = (tradePriceTickerList.get(1) - tradePriceTickerList
					.get(0)) * (AppUtils.colorSign == 1 ? 1 : -1);
			if (difference > 0) {
				tradeRecordView.setRowChecked(2, true);
			} else if (difference < 0) {
				tradeRecordView.setRowChecked(1, true);
			} else {
				tradeRecordView.setRowChecked(0, true);
			}
		}
	}

	@Override
	protected Request createRequest(int pos) {
		Request request = new Request();
		request.putExtra("language",
				setting.getIntExtra("language", 0));

		switch (pos) {
		case 0:
			request.addMainAndModeFlags(16, 0);
			request.putExtra("quality", 3);
			// The ten_depth flag is true only for a logged-in user record that carries ten_depth;
			// a null user sends false.
			request.putExtra("ten_depth", user != null
					&& user.getBooleanExtra("ten_depth", false) ? true : false);
			request.putExtra("feed_message", 1);
			return request;
		case 1:
			request.addMainAndModeFlags(16, 0);
			request.putExtra("quality", 3);
			request.putExtra("ten_depth", user != null
					&& user.getBooleanExtra("ten_depth", false) ? true : false);
			request.putExtra("feed_message", 3);
			return request;
		case 2:
			request.addMainAndModeFlags(16, 0);
			request.putExtra("quality", 3);
			request.putExtra("ten_depth", user != null
					&& user.getBooleanExtra("ten_depth", false) ? true : false);
			request.putExtra("feed_message", 2);
			return request;
		case 4:
			request.addMainAndModeFlags(272, 0);
			return request;
		case 5:
			request.addMainFlags(352);
			request.putExtra("quality", 0);
			return request;
		case 6:
			request.addMainAndModeFlags(16, 0);
			request.putExtra("quality", 3);
			request.putExtra("ten_depth", user != null
					&& user.getBooleanExtra("ten_depth", false) ? true : false);
			request.putExtra("feed_message", 5);
			return request;
		case 7:
			request.addMainAndModeFlags(16, 0);
			request.putExtra("quality", 3);
			request.putExtra("ten_depth", user != null
					&& user.getBooleanExtra("ten_depth", false) ? true : false);
			request.putExtra("feed_message", 7);
			return request;
		case 8:
			request.addMainAndModeFlags(16, 0);
			request.putExtra("quality", 3);
			request.putExtra("ten_depth", user != null
					&& user.getBooleanExtra("ten_depth", false) ? true : false);
			request.putExtra("feed_message", 6);
			return request;
		case 9:
			request.addMainFlags(300);
			return request;
		case 10:
			request.addMainFlags(332);
			// When no user is logged in, the literal text null is sent as member_id.
			final MainActivity activity = (MainActivity) getActivity();
			request.putExtra(
					"member_id",
					activity.isLoggedIn() ? activity.getCurrentUser()
							.getStringExtra("member_id") : "null");
			request.putExtra("quality", 0);
			return request;
		default:
			return null;
		}
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every view reference used later is looked up here once; the setting field must already
		// be set, which onRestoreState does before the content view is built.
		View contentView = inflater.inflate(
				R.layout.fragment_teletext_teletext, container, false);

		topBar = new StockDetailViewHolder(contentView.findViewById(R.id.layout_quote_top_bar));
		cnyDivHistoryView = new PriceLabelViewHolder(contentView.findViewById(R.id.layout_quote_cny_div_history_label));
		lastDataFlashGreen = contentView.findViewById(R.id.view_last_data_flash_green);
		lastDataFlashRed = contentView.findViewById(R.id.view_last_data_flash_red);
		bidDataFlashGreen = contentView.findViewById(R.id.view_bid_data_flash_green);
		bidDataFlashRed = contentView.findViewById(R.id.view_bid_data_flash_red);
		askDataFlashGreen = contentView.findViewById(R.id.view_ask_data_flash_green);
		askDataFlashRed = contentView.findViewById(R.id.view_ask_data_flash_red);
		lastPriceView = (TextView) contentView.findViewById(R.id.text_view_last_price);
		riseDropView = (TextView) contentView.findViewById(R.id.text_view_rise_drop);
		bidPriceView = (TextView) contentView.findViewById(R.id.text_view_bid_price);
		askPriceView = (TextView) contentView.findViewById(R.id.text_view_ask_price);
		bubblePopupEmptyButton = contentView.findViewById(R.id.view_empty_bubble_popup_button);
		bubblePopupButton = (ImageView) contentView.findViewById(R.id.image_view_bubble_popup_button);
		auctionView = (TextView) contentView.findViewById(R.id.text_view_auction);
		priceArrow = (ImageView) contentView.findViewById(R.id.image_view_price_arrow);
		int[] quoteResIDs = { R.id.quote_item_101, R.id.quote_item_102,
				R.id.quote_item_103, R.id.quote_item_104, R.id.quote_item_105,
				R.id.quote_item_106, R.id.quote_item_107 };

		// The seven quote rows are themed for the current market type using the left colour for
		// labels and the right colour for values.
		for (int i = 0; i < 7; i++) {
			quoteItems[i] = (QuoteItemView) contentView
					.findViewById(quoteResIDs[i]);
			quoteItems[i].setTextColorLeft(getResources().getColor(
					ThemeResourceSets.textColorNormal[AppUtils.marketType]));
			quoteItems[i].setTextColorRight(getResources().getColor(
					ThemeResourceSets.textColorValue[AppUtils.marketType]));
		}

		bidQueue = (BidQueueView) contentView.findViewById(R.id.quote_item_bid);
		askQueue = (AskQueueView) contentView.findViewById(R.id.quote_item_ask);
		tradeRecordView = (TradeItemView2) contentView
				.findViewById(R.id.quote_item_record);

		brokerBidQueue = (BrokerQueueView) contentView.findViewById(R.id.layout_broker_bid_queue);
		brokerBidQueue.setBrokerQueueViewEventListener(this);
		brokerAskQueue = (BrokerQueueView) contentView.findViewById(R.id.layout_broker_ask_queue);
		brokerBidQueue.setIsAutoResize(true);
		brokerAskQueue.setIsAutoResize(true);
		tenDepthButton = (ImageButton) contentView.findViewById(R.id.button_ten_depth_bid_ask);

		tipLayout = (RelativeLayout) contentView.findViewById(R.id.layout_tip);

		// The fade of the bid and ask hint texts is a one-shot: the flag is cleared right after it
		// is read, so only the first build after it is set plays the two-second fade, and later
		// builds hide the texts.
		if (setting.getBooleanExtra("teletext_fade_out", false)) {
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.alpha_100_to_0);
			animation.setDuration(2000);
			TextView bidText = (TextView) contentView.findViewById(R.id.text_view_bid_text);
			bidText.startAnimation(animation);
			TextView askText = (TextView) contentView.findViewById(R.id.text_view_ask_text);
			askText.startAnimation(animation);
		} else {
			TextView bidText = (TextView) contentView.findViewById(R.id.text_view_bid_text);
			TextView askText = (TextView) contentView.findViewById(R.id.text_view_ask_text);
			bidText.setVisibility(View.GONE);
			askText.setVisibility(View.GONE);
		}
		setting.putExtra("teletext_fade_out", false);

		keypadShortcut = (ImageView) contentView
				.findViewById(R.id.image_view_keypad_shortcut);
		keypadShortcutCover = (ImageView) contentView
				.findViewById(R.id.image_view_keypad_shortcut_cover);

		scrollView = (NestedScrollView) contentView.findViewById(R.id.scroll_view);
		webViewContainer = contentView.findViewById(R.id.layout_webview_container);
		progressBarWebView = contentView.findViewById(R.id.progress_bar_webview);
		subContentWebView = (WebView) contentView.findViewById(R.id.web_view_sub_content);
		webViewContainer2 = contentView.findViewById(R.id.layout_webview_container_2);
		progressBarWebView2 = contentView.findViewById(R.id.progress_bar_webview_2);
		subChartWebView = (WebView) contentView.findViewById(R.id.web_view_sub_chart);
		webViewContainer3 = contentView.findViewById(R.id.layout_webview_container_3);
		progressBarWebView3 = contentView.findViewById(R.id.progress_bar_webview_3);
		extraWebView = (WebView) contentView.findViewById(R.id.web_view_extra);
		contentContainer = (LinearLayout) contentView.findViewById(R.id.layout_content_contaienr);
		// The height of the scroll view is unknown until layout, so it is read in a posted
		// runnable and copied to the content block.
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				contentContainer.getLayoutParams().height = scrollView.getHeight();
			}
		});

		floatingSymbolView = (TextView) contentView.findViewById(R.id.text_view_floating_symbol);
		scrollTopButton = contentView.findViewById(R.id.image_view_scroll_top_button);
		tradeNowLayout = (LinearLayout) contentView.findViewById(R.id.linear_layout_trade_now);
		tradeNowText = (TextView) contentView.findViewById(R.id.text_view_trade_now);
		bidImage = (ImageView) contentView.findViewById(R.id.image_view_bid);
		askImage = (ImageView) contentView.findViewById(R.id.image_view_ask);
		bidLabel = (TextView) contentView.findViewById(R.id.text_view_bid_label);
		askLabel = (TextView) contentView.findViewById(R.id.text_view_ask_label);
		bidContainer = (RelativeLayout) contentView.findViewById(R.id.layout_bid_container);
		askContainer = (RelativeLayout) contentView.findViewById(R.id.layout_ask_container);
		relativeLayoutBid = (RelativeLayout) contentView
				.findViewById(R.id.relative_layout_bid);
		relativeLayoutAsk = (RelativeLayout) contentView
				.findViewById(R.id.relative_layout_ask);
		brokerBidLayout = (RelativeLayout) contentView.findViewById(R.id.relative_layout_broker_bid);
		brokerAskLayout = (RelativeLayout) contentView.findViewById(R.id.relative_layout_broker_ask);
		brokerBidQueueLabel = (TextView) contentView.findViewById(R.id.text_view_broker_queue_bid);
		brokerAskQueueLabel = (TextView) contentView.findViewById(R.id.text_view_broker_queue_ask);

		// Registers the bubble popup layout as panel 0 with its toggle button, which preparePanel
		// and getPanel(0) later refer to.
		initPanels(contentView.findViewById(R.id.bubble_popup_1), null, bubblePopupButton, null);

		return contentView;
	}

	@Override
	protected void onViewCreated(View view) {
		// The floating trade bar needs the finished view, so it is built here and not in
		// onCreateContentView.
		floatingBarHelper = BottomBar.create(true, view, this);
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		// Restored state shows the suspension dialog again if the first response says the code is
		// suspended.
		suspenseAlertPending = true;

		setting = ((MainActivity) getActivity()).getSetting();
		realtimeUpdateMode = setting.getIntExtra("data_update_mode", 1) == 1;
		user = ((MainActivity) getActivity()).getCurrentUser();
		// The default Hong Kong code is taken from the portfolio with the .HK suffix stripped; for
		// example, 00700.HK becomes 00700 and parses to 700.
		stockCode = AppUtils.parseIntSafe(PortfolioManager.getInstance().getDefaultCodeFor(getContext(), StockCodes.Market.HK).replaceAll(".HK",""));
		showBrokerDisplayName = setting.getBooleanExtra("teletext_broker_display_name", false);
		// Settings and codes are read before the base restore runs, and the web-page flags are
		// reset after it, so pages load again for the restored code.
		super.onRestoreState(savedInstanceState);

		extraWebLoaded = false;
		subChartLoaded = false;
		subContentLoaded = false;
	}

	@Override
	public void onEventClick(int action, View view) {
		switch (action) {
			case 33:
				// Action 33 is forwarded to the base class as event 22; action 68 refreshes the
				// floating bar and the trade-now label after a trading state change.
				super.onReceiveEvent(22);
				break;
			case 68:
				floatingBarHelper.refresh();
				updateTradeNowLabel();
				break;
			default:
				super.onEventClick(action, view);
				break;
		}
	}

	@Override
	protected void onBindViews(View fragmentView) {
		topBar.setOnClickListener(this);
		cnyDivHistoryView.setOnClickListener(this);
		tenDepthButton.setOnClickListener(this);
		// The ten-depth toggle only appears for a user whose record has ten_depth, matching the
		// flag sent in the feed requests.
		tenDepthButton.setVisibility(user != null && user.getBooleanExtra("ten_depth", false) ? View.VISIBLE : View.GONE);
		fragmentView.findViewById(R.id.layout_broker_bid_ask_queue).setOnClickListener(this);
		// The tip is shown until the user taps it once; the tap stores teletext_teletext_tip so it
		// stays hidden.
		if (!setting.getBooleanExtra("teletext_teletext_tip", false)) {
			tipLayout.setVisibility(View.VISIBLE);
			tipLayout.setOnClickListener(this);
		}

		brokerBidQueue.setMaxLine(10);
		brokerAskQueue.setMaxLine(10);

		// Redraw order matters: both queues are cleared, price and flags are drawn, and the bid
		// and ask queues are filled before the broker queues read their header values from them.
		if (stock != null) {
			clearTradeRecord();
			clearBrokerQueues();
			updateDividendHistory(stock);
			updateStockFlags(stock);
			updatePriceInfo(stock);
			updateAskQueue(stock);
			updateBidQueue(stock);
			updateTradeRecord(stock);
			updateBrokerAskQueue(stock);
			updateBrokerBidQueue(stock);
		}

		if (setting.getBooleanExtra("is_show_keypad_shortcut", true)) {
			keypadShortcut.setVisibility(View.VISIBLE);
			keypadShortcut.setOnClickListener(this);
			keypadShortcutCover.setVisibility(View.VISIBLE);
		} else {
			keypadShortcut.setVisibility(View.GONE);
			keypadShortcutCover.setVisibility(View.GONE);
		}

		bubblePopupButton.setOnClickListener(this);
		bubblePopupButton.setTag(0);

		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// A single tap opens the chart for the current code. Codes for which
				// isInvalidVolume is true are stored under stock_id_sh and open the chart type for
				// that flag; other codes use stock_id.
				if (stock != null) {
					int code = stock.getIntExtra("code", 1);
					ChartSetting chartSetting = ((MainActivity)TeletextFragment.this.getActivity()).getChartSetting();
					if (AppUtils.isInvalidVolume(code)) {
						chartSetting.putExtra("stock_id_sh", "" + code);
						PreferenceStore.saveStockIds(getActivity(), chartSetting);
						AppUtils.openStockById(getActivity(), code);
						((MainActivity) getActivity()).openPage(AppUtils
								.getChartTypeByFlag(setting, true));
					} else {
						chartSetting.putExtra("stock_id", "" + code);
						PreferenceStore.saveStockIds(getActivity(), chartSetting);
						AppUtils.openStockById(getActivity(), code);
						((MainActivity) getActivity()).openPage(AppUtils
								.getChartTypeByFlag(setting, false));
					}
				}
				return true;
			}
		});

		// The three web views share settings: JavaScript on, wide viewport with overview mode so
		// pages fit the width, and text zoom fixed at 100 so the system font scale does not change
		// the page layout.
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

			@Override
			public void onScrollChange(NestedScrollView v, int scrollX,
									   int scrollY, int oldScrollX, int oldScrollY) {
				// While the top content block is on screen, the scroll-top button and the floating
				// bar appear only after 30 px of scrolling. Once the block is off screen, the
				// button and the floating symbol always show and the bar shows when trading is
				// available.
				if (isViewVisibleInScroll(contentContainer)) {
					scrollTopButton.setVisibility(scrollY > 30 ? View.VISIBLE : View.GONE);
					if (((MainActivity) getActivity()).isTradingAvailable() && scrollY > 30) {
						floatingBarHelper.show();
					} else {
						floatingBarHelper.hide();
					}
					floatingSymbolView.setVisibility(View.GONE);
				} else {
					scrollTopButton.setVisibility(View.VISIBLE);
					floatingSymbolView.setVisibility(View.VISIBLE);
					if (((MainActivity) getActivity()).isTradingAvailable()) {
						floatingBarHelper.show();
					}
				}

				// web pages are loaded lazily once their container scrolls into view
				if (defaultStockCode > 0 && !AppUtils.isInvalidVolume(defaultStockCode)) {
					if (isViewVisibleInScroll(webViewContainer)) {
						loadWebPage(0);
					}
					if (isViewVisibleInScroll(webViewContainer2)) {
						loadWebPage(1);
					}
					if (isViewVisibleInScroll(webViewContainer3)) {
						loadWebPage(2);
					}
				}
			}
		});

		scrollTopButton.setOnClickListener(this);

		// On small screens the sub-content section is hidden, so its web view never becomes
		// visible and never loads.
		if (!MainActivity.isLargeScreen) {
			fragmentView.findViewById(R.id.layout_sub_content).setVisibility(View.GONE);
		}

		// Trading availability switches the whole bid and ask block between two themes: with
		// trading, the containers are tappable and use trading backgrounds, labels and images;
		// without it, the listeners are removed so taps do nothing.
		if (((MainActivity) getActivity()).isTradingAvailable()) {
			tradeNowLayout.setOnClickListener(this);
			bidContainer.setOnClickListener(this);
			askContainer.setOnClickListener(this);
			tradeNowLayout.setVisibility(View.VISIBLE);
			bidImage.setVisibility(View.VISIBLE);
			askImage.setVisibility(View.VISIBLE);
			bidContainer.setBackgroundResource(ThemeResourceSets.bidContainerBgTrading[AppUtils.marketType]);
			askContainer.setBackgroundResource(ThemeResourceSets.askContainerBgTrading[AppUtils.marketType]);
			relativeLayoutBid.setBackgroundResource(ThemeResourceSets.bidLayoutBgTrading[AppUtils.marketType]);
			relativeLayoutAsk.setBackgroundResource(ThemeResourceSets.askLayoutBgTrading[AppUtils.marketType]);
			brokerBidLayout.setBackgroundResource(ThemeResourceSets.bidLayoutBgTrading[AppUtils.marketType]);
			brokerAskLayout.setBackgroundResource(ThemeResourceSets.askLayoutBgTrading[AppUtils.marketType]);
			bidLabel.setTextColor(getResources().getColor(ThemeResourceSets.bidLabelColorTrading[AppUtils.marketType]));
			askLabel.setTextColor(getResources().getColor(ThemeResourceSets.askLabelColorTrading[AppUtils.marketType]));
			brokerBidQueueLabel.setTextColor(getResources().getColor(ThemeResourceSets.brokerBidLabelColorTrading[AppUtils.marketType]));
			brokerAskQueueLabel.setTextColor(getResources().getColor(ThemeResourceSets.brokerAskLabelColorTrading[AppUtils.marketType]));
			updateTradeNowLabel();
		} else {
			tradeNowLayout.setOnClickListener(null);
			bidContainer.setOnClickListener(null);
			askContainer.setOnClickListener(null);
			tradeNowLayout.setVisibility(View.GONE);
			bidImage.setVisibility(View.GONE);
			askImage.setVisibility(View.GONE);
			bidContainer.setBackgroundResource(ThemeResourceSets.bidContainerBg[AppUtils.marketType]);
			askContainer.setBackgroundResource(ThemeResourceSets.askContainerBg[AppUtils.marketType]);
			relativeLayoutBid.setBackgroundResource(ThemeResourceSets.bidLayoutBg[AppUtils.marketType]);
			relativeLayoutAsk.setBackgroundResource(ThemeResourceSets.askLayoutBg[AppUtils.marketType]);
			brokerBidLayout.setBackgroundResource(ThemeResourceSets.bidLayoutBg[AppUtils.marketType]);
			brokerAskLayout.setBackgroundResource(ThemeResourceSets.askLayoutBg[AppUtils.marketType]);
			bidLabel.setTextColor(getResources().getColor(ThemeResourceSets.bidLabelColor[AppUtils.marketType]));
			askLabel.setTextColor(getResources().getColor(ThemeResourceSets.askLabelColor[AppUtils.marketType]));
			brokerBidQueueLabel.setTextColor(getResources().getColor(ThemeResourceSets.brokerBidLabelColor[AppUtils.marketType]));
			brokerAskQueueLabel.setTextColor(getResources().getColor(ThemeResourceSets.brokerAskLabelColor[AppUtils.marketType]));
		}

		// When the cached stock already matches the requested code the page keeps its place and is
		// nudged 3 px; otherwise it starts from the top. Both run after layout through post.
		if (stock != null && stock.getIntExtra("code", 0) == stockCode) {
			scrollView.post(() -> scrollDownSlightly());
		} else {
			scrollView.post(() -> scrollToTop());
		}
		updateTeletextUrl();
	}

	private void scrollToTop() {
		scrollView.scrollTo(0, 0);
	}

	private void scrollDownSlightly() {
		// A negative amount moves the view 3 px toward the top, which also fires the scroll
		// listener and so the lazy web-page checks.
		scrollView.scrollBy(0, -3);
	}

	/**
	 * Loads one of the three web pages for defaultStockCode, at most once until its flag is reset.
	 * Positions 0 and 1 build URLs that depend on whether the user has full access; position 2
	 * also needs stock data.
	 */
	private void loadWebPage(int pos) {
		if (pos == 0 && !subContentLoaded) {
			subContentLoaded = true;
			String url = AppUtils.buildAnalysisChartUrlForCode(!((MainActivity) getActivity()).hasFullAccess(), setting, defaultStockCode);
			AppUtils.logInfo(logTag, "loading url... " + url);
			subContentWebView.loadUrl(url);
		}
		if (pos == 1 && !subChartLoaded) {
			subChartLoaded = true;
			String url = AppUtils.buildMiniChartUrlForCode(!((MainActivity) getActivity()).hasFullAccess(), setting, defaultStockCode);
			AppUtils.logInfo(logTag, "loading url... " + url);
			subChartWebView.loadUrl(url);
		}

		if (pos == 2 && !extraWebLoaded && stock != null) {
			extraWebLoaded = true;
			String url;

			// Market ids 21 to 25 get the height dimension named for warrants and callable
			// bull/bear contracts and the outstanding page; every other id gets the default height
			// and the historical performance page.
			switch (stock.getIntExtra("aa_market_id", 0)) {
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
					webViewContainer3.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.quote_page_extra_web_type_warrant_cbbc_height);
					url = AppUtils.buildOutstandingUrl(setting, stock);
					break;
				default:
					webViewContainer3.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.quote_page_extra_web_type_default_height);
					url = AppUtils.buildHistPerformanceUrl(setting, stock);
					break;
			}
			AppUtils.logInfo(logTag, "loading url... " + url);
			extraWebView.loadUrl(url);
		}
	}

	@Override
	protected void preparePanel(final int panelId) {
		// Positions are measured on screen, so the bubble is placed after the next layout pass
		// rather than at once.
		contentContainer.post(() -> showChartBubble(panelId));
	}

	private void showChartBubble(int panelId) {
		// The runnable can run after the fragment is detached, when getView and getResources are
		// no longer usable, so it returns early then.
		if (!isAdded() || isRemoving()) {
			return;
		}

		int[] button = new int[2];
		bubblePopupButton.getLocationOnScreen(button);

		int[] scrollViewLocation = new int[2];
		Rect visibleScrollViewRect = new Rect();
		contentContainer.getLocationOnScreen(scrollViewLocation);
		contentContainer.getWindowVisibleDisplayFrame(visibleScrollViewRect);

		View layoutChart = getView().findViewById(R.id.layout_chart);
		boolean isFound = layoutChart != null;
		int[] chartLocation = new int[2];
		// The watermark margin is computed only when a chart layout exists and is taller than 180
		// dp. For example, with a visible bottom of 2000 px, a chart top of 1100 px, 180 dp at
		// density 2.0 giving 360 px and a 60 px button, the margin is 2000 - 1100 - 360 - 60 = 480
		// px.
		int heightInPx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 180, getResources().getDisplayMetrics());
		int watermarkMargin = 0;
		if (isFound) {
			layoutChart.getLocationOnScreen(chartLocation);
			if (layoutChart.getHeight() > heightInPx) {
				watermarkMargin = visibleScrollViewRect.bottom - chartLocation[1] - heightInPx 
						- bubblePopupButton.getHeight();
			}
		}

		// The y offset is the button's screen y relative to the content block plus 10 dp; a button
		// at 900 px, a block at 200 px and density 2.0 give 700 + 20 = 720 px.
		getPanel(panelId).adjustPositionTeletext(button[0], 
				button[1] - scrollViewLocation[1] + (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 
				contentContainer.getId(), contentContainer.getHeight(), watermarkMargin);
		// Called at the end so the keypad shortcut's visibility matches the bubble state just set.
		onPanelCleared(panelId);
	}

	@Override
	protected void onPanelCleared(int panelId) {
		// While the bubble popup is open the keypad shortcut and its cover are hidden so they do
		// not overlap it; this only applies when the shortcut is enabled.
		if (setting.getBooleanExtra("is_show_keypad_shortcut", true)) {
			keypadShortcut.setVisibility(bubblePopupButton.isSelected() ? View.GONE : View.VISIBLE);
			keypadShortcutCover.setVisibility(bubblePopupButton.isSelected() ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onBrokerQueueEvent(int[] events) {
	}

	@Override
	public boolean handles(Request request) {
		// Requests with main flags 332 are accepted on the base check alone. Others must also pass
		// the base check and either carry one of the listed main flags or be one of the six feed
		// requests for stockCode; for example, a feed 1 request for code 5 is refused while
		// stockCode is 700.
		if (request.getMainFlags() == 332) {
			return super.handles(request);
		}
		return super.handles(request)
				&& (request.getMainFlags() == 232
				|| request.getMainFlags() == 300
				|| request.getMainFlags() == 272
				|| request.getMainFlags() == 352
				|| ((request.getIntExtra(
				"feed_message", -1) == 1
				|| request.getIntExtra(
				"feed_message", -1) == 7
				|| request.getIntExtra(
				"feed_message", -1) == 3
				|| request.getIntExtra(
				"feed_message", -1) == 5
				|| request.getIntExtra(
				"feed_message", -1) == 2
				|| request.getIntExtra(
				"feed_message", -1) == 6) && request
				.getIntExtra("code", 0) == stockCode));
	}

	@Override
	protected void onDataRefresh() {
		// Skipped while activityFlag is set; otherwise the cached stock is completed from binary
		// data and its flags and prices are redrawn.
		if (activityFlag) {
			return;
		}
		completeDataWithBinaryData(stock, true);
		updateStockFlags(stock);
		updatePriceInfo(stock);
	}

	@Override
	public boolean onSelected(String symbol) {
		final MainActivity mainActivity = (MainActivity) getActivity();
		if (!((MainActivity) getActivity()).isSettingEnabled()) {
			return true;
		}
		// Non-Hong Kong symbols are not shown here; request 10 carries the symbol and is only sent
		// when handles accepts it.
		if (!StockCodes.isHkStock(symbol)) {
			Request request2 = getRequest(10);
			request2.putExtra("code", symbol);
			if (handles(request2)) {
				mainActivity.sendRequest(request2, responseListener);
			}
		} else {
			// The previous code is kept so the old feed can be stopped below. A symbol that fails
			// to parse leaves stockCode unchanged, which then skips that step.
			int previousStockCode = stockCode;
			try {
				stockCode = Integer.parseInt(symbol);
			} catch (Exception e) {
			}

			// The new code is subscribed to at once, but defaultStockCode only changes when
			// onResponse2 gets a valid response for it, so data for the old code is still drawn
			// until then.
			clearPanel(0);

			Request request2 = getRequest(0);
			request2.putExtra("code", stockCode);
			((MainActivity) getActivity()).sendRequest(request2,
					responseListener);

			request2 = getRequest(1);
			request2.putExtra("code", stockCode);
			((MainActivity) getActivity()).sendRequest(request2,
					responseListener);

			request2 = getRequest(2);
			request2.putExtra("code", stockCode);
			((MainActivity) getActivity()).sendRequest(request2,
					responseListener);

			// stop streaming for the previously shown code
			if (previousStockCode != stockCode) {
				request2 = getRequest(6);
				request2.putExtra("code", previousStockCode);
				((MainActivity) getActivity()).sendRequest(request2,
						responseListener);
				request2 = getRequest(7);
				request2.putExtra("code", previousStockCode);
				((MainActivity) getActivity()).sendRequest(request2,
						responseListener);
				request2 = getRequest(8);
				request2.putExtra("code", previousStockCode);
				((MainActivity) getActivity()).sendRequest(request2,
						responseListener);
			}

			// The web views are blanked and their progress bars shown. Their load flags are not
			// reset here; that happens when the type-3 response for the new code arrives, after
			// which scrolling loads the new pages.
			scrollView.smoothScrollTo(0, 0);
			progressBarWebView.setVisibility(View.VISIBLE);
			subContentWebView.loadUrl("about:blank");
			progressBarWebView2.setVisibility(View.VISIBLE);
			subChartWebView.loadUrl("about:blank");
			progressBarWebView3.setVisibility(View.VISIBLE);
			extraWebView.loadUrl("about:blank");

			updateTeletextUrl();
		}
		return true;
	}

	public void updateTeletextUrl() {
		// Reports a page view under the base URL for the current access level and language, with
		// teletext appended.
		MainActivity activity = (MainActivity) getActivity();
		int language = activity.getSetting().getIntExtra("language", 0);
		final String url = activity.getBaseUrl(activity.hasFullAccess(), language)
				+ "teletext";
		activity.reportEvent(url);
	}

	/**
	 * Redraws status indicators. The bubble button is hidden when both the auction and
	 * volatility-control eligibility fields are the string X. The auction label shows when
	 * nominal_type is not C and the stock is auction or pre-opening eligible with a positive
	 * reference price; a missing or unreadable price counts as 0.
	 */
	public void updateStockFlags(Stock stock){
		if (stock != null) {
			cnyDivHistoryView.updateCloseLabel(stock);

			if ("X".equals(stock.getStringExtra("is_cas_eligible"))
					&& "X".equals(stock.getStringExtra("is_vcm_eligible"))) {
				bubblePopupButton.setVisibility(View.GONE);
			} else {
				bubblePopupButton.setVisibility(View.VISIBLE);
			}

			if ("C".equals(stock.getStringExtra("nominal_type"))) {
				auctionView.setVisibility(View.INVISIBLE);
			} else if ((stock.isCasEligible()
					&& AppUtils.parseDoubleOr(stock.getStringExtra("cas_reference_price"), 0.0) > 0)
					|| (stock.isPosEligible()
					&& AppUtils.parseDoubleOr(stock.getStringExtra("pos_reference_price"), 0.0) > 0)) {
				auctionView.setVisibility(View.VISIBLE);
			} else {
				auctionView.setVisibility(View.INVISIBLE);
			}

			// When the stock is bound to panel 0, the keypad shortcut follows the bubble button's
			// selected state, as in onPanelCleared.
			if (bindStock(0, stock)) {
				keypadShortcut.setVisibility(bubblePopupButton.isSelected() ? View.GONE : View.VISIBLE);
				keypadShortcutCover.setVisibility(bubblePopupButton.isSelected() ? View.GONE : View.VISIBLE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(networkReceiver);
		reloadHandler.removeCallbacks(reloadRunnable);

		if (suspenseDialog != null) {
			suspenseDialog.dismiss();
		}

		if (actionPopup != null) {
			actionPopup.dismiss();
		}

		Request request2 = getRequest(6);
		request2.putExtra("code", stockCode);
		((MainActivity) getActivity()).sendRequest(request2, responseListener);
		request2 = getRequest(7);
		request2.putExtra("code", stockCode);
		((MainActivity) getActivity()).sendRequest(request2, responseListener);
		request2 = getRequest(8);
		request2.putExtra("code", stockCode);
		((MainActivity) getActivity()).sendRequest(request2, responseListener);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The cover animation runs when more than 86,400,000 ms, one day, have passed since the
		// stored time; the new time is saved right away, so the animation is not repeated within
		// that day.
		long lastShown = setting.getLongExtra(
				"keypad_shortcut_show_timestamp", 0);
		long now = AppUtils.getServerTime();
		// highlight the keypad shortcut at most once a day
		if (now - lastShown > 86400000) {
			keypadShortcutCover.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.anim_set_keypad_bling);
			// The animation end hides the cover again, leaving the shortcut itself visible.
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

			setting.putExtra("keypad_shortcut_show_timestamp", now);
			PreferenceStore.saveKeypadCoverShowTime(getActivity(), setting);
		} else {
			keypadShortcutCover.setVisibility(View.GONE);
		}

		// Subscriptions are sent 300 ms later through scheduleStockRequests rather than at once.
		scheduleStockRequests(stockCode);

		brokerInfoMap = ((MainActivity) getActivity()).getBrokerInfoMap();
		// A missing name table, or one loaded for another language, is dropped from here and from
		// MainActivity and fetched again, so names in the wrong language are not shown while
		// request 4 is pending.
		if (brokerInfoMap == null || brokerInfoMap.getIntExtra("language", 0) != setting
				.getIntExtra("language", 0)) {
			brokerInfoMap = null;
			((MainActivity) getActivity()).setBrokerInfo(null);
			Request request3 = getRequest(4);
			((MainActivity) getActivity()).sendRequest(request3, this);
		}

		// This is paired with the unregister in onPause. A reconnect then subscribes the current code
		// again.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(networkReceiver, new IntentFilter("action_network_reconnected"));
	}

	@Override
	public void onClick(final View view) {
		// Clicks can arrive while the activity is finishing, and most branches cast getActivity
		// and use it, so those clicks are ignored.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		final MainActivity activity = (MainActivity) getActivity();

		switch (view.getId()) {

		case R.id.image_view_flag_connect:
			if (stock != null) {
				// The connect flag opens one of two pages depending on whether outbound_eligible
				// is Y, ignoring case.
				activity.openPage(stock.getStringExtra("outbound_eligible").equalsIgnoreCase("Y") ?
						86 : 106);
			}
			break;
		case R.id.image_view_flag_cn:
			activity.setDefaultQuoteType((String) view.getTag());
			break;

		case R.id.image_view_flag_us:
			activity.initQuotePageWithCode((String) view.getTag());
			break;

		case R.id.layout_tip:
			tipLayout.setVisibility(View.GONE);
			setting.putExtra("teletext_teletext_tip", true);
			PreferenceStore.saveTeletextTips(getActivity(), setting);
			break;

		case R.id.image_view_keypad_shortcut:
			// The keypad shortcut performs a click on the top bar's input field, reusing its input
			// flow.
			topBar.getInput().performClick();
			break;

		case R.id.image_view_bubble_popup_button:
			// The button's selected state is the bubble's open state. Opening prepares and shows
			// panel 0 with the volatility-control tab during a cooling-off period at the current
			// server time, and the auction tab otherwise. Closing restores the keypad shortcut
			// when it is enabled.
			view.setSelected(!view.isSelected());
			if (view.isSelected()) {
				preparePanel(0);

				if (stock.isInVcmCoolingOff(AppUtils.getServerTime())) {
					getPanel(0).showVcmTab();
				} else {
					getPanel(0).showPosCasTab();
				}
			} else if (setting.getBooleanExtra("is_show_keypad_shortcut",
					true)) {
				keypadShortcut.setVisibility(View.VISIBLE);
				keypadShortcutCover.setVisibility(View.VISIBLE);
			}
			getPanel(0).setRootVisibility(view.isSelected() ? View.VISIBLE : View.GONE);
			break;

		case R.id.image_view_scroll_top_button:
			scrollView.post(() -> scrollToTopSmooth());
			break;
		case R.id.text_view_input:
			activity.showTooltip((TextView) view, this, true, 6, false, null);
			break;
		case R.id.layout_bid_container:
		case R.id.text_view_trading_buy:
			// Bid, ask and trade-now taps pass the current stock to the activity with modes 1, 2
			// and 3 and the page name teletext.
			activity.handleBidAskClick(stock, 0, 1, "teletext");
			break;

		case R.id.layout_ask_container:
		case R.id.text_view_trading_sell:
			activity.handleBidAskClick(stock, 0, 2, "teletext");
			break;

		case R.id.linear_layout_trade_now:
			activity.handleBidAskClick(stock, 0, 3, "teletext");
			break;

		case R.id.button_ten_depth_bid_ask:
			// The queue size is read from whether the ticker is shown before the ticker is
			// toggled: with the ticker shown, the queues grow to 10 lines and the ticker hides;
			// otherwise they return to 5 lines and the ticker shows. The queues are then redrawn
			// at the new size.
			tenDepthButton.setSelected(tradeRecordView.isShown());
			bidQueue.setMaxLine(tradeRecordView.isShown() ? 10 : 5);
			askQueue.setMaxLine(tradeRecordView.isShown() ? 10 : 5);
			tradeRecordView.setVisibility(tradeRecordView.isShown() ? View.GONE : View.VISIBLE);
			updateBidQueue(stock);
			updateAskQueue(stock);
			break;

		case R.id.layout_broker_bid_ask_queue:
			// The name-or-number choice is saved to preferences before both broker queues are
			// redrawn with it.
			showBrokerDisplayName = !showBrokerDisplayName;
			setting.putExtra("teletext_broker_display_name", showBrokerDisplayName);
			PreferenceStore.saveTeletextSettings(getActivity(), setting);
			updateBrokerAskQueue(stock);
			updateBrokerBidQueue(stock);
			break;

		case R.id.button_dividend_history_more:
			((MainActivity) getActivity()).dismissPopup();
			// The dividend history page reads the code to search from the shared settings before
			// it opens.
			setting.putExtra("search_dividend_history", "" + stock.getIntExtra("code", 0));
			((MainActivity) getActivity()).openPage(21);
			break;
		
		case R.id.text_view_dividend_history_header:
			if (stock == null) {
				return;
			}

			// The tooltip title uses the code of the first dividend entry when there is one and
			// the stock's own code otherwise, appended to the description shown in the top bar.
			String defaultCode = StockCodes.completeCode("" + (dividendHistoryList == null || dividendHistoryList.isEmpty() ? stock.getIntExtra("code", 0)
					: dividendHistoryList.get(0).getIntExtra("code", 0)));
			String title = topBar.getDesp().getText().toString() + " " + defaultCode;

			Balloon dividendTooltip = DividendBalloonHelper.createBalloon(this);
			DividendBalloonHelper.bindBalloon(title, null, dividendTooltip.getContentView(), dividendHistoryList, this);
			int language = ((MainActivity) getActivity()).getSetting().getIntExtra("language", 0);
			String url = ((MainActivity) getActivity()).getBaseUrl(((MainActivity) getActivity()).hasFullAccess(), language) + "Hshare_event_countdown";
			((MainActivity) getActivity()).reportEvent(url);

			dividendTooltip.showAlignBottom(cnyDivHistoryView.getDividendHeader());
			break;
		case R.id.button_add_panel:
			if (stock == null) {
				return;
			}
			// The add button is disabled while its popup is open and re-enabled 100 ms after the
			// popup is dismissed through enableQuoteButton, so a tap during dismissal does not
			// open a second popup.
			topBar.getButtonAddPanel().setEnabled(false);
			BubbleLayout popupView = (BubbleLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_popup_quote_page_action_bubble, null);
			popupView.setBubbleColor(ThemeResourceSets.actionBubbleFillColor[AppUtils.marketType]);
			popupView.setStrokeColor(ThemeResourceSets.actionBubbleStrokeColor[AppUtils.marketType]);

			if (setting.getBooleanExtra("price_alert_enabled", false)) {
				popupView.findViewById(R.id.button_add_price_alert).setVisibility(View.VISIBLE);
				popupView.findViewById(R.id.button_add_price_alert).setOnClickListener(this);
			} else {
				popupView.findViewById(R.id.button_add_price_alert).setVisibility(View.GONE);
			}

			// Even when the price alert button is shown, it only works when the setting
			// aa_device_id is not null.
			popupView.findViewById(R.id.button_add_price_alert).setEnabled(setting.getStringExtra("aa_device_id") != null);
			popupView.findViewById(R.id.button_add_portfolio).setOnClickListener(this);
			popupView.findViewById(R.id.button_add_note).setOnClickListener(this);
			actionPopup = PopupHelper.create(getActivity(), popupView);
			actionPopup.setOnDismissListener(() -> enableQuoteButton());
			actionPopup.showAsDropDown(view);
			break;

		case R.id.button_add_note:
			if (actionPopup != null) {
				actionPopup.dismiss();
			}

			if (stock != null) {
				Bundle bundle = new Bundle();
				bundle.putString("symbol", AppUtils.formatFixed(
						stock.getIntExtra("code", 0),5, false));
				bundle.putString("name",
						stock.getStringExtra("desp"));
				((MainActivity) getActivity()).openPageWithArgs(123, bundle);
			}
			break;

		case R.id.text_view_cny_label:
			final String code = (String) view.getTag();
			if (!TextUtils.isEmpty(code)) {
				// The label's tag holds a code with a market suffix; the suffix is removed and the
				// code is switched to as if typed.
				onSelected(StockCodes.removeMarketSuffix(code));
			}
			break;

		case R.id.button_add_price_alert:
			if (actionPopup != null) {
				actionPopup.dismiss();
			}

			// The first price alert shows a reminder; agreeing saves the choice and opens the
			// alert, so later taps go straight to the alert. Both paths use defaultStockCode.
			if (!setting.getBooleanExtra("price_alert_agree_reminder", false)) {
				progressDialog = AppUtils.createDialogWithNegative(getActivity(),
						getString(R.string.price_alert_reminder_message),
						getString(R.string.price_alert_reminder_agree),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								setting.putExtra(
										"price_alert_agree_reminder",
										true);
								PreferenceStore
										.savePriceAlertAcceptReminder(
												getActivity(), setting);
								((MainActivity) getActivity()).showPriceAlert(null, 0, null, true,
										"" + defaultStockCode, true);
							}
						}, getString(R.string.price_alert_reminder_disagree),
						null);
				progressDialog.show();
			} else {
				activity.showPriceAlert(null, 0, null, true, "" + defaultStockCode, true);
			}
			break;

		case R.id.button_add_portfolio:
			if (actionPopup != null) {
				actionPopup.dismiss();
			}
			activity.showPortfolioPopup();
			break;
		case R.id.button_popup_cancel:
			// The popup cancel and confirm buttons only close the dialog kept in progressDialog,
			// such as the info dialogs opened from web links.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			break;

		case R.id.button_popup_confirm:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			break;
		}
	}

	/**
	 * True when any part of the view is currently on screen, as reported by getLocalVisibleRect;
	 * the scroll listener uses it to decide which sections are visible.
	 */
	private boolean isViewVisibleInScroll(View view) {
		Rect scrollBounds = new Rect();
		scrollView.getHitRect(scrollBounds);
		if (view.getLocalVisibleRect(scrollBounds)) {
			return true;
		}
		return false;
	}

	@Override
	public void onResponse2(Response response) {
		// Status 13 shows a progress dialog and schedules one re-subscription after five seconds;
		// removing pending callbacks first keeps repeated answers from stacking several reloads.
		if (response.getIntExtra("status", 5) == 13) {
			reloadHandler.removeCallbacks(reloadRunnable);
			reloadHandler.postDelayed(reloadRunnable, 5000);
			((MainActivity) getActivity()).showProgressDialog();
			return;
		}

		Request currentRequest = (Request) response
				.getParcelableExtra("request");

		// A dividend request answered with status 6 sets the generic last-dividend header only for
		// market ids 0 and 4, then stops without the normal handling.
		if (currentRequest.getMainFlags() == 352
				&& (response.getIntExtra("status", 5) == 6)) {
			if (stock.getIntExtra("aa_market_id", 0) == 0
					|| stock.getIntExtra("aa_market_id", 0) == 4) {
				stock.putExtra("dividend_hisory_header", getString(R.string.quote_last_div));
				updateDividendHistory(stock);
			}
			return;
		}

		// Only answers with status 0, or any answer to request 9, go further; the update mode is
		// read again so a changed setting takes effect on the next answer.
		if (currentRequest.getMainFlags() == 300
				|| response.getIntExtra("status", 5) == 0) {
			realtimeUpdateMode = setting.getIntExtra("data_update_mode", 1) == 1;
			((MainActivity) getActivity()).dismissLoadingDialog();
			super.onResponse2(response);
			switch (currentRequest.getMainFlags()) {
			case 352:
				AppUtils.logMessage(logTag, "onResponse STOCK_DETAILS:");
				ArrayList<Stock> stockDetails = response
						.getParcelableArrayListExtra("body");
				// The dividend fields are copied from the first returned entry into the cached
				// stock rather than replacing it, so streamed price data in the cached object is
				// kept.
				if (stockDetails != null && stockDetails.size() > 0) {
					Stock stockList = stockDetails.get(0);
					stock.putExtra("dividend_hisory_header",
							stockList.getStringExtra("dividend_hisory_header"));
					stock.putParcelableArrayListExtra(
							"dividend_hisory",
							stockList
									.getParcelableArrayListExtra("dividend_hisory"));
					updateDividendHistory(stock);
				}
				break;
			case 300:
				// A failed or empty news answer clears the indicator; an answer for a code other
				// than defaultStockCode is ignored so an older query cannot label the new code.
				if (response.getIntExtra("status", 5) != 0
						|| response.getParcelableArrayListExtra("body").isEmpty()) {
					((MainActivity) getActivity()).updateFragmentText("");
					break;
				}
				News news = (News) response.getParcelableArrayListExtra("body").get(0);

				if (news.getIntExtra("stock_code", 0) == defaultStockCode) {
					int newsIndicator = news.getIntExtra("news_indicator", 0);
					((MainActivity) getActivity())
							.updateFragmentText(newsIndicator + "");
					if (stock != null) {
						stock.putExtra("dual_counter_symbol",
								news.getStringExtra("dual_counter_symbol"));
						cnyDivHistoryView.updateDualCounterLabel(stock);
					}
				}
				break;
			case 272:
				brokerInfoMap = (BrokerInfoMap) response
						.getParcelableExtra("body");
				((MainActivity) getActivity()).setBrokerInfo(brokerInfoMap);
				// Broker queues are only redrawn when names are in use; with numbers shown, the
				// new table changes nothing on screen.
				if (showBrokerDisplayName) {
					updateBrokerAskQueue(stock);
					updateBrokerBidQueue(stock);
				}
				break;
			case 16:
				Stock stockData = (Stock) response.getParcelableArrayListExtra("body").get(0);
				// A streaming_response of 3 stores the code as the chart's stock and, when it
				// answers a pending switch, decides whether to accept the new code.
				if (response.getIntExtra("streaming_response", -1) == 3) {
					ChartSetting chartSetting = ((MainActivity) getActivity()).getChartSetting();
					chartSetting.putExtra("stock_id", "" + stockData.getIntExtra("code", 1));
					PreferenceStore.saveStockIds(getActivity(), chartSetting);
					AppUtils.openStockById(getActivity(), stockData.getIntExtra("code", 1));

					// For example, with defaultStockCode 700, entering 5 sets stockCode to 5. An
					// answer for 5 with a blank description reverts stockCode to 700, subscribes
					// to 700, sends the stop requests for 5 and shows the incorrect-code dialog; a
					// non-blank one makes 5 the default.
					if ((stockCode != defaultStockCode) && stockData.getIntExtra("code", 0) == stockCode) {
						// an empty description means the entered code does not exist; fall back to the previous one
						if (stockData.getStringExtra("desp") == null
								|| stockData.getStringExtra("desp").trim().length() == 0) {
							int previousStockCode = stockCode;
							stockCode = defaultStockCode;
							Request request = getRequest(0);
							request.putExtra("code", defaultStockCode);
							((MainActivity) getActivity()).sendRequest(request, responseListener);
							request = getRequest(1);
							request.putExtra("code", defaultStockCode);
							((MainActivity) getActivity()).sendRequest(request, responseListener);
							request = getRequest(2);
							request.putExtra("code", defaultStockCode);
							((MainActivity) getActivity()).sendRequest(request, responseListener);
							request = getRequest(6);
							request.putExtra("code", previousStockCode);
							((MainActivity) getActivity()).sendRequest(request, responseListener);
							request = getRequest(7);
							request.putExtra("code", previousStockCode);
							((MainActivity) getActivity()).sendRequest(request, responseListener);
							request = getRequest(8);
							request.putExtra("code", previousStockCode);
							((MainActivity) getActivity()).sendRequest(request, responseListener);
							AppUtils.createSimpleDialog(getActivity(),
									getResources().getString(R.string.incorrect_code),
									getResources().getString(R.string.ok), null).show();
							break;
						}
						// Accepting the code arms the suspension check, saves the portfolio and
						// logs the viewed stock.
						suspenseAlertPending = true;
						defaultStockCode = stockCode;
						PortfolioManager.getInstance().containsStockId(defaultStockCode);
						PortfolioManager.getInstance().savePortfolio(getContext());
						StockLogSender.getInstance().insertStock(UBADatabase.getInstance(getActivity()), stockData);
					}
				} else {
					suspenseAlertPending = false;
				}
				// Data for any code other than the confirmed one is dropped here, including late
				// answers for a code just left.
				if (defaultStockCode != stockData.getIntExtra("code", 0)) {
					break;
				}

				// The cached stock is replaced before the feed-specific updates, so helpers that
				// take the field and those that take stockData see the same object.
				stock = stockData;
				switch (currentRequest.getIntExtra("feed_message", -1)) {
				case 1:
					switch (response.getIntExtra("streaming_response", -1)) {
					case 3:
						// Dividend details are fetched only when no list is held or the held list
						// belongs to another code; the header stays hidden until the answer
						// arrives.
						if (dividendHistoryList == null || dividendHistoryList.size() == 0 ||
								(dividendHistoryList.size() > 0
										&& dividendHistoryList.get(0).getIntExtra("code", 0) != defaultStockCode)) {
							cnyDivHistoryView.getDividendHeader().setVisibility(View.GONE);
							Request dividendRequest = getRequest(5);
							dividendRequest.putExtra("code", defaultStockCode);
							((MainActivity) getActivity()).sendRequest(dividendRequest, this);
						}

						// Resetting the load flags lets the scroll listener load the three web
						// pages for the new code.
						extraWebLoaded = false;
						subChartLoaded = false;
						subContentLoaded = false;

						Request newsRequest = getRequest(9);
						newsRequest.putExtra("code_list", new int[] { stockData.getIntExtra("code", 0) });
						((MainActivity) getActivity()).sendRequest(newsRequest, this);

						getRequest(0);

						// Ticker and broker rows are cleared before the new queues are drawn, so
						// the broker rows start empty and wait for the broker feed.
						clearTradeRecord();
						clearBrokerQueues();
						cnyDivHistoryView.updateDualCounterLabel(stock);
						updateStockFlags(stock);
						updatePriceInfo(stockData);
						updateAskQueue(stockData);
						updateBidQueue(stockData);
						updateTradeRecord(stockData);

						// The suspension dialog replaces any one already open and is shown once
						// per arming of the flag.
						if (suspenseAlertPending
								&& stockData.getBooleanExtra("suspense", false)) {
							suspenseAlertPending = false;
							if (suspenseDialog != null) {
								suspenseDialog.dismiss();
							}
							suspenseDialog = AppUtils
									.createSimpleDialog(getActivity(),
											getResources().getString(
													R.string.suspension),
											getResources().getString(
													R.string.ok), null);
							suspenseDialog.show();
						}
						break;
					case 4:
						// The new last price is compared to the number shown before
						// updatePriceInfo overwrites it. For example, 1,234.5 is read as 1234.5; a
						// new last of 1235 with colorSign 1 flashes green and hides red, and an
						// equal price flashes nothing.
						if (realtimeUpdateMode
								&& lastPriceView.getText().length() > 0) {
							float lastPrice = AppUtils.parseFloatSafe(lastPriceView
									.getText().toString().replaceAll(",", ""));
							if (stockData.getFloatExtra("last", 0) > lastPrice) {
								if (AppUtils.colorSign == 1) {
									showFlashView(lastDataFlashGreen);
									hideFlashView(lastDataFlashRed);
								} else {
									showFlashView(lastDataFlashRed);
									hideFlashView(lastDataFlashGreen);
								}
							} else if (stockData
									.getFloatExtra("last", 0) < lastPrice) {
								if (AppUtils.colorSign == 1) {
									showFlashView(lastDataFlashRed);
									hideFlashView(lastDataFlashGreen);
								} else {
									showFlashView(lastDataFlashGreen);
									hideFlashView(lastDataFlashRed);
								}
							}
						}

						updateStockFlags(stock);
						updatePriceInfo(stockData);
						break;
					case 5:
						if (realtimeUpdateMode
								&& askPriceView.getText().length() > 0) {
							float askPrice = AppUtils.parseFloatSafe(askPriceView
									.getText().toString().replaceAll(",", ""));
							if (stockData.getFloatExtra("ask", 0) > askPrice) {
								if (AppUtils.colorSign == 1) {
									showFlashView(askDataFlashGreen);
									hideFlashView(askDataFlashRed);
								} else {
									showFlashView(askDataFlashRed);
									hideFlashView(askDataFlashGreen);
								}
							} else if (stockData
									.getFloatExtra("ask", 0) < askPrice) {
								if (AppUtils.colorSign == 1) {
									showFlashView(askDataFlashRed);
									hideFlashView(askDataFlashGreen);
								} else {
									showFlashView(askDataFlashGreen);
									hideFlashView(askDataFlashRed);
								}
							}
						}
						// The ask text and queue are redrawn right after the comparison, so the
						// next update compares against this value.
						askPriceView.setText(Html.fromHtml(AppUtils
								.formatStockField(stockData,
										"ask", -1, false,
										AppConstants.defaultText)));
						updateAskQueue(stockData);
						break;
					case 6:
						if (realtimeUpdateMode
								&& bidPriceView.getText().length() > 0) {
							float bidPrice = AppUtils.parseFloatSafe(bidPriceView
									.getText().toString().replaceAll(",", ""));
							if (stockData.getFloatExtra("bid", 0) > bidPrice) {
								if (AppUtils.colorSign == 1) {
									showFlashView(bidDataFlashGreen);
									hideFlashView(bidDataFlashRed);
								} else {
									showFlashView(bidDataFlashRed);
									hideFlashView(bidDataFlashGreen);
								}
							} else if (stockData
									.getFloatExtra("bid", 0) < bidPrice) {
								if (AppUtils.colorSign == 1) {
									showFlashView(bidDataFlashRed);
									hideFlashView(bidDataFlashGreen);
								} else {
									showFlashView(bidDataFlashGreen);
									hideFlashView(bidDataFlashRed);
								}
							}
						}
						bidPriceView.setText(Html.fromHtml(AppUtils
								.formatStockField(stockData,
										"bid", -1, false,
										AppConstants.defaultText)));
						updateBidQueue(stockData);
						break;
					// Streaming responses 16 to 19 only change status flags, so only the
					// indicators are redrawn.
					case 16:
					case 17:
					case 18:
					case 19:
						updateStockFlags(stock);
						break;
					}
					break;
				case 2:
					// Broker feed responses 10, 11 and 12 refresh both sides, the bid side or the
					// ask side.
					switch (response.getIntExtra("streaming_response", -1)) {
					case 10:
						updateBrokerAskQueue(stockData);
						updateBrokerBidQueue(stockData);
						break;
					case 11:
						updateBrokerBidQueue(stockData);
						break;
					case 12:
						updateBrokerAskQueue(stockData);
						break;
					}
					break;
				case 3:
					updateTradeRecord(stockData);
					break;
				}

				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		final MainActivity activity = (MainActivity) this.getActivity();
		activity.dismissPendingFragment();
		TradingPlatform tradingPlatform = (TradingPlatform) activity.getTradingPlatforms().get(position);

		Bundle bundle = new Bundle();
		bundle.putString("message", tradingPlatform.getStringExtra("url"));
		bundle.putString("main_title", tradingPlatform.getStringExtra("name"));

		int language = activity.getSetting().getIntExtra("language", 0);
		activity.reportEvent(activity.getBaseUrl(activity.hasFullAccess(), language)
				+ "trade_" + tradingPlatform.getIntExtra("id", 0));
		activity.openPageWithArgs(57, bundle);
	}

	/**
	 * The code is captured when the call is made, so a later change to stockCode does not alter a
	 * request already scheduled.
	 */
	private void scheduleStockRequests(int stockCode) {
		mainHandler.postDelayed(() -> requestStockDetails(stockCode), 300);
	}

	private void requestStockDetails(int code) {
		// The delayed call may run after the fragment is detached, when getRequest and the
		// activity cast would fail, so it returns early then.
		if (getActivity() == null || !isAdded()) {
			return;
		}

		Request request2 = getRequest(0);
		request2.putExtra("code", code);
		((MainActivity) getActivity()).sendRequest(request2,
				responseListener);

		request2 = getRequest(1);
		request2.putExtra("code", code);
		((MainActivity) getActivity()).sendRequest(request2,
				responseListener);

		request2 = getRequest(2);
		request2.putExtra("code", code);
		((MainActivity) getActivity()).sendRequest(request2,
				responseListener);
	}

	/**
	 * Stopping first makes start replay the frame animation from its first frame; start alone does
	 * nothing while the animation is still running, so quick successive ticks would not flash
	 * again.
	 */
	private void showFlashView(View view) {
		view.setVisibility(View.VISIBLE);
		Drawable drawable = view.getBackground();
		if (drawable instanceof AnimationDrawable) {
			AnimationDrawable bgAnimDrawable = (AnimationDrawable) drawable;
			bgAnimDrawable.stop();
			bgAnimDrawable.start();
		}
	}

	private void hideFlashView(View view) {
		view.setVisibility(View.INVISIBLE);
	}

	private void openChart() {
		// Uses the same chart-key choice as the single-tap gesture, but reads the chart settings
		// from PreferenceStore instead of from MainActivity.
		if (stock == null) {
			return;
		}
		int code = stock.getIntExtra("code", 1);
		ChartSetting chartSetting = PreferenceStore.getChartSetting(getActivity());
		if (AppUtils.isInvalidVolume(code)) {
			chartSetting.putExtra("stock_id_sh", "" + code);
			PreferenceStore.saveStockIds(getActivity(), chartSetting);
			AppUtils.openStockById(getActivity(), code);
			((MainActivity) getActivity()).openPage(AppUtils
					.getChartTypeByFlag(setting, true));
		} else {
			chartSetting.putExtra("stock_id", "" + code);
			PreferenceStore.saveStockIds(getActivity(), chartSetting);
			AppUtils.openStockById(getActivity(), code);
			((MainActivity) getActivity()).openPage(AppUtils
					.getChartTypeByFlag(setting, false));
		}
	}

	private void updatePriceInfo(Stock stock) {
		if (stock == null) {
			return;
		}

		final MainActivity activity = (MainActivity) getActivity();
		// The top bar is bound in compact form when panel mode is on, and the floating symbol
		// copies the top bar's input text so both show the same symbol.
		topBar.bindHkStockDetail(stock, !hasPanelMode());
		floatingSymbolView.setText(topBar.getInput().getText());

		lastPriceView.setText(Html.fromHtml(AppUtils.formatStockField(stock,
				"last", -1, false, AppConstants.defaultText)));

		// A NaN change marks an unusable previous close. With an IPO offer price both texts show
		// the nan string; without one they show 0.000 and 0.00%, so the line reads 0.000 (0.00%).
		final boolean isPrevCloseInvalid = Float.isNaN(stock
				.getFloatExtra("change", 0F));
		final boolean isIpoCase = isPrevCloseInvalid
				&& stock.hasExtra("ipo_offer_price");
		String changeText = isPrevCloseInvalid ? (isIpoCase ? getString(R.string.nan) : "0.000")
				: AppUtils.formatStockFieldFull(stock, "change", -1, false, true,
				false, false, false, AppConstants.defaultText);
		String pctChangeText = isPrevCloseInvalid ? (isIpoCase ? getString(R.string.nan) : "0.00%")
				: AppUtils.formatStockFieldFull(stock, "pct_change", 3, false,
				true,
				false, false, true, AppConstants.defaultText);
		String riseDrop = String.format("%s (%s)", changeText, pctChangeText);
		riseDropView.setText(riseDrop);
		// Fitting is posted because the view has no width until layout. By then the fragment may
		// be detached, which is why isAdded() and isRemoving() are checked.
		riseDropView.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (isAdded() && !isRemoving()) {
						AppUtils.fitTextSize(riseDropView, getResources().getDimensionPixelSize(R.dimen.teletext_change_text_size));
					}
				} catch (Exception e) {
					AppUtils.logException(e);
				}
			}
		});
		bidPriceView.setText(Html.fromHtml(AppUtils.formatStockField(stock,
				"bid", -1, false, AppConstants.defaultText)));
		askPriceView.setText(Html.fromHtml(AppUtils.formatStockField(stock,
				"ask", -1, false, AppConstants.defaultText)));

		updateChangeColor(stock);
		// Only quote types 1, 3, 10 and 12 fill the seven rows; for other types the rows keep
		// whatever was drawn before.
		int type = stock.getIntExtra("quote_type", 1);
		if (type == 1
				|| type == 3
				|| type == 10
				|| type == 12) {
			quoteItems[0].setTextLeft(getString(R.string.quote_high));
			quoteItems[0].setTextRight(AppUtils.formatStockField(stock,
					"high", -1, false, AppConstants.defaultText));
			quoteItems[1].setTextLeft(getString(R.string.quote_low));
			quoteItems[1].setTextRight(AppUtils.formatStockField(stock,
					"low", -1, false, AppConstants.defaultText));
			quoteItems[2].setTextLeft(getString(R.string.open));
			quoteItems[2].setTextRight(AppUtils.formatStockField(stock,
					"open", -1, false, AppConstants.defaultText));
			quoteItems[3].setTextLeft(getString(R.string.pre_cls));
			// With an IPO offer price, the previous-close row shows the listing price instead, or
			// the nan string when that price is exactly zero.
			if (stock.hasExtra("ipo_offer_price")) {
				quoteItems[3].setTextLeft(R.string.quote_ipo_listing_price);
				float price = stock.getFloatExtra("ipo_offer_price", 0F);
				quoteItems[3].setTextRight(Float.compare(price, 0F) == 0 ?
						getString(R.string.nan) : AppUtils.formatWithDigits(price, 1, true, -1));
			} else {
				quoteItems[3].setTextLeft(R.string.pre_cls);
				quoteItems[3].setTextRight(AppUtils.formatStockField(stock,
						"prev_close", -1, false,
						AppConstants.defaultText));
			}
			quoteItems[4].setTextLeft(getString(R.string.quote_avg_price));
			quoteItems[4].setTextRight(AppUtils.formatStockField(stock,
					"avg_price", -1, false,
					AppConstants.defaultText));
			quoteItems[5].setTextLeft(getString(R.string.vol));
			quoteItems[5]
					.setTextRight(AppUtils.formatLargeNumber(stock.getLongExtra(
							"volume", 0), true, 2, getActivity()));
			quoteItems[6].setTextLeft(getString(R.string.turn));
			quoteItems[6].setTextRight(AppUtils.formatLargeNumber(stock.getLongExtra(
					"turnover", 0), true, 2, getActivity()));
		}
	}

	/**
	 * Colours the last price and change by the sign of change, and picks the arrow by sign and
	 * colour convention: with colorSign 1 a rise shows the green up arrow and a fall the red down
	 * arrow, and the other convention swaps the colours.
	 */
	private void updateChangeColor(Stock stock) {

		if (stock == null) {
			return;
		}
		AppUtils.setChangeColor(getResources(), lastPriceView,
				stock.getFloatExtra("change", 0));
		AppUtils.setChangeColor(getResources(), riseDropView,
				stock.getFloatExtra("change", 0));

		if (stock.getFloatExtra("change", 0) > 0) {
			if (AppUtils.colorSign == 1) {
				priceArrow.setImageResource(ThemeResourceSets.arrowUpGreen[AppUtils.marketType]);
			} else {
				priceArrow.setImageResource(ThemeResourceSets.arrowUpRed[AppUtils.marketType]);
			}
		} else if (stock.getFloatExtra("change", 0) < 0) {
			if (AppUtils.colorSign == 1) {
				priceArrow.setImageResource(ThemeResourceSets.arrowDownRed[AppUtils.marketType]);
			} else {
				priceArrow.setImageResource(ThemeResourceSets.arrowDownGreen[AppUtils.marketType]);
			}
		} else {
			// Zero change removes the arrow and sets both texts to the normal colour for the
			// market type.
			priceArrow.setImageDrawable(null);
			lastPriceView.setTextColor(getResources().getColor(ThemeResourceSets.textColorNormal[AppUtils.marketType]));
			riseDropView.setTextColor(getResources().getColor(ThemeResourceSets.textColorNormal[AppUtils.marketType]));
		}
	}

	private void scrollToTopSmooth() {
		scrollView.smoothScrollTo(0, 0);
	}

	private void enableQuoteButton() {
		// The 100 ms delay keeps the add button disabled until after the dismissing tap has been
		// handled.
		topBar.getButtonAddPanel().postDelayed(() -> enableTradeButton(), 100);
	}

	private void enableTradeButton() {
		topBar.getButtonAddPanel().setEnabled(true);
	}

	private void updateTradeNowLabel() {
		// With no saved Hong Kong broker, the label offers third-party trading with start and end
		// icons. A saved broker code shows the default trade text with that platform's logo at the
		// start; a code not listed keeps the icons it had before.
		String platform = BrokerPrefs.getHkBroker(getActivity());
		if (platform == null) {
			tradeNowText.setText(R.string.trading_third_party);
			tradeNowText.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.tradeThirdPartyIcon[AppUtils.marketType], 0,
					ThemeResourceSets.tradeThirdPartyEndIcon[AppUtils.marketType], 0);
		} else {
			tradeNowText.setText(R.string.quote_trade_default);
			switch (platform) {
				case "AATG":
					tradeNowText.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.platformLogo6[AppUtils.marketType], 0, 0, 0);
					break;
				case "BCHK":
					tradeNowText.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.platformLogo2[AppUtils.marketType], 0, 0, 0);
					break;
				case "BOCM":
					tradeNowText.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.platformLogo4[AppUtils.marketType], 0, 0, 0);
					break;
				case "CBHK":
					tradeNowText.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.platformLogo1[AppUtils.marketType], 0, 0, 0);
					break;
				case "KGCL":
					tradeNowText.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.platformLogo5[AppUtils.marketType], 0, 0, 0);
					break;
				case "USSL":
					tradeNowText.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.platformLogo3[AppUtils.marketType], 0, 0, 0);
					break;
				case "MIVONIX":
					tradeNowText.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.platformLogo7[AppUtils.marketType], 0, 0, 0);
					break;
			}
		}
	}
}
