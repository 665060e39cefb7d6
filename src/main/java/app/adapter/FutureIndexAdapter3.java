/*
 * Draws the header rows of a sectioned list of future-index data. Each header shows an Index
 * section's description, last value, change and percent change, with a text color and arrow icon
 * chosen from the sign of the change. SectionedListAdapter calls createView for header rows, and
 * getSectionItem returns the nearest section at or before the row. Colors and icons come from
 * theme arrays indexed by AppUtils.marketType, and AppUtils.colorSign decides whether a rise is
 * painted green or red.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valletro.android.dm.model.FutureIndex;
import com.valletro.android.dm.model.Index;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import app.theme.ThemeResourceSets;

public class FutureIndexAdapter3 extends SectionedListAdapter<FutureIndex, Index> {
	
	public FutureIndexAdapter3(final Context context, final ListAdapter wrappedAdapter) {
		// createView inflates headerLayout, so every id looked up in createView must exist in the
		// layout passed here.
		super(context, wrappedAdapter, R.layout.list_item_header_future_latest_search);
	}
	
	@Override
	protected View createView(final int position, final View convertView, final ViewGroup parent) {
		
		View result = convertView;
		if (result == null) {
			result = inflater.inflate(headerLayout, parent, false);
		}
		
		final Index item = getSectionItem(position);
		final TextView tvDesp = result.findViewById(R.id.text_view_desp);
		tvDesp.setText(item.getStringExtra("desp"));
		
		// Missing extras read as 0. A change of 0 matches neither sign branch, so it gives the
		// gray color and the transparent arrow.
		final double last = item.getFloatExtra("last", 0f);
		final double change = item.getFloatExtra("change", 0f);
		final double percentChange = item.getFloatExtra("pct_change", 0f);
		
		final int changeColor = getChangeColor(change);
		// Stays transparent when change is exactly 0, so a reused view does not keep an arrow from
		// an earlier row.
		int iconChange = R.color.transparent;
		
		// With colorSign 1 a rise takes the green up arrow and a fall the red down arrow; any
		// other value swaps the colors.
		if (AppUtils.colorSign == 1) {
			if (change > 0) {
				iconChange = ThemeResourceSets.quoteArrowGreenUpIcons[AppUtils.marketType];
			} else if (change < 0) {
				iconChange = ThemeResourceSets.quoteArrowRedDownIcons[AppUtils.marketType];
			}
		} else {
			if (change > 0) {
				iconChange = ThemeResourceSets.quoteArrowRedDownUpIcons[AppUtils.marketType];
			} else if (change < 0) {
				iconChange = ThemeResourceSets.quoteArrowGreenDownIcons[AppUtils.marketType];
			}
		}
		
		final TextView textLast = result.findViewById(R.id.text_view_last);
		textLast.setText(AppUtils.formatNumberFull(last, 1, true, 2, true, 0.0, 0.0, ""));
		textLast.setTextColor(changeColor);
		
		final ImageView ivArrow = result.findViewById(R.id.image_view_arrow);
		ivArrow.setImageResource(iconChange);
		
		final TextView tvChange = result.findViewById(R.id.text_view_change);
		tvChange.setText(AppUtils.formatSigned(change, true, 2));
		tvChange.setTextColor(changeColor);
		
		final TextView tvPercentChange = result.findViewById(R.id.text_view_pct_change);
		// The absolute value is formatted, so -1.5 and 1.5 both pass 1.5 to formatDecimal; the
		// direction shows only through color and arrow.
		tvPercentChange.setText("(" + AppUtils.formatDecimal(Math.abs(percentChange), 2) + "%)");
		tvPercentChange.setTextColor(changeColor);
		
		return result;
	}
	
	/**
	 * Uses the same sign rule as the arrow: with colorSign 1 positive is green and negative is
	 * red, otherwise the two are reversed, and exactly 0 is gray.
	 */
	protected int getChangeColor(final double change) {
		if (AppUtils.colorSign == 1) {
			return getContext().getResources().getColor(change > 0 ? ThemeResourceSets.greenPalette[AppUtils.marketType]
					: change < 0 ? ThemeResourceSets.redPalette[AppUtils.marketType] : ThemeResourceSets.grayPalette[AppUtils.marketType]);
		}
		return getContext().getResources().getColor(change > 0 ? ThemeResourceSets.redPalette[AppUtils.marketType]
				: change < 0 ? ThemeResourceSets.greenPalette[AppUtils.marketType] : ThemeResourceSets.grayPalette[AppUtils.marketType]);
	}
}
