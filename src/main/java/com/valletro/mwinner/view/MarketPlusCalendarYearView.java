/*
 * Shows a year as twelve mini month views inflated from view_calendar_year and forwards every draw
 * toggle, the event map and the display year to all of them. A tap on a mini view becomes an
 * onMonthSelected call carrying that view's own year and zero-based month. Every method apart from
 * initViews indexes all twelve slots, so the layout must provide every month id.
 */
package com.valletro.mwinner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valletro.android.dm.model.CalendarEvent;
import com.valletro.dzh.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;

public class MarketPlusCalendarYearView extends LinearLayout {

	/**
	 * The slot index equals the Calendar month constant, 0 for January through 11 for December.
	 */
	private MarketPlusCalendarMiniView[] miniViews = new MarketPlusCalendarMiniView[12];

	private CalendarYearListener yearListener;

	public MarketPlusCalendarYearView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);

	}

	/**
	 * Maps the clicked view id to its month; any other id leaves January (0). The year reported
	 * comes from the clicked mini view itself.
	 */
	private View.OnClickListener monthClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int selectedMonth = 0;
			switch (v.getId()) {
				case R.id.calendar_mini_view_jan:
					selectedMonth = Calendar.JANUARY;
					break;
				case R.id.calendar_mini_view_feb:
					selectedMonth = Calendar.FEBRUARY;
					break;
				case R.id.calendar_mini_view_mar:
					selectedMonth = Calendar.MARCH;
					break;
				case R.id.calendar_mini_view_apr:
					selectedMonth = Calendar.APRIL;
					break;
				case R.id.calendar_mini_view_may:
					selectedMonth = Calendar.MAY;
					break;
				case R.id.calendar_mini_view_jun:
					selectedMonth = Calendar.JUNE;
					break;
				case R.id.calendar_mini_view_jul:
					selectedMonth = Calendar.JULY;
					break;
				case R.id.calendar_mini_view_aug:
					selectedMonth = Calendar.AUGUST;
					break;
				case R.id.calendar_mini_view_sep:
					selectedMonth = Calendar.SEPTEMBER;
					break;
				case R.id.calendar_mini_view_oct:
					selectedMonth = Calendar.OCTOBER;
					break;
				case R.id.calendar_mini_view_nov:
					selectedMonth = Calendar.NOVEMBER;
					break;
				case R.id.calendar_mini_view_dec:
					selectedMonth = Calendar.DECEMBER;
					break;
			}
			if (yearListener != null) {
				yearListener.onMonthSelected(miniViews[selectedMonth].getDisplayYear(), selectedMonth);
			}

		}
	};

	/**
	 * Finds each month view by id and files it under its Calendar constant. The January lookup
	 * decides whether the click listener is attached to all twelve views.
	 */
	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_calendar_year, this);

		miniViews[Calendar.JANUARY] = (MarketPlusCalendarMiniView) findViewById(R.id.calendar_mini_view_jan);
		miniViews[Calendar.FEBRUARY] = (MarketPlusCalendarMiniView) findViewById(R.id.calendar_mini_view_feb);
		miniViews[Calendar.MARCH] = (MarketPlusCalendarMiniView) findViewById(R.id.calendar_mini_view_mar);
		miniViews[Calendar.APRIL] = (MarketPlusCalendarMiniView) findViewById(R.id.calendar_mini_view_apr);
		miniViews[Calendar.MAY] = (MarketPlusCalendarMiniView) findViewById(R.id.calendar_mini_view_may);
		miniViews[Calendar.JUNE] = (MarketPlusCalendarMiniView) findViewById(R.id.calendar_mini_view_jun);
		miniViews[Calendar.JULY] = (MarketPlusCalendarMiniView) findViewById(R.id.calendar_mini_view_jul);
		miniViews[Calendar.AUGUST] = (MarketPlusCalendarMiniView) findViewById(R.id.calendar_mini_view_aug);
		miniViews[Calendar.SEPTEMBER] = (MarketPlusCalendarMiniView) findViewById(R.id.calendar_mini_view_sep);
		miniViews[Calendar.OCTOBER] = (MarketPlusCalendarMiniView) findViewById(R.id.calendar_mini_view_oct);
		miniViews[Calendar.NOVEMBER] = (MarketPlusCalendarMiniView) findViewById(R.id.calendar_mini_view_nov);
		miniViews[Calendar.DECEMBER] = (MarketPlusCalendarMiniView) findViewById(R.id.calendar_mini_view_dec);

		if (miniViews[Calendar.JANUARY] != null) {
			for (MarketPlusCalendarMiniView miniView : miniViews) {
				miniView.setOnClickListener(monthClickListener);
			}
		}

	}

	/**
	 * Requests a redraw of each mini view. Call it after changing toggles or the event map, since
	 * those setters do not redraw.
	 */
	public void invalidateMiniViews() {
		for (int month = 0; month < miniViews.length; month++) {
			miniViews[month].invalidate();
		}

	}

	public void notifyDataSetChanged() {
		invalidateMiniViews();
	}

	public void setCalendarYearListener(CalendarYearListener yearListener) {
		this.yearListener = yearListener;
	}

	/**
	 * Each setDraw* method forwards the flag unchanged to all twelve mini views.
	 */
	public void setDrawCNEvent(boolean isEnabled) {
		for (int month = 0; month < miniViews.length; month++) {
			miniViews[month].setDrawCNEvent(isEnabled);
		}

	}

	public void setDrawCNHoliday(boolean isEnabled) {
		for (int month = 0; month < miniViews.length; month++) {
			miniViews[month].setDrawCNHoliday(isEnabled);
		}

	}

	public void setDrawEUEvent(boolean isEnabled) {
		for (int month = 0; month < miniViews.length; month++) {
			miniViews[month].setDrawEUEvent(isEnabled);
		}

	}

	public void setDrawHKHoliday(boolean isEnabled) {
		for (int month = 0; month < miniViews.length; month++) {
			miniViews[month].setDrawHKHoliday(isEnabled);
		}

	}

	public void setDrawHalfday(boolean isEnabled) {
		for (int month = 0; month < miniViews.length; month++) {
			miniViews[month].setDrawHalfday(isEnabled);
		}

	}

	public void setDrawIPOEnd(boolean isEnabled) {
		for (int month = 0; month < miniViews.length; month++) {
			miniViews[month].setDrawIPOEnd(isEnabled);
		}

	}

	public void setDrawIPOFixed(boolean isEnabled) {
		for (int month = 0; month < miniViews.length; month++) {
			miniViews[month].setDrawIPOFixed(isEnabled);
		}

	}

	public void setDrawIPOInProgress(boolean isEnabled) {
		for (int month = 0; month < miniViews.length; month++) {
			miniViews[month].setDrawIPOInProgress(isEnabled);
		}

	}

	public void setDrawIPOListing(boolean isEnabled) {
		for (int month = 0; month < miniViews.length; month++) {
			miniViews[month].setDrawIPOListing(isEnabled);
		}

	}

	public void setDrawIPOResult(boolean isEnabled) {
		for (int month = 0; month < miniViews.length; month++) {
			miniViews[month].setDrawIPOResult(isEnabled);
		}

	}

	public void setDrawIPOStart(boolean isEnabled) {
		for (int month = 0; month < miniViews.length; month++) {
			miniViews[month].setDrawIPOStart(isEnabled);
		}

	}

	public void setDrawUSEvent(boolean isEnabled) {
		for (int month = 0; month < miniViews.length; month++) {
			miniViews[month].setDrawUSEvent(isEnabled);
		}

	}

	public void setDrawUSHoliday(boolean isEnabled) {
		for (int month = 0; month < miniViews.length; month++) {
			miniViews[month].setDrawUSHoliday(isEnabled);
		}

	}

	/**
	 * All twelve mini views receive the same map instance.
	 */
	public void setSpecialDay(SortedMap<Integer, HashMap<Integer, HashMap<Integer, List<CalendarEvent>>>>
			specialDateMap) {
		for (int month = 0; month < miniViews.length; month++) {
			miniViews[month].setSpecialDate(specialDateMap);
		}

	}

	/**
	 * Compares only against January's year, relying on all twelve views sharing one year. If the
	 * year is unchanged it does nothing, and it never invalidates the views itself.
	 */
	public void setYear(int year) {

		int displayingYear = miniViews[0].getDisplayYear();

		if (displayingYear != year) {
			for (int month = 0; month < miniViews.length; month++) {
				miniViews[month].setDisplayYear(year);
			}
		}

	}

	/**
	 * selectedMonth is zero-based, matching the Calendar constants.
	 */
	public interface CalendarYearListener {

		public void onMonthSelected(int selectedYear, int selectedMonth);

	}
}
