/*
 * Turns each MenuItem into a news menu row showing a title string resource and an icon resource,
 * both read from the item's "menu_name" and "menu_image" extras. Rows are recycled through
 * convertView, and the title colour is chosen per theme, with the news alert entry getting its own
 * colour.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.dzh.R;
import com.valletro.mwinner.Res;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.model.MenuItem;

import java.util.List;

public class NewsAdapter extends ArrayAdapter<MenuItem> {

    public NewsAdapter(Context context, List<MenuItem> menuItemList) {
        // Passing 0 as the resource gives ArrayAdapter no default row layout, so getView inflates
        // the row itself.
        super(context, 0, menuItemList);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_news, parent, false);
        }
        MenuItem item = getItem(position);
        
        TextView textView = (TextView) convertView.findViewById(R.id.text_view_title);
        // The extra holds a string resource id, so setText(int) looks up the text rather than
        // showing the number.
        textView.setText(item.getIntExtra("menu_name", 0));
        
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view_icon);
        imageView.setImageResource(item.getIntExtra("menu_image", 0));
        
        // Both branches set the colour because a recycled row may still carry the colour from its
        // previous item.
        if (item.getIntExtra("menu_name", 0) == R.string.news_news_alert) {
            textView.setTextColor(getContext().getResources().getColor(Res.NEWS_BREAKING_NEWS_COLOR[Util.THEME]));
        } else {
            textView.setTextColor(getContext().getResources().getColor(Res.COLOR_BLUE_NON_DATA[Util.THEME]));
        }
        
        return convertView;
    }

}
