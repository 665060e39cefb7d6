/*
 * Builds one swipeable page per News item, each showing a video thumbnail, a headline and, for
 * non-live items, a formatted time. Pages are created in instantiateItem from the current list,
 * sized in normal or large style, and report taps to a NewsClickListener. Because getItemPosition
 * returns POSITION_NONE, every notifyDataSetChanged discards and rebuilds all pages. That rebuild
 * is how setLarge, and a list passed to setNewsList, reach the screen.
 */
package app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.theme.ThemeResourceSets;
import com.valletro.android.dm.model.News;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewsVideoPagerAdapter extends PagerAdapter {

    private List<News> newsList;
    private NewsClickListener clickListener;
    private DisplayImageOptions displayOptions;
    private Context context;
    private boolean large;

    public NewsVideoPagerAdapter(Context context, List<News> newsList, NewsClickListener clickListener) {
        this.newsList = newsList;
        this.clickListener = clickListener;
        this.context = context;

        // Built once. The same fallback drawable, picked by AppUtils.marketType, shows while
        // loading, on failure and for an empty URI. Images are cached in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
                .showImageOnFail(ThemeResourceSets.newsVideoThumbnailFallbacks[AppUtils.marketType])
                .showImageOnLoading(ThemeResourceSets.newsVideoThumbnailFallbacks[AppUtils.marketType])
                .showImageForEmptyUri(ThemeResourceSets.newsVideoThumbnailFallbacks[AppUtils.marketType])
                .build();
    }

    public void setLarge(boolean large) {
        // Notifies only on a real change, which rebuilds every page with the new sizes.
        if (this.large != large) {
            this.large = large;
            notifyDataSetChanged();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // newsList must be non-null here.
        return newsList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final News news = newsList.get(position);

        View newsView;

        // Live videos get their own layout. Both layouts need text_view_time as well as the
        // thumbnail and headline views, because the time view is resized below for every item.
        if (news.getBooleanExtra("is_live_video", false)) {
            newsView = LayoutInflater.from(container.getContext()).inflate(R.layout.list_item_top_news_live_video, container, false);
        } else {
            newsView = LayoutInflater.from(container.getContext()).inflate(R.layout.list_item_top_news_video, container, false);
        }

        ImageView thumbnail = (ImageView) newsView.findViewById(R.id.image_view_video_thumbnail);
        TextView headline = (TextView) newsView.findViewById(R.id.text_view_headline);
        TextView time = (TextView) newsView.findViewById(R.id.text_view_time);

        ImageLoader.getInstance().displayImage(news.getStringExtra("thumbnail"), thumbnail, displayOptions);
        headline.setText(news.getStringExtra("headline"));

        // Live items keep the time text the layout already has; a missing date_time becomes 0
        // before formatting.
        if (!news.getBooleanExtra("is_live_video", false)) {
            time.setText(AppUtils.formatTimestamp(context, news.getLongExtra("date_time", 0)));
        }

        // Whether a page is clickable is decided when it is built. The handler reads the
        // clickListener field and looks up newsList by index only at click time.
        if (clickListener != null) {
            newsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onNewsClick(newsList.get(position));
                }
            });
        }

        // Large mode uses fixed 24dip and 16dip text and a 10dip bottom margin on the headline's
        // parent; at display density 2.0 that margin is 20 pixels. The parent must use
        // MarginLayoutParams, or the cast fails.
        if (large) {
            headline.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            time.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            ((ViewGroup.MarginLayoutParams) ((View) headline.getParent()).getLayoutParams()).bottomMargin =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                            context.getResources().getDisplayMetrics());
        } else {
            // getDimension returns pixels, hence COMPLEX_UNIT_PX; in this mode the parent's bottom
            // margin is set to 0.
            headline.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.top_news_headline_text_size));
            time.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.top_news_time_text_size));


            ((ViewGroup.MarginLayoutParams) ((View) headline.getParent()).getLayoutParams()).bottomMargin = 0;
        }

        container.addView(newsView);

        return newsView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the page view itself.
        return view == object;
    }

    public interface NewsClickListener {
        void onNewsClick(News news);
    }

    public void setNewsList(List<News> newsList) {
        this.newsList = newsList;
    }

    public void setClickListener(NewsClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
