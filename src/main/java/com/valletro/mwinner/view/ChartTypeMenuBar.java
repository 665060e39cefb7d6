package com.valletro.mwinner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletro.dzh.R;
import com.valletro.mwinner.StockChart;

/**
 * The bar over the chart that shows the chosen period, display type (candle, line, OHLC) and main
 * chart, with the same views and labels as the chart setting window (ChartConfigPopWindow).
 */
public class ChartTypeMenuBar extends LinearLayout {

    public ChartTypeMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the period type and the period within it.
     */
    public void updateSelectedPeriod(int selectedPeriod) {
        int position = StockChart.getPeriodTypePosition(selectedPeriod, 0);
        TextView tv = (TextView) findViewById(R.id.text_view_period_type);
        if (tv != null) {
            tv.setText(getResources().getStringArray(R.array.period_type_list)[position]);
        }
        int periodRes = StockChart.PERIOD_TYPE_ARRAY[position];
        position = StockChart.getPeriodTypePosition(selectedPeriod, 1);
        tv = (TextView) findViewById(R.id.text_view_period);
        if (tv != null) {
            tv.setText(getResources().getStringArray(periodRes)[position]);
        }
    }

    /**
     * Checks the display type: 1 candle, 5 line, 2 OHLC; any other type checks none.
     */
    public void updateSelectedType(int selectedType) {
        int checked = selectedType == 1 ? 0 : selectedType == 5 ? 1 : selectedType == 2 ? 2 : -1;
        int[] ids = {R.id.checked_text_view_candle, R.id.checked_text_view_line, R.id.checked_text_view_ohlc};
        for (int i = 0; i < ids.length; i++) {
            View view = findViewById(ids[i]);
            if (view instanceof CheckedTextView) {
                ((CheckedTextView) view).setChecked(i == checked);
            }
        }
    }

    public void updateSelectedMainChart(int mainChartType) {
        int position = StockChart.getMainChartPosition(mainChartType);
        TextView tv = (TextView) findViewById(R.id.text_view_main_chart);
        if (tv != null) {
            tv.setText(getResources().getStringArray(R.array.main_chart_type_display)[position]);
        }
    }
}
