/*
 * Renders a two-page, teletext-style quote screen in a ViewPager from streamed Stock snapshots.
 * Page 0 holds up to fifteen label/value rows, calculator buttons and a period switch. Page 1
 * holds the bid and ask queues, a single-depth cell with a flash overlay, the trade ticker and up
 * to fourteen more rows. instantiateItem stores each page's child views in fields, and onResponse2
 * routes each successful response to the update methods that write into those fields. What is
 * drawn depends on quote_type, on tablet versus phone layouts and on access_level (below 2,
 * exactly 2, above 2). The last stock is kept so clicks can redraw without new data.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.common.RequestHandler;

import com.valletro.android.dm.model.AppVersion;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.android.dm.model.User;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.fragment.TeletextQuoteFragment;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.ExtraFieldsPanel;
import com.valletro.mwinner.view.AskQueueView;
import com.valletro.mwinner.view.BidQueueView;
import com.valletro.mwinner.view.QuoteItemView;
import com.valletro.mwinner.view.TradeItemView;
import com.valletro.mwinner.view.TradeItemView2;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static com.valletro.mwinner.AppConstants.NO_VALUE;
import static com.valletro.mwinner.AppConstants.SCREEN_WIDTH_CODE;
import static com.valletro.mwinner.AppUtils.colorSign;
import static com.valletro.mwinner.AppUtils.formatAmount;
import static com.valletro.mwinner.AppUtils.formatDecimal;
import static com.valletro.mwinner.AppUtils.formatFixed;
import static com.valletro.mwinner.AppUtils.formatNumberFull;
import static com.valletro.mwinner.AppUtils.formatPrice;
import static com.valletro.mwinner.AppUtils.formatStockCode;
import static com.valletro.mwinner.AppUtils.formatStockField;
import static com.valletro.mwinner.AppUtils.formatStockFieldFull;
import static com.valletro.mwinner.AppUtils.formatStockValue;
import static com.valletro.mwinner.AppUtils.formatWithDigits;
import static com.valletro.mwinner.AppUtils.isTabletDevice;
import static com.valletro.mwinner.AppUtils.marketType;
import static app.common.LogonConfig.DIVIDEND_DATE_FORMAT;
import static app.common.LogonConfig.QUOTE_DATE_FORMAT;
import static app.theme.ThemeResourceSets.quoteTeletextBrokerAskNonTradingShareBackgrounds;
import static app.theme.ThemeResourceSets.quoteTeletextBrokerAskShareBackgrounds;
import static app.theme.ThemeResourceSets.quoteTeletextBrokerBidNonTradingShareBackgrounds;
import static app.theme.ThemeResourceSets.quoteTeletextBrokerBidShareBackgrounds;
import static app.theme.ThemeResourceSets.teletextGrayPalette;
import static app.theme.ThemeResourceSets.teletextLinkPalette;
import static app.theme.ThemeResourceSets.teletextOrangeBgPalette;
import static app.theme.ThemeResourceSets.teletextOrangeBorderPalette;
import static app.theme.ThemeResourceSets.teletextTextPalette;

/**
 * Serves as the adapter for exactly two pages, as the RequestHandler that receives quote
 * responses, and as the click listener for its own buttons and for the clickable underlying row.
 * The update methods read fields that instantiateItem fills, so they can only draw after ViewPager
 * has created the pages. Until then updateQuote returns on an empty quoteItems[0], and handles()
 * reports false while neither page exists.
 */
public class TeletextPagerAdapter extends PagerAdapter implements RequestHandler, View.OnClickListener {

    /**
     * Formatters shared by every instance. shortDateFormat renders the short-sell date as
     * day/month. fullDateFormat parses the last trade date text and isoDateFormat writes it back
     * year first, so "dd/MM/yyyy" input comes out as "yyyy/MM/dd".
     */
    private static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd/MM");
    private static final SimpleDateFormat fullDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    private static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy/MM/dd");

    private final String canonicalName = getClass().getCanonicalName();

    /**
     * Held weakly so the adapter does not keep the Context alive. Every use calls contextRef.get()
     * directly to reach resources and strings.
     */
    private WeakReference<Context> contextRef;
    /**
     * Receives searchStockCode when a row showing the underlying is tapped and underlyingId is
     * non-zero.
     */
    private TeletextQuoteFragment quoteFragment;
    /**
     * Passed to Stock.updateVolumeRatio each time getVolumeRatio runs. It stays null until
     * setAppVersion is called.
     */
    private AppVersion appVersion;

    /**
     * Handed to the bid queue and trade record views when page 1 is inflated. calculatorListener
     * receives clicks from every calculator button on both pages.
     */
    private BidQueueView.BidQueueListener bidQueueListener;
    private TradeItemView.TradeItemViewEventListener tradeItemListener;
    private View.OnClickListener calculatorListener;
    private View.OnClickListener upgradeClickListener;

    private BidQueueView bidQueueView;
    private AskQueueView askQueueView;
    private ImageView bidFlashView;
    private ImageView askFlashView;
    private RelativeLayout bidLayout;
    private RelativeLayout askLayout;
    private TradeItemView2 tradeRecordView;
    /**
     * Parallel arrays for page 0. quoteItems[i] is the row bound to R.id.quote_item_(i+1), and
     * calcButtons[i] is the calculator button on that row, or null where the row has none. Only
     * indices 10 to 13 can ever hold a button, and showOnlyButton uses the row index to leave just
     * one visible.
     */
    private QuoteItemView[] quoteItems = new QuoteItemView[15];
    private Button[] calcButtons = new Button[15];
    /**
     * The same pairing for page 1, with fourteen rows. Only indices 10 and 11 can hold a
     * calculator button here.
     */
    private QuoteItemView[] extraQuoteItems = new QuoteItemView[14];
    private Button[] extraCalcButtons = new Button[14];
    /**
     * Period switch views that exist only in tablet layouts. They stay null on phones, and only
     * the tablet branches of updateQuote touch them.
     */
    private View switchButtonLayout;
    private View doubleSwitchButtonLayout;
    private TextView switchButtonText;
    private TextView doubleSwitchUpText;
    private TextView doubleSwitchDownText;
    private Setting setting;
    private User user;
    /**
     * True when data_update_mode is 1 or unset. It gates the row flashes in both queue updates and
     * the checked row in updateTradeRecord. It is reread on every successful response, so a change
     * to the setting takes effect without rebuilding the adapter.
     */
    private boolean updateRealtime = true;

    /**
     * Two layout ids indexed by page position. The constructor picks them once, by device type.
     */
    private int[] layoutIds;
    /**
     * Page 1 button that swaps the trade ticker for deeper bid and ask queues.
     */
    private ImageButton tenDepthButton;

    /**
     * Chooses between two sets of bid/ask background resources. Only the quote_type 1 branch of
     * updateQuote applies them.
     */
    private boolean useAltBackground;

    /**
     * Stock code of the underlying in the current quote. It is 0 when there is no underlying or
     * its symbol could not be parsed as a number. updateQuote resets it to 0 first, so a quote
     * type without an underlying never keeps the previous one. onClick's default branch searches
     * it only when it is non-zero.
     */
    private int underlyingId;

    /**
     * Clears the bid flash overlay that the access_level 2 branch of updateBidQueue lights up. The
     * no-argument Handler binds to the looper of the thread that builds the adapter, so the
     * clearing task runs on that thread.
     */
    private Handler hideBidHandler = new Handler();
    private Runnable clearBidFlashTask =  new Runnable() {
        @Override
        public void run() {
            bidFlashView.setBackground(null);
            bidFlashView.setImageDrawable(null);
        }
    };

    /**
     * Ask-side counterpart of the bid flash pair. updateAskQueue uses the same pattern: remove any
     * pending task, then post it again 1000 ms later.
     */
    private Handler hideAskHandler = new Handler();
    private Runnable clearAskFlashTask =  new Runnable() {
        @Override
        public void run() {
            askFlashView.setBackground(null);
            askFlashView.setImageDrawable(null);
        }
    };

    /**
     * Last stock that updateQuote accepted. refresh, the period switch, the ten-depth button and
     * the 232 response all redraw from it. It stays null until the first quote arrives after page
     * 0 exists.
     */
    private Stock stock;

    /**
     * Page 1 containers. updateQuote shows advanceDepthLayout when access_level is above 2, and
     * shows singleDepthLayout plus extraItemLayout when it is exactly 2. bidDepthText and
     * askDepthText hold the single-depth share counts.
     */
    private View advanceDepthLayout;
    private View singleDepthLayout;
    private View extraItemLayout;
    private TextView bidDepthText;
    private TextView askDepthText;

    /**
     * setting is read at once and user is read by nearly every update method, so both must be
     * non-null. context is used here only for the device check and then kept through the weak
     * reference.
     */
    public TeletextPagerAdapter(Context context, BidQueueView.BidQueueListener bidQueueListener,
                                TradeItemView.TradeItemViewEventListener tradeItemListener, Setting setting, User user, TeletextQuoteFragment fragment, View.OnClickListener calculatorListener, boolean useAltBackground) {
        contextRef = new WeakReference<Context>(context);
        this.bidQueueListener = bidQueueListener;
        this.tradeItemListener = tradeItemListener;
        quoteFragment = fragment;
        this.setting = setting;
        // An unset data_update_mode defaults to 1, which means realtime. Any other number turns
        // off the row flashes and the ticker highlight.
        this.updateRealtime = setting.getIntExtra("data_update_mode", 1) == 1;
        this.user = user;

        this.useAltBackground = useAltBackground;

        // The page 0 layout comes first and the page 1 layout second, so instantiateItem can index
        // by position. Tablets get the _hd variants, which carry the period switches and more
        // rows.
        if (isTabletDevice(context)) {
            layoutIds = new int[] {
                    R.layout.pager_teletext_quote_hd,
                    R.layout.pager_teletext_bid_ask_hd,
            };
        } else {
            layoutIds = new int[] {
                    R.layout.pager_teletext_quote,
                    R.layout.pager_teletext_bid_ask,
            };
        }

        this.calculatorListener = calculatorListener;
    }

    /**
     * Fills each ticker row, up to the view's max line, from five parallel lists on the stock,
     * then marks one of three rows from the last price move. At access_level 2 or below it does
     * nothing. The lists are read together by index, so each must hold at least as many entries as
     * trade_ticker_time.
     */
    private void updateTradeRecord(Stock stock) {
        if (stock == null || user.getIntExtra("access_level", 0) <= 2) return;

        // maxLine is the number of rows the view shows. Rows from count to maxLine-1 are set to
        // null, so trades from an earlier snapshot do not remain visible.
        final int maxLine = tradeRecordView.getMaxLine();
        List<Integer> tradeTickerTimes = stock.getIntListExtra("trade_ticker_time");
        List<String> tradeTickerQuantities = stock.getStringListExtra("trade_ticker_quantity");
        List<Float> tradeTickerPrices = stock.getFloatListExtra("trade_ticker_price");
        List<String> tradeTickerTypes = stock.getStringListExtra("trade_ticker_type");
        List<String> tradeTickerSeconds = stock.getStringListExtra("trade_ticker_second");

        // A missing time list counts as zero trades, which blanks every row.
        int count = tradeTickerTimes == null ? 0 : tradeTickerTimes.size();

        for (int recordIndex = 0; recordIndex < maxLine; recordIndex++) {
            if (recordIndex < count) {
                // Time and price each go through formatNumberFull with their own argument sets.
                // Quantity, type and seconds are passed through as received.
                tradeRecordView.setRow(recordIndex, new String[]{
                        AppUtils.formatNumberFull(tradeTickerTimes.get(recordIndex), 4, false, 0, true, 0.0, 0.0, ""),
                        tradeTickerQuantities.get(recordIndex),
                        formatNumberFull(tradeTickerPrices.get(recordIndex), 1, true, -1, true, 0.0, 0.0, ""),
                        tradeTickerTypes.get(recordIndex),
                        tradeTickerSeconds.get(recordIndex),
                });
            } else {
                tradeRecordView.setRow(recordIndex, null);
            }
        }

        // Needs at least two prices because it compares the first two entries. It is skipped
        // entirely when updates are not realtime.
        if (updateRealtime && tradeTickerPrices != null && tradeTickerPrices.size() >= 2) {
            // Worked example: prices [10.20, 10.00] give 10.00 - 10.20 = -0.20. With colorSign 1
            // the sign is kept, so row 1 is checked. With any other colorSign it flips to +0.20
            // and row 2 is checked. Equal prices check row 0.
            float difference = tradeTickerPrices.get(1) - tradeTickerPrices.get(0);
            difference = difference * (AppUtils.colorSign == 1 ? +1 : -1);
            // Positive, negative and zero map to rows 2, 1 and 0. Which row a given move lands on
            // therefore depends on colorSign as well as on the price change.
            if (difference > 0) {
                tradeRecordView.setRowChecked(2, true);
            } else if (difference < 0) {
                tradeRecordView.setRowChecked(1, true);
            } else {
                tradeRecordView.setRowChecked(0, true);
            }
        }
    }

    /**
     * Computes (bid - ask) * 100 / (bid + ask) from the stock's bid and ask volume totals. The
     * result is stored back as the rate_ratio extra, which updateQuote later formats through
     * formatStockField. Example: bid 300 and ask 100 give 200 * 100 / 400 = 50, and the reverse
     * gives -50. When both totals are 0 the division is avoided and NaN is stored. Non-negative
     * totals always give a value in -100..100.
     */
    private float computeRateRatio(Stock stock) {
        float bidVolTotal = stock.getFloatExtra("bid_vol_total", 0);
        float askVolTotal = stock.getFloatExtra("ask_vol_total", 0);
        float volTotal = bidVolTotal + askVolTotal;
        float ratioRate = volTotal == 0 ? Float.NaN : (bidVolTotal - askVolTotal) * 100 / volTotal;
        stock.putExtra("rate_ratio", ratioRate);
        return ratioRate;
    }

