/*
 * Specialises ExpandableWrapperAdapter for stock rows and passes it the view ids that expand and
 * collapse each row. It keeps two optional pairs of on/off toggle icons, one for change and one
 * for data columns, in step with the row's state. A pair is handled only when its "on" view exists
 * in the row, so layouts are expected to contain both views of a pair or neither.
 */
package app.adapter;

import android.view.View;
import android.widget.ArrayAdapter;

import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;

public class ExpandableStockAdapter<T extends Stock> extends ExpandableWrapperAdapter<T> {

	/**
	 * The constructor
	 * 
	 * @param adapter
	 */
	public ExpandableStockAdapter(ArrayAdapter<T> adapter, ExpandListener listener) {
		// Uses layout_expand as the expandable part; the second constructor lets a caller name a
		// different one while keeping the same collapse control.
		super(adapter, R.id.layout_expand, R.id.layout_expand_collapse, listener);
	}

	public ExpandableStockAdapter(ArrayAdapter<T> adapter, int expandableLayoutRes, ExpandListener listener) {
		super(adapter, expandableLayoutRes, R.id.layout_expand_collapse, listener);
	}

	/**
	 * Does something when the expand state has been changed
	 * 
	 */
	@Override
	protected void onExpandStateChanged(View row, boolean isExpanding, boolean tickOnly) {
		// The base class runs first, so the icon changes below are applied on top of its own
		// expand handling.
		super.onExpandStateChanged(row, isExpanding, tickOnly);

		View toggleChangeOn = row.findViewById(R.id.image_view_change_toggle_on);
		View toggleChangeOff = row.findViewById(R.id.image_view_change_toggle_off);
		View toggleDataColumnOn = row.findViewById(R.id.image_view_data_column_toggle_on);
		View toggleDataColumnOff = row.findViewById(R.id.image_view_data_column_toggle_off);

		if (isExpanding) {
			if (toggleChangeOn != null) {
				// A tick-only expand hides the "on" icon with INVISIBLE, which keeps its space,
				// and shows the "off" icon. A full expand shows "on" and removes "off" with GONE.
				// Both pairs follow the same rule.
				toggleChangeOn.setVisibility(tickOnly ? View.INVISIBLE : View.VISIBLE);
				toggleChangeOff.setVisibility(tickOnly ? View.VISIBLE : View.GONE);
			}
			if (toggleDataColumnOn != null) {
				toggleDataColumnOn.setVisibility(!tickOnly ? View.VISIBLE : View.INVISIBLE);
				toggleDataColumnOff.setVisibility(!tickOnly ? View.GONE : View.VISIBLE);
			}
		} else {
			// Collapsing always returns both pairs to showing "on", with "off" INVISIBLE.
			if (toggleChangeOn != null) {
				toggleChangeOn.setVisibility(View.VISIBLE);
				toggleChangeOff.setVisibility(View.INVISIBLE);
			}
			if (toggleDataColumnOn != null) {
				toggleDataColumnOn.setVisibility(View.VISIBLE);
				toggleDataColumnOff.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Does something when the state of the expandable view has been changed.
	 * 
	 */
	@Override
	protected void applyExpandState(View row, int position, T object, int toggleState, int numberOfExpandableViewVisibleAfterCollapse) {
		View toggleChangeOn = row.findViewById(R.id.image_view_change_toggle_on);
		View toggleChangeOff = row.findViewById(R.id.image_view_change_toggle_off);
		View toggleDataColumnOn = row.findViewById(R.id.image_view_data_column_toggle_on);
		View toggleDataColumnOff = row.findViewById(R.id.image_view_data_column_toggle_off);

		// State 0 shows the "off" icons; any other value shows the "on" icons. The hidden icon
		// uses GONE here, unlike the INVISIBLE used on collapse.
		switch (toggleState) {
		case 0:
			if (toggleChangeOn != null) {
				toggleChangeOff.setVisibility(View.VISIBLE);
				toggleChangeOn.setVisibility(View.GONE);
			}
			if (toggleDataColumnOn != null) {
				toggleDataColumnOff.setVisibility(View.VISIBLE);
				toggleDataColumnOn.setVisibility(View.GONE);
			}
			break;
		default:
			if (toggleChangeOn != null) {
				toggleChangeOn.setVisibility(View.VISIBLE);
				toggleChangeOff.setVisibility(View.GONE);
			}
			if (toggleDataColumnOn != null) {
				toggleDataColumnOn.setVisibility(View.VISIBLE);
				toggleDataColumnOff.setVisibility(View.GONE);
			}
			break;
		}
	}
}
