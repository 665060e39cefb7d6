/*
 * Shows a chart image for a stock, index or forex code inside a ChartWebView, and lets the user
 * change its period, drawing type, main and sub indicators and their parameters. MainActivity
 * supplies the Setting and ChartSetting objects. Each control writes its choice into ChartSetting
 * under keys picked by mFromPage: a "us_" prefix for page 15, "futures_" for page 63 and no prefix
 * otherwise. Most controls then persist the change through PreferenceStore and call
 * loadImageChart, which asks StockChart for an image URL sized to the chart and wraps it in a
 * small HTML page. Portrait shows a period strip and an animated type picker, while landscape
 * shows a ChartTypeMenuBar and a settings popup. Every list choice goes through one shared
 * centered popup, and onItemClick dispatches on mPopupDialogId to tell the lists apart.
 */
package com.valletro.mwinner.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.android.dm.model.Forex;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.StockChart;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.adapter.PopupWindowAdapter;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.ChartConfigPopWindow;
import com.valletro.mwinner.view.ChartTypeMenuBar;
import com.valletro.mwinner.view.ChartWebView;
import com.valletro.mwinner.view.NumPadDialog;
import com.valletro.mwinner.view.dialog.ChartParamDialog;
import com.valletro.mwinner.view.dialog.NumberInputDialog;
import com.valletro.mwinner.view.dialog.SimpleStockSearchDialog;

import java.util.ArrayList;

public class StockChartFragment extends BaseFragment implements ChartWebView.ChartWebViewEventListener, View.OnTouchListener, View.OnClickListener, SimpleStockSearchDialog.OnEditListener, NumPadDialog.OnEditListener, NumberInputDialog.OnInputListener, AdapterView.OnItemClickListener, Animation.AnimationListener
{
  
  public static final String EXTRA_SOURCE_PAGE = "extra_source_page";
  public static final String EXTRA_STOCK_CODE = "extra_stock_code";
  
  /**
   * States of the portrait type picker. showAnimationForType and hideAnimationForType set the
   * OPENING and CLOSING states when a slide starts, and onAnimationEnd turns them into OPEN and
   * CLOSE once it finishes.
   */
  private static final int STATUS_CLOSE = 0;
  private static final int STATUS_OPEN = 1;
  private static final int STATUS_CLOSING = 2;
  private static final int STATUS_OPENING = 3;
  
  /**
   * Values for mDialogJob. They tell onEdit whether a number from the search dialog is a new stock
   * code or a parameter value to write into mTextViewInputBox.
   */
  private static final int DIALOG_STOCK_INPUT = 0;
  private static final int DIALOG_PARA_BOX = 1;
  
  /**
   * Passed to loadDataWithBaseURL by loadImageChart along with the HTML built in loadHtmlSource.
   */
  public static final String MINETYPE = "text/html";
  public static final String ENCODING = "utf-8";
  
  private ChartWebView mWebView;
  private Button mButtonMenuMoreOptions;
  private Button mButtonMenuIndex;
  private Button mButtonMenuForex;
  private Button mButtonMenuShare;
  private Button mButtonTypeClose;
  private Button mButtonMenuAfterHr;
  private Button mButtonMenuFutures;
  
  /**
   * Portrait-only widgets. onFindView binds them only in the portrait branch and leaves them null
   * in landscape, so they are reached only from portrait paths such as the period strip, the type
   * picker and setButtonTypeRes.
   */
  private ImageButton mButtonTypeSelected;
  private ImageButton mButtonTypeCandle;
  private ImageButton mButtonTypeLine;
  private ImageButton mButtonTypeOhlc;
  private TextView mTextViewInput;
  private TextView mTextViewInputBox;
  
  private ListView mListViewPopupWindow;
  private RelativeLayout mLayoutType1D;
  private RelativeLayout mLayoutType1M;
  private RelativeLayout mLayoutType3M;
  private RelativeLayout mLayoutType6M;
  private RelativeLayout mLayoutType1Y;
  private RelativeLayout mLayoutMore;
  
  /**
   * The drop-down type picker that holds the candle, line and OHLC buttons. It is slid in and out
   * by the two animation methods, and mButtonTypeSelected stands in for it while it is closed.
   */
  private LinearLayout mLinearLayoutType;
  /**
   * mLayoutChartPopUp is the generic control bar that a tap on the chart shows or hides. The Top
   * bar is bound only in landscape, and the futures bar takes the generic bar's place on page 63.
   */
  private LinearLayout mLayoutChartPopUp;
  private LinearLayout mLayoutChartPopUpTop;
  private LinearLayout mLayoutFutureChartPopUp;
  
  private ImageView mImageViewRotate;
  private View mViewPopupWindow;
  private View mViewRotate;
  
  /**
   * Shown by showShadowLayerForType while the type picker opens and hidden again when it closes.
   * onClick has no case for their ids, so a tap on one changes no setting.
   */
  private View mShadowLayer1D;
  private View mShadowLayer1M;
  private View mShadowLayer1Y;
  private View mShadowLayer3M;
  private View mShadowLayer6M;
  private View mShadowLayerMore;
  
  private TextView mTextViewType1D;
  private TextView mTextViewType1M;
  private TextView mTextViewType3M;
  private TextView mTextViewType6M;
  private TextView mTextViewType1Y;
  
  private ChartTypeMenuBar mTypeMenuBar;
  
  /**
   * Taken from MainActivity in onPreCreateView. The cancel button replaces mChartSetting with a
   * copy reloaded from PreferenceStore, which drops edits made in the popup that were never saved.
   */
  private Setting mSetting;
  private ChartSetting mChartSetting;
  /**
   * Created lazily by showPopWindow the first time the settings popup opens, and null before that.
   * The popup, its list choices and the parameter dialog all write into mChartSetting.
   */
  private ChartConfigPopWindow mOptionsPopupWindow;
  private ChartParamDialog mChartParamDialog;
  private PopupWindowAdapter mPopupWindowAdapter;
  
  /**
   * Read once from Setting in onPreCreateView. When it is false, onResume shows the rotate hint,
   * and displayRotateBox then stores true so the hint appears at most once.
   */
  private boolean mIsDisplayedRotateBox;
  /**
   * Local copy of MainActivity.isFullScreen. onResume compares the two to notice a change made
   * while the fragment was hidden, and onReceiveEvent(32) reads it to decide between collapsing
   * full screen and going back.
   */
  private boolean mIsFullScreen;
  /**
   * Both start at 0, so the first loadImageChart call from onSetView asks for a 0-by-0 image.
   * onChartSizeChanged later sets the real size and reloads the chart.
   */
  private int mChartWidth;
  private int mChartHeight;
  /**
   * Identifies which chart the parameter dialog is editing: 4 is the main chart and 5, 6 and 7 are
   * sub charts 1, 2 and 3. The setting buttons set it, and the param reset and OK buttons read it.
   */
  private int mDialogId;
  private int mDialogJob;
  private int mForexPosition;
  /**
   * Read from the "from_page" extra in onInitView. It selects the key prefix and the layout
   * variant throughout: 15 and 63 have their own branches, and every other value takes the default
   * one.
   */
  private int mFromPage;
  private int mOrientation;
  /**
   * Identifies which list the shared centered popup shows: 1 indices, 2 periods, 3 period groups,
   * 4 main chart types, 5 to 7 sub charts 1 to 3, and 8 forex. onItemClick switches on it, so it
   * must be set before each popup opens.
   */
  private int mPopupDialogId;
  private int mStatus;
  private int mStockPosition;
  /**
   * The full code passed to StockChart, including any market suffix. For example, a stored
   * "stock_id" of "123" becomes "123.HK" in onInitView.
   */
  private String mStockCode;
  
  /**
   * Display names shown in the popups. mIndexValueList and mForexValueList hold the codes at the
   * same positions, so a chosen row index selects the matching code directly.
   */
  private String[] mForexList;
  private String[] mMainChartList;
  private String[] mSubChartList;
  private String[] mPeriodTypeList;
  private String[] mPeriodList;
  private String[] mIndexList;
  private String[] mIndexValueList;
  private ArrayList<String> mForexValueList;
  /**
   * Backing list of mPopupWindowAdapter. Each list button clears it and refills it before it shows
   * the popup.
   */
  private ArrayList<String> mPopupList;
  
  /**
   * Touch coordinates of the first and second finger, recorded by onTouch at pointer down and
   * pointer up.
   */
  private double eX0;
  private double eX1;
  private double eY0;
  private double eY1;
  private double sX0;
  private double sX1;
  private double sY0;
  private double sY1;
  
  /**
   * Used for tap detection in onTouch. mStartY is the y position at ACTION_DOWN, and mActionMove
   * becomes true once the finger has moved more than 10 pixels vertically.
   */
  private int mStartY;
  private boolean mActionMove;

  /**
   * Starts with the type picker closed, the search dialog set up for stock input and full screen
   * assumed off until onResume compares against MainActivity.
   */
  public StockChartFragment()
  {
    mDialogJob = DIALOG_STOCK_INPUT;
    mStatus = STATUS_CLOSE;
    mIsFullScreen = false;
  }

  /**
   * No request is built through this hook. The forex request is built directly in
   * getForexIndexList, and its reply arrives in onResponse.
   */
  @Override
  protected Request onCreateRequest(int requestId)
  {
    return null;
  }
  
  /**
   * Caches the settings objects and orientation from the host. The casts assume the host activity
   * is a MainActivity, and later steps such as onInitView read the mChartSetting stored here.
   */
  @Override
  protected void onPreCreateView(Bundle savedInstanceState)
  {
    super.onPreCreateView(savedInstanceState);
    MainActivity main = ((MainActivity) getActivity());
    mSetting = main.getSetting();
    mChartSetting = main.getChartSetting();
    mOrientation = main.getOrientation();
    mIsDisplayedRotateBox = mSetting.getBooleanExtra("display_rotate_box", false);
  }

