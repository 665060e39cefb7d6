/*
 * Binds News items to two kinds of rows. The first mRecommendedCount positions use a recommended
 * layout with a 16:9 thumbnail, and the rest use a headline layout with a photo. Each getView
 * inflates or recycles a view holder, restyles it for normal or large mode, and fills the title,
 * time and top-50 icon. When mShowVotes is false, it also binds the read marker and the recommend,
 * bullish and bearish vote buttons: read state comes from the Setting's "read_news" list, and the
 * user's earlier votes come from the optional NewsItem list, matched by news id.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.valletro.android.dm.model.News;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.NewsViewUtilsKt;

import app.bubble.NewsItem;
import app.theme.ThemeResourceSets;
import androidx.core.content.ContextCompat;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Calendar;
import java.util.List;

public class NewsListAdapter extends ArrayAdapter<News> {

	/**
	 * Shared by both row kinds. Images are cached in memory and on disk, a default image shows
	 * while loading or for an empty URI, and a theme colour shows when loading fails.
	 */
	private DisplayImageOptions mImageOptions;
	/**
	 * Rows below this position use the recommended layout. Changing the value through
	 * setRecommendedCount changes the view type of positions already shown.
	 */
	private int mRecommendedCount = 5;
	private boolean mShowVotes = false;
	/**
	 * May be null. findNewsItem then finds nothing and no earlier vote is marked.
	 */
	private List<NewsItem> mNewsItems;
	private Setting mSettings;
	private View.OnClickListener mOnClickListener;
	/**
	 * Pixel height applied to every headline row; setLargeMode recomputes it.
	 */
	private int mItemHeight = 0;
	private boolean large;

	public NewsListAdapter(Context context, List<News> news, Setting setting) {
		// Passes showVotes as true and a null listener, so rows built this way never call
		// bindVotes and never reach the null listener.
		this(context, news, true, setting, null, null);
	}

	public void setRecommendedCount(int count) {
		mRecommendedCount = count;
	}

	public NewsListAdapter(Context context, List<News> news, boolean showVotes,
			Setting settings, List<NewsItem> newsItems, View.OnClickListener listener) {
		// text_view_time is only handed to ArrayAdapter. getView here inflates its own layouts and
		// never calls super.getView.
		super(context, R.layout.list_item_recommended_news, R.id.text_view_time,
				news);

		mShowVotes = showVotes;
		mNewsItems = newsItems;
		mSettings = settings;
		mOnClickListener = listener;

		ColorDrawable colorDrawable = new ColorDrawable(
				ThemeResourceSets.newsVideoPaletteColors[AppUtils.marketType]);

		Drawable loadingImageDrawable = ContextCompat.getDrawable(context, R.drawable.breaking_news_default_image);

		mImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnLoading(loadingImageDrawable)
				.showImageOnFail(colorDrawable)
				.showImageForEmptyUri(loadingImageDrawable)
				.build();

		// At this point large still holds its default false, so the normal height is used until
		// setLargeMode is called.
		mItemHeight = getContext().getResources().getDimensionPixelSize(large ? R.dimen.news_headline_list_item_height_large : R.dimen.news_headline_list_item_height);
	}

	/**
	 * Linear search with a case-insensitive id match; the first match wins when ids repeat. newsId
	 * must be non-null, since equalsIgnoreCase is called on it.
	 */
	private NewsItem findNewsItem(String newsId) {
		if (mNewsItems == null || mNewsItems.isEmpty()) {
			return null;
		}
		for (NewsItem item : mNewsItems) {
			if (newsId.equalsIgnoreCase(item.getNewsId())) {
				return item;
			}
		}
		return null;
	}

	@Override
	public int getItemViewType(int position) {
		// With the default of 5, positions 0 to 4 are recommended rows and later positions are
		// headlines; a count of 0 makes every row a headline.
		if (position < mRecommendedCount) {
			return 0; // recommended news
		} else {
			return 1; // headline news
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, so ListView only passes a convertView
		// of the same kind, which the holder casts rely on.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			return getRecommendedView(position, convertView, parent);
		} else {
			return getHeadlineView(position, convertView, parent);
		}
	}

	private View getRecommendedView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_recommended_news, parent, false);
			view.setTag(new RecommendedHolder(view));
		}
		RecommendedHolder holder = (RecommendedHolder) view.getTag();
		News news = getItem(position);

		// Styling runs on every bind, because a recycled view may have been styled for the other
		// mode.
		styleRecommendedItem(holder);

		if (!holder.sized) {
			// size the thumbnail to a 16:9 ratio once it has been measured
			holder.thumbnail.post(new Runnable() {
				@Override
				public void run() {
					// For example, a measured width of 320 px gives round(320 / 16 * 9) = 180 px.
					// The sized flag stops later binds of this holder from posting again.
					int half = Math.round(holder.thumbnail.getMeasuredWidth() / 16.0f * 9.0f);
					holder.thumbnail.getLayoutParams().height = half;
					holder.sized = true;
					holder.thumbnail.invalidate();
					holder.thumbnail.requestLayout();
				}
			});
		}

		ImageLoader.getInstance().displayImage(news.getStringExtra("thumbnail"), holder.thumbnail, mImageOptions);
		holder.title.setText(news.getStringExtra("headline"));
		holder.time.setText(AppUtils.formatTimestamp(getContext(), news.getLongExtra("date_time", 0)));
		holder.top50Icon.setVisibility(news.getBooleanExtra("is_top_50", false) ? View.VISIBLE : View.GONE);

		// The read icon, vote buttons and translate view are bound here only when mShowVotes is
		// false.
		if (!mShowVotes) {
			holder.unreadIcon.setVisibility(View.VISIBLE);
			holder.setVoteVisibility(View.VISIBLE);
			bindReadIcon(holder, news);
			bindVotes(holder, news);
			NewsViewUtilsKt.updateTranslateView(view, news, large);
		}

		return view;
	}

	private View getHeadlineView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_news_headline, parent, false);
			view.setTag(new HeadlineHolder(view));
		}
		HeadlineHolder holder = (HeadlineHolder) view.getTag();
		News news = getItem(position);

		styleHeadlineItem(holder);

		holder.title.setText(news.getStringExtra("headline"));
		holder.time.setText(AppUtils.formatTimestamp(getContext(), news.getLongExtra("date_time", 0)));
		// Source and overlay are hidden on every bind; the photo's container is instead shown or
		// hidden by mImageLoadListener.
		holder.source.setVisibility(View.GONE);
		holder.overlay.setVisibility(View.GONE);
		holder.top50Icon.setVisibility(news.getBooleanExtra("is_top_50", false) ? View.VISIBLE : View.GONE);
		// Tapping the top-50 icon goes through openHotNews.
		holder.top50Icon.setOnClickListener(this::openHotNews);
		if (!mShowVotes) {
			holder.unreadIcon.setVisibility(View.VISIBLE);
			holder.setVoteVisibility(View.VISIBLE);
			bindReadIcon(holder, news);
			bindVotes(holder, news);
		}

		// Unlike the recommended row, this call passes mImageLoadListener, which keeps the photo's
		// parent hidden until the image has loaded.
		ImageLoader.getInstance().displayImage(news.getStringExtra("thumbnail"), holder.photo, mImageOptions, mImageLoadListener);

		// Runs whatever mShowVotes is, whereas in the recommended row it sits inside the vote
		// branch.
		NewsViewUtilsKt.updateTranslateView(view, news, large);

		return view;
	}

	private void bindReadIcon(BaseHolder holder, News news) {
		String newsId = news.getStringExtra("news_id");
		String sourceId = news.getStringExtra("source_id");

		// The read key is the source id followed by the news id: source "S" and news "42" give
		// "S42".
		if (mSettings.getStringArrayListExtra("read_news").contains(sourceId + newsId)) {
			holder.unreadIcon.setImageResource(ThemeResourceSets.newsReadIds[AppUtils.marketType]);
		} else {
			holder.unreadIcon.setImageResource(ThemeResourceSets.newsUnreadIds[AppUtils.marketType]);
		}
	}

	private void bindVotes(BaseHolder holder, News news) {
		// Reset
		holder.resetVoteState();

		// The user's own earlier votes, 0 or 1 each, added to the server counts shown at the end.
		int voteRecommend = 0;
		int voteBullish = 0;
		int voteBearish = 0;

		// isOutdated returns true only for news recent enough to vote on, and also enables or
		// disables the icons. For older news the click listeners are cleared instead.
		if (holder.isOutdated(news.getLongExtra("date_time", 0))) {
			NewsItem newsItem = findNewsItem(news.getStringExtra("news_id"));
			if (newsItem != null) {
				holder.recommendIcon.setSelected(newsItem.isFlagged());
				holder.recommendLayout.setSelected(newsItem.isFlagged());
				voteRecommend = newsItem.isFlagged() ? 1 : 0;

				// Priority 2 marks an earlier bearish vote and priority 1 a bullish one; any other
				// value leaves both unselected.
				switch (newsItem.getPriority()) {
				case 2:
					voteBearish = 1;

					holder.bullishIcon.setSelected(false);
					holder.bearishIcon.setSelected(true);

					holder.bullishIcon.setSelected(false);
					holder.bearishLayout.setSelected(true);
					break;
				case 1:
					voteBullish = 1;

					holder.bullishIcon.setSelected(true);
					holder.bearishIcon.setSelected(false);

					holder.bullishLayout.setSelected(true);
					holder.bearishLayout.setSelected(false);
					break;
				case 0:
				default:

					holder.bullishIcon.setSelected(false);
					holder.bearishIcon.setSelected(false);

					holder.bullishIcon.setSelected(false);
					holder.bearishLayout.setSelected(false);
					break;
				}
			}

			// The News item is stored as the tag on each vote layout, so the forwarded listener
			// can read which item was voted on.
			holder.recommendLayout.setTag(news);
			holder.bullishLayout.setTag(news);
			holder.bearishLayout.setTag(news);

			holder.recommendLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The shown count is the server count, plus one if the icon was not yet
					// selected. For example, "12" while unselected shows 13 and selects the icon,
					// and a second tap shows 12 and deselects it. The flip happens before the
					// listener is called.
					int vote = AppUtils.parseIntSafe(news.getStringExtra("recommend_count"));
					vote = holder.recommendIcon.isSelected() ? vote : vote + 1;
					vote = Math.max(0, vote);
					holder.recommendCount.setText(AppUtils.formatAmount(vote));
					holder.recommendIcon.setSelected(!holder.recommendIcon.isSelected());
					mOnClickListener.onClick(v);
				}
			});

			holder.bullishLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int vote = AppUtils.parseIntSafe(news.getStringExtra("bullish_count"));
					vote = holder.bullishIcon.isSelected() ? vote : vote + 1;
					vote = Math.max(0, vote);
					holder.bullishCount.setText(AppUtils.formatAmount(vote));
					holder.bullishIcon.setSelected(!holder.bullishIcon.isSelected());
					mOnClickListener.onClick(v);
				}
			});

			holder.bearishLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int vote = AppUtils.parseIntSafe(news.getStringExtra("bearish_count"));
					vote = holder.bearishIcon.isSelected() ? vote : vote + 1;
					vote = Math.max(0, vote);
					holder.bearishCount.setText(AppUtils.formatAmount(vote));
					holder.bearishIcon.setSelected(!holder.bearishIcon.isSelected());
					mOnClickListener.onClick(v);
				}
			});
		} else {
			holder.recommendLayout.setOnClickListener(null);
			holder.bullishLayout.setOnClickListener(null);
			holder.bearishLayout.setOnClickListener(null);
		}

		// An empty or missing count hides both the icon and the count. Otherwise the server count
		// plus the earlier vote is shown, never below zero.
		String strBullish = news.getStringExtra("bullish_count");
		if (!TextUtils.isEmpty(strBullish)) {
			holder.bullishIcon.setVisibility(View.VISIBLE);
			holder.bullishCount.setVisibility(View.VISIBLE);
			holder.bullishCount.setText(AppUtils.formatAmount(Math.max(0, AppUtils.parseIntSafe(strBullish) + voteBullish)));
		} else {
			holder.bullishIcon.setVisibility(View.GONE);
			holder.bullishCount.setVisibility(View.GONE);
			holder.bullishCount.setText("");
		}

		String strBearish = news.getStringExtra("bearish_count");
		if (!TextUtils.isEmpty(strBearish)) {
			holder.bearishIcon.setVisibility(View.VISIBLE);
			holder.bearishCount.setVisibility(View.VISIBLE);
			holder.bearishCount.setText(AppUtils.formatAmount(Math.max(0, AppUtils.parseIntSafe(strBearish) + voteBearish)));
		} else {
			holder.bearishIcon.setVisibility(View.GONE);
			holder.bearishCount.setVisibility(View.GONE);
			holder.bearishCount.setText("");
		}

		String strRecommend = news.getStringExtra("recommend_count");
		if (!TextUtils.isEmpty(strRecommend)) {
			holder.recommendIcon.setVisibility(View.VISIBLE);
			holder.recommendCount.setVisibility(View.VISIBLE);
			holder.recommendCount.setText(AppUtils.formatAmount(Math.max(0, AppUtils.parseIntSafe(strRecommend) + voteRecommend)));
		} else {
			holder.recommendIcon.setVisibility(View.GONE);
			holder.recommendCount.setVisibility(View.GONE);
			holder.recommendCount.setText("");
		}
	}

	private void openHotNews(View view) {
		// Only a MainActivity context opens the page; any other context makes the tap do nothing.
		Context context = view.getContext();
		if (context instanceof MainActivity) {
			// The news settings are written before the page is opened.
			AppUtils.initNewsSetting(mSettings, "mostread", false, R.string.news_main_page_header_hot_news, 1);
			((MainActivity) context).openPage(6);
		}
	}

	/**
	 * Toggles the image view's parent, not the view itself. The parent is hidden when loading
	 * starts, fails or is cancelled, and shown only on completion, so a headline without a loaded
	 * photo shows no photo area.
	 */
	private ImageLoadingListener mImageLoadListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String uri, View view) {
			View parent = (View) view.getParent();
			parent.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingFailed(String uri, View view, FailReason failReason) {
			View parent = (View) view.getParent();
			parent.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
			View parent = (View) view.getParent();
			parent.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingCancelled(String uri, View view) {
			View parent = (View) view.getParent();
			parent.setVisibility(View.GONE);
		}
	};

	/**
	 * sized records whether the 16:9 height has already been applied to this holder's thumbnail.
	 */
	private static class RecommendedHolder extends BaseHolder {
		ImageView thumbnail;
		TextView title;
		TextView time;
		boolean sized = false;

		RecommendedHolder(View root) {
			super(root);
			this.thumbnail = root.findViewById(R.id.image_view);
			this.title = root.findViewById(R.id.text_view_title);
			this.time = root.findViewById(R.id.text_view_time);
		}
	}

	private static class HeadlineHolder extends BaseHolder {
		ImageView photo;
		TextView time;
		TextView title;
		TextView source;
		View overlay;
		View bottomInfo;

		HeadlineHolder(View root) {
			super(root);
			this.photo = root.findViewById(R.id.image_view_headline_photo);
			this.time = root.findViewById(R.id.text_view_time);
			this.title = root.findViewById(R.id.text_view_title);
			this.source = root.findViewById(R.id.text_view_headline_source);
			this.overlay = root.findViewById(R.id.view_headline_thumbnail_overlay);
			this.bottomInfo = root.findViewById(R.id.layout_bottom_info_container);
		}
	}

	/**
	 * Looks up the read marker, the three vote buttons with their counts, and the top-50 icon.
	 * Both row layouts must contain these ids, since both holders call this constructor.
	 */
	private static class BaseHolder {

		View root;
		ImageView unreadIcon;
		ImageView recommendIcon;
		ImageView bearishIcon;
		ImageView bullishIcon;
		TextView recommendCount;
		TextView bullishCount;
		TextView bearishCount;
		View recommendLayout;
		View bearishLayout;
		View bullishLayout;
		ImageView top50Icon;

		BaseHolder(View root) {
			this.root = root;
			this.unreadIcon = root.findViewById(R.id.image_view_news_unread);
			this.recommendIcon = root.findViewById(R.id.image_view_recommend_count);
			this.bearishIcon = root.findViewById(R.id.image_view_bearish_count);
			this.bullishIcon = root.findViewById(R.id.image_view_bullish_count);
			this.recommendCount = root.findViewById(R.id.text_view_recommend_count);
			this.bullishCount = root.findViewById(R.id.text_view_bullish_count);
			this.bearishCount = root.findViewById(R.id.text_view_bearish_count);
			this.recommendLayout = root.findViewById(R.id.layout_recommend);
			this.bearishLayout = root.findViewById(R.id.layout_bearish);
			this.bullishLayout = root.findViewById(R.id.layout_bullish);
			this.top50Icon = root.findViewById(R.id.image_view_top50);
		}

		/**
		 * Integer division truncates to whole days, so the news must be at least one full day past
		 * the point one month back. For example, news 10 days old in a 30-day month gives a diff
		 * of 20 and returns true, while news 29.5 days old gives 0 and returns false.
		 */
		boolean isOutdated(long dateTime) {
			Calendar calendarOfNews = Calendar.getInstance();
			calendarOfNews.setTimeInMillis(dateTime);
			// votes are only allowed on news newer than one month
			Calendar beginningCalendar = Calendar.getInstance();
			beginningCalendar.add(Calendar.MONTH, -1);
			long diff = (calendarOfNews.getTimeInMillis() - beginningCalendar.getTimeInMillis()) / (24 * 60 * 60 * 1000);

			if (diff <= 0) {
				this.recommendIcon.setEnabled(false);
				this.bullishIcon.setEnabled(false);
				this.bearishIcon.setEnabled(false);
			} else {
				this.recommendIcon.setEnabled(true);
				this.bullishIcon.setEnabled(true);
				this.bearishIcon.setEnabled(true);
			}

			return diff > 0;
		}

		void setVoteVisibility(int visibility) {
			this.recommendLayout.setVisibility(visibility);
			this.bearishLayout.setVisibility(visibility);
			this.bullishLayout.setVisibility(visibility);
		}

		/**
		 * Clears every selection, so a recycled row does not show the previous item's votes before
		 * bindVotes reapplies them.
		 */
		void resetVoteState() {
			this.recommendIcon.setSelected(false);
			this.bearishIcon.setSelected(false);
			this.bullishIcon.setSelected(false);
			this.recommendCount.setSelected(false);
			this.bullishCount.setSelected(false);
			this.bearishCount.setSelected(false);
			this.recommendLayout.setSelected(false);
			this.bearishLayout.setSelected(false);
			this.bullishLayout.setSelected(false);
		}
	}

	/**
	 * Rows already on screen keep their old styling until they are bound again.
	 */
	public void setLargeMode(boolean large) {
		this.large = large;
		mItemHeight = getContext().getResources().getDimensionPixelSize(large ? R.dimen.news_headline_list_item_height_large : R.dimen.news_headline_list_item_height);
	}

	private void styleHeadlineItem(HeadlineHolder holder) {
		// The height is set on each bind because a recycled row may carry the other mode's height.
		holder.root.getLayoutParams().height = mItemHeight;

		RelativeLayout.LayoutParams bottomInfoLp = (RelativeLayout.LayoutParams) holder.bottomInfo.getLayoutParams();
		RelativeLayout.LayoutParams top50Lp = (RelativeLayout.LayoutParams) holder.top50Icon.getLayoutParams();

		if (this.large) {
			// A rule value of 0 removes that rule. Large mode therefore drops the start-of-photo
			// constraint and places the top-50 icon above the bottom info instead of at the parent
			// bottom.
			bottomInfoLp.addRule(RelativeLayout.START_OF, 0);
			int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics());
			bottomInfoLp.setMargins(0, margin, 0, margin);

			top50Lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			top50Lp.addRule(RelativeLayout.ABOVE, R.id.layout_bottom_info_container);
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

			holder.recommendCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			holder.bearishCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			holder.bullishCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			holder.time.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

			holder.title.setMaxLines(3);
		} else {
			// Normal mode sets both rules again, since a recycled row may have been laid out in
			// large mode.
			bottomInfoLp.addRule(RelativeLayout.START_OF, R.id.layout_headline_photo);
			bottomInfoLp.setMargins(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getContext().getResources().getDisplayMetrics()));

			top50Lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			top50Lp.addRule(RelativeLayout.ABOVE, 0);
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.news_headline_list_item_title_text_size));

			holder.recommendCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.news_headline_list_item_time_text_size));
			holder.bearishCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.news_headline_list_item_time_text_size));
			holder.bullishCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.news_headline_list_item_time_text_size));
			holder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.news_headline_list_item_time_text_size));
			holder.title.setMaxLines(2);
		}
	}

	private void styleRecommendedItem(RecommendedHolder holder) {
		// Large mode uses fixed dip sizes and a 75 dip title height, while normal mode uses
		// resource dimensions. The auto-size ranges are in dip with a 1 dip step.
		if (this.large) {
			holder.title.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getContext().getResources().getDisplayMetrics());
			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.title, 20, 24, 1, TypedValue.COMPLEX_UNIT_DIP);
			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.time, 14, 16, 1, TypedValue.COMPLEX_UNIT_DIP);

			holder.bearishCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			holder.bullishCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			holder.recommendCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		} else {
			holder.title.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(R.dimen.recommended_news_item_title_height);
			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.title, 16, 20, 1, TypedValue.COMPLEX_UNIT_DIP);
			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.time, 10, 12, 1, TypedValue.COMPLEX_UNIT_DIP);

			holder.bearishCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.news_headline_list_item_time_text_size));
			holder.bullishCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.news_headline_list_item_time_text_size));
			holder.recommendCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.news_headline_list_item_time_text_size));
		}
	}

}
