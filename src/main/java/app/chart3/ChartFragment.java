/*
 * Shows one stock's price chart above three indicator sub-charts in a scroll view, and keeps all
 * four on one shared x-axis window through onAxisRangeChanged and setChartRange. Touches on the
 * scroll view go through SenseyHelper: a long press turns on a pointer that handlePointerDrag and
 * updatePointLinePosition move, while pinches and horizontal drags shift or resize the window.
 * Index and futures codes load through ChartDataLoader and other codes through ApiClient, usually
 * after an access-check round trip over EventPoster. updateChartValues then redraws the OHLC texts
 * and the legends for the pointed candle. Choices made in one shared ItemListPopup are saved to
 * ChartSettings, and onStop/onStart carry the window and pointer state in savedState.
 */
package app.chart3;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.gridlayout.widget.GridLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valletro.achartengine.ChartColors;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.idata2.StockChartInfo;
import com.github.nitrico.stickyscrollview.StickyScrollView;
import com.nex3z.flowlayout.FlowLayout;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.chart.combined.CombinedChart;
import app.chart.combined.IndicatorChart;
import app.chart.combined.IndicatorChart.OverlayType;
import app.chart.combined.IndicatorChart.SubIndicatorType;
import app.chart.combined.IndicatorChart2;
import app.chart.listener.AxisChangeListener;
import app.chart.listener.InteractionListener;
import app.chart.settings.OverlayParams;
import app.chart.settings.ParamValue;
import app.chart.settings.SeriesValue;
import app.chart.ui.ApiClient;
import app.chart.ui.ChartSettings;
import app.chart.ui.EventPoster;
import app.chart.ui.IndicatorPopup;
import app.chart.ui.ItemListPopup;
import app.chart.ui.ScreenUtils;
import app.chart.ui.Util;
import app.chart2.ChartDataLoader;
import app.aadc.AadcSettings;
import app.aadc.AadcConfigLoader;
import app.aadc.ChartStrings;
import app.aadc.ChartStyleTable;
import app.aadc.DimenIds;
import app.aadc.IconResources;
import app.aadc.LayoutIds;
import app.config.ViewIds;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.params.Criteria;
import app.gesture.GestureListener;
import app.gesture.ScaleDetector;
import app.gesture.SenseyHelper;
import app.indicator.IndicatorExpression;

import okhttp3.Callback;

import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment listens to its own buttons, to items picked in the shared popup, to loader results,
 * to touches on the scroll view and to axis changes from all four charts. These callbacks all read
 * and write the same chart fields declared below, so they must run on the main thread.
 */
