/*
 * Binds a list of video items to rows that show a thumbnail, title, channel name, two abbreviated
 * counts, a relative publish time and the matching author's avatar, with images loaded through
 * Picasso. The adapter keeps the caller's article and author lists by reference and reads them on
 * every bind. A tap on a row's clickable layout goes from the holder to the listener with the
 * holder's adapter position. The context is held weakly and fetched again on each bind for
 * formatting.
 */
package app.feed2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;

import app.core2.DrawableRes;
import app.core2.LayoutRes;
import app.core2.ResourceIds;
import util.AppUtils;
import app.model.Author;
import app.model.VideoInfo2;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

public class ArticleListAdapter extends com.marshalchen.ultimaterecyclerview.UltimateViewAdapter {
    /**
     * Held weakly so the adapter alone does not keep the context reachable; each bind calls get()
     * again instead of caching the result.
     */
    private WeakReference<Context> contextRef;
    /**
     * Indexed directly by bind position and sized by getAdapterItemCount, so every bound position
     * must lie within this list.
     */
    private List<VideoInfo2> articles;
    /**
     * May be null, which onBindViewHolder checks before scanning it.
     */
    private List<Author> authors;
    private OnItemClickListener listener;

    public ArticleListAdapter(Context c, List<VideoInfo2> dataSource, List<Author> authorList, OnItemClickListener listener) {
        articles = dataSource;
        this.authors = authorList;
        contextRef = new WeakReference<>(c);
        this.listener = listener;
    }


    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Looks up its child views once per inflated row, so later binds only set content on them.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout hiddenLayout;
        ImageView thumbnail;
        ImageView avatar;
        TextView firstDateView;
        TextView secondDateView;
        TextView timeView;
        TextView extraView;
        LinearLayout clickableLayout;

        TextView titleView;
        TextView subtitleView;

        public ArticleViewHolder(View v) {
            super(v);
            hiddenLayout = v.findViewById(ResourceIds.hiddenLayout);
            clickableLayout = v.findViewById(ResourceIds.itemLayout);
            thumbnail = v.findViewById(ResourceIds.thumbnail);
            avatar = v.findViewById(ResourceIds.avatar);
            titleView = v.findViewById(ResourceIds.title);
            subtitleView = v.findViewById(ResourceIds.subtitle);
            firstDateView = v.findViewById(ResourceIds.firstCount);  // view count
            secondDateView = v.findViewById(ResourceIds.secondCount);
            timeView = v.findViewById(ResourceIds.time);
            extraView  = v.findViewById(ResourceIds.dateTag);
            clickableLayout.setOnClickListener(this);

            // Hidden at creation; no bind in this adapter makes it visible again.
            hiddenLayout.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            AppUtils.logWarning("onItemClick", "Position : " + getAdapterPosition());
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row's item is
            // being removed or updated, and the listener receives that value unchanged.
            listener.onItemClick(getAdapterPosition());
        }


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
        // Rows whose type is not 0 are skipped entirely, so header and footer holders keep their
        // inflated content.
        if (getItemViewType(position) == 0) {
            ArticleViewHolder holder = (ArticleViewHolder) genericHolder;


            VideoInfo2 item = articles.get(position);
            String thumbnailUrl = item.thumbnailUrl;

            if (!TextUtils.isEmpty(thumbnailUrl)) {
                Picasso.get().load(thumbnailUrl).fit().centerCrop().into(holder.thumbnail);
            } else {
                // Cancelling stops an earlier, still pending load for this recycled ImageView from
                // arriving after the image is cleared.
                Picasso.get().cancelRequest(holder.thumbnail);
                holder.thumbnail.setImageDrawable(null);
            }

            holder.titleView.setText(item.title);
            holder.subtitleView.setText(item.channelName);

            // The view count and like count are both passed to AppUtils.formatAbbreviated with the
            // same second argument, 0.
            holder.firstDateView.setText(AppUtils.formatAbbreviated(contextRef.get(),0, item.viewCount));
            holder.secondDateView.setText(AppUtils.formatAbbreviated(contextRef.get(),0, item.likeCount));
            holder.timeView.setText(AppUtils.timeAgo(contextRef.get(), item.publishedAt));

            // Each bind scans the author list linearly. Ids match ignoring case, and the first
            // match wins. A null list, a null authorId or no match leaves the avatar on the placeholder.
            Picasso.get().cancelRequest(holder.avatar);
            // Cancelling before the placeholder is set keeps a late load for the row's previous
            // author from replacing it.
            holder.avatar.setImageResource(DrawableRes.placeholder);
            if (this.authors != null)
            for(Author author :this.authors){
                if (item.authorId != null && item.authorId.equalsIgnoreCase(author.id)) {
                    String authorUrl = author.avatarUrl;
                    // A matched author with an empty avatarUrl still ends the loop, so the
                    // placeholder stays even if a later author has the same id.
                    if (!TextUtils.isEmpty(authorUrl))
                        Picasso.get().load(author.avatarUrl).fit().centerInside().placeholder(DrawableRes.placeholder).into(holder.avatar);
                    break;
                }
            }
        }
    }


    @Override
    public int getAdapterItemCount() {
        // Reports only the size of the article list.
        return articles.size();
    }

    @Override
    public RecyclerView.ViewHolder newFooterHolder(View view) {
        // Footer and header rows get the library's generic holder and are never bound here.
        return new UltimateRecyclerviewViewHolder<>(view);
    }

    @Override
    public RecyclerView.ViewHolder newHeaderHolder(View view) {
        return new UltimateRecyclerviewViewHolder<>(view);
    }

    /**
     * Every holder built here is an ArticleViewHolder; inflating with attachToRoot false applies
     * the parent's layout params and leaves attaching to RecyclerView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.articleItem, parent, false);
        return new ArticleViewHolder(v);
    }


}
