/*
 * Binds news items to list rows showing headline, content and time. The base ArrayAdapter inflates
 * or reuses list_item_financial_article, and getView then overwrites its fields from the item's
 * extras.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.common.LogonConfig;
import com.valletro.android.dm.model.News;
import com.valletro.dzh.R;

import java.util.Date;
import java.util.List;

public class FinancialArticleAdapter extends ArrayAdapter<News> {

    public FinancialArticleAdapter(Context context, List<News> objects) {
        super(context, R.layout.list_item_financial_article, R.id.text_view_desp, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base getView fills text_view_desp with the item's toString, which is overwritten
        // with the headline right after.
        View view = super.getView(position, convertView, parent);

        News news = getItem(position);

        TextView textViewDesp = (TextView) view.findViewById(R.id.text_view_desp);
        textViewDesp.setText(news.getStringExtra("headline"));
        TextView textViewTitle = (TextView) view.findViewById(R.id.text_view_title);
        textViewTitle.setText(news.getStringExtra("content"));
        TextView textViewTime = (TextView) view.findViewById(R.id.text_view_time);
        long tempLong = news.getLongExtra("date_time", 0);
        // A zero long means no timestamp was read under date_time. In that case the string extra
        // stored under the same key is shown as it is.
        if (tempLong != 0) {
            textViewTime.setText(LogonConfig.dateFormat.format(new Date(tempLong)));
        } else {
            textViewTime.setText(news.getStringExtra("date_time"));
        }
        return view;
    }
}
