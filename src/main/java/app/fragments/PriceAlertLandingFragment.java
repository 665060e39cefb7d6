/*
 * Shows a price-alert screen for one stock, with its symbol, name, condition arrow, price and
 * alert time. For users whose access level is zero or below, it also downloads an ad in the
 * background and embeds it in a WebView above or below that screen. onRestoreState must run before
 * onBindViews, because it copies the arguments and the shared Setting into the fields that binding
 * reads. The ad task's background step writes the parsed ad fields, which its completion step and
 * the banner's link client later read. Each button sends a back key through MainActivity and then
 * opens a quote, price-alert or trading page.
 */
package app.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.LandingActivity;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;
import com.valletro.util.Tokenizer;
import com.valletro.util.TokenizerFactory;

import concurrent.AsyncTaskRunner;
import app.theme.ThemeResourceSets;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class PriceAlertLandingFragment extends BaseDataFragment implements View.OnClickListener {

    /**
     * Alert details copied from the fragment arguments. Bundle.getString returns null for a
     * missing key, and setText shows null as empty text; symbol must hold digits for the
     * check-quote button.
     */
    private String symbol = "";
    private String stockName = "";
    private String lastPrice = "";
    private String condition = "";
    private String alertTime = "";
    /**
     * Impression URL taken from the ad block; onPostExecute loads it into urlWebView only when
     * AppUtils.isOpenableUrl accepts it.
     */
    private String zoneImpression = "";
    /**
     * Shared settings object from MainActivity. The ad task writes the preferred text color into
     * it, and applyTextColor reads that color back.
     */
    private Setting setting;

    private View landingLayout;
    private TextView symbolView;
    private TextView nameView;
    private ImageView arrowView;
    private TextView condView;
    private TextView priceView;
    private TextView messageTimeLabel;
    private TextView messageTimeView;
    private Button checkQuoteButton;
    private Button recordButton;
    private Button settingButton;
    private Button closeButton;

    private View tradeButtonLayout;
    private View buyButton;
    private View sellButton;

    /**
     * Loads the ad's impression URL through the activity's getWebViewClient2 client.
     */
    private WebView urlWebView;
    /**
     * Renders the HTML collected between the client-script markers of the ad response.
     */
    private WebView contentWebView;
    /**
     * Shows the ad itself inside adContainer; pageClient routes every link tapped in it.
     */
    private WebView bannerWebView;

    /**
     * Kept so onDestroy can cancel a download that is still running.
     */
    private OpenXAdTask downloadTask;
    /**
     * The ad fields below are cleared at the start of each download and filled on the background
     * thread. onPostExecute and pageClient read them afterwards on the main thread.
     */
    private String adContent = "";
    private String bannerType = "";
    private String bannerTarget = "";
    private String adContentBlock = "";
    private String adHtml = "";
    private String textColor = "";
    /**
     * Passed as "landscape_enabled" to the full-screen page opened for the default link target.
     */
    private boolean landscapeEnabled;

    /**
     * Receives bannerWebView only when onPostExecute decides the ad is long enough to show.
     */
    private LinearLayout adContainer;

    @Override
    protected Request createRequest(final int reqId) {
        // No data request is built for this screen; its content comes from the arguments and the
        // ad task.
        return null;
    }

    @Override
    protected View onCreateContentView(final LayoutInflater layoutinflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without attaching to the container; the view references are kept for
        // onBindViews and the ad task.
        View fragmentView = layoutinflater.inflate(R.layout.fragment_price_alert_landing, container, false);
        landingLayout = fragmentView.findViewById(R.id.layout_landing);
        symbolView = (TextView) fragmentView.findViewById(R.id.text_view_landing_symbol);
        nameView = (TextView) fragmentView.findViewById(R.id.text_view_landing_name);
        arrowView = (ImageView) fragmentView.findViewById(R.id.image_view_landing_arrow);
        condView = (TextView) fragmentView.findViewById(R.id.text_view_landing_cond);
        priceView = (TextView) fragmentView.findViewById(R.id.text_view_landing_price);
        messageTimeLabel = (TextView) fragmentView.findViewById(R.id.text_view_message_time_label);
        messageTimeView = (TextView) fragmentView.findViewById(R.id.text_view_message_time);
        checkQuoteButton = (Button) fragmentView.findViewById(R.id.button_check_quote);
        recordButton = (Button) fragmentView.findViewById(R.id.button_record);
        settingButton = (Button) fragmentView.findViewById(R.id.button_setting);
        closeButton = (Button) fragmentView.findViewById(R.id.button_close);
        adContainer = (LinearLayout) fragmentView.findViewById(R.id.layout_openx);
        tradeButtonLayout = fragmentView.findViewById(R.id.layout_trade_button);
        buyButton = fragmentView.findViewById(R.id.button_buy);
        sellButton = fragmentView.findViewById(R.id.button_sell);
        return fragmentView;
    }

    /**
     * Link routing for the banner. mailto and sms go to ACTION_SENDTO and tel goes to ACTION_VIEW.
     * Play Store links with an id go to AppUtils.openAppOrMarket, and .mp4/.3gp paths go to
     * LandingActivity. Every other link depends on bannerTarget.
     */
    private WebViewClient pageClient = new WebViewClient() {
        // Set once a mailto/sms or Play Store link has been handed to another app in
        // shouldOverrideUrlLoading; from then on, onPageStarted does no routing of its own.
        private boolean linkHandled = false;

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!this.linkHandled) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    String tempUrl = url;
                    // Rewrites the scheme so Uri sees "tel", e.g. "telprompt:5551234" becomes
                    // "tel:5551234".
                    if (tempUrl.startsWith("telprompt:")) {
                        tempUrl = tempUrl.replace("telprompt:", "tel:");
                    }
                    Uri uri = Uri.parse(tempUrl);
                    // getScheme returns null for strings without a scheme, so each comparison
                    // checks for null first.
                    if ((uri.getScheme() != null && uri.getScheme().equals("mailto")) || (uri.getScheme() != null && uri.getScheme().equals("sms"))) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                        }
                    } else if (uri.getScheme() != null && uri.getScheme().equals("tel")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                        }
                    } else {
                        if (uri.getHost() != null && uri.getHost().equals("play.google.com")) {
                            String id = uri.getQueryParameter("id");
                            if (id != null) {
                                if (!AppUtils.isQnx()) {
                                    AppUtils.openAppOrMarket(activity, tempUrl, id, 12345);
                                }
                                return;
                            }
                        }
                        // Only the path is tested, lower-cased, so "/clip.MP4?x=1" matches while a
                        // ".mp4" inside the query would not.
                        if (uri.getPath() != null
                            && (uri.getPath().toLowerCase().endsWith(".mp4") || uri.getPath().toLowerCase().endsWith(".3gp"))) {
                            // The video URL goes under "message" in a Bundle stored as the
                            // "bundle" extra, started for a result with request code 12345.
                            activity.setAppActive(true);
                            Intent intent = new Intent(activity, LandingActivity.class);
                            Bundle data = new Bundle();
                            data.putString("message", tempUrl);
                            intent.putExtra("bundle", data);
                            activity.startActivityForResult(intent, 12345);
                        }
                    }
                }
            }
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            // After each banner page load, WebView cookies are flushed and the stored cookie list
            // is refreshed. cookies[i] is paired with AppConstants.COOKIE_URLS[i], so the stored
            // array must not be longer than that list; a null cookie keeps the previously saved
            // value.
            Activity activity = (MainActivity) getActivity();
            if (activity != null && !activity.isFinishing()) {
                CookieSyncManager.getInstance().sync();

                CookieManager cookieManager = CookieManager.getInstance();
                String[] cookies = PreferenceStore.loadCookies(activity);
                for (int i = 0; i < cookies.length; i++) {
                    String cookie = cookieManager.getCookie(AppConstants.COOKIE_URLS[i]);
                    if (cookie != null) {
                        cookies[i] = cookie;
                    }
                }
                PreferenceStore.saveCookies(activity, cookies);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            AppUtils.logMessage("PriceAlertLandingFragment", "mWebViewClient shouldOverrideUrlLoading:" + url);
            MainActivity activity = (MainActivity) getActivity();
            if (activity == null || activity.isFinishing()) {
                return true;
            }
            String tempUrl = url;
            if (tempUrl.startsWith("telprompt:")) {
                tempUrl = tempUrl.replace("telprompt:", "tel:");
            }
            Uri uri = Uri.parse(tempUrl);
            if ((uri.getScheme() != null && uri.getScheme().equals("mailto")) || (uri.getScheme() != null && uri.getScheme().equals("sms"))) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

                try {
                    startActivity(intent);
                    this.linkHandled = true;
                    return true;
                } catch (ActivityNotFoundException ex) {
                    return false;
                }
            } else if (uri.getScheme() != null && uri.getScheme().equals("tel")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException ex) {
                    return false;
                }
            } else if (uri.getHost() != null && uri.getHost().equals("play.google.com")) {
                String id = uri.getQueryParameter("id");
                if (id != null) {
                    // On QNX, the WebView's default handling decides for Play Store links.
                    if (AppUtils.isQnx()) {
                        return super.shouldOverrideUrlLoading(view, tempUrl);
                    }

                    try {
                        AppUtils.openAppOrMarket(activity, tempUrl, id, 12345);
                        this.linkHandled = true;
                        return true;
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                        return false;
                    }
                } else {
                    return false;
                }
            } else if (uri.getPath() != null
                && (uri.getPath().toLowerCase().endsWith(".mp4") || uri.getPath().toLowerCase().endsWith(".3gp"))) {
                activity.setAppActive(true);
                Intent intent = new Intent(activity, LandingActivity.class);
                Bundle data = new Bundle();
                data.putString("message", tempUrl);
                intent.putExtra("bundle", data);
                activity.startActivityForResult(intent, 12345);
                return true;
            } else {
                // bannerTarget holds a non-null string here: it starts empty and the task replaces
                // a missing value with "LANDING". EXTERNAL sends openable URLs to an outside app
                // in a new task. LANDING_CHROME opens them through the activity's custom-tab
                // helper. Other URLs, and any other target, go to the activity's full-screen page
                // 52 in container_landing.
                if (bannerTarget.equals("EXTERNAL")) {
                    if (AppUtils.isOpenableUrl(tempUrl)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tempUrl));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } else {
                        Bundle data = new Bundle();
                        data.putString("message", tempUrl);
                        activity.showFullScreen(52, data, R.id.container_landing);
                    }
                } else if (bannerTarget.equals("LANDING_CHROME")) {
                    if (AppUtils.isOpenableUrl(tempUrl)) {
                        final String destination = tempUrl;
                        // The callback given to openInCustomTab builds the same "message" bundle
                        // and full-screen page as the other branches, then returns null.
                        activity.getViewHelper().openInCustomTab(activity, destination, () -> {
                            Bundle data = new Bundle();
                            data.putString("message", destination);
                            activity.showFullScreen(52, data, R.id.container_landing);
                            return null;
                        });
                    } else {
                        Bundle data = new Bundle();
                        data.putString("message", tempUrl);
                        activity.showFullScreen(52, data, R.id.container_landing);
                    }
                } else {
                    // Only this default branch passes the landscape flag parsed from the ad block.
                    Bundle data = new Bundle();
                    data.putString("message", tempUrl);
                    data.putBoolean("landscape_enabled", landscapeEnabled);
                    activity.showFullScreen(52, data, R.id.container_landing);
                }
            }

            // Every non-special link reaching here has been routed in-app or externally, so the
            // banner never navigates away from the ad.
            return true;
        }
    };

    @Override
    protected void onViewCreated(final View view) {
        // Each WebView is created only when its field is null, so the same instances survive view
        // recreation until onDestroy destroys them.
        if (this.bannerWebView == null) {
            bannerWebView = new WebView(getActivity());
            bannerWebView.getSettings().setJavaScriptEnabled(true);
            bannerWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            bannerWebView.setHorizontalScrollBarEnabled(false);
            bannerWebView.setVerticalScrollBarEnabled(false);
            bannerWebView.getSettings().setSupportZoom(false);
            // Fixed 100% text zoom keeps system font scaling from reflowing the ad.
            bannerWebView.getSettings().setTextZoom(100);
            bannerWebView.setWebViewClient(this.pageClient);
            bannerWebView.setWebChromeClient(new WebChromeClient());
            bannerWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    // Consuming ACTION_MOVE stops the ad from scrolling. Down and up events still
                    // reach the WebView, so taps on links keep working.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return true;
                    }
                    return false;
                }
            });
            // The is_tablet string resource is compared case-insensitively; only tablets get the
            // fixed initial scale.
            if (getString(R.string.is_tablet).equalsIgnoreCase("true")) {
                bannerWebView.setInitialScale(AppConstants.TABLET_INITIAL_SCALE);
            }
        }

        if (this.urlWebView == null) {
            urlWebView = new WebView(getActivity());
            urlWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            urlWebView.getSettings().setJavaScriptEnabled(true);
            urlWebView.getSettings().setTextZoom(100);
            urlWebView.setWebViewClient(((MainActivity) getActivity()).getWebViewClient2());
        }

        // No client is set on this WebView, so it uses the default WebView behavior for
        // navigation.
        if (this.contentWebView == null) {
            contentWebView = new WebView(getActivity());
            contentWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            contentWebView.getSettings().setJavaScriptEnabled(true);
            contentWebView.getSettings().setTextZoom(100);
        }
    }

    @Override
    protected void onRestoreState(final Bundle savedInstanceState) {
        // setting must be assigned here before onBindViews, applyTextColor or the ad task use it.
        setting = ((MainActivity) getActivity()).getSetting();

        Bundle bundle = getArguments();
        if (bundle != null) {
            symbol = bundle.getString("symbol");
            stockName = bundle.getString("name");
            lastPrice = bundle.getString("price");
            condition = bundle.getString("cond");
            alertTime = bundle.getString("time");
            // Emptying the arguments after copying means a later call reads null for every key
            // from this bundle.
            bundle.clear();
        }

    }

    @Override
    protected void onBindViews(final View view) {

        // Only these four buttons get listeners here; the buy/sell cases in onClick depend on
        // listeners set elsewhere.
        checkQuoteButton.setOnClickListener(this);

        // Applies the color saved by the previous ad download; onPostExecute calls this again
        // after the new ad stores its color.
        applyTextColor();

        symbolView.setText(symbol);
        nameView.setText(stockName);
        priceView.setText(lastPrice);
        messageTimeView.setText(alertTime);

        // A condition of "2" shows the greater-than text with an up arrow, "1" shows less-than
        // with a down arrow, and any other value leaves both views as inflated. A colorSign of 1
        // picks the green-up/red-down icons, any other value picks red-up/green-down. Each icon
        // comes from an array indexed by AppUtils.marketType.
        if ("2".equals(condition)) {
            condView.setText(R.string.price_alert_greater_than);
            if (AppUtils.colorSign == 1) {
                arrowView.setImageResource(ThemeResourceSets.priceAlertGreenUpIcons[AppUtils.marketType]);
            } else {
                arrowView.setImageResource(ThemeResourceSets.priceAlertRedUpIcons[AppUtils.marketType]);
            }
        } else if ("1".equals(condition)) {
            condView.setText(R.string.price_alert_less_than);
            if (AppUtils.colorSign == 1) {
                arrowView.setImageResource(ThemeResourceSets.priceAlertRedDownIcons[AppUtils.marketType]);
            } else {
                arrowView.setImageResource(ThemeResourceSets.priceAlertGreenDownIcons[AppUtils.marketType]);
            }
        }

        recordButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Sends the page-view event on every bind.
        loadLandingPage();

        if (view == null) {
            // Removes any banner left in the container from an earlier bind, since adding
            // bannerWebView while it still has a parent throws IllegalStateException.
            adContainer.removeAllViews();
        }
        // A missing access level defaults to -1, so it counts as an ad user. For those users,
        // onPostExecute decides whether the landing layout is visible; everyone else sees it at
        // once with no ad. The empty Boolean array is never read by doInBackground.
        if (setting.getIntExtra("user_access_level", -1) <= 0) {
            downloadTask = new OpenXAdTask();
            AsyncTaskRunner.execute(downloadTask, new Boolean[0]);
        } else {
            landingLayout.setVisibility(View.VISIBLE);
        }

        // The trade button row is hidden on every bind.
        tradeButtonLayout.setVisibility(View.GONE);
    }

    private void applyTextColor() {
        // An empty stored color means white text. Otherwise Color.parseColor decodes it, e.g.
        // "#FF0000" gives red, and an unrecognized string throws IllegalArgumentException.
        if ("".equals(setting.getStringExtra("price_alert_landing_text_color"))) {
            symbolView.setTextColor(Color.WHITE);
            nameView.setTextColor(Color.WHITE);
            condView.setTextColor(Color.WHITE);
            priceView.setTextColor(Color.WHITE);
            messageTimeLabel.setTextColor(Color.WHITE);
            messageTimeView.setTextColor(Color.WHITE);
        } else {
            int color = Color.parseColor(setting.getStringExtra("price_alert_landing_text_color"));
            symbolView.setTextColor(color);
            nameView.setTextColor(color);
            condView.setTextColor(color);
            priceView.setTextColor(color);
            messageTimeLabel.setTextColor(color);
            messageTimeView.setTextColor(color);
        }
    }

    /**
     * Reports a view of the price alert landing page.
     */
    private void loadLandingPage() {
        MainActivity activity = (MainActivity) getActivity();
        // The base URL depends on whether the user has full access and on the language index,
        // which defaults to 0.
        int language = activity.getSetting().getIntExtra("language", 0);
        String eventUrl = activity.getBaseUrl(activity.hasFullAccess(), language) + "pricealert_landing";
        activity.reportEvent(eventUrl);
    }

    @Override
    public void onClick(final View view) {
        // Each navigating button first sends a back key to close this landing page, then opens its
        // target.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            Stock stock = null;
            switch (view.getId()) {
                case R.id.button_check_quote:
                    activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                    // Integer.parseInt turns "00700" into 700 and throws NumberFormatException on
                    // an empty or non-numeric symbol.
                    activity.showPage(Integer.parseInt(symbol));
                    break;
                case R.id.button_record:
                    activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                    // Records (tab 1) and settings (tab 0) both open page 95; the tab choice is
                    // passed through the shared Setting for that page to read.
                    setting.putExtra("price_alert_tab_id", 1);
                    activity.openPage(95);
                    break;
                case R.id.button_setting:
                    activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                    setting.putExtra("price_alert_tab_id", 0);
                    activity.openPage(95);
                    break;
                case R.id.button_close:
                    activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                    break;
                case R.id.button_buy:
                    if (activity.isTradingAvailable()) {
                        // Trading starts only when the activity reports it available. The Stock
                        // carries code, description and last price, with 1 for buy and 2 for sell
                        // as the third argument.
                        stock = new Stock();
                        stock.putExtra("code", symbol);
                        stock.putExtra("desp", stockName);
                        stock.putExtra("last", lastPrice);
                        activity.startTrading(stock, 95, 1, "");
                    }
                    break;
                case R.id.button_sell:
                    if (activity.isTradingAvailable()) {
                        stock = new Stock();
                        stock.putExtra("code", symbol);
                        stock.putExtra("desp", stockName);
                        stock.putExtra("last", lastPrice);
                        activity.startTrading(stock, 95, 2, "");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // cancel(true) interrupts the download, and per AsyncTask, onPostExecute is not run after
        // a cancel. The container is emptied before the WebViews are destroyed, and they are
        // destroyed here because they outlive view recreation.
        super.onDestroy();
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        adContainer.removeAllViews();
        if (bannerWebView != null) {
            bannerWebView.destroy();
        }
        if (urlWebView != null) {
            urlWebView.destroy();
        }
        if (contentWebView != null) {
            contentWebView.destroy();
        }
    }

    /**
     * Fetches the ad response off the main thread and splits it into marker sections and key=value
     * settings. On the main thread it then loads the three WebViews, sizes the banner and decides
     * what is visible. The result is -1 when the activity is gone and 0 otherwise.
     */
    private class OpenXAdTask extends AsyncTask<Boolean, Integer, Integer> {

        @Override
        protected Integer doInBackground(final Boolean... args) {
            AppUtils.logMessage("DownloadOpenXTask", "download open x ad");
            MainActivity activity = (MainActivity) getActivity();
            if (activity == null || activity.isFinishing()) {
                return -1;
            }

            // Clearing first means a failed or empty download leaves no data from an earlier ad.
            adContent = "";
            bannerType = "";
            zoneImpression = "";
            bannerTarget = "";
            adContentBlock = "";
            landscapeEnabled = false;
            textColor = "";
            adHtml = "";

            // Check user gender
            String userParams = "";
            int sex = setting.getIntExtra("user_gender", 0);
            // Gender 1 sends "&SEX=F"; any other value, including the default 0, sends "&SEX=M".
            if (sex == 1) {
                userParams = "&SEX=" + "F";
            } else {
                userParams = "&SEX=" + "M";
            }
            // Seeded from the clock; each request URL gets a fresh random ARAND value.
            Random random = new Random(System.currentTimeMillis());
            String tempUrl = "";
            int language = setting.getIntExtra("language", 0);
            if (activity.getAppVersion() != null && activity.getAppVersion().getBooleanExtra("location_check", false)) {
                // With location_check on, a location of "HK" and language 1, the zone lookup uses
                // index 2 instead. The change is local and does not touch the stored setting.
                if ("HK".equals(activity.getAppVersion().getStringExtra("location")) && language == 1) {
                    language = 2;
                }
            }
            try {
                // The language index picks the zone id; on large screens the URL is rebuilt from
                // the large-zone array. Fetch errors are swallowed, so adContent stays "".
                tempUrl = "https://ads.vendor.example/ad/delivery/ajs_html.php?zoneid="
                    + AppConstants.AdZoneIds.PRICE_ALERT_LANDING_ZONES[language] + userParams + "&ARAND=" + random.nextInt();
                if (MainActivity.isLargeScreen) {
                    tempUrl = "https://ads.vendor.example/ad/delivery/ajs_html.php?zoneid="
                        + AppConstants.AdZoneIds.PRICE_ALERT_LANDING_LARGE_ZONES[language] + userParams + "&ARAND=" + random.nextInt();
                }

                adContent = AppUtils.fetchAdData(activity, tempUrl);
            } catch (Exception ex) {
                // Do nothing
            }

            if (adContent == null) {
                adContent = "";
            }

            // The response is split on newlines and each line is trimmed. Each marker line toggles
            // its section. Marker lines are left out of the client-script and content-block text,
            // but an opening __AD_BLOCK__ line is still checked for "=".
            Tokenizer tokenizer = TokenizerFactory.createAuto(adContent, "\n");
            int nLen = tokenizer.getLength();
            String key = "";
            Map<String, String> adMap = new HashMap<String, String>();
            boolean isClientScript = false;
            boolean isBlock = false;
            boolean isContentBlock = false;
            for (int i = 0; i < nLen; i++) {
                String line = tokenizer.nextToken().trim();

                if (line.contains("__AD_CLIENT_SCRIPT__")) {
                    isClientScript = !isClientScript;
                }
                if (isClientScript && !line.contains("__AD_CLIENT_SCRIPT__")) {
                    adHtml = adHtml + line + "\n";
                }

                if (line.contains("__AD_BLOCK__")) {
                    isBlock = !isBlock;
                }
                if (isBlock) {
                    // Splits at the first "=", so "a=b=c" stores key "a" with value "b=c". A
                    // repeated key keeps its last value.
                    int index = line.indexOf("=");
                    if (index != -1) {
                        key = line.substring(0, index).trim();
                        adMap.put(key, line.substring(index + 1).trim());
                    }
                }

                if (line.contains("__AD_CONTENT_BLOCK__")) {
                    isContentBlock = !isContentBlock;
                }
                if (isContentBlock && !line.contains("__AD_CONTENT_BLOCK__")) {
                    adContentBlock = adContentBlock + line + "\n";
                }
            }

            AppUtils.logMessage("PriceAlertLandingFragment", "mOpenXAdContent:" + adContent);
            AppUtils.logMessage("PriceAlertLandingFragment", "mOpenXAdContentBlock:" + adContentBlock);

            // For example, the lines "__AD_BLOCK__", "bannerTarget=EXTERNAL", "__AD_BLOCK__" give
            // bannerTarget "EXTERNAL"; without that key it becomes "LANDING".
            bannerTarget = adMap.get("bannerTarget");
            AppUtils.logMessage("PriceAlertLandingFragment", "bannerTarget:" + bannerTarget);
            if (bannerTarget == null) {
                bannerTarget = "LANDING";
            }

            bannerType = adMap.get("bannerType");
            AppUtils.logMessage("PriceAlertLandingFragment", "bannerType:" + bannerType);
            try {
                // A value of "1" enables landscape and "0" or any other number disables it. A
                // missing or non-numeric value makes parseInt throw, which enables landscape.
                landscapeEnabled = Integer.parseInt(adMap.get("enableLandscapeLanding")) == 1;
            } catch (Exception ex) {
                landscapeEnabled = true;
            }
            AppUtils.logMessage("PriceAlertLandingFragment", "mOpenXAdBannerLandscape:" + landscapeEnabled);

            zoneImpression = adMap.get("zone_impression");
            AppUtils.logMessage("PriceAlertLandingFragment", "mOpenXAdZoneImpression:" + zoneImpression);

            // A missing color becomes "", which applyTextColor renders as white. The color is
            // saved through PreferenceStore, so the next landing page starts with it as well.
            textColor = adMap.get("preferredTextColor");
            AppUtils.logMessage("PriceAlertLandingFragment", "mOpenXAdTextColor:" + textColor);
            if (textColor == null) {
                textColor = "";
            }
            setting.putExtra("price_alert_landing_text_color", textColor);
            PreferenceStore.saveSetting(activity, setting);

            return 0;
        }

        @Override
        protected void onPostExecute(final Integer params) {
            Activity activity = (MainActivity) getActivity();
            // Nothing is shown when the activity is gone or the background step returned -1.
            if (activity == null || activity.isFinishing() || params == -1) {
                return;
            }

            if (zoneImpression != null) {
                if (AppUtils.isOpenableUrl(zoneImpression)) {
                    urlWebView.loadUrl(zoneImpression);
                }
            }

            // Client-script HTML of 10 characters or fewer is ignored, e.g. a 5-character "<br>\n"
            // loads nothing.
            if (adHtml != null && adHtml.length() > 10) {
                contentWebView.loadDataWithBaseURL(null, adHtml, "text/html", "utf-8", null);
            }

            // The FULL and BOTTOM types render the whole raw response as HTML, using the ad host
            // as base URL for relative links. The *_URL types load the content-block text as a
            // URL. Any other type, or none, leaves the banner unloaded.
            if ("ALERT_LANDING_BOTTOM".equals(bannerType)
                || "ALERT_LANDING_FULL".equals(bannerType)) {
                AppUtils.logMessage("PriceAlertLandingFragment", "loadDataWithBaseURL");
                bannerWebView.loadDataWithBaseURL("https://ads.vendor.example/", adContent, "text/html", "utf-8", null);
            } else if ("ALERT_LANDING_BOTTOM_URL".equals(bannerType)
                || "ALERT_LANDING_FULL_URL".equals(bannerType)) {
                AppUtils.logMessage("PriceAlertLandingFragment", "loadUrl:" + adContentBlock);
                bannerWebView.loadUrl(adContentBlock);
            }

            applyTextColor();

            // The width comes from the large or small ad dimension, depending on screen size.
            int width = getResources().getDimensionPixelOffset(R.dimen.openx_crazy_ad_large_width);
            int height = getResources().getDimensionPixelOffset(R.dimen.openx_crazy_ad_large_height);
            if (!MainActivity.isLargeScreen) {
                width = getResources().getDimensionPixelOffset(R.dimen.openx_crazy_ad_small_width);
                height = getResources().getDimensionPixelOffset(R.dimen.openx_crazy_ad_small_height);
            }
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            // The height is the screen height minus the bottom offset, e.g. 1920 − 200 = 1720 px;
            // bottom types halve it to 860 px.
            height = dm.heightPixels - getResources().getDimensionPixelOffset(R.dimen.price_alert_landing_bottom_banner_offset);
            if ("ALERT_LANDING_BOTTOM_URL".equals(bannerType)
                || "ALERT_LANDING_BOTTOM".equals(bannerType)) {
                height = height / 2;
                // Bottom types sit at the bottom center of the container; the other types are
                // centered horizontally.
                adContainer.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            } else {
                adContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            bannerWebView.setBackgroundColor(getResources().getColor(R.color.white));
            bannerWebView.setLayoutParams(new LinearLayout.LayoutParams(width, height));

            // The banner is added only when the raw response is longer than 50 characters and the
            // access level is still at or below zero. Bottom types keep the landing layout visible
            // on a transparent background. Full types make it invisible, and INVISIBLE keeps its
            // space in the layout. Without a banner, the landing layout is simply shown.
            if (adContent.length() > 50
                && setting.getIntExtra("user_access_level", -1) <= 0) {

                adContainer.addView(bannerWebView);

                if ("ALERT_LANDING_BOTTOM_URL".equals(bannerType)
                    || "ALERT_LANDING_BOTTOM".equals(bannerType)) {
                    landingLayout.setBackgroundResource(R.drawable.price_alert_landing_bg_transparent);
                    landingLayout.setVisibility(View.VISIBLE);
                } else {
                    landingLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                landingLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
