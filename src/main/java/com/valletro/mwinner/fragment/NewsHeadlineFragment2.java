/*
 * Shows a paged list of voted news headlines for one category (recommend, bullish or bearish, for
 * the hk or us market), with period tabs, an optional row of video thumbnails and vote buttons on
 * each row. onBindViews builds the sectioned adapter and header views, and onResume calls
 * requestData when the list is empty. requestData first fetches videos (flag 428) when video is
 * enabled, and that response then chains into requestNewsList (flag 556). onResponse2 switches on
 * the request's main flag to fill videoList, to replace or append newsList with ad rows inserted,
 * or to apply a vote. Votes store a Runnable in pendingActions and the id in votedNewsIds, send
 * flag 452, and write Realm NewsItem records only after the server accepts.
 */
package com.valletro.mwinner.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.valletro.mwinner.view.BounceListView;

import app.adapter.NewsHeadlineAdapter2;
import app.adapter.SectionedListAdapter;
import app.bubble.NewsItem;
import concurrent.AsyncTaskRunner;
import app.theme.ThemeResourceSets;

import io.realm.Realm;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import app.model.VideoInfo2;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own item-click, view-click and scroll listener, and passes itself as the refresh
 * listener and as the callback for every request it sends.
 */
public class NewsHeadlineFragment2 extends NewsHeadlineBaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 						Properties 																		//
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final String TAG = "g1";

	/**
	 * Footer row whose text switches between the "more news" and "no more" strings, depending on
	 * hasMoreNews after each load.
	 */
	private View footerView;
	/**
	 * typeHeaderView holds the three category buttons. videoHeaderView is inflated only when
	 * onBindViews' language, page_type and video-config checks all pass.
	 */
	private View typeHeaderView, videoHeaderView;
	private LinearLayout recommendTypeLayout;
    private LinearLayout bullishTypeLayout;
    private LinearLayout bearishTypeLayout;
    
	/**
	 * Stays null unless the video header was inflated, and updateVideoViews does nothing while it
	 * is null.
	 */
	private LinearLayout videoContainer;
	/**
	 * Body of the flag-428 response. updateVideoViews may add or remove a live entry at index 0,
	 * and onBindViews sets this to null whenever it rebuilds the list.
	 */
	private ArrayList<News> videoList;

	private String selectedNewsId;

    /**
     * Filled by updateTitle and passed to setPageTitle on bind and on each category change.
     */
    private String titleText;

	/**
	 * Must be one of the six ids that getCategoryCode maps; any other value makes requestNewsList
	 * throw.
	 */
	private String categoryId;
	private String sourceId;

	/**
	 * Locally stored vote records from loadAllNews. The same list is given to the inner adapter,
	 * so it is cleared and refilled in place in onResume, never replaced.
	 */
	protected List<NewsItem> newsVotes;

	/**
	 * Ids whose vote request is still in flight. A second tap on the same row is ignored until
	 * onResponse2 removes the id, on success or on failure.
	 */
	private List<String> votedNewsIds;
	/**
	 * Runnables keyed by news id that apply a vote locally. onResponse2 runs one only when its 452
	 * response succeeds.
	 */
	private Map<String, Runnable> pendingActions;

	private ImageView scrollTopButton;

	/**
	 * Set by the scroll-top button. When onScroll next finds the list near the top, it calls
	 * onRefreshTick once and clears this flag.
	 */
	private boolean scrollToTopRequested = false;

	/**
	 * Selected period tab, 0 to 2. requestNewsList sends it as period "1" to "3".
	 */
	private int tabIndex = 0;
	/**
	 * Tab of the last fresh load that succeeded. showNoRelatedNews puts the highlight back on this
	 * tab.
	 */
	private int lastTabIndex = 0;
	/**
	 * True when the last news page was non-empty. It gates load-more in onScroll and the cursor in
	 * requestNewsList.
	 */
	private boolean hasMoreNews = false;
	/**
	 * True means the next news response replaces newsList. False means it is appended.
	 */
	private boolean isNewRequest = true;
	private boolean isPullToRefresh = false;
	private boolean isFirstLoad = true;
	/**
	 * True from requestNewsList until a 556 response or showNoRelatedNews. It keeps onScroll from
	 * sending overlapping load-more requests.
	 */
	private boolean mIsLoading = false;
	/**
	 * Vote Runnables are posted here from onResponse2, so their Realm writes and adapter updates
	 * run on this handler's thread.
	 */
	private Handler mainHandler = new Handler();

	/**
	 * 0 is recommend, 1 bullish, 2 bearish. It is set from the fragment arguments or by
	 * selectNewsType, and read by updateTypeSelection.
	 */
	private int newsTypeIndex = 0;

	// *******************************************************************************
    //                         Listener
    // *******************************************************************************

    private WebViewClient webViewClient = new WebViewClient() {

        // Every URL is consumed (returns true), so the WebView never navigates itself. A URL that
        // AppUtils does not find openable is UTF-8 decoded and shown as the message of page 52 in
        // the landing container. An openable URL is routed by the activity's landing target.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            MainActivity a = (MainActivity) getActivity();

            if (!AppUtils.isOpenableUrl(url)) {
                // If decoding fails, an empty message is shown instead of the raw URL.
                String decodedURL = "";
                try {
                    decodedURL = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    decodedURL = "";
                }
                Bundle b = new Bundle();
                b.putString("message", decodedURL);
                a.showPageInContainer(52, b, R.id.container_landing);
            } else {
                // "EXTERNAL" hands the URL to any app that can view it. The new-task flag lets the
                // intent start from outside a task stack.
                if (a.getLandingTarget().equals("EXTERNAL")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    a.startActivity(intent);
                } else if (a.getLandingTarget().equals("LANDING_CHROME")) {
                    // The callback given to the helper shows the raw, undecoded URL in the landing
                    // container. It returns null to satisfy the callback's return type.
                    a.getChromeTabHelper().openLandingInChrome(a, url, () -> {
                        Bundle b = new Bundle();
                        b.putString("message", url);
                        a.showPageInContainer(52, b, R.id.container_landing);
                        return null;
                    });
                } else {
                    // Any other landing target opens page 57 with the URL and the flag set to
                    // true.
                    Bundle b = new Bundle();
                    b.putString("message", url);
                    b.putBoolean("flag", true);
                    a.showPage(57, b);
                }
            }

            return true;
        }

        // Skipped unless the fragment is resumed and not being removed or detached, because the
        // cookie store is keyed by getActivity(). Each stored cookie at index i is replaced by the
        // WebView's cookie for cookieNames[i] when one exists, and kept otherwise. For example,
        // stored ["a","b"] with a WebView cookie only for name 1 is saved as ["a", that cookie].
        // cookieNames needs at least as many entries as the stored array.
        @Override
        public void onPageFinished(WebView view, String url) {
            if (isRemoving() || isDetached() || !isResumed()) {
                return;
            }

            CookieSyncManager.getInstance().sync();
            CookieManager cookieManager = CookieManager.getInstance();
            String cookies[] = PreferenceStore.getCookies(getActivity());
            for (int i = 0; i < cookies.length; i++) {
                String cookie = cookieManager.getCookie(AppConstants.cookieNames[i]);
                if (cookie != null) {
                    cookies[i] = cookie;
                }
            }
            PreferenceStore.saveCookies(getActivity(), cookies);
        }
	};

	// *******************************************************************************
	//                         Override
	// *******************************************************************************

	@Override
	protected Request createRequest(int mode) {

		// Builds the request for a mode. The main flag set here is what onResponse2 switches on:
		// 452 for votes, 428 for videos, 556 for news. Any other mode gets only the action and the
		// language.
		Request request = new Request();
		request.setAction(TAG);
		request.putExtra("language", setting.getIntExtra("language", 2));

		switch (mode) {
			case 4:
				// The vote request is a separate object, so it carries no language extra.
				Request votingRequest = new Request();
				votingRequest.setAction(TAG);
				votingRequest.addMainFlags(452);
				return votingRequest;
			case 3:
				request.addMainFlags(428);
				break;
			case 2:
				request.addMainFlags(556);
				break;
			default:
				break;
		}
		return request;
	}

	// *******************************************************************************
	//                         Method
	// *******************************************************************************
	public static NewsHeadlineFragment2 newInstance() {
		return new NewsHeadlineFragment2();
	}

	/**
	 * Needs both the app-config flag and a non-zero language. onBindViews also requires page_type
	 * 1 before it creates the video header. Without that header, videoContainer stays null and the
	 * videos fetched here are never drawn.
	 */
	private boolean isNewsVideoEnabled() {
		return ((MainActivity) getActivity()).getAppConfig().getBooleanExtra("enable_news_video", false)
				&& setting.getIntExtra("language", 0) != 0;
	}

	/**
	 * Rebuilds the video row from scratch on every call. It first syncs a live-video entry at
	 * index 0 with the activity's live settings, then inflates one thumbnail view per entry.
	 * Because the check looks only at index 0, repeated calls with live enabled never add a second
	 * live entry.
	 */
	private void updateVideoViews() {
		if(videoContainer != null){
			MainActivity a;
			videoContainer.removeAllViews();
			// The same market-specific fallback drawable is shown while loading, on failure and
			// for an empty URI.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheOnDisk(true)
					.cacheInMemory(true)
					.showImageOnFail(ThemeResourceSets.NEWS_VIDEO_THUMBNAIL_FALLBACKS[AppUtils.marketType])
					.showImageOnLoading(ThemeResourceSets.NEWS_VIDEO_THUMBNAIL_FALLBACKS[AppUtils.marketType])
					.showImageForEmptyUri(ThemeResourceSets.NEWS_VIDEO_THUMBNAIL_FALLBACKS[AppUtils.marketType])
					.build();
			a = (MainActivity) getActivity();
			Intent liveVideoSetting = a.getLiveVideoSetting();
			// Live enabled and the list empty or not led by a live entry: a News is built from the
			// live settings and prepended. The headline is stored as a string list, one entry per
			// language.
			if(liveVideoSetting != null && liveVideoSetting.getBooleanExtra("enable", false) && (videoList.isEmpty() || !videoList.get(0).getBooleanExtra("is_live_video", false))){
				News temp = new News();
				temp.putExtra("headline", liveVideoSetting.getStringArrayListExtra("title"));
				temp.putExtra("thumbnail", liveVideoSetting.getStringExtra("video_img"));
				temp.putExtra("video_url", liveVideoSetting.getStringExtra("video_url"));
				temp.putExtra("news_id", liveVideoSetting.getStringExtra("live_id"));
				temp.putExtra("is_live_video", true);
				temp.putExtra("type", liveVideoSetting.getStringExtra("redir"));
				videoList.add(0, temp);
			} else if (liveVideoSetting == null || !liveVideoSetting.getBooleanExtra("enable", false)){
				if(!videoList.isEmpty()){
					if(videoList.get(0).getBooleanExtra("is_live_video", false)){
						videoList.remove(0);
					}
				}
			}
			for(final News n : videoList){
				// Live entries use their own layout. Both layouts must provide the thumbnail,
				// title and overlay ids read below.
				final View v = n.getBooleanExtra("is_live_video", false)?
									LayoutInflater.from(getActivity()).inflate(R.layout.view_news_live_video, videoContainer, false):
									LayoutInflater.from(getActivity()).inflate(R.layout.view_news_video, videoContainer, false);
				ImageView thumbnailView = (ImageView) v.findViewById(R.id.image_view_video_thumbnail);
				TextView title = (TextView) v.findViewById(R.id.text_view_title);
				final View overlay = v.findViewById(R.id.view_overlay);

				// Zoom mode picks the large title dimension. onReceiveEvent 54 calls this method
				// again so the row follows a zoom change.
				if(setting.getBooleanExtra("news_headline_zoom_mode", false)){
					title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.news_headline_list_item_title_text_size_large));
				} else {
					title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.news_headline_list_item_title_text_size));
				}
			    // The overlay is made visible only when the thumbnail loads. On failure or cancel
			    // it keeps its layout default.
			    ImageLoader.getInstance().displayImage(n.getStringExtra("thumbnail"), thumbnailView, options, new ImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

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
				// A live title comes from the headline list: index 1 when language is 1, otherwise
				// index 0. With language 1 the list therefore needs at least two entries. A
				// missing list gives an empty title.
				if(n.getBooleanExtra("is_live_video", false)){
					ArrayList<String> headlines = n.getStringArrayListExtra("headline");
					if(headlines != null){
						if(setting.getIntExtra("language", 2) == 1){
							title.setText(headlines.get(1));
						} else {
							title.setText(headlines.get(0));
						}
					} else {
						title.setText("");
					}
				} else {
					title.setText(n.getStringExtra("headline"));
				}
				// The tag carries the News to the click handler, which reads it back from the
				// clicked view.
				v.setTag(n);
				videoContainer.addView(v);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
                        News n = (News) view.getTag();
                        // Live entries branch on the "redir" type. "FB" and "YT" play the URL and
                        // track a "title_newsid_suffix" label, with the suffix chosen by language
                        // index; for example title "Market", id "L1" and language 1 give
                        // "Market_L1_" plus languageSuffixes[1]. Other types go to openLiveVideo.
                        if (n.getBooleanExtra("is_live_video", false)) {
                            MainActivity a;

							String type = n.getStringExtra("type");
							if (type.equals("FB")) {
								a = (MainActivity) getActivity();
								a.playFacebookVideo(n.getStringExtra("video_url"));
								a.trackFacebookVideo(((TextView) view.findViewById(R.id.text_view_title)).getText() + "_" + n.getStringExtra("news_id") + "_" + AppConstants.languageSuffixes[setting.getIntExtra("language", 0)]);
							} else if (type.equals("YT")) {
								a = (MainActivity) getActivity();
								a.playYoutubeVideo(n.getStringExtra("video_url"));
								a.trackYoutubeVideo(((TextView) view.findViewById(R.id.text_view_title)).getText() + "_" + n.getStringExtra("news_id") + "_" + AppConstants.languageSuffixes[setting.getIntExtra("language", 0)]);
							} else {
								a = (MainActivity) getActivity();
								a.openLiveVideo(n);
							}
						} else {
							// Ordinary videos start the player with the news id as video id and
							// the user's language, theme, gender and access.
							// setVideoLaunched(true) is called first.
							VideoInfo2 videoInfo = new VideoInfo2();
							videoInfo.id = n.getStringExtra("news_id");

							int language = setting.getIntExtra("language", 2);
							int theme = setting.getIntExtra("theme", 0);
							int userGender = setting.getIntExtra("user_gender", 0);
							boolean hasFullAccess = ((MainActivity) getActivity()).isFullAccess();

							((MainActivity) getActivity()).setVideoLaunched(true);
							VideoPlayerActivity.startWithVideo(getActivity(), "wdata.example", "6.58.1", videoInfo, true, language, theme, userGender, hasFullAccess);
						}
					}
				});
			}

		}
	}

	private void stopRefreshing() {
		listView.setRefreshing(false);
	}
	/**
	 * Maps the six accepted category ids to request codes; for example "recommend" gives "1114"
	 * and "us-bearish" gives "1307". Any other id throws IllegalArgumentException, and a null id
	 * throws NullPointerException from the string switch.
	 */
	private String getCategoryCode() {
		String catId = categoryId;
		switch (catId) {
			case "recommend":
				return "1114";
			case "bullish":
				return "1115";
			case "bearish":
				return "1116";
			case "us-recommend":
				return "1305";
			case "us-bullish":
				return "1306";
			case "us-bearish":
				return "1307";

			default:
				break;
		}
		throw new IllegalArgumentException("CatId not match. (" + categoryId + ")");
	}
	/**
	 * Runs when a 556 request fails. It ends the loading state, shows an OK dialog and stops the
	 * refresh spinner. If the failed request was for a different tab than the one on screen, the
	 * old list stays, so paging is reopened for it. For example, tab 0 is loaded and tab 2 fails:
	 * hasMoreNews becomes true, isNewRequest false, and the highlight returns to tab 0.
	 */
	private void showNoRelatedNews() {
		mIsLoading = false;
		progressDialog = AppUtils.createSimpleDialog(getActivity(),
														getResources().getString(R.string.news_no_related_news),
														getResources().getString(R.string.ok), null);
		progressDialog.show();
		if (listView.isRefreshing()) {
			listView.setRefreshing(false);
		}
		if(lastTabIndex != tabIndex) {
			hasMoreNews = true;
			isNewRequest = false;
		}
		adapter.setSelectedAction(lastTabIndex);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sends the 556 news request for the current category and period, and sets mIsLoading so
	 * onScroll does not send another. It re-enables reactions on the inner adapter each time.
	 */
	private void requestNewsList() {
		AppUtils.logInfo(TAG, "[obtainData] mEnableMoreNews:" + hasMoreNews);
		mIsLoading = true;
		((NewsHeadlineAdapter2)adapter.getWrappedAdapter()).setShowReactions(true);
		MainActivity a = (MainActivity) getActivity();
		Request request = getRequest(2);
		request.putExtra("language", setting.getIntExtra("language", 0));
		String periodCode = null;
		// default sits before case 0, so any tabIndex outside 0 to 2 also sends period "1".
		switch (tabIndex) {
			default:
			case 0:
				periodCode = "1";
				break;
			case 1:
				periodCode = "2";
				break;
			case 2:
				periodCode = "3";
				break;
		}
		request.putExtra("category_id", getCategoryCode());
		request.putExtra("period", periodCode);
		// Load-more sends a cursor: the news_id and "dtd" of the last row that is not an ad. If
		// every row is an ad, the loop finds no cursor and a first-page request is sent instead.
		boolean needGetNewsByTime = !isNewRequest && newsList != null && !newsList.isEmpty() && hasMoreNews;
		if (needGetNewsByTime) {
			for (int i = newsList.size()-1; i >= 0; i--) {
				News news = newsList.get(i);
				if (!news.getBooleanExtra("authorial_ad", false)
						&& !news.getBooleanExtra("native_ad", false)
						&& !news.getBooleanExtra("cell_banner_ad", false)) {

					request.putExtra("news_id", news.getStringExtra("news_id"));
					request.putExtra("news_date_time", news.getStringExtra("dtd"));
					a.sendRequest(request, this);
					a.showLoadingIndicator();
					return;
				}
			}
		}

		// Clearing the cursor extras makes this a first-page request.
		request.removeExtra("news_id");
		request.removeExtra("news_date_time");
		a.sendRequest(request, this);
		a.showLoadingIndicator();
	}
	/**
	 * With video enabled, only the video request is sent here, with market "us" for page mode 4
	 * and "hk" otherwise. onResponse2 calls requestNewsList after the 428 response whether it
	 * succeeded or failed, so news always follows the videos.
	 */
	private void requestData() {
		if (isNewsVideoEnabled()) {
			Request request = getRequest(3);
			request.putExtra("language", setting.getIntExtra("language", 2));
			if (getPageMode() != 4) {
				request.putExtra("market_id", "hk");
			} else {
				request.putExtra("market_id", "us");
			}
			((MainActivity) getActivity()).sendRequest(request, this);
        } else {
			requestNewsList();
		}
	}

	/**
	 * Switches category: sets newsTypeIndex, picks the "us-" id for page mode 4, re-inits the news
	 * setting and sets the same recommend title string for all three types. It always resets the
	 * period tab to 0. An unknown index leaves the category unchanged but still resets the tab.
	 * The caller must set isNewRequest before reloading.
	 */
	private void selectNewsType(int buttonIndex){
		int newsMarket = getPageMode();
	    switch(buttonIndex){
            case 0:
                newsTypeIndex = 0;
                categoryId = newsMarket==4? "us-recommend":"recommend";
                AppUtils.initNewsSetting(setting, categoryId, false, -1, getPageMode());
                setting.putExtra("news_headline_title_string_format", getString(R.string.news_main_page_tab_bar_recommend));
            break;

            case 1:
                newsTypeIndex = 1;
                categoryId = newsMarket==4? "us-bullish":"bullish";
                AppUtils.initNewsSetting(setting, categoryId, false, -1, getPageMode());
                setting.putExtra("news_headline_title_string_format", getString(R.string.news_main_page_tab_bar_recommend));
            break;

            case 2:
                newsTypeIndex = 2;
                categoryId = newsMarket==4? "us-bearish":"bearish";
                AppUtils.initNewsSetting(setting, categoryId, false, -1, getPageMode());
                setting.putExtra("news_headline_title_string_format", getString(R.string.news_main_page_tab_bar_recommend));
            break;

		}
		tabIndex = 0;
		adapter.setSelectedAction(tabIndex);
	}

    /**
     * Highlights exactly one of the three category buttons. Any other index leaves the selection
     * states as they were.
     */
    private void updateTypeSelection(){
        switch(newsTypeIndex){
            case 0:
                recommendTypeLayout.setSelected(true);
                bullishTypeLayout.setSelected(false);
                bearishTypeLayout.setSelected(false);
            break;
            case 1:
                recommendTypeLayout.setSelected(false);
                bullishTypeLayout.setSelected(true);
                bearishTypeLayout.setSelected(false);
            break;
            case 2:
                recommendTypeLayout.setSelected(false);
                bullishTypeLayout.setSelected(false);
                bearishTypeLayout.setSelected(true);
            break;
        }
    }

    /**
     * A positive "news_headline_title" is used as a string resource id, and an empty string falls
     * back to page_title_news. Otherwise the stored title format string is used as is.
     */
    private void updateTitle() {
        if (setting.getIntExtra("news_headline_title", 0) > 0) {
            titleText = getString(setting.getIntExtra("news_headline_title", 0));
            if( titleText == null || titleText.equals("") ){
                titleText = getString(R.string.page_title_news);
            }
        } else {
            titleText = setting.getStringExtra("news_headline_title_string_format");
        }
    }

	// *******************************************************************************
	//                         Life Cycle
	// *******************************************************************************
    @Override
	protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

		// listView and scrollTopButton are assigned here. Every later method uses them without
		// null checks.
		View view = layoutInflater.inflate(R.layout.fragment_news_headline, viewGroup, false);
		listView = (BounceListView) view.findViewById(R.id.bounce_list_view);
		scrollTopButton = (ImageView) view.findViewById(R.id.image_view_scroll_top_button);
		return view;
	}

	@Override
	protected void onViewCreated(View view) {
	    // The filter argument is applied once. Clearing the bundle means a later pass reads an
	    // empty bundle, and getInt then returns 0.
	    if(getArguments() != null) {
            newsTypeIndex = getArguments().getInt("news_headline_filtering_page");
            getArguments().clear();
        }

		// The footer is added once per view creation, before any adapter is set.
		View footerLayout = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_news_headline_footer, listView, false);
		footerView = footerLayout.findViewById(R.id.layout_footer_container);
		listView.addFooterView(footerLayout);

		// Both vote maps start empty on each view creation, so votes still pending from an earlier
		// view are forgotten.
		pendingActions = new HashMap<String, Runnable>();
		votedNewsIds = new ArrayList<String>();
		categoryId = setting.getStringExtra("news_headline_category_id");
		sourceId = setting.getStringExtra("news_headline_source_id");

		updateTitle();
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		// Forces the next news response to replace the list, and restores the page mode from
		// "page_type", which defaults to 1.
		super.onRestoreState(savedInstanceState);
		scrollToTopRequested = false;
		isNewRequest = true;

		setPageMode(setting.getIntExtra("page_type", 1));
	}

	@Override
	public void onReceiveEvent(int e) {
		switch (e) {
			case 1:
				hasMoreNews = false;
				isNewRequest = true;
				isPullToRefresh = true;
				requestData();
				break;
			case 54:
				adapter.setLargeText(setting.getBooleanExtra("news_headline_zoom_mode", false));
				((NewsHeadlineAdapter2)adapter.getWrappedAdapter()).setLargeText(setting.getBooleanExtra("news_headline_zoom_mode", false));
				adapter.notifyDataSetChanged();
				if (videoList != null) {
					updateVideoViews();
				}
			break;
			default:
				super.onReceiveEvent(e);
				break;
		}
	}

	@Override
	protected void onBindViews(View view) {

		MainActivity a = (MainActivity) getActivity();
		a.setPageTitle(titleText);
		// The list is rebuilt when none exists or "refresh_news_data" is set, which it is by
		// default. The flag is cleared so the next bind keeps the list. The section header item is
		// "categoryId;|" followed by three strings joined with "|".
		if(newsList == null || adapter == null || setting.getBooleanExtra("refresh_news_data", true)) {

			setting.putExtra("refresh_news_data", false);
			newsList = new ArrayList<News>();
			newsVotes = new ArrayList<NewsItem>();
			newsVotes.addAll(loadAllNews());
			(adapter = new SectionedListAdapter<News, String>(getActivity(),
                    new NewsHeadlineAdapter2(
                            a,
                            newsList,
                            newsVotes,
                            this,
                            setting,
                            a.getAppConfig(),
                            webViewClient,
                            a.getAuthorialAdContent(),
                            a.getNewsAdSetting(),
                            a.getCellBannerSetting(),
                            a.getAuthorialAdSetting()),
                    R.layout.list_item_header_news_headline_filtering))
					.setItemAt(0, categoryId + ";|" + getString(R.string.news_recommend_today) + "|" + getString(R.string.news_recommend_today_1) + "|" + getString(R.string.news_recommend_today_2));
			adapter.setSelectedAction(tabIndex);
			adapter.setActionClickListener(this);
			// Dropping videoList keeps onResume from redrawing videos that belong to the old list.
			videoList = null;
			helper.reset();
		} else if (a.getAuthorialAdContent().length() > 50 && !((MainActivity) getActivity()).isFullAccess()) {
			// Re-insert the authorial ad if the kept list has none
			boolean hasAuthorialAd = false;
			for (News news : newsList) {
				if (news.getBooleanExtra("authorial_ad", false)) {
					hasAuthorialAd = true;
					break;
				}
			}
			if (!hasAuthorialAd && newsList.size() > 4) {
				News newsAuthorialADs = new News();
				newsAuthorialADs.putExtra("date_time", newsList.get(2).getLongExtra("date_time", 0L));
				newsAuthorialADs.putExtra("authorial_ad", true);
				newsList.add(3, newsAuthorialADs);
			}
		}
		// Zoom is applied to both adapters, because the sectioned wrapper and the inner news
		// adapter each size their own text.
		adapter.setLargeText(setting.getBooleanExtra("news_headline_zoom_mode", false));
		((NewsHeadlineAdapter2)adapter.getWrappedAdapter()).setLargeText(setting.getBooleanExtra("news_headline_zoom_mode", false));

        // A new category header is inflated and its three buttons are wired on every bind. Its
        // selection is drawn from newsTypeIndex before it is added.
        typeHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_news_headline_header_type, listView, false);
        recommendTypeLayout = (LinearLayout) typeHeaderView.findViewById(R.id.linear_layout_news_headline_type_1);
        bullishTypeLayout = (LinearLayout) typeHeaderView.findViewById(R.id.linear_layout_news_headline_type_2);
        bearishTypeLayout = (LinearLayout) typeHeaderView.findViewById(R.id.linear_layout_news_headline_type_3);

        recommendTypeLayout.setOnClickListener(this);
        bullishTypeLayout.setOnClickListener(this);
        bearishTypeLayout.setOnClickListener(this);

        updateTypeSelection();

        listView.addHeaderView(typeHeaderView);

		// The video header needs a non-zero language, page_type 1 and video enabled in the app
		// config. Otherwise videoContainer keeps its earlier value.
		if (setting.getIntExtra("language", 0) != 0 && setting.getIntExtra("page_type", 1) == 1  && a.getAppConfig().getBooleanExtra("enable_news_video", false)) {
			videoHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_news_headline_video_header, listView, false);
			videoContainer = (LinearLayout) videoHeaderView.findViewById(R.id.layout_video_container);
			listView.addHeaderView(videoHeaderView);
		}

        // Headers and the footer are added before setAdapter, which older Android versions
        // require.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
        scrollTopButton.setOnClickListener(this);
		// Logs the page view as soon as the views are bound, before any request is sent.
		onRequestPrepared(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (pendingActions != null) {
			pendingActions.clear();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (newsList.isEmpty()) {
			requestData();
			return;
		} else {
			if(videoList != null && !videoList.isEmpty()){
				updateVideoViews();
			}
			footerView.setVisibility(View.VISIBLE);
			if (hasMoreNews) {
				((TextView) footerView.findViewById(R.id.text_view_more_news)).setText(R.string.news_more_news);
			} else {
				((TextView) footerView.findViewById(R.id.text_view_more_news)).setText(R.string.news_no_more);
			}
		}
		newsVotes.clear();
		newsVotes.addAll(loadAllNews());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRequestPrepared(Request request) {
		// The analytics key is split on "_", and its first two parts form the page label, so the
		// key needs at least two parts. For example "a_b_c" sends label "a_b" with the full key.
		MainActivity a = (MainActivity) requireActivity();
		String fullCatId = AppUtils.getAnalyticsKey(categoryId, getPageMode());
		String[] categoryIdTitle = fullCatId.split("_");

		a.sendIssuerScript(categoryIdTitle[0]+"_"+categoryIdTitle[1], "pageview", fullCatId);
	}

	@Override
	public void onClick(View view) {


		MainActivity a = (MainActivity) getActivity();
		switch (view.getId()) {
            case R.id.linear_layout_news_headline_type_1:
                selectNewsType(0);
                updateTypeSelection();
                updateTitle();
                a.setPageTitle(titleText);
                isNewRequest = true;
                requestNewsList();
            break;
            case R.id.linear_layout_news_headline_type_2:
                selectNewsType(1);
                updateTypeSelection();
                updateTitle();
                a.setPageTitle(titleText);
                isNewRequest = true;
                requestNewsList();
            break;

            case R.id.linear_layout_news_headline_type_3:
                selectNewsType(2);
                updateTypeSelection();
                updateTitle();
                a.setPageTitle(titleText);
                isNewRequest = true;
                requestNewsList();
            break;

			case R.id.text_view_action:
				tabIndex = 0;
				hasMoreNews = false;
				isNewRequest = true;
				listView.setSelectionAfterHeaderView();
				adapter.setSelectedAction(tabIndex);
				requestNewsList();
				break;
			case R.id.text_view_action_2:
				tabIndex = 1;
				hasMoreNews = false;
				isNewRequest = true;
				listView.setSelectionAfterHeaderView();
				adapter.setSelectedAction(tabIndex);
				requestNewsList();
				break;
			case R.id.text_view_action_3:
				tabIndex = 2;
				hasMoreNews = false;
				isNewRequest = true;
				listView.setSelectionAfterHeaderView();
				adapter.setSelectedAction(tabIndex);
				requestNewsList();
				break;
			case R.id.layout_recommend:
				// Recommend vote: sends "rec,1" when the count icon is selected and "rec,0"
				// otherwise. On success the Runnable toggles the stored item's flagged state,
				// first creating the item with the news date when findNewsById finds none.
				News news = (News) newsList.get((Integer) view.getTag());

				if (!votedNewsIds.contains(news.getStringExtra("news_id"))) {
					final News votedNews = news;
					final Runnable r = new Runnable() {
						@Override
						public void run() {
							Realm realm = Realm.getDefaultInstance();
							realm.beginTransaction();
							boolean isFound = false;
							// The news is the one captured when the vote was tapped.
							News news = votedNews;
							if(findNewsById(news.getStringExtra("news_id")) == null){
								// createObject with the news id as key must run inside the open
								// transaction. The new item is also added to newsVotes so the loop
								// below finds it.
								NewsItem newItem = realm.createObject(NewsItem.class, news.getStringExtra("news_id"));
								newItem.setReleaseDate(new Date(news.getLongExtra("date_time", 0)));
								newsVotes.add(newItem);
							}
							for (NewsItem newsItem : newsVotes) {
                                if (news.getStringExtra("news_id").equalsIgnoreCase(newsItem.getNewsId())) {
                                    isFound = true;
									newsItem.setFlagged(!newsItem.isFlagged());
									realm.copyToRealmOrUpdate(newsItem);
                                }
                                if (isFound) {
                                    break;
                                }
							}
							realm.commitTransaction();
							adapter.notifyDataSetChanged();
						}
					};
					pendingActions.put(news.getStringExtra("news_id"), r);
					votedNewsIds.add(news.getStringExtra("news_id"));
					ImageView recommendCount = (ImageView)view.findViewById(R.id.image_view_recommend_count);
					submitVote(news, "rec," + (recommendCount.isSelected()?"1":"0"));
				}
				break;
			// Bullish vote. Stored priority 1 is what a bullish vote sets and 2 what a bearish
			// vote sets. On success, priority 0 or 2 becomes 1, and 1 goes back to 0.
			case R.id.layout_bullish:
				news = (News) newsList.get((Integer) view.getTag());
				if (!votedNewsIds.contains(news.getStringExtra("news_id"))) {
					final News votedNews = news;
					final Runnable r = new Runnable() {
						@Override
						public void run() {
							NewsItem newsItem;
							Realm realm = Realm.getDefaultInstance();
							realm.beginTransaction();
							News news = votedNews;
							if(findNewsById(news.getStringExtra("news_id")) == null){
								NewsItem newItem = realm.createObject(NewsItem.class, news.getStringExtra("news_id"));
								newItem.setReleaseDate(new Date(news.getLongExtra("date_time", 0)));
								newsVotes.add(newItem);
							}
							for (NewsItem newsItem1 : newsVotes) {
								newsItem = newsItem1;
								if (news.getStringExtra("news_id").equalsIgnoreCase(newsItem.getNewsId())) {
                                    if(newsItem.getPriority() == 0 || newsItem.getPriority() == 2) {
										newsItem.setPriority(1);
                                        realm.copyToRealmOrUpdate(newsItem);
									} else {
										newsItem.setPriority(0);
										realm.copyToRealmOrUpdate(newsItem);
									}
									break;
								}
							}
							realm.commitTransaction();
							adapter.notifyDataSetChanged();
						}
					};
					pendingActions.put(news.getStringExtra("news_id"), r);
					votedNewsIds.add(news.getStringExtra("news_id"));
					// Vote string from the current record: none or priority 0 gives "bull,1", 2
					// gives "bull,1_bear,-1" (bear switched to bull), and 1 gives "bull,-1" (bull
					// undone).
					NewsItem notSubmittedVote = findNewsById(news.getStringExtra("news_id"));
					String voteString = "bull,1";
					if(notSubmittedVote != null){
						voteString = "";
						for (NewsItem newsItem : newsVotes) {
							if (news.getStringExtra("news_id").equalsIgnoreCase(newsItem.getNewsId())) {
                                if(newsItem.getPriority() == 0) {
									voteString = "bull,1";
								} else if(newsItem.getPriority() == 2){
									voteString = "bull,1_bear,-1";
								} else {
									voteString = "bull,-1";
								}
                                break;
							}
						}
					}
					submitVote(news, voteString);
				}
				break;
			// Bearish vote mirrors bullish. On success, priority 0 or 1 becomes 2, and 2 goes back
			// to 0.
			case R.id.layout_bearish:
				news = (News) newsList.get((Integer) view.getTag());
				if (!votedNewsIds.contains(news.getStringExtra("news_id"))) {
					final News votedNews = news;
					final Runnable r = new Runnable() {
						@Override
						public void run() {
							Realm realm = Realm.getDefaultInstance();
							realm.beginTransaction();
							News news = votedNews;
							if(findNewsById(news.getStringExtra("news_id")) == null){
								NewsItem newItem = realm.createObject(NewsItem.class, news.getStringExtra("news_id"));
								newItem.setReleaseDate(new Date(news.getLongExtra("date_time", 0)));
								newsVotes.add(newItem);
							}
							for (NewsItem newsItem : newsVotes) {
								if (news.getStringExtra("news_id").equalsIgnoreCase(newsItem.getNewsId())) {
                                    if(newsItem.getPriority() == 0 || newsItem.getPriority() == 1) {
										newsItem.setPriority(2);
                                        realm.copyToRealmOrUpdate(newsItem);
									} else {
										newsItem.setPriority(0);
										realm.copyToRealmOrUpdate(newsItem);
										break;
									}
								}
							}
							realm.commitTransaction();
							adapter.notifyDataSetChanged();
						}
					};
					pendingActions.put(news.getStringExtra("news_id"), r);
					votedNewsIds.add(news.getStringExtra("news_id"));
					// No record or priority 0 gives "bear,1", priority 1 gives "bull,-1_bear,1"
					// (bull switched to bear), and priority 2 gives "bear,-1".
					NewsItem notSubmittedVote = findNewsById(news.getStringExtra("news_id"));
					String voteString = "bear,1";
					if(notSubmittedVote != null){
						voteString = "";
						for (NewsItem newsItem : newsVotes) {
							if (news.getStringExtra("news_id").equalsIgnoreCase(newsItem.getNewsId())) {
								if(newsItem.getPriority() == 0) {
									voteString = "bear,1";
									continue;
								}
								voteString = newsItem.getPriority() == 1 ? "bull,-1_bear,1" : "bear,-1";
								break;
							}
						}
					}
					submitVote(news, voteString);
				}
				break;
			// Only starts the scroll. onScroll finishes the job with onRefreshTick once the list
			// is near the top.
			case R.id.image_view_scroll_top_button:
				if (listView != null) {
					scrollToTopRequested = true;
					listView.smoothScrollToPosition(0);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MainActivity a = (MainActivity) getActivity();
		Object item = parent.getAdapter().getItem(position);
		if(item instanceof News) {
			selectedNewsId = ((News) item).getStringExtra("news_id");
			if(((News) item).getBooleanExtra("native_ad", false)){
				// A native ad acts only with a non-blank zone_click. With the "EXTERNAL" target, a
				// URL that is not openable goes to the landing container and an openable one to a
				// view intent. Any other target always uses the landing container, passing the
				// landscape flag.
				if (nativeAdSetting.getStringExtra("zone_click") != null && !"".equals(nativeAdSetting.getStringExtra("zone_click").trim())) {
					if (nativeAdSetting.getStringExtra("bannerTarget").equals("EXTERNAL")){
						if (!AppUtils.isOpenableUrl(nativeAdSetting.getStringExtra("zone_click"))) {
							Bundle b = new Bundle();
							b.putString("message", nativeAdSetting.getStringExtra("zone_click"));
							b.putBoolean("landscape_enabled", nativeAdSetting
							.getBooleanExtra("enableLandscapeLanding", false));
							a.showPageInContainer(52, b, R.id.container_landing);
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nativeAdSetting.getStringExtra("zone_click")));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							a.startActivity(intent);
						}
					} else {
						Bundle b = new Bundle();
						b.putString("message", nativeAdSetting.getStringExtra("zone_click"));
						b.putBoolean("landscape_enabled", nativeAdSetting.getBooleanExtra("enableLandscapeLanding", false));
						a.showPageInContainer(52, b, R.id.container_landing);
					}
				}
			} else if (((News) item).hasExtra("video_url")) {
				// The URL is saved as last viewed and the setting persisted before the player
				// starts with this news id.
				setting.setLastViewedUrl(((News) item).getStringExtra("video_url"));
				PreferenceStore.saveSetting(getActivity(), setting);

				VideoInfo2 videoInfo = new VideoInfo2();
				videoInfo.id = ((News) item).getStringExtra("news_id");

				int language = setting.getIntExtra("language", 2);
				int theme = setting.getIntExtra("theme", 0);
				int userGender = setting.getIntExtra("user_gender", 0);
				boolean hasFullAccess = ((MainActivity) getActivity()).isFullAccess();

				((MainActivity) getActivity()).setVideoLaunched(true);
				VideoPlayerActivity.startWithVideo(getActivity(), "wdata.example", "6.58.1", videoInfo, true, language, theme, userGender, hasFullAccess);
			} else if(((News) item).hasExtra("doc_url")){
				setting.setLastViewedUrl(((News) item).getStringExtra("doc_url"));
				PreferenceStore.saveSetting(getActivity(), setting);
				// The PDF check ignores case. If no app handles the PDF MIME type, the URL is
				// opened with a plain view intent instead.
				if(((News) item).getStringExtra("doc_url").toUpperCase().endsWith(".PDF")){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(((News) item).getStringExtra("doc_url")), "application/pdf");
					try{
						startActivity(intent);
					}catch(Exception e){
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((News) item).getStringExtra("doc_url")));
						startActivity(intent);
					}
				} else {
					// Other documents open page 33 with doc_url in the bundle.
					Bundle b = new Bundle();
					b.putString("doc_url", ((News) item).getStringExtra("doc_url"));
					((MainActivity) getActivity()).showPage(33, b);
				}
			} else {
				// Remove the authorial ad before opening the article
				for(int i=0; i<newsList.size(); i++){
					// Only the first authorial ad is removed, and the adapter is not notified
					// here.
					if(newsList.get(i).getBooleanExtra("authorial_ad", false)){
						newsList.remove(i);
						break;
					}
				}
				// Marks the headline box for display and stores the setting before openNewsByType
				// prepares the article and page 33 opens.
				setting.putExtra("display_headline_box", true);
				setting.setLastViewedUrl(((News)item).getStringExtra("video_url"));
				PreferenceStore.saveSetting(getActivity(), setting);
				AppUtils.openNewsByType(setting, ((News)item), getPageMode());
				((MainActivity)getActivity()).openPage(33);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {

	}

	/**
	 * Each scroll logs ad impressions. Load-more fires when the last visible row reaches the
	 * total, while more pages exist, nothing is loading and the list is appended rather than
	 * replaced; for example, first 10, visible 5 and total 15 gives 15 >= 15 and triggers it. The
	 * scroll-top button shows only when scrollY is at least twice the list height.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(listView.getFirstVisiblePosition() > 0){
			logAdRequest();
		}
		helper.onScroll(this, view, firstVisibleItem, visibleItemCount, totalItemCount);
		logCellBannerImpressions();

		boolean needGetNewsByTime = hasMoreNews && !mIsLoading && !isNewRequest && !newsList.isEmpty()
				&& firstVisibleItem + visibleItemCount >= totalItemCount;

		if (needGetNewsByTime) {
			requestNewsList();
		}

		if (listView.getScrollY() < listView.getHeight() * 2) {
			scrollTopButton.setVisibility(View.GONE);
			if (scrollToTopRequested) {
				onRefreshTick();
				scrollToTopRequested = false;
			}
		} else {
			scrollTopButton.setVisibility(View.VISIBLE);
		}
	}

	public void submitVote(final News news, String vote) {
		// Builds a 452 request with the news id, vote string and source id. date_time is formatted
		// as 12 digits in "yyyyMMddHHmm". A missing date formats epoch 0, and a formatting
		// exception leaves an empty string.
		Request request = getRequest(4);
		request.putExtra("news_id", news.getStringExtra("news_id"));
		String dateString = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
			dateString = sdf.format(new Date(news.getLongExtra("date_time", 0)));
		} catch (Exception e) {
		}
		request.putExtra("news_date_time", dateString);
		request.putExtra("news_vote", vote);
		request.putExtra("source_id", news.getStringExtra("source_id"));

		((MainActivity) getActivity()).sendRequest(request, this);
	}

	@Override
	public void onResponse2(Response response) {
		MainActivity a = (MainActivity)getActivity();
		a.hideLoadingIndicator();
		listView.post(() -> {
            stopRefreshing();
        });
		Request request = (Request) response.getParcelableExtra("request");
		boolean isResponseFailure = response.getIntExtra("status", 5) != 0;

		if(isResponseFailure) {
			int mainFlags = request.getMainFlags();

			// A failed video request still loads the news, so the list never waits on videos.
			if (mainFlags == 428) {
				requestNewsList();
			} else if (mainFlags == 452) {
				pendingActions.remove(request.getStringExtra("news_id"));
				votedNewsIds.remove(request.getStringExtra("news_id"));
				adapter.notifyDataSetChanged();
			} else if(mainFlags == 556){
				showNoRelatedNews();
			}
		} else {
			int mainFlags = request.getMainFlags();
		    // Videos are drawn before news is requested, keeping the news request after the video
		    // one.
		    if(mainFlags == 428){
				videoList = response.getParcelableArrayListExtra("body");
				updateVideoViews();
				requestNewsList();
			} else if (mainFlags == 452) {
                // The accepted vote's Runnable is posted before its map entry is dropped, and the
                // id is freed for another vote.
                mainHandler.post(pendingActions.get(request.getStringExtra("news_id")));
                pendingActions.remove(request.getStringExtra("news_id"));
                votedNewsIds.remove(request.getStringExtra("news_id"));
			} else if (mainFlags == 556) {
				ArrayList<News> tempNews = response.getParcelableArrayListExtra("body");
				// Any non-empty page assumes more may follow. Only an empty page ends paging.
				if(!tempNews.isEmpty()) {
					hasMoreNews = true;
				} else {
					hasMoreNews = false;
				}
				AppUtils.logInfo(TAG, "[onResponse] mEnableMoreNews: " + hasMoreNews + " ; mIsNewRequest: " + isNewRequest);
				footerView.setVisibility(View.VISIBLE);
				if (hasMoreNews) {
					((TextView) footerView.findViewById(R.id.text_view_more_news)).setText(R.string.news_more_news);
				} else {
					((TextView) footerView.findViewById(R.id.text_view_more_news)).setText(R.string.news_no_more);
				}

				// A fresh load clears the list and the cell banners and records lastTabIndex.
				// isFirstLoad is cleared only when the load was not a pull-to-refresh.
				if (isNewRequest) {
					if (!isPullToRefresh) {
						isFirstLoad = false;
					}
					isPullToRefresh = false;
					newsList.clear();
					resetOpenXCellBanner();
					isNewRequest = false;
					lastTabIndex = tabIndex;
					Intent openXNativeAdSetting = a.getNativeAdSetting();
					// A native ad row goes at index 0 when its content exceeds 50 characters and
					// the user lacks full access. It is dated like the first news item, or with
					// server time when the page is empty, and its loading task starts.
					if (openXNativeAdSetting.getStringExtra("content") != null && openXNativeAdSetting.getStringExtra("content").length() > 50 && !((MainActivity) getActivity()).isFullAccess()) {
						News openXNativeAd = new News();
						openXNativeAd.putExtra("news_id", "native_ad");
						openXNativeAd.putExtra("source_id", "native_ad");
						if (tempNews.size() > 0) {
							openXNativeAd.putExtra("date_time", tempNews.get(0).getLongExtra("date_time", 0));
						} else {
							openXNativeAd.putExtra("date_time", AppUtils.getServerTime());
						}
						openXNativeAd.putExtra("native_ad", true);
						tempNews.add(0, openXNativeAd);

						AsyncTaskRunner.execute(nativeAdTask = new OpenXNativeAdTask(), new Boolean[0]);
					}

					// The authorial ad counts the native ad row: for example, 4 news plus the
					// native ad makes 5 > 4, so the ad goes at index 3, dated like index 2.
					if(a.getAuthorialAdContent().length() > 50 && !((MainActivity) getActivity()).isFullAccess()){
						if(tempNews.size() > 4){
							News newsAuthorialADs = new News();
							newsAuthorialADs.putExtra("news_id", "authorial_ad");
							newsAuthorialADs.putExtra("source_id", "authorial_ad");

							newsAuthorialADs.putExtra("date_time", tempNews.get(2).getLongExtra("date_time", 0));
							newsAuthorialADs.putExtra("authorial_ad", true);
							tempNews.add(3, newsAuthorialADs);
						}
					}
					startCellBannerDownload();
				}
				// Appends for both fresh and load-more responses. Ad rows are inserted only on
				// fresh loads.
				newsList.addAll(tempNews);
				refreshCellBanners(AppConstants.cellBannerPositionsDefault);
				adapter.notifyDataSetChanged();
				
				if (listView.isRefreshing()) {
					listView.setRefreshing(false);
				}
				// Cleared last, so onScroll can request the next page only after this page is in
				// the list.
				mIsLoading = false;
			}
		}
	}
}