  /**
   * Inflates the chart layout and binds the views both orientations share. It then binds only the
   * current orientation's controls, so the other set stays null. The popup list view is inflated
   * separately.
   */
  @Override
  protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_stock_chart, container, false);
    mWebView = (ChartWebView) view.findViewById(R.id.chart_web_view);
    mLayoutChartPopUp = (LinearLayout) view.findViewById(R.id.linear_layout_stock_chart_pop_up);
    mButtonMenuIndex = (Button) view.findViewById(R.id.button_index);
    mButtonMenuForex = (Button) view.findViewById(R.id.button_forex);
    mButtonMenuShare = (Button) view.findViewById(R.id.button_share);
    mTextViewInput = (TextView) view.findViewById(R.id.text_view_input);

    mLayoutFutureChartPopUp = (LinearLayout) view.findViewById(R.id.linear_layout_future_stock_chart_pop_up);
    mButtonMenuAfterHr = (Button) view.findViewById(R.id.button_after_hr);
    mButtonMenuFutures = (Button) view.findViewById(R.id.button_futures);
    
    // Only portrait binds the period strip, the type picker and the rotate hint, and only
    // landscape binds the more button, the top bar and the menu bar. Code elsewhere tells them
    // apart by mOrientation or by null checks.
    if (mOrientation == Configuration.ORIENTATION_PORTRAIT)
    {
      mViewRotate = view.findViewById(R.id.layout_rotate);
      mImageViewRotate = (ImageView) view.findViewById(R.id.image_view_rotate_phone);
      mLinearLayoutType = (LinearLayout) view.findViewById(R.id.linear_layout_type);
      mButtonTypeSelected = (ImageButton) view.findViewById(R.id.button_type_selected);
      mButtonTypeCandle = (ImageButton) view.findViewById(R.id.button_type_candle);
      mButtonTypeLine = (ImageButton) view.findViewById(R.id.button_type_line);
      mButtonTypeOhlc = (ImageButton) view.findViewById(R.id.button_type_ohlc);
      mButtonTypeClose = (Button) view.findViewById(R.id.button_type_close);
      mLayoutType1D = (RelativeLayout) view.findViewById(R.id.relative_layout_type_1D);
      mLayoutType1M = (RelativeLayout) view.findViewById(R.id.relative_layout_type_1M);
      mLayoutType3M = (RelativeLayout) view.findViewById(R.id.relative_layout_type_3M);
      mLayoutType6M = (RelativeLayout) view.findViewById(R.id.relative_layout_type_6M);
      mLayoutType1Y = (RelativeLayout) view.findViewById(R.id.relative_layout_type_1Y);
      mLayoutMore = (RelativeLayout) view.findViewById(R.id.relative_layout_more);
      
      mShadowLayer1D = view.findViewById(R.id.shadow_layer_1D);
      mShadowLayer1M = view.findViewById(R.id.shadow_layer_1M);
      mShadowLayer3M = view.findViewById(R.id.shadow_layer_3M);
      mShadowLayer6M = view.findViewById(R.id.shadow_layer_6M);
      mShadowLayer1Y = view.findViewById(R.id.shadow_layer_1Y);
      mShadowLayerMore = view.findViewById(R.id.shadow_layer_more);

      mTextViewType1D = (TextView) view.findViewById(R.id.text_view_type_1D);
      mTextViewType1M = (TextView) view.findViewById(R.id.text_view_type_1M);
      mTextViewType3M = (TextView) view.findViewById(R.id.text_view_type_3M);
      mTextViewType6M = (TextView) view.findViewById(R.id.text_view_type_6M);
      mTextViewType1Y = (TextView) view.findViewById(R.id.text_view_type_1Y);
      
    }
    else
    {
      mButtonMenuMoreOptions = (Button) view.findViewById(R.id.button_more);
      mLayoutChartPopUpTop = (LinearLayout) view.findViewById(R.id.linear_layout_stock_chart_pop_up_top);
      mTypeMenuBar = (ChartTypeMenuBar) view.findViewById(R.id.layout_chart_type);
    }
    
    // Inflated without a parent. Only its ListView is used in this class: onInitView gives it an
    // adapter and onSetView makes this fragment its item listener.
    mViewPopupWindow = inflater.inflate(R.layout.popup_content_list_view, null, false);
    mListViewPopupWindow = (ListView) mViewPopupWindow.findViewById(R.id.list_view);
    return view;
  }

  /**
   * Loads the string arrays that the popups use, creates the parameter dialog, and derives
   * mFromPage and mStockCode from ChartSetting. It relies on mChartSetting from onPreCreateView
   * and on mListViewPopupWindow from onFindView.
   */
  @Override
  protected void onInitView(View view)
  {
    MainActivity main = ((MainActivity) getActivity());
    mForexList = main.getResources().getStringArray(R.array.forex_list);
    mForexValueList = new ArrayList<String>();
    mPeriodTypeList = main.getResources().getStringArray(R.array.period_type_list);
    mPeriodList = main.getResources().getStringArray(R.array.period_daily_list);
    mMainChartList = main.getResources().getStringArray(R.array.main_chart_type);
    mSubChartList = main.getResources().getStringArray(R.array.sub_chart_type);
    mChartParamDialog = new ChartParamDialog(main, this);
    
    mFromPage = mChartSetting.getIntExtra("from_page", 0);
    // Page 63 uses the futures index arrays and every other page uses the default index arrays.
    // This choice also decides which codes getStockWheelPosition searches and which code
    // onItemClick case 1 picks.
    switch (mFromPage)
    {
      case 63:        
        mIndexList = main.getResources().getStringArray(R.array.futures_index_list);
        mIndexValueList = main.getResources().getStringArray(R.array.futures_index_value_list);
        break;
      default:
        mIndexList = main.getResources().getStringArray(R.array.index_list);
        mIndexValueList = main.getResources().getStringArray(R.array.index_value_list);
        break;
    }
    
    // Builds mStockCode from the page-specific stored id. Page 15 appends ".US" and page 63
    // appends ".HK". On other pages ".HK" is added only if the id has no dot: "123" becomes
    // "123.HK", while "ABC.X" is used unchanged.
    switch (mFromPage)
    {
      // From US chart page
      case 15:
        mStockCode = mChartSetting.getStringExtra("stock_id_us") + ".US";
        break;
      case 63:
        mStockCode = mChartSetting.getStringExtra("stock_id_futures") + ".HK";
        break;
      // From HK chart page
      default:
        if (!mChartSetting.getStringExtra("stock_id").contains("."))
        {
          mStockCode = mChartSetting.getStringExtra("stock_id") + ".HK";
        }
        else
        {
          mStockCode = mChartSetting.getStringExtra("stock_id");
        }
        break;
    }
    
    // Generate PopupWindow
    mPopupList = new ArrayList<String>();
    mPopupWindowAdapter = new PopupWindowAdapter(getActivity(), mPopupList);
    mListViewPopupWindow.setAdapter(mPopupWindowAdapter);
  }

  /**
   * Wires listeners, sets up the layout for the current orientation and page, and draws the first
   * chart. The deprecation warning is suppressed for Resources.getColor.
   */
  @SuppressWarnings("deprecation")
  @Override
  protected void onSetView(View view)
  {
    mWebView.setBackgroundColor(getResources().getColor(R.color.black));
    mWebView.setHorizontalScrollBarEnabled(false);
    mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    // This fragment receives the web view's size changes through onChartSizeChanged and its raw
    // touches through onTouch.
    mWebView.setChartWebViewEventListener(this);
    mWebView.setOnTouchListener(this);
    
    mButtonMenuIndex.setOnClickListener(this);
    mButtonMenuForex.setOnClickListener(this);
    mButtonMenuAfterHr.setOnClickListener(this);
    mButtonMenuFutures.setOnClickListener(this);

    mTextViewInput.setOnClickListener(this);
    if (mOrientation == Configuration.ORIENTATION_PORTRAIT)
    {
      mButtonTypeSelected.setOnClickListener(this);
      // Marks the stored chart type on the picker buttons before they are shown.
      setButtonTypeRes();
      
      mButtonTypeCandle.setOnClickListener(this);
      mButtonTypeLine.setOnClickListener(this);
      mButtonTypeOhlc.setOnClickListener(this);
      mButtonTypeClose.setOnClickListener(this);
      mLayoutType1D.setOnClickListener(this);
      mLayoutType1M.setOnClickListener(this);
      mLayoutType3M.setOnClickListener(this);
      mLayoutType6M.setOnClickListener(this);
      mLayoutType1Y.setOnClickListener(this);
      
      mShadowLayer1D.setOnClickListener(this);
      mShadowLayer1M.setOnClickListener(this);
      mShadowLayer3M.setOnClickListener(this);
      mShadowLayer6M.setOnClickListener(this);
      mShadowLayer1Y.setOnClickListener(this);
      
      // Highlights the period label that matches the stored period code.
      setStockChartTitleRes();
      
      // In portrait, page 63 keeps the more button and hides the generic bar, and page 15 hides
      // the more button and both bars. Every other page keeps the more button and hides the
      // futures bar.
      switch (mFromPage)
      {
        case 63:
          mLayoutMore.setOnClickListener(this);
          mShadowLayerMore.setOnClickListener(this);
          mLayoutChartPopUp.setVisibility(View.GONE);
          break;
          
        case 15:
          mLayoutMore.setVisibility(View.GONE);
          mLayoutChartPopUp.setVisibility(View.GONE);
          mLayoutFutureChartPopUp.setVisibility(View.GONE);
          break;
          
        default:
          mLayoutMore.setOnClickListener(this);
          mShadowLayerMore.setOnClickListener(this);
          mLayoutFutureChartPopUp.setVisibility(View.GONE);
          break;
          
      }
      
    }
    else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
    {
      mButtonMenuShare.setOnClickListener(this);
      mButtonMenuMoreOptions.setOnClickListener(this);
      mTypeMenuBar.setOnClickListener(this);
      
      // Seeds the landscape menu bar from the stored period, type and main chart for this page,
      // using the defaults 0, 2 and 1 when a key is missing. Page 63 also swaps the index button
      // and symbol field for the after-hours and futures buttons.
      switch (mFromPage)
      {
        case 15:
          mTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("us_chart_period_type", 0));
          mTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra("us_chart_type", 2));
          mTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("us_main_chart_type", 1));
          break;
        case 63:
          mButtonMenuIndex.setVisibility(View.GONE);
          mTextViewInput.setVisibility(View.GONE);
          mButtonMenuAfterHr.setVisibility(View.VISIBLE);
          mButtonMenuFutures.setVisibility(View.VISIBLE);
          
          mTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("futures_chart_period_type", 0));
          mTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra("futures_chart_type", 2));
          mTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("futures_main_chart_type", 1));
          
          break;
          
        default:
          mTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("chart_period_type", 0));
          mTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra("chart_type", 2));
          mTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("main_chart_type", 1));
          break;
      }
    }
    
    // Draws the chart with the current sizes. Before onChartSizeChanged has run these are still 0.
    loadImageChart();
    
    mListViewPopupWindow.setOnItemClickListener(this);

  }

  /**
   * In landscape it requests a full-screen window. In portrait it refreshes the shortcut buttons,
   * shows the rotate hint once, and resyncs the full-screen state. Both orientations then request
   * the forex list and record a page view.
   */
  @Override
  public void onResume()
  {
    super.onResume();
    if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
    {
      getActivity().getWindow().setFlags(
          WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    else
    {
      setTitleButtonRes();
      
      if (!mIsDisplayedRotateBox)
      {
        displayRotateBox();
      }
      if (mIsFullScreen != ((MainActivity) getActivity()).isFullScreen())
      {
        mIsFullScreen = ((MainActivity) getActivity()).isFullScreen();
        // A synthetic ACTION_UP at (0,0) sent through onTouch acts as a tap on the chart whenever
        // mActionMove is false: it resizes the screen, toggles the control bar and reads back
        // mIsFullScreen. MotionEvent.obtain takes the event from a pool, so it is recycled
        // straight after use.
        MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
        onTouch(mWebView, e);
        e.recycle();
      }
    }
    // Asked for on every resume, so each reply rebuilds mForexValueList in onResponse.
    getForexIndexList();
    trackView();
    
  }

  @Override
  public void onPause()
  {
    // Dismisses the settings popup and the parameter dialog, so neither stays on screen while the
    // fragment is paused. Both are null-checked because the popup exists only after it has been
    // opened once.
    super.onPause();
    if (mOptionsPopupWindow != null)
    {
      mOptionsPopupWindow.dismiss();
    }
    if (mChartParamDialog != null)
    {
      mChartParamDialog.dismiss();
    }
  }
  
  /**
   * Sends request 204 with the language setting, using 2 as the default here. MainActivity runs it
   * with this fragment as the callback, and onResponse matches the reply by that same request id.
   */
  private void getForexIndexList()
  {
    Request request = new Request();
    request.setRequestId(204);
    request.putExtra("language", ((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));
    MainActivity main = ((MainActivity) getActivity());
    main.execute(request, this);
  }
  
  /**
   * Plays the rotate hint: the phone image turns from 0 to 90 degrees over 2000 ms around the
   * point 50% across and 70% down. The whole box then fades out over 500 ms, starting at 2000 ms
   * so the fade follows the rotation. fillAfter keeps each end state. The shown flag is saved even
   * when the hint view is absent.
   */
  private void displayRotateBox()
  {
    if (mViewRotate != null)
    {
      mViewRotate.setVisibility(View.VISIBLE);
      Animation rotate = new RotateAnimation(0f, 90f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.7f);
      rotate.setDuration(2000);
      rotate.setRepeatCount(0);
      rotate.setFillAfter(true);
      mImageViewRotate.setAnimation(rotate);
      rotate.start();
      Animation hide = new AlphaAnimation(1, 0);
      hide.setDuration(500);
      hide.setRepeatCount(0);
      hide.setFillAfter(true);
      hide.setStartOffset(2000);
      mViewRotate.setAnimation(hide);
      hide.start();
    }
    mSetting.putExtra("display_rotate_box", true);
    PreferenceStore.saveDisplayRotateBox(getActivity(), mSetting);
  }

  /**
   * Wraps the image URL in a margin-free page with a black background, with the image sized to the
   * chart fields. For example, a 320-by-240 chart yields an img tag with height="240" and
   * width="320". The URL is placed inside the src quotes as given.
   */
  private String loadHtmlSource(String url)
  {
    String html = "<html><head></head>" +
        "<body topmargin=\"0\" " +
        "leftmargin=\"0\" " +
        "bgcolor=\"#000000\">" +
        "<img height=\"" + mChartHeight + "\" width=\"" + mChartWidth + "\" src=\"" + url + "\">" +
        "</body></html>";
    return html;
  }

  /**
   * StockChart builds the URL from the size, the language setting (default 0), the code, the chart
   * settings and the page. The HTML is loaded with a null base URL, so the img tag must carry a
   * full URL.
   */
  private void loadImageChart()
  {
    MainActivity main = (MainActivity) getActivity();
    String url = StockChart.getStockChartUrl(mChartWidth, mChartHeight, mSetting.getIntExtra("language", 0), mStockCode, mChartSetting, main , mFromPage);
    mWebView.loadDataWithBaseURL(null, loadHtmlSource(url), MINETYPE, ENCODING, null);
  }

  /**
   * Called when the web view is resized, and it always reloads the chart at the new size. In
   * landscape the height is forced to equal the width, so 800 by 400 asks for an 800-by-800 image.
   * In portrait both values are used as given.
   */
  @Override
  public void onChartSizeChanged(int width, int height)
  {
    if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
    {
      mChartWidth = width;
      mChartHeight = width;
    }
    else
    {
      mChartWidth = width;
      mChartHeight = height;
    }
    loadImageChart();
  }

  /**
   * Separates a tap from a drag on the chart. ACTION_DOWN records the start, and ACTION_MOVE flags
   * a drag once y has moved more than 10 pixels: from y=100, a move to 108 stays a tap and a move
   * to 111 is a drag. ACTION_UP acts only for a tap. It returns false so the web view still gets
   * every event for its own scrolling.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    MainActivity main = (MainActivity) getActivity();
    if (event.getAction() == MotionEvent.ACTION_UP)
    {
      // Activate up event
      if (!mActionMove)
      {
        switch (v.getId())
        {
          case R.id.chart_web_view:
            // The activity resizes the screen first, and the branches below then show or hide the
            // control bar to match.
            main.autoResizeScreen();
            switch (mFromPage)
            {
              case 15:
                // On page 15 a tap hides a visible bar. It shows the generic bar only when the
                // landscape top bar exists, and hides that top bar at the same time, so in
                // portrait a tap never opens the bar on this page.
                if (mLayoutChartPopUp.getVisibility() == View.VISIBLE)
                {
                  mLayoutChartPopUp.setVisibility(View.GONE);
                }
                else if (mLayoutChartPopUpTop != null)
                {
                  mLayoutChartPopUp.setVisibility(View.VISIBLE);
                  mLayoutChartPopUpTop.setVisibility(View.GONE);
                }
                break;
              case 63:
                // Page 63 toggles the futures bar, and falls back to the generic bar only when the
                // futures view was not found in the layout.
                if (mLayoutFutureChartPopUp != null)
                {
                  if (mLayoutFutureChartPopUp.getVisibility() == View.VISIBLE)
                  {
                    mLayoutFutureChartPopUp.setVisibility(View.GONE);
                  }
                  else
                  {
                    mLayoutFutureChartPopUp.setVisibility(View.VISIBLE);
                  }
                }
                else
                {
                  if (mLayoutChartPopUp.getVisibility() == View.VISIBLE)
                  {
                    mLayoutChartPopUp.setVisibility(View.GONE);
                  }
                  else
                  {
                    mLayoutChartPopUp.setVisibility(View.VISIBLE);
                  }
                }
                break;

              default:
                if (mLayoutChartPopUp.getVisibility() == View.VISIBLE)
                {
                  mLayoutChartPopUp.setVisibility(View.GONE);
                }
                else
                {
                  mLayoutChartPopUp.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Read back after autoResizeScreen so that onResume and onReceiveEvent(32) compare
            // against the activity's new state.
            mIsFullScreen = ((MainActivity) getActivity()).isFullScreen();
            break;

          default:
            break;
        }
      }
      // Cleared on every ACTION_UP, so a drag never carries over into the next gesture.
      mActionMove = false;
    }
    else if (event.getAction() == MotionEvent.ACTION_DOWN)
    {
      // Activate down event
      mStartY = (int) event.getY();
      sX0 = event.getX();
      sY0 = event.getY();
      mActionMove = false;
    }
    else if (event.getAction() == MotionEvent.ACTION_MOVE)
    {
      float moveY = event.getY();
      if (Math.abs(mStartY - moveY) > 10)
      {
        // Activate move event
        mActionMove = true;
      }
    }

    if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN)
    {
      sX1 = event.getX();
      sY1 = event.getY();
    }

    if (event.getAction() == MotionEvent.ACTION_POINTER_UP)
    {
      eX0 = event.getX(0);
      eX1 = event.getX(1);
      eY0 = event.getY(0);
      eY1 = event.getY(1);
      double fromLength = Math.sqrt((sX0 - sX1) * (sX0 - sX1) + (sY0 - sY1) * (sY0 - sY1));
      double toLength = Math.sqrt((eX0 - eX1) * (eX0 - eX1) + (eY0 - eY1) * (eY0 - eY1));
    }
    return false;
  }

  /**
   * Shows or hides a popup. If the window already exists, one call dismisses it when it is
   * showing. Otherwise it reloads the widgets from ChartSetting and shows the window anchored to
   * the chart layout. If the window is null, only the settings layout creates a
   * ChartConfigPopWindow. Any other layout id does nothing.
   */
  private void showPopWindow(int xmlId, int width, int height, int gravity, PopupWindow popWindow)
  {
    MainActivity main = (MainActivity) getActivity();
    if (popWindow != null)
    {
      if (popWindow.isShowing())
      {
        popWindow.dismiss();
      }
      else
      {
        // Reloads every widget from mChartSetting before showing, so edits dropped by the cancel
        // button disappear from the popup. The defaults used here are 0, 2, false, 1 and, for sub
        // charts, 2, 1 and 10. Page 15 skips the reload, and onClick never opens this popup for
        // that page.
        if (xmlId == R.layout.stock_chart_pop_up_setting)
        {
          switch (mFromPage)
          {
            case 15:
              break;
              
            case 63:
              mOptionsPopupWindow.updateSelectedPeriod(mChartSetting.getIntExtra("futures_chart_period_type", 0));
              mOptionsPopupWindow.updateSelectedType(mChartSetting.getIntExtra("futures_chart_type", 2));
              mOptionsPopupWindow.updateVolume(mChartSetting.getBooleanExtra("futures_is_display_volume", false));
              mOptionsPopupWindow.updateSelectedMainChartType(mChartSetting.getIntExtra("futures_main_chart_type", 1));
              mOptionsPopupWindow.updateSelectedSubChartType(mChartSetting.getIntExtra("futures_sub_chart1_type", 2), 
                                                             mChartSetting.getIntExtra("futures_sub_chart2_type", 1),
                                                             mChartSetting.getIntExtra("futures_sub_chart3_type", 10));
              mOptionsPopupWindow.enableMainParamButton(mChartSetting.getIntExtra("futures_main_chart_type", 1), (String[][]) mChartSetting.getSerializableExtra("futures_main_chart_para"));
              // Arguments 3, 4 and 5 are paired with sub charts 1, 2 and 3 in every call to
              // enableSubParamButton in this class.
              mOptionsPopupWindow.enableSubParamButton(3, mChartSetting.getIntExtra("futures_sub_chart1_type", 2), (String[][]) mChartSetting.getSerializableExtra("futures_sub_chart1_para"));
              mOptionsPopupWindow.enableSubParamButton(4, mChartSetting.getIntExtra("futures_sub_chart2_type", 1), (String[][]) mChartSetting.getSerializableExtra("futures_sub_chart2_para"));
              mOptionsPopupWindow.enableSubParamButton(5, mChartSetting.getIntExtra("futures_sub_chart3_type", 10), (String[][]) mChartSetting.getSerializableExtra("futures_sub_chart3_para"));
              
              break;

            default:
              mOptionsPopupWindow.updateSelectedPeriod(mChartSetting.getIntExtra("chart_period_type", 0));
              mOptionsPopupWindow.updateSelectedType(mChartSetting.getIntExtra("chart_type", 2));
              mOptionsPopupWindow.updateVolume(mChartSetting.getBooleanExtra("is_display_volume", false));
              mOptionsPopupWindow.updateSelectedMainChartType(mChartSetting.getIntExtra("main_chart_type", 1));
              mOptionsPopupWindow.updateSelectedSubChartType(mChartSetting.getIntExtra("sub_chart1_type", 2), 
                                                             mChartSetting.getIntExtra("sub_chart2_type", 1),
                                                             mChartSetting.getIntExtra("sub_chart3_type", 10));
              mOptionsPopupWindow.enableMainParamButton(mChartSetting.getIntExtra("main_chart_type", 1), (String[][]) mChartSetting.getSerializableExtra("main_chart_para"));
              mOptionsPopupWindow.enableSubParamButton(3, mChartSetting.getIntExtra("sub_chart1_type", 2), (String[][]) mChartSetting.getSerializableExtra("sub_chart1_para"));
              mOptionsPopupWindow.enableSubParamButton(4, mChartSetting.getIntExtra("sub_chart2_type", 1), (String[][]) mChartSetting.getSerializableExtra("sub_chart2_para"));
              mOptionsPopupWindow.enableSubParamButton(5, mChartSetting.getIntExtra("sub_chart3_type", 10), (String[][]) mChartSetting.getSerializableExtra("sub_chart3_para"));
              break;
          }
        }
        
        popWindow.showAtLocation((View) main.findViewById(R.id.relative_layout_stock_chart), gravity, 0, 0);
        popWindow.setAnimationStyle(32768);
      }
    }
    else
    {
      // First opening. The new window reports its button clicks to this fragment's onClick, which
      // is where button_ok, button_cancel, the type checks and the list buttons are handled.
      LayoutInflater inflater = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View layout = inflater.inflate(xmlId, null);
      if (xmlId == R.layout.stock_chart_pop_up_setting)
      {
        mOptionsPopupWindow = new ChartConfigPopWindow(main, layout, width, height, mChartSetting);
        mOptionsPopupWindow.setOnClickListener(this);
        mOptionsPopupWindow.showAtLocation((View) main.findViewById(R.id.relative_layout_stock_chart), gravity, 0, 0);
        mOptionsPopupWindow.setAnimationStyle(32768);
      }
    }

  }

  /**
   * A single handler for the fragment's own views, the settings popup and the parameter dialog,
   * chosen by view id. Most chart cases follow the same order: write the page's key, refresh the
   * visible selector, persist through PreferenceStore and reload the image.
   */
  @Override
  public void onClick(View v)
  {
    MainActivity main = (MainActivity) getActivity();
    switch (v.getId())
    {
      // The period buttons store fixed period codes: 1D stores 0, 1M stores 5, 3M stores 7, 6M
      // stores 6 and 1Y stores 9. Landscape shows the choice on the menu bar, and portrait
      // re-highlights the strip labels through setStockChartTitleRes.
      case R.id.button_type_1D:
      case R.id.relative_layout_type_1D:
        switch (mFromPage)
        {
          case 15:
            mChartSetting.putExtra("us_chart_period_type", 0);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("us_chart_period_type", 0));
            }
            else
            {
              setStockChartTitleRes();
            }
            break;
            
          case 63:
            mChartSetting.putExtra("futures_chart_period_type", 0);
            
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("futures_chart_period_type", 0));
            }
            else
            {
              setStockChartTitleRes();
            }
            break;
            
          default:
            mChartSetting.putExtra("chart_period_type", 0);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("chart_period_type", 0));
            }
            else
            {
              setStockChartTitleRes();
            }
            break;
        }
        // Saves the period before the chart reloads, so the new period is still in effect if the
        // fragment is recreated.
        PreferenceStore.savePeriodTypes(main, mChartSetting);
        loadImageChart();
        break;
      case R.id.button_type_1M:
      case R.id.relative_layout_type_1M:
        switch (mFromPage)
        {
          case 15:
            mChartSetting.putExtra("us_chart_period_type", 5);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("us_chart_period_type", 5));
            }
            else
            {
              setStockChartTitleRes();
            }
            break;
            
          case 63:
            mChartSetting.putExtra("futures_chart_period_type", 5);
            
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("futures_chart_period_type", 5));
            }
            else
            {
              setStockChartTitleRes();
            }
            break;
            
          default:
            mChartSetting.putExtra("chart_period_type", 5);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("chart_period_type", 5));
            }
            else
            {
              setStockChartTitleRes();
            }
            break;
        }
        
        PreferenceStore.savePeriodTypes(main, mChartSetting);
        loadImageChart();
        break;
      case R.id.button_type_3M:
      case R.id.relative_layout_type_3M:
        switch (mFromPage)
        {
          case 15:
            mChartSetting.putExtra("us_chart_period_type", 7);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("us_chart_period_type", 7));
            }
            else
            {
              setStockChartTitleRes();
            }
            break;
            
          case 63:
            mChartSetting.putExtra("futures_chart_period_type", 7);
            
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("futures_chart_period_type", 7));
            }
            else
            {
              setStockChartTitleRes();
            }
            break;
            
          default:
            mChartSetting.putExtra("chart_period_type", 7);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("chart_period_type", 7));
            }
            else
            {
              setStockChartTitleRes();
            }
            break;
        }
        
        PreferenceStore.savePeriodTypes(main, mChartSetting);
        loadImageChart();
        break;
      case R.id.button_type_6M:
      case R.id.relative_layout_type_6M:
        switch (mFromPage)
        {
          case 15:
            mChartSetting.putExtra("us_chart_period_type", 6);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("us_chart_period_type", 6));
            }
            else
            {
              setStockChartTitleRes();
            }
            break;
            
          case 63:
            mChartSetting.putExtra("futures_chart_period_type", 6);
            
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("futures_chart_period_type", 6));
            }
            else
            {
              setStockChartTitleRes();
            }
            break;
            
          default:
            mChartSetting.putExtra("chart_period_type", 6);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("chart_period_type", 6));
            }
            else
            {
              setStockChartTitleRes();
            }
            break;
        }
        
        PreferenceStore.savePeriodTypes(main, mChartSetting);
        loadImageChart();
        break;
      case R.id.button_type_1Y:
      case R.id.relative_layout_type_1Y:
        switch (mFromPage)
        {
          case 15:
            mChartSetting.putExtra("us_chart_period_type", 9);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("us_chart_period_type", 9));
            }
            else
            {
              setStockChartTitleRes();
            }
            break;
            
          case 63:
            mChartSetting.putExtra("futures_chart_period_type", 9);
            
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("futures_chart_period_type", 9));
            }
            else
            {
              setStockChartTitleRes();
            }
            break;
            
          default:
            mChartSetting.putExtra("chart_period_type", 9);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("chart_period_type", 9));
            }
            else
            {
              setStockChartTitleRes();
            }
            break;
        }
        
        PreferenceStore.savePeriodTypes(main, mChartSetting);
        loadImageChart();
        break;
      // The type buttons store code 1 for candle, 5 for line and 2 for OHLC. In portrait the
      // picker images are refreshed and the picker closes. The code is saved through
      // saveChartTypes.
      case R.id.button_type_candle:
        switch (mFromPage)
        {
          case 15:
            mChartSetting.putExtra("us_chart_type", 1);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra("us_chart_type", 1));
            }
            else
            {
              setButtonTypeRes();
              hideAnimationForType();
            }
            break;
            
          case 63:
            mChartSetting.putExtra("futures_chart_type", 1);
            
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra("futures_chart_type", 1));
            }
            else
            {
              setButtonTypeRes();
              hideAnimationForType();
            }
            break;
            
          default:
            mChartSetting.putExtra("chart_type", 1);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra("chart_type", 1));
            }
            else
            {
              setButtonTypeRes();
              hideAnimationForType();
            }
            break;
        }
        
        PreferenceStore.saveChartTypes(main, mChartSetting);
        loadImageChart();
        break;
      case R.id.button_type_line:
        switch (mFromPage)
        {
          case 15:
            mChartSetting.putExtra("us_chart_type", 5);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra("us_chart_type", 5));
            }
            else
            {
              setButtonTypeRes();
              hideAnimationForType();
            }
            break;
            
          case 63:
            mChartSetting.putExtra("futures_chart_type", 5);
            
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra("futures_chart_type", 5));
            }
            else
            {
              setButtonTypeRes();
              hideAnimationForType();
            }
            break;
            
          default:
            mChartSetting.putExtra("chart_type", 5);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra("chart_type", 5));
            }
            else
            {
              setButtonTypeRes();
              hideAnimationForType();
            }
            break;
        }
        
        PreferenceStore.saveChartTypes(main, mChartSetting);
        loadImageChart();
        break;
      case R.id.button_type_ohlc:
        switch (mFromPage)
        {
          case 15:
            mChartSetting.putExtra("us_chart_type", 2);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra("us_chart_type", 2));
            }
            else
            {
              setButtonTypeRes();
              hideAnimationForType();
            }
            break;
            
          case 63:
            mChartSetting.putExtra("futures_chart_type", 2);
            
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra("futures_chart_type", 2));
            }
            else
            {
              setButtonTypeRes();
              hideAnimationForType();
            }
            break;
            
          default:
            mChartSetting.putExtra("chart_type", 2);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra("chart_type", 2));
            }
            else
            {
              setButtonTypeRes();
              hideAnimationForType();
            }
            break;
        }
        
        PreferenceStore.saveChartTypes(main, mChartSetting);
        loadImageChart();
        break;
      // The SMA, EMA and BB buttons store main chart codes 1, 3 and 9. These are the same values
      // that onReceiveEvent sets for events 38, 39 and 40. Only landscape refreshes a selector
      // here.
      case R.id.button_type_sma:
        switch (mFromPage)
        {
          case 15:
            mChartSetting.putExtra("us_main_chart_type", 1);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("us_main_chart_type", 1));
            }
            break;
            
          case 63:
            mChartSetting.putExtra("futures_main_chart_type", 1);
            
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("futures_main_chart_type", 1));
            }
            break;
            
          default:
            mChartSetting.putExtra("main_chart_type", 1);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("main_chart_type", 1));
            }
            break;
        }
        
        PreferenceStore.saveMainChartTypes(main, mChartSetting);
        loadImageChart();
        break;
      case R.id.button_type_ema:
        switch (mFromPage)
        {
          case 15:
            mChartSetting.putExtra("us_main_chart_type", 3);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("us_main_chart_type", 3));
            }
            
            break;
            
          case 63:
            mChartSetting.putExtra("futures_main_chart_type", 3);
            
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("futures_main_chart_type", 3));
            }
            break;
            
          default:
            mChartSetting.putExtra("main_chart_type", 3);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("main_chart_type", 3));
            }
            break;
        }
        
        PreferenceStore.saveMainChartTypes(main, mChartSetting);
        loadImageChart();
        break;
      case R.id.button_type_bb:
        switch (mFromPage)
        {
          case 15:
            mChartSetting.putExtra("us_main_chart_type", 9);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("us_main_chart_type", 9));
            }
            
            break;
            
          case 63:
            mChartSetting.putExtra("futures_main_chart_type", 9);
            
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("futures_main_chart_type", 9));
            }
            break;
            
          default:
            mChartSetting.putExtra("main_chart_type", 9);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("main_chart_type", 9));
            }
            break;
        }
        
        PreferenceStore.saveMainChartTypes(main, mChartSetting);
        loadImageChart();
        break;
      // Discards the popup's unsaved edits. The type checks, volume toggle and list choices write
      // into mChartSetting without saving, so reloading it from PreferenceStore drops them before
      // the popup closes.
      case R.id.button_cancel:
      case R.id.view_empty_space:
        mChartSetting = PreferenceStore.getChartSetting(main);
        if (mOptionsPopupWindow != null)
        {
          mOptionsPopupWindow.dismiss();
        }
        break;
      // Sets mDialogJob before the dialog opens, so onEdit treats the result as a stock code.
      case R.id.text_view_input:
        mDialogJob = DIALOG_STOCK_INPUT;
        mTextViewInputBox = ((TextView) v);
        main.showSimpleSearchDialog(mTextViewInputBox, this, getString(R.string.symbol));
        break;
      // In landscape the search dialog is reused with DIALOG_PARA_BOX, so onEdit writes the number
      // into this field. In portrait a number input dialog opens with this fragment as its
      // listener, and onInput only returns true. Fields param2 to param5 below work the same way.
      case R.id.text_view_param1:
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
          mDialogJob = DIALOG_PARA_BOX;
          mTextViewInputBox = ((TextView) v);
          main.showSimpleSearchDialog(mTextViewInputBox, this, getString(R.string.stock_chart_parameter_1));
        }
        else
        {
          main.showNumberInputDialog(((TextView) v), this, false);
        }
        break;
      case R.id.text_view_param2:
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
          mDialogJob = DIALOG_PARA_BOX;
          mTextViewInputBox = ((TextView) v);
          main.showSimpleSearchDialog(mTextViewInputBox, this, getString(R.string.stock_chart_parameter_2));
        }
        else
        {
          main.showNumberInputDialog(((TextView) v), this, false);
        }
        break;
      case R.id.text_view_param3:
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
          mDialogJob = DIALOG_PARA_BOX;
          mTextViewInputBox = ((TextView) v);
          main.showSimpleSearchDialog(mTextViewInputBox, this, getString(R.string.stock_chart_parameter_3));
        }
        else
        {
          main.showNumberInputDialog(((TextView) v), this, false);
        }
        break;
      case R.id.text_view_param4:
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
          mDialogJob = DIALOG_PARA_BOX;
          mTextViewInputBox = ((TextView) v);
          main.showSimpleSearchDialog(mTextViewInputBox, this, getString(R.string.stock_chart_parameter_4));
        }
        else
        {
          main.showNumberInputDialog(((TextView) v), this, false);
        }
        break;
      case R.id.text_view_param5:
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
          mDialogJob = DIALOG_PARA_BOX;
          mTextViewInputBox = ((TextView) v);
          main.showSimpleSearchDialog(mTextViewInputBox, this, getString(R.string.stock_chart_parameter_5));
        }
        else
        {
          main.showNumberInputDialog(((TextView) v), this, false);
        }
        break;
      case R.id.button_param_cancel:
        mChartParamDialog.dismiss();
        break;
      // Puts the parameter dialog back to the defaults for the chart being edited, using mDialogId
      // to pick the main chart or sub chart 1, 2 or 3. It changes only the dialog's fields, and
      // nothing reaches mChartSetting until OK.
      case R.id.button_param_reset:
        switch (mFromPage)
        {
          case 63:
            switch (mDialogId)
            {
              case 4: // Main chart
                int typeMain = StockChart.getMainChartPosition(mChartSetting.getIntExtra("futures_main_chart_type", 1));
                mChartParamDialog.restoreDefaultMainChartParam(typeMain);
                break;
              case 5: // Sub chart 1
                int typeSub1 = StockChart.getSubChartPosition(mChartSetting.getIntExtra("futures_sub_chart1_type", 2));
                mChartParamDialog.restoreDefaultSubChartParam(typeSub1);
                break;
              case 6: // Sub chart 2
                int typeSub2 = StockChart.getSubChartPosition(mChartSetting.getIntExtra("futures_sub_chart2_type", 2));
                mChartParamDialog.restoreDefaultSubChartParam(typeSub2);
                break;
              case 7: // Sub chart 3
                int typeSub3 = StockChart.getSubChartPosition(mChartSetting.getIntExtra("futures_sub_chart3_type", 2));
                mChartParamDialog.restoreDefaultSubChartParam(typeSub3);
                break;
              default:
                break;
            }
            break;

          default:
            switch (mDialogId)
            {
              case 4: // Main chart
                int typeMain = StockChart.getMainChartPosition(mChartSetting.getIntExtra("main_chart_type", 1));
                mChartParamDialog.restoreDefaultMainChartParam(typeMain);
                break;
              case 5: // Sub chart 1
                int typeSub1 = StockChart.getSubChartPosition(mChartSetting.getIntExtra("sub_chart1_type", 2));
                mChartParamDialog.restoreDefaultSubChartParam(typeSub1);
                break;
              case 6: // Sub chart 2
                int typeSub2 = StockChart.getSubChartPosition(mChartSetting.getIntExtra("sub_chart2_type", 2));
                mChartParamDialog.restoreDefaultSubChartParam(typeSub2);
                break;
              case 7: // Sub chart 3
                int typeSub3 = StockChart.getSubChartPosition(mChartSetting.getIntExtra("sub_chart3_type", 2));
                mChartParamDialog.restoreDefaultSubChartParam(typeSub3);
                break;
              default:
                break;
            }
            break;
        }
        break;
      // Copies the dialog's values into the stored parameter table. It picks the row for the
      // current chart type by position, replaces that row and puts the table back. PreferenceStore
      // is not called here, so the change stays in memory until a later save such as button_ok, or
      // is lost if button_cancel reloads the settings.
      case R.id.button_param_ok:
        switch (mFromPage)
        {
          case 63:
            switch (mDialogId)
            {
              case 4: // Main chart
                int typeMain = StockChart.getMainChartPosition(mChartSetting.getIntExtra("futures_main_chart_type", 1));
                String[][] paraMain = (String[][]) mChartSetting.getSerializableExtra("futures_main_chart_para");
                paraMain[typeMain] = mChartParamDialog.getParam();
                mChartSetting.putExtra("futures_main_chart_para", paraMain);
                break;
              case 5: // Sub chart 1
                int typeSub1 = StockChart.getSubChartPosition(mChartSetting.getIntExtra("futures_sub_chart1_type", 2));
                String[][] paraSub1 = (String[][]) mChartSetting.getSerializableExtra("futures_sub_chart1_para");
                paraSub1[typeSub1] = mChartParamDialog.getParam();
                mChartSetting.putExtra("futures_sub_chart1_para", paraSub1);
                break;
              case 6: // Sub chart 2
                int typeSub2 = StockChart.getSubChartPosition(mChartSetting.getIntExtra("futures_sub_chart2_type", 2));
                String[][] paraSub2 = (String[][]) mChartSetting.getSerializableExtra("futures_sub_chart2_para");
                paraSub2[typeSub2] = mChartParamDialog.getParam();
                mChartSetting.putExtra("futures_sub_chart2_para", paraSub2);
                break;
              case 7: // Sub chart 3
                int typeSub3 = StockChart.getSubChartPosition(mChartSetting.getIntExtra("futures_sub_chart3_type", 2));
                String[][] paraSub3 = (String[][]) mChartSetting.getSerializableExtra("futures_sub_chart3_para");
                paraSub3[typeSub3] = mChartParamDialog.getParam();
                mChartSetting.putExtra("futures_sub_chart3_para", paraSub3);
                break;
              default:
                break;
            }
            break;

          default:
            switch (mDialogId)
            {
              case 4: // Main chart
                int typeMain = StockChart.getMainChartPosition(mChartSetting.getIntExtra("main_chart_type", 1));
                String[][] paraMain = (String[][]) mChartSetting.getSerializableExtra("main_chart_para");
                paraMain[typeMain] = mChartParamDialog.getParam();
                mChartSetting.putExtra("main_chart_para", paraMain);
                break;
              case 5: // Sub chart 1
                int typeSub1 = StockChart.getSubChartPosition(mChartSetting.getIntExtra("sub_chart1_type", 2));
                String[][] paraSub1 = (String[][]) mChartSetting.getSerializableExtra("sub_chart1_para");
                paraSub1[typeSub1] = mChartParamDialog.getParam();
                mChartSetting.putExtra("sub_chart1_para", paraSub1);
                break;
              case 6: // Sub chart 2
                int typeSub2 = StockChart.getSubChartPosition(mChartSetting.getIntExtra("sub_chart2_type", 2));
                String[][] paraSub2 = (String[][]) mChartSetting.getSerializableExtra("sub_chart2_para");
                paraSub2[typeSub2] = mChartParamDialog.getParam();
                mChartSetting.putExtra("sub_chart2_para", paraSub2);
                break;
              case 7: // Sub chart 3
                int typeSub3 = StockChart.getSubChartPosition(mChartSetting.getIntExtra("sub_chart3_type", 2));
                String[][] paraSub3 = (String[][]) mChartSetting.getSerializableExtra("sub_chart3_para");
                paraSub3[typeSub3] = mChartParamDialog.getParam();
                mChartSetting.putExtra("sub_chart3_para", paraSub3);
                break;
              default:
                break;
            }
            break;
        }
        mChartParamDialog.dismiss();
        break;
      // Closing the picker runs the slide-out. Opening it runs the slide-in, and onAnimationEnd
      // then hides the collapsed button.
      case R.id.button_type_close:
        hideAnimationForType();
        break;
      case R.id.button_type_selected:
        showAnimationForType();
        break;
      // Page 15 has no settings popup. Other pages toggle it at the bottom-right, full height and
      // as wide as its content.
      case R.id.relative_layout_more:
      case R.id.button_more:
        switch (mFromPage)
        {
          case 15:
            break;
            
          case 63:
            showPopWindow(R.layout.stock_chart_pop_up_setting,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                Gravity.BOTTOM | Gravity.RIGHT,
                mOptionsPopupWindow);
            break;

          default:
            showPopWindow(R.layout.stock_chart_pop_up_setting,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                Gravity.BOTTOM | Gravity.RIGHT,
                mOptionsPopupWindow);
            break;
        }
        break;
      // The popup opens on the row of the current code, or row 0 if the code is not among the
      // index values. mPopupDialogId 1 makes onItemClick treat the chosen row as an index code.
      case R.id.button_index:
      case R.id.button_futures:
        mStockPosition = getStockWheelPosition();
        mPopupDialogId = 1;
        mPopupList.clear();
        for (int i = 0; i < mIndexList.length; i++)
        {
          mPopupList.add(mIndexList[i]);
        }
        main.showCenterPopupWindowForList(R.string.popup_window_desp, mPopupList, this, mStockPosition);
        break;
      // Before the forex reply arrives, mForexValueList is empty, so the popup opens on row 0.
      // onItemClick then ignores rows beyond the list's size.
      case R.id.button_forex:
        mForexPosition = getForexWheelPosition();
        mPopupDialogId = 8;
        mPopupList.clear();
        for (int i = 0; i < mForexList.length; i++)
        {
          mPopupList.add(mForexList[i]);
        }
        main.showCenterPopupWindowForList(R.string.popup_window_desp, mPopupList, this, mForexPosition);
        break;
      // Shares through the same path as event 8, which captures the chart and opens a share
      // chooser.
      case R.id.button_share:
        onReceiveEvent(8);
        break;
      // Persists everything edited in the popup, closes it and brings the visible selectors in
      // line. The key prefix follows the page: page 15 reads "us_chart_period_type", page 63 reads
      // "futures_chart_period_type", and any other page reads "chart_period_type". The chart then
      // reloads once with all the changes.
      case R.id.button_ok:
        PreferenceStore.saveLandscapeChartSettings(main, mChartSetting);
        mOptionsPopupWindow.dismiss();
        if (mTypeMenuBar != null)
        {
          String keyPrefix = mFromPage == 15 ? "us_" : (mFromPage == 63 ? "futures_" : "");
          mTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra(keyPrefix + "chart_period_type", 0));
          mTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra(keyPrefix + "chart_type", 2));
          mTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra(keyPrefix + "main_chart_type", 1));
        }
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
          setStockChartTitleRes();
          setButtonTypeRes();
          setTitleButtonRes();
        }
        loadImageChart();
        break;
      // Lists the period groups. StockChart.getPeriodTypePosition with 0 finds the group that
      // holds the stored period code, and that group's row is highlighted.
      case R.id.button_period_type:
        mPopupDialogId = 3;
        mPopupList.clear();
        for (int i = 0; i < mPeriodTypeList.length; i++)
        {
          mPopupList.add(mPeriodTypeList[i]);
        }
        switch (mFromPage)
        {
          case 63:
            main.showCenterPopupWindowForList(R.string.popup_window_desp, mPopupList, this, 
                                              StockChart.getPeriodTypePosition(mChartSetting.getIntExtra("futures_chart_period_type", 0), 0));
            break;

          default:
            main.showCenterPopupWindowForList(R.string.popup_window_desp, mPopupList, this, 
                                              StockChart.getPeriodTypePosition(mChartSetting.getIntExtra("chart_period_type", 0), 0));
            break;
        }
        break;
      // Lists the periods within the current group. The group position selects a string array
      // through PERIOD_TYPE_ARRAY, and getPeriodTypePosition with 1 gives the row to highlight.
      // onItemClick case 2 maps the chosen row back to a code through PERIOD_TYPE[group][row].
      case R.id.button_period:
        int page = 0;
        switch (mFromPage)
        {
          case 63:
            page = StockChart.getPeriodTypePosition(mChartSetting.getIntExtra("futures_chart_period_type", 0), 0);
            break;
          default:
            page = StockChart.getPeriodTypePosition(mChartSetting.getIntExtra("chart_period_type", 0), 0);
            break;
        }

        int arrayId = StockChart.PERIOD_TYPE_ARRAY[page];
        mPeriodList = getResources().getStringArray(arrayId);
        mPopupDialogId = 2;
        mPopupList.clear();
        for (int i = 0; i < mPeriodList.length; i++)
        {
          mPopupList.add(mPeriodList[i]);
        }
        switch (mFromPage)
        {
          case 63:
            main.showCenterPopupWindowForList(R.string.popup_window_desp, mPopupList, this, 
                                              StockChart.getPeriodTypePosition(mChartSetting.getIntExtra("futures_chart_period_type", 0), 1));
            break;

          default:
            main.showCenterPopupWindowForList(R.string.popup_window_desp, mPopupList, this, 
                                              StockChart.getPeriodTypePosition(mChartSetting.getIntExtra("chart_period_type", 0), 1));
            break;
        }
        break;
      // The popup's type checks change only mChartSetting and the popup's display. The chart
      // redraws when button_ok runs, and button_cancel can still undo the change.
      case R.id.checked_text_view_candle:
        switch (mFromPage)
        {
          case 63:
            mChartSetting.putExtra("futures_chart_type", 1);
            mOptionsPopupWindow.updateSelectedType(1);
            break;

          default:
            mChartSetting.putExtra("chart_type", 1);
            mOptionsPopupWindow.updateSelectedType(1);
            break;
        }
       break;
      case R.id.checked_text_view_line:
        switch (mFromPage)
        {
          case 63:
            mChartSetting.putExtra("futures_chart_type", 5);
            mOptionsPopupWindow.updateSelectedType(5);
            break;

          default:
            mChartSetting.putExtra("chart_type", 5);
            mOptionsPopupWindow.updateSelectedType(5);
            break;
        }
        break;
      case R.id.checked_text_view_ohlc:
        switch (mFromPage)
        {
          case 63:
            mChartSetting.putExtra("futures_chart_type", 2);
            mOptionsPopupWindow.updateSelectedType(2);
            break;

          default:
            mChartSetting.putExtra("chart_type", 2);
            mOptionsPopupWindow.updateSelectedType(2);
            break;
        }
        break;
      // Stores the toggle's current state under the page's volume key, without saving or
      // reloading.
      case R.id.toggle_button_volume:
        switch (mFromPage)
        {
          case 63:
            mChartSetting.putExtra("futures_is_display_volume", mOptionsPopupWindow.isVolumeChecked());
            break;

          default:
            mChartSetting.putExtra("is_display_volume", mOptionsPopupWindow.isVolumeChecked());
            break;
        }
        break;
      case R.id.button_main_chart:
        mPopupDialogId = 4;
        mPopupList.clear();
        for (int i = 0; i < mMainChartList.length; i++)
        {
          mPopupList.add(mMainChartList[i]);
        }
        switch (mFromPage)
        {
          case 63:
            main.showCenterPopupWindowForList(R.string.popup_window_desp, mPopupList, this, StockChart.getMainChartPosition(mChartSetting.getIntExtra("futures_main_chart_type", 1)));
            break;

          default:
            main.showCenterPopupWindowForList(R.string.popup_window_desp, mPopupList, this, StockChart.getMainChartPosition(mChartSetting.getIntExtra("main_chart_type", 1)));
            break;
        }
        break;
      // Opens the parameter dialog for the main chart. mDialogId is set first so reset and OK act
      // on the main chart. The dialog is dismissed before initParam refills it with the type's
      // name and its stored parameter row, and is then shown again.
      case R.id.button_setting1:
        mDialogId = 4;
        mChartParamDialog.dismiss();
        switch (mFromPage)
        {
          
          case 63:
            int pos1 = StockChart.getMainChartPosition(mChartSetting.getIntExtra("futures_main_chart_type", 1));
            String type1 = this.getResources().getStringArray(R.array.main_chart_type)[pos1];
            mChartParamDialog.initParam(type1, ((String[][]) mChartSetting.getSerializableExtra("futures_main_chart_para"))[pos1]);
            break;

          default:
            int pos1a = StockChart.getMainChartPosition(mChartSetting.getIntExtra("main_chart_type", 1));
            String type1a = this.getResources().getStringArray(R.array.main_chart_type)[pos1a];
            mChartParamDialog.initParam(type1a, ((String[][]) mChartSetting.getSerializableExtra("main_chart_para"))[pos1a]);
            break;
        }
        mChartParamDialog.show();
        break;
      // The sub chart list buttons set mPopupDialogId to 5, 6 and 7 for sub charts 1, 2 and 3, and
      // highlight the stored type's row.
      case R.id.button_sub_chart_1:
        mPopupDialogId = 5;
        mPopupList.clear();
        for (int i = 0; i < mSubChartList.length; i++)
        {
          mPopupList.add(mSubChartList[i]);
        }
        switch (mFromPage)
        {
          case 63:
            main.showCenterPopupWindowForList(R.string.popup_window_desp, mPopupList, this, StockChart.getSubChartPosition(mChartSetting.getIntExtra("futures_sub_chart1_type", 2)));
            break;

          default:
            main.showCenterPopupWindowForList(R.string.popup_window_desp, mPopupList, this, StockChart.getSubChartPosition(mChartSetting.getIntExtra("sub_chart1_type", 2)));
            break;
        }
        break;
      // The setting buttons are offset by one: button_setting2 edits sub chart 1, button_setting3
      // edits sub chart 2 and button_setting4 edits sub chart 3. Each one sets mDialogId to 5, 6
      // or 7 in the same order that the reset and OK buttons expect.
      case R.id.button_setting2:
        mDialogId = 5;
        mChartParamDialog.dismiss();
        switch (mFromPage)
        {
          
          case 63:
            int pos2 = StockChart.getSubChartPosition(mChartSetting.getIntExtra("futures_sub_chart1_type", 2));
            String type2 = this.getResources().getStringArray(R.array.sub_chart_type)[pos2];
            mChartParamDialog.initParam(type2, ((String[][]) mChartSetting.getSerializableExtra("futures_sub_chart1_para"))[pos2]);
            break;

          default:
            int pos2a = StockChart.getSubChartPosition(mChartSetting.getIntExtra("sub_chart1_type", 2));
            String type2a = this.getResources().getStringArray(R.array.sub_chart_type)[pos2a];
            mChartParamDialog.initParam(type2a, ((String[][]) mChartSetting.getSerializableExtra("sub_chart1_para"))[pos2a]);
            break;
        }
        mChartParamDialog.show();
        break;
      case R.id.button_sub_chart_2:
        mPopupDialogId = 6;
        mPopupList.clear();
        for (int i = 0; i < mSubChartList.length; i++)
        {
          mPopupList.add(mSubChartList[i]);
        }
        switch (mFromPage)
        {
          case 63:
            main.showCenterPopupWindowForList(R.string.popup_window_desp, mPopupList, this, StockChart.getSubChartPosition(mChartSetting.getIntExtra("futures_sub_chart2_type", 2)));
            break;

          default:
            main.showCenterPopupWindowForList(R.string.popup_window_desp, mPopupList, this, StockChart.getSubChartPosition(mChartSetting.getIntExtra("sub_chart2_type", 2)));
            break;
        }
        break;
      case R.id.button_setting3:
        mDialogId = 6;
        mChartParamDialog.dismiss();
        switch (mFromPage)
        {
          case 63:
            int pos3 = StockChart.getSubChartPosition(mChartSetting.getIntExtra("futures_sub_chart2_type", 2));
            String type3 = this.getResources().getStringArray(R.array.sub_chart_type)[pos3];
            mChartParamDialog.initParam(type3, ((String[][]) mChartSetting.getSerializableExtra("futures_sub_chart2_para"))[pos3]);
            break;

          default:
            int pos3a = StockChart.getSubChartPosition(mChartSetting.getIntExtra("sub_chart2_type", 2));
            String type3a = this.getResources().getStringArray(R.array.sub_chart_type)[pos3a];
            mChartParamDialog.initParam(type3a, ((String[][]) mChartSetting.getSerializableExtra("sub_chart2_para"))[pos3a]);
            break;
        }
        mChartParamDialog.show();
        break;
      case R.id.button_sub_chart_3:
        mPopupDialogId = 7;
        mPopupList.clear();
        for (int i = 0; i < mSubChartList.length; i++)
        {
          mPopupList.add(mSubChartList[i]);
        }
        switch (mFromPage)
        {
          case 63:
            main.showCenterPopupWindowForList(R.string.popup_window_desp, mPopupList, this, StockChart.getSubChartPosition(mChartSetting.getIntExtra("futures_sub_chart3_type", 2)));
            break;

          default:
            main.showCenterPopupWindowForList(R.string.popup_window_desp, mPopupList, this, StockChart.getSubChartPosition(mChartSetting.getIntExtra("sub_chart3_type", 2)));
            break;
        }
        break;
      case R.id.button_setting4:
        mDialogId = 7;
        mChartParamDialog.dismiss();
        switch (mFromPage)
        {
          case 63:
            int pos4 = StockChart.getSubChartPosition(mChartSetting.getIntExtra("futures_sub_chart3_type", 2));
            String type4 = this.getResources().getStringArray(R.array.sub_chart_type)[pos4];
            mChartParamDialog.initParam(type4, ((String[][]) mChartSetting.getSerializableExtra("futures_sub_chart3_para"))[pos4]);
            break;

          default:
            int pos4a = StockChart.getSubChartPosition(mChartSetting.getIntExtra("sub_chart3_type", 2));
            String type4a = this.getResources().getStringArray(R.array.sub_chart_type)[pos4a];
            mChartParamDialog.initParam(type4a, ((String[][]) mChartSetting.getSerializableExtra("sub_chart3_para"))[pos4a]);
            break;
        }
        mChartParamDialog.show();
        break;
    }
  }

  /**
   * Slides the picker down from 136 pixels above its place while fading it in over 250 ms, with
   * linear timing. The view is made visible at once so the animation can be seen. The collapsed
   * button stays until onAnimationEnd sees STATUS_OPENING.
   */
  private void showAnimationForType()
  {
    if (getActivity() != null)
    {
      AnimationSet animationSet = new AnimationSet(true);
      animationSet.setAnimationListener(this);
      Animation alphaAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_0_to_100);
      animationSet.addAnimation(alphaAnimation);
      TranslateAnimation translateAnimation = new TranslateAnimation(
          Animation.ABSOLUTE, 0,
          Animation.ABSOLUTE, 0,
          Animation.ABSOLUTE, -136,
          Animation.ABSOLUTE, 0);
      animationSet.addAnimation(translateAnimation);
      animationSet.setDuration(250);
      animationSet.setInterpolator(AnimationUtils.loadInterpolator(getActivity(),
          android.R.anim.linear_interpolator));
      mLinearLayoutType.startAnimation(animationSet);

      mStatus = STATUS_OPENING;
      mLinearLayoutType.setVisibility(View.VISIBLE);
      
      showShadowLayerForType();
    }
  }

  /**
   * Reverses the slide: it moves up 136 pixels and fades out over 250 ms. The picker is set to
   * GONE and the collapsed button shown straight away, and onAnimationEnd only moves the state on
   * to STATUS_CLOSE.
   */
  private void hideAnimationForType()
  {

    if (getActivity() != null)
    {
      AnimationSet animationSet = new AnimationSet(true);
      animationSet.setAnimationListener(this);
      Animation alphaAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_100_to_0);
      animationSet.addAnimation(alphaAnimation);
      TranslateAnimation translateAnimation = new TranslateAnimation(
          Animation.ABSOLUTE, 0,
          Animation.ABSOLUTE, 0,
          Animation.ABSOLUTE, 0,
          Animation.ABSOLUTE, -136);
      animationSet.addAnimation(translateAnimation);

      animationSet.setDuration(250);
      animationSet
          .setInterpolator(AnimationUtils.loadInterpolator(getActivity(),
              android.R.anim.linear_interpolator));
      mLinearLayoutType.startAnimation(animationSet);

      mStatus = STATUS_CLOSING;
      mLinearLayoutType.setVisibility(View.GONE);
      mButtonTypeSelected.setVisibility(View.VISIBLE);
      
      hideShadowLayerForType();
    }
  }

  /**
   * Every value is accepted unchanged by returning true. This fragment takes no other action on
   * the number.
   */
  @Override
  public boolean onInput(float input)
  {
    return true;
  }

  /**
   * Finds the row of mStockCode among the forex codes by linear search, returning the first match
   * or 0 when there is none. For example, with codes ["0", "X1"] and mStockCode "X1", it returns
   * 1.
   */
  private int getForexWheelPosition()
  {
    for (int i = 0; i < mForexValueList.size(); i++)
    {
      if (mStockCode.equals(mForexValueList.get(i)))
      {
        return i;
      }
    }
    return 0;
  }
  
  /**
   * Same search over the index codes, used to highlight the current index in the index popup.
   */
  private int getStockWheelPosition()
  {
    for (int i = 0; i < mIndexValueList.length; i++)
    {
      if (mStockCode.equals(mIndexValueList[i])) return i;
    }
    return 0;
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    if (mOptionsPopupWindow != null)
    {
      mOptionsPopupWindow.dismiss();
    }
  }
  
  public void setIsFullScreen(boolean isFullScreen)
  {
    mIsFullScreen = isFullScreen;
    
  }
  
  /**
   * Handles events passed up from MainActivity. Event 8 shares the chart and event 32 collapses
   * full screen or goes back. Events 38, 39 and 40 set main chart codes 1, 3 and 9 just as the
   * SMA, EMA and BB buttons do. All other ids go to the base class.
   */
  @Override
  public void onReceiveEvent(int id)
  {
    MainActivity main = (MainActivity) getActivity();
    switch (id)
    {
      case 8:
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Draws the web view's whole content into an ARGB_8888 bitmap at four bytes per pixel, so
        // an 800-by-600 picture takes 1,920,000 bytes. Util.getImageUri turns the bitmap into a
        // Uri for the share intent.
        Picture picture = mWebView.capturePicture();
        Bitmap b = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        picture.draw(c);

        Uri myUri = Util.getImageUri(getActivity(), b);
        shareIntent.putExtra(Intent.EXTRA_STREAM, myUri);
        shareIntent.setType("image/*");
        // Any exception from starting the chooser is caught and ignored, so the screen stays as it
        // was.
        try
        {
          startActivity(Intent.createChooser(shareIntent, getString(R.string.popup_window_share)));
        }
        catch (Exception e)
        {

        }
        break;
      case 32:
        // In full screen, it restores the control bar that fits the page (page 15 restores none),
        // asks the activity to resize and flips the local flag, which can only become false here.
        // Otherwise it passes a back key to the activity with a null event.
        if (mIsFullScreen)
        {
          switch (mFromPage)
          {
            case 15:
              break;
              
            case 63:
              if (mLayoutFutureChartPopUp != null)
              {
                mLayoutFutureChartPopUp.setVisibility(View.VISIBLE);
              }
              else
              {
                mLayoutChartPopUp.setVisibility(View.VISIBLE);
              }
              break;

            default:
              mLayoutChartPopUp.setVisibility(View.VISIBLE);
              break;
          }
          
          main.autoResizeScreen();
          Util.e(TAG, "mainActivity.collapse();");
          mIsFullScreen = !mIsFullScreen;
        }
        else
        {
          Util.e(TAG, "on key down");
          main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }
        break;
      case 38:
        switch (mFromPage)
        {
          case 15:
            mChartSetting.putExtra("us_main_chart_type", 1);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("us_main_chart_type", 1));
            }
            break;
            
          case 63:
            mChartSetting.putExtra("futures_main_chart_type", 1);
            
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("futures_main_chart_type", 1));
            }
            break;

          default:
            mChartSetting.putExtra("main_chart_type", 1);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("main_chart_type", 1));
            }
            break;
        }
        
        PreferenceStore.saveMainChartTypes(main, mChartSetting);
        loadImageChart();
        break;
      case 39:
        switch (mFromPage)
        {
          case 15:
            mChartSetting.putExtra("us_main_chart_type", 3);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("us_main_chart_type", 3));
            }
            
            break;
            
          case 63:
            mChartSetting.putExtra("futures_main_chart_type", 3);
            
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("futures_main_chart_type", 3));
            }
            break;

          default:
            mChartSetting.putExtra("main_chart_type", 3);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("main_chart_type", 3));
            }
            break;
        }
        
        PreferenceStore.saveMainChartTypes(main, mChartSetting);
        loadImageChart();
        break;
      case 40:
        switch (mFromPage)
        {
          case 15:
            mChartSetting.putExtra("us_main_chart_type", 9);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("us_main_chart_type", 9));
            }
            
            break;
            
          case 63:
            mChartSetting.putExtra("futures_main_chart_type", 9);
            
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("futures_main_chart_type", 9));
            }
            break;

          default:
            mChartSetting.putExtra("main_chart_type", 9);
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
              mTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("main_chart_type", 9));
            }
            break;
        }
        
        PreferenceStore.saveMainChartTypes(main, mChartSetting);
        loadImageChart();
        break;
      default:
        super.onReceiveEvent(id);
        break;
    }
  }

  /**
   * Receives numbers from the search dialog. For stock input, 0 resets the field to its gray
   * placeholder and leaves the chart as it is. Any other value is formatted with Util.format,
   * stored, saved and drawn. For a parameter box, the number goes into the field opened last. It
   * returns true on every path.
   */
  @Override
  public boolean onEdit(int value)
  {
    switch (mDialogJob)
    {
      case DIALOG_STOCK_INPUT:
        if (value == 0)
        {
          mTextViewInput.setText(getActivity().getResources().getString(R.string.stock_chart_stock));
          mTextViewInput.setTextColor(getActivity().getResources().getColor(R.color.gray));
        }
        else
        {
          mStockCode = Util.format(value, 5, false);
          mTextViewInput.setText(mStockCode);
          mTextViewInput.setTextColor(getActivity().getResources().getColor(R.color.black));
          // Page 15 stores the bare code and adds ".US" for the chart. Other pages store the
          // formatted code under stock_id and use it as mStockCode, with no suffix added here.
          if (mFromPage == 15)
          {
            mChartSetting.putExtra("stock_id_us", mStockCode);
            mStockCode = mStockCode + ".US";
          }
          else
          {
            mChartSetting.putExtra("stock_id", mStockCode);
          }
          PreferenceStore.saveStockIds(getActivity(), mChartSetting);
          loadImageChart();
        }
        break;
      case DIALOG_PARA_BOX:
        mTextViewInputBox.setText(String.valueOf(value));
        break;
      default:
        break;
    }
    return true;
  }

  /**
   * Uses only replies whose "status" is 0. A missing status reads as 5 and is ignored, like any
   * other nonzero status. The request id comes from the request echoed back in the reply.
   */
  @Override
  public void onResponse(Response response)
  {
    int status = response.getIntExtra("status", 5);
    if (status == 0)
    {
      int requestId = ((Request) response.getParcelableExtra("request")).getRequestId();
      switch (requestId)
      {
        case 204:
          ArrayList<Forex> indexes = new ArrayList<Forex>();
          indexes.addAll(response.<Forex>getParcelableArrayListExtra("body"));
          if (indexes != null)
          {
            // Builds mForexValueList in the same order as mForexList, so a row position in the
            // forex pop-up indexes straight into it in onItemClick. A name with no matching symbol
            // gets "0". With an empty body the inner loop never runs, and no entry is added for
            // any name. The list is cleared first, so each reply replaces the earlier entries.
            mForexValueList.clear();
            for (int i = 0; i < mForexList.length; i++)
            {
              for (int j = 0; j < indexes.size(); j++)
              {
                // For example, with names ["A", "B"] and a body holding only symbol "B" with index
                // "x", A fails at its last j and gets "0", and B matches and gets "x", which gives
                // ["0", "x"].
                if (mForexList[i].equals(indexes.get(j).getStringExtra("symbol")))
                {
                  mForexValueList.add(indexes.get(j).getStringExtra("index"));
                  break;
                }
                else if (j == indexes.size() - 1)
                {
                  mForexValueList.add("0");
                  break;
                }
              }
            }         
          }
          break;

        default:
          break;
      }
    }
  }

  public boolean isFullScreen()
  {
    return mIsFullScreen;
  }
  
  @Override
  public int getScreenOrientation()
  {
    return 2;
  }

  /**
   * Handles a row chosen in the shared popup. The popup is closed first, and then mFromPage and
   * mPopupDialogId decide what the row means. Only index and forex choices reload the chart here.
   * Period and chart type choices update mChartSetting and the settings popup, and are drawn after
   * button_ok.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    MainActivity main = (MainActivity) getActivity();
    main.dismissCenterPopupWindow();
    switch (mFromPage)
    {
      case 63:
        switch (mPopupDialogId)
        {
          case 1:
            // On page 63 the code is stored without ".HK", so "ABC.HK" is saved as "ABC".
            // onInitView appends ".HK" again when it rebuilds mStockCode.
            mStockCode = mIndexValueList[position];
            mChartSetting.putExtra("stock_id_futures", mStockCode.replace(".HK", ""));
            PreferenceStore.saveStockIds(main, mChartSetting);
            loadImageChart();
            trackView();
            break;
          case 2:
            int arrayPosition2 = StockChart.getPeriodTypePosition(mChartSetting.getIntExtra("futures_chart_period_type", 0), 0);
            // Maps the row back to a code within the stored period's group. Case 3 below instead
            // takes the first code of the chosen group, so picking a group resets the period to
            // that group's first entry.
            mChartSetting.putExtra("futures_chart_period_type", StockChart.PERIOD_TYPE[arrayPosition2][position]);
            mOptionsPopupWindow.updateSelectedPeriod(StockChart.PERIOD_TYPE[arrayPosition2][position]);
            break;
          case 3:
            mChartSetting.putExtra("futures_chart_period_type", StockChart.PERIOD_TYPE[position][0]);
            mOptionsPopupWindow.updateSelectedPeriod(StockChart.PERIOD_TYPE[position][0]);
            break;
          case 4:
            mChartSetting.putExtra("futures_main_chart_type", StockChart.MAIN_CHART_TYPE[position]);
            mOptionsPopupWindow.updateSelectedMainChartType(mChartSetting.getIntExtra("futures_main_chart_type", 1));
            mOptionsPopupWindow.enableMainParamButton(mChartSetting.getIntExtra("futures_main_chart_type", 1), (String[][]) mChartSetting.getSerializableExtra("futures_main_chart_para"));
            break;
          case 5:
            mChartSetting.putExtra("futures_sub_chart1_type", StockChart.SUB_CHART_TYPE[position]);
            mOptionsPopupWindow.updateSelectedSubChartType(mChartSetting.getIntExtra("futures_sub_chart1_type", 2),
                                                           mChartSetting.getIntExtra("futures_sub_chart2_type", 2),
                                                           mChartSetting.getIntExtra("futures_sub_chart3_type", 2));
            mOptionsPopupWindow.enableSubParamButton(3, mChartSetting.getIntExtra("futures_sub_chart1_type", 2), (String[][]) mChartSetting.getSerializableExtra("futures_sub_chart1_para"));
            break;
          case 6:
            mChartSetting.putExtra("futures_sub_chart2_type", StockChart.SUB_CHART_TYPE[position]);
            mOptionsPopupWindow.updateSelectedSubChartType(mChartSetting.getIntExtra("futures_sub_chart1_type", 2),
                                                           mChartSetting.getIntExtra("futures_sub_chart2_type", 2),
                                                           mChartSetting.getIntExtra("futures_sub_chart3_type", 2));
            mOptionsPopupWindow.enableSubParamButton(4, mChartSetting.getIntExtra("futures_sub_chart2_type", 2), (String[][]) mChartSetting.getSerializableExtra("futures_sub_chart2_para"));
            break;
          case 7:
            mChartSetting.putExtra("futures_sub_chart3_type", StockChart.SUB_CHART_TYPE[position]);
            mOptionsPopupWindow.updateSelectedSubChartType(mChartSetting.getIntExtra("futures_sub_chart1_type", 2), 
                                                           mChartSetting.getIntExtra("futures_sub_chart2_type", 2), 
                                                           mChartSetting.getIntExtra("futures_sub_chart3_type", 2));
            mOptionsPopupWindow.enableSubParamButton(5, mChartSetting.getIntExtra("futures_sub_chart3_type", 2), (String[][]) mChartSetting.getSerializableExtra("futures_sub_chart3_para"));
            break;
            
          case 8:
            // Rows beyond the end of mForexValueList are ignored, which covers a popup opened
            // before onResponse filled the list.
            if (position >= mForexValueList.size()) break;
            mStockCode = mForexValueList.get(position);
            mChartSetting.putExtra("stock_id_futures", mStockCode.replace(".HK", ""));
            loadImageChart();
            break;
        }
        break;

      default:
        switch (mPopupDialogId)
        {
          case 1:
            // Other pages store the full index code, suffix included, under stock_id. This branch
            // does not call PreferenceStore.
            mStockCode = mIndexValueList[position];
            mChartSetting.putExtra("stock_id", mStockCode);
            loadImageChart();
            trackView();
            break;
          case 2:
            int arrayPosition2 = StockChart.getPeriodTypePosition(mChartSetting.getIntExtra("chart_period_type", 0), 0);
            mChartSetting.putExtra("chart_period_type", StockChart.PERIOD_TYPE[arrayPosition2][position]);
            mOptionsPopupWindow.updateSelectedPeriod(StockChart.PERIOD_TYPE[arrayPosition2][position]);
            break;
          case 3:
            mChartSetting.putExtra("chart_period_type", StockChart.PERIOD_TYPE[position][0]);
            mOptionsPopupWindow.updateSelectedPeriod(StockChart.PERIOD_TYPE[position][0]);
            break;
          case 4:
            mChartSetting.putExtra("main_chart_type", StockChart.MAIN_CHART_TYPE[position]);
            mOptionsPopupWindow.updateSelectedMainChartType(mChartSetting.getIntExtra("main_chart_type", 1));
            mOptionsPopupWindow.enableMainParamButton(mChartSetting.getIntExtra("main_chart_type", 1), (String[][]) mChartSetting.getSerializableExtra("main_chart_para"));
            break;
          case 5:
            mChartSetting.putExtra("sub_chart1_type", StockChart.SUB_CHART_TYPE[position]);
            mOptionsPopupWindow.updateSelectedSubChartType(mChartSetting.getIntExtra("sub_chart1_type", 2),
                                                           mChartSetting.getIntExtra("sub_chart2_type", 2),
                                                           mChartSetting.getIntExtra("sub_chart3_type", 2));
            mOptionsPopupWindow.enableSubParamButton(3, mChartSetting.getIntExtra("sub_chart1_type", 2), (String[][]) mChartSetting.getSerializableExtra("sub_chart1_para"));
            break;
          case 6:
            mChartSetting.putExtra("sub_chart2_type", StockChart.SUB_CHART_TYPE[position]);
            mOptionsPopupWindow.updateSelectedSubChartType(mChartSetting.getIntExtra("sub_chart1_type", 2),
                                                           mChartSetting.getIntExtra("sub_chart2_type", 2),
                                                           mChartSetting.getIntExtra("sub_chart3_type", 2));
            mOptionsPopupWindow.enableSubParamButton(4, mChartSetting.getIntExtra("sub_chart2_type", 2), (String[][]) mChartSetting.getSerializableExtra("sub_chart2_para"));
            break;
          case 7:
            mChartSetting.putExtra("sub_chart3_type", StockChart.SUB_CHART_TYPE[position]);
            mOptionsPopupWindow.updateSelectedSubChartType(mChartSetting.getIntExtra("sub_chart1_type", 2), 
                                                           mChartSetting.getIntExtra("sub_chart2_type", 2), 
                                                           mChartSetting.getIntExtra("sub_chart3_type", 2));
            mOptionsPopupWindow.enableSubParamButton(5, mChartSetting.getIntExtra("sub_chart3_type", 2), (String[][]) mChartSetting.getSerializableExtra("sub_chart3_para"));
            break;
          case 8:
            if (position >= mForexValueList.size()) break;
            mStockCode = mForexValueList.get(position);
            mChartSetting.putExtra("stock_id", mStockCode);
            loadImageChart();
            break;
        }
        break;
    }

  }
  
  /**
   * Sets all three picker buttons to their plain images, then marks the stored type: 1 marks
   * candle, 2 marks OHLC and 5 marks line. The collapsed button copies the marked image. Any other
   * code leaves every button plain and the collapsed button unchanged.
   */
  private void setButtonTypeRes()
  {
    mButtonTypeCandle.setImageDrawable(getResources().getDrawable(R.drawable.stock_chart_candle_large));
    mButtonTypeLine.setImageDrawable(getResources().getDrawable(R.drawable.stock_chart_line_large));
    mButtonTypeOhlc.setImageDrawable(getResources().getDrawable(R.drawable.stock_chart_hlc_large));

    int type = 1;
    switch (mFromPage)
    {
      case 15:
        type = mChartSetting.getIntExtra("us_chart_type", 1);
        break;
        
      case 63:
        type = mChartSetting.getIntExtra("futures_chart_type", 1);
        break;

      default:
        type = mChartSetting.getIntExtra("chart_type", 1);
        break;
    }
    
    switch (type)
    {
      case 1:
        mButtonTypeSelected.setImageDrawable(getResources().getDrawable(R.drawable.stock_chart_candle_large_selected));
        mButtonTypeCandle.setImageDrawable(getResources().getDrawable(R.drawable.stock_chart_candle_large_selected));
        break;
      case 2:
        mButtonTypeSelected.setImageDrawable(getResources().getDrawable(R.drawable.stock_chart_hlc_large_selected));
        mButtonTypeOhlc.setImageDrawable(getResources().getDrawable(R.drawable.stock_chart_hlc_large_selected));
        break;
      case 5:
        mButtonTypeSelected.setImageDrawable(getResources().getDrawable(R.drawable.stock_chart_line_large_selected));
        mButtonTypeLine.setImageDrawable(getResources().getDrawable(R.drawable.stock_chart_line_large_selected));
      default:
        break;
    }
    
  }
  
  /**
   * Enables all three shortcut buttons, then disables the one that matches the current main chart
   * code: 1 disables the left, 3 the center and 9 the right. Any other code leaves all three
   * enabled.
   */
  private void setTitleButtonRes()
  {
    MainActivity main = ((MainActivity) getActivity());
    main.setShortcutLeftEnabled(true);
    main.setShortcutCenterEnabled(true);
    main.setShortcutRightEnabled(true);
    
    int type = 1;
    switch (mFromPage)
    {
      case 15:
        type = mChartSetting.getIntExtra("us_main_chart_type", 1);
        break;
        
      case 63:
        type = mChartSetting.getIntExtra("futures_main_chart_type", 1);
        break;
        
      default:
        type = mChartSetting.getIntExtra("main_chart_type", 1);
        break;
    }
    
    switch (type)
    {
      case 1:
        main.setShortcutLeftEnabled(false);
        break;
      case 3:
        main.setShortcutCenterEnabled(false);
        break;
      case 9:
        main.setShortcutRightEnabled(false);
        break;

      default:
        break;
    }
  }
  
  /**
   * Clears every period label, then selects the one that matches the stored period code: 0 selects
   * 1D, 5 selects 1M, 7 selects 3M, 6 selects 6M and 9 selects 1Y. A code chosen from the popup's
   * period lists that is none of these leaves no label selected.
   */
  private void setStockChartTitleRes()
  {
    mTextViewType1D.setSelected(false);
    mTextViewType1M.setSelected(false);
    mTextViewType3M.setSelected(false);
    mTextViewType6M.setSelected(false);
    mTextViewType1Y.setSelected(false);
    
    int dateType = 0;
    switch (mFromPage)
    {
      case 15:
        dateType = mChartSetting.getIntExtra("us_chart_period_type", 0);
        break;
        
      case 63:
        dateType = mChartSetting.getIntExtra("futures_chart_period_type", 0);
        break;

      default:
        dateType = mChartSetting.getIntExtra("chart_period_type", 0);
        break;
    }
    switch (dateType)
    {
      case 7:
        mTextViewType3M.setSelected(true);
        break;
      case 0:
        mTextViewType1D.setSelected(true);
        break;
      case 5:
        mTextViewType1M.setSelected(true);
        break;
      case 6:
        mTextViewType6M.setSelected(true);
        break;
      case 9:
        mTextViewType1Y.setSelected(true);
        break;
    }
  }
  
  /**
   * Builds the page-view name from a prefix that MainActivity derives from paid status, language
   * and page flags, followed by a suffix chosen by page.
   */
  public void trackView()
  {
    Util.e(TAG, "mStockCode:" + mStockCode);
    String stock = "";
    boolean isLandscape = false;
    boolean isFromFutures = false;
    switch (mFromPage)
    {
      case 15:
        stock = "uschart";
        break;
        
      case 63:
        stock = "_futures_chart";
        isLandscape = true;
        isFromFutures = true;
        break;

      default:
        stock = "indiceschart";
        // For example, "123.HK" parses as 123 and gives "chart", while "ABC.HK" throws, so
        // "indiceschart" stays.
        try
        {
          // Numeric codes are stocks, the rest are indices
          Integer.parseInt(mStockCode.replace(".HK", ""));
          stock = "chart";
        }
        catch (Exception e)
        {
        }
        break;
    }
    MainActivity main = ((MainActivity) getActivity());
    int language = main.getSetting().getIntExtra("language", 0);
    String prefix = main.getTrackViewPrefix(main.isPaidUser(), language, true, isLandscape, isFromFutures);

    main.trackView(prefix + stock);

  }

  /**
   * Runs when either picker slide finishes. The listener is detached so the finished set sends no
   * more callbacks. An opening picker becomes OPEN and only then hides the collapsed button, and a
   * closing one becomes CLOSE.
   */
  @Override
  public void onAnimationEnd(Animation animation)
  {
    animation.setAnimationListener(null);
    mLinearLayoutType.clearAnimation();
    if (mStatus == STATUS_OPENING)
    {
      mStatus = STATUS_OPEN;
      mButtonTypeSelected.setVisibility(View.GONE);
    }
    else if (mStatus == STATUS_CLOSING)
    {
      mStatus = STATUS_CLOSE;
    }
  }

  @Override
  public void onAnimationRepeat(Animation animation)
  {

  }

  @Override
  public void onAnimationStart(Animation animation)
  {
    
  }
  
  /**
   * Shows all six shadow views together while the type picker opens. hideShadowLayerForType hides
   * the same six.
   */
  private void showShadowLayerForType()
  {
    mShadowLayer1D.setVisibility(View.VISIBLE);
    mShadowLayer1M.setVisibility(View.VISIBLE);
    mShadowLayer3M.setVisibility(View.VISIBLE);
    mShadowLayer6M.setVisibility(View.VISIBLE);
    mShadowLayer1Y.setVisibility(View.VISIBLE);
    mShadowLayerMore.setVisibility(View.VISIBLE);
  }
  
  private void hideShadowLayerForType()
  {
    mShadowLayer1D.setVisibility(View.GONE);
    mShadowLayer1M.setVisibility(View.GONE);
    mShadowLayer3M.setVisibility(View.GONE);
    mShadowLayer6M.setVisibility(View.GONE);
    mShadowLayer1Y.setVisibility(View.GONE);
    mShadowLayerMore.setVisibility(View.GONE);
  }
}
