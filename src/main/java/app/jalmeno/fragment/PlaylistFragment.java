/*
 * Shows two switchable panes. One holds three locally stored watch-later lists. The other is a
 * bookmark feed drawn from subscribed entries, which are picked from a horizontal strip with an
 * "all" header. Both panes read and write one AppComponent loaded through SettingsStorage.
 * Watch-later lists are sent to PlaylistApi.fetchVideoStates to refresh each video, then saved
 * back. The bookmark pane either fetches the latest items filtered by subscribed codes or pages
 * through one selected entry. The fields selectedDate, selectedDateIndex, selectedWatchLaterTab
 * and currentSourceType decide which load runs on refresh, retry, resume and tab clicks.
 * setupViews relies on the views cached by createContentView and the adapters built by
 * createAdapters.
 */
package app.jalmeno.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valletro.aatv.VideoPlayerActivity;
import com.valletro.aatv.view.AddWatchLaterListView;
import com.valletro.aatv.view.NetworkConnectionErrorView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import api.ApiCallbacks;
import api.PlaylistApi;
import api.PlaylistParser;
import app.core2.LayoutRes;
import app.core2.ResourceIds;
import app.core2.SettingsStorage;
import app.core2.StringRes;
import app.feed2.HeaderListAdapter;
import app.feed2.SwipeListAdapter;
import app.model.AppComponent;
import app.model.Author;
import app.model.VideoInfo2;
import util.AppUtils;
import app.widget.SpacingItemDecoration;

/**
 * One onClick handles the two source tabs, the three watch-later tabs and both try-again buttons,
 * telling them apart by view id.
 */
