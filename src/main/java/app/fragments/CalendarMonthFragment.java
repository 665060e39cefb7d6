/*
 * Shows a month calendar, with a list of the selected day's events and a list of the month's
 * events, loading each month's events from the server when it is first shown. When event 37
 * arrives, it deep-copies the activity's nested event map into specialDates and passes that copy
 * to the calendar view. Responses to request type 0 then add each fetched month's events to the
 * copy and record the month key in loadedMonths. A date change runs refreshEvents, which keeps
 * either only closure events (ipoMode) or only non-closure events, and requests the month if it is
 * not loaded yet. onCalendarChanged and onResponse2 rely on specialDates and loadedMonths, which
 * are only set once event 37 has been handled.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.dm.model.CalendarEvent;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.fragment.CalendarEventFragment;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.MarketPlusCalendarView;

import app.adapter.CalendarEventAdapter2;
import app.adapter.PopupListAdapter;
import app.adapter.SectionedListAdapter;
import app.common.LogonConfig;
import com.valletro.mwinner.CalendarOrganizer;

import sort.EventDateComparator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Serves as the listener for calendar date changes, button and label clicks, and item clicks from
 * both event lists and the month popup list.
 */
public class CalendarMonthFragment extends BaseDataFragment implements MarketPlusCalendarView.CalendarDateListener,
                View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Whether this layout is visible marks calendar mode versus list mode, and it chooses the page
     * name that onRequestPrepared reports.
     */
    private View calendarLayout;
    private MarketPlusCalendarView calendarView;
    private ImageButton prevMonthButton;
    private ImageButton nextMonthButton;

    private TextView lastUpdateTextView;

    private ListView dayEventList;
    private ListView monthEventList;

    /**
     * Taken from the activity in onRestoreState and read for the language, the page stack and the
     * calendar layer flags.
     */
    private Setting setting;

    // displayed events
    private ArrayList<CalendarEvent> dayEvents;
    /**
     * The adapters are built around these exact list instances, so refreshEvents clears and
     * refills them in place instead of assigning new lists.
     */
    private ArrayList<CalendarEvent> monthEvents;

    // adapters
    private CalendarEventAdapter2 dayEventAdapter;
    /**
     * Wraps a CalendarEventAdapter2 over monthEvents; refreshEvents stores a header string at the
     * index of the first event of each date.
     */
    private SectionedListAdapter<CalendarEvent, String> monthEventAdapter;

    private Button calendarModeButton;
    private Button listModeButton;
    /**
     * Month titles from the calendar view, shown in the popup; onItemClick parses the chosen title
     * back with monthFormat.
     */
    private ArrayList<String> displayedMonths;
    private SimpleDateFormat monthFormat;

    private TextView monthTextView;
    /**
     * Maps a month key (year * 100 + zero-based month) to day of month, then to event type, then
     * to the events of that type.
     */
    private SortedMap<Integer, HashMap<Integer, HashMap<Integer, List<CalendarEvent>>>> specialDates;
    /**
     * Holds the loaded month keys, year * 100 + zero-based month.
     */
    private ArrayList<Integer> loadedMonths;
    /**
     * Set in onBindViews from the page stack; true keeps only closure events and IPO layers, false
     * keeps only non-closure events and market layers.
     */
    private boolean ipoMode;
    private DateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Rebuilds both lists for the selected date from specialDates; if the activity has no calendar
     * events, both lists stay empty, but the adapters are still notified so the cleared lists
     * redraw.
     */
    private void refreshEvents() {
        Calendar calendar = calendarView.getSelectedDate();

        // events are keyed by year * 100 + month
        int calValue = calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH);

        monthEvents.clear();

        // Old headers are dropped before they are recomputed, because the event indexes they were
        // attached to change with each refill.
        monthEventAdapter.clearSections();

        dayEvents.clear();

        if (((MainActivity) getActivity()).getCalendarEvents() != null) {
            HashMap<Integer, HashMap<Integer, List<CalendarEvent>>> dateToEvents = specialDates.get(calValue);
            if (dateToEvents != null) {
                Object[] dayInts = dateToEvents.keySet().toArray();
                for (int i = 0; i < dayInts.length; i++) {
                    HashMap<Integer, List<CalendarEvent>> eventTypeToEvents = dateToEvents.get(dayInts[i]);
                    for (List<CalendarEvent> list : eventTypeToEvents.values()) {
                        for (CalendarEvent calendarEvent : list) {
                            // In IPO mode a closure event also needs an event_date that is present
                            // and not "0" after trimming, so it can appear in the month list.
                            if (ipoMode) {
                                if (calendarEvent.isClosureEvent()) {
                                    String eventDate = calendarEvent.getStringExtra("event_date");
                                    if (eventDate != null && !eventDate.trim().equals("0")) {
                                        monthEvents.add(calendarEvent);
                                    }
                                }
                            } else if (!calendarEvent.isClosureEvent()) {
                                monthEvents.add(calendarEvent);
                            }
                        }
                    }
                }
                // Sorting puts events of the same date next to each other, and the header loop
                // below needs that to place one header per date.
                Collections.sort(monthEvents, new EventDateComparator());

                SimpleDateFormat df = new SimpleDateFormat("EEE");
                SimpleDateFormat df2 = new SimpleDateFormat("yyyy/MM/dd");
                String prevDate = "";
                // A header goes at each index whose event_date differs from the previous one,
                // ignoring case; sorted dates A, A, B get headers at indexes 0 and 2, shaped like
                // "Mon;2024/03/04" (day name by locale).
                for (int i = 0; i < monthEvents.size(); i++) {
                    if (!monthEvents.get(i).getStringExtra("event_date").equalsIgnoreCase(prevDate)) {
                        try {
                            // prevDate is updated only after a successful parse, so a date that
                            // cannot be parsed gets no header and is tried again for each
                            // following event with that date.
                            Date date = CalendarEvent.DATE_FORMAT.parse(monthEvents.get(i)
                                            .getStringExtra("event_date"));
                            prevDate = monthEvents.get(i).getStringExtra("event_date");
                            String header = df.format(date) + ";" + df2.format(date);
                            monthEventAdapter.setItemAt(i, header);
                        } catch (ParseException e) {
                            // ignore
                        }
                    }
                }

            }

            // The day list uses the selected day of month; unlike the month list it is not sorted
            // and skips the event_date check in IPO mode.
            if (dateToEvents != null) {
                HashMap<Integer, List<CalendarEvent>> eventTypeToEvents = dateToEvents.get(calendar
                                .get(Calendar.DAY_OF_MONTH));
                if (eventTypeToEvents != null) {
                    for (List<CalendarEvent> list : eventTypeToEvents.values()) {
                        for (CalendarEvent calendarEvent : list) {
                            if (ipoMode) {
                                if (calendarEvent.isClosureEvent()) {
                                    dayEvents.add(calendarEvent);
                                }
                            } else {
                                if (!calendarEvent.isClosureEvent()) {
                                    dayEvents.add(calendarEvent);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Both adapters are notified even when nothing matched, so the lists show the cleared
        // state.
        dayEventAdapter.notifyDataSetChanged();
        monthEventAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDataRefresh() {
        // Refreshing is handed to the activity's triggerCalendarReady; this fragment fetches
        // nothing here itself.
        AppUtils.logMessage(logTag, "loadBinaryData");
        ((MainActivity) getActivity()).triggerCalendarReady();
    }

    @Override
    protected Request createRequest(int requestType) {
        // Only type 0 yields a request (main flag 264, mode 0, the setting's language); any other
        // type returns null. onCalendarChanged adds year and month to it, and onResponse2 matches
        // on flag 264.
        Request request = null;
        switch (requestType) {
        case 0:
            request = new Request();
            request.addMainAndModeFlags(264, 0);
            request.putExtra("language", setting.getIntExtra("language", 0));
            break;
        default:
            break;
        }
        return request;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the returned view becomes the fragment's
        // content, and its widgets are cached in fields for later methods.
        View view = inflater.inflate(R.layout.fragment_calendar_month, container, false);
        monthTextView = (TextView) view.findViewById(R.id.text_view_display_month);

        calendarLayout = view.findViewById(R.id.layout_calendart_view);
        calendarView = (MarketPlusCalendarView) view.findViewById(R.id.calendar_view_month);
        dayEventList = (ListView) view.findViewById(R.id.list_view_calendar_day_event);
        monthEventList = (ListView) view.findViewById(R.id.list_view_calendar_month_event);

        prevMonthButton = (ImageButton) view.findViewById(R.id.button_prev_month);
        nextMonthButton = (ImageButton) view.findViewById(R.id.button_next_month);

        lastUpdateTextView = (TextView) view.findViewById(R.id.text_view_last_update);

        calendarModeButton = (Button) view.findViewById(R.id.button_calendar_month_calendar);
        listModeButton = (Button) view.findViewById(R.id.button_calendar_month_list);

        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        // initialize objects
        if (dayEvents == null) {
            // Lists and adapters are created only on the first view creation of this fragment
            // instance, so they survive view recreation; displayedMonths is recreated each time.
            dayEvents = new ArrayList<CalendarEvent>();
            monthEvents = new ArrayList<CalendarEvent>();
            dayEventAdapter = new CalendarEventAdapter2(getActivity(), dayEvents);
            CalendarEventAdapter2 moadpt = new CalendarEventAdapter2(getActivity(), monthEvents);
            monthEventAdapter = new SectionedListAdapter<CalendarEvent, String>(getActivity(), moadpt);
        }

        displayedMonths = new ArrayList<String>();

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);

        // The setting and the month format are read here; the format comes from a string resource
        // and is used both for the month label and for parsing popup choices.
        setting = ((MainActivity) getActivity()).getSetting();

        monthFormat = new SimpleDateFormat(getString(R.string.calendar_display_month_format));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onReceiveEvent(int event) {
        switch (event) {
        case 37:
            SortedMap<Integer, HashMap<Integer, HashMap<Integer, List<CalendarEvent>>>> tempmap = ((MainActivity) getActivity()).getCalendarEvents();
            // Every level is copied (a new TreeMap, new HashMaps, and new ArrayLists of the same
            // events), so events added later by addEventToMap never change the activity's own map.
            SortedMap<Integer, HashMap<Integer, HashMap<Integer, List<CalendarEvent>>>> events = new TreeMap<Integer, HashMap<Integer, HashMap<Integer, List<CalendarEvent>>>>();
            
            for (Integer key : tempmap.keySet()) {
                HashMap<Integer, HashMap<Integer, List<CalendarEvent>>> tmmap1 = tempmap.get(key);
                HashMap<Integer, HashMap<Integer, List<CalendarEvent>>> tmmap2 = new HashMap<Integer, HashMap<Integer, List<CalendarEvent>>>();
                for (Integer key2 : tmmap1.keySet()) {
                    HashMap<Integer, List<CalendarEvent>> tmmap3 = tmmap1.get(key2);
                    HashMap<Integer, List<CalendarEvent>> tmmap4 = new HashMap<Integer, List<CalendarEvent>>();
                    for (Integer key3 : tmmap3.keySet()) {
                        List<CalendarEvent> tmp = tmmap3.get(key3);
                        List<CalendarEvent> tmp2 = new ArrayList<CalendarEvent>(tmp);
                        tmmap4.put(key3, tmp2);
                    }
                    tmmap2.put(key2, tmmap4);
                }
                events.put(key, tmmap2);
            }
            
            // initialize the map here
            specialDates = events;
            // The loaded set starts empty with each new copy, so the next date change requests its
            // month again.
            loadedMonths = new ArrayList<Integer>();

            MainActivity activity = (MainActivity) getActivity();

            calendarView.setSpecialDate(specialDates);

            Calendar now = calendarView.getSelectedDate();

            // Year and month arguments apply once: the date moves to day 1 of that month (year
            // 2024, month 2 gives 1 Mar 2024), and the keys are removed so a later event 37 keeps
            // the current date.
            if (getArguments() != null && getArguments().containsKey("displayed_year") && getArguments().containsKey("displayed_month")) {
                now.set(Calendar.YEAR, getArguments().getInt("displayed_year"));
                now.set(Calendar.MONTH, getArguments().getInt("displayed_month"));
                now.set(Calendar.DATE, 1);
                getArguments().remove("displayed_year");
                getArguments().remove("displayed_month");
            }

            // The last update time comes from the activity and is formatted with
            // LogonConfig.DIVIDEND_DATE_FORMAT.
            lastUpdateTextView.setText(getString(R.string.basic_fundamental_last_update) + " "
                            + LogonConfig.DIVIDEND_DATE_FORMAT.format(new Date(activity.getLastUpdateTime())));

            calendarView.setSelectedDate(now);

            displayedMonths.clear();
            // The month titles are refilled from the view, and these are the strings the month
            // popup offers.
            displayedMonths.addAll(calendarView.getMonthTitles(activity));
            break;
        // Both navigation events hide or show the bottom bar first; event 27 opens page 29 in IPO
        // mode and page 23 otherwise, the same numbers onBindViews uses to set the mode.
        case 30:
            ((MainActivity) getActivity()).toggleBottomBar();

            ((MainActivity) getActivity()).openPage(49);
            break;
        case 27:
            ((MainActivity) getActivity()).toggleBottomBar();

            ((MainActivity) getActivity()).openPage(ipoMode ? 29 : 23);
            break;
        default:
            // Any event not handled here goes to the base class.
            super.onReceiveEvent(event);
        }
    }

    @Override
    protected void onBindViews(View layoutView) {
        // set up views
        dayEventList.setAdapter(dayEventAdapter);
        monthEventList.setAdapter(monthEventAdapter);

        dayEventList.setOnItemClickListener(this);
        monthEventList.setOnItemClickListener(this);
        // The first stack entry equal to 29 or 23 decides the mode, with 29 setting ipoMode true
        // and 23 false; if neither appears, ipoMode keeps its current value.
        List<Integer> pgstack = setting.getIntegerArrayListExtra("page_stack");
        for (int i = 0; i < pgstack.size(); i++) {
            int page = pgstack.get(i);
            if (page == 29 || page == 23) {
                ipoMode = page == 29;
                break;
            }
        }

        // In IPO mode every holiday and economic data layer is off whatever the settings say;
        // otherwise each layer follows its setting and defaults to off.
        calendarView.setDrawCNHoliday(ipoMode ? false : setting
                        .getBooleanExtra("calendar_cn_holiday", false));
        calendarView.setDrawCNEvent(ipoMode ? false : setting
                        .getBooleanExtra("calendar_cn_econ_data", false));
        calendarView.setDrawUSEvent(ipoMode ? false : setting
                        .getBooleanExtra("calendar_us_econ_data", false));
        calendarView.setDrawEUEvent(ipoMode ? false : setting
                        .getBooleanExtra("calendar_eu_econ_data", false));
        calendarView.setDrawHalfday(ipoMode ? false : setting
                        .getBooleanExtra("calendar_half_day_trade", false));
        calendarView.setDrawHKHoliday(ipoMode ? false : setting
                        .getBooleanExtra("calendar_hk_holiday", false));
        calendarView.setDrawUSHoliday(ipoMode ? false : setting
                        .getBooleanExtra("calendar_us_holiday", false));

        // The IPO layers are on exactly when ipoMode is true, the opposite of the layers above.
        calendarView.setDrawIPOStart(ipoMode);
        calendarView.setDrawIPOEnd(ipoMode);
        calendarView.setDrawIPOInProgress(ipoMode);
        calendarView.setDrawIPOResult(ipoMode);
        calendarView.setDrawIPOFixed(ipoMode);
        calendarView.setDrawIPOListing(ipoMode);

        if (ipoMode) {
            ((MainActivity) getActivity()).setPageTitle(R.string.page_title_ipo_calendar);
        } else {
            ((MainActivity) getActivity()).setPageTitle(R.string.page_title_market_calendars);
        }

        // set up listeners
        calendarView.setCalendarEventListener(this);
        layoutView.findViewById(R.id.button_calendar_month_today).setOnClickListener(this);
        calendarModeButton.setOnClickListener(this);
        // Calendar mode is the starting mode, so its button starts disabled; onClick swaps which
        // button is enabled to mark the current mode.
        calendarModeButton.setEnabled(false);
        listModeButton.setOnClickListener(this);

        nextMonthButton.setOnClickListener(this);
        prevMonthButton.setOnClickListener(this);
        monthTextView.setOnClickListener(this);

        // Reports the initial page view; onRequestPrepared ignores its argument.
        this.onRequestPrepared(null);
    }

    /**
     * Runs only when handles(null) is true; it refreshes the lists, the month arrows and the
     * label, then requests the month if its events are not loaded.
     */
    @Override
    public void onCalendarChanged(Calendar calendar) {

        if (handles(null)) {
            int calMonth = calendar.get(Calendar.MONTH);
            int calYear = calendar.get(Calendar.YEAR);
            refreshEvents();
            
            // The previous arrow is disabled when the shown month equals minDate's year and month
            // (say minDate in Jan 2020 and the view on Jan 2020), and the next arrow likewise
            // against maxDate.
            prevMonthButton.setEnabled(!(MarketPlusCalendarView.minDate.get(Calendar.YEAR) == calYear && MarketPlusCalendarView.minDate
                            .get(Calendar.MONTH) == calMonth));
            nextMonthButton.setEnabled(!(MarketPlusCalendarView.maxDate.get(Calendar.YEAR) == calYear && MarketPlusCalendarView.maxDate
                            .get(Calendar.MONTH) == calMonth));
            monthTextView.setText(monthFormat.format(calendar.getTime()));
            calendarView.rebuildMonths();
            // The check uses the year and month key, so the same month of another year is
            // requested separately.
            if (!loadedMonths.contains(calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH))) {
                // loadedMonths is filled only in onResponse2, so changing dates again before a
                // reply sends another request; onResponse2's contains check keeps events from
                // being added twice.
                Request request = getRequest(0);
                // The month sent is zero-based.
                request.putExtra("year", calendar.get(Calendar.YEAR));
                request.putExtra("month", calendar.get(Calendar.MONTH));
                ((MainActivity) getActivity()).sendRequest(request, this);
            }

        }
    }

    @Override
    public void onRequestPrepared(Request request) {
        // Picks one of four page names from ipoMode and whether the calendar layout is visible,
        // then reports it appended to the activity's base URL for the current access level and
        // language.
        String page = null;
        if (ipoMode) {
            if (calendarLayout.getVisibility() == View.VISIBLE) {
                page = "ipocalendar_month";
            } else {
                page = "ipocalendar_list";
            }
        } else {
            if (calendarLayout.getVisibility() == View.VISIBLE) {
                page = "calendar_month_cal";
            } else {
                page = "calendar_month_list";
            }
        }
        MainActivity activity = ((MainActivity) getActivity());
        int lang = activity.getSetting().getIntExtra("language", 0);
        activity.reportEvent(activity.getBaseUrl(activity.hasFullAccess(), lang) + page);

    }

    /**
     * Adds one event to the nested map and creates any missing level on the way; an event on 4 Mar
     * 2024 with event_type 5 lands in cons[202402][4][5]. Adding the same event twice lists it
     * twice, and a missing event_type files it under 0.
     */
    public void addEventToMap(
                    SortedMap<Integer, HashMap<Integer, HashMap<Integer, List<CalendarEvent>>>> cons,
                    CalendarEvent calEvent) {
        int calValue = calEvent.getEventCalendar().get(Calendar.YEAR) * 100
                        + calEvent.getEventCalendar().get(Calendar.MONTH);
        HashMap<Integer, HashMap<Integer, List<CalendarEvent>>> dates;
        if (!cons.containsKey(calValue)) {
            dates = new HashMap<Integer, HashMap<Integer, List<CalendarEvent>>>();
            cons.put(calValue, dates);
        } else {
            dates = cons.get(calValue);
        }
        int day = calEvent.getEventCalendar().get(Calendar.DATE);
        HashMap<Integer, List<CalendarEvent>> dayEvents;
        if (!dates.containsKey(day)) {
            dayEvents = new HashMap<Integer, List<CalendarEvent>>();
            dates.put(day, dayEvents);
        } else {
            dayEvents = dates.get(day);
        }

        int typeId = calEvent.getIntExtra("event_type", 0);
        List<CalendarEvent> typeEvents;
        if (dayEvents.get(typeId) == null) {
            typeEvents = new ArrayList<CalendarEvent>();
            dayEvents.put(typeId, typeEvents);
        } else {
            typeEvents = dayEvents.get(typeId);
        }
        typeEvents.add(calEvent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The bottom bar is hidden when leaving this page if it is showing.
        if (((MainActivity) getActivity()).isBottomBarVisible()) {
            ((MainActivity) getActivity()).toggleBottomBar();
        }
    }

    @Override
    public void onResume() {
        ((MainActivity) getActivity()).hideBannerAd();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        MainActivity activity = (MainActivity) getActivity();
        switch (id) {
        case R.id.button_prev_month:
            // Month stepping is left to the calendar view.
            calendarView.previousMonth();
            break;
        case R.id.button_next_month:
            calendarView.nextMonth();
            break;
        case R.id.button_calendar_month_calendar:
            calendarLayout.setVisibility(View.VISIBLE);
            monthEventList.setVisibility(View.GONE);
            calendarModeButton.setEnabled(false);
            listModeButton.setEnabled(true);
            this.onRequestPrepared(null);
            break;
        case R.id.button_calendar_month_list:
            calendarLayout.setVisibility(View.GONE);
            monthEventList.setVisibility(View.VISIBLE);
            calendarModeButton.setEnabled(true);
            listModeButton.setEnabled(false);
            this.onRequestPrepared(null);
            break;
        case R.id.button_calendar_month_today:
            // Jumps to the current date and always switches back to calendar mode, then reports
            // the page view.
            calendarView.setSelectedDate(Calendar.getInstance());
            calendarLayout.setVisibility(View.VISIBLE);
            monthEventList.setVisibility(View.GONE);
            calendarModeButton.setEnabled(false);
            listModeButton.setEnabled(true);
            this.onRequestPrepared(null);
            break;
        case R.id.text_view_display_month:
            // This fragment is passed as the listener, so the chosen month comes back through
            // onItemClick with a PopupListAdapter as the parent's adapter.
            activity.showPopupList(R.string.popup_window_desp, displayedMonths, this,
                            -1);
            break;
        default:
            break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MainActivity activity = ((MainActivity) getActivity());
        // The adapter type tells a month popup selection apart from a tap on an event list.
        if (parent.getAdapter() instanceof PopupListAdapter) {
            activity.dismissPendingFragment();
            String d = displayedMonths.get(position);
            Calendar cal = Calendar.getInstance();
            try {
                // If the title does not parse, cal keeps the current time, so the view jumps to
                // today.
                cal.setTime(monthFormat.parse(d));
            } catch (ParseException e) {
                // never mind
            }
            calendarView.setSelectedDate(cal);
        } else {
            ((MainActivity) getActivity()).toggleBottomBar();
            CalendarEvent event = (CalendarEvent) parent.getItemAtPosition(position);
            int typeCode = event.getIntExtra("event_type", 0);
            String typeDesp = "";
            for (int i = 0; i < CalendarEvent.TIME_CODES.length; i++) {
                for (int j = 0; j < CalendarEvent.TIME_CODES[i].length; j++) {
                    if (typeCode == CalendarEvent.TIME_CODES[i][j]) {
                        typeDesp = getString(CalendarEventFragment.eventTypeStringIds[i]);
                        break;
                    }
                }
            }

            String event_name = event.getStringExtra("event_name");
            Calendar cal = Calendar.getInstance();
            try {
				// Appending "12" sets the event to noon of its date, e.g. "20240304" becomes
				// 2024030412, which is 4 Mar 2024 12:00. If parsing fails, no entry is
				// created. Start and end are the same instant.
				cal.setTime(new SimpleDateFormat("yyyyMMddHH").parse(event.getStringExtra("event_date")+"12"));
			} catch (ParseException e) {
				e.printStackTrace();
				return;
			}
            
            // The event goes to CalendarOrganizer.createEvent with the same start and end time,
            // the event name, and the type description.
            CalendarOrganizer.createEvent(cal.getTimeInMillis(), cal.getTimeInMillis(), event_name, typeDesp, true, getActivity());
        }
    }

    @Override
    public void onResponse2(Response response) {
        // A missing status falls back to a non-zero default, so only a response with an explicit
        // status of 0 is handled.
        if (response.getIntExtra("status", 5) == 0) {
            Request req = (Request) response.getParcelableExtra("request");
            switch (req.getMainFlags()) {
            case 264:
                // The month key is rebuilt from the request's year and month, falling back to the
                // selected date; year 2024 and month 2 give 202402, the same key onCalendarChanged
                // checks.
                int month = req.getIntExtra("year", calendarView.getSelectedDate().get(Calendar.YEAR)) * 100
                                + req.getIntExtra("month", calendarView.getSelectedDate().get(Calendar.MONTH));
                // A duplicate reply for a month that is already loaded adds nothing, but the lists
                // and the month view are still refreshed.
                if (!loadedMonths.contains(month)) {
                    loadedMonths.add(month);
                    ArrayList<CalendarEvent> events = response.getParcelableArrayListExtra("body");
                    for (CalendarEvent calEvent : events) {
                        addEventToMap(specialDates, calEvent);
                    }
                }
                refreshEvents();
                calendarView.rebuildMonths();
                break;
            default:
                break;
            }
        }

    }

}
