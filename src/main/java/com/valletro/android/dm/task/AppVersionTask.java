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
    public AppVersionTask(Context paramContext, Request paramRequest, int paramInt, RequestHandler paramTaskCallback1, RequestHandler paramTaskCallback2) {
        super(paramContext, paramRequest, paramInt, paramTaskCallback1, paramTaskCallback2);
    }

    @Override
    protected boolean validateParams(Request intent) {
        return true;
    }

    @Override
    protected String[] buildUrls(Request paramIntent) {
        StringBuilder localStringBuilder = new StringBuilder();

        // Pick one of the two version servers at random
        if (new Random().nextInt(2) == 0) {
            localStringBuilder.append("http://wdata.market.example/apps/getversion.ashx?platform=android");
        } else {
            localStringBuilder.append("http://adata.market.example/apps/getversion.ashx?platform=android");
        }
        localStringBuilder.append("&ARAND=" + new Random(System.currentTimeMillis()).nextInt());
        try {
            localStringBuilder.append("&app=" + URLEncoder.encode(paramIntent.getStringExtra("app_version"), "UTF-8"));
            localStringBuilder.append("&aos=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
        } catch (Exception localException) {
        }
        return new String[]{localStringBuilder.toString()};
    }

    @Override
    protected Response parseResponse(Request paramIntent, String... stockQuoteTask) {

        String paramString = stockQuoteTask[0];

        Response localIntent = new Response();
        localIntent.putExtra("status", 0);
        TokenReader localTokenReader = TokenizerFactory.createAuto(paramString, "|");
        Intent localIntent1 = new AppVersion();
        localIntent1.putExtra("version_number", localTokenReader.nextToken());
        localIntent1.putExtra("ad_control", localTokenReader.nextInt());
        localIntent1.putExtra("hk_market_last_trading_date", localTokenReader.nextToken());
        localIntent1.putExtra("china_market_last_trading_date", localTokenReader.nextToken());
        if ("T".equals(localTokenReader.nextToken())) {
            localIntent1.putExtra("is_hk_market_trading_time", true);
        } else {
            localIntent1.putExtra("is_hk_market_trading_time", false);
        }
        localIntent1.putExtra("banner_update_interval", localTokenReader.nextInt());
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("one_time_control", localTokenReader.nextInt());
        }
        if (localTokenReader.hasNext()) {
            Tokenizer localTokenReader2 = TokenizerFactory.createAuto(localTokenReader.nextToken(), ":");
            int[] arrayOfInt = new int[localTokenReader2.getLength()];
            for (int i = 0; (i < arrayOfInt.length) && (localTokenReader2.hasNext()); i++) {
                arrayOfInt[i] = localTokenReader2.nextInt();
            }
            localIntent1.putExtra("ad_patterns", arrayOfInt);
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("issuer", localTokenReader.nextToken());
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("issuer_hk_quote_stock_etf", localTokenReader.nextInt());
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("issuer_hk_quote_warrant_cbbc", localTokenReader.nextInt());
        }
        if (localTokenReader.hasNext()) {
            Tokenizer localTokenReader3 = TokenizerFactory.createAuto(localTokenReader.nextToken(), ";");
            String[] arrayOfString1 = new String[localTokenReader3.getLength()];
            String[] arrayOfString2 = new String[localTokenReader3.getLength()];
            for (int j = 0; localTokenReader3.hasNext(); j++) {
                TokenReader localTokenReader4 = TokenizerFactory.createAuto(localTokenReader3.nextToken(), ",");
                arrayOfString1[j] = localTokenReader4.nextToken();
                arrayOfString2[j] = localTokenReader4.nextToken();
            }
            localIntent1.putExtra("trading_start", arrayOfString1);
            localIntent1.putExtra("trading_end", arrayOfString2);
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("show_sh_hk", !localTokenReader.nextToken().equals("0"));
        }
        if (localTokenReader.hasNext()) {
            String str1 = localTokenReader.nextToken();
            localIntent1.putExtra("latest_notice_box_msg_id", "0".equals(str1) ? null : str1);
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("issuer_basic_quote_stock_etf", localTokenReader.nextInt());
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("issuer_basic_quote_warrant_cbbc", localTokenReader.nextInt());
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("location", localTokenReader.nextToken());
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("location_check", !localTokenReader.nextToken().equals("0"));
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("is_facebook_like_on", !localTokenReader.nextToken().equals("0"));
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("is_price_alert_subscription_page_shown", !localTokenReader.nextToken().equals("0"));
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("https_control", localTokenReader.nextInt());
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("crazy_ad_location_check", !localTokenReader.nextToken().equals("0"));
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("enable_news_video", !localTokenReader.nextToken().equals("0"));
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("ubdg_using_https", !localTokenReader.nextToken().equals("0"));
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("news_headline_banner_update_interval", localTokenReader.nextInt());
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("logging_stock_view_interval", localTokenReader.nextInt() * 1000);
        }
        if (localTokenReader.hasNext()) {
            String str2 = localTokenReader.nextToken();
            if (str2.equalsIgnoreCase("N")) {
                localIntent1.putExtra("tf_status", 0);
            } else if (str2.equalsIgnoreCase("S")) {
                localIntent1.putExtra("tf_status", -1);
            } else {
                localIntent1.putExtra("tf_status", 1);
            }
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("tf_config_version", localTokenReader.nextFloat());
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("same_banner_update_interval", localTokenReader.nextInt());
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("force_upgrade_last_date", localTokenReader.nextToken());
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("enable_dynamic_chart", localTokenReader.nextToken().equals("1"));
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("tnc_version", localTokenReader.nextInt());
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("us_market_last_trading_date", localTokenReader.nextToken());
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("us_market_next_trading_date", localTokenReader.nextToken());
        }
        if (localTokenReader.hasNext()) {
            String str3 = localTokenReader.nextToken();
            Iterator localIterator = Splitter.on(",").split(str3).iterator();
            localIntent1.putExtra("us_market_auto_update_interval", AppUtils.parseIntSafe((String) localIterator.next()));
            localIntent1.putExtra("us_market_auto_update_sort_interval", AppUtils.parseIntSafe((String) localIterator.next()));
            localIntent1.putExtra("us_market_auto_update_chart_interval", AppUtils.parseIntSafe((String) localIterator.next()));
            localIntent1.putExtra("us_market_trading_time", (String) localIterator.next() + "," + (String) localIterator.next());
            localIntent1.putExtra("us_market_trading_time_with_pre_post", (String) localIterator.next() + "," + (String) localIterator.next());
        }
        if (localTokenReader.hasNext()) {
            TokenReader localTokenReader5 = TokenizerFactory.createAuto(localTokenReader.nextToken(), ",");
            localIntent1.putExtra("latest_version", localTokenReader5.nextToken());
            localIntent1.putExtra("prev_version", localTokenReader5.nextToken());
        }
        if (localTokenReader.hasNext()) {
            String str4 = localTokenReader.nextToken();
            Iterator localIterator = Splitter.on(",").split(str4).iterator();
            localIntent1.putExtra("hk_index_auto_update_interval", AppUtils.parseIntSafe((String) localIterator.next()));
            localIntent1.putExtra("cn_index_auto_update_interval", AppUtils.parseIntSafe((String) localIterator.next()));
            localIntent1.putExtra("us_index_auto_update_interval", AppUtils.parseIntSafe((String) localIterator.next()));
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("quote_page_banner_refresh_count", localTokenReader.nextInt());
            localIntent1.putExtra("banner_size", localTokenReader.nextToken());
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("cold_start_timeout", localTokenReader.nextFloat());
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("splash_screen_display_time", Float.valueOf(1000.0F * localTokenReader.nextFloat()).longValue());
            localIntent1.putExtra("splash_screen_show_time", 60000L * localTokenReader.nextLong());
            localIntent1.putExtra("app_open_ads_expiration_time", 60000L * localTokenReader.nextLong());
            localIntent1.putExtra("app_open_ads_threshold_for_preload", 60000L * localTokenReader.nextLong());
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("us_daylight_saving_time_start_date", localTokenReader.nextToken());
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("us_daylight_saving_time_end_date", localTokenReader.nextToken());
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("enable_news_content_issuer_ad", localTokenReader.nextToken().equals("1"));
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("enable_main_menu_ad", localTokenReader.nextToken().equals("1"));
        }
        if (localTokenReader.hasNext()) {
            localIntent1.putExtra("login_promotion_bg_version", localTokenReader.nextInt());
        }

        // The result of this call is not used
        ((QuoteApiService) ServiceLocator.get(QuoteApiService.class)).loadLoginPromotionBackground(
                localIntent1.getIntExtra("login_promotion_bg_version", 0), new DefaultContextContinuation<Unit>() {
                    @Override
                    public void resumeWith(Object result) {
                    }
                });
        localIntent.putExtra("body", localIntent1);
        return localIntent;
    }
}
