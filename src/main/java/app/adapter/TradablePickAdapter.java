/*
 * Binds each list row to an array of TradableStock, filling up to four tappable slots with a
 * stock's description and code. ArrayAdapter inflates or recycles the row. getView then shows each
 * non-null slot, tags it with the stock code and attaches the shared click listener, and hides
 * each null slot.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.android.dm.model.TradableStock;
import com.valletro.dzh.R;

import java.util.List;

public class TradablePickAdapter extends ArrayAdapter<TradableStock[]> {

    private View.OnClickListener clickListener;

    public TradablePickAdapter(Context context, List<TradableStock[]> objects, View.OnClickListener clickListener) {
        // The text view id lets ArrayAdapter write the item's toString() into the first slot's top
        // label. getView overwrites that label when slot 0 holds a stock and hides the slot
        // otherwise.
        super(context, R.layout.list_item_tradable_ah, R.id.text_view_live_pick_top_1, objects);
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // Each array needs at least three elements, since indexes 0 to 2 are read unconditionally.
        TradableStock[] tradables = getItem(position);

        // A null slot is made INVISIBLE rather than GONE, so it keeps its space and the other
        // slots do not shift.
        if (tradables[0] != null) {
            RelativeLayout root = (RelativeLayout) view.findViewById(R.id.relative_layout_live_pick_1);
            // The code in the tag lets the one shared listener tell which stock was tapped,
            // through the clicked view's getTag().
            root.setTag(tradables[0].getStringExtra("code"));
            // Set back to VISIBLE because a recycled row may have had this slot hidden.
            root.setVisibility(View.VISIBLE);
            root.setOnClickListener(clickListener);
            ((TextView) view.findViewById(R.id.text_view_live_pick_top_1))
                    .setText(tradables[0].getStringExtra("desp"));
            ((TextView) view.findViewById(R.id.text_view_live_pick_bottom_1))
                    .setText(tradables[0].getStringExtra("code"));
        } else {
            ((RelativeLayout) view.findViewById(R.id.relative_layout_live_pick_1))
                    .setVisibility(View.INVISIBLE);
        }

        if (tradables[1] != null) {
            RelativeLayout root = (RelativeLayout) view.findViewById(R.id.relative_layout_live_pick_2);
            root.setTag(tradables[1].getStringExtra("code"));
            root.setVisibility(View.VISIBLE);
            root.setOnClickListener(clickListener);
            ((TextView) view.findViewById(R.id.text_view_live_pick_top_2))
                    .setText(tradables[1].getStringExtra("desp"));
            ((TextView) view.findViewById(R.id.text_view_live_pick_bottom_2))
                    .setText(tradables[1].getStringExtra("code"));
        } else {
            ((RelativeLayout) view.findViewById(R.id.relative_layout_live_pick_2))
                    .setVisibility(View.INVISIBLE);
        }

        if (tradables[2] != null) {
            RelativeLayout root = (RelativeLayout) view.findViewById(R.id.relative_layout_live_pick_3);
            root.setTag(tradables[2].getStringExtra("code"));
            root.setVisibility(View.VISIBLE);
            root.setOnClickListener(clickListener);
            ((TextView) view.findViewById(R.id.text_view_live_pick_top_3))
                    .setText(tradables[2].getStringExtra("desp"));
            ((TextView) view.findViewById(R.id.text_view_live_pick_bottom_3))
                    .setText(tradables[2].getStringExtra("code"));
        } else {
            ((RelativeLayout) view.findViewById(R.id.relative_layout_live_pick_3))
                    .setVisibility(View.INVISIBLE);
        }

        // The fourth slot is touched only when the array has exactly four elements; with three,
        // its views are left unchanged.
        if (tradables.length == 4) {
            if (tradables[3] != null) {
                RelativeLayout root = (RelativeLayout) view.findViewById(R.id.relative_layout_live_pick_4);
                root.setTag(tradables[3].getStringExtra("code"));
                root.setVisibility(View.VISIBLE);
                root.setOnClickListener(clickListener);
                ((TextView) view.findViewById(R.id.text_view_live_pick_top_4)).setText(tradables[3].getStringExtra("desp"));
                ((TextView) view.findViewById(R.id.text_view_live_pick_bottom_4)).setText(tradables[3].getStringExtra("code"));
            } else {
                ((RelativeLayout) view.findViewById(R.id.relative_layout_live_pick_4)).setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }

}
