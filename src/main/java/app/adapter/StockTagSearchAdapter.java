/*
 * Lists stocks as code-and-name rows for a tag search and reports clicks by adapter position to a
 * listener. The stock list from the constructor is kept by reference. getItemCount needs it
 * non-null, and changes to it only show after the caller notifies the adapter.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class StockTagSearchAdapter extends RecyclerView.Adapter<StockTagSearchAdapter.TagViewHolder> {
    private WeakReference<Context> context;
    private List<Stock> stocks;
    private OnItemClickListener listener;

    public StockTagSearchAdapter(Context context, List<Stock> stocks, OnItemClickListener listener) {
        this.context = new WeakReference<>(context);
        this.stocks = stocks;
        this.listener = listener;
    }

    private void onItemClicked(int position, View v) {
        // The listener is called without a null check, so the constructor must be given one.
        listener.onItemClick(position);
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        Stock stock = stocks.get(position);
        // A US code is preferred, with the plain code used when the US code is null or empty.
        String code = stock.getStringExtra("us_code");
        if (code == null || TextUtils.isEmpty(code)) {
            code = stock.getStringExtra("code");
        }
        String name = stock.getStringExtra("desp");

        holder.stockCodeView.setText(code);
        holder.stockNameView.setText(name);

        // The lambda captures the position from bind time, and that index is what the listener
        // receives.
        holder.itemView.setOnClickListener(v -> onItemClicked(position, v));
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_note_tag_search, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return stocks.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class TagViewHolder extends RecyclerView.ViewHolder {
        TextView stockCodeView;
        TextView stockNameView;

        public TagViewHolder(View itemView) {
            super(itemView);
            stockCodeView = itemView.findViewById(R.id.text_view_stock_code);
            stockNameView = itemView.findViewById(R.id.text_view_stock_name);
        }
    }
}
