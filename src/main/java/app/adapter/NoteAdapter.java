/*
 * Binds a list of NewsArticle notes to swipeable RecyclerView rows. onBindViewHolder fills each
 * row and then hands it to mItemManger, the swipe base adapter's item manager. Together with the
 * onStartOpen callback, mItemManger closes other rows when one starts to open. Taps on a row's
 * container, alert or delete area first close open rows and then report the adapter position to
 * NoteActionListener. The notes list is read directly by getItemCount and onBindViewHolder, so its
 * owner shares it with the adapter.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.bubble.NewsArticle;
import app.theme.ThemeResourceSets;

import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.daimajia.swipe.SwipeLayout;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;

public class NoteAdapter extends RecyclerSwipeAdapter {

    // Variables
    private WeakReference<Context> contextRef;
    /**
     * Held by reference; the caller's changes show on the next bind and must be announced with the
     * usual RecyclerView notify calls.
     */
    private List<NewsArticle> notes;
    /**
     * Set in the constructor and never replaced.
     */
    private NoteActionListener listener;
    
    /**
     * mItemManger is inherited from the swipe base adapter and must exist before any bind, because
     * onBindViewHolder and onStartOpen both use it. The context is held weakly, and binding reads
     * it through contextRef.get() for formatting and resources.
     */
    public NoteAdapter(Context context, List<NewsArticle> notes, NoteActionListener listener) {
        mItemManger = new SwipeItemRecyclerMangerImpl(this);
        this.notes = notes;
        contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same id, which the item manager uses to find the SwipeLayout inside
        // each row.
        return R.id.layout_swipe;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // All rows share the list_item_note layout whatever the viewType.
        return new NoteViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_note, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        // Only NoteViewHolder instances are bound; any other holder is left as it is.
        if (holder instanceof NoteViewHolder) {
            final NoteViewHolder viewHolder = (NoteViewHolder) holder;
            final NewsArticle article = notes.get(i);

            // The author field holds a Base64 image. Invalid Base64 throws
            // IllegalArgumentException, which is logged with the raw string and clears the
            // thumbnail.
            if (article.getAuthor() != null && article.getAuthor().isEmpty() == false) {
                viewHolder.thumbnailView.setVisibility(View.VISIBLE);
                try { 
                    byte[] decodedString = Base64.decode(article.getAuthor(), Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length); 
                    viewHolder.thumbnailView.setImageBitmap(decodedByte);
                } catch (Exception e) {
                    AppUtils.logWarning("Base64", article.getAuthor());
                    viewHolder.thumbnailView.setImageDrawable(null);
                }
                // A rank above 1 shows as a count badge, so rank 3 shows "+3"; a rank of 1 or less
                // hides the badge.
                if (article.getRank() > 1) {
                    viewHolder.thumbnailQtyLayout.setVisibility(View.VISIBLE);
                    viewHolder.thumbnailQtyView.setText("+" + article.getRank());
                } else {
                    viewHolder.thumbnailQtyLayout.setVisibility(View.GONE);
                }
            } else {
                // Without author data both the thumbnail and the badge are hidden, so a recycled
                // row does not show another note's image.
                viewHolder.thumbnailView.setVisibility(View.GONE);
                viewHolder.thumbnailQtyLayout.setVisibility(View.GONE);
            }

            viewHolder.contentView.setText(article.getContent());
            viewHolder.titleView.setText(article.getTitle());
            // getUpdateDate() must be non-null, since its time in milliseconds is passed to
            // AppUtils.formatTimestamp.
            viewHolder.dateTimeView.setText(AppUtils.formatTimestamp(contextRef.get(), article.getUpdateDate().getTime()));
            // A null publish date hides the alert line; otherwise the date is formatted as
            // year/month/day and 24-hour time in the default time zone.
            if (article.getPublishDate() == null) {
                viewHolder.alertDateTimeLayout.setVisibility(View.GONE);
            } else {
                DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                viewHolder.alertDateTimeLayout.setVisibility(View.VISIBLE);
                viewHolder.alertDateTimeView.setText(dateFormat.format(article.getPublishDate()));

                // Read notes use the enabled colour and alert icon, unread ones the disabled set,
                // both taken from theme arrays indexed by AppUtils.marketType.
                if (article.isRead()) {
                    viewHolder.alertDateTimeView.setTextColor(contextRef.get().getResources().getColor(ThemeResourceSets.noteListAlertEnableTextColors[AppUtils.marketType]));
                    viewHolder.alertIconView.setBackground(contextRef.get().getResources().getDrawable(ThemeResourceSets.noteListAlertIcons[AppUtils.marketType]));
                } else {
                    viewHolder.alertDateTimeView.setTextColor(contextRef.get().getResources().getColor(ThemeResourceSets.noteListAlertDisableTextColors[AppUtils.marketType]));
                    viewHolder.alertIconView.setBackground(contextRef.get().getResources().getDrawable(ThemeResourceSets.noteListAlertDisableIcons[AppUtils.marketType]));
                }
            }

            viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            // Of the swipe callbacks, only onStartOpen passes the swipe layout on to closeAllExcept;
            // the others are empty.
            if (!viewHolder.swipeListenerAdded) {
            // The flag lives on the holder, so a recycled holder keeps its single listener instead
            // of adding one more on each bind; the listener captures this holder, whose
            // swipeLayout stays the same across binds.
            viewHolder.swipeListenerAdded = true;
            viewHolder. swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onClose(SwipeLayout layout) {

                }

                @Override
                public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

                }

                @Override
                public void onOpen(SwipeLayout layout) {

                }

                @Override
                public void onStartClose(SwipeLayout layout) {

                }

                @Override
                public void onStartOpen(SwipeLayout layout) {
                    NoteAdapter.this.mItemManger.closeAllExcept(viewHolder.swipeLayout);
                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

                }
            });
            }

            // bind receives the bound row and its position after all views are set.
            mItemManger.bind(viewHolder.itemView, i);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's current size on each call.
        return notes.size();
    }

    /**
     * Handles clicks on the container, alert and delete areas. The position comes from getAdapterPosition().
     */
    public class NoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        SwipeLayout swipeLayout;
        RelativeLayout alertLayout, deleteLayout, thumbnailQtyLayout;
        LinearLayout containerLayout, alertDateTimeLayout;
        ImageView thumbnailView;
        TextView titleView, contentView, dateTimeView, alertDateTimeView, thumbnailQtyView;
        View alertIconView;
        /**
         * False for a newly created holder; set once onBindViewHolder attaches the swipe listener.
         */
        boolean swipeListenerAdded;

        public NoteViewHolder(View itemView) {
            super(itemView);

            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.layout_swipe);
            thumbnailQtyLayout = (RelativeLayout) itemView.findViewById(R.id.layout_thumbnail_qty);
            containerLayout = (LinearLayout) itemView.findViewById(R.id.layout_container);
            thumbnailView = (ImageView) itemView.findViewById(R.id.image_view_thumbnail);
            titleView = (TextView) itemView.findViewById(R.id.text_view_title);
            contentView = (TextView) itemView.findViewById(R.id.text_view_content);
            dateTimeView = (TextView) itemView.findViewById(R.id.text_view_date_time);
            alertDateTimeView = (TextView) itemView.findViewById(R.id.text_view_alert_date_time);
            thumbnailQtyView = (TextView) itemView.findViewById(R.id.text_view_thumbnail_qty);
            alertIconView = itemView.findViewById(R.id.view_alert_date_time_icon);
            alertLayout = (RelativeLayout) itemView.findViewById(R.id.layout_alert);
            deleteLayout = (RelativeLayout) itemView.findViewById(R.id.layout_delete);
            alertDateTimeLayout = (LinearLayout) itemView.findViewById(R.id.layout_alert_date_time);

            // The three listeners are attached once per holder, with the holder itself as handler,
            // so binding does not need to reattach them.
            containerLayout.setOnClickListener(this);
            alertLayout.setOnClickListener(this);
            deleteLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            v.getId();

            // closeAllItems() runs on every click before dispatch, including clicks on none of the three
            // areas. listener must be non-null for the three handled ids.
            NoteAdapter.this.closeAllItems();

            // getAdapterPosition() is read at click time, so it reflects moves made since the row
            // was bound.
            switch (v.getId()) {
                case R.id.layout_container:
                    AppUtils.logWarning("OnClick", "Position : " + getAdapterPosition());
                    listener.onItemClick(getAdapterPosition());
                    break;
                case R.id.layout_alert:
                    listener.onAlertClick(getAdapterPosition());
                    break;
                case R.id.layout_delete:
                    listener.onDeleteClick(getAdapterPosition());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each callback receives the adapter position of the clicked row.
     */
    public interface NoteActionListener {
        void onItemClick(int position);
        void onDeleteClick(int position);
        void onAlertClick(int position);
    }
}
