/*
 * Shows a server-built chart image inside a ChartWebView and lets the user change the instrument,
 * period, chart type, main overlay and sub-indicators. The lifecycle hooks run in a fixed order:
 * onRestoreState collects the shared settings, onViewCreated derives pageType and stockCode, and
 * onBindViews wires the listeners and makes the first load. Most changes end in refreshChart,
 * which goes through loadChart to ChartUrlBuilder and loads a small HTML page holding one img of
 * the measured chart size. Chart choices live in the shared ChartSetting under key families picked
 * by pageType: forex_ for 3, futures_ for 63, us_ for 15 in many handlers, and unprefixed keys
 * otherwise. PreferenceStore persists them. layoutMode 2 selects a layout with a ChartTypeMenuBar,
 * and any other value selects an animated period panel, so the view fields of the layout not in
 * use stay null.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.valletro.android.dm.model.Forex;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MWinnerApplication;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.ChartTypeMenuBar;
import com.valletro.mwinner.view.ChartWebView;
import com.valletro.struc.Market;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import container.ServiceContainer;

import app.model2.DataField;
import app.model2.TypedAccessor;

import app.theme.ChartUrlBuilder;
import app.theme.ThemeResourceSets;

import app.chart.ui.Util;

import app.dialog.input.NumberInputDialog;
import app.dialog.input.StockParamInputDialog;

import app.popup.ChartSettingPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;


/**
 * The fragment implements its own listeners, so ChartWebView size events, WebView touches, view
 * clicks, list pop-up item clicks and period panel animation callbacks all arrive in this one
 * class. The NumberInputDialog.ValueListener side is what the chart parameter inputs are given.
 */
