/*
 * Shows news headlines for one stock code that the user types in, and lets the user vote on each
 * item. onRestoreState reads the stored code, onBindViews builds or reuses the sectioned adapter
 * over newsList and voteRecords, and onResume either loads news for the code or reloads the saved
 * votes. loadNews sends a paged request through MainActivity, and onResponse2 merges the reply
 * into newsList, adding native and authorial ad rows on a first page. A vote tap queues a Realm
 * update in pendingActions keyed by news id, and that update runs on mainHandler only after the
 * server accepts the vote, while pendingNewsIds ignores further taps on that item.
 */
package com.valletro.mwinner.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

import io.realm.Realm;

import di.ServiceLocator;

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

/**
 * The fragment is its own click, item-click and scroll listener, and it is also the refresh
 * listener. It passes itself to the activity's sendRequest, and onResponse2 handles the replies by
 * their main flags.
 */
public class NewsHeadlineFragment4 extends NewsHeadlineBaseFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener, AbsListView.OnScrollListener {
	
	/**
	 * Besides tagging log lines, this value is set as the action of every request that
	 * createRequest builds.
	 */
	public static final String LOG_TAG = "q";

	private ImageView scrollTopButton;
	
	/**
	 * Stored vote records from loadAllNews, shared with NewsHeadlineAdapter2; the vote runnables
	 * add to them and change their flag and priority.
	 */
	protected List<NewsItem> voteRecords;
	
	private String title;
	
	private TextView companyInput;
	
	private View companyHeader;
	
	/**
	 * Stock code whose news is shown, kept in setting under "news_headline_company_code"; when it
	 * is null or empty, loadCompanyNews sends nothing.
	 */
	private String companyCode;
	
	/**
	 * Set when the scroll-top button starts a smooth scroll, so onScroll calls onRefreshTick once,
	 * when the list is back near the top.
	 */
	private boolean scrollingToTop = false;
	
	/**
	 * True after a non-empty page. It lets onScroll ask for the next page and picks the footer
	 * text; loadCompanyNews clears it so the next request starts from the first page.
	 */
	private boolean moreNewsEnabled = false;
	
	/**
	 * Makes onResponse2 clear the list and insert ad rows before it adds the page; only that first
	 * page clears it.
	 */
	private boolean isNewRequest = true;
	
	/**
	 * Keeps onScroll from sending another page request while one is in flight; it is cleared by a
	 * news-page reply and by showNoNews.
	 */
	private boolean loading = false;
	
	private View footerContainer;

	/**
	 * Handler() binds to the looper of the thread that constructs the fragment, so vote updates
	 * run there rather than in the response callback.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * News id to the Realm update to apply once that item's vote reply succeeds. It is created in
	 * onViewCreated and cleared in onDestroyView.
	 */
	private Map<String, Runnable> pendingActions;
	/**
	 * Ids with a vote in flight; onClick ignores a vote tap on any id in this list until
	 * onResponse2 removes it.
	 */
	private List<String> pendingNewsIds;
	/**
	 * Gives the top-50 news ids and a last-update live value; onRestoreState fetches it again.
	 */
	private NewsRepository newsProvider = ServiceLocator.get(NewsRepository.class);

	public static NewsHeadlineFragment4 newInstance() {
		return new NewsHeadlineFragment4();
	}

	/**
	 * Code 1 marks the zone banner ready and reloads from the first page. Code 54 applies the
	 * stored zoom mode to both the sectioned wrapper and the wrapped adapter, then redraws. Any
	 * other code goes to the base class.
	 */
	@Override
	public void onReceiveEvent(int actionCode) {
		switch (actionCode) {
		case 1:
			zoneBannerReady = true;
			loadCompanyNews();
			break;
		case 54:
			boolean zoomMode = setting.getBooleanExtra("news_headline_zoom_mode", false);
			adapter.setLargeText(zoomMode);
			NewsHeadlineAdapter2 a2 = (NewsHeadlineAdapter2) adapter.getWrappedAdapter();
			a2.setLargeText(zoomMode);
			adapter.notifyDataSetChanged();
			break;
		default:
			super.onReceiveEvent(actionCode);
			break;
		}
		return;
	}
	
	/**
	 * Codes 2 and 3 give a request with language (default 2) and flag 424 or 556, which
	 * onResponse2 handles alike as a news page. Code 4 returns a separate request with flag 452
	 * and no language, which onResponse2 treats as a vote reply. Other codes get only action and
	 * language.
	 */
	@Override
	protected Request createRequest(int actionCode) {
		Request request = new Request();
		request.setAction(LOG_TAG);
		request.putExtra("language", setting.getIntExtra("language", 2));
		switch (actionCode) {
		case 2:
			request.addMainFlags(424);
			break;
		case 3:
			request.addMainFlags(556);
			break;
		case 4:
			// the vote request carries no language
			Request voteRequest = new Request();
			voteRequest.setAction(LOG_TAG);
			voteRequest.addMainFlags(452);
			return voteRequest;
		default:
			break;
		}
		return request;
	}
	
