/*
 * Supplies one or two pages to a ViewPager, each holding a year calendar view that shows only the
 * IPO event layers and draws its year with four digit images. The page count comes from today's
 * date, computed on construction and again on each notifyDataSetChanged. Created year views are
 * kept by page position so notifyDataSetChanged can reapply the same filters and ask each to
 * redraw before the pager is told of the change. The special-date map, listener and last-update
 * text are handed to each page as it is created.
 */
package com.valletro.mwinner.adapter;

import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.android.dm.model.CalendarEvent;
import com.valletro.dzh.R;
import com.valletro.mwinner.fragment.MarketCalendarYearFragment;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.MarketPlusCalendarYearView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;

public class IPOCalendarPageAdapter extends PagerAdapter {

    private Setting mSetting;
    private MarketPlusCalendarYearView.CalendarYearListener mCalendarYearListener;
    private MarketPlusCalendarYearView[] mYearView;
    /**
     * Passed to every year view as its special days; this adapter never reads it itself.
     */
    SortedMap<Integer, HashMap<Integer, HashMap<Integer, List<CalendarEvent>>>> mCalendarSpecialDate;
    private ImageView[][] mImageYear;
    /**
     * Read only in instantiateItem, so setLastUpdate reaches pages created afterwards, not pages
     * already shown.
     */
    private String mLastUpdate;
    private int mCount;

    public IPOCalendarPageAdapter(Setting setting, SortedMap<Integer, HashMap<Integer, HashMap<Integer, List<CalendarEvent>>>> calendarSpecialDate, MarketPlusCalendarYearView.CalendarYearListener calendarYearListener) {
        super();
        mSetting = setting;
        mCalendarSpecialDate = calendarSpecialDate;
        mCalendarYearListener = calendarYearListener;
        // The arrays are sized for the most pages the count can reach.
        mImageYear = new ImageView[2][];
        mYearView = new MarketPlusCalendarYearView[2];
        mCount = pageCountForToday();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    private static int pageCountForToday() {
        Calendar currentDate = Calendar.getInstance();
        // The count is worked out from the current date at construction and on each
        // notifyDataSetChanged: December adds a page for the next year.
        return currentDate.get(Calendar.MONTH) != Calendar.DECEMBER ? 1 : 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == (View) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.pager_ipo_calendar, null);

        TextView tv = (TextView) page.findViewById(R.id.text_view_last_update);
        tv.setText(mLastUpdate);

        // Kept so notifyDataSetChanged can reach this view later; a page created again at the same
        // position replaces the entry.
        mYearView[position] = (MarketPlusCalendarYearView) page.findViewById(R.id.year_view);
        mYearView[position].setCalendarYearListener(mCalendarYearListener);
        mYearView[position].setSpecialDay(mCalendarSpecialDate);
        // Holiday, event and half-day layers are switched off and each IPO layer on;
        // notifyDataSetChanged repeats this same set.
        mYearView[position].setDrawCNHoliday(false);
        mYearView[position].setDrawCNEvent(false);
        mYearView[position].setDrawUSEvent(false);
        mYearView[position].setDrawEUEvent(false);
        mYearView[position].setDrawHalfday(false);
        mYearView[position].setDrawHKHoliday(false);
        mYearView[position].setDrawUSHoliday(false);
        mYearView[position].setDrawIPOStart(true);
        mYearView[position].setDrawIPOEnd(true);
        mYearView[position].setDrawIPOInProgress(true);
        mYearView[position].setDrawIPOResult(true);
        mYearView[position].setDrawIPOFixed(true);
        mYearView[position].setDrawIPOListing(true);

        mImageYear[position] = new ImageView[4];
        mImageYear[position][0] = (ImageView) page.findViewById(R.id.image_view_year_1);
        mImageYear[position][1] = (ImageView) page.findViewById(R.id.image_view_year_2);
        mImageYear[position][2] = (ImageView) page.findViewById(R.id.image_view_year_3);
        mImageYear[position][3] = (ImageView) page.findViewById(R.id.image_view_year_4);
        // Page 1 shows next year. Each pass takes the lowest decimal digit, so for 2025 the first
        // to fourth images get the YEAR_RESOURCE_ID entries for 5, 2, 0 and 2.
        int year = Calendar.getInstance().get(Calendar.YEAR) + position;
        for (int i = 0; i < mImageYear[position].length; i++) {
            mImageYear[position][i].setImageResource(MarketCalendarYearFragment.YEAR_RESOURCE_ID[year % 10]);
            year /= 10;
        }

        container.addView(page);
        return page;
    }

    @Override
    public void notifyDataSetChanged() {
        for (int i = 0; i < mYearView.length; i++) {
            // Only positions that have had a page created are refreshed.
            if (mYearView[i] != null) {
                // Initial filters
                mYearView[i].setDrawCNHoliday(false);
                mYearView[i].setDrawCNEvent(false);
                mYearView[i].setDrawUSEvent(false);
                mYearView[i].setDrawEUEvent(false);
                mYearView[i].setDrawHalfday(false);
                mYearView[i].setDrawHKHoliday(false);
                mYearView[i].setDrawUSHoliday(false);

                mYearView[i].setDrawIPOStart(true);
                mYearView[i].setDrawIPOEnd(true);
                mYearView[i].setDrawIPOInProgress(true);
                mYearView[i].setDrawIPOResult(true);
                mYearView[i].setDrawIPOFixed(true);
                mYearView[i].setDrawIPOListing(true);

                mYearView[i].notifyDataSetChanged();
            }
        }
        // Recomputed before the superclass call so the pager reads the new count when it
        // re-queries; a change of month between calls can add or drop the second page.
        mCount = pageCountForToday();
        super.notifyDataSetChanged();
    }

    public void setLastUpdate(String lastUpdate) {
        mLastUpdate = lastUpdate;
    }
}
