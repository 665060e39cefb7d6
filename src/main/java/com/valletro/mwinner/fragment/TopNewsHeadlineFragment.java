/*
 * Shows a pull-to-refresh list of headline news and lets the user vote bullish, bearish or
 * recommend on each item. loadNewsList sends a request with flag 456, and onResponse2 fills the
 * shared news list from the reply. Each vote click builds a Runnable that changes the stored
 * NewsItem for that news id and keeps it in pendingActions, then sends a flag-452 request through
 * sendNewsVote. onResponse2 posts that Runnable only when the server reports status 0 and drops it
 * otherwise, so local vote state follows the server. The setting field is assigned in
 * onRestoreState and is read by the later view callbacks, so it must run before them.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.model.Setting;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import app.adapter.NewsListAdapter;
import app.bubble.NewsItem;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TopNewsHeadlineFragment extends BaseDataFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Used both as the request action and as the log tag.
	 */
	private static final String TAG = "a2";

	private ArrayList<News> news;
	private NewsListAdapter adapter;
	private PullToRefreshListView listView;
	private View headerView;
	private TextView lastUpdateView;
	/**
	 * Ids of news items with a vote request in flight; a second click on the same item is ignored
	 * until its response arrives.
	 */
	private List<String> pendingNewsIds;
	/**
	 * Deferred local updates keyed by news id, run or discarded in onResponse2.
	 */
	private Map<String, Runnable> pendingActions;
	private View emptyView;

	private Setting setting;
	/**
	 * Detached copies of every stored NewsItem, loaded once at view creation and handed to the
	 * adapter; the vote Runnables edit these copies and write them back.
	 */
	protected List<NewsItem> newsRecords;

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		setting = ((MainActivity) getActivity()).getSetting();
		setPageMode(setting.getIntExtra("page_type", 1));
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_top_news_headline, container, false);
		listView = (PullToRefreshListView) v.findViewById(R.id.bounce_list_view);

		emptyView = v.findViewById(R.id.layout_empty);

		// Inflated against the inner ListView so its layout params resolve, but not attached here;
		// onBindViews adds it as a header.
		headerView = inflater.inflate(R.layout.list_item_recommended_news_header, listView.getRefreshableView(), false);
		lastUpdateView = (TextView) headerView.findViewById(R.id.text_view_last_update);
		return v;
	}

	@Override
	protected void onViewCreated(View view) {
		pendingNewsIds = new ArrayList<String>();
		pendingActions = new HashMap<String, Runnable>();

		news = new ArrayList<News>();
		newsRecords = new ArrayList<NewsItem>();
		newsRecords.addAll(queryAllNews());
		adapter = new NewsListAdapter(requireActivity(), news, false, setting, newsRecords, this);
		adapter.setLargeMode(setting.getBooleanExtra("news_headline_zoom_mode", false));
	}

	@Override
	protected void onBindViews(View view) {
		String title;
		// A missing or non-positive title id (default 0) falls back to a preformatted string;
		// otherwise the id is a string resource, and an empty resource falls back to the default
		// title.
		if (setting.getIntExtra("news_headline_title", 0) <= 0) {
			title = setting.getStringExtra("news_headline_title_string_format");

		} else {
			title = getString(setting.getIntExtra("news_headline_title", 0));
			if (title.equals(""))
				title = getString(R.string.page_title_recommended_news);
		}
		((MainActivity) requireActivity()).setTitle(title);

		// The header stays hidden until a list response succeeds.
		lastUpdateView.setVisibility(View.GONE);
		headerView.setVisibility(View.GONE);

		listView.setShowIndicator(false);
		// On older Android releases ListView rejects header views added after setAdapter, so this
		// comes first.
		listView.getRefreshableView().addHeaderView(headerView);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);

		loadNewsList();
		reportPageView();
	}

	private void loadNewsList() {
		Request request = getRequest(0);
		request.putExtra("device_id", setting.getStringExtra("aa_device_id"));
		request.putExtra("language", setting.getIntExtra("language", 0));
		MainActivity mainActivity = (MainActivity) getActivity();
		// member_id is added only for a logged-in user.
		if (mainActivity.isLoggedIn()) {
			request.putExtra("member_id", mainActivity.getCurrentUser().getStringExtra("member_id"));
		}
		mainActivity.sendRequest(request, this);
	}

	@Override
	protected Request createRequest(int type) {
		// Types 0 and 1 differ only in main flag: 456 for the list load, 452 for votes; any other
		// type yields null.
		switch (type) {
		case 0: {
			Request request = new Request();
			request.setAction(TAG);
			request.addMainFlags(456);
			return request;
		}
		case 1: {
			Request request = new Request();
			request.setAction(TAG);
			request.addMainFlags(452);
			return request;
		}
		}
		return null;
	}

	private void reportPageView() {
		String s = AppUtils.getAnalyticsKey("selected", getPageMode());
		// The key needs at least one underscore, or parts[1] throws; for "a_b_c" the category sent
		// is "a_b".
		String[] parts = s.split("_");
		((MainActivity) requireActivity()).sendIssuerScript(parts[0] + "_" + parts[1], "pageview", s);
	}

	@Override
	public void onReceiveEvent(int event) {
		switch (event) {
		case 54: {
			// Event 54 re-reads the zoom setting and redraws rows in the new size.
			adapter.setLargeMode(setting.getBooleanExtra("news_headline_zoom_mode", false));
			adapter.notifyDataSetChanged();
			break;
		}
		default: {
			super.onReceiveEvent(event);
			break;
		}
		}
	}

	public void sendNewsVote(News item, String vote) {
		Request request = getRequest(1);
		request.putExtra("news_id", item.getStringExtra("news_id"));
		String datetime = "";
		try {
			// Formats in the device time zone; a missing date_time gives 0, the epoch. If
			// formatting throws, an empty string is sent.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
			datetime = sdf.format(new Date(item.getLongExtra("date_time", 0L)));
		} catch (Exception e) {
			AppUtils.logThrowable(TAG, e);
		}
		request.putExtra("news_date_time", datetime);

		request.putExtra("news_vote", vote);
		request.putExtra("source_id", item.getStringExtra("source_id"));
		((MainActivity) getActivity()).sendRequest(request, this);
	}

	/**
	 * Find News record by News id
	 *
	 * @param newsId : News Id
	 */
	public NewsItem findNewsById(String newsId) {
		// Opens its own Realm and returns an unmanaged copy, so the result stays usable after
		// close; null when no row has this id.
		Realm realm = Realm.getDefaultInstance();
		try {
			NewsItem result = (NewsItem) realm.where(NewsItem.class).equalTo("newsID", newsId).findFirst();
			return result == null ? null : realm.copyFromRealm(result);
		} finally {
			realm.close();
		}
	}

	/**
	 * Get all news entries.
	 */
	public List<NewsItem> queryAllNews() {
		Realm realm = Realm.getDefaultInstance();
		try {
			// Returns unmanaged copies of all rows, so the list outlives the closed Realm.
			return realm.copyFromRealm(realm.where(NewsItem.class).findAll());
		} finally {
			realm.close();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws on return so row state reflects any vote applied while the fragment was paused.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadNewsList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_bullish: {
			final News news = (News) v.getTag();
			// check any request of voting is pending.
			if (!pendingNewsIds.contains(news.getStringExtra("news_id"))) {
				final View view = v;

				// Runs only after the server accepts the vote, on the list's handler thread.
				Runnable action = new Runnable() {
					@Override
					public void run() {
						Realm realm = Realm.getDefaultInstance();
						try {
							realm.beginTransaction();
							// With no stored record yet, one is created under this id and a copy
							// is appended to newsRecords so the loop below finds it.
							if (findNewsById(news.getStringExtra("news_id")) == null) {
								NewsItem newsdata = realm.createObject(NewsItem.class, news.getStringExtra("news_id"));
								newsdata.setReleaseDate(new Date(news.getLongExtra("date_time", 0L)));
								newsRecords.add(realm.copyFromRealm(newsdata));
							}

							for (int i = 0; i < newsRecords.size(); i++) {
								NewsItem newsitem = newsRecords.get(i);
								if (news.getStringExtra("news_id").equalsIgnoreCase(newsitem.getNewsId())) {
									// Toggles the bullish state: priority 1 becomes 0, while 0 or
									// 2 becomes 1, replacing a bearish vote.
									if (newsitem.getPriority() != 0 && newsitem.getPriority() != 2) {
										newsitem.setPriority(0);
										realm.copyToRealmOrUpdate(newsitem);
									} else {
										newsitem.setPriority(1);
										realm.copyToRealmOrUpdate(newsitem);
									}
									break;
								}
							}

							realm.commitTransaction();
						} finally {
							// Reached after commit too; the check rolls back only when an
							// exception skipped the commit.
							if (realm.isInTransaction()) {
								realm.cancelTransaction();
							}
							realm.close();
						}
						adapter.notifyDataSetChanged();
					}
				};
				// Registered before sending so the response handler can find the action by id.
				pendingActions.put(news.getStringExtra("news_id"), action);
				pendingNewsIds.add(news.getStringExtra("news_id"));

				// The vote string comes from the priority before the change: 0 sends "bull,1", 2
				// sends "bull,1_bear,-1" to switch sides, 1 sends "bull,-1" to withdraw. With no
				// stored record it sends "bull,1".
				NewsItem newsItem = findNewsById(news.getStringExtra("news_id"));
				String vote = "";
				if (newsItem != null) {
					for (NewsItem item : newsRecords) {
						if (news.getStringExtra("news_id").equalsIgnoreCase(item.getNewsId())) {
							if (item.getPriority() == 0) {
								vote = "bull,1";
							} else if (item.getPriority() == 2) {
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
				sendNewsVote(news, vote);
			}
			break;
		}
		case R.id.layout_bearish: {
			final News news = (News) v.getTag();
			if (!pendingNewsIds.contains(news.getStringExtra("news_id"))) {
				final View view = v;

				Runnable action = new Runnable() {
					@Override
					public void run() {
						Realm realm = Realm.getDefaultInstance();
						try {
							realm.beginTransaction();
							if (findNewsById(news.getStringExtra("news_id")) == null) {
								NewsItem newsdata = realm.createObject(NewsItem.class, news.getStringExtra("news_id"));
								newsdata.setReleaseDate(new Date(news.getLongExtra("date_time", 0L)));
								newsRecords.add(realm.copyFromRealm(newsdata));
							}

							for (int i = 0; i < newsRecords.size(); i++) {
								NewsItem newsitem = newsRecords.get(i);
								if (news.getStringExtra("news_id").equalsIgnoreCase(newsitem.getNewsId())) {
									// Mirror of the bullish toggle: priority 2 becomes 0, while 0
									// or 1 becomes 2.
									if (newsitem.getPriority() != 0 && newsitem.getPriority() != 1) {
										newsitem.setPriority(0);
										realm.copyToRealmOrUpdate(newsitem);
										break;
									} else {
										newsitem.setPriority(2);
										realm.copyToRealmOrUpdate(newsitem);
									}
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
				pendingActions.put(news.getStringExtra("news_id"), action);
				pendingNewsIds.add(news.getStringExtra("news_id"));
				NewsItem newsItem = findNewsById(news.getStringExtra("news_id"));
				String vote = "";
				// From priority 0 sends "bear,1", from 1 sends "bull,-1_bear,1", otherwise
				// "bear,-1"; with no stored record, "bear,1".
				if (newsItem != null) {
					for (NewsItem item : newsRecords) {
						if (news.getStringExtra("news_id").equalsIgnoreCase(item.getNewsId())) {
							if (item.getPriority() == 0) {
								vote = "bear,1";
							} else if (item.getPriority() == 1) {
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
				sendNewsVote(news, vote);
			}
			break;
		}
		case R.id.layout_recommend: {
			final News news = (News) v.getTag();
			if (!pendingNewsIds.contains(news.getStringExtra("news_id"))) {
				final View view = v;
				Runnable action = new Runnable() {
					@Override
					public void run() {

						Realm realm = Realm.getDefaultInstance();
						try {
							realm.beginTransaction();

							if (findNewsById(news.getStringExtra("news_id")) == null) {
								NewsItem newsdata = realm.createObject(NewsItem.class, news.getStringExtra("news_id"));
								newsdata.setReleaseDate(new Date(news.getLongExtra("date_time", 0L)));
								newsRecords.add(realm.copyFromRealm(newsdata));
							}
							for (int i = 0; i < newsRecords.size(); i++) {
								NewsItem newsitem = newsRecords.get(i);
								if (news.getStringExtra("news_id").equalsIgnoreCase(newsitem.getNewsId())) {
									// Recommend is a flag toggle independent of the bull/bear
									// priority.
									newsitem.setFlagged(!newsitem.isFlagged());
									realm.copyToRealmOrUpdate(newsitem);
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
				pendingActions.put(news.getStringExtra("news_id"), action);
				pendingNewsIds.add(news.getStringExtra("news_id"));
				ImageView imageView = (ImageView) v.findViewById(R.id.image_view_recommend_count);
				// The value comes from the icon's selection state at click time: selected sends
				// "rec,1", otherwise "rec,0".
				sendNewsVote(news, "rec," + (imageView.isSelected() ? "1" : "0"));
			}
			break;
		}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions include the header; reading through the parent's adapter maps the header to
		// its null data, which the check below skips.
		News news = (News) parent.getAdapter().getItem(position);
		if (news == null) {
			return;
		}
		AppUtils.openNewsByType(setting, news, getPageMode());

		((MainActivity) getActivity()).openPage(33);
	}

	@Override
	public void onResponse2(Response response) {
		Request request = response.getParcelableExtra("request");
		// Dispatches on the flag of the original request carried inside the response.
		switch (request.getMainFlags()) {
		case 452: {
			// A missing status defaults to 3 and is handled as failure.
			int status = response.getIntExtra("status", 3);
			if (status == 0) {
				// the local vote change is applied only after the server accepted it
				listView.getHandler().post(pendingActions.get(request.getStringExtra("news_id")));
				// Clearing the id allows the next vote on this item.
				pendingActions.remove(request.getStringExtra("news_id"));
				pendingNewsIds.remove(request.getStringExtra("news_id"));
			} else {
				// On failure the pending change is dropped, so stored priority and flag stay as
				// they were before the click.
				pendingActions.remove(request.getStringExtra("news_id"));
				pendingNewsIds.remove(request.getStringExtra("news_id"));
				adapter.notifyDataSetChanged();
				progressDialog = AppUtils.createSimpleDialog(getActivity(), getString(R.string.network_error),
						getString(R.string.ok), null);
				progressDialog.show();
			}
			break;
		}
		case 456: {
			// Posted on the view's queue so the refresh indicator stops whatever the status.
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			});
			int status = response.getIntExtra("status", 3);
			if (status == 0) {
				emptyView.setVisibility(View.GONE);
				headerView.setVisibility(View.VISIBLE);
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				// On failure the method returns before touching news, so the adapter keeps the
				// items from the last successful load.
				emptyView.setVisibility(View.VISIBLE);
				headerView.setVisibility(View.GONE);
				listView.setMode(PullToRefreshBase.Mode.DISABLED);
				return;
			}
			List<News> list = response.getParcelableArrayListExtra("body");
			AppUtils.logInfo(TAG, "[onResponse] size=" + list.size());
			// Filled in place because the adapter was given this same list object.
			news.clear();
			news.addAll(list);
			// A missing header count defaults to 4.
			adapter.setRecommendedCount(response.getIntExtra("header", 4));
			adapter.notifyDataSetChanged();
			break;
		}
		default: {
			break;
		}
		}
	}
}
