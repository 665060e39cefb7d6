/*
 * Binds each row of a stock search list by extending StockListAdapter's row binding with prices, a
 * news marker, an intraday chart and trade buttons. getView first lets the superclass bind the
 * row, then fills the open and previous-close fields. It shows the news icon only when the local
 * Realm store holds matching articles. When the row is expanded or the screen is landscape, it
 * draws a cached chart from ChartController or queues a fetch for it. bindDataFields adds
 * per-position volume and turnover values and column labels, and the setters change fields that
 * take effect on the next getView.
 */
package app.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.bubble.NewsArticle;
import app.theme.ThemeResourceSets;
import chart.timeline.TimelineChart;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.util.StockCodes;
import controller.ChartController;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows whose Stock has "is_banner" set get only the superclass binding; every other row gets the
 * extra fields, chart and trade controls below.
 */
public class LatestSearchStockAdapter extends StockListAdapter
{
    /**
     * When false, the expand/collapse control is disabled and the data-column and change toggles
     * are made INVISIBLE, which keeps their space in the layout.
     */
    private boolean expandEnabled = true;
    /**
     * Null means no broker: buy and sell buttons get 80% text size and no logo, and the
     * third-party button is shown. A listed broker code picks a logo from ThemeResourceSets and
     * hides the third-party button.
     */
    private String brokerCode = null;
    /**
     * Whether trade buttons are shown at all; set together with brokerCode through
     * setTradeOptions.
     */
    private boolean tradeVisible = false;
    /**
     * Chooses which trade layout is used: true uses layout_trade_function with
     * btn_buy/btn_sell/btn_third_party, false swaps layout_expandable_chart for
     * layout_expand_trade with the "_2" buttons.
     */
    private boolean tradeFunctionVisible = true;
    /**
     * May be null; then no chart is drawn or requested for any row.
     */
    private ChartController chartLoader;
    /**
     * One listener is shared by the chart area and every buy, sell and third-party button; the
     * buttons carry their Stock as the view tag so the listener can tell which row was tapped.
     */
    private View.OnClickListener clickListener;

    /**
     * Uses the default expandable search-row layout; the subclass constructor below takes any
     * layout that has the same view ids.
     */
    public LatestSearchStockAdapter(Context context, List<Stock> list, ChartController chartLoader, View.OnClickListener onClickListener)
    {
        this(context, list, chartLoader, R.layout.list_expandable_item_latest_search_stock, onClickListener);
    }

    /**
     * The layout passed as res must contain every id this class looks up without a null check,
     * such as text_view_open, text_view_prev_close, view_search_note_icon, layout_chart and the
     * buy/sell buttons of the active trade layout.
     */
    protected LatestSearchStockAdapter(Context context, List<Stock> list, ChartController chartLoader, int res, View.OnClickListener onClickListener)
    {
        super(context, list, res);
        this.chartLoader = chartLoader;
        this.clickListener = onClickListener;
    }

