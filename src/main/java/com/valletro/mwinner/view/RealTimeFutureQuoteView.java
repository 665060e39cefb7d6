/*
 * Shows a live futures quote: a price timeline chart plus text fields for price, change, day and
 * month ranges, open interest and the top bid and ask with their queues. Each tick goes to
 * setFutureIndex, which formats every field from one StockData, rewrites a view's text only when
 * it differs, and flashes the price, bid, ask and queue rows that moved. The tick is then kept in
 * currentData as the baseline for the next one. updateChart pulls chart info from the
 * ChartController given to setQuoteProvider and either rebuilds the chart or only refreshes it.
 * The expand button swaps the bid/ask queue panel with the open-interest panel and forces a chart
 * rebuild. setFixDP, setTimelineLabels and the showInfo flag reach the chart only when it is next
 * rebuilt.
 */
package com.valletro.mwinner.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import chart.timeline.PriceTimelineChart;

import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.struc.idata2.StockChartInfo;

import app.chart.StockData;

import controller.ChartController;

import org.achartengine.GraphicalView;

public class RealTimeFutureQuoteView extends LinearLayout {

    private final String canonicalName;

    /**
     * Source of chart info, looked up by quoteKey; null until setQuoteProvider, and updateChart
     * does nothing while it is null.
     */
    private ChartController quoteProvider;
    private String quoteKey;
    private OnClickListener expandListener;
    /**
     * Previous tick passed to setFutureIndex; null until the first one, which makes isChanged
     * report every field as changed and suppresses all flashes.
     */
    private StockData currentData;

    private PriceTimelineChart futureChart;
    // The chart info futureChart was built on; a reconnect brings a new one and clears the old.
    private StockChartInfo futureChartInfo;

    private FrameLayout chartLayout;
    private TextView naView;

    private TextView monthView;
    private TextView lastView;
    private TextView qtyView;
    private TextView changeView;
    private ImageView arrowImage;
    private TextView changePctView;
    private TextView premiumView;
    private TextView dayHighView;
    private TextView dayLowView;
    private TextView openView;
    private TextView preCloseView;
    private TextView volumeView;

    private TextView bidPriceQtyView;
    private TextView askPriceQtyView;
    private View bidAskQueueLayout;
    private BidQueueView bidQueueView;
    private AskQueueView askQueueView;
    private View expandButton;

    private TextView monthHighView;
    private TextView monthLowView;
    private TextView goiView;
    private TextView goiChangeView;
    private TextView noiView;
    private TextView noiChangeView;
    private View oiLayout;

    private View askFlashRed;
    private View askFlashGreen;
    private View bidFlashRed;
    private View bidFlashGreen;
    private View lastFlashRed;
    private View lastFlashGreen;

    /**
     * Passed to the chart only when it is rebuilt, so it must be set before the updateChart call
     * that builds it.
     */
    private String[] timelineLabels;

    /**
     * Stored as a tag on chartLayout at the end of each setFutureIndex.
     */
    private String techChartId;

    /**
     * When false, showFlash and hideFlash do nothing and no queue row is flashed.
     */
    private boolean isDataFlash;

    /**
     * When false, updateChart returns at once and the N/A text is shown instead.
     */
    private boolean hasChart;

    /**
     * Passed to PriceTimelineChart when it is built; it also decides whether the two info buttons
     * are visible.
     */
    private boolean showInfo;

    /**
     * Top bid price from the previous tick, compared with the new one to choose the green or red
     * bid flash.
     */
    private float prevBidAskPrice;
    /**
     * Top ask price from the previous tick, used the same way for the ask flash.
     */
    private float lastAskPrice;

    /**
     * Raw price shown in lastView on the previous tick; it is updated on every tick, even when the
     * formatted text did not change, so a move is measured against the latest value.
     */
    private float prevLastPrice;

    /**
     * -1 means derive decimal places from the data on each tick; any other value is used as-is for
     * every field and for the chart precision.
     */
    private int fixDecimalPlaces;

    /**
     * getLastValue2 at the last rebuild or refresh; updateChart refreshes the existing chart only
     * when the provider's value differs from it.
     */
    private double prevChartValue;

