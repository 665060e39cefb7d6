/*
 * Shows a pull-to-refresh list of news headlines under a strip of hot-tag header items, and sends
 * bullish, bearish and recommend votes on single items. On resume with no data, a header request
 * goes out first; its response fills the tag strip and then requests page 1 of the list, and
 * scrolling to the bottom requests later pages. A vote stores a Runnable keyed by news id in
 * pendingActions and sends a vote request. A successful vote response runs that Runnable to update
 * the locally stored NewsItem in Realm, and a failed one discards it. The loading flag, set by
 * each list or header request and cleared at the end of every response, stops paging requests from
 * overlapping.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.view.NewsHotTagView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import util.ListUtils;

import com.google.common.collect.Maps;

import io.realm.Realm;

import app.adapter.NewsHeadlineAdapter2;

import app.adapter.SectionedListAdapter;

import app.bubble.NewsItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NewsHotTagFragment extends NewsHeadlineBaseFragment implements View.OnClickListener {

	public static final String TAG = "j1";

	/**
	 * These views are found in onCreateContentView and wired up in onBindViews.
	 */
	private PullToRefreshListView refreshListView;
	private NewsHotTagView hotTagView;
	private View scrollTopButton;

	/**
	 * Created with the fragment, so it posts to the looper of the thread that built the fragment;
	 * onResponse2 uses it to run stored vote updates.
	 */
	private Handler mainHandler = new Handler();

	/**
	 * Page of the list last requested. loadData resets it to 1, loadMore increments it before
	 * sending, and onResponse2 steps it back when that later page comes back blank.
	 */
	private int pageNo = 1;
	/**
	 * Set when a later page comes back blank, which stops loadMore; only loadData clears it.
	 */
	private boolean noMoreData = false;
	/**
	 * Set by loadData and loadMore and cleared at the end of onResponse2 for any response,
	 * including vote responses.
	 */
	private boolean loading = false;

	private String categoryId; // category id of news headline
	/**
	 * Replaced when a hot tag is chosen, and sent as category_id_1 with every list request.
	 */
	private String categoryId1;
	/**
	 * Must be non-null, since loadData and loadMore call equalsIgnoreCase on it.
	 */
	private String categoryId2;
	private String sourceId;

	/**
	 * Filled from the "header" extra of the hot tag header response and passed to hotTagView.
	 */
	private ArrayList<News> headerNews;
	/**
	 * Ids of items whose vote is still in flight; taps on those items are ignored until the vote
	 * response arrives.
	 */
	private List<String> actionNewsIds;
	/**
	 * Local update for each in-flight vote, keyed by news id, run or dropped when its response
	 * arrives.
	 */
	private Map<String, Runnable> pendingActions;

	/**
	 * Reloads page 1 of the list only; the hot tag header is not requested again.
	 */
	private void onPullRefresh(PullToRefreshBase v) {
		loadData(false);
	}

	private void onHeaderNewsSelected(News news) {
		categoryId1 = news.getStringExtra("news_id");
		loadData(false);
		refreshListView.getRefreshableView().smoothScrollToPosition(0);
		// Writing the id back to setting lets onViewCreated restore the same tag when the view is
		// rebuilt.
		setting.putExtra("news_headline_category_id_1", categoryId1);
	}

	private void onScrollTopClicked(View v) {
		loadData(false);
		refreshListView.getRefreshableView().smoothScrollToPosition(0);
	}

	private void onItemClicked(AdapterView parent, View v, int position, long id) {
		Object object = parent.getAdapter().getItem(position);
		if (object instanceof News) {
			News item = (News) object;
			// Skips the inserted text-header row, which carries no news data.
			if (!item.getBooleanExtra("is_text_header", false)) {

				AppUtils.openNewsByType(setting, item, getPageMode());

				MainActivity activity = (MainActivity) requireActivity();
				activity.openPage(33);
			}
		}
	}

	/**
	 * With isGetAllNews true, only the header is requested, and its response calls
	 * loadData(false). Otherwise page 1 of the list is requested with no page_no extra, which
	 * onResponse2 reads as 1. The list category is "1120" when categoryId2 is "HK" in any case
	 * (for example "hk"), and "1309" for anything else.
	 */
	private void loadData(boolean isGetAllNews) {
		AppUtils.logInfo(TAG, "loadData");
		loading = true;
		noMoreData = false;
		pageNo = 1;

		if (isGetAllNews) {
			Request req = getRequest(2);
			req.putExtra("language", setting.getIntExtra("language", 0));
			req.putExtra("source_id", sourceId);
			req.putExtra("category_id", categoryId);
			req.putExtra("category_id_2", categoryId2);
			req.putExtra("page_no", pageNo);
			((MainActivity) requireActivity()).sendRequest(req, NewsHotTagFragment.this);
		} else {
			Request req = getRequest(0);
			req.putExtra("language", setting.getIntExtra("language", 0));
			req.putExtra("source_id", sourceId);
			req.putExtra("category_id", categoryId2.equalsIgnoreCase("HK") ? "1120" : "1309");
			req.putExtra("category_id_1", categoryId1);
			((MainActivity) requireActivity()).sendRequest(req, NewsHotTagFragment.this);
		}

		// Runs on every call, so a resume with empty lists sends two pageviews: one for the header
		// request and one when its response starts the list request.
		trackPageView();
	}

	/**
	 * item is the last row in newsList; its news_id and "dtd" are sent as the cursor for the next
	 * page. pageNo rises before the response arrives, and onResponse2 rolls it back if the page is
	 * blank.
	 */
	private void loadMore(News item) {
		if (loading || noMoreData) {
			return;
		}

		AppUtils.logInfo(TAG, "loadMore");

		loading = true;

		String type;

		Request req = getRequest(0);
		req.putExtra("language", setting.getIntExtra("language", 0));
		req.putExtra("source_id", sourceId);
		type = categoryId2.equalsIgnoreCase("HK") ? "1120" : "1309";
		pageNo++;
		req.putExtra("page_no", pageNo);
		req.putExtra("category_id", type);
		req.putExtra("category_id_1", categoryId1);
		req.putExtra("news_id", item.getStringExtra("news_id"));
		req.putExtra("time", item.getStringExtra("dtd"));
		((MainActivity) requireActivity()).sendRequest(req, NewsHotTagFragment.this);
	}

	private void sendVote(News item, String vote) {
		Request req1 = getRequest(1);
		req1.putExtra("news_id", item.getStringExtra("news_id"));
		String dt;
		try {
			// The date_time millis are formatted in the default time zone. If formatting throws,
			// an empty string is sent.
			Date d = new Date(item.getLongExtra("date_time", 0));
			dt = new SimpleDateFormat("yyyyMMddHHmm").format(d);
		} catch (Exception e) {
			dt = "";
		}
		req1.putExtra("news_date_time", dt);
		req1.putExtra("news_vote", vote);
		req1.putExtra("source_id", item.getStringExtra("source_id"));
		((MainActivity) getActivity()).sendRequest(req1, this);
	}

	private void trackPageView() {
		MainActivity activity = (MainActivity) requireActivity();
		String key = AppUtils.getAnalyticsKey(categoryId, getPageMode());
		// The key must contain at least one underscore, because parts[1] is read without a check.
		String[] parts = key.split("_");
		// the first two parts of the key form the event category
		activity.sendIssuerScript(parts[0] + "_" + parts[1], "pageview", key);
	}

	/**
	 * Looks only at the last item. The list counts as blank when it is empty, or when that item's
	 * news_id, source_id and category_id are each null, empty or the text "null". A last item with
	 * only source_id set is not blank.
	 */
	private boolean isBlankNewsList(ArrayList<News> pNewsList) {
		if (pNewsList.isEmpty()) {
			return true;
		}

		News checkNews = pNewsList.get(pNewsList.size() - 1);
		String newsId = checkNews.getStringExtra("news_id");
		// These locals hide the fields of the same names; the fields are not read here.
		String sourceId = checkNews.getStringExtra("source_id");
		String categoryId = checkNews.getStringExtra("category_id");

		if (newsId == null || newsId.isEmpty() || newsId.equalsIgnoreCase("null")) {
			if (sourceId == null || sourceId.isEmpty() || sourceId.equalsIgnoreCase("null")) {
				if (categoryId == null || categoryId.isEmpty() || categoryId.equalsIgnoreCase("null")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Posted from onResponse2 so the refresh indicator stops on the list's own queue.
	 */
	private void stopRefresh2() {
		refreshListView.onRefreshComplete();
	}

	/**
	 * Estimates the offset by treating every row as tall as the first visible child. For example,
	 * first visible row 5 with child height 100 and top -30 gives 5*100+30 = 530; with no children
	 * it gives 0.
	 */
	private int getListScrollY(AbsListView view, int firstVisibleItem) {
		View first = view.getChildAt(0);
		return first == null ? 0 : firstVisibleItem * first.getHeight() - first.getTop();
	}

	/**
	 * onResponse2 switches on the same main flags to tell responses apart. Any other type returns
	 * null.
	 */
	@Override
	protected Request createRequest(int requestType) {
		Request request;
		switch (requestType) {
		case 0:
			// news list
			request = new Request();
			request.addMainFlags(556);
			return request;
		case 1:
			// vote / flag
			request = new Request();
			request.addMainFlags(452);
			return request;
		case 2:
			// hot tag header
			request = new Request();
			request.addMainFlags(536);
			return request;
		}
		return null;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_news_hot_tag, container, false);

		scrollTopButton = root.findViewById(R.id.image_view_scroll_top_button);
		refreshListView = (PullToRefreshListView) root.findViewById(R.id.bounce_list_view);
		hotTagView = (NewsHotTagView) root.findViewById(R.id.view_news_hot_tag);

		return root;
	}

	@Override
	protected void onViewCreated(View view) {
		// Read again each time the view is created, so values written to setting earlier (such as
		// a chosen tag) take effect.
		categoryId = setting.getStringExtra("news_headline_category_id");
		categoryId1 = setting.getStringExtra("news_headline_category_id_1");
		categoryId2 = setting.getStringExtra("news_headline_category_id_2");
		sourceId = setting.getStringExtra("news_headline_source_id");

		((MainActivity) requireActivity()).setTitleFormat(setting.getStringExtra("news_headline_title_string_format"));

		// Rebuilt with every new view, so in-flight ids from an earlier view no longer block taps.
		actionNewsIds = ListUtils.newArrayList();
		pendingActions = Maps.newHashMap();

		// Lists and adapter are kept across view rebuilds unless one is missing or
		// "refresh_news_data" is set; the flag is cleared here so the rebuild happens once.
		if (newsList == null || headerNews == null || adapter == null
				|| setting.getBooleanExtra("refresh_news_data", false)) {
			pageNo = 1;
			newsList = ListUtils.newArrayList();
			headerNews = ListUtils.newArrayList();
			setting.putExtra("refresh_news_data", false);
			savedNews = ListUtils.newArrayList();
			savedNews.addAll(loadAllNews());

			MainActivity mainActivity = (MainActivity) requireActivity();
			NewsHeadlineAdapter2 headlineAdapter = new NewsHeadlineAdapter2(mainActivity, newsList, savedNews, this,
					setting, mainActivity.getAppVersion(), null, mainActivity.getHeadlineAdapterOption(),
					mainActivity.getReferrerUrl(), mainActivity.getHeadlineAdConfig(),
					mainActivity.getHeadlineAdapterExtra());
			headlineAdapter.setShowDivider(true);
			// The headline adapter is wrapped here, and the later casts of getWrappedAdapter to
			// NewsHeadlineAdapter2 depend on this.
			adapter = new SectionedListAdapter<>(mainActivity, headlineAdapter, R.layout.list_item_news_headline_header);
		}

		// Both adapters get the same setting so section headers and rows match.
		boolean isLargeText = setting.getBooleanExtra("news_headline_zoom_mode", false);
		adapter.setLargeText(isLargeText);
		((NewsHeadlineAdapter2) adapter.getWrappedAdapter()).setLargeText(isLargeText);

	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		// Page mode comes from setting, with 1 as the default.
		setPageMode(setting.getIntExtra("page_type", 1));
	}

	@Override
	public void onReceiveEvent(int event) {
		// large text mode changed
		if (event == 54) {
			boolean isLargeText = setting.getBooleanExtra("news_headline_zoom_mode", false);
			adapter.setLargeText(isLargeText);
			((NewsHeadlineAdapter2) adapter.getWrappedAdapter()).setLargeText(isLargeText);
			adapter.notifyDataSetChanged();
			return;
		}
		// Every other event goes to the superclass.
		super.onReceiveEvent(event);
	}

	@Override
	protected void onBindViews(View view) {
		NewsHotTagFragment self = this;

		refreshListView.setShowIndicator(false);
		refreshListView.setOnRefreshListener(v -> self.onPullRefresh(v));
		refreshListView.getRefreshableView().setAdapter(adapter);

		hotTagView.setCallback(news -> self.onHeaderNewsSelected(news));
		scrollTopButton.setOnClickListener(v -> self.onScrollTopClicked(v));

		refreshListView.setOnItemClickListener((parent, v, position, id) -> self.onItemClicked(parent, v, position, id));
		refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load more
                if (newsList != null && !newsList.isEmpty()) {
                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        loadMore(newsList.get(newsList.size() - 1));
                    }
                }

                // show / hide scroll top button
                scrollTopButton
                        .setVisibility(getListScrollY(view, firstVisibleItem) < refreshListView.getHeight() * 2 ? View.GONE : View.VISIBLE);
            }
        });
	}

    @Override
	public void onResume() {
		super.onResume();
		// The header is fetched first when either list is empty. Otherwise saved items are
		// reloaded from storage so stored votes show on the kept rows.
		if (newsList.isEmpty() || headerNews.isEmpty()) {
			loadData(true);
		} else {
			savedNews.clear();
			savedNews.addAll(loadAllNews());
			hotTagView.setNews(headerNews, categoryId1);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(final View view) {
		Runnable task;
		int id = view.getId();
		// Row controls send their taps here; their tag must hold an Integer index into newsList.
		if (id == R.id.image_view_scroll_top_button) {
			if (refreshListView != null) {
				refreshListView.getRefreshableView().smoothScrollToPosition(0);
			}
		} else if (id == R.id.layout_recommend) {
			final News news = newsList.get((Integer) view.getTag());

			// A second tap while this item's vote is pending does nothing.
			if (actionNewsIds.contains(news.getStringExtra("news_id"))) {
				return;
			}

			// applied locally once the server confirms the vote
			task = new Runnable() {
				@Override
				public void run() {
					// Creates a stored NewsItem for the news id if none exists, then flips its
					// flagged state. If anything throws before commit, the finally block cancels
					// the open transaction.
					Realm realm = Realm.getDefaultInstance();
					try {
					realm.beginTransaction();

					News lv = news;
					NewsItem item = findNewsById(lv.getStringExtra("news_id"));

					if (item == null) {
						item = realm.createObject(NewsItem.class, lv.getStringExtra("news_id"));
						item.setReleaseDate(new Date(lv.getLongExtra("date_time", 0)));
						savedNews.add(item);
					}

					for (NewsItem localItem : savedNews) {
						if (lv.getStringExtra("news_id").equalsIgnoreCase(localItem.getNewsId())) {
							localItem.setFlagged(!localItem.isFlagged());
							realm.copyToRealmOrUpdate(localItem);
							break;
						}
					}
					realm.commitTransaction();
					} finally {
						if (realm.isInTransaction()) {
							realm.cancelTransaction();
						}
						realm.close();
					}
					adapter.notifyDataSetChanged();
				}
			};
			pendingActions.put(news.getStringExtra("news_id"), task);
			actionNewsIds.add(news.getStringExtra("news_id"));

			ImageView ivRecommendCount = (ImageView) view.findViewById(R.id.image_view_recommend_count);
			boolean isSelected = ivRecommendCount.isSelected();
			// Sends "rec,1" when the count icon is selected and "rec,0" otherwise.
			sendVote(news, "rec," + (isSelected ? "1" : "0"));
		} else if (id == R.id.layout_bullish) {
			final News news = newsList.get((Integer) view.getTag());

			if (actionNewsIds.contains(news.getStringExtra("news_id"))) {
				return;
			}

			// Stored priority 1 is set by a bullish tap and 2 by a bearish tap. Here 0 or 2
			// becomes 1, and 1 goes back to 0.
			task = new Runnable() {
				@Override
				public void run() {
					Realm realm = Realm.getDefaultInstance();
					try {
					realm.beginTransaction();

					News lv = news;
					NewsItem item = findNewsById(lv.getStringExtra("news_id"));

					if (item == null) {
						item = realm.createObject(NewsItem.class, lv.getStringExtra("news_id"));
						item.setReleaseDate(new Date(lv.getLongExtra("date_time", 0)));
						savedNews.add(item);
					}

					for (NewsItem localItem : savedNews) {
						if (!lv.getStringExtra("news_id").equalsIgnoreCase(localItem.getNewsId())) {
							continue;
						}
						if (localItem.getPriority() == 0 || localItem.getPriority() == 2) {
							localItem.setPriority(1);
							realm.copyToRealmOrUpdate(localItem);
						} else {
							localItem.setPriority(0);
							realm.copyToRealmOrUpdate(localItem);
						}
						break;
					}
					realm.commitTransaction();
					} finally {
						if (realm.isInTransaction()) {
							realm.cancelTransaction();
						}
						realm.close();
					}
					adapter.notifyDataSetChanged();
				}
			};
			pendingActions.put(news.getStringExtra("news_id"), task);
			actionNewsIds.add(news.getStringExtra("news_id"));

			// The vote string depends on the stored priority before the change: none or 0 gives
			// "bull,1", 2 (bearish) gives "bull,1_bear,-1", and 1 gives "bull,-1". If a stored
			// item exists but is not in savedNews, the vote stays empty.
			String vote = "";
			NewsItem item = findNewsById(news.getStringExtra("news_id"));

			if (item == null) {
				vote = "bull,1";
			} else {
				for (NewsItem localItem : savedNews) {
					if (!news.getStringExtra("news_id").equalsIgnoreCase(localItem.getNewsId())) {
						continue;
					}
					if (localItem.getPriority() == 0) {
						vote = "bull,1";
					} else if (localItem.getPriority() == 2) {
						vote = "bull,1_bear,-1";
					} else {
						vote = "bull,-1";
					}
					break;
				}
			}
			sendVote(news, vote);
		} else if (id == R.id.layout_bearish) {
			final News news = newsList.get((Integer) view.getTag());

			if (actionNewsIds.contains(news.getStringExtra("news_id"))) {
				return;
			}

			// Priority 0 or 1 becomes 2, and 2 goes back to 0.
			task = new Runnable() {
				@Override
				public void run() {
					Realm realm = Realm.getDefaultInstance();
					try {
					realm.beginTransaction();

					News lv = news;
					NewsItem item = findNewsById(lv.getStringExtra("news_id"));

					if (item == null) {
						item = realm.createObject(NewsItem.class, lv.getStringExtra("news_id"));
						item.setReleaseDate(new Date(lv.getLongExtra("date_time", 0)));
						savedNews.add(item);
					}

					for (NewsItem localItem : savedNews) {
						if (!lv.getStringExtra("news_id").equalsIgnoreCase(localItem.getNewsId())) {
							continue;
						}
						if (localItem.getPriority() == 0 || localItem.getPriority() == 1) {
							localItem.setPriority(2);
							realm.copyToRealmOrUpdate(localItem);
						} else {
							localItem.setPriority(0);
							realm.copyToRealmOrUpdate(localItem);
							break;
						}
					}
					realm.commitTransaction();
					} finally {
						if (realm.isInTransaction()) {
							realm.cancelTransaction();
						}
						realm.close();
					}
					adapter.notifyDataSetChanged();
				}
			};
			pendingActions.put(news.getStringExtra("news_id"), task);
			actionNewsIds.add(news.getStringExtra("news_id"));

			// Mirrors the bullish rule: none or 0 gives "bear,1", 1 gives "bull,-1_bear,1", and 2
			// gives "bear,-1". After a 0 match the loop continues, so a later match with the same
			// id can replace the value.
			String vote = "";
			NewsItem item = findNewsById(news.getStringExtra("news_id"));
			if (item == null) {
				vote = "bear,1";
			} else {
				for (NewsItem localItem : savedNews) {
					if (!news.getStringExtra("news_id").equalsIgnoreCase(localItem.getNewsId())) {
						continue;
					}
					if (localItem.getPriority() == 0) {
						vote = "bear,1";
						continue;
					} else if (localItem.getPriority() == 1) {
						vote = "bull,-1_bear,1";
					} else {
						vote = "bear,-1";
					}
					break;
				}
			}
			sendVote(news, vote);
		}
	}

	@Override
	public void onResponse2(Response response) {
		NewsHotTagFragment self = this;

		// Responses carry their request under "request", which gives the main flag and the news
		// id.
		Request req = (Request) response.getParcelableExtra("request");
		refreshListView.post(() -> self.stopRefresh2());

		ArrayList<News> moreNewsList;
		int status = response.getIntExtra("status", 0);

		String errorMsg;
		// Status 0 is handled as success; anything else goes to the failure branches below.
		if (status == 0) {
			int flag = req.getMainFlags();
			switch (flag) {
			case 556:
				// A later page that comes back blank steps pageNo back and stops further paging;
				// any other page is appended.
				if (req.getIntExtra("page_no", 1) > 1) {
					moreNewsList = response.getParcelableArrayListExtra("body");
					if (isBlankNewsList(moreNewsList)) {
						pageNo--;
						noMoreData = true;
					} else {
						newsList.addAll(moreNewsList);
						for (int i = 0; i < moreNewsList.size(); i ++) {
							newsList.get(i).putExtra("is_show_content", i < 3);
						}
						// Inserts a text-header row at index 3 unless one is already there.
						if (newsList.size() > 3) {
							News newsTEXT = newsList.get(3);
							if (!newsTEXT.getBooleanExtra("is_text_header", false)) {
								newsTEXT = new News();
								newsTEXT.putExtra("is_text_header", true);
								newsList.add(3, newsTEXT);
							}
						}
						adapter.notifyDataSetChanged();
					}
				} else {
					// Page 1 replaces the list and marks its first three items to show content.
					// With 10 items the list holds 11 rows, with the text header at index 3. When
					// body is null, the current rows stay.
					moreNewsList = response.getParcelableArrayListExtra("body");
					if (moreNewsList != null) {
						for (int i = 0; i < moreNewsList.size(); i ++) {
							moreNewsList.get(i).putExtra("is_show_content", i < 3);
						}
						newsList.clear();
						newsList.addAll(moreNewsList);
					}

					// text header after the first three items
					if (newsList.size() > 3) {
						News newsTEXT = new News();
						newsTEXT.putExtra("is_text_header", true);
						newsList.add(3, newsTEXT);
					}

					adapter.notifyDataSetChanged();
				}

				break;
			case 536:
				headerNews = response.getParcelableArrayListExtra("header");
				hotTagView.setNews(headerNews, categoryId1);
				// The list is requested only after the header has arrived.
				loadData(false);
				break;
			case 452:
				// Runs the local update stored when the vote was sent, on mainHandler's looper. The
				// news id is then removed from actionNewsIds so that item accepts taps again. The
				// key comes from the request echoed back, so it matches the id put in sendVote.
				mainHandler.post(pendingActions.remove(req.getStringExtra("news_id")));
				actionNewsIds.remove(req.getStringExtra("news_id"));
				adapter.notifyDataSetChanged();
				break;
			}
		} else if (req.getMainFlags() == 452) {
			pendingActions.remove(req.getStringExtra("news_id"));
			actionNewsIds.remove(req.getStringExtra("news_id"));
			adapter.notifyDataSetChanged();
		} else {
			// Any other failure shows a "no related news" dialog, kept in progressDialog.
			errorMsg = getResources().getString(R.string.news_no_related_news);
			progressDialog = AppUtils
					.createSimpleDialog(getActivity(), errorMsg, getResources().getString(R.string.ok), null);
			progressDialog.show();
		}
		loading = false;
	}
}
