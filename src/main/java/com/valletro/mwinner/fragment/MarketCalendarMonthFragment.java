/*
 * Shows a month calendar of either IPO events or market events (holidays, economic data, half-day
 * trading), with one list for the selected day's events and another for the whole month grouped
 * under date headers. Setup runs through onPreCreateView, onFindView, onInitView and onSetView;
 * onSetView picks IPO or market mode from the page stack and sets which event kinds the calendar
 * view draws. Event 37 passes the activity's special-date map to the calendar and selects a
 * starting date. onCalendarChanged, which the calendar view calls through the registered listener,
 * rebuilds both lists from that map. Clicks change month, jump to today, switch between calendar
 * and list layouts, open a month-picker popup, or copy an event to the device calendar through
 * CalendarOrganizer.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.dm.C;
import com.valletro.android.dm.model.CalendarEvent;
import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.CalendarOrganizer;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.adapter.CalendarMonthAdapter;
import com.valletro.mwinner.adapter.HashSectionListAdapter;
import com.valletro.mwinner.adapter.PopupWindowAdapter;
import com.valletro.mwinner.comparator.CalendarEventComparator;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.MarketPlusCalendarView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MarketCalendarMonthFragment extends BaseFragment implements MarketPlusCalendarView.CalendarEventListener, View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Argument keys read by event 37 to choose the first month shown; the month value goes
	 * straight into Calendar.MONTH, so it is 0-based.
	 */
	public static final String DISPLAYED_MONTH = "displayed_month";
	public static final String DISPLAYED_YEAR = "displayed_year";
	
	private TextView mTextViewDisplayMonth;
	private TextView mTextViewLastUpdate;
	private MarketPlusCalendarView mCalendarView;
	private ListView mListViewDayEvent;
	private ListView mListViewMonthEvent;
	
	private View mLayoutCalendarView;
	
	private ImageButton mButtonPrevMonth;
	private ImageButton mButtonNextMonth;
	private Button mButtonViewCalendar;
	private Button mButtonViewList;
	
	private SimpleDateFormat mFormatterDisplayMonth;
	private DateFormat mCalendarDateFormat = new SimpleDateFormat("yyyyMMdd");
	private CalendarMonthAdapter mDayEventAdapter;
	private HashSectionListAdapter<CalendarEvent, String> mMonthEventAdapter;
	
	/**
	 * Backing lists owned by this fragment and shared with the adapters, so they are cleared and
	 * refilled in place rather than replaced.
	 */
	private ArrayList<CalendarEvent> mDayEventList;
	private ArrayList<CalendarEvent> mMonthEventList;
	/**
	 * Month labels for the popup picker; onItemClick maps a popup position back to its entry here.
	 */
	private ArrayList<String> mPopupList;
	
	private Setting mSetting;
	/**
	 * Chosen in onSetView and used to keep only events whose isIPO() matches, to pick the title,
	 * and to choose the page id and tracking names.
	 */
	private boolean bIsIPO;

	@Override
	protected void onPreCreateView(Bundle savedInstanceState) {
		super.onPreCreateView(savedInstanceState);
		// Assumes the host activity is MainActivity; the cast fails for any other host.
		mSetting = ((MainActivity) getActivity()).getSetting();
		mFormatterDisplayMonth = new SimpleDateFormat(getString(R.string.calendar_display_month_format));
	}
	
	@Override
	protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_calendar_month, container, false);
		mTextViewDisplayMonth = (TextView) v.findViewById(R.id.text_view_display_month);
		mLayoutCalendarView = v.findViewById(R.id.layout_calendart_view);
		mCalendarView = (MarketPlusCalendarView) v.findViewById(R.id.calendar_view_month);
		mListViewDayEvent = (ListView) v.findViewById(R.id.list_view_calendar_day_event);
		mListViewMonthEvent = (ListView) v.findViewById(R.id.list_view_calendar_month_event);
		mButtonPrevMonth = (ImageButton) v.findViewById(R.id.button_prev_month);
		mButtonNextMonth = (ImageButton) v.findViewById(R.id.button_next_month);
		mTextViewLastUpdate = (TextView) v.findViewById(R.id.text_view_last_update);
		mButtonViewCalendar = (Button) v.findViewById(R.id.button_calendar_month_calendar);
		mButtonViewList = (Button) v.findViewById(R.id.button_calendar_month_list);
		return v;
	}

	@Override
	protected void onInitView(View v) {
		// Lists and adapters are built only the first time, so they survive when the view is
		// recreated while the fragment instance lives on; the popup list is rebuilt every time.
		if (mDayEventList == null) {
			mDayEventList = new ArrayList<CalendarEvent>();
			mMonthEventList = new ArrayList<CalendarEvent>();
			mDayEventAdapter = new CalendarMonthAdapter(getActivity(), mDayEventList);
			CalendarMonthAdapter adapter = new CalendarMonthAdapter(getActivity(), mMonthEventList);
			// Wraps a second CalendarMonthAdapter so onCalendarChanged can insert date section
			// headers into the month list.
			mMonthEventAdapter = new HashSectionListAdapter<CalendarEvent, String>(getActivity(), adapter);
		}
		mPopupList = new ArrayList<String>();
	}

	@Override
	protected void onSetView(View v) {
		mListViewDayEvent.setAdapter(mDayEventAdapter);
		mListViewMonthEvent.setAdapter(mMonthEventAdapter);

		mListViewDayEvent.setOnItemClickListener(this);
		mListViewMonthEvent.setOnItemClickListener(this);
		
		// Walks the page stack from index 0 and stops at the first entry that is 29 or 23; 29
		// selects IPO mode. If neither appears, bIsIPO keeps its earlier value, which is false on
		// a new fragment.
		List<Integer> pageStack = mSetting.getIntegerArrayListExtra("page_stack");
		for (int i=0; i<pageStack.size(); i++) {
			int page = pageStack.get(i);
			if (page == 29 || page == 23) {
				bIsIPO = (page == 29);
				break;
			}
		}
		// In IPO mode every market layer is off whatever the settings say and the IPO layers are
		// on; otherwise the settings choose the market layers and the IPO layers stay off.
		mCalendarView.setDrawCNHoliday(bIsIPO ? false : mSetting.getBooleanExtra("calendar_cn_holiday", false));
		mCalendarView.setDrawCNEvent(bIsIPO ? false : mSetting.getBooleanExtra("calendar_cn_econ_data", false));
		mCalendarView.setDrawUSEvent(bIsIPO ? false : mSetting.getBooleanExtra("calendar_us_econ_data", false));
		mCalendarView.setDrawEUEvent(bIsIPO ? false : mSetting.getBooleanExtra("calendar_eu_econ_data", false));
		mCalendarView.setDrawHalfday(bIsIPO ? false : mSetting.getBooleanExtra("calendar_half_day_trade", false));
		mCalendarView.setDrawHKHoliday(bIsIPO ? false : mSetting.getBooleanExtra("calendar_hk_holiday", false));
		mCalendarView.setDrawUSHoliday(bIsIPO ? false : mSetting.getBooleanExtra("calendar_us_holiday", false));
		mCalendarView.setDrawIPOStart(bIsIPO);
		mCalendarView.setDrawIPOEnd(bIsIPO);
		mCalendarView.setDrawIPOInProgress(bIsIPO);
		mCalendarView.setDrawIPOResult(bIsIPO);
		mCalendarView.setDrawIPOFixed(bIsIPO);
		mCalendarView.setDrawIPOListing(bIsIPO);
		if (bIsIPO) {
			((MainActivity) getActivity()).setMainTitle(R.string.page_title_ipo_calendar);
		} else {
			((MainActivity) getActivity()).setMainTitle(R.string.page_title_market_calendars);
		}
		
		mCalendarView.setCalendarEventListener(this);
		
		v.findViewById(R.id.button_calendar_month_today).setOnClickListener(this);
		mButtonViewCalendar.setOnClickListener(this);
		// The calendar layout is the one shown at start, so its toggle begins disabled and the
		// list toggle enabled.
		mButtonViewCalendar.setEnabled(false);
		mButtonViewList.setOnClickListener(this);
		mButtonNextMonth.setOnClickListener(this);
		mButtonPrevMonth.setOnClickListener(this);
		mTextViewDisplayMonth.setOnClickListener(this);
		
		// The calendar layout is visible at this point, so the first tracked name uses a
		// month-view suffix.
		trackView(null);
	}

	@Override
	protected Request onCreateRequest(int jobId) {
		return null;
	}

	@Override
	protected void loadBinaryData() {
		Util.e(TAG, "loadBinaryData");
		
		MainActivity mainActivity = (MainActivity) getActivity();
		// Asks the activity to announce that special dates are ready; this fragment does its setup
		// in onReceiveEvent case 37.
		mainActivity.triggleCalendarSpecialDateReadyEvent();
	}
	
	@Override
	public void onReceiveEvent(int eventID) {
		switch (eventID) {
		case 27:
			((MainActivity) getActivity()).autoResizeScreen();
			((MainActivity) getActivity()).onChangeFragment(bIsIPO ? 29 : 23);
			break;
		case 30:
			((MainActivity) getActivity()).autoResizeScreen();
			((MainActivity) getActivity()).onChangeFragment(49);
			break;
		case 37:
			MainActivity mainActivity = (MainActivity) getActivity();
			mCalendarView.setSpecialDate(mainActivity.getCalendarSpecialDate());
			
			// Without arguments the calendar opens on the current date; with them it opens on day
			// 1 of the given year and month.
			Calendar selectedDate = Calendar.getInstance();
			if (getArguments() != null) {
				selectedDate.set(Calendar.YEAR, getArguments().getInt(DISPLAYED_YEAR));
				selectedDate.set(Calendar.MONTH, getArguments().getInt(DISPLAYED_MONTH));
				selectedDate.set(Calendar.DATE, 1);
			}
			
			mTextViewLastUpdate.setText(new StringBuilder().append(getString(R.string.basic_fundamental_last_update)).append(" ")
					.append(C.DATE_FORMAT_NO_TIME_2.format(new Date(mainActivity.getCalendarSpecialDateLastUpdated()))).toString());
			// Done after setSpecialDate so the calendar already holds the map when it selects the
			// date.
			mCalendarView.setSelectedDate(selectedDate);
			mPopupList.clear();
			// The popup month list is filled here, so before case 37 runs the month picker shows
			// an empty list.
			mPopupList.addAll(mCalendarView.getMonthList(mainActivity));
			break;
		default:
			super.onReceiveEvent(eventID);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		MainActivity mainActivity = (MainActivity) getActivity();
		switch (v.getId()) {
		case R.id.button_prev_month:
			mCalendarView.previousMonth();
			break;
		case R.id.text_view_display_month:
			mainActivity.showCenterPopupWindowForList(R.string.popup_window_desp, mPopupList, this, -1);
			break;
		case R.id.button_next_month:
			mCalendarView.nextMonth();
			break;
		// There is no break, so after jumping to today this case continues into the calendar-view
		// case and also switches back to the calendar layout.
		case R.id.button_calendar_month_today:
			mCalendarView.setSelectedDate(Calendar.getInstance());
		case R.id.button_calendar_month_calendar:
			mLayoutCalendarView.setVisibility(View.VISIBLE);
			mListViewMonthEvent.setVisibility(View.GONE);
			mButtonViewCalendar.setEnabled(false);
			mButtonViewList.setEnabled(true);
			trackView(null);
			break;
		case R.id.button_calendar_month_list:
			mLayoutCalendarView.setVisibility(View.GONE);
			mListViewMonthEvent.setVisibility(View.VISIBLE);
			mButtonViewCalendar.setEnabled(true);
			mButtonViewList.setEnabled(false);
			trackView(null);
			break;
		}
	}

	@Override
	public void onCalendarChanged(Calendar date) {
		// Returns at once while the fragment is not ready, leaving the lists, buttons and title
		// unchanged.
		if (!isReady(null)) {
			return;
		}
		int month = date.get(Calendar.MONTH);
		int year = date.get(Calendar.YEAR);
		// The outer map key is year*100 plus the 0-based month, so December of year Y is Y*100+11;
		// the month never reaches 100, so keys from different years cannot clash. Inside, the map
		// is keyed by day of month and then by a group whose lists hold the events.
		int mapKey = date.get(Calendar.YEAR) * 100 + date.get(Calendar.MONTH);
		// Lists and headers are cleared first so a month with no data shows empty lists, not the
		// previous month's events.
		mMonthEventList.clear();
		mMonthEventAdapter.clearSection();
		mDayEventList.clear();
		MainActivity mainActivity = (MainActivity) getActivity();
		if (mainActivity.getCalendarSpecialDate() != null) {
			// Set Month Event
			HashMap<Integer, HashMap<Integer, List<CalendarEvent>>> dataOfMonth = (HashMap) mainActivity.getCalendarSpecialDate().get(mapKey);
			if (dataOfMonth != null) {
				Object[] dayArray = dataOfMonth.keySet().toArray();
				for (int i = 0; i < dayArray.length; i++) {
					HashMap<Integer, List<CalendarEvent>> dataOfDay = dataOfMonth.get(dayArray[i]);
					for (List<CalendarEvent> eventList : dataOfDay.values()) {
						for (CalendarEvent cal : eventList) {
							if (bIsIPO) {
								if (cal.isIPO()) {
									mMonthEventList.add(cal);
								}
							} else {
								if (!cal.isIPO()) {
									mMonthEventList.add(cal);
								}
							}
						}	
					}
				}
				// Sorting first puts events with the same event_date next to each other, which the
				// header pass below depends on.
				Collections.sort(mMonthEventList, new CalendarEventComparator());
				
				String lastDate = "";
				Date classDate;
				SimpleDateFormat sdfWeekday = new SimpleDateFormat("EEE");
				SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd");
				// Adds a header at index i whenever event_date differs from the last one seen,
				// formatted as weekday, ';' and yyyy/MM/dd. If the date fails to parse, no header
				// is added and lastDate stays the same, so the next event with that date tries
				// again.
				for (int i=0; i<mMonthEventList.size(); i++) {
					if (!mMonthEventList.get(i).getStringExtra("event_date").equalsIgnoreCase(lastDate)) {
						try {
							classDate = CalendarEvent.DATE_FORMATTER.parse(mMonthEventList.get(i).getStringExtra("event_date"));
							lastDate = mMonthEventList.get(i).getStringExtra("event_date");
							mMonthEventAdapter.addHeader(i, new StringBuilder().append(sdfWeekday.format(classDate)).append(";").append(sdfDate.format(classDate)).toString());
						} catch (ParseException e) {
						}
					}
				}
			}
			
			// Set Day Event
			if (dataOfMonth != null) {
				// Day events use the same IPO filter as the month list but come only from the
				// calendar's current day of month.
				HashMap<Integer, List<CalendarEvent>> dataOfDay = dataOfMonth.get(date.get(Calendar.DATE));
				if (dataOfDay != null) {
					for (List<CalendarEvent> eventList : dataOfDay.values()) {
						for (CalendarEvent cal : eventList) {
							if (bIsIPO) {
								if (cal.isIPO()) {
									mDayEventList.add(cal);
								}
							} else {
								if (!cal.isIPO()) {
									mDayEventList.add(cal);
								}
							}
						}
					}
				}
			}
		}
		
		// A month button is disabled only when the shown year and month equal the calendar view's
		// MIN_DATE or MAX_DATE month, which keeps paging inside that range.
		mButtonPrevMonth.setEnabled(MarketPlusCalendarView.MIN_DATE.get(Calendar.YEAR) != year ||
				MarketPlusCalendarView.MIN_DATE.get(Calendar.MONTH) != month);
		mButtonNextMonth.setEnabled(MarketPlusCalendarView.MAX_DATE.get(Calendar.YEAR) != year ||
				MarketPlusCalendarView.MAX_DATE.get(Calendar.MONTH) != month);
		mTextViewDisplayMonth.setText(mFormatterDisplayMonth.format(date.getTime()));
		
		mCalendarView.refreshLayout();
		
		// Adapters are notified only after every list has been refilled, so the views never draw a
		// half-built list.
		mDayEventAdapter.notifyDataSetChanged();
		mMonthEventAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MainActivity mainActivity = (MainActivity) getActivity();
		// One listener serves the day list, the month list and the month popup; the popup is told
		// apart by its PopupWindowAdapter.
		if (!(parent.getAdapter() instanceof PopupWindowAdapter)) {
			CalendarEvent cal = (CalendarEvent) parent.getItemAtPosition(position);
			int eventTypeId = cal.getIntExtra("event_type", 0);
			String description = "";
			// The description is the string of the SPECIAL_DAY_ID row that contains the event's
			// type id; break ends only the inner scan, and with no match the description stays
			// empty.
			for (int i=0; i< CalendarEvent.SPECIAL_DAY_ID.length; i++) {
				for (int j=0; i< CalendarEvent.SPECIAL_DAY_ID.length && j<CalendarEvent.SPECIAL_DAY_ID[i].length; j++) {
					if (CalendarEvent.SPECIAL_DAY_ID[i][j] == eventTypeId) {
						description = getString(CalendarEventFragment.eventTypeStringIds[i]);
						break;
					}
				}
			}
			String name = cal.getStringExtra("event_name");
			Calendar beginTime = Calendar.getInstance();
			try {
			    SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyyMMddHH");
				// Appending "12" to the yyyyMMdd event date and parsing with an hour field puts
				// the entry at 12:00 that day; if parsing fails, beginTime stays at the current
				// time.
				beginTime.setTime(DATE_FORMATTER.parse(cal.getStringExtra("event_date") + "12"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Start and end are the same instant, and the true flag is passed along with the name
			// and description.
			CalendarOrganizer.createEvent(beginTime.getTimeInMillis(), beginTime.getTimeInMillis(), name, description, true, getActivity());
		} else {
			mainActivity.dismissCenterPopupWindow();
			String month = mPopupList.get(position);
			
			Calendar calendar = Calendar.getInstance();
			try {
				// The chosen label is parsed with the same format used for the month title; on
				// failure the calendar is set to the current date instead.
				calendar.setTime(mFormatterDisplayMonth.parse(month));
			} catch (ParseException e) {
				
			}
			mCalendarView.setSelectedDate(calendar);
		}
	}
	
	@Override
	public void trackView(Request request) {
		// The suffix depends on both the mode and which layout is visible, giving four tracked
		// names; it is added after a prefix built from paid status and language.
		String trackViewSuffix;
		if (bIsIPO) {
			if (mLayoutCalendarView.getVisibility() == View.VISIBLE) {
				trackViewSuffix = "ipocalendar_month";
			} else {
				trackViewSuffix = "ipocalendar_list";
			}
 		} else {
			if (mLayoutCalendarView.getVisibility() == View.VISIBLE) {
				trackViewSuffix = "calendar_month_cal";
			} else {
				trackViewSuffix = "calendar_month_list";
			}
		}
		MainActivity mainActivity = (MainActivity) getActivity();
		int language = mainActivity.getSetting().getIntExtra("language", 0);
		String trackViewPrefix = mainActivity.getTrackViewPrefix(mainActivity.isPaidUser(), language, false, true, true);
		String pageTitle = new StringBuilder().append(trackViewPrefix).append(trackViewSuffix).toString();
		mainActivity.trackView(pageTitle);
	}
}
