/*
 * Binds one watchlist row that shows a stock's quote in either a normal or a lite layout, with
 * optional trade buttons and an intraday chart. bindViewHolder reads the editable flag, the
 * selectable flag and the MixItemListener from the HandlerListAdapter, then picks a layout through
 * MixWatchlistViewHolder.selectLayout. It then fills the trade buttons and, for the selectable
 * layout only, the prices, volume, turnover and chart. The stock, quote and stock type are set on
 * the item beforehand through its setters and read at bind time. Button and chart clicks are sent
 * back to the listener with this item as the argument.
 */
package app.highlow;

import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.adapter.HandlerListAdapter;
import app.theme.ThemeResourceSets;

import chart.timeline.TimelineChart;

import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.struc.idata2.StockChartInfo;

import java.util.List;
import java.util.UUID;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import eu.davidea.flexibleadapter.items.IFlexible;

import eu.davidea.viewholders.FlexibleViewHolder;

public class WatchlistMixItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem<WatchlistMixItem.MixWatchlistViewHolder> {

    /**
     * Random for each instance, and equals and hashCode compare only this value, so two items for
     * the same stock are still different items.
     */
    private String uuid = UUID.randomUUID().toString();

    /** The market's display label shown beside the row's trade buttons. */
    private String marketLabel;

    public void setMarketLabel(String marketLabel) {
        this.marketLabel = marketLabel;
    }

    private String market;
    private Stock stock;
    /**
     * Intraday data for the chart; a null or empty quote leaves the chart area blank.
     */
    private StockChartInfo quote;
    /**
     * Null selects the plain trade buttons plus the third-party button. Any other value hides the
     * third-party button and puts a logo on the buy and sell buttons.
     */
    private String stockType = null;