public class ChartFragment extends BaseChartFragment implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        ChartDataLoader.ChartListener,
        View.OnTouchListener, AxisChangeListener {

    /**
     * Either this header or mainChartContainer carries the "sticky" tag, chosen by stickyToggle,
     * and the other has a null tag; StickyScrollView pins whichever view is tagged.
     */
    private View stickyHeaderView;
    private StickyScrollView scrollView;
    private View placeholderView;
    private View mainChartContainer;
    private View subChart1Container;
    private View subChart2Container;
    private View subChart3Container;

    private TextView dateText;
    private TextView openText;
    private TextView closeText;
    private TextView highText;
    private TextView lowText;
    private ImageView pointerLine;
    private RelativeLayout chartLayout;
    private LinearLayout chartContainer;
    /**
     * These show the formatted x-axis minimum and maximum of the main chart; onAxisRangeChanged
     * updates them after every window it applies.
     */
    TextView rangeStartText;
    TextView rangeEndText;

    /**
     * The horizontal FlowLayout legends are used while subChartToggleButton is unselected. The
     * GridLayout legends replace them while it is selected, and the toggle in onClick clears the
     * form being left.
     */
    private FlowLayout mainLegend;
    private GridLayout mainVerticalLegend;

    private ImageButton stickyToggle;
    ImageButton scrollToLatestButton;
    private ImageButton newsButton;
    private ImageButton screenshotButton;
    ImageButton pointerButton;
    private Button mainIndicatorButton;
    private ImageButton mainIndicatorSettingsButton;
    private ImageButton subChartToggleButton;
    private Button subChart1IndicatorButton;
    private Button subChart2IndicatorButton;
    private Button subChart3IndicatorButton;
    private ImageButton subChart1SettingsButton;
    private ImageButton subChart2SettingsButton;
    private ImageButton subChart3SettingsButton;

    private FlowLayout subChart1Legend;
    private FlowLayout subChart2Legend;
    private FlowLayout subChart3Legend;

    private GridLayout subChart1VerticalLegend;
    private GridLayout subChart2VerticalLegend;
    private GridLayout subChart3VerticalLegend;
    private View scrollBottomView;

    /**
     * Series names handed to the main chart: the stored chart type, with "Bar" put in front when
     * volume is shown. refreshChartTypeList rebuilds it, and removeMainChartSeries passes it on
     * when the chart type or indicator changes.
     */
    private List<String> indicatorNames = new ArrayList<>();

    TextView titleText;
    private EditText stockCodeInput;
    private Button periodButton;
    private Button stockSearchButton;
    /**
     * The current symbol. It comes from the last saved symbol, from the search popup or from an
     * update_input_box event, and it decides the price format and what a swipe refresh reloads.
     */
    String stockCode;
    CombinedChart mainChart;
    IndicatorChart2 subChart1;
    IndicatorChart2 subChart2;
    IndicatorChart2 subChart3;

    private ImageButton chartTypeButton;
    /**
     * Positions inside AadcConfigLoader's parallel arrays. The popups use them to highlight the
     * current choice, and the settings dialogs use them to pick matching parameter names.
     */
    private int chartTypeIndex;

    private int mainIndicatorIndex;
    private int dataPeriodIndex;
    private int subChart1IndicatorIndex;
    private int subChart2IndicatorIndex;
    private int subChart3IndicatorIndex;
    private View loadingView;
    /**
     * the common selection popup window
     */
    private ItemListPopup selectionPopup;
    private List<SeriesValue> selectionItems;
    /**
     * determine which button pops up the selection list
     */
    private int pendingSelectionViewId;

    /**
     * Read from the fragment arguments, then set to 3 or 0 by the access-check completion event.
     * Above zero it selects live-update data and disables swipe refresh; at zero, snapshot data
     * and refresh are used.
     */
    private int accessLevel = 0;

    SwipeRefreshLayout refreshLayout;

    /**
     * The search popup. It also answers hasEntry, hasLabel and hasDescription, which pick the
     * price format, the loading path and the title text.
     */
    private IndicatorPopup stockTypeChecker;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler();

    /**
     * Created once per fragment instance in onCreateView and released in onDestroy, so it outlives
     * each recreated view.
     */
    ChartDataLoader chartDataSource;
    /**
     * Receives the height computed for each sub-chart container once the scroll view has been
     * measured.
     */
    private int mainChartHeight;
    private View collapseArrow;

    /**
     * Last pointer index, data length and x-axis window. They are written on every range change or
     * pointer move and saved under last_pos, last_total, last_min and last_max; -1 means unknown.
     */
    int lastPos = -1;
    int lastTotal = -1;
    double lastMin = -1.0;
    double lastMax = -1.0;
    /**
     * Posts runnables to the main looper no matter which thread calls postToMainThread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    int scrollState = 0;
    /**
     * Used only to debounce onChartDataReady, which clears it before each new post.
     */
    private Handler delayHandler = new Handler(Looper.getMainLooper());
    /**
     * Pointer position as a fraction of the visible window. NaN means the pointer sits on the
     * latest candle, as getPointerIndex shows, and updateChartValues resets it to NaN when values
     * are cleared.
     */
    private double pointerRatio = Double.NaN;
    /**
     * Scratch rectangle that captureViewBounds refills in screen coordinates before every hit
     * test; it is read immediately after each fill.
     */
    private Rect chartBounds = new Rect();
    /**
     * These market lists come from the fragment arguments and are handed to the ChartDataLoader
     * when it is created. The US ones are optional and applied only when present.
     */
    private String[] hkHotStocks;
    private String[] cnHotStocks;
    private String[] usHotStocks;
    private String hkTradingDayList;
    private String cnTradingDayList;
    private String usTradingDayList;
    /**
     * Bundle filled by onStop and by restoreChartState. When it is present, onStart and the first
     * delayed query reload the chart without the access check, and the delayed query clears it.
     */
    private Bundle savedState;

    /**
     * Gesture flags set by the Sensey callbacks and read by onTouch and onChartTouch. onTouch
     * clears isGestureActive and isLongPressing on ACTION_UP, and onScaleEnd clears isScaling.
     */
    private boolean isGestureActive = false;
    private boolean isLongPressing = false;
    private boolean isScaling = false;
    /**
     * Set by onScale and consumed by onScroll while isScaling is true; scaleOut decides whether
     * the window narrows or widens.
     */
    private float scaleFactor = 1.0F;
    private boolean scaleOut = false;
    /**
     * A private copy of the latest scroll-view touch, made with MotionEvent.obtain and recycled
     * when replaced or on ACTION_UP. onLongPress reads it because that callback receives no event.
     */
    private MotionEvent lastTouchEvent = null;

    private int scrollTargetPos;
    /**
     * Smoothly scrolls the scroll view vertically to scrollTargetPos when it runs.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrollView.smoothScrollTo(0, scrollTargetPos);
        }
    };

    /**
     * Registered through SenseyHelper in onStart and stopped in onStop. Only the long-press and
     * scroll callbacks change state; the other callbacks just log.
     */
    private GestureListener.Events gestureListener = new GestureListener.Events() {
        @Override
        public void onThreeFingerSingleTap() {
            Util.logVerbose(logTag, "[Sensey] onThreeFingerSingleTap");
        }

        @Override
        public void onLongPress() {
            Util.logVerbose(logTag, "[Sensey] onLongPress");
            // A long press hands touches to pointer dragging. Turning the pointer on here is also
            // saved to settings, so it stays on after the finger lifts.
            isLongPressing = true;
            isGestureActive = true;

            if (!ChartSettings.getSettings().pointerEnabled) {
                ChartSettings.getSettings().pointerEnabled = true;
                ChartSettings.saveCurrent(getActivity());
            }
            // Uses the copy stored by onTouch, because this callback carries no event; the pointer
            // jumps straight to where the press happened.
            handlePointerDrag(lastTouchEvent);
        }

        @Override
        public void onSwipe(int direction) {
            Util.logVerbose(logTag, "[Sensey] onSwipe");
        }

        @Override
        public void onDoubleTap() {
            Util.logVerbose(logTag, "[Sensey] onDoubleTap");
        }

        @Override
        public void onSingleTap() {
            Util.logVerbose(logTag, "[Sensey] onSingleTap");
        }

        @Override
        public void onTwoFingerSingleTap() {
            Util.logVerbose(logTag, "[Sensey] onTwoFingerSingleTap");
        }

        @Override
        public void onScroll(int direction) {
            Util.logVerbose(logTag, "[Sensey] onScroll direction[\u2191/\u2192/\u2193/\u2190]: " + direction);
            // 2 and 4 are the horizontal scroll directions
            switch (mainChart.getPeriod()) {
                case _5DAYS:
                case INTRA_DAY:
                    // On intraday and five-day charts the window does not pan or zoom by gesture.
                    // Scaling and horizontal scrolls return here before any range change.
                    if (isScaling || direction == GestureListener.DIRECTION_LEFT || direction == GestureListener.DIRECTION_RIGHT) {
                        return;
                    }
                    break;
                default:
                    break;
            }
            // During a pinch, scaleOut true moves both edges inward by scaleFactor/2, and false
            // moves them outward. For example, a window of 100..160 with factor 10 becomes
            // 105..155 or 95..165.
            if (isScaling) {
                final double max = mainChart.getChartConfig().getXAxisMax() + scaleFactor / 2.0 * (scaleOut ? -1.0 : 1.0);
                final double min = mainChart.getChartConfig().getXAxisMin() + scaleFactor / 2.0 * (!scaleOut ? -1.0 : 1.0);
                final double range = max - min;
                // A window narrower than 30 or wider than 330 units is dropped, so a pinch cannot
                // collapse or overstretch the chart; the range applied before stays.
                if (range < 30.0 || range > 330.0)
                    return;
                onAxisRangeChanged(0, max, min, null);
            } else {
                // A horizontal scroll claims the gesture so onTouch forwards the following events
                // to the charts. During a long press the pointer owns the touch instead.
                if (!isLongPressing && (direction == GestureListener.DIRECTION_RIGHT || direction == GestureListener.DIRECTION_LEFT)) {
                    isGestureActive = true;
                }
            }
        }
    };

    private ScaleDetector.ScaleListener scaleListener = new ScaleDetector.ScaleListener() {
        @Override
        public void onScaleStart(ScaleGestureDetector scaleGestureDetector) {
            Util.logVerbose(logTag, "[Sensey] onScaleStart");
            isScaling = true;
            isGestureActive = true;
        }

        @Override
        public void onScale(ScaleGestureDetector scaleGestureDetector, boolean scaleOut) {
            // The window width (getLastIndex() minus getVisibleCount()) divided by 10, times the
            // detector's factor. For example, a width of 60 and a factor of 1.1 give 6.6 per
            // scroll step.
            final float view = mainChart.getLastIndex() - mainChart.getVisibleCount();
            scaleFactor = view / 10.0F * scaleGestureDetector.getScaleFactor();
            ChartFragment.this.scaleOut = scaleOut;
            Util.logVerbose(logTag, "[Sensey] onScale " + (scaleOut ? "out" : "in") + " factor:" + scaleFactor);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            Util.logVerbose(logTag, "[Sensey] onScaleEnd");
            // Clearing both flags returns onScroll to plain scrolling and lets onTouch stop
            // forwarding to the charts.
            isScaling = false;
            isGestureActive = false;
        }
    };

    /**
     * Receives ApiClient quote responses for codes that are neither indices nor futures; it is
     * built around this fragment.
     */
    private final Callback dataCallback = new ChartDataCallback(this);

    /* ----------------------------------methods------------------------------------ */
    @Override
    public void onAxisRangeChanged(int axis, double max, double min, String label) {
        // Acts only for axis 0 or below, only once the loader exists and only when the main series
        // has data. NaN bounds coming from a chart are ignored.
        if (chartDataSource != null && !Double.isNaN(min) && !Double.isNaN(max) && axis <= 0
                && mainChart.getData().getLength() != 0) {
            mainChart.refreshZoom();
            // The value from getIndicatorPeriod() is the left limit of the window in the clamping
            // below.
            double lastCandle = mainChart.getIndicatorPeriod();
            mainChart.setViewport(max, min);
            // Outside intraday and five-day periods, a window starting within 5% of that limit
            // asks the loader for older data. For example, a limit of 20 and a min of 21 trigger,
            // since 0.95 × 21 = 19.95 ≤ 20.
            switch (mainChart.getPeriod()) {
                case _5DAYS:
                case INTRA_DAY:
                    break;
                default:
                    if (0.95 * min <= lastCandle) {
                        mainChart.freezeRange();
                        // If the loader accepts the request, the range stays frozen and the method
                        // stops here, leaving the redraw to the data-ready callback. Otherwise the
                        // range is released and the left limit drops to 0.
                        if (chartDataSource.requestMoreData()) return;
                        mainChart.unfreezeRange();
                        lastCandle = 0.0;
                    }
                    break;
            }

            // Clamps the window to the data while keeping its width. With 200 candles, limit 20
            // and a request of 150..210 (range 60), upperBound is 199.5, so max becomes 199.5 and
            // min becomes max(19.5, 139.5) = 139.5.
            double range = Math.abs(max - min);
            // At least 30 slots are assumed, so a short series still spans a window of normal
            // width.
            double counting = Math.max(30.0, mainChart.getDataCount());
            double upperBound = counting - 0.5;
            if (max > upperBound) {
                min = Math.max(lastCandle - 0.5, upperBound - range);
                max = upperBound;
            }
            // Repairs an inverted pair that the right-edge shift above can leave behind.
            if (min > max)
                min = max - range;
            // The mirror case: a window left of the limit is pushed right to start at limit − 0.5,
            // with its end capped at upperBound.
            double lowerBound = lastCandle - 0.5;
            if (min < lowerBound) {
                max = Math.min(upperBound, lowerBound + range);
                min = lowerBound;
            }

            // ScreenUtils.getPointCount bounds how far back from the end the window may start. A
            // min before length − count is replaced by that start, and max is recomputed from the
            // same width; otherwise min is kept.
            final int presetDataCount = ScreenUtils.getPointCount(mainChart.getPeriod(),
                    mainChart.getData());
            double newMin = mainChart.getData().getLength() - presetDataCount;
            if (min < newMin) {
                max = Math.min(counting, newMin + range);
            } else {
                newMin = min;
            }

            // all views sync to one same x-axis
            Util.logVerbose(logTag, "[onXAxisChanged] min: " + newMin + "  max: " + max + "   range: " + range);
            // The jump-to-latest button appears only when more than two candles lie right of the
            // window. With 200 candles and max 199.5 the gap is 0.5, so it hides.
            scrollToLatestButton.setVisibility(mainChart.getData().getLength() - max > 2.0 ? View.VISIBLE : View.GONE);

            // All four charts receive the same absolute window, which keeps the sub-charts aligned
            // with the main chart.
            setChartRange(mainChart, 0, max, newMin, true);
            setChartRange(subChart1, 0, max, newMin, true);
            setChartRange(subChart2, 0, max, newMin, true);
            setChartRange(subChart3, 0, max, newMin, true);

            // Recorded so saveChartState and a later restore see the window that was just applied.
            lastMax = max;
            lastMin = newMin;
            lastTotal = mainChart.getData().getLength();

            // With the pointer on, it keeps its relative place in the moved window through
            // pointerRatio, and the texts follow it, but only while that index is inside the data.
            if (pointerButton.isSelected()) {
                final int position = getPointerIndex();
                Util.logDebug(logTag, "[updatePointLinePosition] x-axis max: " + max + ", x-axis min: " + mainChart.getVisibleCount());
                if (position < lastTotal) {
                    updatePointLinePosition(position);
                    updateChartValues(position);
                    lastPos = position;
                }
            }
            rangeStartText.setText(mainChart.getFormattedXAxisMin());
            rangeEndText.setText(mainChart.getFormattedXAxisMax());
        }
    }

    @Override
    public void onAxisRangeUpdated(int axis, double max, double min, String label) {
    }

    @Override
    public void onChartDataFail() {
        // Both failure callbacks only stop the loading state; the charts keep whatever they showed
        // before the request.
        Util.logVerbose(logTag, "[onChartDataFail]" + stockCode + " has no item");
        setLoadingState(false);
    }

    @Override
    public void onChartDataTimeout() {
        Util.logVerbose(logTag, "[onChartDataTimeout]" + stockCode + " has no item");
        setLoadingState(false);
    }

    @Override
    public synchronized void onChartDataReady(boolean updateIfNews) {
        // Ready callbacks that arrive within 100 ms collapse into one ChartDataReadyTask, because
        // any pending task is removed before the new one is posted.
        delayHandler.removeCallbacksAndMessages(null);
        delayHandler.postDelayed(new ChartDataReadyTask(this, updateIfNews), 100L);
    }

    private void updatePointerStatus(boolean isActive) {
        // The pointer button's selected state is the pointer switch the rest of the class checks.
        // Auto-scale on each existing chart follows it.
        pointerButton.setSelected(isActive);
        if (mainChart != null) mainChart.setAutoScale(isActive);
        if (subChart1 != null) subChart1.setAutoScale(isActive);
        if (subChart2 != null) subChart2.setAutoScale(isActive);
        if (subChart3 != null) subChart3.setAutoScale(isActive);
        if (isActive) {
            // The line is only shown or hidden here; its position comes from the interaction
            // listener and updatePointLinePosition.
            pointerLine.setVisibility(View.VISIBLE);
            pointerLine.post(new Runnable() {
                @Override
                public void run() {
                    Util.logVerbose(logTag, "[updatePointerStatus]");
                    pointerButton.isSelected();
                }
            });
        } else {
            pointerLine.setVisibility(View.GONE);
        }
    }

    /**
     * if return true, means handled properly
     */
    @Override
    public boolean onChartTouch(MotionEvent mv) {
        // Charts forward their touches here. Returning isGestureActive lets a chart consume a
        // touch only while a recognised gesture runs, and any failure reports the touch as
        // handled.
        try {
            SenseyHelper.getInstance().dispatchTouchEvent(mv);
            return isGestureActive;
        } catch (Exception e) {
            Util.logError(logTag, e);
            return true;
        }
    }

    private OverlayType loadMainChartType() {
        // OverlayType.valueOf throws for a stored name that is not a constant. mainIndicatorIndex
        // is reused by the popup and the settings dialog, and the button label comes from the same
        // position in maTypeLabels.
        final OverlayType type = OverlayType.valueOf(ChartSettings.getSettings().mainChart.indicator);
        mainIndicatorIndex = AadcConfigLoader.indexOf(AadcConfigLoader.getInstance().maTypes, type);
        setMainIndicatorText(AadcConfigLoader.getInstance().maTypeLabels[mainIndicatorIndex]);
        return type;
    }

    private ObservableDataSet<?> getDataSet(IndicatorExpression expression, StockChartInfo ds) {
        // Looks up a precomputed series keyed by the expression text, and when it is absent lets
        // the main chart compute one. A failure in that computation is logged and yields null,
        // which the legend code skips.
        ObservableDataSet<?> dataSet = ds.getViews().get(expression.expression);
        if (dataSet == null) {
            try {
                return mainChart.computeRelatedDataSet(mainChart.getIndicatorType(), expression, ds);
            } catch (Exception e) {
                Util.logError(logTag, e);
                return dataSet;
            }
        }
        return dataSet;
    }

    private OverlayParams getMainChartSetting() {
        // Only the five overlay types have a parameter block. Any other type returns null, which
        // getMainChartParams turns into the default periods and the charts receive as their
        // settings.
        final OverlayType type = OverlayType.valueOf(ChartSettings.getSettings().mainChart.indicator);
        Util.logDebug(logTag, "[getMainChartRelatedSetting] " + type);
        switch (type) {
            case SMA:
                return ChartSettings.getSettings().mainChart.smaParams;
            case WMA:
                return ChartSettings.getSettings().mainChart.wmaParams;
            case EMA:
                return ChartSettings.getSettings().mainChart.emaParams;
            case SAR:
                return ChartSettings.getSettings().mainChart.sarParams;
            case BOLLINGER:
                return ChartSettings.getSettings().mainChart.bbParams;
            default:
                return null;
        }
    }

    private ObservableDataSet<?> getSubChartDataSet(IndicatorChart2 chart, IndicatorExpression expression, StockChartInfo ds) {
        final String key = expression.expression;
        ObservableDataSet<?> dataSet;
        // The plain volume and turnover expressions map straight to the raw series instead of a
        // computed view; any other key goes through the views map and then the chart.
        if (key.equals("TURN()")) {
            dataSet = ds.getTurnover();
        } else if (key.equals("VOL()")) {
            dataSet = ds.getVol();
        } else {
            dataSet = ds.getViews().get(expression.expression);
        }
        if (dataSet == null) {
            try {
                return chart.getRelatedDataSet(chart.getIndicatorType(), ds, expression);
            } catch (Exception e) {
                Util.logError(logTag, e);
                return dataSet;
            }
        }
        return dataSet;
    }

    private OverlayParams getSubChartSetting(final int id) {
        // Resolves the type stored for sub-chart id 0, 1 or 2 and returns that sub-chart's
        // parameter block for it. Types without a block give null.
        final SubIndicatorType type = SubIndicatorType.valueOf(ChartSettings.getIndicatorName(id));
        Util.logDebug(logTag, "[getSubChartRelatedSetting] index: " + id + " ;" + type);
        switch (type) {
            case RSI: return ChartSettings.getSubChart(id).rsiParams;
            case MACD: return ChartSettings.getSubChart(id).macdParams;
            case MTM: return ChartSettings.getSubChart(id).mtmParams;
            case ROC: return ChartSettings.getSubChart(id).rocParams;
            case FAST_STC: return ChartSettings.getSubChart(id).fastSTCParams;
            case SLOW_STC: return ChartSettings.getSubChart(id).slowSTCParams;
            case WILLIAM_PCT_R: return ChartSettings.getSubChart(id).willRParams;
            case DMI: return ChartSettings.getSubChart(id).dmiParams;
            case VOLUME_PLUS: return ChartSettings.getSubChart(id).volPlusParams;
            case TURNOVER_PLUS: return ChartSettings.getSubChart(id).turnPlusParams;
            case KDJ: return ChartSettings.getSubChart(id).kdjParams;
            case BIAS: return ChartSettings.getSubChart(id).biasParams;
            case PSY: return ChartSettings.getSubChart(id).psyParams;
            case TRIX: return ChartSettings.getSubChart(id).trixParams;
            case CHAIKIN: return ChartSettings.getSubChart(id).chaikinParams;
            case CMF: return ChartSettings.getSubChart(id).cmfParams;
            case ULT: return ChartSettings.getSubChart(id).ultParams;
            default: return null;
        }
    }

    private float[] getMainChartParams() {
        final OverlayParams params = getMainChartSetting();
        // Non-overlay main indicators fall back to CombinedChart.DEFAULT_MA_PERIODS instead of
        // null.
        return params == null ? CombinedChart.DEFAULT_MA_PERIODS :
                fillParamsArray(params);
    }

    private float[] getSubChartParams(int index) {
        final OverlayParams params = getSubChartSetting(index);
        // Null means the sub-chart type has no parameter block. The STC, KDJ and BIAS legends
        // check for it and draw nothing in that case.
        return params == null ? null :
                fillParamsArray(params);
    }

    private float[] fillParamsArray(OverlayParams params) {
        // Converts each ParamValue through Double.valueOf and narrows it to float, keeping the
        // order. For example, values 5, 10 and 20 give {5f, 10f, 20f}, and an empty list gives an
        // empty array.
        final List<Float> pms = new ArrayList<>();
        for (ParamValue p : params.params) {
            pms.add(Double.valueOf(p.value).floatValue());
        }
        final float[] result = new float[pms.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = pms.get(i);
        }
        Util.logInfo(logTag, "[fillParamsArray] " + pms);
        return result;
    }

    private boolean isOverlayIndicator(final OverlayType type) {
        // Decides whether the main indicator's settings button is enabled. It lists the same five
        // types that getMainChartSetting returns parameters for.
        switch (type) {
            case SMA:
            case WMA:
            case EMA:
            case SAR:
            case BOLLINGER:
                return true;
            default:
                return false;
        }
    }

    private boolean isSubChartIndicator(final SubIndicatorType type) {
        // Decides whether a sub-chart's settings button is visible in portrait. It lists the same
        // seventeen types that getSubChartSetting handles.
        switch (type) {
            case RSI:
            case MACD:
            case MTM:
            case ROC:
            case FAST_STC:
            case SLOW_STC:
            case WILLIAM_PCT_R:
            case DMI:
            case VOLUME_PLUS:
            case TURNOVER_PLUS:
            case KDJ:
            case BIAS:
            case PSY:
            case TRIX:
            case CHAIKIN:
            case CMF:
            case ULT:
                return true;
            default:
                return false;
        }
    }

    private void captureViewBounds(View targetView) {
        // Stores the view's on-screen rectangle in the shared chartBounds. Callers test a point
        // against it straight away, before the next call overwrites it.
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        chartBounds.setEmpty();
        chartBounds.set(location[0], location[1],
                location[0] + targetView.getWidth(), location[1] + targetView.getHeight());
    }

    private void handlePointerDrag(MotionEvent mv) {
        try {
            // A drag switches the pointer on if it was off, so a long press always ends with the
            // pointer visible.
            if (!pointerButton.isSelected())
                updatePointerStatus(!pointerButton.isSelected());
            // With an empty series the pointer is hidden and the texts cleared instead of
            // positioned.
            if (mainChart.getData() != null
                    && mainChart.getData().getLength() == 0) {
                updatePointLinePosition(-1);
                updateChartValues(-1);
                return;
            }
            // Touch y is relative to the scroll view while chartBounds is in screen coordinates.
            // Adding the screen height minus the scroll view's height approximates that offset, so
            // the hit tests compare like with like.
            final int scrollerHeight = scrollView.getMeasuredHeight();
            final int gap = getResources().getDisplayMetrics().heightPixels
                    - scrollerHeight;
            // Hit-tests from the bottom sub-chart upward. A point outside all three sub-charts
            // counts as the main chart.
            captureViewBounds(subChart3Container);
            if (chartBounds.contains((int) mv.getX(), (int) mv.getY() + gap)) {
                Util.logVerbose(logTag, "[onPointerDrag] by sub 3");
                // Converts to the sub-chart's own y by removing its container top and adding the
                // scroll offset, then asks that chart for the index and value under the finger.
                float[] param = guessDataPosition(subChart3, mv.getX(), mv.getY()
                        - subChart3Container.getTop() + scrollView.getScrollY());
                movePointerLine(param[0], param[1], subChart3, mainChart, subChart2,
                        subChart1);
                updateChartValues((int) param[0]);
                return;
            }
            captureViewBounds(subChart2Container);
            if (chartBounds.contains((int) mv.getX(), (int) mv.getY() + gap)) {
                Util.logVerbose(logTag, "[onPointerDrag] by sub 2");
                float[] param = guessDataPosition(subChart2, mv.getX(), mv.getY()
                        - subChart2Container.getTop() + scrollView.getScrollY());
                movePointerLine(param[0], param[1], subChart2, mainChart, subChart1,
                        subChart3);
                updateChartValues((int) param[0]);
                return;
            }
            captureViewBounds(subChart1Container);
            if (chartBounds.contains((int) mv.getX(), (int) mv.getY() + gap)) {
                Util.logVerbose(logTag, "[onPointerDrag] by sub 1");
                float[] param = guessDataPosition(subChart1, mv.getX(), mv.getY()
                        - subChart1Container.getTop() + scrollView.getScrollY());
                movePointerLine(param[0], param[1], subChart1, mainChart, subChart2,
                        subChart3);
                updateChartValues((int) param[0]);
                return;
            }
            Util.logVerbose(logTag, "[onPointerDrag] by main");
            // For the main chart, y is shifted by the container height minus the title holder, the
            // chart layout and the current scroll. This places the touch inside the chart's
            // drawing area.
            final View titleView = requireActivity().findViewById(ViewIds.mainChartHolder);
            final int offset = mainChartContainer.getMeasuredHeight() - titleView.getMeasuredHeight()
                    - chartLayout.getMeasuredHeight() - scrollView.getScrollY();
            float[] param = guessDataPosition(mainChart, mv.getX(), mv.getY()
                    - mainChartContainer.getTop() - offset);
            // The index is clamped to 0..length−1 for the line; updateChartValues gets the raw
            // index and clamps its own copy.
            movePointerLine(Math.max(0.0F, Math.min(mainChart.getData().getLength() - 1, param[0])), param[1],
                    mainChart, subChart1, subChart2, subChart3);
            updateChartValues((int) param[0]);
        } catch (Exception e) {
            Util.logError(logTag, e);
        }
    }

    private float[] guessDataPosition(IndicatorChart chart, float x, float y) {
        // Returns {index at x, value at y}. On failure it logs and returns {0, 0}, so a failed
        // lookup moves the pointer to the first candle.
        try {
            return new float[]{chart.getIndexAt(x), chart.getValueAt(y)};
        } catch (Exception e) {
            Util.logError(logTag, "[guessDataPosition] error", e);
        }
        return new float[]{0f, 0f};
    }

    final int getPointerIndex() {
        // A NaN ratio means the last candle, or 0 without data. Otherwise the ratio is mapped back
        // into the current window: for window 100..160 and ratio 0.5 it gives round(30) + 100 =
        // 130.
        if (Double.isNaN(pointerRatio)) {
            return mainChart.getData() != null ? mainChart.getData().getLength() - 1 : 0;
        } else {
            return (int) (Math.round(pointerRatio * (mainChart.getLastIndex() - mainChart.getVisibleCount()))
                    + mainChart.getVisibleCount());
        }
    }

    private void movePointerLine(float xAxis, float yAxis, IndicatorChart iv,
                                 IndicatorChart... ivs) {
        updatePointLinePosition((int) xAxis);
    }

    /**
     * This is for restoring the status of the data, the most important
     * thing is to match the last edge position.
     */
    final void updatePointLinePosition(final int lastCandle) {
        Util.logVerbose(logTag, "[updatePointLinePosition] pos: " + lastCandle + ",  [ratio: "
                + pointerRatio + "]");
        try {
            // Records the pointer and window before drawing, so the saved state is current even
            // when drawing below fails.
            lastPos = lastCandle;
            lastMax = mainChart.getChartConfig().getXAxisMax();
            lastMin = mainChart.getChartConfig().getXAxisMin();
            lastTotal = mainChart.getData().getLength();
        } catch (Exception e) {
            Util.logError(logTag, e);
        }
        // An index below zero, missing data or an index beyond the length hides the pointer by
        // resetting every chart's axis with true.
        if (lastCandle < 0 || mainChart.getData() == null
                || lastCandle > mainChart.getData().getLength()) {
            mainChart.resetAxis(true);
            subChart1.resetAxis(true);
            subChart2.resetAxis(true);
            subChart3.resetAxis(true);
        } else {
            try {
                // The pointer color is picked from ChartStyleTable by
                // AadcSettings.pendingLanguage, the same lookup tintCompoundDrawables uses.
                final int pointerColor = ContextCompat.getColor(getActivity(),
                        ChartStyleTable.chartStyleDefaults[AadcSettings.pendingLanguage]);
                final float position = lastCandle;
                // The main chart draws the pointer with a date label and the close price. Codes
                // with an entry in stockTypeChecker get whole-number prices and others two
                // decimals; the label text is white when pendingLanguage is 2 and black otherwise.
                mainChart.updateValueWithData(position,
                        pointerColor,
                        getResources().getDimension(DimenIds.pointerLineWidth),
                        true,
                        true,
                        mainChart.formatDate(
                                mainChart.getData().getTimeAdjusted()
                                        .getDatum2I(lastCandle), true),
                        formatValue(mainChart.getData().getClose().getDatum(lastCandle),
                                stockTypeChecker.hasEntry(stockCode) ? "#,##0" : "#,##0.00"),
                        AadcSettings.pendingLanguage == 2 ? Color.WHITE : Color.BLACK);
                // The sub-charts only draw the vertical line at the same x position.
                subChart1.updateValueSimple(position, pointerColor, true);
                subChart2.updateValueSimple(position, pointerColor, true);
                subChart3.updateValueSimple(position, pointerColor, true);

                // In vertical legend mode the legend grids move to the side away from the pointer,
                // judged against the window's midpoint. For window 100..160 the midpoint is 130,
                // so index 120 aligns them right and index 140 aligns them left.
                if (subChartToggleButton.isSelected()) {
                    double mid = (mainChart.getLastIndex() - mainChart.getVisibleCount()) / 2.0 + mainChart.getVisibleCount();
                    if (lastCandle < mid) {//move pop to right
                        RelativeLayout.LayoutParams savedLayoutParams = (RelativeLayout.LayoutParams) mainVerticalLegend.getLayoutParams();
                        savedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                        savedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                        savedLayoutParams = (RelativeLayout.LayoutParams) subChart1VerticalLegend.getLayoutParams();
                        savedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                        savedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                        savedLayoutParams = (RelativeLayout.LayoutParams) subChart2VerticalLegend.getLayoutParams();
                        savedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                        savedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                        savedLayoutParams = (RelativeLayout.LayoutParams) subChart3VerticalLegend.getLayoutParams();
                        savedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                        savedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    } else {//move pop to left
                        RelativeLayout.LayoutParams savedLayoutParams = (RelativeLayout.LayoutParams) mainVerticalLegend.getLayoutParams();
                        savedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        savedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

                        savedLayoutParams = (RelativeLayout.LayoutParams) subChart1VerticalLegend.getLayoutParams();
                        savedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        savedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

                        savedLayoutParams = (RelativeLayout.LayoutParams) subChart2VerticalLegend.getLayoutParams();
                        savedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        savedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

                        savedLayoutParams = (RelativeLayout.LayoutParams) subChart3VerticalLegend.getLayoutParams();
                        savedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        savedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    }
                }
            } catch (Exception e) {
                // Any drawing failure triggers a full reload of the current code through the
                // access check.
                Util.logError(logTag, e);
                queryStockChart(stockCode);
            }
        }
    }

    /**
     * With absolute true, max and min are window edges: a CombinedChart gets them on axes axis and
     * 1, loads that slice and redraws, while an IndicatorChart2 recalculates asynchronously and
     * takes the main chart's x labels so both show the same dates. Otherwise they become zoom and
     * offset. A null chart is ignored.
     */
    final void setChartRange(final IndicatorChart chart, final int axis, final double max,
                             final double min, final boolean absolute) {
        Util.logDebug(logTag, "[setChartRange] max: " + max + " ,min: " + min);
        if (chart != null) {
            if (absolute) {
                chart.setAxisValue(max, axis);
                chart.setAxisSpacing(min, axis);
                if (chart instanceof CombinedChart) {
                    chart.setAxisValue(max, 1);
                    chart.setAxisSpacing(min, 1);
                    CombinedChart ci = (CombinedChart) chart;
                    // Casting to int truncates, so a window of 139.5..199.5 loads the range 199 to
                    // 139.
                    ci.loadRange((int) max, (int) min);
                    ci.refresh2();
                } else if (chart instanceof IndicatorChart2) {
                    IndicatorChart2 iv = (IndicatorChart2) chart;
                    iv.calculateRangeAsync((int) max, (int) min);
                    iv.updateXLabels(mainChart.getXLabelMap());
                }
            } else {
                chart.setZoom(max, axis);
                chart.setOffset(min, axis);
            }
            chart.invalidateView();
        }
    }

    /**
     * remove a series by updating the array and the related DataSet, while
     * retaining the ViewPort setting.
     */
    private void removeMainChartSeries(final List<String> updates) {
        try {
            Util.logDebug(logTag, "[removeChartSeriesAndRepaint] " + updates);
            // Settings are pushed to all charts before the rebuild, so the new series use the
            // stored parameters. The rebuild count equals the number of names given.
            resetSeriesSettings();
            mainChart.setIndicators(updates.toArray(new String[0]));
            mainChart.rebuildWithCount(getActivity(), updates.size());
            mainChart.refresh();
        } catch (Exception e) {
            Util.logError(logTag, e);
        }
    }

    /**
     * basically its the same method to change Series in a chart.
     */
    private void removeSubChartSeries(final IndicatorChart2 chart) {
        try {
            Util.logDebug(logTag, "[removeChartSeriesAndRepaint] called");
            // Reapplies the stored parameters to all charts, then rebuilds and refreshes only this
            // sub-chart; failures are logged and the old series stay.
            resetSeriesSettings();
            chart.rebuild(getActivity());
            chart.refresh();
        } catch (Exception e) {
            Util.logError(logTag, e);
        }
    }

    private void restoreChartState(Bundle savedInstanceState) {
        Util.logVerbose(logTag, "[restoreChartState] " + savedInstanceState);
        // A null bundle leaves the fields as they are. Missing keys fall back to -1, the same
        // "unknown" value the fields start with.
        if (savedInstanceState != null) {
            savedState = savedInstanceState;
            lastPos = savedInstanceState.getInt("last_pos", -1);
            lastMin = savedInstanceState.getDouble("last_min", -1.0);
            lastMax = savedInstanceState.getDouble("last_max", -1.0);
            lastTotal = savedInstanceState.getInt("last_total", -1);
        }
    }

    final void postToMainThread(Runnable r) {
        mainHandler.post(r);
    }

    private void saveChartState(Bundle outState) {
        // Writes the pointer index and window under the keys restoreChartState reads. If the chart
        // has no data yet, the exception is logged and the bundle keeps whatever was written
        // before it.
        try {
            outState.putInt("last_pos", getPointerIndex());
            outState.putInt("last_total", mainChart.getData().getLength());
            outState.putDouble("last_min", mainChart.getChartConfig().getXAxisMin());
            outState.putDouble("last_max", mainChart.getChartConfig().getXAxisMax());
            Util.logVerbose(logTag, "[saveChartState] " + outState);
        } catch (Exception e) {
            Util.logError(logTag, "[saveChartState]", e);
        }
    }

    private void applyDataType(final CombinedChart.Period p) {
        // The main chart takes the period and each existing sub-chart the same span, so their
        // x-axes stay comparable.
        mainChart.setPeriod(p);
        if (subChart1 != null)
            subChart1.setTimeSpan(p);
        if (subChart2 != null)
            subChart2.setTimeSpan(p);
        if (subChart3 != null)
            subChart3.setTimeSpan(p);
    }

    private void resetSeriesSettings() {
        // Pushes the currently stored parameters into each existing chart. It runs on resume and
        // before every series rebuild, so parameters saved elsewhere reach the charts.
        if (mainChart != null)
            mainChart.setSettings(getMainChartSetting());
        if (subChart1 != null)
            subChart1.setSettings(getSubChartSetting(0));
        if (subChart2 != null)
            subChart2.setSettings(getSubChartSetting(1));
        if (subChart3 != null)
            subChart3.setSettings(getSubChartSetting(2));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Util.logVerbose(logTag, "[LifeCycle] onActivityCreated has data=" + (savedInstanceState != null));
        // Picks up the window and pointer fields from the bundle the system passes back after
        // recreation.
        restoreChartState(savedInstanceState);
    }

    final void refreshChartTypeList() {
        // A chart type T with volume shown gives ["Bar", T]; without volume it gives just [T].
        indicatorNames.clear();
        indicatorNames.add(ChartSettings.getSettings().mainChart.chartType);
        if (ChartSettings.getSettings().mainChart.showVolume) {
            indicatorNames.add(0, "Bar");
        }
        // The button icon is the drawable at the same position in chartStyleResIds as the stored
        // type's name.
        chartTypeIndex = AadcConfigLoader.indexOf(AadcConfigLoader.getInstance().chartStyleNames, ChartSettings.getSettings().mainChart.chartType);
        chartTypeButton.setImageResource(AadcConfigLoader.getInstance().chartStyleResIds[chartTypeIndex]);
    }

    private void loadDataPeriodFromSetting() {
        // Reads the stored period, remembers its index for the period popup, applies it to the
        // charts and lets ScreenUtils configure the loader. In onCreateView it runs after
        // chartDataSource is created.
        final CombinedChart.Period period = CombinedChart.Period.valueOf(ChartSettings.getSettings().dataType);
        Util.logInfo(logTag, "[setDataPeriodFromSetting] data type: " + period);
        dataPeriodIndex = AadcConfigLoader.indexOf(AadcConfigLoader.getInstance().intervals, period);
        applyDataType(period);
        ScreenUtils.applyIntervalSettings(period, chartDataSource);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.logDebug(logTag, "[LifeCycle] onCreate");
        // Arguments are optional. Without them the access level stays 0 and the market lists stay
        // null.
        if (getArguments() != null) {
            accessLevel = getArguments().getInt("d_al", 0);
            hkTradingDayList = getArguments().getString("d_lhktd");
            cnTradingDayList = getArguments().getString("d_lcntd");
            usTradingDayList = getArguments().getString("d_lustd");
            hkHotStocks = getArguments().getStringArray("d_hkhd");
            cnHotStocks = getArguments().getStringArray("d_cnhd");
            usHotStocks = getArguments().getStringArray("d_ushd");
        }

        // These singletons are initialised here, before onCreateView reads
        // ChartSettings.getSettings() and AadcConfigLoader.getInstance() throughout.
        SenseyHelper.getInstance().init(getActivity());
        ChartSettings.init(getActivity(), AadcSettings.pendingLanguage);
        AadcConfigLoader.loadResources(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Util.logDebug(logTag, "[LifeCycle] onCreateView");
        final View view = inflater.inflate(LayoutIds.fragmentLayout, container, false);
        // lastPos follows the lastTotal this instance kept from an earlier view; from the starting
        // -1 it becomes -2. The stored window is cleared.
        lastPos = lastTotal - 1;
        lastMin = -1.0;
        lastMax = -1.0;

        loadingView = view.findViewById(ViewIds.loadingView);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(ViewIds.refreshLayout);
        scrollView = (StickyScrollView) view.findViewById(ViewIds.scrollView);
        chartContainer = (LinearLayout) view.findViewById(ViewIds.chartContainer);
        mainChartContainer = view.findViewById(ViewIds.mainChartContainer);
        subChart1Container = view.findViewById(ViewIds.subChart1Container);
        subChart2Container = view.findViewById(ViewIds.subChart2Container);
        subChart3Container = view.findViewById(ViewIds.subChart3Container);
        collapseArrow = view.findViewById(ViewIds.collapseArrow);
        final View backButton = view.findViewById(ViewIds.backButton);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }

        titleText = (TextView) view.findViewById(ViewIds.titleText);
        stockCodeInput = (EditText) view.findViewById(ViewIds.stockCodeInput);
        chartTypeButton = (ImageButton) view.findViewById(ViewIds.chartTypeButton);
        periodButton = (Button) view.findViewById(ViewIds.periodButton);
        stockSearchButton = (Button) view.findViewById(ViewIds.stockSearchButton);
        stickyToggle = (ImageButton) view.findViewById(ViewIds.stickyToggle);
        newsButton = (ImageButton) view.findViewById(ViewIds.newsButton);
        screenshotButton = (ImageButton) view.findViewById(ViewIds.screenshotButton);
        stickyHeaderView = view.findViewById(ViewIds.stickyHeader);
        placeholderView = view.findViewById(ViewIds.placeholderView);
        mainIndicatorButton = (Button) view.findViewById(ViewIds.mainIndicatorButton);
        mainIndicatorSettingsButton = (ImageButton) view.findViewById(ViewIds.mainIndicatorSettingsButton);
        subChartToggleButton = (ImageButton) view.findViewById(ViewIds.legendToggleButton);
        pointerButton = (ImageButton) view.findViewById(ViewIds.pointerButton);
        dateText = (TextView) view.findViewById(ViewIds.dateText);
        openText = (TextView) view.findViewById(ViewIds.openText);
        closeText = (TextView) view.findViewById(ViewIds.closeText);
        highText = (TextView) view.findViewById(ViewIds.highText);
        lowText = (TextView) view.findViewById(ViewIds.lowText);
        pointerLine = (ImageView) view.findViewById(ViewIds.pointerLine);
        chartLayout = (RelativeLayout) view.findViewById(ViewIds.chartLayout);
        rangeStartText = (TextView) view.findViewById(ViewIds.rangeStartText);
        rangeEndText = (TextView) view.findViewById(ViewIds.rangeEndText);
        mainLegend = (FlowLayout) view.findViewById(ViewIds.mainLegend);
        mainVerticalLegend = (GridLayout) view.findViewById(ViewIds.mainVerticalLegend);
        scrollToLatestButton = (ImageButton) view.findViewById(ViewIds.scrollToLatestButton);
        subChart1IndicatorButton = (Button) view.findViewById(ViewIds.subChart1IndicatorButton);
        subChart2IndicatorButton = (Button) view.findViewById(ViewIds.subChart2IndicatorButton);
        subChart3IndicatorButton = (Button) view.findViewById(ViewIds.subChart3IndicatorButton);
        subChart1SettingsButton = (ImageButton) view.findViewById(ViewIds.subChart1SettingsButton);
        subChart2SettingsButton = (ImageButton) view.findViewById(ViewIds.subChart2SettingsButton);
        subChart3SettingsButton = (ImageButton) view.findViewById(ViewIds.subChart3SettingsButton);
        subChart1Legend = (FlowLayout) view.findViewById(ViewIds.subChart1Legend);
        subChart2Legend = (FlowLayout) view.findViewById(ViewIds.subChart2Legend);
        subChart3Legend = (FlowLayout) view.findViewById(ViewIds.subChart3Legend);

        subChart1VerticalLegend = (GridLayout) view.findViewById(ViewIds.subChart1VerticalLegend);
        subChart2VerticalLegend = (GridLayout) view.findViewById(ViewIds.subChart2VerticalLegend);
        subChart3VerticalLegend = (GridLayout) view.findViewById(ViewIds.subChart3VerticalLegend);
        scrollBottomView = view.findViewById(ViewIds.scrollBottomButton);

        tintCompoundDrawables(mainIndicatorButton);
        tintCompoundDrawables(subChart1IndicatorButton);
        tintCompoundDrawables(subChart2IndicatorButton);
        tintCompoundDrawables(subChart3IndicatorButton);

        if (collapseArrow != null) {
            collapseArrow.setRotation(270.0F);
            collapseArrow.setOnClickListener(this);
        }

        // When input is not editable, the field acts as a button: clicks go to onClick, which
        // requests the keyboard through an event.
        if (!Util.isInputEditable(getActivity())) {
            stockCodeInput.setFocusable(false);
            stockCodeInput.setFocusableInTouchMode(false);
            stockCodeInput.setCursorVisible(false);
            stockCodeInput.setOnEditorActionListener(null);
            stockCodeInput.setOnClickListener(this);

        } else {
            stockCodeInput.setFocusable(true);
            stockCodeInput.setFocusableInTouchMode(true);
            stockCodeInput.setCursorVisible(true);
            // Done or Search normalises the typed code and queries it through the access check.
            // Any editor action hides the keyboard and is reported as consumed.
            stockCodeInput.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    queryStockChart(StockCodes.normalize(stockCodeInput
                            .getText().toString()));
                }
                Util.hideKeyboard(v.getContext(), (EditText) v);
                return true;
            });
        }
        chartTypeButton.setOnClickListener(this);
        periodButton.setOnClickListener(this);
        stockSearchButton.setOnClickListener(this);
        stickyToggle.setOnClickListener(this);
        newsButton.setOnClickListener(this);
        screenshotButton.setOnClickListener(this);
        mainIndicatorButton.setOnClickListener(this);
        mainIndicatorSettingsButton.setOnClickListener(this);
        subChartToggleButton.setOnClickListener(this);
        pointerButton.setOnClickListener(this);

        subChart1IndicatorButton.setOnClickListener(this);
        subChart2IndicatorButton.setOnClickListener(this);
        subChart3IndicatorButton.setOnClickListener(this);

        subChart1SettingsButton.setOnClickListener(this);
        subChart2SettingsButton.setOnClickListener(this);
        subChart3SettingsButton.setOnClickListener(this);

        scrollToLatestButton.setOnClickListener(this);
        scrollToLatestButton.setSelected(true);
        scrollBottomView.setOnClickListener(this);

        // Restores the three toggles from settings before the sticky tags and the pointer line
        // depend on them.
        stickyToggle.setSelected(ChartSettings.getSettings().locked);
        updatePointerStatus(ChartSettings.getSettings().pointerEnabled);
        subChartToggleButton.setSelected(ChartSettings.getSettings().popupSeriesData);

        // The StickyScrollView pins the child tagged "sticky": the whole main chart when locked,
        // otherwise only the header. The invalidate and layout request make it pick up the change.
        if (stickyToggle.isSelected()) {
            mainChartContainer.setTag("sticky");
            stickyHeaderView.setTag(null);
            scrollView.invalidate();
            scrollView.requestLayout();
        } else {
            mainChartContainer.setTag(null);
            stickyHeaderView.setTag("sticky");
            scrollView.invalidate();
            scrollView.requestLayout();
        }

        // Sizes the containers once the scroll view has been measured. It retries every 300 ms
        // while the fragment is not attached.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded() || getActivity() == null) {
                    scrollView.postDelayed(this, 300L);
                    return;
                }
                final boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                int actionBarHeight;
                if (landscape) {
                    actionBarHeight = 0;
                } else {
                    actionBarHeight = getResources().getDimensionPixelSize(DimenIds.actionBarHeight);
                }
                // Portrait example: a scroll height of 1056 with a 56 px action bar leaves 1000,
                // so the main container gets 600 + 56 = 656 and each sub-chart 200. Landscape uses
                // 0.67 and 0.33 with no action bar.
                int avail = scrollView.getMeasuredHeight() - actionBarHeight;
                double rate;
                if (landscape) {
                    rate = .67d;
                } else {
                    rate = .6d;
                }
                double subRate;
                if (landscape)
                    subRate = .33d;
                else
                    subRate = .2d;
                mainChartHeight = (int) Math.round(subRate * avail);
                ViewGroup.LayoutParams layoutParams;
                layoutParams = mainChartContainer.getLayoutParams();

                layoutParams.height = (int) Math.round(avail * rate) + actionBarHeight;
                layoutParams = subChart1Container.getLayoutParams();
                layoutParams.height = mainChartHeight;
                layoutParams = subChart2Container.getLayoutParams();
                layoutParams.height = mainChartHeight;
                layoutParams = subChart3Container.getLayoutParams();
                layoutParams.height = mainChartHeight;
                setRangeInvalidate(chartContainer);
            }
        });

        // The popup and its item list are created once per fragment instance and shared by every
        // selection button; pendingSelectionViewId tells them apart.
        if (selectionItems == null) {
            selectionItems = new ArrayList<>();
            selectionPopup = new ItemListPopup(getActivity());
            selectionPopup.setOnItemClickListener(this);
        }
        // Picking an entry in the search popup converts the code to loader form, shows the picked
        // name as the title and loads it through the access check.
        stockTypeChecker = new IndicatorPopup(requireContext(), accessLevel != 0, (name, code) -> {
            stockCode = ChartDataLoader.toStockCode(code);
            titleText.setText(name);
            queryStockChart(stockCode);
        });

        // Starts from the last saved symbol. A code with an entry is converted to loader form and
        // titled from the popup's description.
        stockCode = ChartSettings.getLastSymbol(getActivity());
        if (stockTypeChecker.hasEntry(stockCode)) {
            stockCode = ChartDataLoader.toStockCode(stockCode);
            // At an access level above zero, either of two fixed codes is replaced by a third, and
            // the replacement is saved as the last symbol.
            if (accessLevel > 0 && (stockCode.equals("111000.US") || stockCode.equals("114000.US"))) {
                stockCode = "111100.US";
                ChartSettings.saveLastSymbol(requireContext(), stockCode);
            }
            titleText.setText(stockTypeChecker.getDescription(stockCode));
        }

        // Charts are built only once per fragment. On later views the same chart objects are
        // reused and only their views are recreated below.
        if (mainChart == null) {
            // refreshChartTypeList fills indicatorNames, which the main chart's constructor reads.
            // The three updateIndicatorButton calls set the sub-chart button labels and indices
            // before the charts exist.
            refreshChartTypeList();
            updateIndicatorButton(0);
            updateIndicatorButton(1);
            updateIndicatorButton(2);

            mainChart = new CombinedChart(getActivity(), AadcSettings.currentGeneration, null, indicatorNames.toArray(new String[0]), loadMainChartType(), getMainChartParams(), getMainChartSetting());
            subChart1 = new IndicatorChart2(getActivity(), null, SubIndicatorType.valueOf(ChartSettings.getIndicatorName(0)), getSubChartParams(0), getSubChartSetting(0));
            subChart2 = new IndicatorChart2(getActivity(), null, SubIndicatorType.valueOf(ChartSettings.getIndicatorName(1)), getSubChartParams(1), getSubChartSetting(1));
            subChart3 = new IndicatorChart2(getActivity(), null, SubIndicatorType.valueOf(ChartSettings.getIndicatorName(2)), getSubChartParams(2), getSubChartSetting(2));
        }

        //init settings button states
        mainIndicatorSettingsButton.setEnabled(isOverlayIndicator(loadMainChartType()));
        // Sub-chart settings buttons are shown or hidden only in portrait; in landscape they keep
        // their inflated visibility.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            subChart1SettingsButton.setVisibility(isSubChartIndicator(SubIndicatorType.valueOf(ChartSettings.getIndicatorName(0))) ? View.VISIBLE : View.GONE);
            subChart2SettingsButton.setVisibility(isSubChartIndicator(SubIndicatorType.valueOf(ChartSettings.getIndicatorName(1))) ? View.VISIBLE : View.GONE);
            subChart3SettingsButton.setVisibility(isSubChartIndicator(SubIndicatorType.valueOf(ChartSettings.getIndicatorName(2))) ? View.VISIBLE : View.GONE);
        }
        // Each holder is emptied before the chart's new view is added, so a reused chart never
        // ends up in two parents.
        ViewGroup chartPlaceholder = (ViewGroup) view.findViewById(ViewIds.mainChartHolder);
        chartPlaceholder.removeAllViews();
        chartPlaceholder.addView(mainChart.createChartView(getActivity()));

        chartPlaceholder = (ViewGroup) view.findViewById(ViewIds.subChart1Holder);
        chartPlaceholder.removeAllViews();
        chartPlaceholder.addView(subChart1.createChartView(getActivity()));

        chartPlaceholder = (ViewGroup) view.findViewById(ViewIds.subChart2Holder);
        chartPlaceholder.removeAllViews();
        chartPlaceholder.addView(subChart2.createChartView(getActivity()));

        chartPlaceholder = (ViewGroup) view.findViewById(ViewIds.subChart3Holder);
        chartPlaceholder.removeAllViews();
        chartPlaceholder.addView(subChart3.createChartView(getActivity()));

        // Axis changes from any of the four charts come back to onAxisRangeChanged, which acts
        // only on axis 0.
        mainChart.setAxisChangeListener2(this);
        mainChart.setInteractionListener(new InteractionListener() {
            @Override
            public void onPointerMoved(float x) {
                try {
                    // center the pointer line on the touched x position
                    RelativeLayout.LayoutParams savedLayoutParams = (RelativeLayout.LayoutParams) pointerLine
                            .getLayoutParams();
                    savedLayoutParams.leftMargin = (int) (x
                            - pointerLine.getMeasuredWidth() / 2);
                    pointerLine.invalidate();
                    pointerLine.requestLayout();
                } catch (Exception e) {
                    Util.logError(logTag, e);
                }
            }
        });
        subChart1.setAxisChangeListener2(this);
        subChart2.setAxisChangeListener2(this);
        subChart3.setAxisChangeListener2(this);
        // Scroll-view touches go to onTouch, which routes gestures to the charts and drags the
        // pointer.
        scrollView.setOnTouchListener(this);
        scrollView.addOnStickyScrollViewListener(new StickyScrollView.OnStickyScrollViewListener() {

            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // hide the scroll-down button once the bottom of the content is reached
                if (scrollView.getChildAt(0).getBottom() - 40 <= scrollView.getHeight() + scrollView.getScrollY()) {
                    scrollBottomView.setVisibility(View.GONE);
                } else {
                    scrollBottomView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Created once. With the cache off and more data on, a window nearing the left limit can
        // fetch older candles through requestMoreData.
        if (chartDataSource == null) {
            chartDataSource = new ChartDataLoader(hkTradingDayList, cnTradingDayList, hkHotStocks, cnHotStocks, this);
            chartDataSource.setUseCache(false);
            chartDataSource.setMoreDataEnabled(true);
            if (usHotStocks != null)
                chartDataSource.addUsHolidays(usHotStocks);
            if (usTradingDayList != null)
                chartDataSource.setLastUSTradeDay(usTradingDayList);
        }
        // Above zero the loader runs in live-update mode, otherwise in snapshot mode;
        // queryStockChartInfo later overrides the cache setting per period.
        chartDataSource.setDataMode(accessLevel > 0 ? Criteria.DataSource.LIVEUPDATE
                : Criteria.DataSource.SNAPSHOT);

        loadDataPeriodFromSetting();
        periodButton.setText(AadcConfigLoader.getInstance().intervalLabels[dataPeriodIndex]);
        // Pull to refresh is offered only at access level 0, and it reloads the current code
        // without the access check.
        refreshLayout.setEnabled(accessLevel == 0);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryStockChartWithRefresh(stockCode, false);
            }
        });

        // The first load runs after 300 ms and retries every 300 ms while the fragment is not
        // added, unless it is detached. A pending savedState is consumed here and reloads
        // directly; otherwise the access-checked path runs.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    if (savedState != null) {
                        savedState = null;
                        queryStockChartWithRefresh(stockCode, false);
                    } else {
                        queryStockChart(stockCode);
                    }
                } else {
                    if (!isDetached()) {
                        scrollView.postDelayed(this, 300L);
                    }
                }
            }
        }, 300L);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Util.logDebug(logTag, "[LifeCycle] onDestroy");
        // The loader lives as long as the fragment rather than its view, so it is released here.
        // Failures are logged and the reference is kept.
        if (chartDataSource != null) {
            try {
                chartDataSource.destroy();
                chartDataSource = null;
            } catch (Exception e) {
                Util.logError(logTag, e);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Util.logDebug(logTag, "[LifeCycle] onDestroyView");
        // At an access level above zero, leaving the view posts the access-check request key with
        // false.
        if (accessLevel > 0) {
            EventPoster.post("futures_al_checking_request", Boolean.FALSE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Util.logDebug(logTag, "[LifeCycle] onPause");
        // Asks the host to hide the keyboard through an event, since the fragment is leaving the
        // foreground.
        EventPoster.post("hide_keyboard", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.logDebug(logTag, "[LifeCycle] onResume");
        // Reapplies stored indicator parameters, which may have changed while the fragment was
        // paused.
        resetSeriesSettings();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Util.logVerbose(logTag, "[onSaveInstanceState]");
        saveChartState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Util.logDebug(logTag, "[LifeCycle] onStart");
        // This registration pairs with the unregister in onStop, so onMessageEvent runs only
        // between the two.
        EventBus.getDefault().register(this);
        SenseyHelper.getInstance().startTouchDetection(getActivity(), gestureListener);
        SenseyHelper.getInstance().startScaleDetection(getActivity(), scaleListener);
        // Landscape hides the status bar and lays the window out full screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        }
        // A loader deactivated earlier is reactivated and its outstanding requests are resent.
        if (chartDataSource != null && !chartDataSource.isActivated()) {
            chartDataSource.activate();
            chartDataSource.resendRequests();
        }
        // State saved by onStop is restored and the code reloaded without the access check.
        if (savedState != null) {
            restoreChartState(savedState);
            queryStockChartWithRefresh(stockCode, false);
        }
    }

    @Override
    public void onStop() {
        // Touch and scale detection are stopped and released before super.onStop, undoing what
        // onStart started.
        SenseyHelper.getInstance().stopTouchDetection();
        SenseyHelper.getInstance().stopScaleDetection();
        SenseyHelper.getInstance().release();
        super.onStop();
        Util.logDebug(logTag, "[LifeCycle] onStop");
        EventBus.getDefault().unregister(this);
        if (chartDataSource != null) {
            chartDataSource.deactivateView();
        }
        // A fresh bundle captures the current window and pointer so the next onStart can restore
        // them.
        savedState = new Bundle();
        saveChartState(savedState);
    }

    @Override
    public boolean handleBackPressed() {
        // With a listener, back closes the chart through it and counts as handled; otherwise the
        // base class decides.
        if (chartListener != null) {
            chartListener.onClose();
            return true;
        } else {
            return super.handleBackPressed();
        }
    }

    /**
     * the only input interrupter
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Back and the collapse arrow both close through chartListener; nothing happens without
        // one.
        if (id == ViewIds.backButton || id == ViewIds.collapseArrow) {
            if (chartListener != null) {
                chartListener.onClose();
            }
        } else if (id == ViewIds.stockCodeInput) {
            // Non-editable input: the keyboard is requested through an event that is posted when
            // ready.
            EventPoster.postWhenReady(new EventPoster.Event("show_keyboard", id));
        } else if (id == ViewIds.chartTypeButton) {
            // Each popup branch records the button id first, because onItemClick uses it to know
            // what the chosen item means.
            pendingSelectionViewId = v.getId();
            selectionItems.clear();
            for (int i = 0; i < AadcConfigLoader.getInstance().chartStyleNames.length; i++) {
                SeriesValue sv = new SeriesValue();
                sv.enabled = false;
                sv.start = AadcConfigLoader.getInstance().chartStyleResIds[i];/* drawable */
                sv.end = AadcConfigLoader.getInstance().chartStyleIconIds[i];/* highlighted drawable */
                sv.data = AadcConfigLoader.getInstance().chartStyleNames[i];/* type */
                selectionItems.add(sv);
            }
            selectionPopup.setSelectedIndex(chartTypeIndex);
            // All chart styles sit in one row, one column per style.
            selectionPopup.setColumnCount(AadcConfigLoader.getInstance().chartStyleNames.length);
            selectionPopup.setItems(selectionItems);

            final View header = requireActivity().findViewById(ViewIds.appHeader);
            // The popup opens below the button, adjusted by the current scroll and the app
            // header's height, which counts as 0 when the header is missing.
            selectionPopup.showBelow(v, scrollView.getScrollY(),
                    header == null ? 0 : header.getMeasuredHeight());
        } else if (id == ViewIds.periodButton) {
            pendingSelectionViewId = v.getId();
            selectionItems.clear();
            final String[] names = AadcConfigLoader.getInstance().intervalLabels;
            final CombinedChart.Period[] type = AadcConfigLoader.getInstance().intervals;

            for (int i = 0; i < names.length; i++) {
                SeriesValue sv = new SeriesValue();
                sv.name = names[i];
                sv.data = type[i];
                selectionItems.add(sv);
            }
            selectionPopup.setSelectedIndex(dataPeriodIndex);
            selectionPopup.setColumnCount(6);
            selectionPopup.setItems(selectionItems);
            final View header = requireActivity().findViewById(ViewIds.appHeader);
            selectionPopup.showBelow(v, scrollView.getScrollY(),
                    header == null ? 0 : header.getMeasuredHeight());

        } else if (id == ViewIds.stockSearchButton) {
            // Preselects the current code before showing the search popup.
            stockTypeChecker.selectMatching(stockCode);
            stockTypeChecker.showPopup(requireActivity(), v, v);
        } else if (id == ViewIds.stickyToggle) {
            // Flips which view is sticky, then flips the toggle and saves the new state as the
            // locked setting.
            if (stickyToggle.isSelected()) {
                mainChartContainer.setTag(null);
                stickyHeaderView.setTag("sticky");
                scrollView.invalidate();
                scrollView.requestLayout();
            } else {
                mainChartContainer.setTag("sticky");
                stickyHeaderView.setTag(null);
                scrollView.invalidate();
                scrollView.requestLayout();
            }
            stickyToggle.setSelected(!stickyToggle.isSelected());
            ChartSettings.getSettings().locked = stickyToggle.isSelected();
            ChartSettings.saveCurrent(getActivity());
        } else if (id == ViewIds.newsButton) {
            if (chartListener != null) {
                chartListener.onSelected(id);
            }
        } else if (id == ViewIds.screenshotButton) {
            shareChartScreenshot();
        } else if (id == ViewIds.mainIndicatorButton) {
            pendingSelectionViewId = v.getId();
            selectionItems.clear();
            final String[] names = AadcConfigLoader.getInstance().maTypeLabels;
            final OverlayType[] type = AadcConfigLoader.getInstance().maTypes;
            for (int i = 0; i < names.length; i++) {
                SeriesValue sv = new SeriesValue();
                sv.name = names[i];
                sv.data = type[i];
                selectionItems.add(sv);
            }
            selectionPopup.setSelectedIndex(mainIndicatorIndex);
            // At most six columns; with fewer entries each gets its own column.
            selectionPopup.setColumnCount(Math.min(
                    names.length, 6));
            selectionPopup.setItems(selectionItems);
            final View header = requireActivity().findViewById(ViewIds.appHeader);
            // Uses calcScrollOffset, which discounts the sticky header once it has been scrolled
            // past.
            selectionPopup.showBelow(v, calcScrollOffset(),
                    header == null ? 0 : header.getMeasuredHeight());
        } else if (id == ViewIds.mainIndicatorSettingsButton) {
            if (chartListener != null) {
                // Opens the main indicator's parameter dialog with the parameter names at
                // mainIndicatorIndex and the current type's name.
                chartListener.showFragment(
                        getActivity(),
                        chartListener.newDialog(0, true,
                                AadcConfigLoader.getInstance().maPeriodNames[mainIndicatorIndex],
                                mainChart.getIndicatorType().name()));
            }
        } else if (id == ViewIds.scrollToLatestButton) {
            // Jumps to a window of the same width ending at the last candle. For example, 200
            // candles and a width of 60 give 139.5..199.5, and the pointer then moves to candle
            // 199.
            int last = mainChart.getData().getLength();
            onAxisRangeChanged(0, last - 0.5, last - (mainChart.getLastIndex() - mainChart.getVisibleCount()) - 0.5, null);
            v.setVisibility(View.GONE);
            updatePointLinePosition(last - 1);
            updateChartValues(last - 1);
        } else if (id == ViewIds.scrollBottomButton) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, scrollView.getBottom());
                }
            });
        } else if (id == ViewIds.legendToggleButton) {
            // Clears the legend form being left (the grids are also hidden), flips the mode,
            // redraws at the pointer and saves the mode as popupSeriesData.
            final boolean flag = subChartToggleButton.isSelected();
            if (flag) {
                mainVerticalLegend.removeAllViews();
                mainVerticalLegend.setVisibility(View.GONE);
                subChart1VerticalLegend.removeAllViews();
                subChart1VerticalLegend.setVisibility(View.GONE);
                subChart2VerticalLegend.removeAllViews();
                subChart2VerticalLegend.setVisibility(View.GONE);
                subChart3VerticalLegend.removeAllViews();
                subChart3VerticalLegend.setVisibility(View.GONE);
            } else {
                mainLegend.removeAllViews();
                subChart1Legend.removeAllViews();
                subChart2Legend.removeAllViews();
                subChart3Legend.removeAllViews();
            }
            subChartToggleButton.setSelected(!flag);
            updateChartValues(getPointerIndex());
            ChartSettings.getSettings().popupSeriesData = subChartToggleButton.isSelected();
            ChartSettings.saveCurrent(getActivity());
        } else if (id == ViewIds.pointerButton) {
            // The new pointer setting is the inverse of the button's current state; it is saved at
            // the end of this branch unless the series is empty.
            ChartSettings.getSettings().pointerEnabled = !pointerButton.isSelected();
            updatePointerStatus(ChartSettings.getSettings().pointerEnabled);
            if (mainChart.getData() != null && mainChart.getData().getLength() == 0) {
                updatePointLinePosition(-1);
                updateChartValues(-1);
                return;
            }
            if (!ChartSettings.getSettings().pointerEnabled) {
                // Turning the pointer off shows the values at getLastIndex().
                updateChartValues(mainChart.getLastIndex());
            } else {
                // Turning it on places the pointer mid-window once the status change has run. For
                // example, window 100..160 gives (160 + 100) / 2 = 130; nothing moves if that is
                // past the data.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final int lastPointIndex = (mainChart.getLastIndex() + mainChart.getVisibleCount()) / 2;
                        Util.logDebug(logTag,
                                "[updatePointLinePosition] x-axis max: " + mainChart.getLastIndex()
                                        + ", x-axis min: "
                                        + mainChart.getVisibleCount());
                        if (lastPointIndex < mainChart.getData().getLength()) {
                            updatePointLinePosition(lastPointIndex);
                            updateChartValues(lastPointIndex);
                        }
                    }
                });
            }
            ChartSettings.saveCurrent(getActivity());
        } else if (id == ViewIds.subChart1IndicatorButton || id == ViewIds.subChart2IndicatorButton
                || id == ViewIds.subChart3IndicatorButton) {
            pendingSelectionViewId = v.getId();
            selectionItems.clear();
            final int selection;
            // Each sub-chart button preselects its own stored indicator index in the shared popup.
            if (v.getId() == ViewIds.subChart1IndicatorButton) {
                selection = subChart1IndicatorIndex;
            } else if (v.getId() == ViewIds.subChart2IndicatorButton) {
                selection = subChart2IndicatorIndex;
            } else {
                selection = subChart3IndicatorIndex;
            }
            final String[] names = AadcConfigLoader.getInstance().indicatorLabels;
            final SubIndicatorType[] type = AadcConfigLoader.getInstance().indicatorTypes;
            for (int i = 0; i < names.length; i++) {
                SeriesValue sv = new SeriesValue();
                sv.name = names[i];
                sv.data = type[i];
                selectionItems.add(sv);
            }
            selectionPopup.setSelectedIndex(selection);
            selectionPopup.setColumnCount(6);
            selectionPopup.setItems(selectionItems);
            final int[] location = new int[2];
            v.getLocationOnScreen(location);
            // open downwards when the button is near the top of the screen
            if (location[1] < TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 200.0F, getResources().getDisplayMetrics())) {
                selectionPopup.showAt(v);
            } else {
                selectionPopup.showAbove(v);
            }
        } else if (id == ViewIds.subChart1SettingsButton) {
            // The last argument tells the dialog which sub-chart, 0, 1 or 2, it edits; the
            // parameter names come from that sub-chart's index.
            if (chartListener != null) {
                chartListener.showFragment(getActivity(),
                        chartListener.newDialogWithCode(0, false,
                                AadcConfigLoader.getInstance().indicatorParams[subChart1IndicatorIndex],
                                subChart1.getIndicatorType().name(),
                                0));
            }
        } else if (id == ViewIds.subChart2SettingsButton) {
            if (chartListener != null) {
                chartListener.showFragment(getActivity(),
                        chartListener.newDialogWithCode(0, false,
                                AadcConfigLoader.getInstance().indicatorParams[subChart2IndicatorIndex],
                                subChart2.getIndicatorType().name(),
                                1));
            }
        } else if (id == ViewIds.subChart3SettingsButton) {
            if (chartListener != null) {
                chartListener.showFragment(getActivity(),
                        chartListener.newDialogWithCode(0, false,
                                AadcConfigLoader.getInstance().indicatorParams[subChart3IndicatorIndex],
                                subChart3.getIndicatorType().name(),
                                2));
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            // Keeps a private copy of the latest event. The previous copy is recycled first, since
            // copies from MotionEvent.obtain have to be released.
            if (lastTouchEvent != null) {
                lastTouchEvent.recycle();
            }
            lastTouchEvent = MotionEvent.obtain(event);
            // While a pan or pinch runs outside a long press, the event goes to the chart under
            // the finger using the same hit test as handlePointerDrag. The main chart gets the
            // stored copy.
            if (isGestureActive && !isLongPressing) {
                final int scrollerHeight = scrollView.getMeasuredHeight();
                final int gap = getResources().getDisplayMetrics().heightPixels
                        - scrollerHeight;
                captureViewBounds(subChart3Container);
                if (chartBounds.contains((int) event.getX(), (int) event.getY() + gap)) {
                    Util.logVerbose(logTag, "[onScroll] by sub 3");
                    subChart3.onTouchEvent2(event);
                } else {
                    captureViewBounds(subChart2Container);
                    if (chartBounds.contains((int) event.getX(), (int) event.getY() + gap)) {
                        Util.logVerbose(logTag, "[onScroll] by sub 2");
                        subChart2.onTouchEvent2(event);
                    } else {
                        captureViewBounds(subChart1Container);
                        if (chartBounds.contains((int) event.getX(), (int) event.getY() + gap)) {
                            Util.logVerbose(logTag, "[onScroll] by sub 1");
                            subChart1.onTouchEvent2(event);
                        } else {
                            if (mainChart != null) {
                                mainChart.dispatchTouch(lastTouchEvent);
                            }
                        }
                    }
                }
            }
            // During a long press every move event drags the pointer.
            if (isLongPressing) {
                handlePointerDrag(event);
            }
            // Lifting the finger ends all gestures and releases the copy, so the next touch starts
            // clean.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                isLongPressing = false;
                isGestureActive = false;
                lastTouchEvent.recycle();
                lastTouchEvent = null;
            }
            // Returning true consumes the event, so the scroll view does not scroll while charts
            // are panned or the pointer is dragged.
            return isGestureActive;
        } catch (Exception e) {
            Util.logError(logTag, e);
        }
        // On an exception the touch is left to the scroll view.
        return false;
    }

    final void updateChartValues(final int index) {
        // A negative index clears every text and legend and resets pointerRatio, so the pointer
        // next follows the latest candle.
        if (index < 0) {
            dateText.setText("");
            openText.setText("");
            highText.setText("");
            lowText.setText("");
            closeText.setText("");
            pointerRatio = Double.NaN;

            mainLegend.removeAllViews();
            mainVerticalLegend.removeAllViews();
            subChart1Legend.removeAllViews();
            subChart1VerticalLegend.removeAllViews();
            subChart2Legend.removeAllViews();
            subChart2VerticalLegend.removeAllViews();
            subChart3Legend.removeAllViews();
            subChart3VerticalLegend.removeAllViews();
        } else {
            try {
                final StockChartInfo ds = mainChart.getData();
                if (ds == null) return;
                // Clamps into the data. For example, index 250 with 200 candles shows candle 199;
                // negative indices never reach this branch.
                final int candle = Math.min(Math.max(0, index), ds.getLength() - 1);
                dateText.setText(mainChart.formatXValue(ds.getTimeAdjusted()
                        .getDatum2I(candle)));
                String priceFormat;
                // Codes with an entry in stockTypeChecker show whole-number prices, and all others
                // show two decimals.
                if (stockTypeChecker.hasEntry(stockCode)) {
                    priceFormat = "#,##0";
                } else {
                    priceFormat = "#,##0.00";
                }

                openText.setText(String.format(Locale.US, "%1$s: %2$s", "O", formatValue(ds.getOpen()
                        .getDatum(candle), priceFormat)));
                highText.setText(String.format(Locale.US, "%1$s: %2$s", "H", formatValue(ds.getHigh()
                        .getDatum(candle), priceFormat)));
                lowText.setText(String.format(Locale.US, "%1$s: %2$s", "L", formatValue(ds.getLow()
                        .getDatum(candle), priceFormat)));
                closeText.setText(String.format(Locale.US, "%1$s: %2$s", "C", formatValue(ds.getClose()
                        .getDatum(candle), priceFormat)));

                // Legends use the clamped candle, and each sub-chart legend reads the main chart's
                // data here. Afterwards pointerRatio is stored: candle 130 in window 100..160
                // gives 0.5, which getPointerIndex maps back after the window moves.
                updateMainChartLegend(candle, ds);

                updateSubChartLegend(0, candle, ds);
                updateSubChartLegend(1, candle, ds);
                updateSubChartLegend(2, candle, ds);

                // the ratio of dragged pos / complete bars. used for stick mainChart
                pointerRatio = (candle * 1.0 - mainChart.getVisibleCount())
                        / (mainChart.getLastIndex() - mainChart.getVisibleCount());
            } catch (Exception e) {
                // A failure part-way leaves the earlier texts updated and pointerRatio unchanged.
                Util.logError(logTag, e);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // Only SeriesValue items are handled, and pendingSelectionViewId tells which popup they
        // came from.
        Object item = parent.getAdapter().getItem(index);
        if (item instanceof SeriesValue) {
            SeriesValue sv = (SeriesValue) item;
            if (pendingSelectionViewId == ViewIds.chartTypeButton) {
                // sv.start holds the style's drawable. The type name is saved, indicatorNames
                // rebuilt and the main chart's series rebuilt from it.
                chartTypeButton.setImageResource(sv.start);
                ChartSettings.getSettings().mainChart.chartType = (String) sv.data;
                refreshChartTypeList();
                removeMainChartSeries(indicatorNames);
                ChartSettings.saveCurrent(getActivity());
            } else if (pendingSelectionViewId == ViewIds.periodButton) {
                periodButton.setText(sv.name);
                // A new period is stored, applied to the charts and the loader, and the current
                // code reloaded through the access check.
                ChartSettings.getSettings().dataType = ((CombinedChart.Period) sv.data).name();
                loadDataPeriodFromSetting();
                queryStockChart(stockCode);
                ChartSettings.saveCurrent(getActivity());
            } else if (pendingSelectionViewId == ViewIds.mainIndicatorButton) {
                setMainIndicatorText(sv.name);
                ChartSettings.getSettings().mainChart.indicator = ((OverlayType) sv.data).name();
                // The main chart switches to the new indicator with its stored parameters before
                // its series are rebuilt, then the legend is redrawn at the pointer.
                mainChart.applyIndicator(loadMainChartType(), getMainChartParams());
                removeMainChartSeries(indicatorNames);
                try {
                    updateMainChartLegend(getPointerIndex(), mainChart.getData());
                } catch (Exception e) {
                    Util.logError(logTag, e);
                }
                mainIndicatorSettingsButton.setEnabled(isOverlayIndicator((OverlayType) sv.data));
                ChartSettings.saveCurrent(getActivity());
            } else if (pendingSelectionViewId == ViewIds.subChart1IndicatorButton) {
                subChart1IndicatorButton.setText(sv.name);
                // The type is stored first, because updateIndicatorButton(0) and
                // getSubChartParams(0) look it up through ChartSettings.getIndicatorName(0).
                ChartSettings.getSettings().subChartType1 = ((SubIndicatorType) sv.data).name();
                updateIndicatorButton(0);
                subChart1.setIndicator((SubIndicatorType) sv.data, getSubChartParams(0));
                removeSubChartSeries(subChart1);
                try {
                    // This legend reads subChart1.getData() rather than the main chart's data used
                    // by updateChartValues.
                    updateSubChartLegend(0, getPointerIndex(), subChart1.getData());
                } catch (Exception e) {
                    Util.logError(logTag, e);
                }
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    subChart1SettingsButton.setVisibility(isSubChartIndicator((SubIndicatorType) sv.data) ? View.VISIBLE : View.GONE);
                }
                ChartSettings.saveCurrent(getActivity());
            } else if (pendingSelectionViewId == ViewIds.subChart2IndicatorButton) {
                subChart2IndicatorButton.setText(sv.name);
                ChartSettings.getSettings().subChartType2 = ((SubIndicatorType) sv.data).name();
                updateIndicatorButton(1);
                subChart2.setIndicator((SubIndicatorType) sv.data, getSubChartParams(1));
                removeSubChartSeries(subChart2);
                try {
                    updateSubChartLegend(1, getPointerIndex(), subChart2.getData());
                } catch (Exception e) {
                    Util.logError(logTag, e);
                }
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    subChart2SettingsButton.setVisibility(isSubChartIndicator((SubIndicatorType) sv.data) ? View.VISIBLE : View.GONE);
                }
                ChartSettings.saveCurrent(getActivity());
            } else if (pendingSelectionViewId == ViewIds.subChart3IndicatorButton) {
                subChart3IndicatorButton.setText(sv.name);
                ChartSettings.getSettings().subChartType3 = ((SubIndicatorType) sv.data).name();
                updateIndicatorButton(2);
                subChart3.setIndicator((SubIndicatorType) sv.data, getSubChartParams(2));
                removeSubChartSeries(subChart3);
                try {
                    updateSubChartLegend(2, getPointerIndex(), subChart3.getData());
                } catch (Exception e) {
                    Util.logError(logTag, e);
                }
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    subChart3SettingsButton.setVisibility(isSubChartIndicator((SubIndicatorType) sv.data) ? View.VISIBLE : View.GONE);
                }
                ChartSettings.saveCurrent(getActivity());
            }
        }
    }

    /**
     * Entry point for loads that go through the access check first.
     */
    final void queryStockChart(final String code) {
        queryStockChartWithRefresh(code, true);
    }

    private void queryStockChartWithRefresh(final String code, final boolean fromFutureALCheck) {
        // With fromFutureALCheck false the load starts at once; with true, the access check is
        // sent first.
        queryStockChartInfo(code, fromFutureALCheck, false);
    }

    private void queryStockChartInfo(final String code, final boolean fromFutureALCheck,
                                     final boolean afterFutureALCheck) {
        // The first pass, with afterFutureALCheck false, only posts the check request carrying
        // whether the code has a description, then returns. onMessageEvent calls back with true
        // when the check completes.
        if (fromFutureALCheck) {
            if (afterFutureALCheck) {
                // On the second pass, a code different from stockCode starts with a fresh window
                // and pointer.
                if (!stockCode.equalsIgnoreCase(code)) {
                    lastTotal = -1;
                    lastPos = -1;
                    lastMin = -1.0;
                    lastMax = -1.0;
                    pointerRatio = Double.NaN;
                }
            } else {
                EventPoster.postWhenReady(new EventPoster.Event(
                        "futures_al_checking_request",
                        stockTypeChecker.hasDescription(code)).withExtra(
                        code));
                return;
            }
        }

        Util.logDebug(logTag, "[queryStockChartInfo] current access level: " + accessLevel);
        refreshLayout.setEnabled(accessLevel == 0);
        // Codes with a label count as indices and codes with a description as futures. Both load
        // through the chart loader, and everything else loads through ApiClient.
        final boolean isIndex = stockTypeChecker.hasLabel(code);
        final boolean isFuture = stockTypeChecker.hasDescription(code);
        // Posts the category and code under the firebase_log key.
        EventPoster.post("firebase_log", (isIndex ? "indices" : isFuture ? "future" : "stock") + "_" + code);
        Util.logVerbose(logTag, "[queryStockChartInfo] " + code + " , isNew=" + fromFutureALCheck
                + " (isIndex=" + isIndex + ", isFuture=" + isFuture + ")");
        // Axes are reset and the loading view shown, which also locks portrait, before any request
        // starts.
        setAllChartsInactive();
        setLoadingState(true);
        if (isIndex || isFuture) {
            mainChart.clearState();
            chartDataSource.clearChartInfos();
            // The loader's cache is used only for intraday data, and earlier chart infos are
            // cleared before the code is queued.
            chartDataSource.setUseCache(mainChart.getPeriod().equals(
                    CombinedChart.Period.INTRA_DAY));
            chartDataSource.queueCode(code);
        } else {
            ApiClient.getInstance().fetchQuote(AadcSettings.currentGeneration, code,
                    dataCallback);
        }
    }

    final void setLoadingState(final boolean loading) {
        // Stopping also ends the swipe-refresh spinner. Loading locks the screen to portrait, and
        // finishing releases the lock.
        if (!loading) {
            refreshLayout.setRefreshing(false);
        }
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            ScreenUtils.lockPortrait(getActivity());
        } else {
            ScreenUtils.unlockOrientation(getActivity());
        }
    }

    private void setAllChartsInactive() {
        // Each existing chart gets resetAxis(false), while updatePointLinePosition uses true when
        // it hides the pointer.
        if (mainChart != null)
            mainChart.resetAxis(false);
        if (subChart1 != null)
            subChart1.resetAxis(false);
        if (subChart2 != null)
            subChart2.resetAxis(false);
        if (subChart3 != null)
            subChart3.resetAxis(false);
    }

    final void showStockCodeInput() {
        // Codes with an entry show an empty field. Others drop the market suffix, so "1234.HK"
        // shows "1234".
        if (stockTypeChecker.hasEntry(stockCode)) {
            stockCodeInput.setText("");
        } else {
            stockCodeInput.setText(stockCode.replace(".HK", "")
                    .replace(".US", "").replace(".SH", "")
                    .replace(".SZ", ""));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventPoster.Event message) {
        Util.logDebug(logTag, "[onMessageEvent] event bus, key=" + message.key
                + " ,value=" + message.payload);
        // For update_input_box the code is normalised. A labelled code becomes current with its
        // description as the title, and any code is then queried through the access check.
        if ("update_input_box".equals(message.key)) {
            final String selectedCode = StockCodes.normalize((String) message.payload);
            Util.logDebug(logTag,
                    "[onMessageEvent] query formatted code: "
                            + selectedCode);
            if (stockTypeChecker.hasLabel(selectedCode)) {
                stockCode = selectedCode;
                titleText.setText(stockTypeChecker.getDescription(selectedCode));
            }
            queryStockChart(selectedCode);
        } else if ("futures_al_checking_complete".equals(message.key)) {
            // The check's result sets the level: true for a code ending in HK gives 3, anything
            // else 0, and null keeps the current level. The second pass of queryStockChartInfo
            // then loads the code.
            final String code = (String) message.extra;
            final Object result = message.payload;
            if (result != null) {
                accessLevel = ((Boolean) result)
                        && code.endsWith("HK") ? 3 : 0;
            }
            queryStockChartInfo(code, true, true);
        }
    }

    private void tintCompoundDrawables(TextView view) {
        // Skipped when pendingLanguage is 2. Otherwise each compound drawable is wrapped and
        // mutated so the tint stays on this button's copy, then set back in left, top, right,
        // bottom order.
        if (AadcSettings.pendingLanguage == 2) {
            return;
        }
        final Drawable[] drawables = view.getCompoundDrawables();
        for (int i = 0; i < drawables.length; i++) {
            Drawable drawable = drawables[i];
            if (drawable != null) {
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable.mutate(), ContextCompat.getColor(getActivity(),
                                ChartStyleTable.chartStyleDefaults[AadcSettings.pendingLanguage]));
                DrawableCompat.setTintMode(drawable.mutate(),
                        PorterDuff.Mode.SRC_IN);
                drawables[i] = drawable;
            }
        }
        view.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1],
                drawables[2], drawables[3]);
    }

    private int calcScrollOffset() {
        // When the header is the sticky view, scrolling past it subtracts its height. For example,
        // a scroll of 500 with a 120 px header gives 380, while a scroll of 100 stays 100.
        int scrollY = scrollView.getScrollY();
        if (!stickyToggle.isSelected()) {
            if (scrollY > stickyHeaderView.getMeasuredHeight()) {
                scrollY -= stickyHeaderView.getMeasuredHeight();
            }
        }
        Util.logVerbose(logTag, "[calOffset] offset: " + scrollY);
        return scrollY;
    }

    private void setRangeInvalidate(View view) {
        view.invalidate();
        view.requestLayout();
    }

    private void shareChartScreenshot() {
        // Draws the chart container onto a black ARGB bitmap of its measured size.
        int targetWidth = chartContainer.getMeasuredWidth();
        int targetHeight = chartContainer.getMeasuredHeight();
        Bitmap mainBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(mainBitmap);
        canvas.drawColor(Color.BLACK);

        chartContainer.draw(canvas);
        final View view = requireActivity().findViewById(ViewIds.appHeader);
        // If the app header exists, a taller bitmap is built with the header on top and the chart
        // below; its width is the header's. The intermediate bitmaps are recycled once they are
        // copied.
        if (view != null) {
            final Bitmap headerBitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                    view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            final Canvas bufferCanvas = new Canvas(headerBitmap);
            bufferCanvas.drawColor(Color.BLACK);
            view.draw(bufferCanvas);
            final Bitmap result = Bitmap.createBitmap(view.getMeasuredWidth(),
                    view.getMeasuredHeight() + chartContainer.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(result);
            cv.drawBitmap(headerBitmap, 0.0F, 0.0F, null);
            headerBitmap.recycle();
            cv.drawBitmap(mainBitmap, 0.0F, view.getMeasuredHeight(), null);
            mainBitmap.recycle();
            mainBitmap = result;
        }
        final File file = Util.saveShareImage(getActivity(), mainBitmap);
        if (file != null) {
            // The saved file is shared through the app's FileProvider authority with read
            // permission granted to the receiver; a failure to start the chooser is logged.
            Uri contentUri = FileProvider.getUriForFile(getActivity(), AadcSettings.appPackage + ".fileprovider", file);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.setType("image/*");
            try {
                startActivity(Intent.createChooser(shareIntent, getString(ChartStrings.shareChooserTitle)));
            } catch (Exception e) {
                Util.logError(logTag, e);
            }
        }
    }

    private void updateIndicatorButton(int index) {
        // Index 1 and 2 update the second and third button, and any other index updates the first.
        // The stored index comes from AadcConfigLoader.indexOf over indicatorTypes, and the label
        // from the same position in indicatorLabels.
        final Button[] buttons = new Button[]{subChart1IndicatorButton,
                subChart2IndicatorButton, subChart3IndicatorButton};
        final SubIndicatorType[] types = AadcConfigLoader.getInstance().indicatorTypes;
        final String[] names = AadcConfigLoader.getInstance().indicatorLabels;
        final SubIndicatorType value = SubIndicatorType.valueOf(ChartSettings.getIndicatorName(index));
        switch (index) {
            case 1:
                subChart2IndicatorIndex = AadcConfigLoader.indexOf(types, value);
                buttons[index].setText(names[subChart2IndicatorIndex]);
                break;
            case 2:
                subChart3IndicatorIndex = AadcConfigLoader.indexOf(types, value);
                buttons[index].setText(names[subChart3IndicatorIndex]);
                break;
            default:
                subChart1IndicatorIndex = AadcConfigLoader.indexOf(types, value);
                buttons[index].setText(names[subChart1IndicatorIndex]);
                break;
        }
    }

    private void setMainIndicatorText(String overlay) {
        // When the label equals the overlayIconLabel string, the whole text is drawn as a tinted
        // icon through an ImageSpan; the tint depends on whether pendingLanguage is 2.
        if (overlay.equals(getString(ChartStrings.overlayIconLabel))) {
            final SpannableString styledText = new SpannableString(overlay);
            Drawable plus = ContextCompat.getDrawable(getActivity(), IconResources.iconSymbol);
            plus.setBounds(0, 0, plus.getIntrinsicWidth(), plus.getIntrinsicHeight());
            DrawableCompat.setTint(plus, Color.parseColor(AadcSettings.pendingLanguage == 2 ? "#505050" : "#c6c6c6"));
            ImageSpan span = new ImageSpan(plus,
                    ImageSpan.ALIGN_BOTTOM);
            styledText.setSpan(span, 0,
                    overlay.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            mainIndicatorButton.setText(styledText);
        } else {
            mainIndicatorButton.setText(overlay);
        }
    }

    private String formatValue(double value, String pattern) {
        return formatValueWithUnit(value, pattern, false);
    }

    private String formatValueWithUnit(double value, String pattern, boolean withUnit) {
        // Integer.MIN_VALUE marks a missing value
        if (Double.compare(value, (double) Integer.MIN_VALUE) != 0 && !Double.isNaN(value)) {
            String unit;
            // With units, values are divided by 1E9, 1E6 or 1000 and marked B, M or K by absolute
            // size. For example, 2,500,000 becomes 2.5 with M, and -1500 becomes -1.5 with K.
            if (withUnit) {
                if (Math.abs(value) >= 1E9) {
                    value /= 1E9;
                    unit = "B";
                } else if (Math.abs(value) >= 1E6) {
                    value /= 1E6;
                    unit = "M";
                } else if (Math.abs(value) >= 1000.0) {
                    value /= 1000.0;
                    unit = "K";
                } else {
                    unit = "";
                }
            } else {
                unit = "";
            }
            // Below 1 in absolute value, a pattern ending in .00 gains a third decimal: 0.5 with
            // "#,##0.00" gives "0.500", while 12.5 gives "12.50". The check runs after unit
            // scaling.
            final String format = Math.abs(value) < 1.0 && pattern.endsWith(".00") ? pattern + "0" : pattern;
            return new DecimalFormat(format).format(value) + unit;
        }
        return "-";
    }

    private void updateMainChartLegend(int candle, StockChartInfo ds) throws Exception {
        final Float defaultParam = 0f;
        // Vertical mode draws the grid instead and returns.
        if (subChartToggleButton.isSelected()) {
            updateMainChartLegendVertical(candle, ds);
            return;
        }
        mainLegend.removeAllViews();
        final ArrayList<IndicatorExpression> exp = mainChart.getItems();
        ObservableDataSet<?> dds;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        Util.logVerbose(logTag, "[updateMainChartData] exp: " + exp);
        String priceFormat;
        if (stockTypeChecker.hasEntry(stockCode)) {
            priceFormat = "#,##0";
        } else {
            priceFormat = "#,##0.00";
        }
        TextView indicatorText;
        switch (mainChart.getIndicatorType()) {
            case SAR: {
                // Each SAR row shows its two arguments and the value at the candle; an argument
                // missing from an expression shows as 0.
                String sarText = "SAR(%1$s, %2$s) %3$s";
                for (int i = 0; i < exp.size(); i++) {
                    IndicatorExpression ee = exp.get(i);
                    dds = getDataSet(ee, ds);
                    if (dds == null) {
                        Util.logVerbose(logTag, "[updateMainChartData] Cannot find DataSet: " + ee);
                    } else {
                        indicatorText = (TextView) inflater.inflate(LayoutIds.textItem, mainLegend, false);
                        sarText = String.format(Locale.US, sarText,
                                formatValue(ee.getArgOrDefault(0, defaultParam).floatValue(), "#0.00"),
                                formatValue(ee.getArgOrDefault(1, defaultParam).floatValue(), "#0.00"),
                                formatValue(dds.getDatum(candle), priceFormat));
                        indicatorText.setText(sarText);
                        indicatorText.setTextColor(ContextCompat.getColor(getActivity(),
                                ChartColors.sarColors[AadcSettings.pendingLanguage]));
                        mainLegend.addView(indicatorText);
                    }
                }
                break;
            }
            case BOLLINGER: {
                float period = 0;
                float deviation = 0;
                double maxVal = 0;
                double minVal = 0;
                // The sign of a BOLL expression's second argument selects the band: negative fills
                // the lower value, otherwise the upper, and the deviation is shown as its absolute
                // value. Arguments (20, 2) and (20, -2) produce "BOLL(20, 2) upper, lower".
                for (IndicatorExpression dd : exp) {
                    if (dd.indicator.equalsIgnoreCase("BOLL")) {
                        period = dd.getArgOrDefault(0, defaultParam).floatValue();
                        deviation = dd.getArgOrDefault(1, defaultParam).floatValue();
                        dds = getDataSet(dd, ds);
                        if (dds == null) {
                            Util.logVerbose(logTag, "[updateMainChartData] Cannot find DataSet: " + dd);
                            continue;
                        }
                        if (deviation < 0) {
                            minVal = dds.getDatum(candle);
                        } else {
                            maxVal = dds.getDatum(candle);
                        }
                        deviation = Math.abs(deviation);
                    }
                }
                // A band that was never found stays 0 and prints as a number rather than "-".
                indicatorText = (TextView) inflater.inflate(LayoutIds.textItem, mainLegend, false);
                indicatorText.setText(String.format(Locale.US,
                        "BOLL(%1$s, %2$s) %3$s, %4$s",
                        formatValue(period, "##0"),
                        formatValue(deviation, "##0"),
                        formatValue(maxVal, priceFormat),
                        formatValue(minVal, priceFormat)));
                indicatorText.setTextColor(ContextCompat.getColor(getActivity(), ChartColors.bollingerColors[0]));
                mainLegend.addView(indicatorText);

                String smaText = "SMA(%1$s) %2$s";
                // The remaining non-BOLL expressions are listed as SMA rows with their first
                // argument.
                for (IndicatorExpression dd : exp) {
                    dds = getDataSet(dd, ds);
                    if (dds == null) {
                        Util.logVerbose(logTag, "[updateMainChartData] Cannot find DataSet: " + dd);
                        continue;
                    }
                    if (!dd.indicator.equalsIgnoreCase("BOLL")) {
                        indicatorText = (TextView) inflater.inflate(
                                LayoutIds.textItem, mainLegend, false);
                        smaText = String.format(Locale.US, smaText,
                                formatValue(dd.getArgOrDefault(0, defaultParam).floatValue(), "##0"),
                                formatValue(dds.getDatum(candle), priceFormat));
                        indicatorText.setText(smaText);
                        indicatorText
                                .setTextColor(ContextCompat.getColor(getActivity(),
                                        ChartColors.bollingerColors[1]));
                        mainLegend.addView(indicatorText);
                    }
                }
                break;
            }
            // NA adds no rows, leaving the legend empty.
            case NA:
                break;
            default:
                // Other overlays get one row per expression, named after the indicator type and
                // colored by position in maColors; for example, the second expression uses
                // maColors[1].
                for (int i = 0; i < exp.size(); i++) {
                    IndicatorExpression ee = exp.get(i);
                    dds = getDataSet(ee, ds);
                    if (dds == null) {
                        Util.logVerbose(logTag, "[updateMainChartData] Cannot find DataSet: " + ee);
                    } else {
                        final String format = mainChart.getIndicatorType().toString() + "(%1$s) %2$s";
                        indicatorText = (TextView) inflater.inflate(LayoutIds.textItem, mainLegend, false);
                        indicatorText.setText(String.format(Locale.US, format,
                                formatValue(ee.getArgOrDefault(0, defaultParam).floatValue(), "##0"),
                                formatValue(dds.getDatum(candle), priceFormat)));
                        indicatorText
                                .setTextColor(ContextCompat.getColor(getActivity(),
                                        ChartColors.maColors[i]));
                        mainLegend.addView(indicatorText);
                    }
                }
                break;
        }
    }

    private void updateMainChartLegendVertical(int candle, StockChartInfo ds) throws Exception {
        final Float defaultParam = 0f;
        // The grid is cleared and shown. Landscape may use two columns, and each case below sets
        // its own row and column counts.
        mainVerticalLegend.removeAllViews();
        mainVerticalLegend.setVisibility(View.VISIBLE);
        final boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        final ArrayList<IndicatorExpression> exp = mainChart.getItems();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        Util.logVerbose(logTag, "[updateMainChartDataVertical] exp: " + exp);
        String priceFormat;
        if (stockTypeChecker.hasEntry(stockCode)) {
            priceFormat = "#,##0";
        } else {
            priceFormat = "#,##0.00";
        }
        ObservableDataSet<?> ee;
        View cardView;
        LegendRowHolder holder;
        switch (mainChart.getIndicatorType()) {
            case SAR:
                // SAR uses a single cell, and each row is placed at (0, 0).
                mainVerticalLegend.setColumnCount(1);
                mainVerticalLegend.setRowCount(1);

                for (int i = 0; i < exp.size(); i++) {
                    IndicatorExpression ii = exp.get(i);
                    ee = getDataSet(ii, ds);
                    if (ee == null) {
                        Util.logVerbose(logTag, "[updateMainChartDataVertical] Cannot find DataSet: " + ii);
                        continue;
                    }
                    cardView = inflater.inflate(LayoutIds.gridItem, mainVerticalLegend, false);
                    holder = new LegendRowHolder(cardView);
                    holder.bind(String.format(Locale.US, "%1$s(%2$s, %3$s)",
                            ii.indicator,
                            formatValueWithUnit(ii.getArgOrDefault(0, defaultParam).floatValue(), "#0.00", false),
                            formatValueWithUnit(ii.getArgOrDefault(1, defaultParam).floatValue(), "#0.00", false)),
                            formatValue(ee.getDatum(candle), priceFormat),
                            ContextCompat.getColor(getActivity(), ChartColors.sarColors[AadcSettings.pendingLanguage]));
                    GridLayout.LayoutParams savedLayoutParams = (GridLayout.LayoutParams) cardView.getLayoutParams();
                    savedLayoutParams.rowSpec = GridLayout.spec(0);
                    savedLayoutParams.columnSpec = GridLayout.spec(0);
                    savedLayoutParams.width = getResources().getDimensionPixelSize(DimenIds.legendItemWidth);
                    mainVerticalLegend.addView(cardView);
                }
                break;
            case BOLLINGER: {
                // Landscape puts the BOLL and SMA cards side by side; portrait stacks them.
                mainVerticalLegend.setColumnCount(landscape ? 2 : 1);
                mainVerticalLegend.setRowCount(landscape ? 1 : 2);

                float period = 0;
                float deviation = 0;
                double maxVal = 0;
                double minVal = 0;
                for (IndicatorExpression dd : exp) {
                    if (dd.indicator.equalsIgnoreCase("BOLL")) {
                        period = dd.getArgOrDefault(0, defaultParam).floatValue();
                        deviation = dd.getArgOrDefault(1, defaultParam).floatValue();
                        ee = getDataSet(dd, ds);
                        if (ee == null) {
                            Util.logVerbose(logTag, "[updateMainChartDataVertical] Cannot find DataSet: " + dd);
                            continue;
                        }
                        if (deviation < 0) {
                            minVal = ee.getDatum(candle);
                        } else {
                            maxVal = ee.getDatum(candle);
                        }
                        deviation = Math.abs(deviation);
                    }
                }
                cardView = inflater.inflate(LayoutIds.gridItem, mainVerticalLegend, false);
                holder = new LegendRowHolder(cardView);
                holder.bind(String.format(Locale.US,
                                "BOLL(" + "%1$s, %2$s" + ")",
                                formatValueWithUnit(period, "##0", false),
                                formatValueWithUnit(deviation, "##0", false)),
                        String.format(Locale.US, "%1$s, %2$s",
                                formatValue(maxVal, priceFormat),
                                formatValue(minVal, priceFormat)),
                        ContextCompat.getColor(getActivity(), ChartColors.bollingerColors[0]));
                GridLayout.LayoutParams savedLayoutParams = (GridLayout.LayoutParams) cardView.getLayoutParams();
                savedLayoutParams.rowSpec = GridLayout.spec(0);
                savedLayoutParams.columnSpec = GridLayout.spec(0);
                savedLayoutParams.width = getResources().getDimensionPixelSize(DimenIds.legendItemWidth);
                mainVerticalLegend.addView(cardView);
                // Only the first non-BOLL expression with data gets a card, placed beside or below
                // the BOLL card, and the method then returns.
                for (int i = 0; i < exp.size(); i++) {
                    IndicatorExpression ii = exp.get(i);
                    ee = getDataSet(ii, ds);
                    if (ee == null) {
                        Util.logVerbose(logTag, "[updateMainChartDataVertical] Cannot find DataSet: " + ii);
                        continue;
                    }
                    if (!ii.indicator.equalsIgnoreCase("BOLL")) {
                        cardView = inflater.inflate(LayoutIds.gridItem, mainVerticalLegend, false);
                        holder = new LegendRowHolder(cardView);
                        holder.bind(String.format(Locale.US,
                                        "%1$s(%2$s)", "SMA",
                                        formatValue(ii.getArgOrDefault(0, defaultParam).floatValue(), "##0")),
                                formatValue(ee.getDatum(candle), priceFormat),
                                ContextCompat.getColor(getActivity(), ChartColors.bollingerColors[1]));
                        savedLayoutParams = (GridLayout.LayoutParams) cardView.getLayoutParams();
                        savedLayoutParams.rowSpec = GridLayout.spec(landscape ? 0 : 1);
                        savedLayoutParams.columnSpec = GridLayout.spec(landscape ? 1 : 0);
                        savedLayoutParams.width = getResources().getDimensionPixelSize(DimenIds.legendItemWidth);
                        if (landscape) {
                            savedLayoutParams.leftMargin = getResources().getDimensionPixelSize(DimenIds.legendColumnMargin);
                        }
                        mainVerticalLegend.addView(cardView);
                        return;
                    }
                }
                return;
            }
            case NA:
                mainVerticalLegend.setVisibility(View.GONE);
                return;
            default:
                mainVerticalLegend.setColumnCount(landscape ? 2 : 1);
                // Landscape rows are half the count, rounded by adding 0.5 and truncating: 5
                // expressions give 3 rows, and 4 give 2.
                mainVerticalLegend.setRowCount(
                        landscape ? (int) (exp.size() / 2.0 + 0.5) : exp.size());

                for (int i = 0; i < exp.size(); i++) {
                    IndicatorExpression ii = exp.get(i);
                    ee = getDataSet(ii, ds);
                    if (ee == null) {
                        Util.logVerbose(logTag, "[updateMainChartDataVertical] Cannot find DataSet: " + ii);
                        continue;
                    }

                    cardView = inflater.inflate(LayoutIds.gridItem, mainVerticalLegend, false);
                    holder = new LegendRowHolder(cardView);
                    // Values are unit-scaled unless the code has an entry in stockTypeChecker.
                    holder.bind(String.format(Locale.US, "%1$s(%2$s)",
                            ii.indicator,
                            formatValue(ii.getArgOrDefault(0, defaultParam).floatValue(), "##0")),
                            formatValueWithUnit(ee.getDatum(candle), priceFormat, !stockTypeChecker.hasEntry(stockCode)),
                            ContextCompat.getColor(getActivity(), ChartColors.maColors[i]));
                    GridLayout.LayoutParams savedLayoutParams = (GridLayout.LayoutParams) cardView.getLayoutParams();
                    // Landscape fills row by row: i = 3 goes to row 1, column 1, and odd columns
                    // get a left margin.
                    savedLayoutParams.rowSpec = GridLayout.spec(
                            landscape ? i / 2 : i);
                    savedLayoutParams.columnSpec = GridLayout.spec(
                            landscape ? i % 2 : 0);
                    mainVerticalLegend.addView(cardView);
                    if (landscape && i % 2 == 1) {
                        savedLayoutParams.leftMargin = getResources().getDimensionPixelSize(DimenIds.legendColumnMargin);
                    }
                }
                return;
        }
    }

    /**
     * Looks up the name and value views of one grid item once. bind sets both texts and colors
     * only the value.
     */
    private static class LegendRowHolder {
        View view;
        TextView nameText;
        TextView valueText;

        LegendRowHolder(View view) {
            this.view = view;
            nameText = (TextView) view.findViewById(ViewIds.legendName);
            valueText = (TextView) view.findViewById(ViewIds.legendValue);
        }

        void bind(String fieldName, String fieldValue, int textColor) {
            nameText.setText(fieldName);
            valueText.setText(fieldValue);
            valueText.setTextColor(textColor);
        }
    }

    /**
     * Horizontal legend for a sub-chart: index 1 and 2 pick the second and third, anything else
     * the first. Each case returns after adding its rows, and only the cases that set tag fall
     * through to the generic loop at the end.
     */
    private void updateSubChartLegend(int index, int candle, StockChartInfo ds) throws Exception {
        final Float defaultParam = 0f;
        if (subChartToggleButton.isSelected()) {
            updateSubChartLegendVertical(index, candle, ds);
            return;
        }
        FlowLayout legendLayout;
        IndicatorChart2 iv;
        switch (index) {
            case 1:
                iv = subChart2;
                legendLayout = subChart2Legend;
                break;
            case 2:
                iv = subChart3;
                legendLayout = subChart3Legend;
                break;
            default:
                iv = subChart1;
                legendLayout = subChart1Legend;
                break;
        }

        legendLayout.removeAllViews();

        ArrayList<IndicatorExpression> exp = iv.getLines();
        ObservableDataSet<?> dds;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        Util.logVerbose(logTag, "[updateSubChartData] index: " + index + " exp: "
                + exp);
        TextView indicatorText;
        String tag;
        switch (iv.getIndicatorType()) {
            case RSI:
                for (int i = 0; i < exp.size(); i++) {
                    IndicatorExpression ee = exp.get(i);
                    // All RSI lines use the first line color.
                    final String value = formatValue(getSubChartDataSet(iv, ee, ds).getDatum(candle), "#,##0.000");
                    indicatorText = (TextView) inflater.inflate(
                            LayoutIds.textItem, legendLayout, false);
                    indicatorText.setText(String.format(Locale.US,
                            "%1$s(%2$s) %3$s", ee.indicator,
                            formatValue(ee.getArgOrDefault(0, defaultParam).floatValue(), "##0.###"),
                            value));
                    indicatorText.setTextColor(ContextCompat.getColor(getActivity(),
                            ChartColors.lineColors[0]));
                    legendLayout.addView(indicatorText);
                }
                return;
            case MACD:
                for (int i = 0; i < exp.size(); i++) {
                    IndicatorExpression ee = exp.get(i);
                    dds = getSubChartDataSet(iv, ee, ds);
                    // MACD rows are ordered by insertion: an EMADiff row goes to the top, other
                    // non-MINUS rows to position 1, and MINUS rows to the end as Divergence. The
                    // MACD label prints argument 1 before argument 0.
                    if (ee.expression.startsWith("EMADiff")) {
                        indicatorText = (TextView) inflater.inflate(LayoutIds.textItem, legendLayout, false);
                        indicatorText.setText(String.format(Locale.US,
                                "%1$s(%2$s,%3$s) %4$s",
                                "MACD",
                                formatValue(ee.getArgOrDefault(1, defaultParam).floatValue(), "##0.###"),
                                formatValue(ee.getArgOrDefault(0, defaultParam).floatValue(), "##0.###"),
                                formatValue(dds.getDatum(candle), "#,##0.000")));
                        indicatorText.setTextColor(ContextCompat.getColor(getActivity(),
                                ChartColors.macdColors[i]));
                        legendLayout.addView(indicatorText, 0);
                    } else if (ee.expression.startsWith("MINUS")) {
                        indicatorText = (TextView) inflater.inflate(
                                LayoutIds.textItem, legendLayout, false);
                        indicatorText.setText(String.format(Locale.US,
                                "%1$s %2$s",
                                "Divergence",
                                formatValue(dds.getDatum(candle), "#,##0.000")));
                        indicatorText.setTextColor(ContextCompat.getColor(getActivity(),
                                ChartColors.macdColors[i]));
                        legendLayout.addView(indicatorText);
                    } else {
                        final String value = formatValue(dds.getDatum(candle), "#,##0.000");
                        indicatorText = (TextView) inflater.inflate(
                                LayoutIds.textItem, legendLayout, false);
                        indicatorText.setText(String.format(Locale.US,
                                "%1$s(%2$s) %3$s",
                                ee.indicator,
                                formatValue(ee.getArgOrDefault(0, defaultParam).floatValue(), "##0.###"),
                                value));
                        indicatorText.setTextColor(ContextCompat.getColor(getActivity(),
                                ChartColors.macdColors[i]));
                        legendLayout.addView(indicatorText, 1);
                    }
                }
                return;
            // or apply per element
            case MTM:
            case ROC:
            case PSY:
            case TRIX:
            case CMF:
                // These types fall through to the generic loop and are labelled with their own
                // names.
                tag = null;
                break;
            // two fixed lines
            case FAST_STC:
            case SLOW_STC: {
                String label;
                if (iv.getIndicatorType().equals(
                        SubIndicatorType.FAST_STC))
                    label = "Fast STC";
                else
                    label = "Slow STC";
                // The header takes the first two stored STC parameters; without stored parameters
                // nothing is drawn.
                final float[] fsParams = getSubChartParams(index);
                if (fsParams == null) {
                    Util.logVerbose(logTag, "[updateSubChartData] index: " + index + " Error: Cannot load Fast/Slow STC params");
                    return;
                }
                indicatorText = (TextView) inflater.inflate(LayoutIds.textItem, legendLayout, false);
                indicatorText.setText(String.format(Locale.US,
                        "%1$s(%2$s,%3$s)",
                        label,
                        formatValue(fsParams[0], "##0.###"),
                        formatValue(fsParams[1], "##0.###")));
                indicatorText.setTextColor(Color.parseColor(AadcSettings.pendingLanguage == 2 ? "#808080" : "#f8f8f8"));
                legendLayout.addView(indicatorText);
                // The first line is labelled %K and each later one %D; colors follow line
                // position.
                for (int i = 0; i < exp.size(); i++) {
                    dds = getSubChartDataSet(iv, exp.get(i), ds);
                    indicatorText = (TextView) inflater.inflate(LayoutIds.textItem, legendLayout, false);
                    indicatorText.setText(String.format(Locale.US,
                            "%1$s %2$s", (i == 0 ? "%K" : "%D"),
                            formatValue(dds.getDatum(candle), "#,##0.000")));
                    indicatorText.setTextColor(ContextCompat.getColor(getActivity(),
                            ChartColors.lineColors[i]));
                    legendLayout.addView(indicatorText);
                }
                return;
            }
            case WILLIAM_PCT_R:
                // This type uses the fixed label "W%R" in the generic loop.
                tag = "W%R";
                break;
            case DMI:
                for (int i = 0; i < exp.size(); i++) {
                    IndicatorExpression ee = exp.get(i);
                    final String value = formatValue(getSubChartDataSet(iv, ee, ds).getDatum(candle), "#,##0.000");
                    indicatorText = (TextView) inflater.inflate(LayoutIds.textItem, legendLayout, false);
                    indicatorText.setText(String.format(Locale.US,
                            "%1$s(%2$s) %3$s", ee.indicator,
                            formatValue(ee.getArgOrDefault(0, defaultParam).floatValue(), "##0.###"),
                            value));
                    indicatorText.setTextColor(ContextCompat.getColor(getActivity(),
                            ChartColors.lineColors[i]));
                    legendLayout.addView(indicatorText);
                }
                return;
            case VOLUME_PLUS:
            case TURNOVER_PLUS:
                // Average lines are labelled SMA, and the raw VOL() or TURN() line uses its
                // indicator name. Both multiply the value by 1000 before unit formatting, so 2500
                // prints as 2.500M.
                for (IndicatorExpression ee : exp) {
                    dds = getSubChartDataSet(iv, ee, ds);
                    if (!ee.expression.equalsIgnoreCase("VOL()")
                            && !ee.expression.equalsIgnoreCase("TURN()")) {
                        final double datum = dds.getDatum(candle);
                        indicatorText = (TextView) inflater.inflate(LayoutIds.textItem, legendLayout, false);
                        indicatorText.setText(String.format(Locale.US,
                                "%1$s(%2$s) %3$s", "SMA",
                                formatValue(ee.getArgOrDefault(0, defaultParam).floatValue(), "##0.###"),
                                formatValueWithUnit(datum * 1000.0, "#,##0.000", true)));
                        indicatorText.setTextColor(ContextCompat.getColor(getActivity(),
                                ChartColors.volumePlusColors(AadcSettings.pendingLanguage)[0]));
                        legendLayout.addView(indicatorText);
                    } else {
                        final double datum = dds.getDatum(candle);
                        indicatorText = (TextView) inflater.inflate(LayoutIds.textItem, legendLayout, false);
                        indicatorText.setText(String.format(Locale.US,
                                "%1$s %2$s", ee.indicator,
                                formatValueWithUnit(datum * 1000.0, "#,##0.000", true)));
                        indicatorText.setTextColor(
                                AadcSettings.pendingLanguage == 2 ? Color.BLACK : Color.WHITE);
                        legendLayout.addView(indicatorText);
                    }
                }
                return;
            case KDJ: {
                // KDJ labels come from stored parameters by line position, not from expression
                // arguments; without stored parameters nothing is drawn.
                float[] params = getSubChartParams(index);
                if (params == null) {
                    Util.logVerbose(logTag, "[updateSubChartData] index: " + index + " Error: Cannot load KDJ params");
                    return;
                }
                for (int i = 0; i < exp.size(); i++) {
                    final IndicatorExpression ee = exp.get(i);
                    final String value = formatValue(getSubChartDataSet(iv, ee, ds).getDatum(candle), "#,##0.000");
                    indicatorText = (TextView) inflater.inflate(
                            LayoutIds.textItem, legendLayout, false);
                    indicatorText.setText(String.format(Locale.US,
                            "%1$s(%2$s) %3$s", ee.indicator,
                            formatValue(params[i], "##0.###"),
                            value));
                    indicatorText.setTextColor(ContextCompat.getColor(getActivity(),
                            ChartColors.lineColors[i]));
                    legendLayout.addView(indicatorText);
                }
                return;
            }
            case BIAS: {
                // BIAS also labels lines from stored parameters by position, and returns without
                // rows when none are stored.
                float[] values = getSubChartParams(index);
                if (values == null) {
                    Util.logVerbose(logTag, "[updateSubChartData] index: " + index + " Error: Cannot load BIAS params");
                    return;
                }
                for (int i = 0; i < exp.size(); i++) {
                    IndicatorExpression ee = exp.get(i);
                    dds = getSubChartDataSet(iv, ee, ds);
                    indicatorText = (TextView) inflater.inflate(
                            LayoutIds.textItem, legendLayout, false);
                    indicatorText.setText(String.format(Locale.US,
                            "%1$s(%2$s) %3$s",
                            ee.indicator,
                            formatValue(values[i], "##0.###"),
                            formatValue(dds.getDatum(candle), "#,##0.000")));
                    indicatorText.setTextColor(ContextCompat.getColor(getActivity(),
                            ChartColors.lineColors[i]));
                    legendLayout.addView(indicatorText);
                }
                return;
            }
            case CHAIKIN:
                for (int i = 0; i < exp.size(); i++) {
                    IndicatorExpression ee = exp.get(i);
                    // CHAIKIN values are unit-scaled, so -12,000 prints as -12.000K.
                    final String value = formatValueWithUnit(getSubChartDataSet(iv, ee, ds).getDatum(candle), "#,##0.000", true);
                    indicatorText = (TextView) inflater.inflate(
                            LayoutIds.textItem, legendLayout, false);
                    indicatorText.setText(String.format(Locale.US,
                            "%1$s(%2$s,%3$s) %4$s", ee.indicator,
                            formatValue(ee.getArgOrDefault(0, defaultParam).floatValue(), "##0.###"),
                            formatValue(ee.getArgOrDefault(1, defaultParam).floatValue(), "##0.###"),
                            value));
                    indicatorText.setTextColor(ContextCompat.getColor(getActivity(),
                            ChartColors.lineColors[i]));
                    legendLayout.addView(indicatorText);
                }
                return;
            case ULT:
                // ULT rows show three arguments; a missing one prints as 0.
                for (int i = 0; i < exp.size(); i++) {
                    IndicatorExpression ee = exp.get(i);
                    final String value = formatValue(getSubChartDataSet(iv, ee, ds).getDatum(candle), "#,##0.000");
                    indicatorText = (TextView) inflater.inflate(
                            LayoutIds.textItem, legendLayout, false);
                    indicatorText.setText(String.format(Locale.US,
                            "%1$s(%2$s,%3$s,%4$s) %5$s", ee.indicator,
                            formatValue(ee.getArgOrDefault(0, defaultParam).floatValue(), "##0.###"),
                            formatValue(ee.getArgOrDefault(1, defaultParam).floatValue(), "##0.###"),
                            formatValue(ee.getArgOrDefault(2, defaultParam).floatValue(), "##0.###"),
                            value));
                    indicatorText.setTextColor(ContextCompat.getColor(getActivity(),
                            ChartColors.lineColors[i]));
                    legendLayout.addView(indicatorText);
                }
                return;
            case VOLUME:
            case TURNOVER:
                // These use the same SMA and raw split as the plus types, but every row takes the
                // volume color for the current pendingLanguage.
                for (IndicatorExpression ee : exp) {
                    dds = getSubChartDataSet(iv, ee, ds);
                    if (!ee.expression.equalsIgnoreCase("VOL()")
                            && !ee.expression.equalsIgnoreCase("TURN()")) {
                        final double datum = dds.getDatum(candle);
                        indicatorText = (TextView) inflater.inflate(LayoutIds.textItem, legendLayout, false);
                        indicatorText.setText(String.format(Locale.US,
                                "%1$s(%2$s) %3$s", "SMA",
                                formatValue(ee.getArgOrDefault(0, defaultParam).floatValue(), "##0.###"),
                                formatValueWithUnit(datum * 1000.0, "#,##0.000", true)));
                        indicatorText.setTextColor(ContextCompat.getColor(getActivity(),
                                ChartColors.volumeColors[AadcSettings.pendingLanguage]));
                        legendLayout.addView(indicatorText);
                    } else {
                        final double datum = dds.getDatum(candle);
                        indicatorText = (TextView) inflater.inflate(LayoutIds.textItem, legendLayout, false);
                        indicatorText.setText(String.format(Locale.US,
                                "%1$s %2$s", ee.indicator,
                                formatValueWithUnit(datum * 1000.0, "#,##0.000", true)));
                        indicatorText.setTextColor(ContextCompat.getColor(getActivity(),
                                ChartColors.volumeColors[AadcSettings.pendingLanguage]));
                        legendLayout.addView(indicatorText);
                    }
                }
                return;
            case PVT:
                // PVT values are unit-scaled without the 1000 multiplier used by the volume cases.
                for (IndicatorExpression ee : exp) {
                    final double datum = getSubChartDataSet(iv, ee, ds).getDatum(candle);
                    indicatorText = (TextView) inflater.inflate(LayoutIds.textItem, legendLayout, false);
                    indicatorText.setText(String.format(Locale.US,
                            "%1$s %2$s", ee.indicator,
                            formatValueWithUnit(datum, "#,##0.000", true)));
                    indicatorText.setTextColor(ContextCompat.getColor(getActivity(),
                            ChartColors.lineColors[0]));
                    legendLayout.addView(indicatorText);
                }
                return;
            case OBV:
                for (int i = 0; i < exp.size(); i++) {
                    final IndicatorExpression ee = exp.get(i);
                    // OBV rows show only the indicator name and the unit-scaled value.
                    final String value = formatValueWithUnit(getSubChartDataSet(iv, ee, ds).getDatum(candle), "#,##0.000", true);
                    indicatorText = (TextView) inflater.inflate(
                            LayoutIds.textItem, legendLayout, false);
                    indicatorText.setText(String.format(Locale.US,
                            "%1$s %2$s", ee.indicator,
                            value));
                    indicatorText.setTextColor(ContextCompat.getColor(getActivity(),
                            ChartColors.lineColors[i]));
                    legendLayout.addView(indicatorText);
                }
                return;
            // Any other type draws nothing.
            default:
                return;
        }
        // The generic loop for types that set tag: one row per line with its first argument and
        // its value, colored by line position.
        for (int i = 0; i < exp.size(); i++) {
            IndicatorExpression ee = exp.get(i);
            final String value = formatValue(getSubChartDataSet(iv, ee, ds).getDatum(candle), "#,##0.000");
            indicatorText = (TextView) inflater.inflate(LayoutIds.textItem, legendLayout, false);
            indicatorText.setText(String.format(Locale.US,
                    "%1$s(%2$s) %3$s", tag == null ? ee.indicator : tag,
                    formatValueWithUnit(ee.getArgOrDefault(0, defaultParam).floatValue(), "##0.###", true),
                    value));
            indicatorText.setTextColor(ContextCompat.getColor(getActivity(),
                    ChartColors.lineColors[i]));
            legendLayout.addView(indicatorText);
        }
    }

    /**
     * Grid form of updateSubChartLegend: the same chart selection and mostly the same labels, laid
     * out in one column with a row per line. Here OBV goes through the generic loop.
     */
    private void updateSubChartLegendVertical(int index, int candle, StockChartInfo ds) {
        final Float defaultParam = 0f;
        IndicatorChart2 iv;
        GridLayout gridLayout;
        switch (index) {
            case 1:
                iv = subChart2;
                gridLayout = subChart2VerticalLegend;
                break;
            case 2:
                iv = subChart3;
                gridLayout = subChart3VerticalLegend;
                break;
            default:
                iv = subChart1;
                gridLayout = subChart1VerticalLegend;
                break;
        }
        gridLayout.removeAllViews();
        gridLayout.setVisibility(View.VISIBLE);

        ArrayList<IndicatorExpression> exp = iv.getLines();
        ObservableDataSet<?> dds;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        Util.logVerbose(logTag, "[updateSubChartDataVertical] index: " + index + " exp: "
                + exp);
        View cardView;
        LegendRowHolder holder;
        String tag;
        switch (iv.getIndicatorType()) {
            case RSI:
                gridLayout.setRowCount(exp.size());
                gridLayout.setColumnCount(1);

                for (int i = 0; i < exp.size(); i++) {
                    IndicatorExpression ee = exp.get(i);
                    dds = getSubChartDataSet(iv, ee, ds);
                    cardView = inflater.inflate(LayoutIds.gridItem, gridLayout, false);
                    holder = new LegendRowHolder(cardView);
                    holder.bind(String.format(Locale.US,
                                    "%1$s(%2$s)", ee.indicator,
                                    formatValue(ee.getArgOrDefault(0, defaultParam).floatValue(), "##0.###")),
                            formatValue(dds.getDatum(candle), "#,##0.000"),
                            ContextCompat.getColor(getActivity(),
                                    ChartColors.lineColors[0]));
                    gridLayout.addView(cardView);
                }
                return;
            case MACD:
                gridLayout.setRowCount(exp.size());
                gridLayout.setColumnCount(1);

                for (int i = 0; i < exp.size(); i++) {
                    IndicatorExpression ee = exp.get(i);
                    dds = getSubChartDataSet(iv, ee, ds);
                    // The same insertion order as the horizontal MACD legend: EMADiff at the top,
                    // MINUS at the end, other lines at row 1.
                    if (ee.expression.startsWith("EMADiff")) {
                        cardView = inflater.inflate(
                                LayoutIds.gridItem, gridLayout,
                                false);
                        holder = new LegendRowHolder(cardView);
                        holder.bind(String.format(Locale.US,
                                        "%1$s(%2$s, %3$s)",
                                        "MACD",
                                        formatValue(ee.getArgOrDefault(1, defaultParam).floatValue(), "##0.###"),
                                        formatValue(ee.getArgOrDefault(0, defaultParam).floatValue(), "##0.###")),
                                formatValue(dds.getDatum(candle), "#,##0.000"),
                                ContextCompat.getColor(getActivity(),
                                        ChartColors.macdColors[i]));
                        gridLayout.addView(cardView, 0);
                    } else if (ee.expression.startsWith("MINUS")) {
                        cardView = inflater.inflate(
                                LayoutIds.gridItem, gridLayout,
                                false);
                        holder = new LegendRowHolder(cardView);
                        holder.bind("Divergence", formatValue(dds.getDatum(candle), "#,##0.000"),
                                ContextCompat.getColor(getActivity(),
                                        ChartColors.macdColors[i]));
                        gridLayout.addView(cardView);
                    } else {
                        cardView = inflater.inflate(
                                LayoutIds.gridItem, gridLayout,
                                false);
                        holder = new LegendRowHolder(cardView);
                        holder.bind(String.format(Locale.US,
                                        "%1$s(%2$s)", ee.indicator,
                                        formatValue(ee.getArgOrDefault(0, defaultParam).floatValue(), "##0.###")),
                                formatValue(dds.getDatum(candle), "#,##0.000"),
                                ContextCompat.getColor(getActivity(),
                                        ChartColors.macdColors[i]));
                        gridLayout.addView(cardView, 1);
                    }
                }
                return;
            case MTM:
            case ROC:
            case PSY:
            case TRIX:
            case CMF:
            case OBV:
                // These types, OBV included, fall through to the generic loop with their own
                // names.
                tag = null;
                break;
            // two fixed lines
            case FAST_STC:
            case SLOW_STC: {
                gridLayout.setRowCount(exp.size() + 1);
                gridLayout.setColumnCount(1);

                String label;
                if (iv.getIndicatorType().equals(
                        SubIndicatorType.FAST_STC))
                    label = "Fast STC";
                else
                    label = "Slow STC";
                // One extra row is reserved for the STC header card; without stored parameters the
                // grid stays empty.
                final float[] fsParams = getSubChartParams(index);
                if (fsParams == null) {
                    Util.logVerbose(logTag, "[updateSubChartDataVertical] index: " + index + " Error: Cannot load Fast/Slow STC params");
                    return;
                }

                cardView = inflater.inflate(LayoutIds.gridItem, gridLayout, false);
                holder = new LegendRowHolder(cardView);
                // The header card has an empty value and color 0.
                holder.bind(String.format(Locale.US,
                        "%1$s(%2$s,%3$s)", label, formatValue(fsParams[0], "##0.###"),
                        formatValue(fsParams[1], "##0.###")), "", 0);
                gridLayout.addView(cardView);
                for (int i = 0; i < exp.size(); i++) {
                    IndicatorExpression ee = exp.get(i);
                    dds = getSubChartDataSet(iv, ee, ds);
                    cardView = inflater.inflate(
                            LayoutIds.gridItem, gridLayout, false);
                    holder = new LegendRowHolder(cardView);
                    holder.bind((i == 0 ? "%K" : "%D"), formatValue(dds.getDatum(candle), "#,##0.000"),
                            ContextCompat.getColor(getActivity(), ChartColors.lineColors[i]));
                    gridLayout.addView(cardView);
                }
                return;
            }
            case WILLIAM_PCT_R:
                tag = "W%R";
                break;
            case DMI:
                gridLayout.setRowCount(exp.size());
                gridLayout.setColumnCount(1);

                for (int i = 0; i < exp.size(); i++) {
                    IndicatorExpression ee = exp.get(i);
                    dds = getSubChartDataSet(iv, ee, ds);
                    cardView = inflater.inflate(LayoutIds.gridItem, gridLayout, false);
                    holder = new LegendRowHolder(cardView);
                    holder.bind(String.format(Locale.US,
                                    "%1$s(%2$s)", ee.indicator,
                                    formatValue(ee.getArgOrDefault(0, defaultParam).floatValue(), "##0.###")),
                            formatValue(dds.getDatum(candle), "#,##0.000"),
                            ContextCompat.getColor(getActivity(), ChartColors.lineColors[i]));
                    gridLayout.addView(cardView);
                }
                return;
            case VOLUME_PLUS:
            case TURNOVER_PLUS:
            case VOLUME:
            case TURNOVER:
                gridLayout.setRowCount(exp.size());
                gridLayout.setColumnCount(1);

                for (IndicatorExpression ee : exp) {
                    dds = getSubChartDataSet(iv, ee, ds);
                    // Average lines are labelled SMA. Both kinds multiply the value by 1000 and
                    // unit-format it with the volume color.
                    if (!ee.expression.equalsIgnoreCase("VOL()")
                            && !ee.expression.equalsIgnoreCase("TURN()")) {
                        final double datum = dds.getDatum(candle);
                        cardView = inflater.inflate(
                                LayoutIds.gridItem, gridLayout,
                                false);
                        holder = new LegendRowHolder(cardView);
                        holder.bind(String.format(Locale.US,
                                        "%1$s(%2$s)", "SMA",
                                        formatValue(ee.getArgOrDefault(0, defaultParam).floatValue(), "##0.###")),
                                formatValueWithUnit(datum * 1000.0, "#,##0.000", true),
                                ContextCompat.getColor(getActivity(),
                                        ChartColors.volumeColors[AadcSettings.pendingLanguage]));
                        gridLayout.addView(cardView);
                    } else {
                        cardView = inflater.inflate(
                                LayoutIds.gridItem, gridLayout,
                                false);
                        holder = new LegendRowHolder(cardView);
                        holder.bind(ee.indicator, formatValueWithUnit(dds.getDatum(candle) * 1000.0, "#,##0.000", true),
                                ContextCompat.getColor(getActivity(),
                                        ChartColors.volumeColors[AadcSettings.pendingLanguage]));
                        gridLayout.addView(cardView);
                    }
                }
                return;
            case KDJ: {
                gridLayout.setRowCount(exp.size());
                gridLayout.setColumnCount(1);

                // Labels come from stored parameters by line position, as in the horizontal KDJ
                // legend.
                float[] params = getSubChartParams(index);
                if (params == null) {
                    Util.logVerbose(logTag, "[updateSubChartDataVertical] index: " + index + " Error: Cannot load KDJ params");
                    return;
                }
                for (int i = 0; i < exp.size(); i++) {
                    final IndicatorExpression ee = exp.get(i);
                    dds = getSubChartDataSet(iv, ee, ds);
                    cardView = inflater.inflate(
                            LayoutIds.gridItem, gridLayout, false);
                    holder = new LegendRowHolder(cardView);
                    holder.bind(String.format(Locale.US,
                            "%1$s(%2$s)", ee.indicator,
                            formatValue(params[i], "##0.###")), formatValue(dds.getDatum(candle), "#,##0.000"),
                            ContextCompat.getColor(getActivity(), ChartColors.lineColors[i]));
                    gridLayout.addView(cardView);
                }
                return;
            }
            case BIAS: {
                // BIAS always reserves three rows, whatever the number of lines.
                gridLayout.setRowCount(3);
                gridLayout.setColumnCount(1);

                float[] values = getSubChartParams(index);
                if (values == null) {
                    Util.logVerbose(logTag, "[updateSubChartDataVertical] index: " + index + " Error: Cannot load BIAS params");
                    return;
                }
                for (int i = 0; i < exp.size(); i++) {
                    IndicatorExpression ee = exp.get(i);
                    dds = getSubChartDataSet(iv, ee, ds);
                    cardView = inflater.inflate(
                            LayoutIds.gridItem, gridLayout, false);
                    holder = new LegendRowHolder(cardView);
                    holder.bind(String.format(Locale.US,
                                    "%1$s(%2$s)",
                                    ee.indicator,
                                    formatValue(values[i], "##0.###")),
                            formatValue(dds.getDatum(candle), "#,##0.000"),
                            ContextCompat.getColor(getActivity(), ChartColors.lineColors[i]));
                    gridLayout.addView(cardView);
                }
                return;
            }
            case CHAIKIN:
                gridLayout.setRowCount(exp.size());
                gridLayout.setColumnCount(1);

                for (int i = 0; i < exp.size(); i++) {
                    IndicatorExpression ee = exp.get(i);
                    dds = getSubChartDataSet(iv, ee, ds);
                    cardView = inflater.inflate(LayoutIds.gridItem, gridLayout,
                            false);
                    holder = new LegendRowHolder(cardView);
                    // This label prints argument 1 before argument 0.
                    holder.bind(String.format(Locale.US,
                                    "%1$s(%2$s,%3$s)",
                                    ee.indicator,
                                    formatValue(ee.getArgOrDefault(1, defaultParam).floatValue(), "##0.###"),
                                    formatValue(ee.getArgOrDefault(0, defaultParam).floatValue(), "##0.###")),
                            formatValueWithUnit(dds.getDatum(candle), "#,##0.000", true),
                            ContextCompat.getColor(getActivity(),
                                    ChartColors.lineColors[i]));
                    gridLayout.addView(cardView);
                }
                return;
            case ULT:
                gridLayout.setRowCount(exp.size());
                gridLayout.setColumnCount(1);

                for (int i = 0; i < exp.size(); i++) {
                    IndicatorExpression ee = exp.get(i);
                    dds = getSubChartDataSet(iv, ee, ds);
                    final String name = String.format(Locale.US,
                            "%1$s(%2$s,%3$s,%4$s)", ee.indicator,
                            formatValue(ee.getArgOrDefault(0, defaultParam).floatValue(), "##0.###"),
                            formatValue(ee.getArgOrDefault(1, defaultParam).floatValue(), "##0.###"),
                            formatValue(ee.getArgOrDefault(2, defaultParam).floatValue(), "##0.###"));
                    cardView = inflater.inflate(LayoutIds.gridItem, gridLayout,
                            false);
                    holder = new LegendRowHolder(cardView);
                    holder.bind(name, formatValue(dds.getDatum(candle), "#,##0.000"),
                            ContextCompat.getColor(getActivity(),
                                    ChartColors.lineColors[i]));
                    gridLayout.addView(cardView);
                }
                return;
            case PVT:
                gridLayout.setRowCount(exp.size());
                gridLayout.setColumnCount(1);

                for (IndicatorExpression ee : exp) {
                    dds = getSubChartDataSet(iv, ee, ds);
                    cardView = inflater.inflate(LayoutIds.gridItem, gridLayout,
                            false);
                    holder = new LegendRowHolder(cardView);
                    holder.bind(ee.indicator, formatValueWithUnit(dds.getDatum(candle), "#,##0.000", true),
                            ContextCompat.getColor(getActivity(),
                                    ChartColors.lineColors[0]));
                    gridLayout.addView(cardView);
                }
                return;
            default:
                return;
        }
        // Generic grid rows: the tag or the indicator name with the first argument, and the
        // unit-scaled value colored by line position.
        gridLayout.setRowCount(exp.size());
        gridLayout.setColumnCount(1);

        for (int i = 0; i < exp.size(); i++) {
            IndicatorExpression ee = exp.get(i);
            dds = getSubChartDataSet(iv, ee, ds);
            cardView = inflater.inflate(
                    LayoutIds.gridItem, gridLayout,
                    false);
            holder = new LegendRowHolder(cardView);
            holder.bind(String.format(Locale.US,
                            "%1$s(%2$s)", tag != null ? tag : ee.indicator,
                            formatValue(ee.getArgOrDefault(0, defaultParam).floatValue(), "##0.###")),
                    formatValueWithUnit(dds.getDatum(candle), "#,##0.000", true),
                    ContextCompat.getColor(getActivity(),
                            ChartColors.lineColors[i]));
            gridLayout.addView(cardView);
        }
    }
}
