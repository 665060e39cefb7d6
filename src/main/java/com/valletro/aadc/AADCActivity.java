package com.valletro.aadc;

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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.gridlayout.widget.GridLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valletro.achartengine.ChartColors;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.idata2.StockChartInfo;
import com.github.nitrico.stickyscrollview.StickyScrollView;
import com.nex3z.flowlayout.FlowLayout;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.aadc.AadcConfigLoader;
import app.aadc.AadcSettings;
import app.aadc.ArrayIds;
import app.aadc.ChartStyleTable;
import app.aadc.DimenIds;
import app.aadc.LayoutIds;
import app.aadc.ResourceIdsMain;
import aadc.StringIds;
import app.chart.combined.CombinedChart;
import app.chart.combined.IndicatorChart;
import app.chart.combined.IndicatorChart2;
import androidx.core.content.ContextCompat;
import app.params.Criteria;
import dialog.StockSearchDialog;
import androidx.core.graphics.drawable.DrawableCompat;
import app.gesture.GestureListener;
import app.gesture.ScaleDetector;
import app.gesture.SenseyHelper;
import app.indicator.IndicatorExpression;
import app.chart.listener.InteractionListener;
import app.chart.listener.AxisChangeListener;
import app.chart2.ChartDataLoader;
import okhttp3.Callback;
import app.chart.settings.OverlayParams;
import app.chart.settings.ParamValue;
import app.chart.settings.SeriesValue;
import app.chart.ui.ApiClient;
import app.chart.ui.ChartSettings;
import app.chart.ui.ItemListPopup;
import app.chart.ui.ScreenUtils;
import app.chart.ui.Util;
import app.channel.cache.ChannelCache;
import view.AbstractManagedView;

/**
 * The AADC Activity.
 */
