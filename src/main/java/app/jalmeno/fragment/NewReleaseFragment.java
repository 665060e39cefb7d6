/*
 * Shows a paged, pull-to-refresh list of video items, with an optional pinned item kept at the
 * top, and opens a category picker from the title bar. The view lifecycle runs createContentView,
 * then createAdapters, then setupViews, and setupViews starts the first load. Either loadAllItems
 * refreshes and saves the category list and then calls loadNextPage, or loadNextPage runs
 * directly. Each page request carries the ids of the current first and last items, and each
 * success appends parsed items to the shared items list behind itemAdapter. Clicks on live items
 * are posted on the EventBus; other items open VideoPlayerActivity.
 */
package app.jalmeno.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core2.DrawableRes;
import app.core2.LayoutRes;
import app.core2.ResourceIds;
import app.core2.SettingsStorage;
import app.feed2.VideoListAdapter;
import util.AppUtils;

import dialog.CategoryTypeDialog;

import com.valletro.aatv.VideoPlayerActivity;
import com.valletro.aatv.view.NetworkConnectionErrorView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import app.model.AppComponent;
import event.MessageEvent;
import app.model.VideoInfo2;
import api.ApiCallbacks;
import api.PlaylistApi;
import api.PlaylistParser;

// ============================== NewReleaseFragment ====================================
// 最新视频列表页
public class NewReleaseFragment extends BaseFragment implements View.OnClickListener {

