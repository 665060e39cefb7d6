/*
 * Shows either the market calendar or the IPO calendar as an event list, filtered to one event
 * type that the user picks from a popup. onInitView picks the mode from the page stack. On first
 * load or a mode change, it also builds one event list and section adapter per year inside a
 * CompoundListAdapter, which onSetView then attaches along with the listeners. setSelectedType
 * fills those lists from MainActivity's special-date map when the popup choice changes or event 37
 * arrives. The chosen popup position is stored in mSetting under mSettingKey, which differs
 * between the two modes.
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

import com.valletro.mwinner.AppConstants;
import com.valletro.android.dm.model.CalendarEvent;
import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.CalendarOrganizer;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.adapter.CalendarEventAdapter;
import com.valletro.mwinner.adapter.CompoundListAdapter;
import com.valletro.mwinner.adapter.HashSectionListAdapter;
import com.valletro.mwinner.adapter.PopupWindowAdapter;
import com.valletro.mwinner.model.Setting;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The Class MarketCalendarEventFragment represents fragment that display event under Calendar tab.
 */
public class MarketCalendarEventFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/** String resource IDs of the event type names, indexed by special day group. */
	public static final int[] EVENT_TYPE_NAME_RES_ID = {
		R.string.calendar_hk_holiday,
		R.string.calendar_cn_holiday,
		R.string.calendar_us_holiday,
		R.string.calendar_cn_econ_data,
		R.string.calendar_us_econ_data,
		R.string.calendar_eu_econ_data,
		R.string.calendar_half_day_trading,
		R.string.calendar_hkex_info,
		R.string.calendar_application_start,
		R.string.calendar_application_end,
		R.string.calendar_fixed_date,
		R.string.calendar_listing_date,
		R.string.calendar_application_in_progress,
		R.string.calendar_announce_date
	};
	
	/** The textview last update. */
	private TextView mTextViewLastUpdate;
	
	/** The setting key. */
	private String mSettingKey;

	/** The relativelayout event type. */
	private RelativeLayout mLayoutEventType;

	/** The textview event type. */
	private TextView mTextViewEventType;

	/** The listview calendar event. */
	private ListView mListViewCalendarEvent;

	/** The string event type name list. */
	private String[] mEventTypeNameList;

	/** The event type list. */
	private int[] mEventTypeIdList;

	/** The currently selected event type position. */
	private int nSelectedType = -1;

	/** The list calendar event. */
	private List<CalendarEvent> mListCalendarEvent[] = null;

	/** The adapter calendar event. */
	private CompoundListAdapter mAdapterCalendarEvent = null;

	/** The popup list. */
	private ArrayList<String> mPopupList;

	/** The mSetting. */
	private Setting mSetting;
	
	/** Indicate is IPO*. */
	private boolean bIsIPO;
	
	
	
	/**
	 * No Request is built for any job id; the list is filled from data held by MainActivity
	 * instead.
	 */
	@Override
	protected Request onCreateRequest(int nJobId) {
		return null;
	}

	@Override
	protected void onPreCreateView(Bundle savedInstanceState) {
		// Cached before the base call because onInitView, onSetView and the click handlers all
		// read the page stack and the saved type position from it.
		mSetting = ((MainActivity) getActivity()).getSetting();
		super.onPreCreateView(savedInstanceState);
	}

	@Override
	protected View onFindView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_calendar_event,
				container, false);

		mLayoutEventType = (RelativeLayout) view
				.findViewById(R.id.relative_layout_event_type);
		mTextViewEventType = (TextView) view
				.findViewById(R.id.text_view_event_type);
		mListViewCalendarEvent = (ListView) view
				.findViewById(R.id.list_view_event_calendar_event);
		
		// Inflated against the list without attaching so its layout params apply; once added it
		// sits at position 0, which onItemClick skips.
		View vHeader = inflater.inflate(R.layout.list_item_market_calendar_event_header, mListViewCalendarEvent, false);
		mTextViewLastUpdate = (TextView) vHeader.findViewById(R.id.text_view_last_update);
		mListViewCalendarEvent.addHeaderView(vHeader);

		return view;
	}

	@Override
	protected void onInitView(View view) {
		//Reindex list
		List<Integer> listPageStack = mSetting.getIntegerArrayListExtra("page_stack");
		// Stays true when the stack holds neither page 29 nor page 23, and in that case bIsIPO
		// keeps its previous value.
		boolean bIsFirstLoad = true;
		// Only the first entry, from index 0, that equals 29 or 23 decides the mode.
		for (int i = 0; i < listPageStack.size(); i++) {
			if (listPageStack.get(i) == 29 
					|| listPageStack.get(i) == 23) {
				
				// == binds tighter than ^, so this is true only when the mode changes: previously
				// market (false) and now 29 gives false^true = true, while the same mode twice
				// gives false.
				bIsFirstLoad = bIsIPO ^ listPageStack.get(i) == 29;
				bIsIPO = (listPageStack.get(i) == 29);
				break;
			}
		}

		// The null check covers a fresh instance: bIsIPO starts false, so a stack holding 23
		// yields false^false = false even though nothing has been built yet.
		if (bIsFirstLoad || mListCalendarEvent == null) {
			// Reset so that setSelectedType cannot return early against the new, empty lists.
			nSelectedType = -1;
			// In December a second list is kept for the following year; otherwise only the current
			// year is listed.
			int nindexNum = (Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER) ? 2 : 1;
			mListCalendarEvent = new ArrayList[nindexNum];
			@SuppressWarnings("rawtypes")
			HashSectionListAdapter[] adapter = new HashSectionListAdapter[nindexNum];
	
			for (int nIndex = 0; nIndex < nindexNum; nIndex++) {
				mListCalendarEvent[nIndex] = new ArrayList<CalendarEvent>();
				CalendarEventAdapter adapterEvent = new CalendarEventAdapter(
						getActivity(), mListCalendarEvent[nIndex]);
				adapter[nIndex] = new HashSectionListAdapter<CalendarEvent, String>(
						getActivity(), adapterEvent,
						R.layout.list_item_header_calendar_event);
			}
	
			// Each year's section adapter becomes one block of the compound adapter, in index
			// order.
			mAdapterCalendarEvent = new CompoundListAdapter(getActivity(), adapter);
	
			nindexNum = (Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER) ? 2 : 1;
			// Labels each block with its year, so in December the blocks read Y and Y+1 for
			// current year Y.
			for (int nIndex = 0; nIndex < nindexNum; nIndex++) {
				mAdapterCalendarEvent.addHeader(
						nIndex, String.valueOf(Calendar.getInstance().get(
								Calendar.YEAR) + nIndex));
			}
		}
		
		// Positions in the two arrays pair up: popup position p shows a name from
		// EVENT_TYPE_NAME_RES_ID and filters by row mEventTypeIdList[p] of
		// CalendarEvent.SPECIAL_DAY_ID; in each IPO pair the name index is one more than the id.
		if (bIsIPO) {
			int nCount = 0;			
			mEventTypeNameList = new String[6];
			mEventTypeNameList[nCount++] = getString(EVENT_TYPE_NAME_RES_ID[8]);
			mEventTypeNameList[nCount++] = getString(EVENT_TYPE_NAME_RES_ID[9]);
			mEventTypeNameList[nCount++] = getString(EVENT_TYPE_NAME_RES_ID[12]);
			mEventTypeNameList[nCount++] = getString(EVENT_TYPE_NAME_RES_ID[13]);
			mEventTypeNameList[nCount++] = getString(EVENT_TYPE_NAME_RES_ID[11]);			
			mEventTypeNameList[nCount++] = getString(EVENT_TYPE_NAME_RES_ID[10]);
			
			mEventTypeIdList = new int[6];
			nCount = 0;
			mEventTypeIdList[nCount++] = 7;
			mEventTypeIdList[nCount++] = 8;
			mEventTypeIdList[nCount++] = 11;
			mEventTypeIdList[nCount++] = 12;
			mEventTypeIdList[nCount++] = 10;
			mEventTypeIdList[nCount++] = 9;
			
			// Separate keys let each mode remember its own saved position, which must stay below
			// that mode's list length (6 here, 7 below).
			mSettingKey = "ipo_calendar_event_type";
		} else {
			int nCount = 0;			
			mEventTypeNameList = new String[7];
			mEventTypeNameList[nCount++] = getString(R.string.calendar_hk_holiday);
			mEventTypeNameList[nCount++] = getString(R.string.calendar_cn_holiday);
			mEventTypeNameList[nCount++] = getString(R.string.calendar_us_holiday);
			mEventTypeNameList[nCount++] = getString(R.string.calendar_cn_econ_data);
			mEventTypeNameList[nCount++] = getString(R.string.calendar_us_econ_data);
			mEventTypeNameList[nCount++] = getString(R.string.calendar_eu_econ_data);
			mEventTypeNameList[nCount++] = getString(R.string.calendar_half_day_trading);
			
			// In market mode every id equals its popup position.
			mEventTypeIdList = new int[7];
			nCount = 0;
			mEventTypeIdList[nCount++] = 0;
			mEventTypeIdList[nCount++] = 1;
			mEventTypeIdList[nCount++] = 2;
			mEventTypeIdList[nCount++] = 3;
			mEventTypeIdList[nCount++] = 4;
			mEventTypeIdList[nCount++] = 5;
			mEventTypeIdList[nCount++] = 6;
			
			mSettingKey = "calendar_event_type";
		}		
		
		mPopupList = new ArrayList<String>();
	}

	@Override
	protected void onSetView(View view) {
		
		MainActivity mainActivity = (MainActivity)getActivity();
		mListViewCalendarEvent.setAdapter(mAdapterCalendarEvent);
		mListViewCalendarEvent.setOnItemClickListener(this);
		mLayoutEventType.setOnClickListener(this);

		// The saved position, defaulting to 0, indexes the name list built for the current mode.
		mTextViewEventType
				.setText(mEventTypeNameList[mSetting.getIntExtra(mSettingKey, 0)]);
		// The activity's last-update value is taken as epoch milliseconds and shown without time.
		mTextViewLastUpdate.setText(AppConstants.DATE_FORMAT_NO_TIME_2.format(new Date(mainActivity.getCalendarSpecialDateLastUpdated())));		
		
		if(bIsIPO) {
			((MainActivity)getActivity()).setMainTitle(R.string.page_title_ipo_calendar);
		} else {
			((MainActivity)getActivity()).setMainTitle(R.string.page_title_market_calendars);
		}
		
		trackView(null);
	}

	@Override
	protected void loadBinaryData() {
		Util.e(TAG, "loadBinaryData");
		MainActivity activity = (MainActivity) getActivity();
		// The list is not filled here; setSelectedType runs when onReceiveEvent gets id 37.
		activity.triggleCalendarSpecialDateReadyEvent();
	}

	@Override
	public void onClick(View v) {
		MainActivity mainActivity = (MainActivity)getActivity();
		switch (v.getId()) {
		case R.id.relative_layout_event_type: {
			mPopupList.clear();
			for (int i = 0; i < mEventTypeNameList.length; i++) {
				mPopupList.add(mEventTypeNameList[i]);
			}

			// This fragment is passed as the item listener, so the user's choice arrives in
			// onItemClick with a PopupWindowAdapter parent; the saved position marks the current
			// entry.
			mainActivity.showCenterPopupWindowForList(R.string.popup_window_desp,
					mPopupList, this, mSetting.getIntExtra(mSettingKey, 0));
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Sets the selected type index.
	 * 
	 * @param typePosition the position of the selected event type
	 */
	@SuppressWarnings("unchecked")
	private void setSelectedType(int typePosition) {
		// Choosing the same type again skips the whole rebuild.
		if (nSelectedType == typePosition) {
			return;
		}

		nSelectedType = typePosition;

		for (int adapterStep = 0; adapterStep < mListCalendarEvent.length; adapterStep++) {
			((HashSectionListAdapter<CalendarEvent, String>) mAdapterCalendarEvent
					.getAdapter(adapterStep)).clear();
			((HashSectionListAdapter<CalendarEvent, String>) mAdapterCalendarEvent
					.getAdapter(adapterStep)).clearSection();
	
			Calendar today = Calendar.getInstance();
			// Collect the events of the selected type month by month
			boolean addSeparator = false;
			for (int monthStep = 0; monthStep < 12; monthStep++) {
				// Adds a blank header after each month that contributed events, placed at the
				// current list size; for example, three January events put a header at index 3. No
				// header follows a month with no matches or the final month.
				if (mListCalendarEvent[adapterStep].size() > 0 && addSeparator) {
					((HashSectionListAdapter<CalendarEvent, String>) mAdapterCalendarEvent
							.getAdapter(adapterStep)).addHeader(
							mListCalendarEvent[adapterStep].size(), "");
				}
				addSeparator = false;	
				// Month keys are year*100 plus the zero-based month, so March of year Y is
				// Y*100+2; adapterStep 1 reads the next year.
				int key = ((today.get(Calendar.YEAR) + adapterStep) * 100)
							+ monthStep;
				
				MainActivity mainActivity = (MainActivity)getActivity();
				// Each month maps day keys to a map of event lists; a missing month is skipped.
				HashMap<Integer, HashMap<Integer, List<CalendarEvent>>> monthEvent = (HashMap<Integer, HashMap<Integer, List<CalendarEvent>>>) mainActivity.getCalendarSpecialDate().get(key);
				
				if (monthEvent != null) {
					boolean isEventAdded = false;
					// Days and their lists are visited in HashMap iteration order, and matches are
					// appended in that order.
					Object[] dayKey = monthEvent.keySet().toArray();
					for (int i = 0; i < dayKey.length; i++) {
						HashMap<Integer, List<CalendarEvent>> dayEvent = monthEvent.get(dayKey[i]);
						
						if (dayEvent != null) {
							
							for (List<CalendarEvent> events : dayEvent.values()) {
								for (CalendarEvent event : events) {
									// An event matches when its event_type equals any id in the
									// selected row; Integer.MIN_VALUE is used when the event has
									// no type.
									for (int j = 0; j < CalendarEvent.SPECIAL_DAY_ID[mEventTypeIdList[typePosition]].length; j++) {
										if (event.getIntExtra("event_type", Integer.MIN_VALUE) == //Event ID match
												CalendarEvent.SPECIAL_DAY_ID[mEventTypeIdList[typePosition]][j]) {
										
											mListCalendarEvent[adapterStep].add(event);
											isEventAdded = true;
										}
									}
								}						
							}							
						}
					}
					
					if (isEventAdded) { //Event added into listview
						addSeparator = true;
					}
				}
			}
		}
		// One notify on the compound adapter refreshes every year block after all lists are
		// refilled.
		mAdapterCalendarEvent.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		MainActivity mainActivity = (MainActivity)getActivity();
		// Popup taps and list taps share this handler, told apart by the parent's adapter type.
		if (parent.getAdapter() instanceof PopupWindowAdapter) { //Select event type from popup list
			mainActivity.dismissCenterPopupWindow();
			mTextViewEventType.setText(mEventTypeNameList[position]);
			// The position is saved and persisted first, then read back to refill the list.
			mSetting.putExtra(mSettingKey, position);
			
			PreferenceStore.saveCalendarSettings(getActivity(), mSetting);
			
			setSelectedType(mSetting.getIntExtra(mSettingKey, 0));
			
		} else if (parent.getId() == mListViewCalendarEvent.getId()) {			
			// Events list; position 0 is the header
			if (position != 0) {				
				CalendarEvent event = (CalendarEvent) parent.getItemAtPosition(position);
				// Defaults to 0 when the event has no type.
				int eventTypeID = event.getIntExtra("event_type", 0);

				String description = "";
				// The break leaves only the inner loop, so if several rows hold this id the last
				// one sets the description; with no match it stays empty.
				for (int i = 0; i < CalendarEvent.SPECIAL_DAY_ID.length; i++) {									
					for (int j = 0; i<CalendarEvent.SPECIAL_DAY_ID.length && j < CalendarEvent.SPECIAL_DAY_ID[i].length; j++) {
						if (CalendarEvent.SPECIAL_DAY_ID[i][j] == eventTypeID) { //Match to local event ID
							description = getString(CalendarEventFragment.eventTypeStringIds[i]);
							break;
						}
					}
				}
				
				String name = event.getStringExtra("event_name");
				Calendar beginTime = Calendar.getInstance();
				try {
					// The hour "12" is appended to the event date so it parses as noon; on a parse
					// error beginTime keeps the current time.
					SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyyMMddHH");
					beginTime.setTime(DATE_FORMATTER.parse(event.getStringExtra("event_date") + "12"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// The same instant is passed as both start and end.
				CalendarOrganizer.createEvent(beginTime.getTimeInMillis(), beginTime.getTimeInMillis(), name, description, true, getActivity());
			}
		}
	}

	@Override
	public void onReceiveEvent(int eventID) {
		switch (eventID) {
		case 27:
			((MainActivity) getActivity()).onChangeFragment(bIsIPO?29:23);
			break;
		case 28:
			((MainActivity) getActivity()).onChangeFragment(40);
			break;
		case 37:
			// Refills the list with the saved type; the early return in setSelectedType avoids
			// repeat work when the type is unchanged.
			setSelectedType(mSetting.getIntExtra(mSettingKey, 0));
			break;
		default:
			super.onReceiveEvent(eventID);
			break;
		}
	}

	@Override
	public void trackView(Request request) {
		// The suffix is chosen by mode and appended to a prefix built from paid status and the
		// language setting.
		String trackViewSuffix = "";
		if (bIsIPO) {
			trackViewSuffix = "ipocalendar_event";
		} else {			
			trackViewSuffix = "calendar_event";
		}
		
		MainActivity mainActivity = (MainActivity)getActivity();
		int nLangId = mainActivity.getSetting().getIntExtra("language", 0);
		
		String trackViewPath = mainActivity.getTrackViewPrefix(
				mainActivity.isPaidUser(), nLangId, false, true, true) 
					+ trackViewSuffix;
		
		mainActivity.trackView(trackViewPath);
	}
}