public class AADCActivity extends AADCBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
    ChartDataLoader.ChartListener, View.OnTouchListener, AxisChangeListener {

  /** The Constant logTag. */
  static final String logTag = "AADCActivity";

  /**
   * Holds the name and value text views of one inflated grid item so the vertical label layouts
   * can fill a row with a single bind call; a new holder is made for each inflated item and is not
   * kept afterwards.
   */
  private static class LabelHolder {

    View itemView;

    TextView nameText;

    TextView valueText;

    /**
     * Looks up both child text views once by resource id; the inflated grid item layout must
     * contain both, or bind fails on a null view.
     */
    LabelHolder(View view) {
      this.itemView = view;
      this.nameText = (TextView) view.findViewById(ResourceIdsMain.itemName);
      this.valueText = (TextView) view.findViewById(ResourceIdsMain.itemValue);
    }

    /**
     * Sets both texts but colours only the value, so the name keeps the layout's own colour; the
     * STC header row passes an empty value with colour 0, which is fully transparent.
     */
    void bind(String name, String value, int color) {
      this.nameText.setText(name);
      this.valueText.setText(value);
      this.valueText.setTextColor(color);
    }

  }

  // Controls
  private View loadingView;

  /**
   * Pull-to-refresh wrapper: its listener reloads the current stock, it is disabled when the
   * launch type is non-zero, and the load callbacks stop its spinner.
   */
  private SwipeRefreshLayout refreshLayout;

  /** The scroll view. */
  private StickyScrollView scrollView;

  /** The main chart container. */
  private View mainChartContainer;

  /** The sub chart container1. */
  private View subChartContainer1;

  /** The sub chart container2. */
  private View subChartContainer2;

  /** The sub chart container3. */
  private View subChartContainer3;

  /**
   * Header area; clicking it finishes the activity in the same way as the back button.
   */
  private View headerView;

  /** The chart container. */
  private LinearLayout chartContainer;

  /** The stock name text. */
  TextView stockNameText;

  /** The stock code text. */
  TextView stockCodeText;

  /** The chart type button. */
  private ImageButton chartTypeButton;

  /** The data type button. */
  private Button dataTypeButton;

  /** The market button. */
  private Button marketButton;

  /** The vertical toggle button. */
  private ImageButton verticalToggleButton;

  /** The pointer toggle button. */
  private ImageButton pointerToggleButton;

  /** The sticky toggle button. */
  private ImageButton stickyToggleButton;

  /** The setting button. */
  private ImageButton settingButton;

  /** The share button. */
  private ImageButton shareButton;

  /** The period button. */
  private Button periodButton;

  /** The chart setting button. */
  private ImageButton chartSettingButton;

  /** The date text. */
  private TextView dateText;

  /** The open text. */
  private TextView openText;

  /** The high text. */
  private TextView highText;

  /** The low text. */
  private TextView lowText;

  /** The close text. */
  private TextView closeText;

  /** The x axis start label. */
  private TextView xAxisMinText;

  /** The x axis end label. */
  private TextView xAxisMaxText;

  /** The pointer image. */
  private ImageView pointerImage;

  /** The info bar. */
  private RelativeLayout infoBar;

  /** The sticky top view. */
  private View stickyTopView;

  private View headerLayout;

  /** The main indicator flow. */
  private FlowLayout mainIndicatorFlow;

  /**
   * Grid of main chart indicator labels used instead of mainIndicatorFlow while the vertical
   * toggle is selected; updatePointLine moves it to the left or right edge away from the pointer.
   */
  private GridLayout mainIndicatorGrid;

  /** The latest button. */
  private ImageButton latestButton;

  /** The sub flow0. */
  private FlowLayout subFlow0;

  /** The sub flow1. */
  private FlowLayout subFlow1;

  /** The sub flow2. */
  private FlowLayout subFlow2;

  /**
   * Grid counterpart of subFlow0 for the first sub chart in vertical label mode; subGrid1 and
   * subGrid2 serve the second and third sub charts the same way.
   */
  private GridLayout subGrid0;

  private GridLayout subGrid1;

  private GridLayout subGrid2;

  /** The sub indicator button0. */
  private Button subIndicatorButton0;

  /** The sub indicator button1. */
  private Button subIndicatorButton1;

  /** The sub indicator button2. */
  private Button subIndicatorButton2;

  /** The sub type button1. */
  private ImageButton subTypeButton1;

  /** The sub type button2. */
  private ImageButton subTypeButton2;

  /** The sub type button3. */
  private ImageButton subTypeButton3;

  /**
   * Floating button that scrolls to the bottom; the sticky scroll listener hides it once the end
   * of the content is within 40 pixels of the visible bottom.
   */
  private View scrollBottomView;

  /**
   * Price chart; its lastIndex and visibleCount define the window that the sub charts, the pointer
   * ratio and the latest button work from, and its x label map is copied to every sub chart.
   */
  CombinedChart mainChart;

  /**
   * First of three indicator sub charts, settings slot 0; its view lives in subChartHolder0 and
   * its hit tests use subChartContainer1, since the container fields count from 1 while slots
   * count from 0.
   */
  private IndicatorChart2 subChart0;

  private IndicatorChart2 subChart1;

  private IndicatorChart2 subChart2;

  /**
   * Loader that fetches chart data and calls back through ChartDataLoader.ChartListener; created
   * once in onCreate, activated in onStart, deactivated in onStop, destroyed and set to null in
   * onDestroy, and onChartDataReady checks for that null.
   */
  ChartDataLoader chartDataSource;

  // Model
  private List<String> mainIndicatorNames = new ArrayList<>();

  /**
   * Position of slot 0's indicator type in AadcConfigLoader's indicatorTypes, set by
   * updateSubChartButtonText; it picks the highlighted popup item and the parameter name passed to
   * the settings screen.
   */
  private int subIndicatorIndex0;

  private int subIndicatorIndex1;

  private int subIndicatorIndex2;

  /**
   * Chart state captured in onStop; non-null means the activity has stopped at least once since
   * onCreate, which makes onRestart restore it and onResume reload the stock.
   */
  private Bundle savedState;

  /** The launch type. */
  private int launchType = 0;

  /**
   * Position of the current interval in AadcConfigLoader's intervals, used for the interval button
   * label and the popup highlight.
   */
  private int dataTypeIndex;

  /**
   * Position of the current overlay in maTypes; it also indexes maTypeLabels for the period button
   * and maPeriodNames for the settings screen.
   */
  private int periodIndex;

  /**
   * Position of the current chart style in chartStyleNames, which also indexes chartStyleResIds
   * for the style button icon.
   */
  private int mainIndicatorIndex;

  /**
   * Intent extras handed unchanged to the ChartDataLoader constructor, together with the two
   * holiday arrays below.
   */
  private String cnDataTypeExtra;

  private String hkDataTypeExtra;

  private String[] cnHolidays;

  private String[] hkHolidays;

  /**
   * One popup shared by every list button; onItemClick tells the lists apart through
   * popupSourceId.
   */
  private ItemListPopup listPopup;

  /**
   * Id of the button that opened listPopup last; each button sets it before showing the popup,
   * because onItemClick dispatches on it.
   */
  private int popupSourceId;

  /**
   * Items of the open popup; cleared and refilled for each button, and created together with
   * listPopup the first time onCreate runs.
   */
  private List<SeriesValue> popupItems;

  /**
   * Full stock code being shown, such as "00700.HK"; chart data is looked up with it and it is
   * saved as the last symbol after each successful full load.
   */
  String stockCode;

  /**
   * Index of the stock in the preset market list, or -1 for a searched or unlisted code; a
   * negative value makes loadChartData request stock info first, and the value also picks decimal
   * places and letter suffixes in labels.
   */
  private int stockListIndex = -1;

  /** The handler. */
  private Handler handler = new Handler();

  /**
   * Target y for the smooth scroll done by scrollRunnable.
   */
  private int scrollTargetY;

  /** The scrolling. */
  private boolean scrolling = false;

  /** The long pressed. */
  private boolean longPressed = false;

  /** The scaling. */
  private boolean scaling = false;

  /** The scale factor. */
  private float scaleFactor = 1.0F;

  /** The goes out. */
  private boolean zoomingOut = false;

  /**
   * Pointer index saved by saveChartState; -1 means nothing to restore, and onChartDataReady
   * restores range and pointer only when it is 0 or more, then sets it back to -1.
   */
  private int savedPosition = -1;

  /**
   * Saved left edge of the x window (savedMax below holds the right edge); both are -1 when unset
   * and are shifted by the change in data length before use.
   */
  private double savedMin = -1.0;

  private double savedMax = -1.0;

  /**
   * Data length when the state was saved, used to shift the saved window and pointer by the number
   * of points added since.
   */
  private int savedTotal = -1;

  /** The point ratio. */
  private double pointRatio = Double.NaN;

  /**
   * Screen rectangle reused for every hit test, refilled by updateTouchRect before each
   * containment check.
   */
  private Rect touchRect = new Rect();

  /**
   * Owned copy of the latest touch made with MotionEvent.obtain, so the long-press callback can
   * replay it; recycled before each replacement and on ACTION_UP, then set to null.
   */
  private MotionEvent lastTouchEvent = null;

  /**
   * Height in pixels given to each sub chart container, computed in onCreate's posted sizing pass.
   */
  private int subChartHeight;

  /**
   * Created on the first tap on the stock code and reused afterwards.
   */
  private StockSearchDialog stockSearchDialog;

  /**
   * Callback for the stock info request sent by loadChartData, built with a reference to this
   * activity.
   */
  private Callback stockInfoCallback = new StockInfoCallback(this);

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent e) {
    // Every touch goes to SenseyHelper before normal dispatch, so the gesture and scale
    // listeners also see touches that child views consume.
    SenseyHelper.getInstance().dispatchTouchEvent(e);
    return super.dispatchTouchEvent(e);
  }

  /**
   * Reads the saved data type name, finds its position in the configured intervals, and pushes the
   * period to every chart and to the loader's interval settings; valueOf throws if the saved name
   * is not a Period constant.
   */
  private void applyDataPeriodSetting() {
    CombinedChart.Period type = CombinedChart.Period.valueOf(ChartSettings.getSettings().dataType);
    Util.logInfo(logTag, "[setDataPeriodFromSetting] data type: " + type);
    this.dataTypeIndex = AadcConfigLoader.indexOf(AadcConfigLoader.getInstance().intervals, type);
    applyDataType(type);
    ScreenUtils.applyIntervalSettings(type, this.chartDataSource);
  }

  /**
   * Apply data type.
   *
   * @param type the type
   */
  private void applyDataType(CombinedChart.Period type) {
    // The main chart is set without a null check while the sub charts are checked, so this must
    // run after mainChart exists.
    this.mainChart.setPeriod(type);
    if (this.subChart0 != null) {
      this.subChart0.setTimeSpan(type);
    }
    if (this.subChart1 != null) {
      this.subChart1.setTimeSpan(type);
    }
    if (this.subChart2 != null) {
      this.subChart2.setTimeSpan(type);
    }
  }

  /**
   * Apply chart settings.
   */
  private void applyChartSettings() {
    // Pushes each chart's current parameter block from ChartSettings; sub chart index 0 to 2
    // matches its settings slot.
    if (this.mainChart != null) {
      this.mainChart.setSettings(getMainChartSetting());
    }

    if (this.subChart0 != null) {
      this.subChart0.setSettings(getSubChartSetting(0));
    }

    if (this.subChart1 != null) {
      this.subChart1.setSettings(getSubChartSetting(1));
    }

    if (this.subChart2 != null) {
      this.subChart2.setSettings(getSubChartSetting(2));
    }
  }

  /**
   * Apply loading state.
   *
   * @param loading the new loading state
   */
  final void setLoadingVisible(boolean loading) {
    // The screen stays locked to portrait while the loading view shows; the fail and timeout
    // callbacks and a finished full load call this with false, which unlocks the orientation
    // again.
    this.loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    if (loading) {
      ScreenUtils.lockPortrait(this);
    } else {
      ScreenUtils.unlockOrientation(this);
    }
  }

  /**
   * Updates the text of a sub chart indicator button.
   *
   * @param item the sub chart index
   */
  private void updateSubChartButtonText(int item) {
    // Reads the saved indicator name for the slot, stores its position in indicatorTypes into the
    // matching subIndicatorIndex field and shows the label at that position; slot 0 and any value
    // other than 1 or 2 take the default branch and write subIndicatorIndex0.
    final Button[] buttonArray = { this.subIndicatorButton0, this.subIndicatorButton1, this.subIndicatorButton2 };
    final IndicatorChart.SubIndicatorType[] typeValues = AadcConfigLoader.getInstance().indicatorTypes;
    final String[] itemValues = AadcConfigLoader.getInstance().indicatorLabels;

    IndicatorChart.SubIndicatorType type = IndicatorChart.SubIndicatorType.valueOf(ChartSettings.getIndicatorName(item));
    switch (item) {
    case 1:
      this.subIndicatorIndex1 = AadcConfigLoader.indexOf(typeValues, type);
      buttonArray[item].setText(itemValues[this.subIndicatorIndex1]);
      break;
    case 2:
      this.subIndicatorIndex2 = AadcConfigLoader.indexOf(typeValues, type);
      buttonArray[item].setText(itemValues[this.subIndicatorIndex2]);
      break;
    default:
      this.subIndicatorIndex0 = AadcConfigLoader.indexOf(typeValues, type);
      buttonArray[item].setText(itemValues[this.subIndicatorIndex0]);
      break;
    }
  }

  /**
   * Sets the visible range of a chart.
   *
   * @param chart the chart
   * @param scale the scale
   * @param max the max
   * @param min the min
   * @param xAxis true to set the x axis, false for the y axis
   */
  private void setChartRange(IndicatorChart chart, int scale, double max, double min, boolean xAxis) {
    // With xAxis true, max and min are the right and left edges in data index units and the chart
    // is redrawn for that window; with xAxis false they become zoom and offset for the given scale
    // instead.
    Util.logDebug(logTag, "[setChartRange] min: " + min + "  max: " + max + "   range: " + (max - min));
    if (chart != null) {
      if (xAxis) {
        chart.setAxisValue(max, scale);
        chart.setAxisSpacing(min, scale);
        // The CombinedChart also takes the window on scale 1, reloads its range and rebuilds its
        // axis labels; a sub chart recalculates its range asynchronously and borrows the main
        // chart's x label map so both axes read the same dates.
        if (chart instanceof CombinedChart) {
          chart.setAxisValue(max, 1);
          chart.setAxisSpacing(min, 1);
          CombinedChart combinedChart = (CombinedChart) chart;
          combinedChart.loadRange((int) max, (int) min);
          combinedChart.refreshLabels(this, combinedChart.getChartConfig());
        } else if (chart instanceof IndicatorChart2) {
          IndicatorChart2 indicatorChart = (IndicatorChart2) chart;
          indicatorChart.calculateRangeAsync((int) max, (int) min);
          indicatorChart.updateXLabels(this.mainChart.getXLabelMap());
        }
      } else {
        chart.setZoom(max, scale);
        chart.setOffset(min, scale);
      }
      // The redraw runs for both the x and the y branch once the values are set.
      chart.invalidateView();
    }
  }

  /**
   * Update pointer line.
   *
   * @param p the p
   */
  private void updatePointLine(int p) {
    // Draws the vertical pointer at data index p on all four charts; a negative p resets each
    // chart's axis state with true and returns.
    Util.logDebug(logTag, "[updatePointLinePosition] pos: " + p + ",  [ratio: " + this.pointRatio + "]");
    if (p < 0) {
      // Reset
      this.mainChart.resetAxis(true);
      this.subChart0.resetAxis(true);
      this.subChart1.resetAxis(true);
      this.subChart2.resetAxis(true);
      return;
    }

    try {
      // The pointer colour comes from ChartStyleTable at the pendingLanguage position; the main
      // chart also shows the date and close price at p, with white text when pendingLanguage is 2
      // and black otherwise.
      final int color = ContextCompat.getColor(this, ChartStyleTable.chartStyleDefaults[AadcSettings.pendingLanguage]);
      final float x = p;
      this.mainChart.updateValueWithData(x, color, getResources().getDimension(DimenIds.lineWidth), true, true,
          this.mainChart.formatDate(this.mainChart.getData().getTimeAdjusted().getDatum2I(p), true),
          formatNumber(this.mainChart.getData().getClose().getDatum(p), "##0.00"),
          (AadcSettings.pendingLanguage == 2) ? Color.WHITE : Color.BLACK);

      this.subChart0.updateValueSimple(x, color, true);
      this.subChart1.updateValueSimple(x, color, true);
      this.subChart2.updateValueSimple(x, color, true);

      // In vertical label mode the grids move away from the pointer. The threshold is the middle
      // of the window: visibleCount 100 and lastIndex 200 give 150, so p 120 pins the grids to the
      // right edge and p 170 to the left; each side clears the opposite rule so only one alignment
      // stays active.
      if (this.verticalToggleButton.isSelected()) {
        // Move the labels to the side away from the pointer
        if (p < (this.mainChart.getLastIndex() - this.mainChart.getVisibleCount()) / 2.0 + this.mainChart.getVisibleCount()) {

          RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mainIndicatorGrid.getLayoutParams();
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

          layoutParams = (RelativeLayout.LayoutParams) this.subGrid0.getLayoutParams();
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

          layoutParams = (RelativeLayout.LayoutParams) this.subGrid1.getLayoutParams();
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

          layoutParams = (RelativeLayout.LayoutParams) this.subGrid2.getLayoutParams();
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {

          RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mainIndicatorGrid.getLayoutParams();
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

          layoutParams = (RelativeLayout.LayoutParams) this.subGrid0.getLayoutParams();
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

          layoutParams = (RelativeLayout.LayoutParams) this.subGrid1.getLayoutParams();
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

          layoutParams = (RelativeLayout.LayoutParams) this.subGrid2.getLayoutParams();
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        }
      }
    } catch (Exception e) {
      // Any failure while drawing the pointer leads to a full reload of the current stock, which
      // also shows the loading view and resets the axes.
      Util.logError(logTag, e);

      // Reload current stock data
      loadChartData(this.stockCode);
    }
  }

  /**
   * Update pointer position.
   *
   * @param xPos the x position
   * @param yPos the y position
   * @param viewA the view a
   * @param viewB the view b
   */
  private void updatePointerPosition(float xPos, float yPos, IndicatorChart viewA, IndicatorChart... viewB) {
    // Only the x position is used: it is truncated to a data index and passed to updatePointLine,
    // so all four charts draw the pointer at the same index.
    updatePointLine((int) xPos);
  }

  /**
   * Update pointer status.
   * 
   * @param enable the enable
   */
  private void setPointerSelected(boolean enable) {

    // The toggle's selected state is the flag the rest of the activity reads for pointer mode;
    // turning it on also turns on auto scale for each existing chart and shows the pointer image,
    // turning it off hides the image.
    this.pointerToggleButton.setSelected(enable);
    if (this.mainChart != null) {
      this.mainChart.setAutoScale(enable);
    }
    if (this.subChart0 != null) {
      this.subChart0.setAutoScale(enable);
    }
    if (this.subChart1 != null) {
      this.subChart1.setAutoScale(enable);
    }
    if (this.subChart2 != null) {
      this.subChart2.setAutoScale(enable);
    }

    if (enable) {
      this.pointerImage.setVisibility(View.VISIBLE);
      this.pointerImage.post(new Runnable() {

        @Override
        public void run() {
          Util.logDebug(logTag, "[updatePointerStatus]");
          AADCActivity.this.pointerToggleButton.isSelected();
        }
      });
    } else {
      this.pointerImage.setVisibility(View.GONE);
    }
  }

  /**
   * Update info bar.
   *
   * @param xPos the x pos
   */
  private void updateInfoBar(int xPos) {
    // A negative position clears the OHLC texts, resets pointRatio to NaN so getCurrentPosition
    // falls back to the latest point, and empties every label flow and grid.
    if (xPos < 0) {
      this.dateText.setText("");
      this.openText.setText("");
      this.highText.setText("");
      this.lowText.setText("");
      this.closeText.setText("");
      this.pointRatio = Double.NaN;
      this.mainIndicatorFlow.removeAllViews();
      this.mainIndicatorGrid.removeAllViews();
      this.subFlow0.removeAllViews();
      this.subGrid0.removeAllViews();
      this.subFlow1.removeAllViews();
      this.subGrid1.removeAllViews();
      this.subFlow2.removeAllViews();
      this.subGrid2.removeAllViews();
      return;
    }

    // A missing data object leaves the bar as it was; any other failure is logged and pointRatio
    // keeps its old value.
    try {
      StockChartInfo stock = this.mainChart.getData();
      if (stock == null) {
        return;
      }

      // Clamps the index into the loaded data, so a touch past the end shows the last point: with
      // 250 points an index of 300 becomes 249.
      xPos = Math.min(Math.max(0, xPos), stock.getLength() - 1);
      this.dateText.setText(this.mainChart.formatXValue(stock.getTimeAdjusted().getDatum2I(xPos)));
      // Preset markets after the first entry show whole numbers; list index 0 and searched stocks
      // (index -1) show two decimals.
      final String decimalFormat = (this.stockListIndex > 0) ? "#,##0" : "#,##0.00";
      this.openText.setText(String.format(Locale.US, "%1$s: %2$s", "O", formatNumber(stock.getOpen().getDatum(xPos), decimalFormat)));
      this.highText.setText(String.format(Locale.US, "%1$s: %2$s", "H", formatNumber(stock.getHigh().getDatum(xPos), decimalFormat)));
      this.lowText.setText(String.format(Locale.US, "%1$s: %2$s", "L", formatNumber(stock.getLow().getDatum(xPos), decimalFormat)));
      this.closeText.setText(String.format(Locale.US, "%1$s: %2$s", "C", formatNumber(stock.getClose().getDatum(xPos), decimalFormat)));

      // Labels are rebuilt in the current layout mode, then pointRatio records where the index
      // sits between visibleCount and lastIndex, so getCurrentPosition can find the same relative
      // spot after the window moves: visibleCount 100, lastIndex 200 and xPos 150 give 0.5.
      updateMainChartLabels(xPos, stock);
      updateSubChartLabels(0, xPos, stock);
      updateSubChartLabels(1, xPos, stock);
      updateSubChartLabels(2, xPos, stock);

      // Update ratio
      this.pointRatio = (xPos * 1.0 - this.mainChart.getVisibleCount())
          / (this.mainChart.getLastIndex() - this.mainChart.getVisibleCount());

    } catch (Exception e) {
      Util.logError(logTag, e);
    }
  }

  /**
   * Update main data.
   *
   * @param xPos the x pos
   * @param stock the stock
   * @throws Exception the exception
   */
  private void updateMainChartLabels(int xPos, StockChartInfo stock) throws Exception {
    // Fallback value for any argument position an expression doesn't have.
    final Float defaultArg = 0.0F;
    // Vertical mode builds mainIndicatorGrid instead and leaves the flow untouched.
    if (this.verticalToggleButton.isSelected()) {
      updateMainChartLabelsVertical(xPos, stock);
      return;
    }

    this.mainIndicatorFlow.removeAllViews();
    ArrayList<IndicatorExpression> exp = this.mainChart.getItems();
    LayoutInflater inflater = LayoutInflater.from(this);

    Util.logDebug(logTag, "[updateMainChartData] exp: " + exp);
    String tooltip = null;
    TextView tv = null;
    // The layout depends on the overlay: Bollinger merges its band expressions into one entry
    // followed by SMA entries, SAR shows two parameters per entry, NA shows nothing, and other
    // overlays show one entry per expression named after the overlay type.
    switch (this.mainChart.getIndicatorType()) {
    case BOLLINGER:
      float n = 0.0f;
      float k = 0.0f;
      double top = 0.0;
      double bottom = 0.0;
      // Each BOLL expression is one band; n and k shown in the label come from the last band read,
      // with k made positive, so a lower band built with -2 still reads as 2. A band whose data
      // set can't be found keeps its value at 0.0.
      for (IndicatorExpression expression : exp) {
        if (expression.indicator.equalsIgnoreCase("BOLL")) {
          n = expression.getArgOrDefault(0, defaultArg).floatValue();
          k = expression.getArgOrDefault(1, defaultArg).floatValue();
          ObservableDataSet<?> data = getMainDataSet(expression, stock);
          if (data == null) {
            Util.logDebug(logTag, "[updateMainChartData] Cannot find DataSet: " + expression);
          } else {
            // A negative deviation marks the lower band
            if (k < 0.0f) {
              bottom = data.getDatum(xPos);
            } else {
              top = data.getDatum(xPos);
            }
            k = Math.abs(k);
          }
        }
      }

      // One combined entry with the upper band first, for example "BOLL(20, 2) 25.40, 23.10"; a
      // missing band prints 0.00.
      tooltip = "BOLL(%1$s, %2$s) %3$s, %4$s";
      tv = (TextView) inflater.inflate(LayoutIds.textItem, this.mainIndicatorFlow, false);
      tv.setText(String.format(Locale.US, tooltip, formatNumber(n, "##0"), formatNumber(k, "##0"), formatNumber(top, "#,##0.00"),
          formatNumber(bottom, "#,##0.00")));
      tv.setTextColor(ContextCompat.getColor(this, ChartColors.bollingerColors[0]));
      this.mainIndicatorFlow.addView(tv);

      // The remaining non-BOLL expressions follow as SMA entries, each in the second Bollinger
      // colour.
      tooltip = "SMA(%1$s) %2$s";
      for (IndicatorExpression expression : exp) {
        ObservableDataSet<?> data = getMainDataSet(expression, stock);
        if (data == null) {
          Util.logDebug(logTag, "[updateMainChartData] Cannot find DataSet: " + expression);
        } else if (!expression.indicator.equalsIgnoreCase("BOLL")) {
          tv = (TextView) inflater.inflate(LayoutIds.textItem, this.mainIndicatorFlow, false);
          tv.setText(String.format(Locale.US, tooltip, formatNumber(expression.getArgOrDefault(0, defaultArg).floatValue(), "##0"),
              formatNumber(data.getDatum(xPos), "#,##0.00")));
          tv.setTextColor(ContextCompat.getColor(this, ChartColors.bollingerColors[1]));
          this.mainIndicatorFlow.addView(tv);
        }
      }
      break;

    // One entry per SAR expression, with its first two arguments at two decimals and the value at
    // the pointer.
    case SAR:
      tooltip = "SAR(%1$s, %2$s) %3$s";
      for (int i = 0; i < exp.size(); i++) {
        IndicatorExpression ie = exp.get(i);

        ObservableDataSet<?> data = getMainDataSet(ie, stock);
        if (data == null) {
          Util.logDebug(logTag, "[updateMainChartData] Cannot find DataSet: " + ie);
        } else {
          tv = (TextView) inflater.inflate(LayoutIds.textItem, this.mainIndicatorFlow, false);
          tv.setText(String.format(Locale.US, tooltip, formatNumber(ie.getArgOrDefault(0, defaultArg).floatValue(), "#0.00"),
              formatNumber(ie.getArgOrDefault(1, defaultArg).floatValue(), "#0.00"),
              formatNumber(data.getDatum(xPos), "#,##0.00")));
          tv.setTextColor(ContextCompat.getColor(this, ChartColors.sarColors[AadcSettings.pendingLanguage]));
          this.mainIndicatorFlow.addView(tv);
        }
      }
      break;

    // NA adds nothing; the flow was already emptied above.
    case NA:

      break;
    default:
      for (int i = 0; i < exp.size(); i++) {
        IndicatorExpression ie = exp.get(i);

        ObservableDataSet<?> data = getMainDataSet(ie, stock);
        if (data == null) {
          Util.logDebug(logTag, "[updateMainChartData] Cannot find DataSet: " + ie);
        } else {
          // The prefix is the overlay type's enum name, for example "SMA(20) 24.85", and each
          // entry takes maColors at its expression position, so colours follow the order of
          // getItems.
          tooltip = this.mainChart.getIndicatorType().toString() + "(%1$s) %2$s";
          tv = (TextView) inflater.inflate(LayoutIds.textItem, this.mainIndicatorFlow, false);
          tv.setText(String.format(Locale.US, tooltip, formatNumber(ie.getArgOrDefault(0, defaultArg).floatValue(), "##0"),
              formatNumber(data.getDatum(xPos), "#,##0.00")));
          tv.setTextColor(ContextCompat.getColor(this, ChartColors.maColors[i]));
          this.mainIndicatorFlow.addView(tv);
        }
      }
      break;
    }
  }

  /**
   * Update main chart data vertical.
   *
   * @param xPos the x pos
   * @param stock the stock
   */
  private void updateMainChartLabelsVertical(int xPos, StockChartInfo stock) {
    // Same content as updateMainChartLabels laid into mainIndicatorGrid as LabelHolder rows; the
    // grid shape depends on orientation, and NA hides the grid.
    final Float defaultArg = 0.0F;
    this.mainIndicatorGrid.removeAllViews();
    this.mainIndicatorGrid.setVisibility(View.VISIBLE);

    // Landscape spreads entries over two columns, portrait keeps one.
    Configuration config = getResources().getConfiguration();
    final boolean landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    ArrayList<IndicatorExpression> exp = this.mainChart.getItems();
    LayoutInflater inflater = LayoutInflater.from(this);

    Util.logDebug(logTag, "[updateMainChartDataVertical] exp: " + exp);

    String tooltip = null;
    View itemView = null;
    LabelHolder holder = null;
    GridLayout.LayoutParams param = null;
    switch (this.mainChart.getIndicatorType()) {
    case BOLLINGER:
      // Bollinger uses two cells: one row of two columns in landscape, one column of two rows in
      // portrait.
      this.mainIndicatorGrid.setColumnCount(landscape ? 2 : 1);
      this.mainIndicatorGrid.setRowCount(landscape ? 1 : 2);
      float n = 0.0f;
      float k = 0.0f;
      double top = 0.0;
      double bottom = 0.0;
      for (IndicatorExpression expression : exp) {
        if (expression.indicator.equalsIgnoreCase("BOLL")) {
          n = expression.getArgOrDefault(0, defaultArg).floatValue();
          k = expression.getArgOrDefault(1, defaultArg).floatValue();
          ObservableDataSet<?> data = getMainDataSet(expression, stock);
          if (data == null) {
            Util.logDebug(logTag, "[updateMainChartDataVertical] Cannot find DataSet: " + expression);
          } else {
            // A negative deviation marks the lower band
            if (k < 0.0f) {
              bottom = data.getDatum(xPos);
            } else {
              top = data.getDatum(xPos);
            }
            k = Math.abs(k);
          }
        }
      }

      tooltip = "BOLL(" + "%1$s, %2$s" + ")";
      itemView = inflater.inflate(LayoutIds.gridItem, this.mainIndicatorGrid, false);
      holder = new LabelHolder(itemView);
      holder.bind(String.format(Locale.US, tooltip, formatValue(n, "##0", false), formatValue(k, "##0", false)),
          String.format(Locale.US, "%1$s, %2$s", formatNumber(top, "#,##0.00"), formatNumber(bottom, "#,##0.00")),
          ContextCompat.getColor(this, ChartColors.bollingerColors[0]));

      // The band entry takes the first cell and a fixed column width from resources.
      param = (GridLayout.LayoutParams) itemView.getLayoutParams();
      param.rowSpec = GridLayout.spec(0);
      param.columnSpec = GridLayout.spec(0);
      param.width = getResources().getDimensionPixelSize(DimenIds.columnWidth);
      this.mainIndicatorGrid.addView(itemView);
      // Only the first non-BOLL expression with data is placed, into the second cell, because the
      // method returns right after adding it; in landscape that cell gets the column margin.
      for (IndicatorExpression expression : exp) {
        ObservableDataSet<?> data = getMainDataSet(expression, stock);
        if (data == null) {
          Util.logDebug(logTag, "[updateMainChartDataVertical] Cannot find DataSet: " + expression);
        } else if (!expression.indicator.equalsIgnoreCase("BOLL")) {
          itemView = inflater.inflate(LayoutIds.gridItem, this.mainIndicatorGrid, false);
          holder = new LabelHolder(itemView);
          holder.bind(String.format(Locale.US, "%1$s(%2$s)", "SMA", formatNumber(expression.getArgOrDefault(0, defaultArg).floatValue(), "##0")),
              formatNumber(data.getDatum(xPos), "#,##0.00"),
              ContextCompat.getColor(this, ChartColors.bollingerColors[1]));

          param = (GridLayout.LayoutParams) itemView.getLayoutParams();
          param.rowSpec = GridLayout.spec(landscape ? 0 : 1);
          param.columnSpec = GridLayout.spec(landscape ? 1 : 0);
          param.width = getResources().getDimensionPixelSize(DimenIds.columnWidth);
          if (landscape) {
            param.leftMargin = getResources().getDimensionPixelSize(DimenIds.columnMargin);
          }
          this.mainIndicatorGrid.addView(itemView);
          return;
        }
      }
      return;

    // SAR is laid out as a single row and column, and each entry gets the first cell's spec and
    // the fixed column width.
    case SAR:
      this.mainIndicatorGrid.setColumnCount(1);
      this.mainIndicatorGrid.setRowCount(1);
      tooltip = "%1$s(%2$s, %3$s)";
      for (int i = 0; i < exp.size(); i++) {
        IndicatorExpression ie = exp.get(i);

        ObservableDataSet<?> data = getMainDataSet(ie, stock);
        if (data == null) {
          Util.logDebug(logTag, "[updateMainChartDataVertical] Cannot find DataSet: " + ie);
        } else {
          itemView = inflater.inflate(LayoutIds.gridItem, this.mainIndicatorGrid, false);
          holder = new LabelHolder(itemView);
          holder.bind(String.format(Locale.US, tooltip, ie.indicator, formatValue(ie.getArgOrDefault(0, defaultArg).floatValue(), "#0.00", false),
              formatValue(ie.getArgOrDefault(1, defaultArg).floatValue(), "#0.00", false)), formatNumber(data.getDatum(xPos), "#,##0.00"),
              ContextCompat.getColor(this, ChartColors.sarColors[AadcSettings.pendingLanguage]));

          param = (GridLayout.LayoutParams) itemView.getLayoutParams();
          param.rowSpec = GridLayout.spec(0);
          param.columnSpec = GridLayout.spec(0);
          param.width = getResources().getDimensionPixelSize(DimenIds.columnWidth);
          this.mainIndicatorGrid.addView(itemView);
        }
      }
      break;

    // NA hides the grid and adds nothing.
    case NA:
      this.mainIndicatorGrid.setVisibility(View.GONE);
      return;
    default:
      this.mainIndicatorGrid.setColumnCount(landscape ? 2 : 1);
      // Other overlays fill two columns in landscape with the row count rounded up, so 5 entries
      // give (int)(5 / 2.0 + 0.5) = 3 rows; portrait uses one row per expression.
      this.mainIndicatorGrid.setRowCount(landscape ? (int) (exp.size() / 2.0 + 0.5) : exp.size());
      for (int i = 0; i < exp.size(); i++) {
        IndicatorExpression ie = exp.get(i);

        ObservableDataSet<?> data = getMainDataSet(ie, stock);
        if (data == null) {
          Util.logDebug(logTag, "[updateMainChartDataVertical] Cannot find DataSet: " + ie);
        } else {
          itemView = inflater.inflate(LayoutIds.gridItem, this.mainIndicatorGrid, false);
          holder = new LabelHolder(itemView);
          holder.bind(String.format(Locale.US, "%1$s(%2$s)", ie.indicator, formatNumber(ie.getArgOrDefault(0, defaultArg).floatValue(), "##0")),
              formatValue(data.getDatum(xPos), "#,##0.00", this.stockListIndex < 0),
              ContextCompat.getColor(this, ChartColors.maColors[i]));

          param = (GridLayout.LayoutParams) itemView.getLayoutParams();
          // In landscape entry i goes to row i / 2, column i % 2 (entry 3 lands in row 1, column
          // 1); in portrait it goes to row i. Values get K, M or B suffixes only for searched
          // stocks.
          param.rowSpec = GridLayout.spec(landscape ? i / 2 : i);
          param.columnSpec = GridLayout.spec(landscape ? i % 2 : 0);
          this.mainIndicatorGrid.addView(itemView);
          // Entries in the right column (odd i) get the column margin on the same params object
          // the view already holds.
          if (landscape && i % 2 == 1) {
            param.leftMargin = getResources().getDimensionPixelSize(DimenIds.columnMargin);
          }
        }
      }
      return;
    }
  }

  /**
   * Update sub chart data.
   *
   * @param index the index
   * @param xPos the pos
   * @param stock the stock
   * @throws Exception the exception
   */
  private void updateSubChartLabels(int index, int xPos, StockChartInfo stock) throws Exception {
    // Fallback value for any argument position an expression doesn't have.
    final Float defaultArg = 0.0F;
    // Vertical mode delegates to the grid version and leaves the flow untouched.
    if (this.verticalToggleButton.isSelected()) {
      updateSubChartLabelsVertical(index, xPos, stock);
      return;
    }

    IndicatorChart2 indicatorChart = null;
    ViewGroup chartSeriesRoot = null;
    // Slots 1 and 2 pick their own chart and flow; slot 0 and any other value use the first sub
    // chart.
    switch (index) {
    case 1:
      indicatorChart = this.subChart1;
      chartSeriesRoot = this.subFlow1;
      break;
    case 2:
      indicatorChart = this.subChart2;
      chartSeriesRoot = this.subFlow2;
      break;
    default:
      indicatorChart = this.subChart0;
      chartSeriesRoot = this.subFlow0;
      break;
    }

    // The flow is emptied first so each call rebuilds the row from scratch.
    chartSeriesRoot.removeAllViews();
    ArrayList<IndicatorExpression> exp = indicatorChart.getLines();
    LayoutInflater inflater = LayoutInflater.from(this);
    Util.logDebug(logTag, "[updateSubChartData] index: " + index + " exp: " + exp);
    String format = null;
    TextView tv = null;
    // Label used instead of the indicator name by the shared layout below
    String namePrefix = null;
    // Types with their own layout build their labels and return; the simple one-argument types
    // break out of the switch to the shared loop at the end, and any other type shows nothing.
    switch (indicatorChart.getIndicatorType()) {
    // Every RSI line uses the first indicator colour and shows its first argument with up to three
    // decimals.
    case RSI:
      for (int i = 0; i < exp.size(); i++) {
        IndicatorExpression ie = exp.get(i);
        String value = formatNumber(getSubDataSet(indicatorChart, ie, stock).getDatum(xPos), "#,##0.000");

        tv = (TextView) inflater.inflate(LayoutIds.textItem, chartSeriesRoot, false);
        tv.setText(String.format(Locale.US, "%1$s(%2$s) %3$s", ie.indicator, formatNumber(ie.getArgOrDefault(0, defaultArg).floatValue(), "##0.###"), value));
        tv.setTextColor(ContextCompat.getColor(this, ChartColors.indicatorColors[0]));
        chartSeriesRoot.addView(tv);
      }
      return;
    case MACD:
      for (int i = 0; i < exp.size(); i++) {
        IndicatorExpression ie = exp.get(i);
        ObservableDataSet<?> data = getSubDataSet(indicatorChart, ie, stock);

        // MACD entries are placed by position: the EMADiff line goes to index 0, the MINUS line is
        // appended as Divergence, and the remaining line is inserted at index 1. The MACD label
        // shows the second argument before the first.
        if (ie.expression.startsWith("EMADiff")) {
          tv = (TextView) inflater.inflate(LayoutIds.textItem, chartSeriesRoot, false);
          tv.setText(String.format(Locale.US, "%1$s(%2$s,%3$s) %4$s", "MACD", formatNumber(ie.getArgOrDefault(1, defaultArg).floatValue(), "##0.###"),
              formatNumber(ie.getArgOrDefault(0, defaultArg).floatValue(), "##0.###"), formatNumber(data.getDatum(xPos), "#,##0.000")));
          tv.setTextColor(ContextCompat.getColor(this, ChartColors.macdColors[i]));
          chartSeriesRoot.addView(tv, 0);
        } else if (ie.expression.startsWith("MINUS")) {
          String value = formatNumber(data.getDatum(xPos), "#,##0.000");
          tv = (TextView) inflater.inflate(LayoutIds.textItem, chartSeriesRoot, false);
          tv.setText(String.format(Locale.US, "%1$s %2$s", "Divergence", value));
          tv.setTextColor(ContextCompat.getColor(this, ChartColors.macdColors[i]));
          chartSeriesRoot.addView(tv);
        } else {
          String value = formatNumber(data.getDatum(xPos), "#,##0.000");
          tv = (TextView) inflater.inflate(LayoutIds.textItem, chartSeriesRoot, false);
          tv.setText(String.format(Locale.US, "%1$s(%2$s) %3$s", ie.indicator, formatNumber(ie.getArgOrDefault(0, defaultArg).floatValue(), "##0.###"), value));
          tv.setTextColor(ContextCompat.getColor(this, ChartColors.macdColors[i]));
          chartSeriesRoot.addView(tv, 1);
        }
      }
      return;
    // These types use the shared loop below with the indicator name as the label.
    case MTM:
    case ROC:
    case PSY:
    case TRIX:
    case CMF:
    case OBV:
      namePrefix = null;
      break;
    // STC types show a header with the first two saved parameters, then one value per line
    // labelled %K for the first expression and %D for the rest; with no saved parameters the
    // method returns before adding anything.
    case FAST_STC:
    case SLOW_STC:
      final String stcName = (indicatorChart.getIndicatorType().equals(IndicatorChart.SubIndicatorType.FAST_STC)) ? "Fast STC" : "Slow STC";
      float[] paramsStc = getSubParams(index);
      if (paramsStc == null) {
        Util.logDebug(logTag, "[updateSubChartData] index: " + index + " Error: Cannot load Fast/Slow STC params");
        return;
      }

      tv = (TextView) inflater.inflate(LayoutIds.textItem, chartSeriesRoot, false);
      tv.setText(String.format(Locale.US, "%1$s(%2$s,%3$s)", stcName, formatNumber(paramsStc[0], "##0.###"), formatNumber(paramsStc[1], "##0.###")));
      // The header text uses a fixed grey chosen by whether pendingLanguage is 2.
      tv.setTextColor(Color.parseColor(AadcSettings.pendingLanguage == 2 ? "#808080" : "#f8f8f8"));
      chartSeriesRoot.addView(tv);

      format = "%1$s %2$s";
      for (int i = 0; i < exp.size(); i++) {
        ObservableDataSet<?> data = getSubDataSet(indicatorChart, exp.get(i), stock);

        tv = (TextView) inflater.inflate(LayoutIds.textItem, chartSeriesRoot, false);
        tv.setText(String.format(Locale.US, format, (i == 0) ? "%K" : "%D", formatNumber(data.getDatum(xPos), "#,##0.000")));
        tv.setTextColor(ContextCompat.getColor(this, ChartColors.indicatorColors[i]));
        chartSeriesRoot.addView(tv);
      }
      return;
    // WILLIAM_PCT_R uses the shared loop but is labelled W%R instead of the indicator name.
    case WILLIAM_PCT_R:
      namePrefix = "W%R";
      break;
    // One entry per DMI line in indicatorColors order, each with its first argument.
    case DMI:
      for (int i = 0; i < exp.size(); i++) {
        IndicatorExpression ie = exp.get(i);
        String value = formatNumber(getSubDataSet(indicatorChart, ie, stock).getDatum(xPos), "#,##0.000");

        tv = (TextView) inflater.inflate(LayoutIds.textItem, chartSeriesRoot, false);
        tv.setText(String.format(Locale.US, "%1$s(%2$s) %3$s", ie.indicator, formatNumber(ie.getArgOrDefault(0, defaultArg).floatValue(), "##0.###"), value));
        tv.setTextColor(ContextCompat.getColor(this, ChartColors.indicatorColors[i]));
        chartSeriesRoot.addView(tv);
      }
      return;
    case VOLUME_PLUS:
    case TURNOVER_PLUS:
      for (int i = 0; i < exp.size(); i++) {
        IndicatorExpression ie = exp.get(i);
        ObservableDataSet<?> data = getSubDataSet(indicatorChart, ie, stock);
        // The raw VOL() or TURN() series is labelled with its indicator name, other lines are
        // moving averages labelled SMA. Values are multiplied by 1000 and shortened, so 2500
        // becomes 2,500,000 and prints as "2.500M".
        if (ie.expression.equalsIgnoreCase("VOL()") || ie.expression.equalsIgnoreCase("TURN()")) {

          format = "%1$s %2$s";
          double value = data.getDatum(xPos);
          tv = (TextView) inflater.inflate(LayoutIds.textItem, chartSeriesRoot, false);
          tv.setText(String.format(Locale.US, format, ie.indicator, formatValue(value * 1000.0, "#,##0.000", true)));
          tv.setTextColor(ContextCompat.getColor(this, ChartColors.getVolumePlusColors(AadcSettings.pendingLanguage)[0]));
          chartSeriesRoot.addView(tv);
        } else {
          format = "SMA(%1$s) %2$s";
          double value = data.getDatum(xPos);
          tv = (TextView) inflater.inflate(LayoutIds.textItem, chartSeriesRoot, false);
          tv.setText(String.format(Locale.US, format, formatNumber(ie.getArgOrDefault(0, defaultArg).floatValue(), "##0.###"),
              formatValue(value * 1000.0, "#,##0.000", true)));
          tv.setTextColor(ContextCompat.getColor(this, ChartColors.getVolumePlusColors(AadcSettings.pendingLanguage)[1]));
          chartSeriesRoot.addView(tv);
        }
      }
      return;
    // KDJ takes its numbers from the saved parameter list rather than the expressions, so line i
    // shows parameter i; without saved parameters the row stays empty.
    case KDJ:
      float[] paramsKdj = getSubParams(index);
      if (paramsKdj == null) {
        Util.logDebug(logTag, "[updateSubChartData] index: " + index + " Error: Cannot load KDJ params");
        return;
      }

      for (int i = 0; i < exp.size(); i++) {
        IndicatorExpression ie = exp.get(i);
        String value = formatNumber(getSubDataSet(indicatorChart, ie, stock).getDatum(xPos), "#,##0.000");

        tv = (TextView) inflater.inflate(LayoutIds.textItem, chartSeriesRoot, false);
        tv.setText(String.format(Locale.US, "%1$s(%2$s) %3$s", ie.indicator, formatNumber(paramsKdj[i], "##0.###"), value));
        tv.setTextColor(ContextCompat.getColor(this, ChartColors.indicatorColors[i]));
        chartSeriesRoot.addView(tv);
      }
      return;
    // BIAS follows the same rule as KDJ: line i shows saved parameter i, and a missing parameter
    // block leaves the row empty.
    case BIAS:
      float[] paramsBias = getSubParams(index);
      if (paramsBias == null) {
        Util.logDebug(logTag, "[updateSubChartData] index: " + index + " Error: Cannot load BIAS params");
        return;
      }

      for (int i = 0; i < exp.size(); i++) {
        IndicatorExpression ie = exp.get(i);
        ObservableDataSet<?> data = getSubDataSet(indicatorChart, ie, stock);

        tv = (TextView) inflater.inflate(LayoutIds.textItem, chartSeriesRoot, false);
        tv.setText(String.format(Locale.US, "%1$s(%2$s) %3$s", ie.indicator, formatNumber(paramsBias[i], "##0.###"), formatNumber(data.getDatum(xPos), "#,##0.000")));
        tv.setTextColor(ContextCompat.getColor(this, ChartColors.indicatorColors[i]));
        chartSeriesRoot.addView(tv);
      }
      return;
    case CHAIKIN:
      for (int i = 0; i < exp.size(); i++) {
        IndicatorExpression ie = exp.get(i);
        String value = formatValue(getSubDataSet(indicatorChart, ie, stock).getDatum(xPos), "#,##0.000", true);

        tv = (TextView) inflater.inflate(LayoutIds.textItem, chartSeriesRoot, false);
        // CHAIKIN shows the second argument before the first, and the first is shortened with a
        // letter suffix once it reaches 1000.
        tv.setText(String.format(Locale.US, "%1$s(%2$s,%3$s) %4$s", ie.indicator, formatNumber(ie.getArgOrDefault(1, defaultArg).floatValue(), "##0.###"), formatValue(
            ie.getArgOrDefault(0, defaultArg).floatValue(), "##0.###", true), value));
        tv.setTextColor(ContextCompat.getColor(this, ChartColors.indicatorColors[i]));
        chartSeriesRoot.addView(tv);
      }
      return;
    // ULT lines show their first three arguments before the value.
    case ULT:
      for (int i = 0; i < exp.size(); i++) {
        IndicatorExpression ie = exp.get(i);
        String value = formatNumber(getSubDataSet(indicatorChart, ie, stock).getDatum(xPos), "#,##0.000");

        tv = (TextView) inflater.inflate(LayoutIds.textItem, chartSeriesRoot, false);
        tv.setText(String.format(Locale.US, "%1$s(%2$s,%3$s,%4$s) %5$s", ie.indicator, formatNumber(ie.getArgOrDefault(0, defaultArg).floatValue(), "##0.###"),
            formatNumber(ie.getArgOrDefault(1, defaultArg).floatValue(), "##0.###"), formatNumber(ie.getArgOrDefault(2, defaultArg).floatValue(), "##0.###"), value));
        tv.setTextColor(ContextCompat.getColor(this, ChartColors.indicatorColors[i]));
        chartSeriesRoot.addView(tv);
      }
      return;
    // Plain volume and turnover apply the same 1000 multiplier as the PLUS types but colour every
    // line with the single volume colour at the pendingLanguage position.
    case VOLUME:
    case TURNOVER:
      for (int i = 0; i < exp.size(); i++) {
        IndicatorExpression ie = exp.get(i);
        ObservableDataSet<?> data = getSubDataSet(indicatorChart, ie, stock);
        if (ie.expression.equalsIgnoreCase("VOL()") || ie.expression.equalsIgnoreCase("TURN()")) {

          format = "%1$s %2$s";
          double value = data.getDatum(xPos);
          tv = (TextView) inflater.inflate(LayoutIds.textItem, chartSeriesRoot, false);
          tv.setText(String.format(Locale.US, format, ie.indicator, formatValue(value * 1000.0, "#,##0.000", true)));
          tv.setTextColor(ContextCompat.getColor(this, ChartColors.volumeColors[AadcSettings.pendingLanguage]));
          chartSeriesRoot.addView(tv);
        } else {
          format = "SMA(%1$s) %2$s";
          double value = data.getDatum(xPos);
          tv = (TextView) inflater.inflate(LayoutIds.textItem, chartSeriesRoot, false);
          tv.setText(String.format(Locale.US, format, formatNumber(ie.getArgOrDefault(0, defaultArg).floatValue(), "##0.###"),
              formatValue(value * 1000.0, "#,##0.000", true)));
          tv.setTextColor(ContextCompat.getColor(this, ChartColors.volumeColors[AadcSettings.pendingLanguage]));
          chartSeriesRoot.addView(tv);
        }
      }
      return;
    // PVT values are shortened with letter suffixes but not multiplied.
    case PVT:
      for (int i = 0; i < exp.size(); i++) {
        IndicatorExpression ie = exp.get(i);
        double value = getSubDataSet(indicatorChart, ie, stock).getDatum(xPos);

        tv = (TextView) inflater.inflate(LayoutIds.textItem, chartSeriesRoot, false);
        tv.setText(String.format(Locale.US, "%1$s %2$s", ie.indicator, formatValue(value, "#,##0.000", true)));
        tv.setTextColor(ContextCompat.getColor(this, ChartColors.indicatorColors[0]));
        chartSeriesRoot.addView(tv);
      }
      return;
    // Any other type shows no labels.
    default:
      return;
    }

    // Shared layout for the simple types: the name (or namePrefix) with the first argument, then
    // the value; the argument may carry a letter suffix, and the value carries one only for OBV.
    format = "%1$s(%2$s) %3$s";
    for (int i = 0; i < exp.size(); i++) {
      IndicatorExpression ie = exp.get(i);
      String value = formatValue(getSubDataSet(indicatorChart, ie, stock).getDatum(xPos), "#,##0.000",
          indicatorChart.getIndicatorType().equals(IndicatorChart.SubIndicatorType.OBV));

      tv = (TextView) inflater.inflate(LayoutIds.textItem, chartSeriesRoot, false);
      tv.setText(String.format(Locale.US, format, namePrefix != null ? namePrefix : ie.indicator,
          formatValue(ie.getArgOrDefault(0, defaultArg).floatValue(), "##0.###", true), value));
      tv.setTextColor(ContextCompat.getColor(this, ChartColors.indicatorColors[i]));
      chartSeriesRoot.addView(tv);
    }
  }

  /**
   * Update sub data vertical.
   *
   * @param index the index
   * @param xPos the pos
   * @param stock the stock
   */
  private void updateSubChartLabelsVertical(int index, int xPos, StockChartInfo stock) {
    // Grid version of updateSubChartLabels: each entry is a LabelHolder row in a one-column grid
    // whose row count is set per type before rows are added.
    final Float defaultArg = 0.0F;
    IndicatorChart2 indicatorChart = null;
    GridLayout layout = null;
    switch (index) {
    case 1:
      indicatorChart = this.subChart1;
      layout = this.subGrid1;
      break;
    case 2:
      indicatorChart = this.subChart2;
      layout = this.subGrid2;
      break;
    default:
      indicatorChart = this.subChart0;
      layout = this.subGrid0;
      break;
    }

    // The grid is cleared and shown on every call; leaving vertical mode in onClick is what hides
    // it again.
    layout.removeAllViews();
    layout.setVisibility(View.VISIBLE);
    ArrayList<IndicatorExpression> exp = indicatorChart.getLines();
    LayoutInflater inflater = LayoutInflater.from(this);
    Util.logDebug(logTag, "[updateSubChartDataVertical] index: " + index + " exp: " + exp);

    double value = 0.0;
    String format = null;
    View itemView = null;
    LabelHolder holder = null;
    // Label used instead of the indicator name by the shared layout below
    String namePrefix = null;
    // The split by type matches the flow version: special layouts return, the simple types break
    // to the shared loop at the end.
    switch (indicatorChart.getIndicatorType()) {
    case RSI:
      layout.setRowCount(exp.size());
      layout.setColumnCount(1);
      for (int i = 0; i < exp.size(); i++) {
        IndicatorExpression ie = exp.get(i);
        ObservableDataSet<?> data = getSubDataSet(indicatorChart, ie, stock);

        itemView = inflater.inflate(LayoutIds.gridItem, layout, false);
        holder = new LabelHolder(itemView);
        holder.bind(String.format(Locale.US, "%1$s(%2$s)", ie.indicator, formatNumber(ie.getArgOrDefault(0, defaultArg).floatValue(), "##0.###")),
            formatNumber(data.getDatum(xPos), "#,##0.000"),
            ContextCompat.getColor(this, ChartColors.indicatorColors[0]));
        layout.addView(itemView);
      }
      return;
    case MACD:
      layout.setRowCount(exp.size());
      layout.setColumnCount(1);
      for (int i = 0; i < exp.size(); i++) {
        IndicatorExpression ie = exp.get(i);
        ObservableDataSet<?> data = getSubDataSet(indicatorChart, ie, stock);

        if (ie.expression.startsWith("EMADiff")) {
          itemView = inflater.inflate(LayoutIds.gridItem, layout, false);
          holder = new LabelHolder(itemView);
          holder.bind(String.format(Locale.US, "%1$s(%2$s, %3$s)", "MACD", formatNumber(ie.getArgOrDefault(1, defaultArg).floatValue(), "##0.###"),
              formatNumber(ie.getArgOrDefault(0, defaultArg).floatValue(), "##0.###")), formatNumber(data.getDatum(xPos), "#,##0.000"),
              ContextCompat.getColor(this, ChartColors.macdColors[i]));
          // MACD rows are placed the same way as in the flow version: EMADiff at row 0, the
          // remaining non-MINUS line at row 1, Divergence appended.
          layout.addView(itemView, 0);
        } else if (ie.expression.startsWith("MINUS")) {
          itemView = inflater.inflate(LayoutIds.gridItem, layout, false);
          holder = new LabelHolder(itemView);
          holder.bind("Divergence", formatNumber(data.getDatum(xPos), "#,##0.000"),
              ContextCompat.getColor(this, ChartColors.macdColors[i]));
          layout.addView(itemView);
        } else {
          itemView = inflater.inflate(LayoutIds.gridItem, layout, false);
          holder = new LabelHolder(itemView);
          holder.bind(String.format(Locale.US, "%1$s(%2$s)", ie.indicator, formatNumber(ie.getArgOrDefault(0, defaultArg).floatValue(), "##0.###")),
              formatNumber(data.getDatum(xPos), "#,##0.000"),
              ContextCompat.getColor(this, ChartColors.macdColors[i]));
          layout.addView(itemView, 1);
        }
      }
      return;
    case MTM:
    case ROC:
    case PSY:
    case TRIX:
    case CMF:
    case OBV:
      namePrefix = null;
      break;
    case FAST_STC:
    case SLOW_STC:
      // One row more than the line count, to hold the header row.
      layout.setRowCount(exp.size() + 1);
      layout.setColumnCount(1);
      final String stcName = (indicatorChart.getIndicatorType().equals(IndicatorChart.SubIndicatorType.FAST_STC)) ? "Fast STC" : "Slow STC";
      float[] paramsStc = getSubParams(index);
      if (paramsStc == null) {
        Util.logDebug(logTag, "[updateSubChartDataVertical] index: " + index + " Error: Cannot load Fast/Slow STC params");
        return;
      }

      // The header row carries only the name and parameters; its value is empty and coloured 0,
      // which is fully transparent.
      itemView = inflater.inflate(LayoutIds.gridItem, layout, false);
      holder = new LabelHolder(itemView);
      holder.bind(String.format(Locale.US, "%1$s(%2$s,%3$s)", stcName, formatNumber(paramsStc[0], "##0.###"), formatNumber(paramsStc[1], "##0.###")), "",
          0);
      layout.addView(itemView);

      for (int i = 0; i < exp.size(); i++) {
        ObservableDataSet<?> data = getSubDataSet(indicatorChart, exp.get(i), stock);

        itemView = inflater.inflate(LayoutIds.gridItem, layout, false);
        holder = new LabelHolder(itemView);
        holder.bind((i == 0) ? "%K" : "%D", formatNumber(data.getDatum(xPos), "#,##0.000"),
            ContextCompat.getColor(this, ChartColors.indicatorColors[i]));
        layout.addView(itemView);
      }
      return;
    case WILLIAM_PCT_R:
      namePrefix = "W%R";
      break;
    case DMI:
      layout.setRowCount(exp.size());
      layout.setColumnCount(1);
      for (int i = 0; i < exp.size(); i++) {
        IndicatorExpression ie = exp.get(i);
        ObservableDataSet<?> data = getSubDataSet(indicatorChart, ie, stock);

        itemView = inflater.inflate(LayoutIds.gridItem, layout, false);
        holder = new LabelHolder(itemView);
        holder.bind(String.format(Locale.US, "%1$s(%2$s)", ie.indicator, formatNumber(ie.getArgOrDefault(0, defaultArg).floatValue(), "##0.###")),
            formatNumber(data.getDatum(xPos), "#,##0.000"),
            ContextCompat.getColor(this, ChartColors.indicatorColors[i]));
        layout.addView(itemView);
      }
      return;
    // All four volume and turnover types share the single volume colour here, while the flow
    // version gives the PLUS types two colours.
    case VOLUME_PLUS:
    case TURNOVER_PLUS:
    case VOLUME:
    case TURNOVER:
      layout.setRowCount(exp.size());
      layout.setColumnCount(1);
      for (int i = 0; i < exp.size(); i++) {
        IndicatorExpression ie = exp.get(i);
        ObservableDataSet<?> data = getSubDataSet(indicatorChart, ie, stock);
        if (ie.expression.equalsIgnoreCase("VOL()") || ie.expression.equalsIgnoreCase("TURN()")) {

          itemView = inflater.inflate(LayoutIds.gridItem, layout, false);
          holder = new LabelHolder(itemView);
          holder.bind(ie.indicator, formatValue(data.getDatum(xPos) * 1000.0, "#,##0.000", true),
              ContextCompat.getColor(this, ChartColors.volumeColors[AadcSettings.pendingLanguage]));
          layout.addView(itemView);
        } else {
          format = "%1$s(%2$s)";
          value = data.getDatum(xPos);
          itemView = inflater.inflate(LayoutIds.gridItem, layout, false);
          holder = new LabelHolder(itemView);
          holder.bind(String.format(Locale.US, format, "SMA", formatNumber(ie.getArgOrDefault(0, defaultArg).floatValue(), "##0.###")),
              formatValue(value * 1000.0, "#,##0.000", true), ContextCompat.getColor(this, ChartColors.volumeColors[AadcSettings.pendingLanguage]));
          layout.addView(itemView);
        }
      }
      return;

    case KDJ:
      layout.setRowCount(exp.size());
      layout.setColumnCount(1);
      float[] paramsKdj = getSubParams(index);
      if (paramsKdj == null) {
        Util.logDebug(logTag, "[updateSubChartDataVertical] index: " + index + " Error: Cannot load KDJ params");
        return;
      }

      for (int i = 0; i < exp.size(); i++) {
        IndicatorExpression ie = exp.get(i);
        ObservableDataSet<?> data = getSubDataSet(indicatorChart, ie, stock);

        itemView = inflater.inflate(LayoutIds.gridItem, layout, false);
        holder = new LabelHolder(itemView);
        holder.bind(String.format(Locale.US, "%1$s(%2$s)", ie.indicator, formatNumber(paramsKdj[i], "##0.###")), formatNumber(data.getDatum(xPos), "#,##0.000"),
            ContextCompat.getColor(this, ChartColors.indicatorColors[i]));
        layout.addView(itemView);
      }
      return;
    case BIAS:
      // BIAS reserves three rows whatever the line count.
      layout.setRowCount(3);
      layout.setColumnCount(1);
      float[] paramsBias = getSubParams(index);
      if (paramsBias == null) {
        Util.logDebug(logTag, "[updateSubChartDataVertical] index: " + index + " Error: Cannot load BIAS params");
        return;
      }

      for (int i = 0; i < exp.size(); i++) {
        IndicatorExpression ie = exp.get(i);
        ObservableDataSet<?> data = getSubDataSet(indicatorChart, ie, stock);

        itemView = inflater.inflate(LayoutIds.gridItem, layout, false);
        holder = new LabelHolder(itemView);
        holder.bind(String.format(Locale.US, "%1$s(%2$s)", ie.indicator, formatNumber(paramsBias[i], "##0.###")), formatNumber(data.getDatum(xPos), "#,##0.000"),
            ContextCompat.getColor(this, ChartColors.indicatorColors[i]));
        layout.addView(itemView);
      }
      return;
    case CHAIKIN:
      layout.setRowCount(exp.size());
      layout.setColumnCount(1);
      for (int i = 0; i < exp.size(); i++) {
        IndicatorExpression ie = exp.get(i);
        ObservableDataSet<?> data = getSubDataSet(indicatorChart, ie, stock);

        itemView = inflater.inflate(LayoutIds.gridItem, layout, false);
        holder = new LabelHolder(itemView);
        holder.bind(String.format(Locale.US, "%1$s(%2$s,%3$s)", ie.indicator, formatNumber(ie.getArgOrDefault(1, defaultArg).floatValue(), "##0.###"),
            formatNumber(ie.getArgOrDefault(0, defaultArg).floatValue(), "##0.###")), formatValue(data.getDatum(xPos), "#,##0.000", true),
            ContextCompat.getColor(this, ChartColors.indicatorColors[i]));
        layout.addView(itemView);
      }
      return;
    case ULT:
      layout.setRowCount(exp.size());
      layout.setColumnCount(1);
      for (int i = 0; i < exp.size(); i++) {
        IndicatorExpression ie = exp.get(i);
        ObservableDataSet<?> data = getSubDataSet(indicatorChart, ie, stock);

        format = String.format(Locale.US, "%1$s(%2$s,%3$s,%4$s)", ie.indicator, formatNumber(ie.getArgOrDefault(0, defaultArg).floatValue(), "##0.###"),
            formatNumber(ie.getArgOrDefault(1, defaultArg).floatValue(), "##0.###"), formatNumber(ie.getArgOrDefault(2, defaultArg).floatValue(), "##0.###"));

        itemView = inflater.inflate(LayoutIds.gridItem, layout, false);
        holder = new LabelHolder(itemView);
        holder.bind(format, formatNumber(data.getDatum(xPos), "#,##0.000"), ContextCompat.getColor(this, ChartColors.indicatorColors[i]));
        layout.addView(itemView);
      }
      return;
    case PVT:
      layout.setRowCount(exp.size());
      layout.setColumnCount(1);
      for (int i = 0; i < exp.size(); i++) {
        IndicatorExpression ie = exp.get(i);
        ObservableDataSet<?> data = getSubDataSet(indicatorChart, ie, stock);

        itemView = inflater.inflate(LayoutIds.gridItem, layout, false);
        holder = new LabelHolder(itemView);
        holder.bind(ie.indicator, formatValue(data.getDatum(xPos), "#,##0.000", true), ContextCompat.getColor(this, ChartColors.indicatorColors[0]));
        layout.addView(itemView);
      }
      return;
    // Any other type adds no rows.
    default:
      return;
    }

    // Shared grid layout; unlike the flow version every value here gets letter suffixes, not only
    // OBV.
    layout.setRowCount(exp.size());
    layout.setColumnCount(1);
    format = "%1$s(%2$s)";
    for (int i = 0; i < exp.size(); i++) {
      IndicatorExpression ie = exp.get(i);
      ObservableDataSet<?> data = getSubDataSet(indicatorChart, ie, stock);

      itemView = inflater.inflate(LayoutIds.gridItem, layout, false);
      holder = new LabelHolder(itemView);
      holder.bind(String.format(Locale.US, format, namePrefix != null ? namePrefix : ie.indicator,
          formatNumber(ie.getArgOrDefault(0, defaultArg).floatValue(), "##0.###")), formatValue(data.getDatum(xPos), "#,##0.000", true),
          ContextCompat.getColor(this, ChartColors.indicatorColors[i]));
      layout.addView(itemView);
    }
  }

  /**
   * Invalidate redraws and requestLayout re-measures; onCreate calls this after changing the
   * container heights.
   */
  private void refreshView(View view) {
    view.invalidate();
    view.requestLayout();
  }

  /**
   * Tint drawables.
   *
   * @param btn the btn
   */
  private void tintDrawables(TextView btn) {
    // Tinting is skipped when pendingLanguage is 2; otherwise each compound drawable is wrapped,
    // mutated so other users of the same drawable keep their colour, and tinted with SRC_IN using
    // the style colour.
    if (AadcSettings.pendingLanguage != 2) {
      Drawable[] drawables = btn.getCompoundDrawables();
      for (int i = 0; i < drawables.length; i++) {
        Drawable drawable = drawables[i];
        if (drawable != null) {
          drawable = DrawableCompat.wrap(drawable);
          DrawableCompat.setTint(drawable.mutate(), ContextCompat.getColor(this, ChartStyleTable.chartStyleDefaults[AadcSettings.pendingLanguage]));
          DrawableCompat.setTintMode(drawable.mutate(), PorterDuff.Mode.SRC_IN);
          drawables[i] = drawable;
        }
      }
      // Setting the drawables back with intrinsic bounds makes the button draw the wrapped, tinted
      // copies.
      btn.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
  }

  /**
   * Gets the scrolling offset.
   *
   * @return the scrollOffset
   */
  private int getScrollOffset() {
    // When the top view is the sticky one, its height is subtracted once the scroll passes it: a
    // scroll of 500 with a 120-pixel top view gives 380. The period popup uses this as its offset.
    int offset = this.scrollView.getScrollY();
    if (!this.stickyToggleButton.isSelected() && offset > this.stickyTopView.getMeasuredHeight()) {
      offset -= this.stickyTopView.getMeasuredHeight();
    }

    Util.logDebug(logTag, "[calOffset] offset: " + offset);
    return offset;
  }

  /**
   * Gets the stock code.
   *
   * @param i the i
   * @return the stock code
   */
  private String toStockCode(int i) {
    // Maps a number from the search dialog to a full code: negative values are padded to six
    // digits with ".SZ", so -1 gives "000001.SZ"; values below 100000 give five digits with ".HK",
    // so 700 gives "00700.HK"; larger values get ".SH", so 600000 gives "600000.SH".
    String result = String.format(Locale.US, "%05d", i);
    if (i < 0) {
      result = String.format(Locale.US, "%06d.SZ", Math.abs(i));
    } else {
      if (i < 100000) {
        result = result + ".HK";
      } else {
        result = result + ".SH";
      }
    }
    return result;
  }

  /**
   * Gets the stock code.
   *
   * @param code Stock Code
   * @return the full stock code
   */
  final String toFullStockCode(String code) {
    // Six-digit codes starting with 0 get ".SZ", other six-digit codes ".SH", five-digit codes
    // ".HK"; anything else is parsed as a number and padded, so "700" becomes "00700.HK". The code
    // must not be null.
    String result = null;
    if (code.length() == 6) {
      if (code.startsWith("0")) {
        result = code + ".SZ";
      } else {
        result = code + ".SH";
      }
    } else if (code.length() == 5) {
      result = code + ".HK";
    } else {
      int i = Util.parseIntSafe(code);
      result = String.format(Locale.US, "%05d.HK", i);
    }
    return result;
  }

  /**
   * Loads the main chart overlay type from the settings.
   * 
   * @return the overlay type
   */
  private IndicatorChart.OverlayType loadPeriodSetting() {
    // Reads the saved overlay name, records its position in maTypes and labels the period button;
    // onCreate, onActivityResult and onItemClick call this before applying an overlay to the
    // chart.
    final IndicatorChart.OverlayType result = IndicatorChart.OverlayType
        .valueOf(ChartSettings.getSettings().mainChart.indicator);
    this.periodIndex = AadcConfigLoader.indexOf(AadcConfigLoader.getInstance().maTypes, result);
    final String[] periodDes = AadcConfigLoader.getInstance().maTypeLabels;
    this.periodButton.setText(periodDes[this.periodIndex]);
    return result;
  }

  /**
   * Gets the main data source.
   *
   * @param exp the exp
   * @param stock the stock
   * @return the main data source
   */
  private ObservableDataSet<?> getMainDataSet(IndicatorExpression exp, StockChartInfo stock) {
    // Series already in the data's views are found by expression string; otherwise the main chart
    // computes one, and a failure logs and returns null, which the label code reports as a missing
    // data set.
    ObservableDataSet<?> result = stock.getViews().get(exp.expression);
    if (result == null) {
      try {
        return this.mainChart.computeRelatedDataSet(this.mainChart.getIndicatorType(), exp, stock);
      } catch (Exception e) {
        Util.logError(logTag, e);
      }
    }
    return result;
  }

  /**
   * Gets the main chart related setting.
   *
   * @return the mainChartRelatedSetting
   */
  private OverlayParams getMainChartSetting() {
    // Maps the saved overlay to its parameter block; other types return null, which getMainParams
    // turns into the default MA periods.
    IndicatorChart.OverlayType type = IndicatorChart.OverlayType
        .valueOf(ChartSettings.getSettings().mainChart.indicator);
    Util.logVerbose(logTag, "[getMainChartRelatedSetting] " + type);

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

  /**
   * Gets the sub data source.
   *
   * @param exp the exp
   * @param stock the stock
   * @return the sub data source
   */
  private ObservableDataSet<?> getSubDataSet(IndicatorChart2 subChart
      , IndicatorExpression exp, StockChartInfo stock) {
    // VOL() and TURN() map straight to the raw volume and turnover series, other expressions are
    // looked up in the data's views, and a miss is computed by the sub chart; a failed computation
    // logs and returns null.
    ObservableDataSet<?> result = null;
    switch (exp.expression) {
    case "VOL()":
      result = stock.getVol();
      break;
    case "TURN()":
      result = stock.getTurnover();
      break;
    default:
      result = stock.getViews().get(exp.expression);
      break;
    }

    if (result == null) {
      try {
        return subChart.getRelatedDataSet(subChart.getIndicatorType(), stock, exp);
      } catch (Exception e) {
        Util.logError(logTag, e);
      }
    }

    return result;
  }

  /**
   * Gets the sub chart setting.
   *
   * @return the sub chart settings of the given index
   */
  private OverlayParams getSubChartSetting(int index) {
    // Reads the indicator name saved for the slot (0 to 2) and returns that slot's parameter block
    // for the type; types not listed, such as VOLUME or OBV, return null.
    IndicatorChart.SubIndicatorType type = IndicatorChart.SubIndicatorType.valueOf(ChartSettings.getIndicatorName(index));
    Util.logVerbose(logTag, "[getSubChartRelatedSetting] index: " + index + " ;" + type);

    switch (type) {
    case RSI:
      return ChartSettings.getSubChart(index).rsiParams;
    case MACD:
      return ChartSettings.getSubChart(index).macdParams;
    case MTM:
      return ChartSettings.getSubChart(index).mtmParams;
    case ROC:
      return ChartSettings.getSubChart(index).rocParams;
    case FAST_STC:
      return ChartSettings.getSubChart(index).fastSTCParams;
    case SLOW_STC:
      return ChartSettings.getSubChart(index).slowSTCParams;
    case WILLIAM_PCT_R:
      return ChartSettings.getSubChart(index).willRParams;
    case DMI:
      return ChartSettings.getSubChart(index).dmiParams;
    case VOLUME_PLUS:
      return ChartSettings.getSubChart(index).volPlusParams;
    case TURNOVER_PLUS:
      return ChartSettings.getSubChart(index).turnPlusParams;
    case KDJ:
      return ChartSettings.getSubChart(index).kdjParams;
    case BIAS:
      return ChartSettings.getSubChart(index).biasParams;
    case PSY:
      return ChartSettings.getSubChart(index).psyParams;
    case TRIX:
      return ChartSettings.getSubChart(index).trixParams;
    case CHAIKIN:
      return ChartSettings.getSubChart(index).chaikinParams;
    case CMF:
      return ChartSettings.getSubChart(index).cmfParams;
    case ULT:
      return ChartSettings.getSubChart(index).ultParams;
    default:
      return null;
    }
  }

  /**
   * Gets the format data.
   *
   * @param value the value
   * @return the format data
   */
  private String formatNumber(double value, String format) {
    // No letter suffixes; values above 1000 still lose their decimals in formatValue.
    return formatValue(value, format, false);
  }

  /**
   * Gets the format data.
   *
   * @param value the value
   * @return the format data
   */
  private String formatValue(double value, String format, boolean showLetter) {
    // Integer.MIN_VALUE and NaN are shown as missing values
    if (0 != Double.compare(value, -2.147483648E9) && !Double.isNaN(value)) {
      // With showLetter, values of 1000 or more are divided down and tagged: 2,500,000 becomes 2.5
      // with "M", 1.2E9 becomes 1.2 with "B", 4,200 becomes 4.2 with "K".
      String exp = "";
      if (showLetter) {
        if (Math.abs(value) >= 1E9) {
          value /= 1E9;
          exp = "B";
        } else if (Math.abs(value) >= 1E6) {
          value /= 1E6;
          exp = "M";
        } else if (Math.abs(value) >= 1000.0) {
          value /= 1000.0;
          exp = "K";
        }
      }

      // Values under 1 in size get a third decimal when the pattern ends in ".00", so 0.5 with
      // "#,##0.00" prints "0.500".
      String finalFormat = ((Math.abs(value) < 1.0) && format.endsWith(".00")) ? format + "0" : format;
      // Without letters, anything above 1000 uses "##0", dropping grouping and decimals, so 1234.6
      // prints "1235".
      finalFormat = (!showLetter && Math.abs(value) > 1000.0) ? "##0" : finalFormat;
      DecimalFormat df = new DecimalFormat(finalFormat);

      return df.format(value) + exp;
    }
    // The dash stands for a missing point in every label.
    return "-";
  }

  /**
   * Gets the current position.
   *
   * @return the current position
   */
  private int getCurrentPosition() {
    // NaN means the pointer was never placed or was reset, and maps to the latest point: length -
    // 1, or 0 with no data object.
    if (Double.isNaN(this.pointRatio)) {
      if (this.mainChart.getData() != null) {
        return this.mainChart.getData().getLength() - 1;
      }
      return 0;
    }
    // Maps the stored ratio onto the current window and rounds: ratio 0.5 with visibleCount 120
    // and lastIndex 260 gives round(0.5 × 140) + 120 = 190.
    return (int) (Math.round(this.pointRatio * (this.mainChart.getLastIndex() - this.mainChart.getVisibleCount())) +
        this.mainChart.getVisibleCount());
  }

  /**
   * Guess data time.
   *
   * @param indicator the indicator
   * @param x the x
   * @param y the y
   * @return the float[]
   */
  private float[] getDataPosition(IndicatorChart indicator, float x, float y) {
    // Converts a chart-local touch point into a data index and a value.
    try {
      return new float[] { indicator.getIndexAt(x), indicator.getValueAt(y) };
    } catch (Exception e) {
      // On failure both numbers are 0, which places the pointer at the first point.
      Util.logWarning(logTag, "[guessDataPosition] error", e);
      return new float[] { 0.0F, 0.0F };
    }
  }

  /**
   * Deselect charts.
   */
  private void deselectCharts() {
    // Resets the axis state of each existing chart with false, unlike updatePointLine(-1) which
    // passes true; loadChartData calls this at the start of every load.
    if (this.mainChart != null) {
      this.mainChart.resetAxis(false);
    }
    if (this.subChart0 != null) {
      this.subChart0.resetAxis(false);
    }
    if (this.subChart1 != null) {
      this.subChart1.resetAxis(false);
    }
    if (this.subChart2 != null) {
      this.subChart2.resetAxis(false);
    }
  }

  /**
   * Checks if is main indicator.
   *
   * @param type the type
   * @return true, if is main indicator
   */
  private boolean isMainIndicator(IndicatorChart.OverlayType type) {
    // True for the overlays that have a parameter block; onCreate and the period popup use it to
    // enable the chart setting button.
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

  /**
   * Checks if is sub indicator.
   *
   * @param type the type
   * @return true, if is sub indicator
   */
  private boolean isSubIndicator(IndicatorChart.SubIndicatorType type) {
    // True for the sub indicators that have a parameter block; in portrait it decides whether each
    // slot's settings button shows. VOLUME, TURNOVER, OBV and PVT are among the types that return
    // false.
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

  /**
   * Gets the sub chart params.
   *
   * @param index the index
   * @return the subParams
   */
  private float[] getSubParams(int index) {
    // Null when the slot's type has no parameter block; the STC, KDJ and BIAS label code then
    // stops early.
    OverlayParams param = getSubChartSetting(index);
    return param == null ? null : toFloatArray(param);
  }

  /**
   * Gets the main chart params.
   *
   * @return the main params
   */
  private float[] getMainParams() {
    // Falls back to CombinedChart.DEFAULT_MA_PERIODS when the overlay has no parameter block.
    OverlayParams param = getMainChartSetting();
    return param == null ? CombinedChart.DEFAULT_MA_PERIODS : toFloatArray(param);
  }

  /**
   * Converts each parameter value to float in stored order, so index i matches the i-th setting
   * shown on the settings screen.
   */
  private float[] toFloatArray(OverlayParams params) {
    final List<Float> list = new ArrayList<Float>();
    for (ParamValue item : params.params) {
      list.add(Double.valueOf(item.value).floatValue());
    }

    // Copies the boxed list into a primitive array of the same length.
    final float[] values = new float[list.size()];
    for (int i = 0; i < values.length; i++) {
      values[i] = list.get(i);
    }

    Util.logInfo(logTag, "[fillParamsArray] " + list);
    return values;
  }

  /**
   * Handler for pointer drag.
   *
   * @param e the e
   */
  private void handlePointerDrag(MotionEvent e) {
    // Runs on long press and for every touch after it until ACTION_UP; any failure is logged so
    // the touch stream keeps going.
    try {
      // A drag turns pointer mode on without saving it; the long-press callback is what persists
      // the setting.
      if (!this.pointerToggleButton.isSelected()) {
        setPointerSelected(true);
      }
      // With a loaded but empty data object the pointer and info bar are cleared instead.
      if ((this.mainChart.getData() != null) && (this.mainChart.getData().getLength() == 0)) {
        updatePointLine(-1);
        updateInfoBar(-1);
      } else {
        int scrollHeight = this.scrollView.getMeasuredHeight();
        // Touch y is relative to the scroll view while touchRect is in screen coordinates, so the
        // display height minus the scroll view height is added before each hit test.
        final int topOffset = getResources().getDisplayMetrics().heightPixels - scrollHeight;
        // Sub charts are tested from the bottom one up; the main chart takes any touch that misses
        // all three.
        updateTouchRect(this.subChartContainer3);
        if (this.touchRect.contains((int) e.getX(), (int) e.getY() + topOffset)) {

          Util.logDebug(logTag, "[onPointerDrag] by sub 3");
          // For a sub chart the y becomes chart-local by subtracting the container top and adding
          // the scroll position, then getDataPosition turns it into an index.
          float[] positions = getDataPosition(this.subChart2, e.getX(), e.getY() - this.subChartContainer3.getTop() +
              this.scrollView.getScrollY());
          updatePointerPosition(positions[0], positions[1], this.subChart2, this.mainChart, this.subChart1, this.subChart0);
          updateInfoBar((int) positions[0]);

        } else {
          updateTouchRect(this.subChartContainer2);
          if (this.touchRect.contains((int) e.getX(), (int) e.getY() + topOffset)) {

            Util.logDebug(logTag, "[onPointerDrag] by sub 2");
            float[] positions = getDataPosition(this.subChart1, e.getX(), e.getY() - this.subChartContainer2.getTop() +
                this.scrollView.getScrollY());
            updatePointerPosition(positions[0], positions[1], this.subChart1, this.mainChart, this.subChart0, this.subChart2);
            updateInfoBar((int) positions[0]);

          } else {
            updateTouchRect(this.subChartContainer1);
            if (this.touchRect.contains((int) e.getX(), (int) e.getY() + topOffset)) {

              Util.logDebug(logTag, "[onPointerDrag] by sub 1");
              float[] positions = getDataPosition(this.subChart0, e.getX(), e.getY() - this.subChartContainer1.getTop() +
                  this.scrollView.getScrollY());
              updatePointerPosition(positions[0], positions[1], this.subChart0, this.mainChart, this.subChart1, this.subChart2);
              updateInfoBar((int) positions[0]);
            } else {
              Util.logDebug(logTag, "[onPointerDrag] by main");
              // The main chart's y is shifted by its container top and by the container height
              // left over after the chart holder and the info bar, corrected for the scroll
              // position.
              View raw = findViewById(ResourceIdsMain.mainChartHolder);
              final int paddingOffset = this.mainChartContainer.getMeasuredHeight() - raw.getMeasuredHeight() - this.infoBar.getMeasuredHeight() - this.scrollView.getScrollY();
              float[] positions = getDataPosition(this.mainChart, e.getX(), e.getY() - this.mainChartContainer.getTop() -
                  paddingOffset);
              // The pointer index is clamped into the data, so 260 becomes 249 with 250 points;
              // the info bar gets the raw index and clamps it itself.
              final float xPos = Math.max(0.0F, Math.min(this.mainChart.getData().getLength() - 1, positions[0]));
              updatePointerPosition(xPos, positions[1], this.mainChart, this.subChart0, this.subChart1, this.subChart2);
              updateInfoBar((int) positions[0]);
            }
          }
        }
      }
    } catch (Exception e1) {
      Util.logError(logTag, e1);
    }
  }

  /**
   * Update touch rect.
   *
   * @param chart the chart
   */
  private void updateTouchRect(View chart) {
    // Fills touchRect with the view's current on-screen bounds.
    int[] location = new int[2];
    chart.getLocationOnScreen(location);
    this.touchRect.setEmpty();
    this.touchRect.set(location[0], location[1], location[0] + chart.getWidth(), location[1] + chart.getHeight());
  }

  /**
   * Loads the chart data of the given stock.
   *
   * @param code the stock code
   */
  private void loadChartData(String code) {
    // Every load first resets chart axes and shows the loading view. Preset list codes go straight
    // to the loader; searched codes first request stock info and continue in onStockInfoLoaded.
    deselectCharts();
    setLoadingVisible(true);
    if (this.stockListIndex < 0) {
      this.pendingInfoCode = code;
      ApiClient.getInstance().searchStock(AadcSettings.currentGeneration, code, this.stockInfoCallback);
      return;
    }
    startLoading(code);
  }

  /** The code the stock info request is out for; loading continues with it from the callback. */
  private String pendingInfoCode;

  /**
   * The stock info request answered (name null when it failed): shows the name and loads the
   * pending code's chart data.
   */
  void onStockInfoLoaded(String name) {
    // The name is shown only when the request returned one.
    if (name != null && this.stockNameText != null) {
      this.stockNameText.setText(name);
    }
    // The pending code is cleared before loading starts, so a second answer for the same request
    // does nothing.
    if (this.pendingInfoCode != null) {
      String code = this.pendingInfoCode;
      this.pendingInfoCode = null;
      startLoading(code);
    }
  }

  private void startLoading(String code) {
    // Clears the main chart and the loader's stored data, then turns on the loader cache only for
    // intraday before queueing the code; the answer comes back through onChartDataReady,
    // onChartDataFail or onChartDataTimeout.
    this.mainChart.clearState();
    this.chartDataSource.clearChartInfos();
    this.chartDataSource.setUseCache(this.mainChart.getPeriod().equals(CombinedChart.Period.INTRA_DAY));
    this.chartDataSource.queueCode(code);
  }

  /**
   * Rebuilds and repaints the series of a sub chart.
   *
   * @param chart the sub chart
   */
  private void resetSubChart(IndicatorChart2 chart) {
    // Parameters are applied to all charts before the rebuild so the new series use current
    // settings; failures are logged.
    try {
      Util.logVerbose(logTag, "[removeChartSeriesAndRepaint] called");
      applyChartSettings();
      chart.rebuild(this);
      chart.refresh();
    } catch (Exception e) {
      Util.logError(logTag, e);
    }
  }

  /**
   * Rebuilds and repaints the series of the main chart.
   *
   * @param names the series names
   */
  private void resetChartSeries(List<String> names) {
    try {
      Util.logVerbose(logTag, "[removeChartSeriesAndRepaint] " + names);
      applyChartSettings();
      // The names become the main chart's indicators and their count decides how many series are
      // rebuilt; with volume shown this is two, for example ["Bar", "FilledLine"].
      this.mainChart.setIndicators(names.toArray(new String[0]));
      this.mainChart.rebuildWithCount(this, names.size());
      this.mainChart.refresh();
    } catch (Exception e) {
      Util.logError(logTag, e);
    }
  }

  /** The scroll runnable. */
  private Runnable scrollRunnable = new Runnable() {

    // Smooth scrolls the scroll view to scrollTargetY when posted.
    @Override
    public void run() {
      AADCActivity.this.scrollView.smoothScrollTo(0, AADCActivity.this.scrollTargetY);
    }
  };

  /**
   * Gesture callbacks from SenseyHelper; only long press and scroll change state, the other
   * callbacks just log.
   */
  private GestureListener.Events touchListener = new GestureListener.Events() {

    @Override
    public void onThreeFingerSingleTap() {
      Util.logDebug(logTag, "[Sensey] onThreeFingerSingleTap");
    }

    @Override
    public void onLongPress() {
      Util.logDebug(logTag, "[Sensey] onLongPress");

      // Long press starts pointer dragging: with both flags set, onTouch stops routing scrolls to
      // charts and sends every event to handlePointerDrag until ACTION_UP clears them.
      AADCActivity.this.longPressed = true;
      AADCActivity.this.scrolling = true;
      // Pointer mode is saved on the first long press so it stays on after a restart.
      if (!ChartSettings.getSettings().pointerEnabled) {
        ChartSettings.getSettings().pointerEnabled = true;
        ChartSettings.saveCurrent(AADCActivity.this);
      }

      // Replays the touch that started the long press so the pointer appears under the finger
      // without waiting for a move.
      if (AADCActivity.this.lastTouchEvent != null) {
        handlePointerDrag(AADCActivity.this.lastTouchEvent);
      }
    }

    @Override
    public void onSwipe(int direction) {
      Util.logDebug(logTag, "[Sensey] onSwipe");
    }

    @Override
    public void onDoubleTap() {
      Util.logDebug(logTag, "[Sensey] onDoubleTap");
    }

    @Override
    public void onSingleTap() {
      Util.logDebug(logTag, "[Sensey] onSingleTap");
    }

    @Override
    public void onTwoFingerSingleTap() {
      Util.logDebug(logTag, "[Sensey] onTwoFingerSingleTap");
    }

    @Override
    public void onScroll(int direction) {
      Util.logDebug(logTag, "[Sensey] onScroll direction[\u2191/\u2192/\u2193/\u2190]: " + direction);
      // In intraday and five-day periods the scroll handler returns while pinching or for
      // directions 2 and 4; other directions fall through.
      switch (AADCActivity.this.mainChart.getPeriod()) {
      case _5DAYS:
      case INTRA_DAY:
        if (!AADCActivity.this.scaling && direction != 4 && direction != 2) {
          break;
        }
        return;
      default:
        break;
      }

      // While pinching, each scroll widens or narrows the window by scaleFactor split over both
      // edges. With lastIndex 200, visibleCount 100 and scaleFactor 10, zoomingOut false gives 205
      // and 95, a span of 110 that is applied.
      if (AADCActivity.this.scaling) {
        float next = AADCActivity.this.mainChart.getLastIndex() + AADCActivity.this.scaleFactor / 2.0F
            * (AADCActivity.this.zoomingOut ? -1.0F : 1.0F);
        float first = AADCActivity.this.mainChart.getVisibleCount() + AADCActivity.this.scaleFactor / 2.0F
            * (!AADCActivity.this.zoomingOut ? -1.0F : 1.0F);
        float range = next - first;
        // Keep the visible range between 30 and 330 points
        if (!(range < 30.0) && !(range > 330.0F)) {
          AADCActivity.this.onAxisRangeChanged(0, next, first, null);
        }
      } else if (!AADCActivity.this.longPressed && (direction == GestureListener.DIRECTION_RIGHT || direction == GestureListener.DIRECTION_LEFT)) {
        // A horizontal scroll without a long press sets scrolling, which makes onTouch forward the
        // gesture to the chart under the finger.
        AADCActivity.this.scrolling = true;
      }
    }
  };

  /**
   * Pinch callbacks: start and end set and clear the scaling and scrolling flags, and each scale
   * step stores the step size and direction the scroll handler uses.
   */
  private ScaleDetector.ScaleListener scaleListener = new ScaleDetector.ScaleListener() {

    @Override
    public void onScaleStart(ScaleGestureDetector detector) {
      Util.logDebug(logTag, "[Sensey] onScaleStart");
      AADCActivity.this.scaling = true;
      AADCActivity.this.scrolling = true;
    }

    @Override
    public void onScale(ScaleGestureDetector detector, boolean zoom) {
      // The step is a tenth of the visible span times the detector's factor: a span of 100 and a
      // factor of 1.2 give 12.
      final float range = AADCActivity.this.mainChart.getLastIndex() - AADCActivity.this.mainChart.getVisibleCount();
      AADCActivity.this.scaleFactor = range / 10.0F * detector.getScaleFactor();
      AADCActivity.this.zoomingOut = zoom;
      Util.logDebug(logTag, "[Sensey] onScale " + (zoom ? "out" : "in") + " factor:" + AADCActivity.this.scaleFactor);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
      Util.logDebug(logTag, "[Sensey] onScaleEnd");
      AADCActivity.this.scaling = false;
      AADCActivity.this.scrolling = false;
    }
  };

  @Override
  public void onAxisRangeUpdated(int stack, double high, double low, String source) {
  }

  /**
   * Handles range changes from any chart: ignores positive stacks, NaN edges, a missing loader and
   * empty data, may request older data, clamps the window and applies it to all four charts.
   */
  @Override
  public void onAxisRangeChanged(int stack, double high, double low, String source) {
    if (this.chartDataSource != null && !Double.isNaN(low) && !Double.isNaN(high)
        && stack <= 0 && this.mainChart.getData().getLength() != 0) {

      // dataStart, read from getIndicatorPeriod, is the lowest left edge the clamping below
      // allows.
      this.mainChart.refreshZoom();
      double dataStart = this.mainChart.getIndicatorPeriod();
      this.mainChart.setViewport(high, low);
      switch (this.mainChart.getPeriod()) {
      case _5DAYS:
      case INTRA_DAY:
        break;
      default:
        // Close to the first loaded point, request more data
        if (0.95 * low <= dataStart) {
          // The range is frozen while more data is requested; if the loader accepts, the method
          // stops and the new data arrives through onChartDataReady, which unfreezes it. Otherwise
          // the range is unfrozen and dataStart drops to 0. For example dataStart 20 and low 21
          // trigger it, since 0.95 × 21 = 19.95.
          this.mainChart.freezeRange();
          if (this.chartDataSource.requestMoreData()) {
            return;
          }
          // No more data, reset current
          this.mainChart.unfreezeRange();
          dataStart = 0.0;
        }
        break;
      }

      final double range = Math.abs(high - low);

      // Clamps the window while keeping its width: the right edge stops at the data count minus
      // 0.5 (at least 29.5), the left at dataStart - 0.5. With 250 points, dataStart 0, a width of
      // 60 and high 260, the window becomes 189.5 to 249.5.
      double currentMax = Math.max(30.0, this.mainChart.getDataCount()) - 0.5;
      if (high > currentMax) {
        low = Math.max(dataStart - 0.5, currentMax - range);
        high = currentMax;
      }
      double currentMin = dataStart - 0.5;
      if (low < currentMin) {
        high = Math.min(currentMax, currentMin + range);
        low = currentMin;
      }

      // The left edge is also held within the last minPoints points: with length 250 and minPoints
      // 200 the limit is 50, so a low of 40 with width 60 becomes 50 to 110.
      int minPoints = ScreenUtils.getPointCount(this.mainChart.getPeriod(), this.mainChart.getData());
      double multiAxisMin = this.mainChart.getData().getLength() - minPoints;
      if (low < multiAxisMin) {
        high = multiAxisMin + range;
      } else {
        multiAxisMin = low;
      }
      Util.logDebug(logTag, "[onXAxisChanged] min: " + multiAxisMin + "  max: " + high + "   range: " + range);
      // The latest button shows when more than two points lie right of the window.
      this.latestButton.setVisibility((this.mainChart.getData().getLength() - high > 2.0) ? View.VISIBLE : View.GONE);
      setChartRange(this.mainChart, 0, high, multiAxisMin, true);
      setChartRange(this.subChart0, 0, high, multiAxisMin, true);
      setChartRange(this.subChart1, 0, high, multiAxisMin, true);
      setChartRange(this.subChart2, 0, high, multiAxisMin, true);

      // Check pointer position
      if (this.pointerToggleButton.isSelected()) {
        // In pointer mode the stored ratio is mapped into the new window, so the pointer keeps its
        // relative spot while scrolling.
        updatePointLine(getCurrentPosition());
        updateInfoBar(getCurrentPosition());
      }

      // The axis end labels are refreshed from the main chart after every applied change.
      this.xAxisMinText.setText(this.mainChart.getFormattedXAxisMin());
      this.xAxisMaxText.setText(this.mainChart.getFormattedXAxisMax());
    }
  }

  private void restoreChartState(Bundle savedInstanceState) {
    Util.logDebug(logTag, "[restoreChartState] " + savedInstanceState);
    // A null bundle leaves the current saved values unchanged.
    if (savedInstanceState != null) {
      this.savedPosition = savedInstanceState.getInt("last_pos");
      this.savedTotal = savedInstanceState.getInt("last_total");
      this.savedMin = savedInstanceState.getDouble("last_min");
      this.savedMax = savedInstanceState.getDouble("last_max");
    }
  }

  private void saveChartState(Bundle savedInstanceState) {
    // Stores pointer index, data length and x window; with no data loaded the call fails, is
    // logged, and the bundle keeps whatever was put before the failure.
    try {
      savedInstanceState.putInt("last_pos", getCurrentPosition());
      savedInstanceState.putInt("last_total", this.mainChart.getData().getLength());
      savedInstanceState.putDouble("last_min", this.mainChart.getChartConfig().getXAxisMin());
      savedInstanceState.putDouble("last_max", this.mainChart.getChartConfig().getXAxisMax());
      Util.logDebug(logTag, "[saveChartState] " + savedInstanceState);
    } catch (Exception e) {
      Util.logWarning(logTag, "[saveChartState]", e);
    }
  }

  private void shareChartScreenshot() {
    // Renders the chart column into a new bitmap filled with black first, so areas the views leave
    // transparent come out black.
    int w = this.chartContainer.getMeasuredWidth();
    int h = this.chartContainer.getMeasuredHeight();
    Bitmap.Config config = Bitmap.Config.ARGB_8888;
    Bitmap iBitmap = Bitmap.createBitmap(w, h, config);

    Canvas iCanvas = new Canvas(iBitmap);
    iCanvas.drawColor(Color.BLACK);
    this.chartContainer.draw(iCanvas);

    // Draw top
    View v = findViewById(ResourceIdsMain.topBar);
    // When a top bar exists it is drawn separately and stacked above the charts in a new bitmap,
    // and both intermediate bitmaps are recycled after copying.
    if (v != null) {
      Bitmap mainBitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), config);

      Canvas mainCanvas = new Canvas(mainBitmap);
      mainCanvas.drawColor(Color.BLACK);
      v.draw(mainCanvas);

      // for top + main
      Bitmap merged = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight() + this.chartContainer.getMeasuredHeight(), config);
      Canvas combineCanvas = new Canvas(merged);
      combineCanvas.drawBitmap(mainBitmap, 0.0F, 0.0F, null);
      mainBitmap.recycle();
      combineCanvas.drawBitmap(iBitmap, 0.0F, v.getMeasuredHeight(), null);
      iBitmap.recycle();
      iBitmap = merged;
    }

    File file = Util.saveShareImage(this, iBitmap);
    if (file != null) {
      // The file is shared through the app's FileProvider authority with read permission granted
      // to the receiver; no file means nothing is shared, and a failed chooser launch is logged.
      Uri uri = FileProvider.getUriForFile(this, AadcSettings.appPackage + ".fileprovider", file);
      Intent share = new Intent(Intent.ACTION_SEND);
      share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      share.putExtra(Intent.EXTRA_STREAM, uri);
      share.setType("image/*");
      try {
        startActivity(Intent.createChooser(share, getString(StringIds.shareTitle)));
      } catch (Exception e) {
        Util.logError(logTag, e);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Keeps a private copy of each event for the long-press replay, recycling the previous copy
    // first.
    try {
      if (this.lastTouchEvent != null) {
        this.lastTouchEvent.recycle();
      }
      this.lastTouchEvent = MotionEvent.obtain(event);
      if (this.scrolling && !this.longPressed) {
        // Dispatch to the chart under the touch position
        int scrollHeight = this.scrollView.getMeasuredHeight();
        // Same screen-coordinate hit test as handlePointerDrag: bottom sub chart first, main chart
        // last.
        final int topOffset = getResources().getDisplayMetrics().heightPixels - scrollHeight;
        updateTouchRect(this.subChartContainer3);
        if (this.touchRect.contains((int) event.getX(), (int) event.getY() + topOffset)) {
          Util.logDebug(logTag, "[onScroll] by sub 3");
          this.subChart2.onTouchEvent2(event);
        } else {
          updateTouchRect(this.subChartContainer2);
          if (this.touchRect.contains((int) event.getX(), (int) event.getY() + topOffset)) {
            Util.logDebug(logTag, "[onScroll] by sub 2");
            this.subChart1.onTouchEvent2(event);
          } else {
            updateTouchRect(this.subChartContainer1);
            if (this.touchRect.contains((int) event.getX(), (int) event.getY() + topOffset)) {
              Util.logDebug(logTag, "[onScroll] by sub 1");
              this.subChart0.onTouchEvent2(event);
            } else if (this.mainChart != null) {
              // The main chart receives the stored copy rather than the original event.
              this.mainChart.dispatchTouch(this.lastTouchEvent);
            }
          }
        }
      }

      // After a long press every event moves the pointer, including the final ACTION_UP.
      if (this.longPressed) {
        handlePointerDrag(event);
      }

      // Allow clear status
      if (event.getAction() == MotionEvent.ACTION_UP) {
        // ACTION_UP ends both modes and releases the stored copy, so the next gesture starts as a
        // plain scroll.
        this.longPressed = false;
        this.scrolling = false;
        this.lastTouchEvent.recycle();
        this.lastTouchEvent = null;
      }

      // Returning true while a chart gesture is active consumes the event, so the scroll view does
      // not scroll at the same time.
      return this.scrolling;
    } catch (Exception e) {
      Util.logError(logTag, e);
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Request codes match onClick: 500 from the setting button, 501 from the chart setting button,
    // 502 from the sub chart setting buttons; results other than RESULT_OK change nothing.
    switch (requestCode) {
    case 500: {
      Util.logVerbose(logTag, "[onActivityResult] Settings: " + (resultCode == RESULT_OK));
      if (resultCode == RESULT_OK) {
        applyChartSettings();

        // The pointer index is read before the reset so labels are rebuilt for the same point
        // afterwards.
        int prev = getCurrentPosition();
        this.mainChart.applyIndicator(loadPeriodSetting(), getMainParams());
        // Only this branch rebuilds the main series name list before resetting the series.
        updateMainIndicatorSetting();
        resetChartSeries(this.mainIndicatorNames);
        try {
          updateMainChartLabels(prev, this.mainChart.getData());
        } catch (Exception e) {
          Util.logError(logTag, e);
        }
        // Reset all sub charts
        IndicatorChart2[] subCharts = new IndicatorChart2[] { this.subChart0, this.subChart1, this.subChart2 };
        // Each of the three slots is refreshed in the same order: button label, indicator with new
        // parameters, series rebuild, labels.
        for (int i = 0; i < 3; i++) {
          updateSubChartButtonText(i);
          subCharts[i].setIndicator(subCharts[i].getIndicatorType(), getSubParams(i));
          resetSubChart(subCharts[i]);
          try {
            updateSubChartLabels(i, prev, subCharts[i].getData());
          } catch (Exception e) {
            Util.logError(logTag, e);
          }
        }
      }
    }
      break;
    case 501: {
      Util.logVerbose(logTag, "[onActivityResult] Main Settings: " + (resultCode == RESULT_OK));
      if (resultCode == RESULT_OK) {
        applyChartSettings();

        int prev = getCurrentPosition();
        // Applies the new overlay parameters to the main chart only, without rebuilding the style
        // and volume name list.
        this.mainChart.applyIndicator(loadPeriodSetting(), getMainParams());
        resetChartSeries(this.mainIndicatorNames);
        try {
          updateMainChartLabels(prev, this.mainChart.getData());
        } catch (Exception e) {
          Util.logError(logTag, e);
        }
      }
    }
      break;
    case 502: {
      Util.logVerbose(logTag, "[onActivityResult] Sub Settings: " + (resultCode == RESULT_OK));
      if (resultCode == RESULT_OK) {
        applyChartSettings();
        // Sub chart slots are refreshed the same way as in the 500 branch, leaving the main chart
        // alone.
        int prev = getCurrentPosition();
        // Reset all sub charts
        IndicatorChart2[] subCharts = new IndicatorChart2[] { this.subChart0, this.subChart1, this.subChart2 };
        for (int i = 0; i < 3; i++) {
          updateSubChartButtonText(i);
          subCharts[i].setIndicator(subCharts[i].getIndicatorType(), getSubParams(i));
          resetSubChart(subCharts[i]);
          try {
            updateSubChartLabels(i, prev, subCharts[i].getData());
          } catch (Exception e) {
            Util.logError(logTag, e);
          }
        }
      }
    }
      break;
    default: {
      super.onActivityResult(requestCode, resultCode, data);
      break;
    }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onClick(View v) {
    // Every list button sets popupSourceId and refills popupItems before showing listPopup, so
    // onItemClick can tell the lists apart.
    final int id = v.getId();
    SeriesValue item = null;
    View topView = null;
    if (id == ResourceIdsMain.backButton || id == ResourceIdsMain.header) {
      finish();
    } else if (id == ResourceIdsMain.stockCode) {
      // Choosing a stock in the dialog switches to the search path with stockListIndex -1,
      // converts the number with toStockCode and loads it.
      if (this.stockSearchDialog == null) {
        this.stockSearchDialog = new StockSearchDialog();
        this.stockSearchDialog.setListener(new StockSearchDialog.OnStockSelectedListener() {
          @Override
          public void onStockSelected(int stockCode) {
            String code = toStockCode(stockCode);
            AADCActivity.this.stockListIndex = -1;
            AADCActivity.this.stockCode = code;
            loadChartData(code);
          }

          @Override
          public void onCancel() {
          }
        });
      }

      this.stockSearchDialog.setAnchor(this.stockCodeText);
      this.stockSearchDialog.show(getSupportFragmentManager(), StockSearchDialog.class.getSimpleName());
    } else if (id == ResourceIdsMain.chartTypeButton) {
      this.popupSourceId = v.getId();
      this.popupItems.clear();
      for (int i = 0; i < AadcConfigLoader.getInstance().chartStyleNames.length; i++) {
        item = new SeriesValue();
        item.enabled = false;
        // Style items carry the icon resource in start and end and the style name in data; the
        // popup uses one column per style.
        item.start = AadcConfigLoader.getInstance().chartStyleResIds[i];
        item.end = AadcConfigLoader.getInstance().chartStyleResIds[i];
        item.data = AadcConfigLoader.getInstance().chartStyleNames[i];
        this.popupItems.add(item);
      }

      this.listPopup.setSelectedIndex(this.mainIndicatorIndex);
      this.listPopup.setColumnCount(AadcConfigLoader.getInstance().chartStyleNames.length);
      this.listPopup.setItems(this.popupItems);
      topView = findViewById(ResourceIdsMain.topBar);
      // Popups open below the button, offset by the scroll position and by the top bar height when
      // the bar exists.
      this.listPopup.showBelow(v, this.scrollView.getScrollY(), (topView != null) ? topView.getMeasuredHeight() : 0);
    } else if (id == ResourceIdsMain.dataTypeButton) {
      this.popupSourceId = v.getId();
      this.popupItems.clear();
      String[] nameArray = AadcConfigLoader.getInstance().intervalLabels;
      CombinedChart.Period[] dataArray = AadcConfigLoader.getInstance().intervals;
      for (int i = 0; i < nameArray.length; i++) {
        item = new SeriesValue();
        item.name = nameArray[i];
        item.data = dataArray[i];
        this.popupItems.add(item);
      }

      this.listPopup.setSelectedIndex(this.dataTypeIndex);
      // Interval items hold the Period in data, which onItemClick applies; they show in six
      // columns.
      this.listPopup.setColumnCount(6);
      this.listPopup.setItems(this.popupItems);
      topView = findViewById(ResourceIdsMain.topBar);
      this.listPopup.showBelow(v, this.scrollView.getScrollY(), (topView != null) ? topView.getMeasuredHeight() : 0);
    } else if (id == ResourceIdsMain.marketButton) {
      this.popupSourceId = v.getId();
      this.popupItems.clear();
      for (String name : getResources().getStringArray(ArrayIds.stockListNames)) {
        item = new SeriesValue();
        item.name = name;
        this.popupItems.add(item);
      }

      // Market items carry only names; onItemClick reads the code from stockListCodes at the same
      // position.
      this.listPopup.setColumnCount(2);
      this.listPopup.setSelectedIndex(this.stockListIndex);
      this.listPopup.setItems(this.popupItems);
      topView = findViewById(ResourceIdsMain.topBar);
      this.listPopup.showBelow(v, this.scrollView.getScrollY(), (topView != null) ? topView.getMeasuredHeight() : 0);
    } else if (id == ResourceIdsMain.stickyButton) {
      // The "sticky" tag moves between the main chart container and the top view; the branch reads
      // the state before it is flipped, so a locked screen becomes unlocked with the top view
      // sticky, and the scroll view is redrawn to pick up the new tag.
      if (this.stickyToggleButton.isSelected()) {
        this.mainChartContainer.setTag(null);
        this.stickyTopView.setTag("sticky");
        this.scrollView.invalidate();
        this.scrollView.requestLayout();
      } else {
        this.mainChartContainer.setTag("sticky");
        this.stickyTopView.setTag(null);
        this.scrollView.invalidate();
        this.scrollView.requestLayout();
      }
      // The new state is saved as the locked setting, which onCreate applies on the next start.
      this.stickyToggleButton.setSelected(!this.stickyToggleButton.isSelected());
      ChartSettings.getSettings().locked = this.stickyToggleButton.isSelected();
      ChartSettings.saveCurrent(this);
    } else if (id == ResourceIdsMain.settingButton) {
      // Opens the parameter screen with request code 500, passing the maPeriodNames entry at
      // periodIndex and the overlay type's name.
      AADCParamSettingActivity.start(this, 500, AadcConfigLoader.getInstance().maPeriodNames[this.periodIndex],
          this.mainChart.getIndicatorType().name(), true);
    } else if (id == ResourceIdsMain.shareButton) {
      shareChartScreenshot();
    } else if (id == ResourceIdsMain.periodButton) {
      this.popupSourceId = v.getId();
      this.popupItems.clear();

      // The period popup uses up to six columns and the sticky-aware offset from getScrollOffset.
      String[] periodValues = AadcConfigLoader.getInstance().maTypeLabels;
      IndicatorChart.OverlayType[] periodTypes = AadcConfigLoader.getInstance().maTypes;
      for (int i = 0; i < periodValues.length; i++) {
        item = new SeriesValue();
        item.name = periodValues[i];
        item.data = periodTypes[i];
        this.popupItems.add(item);
      }

      this.listPopup.setSelectedIndex(this.periodIndex);
      this.listPopup.setColumnCount(Math.min(periodValues.length, 6));
      this.listPopup.setItems(this.popupItems);
      topView = findViewById(ResourceIdsMain.topBar);
      this.listPopup.showBelow(v, getScrollOffset(), (topView != null) ? topView.getMeasuredHeight() : 0);
    } else if (id == ResourceIdsMain.chartSettingButton) {
      AADCParamSettingActivity.start(this, 501, AadcConfigLoader.getInstance().maPeriodNames[this.periodIndex],
          this.mainChart.getIndicatorType().name(), true);
    } else if (id == ResourceIdsMain.latestButton) {
      int total = this.mainChart.getData().getLength();
      // Jumps to the newest data keeping the current width: 300 points with visibleCount 100 and
      // lastIndex 200 give a window from 200 to 300, which onAxisRangeChanged then clamps.
      onAxisRangeChanged(0, total, total - (this.mainChart.getLastIndex() - this.mainChart.getVisibleCount()), null);
      v.setVisibility(View.GONE);

      // If pointer is on
      int x = total - 1;
      // The pointer and info bar move to the last point.
      updatePointLine(x);
      updateInfoBar(x);
    } else if (id == ResourceIdsMain.scrollBottom) {
      this.scrollView.post(new Runnable() {

        @Override
        public void run() {
          AADCActivity.this.scrollView.smoothScrollTo(0, AADCActivity.this.scrollView.getBottom());
        }
      });
    } else if (id == ResourceIdsMain.verticalButton) {
      // Switching modes clears the labels of the mode being left (its grids are also hidden),
      // flips the toggle, rebuilds labels at the current position and saves the choice.
      boolean isVertical = this.verticalToggleButton.isSelected();
      if (isVertical) {
        this.mainIndicatorGrid.removeAllViews();
        this.mainIndicatorGrid.setVisibility(View.GONE);

        this.subGrid0.removeAllViews();
        this.subGrid0.setVisibility(View.GONE);

        this.subGrid1.removeAllViews();
        this.subGrid1.setVisibility(View.GONE);

        this.subGrid2.removeAllViews();
        this.subGrid2.setVisibility(View.GONE);
      } else {
        this.mainIndicatorFlow.removeAllViews();
        this.subFlow0.removeAllViews();
        this.subFlow1.removeAllViews();
        this.subFlow2.removeAllViews();
      }
      this.verticalToggleButton.setSelected(!isVertical);

      updateInfoBar(getCurrentPosition());
      ChartSettings.getSettings().popupSeriesData = this.verticalToggleButton.isSelected();
      ChartSettings.saveCurrent(this);
    } else if (id == ResourceIdsMain.pointerButton) {
      // The saved flag becomes the inverse of the toggle and is then applied; with empty data the
      // pointer is cleared and the method returns before saving.
      ChartSettings.getSettings().pointerEnabled = !this.pointerToggleButton.isSelected();
      setPointerSelected(ChartSettings.getSettings().pointerEnabled);
      if ((this.mainChart.getData() != null) && (this.mainChart.getData().getLength() == 0)) {
        updatePointLine(-1);
        updateInfoBar(-1);
        return;
      }
      // Turning the pointer off shows the last point's values in the info bar; turning it on draws
      // the pointer at the last index from a posted task.
      if (!ChartSettings.getSettings().pointerEnabled) {
        updateInfoBar(this.mainChart.getLastIndex());
      } else {
        // Post because new final point may not be available
        this.handler.post(new Runnable() {
          @Override
          public void run() {
            int x = AADCActivity.this.mainChart.getLastIndex();
            updatePointLine(x);
            updateInfoBar(x);
          }
        });
      }
      ChartSettings.saveCurrent(this);
    } else if (id == ResourceIdsMain.subIndicatorButton0 || id == ResourceIdsMain.subIndicatorButton1
        || id == ResourceIdsMain.subIndicatorButton2) {
      this.popupSourceId = v.getId();
      this.popupItems.clear();
      int indicatorIndex;
      // The popup highlights the slot's current type.
      if (v.getId() == ResourceIdsMain.subIndicatorButton0) {
        indicatorIndex = this.subIndicatorIndex0;
      } else if (v.getId() == ResourceIdsMain.subIndicatorButton1) {
        indicatorIndex = this.subIndicatorIndex1;
      } else {
        indicatorIndex = this.subIndicatorIndex2;
      }

      String[] subIndicatorValues = AadcConfigLoader.getInstance().indicatorLabels;
      IndicatorChart.SubIndicatorType[] subIndicatorTypes = AadcConfigLoader.getInstance().indicatorTypes;
      for (int i = 0; i < subIndicatorValues.length; i++) {
        item = new SeriesValue();
        item.name = subIndicatorValues[i];
        item.data = subIndicatorTypes[i];
        this.popupItems.add(item);
      }

      this.listPopup.setSelectedIndex(indicatorIndex);
      this.listPopup.setColumnCount(6);
      this.listPopup.setItems(this.popupItems);
      int[] location = new int[2];
      v.getLocationOnScreen(location);
      // Buttons closer than 200 dp to the top of the screen open the popup at the button, lower
      // ones open it above.
      final float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200.0F, getResources().getDisplayMetrics());

      if (location[1] < height) {
        this.listPopup.showAt(v);
      } else {
        this.listPopup.showAbove(v);
      }
    } else if (id == ResourceIdsMain.subSettingButton0) {
      // Opens the parameter screen for slot 0 with request code 502, passing the indicatorParams
      // entry at the slot's index and the slot's type name; slots 1 and 2 follow the same pattern.
      AADCParamSettingActivity.startWithPosition(this, 502, AadcConfigLoader.getInstance().indicatorParams[this.subIndicatorIndex0],
          this.subChart0.getIndicatorType().name(), false, 0);
    } else if (id == ResourceIdsMain.subSettingButton1) {
      AADCParamSettingActivity.startWithPosition(this, 502, AadcConfigLoader.getInstance().indicatorParams[this.subIndicatorIndex1],
          this.subChart1.getIndicatorType().name(), false, 1);
    } else if (id == ResourceIdsMain.subSettingButton2) {
      AADCParamSettingActivity.startWithPosition(this, 502, AadcConfigLoader.getInstance().indicatorParams[this.subIndicatorIndex2],
          this.subChart2.getIndicatorType().name(), false, 2);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    Util.logDebug(logTag, "[onCreate]");
    // The intent settings are stored in AadcSettings before super.onCreate runs.
    AadcSettings.pendingLanguage = getIntent().getIntExtra("d_t", 0);
    AadcSettings.currentGeneration = getIntent().getIntExtra("d_l", 0);
    this.launchType = getIntent().getIntExtra("d_al", 0);
    this.hkDataTypeExtra = getIntent().getStringExtra("d_lhktd");
    this.cnDataTypeExtra = getIntent().getStringExtra("d_lcntd");
    this.hkHolidays = getIntent().getStringArrayExtra("d_hkhd");
    this.cnHolidays = getIntent().getStringArrayExtra("d_cnhd");

    super.onCreate(savedInstanceState);
    // A fresh create has no stop state, which keeps onResume from reloading before the first load.
    this.savedState = null;

    // SenseyHelper is initialised before detection starts; dispatchTouchEvent feeds it every
    // touch.
    SenseyHelper.getInstance().init(this);
    SenseyHelper.getInstance().startTouchDetection(this, this.touchListener);
    SenseyHelper.getInstance().startScaleDetection(this, this.scaleListener);

    // Values from a saved instance bundle are applied later, in onRestoreInstanceState.
    this.savedPosition = -1;
    this.savedMin = -1.0;
    this.savedMax = -1.0;

    setContentView(LayoutIds.mainLayout);

    this.loadingView = findViewById(ResourceIdsMain.loading);
    this.refreshLayout = (SwipeRefreshLayout) findViewById(ResourceIdsMain.refreshLayout);
    this.scrollView = (StickyScrollView) findViewById(ResourceIdsMain.scrollView);
    this.chartContainer = (LinearLayout) findViewById(ResourceIdsMain.chartContainer);
    this.mainChartContainer = findViewById(ResourceIdsMain.mainChartContainer);
    // Container fields count from 1 while ids count from 0: subChartContainer1 holds the view with
    // id subChartContainer0.
    this.subChartContainer1 = findViewById(ResourceIdsMain.subChartContainer0);
    this.subChartContainer2 = findViewById(ResourceIdsMain.subChartContainer1);
    this.subChartContainer3 = findViewById(ResourceIdsMain.subChartContainer2);
    this.headerView = findViewById(ResourceIdsMain.header);
    // The back button is optional in the layout.
    View back = findViewById(ResourceIdsMain.backButton);
    if (back != null) {
      back.setOnClickListener(this);
    }
    this.stockNameText = (TextView) findViewById(ResourceIdsMain.stockName);
    this.stockCodeText = (TextView) findViewById(ResourceIdsMain.stockCode);
    this.chartTypeButton = (ImageButton) findViewById(ResourceIdsMain.chartTypeButton);
    this.dataTypeButton = (Button) findViewById(ResourceIdsMain.dataTypeButton);
    this.marketButton = (Button) findViewById(ResourceIdsMain.marketButton);
    this.stickyToggleButton = (ImageButton) findViewById(ResourceIdsMain.stickyButton);
    this.settingButton = (ImageButton) findViewById(ResourceIdsMain.settingButton);
    this.shareButton = (ImageButton) findViewById(ResourceIdsMain.shareButton);
    this.stickyTopView = findViewById(ResourceIdsMain.stickyTop);
    this.headerLayout = findViewById(ResourceIdsMain.headerLayout);

    this.periodButton = (Button) findViewById(ResourceIdsMain.periodButton);
    this.chartSettingButton = (ImageButton) findViewById(ResourceIdsMain.chartSettingButton);
    this.verticalToggleButton = (ImageButton) findViewById(ResourceIdsMain.verticalButton);
    this.pointerToggleButton = (ImageButton) findViewById(ResourceIdsMain.pointerButton);
    this.dateText = (TextView) findViewById(ResourceIdsMain.dateText);
    this.openText = (TextView) findViewById(ResourceIdsMain.openText);
    this.closeText = (TextView) findViewById(ResourceIdsMain.closeText);
    this.highText = (TextView) findViewById(ResourceIdsMain.highText);
    this.lowText = (TextView) findViewById(ResourceIdsMain.lowText);
    this.pointerImage = (ImageView) findViewById(ResourceIdsMain.pointerImage);
    this.infoBar = (RelativeLayout) findViewById(ResourceIdsMain.infoBar);
    this.xAxisMinText = (TextView) findViewById(ResourceIdsMain.xAxisMinText);
    this.xAxisMaxText = (TextView) findViewById(ResourceIdsMain.xAxisMaxText);

    this.mainIndicatorFlow = (FlowLayout) findViewById(ResourceIdsMain.mainIndicatorFlow);
    this.mainIndicatorGrid = (GridLayout) findViewById(ResourceIdsMain.mainIndicatorGrid);
    this.latestButton = (ImageButton) findViewById(ResourceIdsMain.latestButton);
    this.subIndicatorButton0 = (Button) findViewById(ResourceIdsMain.subIndicatorButton0);
    this.subIndicatorButton1 = (Button) findViewById(ResourceIdsMain.subIndicatorButton1);
    this.subIndicatorButton2 = (Button) findViewById(ResourceIdsMain.subIndicatorButton2);
    this.subTypeButton1 = (ImageButton) findViewById(ResourceIdsMain.subSettingButton0);
    this.subTypeButton2 = (ImageButton) findViewById(ResourceIdsMain.subSettingButton1);
    this.subTypeButton3 = (ImageButton) findViewById(ResourceIdsMain.subSettingButton2);

    this.subFlow0 = (FlowLayout) findViewById(ResourceIdsMain.subFlow0);
    this.subFlow1 = (FlowLayout) findViewById(ResourceIdsMain.subFlow1);
    this.subFlow2 = (FlowLayout) findViewById(ResourceIdsMain.subFlow2);

    this.subGrid0 = (GridLayout) findViewById(ResourceIdsMain.subGrid0);
    this.subGrid1 = (GridLayout) findViewById(ResourceIdsMain.subGrid1);
    this.subGrid2 = (GridLayout) findViewById(ResourceIdsMain.subGrid2);

    this.scrollBottomView = findViewById(ResourceIdsMain.scrollBottom);

    // Apply color style
    tintDrawables(this.periodButton);
    // Compound icons on these buttons are tinted to the style colour.
    tintDrawables(this.subIndicatorButton0);
    tintDrawables(this.subIndicatorButton1);
    tintDrawables(this.subIndicatorButton2);

    if (this.headerView != null) {
      this.headerView.setOnClickListener(this);
    }

    this.stockCodeText.setOnClickListener(this);
    this.chartTypeButton.setOnClickListener(this);
    this.dataTypeButton.setOnClickListener(this);
    this.marketButton.setOnClickListener(this);
    this.stickyToggleButton.setOnClickListener(this);
    this.settingButton.setOnClickListener(this);
    this.shareButton.setOnClickListener(this);
    this.periodButton.setOnClickListener(this);
    this.chartSettingButton.setOnClickListener(this);
    this.verticalToggleButton.setOnClickListener(this);
    this.pointerToggleButton.setOnClickListener(this);
    this.subIndicatorButton0.setOnClickListener(this);
    this.subIndicatorButton1.setOnClickListener(this);
    this.subIndicatorButton2.setOnClickListener(this);
    this.subTypeButton1.setOnClickListener(this);
    this.subTypeButton2.setOnClickListener(this);
    this.subTypeButton3.setOnClickListener(this);
    this.latestButton.setOnClickListener(this);
    this.latestButton.setSelected(true);
    this.scrollBottomView.setOnClickListener(this);

    // Also assign settings
    this.stickyToggleButton.setSelected(ChartSettings.getSettings().locked);
    // Saved toggles are applied before the charts exist, which is why setPointerSelected
    // null-checks each chart.
    setPointerSelected(ChartSettings.getSettings().pointerEnabled);
    this.verticalToggleButton.setSelected(ChartSettings.getSettings().popupSeriesData);

    // Force set stuck status as tag does not refresh!
    if (this.stickyToggleButton.isSelected()) {
      // Locked makes the main chart container sticky and unlocked makes the top view sticky, the
      // same mapping onClick toggles.
      this.mainChartContainer.setTag("sticky");
      this.stickyTopView.setTag(null);
      this.scrollView.invalidate();
      this.scrollView.requestLayout();
    } else {
      this.mainChartContainer.setTag(null);
      this.stickyTopView.setTag("sticky");
      this.scrollView.invalidate();
      this.scrollView.requestLayout();
    }

    // Sizes are set in a posted task, once the scroll view has a measured height. In portrait a
    // 1100-pixel scroll view with a 100-pixel top offset gives the main container round(1000 ×
    // 0.6) + 100 = 700 and each sub container 200.
    this.scrollView.post(new Runnable() {

      @Override
      public void run() {
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        final int offset = landscape ? 0 : getResources().getDimensionPixelSize(DimenIds.topOffset);
        int scrollHeight = AADCActivity.this.scrollView.getMeasuredHeight() - offset;
        final double weight = landscape ? 0.67 : 0.6;
        final double weight2 = landscape ? 0.33 : 0.2;

        AADCActivity.this.subChartHeight = (int) Math.round(weight2 * scrollHeight);
        AADCActivity.this.mainChartContainer.getLayoutParams().height = (int) Math.round(
            (scrollHeight * weight)) + offset;
        AADCActivity.this.subChartContainer1.getLayoutParams().height = AADCActivity.this.subChartHeight;
        AADCActivity.this.subChartContainer2.getLayoutParams().height = AADCActivity.this.subChartHeight;
        AADCActivity.this.subChartContainer3.getLayoutParams().height = AADCActivity.this.subChartHeight;

        refreshView(AADCActivity.this.chartContainer);
      }
    });

    // The popup is created once, and its selections go to onItemClick.
    if (this.popupItems == null) {
      this.popupItems = new ArrayList<SeriesValue>();
      this.listPopup = new ItemListPopup(this);
      this.listPopup.setOnItemClickListener(this);
    }

    // Load current symbol then init charts
    this.stockCode = ChartSettings.getLastSymbol(this);
    // The last symbol decides stockListIndex: a code found in the preset list is converted to a
    // full code, a full code whose display form is in the list is kept, and otherwise the index
    // stays -1 and loading goes through the stock info request.
    List<String> codeList = Arrays.asList(getResources().getStringArray(ArrayIds.stockListCodes));
    if (codeList.contains(this.stockCode)) {
      this.stockListIndex = codeList.indexOf(this.stockCode);
      this.stockCode = ChartDataLoader.toStockCode(this.stockCode);
      this.stockNameText.setText(getResources().getStringArray(ArrayIds.stockListNames)[this.stockListIndex]);
    } else if (codeList.contains(ChartDataLoader.toDisplayCode(this.stockCode))) {
      this.stockListIndex = codeList.indexOf(ChartDataLoader.toDisplayCode(this.stockCode));
      this.stockNameText.setText(getResources().getStringArray(ArrayIds.stockListNames)[this.stockListIndex]);
    }

    // updateMainIndicatorSetting fills mainIndicatorNames, which the main chart constructor
    // receives; each chart is built with its saved type and parameters.
    if (this.mainChart == null) {
      updateMainIndicatorSetting();
      updateSubChartButtonText(0);
      updateSubChartButtonText(1);
      updateSubChartButtonText(2);

      this.mainChart = new CombinedChart(this, AadcSettings.currentGeneration, null,
          this.mainIndicatorNames.toArray(new String[0]), loadPeriodSetting(),
          getMainParams(), getMainChartSetting());
      this.subChart0 = new IndicatorChart2(this, null,
          IndicatorChart.SubIndicatorType.valueOf(ChartSettings.getIndicatorName(0)),
          getSubParams(0), getSubChartSetting(0));
      this.subChart1 = new IndicatorChart2(this, null,
          IndicatorChart.SubIndicatorType.valueOf(ChartSettings.getIndicatorName(1)),
          getSubParams(1), getSubChartSetting(1));
      this.subChart2 = new IndicatorChart2(this, null,
          IndicatorChart.SubIndicatorType.valueOf(ChartSettings.getIndicatorName(2)),
          getSubParams(2), getSubChartSetting(2));
    }

    // The chart setting button is enabled only for overlays with parameters; in portrait each
    // slot's settings button shows only for types with parameters.
    this.chartSettingButton.setEnabled(isMainIndicator(loadPeriodSetting()));
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      this.subTypeButton1.setVisibility(isSubIndicator(IndicatorChart.SubIndicatorType
          .valueOf(ChartSettings.getIndicatorName(0))) ? View.VISIBLE : View.GONE);
      this.subTypeButton2.setVisibility(isSubIndicator(IndicatorChart.SubIndicatorType
          .valueOf(ChartSettings.getIndicatorName(1))) ? View.VISIBLE : View.GONE);
      this.subTypeButton3.setVisibility(isSubIndicator(IndicatorChart.SubIndicatorType
          .valueOf(ChartSettings.getIndicatorName(2))) ? View.VISIBLE : View.GONE);
    }

    // Each holder is emptied before the chart view is added, so a chart view never sits in a
    // holder twice.
    ViewGroup mainContainer = (ViewGroup) findViewById(ResourceIdsMain.mainChartHolder);
    mainContainer.removeAllViews();
    mainContainer.addView(this.mainChart.createChartView(this));

    ViewGroup subContainer0 = (ViewGroup) findViewById(ResourceIdsMain.subChartHolder0);
    subContainer0.removeAllViews();
    subContainer0.addView(this.subChart0.createChartView(this));

    ViewGroup subContainer1 = (ViewGroup) findViewById(ResourceIdsMain.subChartHolder1);
    subContainer1.removeAllViews();
    subContainer1.addView(this.subChart1.createChartView(this));

    ViewGroup subContainer2 = (ViewGroup) findViewById(ResourceIdsMain.subChartHolder2);
    subContainer2.removeAllViews();
    subContainer2.addView(this.subChart2.createChartView(this));

    // The activity listens to range changes from all four charts; the main chart also reports the
    // pointer x, which positions the pointer image.
    this.mainChart.setAxisChangeListener2(this);
    this.mainChart.setInteractionListener(new InteractionListener() {
      @Override
      public void onPointerMoved(float x) {
        try {
          RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) AADCActivity.this.pointerImage.getLayoutParams();
          // Centres the image on x: x 300 with a 40-pixel image gives a left margin of 280.
          layoutParams.leftMargin = (int) (x - AADCActivity.this.pointerImage.getMeasuredWidth() / 2);
          AADCActivity.this.pointerImage.invalidate();
          AADCActivity.this.pointerImage.requestLayout();
        } catch (Exception e) {
          Util.logError(logTag, e);
        }
      }
    });
    this.subChart0.setAxisChangeListener2(this);
    this.subChart1.setAxisChangeListener2(this);
    this.subChart2.setAxisChangeListener2(this);

    // onTouch sees every scroll view touch; the sticky listener toggles the scroll-to-bottom
    // button.
    this.scrollView.setOnTouchListener(this);
    this.scrollView.addOnStickyScrollViewListener(new StickyScrollView.OnStickyScrollViewListener() {

      @Override
      public void onScrollChanged(int x, int y, int oldX, int oldY) {
        if (AADCActivity.this.scrollView.getChildAt(0).getBottom() - 40 <= AADCActivity.this.scrollView.getHeight()
            + AADCActivity.this.scrollView.getScrollY()) {
          // Hide if view is bottom
          AADCActivity.this.scrollBottomView.setVisibility(View.GONE);
        } else {
          AADCActivity.this.scrollBottomView.setVisibility(View.VISIBLE);
        }
      }
    });

    if (this.chartDataSource == null) {
      this.chartDataSource = new ChartDataLoader(this.hkDataTypeExtra, this.cnDataTypeExtra,
          this.hkHolidays, this.cnHolidays, this);
      // The loader starts with cache off, more-data requests allowed and live updates;
      // startLoading later turns the cache on only for intraday.
      this.chartDataSource.setUseCache(false);
      this.chartDataSource.setMoreDataEnabled(true);
      this.chartDataSource.setDataMode(Criteria.DataSource.LIVEUPDATE);
    }

    // applyDataPeriodSetting sets dataTypeIndex, which labels the interval button.
    applyDataPeriodSetting();
    this.dataTypeButton.setText(AadcConfigLoader.getInstance().intervalLabels[this.dataTypeIndex]);

    // A non-zero launch type disables pull to refresh.
    if (this.launchType != 0) {
      this.refreshLayout.setEnabled(false);
    } else {
      this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
          loadChartData(AADCActivity.this.stockCode);
        }
      });
    }

    // The first load is posted with a 500 ms delay rather than run inside onCreate.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        loadChartData(AADCActivity.this.stockCode);
      }
    }, 500L);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Releases Sensey, then destroys the loader and clears the field so onChartDataReady finds
    // null and does nothing.
    SenseyHelper.getInstance().release();
    AbstractManagedView managedView = this.chartDataSource;
    if (managedView != null) {
      managedView.destroy();
      this.chartDataSource = null;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Selections dispatch on popupSourceId; each branch updates its button, writes the setting,
    // refreshes the affected chart and saves settings, except the market branch, which only
    // switches stock and loads it.
    Object item = parent.getAdapter().getItem(position);
    if (item instanceof SeriesValue) {
      SeriesValue event = (SeriesValue) item;
      if (this.popupSourceId == ResourceIdsMain.chartTypeButton) {
        // for main chart
        this.chartTypeButton.setImageResource(event.start);
        // A new style rebuilds the main series with the current overlay.
        ChartSettings.getSettings().mainChart.chartType = (String) event.data;
        updateMainIndicatorSetting();
        resetChartSeries(this.mainIndicatorNames);

        ChartSettings.saveCurrent(this);
      } else if (this.popupSourceId == ResourceIdsMain.dataTypeButton) {
        this.dataTypeButton.setText(event.name);
        ChartSettings.getSettings().dataType = ((CombinedChart.Period) event.data).name();
        // A new interval is applied to every chart and the current stock is reloaded.
        applyDataPeriodSetting();
        loadChartData(this.stockCode);

        ChartSettings.saveCurrent(this);
      } else if (this.popupSourceId == ResourceIdsMain.periodButton) {
        this.periodButton.setText(event.name);
        ChartSettings.getSettings().mainChart.indicator = ((IndicatorChart.OverlayType) event.data).name();
        // The new overlay is applied with its parameters, the series rebuilt and the labels
        // redrawn at the current position.
        this.mainChart.applyIndicator(loadPeriodSetting(), getMainParams());
        resetChartSeries(this.mainIndicatorNames);
        try {
          updateMainChartLabels(getCurrentPosition(), this.mainChart.getData());
        } catch (Exception e) {
          Util.logError(logTag, e);
        }

        this.chartSettingButton.setEnabled(isMainIndicator((IndicatorChart.OverlayType) event.data));
        ChartSettings.saveCurrent(this);
      } else if (this.popupSourceId == ResourceIdsMain.subIndicatorButton0) {
        this.subIndicatorButton0.setText(event.name);
        // Slot 0 is saved as subChartType1, and updateSubChartButtonText then refreshes the slot
        // index from the saved name; slots 1 and 2 use subChartType2 and subChartType3.
        ChartSettings.getSettings().subChartType1 = ((IndicatorChart.SubIndicatorType) event.data).name();
        updateSubChartButtonText(0);
        this.subChart0.setIndicator((IndicatorChart.SubIndicatorType) event.data, getSubParams(0));
        resetSubChart(this.subChart0);
        try {
          updateSubChartLabels(0, getCurrentPosition(), this.subChart0.getData());
        } catch (Exception e) {
          Util.logError(logTag, e);
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
          this.subTypeButton1.setVisibility(isSubIndicator((IndicatorChart.SubIndicatorType) event.data)
              ? View.VISIBLE : View.GONE);
        }
        ChartSettings.saveCurrent(this);
      } else if (this.popupSourceId == ResourceIdsMain.subIndicatorButton1) {
        this.subIndicatorButton1.setText(event.name);
        ChartSettings.getSettings().subChartType2 = ((IndicatorChart.SubIndicatorType) event.data).name();
        updateSubChartButtonText(1);
        this.subChart1.setIndicator((IndicatorChart.SubIndicatorType) event.data, getSubParams(1));
        resetSubChart(this.subChart1);
        try {
          updateSubChartLabels(1, getCurrentPosition(), this.subChart1.getData());
        } catch (Exception e) {
          Util.logError(logTag, e);
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
          this.subTypeButton2.setVisibility(isSubIndicator((IndicatorChart.SubIndicatorType) event.data)
              ? View.VISIBLE : View.GONE);
        }
        ChartSettings.saveCurrent(this);
      } else if (this.popupSourceId == ResourceIdsMain.subIndicatorButton2) {
        this.subIndicatorButton2.setText(event.name);
        ChartSettings.getSettings().subChartType3 = ((IndicatorChart.SubIndicatorType) event.data).name();
        updateSubChartButtonText(2);
        this.subChart2.setIndicator((IndicatorChart.SubIndicatorType) event.data, getSubParams(2));
        resetSubChart(this.subChart2);
        try {
          updateSubChartLabels(2, getCurrentPosition(), this.subChart2.getData());
        } catch (Exception e) {
          Util.logError(logTag, e);
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
          this.subTypeButton3.setVisibility(isSubIndicator((IndicatorChart.SubIndicatorType) event.data)
              ? View.VISIBLE : View.GONE);
        }
        ChartSettings.saveCurrent(this);
      } else if (this.popupSourceId == ResourceIdsMain.marketButton) {
        // position indexes both stockListCodes and stockListNames, so the two arrays must match in
        // length and order.
        this.stockCode = ChartDataLoader.toStockCode(getResources().getStringArray(ArrayIds.stockListCodes)[position]);
        this.stockNameText.setText(getResources().getStringArray(ArrayIds.stockListNames)[position]);
        this.stockListIndex = position;
        loadChartData(this.stockCode);
      }
    }
  }

  /**
   * Builds the main series list from the saved style, putting "Bar" first when volume is shown,
   * for example ["Bar", "FilledLine"], then updates the style index and icon.
   */
  private void updateMainIndicatorSetting() {
    this.mainIndicatorNames.clear();
    this.mainIndicatorNames.add(ChartSettings.getSettings().mainChart.chartType);
    if (ChartSettings.getSettings().mainChart.showVolume) {
      this.mainIndicatorNames.add(0, "Bar");
    }

    this.mainIndicatorIndex = AadcConfigLoader.indexOf(
        AadcConfigLoader.getInstance().chartStyleNames,
        ChartSettings.getSettings().mainChart.chartType);
    this.chartTypeButton
        .setImageResource(AadcConfigLoader.getInstance().chartStyleResIds[this.mainIndicatorIndex]);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onRestart() {
    super.onRestart();
    // Only an activity that went through onStop has savedState to restore.
    if (this.savedState != null) {
      restoreChartState(this.savedState);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    Util.logDebug(logTag, "[onRestoreInstanceState]");
    // Restores the saved window and pointer, which the next onChartDataReady applies.
    restoreChartState(savedInstanceState);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onResume() {
    super.onResume();
    // Parameters are reapplied on every resume; the stock reloads only when savedState exists,
    // that is after a stop.
    applyChartSettings();

    // Reload last time data if existed. Skip for first time
    if (this.savedState != null) {
      loadChartData(this.stockCode);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    Util.logDebug(logTag, "[onSaveInstanceState]");
    saveChartState(outState);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onStart() {
    super.onStart();
    // Landscape hides the status bar and lays out full screen.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    }

    AbstractManagedView managedView = this.chartDataSource;
    // Reactivates the loader after a stop, switches its controller to immediate updates and
    // flushes pending ones.
    if (managedView != null && !managedView.isActivated()) {
      this.chartDataSource.activate();
      this.chartDataSource.getController().setUpdateMode(ChannelCache.UpdateMode.IMMEDIATE);
      this.chartDataSource.getController().flushAllUpdates();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onStop() {
    super.onStop();
    AbstractManagedView managedView = this.chartDataSource;
    if (managedView != null) {
      managedView.deactivateView();
    }

    // A new bundle each stop, filled by saveChartState and read by onRestart.
    this.savedState = new Bundle();
    saveChartState(this.savedState);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onChartDataReady(final boolean update) {

    // All view work runs on the UI thread through runOnUiThread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (AADCActivity.this.chartDataSource != null) {
          final StockChartInfo stockData = AADCActivity.this.chartDataSource
              .getStockChartInfo(AADCActivity.this.stockCode);
          // Empty results only matter for full loads: updates are ignored, while a full load stops
          // the spinner, shows the no-data message and, when a data object exists, clears all four
          // charts and the pointer.
          if ((stockData == null) || (stockData.getLength() == 0)) {
            Util.logDebug(logTag, "[onChartDataReady]" + AADCActivity.this.stockCode
                + " has no item.... isUpdate: " + update);

            if (!update) {
              AADCActivity.this.refreshLayout.setRefreshing(false);
              setLoadingVisible(false);
              Toast.makeText(AADCActivity.this, StringIds.noData, Toast.LENGTH_LONG).show();
              if (stockData != null) {
                AADCActivity.this.mainChart.computeDefault();
                AADCActivity.this.mainChart.unfreezeRange();
                AADCActivity.this.mainChart.updateChart(AADCActivity.this, stockData);
                AADCActivity.this.mainChart.refresh();

                AADCActivity.this.subChart0.computeDefault();
                AADCActivity.this.subChart0.onDataUpdated(AADCActivity.this, stockData);
                AADCActivity.this.subChart0.refresh();

                AADCActivity.this.subChart1.computeDefault();
                AADCActivity.this.subChart1.onDataUpdated(AADCActivity.this, stockData);
                AADCActivity.this.subChart1.refresh();

                AADCActivity.this.subChart2.computeDefault();
                AADCActivity.this.subChart2.onDataUpdated(AADCActivity.this, stockData);
                AADCActivity.this.subChart2.refresh();

                updatePointLine(-1);
                updateInfoBar(-1);
              }
            }
            return;
          }

          // Compares the main chart's lastIndex with the new length: lastIndex 249 and length 250
          // differ by 1 and the update is drawn, any other gap skips it.
          final int oldMax = AADCActivity.this.mainChart.getLastIndex();
          final int newMax = stockData.getLength();
          Util.logVerbose(logTag, "[onChartDataReady] max: " + oldMax + ", new: " + newMax);

          // Updates only apply when exactly one new point arrived
          if (update && newMax - oldMax != 1) {
            return;
          }

          if (!update) {
            AADCActivity.this.refreshLayout.setRefreshing(false);
            // A full load saves the symbol, forces the FilledLine style for intraday and five-day
            // periods, and shows the code without dots or capitals, so "00700.HK" becomes "00700".
            ChartSettings.saveLastSymbol(AADCActivity.this, AADCActivity.this.stockCode);
            switch (AADCActivity.this.mainChart.getPeriod()) {
            case _5DAYS:
            case INTRA_DAY:
              ChartSettings.getSettings().mainChart.chartType = "FilledLine";
              updateMainIndicatorSetting();
              ChartSettings.saveCurrent(AADCActivity.this);
              break;
            default:
              break;
            }
            AADCActivity.this.stockCodeText.setText(AADCActivity.this.stockCode.replaceAll("[.A-Z]", ""));
          }

          // All four charts take the new data in the same steps; the sub charts also take the main
          // chart's x label map so dates line up.
          AADCActivity.this.mainChart.computeDefault();
          AADCActivity.this.mainChart.unfreezeRange();
          AADCActivity.this.mainChart.updateChart(AADCActivity.this, stockData);
          AADCActivity.this.mainChart.setPrimaryDataSeries(stockData.getTime());
          AADCActivity.this.mainChart.setSecondaryDataSeries(stockData.getClose());
          AADCActivity.this.mainChart.refresh();

          AADCActivity.this.subChart0.computeDefault();
          AADCActivity.this.subChart0.onDataUpdated(AADCActivity.this, stockData);
          AADCActivity.this.subChart0.setPrimaryDataSeries(stockData.getTime());
          AADCActivity.this.subChart0.updateXLabels(AADCActivity.this.mainChart.getXLabelMap());
          AADCActivity.this.subChart0.refresh();

          AADCActivity.this.subChart1.computeDefault();
          AADCActivity.this.subChart1.onDataUpdated(AADCActivity.this, stockData);
          AADCActivity.this.subChart1.setPrimaryDataSeries(stockData.getTime());
          AADCActivity.this.subChart1.updateXLabels(AADCActivity.this.mainChart.getXLabelMap());
          AADCActivity.this.subChart1.refresh();

          AADCActivity.this.subChart2.computeDefault();
          AADCActivity.this.subChart2.onDataUpdated(AADCActivity.this, stockData);
          AADCActivity.this.subChart2.setPrimaryDataSeries(stockData.getTime());
          AADCActivity.this.subChart2.updateXLabels(AADCActivity.this.mainChart.getXLabelMap());
          AADCActivity.this.subChart2.refresh();

          // Without saved state the pointer goes to the last point on a full load or follows the
          // stored ratio on an update; with the pointer off the info bar shows the last index.
          if (stockData.getLength() != 0 && (!update || newMax - oldMax == 1)) {
            if (AADCActivity.this.savedPosition < 0) {
              if (AADCActivity.this.pointerToggleButton.isSelected()) {
                // Reset to latest
                if (!update) {
                  AADCActivity.this.pointRatio = Double.NaN;
                }
                int pos = update ? getCurrentPosition() : stockData.getLength() - 1;
                updatePointLine(pos);
                updateInfoBar(pos);
              } else {
                updateInfoBar(AADCActivity.this.mainChart.getLastIndex());
              }

              // Sub charts whose lastIndex differs from the main chart are given the main chart's
              // window.
              if (AADCActivity.this.mainChart.getLastIndex() != AADCActivity.this.subChart0.getLastIndex()) {
                setChartRange(AADCActivity.this.subChart0, 0, AADCActivity.this.mainChart.getLastIndex(), AADCActivity.this.mainChart.getVisibleCount(), true);
              }
              if (AADCActivity.this.mainChart.getLastIndex() != AADCActivity.this.subChart1.getLastIndex()) {
                setChartRange(AADCActivity.this.subChart1, 0, AADCActivity.this.mainChart.getLastIndex(), AADCActivity.this.mainChart.getVisibleCount(), true);
              }
              if (AADCActivity.this.mainChart.getLastIndex() != AADCActivity.this.subChart2.getLastIndex()) {
                setChartRange(AADCActivity.this.subChart2, 0, AADCActivity.this.mainChart.getLastIndex(), AADCActivity.this.mainChart.getVisibleCount(), true);
              }
              AADCActivity.this.xAxisMinText.setText(AADCActivity.this.mainChart.getFormattedXAxisMin());
              AADCActivity.this.xAxisMaxText.setText(AADCActivity.this.mainChart.getFormattedXAxisMax());
            } else {
              Util.logDebug(logTag, "[onChartDataReady] found old position data, restoring... min: "
                  + AADCActivity.this.savedMin + " max: " + AADCActivity.this.savedMax);
              // The delay lets the previous range settle first
              new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                  // Saved values are shifted by the number of points added since saving:
                  // savedTotal 250 and a new length of 253 move max 240 to 243 and the pointer 238
                  // to 241, which is then capped at the last index.
                  if ((AADCActivity.this.savedTotal > 0) && (AADCActivity.this.savedTotal != stockData.getLength())) {
                    int change = stockData.getLength() - AADCActivity.this.savedTotal;
                    AADCActivity.this.savedMax += change;
                    AADCActivity.this.savedMin += change;
                    AADCActivity.this.savedPosition += change;
                    if (AADCActivity.this.savedPosition >= stockData.getLength()) {
                      AADCActivity.this.savedPosition = stockData.getLength() - 1;
                    }
                    Util.logDebug(logTag, "[onChartDataReady] found chart data changed, new total: "
                        + stockData.getLength() + " old total: " + AADCActivity.this.savedTotal);
                    Util.logDebug(logTag, "[onChartDataReady] found chart data changed, offset: " + change);
                    Util.logDebug(logTag, "[onChartDataReady] found chart data changed, adj. min: "
                        + AADCActivity.this.savedMin + " adj. max: " + AADCActivity.this.savedMax
                        + " adj. pos=" + AADCActivity.this.savedPosition);
                  }

                  setChartRange(AADCActivity.this.mainChart, 0, AADCActivity.this.savedMax, AADCActivity.this.savedMin, true);
                  setChartRange(AADCActivity.this.subChart0, 0, AADCActivity.this.savedMax, AADCActivity.this.savedMin, true);
                  setChartRange(AADCActivity.this.subChart1, 0, AADCActivity.this.savedMax, AADCActivity.this.savedMin, true);
                  setChartRange(AADCActivity.this.subChart2, 0, AADCActivity.this.savedMax, AADCActivity.this.savedMin, true);

                  if (AADCActivity.this.pointerToggleButton.isSelected()) {
                    AADCActivity.this.updatePointLine(AADCActivity.this.savedPosition);
                    AADCActivity.this.updateInfoBar(AADCActivity.this.savedPosition);
                  } else {
                    AADCActivity.this.updateInfoBar(AADCActivity.this.mainChart.getLastIndex());
                  }

                  // The saved window and pointer are reset so the next load takes the default
                  // path; savedTotal keeps its value.
                  AADCActivity.this.savedPosition = -1;
                  AADCActivity.this.savedMax = AADCActivity.this.savedMin = -1.0;

                  AADCActivity.this.xAxisMinText.setText(AADCActivity.this.mainChart.getFormattedXAxisMin());
                  AADCActivity.this.xAxisMaxText.setText(AADCActivity.this.mainChart.getFormattedXAxisMax());
                }
              }, 300L);
            }
          }

          // The loading view hides after every drawn result; a full load also hides the latest
          // button.
          AADCActivity.this.setLoadingVisible(false);
          if (!update) {
            AADCActivity.this.latestButton.setVisibility(View.GONE);
          }
        }
      }
    });
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onChartDataFail() {
    Util.logDebug(logTag, "[onChartDataFail]" + this.stockCode + " has no item");
    // On failure the spinner stops and the loading view hides, leaving the charts as they were.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AADCActivity.this.refreshLayout.setRefreshing(false);
        setLoadingVisible(false);
      }
    });
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onChartDataTimeout() {
    // A timeout ends the load the same way as a failure.
    Util.logDebug(logTag, "[onChartDataTimeout]" + this.stockCode + " has no item");
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AADCActivity.this.refreshLayout.setRefreshing(false);
        setLoadingVisible(false);
      }
    });
  }

}
