/*
 * Builds rows for a month's list of CalendarEvent records, each with an icon, the event name and a
 * type label. getView inflates list_item_calendar_month only when no row is recycled. One switch
 * on event_type then picks three things together: an icon from a theme-indexed Res array, a text
 * colour, and a string resource for the label. The name and the label share the chosen colour.
 * Economic data and IPO stages keep the default black-to-gray colour.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.android.dm.model.CalendarEvent;
import com.valletro.dzh.R;
import com.valletro.mwinner.Res;
import com.valletro.mwinner.Util;

import java.util.List;

public class CalendarMonthAdapter extends ArrayAdapter<CalendarEvent> {

	/**
	 * Created once from the constructor's context and reused whenever a row must be inflated.
	 */
	private LayoutInflater mInflater;

	public CalendarMonthAdapter(Context context, List<CalendarEvent> objects) {
		super(context, 0, objects);
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_calendar_month, parent, false);
		}

		CalendarEvent event = this.getItem(position);
		
		// Stays 0 for -3 and for any unmatched type, and that 0 is then passed to
		// setImageResource.
		int iconResId = 0;
		// An event_type that matches no case leaves typeResId at 0, and the type label
		// is shown blank.
		int typeResId = 0;
		
		int colorResId = 0;
		colorResId = Res.COLOR_BLACK_TO_GRAY[Util.THEME];//default value
		// A missing event_type defaults to -3 here, so the event is styled red with the Hong Kong
		// holiday label. CalendarEventAdapter defaults to 0 instead.
		switch (event.getIntExtra("event_type", -3)){
			case 1 :
				typeResId = R.string.calendar_cn_econ_data;	
				iconResId = Res.CALENDAR_EVENT[Util.THEME];	
				break;
			case 66970 :
				typeResId = R.string.calendar_us_econ_data;
				iconResId = Res.CALENDAR_EVENT[Util.THEME];
				break;
			case 247162 :
				typeResId = R.string.calendar_eu_econ_data;
				iconResId = Res.CALENDAR_EVENT[Util.THEME];
				break;
			case -3:
				colorResId = R.color.red;
				typeResId = R.string.calendar_hk_holiday;
				break;
			case -2:
				iconResId = Res.CALENDAR_CHINA_HOLIDAY[Util.THEME];
				colorResId = R.color.calendar_orange;
				typeResId = R.string.calendar_cn_holiday;
				break;
			case 0:
				iconResId = Res.CALENDAR_US_HOLIDAY[Util.THEME];
				colorResId = Res.COLOR_CALENDAR_BLUE[Util.THEME];
				typeResId = R.string.calendar_us_holiday;
				break;
			case 250000:
				iconResId = Res.CALENDAR_HALF_DAY_TRADE[Util.THEME];
				colorResId = R.color.calendar_green;
				typeResId = R.string.calendar_half_day_trading;
				break;
			case -10:
				typeResId = R.string.calendar_announce_date;
				iconResId = Res.CALENDAR_IPO_ANNOUNCE_DATE[Util.THEME];
				break;
			case -9:
				typeResId = R.string.calendar_application_in_progress;
				iconResId = Res.CALENDAR_IPO_IN_PROGRESS[Util.THEME];
				break;
			case -6:
				typeResId = R.string.calendar_application_end;
				iconResId = Res.CALENDAR_IPO_END[Util.THEME];
				break;
			case -5:
				typeResId = R.string.calendar_application_start;
				iconResId = Res.CALENDAR_IPO_START[Util.THEME];
				break;	
			case -8:
				typeResId = R.string.calendar_listing_date;
				iconResId = Res.CALENDAR_IPO_LISTING_DATE[Util.THEME];
				break;
			case -7:
				typeResId = R.string.calendar_fixed_date;
				iconResId = Res.CALENDAR_IPO_FIXED_DATE[Util.THEME];
				break;	
			// -4 reuses the half-day-trading icon and green colour but has its own label.
			case -4:
			    iconResId = Res.CALENDAR_HALF_DAY_TRADE[Util.THEME];
			    colorResId = R.color.calendar_green;
			    typeResId = R.string.calendar_hkex_info;
			    break;
		}
		
		ImageView icon = (ImageView) convertView.findViewById(R.id.image_view_event_icon);
		icon.setImageResource(iconResId);
		
		TextView tvName = (TextView) convertView.findViewById(R.id.text_view_event_name);
		tvName.setText(event.getStringExtra("event_name"));
		// colorResId is never 0 at this point because its default is assigned before the switch.
		tvName.setTextColor(getContext().getResources().getColor(colorResId));
		
		TextView tvType = (TextView) convertView.findViewById(R.id.text_view_event_type);
		tvType.setText(typeResId != 0 ? getContext().getString(typeResId) : "");
		tvType.setTextColor(getContext().getResources().getColor(colorResId));

		return convertView;
	}

}
