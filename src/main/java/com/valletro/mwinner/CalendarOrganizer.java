package com.valletro.mwinner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Parcelable;
import android.provider.CalendarContract;

import com.valletro.android.dm.model.CalendarEvent;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.mwinner.view.MarketPlusCalendarView;
import com.valletro.struc.Market;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;

import app.common.RequestHandler;
import app.model2.DataField;
import container.ServiceContainer;

/**
 * Gathers the market calendar's special days for the calendar pages, filed under year * 100 +
 * zero-based month, day of month and event type (CalendarEvent.TIME_CODES): the exchange holidays
 * of the static data (HK -3, CN -2, US 0) and the IPO events of each month the calendars show
 * (request 132). Also hands an event to the device's calendar app.
 */
public final class CalendarOrganizer implements RequestHandler {

    private static final Market[] HOLIDAY_MARKETS = {Market.HK, Market.CN, Market.US};
    private static final int[] HOLIDAY_TYPES = {-3, -2, 0};

    private final MainActivity activity;
    private final SortedMap<Integer, HashMap<Integer, HashMap<Integer, List<CalendarEvent>>>> days;

    public CalendarOrganizer(MainActivity activity, SortedMap<Integer, HashMap<Integer, HashMap<Integer, List<CalendarEvent>>>> days) {
        this.activity = activity;
        this.days = days;
    }

    /**
     * Files the holidays and asks for the IPO events of every month from minDate to maxDate; false
     * while the static data is not loaded, so that a later call tries again.
     */
    public boolean load(int language) {
        ServiceContainer data = ((MWinnerApplication) activity.getApplication()).getDataManagerInstance();
        if (data == null || data.getDataMaster2("holidayinfo", Market.HK) == null) {
            return false;
        }
        for (int i = 0; i < HOLIDAY_MARKETS.length; i++) {
            chart.ModelStore<DataField> holidays = data.getDataMaster2("holidayinfo", HOLIDAY_MARKETS[i]);
            if (holidays == null) {
                continue;
            }
            for (DataField holiday : holidays.getMap().values()) {
                try {
                    add(days, new CalendarEvent(holiday, language, HOLIDAY_TYPES[i]));
                } catch (java.text.ParseException e) {
                    AppUtils.logException("CalendarOrganizer", e);
                }
            }
        }
        Calendar month = (Calendar) MarketPlusCalendarView.minDate.clone();
        while (!month.after(MarketPlusCalendarView.maxDate)) {
            // one task per month: the dispatcher keeps one task per action and flags
            Request request = new Request();
            request.setAction("CalendarOrganizer" + month.get(Calendar.YEAR) + "/" + month.get(Calendar.MONTH));
            request.addMainAndModeFlags(132, 0);
            request.putExtra("language", language);
            request.putExtra("year", String.valueOf(month.get(Calendar.YEAR)));
            request.putExtra("month", String.valueOf(month.get(Calendar.MONTH) + 1));
            activity.sendRequest(request, this);
            month.add(Calendar.MONTH, 1);
        }
        return true;
    }

    @Override
    public boolean handles(Request request) {
        return request.getMainFlags() == 132 && !activity.isFinishing();
    }

    /** Files a month's IPO events (date, type -5 to -10, name) and tells the calendar pages (37). */
    @Override
    public void onResponse2(Response response) {
        if (response.getIntExtra("status", 5) != 0) {
            return;
        }
        ArrayList<Parcelable> ipos = response.getParcelableArrayListExtra("body");
        for (Parcelable p : ipos) {
            Intent ipo = (Intent) p;
            String date = CalendarEvent.DATE_FORMAT.format(new Date(ipo.getLongExtra("event_date", 0L)));
            add(days, new CalendarEvent(date, Integer.parseInt(ipo.getStringExtra("event_type").trim()), ipo.getStringExtra("name")));
        }
        activity.dispatchEvent(37);
    }

    /** Files one event under its month key, day of month and type. */
    public static void add(SortedMap<Integer, HashMap<Integer, HashMap<Integer, List<CalendarEvent>>>> days, CalendarEvent event) {
        Calendar date = event.getEventCalendar();
        int key = date.get(Calendar.YEAR) * 100 + date.get(Calendar.MONTH);
        HashMap<Integer, HashMap<Integer, List<CalendarEvent>>> month = days.get(key);
        if (month == null) {
            month = new HashMap<Integer, HashMap<Integer, List<CalendarEvent>>>();
            days.put(key, month);
        }
        HashMap<Integer, List<CalendarEvent>> day = month.get(date.get(Calendar.DATE));
        if (day == null) {
            day = new HashMap<Integer, List<CalendarEvent>>();
            month.put(date.get(Calendar.DATE), day);
        }
        int type = event.getIntExtra("event_type", 0);
        List<CalendarEvent> events = day.get(type);
        if (events == null) {
            events = new ArrayList<CalendarEvent>();
            day.put(type, events);
        }
        events.add(event);
    }

    /** Opens the calendar's new-event screen filled with the event; false when no app takes it. */
    public static boolean createEvent(long beginMillis, long endMillis, String title, String description, boolean allDay, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginMillis)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.DESCRIPTION, description)
                .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, allDay);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            AppUtils.logException("CalendarOrganizer", e);
            return false;
        }
    }
}
