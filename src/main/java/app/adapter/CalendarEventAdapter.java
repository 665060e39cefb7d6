/*
 * Shows calendar events as rows of month, day, weekday and title, all in one colour chosen from
 * the event type and the current market theme. A row shows its date only when its event_date
 * differs, ignoring case, from the previous item's. Same-day events therefore collapse under one
 * date only when they are adjacent in the list. The date is formatted, patched by a
 * resource-defined regex replacement, then split into three tokens for the three date fields. Any
 * failure while binding blanks the date fields but still shows the title.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.dm.model.CalendarEvent;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.theme.ThemeResourceSets;

public class CalendarEventAdapter extends ArrayAdapter<CalendarEvent> {

    private LayoutInflater inflater;
    /**
     * Regex pattern and replacement from string resources, applied with replaceAll to the
     * formatted date text before it is split.
     */
    private String weekdayReplace;
    private String weekdayReplacement;

    public CalendarEventAdapter(Context context, List<CalendarEvent> events) {
        super(context, 0, events);
        inflater = LayoutInflater.from(context);
        weekdayReplace = getContext().getString(R.string.calendar_event_weekday_replace);
        weekdayReplacement = getContext().getString(R.string.calendar_event_weekday_replacement);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        // A new row is inflated only when there is no recycled view to reuse.
        if (result == null) {
            result = inflater.inflate(R.layout.list_item_calendar_event, parent, false);
        }

        CalendarEvent item = getItem(position);

        // Holds a colour resource id, not a colour, until it is resolved inside the try. It
        // defaults to the black palette for unlisted event types, indexed by AppUtils.marketType
        // to pick the theme variant.
        int fontColor = ThemeResourceSets.calendarBlackColors[AppUtils.marketType];
        // A missing event_type reads as 0 and so gets the orange palette; 1, 66970 and 247162 map
        // explicitly to the same palette as the default.
        switch (item.getIntExtra("event_type", 0)) {
        case -4:
            fontColor = ThemeResourceSets.calendarBluePalette[AppUtils.marketType];
            break;
        case -3:
            fontColor = ThemeResourceSets.calendarGreenPalette[AppUtils.marketType];
            break;
        case -2:
            fontColor = ThemeResourceSets.redCalendarPalette[AppUtils.marketType];
            break;
        case 0:
            fontColor = ThemeResourceSets.calendarOrangePalette[AppUtils.marketType];
            break;
        case 250000:
            fontColor = ThemeResourceSets.calendarBluePalette[AppUtils.marketType];
            break;
        case 1:
            fontColor = ThemeResourceSets.calendarBlackColors[AppUtils.marketType];
            break;
        case 66970:
            fontColor = ThemeResourceSets.calendarBlackColors[AppUtils.marketType];
            break;
        case 247162:
            fontColor = ThemeResourceSets.calendarBlackColors[AppUtils.marketType];
            break;
        }

        // Any failure, such as an unparseable date, ends binding early. The date fields are then
        // cleared and the title is set, so recycled rows show no stale content.
        try {
            // Resolves the resource id into an actual colour int for setTextColor.
            fontColor = getContext().getResources().getColor(fontColor);
            // The date is only shown on the first event of each day
            boolean showDate = position == 0 || !((CalendarEvent) getItem(position - 1)).getStringExtra("event_date")
                    .equalsIgnoreCase(item.getStringExtra("event_date"));
            // A date string that does not match DATE_FORMAT throws ParseException, which lands in
            // the catch block.
            Date date = CalendarEvent.DATE_FORMAT.parse(item.getStringExtra("event_date"));
            // Uses the default locale; in an English locale a date gives something like
            // "Mar;05;(Mon)", which the tokenizer splits on ';' into month, day and weekday.
            DateFormat format = new SimpleDateFormat("MMM;dd;'('EEE')'");
            TokenReader fields = TokenizerFactory
                    .createAuto(format.format(date).replaceAll(weekdayReplace, weekdayReplacement), ";");

            TextView tv;
            tv = (TextView) result.findViewById(R.id.text_view_event_month);
            tv.setTextColor(fontColor);
            // Tokens are consumed in month, day, weekday order; when showDate is false no token is
            // read and the field is blanked.
            tv.setText(showDate ? fields.nextToken() : "");
            tv = (TextView) result.findViewById(R.id.text_view_event_day);
            tv.setTextColor(fontColor);
            tv.setText(showDate ? fields.nextToken() : "");
            tv = (TextView) result.findViewById(R.id.text_view_event_weekday);
            tv.setTextColor(fontColor);
            tv.setText(showDate ? fields.nextToken() : "");
            tv = (TextView) result.findViewById(R.id.text_view_event_title);
            tv.setTextColor(fontColor);
            tv.setText(item.getStringExtra("event_name"));
        } catch (Exception e) {
            int[] ids = { R.id.text_view_event_month, R.id.text_view_event_day, R.id.text_view_event_weekday,
                    R.id.text_view_event_title };
            for (int id : ids) {
                TextView tv = (TextView) result.findViewById(id);
                tv.setTextColor(fontColor);
                tv.setText("");
            }
            ((TextView) result.findViewById(R.id.text_view_event_title)).setText(item.getStringExtra("event_name"));
        }
        return result;
    }
}
