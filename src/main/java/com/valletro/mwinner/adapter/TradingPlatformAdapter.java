/*
 * Lists TradingPlatform items by name, reusing the list_item_news row layout, and picks the icon
 * and the title color by Util.THEME.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.android.dm.model.TradingPlatform;
import com.valletro.dzh.R;
import com.valletro.mwinner.Util;

import java.util.List;

/**
 * <h1>TradingPlatformAdapter</h1>
 * <p/>
 * <p/>
 * TradingPlatformAdapter
 * </p>
 */
public class TradingPlatformAdapter extends ArrayAdapter<TradingPlatform> {

    /**
     * Instantiates a new trading platform adapter.
     *
     * @param context the context
     * @param objects the objects
     */
    public TradingPlatformAdapter(Context context, List<TradingPlatform> objects) {
        super(context, 0, objects);
    }

    /*
     * (non Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled view is given; parent is passed with attachToRoot
            // false, so the row gets its layout params without being added to the parent.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_news, parent, false);
        }

        TradingPlatform item = getItem(position);
        TextView tv = (TextView) convertView.findViewById(R.id.text_view_title);
        // A missing name extra leaves the title set to whatever getStringExtra returns for an
        // absent key.
        tv.setText(item.getStringExtra("name"));

        // THEME 0 uses the ic_trading icon and dark_blue text, and any other value uses the dark
        // variants. Both are set on every call, so recycled rows match the current theme.
        if (Util.THEME == 0) {
            ((ImageView) convertView.findViewById(R.id.image_view_icon)).setImageResource(R.drawable.ic_trading);
            tv.setTextColor(convertView.getResources().getColor(R.color.dark_blue));
        } else {
            ((ImageView) convertView.findViewById(R.id.image_view_icon)).setImageResource(R.drawable.ic_trading_dark);
            tv.setTextColor(convertView.getResources().getColor(R.color.blue_non_data_dark));
        }

        return convertView;
    }
}
