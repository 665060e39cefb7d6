/*
 * Shows related warrant/CBBC codes six per row, where each list item is an int array that must
 * hold at least six entries, one per label. A zero entry marks an empty slot. Each filled label
 * shows its code, carries the code as an Integer tag and uses the shared click listener, so the
 * listener can read which code was tapped.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;

import java.util.List;

public class RelatedWarrantAdapter extends ArrayAdapter<int[]> {

    /**
     * One listener for every filled code label in every row; the listener identifies the code from
     * the tapped view's tag.
     */
    private OnClickListener clickListener;

    public RelatedWarrantAdapter(Context context, List<int[]> list, OnClickListener listener) {
        super(context, R.layout.list_item_related_warrants_cbbcs, R.id.text_view_symbol_1, list);
        clickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter inflates or reuses the row and first writes the array's toString() into
        // text_view_symbol_1, which the slot-1 code below replaces.
        View result = super.getView(position, convertView, parent);

        int[] item = getItem(position);
        TextView symbolView = (TextView) result.findViewById(R.id.text_view_symbol_1);
        // A zero slot clears its text, tag and listener, so a recycled row neither keeps an old
        // code nor stays clickable. For example, {12345, 0, 0, 0, 0, 0} shows one formatted code
        // and five blank, inert labels.
        if (item[0] != 0) {
            symbolView.setText(AppUtils.formatFixed(item[0], 5, false));
            symbolView.setTag(item[0]);
            symbolView.setOnClickListener(clickListener);
        } else {
            symbolView.setText("");
            symbolView.setTag(null);
            symbolView.setOnClickListener(null);
        }
        // Slots 2 to 6 repeat the slot-1 rule for array indexes 1 to 5.
        symbolView = (TextView) result.findViewById(R.id.text_view_symbol_2);
        if (item[1] != 0) {
            symbolView.setText(AppUtils.formatFixed(item[1], 5, false));
            symbolView.setTag(item[1]);
            symbolView.setOnClickListener(clickListener);
        } else {
            symbolView.setText("");
            symbolView.setTag(null);
            symbolView.setOnClickListener(null);
        }
        symbolView = (TextView) result.findViewById(R.id.text_view_symbol_3);
        if (item[2] != 0) {
            symbolView.setText(AppUtils.formatFixed(item[2], 5, false));
            symbolView.setTag(item[2]);
            symbolView.setOnClickListener(clickListener);
        } else {
            symbolView.setText("");
            symbolView.setTag(null);
            symbolView.setOnClickListener(null);
        }
        symbolView = (TextView) result.findViewById(R.id.text_view_symbol_4);
        if (item[3] != 0) {
            symbolView.setText(AppUtils.formatFixed(item[3], 5, false));
            symbolView.setTag(item[3]);
            symbolView.setOnClickListener(clickListener);
        } else {
            symbolView.setText("");
            symbolView.setTag(null);
            symbolView.setOnClickListener(null);
        }
        symbolView = (TextView) result.findViewById(R.id.text_view_symbol_5);
        if (item[4] != 0) {
            symbolView.setText(AppUtils.formatFixed(item[4], 5, false));
            symbolView.setTag(item[4]);
            symbolView.setOnClickListener(clickListener);
        } else {
            symbolView.setText("");
            symbolView.setTag(null);
            symbolView.setOnClickListener(null);
        }
        symbolView = (TextView) result.findViewById(R.id.text_view_symbol_6);
        if (item[5] != 0) {
            symbolView.setText(AppUtils.formatFixed(item[5], 5, false));
            symbolView.setTag(item[5]);
            symbolView.setOnClickListener(clickListener);
        } else {
            symbolView.setText("");
            symbolView.setTag(null);
            symbolView.setOnClickListener(null);
        }

        // Every one of the six labels is set on each call, whether filled or cleared.
        return result;
    }

}
