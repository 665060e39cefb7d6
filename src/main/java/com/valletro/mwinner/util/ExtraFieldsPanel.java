/*
 * Builds and shows a two-column grid of label/value rows with extra quote data for a Stock. The
 * constructor finds the container and its RecyclerView and attaches an ExtraAdapter that shares
 * this panel's items list. updateExtraFields and updateDetailedFields each clear that list, pick a
 * label string array from the stock's "aa_market_id" extra, and fill a parallel values array. They
 * then wrap each pair in an Item through ItemBuilder and call notifyDataSetChanged. ItemViewHolder
 * renders each Item, and some rows get click handlers that open a LotPriceCalculatorDialog or pass
 * an underlying symbol to the listener given at construction.
 */
package com.valletro.mwinner.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valletro.android.dm.model.Stock;
import com.valletro.android.network.repo.DateTimeUtils;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;

import decoration.SpacingDecoration;
import app.dialog.input.LotPriceCalculatorDialog;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import androidx.core.content.ContextCompat;
import app.theme.ThemeResourceSets;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Holds the items list shared with its adapter. The constructor leaves that list empty, so nothing
 * shows until one of the two update methods has run.
 */
public class ExtraFieldsPanel {
    private static final String TAG = "c2";
    /**
     * Colour for the short-sell percentage value, indexed by AppUtils.marketType. The array has
     * four entries, so that index must be 0 to 3 or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] LABEL_COLORS = {Color.BLACK,
            Color.parseColor("#fe9800"),
            Color.parseColor("#53355e"),
            Color.parseColor("#e0e0e0")
    };
    private final View container;
    private final RecyclerView recyclerView;
    private final ExtraAdapter adapter;
    /**
     * The adapter holds this same list instance, and it is never replaced. Clearing and refilling
     * it here changes what the grid shows once notifyDataSetChanged runs.
     */
    private final ArrayList<Item> items;
    /**
     * Created lazily on first use and reused by both entry-fee handlers, so this panel keeps a
     * single calculator dialog instance.
     */
    private LotPriceCalculatorDialog detailFragment;
    /**
     * May be null; tapping an underlying row then does nothing.
     */
    private View.OnClickListener clickListener;

