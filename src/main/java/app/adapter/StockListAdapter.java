/*
 * Binds Stock rows of a quote list to inflated item views and places WebView banner rows at the
 * adapter positions given to setBannerViews. getCount, getItemViewType and getItem all read the
 * same banner map, so banners count as rows and each stock index is shifted past the banners above
 * it. getView fills the shared columns from Stock extras: code, name, last price, change box,
 * range, bid/ask, badges, news count and volume. It then passes the view to bindDataFields, which
 * fills the two data columns chosen by setMode. Every setter only stores a field or map that later
 * binds read, so a change shows when rows are next bound.
 */
package app.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.util.StockCodes;

import app.bubble.NewsArticle;
import app.theme.ThemeResourceSets;
import io.realm.Realm;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Extends ArrayAdapter but inflates its own rows, so the item resource id passed to super is 0 and
 * only the layouts chosen in getView are used.
 */
public class StockListAdapter extends ArrayAdapter<Stock> {
    // fields
    protected final String className = getClass().getCanonicalName();
    /**
     * Resolved once when the adapter is built, from theme arrays indexed by AppUtils.marketType,
     * so a later marketType change does not reach an existing adapter.
     */
    protected final int defaultTextColor = getContext().getResources().getColor(ThemeResourceSets.blackOrangePink[AppUtils.marketType]);
    protected final int neutralColor = getContext().getResources().getColor(ThemeResourceSets.grayPalette[AppUtils.marketType]);
    protected LayoutInflater inflater;
    /**
     * Pixel sizes in effect for binding. The constructor starts them at the normal sizes and
     * setLayout switches them between the normal and large sets.
     */
    protected int primaryTextSizeValue;
    protected int secondaryTextSizeValue;
    protected int nameTextSizeValue;
    /**
     * Chooses which pair of values bindDataFields writes into the two data columns. Values 0 to 12
     * have cases; any other value writes nothing there.
     */
    protected int mode = 0;
    /**
     * Zero or more puts rows in group mode: the code is hidden, precision is 2, change is zeroed
     * when last is 0, and volume is blanked. In normal size, group 2 also hides the data column;
     * -1 means an ordinary stock list.
     */
    protected int groupIndex = -1;
    protected boolean showBidAsk = false;
    protected boolean showWarrantType = false;
    /**
     * Picks the call/put labels instead of the bull/bear labels for the warrant type badge.
     */
    protected boolean warrantCall = false;
    /**
     * Chosen with the layout in setLayout; false selects the large text sizes and makes the mode
     * decide between the change block and the data column.
     */
    protected boolean normalSize = true;
    protected boolean showDelay = false;
    /**
     * When true, price-derived text is replaced with empty strings, while badges such as the news
     * counter still show.
     */
    protected boolean hidePrices = false;
    protected boolean showIcon = false;
    protected IconProvider iconProvider = null;
    protected boolean highlightChanges = false;
    /**
     * Last price seen for each string "code" extra, so highlightChanges can compare it with the
     * price on the next bind.
     */
    protected HashMap<String, Float> previousPrices = new HashMap<>();
    /**
     * Layout inflated for stock rows. It is also written as the row view's id, so a recycled view
     * from another layout can be detected.
     */
    protected int layoutResId;
    /**
     * Maps an adapter position to its banner WebView. Positions count stocks and banners together.
     */
    protected HashMap<Integer, WebView> bannerViews = new HashMap<>();
    /**
     * Extra pixels added to most text sizes. It is recomputed at the start of every getView from
     * the global layout style.
     */
    protected float textSizeOffset = 0f;
    protected int buySellTextSize;

    /**
     * Captured once in the constructor and not re-read in this class; bindDataFields uses it to
     * choose between portrait and landscape placement.
     */
    protected int orientation;

    // size in pixel
    private static int primaryTextSize;
    private static int primaryLargeTextSize;
    private static int secondaryTextSize;
    private static int secondaryLargeTextSize;
    private static int nameLargeTextSize;
    private static int watchListBuySellTextSize;

    /**
     * Uses the search-result row layout unless a subclass passes another.
     */
    public StockListAdapter(Context context, List<Stock> stockList) {
        this(context, stockList, R.layout.lite_list_item_latest_search_stock);
    }

    protected StockListAdapter(Context context, List<Stock> stockList, int layoutResId) {
        super(context, 0, stockList);
        inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;

        primaryTextSize = context.getResources().getDimensionPixelSize(R.dimen.stock_item_primary_text_size);
        secondaryTextSize = context.getResources().getDimensionPixelSize(R.dimen.stock_item_secondary_text_size);

        primaryLargeTextSize = context.getResources().getDimensionPixelSize(R.dimen.stock_item_primary_large_text_size);
        secondaryLargeTextSize = context.getResources().getDimensionPixelSize(R.dimen.stock_item_secondary_large_text_size);
        nameLargeTextSize = context.getResources().getDimensionPixelSize(R.dimen.stock_item_name_large_text_size);

        watchListBuySellTextSize = context.getResources().getDimensionPixelSize(R.dimen.watch_list_buy_sell_btn_text_size);

        // Starts in normal size; the name uses the primary size until setLayout picks the large
        // name size.
        primaryTextSizeValue = primaryTextSize;
        secondaryTextSizeValue = secondaryTextSize;
        nameTextSizeValue = primaryTextSize;
        buySellTextSize = watchListBuySellTextSize;

        orientation = context.getResources().getConfiguration().orientation;
    }

    public void setShowDelay(boolean showDelay) {
        this.showDelay = showDelay;
    }