    // 初始化
    public static NewReleaseFragment newInstance() {
        // The arguments Bundle is empty, so createAdapters reads a null pinned item and false for
        // "w0002", and the screen goes straight to loadNextPage.
        Bundle args = new Bundle();
        NewReleaseFragment fragment = new NewReleaseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // 初始化带外部参数
    public static NewReleaseFragment newInstanceWithArgs(
            final String contentId,
            final String contentTitle,
            final VideoInfo2 pinnedVideoItem,
            final int displayStyle,
            final int themeType,
            final int listType,
            final boolean trackFlag,
            final boolean isCategoryFront
    ) {
        // Stores every setting under its fixed key. Of these keys, createAdapters reads only
        // "w0001" (the pinned item) and "w0002" (the category-front flag).
        Bundle args = new Bundle();
        NewReleaseFragment fragment = new NewReleaseFragment();
        args.putInt("w10000", displayStyle);
        args.putInt("w10001", themeType);
        args.putInt("w10002", listType);
        args.putBoolean("w10003", trackFlag);
        args.putSerializable("w0001", pinnedVideoItem);
        args.putBoolean("w0002", isCategoryFront);
        args.putString("w10004", contentId);
        args.putString("w10005", contentTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The three views found here are used by setupViews, so this inflation must happen before
        // it.
        View contentView = inflater.inflate(LayoutRes.fragmentNewRelease, container, false);
        networkErrorView = contentView.findViewById(ResourceIds.networkErrorView);
        recyclerView = contentView.findViewById(ResourceIds.videoRecyclerView);
        scrollTopButton = contentView.findViewById(ResourceIds.scrollTopButton);
        return contentView;
    }

    @Override
    protected void createAdapters(final View contentView) {
        // The loaded settings supply the categories list, which the adapter and the category
        // dialog both read and loadAllItems refills in place.
        categoryConfig = SettingsStorage.loadSettings(getContext());
        items = new ArrayList<>();
        pinnedVideoItem = (VideoInfo2) getArguments().getSerializable("w0001");
        isCategoryFront = getArguments().getBoolean("w0002");
        // The adapter holds the same items list that the load methods change, so every change is
        // followed by notifyDataSetChanged. The literal 2 is passed through as given.
        itemAdapter = new VideoListAdapter(getContext(), items, categoryConfig.categories, 2, new VideoListAdapter.OnVideoClickListener() {
            @Override
            public void onItemClick(final int position) {
                // Live items are posted as event 1006 with their fields as strings, including the
                // live flag as "true". The player is opened only for items that are not live.
                if (items.get(position).live) {
                    EventBus.getDefault().post(new MessageEvent(1006)
                            .put("live_id", items.get(position).id)
                            .put("title", items.get(position).title)
                            .put("redir", items.get(position).redirect)
                            .put("video_img", items.get(position).thumbnailUrl)
                            .put("video_url", items.get(position).videoUrl)
                            .put("is_live_video", Boolean.toString(items.get(position).live)));
                } else {
                    // Passes contentId, contentTitle, displayStyle, themeType, listType and
                    // trackFlag through unchanged, along with the clicked item and true.
                    VideoPlayerActivity.startWithVideo(getContext(), contentId,
                            contentTitle, items.get(position),
                            true, displayStyle,
                            themeType, listType, trackFlag);
                }
            }
        });
    }

    @Override
    protected void setupViews(final View contentView) {
        // Wires scrollTopButton, the error view's try-again button and the title bar's category
        // container to this fragment's onClick.
        titleBar.setTitleView(0);
        scrollTopButton.setOnClickListener(this);
        networkErrorView.setTryAgainButtonOnClickListener(this);
        titleBar.getCategoryTypeContainer().setOnClickListener(this);
        // Only themeType 0 to 3 set an image. Any other value leaves the button with the drawable
        // from the layout.
        switch (themeType) {
            case 0:
                scrollTopButton.setImageDrawable(getResources().getDrawable(DrawableRes.backToTopTheme0));
                break;
            case 1:
                scrollTopButton.setImageDrawable(getResources().getDrawable(DrawableRes.backToTopTheme1));
                break;
            case 2:
                scrollTopButton.setImageDrawable(getResources().getDrawable(DrawableRes.backToTopTheme2));
                break;
            case 3:
                scrollTopButton.setImageDrawable(getResources().getDrawable(DrawableRes.backToTopTheme3));
                break;
        }
        // 创建RecyclerView
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // While the list is empty, the empty layout is shown in place of the rows.
        recyclerView.setEmptyView(LayoutRes.emptyView, UltimateRecyclerView.EMPTY_CLEAR_ALL);
        recyclerView.setLoadMoreView(LayoutRes.loadMoreView);
        // 下拉刷新
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the list before loading makes loadNextPage send null first and last
                // ids, so it fetches the first page again and puts the pinned item back on top.
                items.clear();
                itemAdapter.notifyDataSetChanged();
                loadNextPage();
            }
        });
        // 上拉加载更多
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsBeforeMore, int maxLastVisiblePosition) {
                // Waits 1500 ms before requesting the next page. The Handler runs the request on
                // the looper of the thread that called loadMore.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // 加载下一页
                        loadNextPage();
                    }
                }, 1500);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down (dy > 0) shows the back-to-top button. Scrolling up, or a call
                // with dy == 0, hides it.
                if (dy > 0) {
                    // 向列表底部滚动
                    scrollTopButton.setVisibility(View.VISIBLE);
                } else {
                    // 向列表顶部滚动或未滚动
                    scrollTopButton.setVisibility(View.GONE);
                }
            }
        });
        recyclerView.setAdapter(itemAdapter);
        // With isCategoryFront set, the category list is fetched first, and the first page loads
        // only after those categories are parsed.
        if (isCategoryFront) {
            loadAllItems();
        } else {
            loadNextPage();
        }
    }

    @Override
    public void onClick(final View v) {
        final int viewId = v.getId();
        if (viewId == ResourceIds.scrollTopButton) {
            recyclerView.scrollVerticallyToPosition(0);
        } else if (viewId == ResourceIds.tryAgainButton) {
            // The retry path works like pull-to-refresh: it empties the list and reloads from the
            // first page.
            items.clear();
            itemAdapter.notifyDataSetChanged();
            loadNextPage();
        } else if (viewId == ResourceIds.categoryTypeContainer) {
            showCategoryDialog();
        }
    }

    // 设置最顶部置顶的item
    public void setPinnedItem(final VideoInfo2 pinnedVideoItem) {
        // Stores the item even when items is still null, so a later first page from loadNextPage
        // can put it on top.
        this.pinnedVideoItem = pinnedVideoItem;
        if (items != null) {
            if (pinnedVideoItem != null) {
                if (!items.isEmpty()) {
                    // If the top item is not live, the pinned item is inserted above it. In that
                    // case the live check that follows compares the pinned item with itself and
                    // changes nothing more.
                    if (!items.get(0).live) {
                        // 列表顶部是视频item
                        items.add(0, pinnedVideoItem);
                    }
                    // If the top item is live and its id differs from the pinned item's id
                    // (ignoring case), the pinned item replaces it. A matching id leaves the list
                    // unchanged.
                    if (items.get(0).live) {
                        // 列表顶部是直播item
                        if (!pinnedVideoItem.id.equalsIgnoreCase(items.get(0).id)) {
                            items.set(0, pinnedVideoItem);
                        }
                    }
                } else {
                    items.add(0, pinnedVideoItem);
                }
                itemAdapter.notifyDataSetChanged();
            } else {
                // A null pinned item removes the top row only when that row is live. A top row
                // that is not live stays.
                if (!items.isEmpty()) {
                    if (items.get(0).live) {
                        // 列表顶部的直播item
                        items.remove(0);
                        itemAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    // 弹出CategoryTypeDialog
    public void showCategoryDialog() {
        // A new dialog is made on each call, and the field keeps the latest one so that onPause
        // can dismiss it.
        categoryDialog = new CategoryTypeDialog();
        categoryDialog.setOnSelectListener(new CategoryTypeDialog.OnCategorySelectListener() {
            @Override
            public void onCategorySelected(final int position) {
                // Choosing the category whose id is "0" posts nothing. Any other choice posts
                // event 3 carrying the id under "www1", then event 1002, in that order.
                if (categoryConfig.categories.get(position).id.equalsIgnoreCase("0")) {
                    return;
                }
                EventBus.getDefault().post(new MessageEvent(3)
                        .put("www1", categoryConfig.categories.get(position).id));
                EventBus.getDefault().post(new MessageEvent(1002));
            }
        });
        // Passes -1 with the categories, so no entry is given as the chosen position.
        categoryDialog.setCategories(categoryConfig.categories, -1);
        categoryDialog.show(getChildFragmentManager(), "CategoryTypeDialog");
    }

    @Override
    public void onPause() {
        super.onPause();
        // dismissAllowingStateLoss closes the dialog even when the fragment's state may already be
        // saved, where a plain dismiss could throw.
        if (categoryDialog != null) {
            categoryDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a page view under the fixed name on every resume, not only on the first display.
        super.trackPage("aatvmenu_latest");
    }

    // 加载分类列表, 然后加载下一页
    public void loadAllItems() {
        PlaylistApi.fetchFullList(contentId, contentTitle, displayStyle, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(String requestId, Object result) {
                networkErrorView.setVisibility(View.GONE);
                // The shared categories list is cleared before parsing, so the adapter and dialog
                // see only the newly parsed categories. If parsing throws, the list may be left
                // empty or partly filled.
                categoryConfig.categories.clear();
                try {
                    PlaylistParser.parseCategories((String) result, categoryConfig.categories);
                    SettingsStorage.saveCategories(getContext(), categoryConfig);
                    // The first page is requested only after the categories are parsed and saved.
                    // An exception in parsing or saving logs it and skips the page load.
                    loadNextPage();
                } catch (Exception e) {
                    AppUtils.logException("NewReleaseFragment", e);
                }
            }

            @Override
            public void onFailure(String errorMessage) {

            }

            @Override
            public void onError() {
                // A null activity means the fragment is no longer attached, so the view updates
                // are skipped. Otherwise they are posted to the UI thread.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setRefreshing(false);
                        networkErrorView.setVisibility(View.VISIBLE);
                        scrollTopButton.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    // 加载下一个页面
    public void loadNextPage() {
        // Sends the ids of the current first and last items, or null for both when the list is
        // empty. For example, with items A, B and C, it sends A's id and C's id.
        PlaylistApi.fetchFeed(contentId, contentTitle, displayStyle,
                items.isEmpty()? null : items.get(0).id,
                items.isEmpty()? null : items.get(items.size() - 1).id,
                new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(String requestId, Object result) {
                        networkErrorView.setVisibility(View.GONE);
                        scrollTopButton.setVisibility(View.VISIBLE);
                        try {
                            List<VideoInfo2> videoItems = new ArrayList<>();
                            PlaylistParser.parseVideos((String) result, videoItems);
                            // The pinned item is added only when this result starts an empty list,
                            // so it appears once at the top and not again on later pages.
                            if (pinnedVideoItem != null && items.isEmpty()) {
                                videoItems.add(0, pinnedVideoItem);
                            }
                            items.addAll(videoItems);
                            itemAdapter.notifyDataSetChanged();
                            recyclerView.setRefreshing(false);
                            // A page shorter than 8 items is taken as the end of the feed. For
                            // example, 5 parsed items turn load-more off, while 8 or more turn it
                            // back on.
                            if (videoItems.size() < 8) {
                                recyclerView.disableLoadmore();
                                itemAdapter.enableLoadMore(false);
                            } else {
                                recyclerView.reenableLoadmmore();
                                itemAdapter.enableLoadMore(true);
                            }
                        } catch (Exception e) {
                            AppUtils.logException("NewReleaseFragment", e);
                            recyclerView.setRefreshing(false);
                            networkErrorView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // A failure message is handled the same way as an error: refreshing stops,
                        // the error view is shown, and the back-to-top button is hidden.
                        onError();
                    }

                    @Override
                    public void onError() {
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.setRefreshing(false);
                                networkErrorView.setVisibility(View.VISIBLE);
                                scrollTopButton.setVisibility(View.GONE);
                            }
                        });
                    }
                });
    }

    private NetworkConnectionErrorView networkErrorView;
    private UltimateRecyclerView recyclerView;
    private ImageView scrollTopButton;
    /**
     * Shared with itemAdapter. It is built in createAdapters and changed by the load callbacks,
     * the refresh and retry paths, and setPinnedItem.
     */
    private List<VideoInfo2> items;
    private VideoListAdapter itemAdapter;
    /**
     * Set from the "w0001" argument or by setPinnedItem. When it is not null, it is put at index 0
     * whenever a page starts an empty list.
     */
    private VideoInfo2 pinnedVideoItem;
    private AppComponent categoryConfig;
    private CategoryTypeDialog categoryDialog;
    /**
     * Set from the "w0002" argument. It chooses whether setupViews starts with loadAllItems or
     * with loadNextPage.
     */
    private boolean isCategoryFront = false;

}
