/*
 * Renders each Stock as a short-selling row with its code, a news counter, description, short_sell
 * value, total_turn and short_sell_pct. The public constructor uses list_item_short_sell, while
 * the protected one lets a subclass supply another layout, which must still contain every view id
 * that getView looks up. Each bind recomputes a text size offset from AppUtils.layoutStyle and the
 * tablet flag and adds it to the dimension resources.
 */
package app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;

import java.util.List;

public class ShortSellAdapter extends ArrayAdapter<Stock> {

    private LayoutInflater inflater;
    /**
     * Layout inflated for new rows; fixed at construction.
     */
    private int layoutRes;
    protected float textSizeOffset = 0f;

    public ShortSellAdapter(Context context, List<Stock> entries) {
        this(context, entries, R.layout.list_item_short_sell);
    }

    protected ShortSellAdapter(Context context, List<Stock> entries, int layoutRes) {
        // Resource id 0 is passed because getView inflates layoutRes itself and never calls the
        // base getView.
        super(context, 0, entries);
        inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is reused as is; every view in it is reset below, so nothing from
        // the previous stock remains.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(layoutRes, parent, false);
        }

        // text size offset by layout style
        textSizeOffset = 0f;
        // Offsets are -5 for style 1, +5 for 3 and +7 for 4, and 0 otherwise; on tablets they are
        // multiplied by 1.65625, e.g. style 4 becomes 11.59375 px.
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
            textSizeOffset *= 1.65625f;
        }

        Stock stock = getItem(position);
        TextView textViewCode = view.findViewById(R.id.text_view_code);
        textViewCode.setText(AppUtils.formatFixed(stock.getIntExtra("code", 0), 5, false));
        // The code uses the secondary text size; the description and the value fields use the
        // primary size.
        textViewCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(R.dimen.stock_item_secondary_text_size) + textSizeOffset);

        TextView textViewNewsIndicator = view.findViewById(R.id.text_view_news_indicator);
        // has_news is a count: a nonzero value shows the number, e.g. 3 shows "3", while zero or a
        // missing extra uses GONE so the indicator takes no space.
        if (stock.getIntExtra("has_news", 0) != 0) {
            textViewNewsIndicator.setVisibility(View.VISIBLE);
            textViewNewsIndicator.setText("" + stock.getIntExtra("has_news", 0));
        } else {
            textViewNewsIndicator.setVisibility(View.GONE);
        }
        // The news indicator has its own base dimension, unlike the other fields.
        textViewNewsIndicator.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(R.dimen.news_indicator_header_text_size) + textSizeOffset);

        TextView textViewDesp = view.findViewById(R.id.text_view_desp);
        textViewDesp.setText(stock.getStringExtra("desp"));
        textViewDesp.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(R.dimen.stock_item_primary_text_size) + textSizeOffset );

        TextView textViewShortSellValue = view.findViewById(R.id.text_view_short_sell_value);
        // The short-sell value passes 3 as formatLargeNumber's third argument, where total_turn
        // passes 2.
        textViewShortSellValue.setText(AppUtils.formatLargeNumber(stock.getFloatExtra("short_sell", 0), false, 3, getContext()));
        textViewShortSellValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(R.dimen.stock_item_primary_text_size) + textSizeOffset);

        TextView textViewTotalTurn = view.findViewById(R.id.text_view_total_turn);
        textViewTotalTurn.setText(AppUtils.formatLargeNumber(stock.getFloatExtra("total_turn", 0), false, 2, getContext()));
        textViewTotalTurn.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(R.dimen.stock_item_primary_text_size) + textSizeOffset);

        TextView textViewShortSellPct = view.findViewById(R.id.text_view_short_sell_pct);
        // A missing short_sell_pct shows as 0 formatted with formatDecimal(…, 3), followed by a
        // literal percent sign.
        textViewShortSellPct.setText(AppUtils.formatDecimal(stock.getFloatExtra("short_sell_pct", 0), 3) + "%");
        textViewShortSellPct.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimensionPixelSize(R.dimen.stock_item_primary_text_size) + textSizeOffset);

        return view;
    }
}
