package com.valletro.mwinner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.dm.model.MyPortfolioRecord;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>StockSearchAdapter</h1>
 * <p/>
 * <p/>
 * StockSearchAdapter
 * </p>
 */
public class StockSearchAdapter extends ArrayAdapter<Stock> {

    /** The inflater. */
    private final LayoutInflater inflater;

    /** The b show add button. */
    private boolean bShowAddButton = false;

    private boolean bIsAddable = true;

    /** The m on click listener. */
    private final View.OnClickListener mOnClickListener;

    private final MyPortfolioRecord mPortfolioRecord;

    /**
     * Instantiates a new stock search adapter.
     *
     * @param context the context
     */
    public StockSearchAdapter(Context context) {
        // Resource 0 because getView inflates its own layout.
        super(context, 0);
        inflater = LayoutInflater.from(context);
        mOnClickListener = null;
        mPortfolioRecord = null;
    }

    /**
     * Instantiates a new stock search adapter.
     *
     * @param context         the context
     * @param stocks          the stocks
     * @param listener        the listener
     * @param portfolioRecord the portfolio record
     */
    public StockSearchAdapter(Context context, List<Stock> stocks, View.OnClickListener listener, MyPortfolioRecord portfolioRecord) {
        super(context, 0, stocks);
        inflater = LayoutInflater.from(context);
        mOnClickListener = listener;
        mPortfolioRecord = portfolioRecord;

        // The portfolio size is read only here, and at 50 entries every add button is disabled.
        // Later growth is not reflected unless setAddable is called.
        if (mPortfolioRecord != null) {
            ArrayList<Integer> list = portfolioRecord.getIntegerArrayListExtra("my_portfolio_list");
            int size = list.size();
            bIsAddable = size < 50;
        } else {
            bIsAddable = true;
        }
    }

    /**
     * Instantiates a new stock search adapter.
     *
     * @param context the context
     * @param stocks  the stocks
     */
    public StockSearchAdapter(Context context, List<Stock> stocks) {
        this(context, stocks, null, null);
    }

    /*
     * (non Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_stock_search, parent, false);
            // The listener is attached only at inflation, and recycled rows keep it.
            if (mOnClickListener != null) {
                convertView.findViewById(R.id.button_add).setOnClickListener(mOnClickListener);
            }
        }

        Stock stock = getItem(position);

        TextView tvCode = (TextView) convertView.findViewById(R.id.text_view_stock_code);
        tvCode.setText(Util.format(stock.getIntExtra("code", 0), 5, false));
        TextView tvName = (TextView) convertView.findViewById(R.id.text_view_stock_name);
        tvName.setText(stock.getStringExtra("desp"));

        View addButton = convertView.findViewById(R.id.button_add);
        // The row position is stored under the button's own id, so the shared listener can tell
        // which row was tapped.
        addButton.setTag(R.id.button_add, position);
        addButton.setVisibility(bShowAddButton ? View.VISIBLE : View.GONE);

        // Without a portfolio record, the enabled state is never changed.
        if (mPortfolioRecord != null) {
            boolean isAdd = bIsAddable;
            // Reads the list on every bind. A stock already held cannot be added again, even below
            // the limit.
            if (mPortfolioRecord.getIntegerArrayListExtra("my_portfolio_list").contains(stock.getIntExtra("code", 0))) {
                isAdd = false;
            }
            addButton.setEnabled(isAdd);
        }

        return convertView;
    }

    /**
     * Sets the show add button.
     *
     * @param bShowAddButton the new show add button
     */
    public void setShowAddButton(boolean bShowAddButton) {
        this.bShowAddButton = bShowAddButton;
    }

    public void setAddable(boolean isAddable) {
        bIsAddable = isAddable;
    }
}
