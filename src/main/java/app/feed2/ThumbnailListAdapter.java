/*
 * Shows video items as thumbnail rows with a title and a relative publish time, reporting taps to
 * the listener by adapter position. The item list is the caller's own, read directly by position
 * on each bind and sized by getItemCount. The context is held weakly and fetched again on each
 * bind to format the time.
 */
package app.feed2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.core2.LayoutRes;
import app.core2.ResourceIds;
import util.AppUtils;
import app.model.VideoInfo2;

public class ThumbnailListAdapter extends RecyclerView.Adapter<ThumbnailListAdapter.ThumbnailViewHolder> {
    /**
     * A weak reference, so this adapter alone does not keep the context reachable; get() is called
     * on every bind.
     */
    private WeakReference<Context> contextRef;
    private List<VideoInfo2> items;
    private OnThumbnailClickListener listener;

    public ThumbnailListAdapter(Context c, List<VideoInfo2> dataSource,  OnThumbnailClickListener listener) {
        items = dataSource;
        contextRef = new WeakReference<>(c);
        this.listener = listener;
    }


    public interface OnThumbnailClickListener {
        void onItemClick(int position);
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnail;
        TextView titleView;
        TextView dateView;

        public ThumbnailViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(ResourceIds.thumbnail);
            titleView = v.findViewById(ResourceIds.title);
            dateView = v.findViewById(ResourceIds.time);
            // The whole row view takes the click, not just an inner layout.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) during item changes, and
            // that value is passed on unchanged.
            listener.onItemClick(getAdapterPosition());
        }


    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, int position) {

        VideoInfo2 item = items.get(position);
        String thumbnailUrl = item.thumbnailUrl;

        // A null or empty URL skips the load and clears the image a recycled holder showed
        // before.
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            Picasso.get().load(thumbnailUrl).fit().centerCrop().into(holder.thumbnail);
        } else {
            Picasso.get().cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
        }

        holder.titleView.setText(item.title);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // publishedAt goes to AppUtils.timeAgo with whatever context the weak reference still
        // holds.
        holder.dateView.setText(AppUtils.timeAgo(contextRef.get(), item.publishedAt));

    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.thumbnailItem, parent, false);
        // attachToRoot false applies the parent's layout params while leaving attaching to
        // RecyclerView.
        return new ThumbnailViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // Shares the caller's list, so its size changes when the caller edits that list.
        return items.size();
    }


}
