/*
 * Adapts a two-page ViewPager for one security's quote. Page 0 is an 11-row list of figures; page
 * 1 holds the bid and ask queues, a trade ticker and four summary rows. instantiateItem inflates
 * each page and caches its child views in fields, and the fill methods later write into those
 * cached views, so they only take effect once the matching page exists. onResponse routes streamed
 * updates by request id, feed and streaming-response code to the fill methods, and keeps the last
 * rendered stock so a later request or the depth toggle can redraw it. Users at access level 2 or
 * below see fixed literal rows on page 1, which the streamed fill methods leave untouched.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.android.dm.model.User;
import com.valletro.dzh.R;
import com.valletro.mwinner.Res;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.fragment.TeletextBidAskFragment;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.AskQueueView;
import com.valletro.mwinner.view.BidQueueView;
import com.valletro.mwinner.view.QuoteItemView;
import com.valletro.mwinner.view.TradeItemView;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TeletextBidAskPageAdapter extends PagerAdapter implements OnResponseListener, View.OnClickListener {

	private final String TAG = getClass().getSimpleName();

	// ========== quote item index ========== //
	private static final int STOCK_IEP_IEV = 0;
	private static final int STOCK_EPS = 1;
	private static final int STOCK_PE_PB = 2;
	private static final int STOCK_YIELD = 3;
	private static final int STOCK_DIV_PAY = 4;
	private static final int STOCK_DIVIDEND = 5;
	private static final int STOCK_MKT_CAP = 6;
	private static final int STOCK_LOT = 7;
	private static final int STOCK_BID_ASK_SPR = 8;
	private static final int STOCK_52W = 9;
	private static final int STOCK_SHARES_ISSUED = 10;

	/**
	 * Each index group names row positions for one quote type, and the groups overlap, so one row
	 * view shows different figures by type. Position 1, for example, is EPS under STOCK, the
	 * underlying under WARRANTS and CBBCS, and NAV under ETFS. That is why fillSingleQuote resets
	 * the shared rows before writing.
	 */
	private static final int WARRANTS_STRIKE = 0;
	private static final int WARRANTS_UNDERLYING = 1;
	private static final int WARRANTS_EFF_GEARING = 2;
	private static final int WARRANTS_GEARING = 3;
	private static final int WARRANTS_PRE = 4;
	private static final int WARRANTS_IMP_VOL = 5;
	private static final int WARRANTS_DELTA = 6;
	private static final int WARRANTS_MONEYNESS = 7;
	private static final int WARRANTS_REMAIN_LOT = 8;
	private static final int WARRANTS_LAST_TRADE = 9;
	private static final int WARRANTS_BID_ASK_SPR = 10;

	private static final int CBBCS_STRIKE = 0;
	private static final int CBBCS_UNDERLYING = 1;
	private static final int CBBCS_GEARING = 2;
	private static final int CBBCS_PRE = 3;
	private static final int CBBCS_CALL_PRICE = 4;
	private static final int CBBCS_SPOT_VS_CALL = 5;
	private static final int CBBCS_MONEYNESS = 6;
	private static final int CBBCS_CONV_RATIO = 7;
	private static final int CBBCS_REMAIN_LOT = 8;
	private static final int CBBCS_LAST_TRADE = 9;
	private static final int CBBCS_BID_ASK_SPR = 10;

	private static final int ETFS_PRE = 0;
	private static final int ETFS_NAV = 1;
	private static final int ETFS_NAV_AT = 2;
	private static final int ETFS_YIELD = 3;
	private static final int ETFS_EXP_R_PCT = 4;
	private static final int ETFS_MKT_CAP = 5;
	private static final int ETFS_LOT = 6;
	private static final int ETFS_BID_ASK_SPR = 7;
	private static final int ETFS_DIVIDEND = 8;
	private static final int ETFS_52W = 9;
	private static final int ETFS_SHARES_ISSUED = 10;

	/**
	 * These groups index the four rows of mBidAskQuoteItemView on page 1, again shared across
	 * quote types: position 1 is yield for stocks, moneyness for warrants and CBBCS, and lot for
	 * ETFs.
	 */
	private static final int STOCK_BID_ASK_PE = 0;
	private static final int STOCK_BID_ASK_YIELD = 1;
	private static final int STOCK_BID_ASK_LOT = 2;
	private static final int STOCK_BID_ASK_52W = 3;
	private static final int WARRANTS_BID_ASK_PRE = 0;
	private static final int WARRANTS_BID_ASK_MONEYNESS = 1;
	private static final int WARRANTS_BID_ASK_REMAIN_LOT = 2;
	private static final int WARRANTS_BID_ASK_BID_ASK_SPR = 3;
	private static final int CBBCS_BID_ASK_PRE = 0;
	private static final int CBBCS_BID_ASK_MONEYNESS = 1;
	private static final int CBBCS_BID_ASK_REMAIN_LOT = 2;
	private static final int CBBCS_BID_ASK_BID_ASK_SPR = 3;
	private static final int ETFS_BID_ASK_PRE = 0;
	private static final int ETFS_BID_ASK_LOT = 1;
	private static final int ETFS_BID_ASK_BID_ASK_SPR = 2;
	private static final int ETFS_BID_ASK_52W = 3;

	/**
	 * Used as a pair to rewrite a last-trade string from day/month/year order to year/month/day
	 * order; the slashes stay and only the field order changes.
	 */
	private static final SimpleDateFormat WARRANT_LAST_TRADE_FORMAT_FROM = new SimpleDateFormat("dd/MM/yyyy");
	private static final SimpleDateFormat WARRANT_LAST_TRADE_FORMAT_TO = new SimpleDateFormat("yyyy/MM/dd");

	/**
	 * Last stock rendered by fillSingleQuote. Request 232 in onResponse and the depth toggle in
	 * onClick redraw from it. It stays null until a stock arrives while page 0 exists.
	 */
	private Stock mStock;
	
	/**
	 * Held weakly so the adapter does not keep the context alive. instantiateItem uses the
	 * container's context instead, while fillSingleQuote reads this one for resources and strings.
	 */
	private WeakReference<Context> mContext;
	private User mUser;
	/**
	 * Layouts in page order; getCount returns this length, so adding an entry also needs a
	 * matching case in instantiateItem.
	 */
	private final int[] mResId = {R.layout.pager_teletext_quote, R.layout.pager_teletext_bid_ask};
	
	/**
	 * Handed to the bid queue and ticker views when page 1 is built; the ask queue view is given
	 * no listener.
	 */
	private BidQueueView.BidQueueViewEventListener mBidAskQueueViewEventListener;
	private TradeItemView.TradeItemViewEventListener mTradeItemViewEventListener;

	private BidQueueView mBidItemView;
	private AskQueueView mAskItemView;	
	private TradeItemView mTradeItemView;
	
	/**
	 * Sized to the row counts bound in instantiateItem, 11 for page 0 and 4 for page 1; entries
	 * stay null until their page is inflated.
	 */
	private QuoteItemView[] mSingleQuoteItemView = new QuoteItemView[11];
	private QuoteItemView[] mBidAskQuoteItemView = new QuoteItemView[4];
	
	private TeletextBidAskFragment mTeletextBidAskFragment;
	private ImageButton mButtonTenDepthBidAsk;
	/**
	 * When true, queue and ticker fills ask their views to flash changed rows; when false they
	 * only replace text.
	 */
	private boolean mIsDataFlash = true;
	
	private View.OnClickListener mUpgradeOnClickListener;

	/**
	 * Read for the teletext_fade_out flag and written back when instantiateItem clears that flag.
	 */
	private Setting mSetting;

	/**
	 * Constructor
	 * @param context
	 */
	public TeletextBidAskPageAdapter(Context context, BidQueueView.BidQueueViewEventListener bidAskQueueViewEventListener, TradeItemView.TradeItemViewEventListener tradeItemViewEventListener, Setting setting, User user, TeletextBidAskFragment teletextBidAskFragment) {
		// Only stores collaborators; no view exists yet, so the view fields stay null until
		// instantiateItem runs.
		mContext = new WeakReference<Context>(context);
		mBidAskQueueViewEventListener = bidAskQueueViewEventListener;
		mTradeItemViewEventListener = tradeItemViewEventListener;
		mTeletextBidAskFragment = teletextBidAskFragment;
		mSetting = setting;
		mUser = user;
	}
	
	/**
	 * Inflates the layout for position from mResId and binds that page's views into fields,
	 * replacing any from an earlier build, since getItemPosition forces rebuilds. Page 0 gets 11
	 * themed quote rows; page 1 gets the queues, ticker, summary rows, depth button and upgrade
	 * button. The root view is added to the container and returned as the page key that
	 * isViewFromObject compares against.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Context context = container.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(mResId[position], container, false);
		switch (position) {
		case 0:
			final int[] id = {R.id.quote_item_1, R.id.quote_item_2, R.id.quote_item_3, R.id.quote_item_4,
					R.id.quote_item_5, R.id.quote_item_6, R.id.quote_item_7, R.id.quote_item_8, R.id.quote_item_9,
					R.id.quote_item_10, R.id.quote_item_11};
			for (int i = 0; i < id.length; i++) {
				mSingleQuoteItemView[i] = (QuoteItemView) view.findViewById(id[i]);
				if (mSingleQuoteItemView[i] != null) {
					// Util.THEME selects the colour for the current theme from the Res arrays; the
					// null check lets a layout carry fewer rows than the id list.
					mSingleQuoteItemView[i].setTextColorLeft(context.getResources().getColor(Res.COLOR_GRAY_DATA[Util.THEME]));
					mSingleQuoteItemView[i].setTextColorRight(context.getResources().getColor(Res.COLOR_BLACK_TO_ORANGE[Util.THEME]));
				}
			}
			break;
		case 1:
			mBidItemView = (BidQueueView) view.findViewById(R.id.quote_item_bid);
			mBidItemView.setBidQueueViewEventListener(mBidAskQueueViewEventListener);
			mAskItemView = (AskQueueView) view.findViewById(R.id.quote_item_ask);
			mTradeItemView = (TradeItemView) view.findViewById(R.id.quote_item_record);
			mTradeItemView.setTradeItemViewEventListener(mTradeItemViewEventListener);
			// Page 1 reuses the first four row ids inside its own layout, so these are separate
			// views from page 0's rows with the same ids.
			final int[] id1 = {R.id.quote_item_1, R.id.quote_item_2, R.id.quote_item_3, R.id.quote_item_4};
			for (int i = 0; i < id1.length; i++) {
				mBidAskQuoteItemView[i] = (QuoteItemView) view.findViewById(id1[i]);
				if (mBidAskQuoteItemView[i] != null) {
					mBidAskQuoteItemView[i].setTextColorLeft(context.getResources().getColor(Res.COLOR_GRAY_DATA[Util.THEME]));
					mBidAskQuoteItemView[i].setTextColorRight(context.getResources().getColor(Res.COLOR_BLACK_TO_ORANGE[Util.THEME]));
				}
			}

			mButtonTenDepthBidAsk = (ImageButton) view.findViewById(R.id.button_ten_depth_bid_ask);
			mButtonTenDepthBidAsk.setOnClickListener(this);
			// The ten-depth button is shown only for a non-null user whose ten_depth extra is
			// true.
			mButtonTenDepthBidAsk.setVisibility(mUser != null && mUser.getBooleanExtra("ten_depth", false) ? View.VISIBLE : View.GONE);
			
			// With the fade-out setting on, the bid and ask labels run a 2000 ms fade sharing one
			// Animation instance; otherwise they are hidden at once.
			if (mSetting.getBooleanExtra("teletext_fade_out", false)) {
				Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.alpha_100_to_0);
				fadeOut.setDuration(2000);
				
				TextView textViewBid = (TextView)view.findViewById(R.id.text_view_bid_text);
				textViewBid.startAnimation(fadeOut);
				TextView textViewAsk = (TextView)view.findViewById(R.id.text_view_ask_text);
				textViewAsk.startAnimation(fadeOut);
			} else {
				TextView textViewBid = (TextView)view.findViewById(R.id.text_view_bid_text);
				TextView textViewAsk = (TextView)view.findViewById(R.id.text_view_ask_text);
				textViewBid.setVisibility(View.GONE);
				textViewAsk.setVisibility(View.GONE);
			}
			// The flag is cleared after either branch, so only the first page-1 build after the
			// setting is turned on shows the fade; later rebuilds hide the labels immediately.
			mSetting.putExtra("teletext_fade_out", false);
			
			// At access level 2 or below, the low-level overlay is shown and fixed literal rows
			// are written. fillBidQueue, fillAskQueue, fillTransactionQueue and the summary part
			// of fillSingleQuote all require a level above 2, so streamed data never overwrites
			// these rows.
			if (mUser.getIntExtra("access_level", 0) <= 2) {
				view.findViewById(R.id.layout_low_level_user).setVisibility(View.VISIBLE);
				
				mBidItemView.setText(0, new String[]{"5K", "2"});
				mBidItemView.setText(1, new String[]{"18K", "2"});
				mBidItemView.setText(2, new String[]{"13K", "4"});
				mBidItemView.setText(3, new String[]{"34K", "7"});
				mBidItemView.setText(4, new String[]{"70K", "11"});

				mAskItemView.setText(0, new String[]{"1K", "1"});
				mAskItemView.setText(1, new String[]{"27K", "7"});
				mAskItemView.setText(2, new String[]{"69K", "8"});
				mAskItemView.setText(3, new String[]{"97K", "9"});
				mAskItemView.setText(4, new String[]{"144K", "13"});

				mTradeItemView.setText(0, new String[]{"1559", "1000", "112.10", "A"});
				mTradeItemView.setText(1, new String[]{"1559", "3000", "112.15", "B"});
				mTradeItemView.setText(2, new String[]{"1559", "2000", "112.20", "B"});
				mTradeItemView.setText(3, new String[]{"1559", "7000", "112.20", "A"});

				mBidAskQuoteItemView[STOCK_BID_ASK_PE].setTextLeft(R.string.teletext_quote_pe);
				mBidAskQuoteItemView[STOCK_BID_ASK_PE].setTextRight("8.080");
				mBidAskQuoteItemView[STOCK_BID_ASK_YIELD].setTextLeft(R.string.teletext_quote_yield);
				mBidAskQuoteItemView[STOCK_BID_ASK_YIELD].setTextRight("2.820%");
				mBidAskQuoteItemView[STOCK_BID_ASK_LOT].setTextLeft(R.string.teletext_quote_lot);
				mBidAskQuoteItemView[STOCK_BID_ASK_LOT].setTextRight("1000");
				mBidAskQuoteItemView[STOCK_BID_ASK_52W].setTextLeft(R.string.teletext_quote_52w);
				mBidAskQuoteItemView[STOCK_BID_ASK_52W].setTextRight("86.000-132.70");
			} else {
				view.findViewById(R.id.layout_low_level_user).setVisibility(View.GONE);
			}
			// The upgrade button is wired in both access branches and reaches
			// mUpgradeOnClickListener through onClick.
			view.findViewById(R.id.button_upgrade_user).setOnClickListener(this);
            break;
		}
		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public int getCount() {
		return mResId.length;
	}

	/**
	 * A page's key object is its own root view, as returned by instantiateItem.
	 */
	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	/**
	 * Removes the root view; the cached view fields keep pointing at it until instantiateItem runs
	 * again for that position.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * POSITION_NONE makes the ViewPager treat every page as stale on notifyDataSetChanged. It then
	 * destroys and reinflates the pages, which runs instantiateItem again and rebinds the view
	 * fields.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Handles only responses whose status is 0; a missing status defaults to 5 and is ignored. For
	 * request id 16 it takes the body's first stock and dispatches on the request's feed_message
	 * and the response's streaming_response. Request id 232 redraws the stored stock.
	 */
	@Override
	public void onResponse(Response response) {
		if (response.getIntExtra("status", 5) == 0) {
			Request request = (Request) response.getParcelableExtra("request");
			switch (request.getRequestId()) {
			case 16:
				int feedId = request.getIntExtra("feed_message", -1);
				// The body list must hold at least one element; only the first is read.
				final Stock stock = (Stock) response.getParcelableArrayListExtra("body").get(0);

				switch (feedId) {
				case 1:
					// Code 3 blanks the ticker first, then writes the quote rows and both queues.
					// Codes 4, 5 and 6 each refresh one part, and any other code is dropped.
					final int streamingResponse = response.getIntExtra("streaming_response", -1);
					switch (streamingResponse) {
					case 3:
						clearTransactionQueue();
						fillSingleQuote(stock);
						fillBidQueue(stock);
						fillAskQueue(stock);
						break;
					case 4:
						fillSingleQuote(stock);
						break;
					case 5:
						fillAskQueue(stock);
						break;
					case 6:
						fillBidQueue(stock);
						break;
					}
					break;
				case 3:
					// Feed 3 only updates the ticker: streaming codes 13 and 14 both rewrite the
					// trade rows.
					switch (response.getIntExtra("streaming_response", -1)) {
					case 13:
					case 14:
						fillTransactionQueue(stock);
						break;
					}
					break;
				}
				break;
			case 232:
				// fillSingleQuote returns early on null, so this does nothing before a first stock
				// has been rendered.
				fillSingleQuote(mStock);
				break;
			}
		}
	}
	
	/**
	 * Reports ready once either page has bound its first views; the request argument is not
	 * consulted.
	 */
	@Override
	public boolean isReady(Request request) {
		return mSingleQuoteItemView[0] != null || mBidItemView != null;
	}
	
	/**
	 * clear all view in transaction queue
	 */
	public void clearTransactionQueue() {
		// Writes five empty cells per row over getMaxLine rows, the same column count
		// fillTransactionQueue writes. mTradeItemView must already be bound by page 1.
		final int maxLine = mTradeItemView.getMaxLine();
		for (int i = 0; i < maxLine; i++) {
			mTradeItemView.setText(i, new String[] {"", "", "", "", ""});
		}
	}
	
	/**
	 * Renders the page-0 rows for the stock's quote_type (default 1) and, above access level 2,
	 * the page-1 summary rows; it runs only once page 0 is bound. Types 1, 3, 12 and 10 use the
	 * STOCK, WARRANTS, ETFS and CBBCS index groups. Any other type changes nothing after the reset
	 * below, though the stock is still stored.
	 */
	public void fillSingleQuote(Stock stock) {
		if (stock != null && mSingleQuoteItemView[0] != null) {
			// Rows are shared across types, so the rows another type may have recoloured are first
			// reset to the default colour: page-0 positions 1, 6 and 7 and page-1 position 1. For
			// example, position 7 is a green or red warrant moneyness row but the plain lot row
			// for a stock.
			mSingleQuoteItemView[CBBCS_CONV_RATIO].setTextColorRight(mContext.get().getResources().getColor(Res.COLOR_BLACK_TO_ORANGE[Util.THEME]));
			mBidAskQuoteItemView[CBBCS_BID_ASK_MONEYNESS].setTextColorRight(mContext.get().getResources().getColor(Res.COLOR_BLACK_TO_ORANGE[Util.THEME]));
			mSingleQuoteItemView[CBBCS_MONEYNESS].setTextColorRight(mContext.get().getResources().getColor(Res.COLOR_BLACK_TO_ORANGE[Util.THEME]));
			mBidAskQuoteItemView[WARRANTS_BID_ASK_MONEYNESS].setTextColorRight(mContext.get().getResources().getColor(Res.COLOR_BLACK_TO_ORANGE[Util.THEME]));
			mSingleQuoteItemView[WARRANTS_UNDERLYING].setTextColorRight(mContext.get().getResources().getColor(Res.COLOR_BLACK_TO_ORANGE[Util.THEME]));
			mSingleQuoteItemView[CBBCS_UNDERLYING].setTextColorRight(mContext.get().getResources().getColor(Res.COLOR_BLACK_TO_ORANGE[Util.THEME]));
			// Clearing position 1's listener means the underlying row becomes clickable only when
			// this stock sets it again with a non-zero underlying symbol.
			mSingleQuoteItemView[WARRANTS_UNDERLYING].setOnClickListener(null);
			mSingleQuoteItemView[WARRANTS_UNDERLYING].setOnClickListener(null);
			
			mStock = stock;
			switch (stock.getIntExtra("quote_type", 1)) {
			case 1:
				mSingleQuoteItemView[STOCK_IEP_IEV].setTextLeft(R.string.teletext_quote_iep_iev);
				mSingleQuoteItemView[STOCK_IEP_IEV].setTextRight(Util.format(stock.getFloatExtra("iep", 0), 1, true, -1) + "/" + Util.format(stock.getFloatExtra("iev", 0), 1, true, -1));
				mSingleQuoteItemView[STOCK_EPS].setTextLeft(R.string.teletext_quote_eps);
				mSingleQuoteItemView[STOCK_EPS].setTextRight(Util.format(stock.getFloatExtra("eps", 0), 1, true, -1));
				mSingleQuoteItemView[STOCK_PE_PB].setTextLeft(R.string.teletext_quote_pe);
				mSingleQuoteItemView[STOCK_PE_PB].setTextRight(Util.format(stock.getFloatExtra("pe", 0), 1, true, -1, true, 0.0, 0.0, ""));
				mSingleQuoteItemView[STOCK_YIELD].setTextLeft(R.string.teletext_quote_yield);
				// A zero yield leaves the row blank instead of showing a percentage; the dividend
				// payout row below follows the same rule.
				if (stock.getFloatExtra("yield", 0) != 0) {
					mSingleQuoteItemView[STOCK_YIELD].setTextRight(Util.format(stock.getFloatExtra("yield", 0), 1, true, -1) + "%");
				} else {
					mSingleQuoteItemView[STOCK_YIELD].setTextRight("");
				}
				mSingleQuoteItemView[STOCK_DIV_PAY].setTextLeft(R.string.teletext_quote_div_pay);
				if (stock.getFloatExtra("div_payout", 0) != 0) {
					mSingleQuoteItemView[STOCK_DIV_PAY].setTextRight(Util.format(stock.getFloatExtra("div_payout", 0), 1, true, -1) + "%");
				} else {
					mSingleQuoteItemView[STOCK_DIV_PAY].setTextRight("");
				}
				mSingleQuoteItemView[STOCK_DIVIDEND].setTextLeft(R.string.teletext_quote_dividend);
				mSingleQuoteItemView[STOCK_DIVIDEND].setTextRight(Util.format(stock.getFloatExtra("dividend", 0), 1, true, -1));
				mSingleQuoteItemView[STOCK_MKT_CAP].setTextLeft(R.string.teletext_quote_mkt_cap);
				mSingleQuoteItemView[STOCK_MKT_CAP].setTextRight(Util.format(stock.getLongExtra("market_cap", 0), true, 2, mContext.get()));
				mSingleQuoteItemView[STOCK_LOT].setTextLeft(R.string.teletext_quote_lot);
				mSingleQuoteItemView[STOCK_LOT].setTextRight(Util.format(stock.getLongExtra("lot_size", 0), 1, true, 0));
				mSingleQuoteItemView[STOCK_BID_ASK_SPR].setTextLeft(R.string.teletext_quote_bid_ask_spr);
				mSingleQuoteItemView[STOCK_BID_ASK_SPR].setTextRight(Util.format(stock.getFloatExtra("bid_spread", 0), 1, true, -1) + "/" + Util.format(stock.getFloatExtra("ask_spread", 0), 1, true, -1));
				mSingleQuoteItemView[STOCK_52W].setTextLeft(R.string.teletext_quote_52w);
				mSingleQuoteItemView[STOCK_52W].setTextRight(Util.format(stock.getFloatExtra("52_week_low", 0), 1, true, -1) + "-" + Util.format(stock.getFloatExtra("52_week_high", 0), 1, true, -1));
				mSingleQuoteItemView[STOCK_SHARES_ISSUED].setTextLeft(R.string.teletext_quote_shares_issued);
				mSingleQuoteItemView[STOCK_SHARES_ISSUED].setTextRight(Util.format(stock.getFloatExtra("shares_issued", 0), false, 2, mContext.get()));
				// Page-1 summary rows follow the stream only above access level 2; at or below it
				// they keep the fixed text from instantiateItem.
				if (mUser.getIntExtra("access_level", 0) > 2) {
					mBidAskQuoteItemView[STOCK_BID_ASK_PE].setTextLeft(R.string.teletext_quote_pe);
					mBidAskQuoteItemView[STOCK_BID_ASK_PE].setTextRight(Util.format(stock.getFloatExtra("pe", 0), 1, true, -1, true, 0.0, 0.0, ""));
					mBidAskQuoteItemView[STOCK_BID_ASK_YIELD].setTextLeft(R.string.teletext_quote_yield);
					if (stock.getFloatExtra("yield", 0) != 0) {
						mBidAskQuoteItemView[STOCK_BID_ASK_YIELD].setTextRight(Util.format(stock.getFloatExtra("yield", 0), 1, true, -1) + "%");
					} else {
						mBidAskQuoteItemView[STOCK_BID_ASK_YIELD].setTextRight("");
					}
					mBidAskQuoteItemView[STOCK_BID_ASK_LOT].setTextLeft(R.string.teletext_quote_lot);
					mBidAskQuoteItemView[STOCK_BID_ASK_LOT].setTextRight(Util.format(stock.getLongExtra("lot_size", 0), 1, true, 0));
					mBidAskQuoteItemView[STOCK_BID_ASK_52W].setTextLeft(R.string.teletext_quote_52w);
					mBidAskQuoteItemView[STOCK_BID_ASK_52W].setTextRight(Util.format(stock.getFloatExtra("52_week_low", 0), 1, true, -1) + "-" + Util.format(stock.getFloatExtra("52_week_high", 0), 1, true, -1));					
				}
				break;
			case 3:
				mSingleQuoteItemView[WARRANTS_STRIKE].setTextLeft(R.string.teletext_quote_strike);
				mSingleQuoteItemView[WARRANTS_STRIKE].setTextRight(Util.format(stock.getFloatExtra("strike", 0), 1, true, -1));
				mSingleQuoteItemView[WARRANTS_UNDERLYING].setTextLeft(R.string.teletext_quote_underlying);
				// A non-zero underlying_symbol is shown through Util.format and makes the row
				// clickable, and onClick parses that text back into an int. Zero falls back to the
				// underlying_index text, which is not made clickable but still gets the blue
				// colour.
				final int underlyingStock = stock.getIntExtra("underlying_symbol", 0);
				if (underlyingStock != 0) {
					mSingleQuoteItemView[WARRANTS_UNDERLYING].setTextRight(Util.format(underlyingStock, 5, false));
					mSingleQuoteItemView[WARRANTS_UNDERLYING].setOnClickListener(this);
				} else {
					mSingleQuoteItemView[WARRANTS_UNDERLYING].setTextRight(stock.getStringExtra("underlying_index"));
				}
				mSingleQuoteItemView[WARRANTS_UNDERLYING].setTextColorRight(mContext.get().getResources().getColor(Res.COLOR_BLUE_CLICKABLE[Util.THEME]));
				mSingleQuoteItemView[WARRANTS_EFF_GEARING].setTextLeft(R.string.teletext_quote_eff_gearing);
				mSingleQuoteItemView[WARRANTS_EFF_GEARING].setTextRight(Util.format(stock.getFloatExtra("eff_gearing", 0), 1, true, -1));
				mSingleQuoteItemView[WARRANTS_GEARING].setTextLeft(R.string.teletext_quote_gearing);
				mSingleQuoteItemView[WARRANTS_GEARING].setTextRight(Util.format(stock.getFloatExtra("gearing", 0), 1, true, -1));
				mSingleQuoteItemView[WARRANTS_PRE].setTextLeft(R.string.teletext_quote_pre);
				mSingleQuoteItemView[WARRANTS_PRE].setTextRight(Util.format(stock.getFloatExtra("premium_pct", 0), 1, true, -1) + "%");
				mSingleQuoteItemView[WARRANTS_IMP_VOL].setTextLeft(R.string.teletext_quote_imp_vol);
				mSingleQuoteItemView[WARRANTS_IMP_VOL].setTextRight(Util.format(stock.getFloatExtra("imp_volatility", 0), 1, true, -1) + "%");
				mSingleQuoteItemView[WARRANTS_DELTA].setTextLeft(R.string.teletext_quote_delta);
				mSingleQuoteItemView[WARRANTS_DELTA].setTextRight(Util.format(stock.getFloatExtra("delta", 0), 1, true, -1));
				mSingleQuoteItemView[WARRANTS_MONEYNESS].setTextLeft(R.string.teletext_quote_moneyness);
				// The sign of moneyness picks the label and colour. Positive uses quote_itm;
				// negative uses quote_otm with every '-' removed from the formatted text; zero
				// uses quote_atm in gray. Util.CHANGE_COLOR equal to 1 paints positive green and
				// negative red, and any other value swaps the two. For example, -3.5 with
				// CHANGE_COLOR 1 shows the digits without the minus, followed by the otm label, in
				// red.
				if (stock.getFloatExtra("moneyness", 0) > 0) {
					mSingleQuoteItemView[WARRANTS_MONEYNESS].setTextRight(Util.format(stock.getFloatExtra("moneyness", 0), 1, true, -1) + "%(" + mContext.get().getString(R.string.quote_itm) + ")");
					if(Util.CHANGE_COLOR == 1) {
						mSingleQuoteItemView[WARRANTS_MONEYNESS].setTextColorRight(mContext.get().getResources().getColor(R.color.sponsor_performance_green));
					} else {
						mSingleQuoteItemView[WARRANTS_MONEYNESS].setTextColorRight(mContext.get().getResources().getColor(R.color.sponsor_performance_red));
					}
				} else if (stock.getFloatExtra("moneyness", 0) < 0) {
					mSingleQuoteItemView[WARRANTS_MONEYNESS].setTextRight(Util.format(stock.getFloatExtra("moneyness", 0), 1, true, -1).replaceAll("-", "") + "%(" + mContext.get().getString(R.string.quote_otm) + ")");
					if(Util.CHANGE_COLOR == 1) {
						mSingleQuoteItemView[WARRANTS_MONEYNESS].setTextColorRight(mContext.get().getResources().getColor(R.color.sponsor_performance_red));
					} else {
						mSingleQuoteItemView[WARRANTS_MONEYNESS].setTextColorRight(mContext.get().getResources().getColor(R.color.sponsor_performance_green));
					}
				} else {
					mSingleQuoteItemView[WARRANTS_MONEYNESS].setTextRight(Util.format(stock.getFloatExtra("moneyness", 0), 1, true, -1) + "%(" + mContext.get().getString(R.string.quote_atm) + ")");
					mSingleQuoteItemView[WARRANTS_MONEYNESS].setTextColorRight(mContext.get().getResources().getColor(R.color.sponsor_performance_gray));
				}
				mSingleQuoteItemView[WARRANTS_REMAIN_LOT].setTextLeft(R.string.teletext_quote_remain_lot);
				// Built by plain concatenation: remaining days, the day-unit string, a slash, then
				// the raw lot size without Util formatting.
				mSingleQuoteItemView[WARRANTS_REMAIN_LOT].setTextRight(stock.getIntExtra("remaining_day", 0) + mContext.get().getString(R.string.teletext_quote_remain_day_unit) + "/" + stock.getLongExtra("lot_size", 0));
				mSingleQuoteItemView[WARRANTS_LAST_TRADE].setTextLeft(R.string.teletext_quote_last_trade);
				// The last-trade text is reordered from day/month/year to year/month/day. A
				// missing value makes parse throw NullPointerException and a malformed one throws
				// ParseException; both leave the row blank.
				try {
					mSingleQuoteItemView[WARRANTS_LAST_TRADE].setTextRight(WARRANT_LAST_TRADE_FORMAT_TO.format(WARRANT_LAST_TRADE_FORMAT_FROM.parse(stock.getStringExtra("last_trade_data"))));
				} catch (ParseException | NullPointerException e) {
					mSingleQuoteItemView[WARRANTS_LAST_TRADE].setTextRight("");
				}
				mSingleQuoteItemView[WARRANTS_BID_ASK_SPR].setTextLeft(R.string.teletext_quote_bid_ask_spr);
				mSingleQuoteItemView[WARRANTS_BID_ASK_SPR].setTextRight(Util.format(stock.getFloatExtra("bid_spread", 0), 1, true, -1) + "/" + Util.format(stock.getFloatExtra("ask_spread", 0), 1, true, -1));
				// Page-1 warrant rows show premium, moneyness with the same sign rule as above,
				// days and lot, and spread.
				if (mUser.getIntExtra("access_level", 0) > 2) {
					mBidAskQuoteItemView[WARRANTS_BID_ASK_PRE].setTextLeft(R.string.teletext_quote_pre);
					mBidAskQuoteItemView[WARRANTS_BID_ASK_PRE].setTextRight(Util.format(stock.getFloatExtra("premium_pct", 0), 1, true, -1) + "%");
					mBidAskQuoteItemView[WARRANTS_BID_ASK_MONEYNESS].setTextLeft(R.string.teletext_quote_moneyness);
					if (stock.getFloatExtra("moneyness", 0) > 0) {
						mBidAskQuoteItemView[WARRANTS_BID_ASK_MONEYNESS].setTextRight(Util.format(stock.getFloatExtra("moneyness", 0), 1, true, -1) + "%(" + mContext.get().getString(R.string.quote_itm) + ")");
						if(Util.CHANGE_COLOR == 1) {
							mBidAskQuoteItemView[WARRANTS_BID_ASK_MONEYNESS].setTextColorRight(mContext.get().getResources().getColor(R.color.sponsor_performance_green));
						} else {
							mBidAskQuoteItemView[WARRANTS_BID_ASK_MONEYNESS].setTextColorRight(mContext.get().getResources().getColor(R.color.sponsor_performance_red));
						}
					} else if (stock.getFloatExtra("moneyness", 0) < 0) {
						mBidAskQuoteItemView[WARRANTS_BID_ASK_MONEYNESS].setTextRight(Util.format(stock.getFloatExtra("moneyness", 0), 1, true, -1).replaceAll("-", "") + "%(" + mContext.get().getString(R.string.quote_otm) + ")");
						if(Util.CHANGE_COLOR == 1) {
							mBidAskQuoteItemView[WARRANTS_BID_ASK_MONEYNESS].setTextColorRight(mContext.get().getResources().getColor(R.color.sponsor_performance_red));
						} else {
							mBidAskQuoteItemView[WARRANTS_BID_ASK_MONEYNESS].setTextColorRight(mContext.get().getResources().getColor(R.color.sponsor_performance_green));
						}						
					} else {
						mBidAskQuoteItemView[WARRANTS_BID_ASK_MONEYNESS].setTextRight(Util.format(stock.getFloatExtra("moneyness", 0), 1, true, -1) + "%(" + mContext.get().getString(R.string.quote_atm) + ")");
						mBidAskQuoteItemView[WARRANTS_BID_ASK_MONEYNESS].setTextColorRight(mContext.get().getResources().getColor(R.color.sponsor_performance_gray));
					}
					mBidAskQuoteItemView[WARRANTS_BID_ASK_REMAIN_LOT].setTextLeft(R.string.teletext_quote_remain_lot);
					mBidAskQuoteItemView[WARRANTS_BID_ASK_REMAIN_LOT].setTextRight(stock.getIntExtra("remaining_day", 0) + mContext.get().getString(R.string.teletext_quote_remain_day_unit) + "/" + stock.getLongExtra("lot_size", 0));
					mBidAskQuoteItemView[WARRANTS_BID_ASK_BID_ASK_SPR].setTextLeft(R.string.teletext_quote_bid_ask_spr);
					mBidAskQuoteItemView[WARRANTS_BID_ASK_BID_ASK_SPR].setTextRight(Util.format(stock.getFloatExtra("bid_spread", 0), 1, true, -1) + "/" + Util.format(stock.getFloatExtra("ask_spread", 0), 1, true, -1));
				}
				break;
			case 12:
				mSingleQuoteItemView[ETFS_PRE].setTextLeft(R.string.teletext_quote_pre);
				mSingleQuoteItemView[ETFS_PRE].setTextRight(Util.format(stock.getFloatExtra("premium_pct", 0), 1, true, -1) + "%");
				mSingleQuoteItemView[ETFS_NAV].setTextLeft(R.string.teletext_quote_nav);
				mSingleQuoteItemView[ETFS_NAV].setTextRight(Util.format(stock.getFloatExtra("nav", 0), 1, true, -1));
				mSingleQuoteItemView[ETFS_NAV_AT].setTextLeft(R.string.teletext_quote_nav_at);
				// nav_update is shown exactly as received, without date reordering.
				mSingleQuoteItemView[ETFS_NAV_AT].setTextRight(stock.getStringExtra("nav_update"));
				mSingleQuoteItemView[ETFS_YIELD].setTextLeft(R.string.teletext_quote_yield);
				if (stock.getFloatExtra("yield", 0) != 0) {
					mSingleQuoteItemView[ETFS_YIELD].setTextRight(Util.format(stock.getFloatExtra("yield", 0), 1, true, -1) + "%");
				} else {
					mSingleQuoteItemView[ETFS_YIELD].setTextRight("");
				}
				mSingleQuoteItemView[ETFS_EXP_R_PCT].setTextLeft(R.string.teletext_quote_exp_r_pct);
				mSingleQuoteItemView[ETFS_EXP_R_PCT].setTextRight(Util.format(stock.getFloatExtra("exp_r_pct", 0), 1, true, -1) + "%");
				mSingleQuoteItemView[ETFS_MKT_CAP].setTextLeft(R.string.teletext_quote_mkt_cap);
				mSingleQuoteItemView[ETFS_MKT_CAP].setTextRight(Util.format(stock.getLongExtra("market_cap", 0), true, 2, mContext.get()));
				mSingleQuoteItemView[ETFS_LOT].setTextLeft(R.string.teletext_quote_lot);
				mSingleQuoteItemView[ETFS_LOT].setTextRight(Util.format(stock.getLongExtra("lot_size", 0), 1, true, 0));
				mSingleQuoteItemView[ETFS_BID_ASK_SPR].setTextLeft(R.string.teletext_quote_bid_ask_spr);
				mSingleQuoteItemView[ETFS_BID_ASK_SPR].setTextRight(Util.format(stock.getFloatExtra("bid_spread", 0), 1, true, -1) + "/" + Util.format(stock.getFloatExtra("ask_spread", 0), 1, true, -1));
				mSingleQuoteItemView[ETFS_DIVIDEND].setTextLeft(R.string.teletext_quote_dividend);
				mSingleQuoteItemView[ETFS_DIVIDEND].setTextRight(Util.format(stock.getFloatExtra("dividend", 0), 1, true, -1));
				mSingleQuoteItemView[ETFS_52W].setTextLeft(R.string.teletext_quote_52w);
				mSingleQuoteItemView[ETFS_52W].setTextRight(Util.format(stock.getFloatExtra("52_week_low", 0), 1, true, -1) + "-" + Util.format(stock.getFloatExtra("52_week_high", 0), 1, true, -1));
				mSingleQuoteItemView[ETFS_SHARES_ISSUED].setTextLeft(R.string.teletext_quote_shares_issued);
				mSingleQuoteItemView[ETFS_SHARES_ISSUED].setTextRight(Util.format(stock.getFloatExtra("shares_issued", 0), false, 2, mContext.get()));
				if (mUser.getIntExtra("access_level", 0) > 2) {
					mBidAskQuoteItemView[ETFS_BID_ASK_PRE].setTextLeft(R.string.teletext_quote_pre);
					mBidAskQuoteItemView[ETFS_BID_ASK_PRE].setTextRight(Util.format(stock.getFloatExtra("premium_pct", 0), 1, true, -1) + "%");
					mBidAskQuoteItemView[ETFS_BID_ASK_LOT].setTextLeft(R.string.teletext_quote_lot);
					mBidAskQuoteItemView[ETFS_BID_ASK_LOT].setTextRight(Util.format(stock.getLongExtra("lot_size", 0), 1, true, 0));
					mBidAskQuoteItemView[ETFS_BID_ASK_BID_ASK_SPR].setTextLeft(R.string.teletext_quote_bid_ask_spr);
					mBidAskQuoteItemView[ETFS_BID_ASK_BID_ASK_SPR].setTextRight(Util.format(stock.getFloatExtra("bid_spread", 0), 1, true, -1) + "/" + Util.format(stock.getFloatExtra("ask_spread", 0), 1, true, -1));
					mBidAskQuoteItemView[ETFS_BID_ASK_52W].setTextLeft(R.string.teletext_quote_52w);
					mBidAskQuoteItemView[ETFS_BID_ASK_52W].setTextRight(Util.format(stock.getFloatExtra("52_week_low", 0), 1, true, -1) + "-" + Util.format(stock.getFloatExtra("52_week_high", 0), 1, true, -1));
				}
				break;
			case 10:
				mSingleQuoteItemView[CBBCS_STRIKE].setTextLeft(R.string.teletext_quote_strike);
				// Unlike the warrant strike, the CBBC strike passes 0 as the second Util.format
				// argument.
				mSingleQuoteItemView[CBBCS_STRIKE].setTextRight(Util.format(stock.getFloatExtra("strike", 0), 0, true, -1));
				mSingleQuoteItemView[CBBCS_UNDERLYING].setTextLeft(R.string.teletext_quote_underlying);
				final int underlyingSymbol = stock.getIntExtra("underlying_symbol", 0);
				if (underlyingSymbol != 0) {
					mSingleQuoteItemView[CBBCS_UNDERLYING].setTextRight(Util.format(underlyingSymbol, 5, false));
					mSingleQuoteItemView[CBBCS_UNDERLYING].setOnClickListener(this);
				} else {
					mSingleQuoteItemView[CBBCS_UNDERLYING].setTextRight(stock.getStringExtra("underlying_index"));
				}
				mSingleQuoteItemView[CBBCS_UNDERLYING].setTextColorRight(mContext.get().getResources().getColor(Res.COLOR_BLUE_CLICKABLE[Util.THEME]));
				mSingleQuoteItemView[CBBCS_GEARING].setTextLeft(R.string.teletext_quote_gearing);
				mSingleQuoteItemView[CBBCS_GEARING].setTextRight(Util.format(stock.getFloatExtra("gearing", 0), 1, true, -1));
				mSingleQuoteItemView[CBBCS_PRE].setTextLeft(R.string.teletext_quote_pre);
				mSingleQuoteItemView[CBBCS_PRE].setTextRight(Util.format(stock.getFloatExtra("premium_pct", 0), 1, true, -1) + "%");
				mSingleQuoteItemView[CBBCS_CALL_PRICE].setTextLeft(R.string.teletext_quote_call_price);
				mSingleQuoteItemView[CBBCS_CALL_PRICE].setTextRight(Util.format(stock.getFloatExtra("call_price", 0), 1, true, -1));
				mSingleQuoteItemView[CBBCS_SPOT_VS_CALL].setTextLeft(R.string.teletext_quote_spot_vs_call);
				mSingleQuoteItemView[CBBCS_SPOT_VS_CALL].setTextRight(Util.format(stock.getFloatExtra("pct_spot_price_call_level", 0), 1, true, -1) + "%");
				mSingleQuoteItemView[CBBCS_MONEYNESS].setTextLeft(R.string.teletext_quote_moneyness);
				// The same sign-based moneyness rule as the warrant branch, applied to the CBBC
				// row at position 6.
				if (stock.getFloatExtra("moneyness", 0) > 0) {
					mSingleQuoteItemView[CBBCS_MONEYNESS].setTextRight(Util.format(stock.getFloatExtra("moneyness", 0), 1, true, -1) + "%(" + mContext.get().getString(R.string.quote_itm) + ")");
					if(Util.CHANGE_COLOR == 1) {
						mSingleQuoteItemView[CBBCS_MONEYNESS].setTextColorRight(mContext.get().getResources().getColor(R.color.sponsor_performance_green));
					} else {
						mSingleQuoteItemView[CBBCS_MONEYNESS].setTextColorRight(mContext.get().getResources().getColor(R.color.sponsor_performance_red));
					}
				} else if (stock.getFloatExtra("moneyness", 0) < 0) {
					mSingleQuoteItemView[CBBCS_MONEYNESS].setTextRight(Util.format(stock.getFloatExtra("moneyness", 0), 1, true, -1).replaceAll("-", "") + "%(" + mContext.get().getString(R.string.quote_otm) + ")");
					if(Util.CHANGE_COLOR == 1) {
						mSingleQuoteItemView[CBBCS_MONEYNESS].setTextColorRight(mContext.get().getResources().getColor(R.color.sponsor_performance_red));
					} else {
						mSingleQuoteItemView[CBBCS_MONEYNESS].setTextColorRight(mContext.get().getResources().getColor(R.color.sponsor_performance_green));
					}					
				} else {
					mSingleQuoteItemView[CBBCS_MONEYNESS].setTextRight(Util.format(stock.getFloatExtra("moneyness", 0), 1, true, -1) + "%(" + mContext.get().getString(R.string.quote_atm) + ")");
					mSingleQuoteItemView[CBBCS_MONEYNESS].setTextColorRight(mContext.get().getResources().getColor(R.color.sponsor_performance_gray));
				}
				mSingleQuoteItemView[CBBCS_CONV_RATIO].setTextLeft(R.string.teletext_quote_conv_ratio);
				mSingleQuoteItemView[CBBCS_CONV_RATIO].setTextRight(Util.format(stock.getFloatExtra("conv_ratio", 0), 1, true, -1));
				mSingleQuoteItemView[CBBCS_REMAIN_LOT].setTextLeft(R.string.teletext_quote_remain_lot);
				mSingleQuoteItemView[CBBCS_REMAIN_LOT].setTextRight(stock.getIntExtra("remaining_day", 0) + mContext.get().getString(R.string.teletext_quote_remain_day_unit) + "/" + stock.getLongExtra("lot_size", 0));
				// CBBC last trade uses the same reordering and the same blank fallback as the
				// warrant branch.
				mSingleQuoteItemView[CBBCS_LAST_TRADE].setTextLeft(R.string.teletext_quote_last_trade);
				try {
					mSingleQuoteItemView[CBBCS_LAST_TRADE].setTextRight(WARRANT_LAST_TRADE_FORMAT_TO.format(WARRANT_LAST_TRADE_FORMAT_FROM.parse(stock.getStringExtra("last_trade_data"))));
				} catch (ParseException | NullPointerException e) {
					mSingleQuoteItemView[CBBCS_LAST_TRADE].setTextRight("");
				}
				mSingleQuoteItemView[CBBCS_BID_ASK_SPR].setTextLeft(R.string.teletext_quote_bid_ask_spr);
				mSingleQuoteItemView[CBBCS_BID_ASK_SPR].setTextRight(Util.format(stock.getFloatExtra("bid_spread", 0), 1, true, -1) + "/" + Util.format(stock.getFloatExtra("ask_spread", 0), 1, true, -1));
				// Page-1 CBBC rows mirror the warrant layout: premium, moneyness, days and lot,
				// then spread.
				if (mUser.getIntExtra("access_level", 0) > 2) {
					mBidAskQuoteItemView[CBBCS_BID_ASK_PRE].setTextLeft(R.string.teletext_quote_pre);
					mBidAskQuoteItemView[CBBCS_BID_ASK_PRE].setTextRight(Util.format(stock.getFloatExtra("premium_pct", 0), 1, true, -1) + "%");
					mBidAskQuoteItemView[CBBCS_BID_ASK_MONEYNESS].setTextLeft(R.string.teletext_quote_moneyness);
					if (stock.getFloatExtra("moneyness", 0) > 0) {
						mBidAskQuoteItemView[CBBCS_BID_ASK_MONEYNESS].setTextRight(Util.format(stock.getFloatExtra("moneyness", 0), 1, true, -1) + "%(" + mContext.get().getString(R.string.quote_itm) + ")");
						if(Util.CHANGE_COLOR == 1) {
							mBidAskQuoteItemView[CBBCS_BID_ASK_MONEYNESS].setTextColorRight(mContext.get().getResources().getColor(R.color.sponsor_performance_green));
						} else {
							mBidAskQuoteItemView[CBBCS_BID_ASK_MONEYNESS].setTextColorRight(mContext.get().getResources().getColor(R.color.sponsor_performance_red));
						}
					} else if (stock.getFloatExtra("moneyness", 0) < 0) {
						mBidAskQuoteItemView[CBBCS_BID_ASK_MONEYNESS].setTextRight(Util.format(stock.getFloatExtra("moneyness", 0), 1, true, -1).replaceAll("-", "") + "%(" + mContext.get().getString(R.string.quote_otm) + ")");
						if(Util.CHANGE_COLOR == 1) {
							mBidAskQuoteItemView[CBBCS_BID_ASK_MONEYNESS].setTextColorRight(mContext.get().getResources().getColor(R.color.sponsor_performance_red));
						} else {
							mBidAskQuoteItemView[CBBCS_BID_ASK_MONEYNESS].setTextColorRight(mContext.get().getResources().getColor(R.color.sponsor_performance_green));
						}						
					} else {
						mBidAskQuoteItemView[CBBCS_BID_ASK_MONEYNESS].setTextRight(Util.format(stock.getFloatExtra("moneyness", 0), 1, true, -1) + "%(" + mContext.get().getString(R.string.quote_atm) + ")");
						mBidAskQuoteItemView[CBBCS_BID_ASK_MONEYNESS].setTextColorRight(mContext.get().getResources().getColor(R.color.sponsor_performance_gray));
					}
					mBidAskQuoteItemView[CBBCS_BID_ASK_REMAIN_LOT].setTextLeft(R.string.teletext_quote_remain_lot);
					mBidAskQuoteItemView[CBBCS_BID_ASK_REMAIN_LOT].setTextRight(stock.getIntExtra("remaining_day", 0) + mContext.get().getString(R.string.teletext_quote_remain_day_unit) + "/" + stock.getLongExtra("lot_size", 0));
					mBidAskQuoteItemView[CBBCS_BID_ASK_BID_ASK_SPR].setTextLeft(R.string.teletext_quote_bid_ask_spr);
					mBidAskQuoteItemView[CBBCS_BID_ASK_BID_ASK_SPR].setTextRight(Util.format(stock.getFloatExtra("bid_spread", 0), 1, true, -1) + "/" + Util.format(stock.getFloatExtra("ask_spread", 0), 1, true, -1));
				}
				break;
			}
		}
	}
	
	/**
	 * Rewrites the bid rows from the parallel arrays bid_shares_queue and bid_order_queue, only
	 * for users above access level 2. Both arrays must hold at least getMaxLine entries, and
	 * onClick switches that count between 5 and 10.
	 */
	public void fillBidQueue(Stock stock) {
		if (stock != null && mUser.getIntExtra("access_level", 0) > 2) {
			final int maxLine = mBidItemView.getMaxLine();
			float[] bidSharesQueue = stock.getFloatArrayExtra("bid_shares_queue");
			int[] bidOrderQueue = stock.getIntArrayExtra("bid_order_queue");
			for (int i = 0; i < maxLine; i++) {
				final String[] oldBid = mBidItemView.getText(i);
				final String newShares = Util.formatLevel2NumString(bidSharesQueue[i]);
				final String newOrder = Util.format(bidOrderQueue[i], 0);
				// Old and new text are compared case-insensitively before setText replaces the old
				// text, so a changed row can be flagged to flash.
				if (mIsDataFlash && (!oldBid[0].equalsIgnoreCase(newShares) || !oldBid[1].equalsIgnoreCase(newOrder))) {
					mBidItemView.setDataFlash(i, true);
				}
				mBidItemView.setText(i, new String[] {newShares, newOrder});
			}
		}
	}
	
	/**
	 * Ask-side twin of fillBidQueue, reading ask_shares_queue and ask_order_queue with the same
	 * length precondition and flash rule.
	 */
	public void fillAskQueue(Stock stock) {
		if (stock != null && mUser.getIntExtra("access_level", 0) > 2) {
			int maxLine = mAskItemView.getMaxLine();
			float[] askSharesQueue = stock.getFloatArrayExtra("ask_shares_queue");
			int[] askOrderQueue = stock.getIntArrayExtra("ask_order_queue");
			for (int i = 0; i < maxLine; i++) {
				final String[] oldAsk = mAskItemView.getText(i);
				final String newShares = Util.formatLevel2NumString(askSharesQueue[i]);
				final String newOrder = Util.format(askOrderQueue[i], 0);
				if (mIsDataFlash && (!oldAsk[0].equalsIgnoreCase(newShares) || !oldAsk[1].equalsIgnoreCase(newOrder))) {
					mAskItemView.setDataFlash(i, true);
				}
				mAskItemView.setText(i, new String[] {newShares, newOrder});
			}
		}
	}
	
	/**
	 * Writes one ticker row per line from five parallel arrays: time through Util.format, quantity
	 * as given, price through Util.format, then the type and second strings. Each array needs at
	 * least getMaxLine entries, and the price array needs at least two for the flash step.
	 */
	private void fillTransactionQueue(Stock stock) {
		if (stock != null && mUser.getIntExtra("access_level", 0) > 2) {
			final int maxLine = mTradeItemView.getMaxLine();
			int[] tickerTime = stock.getIntArrayExtra("trade_ticker_time");
			String[] tickerQuantity = stock.getStringArrayExtra("trade_ticker_quantity");
			float[] tickerPrice = stock.getFloatArrayExtra("trade_ticker_price");
			String[] tickerType = stock.getStringArrayExtra("trade_ticker_type");
			String[] tickerSecond = stock.getStringArrayExtra("trade_ticker_second");

			for (int i = 0; i < maxLine; i++) {
				mTradeItemView.setText(i, new String[] {Util.format(tickerTime[i], 4, false, 0, true, 0.0, 0.0, ""), tickerQuantity[i], Util.format(tickerPrice[i], 1, true, -1, true, 0.0, 0.0, ""), tickerType[i], tickerSecond[i]});
			}
			if (mIsDataFlash) {
				// diff is price[1] minus price[0], negated unless CHANGE_COLOR is 1; a positive
				// result flashes with argument 2, a negative one with 1 and zero with 0. Example:
				// prices 112.20 then 112.15 give -0.05, so CHANGE_COLOR 1 selects 1, and any other
				// value flips it to 0.05 and selects 2.
				float diff = tickerPrice[1];
				diff -= tickerPrice[0];
				diff *= Util.CHANGE_COLOR == 1 ? 1 : -1;
				if (diff > 0) {
					mTradeItemView.setDataFlash(2, true);
				} else if (diff < 0) {
					mTradeItemView.setDataFlash(1, true);
				} else {
					mTradeItemView.setDataFlash(0, true);
				}
			}
		}
	}

	/**
	 * set upgrade OnClickListener
	 * @param onClickListener
	 */
	public void setUpgradeOnClickListener(final View.OnClickListener onClickListener) {
		// The stored listener receives clicks on page 1's upgrade button; with none set, the click
		// is ignored.
		mUpgradeOnClickListener = onClickListener;
	}
	
	/**
	 * Routes clicks from the depth button, the upgrade button and the clickable underlying row.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_ten_depth_bid_ask:
			// isShown is read three times before setVisibility changes it, so all three reads see
			// the old state. With the ticker visible, the button is selected, the queues grow to
			// 10 lines and the ticker hides; otherwise the queues drop to 5 and the ticker
			// returns.
			mButtonTenDepthBidAsk.setSelected(mTradeItemView.isShown());
			mBidItemView.setMaxLine(mTradeItemView.isShown() ? 10 : 5);
			mAskItemView.setMaxLine(mTradeItemView.isShown() ? 10 : 5);
			mTradeItemView.setVisibility(mTradeItemView.isShown() ? View.GONE : View.VISIBLE);
			// Refilling from mStock puts data into newly exposed lines, so its queue arrays must
			// hold 10 entries after the queues grow; at access level 2 or below these calls change
			// nothing.
			fillBidQueue(mStock);
			fillAskQueue(mStock);
			break;
		case R.id.button_upgrade_user:
			if (mUpgradeOnClickListener != null) {
				mUpgradeOnClickListener.onClick(v);
			}
			break;
		default:
			// Position 1 is the underlying row for both warrants and CBBCs. Its displayed text is
			// parsed as an int and handed to the fragment's underlying method. The listener is
			// attached only when that text came from a non-zero symbol.
			if (v == mSingleQuoteItemView[WARRANTS_UNDERLYING]) {
				mTeletextBidAskFragment.underlying(Integer.parseInt(mSingleQuoteItemView[WARRANTS_UNDERLYING].getTextRight()));
			} else if (v == mSingleQuoteItemView[CBBCS_UNDERLYING]) {
				mTeletextBidAskFragment.underlying(Integer.parseInt(mSingleQuoteItemView[CBBCS_UNDERLYING].getTextRight()));
			}
			break;
		}
	}
}
