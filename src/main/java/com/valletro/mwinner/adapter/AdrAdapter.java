/*
 * Binds each Adr record to a row of list_item_adr that compares a Hong Kong share with its
 * depositary receipt. getView lets ArrayAdapter inflate or recycle the row. It then fills the
 * H-share side, the ADR side, the conversion ratio and the premium from the record's extras.
 * Numeric extras default to Float.NaN, so a missing key shows a placeholder in black instead of a
 * number. One click listener from the constructor is attached to both code views, and each view's
 * tag carries the symbol that was clicked.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.dm.model.Adr;
import com.valletro.dzh.R;
import com.valletro.mwinner.Util;

import java.util.List;

public class AdrAdapter extends ArrayAdapter<Adr> {
    
    /**
     * Shared by all rows and attached to both the H code view and the ADR code view.
     */
    private View.OnClickListener mOnClickListener;
    
    public AdrAdapter(Context context, List<Adr> objects, View.OnClickListener onClickListener) {
        // text_view_desp first receives the item's toString(); getView replaces it with the name
        // extra.
        super(context, R.layout.list_item_adr, R.id.text_view_desp, objects);
        mOnClickListener = onClickListener;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        
        Adr adr = this.getItem(position);
        
        TextView tvDesp = (TextView) view.findViewById(R.id.text_view_desp);
        tvDesp.setText(adr.getStringExtra("name"));
        
        //H Share----------------------------------------------------------------------------------
        TextView tvHCode = (TextView) view.findViewById(R.id.text_view_h_code);
        tvHCode.setText(Util.format(adr.getIntExtra("h_symbol", 0), 5, false));
        tvHCode.setOnClickListener(this.mOnClickListener);
        // This tag is a boxed Integer, while the ADR code view below is tagged with a String. The
        // shared listener therefore gets a different tag type depending on which code was clicked.
        tvHCode.setTag(adr.getIntExtra("h_symbol", 0));
        
        TextView tvValue = (TextView) view.findViewById(R.id.text_view_h_change);
        // A missing h_pct_ch reads as NaN and shows the R.string.nan text in black; otherwise a
        // positive value gets a "+" prefix.
        Float change = adr.getFloatExtra("h_pct_ch", Float.NaN);
        if (Float.isNaN(change)) {
            tvValue.setText(R.string.nan);
            tvValue.setTextColor(view.getResources().getColor(R.color.black));
        } else {
            if (change > 0) {
                tvValue.setText("+" + Util.format(change, 3));
            } else if (change < 0) {
                tvValue.setText(Util.format(change, 3));
            } else {
                tvValue.setText(Util.format(change, 3));
            }
            Util.setChangeColor(view.getResources(), tvValue, change);
        }
        
        tvValue = (TextView) view.findViewById(R.id.text_view_h_price);
        // The H price is coloured by the H percent change still held in change, not by its own
        // value.
        Float price = adr.getFloatExtra("h_last", Float.NaN);
        if (Float.isNaN(price)) {
            tvValue.setText(R.string.nan);
            tvValue.setTextColor(view.getResources().getColor(R.color.black));
        } else {
            tvValue.setText(Util.format(price, 3));
            Util.setChangeColor(view.getResources(), tvValue, change);
        }
        
        //ADR Code---------------------------------------------------------------------------------
        TextView tvAdrCode = (TextView) view.findViewById(R.id.text_view_adr_code);
        tvAdrCode.setText(adr.getStringExtra("adr_symbol"));
        tvAdrCode.setOnClickListener(this.mOnClickListener);
        tvAdrCode.setTag(adr.getStringExtra("adr_symbol"));
        
        tvValue = (TextView) view.findViewById(R.id.text_view_adr_change);
        // change is reused for the ADR percent change, and it then colours both ADR prices below.
        change = adr.getFloatExtra("adr_pct_ch", Float.NaN);
        if (Float.isNaN(change)) {
            // The ADR side writes the literal "N/A" where the H side uses R.string.nan.
            tvValue.setText("N/A");
            tvValue.setTextColor(view.getResources().getColor(R.color.black));
        } else {
            if (change > 0) {
                tvValue.setText("+" + Util.format(change, 3));
            } else if (change < 0) {
                tvValue.setText(Util.format(change, 3));
            } else {
                tvValue.setText(Util.format(change, 3));
            }
            Util.setChangeColor(view.getResources(), tvValue, change);
        }
        
        tvValue = (TextView) view.findViewById(R.id.text_view_adr_price_usd);
        price = adr.getFloatExtra("adr_last_usd", Float.NaN);
        if (Float.isNaN(price)) {
            tvValue.setText("N/A");
            tvValue.setTextColor(view.getResources().getColor(R.color.black));
        } else {
            tvValue.setText(Util.format(price, 3));
            Util.setChangeColor(view.getResources(), tvValue, change);
        }
        
        tvValue = (TextView) view.findViewById(R.id.text_view_adr_price_hkd);
        price = adr.getFloatExtra("adr_last_HKD", Float.NaN);
        if (Float.isNaN(price)) {
            tvValue.setText("N/A");
            tvValue.setTextColor(view.getResources().getColor(R.color.black));
        } else {
            tvValue.setText(Util.format(price, 3));
            Util.setChangeColor(view.getResources(), tvValue, change);
        }
        
        TextView tvRatio = (TextView) view.findViewById(R.id.text_view_conversion_ratio);
        // The ratio is shown as the raw string extra, with no number formatting.
        tvRatio.setText(adr.getStringExtra("ratio"));
        
        tvValue = (TextView) view.findViewById(R.id.text_view_premium);
        // change now holds the premium, which sets its own colour; unlike AHAdapter, no "%" is
        // appended.
        change = adr.getFloatExtra("premium", Float.NaN);
        if (Float.isNaN(change)) {
            tvValue.setText("N/A");
            tvValue.setTextColor(view.getResources().getColor(R.color.black));
        } else {
            if (change > 0) {
                tvValue.setText("+" + Util.format(change, 3));
            } else if (change < 0) {
                tvValue.setText(Util.format(change, 3));
            } else {
                tvValue.setText(Util.format(change, 3));
            }
            Util.setChangeColor(view.getResources(), tvValue, change);
        }
        return view;
    }
}
