/*
 * Shows each Stock as a short-selling row: code, description, short-sell value, total turnover and
 * short-sell percent, each read from a named extra on the Stock. A subclass may pass a different
 * layout through the protected constructor, but that layout must hold the same view ids, because
 * getView looks them up unconditionally.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.Util;

import java.util.List;

public class ShortSellAdapter extends ArrayAdapter<Stock> {

    private LayoutInflater mInflater;
    private int mLayoutResId;

    public ShortSellAdapter(Context context, List<Stock> listStock) {
        this(context, listStock, R.layout.list_item_short_sell);
    }
    
    protected ShortSellAdapter(Context context, List<Stock> listStock, int layoutResId) {
        // Passes resource 0 because getView inflates its own layout and never calls the default
        // view code.
        super(context, 0, listStock);

        mInflater = LayoutInflater.from(context);
        mLayoutResId = layoutResId;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused; every field is rewritten below, so nothing from the previous
        // item is left showing.
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutResId, parent, false);
        }
        
        final Stock stock = getItem(position);
        TextView tv;

        tv = (TextView) convertView.findViewById(R.id.text_view_code);
        // A missing code extra falls back to 0 and is still formatted to width 5.
        tv.setText(Util.format(stock.getIntExtra("code", 0), 5, false));

        tv = (TextView) convertView.findViewById(R.id.text_view_desp);
        tv.setText(stock.getStringExtra("desp"));
        
        tv = (TextView) convertView.findViewById(R.id.text_view_short_sell_value);
        // Short-sell value and total turnover go through the same formatter but with 3 and 2 as
        // its third argument.
        tv.setText(Util.format(stock.getFloatExtra("short_sell", 0), false, 3, getContext()));

        tv = (TextView) convertView.findViewById(R.id.text_view_total_turn);
        tv.setText(Util.format(stock.getFloatExtra("total_turn", 0), false, 2, getContext()));

        tv = (TextView) convertView.findViewById(R.id.text_view_short_sell_pct);
        // The percent figure comes out of a separate formatter overload, with the sign appended
        // here.
        tv.setText(Util.format(stock.getFloatExtra("short_sell_pct", 0), 3) + "%");
        
        return convertView;
    }

}
