/*
 * Builds rows for a list of CalendarEvent records. Each row shows month, day and weekday beside
 * the event name, all in one colour chosen by event type. getView inflates
 * list_item_calendar_event only when no row is recycled, picks the colour from the type code, and
 * then formats event_date into three tokens. The date columns are left blank when the previous
 * item has the same event_date, so a run of events on one day shows its date only on the first
 * row. Any exception in that work goes to the catch, which blanks the dates but still shows the
 * name.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.dm.model.CalendarEvent;
import com.valletro.dzh.R;
import com.valletro.mwinner.Res;
import com.valletro.mwinner.Util;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CalendarEventAdapter extends ArrayAdapter<CalendarEvent> {

	/**
	 * Created once from the constructor's context and reused for every row that needs inflating.
	 */
	private LayoutInflater mInflater;

	public CalendarEventAdapter(Context context, List<CalendarEvent> objects) {
		// Resource 0 is passed because getView inflates its own layout and never calls
		// super.getView.
		super(context, 0, objects);
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_calendar_event, parent, false);
		}

		CalendarEvent event = this.getItem(position);

		// This is the default colour, kept for economic data and chosen again for unlisted types;
		// each Res array is indexed by Util.THEME.
		int colorResId = Res.COLOR_BLACK_TO_GRAY[Util.THEME];
			
			// pick the text colour by event type
			switch (event.getIntExtra("event_type", 0)){
				case 1 :
				case 66970 :
				case 247162 :
					// economic data
					break;
				case -3:
					// hong kong holiday
					colorResId = R.color.red;
					break;
				case -2:
					// china holiday
					colorResId = R.color.calendar_orange;
					break;
				case 250000:
				case -4:
					// half day trading, exchange info
				    colorResId = R.color.calendar_green;
					break;
				case 0:
					// us holiday
					colorResId = Res.COLOR_CALENDAR_BLUE[Util.THEME];
					break;
				default:
				    colorResId = Res.COLOR_BLACK_TO_GRAY[Util.THEME];
				    break;
			}

		try {
			// Resolving the colour inside the try means a bad resource id also ends in the catch.
			int color = getContext().getResources().getColor(colorResId);

			boolean showDate = true;
			// The date is compared only with the item directly before, ignoring case, so equal
			// dates separated by another date each show their date.
			if(position != 0){
				CalendarEvent lastEvent = this.getItem(position-1);
				if(lastEvent.getStringExtra("event_date").equalsIgnoreCase(event.getStringExtra("event_date"))){
					showDate = false;
				}
			}
			// A parse failure throws, and the catch below clears the date fields of the recycled
			// row and sets the title.
			Date date = CalendarEvent.DATE_FORMATTER.parse(event.getStringExtra("event_date"));
			
			SimpleDateFormat sdf = new SimpleDateFormat("MMM;dd;'('EEE')'");//e.g. Apr;28;(Mon)
			// Month and weekday names come from the default locale because no Locale is given. The
			// three nextToken calls below must run in pattern order: month, then day, then
			// weekday.
			IStringTokenizer tokenizer = UtilitiesFactory.createTokenizer(sdf.format(date), ";");
			
			TextView tvMonth = (TextView) convertView.findViewById(R.id.text_view_event_month);
			tvMonth.setTextColor(color);
			tvMonth.setText(showDate ? tokenizer.nextToken() : "");
			
			TextView tvDay = (TextView) convertView.findViewById(R.id.text_view_event_day);
			tvDay.setTextColor(color);
			tvDay.setText(showDate ? tokenizer.nextToken() : "");
			
			TextView tvWeekday = (TextView) convertView.findViewById(R.id.text_view_event_weekday);
			tvWeekday.setTextColor(color);
			tvWeekday.setText(showDate ? tokenizer.nextToken() : "");
			
			TextView tvTitle = (TextView) convertView.findViewById(R.id.text_view_event_title);
			tvTitle.setTextColor(color);
			tvTitle.setText(event.getStringExtra("event_name"));
				
		} catch (Exception e) {
			((TextView) convertView.findViewById(R.id.text_view_event_month)).setText("");
			((TextView) convertView.findViewById(R.id.text_view_event_day)).setText("");
			((TextView) convertView.findViewById(R.id.text_view_event_weekday)).setText("");
			((TextView) convertView.findViewById(R.id.text_view_event_title)).setText(event.getStringExtra("event_name"));
		}
		
		return convertView;
	}

}
