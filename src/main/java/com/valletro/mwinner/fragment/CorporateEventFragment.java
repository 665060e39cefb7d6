/*
 * Shows result-announcement corporate events in a sectioned list, either for one month picked from
 * four month labels or for a single Hong Kong stock code. onCreateContentView finds the views,
 * onRestoreState sets the setting and display month format, onViewCreated builds the adapters and
 * month options, and onBindViews wires listeners and starts the first month load. loadMonthResults
 * and searchByCode set the three mode flags and request fields, then requestCorporateEvents sends
 * the request. onResponse2 reads those same flags to filter the events, set the headers and fill
 * the adapter.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.dm.model.CorporateEvent;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.CorporateEventUtils;
import com.valletro.mwinner.util.StockCodes;

import app.adapter.CorporateEventAdapter;
import app.adapter.PopupListAdapter;
import app.adapter.SectionedListAdapter;
import app.dialog.input.StockSearchDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CorporateEventFragment extends BaseDataFragment implements
		View.OnClickListener, StockSearchDialog.SelectionListener,
		AdapterView.OnItemClickListener {

	/**
	 * Turns a date into the six-digit year-month string sent as the "date" request extra;
	 * loadMonthResults parses a display label and reformats it with this.
	 */
	private static final SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyyMM");
	/**
	 * Only index 2 is read, so every request sends data_type 2.
	 */
	private static final int[] dataTypes = new int[] { 1, 3, 2, 5, 4 };

	private SimpleDateFormat displayMonthFormat;
	private ArrayList<String> monthOptions;
	/**
	 * Index into monthOptions, 0 to 3; also passed as the preselected row of the month popup and
	 * replaced by the tapped row position.
	 */
	private int selectedMonthIndex;
	/**
	 * loadMonthResults and searchByCode set this flag and the next two together; onResponse2 uses
	 * them to choose filtering, headers and scrolling.
	 */
	private boolean monthMode;
	private boolean filterByDate;
	private boolean codeSearchMode;
	/**
	 * Stock code as a number; 0 means no code, and month loads reset it to 0.
	 */
	private int code;
	/**
	 * Overwritten on every request: 3 with full access, otherwise 1; in code mode it picks the
	 * 3-year or 1-year header.
	 */
	private int period;
	private int dataType;
	/**
	 * Year-month string in month mode, empty string in code mode.
	 */
	private String requestDate;
	private View popupView;
	private PopupListAdapter popupAdapter;
	private ListView popupListView;
	private ArrayList<String> popupItems;

	private TextView dateTextView;
	private TextView headerTextView;
	private TextView inputTextView;
	private TextView typeTextView;
	private TextView codeTextView;
	private TextView inputHintView;
	private ImageView cancelImageView;
	private LinearLayout listLayout;
	private LinearLayout headerLayout;
	private LinearLayout bounceListLayout;
	private ListView bounceListView;
	private int headerLayoutRes;
	private Setting setting;
	private ArrayList<CorporateEvent> events;
	private CorporateEventAdapter eventAdapter;
	private SectionedListAdapter<CorporateEvent, String> sectionAdapter;

	@Override
	protected Request createRequest(int requestCode) {
		Request request = new Request();
		request.setAction("ResultAnnouncementFragment");
		switch (requestCode) {
		// Only request code 0 gets main flag 32 and a language; onRequestPrepared reports an event
		// only for requests carrying flag 32.
		case 0:
			request.addMainFlags(32);
			request.putExtra("language", ((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));
			break;
		default:
			// DO nothing
		}
		return request;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_corporate_event, container, false);

		dateTextView = (TextView) rootView.findViewById(R.id.text_view_corporate_event_date);
		headerTextView = (TextView) rootView.findViewById(R.id.text_view_header);
		inputTextView = (TextView) rootView.findViewById(R.id.text_view_input);
		typeTextView = (TextView) rootView.findViewById(R.id.text_view_type);
		codeTextView = (TextView) rootView.findViewById(R.id.text_view_code);
		bounceListView = (ListView) rootView.findViewById(R.id.bounce_list_view);
		listLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_corporate_event_list);
		headerLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_corporate_event_header);
		bounceListLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_corporate_event_bounce_list);
		inputHintView = (TextView) rootView.findViewById(R.id.text_view_input_hint);
		cancelImageView = (ImageView) rootView.findViewById(R.id.image_view_input_cancel);
		// Inflated with no parent so it is not attached to this fragment's layout; only its list
		// view is kept as the month popup list.
		popupView = inflater.inflate(R.layout.popup_content_list_view, null, false);
		popupListView = (ListView) popupView.findViewById(R.id.list_view);

		return rootView;
	}

	@Override
	protected void onViewCreated(View rootView) {
		MainActivity activity = (MainActivity) getActivity();
		// Placeholder value; the loadMonthResults call at the end of onBindViews replaces it with
		// the selected month.
		requestDate = yearMonthFormat.format(new Date(AppUtils.getServerTime()));
		dataType = dataTypes[2];
		code = 0;
		period = 1;
		headerLayoutRes = R.layout.list_item_header;
		bounceListLayout.setPadding(0, 0, 0, 0);

		// The list and adapters live on the fragment, so a recreated view reuses them instead of
		// losing the loaded events.
		if (events == null) {
			events = new ArrayList<CorporateEvent>();
			eventAdapter = new CorporateEventAdapter(getActivity(), events, this);
			sectionAdapter = new SectionedListAdapter<CorporateEvent, String>(
					getActivity(), eventAdapter, headerLayoutRes);
		}

		// buildMonthOptions formats with displayMonthFormat, which onRestoreState assigns, so that
		// must have run first.
		monthOptions = buildMonthOptions();
		selectedMonthIndex = 0;
		monthMode = true;
		filterByDate = false;
		codeSearchMode = false;

		popupItems = new ArrayList<String>();
		popupAdapter = new PopupListAdapter(activity, popupItems);
		popupListView.setAdapter(popupAdapter);
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		setting = ((MainActivity) getActivity()).getSetting();
		displayMonthFormat = new SimpleDateFormat(getResources().getString(R.string.calendar_display_month_format));
	}

	@Override
	protected void onBindViews(View rootView) {
		// Uses device time, but loadMonthResults at the end of this method overwrites it with the
		// selected month label.
		dateTextView.setText(displayMonthFormat.format(new Date(System.currentTimeMillis())));
		headerTextView.setText(R.string.corporate_event_result_announcement_1_month);
		inputTextView.setText("");
		bounceListView.setAdapter(sectionAdapter);

		listLayout.setOnClickListener(this);
		inputTextView.setOnClickListener(this);
		inputTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// count is the number of characters just inserted, so any deletion or clear shows
				// the hint and hides the cancel icon.
				if (count == 0) {
					inputHintView.setVisibility(View.VISIBLE);
					cancelImageView.setVisibility(View.INVISIBLE);
				} else {
					inputHintView.setVisibility(View.INVISIBLE);
					cancelImageView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		codeTextView.setOnClickListener(this);
		cancelImageView.setOnClickListener(this);
		// The stock header row stays hidden until a code search returns events.
		headerLayout.setVisibility(View.GONE);
		popupListView.setOnItemClickListener(this);
		loadMonthResults();
	}

	@Override
	public void onRequestPrepared(Request request) {
		if (request.getMainFlags() == 32) {
			MainActivity activity = (MainActivity)getActivity();
			int language = activity.getSetting().getIntExtra("language", 0);
			activity.reportEvent(activity.getBaseUrl(activity.hasFullAccess(), language) + "resultannounce");
		}
	}

	@Override
	public boolean onSelected(String text) {
		// Three outcomes: a Hong Kong code starts a code search and returns true; null or empty
		// text returns to the month list; any other text opens a message dialog whose button runs
		// resetCodeInput. Only the first case returns true.
		if (StockCodes.isHongKongCode(text)) {
			code = Integer.parseInt(text);
			searchByCode();
			return true;
		} else if (text == null || TextUtils.isEmpty(text)) {
			code = 0;
			inputTextView.setText("");
			loadMonthResults();
		} else {
			String message = getContext().getString(R.string.available_for_hk_only);
			// Stored in progressDialog so resetCodeInput can dismiss it.
			progressDialog = AppUtils.createMessageDialog(getContext(), message, null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resetCodeInput(v);
				}
			});
			progressDialog.show();
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		MainActivity activity = (MainActivity)getActivity();
		switch (v.getId()) {
		case R.id.linear_layout_corporate_event_list:
			popupItems.clear();
			popupItems.addAll(monthOptions);
			// Passes this fragment as the item listener, so a tapped month arrives in onItemClick.
			activity.showPopupWindow(R.string.popup_window_desp, popupItems, this, selectedMonthIndex);
			break;
		case R.id.text_view_input:
			((MainActivity) getActivity()).showTooltip((TextView) v, this, true, 6, false, null);
			break;
		case R.id.text_view_code:
			// The tag is the code string set by onResponse2 in code mode.
			activity.showStockQuote(Integer.parseInt((String) v.getTag()));
			break;
		case R.id.image_view_input_cancel:
			inputTextView.setText("");
			// Empty text goes through the empty branch of onSelected, which resets the code and
			// reloads the month list.
			onSelected("");
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> list, View itemView, int pos, long id) {
		((MainActivity) getActivity()).dismissPendingFragment();
		inputTextView.setText("");
		selectedMonthIndex = pos;
		loadMonthResults();
	}

	@Override
	public void onResponse2(Response response) {
		((MainActivity)getActivity()).dismissLoadingDialog();
		// A missing status reads as 5 and is treated as a failure, like any nonzero value.
		if (response.getIntExtra("status", 5) == 0) {
			events = response.getParcelableArrayListExtra("body");
			// Background style is set from the unfiltered count, before month mode drops past
			// events.
			eventAdapter.setBackgroundStyle(events.size());
			sectionAdapter.clearAll();

			if (monthMode || filterByDate) {
				events = filterEventsByDate(events);
			}

			sectionAdapter.addAllToAdapter(events);
		} else {
			sectionAdapter.clearAll();
			events.clear();
			sectionAdapter.addAllToAdapter(events);
			sectionAdapter.notifyDataSetChanged();
			// On failure in code mode, the code stays visible in the input field while the header
			// row is hidden.
			if (codeSearchMode) {
				headerLayout.setVisibility(View.GONE);
				inputTextView.setText(AppUtils.formatFixed(code, 5, false));
			}
			return;
		}
		Date date = new Date(0);
		if (codeSearchMode) {
			switch (period) {
			case 3:
				headerTextView.setText(R.string.corporate_event_result_announcement_3_year);
				break;
			case 1:
				headerTextView.setText(R.string.corporate_event_result_announcement_1_year);
				break;
			}

			// A zero code shows an empty list and hides the header instead of listing results.
			if (code == 0) {
				sectionAdapter.clearAll();
				events.clear();
				sectionAdapter.addAllToAdapter(events);
				sectionAdapter.notifyDataSetChanged();
				headerLayout.setVisibility(View.GONE);
				inputTextView.setText(AppUtils.formatFixed(code, 5, false));
				return;
			} else {
				headerLayout.setVisibility(View.VISIBLE);
			}

			typeTextView.setText(events.isEmpty() ? "" : events.get(0).getStringExtra("name"));
			codeTextView.setText(AppUtils.formatFixed(code, 5, false));
			inputTextView.setText(AppUtils.formatFixed(code, 5, false));
			codeTextView.setTag(String.valueOf(code));
			// Code mode and month mode use different section header layouts.
			sectionAdapter.setHeaderLayout(R.layout.list_item_corporate_event_section_header);
		} else {
			sectionAdapter.setHeaderLayout(R.layout.list_item_header);
		}
		bounceListView.setAdapter(sectionAdapter);
		// In month mode the list scrolls to the first row of the section that holds the nearest
		// event: the item position is mapped to its section, then to that section's start.
		int nearestDatePosition = CorporateEventUtils.findNearestEventIndex(sectionAdapter, events);
		if (monthMode) {
			bounceListView.setSelection(sectionAdapter.getPositionForSection(sectionAdapter
					.getSectionForPosition(nearestDatePosition)));
		}
		sectionAdapter.notifyDataSetChanged();
	}

	// Keeps only the events dated after one day before the server time, adding them group by group of equal dates
	private ArrayList<CorporateEvent> filterEventsByDate(ArrayList<CorporateEvent> results) {
		ArrayList<CorporateEvent> filteredResults = new ArrayList<>();
		ArrayList<CorporateEvent> dateGroup = new ArrayList<>();
		// 86,400,000 ms is 24 hours, so events from the last day still pass.
		long deadline = AppUtils.getServerTime() - 86400000L;

		if (results.size() <= 1) {
			// An empty list is returned as is; a single event is returned only when its date is
			// after the deadline, otherwise an empty list.
			return results.isEmpty() || results.get(0).getLongExtra("event_date", 0) > deadline ? results : filteredResults;
		}

		CorporateEvent previous = results.get(0);
		// An event without event_date reads as 0 and is dropped whenever the deadline is positive.
		if (previous.getLongExtra("event_date", 0) > deadline) {
			dateGroup.add(previous);
		}

		// Every event added to dateGroup is flushed at the next date change or on the last pass,
		// so the output is the input order minus events at or before the deadline. Example with
		// dates d1, d1, d2 where only d2 is after the deadline: the two d1 events are skipped, the
		// date change at d2 flushes an empty group and starts one with d2, and the last pass
		// flushes it, giving just d2.
		for (int i = 1; i != results.size(); i++) {
			CorporateEvent target = results.get(i);
			if (previous.getLongExtra("event_date", 0) == target.getLongExtra("event_date", 0)) {
				if (target.getLongExtra("event_date", 0) > deadline) {
					dateGroup.add(target);
				}
			} else {
				filteredResults.addAll(dateGroup);
				dateGroup.clear();
				if (target.getLongExtra("event_date", 0) > deadline) {
					dateGroup.add(target);
				}
			}
			if (i + 1 == results.size()) {
				filteredResults.addAll(dateGroup);
			}
			previous = target;
		}
		return filteredResults;
	}

	private ArrayList<String> buildMonthOptions() {
		ArrayList<String> result = new ArrayList<String>();
		// Four labels: the server's current month and the next three.
		for (int i = 0; i <= 3; i++) {
			Calendar month = Calendar.getInstance();
			month.setTimeInMillis(AppUtils.getServerTime());
			// Setting day 1 before adding months stops a day such as the 31st from overflowing
			// into a later month; a month past December rolls into the next year, so month index
			// 10 plus 3 becomes February.
			month.set(Calendar.DAY_OF_MONTH, 1);
			month.set(Calendar.MONTH, month.get(Calendar.MONTH) + i);
			result.add(displayMonthFormat.format(month.getTime()));
		}
		return result;
	}

	private void resetCodeInput(View v) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Returns to month mode after a non-Hong Kong entry.
		code = 0;
		inputTextView.setText("");
		loadMonthResults();
	}

	private void requestCorporateEvents() {
		Request request = getDefaultRequest();
		MainActivity activity = (MainActivity) getActivity();
		request.putExtra("date", requestDate);
		request.putExtra("data_type", dataType);
		request.putExtra("code", code);
		// Access level sets period on each request, so the field is only settled once a request
		// has been sent.
		if (activity.hasFullAccess()) {
			period = 3;
		} else {
			period = 1;
		}
		request.putExtra("period", period);
		request.putExtra("old_api", true);
		activity.sendRequest(request, this);
		activity.showProgressDialog();
		// Reports the event only when the request carries main flag 32; the response later arrives
		// in onResponse2.
		onRequestPrepared(request);
	}

	private void loadMonthResults() {
		monthMode = true;
		filterByDate = false;
		codeSearchMode = false;
		headerTextView.setText(R.string.corporate_event_result_announcement_1_month);
		headerLayout.setVisibility(View.GONE);
		dateTextView.setText(monthOptions.get(selectedMonthIndex));

		// Request format in yyyyMM
		try {
			// Turns the display label back into a date so the request gets the year-month form; a
			// parse failure falls back to the device's current month.
			requestDate = yearMonthFormat.format(displayMonthFormat.parse(monthOptions.get(selectedMonthIndex)));
		} catch (ParseException e) {
			Calendar temp = Calendar.getInstance();
			requestDate = yearMonthFormat.format(new Date(temp.getTimeInMillis()));
		}

		// Month loads always clear the code, so the request covers all stocks for the month.
		code = 0;
		bounceListLayout.setPadding(0, 0, 0, 0);
		eventAdapter.setDisplayMode(0);
		eventAdapter.setGroupByDate(false);
		requestCorporateEvents();
	}

	private void searchByCode() {
		monthMode = false;
		filterByDate = false;
		codeSearchMode = true;
		requestDate = "";

		inputTextView.setText(AppUtils.formatFixed(code, 5, false));
		bounceListLayout.setPadding(getActivity().getResources().getDimensionPixelSize(R.dimen.corporate_event_bounce_list_padding), 0,
				getActivity().getResources().getDimensionPixelSize(R.dimen.corporate_event_bounce_list_padding), 0);
		eventAdapter.setDisplayMode(2);
		eventAdapter.setGroupByDate(true);

		// searchByCode has just written the formatted code into this field, so the field is empty
		// only when formatFixed returns an empty string; the list is then cleared without a
		// request.
		if (inputTextView.getText().toString().equals("")) {
			sectionAdapter.clearAll();
			events.clear();
			sectionAdapter.addAllToAdapter(events);
			sectionAdapter.notifyDataSetChanged();
		} else {
			// The code sent is reparsed from the formatted field text, not taken straight from the
			// code passed to onSelected.
			code = Integer.parseInt(inputTextView.getText().toString().trim());
			requestCorporateEvents();
		}
	}
}
