/*
 * Binds CorporateEvent records to rows of one shared layout, reading each field from the event's
 * named extras. For every row it first hides all optional blocks, then picks a background, fills
 * the header area according to the mode set by setEventId, shows the one detail block matching the
 * event type code, and wires the code view to the click listener. In search mode the background
 * depends on whether neighbouring events fall on the same day, which relies on the size given
 * through setSizeToAdapter. getView reads all three setter values on every call, so they should be
 * set before the list renders.
 */
package com.valletro.mwinner.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletro.android.dm.C;
import com.valletro.android.dm.model.CorporateEvent;
import com.valletro.dzh.R;
import com.valletro.mwinner.Res;
import com.valletro.mwinner.Util;

import java.util.Date;
import java.util.List;

public class CorporateEventAdapter extends ArrayAdapter<CorporateEvent> {

	/**
	 * Attached to the code view of every row; that view's tag carries the symbol as a string.
	 */
	private View.OnClickListener mOnClickListener;

	/**
	 * Codes compared with the event's "event_type" extra to choose the label and the detail block.
	 */
	public static final String EVENT_RESULT = "RA";

	public static final String EVENT_DIVIDEND = "DA";

	public static final String EVENT_CAP_RAISED = "CR";

	public static final String EVENT_SPLIT_MERGE = "SSSM";
	
	/**
	 * Header mode read in getView: 0 shows type label, security name and code; 1 shows the event
	 * name as label with code; 2 shows the type label without code; 3 hides the header. Any other
	 * value leaves the header area hidden.
	 */
	private int mEventId;
	
	private boolean mIsSearch;
	
	/**
	 * Row count used for search-mode backgrounds, set separately from the adapter's own count;
	 * position + 1 == mSize marks the last row.
	 */
	private int mSize;

