/*
 * Binds CalendarEvent items to rows of list_item_calendar_month, choosing an icon, a label string
 * and a text color from the event's integer event_type. Each lookup indexes a ThemeResourceSets
 * array with the global AppUtils.marketType, so that value has to be a valid index into every
 * array used here. getView reuses convertView when given, otherwise inflates a fresh row, and sets
 * the icon, name and label on every call so a recycled row carries nothing over from its previous
 * event.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.android.dm.model.CalendarEvent;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;

import app.theme.ThemeResourceSets;

import java.util.List;

public class CalendarEventAdapter2 extends ArrayAdapter<CalendarEvent> {

    /**
     * Created once from the constructor's context and reused for every inflate.
     */
    private LayoutInflater inflater;

    public CalendarEventAdapter2(Context context , List<CalendarEvent> list) {
        // Resource id 0 is passed because getView inflates its own layout and never calls the base
        // getView.
        super(context , 0 , list);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position , View convertView , ViewGroup parent) {
        View view = null;
        int eventType = 0;
        if (convertView != null) {
            view = convertView;
        } else {
            view = inflater.inflate(R.layout.list_item_calendar_month , parent , false);
        }
        CalendarEvent event = getItem(position);
        TextView textViewEventName = (TextView) view.findViewById(R.id.text_view_event_name);
        TextView textViewEventType = (TextView) view.findViewById(R.id.text_view_event_type);
        ImageView eventIcon = (ImageView) view.findViewById(R.id.image_view_event_icon);

        // Defaults are no label (0), black text and no icon (0); each case below overrides only
        // what it needs.
        int textResId = 0;
        int textColorResId = ThemeResourceSets.calendarBlackColors[AppUtils.marketType];;
        int resId = 0;
        // An event without event_type is treated as -3 and so takes the HK holiday case.
        eventType = event.getIntExtra("event_type" , -3);
        // An unknown type falls through to default and keeps every default: the name in black, an
        // empty label and no icon.
        switch (eventType) {
            // HK holiday
            case -3:
                // This case sets no icon, so resId stays 0 and the icon view is cleared.
                textResId = R.string.calendar_hk_holiday;
                textColorResId = ThemeResourceSets.redCalendarPalette[AppUtils.marketType]; ;
                break;
            // HK half day trading
            case 250000:
                textResId = R.string.calendar_half_day_trading;
                resId = ThemeResourceSets.calendarHalfDayTradeIcons[AppUtils.marketType];
                textColorResId = ThemeResourceSets.calendarGreenPalette[AppUtils.marketType];
                break;
            // HKEX announcement
            case -4:
                textResId = R.string.calendar_hkex_info;
                // Shares the half-day trading icon and green palette with case 250000.
                resId = ThemeResourceSets.calendarHalfDayTradeIcons[AppUtils.marketType];
                textColorResId = ThemeResourceSets.calendarGreenPalette[AppUtils.marketType];
                break;
            // CN incoming economic data release
            case 1:
                // The economic data cases keep the default black text color.
                resId = ThemeResourceSets.calendarEventIcons[AppUtils.marketType];
                textResId = R.string.calendar_cn_econ_data;
                break;
            // US holiday
            case 0:
                resId = ThemeResourceSets.calendarUsHolidayIcons[AppUtils.marketType];
                textResId = R.string.calendar_us_holiday;
                textColorResId = ThemeResourceSets.calendarBluePalette[AppUtils.marketType];;
                break;
            // US incoming economic data release
            case 66970:
                resId = ThemeResourceSets.calendarEventIcons[AppUtils.marketType];
                textResId = R.string.calendar_us_econ_data;
                break;
            // EU incoming economic data release
            case 247162:
                resId = ThemeResourceSets.calendarEventIcons[AppUtils.marketType];
                textResId = R.string.calendar_eu_econ_data;
                break;
            // CN holiday
            case -2:
                resId = ThemeResourceSets.calendarChinaHolidayIcons[AppUtils.marketType];
                textResId = R.string.calendar_cn_holiday;
                textColorResId = ThemeResourceSets.calendarOrangePalette[AppUtils.marketType];;
                break;

            // Each IPO case (-5 to -10) picks its own icon and label but keeps the default black
            // text.
            case -5:
                resId = ThemeResourceSets.calendarIpoStartIcons[AppUtils.marketType];
                textResId = R.string.calendar_application_start;
                break;
            case -6:
                resId = ThemeResourceSets.calendarIpoEndIcons[AppUtils.marketType];
                textResId = R.string.calendar_application_end;
                break;
            case -8:
                resId = ThemeResourceSets.calendarIpoListingDateIcons[AppUtils.marketType];
                textResId = R.string.calendar_listing_date;
                break;
            case -7:
                resId = ThemeResourceSets.calendarIpoFixedDateIcons[AppUtils.marketType];
                textResId = R.string.calendar_fixed_date;
                break;
            case -10:
                resId = ThemeResourceSets.calendarIpoAnnounceDateIcons[AppUtils.marketType];
                textResId = R.string.calendar_announce_date;
                break;
            case -9:
                resId = ThemeResourceSets.calendarIpoInProgressIcons[AppUtils.marketType];
                textResId = R.string.calendar_application_in_progress;
                break;
            default:
                break;
        }
        // Called on every bind, including with 0 which clears the image, so a recycled row never
        // keeps the previous event's icon.
        eventIcon.setImageResource(resId);

        textViewEventName.setText(event.getStringExtra("event_name"));
        // textColorResId is a color resource id resolved here; the name and the label always share
        // the same color.
        textViewEventName.setTextColor(getContext().getResources().getColor(textColorResId));

        // A type with no label gets an empty string, because getString(0) would throw
        // Resources.NotFoundException.
        textViewEventType.setText(textResId != 0 ? getContext().getString(textResId) : "");
        textViewEventType.setTextColor(getContext().getResources().getColor(textColorResId));

        return view;
    }
}
