/*
 * Fills a news headline list where each row shows either a headline with its time and read marker,
 * or an HTML ad for entries flagged "authorial_ad". The constructor builds one shared WebView for
 * the ad, but only when a WebViewClient is supplied, and keeps it hidden. getView loads the ad
 * HTML into it on first use and attaches that same WebView to whichever row's banner layout needs
 * it. Read state comes from the Setting's "read_news" list, keyed by source id joined with news
 * id.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletro.android.dm.C;
import com.valletro.android.dm.model.News;
import com.valletro.dzh.R;
import com.valletro.mwinner.Res;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.model.Setting;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsHeadlineAdapter extends ArrayAdapter<News> {
    private String mAuthorialAdContent;
    private Setting mSetting;
    
    private WebView mWebViewOpenX;

    public NewsHeadlineAdapter(Context context, List<News> newsList, Setting setting, WebViewClient webViewClient, String authorialAdContent) {
        super(context, 0, newsList);
        
        mSetting = setting;
        mAuthorialAdContent = authorialAdContent;
        
        // The field is still null here because the constructor is running, so the WebView is built
        // exactly when a client is given.
        if (mWebViewOpenX == null && webViewClient != null) {
            mWebViewOpenX = new WebView(context);
            // setLayerType is only called from API 11 on, where the method first exists.
            if (Build.VERSION.SDK_INT >= 11) {
                mWebViewOpenX.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelOffset(R.dimen.openx_standard_authorial_ad_height));
            mWebViewOpenX.setLayoutParams(params);
            mWebViewOpenX.setBackgroundColor(context.getResources().getColor(Res.COLOR_WHITE[Util.THEME]));
            mWebViewOpenX.getSettings().setJavaScriptEnabled(true);
            mWebViewOpenX.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            mWebViewOpenX.setHorizontalScrollBarEnabled(false);
            mWebViewOpenX.setVerticalScrollBarEnabled(false);
            // INVISIBLE doubles as the marker that the ad HTML has not been loaded yet; getView
            // checks it before loading.
            mWebViewOpenX.setVisibility(View.INVISIBLE);
            mWebViewOpenX.setWebViewClient(webViewClient);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_news_headline, parent, false);
        }
        
        LinearLayout layoutBanner = (LinearLayout) convertView.findViewById(R.id.layout_banner);
        // Clearing the banner first drops the shared WebView if this recycled row held it, so
        // headline rows show no ad, and a view can only have one parent.
        layoutBanner.removeAllViews();
        News news = getItem(position);
        
        // Both the flag and non-null ad content are required; a flagged entry with no ad content
        // is drawn as a headline.
        if (news.getBooleanExtra("authorial_ad", false) && mAuthorialAdContent != null) {
            Util.e("news adapter", "positon:" + position);
            // Loads the HTML only on the first ad row; later binds reuse the already loaded
            // WebView.
            if (mWebViewOpenX.getVisibility() == View.INVISIBLE) {
                mWebViewOpenX.setVisibility(View.VISIBLE);
                mWebViewOpenX.loadDataWithBaseURL(null, mAuthorialAdContent, "text/html", "utf-8", null);
            }
            layoutBanner.addView(mWebViewOpenX);
        } else {
            String newsId = news.getStringExtra("news_id");
            String sourceId = news.getStringExtra("source_id");
            // Ids are joined with no separator, e.g. source "A1" and news "23" give "A123", which
            // is matched against the stored read list.
            ArrayList<String> newsList = mSetting.getStringArrayListExtra("read_news");

            TextView textViewTitle = (TextView) convertView.findViewById(R.id.text_view_title);
            textViewTitle.setText(news.getStringExtra("headline"));

            TextView textViewTime = (TextView) convertView.findViewById(R.id.text_view_time);
            // "date_time" is taken as epoch milliseconds for the Date.
            textViewTime.setText(C.DATE_FORMAT_FULL.format(new Date(news.getLongExtra("date_time", 0))));
            
            ImageView imageViewUnread = (ImageView) convertView.findViewById(R.id.image_view_news_unread);
            // Picks the themed read or unread marker depending on whether the joined id is in the
            // read list.
            if (newsList.contains(sourceId + newsId)) {
                imageViewUnread.setImageResource(Res.NEWS_READ[Util.THEME]);
            } else {
                imageViewUnread.setImageResource(Res.NEWS_UNREAD[Util.THEME]);
            }
        }
        
        return convertView;
    }

}
