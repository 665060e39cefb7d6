/*
 * Shows a market calendar and an IPO calendar in one screen, with one visible at a time, and
 * slides between them. The lifecycle hooks inflate the layout, load the slide animations and
 * register listeners. onSetView then picks the starting calendar from the shared "page_stack"
 * setting. Header and button clicks go to changeCalendar, which rewrites the head of that stack,
 * starts paired animations and updates the title and tracking. The animation callbacks set final
 * visibility from nCurrentCalendar. Both pager adapters are built lazily when event 37 arrives,
 * from the activity's calendar special-date data.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.valletro.android.dm.C;
import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.adapter.IPOCalendarPageAdapter;
import com.valletro.mwinner.adapter.YearCalendarPageAdapter;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.MarketPlusCalendarYearView;

import java.util.Date;
import java.util.List;

public class MarketCalendarYearFragment extends BaseFragment implements MarketPlusCalendarYearView.CalendarYearListener, View.OnClickListener, Animation.AnimationListener {

	/**
	 * Ten drawables, indexed 0 to 9 by the digit in each resource name.
	 */
	public static final int[] YEAR_RESOURCE_ID = { R.drawable.calendar_year_0, R.drawable.calendar_year_1, R.drawable.calendar_year_2,
			R.drawable.calendar_year_3, R.drawable.calendar_year_4, R.drawable.calendar_year_5, R.drawable.calendar_year_6,
			R.drawable.calendar_year_7, R.drawable.calendar_year_8, R.drawable.calendar_year_9 };

	private static final int JOB_CANCEL_EVENT = 0;

	private Setting mSetting;

	private PagerAdapter mPagerAdapterIPO;
	private PagerAdapter mPagerAdapterYear;
	private ViewPager mViewPagerIPOCalendar;
	private ViewPager mViewPagerYearCalendar;

	private View mLayoutIPO;
	private View mLayoutYear;

	private Animation mSlideInLeft;
	private Animation mSlideInRight;
	private Animation mSlideOutLeft;
	private Animation mSlideOutRight;

	// 23 = market calendar page, 29 = IPO calendar page
	private int nCurrentCalendar = 23;

	@Override
	protected Request onCreateRequest(int requestId) {
		return null;
	}

	@Override
	protected void onPreCreateView(Bundle args) {
		// Holds the activity's shared Setting so that later reads and writes of "page_stack"
		// change the same object the activity uses.
		mSetting = ((MainActivity) getActivity()).getSetting();
	}

	@Override
	protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_calendar_year, container, false);
		mLayoutYear = view.findViewById(R.id.layout_year_calendar);
		mLayoutIPO = view.findViewById(R.id.layout_ipo_calendar);

		mViewPagerYearCalendar = (ViewPager) view.findViewById(R.id.view_pager_year_calendar);
		mViewPagerIPOCalendar = (ViewPager) view.findViewById(R.id.view_pager_ipo_calendar);

		return view;
	}

	@Override
	protected void loadBinaryData() {
		Util.e(TAG, "loadBinaryData");
		MainActivity mainActivity = (MainActivity) getActivity();
		// Asks the activity to raise its calendar special-date ready event.
		mainActivity.triggleCalendarSpecialDateReadyEvent();
	}

	@Override
	protected void onInitView(View view) {
		// Animations are loaded here, before onSetView attaches this fragment as their listener.
		mSlideInLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.calendar_slide_in_from_left);
		mSlideInRight = AnimationUtils.loadAnimation(getActivity(), R.anim.calendar_slide_in_from_right);
		mSlideOutLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.calendar_slide_out_to_left);
		mSlideOutRight = AnimationUtils.loadAnimation(getActivity(), R.anim.calendar_slide_out_to_right);
	}

	@Override
	protected void onSetView(View view) {
		view.findViewById(R.id.layout_year_header).setOnClickListener(this);
		view.findViewById(R.id.layout_ipo_header).setOnClickListener(this);
		view.findViewById(R.id.button_move_to_year).setOnClickListener(this);
		view.findViewById(R.id.button_move_to_ipo).setOnClickListener(this);

		// One listener serves all four animations, so each switch gives two start and two end
		// callbacks; both handlers only set visibility, so repeating them does no harm.
		mSlideInLeft.setAnimationListener(this);
		mSlideInRight.setAnimationListener(this);
		mSlideOutLeft.setAnimationListener(this);
		mSlideOutRight.setAnimationListener(this);

		// The first entry that is 23 or 29 decides the starting calendar. For example [5, 29, 23]
		// starts on 29. If neither value is present, the default of 23 stays.
		List<Integer> listPageStack = mSetting.getIntegerArrayListExtra("page_stack");
		for (int i = 0; i < listPageStack.size(); i++) {
			int page = listPageStack.get(i);
			if (page == 29 || page == 23) {
				nCurrentCalendar = page;
				break;
			}
		}
		// Sets visibility directly, with no animation, because this is the first display.
		switch (nCurrentCalendar) {
		case 23:
			mLayoutYear.setVisibility(View.VISIBLE);
			mLayoutIPO.setVisibility(View.GONE);
			((MainActivity) getActivity()).setMainTitle(R.string.page_title_market_calendars);
			break;
		case 29:
			mLayoutIPO.setVisibility(View.VISIBLE);
			mLayoutYear.setVisibility(View.GONE);
			((MainActivity) getActivity()).setMainTitle(R.string.page_title_ipo_calendar);
			break;
		default:
			break;
		}
		
		trackView(null);
	}

	@Override
	public void onClick(View v) {
		MainActivity mainActivity = (MainActivity) getActivity();
		Bundle bundle = null;
		switch (v.getId()) {
		case R.id.button_calendar_setting:
			bundle = new Bundle();
			bundle.putInt("page", 11);
			mainActivity.onShowFullScreenFragment(54, bundle, R.id.container_surface);
			break;
		// Tapping the IPO header switches to the market calendar (23), and tapping the year header
		// switches to IPO (29), just like the two move buttons.
		case R.id.layout_ipo_header:
		case R.id.button_move_to_year:
			changeCalendar(23);
			break;
		case R.id.layout_year_header:
		case R.id.button_move_to_ipo:
			changeCalendar(29);
			break;
		default:
			break;
		}
	}

	@Override
	public void onMonthSelected(int year, int month) {
		Bundle bundle = new Bundle();
		bundle.putInt("displayed_year", year);
		bundle.putInt("displayed_month", month);
		((MainActivity) getActivity()).onChangeFragment(40, bundle);
	}

	/**
	 * Does nothing when the requested calendar is already showing, so repeated taps start no
	 * animation and do not touch the stack.
	 */
	private void changeCalendar(int nCalendarId) {
		if (nCalendarId != nCurrentCalendar) {
			nCurrentCalendar = nCalendarId;
			// Replaces index 0 of the shared page stack with the new calendar id. This needs a
			// non-empty list, because remove(0) on an empty list throws IndexOutOfBoundsException.
			mSetting.getIntegerArrayListExtra("page_stack").remove(0);
			mSetting.getIntegerArrayListExtra("page_stack").add(0, nCurrentCalendar);
			switch (nCalendarId) {
			case 23:
				// The market calendar slides in from the left while IPO slides out to the right.
				// onAnimationStart makes both visible for the slide.
				mLayoutYear.startAnimation(mSlideInLeft);
				mLayoutIPO.startAnimation(mSlideOutRight);
				((MainActivity) getActivity()).setMainTitle(R.string.page_title_market_calendars);
				trackView(null);
				break;
			case 29:
				mLayoutYear.startAnimation(mSlideOutLeft);
				mLayoutIPO.startAnimation(mSlideInRight);
				((MainActivity) getActivity()).setMainTitle(R.string.page_title_ipo_calendar);
				trackView(null);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onReceiveEvent(int nEvent) {
		switch (nEvent) {
		case 28:
			((MainActivity) getActivity()).onChangeFragment(40, null);
			break;
		case 30:
			((MainActivity) getActivity()).onChangeFragment(49);
			break;
		case 34:
			// Refreshes the year pages, then falls through so the base class also handles event
			// 34.
			if (mPagerAdapterYear != null) mPagerAdapterYear.notifyDataSetChanged();
			// falls through to the default handling
		default:
			super.onReceiveEvent(nEvent);
			break;
		// Reached only for event 37, because cases after default are still matched by value; this
		// event skips super.onReceiveEvent.
		case 37:
			MainActivity mainActivity = (MainActivity) getActivity();
			// Each adapter is built only once. Later 37 events reuse it, and the last-update label
			// is the activity's timestamp in milliseconds, formatted without time.
			if (mPagerAdapterIPO == null) {
				mPagerAdapterIPO = new IPOCalendarPageAdapter(mSetting, mainActivity.getCalendarSpecialDate(), this);
				((IPOCalendarPageAdapter) mPagerAdapterIPO).setLastUpdate(C.DATE_FORMAT_NO_TIME_2.format(new Date(mainActivity.getCalendarSpecialDateLastUpdated())));
			}
			if (mPagerAdapterYear == null) {
				mPagerAdapterYear = new YearCalendarPageAdapter(mSetting, mainActivity.getCalendarSpecialDate(), this, this);
				((YearCalendarPageAdapter) mPagerAdapterYear).setLastUpdate(C.DATE_FORMAT_NO_TIME_2.format(new Date(mainActivity.getCalendarSpecialDateLastUpdated())));
			}
			
			// Sets the adapter only when the pager has none, so a repeated event does not reset
			// the pager.
			if (mViewPagerIPOCalendar.getAdapter() == null) mViewPagerIPOCalendar.setAdapter(mPagerAdapterIPO);
			if (mViewPagerYearCalendar.getAdapter() == null) mViewPagerYearCalendar.setAdapter(mPagerAdapterYear);
			
			break;
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Both layouts must be visible while the outgoing and incoming views slide at the same
		// time.
		mLayoutIPO.setVisibility(View.VISIBLE);
		mLayoutYear.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// At the end only the layout for nCurrentCalendar stays visible, and the other is set to
		// GONE.
		switch (nCurrentCalendar) {
		case 23:
			mLayoutYear.setVisibility(View.VISIBLE);
			mLayoutIPO.setVisibility(View.GONE);
			break;
		case 29:
			mLayoutYear.setVisibility(View.GONE);
			mLayoutIPO.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void trackView(Request request) {
		// Falls back to "ipocalendar_year" if nCurrentCalendar is neither 23 nor 29.
		String trackView = "ipocalendar_year";
		switch (nCurrentCalendar) {
		case 23:
			trackView = "calendar_year";
			break;
		case 29:
			trackView = "ipocalendar_year";
			break;
		default:
			break;
		}

		MainActivity mainActivity = (MainActivity) getActivity();
		int lang = mainActivity.getSetting().getIntExtra("language", 0);
		// The final name is the activity's prefix for paid status and language plus the calendar
		// suffix.
		mainActivity.trackView(mainActivity.getTrackViewPrefix(mainActivity.isPaidUser(), lang, false, true,
				true) + trackView);
	}
}
