/*
 * Fills news article rows with the headline in the description view, the content in the title view
 * and a formatted time. The base ArrayAdapter inflates or reuses list_item_financial_article and
 * writes the item's string form into the description view first, which is then overwritten.
 */
package app.adapter;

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

public class NewsAdapter extends ArrayAdapter<News> {

    /**
     * Initializes a new instance of the NewsAdapter class.
     */
    public NewsAdapter(final Context context, final List<News> news) {
        super(context, R.layout.list_item_financial_article, R.id.text_view_desp, news);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        News item = getItem(position);

        TextView textView = (TextView) v.findViewById(R.id.text_view_desp);
        textView.setText(item.getStringExtra("headline"));

        textView = (TextView) v.findViewById(R.id.text_view_title);
        textView.setText(item.getStringExtra("content"));

        textView = (TextView) v.findViewById(R.id.text_view_time);
        long dateTime = item.getLongExtra("date_time", 0L);
        // A date_time of 0 is the default when no long is stored. The fallback reads the same key
        // as a string, so a time kept as text is shown as it is.
        if (dateTime != 0) {
            textView.setText(LogonConfig.dateFormat.format(new Date(dateTime)));
        } else {
            textView.setText(item.getStringExtra("date_time"));
        }

        return v;
    }
}
