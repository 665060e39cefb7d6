/*
 * Shows company news for one stock code in a list with three tabs. Above the list sit an optional
 * row of video thumbnails and unread-count badges on the tabs, and each news item has bullish,
 * bearish and recommend votes. A load runs as a chain of requests whose responses all arrive in
 * onResponse2: requestNews fetches the videos when they are enabled, then loadIndicators fetches
 * the badge counts, then loadMoreNews fetches a page of news, each step started from the previous
 * step's response whether it succeeded or failed. Responses are told apart by the main flag
 * createRequest sets for each mode, and they write into newsList, newsList2 and the adapter that
 * onBindViews creates. Votes are sent first and applied to the locally stored items only after the
 * server accepts them.
 */
package com.valletro.mwinner.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletro.aatv.VideoPlayerActivity;
import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.view.BounceListView;
import com.valletro.util.Strings;

import app.adapter.NewsHeadlineAdapter2;
import app.adapter.SectionedListAdapter;
import app.bubble.NewsItem;
import concurrent.AsyncTaskRunner;
import app.dialog.input.StockSearchDialog;
import app.theme.ThemeResourceSets;

import io.realm.Realm;

import news.NewsRepository;
import news.Top50Marker;

import app.model.VideoInfo2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsHeadlineFragment extends NewsHeadlineBaseFragment implements 
        AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener,  
        StockSearchDialog.SelectionListener {

	/**
	 * Used both as the action of each request createRequest builds and as the log tag.
	 */
	public static final String TAG = "b0";

	private TextView inputTextView;
	private View companyNewsHeader;
	
	private View allTab;
	private View announcementTab;
	private View disclosureTab;
	private View allIndicatorLayout;
	private View disclosureIndicatorLayout;
	private View announcementIndicatorLayout;
	private TextView allIndicatorText;
	private TextView disclosureIndicatorText;
	private TextView textViewIndicatorAnnouncement;
	private ImageView scrollTopButton;
	private View footerView;
	
	/**
	 * Set when the scroll-to-top button is pressed; onScroll clears it and calls onRefreshTick
	 * once the list is back near the top, so a refresh follows the scroll.
	 */
	private boolean scrollToTop = false;
	/**
	 * Tab whose news currently fills newsList. It changes only when a fresh first page arrives in
	 * onResponse2, so showNoRelatedNews can fall back to it after a failed tab switch.
	 */
	private int cacheCurrentTab = 0;
	/**
	 * Tab currently selected: 0 all news, 1 disclosure, 2 announcement, as set in selectTab and
	 * read by loadMoreNews to pick the request.
	 */
	private int currentTab = 0;

	/**
	 * True when the last page received was non-empty; it gates paging in onScroll and decides
	 * whether loadMoreNews sends a paging anchor.
	 */
	private boolean hasMoreNews = false;
	/**
	 * When true, the next news response replaces newsList instead of appending and re-inserts the
	 * ad rows; loadIndicators sets it and the first news response clears it.
	 */
	private boolean isNewRequest = true;
	/**
	 * Set while a news page request is in flight so onScroll does not send the same page again;
	 * cleared when the page arrives or in showNoRelatedNews.
	 */
	private boolean isLoading = false;
	private String title;
	private String companyCode;
	/**
	 * Code to restore when a load for a newly chosen code or tab returns a failure.
	 */
	private String previousCompanyCode;
	private String lastClickedNewsId;
	/**
	 * First item of the indicator response, holding the three badge counts; null when none was
	 * received.
	 */
	private News indicatorNews;
	private String indicatorDateTime;
	private Handler mainHandler = new Handler();
	/**
	 * Vote updates waiting for the server, keyed by news id; each one runs on mainHandler after a
	 * successful vote response and is dropped on failure.
	 */
	private Map<String, Runnable> pendingActions;
	/**
	 * Ids with a vote in flight; a second tap on any vote button of the same item is ignored until
	 * its response arrives.
	 */
	private List<String> votedNewsIds;
	/**
	 * Resolved from the Koin container when the fragment is constructed; supplies the top 50 ids
	 * and the last-update signal observed in onBindViews.
	 */
	private NewsRepository dataService = (NewsRepository) org.koin.java.KoinJavaComponent.get(NewsRepository.class);

	/**
	 * Copies of the locally stored items returned by loadAllNews; vote code searches and modifies
	 * this list to read and set an item's priority and flag.
	 */
	protected List<NewsItem> cachedNews;

    /**
     * Video Portion
     */
    private LinearLayout videoContainer;
    private View videoHeaderView;
	/**
	 * Video items for the header row. Null until onBindViews creates it, then replaced by each
	 * video response; while the live video is enabled its item is kept at index 0.
	 */
	private ArrayList<News> newsList2;

	/**
	 * Handed to the list adapter for web content shown in rows; it stores cookies after each page
	 * load and handles every link tap itself.
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			// The cookie copy runs only while the fragment is resumed and neither removing nor
			// detached, so getActivity is available for the store calls.
			if (!isRemoving() && !isDetached() && isResumed()) {
				// Copy the cookies of the loaded page back into the stored cookie list
				CookieSyncManager.getInstance().sync();
				CookieManager cookieManager = CookieManager.getInstance();
				String[] cookies = PreferenceStore.loadCookies(getActivity());
				// Slot i of the stored cookie array pairs with AppConstants.cookieUrls[i], so that
				// array needs at least as many entries as the stored list; a slot keeps its old
				// value when the cookie manager has nothing for that URL.
				for (int i = 0; i < cookies.length; i++) {
					String cookie = cookieManager.getCookie(AppConstants.cookieUrls[i]);
					if (cookie != null) {
						cookies[i] = cookie;
					}
				}
				PreferenceStore.saveCookies(getActivity(), cookies);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MainActivity activity = (MainActivity) getActivity();
			// URLs that AppUtils does not treat as openable are URL-decoded and shown as text on
			// full-screen page 52; if decoding fails the page gets an empty message.
			if (!AppUtils.isOpenableUrl(url)) {
				String message = "";
				try {
					message = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// the empty message is shown instead
				}
				Bundle bundle = new Bundle();
				bundle.putString("message", message);
				activity.showFullScreen(52, bundle, R.id.container_landing);
			} else if (activity.getBannerTarget().equals("EXTERNAL")) {
				// With the EXTERNAL banner target the URL goes to any app that can view it,
				// started in a new task.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			} else if (activity.getBannerTarget().equals("LANDING_CHROME")) {
				// LANDING_CHROME goes through the view helper, whose callback falls back to page
				// 52 with the raw URL.
				activity.getViewHelper().openLandingInChrome(activity, url, () -> {
					Bundle bundle1 = new Bundle();
					bundle1.putString("message", url);
					activity.showFullScreen(52, bundle1, R.id.container_landing);
					return null;
				});
			} else {
				// Any other banner target opens page 57 with the URL and the flag set.
				Bundle bundle = new Bundle();
				bundle.putString("message", url);
				bundle.putBoolean("flag", true);
				activity.openPageWithArgs(57, bundle);
			}
			// Returning true in every branch keeps the WebView from loading any tapped link
			// itself.
			return true;
		}
	};

    /**
     * Returns a new instance of this fragment.
     *
     * @return an instance of this fragment.
     */
    public static NewsHeadlineFragment newInstance() {
        return new NewsHeadlineFragment();
    }

    /**
     * Videos show only when the app version config does not switch them off (a missing value
     * counts as on) and the language setting is not 0.
     */
    private boolean isVideoEnabled() {
        return ((MainActivity) getActivity()).getAppVersion().getBooleanExtra("enable_news_video",
                true) && setting.getIntExtra("language", 0) != 0;
    }

    /**
     * Rebuilds the horizontal video row from newsList2. Callers check that newsList2 is non-empty
     * first, since its first item is read to keep the live entry in step.
     */
    private void updateVideoHeader() {
        if (videoContainer != null) {
            boolean zoomMode = setting.getBooleanExtra("news_headline_zoom_mode", false);
            if (zoomMode) {
                // The header height here and each thumbnail width below follow the zoom setting,
                // so the row scales with the larger text.
                videoHeaderView.getLayoutParams().height = getResources().getDimensionPixelSize(
                        R.dimen.news_headline_company_list_item_video_container_height_zoom);
            } else {
                videoHeaderView.getLayoutParams().height = getResources().getDimensionPixelSize(
                        R.dimen.news_headline_company_list_item_video_container_height);
            }

            // All thumbnails are removed and inflated again on every call, so repeated calls do
            // not stack duplicates.
            videoContainer.removeAllViews();
            videoContainer.setVisibility(View.VISIBLE);
            // All three placeholder states use the fallback image for the current market type, and
            // images are cached in memory and on disk.
            com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
                    .showImageOnFail(ThemeResourceSets.newsVideoThumbnailFallbacks[AppUtils.marketType])
                    .showImageOnLoading(ThemeResourceSets.newsVideoThumbnailFallbacks[AppUtils.marketType])
                    .showImageForEmptyUri(ThemeResourceSets.newsVideoThumbnailFallbacks[AppUtils.marketType]).build();

            // Keeps the live entry at index 0 in step with the activity's live video config: it is
            // added when live is enabled and absent, removed when live is disabled and present,
            // and left alone otherwise.
            Intent liveIntent = ((MainActivity) getActivity()).getLiveVideo();
            if (liveIntent != null && liveIntent.getBooleanExtra("enable", false)
                     && !newsList2.get(0).getBooleanExtra("is_live_video", false)) {
                News news = new News();
                // The headline is stored as a list; the title binding below picks entry 1 when the
                // language setting is 1 and entry 0 otherwise.
                news.putExtra("headline", liveIntent.getStringArrayListExtra("title"));
                news.putExtra("thumbnail", liveIntent.getStringExtra("video_img"));
                news.putExtra("video_url", liveIntent.getStringExtra("video_url"));
                news.putExtra("news_id", liveIntent.getStringExtra("live_id"));
                news.putExtra("is_live_video", true);
                news.putExtra("type", liveIntent.getStringExtra("redir"));
                newsList2.add(0, news);
            } else if ((liveIntent == null || !liveIntent.getBooleanExtra("enable", false))
                    && newsList2.get(0).getBooleanExtra("is_live_video", false)) {
                newsList2.remove(0);
            }

            // Live entries use their own layout; all other entries use the company video layout.
            for (News news : newsList2) {
                View container;
                if (news.getBooleanExtra("is_live_video", false)) {
                    container = LayoutInflater.from(getActivity()).inflate(R.layout.view_news_live_video_company,
                            videoContainer, false);
                } else {
                    container = LayoutInflater.from(getActivity()).inflate(R.layout.view_news_video_company,
                            videoContainer, false);
                }

                if (zoomMode) {
                    container.getLayoutParams().width = getResources().getDimensionPixelSize(
                            R.dimen.news_headline_company_list_item_video_image_width_zoom);
                } else {
                    container.getLayoutParams().width = getResources().getDimensionPixelSize(
                            R.dimen.news_headline_company_list_item_video_image_width);
                }

                ImageView imageViewVideoThumbnail = (ImageView) container.findViewById(
                        R.id.image_view_video_thumbnail);
                TextView title = (TextView) container.findViewById(R.id.text_view_title);
                View overlay = container.findViewById(R.id.view_overlay);

                // Title text takes the large size in zoom mode, in step with the setLargeText
                // calls on the list adapters.
                if (setting.getBooleanExtra("news_headline_zoom_mode", false)) {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.news_headline_list_item_title_text_size_large));
                } else {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.news_headline_list_item_title_text_size));
                }

                // The overlay stays hidden until the thumbnail has loaded, so a failed or
                // cancelled load shows only the fallback image.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(news.getStringExtra("thumbnail"),
                        imageViewVideoThumbnail, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        overlay.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                });

                // Live entries take their title from the stored list and show empty text when that
                // list is missing; other entries use the headline string directly.
                if (news.getBooleanExtra("is_live_video", false)) {
                    ArrayList<String> articles = news.getStringArrayListExtra("headline");
                    if (articles != null) {
                        if(setting.getIntExtra("language", 2) == 1) {
                            title.setText(articles.get(1));
                        } else {
                            title.setText(articles.get(0));
                        }
                    } else {
                        title.setText("");
                    }
                } else {
                    title.setText(news.getStringExtra("headline"));
                }

                // The item is stored as the view tag so the click listener reads it back from the
                // clicked view.
                container.setTag(news);
                videoContainer.addView(container);
                container.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        News news = (News) v.getTag();
                        // Live entries route by type. FB and YT each pass the video URL to the
                        // activity and then make a live call with a key built as headline, news id
                        // and language suffix joined by underscores; any other type opens as a
                        // news item.
                        if (news.getBooleanExtra("is_live_video", false)) {
                            String type = news.getStringExtra("type");
                            if (type.equals("FB")) {
                                MainActivity activity = (MainActivity) getActivity();
                                activity.shareToFacebook(news.getStringExtra("video_url"));
                                activity.openFacebookLive(news.getStringExtra("headline")
                                        + "_" + news.getStringExtra("news_id") + "_" +
                                        AppConstants.languageSuffixes[setting.getIntExtra("language", 0)]);
                            } else if (type.equals("YT")) {
                                MainActivity activity = (MainActivity) getActivity();
                                activity.openYoutube(news.getStringExtra("video_url"));
                                activity.openYoutubeLive(news.getStringExtra("headline")
                                        + "_" + news.getStringExtra("news_id") + "_" +
                                        AppConstants.languageSuffixes[setting.getIntExtra("language", 0)]);
                            } else {
                                ((MainActivity) getActivity()).showNews(news);
                            }
                        } else {
                            // Recorded videos start the player with the video id and the user's
                            // language, theme, gender and access settings, after the activity is
                            // marked active.
                            VideoInfo2 video = new VideoInfo2();
                            video.id = news.getStringExtra("news_id");
                            int lang = setting.getIntExtra("language", 2);
                            int theme = setting.getIntExtra("theme", 0);
                            int sex = setting.getIntExtra("user_gender", 0);
                            boolean hasFlag = ((MainActivity) getActivity()).hasFullAccess();
                            ((MainActivity) getActivity()).setAppActive(true);
                            VideoPlayerActivity.startWithVideo(getActivity(), "wdata.example", "6.58.1",
                                    video, true, lang, theme, sex, hasFlag);
                        }
                    }

                });
            }
        }
    }

	/**
	 * Creates the request of the given mode
	 * 
	 * @param mode
	 *            an integer that indicates the mode of request
	 * 
	 * @return the request
	 */
	@Override
	protected Request createRequest(int mode) {
		// Every mode starts from a request with this fragment's action and the language setting
		// (default 2); the switch then adds the main flag that onResponse2 uses to route the
		// response.
		Request request = new Request();
		request.setAction(TAG);
		request.putExtra("language", setting.getIntExtra("language", 2));

		// Mode to flag: 1 gives 420 with flag_special (indicator counts), 2 gives 424 (tab news
		// page), 3 gives 428 (video list), 4 gives 452 (vote), 5 gives 556 (all-news page); any
		// other mode gets no flag.
		switch (mode) {
            case 1:
                request.addMainFlags(420);
                request.putExtra("flag_special", true);
                break;
            case 2:
                request.addMainFlags(424);
                break;
            case 3:
                request.addMainFlags(428);
                break;
            case 4:
                // Votes start again from a fresh request, so they carry no language extra.
                request = new Request();
                request.setAction(TAG);
                request.addMainFlags(452);
                break;
            case 5:
                request.addMainFlags(556);
                break;
		}

		return request;
	}

	/**
	 * Returns the view of content
	 * 
	 * @param inflater
	 *            an instance of LayoutInflater
	 * @param container
	 *            an instance of ViewGroup
	 * @param savedInstanceState
	 *            an Bundle object that contains the saved state data
	 * 
	 * @return the view of content
	 */
	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only finds the views here; listeners and data are attached later in onBindViews.
		View view = inflater.inflate(R.layout.fragment_news_headline, container, false);

		listView = (BounceListView) view.findViewById(R.id.bounce_list_view);
		companyNewsHeader = view.findViewById(R.id.layout_company_news_header);
		allTab = view.findViewById(R.id.layout_all);
		disclosureTab = view.findViewById(R.id.layout_disclosure);
		announcementTab = view.findViewById(R.id.layout_announcement);
		
		allIndicatorLayout = view.findViewById(R.id.layout_news_indicator_all);
		disclosureIndicatorLayout= view.findViewById(R.id.layout_news_indicator_disclosure);
		announcementIndicatorLayout= view.findViewById(R.id.layout_news_indicator_announcement);
		
		allIndicatorText = (TextView) view.findViewById(R.id.text_view_indicator_all);
		disclosureIndicatorText = (TextView) view.findViewById(R.id.text_view_indicator_disclosure);
		textViewIndicatorAnnouncement = (TextView) view.findViewById(R.id.text_view_indicator_announcement);
		
		inputTextView = (TextView) view.findViewById(R.id.text_view_input);
		scrollTopButton = (ImageView) view.findViewById(R.id.image_view_scroll_top_button);

		return view;
	}

	/**
	 * Adds the list footer and prepares the vote bookkeeping
	 * 
	 * @param view
	 *            the view of content
	 */
	@Override
	protected void onViewCreated(View view) {
		// The whole inflated footer is added to the list, while the field keeps its inner
		// container so its visibility and text can be changed later.
		View footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.list_item_news_headline_footer, listView, false);
		this.footerView = footerView.findViewById(R.id.layout_footer_container);
		listView.addFooterView(footerView);
		// Vote bookkeeping starts empty for each created view.
		pendingActions = new HashMap<>();
		votedNewsIds = new ArrayList<>();
	}

	/**
	 * Restores the state of the screen
	 * 
	 * @param savedInstanceState
	 *            an Bundle object that contains the saved state data
	 * 
	 */
	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		// The chosen company code and page mode come back from the shared setting object;
		// scrollToTop is cleared so a restored view does not refresh on its first scroll.
		scrollToTop = false;
		companyCode = setting.getStringExtra("news_headline_company_code");
		
		title = getString(R.string.news_company_news);
		setPageMode(setting.getIntExtra("page_type", 1));
	}

	/**
	 * Handles an event received by the fragment
	 * 
	 * @param pageId
	 *            an integer that indicates the event
	 * 
	 */
	@Override
	public void onReceiveEvent(int pageId) {
		// Event 54 reapplies the zoom setting to both adapter layers and the video row; event 1
		// reloads from the start, but only once onBindViews has created newsList2.
		switch (pageId) {
            case 54:
                boolean zoomMode = setting.getBooleanExtra("news_headline_zoom_mode", false);
                adapter.setLargeText(zoomMode);
                ((NewsHeadlineAdapter2) adapter.getWrappedAdapter()).setLargeText(zoomMode);
                adapter.notifyDataSetChanged();
                if (newsList2 != null && !newsList2.isEmpty()) {
                    updateVideoHeader();
                }
                break;
            case 1:
                if (newsList2 != null) {
                    requestNews();
                }
                break;
			default:
				super.onReceiveEvent(pageId);
				break;
		}
	}

	/**
	 * Binds the data and listeners to the views
	 * 
	 * @param view
	 *            the view of content
	 * 
	 */
	@Override
	protected void onBindViews(View view) {
		MainActivity activity = (MainActivity) getActivity();
		activity.setPageTitle(title);
		
		// The list and adapter are rebuilt when either is missing or refresh_news_data is set
		// (default true), and the flag is cleared so a later return keeps the loaded list. A
		// rebuild resets both tab fields to 0 and empties the video list.
		if (newsList == null || adapter == null || setting.getBooleanExtra("refresh_news_data", true)) {
			currentTab = 0;
			cacheCurrentTab = 0;

			setting.putExtra("refresh_news_data", false);
			newsList = new ArrayList<>();
			
			cachedNews = new ArrayList<>();
			cachedNews.addAll(loadAllNews());
			// The inner adapter shares newsList and cachedNews with this fragment, so changes to
			// those lists show after notifyDataSetChanged on the wrapper.
			adapter = new SectionedListAdapter<>(activity, new NewsHeadlineAdapter2(activity,
					newsList, cachedNews, this, setting, activity.getAppVersion(),
                    webViewClient, activity.getAuthorialAdContent(), activity.getReferrerUrl(),
                    activity.getHeadlineAdConfig(), activity.getHeadlineBannerConfig()),
                    R.layout.list_item_news_headline_header);

            newsList2 = new ArrayList<>();

			helper.reset();
		} else {
			// When the list is kept, an authorial ad row is added back if the ad content is longer
			// than 50 characters, the user lacks full access and no such row exists yet;
			// onItemClick removes it when an article is opened.
			if (activity.getAuthorialAdContent().length() > 50 && !((MainActivity) getActivity()).hasFullAccess()) {
				boolean hasAuthorialAd = false;
	            for (int i = 0; i < newsList.size(); i++) {
	                if (newsList.get(i).getBooleanExtra("authorial_ad", false)) {
	                	hasAuthorialAd = true;
	                	break;
	                }
	            }

	            // Needs more than 4 items; the ad goes in at index 3 with the date_time of the
	            // item at index 2. Example: items a to f become a, b, c, ad, d, e, f.
	            if (!hasAuthorialAd && newsList.size() > 4) {
	                News authorialAdNews = new News();
	                authorialAdNews.putExtra("date_time",
	                        newsList.get(2).getLongExtra("date_time", 0));
	                authorialAdNews.putExtra("authorial_ad", true);
	                newsList.add(3, authorialAdNews);
	            }
	        }
		}

		// The header view is inflated once and reused; it is added on each bind while videos are
		// enabled and removed when they are not.
		if (isVideoEnabled()) {
            if (videoHeaderView == null) {
                videoHeaderView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.list_item_company_news_headline_video_header, listView, false);
            }
            videoContainer = (LinearLayout) videoHeaderView.findViewById(R.id.layout_video_container);
            listView.addHeaderView(videoHeaderView);
        } else if (videoHeaderView != null) {
            listView.removeHeaderView(videoHeaderView);
        }

		// Large-text mode goes to both the wrapper and the inner adapter.
		boolean zoomMode = setting.getBooleanExtra("news_headline_zoom_mode", false);
        adapter.setLargeText(zoomMode);
        ((NewsHeadlineAdapter2) adapter.getWrappedAdapter()).setLargeText(zoomMode);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(this);
		
		companyNewsHeader.setVisibility(View.VISIBLE);
		inputTextView.setText(companyCode);
		
		inputTextView.setOnClickListener(this);
		allTab.setOnClickListener(this);
		announcementTab.setOnClickListener(this);
		disclosureTab.setOnClickListener(this);

		// Re-selects the tab whose content is in the list, without sending a request.
		selectTab(cacheCurrentTab, false);
		
		scrollTopButton.setOnClickListener(this);

		NewsHeadlineFragment fragment = this;
		// The last-update signal is observed with the view's lifecycle, so top 50 markers are
		// refreshed while this view exists.
		dataService.getLastUpdateTime().observe(getViewLifecycleOwner(), signal -> fragment.onRefreshSignal(signal));
	}

	/**
	 * Sends the page view of the company news when the "all" tab is shown
	 * 
	 * @param request
	 *            the prepared request
	 */
	@Override
	public void onRequestPrepared(Request request) {
		// Only the all-news tab reports a page view.
		if (currentTab != 0) {
			return;
		}

		String code = AppUtils.getMarketDigits(companyCode);
		String key = AppUtils.getAnalyticsKey("stock", code);

		// The analytics key is split on underscores: the first two parts, joined again, and the
		// last part are sent. Example: a key a_b_c sends a_b and c. The key needs at least one
		// underscore.
		String[] data = key.split("_");
		((MainActivity) requireActivity()).sendIssuerScript(data[0] + "_" + data[1], "pageview", data[data.length - 1]);
	}

	/**
	 * Callback when stock code is selected
	 * 
	 * @param code
	 *            the selected code
	 */
	@Override
	public boolean onSelected(String code) {
		// A valid code becomes current; previousCompanyCode takes the old code, or the new one
		// when none was set, so a failed load always has a code to restore.
		if (StockCodes.isValidCode(code)) {
			previousCompanyCode = Strings.isNullOrEmptyString(companyCode) ? code : companyCode;

			companyCode = code;

            inputTextView.setText(code);

			requestNews();

			setting.putExtra("news_headline_company_code", companyCode);
			return true;
		} else if (code == null || TextUtils.isEmpty(code)) {
			// A null or empty selection changes nothing.
			return true;
		} else {
			// Any other non-empty code leaves this page: the first entry of the page stack is
			// dropped and saved, the news settings are reset for the stock category with the new
			// code, page_type becomes 2 for an IPO code and 4 otherwise, and page 129 opens.
			ArrayList<Integer> pageStack = setting.getIntegerArrayListExtra("page_stack");
			pageStack.remove(0);
			setting.putExtra("page_stack", pageStack);
			PreferenceStore.savePageStack(getActivity(), setting);
			MainActivity activity = (MainActivity) getActivity();
	        AppUtils.initNewsSetting(setting, "stock", true, R.string.news_company_news, -1);
			setting.putExtra("news_headline_company_code", code);
	        setting.putExtra("news_headline_category_id", "stock");
	        setting.putExtra("page_type", StockCodes.isIpoCode(code) ? 2 : 4);
			activity.openPage(129);
			
			return true;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AppUtils.logInfo(TAG, "[onDestroyView]");
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// An empty list means nothing is loaded yet. Without a company code the stock search opens
		// at once, since performClick goes through onClick; otherwise the load chain starts.
		if (newsList.isEmpty()) {
			if (Strings.isNullOrEmptyString(companyCode)) {
				footerView.setVisibility(View.GONE);
				inputTextView.performClick();
			} else {
				requestNews();
			}
		} else {
			// With data already present the view is refreshed from state alone: badges, video row,
			// footer text and the locally stored items.
			updateIndicators();

            if (newsList2 != null && !newsList2.isEmpty()) {
                updateVideoHeader();
            }
			
			footerView.setVisibility(View.VISIBLE);
			// The footer tells whether scrolling to the end will load another page.
			if (hasMoreNews) {
				((TextView) footerView.findViewById(R.id.text_view_more_news)).setText(R.string.news_more_news);
			} else {
				((TextView) footerView.findViewById(R.id.text_view_more_news)).setText(R.string.news_no_more);
			}
			cachedNews.clear();
			cachedNews.addAll(loadAllNews());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_view_input:
			MainActivity activity = (MainActivity) getActivity();
			// This fragment is passed as the selection listener, so the chosen code returns
			// through onSelected.
			activity.showStockSearch((TextView) v, this, true, 6, false, null);
			break;

		case R.id.layout_all:
			selectTab(0, true);
			break;

		case R.id.layout_disclosure:
			selectTab(1, true);
			break;
			
		case R.id.layout_announcement:
			selectTab(2, true);
			break;
			
		// The flag makes onScroll refresh the list once the smooth scroll has reached the top.
		case R.id.image_view_scroll_top_button:
			if (listView != null) {
				scrollToTop = true;
				listView.smoothScrollToPosition(0);
			}
			break;
		case R.id.layout_bullish:
			// The vote buttons carry their row's index in newsList as the tag.
			final News news = newsList.get((int)v.getTag());
			if (!votedNewsIds.contains(news.getStringExtra("news_id"))) {
				// Applied once the server has accepted the vote
				Runnable action = new Runnable(){
					@Override
					public void run() {
						// The action runs on the main thread after a successful response. An item
						// with no stored entry gets one with its id and release date, and a copy
						// joins cachedNews before its priority is set.
						Realm realm = Realm.getDefaultInstance();
						realm.beginTransaction();
						// Uses the item captured at click time, not whatever item sits at the
						// view's tag position when the action runs.

						if (findNewsById(news.getStringExtra("news_id")) == null) {
                            NewsItem newsItem = realm.createObject(NewsItem.class, news.getStringExtra("news_id"));
							newsItem.setReleaseDate(new Date(news.getLongExtra("date_time",
                                    0)));
							NewsHeadlineFragment.this.cachedNews.add(realm.copyFromRealm(newsItem));
						}

						for (NewsItem obj : NewsHeadlineFragment.this.cachedNews) {
							if (news.getStringExtra("news_id").equalsIgnoreCase(obj.getNewsId())) {
								// Bullish toggles priority: 0 or 2 become 1, and 1 goes back to 0.
								if (obj.getPriority() == 0 || obj.getPriority() == 2) {
									obj.setPriority(1);
									realm.copyToRealmOrUpdate(obj);
								} else {
									obj.setPriority(0);
									realm.copyToRealmOrUpdate(obj);
								}
								break;
							}
						}

                        realm.commitTransaction();
						realm.close();
						adapter.notifyDataSetChanged();
					}
				};

				pendingActions.put(news.getStringExtra("news_id"), action);
				votedNewsIds.add(news.getStringExtra("news_id"));
				// The vote text comes from the priority before the action runs: 0 sends bull,1; 2
				// sends bull,1_bear,-1 to move the vote; 1 sends bull,-1 to withdraw it; an item
				// with no stored entry sends bull,1.
				String vote = "";
				if (findNewsById(news.getStringExtra("news_id")) != null) {
					for (NewsItem obj : NewsHeadlineFragment.this.cachedNews) {
						if (news.getStringExtra("news_id").equalsIgnoreCase(obj.getNewsId())) {
							if (obj.getPriority() == 0) {
								vote = "bull,1";
							} else if (obj.getPriority() == 2) {
								vote = "bull,1_bear,-1";
							} else {
								vote = "bull,-1";
							}
							break;
						}
					}
				} else {
					vote = "bull,1";
				}
				// The action waits in pendingActions under this news id until the response with
				// flag 452 arrives.
				sendVote(news, vote);
			}
			break;
		case R.id.layout_bearish:
			// Bearish follows the same steps as bullish, with priority 2 in place of 1.
			final News news2 = newsList.get((int)v.getTag());

			if (!votedNewsIds.contains(news2.getStringExtra("news_id"))) {
				// Applied once the server has accepted the vote
				Runnable action = new Runnable(){
					@Override
					public void run() {
						Realm realm = Realm.getDefaultInstance();
						realm.beginTransaction();
						News news = news2;

						if (findNewsById(news.getStringExtra("news_id")) == null) {
                            NewsItem newsItem = realm.createObject(NewsItem.class, news.getStringExtra("news_id"));
							newsItem.setReleaseDate(new Date(news.getLongExtra("date_time",
                                    0)));
							NewsHeadlineFragment.this.cachedNews.add(realm.copyFromRealm(newsItem));
						}

						for (NewsItem obj : NewsHeadlineFragment.this.cachedNews) {
							if (news.getStringExtra("news_id").equalsIgnoreCase(obj.getNewsId())) {
								// Bearish toggles priority the other way: 0 or 1 become 2, and 2
								// goes back to 0.
								if (obj.getPriority() == 0 || obj.getPriority() == 1) {
                                    obj.setPriority(2);
                                    realm.copyToRealmOrUpdate(obj);
								} else {
									obj.setPriority(0);
                                    realm.copyToRealmOrUpdate(obj);
									break;
								}
							}
						}

                        realm.commitTransaction();
						realm.close();
						adapter.notifyDataSetChanged();
					}
				};

				pendingActions.put(news2.getStringExtra("news_id"), action);
				votedNewsIds.add(news2.getStringExtra("news_id"));
				// Vote text: priority 0 sends bear,1; 1 sends bull,-1_bear,1; 2 sends bear,-1; no
				// stored entry sends bear,1.
				String vote = "";
                NewsItem cachedNews = findNewsById(news2.getStringExtra("news_id"));
				if (cachedNews != null) {
					for (NewsItem obj : NewsHeadlineFragment.this.cachedNews) {
						if (news2.getStringExtra("news_id").equalsIgnoreCase(obj.getNewsId())) {
							if (obj.getPriority() == 0) {
								vote = "bear,1";
								continue;
							} else if (obj.getPriority() == 1) {
								vote = "bull,-1_bear,1";
							} else {
								vote = "bear,-1";
							}
							break;
						}
					}
				} else {
					vote = "bear,1";
				}
				sendVote(news2, vote);
			}
			break;
		case R.id.layout_recommend:
			// Recommend toggles the stored entry's flag instead of its priority.
			final News news3 = newsList.get((int)v.getTag());
			if (!votedNewsIds.contains(news3.getStringExtra("news_id"))) {
				// Applied once the server has accepted the vote
				Runnable action = new Runnable(){
					@Override
					public void run() {
						Realm realm = Realm.getDefaultInstance();
						realm.beginTransaction();
						News news = news3;

						if (findNewsById(news.getStringExtra("news_id")) == null) {
                            NewsItem newsItem = realm.createObject(NewsItem.class, news.getStringExtra("news_id"));
							newsItem.setReleaseDate(new Date(news.getLongExtra("date_time",
                                    0)));
							NewsHeadlineFragment.this.cachedNews.add(realm.copyFromRealm(newsItem));
						}

						for (NewsItem obj : NewsHeadlineFragment.this.cachedNews) {
							if (news.getStringExtra("news_id").equalsIgnoreCase(obj.getNewsId())) {
								obj.setFlagged(!obj.isFlagged());
								realm.copyToRealmOrUpdate(obj);
								break;
							}
						}

                        realm.commitTransaction();
						realm.close();
						adapter.notifyDataSetChanged();
					}
				};

				pendingActions.put(news3.getStringExtra("news_id"), action);
				votedNewsIds.add(news3.getStringExtra("news_id"));
				// Sends rec,1 when the count icon is selected at tap time and rec,0 otherwise.
				ImageView countIcon = (ImageView) v.findViewById(R.id.image_view_recommend_count);
				String vote = "rec," + (countIcon.isSelected() ? "1" : "0");
				sendVote(news3, vote);
			}
			break;
			
		default:
			break;
		}
	}

    /**
     * Marks the tab selected. When refresh is set and a code exists, it restarts the load chain
     * for the new tab with a loading dialog; onBindViews and showNoRelatedNews pass false to
     * restore the selection only.
     */
    private void selectTab(int newsType, boolean refresh) {
        currentTab = newsType;

        switch (newsType) {
            case 0:
                allTab.setSelected(true);
                announcementTab.setSelected(false);
                disclosureTab.setSelected(false);
                break;

            case 1:
                allTab.setSelected(false);
                announcementTab.setSelected(false);
                disclosureTab.setSelected(true);
                break;

            case 2:
                allTab.setSelected(false);
                announcementTab.setSelected(true);
                disclosureTab.setSelected(false);
                break;
        }

        if (refresh && companyCode != null && !companyCode.isEmpty()) {
            // The current code becomes the fallback, so a failed tab load keeps the code while
            // showNoRelatedNews returns to cacheCurrentTab.
            previousCompanyCode = companyCode;
            listView.setSelection(0);
            requestNews();

            ((MainActivity) getActivity()).showLoadingDialog();
        }

        // Reports a page view whenever the all tab ends up selected, with or without a refresh.
        onRequestPrepared(null);
	}

	/**
	 * Method to trigger action when the item in ListView is clicked
	 *
	 * @param parent   an instance of AdapterView
	 * @param view     the view of the item in ListView
	 * @param position an integer represents the position of the item in ListView
	 * @param id       the row id of the item
	 * 
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MainActivity activity = (MainActivity) getActivity();
		// Rows whose item is not a News object do nothing.
		Object obj = parent.getAdapter().getItem(position);
		if (obj instanceof News) {
			News news = (News) obj;
			lastClickedNewsId = news.getStringExtra("news_id");

			// Native ad rows with a non-blank zone_click open it by the ad setting's bannerTarget.
			// EXTERNAL and LANDING_CHROME use the outside handler for openable URLs and page 52
			// otherwise, and any other target always uses page 52, passing the landscape flag.
			if (news.getBooleanExtra("native_ad", false)) {
                if (nativeAdSetting.getStringExtra("zone_click") != null &&
                        !"".equals(nativeAdSetting.getStringExtra("zone_click").trim())) {
                    if (nativeAdSetting.getStringExtra("bannerTarget") != null &&
                            nativeAdSetting.getStringExtra("bannerTarget").equals("EXTERNAL")) {
                        if (AppUtils.isOpenableUrl(nativeAdSetting.getStringExtra("zone_click"))) {
                        	Intent launchAppBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(nativeAdSetting.getStringExtra("zone_click")));
    		    			launchAppBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		    			activity.startActivity(launchAppBrowser);
                		} else {
                		 	Bundle bundle = new Bundle();
                			bundle.putString("message", nativeAdSetting.getStringExtra("zone_click"));
                		 	bundle.putBoolean("landscape_enabled", nativeAdSetting.getBooleanExtra("enableLandscapeLanding", false));
                		 	activity.showFullScreen(52, bundle, R.id.container_landing);
                		}
                    		
                    } else if (nativeAdSetting.getStringExtra("bannerTarget") != null &&
                    		nativeAdSetting.getStringExtra("bannerTarget").equals("LANDING_CHROME")) {
                        if (AppUtils.isOpenableUrl(nativeAdSetting.getStringExtra("zone_click"))) {
                        	final String url = nativeAdSetting.getStringExtra("zone_click");
                    		activity.getViewHelper().openLandingInChrome(activity, url, () -> {
    							Bundle bundle1 = new Bundle();
    							bundle1.putString("message", url);
    							activity.showFullScreen(52, bundle1, R.id.container_landing);
    							return null;
    						} );
                        } else {
                        	Bundle bundle = new Bundle();
        		 			bundle.putString("message", nativeAdSetting.getStringExtra("zone_click"));
        		 			bundle.putBoolean("landscape_enabled", nativeAdSetting.getBooleanExtra("enableLandscapeLanding", false));
        		 			activity.showFullScreen(52, bundle, R.id.container_landing);
                        }
                
                    } else {
                    	Bundle bundle = new Bundle();
                    	bundle.putString("message", nativeAdSetting.getStringExtra("zone_click"));
                 		bundle.putBoolean("landscape_enabled", nativeAdSetting.getBooleanExtra("enableLandscapeLanding", false));
                 		activity.showFullScreen(52, bundle, R.id.container_landing);
                    }
                }
			} else {
                // Video rows mark the video URL as read and start the player as the header row
                // does.
                if (news.hasExtra("video_url")) {
                    setting.addReadNews(news.getStringExtra("video_url"));
                    PreferenceStore.saveReadNews(getActivity(), setting);

                    VideoInfo2 video = new VideoInfo2();
                    video.id = news.getStringExtra("news_id");
                    int lang = setting.getIntExtra("language", 2);
                    int theme = setting.getIntExtra("theme", 0);
                    int sex = setting.getIntExtra("user_gender", 0);
                    boolean hasFlag = ((MainActivity) getActivity()).hasFullAccess();
                    ((MainActivity) getActivity()).setAppActive(true);
                    VideoPlayerActivity.startWithVideo(getActivity(), "wdata.example", "6.58.1",
                            video, true, lang, theme, sex, hasFlag);
                } else if (news.hasExtra("doc_url")) {
                    setting.addReadNews(news.getStringExtra("doc_url"));
                    PreferenceStore.saveReadNews(getActivity(), setting);
                    // Links ending in .pdf, in any letter case, go to a PDF viewer, and if
                    // starting that fails the plain link is opened instead; other documents open
                    // on page 33.
                    if (news.getStringExtra("doc_url").toUpperCase().endsWith(".PDF")) {
						Intent intent = new Intent("android.intent.action.VIEW");
						intent.setDataAndType(Uri.parse(news.getStringExtra("doc_url")), "application/pdf");

						try { 
							startActivity(intent);
						} catch (Exception e) { 
							// no PDF viewer, open the link as is
							startActivity(new Intent("android.intent.action.VIEW", Uri.parse(news.getStringExtra("doc_url"))));
						}
                    } else {
                    	Bundle bundle = new Bundle();
            			bundle.putString("doc_url", news.getStringExtra("doc_url"));
                    	((MainActivity) getActivity()).openPageWithArgs(33, bundle);
                    }
                } else {
                	// Opening an article drops the first authorial ad row; onBindViews re-inserts
                	// one when its conditions hold.
                	for (int i = 0; i < newsList.size(); i++) {
                	    if (newsList.get(i).getBooleanExtra("authorial_ad", false)) {
                	    	newsList.remove(i);
                	    	break;
                	    }
                	}
					setting.putExtra("display_headline_box", true);
                	// Read state for articles is keyed by source id followed by news id.
                	setting.addReadNews(news.getStringExtra("source_id") + news.getStringExtra("news_id"));
                    PreferenceStore.saveReadNews(getActivity(), setting);
                    AppUtils.openNewsForMarket(setting, news, StockCodes.getMarket(companyCode), getPageMode());
					setting.putExtra("news_content_category_id", "stock");
					((MainActivity) getActivity()).openPage(33);
                }
			}
		}
	}

	/**
	 * Loads more news when the end of the list is reached and toggles the scroll-to-top button
	 * 
	 * @param view
	 *            an instance of AbsListView
	 * @param firstVisibleItem
	 *            the index of the first visible cell
	 * @param visibleItemCount
	 *            the number of visible cells
	 * @param totalItemCount
	 *            the number of total items in the list adaptor
	 * 
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		helper.onScroll(this, view, firstVisibleItem, visibleItemCount, totalItemCount);

		logCellBannerImpressions();

		// Paging starts when the last row is visible, more news is expected, no page is loading
		// and a code is set. Example: rows 20 to 29 visible of 30 gives 20 + 10 >= 30.
		if (hasMoreNews && !isLoading && !Strings.isNullOrEmptyString(companyCode) &&
				(firstVisibleItem + visibleItemCount) >= totalItemCount) {
			loadMoreNews();
		}

		// The scroll-to-top button shows only once getScrollY reaches twice the list height.
		if (listView.getScrollY() < listView.getHeight() * 2) {
			scrollTopButton.setVisibility(View.GONE);
			if (this.scrollToTop) {
				onRefreshTick();
				this.scrollToTop = false;
			}
		} else {
			scrollTopButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Shows the "no related news" message and restores the previous company code and tab.
	 */
	private void showNoRelatedNews() {
		// Clears isLoading so paging can resume against the restored list.
		isLoading = false;
		
		progressDialog = AppUtils.createMessageDialog(getActivity(), getString(R.string.news_no_related_news),
                getString(R.string.ok), null);

        progressDialog.show();

		// previousCompanyCode becomes current again and is saved, undoing a selection that
		// returned nothing.
		if (previousCompanyCode != null) {
			companyCode = previousCompanyCode;
			try {
				inputTextView.setText(previousCompanyCode);
				setting.putExtra("news_headline_company_code", companyCode);
			} catch (Exception e) {
				inputTextView.setText("");
			}
		}

		// The pull-to-refresh spinner stops whether or not a previous code existed.
		if (listView.isRefreshing()) {
			listView.setRefreshing(false);
		}
		
		// When the failed load was for another tab, the list still holds cacheCurrentTab's items,
		// so paging is turned back on and later pages are appended to it rather than replacing it.
		if (cacheCurrentTab != currentTab) {
			hasMoreNews = true;
			isNewRequest = false;
		}
		
		selectTab(cacheCurrentTab, false);
	}

	/**
	 * Sends one news page request for the current tab. The all tab uses mode 5 with the formatted
	 * code as from and shows reactions; the other two use mode 2 with the numeric code, category
	 * lci and sub-category 1 (disclosure) or 7 (announcement), without reactions.
	 */
	private void loadMoreNews() {
		AppUtils.logInfo(TAG, "[obtainData] mEnableMoreNews:" + hasMoreNews);
		isLoading = true;
		MainActivity activity = (MainActivity) getActivity();
		Request request = getRequest(currentTab == 0 ? 5 : 2);
		request.putExtra("language", setting.getIntExtra("language", 0));
		
		switch (currentTab) {
			case 1:
				request.putExtra("code", AppUtils.parseIntSafe(companyCode));
				request.putExtra("category_id", "lci");
				request.putExtra("category_id_2", "1");

				((NewsHeadlineAdapter2) adapter.getWrappedAdapter()).setShowReactions(false);
				break;
			case 2:
				request.putExtra("code", AppUtils.parseIntSafe(companyCode));
				request.putExtra("category_id", "lci");
				request.putExtra("category_id_2", "7");

				((NewsHeadlineAdapter2) adapter.getWrappedAdapter()).setShowReactions(false);
				break;
			default:
				
				request.putExtra("from", StockCodes.formatCode(companyCode));

				((NewsHeadlineAdapter2) adapter.getWrappedAdapter()).setShowReactions(true);
				break;
		}

		// After loadIndicators hasMoreNews is false, so the anchors are removed and the first page
		// is requested. When paging, the last real item's id and dtd value are sent, the latter
		// under news_date_time on the all tab and time on the others.
		if (newsList != null && !newsList.isEmpty() && hasMoreNews) {
			// Continue after the last real news item, skipping ad rows
			for (int i = newsList.size() - 1; i >= 0; i--) {
                Intent news = newsList.get(i);
				if (!news.getBooleanExtra("authorial_ad", false) &&
						!news.getBooleanExtra("native_ad", false) &&
						!news.getBooleanExtra("cell_banner_ad", false)) {
					request.putExtra("news_id", news.getStringExtra("news_id"));
					request.putExtra(currentTab == 0 ? "news_date_time" :
                            "time", news.getStringExtra("dtd"));
					break;
				}
			}
		} else {
			request.removeExtra("news_id");
			request.removeExtra("time");
			request.removeExtra("news_date_time");
		}

		activity.sendRequest(request, this);
		// The dialog is dismissed at the top of onResponse2.
		activity.showLoadingDialog();
	}

	private void loadIndicators() {
		AppUtils.logInfo(TAG, "[obtainIndicator]");
		// Without a code the chain stops here and only the refresh spinner is cleared.
		if (companyCode == null || companyCode.isEmpty()) {
			listView.setRefreshing(false);
		} else {
			// Resets paging so the news response that follows replaces the list from its first
			// page.
			hasMoreNews = false;
			isNewRequest = true;
			Request request = getRequest(1);
			// The code goes in a one-item list, negated for SZA market codes. Example: 000001 on
			// SZA sends -1, and 700 elsewhere sends 700.
			boolean isSz = AppUtils.parseMarket(companyCode) == AppConstants.MarketType.SZA;
			request.putExtra("code_list", new int[] { Integer.parseInt(companyCode) * (isSz ? -1 : 1) });
			((MainActivity) getActivity()).sendRequest(request, this);
		}
	}

    /**
     * Starts the load chain: with videos enabled the video list is fetched first and its response
     * calls loadIndicators; otherwise the chain starts at the indicators.
     */
    private void requestNews() {
		if (isVideoEnabled()) {
            Request request = getRequest(3);
            request.putExtra("market_id", "hk");
            request.putExtra("language", setting.getIntExtra("language", 2));
            ((MainActivity) getActivity()).sendRequest(request, this);
        } else {
            loadIndicators();
        }
	}
	
	/**
	 * Processes the response of a request
	 * 
	 * @param response
	 *            an Response object that represents the response from server
	 * 
	 */
	@Override
	public void onResponse2(Response response) {
		MainActivity activity = (MainActivity) getActivity();
        activity.dismissLoadingDialog();

		// The original request comes back inside the response; its main flag tells which step of
		// the chain this response belongs to.
		Request request = response.getParcelableExtra("request");
		// A missing status reads as 5, so it counts as a failure. Failures still move the chain
		// on: a failed indicator load goes to the news page with no badges, a failed video load
		// goes on to the indicators, a failed vote frees its item for another vote, and a failed
		// news page restores the previous code and tab.
		if (response.getIntExtra("status", 5) != 0) {
            int action = request.getMainFlags();
            switch (action) {
                case 420:
                    indicatorNews = null;
                    indicatorDateTime = "";

                    loadMoreNews();

                    getRequest(1);
                    break;
                case 428:
                    loadIndicators();
                    break;
                case 452:
                    pendingActions.remove(request.getStringExtra("news_id"));
                    votedNewsIds.remove(request.getStringExtra("news_id"));
                    adapter.notifyDataSetChanged();
                    break;
                default:
                showNoRelatedNews();
                break;
			}
			
			return;
		}

        int action = request.getMainFlags();
        switch (action) {
			case 424:
            case 556:
				// An empty page ends paging; any non-empty page keeps it on, so one more request
				// is sent when the end is reached.
				ArrayList<News> dataList = response.getParcelableArrayListExtra("body");
				if (dataList.isEmpty()) {
					hasMoreNews = false;
				} else {
					hasMoreNews = true;
				}

				AppUtils.logInfo(TAG, "[onResponse] mEnableMoreNews: " + hasMoreNews
						+ " ; mIsNewRequest: " + isNewRequest);
				this.footerView.setVisibility(View.VISIBLE);
				((TextView) footerView.findViewById(R.id.text_view_more_news)).setText(
						hasMoreNews ? R.string.news_more_news : R.string.news_no_more);

				// A first page replaces the list, resets the cell banners, records this tab as the
				// one whose news is shown and inserts the ad rows.
				if (isNewRequest) {
					newsList.clear();
					
					resetOpenXCellBanner();
					isNewRequest = false;
					cacheCurrentTab = currentTab;

					Intent openXSettingTop = activity.getOpenXSettingTop();
			        // A native ad row goes first when the top ad content is longer than 50
			        // characters and the user lacks full access. It takes the first item's
			        // date_time, or the server time for an empty page, and its content loads in a
			        // background task.
			        if (openXSettingTop.getStringExtra("content") != null
			        		&& openXSettingTop.getStringExtra("content").length() > 50
			        		&& !((MainActivity) getActivity()).hasFullAccess()) {
			        	News nativeAdNews = new News();
			        	nativeAdNews.putExtra("news_id", "native_ad");
			        	nativeAdNews.putExtra("source_id", "native_ad");
			        	if (dataList.size() > 0)
			        		nativeAdNews.putExtra("date_time", dataList.get(0)
			        				.getLongExtra("date_time", 0));
			        	else 
			        		nativeAdNews.putExtra("date_time", AppUtils.getServerTime());
			        	nativeAdNews.putExtra("native_ad", true);
			        	dataList.add(0, nativeAdNews);
			        	
			        	nativeAdTask = new OpenXNativeAdTask();
					    AsyncTaskRunner.execute(nativeAdTask, new Boolean[0]);
					}
			        
			        // The authorial ad is inserted after the native ad, so index 3 counts that row
			        // too. Example: native ad plus 5 items gives 6 rows, and the authorial ad
			        // lands after the native ad and two news items, dated like the second of them.
			        if (activity.getAuthorialAdContent().length() > 50 && !((MainActivity) getActivity()).hasFullAccess()) {
			        	if (dataList.size() > 4) {
			        		News authorialAdNews = new News();
			    			authorialAdNews.putExtra("news_id", "authorial_ad");
			    			authorialAdNews.putExtra("source_id", "authorial_ad");
			    			authorialAdNews.putExtra("date_time",
			    					dataList.get(2).getLongExtra("date_time", 0));
			    			authorialAdNews.putExtra("authorial_ad", true);
			    			dataList.add(3, authorialAdNews);
			        	}
			    	}
			        
			        startCellBannerDownload();
				}
				
				// Pages are appended in arrival order, and the top 50 markers are applied again
				// over the whole list each time.
				newsList.addAll(dataList);
				refreshCellBanners(AppConstants.cellBannerIds);

				Top50Marker.markTop50(newsList, dataService.getTop50NewsIds());
				adapter.notifyDataSetChanged();

				if (companyCode != null && !companyCode.equals("")) {
					inputTextView.setText(companyCode);
				}

				if (listView.isRefreshing()) {
					listView.setRefreshing(false);
				}

				isLoading = false;
				break;
            case 420:
				indicatorNews = null;
				indicatorDateTime = "";

				// Only the first indicator item is used, for the badges and the formatted time.
				ArrayList<News> indicatorList = response.getParcelableArrayListExtra("body");
				if (indicatorList.size() > 0) {
					indicatorNews = indicatorList.get(0);
					indicatorDateTime = AppUtils.formatTimestamp(
							getActivity(), indicatorNews.getLongExtra("date_time", 0));
				}

				updateIndicators();
				// The news page follows the indicators on success as well as on failure.
				loadMoreNews();

				getRequest(1);
				break;
            case 428:
                // Each response replaces the video list; the header is rebuilt only when the list
                // has items.
                newsList2 = response.getParcelableArrayListExtra("body");
                if (newsList2 != null && !newsList2.isEmpty()) {
                    updateVideoHeader();
                }

                loadIndicators();
                break;
            case 452:
                // The stored vote action runs on mainHandler, where it writes the stored entry and
                // refreshes the adapter; the id is then free for another vote.
                mainHandler.post(pendingActions.get(request.getStringExtra("news_id")));
                pendingActions.remove(request.getStringExtra("news_id"));
                votedNewsIds.remove(request.getStringExtra("news_id"));
                break;
		}
	}

	/**
	 * A tab's badge shows only when its count is above 0; with no indicator item all badges hide
	 * and read 0.
	 */
	private void updateIndicators() {
		if (indicatorNews == null) {
			allIndicatorLayout.setVisibility(View.GONE);
			allIndicatorText.setText(String.valueOf(0));
			disclosureIndicatorLayout.setVisibility(View.GONE);
			disclosureIndicatorText.setText(String.valueOf(0));
			announcementIndicatorLayout.setVisibility(View.GONE);
			textViewIndicatorAnnouncement.setText(String.valueOf(0));
		} else {
			int latestNews = indicatorNews.getIntExtra("news_indicator", 0);
			int companyDisclosure = indicatorNews.getIntExtra("iis_indicator", 0);
			int companyAnnouncement = indicatorNews.getIntExtra("iis_ra_indicator", 0);
			
			allIndicatorLayout.setVisibility(latestNews > 0 ? View.VISIBLE : View.GONE);
			allIndicatorText.setText(String.valueOf(latestNews));
			disclosureIndicatorLayout.setVisibility(companyDisclosure > 0 ? View.VISIBLE : View.GONE);
			disclosureIndicatorText.setText(String.valueOf(companyDisclosure));
			announcementIndicatorLayout.setVisibility(companyAnnouncement > 0 ? View.VISIBLE : View.GONE);
			textViewIndicatorAnnouncement.setText(String.valueOf(companyAnnouncement));
		}
	}

	/**
	 * Top 50 markers are applied again only while the all tab's news is in the list.
	 */
	private void onRefreshSignal(Long signal) {
		if (cacheCurrentTab == 0) {
			Top50Marker.markTop50(newsList, dataService.getTop50NewsIds());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends a mode 4 vote request with the item's id and source id, the vote text and its
	 * date_time formatted as yyyyMMddHHmm in the default time zone.
	 */
	public void sendVote(News news, String voteString) {
		Request request = getRequest(4);
		request.putExtra("news_id", news.getStringExtra("news_id"));
		String dateStr = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
	        dateStr = sdf.format(new Date(news.getLongExtra("date_time",
                    0)));
		} catch (Exception e) {
			// an empty date is sent
		}
		request.putExtra("news_date_time", dateStr);
		request.putExtra("news_vote", voteString);
		request.putExtra("source_id", news.getStringExtra("source_id"));
		((MainActivity) getActivity()).sendRequest(request, this);
	}

}
