/*
 * Binds stock search results to RecyclerView rows showing a market icon, the name and the code
 * with the search keyword tinted, plus separator lines, an optional highlighted first row and IPO
 * dates when flagged. Callers supply the data through setStocks, setKeyword, setHighlightFirst and
 * setOnStockClickListener. These setters only store values, so the caller must notify the adapter
 * to redraw. Each row's click passes its Stock to the listener. Colors come from theme arrays
 * indexed by the global AppUtils.marketType.
 */
package app.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeResourceSets;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.util.StockCodes;

import java.util.ArrayList;

public class StockSearchAdapter2 extends RecyclerView.Adapter<StockSearchAdapter2.StockViewHolder> {

    private static final String TAG = app.fragments.StockSearchFragment.class.getSimpleName();

    private OnStockClickListener listener;
    private boolean highlightFirst = false;
    private String keyword;
    private ArrayList<Stock> stocks;

    /**
     * Only the Stock reaches the listener; the symbol and view arguments are not passed on. With
     * no listener set, a click does nothing.
     */
    private void notifyStockClicked(final String symbol, final Stock stock, final View view) {
        if (listener != null) {
            listener.onStockClick(stock);
        }
    }

    private void highlightKeyword(final TextView textView, final String text) {
        // This finds the first case-insensitive match. For example, keyword "ap" in "Apple Inc"
        // gives start 0 and end 2, so "Ap" is tinted. keyword must be non-null, which the caller
        // checks.
        int startIndex = text.toLowerCase().indexOf(keyword.toLowerCase());
        int endIndex = startIndex + keyword.length();

        if (startIndex != -1) {
            Spannable spannable = new SpannableString(text);
            spannable.setSpan(new ForegroundColorSpan(textView.getContext().getResources().getColor(ThemeResourceSets.numpadHighlightColors[AppUtils.marketType])), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannable);
        } else {
            textView.setText(text);
        }
    }

    @Override
    public void onBindViewHolder(StockViewHolder holder, int position) {
        Stock s = stocks.get(position);
        String name = s.getStringExtra("desp");

        // A US code is preferred when present; otherwise the plain code is used.
        String code = s.getStringExtra("us_code");
        if (code == null || TextUtils.isEmpty(code)) {
            code = s.getStringExtra("code");
        }
        // Without a market_id, the market is inferred from the code. For any value outside the
        // listed cases, the icon view is left as it was.
        String market = s.getStringExtra("market_id");
        if (market == null) {
            market = StockCodes.detectMarket(code).toString();
        }
        switch(market) {
            case "US":
                holder.marketIconView.setImageResource(R.drawable.stock_search_market_us);
                break;
            case "HK":
                holder.marketIconView.setImageResource(R.drawable.stock_search_market_hk);
                break;
            case "CN":
            case "SH":
            case "SZ":
                holder.marketIconView.setImageResource(R.drawable.stock_search_market_cn);
                break;
            default:
                break;
        }


        // Highlighting needs a non-empty keyword and both strings present; otherwise both fields
        // are set as plain text.
        if (keyword != null && !TextUtils.isEmpty(keyword) && name != null && code != null) {
            highlightKeyword(holder.stockNameView, name);
            highlightKeyword(holder.stockCodeView, code);
        } else {
            holder.stockNameView.setText(name);
            holder.stockCodeView.setText(code);
        }

        if (position < stocks.size() - 1) {
            holder.dottedLineView.setVisibility(View.VISIBLE);
        } else {
            holder.dottedLineView.setVisibility(View.GONE);
        }

        // The highlighted first row drops its separator. Every other row gets a transparent
        // background again, because holders are reused across positions.
        if (highlightFirst && position == 0) {
            holder.stockLayout.setBackgroundColor(ThemeResourceSets.accentTransparentColors[AppUtils.marketType]);
            holder.dottedLineView.setVisibility(View.GONE);
        } else {
            holder.dottedLineView.setVisibility(position < stocks.size() - 1 ? View.VISIBLE : View.GONE);
            holder.stockLayout.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.transparent));
        }

        // The code is copied into a final local so the click lambda can capture it.
        final String stockCode = code;
        holder.itemView.setOnClickListener(v -> notifyStockClicked(stockCode, s, v));


        int marketType = AppUtils.marketType;
        // Market types 1 and 3 get the darker gray separator tint, and all other types get the
        // lighter one.
        holder.dottedLineView.setImageTintList(ColorStateList.valueOf(Color.parseColor(marketType != 1 && marketType != 3 ? "#d0d0d0" : "#707070")));

        boolean isIpo = s.getBooleanExtra("is_ipo", false);

        // IPO rows always show the separator, even on the last or highlighted row. This works
        // because the step runs after the earlier visibility choices.
        if (isIpo) {
            holder.ipoLayout.setVisibility(View.VISIBLE);
            holder.dottedLineView.setVisibility(View.VISIBLE);

            holder.ipoApplicationEndView.setText(s.getStringExtra("gm_field_1"));
            holder.ipoGmDateView.setText(s.getStringExtra("gm_field_2"));
            holder.ipoListDateView.setText(s.getStringExtra("gm_field_3"));

            // An empty second date field is replaced with the not-applicable search text.
            if (holder.ipoGmDateView.getText().toString().isEmpty()) {
                holder.ipoGmDateView.setText(R.string.gm_not_applicable_search);
            }
        } else {
            holder.ipoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public StockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_stock_search_v2, parent, false);
        return new StockViewHolder(v);
    }

    public void setOnStockClickListener(OnStockClickListener listener) {
        this.listener = listener;
    }

    public void setHighlightFirst(boolean highlightFirst) {
        this.highlightFirst = highlightFirst;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setStocks(ArrayList<Stock> stocks) {
        this.stocks = stocks;
    }

    @Override
    public int getItemCount() {
        // A null list reports 0 rows, so the adapter can be attached before setStocks is called.
        if (stocks == null) {
            return 0;
        }
        return stocks.size();
    }

    public interface OnStockClickListener {
        void onStockClick(Stock stock);
    }

    /**
     * Looks up all row views once per inflated row, so binding does not repeat findViewById.
     */
    static class StockViewHolder extends RecyclerView.ViewHolder {

        LinearLayout stockLayout;
        ImageView marketIconView;
        ImageView dottedLineView;
        TextView stockNameView;
        TextView stockCodeView;
        View ipoLayout;
        TextView ipoApplicationEndView;
        TextView ipoGmDateView;
        TextView ipoListDateView;

        public StockViewHolder(View v) {
            super(v);
            stockLayout = (LinearLayout) v.findViewById(R.id.layout_stock);
            marketIconView = (ImageView) v.findViewById(R.id.image_view_market_icon);
            dottedLineView = (ImageView) v.findViewById(R.id.image_view_dotted_line);
            stockNameView = (TextView) v.findViewById(R.id.text_view_stock_name);
            stockCodeView = (TextView) v.findViewById(R.id.text_view_stock_code);
            ipoLayout = v.findViewById(R.id.layout_ipo_data);
            ipoApplicationEndView = (TextView) v.findViewById(R.id.text_view_ipo_application_end_date);
            ipoGmDateView = (TextView) v.findViewById(R.id.text_view_ipo_gm_date);
            ipoListDateView = (TextView) v.findViewById(R.id.text_view_ipo_list_date);
        }
    }
}
