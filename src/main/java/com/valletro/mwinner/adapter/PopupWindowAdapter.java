/*
 * Lists plain strings in a popup, drawing the row at the position in mSelection with the selected
 * background and every other row with the normal themed background.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.dzh.R;
import com.valletro.mwinner.Res;
import com.valletro.mwinner.Util;

import java.util.List;

public class PopupWindowAdapter extends ArrayAdapter<String> {
    /**
     * Starts at 0, so the first row is highlighted until setSelection is called.
     */
    private int mSelection;

    public PopupWindowAdapter(Context context, List<String> list) {
        super(context, 0, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_popup_window, parent, false);
        }

        String itemName = getItem(position);
        
        TextView tv = (TextView) convertView.findViewById(R.id.text_view_name);
        tv.setText(itemName);
        
        // Both branches set the background, because a recycled row may still have the selected
        // look.
        if (position == mSelection) {
            convertView.findViewById(R.id.linear_layout_popup_window).setBackgroundResource(Res.POPUP_LIST_ITEM_SELECTED_BG[Util.THEME]);
        } else {
            convertView.findViewById(R.id.linear_layout_popup_window).setBackgroundResource(Res.POPUP_LIST_ITEM_BG[Util.THEME]);
        }
        return convertView;
    }
    
    /**
     * Only stores the index; visible rows are redrawn with the new highlight after
     * notifyDataSetChanged.
     */
    public void setSelection(int selectedItem) {
        mSelection = selectedItem;
    }
}
