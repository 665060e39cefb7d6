/*
 * Shows each holding of a portfolio as a row with name, code, buy or sell marker, last price,
 * shares, change box, entry, capital, cost, profit and loss, and industry. ArrayAdapter inflates
 * or recycles the row from the layout given to the constructor, and getView then overwrites each
 * field from the item's extras. Colours depend on Util.THEME, and the direction of the change
 * colours on Util.CHANGE_COLOR.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.dm.model.PortfolioAnywhereDetails;
import com.valletro.dzh.R;
import com.valletro.mwinner.Res;
import com.valletro.mwinner.Util;

import java.util.List;

public class PortfolioAnywhereDetailsAdapter extends ArrayAdapter<PortfolioAnywhereDetails> {

    public PortfolioAnywhereDetailsAdapter(Context context, List<PortfolioAnywhereDetails> paDetailList) {
        // text_view_name is the field ArrayAdapter fills with the item's toString; getView
        // overwrites it with "desp".
        super(context, R.layout.list_item_portfolio_details, R.id.text_view_name, paDetailList);
    }

    /**
     * The layout passed in must contain every view id that getView looks up, not just
     * text_view_name.
     */
    public PortfolioAnywhereDetailsAdapter(Context context, List<PortfolioAnywhereDetails> paDetailList, int listResId) {
        super(context, listResId, R.id.text_view_name, paDetailList);
    }
    
    /**
     * The existing rows are cleared first, so this replaces the list instead of appending; each
     * add notifies observers by default, once per item.
     */
    public void addAll(List<PortfolioAnywhereDetails> paDetailList) {
        super.clear();
        for (PortfolioAnywhereDetails details : paDetailList) {
            add(details);
        }
    }
    
    /**
     * Always false, so an AdapterView never switches to its empty view, even when there are no
     * rows.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        PortfolioAnywhereDetails paDetail = getItem(position);

        TextView tv = (TextView) view.findViewById(R.id.text_view_name);
        tv.setText(paDetail.getStringExtra("desp"));

        tv = (TextView) view.findViewById(R.id.text_view_code);
        tv.setText(Util.format(paDetail.getIntExtra("symbol", 0), 5, false));

        TextView tvPosStatus = (TextView) view.findViewById(R.id.text_view_buy_sell_indicator);
        // "pos" equal to "1" marks a buy; any other value shows the sell marker.
        if (paDetail.getStringExtra("pos").equals("1")) {
            tvPosStatus.setBackgroundResource(Res.PA_INDICATOR_BUY[Util.THEME]);
            tvPosStatus.setText(R.string.portfolio_b);
        } else {
            tvPosStatus.setBackgroundResource(Res.PA_INDICATOR_SELL[Util.THEME]);
            tvPosStatus.setText(R.string.portfolio_s);
        }

        tv = (TextView) view.findViewById(R.id.text_view_last);
        tv.setText(Util.format(paDetail.getFloatExtra("last", 0), 3));

        tv = (TextView) view.findViewById(R.id.text_view_shares);
        tv.setText(String.valueOf(paDetail.getIntExtra("share", 0)));

        float tempNum = paDetail.getFloatExtra("change", 0);
        TextView tvChange = (TextView) view.findViewById(R.id.text_view_change);
        // The sign of the change picks the box: with CHANGE_COLOR 1 a rise is green and a fall
        // red, otherwise the colours are swapped.
        if (tempNum > 0) {
            if (Util.CHANGE_COLOR == 1) {
                view.findViewById(R.id.relative_layout_chg).setBackgroundResource(Res.WATCHLIST_CHG_BOX_GREEN_UP[Util.THEME]);
            } else {
                view.findViewById(R.id.relative_layout_chg).setBackgroundResource(Res.WATCHLIST_CHG_BOX_RED_UP[Util.THEME]);
            }
            // A "+" is prefixed only on rises; the fall branch shows the formatted value as is.
            tvChange.setText("+" + Util.format(tempNum, 3));
            
            TextView tvPctChange = (TextView) view.findViewById(R.id.text_view_pct_change);
            tvPctChange.setText("+" + Util.format(paDetail.getFloatExtra("pct_change", 0), 3) + "%");
        } else if (tempNum < 0) {
            if (Util.CHANGE_COLOR == 1) {
                view.findViewById(R.id.relative_layout_chg).setBackgroundResource(Res.WATCHLIST_CHG_BOX_RED_DOWN[Util.THEME]);
            } else {
                view.findViewById(R.id.relative_layout_chg).setBackgroundResource(Res.WATCHLIST_CHG_BOX_GREEN_DOWN[Util.THEME]);
            }
            tvChange.setText(Util.format(tempNum, 3));
            
            // tvChange is reused to hold the percent field, and it is reassigned again before the
            // industry text.
            tvChange = (TextView) view.findViewById(R.id.text_view_pct_change);
            tvChange.setText(Util.format(paDetail.getFloatExtra("pct_change", 0), 3) + "%");
        } else {
            view.findViewById(R.id.relative_layout_chg).setBackgroundResource(Res.WATCHLIST_CHG_BOX_GRAY[Util.THEME]);
            // A zero change shows fixed text instead of formatting the value.
            tvChange.setText("0.00");
            
            tvChange = (TextView) view.findViewById(R.id.text_view_pct_change);
            tvChange.setText("0.00%");
        }

        tv = (TextView) view.findViewById(R.id.text_view_entry);
        tv.setText(Util.format(paDetail.getFloatExtra("entry", 0), 3));

        tv = (TextView) view.findViewById(R.id.text_view_cap);
        tv.setText(Util.format(paDetail.getFloatExtra("cap", 0), 1, true));

        tv = (TextView) view.findViewById(R.id.text_view_cost);
        tv.setText(Util.format(paDetail.getFloatExtra("cost", 0), 1, true));

        // Only a positive profit prefixes "+" to both the amount and the percentage; the negative
        // and zero branches build the same unprefixed string.
        tempNum = paDetail.getFloatExtra("pl", 0);
        TextView tvPL = (TextView) view.findViewById(R.id.text_view_pl);
        if (tempNum > 0) {
            tvPL.setText("+" + Util.format(tempNum, 1, true) + "/+" + Util.format(paDetail.getFloatExtra("pct_pl", 0), 1) + "%");
        } else if (tempNum < 0) {
            tvPL.setText(Util.format(tempNum, 1, true) + "/" + Util.format(paDetail.getFloatExtra("pct_pl", 0), 1) + "%");
        } else {
            tvPL.setText(Util.format(tempNum, 1, true) + "/" + Util.format(paDetail.getFloatExtra("pct_pl", 0), 1) + "%");
        }
        // The profit and loss text is coloured by Util.setChangeColor according to its sign, while
        // the change above uses box backgrounds.
        Util.setChangeColor(view.getResources(), tvPL, tempNum);

        // tvChange is reused again, this time for the industry description.
        tvChange = (TextView) view.findViewById(R.id.text_view_industry);
        tvChange.setText(paDetail.getStringExtra("industry_desp"));

        return view;
    }

}
