/*
 * Binds stocks to editable list rows showing a name and a code, each with a delete button. The
 * button's tag carries the row position for the click listener passed in. Rows are inflated here
 * rather than by the base adapter, and the listener is attached only when a row is first inflated.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.Util;

import java.util.List;

public class EditStockAdapter extends ArrayAdapter<Stock> {

    private LayoutInflater mInflater;

    private View.OnClickListener mOnClickListener;

    public EditStockAdapter(Context context, List<Stock> mainMenuList, View.OnClickListener listener) {
        // Resource 0 is given because getView inflates list_item_edit_stock itself and never calls
        // the base getView.
        super(context, 0, mainMenuList);
        mInflater = LayoutInflater.from(context);
        mOnClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_edit_stock, parent, false);
            // Attaching the listener once is enough, since a recycled row already has it.
            convertView.findViewById(R.id.button_delete).setOnClickListener(mOnClickListener);
        }

        Stock stock = getItem(position);
        TextView textViewName = (TextView) convertView.findViewById(R.id.text_view_name);
        textViewName.setText(stock.getStringExtra("desp"));

        TextView textViewSymbol = (TextView) convertView.findViewById(R.id.text_view_symbol);
        textViewSymbol.setText(Util.format(stock.getIntExtra("code", 0), 5, false));

        Button button = (Button) convertView.findViewById(R.id.button_delete);
        // The position is rewritten on every bind, so after recycling the tag names the row now
        // shown, not the one the view was created for.
        button.setTag(R.string.tag_key_edit_position, position);
        return convertView;
    }
}
