/*
 * Binds video items to swipeable rows with action buttons, plus an optional trailing load-more
 * row, and routes taps to a SwipeActionListener. The item manager created in the constructor
 * tracks each row's swipe layout, and onBindViewHolder registers every item row with it.
 * Selection, compact mode and the load-more flag are plain fields read on each bind or count.
 * setSelectedPosition notifies the view itself, while setCompactMode and setShowLoadMore do not,
 * so their callers must notify it. Row taps are throttled by one click time shared by all holders.
 */
package app.feed2;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;

import app.core2.DrawableRes;
import app.core2.LayoutRes;
import app.core2.ResourceIds;
import util.AppUtils;
import app.model.Author;
import app.model.VideoInfo2;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;

public class SwipeListAdapter2 extends RecyclerSwipeAdapter {
    private WeakReference<Context> contextRef;
    /**
     * RecyclerView.NO_POSITION (-1) means no row is selected; each bind compares it with the row's
     * position.
     */
    public int selectedPosition = RecyclerView.NO_POSITION;
    private SwipeActionListener listener;
    /**
     * When true, getItemCount adds one load-more row after the items.
     */
    private boolean showLoadMore = false;
    /**
     * Checked first in every SwipeItemHolder click, so when false even closing the open swipe rows
     * is skipped.
     */
    private boolean clickEnabled = true;
    public boolean compactMode;
    private List<VideoInfo2> items;
    private List<Author> authors;
    /**
     * Shared by every holder, so the throttle spans rows: a tap on one row right after a tap on
     * another is dropped too.
     */
    private long lastClickTime = 0;
    /**
     * Minimum gap in milliseconds between accepted row taps; subclasses can change it.
     */
    protected int clickIntervalMs = 1500;

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return ResourceIds.swipeLayout;
    }

    /**
     * A tap anywhere on the footer row calls onLoadMore; onBindViewHolder never binds this holder.
     */
    public class LoadMoreHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public LoadMoreHolder(View View) {
            super(View);
            View.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            AppUtils.logWarning("OnClick", "Load More");
            listener.onLoadMore();
        }
    }

    /**
     * The item layout and the three buttons share one click handler that branches on the clicked
     * view's id.
     */
    public class SwipeItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout hiddenLayout;
        LinearLayout clickableLayout;

        ImageView thumbnail;
        ImageView avatar;
        TextView firstDateView;
        TextView secondDateView;
        TextView extraView;
        RelativeLayout actionsLayout;
        TextView secondButton;
        TextView firstButton;
        TextView thirdButton;

        SwipeLayout swipeLayout;
        TextView dateTagView;

        TextView titleView;
        TextView subtitleView;

        View detailsPanel;

        public SwipeItemHolder(View v) {
            super(v);
            hiddenLayout = v.findViewById(ResourceIds.hiddenLayout);
            swipeLayout = v.findViewById(ResourceIds.swipeLayout);
            clickableLayout = v.findViewById(ResourceIds.itemLayout);
            thumbnail = v.findViewById(ResourceIds.thumbnail);
            avatar = v.findViewById(ResourceIds.avatar);
            titleView = v.findViewById(ResourceIds.title);
            subtitleView = v.findViewById(ResourceIds.subtitle);
            firstDateView = v.findViewById(ResourceIds.firstCount);  // view count
            secondDateView = v.findViewById(ResourceIds.secondCount);
            extraView = v.findViewById(ResourceIds.time);
            firstButton = v.findViewById(ResourceIds.firstButton);
            secondButton = v.findViewById(ResourceIds.secondButton);
            thirdButton = v.findViewById(ResourceIds.thirdButton);
            dateTagView = v.findViewById(ResourceIds.dateTag);
            actionsLayout = v.findViewById(ResourceIds.actionsLayout);
            detailsPanel = v.findViewById(ResourceIds.detailsPanel);
            clickableLayout.setOnClickListener(this);
            secondButton.setOnClickListener(this);
            firstButton.setOnClickListener(this);
            thirdButton.setOnClickListener(this);
            hiddenLayout.setVisibility(View.GONE);
            // One listener per holder. When onStartOpen fires, every swipe layout except this
            // row's is closed.
            swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onHandRelease(SwipeLayout layout, float leftOffset, float topOffset) {

                }

                @Override
                public void onStartClose(SwipeLayout layout) {

                }

                @Override
                public void onStartOpen(SwipeLayout layout) {
                    mItemManger.closeAllExcept(swipeLayout);
                }

                @Override
                public void onClose(SwipeLayout layout) {

                }

                @Override
                public void onOpen(SwipeLayout layout) {


                }

                @Override
                public void onUpdate(SwipeLayout layout, int left, int top) {

                }
            });

        }

        @Override
        public void onClick(View v) {
            // Returning here skips closeAllItems as well as every listener call.
            if (!clickEnabled) return;

            int viewId = v.getId();
            // close any open swipe item first
            closeAllItems();
            if (viewId == ResourceIds.itemLayout){
                AppUtils.logWarning("OnClick", "Position : " + getAdapterPosition());

                long elapsed;
                // Example: an accepted tap at 10,000 ms and another at 11,200 ms gives 1,200 <
                // 1,500, so the second is dropped. lastClickTime is not updated, so a tap at
                // 11,600 ms gives 1,600 and passes.
                if ((elapsed = SystemClock.elapsedRealtime() - lastClickTime) < clickIntervalMs) {
                    AppUtils.logWarning("OnClick", "CLICK TOO FAST " );

                } else {
                    // The time is recorded for each accepted tap, even when the details panel is
                    // visible and no listener call follows.
                    lastClickTime = SystemClock.elapsedRealtime();
                    if ( detailsPanel.getVisibility() == View.GONE)
                        listener.onItemClick(getAdapterPosition()); // only while the details panel is hidden
                }
            }else
            if (viewId == ResourceIds.secondButton)
                listener.onItemAction(getAdapterPosition());
            else if (viewId == ResourceIds.firstButton) {
                // no action for this button
            } else if (viewId == ResourceIds.thirdButton) {
                // As with the other button, the position may be NO_POSITION if the row is
                // mid-change.
                listener.onItemExtra(getAdapterPosition());
            }
        }
    }


    /**
     * All four callbacks run on the view clicks handled by the two holder classes.
     */
    public interface SwipeActionListener {
        void onItemAction(int position);
        void onItemClick(int position);
        void onItemExtra(int position);
        void onLoadMore();
    }

    public SwipeListAdapter2(Context c, List<VideoInfo2> dataSource, List<Author> authors, boolean compactMode, SwipeActionListener listener) {
        // The manager must exist before any row is bound or any swipe starts, since bind and
        // closeAllExcept use it.
        mItemManger = new SwipeItemRecyclerMangerImpl(this);
        items = dataSource;
        this.authors = authors;
        contextRef = new WeakReference<>(c);
        this.listener = listener;
        this.compactMode = compactMode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
        // The type check keeps the footer away from items.get, which would be out of range there:
        // with 20 items the footer sits at position 20.
        if (genericHolder instanceof SwipeItemHolder) {
            final SwipeItemHolder holder = (SwipeItemHolder) genericHolder;
            VideoInfo2 item = items.get(position);
            String thumbnailUrl = item.thumbnailUrl;

            if (!TextUtils.isEmpty(thumbnailUrl)) {
                Picasso.get().load(thumbnailUrl).fit().centerCrop().into(holder.thumbnail);
            } else {
                Picasso.get().cancelRequest(holder.thumbnail);
                holder.thumbnail.setImageDrawable(null);
            }

            // Set on each bind, so a recycled row always reveals its actions with the LayDown
            // mode.
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

            holder.clickableLayout.setSelected(selectedPosition == position);
            holder.actionsLayout.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
            holder.thirdButton.setVisibility(compactMode ? View.GONE :  View.VISIBLE);
            // Compact and unselected shows the second button; compact and selected hides it, and
            // so do non-compact rows. The third button shows only in non-compact mode, and the
            // actions layout only on the selected row.
            holder.secondButton.setVisibility((selectedPosition != position) && compactMode ? View.VISIBLE : View.GONE);


            holder.titleView.setText(item.title);
            holder.subtitleView.setText(item.channelName);

            holder.firstDateView.setText(AppUtils.formatAbbreviated(contextRef.get(),0, item.viewCount));
            holder.secondDateView.setText(AppUtils.formatAbbreviated(contextRef.get(),0, item.likeCount));
            holder.extraView.setText(AppUtils.timeAgo(contextRef.get(), item.publishedAt));
            // An item with hidden set makes the panel GONE, which is the only case in which a row
            // tap reaches onItemClick.
            holder.detailsPanel.setVisibility(item.hidden ? View.GONE : View.VISIBLE);

            Picasso.get().cancelRequest(holder.avatar);
            // The avatar is reset on each bind, then the first author whose id equals authorId
            // ignoring case supplies the image. An empty URL on that author ends the search with
            // the placeholder kept.
            holder.avatar.setImageResource(DrawableRes.placeholder);
            if (authors != null)
                for(Author author :authors){
                    if (item.authorId != null && item.authorId.equalsIgnoreCase(author.id)) {
                        String authorUrl = author.avatarUrl;
                        if (!TextUtils.isEmpty(authorUrl))
                            Picasso.get().load(author.avatarUrl).fit().centerInside().placeholder(DrawableRes.placeholder).into(holder.avatar);
                        break;
                    }
                }

            // DateUtils.isToday reads publishedAt as epoch milliseconds in the device's time zone.
            if (!compactMode)
                holder.dateTagView.setVisibility(DateUtils.isToday(item.publishedAt)? View.VISIBLE : View.GONE);
            else
                holder.dateTagView.setVisibility(View.GONE);
            // Registers this row's view and position with the item manager, which closeAllItems
            // and closeAllExcept then act on.
            mItemManger.bind(genericHolder.itemView, position);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 comes from getItemViewType for the footer position; every other type gets a swipe
        // item row.
        if (viewType == 1 ){
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.loadMoreItem, parent, false);
            return          new LoadMoreHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.swipeItem, parent, false);
            return new SwipeItemHolder(view);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the footer, and only while showLoadMore is true.
        if (isFooterPosition(position))
            return 1;
        return 0;
    }

    @Override
    public int getItemCount() {
        int count = items.size();
        // Example: 20 items with showLoadMore gives 21 rows; 0 items gives a single footer row at
        // position 0.
        if (showLoadMore )return count + 1;
        return count;
    }

    public boolean isFooterPosition(int position) {
        // getItemCount already includes the footer, so count - 1 is its position: 20 when there
        // are 20 items.
        return position == getItemCount()-1 && showLoadMore ;
    }

    public void setCompactMode(boolean compactMode){
        // Changes no rows on screen until the adapter is notified.
        this.compactMode = compactMode;
    }

    public void setShowLoadMore(boolean loadMore){
        // Changes the count without notifying, so the caller must notify the adapter for the
        // footer to appear or go.
        this.showLoadMore = loadMore;
    }

    public void setSelectedPosition(int position){
        // Selection changes visibility in both the old and new selected rows, so every open swipe
        // is closed and all rows are rebound.
        this.selectedPosition =  position;
        closeAllItems();
        notifyDataSetChanged();
    }
}
