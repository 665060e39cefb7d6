/*
 * Shows a date header and a Monday-to-Friday row of day buttons for a program list. A Calendar
 * that starts at the current time is the shared state. Previous and next clicks move it by one
 * day, and the header text and highlighted button are then recomputed from it. onCreate must bind
 * the views and create the calendar before updateHeader reads both.
 */
package com.valletro.aatv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.Colors;
import core.Drawables;
import core.Layouts;
import app.core2.ResourceIds;
import core.Strings;

import com.valletro.aatv.view.TitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ProgramListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG3 = VideoPlayerActivity.class.getSimpleName();

    /**
     * Formats the month number, then the character 月, then a two-digit day, so March 5 becomes
     * "3月05".
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("M月dd", Locale.TAIWAN);

    private TitleBar titleBar;
    private TextView dateText;
    /**
     * Filled in Monday-to-Friday order, so each list index equals the selectedDay value for that
     * weekday.
     */
    private List<TextView> dayButtons = new ArrayList<>();
    private LinearLayout dayContainer;
    private int selectedDay;

    private List<Object> programItems;
    private List<Object> pendingItems;
    private Calendar calendar;

    public static void start(Context context) {
        Intent intent = new Intent(context, ProgramListActivity.class);
        context.startActivity(intent);
    }


    public void bindViews() {
        titleBar = (TitleBar) findViewById(ResourceIds.titleBar);
        dateText = (TextView) findViewById(ResourceIds.dateText);

        int[] dayIds = {
                ResourceIds.mondayText,
                ResourceIds.tuesdayText,
                ResourceIds.wednesdayText,
                ResourceIds.thursdayText,
                ResourceIds.fridayText
        };

        for (int dayId : dayIds) {
            dayButtons.add((TextView) findViewById(dayId));
        }

        dayContainer = (LinearLayout) findViewById(ResourceIds.dayContainer);
    }

    public void initData() {
        calendar = Calendar.getInstance();
        programItems = new ArrayList<>();
        pendingItems = new ArrayList<>();
    }

    public void updateDayButtons() {
        // Saturday and Sunday map to -1, which matches no index, so no button is highlighted on
        // weekends.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        switch (day) {
            case Calendar.MONDAY:
                selectedDay = 0;
                break;
            case Calendar.TUESDAY:
                selectedDay = 1;
                break;
            case Calendar.WEDNESDAY:
                selectedDay = 2;
                break;
            case Calendar.THURSDAY:
                selectedDay = 3;
                break;
            case Calendar.FRIDAY:
                selectedDay = 4;
                break;
            default:
                selectedDay = -1;
                break;
        }

        for (int i=0; i<dayButtons.size(); i++) {
            TextView textView = dayButtons.get(i);
            if (i == selectedDay) {
                textView.setBackgroundResource(Drawables.dayButtonSelected);
                textView.setTextColor(getResources().getColor(Colors.colorSelected));
            } else {
                // Resource 0 clears the background of each button that is not selected.
                textView.setBackgroundResource(0);
                textView.setTextColor(getResources().getColor(Colors.colorNormal));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != ResourceIds.previousDayButton && v.getId() != ResourceIds.nextDayButton) return;

        // Calendar.add carries across month and year ends: January 31 plus one day gives February
        // 1, shown as "2月01".
        calendar.add(Calendar.DAY_OF_MONTH, v.getId() == ResourceIds.previousDayButton ? -1 : 1);
        dateText.setText(dateFormat.format(calendar.getTime()));
        updateDayButtons();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layouts.activityProgramList);

        bindViews();
        initData();
        updateHeader();
    }


    /**
     * Also refreshes the day buttons, so the first highlight matches today's weekday.
     */
    public void updateHeader() {
        dateText.setText(dateFormat.format(calendar.getTime()));

        titleBar.setTitle(getString(Strings.titleProgramList));
        titleBar.setTitleView(102);

        updateDayButtons();
    }
}
