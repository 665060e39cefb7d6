/*
 * Extends LiteStockAdapter's row binding with open and previous-close prices, an optional intraday
 * line chart, and a per-column data area whose labels and values depend on the data column and the
 * screen orientation. getView lets the superclass inflate and bind the base row, then fills the
 * extra views. Charts are drawn only when a ChartController is set and the row is expanded or the
 * device is in landscape. Chart data is looked up by symbol when the item has one, otherwise by
 * numeric code, and a missing entry triggers a controller query instead of a chart.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.controller.ChartController;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.ValleTroSmallLineChart;

/**
 * <h1>StockAdapter</h1>
 * <p/>
 * <p/>
 * StockAdapter
 * </p>
 */
public class StockAdapter extends LiteStockAdapter {
    /**
     * Attached to each newly inflated chart container in getView; it is not reattached to recycled
     * rows.
     */
    private View.OnClickListener mOnClickListener;

    private ChartController mChartController;
    /**
     * Controls whether the expand/collapse toggle is enabled and its hole view shown; it defaults
     * to true.
     */
    private boolean bExpandabled = true;

    /**
     * Instantiates a new stock adapter.
     *
     * @param context         the context
     * @param listItem        the list item
     * @param chartController the chart controller
     * @param itemResourceId  the item layout resource id
     * @param onClickListener the chart click listener
     */
    protected StockAdapter(Context context, List<Stock> listItem, ChartController chartController, int itemResourceId, View.OnClickListener onClickListener) {
        // Subclasses use this constructor to supply their own row layout. The chart controller may
        // be null, which turns off chart drawing in getView.
        super(context, listItem, itemResourceId);
        mChartController = chartController;
        mOnClickListener = onClickListener;
    }

    public StockAdapter(Context context, List<Stock> listItem, ChartController chartController,
                        View.OnClickListener onClickListener) {
        // Public callers always get the expandable latest-search row layout.
        this(context, listItem, chartController, R.layout.list_expandable_item_latest_search_stock, onClickListener);
    }

