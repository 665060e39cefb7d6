/*
 * Shows each int[] item as a row of six symbol codes, one per text view. A nonzero code is
 * formatted with Util.format(code, 5, false), stored as an Integer tag and made clickable through
 * the shared listener. A zero code leaves its cell blank and not clickable. Each array must hold
 * at least six entries, because indexes 0 to 5 are read directly.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.dzh.R;
import com.valletro.mwinner.Util;

import java.util.List;

public class RelatedWarrantsCbbcsAdapter extends ArrayAdapter<int[]> {

	private View.OnClickListener mOnClickListener;

	public RelatedWarrantsCbbcsAdapter(Context context, List<int[]> objects, View.OnClickListener OnClickListener) {
		// ArrayAdapter's default view writes the item's toString into text_view_symbol_1; getView
		// always overwrites that cell afterwards.
		super(context, R.layout.list_item_related_warrants_cbbcs, R.id.text_view_symbol_1, objects);
		mOnClickListener = OnClickListener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		
		// A zero in any of the six slots marks an empty cell.
		int[] symbol = getItem(position);
		TextView tv;
		tv = (TextView) v.findViewById(R.id.text_view_symbol_1);
		if (symbol[0] != 0) {
			tv.setText(Util.format(symbol[0], 5, false));
			// The click listener can read the clicked code back from this Integer tag.
			tv.setTag(Integer.valueOf(symbol[0]));
			tv.setOnClickListener(mOnClickListener);
		} else {
			tv.setText("");
			tv.setTag(null);
			tv.setOnClickListener(null);
		}
		tv = (TextView) v.findViewById(R.id.text_view_symbol_2);
		if (symbol[1] != 0) {
			tv.setText(Util.format(symbol[1], 5, false));
			tv.setTag(Integer.valueOf(symbol[1]));
			tv.setOnClickListener(mOnClickListener);
		} else {
			tv.setText("");
			tv.setTag(null);
			tv.setOnClickListener(null);
		}
		tv = (TextView) v.findViewById(R.id.text_view_symbol_3);
		if (symbol[2] != 0) {
			tv.setText(Util.format(symbol[2], 5, false));
			tv.setTag(Integer.valueOf(symbol[2]));
			tv.setOnClickListener(mOnClickListener);
		} else {
			tv.setText("");
			tv.setTag(null);
			tv.setOnClickListener(null);
		}
		tv = (TextView) v.findViewById(R.id.text_view_symbol_4);
		if (symbol[3] != 0) {
			tv.setText(Util.format(symbol[3], 5, false));
			tv.setTag(Integer.valueOf(symbol[3]));
			tv.setOnClickListener(mOnClickListener);
		} else {
			tv.setText("");
			tv.setTag(null);
			tv.setOnClickListener(null);
		}
		tv = (TextView) v.findViewById(R.id.text_view_symbol_5);
		if (symbol[4] != 0) {
			tv.setText(Util.format(symbol[4], 5, false));
			tv.setTag(Integer.valueOf(symbol[4]));
			tv.setOnClickListener(mOnClickListener);
		} else {
			tv.setText("");
			tv.setTag(null);
			tv.setOnClickListener(null);
		}
		tv = (TextView) v.findViewById(R.id.text_view_symbol_6);
		if (symbol[5] != 0) {
			tv.setText(Util.format(symbol[5], 5, false));
			tv.setTag(Integer.valueOf(symbol[5]));
			tv.setOnClickListener(mOnClickListener);
		} else {
			tv.setText("");
			tv.setTag(null);
			tv.setOnClickListener(null);
		}

		return v;
	}
}
