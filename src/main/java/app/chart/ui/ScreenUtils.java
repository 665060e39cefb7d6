/*
 * Static helpers for the chart screens: sizing chart data by interval and trading session length,
 * configuring a data loader per interval, scrolling a nested scroll view to a child, and locking
 * or releasing screen orientation. getPointCount builds on totalMinutes, which sums a trading
 * profile's session lengths, while applyIntervalSettings uses fixed values only. scrollToView
 * relies on accumulateOffset to find the child's position inside the scroll view.
 */
package app.chart.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.core.widget.NestedScrollView;

import app.aadc.AadcSettings;
import app.chart2.ChartDataLoader;
import app.chart.combined.CombinedChart.Period;
import app.trading.TradingProfile;
import com.valletro.struc.idata2.StockChartInfo;

public class ScreenUtils {

    /**
     * Get the max. supported data points for certain interval and TP.
     */
    public static int getPointCount(Period interval, StockChartInfo info) {
        // Minutes per trading day, e.g. 330 for sessions 9:30 to 11:30 and 13:00 to 16:30; 0 when
        // the info has no chart key.
        int i = totalMinutes(info);

        switch (interval) {
            case _1DAY:
                return 2500;

            case _1HR:
                // Rounds hours to the nearest whole before scaling: 330 minutes gives 5.5 + 0.5 =
                // 6, so 120 points.
                return 20 * (int) ((i / 60.0) + 0.5);

            case _1MIN:
                return 3 * i;

            case _5DAYS:
                return 5 * i;

            case _1MONTH:
                return 180;

            case _1WEEK:
                return 780;

            case _2MIN:
                // Integer division drops partial bars: 330 minutes gives 3 * 165 = 495; the 3, 5,
                // 10, 15 and 30 minute cases truncate the same way, e.g. 30 minutes gives 10 * 11
                // = 110.
                return 3 * (i / 2);

            case _30MIN:
                return 10 * (i / 30);

            case _3MIN:
                return 3 * (i / 3);

            case _5MIN:
                return 3 * (i / 5);

            case _10MIN:
                return 5 * (i / 10);

            case _15MIN:
                return 5 * (i / 15);

            case INTRA_DAY:
                return i;

            // Intervals with no case get -1.
            default:
                return -1;
        }
    }

    /**
     * Recursively walks up from child to root, adding each view's left and top to outOffSet, so
     * the result is the child's position in root's content coordinates. Each parent is cast to
     * ViewGroup and the walk stops only on reaching root, so child must lie inside root.
     */
    private static void accumulateOffset(ViewGroup root, ViewParent parent,
                                         View child, Point outOffSet) {
        ViewGroup tempVg = (ViewGroup) parent;
        outOffSet.x += child.getLeft();
        outOffSet.y += child.getTop();
        if (tempVg.equals(root)) {
            return;
        }
        ViewParent parent1 = tempVg.getParent();
        accumulateOffset(root, parent1, tempVg, outOffSet);//递归调用
    }

    public static void applyIntervalSettings(
            Period interval, ChartDataLoader loader) {
        // Each interval sets a minimum tick count and a chart type on the loader; the default
        // branch matches the daily case.
        switch (interval) {
            case _1DAY:
                loader.setMinTickNumber(1250);
                loader.setChartType(56);
                break;

            case _1HR:
                // Evaluates to 500 + 20 * 6 = 620, using a fixed 330 minutes in place of the
                // instrument's own session length.
                loader.setMinTickNumber(500 + 20 * (int) ((330 / 60.0) + 0.5));
                loader.setChartType(22);
                break;

            case _1MIN:
                loader.setMinTickNumber(1490);
                loader.setChartType(3);
                break;

            case _5DAYS:
                loader.setMinTickNumber(1321);
                loader.setChartType(1);
                break;

            case _1MONTH:
                loader.setMinTickNumber(420);
                loader.setChartType(66);
                break;

            case _1WEEK:
                loader.setMinTickNumber(400);
                loader.setChartType(61);
                break;

            case _2MIN:
                loader.setMinTickNumber(830);
                loader.setChartType(6);
                break;

            case _30MIN:
                loader.setMinTickNumber(610);
                loader.setChartType(21);
                break;

            case _3MIN:
                loader.setMinTickNumber(830);
                loader.setChartType(9);
                break;

            case _5MIN:
                loader.setMinTickNumber(698);
                loader.setChartType(14);
                break;

            case _10MIN:
                loader.setMinTickNumber(665);
                loader.setChartType(18);
                break;

            case _15MIN:
                loader.setMinTickNumber(610);
                loader.setChartType(20);
                break;

            case INTRA_DAY:
                loader.setMinTickNumber(0);
                loader.setChartType(1);
                // then the same settings as one minute
                loader.setMinTickNumber(1490);
                loader.setChartType(3);
                break;

            default:
                loader.setMinTickNumber(1250);
                loader.setChartType(56);
                break;
        }
    }

    /**
     * SCREEN_ORIENTATION_LOCKED freezes whichever orientation is current, landscape included;
     * nothing happens for a null or finishing activity.
     */
    public static void lockPortrait(Activity act) {
        if (act == null || act.isFinishing()) {
            return;
        }
        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    /**
     * Target is y-50dp. E.g. view at y=800 and 50dp=150px gives 650.
     */
    public static void scrollToView(NestedScrollView scrollView, View view) {
        Point outOffSet = new Point();
        View temp2 = view;
        ViewParent parent = temp2.getParent();
        // The offset is summed from layout positions, so it ignores the scroll view's current
        // scroll and gives an absolute scroll target.
        accumulateOffset(scrollView, parent, view, outOffSet);
        final int y = outOffSet.y;
        scrollView.computeScroll();
        int top = scrollView.getScrollY(); //视图范围上边界坐标
        final int magicHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                50,
                scrollView.getContext().getResources().getDisplayMetrics());
        top = top + magicHeight;
        scrollView.smoothScrollTo(0, y - magicHeight);
    }

    public static void setCurrentLanguage(String languageTag) {
        AadcSettings.appPackage = languageTag;
    }

    /**
     * Lets the sensor rotate only within the current orientation family, e.g. a landscape screen
     * may flip between the two landscape sides but not turn portrait.
     */
    public static void unlockOrientation(Activity act) {
        if (act == null || act.isFinishing()) return;
        if (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Each session adds (end hour - start hour) * 60 + (end minute - start minute); an end hour
     * before the start hour is moved to the next day, so 22:00 to 02:00 gives (26 - 22) * 60 =
     * 240.
     */
    public static int totalMinutes(StockChartInfo info) {
        if (info.getChartKey() == null) {
            return 0;
        }

        TradingProfile tps     = info.getChartKey();
        int            nStages = tps.getSessionCount();
        int        nMin    = 0;

        for (int i = 0; i < nStages; i++) {
            int[] sTime = tps.getStartHourMinute(i);
            int[] eTime = tps.getEndHourMinute(i);

            if (eTime[0] < sTime[0]) {
                eTime[0] += 24;
            }

            nMin += (eTime[0] - sTime[0]) * 60 + (eTime[1] - sTime[1]);
        }

        return nMin;
    }
}
