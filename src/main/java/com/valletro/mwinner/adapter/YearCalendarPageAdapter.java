/*
 * Supplies a ViewPager with year-calendar pages: one page for the current year, plus a second for
 * the following year only while the device clock is in December. Each page is inflated fresh,
 * wired to the shared click and year listeners, given the same special-date map, and given display
 * flags read from the Setting. References to each page's year view and digit images are kept by
 * position, so notifyDataSetChanged can push changed flags into live pages before it recomputes
 * the page count.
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

public class YearCalendarPageAdapter extends PagerAdapter {

    private Setting mSetting;
    /**
     * Text for the last-update label. It is read only when a page is inflated, so setLastUpdate
     * must be called before a page is created for that page to show it.
     */
    private String mLastUpdate;
    private View.OnClickListener mOnClickListener;
    private MarketPlusCalendarYearView.CalendarYearListener mCalendarYearListener;
    /**
     * Indexed by page position. An entry stays null until its page is instantiated, and
     * notifyDataSetChanged relies on that to skip pages not yet built.
     */
    private MarketPlusCalendarYearView[] mYearView;
    /**
     * For each position, the four digit images of the displayed year, ones digit first.
     */
    private ImageView[][] mImageYear;
    /**
     * The adapter passes this same reference to every year view it builds.
     */
    SortedMap<Integer, HashMap<Integer, HashMap<Integer, List<CalendarEvent>>>> mCalendarSpecialDate;
    /**
     * Cached so getCount stays stable between notifications; it is set only in the constructor and
     * in notifyDataSetChanged.
     */
    private int mCount;

    public YearCalendarPageAdapter(Setting setting, SortedMap<Integer, HashMap<Integer, HashMap<Integer, List<CalendarEvent>>>> calendarSpecialDate, View.OnClickListener onClickListener, MarketPlusCalendarYearView.CalendarYearListener cal) {
        mSetting = setting;
        mCalendarSpecialDate = calendarSpecialDate;
        mOnClickListener = onClickListener;
        mCalendarYearListener = cal;
        // Both arrays are sized for the largest page count, which is two in December, so the adapter
        // stays valid when the month changes while it is alive.
        mImageYear = new ImageView[2][];
        mYearView = new MarketPlusCalendarYearView[2];
        mCount = pageCountForToday();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    /**
     * Returns 1 from January through November and 2 in December, reading the device clock each
     * time it is called.
     */
    private static int pageCountForToday() {
        return Calendar.getInstance().get(Calendar.MONTH) != Calendar.DECEMBER ? 1 : 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough.
        return view == (View) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.pager_year_calendar, null);
        itemView.findViewById(R.id.button_calendar_setting).setOnClickListener(mOnClickListener);
        TextView tvUpdateTime = (TextView) itemView.findViewById(R.id.text_view_last_update);
        tvUpdateTime.setText(mLastUpdate);

        mYearView[position] = (MarketPlusCalendarYearView) itemView.findViewById(R.id.year_view);
        mYearView[position].setCalendarYearListener(mCalendarYearListener);
        mYearView[position].setSpecialDay(mCalendarSpecialDate);
        // Each flag is false when its setting key is absent. The same key-to-setter mapping is
        // repeated in notifyDataSetChanged, and the two must be kept in step.
        mYearView[position].setDrawCNHoliday(mSetting.getBooleanExtra("calendar_cn_holiday", false));
        mYearView[position].setDrawCNEvent(mSetting.getBooleanExtra("calendar_cn_econ_data", false));
        mYearView[position].setDrawUSEvent(mSetting.getBooleanExtra("calendar_us_econ_data", false));
        mYearView[position].setDrawEUEvent(mSetting.getBooleanExtra("calendar_eu_econ_data", false));
        mYearView[position].setDrawHalfday(mSetting.getBooleanExtra("calendar_half_day_trade", false));
        mYearView[position].setDrawHKHoliday(mSetting.getBooleanExtra("calendar_hk_holiday", false));
        mYearView[position].setDrawUSHoliday(mSetting.getBooleanExtra("calendar_us_holiday", false));
        mYearView[position].setDrawIPOStart(false);
        mYearView[position].setDrawIPOEnd(false);
        mYearView[position].setDrawIPOInProgress(false);
        mYearView[position].setDrawIPOResult(false);
        mYearView[position].setDrawIPOFixed(false);
        mYearView[position].setDrawIPOListing(false);

        mImageYear[position] = new ImageView[4];
        mImageYear[position][0] = (ImageView) itemView.findViewById(R.id.image_view_year_1);
        mImageYear[position][1] = (ImageView) itemView.findViewById(R.id.image_view_year_2);
        mImageYear[position][2] = (ImageView) itemView.findViewById(R.id.image_view_year_3);
        mImageYear[position][3] = (ImageView) itemView.findViewById(R.id.image_view_year_4);
        // Position 0 shows the current year and position 1 the next. The loop peels decimal digits
        // from the right: for 1234, images 0 to 3 get the resources for digits 4, 3, 2 and 1. Only
        // four digits are drawn.
        int year = Calendar.getInstance().get(Calendar.YEAR) + position;
        for (int i = 0; i < mImageYear[position].length; i++) {
            mImageYear[position][i].setImageResource(MarketCalendarYearFragment.YEAR_RESOURCE_ID[year % 10]);
            year /= 10;
        }

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Updates year views that are already inflated in place, so a settings change shows
        // without rebuilding the pages.
        for (int i = 0; i < mYearView.length; i++) {
            if (mYearView[i] != null) {
                mYearView[i].setDrawCNHoliday(mSetting.getBooleanExtra("calendar_cn_holiday", false));
                mYearView[i].setDrawCNEvent(mSetting.getBooleanExtra("calendar_cn_econ_data", false));
                mYearView[i].setDrawUSEvent(mSetting.getBooleanExtra("calendar_us_econ_data", false));
                mYearView[i].setDrawEUEvent(mSetting.getBooleanExtra("calendar_eu_econ_data", false));
                mYearView[i].setDrawHalfday(mSetting.getBooleanExtra("calendar_half_day_trade", false));
                mYearView[i].setDrawHKHoliday(mSetting.getBooleanExtra("calendar_hk_holiday", false));
                mYearView[i].setDrawUSHoliday(mSetting.getBooleanExtra("calendar_us_holiday", false));
                mYearView[i].setDrawIPOStart(false);
                mYearView[i].setDrawIPOEnd(false);
                mYearView[i].setDrawIPOInProgress(false);
                mYearView[i].setDrawIPOResult(false);
                mYearView[i].setDrawIPOFixed(false);
                mYearView[i].setDrawIPOListing(false);
                mYearView[i].notifyDataSetChanged();
            }
        }
        // Recomputed before calling super, so the pager, which rereads getCount on notification,
        // sees the second page appear or vanish as the month moves into or out of December.
        mCount = pageCountForToday();
        super.notifyDataSetChanged();
    }

    public void setLastUpdate(String lastUpdate) {
        mLastUpdate = lastUpdate;
    }
}
