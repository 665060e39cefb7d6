/*
 * Renders each FutureIndex as an editable list row that shows its "desp" and "contract_month"
 * extras. Text sizes are adjusted by the global AppUtils.layoutStyle and grown further on tablets.
 * Rows are inflated once and then recycled. The delete button gets the constructor's listener only
 * when its row is inflated, and its tag is refreshed with the row position on every bind so that
 * listener can tell which item was hit.
 */
package app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valletro.android.dm.model.FutureIndex;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;

import java.util.List;

public class FutureIndexAdapter2 extends ArrayAdapter<FutureIndex> {

    protected float textSizeOffset = 0;

    private LayoutInflater inflater;
    private OnClickListener deleteListener;

    public FutureIndexAdapter2(Context context, List<FutureIndex> objects,
                               OnClickListener listener) {
        // The resource id 0 is never used, because getView inflates the row layout itself instead
        // of calling the superclass.
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
        deleteListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = null;
        if (convertView == null) {
            v = inflater.inflate(R.layout.list_item_edit_future, parent,
                    false);

            // Recycled rows keep this listener, so it cannot carry the position itself and must
            // read the position tag that is set on every bind.
            v.findViewById(R.id.button_delete).setOnClickListener(deleteListener);

        } else {
            v = convertView;
        }

        // The switch below leaves the field untouched for style 2 and unknown styles, and the
        // tablet step multiplies it. Without this reset, an earlier value would carry over and be
        // scaled again on each bind.
        textSizeOffset = 0;  //Reset to 0
        // Style 1 gives -5 px, style 3 gives +5 px, style 4 gives +7 px, and anything else gives
        // 0.
        switch (AppUtils.layoutStyle) {
            case 2:
                break;
            case 1:
                textSizeOffset = -5.0f;
                break;
            case 3:
                textSizeOffset = 5.0f;
                break;
            case 4:
                textSizeOffset = 7.0f;
                break;
            default:
                break;
        }
        // Worked example: style 3 on a tablet gives 5 * 53 / 32 ≈ 8.28 px.
        if (this.getContext().getString(R.string.is_tablet).equals("true")) {
            textSizeOffset = textSizeOffset * 53f / 32f;
        }

        FutureIndex fi = getItem(position);

        TextView textViewName = ((TextView) v.findViewById(R.id.text_view_name));
        textViewName.setText(fi.getStringExtra("desp"));
        // The offset is in pixels and is added to the dimension's pixel size, so COMPLEX_UNIT_PX
        // prevents any second density scaling.
        textViewName.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.getResources().getDimensionPixelSize(R.dimen.edit_item_stock_name_text_size) + textSizeOffset);

        TextView textViewCode = ((TextView) v.findViewById(R.id.text_view_contract_mth));
        textViewCode.setText(fi.getStringExtra("contract_month"));
        textViewCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.getResources().getDimensionPixelSize(R.dimen.edit_item_stock_code_text_size) + textSizeOffset);

        ((Button)v.findViewById(R.id.button_delete)).setTag(R.string.tag_key_edit_position, position);

        return v;
    }
}