    /*
     * (non Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This is checked before calling super because super.getView may inflate a new view, after
        // which convertView no longer shows whether the row is fresh. The chart listener is set
        // only on fresh rows, since recycled ones already carry it.
        boolean isViewNull = convertView == null;

        View view = super.getView(position, convertView, parent);

        if (isViewNull) {
            View chart = view.findViewById(R.id.layout_chart);

            if (chart != null) {
                chart.setOnClickListener(mOnClickListener);
            }
        }

        Stock stock = getItem(position);
        // Open
        TextView tvOpen = (TextView) view.findViewById(R.id.text_view_open);
        // For an index (bIsIndex) the prices are formatted with 2 as the fourth argument, for a
        // stock with -1. A missing open or prev_close extra formats 0.
        tvOpen.setText(Util.format(stock.getFloatExtra("open", 0), 1, true, bIsIndex ? 2 : -1, true, 0.0, 0.0, ""));
        // Previous Close
        TextView tvPrevClose = (TextView) view.findViewById(R.id.text_view_prev_close);
        tvPrevClose.setText(Util.format(stock.getFloatExtra("prev_close", 0), 1, true, bIsIndex ? 2 : -1));

        TextView tvLabelVolume = (TextView) view.findViewById(R.id.text_view_label_volume);

        if (tvLabelVolume != null) {
            // INVISIBLE rather than GONE keeps the volume label's space, so the rest of the row
            // doesn't shift between index rows and stock rows.
            tvLabelVolume.setVisibility(bIsIndex ? View.INVISIBLE : View.VISIBLE);
        }

        ViewGroup chart = (ViewGroup) view.findViewById(R.id.layout_chart);
        // The default chart key is the numeric code formatted with width 5; a symbol extra, when
        // present, replaces it.
        String chartCode = Util.format(stock.getIntExtra("code", 0), 5, false);

        if (stock.hasExtra("symbol")) {
            chartCode = stock.getStringExtra("symbol");
        }

        // The key is stored under the container's own id as the tag key, so the click listener can
        // read which instrument the tapped chart belongs to.
        chart.setTag(chart.getId(), chartCode);
        // Clearing is needed on every call. Otherwise a recycled row would keep the previous
        // item's chart, and a row with no cached chart data is meant to stay empty.
        chart.removeAllViews();

        if (mChartController != null) {
            // item_expand defaults to false, so a stock never marked as expanded shows a chart
            // only in landscape.
            boolean bIsExpand = stock.getBooleanExtra("item_expand", false);
            int orientation = getContext().getResources().getConfiguration().orientation;

            // Charts are shown for expanded rows, or for all rows in landscape
            if (bIsExpand || orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (stock.hasExtra("symbol")) {
                    String stockSymbol = stock.getStringExtra("symbol");

                    // When the controller has no data yet, the symbol is queried and nothing is
                    // drawn. The chart appears only on a later getView that finds the data.
                    if (mChartController.hasChartInfo(stockSymbol)) {
                        ValleTroSmallLineChart lineChart = new ValleTroSmallLineChart(getContext(),
                                mChartController.getChartInfo(stockSymbol));
                        // The item's prev_close, 0 when absent, is handed to the chart as its
                        // previous close.
                        lineChart.setPreClose(stock.getFloatExtra("prev_close", 0));
                        chart.addView(lineChart.genGraphicalView(getContext()));
                    } else {
                        ArrayList<String> symbolList = new ArrayList<String>();
                        symbolList.add(stock.getStringExtra("symbol"));
                        mChartController.query(symbolList);
                    }
                } else {
                    // Items without a symbol fall back to the numeric code, 0 when absent, for
                    // both the lookup and the query.
                    int stockCode = stock.getIntExtra("code", 0);

                    if (mChartController.hasChartInfo(stockCode)) {
                        ValleTroSmallLineChart lineChart = new ValleTroSmallLineChart(getContext(),
                                mChartController.getChartInfo(stockCode));
                        chart.addView(lineChart.genGraphicalView(getContext()));
                    } else {
                        mChartController.query(Integer.valueOf(stock.getIntExtra("code", 0)));
                    }
                }
            }
        }

        View layoutExpand = view.findViewById(R.id.layout_expand_collapse);

        if (layoutExpand != null) {
            // A disabled toggle stops responding to taps. The hole is made INVISIBLE rather than
            // GONE, so the row layout keeps its space.
            layoutExpand.setEnabled(bExpandabled);
            View layoutHole = view.findViewById(R.id.layout_hole_for_expand);

            if (layoutHole != null) {
                layoutHole.setVisibility(bExpandabled ? View.VISIBLE : View.INVISIBLE);
            }
        }

        return view;
    }

    /*
     * (non Javadoc)
     * @see com.valletro.mwinner.adapter.LiteStockAdapter#updateDataColume(int, android.view.View,
     * com.valletro.android.dm.model.Stock)
     */
    @Override
    protected View updateDataColume(int dataColumn, View convertView, Stock stock) {
        // The superclass binds the column first; the switch then overrides or adds to what it set,
        // depending on the orientation.
        super.updateDataColume(dataColumn, convertView, stock);

        boolean isPortrait = getContext().getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_PORTRAIT;

        switch (dataColumn) {

            // Column 0 keeps the superclass binding unchanged.
            case 0:
                // Nothing to do currently
                break;

            case 1:

                // Portrait column 1 shows volume and turnover, both longs defaulting to 0, in
                // black at the secondary text size, set in pixels from the dimension resource.
                if (isPortrait) {
                    TextView tvField1_1 = (TextView) convertView.findViewById(R.id.text_view_data_field_1);
                    tvField1_1.setText(Util.format(stock.getLongExtra("volume", 0), false, 2,
                            getContext()));
                    tvField1_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext()
                            .getResources().getDimension(R.dimen.stock_item_secondary_text_size));
                    tvField1_1.setTextColor(TEXT_COLOR_BLACK);

                    TextView tvField1_2 = (TextView) convertView.findViewById(R.id.text_view_data_field_2);
                    tvField1_2.setText(Util.format(stock.getLongExtra("turnover", 0), false, 2,
                            getContext()));

                    tvField1_2.setTextColor(TEXT_COLOR_BLACK);
                    tvField1_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext()
                            .getResources().getDimension(R.dimen.stock_item_secondary_text_size));
                } else {
                    // Landscape column 1 hides the data area and blanks its four text views, so no
                    // stale text remains on a recycled row.
                    convertView.findViewById(R.id.layout_data_column).setVisibility(View.GONE);
                    ((TextView) convertView.findViewById(R.id.text_view_data_field_label_1)).setText("");
                    ((TextView) convertView.findViewById(R.id.text_view_data_field_label_2)).setText("");
                    ((TextView) convertView.findViewById(R.id.text_view_data_field_1)).setText("");
                    ((TextView) convertView.findViewById(R.id.text_view_data_field_2)).setText("");
                }

