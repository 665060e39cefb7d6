/*
 * Renders one month as a grid of week rows inside the inflated month layout, marking today, the
 * selected date, Sundays and any day that carries an enabled event type. A tap on a day cell or a
 * horizontal fling changes the mutable selectedDate, and that field also drives the redraw in
 * rebuildMonths. Changing the selection or the month notifies the listener but does not redraw, so
 * callers follow up with rebuildMonths or refreshLayout. nextMonth and previousMonth need
 * selectedDate to be set first, either by a rebuild or by one of the select methods.
 */
package com.valletro.mwinner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletro.android.dm.model.CalendarEvent;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;

import app.theme.ThemeResourceSets;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;

public class MarketPlusCalendarView extends LinearLayout {

	private final String className = getClass().getCanonicalName();

	/**
	 * Both bounds are computed once, when the class loads, at midnight. minDate is January 1 of
	 * the current year. maxDate is December 31 of the same year, or of the next year if the class
	 * loads in December; for example, loading in December of year Y gives December 31 of Y+1.
	 */
	public static final Calendar minDate = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR), Calendar.JANUARY, 1);
	public static final Calendar maxDate = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR) + (Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER ? 1 : 0), Calendar.DECEMBER, 31);

	/**
	 * MIN_DATE and MAX_DATE are the same mutable objects as minDate and maxDate, so changing one
	 * also changes the other.
	 */
	public static final Calendar MIN_DATE = minDate;

	public static final Calendar MAX_DATE = maxDate;

	private LinearLayout monthLayout;
	private LayoutInflater inflater;
	private Calendar selectedDate;
	/**
	 * Index 0 is Sunday, which matches DAY_OF_WEEK - 1; rebuildMonths fills the cells in this
	 * order.
	 */
	private final int[] weekdayLayoutIds = {
			R.id.layout_sunday,
			R.id.layout_monday,
			R.id.layout_tuesday,
			R.id.layout_wednesday,
			R.id.layout_thursday,
			R.id.layout_friday,
			R.id.layout_saturday
	};

	private CalendarDateListener calendarDateListener;

	/**
	 * Keyed by year*100 + zero-based month, then by day of month, then by time code. For example,
	 * a March date in year Y uses the key Y*100+2. The map is held weakly, so once the caller
	 * drops it, hasEvent reports nothing.
	 */
	private WeakReference<SortedMap<Integer, HashMap<Integer, HashMap<Integer, List<CalendarEvent>>>>> specialDateRef = null;
	/**
	 * There is one flag per row of CalendarEvent.TIME_CODES. All flags start false, so no event
	 * marks appear until a type is enabled.
	 */
	private boolean[] drawEnabled = new boolean[CalendarEvent.TIME_CODES.length];

	private GestureDetector gestureDetector;

	/**
	 * Reads the per-cell date clone that rebuildMonths stored in the tag. setSelectedDate clamps
	 * it and notifies the listener, but the grid keeps its old highlight until it is rebuilt.
	 */
	private View.OnClickListener dayClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Calendar selectedDate = (Calendar) view.getTag(R.string.tag_key_calendar_date);
			setSelectedDate(selectedDate);
		}
	};

	/**
	 * Accepts only a mostly horizontal fling that is longer than the touch slop and faster than
	 * the minimum fling velocity. A swipe to the right goes to the previous month and a swipe to
	 * the left goes to the next one.
	 */
	private GestureDetector.OnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			final float distanceX = Math.abs(e1.getX() - e2.getX());
			final float distanceY = Math.abs(e1.getY() - e2.getY());
			if (distanceX > distanceY && distanceX > touchSlop && Math.abs(velocityX) > minFlingVelocity) {
				if (e1.getX() < e2.getX()) {
					previousMonth();
				} else if (e2.getX() < e1.getX()) {
					nextMonth();
				}
				return true;
			}
			return false;
		}

	};

	/**
	 * This listener is installed on the view and on every day cell, so a fling that starts on a
	 * cell still reaches the gesture detector.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			return gestureDetector != null ? gestureDetector.onTouchEvent(event) : false;

		}

	};

	/**
	 * Returns true only when the map is still alive, the type is enabled, and the day's bucket
	 * holds an event under one of the time codes listed in TIME_CODES[specialType]. specialType
	 * must be below drawEnabled.length.
	 */
	private boolean hasEvent(Calendar date, int specialType) {
		if ((specialDateRef == null) || (specialDateRef.get() == null)) {
			return false;
		} else if (!drawEnabled[specialType]) {
			return false;
		}

		HashMap<Integer, HashMap<Integer, List<CalendarEvent>>> specialDateMonth = specialDateRef.get().get(date.get
				(Calendar.YEAR) * 100 + date.get(Calendar.MONTH));

		if (specialDateMonth != null) {

			HashMap<Integer, List<CalendarEvent>> specialDayofMonth = specialDateMonth.get(date.get(Calendar
					.DATE));

			if (specialDayofMonth != null) {
				for (int type = 0; type < CalendarEvent.TIME_CODES[specialType].length; type++) {
					List<CalendarEvent> eventsOfType = specialDayofMonth.get(CalendarEvent.TIME_CODES[specialType][type]);
					if (eventsOfType == null) {
						continue;
					}

					// Checks the event's own calendar against the requested year and day of year,
					// so only events dated on this exact day count.
					for (CalendarEvent event : eventsOfType) {
						Calendar eventDate = event.getEventCalendar();
						if (eventDate.get(Calendar.YEAR) == date.get(Calendar.YEAR) && eventDate.get(Calendar
								.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Both values are scaled for screen density and read from ViewConfiguration in the
	 * constructor.
	 */
	private final int touchSlop;
	private final int minFlingVelocity;

	/**
	 * Inflates the month container into this view. No rows exist until rebuildMonths runs.
	 */
	public MarketPlusCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_calendar_month, this);
		monthLayout = (LinearLayout) findViewById(R.id.layout_month);

		gestureDetector = new GestureDetector(context, flingListener);
		this.setOnTouchListener(touchListener);

	}

	/**
	 * Starting from January 1 of the year at call time, adds one formatted title per month while
	 * the date is before maxDate. Because maxDate is midnight on December 31, December 1 still
	 * qualifies, so the list normally has 12 titles, or 24 when maxDate falls in the next year.
	 */
	public ArrayList<String> getMonthTitles(Context context) {
		DateFormat monthTitleFormat = new SimpleDateFormat(context.getString(R.string
				.calendar_display_month_format));

		ArrayList<String> monthTitles = new ArrayList<String>();

		Calendar possibleDate = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR), Calendar.JANUARY, 1);

		while (possibleDate.before(maxDate)) {
			String monthTitle = monthTitleFormat.format(possibleDate.getTime());

			monthTitles.add(monthTitle);

			possibleDate.add(Calendar.MONTH, 1);
		}

		return monthTitles;
	}

	public ArrayList<String> getMonthList(Context context) {
		return getMonthTitles(context);
	}

	/**
	 * Returns a fresh copy, so callers cannot alter the selection through it. If nothing is
	 * selected yet, it returns the current time.
	 */
	public Calendar getSelectedDate() {
		Calendar calendar = Calendar.getInstance();
		if (selectedDate != null) {
			calendar.setTime(selectedDate.getTime());
		}
		return calendar;
	}

	public SortedMap<Integer, HashMap<Integer, HashMap<Integer, List<CalendarEvent>>>> getSpecialDate() {
		return specialDateRef == null ? null : specialDateRef.get();
	}

	/**
	 * Advances one month, and setDisplayMonth then snaps the date to the 1st and clamps it. Going
	 * past maxDate leaves the date at December 31 of the last year. The listener is notified, but
	 * the grid is not redrawn here.
	 */
	public void nextMonth() {
		selectedDate.add(Calendar.MONTH, 1);
		setDisplayMonth(selectedDate);

		if (calendarDateListener != null) {
			calendarDateListener.onCalendarChanged(selectedDate);
		}

	}

	/**
	 * Mirrors nextMonth. Going before minDate clamps to January 1 of the current year.
	 */
	public void previousMonth() {
		selectedDate.add(Calendar.MONTH, -1);
		setDisplayMonth(selectedDate);

		if (calendarDateListener != null) {
			calendarDateListener.onCalendarChanged(selectedDate);
		}

	}

	/**
	 * Clears the old rows and defaults the selection to now. It then starts the iterator on the
	 * Sunday on or before the 1st of the selected month; for example, if the 1st is a Wednesday
	 * (DAY_OF_WEEK 4), it steps back 3 days.
	 */
	public void rebuildMonths() {
		if (monthLayout == null) {
			return;
		}

		monthLayout.removeAllViews();

		if (selectedDate == null) {
			selectedDate = Calendar.getInstance();
			selectedDate.setFirstDayOfWeek(Calendar.SUNDAY);
		}

		Calendar iteratorDate = Calendar.getInstance();
		iteratorDate.setFirstDayOfWeek(Calendar.SUNDAY);
		iteratorDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), 1);
		iteratorDate.add(Calendar.DATE, -(iteratorDate.get(Calendar.DAY_OF_WEEK) - 1));

		// The iterator now always sits on a Sunday, so this offset is 0 and every row fills all
		// seven cells, including days from the neighbouring months.
		int firstWeekOffset = iteratorDate.get(Calendar.DAY_OF_WEEK) - 1;

		// The do-while always builds at least one row, then tests the iterator after each full
		// week. The year comparison stops the loop when a December grid runs into January.
		do {
			View row = inflater.inflate(R.layout.view_calendar_week, monthLayout, false);

			int firstDayOffset = firstWeekOffset % weekdayLayoutIds.length;
			firstWeekOffset = 0;

			for (int dateLayoutId = firstDayOffset; dateLayoutId < weekdayLayoutIds.length; dateLayoutId++) {
				ViewGroup dateLayout = (ViewGroup) row.findViewById(weekdayLayoutIds[dateLayoutId]);

				// Stores a clone because the iterator keeps moving; each cell needs its own fixed
				// date.
				dateLayout.setTag(R.string.tag_key_calendar_date, iteratorDate.clone());
				dateLayout.setOnTouchListener(touchListener);
				dateLayout.setOnClickListener(dayClickListener);

				ViewGroup dateChildLayout;
				TextView textDate;
				// With a root and no attach flag, inflate attaches the day view to the cell and
				// returns the cell itself, so the icons added below are appended after the day
				// number.
				dateChildLayout = (ViewGroup) inflater.inflate(R.layout.view_calendar_day, dateLayout);
				textDate = (TextView) dateChildLayout.findViewById(R.id.text_view_day);

				// set today button to highlight color
				if ((iteratorDate.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) &&
						(iteratorDate.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar
								.DAY_OF_YEAR))) {
					// Theme resource arrays are indexed by AppUtils.marketType. Today is compared
					// against a fresh Calendar for each cell.
					dateLayout.setBackgroundResource(ThemeResourceSets.calendarTodayIcons[AppUtils
							.marketType]);
				}

				textDate.setText("" + iteratorDate.get(Calendar.DATE));

				// Select day of month

				if ((iteratorDate.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR)) &&
						(iteratorDate.get(Calendar.DAY_OF_YEAR) == selectedDate.get(Calendar.DAY_OF_YEAR))) {
					textDate.setBackgroundResource(ThemeResourceSets.calendarMonthSelectedIcons[AppUtils
							.marketType]);
				}

				// Highlight Sundays and HK holidays
				boolean isHolidayColor = false;

				// Sundays, and days with an enabled type-0 event, get red text.
				if (iteratorDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || hasEvent(iteratorDate, 0)) {
					isHolidayColor = true;
				}

				if (isHolidayColor) {
					textDate.setTextColor(getResources().getColor(ThemeResourceSets.redPalette[AppUtils
							.marketType]));
				}

				// Set Icons
				if (hasEvent(iteratorDate, 1)) {
					ImageView specialDateImage = new ImageView(getContext());
					specialDateImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					specialDateImage.setImageResource(ThemeResourceSets.calendarChinaHolidayIcons[AppUtils
							.marketType]);

					dateLayout.addView(specialDateImage);
				}

				if (hasEvent(iteratorDate, 6)) {
					ImageView specialDateImage = new ImageView(getContext());
					specialDateImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					specialDateImage.setImageResource(ThemeResourceSets.calendarHalfDayTradeIcons[AppUtils
							.marketType]);

					dateLayout.addView(specialDateImage);
				}

				if (hasEvent(iteratorDate, 2)) {
					ImageView specialDateImage = new ImageView(getContext());
					specialDateImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					specialDateImage.setImageResource(ThemeResourceSets.calendarUsHolidayIcons[AppUtils
							.marketType]);

					dateLayout.addView(specialDateImage);
				}

				if (hasEvent(iteratorDate, 3)) {
					ImageView specialDateImage = new ImageView(getContext());
					specialDateImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					specialDateImage.setImageResource(ThemeResourceSets.calendarEventIcons[AppUtils.marketType]);

					dateLayout.addView(specialDateImage);
				}

				if (hasEvent(iteratorDate, 4)) {
					ImageView specialDateImage = new ImageView(getContext());
					specialDateImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					specialDateImage.setImageResource(ThemeResourceSets.calendarEventIcons[AppUtils.marketType]);

					dateLayout.addView(specialDateImage);
				}

				if (hasEvent(iteratorDate, 5)) {
					ImageView specialDateImage = new ImageView(getContext());
					specialDateImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					specialDateImage.setImageResource(ThemeResourceSets.calendarEventIcons[AppUtils.marketType]);

					dateLayout.addView(specialDateImage);
				}

				if (hasEvent(iteratorDate, 7)) {
					ImageView specialDateImage = new ImageView(getContext());
					specialDateImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					specialDateImage.setImageResource(ThemeResourceSets.calendarIpoStartIcons[AppUtils
							.marketType]);

					dateLayout.addView(specialDateImage);
				}

				if (hasEvent(iteratorDate, 8)) {
					ImageView specialDateImage = new ImageView(getContext());
					specialDateImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					specialDateImage.setImageResource(ThemeResourceSets.calendarIpoEndIcons[AppUtils.marketType]);

					dateLayout.addView(specialDateImage);
				}

				if (hasEvent(iteratorDate, 11)) {
					ImageView specialDateImage = new ImageView(getContext());
					specialDateImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					specialDateImage.setImageResource(ThemeResourceSets.calendarIpoInProgressIcons[AppUtils
							.marketType]);

					dateLayout.addView(specialDateImage);
				}

				if (hasEvent(iteratorDate, 12)) {
					ImageView specialDateImage = new ImageView(getContext());
					specialDateImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					specialDateImage.setImageResource(ThemeResourceSets.calendarIpoAnnounceDateIcons[AppUtils
							.marketType]);

					dateLayout.addView(specialDateImage);
				}

				if (hasEvent(iteratorDate, 9)) {
					ImageView specialDateImage = new ImageView(getContext());
					specialDateImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					specialDateImage.setImageResource(ThemeResourceSets.calendarIpoFixedDateIcons[AppUtils
							.marketType]);

					dateLayout.addView(specialDateImage);
				}

				if (hasEvent(iteratorDate, 10)) {
					ImageView specialDateImage = new ImageView(getContext());
					specialDateImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					specialDateImage.setImageResource(ThemeResourceSets.calendarIpoListingDateIcons[AppUtils
							.marketType]);

					dateLayout.addView(specialDateImage);
				}

				// Stepping the iterator here drives both the seven cells of a row and the do-while
				// exit test.
				iteratorDate.add(Calendar.DATE, 1);

			}

			monthLayout.addView(row);

		} while (iteratorDate.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) && iteratorDate.get(Calendar
				.MONTH) <= selectedDate.get(Calendar.MONTH));

	}

	/**
	 * Sets the date to the 1st of the month, keeping the time of day, then clamps it into
	 * [minDate, maxDate]. A month past the maximum becomes December 31 rather than the 1st. It
	 * returns the internal object itself, not a copy, and neither redraws nor notifies.
	 */
	public Calendar setDisplayYearMonth(int selectedYear, int selectedMOnth) {
		if (selectedDate == null) {
			selectedDate = Calendar.getInstance();
		}

		selectedDate.set(selectedYear, selectedMOnth, 1);

		if (selectedDate.after(maxDate)) {
			selectedDate.setTime(maxDate.getTime());
		}
		if (selectedDate.before(minDate)) {
			selectedDate.setTime(minDate.getTime());
		}

		return selectedDate;
	}

	public Calendar setDisplayMonth(Calendar selectedDateMonth) {
		return setDisplayYearMonth(selectedDateMonth.get(Calendar.YEAR), selectedDateMonth.get(Calendar.MONTH));
	}

	/**
	 * specialType must be below CalendarEvent.TIME_CODES.length. The change shows only after the
	 * next rebuild.
	 */
	public void setDrawEnabled(int specialType, boolean isEnabled) {
		drawEnabled[specialType] = isEnabled;
	}

	/**
	 * Clamps the same way as setDisplayYearMonth, then posts the callback so it runs on a later
	 * pass of the view's message queue. The listener receives the live selectedDate, so it sees
	 * any changes made before the post runs. The grid is not redrawn here.
	 */
	public void selectDate(int selectedYear, int selectedMonth, int selectedDay) {
		if (selectedDate == null) {
			selectedDate = Calendar.getInstance();
		}

		selectedDate.set(selectedYear, selectedMonth, selectedDay);
		if (selectedDate.after(maxDate)) {
			selectedDate.setTime(maxDate.getTime());
		}
		if (selectedDate.before(minDate)) {
			selectedDate.setTime(minDate.getTime());
		}

		post(new Runnable() {

			@Override
			public void run() {
				if (calendarDateListener != null) {
					calendarDateListener.onCalendarChanged(selectedDate);
				}
			}
		});

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

	}

	public interface CalendarDateListener {

		public void onCalendarChanged(Calendar onDate);

	}

	/**
	 * Adds nothing to CalendarDateListener; setCalendarEventListener accepts any
	 * CalendarDateListener.
	 */
	public interface CalendarEventListener extends CalendarDateListener {
	}

	public void refreshLayout() {
		rebuildMonths();
	}

	public void setCalendarEventListener(CalendarDateListener calendarDateListener) {
		this.calendarDateListener = calendarDateListener;
	}

	/**
	 * Each setDraw* wrapper passes a fixed type index, and rebuildMonths uses the same index to
	 * pick the icon.
	 */
	public void setDrawCNEvent(boolean isEnabled) {
		setDrawEnabled(3, isEnabled);
	}

	public void setDrawCNHoliday(boolean isEnabled) {
		setDrawEnabled(1, isEnabled);

	}

	public void setDrawEUEvent(boolean isEnabled) {
		setDrawEnabled(5, isEnabled);
	}

	public void setDrawHKHoliday(boolean isEnabled) {
		setDrawEnabled(0, isEnabled);

	}

	public void setDrawHalfday(boolean isEnabled) {
		setDrawEnabled(6, isEnabled);

	}

	public void setDrawIPOEnd(boolean isEnabled) {
		setDrawEnabled(8, isEnabled);

	}

	public void setDrawIPOFixed(boolean isEnabled) {
		setDrawEnabled(9, isEnabled);

	}

	public void setDrawIPOInProgress(boolean isEnabled) {
		setDrawEnabled(11, isEnabled);

	}

	public void setDrawIPOListing(boolean isEnabled) {
		setDrawEnabled(10, isEnabled);

	}

	public void setDrawIPOResult(boolean isEnabled) {
		setDrawEnabled(12, isEnabled);

	}

	public void setDrawIPOStart(boolean isEnabled) {
		setDrawEnabled(7, isEnabled);

	}

	public void setDrawUSEvent(boolean isEnabled) {
		setDrawEnabled(4, isEnabled);

	}

	public void setDrawUSHoliday(boolean isEnabled) {
		setDrawEnabled(2, isEnabled);

	}

	public void setSelectedDate(Calendar calendar) {

		selectDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

	}

	/**
	 * Only a weak reference is kept, so the caller must hold the map strongly or the marks may
	 * disappear. This method does not trigger a redraw.
	 */
	public void setSpecialDate(SortedMap<Integer, HashMap<Integer, HashMap<Integer, List<CalendarEvent>>>>
			specialDateMap) {
		this.specialDateRef = new WeakReference<>(specialDateMap);

	}
}