    public void setQuote(StockChartInfo quote) {
        this.quote = quote;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public void setStockType(String stockType) {
        this.stockType = stockType;
    }

    public interface MixItemListener {
        void onChartClick(WatchlistMixItem item);
        void onThirdPartyClick(WatchlistMixItem item);
        void onBuyClick(WatchlistMixItem item);
        void onSellClick(WatchlistMixItem item);
    }

    /**
     * Holds the views of one quote layout; the normal layout and the lite layout each get their
     * own instance.
     */
    public static class QuoteViews {
        View rootView;
        TextView openPriceView;
        TextView prevClosePriceView;
        TextView preClsDescView;
        FrameLayout chartLayout;
        TextView volumeView;
        TextView turnoverView;
        View tradeFunctionLayout;
        TextView buyButton;
        TextView sellButton;
        TextView thirdPartyButton;

        public QuoteViews(View view) {
            rootView = view;
            openPriceView = view.findViewById(R.id.text_view_open);
            prevClosePriceView = view.findViewById(R.id.text_view_prev_close);
            preClsDescView = view.findViewById(R.id.text_view_pre_cls_desp);
            chartLayout = view.findViewById(R.id.layout_chart);
            volumeView = view.findViewById(R.id.text_view_volume);
            turnoverView = view.findViewById(R.id.text_view_turnover);
            tradeFunctionLayout = view.findViewById(R.id.layout_trade_function);
            // A layout without layout_trade_function uses its root view instead, so showing or
            // hiding the trade function then shows or hides the whole quote layout.
            if (tradeFunctionLayout == null) {
                tradeFunctionLayout = view;
            }
            buyButton = view.findViewById(R.id.btn_buy);
            sellButton = view.findViewById(R.id.btn_sell);
            thirdPartyButton = view.findViewById(R.id.btn_third_party);
        }
    }

    public static class MixWatchlistViewHolder extends FlexibleViewHolder {

        private final QuoteViews normalView;
        private final QuoteViews liteView;

        public MixWatchlistViewHolder(View view, final FlexibleAdapter adapter) {
            super(view, adapter);
            normalView = new QuoteViews(view.findViewById(R.id.view_normal));
            liteView = new QuoteViews(view.findViewById(R.id.view_lite));
        }

        /**
         * Makes exactly one of the two layouts visible and returns its views; for example, false
         * shows the lite layout and hides the normal one.
         */
        public QuoteViews selectLayout(boolean showNormalQuote) {
            normalView.rootView.setVisibility(showNormalQuote ? View.VISIBLE : View.GONE);
            liteView.rootView.setVisibility(showNormalQuote ? View.GONE : View.VISIBLE);
            return showNormalQuote ? normalView : liteView;
        }
    }

    /**
     * The quote and stock type start unset and appear only if setQuote and setStockType are called
     * before binding.
     */
    public WatchlistMixItem(Stock stock, String market, boolean isIpo) {        this.stock = stock;
        this.market = market;
    }

    public String getMarket() {
        return market;
    }

    public Stock getStock() {
        return stock;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WatchlistMixItem)) return false;
        return (hashCode() == o.hashCode());
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_mix_watchlist_inner_container;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> a, MixWatchlistViewHolder holder, int position, List<Object> payloads) {
        // Assumes the adapter is a HandlerListAdapter; any other FlexibleAdapter throws
        // ClassCastException here.
        HandlerListAdapter adapter = (HandlerListAdapter) a;
        MixItemListener listener = adapter.getSourceCallback();
        boolean isEditable = adapter.isEditable();
        boolean isSelectable = adapter.isSelectable();
        // The selectable flag chooses the normal layout. Otherwise the lite layout is used, and
        // the price, volume and chart filling below is skipped.
        QuoteViews quoteLayout = holder.selectLayout(isSelectable);
        if (isEditable) {
            quoteLayout.tradeFunctionLayout.setVisibility(View.VISIBLE);
            // Drawables are cleared to zero so that a holder recycled from a stock with a logo
            // shows plain buttons.
            if (stockType == null) {
                quoteLayout.buyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                quoteLayout.sellButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                quoteLayout.thirdPartyButton.setVisibility(View.VISIBLE);
                // With no listener, no click handlers are set on the buttons.
                if (listener != null) {
                    quoteLayout.thirdPartyButton.setOnClickListener((v) -> {
                        onThirdPartyClick(listener, v);
                    });
                    quoteLayout.buyButton.setOnClickListener((v) -> {
                        onBuyClick(listener, v);
                    });
                    quoteLayout.sellButton.setOnClickListener((v) -> {
                        onSellClick(listener, v);
                    });
                }
            } else {
                quoteLayout.thirdPartyButton.setVisibility(View.GONE);
                // Each listed stock type selects its own logo array, indexed by
                // AppUtils.marketType, and the same logo goes on both buy and sell. A type outside
                // these cases leaves the drawables as they were.
                switch (stockType) {
                    case "BCHK":
                        quoteLayout.buyButton.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.tradeWatchlistBchkLogosWithBg[AppUtils.marketType], 0, 0, 0);
                        quoteLayout.sellButton.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.tradeWatchlistBchkLogosWithBg[AppUtils.marketType], 0, 0, 0);
                        break;
                    case "BOCM":
                        quoteLayout.buyButton.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.tradeWatchlistBocmLogosWithBg[AppUtils.marketType], 0, 0, 0);
                        quoteLayout.sellButton.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.tradeWatchlistBocmLogosWithBg[AppUtils.marketType], 0, 0, 0);
                        break;
                    case "AATG":
                        quoteLayout.buyButton.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.tradeWatchlistAatgLogosWithBg[AppUtils.marketType], 0, 0, 0);
                        quoteLayout.sellButton.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.tradeWatchlistAatgLogosWithBg[AppUtils.marketType], 0, 0, 0);
                        break;
                    case "CBHK":
                        quoteLayout.buyButton.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.tradeWatchlistCbhkLogosWithBg[AppUtils.marketType], 0, 0, 0);
                        quoteLayout.sellButton.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.tradeWatchlistCbhkLogosWithBg[AppUtils.marketType], 0, 0, 0);
                        break;
                    case "KGCL":
                        quoteLayout.buyButton.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.tradeWatchlistKgclLogosWithBg[AppUtils.marketType], 0, 0, 0);
                        quoteLayout.sellButton.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.tradeWatchlistKgclLogosWithBg[AppUtils.marketType], 0, 0, 0);
                        break;
                    case "USSL":
                        quoteLayout.buyButton.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.tradeWatchlistUsslLogosWithBg[AppUtils.marketType], 0, 0, 0);
                        quoteLayout.sellButton.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.tradeWatchlistUsslLogosWithBg[AppUtils.marketType], 0, 0, 0);
                        break;
                    case "MIVONIX":
                        quoteLayout.buyButton.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.tradeWatchlistMivonixLogosWithBg[AppUtils.marketType], 0, 0, 0);
                        quoteLayout.sellButton.setCompoundDrawablesWithIntrinsicBounds(ThemeResourceSets.tradeWatchlistMivonixLogosWithBg[AppUtils.marketType], 0, 0, 0);
                        break;
                }
                // The detail-mode handlers reach the same onBuyClick and onSellClick callbacks as
                // the plain ones.
                if (listener != null) {
                    quoteLayout.buyButton.setOnClickListener(v -> {
                        onBuyClickInDetailMode(listener, v);
                    });
                    quoteLayout.sellButton.setOnClickListener(v -> {
                        onSellClickInDetailMode(listener, v);
                    });
                }
            }
        } else {
            // When the row is not editable, the trade area is hidden and no button listeners are
            // changed.
            quoteLayout.tradeFunctionLayout.setVisibility(View.GONE);
        }
        if (isSelectable) {
            boolean isA = "CN".equals(market);
            boolean isUS = "US".equals(market);
            // digit is passed to every price formatter below: -10 for market CN, -100 for US and
            // -1 otherwise. For example, a US open price is formatted with -100.
            int digit = -1;
            if (isA) {
                digit = -10;
            } else if (isUS) {
                digit = -100;
            }
            quoteLayout.openPriceView.setText(AppUtils.formatStockField(stock, "open", digit, false, ""));
            // An IPO stock shows its offer price under a listing-price label in place of the
            // previous close.
            if (stock.getBooleanExtra("is_ipo", false)) {
                quoteLayout.preClsDescView.setText(R.string.quote_ipo_listing_price); // listing
                float offerPrice = stock.getFloatExtra("ipo_offer_price", 0f);
                // A NaN offer price switches the label back to pre close and shows the
                // placeholder.
                if (Float.isNaN(offerPrice)) {
                    quoteLayout.preClsDescView.setText(R.string.pre_cls); // pre cls
                    quoteLayout.prevClosePriceView.setText(Html.fromHtml(AppConstants.NAN_PLACEHOLDER));
                } else if (Float.compare(offerPrice, 0f) == 0) {
                    quoteLayout.prevClosePriceView.setText(quoteLayout.prevClosePriceView.getContext().getString(R.string.nan));
                } else {
                    quoteLayout.prevClosePriceView.setText(AppUtils.formatWithDigits(offerPrice, 1, true, digit));
                }
                // Whatever text any branch above set is read back as a plain string and run
                // through Html.fromHtml once more before display.
                quoteLayout.prevClosePriceView.setText(Html.fromHtml(quoteLayout.prevClosePriceView.getText().toString()));
            } else {
                quoteLayout.preClsDescView.setText(R.string.pre_cls); // pre cls
                quoteLayout.prevClosePriceView.setText(AppUtils.formatStockField(stock, "prev_close", digit, false, ""));
            }
            quoteLayout.volumeView.setText(AppUtils.formatLargeNumber(stock.getLongExtra("volume", 0L), false, 2, quoteLayout.volumeView.getContext()));
            // Turnover is left blank for US stocks.
            quoteLayout.turnoverView.setText(isUS ? "" : AppUtils.formatLargeNumber(stock.getLongExtra("turnover", 0L), false, 2, quoteLayout.turnoverView.getContext()));
            // A new TimelineChart is built on every bind. Old chart views are removed first so
            // that charts do not pile up in the container.
            if (quote != null && quote.getLength() > 0) {
                TimelineChart chart = new TimelineChart(quoteLayout.chartLayout.getContext(), quote);
                // The previous close is given to the chart as its close value, defaulting to 0
                // when the extra is absent.
                chart.setCloseValue(stock.getFloatExtra("prev_close", 0f));
                quoteLayout.chartLayout.removeAllViews();
                quoteLayout.chartLayout.addView(chart.createView(quoteLayout.chartLayout.getContext()));
            } else {
                quoteLayout.chartLayout.removeAllViews();
            }
            // Chart clicks are wired only when a listener exists. The click lands on the chart
            // area whether or not a chart was drawn.
            if (listener != null) {
                quoteLayout.chartLayout.setOnClickListener(v -> {
                    onChartClick(listener, v);
                });
            }
        }
    }

    /**
     * Each click helper passes this item rather than the view, so the listener can read the item's
     * stock and market.
     */
    private void onThirdPartyClick(MixItemListener listener, View v) {
        listener.onThirdPartyClick(this);
    }

    private void onBuyClick(MixItemListener listener, View v) {
        listener.onBuyClick(this);
    }

    private void onSellClick(MixItemListener listener, View v) {
        listener.onSellClick(this);
    }

    private void onBuyClickInDetailMode(MixItemListener listener, View v) {
        listener.onBuyClick(this);
    }

    private void onSellClickInDetailMode(MixItemListener listener, View v) {
        listener.onSellClick(this);
    }

    private void onChartClick(MixItemListener listener, View v) {
        listener.onChartClick(this);
    }

    @Override
    public MixWatchlistViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new MixWatchlistViewHolder(view, adapter);
    }
}