	public CorporateEventAdapter(Context context, List<CorporateEvent> objects, View.OnClickListener onClickListener) {
		super(context, 0, objects);
		mOnClickListener = onClickListener;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_corporate_event, parent, false);
		}

		LinearLayout linearLayoutCorporateEvent = (LinearLayout) convertView.findViewById(R.id.linear_layout_corporate_event);
		LinearLayout linearLayoutResult = (LinearLayout) convertView.findViewById(R.id.linear_layout_corporate_event_result);
		LinearLayout linearLayoutDividend = (LinearLayout) convertView.findViewById(R.id.linear_layout_corporate_event_dividend);
		LinearLayout linearLayoutCapRaised = (LinearLayout) convertView.findViewById(R.id.linear_layout_corporate_event_cap_raised);
		LinearLayout linearLayoutSplitMerge = (LinearLayout) convertView.findViewById(R.id.linear_layout_corporate_event_split_merge);
		LinearLayout linearLayoutSecurity = (LinearLayout) convertView.findViewById(R.id.linear_layout_corporate_event_security);
		LinearLayout linearLayoutHeader = (LinearLayout) convertView.findViewById(R.id.linear_layout_corporate_event_header);
		TextView textViewCode = (TextView) convertView.findViewById(R.id.text_view_code);

		// A recycled view keeps the visibility from its previous row, so every optional block is
		// hidden before the ones for this event are shown.
		linearLayoutResult.setVisibility(View.GONE);
		linearLayoutDividend.setVisibility(View.GONE);
		linearLayoutCapRaised.setVisibility(View.GONE);
		linearLayoutSplitMerge.setVisibility(View.GONE);
		linearLayoutSecurity.setVisibility(View.GONE);
		linearLayoutHeader.setVisibility(View.GONE);
		textViewCode.setVisibility(View.GONE);

		CorporateEvent event = getItem(position);

		if ((!mIsSearch)) {
			
			linearLayoutCorporateEvent.setBackgroundResource(Res.CE_LIST_ITEM_BG[Util.THEME]);
			
		} else {
			// Search results are grouped by the day of "event_date" formatted without time: the
			// first row of a same-day run gets the top background, inner rows middle, the last
			// bottom, and a lone row individual. E.g. days [A, A, B] give top,
			// DH_LIST_ITEM_BOTTOM, then CE_LIST_ITEM_BOTTOM since B differs from A.
			if (mSize == 1) {
				linearLayoutCorporateEvent.setBackgroundResource(Res.CE_LIST_ITEM_BG[Util.THEME]);
			} else if (position == 0) {
				String currentDate = C.DATE_FORMAT_NO_TIME.format(new Date(event.getLongExtra("event_date", 0L)));
				String backDate = C.DATE_FORMAT_NO_TIME.format(new Date(getItem(position + 1).getLongExtra("event_date", 0L)));

				if (!currentDate.equals(backDate)) {
					linearLayoutCorporateEvent.setBackgroundResource(Res.CE_LIST_ITEM_INDIVIDUAL[Util.THEME]);
				} else {
					linearLayoutCorporateEvent.setBackgroundResource(Res.CE_LIST_ITEM_TOP[Util.THEME]);
				}
			} else if (position >= 1 && (position + 1) != mSize) {
				String frontDate = C.DATE_FORMAT_NO_TIME.format(new Date(getItem(position - 1).getLongExtra("event_date", 0L)));
				String currentDate = C.DATE_FORMAT_NO_TIME.format(new Date(event.getLongExtra("event_date", 0L)));
				String backDate = C.DATE_FORMAT_NO_TIME.format(new Date(getItem(position + 1).getLongExtra("event_date", 0L)));

				if (!currentDate.equals(frontDate)) {

					if (!currentDate.equals(backDate)) {
						linearLayoutCorporateEvent.setBackgroundResource(Res.CE_LIST_ITEM_INDIVIDUAL[Util.THEME]);
					} else {
						linearLayoutCorporateEvent.setBackgroundResource(Res.CE_LIST_ITEM_TOP[Util.THEME]);
					}

				} else {

					if (!currentDate.equals(backDate)) {
						linearLayoutCorporateEvent.setBackgroundResource(Res.DH_LIST_ITEM_BOTTOM[Util.THEME]);
					} else {
						linearLayoutCorporateEvent.setBackgroundResource(Res.DH_LIST_ITEM_MIDDLE[Util.THEME]);
					}
				}
			} else if ((position + 1) == mSize) {

				String frontDate = C.DATE_FORMAT_NO_TIME.format(new Date(getItem(position - 1).getLongExtra("event_date", 0L)));
				String currentDate = C.DATE_FORMAT_NO_TIME.format(new Date(event.getLongExtra("event_date", 0L)));

				if (!currentDate.equals(frontDate)) {
					linearLayoutCorporateEvent.setBackgroundResource(Res.CE_LIST_ITEM_BOTTOM[Util.THEME]);
				} else {
					linearLayoutCorporateEvent.setBackgroundResource(Res.CE_LIST_ITEM_BOTTOM_2[Util.THEME]);
				}
			}
		}

		// Padding is set after the background because setBackgroundResource can replace the view's
		// padding with that of the new drawable.
		linearLayoutCorporateEvent.setPadding(convertView.getResources().getDimensionPixelSize(R.dimen.corporate_event_list_item_padding),
				convertView.getResources().getDimensionPixelSize(R.dimen.corporate_event_list_item_padding),
				convertView.getResources().getDimensionPixelSize(R.dimen.corporate_event_list_item_padding),
				convertView.getResources().getDimensionPixelSize(R.dimen.corporate_event_list_item_padding));

		final String eventType = event.getStringExtra("event_type");

		TextView textViewType = (TextView) convertView.findViewById(R.id.text_view_type);

		// Modes 0 and 2 share the same type-to-label and colour mapping; an unrecognised type code
		// leaves the label text and colour as the recycled view had them.
		if (mEventId == 0) {
			if (eventType.equals(EVENT_RESULT)) {
				textViewType.setText(R.string.corporate_event_result);
				textViewType.setTextColor(convertView.getResources().getColor(Res.COLOR_CE_ORANGE[Util.THEME]));
			} else if (eventType.equals(EVENT_DIVIDEND)) {
				textViewType.setText(R.string.corporate_event_dividend);
				textViewType.setTextColor(convertView.getResources().getColor(Res.COLOR_CE_GREEN[Util.THEME]));
			} else if (eventType.equals(EVENT_CAP_RAISED)) {
				textViewType.setText(R.string.corporate_event_cap_raised);
				textViewType.setTextColor(convertView.getResources().getColor(Res.COLOR_CE_BLUE[Util.THEME]));
			} else if (eventType.equals(EVENT_SPLIT_MERGE)) {
				textViewType.setText(R.string.corporate_event_split_merge);
				textViewType.setTextColor(convertView.getResources().getColor(Res.COLOR_CE_PALE[Util.THEME]));
			}

			linearLayoutSecurity.setVisibility(View.VISIBLE);
			linearLayoutHeader.setVisibility(View.VISIBLE);
			textViewCode.setVisibility(View.VISIBLE);
			TextView textViewSecurity = (TextView) convertView.findViewById(R.id.text_view_security);
			textViewSecurity.setText(event.getStringExtra("name"));
		} else if (mEventId == 1) {
			textViewType.setText(event.getStringExtra("name"));
			textViewType.setTextColor(convertView.getResources().getColor(Res.COLOR_BLACK_TO_BLUE_NON_DATA[Util.THEME]));
			linearLayoutSecurity.setVisibility(View.GONE);
			linearLayoutHeader.setVisibility(View.VISIBLE);
			textViewCode.setVisibility(View.VISIBLE);
		} else if (mEventId == 2) {
			if (eventType.equals(EVENT_RESULT)) {
				textViewType.setText(R.string.corporate_event_result);
				textViewType.setTextColor(convertView.getResources().getColor(Res.COLOR_CE_ORANGE[Util.THEME]));
			} else if (eventType.equals(EVENT_DIVIDEND)) {
				textViewType.setText(R.string.corporate_event_dividend);
				textViewType.setTextColor(convertView.getResources().getColor(Res.COLOR_CE_GREEN[Util.THEME]));
			} else if (eventType.equals(EVENT_CAP_RAISED)) {
				textViewType.setText(R.string.corporate_event_cap_raised);
				textViewType.setTextColor(convertView.getResources().getColor(Res.COLOR_CE_BLUE[Util.THEME]));
			} else if (eventType.equals(EVENT_SPLIT_MERGE)) {
				textViewType.setText(R.string.corporate_event_split_merge);
				textViewType.setTextColor(convertView.getResources().getColor(Res.COLOR_CE_PALE[Util.THEME]));
			}

			linearLayoutSecurity.setVisibility(View.GONE);
			linearLayoutHeader.setVisibility(View.VISIBLE);
			textViewCode.setVisibility(View.GONE);

		} else if (mEventId == 3) {
			linearLayoutSecurity.setVisibility(View.GONE);
			linearLayoutHeader.setVisibility(View.GONE);
		}

		// One detail block at most is shown per event, chosen by type; an unknown code shows none.
		if (eventType.equals(EVENT_RESULT)) {
			linearLayoutResult.setVisibility(View.VISIBLE);
			TextView textViewPeriod = (TextView) convertView.findViewById(R.id.text_view_period);
			textViewPeriod.setText(event.getStringExtra("period"));
		} else if (eventType.equals(EVENT_DIVIDEND)) {
			linearLayoutDividend.setVisibility(View.VISIBLE);
			TextView textViewParticular = (TextView) convertView.findViewById(R.id.text_view_particular);
			textViewParticular.setText(event.getStringExtra("details"));
			TextView textViewBookClose = (TextView) convertView.findViewById(R.id.text_view_book_close);
			textViewBookClose.setText(event.getStringExtra("close_date"));
			TextView textViewExDate = (TextView) convertView.findViewById(R.id.text_view_ex_date);
			// A stored 0 for ex_date or pay_date is treated as no date and shown as "N/A" instead
			// of a formatted epoch time.
			if (event.getLongExtra("ex_date", 0L) == 0) {
				textViewExDate.setText("N/A");
			} else {
				textViewExDate.setText(C.DATE_FORMAT_NO_TIME_2.format(new Date(event.getLongExtra("ex_date", 0L))));
			}

			TextView textViewPayable = (TextView) convertView.findViewById(R.id.text_view_payable);
			if (event.getLongExtra("pay_date", 0L) == 0) {
				textViewPayable.setText("N/A");
			} else {
				textViewPayable.setText(C.DATE_FORMAT_NO_TIME_2.format(new Date(event.getLongExtra("pay_date", 0L))));
			}
		} else if (eventType.equals(EVENT_CAP_RAISED)) {
			linearLayoutCapRaised.setVisibility(View.VISIBLE);
			TextView textViewMethod = (TextView) convertView.findViewById(R.id.text_view_method);
			textViewMethod.setText(event.getStringExtra("fund_raising_particular"));
			TextView textViewPlacingPrice = (TextView) convertView.findViewById(R.id.text_view_placing_price);
			textViewPlacingPrice.setText(Util.format(event.getFloatExtra("place_price", 0), 3));
			TextView textViewTotalRaised = (TextView) convertView.findViewById(R.id.text_view_total_raised);
			textViewTotalRaised.setText(event.getStringExtra("fund_raising_method"));
			TextView textViewExistingDilu = (TextView) convertView.findViewById(R.id.text_view_existing_dilu);
			// Percentages are the float's default string plus "%", so 12.5 shows as "12.5%" and 10
			// as "10.0%".
			textViewExistingDilu.setText(event.getFloatExtra("exist_pct", 0) + "%");
			TextView textViewEnlargedDilu = (TextView) convertView.findViewById(R.id.text_view_enlarged_dilu);
			textViewEnlargedDilu.setText(event.getFloatExtra("enlarged_pct", 0) + "%");
		} else if (eventType.equals(EVENT_SPLIT_MERGE)) {
			linearLayoutSplitMerge.setVisibility(View.VISIBLE);
			TextView textViewDetails = (TextView) convertView.findViewById(R.id.text_view_details);
			textViewDetails.setText(event.getStringExtra("details"));
		}

		// A missing symbol extra defaults to 0. The tag holds the raw number as a string, e.g.
		// "5", so the click listener can read the symbol back whatever the displayed format.
		int symbol = event.getIntExtra("symbol", 0);
		textViewCode.setText(Util.format(symbol, 5, false));
		textViewCode.setTag(String.valueOf(symbol));
		textViewCode.setOnClickListener(mOnClickListener);

		return convertView;
	}

	/**
	 * Selects the header mode described at mEventId.
	 */
	public void setEventId(int id) {
		mEventId = id;
	}

	/**
	 * Turns on the day-grouped backgrounds; when off, each row uses the plain list-item
	 * background.
	 */
	public void setSearch(boolean isSearch) {
		mIsSearch = isSearch;
	}

	/**
	 * Should match the number of items shown, since search-mode backgrounds read neighbouring
	 * items by position.
	 */
	public void setSizeToAdapter(int size) {
		mSize = size;
	}
}
