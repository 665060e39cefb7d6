/*
 * Fills a commodities quote row: ArrayAdapter's own getView inflates or recycles
 * list_item_commodities, then each price, time and description field is overwritten from the
 * item's extras. NaN prices print "N/A", while last, change and percent change are all colored by
 * the change value alone. The description's length picks between two text sizes.
 */
package app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.common.LogonConfig;

import com.valletro.android.dm.model.Commodities;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;

import java.util.Date;
import java.util.List;

/**
 * Adapter for commodities list.
 */
public class CommoditiesAdapter extends ArrayAdapter<Commodities> {

	public CommoditiesAdapter(Context context, List<Commodities> objects) {
		// Passing text_view_desp lets super.getView bind the item's text there; the description is
		// written over it further down.
		super(context, R.layout.list_item_commodities, R.id.text_view_desp, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		
		Commodities commodities = (Commodities) getItem(position);
		float change = commodities.getFloatExtra("change", 0);
		
		// A NaN change is treated as 0 so the sign prefix and the three change colors fall back to
		// their zero case.
		if (Float.isNaN(change)) {
			change = 0;
		}
		
		TextView lastTextView = (TextView) view.findViewById(R.id.text_view_last);
		float last = commodities.getFloatExtra("last", 0);
		if (!Float.isNaN(last)) {
			lastTextView.setText(AppUtils.formatDecimal(last, 2));
		} else {
			lastTextView.setText("N/A");
		}
		AppUtils.setChangeColor(view.getResources(), lastTextView, change);
		
		TextView changeTextView = (TextView) view.findViewById(R.id.text_view_change);
		// Only a strictly positive change gets a leading "+"; zero and negative values print
		// exactly as formatDecimal renders them.
		if (change > 0) {
			changeTextView.setText("+" + AppUtils.formatDecimal(change, 3));
		} else {
			changeTextView.setText(AppUtils.formatDecimal(change, 3));
		}
		AppUtils.setChangeColor(view.getResources(), changeTextView, change);
		
		TextView percentChangeTextView = (TextView) view.findViewById(R.id.text_view_pct_change);
		float percentChange = commodities.getFloatExtra("pct_change", 0);
		if (!Float.isNaN(percentChange)) {
			// Only the magnitude is shown: -1.25 and 1.25 both print from 1.25 inside parentheses,
			// the direction being carried by the color.
			percentChangeTextView.setText("(" + AppUtils.formatDecimal(Math.abs(percentChange), 3) + "%)");
		} else {
			percentChangeTextView.setText("N/A");
		}
		AppUtils.setChangeColor(view.getResources(), percentChangeTextView, change);
		
		TextView unitTextView = ((TextView) view.findViewById(R.id.text_view_unit));
		unitTextView.setText(commodities.getStringExtra("unit"));
		
		String description = commodities.getStringExtra("description");
		TextView desTextView = (TextView) view.findViewById(R.id.text_view_desp);
		desTextView.setText(description);
		// Descriptions of 15 or more characters get the small text size, 14 or fewer the big one.
		if (description.length() >= 15) {
			desTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					view.getResources().getDimensionPixelSize(R.dimen.commodities_name_text_size_small));
		} else {
			desTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					view.getResources().getDimensionPixelSize(R.dimen.commodities_name_text_size_big));
		}
		
		TextView lastUpdateTextView = (TextView) view.findViewById(R.id.text_view_last_update);
		// A timestamp of 0 is read as absent and shows "N/A"; any other value is formatted with
		// LogonConfig.timeFormat.
		if (commodities.getLongExtra("last_update", 0) != 0) {
			lastUpdateTextView.setText(LogonConfig.timeFormat.format(
					new Date(commodities.getLongExtra("last_update", 0))));
		} else {
			lastUpdateTextView.setText("N/A");
		}
		
		// Bid, ask, low and high each follow the same rule, two decimals or "N/A" when NaN, and
		// unlike last they are not colored.
		TextView bidTextView = (TextView) view.findViewById(R.id.text_view_bid);
		float bid = commodities.getFloatExtra("bid", 0);
		if (!Float.isNaN(bid)) {
			bidTextView.setText(AppUtils.formatDecimal(bid, 2));
		} else {
			bidTextView.setText("N/A");
		}
		
		TextView askTextView = (TextView) view.findViewById(R.id.text_view_ask);
		float ask = commodities.getFloatExtra("ask", 0);
		if (!Float.isNaN(ask)) {
			askTextView.setText(AppUtils.formatDecimal(ask, 2));
		} else {
			askTextView.setText("N/A");
		}
		
		TextView lowTextView = (TextView) view.findViewById(R.id.text_view_low);
		float low = commodities.getFloatExtra("LOW", 0);
		if (!Float.isNaN(low)) {
			lowTextView.setText(AppUtils.formatDecimal(low, 2));
		} else {
			lowTextView.setText("N/A");
		}
		
		TextView highTextView = (TextView) view.findViewById(R.id.text_view_high);
		float high = commodities.getFloatExtra("high", 0);
		if (!Float.isNaN(high)) {
			highTextView.setText(AppUtils.formatDecimal(high, 2));
		} else {
			highTextView.setText("N/A");
		}
		
		return view;
	}
}