public class PlaylistFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Selects the visible pane: WATCH_LATER shows watchLaterContainer and BOOKMARK shows
     * bookmarkContainer.
     */
    public enum SourceType {
        WATCH_LATER,
        BOOKMARK;
    }

    /**
     * Only ADD is ever assigned here, and the add-list selection callback acts only on ADD.
     */
    public enum EditAction {
        ADD,
        MOVE,
        DELETE
    }

    private RelativeLayout watchLaterTab, bookmarkTab;
    private RelativeLayout playlistContentLayout;
    private LinearLayout watchLaterContainer, bookmarkContainer;
    private NetworkConnectionErrorView watchLaterErrorView, bookmarkErrorView;
    private AddWatchLaterListView addWatchLaterListView;
    private TextView watchLaterCountText, todayLabel;
    private UltimateRecyclerView watchLaterList, playlistList;
    private LinearLayout emptyWatchLaterView, emptyPlaylistView;
    private RecyclerView dateRecyclerView;

    private SwipeListAdapter watchLaterAdapter, playlistAdapter;
    private HeaderListAdapter dateAdapter;
    /**
     * The adapters were built over these exact list objects, so the code changes them in place
     * with clear/add/addAll and then notifies; reassigning them would detach the adapters.
     */
    private List<VideoInfo2> watchLaterItems, playlistItems;
    /**
     * Filled from playlistStore.favorites by refreshDates; the header adapter shows position 0 as
     * the header, so list position n maps to favorites index n - 1.
     */
    private List<Author> playlistDates;
    /**
     * tabLayouts, tabIcons and tabTexts are filled in the same order, so index i in each belongs
     * to watch-later tab i.
     */
    private List<RelativeLayout> tabLayouts = new ArrayList<>();
    private List<ImageView> tabIcons = new ArrayList<>();
    private List<TextView> tabTexts = new ArrayList<>();

    /**
     * Set before the add-list view is shown, so the selection callback knows which edit it is
     * completing.
     */
    private EditAction pendingAction;

    /**
     * Loaded in createAdapters and loaded again in every onResume, so it reflects what storage
     * holds at that point.
     */
    public AppComponent playlistStore;
    /**
     * The video waiting for the user to pick which watch-later lists it goes into.
     */
    private VideoInfo2 pendingItem;
    private SourceType currentSourceType;
    /**
     * selectedWatchLaterTab ranges over 0..2; selectedDateIndex 0 means the "all" header and
     * higher values are strip positions.
     */
    private int selectedWatchLaterTab = 0, selectedDateIndex;
    /**
     * null means the "all latest" view and non-null is the code of one subscribed entry; refresh,
     * retry and refreshDates use it to choose between loadAllPlaylist and loadDate.
     */
    private String selectedDate = null;

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static PlaylistFragment newInstance() {
        Bundle args = new Bundle();
        PlaylistFragment fragment = new PlaylistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the six values under fixed keys in the argument bundle; this class never reads those
     * keys itself and uses the inherited contentId, contentTitle and similar fields instead.
     */
    public static PlaylistFragment newInstance(String contentId, String contentTitle,
        int displayStyle, int themeType, int listType, boolean isMarket) {
        Bundle args = new Bundle();
        PlaylistFragment fragment = new PlaylistFragment();
        args.putInt("w10000", displayStyle);
        args.putInt("w10001", themeType);
        args.putInt("w10002", listType);
        args.putBoolean("w10003", isMarket);
        args.putString("w10004", contentId);
        args.putString("w10005", contentTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the returned view is attached by the fragment
        // machinery, not here.
        View view = inflater.inflate(LayoutRes.fragmentPlaylist, container, false);

        // Cache the tabs
        watchLaterTab = view.findViewById(ResourceIds.watchLaterTab);
        bookmarkTab = view.findViewById(ResourceIds.bookmarkTab);
        todayLabel = view.findViewById(ResourceIds.todayLabel);

        // Cache watch later layout
        watchLaterErrorView = view.findViewById(ResourceIds.watchLaterErrorView);
        watchLaterContainer = view.findViewById(ResourceIds.watchLaterContainer);
        emptyWatchLaterView = view.findViewById(ResourceIds.emptyWatchLaterView);
        watchLaterList = view.findViewById(ResourceIds.watchLaterList);
        watchLaterCountText = view.findViewById(ResourceIds.watchLaterCountText);

        // The order of each id array sets the tab index, so the three arrays must list tab 1, 2, 3
        // in the same order.
        int [] tabs = { ResourceIds.watchLaterTab1, ResourceIds.watchLaterTab2, ResourceIds.watchLaterTab3 };
        for (int i = 0; i < tabs.length; i++)
            tabLayouts.add(view.findViewById(tabs[i]));

        int [] icons = { ResourceIds.watchLaterTabIcon1, ResourceIds.watchLaterTabIcon2, ResourceIds.watchLaterTabIcon3 };
        for (int i = 0; i < icons.length; i++)
            tabIcons.add(view.findViewById(icons[i]));

        int [] texts = { ResourceIds.watchLaterTabText1, ResourceIds.watchLaterTabText2, ResourceIds.watchLaterTabText3 };
        for (int i = 0; i < texts.length; i++)
            tabTexts.add(view.findViewById(texts[i]));

        // Cache playlist layout
        bookmarkErrorView = view.findViewById(ResourceIds.bookmarkErrorView);
        bookmarkContainer = view.findViewById(ResourceIds.bookmarkContainer);
        emptyPlaylistView = view.findViewById(ResourceIds.emptyPlaylistView);
        playlistContentLayout = view.findViewById(ResourceIds.playlistContentLayout);
        playlistList = view.findViewById(ResourceIds.playlistList);
        dateRecyclerView = view.findViewById(ResourceIds.dateRecyclerView);
        addWatchLaterListView = view.findViewById(ResourceIds.addWatchLaterListView);

        return view;
    }

    @Override
    protected void createAdapters(View view) {
        // Create the list adapters
        playlistStore= SettingsStorage.loadSettings(getContext());
        watchLaterItems = new ArrayList<>();
        playlistItems = new ArrayList<>();
        playlistDates = new ArrayList<>();
        watchLaterAdapter = new SwipeListAdapter(getContext(), watchLaterItems, playlistStore.categories,
                2, new SwipeListAdapter.OnSwipeActionListener() {
            @Override
            public void onItemClick(int position) {
                // Passes the whole watch-later tab index plus the tapped position, so the player
                // opens inside that list.
                VideoPlayerActivity.startWithFeed(getContext(), contentId, contentTitle, selectedWatchLaterTab,
                        position, displayStyle, themeType, listType, trackFlag);
            }

            @Override
            public void onItemDelete(int position) {
                // Removes the video from the store and saves it before touching the adapter.
                // updateWatchLaterList then reloads watchLaterItems from the store, so the screen
                // ends up matching what was saved.
                playlistStore.removeFromWatchLater(selectedWatchLaterTab, watchLaterItems.get(position));
                SettingsStorage.saveLists(getContext(), playlistStore);
                watchLaterAdapter.removeItem(position);
                watchLaterCountText.setText(String.format(getString(StringRes.watchLaterCount),
                        watchLaterItems.size()));
                // The toast uses a 1-based list number: tab index 0 shows "1".
                String message = String.format(getString(StringRes.removedFromWatchLater),
                        "" + (selectedWatchLaterTab + 1));
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                updateWatchLaterList(selectedWatchLaterTab);
                trackPage("addwatchlater_delete");
            }

            @Override
            public void onItemWatchLater(int position) {}
        });
        playlistAdapter = new SwipeListAdapter(getContext(), playlistItems, playlistStore.categories,
                3, new SwipeListAdapter.OnSwipeActionListener() {
            @Override
            public void onItemClick(int position) {
                // Index 0 is the "all" header, so the player opens on the latest-14-days category;
                // any entry position opens just the tapped video.
                if (selectedDateIndex == 0) {
                    VideoPlayerActivity.startWithCategory(getContext(), contentId, contentTitle, playlistItems.get(position),
                            VideoPlayerActivity.ClientFactory.LATEST_14DAYS,
                            displayStyle, themeType, listType, trackFlag);
                } else {
                    VideoPlayerActivity.startWithVideoOnly(getContext(), contentId, contentTitle,
                            playlistItems.get(position), displayStyle, themeType, listType, trackFlag);
                }
            }

            @Override
            public void onItemDelete(int position) {
            }

            @Override
            public void onItemWatchLater(int position) {
                // There are three outcomes. If every list is full, a toast is shown. If the add
                // view is hidden, the video is either rejected as already present in some list or
                // stored as pendingItem with the view shown. If the view is already visible, a
                // second tap hides it.
                pendingAction = EditAction.ADD;
                if (playlistStore.isWatchLaterFull()) {
                    Toast.makeText(getContext(), getString(StringRes.watchLaterFull), Toast.LENGTH_LONG).show();
                } else if (addWatchLaterListView.getVisibility() == View.GONE) {
                    if (playlistStore.isInAllWatchLater(playlistItems.get(position))) {
                        Toast.makeText(getContext(), getString(StringRes.alreadyInWatchLater), Toast.LENGTH_LONG).show();
                    } else {
                        pendingItem = playlistItems.get(position);
                        addWatchLaterListView.setState(playlistStore, pendingItem, themeType);
                        addWatchLaterListView.updateAndShow();
                    }
                } else {
                    addWatchLaterListView.fadeOut();
                }
            }
        });
        // Item positions are shifted by one against favorites because position 0 is the header;
        // for example, tapping position 2 loads favorites.get(1).
        dateAdapter = new HeaderListAdapter(getContext(), playlistDates,
                new HeaderListAdapter.OnHeaderActionListener() {
                    @Override
                    public void onItemClick(int position) {
                        selectedDateIndex = position;
                        loadDate(playlistStore.favorites.get(position - 1).code, false);
                    }

                    @Override
                    public void onHeaderClick(int position) {
                        // The header resets the pane to the "all latest" view through
                        // loadAllPlaylist, which also zeroes selectedDateIndex.
                        selectedDateIndex = position;
                        loadAllPlaylist(false);
                    }
                });
    }

    @Override
    protected void setupViews(View view) {
        titleBar.setTitleView(3);
        watchLaterTab.setOnClickListener(this);
        bookmarkTab.setOnClickListener(this);
        watchLaterErrorView.setTryAgainButtonOnClickListener(this);
        bookmarkErrorView.setTryAgainButtonOnClickListener(this);

        // Set up the watch later properties
        for (RelativeLayout r : tabLayouts)
            r.setOnClickListener(this);
        watchLaterList.setHasFixedSize(false);
        watchLaterList.setLayoutManager(new LinearLayoutManager(getActivity()));
        watchLaterList.setAdapter(watchLaterAdapter);
        watchLaterList.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the visible rows first, so the list is empty until the fetch for the
                // current tab finishes.
                watchLaterItems.clear();
                loadWatchLater(selectedWatchLaterTab);
            }
        });

        // Set up the playlist properties
        playlistList.setHasFixedSize(false);
        playlistList.setLayoutManager(new LinearLayoutManager(getActivity()));
        playlistList.setEmptyView(LayoutRes.emptyView, UltimateRecyclerView.EMPTY_CLEAR_ALL);
        playlistList.setLoadMoreView(LayoutRes.loadMoreView);
        playlistList.setAdapter(playlistAdapter);
        playlistList.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh repeats whichever bookmark view is active: all latest when no
                // entry is selected, otherwise the selected entry from its first page.
                if (selectedDate == null)
                    loadAllPlaylist(false);
                else
                    loadDate(selectedDate, false);
            }
        });
        playlistList.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemCount, int maxLastVisiblePosition) {
                // A no-argument Handler posts to the current thread's looper. After 1500 ms the
                // next page is appended, because loadDate with true keeps the existing items.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadDate(selectedDate, true);
                    }
                }, 1500);
            }
        });
        dateRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        dateRecyclerView.addItemDecoration(new SpacingItemDecoration(5));
        dateRecyclerView.setAdapter(dateAdapter);
        dateRecyclerView.setHasFixedSize(false);
        addWatchLaterListView.setCallback(new AddWatchLaterListView.OnSelectionListener() {
            @Override
            public void onSelectionChanged(List<View> selectedViews) {
                // Index i in selectedViews stands for watch-later list i. The pending video is
                // added to every selected list that doesn't already hold it. The store is then
                // saved once after the loop.
                switch (pendingAction) {
                    case ADD:
                        for (int i = 0; i < selectedViews.size(); i++)
                            if (selectedViews.get(i).isSelected() && !playlistStore.isInList(i, pendingItem)) {
                                playlistStore.addToWatchLater(i, pendingItem);
                                if (i == 0) trackPage("addwatchlater_add1");
                                if (i == 1) trackPage("addwatchlater_add2");
                                if (i == 2) trackPage("addwatchlater_add3");
                            }
                        SettingsStorage.saveLists(getActivity(), playlistStore);
                        Toast.makeText(getActivity(), getString(StringRes.addedToWatchLater), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });

        // Show the watch later list by default
        selectSourceType(currentSourceType = SourceType.WATCH_LATER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here makes both panes use whatever was saved to storage since the fragment
        // last ran.
        playlistStore = SettingsStorage.loadSettings(getContext());

        // Hidden first; loadLatestPlaylist shows it again only if a subscribed video was published
        // today.
        todayLabel.setVisibility(View.GONE);
        if (currentSourceType == SourceType.WATCH_LATER) {
            selectWatchLaterTab(selectedWatchLaterTab);
            loadWatchLater(selectedWatchLaterTab);
            // With true, and no entry selected, refreshDates ends in loadLatestPlaylist(true).
            // That only updates the today label and leaves playlistItems untouched.
            refreshDates(true);
        } else {
            // Clearing selectedDate makes refreshDates fall through to loadAllPlaylist(false), so
            // the bookmark pane always reopens on the "all" view.
            playlistItems.clear();
            selectedDate = null;
            refreshDates(false);
        }
        trackPage("aatvmenu_watch");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Any open swipe row in the watch-later list is closed before the click changes the list
        // under it.
        watchLaterAdapter.closeSwipedItems(null);
        if (id == ResourceIds.watchLaterTab1) {
            selectWatchLaterTab(0);
            loadWatchLater(0);
        } else if (id == ResourceIds.watchLaterTab2) {
            selectWatchLaterTab(1);
            loadWatchLater(1);
        } else if (id == ResourceIds.watchLaterTab3) {
            selectWatchLaterTab(2);
            loadWatchLater(2);
        } else if (id == ResourceIds.watchLaterTab) {
            selectSourceType(currentSourceType = SourceType.WATCH_LATER);
            watchLaterItems.clear();
            // Reloads the tab that was last selected, not tab 0.
            loadWatchLater(selectedWatchLaterTab);
        } else if (id == ResourceIds.bookmarkTab) {
            currentSourceType = SourceType.BOOKMARK;
            playlistItems.clear();
            selectSourceType(currentSourceType);
            // Reconciles the subscriptions with the full category list before loading. The load is
            // either the selected entry or all latest.
            refreshDates(false);
        // Network error, try again
        } else if (id == ResourceIds.tryAgainButton) {
            // Retry reruns the load for whichever pane is visible, starting from an empty list.
            if (currentSourceType == SourceType.WATCH_LATER) {
                watchLaterItems.clear();
                loadWatchLater(selectedWatchLaterTab);
            } else {
                playlistItems.clear();
                if (selectedDate == null)
                    loadAllPlaylist(false);
                else
                    loadDate(selectedDate, false);
            }
        }
    }

    /**
     * Only changes tab selection, container visibility and tracking; callers must start the
     * matching data load themselves.
     */
    public void selectSourceType(SourceType sourceType) {
        if (sourceType == SourceType.WATCH_LATER) super.trackPage("watch_watchlater");
        if (sourceType == SourceType.BOOKMARK) super.trackPage("watch_subscribe");
        watchLaterAdapter.closeSwipedItems(null);
        playlistAdapter.closeSwipedItems(null);
        watchLaterTab.setSelected(sourceType == SourceType.WATCH_LATER);
        bookmarkTab.setSelected(sourceType == SourceType.BOOKMARK);
        watchLaterContainer.setVisibility(sourceType == SourceType.WATCH_LATER ? View.VISIBLE : View.GONE);
        bookmarkContainer.setVisibility(sourceType == SourceType.BOOKMARK ? View.VISIBLE : View.GONE);
    }

    /**
     * Requests one page of up to 10 videos for one entry. The ids of the first and last items
     * already shown act as the paging cursor, and both are null when the list is empty, which asks
     * for the first page.
     */
    public void loadMorePlaylist(String date) {
        String contentId = super.contentId;
        String contentTitle = super.contentTitle;
        int displayStyle = super.displayStyle;
        String lastUpdate = playlistItems.isEmpty() ? null : playlistItems.get(0).id;
        String vid = playlistItems.isEmpty() ? null : playlistItems.get(playlistItems.size() - 1).id;
        PlaylistApi.fetchPlaylist(contentId, contentTitle, displayStyle, date, lastUpdate, vid, 10, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(String requestKey, Object response) {
                // The error view is hidden as soon as any response arrives, before parsing.
                bookmarkErrorView.setVisibility(View.GONE);
                try {
                    // Parsing into a fresh list means a parse exception is logged and
                    // playlistItems is left unchanged.
                    List<VideoInfo2> items = new ArrayList<>();
                    PlaylistParser.parseVideos((String) response, items);
                    playlistItems.addAll(items);
                    playlistContentLayout.setVisibility(View.VISIBLE);
                    playlistAdapter.notifyDataSetChanged();
                    playlistList.setRefreshing(false);
                    // A short page ends paging: for example, 7 items returned disables load-more,
                    // while a full 10 keeps it enabled for another request.
                    if (items.size() < 10) {
                        playlistList.disableLoadmore();
                        playlistAdapter.enableLoadMore(false);
                    } else {
                        playlistList.reenableLoadmmore();
                        playlistAdapter.enableLoadMore(true);
                    }
                } catch (Exception e) {
                    AppUtils.logException("PlaylistFragment", e);
                }
            }

            @Override
            public void onNetworkError() {
                // Error handling is posted to the UI thread through runOnUiThread; onFailure
                // routes to the same path, so every failure looks like a network error.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playlistList.setRefreshing(false);
                        bookmarkErrorView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                onNetworkError();
            }
        });
    }

    /**
     * Fetches up to 14 latest videos and keeps those whose authorId matches a subscribed code,
     * ignoring case. With loadWatchLaterDate true, nothing is added to the list and only the today
     * label is updated.
     */
    public void loadLatestPlaylist(final boolean loadWatchLaterDate) {
        String contentId = super.contentId;
        String contentTitle = super.contentTitle;
        int displayStyle = super.displayStyle;
        int latestLimit = 14;
        PlaylistApi.fetchLatest(contentId, contentTitle, displayStyle, latestLimit, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(String requestKey, Object response) {
                bookmarkErrorView.setVisibility(View.GONE);
                try {
                    List<VideoInfo2> items = new ArrayList<>();
                    PlaylistParser.parseVideos((String) response, items);
                    for (VideoInfo2 v : items) {
                        for (Author a : playlistDates) {
                            if (a.code.equalsIgnoreCase(v.authorId)) {
                                // DateUtils.isToday compares the millisecond timestamp with the
                                // device's current local day; the label is only ever switched on
                                // here, never off.
                                if (todayLabel.getVisibility() == View.GONE && DateUtils.isToday(v.publishedAt))
                                    todayLabel.setVisibility(View.VISIBLE);
                                if (!loadWatchLaterDate)
                                    playlistItems.add(v);
                            }
                        }
                    }
                    if (!loadWatchLaterDate) {
                        playlistContentLayout.setVisibility(View.VISIBLE);
                        playlistAdapter.notifyDataSetChanged();
                        playlistList.setRefreshing(false);
                        // The latest view is not paged, so load-more is always turned off after it
                        // loads.
                        playlistList.disableLoadmore();
                        playlistAdapter.enableLoadMore(false);
                    }
                } catch (Exception e) {
                    AppUtils.logException("PlaylistFragment", e);
                }
            }

            @Override
            public void onNetworkError() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playlistList.setRefreshing(false);
                        bookmarkErrorView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                onNetworkError();
            }
        });
    }


    /**
     * Works in two passes. The first drops subscriptions whose code no longer appears in
     * categories. The second swaps each remaining one for the matching categories object. For
     * example, favorites [A, B] with categories [a, C] becomes [a], which is then saved and shown
     * before data is loaded.
     */
    public void refreshDates(boolean refreshWatchLaterDate) {
        playlistDates.clear();

        // Remove subscribed entries that are no longer in the full list
        if (!playlistStore.favorites.isEmpty()) {
            // Iterator.remove is used because removing from the list inside a for-each loop would
            // throw ConcurrentModificationException.
            for (Iterator<Author> iterator = playlistStore.favorites.iterator(); iterator.hasNext();) {
                boolean match = false;
                Author stockDate = iterator.next();
                for (Author dateAuthor : playlistStore.categories) {
                    if (dateAuthor.code.equalsIgnoreCase(stockDate.code)) {
                        match = true;
                        break;
                    }
                }
                if (!match) iterator.remove();
            }
        }

        // Replace subscribed entries with the matching entries of the full list
        for (int i = 0; i < playlistStore.favorites.size(); i++)
            for (Author author : playlistStore.categories)
                if (author.code.equalsIgnoreCase(playlistStore.favorites.get(i).code)) {
                    // Matching ignores case, so the stored entry takes on the exact object, and
                    // fields, from categories.
                    playlistStore.favorites.set(i, author);
                    break;
                }
        SettingsStorage.saveFavorites(getContext(), playlistStore);
        playlistDates.addAll(playlistStore.favorites);
        dateAdapter.notifyDataSetChanged();
        // A selected entry is kept across refreshes; otherwise the "all" view is loaded and passed
        // the watch-later flag.
        if (selectedDate != null) {
            loadDate(selectedDate, false);
        } else {
            loadAllPlaylist(refreshWatchLaterDate);
        }
    }

    public void loadWatchLater(int tab) {
        String contentId = super.contentId;
        String contentTitle = super.contentTitle;
        int displayStyle = super.displayStyle;
        // A tab outside 0..2 leaves the list empty, and the request is still sent with no videos.
        final List<VideoInfo2> items = new ArrayList<>();
        switch (tab) {
            case 0:
                items.addAll(playlistStore.primaryVideos);
                break;
            case 1:
                items.addAll(playlistStore.secondaryVideos);
                break;
            case 2:
                items.addAll(playlistStore.tertiaryVideos);
                break;
        }
        // Sends the stored videos to the server and gets back their current versions; the result
        // keeps the stored order and length.
        PlaylistApi.fetchVideoStates(contentId, contentTitle, displayStyle, items, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(String requestKey, Object response) {
                watchLaterErrorView.setVisibility(View.GONE);
                try {
                    List<VideoInfo2> returnedItems = new ArrayList<>();
                    PlaylistParser.parseVideos((String) response, returnedItems);
                    for (int i = 0; i < items.size(); i++) {
                        // items holds the same objects as the stored list, so this flag is also
                        // set on the stored objects. Each one is then replaced if the server
                        // returned a video with the same id, ignoring case. Videos the server did
                        // not return stay in the list marked unavailable.
                        items.get(i).available = false;
                        for (VideoInfo2 v : returnedItems) {
                            if (v.id.equalsIgnoreCase(items.get(i).id)) {
                                items.set(i, v);
                                break;
                            }
                        }
                    }
                    // The refreshed list replaces the stored one for the same tab and is saved
                    // before the screen is rebuilt from the store.
                    switch (tab) {
                        case 0:
                            playlistStore.primaryVideos.clear();
                            playlistStore.primaryVideos.addAll(items);
                            break;
                        case 1:
                            playlistStore.secondaryVideos.clear();
                            playlistStore.secondaryVideos.addAll(items);
                            break;
                        case 2:
                            playlistStore.tertiaryVideos.clear();
                            playlistStore.tertiaryVideos.addAll(items);
                            break;
                    }
                    SettingsStorage.saveLists(getContext(), playlistStore);
                    updateWatchLaterList(tab);
                    watchLaterList.setRefreshing(false);
                } catch (Exception e) {
                    AppUtils.logException("PlaylistFragment", e);
                }
            }

            @Override
            public void onNetworkError() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        watchLaterList.setRefreshing(false);
                        watchLaterErrorView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                onNetworkError();
            }
        });
    }

    /**
     * With isLoadingMore false the list is cleared for a fresh first page; with true, new items
     * are appended. The content layout stays hidden until a successful fetch shows it again.
     */
    public void loadDate(String date, boolean isLoadingMore) {
        if (!isLoadingMore)
            playlistItems.clear();
        selectedDate = date;
        dateAdapter.setSelectedPosition(selectedDateIndex);
        playlistContentLayout.setVisibility(View.GONE);
        // With no subscriptions nothing is fetched; the empty view is shown and the adapter is
        // notified so cleared rows disappear.
        if (!playlistDates.isEmpty()) {
            emptyPlaylistView.setVisibility(View.GONE);
            loadMorePlaylist(date);
        } else {
            emptyPlaylistView.setVisibility(View.VISIBLE);
            playlistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Always starts from an empty list with the header selected, so selectedDate and
     * selectedDateIndex both return to their "all" values.
     */
    public void loadAllPlaylist(final boolean loadWatchLaterDate) {
        playlistItems.clear();
        selectedDate = null;
        selectedDateIndex = 0;
        dateAdapter.setSelectedPosition(0);
        if (!playlistDates.isEmpty()) {
            emptyPlaylistView.setVisibility(View.GONE);
            loadLatestPlaylist(loadWatchLaterDate);
        } else {
            emptyPlaylistView.setVisibility(View.VISIBLE);
            playlistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only records the tab and updates its icon and text; the caller starts the load.
     */
    public void selectWatchLaterTab(int tabIndex) {
        selectedWatchLaterTab = tabIndex;
        // The loop bound is tabLayouts.size(), which relies on the icon and text lists being
        // filled to the same length in createContentView.
        for (int i = 0; i < tabLayouts.size(); i++) {
            tabIcons.get(i).setVisibility(i == tabIndex ? View.VISIBLE : View.GONE);
            tabTexts.get(i).setSelected(i == tabIndex);
        }
    }

    /**
     * Rebuilds the adapter's list from the stored list for the tab. The count text and empty view
     * use that list's size, for example 0 videos shows the empty view and a count of 0.
     */
    public void updateWatchLaterList(int tab) {
        watchLaterItems.clear();
        int watchLaterItemsSize = 0;
        switch (tab) {
            case 0:
                watchLaterItemsSize = playlistStore.primaryVideos != null ? playlistStore.primaryVideos.size() : 0;
                watchLaterItems.addAll(playlistStore.primaryVideos);
                trackPage("watch_list1");
                break;
            case 1:
                watchLaterItemsSize = playlistStore.secondaryVideos != null ? playlistStore.secondaryVideos.size() : 0;
                watchLaterItems.addAll(playlistStore.secondaryVideos);
                trackPage("watch_list2");
                break;
            case 2:
                watchLaterItemsSize = playlistStore.tertiaryVideos != null ? playlistStore.tertiaryVideos.size() : 0;
                watchLaterItems.addAll(playlistStore.tertiaryVideos);
                trackPage("watch_list3");
                break;
        }
        emptyWatchLaterView.setVisibility(watchLaterItemsSize == 0 ? View.VISIBLE : View.GONE);
        watchLaterCountText.setText(String.format(getString(StringRes.watchLaterCount), watchLaterItemsSize));
        watchLaterAdapter.notifyDataSetChanged();
    }
}