    /**
     * Binding runs in a fixed order: superclass binding, an early exit for banners, prices, the
     * news icon, the chart, expand controls and then trade buttons. Views are recycled, so every
     * branch sets visibility and text explicitly instead of relying on layout defaults.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Checked before super.getView, because the recycled view passed in is what tells a fresh
        // inflation apart from reuse.
        boolean newConvertView = (null == convertView);
        Stock stock = getItem(position);
        View result = super.getView(position, convertView, parent);

        // Banner rows stop here, so none of the ids used below need to exist in a banner layout.
        if (stock.getBooleanExtra("is_banner", false))
        {
            return result;
        }

        // A recycled view already carries this listener from its first binding, so it is attached
        // only when the view was just inflated.
        if (newConvertView)
        {
            View chartLayout = result.findViewById(R.id.layout_chart);
            if (null != chartLayout)
            {
                chartLayout.setOnClickListener(clickListener);
            }
        }

        // Builds a code string only for market detection. String-coded stocks use "code" directly.
        // Numeric codes use the absolute value padded to width 6 when "exchange" contains "SZ" or
        // AppUtils.isInvalidVolume accepts the code, and otherwise the raw value at width 5. For
        // example, int code 700 with no SZ exchange and isInvalidVolume false gives
        // formatFixed(700, 5, false).
        StockCodes.Market market;
        market = StockCodes.detectMarket(stock.isStockCodeType() ?
                stock.getStringExtra("code") :
                (null != stock.getStringExtra("exchange") && stock.getStringExtra("exchange").contains("SZ")) || AppUtils.isInvalidVolume(
                        stock.getIntExtra("code", 0)) ?
                        AppUtils.formatFixed(Math.abs(stock.getIntExtra("code", 0)), 6, false) :
                        AppUtils.formatFixed(stock.getIntExtra("code", 0), 5, false));

        // The decimal setting passed to formatStockField for open and previous close. It is 2
        // whenever groupIndex is non-negative, and otherwise -10 for SH and SZ, -100 for US, and
        // -1 for any other market.
        int decimalValue = -1;
        if (groupIndex >= 0)
        {
            decimalValue = 2;
        }
        else
        {
            switch (market)
            {
                case SH:
                case SZ:
                    decimalValue = -10;
                    break;
                case US:
                    decimalValue = -100;
                    break;
            }
        }

        ((TextView) result.findViewById(R.id.text_view_open_desp)).setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue);
        ((TextView) result.findViewById(R.id.text_view_pre_cls_desp)).setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue);

        TextView field = (TextView) result.findViewById(R.id.text_view_open);
        // With hidePrices set the field is emptied rather than hidden, so the row layout keeps its
        // shape.
        field.setText(hidePrices ? "" : AppUtils.formatStockField(stock, "open", decimalValue, false, ""));
        field.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
        // IPO rows read the "ipo_offer_price" extra instead of "prev_close", both for the value
        // and for the formatted text, and get a different label further down.
        boolean isIpoPrice = stock.getBooleanExtra("is_ipo", false);
        field = (TextView) result.findViewById(R.id.text_view_prev_close);
        // The result has three cases: NaN gives AppConstants.NO_DATA_TEXT even when prices are
        // hidden, exactly 0 gives the R.string.nan text, and any other value is formatted.
        // hidePrices blanks only the non-NaN cases.
        float prevClose = stock.getFloatExtra(isIpoPrice ? "ipo_offer_price" : "prev_close", 0);
        if (Float.isNaN(prevClose))
        {
            field.setText(AppConstants.NO_DATA_TEXT);
        }
        else
        {
            String prevCloseText = "";
            if (!hidePrices)
            {
                if (0 == Float.compare(prevClose, 0))
                {
                    prevCloseText = getContext().getString(R.string.nan);
                }
                else
                {
                    prevCloseText = AppUtils.formatStockField(stock, (isIpoPrice ? "ipo_offer_price" : "prev_close"), decimalValue, false, AppConstants.NO_DATA_TEXT);
                }
            }
            field.setText(prevCloseText);
        }
        // The text set above is re-read and parsed as HTML, so markup in the formatted value or in
        // the fallback strings is rendered, not shown literally.
        field.setText(Html.fromHtml(field.getText().toString()));
        field.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
        field = (TextView) result.findViewById(R.id.text_view_pre_cls_desp);
        // The IPO listing-price label is used only when the IPO price is a real number; an IPO row
        // with a NaN price falls back to the ordinary previous-close label.
        field.setText(isIpoPrice && !Float.isNaN(prevClose) ? R.string.quote_ipo_listing_price : R.string.pre_cls);


        field = (TextView) result.findViewById(R.id.text_view_label_volume);
        if (null != field)
        {
            // INVISIBLE rather than GONE keeps the label's space, so columns stay aligned when
            // groupIndex is non-negative.
            field.setVisibility(groupIndex >= 0 ? View.INVISIBLE : View.VISIBLE);
            field.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue);
        }
        field = (TextView) result.findViewById(R.id.text_view_label_turn);
        if (null != field)
        {
            field.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue);
        }
        // A-share stocks never show the news icon and skip the database query entirely.
        if (AppUtils.isAShare(stock))
        {
            result.findViewById(R.id.view_search_note_icon).setVisibility(View.GONE);
        }
        else
        {
            // The lookup key is "symbol" when present, then the string "code", and otherwise the
            // absolute numeric code padded to width 5.
            String code = stock.hasExtra("symbol") ? stock.getStringExtra("symbol") :
                    stock.isStockCodeType() ? stock.getStringExtra("code") :
                            AppUtils.formatFixed(Math.abs(stock.getIntExtra("code", 0)), 5, false);
            final boolean noArticles;
            // try-with-resources closes the Realm instance opened here. The emptiness check is
            // taken inside the block because query results cannot be read after their Realm is
            // closed. The query runs on the thread calling getView, once per bound row.
            try (Realm realm = Realm.getDefaultInstance())
            {
                // Matches an article when either its tag list or its related-symbol list has an
                // entry equal to the code.
                final List<NewsArticle> articles = realm.where(NewsArticle.class).equalTo("tags.tag", code)
                        .or().equalTo("relatedSymbols.tag", code).findAll();
                noArticles = articles.isEmpty();
            }

            if (noArticles)
            {
                result.findViewById(R.id.view_search_note_icon).setVisibility(View.GONE);
            }
            else
            {
                result.findViewById(R.id.view_search_note_icon).setVisibility(View.VISIBLE);
            }
        }

        // This cast and the calls below assume every non-banner layout has a ViewGroup with id
        // layout_chart.
        ViewGroup chartLayout = (ViewGroup) result.findViewById(R.id.layout_chart);
        // The chart key follows its own rules. "symbol" is used as is. A numeric code becomes the
        // width-5 absolute value plus ".SH" when isInvalidVolume accepts it, or ".HK" otherwise.
        // It is then replaced by width 6 plus ".SZ" when "exchange" contains "SZ" or the code is
        // negative. For example, src -42 with no exchange ends as formatFixed(42, 6, false) +
        // ".SZ". A string code goes through StockCodes.toFullCode.
        String code;
        if (stock.hasExtra("symbol"))
                code = stock.getStringExtra("symbol");
        else if (!stock.isStockCodeType())
        {
            int src = stock.getIntExtra("code", 0);
            code = new StringBuilder().append(AppUtils.formatFixed(Math.abs(src), 5, false))
                    .append(AppUtils.isInvalidVolume(src) ? ".SH" : ".HK").toString();
            if ((null != stock.getStringExtra("exchange") && stock.getStringExtra("exchange").contains("SZ")) ||
                    src < 0)
            {
                code = AppUtils.formatFixed(Math.abs(src), 6, false) + ".SZ";
            }
        }
        else
        {
            code = StockCodes.toFullCode(stock.getStringExtra("code"));
        }
        // The key is stored on the chart container under its own id, so other code holding the
        // view can read it back with getTag(chartLayout.getId()).
        chartLayout.setTag(chartLayout.getId(), code);
        // Cleared on every bind so a recycled row never keeps the chart of the stock it showed
        // before, including when no chart is drawn below.
        chartLayout.removeAllViews();
        if (null != chartLoader && !hidePrices)
        {
            // A chart is attempted only for rows whose Stock has "item_expand" set, or for every
            // row in landscape.
            if (stock.getBooleanExtra("item_expand", false) || orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                // Symbol-keyed rows look up chart data by the raw symbol instead of the built
                // code, and only this path sets the close value, taken from "prev_close", on the
                // chart.
                if (stock.hasExtra("symbol"))
                {
                    String symbol = stock.getStringExtra("symbol");
                    if (chartLoader.hasChartInfo(symbol))
                    {
                        TimelineChart chartView = new TimelineChart(getContext(), chartLoader.getChartInfo(symbol));
                        chartView.setCloseValue(stock.getFloatExtra("prev_close", 0));
                        chartLayout.addView(chartView.createView(getContext()));
                        // The progress bar is hidden in all three outcomes, including when a fetch
                        // is only queued.
                        View progress = result.findViewById(R.id.progress_bar_chart);
                        if (null != progress)
                        {
                            progress.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        View progress = result.findViewById(R.id.progress_bar_chart);
                        if (null != progress)
                        {
                            progress.setVisibility(View.GONE);
                        }
                        // Nothing is drawn for this row yet; a chart appears only on a later
                        // getView once hasChartInfo returns true for the symbol.
                        ArrayList<String> codeList = new ArrayList<>();
                        codeList.add(stock.getStringExtra("symbol"));
                        chartLoader.queueQuery(codeList);
                    }
                }
                else if (chartLoader.hasChartInfo(code))
                {
                    chartLayout.addView(new TimelineChart(getContext(), chartLoader.getChartInfo(code)).createView(getContext()));
                    View progress = result.findViewById(R.id.progress_bar_chart);
                    if (null != progress)
                    {
                        progress.setVisibility(View.GONE);
                    }
                }
                else
                {
                    View progress = result.findViewById(R.id.progress_bar_chart);
                    if (null != progress)
                    {
                        progress.setVisibility(View.GONE);
                    }
                    // Same as the symbol case: a one-element request is queued, and the container
                    // stays empty until the row is bound again after the data exists.
                    ArrayList<String> codeList = new ArrayList<>(1);
                    codeList.add(code);
                    chartLoader.queueQuery(codeList);
                }
            }
        }

        // Each of these three controls is optional in the layout; each one found is updated from
        // expandEnabled.
        View tempView = result.findViewById(R.id.layout_expand_collapse);
        if (null != tempView)
        {
            tempView.setEnabled(expandEnabled);
        }
        tempView = result.findViewById(R.id.layout_data_column_toggle);
        if (null != tempView)
        {
            if (expandEnabled)
            {
                tempView.setVisibility(View.VISIBLE);
            }
            else
            {
                tempView.setVisibility(View.INVISIBLE);
            }
        }
        tempView = result.findViewById(R.id.layout_change_toggle);
        if (null != tempView)
        {
            if (expandEnabled)
            {
                tempView.setVisibility(View.VISIBLE);
            }
            else
            {
                tempView.setVisibility(View.INVISIBLE);
            }
        }
        // Each button gets the shared click listener and its Stock as tag. A broker code not
        // listed in the switch leaves the button's compound drawable as it already was.
        if (tradeFunctionVisible)
        {
            tempView = result.findViewById(R.id.layout_trade_function);
            if (null != tempView)
            {
                if (!tradeVisible)
                {
                    tempView.setVisibility(View.GONE);
                }
                else
                {
                    tempView.setVisibility(View.VISIBLE);

                    // The cast expects AppCompatTextView, and there is no null check, so layouts
                    // that contain layout_trade_function must also contain btn_buy, btn_sell and
                    // btn_third_party.
                    AppCompatTextView temp = (AppCompatTextView) result.findViewById(R.id.btn_buy);
                    temp.setOnClickListener(clickListener);
                    temp.setTag(stock);
                    if (null == brokerCode)
                    {
                        // Without a broker the buttons have no logo, so their text is drawn at 80%
                        // of buySellTextSize.
                        temp.setTextSize(TypedValue.COMPLEX_UNIT_PX, buySellTextSize * 0.8F);
                        temp.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    else
                    {
                        temp.setTextSize(TypedValue.COMPLEX_UNIT_PX, buySellTextSize);
                        switch (brokerCode)
                        {
                            case "USSL":
                                // Each logo array is indexed by AppUtils.marketType, so every
                                // array must hold an entry for each value that field can take.
                                temp.setCompoundDrawablesWithIntrinsicBounds(
                                        ThemeResourceSets.tradeWatchlistUsslLogosWithBg[AppUtils.marketType], 0, 0, 0);
                                break;
                            case "MIVONIX":
                                temp.setCompoundDrawablesWithIntrinsicBounds(
                                        ThemeResourceSets.tradeWatchlistMivonixLogosWithBg[AppUtils.marketType], 0, 0, 0);
                                break;
                            case "BOCM":
                                temp.setCompoundDrawablesWithIntrinsicBounds(
                                        ThemeResourceSets.tradeWatchlistBocmLogosWithBg[AppUtils.marketType], 0, 0, 0);
                                break;
                            case "AATG":
                                temp.setCompoundDrawablesWithIntrinsicBounds(
                                        ThemeResourceSets.tradeWatchlistAatgLogosWithBg[AppUtils.marketType], 0, 0, 0);
                                break;
                            case "KGCL":
                                temp.setCompoundDrawablesWithIntrinsicBounds(
                                        ThemeResourceSets.tradeWatchlistKgclLogosWithBg[AppUtils.marketType], 0, 0, 0);
                                break;
                            case "BCHK":
                                temp.setCompoundDrawablesWithIntrinsicBounds(
                                        ThemeResourceSets.tradeWatchlistBchkLogosWithBg[AppUtils.marketType], 0, 0, 0);
                                break;
                            case "CBHK":
                                temp.setCompoundDrawablesWithIntrinsicBounds(
                                        ThemeResourceSets.tradeWatchlistCbhkLogosWithBg[AppUtils.marketType], 0, 0, 0);
                                break;
                        }
                    }

                    // The sell button is set up exactly like the buy button: same listener, same
                    // Stock tag, same size and logo rules.
                    temp = (AppCompatTextView) result.findViewById(R.id.btn_sell);
                    temp.setOnClickListener(clickListener);
                    temp.setTag(stock);
                    if (null == brokerCode)
                    {
                        temp.setTextSize(TypedValue.COMPLEX_UNIT_PX, buySellTextSize * 0.8F);
                        temp.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    else
                    {
                        temp.setTextSize(TypedValue.COMPLEX_UNIT_PX, buySellTextSize);
                        switch (brokerCode)
                        {
                            case "USSL":
                                temp.setCompoundDrawablesWithIntrinsicBounds(
                                        ThemeResourceSets.tradeWatchlistUsslLogosWithBg[AppUtils.marketType], 0, 0, 0);
                                break;
                            case "MIVONIX":
                                temp.setCompoundDrawablesWithIntrinsicBounds(
                                        ThemeResourceSets.tradeWatchlistMivonixLogosWithBg[AppUtils.marketType], 0, 0, 0);
                                break;
                            case "BOCM":
                                temp.setCompoundDrawablesWithIntrinsicBounds(
                                        ThemeResourceSets.tradeWatchlistBocmLogosWithBg[AppUtils.marketType], 0, 0, 0);
                                break;
                            case "AATG":
                                temp.setCompoundDrawablesWithIntrinsicBounds(
                                        ThemeResourceSets.tradeWatchlistAatgLogosWithBg[AppUtils.marketType], 0, 0, 0);
                                break;
                            case "KGCL":
                                temp.setCompoundDrawablesWithIntrinsicBounds(
                                        ThemeResourceSets.tradeWatchlistKgclLogosWithBg[AppUtils.marketType], 0, 0, 0);
                                break;
                            case "BCHK":
                                temp.setCompoundDrawablesWithIntrinsicBounds(
                                        ThemeResourceSets.tradeWatchlistBchkLogosWithBg[AppUtils.marketType], 0, 0, 0);
                                break;
                            case "CBHK":
                                temp.setCompoundDrawablesWithIntrinsicBounds(
                                        ThemeResourceSets.tradeWatchlistCbhkLogosWithBg[AppUtils.marketType], 0, 0, 0);
                                break;
                        }
                    }

                    temp = (AppCompatTextView) result.findViewById(R.id.btn_third_party);
                    temp.setOnClickListener(clickListener);
                    temp.setTag(stock);
                    // The third-party button is the fallback shown only when no broker code is
                    // set.
                    temp.setVisibility(null != brokerCode ? View.GONE : View.VISIBLE);
                }
            }
        }
        else
        {
            // In this variant the trade panel takes the place of the expandable chart:
            // tradeVisible shows one and hides the other.
            tempView = result.findViewById(R.id.layout_expandable_chart);
            View expandTradeView = result.findViewById(R.id.layout_expand_trade);
            if (null != tempView)
            {
                tempView.setVisibility(tradeVisible ? View.GONE : View.VISIBLE);
            }
            if (null != expandTradeView)
            {
                expandTradeView.setVisibility(tradeVisible ? View.VISIBLE : View.GONE);
                // Unlike the btn_buy path, text size is left unchanged here; only the logo follows
                // brokerCode.
                AppCompatTextView temp = (AppCompatTextView) result.findViewById(R.id.btn_buy_2);
                temp.setOnClickListener(clickListener);
                temp.setTag(stock);
                if (null == brokerCode)
                {
                    temp.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                else
                {
                    switch (brokerCode)
                    {
                        case "USSL":
                            temp.setCompoundDrawablesWithIntrinsicBounds(
                                    ThemeResourceSets.tradeWatchlistUsslLogosWithBg[AppUtils.marketType], 0, 0, 0);
                            break;
                        case "MIVONIX":
                            temp.setCompoundDrawablesWithIntrinsicBounds(
                                    ThemeResourceSets.tradeWatchlistMivonixLogosWithBg[AppUtils.marketType], 0, 0, 0);
                            break;
                        case "BOCM":
                            temp.setCompoundDrawablesWithIntrinsicBounds(
                                    ThemeResourceSets.tradeWatchlistBocmLogosWithBg[AppUtils.marketType], 0, 0, 0);
                            break;
                        case "AATG":
                            temp.setCompoundDrawablesWithIntrinsicBounds(
                                    ThemeResourceSets.tradeWatchlistAatgLogosWithBg[AppUtils.marketType], 0, 0, 0);
                            break;
                        case "KGCL":
                            temp.setCompoundDrawablesWithIntrinsicBounds(
                                    ThemeResourceSets.tradeWatchlistKgclLogosWithBg[AppUtils.marketType], 0, 0, 0);
                            break;
                        case "BCHK":
                            temp.setCompoundDrawablesWithIntrinsicBounds(
                                    ThemeResourceSets.tradeWatchlistBchkLogosWithBg[AppUtils.marketType], 0, 0, 0);
                            break;
                        case "CBHK":
                            temp.setCompoundDrawablesWithIntrinsicBounds(
                                    ThemeResourceSets.tradeWatchlistCbhkLogosWithBg[AppUtils.marketType], 0, 0, 0);
                            break;
                    }
                }

                // Set up like btn_buy_2, with the same listener, tag and logo rules.
                temp = (AppCompatTextView) result.findViewById(R.id.btn_sell_2);
                temp.setOnClickListener(clickListener);
                temp.setTag(stock);
                if (null == brokerCode)
                {
                    temp.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                else
                {
                    switch (brokerCode)
                    {
                        case "USSL":
                            temp.setCompoundDrawablesWithIntrinsicBounds(
                                    ThemeResourceSets.tradeWatchlistUsslLogosWithBg[AppUtils.marketType], 0, 0, 0);
                            break;
                        case "MIVONIX":
                            temp.setCompoundDrawablesWithIntrinsicBounds(
                                    ThemeResourceSets.tradeWatchlistMivonixLogosWithBg[AppUtils.marketType], 0, 0, 0);
                            break;
                        case "BOCM":
                            temp.setCompoundDrawablesWithIntrinsicBounds(
                                    ThemeResourceSets.tradeWatchlistBocmLogosWithBg[AppUtils.marketType], 0, 0, 0);
                            break;
                        case "AATG":
                            temp.setCompoundDrawablesWithIntrinsicBounds(
                                    ThemeResourceSets.tradeWatchlistAatgLogosWithBg[AppUtils.marketType], 0, 0, 0);
                            break;
                        case "KGCL":
                            temp.setCompoundDrawablesWithIntrinsicBounds(
                                    ThemeResourceSets.tradeWatchlistKgclLogosWithBg[AppUtils.marketType], 0, 0, 0);
                            break;
                        case "BCHK":
                            temp.setCompoundDrawablesWithIntrinsicBounds(
                                    ThemeResourceSets.tradeWatchlistBchkLogosWithBg[AppUtils.marketType], 0, 0, 0);
                            break;
                        case "CBHK":
                            temp.setCompoundDrawablesWithIntrinsicBounds(
                                    ThemeResourceSets.tradeWatchlistCbhkLogosWithBg[AppUtils.marketType], 0, 0, 0);
                            break;
                    }
                }

                // As in the other layout, the third-party button shows only when brokerCode is
                // null.
                temp = (AppCompatTextView) result.findViewById(R.id.btn_third_party_2);
                temp.setOnClickListener(clickListener);
                temp.setTag(stock);
                temp.setVisibility(null != brokerCode ? View.GONE : View.VISIBLE);
            }
        }
        return result;
    }

    /**
     * The switch keys on the list position passed in, so each row index gets its own column
     * content: row 1 shows volume and turnover, rows 2 to 9 set column labels, and rows from 10 up
     * only toggle the data column.
     */
    @Override
    protected View bindDataFields(int position, View convertView, Stock stock)
    {
        super.bindDataFields(position, convertView, stock);

        // Note the test: this flag is true whenever the orientation is not landscape, and every
        // branch below depends on it that way.
        boolean isLandscapeMode = (this.orientation != Configuration.ORIENTATION_LANDSCAPE);
        switch (position)
        {
            case 0:
            {
                break;
            }
            case 1:
            {
                if (isLandscapeMode)
                {
                    TextView content = (TextView) convertView.findViewById(R.id.text_view_data_field_1);
                    // Volume falls back to 0 when the extra is absent; formatLargeNumber formats
                    // it with 2 decimals.
                    content.setText(hidePrices ? "" : AppUtils.formatLargeNumber(stock.getLongExtra("volume", 0), false, 2, getContext()));
                    content.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue);
                    content.setTextColor(defaultTextColor);

                    content = (TextView) convertView.findViewById(R.id.text_view_data_field_2);
                    long turnover = stock.getLongExtra("turnover", 0);
                    // Long.MIN_VALUE is read as "no turnover" and blanked, like hidden prices,
                    // instead of being formatted.
                    if (turnover == Long.MIN_VALUE || hidePrices)
                    {
                        content.setText("");
                    }
                    else
                    {
                        content.setText(AppUtils.formatLargeNumber(turnover, false, 2, getContext()));
                    }
                    content.setTextColor(defaultTextColor);
                    content.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue);
                }
                else
                {
                    // When the flag is false the whole data column is removed, and its labels and
                    // values are still cleared, so a recycled row shows no old text if the column
                    // later becomes visible.
                    convertView.findViewById(R.id.layout_data_column).setVisibility(View.GONE);
                    TextView temp = (TextView) convertView.findViewById(R.id.text_view_data_field_label_1);
                    if (null != temp)
                    {
                        temp.setText("");
                    }
                    temp = (TextView) convertView.findViewById(R.id.text_view_data_field_label_2);
                    if (null != temp)
                    {
                        temp.setText("");
                    }
                    temp = (TextView) convertView.findViewById(R.id.text_view_data_field_1);
                    if (null != temp)
                    {
                        temp.setText("");
                    }
                    temp = (TextView) convertView.findViewById(R.id.text_view_data_field_2);
                    if (null != temp)
                    {
                        temp.setText("");
                    }
                }
                break;
            }
            // Labels are set here regardless of the orientation flag; the two labels are
            // null-checked, unlike rows 3 to 9.
            case 2:
            {
                TextView temp = (TextView) convertView.findViewById(R.id.text_view_data_field_label_1);
                if (null != temp)
                {
                    temp.setText(R.string.watchlist_pe);
                }
                temp = (TextView) convertView.findViewById(R.id.text_view_data_field_label_2);
                if (null != temp)
                {
                    temp.setText(R.string.watchlist_yield);
                }
                break;
            }
            case 3:
            {
                // Rows 3 to 9 change labels only when the flag is false, and they use the label
                // views without a null check, so the layout must contain both.
                if (!isLandscapeMode)
                {
                    TextView temp = (TextView) convertView.findViewById(R.id.text_view_data_field_label_1);
                    temp.setText(R.string.watchlist_nav_premium);
                    temp = (TextView) convertView.findViewById(R.id.text_view_data_field_label_2);
                    // Row 3 has a single labeled column, so the second label is blanked.
                    temp.setText("");
                }
                break;
            }
            case 4:
            {
                if (!isLandscapeMode)
                {
                    TextView temp = (TextView) convertView.findViewById(R.id.text_view_data_field_label_1);
                    temp.setText(R.string.watchlist_mark_cap);
                    temp = (TextView) convertView.findViewById(R.id.text_view_data_field_label_2);
                    temp.setText(R.string.watchlist_10_day_chg);
                }
                break;
            }
            case 5:
            {
                if (!isLandscapeMode)
                {
                    TextView temp = (TextView) convertView.findViewById(R.id.text_view_data_field_label_1);
                    temp.setText(R.string.watchlist_1_mon_chg);
                    temp = (TextView) convertView.findViewById(R.id.text_view_data_field_label_2);
                    temp.setText(R.string.watchlist_2_mon_chg);
                }
                break;
            }
            case 6:
            {
                if (!isLandscapeMode)
                {
                    TextView temp = (TextView) convertView.findViewById(R.id.text_view_data_field_label_1);
                    temp.setText(R.string.watchlist_today_hi);
                    temp = (TextView) convertView.findViewById(R.id.text_view_data_field_label_2);
                    temp.setText(R.string.watchlist_52w_hi);
                }
                break;
            }
            case 7:
            {
                if (!isLandscapeMode)
                {
                    TextView temp = (TextView) convertView.findViewById(R.id.text_view_data_field_label_1);
                    temp.setText(R.string.watchlist_today_hi);
                    temp = (TextView) convertView.findViewById(R.id.text_view_data_field_label_2);
                    temp.setText(R.string.watchlist_pct_52w_today_hi);
                }
                break;
            }
            case 8:
            {
                if (!isLandscapeMode)
                {
                    TextView temp = (TextView) convertView.findViewById(R.id.text_view_data_field_label_1);
                    temp.setText(R.string.watchlist_today_lo);
                    temp = (TextView) convertView.findViewById(R.id.text_view_data_field_label_2);
                    temp.setText(R.string.watchlist_52w_lo);
                }
                break;
            }
            case 9:
            {
                if (!isLandscapeMode)
                {
                    TextView temp = (TextView) convertView.findViewById(R.id.text_view_data_field_label_1);
                    temp.setText(R.string.watchlist_today_lo);
                    temp = (TextView) convertView.findViewById(R.id.text_view_data_field_label_2);
                    temp.setText(R.string.watchlist_pct_52w_today_lo);
                }
                break;
            }
            default:
            {
                // For rows from position 10 up, the data column is shown only for stocks whose
                // code is a string.
                convertView.findViewById(R.id.layout_data_column).setVisibility(stock.isStockCodeType() ? View.VISIBLE : View.GONE);
                break;
            }
        }
        // Row 3 keeps the value text size set by the superclass; every other row enlarges both
        // values by textSizeOffset.
        if (position != 3)
        {
            TextView content = (TextView) convertView.findViewById(R.id.text_view_data_field_1);
            if (null != content)
            {
                content.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
            }
            content = (TextView) convertView.findViewById(R.id.text_view_data_field_2);
            if (null != content)
            {
                content.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
            }
        }
        return convertView;
    }

    /**
     * Passing null turns off chart drawing and chart requests for rows bound afterwards; views
     * already shown keep their content until rebound.
     */
    public void setChartLoader(ChartController chartController)
    {
        this.chartLoader = chartController;
    }

    /**
     * Changes no view directly; the value is read on the next getView of each row.
     */
    public void setExpandEnabled(boolean enabled)
    {
        this.expandEnabled = enabled;
    }

    /**
     * Switching this between true and false changes which trade layout the next getView updates;
     * views set by the other path keep their last visibility.
     */
    public void setTradeFunctionVisible(boolean isVisible)
    {
        this.tradeFunctionVisible = isVisible;
    }

    /**
     * Both values are replaced together, so passing a null broker code also moves the buttons back
     * to unbranded text and shows the third-party button on the next bind.
     */
    public void setTradeOptions(boolean isTradable, String brokerCode)
    {
        this.tradeVisible = isTradable;
        this.brokerCode = brokerCode;
    }
}
