/*
 * Full-screen chart page driven by a Bundle under the intent's "bundle" extra, which supplies the
 * source code, stock symbol, URL and titles. onCreate applies locale and theme, configures the
 * ChartWebView and wires three buttons. Nothing is loaded until the web view reports its size
 * through onSizeChanged, which either rewrites the URL's width and height (source 22) or loads it
 * unchanged (source 24). Source 24 also logs an analytics page view on every resume and refresh,
 * and if no URL was supplied, onStart closes the activity.
 */
package com.valletro.mwinner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valletro.dzh.R;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.view.ChartWebView;

import app.theme.AnalyticsTracker;
import app.theme.ThemeResourceSets;

public class FullScreenWebActivity extends Activity implements View.OnClickListener, ChartWebView.ChartEventListener {
    private Setting setting;
    private ChartSetting chartSetting;

    /**
     * Last size reported by the web view, written into the URL for source 22.
     */
    private int screenWidth;
    private int screenHeight;

    private ChartWebView chartWebView;
    private Button backButton;
    private TextView mainTitleView;
    private TextView subTitleView;
    private Button hkQuoteButton;
    private Button refreshButton;

    /**
     * Read from the bundle; getInt yields 0 when absent, which loads nothing and leaves every
     * button visible.
     */
    private int source;
    private int stockId;
    private String url;
    private String mainTitle;
    private String subTitle;

    private String buildSizedUrl(String url) {
        Uri uri = Uri.parse(url);
        return (uri.getScheme() != null && uri.getScheme().equals("mwinner") ? uri.getQueryParameter("url") : "")
                .replaceAll("width=[0-9]+", "width=" + screenWidth)
                .replaceAll("height=[0-9]+", "height=" + screenHeight);
    }

    /**
     * Logs a page view for the specific analysis page.
     */
    private void openSpecificAnalysis() {
        if (source != 24) {
            return;
        }
        // The page name is the tracker's prefix for the stored language (default 0) followed by
        // the analysis suffix; gender defaults to -1 when not stored.
        AnalyticsTracker mAnalyticsTracker = new AnalyticsTracker(this);
        String page = new StringBuilder()
                .append(mAnalyticsTracker.buildPagePrefix(false, setting.getIntExtra("language", 0)))
                .append("ia_specificanalysis")
                .toString();
        mAnalyticsTracker.logPageView(page, setting.getIntExtra("user_gender", -1));
    }

    /**
     * Stores the size before loading so buildSizedUrl uses the new values; each size change loads
     * the page again.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        screenHeight = height;
        screenWidth = width;
        switch (source) {
            case 22: {
                chartWebView.loadUrl(buildSizedUrl(url));
            }
            break;
            case 24: {
                chartWebView.loadUrl(url);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back: {
                setResult(RESULT_CANCELED);
                this.finish();
            }
            break;

            // Opens the quote for this stock and records it: from_page and stock_id are set on
            // chartSetting before it is saved, so the stored ids include this stock. The result is
            // CANCELED but carries the symbol.
            case R.id.button_hk_quote: {
                Intent intent = new Intent();
                intent.putExtra("symbol", stockId);
                PortfolioManager.getInstance().containsStockId(stockId);
                PortfolioManager.getInstance().savePortfolio(this);

                chartSetting.putExtra("from_page", 0);
                chartSetting.putExtra("stock_id", "" + stockId);
                AppUtils.openStockById(this, stockId);
                PreferenceStore.saveStockIds(this, chartSetting);
                setResult(RESULT_CANCELED, intent);

                finish();
            }
            break;

            case R.id.button_refresh: {
                // Logs the page view (source 24 only) before reloading the current page.
                openSpecificAnalysis();
                chartWebView.reload();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Initialize setting
        setting = PreferenceStore.getSetting(this);
        chartSetting = PreferenceStore.getChartSetting(this);

        // Initialize system variables
        AppUtils.setLocaleContext(this, setting.getIntExtra("language", 2));
        // Locale and theme are both applied before setContentView, so the inflated layout uses
        // them.
        AppUtils.applyThemeStyle(this, setting.getIntExtra("theme", 0));

        // Get bundle from intent
        Intent intent;
        if ((intent = getIntent()) != null) {
            Bundle bundle;
            // Without the bundle every field keeps its default, leaving url null so onStart
            // finishes the activity.
            if ((bundle = intent.getBundleExtra("bundle")) != null) {
                this.source = bundle.getInt("source");
                this.stockId = bundle.getInt("symbol");
                this.url = bundle.getString("message");
                this.mainTitle = bundle.getString("main_title");
                this.subTitle = bundle.getString("sub_title");
            }
        }
        setContentView(R.layout.activity_full_screen_web);

        chartWebView = (ChartWebView) findViewById(R.id.chart_web_view);
        chartWebView.getSettings().setJavaScriptEnabled(true);
        // A fixed 100% text zoom keeps the system font-size setting from rescaling the chart.
        chartWebView.getSettings().setTextZoom(100);
        chartWebView.setChartWebViewEventListener(this);
        chartWebView.setBackgroundColor(getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
        String tabletRes = getString(R.string.is_tablet);
        // The is_tablet resource is compared as text; only "true" applies the fixed initial scale.
        if (tabletRes.equals("true")) {
            chartWebView.setInitialScale(AppConstants.INITIAL_SCALE);
        }

        mainTitleView = (TextView) findViewById(R.id.text_view_main_title);
        mainTitleView.setText(mainTitle);
        subTitleView = (TextView) findViewById(R.id.text_view_sub_title);
        subTitleView.setText(subTitle);
        backButton = (Button) findViewById(R.id.button_back);
        backButton.setOnClickListener(this);
        hkQuoteButton = (Button) findViewById(R.id.button_hk_quote);
        hkQuoteButton.setOnClickListener(this);
        refreshButton = (Button) findViewById(R.id.button_refresh);
        refreshButton.setOnClickListener(this);

        // Source 22 shows only the back button.
        if (source == 22) {
            hkQuoteButton.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Initialize system variables
        AppUtils.setLocaleContext(this, PreferenceStore.getSetting(this).getIntExtra("language", 2));
        // The locale is re-read from a fresh setting on each resume, so a language change made
        // elsewhere takes effect on return; then the page view is logged for source 24.
        openSpecificAnalysis();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreate, so a null url means the bundle or its message entry was
        // missing.
        if (url == null) {
            // No URL was passed in
            finish();
            return;
        }
    }
}