    /**
     * parent must contain layout_extra_container, which in turn holds recycler_view; if either
     * lookup returns null, the constructor throws.
     */
    public ExtraFieldsPanel(View parent, View.OnClickListener listener) {
        container = parent.findViewById(R.id.layout_extra_container);
        clickListener = listener;
        items = Lists.newArrayList();
        recyclerView = (RecyclerView) container.findViewById(R.id.recycler_view);
        adapter = new ExtraAdapter(items);
        // Two columns lay consecutive items side by side, so items 0 and 1 form the first row, 2
        // and 3 the second, and so on.
        recyclerView.setLayoutManager(new GridLayoutManager(parent.getContext(), 2));
        SpacingDecoration decoration = new SpacingDecoration();
        SpacingDecoration.SpacingParams params = new SpacingDecoration.SpacingParams();
        // Spacing is given in dp and converted to pixels for the screen density. At density 3.0,
        // 10dp becomes 30 px and 3dp becomes 9 px, and the int cast drops any fraction.
        params.horizontalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, parent.getContext().getResources().getDisplayMetrics());
        params.verticalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                3, parent.getContext().getResources().getDisplayMetrics());
        decoration.setParams(params);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Maps known index codes to a display name, matching case-insensitively, so "hsi" takes the
     * HSI branch. Null or empty input returns null, and any other symbol, including a plain stock
     * code, comes back unchanged.
     */
    public static String getUnderlyingName(Context context, String symbol) {
        if (TextUtils.isEmpty(symbol)) {
            return null;
        }
        switch (symbol.toUpperCase()) {
            case "HSI":
                return context.getString(R.string.index_hsi);
            case "HSTECH":
                return context.getString(R.string.index_hs_tech_2);
            case "HSCEI":
                return context.getString(R.string.index_hscei);
            case "SPX":
            // SPX and SPC share one display name.
            case "SPC":
                return context.getString(R.string.quote_underlying_mapping_s_p_500);
            case "DJI":
                return context.getString(R.string.quote_underlying_mapping_djia);
            case "NDX":
                return context.getString(R.string.quote_underlying_mapping_nasdaq);
            case "N225":
                return context.getString(R.string.quote_underlying_mapping_nikkei);
            case "A5C":
                // A literal, not a localized resource, so it reads the same in every language.
                return "MSCI A50";
            default:
                return symbol;
        }
    }

    /**
     * Supplies the container's context so callers in this class need not pass one.
     */
    private String resolveUnderlying(String symbol) {
        return getUnderlyingName(container.getContext(), symbol);
    }

    // Returns "<color>|<text>" so the caller can split the value colour from the text
    private String getMoneynessText(Context context, float moneyness) {
        // NaN yields an empty string. Both callers test for that with TextUtils.isEmpty and fall
        // back to the empty-value placeholder.
        if (Float.isNaN(moneyness)) {
            return "";
        }

        float moneynessPct = moneyness;
        int color;
        String text;
        // The sign picks both wording and colour: below zero is OTM, above zero is ITM, and
        // exactly zero is ATM in gray. The red/green choice flips with
        // AppUtils.isColorSignPositive(), so ITM and OTM always take opposite colours.
        if (moneynessPct < 0) {
            text = context.getString(R.string.quote_otm);
            color = AppUtils.isColorSignPositive() ? ThemeResourceSets.redPriceTextColors[AppUtils.marketType] : ThemeResourceSets.greenPriceTextColors[AppUtils.marketType];
        } else if (moneynessPct > 0) {
            text = context.getString(R.string.quote_itm);
            color = AppUtils.isColorSignPositive() ? ThemeResourceSets.greenPriceTextColors[AppUtils.marketType] : ThemeResourceSets.redPriceTextColors[AppUtils.marketType];
        } else {
            text = context.getString(R.string.quote_atm);
            color = ThemeResourceSets.grayPriceColors[AppUtils.marketType];
        }
        // The magnitude is shown without its sign, because the ITM/OTM/ATM text carries the
        // direction. The colour int is written in decimal, and a negative int keeps its minus
        // sign, which does not clash with the "|" separator the callers split on.
        String moneynessStr = String.format(Locale.US, "%d|%s", color, AppUtils.formatDecimal(Math.abs(moneynessPct), 2) + "%(" + text + ")");
        AppUtils.logInfo(TAG, "moneyness=" + moneynessStr);
        return moneynessStr;
    }

    /**
     * Reuses the single dialog: if it is already attached it is dismissed, then given the new
     * stock and shown again, tagged with its canonical class name. The container's context must be
     * a MainActivity, or the cast throws ClassCastException.
     */
    private void showEntryFeeDialog(Stock stock, View v) {
        if (detailFragment == null) {
            detailFragment = new LotPriceCalculatorDialog();
        }
        if (detailFragment.isAdded()) {
            detailFragment.dismiss();
        }
        detailFragment.setStock(stock);
        detailFragment.show(((MainActivity) container.getContext()).getSupportFragmentManager(), detailFragment.getClass().getCanonicalName());
    }

    /**
     * Same steps as showEntryFeeDialog; this is the handler that updateDetailedFields attaches to
     * the entry-fee row.
     */
    private void showEntryFeeDetail(Stock stock, View v) {
        if (detailFragment == null) {
            detailFragment = new LotPriceCalculatorDialog();
        }
        if (detailFragment.isAdded()) {
            detailFragment.dismiss();
        }
        detailFragment.setStock(stock);
        detailFragment.show(((MainActivity) container.getContext()).getSupportFragmentManager(), detailFragment.getClass().getCanonicalName());
    }

    /**
     * Stores the symbol as the tapped view's tag before calling the shared listener, so the
     * listener can read from the view which underlying was chosen. The symbol may be null.
     */
    private void onUnderlyingClick(String symbol, View v) {
        if (clickListener != null) {
            v.setTag(symbol);
            clickListener.onClick(v);
        }
    }

    public View getContainer() {
        return container;
    }

    /**
     * Rebuilds the grid with the fuller field set. The label array chosen by aa_market_id fixes
     * how many rows appear and in what order. Each values slot must line up with the label at the
     * same index, and each array must be long enough for the highest index written: 16 entries for
     * the ETF and default branches, 15 for the warrant and CBBC branches.
     */
    public void updateExtraFields(Stock stock) {
        Context context = container.getContext();
        items.clear();
        // A missing aa_market_id reads as 0 and so falls into the default branch.
        int marketId = stock.getIntExtra("aa_market_id", 0);
        // The market is derived from the stock code and only changes formatting inside a branch;
        // the branch itself is chosen by marketId.
        StockCodes.Market market = StockCodes.getMarket(stock.getStringExtra("code"));
        boolean isHkShare = market == StockCodes.Market.HK;
        boolean isAShare = market == StockCodes.Market.SH || market == StockCodes.Market.SZ;
        boolean isUsShare = market == StockCodes.Market.US;
        String[] labels;
        String[] values;
        // Parallel to labels. A 0 entry means no colour override, and the row keeps the view's
        // default text colour.
        int[] valueColors;
        switch (marketId) {
            case 4: { // ETF
                labels = context.getResources().getStringArray(isUsShare ? R.array.basic_quote_hk_us_etf_extra_fields : R.array.basic_quote_hk_us_etf_extra_fields);
                values = new String[labels.length];
                valueColors = new int[labels.length];

                // Placeholder for the short-sell labels when no timestamp is present. Otherwise
                // the epoch-millisecond time is formatted as two-digit day and month in the
                // device's default time zone.
                String shortSellDate = "-/-";
                if (stock.getLongExtra("short_sell_date_time", 0L) > 0L) {
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM", Locale.US);
                    shortSellDate = format.format(new Date(stock.getLongExtra("short_sell_date_time", 0L)));
                }

                // A NaN NAV blanks both the NAV row and its update-time row. A missing etf_nav
                // reads as 0, not NaN, so it still takes the formatting branch.
                if (Float.isNaN(stock.getFloatExtra("etf_nav", 0f))) {
                    values[0] = AppConstants.EMPTY_VALUE;
                    values[1] = AppConstants.EMPTY_VALUE;
                } else {
                    // The NAV is prefixed with its currency label. US ETFs format the raw string
                    // field through FormatUtilsKt.formatNumber; all others go through
                    // AppUtils.formatStockField.
                    values[0] = AppUtils.getCurrencyLabel(context, stock.getStringExtra("etf_nav_currency"), true)
                            + " " + (isUsShare ? FormatUtilsKt.formatNumber(
                            stock.getStringExtra("raw:etf_nav"), 1, 3, true)
                            : AppUtils.formatStockField(stock, "etf_nav", -1, false, AppConstants.EMPTY_VALUE));
                    if (isUsShare) {
                        String date = stock.getStringExtra("etf_nav_last_update_str");
                        if (date == null || date.isEmpty()) {
                            values[1] = AppConstants.EMPTY_VALUE;
                        } else {
                            // The US update time arrives as a string, and every dash becomes a
                            // slash to match the yyyy/MM/dd style used for other markets.
                            values[1] = date.replaceAll("-", "/");
                        }
                    } else {
                        long navUpdateTime = stock.getLongExtra("etf_nav_last_update", 0L);
                        // A zero timestamp is treated as no update time at all.
                        if (navUpdateTime == 0) {
                            values[1] = AppConstants.EMPTY_VALUE;
                        } else {
                            values[1] = DateTimeUtils.formatInZone(navUpdateTime, "yyyy/MM/dd",
                                    isUsShare ? DateTimeUtils.newYorkZone() : DateTimeUtils.hongKongZone());
                        }
                    }
                }
                values[2] = AppUtils.formatStockField(stock, "volume_ratio", 2, false, AppConstants.EMPTY_VALUE); // 量比
                // The label resource contains a format placeholder that receives the short-sell
                // date, so this label text changes per stock; labels[5] gets the same date.
                labels[3] = String.format(labels[3], shortSellDate);
                values[3] = AppUtils.formatOrDefault(stock.getFloatExtra("short_sell", 0f), true, 2, context, true, AppConstants.EMPTY_VALUE);
                values[4] = AppUtils.formatStockField(stock, "rate_ratio", 2, true, AppConstants.EMPTY_VALUE); // 委比
                values[5] = AppUtils.formatStockField(stock, "short_sell_pct", 2, true, AppConstants.EMPTY_VALUE); // 沽空%
                labels[5] = String.format(labels[5], shortSellDate);
                // The short-sell percentage always uses the LABEL_COLORS entry for the current
                // marketType rather than a colour based on its sign.
                valueColors[5] = LABEL_COLORS[AppUtils.marketType];
                values[6] = stock.getStringExtra("exchange"); // 交易所
                values[7] = context.getString(R.string.quote_etf_expense_ratio_format, AppUtils.formatWithDigits(stock.getFloatExtra("net_expense_ratio", 0), 1, false, 2)); // 支出比例
                // Bid and ask spreads are joined as "bid/ask". US ETFs show the placeholder
                // instead.
                values[8] = isUsShare ? AppConstants.EMPTY_VALUE : AppUtils.formatWithDigits(stock.getFloatExtra("bid_spread", 0), 1, false, -1) + "/" +
                        AppUtils.formatWithDigits(stock.getFloatExtra("ask_spread", 0), 1, false, -1); // 买/卖
                values[9] = AppUtils.formatStockField(stock, "tield_ttm", 2, true, AppConstants.EMPTY_VALUE);
                values[10] = isUsShare ? AppConstants.EMPTY_VALUE : AppUtils.formatWithDigits(stock.getLongExtra("lot_size", 0), 1, true, 0);
                values[11] = stock.getStringExtra("issuer"); // 发行机构
                float lastPrice = stock.getFloatExtra("last", 0);
                // Non-US rows show the cost of one lot, last price times lot size; for example,
                // last 12.5 with lot size 500 gives 6250 before formatting. US rows show the last
                // price itself.
                values[12] = isUsShare ? AppUtils.formatWithDigits(lastPrice, -100, true, 3)
                        : AppUtils.formatWithDigits(lastPrice * stock.getLongExtra("lot_size", 0), 1, true, -1);
                values[13] = AppUtils.formatOrDefault(stock.getFloatExtra("market_cap", 0), true, -1, context, true, AppConstants.EMPTY_VALUE);
                values[14] = stock.getStringExtra("underlying_index_desp");
                values[15] = AppUtils.formatOrDefault(stock.getFloatExtra("net_asset", 0), true, -1, context, true, AppConstants.EMPTY_VALUE);
            }
            break;
            case 21:
            case 22:
            case 23:
            case 25: { // Warrants
                // Only id 25 blanks gearing, effective gearing, entitlement ratio and moneyness;
                // ids 21, 22 and 23 fill them.
                boolean specialWarrant = (marketId == 25);
                labels = context.getResources().getStringArray(R.array.basic_quote_hk_warrant_extra_fields);
                values = new String[labels.length];
                valueColors = new int[labels.length];
                values[0] = specialWarrant ? AppConstants.EMPTY_VALUE : AppUtils.formatStockField(stock, "gearing", 2, false, AppConstants.EMPTY_VALUE);
                values[1] = specialWarrant ? AppConstants.EMPTY_VALUE : AppUtils.formatStockField(stock, "eff_gearing", 2, false, AppConstants.EMPTY_VALUE);
                values[2] = AppUtils.formatStockField(stock, "volume_ratio", 2, false, AppConstants.EMPTY_VALUE); // 量比
                values[3] = specialWarrant ? AppConstants.EMPTY_VALUE : AppUtils.formatStockField(stock, "entitlement_ratio", 0, false, AppConstants.EMPTY_VALUE); // 兌換比率
                values[4] = AppUtils.formatStockField(stock, "rate_ratio", 2, true, AppConstants.EMPTY_VALUE); // 委比
                String moneyness = specialWarrant ? AppConstants.EMPTY_VALUE : getMoneynessText(context, stock.getFloatExtra("moneyness", 0));
                if (!specialWarrant && !TextUtils.isEmpty(moneyness)) {
                    // The colour|text string is split at the bar, so "123|1.50%(ITM text)" gives
                    // colour 123 and value "1.50%(ITM text)". Both next() calls rely on
                    // getMoneynessText having produced both parts.
                    Iterator<String> it = Splitter.on("|").split(moneyness).iterator();
                    valueColors[5] = AppUtils.parseIntSafe(it.next());
                    values[5] = it.next();
                } else {
                    values[5] = AppConstants.EMPTY_VALUE;
                }
                values[6] = stock.getStringExtra("exchange");
                values[7] = AppUtils.formatStockField(stock, "hist_vol", 2, true, AppConstants.EMPTY_VALUE);
                values[8] = AppUtils.formatWithDigits(stock.getFloatExtra("bid_spread", 0), 1, false, -1) + "/" +
                        AppUtils.formatWithDigits(stock.getFloatExtra("ask_spread", 0), 1, false, -1);
                // Shown as "<quantity>(<percent>)". Each part falls back to the placeholder on its
                // own, so one side can be empty while the other has a value.
                values[9] = String.format("%s(%s)", AppUtils.formatOrDefault(stock.getFloatExtra("outstanding_qty", 0), true, 2, context, true, AppConstants.EMPTY_VALUE),
                        AppUtils.formatStockField(stock, "outstanding_pct", 2, true, AppConstants.EMPTY_VALUE));
                values[10] = AppUtils.formatWithDigits(stock.getLongExtra("lot_size", 0), 1, true, 0);
                values[11] = stock.getStringExtra("warrants_exotic_type");
                values[12] = AppUtils.formatWithDigits(stock.getFloatExtra("last", 0) * stock.getLongExtra("lot_size", 0), 1, true, -1);
                values[13] = stock.getStringExtra("issuer");
                values[14] = AppUtils.formatStockField(stock, "delta", -1, false, AppConstants.EMPTY_VALUE);
            }
            break;
            case 24: {
                // Rows here line up with the warrant branch except row 1, which shows spot versus
                // call, and row 11, which shows the R/N category.
                labels = context.getResources().getStringArray(R.array.basic_quote_hk_cbbc_extra_fields);
                values = new String[labels.length];
                valueColors = new int[labels.length];
                values[0] = AppUtils.formatStockField(stock, "gearing", 2, false, AppConstants.EMPTY_VALUE);
                values[1] = AppUtils.formatStockField(stock, "spot_vs_call", 2, true, AppConstants.EMPTY_VALUE); // 正股/收回價
                values[2] = AppUtils.formatStockField(stock, "volume_ratio", 2, false, AppConstants.EMPTY_VALUE); // 量比
                values[3] = AppUtils.formatStockField(stock, "entitlement_ratio", 0, false, AppConstants.EMPTY_VALUE); // 兌換比率
                values[4] = AppUtils.formatStockField(stock, "rate_ratio", 2, true, AppConstants.EMPTY_VALUE); // 委比
                String moneyness = getMoneynessText(context, stock.getFloatExtra("moneyness", 0));
                if (!TextUtils.isEmpty(moneyness)) {
                    Iterator<String> it = Splitter.on("|").split(moneyness).iterator();
                    valueColors[5] = AppUtils.parseIntSafe(it.next());
                    values[5] = it.next();
                } else {
                    values[5] = AppConstants.EMPTY_VALUE;
                }
                values[6] = stock.getStringExtra("exchange");
                values[7] = AppUtils.formatStockField(stock, "hist_vol", 2, true, AppConstants.EMPTY_VALUE);
                values[8] = AppUtils.formatWithDigits(stock.getFloatExtra("bid_spread", 0), 1, false, -1) + "/" +
                        AppUtils.formatWithDigits(stock.getFloatExtra("ask_spread", 0), 1, false, -1);
                values[9] = String.format("%s(%s)", AppUtils.formatOrDefault(stock.getFloatExtra("outstanding_qty", 0), true, 2, context, true, AppConstants.EMPTY_VALUE),
                        AppUtils.formatStockField(stock, "outstanding_pct", 2, true, AppConstants.EMPTY_VALUE));
                values[10] = AppUtils.formatWithDigits(stock.getLongExtra("lot_size", 0), 1, true, 0);
                // Any cbbc_type other than "R" in either case, including null, shows the N
                // category text.
                String cbbc_type_label = context.getString(
                        "R".equalsIgnoreCase(stock.getStringExtra("cbbc_type"))
                                ? R.string.quote_category_r_warrant
                                : R.string.quote_category_n_warrant);
                values[11] = cbbc_type_label;
                values[12] = AppUtils.formatWithDigits(stock.getFloatExtra("last", 0) * stock.getLongExtra("lot_size", 0), 1, true, -1);
                values[13] = stock.getStringExtra("issuer");
                values[14] = AppUtils.formatStockField(stock, "delta", -1, false, AppConstants.EMPTY_VALUE);
            }
            break;
            default: {
                // Covers every aa_market_id not handled above, including 0 when the extra is
                // missing.
                labels = context.getResources().getStringArray(R.array.basic_quote_hk_stock_extra_fields);
                values = new String[labels.length];
                valueColors = new int[labels.length];
                String date = "-/-";
                if (stock.getLongExtra("short_sell_date_time", 0L) > 0L) {
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM", Locale.US);
                    date = format.format(new Date(stock.getLongExtra("short_sell_date_time", 0L)));
                }
                // A P/E of zero or below shows the no-profit text instead of a number. NaN fails
                // the <= test and goes to formatStockField.
                if (stock.getFloatExtra("pe_ttm", 0f) <= 0) {
                    values[0] = context.getString(R.string.quote_no_profit);
                } else {
                    values[0] = AppUtils.formatStockField(stock, "pe_ttm", 2, false, AppConstants.EMPTY_VALUE);
                }
                values[1] = AppUtils.formatStockField(stock, "tield_ttm", 2, true, AppConstants.EMPTY_VALUE);
                values[2] = AppUtils.formatStockField(stock, "volume_ratio", 2, false, AppConstants.EMPTY_VALUE); // 量比
                labels[3] = String.format(labels[3], date);
                values[3] = AppUtils.formatOrDefault(stock.getFloatExtra("short_sell", 0f), true, 2, context, true, AppConstants.EMPTY_VALUE);
                values[4] = AppUtils.formatStockField(stock, "rate_ratio", 2, true, AppConstants.EMPTY_VALUE); // 委比
                values[5] = AppUtils.formatStockField(stock, "short_sell_pct", 2, true, AppConstants.EMPTY_VALUE);
                labels[5] = String.format(labels[5], date);
                valueColors[5] = LABEL_COLORS[AppUtils.marketType];
                values[6] = stock.getStringExtra("exchange");
                // US stocks read the trailing-twelve-month EPS field and other markets the plain
                // EPS field; the US label is rewritten in the loop below to match.
                values[7] = AppUtils.formatStockFieldFull(stock, isUsShare ? "eps_ttm" : "eps", 4, true, true, false, true, false, AppConstants.EMPTY_VALUE);
                values[8] = isUsShare ? AppConstants.EMPTY_VALUE : AppUtils.formatWithDigits(stock.getFloatExtra("bid_spread", 0), 1, false, -1) + "/" +
                        AppUtils.formatWithDigits(stock.getFloatExtra("ask_spread", 0), 1, false, -1);
                values[9] = AppUtils.formatStockValue(stock, isUsShare ? "dividend_ttm" : "dividend", 4, false); // 股息
                values[10] = isUsShare ? AppConstants.EMPTY_VALUE : AppUtils.formatWithDigits(stock.getLongExtra("lot_size", 0), 1, true, 0);
                values[11] = AppUtils.formatStockValue(stock, "dividend_payout", 2, true);
                values[12] = isUsShare ? AppUtils.formatStockValue(stock, "last", -100, false)
                        : AppUtils.formatWithDigits(stock.getFloatExtra("last", 0) * stock.getLongExtra("lot_size", 0), 1, true, -1);
                values[13] = AppUtils.formatOrDefault(stock.getFloatExtra("market_cap", 0), true, -1, context, true, AppConstants.EMPTY_VALUE);
                // Only Shanghai and Shenzhen stocks show the up and down suspension prices joined
                // by a slash; every other market gets the placeholder.
                values[14] = isAShare ? AppUtils.formatStockField(stock, "up_suspension_price", -10, false, AppConstants.EMPTY_VALUE)
                        + "/" +
                        AppUtils.formatStockField(stock, "down_suspension_price", -10, false, AppConstants.EMPTY_VALUE)
                        : AppConstants.EMPTY_VALUE;
                values[15] = AppUtils.formatOrDefault(stock.getFloatExtra("circulate", 0), true, -1, context, true, AppConstants.EMPTY_VALUE);
            }
            break;
        }

        // Builds one Item per label, so the label array alone sets the row count. A values slot
        // left null is shown as the placeholder when bound.
        for (int i = 0; i < labels.length; i++) {
            ItemBuilder builder = new ItemBuilder()
                    .setLabel(labels[i])
                    .setValue(values[i]);
            // Only non-zero colours are set, matching the zero test in ItemViewHolder.bind.
            if (valueColors[i] != 0) {
                builder.setValueColor(valueColors[i]);
            }
            // Rows are recognised by comparing label text with localized strings, so the array
            // resources and these strings must match exactly for the icon, click handler or
            // relabelling to apply. The entry-fee row gets the calculator icon and opens the lot
            // price dialog.
            if (labels[i].equals(context.getString(R.string.ipo_entry_fee))) {
                builder.setIconRes(ThemeResourceSets.calculatorIcons[AppUtils.marketType])
                        .setClickListener(v -> showEntryFeeDialog(stock, v));
            } else if (market == StockCodes.Market.US
                    && labels[i].equals(context.getString(R.string.teletext_quote_eps))) {
                // For US stocks, the EPS label becomes the TTM label plus a currency name, taken
                // from eps_currency or, when that is empty, from currency.
                String epsUnit = AppUtils.getCurrencyName(context, TextUtils.isEmpty(stock.getStringExtra("eps_currency")) ? stock.getStringExtra("currency") : stock.getStringExtra("eps_currency"));
                builder.setLabel(context.getString(R.string.teletext_quote_eps_ttm) + " (" + epsUnit + ")");
            } else if (market == StockCodes.Market.US
                    && labels[i].equals(context.getString(R.string.teletext_quote_dividend))) {
                // Same relabelling for the dividend row, with dps_currency falling back to
                // currency.
                String dividendUnit = AppUtils.getCurrencyName(context, TextUtils.isEmpty(stock.getStringExtra("dps_currency")) ? stock.getStringExtra("currency") : stock.getStringExtra("dps_currency"));
                builder.setLabel(context.getString(R.string.quote_dps_ttm) + " (" + dividendUnit + ")");
            }
            items.add(builder.build());
        }
        // A full refresh, needed because the whole list was cleared and rebuilt.
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the grid with the shorter detailed field set. Unlike updateExtraFields, it keeps no
     * colour array and adds a clickable underlying row for the warrant and CBBC branches. Each
     * label array must have at least ten entries here, or nine for the warrant and CBBC arrays.
     */
    public void updateDetailedFields(Stock stock) {
        Context context = container.getContext();
        items.clear();
        int marketId = stock.getIntExtra("aa_market_id", 0);
        StockCodes.Market market = StockCodes.getMarket(stock.getStringExtra("code"));
        boolean isHkShare = market == StockCodes.Market.HK;
        boolean isAShare = market == StockCodes.Market.SH || market == StockCodes.Market.SZ;
        boolean isUsShare = market == StockCodes.Market.US;
        String[] labels;
        String[] values;
        switch (marketId) {
            case 4: { // ETF
                // US and non-US ETFs take separate label arrays in this view.
                labels = context.getResources().getStringArray(isUsShare ? R.array.detailed_quote_us_etf_extra_fields : R.array.detailed_quote_hk_etf_extra_fields);
                values = new String[labels.length];
                values[0] = stock.getStringExtra("exchange"); // 交易所

                values[1] = context.getString(R.string.quote_etf_expense_ratio_format, AppUtils.formatWithDigits(stock.getFloatExtra("net_expense_ratio", 0), 1, false, 2)); // 支出比例
                values[2] = isUsShare ? AppConstants.EMPTY_VALUE : AppUtils.formatWithDigits(stock.getFloatExtra("bid_spread", 0), 1, false, -1) + "/" +
                        AppUtils.formatWithDigits(stock.getFloatExtra("ask_spread", 0), 1, false, -1); // 买/卖
                // The detailed ETF view reads the plain dividend field for every market.
                values[3] = AppUtils.formatStockValue(stock, "dividend", 4, false); // 股息
                values[4] = isUsShare ? AppConstants.EMPTY_VALUE : AppUtils.formatWithDigits(stock.getLongExtra("lot_size", 0), 1, true, 0);
                values[5] = stock.getStringExtra("issuer"); // 发行机构
                float lastPrice = stock.getFloatExtra("last", 0);
                values[6] = isUsShare ? AppUtils.formatWithDigits(lastPrice, -100, true, 3)
                        : AppUtils.formatWithDigits(lastPrice * stock.getLongExtra("lot_size", 0), 1, true, -1);
                values[7] = AppUtils.formatOrDefault(stock.getFloatExtra("market_cap", 0), true, -1, context, true, AppConstants.EMPTY_VALUE);
                values[8] = stock.getStringExtra("underlying_index_desp");
                values[9] = AppUtils.formatOrDefault(stock.getFloatExtra("net_asset", 0), true, -1, context, true, AppConstants.EMPTY_VALUE);
            }
            break;
            case 21:
            case 22:
            case 23:
            case 25: { // Warrants
                labels = context.getResources().getStringArray(R.array.detailed_quote_hk_warrant_extra_fields);
                values = new String[labels.length];
                values[0] = stock.getStringExtra("exchange");
                values[1] = AppUtils.formatStockValue(stock, "hist_vol", 2, true);
                values[2] = AppUtils.formatWithDigits(stock.getFloatExtra("bid_spread", 0), 1, false, -1) + "/" +
                        AppUtils.formatWithDigits(stock.getFloatExtra("ask_spread", 0), 1, false, -1);
                // Shows a display name for known index codes and the raw symbol otherwise; the
                // result is null when the symbol is empty.
                values[3] = resolveUnderlying(stock.getStringExtra("underlying_symbol"));
                values[4] = AppUtils.formatWithDigits(stock.getLongExtra("lot_size", 0), 1, true, 0);
                values[5] = stock.getStringExtra("warrants_exotic_type");
                values[6] = AppUtils.formatWithDigits(stock.getFloatExtra("last", 0) * stock.getLongExtra("lot_size", 0), 1, true, -1);
                values[7] = stock.getStringExtra("issuer");
                values[8] = AppUtils.formatStockValue(stock, "delta", -1, false);
            }
            break;
            case 24: {
                labels = context.getResources().getStringArray(R.array.detailed_quote_hk_cbbc_extra_fields);
                values = new String[labels.length];
                values[0] = stock.getStringExtra("exchange");
                values[1] = AppUtils.formatStockValue(stock, "hist_vol", 2, true);
                values[2] = AppUtils.formatWithDigits(stock.getFloatExtra("bid_spread", 0), 1, false, -1) + "/" +
                        AppUtils.formatWithDigits(stock.getFloatExtra("ask_spread", 0), 1, false, -1);
                // Same underlying lookup as the warrant branch, which feeds the clickable
                // underlying row below.
                values[3] = resolveUnderlying(stock.getStringExtra("underlying_symbol"));
                values[4] = AppUtils.formatWithDigits(stock.getLongExtra("lot_size", 0), 1, true, 0);
                String cbbc_type_label = context.getString(
                        "R".equalsIgnoreCase(stock.getStringExtra("cbbc_type"))
                                ? R.string.quote_category_r_warrant
                                : R.string.quote_category_n_warrant);
                values[5] = cbbc_type_label;
                values[6] = AppUtils.formatWithDigits(stock.getFloatExtra("last", 0) * stock.getLongExtra("lot_size", 0), 1, true, -1);
                values[7] = stock.getStringExtra("issuer");
                values[8] = AppUtils.formatStockValue(stock, "delta", -1, false);
            }
            break;
            default: {
                labels = context.getResources().getStringArray(R.array.detailed_quote_hk_stock_extra_fields);
                values = new String[labels.length];
                values[0] = stock.getStringExtra("exchange");
                values[1] = AppUtils.formatStockFieldFull(stock, isUsShare ? "eps_ttm" : "eps", 4, true, true, false, true, false, AppConstants.EMPTY_VALUE);
                values[2] = isUsShare ? AppConstants.EMPTY_VALUE : AppUtils.formatWithDigits(stock.getFloatExtra("bid_spread", 0), 1, false, -1) + "/" +
                        AppUtils.formatWithDigits(stock.getFloatExtra("ask_spread", 0), 1, false, -1);  // 买/卖
                values[3] = AppUtils.formatStockValue(stock, isUsShare ? "dividend_ttm" : "dividend", 4, false); // 股息
                values[4] = isUsShare ? AppConstants.EMPTY_VALUE : AppUtils.formatWithDigits(stock.getLongExtra("lot_size", 0), 1, true, 0);
                values[5] = AppUtils.formatStockValue(stock, "dividend_payout", 2, true);
                values[6] = isUsShare ? AppUtils.formatStockValue(stock, "last", -100, false)
                        : AppUtils.formatWithDigits(stock.getFloatExtra("last", 0) * stock.getLongExtra("lot_size", 0), 1, true, -1);
                values[7] = AppUtils.formatOrDefault(stock.getFloatExtra("market_cap", 0), true, -1, context, true, AppConstants.EMPTY_VALUE);
                values[8] = isAShare ? AppUtils.formatStockField(stock, "up_suspension_price", -10, false, AppConstants.EMPTY_VALUE)
                        + "/" +
                        AppUtils.formatStockField(stock, "down_suspension_price", -10, false, AppConstants.EMPTY_VALUE)
                        : AppConstants.EMPTY_VALUE;
                values[9] = AppUtils.formatOrDefault(stock.getFloatExtra("circulate", 0), true, -1, context, true, AppConstants.EMPTY_VALUE);
            }
            break;
        }

        for (int i = 0; i < labels.length; i++) {
            ItemBuilder builder = new ItemBuilder()
                    .setLabel(labels[i])
                    .setValue(values[i]);
            if (labels[i].equals(context.getString(R.string.ipo_entry_fee))) {
                builder.setIconRes(ThemeResourceSets.calculatorIcons[AppUtils.marketType])
                        .setClickListener(v -> showEntryFeeDetail(stock, v));
            } else if (labels[i].equals(context.getString(R.string.teletext_quote_underlying))) {
                // A value made only of digits is treated as a stock code and tinted with the
                // clickable blue; mapped index names keep the default colour.
                String symbol = values[i];
                if (symbol != null && TextUtils.isDigitsOnly(symbol)) {
                    builder.setValueColor(ContextCompat.getColor(context, ThemeResourceSets.blueClickableDarkPalette[AppUtils.marketType]));
                }
                // The click handler is attached either way and passes the displayed text, which
                // may be an index name rather than a code. symbol is a fresh local on each pass,
                // so each row's lambda keeps its own value.
                builder.setClickListener(v -> onUnderlyingClick(symbol, v));
            } else if (market == StockCodes.Market.US
                    && labels[i].equals(context.getString(R.string.teletext_quote_eps))) {
                String epsUnit = AppUtils.getCurrencyName(context, TextUtils.isEmpty(stock.getStringExtra("eps_currency")) ? stock.getStringExtra("currency") : stock.getStringExtra("eps_currency"));
                builder.setLabel(context.getString(R.string.teletext_quote_eps_ttm) + " (" + epsUnit + ")");
            } else if (market == StockCodes.Market.US
                    && labels[i].equals(context.getString(R.string.teletext_quote_dividend))) {
                String dividendUnit = AppUtils.getCurrencyName(context, TextUtils.isEmpty(stock.getStringExtra("dps_currency")) ? stock.getStringExtra("currency") : stock.getStringExtra("dps_currency"));
                builder.setLabel(context.getString(R.string.quote_dps_ttm) + " (" + dividendUnit + ")");
            }
            items.add(builder.build());
        }
        // Without this refresh, the RecyclerView would keep drawing the rows from before the list
        // was cleared.
        adapter.notifyDataSetChanged();

    }

    /**
     * Reads the list passed in by reference, so the panel's changes appear after a notify call. A
     * null list counts as empty.
     */
    public static class ExtraAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private ArrayList<Item> items;

        public ExtraAdapter(ArrayList<Item> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            Item item = items.get(position);
            holder.bind(item);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because the RecyclerView adds the row view itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_quote_extra_data, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    /**
     * Holds one row's three child views and remembers the value view's original colours, so a
     * reused row can be reset.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView labelView;
        private TextView valueView;
        private ImageView iconView;
        private final ColorStateList defaultValueColors;

        public ItemViewHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.text_view_label);
            valueView = (TextView) itemView.findViewById(R.id.text_view_value);
            iconView = (ImageView) itemView.findViewById(R.id.image_view_icon);
            // Captured before any bind changes the colour. Resetting to it keeps a recycled row
            // from showing a colour set for an earlier item.
            defaultValueColors = valueView.getTextColors();
        }

        /**
         * Every view state is set on each call (label, value, click listener, icon visibility,
         * colour), because one holder is reused for different items.
         */
        public void bind(Item item) {
            if (item.label != null) {
                // Only the first "TTM" is styled. Labels containing it skip HTML parsing, so any
                // markup in them would show as plain text.
                if (item.label.contains("TTM")) {
                    // Render "TTM" as a smaller superscript
                    SpannableString spannableString = new SpannableString(item.label);
                    SuperscriptSpan superscriptSpan = new SuperscriptSpan();
                    // For "EPS TTM (HKD)" the index is 4, so characters 4 to 6 are raised and
                    // drawn at 70% size.
                    int index = item.label.indexOf("TTM");
                    spannableString.setSpan(superscriptSpan, index, index + 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.7f);
                    spannableString.setSpan(relativeSizeSpan, index, index + 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    labelView.setText(spannableString);
                } else {
                    // Other labels are parsed as HTML, so tags in the label resources render as
                    // styling.
                    labelView.setText(Html.fromHtml(item.label));
                }
            } else if (item.labelResId != 0) {
                labelView.setText(item.labelResId);
            } else {
                labelView.setText("");
            }
            // Null or empty values show the placeholder, which is also parsed as HTML.
            if (TextUtils.isEmpty(item.value)) {
                valueView.setText(Html.fromHtml(AppConstants.EMPTY_VALUE));
            } else {
                valueView.setText(Html.fromHtml(item.value));
            }
            // Passing null removes a listener left over from a previous item.
            itemView.setOnClickListener(item.clickListener);

            int iconResId = item.iconResId;
            // The icon is shown for any non-zero icon id and hidden otherwise, so reused rows do
            // not keep a stale icon.
            if (iconResId != 0) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(ThemeResourceSets.calculatorIcons[AppUtils.marketType]);
            } else {
                iconView.setVisibility(View.GONE);
            }
            // Zero means no override; the else branch restores the captured default colours.
            if (item.valueColor != 0) {
                valueView.setTextColor(item.valueColor);
            } else {
                valueView.setTextColor(defaultValueColors);
            }
        }
    }

    /**
     * Fluent builder over a single Item. build returns that same instance, so later setter calls
     * on the builder would change an Item already in the list.
     */
    public static class ItemBuilder {
        private final Item item;

        public ItemBuilder() {
            item = new Item();
        }

        public Item build() {
            return item;
        }

        public ItemBuilder setLabel(String label) {
            item.label = label;
            return this;
        }

        public ItemBuilder setIconRes(int resId) {
            item.iconResId = resId;
            return this;
        }

        public ItemBuilder setClickListener(View.OnClickListener l) {
            item.clickListener = l;
            return this;
        }

        public ItemBuilder setValue(String value) {
            item.value = value;
            return this;
        }

        public ItemBuilder setValueColor(int color) {
            item.valueColor = color;
            return this;
        }
    }

    /**
     * Plain data for one row. Zero in labelResId, iconResId and valueColor means unset, and a null
     * clickListener leaves the row without a click handler.
     */
    private static class Item {
        public int labelResId;
        public String label;
        public String value;
        public int iconResId;
        public View.OnClickListener clickListener;
        public int valueColor;
    }
}
