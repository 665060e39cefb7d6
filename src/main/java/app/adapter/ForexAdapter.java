/*
 * Renders forex quotes into rows that ArrayAdapter inflates from list_item_forex, then fills every
 * field itself. A separate list set through setForexList decides which rows show a tech-chart
 * button and cover. These are tagged with the matching entry's "index" and send clicks to the
 * shared listener. getView walks that list, so setForexList must be called before rows are drawn.
 * Prices are split at the decimal point into an integer part with a trailing dot and a fraction
 * view, and each is sized by whether the value is at least 100. NaN fields show "N/A", and colors
 * follow the sign of the change.
 */
package app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.common.LogonConfig;
import com.valletro.android.dm.model.Forex;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ForexAdapter extends ArrayAdapter<Forex> {

    /**
     * Lookup list used only to match symbols for the chart controls. It is separate from the
     * adapter's own items and is null until setForexList is called.
     */
    private ArrayList<Forex> forexList;
    private View.OnClickListener clickListener;

    public ForexAdapter(final Context context, final List<Forex> forexList, final View.OnClickListener listener) {
        // With a layout and text view id, the base getView inflates or reuses the row and writes
        // the item's string form into text_view_desp, which getView then overwrites with "desp".
        super(context, R.layout.list_item_forex, R.id.text_view_desp, forexList);
        this.clickListener = listener;
    }

    public void setForexList(final ArrayList<Forex> forexList) {
        this.forexList = forexList;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        Forex item = getItem(position);

        // Both controls are hidden first so that a recycled row which had a chart does not keep
        // it. Only a symbol match below shows them again.
        View techChartButton = v.findViewById(R.id.button_tech_chart);
        techChartButton.setVisibility(View.GONE);
        View coverView = v.findViewById(R.id.view_tech_chart_cover);
        coverView.setVisibility(View.GONE);

        // Linear scan by symbol; the first matching entry supplies the tag, and the break stops
        // the search there.
        for (int i = 0; i < forexList.size(); i++) {
            if (forexList.get(i).getStringExtra("symbol").equals(item.getStringExtra("symbol"))) {
                techChartButton.setVisibility(View.VISIBLE);
                techChartButton.setTag(forexList.get(i).getStringExtra("index"));
                techChartButton.setOnClickListener(clickListener);

                coverView.setVisibility(View.VISIBLE);
                coverView.setTag(forexList.get(i).getStringExtra("index"));
                coverView.setOnClickListener(clickListener);

                break;
            }
        }


        TextView textView = (TextView) v.findViewById(R.id.text_view_desp);
        textView.setText(item.getStringExtra("desp"));

        textView = (TextView) v.findViewById(R.id.text_view_last_update);
        // A last_update of 0 is the missing-value default, so it shows "N/A" rather than the
        // epoch.
        if (item.getLongExtra("last_update", 0L) != 0) {
            textView.setText(LogonConfig.timeFormat.format(new Date(item.getLongExtra("last_update", 0L))));
        } else {
            textView.setText("N/A");
        }


        // A NaN change is turned into 0 only for coloring the last price. It is re-read raw
        // further down.
        float change = item.getFloatExtra("change", 0.0F);
        if (Float.isNaN(change)) {
            change = 0;
        }

        textView = (TextView) v.findViewById(R.id.text_view_last);
        float last = item.getFloatExtra("last", 0.0F);
        if (!Float.isNaN(last)) {
            // If the four-decimal text is "1.2345", the first token "1" becomes "1." here and the
            // next token "2345" goes to the second view.
            TokenReader tokenizer = TokenizerFactory.createAuto(AppUtils.formatDecimal(last, 4), ".");
            textView.setText(tokenizer.nextToken() + ".");
            AppUtils.setChangeColor(v.getResources(), textView, change);

            textView = (TextView) v.findViewById(R.id.text_view_last_2);
            // For USD/KRW a fraction such as "5000" is cut to "50". A null or short token is
            // passed through unchanged.
            if ("USD/KRW".equals(item.getStringExtra("symbol"))) {
                // Show at most two decimals for USD/KRW
                String lastDigit = tokenizer.nextToken();
                textView.setText(lastDigit != null && lastDigit.length() > 2 ? lastDigit.substring(0, 2) : lastDigit);
            } else {
                textView.setText(tokenizer.nextToken());
            }
            AppUtils.setChangeColor(v.getResources(), textView, change);
        } else {
            // With no last price, the integer part is blank and the fraction view shows "N/A".
            // Both are still colored by the cleaned-up change.
            textView = (TextView) v.findViewById(R.id.text_view_last);
            textView.setText("");
            AppUtils.setChangeColor(v.getResources(), textView, change);

            textView = (TextView) v.findViewById(R.id.text_view_last_2);
            textView.setText("N/A");
            AppUtils.setChangeColor(v.getResources(), textView, change);
        }


        textView = (TextView) v.findViewById(R.id.text_view_change);
        // Re-reading change without the NaN replacement lets this view show "N/A". setChangeColor
        // then gets the raw value here and for the percent view.
        change = item.getFloatExtra("change", 0.0F);
        if (!Float.isNaN(change)) {
            if (change > 0) {
                textView.setText("+" + AppUtils.formatDecimal(change, 4));
            } else {
                textView.setText(AppUtils.formatDecimal(change, 4));
            }
        } else {
            textView.setText("N/A");
        }
        AppUtils.setChangeColor(v.getResources(), textView, change);

        textView = (TextView) v.findViewById(R.id.text_view_pct_change);
        float pctChange = item.getFloatExtra("pct_change", 0.0F);
        if (!Float.isNaN(pctChange)) {
            // The percent change is shown unsigned in parentheses, for example -0.5 becomes
            // "(0.5000%)" if formatted to four places. Its direction comes only from the color,
            // which uses change and not pctChange.
            textView.setText("(" + AppUtils.formatDecimal(Math.abs(pctChange), 4) + "%)");
        } else {
            textView.setText("(N/A)");
        }
        AppUtils.setChangeColor(v.getResources(), textView, change);


        TokenReader tokenizer;
        float bid = item.getFloatExtra("bid", 0.0F);
        if (!Float.isNaN(bid)) {
            tokenizer = TokenizerFactory.createAuto(AppUtils.formatDecimal(bid, 4), ".");
            textView = (TextView) v.findViewById(R.id.text_view_bid);
            textView.setText(tokenizer.nextToken() + ".");
            // Bids of 100 or more, meaning three or more integer digits, use the smaller sizes so
            // the wider number fits.
            if (bid >= 100) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.getResources().
                        getDimensionPixelSize(R.dimen.forex_bid_ask_small));
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.getResources().
                        getDimensionPixelSize(R.dimen.forex_bid_ask_big));
            }
            textView = (TextView) v.findViewById(R.id.text_view_bid_2);
            if ("USD/KRW".equals(item.getStringExtra("symbol"))) {
                // Show at most two decimals for USD/KRW
                String lastDigit = tokenizer.nextToken();
                textView.setText(lastDigit != null && lastDigit.length() > 2 ? lastDigit.substring(0, 2) : lastDigit);
            } else {
                textView.setText(tokenizer.nextToken());
            }
            if (bid >= 100) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.getResources().
                        getDimensionPixelSize(R.dimen.forex_bid_ask2_small));
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.getResources().
                        getDimensionPixelSize(R.dimen.forex_bid_ask2_big));
            }
        } else {
            // For a NaN bid the integer part is emptied and "N/A" goes in the fraction view at the
            // big size.
            textView = (TextView) v.findViewById(R.id.text_view_bid);
            textView.setText("");

            textView = (TextView) v.findViewById(R.id.text_view_bid_2);
            textView.setText("N/A");
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.getResources().
                    getDimensionPixelSize(R.dimen.forex_bid_ask2_big));
        }


        // The ask follows the same split, truncation and sizing rules as the bid.
        float ask = item.getFloatExtra("ask", 0.0F);
        if (!Float.isNaN(ask)) {
            tokenizer = TokenizerFactory.createAuto(AppUtils.formatDecimal(ask, 4), ".");
            textView = (TextView) v.findViewById(R.id.text_view_ask);
            textView.setText(tokenizer.nextToken() + ".");
            if (ask >= 100) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.getResources().
                        getDimensionPixelSize(R.dimen.forex_bid_ask_small));
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.getResources().
                        getDimensionPixelSize(R.dimen.forex_bid_ask_big));
            }
            textView = (TextView) v.findViewById(R.id.text_view_ask_2);
            if ("USD/KRW".equals(item.getStringExtra("symbol"))) {
                // Show at most two decimals for USD/KRW
                String lastDigit = tokenizer.nextToken();
                textView.setText(lastDigit != null && lastDigit.length() > 2 ? lastDigit.substring(0, 2) : lastDigit);
            } else {
                textView.setText(tokenizer.nextToken());
            }
            if (ask >= 100) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.getResources().
                        getDimensionPixelSize(R.dimen.forex_bid_ask2_small));
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.getResources().
                        getDimensionPixelSize(R.dimen.forex_bid_ask2_big));
            }
        } else {
            textView = (TextView) v.findViewById(R.id.text_view_ask);
            textView.setText("");

            textView = (TextView) v.findViewById(R.id.text_view_ask_2);
            textView.setText("N/A");
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.getResources().
                    getDimensionPixelSize(R.dimen.forex_bid_ask2_big));
        }


        float low = item.getFloatExtra("low", 0.0F);
        textView = (TextView) v.findViewById(R.id.text_view_low);
        if (!Float.isNaN(low)) {
            // USD/KRW goes through formatWithDigits with its own arguments instead of the
            // four-decimal formatDecimal.
            if ("USD/KRW".equals(item.getStringExtra("symbol"))) {
                textView.setText(AppUtils.formatWithDigits(low, 1, false, 2));
            } else {
                textView.setText(AppUtils.formatDecimal(low, 4));
            }
        } else {
            textView.setText("N/A");
        }

        // The size is chosen even when low is NaN. NaN >= 100 is false, so NaN gets the big size.
        if (low >= 100) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.getResources().
                    getDimensionPixelSize(R.dimen.forex_high_low_small));
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.getResources().
                    getDimensionPixelSize(R.dimen.forex_high_low_big));
        }


        float high = item.getFloatExtra("high", 0.0F);
        textView = (TextView) v.findViewById(R.id.text_view_high);
        if (!Float.isNaN(high)) {
            if ("USD/KRW".equals(item.getStringExtra("symbol"))) {
                textView.setText(AppUtils.formatWithDigits(high, 1, false, 2));
            } else {
                textView.setText(AppUtils.formatDecimal(high, 4));
            }
        } else {
            textView.setText("N/A");
        }

        // Same size rule as low; a NaN high also falls to the big size.
        if (high >= 100) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.getResources().
                    getDimensionPixelSize(R.dimen.forex_high_low_small));
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.getResources().
                    getDimensionPixelSize(R.dimen.forex_high_low_big));
        }

        return v;
    }
}
