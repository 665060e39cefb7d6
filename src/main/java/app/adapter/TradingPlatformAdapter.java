/*
 * Lists trading platforms by name, reusing the news list-item layout, with an icon and text color
 * picked by AppUtils.marketType.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.theme.ThemeResourceSets;
import com.valletro.android.dm.model.TradingPlatform;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;

import java.util.List;

public class TradingPlatformAdapter extends ArrayAdapter<TradingPlatform> {

    public TradingPlatformAdapter(Context context, List<TradingPlatform> platformList) {
        // Resource id 0 is passed because getView inflates its own layout and never calls
        // super.getView.
        super(context, 0, platformList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when given, inflating only when no recycled row is available.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_news, parent, false);
        }

        TradingPlatform platform = getItem(position);

        TextView text = (TextView) convertView.findViewById(R.id.text_view_title);
        text.setText(platform.getStringExtra("name"));

        ImageView icon = (ImageView) convertView.findViewById(R.id.image_view_icon);
        icon.setImageResource(ThemeResourceSets.tradingIcons[AppUtils.marketType]);

        text.setTextColor(convertView.getResources().getColor(
                ThemeResourceSets.blackLightBluePink[AppUtils.marketType]));

        // Only market type 2 replaces the row background; other types keep the background the view
        // already has.
        if (AppUtils.marketType == 2) {
            convertView.findViewById(R.id.layout_bg).setBackgroundResource(R.drawable.bmp_future_disclaimer_bg_female);
        }

        return convertView;
    }

}
