/*
 * Binds foreign exchange quotes to list rows. The base ArrayAdapter inflates or reuses
 * list_item_forex, and getView then fills every field from the quote's extras. Missing float
 * values arrive as NaN and show as N/A. The change value, with NaN taken as 0, sets the color of
 * the last price, change and percent change through Util.setChangeColor. Last, bid and ask prices
 * are formatted with Util.format and split at the dot across two text views. Bid, ask, high and
 * low switch to smaller text sizes once a price reaches 100.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valletro.android.dm.C;
import com.valletro.android.dm.model.Forex;
import com.valletro.dzh.R;
import com.valletro.mwinner.Util;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ForexAdapter extends ArrayAdapter<Forex> {
    private View.OnClickListener mOnClickListener;
    private ArrayList<Forex> mListForexIndex;

    public ForexAdapter(Context context, List<Forex> objects, View.OnClickListener onClickListener) {
        super(context, R.layout.list_item_forex, R.id.text_view_desp, objects);
        mOnClickListener = onClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        Forex forex = getItem(position);

        Button button = (Button) view.findViewById(R.id.button_tech_chart);
        // The chart button is hidden on every row, recycled ones included.
        button.setVisibility(View.GONE);

        TextView textViewDesp = (TextView) view.findViewById(R.id.text_view_desp);
        textViewDesp.setText(forex.getStringExtra("desp"));

        TextView textViewLastUpdate = (TextView) view.findViewById(R.id.text_view_last_update);
        // A zero timestamp means no update time is known, so N/A is shown.
        if (forex.getLongExtra("last_update", 0) != 0) {
            textViewLastUpdate.setText(C.DATE_FORMAT_NO_DATE.format(new Date(forex.getLongExtra(
                    "last_update", 0))));
        } else {
            textViewLastUpdate.setText("N/A");
        }

        float change = forex.getFloatExtra("change", 0);
        // NaN becomes 0 only for coloring; the change text below reads the value again and still
        // shows N/A for NaN.
        change = Float.isNaN(change) ? 0 : change;

        TextView textViewLast = (TextView) view.findViewById(R.id.text_view_last);
        float tempNum = forex.getFloatExtra("last", 0);
        if (!Float.isNaN(tempNum)) {
            // Splitting on the dot puts the whole part and its dot in one view and the decimals in
            // the other. For example, a formatted string 7.8012 shows as 7. and 8012.
            IStringTokenizer tokenizer = UtilitiesFactory.createTokenizer(Util.format(tempNum, 4), ".");
            textViewLast.setText(tokenizer.nextToken() + ".");
            Util.setChangeColor(view.getResources(), textViewLast, change);
            TextView textViewLast2 = (TextView) view.findViewById(R.id.text_view_last_2);
            textViewLast2.setText(tokenizer.nextToken());
            Util.setChangeColor(view.getResources(), textViewLast2, change);
        } else {
            // Both halves are written in the NaN case too, so a recycled row keeps no old price.
            textViewLast.setText("");
            Util.setChangeColor(view.getResources(), textViewLast, change);
            TextView textViewLast2 = (TextView) view.findViewById(R.id.text_view_last_2);
            textViewLast2.setText("N/A");
            Util.setChangeColor(view.getResources(), textViewLast2, change);
        }

        TextView textViewChange = (TextView) view.findViewById(R.id.text_view_change);
        tempNum = forex.getFloatExtra("change", 0);
        if (!Float.isNaN(tempNum)) {
            // Only a positive change gets an explicit plus sign; zero and negative values show
            // whatever Util.format produces.
            if (change > 0) {
                textViewChange.setText("+" + Util.format(tempNum, 4));
            } else {
                textViewChange.setText(Util.format(tempNum, 4));
            }
        } else {
            textViewChange.setText("N/A");
        }
        Util.setChangeColor(view.getResources(), textViewChange, change);

        TextView textViewPctChange = (TextView) view.findViewById(R.id.text_view_pct_change);
        tempNum = forex.getFloatExtra("pct_change", 0);
        if (!Float.isNaN(tempNum)) {
            // The percentage is shown without its sign, so the color set below is the only cue to
            // direction.
            textViewPctChange.setText("(" + Util.format(Math.abs(tempNum), 4) + "%)");
        } else {
            textViewPctChange.setText("(N/A)");
        }

        Util.setChangeColor(view.getResources(), textViewPctChange, change);

        tempNum = forex.getFloatExtra("bid", 0);
        if (!Float.isNaN(tempNum)) {
            IStringTokenizer tokenizer = UtilitiesFactory.createTokenizer(Util.format(tempNum, 4), ".");
            TextView textViewBid = (TextView) view.findViewById(R.id.text_view_bid);
            textViewBid.setText(tokenizer.nextToken() + ".");
            // Prices of 100 or more take the small dimensions for both halves, and lower prices
            // take the big ones. For example, 105.5 gets forex_bid_ask_small and
            // forex_bid_ask2_small.
            if (tempNum >= 100) {
                textViewBid.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(
                        R.dimen.forex_bid_ask_small));
            } else {
                textViewBid.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(
                        R.dimen.forex_bid_ask_big));
            }
            TextView textViewBid2 = (TextView) view.findViewById(R.id.text_view_bid_2);
            textViewBid2.setText(tokenizer.nextToken());
            if (tempNum >= 100) {
                textViewBid2.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(
                        R.dimen.forex_bid_ask2_small));
            } else {
                textViewBid2.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(
                        R.dimen.forex_bid_ask2_big));
            }
        } else {
            TextView textViewBid = (TextView) view.findViewById(R.id.text_view_bid);
            textViewBid.setText("");
            TextView textViewBid2 = (TextView) view.findViewById(R.id.text_view_bid_2);
            textViewBid2.setText("N/A");
            // For a missing bid, only the decimals view is set back to the big size.
            textViewBid2.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(
                    R.dimen.forex_bid_ask2_big));
        }

        // The ask price follows the same split and size rules as the bid.
        tempNum = forex.getFloatExtra("ask", 0);
        if (!Float.isNaN(tempNum)) {
            IStringTokenizer tokenizer = UtilitiesFactory.createTokenizer(Util.format(tempNum, 4), ".");
            TextView textViewAsk = (TextView) view.findViewById(R.id.text_view_ask);
            textViewAsk.setText(tokenizer.nextToken() + ".");
            if (tempNum >= 100) {
                textViewAsk.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(
                        R.dimen.forex_bid_ask_small));
            } else {
                textViewAsk.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(
                        R.dimen.forex_bid_ask_big));
            }
            TextView textViewAsk2 = (TextView) view.findViewById(R.id.text_view_ask_2);
            textViewAsk2.setText(tokenizer.nextToken());
            if (tempNum >= 100) {
                textViewAsk2.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(
                        R.dimen.forex_bid_ask2_small));
            } else {
                textViewAsk2.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(
                        R.dimen.forex_bid_ask2_big));
            }
        } else {
            TextView textViewAsk = (TextView) view.findViewById(R.id.text_view_ask);
            textViewAsk.setText("");
            TextView textViewAsk2 = (TextView) view.findViewById(R.id.text_view_ask_2);
            textViewAsk2.setText("N/A");
            textViewAsk2.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(
                    R.dimen.forex_bid_ask2_big));
        }

        tempNum = forex.getFloatExtra("low", 0);
        TextView textViewLow = (TextView) view.findViewById(R.id.text_view_low);
        if (!Float.isNaN(tempNum)) {
            textViewLow.setText(Util.format(tempNum, 4));
        } else {
            textViewLow.setText("N/A");
        }
        // This check also runs on NaN, which compares false against 100, so a missing low gets the
        // big size.
        if (tempNum >= 100) {
            textViewLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(
                    R.dimen.forex_high_low_small));
        } else {
            textViewLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(
                    R.dimen.forex_high_low_big));
        }
        tempNum = forex.getFloatExtra("high", 0);
        TextView textViewHigh = (TextView) view.findViewById(R.id.text_view_high);
        if (!Float.isNaN(tempNum)) {
            textViewHigh.setText(Util.format(tempNum, 4));
        } else {
            textViewHigh.setText("N/A");
        }
        // The same rule applies to the high: a missing value falls to the big size.
        if (tempNum >= 100) {
            textViewHigh.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(
                    R.dimen.forex_high_low_small));
        } else {
            textViewHigh.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(
                    R.dimen.forex_high_low_big));
        }
        return view;
    }

    public void setForexIndexList(ArrayList<Forex> forexIndexList) {
        mListForexIndex = forexIndexList;
    }
}