    public void setHighlightChanges(boolean highlightChanges) {
        this.highlightChanges = highlightChanges;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    @Override
    public int getCount() {
        // Banners are extra rows on top of the stocks, so 10 stocks and 2 banners give 12 rows.
        return super.getCount() + bannerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 for positions that are keys of bannerViews, otherwise 0. This matches
        // getViewTypeCount, so the list recycles banner rows and stock rows separately.
        int type = 0;
        if (bannerViews.size() > 0) {
            Object[] positions = bannerViews.keySet().toArray();
            for (Object obj : positions) {
                if (position == (int) obj) {
                    type = 1;
                    break;
                }
            }
        }
        return type;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // For banner positions getItem returns a new Stock flagged is_banner, which sends this
        // call into the banner branch.
        Stock st = getItem(position);
        if (st.getBooleanExtra("is_banner", false)) {
            if (null != view) {
                // A recycled view with id 1 is an earlier banner row. It is returned unchanged only
                // when it already holds this position's WebView.
                if (view.getId() == 1 && bannerViews.get(position).getParent() == view.findViewById(R.id.layout_banner_container)) {
                    return view;
                }
            }

            // Otherwise a new banner row is inflated and given id 1, the id the check above looks
            // for.
            View bannerView = inflater.inflate(R.layout.list_item_watchlist_banner, parent, false);
            bannerView.setId(1);
            WebView webView = bannerViews.get(position);
            RelativeLayout rlt = bannerView.findViewById(R.id.layout_banner_container);
            // A view can have only one parent, and addView throws if the WebView is still attached
            // to an older row, so it is detached first.
            if (null != webView.getParent()) {
                ((ViewGroup)webView.getParent()).removeView(webView);
            }
            rlt.addView(webView);

            return bannerView;
        }

        // Stock rows carry their layout id. A null view, or one with another id (a banner row, or
        // a layout replaced by setLayout), is inflated anew.
        if (view == null) {
            view = inflater.inflate(layoutResId, parent, false);
            view.setId(layoutResId);
        } else {
            if (view.getId() != layoutResId) {
                // recycled view has another layout, inflate a new one
                view = inflater.inflate(layoutResId, parent, false);
                view.setId(layoutResId);
            }
        }

        // stock image
        if (showIcon) {
            ImageView imageView = view.findViewById(R.id.image_view_icon);
            if (imageView != null && iconProvider != null) {
                imageView.setVisibility(View.VISIBLE);
                // getIcon returns an int, which Glide loads as a resource id.
                com.bumptech.glide.Glide.with(imageView).load(iconProvider.getIcon(st)).into(imageView);
            }
        }

        // Offset per AppUtils.layoutStyle: style 4 gives 7, 3 gives 5, 1 gives -5 and any other
        // style 0.
        textSizeOffset = 0;
        switch (AppUtils.layoutStyle) {
            case 4:
                textSizeOffset = 7;
                break;
            case 3:
                textSizeOffset = 5;
                break;

            case 1:
                textSizeOffset = -5;
                break;
        }

        // On tablets the offset is scaled; for example, style 4 gives 7 × 1.65625 = 11.59375
        // pixels.
        if(getContext().getString(R.string.is_tablet).equals("true")){
            textSizeOffset *= 1.65625f;
        }

        // decide change color
        boolean isCrypto = st.getBooleanExtra("is_crypto", false);
        // get data
        float last = st.getFloatExtra("last", 0f);
        float change = st.getFloatExtra("change", 0f);
        float pctChange = st.getFloatExtra("pct_change", 0f);
        // In group mode a zero last price forces change and percent change to zero, which also
        // selects the gray change box below.
        if (groupIndex >= 0 && last == 0) {
            change = 0;
            pctChange = 0;
        }
        int defaultIds = ThemeResourceSets.watchlistChgBoxGrayIds[AppUtils.marketType];
        // Crypto rows use a fixed theme color for the last price; other rows get getChangeColor's
        // color for the sign of change.
        int textColor = (isCrypto) ? androidx.core.content.ContextCompat.getColor(getContext(), ThemeResourceSets.blackLightBluePink[AppUtils.marketType]) : getChangeColor(change);
        int chgBoxGreen;
        int chgBoxRed;
        int chgBox;
        // colorSign decides which theme ids the two box variables hold; a positive change always
        // takes chgBoxGreen and a negative one chgBoxRed.
        if (AppUtils.colorSign == 1) {
            chgBoxRed = ThemeResourceSets.watchlistChgBoxRedUpIds[AppUtils.marketType];
            chgBoxGreen = ThemeResourceSets.watchlistChgBoxGreenDownIds[AppUtils.marketType];
        } else {
            chgBoxGreen = ThemeResourceSets.watchlistChgBoxGreenUpIds[AppUtils.marketType];
            chgBoxRed = ThemeResourceSets.watchlistChgBoxRedDownIds[AppUtils.marketType];
        }
        // Float.compare orders NaN above 0 and -0.0 below 0, so a NaN change takes chgBoxGreen,
        // -0.0 takes chgBoxRed, and only +0.0 gets the gray box.
        switch (Float.compare(change, 0)) {
            case 1:
                chgBox = chgBoxGreen;
                break;
            case -1:
                chgBox = chgBoxRed;
                break;
            default:
                chgBox = defaultIds;
        }
        // code - Code
        TextView tvCode = (TextView) view.findViewById(R.id.text_view_code);
        String code = null;
        // String codes are shown as they are. Int codes are padded by AppUtils.formatFixed: to 6
        // digits of their absolute value for an SZ exchange or when isInvalidVolume flags the
        // code, otherwise to 5 digits.
        if (st.isStockCodeType()) {
            code = st.getStringExtra("code");
        } else {
            if ((st.getStringExtra("exchange") != null && st.getStringExtra("exchange").contains("SZ")) ||
                    AppUtils.isInvalidVolume(st.getIntExtra("code", 0))) {
                code = AppUtils.formatFixed(Math.abs(st.getIntExtra("code", 0)), 6, false);
            } else {
                code = AppUtils.formatFixed(st.getIntExtra("code", 0), 5, false);
            }
        }
        tvCode.setText(code);
        // The detected market picks the price precision passed to the AppUtils formatters below.
        StockCodes.Market market = StockCodes.detectMarket(code);

        // price precision
        int precision = -1;
        // Group mode uses 2, SZ and SH use -10, US uses -100 and other markets -1; crypto
        // overrides all of these with -10000. The values are only passed on to AppUtils.
        if (groupIndex >= 0) {
            precision = 2;
        } else {
            switch (market) {
                case SZ:
                case SH:
                    precision = -10;
                    break;

                case US:
                    precision = -100;
                    break;

                default:
                    precision = -1;
                    break;
            }
        }
        if (isCrypto) {
            precision = -10000;
        }

        tvCode.setVisibility((groupIndex >= 0) ? View.GONE : View.VISIBLE);
        // Large layout adds the offset. Otherwise the code text is 90% of the secondary size,
        // truncated, with no offset; for example, 30 px becomes 27.
        if (MainActivity.isLargeLayout) {
            tvCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
        } else {
            tvCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (secondaryTextSizeValue * 0.9));
        }

        // description
        String stringField = TextUtils.isEmpty(st.getStringExtra("desp_2")) ? "desp" : "desp_2";
        TextView tvDesp = (TextView) view.findViewById(R.id.text_view_desp);
        tvDesp.setText(st.getStringExtra(stringField));
        tvDesp.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSizeValue + textSizeOffset);

