/*
 * Shows a quote page for one US stock code and refreshes it on demand. A code typed into inputEdit
 * becomes stockCode. requestQuote sends a request built from createRequest, and onResponse2 passes
 * the returned Stock to showStock, which fills the header, price, change, high/low and the grid of
 * extra fields, then reloads the chart. The chart web view reports its size through
 * onChartSizeChanged, which loads an HTML page holding one image from buildChartUrl, or a bundled
 * image when there is no code. The view arrays are allocated in onRestoreState, so it must run
 * before onCreateContentView fills them. stockCode, stock and the chart size are shared by every
 * handler.
 */
package com.valletro.mwinner.fragment;

import app.theme.ThemeResourceSets;
import app.trade.TradeProvider;
import app.usagelog.StockLogSender;
import popup.PopupHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.android.dm.model.MyPortfolioRecord;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.database.UBADatabase;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.view.BounceListView;
import com.valletro.mwinner.view.ChartWebView;
import com.daasuu.bl.BubbleLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

public class UsQuoteFragment extends BaseDataFragment implements
        View.OnKeyListener, ChartWebView.ChartWebViewEventListener, View.OnTouchListener, View.OnFocusChangeListener,
        View.OnClickListener {

    /**
     * Layout ids of the label TextViews in the quote grid, in display order. Index i pairs with
     * quoteValueIds[i]. Phones use only the first 13.
     */
    private static final int[] quoteFieldIds = {
            R.id.text_view_quote_field_1,
            R.id.text_view_quote_field_2,
            R.id.text_view_quote_field_3,
            R.id.text_view_quote_field_4,
            R.id.text_view_quote_field_5,
            R.id.text_view_quote_field_6,
            R.id.text_view_quote_field_7,
            R.id.text_view_quote_field_8,
            R.id.text_view_quote_field_9,
            R.id.text_view_quote_field_10,
            R.id.text_view_quote_field_11,
            R.id.text_view_quote_field_12,
            R.id.text_view_quote_field_13,
            R.id.text_view_quote_field_14,
    };

    /**
     * Value TextView ids matching quoteFieldIds by index. All 14 are looked up on every device,
     * and onBindViews hides the 14th on phones.
     */
    private static final int[] quoteValueIds = {
            R.id.text_view_quote_value_1,
            R.id.text_view_quote_value_2,
            R.id.text_view_quote_value_3,
            R.id.text_view_quote_value_4,
            R.id.text_view_quote_value_5,
            R.id.text_view_quote_value_6,
            R.id.text_view_quote_value_7,
            R.id.text_view_quote_value_8,
            R.id.text_view_quote_value_9,
            R.id.text_view_quote_value_10,
            R.id.text_view_quote_value_11,
            R.id.text_view_quote_value_12,
            R.id.text_view_quote_value_13,
            R.id.text_view_quote_value_14,
    };
    private ChartWebView chartWebView;
    /**
     * Last size reported by onChartSizeChanged. It stays zero until then, and showStock reloads
     * the chart only when both values are positive.
     */
    private int chartWidth;
    private int chartHeight;
    /**
     * Allocated in onRestoreState with 14 slots on tablets and 13 on phones, then filled in
     * onCreateContentView.
     */
    private TextView[] quoteFieldViews;
    /**
     * Always has 14 slots. showStock writes indexes 0-13 on tablets and 0-12 on phones.
     */
    private TextView[] quoteValueViews;
    /**
     * Shared Setting from MainActivity. It supplies language and theme and carries the price-alert
     * reminder flag and the company-news extras.
     */
    private Setting setting;
    private ChartSetting chartSetting;
    private View quoteView;
    private BounceListView listView;
    private View focusView;
    private TextView nameView;
    private TextView secondaryNameView;
    private TextView currencyView;
    private ImageView priceArrowView;
    private TextView weeks52View;
    private TextView currentPriceView;
    private TextView changeView;
    private TextView highView;
    private TextView lowView;
    private TextView quoteMethodView;
    private TextView lastUpdateView;
    private TextView bidView;
    private TextView askView;
    private TextView delayView1;
    private TextView delayView2;
    private EditText inputEdit;
    private View addPanelButton;
    private PopupWindow popupWindow;
    private LinearLayout tradeNowLayout;
    private RelativeLayout bidContainer;
    private RelativeLayout askContainer;
    private TextView tradeNowView;
    private RelativeLayout bidAskContainer;
    private RelativeLayout delayContainer;
    /**
     * While null, updatePortfolioButton keeps the add button disabled and half transparent.
     */
    private MyPortfolioRecord portfolioRecord;
    /**
     * Code being quoted. onRestoreState replaces an empty value with a fixed default, and onKey
     * replaces it with typed text. It feeds requests, the chart URL, the trade actions and the
     * watchlist.
     */
    private String stockCode = "";
    /**
     * Last Stock passed to showStock. It is null until the first successful response; event 25 and
     * openStockDetail read it.
     */
    private Stock stock;

    /**
     * Builds the chart image URL from the stored language, the theme, the chart size and the
     * URL-encoded code with ".US" appended. Language values are remapped here: stored 2 or any
     * unlisted value becomes 1, 1 becomes 2, and 0 becomes 3.
     */
    private String buildChartUrl() {
        int lang = setting.getIntExtra("language", 2);
        switch (lang) {
        default:
        case 2:
            lang = 1;
            break;

        case 1:
            lang = 2;
            break;

        case 0:
            lang = 3;
            break;
        }
        // Themes 1 and 3 map to scheme 7; every other theme maps to scheme 1.
        int theme = setting.getIntExtra("theme", 0);
        if (theme == 1 || theme == 3) {
            theme = 7;
        } else {
            theme = 1;
        }

        // Local copies shadow the fields so tablet scaling never changes the stored size that
        // later calls reuse.
        int chartWidth = this.chartWidth;
        int chartHeight =  this.chartHeight;
        // On tablets the reported size is divided by scalePercent/100. For example, a 600x300 view
        // with scalePercent 150 becomes 400x200.
        if (getString(R.string.is_tablet).equalsIgnoreCase("true")) {
            chartWidth = 100 * chartWidth / AppConstants.scalePercent;
            chartHeight = 100 * chartHeight / AppConstants.scalePercent;
        }

        String code = stockCode;
        // UTF-8 is always supported by the platform. If encoding still fails, the catch only logs
        // and the raw code goes into the URL.
        try {
            code = URLEncoder.encode(code, "UTF-8");
        } catch (Exception e) {
            AppUtils.logThrowable(logTag, e);
        }
        // The requested image is 1.5 times the (possibly scaled) size, rounded. For example,
        // 400x200 gives chartwidth=600 and chartheight=300, while the img tag in
        // onChartSizeChanged keeps the unscaled reported size.
        String url = "http://charts.example/servlet/Charts" //
                + "?com=70004&stockid=" + code + ".US&period=20&lang=" + lang //
                + "&scheme=" + theme + "&chartwidth=" + Math.round(chartWidth * 1.5) + "&chartheight=" //
                + Math.round(chartHeight * 1.5) //
                + "&type=5&fontsize=12&15MinDelay=T&isGifType=T&vol=0&titlestyle=3";
        AppUtils.logMessage(logTag, "url: " + url);
        return url;
    }

    /**
     * Implement this method to create request.
     *
     * @param userCode The response code that user defined.
     *
     * @return The created request.
     */
    @Override protected Request createRequest(int userCode) {
        // Every request gets logTag as its action. Only userCode 0 adds main flag 52 and the
        // language extra, which defaults to 2; any other code returns a request with just the
        // action.
        Request request = new Request();
        request.setAction(logTag);
        switch (userCode) {

        case 0:
            // main request
            request.addMainFlags(52);
            request.putExtra("language", setting.getIntExtra("language", 2));
            break;
        }
        return request;
    }

    @Override protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_us_quote_base, container, false);
        listView = (BounceListView) layout.findViewById(R.id.layout_base);
        // Tablets inflate the hd layout, which must contain the 14th field label that the loop
        // below looks up.
        if (AppUtils.isTabletDevice(getActivity())) {
            quoteView = inflater.inflate(R.layout.view_us_quote_hd, listView, false);
        } else {
            quoteView = inflater.inflate(R.layout.view_us_quote, listView, false);
        }

        focusView = quoteView.findViewById(R.id.view_focus);
        nameView = (TextView) quoteView.findViewById(R.id.text_view_name);
        secondaryNameView = (TextView) quoteView.findViewById(R.id.text_view_name_2);
        currencyView = (TextView) quoteView.findViewById(R.id.text_view_currency);
        priceArrowView = (ImageView) quoteView.findViewById(R.id.image_view_price_arrow);
        weeks52View = (TextView) quoteView.findViewById(R.id.text_view_52_weeks);
        currentPriceView = (TextView) quoteView.findViewById(R.id.text_view_current_price);
        changeView = (TextView) quoteView.findViewById(R.id.text_view_change);
        highView = (TextView) quoteView.findViewById(R.id.text_view_high);
        lowView = (TextView) quoteView.findViewById(R.id.text_view_low);
        quoteMethodView = (TextView) quoteView.findViewById(R.id.text_view_quote_method);
        lastUpdateView = (TextView) quoteView.findViewById(R.id.text_view_last_update);
        bidView = (TextView) quoteView.findViewById(R.id.text_view_bid);
        askView = (TextView) quoteView.findViewById(R.id.text_view_ask);
        delayView1 = (TextView) quoteView.findViewById(R.id.text_view_delay_1);
        delayView2 = (TextView) quoteView.findViewById(R.id.text_view_delay_2);
        inputEdit = (EditText) quoteView.findViewById(R.id.edit_text_input);
        tradeNowLayout = quoteView.findViewById(R.id.linear_layout_trade_now);
        tradeNowView = quoteView.findViewById(R.id.text_view_trade_now);
        bidContainer = quoteView.findViewById(R.id.layout_bid_container);
        askContainer = quoteView.findViewById(R.id.layout_ask_container);
        bidAskContainer = quoteView.findViewById(R.id.relative_layout_bid_ask_container);
        delayContainer = quoteView.findViewById(R.id.relative_layout_delay_container);

        addPanelButton = quoteView.findViewById(R.id.button_add_panel);
        chartWebView = (ChartWebView) quoteView.findViewById(R.id.web_view_chart);
        // The loop bound must match the array length chosen in onRestoreState (14 on tablets, 13
        // on phones). A mismatch throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < (AppUtils.isTabletDevice(getActivity()) ? 14 : 13); i++) {
            quoteFieldViews[i] = (TextView) quoteView.findViewById(quoteFieldIds[i]);
        }
        // All 14 value views are looked up on both device types, so both layouts must define all
        // 14 ids.
        for (int i = 0; i < 14; i++) {
            quoteValueViews[i] = (TextView) quoteView.findViewById(quoteValueIds[i]);
        }
        return layout;
    }

    /**
     * Left empty; view setup is done in onBindViews.
     */
    @Override protected void onViewCreated(View rootView) {
    }

    @Override protected void onRestoreState(Bundle savedState) {
        super.onRestoreState(savedState);

        MainActivity activity = (MainActivity) getActivity();
        // Setting and chart setting come from the hosting MainActivity, so this fragment must be
        // attached to that activity class.
        setting = activity.getSetting();
        chartSetting = activity.getChartSetting();
        // An empty code is replaced by a fixed default, so the first request and chart always have
        // a code to use.
        if (stockCode.equals("")) {
            stockCode = "IBM";
        }
        // The array sizes here fix how many views onCreateContentView, fillQuoteFieldNames and
        // showStock may index.
        quoteFieldViews = new TextView[AppUtils.isTabletDevice(getActivity()) ? 14 : 13];
        quoteValueViews = new TextView[14];
    }

    /**
     * Event 1 re-requests the current quote and event 25 opens company news. Any other event goes
     * to the base class.
     */
    @Override public void onReceiveEvent(int eventType) {
        switch (eventType) {

        case 1:
            requestQuote();
            break;

        case 25:
            // open the company news of the entered code
            if (stock == null || getActivity() == null) {
                return;
            }
            // The news extras are written into the shared Setting before openPage, so they are
            // already set when the page opens.
            setting.putExtra("company_news", true);
            setting.putExtra("news_headline_company_code", inputEdit.getText().toString());
            setting.putExtra("news_content_page_no", 1);
            setting.putExtra("news_headline_last_visit", 0);
            setting.putExtra("refresh_news_data", true);
            ((MainActivity) getActivity()).openPage(129);
            break;

        default:
            super.onReceiveEvent(eventType);
            break;
        }
    }

    /**
     * Stores the new size and rewrites the web view with a single image. An empty code shows the
     * bundled default_chart.png asset; otherwise the image comes from buildChartUrl. showStock
     * also calls this method to refresh the chart after each quote.
     */
    @Override public void onChartSizeChanged(int width, int height) {
        chartWidth = width;
        chartHeight = height;

        if (stockCode.equals("")) {
            // Zero body margins let the image fill the view edge to edge at the reported width and
            // height.
            String html = "<html><body style=\"margin:0px 0px 0px 0px;\"><img "
                    + "height=\"" + chartHeight + "\" "
                    + "width=\"" + chartWidth + "\" "
                    + "src=\"file:///android_asset/default_chart.png\"/></body></html>";
            chartWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } else {
            String html = "<html><body style=\"margin:0px 0px 0px 0px;\"><img "
                    + "height=\"" + chartHeight + "\" "
                    + "width=\"" + chartWidth + "\" "
                    + "src=\"" + buildChartUrl() + "\"/></body></html>";
            chartWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

    /**
     * Hides the parts of the shared quote layout this page does not use, wires the listeners and
     * theme colours, fills the labels and shows any stock already loaded. It then adds quoteView
     * as the header of an empty list, so the bounce list supplies pull-to-refresh.
     */
    @Override protected void onBindViews(View layout) {
        quoteView.findViewById(R.id.button_add).setVisibility(View.GONE);
        quoteView.findViewById(R.id.layout_dividend_history).setVisibility(View.GONE);
        if (!AppUtils.isTabletDevice(getActivity())) {
            // Phones show 13 value rows, so the 14th stays hidden.
            quoteView.findViewById(R.id.text_view_quote_value_14).setVisibility(View.GONE);
        }
        quoteView.findViewById(R.id.text_view_input).setVisibility(View.GONE);
        // The chart parent layout is hidden, while chartWebView itself is made visible below.
        quoteView.findViewById(R.id.layout_chart_parent).setVisibility(View.GONE);

        inputEdit.setVisibility(View.VISIBLE);
        inputEdit.setOnKeyListener(this);
        inputEdit.setOnClickListener(this);
        inputEdit.setOnFocusChangeListener(this);
        addPanelButton.setOnClickListener(this);
        ((TextView) quoteView.findViewById(R.id.text_view_current_price)).setTextColor(getResources().
                getColor(ThemeResourceSets.blackGrayDataColors[AppUtils.marketType]));
        tradeNowLayout.setOnClickListener(this);
        bidContainer.setOnClickListener(this);
        askContainer.setOnClickListener(this);

        chartWebView.setVisibility(View.VISIBLE);
        chartWebView.setHorizontalScrollBarEnabled(false);
        chartWebView.setVerticalScrollBarEnabled(false);
        chartWebView.setChartWebViewEventListener(this);
        chartWebView.setOnTouchListener(this);
        chartWebView.setBackgroundColor(getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
        quoteView.findViewById(R.id.view_chart_cover).setVisibility(View.VISIBLE);

        fillQuoteFieldNames();
        // When the view is rebuilt, the last stock is shown at once instead of waiting for the
        // next response.
        if (stock != null) {
            showStock(stock);
        }

        // The header is added before setAdapter is called.
        listView.addHeaderView(quoteView);
        // The adapter has no rows, so the list shows only the quote header. Resource id 0 is never
        // inflated because no row view is requested.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), 0, new ArrayList<String>()));
        listView.setOnRefreshListener(this);
        // The post runs after layout, when listView.getHeight() is real. The header is then
        // stretched to the list's full height.
        listView.post(new Runnable() {
            @Override public void run() {
                quoteView.getLayoutParams().height =
                        listView.getHeight();
            }
        });
    }

    /**
     * Implement this method for request event.
     *
     * @param request The request that about to sent.
     */
    @Override public void onRequestPrepared(Request request) {
        // Only main-flag-52 requests report a usage event: the base URL for the current access
        // level and language plus "usquote". Language defaults to 0 here but to 2 in
        // createRequest.
        if (request.getMainFlags() == 52) {
            MainActivity activity = (MainActivity) getActivity();
            Setting setting = activity.getSetting();
            int language = setting.getIntExtra("language", 0);
            String baseUrl = activity.getBaseUrl(activity.hasFullAccess(), language);
            activity.reportEvent(baseUrl + "usquote");
        }
    }

    @Override public void onPause() {
        // Hides the soft keyboard before pausing so it does not stay open over the next screen.
        if (AppUtils.isInputMethodActive(getActivity())) {
            AppUtils.hideKeyboard(getActivity(), inputEdit);
        }
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        // Every resume re-requests the quote for the current stockCode.
        requestQuote();
    }

    /**
     * Called when a view has been clicked.
     *
     * @param view The view that was clicked.
     */
    @Override public void onClick(View view) {
        switch (view.getId()) {

        case R.id.edit_text_input:
            // Tapping the input clears it so a new code can be typed; onFocusChange does the same
            // on focus.
            inputEdit.setText("");
            break;

        case R.id.button_add_panel:
            // Opens a bubble popup with the price-alert and portfolio actions; the note action is
            // hidden. Both actions route back into this onClick. The popup is kept in popupWindow
            // so those cases can dismiss it.
            View bubbleLayout = LayoutInflater.from(getActivity()).inflate(R.layout.view_popup_quote_page_action_bubble, null);
            ((BubbleLayout) bubbleLayout).setBubbleColor(ThemeResourceSets.lightDarkTextColors[AppUtils.marketType]);
            ((BubbleLayout) bubbleLayout).setStrokeColor(ThemeResourceSets.lightGrayDarkGrayColors[AppUtils.marketType]);
            bubbleLayout.findViewById(R.id.button_add_price_alert).setVisibility(View.VISIBLE);
            bubbleLayout.findViewById(R.id.button_add_price_alert).setOnClickListener(this);
            bubbleLayout.findViewById(R.id.button_add_note).setVisibility(View.GONE);
            bubbleLayout.findViewById(R.id.button_add_portfolio).setOnClickListener(this);
            popupWindow = PopupHelper.createPopupWindow(getActivity(), (BubbleLayout) bubbleLayout);
            popupWindow.showAsDropDown(view);
            break;

        case R.id.button_add_portfolio:
            // Puts the code at the front of the watchlist, upper-cased with Locale.US to match the
            // contains check in updatePortfolioButton, and trims the tail to 60 entries. For
            // example, adding to a 60-entry list makes 61, and the last entry is removed.
            ArrayList<String> watchList = portfolioRecord.getStringArrayListExtra("my_portfolio_list");
            // With no code, the code is taken from the shown stock's us_code, keeping the text
            // before the first "." (for example "ABC.US" gives "ABC").
            if (stockCode == null || stockCode.equals("")) {
                stockCode = stock.getStringExtra("us_code");
                stockCode = stockCode.substring(0, stockCode.indexOf("."));
            }
            watchList.add(0, stockCode.toUpperCase(Locale.US));
            while (watchList.size() > 60) {
                watchList.remove(watchList.size() - 1);
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            // Re-evaluates the button, which is now disabled because the code is in the list.
            updatePortfolioButton();
            break;

        case R.id.button_add_price_alert:
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            // Until the reminder has been accepted, a dialog is shown first. Agreeing saves the
            // flag and opens the alert; disagreeing does nothing.
            if (!setting.getBooleanExtra("price_alert_agree_reminder", false)) {
                progressDialog = AppUtils.createDialogWithNegative(getActivity(), getString(R.string.price_alert_reminder_message),
                        getString(R.string.price_alert_reminder_agree), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                setting.putExtra("price_alert_agree_reminder", true);
                                PreferenceStore.savePriceAlertAcceptReminder(getActivity(), setting);
                                openStockDetail();
                            }
                        }, getString(R.string.price_alert_reminder_disagree), null);
                progressDialog.show();
            } else {
                openStockDetail();
            }
            break;

        case R.id.linear_layout_trade_now:
            // Trade, bid and ask each build a Stock with code type 1 and the current code. Each
            // passes it to handleBidAskClick with 15 and its own action value: 3, 9 or 10.
            Stock stockTrade = new Stock();
            stockTrade.putExtra("stock_code_type", 1);
            stockTrade.putExtra("code", stockCode);
            ((MainActivity) getActivity()).handleBidAskClick(stockTrade, 15, 3, "quote");
            break;

        case R.id.layout_bid_container:
            Stock stockBid = new Stock();
            stockBid.putExtra("stock_code_type", 1);
            stockBid.putExtra("code", stockCode);
            ((MainActivity) getActivity()).handleBidAskClick(stockBid, 15, 9, "quote");
            break;

        case R.id.layout_ask_container:
            Stock stockAsk = new Stock();
            stockAsk.putExtra("stock_code_type", 1);
            stockAsk.putExtra("code", stockCode);
            ((MainActivity) getActivity()).handleBidAskClick(stockAsk, 15, 10, "quote");
            break;

        default:
            break;
        }
    }

    private void openStockDetail() {
        // A US code whose shown stock is flagged as delayed gets a message dialog; otherwise the
        // price alert opens for stockCode. Because of short-circuit evaluation, stock is read only
        // when isUsStock is true.
        if (StockCodes.isUsStock(stockCode) && stock.getBooleanExtra("is_delay", false)) {
            Dialog profileDialog = AppUtils.createMessageDialog(getContext(), getContext().getString(
                    R.string.available_for_hk_us_only), null, null);
            profileDialog.show();
        } else {
            ((MainActivity) getActivity()).showPriceAlert(null, 0, null, true, stockCode, true);
        }
    }

    @Override public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus clears the input, the same as a tap in onClick.
        if (view.getId() == R.id.edit_text_input && hasFocus) {
            inputEdit.setText("");
        }
    }

    /**
     * Called when a hardware key is dispatched to a view.
     *
     * @param view The view dispatch the key event.
     * @param keyCode The id of the key.
     * @param event The event object containing the keys.
     *
     * @return Return true to prevent this event from being propagated.
     */
    @Override public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only an Enter key-up on the input is consumed. Other key events return false, so the
        // EditText still handles them.
        if (view.getId() == R.id.edit_text_input && event.getAction() == KeyEvent.ACTION_UP &&
                keyCode == KeyEvent.KEYCODE_ENTER) {
            AppUtils.hideKeyboard(getActivity(), inputEdit);
            // Empty input is consumed without a request. Otherwise the text becomes stockCode as
            // typed; showStock upper-cases only the displayed text.
            if (!inputEdit.getText().toString().equals("")) {
                stockCode = inputEdit.getText().toString();
                requestQuote();
            }
            return true;
        }
        return false;
    }

    @Override public boolean onTouch(View view, MotionEvent event) {
        MainActivity activity = (MainActivity) getActivity();
        // Lifting a finger on the chart while a code is set stores page 15 and the code in
        // chartSetting, then opens page 70. The method returns false so the web view still
        // receives the touch.
        if (view.getId() == R.id.web_view_chart && event.getAction() == MotionEvent.ACTION_UP && !stockCode.equals("")) {
            chartSetting.putExtra("from_page", 15);
            chartSetting.putExtra("stock_id_us", stockCode);
            activity.openPage(70);
        }
        return false;
    }

    /**
     * Implement this method to handle response and set UI content.
     */
    @Override public void onResponse2(Response response) {
        // The loading dialog and refresh spinner are cleared first, for every status.
        MainActivity activity = (MainActivity) getActivity();
        activity.dismissLoadingDialog();
        if (listView.isRefreshing()) {
            listView.setRefreshing(false);
        }
        // A missing status reads as 5. Status 4 returns silently, 6 shows the incorrect-code
        // dialog, any other non-zero value shows the network-error dialog, and 0 is success.
        if (response.getIntExtra("status", 5) == 4) {
            return;
        }
        if (response.getIntExtra("status", 5) != 0) {
            if (response.getIntExtra("status", 5) == 6) {
                progressDialog = AppUtils.createSimpleDialog(activity,
                        getResources().getString(R.string.incorrect_code), getResources().getString(R.string.ok), null);
            } else {
                progressDialog = AppUtils.createSimpleDialog(activity,
                    getResources().getString(R.string.network_error), getResources().getString(R.string.ok), null);
            }
            progressDialog.show();
        } else {
            // On success the body Stock is logged to the usage database and counted under the
            // upper-cased code before it is shown.
            Stock entry = (Stock) response.getParcelableExtra("body");
            PortfolioManager.getInstance().containsStockCode(stockCode);
            PortfolioManager.getInstance().savePortfolio(getContext());

            activity.countEvent(stockCode.toUpperCase());
            StockLogSender.getInstance().insertStock(UBADatabase.getInstance(getActivity()), entry);

            // Sends a version request only while the China-concept push preference is not marked
            // as modified.
            if (!PreferenceStore.isChinaConceptPushModified(activity)) {
                activity.sendVersionRequest(false, true);
            }
            showStock(entry);
        }
    }

    private void requestQuote() {
        // Adds the code as us_quote to the default request, sends it with this fragment as
        // receiver and shows the progress dialog. It then calls onRequestPrepared directly so the
        // usage event is reported.
        Request request = getDefaultRequest();
        request.putExtra("us_quote", stockCode);
        MainActivity activity = (MainActivity) getActivity();
        activity.sendRequest(request, this);
        activity.showProgressDialog();
        onRequestPrepared(request);
    }

    private void showStock(Stock entry) {
        // A null entry leaves the previous display unchanged; otherwise it becomes the stored
        // stock.
        if (entry == null) {
            return;
        } else {
            stock = entry;
        }
        MainActivity activity = (MainActivity) getActivity();
        // name
        if (!TextUtils.isEmpty(entry.getStringExtra("desp_2"))) {
            secondaryNameView.setVisibility(View.VISIBLE);
            secondaryNameView.setText(entry.getStringExtra("desp_2"));
        } else {
            secondaryNameView.setVisibility(View.GONE);
        }
        nameView.setText(entry.getStringExtra("desp"));
        currencyView.setText("(" + AppUtils.getCurrencyName(activity,
                entry.getStringExtra("currency")) + ")");
        // The input shows the upper-cased code after each quote.
        inputEdit.setText(stockCode.toUpperCase());

        // current price
        String c = AppUtils.formatDefault(entry.getFloatExtra("last", 0f));
        currentPriceView.setText(c);

        // change
        float change = entry.getFloatExtra("change", 0f);
        float changePercent = entry.getFloatExtra("pct_change", 0f);
        if (!Float.isNaN(change)) {
            c = String.format("%s%s(%s%%)", change > 0 ? "+" : "", AppUtils.formatDefault(change),
                    AppUtils.formatSigned(Math.abs(changePercent), false, AppUtils.getDefaultDigits(changePercent)));
            changeView.setText(c);
            // The arrow follows the sign of change and AppUtils.colorSign. With colorSign 1 a fall
            // uses the red-down set and a rise the green-up set; otherwise a fall uses the
            // green-down set and a rise the red set. Zero clears the arrow.
            if (change < 0) {
                if (AppUtils.colorSign == 1) {
                    priceArrowView.setImageDrawable(getResources().getDrawable(ThemeResourceSets.quoteArrowRedDownIcons[AppUtils.marketType]));
                } else {
                    priceArrowView.setImageDrawable(getResources().getDrawable(ThemeResourceSets.quoteArrowGreenDownIcons[AppUtils.marketType]));
                }
            } else if (change > 0) {
                if (AppUtils.colorSign == 1) {
                    priceArrowView.setImageDrawable(getResources().getDrawable(ThemeResourceSets.quoteArrowGreenUpIcons[AppUtils.marketType]));
                } else {
                    priceArrowView.setImageDrawable(getResources().getDrawable(ThemeResourceSets.quoteArrowRedDownUpIcons[AppUtils.marketType]));
                }
            } else {
                priceArrowView.setImageDrawable(null);
            }
            AppUtils.setChangeColor(getResources(), currentPriceView, change);
            AppUtils.setChangeColor(getResources(), changeView, change);
        } else {
            // For a NaN change, the nan string fills both parts of the change text, and price and
            // change are shown in gray.
            c = getString(R.string.nan);
            changeView.setText(String.format("%s(%s)", c, c));
            currentPriceView.setTextColor(getResources().getColor(R.color.gray));
            changeView.setTextColor(getResources().getColor(R.color.gray));
            priceArrowView.setImageDrawable(null);
        }

        // high low
        int highLow = entry.getIntExtra("period_high_low", 0);
        int stringId = AppUtils.getHighLowStringRes(highLow);
        AppUtils.logInfo(logTag, "[indicator] value: " + highLow + ", text="
                + (stringId != 0 ? getString(stringId) : " empty"));
        if (AppUtils.colorSign == 1) {
            weeks52View.setBackgroundResource(highLow > 0 ?
                    ThemeResourceSets.watchlistBreakGreenIds[AppUtils.marketType] :
                        highLow < 0 ? ThemeResourceSets.watchlistBreakRedIds[AppUtils.marketType] : 0);
        } else {
            weeks52View.setBackgroundResource(highLow > 0 ?
                    ThemeResourceSets.watchlistBreakRedIds[AppUtils.marketType] :
                        highLow < 0 ? ThemeResourceSets.watchlistBreakGreenIds[AppUtils.marketType] : 0);
        }
        if (stringId != 0) {
            weeks52View.setText(stringId);
        } else {
            weeks52View.setText("");
        }
        ((View) nameView.getParent()).invalidate();
        ((View) nameView.getParent()).requestLayout();
        ((View) weeks52View.getParent()).invalidate();
        ((View) weeks52View.getParent()).requestLayout();

        float high;
        float low;
        // A NaN high or low shows the nan string; a missing key reads as 0 and shows as a
        // formatted zero.
        high = entry.getFloatExtra("high", 0f);
        if (!Float.isNaN(high)) {
            highView.setText(AppUtils.formatDefault(high));
        } else {
            highView.setText(R.string.nan);
        }
        low = entry.getFloatExtra("low", 0f);
        if (!Float.isNaN(low)) {
            lowView.setText(AppUtils.formatDefault(low));
        } else {
            lowView.setText(R.string.nan);
        }

        // last update
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getActivity().
                getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        float widthDp = metrics.widthPixels / metrics.density;
        if (widthDp >= 360) {
            if (AppConstants.scalePercent == 100) {
                quoteMethodView.setText(getString(R.string.delay_15_mins_2) + "\n"
                        + entry.getStringExtra("last_update"));
                lastUpdateView.setText("");
            } else {
                quoteMethodView.setText(R.string.delay_15_mins_2);
                lastUpdateView.setText(entry.getStringExtra("last_update"));
            }
        } else {
            quoteMethodView.setText(R.string.delay_15_mins_2);
            lastUpdateView.setText(entry.getStringExtra("last_update"));
        }

        // Bid and ask go into both the bid/ask views and the delay views. Only one of those
        // containers is made visible at the end of this method.
        bidView.setText(AppUtils.formatDefault(entry.getFloatExtra("bid", 0f)));
        askView.setText(AppUtils.formatDefault(entry.getFloatExtra("ask", 0f)));
        delayView1.setText(AppUtils.formatDefault(entry.getFloatExtra("bid", 0f)));
        delayView2.setText(AppUtils.formatDefault(entry.getFloatExtra("ask", 0f)));
        quoteValueViews[0].setText(AppUtils.formatDefault(entry.getFloatExtra("open", 0f)));

        float prevClose = entry.getFloatExtra("prev_close", 0f);
        if (!Float.isNaN(prevClose)) {
            quoteValueViews[1].setText(AppUtils.formatDefault(prevClose));
        } else {
            quoteValueViews[1].setText(R.string.nan);
        }

        // Volume is shown in large-number form, and P/E with 3 decimals.
        quoteValueViews[2].setText(AppUtils.formatLargeNumber(entry.getLongExtra(
                "volume", 0L), true, 2, activity));
        quoteValueViews[3].setText(AppUtils.formatDecimal(
                entry.getFloatExtra("pe", 0f), 3));

        // Grid layout on tablets: 4 EPS, 5 yield %, 6 payout %, 7 exchange, 8 and 9 the 52-week
        // high and low, then 10-13 the 1-month and 3-month high and low. Phones use fewer rows, so
        // the indexes shift. The labels come from a matching string array in fillQuoteFieldNames.
        if (AppUtils.isTabletDevice(getActivity())) {
            float eps = entry.getFloatExtra("eps", 0f);
            if (!Float.isNaN(eps)) {
                quoteValueViews[4].setText(AppUtils.formatDefault(entry.getFloatExtra("eps", 0f)));
            } else {
                quoteValueViews[4].setText(R.string.nan);
            }

            float yield = entry.getFloatExtra("yield", 0f);
            if (!Float.isNaN(yield)) {
                quoteValueViews[5].setText(AppUtils.formatDecimal(yield, 2) + "%");
            } else {
                quoteValueViews[5].setText(R.string.nan);
            }

            float dividendPayout = entry.getFloatExtra("dividend_payout", 0f);
            if (!Float.isNaN(dividendPayout)) {
                quoteValueViews[6].setText(AppUtils.formatDecimal(dividendPayout, 2) + "%");
            } else {
                quoteValueViews[6].setText(R.string.nan);
            }

            quoteValueViews[7].setText(entry.getStringExtra("exchange"));

            float highUsQuote = entry.getFloatExtra("52_week_high", 0f);
            if (!Float.isNaN(highUsQuote)) {
                quoteValueViews[8].setText(AppUtils.formatDefault(highUsQuote));
            } else {
                quoteValueViews[8].setText(R.string.nan);
            }

            float lowUsQuote = entry.getFloatExtra("52_week_low", 0f);
            if (!Float.isNaN(lowUsQuote)) {
                quoteValueViews[9].setText(AppUtils.formatDefault(lowUsQuote));
            } else {
                quoteValueViews[9].setText(R.string.nan);
            }

            float usQuoteHigh1Month = entry.getFloatExtra("_1_month_high", 0f);
            if (!Float.isNaN(usQuoteHigh1Month)) {
                quoteValueViews[10].setText(AppUtils.formatDefault(usQuoteHigh1Month));
            } else {
                quoteValueViews[10].setText(R.string.nan);
            }

            float usQuoteLow1Month = entry.getFloatExtra("_1_month_low", 0f);
            if (!Float.isNaN(usQuoteLow1Month)) {
                quoteValueViews[11].setText(AppUtils.formatDefault(usQuoteLow1Month));
            } else {
                quoteValueViews[11].setText(R.string.nan);
            }

            float usQuoteHigh3Month = entry.getFloatExtra("_3_month_high", 0f);
            if (!Float.isNaN(usQuoteHigh3Month)) {
                quoteValueViews[12].setText(AppUtils.formatDefault(usQuoteHigh3Month));
            } else {
                quoteValueViews[12].setText(R.string.nan);
            }

            float usQuoteLow3Month = entry.getFloatExtra("_3_month_low", 0f);
            if (!Float.isNaN(usQuoteLow3Month)) {
                quoteValueViews[13].setText(AppUtils.formatDefault(usQuoteLow3Month));
            } else {
                quoteValueViews[13].setText(R.string.nan);
            }
        } else {
            // On phones, index 4 shows the 52-week range as "low-high" and shows nan if either end
            // is NaN. Indexes 5-12 then hold EPS, yield %, payout with 3 decimals and no %,
            // exchange, and the 1-month and 3-month high and low.
            float highUsQuote = entry.getFloatExtra("52_week_high", 0f);
            float lowUsQuote = entry.getFloatExtra("52_week_low", 0f);

            if (!Float.isNaN(lowUsQuote) && !Float.isNaN(highUsQuote)) {
                quoteValueViews[4].setText(AppUtils.formatDefault(entry.getFloatExtra("52_week_low", 0f))
                        + "-" + AppUtils.formatDefault(entry.getFloatExtra("52_week_high", 0f)));
            } else {
                quoteValueViews[4].setText(R.string.nan);
            }

            float eps = entry.getFloatExtra("eps", 0f);
            if (!Float.isNaN(eps)) {
                quoteValueViews[5].setText(AppUtils.formatDefault(entry.getFloatExtra("eps", 0f)));
            } else {
                quoteValueViews[5].setText(R.string.nan);
            }

            float yield = entry.getFloatExtra("yield", 0f);
            if (!Float.isNaN(yield)) {
                quoteValueViews[6].setText(AppUtils.formatDecimal(yield, 2) + "%");
            } else {
                quoteValueViews[6].setText(R.string.nan);
            }

            float dividend = entry.getFloatExtra("dividend_payout", 0f);
            if (!Float.isNaN(dividend)) {
                quoteValueViews[7].setText(AppUtils.formatDecimal(dividend, 3));
            } else {
                quoteValueViews[7].setText(R.string.nan);
            }

            quoteValueViews[8].setText(entry.getStringExtra("exchange"));

            float usQuoteHigh1Month = entry.getFloatExtra("_1_month_high", 0f);
            if (!Float.isNaN(usQuoteHigh1Month)) {
                quoteValueViews[9].setText(AppUtils.formatDefault(usQuoteHigh1Month));
            } else {
                quoteValueViews[9].setText(R.string.nan);
            }

            float usQuoteLow1Month = entry.getFloatExtra("_1_month_low", 0f);
            if (!Float.isNaN(usQuoteLow1Month)) {
                quoteValueViews[10].setText(AppUtils.formatDefault(usQuoteLow1Month));
            } else {
                quoteValueViews[10].setText(R.string.nan);
            }

            float usQuoteHigh3Month = entry.getFloatExtra("_3_month_high", 0f);
            if (!Float.isNaN(usQuoteHigh3Month)) {
                quoteValueViews[11].setText(AppUtils.formatDefault(usQuoteHigh3Month));
            } else {
                quoteValueViews[11].setText(R.string.nan);
            }

            float usQuoteLow3Month = entry.getFloatExtra("_3_month_low", 0f);
            if (!Float.isNaN(usQuoteLow3Month)) {
                quoteValueViews[12].setText(AppUtils.formatDefault(usQuoteLow3Month));
            } else {
                quoteValueViews[12].setText(R.string.nan);
            }
        }

        // The chart is refreshed only once a size is known. Before that, the first
        // onChartSizeChanged loads it.
        if (chartWidth > 0 && chartHeight > 0) {
            onChartSizeChanged(chartWidth, chartHeight);
        }
        updatePortfolioButton();

        // The bid/ask container is shown only when trading is available and a "BCHK" trade item
        // exists; otherwise the delay container is shown.
        if (activity.isTradingAvailable()
                && TradeProvider.getInstance().getItem("BCHK") != null) {
            bidAskContainer.setVisibility(View.VISIBLE);
            delayContainer.setVisibility(View.GONE);
        } else {
            bidAskContainer.setVisibility(View.GONE);
            delayContainer.setVisibility(View.VISIBLE);
        }
        tradeNowView.setCompoundDrawablesWithIntrinsicBounds(
                ThemeResourceSets.tradeNowLogos[AppUtils.marketType], 0, 0, 0);
    }

    private void updatePortfolioButton() {
        // The button is disabled at 50% alpha when there is no record, when the upper-cased code
        // is already listed, or when the list holds 60 entries.
        if (portfolioRecord == null) {
            addPanelButton.setEnabled(false);
            addPanelButton.setAlpha(0.5f);
            return;
        }
        ArrayList<String> watchList = portfolioRecord.getStringArrayListExtra("my_portfolio_list");
        // A missing list is created empty and stored in the record, so the add case in onClick
        // always finds a list.
        if (watchList == null) {
            watchList = new ArrayList<String>();
            portfolioRecord.putStringArrayListExtra("my_portfolio_list", watchList);
        }
        if (watchList.contains(stockCode.toUpperCase(Locale.US)) || watchList.size() >= 60) {
            addPanelButton.setEnabled(false);
            addPanelButton.setAlpha(0.5f);
        } else {
            addPanelButton.setEnabled(true);
            addPanelButton.setAlpha(1f);
        }
    }

    private void fillQuoteFieldNames() {
        String[] fieldNames;
        // Tablets and phones read different label arrays. Each array must have at least as many
        // entries as the 14 or 13 label views written below.
        if (AppUtils.isTabletDevice(getActivity())) {
            fieldNames = getResources().getStringArray(R.array.quote_field_name_us_quote_hd);
        } else {
            fieldNames = getResources().getStringArray(R.array.quote_field_name_us_quote);
        }
        for (int i = 0; i < (AppUtils.isTabletDevice(getActivity()) ? 14 : 13); i++) {
            quoteFieldViews[i].setText(fieldNames[i]);
        }
    }
}
