/*
 * Feeds a RecyclerView with a fixed two-page indices bar, and both pages live in one inflated
 * layout. Page 0 binds quotes whose code is "110000"/"HSI", "221000", "HSCEI"/"110010" or
 * "000001". Page 1 binds "DJI"/"DJIA", "NDX" and "SPC"/"SPX". Binding chooses which page layout is
 * visible and finds quotes by scanning the whole stock list. The setters only store values, so
 * changes appear at the next bind. Colours come from theme palette arrays indexed by the static
 * AppUtils.marketType. Binding page 1 also hides the external page2 view, and that view's
 * visibility controls the right arrow on every bind.
 */
package app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;

import java.util.ArrayList;

import static app.theme.ThemeResourceSets.indicesBarGrayPalette;
import static app.theme.ThemeResourceSets.indicesBarGreenPalette;
import static app.theme.ThemeResourceSets.indicesBarRedPalette;
import static com.valletro.mwinner.AppUtils.marketType;

public class IndicesBarAdapter extends RecyclerView.Adapter<IndicesBarAdapter.IndicesViewHolder> {

    /**
     * An external view, not part of the item layout. onBindViewHolder reads it without a null
     * check, so setPage2 has to be called before the first bind.
     */
    private View page2;
    private boolean wideMode = false;
    private boolean showFuture = false;
    /**
     * Starts empty, so a bind before setStocks leaves every quote field untouched.
     */
    private ArrayList<Stock> stocks = new ArrayList<>();
    /**
     * Attached to both page layouts in every holder constructor, so it has to be supplied at
     * construction and cannot be swapped later for holders that already exist.
     */
    private OnClickListener clickListener;

    public void setWideMode(boolean b) {
        wideMode = b;
    }

    public void setShowFuture(boolean b) {
        showFuture = b;
    }

    public void setStocks(ArrayList<Stock> stocks) {
        // Keeps the caller's list object itself, so later changes the caller makes to it show up
        // at the next bind.
        this.stocks = stocks;
    }

    public void setPage2(View v) {
        page2 = v;
    }