        // last - Last price
        TextView tvLast = (TextView) view.findViewById(R.id.text_view_last);
        String last_str = hidePrices ? "" : AppUtils.formatStockField(st, "last", precision, false, "");
        tvLast.setText(last_str);
        tvLast.setTextColor(textColor);
        tvLast.setTextSize(TypedValue.COMPLEX_UNIT_PX, primaryTextSizeValue + textSizeOffset);

        // The first bind of a code only records its price. Later binds pass Float.compare(new,
        // old) to AppUtils.flashBackground. Any exception is logged so that the rest of the row
        // still binds.
        if (highlightChanges) {
            try {
                String cd = st.getStringExtra("code");
                Float oldPrice = previousPrices.get(cd);
                if (oldPrice != null) {
                    int direction = Float.compare(last, oldPrice);
                    AppUtils.flashBackground(tvLast, direction);
                }

                // Stored after the comparison, so the next bind compares with this price.
                previousPrices.put(cd, last);
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }

        // ex-dt - Ex-Date
        TextView tvExDt = (TextView) view.findViewById(R.id.text_view_ex_date);
        if (tvExDt != null) {
            tvExDt.setVisibility(st.getBooleanExtra("is_ex_date", false) ? View.VISIBLE : View.GONE);
        }

        // mark if there are related notes
        if (!AppUtils.isAShare(st)) {
            // The symbol is the symbol extra if present, then the string code, then the absolute
            // int code padded to 5 digits.
            String symbol = null;
            if (st.hasExtra("symbol")) {
                symbol = st.getStringExtra("symbol");
            } else {
                if (st.isStockCodeType()) {
                    symbol = st.getStringExtra("code");
                } else {
                    symbol = AppUtils.formatFixed(Math.abs(st.getIntExtra("code", 0)), 5, false);
                }
            }

            final boolean noArticles;
            // try-with-resources opens and closes a Realm instance inside each bind, and the query
            // runs on the calling thread for every such row.
            try (Realm realm = Realm.getDefaultInstance()) {
                noArticles = realm.where(NewsArticle.class).equalTo("tags.tag", symbol).or().equalTo("relatedSymbols.tag", symbol).findAll().isEmpty();
            }
            if (noArticles) {
                view.findViewById(R.id.view_search_note_icon).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.view_search_note_icon).setVisibility(View.VISIBLE);
            }
        } else {
            view.findViewById(R.id.view_search_note_icon).setVisibility(View.GONE);
        }

        // ipo Indicator
        TextView tvIPO = (TextView) view.findViewById(R.id.text_view_ipo);
        if (tvIPO != null)
            tvIPO.setVisibility(st.getBooleanExtra("is_ipo",false)?View.VISIBLE:View.GONE);

        // leveraged ratio & inverse ratio
        TextView tvLeverageInverseRatio =
                view.findViewById(R.id.text_view_leveraged_inverse_ratio);
        // A zero ratio hides the label. Ratio 2 shows "+2x" in the leveraged color, and -3 shows
        // "-3x" in the inverse color, the minus coming from %d.
        if (st.getIntExtra("etfs_l_i_ratio", 0) != 0) {
            tvLeverageInverseRatio.setVisibility(View.VISIBLE);
            int ratio = st.getIntExtra("etfs_l_i_ratio", 0);
            tvLeverageInverseRatio.setText(hidePrices ?
                    "" : String.format(Locale.getDefault(), "%1$s%2$dx",
                    (ratio > 0) ? "+" : "", ratio));
            tvLeverageInverseRatio.setTextColor(
                    androidx.core.content.ContextCompat.getColor(
                            getContext(),
                            (ratio > 0) ? ThemeResourceSets.leveragedLabelTextColors[AppUtils.marketType]
                                    : ThemeResourceSets.inverseLabelTextColors[AppUtils.marketType]
                    )
            );
        } else {
            tvLeverageInverseRatio.setVisibility(View.GONE);
        }

