/*
 * Shows a year of calendar events in one scrolling list, or two years in December, in either IPO
 * or market mode; the mode comes from the saved page stack. onViewCreated picks the mode and
 * builds one event list and sectioned adapter per year, along with the popup's type names.
 * onBindViews wires the views and reports the page URL. refreshEvents reads the activity's
 * month-keyed event map, keeps the events whose type code belongs to the selected type, and fills
 * the lists. It runs on event 37 and when a type is picked from the popup, and that choice is
 * saved under a mode-specific preference key. Tapping a list row passes the event to
 * CalendarHelper.addEventToCalendar.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.android.dm.model.CalendarEvent;
import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;

import app.adapter.CalendarEventAdapter;
import app.adapter.CompositeSectionAdapter;
import app.adapter.PopupListAdapter;
import app.adapter.SectionedListAdapter;
import app.common.LogonConfig;
import app.theme.CalendarHelper;

import sort.EventDateComparator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CalendarEventFragment extends BaseDataFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Indexed by event type group, the same index used as the first index of
	 * CalendarEvent.TIME_CODES and as the values in eventTypeIds; for example, IPO id 12 maps to
	 * the announce date string, matching the popup name at that position.
	 */
	public static final int[] eventTypeStringIds = { R.string.calendar_hk_holiday,
			R.string.calendar_cn_holiday, R.string.calendar_us_holiday, R.string.calendar_cn_econ_data,
			R.string.calendar_us_econ_data, R.string.calendar_eu_econ_data, R.string.calendar_half_day_trading,
			R.string.calendar_application_start, R.string.calendar_application_end, R.string.calendar_fixed_date,
			R.string.calendar_listing_date, R.string.calendar_application_in_progress, R.string.calendar_announce_date
	};

	private CompositeSectionAdapter	sectionAdapter;
	private TextView				eventTypeText;
	private ListView				listView;
	private TextView				lastUpdateText;
	private RelativeLayout			eventTypeLayout;
	/**
	 * One list per year section: in December, index 0 is next year and index 1 is this year;
	 * otherwise the single entry is this year. Each list backs its own CalendarEventAdapter.
	 */
	private List<CalendarEvent>[] eventLists;
	private String[]				eventTypeNames;
	/**
	 * Maps a popup position to a row of CalendarEvent.TIME_CODES, so its order must match
	 * eventTypeNames because the same position indexes both.
	 */
	private int[]					eventTypeIds;
	private ArrayList<String>		popupItems;
	private Setting					setting;
	/**
	 * The key differs by mode, so the IPO and market calendars keep separate selected types.
	 */
	private String					eventTypePrefKey;
	/**
	 * Popup position whose events are currently loaded; -1 means none, which forces the next
	 * refreshEvents call to rebuild.
	 */
	private int						selectedTypeIndex	= -1;
	private boolean					isIpoCalendar;

	@Override
	public void onReceiveEvent(final int key) {
		switch (key) {
			// Opens page 29 in IPO mode or 23 otherwise, the same two ids that onViewCreated looks
			// for in the page stack.
			case 27:
				((MainActivity) getActivity()).openPage(isIpoCalendar ? 29 : 23);
				break;
			case 28:
				((MainActivity) getActivity()).openPage(40);
				break;
			case 37:
				// The selection is reset so that the stored type is always rebuilt with the
				// newly loaded events.
				selectedTypeIndex = -1;
				refreshEvents(setting.getIntExtra(eventTypePrefKey, 0));
				break;
			default:
				super.onReceiveEvent(key);
				break;
		}
	}

	/**
	 * According to the event type, refresh the market calendar events
	 * 
	 * @param eventTypeIndex
	 *            The selected event type
	 */
	@SuppressWarnings("unchecked")
	private void refreshEvents(int eventTypeIndex) {
		// Skips rebuilding when the type is already shown, so reselecting the same popup item does
		// no work.
		if (selectedTypeIndex == eventTypeIndex) {
			return;
		}

		selectedTypeIndex = eventTypeIndex;

		for (int i = 0; i < eventLists.length; i ++) {
			// Maps a list index to a year offset: with two lists, list 0 gets offset 1 (next year)
			// and list 1 gets offset 0, matching the section titles set in onViewCreated.
			final int offset = eventLists.length - 1 - i;

			((SectionedListAdapter) sectionAdapter.getAdapter(i)).clearAll();
			((SectionedListAdapter) sectionAdapter.getAdapter(i)).clearSections();

			boolean isFirstMonth;
			Calendar now;

			// Fill the event list month by month with the calendar events
			// of the selected type; a month following a month with events
			// is separated by an empty section
			now = Calendar.getInstance();
			isFirstMonth = true;
			for (int m = 0; m < 12; m++) {
				// Puts an empty section at the current end of the list before a month whose
				// predecessor had events; for example, events in months 0 and 1 give one separator
				// at the count reached after month 0.
				if (eventLists[i].size() > 0 && !isFirstMonth) {
					((SectionedListAdapter) sectionAdapter.getAdapter(i)).setItemAt(eventLists[i].size(), "");
				}

				// The month key is the year times 100 plus a zero-based month, so year Y with m =
				// 3 gives Y*100+3.
				final int key = (now.get(Calendar.YEAR) + offset) * 100 + m;
				@SuppressWarnings("unchecked")
				HashMap<Integer, HashMap<Integer, List<CalendarEvent>>> v = (HashMap) ((MainActivity) getActivity())
						.getCalendarEvents().get(key);

				boolean monthHasContents = false;
				if (v != null) {
					Object[] dateEventsKey = v.keySet().toArray();

					for (int j = 0; j < dateEventsKey.length; j ++) {
						HashMap<Integer, List<CalendarEvent>> dateEventsMap = v.get(dateEventsKey[j]);

						if (dateEventsMap != null) {
							for (List<CalendarEvent> eventList : dateEventsMap.values()) {

								for (CalendarEvent e : eventList) {
									// An event is kept when its event_type equals any code in the
									// TIME_CODES row of the selected type; a missing event_type
									// reads as Integer.MIN_VALUE and so matches no ordinary code.
									for (int k = 0; k < CalendarEvent.TIME_CODES[eventTypeIds[eventTypeIndex]].length; k ++) {
										if (e.getIntExtra("event_type", Integer.MIN_VALUE)
												== CalendarEvent.TIME_CODES[eventTypeIds[eventTypeIndex]][k]) {
											eventLists[i].add(e);
											monthHasContents = true;
										}
									}
								}
							}
						}
					}
				}

				// Only a month that added events arms a separator before the next month; an empty
				// month clears it again.
				isFirstMonth = !monthHasContents;
			}

			// Sorting comes after filling because the month map's date keys are visited in hash
			// order, not date order.
			Collections.sort(eventLists[i], new EventDateComparator());
		}

		sectionAdapter.notifyDataSetChanged();
	}

	@Override
	protected Request createRequest(final int id) {

		return null;
	}

	@Override
	protected void onDataRefresh() {
		AppUtils.logMessage(logTag, "loadBinaryData");
		((MainActivity) getActivity()).triggerCalendarReady();
	}

	@Override
	protected View onCreateContentView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		View view;

		view = inflater.inflate(R.layout.fragment_calendar_event, container, false);

		eventTypeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_event_type);
		eventTypeText = (TextView) view.findViewById(R.id.text_view_event_type);

		listView = (ListView) view.findViewById(R.id.list_view_event_calendar_event);
		View listViewHeaderView = inflater.inflate(R.layout.list_item_market_calendar_event_header,
				listView, false);
		lastUpdateText = (TextView) listViewHeaderView.findViewById(R.id.text_view_last_update);
		// The header takes list position 0, which is why onItemClick skips that position.
		listView.addHeaderView(listViewHeaderView);

		return view;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onViewCreated(final View rootView) {
		SectionedListAdapter[] sectionedEventAdapters;
		CalendarEventAdapter calendarEventAdapter;
		List<Integer> pageStack = setting.getIntegerArrayListExtra("page_stack");
		final int numMonths;
		boolean shouldReload = true;

		// The first page stack entry equal to 23 or 29 decides the mode; shouldReload is true only
		// when that mode differs from the current one, and it stays true if neither id is present.
		for (int i = 0; i < pageStack.size(); i++) {
			if (pageStack.get(i) == 29
					|| pageStack.get(i) == 23) {
				shouldReload = isIpoCalendar != (pageStack.get(i) == 29);
				isIpoCalendar = pageStack.get(i) == 29;
				break;
			}
		}

		// Lists and adapters are rebuilt on a mode change or on first creation; otherwise the
		// existing lists and the selection are kept.
		if (shouldReload || eventLists == null) {

			// The new lists are empty, so the selection is cleared to make the next refresh fill
			// them.
			selectedTypeIndex = -1;

			// December gets two lists so that events of the coming year appear as well.
			numMonths = Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER ? 2 : 1;
			eventLists = new ArrayList[numMonths];
			sectionedEventAdapters = new SectionedListAdapter[numMonths];

			for (int i = 0; i < numMonths; i++) {
				eventLists[i] = new ArrayList<CalendarEvent>();
				calendarEventAdapter = new CalendarEventAdapter(getActivity(), eventLists[i]);
				sectionedEventAdapters[i] = new SectionedListAdapter<CalendarEvent, String>(getActivity(),
						calendarEventAdapter, R.layout.list_item_header_calendar_event);
			}

			sectionAdapter = new CompositeSectionAdapter(getActivity(), sectionedEventAdapters);

			if (Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER) {
				// If the current month is December, add a section for
				// next year followed by one for the current year
				for (int i = 0; i < 2; i++) {
					// i = 0 gives the year plus 1 and i = 1 gives the current year, so next year's
					// section comes first.
					sectionAdapter.setItemAt(i,
							"" + (Calendar.getInstance().get(Calendar.YEAR) + 2 - i - 1));
				}
			} else {
				// Otherwise place all the information under this current
				// year
				sectionAdapter.setItemAt(0, "" + Calendar.getInstance().get(Calendar.YEAR));
			}
		}

		if (isIpoCalendar) {
			eventTypeNames = new String[] { getString(R.string.calendar_application_start),
					getString(R.string.calendar_application_end), getString(R.string.calendar_application_in_progress),
					getString(R.string.calendar_announce_date), getString(R.string.calendar_listing_date),
					getString(R.string.calendar_fixed_date) };
			// These are TIME_CODES rows in the same order as the names above; for example,
			// position 2 (in progress) maps to 11.
			eventTypeIds = new int[] { 7, 8, 11, 12, 10, 9 };
			eventTypePrefKey = "ipo_calendar_event_type";
		} else {
		    // Fill in event type names
			eventTypeNames = new String[] { getString(R.string.calendar_hk_holiday),
					getString(R.string.calendar_cn_holiday), getString(R.string.calendar_us_holiday),
					getString(R.string.calendar_cn_econ_data), getString(R.string.calendar_us_econ_data),
					getString(R.string.calendar_eu_econ_data), getString(R.string.calendar_half_day_trading)
					 };
			eventTypeIds = new int[] { 0, 1, 2, 3, 4, 5, 6 };
			eventTypePrefKey = "calendar_event_type";
		}

		// Items shown in the event type popup
		popupItems = new ArrayList<String>();
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		// Other methods use setting without a null check, so it has to be assigned here before
		// they run.
		setting = ((MainActivity) getActivity()).getSetting();
		super.onRestoreState(savedInstanceState);
	}

	@Override
	protected void onBindViews(final View rootView) {
		MainActivity activity;

		activity = (MainActivity) getActivity();

		listView.setAdapter(sectionAdapter);
		listView.setOnItemClickListener(this);

		eventTypeLayout.setOnClickListener(this);

		// The saved index, defaulting to 0, indexes the eventTypeNames of the current mode.
		eventTypeText.setText(eventTypeNames[setting.getIntExtra(eventTypePrefKey, 0)]);
		lastUpdateText.setText(LogonConfig.DIVIDEND_DATE_FORMAT.format(new Date(
				activity.getLastUpdateTime())));
		if (isIpoCalendar) {
			((MainActivity) getActivity()).setPageTitle(R.string.page_title_ipo_calendar);
		} else {
			((MainActivity) getActivity()).setPageTitle(R.string.page_title_market_calendars);
		}

		// Reports the page URL each time the views are bound; the request argument is not used.
		onRequestPrepared(null);
	}

	@Override
	public void onRequestPrepared(final Request request) {
		String url;
		MainActivity activity;

		String page = isIpoCalendar ? "ipocalendar_event" : "calendar_event";

		activity = (MainActivity) getActivity();
		int language = activity.getSetting().getIntExtra("language", 0);
		// The URL is the base URL for the user's access level and language setting, with the page
		// name appended.
		url = activity.getBaseUrl(activity.hasFullAccess(), language)
				+ page;

		activity.reportEvent(url);
	}

	@Override
	public void onClick(final View view) {
		MainActivity activity;

		activity = (MainActivity) getActivity();

		switch (view.getId()) {
			case R.id.relative_layout_event_type:
				// Popup the window if layout is clicked
				this.popupItems.clear();

				// The items are rebuilt on each click so the popup follows the current mode's
				// names.
				for (int i = 0; i < eventTypeNames.length; i++) {
					popupItems.add(eventTypeNames[i]);
				}
				// Popup the window using the initial choice which user has
				// selected previously
				activity
						.showPopupWindow(R.string.popup_window_desp, popupItems, this, setting.getIntExtra(eventTypePrefKey, 0));
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view, int position,
			final long id) {
		CalendarEvent event;
		String title = "", location = "";
		Calendar calendar;
		MainActivity activity;

		activity = (MainActivity) getActivity();

		// Popup clicks and list clicks share this handler and are told apart by adapter type; for
		// the popup, position is the type index.
		if (adapterView.getAdapter() instanceof PopupListAdapter) {
			activity.dismissPendingFragment();
			eventTypeText.setText(eventTypeNames[position]);
			setting.putExtra(eventTypePrefKey, position);
			PreferenceStore.saveCalendarSettings(getActivity(), setting);
			// Reads back the value just stored, which equals position.
			refreshEvents(setting.getIntExtra(eventTypePrefKey, 0));
		} else if (adapterView.getId() == listView.getId()) {
			// Position 0 is the header row added in onCreateContentView.
			if (position != 0) {
			    event = (CalendarEvent) adapterView.getItemAtPosition(position);
			    int eventType = event.getIntExtra("event_type", 0);

			    // Look up the name of the event type group containing this event
			    for (int i = 0; i < CalendarEvent.TIME_CODES.length; i ++) {
			    	for (int j = 0; j < CalendarEvent.TIME_CODES[i].length; j ++) {
			    		if (CalendarEvent.TIME_CODES[i][j] == eventType) {
			    			location = getString(eventTypeStringIds[i]);
			    		}
			    	}
			    }

			    title = event.getStringExtra("event_name");
	            calendar = Calendar.getInstance();
	            try {
	                // Appending "12" as the hour places the event at noon of event_date, e.g.
	                // "yyyyMMdd" + "12". If parsing fails, no entry is created.
	                calendar.setTime(new SimpleDateFormat("yyyyMMddHH").parse(event.getStringExtra("event_date") + "12"));
	            } catch (ParseException e) {
	                e.printStackTrace();
	                return;
	            }

			    // The start and end are the same instant, noon of the event date.
			    CalendarHelper.addEventToCalendar(calendar.getTimeInMillis(), 
			    	calendar.getTimeInMillis(), title, location, true, getActivity());
			}
		} 

	}

}
