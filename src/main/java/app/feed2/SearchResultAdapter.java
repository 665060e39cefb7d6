/*
 * Lists search suggestion strings and colours the first case-insensitive match of the current
 * query in each one. setQuery only stores the query and does not rebind rows. Clicks report the
 * adapter position of the row.
 */
package app.feed2;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core2.ColorRes;
import app.core2.LayoutRes;
import app.core2.ResourceIds;
import util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchItemHolder> {

    private List<String> items;
    private WeakReference<Context> contextRef;
    private OnSearchItemClickListener listener;
    /**
     * With the default empty query, indexOf returns 0 and the span covers nothing, so titles show
     * uncoloured.
     */
    private String query = "";

    public class SearchItemHolder extends RecyclerView.ViewHolder {

        TextView titleText;

        public SearchItemHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(ResourceIds.searchText);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    public SearchResultAdapter(Context context, List<String> items, OnSearchItemClickListener listener) {
        this.items = items;
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SearchItemHolder onCreateViewHolder(ViewGroup parent, int position) {
        return new SearchItemHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.searchItem, parent, false));
    }

    @Override
    public void onBindViewHolder(SearchItemHolder holder, int position) {
        // Add span color
        try {
            // Both sides are upper-cased so the match ignores case. For example, "Cat Videos" with
            // query "vid" gives spanPos 4 and a span from 4 to 7.
            int spanPos = items.get(position).toUpperCase().indexOf(query.toUpperCase());
            Spannable spanText = new SpannableString(items.get(position));
            // If the query is absent, spanPos is -1 and setSpan throws, which is handled by the
            // plain-text fallback below. A cleared context reference also ends up there.
            spanText.setSpan(new ForegroundColorSpan(contextRef.get().getResources().getColor(ColorRes.highlight)), spanPos,
                    spanPos + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.titleText.setText(spanText);

            // Show plain title
        } catch (Exception e) {
            // Logs the item text, then shows it without highlighting.
            AppUtils.logWarning("Spannable Format Error", items.get(position));
            holder.titleText.setText(items.get(position));
        }
    }

    public void setQuery(String query) {
        // Rows already on screen keep their old highlight until they are rebound.
        this.query = query;
    }

    public interface OnSearchItemClickListener {
        void onItemClick(int position);
    }

}