        //dif - High Low Indicator
        TextView tvDif = view.findViewById(R.id.text_view_break);
        // Reads market_id when present, else aa_market_id, with 0 as the default.
        int marketId = st.getIntExtra((st.hasExtra("market_id") ? "market_id" : "aa_market_id"), 0);
        int hl = AppUtils.getHighLowIndicator(st);
        // Shown only outside group mode, for a nonzero indicator and one of the listed market ids.
        // hl goes to setText(int), so it is used as a string resource id.
        if (hl != 0 && groupIndex < 0 && (marketId == 0 || marketId == 4 || marketId == 8 || marketId == 5 || marketId == 10 || marketId == 999)) {
            tvDif.setVisibility(View.VISIBLE);
            tvDif.setText(hl);
            // A positive period_high_low marks an upward break; colorSign swaps which of the green
            // and red badge styles stands for up.
            boolean up = st.getIntExtra("period_high_low", 0) > 0;

            if (AppUtils.colorSign == 1) {
                tvDif.setBackgroundResource((up) ? ThemeResourceSets.watchlistBreakGreenIds[AppUtils.marketType]
                        : ThemeResourceSets.watchlistBreakRedIds[AppUtils.marketType]);
                tvDif.setTextColor(view.getResources().getColor((up) ? ThemeResourceSets.whiteGreenColors[AppUtils.marketType] : ThemeResourceSets.whiteRedColors[AppUtils.marketType]));
            } else {
                tvDif.setBackgroundResource((up) ? ThemeResourceSets.watchlistBreakRedIds[AppUtils.marketType]
                        : ThemeResourceSets.watchlistBreakGreenIds[AppUtils.marketType]);
                tvDif.setTextColor(view.getResources().getColor((up) ? ThemeResourceSets.whiteRedColors[AppUtils.marketType] : ThemeResourceSets.whiteGreenColors[AppUtils.marketType]));
            }
        } else {
            tvDif.setVisibility(View.GONE);
        }
        tvDif.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(R.dimen.stock_item_small_text_size) + textSizeOffset);

        // Option type
        TextView tvOptionType = (TextView) view.findViewById(R.id.text_view_warrant_cbbc_type);
        // Needs both showWarrantType and a bull_bear extra. "C" in any case gets the call or bull
        // label, as warrantCall decides; any other value gets put or bear. colorSign swaps the
        // green and red styles.
        if (showWarrantType && st.hasExtra("bull_bear")) {
            if (st.getStringExtra("bull_bear").equalsIgnoreCase("C")) {
                tvOptionType.setText(hidePrices ? "" : getContext().getString(warrantCall ? R.string.related_warrants_call : R.string.related_warrants_bull));
                if (AppUtils.colorSign == 1) {
                    tvOptionType.setBackgroundResource(ThemeResourceSets.watchlistWarrantCbbcGreenIds[AppUtils.marketType]);
                    tvOptionType.setTextColor(view.getResources().getColor(ThemeResourceSets.whiteGreenColors[AppUtils.marketType]));
                } else {
                    tvOptionType.setBackgroundResource(ThemeResourceSets.watchlistWarrantCbbcRedIds[AppUtils.marketType]);
                    tvOptionType.setTextColor(view.getResources().getColor(ThemeResourceSets.whiteRedColors[AppUtils.marketType]));
                }
            } else {
                tvOptionType.setText(hidePrices ? "" : getContext().getString(warrantCall ? R.string.related_warrants_put : R.string.related_warrants_bear));
                if (AppUtils.colorSign == 1) {
                    tvOptionType.setBackgroundResource(ThemeResourceSets.watchlistWarrantCbbcRedIds[AppUtils.marketType]);
                    tvOptionType.setTextColor(view.getResources().getColor(ThemeResourceSets.whiteRedColors[AppUtils.marketType]));
                } else {
                    tvOptionType.setBackgroundResource(ThemeResourceSets.watchlistWarrantCbbcGreenIds[AppUtils.marketType]);
                    tvOptionType.setTextColor(view.getResources().getColor(ThemeResourceSets.whiteGreenColors[AppUtils.marketType]));
                }
            }
            tvOptionType.setVisibility(View.VISIBLE);
        } else
            tvOptionType.setVisibility(View.GONE);
        tvOptionType.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);

        // range low - high
        TextView tvRange = (TextView) view.findViewById(R.id.text_view_range);
        // Reset first because mode 3 in bindDataFields may have made this same view bold when it
        // writes the premium into text_view_range in portrait.
        tvRange.setTextAppearance(getContext(), R.style.textStyleNormal);
        // A range appears only when both high and low are nonzero, written as low-high at the
        // row's precision.
        if (st.getFloatExtra("high", 0) != 0 && st.getFloatExtra("low", 0) != 0) {
            tvRange.setText(hidePrices ? "" : AppUtils.formatStockField(st, "low", precision, false, "")
                    + "-" + AppUtils.formatStockField(st, "high", precision, false, ""));
            tvRange.setTextColor(view.getResources().getColor(ThemeResourceSets.grayDataColors[AppUtils.marketType]));
        } else {
            tvRange.setText("");
        }

        // Outside large layout the range is 80% of the secondary size, truncated, with no offset.
        if (MainActivity.isLargeLayout) {
            tvRange.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
        } else {
            tvRange.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (secondaryTextSizeValue * 0.8));
        }

        // bid x ask
        if (view.findViewById(R.id.layout_bid_ask) != null) {
            // INVISIBLE rather than GONE keeps the row's bid/ask space when hidden; the values are
            // still written.
            view.findViewById(R.id.layout_bid_ask).setVisibility((showBidAsk) ? View.VISIBLE : View.INVISIBLE);

            TextView tvBid = (TextView) view.findViewById(R.id.text_view_bid);
            String sBidExtra = hidePrices ? "" : AppUtils.formatDecimal(st.getFloatExtra("bid", 0f), -1);
            tvBid.setText(sBidExtra);
            tvBid.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);

            TextView tvAsk = (TextView) view.findViewById(R.id.text_view_ask);
            String sAskExtra = hidePrices ? "" : AppUtils.formatDecimal(st.getFloatExtra("ask", 0f), -1);
            tvAsk.setText(sAskExtra);
            tvAsk.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
        }

        // change
        view.findViewById(R.id.image_view_change).setBackgroundResource(hidePrices ? ThemeResourceSets.watchlistChgBoxGrayIds[AppUtils.marketType] : chgBox);
        TextView tvChange = (TextView) view.findViewById(R.id.text_view_change);
        String changeStr;
        // A NaN change shows the nan string; otherwise formatStockFieldFull formats the change
        // extra at the row's precision.
        if (hidePrices) {
            changeStr = "";
        } else if (Float.isNaN(change))
            changeStr = getContext().getString(R.string.nan);
        else
            changeStr = AppUtils.formatStockFieldFull(st, "change", precision, false, true, true, true, false, "");
        tvChange.setText(changeStr);

        float tvChangeTxtSize = secondaryTextSizeValue + textSizeOffset;
        // shrink long change text
        if (tvChange.getText().length() >= 8) {
            tvChangeTxtSize = (int) (tvChangeTxtSize * 0.87);
            tvChange.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvChangeTxtSize);
        } else {
            tvChange.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
        }

        // %change
        TextView tvPctChange = (TextView) view.findViewById(R.id.text_view_pct_change);
        String pcStr;
        // Group rows always use 2 decimals. Other rows show nan for NaN, 2 decimals for crypto,
        // and otherwise the digits AppUtils.getDefaultDigits picks for the value.
        if (groupIndex >= 0) {
            pcStr = (hidePrices) ? "" : AppUtils.formatSigned(pctChange, true, 2) + "%";
        } else {
            if (hidePrices)
                pcStr = "";
            else if (Float.isNaN(pctChange))
                pcStr = getContext().getString(R.string.nan);
            else
                pcStr = AppUtils.formatSigned(pctChange, true, (isCrypto) ? 2 : AppUtils.getDefaultDigits(pctChange)) + "%";
        }
        tvPctChange.setText(pcStr);
        tvPctChange.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);

        // news counter
        TextView tvNewsCounter = (TextView) view.findViewById(R.id.text_view_news_indicator);
        // Hidden when both news counts are 0; otherwise the larger count is shown, so has_news 3
        // and news_counter_tc 5 show "5".
        if (st.getIntExtra("has_news", 0) == 0 && st.getIntExtra("news_counter_tc", 0) == 0) {
            tvNewsCounter.setVisibility(View.GONE);
        } else {
            tvNewsCounter.setVisibility(View.VISIBLE);
            tvNewsCounter.setText("" + Math.max(st.getIntExtra("has_news", 0), st.getIntExtra("news_counter_tc", 0)));
        }
        tvNewsCounter.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(R.dimen.news_indicator_header_text_size) + textSizeOffset);

        st.getIntExtra("news_counter_tc", 0);

        // volume
        TextView tvVolume = (TextView) view.findViewById(R.id.text_view_volume);
        // This volume cell is optional in the layout; group rows keep its space but hide it.
        if (tvVolume != null) {
            String sVolume = hidePrices ? "" : AppUtils.formatLargeNumber(st.getLongExtra("volume", 0), false, 2, getContext());
            tvVolume.setText(sVolume);
            tvVolume.setVisibility((groupIndex >= 0) ? View.INVISIBLE : View.VISIBLE);
            tvVolume.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
        }

        // turnover
        TextView tvTurnover = (TextView) view.findViewById(R.id.text_view_turnover);
        if (tvTurnover != null) {
            long turnover = st.getLongExtra("turnover", 0);
            // Long.MIN_VALUE in turnover is taken as no value and leaves the cell blank even when
            // prices are shown.
            if (turnover == Long.MIN_VALUE) {
                tvTurnover.setText("");
            } else {
                String sTurnover = (hidePrices) ? "" : AppUtils.formatLargeNumber(turnover, false, 2, getContext());
                tvTurnover.setText(sTurnover);
            }
            tvTurnover.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
        }
        // When showDelay is false the delay view is not touched, so it keeps its inflated or
        // recycled state.
        if (showDelay) {
            // delay icon
            View vDelay = view.findViewById(R.id.view_delay);
            if (vDelay != null) {
                if (st.getBooleanExtra("is_delay", false)) {
                    vDelay.setVisibility(View.VISIBLE);
                    vDelay.setBackgroundResource(ThemeResourceSets.delayIcons[AppUtils.marketType]);
                } else {
                    vDelay.setVisibility(View.INVISIBLE);
                    vDelay.setBackgroundResource(0);
                }
            }
        }

        // A failure in the mode columns is logged, and the row bound so far is returned.
        try {
            view = bindDataFields(mode, view, st);
        } catch (Exception ex) {
            AppUtils.logThrowable(getClass().getSimpleName(), ex);
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // One type for stock rows and one for banner rows, matching getItemViewType's 0 and 1.
        return 2;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public Stock getItem(int position) {
        // Banner positions get a new empty Stock marked is_banner on each call, not an element of
        // the list.
        if (getItemViewType(position) == 1) {
            Stock stock = new Stock();
            stock.putExtra("is_banner", true);
            return stock;
        }

        // Stock positions are shifted by the banners shown above them. With banners at positions
        // 0 and 3, position 5 reads stock index 3 and position 2 reads stock index 1.
        int bannersAbove = 0;
        // Counts only banners strictly before the position; a banner at the same position has
        // already returned above.
        for (int bannerPosition : bannerViews.keySet()) {
            if (bannerPosition < position) {
                bannersAbove++;
            }
        }
        return super.getItem(position - bannersAbove);
    }

    /**
     * Positive values get green and negative values red when colorSign is 1, swapped otherwise,
     * and zero gets gray. Double.compare puts NaN above zero, so NaN gets the positive color.
     */
    protected int getChangeColor(double v) {
        int textColor;
        int compare = Double.compare(v, 0);
        if (AppUtils.colorSign == 1)
            switch (compare) {
                case 1:
                    textColor = getContext().getResources().getColor(ThemeResourceSets.greenPalette[AppUtils.marketType]);
                    break;
                case -1:
                    textColor = getContext().getResources().getColor(ThemeResourceSets.redPalette[AppUtils.marketType]);
                    break;
                default:
                    textColor = getContext().getResources().getColor(ThemeResourceSets.grayPalette[AppUtils.marketType]);
            }
        else
            switch (compare) {
                case 1:
                    textColor = getContext().getResources().getColor(ThemeResourceSets.redPalette[AppUtils.marketType]);
                    break;
                case -1:
                    textColor = getContext().getResources().getColor(ThemeResourceSets.greenPalette[AppUtils.marketType]);
                    break;
                default:
                    textColor = getContext().getResources().getColor(ThemeResourceSets.grayPalette[AppUtils.marketType]);
            }
        return textColor;
    }

    /**
     * Read by both getView and bindDataFields, so one call blanks every price column on the next
     * bind.
     */
    public void setHidePrices(boolean b) {
        hidePrices = b;
    }

    /**
     * Takes effect in bindDataFields on the next bind; in large size it also toggles the change
     * block against the data column.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setIconProvider(IconProvider iconProvider) {
        this.iconProvider = iconProvider;
    }

    /**
     * Pass -1 to leave group mode; any value of 0 or more turns on the group rules in both bind
     * methods.
     */
    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public void setShowBidAsk(boolean showBidAsk) {
        this.showBidAsk = showBidAsk;
    }

    public void setWarrantCall(boolean warrantCall) {
        this.warrantCall = warrantCall;
    }

    /**
     * Also makes getView reinflate recycled rows that still carry the old layout id.
     */
    public void setLayout(int layoutResId, boolean normalSize) {
        this.layoutResId = layoutResId;
        this.normalSize = normalSize;
        primaryTextSizeValue = (normalSize) ? primaryTextSize : primaryLargeTextSize;
        secondaryTextSizeValue = (normalSize) ? secondaryTextSize : secondaryLargeTextSize;
        nameTextSizeValue = (normalSize) ? primaryTextSize : nameLargeTextSize;
    }

    public void setShowWarrantType(boolean showWarrantType) {
        this.showWarrantType = showWarrantType;
    }

    /**
     * The map itself is kept, so entries the caller later adds or removes change getCount and item
     * positions directly.
     */
    public void setBannerViews(HashMap<Integer, WebView> bannerViews) {
        this.bannerViews = bannerViews;
    }

    /**
     * Fills text_view_data_field_1 and _2 according to mode and sets the visibility of the change
     * and data-column layouts, returning the view it received.
     */
    protected View bindDataFields(int mode, View view, Stock st) {
        // Any orientation other than landscape at construction puts mode 3's premium into the
        // range cell and the currency beside the NAV.
        boolean showColumn1 = orientation != Configuration.ORIENTATION_LANDSCAPE;
        float premium_mkt = 0;
        String marketCode = st.getStringExtra("code");
        // Without a string code, the int code goes through StockCodes.toFullCode before
        // detection.
        String symbol = marketCode == null ? StockCodes.toFullCode("" + st.getIntExtra("code", 0)) : marketCode;
        // Precision follows getView's market mapping, but here without the crypto override.
        StockCodes.Market market = StockCodes.detectMarket(symbol);
        // price precision
        int precision = -1;
        if (groupIndex >= 0) {
            precision = 2;
        } else {
            switch (market) {
                case SZ:
                case SH:
                    precision = -10;
                    break;

                case US:
                    precision = -100;
                    break;

                default:
                    precision = -1;
                    break;
            }
        }
        TextView tvPremium = (TextView) view.findViewById(R.id.text_view_data_premium);
        // The premium cell starts hidden; only mode 3 shows it.
        if (tvPremium != null) {
            tvPremium.setVisibility(View.GONE);
        }
        View layoutChg = view.findViewById(R.id.layout_change);
        View layoutDataColumn = view.findViewById(R.id.layout_data_column);
        // Normal size: group 2 hides the data column, other groups show it, and non-group rows
        // leave it alone. Large size: mode 0 shows the change block and hides the data column, and
        // other modes do the reverse.
        if (normalSize) {
            if (layoutDataColumn != null && groupIndex >= 0) {
                layoutDataColumn.setVisibility(groupIndex == 2 ? View.GONE : View.VISIBLE);
            }
        } else {
            if (layoutChg != null) {
                view.findViewById(R.id.layout_change).setVisibility((mode == 0) ? View.VISIBLE : View.GONE);
            }
            if (layoutDataColumn != null) {
                layoutDataColumn.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
            }
        }
        // Layouts lacking either data field view skip the mode columns entirely.
        if (!(view.findViewById(R.id.text_view_data_field_1) != null && view.findViewById(R.id.text_view_data_field_2) != null)) {
            return view;
        }
        switch (mode) {
            // Modes 0 and 1 both show volume and turnover; group mode blanks the volume.
            case 0:
            case 1:
                TextView tvVolume = (TextView) view.findViewById(R.id.text_view_data_field_1);
                String volumeText = hidePrices || groupIndex >= 0 ? "" :
                        AppUtils.formatLargeNumber(st.getLongExtra("volume", 0), false, 2, getContext());
                tvVolume.setText(volumeText);
                tvVolume.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
                tvVolume.setTextColor(defaultTextColor);

                TextView tvTurnover = (TextView) view.findViewById(R.id.text_view_data_field_2);
                long turnover = st.getLongExtra("turnover", 0);
                String turnoverText = (turnover == Long.MIN_VALUE || hidePrices) ? "" : AppUtils.formatLargeNumber(turnover, false, 2, getContext());
                tvTurnover.setText(turnoverText);
                tvTurnover.setTextColor(defaultTextColor);
                tvTurnover.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
                break;
            case 2:// PE, yield
                // A negative PE is clamped to 0 before formatting.
                float pe_ratio = Math.max(0, st.getFloatExtra("pe", 0));
                String pe_ratio_str = AppUtils.formatNumberEx(pe_ratio, 2, true, 0, 0, "");
                TextView tvPeRatio = (TextView) view.findViewById(R.id.text_view_data_field_1);
                tvPeRatio.setText(pe_ratio_str);
                tvPeRatio.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
                tvPeRatio.setTextColor(defaultTextColor);

                float yield = st.getFloatExtra("yield", 0);
                String yield_str = AppUtils.formatNumberEx(yield, 2, true, 0, 0, "");
                TextView tvYield = (TextView) view.findViewById(R.id.text_view_data_field_2);
                // A NaN yield shows the nan string and a nonempty formatted yield gets a % suffix;
                // hidden prices or an empty result clear the cell.
                if (Float.isNaN(yield) && !hidePrices)
                    tvYield.setText(R.string.nan);
                else if (yield_str.length() > 0 && !hidePrices)
                    tvYield.setText(yield_str + "%");
                else
                    tvYield.setText("");
                tvYield.setTextColor(defaultTextColor);
                tvYield.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
                break;
            case 3:// premium, NAV
                // The premium goes to text_view_range in portrait and to text_view_data_premium
                // otherwise; a zero premium or hidden prices leave it empty.
                premium_mkt = st.getFloatExtra("premium_pct", 0);
                String premium_mkt_str = AppUtils.formatSigned((double) premium_mkt, true, 2) + "%";
                tvPremium = (TextView) view.findViewById(showColumn1 ? R.id.text_view_range : R.id.text_view_data_premium);
                tvPremium.setVisibility(View.VISIBLE);
                if (premium_mkt == 0 || hidePrices)
                    tvPremium.setText("");
                else {
                    tvPremium.setText(premium_mkt_str);
                    tvPremium.setTextAppearance(getContext(), R.style.textStyleBold);
                    tvPremium.setTextColor(getChangeColor(premium_mkt));
                }

                TextView tvNav = (TextView) view.findViewById(R.id.text_view_data_field_1);
                String nav_ccy = st.getStringExtra("nav_currency");
                if (nav_ccy == null)
                    nav_ccy = "";

                // A zero etf_nav leaves the NAV blank. In portrait the currency follows after a
                // space and a NAV size is used when it is nonempty; landscape appends "/".
                if (st.getFloatExtra("etf_nav", 0) == 0 || hidePrices)
                    tvNav.setText("");
                else {
                    String nav_str = AppUtils.formatDecimal(st.getFloatExtra("etf_nav", 0), -1);
                    tvNav.setText(nav_str + (showColumn1 ? (" " + nav_ccy) : "/"));
                    if (showColumn1 && nav_ccy.length() > 0)
                        tvNav.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getContext().getResources().getDimension(R.dimen.stock_item_nav_text_size));
                    else
                        tvNav.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue);
                    tvNav.setTextColor(defaultTextColor);
                }
                TextView tv2 = (TextView) view.findViewById(R.id.text_view_data_field_2);
                String nav_update = st.getStringExtra("nav_update");
                if (nav_update == null)
                    nav_update = "";
                String navText = "";
                // Portrait shows only nav_update. Landscape prefixes the currency and "@", so
                // currency C with update U gives "C@U", and no currency gives just "U".
                if (!hidePrices)
                    navText = showColumn1 ? nav_update : nav_ccy + (nav_ccy.length() > 0 ? "@" : "") + nav_update;
                tv2.setText(navText);
                tv2.setTextColor(defaultTextColor);
                tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getContext().getResources().getDimension(R.dimen.stock_item_nav_text_size));
                break;
            case 4:// market cap, 10-day change
                // Mode 4: market cap in column 1, and the 10-day change in column 2 with three
                // digits and a color from its sign.
                float ten_day_chg = st.getFloatExtra("10_day_change", 0);
                TextView tvMktCap = (TextView) view.findViewById(R.id.text_view_data_field_1);
                String mktCap = hidePrices ? "" :
                        AppUtils.formatLargeNumber(st.getLongExtra("market_cap", 0), true, 2, getContext());
                tvMktCap.setText(mktCap);
                tvMktCap.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
                tvMktCap.setTextColor(defaultTextColor);

                TextView tv10day = (TextView) view.findViewById(R.id.text_view_data_field_2);
                String ten_day = hidePrices ? "" : AppUtils.formatSigned((double) ten_day_chg, true, 3) + "%";
                tv10day.setText(ten_day);
                tv10day.setTextColor(getChangeColor(ten_day_chg));
                tv10day.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
                break;
            case 5:// 1-month %, 2-month %
                // Mode 5: 1-month and 2-month changes, each colored by its own sign.
                float month1_chg = st.getFloatExtra("1_month_change", 0);
                String month1_chg_str = hidePrices ? "" :
                        AppUtils.formatSigned((double) month1_chg, true, 3) + "%";
                TextView tv1m = (TextView) view.findViewById(R.id.text_view_data_field_1);
                tv1m.setText(month1_chg_str);
                tv1m.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
                tv1m.setTextColor(getChangeColor(month1_chg));

                float month2_chg = st.getFloatExtra("2_month_change", 0);
                String month2_chg_str = hidePrices ? "" :
                        AppUtils.formatSigned((double) month2_chg, true, 3) + "%";
                TextView tv2m = (TextView) view.findViewById(R.id.text_view_data_field_2);
                tv2m.setText(month2_chg_str);
                tv2m.setTextColor(getChangeColor(month2_chg));
                tv2m.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
                break;
            case 6: {// day high, 52-week high
                TextView tvDataField1 = (TextView) view.findViewById(R.id.text_view_data_field_1);
                // Mode 6: day high and 52-week high at the row's precision.
                String day_high = hidePrices ? "" : AppUtils.formatStockField(st, "high", precision, false, "");
                tvDataField1.setText(day_high);
                tvDataField1.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
                tvDataField1.setTextColor(defaultTextColor);

                TextView tvDataField2 = (TextView) view.findViewById(R.id.text_view_data_field_2);
                String w52_high = hidePrices ? "" : AppUtils.formatStockField(st, "52_week_high", precision, false, "");
                tvDataField2.setText(w52_high);
                tvDataField2.setTextColor(defaultTextColor);
                tvDataField2.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
                break;
            }
            case 7: {// day high, distance from 52-week high %
                float day_high = st.getFloatExtra("high", 0);
                TextView tvDataField1 = (TextView) view.findViewById(R.id.text_view_data_field_1);
                String dhtxt = hidePrices ? "" : AppUtils.formatStockField(st, "high", precision, false, "");
                tvDataField1.setText(dhtxt);
                tvDataField1.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
                tvDataField1.setTextColor(defaultTextColor);

                float w52_high = st.getFloatExtra("52_week_high", 0);
                // For example, a high of 95 and a 52-week high of 100 give -5; the text is blank
                // when the 52-week high is 0.
                float diff_pct = (day_high - w52_high) / w52_high * 100;
                String ddhtxt = hidePrices || w52_high == 0 ? "" : AppUtils.formatSigned((double) diff_pct, true, 3) + "%";
                TextView tvDataField2 = (TextView) view.findViewById(R.id.text_view_data_field_2);
                tvDataField2.setText(ddhtxt);
                tvDataField2.setTextColor(defaultTextColor);
                tvDataField2.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
                break;
            }

            case 8:// day low, 52-week low
                TextView tvDataField = (TextView) view.findViewById(R.id.text_view_data_field_1);
                // Mode 8: day low and 52-week low at the row's precision.
                String dltxt = hidePrices ? "" : AppUtils.formatStockField(st, "low", precision, false, "");
                tvDataField.setText(dltxt);
                tvDataField.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
                tvDataField.setTextColor(defaultTextColor);

                tvDataField = (TextView) view.findViewById(R.id.text_view_data_field_2);
                String w52_low = hidePrices ? "" : AppUtils.formatStockField(st, "52_week_low", precision, false, "");
                tvDataField.setText(w52_low);
                tvDataField.setTextColor(defaultTextColor);
                tvDataField.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
                break;

            case 9:// day low, distance from 52-week low %
                float day_low_ = st.getFloatExtra("low", 0);
                TextView tvDataField_ = (TextView) view.findViewById(R.id.text_view_data_field_1);
                String dltxt_ = hidePrices ? "" : AppUtils.formatStockField(st, "low", precision, false, "");
                tvDataField_.setText(dltxt_);
                tvDataField_.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
                tvDataField_.setTextColor(defaultTextColor);

                float w52_low_ = st.getFloatExtra("52_week_low", 0);
                // For example, a low of 110 and a 52-week low of 100 give +10; the text is blank
                // when the 52-week low is 0.
                float diff_pct_ = (day_low_ - w52_low_) / w52_low_ * 100;
                TextView tvDataField_2 = (TextView) view.findViewById(R.id.text_view_data_field_2);
                String ddltxt = hidePrices || w52_low_ == 0 ? "" : AppUtils.formatSigned((double) diff_pct_, true, 3) + "%";
                tvDataField_2.setText(ddltxt);
                tvDataField_2.setTextColor(defaultTextColor);
                tvDataField_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
                break;

            case 10:// volume only
                TextView tvVolume_50k_mkt = (TextView) view.findViewById(R.id.text_view_data_field_1);
                String volumeText_50k_mkt = hidePrices || groupIndex >= 0 ? "" :
                        AppUtils.formatLargeNumber(st.getLongExtra("volume", 0), false, 2, getContext());
                tvVolume_50k_mkt.setText(volumeText_50k_mkt);
                tvVolume_50k_mkt.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
                tvVolume_50k_mkt.setTextColor(defaultTextColor);

                TextView tvTunrover_50k_mkt = (TextView) view.findViewById(R.id.text_view_data_field_2);
                // Column 2 is cleared so a recycled row shows no earlier value there.
                tvTunrover_50k_mkt.setText("");
                break;

            case 11:
                premium_mkt = st.getFloatExtra("premium_pct", 0);
                TextView tvVolume_premium = (TextView) view.findViewById(R.id.text_view_data_field_1);
                String volumeText_premium = hidePrices || groupIndex >= 0 ? "" :
                        AppUtils.formatLargeNumber(st.getLongExtra("volume", 0), false, 2, getContext());
                tvVolume_premium.setText(volumeText_premium);
                tvVolume_premium.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
                tvVolume_premium.setTextColor(defaultTextColor);

                TextView tv_premium = (TextView) view.findViewById(R.id.text_view_data_field_2);
                // Column 2 shows premium_pct with three digits and no % sign; a zero premium or
                // hidden prices leave it blank.
                if (premium_mkt == 0 || hidePrices)
                    tv_premium.setText("");
                else {
                    tv_premium.setText(AppUtils.formatSigned(premium_mkt, false, 3));
                    tv_premium.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
                    tv_premium.setTextColor(defaultTextColor);
                }
                break;

            case 12:
                premium_mkt = st.getFloatExtra("premium_pct", 0);
                float premium_val = st.getFloatExtra("premium", 0);
                TextView tv_premium_val = (TextView) view.findViewById(R.id.text_view_data_field_1);
                tv_premium_val.setText(hidePrices || groupIndex >= 0 ? "" : AppUtils.formatSigned(premium_val, false, 3));
                tv_premium_val.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
                tv_premium_val.setTextColor(defaultTextColor);

                TextView tv_premium_ = (TextView) view.findViewById(R.id.text_view_data_field_2);
                // Column 1 shows the signed premium value, blank in group mode. Column 2 shows
                // premium_pct with %, blank when the premium value is zero.
                if (premium_val == 0 || hidePrices)
                    tv_premium_.setText("");
                else {
                    tv_premium_.setText(AppUtils.formatSigned(premium_mkt, false, 3) + "%");
                    tv_premium_.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSizeValue + textSizeOffset);
                    tv_premium_.setTextColor(defaultTextColor);
                }
                break;

            default:
                // Unknown modes write no fields and only hide the large layout's data column.
                if (!normalSize && layoutDataColumn != null) {
                    layoutDataColumn.setVisibility(View.GONE);
                }
        }
        return view;
    }

    /**
     * Supplies each row's icon resource when showIcon is set; no icon is loaded while no provider
     * is set.
     */
    public interface IconProvider {
        int getIcon(Stock myStock);
    }
}
