package app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletro.android.dm.model.AppVersion;
import com.valletro.android.dm.model.News;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.model.OpenXSetting;
import com.valletro.mwinner.model.Setting;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.bubble.NewsItem;
import app.theme.ThemeResourceSets;

/**
 * Headline rows for the news lists (wrapped in a SectionedListAdapter). Besides plain headlines the
 * list holds rows flagged "authorial_ad", which show the authorial ad page in one shared web view,
 * and rows flagged "cell_banner_ad" (with "cell_banner_ad_index"), which show the banner handed to
 * loadBanner for that index. Headline rows show the title, time, source, thumbnail, read state,
 * the top-50 badge and, when reactions are on, the recommend/bullish/bearish counts with this
 * user's own vote added. Taps on the reaction buttons go to the listener with the row position as
 * the view tag. The app version and the headline ad settings are the callers' to log and track;
 * the rows do not read them.
 */
public class NewsHeadlineAdapter2 extends ArrayAdapter<News> {

    private final List<NewsItem> votes;
    private final View.OnClickListener listener;
    private final Setting setting;
    private final String authorialAdContent;
    private final String referrerUrl;
    /** Created only when a WebViewClient is given; shared by every authorial ad row. */
    private WebView authorialAdView;
    /** Banner settings and click listeners handed to loadBanner, by cell banner index. */
    private final SparseArray<OpenXSetting> banners = new SparseArray<>();
    private final SparseArray<View.OnClickListener> bannerListeners = new SparseArray<>();
    private boolean largeText;
    private boolean showReactions = true;
    private boolean showTop50 = true;
    private boolean showDivider;

