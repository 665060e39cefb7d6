/*
 * Lists portfolios by name, with a delete button on each row that shows only in delete mode. In
 * that mode the button's tag is set to a Bundle holding the portfolio's name and id, so the one
 * shared click listener can tell which portfolio was tapped.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valletro.android.dm.model.PortfolioAnywhere;
import com.valletro.dzh.R;

import java.util.List;

public class PortfolioAnywhereNameAdapter extends ArrayAdapter<PortfolioAnywhere> {
    private boolean mIsShowDelete;
    private View.OnClickListener mOnClickListener;
    
    public PortfolioAnywhereNameAdapter(Context context, List<PortfolioAnywhere> paList, View.OnClickListener onClickListener) {
        // getView sets text_view_name from the "name" extra, replacing the toString text
        // ArrayAdapter puts there.
        super(context, R.layout.list_item_portfolio_anywhere, R.id.text_view_name, paList);
        mOnClickListener = onClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        PortfolioAnywhere pa = getItem(position);
        String paName = pa.getStringExtra("name");
        int paId = pa.getIntExtra("id", 0);
        Bundle bundle = new Bundle();
        bundle.putString("name", paName);
        bundle.putInt("id", paId);

        TextView tv = (TextView) view.findViewById(R.id.text_view_name);
        tv.setText(paName);
        
        Button buttonDelete = (Button) view.findViewById(R.id.button_delete);
        if (mIsShowDelete) {
            buttonDelete.setVisibility(View.VISIBLE);
            // The tag is reset on every bind, so a recycled row never keeps an earlier portfolio's
            // bundle.
            buttonDelete.setTag(bundle);
            buttonDelete.setOnClickListener(mOnClickListener);
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no space in the row.
            buttonDelete.setVisibility(View.GONE);
        }

        return view;
    }

    public boolean isShowDelete() {
        return mIsShowDelete;
    }

    /**
     * Stores the flag only; visible rows change after notifyDataSetChanged.
     */
    public void setIsShowDelete(boolean isShowDelete) {
        this.mIsShowDelete = isShowDelete;
    }

}
