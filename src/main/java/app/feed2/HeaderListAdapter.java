/*
 * Lists authors beneath one fixed header row, so position 0 is the header and author rows read
 * videos.get(position - 1). View type 1 is the header and 0 an author row. selectedPosition is an
 * adapter position, and setSelectedPosition redraws every row so the indicator moves. Header
 * clicks always report 0, and author clicks report the raw adapter position, which is one more
 * than the list index.
 */
package app.feed2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.core2.DrawableRes;
import app.core2.LayoutRes;
import app.core2.ResourceIds;
import app.model.Author;

import java.lang.ref.WeakReference;
import java.util.List;

public class HeaderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private WeakReference<Context> contextRef;
    private List<Author> videos;
    /**
     * Starts at -1, which matches no row, so nothing is marked until a position is set.
     */
    private int selectedPosition = -1;
    private OnHeaderActionListener listener;

    public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View headerView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(ResourceIds.selectedIndicator);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports 0 whatever the header's position.
            listener.onHeaderClick(0);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View checkView;
        ImageView thumbnailImage;

        public ItemViewHolder(View itemView) {
            super(itemView);
            checkView = itemView.findViewById(ResourceIds.selectedIndicator);
            thumbnailImage = itemView.findViewById(ResourceIds.listThumbnail);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // This is the adapter position, so the author's list index is one less.
            listener.onItemClick(getAdapterPosition());
        }
    }

    public HeaderListAdapter(Context context, List<Author> videos, OnHeaderActionListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        this.videos = videos;
    }

    @Override
    public int getItemCount() {
        // The extra row is the header at position 0.
        return videos.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.listHeader, parent, false));
        } else {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.listItem, parent, false));
        }
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Rebinds every row so the old indicator is hidden and the new one shown.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            HeaderViewHolder holder2 = (HeaderViewHolder) holder;
            // The header's indicator shows only while selectedPosition is 0.
            holder2.headerView.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
        } else if (getItemViewType(position) == 0) {
            ItemViewHolder holder2 = (ItemViewHolder) holder;
            // First position is the header
            Author item = videos.get(position - 1);

            // Show view depending on selected position
            holder2.checkView.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);

            // Load thumbnail art
            if (!TextUtils.isEmpty(item.thumbnailUrl)) {
                // The placeholder shows while the thumbnail loads.
                Picasso.get().load(item.thumbnailUrl).fit().centerInside().placeholder(DrawableRes.placeholder).into(holder2.thumbnailImage);
            } else {
                // Cancels any load still running for a recycled row before clearing its image.
                Picasso.get().cancelRequest(holder2.thumbnailImage);
                holder2.thumbnailImage.setImageDrawable(null);
            }
        }
    }

    public interface OnHeaderActionListener {
        void onHeaderClick(int position);

        void onItemClick(int position);
    }

}
