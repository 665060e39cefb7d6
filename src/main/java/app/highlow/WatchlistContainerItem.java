/*
 * Renders one stock row of a mixed watchlist in a FlexibleAdapter list and tracks an expansion
 * flag that drives the row's toggle icons. The item holds a Stock, a market code and a
 * PortfolioHeaderItem parent. bindViewHolder casts the adapter to HandlerListAdapter, reads its
 * flags (more/enlarged view, sort, refresh, page state), picks the normal or enlarged ItemViews
 * from ContainerViewHolder, and fills them from the stock's extras. Between binds the item keeps
 * the last price and the pre/post-market percentages so the next bind can flash the difference.
 * Clicks on the change or extra-data area go to handleExpandClick, which updates adapter state and
 * then redraws the row.
 */
package app.highlow;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.android.dm.model.Stock;
import com.valletro.android.network.repo.DateTimeUtils;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.util.FormatUtilsKt;

import app.adapter.HandlerListAdapter;
import app.flexible.ExpandableItem;
import app.flexible.FlexibleItem;
import app.flexible.FlexibleItemBase;
import app.flexible.ParentItem;
import app.theme.ThemeResourceSets;

import controller.ChartController;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import com.google.common.collect.Lists;

import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * A row item that can carry WatchlistMixItem children and is itself a child of a
 * PortfolioHeaderItem. Its identity comes from a random uuid, not from the stock, and its mutable
 * fields (lastPrice, preMarketChange, postMarketChange) persist across binds, so one instance
 * should stay bound to one logical row for the flash comparisons to mean anything.
 */
