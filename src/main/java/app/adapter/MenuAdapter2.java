/*
 * Shows menu entries as rows of the news list layout. Each row takes a title string resource and
 * an icon drawable resource from the item's int extras. The title color comes from a theme palette
 * indexed by the global market type, and the news alert entry uses a different palette from the
 * others.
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
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.model.MenuItem;

import java.util.List;

public class MenuAdapter2 extends ArrayAdapter<MenuItem> {

    public MenuAdapter2(Context context, List<MenuItem> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.list_item_news,
                    parent, false);
        }

        // Get the data item for this position
        MenuItem item = getItem(position);

        TextView textView = (TextView) v.findViewById(R.id.text_view_title);
        // menu_name holds a string resource id, which setText(int) resolves. The default of 0 is
        // not a valid id, so each item must carry one.
        textView.setText(item.getIntExtra("menu_name", 0));

        ImageView imageView = (ImageView) v.findViewById(R.id.image_view_icon);
        imageView.setImageResource(item.getIntExtra("menu_image", 0));

        if (item.getIntExtra("menu_name", 0) == R.string.news_news_alert) {
            // Both palette arrays are indexed by AppUtils.marketType, so that value must be within
            // their bounds.
            textView.setTextColor(getContext().getResources().getColor(ThemeResourceSets.orangePalette[AppUtils.marketType]));
        } else {
            textView.setTextColor(getContext().getResources().getColor(ThemeResourceSets.blueLightBluePink[AppUtils.marketType]));
        }
        return v;
    }
}
