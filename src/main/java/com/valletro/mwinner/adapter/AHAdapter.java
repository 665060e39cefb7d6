/*
 * Binds each Ah record to a row of list_item_ah that pairs a Hong Kong share with its A share.
 * getView lets ArrayAdapter inflate or recycle the row. It then reads the record's extras by key
 * and writes the name, symbols, last prices, changes, percent changes and premium into the row.
 * Each group is coloured through Util.setChangeColor using its own change value. The click
 * listener given to the constructor is shared by all rows; it is attached to the H-share layout,
 * whose tag holds that row's H symbol.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.dm.model.Ah;
import com.valletro.dzh.R;
import com.valletro.mwinner.Util;

import java.util.List;

public class AHAdapter extends ArrayAdapter<Ah> {

	public static final String TAG = "AHAdapter";
	
	/**
	 * Shared by every row; it receives clicks on the H-share layout and can read the symbol from
	 * the clicked view's tag.
	 */
	private View.OnClickListener mOnClickListener;
	
	public AHAdapter(Context context, List<Ah> objects, View.OnClickListener onClickListener) {
		// Passing text_view_desp makes ArrayAdapter put the item's toString() there; getView then
		// overwrites it with the name extra.
		super(context, R.layout.list_item_ah, R.id.text_view_desp, objects);
		mOnClickListener = onClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		
		Ah ah = this.getItem(position);
		
		//Clickable layout for the hong kong share symbol code
		View layoutShare = view.findViewById(R.id.layout_h_share);
		layoutShare.setOnClickListener(this.mOnClickListener);
		// The tag is a String, so h_symbol 700 becomes "700", and a missing symbol becomes "0".
		layoutShare.setTag(String.valueOf(ah.getIntExtra("h_symbol", 0)));
		
		TextView tvDesp = (TextView) view.findViewById(R.id.text_view_desp);
		tvDesp.setText(String.valueOf(ah.getStringExtra("name")));
		
		TextView tvHShare = (TextView) view.findViewById(R.id.text_view_h_share);
		tvHShare.setText(Util.format(ah.getIntExtra("h_symbol", 0), 5, false));
		
		TextView tvLast = (TextView) view.findViewById(R.id.text_view_h_last);//hk last price
		TextView tvChange = (TextView) view.findViewById(R.id.text_view_h_change);//hk change
		TextView tvPctChange = (TextView) view.findViewById(R.id.text_view_h_pct_change);//hk pct change
		tvLast.setText(Util.format(ah.getFloatExtra("h_last", 0), 3));
		// The H change sets both the "+" prefix and the colour of all three H-share values; only a
		// positive change gets an explicit "+".
		float tempNum = ah.getFloatExtra("h_ch", 0);
		if(tempNum > 0){
			tvChange.setText("+" + Util.format(ah.getFloatExtra("h_ch", 0), 3));
			tvPctChange.setText("+" + Util.format(ah.getFloatExtra("h_pct_ch", 0), 3));
		} else if(tempNum < 0) {
			tvChange.setText(Util.format(ah.getFloatExtra("h_ch", 0), 3));
			tvPctChange.setText(Util.format(ah.getFloatExtra("h_pct_ch", 0), 3));
		} else {
			tvChange.setText(Util.format(ah.getFloatExtra("h_ch", 0), 3));
			tvPctChange.setText(Util.format(ah.getFloatExtra("h_pct_ch", 0), 3));
		}
		Util.setChangeColor(view.getResources(), tvChange, tempNum);
		Util.setChangeColor(view.getResources(), tvPctChange, tempNum);
		Util.setChangeColor(view.getResources(), tvLast, tempNum);
		
		TextView tvAShare = (TextView) view.findViewById(R.id.text_view_a_share);
		tvAShare.setText(ah.getStringExtra("a_symbol"));
		
		TextView tvALast = (TextView) view.findViewById(R.id.text_view_a_last);
		tvChange = (TextView) view.findViewById(R.id.text_view_a_change);
		tvPctChange = (TextView) view.findViewById(R.id.text_view_a_pct_change);
		tvALast.setText(Util.format(ah.getFloatExtra("a_last", 0), 3));
		tempNum = ah.getFloatExtra("a_ch", 0);
		// Unlike the H side, zero and negative A changes share one branch, so a change of 0 shows
		// no prefix.
		if(tempNum > 0){
			tvChange.setText("+" + Util.format(ah.getFloatExtra("a_ch", 0), 3));
			tvPctChange.setText("+" + Util.format(ah.getFloatExtra("a_pct_ch", 0), 3));
		} else {
			tvChange.setText(Util.format(ah.getFloatExtra("a_ch", 0), 3));
			tvPctChange.setText(Util.format(ah.getFloatExtra("a_pct_ch", 0), 3));
		}
		Util.setChangeColor(view.getResources(), tvChange, tempNum);
		Util.setChangeColor(view.getResources(), tvPctChange, tempNum);
		Util.setChangeColor(view.getResources(), tvALast, tempNum);
		
		TextView tvPremium = (TextView) view.findViewById(R.id.text_view_ah_pre);//ah premium
		tempNum = ah.getFloatExtra("premium", 0);
		Util.setChangeColor(view.getResources(), tvPremium , tempNum);
		// The NaN test has to come first because NaN > 0 is false, so a NaN premium would
		// otherwise reach the else branch and be formatted as a number.
		if(Float.isNaN(ah.getFloatExtra("premium", 0))){
			tvPremium.setText(R.string.nan);
		} else if(tempNum > 0){
			tvPremium.setText("+" + Util.format(ah.getFloatExtra("premium", 0), 3) + "%");
		} else {
			tvPremium.setText(Util.format(ah.getFloatExtra("premium", 0), 3) + "%");
		}
		
		return view;
	}
}
