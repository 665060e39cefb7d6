/*
 * Builds the request URL for the app's version and configuration endpoint and turns its
 * pipe-delimited reply into an AppVersion extras bundle wrapped in a Response. buildUrls returns
 * one URL, choosing one of two hosts at random, carrying a random ARAND value, the app version
 * taken from the request and the OS release. parseResponse reads the reply strictly by position:
 * the first six fields are read unconditionally and every later field only while tokens remain.
 * After parsing it asks QuoteApiService to load a login promotion background for the parsed
 * version. validateParams accepts every request.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valletro.android.dm.model.AppVersion;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.util.DefaultContextContinuation;
import com.valletro.util.TokenReader;
import com.valletro.util.Tokenizer;
import com.valletro.util.TokenizerFactory;

import app.common.RequestHandler;

import di.ServiceLocator;

import kotlin.Unit;

import com.google.common.base.Splitter;

import v4.QuoteApiService;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Random;

public class AppVersionTask
        extends DataDownloadTask {
    public AppVersionTask(Context context, Request request, int retryCount, RequestHandler callback, RequestHandler listener) {
        super(context, request, retryCount, callback, listener);
    }

    @Override
    protected boolean validateParams(Request request) {
        // No parameter is checked here; a missing app_version only shows up later, when buildUrls
        // tries to encode it.
        return true;
    }

    @Override
    protected String[] buildUrls(Request request) {
        StringBuilder url = new StringBuilder();

        // Pick one of the two version servers at random
        if (new Random().nextInt(2) == 0) {
            url.append("http://wdata.market.example/apps/getversion.ashx?platform=android");
        } else {
            url.append("http://adata.market.example/apps/getversion.ashx?platform=android");
        }
        // A second Random, seeded with the current milliseconds, supplies ARAND, so the value
        // usually differs from one call to the next.
        url.append("&ARAND=" + new Random(System.currentTimeMillis()).nextInt());
        // Encoding runs inside the try so that a failure, such as URLEncoder rejecting a null
        // app_version, drops only the parameters not yet appended; the URL built so far is still
        // returned.
        try {
            url.append("&app=" + URLEncoder.encode(request.getStringExtra("app_version"), "UTF-8"));
            url.append("&aos=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
        } catch (Exception e) {
        }
        return new String[]{url.toString()};
    }

    @Override
    protected Response parseResponse(Request request, String... responses) {

        // Only the first response is read. Fields are separated by | and each nextToken or nextInt
        // call consumes the next one, so reordering any read shifts every key after it.
        String body = responses[0];

        Response response = new Response();
        // Status 0 is set before any parsing; there is no catch in this method, so whatever
        // TokenReader throws on a malformed field leaves the method instead of changing the
        // status.
        response.putExtra("status", 0);
        TokenReader fields = TokenizerFactory.createAuto(body, "|");
        Intent appVersion = new AppVersion();
        // These first six reads have no hasNext check; every later field is guarded, so a shorter
        // reply simply leaves the later extras unset.
        appVersion.putExtra("version_number", fields.nextToken());
        appVersion.putExtra("ad_control", fields.nextInt());
        appVersion.putExtra("hk_market_last_trading_date", fields.nextToken());
        appVersion.putExtra("china_market_last_trading_date", fields.nextToken());
        // Only the exact uppercase token T means trading time; anything else, including t, stores
        // false.
        if ("T".equals(fields.nextToken())) {
            appVersion.putExtra("is_hk_market_trading_time", true);
        } else {
            appVersion.putExtra("is_hk_market_trading_time", false);
        }
        appVersion.putExtra("banner_update_interval", fields.nextInt());
        if (fields.hasNext()) {
            appVersion.putExtra("one_time_control", fields.nextInt());
        }
        if (fields.hasNext()) {
            // This field is itself colon-separated integers, e.g. 1:3:2 becomes {1, 3, 2}. The
            // array is sized by getLength, and the loop also stops if the reader runs out first.
            Tokenizer adPatternReader = TokenizerFactory.createAuto(fields.nextToken(), ":");
            int[] adPatterns = new int[adPatternReader.getLength()];
            for (int i = 0; (i < adPatterns.length) && (adPatternReader.hasNext()); i++) {
                adPatterns[i] = adPatternReader.nextInt();
            }
            appVersion.putExtra("ad_patterns", adPatterns);
        }
        if (fields.hasNext()) {
            appVersion.putExtra("issuer", fields.nextToken());
        }
        if (fields.hasNext()) {
            appVersion.putExtra("issuer_hk_quote_stock_etf", fields.nextInt());
        }
        if (fields.hasNext()) {
            appVersion.putExtra("issuer_hk_quote_warrant_cbbc", fields.nextInt());
        }
        if (fields.hasNext()) {
            // Sessions are separated by ; and each holds start,end, e.g. 09:30,12:00;13:00,16:00
            // gives starts {09:30, 13:00} and ends {12:00, 16:00}; the two arrays share an index.
            Tokenizer sessionReader = TokenizerFactory.createAuto(fields.nextToken(), ";");
            String[] tradingStarts = new String[sessionReader.getLength()];
            String[] tradingEnds = new String[sessionReader.getLength()];
            for (int j = 0; sessionReader.hasNext(); j++) {
                TokenReader sessionTimes = TokenizerFactory.createAuto(sessionReader.nextToken(), ",");
                tradingStarts[j] = sessionTimes.nextToken();
                tradingEnds[j] = sessionTimes.nextToken();
            }
            appVersion.putExtra("trading_start", tradingStarts);
            appVersion.putExtra("trading_end", tradingEnds);
        }
        if (fields.hasNext()) {
            // Flags written with !equals("0") treat any token other than 0 as true, while the
            // later flags written with equals("1") need exactly 1 to be true.
            appVersion.putExtra("show_sh_hk", !fields.nextToken().equals("0"));
        }
        if (fields.hasNext()) {
            String noticeBoxMsgId = fields.nextToken();
            // A notice id of 0 is stored as null rather than as the string 0, so readers get no id
            // for it.
            appVersion.putExtra("latest_notice_box_msg_id", "0".equals(noticeBoxMsgId) ? null : noticeBoxMsgId);
        }
        if (fields.hasNext()) {
            appVersion.putExtra("issuer_basic_quote_stock_etf", fields.nextInt());
        }
        if (fields.hasNext()) {
            appVersion.putExtra("issuer_basic_quote_warrant_cbbc", fields.nextInt());
        }
        if (fields.hasNext()) {
            appVersion.putExtra("location", fields.nextToken());
        }
        if (fields.hasNext()) {
            appVersion.putExtra("location_check", !fields.nextToken().equals("0"));
        }
        if (fields.hasNext()) {
            appVersion.putExtra("is_facebook_like_on", !fields.nextToken().equals("0"));
        }
        if (fields.hasNext()) {
            appVersion.putExtra("is_price_alert_subscription_page_shown", !fields.nextToken().equals("0"));
        }
        if (fields.hasNext()) {
            appVersion.putExtra("https_control", fields.nextInt());
        }
        if (fields.hasNext()) {
            appVersion.putExtra("crazy_ad_location_check", !fields.nextToken().equals("0"));
        }
        if (fields.hasNext()) {
            appVersion.putExtra("enable_news_video", !fields.nextToken().equals("0"));
        }
        if (fields.hasNext()) {
            appVersion.putExtra("ubdg_using_https", !fields.nextToken().equals("0"));
        }
        if (fields.hasNext()) {
            appVersion.putExtra("news_headline_banner_update_interval", fields.nextInt());
        }
        if (fields.hasNext()) {
            // The reply gives seconds and the extra holds milliseconds, e.g. 30 becomes 30000.
            appVersion.putExtra("logging_stock_view_interval", fields.nextInt() * 1000);
        }
        if (fields.hasNext()) {
            String tfStatus = fields.nextToken();
            // The mapping is case-insensitive: N gives 0, S gives -1 and any other token gives 1.
            if (tfStatus.equalsIgnoreCase("N")) {
                appVersion.putExtra("tf_status", 0);
            } else if (tfStatus.equalsIgnoreCase("S")) {
                appVersion.putExtra("tf_status", -1);
            } else {
                appVersion.putExtra("tf_status", 1);
            }
        }
        if (fields.hasNext()) {
            appVersion.putExtra("tf_config_version", fields.nextFloat());
        }
        if (fields.hasNext()) {
            appVersion.putExtra("same_banner_update_interval", fields.nextInt());
        }
        if (fields.hasNext()) {
            appVersion.putExtra("force_upgrade_last_date", fields.nextToken());
        }
        if (fields.hasNext()) {
            appVersion.putExtra("enable_dynamic_chart", fields.nextToken().equals("1"));
        }
        if (fields.hasNext()) {
            appVersion.putExtra("tnc_version", fields.nextInt());
        }
        if (fields.hasNext()) {
            appVersion.putExtra("us_market_last_trading_date", fields.nextToken());
        }
        if (fields.hasNext()) {
            appVersion.putExtra("us_market_next_trading_date", fields.nextToken());
        }
        if (fields.hasNext()) {
            String usMarketSettings = fields.nextToken();
            // This field holds seven comma-separated values: three intervals parsed with
            // parseIntSafe, then two pairs that are rejoined with a comma. Fewer than seven values
            // makes the iterator's next throw NoSuchElementException.
            Iterator<String> values = Splitter.on(",").split(usMarketSettings).iterator();
            appVersion.putExtra("us_market_auto_update_interval", AppUtils.parseIntSafe(values.next()));
            appVersion.putExtra("us_market_auto_update_sort_interval", AppUtils.parseIntSafe(values.next()));
            appVersion.putExtra("us_market_auto_update_chart_interval", AppUtils.parseIntSafe(values.next()));
            appVersion.putExtra("us_market_trading_time", values.next() + "," + values.next());
            appVersion.putExtra("us_market_trading_time_with_pre_post", values.next() + "," + values.next());
        }
        if (fields.hasNext()) {
            // The latest and previous versions share one comma-separated field, latest first.
            TokenReader versionReader = TokenizerFactory.createAuto(fields.nextToken(), ",");
            appVersion.putExtra("latest_version", versionReader.nextToken());
            appVersion.putExtra("prev_version", versionReader.nextToken());
        }
        if (fields.hasNext()) {
            String indexIntervals = fields.nextToken();
            // Three comma-separated intervals, in the order HK, CN, US.
            Iterator<String> values = Splitter.on(",").split(indexIntervals).iterator();
            appVersion.putExtra("hk_index_auto_update_interval", AppUtils.parseIntSafe(values.next()));
            appVersion.putExtra("cn_index_auto_update_interval", AppUtils.parseIntSafe(values.next()));
            appVersion.putExtra("us_index_auto_update_interval", AppUtils.parseIntSafe(values.next()));
        }
        if (fields.hasNext()) {
            // One hasNext check guards two reads: when this position is present, the banner size
            // is expected right after the refresh count.
            appVersion.putExtra("quote_page_banner_refresh_count", fields.nextInt());
            appVersion.putExtra("banner_size", fields.nextToken());
        }
        if (fields.hasNext()) {
            appVersion.putExtra("cold_start_timeout", fields.nextFloat());
        }
        if (fields.hasNext()) {
            // Four reads share one guard. The display time arrives in seconds and may be
            // fractional, e.g. 1.5 becomes 1500 ms after truncation by longValue; the other three
            // are whole minutes, e.g. 2 becomes 120000 ms.
            appVersion.putExtra("splash_screen_display_time", Float.valueOf(1000.0F * fields.nextFloat()).longValue());
            appVersion.putExtra("splash_screen_show_time", 60000L * fields.nextLong());
            appVersion.putExtra("app_open_ads_expiration_time", 60000L * fields.nextLong());
            appVersion.putExtra("app_open_ads_threshold_for_preload", 60000L * fields.nextLong());
        }
        if (fields.hasNext()) {
            appVersion.putExtra("us_daylight_saving_time_start_date", fields.nextToken());
        }
        if (fields.hasNext()) {
            appVersion.putExtra("us_daylight_saving_time_end_date", fields.nextToken());
        }
        if (fields.hasNext()) {
            appVersion.putExtra("enable_news_content_issuer_ad", fields.nextToken().equals("1"));
        }
        if (fields.hasNext()) {
            appVersion.putExtra("enable_main_menu_ad", fields.nextToken().equals("1"));
        }
        if (fields.hasNext()) {
            // The version read here is what the background load below requests; without this field
            // it asks for version 0.
            appVersion.putExtra("login_promotion_bg_version", fields.nextInt());
        }

        // The result of this call is not used
        ServiceLocator.get(QuoteApiService.class).loadLoginPromotionBackground(
                appVersion.getIntExtra("login_promotion_bg_version", 0), new DefaultContextContinuation<Unit>() {
                    @Override
                    public void resumeWith(Object result) {
                    }
                });
        response.putExtra("body", appVersion);
        return response;
    }
}
