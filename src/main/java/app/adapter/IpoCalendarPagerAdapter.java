/*
 * Shows one or two year-calendar pages that mark only IPO events and hide every holiday and
 * economic-data layer. instantiateItem inflates each page and stores its year view, four digit
 * images and last-update label in arrays indexed by page position. It then configures the year
 * view. notifyDataSetChanged later pushes the current specialDays and lastUpdate into those stored
 * views in place. The setters only store values, so callers call setSpecialDays or setLastUpdate
 * and then notifyDataSetChanged.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.valletro.android.dm.model.CalendarEvent;
import com.valletro.dzh.R;
import com.valletro.mwinner.fragment.CalendarYearFragment;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.MarketPlusCalendarYearView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;

public class IpoCalendarPagerAdapter extends PagerAdapter {

    private Setting setting;
    /**
     * One slot per page, each holding four digit images; a slot stays null until its page is
     * instantiated.
     */
    private ImageView[][] yearImageViews;
    private MarketPlusCalendarYearView[] yearViews;
    private TextView[] lastUpdateViews;
    /**
     * Event map handed as-is to every year view; setSpecialDays replaces it.
     */
    SortedMap<Integer, HashMap<Integer, HashMap<Integer,List<CalendarEvent>>>> specialDays;
    // Fixed at construction, so the pager never sees the count change without a notify and the
    // arrays below always fit it. December adds a page for the next year.
    private final int count = Calendar.getInstance().get(Calendar.MONTH) == 11 ? 2 : 1;
    private MarketPlusCalendarYearView.CalendarYearListener calendarYearListener;
    /**
     * Text shown in every page's last-update label; while it is null the label shows empty text.
     */
    private String lastUpdate;

    public IpoCalendarPagerAdapter(Setting setting, SortedMap<Integer, HashMap<Integer,
            HashMap<Integer,List<CalendarEvent>>>> specialDays, MarketPlusCalendarYearView.CalendarYearListener calendarYearListener) {
        this.setting = setting;
        this.specialDays = specialDays;
        this.calendarYearListener = calendarYearListener;
        // The count field initializer runs before this constructor body, so getCount() already
        // returns 1 or 2 here and each array gets one slot per page.
        yearImageViews = new ImageView[getCount()][];
        yearViews = new MarketPlusCalendarYearView[getCount()];
        lastUpdateViews = new TextView[getCount()];
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.pager_ipo_calendar, null);

        // The label is filled with lastUpdate as it is when the page is built; later values arrive
        // through notifyDataSetChanged.
        this.lastUpdateViews[position] = (TextView) view.findViewById(R.id.text_view_last_update);
        this.lastUpdateViews[position].setText(lastUpdate);

        // Year
        this.yearViews[position] = (MarketPlusCalendarYearView) view.findViewById(R.id.year_view);

        this.yearImageViews[position] = new ImageView[4];
        this.yearImageViews[position][0] = (ImageView) view.findViewById(R.id.image_view_year_1);
        this.yearImageViews[position][1] = (ImageView) view.findViewById(R.id.image_view_year_2);
        this.yearImageViews[position][2] = (ImageView) view.findViewById(R.id.image_view_year_3);
        this.yearImageViews[position][3] = (ImageView) view.findViewById(R.id.image_view_year_4);

        // Position 0 is the newest year. With count 2 (December), position 0 gets the current year
        // plus one and position 1 the current year. With count 1, position 0 is the current year.
        int year = Calendar.getInstance().get(Calendar.YEAR) + getCount() - 1 - position;

        this.yearViews[position].setYear(year);

        // Fills slots from the ones digit upward: a year with digits 2,0,4,7 puts the icons for 7,
        // 4, 0 and 2 into slots 0 to 3. Any digits above the fourth are not shown.
        for (int i = 0; i < this.yearImageViews[position].length; i ++) {
            this.yearImageViews[position][i].setImageResource(
                    CalendarYearFragment.yearDigitIcons[year % 10]);
            year /= 10;
        }

        this.yearViews[position].setCalendarYearListener(calendarYearListener);
        this.yearViews[position].setSpecialDay(specialDays);
        // Holiday and economic-data layers are off and all six IPO layers are on;
        // notifyDataSetChanged reapplies the same set, so both places must change together.
        this.yearViews[position].setDrawCNHoliday(false);
        this.yearViews[position].setDrawCNEvent(false);
        this.yearViews[position].setDrawUSEvent(false);
        this.yearViews[position].setDrawEUEvent(false);
        this.yearViews[position].setDrawHalfday(false);
        this.yearViews[position].setDrawHKHoliday(false);
        this.yearViews[position].setDrawUSHoliday(false);
        this.yearViews[position].setDrawIPOStart(true);
        this.yearViews[position].setDrawIPOEnd(true);
        this.yearViews[position].setDrawIPOInProgress(true);
        this.yearViews[position].setDrawIPOResult(true);
        this.yearViews[position].setDrawIPOFixed(true);
        this.yearViews[position].setDrawIPOListing(true);

        // The same view is added to the container and returned as the page key that
        // isViewFromObject compares against.
        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    @Override
    public void notifyDataSetChanged() {
        // getItemPosition is not overridden, so the pager keeps its existing pages on notify; this
        // loop therefore updates the already-built views directly. A non-null year view means its
        // label was set too, because instantiateItem fills both together.
        for (int i = 0; i < this.yearViews.length; i ++) {
            if (this.yearViews[i] != null) {
                this.lastUpdateViews[i].setText(lastUpdate);
                this.yearViews[i].setSpecialDay(specialDays);
                this.yearViews[i].setDrawCNHoliday(false);
                this.yearViews[i].setDrawCNEvent(false);
                this.yearViews[i].setDrawUSEvent(false);
                this.yearViews[i].setDrawEUEvent(false);
                this.yearViews[i].setDrawHalfday(false);
                this.yearViews[i].setDrawHKHoliday(false);
                this.yearViews[i].setDrawUSHoliday(false);
                this.yearViews[i].setDrawIPOStart(true);
                this.yearViews[i].setDrawIPOEnd(true);
                this.yearViews[i].setDrawIPOInProgress(true);
                this.yearViews[i].setDrawIPOResult(true);
                this.yearViews[i].setDrawIPOFixed(true);
                this.yearViews[i].setDrawIPOListing(true);
                // Makes the year view redraw with the new data and flags.
                this.yearViews[i].invalidateMiniViews();
            }
        }

        super.notifyDataSetChanged();
    }

    /**
     * Only stores the map; pages see it on the next instantiateItem or notifyDataSetChanged.
     */
    public void setSpecialDays(SortedMap<Integer, HashMap<Integer,HashMap<Integer,List<CalendarEvent>>>> specialDays){
        this.specialDays = specialDays;
    }

    public void setLastUpdate(String lastUpdate){this.lastUpdate = lastUpdate;}
}
