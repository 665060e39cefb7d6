/*
 * Shows video banners in a near-endless ViewPager carousel. getCount always reports 3000 pages,
 * and getRealPosition folds each page index back onto the videos list with a modulo. addVideo
 * grows videos and cardViews together. instantiateItem inflates, binds and records a page under
 * its real position, and destroyItem clears that slot. The view fields point only at the most
 * recently inflated page, so bindPage has to run straight after instantiateItem looks them up.
 * Clicks read the page index from the view's tag and report the real video position.
 */
package app.feed2;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import app.core2.DrawableRes;
import app.core2.LayoutRes;
import app.core2.ResourceIds;
import util.AppUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.model.Author;
import app.model.VideoInfo2;
import transform.CornerTransform;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private List<VideoInfo2> videos = new ArrayList<>();
    /**
     * Parallel to videos, with one slot per video indexed by real position; null means no page for
     * that video is currently instantiated. Several virtual pages can map to the same video, so a
     * later page overwrites the slot and destroying any of them clears it.
     */
    private List<CardView> cardViews = new ArrayList<>();
    private WeakReference<Context> contextRef;
    private int viewType;
    private List<Author> channels;
    private OnBannerClickListener listener;

    // Layout components
    private CardView cardView;
    /**
     * These fields are reassigned on every instantiateItem call, so they hold the newest page's
     * views only; bindPage writes through them without receiving the views as arguments.
     */
    private ImageView coverImage;
    private ImageView avatarImage;
    private ImageView thumbnailImage;
    private TextView titleText;
    private TextView dateText;
    private TextView countText;
    private RelativeLayout infoLayout;
    private LinearLayout badgeLayout;

    /**
     * channels may be null, in which case bindPage skips the channel thumbnail lookup. viewType
     * picks the icon drawable in bindPage.
     */
    public BannerPagerAdapter(Context context, List<Author> channels, int viewType, OnBannerClickListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.channels = channels;
        this.listener = listener;
        this.viewType = viewType;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Inflate view
        View itemView = LayoutInflater.from(container.getContext()).inflate(LayoutRes.bannerPage, container, false);

        // Initialize view components
        cardView = itemView.findViewById(ResourceIds.card);
        coverImage = itemView.findViewById(ResourceIds.coverImage);
        thumbnailImage = itemView.findViewById(ResourceIds.channelThumbnail);
        avatarImage = itemView.findViewById(ResourceIds.typeIcon);
        titleText = itemView.findViewById(ResourceIds.title);
        dateText = itemView.findViewById(ResourceIds.todayBadge);
        countText = itemView.findViewById(ResourceIds.viewCount);
        infoLayout = itemView.findViewById(ResourceIds.infoLayout);
        badgeLayout = itemView.findViewById(ResourceIds.extraLayout);
        // The extra layout starts hidden on every page and nothing here shows it again.
        badgeLayout.setVisibility(View.GONE);

        // Set tag & listener
        itemView.setTag(position);
        // The tag stores the virtual page index, not the video index; onClick converts it with
        // getRealPosition.
        itemView.setOnClickListener(this);

        // Populate views
        bindPage(getVideoCount() == 0 ? null : videos.get(getRealPosition(position)), itemView);

        // Add view to container
        container.addView(itemView);

        // Keep view reference
        if (getVideoCount() > 0) {
            // set needs the slot to exist already, which addVideo guarantees by adding a null slot
            // per video. For example, with 4 videos page 1502 stores its card at 1502 % 4 = 2.
            cardViews.set(getRealPosition(position), cardView);
        }

        // Return view
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Remove view from container
        container.removeView((View) object);

        // Remove view reference
        if (getVideoCount() > 0) {
            // Clears the slot for this real position, even if another instantiated page maps to
            // the same video.
            cardViews.set(getRealPosition(position), null);
        }
    }

    /**
     * When item is null, meaning no videos yet, only the info layout is hidden and the other views
     * keep whatever they showed.
     */
    private void bindPage(VideoInfo2 item, View itemView) {

        // Toggle visibility
        infoLayout.setVisibility(item != null ? View.VISIBLE : View.GONE);

        // If item available
        if (item != null) {

            // Load cover art
            if (!TextUtils.isEmpty(item.thumbnailUrl)) {
                // The cover is cropped to fill the view and given rounded corners; an empty URL
                // leaves the previous image in place.
                Picasso.get().load(item.thumbnailUrl).fit().centerCrop().transform(new CornerTransform(20, 2)).noFade().into(coverImage);
            }

            // Load the icon for the current view type
            int drawable = 0;
            // Types 0 and 2 use the primary icon and types 1 and 3 use the secondary one; any
            // other value leaves drawable at 0.
            switch (viewType) {
                case 0:
                    drawable = DrawableRes.bannerIconPrimary;
                    break;
                case 1:
                    drawable = DrawableRes.bannerIconSecondary;
                    break;
                case 2:
                    drawable = DrawableRes.bannerIconPrimary;
                    break;
                case 3:
                    drawable = DrawableRes.bannerIconSecondary;
                    break;
            }
            Picasso.get().load(drawable).fit().centerCrop().transform(new CornerTransform(20, 2)).noFade().into(avatarImage);

            // Populate view components
            titleText.setText(item.title);
            countText.setText(AppUtils.formatNumber(item.viewCount, 1, true, 0));
            // The today badge is visible only when publishedAt falls on the current day.
            dateText.setVisibility(DateUtils.isToday(item.publishedAt) ? View.VISIBLE : View.GONE);

            // If channels available
            if (channels != null) {

                // Loop thru each channel
                for (Author channel : this.channels) {

                    // Stop if found
                    if (item.channelId.equalsIgnoreCase(channel.channelId)) {

                        // Load channel thumbnail
                        if (!TextUtils.isEmpty(channel.thumbnailUrl)) {
                            // Channels are matched on channelId ignoring case, and the first match
                            // wins. Glide is used here while the other images use Picasso.
                            Glide.with(thumbnailImage).load(channel.thumbnailUrl).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(thumbnailImage);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object returned by instantiateItem is its own inflated view, so identity
        // comparison is enough.
        return view == object;
    }

    /**
     * Adds a null card slot first so cardViews and videos stay the same length. The pager is not
     * notified here.
     */
    public void addVideo(VideoInfo2 video) {
        this.cardViews.add(null);
        this.videos.add(video);
    }

    /**
     * Replaces the video in place and leaves cardViews unchanged; an already inflated page keeps
     * showing the old data until it is rebuilt.
     */
    public void setVideo(int position, VideoInfo2 video) {
        this.videos.set(position, video);
    }

    public int getVideoCount() {
        return this.videos.size();
    }

    public int getRealPosition(int position) {
        // An empty list returns 0 instead of taking a modulo by zero.
        if (getVideoCount() == 0) {
            return 0;
        } else {
            // For example, page 7 with 3 videos gives 7 % 3 = 1.
            return position % getVideoCount();
        }
    }

    // Define number of pages in viewpager
    @Override
    public int getCount() {
        // The count stays fixed at 3000 whatever the number of videos, so swiping feels endless.
        // With no videos, the pages still inflate with their info layout hidden.
        return 3000;
    }

    // Handle cell click
    @Override
    public void onClick(View v) {
        // The tag set in instantiateItem is boxed as an Integer, so the cast unboxes the virtual
        // page index.
        listener.onBannerClick(getRealPosition((int) v.getTag()));
    }

    public interface OnBannerClickListener {
        void onBannerClick(int position);
    }

}
