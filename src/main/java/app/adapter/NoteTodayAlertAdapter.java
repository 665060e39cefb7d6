/*
 * Shows today's note alerts in a RecyclerView, one row per NewsArticle, with a title, the content
 * and an optional thumbnail. The thumbnail is built by Base64-decoding the article's author string
 * into a bitmap, and the image view is hidden when that string is null or empty. Each ViewHolder
 * listens for clicks on its container and passes the adapter position to the OnNoteClickListener
 * supplied at construction. The adapter holds the caller's list by reference, so changes to it
 * show only after the caller notifies the adapter.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.bubble.NewsArticle;
import util.AppUtils;

import com.valletro.dzh.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class NoteTodayAlertAdapter extends RecyclerView.Adapter<NoteTodayAlertAdapter.NoteViewHolder> {
    private WeakReference<Context> contextRef;
    private List<NewsArticle> items;
    private OnNoteClickListener listener;
    public NoteTodayAlertAdapter(Context context, List<NewsArticle> items, OnNoteClickListener listener) {
        this.items = items;
        // Held weakly so the adapter does not keep the Context alive.
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    public interface OnNoteClickListener {
        void onItemClick(int position);
    }

    @Override
    public void onBindViewHolder(NoteViewHolder holder, int position) {
        if (holder != null) {
            NewsArticle art = items.get(position);
            // The visibility is set in both branches because holders are reused and may still show
            // a previous article's thumbnail.
            if (art.getAuthor() != null && !art.getAuthor().isEmpty()) {
                holder.thumbnail.setVisibility(View.VISIBLE);
                Bitmap inbm = null;
                try {
                    // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException,
                    // which is caught below.
                    byte[] decode = Base64.decode(art.getAuthor(), 0);
                    // decodeByteArray returns null when the bytes are not a decodable image, so
                    // the view is then cleared rather than left with a recycled bitmap.
                    inbm = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                } catch (IllegalArgumentException e) {
                    // Not valid Base64; the view shows no image.
                    inbm = null;
                }
                holder.thumbnail.setImageBitmap(inbm);
            } else {
                holder.thumbnail.setVisibility(View.GONE);
            }
            holder.titleView.setText(art.getTitle());
            holder.contentView.setText(art.getContent());
        }
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_note_today_alert_notes, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class NoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView contentView;
        ImageView thumbnail;
        LinearLayout container;

        public NoteViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.layout_container);
            thumbnail = itemView.findViewById(R.id.image_view_thumbnail);
            titleView = itemView.findViewById(R.id.text_view_title);
            contentView = itemView.findViewById(R.id.text_view_content);
            // Only the container is clickable, so taps elsewhere in the row are not forwarded.
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() != R.id.layout_container) {
                return;
            }
            AppUtils.logWarning("OnClick", "Position : " + getAdapterPosition());
            // getAdapterPosition is read at click time, so the index matches the current items
            // even after insertions; it is RecyclerView.NO_POSITION (-1) while the row is being
            // removed.
            listener.onItemClick(getAdapterPosition());
        }
    }
}
