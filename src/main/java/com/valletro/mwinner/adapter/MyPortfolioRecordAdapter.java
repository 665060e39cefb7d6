/*
 * Lists portfolio records as rows that act as toggles. The adapter itself is the click listener
 * for every row: it finds the record through a position tag and flips its "is_selected" extra.
 * Records marked as added, or holding 50 or more entries, cannot become selected.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.dm.model.MyPortfolioRecord;
import com.valletro.dzh.R;

import java.util.List;

public class MyPortfolioRecordAdapter 
		extends ArrayAdapter<MyPortfolioRecord> 
		implements OnClickListener {

	public MyPortfolioRecordAdapter(Context context, List<MyPortfolioRecord> objects) {
		super(context, 0, objects);
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	if (convertView == null) {
    		convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_my_portfolio_record, parent, false);
    	}
    	// Recycled rows are re-tagged on every bind, so the tag, keyed by the layout id, always
    	// holds the current position.
    	convertView.setTag(R.layout.list_item_my_portfolio_record, position);
    	convertView.setOnClickListener(this);
    	MyPortfolioRecord portfolioRecord = getItem(position);
    	TextView textViewPortfolioName = (TextView) convertView.findViewById(R.id.text_view_portfolio_name);
    	textViewPortfolioName.setText(portfolioRecord.getStringExtra("my_portfolio_name"));
    	TextView textViewAdded = (TextView) convertView.findViewById(R.id.text_view_added);
    	textViewAdded.setVisibility(portfolioRecord.getBooleanExtra("is_added", false) ? View.VISIBLE : View.GONE);
    	// Rows already added never appear selected, even if their flag is set.
    	convertView.setSelected(portfolioRecord.getBooleanExtra("is_selected", false) && !portfolioRecord.getBooleanExtra("is_added", false));
    	return convertView;
    }

	@Override
	public void onClick(View v) {
		if (v.getTag(R.layout.list_item_my_portfolio_record) != null) {
			int position = (Integer) v.getTag(R.layout.list_item_my_portfolio_record);
			MyPortfolioRecord portfolioRecord = getItem(position);
			// Becomes true only when the record was unselected, not added, and its list has fewer
			// than 50 entries. A second click therefore deselects it, and a full list of 50 stays
			// unselected.
			portfolioRecord.putExtra("is_selected", 
					!portfolioRecord.getBooleanExtra("is_selected", false) && 
					!portfolioRecord.getBooleanExtra("is_added", false) && 
					portfolioRecord.getIntegerArrayListExtra("my_portfolio_list").size() < 50);
			v.setSelected(portfolioRecord.getBooleanExtra("is_selected", false));
		}
	}
}
