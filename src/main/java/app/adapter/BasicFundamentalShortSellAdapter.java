/*
 * Renders each Stock in a list as one short-selling row showing a last-update date, short_sell
 * value, total_turn and short_sell_pct. The ArrayAdapter base inflates or recycles the row layout,
 * and getView then sets every field's text and pixel size. Text size is one shared dimension plus
 * an offset recomputed on every call from the global layout style and a tablet flag, so a style
 * change shows up on the next bind.
 */
package app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;

import app.common.LogonConfig;

import java.util.Date;
import java.util.List;

public class BasicFundamentalShortSellAdapter extends ArrayAdapter<Stock> {

    /**
     * Pixel delta added to every text size; reset and recomputed at the start of each getView
     * call, so it only ever holds the value for the most recent bind.
     */
    protected float textSizeOffset = 0f;

    public BasicFundamentalShortSellAdapter(Context context, List<Stock> items) {
        super(context, R.layout.list_item_basic_fundamental_short_sell , R.id.text_view_date , items);
    }

    @Override
    public View getView(int position , View convertView , ViewGroup parent) {

        // The base class inflates the layout or reuses convertView and writes the item's toString
        // into text_view_date, which is overwritten a few lines below.
        View view = super.getView(position, convertView, parent);

        // text size offset by layout style
        textSizeOffset = 0f;
        // Any style other than 1, 3 or 4 keeps an offset of 0.
        switch (AppUtils.layoutStyle) {
            case 1:
                textSizeOffset = -5f;
                break;
            case 3:
                textSizeOffset = 5f;
                break;
            case 4:
                textSizeOffset = 7f;
                break;
        }

        // larger offset on tablets
        if (getContext().getString(R.string.is_tablet).equals("true")) {
            // Scales the style offset, e.g. style 3 gives 5 * 1.65625 = 8.28125 px; an offset of 0
            // stays 0.
            textSizeOffset *= 1.65625f;
        }

        Stock stock = getItem(position);

        TextView textViewDate = (TextView) view.findViewById(R.id.text_view_date);
        // A Stock with no last_update falls back to 0L, so the date shown is epoch millisecond 0
        // as rendered by dateSlashFormat.
        textViewDate.setText(LogonConfig.dateSlashFormat.format(new Date(stock.getLongExtra("last_update", 0L))));
        // getDimensionPixelSize returns pixels, so the size is set with COMPLEX_UNIT_PX and the
        // offset is added in pixel units.
        textViewDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(R.dimen.basic_fundamental_list_item_short_sell_value_text_size) + textSizeOffset);

        TextView textViewShortSellValue = view.findViewById(R.id.text_view_short_sell_value);
        textViewShortSellValue.setText(AppUtils.formatLargeNumber(stock.getFloatExtra("short_sell", 0), false, 2, getContext()));
        textViewShortSellValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(R.dimen.basic_fundamental_list_item_short_sell_value_text_size) + textSizeOffset);

        TextView textViewTotalTurn = view.findViewById(R.id.text_view_total_turn);
        textViewTotalTurn.setText(AppUtils.formatLargeNumber(stock.getFloatExtra("total_turn", 0), false, 2, getContext()));
        textViewTotalTurn.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(R.dimen.basic_fundamental_list_item_short_sell_value_text_size) + textSizeOffset);

        TextView textViewShortSellPct = view.findViewById(R.id.text_view_short_sell_pct);
        // A missing short_sell_pct shows as 0 formatted the same way, followed by a literal
        // percent sign.
        textViewShortSellPct.setText(AppUtils.formatDecimal(stock.getFloatExtra("short_sell_pct", 0), 3) + "%");
        textViewShortSellPct.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(R.dimen.basic_fundamental_list_item_short_sell_value_text_size) + textSizeOffset);

        return view;
    }
}