	 /**
	  * These view fields must be set here, because onViewCreated, onBindViews and onResume use
	  * them without null checks.
	  */
	 @Override
	 protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 View v = inflater.inflate(R.layout.fragment_news_headline, container, false);
		 listView = (BounceListView) v.findViewById(R.id.bounce_list_view);
		 companyHeader = v.findViewById(R.id.layout_company_news_header);
		 companyInput = (TextView) v.findViewById(R.id.text_view_input);
	     scrollTopButton = (ImageView) v.findViewById(R.id.image_view_scroll_top_button);
	        
      return v;
    }
	
	 /**
	  * ListView on older Android releases accepts addFooterView only before setAdapter, so the
	  * footer is attached here, ahead of binding.
	  */
	 @Override
	 protected void onViewCreated(View v) {
		 
		 View buttonBar = v.findViewById(R.id.layout_button_bar);
		 buttonBar.setVisibility(View.GONE);
		 
		 LayoutInflater inflater = LayoutInflater.from(getActivity());
		 View footerView = inflater.inflate(R.layout.list_item_news_headline_footer, listView, false);
		 footerContainer = footerView.findViewById(R.id.layout_footer_container);
		 listView.addFooterView(footerView);

		 // Fresh collections for each view, so vote state from an earlier view does not carry
		 // over.
		 pendingActions = new HashMap<>();
		 pendingNewsIds = new ArrayList<>();
	}
	    
	   @Override
	   protected void onRestoreState(Bundle savedInstanceState) {
		   super.onRestoreState(savedInstanceState);
		   // Drops any pending scroll-to-top refresh that was left over from a previous view.
		   this.scrollingToTop = false;
		   // If the stored company code differs from the one this fragment last showed, the old
		   // company's news is cleared, so onResume sees an empty list and loads the new code.
		   if (companyCode != null && !companyCode.equals(setting.getStringExtra("news_headline_company_code"))){
			   if (newsList != null)
				   newsList.clear();
		   }
		   this.companyCode = setting.getStringExtra("news_headline_company_code");
		   // The title is always the company-news string, whatever page_type says.
		   this.title = getString(R.string.news_company_news);
		   setPageMode(setting.getIntExtra("page_type", 3));

           this.newsProvider = ServiceLocator.get(NewsRepository.class);
	    }

	    /**
	     * The list state is rebuilt when there is none or when "refresh_news_data" is set (default
	     * true). Clearing that flag lets the next bind reuse the list and adapter, as it is when
	     * the user returns from an article.
	     */
	    @Override
		protected void onBindViews(View v) {  	
	    	MainActivity activity = (MainActivity) getActivity();
	    	
			activity.setPageTitle(this.title);
	    	companyInput.setOnClickListener(this);
	        if ((newsList == null) || (adapter == null) || (setting.getBooleanExtra("refresh_news_data", true))) {
	            setting.putExtra("refresh_news_data", false);
	            newsList = new ArrayList<>();
	            voteRecords = new ArrayList<>();
	            // The saved vote records are seeded from the store, so earlier votes show as soon
	            // as rows are bound.
	            voteRecords.addAll(loadAllNews());
	            adapter = new SectionedListAdapter<>(activity, new NewsHeadlineAdapter2(activity, newsList, voteRecords, this, setting, 
							activity.getBannerSetting(),
							webViewClient, activity.getAuthorialAdContent(), activity.getAuthorialAdLink(),
							activity.getAuthorialAdSetting(), activity.getCellBannerSetting()), R.layout.list_item_news_headline_header);

				helper.reset();
	        } else {
				// This branch restores the authorial ad row that onItemClick removes. The scan
				// stops at the first ad row it finds. If it reaches the last index without one, it
				// inserts the ad at index 3 with the date_time of item 2, and only when there are
				// more than 4 items. For example, 10 news rows with no ad become 11 rows with the
				// ad fourth. An empty list never enters the loop.
				if (activity.getAuthorialAdContent().length() > 50 && !((MainActivity)getActivity()).isAdFree()) {
					// put the authorial ad back if the list has none
					for (int i=0; i < newsList.size(); i++) {
						if (newsList.get(i).getBooleanExtra("authorial_ad", false)) {
							break;
						} else if (i == (newsList.size() - 1)) {
							if (newsList.size() > 4) {
								News ad = new News();
								ad.putExtra("date_time", newsList.get(2).getLongExtra("date_time", 0));
								ad.putExtra("authorial_ad", true);
								newsList.add(3, ad);
							}
							break;
						}
					}
				}
			}

	        // The zoom mode is applied to both adapters, the same way event 54 does it.
	        boolean zoomMode = setting.getBooleanExtra("news_headline_zoom_mode", false);
  	        adapter.setLargeText(zoomMode);
	        NewsHeadlineAdapter2 a2 = (NewsHeadlineAdapter2) adapter.getWrappedAdapter();
	        a2.setLargeText(zoomMode);
	        
	        listView.setAdapter(adapter);
	        listView.setOnItemClickListener(this);
	        listView.setOnRefreshListener(this);
	        listView.setOnScrollListener(this);
	        companyHeader.setVisibility(View.VISIBLE);
	        scrollTopButton.setOnClickListener(this);

			// This is tied to the view lifecycle, so the observer goes away with the view. Each
			// repository update re-marks the top-50 items.
			newsProvider.getLastUpdateTime().observe(getViewLifecycleOwner(), this::onNewsChanged2);
		}


		/**
		 * Sends a page-view tracking call for the market of companyCode. The category id is split
		 * on "_"; the first two parts are joined as the script name and the last part is the
		 * label. For example, "a_b_c" sends "a_b" and "c". The id needs at least one underscore,
		 * or ids[1] is out of range. loadNews calls this only for a first page.
		 */
		@Override
		public void onRequestPrepared(Request request) {
			String category = AppUtils.getTrackingMarket(companyCode);
			String categoryId = AppUtils.getTrackingCategory("us-stock-news", category);
			String [] ids = categoryId.split("_");
			MainActivity activity = ((MainActivity) requireActivity());
			activity.sendIssuerScript(ids[0] + '_'+ ids[1], "pageview", ids[ids.length-1]);
		}
		
		@Override
		public void onDestroyView() {
			super.onDestroyView();
			AppUtils.log(LOG_TAG, "[onDestroyView]");
			// Queued vote updates are dropped so none of them runs against a torn-down list.
			// pendingNewsIds is recreated in onViewCreated instead.
			pendingActions.clear();
		}

		@Override
		public void onResume() {
			super.onResume();
			
			if (companyCode != null) {
				companyInput.setText(companyCode.toUpperCase());
			}
			
			// With an empty list and no code, the footer is hidden and applyInputText takes
			// whatever the input shows; it loads nothing if that is empty.
			if (newsList.isEmpty()) {
				if (Strings.isNullOrEmpty(companyCode)) {
					this.footerContainer.setVisibility(View.GONE);
					applyInputText();
					return;
				}
				loadCompanyNews();
			} else {
				this.footerContainer.setVisibility(View.VISIBLE);
				if (moreNewsEnabled) {
					((TextView) footerContainer.findViewById(R.id.text_view_more_news)).setText(R.string.news_more_news);
				} else {
					((TextView) footerContainer.findViewById(R.id.text_view_more_news)).setText(R.string.news_no_more);
				}
				
				// Votes may have changed elsewhere while the fragment was paused, so the records
				// are reloaded from the store before redrawing.
				this.voteRecords.clear();
				this.voteRecords.addAll(loadAllNews());
				this.adapter.notifyDataSetChanged();
			}

		}
		
		/**
		 * Vote rows carry their newsList index as an Integer tag. A vote tap queues a Realm update
		 * under the news id, marks the id pending, then sends the vote; the update runs only when
		 * onResponse2 sees a successful reply.
		 */
		@Override
		public void onClick(final View view) {
			News news;
			Runnable rp = null;
			switch (view.getId()) {
				case R.id.image_view_scroll_top_button:
					if (listView != null) {
						this.scrollingToTop = true;
						listView.smoothScrollToPosition(0);
					}
					break;
				case R.id.layout_recommend:
					news = newsList.get((Integer) view.getTag());
					// A second tap on an item whose vote is still pending is ignored, so two votes
					// can never be queued for the same id.
					if (pendingNewsIds.contains(news.getStringExtra("news_id"))) {
						break;
					}
					// applied once the server accepts the vote
					final News recNews = news;
					// Inside one Realm transaction, this creates the record if the item has none
					// and adds it to voteRecords. It then flips the flag of the first record whose
					// id matches, ignoring case, and writes it back.
					rp = new Runnable() {
						@Override
						public void run() {

							Realm instance = Realm.getDefaultInstance();
							instance.beginTransaction();


							// The item is the one tapped, kept from when the vote was sent.
							News selectedNews = recNews;
							NewsItem newNews = findNewsById(selectedNews.getStringExtra("news_id"));
							if (newNews == null) {
								newNews = instance.createObject(NewsItem.class, selectedNews.getStringExtra("news_id"));
								newNews.setReleaseDate(new Date(selectedNews.getLongExtra("date_time", 0)));
								voteRecords.add(newNews);
							}

							for (NewsItem record : voteRecords) {
								if (selectedNews.getStringExtra("news_id").equalsIgnoreCase(record.getNewsId())) {
									record.setFlagged(!record.isFlagged());
									instance.copyToRealmOrUpdate(record);
									break;
								}
							}

							instance.commitTransaction();

							adapter.notifyDataSetChanged();
						}
					};
	            pendingActions.put(news.getStringExtra("news_id"), rp);
	            pendingNewsIds.add(news.getStringExtra("news_id"));

	            ImageView recommendImage = (ImageView) view.findViewById(R.id.image_view_recommend_count);
	            String vote = "";
	            // The vote sends "rec,1" when the image is selected at tap time and "rec,0"
	            // otherwise, which is the state before the queued toggle runs.
	            vote = (new StringBuilder().append("rec").append(",").append(recommendImage.isSelected() ? "1" : "0").toString());
	            sendVote(news, vote);
	            break;
		        case R.id.layout_bullish:
		            news = (News) newsList.get((Integer) view.getTag());

		            if (pendingNewsIds.contains(news.getStringExtra("news_id"))) {
			  			break;
		            }

			        final News bullNews = news;
			        // Priority 1 means bullish, 2 bearish and 0 neither. A bullish tap sets 1 from
			        // 0 or 2, and sets 0 when the item is already 1, so a second tap withdraws the
			        // vote.
			        rp = new Runnable() {
						@Override
						public void run() {
							Realm instance = Realm.getDefaultInstance();
							instance.beginTransaction();
							News selectedNews = bullNews;
							NewsItem newNews = findNewsById(selectedNews.getStringExtra("news_id"));
							if (newNews == null) {
								newNews = instance.createObject(NewsItem.class, selectedNews.getStringExtra("news_id"));
								newNews.setReleaseDate(new Date(selectedNews.getLongExtra("date_time", 0)));
								voteRecords.add(newNews);
							}

							for (NewsItem record : voteRecords) {
								if (!selectedNews.getStringExtra("news_id").equalsIgnoreCase(record.getNewsId())) {
									continue;
								}
								if ((record.getPriority() == 0) || (record.getPriority() == 2)) {
									record.setPriority(1);
									instance.copyToRealmOrUpdate(record);
								} else {
									record.setPriority(0);
									instance.copyToRealmOrUpdate(record);
								}
								break;
							}
							instance.commitTransaction();

							adapter.notifyDataSetChanged();
						}
			        };
			      
		            pendingActions.put(news.getStringExtra("news_id"), rp);
		            pendingNewsIds.add(news.getStringExtra("news_id"));
		      
		            // The vote string matches the change the queued update will make. No record or
		            // priority 0 sends "bull,1". Priority 2 sends "bull,1_bear,-1", moving the
		            // vote from bear to bull. Priority 1 sends "bull,-1", withdrawing it.
		            NewsItem voteRecord = findNewsById(news.getStringExtra("news_id"));
		            vote = "";
		            if (voteRecord != null) {
			  		  for (NewsItem record : voteRecords) {
							if (!news.getStringExtra("news_id").equalsIgnoreCase((record.getNewsId()))) {
								continue;
							}
			              if (record.getPriority() == 0) {
			                  vote = "bull,1";
			              } else if ((record.getPriority() == 2)) {
				              vote = "bull,1_bear,-1";
			              } else {
				              vote = "bull,-1";
			              }
			              break;
					  }
			        } else {
		            	vote = "bull,1";
		            }
		            sendVote(news, vote);
		            break;
		        case R.id.layout_bearish:
		            news = (News) newsList.get((Integer) view.getTag());
		            if (pendingNewsIds.contains(news.getStringExtra("news_id"))) {
			  			break;
		            }

			        final News bearNews = news;
			        // This mirrors the bullish update: it sets priority 2 from 0 or 1, and 0 when
			        // the item is already 2.
			        rp = new Runnable() {
						@Override
						public void run() {
							Realm instance = Realm.getDefaultInstance();
							instance.beginTransaction();
							News selectedNews = bearNews;
							NewsItem newNews = findNewsById(selectedNews.getStringExtra("news_id"));
							if (newNews == null) {
								newNews = instance.createObject(NewsItem.class, selectedNews.getStringExtra("news_id"));
								newNews.setReleaseDate(new Date(selectedNews.getLongExtra("date_time", 0)));
								voteRecords.add(newNews);
							}

							for(NewsItem record : voteRecords) {
								if (!selectedNews.getStringExtra("news_id").equalsIgnoreCase(record.getNewsId())) {
									continue;
								}
								if ((record.getPriority() == 0) || (record.getPriority() == 1)) {
									record.setPriority(2);
									instance.copyToRealmOrUpdate(record);
								} else {
									record.setPriority(0);
									instance.copyToRealmOrUpdate(record);
									break;
								}
							}
							instance.commitTransaction();
							adapter.notifyDataSetChanged();
						}
			        };
			      
		            pendingActions.put(news.getStringExtra("news_id"), rp);
		            pendingNewsIds.add(news.getStringExtra("news_id"));
		            
		            // No record or priority 0 sends "bear,1". Priority 1 sends "bull,-1_bear,1",
		            // moving the vote from bull to bear. Priority 2 sends "bear,-1", withdrawing
		            // it.
		            voteRecord = findNewsById(news.getStringExtra("news_id"));
		            vote = "";
		            if (voteRecord != null) {
			  		  for (NewsItem record : voteRecords) {
							if (!news.getStringExtra("news_id").equalsIgnoreCase(record.getNewsId())) {
								continue;
							}
			              if (record.getPriority() == 0) {
			                  vote = "bear,1";
			                  continue;
			              } else if (record.getPriority() == 1) {
				              vote = "bull,-1_bear,1";
			              } else {
				              vote = "bear,-1";
			              }
			              break;
		  			}
		        } else {
	        		vote = "bear,1";
		        }
		        sendVote(news, vote);
	            break;
		        case R.id.text_view_input:
					((MainActivity)getActivity()).showTooltip((TextView) view, text -> {
						return handleCompanyInput(text);
					}, true, 5, false, null);
		            break;
	        }

	    }
		
		/**
		 * A China or US code becomes companyCode, is stored and loaded here. Any other non-empty
		 * text pops the first page_stack entry, saves the setting, stores the text as the code
		 * with page_type 1, and switches to page 114. Null or empty text does nothing. The method
		 * always returns true.
		 */
		private boolean handleCompanyInput(String text) {
			if (StockCodes.isChinaCode(text) || StockCodes.isUsCode(text)) {
				this.companyCode = text;
				companyInput.setText(companyCode);
				setting.putExtra("news_headline_company_code", companyCode);
				loadCompanyNews();
			} else if (text != null && !TextUtils.isEmpty(text)) {
				// any other code opens the stock news page instead
				ArrayList<Integer> pageStack = setting.getIntegerArrayListExtra("page_stack");
				pageStack.remove(0);
				setting.putExtra("page_stack", pageStack);
				PreferenceStore.saveSetting(getActivity(), setting);
				MainActivity activity = (MainActivity) getActivity();
				AppUtils.setPageSetting(setting, "stock", true, R.string.news_company_news, -1);
				setting.putExtra("news_headline_company_code", text);
				setting.putExtra("page_type", 1);
				activity.switchPage(114);
			}
			return true;
		}
		
		/**
		 * The item comes from the parent's adapter, not from newsList, because positions include
		 * section headers and the footer. Items that are not News are ignored. Native ads, videos
		 * and documents each have their own route, and other items open as an article.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MainActivity activity = (MainActivity) getActivity();
			Object object = parent.getAdapter().getItem(position);
			News news;
			if (object instanceof News) {
				news = (News)object;
				if (news.getBooleanExtra("native_ad", false)) {
					// External ad links open in a Custom Tab when the target is LANDING_CHROME, or
					// in a new-task VIEW intent when it is EXTERNAL. Links that are not external,
					// and any other target, open in overlay 52 with the ad's landscape setting.
					if (nativeAdSetting.getStringExtra("bannerTarget").equals("EXTERNAL") || nativeAdSetting.getStringExtra("bannerTarget").equals("LANDING_CHROME")) {
						if (AppUtils.isExternalLink(nativeAdSetting.getStringExtra("zone_click"))) {
							if ((nativeAdSetting.getStringExtra("bannerTarget") != null) && nativeAdSetting.getStringExtra("bannerTarget").equals("LANDING_CHROME")) {
								if (!AppUtils.isExternalLink(nativeAdSetting.getStringExtra("zone_click"))) {
									Bundle b = new Bundle();
									b.putString("message", nativeAdSetting.getStringExtra("zone_click"));
									b.putBoolean("landscape_enabled", nativeAdSetting.getBooleanExtra("enableLandscapeLanding", false));
									activity.addOverlayFragment(52, b, R.id.container_landing);
								} else {
									String url = nativeAdSetting.getStringExtra("zone_click");
									// openUrl calls back the lambda, which shows the link in
									// overlay 52 instead.
									activity.getCustomTabHelper().openUrl(activity, url, () -> {
										Bundle b = new Bundle();
										b.putString("message", url);
										activity.addOverlayFragment(52, b, R.id.container_landing);
										return null;
									});
								}
							} else{
								Intent i = new Intent("android.intent.action.VIEW", Uri.parse(nativeAdSetting.getStringExtra("zone_click")));
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								activity.startActivity(i);
							}
						} else {
							Bundle b = new Bundle();
							b.putString("message", nativeAdSetting.getStringExtra("zone_click"));
							b.putBoolean("landscape_enabled", nativeAdSetting.getBooleanExtra("enableLandscapeLanding", false));
							activity.addOverlayFragment(52, b, R.id.container_landing);
						}
					} else {
						Bundle b = new Bundle();
						b.putString("message", nativeAdSetting.getStringExtra("zone_click"));
						b.putBoolean("landscape_enabled", nativeAdSetting.getBooleanExtra("enableLandscapeLanding", false));
						activity.addOverlayFragment(52, b, R.id.container_landing);
					}
				} else if (news.hasExtra("video_url")) {
					setting.addReadHistory(news.getStringExtra("video_url"));
					PreferenceStore.saveReadHistory(getActivity(), setting);
					VideoInfo2 videoInfo = new VideoInfo2();
					videoInfo.id = news.getStringExtra("news_id");
					// Language defaults to 2, and the "user_gender" setting is passed as the
					// player's text mode. Playback continues when the user is ad-free.
					int lang = setting.getIntExtra("language", 2);
					int theme = setting.getIntExtra("theme", 0);
					int textMode = setting.getIntExtra("user_gender", 0);
					boolean continuePlay = ((MainActivity)getActivity()).isAdFree();
					((MainActivity)getActivity()).setAppActive(true);
					VideoPlayerActivity.startWithVideo(getActivity(), "wdata.example", "6.58.1", videoInfo, true, lang, theme, textMode, continuePlay);
				} else if (news.hasExtra("doc_url")) {
					setting.addReadHistory(news.getStringExtra("doc_url"));
					PreferenceStore.saveReadHistory(getActivity(), setting);
					// The PDF test is a suffix check that ignores case. If no app takes the typed
					// PDF intent, startActivity throws and a plain VIEW intent for the same URL is
					// tried.
					if (news.getStringExtra("doc_url").toUpperCase().endsWith(".PDF")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(news.getStringExtra("doc_url")), "application/pdf");
						try {
							startActivity(intent);
						} catch (Exception e) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news.getStringExtra("doc_url"))));
						}
					} else {
						Bundle b = new Bundle();
						b.putString("doc_url", news.getStringExtra("doc_url"));
						((MainActivity)getActivity()).switchPage(33, b);
					}
				} else {
					// The first authorial ad row is removed before the article opens; onBindViews
					// puts one back when the list is shown again.
					for (int i=0; i < newsList.size(); i++) {
						if (newsList.get(i).getBooleanExtra("authorial_ad", false)) {
							newsList.remove(i);
							break;
						}
					}
					setting.putExtra("display_headline_box", true);
					// The read-history key is source_id followed by news_id, so the same id from
					// different sources counts separately.
					setting.addReadHistory(news.getStringExtra("source_id") + news.getStringExtra("news_id"));
					PreferenceStore.saveReadHistory(getActivity(), setting);
					// The SH and SZ markets get their own content tags; every other market,
					// including an unknown code, is treated as US.
					switch (StockCodes.getMarket(this.companyCode)) {
						case SH:
							AppUtils.putNewsContent(setting, news, "sh", this.getPageMode());
							setting.putExtra("news_content_category_id", "sh-stock-news");
							break;
						case SZ:
							AppUtils.putNewsContent(setting, news, "sz", this.getPageMode());
							setting.putExtra("news_content_category_id", "sz-stock-news");
							break;
						default:
							AppUtils.putNewsContent(setting, news, "us", this.getPageMode());
							setting.putExtra("news_content_category_id", "us-stock-news");
							break;
					}
					((MainActivity) getActivity()).switchPage(33);
				}
			}
  	}
	  

	    /**
	     * Each scroll logs the ad request once the list has moved past its first row, and records
	     * cell banner impressions. When the last row comes into view, the next page is requested;
	     * for example, first 20, visible 5 and total 25 give 25 >= 25 and call loadNews. Totals
	     * include header and footer rows.
	     */
	    @Override
	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	    	if (listView.getFirstVisiblePosition() > 0) {
	    		logAdRequest();
	    	}
	    	helper.onScroll(this, view, firstVisibleItem, visibleItemCount, totalItemCount);
            logCellBannerImpressions();

	        if ((this.moreNewsEnabled) && (!this.loading) && !Strings.isNullOrEmpty(companyCode)) {
	            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
	            	loadNews();
	            }
	        }
	        
	        // The scroll-top button shows only after the list has scrolled at least twice its
	        // height.
	        if (listView.getScrollY() < listView.getHeight() * 2) {
	        	this.scrollTopButton.setVisibility(View.GONE);
	        	if (this.scrollingToTop) {
	        		this.scrollingToTop = false;
	                this.onRefreshTick();
	        	}
	        } else {
	        	this.scrollTopButton.setVisibility(View.VISIBLE);
	        }
		}
	   
	    @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
	 
	    /**
	     * Without a code, this only stops the refresh spinner. Otherwise it resets paging so that
	     * loadNews asks for the first page and onResponse2 replaces the whole list.
	     */
	    private void loadCompanyNews() {
	    	AppUtils.log(LOG_TAG, "[obtainIndicator]");
	    	if (companyCode == null || companyCode.isEmpty()) {
	    		this.listView.setRefreshing(false);
	    		return;
			}
	    	moreNewsEnabled = false;
	    	isNewRequest = true;
            loadNews();
	    }
	    
	    /**
	     * Sets loading before sending so onScroll cannot send a duplicate. Here the language
	     * default is 0, overriding what createRequest set.
	     */
	    private void loadNews() {
	    	AppUtils.log(LOG_TAG, "[obtainData] mEnableMoreNews:" + moreNewsEnabled);
	    	loading = true;
	        MainActivity activity = ((MainActivity) getActivity());

			Request request = getRequest(3);
			request.putExtra("language", setting.getIntExtra("language", 0));
			request.putExtra("from", StockCodes.toRequestCode(companyCode));
			// Pages are keyed by the last row that is not an ad. For example, with [native ad, a,
			// b, authorial ad] the scan skips the ad and sends b's news_id and its "dtd" value.
			if ((newsList != null) && !newsList.isEmpty() && moreNewsEnabled) {
				// page from the last news item that is not an ad
				for (int i=newsList.size()-1; i>=0; i--) {
					News news = newsList.get(i);
					if (news.getBooleanExtra("authorial_ad", false) || news.getBooleanExtra("native_ad", false)
					|| news.getBooleanExtra("cell_banner_ad", false)) {
						continue;
					}

					request.putExtra("news_id", news.getStringExtra("news_id"));
					request.putExtra("news_date_time", news.getStringExtra("dtd"));
					break;
				}
			} else {
				// These keys are removed so the server gets a first-page request.
				request.removeExtra("news_id");
				request.removeExtra("news_date_time");
			}
		activity.sendRequest(request, this);
		activity.showLoading();
		if (!moreNewsEnabled) {
			onRequestPrepared(request);
		}
	    }
	    
	    /**
	     * The original request comes back inside the response, and its main flags choose the
	     * handling. A missing status counts as 5, which goes down the failure path.
	     */
	    @Override
	    public void onResponse2(Response response) {
	        MainActivity activity = ((MainActivity) getActivity());
	        activity.hideLoading();
	        
	        Request request = (Request) response.getParcelableExtra("request");
	        int responseStatus = response.getIntExtra("status", 5);
	        
	        if (responseStatus != 0) {
	        	// On failure, flag 428 reloads from the first page. Flag 452 drops the queued vote
	        	// update so the item can be voted on again. Anything else, including a failed news
	        	// page, shows the no-news dialog.
	        	switch (request.getMainFlags()) {
	        		case 428:
	        			loadCompanyNews();
	        			break;
					case 452:
						pendingActions.remove(request.getStringExtra("news_id"));
						pendingNewsIds.remove(request.getStringExtra("news_id"));
						adapter.notifyDataSetChanged();
						break;
					default:
						showNoNews();
	        	}
	        	return;
	        }
	        
	        // This local newsList shadows the field: unqualified uses below mean the received
	        // page, and this.newsList means the shown list.
	        ArrayList<News> newsList;
	        Intent news;
	        News news2;
	        switch (request.getMainFlags()) {
	        	case 452:
					// The queued Realm update runs on mainHandler; the map and the pending id are
					// cleared right away so the item can take a new vote.
					mainHandler.post(pendingActions.get(request.getStringExtra("news_id")));
					pendingActions.remove(request.getStringExtra("news_id"));
					pendingNewsIds.remove(request.getStringExtra("news_id"));
					break;
				case 556:
				case 424:
					newsList = response.getParcelableArrayListExtra("body");

					if (newsList.isEmpty()) {
						this.moreNewsEnabled = false;
					} else  {
						this.moreNewsEnabled = true;
					}

					AppUtils.log(LOG_TAG, "[onResponse] mEnableMoreNews: " + this.moreNewsEnabled + " ; mIsNewRequest: " + this.isNewRequest);

					footerContainer.setVisibility(View.VISIBLE);
					((TextView) footerContainer.findViewById(R.id.text_view_more_news)).setText(this.moreNewsEnabled? R.string.news_more_news: R.string.news_no_more);

					// On a first page the shown list is emptied, and the ad rows are inserted into
					// the received page itself. The zone banner flag is consumed, and
					// requestLogged is reset when the banner was not ready.
					if (this.isNewRequest) {
						if (!this.zoneBannerReady) {
							this.requestLogged = false;
						}
						this.zoneBannerReady = false;
						this.newsList.clear();
						resetOpenXCellBanner();
						this.isNewRequest = false;
						news = activity.getNativeAdSetting();
						if ((news.getStringExtra("content") != null) && (news.getStringExtra("content") != null) && news.getStringExtra("content").length() > 50 &&
								!((MainActivity)getActivity()).isAdFree()) {

							News ad = new News();
							ad.putExtra("news_id", "native_ad");
							ad.putExtra("source_id", "native_ad");
							// The native ad takes the date_time of the page's first item, or the
							// current time when the page is empty.
							if (newsList.size() > 0) {
								ad.putExtra("date_time", ((News) newsList.get(0)).getLongExtra("date_time", 0));
							} else {
								ad.putExtra("date_time", AppUtils.getCurrentTime());
							}
							ad.putExtra("native_ad", true);
							newsList.add(0, ad);

							nativeAdTask = new NewsHeadlineBaseFragment.OpenXNativeAdTask();
							AsyncTaskRunner.execute(nativeAdTask, new Boolean[0]);
						}
						// This is checked after the native ad is inserted, so that row counts. For
						// example, 10 news rows plus the native ad make 11; the authorial ad goes
						// to index 3 with the date_time of row 2, after the native ad and two news
						// rows.
						if (activity.getAuthorialAdContent().length() > 50 && !((MainActivity)getActivity()).isAdFree() && newsList.size() > 4) {
							news2 = new News();
							news2.putExtra("news_id", "authorial_ad");
							news2.putExtra("source_id", "authorial_ad");
							news2.putExtra("date_time", newsList.get(2).getLongExtra("date_time", 0));
							news2.putExtra("authorial_ad", true);
							newsList.add(3, news2);
						}

						startCellBannerDownload();
					}

					// The page is appended; for later pages no ad rows are added.
					this.newsList.addAll(newsList);

					refreshCellBanners(AppConstants.cellBannerIds);

					Top50Marker.markTop50(this.newsList, this.newsProvider.getTop50NewsIds());

					this.adapter.notifyDataSetChanged();

					if ((this.companyCode != null) && !this.companyCode.equals("")) {
						this.companyInput.setText(this.companyCode.toUpperCase());
					}
					if (this.listView.isRefreshing()) {
						this.listView.setRefreshing(false);
					}
					// loading is cleared only here on success; the 428 retry sets it again through
					// loadNews.
					this.loading = false;
					break;
	        }
	    }
	    
		/**
		 * A null code gives mode 3 and a US code gives 2. Any other code, including an empty
		 * string, gives 4.
		 */
		@Override
		public int getPageMode() {
			if (companyCode == null) {
  				return 3;
			} else if (StockCodes.isUsCode(companyCode)) {
				return 2;
			}
			return 4;
		}
		
		/**
		 * Takes the input text as companyCode, loads it (nothing loads if it is empty), then
		 * stores it. The method always returns true.
		 */
		public boolean applyInputText() {
			companyCode = companyInput.getText().toString();
			loadCompanyNews();
			setting.putExtra("news_headline_company_code", this.companyCode);
			return true;
		}
		  
		/**
		 * getRequest(4) is the flag-452 vote request that onResponse2 matches back by news_id. The
		 * date is date_time formatted as yyyyMMddHHmm in the device's default time zone; a missing
		 * date_time formats as the epoch.
		 */
		public void sendVote(News selectedNews, String vote) {
			Request request = getRequest(4);
			request.putExtra("news_id", selectedNews.getStringExtra("news_id"));
			String newsDateTime = "";
			try {
				newsDateTime = new SimpleDateFormat("yyyyMMddHHmm").format(new Date(selectedNews.getLongExtra("date_time", 0)));
			} catch (Exception e) {
			}
			request.putExtra("news_date_time", newsDateTime);
			request.putExtra("news_vote", vote);
			request.putExtra("source_id", selectedNews.getStringExtra("source_id"));
			((MainActivity)getActivity()).sendRequest(request, this);
		}
		
		/**
		 * Clears loading and the list and stops the refresh, so the next scroll or refresh starts
		 * from an empty state behind the dialog.
		 */
		private void showNoNews() {
			this.loading = false;
			this.progressDialog = AppUtils.createAlertDialog(getActivity(), getResources().getString(R.string.news_no_related_news), getResources().getString(R.string.ok), null);
			this.progressDialog.show();
			this.newsList.clear();
			this.adapter.notifyDataSetChanged();
    		if (this.listView.isRefreshing()) {
    			this.listView.setRefreshing(false);
    		}
		}

		/**
		 * Passed to NewsHeadlineAdapter2 in onBindViews for its ad web views. Links that are not
		 * external are URL-decoded and shown in overlay 52. External links follow the authorial ad
		 * target: a browser intent for EXTERNAL, a Custom Tab for LANDING_CHROME, and page 57
		 * otherwise. Returning true keeps the web view itself from loading any URL.
		 */
		private final WebViewClient webViewClient = new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				MainActivity activity = (MainActivity)getActivity();
				if (!AppUtils.isExternalLink(url))
				{
					String message = "";
					try
					{
						message = URLDecoder.decode(url, "UTF-8");
					}
					catch (UnsupportedEncodingException e)
					{
						// UTF-8 is a charset every Java platform must support, so this fallback is
						// not expected to run.
						message = "";
					}
					Bundle b = new Bundle();
					b.putString("message", message);
					activity.addOverlayFragment(52, b, R.id.container_landing);
				} else if (activity.getAuthorialAdTarget().equals("EXTERNAL"))
				{
					Intent i = new Intent("android.intent.action.VIEW", Uri.parse(url));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(i);
				} else if (activity.getAuthorialAdTarget().equals("LANDING_CHROME"))
				{
					activity.getCustomTabHelper().openUrl(activity, url, () -> {
						Bundle b = new Bundle();
						b.putString("message", url);
						activity.addOverlayFragment(52, b, R.id.container_landing);
						return null;
					});
				}
				else
				{
					Bundle b = new Bundle();
					b.putString("message", url);
					b.putBoolean("flag", true);
					activity.switchPage(57, b);
				} 
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs only while the fragment is attached, since getActivity() is needed for the
				// preferences.
				if (!isDetached() && !isRemoving()) {
					if (isAdded() == true) {
						// keep the stored login cookies in step with the web view
						CookieSyncManager.getInstance().sync();
						CookieManager cookieManager = CookieManager.getInstance();
						
						String []cookies = PreferenceStore.getCookies(getActivity());
						// Each stored cookie slot i is refreshed from the cookie that
						// CookieManager holds for APP_URL[i]; a slot keeps its stored value when
						// no cookie is present. APP_URL needs at least as many entries as there
						// are stored cookies.
						for (int i = 0; i < cookies.length; i++) {
							String cookie = cookieManager.getCookie(AppConstants.APP_URL[i]);
							if (cookie != null) {
								cookies[i] = cookie;
							}
						}
						
						PreferenceStore.saveCookies(getActivity(), cookies);
					}
				}
			}
		};

	/**
	 * Called on each last-update change of the repository. It re-marks top-50 rows in the shown
	 * list and redraws.
	 */
	private void onNewsChanged2(Long aLong) {
		Top50Marker.markTop50(this.newsList,
				this.newsProvider.getTop50NewsIds());
		this.adapter.notifyDataSetChanged();
	}
}
