/*
 * Drives the calendar pages from the app's start: on the market calendar it taps the month of the
 * year's first HK holiday, and on the IPO calendar the current month, then reads the event types
 * in each month's list. Tapping uses the current year's page of the year pager and builds the
 * month's view id from its three-letter name. A separate test checks that the event-type name
 * table lines up row for row with `CalendarEvent.TIME_CODES`.
 */
package com.valletro.mwinner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import com.valletro.android.dm.model.CalendarEvent;
import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.view.MarketPlusCalendarMiniView;

import app.fragments.CalendarMonthFragment;
import app.trading.TradingProfile;

/**
 * From the app's start: the market calendar's month lists the static data's HK holidays,
 * and the IPO calendar's month the IPO events the stand-in dates around today.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CalendarYearFragmentTest {

    /**
     * Indexed by zero-based `Calendar.MONTH`, so `MONTHS[1]` gives "feb" and the id name
     * "calendar_mini_view_feb".
     */
    private static final String[] MONTHS = {"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"};

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startStandIns();
    }

    @AfterClass
    public static void stop() {
        AppDriver.stopStandIns();
    }

    @After
    public void close() {
        AppDriver.closeApp();
    }

    @Test
    public void monthsShowHolidaysAndIpoEvents() throws Exception {
        MainActivity main = AppDriver.startToHome();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Holidays are keyed by year; the assertion stops the test early with a message when the
        // static data has none for this year, which `firstHolidayMonth` needs.
        Set<Integer> holidays = TradingProfile.hongKong2012.getHolidays().get(year);
        assertTrue("the static data has HK holidays this year", holidays != null && !holidays.isEmpty());

        AppDriver.openPage(23);
        pickMonth(main, R.id.view_pager_year_calendar, firstHolidayMonth(year));
        assertTrue(monthList(main).contains(-3));
        AppDriver.screenshot("target/jobs/40-market-month.png");

        // Back returns from the month page before the switch to the IPO calendar; its list must
        // hold types -5 and -6 but not the -3 the market month showed.
        AppDriver.back();
        AppDriver.tap(main.findViewById(R.id.container_body), R.id.button_move_to_ipo);
        AppDriver.settle();
        pickMonth(main, R.id.view_pager_ipo_calendar, Calendar.getInstance().get(Calendar.MONTH));
        List<Integer> ipo = monthList(main);
        assertTrue(ipo.contains(-5) && ipo.contains(-6) && !ipo.contains(-3));
        AppDriver.screenshot("target/jobs/40-ipo-month.png");
    }

    /** An event's type name is looked up by its CalendarEvent.TIME_CODES row: -5 (row 7) is an application start. */
    @Test
    public void eventTypeNamesFollowTheTypeRows() {
        // The two arrays are parallel: a type's name is found at the same row index as its time
        // code, so equal lengths keep every row's lookup in range.
        assertEquals(CalendarEvent.TIME_CODES.length, CalendarEventFragment.eventTypeStringIds.length);
        assertEquals(-5, CalendarEvent.TIME_CODES[7][0]);
        assertEquals(R.string.calendar_application_start, CalendarEventFragment.eventTypeStringIds[7]);
    }

    /** The first month of the year holding an HK holiday of the static data (zero-based). */
    private static int firstHolidayMonth(int year) {
        // Starts at `MAX_VALUE` so the first key always replaces it; the keys are treated as days
        // of the year.
        int first = Integer.MAX_VALUE;
        for (int key : TradingProfile.hongKong2012.getHolidays().get(year)) {
            first = Math.min(first, key);
        }
        // Uses today's calendar, so the day is placed in the current year, which is the year the
        // test passes in; for example, day 32 gives February, month 1.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_YEAR, first);
        return day.get(Calendar.MONTH);
    }

    /** Taps a month of the year shown in the pager, as the user does, and waits for its page. */
    private static void pickMonth(MainActivity main, int pagerId, int month) {
        ViewPager pager = main.findViewById(pagerId);
        // Only the pager child whose January mini view shows the current year is tapped; if none
        // matches, nothing is tapped and the page assertion below fails.
        for (int i = 0; i < pager.getChildCount(); i++) {
            MarketPlusCalendarMiniView january = pager.getChildAt(i).findViewById(R.id.calendar_mini_view_jan);
            if (january.getDisplayYear() == Calendar.getInstance().get(Calendar.YEAR)) {
                // The month's view id is looked up by name at runtime, as "calendar_mini_view_"
                // plus the month's key.
                AppDriver.tap(pager.getChildAt(i), main.getResources().getIdentifier("calendar_mini_view_" + MONTHS[month], "id", main.getPackageName()));
            }
        }
        AppDriver.settle();
        assertTrue(AppDriver.page() instanceof CalendarMonthFragment);
    }

    /** The event types the month's list shows. */
    private static List<Integer> monthList(MainActivity main) {
        // The month page is switched to its list mode first, and items that are not CalendarEvents
        // are skipped.
        AppDriver.tap(main.findViewById(R.id.container_body), R.id.button_calendar_month_list);
        ListView list = main.findViewById(R.id.list_view_calendar_month_event);
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CalendarEvent) {
                // A missing "event_type" extra yields 0.
                types.add(((CalendarEvent) item).getIntExtra("event_type", 0));
            }
        }
        return types;
    }
}