    /**
     * All three constructors set the same defaults (flashing, chart and info on, decimals
     * automatic) and then inflate and bind the layout.
     */
    public RealTimeFutureQuoteView(Context context) {
        super(context);
        this.canonicalName = this.getClass().getCanonicalName();
        this.isDataFlash = true;
        this.hasChart = true;
        this.showInfo = true;
        this.fixDecimalPlaces = -1;
        this.prevChartValue = 0;
        initViews(context);
    }

    public RealTimeFutureQuoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.canonicalName = this.getClass().getCanonicalName();
        this.isDataFlash = true;
        this.hasChart = true;
        this.showInfo = true;
        this.fixDecimalPlaces = -1;
        this.prevChartValue = 0;
        initViews(context);
    }

    public RealTimeFutureQuoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.canonicalName = this.getClass().getCanonicalName();
        this.isDataFlash = true;
        this.hasChart = true;
        this.showInfo = true;
        this.fixDecimalPlaces = -1;
        this.prevChartValue = 0;
        initViews(context);
    }

    /**
     * Toggles between the bid/ask queue panel and the open-interest panel; the button's selected
     * state mirrors whether the queues are visible.
     */
    private class ExpandClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() != R.id.button_bid_ask_expand) {
                return;
            }
            if (chartView != null) {
                chartView.repaint();
            }
            // isShown also requires every ancestor to be visible, so a queue panel hidden by a
            // parent counts as not shown and gets opened.
            if (bidAskQueueLayout.isShown()) {
                bidAskQueueLayout.setVisibility(View.GONE);
                oiLayout.setVisibility(View.VISIBLE);
                v.setSelected(false);
            } else {
                oiLayout.setVisibility(View.GONE);
                bidAskQueueLayout.setVisibility(View.VISIBLE);
                v.setSelected(true);
            }
            // The chart is initialized with the queue panel's visibility, so clearing chartView
            // after the panels swap makes updateChart rebuild it with the new state.
            chartView = null;
            updateChart();
        }

    }

    /**
     * Inflates the layout into this view and caches the children it updates; every other method
     * uses these fields, so this runs from each constructor.
     */
    private void initViews(Context context) {
        expandListener = new ExpandClickListener();

        LayoutInflater.from(context).inflate(R.layout.view_rt_future_quote, this);
        chartLayout = (FrameLayout) findViewById(R.id.layout_chart);
        naView = (TextView) findViewById(R.id.text_view_na);

        monthView = (TextView) findViewById(R.id.text_view_month);
        qtyView = (TextView) findViewById(R.id.text_view_qty);
        lastView = (TextView) findViewById(R.id.text_view_last);
        changeView = (TextView) findViewById(R.id.text_view_change);
        changePctView = (TextView) findViewById(R.id.text_view_change_pct);
        premiumView = (TextView) findViewById(R.id.text_view_premium);
        dayHighView = (TextView) findViewById(R.id.text_view_day_hi);
        dayLowView = (TextView) findViewById(R.id.text_view_day_lo);
        openView = (TextView) findViewById(R.id.text_view_op);
        preCloseView = (TextView) findViewById(R.id.text_view_pre_cl);
        volumeView = (TextView) findViewById(R.id.text_view_vol);

        bidPriceQtyView = (TextView) findViewById(R.id.text_view_bid_price_qty);
        askPriceQtyView = (TextView) findViewById(R.id.text_view_ask_price_qty);
        bidAskQueueLayout = findViewById(R.id.layout_bid_ask_queue);
        bidQueueView = (BidQueueView) findViewById(R.id.quote_item_bid);
        askQueueView = (AskQueueView) findViewById(R.id.quote_item_ask);
        expandButton = findViewById(R.id.button_bid_ask_expand);

        monthHighView = (TextView) findViewById(R.id.text_view_mth_hi);
        monthLowView = (TextView) findViewById(R.id.text_view_mth_lo);
        goiView = (TextView) findViewById(R.id.text_view_goi);
        goiChangeView = (TextView) findViewById(R.id.text_view_goi_chg);
        noiView = (TextView) findViewById(R.id.text_view_noi);
        noiChangeView = (TextView) findViewById(R.id.text_view_noi_chg);
        arrowImage = (ImageView) findViewById(R.id.image_view_arrow);
        oiLayout = findViewById(R.id.layout_oi);

        askFlashGreen = findViewById(R.id.view_ask_data_flash_green);
        askFlashRed = findViewById(R.id.view_ask_data_flash_red);
        bidFlashGreen = findViewById(R.id.view_bid_data_flash_green);
        bidFlashRed = findViewById(R.id.view_bid_data_flash_red);
        lastFlashGreen = findViewById(R.id.view_last_data_flash_green);
        lastFlashRed = findViewById(R.id.view_last_data_flash_red);
        expandButton.setOnClickListener(expandListener);
    }

    /**
     * Compares case-insensitively; before the first tick it always reports a change so every view
     * gets filled. text1 must not be null.
     */
    private boolean isChanged(String text1, String text2) {
        if (currentData == null) {
            return true;
        }
        return !text1.equalsIgnoreCase(text2);
    }

    /**
     * Makes the overlay visible and stops its frame animation before starting it, so back-to-back
     * ticks each replay it from the first frame; a background that is not an AnimationDrawable is
     * just shown.
     */
    private void showFlash(View flash) {
        if (!isDataFlash) {
            return;
        } else {
            flash.setVisibility(View.VISIBLE);
            Drawable drawable = flash.getBackground();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                animationDrawable.stop();
                animationDrawable.start();
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the overlay's space so the surrounding layout does not
     * shift.
     */
    private void hideFlash(View flash) {
        if (!isDataFlash) {
            return;
        } else {
            flash.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores the chart source and toggles both info buttons; it draws nothing, so updateChart has
     * to follow.
     */
    public void setQuoteProvider(ChartController quoteProvider, String quoteKey, boolean showInfo) {
        this.quoteProvider = quoteProvider;
        this.quoteKey = quoteKey;
        this.showInfo = showInfo;
        if (showInfo) {
            findViewById(R.id.button_info).setVisibility(View.VISIBLE);
            findViewById(R.id.button_info_cover).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.button_info).setVisibility(View.GONE);
            findViewById(R.id.button_info_cover).setVisibility(View.GONE);
        }
    }

    /**
     * Null means the next updateChart must rebuild the chart; the expand listener sets it so.
     */
    private GraphicalView chartView;

    /**
     * Does nothing without a chart, a provider, or chart info for quoteKey.
     */
    public void updateChart() {
        if (!hasChart || quoteProvider == null || !quoteProvider.hasChartInfo(quoteKey)) {
            return;
        }
        // Rebuilds when there is no view yet or the provider now returns a different chart info
        // object; the check is by reference, so new data inside the same object does not trigger
        // it.
        if (chartView == null || futureChartInfo != quoteProvider.getChartInfo(quoteKey)) {
            chartLayout.removeAllViews();
            futureChartInfo = quoteProvider.getChartInfo(quoteKey);

            futureChart = new PriceTimelineChart(
                    this.getContext(),
                    quoteProvider.getChartInfo(quoteKey),
                    showInfo);
            // Labels and any fixed precision are applied before initialize; with fixDecimalPlaces
            // at -1 the chart keeps its own precision.
            futureChart.setLabels(this.getContext(), timelineLabels);
            if (fixDecimalPlaces != -1) {
                futureChart.setPrecision(fixDecimalPlaces);
            }
            futureChart.initialize(
                    this.getContext(),
                    bidAskQueueLayout.isShown(),
                    quoteProvider.getChartInfo(quoteKey));
            chartView = futureChart.createView(this.getContext());
            chartView.setDrawingCacheEnabled(true);
            chartLayout.addView(chartView);
            // Recording the value here keeps the next call from refreshing a chart that was just
            // built with it.
            prevChartValue = quoteProvider.getChartInfo(quoteKey).getLastValue2();
        } else if (prevChartValue != quoteProvider.getChartInfo(quoteKey).getLastValue2()) {
            prevChartValue = quoteProvider.getChartInfo(quoteKey).getLastValue2();
            futureChart.onAverageChanged(prevChartValue);
            chartView.repaint();
            futureChart.refresh();
        }
    }

    /**
     * One listener receives taps on both info buttons, the top bid and ask texts and the chart
     * area.
     */
    public void setChildOnClickListener(OnClickListener listener) {
        findViewById(R.id.button_info).setOnClickListener(listener);
        findViewById(R.id.button_info_cover).setOnClickListener(listener);
        bidPriceQtyView.setOnClickListener(listener);
        askPriceQtyView.setOnClickListener(listener);
        chartLayout.setOnClickListener(listener);
    }

    /**
     * Takes effect on the next setFutureIndex and the next chart rebuild; -1 restores automatic
     * detection.
     */
    public void setFixDP(int dp) {
        this.fixDecimalPlaces = dp;
    }

    /**
     * Applies one StockData tick to every view; fields are read by numeric key, and each view's
     * text is replaced only when its new formatted text differs.
     */
    public void setFutureIndex(StockData data) {
        int type;
        String tempText;
        float tempVar0, tempVar1;
        int dp = 0;
        // Decimal places follow the size of the value shown in lastView: 23456 gives 0, 1234.5
        // gives 1, smaller values go to AppUtils.getDecimalPlaces. When that value is zero (within
        // 0.001), the top bid price is tried with the same thresholds, and a smaller bid passes -1
        // on to the formatters. When the bid is zero too, the value shown in preCloseView decides.
        // The bid price array needs at least one entry.
        if (fixDecimalPlaces == -1) {
            tempVar0 = data.getFloat(100009);
            if (tempVar0 >= 10000) {
                dp = 0;
            } else if (tempVar0 >= 1000) {
                dp = 1;
            } else if (Math.abs(0 - tempVar0) < 0.001) {
                tempVar1 = ((float[]) data.getObject(210001))[0];
                if (Math.abs(0 - tempVar1) < 0.001) {
                    tempVar0 = data.getFloat(100005);
                    if (tempVar0 >= 10000) {
                        dp = 0;
                    } else if (tempVar0 >= 1000) {
                        dp = 1;
                    } else {
                        dp = AppUtils.getDecimalPlaces(tempVar0);
                    }
                } else if (tempVar1 >= 10000) {
                    dp = 0;
                } else if (tempVar1 >= 1000) {
                    dp = 1;
                } else {
                    dp = -1;
                }
            } else {
                dp = AppUtils.getDecimalPlaces(tempVar0);
            }
        } else {
            dp = fixDecimalPlaces;
        }

        // Last
        tempText = AppUtils.formatPrice(data.getFloat(100009),
                1,
                true,
                dp,
                true,
                "");
        // A flash needs a previous tick and a move of the raw price; new text with an equal price
        // only updates the text.
        if (isChanged(lastView.getText().toString(), tempText)) {
            if (currentData != null && isDataFlash) {
                if (data.getFloat(100009) > prevLastPrice) {
                    hideFlash(lastFlashRed);
                    showFlash(lastFlashGreen);
                } else if (data.getFloat(100009) < prevLastPrice) {
                    hideFlash(lastFlashGreen);
                    showFlash(lastFlashRed);
                }
            }
            lastView.setText(tempText);
        }
        prevLastPrice = data.getFloat(100009);
        // Change
        tempText = AppUtils.formatChange(data.getFloat(100010),
                1,
                true,
                dp,
                true,
                true,
                "");
        if (isChanged(changeView.getText().toString(), tempText)) {
            changeView.setText(tempText);
        }
        // Arrow
        tempVar0 = 0;
        if (currentData != null) {
            tempVar0 = currentData.getFloat(100010);
        }
        tempVar1 = data.getFloat(100010);
        if (tempVar0 * tempVar1 <= 0) {
            if (tempVar1 < 0) {
                // riseFallColorType 1 uses red for a fall and green for a rise; any other value
                // swaps the two.
                if (AppUtils.riseFallColorType == 1) {
                    arrowImage.setImageDrawable(getResources().getDrawable(R.drawable.quote_arrow_red_down));
                } else {
                    arrowImage.setImageDrawable(getResources().getDrawable(R.drawable.quote_arrow_green_down));
                }
            } else if (tempVar1 > 0) {
                if (AppUtils.riseFallColorType == 1) {
                    arrowImage.setImageDrawable(getResources().getDrawable(R.drawable.quote_arrow_green_up));
                } else {
                    arrowImage.setImageDrawable(getResources().getDrawable(R.drawable.quote_arrow_red_up));
                }
            } else {
                // A change of exactly zero clears the arrow.
                arrowImage.setImageDrawable(null);
            }
            // change color
            AppUtils.setRiseFallColor(getResources(), lastView, tempVar1);
            AppUtils.setRiseFallColor(getResources(), changeView, tempVar1);
            AppUtils.setRiseFallColor(getResources(), changePctView, tempVar1);
            AppUtils.setRiseFallColor(getResources(), qtyView, tempVar1);
        }
        // Change percentage
        tempText = "("
                + AppUtils.formatPercent(
                        Math.abs(data.getFloat(100011)),
                        -1) + "%)";
        // A zero percentage shows empty text.
        if (data.getFloat(100011) == 0) {
            tempText = "";
        }
        if (isChanged(changePctView.getText().toString(), tempText)) {
            changePctView.setText(tempText);
        }
        // Quantity
        tempText = "("
                + AppUtils.formatNumber(
                        data.getLong(60007),
                        1,
                        false,
                        0)
                + ")";
        // Empty when the quantity or the price shown in lastView is zero.
        if (data.getLong(60007) == 0 || data.getFloat(100009) == 0) {
            tempText = "";
        }
        if (isChanged(qtyView.getText().toString(), tempText)) {
            qtyView.setText(tempText);
        }

        // Both share one line: past 9 characters together they switch to the small size, e.g.
        // 12345.5 (7) plus (120) (5) make 12 and shrink. The size is set on every tick so they
        // grow back when the text shortens.
        if (qtyView.getText().length() + lastView.getText().length() > 9) {
            qtyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.rt_future_last_text_size_small));
            lastView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.rt_future_last_text_size_small));
        } else {
            qtyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.rt_future_last_text_size));
            lastView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.rt_future_last_text_size));
        }

        // Premium
        tempText = AppUtils.formatSimple(data.getFloat(100412),
                true,
                dp,
                true,
                "");
        if (isChanged(premiumView.getText().toString(), tempText)) {
            premiumView.setText(tempText);
            // The colour follows the sign of the value and is reset only when its text changes.
            AppUtils.setRiseFallColor(getResources(), premiumView, data.getFloat(100412));
        }
        // Day high
        tempText = AppUtils.formatPrice(data.getFloat(100007),
                1,
                true,
                dp,
                true,
                "");
        if (isChanged(dayHighView.getText().toString(), tempText)) {
            dayHighView.setText(tempText);
        }
        // Day low
        tempText = AppUtils.formatPrice(data.getFloat(100008),
                1,
                true,
                dp,
                true,
                "");
        if (isChanged(dayLowView.getText().toString(), tempText)) {
            dayLowView.setText(tempText);
        }
        // Open
        tempText = AppUtils.formatPrice(data.getFloat(100006),
                1,
                true,
                dp,
                true,
                "");
        if (isChanged(openView.getText().toString(), tempText)) {
            openView.setText(tempText);
        }
        // Previous close
        tempText = AppUtils.formatPrice(data.getFloat(100005),
                1,
                true,
                dp,
                true,
                "");
        if (isChanged(preCloseView.getText().toString(), tempText)) {
            preCloseView.setText(tempText);
        }
        // Volume
        tempText = AppUtils.formatNumber(data.getLong(60005),
                1,
                true,
                0);
        if (isChanged(volumeView.getText().toString(), tempText)) {
            volumeView.setText(tempText);
        }
        // Month high
        tempText = AppUtils.formatPrice(data.getFloat(100416),
                1,
                true,
                dp,
                true,
                "");
        if (isChanged(monthHighView.getText().toString(), tempText)) {
            monthHighView.setText(tempText);
        }
        // Month low
        tempText = AppUtils.formatPrice(data.getFloat(100417),
                1,
                true,
                dp,
                true,
                "");
        if (isChanged(monthLowView.getText().toString(), tempText)) {
            monthLowView.setText(tempText);
        }
        // Gross open interests
        tempText = AppUtils.formatNumber(data.getFloat(100400),
                1,
                true,
                0);
        if (isChanged(goiView.getText().toString(), tempText)) {
            goiView.setText(tempText);
        }
        // Gross open interests change
        tempText = AppUtils.formatNumberFlag(data.getFloat(100403),
                1,
                true,
                0,
                true);
        if (isChanged(goiChangeView.getText().toString(), tempText)) {
            goiChangeView.setText(tempText);
            AppUtils.setRiseFallColor(getResources(), goiChangeView, data.getFloat(100403));
        }
        // Net open interests
        tempText = AppUtils.formatNumber(data.getFloat(100422),
                1,
                true,
                0);
        if (isChanged(noiView.getText().toString(), tempText)) {
            noiView.setText(tempText);
        }
        // Net open interests change
        tempText = AppUtils.formatNumberFlag(data.getFloat(100424),
                1,
                true,
                0,
                true);
        if (isChanged(noiChangeView.getText().toString(), tempText)) {
            noiChangeView.setText(tempText);
            AppUtils.setRiseFallColor(getResources(), noiChangeView, data.getFloat(100424));
        }

        // bid queue
        float[] bidPrices = (float[]) data.getObject(210001);
        // Prices and quantities are read by the same index, so the quantity array must be at least
        // as long as the price array; index 0 is the top bid shown in bidPriceQtyView, indexes
        // from 1 fill the queue rows.
        long[] bidQty = (long[]) data.getObject(210003);
        tempText = AppUtils.formatBidAskPrice(bidPrices[0],
                1,
                true,
                dp,
                true,
                9.999999E06,
                9.999999E06,
                getContext().getString(R.string.rt_futures_bid_ask_ao))
                + "("
                + AppUtils.formatNumber(bidQty[0],
                        1,
                        false,
                        0) + ")";
        // Flashes green when the top bid rose and red when it fell; an equal price with a new
        // quantity changes only the text.
        if (currentData == null
                || isChanged(bidPriceQtyView.getText().toString(), tempText)) {
            if (currentData != null && isDataFlash) {
                if (bidPrices[0] > prevBidAskPrice) {
                    hideFlash(bidFlashRed);
                    showFlash(bidFlashGreen);
                } else if (bidPrices[0] < prevBidAskPrice) {
                    hideFlash(bidFlashGreen);
                    showFlash(bidFlashRed);
                }
            }
            bidPriceQtyView.setText(tempText);
        }
        prevBidAskPrice = bidPrices[0];
        // bidQueueView must have at least bidPrices.length - 1 rows, and getRow must return a
        // price and a quantity entry.
        for (int i = 1; i < bidPrices.length; i++) {
            String[] tempData = bidQueueView.getRow(i - 1);
            String[] text = {
                AppUtils.formatBidAskPrice(
                        bidPrices[i],
                        1,
                        true,
                        dp,
                        true,
                        9.999999E06,
                        9.999999E06,
                        getContext().getString(R.string.rt_futures_bid_ask_ao)),
                "(" + AppUtils.formatNumber(
                        bidQty[i],
                        1,
                        false,
                        0) + ")"
            };
            // A row is rewritten, and flashed after the first tick, when either its price or its
            // quantity text differs.
            if (currentData == null
                    || isChanged(tempData[0], text[0])
                    || isChanged(tempData[1], text[1])) {
                if (currentData != null && isDataFlash) {
                    bidQueueView.flashRow(i - 1, true);
                }
                bidQueueView.setRow(i - 1, text);
            }
        }

        // ask queue
        float[] askPrices = (float[]) data.getObject(210002);
        long[] askQty = (long[]) data.getObject(210004);
        tempText = AppUtils.formatBidAskPrice(askPrices[0],
                1,
                true,
                dp,
                true,
                9.999999E06,
                9.999999E06,
                getContext().getString(R.string.rt_futures_bid_ask_ao))
                + "("
                + AppUtils.formatNumber(askQty[0],
                        1,
                        false,
                        0)
                + ")";
        // Same rules as the top bid, compared against lastAskPrice.
        if (currentData == null
                || isChanged(askPriceQtyView.getText().toString(), tempText)) {
            if (currentData != null && isDataFlash) {
                if (askPrices[0] > lastAskPrice) {
                    hideFlash(askFlashGreen);
                    showFlash(askFlashRed);
                } else if (askPrices[0] < lastAskPrice) {
                    hideFlash(askFlashRed);
                    showFlash(askFlashGreen);
                }
            }
            askPriceQtyView.setText(tempText);
        }
        lastAskPrice = askPrices[0];
        // Fills askQueueView rows from index 1, under the same row-count and row-shape rules as
        // the bid queue.
        for (int i = 1; i < askPrices.length; i++) {
            String[] tempData = askQueueView.getRow(i - 1);
            String[] text = {
                AppUtils.formatBidAskPrice(
                        askPrices[i],
                        1,
                        true,
                        dp,
                        true,
                        9.999999E06,
                        9.999999E06,
                        getContext().getString(R.string.rt_futures_bid_ask_ao)),
                "(" + AppUtils.formatNumber(
                        askQty[i],
                        1,
                        false,
                        0) + ")"
            };
            if (currentData == null
                    || isChanged(tempData[0], text[0])
                    || isChanged(tempData[1], text[1])) {
                if (currentData != null && isDataFlash) {
                    askQueueView.flashRow(i - 1, true);
                }
                askQueueView.setRow(i - 1, text);
            }
        }

        // Month numbers 1 to 12 map to their string resources; any other value leaves 0 and
        // monthView keeps its old text.
        type = data.getInt(30401);

        switch (type) {
            case 1: {
                type = R.string.future_jan;
                break;
            }
            case 2: {
                type = R.string.future_feb;
                break;
            }
            case 3: {
                type = R.string.future_mar;
                break;
            }
            case 4: {
                type = R.string.future_apr;
                break;
            }
            case 5: {
                type = R.string.future_may;
                break;
            }
            case 6: {
                type = R.string.future_jun;
                break;
            }
            case 7: {
                type = R.string.future_jul;
                break;
            }
            case 8: {
                type = R.string.future_aug;
                break;
            }
            case 9: {
                type = R.string.future_sep;
                break;
            }
            case 10: {
                type = R.string.future_oct;
                break;
            }
            case 11: {
                type = R.string.future_nov;
                break;
            }
            case 12: {
                type = R.string.future_dec;
                break;
            }
            default:
                type = 0;
        }

        // Compared with the resolved string, since monthView holds text, not the resource id.
        if(type != 0)
            if (isChanged(monthView.getText().toString(), this.getResources().getString(type)))
                monthView.setText(type);

        // Keyed by the layout's own resource id, so the value can be read back with getTag on
        // chartLayout.
        chartLayout.setTag(chartLayout.getId(), techChartId);
        // Must stay last: every isChanged call and flash check above relies on currentData still
        // holding the previous tick.
        currentData = data;
    }

    /**
     * Turning the chart off shows the N/A text and stops updateChart; it does not remove a chart
     * already in chartLayout.
     */
    public void setHasChart(boolean hasChart) {
        this.hasChart = hasChart;
        if (!hasChart) {
            naView.setVisibility(View.VISIBLE);
        } else {
            naView.setVisibility(View.GONE);
        }
    }

    /**
     * Read on the next tick and by later showFlash and hideFlash calls.
     */
    public void setIsDataFlash(boolean isDataFlash) {
        this.isDataFlash = isDataFlash;
    }

    /**
     * Only the button is hidden or shown; whichever panel is open stays as it is.
     */
    public void setShowFutureExpand(boolean show) {
        if (show) {
            expandButton.setVisibility(View.VISIBLE);
        } else {
            expandButton.setVisibility(View.GONE);
        }
    }

    /**
     * Applied to chartLayout at the end of the next setFutureIndex.
     */
    public void setTechChartId(String id) {
        techChartId = id;
    }

    /**
     * Used only at the next chart rebuild.
     */
    public void setTimelineLabels(String[] labels) {
        timelineLabels = labels;
    }
}
