/*
 * Shows one or two year-calendar pages whose holiday and economic-data layers follow the user's
 * Setting flags, with every IPO layer off and a settings button on each page. instantiateItem
 * inflates each page and stores its year view, four digit images and last-update label in arrays
 * indexed by position. It configures the year view from specialDays and setting.
 * notifyDataSetChanged rereads setting and pushes specialDays and lastUpdate into the stored views
 * in place. Callers edit the Setting object or call setSpecialDays or setLastUpdate, then notify.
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

public class YearCalendarPagerAdapter extends PagerAdapter {

    /**
     * Read on every instantiateItem and notifyDataSetChanged, so edits to this object show after
     * the next notify.
     */
    private Setting setting;
    /**
     * One slot per page, each holding four digit images; null until that page is built.
     */
    private ImageView[][] yearImageViews;
    private MarketPlusCalendarYearView[] yearViews;
    private TextView[] lastUpdateViews;
    SortedMap<Integer, HashMap<Integer, HashMap<Integer,List<CalendarEvent>>>> specialDays;
    // Fixed at construction, so the pager never sees the count change without a notify and the
    // arrays below always fit it. December adds a page for the next year.
    private final int count = Calendar.getInstance().get(Calendar.MONTH) == 11 ? 2 : 1;
    private String lastUpdate;
    /**
     * Shared by the settings button on every page.
     */
    private View.OnClickListener settingClickListener;
    private MarketPlusCalendarYearView.CalendarYearListener calendarYearListener;

    public YearCalendarPagerAdapter(Setting setting, SortedMap<Integer, HashMap<Integer,
            HashMap<Integer,List<CalendarEvent>>>> specialDays, View.OnClickListener settingClickListener, MarketPlusCalendarYearView.CalendarYearListener calendarYearListener) {
        this.setting = setting;
        this.specialDays = specialDays;
        this.settingClickListener = settingClickListener;
        this.calendarYearListener = calendarYearListener;
        // The count initializer has already run, so each array gets one slot per page.
        this.yearImageViews = new ImageView[getCount()][];
        this.yearViews = new MarketPlusCalendarYearView[getCount()];
        this.lastUpdateViews = new TextView[getCount()];
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.pager_year_calendar, null);

        // Setting
        view.findViewById(R.id.button_calendar_setting).setOnClickListener(this.settingClickListener);
        // The label gets lastUpdate as it is now; later values arrive through
        // notifyDataSetChanged.
        this.lastUpdateViews[position] = (TextView) view.findViewById(R.id.text_view_last_update);
        this.lastUpdateViews[position].setText(lastUpdate);

        // Year
        this.yearViews[position] = (MarketPlusCalendarYearView) view.findViewById(R.id.year_view);

        this.yearImageViews[position] = new ImageView[4];
        this.yearImageViews[position][0] = (ImageView) view.findViewById(R.id.image_view_year_1);
        this.yearImageViews[position][1] = (ImageView) view.findViewById(R.id.image_view_year_2);
        this.yearImageViews[position][2] = (ImageView) view.findViewById(R.id.image_view_year_3);
        this.yearImageViews[position][3] = (ImageView) view.findViewById(R.id.image_view_year_4);

        // Position 0 is the newest year. With count 2 it is the current year plus one and position
        // 1 the current year; with count 1 it is the current year.
        int year = Calendar.getInstance().get(Calendar.YEAR) + getCount() - 1 - position;

        this.yearViews[position].setYear(year);

        // Fills slots from the ones digit upward: a year with digits 2,0,4,7 puts the icons for 7,
        // 4, 0 and 2 into slots 0 to 3. Digits above the fourth are not shown.
        for (int i = 0; i < this.yearImageViews[position].length; i ++) {
            this.yearImageViews[position][i].setImageResource(
                    CalendarYearFragment.yearDigitIcons[year % 10]);
            year /= 10;
        }

        this.yearViews[position].setCalendarYearListener(calendarYearListener);
        this.yearViews[position].setSpecialDay(specialDays);
        // Each layer flag is false when its setting key is absent. notifyDataSetChanged reapplies
        // the same keys and IPO flags, so both places must change together.
        this.yearViews[position].setDrawCNHoliday(setting.getBooleanExtra("calendar_cn_holiday", false));
        this.yearViews[position].setDrawCNEvent(setting.getBooleanExtra("calendar_cn_econ_data", false));
        this.yearViews[position].setDrawUSEvent(setting.getBooleanExtra("calendar_us_econ_data", false));
        this.yearViews[position].setDrawEUEvent(setting.getBooleanExtra("calendar_eu_econ_data", false));
        this.yearViews[position].setDrawHalfday(setting.getBooleanExtra("calendar_half_day_trade", false));
        this.yearViews[position].setDrawHKHoliday(setting.getBooleanExtra("calendar_hk_holiday", false));
        this.yearViews[position].setDrawUSHoliday(setting.getBooleanExtra("calendar_us_holiday", false));
        // IPO layers stay off on this calendar in both the build and refresh paths.
        this.yearViews[position].setDrawIPOStart(false);
        this.yearViews[position].setDrawIPOEnd(false);
        this.yearViews[position].setDrawIPOInProgress(false);
        this.yearViews[position].setDrawIPOResult(false);
        this.yearViews[position].setDrawIPOFixed(false);
        this.yearViews[position].setDrawIPOListing(false);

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
        // loop therefore updates the already-built views directly. Pages not yet built are skipped
        // and read current values when instantiated.
        for (int i = 0; i < this.yearViews.length; i ++) {
            if (this.lastUpdateViews[i] != null) {
                this.lastUpdateViews[i].setText(lastUpdate);
            }
            if (this.yearViews[i] != null) {
                this.yearViews[i].setSpecialDay(specialDays);
                this.yearViews[i].setDrawCNHoliday(setting.getBooleanExtra("calendar_cn_holiday", false));
                this.yearViews[i].setDrawCNEvent(setting.getBooleanExtra("calendar_cn_econ_data", false));
                this.yearViews[i].setDrawUSEvent(setting.getBooleanExtra("calendar_us_econ_data", false));
                this.yearViews[i].setDrawEUEvent(setting.getBooleanExtra("calendar_eu_econ_data", false));
                this.yearViews[i].setDrawHalfday(setting.getBooleanExtra("calendar_half_day_trade", false));
                this.yearViews[i].setDrawHKHoliday(setting.getBooleanExtra("calendar_hk_holiday", false));
                this.yearViews[i].setDrawUSHoliday(setting.getBooleanExtra("calendar_us_holiday", false));
                this.yearViews[i].setDrawIPOStart(false);
                this.yearViews[i].setDrawIPOEnd(false);
                this.yearViews[i].setDrawIPOInProgress(false);
                this.yearViews[i].setDrawIPOResult(false);
                this.yearViews[i].setDrawIPOFixed(false);
                this.yearViews[i].setDrawIPOListing(false);
                // Makes the year view redraw with the new data and flags.
                this.yearViews[i].invalidateMiniViews();
            }
        }

        super.notifyDataSetChanged();
    }

    /**
     * Only stores the map; call notifyDataSetChanged to refresh pages already built.
     */
    public void setSpecialDays(SortedMap<Integer, HashMap<Integer,HashMap<Integer,List<CalendarEvent>>>> specialDays){
        this.specialDays = specialDays;
    }

    /**
     * Only stores the text; built labels change on the next notifyDataSetChanged.
     */
    public void setLastUpdate(String lastUpdate){this.lastUpdate = lastUpdate;}
}
