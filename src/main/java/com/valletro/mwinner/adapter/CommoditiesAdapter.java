/*
 * Binds each Commodities record to a row of list_item_commodities. The row shows the description,
 * unit, last price, change, percent change, last update time, bid, ask, low and high. getView lets
 * ArrayAdapter inflate or recycle the row and then sets every view from the record's extras. The
 * change value colours the last price, the change and the percent change. A NaN price shows "N/A",
 * and the length of the description picks one of two text sizes.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.dm.C;
import com.valletro.android.dm.model.Commodities;
import com.valletro.dzh.R;
import com.valletro.mwinner.Util;

import java.util.Date;
import java.util.List;

public class CommoditiesAdapter extends ArrayAdapter<Commodities> {

	
	public CommoditiesAdapter(Context context, List<Commodities> objects) {
		// text_view_desp first receives the item's toString(); getView later overwrites it with
		// the description extra.
		super(context, R.layout.list_item_commodities, R.id.text_view_desp, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		
		Commodities commodities = this.getItem(position);

		float change = commodities.getFloatExtra("change", 0);

		// A NaN change is replaced by 0, so the sign test and every colour call below treat it as
		// no change.
		if (Float.isNaN(change)) {
			change = 0;
		}

		TextView tvValue = (TextView) view.findViewById(R.id.text_view_last);
		float tempNum = commodities.getFloatExtra("last", 0);
		if (!Float.isNaN(tempNum)) {
			// Prices use 2 decimals, while the change and percent change use 3.
			tvValue.setText(Util.format(tempNum, 2));
		} else {
			tvValue.setText("N/A");
		}
		Util.setChangeColor(view.getResources(), tvValue, change);

		tvValue = (TextView) view.findViewById(R.id.text_view_change);
		// A change of 0, including a NaN turned into 0, shows without "+".
		if(change > 0){
			tvValue.setText("+" + Util.format(change, 3));
		} else {
			tvValue.setText(Util.format(change, 3));
		}
		Util.setChangeColor(view.getResources(), tvValue, change);

		TextView tvPctChange = (TextView) view.findViewById(R.id.text_view_pct_change);
		tempNum = commodities.getFloatExtra("pct_change", 0);
		// When the percentage is NaN, "N/A" is shown, as for the last price.
		if (!Float.isNaN(tempNum)) {
			// Math.abs drops the sign, so -1.25 and 1.25 produce the same text; only the colour
			// taken from change shows the direction.
			tvPctChange.setText("("+Util.format(Math.abs(tempNum), 3)+"%)");
		} else {
			tvPctChange.setText("N/A");
		}
		Util.setChangeColor(view.getResources(), tvPctChange, change);

		TextView tvUnit = (TextView) view.findViewById(R.id.text_view_unit);
		tvUnit.setText(commodities.getStringExtra("unit"));

		String desp = commodities.getStringExtra("description");
		tvValue = (TextView) view.findViewById(R.id.text_view_desp);
		tvValue.setText(desp);

		// The threshold is 15 characters: a 14-character name gets the big size and a 15-character
		// one the small. Both branches set a size, so a recycled row never keeps the previous
		// size.
		if (desp.length() >= 15) {
			tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(R.dimen.commodities_name_text_size_small));
		} else {
			tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(R.dimen.commodities_name_text_size_big));
		}

		tvValue = (TextView) view.findViewById(R.id.text_view_last_update);
		// 0 means no timestamp and shows "N/A"; any other value is read as epoch milliseconds for
		// the Date.
		if(commodities.getLongExtra("last_update", 0) != 0L){	
			tvValue.setText(C.DATE_FORMAT_NO_DATE.format(new Date(commodities.getLongExtra("last_update", 0))));
		} else {
			tvValue.setText("N/A");
		}
		
		// Bid, ask, low and high get no colour call, so they keep the colour the view already has.
		tvValue = (TextView) view.findViewById(R.id.text_view_bid);
		tempNum = commodities.getFloatExtra("bid", 0);
		if (!Float.isNaN(tempNum)) {
			tvValue.setText(Util.format(tempNum, 2));
		} else {
			tvValue.setText("N/A");
		}
		
		tvValue = (TextView) view.findViewById(R.id.text_view_ask);
		tempNum = commodities.getFloatExtra("ask", 0);
		if (!Float.isNaN(tempNum)) {
			tvValue.setText(Util.format(tempNum, 2));
		} else {
			tvValue.setText("N/A");
		}
		
		tvValue = (TextView) view.findViewById(R.id.text_view_low);
		tempNum = commodities.getFloatExtra("LOW", 0);
		if (!Float.isNaN(tempNum)) {
			tvValue.setText(Util.format(tempNum, 2));
		} else {
			tvValue.setText("N/A");
		}
		
		tvValue = (TextView) view.findViewById(R.id.text_view_high);
		tempNum = commodities.getFloatExtra("high", 0);
		if (!Float.isNaN(tempNum)) {
			tvValue.setText(Util.format(tempNum, 2));
		} else {
			tvValue.setText("N/A");
		}
		
		
		return view;
	}

}
