/*
 * Renders a list of strings for a popup window, highlighting the row at selectedIndex and drawing
 * one optional disabled item with a separate empty layout. Removing an item records its position
 * so that the selection can shift down past it. That record is cleared once the last row has been
 * bound.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.theme.ThemeResourceSets;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;

import java.util.List;

public class PopupListAdapter extends ArrayAdapter<String> {

	private String disabledItem = null;
	private int selectedIndex = 0;
	/**
	 * Integer.MAX_VALUE means no removal is pending, so adjustSelection leaves indexes unchanged.
	 */
	private int removedIndex = Integer.MAX_VALUE;

	public PopupListAdapter(Context context, List<String> data) {
		super(context, 0, data);

	}

	public void removeItem(int position) {
		String item = getItem(position);
		// ArrayAdapter.remove drops the first equal string, which is a different row when a
		// duplicate comes earlier.
		remove(item);
		this.removedIndex = position;
		adjustSelection(selectedIndex);
	}

	public void setDisabledItem(String disabledItem) {
		this.disabledItem = disabledItem;
	}

	public void adjustSelection(int index) {
		// Indexes at or after the removed position move back by one: with removedIndex 2, 4
		// becomes 3, 2 becomes 1, and 1 stays.
		this.selectedIndex = (index >= removedIndex) ? (index - 1) : index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String item = getItem(position);
		View view;
		if (disabledItem != null && disabledItem.equals(item)) {
			// A matching disabled row is returned as it is, with no text set; otherwise the empty
			// layout is inflated.
			if (convertView == null || convertView.getId() != R.layout.list_item_popup_window_empty) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_popup_window_empty, parent, false);
			} else {
				return convertView;
			}
		} else {
			if (convertView == null || convertView.getId() != R.layout.list_item_popup_window) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_popup_window, parent, false);
			} else {
				view = convertView;
			}
			// update view
			TextView popupItemName = (TextView) view.findViewById(R.id.text_view_name);
			popupItemName.setText(item);
			view.setTag(item);
			if (position == selectedIndex) {
				view.findViewById(R.id.linear_layout_popup_window)
						.setBackgroundResource(ThemeResourceSets.popUpBuySellSelectedIcons[AppUtils.marketType]);
			} else {
				view.findViewById(R.id.linear_layout_popup_window)
						.setBackgroundResource(ThemeResourceSets.popUpWindowItemIcons[AppUtils.marketType]);
			}
			// Binding the last row ends the pending removal, so later adjustSelection calls no
			// longer shift.
			if ((position == getCount() - 1) && (removedIndex != Integer.MAX_VALUE)) {
				removedIndex = Integer.MAX_VALUE;
			}
			return view;
		}
		return view;
	}
}
