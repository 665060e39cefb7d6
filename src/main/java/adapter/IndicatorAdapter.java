/*
 * Maps each ChartViewState in the list to one of three row kinds for a ListView. A visible,
 * selected entry becomes a check box bound to its expanded flag, any other visible entry becomes a
 * bold header, and every other entry becomes a plain text row. Only plain rows that are enabled
 * can be clicked. The check box writes the new flag onto the item before it tells the listener.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import app.chart.settings.ChartViewState;

/**
 * The rows of the indicator list: section headers (visible), the main chart header (also selected) with a
 * check box for its expanded flag, and one row per overlay or indicator showing its label.
 */
public class IndicatorAdapter extends BaseAdapter {

    /**
     * Called after the main chart check box has already stored the new expanded value on the item.
     */
    public interface IndicatorSelectListener {
        void onIndicatorSelected(ChartViewState item);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MAIN = 1;
    private static final int TYPE_ITEM = 2;

    private final Context context;
    private final IndicatorSelectListener listener;
    /**
     * The adapter holds the caller's list by reference, so changes to it show only after the
     * adapter is notified.
     */
    private final List<ChartViewState> items;

    public IndicatorAdapter(Context context, IndicatorSelectListener listener, List<ChartViewState> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * The visible flag separates headers from rows, and selected then marks the main header; the
     * three results stay below getViewTypeCount's 3, as ListView requires.
     */
    @Override
    public int getItemViewType(int position) {
        ChartViewState item = items.get(position);
        if (item.visible) {
            return item.selected ? TYPE_MAIN : TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        ChartViewState item = items.get(position);
        // Headers and the main row are never clickable, and a plain row is clickable only while it
        // is enabled.
        return !item.visible && item.enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChartViewState item = items.get(position);
        switch (getItemViewType(position)) {
            case TYPE_MAIN: {
                CheckBox box = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(context);
                // The listener is cleared before setChecked so that rebinding a recycled box does
                // not fire the listener of the item it showed before.
                box.setOnCheckedChangeListener(null);
                box.setText(item.tag);
                box.setChecked(item.expanded);
                box.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    item.expanded = isChecked;
                    if (listener != null) {
                        listener.onIndicatorSelected(item);
                    }
                });
                return box;
            }
            case TYPE_HEADER: {
                // ListView recycles views per view type. This keeps the main row's CheckBox, which
                // is itself a TextView, out of header and plain-row slots.
                TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                header.setText(item.tag);
                header.setTypeface(null, Typeface.BOLD);
                return header;
            }
            default: {
                TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                row.setText(item.label != null ? item.label : item.tag);
                row.setEnabled(item.enabled);
                return row;
            }
        }
    }
}