public class StockChartFragment extends BaseDataFragment
        implements ChartWebView.ChartEventListener, View.OnTouchListener, View.OnClickListener,
        NumberInputDialog.ValueListener, AdapterView.OnItemClickListener, Animation.AnimationListener {
    /**
     * The shared chart settings, taken from MainActivity in onRestoreState. The click and item
     * handlers write chart choices straight into this object, and PreferenceStore saves it.
     * button_cancel replaces the reference with a copy freshly loaded from PreferenceStore, so any
     * edits that were never saved are dropped.
     */
    private ChartSetting mChartSetting;
    /**
     * App-wide settings from MainActivity. They are read here for the language, the page_stack
     * list and the display_rotate_box flag.
     */
    private Setting mSetting;

    private ChartWebView mChartWebView;
    /**
     * Created lazily by showPopup on the first settings pop-up request and reused after that.
     * button_ok, toggle_button_volume, the checked_text_view cases and the period, type and
     * indicator item picks call it directly. They therefore need showPopup to have created it
     * first.
     */
    private ChartSettingPopup mSettingPopup;
    /**
     * Built once in onViewCreated. button_setting1 to button_setting4 fill it with a title and one
     * parameter row. button_param_ok copies its values back into the matching String[][] setting.
     */
    private StockParamInputDialog paramDialog;
    /**
     * The text view that onStockCodeInput writes a number into when inputMode is 1. It is set by
     * text_view_input and by the text_view_param cases in layout mode 2.
     */
    private TextView activeParamView;
    /**
     * Loaded from display_rotate_box in onRestoreState. While it is false, onResume plays the
     * rotate hint outside layout mode 2.
     */
    private boolean mDisplayRotateBox;

    /**
     * These controls exist in both layouts. Their visibility is set per pageType in onBindViews;
     * for example, page 3 hides the index button and the stock input and shows the forex button
     * instead.
     */
    private Button indexButton;
    private View forexSpace1;
    private Button forexButton;
    private View forexSpace2;
    private Button shareButton;
    private TextView inputTextView;
    private Button afterHrButton;
    private Button futuresButton;
    private Button moreButton;

    /**
     * The rotate hint views. They are looked up only outside layout mode 2, which is why
     * playRotateAnimation checks rotateLayout for null.
     */
    private View rotateLayout;
    private ImageView rotateImage;

    /**
     * The period-panel layout only. typeLayout slides in and out through showPeriodPanel and
     * hidePeriodPanel. typeSelectedButton is the collapsed summary, carrying the icon of the
     * current chart type.
     */
    private LinearLayout typeLayout;
    private ImageButton typeSelectedButton;

    private ImageButton candleButton;
    private ImageButton lineButton;
    private ImageButton ohlcButton;

    private Button closeButton;

    /**
     * The five period cells plus the more cell. The matching shadow views are shown only while the
     * panel is open, and the text views carry the selected state that updatePeriodSelection sets.
     */
    private RelativeLayout type1DLayout;
    private RelativeLayout type1MLayout;
    private RelativeLayout type3MLayout;
    private RelativeLayout type6MLayout;
    private RelativeLayout type1YLayout;
    private RelativeLayout moreLayout;

    private View shadow1D;
    private View shadow1M;
    private View shadow3M;
    private View shadow6M;
    private View shadow1Y;
    private View shadowMore;

    private TextView type1DText;
    private TextView type1MText;
    private TextView type3MText;
    private TextView type6MText;
    private TextView type1YText;

    // 0: idle; 1: panel shown; 2: hiding; 3: showing
    private int animState = 0;

    /**
     * Panels shown and hidden by taps on the chart. popUpLayout serves most pages and
     * futuresPopUpLayout serves page 63. popUpTopLayout and chartTypeMenuBar are looked up only in
     * layout mode 2.
     */
    private LinearLayout popUpLayout;
    private LinearLayout popUpTopLayout;
    private LinearLayout futuresPopUpLayout;
    private ChartTypeMenuBar chartTypeMenuBar;

    /**
     * Runs parallel to indexValues on page 63: entry i is true when the futures at indexValues[i]
     * has an after-hours mapping. onDataRefresh builds it, and it stays null until then, which
     * refreshChart checks before loading.
     */
    private boolean[] afterHoursFlags;
    /**
     * Names for the index and futures list pop-up. They are in the same order and of the same
     * length as indexValues, so a pop-up position indexes both arrays.
     */
    private String[] indexNames;
    /**
     * Codes matching indexNames by position. They come from string resources, except on page 63,
     * where onDataRefresh builds each one as an integer field plus .HK.
     */
    private String[] indexValues;
    /**
     * The instrument currently charted, usually with a dot suffix such as .HK, .SH, .SZ or .US.
     * onViewCreated derives it, and the index, forex and stock-input paths replace it.
     */
    private String stockCode;

    /**
     * Copied from MainActivity.getPageCount() in onRestoreState. The value 2 selects the menu-bar
     * layout and any other value the period-panel layout. onCreateContentView uses it to decide
     * which view fields are filled, so it must be set before that call.
     */
    private int layoutMode;

    private String[] periodTypeNames;
    private String[] periodNames;
    private String[] mainChartTypeNames;
    private String[] subChartTypeNames;
    private String[] forexSubChartTypeNames;

    private int page = 8;
    /**
     * Tracks whether MainActivity's bottom bar is visible. onTouch and onResume refresh it from
     * isBottomBarVisible. Event 32 uses it to choose between restoring the pop-up panel and
     * calling onKeyDown on the activity.
     */
    private boolean chartExpanded = false;
    /**
     * Records which setting the parameter dialog is editing: 4 for the main chart and 5 to 7 for
     * sub charts 1 to 3, the same numbering popupTarget uses. It is set by button_setting1 to
     * button_setting4 and read by button_param_ok, button_param_reset and the parameter 1 and 2
     * inputs.
     */
    private int paramIndex;

    private View rootView;

    /**
     * Whether after-hours data is wanted for futures. It is restored from futures_after_hr
     * (default true) and toggled by button_after_hr. onDataRefresh forces it to false when the
     * current futures has no after-hours mapping.
     */
    private boolean afterHours;
    /**
     * The quota notice overlay that loadChart adds. It is non-null exactly while it is attached to
     * rootView, which is how loadChart avoids adding a second copy.
     */
    private TextView noQuotaTextView;

    /**
     * The from_page value read in onViewCreated. Most branches in this class choose their key
     * prefix and their controls by it.
     */
    private int pageType;

    /**
     * The chart size in pixels. It is used both for the ChartUrlBuilder request and for the img
     * tag, and both values stay 0 until onChartSizeChanged runs.
     */
    private int chartWidth;
    private int chartHeight;

    /**
     * Tap-versus-drag state for onTouch. touchMoved turns true once an ACTION_MOVE strays more
     * than 10 px vertically from touchStartYInt.
     */
    private boolean touchMoved;
    private int touchStartYInt;
    private double touchStartX;
    private double touchStartY;
    /**
     * Positions of the second pointer, captured by onTouch on pointer down and pointer up.
     */
    private double touchPointer2X;
    private double touchPointer2Y;
    private double touchPointer1X2;
    private double touchPointer1Y2;
    private double touchPointer2X2;
    private double touchPointer2Y2;

    /**
     * Filled by onResponse2 in step with stockIdList, so position i in the forex pop-up maps to
     * stockIdList.get(i). Both lists stay empty until the forex list response arrives, which only
     * page 3 requests.
     */
    private ArrayList<String> forexDescriptions;
    private ArrayList<String> stockIdList;
    /**
     * One list reused by every list pop-up. Each click case clears and refills it and sets
     * popupTarget before calling showListPopup, so the positions onItemClick receives refer to
     * whatever list was built last.
     */
    private ArrayList<String> popupItems;

    /**
     * The initial selections passed to showListPopup. They come from indexOfStockInList and
     * indexOfStockInValues, both of which fall back to 0.
     */
    private int forexSelection;
    private int indexSelection;
    // 1: index; 2: period; 3: period type; 4: main chart; 5~7: sub chart 1~3; 8: forex
    private int popupTarget;
    // 0: stock; 1: chart param
    private int inputMode = 0;

    /**
     * Shows the rotate hint. The phone image turns from 0 to 90 degrees over 2000 ms about a pivot
     * at half its width and 70 percent of its height. The whole hint layout fades out over 500 ms
     * starting at 2000 ms, so the fade begins as the turn ends, and setFillAfter keeps both end
     * states.
     */
    private void playRotateAnimation() {
        // rotateLayout exists only outside layout mode 2. The flag below is still saved when the
        // view is absent.
        if (rotateLayout != null) {
            rotateLayout.setVisibility(View.VISIBLE);

            Animation rotateAnim = new RotateAnimation(
                    0.0f, 90.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.7f);

            rotateAnim.setDuration(2000);
            rotateAnim.setRepeatCount(0);
            rotateAnim.setFillAfter(true);

            rotateImage.setAnimation(rotateAnim);
            rotateAnim.start();

            Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
            alphaAnim.setDuration(500);
            alphaAnim.setRepeatCount(0);
            alphaAnim.setFillAfter(true);
            alphaAnim.setStartOffset(2000);

            rotateLayout.setAnimation(alphaAnim);
            alphaAnim.start();
        }

        // Persists display_rotate_box as true, so the next onRestoreState loads it and onResume
        // skips the hint. This method does not change mDisplayRotateBox itself.
        mSetting.putExtra("display_rotate_box", true);
        PreferenceStore.saveDisplayRotateBox(getActivity(), mSetting);
    }


    /**
     * Asks MainActivity to send a request with main flag 204 and the current language (default 2
     * here), naming this fragment as the receiver. onResponse2 recognises the reply by the same
     * flag and fills the forex lists from it.
     */
    private void requestForexList() {
        Request request = new Request();
        request.addMainFlags(204);
        request.putExtra("language", ((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));
        ((MainActivity) getActivity()).sendRequest(request, this);
    }

    /**
     * Rebuilds the futures pop-up arrays from three HK data masters and decides whether the
     * after-hours button applies to the current futures. Any page type other than 63 returns right
     * after the base call.
     */
    @Override
    protected void onDataRefresh() {
        super.onDataRefresh();

        if (pageType != 63) {
            return;
        }

        ServiceContainer dataManager = ((MWinnerApplication) getActivity().getApplication()).getDataManagerInstance();
        Map futureChartInfoLists = dataManager.<DataField>getDataMaster2("futurechartinfo", Market.HK).getMap();
        Map futureMappingLists = dataManager.<DataField>getDataMaster2("futuremapping", Market.HK).getMap();
        Map ahftMappingLists = dataManager.<DataField>getDataMaster2("ahftmappinginfo", Market.HK).getMap();

        futureChartInfoLists.size();
        futureMappingLists.size();
        ahftMappingLists.size();

        // All three arrays are sized from futurechartinfo, so a position filled in the key loop
        // below is the same position that indexNames shows in the pop-up and that afterHoursFlags
        // describes.
        indexNames = new String[futureChartInfoLists.size()];
        indexValues = new String[futureChartInfoLists.size()];
        afterHoursFlags = new boolean[futureChartInfoLists.size()];

        // Chooses the label offset from the language setting: 1 gives 3, 2 gives 2, and anything
        // else, including the default 0, gives 1.
        int languageOffset = 1;
        int language = mSetting.getIntExtra("language", 0);
        switch (language) {
            case 1:
                languageOffset = 3;
                break;
            case 2:
                languageOffset = 2;
                break;
        }

        // Each chart-info entry contributes its label at that offset and its integer field 30000
        // plus .HK as the code. Every flag starts false, and the mapping pass below may set it.
        int iChartInfo = 0;
        for (Object key : futureChartInfoLists.keySet()) {
            DataField chartInfo = (DataField) futureChartInfoLists.get(key);
            indexNames[iChartInfo] = chartInfo.getLabel(languageOffset);
            indexValues[iChartInfo] = chartInfo.getInt(30000) + ".HK";

            afterHoursFlags[iChartInfo] = false;

            ++iChartInfo;
        }

        // mark the futures that have an after-hours counterpart
        for (Object key : futureMappingLists.keySet()) {
            // For one mapping entry, every slot whose code equals field 30003 plus .HK, ignoring
            // case, is checked in order. A slot becomes true only when ahftmappinginfo holds the
            // entry's field 30001 as a string key. The first slot that is already true, or becomes
            // true, ends the scan, and a matching slot without that key lets the scan continue.
            DataField set = (DataField) futureMappingLists.get(key);
            String id = set.getInt(30003) + ".HK";

            for (int i = 0; i < indexValues.length; i++) {
                if (indexValues[i].equalsIgnoreCase(id)) {
                    if (afterHoursFlags[i]) {
                        break;
                    }
                    if (ahftMappingLists.containsKey("" + set.getInt(30001))) {
                        afterHoursFlags[i] = true;
                        break;
                    }
                }
            }
        }

        // indexOfStockInValues returns 0 for a stock missing from the list, so the first entry's
        // flag is used then. With an empty futurechartinfo the array is empty and the lookup
        // throws. The catch then hides the after-hours button and sets afterHours false without
        // loading the chart.
        try {
            if (!afterHoursFlags[indexOfStockInValues()]) {
                afterHrButton.setVisibility(View.INVISIBLE);
                afterHours = false;
                afterHrButton.setText(R.string.stock_chart_after_hr_off);
            } else {
                afterHrButton.setVisibility(View.VISIBLE);
            }

            // The chart loads only on this success path. On the futures page, this is where the
            // first chart request happens once the flags exist.
            refreshChart();

        } catch (Exception e) {
            AppUtils.logException(e);

            afterHrButton.setVisibility(View.INVISIBLE);
            afterHours = false;
            afterHrButton.setText(R.string.stock_chart_after_hr_off);
        }
    }


    /**
     * Returns null, so this fragment supplies no request through this hook. The forex list goes
     * through requestForexList instead.
     */
    @Override
    protected Request createRequest(int id) {
        return null;
    }

    /**
     * Classifies by suffix first: .HK gives true and .SH gives false. A code with neither suffix,
     * such as one ending in .SZ, is passed whole to AppUtils.isAShareCode: it gives false when
     * that accepts the code and true otherwise.
     */
    private boolean isHkStock(String stockCode) {
        if (stockCode.endsWith(".HK")) {
            return true;
        } else if (stockCode.endsWith(".SH")) {
            return false;
        } else if (AppUtils.isAShareCode(stockCode)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Inflates fragment_stock_chart and looks up its views. layoutMode must already be set by
     * onRestoreState, because it decides which group of fields is filled. The fields of the other
     * layout stay null, so later code checks layoutMode or null before touching them.
     */
    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.fragment_stock_chart, viewGroup, false);

        // rootView is kept because loadChart, event 32 and onDestroyView cast it to RelativeLayout
        // to add or remove the quota notice.
        this.rootView = rootView;
        mChartWebView = (ChartWebView) rootView.findViewById(R.id.chart_web_view);

        popUpLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_stock_chart_pop_up);
        forexSpace1 = rootView.findViewById(R.id.view_forex_space_1);
        forexSpace2 = rootView.findViewById(R.id.view_forex_space_2);
        indexButton = (Button) rootView.findViewById(R.id.button_index);
        forexButton = (Button) rootView.findViewById(R.id.button_forex);
        shareButton = (Button) rootView.findViewById(R.id.button_share);
        inputTextView = (TextView) rootView.findViewById(R.id.text_view_input);
        futuresPopUpLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_future_stock_chart_pop_up);
        afterHrButton = (Button) rootView.findViewById(R.id.button_after_hr);
        futuresButton = (Button) rootView.findViewById(R.id.button_futures);

        if (layoutMode != 2) {
            rotateLayout = rootView.findViewById(R.id.layout_rotate);
            rotateImage = (ImageView) rootView.findViewById(R.id.image_view_rotate_phone);

            typeLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_type);
            typeSelectedButton = (ImageButton) rootView.findViewById(R.id.button_type_selected);

            candleButton = (ImageButton) rootView.findViewById(R.id.button_type_candle);
            lineButton = (ImageButton) rootView.findViewById(R.id.button_type_line);
            ohlcButton = (ImageButton) rootView.findViewById(R.id.button_type_ohlc);

            closeButton = (Button) rootView.findViewById(R.id.button_type_close);

            type1DLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_type_1D);
            type1MLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_type_1M);
            type3MLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_type_3M);
            type6MLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_type_6M);
            type1YLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_type_1Y);
            moreLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_more);

            shadow1D = rootView.findViewById(R.id.shadow_layer_1D);
            shadow1M = rootView.findViewById(R.id.shadow_layer_1M);
            shadow3M = rootView.findViewById(R.id.shadow_layer_3M);
            shadow6M = rootView.findViewById(R.id.shadow_layer_6M);
            shadow1Y = rootView.findViewById(R.id.shadow_layer_1Y);
            shadowMore = rootView.findViewById(R.id.shadow_layer_more);

            type1DText = (TextView) rootView.findViewById(R.id.text_view_type_1D);
            type1MText = (TextView) rootView.findViewById(R.id.text_view_type_1M);
            type3MText = (TextView) rootView.findViewById(R.id.text_view_type_3M);
            type6MText = (TextView) rootView.findViewById(R.id.text_view_type_6M);
            type1YText = (TextView) rootView.findViewById(R.id.text_view_type_1Y);
        } else {
            moreButton = (Button) rootView.findViewById(R.id.button_more);
            popUpTopLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_stock_chart_pop_up_top);

            chartTypeMenuBar = (ChartTypeMenuBar) rootView.findViewById(R.id.layout_chart_type);
        }

        return rootView;
    }

    /**
     * Loads the string arrays used for the list pop-ups, creates the parameter dialog, and derives
     * pageType and stockCode from mChartSetting. mChartSetting is assigned only in onRestoreState,
     * so this depends on that having run first.
     */
    @Override
    protected void onViewCreated(View view) {
        MainActivity mainActivity = (MainActivity) getActivity();
        this.forexDescriptions = new ArrayList<String>();
        this.stockIdList = new ArrayList<String>();

        periodTypeNames = mainActivity.getResources().getStringArray(R.array.period_type_list);
        periodNames = mainActivity.getResources().getStringArray(R.array.period_daily_list);
        mainChartTypeNames = mainActivity.getResources().getStringArray(R.array.main_chart_type);
        subChartTypeNames = mainActivity.getResources().getStringArray(R.array.sub_chart_type);
        forexSubChartTypeNames = mainActivity.getResources().getStringArray(R.array.sub_chart_type_forex);

        paramDialog = new StockParamInputDialog(mainActivity, this);

        pageType = mChartSetting.getIntExtra("from_page", 0);
        // Unless pageType is 3, a section-1 state of 1 is moved to 2. That section is refreshed
        // only if it was active before the change.
        if (pageType != 3 && mainActivity.getSectionState(1) == 1) {
            boolean sectionActive = mainActivity.isSectionActive(1);
            mainActivity.setSectionState(1, 2);
            if (sectionActive) {
                mainActivity.refreshSection(1);
            }
        }

        // For pageType 63 both index arrays stay null here, and onDataRefresh builds them from
        // data masters. Until then, the index and futures buttons open nothing.
        if (pageType != 63) {
            indexNames = mainActivity.getResources().getStringArray(R.array.index_list);
            indexValues = mainActivity.getResources().getStringArray(R.array.index_value_list);
        }

        // Adds a market suffix where the stored id lacks a dot: 19, 117 and the default add .HK,
        // and 72 and 73 add .SH. Page 15 always appends .US and page 63 always appends .HK, while
        // page 3 takes stock_id_forex unchanged. For example, stock_id 1234 on page 19 becomes
        // 1234.HK, while 1234.SH is kept as it is.
        switch (pageType) {
            case 3:
                stockCode = mChartSetting.getStringExtra("stock_id_forex");
                break;

            case 19:
            case 117:
                stockCode = mChartSetting.getStringExtra("stock_id");
                if (!stockCode.contains(".")) {
                    stockCode = stockCode + ".HK";
                }
                break;

            case 15:
                stockCode = mChartSetting.getStringExtra("stock_id_us") + ".US";
                break;

            case 63:
                stockCode = mChartSetting.getStringExtra("stock_id_futures") + ".HK";
                break;

            case 72:
            case 73:
                if (!mChartSetting.getStringExtra("stock_id_sh").contains(".")) {
                    stockCode = mChartSetting.getStringExtra("stock_id_sh") + ".SH";
                } else {
                    stockCode = mChartSetting.getStringExtra("stock_id_sh");
                }
                break;

            default:
                if (!mChartSetting.getStringExtra("stock_id").contains(".")) {
                    stockCode = mChartSetting.getStringExtra("stock_id") + ".HK";
                } else {
                    stockCode = mChartSetting.getStringExtra("stock_id");
                }
                break;
        }

        popupItems = new ArrayList<String>();
    }

    /**
     * Pulls the shared state from MainActivity: both settings objects, layoutMode, the rotate-hint
     * flag, and the saved after-hours choice, which defaults to true. Every other lifecycle method
     * here reads these fields.
     */
    @Override
    protected void onRestoreState(Bundle state) {
        super.onRestoreState(state);
        MainActivity mainActivity = (MainActivity) getActivity();
        mSetting = mainActivity.getSetting();
        mChartSetting = mainActivity.getChartSetting();
        layoutMode = mainActivity.getPageCount();
        mDisplayRotateBox = mSetting.getBooleanExtra("display_rotate_box", false);
        afterHours = mChartSetting.getBooleanExtra("futures_after_hr", true);

        // page keeps its default of 8 unless getArguments() is non-null, in which case its "page" value,
        // also defaulting to 8, is used.
        if (getArguments() != null) {
            page = getArguments().getInt("page", 8);
        }
    }


    /**
     * Handles activity events. Events 38, 39 and 40 set the main chart type to 1, 3 or 9. Event 32
     * restores the pop-up panel or calls onKeyDown(4, null) on the activity, event 8 shares a
     * snapshot of the chart, and anything else goes to the base class.
     */
    @Override
    public void onReceiveEvent(int event) {
        MainActivity mainActivity = (MainActivity) getActivity();
        // Events are dropped for an A-share code that is outside the index list and not .HK while
        // shouldShowShHk is false, except event 32, which still runs. Any exception thrown by the
        // check, for instance from a null stockCode, also drops the event.
        try {
            if (!containsStock(stockCode, indexValues) && !stockCode.contains(".HK")) {
                if (!((MainActivity) getActivity()).shouldShowShHk()) {
                    if (event != 32
                            && stockCode.contains(".")
                            && AppUtils.isAShareCode(stockCode.substring(0, stockCode.lastIndexOf(".")))) {
                        return;
                    }
                }
            }
        } catch (Exception e) {
            return;
        }

        switch (event) {
            // Each main-chart case writes the type under the pageType's key, mirrors it on the
            // menu bar in layout mode 2, saves and reloads. It then sets exactly one of three
            // activity tab colours on: 38 the news tab, 39 the fragment index, 40 the bb tab.
            // updatePeriodSelection uses the same type-to-tab pairing.
            case 38:
                switch (pageType) {
                    case 3:
                        mChartSetting.putExtra("forex_main_chart_type", 1);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("forex_main_chart_type", 1));
                        }
                        break;
                    case 15:
                        mChartSetting.putExtra("us_main_chart_type", 1);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("us_main_chart_type", 1));
                        }
                        break;
                    case 63:
                        mChartSetting.putExtra("futures_main_chart_type", 1);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("futures_main_chart_type", 1));
                        }
                        break;
                    default:
                        mChartSetting.putExtra("main_chart_type", 1);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("main_chart_type", 1));
                        }
                        break;
                }
                PreferenceStore.saveMainChartTypes(mainActivity, mChartSetting);
                refreshChart();
                mainActivity.updateNewsTab(ThemeResourceSets.menuIconOnColors[AppUtils.marketType]);
                mainActivity.setFragmentIndex(ThemeResourceSets.menuIconOffColors[AppUtils.marketType]);
                mainActivity.setBbTabColor(ThemeResourceSets.menuIconOffColors[AppUtils.marketType]);
                return;
            case 39:
                switch (pageType) {
                    case 3:
                        mChartSetting.putExtra("forex_main_chart_type", 3);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("forex_main_chart_type", 3));
                        }
                        break;
                    case 15:
                        mChartSetting.putExtra("us_main_chart_type", 3);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("us_main_chart_type", 3));
                        }
                        break;
                    case 63:
                        mChartSetting.putExtra("futures_main_chart_type", 3);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("futures_main_chart_type", 3));
                        }
                        break;
                    default:
                        mChartSetting.putExtra("main_chart_type", 3);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("main_chart_type", 3));
                        }
                        break;
                }
                PreferenceStore.saveMainChartTypes(mainActivity, mChartSetting);
                refreshChart();
                mainActivity.updateNewsTab(ThemeResourceSets.menuIconOffColors[AppUtils.marketType]);
                mainActivity.setFragmentIndex(ThemeResourceSets.menuIconOnColors[AppUtils.marketType]);
                mainActivity.setBbTabColor(ThemeResourceSets.menuIconOffColors[AppUtils.marketType]);
                return;
            case 40:
                switch (pageType) {
                    case 3:
                        mChartSetting.putExtra("forex_main_chart_type", 9);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("forex_main_chart_type", 9));
                        }
                        break;
                    case 15:
                        mChartSetting.putExtra("us_main_chart_type", 9);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("us_main_chart_type", 9));
                        }
                        break;
                    case 63:
                        mChartSetting.putExtra("futures_main_chart_type", 9);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("futures_main_chart_type", 9));
                        }
                        break;
                    default:
                        mChartSetting.putExtra("main_chart_type", 9);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("main_chart_type", 9));
                        }
                        break;
                }
                PreferenceStore.saveMainChartTypes(mainActivity, mChartSetting);
                refreshChart();
                mainActivity.updateNewsTab(ThemeResourceSets.menuIconOffColors[AppUtils.marketType]);
                mainActivity.setFragmentIndex(ThemeResourceSets.menuIconOffColors[AppUtils.marketType]);
                mainActivity.setBbTabColor(ThemeResourceSets.menuIconOnColors[AppUtils.marketType]);
                return;
            // Removes the quota notice before anything else, so it is gone whichever branch
            // follows.
            case 32:
                if (noQuotaTextView != null) {
                    ((RelativeLayout) rootView).removeView(noQuotaTextView);
                    noQuotaTextView = null;
                }
                // When expanded, the pop-up panel is shown again: none for page 15, and on page 63
                // the futures panel, or popUpLayout if that is missing. The activity then
                // collapses and the flag flips from true to false. When not expanded, the event
                // becomes onKeyDown(4, null) on the activity.
                if (chartExpanded) {
                    switch (pageType) {
                        case 15:
                            break;
                        case 63:
                            if (futuresPopUpLayout != null) {
                                futuresPopUpLayout.setVisibility(View.VISIBLE);
                            } else {
                                popUpLayout.setVisibility(View.VISIBLE);
                            }
                            break;
                        default:
                            popUpLayout.setVisibility(View.VISIBLE);
                            break;
                    }
                    mainActivity.collapse();
                    AppUtils.logMessage(logTag, "mainActivity.collapse();");
                    chartExpanded ^= true;
                    return;
                }
                AppUtils.logMessage(logTag, "on key down");
                mainActivity.onKeyDown(4, null);
                return;
            // Renders the WebView's captured Picture into an ARGB_8888 bitmap and saves it through
            // Util.saveShareImage. It then sends the file through a chooser with a FileProvider
            // content URI and read permission. A picture with zero width or height, or a null file
            // path, ends the event without sharing, and a failure to start the chooser is only
            // logged.
            case 8:
                Picture picture = mChartWebView.capturePicture();
                if (picture.getWidth() > 0 && picture.getHeight() > 0) {
                    Bitmap bitmap = Bitmap.createBitmap(
                            picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
                    picture.draw(new Canvas(bitmap));

                    File imagePath = Util.saveShareImage(getActivity(), bitmap);
                    if (imagePath != null) {
                        Uri imageUri = FileProvider.getUriForFile(
                                getActivity(), "com.valletro.dzh.fileprovider", imagePath);
                        Intent sendIntent = new Intent("android.intent.action.SEND");
                        sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        sendIntent.setType("image/*");

                        try {
                            startActivity(Intent.createChooser(
                                    sendIntent,
                                    getString(R.string.popup_window_share)));
                        } catch (Exception ex) {
                            AppUtils.logThrowable(logTag, ex);
                        }
                    }
                }
                return;
            default:
                super.onReceiveEvent(event);
                return;
        }
    }

    /**
     * Stores the new size and reloads. In layout mode 2 the height is replaced by the width, so a
     * report of 800 by 600 gives an 800 by 800 chart; the other layout keeps both values.
     */
    @Override
    public void onChartSizeChanged(int width, int height) {
        if (layoutMode == 2) {
            chartWidth = width;
            chartHeight = width;
        } else {
            chartWidth = width;
            chartHeight = height;
        }

        refreshChart();
    }


    /**
     * Wraps the chart URL in a minimal black page holding one img sized chartWidth by chartHeight,
     * with top and left margins of 0.
     */
    private String buildChartHtml(String url) {
        return "<html><head></head><body topmargin=\"0\" leftmargin=\"0\" bgcolor=\"#000000\"><img height=\"" + chartHeight
                + "\" width=\"" + chartWidth + "\" src=\"" + url + "\"></body></html>";
    }

    /**
     * The common reload entry point. A futures page loads only once onDataRefresh has built
     * afterHoursFlags and the stock's index fits inside it. It asks for after-hours data only when
     * both the user's choice and that futures' flag are true. Every other page loads without
     * after-hours data.
     */
    private void refreshChart() {
        switch (pageType) {
            case 63:
                if (afterHoursFlags != null && afterHoursFlags.length > indexOfStockInValues()) {
                    loadChart(afterHours && afterHoursFlags[indexOfStockInValues()]);
                }
                break;

            default:
                loadChart(false);
        }
    }

    /**
     * Either shows the quota notice in place of a chart, or builds the chart URL and loads it as
     * inline HTML. The URL comes from the size, language, stockCode, settings, pageType and the
     * after-hours flag. The argument is used as given, so each caller decides whether after-hours
     * data applies.
     */
    private void loadChart(boolean afterHrEnabled) {

        // The notice is built only once. While noQuotaTextView exists this whole check is skipped
        // and the chart below loads behind it; event 32 and onDestroyView() remove it again.
        if (!((MainActivity) getActivity()).shouldShowShHk()
                && noQuotaTextView == null) {

            // Precondition: stockCode contains a dot here, because lastIndexOf returns -1
            // otherwise and substring throws. The code is cut at the last dot, so 1234.SH yields
            // 1234.
            String unmodifiedStockCode = stockCode.substring(0, stockCode.lastIndexOf("."));

            // A-share stock without trading quota: show a notice instead of the chart
            if (AppUtils.isAShareCode(unmodifiedStockCode)
                    && !containsStock(stockCode, indexValues)
                    && !stockCode.endsWith(".HK")) {
                noQuotaTextView = new TextView(getActivity());
                noQuotaTextView.setText(
                        R.string.sh_hk_trading_quota_not_aval_msg_1);
                noQuotaTextView.setTextColor(
                        getResources().getColor(R.color.black));
                noQuotaTextView.setBackgroundColor(
                        getResources().getColor(R.color.white));
                noQuotaTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(
                                R.dimen.hk_quote_desp_text_size));
                noQuotaTextView.setGravity(Gravity.CENTER);

                RelativeLayout.LayoutParams layoutParams
                        = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                noQuotaTextView.setLayoutParams(layoutParams);
                ((RelativeLayout) rootView).addView(noQuotaTextView, layoutParams);

                ((MainActivity) getActivity()).setPageTitle(
                        R.string.page_title_a_share_detailed_quote);
                return;
            }
        }

        AppUtils.logMessage(logTag, "mStockCode: " + stockCode
                + " isAfterHr: " + afterHrEnabled);

        // The URL is rebuilt from the current mChartSetting on every call, so any setting written
        // beforehand shows up on the next load.
        MainActivity activity = (MainActivity) getActivity();
        String path = ChartUrlBuilder.buildChartUrl(
                chartWidth, chartHeight,
                mSetting.getIntExtra("language", 0),
                stockCode,
                mChartSetting,
                activity,
                pageType,
                afterHrEnabled);

        // The base URL is null and the page is passed inline, so the img source is the only
        // external resource the page refers to.
        mChartWebView.loadDataWithBaseURL(
                null,
                buildChartHtml(path),
                "text/html",
                "utf-8",
                null
        );

    }


    /**
     * Gives the position of stockCode in stockIdList by exact match. It returns 0 when there is no
     * match or the list is still empty, and serves as the forex pop-up's initial selection.
     */
    private int indexOfStockInList() {
        for (int i = 0; i < stockIdList.size(); i++) {
            if (stockCode.equals(stockIdList.get(i))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Gives the position of stockCode in indexValues by exact, case-sensitive match, or 0 when
     * nothing matches. indexValues must be non-null. Callers use the result to index
     * afterHoursFlags and to preselect the index pop-up.
     */
    private int indexOfStockInValues() {
        for (int i = 0; i < indexValues.length; i++) {
            if (stockCode.equals(indexValues[i])) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Wires the listeners, sets control visibility by layoutMode and pageType, and syncs the
     * displayed selections from mChartSetting. Only pages 3 and 15 load a chart here; the others
     * wait for refreshChart to be called from onChartSizeChanged or onDataRefresh.
     */
    @Override
    protected void onBindViews(View rootView) {
        mChartWebView.setBackgroundColor(getResources().getColor(R.color.black));
        mChartWebView.setHorizontalScrollBarEnabled(false);
        mChartWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mChartWebView.setChartWebViewEventListener(this);
        // Taps toggle the pop-up panels through this touch listener. onTouch returns false, so the
        // WebView still receives every event.
        mChartWebView.setOnTouchListener(this);

        indexButton.setOnClickListener(this);
        forexButton.setOnClickListener(this);
        afterHrButton.setOnClickListener(this);
        futuresButton.setOnClickListener(this);
        inputTextView.setOnClickListener(this);

        // Period-panel layout: the type icons and the period cells show the stored choices before
        // any click.
        if (layoutMode != 2) {
            typeSelectedButton.setOnClickListener(this);

            updateTypeIcons();

            candleButton.setOnClickListener(this);
            lineButton.setOnClickListener(this);
            ohlcButton.setOnClickListener(this);

            closeButton.setOnClickListener(this);

            type1DLayout.setOnClickListener(this);
            type1MLayout.setOnClickListener(this);
            type3MLayout.setOnClickListener(this);
            type6MLayout.setOnClickListener(this);
            type1YLayout.setOnClickListener(this);

            shadow1D.setOnClickListener(this);
            shadow1M.setOnClickListener(this);
            shadow3M.setOnClickListener(this);
            shadow6M.setOnClickListener(this);
            shadow1Y.setOnClickListener(this);

            updatePeriodSelection();

            // Page 15 hides the more cell and both pop-up panels. Page 63 keeps the futures panel
            // and labels the after-hours button from afterHours. Page 3 swaps the index button and
            // stock input for the forex button, and the other pages hide the futures panel and the
            // forex button.
            switch (pageType) {
                case 15:
                    moreLayout.setVisibility(View.GONE);
                    popUpLayout.setVisibility(View.GONE);
                    futuresPopUpLayout.setVisibility(View.GONE);
                    break;
                case 63:
                    moreLayout.setOnClickListener(this);
                    shadowMore.setOnClickListener(this);

                    popUpLayout.setVisibility(View.GONE);
                    if (afterHours) {
                        afterHrButton.setText(R.string.stock_chart_after_hr_on);
                    } else {
                        afterHrButton.setText(R.string.stock_chart_after_hr_off);
                    }
                    break;
                case 3:
                    forexSpace1.setVisibility(View.INVISIBLE);
                    forexSpace2.setVisibility(View.INVISIBLE);
                    indexButton.setVisibility(View.GONE);
                    forexButton.setVisibility(View.VISIBLE);
                    inputTextView.setVisibility(View.GONE);
                    moreLayout.setOnClickListener(this);
                    shadowMore.setOnClickListener(this);
                    futuresPopUpLayout.setVisibility(View.GONE);
                    break;
                default:
                    moreLayout.setOnClickListener(this);
                    shadowMore.setOnClickListener(this);
                    futuresPopUpLayout.setVisibility(View.GONE);
                    forexButton.setVisibility(View.INVISIBLE);
                    break;
            }

        } else if (layoutMode == 2) {

            // Menu-bar layout: each pageType reads its own period, type and main chart keys. The
            // defaults are 0 for the period (7 for forex), 2 for the type and 1 for the main
            // chart.
            shareButton.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            chartTypeMenuBar.setOnClickListener(this);

            switch (pageType) {
                case 63:
                    indexButton.setVisibility(View.GONE);
                    forexButton.setVisibility(View.GONE);
                    inputTextView.setVisibility(View.GONE);
                    afterHrButton.setVisibility(View.VISIBLE);
                    futuresButton.setVisibility(View.VISIBLE);
                    chartTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra(
                            "futures_chart_period_type", 0));
                    chartTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra(
                            "futures_chart_type", 2));
                    chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra(
                            "futures_main_chart_type", 1));
                    break;

                case 15:
                    chartTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra(
                            "us_chart_period_type", 0));
                    chartTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra(
                            "us_chart_type", 2));
                    chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra(
                            "us_main_chart_type", 1));
                    break;

                case 3:
                    indexButton.setVisibility(View.GONE);
                    forexButton.setVisibility(View.VISIBLE);
                    inputTextView.setVisibility(View.GONE);
                    chartTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra(
                            "forex_chart_period_type", 7));
                    chartTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra(
                            "forex_chart_type", 2));
                    chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra(
                            "forex_main_chart_type", 1));
                    break;

                default:
                    forexButton.setVisibility(View.INVISIBLE);
                    chartTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra(
                            "chart_period_type", 0));
                    chartTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra(
                            "chart_type", 2));
                    chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra(
                            "main_chart_type", 1));
                    break;
            }
        }

        // Page 3 also requests the forex list, whose reply fills the items of the forex pop-up.
        if (pageType == 3 || pageType == 15) {
            refreshChart();

            if (pageType == 3) {
                requestForexList();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSettingPopup != null) {
            mSettingPopup.dismiss();
        }
    }

    /**
     * Detaches the quota notice and clears the field, so a rebuilt view starts without one and
     * loadChart can add it again.
     */
    @Override
    public void onDestroyView() {
        if (noQuotaTextView != null) {
            ((RelativeLayout) rootView).removeView(noQuotaTextView);
            noQuotaTextView = null;
        }

        super.onDestroyView();
    }


    /**
     * Accepts any value and keeps nothing. Number inputs for chart parameters are given this
     * listener, while the stock-code input uses its own listener that calls onStockCodeInput.
     */
    @Override
    public boolean onValueSet(float f) {
        return true;
    }


    /**
     * Fades the period panel out while sliding it 136 px up over 250 ms with a linear
     * interpolator. The panel is set GONE and the summary button VISIBLE straight after the
     * animation starts. animState goes to 2, and onAnimationEnd later moves it to 0.
     */
    private void hidePeriodPanel() {
        // Nothing happens while getActivity() is null, so animState is left unchanged.
        if (getActivity() != null) {
            AnimationSet anim = new AnimationSet(true);
            anim.setAnimationListener(this);
            anim.addAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_100_to_0));
            anim.addAnimation(new TranslateAnimation(0, 0, 0, -136));
            anim.setDuration(250);
            anim.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.linear_interpolator));
            typeLayout.startAnimation(anim);
            animState = 2;

            typeLayout.setVisibility(View.GONE);
            typeSelectedButton.setVisibility(View.VISIBLE);

            hideShadows();
        }
    }

    /**
     * Hides all six shadow views; showShadows is the reverse.
     */
    private void hideShadows() {
        shadow1D.setVisibility(View.GONE);
        shadow1M.setVisibility(View.GONE);
        shadow3M.setVisibility(View.GONE);
        shadow6M.setVisibility(View.GONE);
        shadow1Y.setVisibility(View.GONE);
        shadowMore.setVisibility(View.GONE);
    }

    /**
     * Handles a number from the input dialog. With inputMode 0 it turns the number into a stock
     * code, records it, adjusts the page stack and reloads. With inputMode 1 it writes the number
     * into activeParamView. It returns true in every case.
     */
    public boolean onStockCodeInput(int code) {

        MainActivity mainActivity = (MainActivity) getActivity();
        switch (inputMode) {
            case 0: // stock
                // An input of 0 clears the choice: the field goes back to the placeholder text in
                // gray, and nothing reloads.
                if (code == 0) {
                    inputTextView.setText(getActivity().getResources().getString(R.string.stock_chart_stock));
                    inputTextView.setTextColor(getActivity().getResources().getColor(ThemeResourceSets.grayPalette[AppUtils.marketType]));
                } else {
                    // The second formatFixed argument is 5 when isInvalidVolume(code) is false and
                    // code is not negative, and 6 otherwise. The branch below runs only when
                    // isInvalidVolume holds, so it always uses 6.
                    int index;
                    if (!AppUtils.isInvalidVolume(code) && code >= 0) {
                        index = 5;
                    } else {
                        index = 6;
                    }

                    // When isInvalidVolume holds, the sign picks the suffix: a negative code
                    // becomes its absolute value plus .SZ, and a positive one gets .SH. Both are
                    // stored under stock_id_sh.
                    if (AppUtils.isInvalidVolume(code)) {
                        stockCode = AppUtils.formatFixed(Math.abs(code), index, false) + (code < 0 ? ".SZ" : ".SH");
                        mainActivity.setPageTitle(R.string.page_title_a_share_chart);

                        mChartSetting.putExtra("stock_id_sh", stockCode);

                        // Replaces the head of page_stack with 75 unless it already is 75. The
                        // list must be non-empty, since remove(0) throws on an empty list.
                        ArrayList<Integer> stack = mSetting.getIntegerArrayListExtra("page_stack");
                        Integer topPage = stack.remove(0);
                        if (topPage.intValue() == 75) {
                            stack.add(0, topPage);
                        } else {
                            stack.add(0, 75);
                        }
                    } else {
                        stockCode = AppUtils.formatFixed(code, index, false) + ".HK";
                        mainActivity.setPageTitle(R.string.page_title_stock_chart);

                        mChartSetting.putExtra("stock_id", stockCode);

                        // Same rule for the .HK branch, with 8 as the required head of page_stack.
                        ArrayList<Integer> stack = mSetting.getIntegerArrayListExtra("page_stack");
                        Integer topPage = stack.remove(0);
                        if (topPage.intValue() == 8) {
                            stack.add(0, topPage);
                        } else {
                            stack.add(0, 8);
                        }
                    }

                    // The field then shows the first token of stockCode split on dots, not the
                    // full suffixed code.
                    mainActivity.refreshPage();
                    if (stockCode.contains(".")) {
                        TokenReader reader = TokenizerFactory.createAuto(stockCode, ".");
                        inputTextView.setText(reader.nextToken());
                    } else {
                        inputTextView.setText(stockCode);
                    }

                    inputTextView.setTextColor(getActivity().getResources().getColor(ThemeResourceSets.blackPinkTextColors[AppUtils.marketType]));
                    // Saving, reloading and then updateChartPage must follow the stockCode change,
                    // since the reported page name depends on the new code.
                    PreferenceStore.saveStockIds(getActivity(), mChartSetting);
                    refreshChart();
                    updateChartPage();
                }
                break;
            case 1: // chart param
                activeParamView.setText(String.valueOf(code));
                break;
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSettingPopup != null) {
            mSettingPopup.dismiss();
        }

        if (paramDialog != null) {
            paramDialog.dismiss();
        }
    }

    public boolean isChartExpanded() {
        return chartExpanded;
    }

    public void setChartExpanded(boolean value) {
        chartExpanded = value;
    }


    /**
     * Refills the stock field if needed, applies the layout's screen state, and reports the page
     * view through updateChartPage.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Refills the field from stockCode only when it shows the placeholder or has no text. The
        // integer before the dot goes through formatFixed; a non-numeric code throws inside the
        // try and is shown raw.
        if ((inputTextView.getText() == null) || (inputTextView.getText().equals(getString(R.string.stock_chart_stock)))) {
            try {
                int code;
                if (stockCode.contains(".")) {
                    code = Integer.parseInt(TokenizerFactory.createAuto(stockCode, ".").nextToken());
                } else {
                    code = Integer.parseInt(stockCode);
                }

                // The argument is 5 unless isInvalidVolume(code) holds or the code contains SZ.
                // This matches onStockCodeInput, where a negative input is the one that produces a
                // .SZ code.
                int index = !AppUtils.isInvalidVolume(code) && !stockCode.contains("SZ") ? 5 : 6;

                inputTextView.setText(AppUtils.formatFixed(code, index, false));
            } catch (Exception e) {
                inputTextView.setText(stockCode);
            }

            // Pages 19 and 117 always end with the placeholder, overriding the text set above.
            if (pageType == 19 || pageType == 117) {
                inputTextView.setText(getActivity().getResources().getString(R.string.stock_chart_stock));
            }
            inputTextView.setTextColor(getActivity().getResources().getColor(ThemeResourceSets.blackPinkTextColors[AppUtils.marketType]));
        }

        // Layout mode 2 runs full screen. The other layout syncs the activity menu, plays the
        // rotate hint while mDisplayRotateBox is false, and aligns the pop-up panels with the
        // bottom bar.
        if (layoutMode == 2) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            updateMainChartMenu();

            if (!mDisplayRotateBox) {
                playRotateAnimation();
            }

            // sync the pop-up panels with the bottom bar state through a simulated tap
            if (chartExpanded != ((MainActivity) getActivity()).isBottomBarVisible()) {
                chartExpanded = ((MainActivity) getActivity()).isBottomBarVisible();
                // The obtained event is handed straight to onTouch with the WebView as its view,
                // so the view-id check in onTouch matches. It is recycled right afterwards because
                // MotionEvent.obtain takes it from a pool.
                MotionEvent motionEvent = MotionEvent.obtain(0L, 0L, 1, 0.0f, 0.0f, 0);
                onTouch(mChartWebView, motionEvent);
                motionEvent.recycle();
            }
        }

        updateChartPage();
    }

    /**
     * Picks a page name from pageType and the instrument, then reports getBaseUrl(hasFullAccess(),
     * language) plus that name. On the default pages, a code in indexValues gives indiceschart
     * when isHkStock holds and Ashare_indiceschart otherwise. Any other code gives
     * Ashare_stockchart or stockchart, depending on isAShareCode after .HK and .SH are removed. If
     * the check throws, the page name stays indiceschart.
     */
    public void updateChartPage() {
        String endUrl = "indiceschart";

        AppUtils.logMessage(logTag, "mStockCode:" + stockCode);
        switch (pageType) {
            case 63:
                endUrl = "futures_chart";
                break;
            case 15:
                endUrl = "uschart";
                break;
            case 3:
                endUrl = "fxchart";
                break;
            default:
                try {
                    if (containsStock(stockCode, indexValues)) {
                        if (!isHkStock(stockCode)) {
                            endUrl = "Ashare_indiceschart";
                        }
                    } else {
                        if (AppUtils.isAShareCode(stockCode.replace(".HK", "").replace(".SH", ""))) {
                            endUrl = "Ashare_stockchart";
                        } else {
                            endUrl = "stockchart";
                        }
                    }
                } catch (Exception e) {
                    // keep the default page name
                }
                break;
        }

        MainActivity mainActivity = (MainActivity) getActivity();
        int language = mainActivity.getSetting().getIntExtra("language", 0);
        mainActivity.reportEvent(mainActivity.getBaseUrl(mainActivity.hasFullAccess(), language) + endUrl);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Completes the panel state machine: state 3 (showing) becomes 1 and hides the summary button,
     * and state 2 (hiding) becomes 0. The listener is detached and the animation cleared first, so
     * the finished set sends no further callbacks here.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        animation.setAnimationListener(null);
        typeLayout.clearAnimation();
        if (animState == 3) {
            animState = 1;
            typeSelectedButton.setVisibility(View.GONE);
        } else if (animState == 2) {
            animState = 0;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * The single dispatcher for every clickable view, including those in the settings pop-up
     * (setClickListeners(this)) and the parameter dialog, which is built with this fragment. Most
     * cases write into mChartSetting under pageType's key family. Direct controls save and reload
     * at once, while pop-up edits wait for button_ok.
     */
    @Override
    public void onClick(View view) {
        MainActivity mainActivity = (MainActivity) getActivity();
        switch (view.getId()) {
            // Flips the after-hours choice, persists it, and loads directly with the new value,
            // bypassing refreshChart's per-futures flag check. The button is visible only when the
            // current futures carries that flag.
            case R.id.button_after_hr:
                if (afterHours) {
                    afterHours = false;
                    afterHrButton.setText(R.string.stock_chart_after_hr_off);
                } else {
                    afterHours = true;
                    afterHrButton.setText(R.string.stock_chart_after_hr_on);
                }

                mChartSetting.putExtra("futures_after_hr", afterHours);
                PreferenceStore.saveFutureAfterHr(mainActivity, mChartSetting);
                loadChart(afterHours);
                break;

            // Cancels by reloading mChartSetting from PreferenceStore. Edits made through the
            // pop-up lived only in the old in-memory object, so they are lost unless they were
            // saved earlier.
            case R.id.button_cancel:
            case R.id.view_empty_space:
                mChartSetting = PreferenceStore.getChartSetting(mainActivity);
                if (mSettingPopup != null) {
                    mSettingPopup.dismiss();
                }
                break;

            // Opens the forex list from forexDescriptions; before onResponse2 has run, the list is
            // empty. popupTarget 8 makes onItemClick take stockIdList.get(position).
            case R.id.button_forex:
                forexSelection = indexOfStockInList();
                popupTarget = 8;
                popupItems.clear();
                popupItems.addAll(forexDescriptions);

                mainActivity.showListPopup(R.string.popup_window_desp, popupItems, this, forexSelection);
                break;

            // The index and futures buttons share one list built from indexNames. Nothing opens
            // while indexNames is null, which on page 63 lasts until onDataRefresh has run.
            case R.id.button_index:
            case R.id.button_futures:
                if (indexNames == null) {
                    break;
                }

                indexSelection = indexOfStockInValues();
                popupTarget = 1;
                popupItems.clear();
                for (int i = 0; i < indexNames.length; ++i) {
                    popupItems.add(indexNames[i]);
                }
                mainActivity.showListPopup(R.string.popup_window_desp, popupItems, this, indexSelection);
                break;

            // The initial selection is the stored type converted by
            // ChartUrlBuilder.indexOfMainChartType. Page 15 reads the unprefixed key here.
            case R.id.button_main_chart:
                popupTarget = 4;
                popupItems.clear();
                for (int i = 0; i < mainChartTypeNames.length; i++) {
                    popupItems.add(mainChartTypeNames[i]);
                }
                switch (pageType) {
                    case 3:
                        mainActivity.showListPopup(R.string.popup_window_desp, popupItems, this,
                                ChartUrlBuilder.indexOfMainChartType(mChartSetting.getIntExtra("forex_main_chart_type", 1)));
                        break;
                    case 63:
                        mainActivity.showListPopup(R.string.popup_window_desp, popupItems, this,
                                ChartUrlBuilder.indexOfMainChartType(mChartSetting.getIntExtra("futures_main_chart_type", 1)));
                        break;
                    default:
                        mainActivity.showListPopup(R.string.popup_window_desp, popupItems, this,
                                ChartUrlBuilder.indexOfMainChartType(mChartSetting.getIntExtra("main_chart_type", 1)));
                        break;
                }
                break;

            // Page 15 opens nothing. Every other page calls showPopup with the same arguments, and
            // showPopup toggles the settings pop-up.
            case R.id.button_more:
            case R.id.relative_layout_more:
                switch (pageType) {
                    case 15:
                        break;
                    case 3:
                        showPopup(R.layout.stock_chart_pop_up_setting, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.BOTTOM, mSettingPopup);
                        break;
                    case 63:
                        showPopup(R.layout.stock_chart_pop_up_setting, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.BOTTOM, mSettingPopup);
                        break;
                    default:
                        showPopup(R.layout.stock_chart_pop_up_setting, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.BOTTOM, mSettingPopup);
                        break;
                }
                break;

            // Confirms the pop-up edits: saves through saveLandscapeChartSettings and closes the
            // pop-up. It mirrors the choices on the menu bar using forex_ keys for page 3,
            // futures_ for 63 and unprefixed keys for every other page. Outside layout mode 2 it
            // refreshes the period panel displays, and it reloads the chart last.
            case R.id.button_ok:
                PreferenceStore.saveLandscapeChartSettings(mainActivity, mChartSetting);
                mSettingPopup.dismiss();

                if (pageType != 3) {
                    if (chartTypeMenuBar != null) {
                        String prefix = pageType == 63 ? "futures_" : "";
                        chartTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra(prefix + "chart_period_type", 0));
                        chartTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra(prefix + "chart_type", 2));
                        chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra(prefix + "main_chart_type", 1));
                    }
                } else {
                    if (chartTypeMenuBar != null) {
                        chartTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("forex_chart_period_type", 0));
                        chartTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra("forex_chart_type", 2));
                        chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("forex_main_chart_type", 1));
                    }
                }

                if (layoutMode != 2) {
                    updatePeriodSelection();
                    updateTypeIcons();
                    updateMainChartMenu();
                }

                refreshChart();
                break;

            case R.id.button_share:
                onReceiveEvent(8);
                break;

            // Stock entry: setting inputMode to 0 routes the result to the stock branch of
            // onStockCodeInput. The dialog's float value is truncated to int before that call.
            case R.id.text_view_input:
                inputMode = 0;
                activeParamView = (TextView) view;

                mainActivity.showStockInput(inputTextView, new NumberInputDialog.ValueListener() {
                    @Override
                    public boolean onValueSet(float value) {
                        StockChartFragment.this.onStockCodeInput((int) value);
                        return true;
                    }
                }, false, true, getString(R.string.symbol), false, 0);
                break;

            // Stores the pop-up's volume switch under pageType's key. It takes effect on the next
            // reload.
            case R.id.toggle_button_volume:
                switch (pageType) {
                    case 3:
                        mChartSetting.putExtra("forex_is_display_volume", mSettingPopup.isVolumeChecked());
                        break;
                    case 63:
                        mChartSetting.putExtra("futures_is_display_volume", mSettingPopup.isVolumeChecked());
                        break;
                    default:
                        mChartSetting.putExtra("is_display_volume", mSettingPopup.isVolumeChecked());
                        break;
                }
                break;

            case R.id.button_param_cancel:
                paramDialog.dismiss();
                break;

            // Writes the dialog's values into one row of a stored String[][]. paramIndex 4 uses
            // the main chart table, with the row from indexOfMainChartType; 5 to 7 use the sub
            // chart tables, with the row from indexOfIndicatorType. The array read from
            // mChartSetting is changed and put back under the same key, and no PreferenceStore
            // call happens here.
            case R.id.button_param_ok:
                switch (pageType) {
                    case 3:
                        switch (paramIndex) {
                            case 4: {
                                int typeId = ChartUrlBuilder.indexOfMainChartType(mChartSetting.getIntExtra("forex_main_chart_type", 1));
                                String[][] paraList = (String[][]) mChartSetting.getSerializableExtra("forex_main_chart_para");
                                paraList[typeId] = paramDialog.getParams();
                                mChartSetting.putExtra("forex_main_chart_para", paraList);
                                break;
                            }
                            case 5: {
                                int typeId = ChartUrlBuilder.indexOfIndicatorType(mChartSetting.getIntExtra("forex_sub_chart1_type", 2));
                                String[][] paraList = (String[][]) mChartSetting.getSerializableExtra("forex_sub_chart1_para");
                                paraList[typeId] = paramDialog.getParams();
                                mChartSetting.putExtra("forex_sub_chart1_para", paraList);
                                break;
                            }
                            case 6: {
                                int typeId = ChartUrlBuilder.indexOfIndicatorType(mChartSetting.getIntExtra("forex_sub_chart2_type", 2));
                                String[][] paraList = (String[][]) mChartSetting.getSerializableExtra("forex_sub_chart2_para");
                                paraList[typeId] = paramDialog.getParams();
                                mChartSetting.putExtra("forex_sub_chart2_para", paraList);
                                break;
                            }
                            case 7: {
                                int typeId = ChartUrlBuilder.indexOfIndicatorType(mChartSetting.getIntExtra("forex_sub_chart3_type", 2));
                                String[][] paraList = (String[][]) mChartSetting.getSerializableExtra("forex_sub_chart3_para");
                                paraList[typeId] = paramDialog.getParams();
                                mChartSetting.putExtra("forex_sub_chart3_para", paraList);
                                break;
                            }
                        }
                        break;

                    case 63:
                        switch (paramIndex) {
                            case 4: {
                                int typeId = ChartUrlBuilder.indexOfMainChartType(mChartSetting.getIntExtra("futures_main_chart_type", 1));
                                String[][] paraList = (String[][]) mChartSetting.getSerializableExtra("futures_main_chart_para");
                                paraList[typeId] = paramDialog.getParams();
                                mChartSetting.putExtra("futures_main_chart_para", paraList);
                                break;
                            }
                            case 5: {
                                int typeId = ChartUrlBuilder.indexOfIndicatorType(mChartSetting.getIntExtra("futures_sub_chart1_type", 2));
                                String[][] paraList = (String[][]) mChartSetting.getSerializableExtra("futures_sub_chart1_para");
                                paraList[typeId] = paramDialog.getParams();
                                mChartSetting.putExtra("futures_sub_chart1_para", paraList);
                                break;
                            }
                            case 6: {
                                int typeId = ChartUrlBuilder.indexOfIndicatorType(mChartSetting.getIntExtra("futures_sub_chart2_type", 2));
                                String[][] paraList = (String[][]) mChartSetting.getSerializableExtra("futures_sub_chart2_para");
                                paraList[typeId] = paramDialog.getParams();
                                mChartSetting.putExtra("futures_sub_chart2_para", paraList);
                                break;
                            }
                            case 7: {
                                int typeId = ChartUrlBuilder.indexOfIndicatorType(mChartSetting.getIntExtra("futures_sub_chart3_type", 2));
                                String[][] paraList = (String[][]) mChartSetting.getSerializableExtra("futures_sub_chart3_para");
                                paraList[typeId] = paramDialog.getParams();
                                mChartSetting.putExtra("futures_sub_chart3_para", paraList);
                                break;
                            }
                        }
                        break;

                    default:
                        switch (paramIndex) {
                            case 4: {
                                int typeId = ChartUrlBuilder.indexOfMainChartType(mChartSetting.getIntExtra("main_chart_type", 1));
                                String[][] paraList = (String[][]) mChartSetting.getSerializableExtra("main_chart_para");
                                paraList[typeId] = paramDialog.getParams();
                                mChartSetting.putExtra("main_chart_para", paraList);
                                break;
                            }
                            case 5: {
                                int typeId = ChartUrlBuilder.indexOfIndicatorType(mChartSetting.getIntExtra("sub_chart1_type", 2));
                                String[][] paraList = (String[][]) mChartSetting.getSerializableExtra("sub_chart1_para");
                                paraList[typeId] = paramDialog.getParams();
                                mChartSetting.putExtra("sub_chart1_para", paraList);
                                break;
                            }
                            case 6: {
                                int typeId = ChartUrlBuilder.indexOfIndicatorType(mChartSetting.getIntExtra("sub_chart2_type", 2));
                                String[][] paraList = (String[][]) mChartSetting.getSerializableExtra("sub_chart2_para");
                                paraList[typeId] = paramDialog.getParams();
                                mChartSetting.putExtra("sub_chart2_para", paraList);
                                break;
                            }
                            case 7: {
                                int typeId = ChartUrlBuilder.indexOfIndicatorType(mChartSetting.getIntExtra("sub_chart3_type", 2));
                                String[][] paraList = (String[][]) mChartSetting.getSerializableExtra("sub_chart3_para");
                                paraList[typeId] = paramDialog.getParams();
                                mChartSetting.putExtra("sub_chart3_para", paraList);
                                break;
                            }
                        }
                        break;
                }

                paramDialog.dismiss();
                break;

            // Resets the dialog's fields: the main chart uses setPresetParams and the sub charts
            // use setDefaultParams, each given the row index of the current type. Nothing is
            // stored until button_param_ok.
            case R.id.button_param_reset:
                switch (pageType) {
                    case 3:
                        switch (paramIndex) {
                            case 4:
                                paramDialog.setPresetParams(ChartUrlBuilder.indexOfMainChartType(
                                        mChartSetting.getIntExtra("forex_main_chart_type", 1)));
                                break;
                            case 5:
                                paramDialog.setDefaultParams(ChartUrlBuilder.indexOfIndicatorType(
                                        mChartSetting.getIntExtra("forex_sub_chart1_type", 2)));
                                break;
                            case 6:
                                paramDialog.setDefaultParams(ChartUrlBuilder.indexOfIndicatorType(
                                        mChartSetting.getIntExtra("forex_sub_chart2_type", 2)));
                                break;
                            case 7:
                                paramDialog.setDefaultParams(ChartUrlBuilder.indexOfIndicatorType(
                                        mChartSetting.getIntExtra("forex_sub_chart3_type", 2)));
                                break;
                        }
                        break;
                    case 63:
                        switch (paramIndex) {
                            case 4:
                                paramDialog.setPresetParams(ChartUrlBuilder.indexOfMainChartType(
                                        mChartSetting.getIntExtra("futures_main_chart_type", 1)));
                                break;
                            case 5:
                                paramDialog.setDefaultParams(ChartUrlBuilder.indexOfIndicatorType(
                                        mChartSetting.getIntExtra("futures_sub_chart1_type", 2)));
                                break;
                            case 6:
                                paramDialog.setDefaultParams(ChartUrlBuilder.indexOfIndicatorType(
                                        mChartSetting.getIntExtra("futures_sub_chart2_type", 2)));
                                break;
                            case 7:
                                paramDialog.setDefaultParams(ChartUrlBuilder.indexOfIndicatorType(
                                        mChartSetting.getIntExtra("futures_sub_chart3_type", 2)));
                                break;
                        }
                        break;
                    default:
                        switch (paramIndex) {
                            case 4:
                                paramDialog.setPresetParams(ChartUrlBuilder.indexOfMainChartType(
                                        mChartSetting.getIntExtra("main_chart_type", 1)));
                                break;
                            case 5:
                                paramDialog.setDefaultParams(ChartUrlBuilder.indexOfIndicatorType(
                                        mChartSetting.getIntExtra("sub_chart1_type", 2)));
                                break;
                            case 6:
                                paramDialog.setDefaultParams(ChartUrlBuilder.indexOfIndicatorType(
                                        mChartSetting.getIntExtra("sub_chart2_type", 2)));
                                break;
                            case 7:
                                paramDialog.setDefaultParams(ChartUrlBuilder.indexOfIndicatorType(
                                        mChartSetting.getIntExtra("sub_chart3_type", 2)));
                                break;
                        }
                        break;
                }
                break;

            // Builds the period list for the group that holds the current period type.
            // findPeriodGroup(type, 0) gives the group, which picks a resource from
            // periodListResIds, and findPeriodGroup(type, 1) is passed as the initial selection.
            // On page 3 the last item of the weekly and monthly lists is dropped; earlier
            // positions keep their place, so they still match periodGroupIds in onItemClick.
            case R.id.button_period: {
                int periodGroup =
                        pageType != 3
                                ? pageType != 63
                                        ? ChartUrlBuilder.findPeriodGroup(mChartSetting.getIntExtra("chart_period_type", 0), 0)
                                        : ChartUrlBuilder.findPeriodGroup(mChartSetting.getIntExtra("futures_chart_period_type", 0), 0)
                                : ChartUrlBuilder.findPeriodGroup(mChartSetting.getIntExtra("forex_chart_period_type", 0), 0);
                int periodListResId = ChartUrlBuilder.periodListResIds[periodGroup];

                periodNames = getResources().getStringArray(periodListResId);

                popupTarget = 2;
                popupItems.clear();
                for (int i = 0; i < periodNames.length; i++) {
                    popupItems.add(periodNames[i]);
                }

                switch (pageType) {
                    case 3:
                        if (periodListResId == R.array.period_weekly_list
                                || periodListResId == R.array.period_monthly_list) {
                            popupItems.remove(popupItems.size() - 1);
                        }
                        mainActivity.showListPopup(R.string.popup_window_desp, popupItems, this,
                                ChartUrlBuilder.findPeriodGroup(mChartSetting.getIntExtra("forex_chart_period_type", 0), 1));
                        break;
                    case 63:
                        mainActivity.showListPopup(R.string.popup_window_desp, popupItems, this,
                                ChartUrlBuilder.findPeriodGroup(mChartSetting.getIntExtra("futures_chart_period_type", 0), 1));
                        break;
                    default:
                        mainActivity.showListPopup(R.string.popup_window_desp, popupItems, this,
                                ChartUrlBuilder.findPeriodGroup(mChartSetting.getIntExtra("chart_period_type", 0), 1));
                        break;
                }
                break;
            }

            // Lists the period groups and preselects the group of the current period. onItemClick
            // then stores the first id of the chosen group.
            case R.id.button_period_type:
                popupTarget = 3;
                popupItems.clear();
                for (int i = 0; i < periodTypeNames.length; i++) {
                    popupItems.add(periodTypeNames[i]);
                }

                switch (pageType) {
                    case 3:
                        mainActivity.showListPopup(R.string.popup_window_desp, popupItems, this,
                                ChartUrlBuilder.findPeriodGroup(mChartSetting.getIntExtra("forex_chart_period_type", 0), 0));
                        break;
                    case 63:
                        mainActivity.showListPopup(R.string.popup_window_desp, popupItems, this,
                                ChartUrlBuilder.findPeriodGroup(mChartSetting.getIntExtra("futures_chart_period_type", 0), 0));
                        break;
                    default:
                        mainActivity.showListPopup(R.string.popup_window_desp, popupItems, this,
                                ChartUrlBuilder.findPeriodGroup(mChartSetting.getIntExtra("chart_period_type", 0), 0));
                        break;
                }
                break;

            // Opens the parameter dialog for the main chart with paramIndex 4. The title comes
            // from the main_chart_type array at the current type's index, and the values from the
            // matching row of the stored table. Any dialog already open is dismissed before it is
            // refilled and shown.
            case R.id.button_setting1: {
                paramIndex = 4;
                paramDialog.dismiss();

                String key;
                String paraKey;
                switch (pageType) {
                    case 3:
                        key = "forex_main_chart_type";
                        paraKey = "forex_main_chart_para";
                        break;
                    case 63:
                        key = "futures_main_chart_type";
                        paraKey = "futures_main_chart_para";
                        break;
                    default:
                        key = "main_chart_type";
                        paraKey = "main_chart_para";
                        break;
                }
                int mainChartTypeId = ChartUrlBuilder.indexOfMainChartType(mChartSetting.getIntExtra(key, 1));
                String title = getResources().getStringArray(R.array.main_chart_type)[mainChartTypeId];
                paramDialog.setTitleAndParams(title, ((String[][]) mChartSetting.getSerializableExtra(paraKey))[mainChartTypeId]);

                paramDialog.show();
                break;
            }

            // Same flow for sub chart 1 with paramIndex 5. The title comes from the sub_chart_type
            // array and the row from indexOfIndicatorType.
            case R.id.button_setting2: {
                paramIndex = 5;
                paramDialog.dismiss();

                String key;
                String paraKey;
                switch (pageType) {
                    case 3:
                        key = "forex_sub_chart1_type";
                        paraKey = "forex_sub_chart1_para";
                        break;
                    case 63:
                        key = "futures_sub_chart1_type";
                        paraKey = "futures_sub_chart1_para";
                        break;
                    default:
                        key = "sub_chart1_type";
                        paraKey = "sub_chart1_para";
                        break;
                }
                int subChartTypeId = ChartUrlBuilder.indexOfIndicatorType(mChartSetting.getIntExtra(key, 2));
                String title = getResources().getStringArray(R.array.sub_chart_type)[subChartTypeId];
                paramDialog.setTitleAndParams(title, ((String[][]) mChartSetting.getSerializableExtra(paraKey))[subChartTypeId]);

                paramDialog.show();
                break;
            }

            // Same flow for sub chart 2, with paramIndex 6.
            case R.id.button_setting3: {
                paramIndex = 6;
                paramDialog.dismiss();

                String key;
                String paraKey;
                switch (pageType) {
                    case 3:
                        key = "forex_sub_chart2_type";
                        paraKey = "forex_sub_chart2_para";
                        break;
                    case 63:
                        key = "futures_sub_chart2_type";
                        paraKey = "futures_sub_chart2_para";
                        break;
                    default:
                        key = "sub_chart2_type";
                        paraKey = "sub_chart2_para";
                        break;
                }
                int subChartTypeId = ChartUrlBuilder.indexOfIndicatorType(mChartSetting.getIntExtra(key, 2));
                String title = getResources().getStringArray(R.array.sub_chart_type)[subChartTypeId];
                paramDialog.setTitleAndParams(title, ((String[][]) mChartSetting.getSerializableExtra(paraKey))[subChartTypeId]);

                paramDialog.show();
                break;
            }

            // Same flow for sub chart 3, with paramIndex 7.
            case R.id.button_setting4: {
                paramIndex = 7;
                paramDialog.dismiss();

                String key;
                String paraKey;
                switch (pageType) {
                    case 3:
                        key = "forex_sub_chart3_type";
                        paraKey = "forex_sub_chart3_para";
                        break;
                    case 63:
                        key = "futures_sub_chart3_type";
                        paraKey = "futures_sub_chart3_para";
                        break;
                    default:
                        key = "sub_chart3_type";
                        paraKey = "sub_chart3_para";
                        break;
                }
                int subChartTypeId = ChartUrlBuilder.indexOfIndicatorType(mChartSetting.getIntExtra(key, 2));
                String title = getResources().getStringArray(R.array.sub_chart_type)[subChartTypeId];
                paramDialog.setTitleAndParams(title, ((String[][]) mChartSetting.getSerializableExtra(paraKey))[subChartTypeId]);

                paramDialog.show();
                break;
            }

            // Sub chart pop-up: page 3 swaps in forexSubChartTypeNames and finds the selection
            // with indexOfForexSubChartType, while the other pages use subChartTypeNames and
            // indexOfIndicatorType. onItemClick maps the pick back through the id table for the
            // same page.
            case R.id.button_sub_chart_1:
                popupTarget = 5;
                popupItems.clear();
                for (int i = 0; i < subChartTypeNames.length; i++) {
                    popupItems.add(subChartTypeNames[i]);
                }

                switch (pageType) {
                    case 3:
                        popupItems.clear();
                        for (int i = 0; i < forexSubChartTypeNames.length; i++) {
                            popupItems.add(forexSubChartTypeNames[i]);
                        }
                        mainActivity.showListPopup(R.string.popup_window_desp, popupItems, this,
                                ChartUrlBuilder.indexOfForexSubChartType(mChartSetting.getIntExtra("forex_sub_chart1_type", 2)));
                        break;
                    case 63:
                        mainActivity.showListPopup(R.string.popup_window_desp, popupItems, this,
                                ChartUrlBuilder.indexOfIndicatorType(mChartSetting.getIntExtra("futures_sub_chart1_type", 2)));
                        break;
                    default:
                        mainActivity.showListPopup(R.string.popup_window_desp, popupItems, this,
                                ChartUrlBuilder.indexOfIndicatorType(mChartSetting.getIntExtra("sub_chart1_type", 2)));
                        break;
                }
                break;

            // Same as sub chart 1, with popupTarget 6 and the sub_chart2 keys.
            case R.id.button_sub_chart_2:
                popupTarget = 6;
                popupItems.clear();
                for (int i = 0; i < subChartTypeNames.length; i++) {
                    popupItems.add(subChartTypeNames[i]);
                }

                switch (pageType) {
                    case 3:
                        popupItems.clear();
                        for (int i = 0; i < forexSubChartTypeNames.length; i++) {
                            popupItems.add(forexSubChartTypeNames[i]);
                        }
                        mainActivity.showListPopup(R.string.popup_window_desp, popupItems, this,
                                ChartUrlBuilder.indexOfForexSubChartType(mChartSetting.getIntExtra("forex_sub_chart2_type", 2)));
                        break;
                    case 63:
                        mainActivity.showListPopup(R.string.popup_window_desp, popupItems, this,
                                ChartUrlBuilder.indexOfIndicatorType(mChartSetting.getIntExtra("futures_sub_chart2_type", 2)));
                        break;
                    default:
                        mainActivity.showListPopup(R.string.popup_window_desp, popupItems, this,
                                ChartUrlBuilder.indexOfIndicatorType(mChartSetting.getIntExtra("sub_chart2_type", 2)));
                        break;
                }
                break;

            // Same as sub chart 1, with popupTarget 7 and the sub_chart3 keys.
            case R.id.button_sub_chart_3:
                popupTarget = 7;
                popupItems.clear();
                for (int i = 0; i < subChartTypeNames.length; i++) {
                    popupItems.add(subChartTypeNames[i]);
                }

                switch (pageType) {
                    case 3:
                        popupItems.clear();
                        for (int i = 0; i < forexSubChartTypeNames.length; i++) {
                            popupItems.add(forexSubChartTypeNames[i]);
                        }
                        mainActivity.showListPopup(R.string.popup_window_desp, popupItems, this,
                                ChartUrlBuilder.indexOfForexSubChartType(mChartSetting.getIntExtra("forex_sub_chart3_type", 2)));
                        break;
                    case 63:
                        mainActivity.showListPopup(R.string.popup_window_desp, popupItems, this,
                                ChartUrlBuilder.indexOfIndicatorType(mChartSetting.getIntExtra("futures_sub_chart3_type", 2)));
                        break;
                    default:
                        mainActivity.showListPopup(R.string.popup_window_desp, popupItems, this,
                                ChartUrlBuilder.indexOfIndicatorType(mChartSetting.getIntExtra("sub_chart3_type", 2)));
                        break;
                }
                break;

            // The period shortcuts store fixed ids: 1D is 0, 1M is 5, 3M is 7, 6M is 6 and 1Y is
            // 9, the same ids updatePeriodSelection highlights. Unlike pop-up edits, they are
            // saved and reloaded at once.
            case R.id.relative_layout_type_1D:
            case R.id.button_type_1D:
                switch (pageType) {
                    case 3:
                        mChartSetting.putExtra("forex_chart_period_type", 0);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("forex_chart_period_type", 0));
                        } else {
                            updatePeriodSelection();
                        }
                        break;
                    case 15:
                        mChartSetting.putExtra("us_chart_period_type", 0);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("us_chart_period_type", 0));
                        } else {
                            updatePeriodSelection();
                        }
                        break;
                    case 63:
                        mChartSetting.putExtra("futures_chart_period_type", 0);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("futures_chart_period_type", 0));
                        } else {
                            updatePeriodSelection();
                        }
                        break;
                    default:
                        mChartSetting.putExtra("chart_period_type", 0);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("chart_period_type", 0));
                        } else {
                            updatePeriodSelection();
                        }
                        break;
                }
                PreferenceStore.savePeriodTypes(mainActivity, mChartSetting);
                refreshChart();
                break;

            case R.id.relative_layout_type_1M:
            case R.id.button_type_1M:
                switch (pageType) {
                    case 3:
                        mChartSetting.putExtra("forex_chart_period_type", 5);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("forex_chart_period_type", 5));
                        } else {
                            updatePeriodSelection();
                        }
                        break;
                    case 15:
                        mChartSetting.putExtra("us_chart_period_type", 5);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("us_chart_period_type", 5));
                        } else {
                            updatePeriodSelection();
                        }
                        break;
                    case 63:
                        mChartSetting.putExtra("futures_chart_period_type", 5);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("futures_chart_period_type", 5));
                        } else {
                            updatePeriodSelection();
                        }
                        break;
                    default:
                        mChartSetting.putExtra("chart_period_type", 5);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("chart_period_type", 5));
                        } else {
                            updatePeriodSelection();
                        }
                        break;
                }
                PreferenceStore.savePeriodTypes(mainActivity, mChartSetting);
                refreshChart();
                break;

            case R.id.relative_layout_type_3M:
            case R.id.button_type_3M:
                switch (pageType) {
                    case 3:
                        mChartSetting.putExtra("forex_chart_period_type", 7);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("forex_chart_period_type", 7));
                        } else {
                            updatePeriodSelection();
                        }
                        break;
                    case 15:
                        mChartSetting.putExtra("us_chart_period_type", 7);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("us_chart_period_type", 7));
                        } else {
                            updatePeriodSelection();
                        }
                        break;
                    case 63:
                        mChartSetting.putExtra("futures_chart_period_type", 7);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("futures_chart_period_type", 7));
                        } else {
                            updatePeriodSelection();
                        }
                        break;
                    default:
                        mChartSetting.putExtra("chart_period_type", 7);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("chart_period_type", 7));
                        } else {
                            updatePeriodSelection();
                        }
                        break;
                }
                PreferenceStore.savePeriodTypes(mainActivity, mChartSetting);
                refreshChart();
                break;

            case R.id.relative_layout_type_6M:
            case R.id.button_type_6M:
                switch (pageType) {
                    case 3:
                        mChartSetting.putExtra("forex_chart_period_type", 6);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("forex_chart_period_type", 6));
                        } else {
                            updatePeriodSelection();
                        }
                        break;
                    case 15:
                        mChartSetting.putExtra("us_chart_period_type", 6);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("us_chart_period_type", 6));
                        } else {
                            updatePeriodSelection();
                        }
                        break;
                    case 63:
                        mChartSetting.putExtra("futures_chart_period_type", 6);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("futures_chart_period_type", 6));
                        } else {
                            updatePeriodSelection();
                        }
                        break;
                    default:
                        mChartSetting.putExtra("chart_period_type", 6);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("chart_period_type", 6));
                        } else {
                            updatePeriodSelection();
                        }
                        break;
                }
                PreferenceStore.savePeriodTypes(mainActivity, mChartSetting);
                refreshChart();
                break;

            case R.id.relative_layout_type_1Y:
            case R.id.button_type_1Y:
                switch (pageType) {
                    case 3:
                        mChartSetting.putExtra("forex_chart_period_type", 9);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("forex_chart_period_type", 9));
                        } else {
                            updatePeriodSelection();
                        }
                        break;
                    case 15:
                        mChartSetting.putExtra("us_chart_period_type", 9);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("us_chart_period_type", 9));
                        } else {
                            updatePeriodSelection();
                        }
                        break;
                    case 63:
                        mChartSetting.putExtra("futures_chart_period_type", 9);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("futures_chart_period_type", 9));
                        } else {
                            updatePeriodSelection();
                        }
                        break;
                    default:
                        mChartSetting.putExtra("chart_period_type", 9);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedPeriod(mChartSetting.getIntExtra("chart_period_type", 9));
                        } else {
                            updatePeriodSelection();
                        }
                        break;
                }
                PreferenceStore.savePeriodTypes(mainActivity, mChartSetting);
                refreshChart();
                break;

            case R.id.button_type_selected:
                showPeriodPanel();
                break;

            case R.id.button_type_candle:
                switch (pageType) {
                    case 3:
                        mChartSetting.putExtra("forex_chart_type", 1);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra("forex_chart_type", 1));
                        } else {
                            updateTypeIcons();
                            hidePeriodPanel();
                        }
                        break;
                    case 15:
                        mChartSetting.putExtra("us_chart_type", 1);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra("us_chart_type", 1));
                        } else {
                            updateTypeIcons();
                            hidePeriodPanel();
                        }
                        break;
                    case 63:
                        mChartSetting.putExtra("futures_chart_type", 1);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra("futures_chart_type", 1));
                        } else {
                            updateTypeIcons();
                            hidePeriodPanel();
                        }
                        break;
                    default:
                        mChartSetting.putExtra("chart_type", 1);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra("chart_type", 1));
                        } else {
                            updateTypeIcons();
                            hidePeriodPanel();
                        }
                        break;
                }
                PreferenceStore.saveChartTypes(mainActivity, mChartSetting);
                refreshChart();
                break;

            case R.id.button_type_line:
                switch (pageType) {
                    case 3:
                        mChartSetting.putExtra("forex_chart_type", 5);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra("forex_chart_type", 5));
                        } else {
                            updateTypeIcons();
                            hidePeriodPanel();
                        }
                        break;
                    case 15:
                        mChartSetting.putExtra("us_chart_type", 5);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra("us_chart_type", 5));
                        } else {
                            updateTypeIcons();
                            hidePeriodPanel();
                        }
                        break;
                    case 63:
                        mChartSetting.putExtra("futures_chart_type", 5);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra("futures_chart_type", 5));
                        } else {
                            updateTypeIcons();
                            hidePeriodPanel();
                        }
                        break;
                    default:
                        mChartSetting.putExtra("chart_type", 5);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra("chart_type", 5));
                        } else {
                            updateTypeIcons();
                            hidePeriodPanel();
                        }
                        break;
                }
                PreferenceStore.saveChartTypes(mainActivity, mChartSetting);
                refreshChart();
                break;

            case R.id.button_type_ohlc:
                switch (pageType) {
                    case 3:
                        mChartSetting.putExtra("forex_chart_type", 2);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra("forex_chart_type", 2));
                        } else {
                            updateTypeIcons();
                            hidePeriodPanel();
                        }
                        break;
                    case 15:
                        mChartSetting.putExtra("us_chart_type", 2);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra("us_chart_type", 2));
                        } else {
                            updateTypeIcons();
                            hidePeriodPanel();
                        }
                        break;
                    case 63:
                        mChartSetting.putExtra("futures_chart_type", 2);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra("futures_chart_type", 2));
                        } else {
                            updateTypeIcons();
                            hidePeriodPanel();
                        }
                        break;
                    default:
                        mChartSetting.putExtra("chart_type", 2);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedType(mChartSetting.getIntExtra("chart_type", 2));
                        } else {
                            updateTypeIcons();
                            hidePeriodPanel();
                        }
                        break;
                }
                PreferenceStore.saveChartTypes(mainActivity, mChartSetting);
                refreshChart();
                break;

            case R.id.button_type_close:
                hidePeriodPanel();
                break;

            // The SMA, EMA and BB buttons store main chart types 1, 3 and 9, the same values as
            // events 38, 39 and 40, but they leave the activity tab colours alone.
            case R.id.button_type_sma:
                switch (pageType) {
                    case 3:
                        mChartSetting.putExtra("forex_main_chart_type", 1);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("forex_main_chart_type", 1));
                        }
                        break;
                    case 15:
                        mChartSetting.putExtra("us_main_chart_type", 1);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("us_main_chart_type", 1));
                        }
                        break;
                    case 63:
                        mChartSetting.putExtra("futures_main_chart_type", 1);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("futures_main_chart_type", 1));
                        }
                        break;
                    default:
                        mChartSetting.putExtra("main_chart_type", 1);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("main_chart_type", 1));
                        }
                        break;
                }
                PreferenceStore.saveMainChartTypes(mainActivity, mChartSetting);
                refreshChart();
                break;

            case R.id.button_type_ema:
                switch (pageType) {
                    case 3:
                        mChartSetting.putExtra("forex_main_chart_type", 3);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("forex_main_chart_type", 3));
                        }
                        break;
                    case 15:
                        mChartSetting.putExtra("us_main_chart_type", 3);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("us_main_chart_type", 3));
                        }
                        break;
                    case 63:
                        mChartSetting.putExtra("futures_main_chart_type", 3);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("futures_main_chart_type", 3));
                        }
                        break;
                    default:
                        mChartSetting.putExtra("main_chart_type", 3);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("main_chart_type", 3));
                        }
                        break;
                }
                PreferenceStore.saveMainChartTypes(mainActivity, mChartSetting);
                refreshChart();
                break;

            case R.id.button_type_bb:
                switch (pageType) {
                    case 3:
                        mChartSetting.putExtra("forex_main_chart_type", 9);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("forex_main_chart_type", 9));
                        }
                        break;
                    case 15:
                        mChartSetting.putExtra("us_main_chart_type", 9);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("us_main_chart_type", 9));
                        }
                        break;
                    case 63:
                        mChartSetting.putExtra("futures_main_chart_type", 9);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("futures_main_chart_type", 9));
                        }
                        break;
                    default:
                        mChartSetting.putExtra("main_chart_type", 9);
                        if (layoutMode == 2) {
                            chartTypeMenuBar.updateSelectedMainChart(mChartSetting.getIntExtra("main_chart_type", 9));
                        }
                        break;
                }
                PreferenceStore.saveMainChartTypes(mainActivity, mChartSetting);
                refreshChart();
                break;

            // Chart type picks inside the pop-up update only mChartSetting and the pop-up's own
            // selection. Saving and reloading wait for button_ok.
            case R.id.checked_text_view_candle:
                switch (pageType) {
                    case 3:
                        mChartSetting.putExtra("forex_chart_type", 1);
                        mSettingPopup.selectChartType(1);
                        break;
                    case 63:
                        mChartSetting.putExtra("futures_chart_type", 1);
                        mSettingPopup.selectChartType(1);
                        break;
                    default:
                        mChartSetting.putExtra("chart_type", 1);
                        mSettingPopup.selectChartType(1);
                        break;
                }
                break;

            case R.id.checked_text_view_line:
                switch (pageType) {
                    case 3:
                        mChartSetting.putExtra("forex_chart_type", 5);
                        mSettingPopup.selectChartType(5);
                        break;
                    case 63:
                        mChartSetting.putExtra("futures_chart_type", 5);
                        mSettingPopup.selectChartType(5);
                        break;
                    default:
                        mChartSetting.putExtra("chart_type", 5);
                        mSettingPopup.selectChartType(5);
                        break;
                }
                break;

            case R.id.checked_text_view_ohlc:
                switch (pageType) {
                    case 3:
                        mChartSetting.putExtra("forex_chart_type", 2);
                        mSettingPopup.selectChartType(2);
                        break;
                    case 63:
                        mChartSetting.putExtra("futures_chart_type", 2);
                        mSettingPopup.selectChartType(2);
                        break;
                    default:
                        mChartSetting.putExtra("chart_type", 2);
                        mSettingPopup.selectChartType(2);
                        break;
                }
                break;

            // Opens numeric entry for parameter 1. In layout mode 2, inputMode becomes 1 and
            // activeParamView this field, so onStockCodeInput writes the result into it; the other
            // layout uses showNumberKeypad. The first boolean argument is true only for main chart
            // type 5 with paramIndex 4. Page 15 reads the unprefixed key here.
            case R.id.text_view_param1: {
                int mainChartType = mChartSetting.getIntExtra("main_chart_type", 1);
                switch (pageType) {
                    case 3:
                        mainChartType = mChartSetting.getIntExtra("forex_main_chart_type", 1);
                        break;
                    case 63:
                        mainChartType = mChartSetting.getIntExtra("futures_main_chart_type", 1);
                        break;
                }

                if (layoutMode == 2) {
                    inputMode = 1;
                    activeParamView = (TextView) view;
                    if (mainChartType == 5 && paramIndex == 4) {
                        mainActivity.showNumberInput(activeParamView, this, true, true, getString(R.string.stock_chart_parameter_1));
                    } else {
                        mainActivity.showNumberInput(activeParamView, this, false, true, getString(R.string.stock_chart_parameter_1));
                    }
                } else {
                    if (mainChartType == 5 && paramIndex == 4) {
                        mainActivity.showNumberKeypad((TextView) view, this, true);
                    } else {
                        mainActivity.showNumberKeypad((TextView) view, this, false);
                    }
                }
                break;
            }

            // Same as parameter 1, except that the first boolean argument is true for main chart
            // types 5 and 9.
            case R.id.text_view_param2: {
                int mainChartType = mChartSetting.getIntExtra("main_chart_type", 1);
                switch (pageType) {
                    case 3:
                        mainChartType = mChartSetting.getIntExtra("forex_main_chart_type", 1);
                        break;
                    case 63:
                        mainChartType = mChartSetting.getIntExtra("futures_main_chart_type", 1);
                        break;
                }
                if (layoutMode == 2) {
                    inputMode = 1;
                    activeParamView = (TextView) view;
                    if ((mainChartType == 5 || mainChartType == 9) && paramIndex == 4) {
                        mainActivity.showNumberInput(activeParamView, this, true, true, getString(R.string.stock_chart_parameter_2));
                    } else {
                        mainActivity.showNumberInput(activeParamView, this, false, true, getString(R.string.stock_chart_parameter_2));
                    }
                } else {
                    if ((mainChartType == 5 || mainChartType == 9) && paramIndex == 4) {
                        mainActivity.showNumberKeypad((TextView) view, this, true);
                    } else {
                        mainActivity.showNumberKeypad((TextView) view, this, false);
                    }
                }
                break;
            }

            // Parameters 3 to 5 always pass false and do not depend on the chart type.
            case R.id.text_view_param3:
                if (layoutMode == 2) {
                    inputMode = 1;
                    activeParamView = (TextView) view;
                    mainActivity.showNumberInput(activeParamView, this, false, true, getString(R.string.stock_chart_parameter_3));
                } else {
                    mainActivity.showNumberKeypad((TextView) view, this, false);
                }
                break;

            case R.id.text_view_param4:
                if (layoutMode == 2) {
                    inputMode = 1;
                    activeParamView = (TextView) view;
                    mainActivity.showNumberInput(activeParamView, this, false, true, getString(R.string.stock_chart_parameter_4));
                } else {
                    mainActivity.showNumberKeypad((TextView) view, this, false);
                }
                break;

            case R.id.text_view_param5:
                if (layoutMode == 2) {
                    inputMode = 1;
                    activeParamView = (TextView) view;
                    mainActivity.showNumberInput(activeParamView, this, false, true, getString(R.string.stock_chart_parameter_5));
                } else {
                    mainActivity.showNumberKeypad((TextView) view, this, false);
                }
                break;
        }

    }

    /**
     * Applies a list pop-up pick, branching on pageType and then on popupTarget. Instrument picks
     * (1 and 8) change stockCode and reload immediately. Period, type and indicator picks only
     * update mChartSetting and the settings pop-up, and reach the chart when button_ok calls
     * refreshChart. Each case relies on popupItems having been built for the same popupTarget.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MainActivity mainActivity = (MainActivity) getActivity();

        // The list pop-up is hidden before any setting changes.
        mainActivity.hideListPopup();

        switch (pageType) {
            case 3:
                switch (popupTarget) {
                    case 1: // index
                        // Index pick on the forex page: the stored id has .HK removed, while
                        // stockCode keeps the full value.
                        stockCode = indexValues[position];
                        mChartSetting.putExtra("stock_id_forex", stockCode.replace(".HK", ""));
                        PreferenceStore.saveStockIds(mainActivity, mChartSetting);
                        refreshChart();
                        updateChartPage();
                        break;
                    // position indexes the group's row of ids; for example, group 1 and position 2
                    // give periodGroupIds[1][2]. The group is found again from the stored type,
                    // which is the group whose list the period button showed.
                    case 2: { // period
                        int periodGroup = ChartUrlBuilder.findPeriodGroup(
                                mChartSetting.getIntExtra("forex_chart_period_type", 0), 0);
                        mChartSetting.putExtra("forex_chart_period_type",
                                ChartUrlBuilder.periodGroupIds[periodGroup][position]);
                        mSettingPopup.setPeriodType(ChartUrlBuilder.periodGroupIds[periodGroup][position]);
                        break;
                    }
                    case 3: // period type
                        // A period-type pick stores the first id of the chosen group, moving the
                        // chart to that group's first period.
                        mChartSetting.putExtra("forex_chart_period_type", ChartUrlBuilder.periodGroupIds[position][0]);
                        mSettingPopup.setPeriodType(ChartUrlBuilder.periodGroupIds[position][0]);
                        break;

                    case 4: // main chart
                        mChartSetting.putExtra("forex_main_chart_type", ChartUrlBuilder.chartTypeIds[position]);
                        mSettingPopup.setMainChartText(mChartSetting.getIntExtra("forex_main_chart_type", 1));
                        mSettingPopup.updateMainChartButton(
                                mChartSetting.getIntExtra("forex_main_chart_type", 1),
                                (String[][]) mChartSetting.getSerializableExtra("forex_main_chart_para"));
                        break;

                    // The forex sub charts use subIndicatorTypeIds, while the other pages use
                    // indicatorTypeIds, matching the forex-specific list shown in onClick. Slots 3
                    // to 5 of the pop-up stand for sub charts 1 to 3.
                    case 5: // sub chart 1
                        mChartSetting.putExtra("forex_sub_chart1_type", ChartUrlBuilder.subIndicatorTypeIds[position]);
                        mSettingPopup.setSubChartTexts(
                                mChartSetting.getIntExtra("forex_sub_chart1_type", 2),
                                mChartSetting.getIntExtra("forex_sub_chart2_type", 2),
                                mChartSetting.getIntExtra("forex_sub_chart3_type", 2));
                        mSettingPopup.updateSubChartButton(3,
                                mChartSetting.getIntExtra("forex_sub_chart1_type", 2),
                                (String[][]) mChartSetting.getSerializableExtra("forex_sub_chart1_para"));
                        break;

                    case 6: // sub chart 2
                        mChartSetting.putExtra("forex_sub_chart2_type", ChartUrlBuilder.subIndicatorTypeIds[position]);
                        mSettingPopup.setSubChartTexts(
                                mChartSetting.getIntExtra("forex_sub_chart1_type", 2),
                                mChartSetting.getIntExtra("forex_sub_chart2_type", 2),
                                mChartSetting.getIntExtra("forex_sub_chart3_type", 2));
                        mSettingPopup.updateSubChartButton(4,
                                mChartSetting.getIntExtra("forex_sub_chart2_type", 2),
                                (String[][]) mChartSetting.getSerializableExtra("forex_sub_chart2_para"));
                        break;

                    case 7: // sub chart 3
                        mChartSetting.putExtra("forex_sub_chart3_type", ChartUrlBuilder.subIndicatorTypeIds[position]);
                        mSettingPopup.setSubChartTexts(
                                mChartSetting.getIntExtra("forex_sub_chart1_type", 2),
                                mChartSetting.getIntExtra("forex_sub_chart2_type", 2),
                                mChartSetting.getIntExtra("forex_sub_chart3_type", 2));
                        mSettingPopup.updateSubChartButton(5,
                                mChartSetting.getIntExtra("forex_sub_chart3_type", 2),
                                (String[][]) mChartSetting.getSerializableExtra("forex_sub_chart3_para"));
                        break;

                    // Forex list pick: stockIdList runs parallel to the descriptions shown, so the
                    // position maps straight to an id.
                    case 8: // forex
                        stockCode = stockIdList.get(position);
                        mChartSetting.putExtra("stock_id_forex", stockCode);
                        refreshChart();
                        break;
                }
                break;

            case 63:
                switch (popupTarget) {
                    // Futures pick: afterHoursFlags[position] decides the button. Without the
                    // flag, the chart loads without after-hours data. With it, afterHours is
                    // reloaded from the stored choice, because onDataRefresh may have forced the
                    // field to false, and the chart loads with that value.
                    case 1: // index
                        stockCode = indexValues[position];
                        mChartSetting.putExtra("stock_id_futures", stockCode.replace(".HK", ""));

                        if (!afterHoursFlags[position]) {
                            afterHrButton.setVisibility(View.INVISIBLE);
                            PreferenceStore.saveStockIds(mainActivity, mChartSetting);
                            loadChart(false);
                        } else {
                            afterHours = mChartSetting.getBooleanExtra("futures_after_hr", true);
                            afterHrButton.setVisibility(View.VISIBLE);
                            if (afterHours) {
                                afterHrButton.setText(R.string.stock_chart_after_hr_on);
                            } else {
                                afterHrButton.setText(R.string.stock_chart_after_hr_off);
                            }

                            PreferenceStore.saveStockIds(mainActivity, mChartSetting);
                            loadChart(afterHours);
                        }

                        updateChartPage();
                        break;
                    case 2: { // period
                        int periodGroup = ChartUrlBuilder.findPeriodGroup(
                                mChartSetting.getIntExtra("futures_chart_period_type", 0), 0);
                        mChartSetting.putExtra("futures_chart_period_type",
                                ChartUrlBuilder.periodGroupIds[periodGroup][position]);
                        mSettingPopup.setPeriodType(ChartUrlBuilder.periodGroupIds[periodGroup][position]);
                        break;
                    }
                    case 3: // period type
                        mChartSetting.putExtra("futures_chart_period_type", ChartUrlBuilder.periodGroupIds[position][0]);
                        mSettingPopup.setPeriodType(ChartUrlBuilder.periodGroupIds[position][0]);
                        break;

                    case 4: // main chart
                        mChartSetting.putExtra("futures_main_chart_type", ChartUrlBuilder.chartTypeIds[position]);
                        mSettingPopup.setMainChartText(mChartSetting.getIntExtra("futures_main_chart_type", 1));
                        mSettingPopup.updateMainChartButton(
                                mChartSetting.getIntExtra("futures_main_chart_type", 1),
                                (String[][]) mChartSetting.getSerializableExtra("futures_main_chart_para"));
                        break;

                    case 5: // sub chart 1
                        mChartSetting.putExtra("futures_sub_chart1_type", ChartUrlBuilder.indicatorTypeIds[position]);
                        mSettingPopup.setSubChartTexts(
                                mChartSetting.getIntExtra("futures_sub_chart1_type", 2),
                                mChartSetting.getIntExtra("futures_sub_chart2_type", 2),
                                mChartSetting.getIntExtra("futures_sub_chart3_type", 2));
                        mSettingPopup.updateSubChartButton(3,
                                mChartSetting.getIntExtra("futures_sub_chart1_type", 2),
                                (String[][]) mChartSetting.getSerializableExtra("futures_sub_chart1_para"));
                        break;

                    case 6: // sub chart 2
                        mChartSetting.putExtra("futures_sub_chart2_type", ChartUrlBuilder.indicatorTypeIds[position]);
                        mSettingPopup.setSubChartTexts(
                                mChartSetting.getIntExtra("futures_sub_chart1_type", 2),
                                mChartSetting.getIntExtra("futures_sub_chart2_type", 2),
                                mChartSetting.getIntExtra("futures_sub_chart3_type", 2));
                        mSettingPopup.updateSubChartButton(4,
                                mChartSetting.getIntExtra("futures_sub_chart2_type", 2),
                                (String[][]) mChartSetting.getSerializableExtra("futures_sub_chart2_para"));
                        break;

                    case 7: // sub chart 3
                        mChartSetting.putExtra("futures_sub_chart3_type", ChartUrlBuilder.indicatorTypeIds[position]);
                        mSettingPopup.setSubChartTexts(
                                mChartSetting.getIntExtra("futures_sub_chart1_type", 2),
                                mChartSetting.getIntExtra("futures_sub_chart2_type", 2),
                                mChartSetting.getIntExtra("futures_sub_chart3_type", 2));
                        mSettingPopup.updateSubChartButton(5,
                                mChartSetting.getIntExtra("futures_sub_chart3_type", 2),
                                (String[][]) mChartSetting.getSerializableExtra("futures_sub_chart3_para"));
                        break;

                    // Case 8 on the futures page stores the id under stock_id_futures and reloads
                    // through refreshChart.
                    case 8:
                        stockCode = stockIdList.get(position);
                        mChartSetting.putExtra("stock_id_futures", stockCode);
                        refreshChart();
                        break;
                }
                break;

            default:
                switch (popupTarget) {
                    // The default index pick stores the full code under stock_id and resets the
                    // stock input field to its placeholder, since the code typed there no longer
                    // applies.
                    case 1: // index
                        stockCode = indexValues[position];
                        mChartSetting.putExtra("stock_id", stockCode);
                        inputTextView.setText(R.string.stock_chart_stock);
                        refreshChart();
                        updateChartPage();
                        break;
                    case 2: { // period
                        int periodGroup = ChartUrlBuilder.findPeriodGroup(
                                mChartSetting.getIntExtra("chart_period_type", 0), 0);
                        mChartSetting.putExtra("chart_period_type",
                                ChartUrlBuilder.periodGroupIds[periodGroup][position]);
                        mSettingPopup.setPeriodType(ChartUrlBuilder.periodGroupIds[periodGroup][position]);
                        break;
                    }
                    case 3: // period type
                        mChartSetting.putExtra("chart_period_type", ChartUrlBuilder.periodGroupIds[position][0]);
                        mSettingPopup.setPeriodType(ChartUrlBuilder.periodGroupIds[position][0]);
                        break;

                    case 4: // main chart
                        mChartSetting.putExtra("main_chart_type", ChartUrlBuilder.chartTypeIds[position]);
                        mSettingPopup.setMainChartText(mChartSetting.getIntExtra("main_chart_type", 1));
                        mSettingPopup.updateMainChartButton(
                                mChartSetting.getIntExtra("main_chart_type", 1),
                                (String[][]) mChartSetting.getSerializableExtra("main_chart_para"));
                        break;

                    case 5: // sub chart 1
                        mChartSetting.putExtra("sub_chart1_type", ChartUrlBuilder.indicatorTypeIds[position]);
                        mSettingPopup.setSubChartTexts(
                                mChartSetting.getIntExtra("sub_chart1_type", 2),
                                mChartSetting.getIntExtra("sub_chart2_type", 2),
                                mChartSetting.getIntExtra("sub_chart3_type", 2));
                        mSettingPopup.updateSubChartButton(3,
                                mChartSetting.getIntExtra("sub_chart1_type", 2),
                                (String[][]) mChartSetting.getSerializableExtra("sub_chart1_para"));
                        break;

                    case 6: // sub chart 2
                        mChartSetting.putExtra("sub_chart2_type", ChartUrlBuilder.indicatorTypeIds[position]);
                        mSettingPopup.setSubChartTexts(
                                mChartSetting.getIntExtra("sub_chart1_type", 2),
                                mChartSetting.getIntExtra("sub_chart2_type", 2),
                                mChartSetting.getIntExtra("sub_chart3_type", 2));
                        mSettingPopup.updateSubChartButton(4,
                                mChartSetting.getIntExtra("sub_chart2_type", 2),
                                (String[][]) mChartSetting.getSerializableExtra("sub_chart2_para"));
                        break;

                    case 7: // sub chart 3
                        mChartSetting.putExtra("sub_chart3_type", ChartUrlBuilder.indicatorTypeIds[position]);
                        mSettingPopup.setSubChartTexts(
                                mChartSetting.getIntExtra("sub_chart1_type", 2),
                                mChartSetting.getIntExtra("sub_chart2_type", 2),
                                mChartSetting.getIntExtra("sub_chart3_type", 2));
                        mSettingPopup.updateSubChartButton(5,
                                mChartSetting.getIntExtra("sub_chart3_type", 2),
                                (String[][]) mChartSetting.getSerializableExtra("sub_chart3_para"));
                        break;

                    case 8:
                        stockCode = stockIdList.get(position);
                        mChartSetting.putExtra("stock_id", stockCode);
                        refreshChart();
                        updateChartPage();
                        break;
                }
                break;
        }

    }

    /**
     * Tells a tap from a drag. ACTION_DOWN records the start, and a move of more than 10 px
     * vertically marks a drag. An ACTION_UP on the chart without a drag collapses the activity,
     * toggles the panel for pageType, and re-reads chartExpanded from the bottom bar. Returning
     * false leaves every event to the WebView.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // a tap (not a drag) on the chart toggles the pop-up panels
            if (!touchMoved && view.getId() == R.id.chart_web_view) {
                mainActivity.collapse();
                switch (pageType) {
                    case 3:
                        if (popUpLayout.getVisibility() == View.VISIBLE) {
                            popUpLayout.setVisibility(View.GONE);
                        } else {
                            popUpLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Page 15 opens popUpLayout only when popUpTopLayout exists, which happens
                    // only in layout mode 2, and hides popUpTopLayout at the same time.
                    case 15:
                        if (popUpLayout.getVisibility() == View.VISIBLE) {
                            popUpLayout.setVisibility(View.GONE);
                        } else if (popUpTopLayout != null) {
                            popUpLayout.setVisibility(View.VISIBLE);
                            popUpTopLayout.setVisibility(View.GONE);
                        }
                        break;
                    // Futures pages toggle their own panel, falling back to popUpLayout when the
                    // futures panel is missing.
                    case 63:
                        if (futuresPopUpLayout != null) {
                            if (futuresPopUpLayout.getVisibility() == View.VISIBLE) {
                                futuresPopUpLayout.setVisibility(View.GONE);
                            } else {
                                futuresPopUpLayout.setVisibility(View.VISIBLE);
                            }
                        } else if (popUpLayout.getVisibility() == View.VISIBLE) {
                            popUpLayout.setVisibility(View.GONE);
                        } else {
                            popUpLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        if (popUpLayout.getVisibility() == View.VISIBLE) {
                            popUpLayout.setVisibility(View.GONE);
                        } else {
                            popUpLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                chartExpanded = ((MainActivity) getActivity()).isBottomBarVisible();
            }
            // Every ACTION_UP clears touchMoved, so the next gesture starts as a possible tap.
            touchMoved = false;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartYInt = (int) event.getY();
            touchStartX = event.getX();
            touchStartY = event.getY();
            touchMoved = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(touchStartYInt - event.getY()) > 10.0f) {
            touchMoved = true;
        }

        if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
            touchPointer2X = event.getX();
            touchPointer2Y = event.getY();
        }

        if (event.getAction() == MotionEvent.ACTION_POINTER_UP) {
            touchPointer1X2 = event.getX(0);
            touchPointer2X2 = event.getX(1);
            touchPointer1Y2 = event.getY(0);
            touchPointer2Y2 = event.getY(1);
            Math.sqrt((touchStartX - touchPointer2X) * (touchStartX - touchPointer2X)
                    + (touchStartY - touchPointer2Y) * (touchStartY - touchPointer2Y));
            Math.sqrt((touchPointer1X2 - touchPointer2X2) * (touchPointer1X2 - touchPointer2X2)
                    + (touchPointer1Y2 - touchPointer2Y2) * (touchPointer1Y2 - touchPointer2Y2));
        }
        return false;
    }


    /**
     * Returns true when stock equals an entry either unchanged or with .HK and .SH removed from
     * the entry; stock itself is never stripped. For example, 1234 matches 1234.HK, but 1234.SH
     * does not match 1234.HK. A null on either side gives false.
     */
    private boolean containsStock(String stock, String[] stocksToCheck) {
        if (stock != null && stocksToCheck != null) {
            for (int i = 0; i < stocksToCheck.length; i++) {
                if (stock.equals(stocksToCheck[i])) {
                    return true;
                } else {
                    if (stock.equals(
                            stocksToCheck[i]
                                    .replace(".HK", "")
                                    .replace(".SH", ""))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * Slides the period panel into place from 136 px above while fading it in over 250 ms. The
     * panel and the shadows are shown at once and animState is set to 3; onAnimationEnd then moves
     * it to 1 and hides the summary button. Nothing happens while there is no activity.
     */
    private void showPeriodPanel() {
        if (getActivity() != null) {
            AnimationSet anim = new AnimationSet(true);
            anim.setAnimationListener(this);
            anim.addAnimation(AnimationUtils.loadAnimation(
                    getActivity(),
                    R.anim.alpha_0_to_100));
            anim.addAnimation(new TranslateAnimation(0, 0, -136, 0));
            anim.setDuration(250);
            anim.setInterpolator(AnimationUtils.loadInterpolator(
                    getActivity(), android.R.anim.linear_interpolator));
            typeLayout.startAnimation(anim);

            animState = 3;

            typeLayout.setVisibility(View.VISIBLE);
            showShadows();
        }
    }

    /**
     * Toggles the settings pop-up. A window that is already showing is dismissed and nothing else
     * happens. An existing hidden window has its controls refilled from mChartSetting for
     * pageType, then is shown anchored to relative_layout_stock_chart. When window is null, the
     * layout is inflated and a ChartSettingPopup is built; callers pass mSettingPopup, so this
     * runs only while that field is null.
     */
    private void showPopup(int layoutId, int width, int height, int gravity, PopupWindow window) {
        MainActivity activity = (MainActivity) getActivity();
        if (window != null) {
            if (window.isShowing()) {
                window.dismiss();
                return;
            }
            // The volume row is shown and then hidden again for page 3. Page 15 refills nothing
            // before showing.
            if (layoutId == R.layout.stock_chart_pop_up_setting) {
                window.getContentView().findViewById(R.id.linear_layout_volume).setVisibility(View.VISIBLE);
                switch (pageType) {
                    case 3:
                        window.getContentView().findViewById(R.id.linear_layout_volume).setVisibility(View.GONE);
                        mSettingPopup.setPeriodType(mChartSetting.getIntExtra("forex_chart_period_type", 7));
                        mSettingPopup.selectChartType(mChartSetting.getIntExtra("forex_chart_type", 2));
                        mSettingPopup.setVolumeChecked(mChartSetting.getBooleanExtra("forex_is_display_volume", false));
                        mSettingPopup.setMainChartText(mChartSetting.getIntExtra("forex_main_chart_type", 1));
                        mSettingPopup.setSubChartTexts(
                                mChartSetting.getIntExtra("forex_sub_chart1_type", 2),
                                mChartSetting.getIntExtra("forex_sub_chart2_type", 3),
                                mChartSetting.getIntExtra("forex_sub_chart3_type", 5));
                        mSettingPopup.updateMainChartButton(mChartSetting.getIntExtra("forex_main_chart_type", 1),
                                (String[][]) mChartSetting.getSerializableExtra("forex_main_chart_para"));
                        mSettingPopup.updateSubChartButton(3, mChartSetting.getIntExtra("forex_sub_chart1_type", 2),
                                (String[][]) mChartSetting.getSerializableExtra("forex_sub_chart1_para"));
                        mSettingPopup.updateSubChartButton(4, mChartSetting.getIntExtra("forex_sub_chart2_type", 1),
                                (String[][]) mChartSetting.getSerializableExtra("forex_sub_chart2_para"));
                        mSettingPopup.updateSubChartButton(5, mChartSetting.getIntExtra("forex_sub_chart3_type", 10),
                                (String[][]) mChartSetting.getSerializableExtra("forex_sub_chart3_para"));
                        break;
                    case 15:
                        break;
                    case 63:
                        mSettingPopup.setPeriodType(mChartSetting.getIntExtra("futures_chart_period_type", 0));
                        mSettingPopup.selectChartType(mChartSetting.getIntExtra("futures_chart_type", 2));
                        mSettingPopup.setVolumeChecked(mChartSetting.getBooleanExtra("futures_is_display_volume", false));
                        mSettingPopup.setMainChartText(mChartSetting.getIntExtra("futures_main_chart_type", 1));
                        mSettingPopup.setSubChartTexts(
                                mChartSetting.getIntExtra("futures_sub_chart1_type", 2),
                                mChartSetting.getIntExtra("futures_sub_chart2_type", 1),
                                mChartSetting.getIntExtra("futures_sub_chart3_type", 10));
                        mSettingPopup.updateMainChartButton(mChartSetting.getIntExtra("futures_main_chart_type", 1),
                                (String[][]) mChartSetting.getSerializableExtra("futures_main_chart_para"));
                        mSettingPopup.updateSubChartButton(3, mChartSetting.getIntExtra("futures_sub_chart1_type", 2),
                                (String[][]) mChartSetting.getSerializableExtra("futures_sub_chart1_para"));
                        mSettingPopup.updateSubChartButton(4, mChartSetting.getIntExtra("futures_sub_chart2_type", 1),
                                (String[][]) mChartSetting.getSerializableExtra("futures_sub_chart2_para"));
                        mSettingPopup.updateSubChartButton(5, mChartSetting.getIntExtra("futures_sub_chart3_type", 10),
                                (String[][]) mChartSetting.getSerializableExtra("futures_sub_chart3_para"));
                        break;
                    default:
                        mSettingPopup.setPeriodType(mChartSetting.getIntExtra("chart_period_type", 0));
                        mSettingPopup.selectChartType(mChartSetting.getIntExtra("chart_type", 2));
                        mSettingPopup.setVolumeChecked(mChartSetting.getBooleanExtra("is_display_volume", false));
                        mSettingPopup.setMainChartText(mChartSetting.getIntExtra("main_chart_type", 1));
                        mSettingPopup.setSubChartTexts(
                                mChartSetting.getIntExtra("sub_chart1_type", 2),
                                mChartSetting.getIntExtra("sub_chart2_type", 1),
                                mChartSetting.getIntExtra("sub_chart3_type", 10));
                        mSettingPopup.updateMainChartButton(mChartSetting.getIntExtra("main_chart_type", 1),
                                (String[][]) mChartSetting.getSerializableExtra("main_chart_para"));
                        mSettingPopup.updateSubChartButton(3, mChartSetting.getIntExtra("sub_chart1_type", 2),
                                (String[][]) mChartSetting.getSerializableExtra("sub_chart1_para"));
                        mSettingPopup.updateSubChartButton(4, mChartSetting.getIntExtra("sub_chart2_type", 1),
                                (String[][]) mChartSetting.getSerializableExtra("sub_chart2_para"));
                        mSettingPopup.updateSubChartButton(5, mChartSetting.getIntExtra("sub_chart3_type", 10),
                                (String[][]) mChartSetting.getSerializableExtra("sub_chart3_para"));
                        break;
                }
            }
            window.showAtLocation((View) activity.findViewById(R.id.relative_layout_stock_chart), gravity, 0, 0);
            window.setAnimationStyle(32768);
            return;
        }

        // First call: the pop-up is built from the current mChartSetting and pageType, so it needs
        // none of the refill above. It gets this fragment as its click listener, and page 3 hides
        // the volume row after it is shown.
        View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
        if (layoutId == R.layout.stock_chart_pop_up_setting) {
            mSettingPopup = new ChartSettingPopup(activity, view, width, height, mChartSetting, pageType);
            mSettingPopup.setClickListeners(this);
            mSettingPopup.showAtLocation((View) activity.findViewById(R.id.relative_layout_stock_chart), gravity, 0, 0);
            mSettingPopup.setAnimationStyle(32768);
            if (pageType == 3) {
                view.findViewById(R.id.linear_layout_volume).setVisibility(View.GONE);
                return;
            }
            view.findViewById(R.id.linear_layout_volume).setVisibility(View.VISIBLE);
        }
    }


    private void showShadows() {
        shadow1D.setVisibility(View.VISIBLE);
        shadow1M.setVisibility(View.VISIBLE);
        shadow3M.setVisibility(View.VISIBLE);
        shadow6M.setVisibility(View.VISIBLE);
        shadow1Y.setVisibility(View.VISIBLE);
        shadowMore.setVisibility(View.VISIBLE);
    }


    @Override
    public int getDefaultOrientation() {
        return 2;
    }


    /**
     * Resets the three type buttons to their plain icons, then gives the selected icon to both the
     * summary button and the stored type's button: 1 candle, 2 ohlcButton with the hlc icons, and
     * 5 line. Any other value leaves every button plain and the summary icon unchanged. All icons
     * come from theme arrays indexed by AppUtils.marketType.
     */
    private void updateTypeIcons() {
        candleButton.setImageDrawable(
                getResources().getDrawable(
                        ThemeResourceSets.candleChartLargeIcons[AppUtils.marketType]));
        lineButton.setImageDrawable(
                getResources().getDrawable(
                        ThemeResourceSets.lineChartLargeIcons[AppUtils.marketType]));
        ohlcButton.setImageDrawable(
                getResources().getDrawable(
                        ThemeResourceSets.hlcChartLargeIcons[AppUtils.marketType]));

        int chartType;
        switch (pageType) {
            case 3:
                chartType = mChartSetting.getIntExtra("forex_chart_type", 1);
                break;
            case 15:
                chartType = mChartSetting.getIntExtra("us_chart_type", 1);
                break;
            case 63:
                chartType = mChartSetting.getIntExtra("futures_chart_type", 1);
                break;
            default:
                chartType = mChartSetting.getIntExtra("chart_type", 1);
                break;
        }
        switch (chartType) {
            case 1:
                typeSelectedButton.setImageDrawable(
                        getResources().getDrawable(
                                ThemeResourceSets.candleChartLargeSelectedIcons[AppUtils.marketType]));
                candleButton.setImageDrawable(
                        getResources().getDrawable(
                                ThemeResourceSets.candleChartLargeSelectedIcons[AppUtils.marketType]));
                break;
            case 2:
                typeSelectedButton.setImageDrawable(
                        getResources().getDrawable(
                                ThemeResourceSets.hlcChartLargeSelectedIcons[AppUtils.marketType]));
                ohlcButton.setImageDrawable(
                        getResources().getDrawable(
                                ThemeResourceSets.hlcChartLargeSelectedIcons[AppUtils.marketType]));
                break;
            case 5:
                typeSelectedButton.setImageDrawable(
                        getResources().getDrawable(
                                ThemeResourceSets.lineChartLargeSelectedIcons[AppUtils.marketType]));
                lineButton.setImageDrawable(
                        getResources().getDrawable(
                                ThemeResourceSets.lineChartLargeSelectedIcons[AppUtils.marketType]));
                break;
        }
    }

    /**
     * Highlights one period cell for the stored period id: 0 is 1D, 5 is 1M, 7 is 3M, 6 is 6M and
     * 9 is 1Y, and any other id highlights none. It then sets the activity tab colours so only the
     * tab for the main chart type is on: 3 the fragment index, 9 the bb tab, any other value the
     * news tab.
     */
    private void updatePeriodSelection() {
        MainActivity activity = (MainActivity) getActivity();
        type1DText.setSelected(false);
        type1MText.setSelected(false);
        type3MText.setSelected(false);
        type6MText.setSelected(false);
        type1YText.setSelected(false);

        int periodType;
        switch (pageType) {
            case 3:
                periodType = mChartSetting.getIntExtra("forex_chart_period_type", 0);
                break;
            case 15:
                periodType = mChartSetting.getIntExtra("us_chart_period_type", 0);
                break;
            case 63:
                periodType = mChartSetting.getIntExtra("futures_chart_period_type", 0);
                break;
            default:
                periodType = mChartSetting.getIntExtra("chart_period_type", 0);
                break;
        }
        switch (periodType) {
            case 0:
                type1DText.setSelected(true);
                break;
            case 9:
                type1YText.setSelected(true);
                break;
            case 5:
                type1MText.setSelected(true);
                break;
            case 6:
                type6MText.setSelected(true);
                break;
            case 7:
                type3MText.setSelected(true);
                break;
        }

        int mainChartType;
        switch (pageType) {
            case 3:
                mainChartType = mChartSetting.getIntExtra("forex_main_chart_type", 1);
                break;
            case 15:
                mainChartType = mChartSetting.getIntExtra("us_main_chart_type", 1);
                break;
            case 63:
                mainChartType = mChartSetting.getIntExtra("futures_main_chart_type", 1);
                break;
            default:
                mainChartType = mChartSetting.getIntExtra("main_chart_type", 1);
                break;
        }
        // All three colours are set off first, so the tab that was on for an earlier main chart
        // type does not stay on.
        activity.updateNewsTab(ThemeResourceSets.menuIconOffColors[AppUtils.marketType]);
        activity.setBbTabColor(ThemeResourceSets.menuIconOffColors[AppUtils.marketType]);
        activity.setFragmentIndex(ThemeResourceSets.menuIconOffColors[AppUtils.marketType]);
        switch (mainChartType) {
            case 3:
                activity.setFragmentIndex(ThemeResourceSets.menuIconOnColors[AppUtils.marketType]);
                break;
            case 9:
                activity.setBbTabColor(ThemeResourceSets.menuIconOnColors[AppUtils.marketType]);
                break;
            default:
                activity.updateNewsTab(ThemeResourceSets.menuIconOnColors[AppUtils.marketType]);
                break;
        }
    }

    /**
     * Sets all three activity menu flags to true, then clears the one for the stored main chart
     * type: 1 clears landing visibility, 3 the fragment flag and 9 the bb tab. Any other type
     * leaves all three set.
     */
    private void updateMainChartMenu() {
        MainActivity activity = (MainActivity) getActivity();

        activity.setLandingVisible(true);
        activity.setFragmentFlag(true);
        activity.setBbTabEnabled(true);

        int mainChartType;
        switch (pageType) {
            case 3:
                mainChartType = mChartSetting.getIntExtra("forex_main_chart_type", 1);
                break;
            case 15:
                mainChartType = mChartSetting.getIntExtra("us_main_chart_type", 1);
                break;
            case 63:
                mainChartType = mChartSetting.getIntExtra("futures_main_chart_type", 1);
                break;
            default:
                mainChartType = mChartSetting.getIntExtra("main_chart_type", 1);
                break;
        }
        switch (mainChartType) {
            case 1:
                activity.setLandingVisible(false);
                break;
            case 3:
                activity.setFragmentFlag(false);
                break;
            case 9:
                activity.setBbTabEnabled(false);
                break;
        }
    }


    /**
     * Accepts only a successful reply: status 0, where a missing status counts as 5. The reply
     * must answer the flag-204 request sent by requestForexList. Each item's desp and index values
     * are appended to the two parallel lists, so a second reply adds its entries again after the
     * first ones.
     */
    @Override
    public void onResponse2(Response response) {
        if (response.getIntExtra("status", 5) == 0
                && ((Request) response.getParcelableExtra("request")).getMainFlags() == 204) {
            ArrayList<Forex> forexList = new ArrayList<Forex>();
            forexList.addAll(
                    response.getParcelableArrayListExtra("body"));
            for (int i = 0; i < forexList.size(); i++) {
                forexDescriptions.add(
                        forexList.get(i).getStringExtra("desp"));
                stockIdList.add(
                        forexList.get(i).getStringExtra("index"));
            }
        }
    }
}