                break;
            case 2:

                TextView tvPe = (TextView) convertView.findViewById(R.id.text_view_data_field_label_1);

                // Label views are null-checked only in this case; the other cases assume the
                // layout contains them.
                if (tvPe != null) {
                    tvPe.setText(R.string.watchlist_pe);
                }

                TextView tvYiel = (TextView) convertView.findViewById(R.id.text_view_data_field_label_2);

                if (tvYiel != null) {
                    tvYiel.setText(R.string.watchlist_yield);
                }

                break;

            case 3:

                // Columns 3 to 9 set labels only in landscape; in portrait the superclass labels
                // are left as they are. Column 3 blanks its second label.
                if (!isPortrait) {
                    ((TextView) convertView.findViewById(R.id.text_view_data_field_label_1)).setText(R.string.watchlist_nav_premium);
                    ((TextView) convertView.findViewById(R.id.text_view_data_field_label_2)).setText("");
                }

                break;

            case 4:

                if (!isPortrait) {
                    ((TextView) convertView.findViewById(R.id.text_view_data_field_label_1)).setText(R.string.watchlist_mark_cap);
                    ((TextView) convertView.findViewById(R.id.text_view_data_field_label_2)).setText(R.string.watchlist_10_day_chg);
                }

                break;
            case 5:

                if (!isPortrait) {
                    ((TextView) convertView.findViewById(R.id.text_view_data_field_label_1)).setText(R.string.watchlist_1_mon_chg);
                    ((TextView) convertView.findViewById(R.id.text_view_data_field_label_2)).setText(R.string.watchlist_2_mon_chg);
                }

                break;
            case 6:

                // Columns 6 and 7 share the first label, as do columns 8 and 9; only the second
                // label differs.
                if (!isPortrait) {
                    ((TextView) convertView.findViewById(R.id.text_view_data_field_label_1)).setText(R.string.watchlist_today_hi);
                    ((TextView) convertView.findViewById(R.id.text_view_data_field_label_2)).setText(R.string.watchlist_52w_hi);
                }

                break;
            case 7:

                if (!isPortrait) {
                    ((TextView) convertView.findViewById(R.id.text_view_data_field_label_1)).setText(R.string.watchlist_today_hi);
                    ((TextView) convertView.findViewById(R.id.text_view_data_field_label_2)).setText(R.string.watchlist_pct_52w_today_hi);
                }

                break;
            case 8:

                if (!isPortrait) {
                    ((TextView) convertView.findViewById(R.id.text_view_data_field_label_1)).setText(R.string.watchlist_today_lo);
                    ((TextView) convertView.findViewById(R.id.text_view_data_field_label_2)).setText(R.string.watchlist_52w_lo);
                }

                break;
            case 9:

                if (!isPortrait) {
                    ((TextView) convertView.findViewById(R.id.text_view_data_field_label_1)).setText(R.string.watchlist_today_lo);
                    ((TextView) convertView.findViewById(R.id.text_view_data_field_label_2)).setText(R.string.watchlist_pct_52w_today_lo);
                }

                break;

            default:
                // Any column outside 0 to 9 hides the data area.
                convertView.findViewById(R.id.layout_data_column).setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * This takes effect on the next getView of each row; the adapter does not call
     * notifyDataSetChanged itself.
     */
    public void setExpandabled(boolean expandabled) {
        bExpandabled = expandabled;
    }

    /**
     * Passing null turns off chart drawing and querying in later getView calls.
     */
    public void setChartController(ChartController chartController) {
        mChartController = chartController;
    }
}
