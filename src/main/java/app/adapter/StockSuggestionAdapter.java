/*
 * Shows stock-code suggestions in a RecyclerView, one row with a code and a description per Stock.
 * The code shown is the "us_code" extra when it is non-empty, and the "code" extra otherwise. Each
 * ViewHolder makes its whole row clickable and reports the current adapter position to the
 * OnSuggestionClickListener. The Context argument is not stored.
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
import com.valletro.android.dm.model.ThreadSafeIntent;
import com.valletro.dzh.R;

import java.util.List;

public class StockSuggestionAdapter extends RecyclerView.Adapter<StockSuggestionAdapter.SuggestionViewHolder> {
    /**
     * Held by reference, so changes made by the caller appear after the adapter is notified.
     */
    private final List<Stock> stocks;
    private final OnSuggestionClickListener listener;

    public interface OnSuggestionClickListener {
        void onItemClick(int position);
    }

    public StockSuggestionAdapter(Context context, List<Stock> stocks, OnSuggestionClickListener listener) {
        this.stocks = stocks;
        this.listener = listener;
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_note_stock_code_suggestion, parent, false);
        return new SuggestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int position) {
        ThreadSafeIntent stock = stocks.get(position);
        String um_code = stock.getStringExtra("us_code");
        String code;
        // TextUtils.isEmpty already covers null, so both null and "" fall back to the plain code.
        if (um_code == null || TextUtils.isEmpty(um_code))
            code = stock.getStringExtra("code");
        else
            code = um_code;
        String desp = stock.getStringExtra("desp");

        // 设置股票代码和描述
        holder.codeView.setText(code);
        holder.despView.setText(desp);
    }

    @Override
    public int getItemCount() {
        return stocks.size();
    }

    public class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView codeView;
        TextView despView;

        public SuggestionViewHolder(View view) {
            super(view);
            codeView = view.findViewById(R.id.text_view_stock_code);
            despView = view.findViewById(R.id.text_view_stock_desp);
            // The whole row view is the click target, not just the text views.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time; it is RecyclerView.NO_POSITION (-1) while the
            // row is being removed.
            listener.onItemClick(getAdapterPosition());
        }
    }
}
