/*
 * Lists popular stocks as single clickable names in a RecyclerView. The caller supplies the
 * SymbolInfo list through setStocks and picks which name field is shown through setSortMode. Each
 * bind attaches a fresh click listener that reports the row's symbol, not its position, to the
 * OnStockClickListener. That listener must be set before any row is tapped.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valletro.dzh.R;

import exchange.ExchangeSymbols.SymbolInfo;

import java.util.ArrayList;

public class PopularStockAdapter extends RecyclerView.Adapter<PopularStockAdapter.PopularStockViewHolder> {
    private final LayoutInflater inflater;
    private static final String tag = StockSearchAdapter.class.getSimpleName();
    private OnStockClickListener listener;
    private ArrayList<SymbolInfo> stocks;
    private int sortMode;
    private Context context;

    public interface OnStockClickListener {
        void onStockClick(String callCode);
    }

    public PopularStockAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setSortMode(int mode) {
        sortMode = mode;
    }

    public void setListener(OnStockClickListener l) {
        listener = l;
    }

    @Override
    public void onBindViewHolder(PopularStockViewHolder holder, int position) {
        // Mode 0 shows getNameEn, 1 getNameSc and 2 getNameTc; any other value leaves whatever
        // text the recycled view already had.
        switch (sortMode) {
            case 0:
                holder.nameView.setText(stocks.get(position).getNameEn());
                break;
            case 1:
                holder.nameView.setText(stocks.get(position).getNameSc());
                break;
            case 2:
                holder.nameView.setText(stocks.get(position).getNameTc());
                break;
        }
        // The symbol is captured when the row is bound, so a later tap reports this stock even if
        // the holder's position has moved since.
        String callCode = stocks.get(position).getSymbol();
        holder.nameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                listener.onStockClick(callCode);
            }
        });
    }

    @Override
    public PopularStockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PopularStockViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock_popular, parent, false));
    }

    /**
     * The list is kept by reference and no change notification is sent, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setStocks(ArrayList<SymbolInfo> stocks) {
        this.stocks = stocks;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setStocks is called.
        if (stocks == null) {
            return 0;
        }
        return stocks.size();
    }

    static class PopularStockViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public PopularStockViewHolder(View view) {
            super(view);
            nameView = ((TextView) view.findViewById(R.id.tv_stock));
        }
    }
}
