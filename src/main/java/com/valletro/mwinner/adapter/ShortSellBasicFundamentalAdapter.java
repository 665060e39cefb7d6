/*
 * Shows each Stock as a dated short-selling row: last-update date, short-sell value, total
 * turnover and short-sell percent. It relies on ArrayAdapter's built-in inflation and recycling,
 * then fills the row's fields from named extras.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.dm.C;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.Util;

import java.util.Date;
import java.util.List;

public class ShortSellBasicFundamentalAdapter extends ArrayAdapter<Stock> {
	
	public ShortSellBasicFundamentalAdapter(Context context, List<Stock> objects) {
		// text_view_date is the field the default view writes the item's toString into; getView
		// then replaces it with the formatted date.
		super(context, R.layout.list_item_basic_fundamental_short_sell, R.id.text_view_date, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		
		Stock stock = getItem(position);
		TextView tv;
		tv = (TextView) v.findViewById(R.id.text_view_date);
		// last_update is read as epoch milliseconds; a missing extra gives 0, which formats as the
		// first day of the epoch.
		tv.setText(C.DATE_FORMAT_NO_TIME_2.format(new Date(stock.getLongExtra("last_update", 0))));
		tv = (TextView) v.findViewById(R.id.text_view_short_sell_value);
		// Unlike ShortSellAdapter, the short-sell value here uses 2 as the formatter's third
		// argument, the same as total turnover.
		tv.setText(Util.format(stock.getFloatExtra("short_sell", 0), false, 2, getContext()));
		tv = (TextView) v.findViewById(R.id.text_view_total_turn);
		tv.setText(Util.format(stock.getFloatExtra("total_turn", 0), false, 2, getContext()));
		tv = (TextView) v.findViewById(R.id.text_view_short_sell_pct);
		tv.setText(Util.format(stock.getFloatExtra("short_sell_pct", 0), 3) + "%");		
		
		return v;
	}

}
