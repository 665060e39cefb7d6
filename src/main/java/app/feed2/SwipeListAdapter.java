/*
 * Shows videos in rows that can be swiped open from the right to reveal actions, built on
 * SwipeableAdapter. The base asks for the row layout and holders, onBindItem fills each row, and
 * onItemRemoved hands removal to removeItem. Row state depends on the video's processed flag and
 * on viewType, where 3 selects the delete button and the today badge. Every click first calls
 * closeSwipedItems, then dispatches to the listener by view id.
 */
package app.feed2;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.swipe.SwipeLayout;
import com.squareup.picasso.Picasso;

import app.core2.DrawableRes;
import app.core2.LayoutRes;
import app.core2.ResourceIds;
import util.AppUtils;
import app.model.Author;
import app.model.VideoInfo2;
import swipe.GenericViewHolder;
import swipe.SwipeableAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public class SwipeListAdapter extends SwipeableAdapter<VideoInfo2> {

    private WeakReference<Context> contextRef;
    /**
     * The same list reference is also passed to the superclass constructor; onBindItem reads from
     * this field by position.
     */
    private List<VideoInfo2> videos;
    private List<Author> channels;
    private int viewType;
    private OnSwipeActionListener listener;

    public SwipeListAdapter(Context context, List<VideoInfo2> videos,
                            List<Author> channels, int viewType, OnSwipeActionListener listener) {
        super(videos);
        this.videos = videos;
        this.channels = channels;
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        this.viewType = viewType;
    }

    public class SwipeItemHolder extends GenericViewHolder implements View.OnClickListener {

        LinearLayout contentLayout;
        LinearLayout actionLayout;
        SwipeLayout swipeLayout;
        ImageView coverImage;
        ImageView thumbnailImage;
        TextView titleText;
        TextView channelText;
        TextView authorText;
        TextView viewsText;
        TextView durationText;
        TextView dateText;
        TextView watchLaterText;
        TextView deleteText;
        TextView badgeText;
        View pendingView;

        /**
         * Header and footer holders pass false, so all their view fields stay null.
         */
        public SwipeItemHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                contentLayout = itemView.findViewById(ResourceIds.swipeContent);
                actionLayout = itemView.findViewById(ResourceIds.swipeSurface);
                swipeLayout = itemView.findViewById(ResourceIds.swipeLayout);
                coverImage = itemView.findViewById(ResourceIds.coverImage);
                thumbnailImage = itemView.findViewById(ResourceIds.authorThumbnail);
                titleText = itemView.findViewById(ResourceIds.title);
                // Field names do not match the ids: channelText holds the duration view,
                // authorText and viewsText hold the view and like counts, and durationText holds
                // the more button.
                channelText = itemView.findViewById(ResourceIds.duration);
                authorText = itemView.findViewById(ResourceIds.viewCount);
                viewsText = itemView.findViewById(ResourceIds.likeCount);
                dateText = itemView.findViewById(ResourceIds.publishedDate);
                durationText = itemView.findViewById(ResourceIds.moreButton);
                watchLaterText = itemView.findViewById(ResourceIds.primaryAction);
                deleteText = itemView.findViewById(ResourceIds.secondaryAction);
                badgeText = itemView.findViewById(ResourceIds.todayBadge);
                pendingView = itemView.findViewById(ResourceIds.pendingOverlay);

                // The row surface, the more button and both action views share this holder's
                // onClick, which tells them apart by id.
                actionLayout.setOnClickListener(this);
                watchLaterText.setOnClickListener(this);
                durationText.setOnClickListener(this);
                deleteText.setOnClickListener(this);

                // The action views are pulled out from the right edge as the row is dragged.
                swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
                swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

                // The content layout is hidden for every item row and nothing here shows it again.
                contentLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {

            // Retrieve view id
            int idx = view.getId();

            // This runs before every branch, including the more button, which has no action of its
            // own.
            closeSwipedItems(null);

            // Check which view is pressed
            if (idx == ResourceIds.swipeSurface) {
                AppUtils.logWarning("onItemClick", "Position : " + getAdapterPosition());

                // A visible pending overlay marks an unprocessed video, and taps on the surface
                // are ignored while it shows.
                if (pendingView.getVisibility() == View.GONE) {
                    listener.onItemClick(getAdapterPosition());
                }
            } else if (idx == ResourceIds.primaryAction) {
                AppUtils.logWarning("onItemDelete", "Position : " + getAdapterPosition());
                // primaryAction is the view held in watchLaterText, and it reports onItemDelete.
                listener.onItemDelete(getAdapterPosition());
            } else if (idx == ResourceIds.moreButton) {
                // No action for this view
            } else if (idx == ResourceIds.secondaryAction) {
                AppUtils.logWarning("onItemWatchLater", "Position : " + getAdapterPosition());
                // secondaryAction is the view held in deleteText, and it reports onItemWatchLater.
                listener.onItemWatchLater(getAdapterPosition());
            }
        }
    }

    @Override
    public SwipeItemHolder newFooterHolder(View itemView) {
        // Footers reuse the item holder class without looking up any views.
        return new SwipeItemHolder(itemView, false);
    }

    @Override
    public SwipeItemHolder newHeaderHolder(View itemView) {
        // Headers reuse the item holder class without looking up any views.
        return new SwipeItemHolder(itemView, false);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions and shift when rows are removed.
        return position;
    }

    @Override
    protected int getItemLayout() {
        return LayoutRes.swipeItem;
    }

    @Override
    protected GenericViewHolder createItemHolder(View itemView) {
        return new SwipeItemHolder(itemView, true);
    }

    @Override
    protected void onBindItem(GenericViewHolder holder, VideoInfo2 item, int position) {
        // The base binding runs first, before this row's fields are filled.
        super.onBindItem(holder, item, position);

        SwipeItemHolder sHolder = (SwipeItemHolder) holder;
        // The video is read from this adapter's list at position rather than from the item
        // argument.
        VideoInfo2 video = this.videos.get(position);

        // Show respective button action
        if (!video.processed) {
            // An unprocessed video shows only the watchLaterText view, whatever the viewType.
            sHolder.deleteText.setVisibility(View.GONE);
            sHolder.watchLaterText.setVisibility(View.VISIBLE);
        } else {
            // A processed video shows deleteText when viewType is 3 and watchLaterText otherwise,
            // so exactly one of the two is visible.
            sHolder.deleteText.setVisibility(viewType == 3 ? View.VISIBLE : View.GONE);
            sHolder.watchLaterText.setVisibility(viewType == 3 ? View.GONE : View.VISIBLE);
        }

        // Load cover art
        if (!TextUtils.isEmpty(video.thumbnailUrl)) {
            Picasso.get().load(video.thumbnailUrl).fit().centerCrop().into(sHolder.coverImage);
        } else {
            // Cancels any load still running for a recycled row so the old cover cannot reappear.
            Picasso.get().cancelRequest(sHolder.coverImage);
            sHolder.coverImage.setImageDrawable(null);
        }

        // Populate view components
        sHolder.titleText.setText(video.title);
        sHolder.channelText.setText(video.duration);
        sHolder.authorText.setText(AppUtils.formatAbbreviated(contextRef.get(), 0, video.viewCount));
        sHolder.viewsText.setText(AppUtils.formatAbbreviated(contextRef.get(), 0, video.likeCount));
        // The overlay follows the processed flag and also gates surface clicks in onClick.
        sHolder.pendingView.setVisibility(video.processed ? View.GONE : View.VISIBLE);

        // Display badge
        if (viewType == 3) {
            // The today badge appears only for viewType 3 and only for videos published on the
            // current day.
            sHolder.badgeText.setVisibility(DateUtils.isToday(video.publishedAt) ? View.VISIBLE : View.GONE);
        } else {
            sHolder.badgeText.setVisibility(View.GONE);
        }

        sHolder.dateText.setText(AppUtils.timeAgo(contextRef.get(), video.publishedAt));

        // Resets the avatar to the placeholder before the lookup, so a recycled row never keeps
        // the previous channel's image when no channel matches.
        Picasso.get().cancelRequest(sHolder.thumbnailImage);
        sHolder.thumbnailImage.setImageResource(DrawableRes.placeholder);
        // If channels available
        if (channels != null) {

            // Loop thru each channel
            for (Author channel : channels) {

                // Stop if found
                if (video.channelId.equalsIgnoreCase(channel.channelId)) {

                    // Load channel thumbnail
                    if (!TextUtils.isEmpty(channel.thumbnailUrl)) {
                        // Channels are matched on channelId ignoring case, and the first match
                        // wins.
                        Picasso.get().load(channel.thumbnailUrl).fit().centerInside().placeholder(DrawableRes.placeholder).into(sHolder.thumbnailImage);
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onItemRemoved(int position) {
        // Removal requested by the base is delegated to removeItem.
        removeItem(position);
    }

    public interface OnSwipeActionListener {

        void onItemClick(int position);

        void onItemWatchLater(int position);

        void onItemDelete(int position);
    }

}
