/*
 * Shows videos in an UltimateViewAdapter list. The base class supplies the header and footer
 * holders and the item count, and this adapter creates and binds the regular video rows. Cover
 * height depends on viewType: with 2, the first row uses a fixed dimension and the rest are 16:9
 * of screen width; with 3, every row is 16:9; any other type keeps the layout's height. Live
 * videos show an overlay and a playing animation and leave the date blank. The channel avatar
 * comes from matching channelId against channels.
 */
package app.feed2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cunoraz.gifview.library.GifView;
import com.squareup.picasso.Picasso;

import app.core2.DrawableRes;
import app.core2.LayoutRes;
import app.core2.MiscResIds;
import app.core2.ResourceIds;
import util.AppUtils;
import app.model.Author;
import app.model.VideoInfo2;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.lang.ref.WeakReference;
import java.util.List;

public class VideoListAdapter extends com.marshalchen.ultimaterecyclerview.UltimateViewAdapter {

    private List<VideoInfo2> videos;
    private List<Author> channels;
    private WeakReference<Context> contextRef;
    /**
     * Selects how onBindViewHolder sizes the cover image.
     */
    private int viewType;
    private OnVideoClickListener listener;

    public class VideoItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout topLayout;
        LinearLayout bottomLayout;
        ImageView coverImage;
        ImageView avatarImage;
        TextView titleText;
        TextView channelText;
        TextView viewsText;
        TextView durationText;
        TextView dateText;
        GifView gifView;
        RelativeLayout overlayLayout;
        View shadowView;

        public VideoItemHolder(View itemView) {
            super(itemView);
            topLayout = itemView.findViewById(ResourceIds.topBar);
            bottomLayout = itemView.findViewById(ResourceIds.bottomBar);
            coverImage = itemView.findViewById(ResourceIds.videoCover);
            avatarImage = itemView.findViewById(ResourceIds.videoAvatar);
            titleText = itemView.findViewById(ResourceIds.videoTitle);
            channelText = itemView.findViewById(ResourceIds.videoViewCount);
            viewsText = itemView.findViewById(ResourceIds.videoLikeCount);
            durationText = itemView.findViewById(ResourceIds.videoDuration);
            dateText = itemView.findViewById(ResourceIds.videoDate);
            gifView = itemView.findViewById(ResourceIds.liveIndicator);
            overlayLayout = itemView.findViewById(ResourceIds.liveOverlay);
            shadowView = itemView.findViewById(ResourceIds.shadow);

            // Initialize properties
            itemView.setOnClickListener(this);
            // The top and bottom bars are hidden on every row and never shown again here.
            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            // Reports the adapter position, which the base may offset when a header is present.
            listener.onItemClick(getAdapterPosition());
        }
    }

    public VideoListAdapter(Context context, List<VideoInfo2> videos,
                            List<Author> channels, int viewType, OnVideoClickListener listener) {
        super();
        this.videos = videos;
        this.channels = channels;
        this.contextRef = new WeakReference<>(context);
        this.viewType = viewType;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only rows of type 0 are treated as video rows; header and footer holders are left
        // unbound.
        if (getItemViewType(position) == 0) {
            VideoItemHolder vHolder = (VideoItemHolder) holder;
            // position is used directly as the index into videos, with no header offset
            // subtracted.
            VideoInfo2 video = this.videos.get(position);

            // Resize cover art
            switch (viewType) {
                case 2:
                    if (position == 0) {
                        // The first row's cover gets a fixed height from a dimension resource.
                        int coverH = (int) contextRef.get().getResources().getDimension(MiscResIds.miscResId);
                        vHolder.coverImage.getLayoutParams().height = coverH;
                        vHolder.coverImage.requestLayout();
                    } else {
                        int coverW = AppUtils.getScreenSize(contextRef.get())[0];
                        // Height is 9/16 of screen width in integer arithmetic. For example, a
                        // width of 1080 gives 9720 / 16 = 607.
                        int coverH = (coverW * 9) / 16;
                        vHolder.coverImage.getLayoutParams().height = coverH;
                        vHolder.coverImage.requestLayout();
                    }
                    break;
                case 3:
                    // Every row gets the same 16:9 height calculation as the non-first rows of
                    // type 2.
                    int coverW = AppUtils.getScreenSize(contextRef.get())[0];
                    int coverH = (coverW * 9) / 16;
                    vHolder.coverImage.getLayoutParams().height = coverH;
                    vHolder.coverImage.requestLayout();
                    break;
            }

            // Load cover image
            if (!TextUtils.isEmpty(video.thumbnailUrl)) {
                Picasso.get().load(video.thumbnailUrl).fit().centerCrop().into(vHolder.coverImage);
            } else {
                // Cancels any load still running for a recycled row before clearing the cover.
                Picasso.get().cancelRequest(vHolder.coverImage);
                vHolder.coverImage.setImageDrawable(null);
            }

            // Populate view components
            vHolder.titleText.setText(video.title);
            // channelText shows the view count and viewsText shows the like count.
            vHolder.channelText.setText(AppUtils.formatAbbreviated(contextRef.get(), 0, video.viewCount));
            vHolder.viewsText.setText(AppUtils.formatAbbreviated(contextRef.get(), 0, video.likeCount));
            vHolder.durationText.setText(video.duration);
            vHolder.overlayLayout.setVisibility(video.live ? View.VISIBLE : View.GONE);

            // Toggle gif animation
            if (video.live) {
                // The animation plays only for live videos and is paused on recycled rows that are
                // not live.
                vHolder.gifView.play();
            } else {
                vHolder.gifView.pause();
            }

            // Live videos show an empty date instead of the relative time.
            vHolder.dateText.setText(!video.live ? AppUtils.timeAgo(contextRef.get(), video.publishedAt) : "");
            // Clears the avatar before the lookup, so it stays empty when no channel matches or
            // the match has no URL.
            vHolder.avatarImage.setImageDrawable(null);

            // If channels available
            if (channels != null) {

                // Loop thru each channel
                for (Author channel : this.channels) {

                    // Stop if found
                    if (video.channelId.equalsIgnoreCase(channel.channelId)) {

                        // Load channel thumbnail
                        if (!TextUtils.isEmpty(channel.thumbnailUrl)) {
                            Picasso.get().load(channel.thumbnailUrl).fit().centerInside().placeholder(DrawableRes.placeholder).into(vHolder.avatarImage);
                        }
                        // Stops at the first channel whose id matches, ignoring case.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public int getAdapterItemCount() {
        // Counts videos only; the base adds any header and footer rows.
        return videos.size();
    }

    @Override
    public RecyclerView.ViewHolder newFooterHolder(View itemView) {
        // Footer rows use the library's plain holder and get no binding here.
        return new UltimateRecyclerviewViewHolder<>(itemView);
    }

    @Override
    public RecyclerView.ViewHolder newHeaderHolder(View itemView) {
        return new UltimateRecyclerviewViewHolder<>(itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Every regular row uses the same layout; how covers are sized is decided at bind time.
        return new VideoItemHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.videoItem, parent, false));
    }

    public interface OnVideoClickListener {
        void onItemClick(int position);
    }

}
