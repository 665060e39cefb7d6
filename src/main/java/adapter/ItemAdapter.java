package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import java.util.List;

import app.aadc.DimenIds;
import app.chart.settings.SeriesValue;

/**
 * The cells of a selection grid: each item shows its name, or its icon (start) and its highlighted icon (end)
 * when it is the selected one; the selected item's text is bold.
 */
public class ItemAdapter extends BaseAdapter {
    private final Context context;
    private final List<SeriesValue> items;
    private int columnCount = 1;
    private int selectedIndex = -1;

    public ItemAdapter(Context context, List<SeriesValue> items) {
        this.context = context;
        this.items = items;
    }

    public void setColumnCount(int count) {
        columnCount = Math.max(1, count);
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        // every cell as tall as the popup's rows, its name on one line, shrunk to fit the cell
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(DimenIds.popup_item_height)));
        view.setMaxLines(1);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view, 8, 14, 1, TypedValue.COMPLEX_UNIT_SP);
        SeriesValue item = items.get(position);
        boolean selected = position == selectedIndex;
        view.setText(item.name != null ? item.name : "");
        view.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        int icon = selected && item.end != 0 ? item.end : item.start;
        view.setCompoundDrawablesWithIntrinsicBounds(null, icon != 0 ? ContextCompat.getDrawable(context, icon) : null, null, null);
        view.setSelected(selected);
        return view;
    }
}