    public IndicesBarAdapter(OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public IndicesViewHolder onCreateViewHolder(ViewGroup p, int i) {
        // Every position gets the same layout holding both pages, and onBindViewHolder decides
        // which page is shown.
        return new IndicesViewHolder(LayoutInflater.from(p.getContext())
                .inflate(R.layout.view_title_bar_indices,
                        p,
                        false));
    }

    @Override
    public void onBindViewHolder(IndicesViewHolder vh, int i) {
        // The right arrow appears only while page2 is GONE. Binding position 1 sets page2 to GONE,
        // so any bind after that shows the arrow.
        vh.rightArrowLayout.setVisibility((page2.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
        // getItemCount always returns 2, so only positions 0 and 1 reach this switch.
        switch (i) {
            case 0: {
                vh.page1Layout.setVisibility(View.VISIBLE);
                vh.page2Layout.setVisibility(View.GONE);
                // The futures row needs both wide mode and showFuture. Otherwise the bottom
                // "000001" row takes its place.
                if (wideMode && showFuture) {
                    vh.hsifLayout.setVisibility(View.VISIBLE);
                    vh.sseBottomLayout.setVisibility(View.GONE);
                } else {
                    vh.hsifLayout.setVisibility(View.GONE);
                    vh.sseBottomLayout.setVisibility(View.VISIBLE);
                }
                // Each matched code writes to its own views, so list order matters only when a
                // code appears twice; the later entry then wins.
                for (Stock stock : stocks) {
                    // An integer code becomes its decimal text, for example 110000 becomes
                    // "110000". Leading zeros are lost this way, so "000001" can only match a
                    // string-typed code.
                    String symbol = stock.isStockCodeType() ? stock.getStringExtra("code") : stock.getIntExtra("code", 0) + "";
                    // Switching on a null String throws NullPointerException, so a stock without a
                    // string code is skipped.
                    if (symbol == null) {
                        continue;
                    }
                    switch (symbol) {
                        case "110000":
                        case "HSI":
                            vh.bindQuote(wideMode, stock, vh.hsiLast, vh.hsiChange);
                            // A last price of 0 means no quote, so turnover is blanked. Any
                            // exception while reading or formatting also blanks it instead of
                            // failing the bind.
                            try {
                                if (stock.getFloatExtra("last", 0) == 0) {
                                    vh.hsiTurnover.setText("");
                                } else {
                                    vh.hsiTurnover.setText(AppUtils.formatLargeNumber(stock.getLongExtra("turnover", 0), false, 0, vh.itemView.getContext()));
                                }
                            } catch (Exception e) {
                                vh.hsiTurnover.setText("");
                            }
                            break;
                        case "221000":
                            // With futures hidden, the futures views are left as they were.
                            if (!showFuture) {
                                break;
                            }
                            vh.bindQuote(wideMode, stock, vh.hsifLast, vh.hsifChange);
                            float predis = stock.getFloatExtra("pre_dis", 0);
                            // pre_dis is rounded to the nearest integer. For example, 0.4 with
                            // last 0 shows blank gray text, while 0.4 with a nonzero last falls to
                            // the final branch and shows "0".
                            if (Math.round(predis) == 0 && stock.getFloatExtra("last", 0) == 0) {
                                vh.hsifPreDisLabel.setText("");
                                vh.hsifPreDis.setText("");
                                vh.hsifPreDisLabel.setTextColor(vh.itemView.getResources().getColor(indicesBarGrayPalette[marketType]));
                                vh.hsifPreDis.setTextColor(vh.itemView.getResources().getColor(indicesBarGrayPalette[marketType]));

                            } else if (Math.round(predis) > 0) {
                                vh.hsifPreDisLabel.setText(R.string.indices_bar_dis);
                                vh.hsifPreDis.setText(AppUtils.formatDecimal(Math.abs(stock.getFloatExtra("pre_dis", 0)), 0));
                                AppUtils.setColorByChange(vh.itemView.getResources(),
                                        vh.hsifPreDisLabel,
                                        -1f,
                                        indicesBarGreenPalette[marketType],
                                        indicesBarRedPalette[marketType],
                                        indicesBarGrayPalette[marketType]);
                                AppUtils.setColorByChange(vh.itemView.getResources(),
                                        vh.hsifPreDis,
                                        -1f,
                                        indicesBarGreenPalette[marketType],
                                        indicesBarRedPalette[marketType],
                                        indicesBarGrayPalette[marketType]);
                                // Leaving here or through the break below has the same effect.
                                break;
                            } else {
                                vh.hsifPreDisLabel.setText(R.string.indices_bar_pre);
                                vh.hsifPreDis.setText(AppUtils.formatDecimal(Math.abs(stock.getFloatExtra("pre_dis", 0)), 0));
                                AppUtils.setColorByChange(vh.itemView.getResources(),
                                        vh.hsifPreDisLabel,
                                        1f,
                                        indicesBarGreenPalette[marketType],
                                        indicesBarRedPalette[marketType],
                                        indicesBarGrayPalette[marketType]);
                                AppUtils.setColorByChange(vh.itemView.getResources(),
                                        vh.hsifPreDis,
                                        1f,
                                        indicesBarGreenPalette[marketType],
                                        indicesBarRedPalette[marketType],
                                        indicesBarGrayPalette[marketType]);
                            }
                            break;
                        case "HSCEI":
                        case "110010":
                            // findViewById returns null when the inflated layout lacks an id, so
                            // these guards let the row bind without the HSCEI views.
                            if (vh.ceiLast != null) {
                                vh.bindQuote(wideMode, stock, vh.ceiLast, vh.ceiChange);

                                if (vh.ceiTurnover != null) {
                                    if (stock.getFloatExtra("last", 0) == 0) {
                                        vh.ceiTurnover.setText("");
                                    } else {
                                        vh.ceiTurnover.setText(AppUtils.formatLargeNumber(stock.getLongExtra("turnover", 0), false, 0, vh.itemView.getContext()));
                                    }
                                }
                            }

                            if (vh.ceiTurnover != null) {
                                // 46 dp is converted to pixels (92 px at density 2.0). The
                                // turnover view keeps that minimum width only while futures are
                                // hidden; it drops to 0 when the futures row is shown.
                                float hangDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                        46,
                                        vh.ceiTurnover.getContext().getResources().getDisplayMetrics());
                                vh.ceiTurnover.setMinWidth((int) (showFuture ? 0 : hangDp));
                            }
                            break;
                        case "000001":
                            // Same guard as above, for a layout without the bottom "000001" views.
                            if (vh.sseLastBottom != null) {
                                vh.bindQuote(wideMode, stock, vh.sseLastBottom, vh.sseChangeBottom);
                            }

                            break;
                        default:
                            break;
                    }
                }

                break;
            }
            case 1: {
                vh.page1Layout.setVisibility(View.GONE);
                // Hiding page2 here makes the right arrow visible on later binds, because of the
                // check at the top of this method.
                page2.setVisibility(View.GONE);
                vh.page2Layout.setVisibility(View.VISIBLE);
                // Wide mode hides the top block and centres the bottom block with a 32 dp margin.
                // Narrow mode shows the top block, removes centring and uses the 18 dp margin.
                // Both branches set both values, so a recycled holder keeps nothing from its
                // previous mode.
                if (wideMode) {
                    vh.page2Top.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.page2Bottom.getLayoutParams();
                    // -1 is the value RelativeLayout uses for an enabled verb rule such as
                    // CENTER_IN_PARENT.
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    params.leftMargin = vh.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.common_32dp);
                } else {
                    vh.page2Top.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.page2Bottom.getLayoutParams();
                    params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    params.leftMargin = vh.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.hiad_18_dp);
                }
                for (Stock stock : stocks) {
                    // Unlike the page 0 loop, this one tolerates null entries in the list.
                    if (stock == null) {
                        continue;
                    }
                    String symbol = stock.isStockCodeType() ? stock.getStringExtra("code") : stock.getIntExtra("code", 0) + "";
                    if (symbol == null) {
                        continue;
                    }
                    switch (symbol) {
                        case "DJI":
                        case "DJIA":
                            vh.bindQuote(wideMode, stock, vh.djiaLast, vh.djiaChange);
                            break;
                        case "NDX":
                            vh.bindQuote(wideMode, stock, vh.nasdaqLast, vh.nasdaqChange);
                            break;
                        case "SPC":
                        case "SPX":
                            vh.bindQuote(wideMode, stock, vh.sp500Last, vh.sp500Change);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
        }
    }


    @Override
    public int getItemCount() {
        // Fixed at two pages whatever the stock list holds, so pages render even with no stocks.
        return 2;
    }

    /**
     * An inner, non-static class, so its constructor can reach the adapter's clickListener and
     * bindQuote can compare against its own hsifChange field.
     */
    public class IndicesViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout page1Layout;

        TextView hsiLast;
        TextView hsiChange;
        TextView hsiTurnover;

        LinearLayout hsifLayout;
        TextView hsifLast;
        TextView hsifChange;
        TextView hsifPreDisLabel;
        TextView hsifPreDis;

        TextView ceiLast;
        TextView ceiChange;
        TextView ceiTurnover;
        LinearLayout sseBottomLayout;
        TextView sseLastBottom;
        TextView sseChangeBottom;

        ImageView rightArrowImage;
        RelativeLayout rightArrowLayout;

        RelativeLayout page2Layout;
        ImageView leftArrowImage;

        View page2Top;
        View page2Bottom;
        TextView djiaLabel;
        TextView djiaLast;
        TextView djiaChange;
        TextView nasdaqLabel;
        TextView nasdaqLast;
        TextView nasdaqChange;
        TextView sp500Label;
        TextView sp500Last;
        TextView sp500Change;

        TextView closeMarketText;

        /**
         * Looks up every child view once so binds can reuse them. Only the two page layouts get
         * the click listener.
         */
        public IndicesViewHolder(View itemView) {
            super(itemView);
            page1Layout = (RelativeLayout) itemView.findViewById(R.id.indices_bar_layout_page_1);
            rightArrowImage = (ImageView) itemView.findViewById(R.id.image_view_right);
            rightArrowLayout = (RelativeLayout) itemView.findViewById(R.id.layout_arrow_right);
            hsiLast = (TextView) itemView.findViewById(R.id.text_view_indices_hsi_last);
            hsiChange = (TextView) itemView.findViewById(R.id.text_view_indices_hsi_change);
            hsiTurnover = (TextView) itemView.findViewById(R.id.text_view_indices_hsi_turnover);

            hsifLayout = (LinearLayout) itemView.findViewById(R.id.layout_hsif);
            hsifLast = (TextView) itemView.findViewById(R.id.text_view_indices_hsif_last);
            hsifChange = (TextView) itemView.findViewById(R.id.text_view_indices_hsif_change);
            hsifPreDisLabel = (TextView) itemView.findViewById(R.id.text_view_indices_hsif_pre_dis_label);
            hsifPreDis = (TextView) itemView.findViewById(R.id.text_view_indices_hsif_pre_dis);

            ceiLast = (TextView) itemView.findViewById(R.id.text_view_indices_cei_last);
            ceiChange = (TextView) itemView.findViewById(R.id.text_view_indices_cei_change);
            ceiTurnover = (TextView) itemView.findViewById(R.id.text_view_indices_cei_turnover);
            sseBottomLayout = (LinearLayout) itemView.findViewById(R.id.layout_sse_bottom);
            sseLastBottom = (TextView) itemView.findViewById(R.id.text_view_indices_sse_last_bottom);
            sseChangeBottom = (TextView) itemView.findViewById(R.id.text_view_indices_sse_change_bottom);

            page2Layout = (RelativeLayout) itemView.findViewById(R.id.indices_bar_layout_page_2);
            leftArrowImage = (ImageView) itemView.findViewById(R.id.image_view_left);
            page2Top = itemView.findViewById(R.id.layout_page_2_top);
            page2Bottom = itemView.findViewById(R.id.layout_page_2_bottom);
            djiaLabel = (TextView) itemView.findViewById(R.id.text_view_indices_djia);
            djiaLast = (TextView) itemView.findViewById(R.id.text_view_indices_djia_last);
            djiaChange = (TextView) itemView.findViewById(R.id.text_view_indices_djia_change);
            nasdaqLabel = (TextView) itemView.findViewById(R.id.text_view_indices_nas);
            nasdaqLast = (TextView) itemView.findViewById(R.id.text_view_indices_nas_last);
            nasdaqChange = (TextView) itemView.findViewById(R.id.text_view_indices_nas_change);
            sp500Label = (TextView) itemView.findViewById(R.id.text_view_indices_sp500);
            sp500Last = (TextView) itemView.findViewById(R.id.text_view_indices_sp500_last);
            sp500Change = (TextView) itemView.findViewById(R.id.text_view_indices_sp500_change);
            closeMarketText = (TextView) itemView.findViewById(R.id.text_view_close_market);
            page1Layout.setOnClickListener(IndicesBarAdapter.this.clickListener);
            page2Layout.setOnClickListener(IndicesBarAdapter.this.clickListener);

        }

        /**
         * Blanks both views when "last" is missing or 0. Otherwise it shows last truncated to an
         * integer, for example 23456.78 → "23456", and a signed change. Colouring runs in both
         * cases: positive and negative changes go through AppUtils.setColorByChange, and zero goes
         * gray.
         */
        public void bindQuote(boolean wideMode, Stock stock, TextView textViewLast, TextView textViewChange) {
            if (stock.getFloatExtra("last", 0) == 0 || !stock.hasExtra("last")) {
                textViewLast.setText("");
                textViewChange.setText("");
            } else {
                textViewLast.setText(AppUtils.formatDecimal((int) stock.getFloatExtra("last", 0),
                        0));
                float change = stock.getFloatExtra("change", 0);
                // A change strictly between -1 and 1 keeps 2 decimals, for example 0.35. Larger
                // changes are truncated to an integer, so -123.7 shows as -123.
                String changeString = (change > -1 && change < 1) ? AppUtils.formatSigned(change, true, 2) : AppUtils.formatSigned((int) change, true, 0);
                // This is a reference check. The futures change view gets the change alone, and
                // every other row appends the absolute percent change in parentheses.
                textViewChange.setText((
                        textViewChange == hsifChange) ?
                        (changeString) :
                        (changeString + " ("
                                + AppUtils.formatSigned(Math.abs(stock.getFloatExtra("pct_change", 0)), false, 2)
                                + "%)"
                        )
                );
            }
            //Change color
            Context context = textViewLast.getContext();
            // Zero, and NaN too since both comparisons fail, falls to the gray branch.
            if (stock.getFloatExtra("change", 0) > 0) {
                AppUtils.setColorByChange(context.getResources(),
                        textViewLast,
                        stock.getFloatExtra("change", 0),
                        indicesBarGreenPalette[marketType],
                        indicesBarRedPalette[marketType],
                        indicesBarGrayPalette[marketType]);
                AppUtils.setColorByChange(context.getResources(),
                        textViewChange,
                        stock.getFloatExtra("change", 0),
                        indicesBarGreenPalette[marketType],
                        indicesBarRedPalette[marketType],
                        indicesBarGrayPalette[marketType]);
            } else if (stock.getFloatExtra("change", 0) < 0) {
                AppUtils.setColorByChange(context.getResources(),
                        textViewLast,
                        stock.getFloatExtra("change", 0),
                        indicesBarGreenPalette[marketType],
                        indicesBarRedPalette[marketType],
                        indicesBarGrayPalette[marketType]);
                AppUtils.setColorByChange(context.getResources(),
                        textViewChange,
                        stock.getFloatExtra("change", 0),
                        indicesBarGreenPalette[marketType],
                        indicesBarRedPalette[marketType],
                        indicesBarGrayPalette[marketType]);
            } else {
                textViewLast.setTextColor(context.getResources().getColor(indicesBarGrayPalette[marketType]));
                textViewChange.setTextColor(context.getResources().getColor(indicesBarGrayPalette[marketType]));
            }
        }
    }
}
