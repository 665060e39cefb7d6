/*
 * Hosts two stacked calendar panels, a market year calendar and an IPO calendar, and shows one of
 * them at a time. On bind it picks the panel from the first 23 or 29 entry in the setting's
 * "page_stack" list, hooks up header and button clicks, and reports a page-view URL. Clicks call
 * switchPage, which rewrites the head of "page_stack" and slides the panels past each other; the
 * animation callbacks then hide whichever panel pageType no longer names. Pager adapters are built
 * only when event 37 arrives, from MainActivity's calendar events. In December a two-dot indicator
 * appears, and paging between the two pages updates the header year.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.MarketPlusCalendarYearView;

import app.adapter.IpoCalendarPagerAdapter;
import app.adapter.YearCalendarPagerAdapter;
import app.common.LogonConfig;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One object serves as the year view's month callback, the click handler, the listener for all
 * four slide animations and the page listener for both pagers, so every callback reads the shared
 * pageType and indicatorViews.
 */
public class CalendarYearFragment extends BaseDataFragment
        implements MarketPlusCalendarYearView.CalendarYearListener, View.OnClickListener,
        Animation.AnimationListener, ViewPager.OnPageChangeListener {

    /**
     * Index i holds the drawable for decimal digit i, so a digit value can be used directly as the
     * array index.
     */
    public static final int[] yearDigitIcons = {R.drawable.calendar_year_0,
            R.drawable.calendar_year_1, R.drawable.calendar_year_2,
            R.drawable.calendar_year_3, R.drawable.calendar_year_4,
            R.drawable.calendar_year_5, R.drawable.calendar_year_6,
            R.drawable.calendar_year_7, R.drawable.calendar_year_8,
            R.drawable.calendar_year_9};

    /**
     * Taken from MainActivity in onRestoreState and read again in onBindViews and switchPage, so
     * it must be set before either of those runs.
     */
    private Setting setting;
    private View yearCalendarLayout;
    private View ipoCalendarLayout;
    private ViewPager yearPager;
    private ViewPager ipoPager;
    /**
     * Two dots, one for each pager page. They are only visible in December, when each pager is
     * positioned on page 1.
     */
    private View[] indicatorViews;
    private Animation slideInFromLeft;
    private Animation slideInFromRight;
    private Animation slideOutToLeft;
    private Animation slideOutToRight;
    private PagerAdapter yearAdapter;
    private PagerAdapter ipoAdapter;
    // 23: market calendar page, 29: IPO calendar page
    private int pageType = 23;

    /**
     * No request is built here; the calendar data comes from MainActivity when event 37 arrives.
     */
    @Override
    protected Request createRequest(int requestCode) {
        return null;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar_year, container, false);
        yearCalendarLayout = view.findViewById(R.id.layout_year_calendar);
        ipoCalendarLayout = view.findViewById(R.id.layout_ipo_calendar);
        yearPager = (ViewPager) view.findViewById(R.id.view_pager_year_calendar);
        ipoPager = (ViewPager) view.findViewById(R.id.view_pager_ipo_calendar);
        indicatorViews = new View[2];
        indicatorViews[0] = view.findViewById(R.id.view_pager_indicator_1);
        indicatorViews[1] = view.findViewById(R.id.view_pager_indicator_2);
        return view;
    }

    @Override
    protected void onViewCreated(View contentView) {
        slideInFromLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.calendar_slide_in_from_left);
        slideInFromRight = AnimationUtils.loadAnimation(getActivity(), R.anim.calendar_slide_in_from_right);
        slideOutToLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.calendar_slide_out_to_left);
        slideOutToRight = AnimationUtils.loadAnimation(getActivity(), R.anim.calendar_slide_out_to_right);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        // Keeps MainActivity's shared Setting, so the "page_stack" changes made in switchPage are
        // made on the activity's copy.
        setting = ((MainActivity) getActivity()).getSetting();
    }

    @Override
    protected void onDataRefresh() {
        // Asks the activity to prepare calendar data instead of loading anything in this fragment.
        AppUtils.logMessage(logTag, "loadBinaryData");
        ((MainActivity) getActivity()).triggerCalendarReady();
    }

    @Override
    protected void onBindViews(View fragmentView) {
        fragmentView.findViewById(R.id.layout_year_header).setOnClickListener(this);
        fragmentView.findViewById(R.id.layout_ipo_header).setOnClickListener(this);
        fragmentView.findViewById(R.id.button_move_to_year).setOnClickListener(this);
        fragmentView.findViewById(R.id.button_move_to_ipo).setOnClickListener(this);
        slideInFromLeft.setAnimationListener(this);
        slideInFromRight.setAnimationListener(this);
        slideOutToLeft.setAnimationListener(this);
        slideOutToRight.setAnimationListener(this);

        // Scans from the head and stops at the first 23 or 29. With a stack of [5, 29, 23]
        // pageType becomes 29; if neither id appears, pageType keeps its initial 23.
        List<Integer> stack = setting.getIntegerArrayListExtra("page_stack");
        for (int i = 0; i < stack.size(); ++i) {
            int id = stack.get(i);
            if (id == 29 || id == 23) {
                pageType = id;
                break;
            }
        }
        // Sets the starting panel with no animation. The animations are only used when the user
        // switches panels later.
        switch (pageType) {
            case 23:
                yearCalendarLayout.setVisibility(View.VISIBLE);
                ipoCalendarLayout.setVisibility(View.GONE);
                ((MainActivity) getActivity()).setPageTitle(R.string.page_title_market_calendars);
                break;
            case 29:
                ipoCalendarLayout.setVisibility(View.VISIBLE);
                yearCalendarLayout.setVisibility(View.GONE);
                ((MainActivity) getActivity()).setPageTitle(R.string.page_title_ipo_calendar);
                break;
        }
        // The indicator is shown only in December, matching the December jump to page 1 in
        // onReceiveEvent.
        if (Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER) {
            fragmentView.findViewById(R.id.layout_pager_indicator).setVisibility(View.VISIBLE);
        } else {
            fragmentView.findViewById(R.id.layout_pager_indicator).setVisibility(View.GONE);
        }
        yearPager.setOnPageChangeListener(this);
        ipoPager.setOnPageChangeListener(this);
        // Forces dot 0 on at startup, then reports the page-view URL for the current pageType.
        selectIndicator(0);
        onRequestPrepared(null);
    }

    @Override
    public void onReceiveEvent(int event) {
        // Event 30 opens page 49 and event 28 opens page 40 with no args. Event 37 sets up or
        // refreshes both calendars from the activity's event list.
        switch (event) {
            case 30: {
                ((MainActivity) getActivity()).openPage(49);
                break;
            }
            case 28: {
                ((MainActivity) getActivity()).openPageWithArgs(40, null);
                break;
            }
            case 37: {
                MainActivity mainActivity = (MainActivity) getActivity();
                // The first event 37 creates each adapter and stamps it with the formatted
                // last-update time. Later ones only hand the existing adapter a new event list.
                if (ipoAdapter == null) {
                    ipoAdapter = new IpoCalendarPagerAdapter(setting, mainActivity.getCalendarEvents(), this);
                    ((IpoCalendarPagerAdapter) ipoAdapter).setLastUpdate(LogonConfig.DIVIDEND_DATE_FORMAT
                            .format(new Date(mainActivity.getLastUpdateTime())));
                } else {
                    ((IpoCalendarPagerAdapter) ipoAdapter).setSpecialDays(mainActivity.getCalendarEvents());
                }
                if (yearAdapter == null) {
                    yearAdapter = new YearCalendarPagerAdapter(setting, mainActivity.getCalendarEvents(), this, this);
                    ((YearCalendarPagerAdapter) yearAdapter).setLastUpdate(LogonConfig.DIVIDEND_DATE_FORMAT
                            .format(new Date(mainActivity.getLastUpdateTime())));
                } else {
                    ((YearCalendarPagerAdapter) yearAdapter).setSpecialDays(mainActivity.getCalendarEvents());
                }
                // Adapters are attached only once, so a repeated event 37 does not reset the
                // pagers' positions.
                if (ipoPager.getAdapter() == null) {
                    ipoPager.setAdapter(ipoAdapter);
                }
                if (yearPager.getAdapter() == null) {
                    yearPager.setAdapter(yearAdapter);
                }
                if (yearAdapter != null) {
                    yearAdapter.notifyDataSetChanged();
                }
                // In December both pagers jump to page 1 without scrolling. selectIndicator gives
                // dot 1 the current year and dot 0 the next year.
                if (Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER) {
                    ipoPager.setCurrentItem(1, false);
                    yearPager.setCurrentItem(1, false);
                }
                break;
            }
            case 34: {
                // Redraws the year pages against the current data when the year adapter already
                // exists.
                if (yearAdapter != null) {
                    yearAdapter.notifyDataSetChanged();
                }
            }
            default: {
                super.onReceiveEvent(event);
                break;
            }
        }
    }

    @Override
    public void onMonthSelected(int year, int month) {
        // Opens page 40 with the tapped year and month under "displayed_year" and
        // "displayed_month".
        Bundle args = new Bundle();
        args.putInt("displayed_year", year);
        args.putInt("displayed_month", month);
        ((MainActivity) getActivity()).openPageWithArgs(40, args);
    }

    @Override
    public void onClick(View v) {
        MainActivity mainActivity = (MainActivity) getActivity();
        Bundle fragmentArgs;
        // Each header tap goes to the other panel: the year header and the move-to-IPO button lead
        // to 29, the IPO header and the move-to-year button lead to 23.
        switch (v.getId()) {
            case R.id.layout_year_header:
            case R.id.button_move_to_ipo:
                switchPage(29);
                break;
            case R.id.layout_ipo_header:
            case R.id.button_move_to_year:
                switchPage(23);
                break;
            case R.id.button_calendar_setting:
                fragmentArgs = new Bundle();
                fragmentArgs.putInt("page", 11);
                mainActivity.showFullScreen(54, fragmentArgs, R.id.container_surface);
                break;
        }
    }

    private void switchPage(int toPage) {
        // Tapping toward the panel already shown does nothing, so no animation starts and
        // "page_stack" is not touched.
        if (toPage == pageType) {
            return;
        }
        pageType = toPage;
        // Replaces the head of the shared list with the new page type, so the next onBindViews
        // restores this panel.
        List<Integer> stack = setting.getIntegerArrayListExtra("page_stack");
        stack.remove(0);
        stack.add(0, pageType);
        switch (toPage) {
            case 23:
                // Both panels move at once, one sliding in and one sliding out. pageType is
                // already updated, so onAnimationEnd knows which panel to keep.
                yearCalendarLayout.startAnimation(slideInFromLeft);
                ipoCalendarLayout.startAnimation(slideOutToRight);
                ((MainActivity) getActivity()).setPageTitle(R.string.page_title_market_calendars);
                onRequestPrepared(null);
                break;
            case 29:
                yearCalendarLayout.startAnimation(slideOutToLeft);
                ipoCalendarLayout.startAnimation(slideInFromRight);
                ((MainActivity) getActivity()).setPageTitle(R.string.page_title_ipo_calendar);
                onRequestPrepared(null);
                break;
        }
    }

    private void selectIndicator(int selectedIndex) {
        // Does nothing when the target dot is already selected. This skips repeated work from
        // onPageScrolled, which fires many times during a drag.
        if (!indicatorViews[selectedIndex].isSelected()) {
            for (int i = indicatorViews.length - 1; i >= 0; --i) {
                indicatorViews[i].setSelected(i == selectedIndex);
                if (i == selectedIndex && Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER) {
                    // For dot index i the year shown is the current year plus (2 - 1 - i). Dot 0
                    // shows the current year + 1 and dot 1 shows the current year.
                    String title = getString(R.string.title_bar_sub_title_year
                            , Calendar.getInstance().get(Calendar.YEAR) + indicatorViews.length - 1 - i);
                    ((MainActivity) getActivity()).updateHeaderTitle(title);
                }
            }
        }
    }

    @Override
    public void onRequestPrepared(Request request) {
        // Ignores the request argument and builds the reported URL from the base URL for the
        // user's access and language, plus a suffix chosen by pageType.
        String pageSuffix = pageType == 23 ?
                "calendar_year" : "ipocalendar_year";
        MainActivity mainActivity = (MainActivity) getActivity();
        int language = mainActivity.getSetting().getIntExtra("language", 0);
        mainActivity.reportEvent(mainActivity.getBaseUrl(mainActivity.hasFullAccess(), language) + pageSuffix);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Moves the highlight once the drag is at least half way. Position 0 with offset 0.6
        // selects dot 1; with offset 0.4 it stays on dot 0.
        selectIndicator(positionOffset >= 0.5f ? position + 1 : position);
    }

    @Override
    public void onPageSelected(int position) {
        selectIndicator(position);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Both panels must be visible while they slide, because the outgoing one was GONE or is
        // about to leave.
        ipoCalendarLayout.setVisibility(View.VISIBLE);
        yearCalendarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs once for each of the two animations started in switchPage; repeating it is harmless
        // because it only sets visibility and the indicator.
        selectIndicator(0);
        switch (pageType) {
            case 23:
                yearCalendarLayout.setVisibility(View.VISIBLE);
                ipoCalendarLayout.setVisibility(View.GONE);
                break;
            case 29:
                yearCalendarLayout.setVisibility(View.GONE);
                ipoCalendarLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
