/*
 * Shows a grid of authors broken into sections by header rows. headers maps an adapter position to
 * a title, and every position not in it is an author cell. Both binding and clicking subtract the
 * number of headers before a position to reach the index into items. The span lookup set on attach
 * makes headers two columns wide, which needs a GridLayoutManager. The author index set through
 * setSelectedPosition gets a check mark.
 */
package app.feed2;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.core2.DrawableRes;
import app.core2.LayoutRes;
import app.core2.ResourceIds;
import app.model.Author;

import java.lang.ref.WeakReference;
import java.util.List;

public class HeaderGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private WeakReference<Context> contextRef;
    private List<Author> items;
    /**
     * Holds an index into items, not an adapter position. It defaults to 0, so the first author is
     * checked until set.
     */
    private int selectedPosition;
    /**
     * Keys are adapter positions, kept ascending by SparseArray. A position counts as a header
     * only if its stored title is non-null.
     */
    public SparseArray<String> headers = new SparseArray<>();
    private OnGridItemClickListener listener;

    public HeaderGridAdapter(Context context, List<Author> videos, OnGridItemClickListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.items = videos;
        this.listener = listener;
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {

        TextView titleText;

        public HeaderHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(ResourceIds.headerTitle);
        }
    }

    public class GridItemHolder extends RecyclerView.ViewHolder {

        View checkView;
        ImageView thumbnailImage;

        public GridItemHolder(View itemView) {
            super(itemView);
            checkView = itemView.findViewById(ResourceIds.selectionMark);
            thumbnailImage = itemView.findViewById(ResourceIds.authorThumbnail);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // This adapter position includes header rows and is converted to an item index
                    // below.
                    int position = getAdapterPosition();

                    // Reduce relative position by number of headers
                    for (int i = 0; i < headers.size(); i++) {
                        // For example, with headers at 0 and 5: position 3 lies between them and
                        // becomes 3 - 1 = 2; position 7 lies after the last header and becomes 7 -
                        // 2 = 5.
                        int headerPos = headers.keyAt(i);

                        // Any position past the last header skips every header. Checking this
                        // first also means keyAt(i + 1) below is reached only when another header
                        // follows.
                        if (position > headers.keyAt(headers.size() - 1)) {
                            position -= headers.size();
                            break;
                        }

                        // A position before the first header matches neither test, so it passes
                        // through unchanged.
                        if (position > headerPos) {
                            if (position < headers.keyAt(i + 1)) {
                                position -= (i + 1);
                                break;
                            }
                        }
                    }

                    // Send to listener
                    listener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The total includes one row per header on top of the authors.
        return items.size() + headers.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever headers or items shift.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is a header row and 1 is an author cell; onCreateViewHolder and the span
        // lookup rely on this split.
        if (isHeader(position)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.gridHeader, parent, false));
        } else {
            return new GridItemHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.gridItem, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (isHeader(position)) {
            HeaderHolder holder2 = (HeaderHolder) holder;
            holder2.titleText.setText(headers.get(position));
            // The title is hidden when it is null, empty or the literal text "null" (ignoring
            // case).
            holder2.titleText.setVisibility(headers.get(position) != null && !headers.get(position).equalsIgnoreCase("null") && !headers.get(position).isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            // Convert adapter position to item position
            for (int i = 0; i < headers.size(); i++) {
                // This is the same conversion as the click handler and must stay identical, or the
                // cell shown and the item reported would differ.
                int headerPos = headers.keyAt(i);

                if (position > headers.keyAt(headers.size() - 1)) {
                    position -= headers.size();
                    break;
                }

                if (position > headerPos) {
                    if (position < headers.keyAt(i + 1)) {
                        position -= (i + 1);
                        break;
                    }
                }
            }

            // Show selected view
            GridItemHolder holder2 = (GridItemHolder) holder;
            // The converted item index is compared, so the check mark follows the author and not
            // the grid cell.
            holder2.checkView.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);

            // Load author thumbnail
            if (!TextUtils.isEmpty(items.get(position).thumbnailUrl)) {
                // The placeholder shows while the thumbnail loads.
                Picasso.get().load(items.get(position).thumbnailUrl).fit().centerInside().placeholder(DrawableRes.placeholder).into(holder2.thumbnailImage);
            } else {
                // Cancels any load still running for a recycled cell so the previous author's
                // image cannot arrive after it has been cleared.
                Picasso.get().cancelRequest(holder2.thumbnailImage);
                holder2.thumbnailImage.setImageDrawable(null);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {

                // Merge two spans for header and single span for item
                if (isHeader(position)) {
                    // A header spans two columns, which fills a full row only when the grid has
                    // two spans.
                    return 2;
                } else {
                    return 1;
                }
            }
        });
    }

    public void putHeader(int position, String name) {
        // Adding a header does not notify the adapter.
        headers.put(position, name);
    }

    public boolean isHeader(int position) {
        // Relies on a null lookup for missing keys, so a header stored with a null title counts as
        // an author cell.
        return headers.get(position) != null;
    }

    public void setSelectedPosition(int position) {
        // Does not notify the adapter, so visible cells change only when they are rebound.
        selectedPosition = position;
    }

    public interface OnGridItemClickListener {
        void onItemClick(int position);
    }

}