    public NewsHeadlineAdapter2(Context context, List<News> news, List<NewsItem> votes, View.OnClickListener listener,
                                Setting setting, AppVersion appVersion, WebViewClient webViewClient,
                                String authorialAdContent, String referrerUrl, OpenXSetting headlineAdSetting,
                                OpenXSetting headlineBannerSetting) {
        super(context, 0, news);
        this.votes = votes;
        this.listener = listener;
        this.setting = setting;
        this.authorialAdContent = authorialAdContent;
        this.referrerUrl = referrerUrl;
        if (webViewClient != null) {
            authorialAdView = new WebView(context);
            authorialAdView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelOffset(R.dimen.openx_standard_authorial_ad_height)));
            authorialAdView.getSettings().setJavaScriptEnabled(true);
            authorialAdView.setHorizontalScrollBarEnabled(false);
            authorialAdView.setVerticalScrollBarEnabled(false);
            // INVISIBLE means "not loaded yet": the page is loaded on the first ad row bind only.
            authorialAdView.setVisibility(View.INVISIBLE);
            authorialAdView.setWebViewClient(webViewClient);
        }
    }

    public void setLargeText(boolean largeText) {
        if (this.largeText != largeText) {
            this.largeText = largeText;
            notifyDataSetChanged();
        }
    }

    public void setShowReactions(boolean showReactions) {
        this.showReactions = showReactions;
        notifyDataSetChanged();
    }

    public void setShowTop50(boolean showTop50) {
        this.showTop50 = showTop50;
        notifyDataSetChanged();
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        notifyDataSetChanged();
    }

    /**
     * Keeps the banner for the cell banner row with this index and redraws the list; a tap on the
     * banner goes to clickListener with the setting as the view's tag_key_banner_target tag.
     */
    public void loadBanner(OpenXSetting banner, int index, View.OnClickListener clickListener) {
        banners.put(index, banner);
        bannerListeners.put(index, clickListener);
        notifyDataSetChanged();
    }

    private NewsItem findVote(String newsId) {
        if (votes == null || newsId == null) return null;
        for (NewsItem item : votes) {
            if (newsId.equalsIgnoreCase(item.getNewsId())) return item;
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_news_headline, parent, false);
        }
        LinearLayout layoutBanner = convertView.findViewById(R.id.layout_banner);
        // A recycled row must not keep the banner of the position it showed before.
        layoutBanner.removeAllViews();
        News news = getItem(position);

        if (news.getBooleanExtra("authorial_ad", false)) {
            if (authorialAdView != null && authorialAdContent != null) {
                if (authorialAdView.getVisibility() == View.INVISIBLE) {
                    authorialAdView.setVisibility(View.VISIBLE);
                    authorialAdView.loadDataWithBaseURL(referrerUrl, authorialAdContent, "text/html", "utf-8", null);
                }
                if (authorialAdView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) authorialAdView.getParent()).removeView(authorialAdView);
                }
                layoutBanner.addView(authorialAdView);
            }
            return convertView;
        }
        if (news.getBooleanExtra("cell_banner_ad", false)) {
            int index = news.getIntExtra("cell_banner_ad_index", -1);
            OpenXSetting banner = banners.get(index);
            if (banner != null) {
                ImageView bannerImage = new ImageView(getContext());
                bannerImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        getContext().getResources().getDimensionPixelSize(R.dimen.openx_news_cell_banner_height)));
                bannerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                bannerImage.setTag(R.string.tag_key_banner_target, banner);
                bannerImage.setOnClickListener(bannerListeners.get(index));
                ImageLoader.getInstance().displayImage(banner.getStringExtra("bannerURL"), bannerImage);
                layoutBanner.addView(bannerImage);
            }
            return convertView;
        }

        bindHeadline(convertView, news, position);
        return convertView;
    }

    private void bindHeadline(View view, News news, int position) {
        String newsId = news.getStringExtra("news_id");
        String sourceId = news.getStringExtra("source_id");
        ArrayList<String> readNews = setting.getStringArrayListExtra("read_news");

        TextView title = view.findViewById(R.id.text_view_title);
        title.setText(news.getStringExtra("headline"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(largeText
                ? R.dimen.news_headline_list_item_title_text_size_large : R.dimen.news_headline_list_item_title_text_size));

        TextView time = view.findViewById(R.id.text_view_time);
        long timestamp = news.getLongExtra("date_time", 0);
        time.setText(timestamp != 0 ? AppUtils.formatTimestamp(getContext(), timestamp) : "");

        TextView source = view.findViewById(R.id.text_view_headline_source);
        String sourceName = AppUtils.getNewsSourceName(getContext(), news);
        source.setVisibility(sourceName == null ? View.GONE : View.VISIBLE);
        source.setText(sourceName);

        ImageView unread = view.findViewById(R.id.image_view_news_unread);
        boolean read = readNews != null && readNews.contains(sourceId + newsId);
        unread.setImageResource(read ? ThemeResourceSets.newsReadIds[AppUtils.marketType]
                : ThemeResourceSets.newsUnreadIds[AppUtils.marketType]);

        ImageView photo = view.findViewById(R.id.image_view_headline_photo);
        String photoUrl = news.getStringExtra("thumbnail");
        if (photoUrl == null || photoUrl.isEmpty()) {
            photo.setVisibility(View.GONE);
        } else {
            photo.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(photoUrl, photo);
        }

        view.findViewById(R.id.image_view_top50).setVisibility(
                showTop50 && news.getBooleanExtra("is_top_50", false) ? View.VISIBLE : View.GONE);

        View divider = view.findViewById(R.id.image_view);
        if (divider != null) divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);

        bindReactions(view, news, newsId, position);
    }

    private void bindReactions(View view, News news, String newsId, int position) {
        View recommend = view.findViewById(R.id.layout_recommend);
        View bullish = view.findViewById(R.id.layout_bullish);
        View bearish = view.findViewById(R.id.layout_bearish);
        boolean visible = showReactions && !news.getBooleanExtra("is_ad", false);
        recommend.setVisibility(visible ? View.VISIBLE : View.GONE);
        bullish.setVisibility(visible ? View.VISIBLE : View.GONE);
        bearish.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) return;

        ImageView recommendIcon = view.findViewById(R.id.image_view_recommend_count);
        ImageView bullishIcon = view.findViewById(R.id.image_view_bullish_count);
        ImageView bearishIcon = view.findViewById(R.id.image_view_bearish_count);
        NewsItem vote = findVote(newsId);
        int selfRec = vote != null && vote.isFlagged() ? 1 : 0;
        // Priority 1 is a bullish vote, 2 a bearish one; any other value is neither.
        int selfBulls = vote != null && vote.getPriority() == 1 ? 1 : 0;
        int selfBears = vote != null && vote.getPriority() == 2 ? 1 : 0;
        recommendIcon.setSelected(selfRec == 1);
        bullishIcon.setSelected(selfBulls == 1);
        bearishIcon.setSelected(selfBears == 1);

        setCount(view.findViewById(R.id.text_view_recommend_count), news.getStringExtra("recommend_count"), selfRec);
        setCount(view.findViewById(R.id.text_view_bullish_count), news.getStringExtra("bullish_count"), selfBulls);
        setCount(view.findViewById(R.id.text_view_bearish_count), news.getStringExtra("bearish_count"), selfBears);

        // Voting is only possible for news from the last month.
        Calendar cutoff = Calendar.getInstance();
        cutoff.add(Calendar.MONTH, -1);
        boolean votable = news.getLongExtra("date_time", 0) > cutoff.getTimeInMillis();
        for (View button : new View[]{recommend, bullish, bearish}) {
            button.setEnabled(votable);
            button.setTag(position);
            button.setOnClickListener(votable ? listener : null);
        }
    }

    /** The server count (a missing one reads as 0) plus this user's stored vote; 1000 and up are abbreviated. */
    private static void setCount(TextView view, String serverCount, int own) {
        int count = own;
        try {
            count += serverCount == null ? 0 : Integer.parseInt(serverCount.trim());
        } catch (NumberFormatException ignored) {
            // A count that is not a number shows only this user's vote.
        }
        view.setText(count < 1000 ? String.valueOf(count) : AppUtils.formatAmount((double) count));
    }
}
