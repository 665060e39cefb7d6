/*
 * Shows each Stock as an editable row with its name, its symbol and a delete button. getView
 * inflates a row only when no recycled view is given, and the shared delete listener is attached
 * at that point. On every call it works out a text size offset from the global layout style and
 * the tablet flag, then adds it to the base sizes of both text views. The delete button's tag is
 * set to the row's Stock so that the one shared listener can tell which item was pressed.
 */
package app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;

import java.util.List;

public class EditStockAdapter extends ArrayAdapter<Stock> {

    /**
     * Pixel amount added to the name and symbol dimension sizes. It is reset and recomputed on
     * every getView call, so it only holds the value for the row bound most recently.
     */
    protected float textSizeOffset = 0;
    private LayoutInflater inflater;
    private View.OnClickListener deleteClickListener;

    /**
     * Initializes a new instance of the EditStockAdapter class.
     *
     * @param context the context
     * @param stocks  the stoc list
     */
    public EditStockAdapter(Context context, List<Stock> stocks, View.OnClickListener deleteClickListener) {
        super(context, 0, stocks);
        this.inflater = LayoutInflater.from(context);
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.list_item_edit_stock, parent, false);
            // The listener is attached only at inflation, because a recycled view already has it.
            View button = v.findViewById(R.id.button_delete);
            button.setOnClickListener(deleteClickListener);
        }

        // Text size adjustment depends on the current layout style
        this.textSizeOffset = 0;
        // Styles 1, 3 and 4 shift the text size and any other style leaves it at 0. For example,
        // style 3 on a tablet gives 5 × 1.65625 = 8.28125 px.
        switch (AppUtils.layoutStyle) {
            case 1:
                textSizeOffset = -5;
                break;
            case 3:
                textSizeOffset = 5;
                break;
            case 4:
                textSizeOffset = 7;
                break;
            default:
                break;
        }

        // The tablet flag is a string resource compared with "true", so any other value counts as
        // a phone.
        if (v.getContext().getString(R.string.is_tablet).equals("true")) {
            textSizeOffset *= 1.65625f;
        }




        Stock item = getItem(position);

        TextView textView = (TextView) v.findViewById(R.id.text_view_name);
        textView.setText(item.getStringExtra("desp"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.getResources().
                getDimensionPixelSize(R.dimen.edit_item_stock_name_text_size) + textSizeOffset);



        textView = (TextView) v.findViewById(R.id.text_view_symbol);
        if (item.isStockCodeType()) {
            textView.setText(item.getStringExtra("code"));
        } else {
            // Stocks without a code-type symbol store a numeric code. It is negated for SZ
            // exchanges, and that sign only affects the digit count (6 or 5) picked through
            // isInvalidVolume, because the absolute value is what gets formatted.
            int intSymbol = item.getIntExtra("code", 0);
            String strExchange = item.getStringExtra("exchange");
            if (strExchange != null && strExchange.contains("SZ")) {
                intSymbol *= -1;
            }
            textView.setText(AppUtils.formatFixed(Math.abs(intSymbol),
                    AppUtils.isInvalidVolume(intSymbol) ? 6 : 5, false ));
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.getResources().
                getDimensionPixelSize(R.dimen.edit_item_stock_code_text_size) + textSizeOffset);


        ((Button) v.findViewById(R.id.button_delete)).setTag(item);
        return v;
    }
}