public class WatchlistContainerItem extends FlexibleItemBase<WatchlistContainerItem.ContainerViewHolder>
        implements ExpandableItem<WatchlistContainerItem.ContainerViewHolder, WatchlistMixItem>, ParentItem<WatchlistContainerItem.ContainerViewHolder, PortfolioHeaderItem> {
    /**
     * Supplied by the adapter through getSourceListener; bindViewHolder wires it to a click on the
     * whole itemView and passes this item, not the clicked view.
     */
    public interface ContainerClickListener {
        void onClick(WatchlistContainerItem item);
    }

    /**
     * Random per-instance key and the only input to hashCode and equals, so two items built for
     * the same stock are still different items to the adapter.
     */
    private String uuid = UUID.randomUUID().toString();
    private Stock stock;
    /**
     * Parent header; for "US" rows bindViewHolder reads its pre/post-market selection, so it must
     * be non-null before such a row is bound.
     */
    private PortfolioHeaderItem session;
    /**
     * Compared with "CN" and "US" to choose the decimals argument and to enable the US-only
     * branches (turnover blanking, NAV formatting, pre/post-market display).
     */
    private String market;
    /**
     * Holds the single mix item passed to the constructor, or stays null when that argument is
     * null.
     */
    private List<WatchlistMixItem> children;
    /**
     * Written by setExpanded and returned by isExpandable; it selects which of toggleOn or
     * toggleOff is visible and whether a click collapses.
     */
    private boolean expanded3;
    /**
     * Price from the previous bind with data; zero until then, and a zero value suppresses the
     * flash on the next bind.
     */
    private float lastPrice;
    /**
     * Previous raw (not colorSign-adjusted) pre-market and post-market percentage changes, kept
     * for the same flash comparison; zero suppresses the flash.
     */
    private float preMarketChange;
    private float postMarketChange;

    public WatchlistContainerItem(Stock stock, String market, PortfolioHeaderItem session, WatchlistMixItem mixItem) {
        this.stock = stock;
        this.market = market;
        this.session = session;
        // Wraps the item in a new mutable one-element list; a null argument leaves children null,
        // and getChild then throws.
        if (mixItem != null) this.children = Lists.newArrayList(mixItem);

    }

    @Override
    public PortfolioHeaderItem getParent() {
        return this.session;
    }

    public String getMarket() {
        return this.market;
    }

    /**
     * Returns the first element of children; throws NullPointerException when the item was
     * constructed with a null mix item.
     */
    public WatchlistMixItem getChild() {
        return this.children.get(0);
    }

    public Stock getStock() {
        return this.stock;
    }

    @Override
    public void setSession(PortfolioHeaderItem session) {
        this.session = session;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    /**
     * Returns the current expansion flag rather than a fixed capability, so calling setExpanded
     * also changes what this method reports and therefore which branch handleExpandClick takes.
     */
    @Override
    public boolean isExpandable() {
        return expanded3;
    }

    /**
     * Returns zero no matter what children holds, so anything counting sub items through this
     * method sees none while getSubItems may return one element.
     */
    @Override
    public int getSubItemCount() {
        return 0;
    }

    @Override
    public List<WatchlistMixItem> getSubItems() {
        return children;
    }

    @Override
    public void setExpanded(boolean expanded) {
        expanded3 = expanded;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_mix_watchlist_container;
    }

    @Override
    public ContainerViewHolder createViewHolder(View containerView, FlexibleAdapter<IFlexible> adapter) {
        return new ContainerViewHolder(containerView, adapter);
    }

    /**
     * Requires the adapter to be a HandlerListAdapter, since the first line casts it. Steps run in
     * order: row click listener, layout choice, name and code, then either a blank-out with early
     * return when the stock has no "desp" extra, or the full data path, and finally the expand
     * click handlers and toggle icons. Because views are recycled, every branch that shows data
     * must also reset what other branches set.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ContainerViewHolder holder, int position, List<Object> payloads) {
        final HandlerListAdapter handlerListAdapter = (HandlerListAdapter) adapter;
        final WatchlistContainerItem.ContainerClickListener expandListener = handlerListAdapter.getSourceListener();

        // decimals starts at -1, becomes -10 when market is "CN" and -100 when it is "US"; it is
        // passed unchanged to the AppUtils formatters for last, change, percent change, range and
        // the high/low fields.
        final boolean isHKS = "CN".equals(this.market);
        final boolean isUSS = "US".equals(this.market);
        int decimals = -1;
        if (isHKS) decimals = -10;
        else if (isUSS) decimals = -100;

        // expand logic
        if (expandListener != null) {
            // When the adapter has no listener nothing is set here, so a listener from an earlier
            // bind of the same recycled itemView stays in place.
            holder.itemView.setOnClickListener(view -> onContainerClick(expandListener, view));
        }
        final boolean showEnlargeView = handlerListAdapter.isMoreEnabled();
        final boolean isOnSort = handlerListAdapter.isSortEnabled();
        // selectView hides the other layout, so everything below writes only into the visible one;
        // the hidden one keeps whatever it last showed until it is selected and rebound.
        final ItemViews views = holder.selectView(showEnlargeView);

        // Set desp and code
        if (!TextUtils.isEmpty(this.stock.getStringExtra("desp_2"))) {
            views.desp.setText(this.stock.getStringExtra("desp_2"));
        } else {
            views.desp.setText(this.stock.getStringExtra("desp"));
        }
        views.code.setText(this.stock.getStringExtra("code"));

        // A stock without a "desp" extra is treated as having no data yet: every value is cleared,
        // the change block turns gray and all badges are hidden. The return skips the end of the
        // method, so the expand handlers on changeLayout and extraDataContainer keep whatever
        // listener an earlier bind set on this view.
        if (!this.stock.hasExtra("desp")) {
            views.last.setText("");
            views.change.setText("");
            views.pctChange.setText("");
            views.range.setText("");
            views.dataField1.setText("");
            views.dataField2.setText("");

            views.changeLayout.setBackgroundResource(ThemeResourceSets.mixWatchlistGrayChangeBgs[AppUtils.marketType]);
            views.changeArrow.setVisibility(View.GONE);

            views.suspenseLayout.setVisibility(View.GONE);

            views.newsCounter.setVisibility(View.GONE);
            views.highLow.setVisibility(View.GONE);
            views.ipoFlag.setVisibility(View.GONE);
            views.bullBear.setVisibility(View.GONE);

            views.noteFlag.setVisibility(View.GONE);
            views.leveragedRatio.setVisibility(View.GONE);
            views.exDateFlag.setVisibility(View.GONE);
            views.delayView.setVisibility(View.GONE);

            // Toggle icons are set here as well because the early return skips the identical lines
            // at the end of the method.
            views.toggleOn.setVisibility(isExpandable() ? View.GONE : View.VISIBLE);
            views.toggleOff.setVisibility(isExpandable() ? View.VISIBLE : View.GONE);
            return;
        } else {
            // Set last
            if (isOnSort && lastPrice != 0) {
                float change = this.stock.getFloatExtra("last", 0) - lastPrice;
                flashChange(views.last, change * AppUtils.colorSign);
            }
            views.last.setText(AppUtils.formatStockField(stock, "last", decimals, false, ""));
            // Stored after the comparison so the next bind compares against this value; it is
            // stored even when sort is off, so turning sort on later compares against the latest
            // price.
            lastPrice = this.stock.getFloatExtra("last", 0);

            // Set change
            final float changeValue = this.stock.getFloatExtra("change", 0);
            // True only when change is NaN, the stock is flagged "is_ipo" and "ipo_offer_price" is
            // present as a number; then both change and percent change show the R.string.nan text
            // instead of a formatted value.
            final boolean showNaN = Float.isNaN(changeValue)
                    && stock.getBooleanExtra("is_ipo", false)
                    && !Float.isNaN(stock.getFloatExtra("ipo_offer_price", Float.NaN));// Is on offer price
            // The two formatter calls differ only in the field name and the eighth argument, false
            // for change and true for percent change.
            views.change.setText(showNaN ? views.change.getContext().getString(R.string.nan) :
                    AppUtils.formatStockFieldFull(stock, "change", decimals, false, true, true, true, false, ""));

            views.pctChange.setText(showNaN ? views.pctChange.getContext().getString(R.string.nan) :
                    AppUtils.formatStockFieldFull(stock, "pct_change", decimals, false, true, true, true, true, ""));

            // Range is hidden only when both low and high are zero, negative or absent (defaulting
            // to 0); example: low 0 and high 5 still shows "0-5" style text.
            boolean hasLowHigh = !(this.stock.getFloatExtra("low", 0) <= 0 && this.stock.getFloatExtra("high", 0) <= 0);
            if (hasLowHigh) {
                views.range.setText(String.format(Locale.US, "%s-%s", AppUtils.formatStockField(stock, "low", decimals, false, ""), AppUtils.formatStockField(stock, "high", decimals, false, "")));
                // PALETTE is indexed by AppUtils.marketType, so marketType must be in 0..3 here or
                // the lookup throws.
                views.range.setTextColor(PALETTE[AppUtils.marketType]);
            } else {
                views.range.setText("");
            }
            // Page state chooses what dataField1 and dataField2 show. With the enlarged view,
            // every listed case except 4 hides changeLayout and shows extraDataContainer; case 4
            // does the reverse. State 2, and any value above 16 or below 0, matches no case, so
            // both fields and the container visibility keep what an earlier bind of this view
            // left.
            switch (handlerListAdapter.getPageState()) {
                case 0:
                    if (showEnlargeView) {
                        views.changeLayout.setVisibility(View.GONE);
                        views.extraDataContainer.setVisibility(View.VISIBLE);
                    }
                    // Volume and turnover are formatted as large numbers with 2 digits; turnover
                    // is left blank for "US" rows.
                    views.dataField1.setText(AppUtils.formatLargeNumber(stock.getLongExtra("volume", 0),false, 2, views.dataField1.getContext()));
                    views.dataField2.setText(isUSS ? "" : AppUtils.formatLargeNumber(stock.getLongExtra("turnover", 0), false, 2, views.dataField2.getContext()));
                    break;
                case 1:
                    if (showEnlargeView) {
                        views.changeLayout.setVisibility(View.GONE);
                        views.extraDataContainer.setVisibility(View.VISIBLE);
                    }
                    // P/E is shown only when strictly positive; zero, negative, missing or NaN
                    // leave the field blank.
                    if (stock.getFloatExtra("pe", 0) > 0) {
                        views.dataField1.setText(AppUtils.formatStockField(stock, "pe", -1, false, ""));
                    } else {
                        views.dataField1.setText("");
                    }
                    // Formatted with 2 digits and the fourth argument true, unlike the price
                    // fields which pass decimals and false.
                    views.dataField2.setText(AppUtils.formatStockField(stock, "tield_ttm", 2, true, ""));
                    break;
                case 3:
                    if (showEnlargeView) {
                        views.changeLayout.setVisibility(View.GONE);
                        views.extraDataContainer.setVisibility(View.VISIBLE);
                    }
                    // Case 3 overwrites range, which was just filled with the low-high text, with
                    // the premium percentage; zero or NaN blanks it. Its color is then reset by
                    // sign, replacing the PALETTE color, with zero and NaN giving the gray set.
                    float premiumValue = stock.getFloatExtra("premium_pct", 0);
                    if (Float.compare(premiumValue, 0) == 0 || Float.isNaN(premiumValue)) {
                        views.range.setText("");
                    } else {
                        views.range.setText(AppUtils.formatStockFieldFull(stock, "premium_pct", 2, true, true, true, true, true, "0.00%"));
                    }
                    setChangeColor(views.range, premiumValue * AppUtils.colorSign);

                    // Both NAV fields are blanked when "etf_nav" is zero or NaN; otherwise
                    // dataField1 gets the value and dataField2 its update date.
                    float etfNavValue = stock.getFloatExtra("etf_nav", 0);
                    // Handle nav
                    if (Float.compare(etfNavValue, 0) == 0 || Float.isNaN(etfNavValue)) {
                        views.dataField1.setText("");
                        views.dataField2.setText("");
                    } else {
                        String etfNavCurrency = stock.getStringExtra("etf_nav_currency");
                        String navValue;
                        // For "US" rows whose "aa_market_id" is 4 the value is formatted from the
                        // string extra "raw:etf_nav" rather than from the float; all other rows
                        // format the float with 2 digits.
                        if (isUSS && stock.getIntExtra("aa_market_id", 0) == 4) {
                            navValue = FormatUtilsKt.formatNumber(stock.getStringExtra("raw:etf_nav"), 1, 3, true);
                        } else  {
                            navValue = AppUtils.formatWithDigits(etfNavValue, 1, false, 2);
                        }
                        // A non-empty currency code is mapped through getCurrencyName and appended
                        // after one space; an empty or missing code leaves the bare number.
                        if (!TextUtils.isEmpty(etfNavCurrency)) {
                            etfNavCurrency = AppUtils.getCurrencyName(views.dataField1.getContext(), etfNavCurrency);
                            navValue = navValue + " " + etfNavCurrency;
                        }
                        views.dataField1.setText(navValue);
                        // "US" rows use a preformatted date string with every hyphen replaced by a
                        // slash; other rows format an epoch value.
                        if (isUSS) {
                            String lastNavUpdateStr = stock.getStringExtra("etf_nav_last_update_str");
                            if (!TextUtils.isEmpty(lastNavUpdateStr)) {
                                views.dataField2.setText(lastNavUpdateStr.replaceAll("-", "/"));
                            } else {
                                views.dataField2.setText("");
                            }
                        } else {
                            // This branch runs only when isUSS is false, so the zone argument
                            // always resolves to the Hong Kong zone; a zero timestamp leaves the
                            // field blank.
                            long lastNavUpdate = stock.getLongExtra("etf_nav_last_update", 0);
                            if (lastNavUpdate != 0) {
                                views.dataField2.setText(DateTimeUtils.formatInZone(lastNavUpdate, "yyyy/MM/dd", isUSS ? DateTimeUtils.newYorkZone() : DateTimeUtils.hongKongZone()));
                            } else {
                                views.dataField2.setText("");
                            }
                        }
                    }
                    break;
                // Case 4 only switches the enlarged view back to the change block and leaves
                // dataField1 and dataField2 unchanged.
                case 4:
                    if (showEnlargeView) {
                        views.changeLayout.setVisibility(View.VISIBLE);
                        views.extraDataContainer.setVisibility(View.GONE);
                    }
                    break;
                case 5:
                    if (showEnlargeView) {
                        views.changeLayout.setVisibility(View.GONE);
                        views.extraDataContainer.setVisibility(View.VISIBLE);
                    }
                    // Cases 5 to 10 pair today's "high" with a longer-period high extra, and cases
                    // 11 to 16 pair "low" with the matching period low; all use the market's
                    // decimals.
                    views.dataField1.setText(AppUtils.formatStockField(stock, "high", decimals, false, ""));
                    views.dataField2.setText(AppUtils.formatStockField(stock, "_1_month_high", decimals, false, ""));
                    break;
                case 6:
                    if (showEnlargeView) {
                        views.changeLayout.setVisibility(View.GONE);
                        views.extraDataContainer.setVisibility(View.VISIBLE);
                    }
                    views.dataField1.setText(AppUtils.formatStockField(stock, "high", decimals, false, ""));
                    views.dataField2.setText(AppUtils.formatStockField(stock, "_3_month_high", decimals, false, ""));
                    break;
                case 7:
                    if (showEnlargeView) {
                        views.changeLayout.setVisibility(View.GONE);
                        views.extraDataContainer.setVisibility(View.VISIBLE);
                    }
                    views.dataField1.setText(AppUtils.formatStockField(stock, "high", decimals, false, ""));
                    views.dataField2.setText(AppUtils.formatStockField(stock, "_6_month_high", decimals, false, ""));
                    break;
                case 8:
                    if (showEnlargeView) {
                        views.changeLayout.setVisibility(View.GONE);
                        views.extraDataContainer.setVisibility(View.VISIBLE);
                    }
                    views.dataField1.setText(AppUtils.formatStockField(stock, "high", decimals, false, ""));
                    views.dataField2.setText(AppUtils.formatStockField(stock, "52_week_high", decimals, false, ""));
                    break;
                case 9:
                    if (showEnlargeView) {
                        views.changeLayout.setVisibility(View.GONE);
                        views.extraDataContainer.setVisibility(View.VISIBLE);
                    }
                    views.dataField1.setText(AppUtils.formatStockField(stock, "high", decimals, false, ""));
                    views.dataField2.setText(AppUtils.formatStockField(stock, "3y_high", decimals, false, ""));
                    break;
                case 10:
                    if (showEnlargeView) {
                        views.changeLayout.setVisibility(View.GONE);
                        views.extraDataContainer.setVisibility(View.VISIBLE);
                    }
                    views.dataField1.setText(AppUtils.formatStockField(stock, "high", decimals, false, ""));
                    views.dataField2.setText(AppUtils.formatStockField(stock, "record_high", decimals, false, ""));
                    break;
                case 11:
                    if (showEnlargeView) {
                        views.changeLayout.setVisibility(View.GONE);
                        views.extraDataContainer.setVisibility(View.VISIBLE);
                    }
                    views.dataField1.setText(AppUtils.formatStockField(stock, "low", decimals, false, ""));
                    views.dataField2.setText(AppUtils.formatStockField(stock, "_1_month_low", decimals, false, ""));
                    break;
                case 12:
                    if (showEnlargeView) {
                        views.changeLayout.setVisibility(View.GONE);
                        views.extraDataContainer.setVisibility(View.VISIBLE);
                    }
                    views.dataField1.setText(AppUtils.formatStockField(stock, "low", decimals, false, ""));
                    views.dataField2.setText(AppUtils.formatStockField(stock, "_3_month_low", decimals, false, ""));
                    break;
                case 13:
                    if (showEnlargeView) {
                        views.changeLayout.setVisibility(View.GONE);
                        views.extraDataContainer.setVisibility(View.VISIBLE);
                    }
                    views.dataField1.setText(AppUtils.formatStockField(stock, "low", decimals, false, ""));
                    views.dataField2.setText(AppUtils.formatStockField(stock, "_6_month_low", decimals, false, ""));
                    break;
                case 14:
                    if (showEnlargeView) {
                        views.changeLayout.setVisibility(View.GONE);
                        views.extraDataContainer.setVisibility(View.VISIBLE);
                    }
                    views.dataField1.setText(AppUtils.formatStockField(stock, "low", decimals, false, ""));
                    views.dataField2.setText(AppUtils.formatStockField(stock, "52_week_low", decimals, false, ""));
                    break;
                case 15:
                    if (showEnlargeView) {
                        views.changeLayout.setVisibility(View.GONE);
                        views.extraDataContainer.setVisibility(View.VISIBLE);
                    }
                    views.dataField1.setText(AppUtils.formatStockField(stock, "low", decimals, false, ""));
                    views.dataField2.setText(AppUtils.formatStockField(stock, "3y_low", decimals, false, ""));
                    break;
                case 16:
                    if (showEnlargeView) {
                        views.changeLayout.setVisibility(View.GONE);
                        views.extraDataContainer.setVisibility(View.VISIBLE);
                    }
                    views.dataField1.setText(AppUtils.formatStockField(stock, "low", decimals, false, ""));
                    views.dataField2.setText(AppUtils.formatStockField(stock, "record_low", decimals, false, ""));
                    break;
            }
            // Last price color follows change times colorSign: positive selects the green set,
            // negative the red set, zero or NaN the gray set.
            setChangeColor(views.last, changeValue * AppUtils.colorSign);
            views.changeArrow.setColorFilter(ThemeResourceSets.watchlistRowBgColors[AppUtils.marketType]);
            views.change.setTextColor(ThemeResourceSets.watchlistRowBgColors[AppUtils.marketType]);
            views.pctChange.setTextColor(ThemeResourceSets.watchlistRowBgColors[AppUtils.marketType]);
            // Set change background
            if (changeValue > 0) {
                views.changeLayout.setBackgroundResource(changeValue * AppUtils.colorSign > 0 ? ThemeResourceSets.mixWatchlistGreenChangeBgs[AppUtils.marketType] : ThemeResourceSets.mixWatchlistRedChangeBgs[AppUtils.marketType]);
                views.changeArrow.setVisibility(View.VISIBLE);
                views.changeArrow.setRotation(0f);
            } else if (changeValue < 0) {
                views.changeLayout.setBackgroundResource(changeValue * AppUtils.colorSign > 0 ? ThemeResourceSets.mixWatchlistGreenChangeBgs[AppUtils.marketType] : ThemeResourceSets.mixWatchlistRedChangeBgs[AppUtils.marketType]);
                views.changeArrow.setVisibility(View.VISIBLE);
                views.changeArrow.setRotation(180f);
            } else {
                views.changeLayout.setBackgroundResource(ThemeResourceSets.mixWatchlistGrayChangeBgs[AppUtils.marketType]);
                views.changeArrow.setVisibility(View.GONE);
            }
            // Handle suspense text
            if (handlerListAdapter.isRefreshEnabled() && stock.getBooleanExtra("suspense", false)) {
                views.suspenseLayout.setVisibility(View.VISIBLE);
                views.suspenseLayout.setBackgroundResource(ThemeResourceSets.mixWatchlistGrayChangeBgs[AppUtils.marketType]);
                views.suspenseText.setTextColor(ThemeResourceSets.watchlistRowBgColors[AppUtils.marketType]);
            } else {
                views.suspenseLayout.setVisibility(View.GONE);
            }
            // Handle news counter
            final int newsCounter = this.stock.getIntExtra("news_counter_en", 0);
            if (newsCounter > 0) {
                views.newsCounter.setVisibility(View.VISIBLE);
                views.newsCounter.setText(newsCounter + "");
            } else {
                views.newsCounter.setVisibility(View.GONE);
            }

            // A non-zero indicator shows the label from getHighLowStringRes; the color set follows
            // indicator times colorSign, e.g. 1 with colorSign 1 picks the green set and -1 picks
            // the red set.
            final int highLowIndicator = this.stock.getIntExtra("high_low_indicator", 0);
            if (highLowIndicator != 0) {
                views.highLow.setVisibility(View.VISIBLE);
                views.highLow.setText(AppUtils.getHighLowStringRes(highLowIndicator));
                if (highLowIndicator * AppUtils.colorSign > 0) {
                    views.highLow.setBackgroundResource(ThemeResourceSets.mixWatchlistHighLowGreenBgs[AppUtils.marketType]);
                    views.highLow.setTextColor(ThemeResourceSets.highLowGreenTextColors[AppUtils.marketType]);
                } else {
                    views.highLow.setBackgroundResource(ThemeResourceSets.mixWatchlistHighLowRedBgs[AppUtils.marketType]);
                    views.highLow.setTextColor(ThemeResourceSets.highLowRedTextColors[AppUtils.marketType]);
                }
            } else {
                views.highLow.setVisibility(View.GONE);
            }

            views.exDateFlag.setVisibility(this.stock.getBooleanExtra("is_ex_date", false) ? View.VISIBLE : View.GONE);
            // The delay badge requires sort to be enabled in addition to the stock's "is_delay"
            // flag.
            views.delayView.setVisibility(handlerListAdapter.isSortEnabled() && this.stock.getBooleanExtra("is_delay", false) ? View.VISIBLE : View.GONE);
            views.ipoFlag.setVisibility(this.stock.getBooleanExtra("is_ipo", false) ? View.VISIBLE : View.GONE);
            views.noteFlag.setVisibility(this.stock.getBooleanExtra("has_note", false) ? View.VISIBLE : View.GONE);
            int leveragedInverseRatio = this.stock.getIntExtra("etfs_l_i_ratio", 0);
            if (leveragedInverseRatio != 0) {
                views.leveragedRatio.setVisibility(View.VISIBLE);
                // Positive ratios get an explicit plus sign and negatives keep the minus from %d,
                // e.g. 2 becomes "+2x" and -3 becomes "-3x"; the color uses accentColors1 when
                // ratio times colorSign is positive, otherwise accentColors2.
                views.leveragedRatio.setText(String.format(Locale.getDefault(), "%1$s%2$dx", leveragedInverseRatio > 0 ? "+" : "", leveragedInverseRatio));
                if (leveragedInverseRatio * AppUtils.colorSign > 0) {
                    views.leveragedRatio.setTextColor(ThemeResourceSets.accentColors1[AppUtils.marketType]);
                } else {
                    views.leveragedRatio.setTextColor(ThemeResourceSets.accentColors2[AppUtils.marketType]);
                }
            } else {
                views.leveragedRatio.setVisibility(View.GONE);
            }


            // Set if in post/pre market
            if ("US".equals(this.market)) {
                if (session.isPostMarketSelected()) {
                    if (showEnlargeView) {
                        views.changeLayout.setVisibility(View.GONE);
                        views.extraDataContainer.setVisibility(View.VISIBLE);
                    }
                    // postMarketChange here is the local colorSign-adjusted value used for the
                    // color; the field of the same name, read through this., holds the previous
                    // raw percentage.
                    float postMarketPct = stock.getFloatExtra("us_post_pct_change", 0);
                    float postMarketChange = postMarketPct * AppUtils.colorSign;
                    String newChange = AppUtils.formatStockFieldFull(stock, "us_post_pct_change", -1, false, false, true, true, true, "");
                    // Flash new change color
                    if (isOnSort && this.postMarketChange != 0) {
                        flashChange(views.dataField2, (postMarketPct - this.postMarketChange) * AppUtils.colorSign);
                    }
                    // Both alphas are derived from the last price times colorSign, not from the
                    // change, and vary with marketType; they dim changeLayout and last outside the
                    // regular session.
                    final float bgAlpha = getBackgroundAlpha(this.stock.getFloatExtra("last", 0) * AppUtils.colorSign);
                    views.changeLayout.setAlpha(bgAlpha);

                    final float lastAlpha = getLastPriceAlpha(this.stock.getFloatExtra("last", 0) * AppUtils.colorSign);
                    views.last.setAlpha(lastAlpha);

                    views.dataField1.setTypeface(null, Typeface.NORMAL);
                    views.dataField1.setText(R.string.us_post_market);
                    views.dataField2.setText(newChange);

                    // Saved after the flash so the next bind compares against this reading.
                    this.postMarketChange = postMarketPct;

                    setChangeColor(views.dataField2, postMarketChange);
                } else if (session.isPreMarketSelected()) {
                    if (showEnlargeView) {
                        views.changeLayout.setVisibility(View.GONE);
                        views.extraDataContainer.setVisibility(View.VISIBLE);
                    }
                    // Mirrors the post-market branch using the "us_pre_pct_change" extra and the
                    // preMarketChange field.
                    float preMarketPct = stock.getFloatExtra("us_pre_pct_change", 0);
                    float preMarketChange = preMarketPct * AppUtils.colorSign;
                    String newChange = AppUtils.formatStockFieldFull(this.stock, "us_pre_pct_change", -1, false, false, true, true, true, "");
                    // Flash new change color
                    if (isOnSort && this.preMarketChange != 0) {
                        flashChange(views.dataField2, (preMarketPct - this.preMarketChange) * AppUtils.colorSign);
                    }
                    final float bgAlpha = getBackgroundAlpha(this.stock.getFloatExtra("last", 0) * AppUtils.colorSign);
                    views.changeLayout.setAlpha(bgAlpha);

                    final float lastAlpha = getLastPriceAlpha(this.stock.getFloatExtra("last", 0) * AppUtils.colorSign);
                    views.last.setAlpha(lastAlpha);

                    views.dataField1.setTypeface(null, Typeface.NORMAL);
                    views.dataField1.setText(R.string.us_pre_market);
                    views.dataField2.setText(newChange);

                    this.preMarketChange = preMarketPct;

                    setChangeColor(views.dataField2, preMarketChange);
                } else {
                    // Regular session: full alpha, bold dataField1 and the chart line colors undo
                    // any pre/post-market styling this recycled view may carry; dataField2's
                    // background is also cleared. In the enlarged view only page state 4 re-shows
                    // the change block here.
                    if (showEnlargeView) {
                        if (handlerListAdapter.getPageState() == 4) {
                            views.changeLayout.setVisibility(View.VISIBLE);
                            views.extraDataContainer.setVisibility(View.GONE);
                        }
                    }
                    views.changeLayout.setAlpha(1.0F);
                    views.last.setAlpha(1.0F);
                    views.range.setAlpha(1.0F);
                    views.dataField1.setTypeface(null, Typeface.BOLD);
                    views.dataField1.setTextColor(ThemeResourceSets.chartLineColors[AppUtils.marketType]);
                    views.dataField2.setTextColor(ThemeResourceSets.chartLineColors[AppUtils.marketType]);
                    views.dataField2.setBackgroundResource(0);
                }
            } else {
                // Rows outside "US" get the same reset as the regular US session.
                if (showEnlargeView) {
                    if (handlerListAdapter.getPageState() == 4) {
                        views.changeLayout.setVisibility(View.VISIBLE);
                        views.extraDataContainer.setVisibility(View.GONE);
                    }
                }
                views.changeLayout.setAlpha(1F);
                views.last.setAlpha(1F);
                views.range.setAlpha(1F);
                views.dataField1.setTypeface(null, Typeface.BOLD);
                views.dataField1.setTextColor(ThemeResourceSets.chartLineColors[AppUtils.marketType]);
                views.dataField2.setTextColor(ThemeResourceSets.chartLineColors[AppUtils.marketType]);
                views.dataField2.setBackgroundResource(0);
            }
        }

        // One handler goes on both areas, so a click on either triggers handleExpandClick; in the
        // enlarged view one of the two may be hidden.
        View.OnClickListener handleExpand = view -> handleExpandClick(handlerListAdapter, view);
        views.extraDataContainer.setOnClickListener(handleExpand);
        views.changeLayout.setOnClickListener(handleExpand);

        views.toggleOn.setVisibility(isExpandable() ? View.GONE : View.VISIBLE);
        views.toggleOff.setVisibility(isExpandable() ? View.VISIBLE : View.GONE);
    }

    /**
     * Ignores the clicked view and hands this item to the listener.
     */
    private void onContainerClick(ContainerClickListener expandListener, View view) {
        expandListener.onClick(this);
    }

    /**
     * The global position is looked up at click time rather than captured at bind, so it stays
     * correct after the list shifts. When expanded it collapses; otherwise it dispatches a chart
     * action carrying ChartController.toChartCode(stock) and toggles selection, without calling
     * expand itself. notifyItemChanged then rebinds the row so the toggle icons reflect the new
     * state.
     */
    private void handleExpandClick(HandlerListAdapter handlerListAdapter, View view) {
        final int index = handlerListAdapter.getGlobalPositionOf(this);
        if (isExpandable()) {
            handlerListAdapter.collapse(index);
        } else {
            handlerListAdapter.dispatchItemAction(this, ChartController.toChartCode(stock));
            handlerListAdapter.toggleSelection(index);
        }
        handlerListAdapter.notifyItemChanged(index);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    /**
     * True only for another WatchlistContainerItem whose uuid hash matches; since the uuid is
     * random per instance, an item rebuilt for the same stock does not equal the old one.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof WatchlistContainerItem) && (this.hashCode() == obj.hashCode());
    }

    /**
     * Callers pass the change already multiplied by AppUtils.colorSign; the sign is handed on to
     * AppUtils.flashBackgroundColor with true.
     */
    private void flashChange(View v, float change) {
        AppUtils.flashBackgroundColor(v, change, true);
    }

    /**
     * Returns a per-marketType alpha, the first value when change is positive; e.g. marketType 2
     * gives 0.75 for a positive value and 0.7 otherwise, and marketTypes outside 1..3 use 0.65 and
     * 0.5.
     */
    private float getLastPriceAlpha(float change) {
        switch (AppUtils.marketType) {
            case 1:
                return change > 0 ? 0.6f : 0.65f;
            case 2:
                return change > 0 ? 0.75f : 0.7f;
            case 3:
                return change > 0 ? 0.65f : 0.7f;
            default:
                return change > 0 ? 0.65F : 0.5F;
        }
    }

    /**
     * For marketType 2 and the default case the result is a constant, independent of the sign of
     * change.
     */
    private float getBackgroundAlpha(float change) {
        switch (AppUtils.marketType) {
            case 1:
                return change > 0 ? 0.62f : 0.58f;
            case 2:
                return 0.65f;
            case 3:
                return change > 0 ? 0.75f : 0.7f;
            default:
                return 0.5F;
        }
    }

    /**
     * Three-way color by sign; zero and NaN both reach the gray set because neither comparison
     * holds for them.
     */
    private void setChangeColor(TextView textView, float changeValue) {
        if (changeValue > 0) {
            textView.setTextColor(ThemeResourceSets.greenPriceTextColors[AppUtils.marketType]);
        } else if (changeValue < 0) {
            textView.setTextColor(ThemeResourceSets.redPriceTextColors[AppUtils.marketType]);
        } else {
            textView.setTextColor(ThemeResourceSets.grayPriceColors[AppUtils.marketType]);
        }
    }

    /**
     * Holds two ItemViews built from the view_normal and view_enlarge children of the same item
     * layout; selectView decides which one is visible and bound.
     */
    public static class ContainerViewHolder extends ExpandableViewHolder {
        private final WatchlistContainerItem.ItemViews normalView;
        private final WatchlistContainerItem.ItemViews enlargeView;

        public ContainerViewHolder(View itemView, FlexibleAdapter adapter) {
            super(itemView, adapter);

            normalView = new ItemViews(itemView.findViewById(R.id.view_normal));
            enlargeView = new ItemViews(itemView.findViewById(R.id.view_enlarge));
        }

        /**
         * After the base expand or collapse runs, sets the adapter's animation delay to 100 for
         * the animations that follow.
         */
        @Override
        protected void expandView(int position) {
            super.expandView(position);
            mAdapter.setAnimationDelay(100);
        }

        @Override
        protected void collapseView(int position) {
            super.collapseView(position);
            mAdapter.setAnimationDelay(100);
        }

        /**
         * Shows exactly one of the two roots and returns its views, e.g. true shows view_enlarge
         * and returns enlargeView.
         */
        public ItemViews selectView(boolean enlarged) {
            normalView.root.setVisibility(enlarged ? View.GONE : View.VISIBLE);
            enlargeView.root.setVisibility(enlarged ? View.VISIBLE : View.GONE);
            return enlarged ? enlargeView : normalView;
        }


    }

    /**
     * Caches the children of one layout root by id so binding avoids repeated lookups. The same
     * ids are looked up under each root and bindViewHolder dereferences every field, so both
     * layouts must contain all of them.
     */
    private static class ItemViews {
        final View root;
        final TextView desp, code, leveragedRatio, bullBear;
        final TextView last;
        final TextView pctChange, change;
        final ImageView changeArrow;
        final View changeLayout;
        final TextView newsCounter;
        final View suspenseLayout;
        final TextView suspenseText;
        final TextView range;
        final TextView dataField1, dataField2;
        final TextView highLow;
        final View ipoFlag;
        final View noteFlag;
        final View exDateFlag;
        final View extraDataContainer;
        final ImageView toggleOn, toggleOff;
        final View delayView;

        public ItemViews(View view) {
            this.root = view;
            desp = root.findViewById(R.id.text_view_desp);
            noteFlag = root.findViewById(R.id.text_view_note_flag);
            exDateFlag = root.findViewById(R.id.text_view_ex_date_flag);
            ipoFlag = root.findViewById(R.id.text_view_ipo_flag);
            delayView = root.findViewById(R.id.text_view_delay);
            last = root.findViewById(R.id.text_view_last);
            code = root.findViewById(R.id.text_view_code);
            highLow = root.findViewById(R.id.text_view_high_low);
            leveragedRatio = root.findViewById(R.id.text_view_leveraged_inverse_ratio);
            bullBear = root.findViewById(R.id.text_view_bull_bear);
            newsCounter = root.findViewById(R.id.text_view_news_counter);
            changeArrow = root.findViewById(R.id.image_view_change_arrow);
            range = root.findViewById(R.id.text_view_range);
            changeLayout = root.findViewById(R.id.layout_change);
            change = root.findViewById(R.id.text_view_change);
            pctChange = root.findViewById(R.id.text_view_pct_change);
            dataField1 = root.findViewById(R.id.text_view_data_field_1);
            dataField2 = root.findViewById(R.id.text_view_data_field_2);
            extraDataContainer = root.findViewById(R.id.layout_extra_data_container);
            suspenseLayout = root.findViewById(R.id.layout_suspense);
            suspenseText = root.findViewById(R.id.text_view_suspense);
            toggleOn = root.findViewById(R.id.image_view_toggle_on);
            toggleOff = root.findViewById(R.id.image_view_toggle_off);
        }
    }

    /**
     * Four colors indexed by AppUtils.marketType for the low-high range text; an index outside
     * 0..3 throws ArrayIndexOutOfBoundsException.
     */
    private final static int[] PALETTE = new int[]{
            Color.parseColor("#78797a"),
            Color.parseColor("#bfbfbf"),
            Color.parseColor("#6a6a6a"),
            Color.parseColor("#c3c3c3"),
    };
}