    /**
     * Asks the stock to recompute its volume_ratio extra using appVersion, then reads it back with
     * 0 as the default. updateQuote calls this for the stored side effect, before formatStockField
     * reads volume_ratio.
     */
    private float getVolumeRatio(Stock stock) {
        stock.updateVolumeRatio(appVersion);
        return stock.getFloatExtra("volume_ratio", 0);
    }

    /**
     * Makes the button at index visible and sets every other non-null button to GONE. Null slots
     * are rows without a calculator button. An index that points at a null slot hides all of the
     * buttons.
     */
    private void showOnlyButton(Button[] buttons, int index) {
        for (int i = 0; i < buttons.length; i++) {
            Button button = buttons[i];

            if (button == null) {
                continue;
            }

            button.setVisibility(index == i ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Above access_level 2, rewrites every visible ask row from ask_shares_queue and
     * ask_order_queue and flashes rows whose text changed. At exactly 2, shows only the first
     * level in askDepthText with a one-second flash. Below 2 it leaves page 1 untouched. The
     * arrays are indexed up to getMaxLine()-1, which becomes 10 after the ten-depth toggle, so
     * they must hold that many entries.
     */
    public void updateAskQueue(Stock stock) {
        if (stock == null) return;

        if (user.getIntExtra("access_level", 0) > 2) {
            final int MAX_LINE = askQueueView.getMaxLine();
            float[] askSharesQueue = stock.getFloatArrayExtra("ask_shares_queue");
            int[] askOrderQueue = stock.getIntArrayExtra("ask_order_queue");

            // getRow returns the previous text of row i, read before setRow replaces it, so the
            // flash decision compares old against new.
            for (int i = 0; i < MAX_LINE; i++) {
                String[] askQueue = askQueueView.getRow(i);
                String shares = formatAmount(askSharesQueue[i]);
                String orders = formatDecimal(askOrderQueue[i], 0);

                // Example: an old row {"5K","2"} against new shares "6K" flashes, while identical
                // text does not. Case is ignored, and nothing flashes when updates are not
                // realtime.
                if (updateRealtime) {
                    if (!askQueue[0].equalsIgnoreCase(shares) || !askQueue[1].equalsIgnoreCase(orders)) {
                        askQueueView.flashRow(i, true);
                    }
                }

                // The row is replaced whether or not it flashed, so the view always shows the
                // latest snapshot.
                askQueueView.setRow(i, new String[]{shares, orders});
            }

        } else if (user.getIntExtra("access_level", 0) == 2) {
            // Only index 0 of each array is read at this level, so a single entry is enough.
            float[] askSharesQueue = stock.getFloatArrayExtra("ask_shares_queue");
            int[] askOrderQueue = stock.getIntArrayExtra("ask_order_queue");

            String shares = formatAmount(askSharesQueue[0]);
            String orders = formatDecimal(askOrderQueue[0], 0);

            askDepthText.setText(shares);
            // Colours the overlay with the orange border colour and the orange image for the
            // current marketType. The clearing task later removes both.
            askFlashView.setBackgroundColor(contextRef.get().getResources().getColor(teletextOrangeBorderPalette[marketType]));
            askFlashView.setImageResource(teletextOrangeBgPalette[marketType]);

            // Removing any pending clear before posting means a burst of updates keeps the overlay
            // lit until one second after the last update, instead of switching it off at the first
            // deadline.
            hideAskHandler.removeCallbacks(clearAskFlashTask);
            hideAskHandler.postDelayed(clearAskFlashTask, 1000);
        }
    }

    /**
     * Mirror of updateAskQueue for the bid side. The differences are that shares go through
     * formatFixed with 1 instead of formatAmount, and that the level 2 branch writes to
     * bidDepthText and bidFlashView.
     */
    public void updateBidQueue(Stock stock) {
        if (stock == null) return;

        if (user.getIntExtra("access_level", 0) > 2) {

            final int MAX_LINE = bidQueueView.getMaxLine();
            float[] bidSharesQueue = stock.getFloatArrayExtra("bid_shares_queue");
            int[] bidOrderQueue = stock.getIntArrayExtra("bid_order_queue");

            for (int i = 0; i < MAX_LINE; i++) {
                String[] bidQueue = bidQueueView.getRow(i);
                String shares = formatFixed(bidSharesQueue[i], 1);
                String orders = formatDecimal(bidOrderQueue[i], 0);

                if (updateRealtime) {
                    if (!bidQueue[0].equalsIgnoreCase(shares) || !bidQueue[1].equalsIgnoreCase(orders)) {
                        bidQueueView.flashRow(i, true);
                    }
                }

                bidQueueView.setRow(i, new String[]{shares, orders});
            }
        } else if (user.getIntExtra("access_level", 0) == 2) {
            float[] bidSharesQueue = stock.getFloatArrayExtra("bid_shares_queue");
            int[] bidOrderQueue = stock.getIntArrayExtra("bid_order_queue");

            String shares = AppUtils.formatFixed(bidSharesQueue[0], 1);
            String orders = formatDecimal(bidOrderQueue[0], 0);

            bidDepthText.setText(shares);
            bidFlashView.setBackgroundColor(contextRef.get().getResources().getColor(teletextOrangeBorderPalette[marketType]));
            bidFlashView.setImageResource(teletextOrangeBgPalette[marketType]);

            // Cancelling before re-posting keeps a single pending clear, so rapid bid updates
            // extend the flash rather than stacking tasks.
            hideBidHandler.removeCallbacks(clearBidFlashTask);
            hideBidHandler.postDelayed(clearBidFlashTask, 1000);
        }
    }

    /**
     * Redraws both pages for one stock. It picks a branch by quote_type (default 1), resets each
     * page 0 label and colour from a resource array, builds the display strings, and writes them
     * into row slots that differ between tablet and phone. It then fills page 1's extra rows
     * according to access_level. Along the way it stores the stock and recomputes the volume_ratio
     * and rate_ratio extras on it. Other quote_type values leave every row as it was. It also
     * writes to page 1 views, so it expects that page to exist.
     */
    public void updateQuote(Stock stock) {
        if (stock == null) return;

        // quoteItems[0] is set only once page 0 has been inflated, so this check shows whether the
        // views exist. A stock that arrives earlier is dropped without being stored.
        if (quoteItems[0] == null) return;

        underlyingId = 0;

        this.stock = stock;

        // A missing quote_type reads as 1. The four branches load the stock, warrants, cbbc and
        // etf field-name arrays respectively.
        switch (stock.getIntExtra("quote_type", 1)) {
            case 1: {
                String[] fieldNames;

                // Tablet and phone label arrays differ in length and order, matching the two row
                // arrangements filled further down.
                if (isTabletDevice(contextRef.get())) {
                    fieldNames = contextRef.get().getResources().getStringArray(R.array.teletext_field_name_stock_hd);
                } else {
                    fieldNames = contextRef.get().getResources().getStringArray(R.array.teletext_field_name_stock);
                }

                // Every label and click listener is reset first because tablet rows 6 and 7 get a
                // date appended further down. Without the reset, each redraw would append another
                // "(...)". A row missing from the layout, or an index past the fifteen slots,
                // throws inside the try and is skipped, so a label array may be longer or shorter
                // than the layout.
                for (int i = 0; i < fieldNames.length; i++) {
                    try {
                        quoteItems[i].setTextLeft(fieldNames[i]);
                        quoteItems[i].setOnClickListener(null);
                        quoteItems[i].setTextColorRight(contextRef.get().getResources().getColor(teletextTextPalette[marketType]));
                    } catch (Exception e) {

                    }
                }

                // Compute PE
                float pe = stock.getFloatExtra("pe", 0);
                String peString;
                // A NaN or negative PE shows the quote_no_profit string, exactly 0 shows NO_VALUE,
                // and anything else goes through formatDecimal with 2. For example, -3.1 shows
                // quote_no_profit and 0 shows NO_VALUE.
                if (Float.isNaN(pe) || pe < 0) {
                    peString = contextRef.get().getString(R.string.quote_no_profit);
                } else if (pe == 0) {
                    peString = NO_VALUE;
                } else {
                    peString = formatDecimal(pe, 2);
                }

                // Compute PB
                float pb = stock.getFloatExtra("pb", 0);
                String pbString;
                // Unlike PE, a NaN or negative PB becomes an empty string, so the phone PE/PB row
                // can end in a bare slash.
                if (Float.isNaN(pb) || pb < 0) {
                    pbString = "";
                } else {
                    pbString = formatDecimal(pb, 2);
                }

                // Compute Dividend
                String dividendString = formatStockValue(stock, "dividend", 4, false);
                // Compute Yield
                float yield = stock.getFloatExtra("yield", 0);
                float tieldTtm = stock.getFloatExtra("tield_ttm", 0);
                // A NaN value gives an empty part, so the combined row can read "/" when both
                // values are NaN. The strings reread the extras instead of using the local floats,
                // which hold the same values.
                String yieldString = Float.isNaN(yield) ? "" : formatDecimal(stock.getFloatExtra("yield", 0), 2) + "%";
                String tieldTtmString = Float.isNaN(tieldTtm) ? "" : formatDecimal(stock.getFloatExtra("tield_ttm", 0), 2) + "%";

                // Compute Dividend Payout
                String dividendPayoutString = formatStockValue(stock, "dividend_payout", 2, true);

                // Compute Short Sell
                String shortSellString;
                String shortSellRatioString;
                String shortSellDateTimeString = stock.getStringExtra("short_sell_date_time");
                String shortSellDateString;
                // The short-sell timestamp is parsed with QUOTE_DATE_FORMAT and written back as
                // day/month. A null string, a parse failure or any other exception leaves the date
                // empty, so the tablet labels then end in "()".
                try {
                    long ssTime = QUOTE_DATE_FORMAT.parse(shortSellDateTimeString).getTime();
                    shortSellDateString = shortDateFormat.format(new Date(ssTime));
                } catch (Exception e) {
                    shortSellDateString = "";
                }
                shortSellString = AppUtils.formatNumberOrDefault(stock.getFloatExtra("short_sell", 0), false, 2, contextRef.get(), true);
                shortSellRatioString = formatStockField(stock, "short_sell_ratio", 2, true, NO_VALUE);

                // Compute Turnover
                String turnoverString = formatStockValue(stock, "turnover_rate", 2, true);

                // Compute Volume Ratio
                getVolumeRatio(stock);

                // Compute Rate Ratio
                computeRateRatio(stock);

                // Compute Market Cap
                String marketCapString;
                float marketCap = stock.getLongExtra("market_cap", 0);
                if (Float.isNaN(marketCap)) {
                    marketCapString = "";
                } else {
                    marketCapString = AppUtils.formatLargeNumber(marketCap, true, -1, contextRef.get());
                }

                // Compute Issued Shares
                float sharesIssued = stock.getFloatExtra("shares_issued", 0);

                // Compute Lot/Amount
                String lotSizeString = stock.getLongExtra("lot_size", 0) + "/$"
                        + formatPrice("" + stock.getLongExtra("lot_size", 0) * stock.getFloatExtra("last", 0));

                // Compute Spread
                float bidSpread = stock.getFloatExtra("bid_spread", 0);
                float askSpread = stock.getFloatExtra("ask_spread", 0);
                // The spread row is the bid spread and the ask spread joined by "/", both
                // formatted through formatWithDigits with the same arguments.
                String spreadString = formatWithDigits(bidSpread, 1, true, -1) + "/" + formatWithDigits(askSpread, 1, true, -1);

                // Both period ranges are built even though each layout shows only one of them. On
                // tablets the quote_page_period_hi_lo setting chooses between them, while phones
                // always show the 52-week pair.
                String quote_52w_low = formatStockField(stock, "52_week_low", -1, false, NO_VALUE);
                String quote_52w_high = formatStockField(stock, "52_week_high", -1, false, NO_VALUE);
                String quote_1m_low = formatStockField(stock, "_1_month_low", -1, false, NO_VALUE);
                String quote_1m_high = formatStockField(stock, "_1_month_high", -1, false, NO_VALUE);

                // Tablets fill rows 0 to 14. Phones fill rows 0 to 11, putting PE and PB in one
                // row and leaving out the short-sell rows, the lot amount and the period switch.
                if (isTabletDevice(contextRef.get())) {
                    quoteItems[0].setTextRight(formatStockFieldFull(stock, "eps", 4, true, true, false, true, false, NO_VALUE));
                    quoteItems[1].setTextRight(peString);
                    quoteItems[2].setTextRight(pbString);
                    quoteItems[3].setTextRight(dividendString);
                    quoteItems[4].setTextRight(yieldString + "/" + tieldTtmString);
                    quoteItems[5].setTextRight(dividendPayoutString);

                    // The date is appended to the label that the reset loop has just written,
                    // giving that label followed by the day/month in brackets.
                    quoteItems[6].setTextLeft(quoteItems[6].getTextLeft() + "(" + shortSellDateString + ")");
                    quoteItems[7].setTextLeft(quoteItems[7].getTextLeft() + "(" + shortSellDateString + ")");

                    quoteItems[6].setTextRight(shortSellString);
                    quoteItems[7].setTextRight(shortSellRatioString);

                    quoteItems[8].setTextRight(turnoverString);
                    quoteItems[9].setTextRight(formatStockField(stock, "volume_ratio", 2, false, NO_VALUE) + "/" + formatStockField(stock, "rate_ratio", 2, true, NO_VALUE));
                    quoteItems[10].setTextRight(marketCapString);
                    // The lot row shows the lot size and the value of one lot. For example,
                    // lot_size 1000 and last 112.1 give "1000/$" followed by formatPrice of the
                    // float product, about 112100, passed in as text.
                    quoteItems[11].setTextRight(lotSizeString);

                    // Row 11 carries the lot amount, so its calculator button is the only one left
                    // visible in this layout.
                    showOnlyButton(calcButtons, 11);

                    quoteItems[12].setTextRight(spreadString);
                    // Row 13's own label is cleared because the switch text serves as its label.
                    quoteItems[13].setTextLeft("");
                    // An unset setting reads as 2, which shows the one-month range. The switch
                    // text names the period now on screen, and onClick flips the setting.
                    if (setting.getIntExtra("quote_page_period_hi_lo", 2) == 2) {
                        switchButtonText.setText(R.string.period_1m);
                        quoteItems[13].setTextRight(quote_1m_low + "-" + quote_1m_high);
                    } else {
                        switchButtonText.setText(R.string.period_52w);
                        quoteItems[13].setTextRight(quote_52w_low + "-" + quote_52w_high);
                    }
                    // This type uses the single switch only. The double switch is INVISIBLE rather
                    // than GONE, so it keeps its space in the layout.
                    switchButtonLayout.setVisibility(View.VISIBLE);
                    doubleSwitchButtonLayout.setVisibility(View.INVISIBLE);

                    quoteItems[14].setTextRight(AppUtils.formatLargeNumber(sharesIssued, false, 2, contextRef.get()));

                } else {
                    quoteItems[0].setTextRight(formatStockFieldFull(stock, "eps", 4, true, true, false, true, false, NO_VALUE));
                    quoteItems[1].setTextRight(peString + "/" + pbString);
                    quoteItems[2].setTextRight(dividendString);
                    quoteItems[3].setTextRight(yieldString + "/" + tieldTtmString);
                    quoteItems[4].setTextRight(dividendPayoutString);
                    quoteItems[5].setTextRight(turnoverString);

                    quoteItems[6].setTextRight(formatStockField(stock, "volume_ratio", 2, false, NO_VALUE) + "/" + formatStockField(stock, "rate_ratio", 2, true, NO_VALUE));
                    quoteItems[7].setTextRight(marketCapString);
                    // On phones the lot row shows only the lot size, with no amount and no
                    // calculator.
                    quoteItems[8].setTextRight(stock.getLongExtra("lot_size", 0) + "");
                    quoteItems[9].setTextRight(spreadString);

                    quoteItems[10].setTextRight(quote_52w_low + "-" + quote_52w_high);
                    quoteItems[11].setTextRight(AppUtils.formatLargeNumber(sharesIssued, false, 2, contextRef.get()));
                }

                // Page 1 rows use the _long label arrays at access_level 2 and the plain arrays
                // above 2. Level 2 hides the deep queue layout and shows the single-depth cell and
                // the extra rows. Above 2 the visibility is reversed.
                if (user.getIntExtra("access_level", 0) == 2) {

                    // Long Level
                    String labels[];
                    if (isTabletDevice(contextRef.get())) {
                        labels = contextRef.get().getResources().getStringArray(R.array.teletext_bid_ask_field_name_stock_long_hd);
                    } else {
                        labels = contextRef.get().getResources().getStringArray(R.array.teletext_bid_ask_field_name_stock_long);
                    }

                    // This is the same reset as on page 0, for the same reason: on tablets, extra
                    // rows 5 and 6 get the short-sell date appended below.
                    for (int i = 0; i < labels.length; i++) {
                        try {
                            extraQuoteItems[i].setTextLeft(labels[i]);
                            extraQuoteItems[i].setOnClickListener(null);
                            extraQuoteItems[i].setTextColorRight(contextRef.get().getResources().getColor(teletextTextPalette[marketType]));
                        } catch (Exception e) {

                        }
                    }

                    advanceDepthLayout.setVisibility(View.GONE);
                    singleDepthLayout.setVisibility(View.VISIBLE);
                    extraItemLayout.setVisibility(View.VISIBLE);

                    if (isTabletDevice(contextRef.get())) {
                        extraQuoteItems[0].setTextRight(formatStockFieldFull(stock, "eps", 4, true, true, false, true, false, NO_VALUE));
                        extraQuoteItems[1].setTextRight(peString + "/" + pbString);
                        extraQuoteItems[2].setTextRight(dividendString);
                        extraQuoteItems[3].setTextRight(yieldString + "/" + tieldTtmString);
                        extraQuoteItems[4].setTextRight(dividendPayoutString);

                        extraQuoteItems[5].setTextLeft(extraQuoteItems[5].getTextLeft() + "(" + shortSellDateString + ")");
                        extraQuoteItems[6].setTextLeft(extraQuoteItems[6].getTextLeft() + "(" + shortSellDateString + ")");

                        extraQuoteItems[5].setTextRight(shortSellString);
                        extraQuoteItems[6].setTextRight(shortSellRatioString);

                        extraQuoteItems[7].setTextRight(turnoverString);
                        extraQuoteItems[8].setTextRight(formatStockField(stock, "volume_ratio", 2, false, NO_VALUE) + "/" + formatStockField(stock, "rate_ratio", 2, true, NO_VALUE));
                        extraQuoteItems[9].setTextRight(marketCapString);
                        extraQuoteItems[10].setTextRight(lotSizeString);

                        // Extra row 10 holds the lot amount on tablets, so only its calculator
                        // button stays visible.
                        showOnlyButton(extraCalcButtons, 10);

                        extraQuoteItems[11].setTextRight(spreadString);
                        extraQuoteItems[12].setTextRight(quote_52w_low + "-" + quote_52w_high);
                        extraQuoteItems[13].setTextRight(AppUtils.formatLargeNumber(sharesIssued, false, 2, contextRef.get()));
                    } else {
                        extraQuoteItems[0].setTextRight(formatStockFieldFull(stock, "eps", 4, true, true, false, true, false, NO_VALUE));
                        extraQuoteItems[1].setTextRight(peString + "/" + pbString);
                        extraQuoteItems[2].setTextRight(dividendString);
                        extraQuoteItems[3].setTextRight(yieldString + "/" + tieldTtmString);
                        extraQuoteItems[4].setTextRight(dividendPayoutString);
                        extraQuoteItems[5].setTextRight(turnoverString);

                        extraQuoteItems[6].setTextRight(formatStockField(stock, "volume_ratio", 2, false, NO_VALUE) + "/" + formatStockField(stock, "rate_ratio", 2, true, NO_VALUE));
                        extraQuoteItems[7].setTextRight(marketCapString);
                        extraQuoteItems[8].setTextRight(stock.getLongExtra("lot_size", 0) + "");
                        extraQuoteItems[9].setTextRight(spreadString);
                        extraQuoteItems[10].setTextRight(quote_52w_low + "-" + quote_52w_high);
                    }

                } else if (user.getIntExtra("access_level", 0) > 2) {
                    // Extra Level
                    String labels[];
                    if (isTabletDevice(contextRef.get())) {
                        labels = contextRef.get().getResources().getStringArray(R.array.teletext_bid_ask_field_name_stock_hd);
                    } else {
                        labels = contextRef.get().getResources().getStringArray(R.array.teletext_bid_ask_field_name_stock);
                    }

                    for (int i = 0; i < labels.length; i++) {
                        try {
                            extraQuoteItems[i].setTextLeft(labels[i]);
                            extraQuoteItems[i].setOnClickListener(null);
                            extraQuoteItems[i].setTextColorRight(contextRef.get().getResources().getColor(teletextTextPalette[marketType]));
                        } catch (Exception e) {

                        }
                    }

                    advanceDepthLayout.setVisibility(View.VISIBLE);
                    singleDepthLayout.setVisibility(View.GONE);
                    extraItemLayout.setVisibility(View.GONE);

                    // At the deepest level, tablets fill six rows and phones five. The rows hold
                    // IEP with IEV, then PE, yield, lot size and the 52-week range, which tablets
                    // split into separate high and low rows.
                    if (isTabletDevice(contextRef.get())) {
                        extraQuoteItems[0].setTextRight(formatWithDigits(stock.getFloatExtra("iep", 0), 1, true, -1) + "/" + AppUtils.formatLargeNumber(stock.getFloatExtra("iev", 0), false, 1, contextRef.get()));
                        extraQuoteItems[1].setTextRight(peString);
                        extraQuoteItems[2].setTextRight(yieldString);
                        extraQuoteItems[3].setTextRight(stock.getLongExtra("lot_size", 0) + "");
                        extraQuoteItems[4].setTextRight(quote_52w_high);
                        extraQuoteItems[5].setTextRight(quote_52w_low);
                    } else {
                        extraQuoteItems[0].setTextRight(formatWithDigits(stock.getFloatExtra("iep", 0), 1, true, -1) + "/" + AppUtils.formatLargeNumber(stock.getFloatExtra("iev", 0), false, 1, contextRef.get()));
                        extraQuoteItems[1].setTextRight(peString);
                        extraQuoteItems[2].setTextRight(yieldString);
                        extraQuoteItems[3].setTextRight(stock.getLongExtra("lot_size", 0) + "");
                        extraQuoteItems[4].setTextRight(quote_52w_low + "-" + quote_52w_high);
                    }
                }

                // useAltBackground picks either the Share or the NonTradingShare background set
                // for both sides. Only this quote type sets these backgrounds, so the other types
                // keep whatever was last applied.
                if (useAltBackground) {
                    bidLayout.setBackgroundResource(quoteTeletextBrokerBidShareBackgrounds[marketType]);
                    askLayout.setBackgroundResource(quoteTeletextBrokerAskShareBackgrounds[marketType]);
                } else {
                    bidLayout.setBackgroundResource(quoteTeletextBrokerBidNonTradingShareBackgrounds[marketType]);
                    askLayout.setBackgroundResource(quoteTeletextBrokerAskNonTradingShareBackgrounds[marketType]);
                }
                break;
            }
            case 3: {
                // isFsi is true when aa_market_id is 25. It turns the strike into a lower/upper
                // pair and replaces effective gearing, gearing, premium, delta, implied volatility
                // and moneyness with R.string.nan.
                boolean isFsi = stock.getIntExtra("aa_market_id", 0) == 25;

                String[] fieldNames;
                if (isTabletDevice(contextRef.get())) {
                    fieldNames = contextRef.get().getResources().getStringArray(R.array.teletext_field_name_warrants_hd);
                } else {
                    fieldNames = contextRef.get().getResources().getStringArray(R.array.teletext_field_name_warrants);
                }

                for (int i = 0; i < fieldNames.length; i++) {
                    try {
                        quoteItems[i].setTextLeft(fieldNames[i]);
                        quoteItems[i].setOnClickListener(null);
                        quoteItems[i].setTextColorRight(contextRef.get().getResources().getColor(teletextTextPalette[marketType]));
                    } catch (Exception e) {

                    }
                }

                String underlyingString;
                String underlyingSymbol = stock.getStringExtra("underlying_symbol");
                int underlyingColor;
                // An empty symbol or "0" means there is no underlying. The row shows NO_VALUE in
                // plain text colour and offers no search target.
                if (TextUtils.isEmpty(underlyingSymbol) || "0".equals(underlyingSymbol)) {
                    underlyingId = 0;
                    underlyingString = NO_VALUE;
                    underlyingColor = contextRef.get().getResources().getColor(teletextTextPalette[marketType]);
                } else {
                    // A numeric symbol is formatted into a code and coloured as a link.
                    // underlyingId is parsed back from that formatted text, so onClick searches
                    // the same code that is displayed. If either parse throws, ExtraFieldsPanel
                    // supplies a name for the raw symbol, the text stays plain and the id stays 0.
                    try {
                        underlyingString = formatStockCode(Integer.parseInt(underlyingSymbol), 5, false);
                        underlyingColor = contextRef.get().getResources().getColor(teletextLinkPalette[marketType]);
                        underlyingId = Integer.parseInt(underlyingString);
                    } catch (Exception ex) {
                        underlyingString = ExtraFieldsPanel.getUnderlyingName(contextRef.get(), stock.getStringExtra("underlying_symbol"));
                        underlyingColor = contextRef.get().getResources().getColor(teletextTextPalette[marketType]);
                        underlyingId = 0;
                    }
                }

                String strikeString;
                if (isFsi) {
                    strikeString = formatWithDigits(stock.getFloatExtra("lower_strike", 0), 1, true, -1) + "/" + formatWithDigits(stock.getFloatExtra("upper_strike", 0), 1, true, -1);
                } else {
                    strikeString = formatWithDigits(stock.getFloatExtra("strike", 0), 1, true, -1);
                }

                String effectiveGearingString;
                float effectiveGearing = stock.getFloatExtra("eff_gearing", 0);
                // Effective gearing, gearing, delta and implied volatility all show NO_VALUE for
                // both NaN and exact 0. Premium checks only NaN, so a premium of 0 is still
                // formatted with "%".
                if (isFsi) {
                    effectiveGearingString = contextRef.get().getString(R.string.nan);
                } else if (Float.isNaN(effectiveGearing) || Float.compare(effectiveGearing, 0) == 0) {
                    effectiveGearingString = NO_VALUE;
                } else {
                    effectiveGearingString = formatDecimal(effectiveGearing, 2);
                }

                String gearingString;
                float gearing = stock.getFloatExtra("gearing", 0);
                if (isFsi) {
                    gearingString = contextRef.get().getString(R.string.nan);
                } else if (Float.isNaN(gearing) || Float.compare(gearing, 0) == 0) {
                    gearingString = NO_VALUE;
                } else {
                    gearingString = formatDecimal(gearing, 2);
                }

                String premiumString;
                float premium = stock.getFloatExtra("premium_pct", 0);
                if (isFsi) {
                    premiumString = contextRef.get().getString(R.string.nan);
                } else {
                    premiumString = Float.isNaN(premium) ? NO_VALUE : formatDecimal(premium, 2) + "%";
                }

                String deltaString;
                float delta = stock.getFloatExtra("delta", 0);
                if (isFsi) {
                    deltaString = contextRef.get().getString(R.string.nan);
                } else if (Float.isNaN(delta) || Float.compare(delta, 0) == 0) {
                    deltaString = NO_VALUE;
                } else {
                    deltaString = formatDecimal(delta, 4);
                }

                String impVolatilityString;
                float impVolatility = stock.getFloatExtra("imp_volatility", 0);
                if (isFsi) {
                    impVolatilityString = contextRef.get().getString(R.string.nan);
                } else if (Float.isNaN(impVolatility) || Float.compare(impVolatility, 0) == 0) {
                    impVolatilityString = NO_VALUE;
                } else {
                    impVolatilityString = formatDecimal(impVolatility, 2) + "%";
                }

                float moneyness = stock.getFloatExtra("moneyness", 0);

                String moneynessString;
                int moneynessColor;
                // A NaN moneyness, like the isFsi case, keeps the plain palette colour and shows
                // no in-, at- or out-of-the-money label.
                if (isFsi) {
                    moneynessString = contextRef.get().getString(R.string.nan);
                    moneynessColor = contextRef.get().getResources().getColor(teletextTextPalette[marketType]);
                } else if (Float.isNaN(moneyness)) {
                    moneynessString = NO_VALUE;
                    moneynessColor = contextRef.get().getResources().getColor(teletextTextPalette[marketType]);
                } else {

                    String moneynessLabelString;
                    // A negative value gets quote_otm, a positive one quote_itm and zero
                    // quote_atm. With colorSign 1, OTM is red and ITM green, any other colorSign
                    // swaps them, and ATM is always gray. Example: -3.456 becomes
                    // formatDecimal(3.456, 2) + "%(" + the OTM label + ")".
                    if (moneyness < 0) {
                        moneynessLabelString = contextRef.get().getString(R.string.quote_otm);
                        moneynessColor = colorSign == 1 ? contextRef.get().getResources().getColor(R.color.sponsor_performance_red) : contextRef.get().getResources().getColor(R.color.sponsor_performance_green);
                    } else if (moneyness > 0) {
                        moneynessLabelString = contextRef.get().getString(R.string.quote_itm);
                        moneynessColor = colorSign == 1 ? contextRef.get().getResources().getColor(R.color.sponsor_performance_green) : contextRef.get().getResources().getColor(R.color.sponsor_performance_red);
                    } else {
                        moneynessLabelString = contextRef.get().getString(R.string.quote_atm);
                        moneynessColor = contextRef.get().getResources().getColor(R.color.sponsor_performance_gray);
                    }
                    String moneynessStringValue = formatDecimal(Math.abs(moneyness), 2);
                    moneynessString = moneynessStringValue + "%" + "(" + moneynessLabelString + ")";
                }

                // Compute Turnover
                float turnoverRate = stock.getFloatExtra("turnover_rate", 0);
                // A NaN turnover rate shows NO_VALUE; any other value gets "%" appended.
                String turnoverString = Float.isNaN(turnoverRate) ? NO_VALUE : formatDecimal(turnoverRate, 2) + "%";

                // Compute Volume Ratio
                getVolumeRatio(stock);

                // Compute Rate Ratio
                computeRateRatio(stock);

                // The date starts empty. A missing extra makes parse throw NullPointerException
                // and malformed text throws ParseException; both are caught and leave the row
                // blank, while any other exception still propagates.
                String lasTradeDateString = "";
                try {
                    lasTradeDateString = isoDateFormat.format(fullDateFormat.parse(stock.getStringExtra("last_trade_data")));
                } catch (ParseException | NullPointerException ex) {

                }

                // Tablets put the strike and the underlying in separate rows and make only the
                // underlying row clickable. Phones join them as strike/underlying in row 0, so
                // that whole row is clickable and coloured like the underlying.
                if (isTabletDevice(contextRef.get())) {
                    quoteItems[0].setTextRight(strikeString);

                    quoteItems[1].setTextRight(underlyingString);
                    quoteItems[1].setTextColorRight(underlyingColor);
                    // Tapping this row reaches onClick's default branch, because the quote_item
                    // ids are not among its cases.
                    quoteItems[1].setOnClickListener(this);

                    quoteItems[2].setTextRight(effectiveGearingString);
                    quoteItems[3].setTextRight(gearingString);
                    quoteItems[4].setTextRight(premiumString + "/" + deltaString);
                    quoteItems[5].setTextRight(impVolatilityString);
                    quoteItems[6].setTextRight(moneynessString);
                    quoteItems[6].setTextColorRight(moneynessColor);
                    quoteItems[7].setTextRight(AppUtils.formatLargeNumber(stock.getFloatExtra("outstanding_qty", 0), true, 2, contextRef.get()) + "(" + AppUtils.formatDecimal(stock.getFloatExtra("outstanding_pct", 0), 2) + "%)");

                    quoteItems[8].setTextRight(turnoverString);
                    quoteItems[9].setTextRight(formatStockField(stock, "volume_ratio", 2, false, NO_VALUE));
                    quoteItems[10].setTextRight(formatStockField(stock, "rate_ratio", 2, true, NO_VALUE));
                    quoteItems[11].setTextRight(stock.getIntExtra("remaining_day", 0) + contextRef.get().getResources().getString(R.string.quote_days));
                    quoteItems[12].setTextRight(lasTradeDateString);
                    // Compute Lot/Amount
                    quoteItems[13].setTextRight(stock.getLongExtra("lot_size", 0) + "/$"
                            + formatPrice("" + stock.getLongExtra("lot_size", 0) * stock.getFloatExtra("last", 0)));

                    // Row 13 carries the lot amount in the warrants tablet layout.
                    showOnlyButton(calcButtons, 13);

                    // Warrants show no period range, so both switches are hidden.
                    switchButtonLayout.setVisibility(View.INVISIBLE);
                    doubleSwitchButtonLayout.setVisibility(View.INVISIBLE);

                    float bidSpread = stock.getFloatExtra("bid_spread", 0);
                    float askSpread = stock.getFloatExtra("ask_spread", 0);
                    String bidAskString = formatWithDigits(bidSpread, 1, true, -1) + "/" + formatWithDigits(askSpread, 1, true, -1);

                    quoteItems[14].setTextRight(bidAskString);
                } else {
                    // The phone row reuses underlyingColor for the whole strike/underlying text.
                    quoteItems[0].setTextRight(strikeString + "/" + underlyingString);
                    quoteItems[0].setTextColorRight(underlyingColor);
                    quoteItems[0].setOnClickListener(this);

                    quoteItems[1].setTextRight(effectiveGearingString);
                    quoteItems[2].setTextRight(gearingString);
                    quoteItems[3].setTextRight(premiumString + "/" + deltaString);
                    quoteItems[4].setTextRight(impVolatilityString);
                    quoteItems[5].setTextRight(moneynessString);
                    quoteItems[5].setTextColorRight(moneynessColor);

                    quoteItems[6].setTextRight(AppUtils.formatLargeNumber(stock.getFloatExtra("outstanding_qty", 0), true, 2, contextRef.get()) + "(" + AppUtils.formatDecimal(stock.getFloatExtra("outstanding_pct", 0), 2) + "%)");

                    quoteItems[7].setTextRight(turnoverString);
                    quoteItems[8].setTextRight(formatStockField(stock, "volume_ratio", 2, false, NO_VALUE) + "/" + formatStockField(stock, "rate_ratio", 2, true, NO_VALUE));
                    quoteItems[9].setTextRight(stock.getIntExtra("remaining_day", 0) + contextRef.get().getResources().getString(R.string.quote_days) + "/" + String.valueOf(stock.getLongExtra("lot_size", 0)));
                    quoteItems[10].setTextRight(lasTradeDateString);

                    float bidSpread = stock.getFloatExtra("bid_spread", 0);
                    float askSpread = stock.getFloatExtra("ask_spread", 0);
                    String bidAskString = formatWithDigits(bidSpread, 1, true, -1) + "/" + formatWithDigits(askSpread, 1, true, -1);
                    quoteItems[11].setTextRight(bidAskString);
                }

                // Long Level
                if (user.getIntExtra("access_level", 0) == 2) {
                    // Level 2 warrants use the _long label arrays. On tablets the underlying again
                    // sits in its own clickable row, extra row 1.
                    String labels[];
                    if (isTabletDevice(contextRef.get())) {
                        labels = contextRef.get().getResources().getStringArray(R.array.teletext_bid_ask_field_name_warrants_long_hd);
                    } else {
                        labels = contextRef.get().getResources().getStringArray(R.array.teletext_bid_ask_field_name_warrants_long);
                    }

                    for (int i = 0; i < labels.length; i++) {
                        try {
                            extraQuoteItems[i].setTextLeft(labels[i]);
                            extraQuoteItems[i].setOnClickListener(null);
                            extraQuoteItems[i].setTextColorRight(contextRef.get().getResources().getColor(teletextTextPalette[marketType]));
                        } catch (Exception e) {

                        }
                    }

                    // Same visibility swap as in the stock branch: at level 2 the single-depth
                    // cell and the extra rows are shown.
                    advanceDepthLayout.setVisibility(View.GONE);
                    singleDepthLayout.setVisibility(View.VISIBLE);
                    extraItemLayout.setVisibility(View.VISIBLE);

                    if (isTabletDevice(contextRef.get())) {
                        extraQuoteItems[0].setTextRight(strikeString);
                        extraQuoteItems[1].setTextRight(underlyingString);
                        extraQuoteItems[1].setTextColorRight(underlyingColor);
                        extraQuoteItems[1].setOnClickListener(this);
                        extraQuoteItems[2].setTextRight(effectiveGearingString);
                        extraQuoteItems[3].setTextRight(gearingString);
                        extraQuoteItems[4].setTextRight(premiumString + "/" + deltaString);
                        extraQuoteItems[5].setTextRight(impVolatilityString);
                        extraQuoteItems[6].setTextRight(moneynessString);
                        extraQuoteItems[6].setTextColorRight(moneynessColor);
                        extraQuoteItems[7].setTextRight(AppUtils.formatLargeNumber(stock.getFloatExtra("outstanding_qty", 0), true, 2, contextRef.get()) + "(" + AppUtils.formatDecimal(stock.getFloatExtra("outstanding_pct", 0), 2) + "%)");
                        extraQuoteItems[8].setTextRight(AppUtils.formatDecimal(turnoverRate, 2) + "%");
                        extraQuoteItems[9].setTextRight(formatStockField(stock, "volume_ratio", 2, false, NO_VALUE) + "/" + formatStockField(stock, "rate_ratio", 2, true, NO_VALUE));
                        extraQuoteItems[10].setTextRight(stock.getIntExtra("remaining_day", 0) + contextRef.get().getResources().getString(R.string.quote_days));
                        // Compute Lot/Amount
                        extraQuoteItems[11].setTextRight(stock.getLongExtra("lot_size", 0) + "/$"
                                + formatPrice("" + stock.getLongExtra("lot_size", 0) * stock.getFloatExtra("last", 0)));

                        // Extra row 11 carries the lot amount here, so its button alone is shown.
                        showOnlyButton(extraCalcButtons, 11);

                        extraQuoteItems[12].setTextRight(lasTradeDateString);
                        extraQuoteItems[13].setTextRight(formatWithDigits(stock.getFloatExtra("bid_spread", 0), 1, true, -1) + "/" + formatWithDigits(stock.getFloatExtra("ask_spread", 0), 1, true, -1));
                    } else {
                        extraQuoteItems[0].setTextRight(strikeString + "/" + underlyingString);
                        extraQuoteItems[0].setTextColorRight(underlyingColor);
                        extraQuoteItems[0].setOnClickListener(this);
                        extraQuoteItems[1].setTextRight(effectiveGearingString);
                        extraQuoteItems[2].setTextRight(gearingString);
                        extraQuoteItems[3].setTextRight(premiumString + "/" + deltaString);
                        extraQuoteItems[4].setTextRight(impVolatilityString);
                        extraQuoteItems[5].setTextRight(moneynessString);
                        extraQuoteItems[5].setTextColorRight(moneynessColor);

                        extraQuoteItems[6].setTextRight(AppUtils.formatLargeNumber(stock.getFloatExtra("outstanding_qty", 0), true, 2, contextRef.get()) + "(" + AppUtils.formatDecimal(stock.getFloatExtra("outstanding_pct", 0), 2) + "%)");
                        extraQuoteItems[7].setTextRight(AppUtils.formatDecimal(turnoverRate, 2) + "%");
                        extraQuoteItems[8].setTextRight(formatStockField(stock, "volume_ratio", 2, false, NO_VALUE) + "/" + formatStockField(stock, "rate_ratio", 2, true, NO_VALUE));
                        extraQuoteItems[9].setTextRight(stock.getIntExtra("remaining_day", 0) + contextRef.get().getResources().getString(R.string.quote_days) + "/" + String.valueOf(stock.getLongExtra("lot_size", 0)));

                        extraQuoteItems[10].setTextRight(formatWithDigits(stock.getFloatExtra("bid_spread", 0), 1, true, -1) + "/" + formatWithDigits(stock.getFloatExtra("ask_spread", 0), 1, true, -1));
                    }

                } else if (user.getIntExtra("access_level", 0) > 2) {
                    // Extra Level
                    String labels[];
                    if (isTabletDevice(contextRef.get())) {
                        labels = contextRef.get().getResources().getStringArray(R.array.teletext_bid_ask_field_name_warrants_hd);
                    } else {
                        labels = contextRef.get().getResources().getStringArray(R.array.teletext_bid_ask_field_name_warrants);
                    }

                    for (int i = 0; i < labels.length; i++) {
                        try {
                            extraQuoteItems[i].setTextLeft(labels[i]);
                            extraQuoteItems[i].setOnClickListener(null);
                            extraQuoteItems[i].setTextColorRight(contextRef.get().getResources().getColor(teletextTextPalette[marketType]));
                        } catch (Exception e) {

                        }
                    }

                    // Above level 2 the warrant rows are premium, moneyness, remaining days, lot
                    // size and spread, and tablets add IEP with IEV first.
                    advanceDepthLayout.setVisibility(View.VISIBLE);
                    singleDepthLayout.setVisibility(View.GONE);
                    extraItemLayout.setVisibility(View.GONE);

                    if (isTabletDevice(contextRef.get())) {
                        extraQuoteItems[0].setTextRight(formatWithDigits(stock.getFloatExtra("iep", 0), 1, true, -1) + "/" + AppUtils.formatLargeNumber(stock.getFloatExtra("iev", 0), false, 1, contextRef.get()));
                        extraQuoteItems[1].setTextRight(premiumString);
                        extraQuoteItems[2].setTextRight(moneynessString);
                        extraQuoteItems[2].setTextColorRight(moneynessColor);

                        extraQuoteItems[3].setTextRight(stock.getIntExtra("remaining_day", 0) + contextRef.get().getResources().getString(R.string.quote_days));
                        extraQuoteItems[4].setTextRight(stock.getLongExtra("lot_size", 0) + "");
                        extraQuoteItems[5].setTextRight(formatWithDigits(stock.getFloatExtra("bid_spread", 0), 1, true, -1) + "/" + formatWithDigits(stock.getFloatExtra("ask_spread", 0), 1, true, -1));
                    } else {
                        extraQuoteItems[0].setTextRight(premiumString);
                        extraQuoteItems[1].setTextRight(moneynessString);
                        extraQuoteItems[1].setTextColorRight(moneynessColor);

                        extraQuoteItems[2].setTextRight(stock.getIntExtra("remaining_day", 0) + contextRef.get().getResources().getString(R.string.quote_days));
                        extraQuoteItems[3].setTextRight(stock.getLongExtra("lot_size", 0) + "");
                        extraQuoteItems[4].setTextRight(formatWithDigits(stock.getFloatExtra("bid_spread", 0), 1, true, -1) + "/" + formatWithDigits(stock.getFloatExtra("ask_spread", 0), 1, true, -1));
                    }
                }
                break;
            }
            // Labelled from the cbbc arrays. Unlike the warrants branch, the symbol is not checked
            // for empty or "0" before parsing.
            case 10: {
                String[] fieldNames;

                if (isTabletDevice(contextRef.get())) {
                    fieldNames = contextRef.get().getResources().getStringArray(R.array.teletext_field_name_cbbc_hd);
                } else {
                    fieldNames = contextRef.get().getResources().getStringArray(R.array.teletext_field_name_cbbc);
                }

                for (int i = 0; i < fieldNames.length; i++) {
                    try {
                        quoteItems[i].setTextLeft(fieldNames[i]);
                        quoteItems[i].setOnClickListener(null);
                        quoteItems[i].setTextColorRight(contextRef.get().getResources().getColor(teletextTextPalette[marketType]));
                    } catch (Exception e) {

                    }
                }

                String underlyingString;
                String underlyingSymbol = stock.getStringExtra("underlying_symbol");
                int underlyingColor;
                // Any symbol that Integer.parseInt rejects, including null or empty, falls through
                // to the name lookup with plain colour and id 0.
                try {
                    underlyingString = formatStockCode(Integer.parseInt(underlyingSymbol), 5, false);
                    underlyingColor = contextRef.get().getResources().getColor(teletextLinkPalette[marketType]);
                    underlyingId = Integer.parseInt(underlyingString);
                } catch (Exception ex) {
                    underlyingString = ExtraFieldsPanel.getUnderlyingName(contextRef.get(), stock.getStringExtra("underlying_symbol"));
                    underlyingColor = contextRef.get().getResources().getColor(teletextTextPalette[marketType]);
                    underlyingId = 0;
                }

                // As in the warrants branch, gearing shows NO_VALUE for NaN or exact 0, while
                // premium does so for NaN only.
                String gearingString;
                float gearing = stock.getFloatExtra("gearing", 0);
                if (Float.isNaN(gearing) || Float.compare(gearing, 0) == 0) {
                    gearingString = NO_VALUE;
                } else {
                    gearingString = formatDecimal(gearing, 2);
                }

                String premiumString;
                float premium = stock.getFloatExtra("premium_pct", 0);
                if (Float.isNaN(premium)) {
                    premiumString = NO_VALUE;
                } else {
                    premiumString = formatDecimal(premium, 2) + "%";
                }

                float moneyness = stock.getFloatExtra("moneyness", 0);

                String moneynessString;
                int moneynessColor;
                if (Float.isNaN(moneyness)) {
                    moneynessString = NO_VALUE;
                    moneynessColor = contextRef.get().getResources().getColor(teletextTextPalette[marketType]);
                } else {

                    String moneynessLabelString;
                    if (moneyness < 0) {
                        moneynessLabelString = contextRef.get().getString(R.string.quote_otm);
                        moneynessColor = colorSign == 1 ? contextRef.get().getResources().getColor(R.color.sponsor_performance_red) : contextRef.get().getResources().getColor(R.color.sponsor_performance_green);
                    } else if (moneyness > 0) {
                        moneynessLabelString = contextRef.get().getString(R.string.quote_itm);
                        moneynessColor = colorSign == 1 ? contextRef.get().getResources().getColor(R.color.sponsor_performance_green) : contextRef.get().getResources().getColor(R.color.sponsor_performance_red);
                    } else {
                        moneynessLabelString = contextRef.get().getString(R.string.quote_atm);
                        moneynessColor = contextRef.get().getResources().getColor(R.color.sponsor_performance_gray);
                    }
                    String moneynessStringValue = formatDecimal(Math.abs(moneyness), 2);
                    moneynessString = moneynessStringValue + "%" + "(" + moneynessLabelString + ")";
                }

                // Compute Turnover
                float turnoverRate = stock.getFloatExtra("turnover_rate", 0);
                String turnoverString = Float.isNaN(turnoverRate) ? NO_VALUE : formatDecimal(turnoverRate, 2) + "%";

                // Compute Volume Ratio
                getVolumeRatio(stock);

                // Compute Rate Ratio
                computeRateRatio(stock);

                String lasTradeDateString = "";
                try {
                    lasTradeDateString = isoDateFormat.format(fullDateFormat.parse(stock.getStringExtra("last_trade_data")));
                } catch (ParseException | NullPointerException ex) {

                }

                // The tablet cbbc layout keeps the strike in row 0 and makes row 1, the
                // underlying, clickable. Gearing and premium share row 2.
                if (isTabletDevice(contextRef.get())) {
                    quoteItems[0].setTextRight(formatWithDigits(stock.getFloatExtra("strike", 0), 1, true, -1));

                    quoteItems[1].setTextRight(underlyingString);
                    quoteItems[1].setTextColorRight(underlyingColor);
                    quoteItems[1].setOnClickListener(this);

                    quoteItems[2].setTextRight(gearingString + "/" + premiumString);
                    // The call price uses formatWithDigits with a last argument of 2, where the
                    // other prices here pass -1. The conversion ratio goes through formatPercent.
                    quoteItems[3].setTextRight(formatWithDigits(stock.getFloatExtra("call_price", 0), 1, true, 2));
                    quoteItems[4].setTextRight(formatDecimal(stock.getFloatExtra("pct_spot_price_call_level", 0), 2) + "%");
                    quoteItems[5].setTextRight(AppUtils.formatPercent(stock.getFloatExtra("conv_ratio", 0)));
                    quoteItems[6].setTextRight(moneynessString);
                    quoteItems[6].setTextColorRight(moneynessColor);
                    quoteItems[7].setTextRight(AppUtils.formatLargeNumber(stock.getFloatExtra("outstanding_qty", 0), true, 2, contextRef.get()) + "(" + AppUtils.formatDecimal(stock.getFloatExtra("outstanding_pct", 0), 2) + "%)");
                    quoteItems[8].setTextRight(turnoverString);
                    quoteItems[9].setTextRight(formatStockField(stock, "volume_ratio", 2, false, NO_VALUE));
                    quoteItems[10].setTextRight(formatStockField(stock, "rate_ratio", 2, true, NO_VALUE));
                    quoteItems[11].setTextRight(stock.getIntExtra("remaining_day", 0) + contextRef.get().getResources().getString(R.string.quote_days));
                    // Row 12 holds the lot amount in this layout, so its calculator is the one
                    // shown.
                    quoteItems[12].setTextRight(stock.getLongExtra("lot_size", 0) + "/$"
                            + formatPrice("" + stock.getLongExtra("lot_size", 0) * stock.getFloatExtra("last", 0)));

                    showOnlyButton(calcButtons, 12);

                    quoteItems[13].setTextRight(lasTradeDateString);

                    // The cbbc layout shows no period range, so both switches are hidden.
                    switchButtonLayout.setVisibility(View.INVISIBLE);
                    doubleSwitchButtonLayout.setVisibility(View.INVISIBLE);

                    float bidSpread = stock.getFloatExtra("bid_spread", 0);
                    float askSpread = stock.getFloatExtra("ask_spread", 0);
                    String bidAskString = formatWithDigits(bidSpread, 1, true, -1) + "/" + formatWithDigits(askSpread, 1, true, -1);
                    quoteItems[14].setTextRight(bidAskString);
                } else {
                    // As with warrants, the phone layout joins strike and underlying in a
                    // clickable row 0.
                    quoteItems[0].setTextRight(formatWithDigits(stock.getFloatExtra("strike", 0), 1, true, -1) + "/" + underlyingString);
                    quoteItems[0].setTextColorRight(underlyingColor);
                    quoteItems[0].setOnClickListener(this);

                    quoteItems[1].setTextRight(gearingString + "/" + premiumString);
                    quoteItems[2].setTextRight(formatWithDigits(stock.getFloatExtra("call_price", 0), 1, true, 2));
                    quoteItems[3].setTextRight(formatDecimal(stock.getFloatExtra("spot_vs_call", 0), 2) + "%");
                    quoteItems[4].setTextRight(AppUtils.formatPercent(stock.getFloatExtra("conv_ratio", 0)));
                    quoteItems[5].setTextRight(moneynessString);
                    quoteItems[5].setTextColorRight(moneynessColor);
                    quoteItems[6].setTextRight(AppUtils.formatLargeNumber(stock.getFloatExtra("outstanding_qty", 0), true, 2, contextRef.get()) + "(" + AppUtils.formatDecimal(stock.getFloatExtra("outstanding_pct", 0), 2) + "%)");
                    quoteItems[7].setTextRight(turnoverString);
                    quoteItems[8].setTextRight(formatStockField(stock, "volume_ratio", 2, false, NO_VALUE) + "/" + formatStockField(stock, "rate_ratio", 2, true, NO_VALUE));
                    quoteItems[9].setTextRight(stock.getIntExtra("remaining_day", 0) + contextRef.get().getResources().getString(R.string.quote_days) + "/" + String.valueOf(stock.getLongExtra("lot_size", 0)));
                    quoteItems[10].setTextRight(lasTradeDateString);

                    float bidSpread = stock.getFloatExtra("bid_spread", 0);
                    float askSpread = stock.getFloatExtra("ask_spread", 0);
                    String bidAskString = formatWithDigits(bidSpread, 1, true, -1) + "/" + formatWithDigits(askSpread, 1, true, -1);
                    quoteItems[11].setTextRight(bidAskString);
                }

                // Level 2 reads the cbbc_long_hd label array on both tablets and phones.
                if (user.getIntExtra("access_level", 0) == 2) {
                    // Long Level

                    String labels[] = contextRef.get().getResources().getStringArray(R.array.teletext_bid_ask_field_name_cbbc_long_hd);

                    for (int i = 0; i < labels.length; i++) {
                        try {
                            extraQuoteItems[i].setTextLeft(labels[i]);
                            extraQuoteItems[i].setOnClickListener(null);
                            extraQuoteItems[i].setTextColorRight(contextRef.get().getResources().getColor(teletextTextPalette[marketType]));
                        } catch (Exception e) {

                        }
                    }

                    // Single-depth cell and extra rows are shown for level 2.
                    advanceDepthLayout.setVisibility(View.GONE);
                    singleDepthLayout.setVisibility(View.VISIBLE);
                    extraItemLayout.setVisibility(View.VISIBLE);

                    // The level 2 tablet layout fills all fourteen extra rows, with the lot amount
                    // in row 11 and the spread last.
                    if (isTabletDevice(contextRef.get())) {
                        extraQuoteItems[0].setTextRight(formatWithDigits(stock.getFloatExtra("strike", 0), 1, true, -1));
                        extraQuoteItems[1].setTextRight(underlyingString);
                        extraQuoteItems[1].setTextColorRight(underlyingColor);
                        extraQuoteItems[1].setOnClickListener(this);

                        extraQuoteItems[2].setTextRight(gearingString + "/" + premiumString);
                        extraQuoteItems[3].setTextRight(formatWithDigits(stock.getFloatExtra("call_price", 0), 1, true, 2));
                        extraQuoteItems[4].setTextRight(formatDecimal(stock.getFloatExtra("spot_vs_call", 0), 2) + "%");
                        extraQuoteItems[5].setTextRight(AppUtils.formatPercent(stock.getFloatExtra("conv_ratio", 0)));
                        extraQuoteItems[6].setTextRight(moneynessString);
                        extraQuoteItems[6].setTextColorRight(moneynessColor);
                        extraQuoteItems[7].setTextRight(AppUtils.formatLargeNumber(stock.getFloatExtra("outstanding_qty", 0), true, 2, contextRef.get()) + "(" + AppUtils.formatDecimal(stock.getFloatExtra("outstanding_pct", 0), 2) + "%)");
                        extraQuoteItems[8].setTextRight(turnoverString);
                        extraQuoteItems[9].setTextRight(formatStockField(stock, "volume_ratio", 2, false, NO_VALUE) + "/" + formatStockField(stock, "rate_ratio", 2, true, NO_VALUE));
                        extraQuoteItems[10].setTextRight(stock.getIntExtra("remaining_day", 0) + contextRef.get().getResources().getString(R.string.quote_days));

                        extraQuoteItems[11].setTextRight(stock.getLongExtra("lot_size", 0) + "/$"
                                + formatPrice("" + stock.getLongExtra("lot_size", 0) * stock.getFloatExtra("last", 0)));

                        // Extra row 11 is the lot amount row, so only its button stays visible.
                        showOnlyButton(extraCalcButtons, 11);

                        extraQuoteItems[12].setTextRight(lasTradeDateString);
                        float bidSpread = stock.getFloatExtra("bid_spread", 0);
                        float askSpread = stock.getFloatExtra("ask_spread", 0);
                        String bidAskString = formatWithDigits(bidSpread, 1, true, -1) + "/" + formatWithDigits(askSpread, 1, true, -1);
                        extraQuoteItems[13].setTextRight(bidAskString);
                    } else {
                        extraQuoteItems[0].setTextRight(formatWithDigits(stock.getFloatExtra("strike", 0), 1, true, -1) + "/" + underlyingString);
                        extraQuoteItems[0].setTextColorRight(underlyingColor);
                        extraQuoteItems[0].setOnClickListener(this);
                        extraQuoteItems[1].setTextRight(gearingString + "/" + premiumString);
                        extraQuoteItems[2].setTextRight(formatWithDigits(stock.getFloatExtra("call_price", 0), 1, true, 2));
                        extraQuoteItems[3].setTextRight(formatDecimal(stock.getFloatExtra("spot_vs_call", 0), 2) + "%");
                        extraQuoteItems[4].setTextRight(AppUtils.formatPercent(stock.getFloatExtra("conv_ratio", 0)));
                        extraQuoteItems[5].setTextRight(moneynessString);
                        extraQuoteItems[5].setTextColorRight(moneynessColor);
                        extraQuoteItems[6].setTextRight(AppUtils.formatLargeNumber(stock.getFloatExtra("outstanding_qty", 0), true, 2, contextRef.get()) + "(" + AppUtils.formatDecimal(stock.getFloatExtra("outstanding_pct", 0), 2) + "%)");
                        extraQuoteItems[7].setTextRight(turnoverString);
                        extraQuoteItems[8].setTextRight(formatStockField(stock, "volume_ratio", 2, false, NO_VALUE) + "/" + formatStockField(stock, "rate_ratio", 2, true, NO_VALUE));
                        extraQuoteItems[9].setTextRight(stock.getIntExtra("remaining_day", 0) + contextRef.get().getResources().getString(R.string.quote_days) + "/" + String.valueOf(stock.getLongExtra("lot_size", 0)));
                        extraQuoteItems[10].setTextRight(lasTradeDateString);
                        float bidSpread = stock.getFloatExtra("bid_spread", 0);
                        float askSpread = stock.getFloatExtra("ask_spread", 0);
                        String bidAskString = formatWithDigits(bidSpread, 1, true, -1) + "/" + formatWithDigits(askSpread, 1, true, -1);
                        extraQuoteItems[11].setTextRight(bidAskString);
                    }
                } else if (user.getIntExtra("access_level", 0) > 2) {
                    // Extra Level

                    String labels[];
                    if (isTabletDevice(contextRef.get())) {
                        labels = contextRef.get().getResources().getStringArray(R.array.teletext_bid_ask_field_name_cbbc_hd);
                    } else {
                        labels = contextRef.get().getResources().getStringArray(R.array.teletext_bid_ask_field_name_cbbc);
                    }

                    for (int i = 0; i < labels.length; i++) {
                        try {
                            extraQuoteItems[i].setTextLeft(labels[i]);
                            extraQuoteItems[i].setOnClickListener(null);
                            extraQuoteItems[i].setTextColorRight(contextRef.get().getResources().getColor(teletextTextPalette[marketType]));
                        } catch (Exception e) {

                        }
                    }

                    // Above level 2 the deep queue layout replaces the single-depth cell and the
                    // extra rows.
                    advanceDepthLayout.setVisibility(View.VISIBLE);
                    singleDepthLayout.setVisibility(View.GONE);
                    extraItemLayout.setVisibility(View.GONE);

                    if (isTabletDevice(contextRef.get())) {
                        extraQuoteItems[0].setTextRight(formatWithDigits(stock.getFloatExtra("iep", 0), 1, true, -1) + "/" + AppUtils.formatLargeNumber(stock.getFloatExtra("iev", 0), false, 1, contextRef.get()));
                        extraQuoteItems[1].setTextRight(gearingString + "/" + premiumString);
                        extraQuoteItems[2].setTextRight(moneynessString);
                        extraQuoteItems[2].setTextColorRight(moneynessColor);

                        extraQuoteItems[3].setTextRight(stock.getIntExtra("remaining_day", 0) + contextRef.get().getResources().getString(R.string.quote_days));
                        extraQuoteItems[4].setTextRight(stock.getLongExtra("lot_size", 0) + "");
                        extraQuoteItems[5].setTextRight(formatWithDigits(stock.getFloatExtra("bid_spread", 0), 1, true, -1) + "/" + formatWithDigits(stock.getFloatExtra("ask_spread", 0), 1, true, -1));
                    } else {
                        // On phones the top-level cbbc rows start with gearing and premium,
                        // because there is no IEP row.
                        extraQuoteItems[0].setTextRight(gearingString + "/" + premiumString);
                        extraQuoteItems[1].setTextRight(moneynessString);
                        extraQuoteItems[1].setTextColorRight(moneynessColor);

                        extraQuoteItems[2].setTextRight(stock.getIntExtra("remaining_day", 0) + contextRef.get().getResources().getString(R.string.quote_days));
                        extraQuoteItems[3].setTextRight(stock.getLongExtra("lot_size", 0) + "");
                        extraQuoteItems[4].setTextRight(formatWithDigits(stock.getFloatExtra("bid_spread", 0), 1, true, -1) + "/" + formatWithDigits(stock.getFloatExtra("ask_spread", 0), 1, true, -1));
                    }
                }
                break;
            }
            // Labelled from the etf arrays. The period switch here is the double one, with
            // separate high and low rows.
            case 12: {
                String[] fieldNames;

                if (isTabletDevice(contextRef.get())) {
                    fieldNames = contextRef.get().getResources().getStringArray(R.array.teletext_field_name_etf_hd);
                } else {
                    fieldNames = contextRef.get().getResources().getStringArray(R.array.teletext_field_name_etf);
                }

                for (int i = 0; i < fieldNames.length; i++) {
                    try {
                        quoteItems[i].setTextLeft(fieldNames[i]);
                        quoteItems[i].setOnClickListener(null);
                        quoteItems[i].setTextColorRight(contextRef.get().getResources().getColor(teletextTextPalette[marketType]));
                    } catch (Exception e) {

                    }
                }

                // Compute NAV/Premium
                float price = stock.getFloatExtra("last", 0);
                // The NAV is read once here for the premium. The NAV rows further down read the
                // extra again.
                float nav = stock.getFloatExtra("etf_nav", 0);
                float premium = Float.NaN;

                // The premium of price over NAV, as a percentage, is computed only when both
                // values are positive. Otherwise it stays NaN and shows as empty. Example: last 21
                // and etf_nav 20 give (21 / 20 - 1) * 100 = 5.
                if (price > 0 && nav > 0) {
                    premium = (price / nav - 1) * 100;
                }

                // Compute Premium
                String navAndPremiumString = Float.isNaN(premium) ? "" : formatDecimal(premium, 2) + "%";

                // Compute Dividend
                String dividendString = formatStockValue(stock, "dividend", 4, false);

                // The NAV update time is read as epoch milliseconds and formatted with
                // DIVIDEND_DATE_FORMAT. A missing extra defaults to 0 and is formatted as that
                // instant rather than left blank.
                long etfDate = stock.getLongExtra("etf_nav_last_update", 0);
                String etfDateString = DIVIDEND_DATE_FORMAT.format(new Date(etfDate));

                // Compute Yield
                float yield = stock.getFloatExtra("yield", 0);
                float tieldTtm = stock.getFloatExtra("tield_ttm", 0);
                // Unlike the stock branch, these strings format the local values directly. NaN
                // still gives an empty part.
                String yieldString = Float.isNaN(yield) ? "" : formatDecimal(yield, 2) + "%";
                String tieldTtmString = Float.isNaN(tieldTtm) ? "" : formatDecimal(tieldTtm, 2) + "%";

                // Compute Expense Ratio
                String expRatioString = contextRef.get().getResources().getString(R.string.quote_exp_ratio_pa, formatDecimal(stock.getFloatExtra("exp_r_pct", 0), 2) + "%");

                // Compute Short Sell
                String shortSellString;
                // The short-sell date is parsed the same way as in the stock branch, with every
                // failure turning into an empty date.
                String shortSellRatioString;
                String shortSellDateTimeString = stock.getStringExtra("short_sell_date_time");
                String shortSellDateString;
                try {
                    long ssTime = QUOTE_DATE_FORMAT.parse(shortSellDateTimeString).getTime();
                    shortSellDateString = shortDateFormat.format(new Date(ssTime));
                } catch (Exception e) {
                    shortSellDateString = "";
                }
                // A NaN short-sell volume blanks both the volume and the ratio. Otherwise the
                // volume goes through formatLargeNumber and the ratio gets "%" appended.
                float shortSell = stock.getFloatExtra("short_sell", 0);
                if (Float.isNaN(shortSell)) {
                    shortSellString = "";
                    shortSellRatioString = "";
                } else {
                    shortSellString = AppUtils.formatLargeNumber(shortSell, true, 2, contextRef.get());
                    shortSellRatioString = formatDecimal(stock.getFloatExtra("short_sell_ratio", 0), 2) + "%";
                }

                // Compute Turnover
                float turnoverRate = stock.getFloatExtra("turnover_rate", 0);
                String turnoverString = Float.isNaN(turnoverRate) ? NO_VALUE : formatDecimal(turnoverRate, 2) + "%";

                // Compute Volume Ratio
                getVolumeRatio(stock);

                // Compute Rate Ratio
                computeRateRatio(stock);

                // Compute Market Cap
                float marketCap = stock.getLongExtra("market_cap", 0);
                String marketCapString;
                if (Float.isNaN(marketCap)) {
                    marketCapString = "";
                } else {
                    marketCapString = AppUtils.formatLargeNumber(marketCap, true, -1, contextRef.get());
                }

                String quote_52w_low = formatStockField(stock, "52_week_low", -1, false, NO_VALUE);
                String quote_52w_high = formatStockField(stock, "52_week_high", -1, false, NO_VALUE);
                String quote_1m_low = formatStockField(stock, "_1_month_low", -1, false, NO_VALUE);
                String quote_1m_high = formatStockField(stock, "_1_month_high", -1, false, NO_VALUE);

                // On tablets, row 0 joins the premium with the dividend, and the NAV and its
                // update date follow in rows 1 and 2.
                if (isTabletDevice(contextRef.get())) {
                    // 15
                    quoteItems[0].setTextRight(navAndPremiumString + "/" + dividendString);
                    quoteItems[1].setTextRight(formatWithDigits(stock.getFloatExtra("etf_nav", 0), 1, true, -1));
                    quoteItems[2].setTextRight(etfDateString);
                    quoteItems[3].setTextRight(yieldString + "/" + tieldTtmString);
                    quoteItems[4].setTextRight(expRatioString);

                    // The labels were just reset by the loop above, so each redraw appends the
                    // short-sell date only once.
                    quoteItems[5].setTextLeft(quoteItems[5].getTextLeft() + "(" + shortSellDateString + ")");
                    quoteItems[6].setTextLeft(quoteItems[6].getTextLeft() + "(" + shortSellDateString + ")");

                    quoteItems[5].setTextRight(shortSellString);
                    quoteItems[6].setTextRight(shortSellRatioString);

                    quoteItems[7].setTextRight(turnoverString);

                    quoteItems[8].setTextRight(formatStockField(stock, "volume_ratio", 2, false, NO_VALUE) + "/" + formatStockField(stock, "rate_ratio", 2, true, NO_VALUE));
                    quoteItems[9].setTextRight(marketCapString);
                    quoteItems[10].setTextRight(stock.getLongExtra("lot_size", 0) + "/$"
                            + formatPrice("" + stock.getLongExtra("lot_size", 0) * stock.getFloatExtra("last", 0)));

                    // Row 10 holds the lot amount here, so its button alone is shown.
                    showOnlyButton(calcButtons, 10);

                    float bidSpread = stock.getFloatExtra("bid_spread", 0);
                    float askSpread = stock.getFloatExtra("ask_spread", 0);
                    String bidAskString = formatWithDigits(bidSpread, 1, true, -1) + "/" + formatWithDigits(askSpread, 1, true, -1);

                    quoteItems[11].setTextRight(bidAskString);
                    // Rows 12 and 13 lose their own labels because the double switch names them as
                    // the period high and low.
                    quoteItems[12].setTextLeft("");
                    quoteItems[13].setTextLeft("");

                    // An unset setting reads as 2, which shows the one-month high and low.
                    // Otherwise the 52-week pair is shown. Both rows and both switch texts change
                    // together.
                    if (setting.getIntExtra("quote_page_period_hi_lo", 2) == 2) {
                        doubleSwitchUpText.setText(R.string.period_1m_hi);
                        doubleSwitchDownText.setText(R.string.period_1m_lo);
                        quoteItems[12].setTextRight(quote_1m_high);
                        quoteItems[13].setTextRight(quote_1m_low);
                    } else {
                        doubleSwitchUpText.setText(R.string.period_52w_hi);
                        doubleSwitchDownText.setText(R.string.period_52w_lo);
                        quoteItems[12].setTextRight(quote_52w_high);
                        quoteItems[13].setTextRight(quote_52w_low);
                    }
                    // The ETF layout shows the double switch and hides the single one, the
                    // opposite of the stock branch.
                    switchButtonLayout.setVisibility(View.INVISIBLE);
                    doubleSwitchButtonLayout.setVisibility(View.VISIBLE);

                    quoteItems[14].setTextRight(AppUtils.formatLargeNumber(stock.getFloatExtra("shares_issued", 0), false, 2, contextRef.get()));

                } else {
                    // 12
                    quoteItems[0].setTextRight(navAndPremiumString + "/" + dividendString);
                    // On phones the NAV row and the date row follow the premium/dividend row, and
                    // there are no short-sell rows.
                    quoteItems[1].setTextRight(formatWithDigits(stock.getFloatExtra("etf_nav", 0), 1, true, -1));
                    quoteItems[2].setTextRight(etfDateString);
                    quoteItems[3].setTextRight(yieldString + "/" + tieldTtmString);
                    quoteItems[4].setTextRight(expRatioString);
                    quoteItems[5].setTextRight(turnoverString);

                    quoteItems[6].setTextRight(formatStockField(stock, "volume_ratio", 2, false, NO_VALUE) + "/" + formatStockField(stock, "rate_ratio", 2, true, NO_VALUE));
                    quoteItems[7].setTextRight(marketCapString);
                    quoteItems[8].setTextRight(stock.getLongExtra("lot_size", 0) + "");

                    float bidSpread = stock.getFloatExtra("bid_spread", 0);
                    float askSpread = stock.getFloatExtra("ask_spread", 0);
                    String bidAskString = formatWithDigits(bidSpread, 1, true, -1) + "/" + formatWithDigits(askSpread, 1, true, -1);
                    quoteItems[9].setTextRight(bidAskString);

                    quoteItems[10].setTextRight(quote_52w_low + "-" + quote_52w_high);
                    quoteItems[11].setTextRight(AppUtils.formatLargeNumber(stock.getFloatExtra("shares_issued", 0), false, 2, contextRef.get()));
                }

                // Level 2 ETF rows use the etf _long label arrays. Tablets again add the
                // short-sell date to two labels.
                if (user.getIntExtra("access_level", 0) == 2) {

                    // Long Level
                    String labels[];
                    if (isTabletDevice(contextRef.get())) {
                        labels = contextRef.get().getResources().getStringArray(R.array.teletext_bid_ask_field_name_etf_long_hd);
                    } else {
                        labels = contextRef.get().getResources().getStringArray(R.array.teletext_bid_ask_field_name_etf_long);
                    }

                    for (int i = 0; i < labels.length; i++) {
                        try {
                            extraQuoteItems[i].setTextLeft(labels[i]);
                            extraQuoteItems[i].setOnClickListener(null);
                            extraQuoteItems[i].setTextColorRight(contextRef.get().getResources().getColor(teletextTextPalette[marketType]));
                        } catch (Exception e) {

                        }
                    }

                    // Same visibility swap as the other branches: level 2 shows the single-depth
                    // cell and the extra rows.
                    advanceDepthLayout.setVisibility(View.GONE);
                    singleDepthLayout.setVisibility(View.VISIBLE);
                    extraItemLayout.setVisibility(View.VISIBLE);

                    if (isTabletDevice(contextRef.get())) {
                        // 14
                        extraQuoteItems[0].setTextRight(navAndPremiumString + "/" + dividendString);
                        extraQuoteItems[1].setTextRight(formatWithDigits(stock.getFloatExtra("etf_nav", 0), 1, true, -1));
                        // This formats the same etfDate as etfDateString above, so the two rows
                        // always agree.
                        extraQuoteItems[2].setTextRight(DIVIDEND_DATE_FORMAT.format(new Date(etfDate)));
                        extraQuoteItems[3].setTextRight(yieldString + "/" + tieldTtmString);
                        extraQuoteItems[4].setTextRight(expRatioString);

                        extraQuoteItems[5].setTextLeft(extraQuoteItems[5].getTextLeft() + "(" + shortSellDateString + ")");
                        extraQuoteItems[6].setTextLeft(extraQuoteItems[6].getTextLeft() + "(" + shortSellDateString + ")");

                        extraQuoteItems[5].setTextRight(shortSellString);
                        extraQuoteItems[6].setTextRight(shortSellRatioString);

                        extraQuoteItems[7].setTextRight(turnoverString);

                        extraQuoteItems[8].setTextRight(formatStockField(stock, "volume_ratio", 2, false, NO_VALUE) + "/" + formatStockField(stock, "rate_ratio", 2, true, NO_VALUE));
                        extraQuoteItems[9].setTextRight(marketCapString);
                        extraQuoteItems[10].setTextRight(stock.getLongExtra("lot_size", 0) + "/$"
                                + formatPrice("" + stock.getLongExtra("lot_size", 0) * stock.getFloatExtra("last", 0)));

                        // Extra row 10 holds the lot amount on the level 2 tablet layout.
                        showOnlyButton(extraCalcButtons, 10);

                        extraQuoteItems[11].setTextRight(formatWithDigits(stock.getFloatExtra("bid_spread", 0), 1, true, -1) + "/" + formatWithDigits(stock.getFloatExtra("ask_spread", 0), 1, true, -1));
                        extraQuoteItems[12].setTextRight(quote_52w_low + "-" + quote_52w_high);
                        extraQuoteItems[13].setTextRight(AppUtils.formatLargeNumber(stock.getFloatExtra("shares_issued", 0), false, 2, contextRef.get()));

                    } else {
                        extraQuoteItems[0].setTextRight(navAndPremiumString + "/" + dividendString);
                        extraQuoteItems[1].setTextRight(formatWithDigits(stock.getFloatExtra("etf_nav", 0), 1, true, -1));
                        extraQuoteItems[2].setTextRight(DIVIDEND_DATE_FORMAT.format(new Date(etfDate)));
                        extraQuoteItems[3].setTextRight(yieldString + "/" + tieldTtmString);
                        extraQuoteItems[4].setTextRight(expRatioString);
                        extraQuoteItems[5].setTextRight(turnoverString);

                        extraQuoteItems[6].setTextRight(formatStockField(stock, "volume_ratio", 2, false, NO_VALUE) + "/" + formatStockField(stock, "rate_ratio", 2, true, NO_VALUE));
                        extraQuoteItems[7].setTextRight(marketCapString);
                        extraQuoteItems[8].setTextRight(stock.getLongExtra("lot_size", 0) + "");
                        extraQuoteItems[9].setTextRight(formatWithDigits(stock.getFloatExtra("bid_spread", 0), 1, true, -1) + "/" + formatWithDigits(stock.getFloatExtra("ask_spread", 0), 1, true, -1));
                        extraQuoteItems[10].setTextRight(quote_52w_low + "-" + quote_52w_high);
                    }

                } else if (user.getIntExtra("access_level", 0) > 2) {
                    // Extra Level
                    String labels[];
                    if (isTabletDevice(contextRef.get())) {
                        labels = contextRef.get().getResources().getStringArray(R.array.teletext_bid_ask_field_name_etf_hd);
                    } else {
                        labels = contextRef.get().getResources().getStringArray(R.array.teletext_bid_ask_field_name_etf);
                    }

                    for (int i = 0; i < labels.length; i++) {
                        try {
                            extraQuoteItems[i].setTextLeft(labels[i]);
                            extraQuoteItems[i].setOnClickListener(null);
                            extraQuoteItems[i].setTextColorRight(contextRef.get().getResources().getColor(teletextTextPalette[marketType]));
                        } catch (Exception e) {

                        }
                    }

                    advanceDepthLayout.setVisibility(View.VISIBLE);
                    singleDepthLayout.setVisibility(View.GONE);
                    extraItemLayout.setVisibility(View.GONE);

                    // Above level 2 the ETF rows show IEP with IEV, the NAV premium, yield, lot
                    // size and the 52-week range. Tablets split the range into high and low rows.
                    if (isTabletDevice(contextRef.get())) {
                        extraQuoteItems[0].setTextRight(formatWithDigits(stock.getFloatExtra("iep", 0), 1, true, -1) + "/" + AppUtils.formatLargeNumber(stock.getFloatExtra("iev", 0), false, 1, contextRef.get()));
                        extraQuoteItems[1].setTextRight(navAndPremiumString);
                        extraQuoteItems[2].setTextRight(yieldString);
                        extraQuoteItems[3].setTextRight(String.valueOf(stock.getLongExtra("lot_size", 0)));
                        extraQuoteItems[4].setTextRight(quote_52w_high);
                        extraQuoteItems[5].setTextRight(quote_52w_low);
                    } else {
                        extraQuoteItems[0].setTextRight(formatWithDigits(stock.getFloatExtra("iep", 0), 1, true, -1) + "/" + AppUtils.formatLargeNumber(stock.getFloatExtra("iev", 0), false, 1, contextRef.get()));
                        extraQuoteItems[1].setTextRight(navAndPremiumString);
                        extraQuoteItems[2].setTextRight(yieldString);
                        extraQuoteItems[3].setTextRight(String.valueOf(stock.getLongExtra("lot_size", 0)));
                        extraQuoteItems[4].setTextRight(quote_52w_low + "-" + quote_52w_high);
                    }
                }
                break;
            }
        }
    }

    /**
     * Used by getVolumeRatio on the next redraw; nothing is redrawn here.
     */
    public void setAppVersion(AppVersion appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * When set, this listener receives clicks on the upgrade button. While it is null, such clicks
     * do nothing.
     */
    public void setUpgradeListener(View.OnClickListener l) {
        upgradeClickListener = l;
    }

    /**
     * Redraws from the last stored stock. Before any quote has been accepted the stock is null and
     * updateQuote returns at once.
     */
    public void refresh() {
        updateQuote(stock);
    }

    /**
     * Accepts any request once either page has bound its views. The request itself is not
     * inspected.
     */
    @Override
    public boolean handles(Request request) {
        return quoteItems[0] != null || bidQueueView != null;
    }

    /**
     * A fixed two pages, matching the two entries in layoutIds.
     */
    @Override
    public int getCount() {
        return 2;
    }

    /**
     * POSITION_NONE tells ViewPager that every page is stale after notifyDataSetChanged. Both
     * pages are then destroyed and rebuilt, and the rebuild captures the view fields again.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Inflates the layout for the position, captures its child views into fields shared with the
     * update methods, and points their clicks at this adapter. Each call overwrites those fields,
     * so after a rebuild the updates draw into the new views. The view is added to the ViewPager
     * here and returned as the page key, which isViewFromObject compares by identity.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // With attachToRoot false the view takes its layout params from the container but is not
        // added to it. The explicit addView at the end does the adding.
        View view = layoutInflater.inflate(layoutIds[position], container, false);

        switch (position) {
            case 0: {
                // The loop below walks quoteItems, so this id list must stay at least fifteen
                // entries long.
                int[] ids = {
                        R.id.quote_item_1,
                        R.id.quote_item_2,
                        R.id.quote_item_3,
                        R.id.quote_item_4,
                        R.id.quote_item_5,
                        R.id.quote_item_6,
                        R.id.quote_item_7,
                        R.id.quote_item_8,
                        R.id.quote_item_9,
                        R.id.quote_item_10,
                        R.id.quote_item_11,
                        R.id.quote_item_12,
                        R.id.quote_item_13,
                        R.id.quote_item_14,
                        R.id.quote_item_15,
                };
                for (int i = 0; i < quoteItems.length; i++) {
                    quoteItems[i] = (QuoteItemView) view.findViewById(ids[i]);
                    // Phone layouts lack some of these ids, which leaves null slots. The label
                    // loops in updateQuote catch the resulting exceptions.
                    if (quoteItems[i] != null) {
                        quoteItems[i].setTextColorLeft(context.getResources().getColor(teletextGrayPalette[marketType]));
                        quoteItems[i].setTextColorRight(context.getResources().getColor(teletextTextPalette[marketType]));
                    }
                }

                // Zero marks a row without a calculator. Only rows 10 to 13 are looked up, so the
                // same four button ids serve both layouts, and a button missing from a layout
                // stays null.
                int[] buttonIds = {
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        R.id.button_quote_calculator_11,
                        R.id.button_quote_calculator_12,
                        R.id.button_quote_calculator_13,
                        R.id.button_quote_calculator_14,
                        0,
                };
                for (int i = 0; i < calcButtons.length; i++) {
                    if (buttonIds[i] == 0) {
                        calcButtons[i] = null;
                    } else {
                        calcButtons[i] = (Button) view.findViewById(buttonIds[i]);
                        if (calcButtons[i] != null) {
                            calcButtons[i].setOnClickListener(this);
                        }
                    }
                }

                // Only tablet layouts contain the switch views. The results are used here without
                // null checks, so every _hd page 0 layout must include them.
                if (isTabletDevice(context)) {
                    switchButtonLayout = view.findViewById(R.id.layout_switch_button);
                    switchButtonLayout.setOnClickListener(this);
                    doubleSwitchButtonLayout = view.findViewById(R.id.layout_double_switch_button);
                    doubleSwitchButtonLayout.setOnClickListener(this);
                    switchButtonText = (TextView) view.findViewById(R.id.text_view_switch_button);
                    doubleSwitchUpText = (TextView) view.findViewById(R.id.text_view_double_switch_button_up);
                    doubleSwitchDownText = (TextView) view.findViewById(R.id.text_view_double_switch_button_down);
                }
                break;
            }
            case 1:
                // Page 1 captures the depth containers, the single-depth texts and overlays, both
                // queues, the ticker and the extra rows.
                advanceDepthLayout = view.findViewById(R.id.linear_layout_depth_advance);
                singleDepthLayout = view.findViewById(R.id.linear_layout_depth_single);
                extraItemLayout = view.findViewById(R.id.linear_layout_item_extra);

                bidLayout =  (RelativeLayout) view.findViewById(R.id.relative_layout_bid);
                askLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_ask);
                bidDepthText = (TextView) view.findViewById(R.id.text_view_one_depth_bid);
                bidFlashView = (ImageView) view.findViewById(R.id.image_view_one_depth_bid_data_flash);
                askDepthText = (TextView) view.findViewById(R.id.text_view_one_depth_ask);
                askFlashView = (ImageView) view.findViewById(R.id.image_view_one_depth_ask_data_flash);

                // Text colours come from the palettes for the current marketType when the page is
                // inflated, not on each update.
                bidDepthText.setTextColor(contextRef.get().getResources().getColor(teletextTextPalette[marketType]));
                askDepthText.setTextColor(contextRef.get().getResources().getColor(teletextTextPalette[marketType]));
                // The bid queue gets the listener passed to the constructor. The ask queue has no
                // listener attached here.
                bidQueueView = (BidQueueView) view.findViewById(R.id.quote_item_bid);
                bidQueueView.setBidQueueViewEventListener(bidQueueListener);
                askQueueView = (AskQueueView) view.findViewById(R.id.quote_item_ask);
                // The queue text length is 7, except on tablets when SCREEN_WIDTH_CODE equals 100,
                // where it is 6.
                if (isTabletDevice(context)) {
                    if (SCREEN_WIDTH_CODE != 100) {
                        bidQueueView.setMaxTextLength(7);
                        askQueueView.setMaxTextLength(7);
                    } else {
                        bidQueueView.setMaxTextLength(6);
                        askQueueView.setMaxTextLength(6);
                    }
                } else {
                    bidQueueView.setMaxTextLength(7);
                    askQueueView.setMaxTextLength(7);
                }
                tradeRecordView = (TradeItemView2) view.findViewById(R.id.quote_item_record);
                tradeRecordView.setTradeItemViewEventListener(tradeItemListener);

                // These ids repeat page 0's ids but are looked up inside this page's view, so they
                // bind page 1's own rows.
                int[] extraItemIds = {
                        R.id.quote_item_1,
                        R.id.quote_item_2,
                        R.id.quote_item_3,
                        R.id.quote_item_4,
                        R.id.quote_item_5,
                        R.id.quote_item_6,
                        R.id.quote_item_7,
                        R.id.quote_item_8,
                        R.id.quote_item_9,
                        R.id.quote_item_10,
                        R.id.quote_item_11,
                        R.id.quote_item_12,
                        R.id.quote_item_13,
                        R.id.quote_item_14,
                };

                for (int i = 0; i < extraQuoteItems.length; i++) {
                    extraQuoteItems[i] = (QuoteItemView) view.findViewById(extraItemIds[i]);
                    if (extraQuoteItems[i] != null) {
                        extraQuoteItems[i].setTextColorLeft(context.getResources().getColor(teletextGrayPalette[marketType]));
                        extraQuoteItems[i].setTextColorRight(context.getResources().getColor(teletextTextPalette[marketType]));
                    }
                }

                // Only extra rows 10 and 11 can carry a calculator on page 1. Their ids match page
                // 0's, so onClick handles both pages the same way.
                int[] buttonExtraIds = {
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        R.id.button_quote_calculator_11,
                        R.id.button_quote_calculator_12,
                        0,
                        0
                };
                for (int i = 0; i < extraCalcButtons.length; i++) {
                    if (buttonExtraIds[i] == 0) {
                        extraCalcButtons[i] = null;
                    } else {
                        extraCalcButtons[i] = (Button) view.findViewById(buttonExtraIds[i]);
                        if (extraCalcButtons[i] != null) {
                            extraCalcButtons[i].setOnClickListener(this);
                        }
                    }
                }

                tenDepthButton = (ImageButton) view.findViewById(R.id.button_ten_depth_bid_ask);
                tenDepthButton.setOnClickListener(this);
                // The button is visible only when user is non-null and has the ten_depth flag set;
                // otherwise it is GONE.
                tenDepthButton.setVisibility(user != null && user.getBooleanExtra("ten_depth", false) ? View.VISIBLE : View.GONE);

                // When teletext_fade_out is set, the bid and ask captions fade out over 2000 ms.
                // Otherwise they are hidden at once.
                if (setting.getBooleanExtra("teletext_fade_out", false)) {
                    Animation alpha100To0 = AnimationUtils.loadAnimation(context, R.anim.alpha_100_to_0);
                    alpha100To0.setDuration(2000);

                    TextView bidTextView = (TextView) view.findViewById(R.id.text_view_bid_text);
                    bidTextView.startAnimation(alpha100To0);
                    TextView askTextView = (TextView) view.findViewById(R.id.text_view_ask_text);
                    askTextView.startAnimation(alpha100To0);
                } else {
                    TextView bidTextView = (TextView) view.findViewById(R.id.text_view_bid_text);
                    TextView askTextView = (TextView) view.findViewById(R.id.text_view_ask_text);
                    bidTextView.setVisibility(View.GONE);
                    askTextView.setVisibility(View.GONE);
                }
                // The flag is cleared after a single use, so only the first page 1 inflation after
                // it is set runs the fade. Later rebuilds hide the captions.
                setting.putExtra("teletext_fade_out", false);

                // Below access_level 2, the layout_low_level_user view is shown and the queues,
                // the ticker and the first four extra rows get fixed literal values. The queue
                // updates and updateQuote's extra-row code skip such users, but clearTradeRecord
                // still blanks the ticker rows.
                if (user.getIntExtra("access_level", 0) < 2) {
                    view.findViewById(R.id.layout_low_level_user).setVisibility(View.VISIBLE);

                    // Set bid
                    bidQueueView.setRow(0, new String[]{"5K", "2"});
                    bidQueueView.setRow(1, new String[]{"18K", "2"});
                    bidQueueView.setRow(2, new String[]{"13K", "4"});
                    bidQueueView.setRow(3, new String[]{"34K", "7"});
                    bidQueueView.setRow(4, new String[]{"70K", "11"});

                    // Set ask
                    askQueueView.setRow(0, new String[]{"1K", "1"});
                    askQueueView.setRow(1, new String[]{"27K", "7"});
                    askQueueView.setRow(2, new String[]{"69K", "8"});
                    askQueueView.setRow(3, new String[]{"97K", "9"});
                    askQueueView.setRow(4, new String[]{"144K", "13"});

                    // Set trade record
                    tradeRecordView.setRow(0, new String[] {"1559", "1000", "112.10", "A"});
                    tradeRecordView.setRow(1, new String[] {"1559", "3000", "112.15", "B"});
                    tradeRecordView.setRow(2, new String[] {"1559", "2000", "112.20", "B"});
                    tradeRecordView.setRow(3, new String[] {"1559", "7000", "112.20", "A"});

                    // Set extra item
                    extraQuoteItems[0].setTextLeft(R.string.teletext_quote_pe);
                    extraQuoteItems[0].setTextRight("8.080");
                    extraQuoteItems[1].setTextLeft(R.string.teletext_quote_yield);
                    extraQuoteItems[1].setTextRight("2.820%");
                    extraQuoteItems[2].setTextLeft(R.string.teletext_quote_lot);
                    extraQuoteItems[2].setTextRight("1000");
                    extraQuoteItems[3].setTextLeft(R.string.teletext_quote_52w);
                    extraQuoteItems[3].setTextRight("86.000-132.70");
                } else {
                    view.findViewById(R.id.layout_low_level_user).setVisibility(View.GONE);
                }
                // The upgrade button is wired on every page 1 inflation, whatever the level.
                view.findViewById(R.id.button_upgrade_user).setOnClickListener(this);
                break;
        }

        // The container is cast to ViewPager, so the adapter works only inside one.
        ViewPager viewPager = (ViewPager) container;
        viewPager.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added. The fields keep pointing at it until the
        // next instantiateItem replaces them.
        container.removeView((View) object);
    }

    /**
     * Dispatches by view id. Calculator buttons forward to calculatorListener and the upgrade
     * button to upgradeClickListener. Both switches flip the period setting and redraw, and the
     * ten-depth button swaps the ticker for deeper queues. Any other view, including the
     * underlying rows, searches underlyingId when it is non-zero.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Page 0 and page 1 calculator buttons share these ids, so one case covers both pages.
            case R.id.button_quote_calculator_11:
            case R.id.button_quote_calculator_12:
            case R.id.button_quote_calculator_13:
            case R.id.button_quote_calculator_14: {
                if (calculatorListener != null) {
                    calculatorListener.onClick(v);
                }
                break;
            }
            // With no upgrade listener set, the click falls to break and is ignored.
            case R.id.button_upgrade_user:
                if (upgradeClickListener != null) {
                    upgradeClickListener.onClick(v);
                    return;
                }
                break;
            case R.id.layout_double_switch_button:
            case R.id.layout_switch_button:
                // Toggles between 1 and 2. An unset value reads as 2 here, as in updateQuote, so
                // the first tap stores 1. The value is saved before the redraw so the page picks
                // up the new period.
                if (setting.getIntExtra("quote_page_period_hi_lo", 2) == 1) {
                    setting.putExtra("quote_page_period_hi_lo", 2);
                } else {
                    setting.putExtra("quote_page_period_hi_lo", 1);
                }
                // The whole setting object goes to PreferenceStore before the redraw below. That
                // redraw ignores the new value if no stock has been stored yet.
                PreferenceStore.saveQuotePagePeriodHiLo(v.getContext(), setting);
                updateQuote(stock);
                break;
            case R.id.button_ten_depth_bid_ask:
                // Every line in this branch reads isShown() before the visibility changes, so all
                // three see the old state. With the ticker showing, the button becomes selected,
                // the queues grow to 10 rows and the ticker is hidden. A second tap gives
                // unselected, 5 rows and the ticker back. isShown also checks ancestors, so a
                // ticker on a hidden page counts as not shown.
                tenDepthButton.setSelected(tradeRecordView.isShown());

                bidQueueView.setMaxLine(tradeRecordView.isShown() ? 10 : 5);
                askQueueView.setMaxLine(tradeRecordView.isShown() ? 10 : 5);

                tradeRecordView.setVisibility(tradeRecordView.isShown() ? View.GONE : View.VISIBLE);

                // The queues are redrawn from the last stock so the new row count is filled at
                // once. With no stock yet, both calls return.
                updateBidQueue(stock);
                updateAskQueue(stock);
                break;
            // Underlying rows have their listener set to this adapter by updateQuote, so their
            // taps arrive here. Other views with no matching case do the same, and the search
            // happens only when underlyingId is non-zero.
            default: {
                if (underlyingId != 0) {
                    quoteFragment.searchStockCode(underlyingId);
                }
                break;
            }
        }
    }

    /**
     * Blanks every visible ticker row with five empty strings, whereas updateTradeRecord passes
     * null for unused rows. It does not check access_level, and onResponse2 calls it before a full
     * redraw.
     */
    public void clearTradeRecord() {
        int maxLine = tradeRecordView.getMaxLine();
        for (int recordIndex = 0; recordIndex < maxLine; recordIndex++) {
            tradeRecordView.setRow(recordIndex, new String[] {"", "", "", "", ""});
        }
    }

    /**
     * Ignores any response whose status is non-zero, including a missing status, which defaults to
     * 5. It then refreshes updateRealtime from the setting and dispatches on the request's main
     * flags. Flag 16 carries a stock in the body and is split further by the request's
     * feed_message and the response's streaming_response. Flag 232 only redraws the stored stock.
     * Codes that match no case are ignored.
     */
    @Override
    public void onResponse2(Response response) {
        int status = response.getIntExtra("status", 5);
        if (status != 0) return;

        // Reading the mode on each response lets a change to data_update_mode reach the next flash
        // and ticker highlight.
        updateRealtime = setting.getIntExtra("data_update_mode", 1) == 1;

        Request request = response.getParcelableExtra("request");
        int mainFlags = request.getMainFlags();
        switch (mainFlags) {
            case 16: {
                // The body must hold at least one Stock. Only the first is used, and it is read
                // before the codes are checked.
                Stock s = (Stock) response.getParcelableArrayListExtra("body").get(0);

                // feed_message 1 drives the quote and depth views, and 3 drives the ticker. A
                // missing value reads as -1 and matches neither.
                int feedMessage = request.getIntExtra("feed_message", -1);

                switch (feedMessage) {
                    case 1: {
                        int streamingResponse = response.getIntExtra("streaming_response", -1);
                        switch (streamingResponse) {
                            case 15: {
                                // setStock and code 4 both end in updateQuote, so these two codes
                                // draw the same way.
                                setStock(s);
                                break;
                            }
                            case 4: {
                                updateQuote(s);
                                break;
                            }
                            case 6: {
                                updateBidQueue(s);
                                break;
                            }
                            case 5: {
                                updateAskQueue(s);
                                break;
                            }
                            // Code 3 is a full redraw. The ticker is blanked first so trades from
                            // the previous snapshot do not linger, then the quote and both queues
                            // are drawn from the same stock.
                            case 3: {
                                clearTradeRecord();
                                updateQuote(s);
                                updateBidQueue(s);
                                updateAskQueue(s);
                                break;
                            }
                        }
                        break;
                    }
                    case 3: {
                        int streamingResponse = response.getIntExtra("streaming_response", -1);
                        switch (streamingResponse) {
                            case 13:
                            case 14: {
                                // Codes 13 and 14 both refill the ticker. updateTradeRecord skips
                                // users at level 2 or below.
                                updateTradeRecord(s);
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            // Redraws from the stored stock rather than from the response body.
            case 232: {
                updateQuote(stock);
                break;
            }
        }
    }

    /**
     * Public entry that only redraws. updateQuote stores the stock, and only does so once page 0
     * exists.
     */
    public void setStock(Stock stock) {
        updateQuote(stock);
    }

}
