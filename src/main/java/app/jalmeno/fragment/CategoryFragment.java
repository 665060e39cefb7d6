/*
 * Shows a paged, refreshable list of videos for one category chosen from the category list that
 * SettingsStorage provides. createAdapters loads the categories and builds the adapter over the
 * items list. setupViews wires the title bar, back-to-top button, retry view and recycler view,
 * then picks the initial category and starts the first load. Every load goes through
 * loadVideoList, whose request carries the first and last ids currently in items and whose success
 * appends to items. Refresh, retry and category changes clear items first, while load-more keeps
 * them; selectedIndex ties the title bar, the dialog and all reloads together.
 */
package app.jalmeno.fragment;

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
import app.model.Author;
import app.model.AppComponent;
import event.MessageEvent;
import app.model.VideoInfo2;
import api.ApiCallbacks;
import api.PlaylistApi;
import api.PlaylistParser;

/**
 * Fragment for displaying videos by category
 */
public class CategoryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Category settings loaded in createAdapters; every reload reads categories.categories at
     * selectedIndex.
     */
    private AppComponent categories;
    /**
     * Handed to the adapter's constructor and afterwards only cleared or appended to in place,
     * followed by notifyDataSetChanged.
     */
    private List<VideoInfo2> items;
    private VideoListAdapter adapter;
    private CategoryTypeDialog categoryDialog;
    /**
     * Holds the "www1" argument until a category is picked in the dialog; it selects the initial
     * category and is sent with the category-change event.
     */
    private String selectedCategoryId;
    /**
     * Index into categories.categories of the current category; an int field, so it is 0 until
     * selectCategory runs.
     */
    private int selectedIndex;

    // Views
    private UltimateRecyclerView recyclerView;
    private ImageView topButton;
    private NetworkConnectionErrorView errorView;

    /**
     * Stores the display settings under the keys that BaseFragment.onCreateView reads, and the
     * initial category id under "www1", which createAdapters reads.
     */
    public static CategoryFragment newInstance(
            String id, String title, String source,
            int style, int theme, int list, boolean track) {
        Bundle args = new Bundle();
        CategoryFragment fragment = new CategoryFragment();
        args.putInt("w10000", style);
        args.putInt("w10001", theme);
        args.putInt("w10002", list);
        args.putBoolean("w10003", track);
        args.putString("www1", source);
        args.putString("w10004", id);
        args.putString("w10005", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the category id is set; onCreateView then falls back to style 2, theme 0, list type 0,
     * no tracking, and a null id and title.
     */
    public static CategoryFragment newInstanceWithSource(String source) {
        Bundle args = new Bundle();
        CategoryFragment fragment = new CategoryFragment();
        args.putString("www1", source);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Select category
     */
    public void selectCategory(int position) {
        // Updates only the index and the title-bar label; callers that want new content also clear
        // items and call loadVideoList.
        selectedIndex = position;
        titleBar.setCategoryTypeText(categories.categories.get(position).name);
    }

    /**
     * Show category dialog
     */
    public void showCategoryDialog() {
        // The dialog instance is reused across openings; its listener and category list are set
        // again each time so they reflect the current selectedIndex.
        if (categoryDialog == null) {
            categoryDialog = new CategoryTypeDialog();
        }
        categoryDialog.setOnSelectListener(new CategoryTypeDialog.OnCategorySelectListener() {
            @Override
            public void onCategorySelected(int position) {
                // A category whose id is "0" loads nothing here; it only posts event code 1001 and
                // leaves the selection and items untouched.
                if (categories.categories.get(position).id.equalsIgnoreCase("0")) {
                    EventBus.getDefault().post(new MessageEvent(1001));
                } else {
                    // Clearing first makes loadVideoList send null first and last ids, so the new
                    // category is fetched from its start instead of being appended after the old
                    // one.
                    items.clear();
                    selectCategory(position);
                    selectedCategoryId = categories.categories.get(selectedIndex).id;
                    EventBus.getDefault().post(new MessageEvent(3).put("www1", selectedCategoryId));
                    recyclerView.scrollVerticallyToPosition(0);
                    loadVideoList(categories.categories.get(selectedIndex).id);
                }
            }
        });
        categoryDialog.setCategories(categories.categories, selectedIndex);
        categoryDialog.show(getChildFragmentManager(), "CategoryTypeDialog");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the category dialog when the fragment pauses, after the base class has closed the
        // title bar popup.
        if (categoryDialog != null) categoryDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported on every resume, so returning to this fragment counts as a new page view.
        trackPage("aatvmenu_programme");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views here; listeners and data are attached in setupViews, after the base
        // class has read the arguments.
        View view = inflater.inflate(LayoutRes.categoryFragment, container, false);
        errorView = view.findViewById(ResourceIds.networkErrorView);
        recyclerView = view.findViewById(ResourceIds.recyclerView);
        topButton = view.findViewById(ResourceIds.topButton);
        return view;
    }

    @Override
    protected void createAdapters(View view) {
        // Load categories
        categories = SettingsStorage.loadSettings(getContext());

        // Get selected category
        selectedCategoryId = getArguments().getString("www1");

        // Initialize video list
        items = new ArrayList<>();

        // Create adapter
        adapter = new VideoListAdapter(getContext(), items, categories.categories,
                3,
                new VideoListAdapter.OnVideoClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Live items are handed off through event code 1006, with their id, title,
                        // redirect, image, URL and live flag as string values. Other items open
                        // the player directly with this fragment's display settings.
                        if (items.get(position).live) {
                            EventBus.getDefault().post(new MessageEvent(1006)
                                    .put("live_id", items.get(position).id)
                                    .put("title", items.get(position).title)
                                    .put("redir", items.get(position).redirect)
                                    .put("video_img", items.get(position).thumbnailUrl)
                                    .put("video_url", items.get(position).videoUrl)
                                    .put("is_live_video", Boolean.toString(items.get(position).live)));
                        } else {
                            VideoPlayerActivity.startWithVideoOnly(getContext(), contentId, contentTitle, items.get(position),
                                    displayStyle, themeType, listType, trackFlag);
                        }

                    }
                });
    }

    @Override
    protected void setupViews(View view) {
        // Set title text
        titleBar.setTitleView(1);
        // The category label, the top button and the retry button all share this fragment as
        // listener, and onClick tells them apart by view id.
        titleBar.getCategoryTypeContainer().setOnClickListener(this);

        // Set up top button
        topButton.setOnClickListener(this);

        // Set up error view
        errorView.setTryAgainButtonOnClickListener(this);

        // Set up top button image based on theme
        switch (themeType) {
            // Picks the back-to-top icon for theme values 0 to 3; any other theme keeps the
            // drawable set by the layout.
            case 1:
                topButton.setImageDrawable(getResources().getDrawable(DrawableRes.topButtonTheme1));
                break;
            case 2:
                topButton.setImageDrawable(getResources().getDrawable(DrawableRes.topButtonTheme2));
                break;
            case 3:
                topButton.setImageDrawable(getResources().getDrawable(DrawableRes.topButtonTheme3));
                break;
            case 0:
                topButton.setImageDrawable(getResources().getDrawable(DrawableRes.topButtonTheme0));
                break;
        }

        // Set up RecyclerView
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Set up empty view
        recyclerView.setEmptyView(LayoutRes.emptyView, UltimateRecyclerView.EMPTY_CLEAR_ALL);

        // Set up load more view
        recyclerView.setLoadMoreView(LayoutRes.loadMoreView);

        // Set up refresh listener
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts the current category from the beginning by emptying
                // items before the request.
                items.clear();
                loadVideoList(categories.categories.get(selectedIndex).id);
            }
        });

        // Set up load more listener
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // Load-more waits 1.5 seconds, then fetches with items kept, so the request
                // carries the last loaded id and the results are appended. The category is read
                // when the delay ends, not when loading was triggered.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadVideoList(categories.categories.get(selectedIndex).id);
                    }
                }, 1500);
            }
        });

        // Set up scroll listener to show/hide top button
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The top button shows while scrolling down (dy above 0) and hides on any upward
                // or zero scroll; a successful load also shows it.
                if (dy > 0) {
                    topButton.setVisibility(View.VISIBLE);
                } else {
                    topButton.setVisibility(View.GONE);
                }
            }
        });

        // Set adapter
        recyclerView.setAdapter(adapter);

        // Select category and load videos
        if (selectedCategoryId != null) {
            // The first choice is the category whose id matches the "www1" argument, ignoring
            // case. For example, an argument "ab" selects a category with id "AB", and the load is
            // requested with the argument's own spelling.
            for (int i = 0; i < categories.categories.size(); i++) {
                Author author = categories.categories.get(i);
                if (selectedCategoryId.equalsIgnoreCase(author.id)) {
                    selectCategory(i);
                    loadVideoList(selectedCategoryId);
                    return;
                }
            }
        }

        // Fallback when the argument is null or matches nothing: the first category whose id is
        // not exactly "0". If every id is "0", nothing is selected or loaded and selectedIndex
        // stays 0.
        for (int i = 0; i < categories.categories.size(); i++) {
            if (!categories.categories.get(i).id.equals("0")) {
                selectCategory(i);
                loadVideoList(categories.categories.get(i).id);
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.topButton) {
            recyclerView.scrollVerticallyToPosition(0);
        } else if (id == ResourceIds.categoryTypeContainer) {
            showCategoryDialog();
            trackPage("progamme_select");
        } else if (id == ResourceIds.tryAgainButton) {
            // Retry behaves like a refresh: the current category is reloaded from its start.
            items.clear();
            loadVideoList(categories.categories.get(selectedIndex).id);
        }
    }

    /**
     * Load video list from API
     */
    public void loadVideoList(String category) {
        // The fifth and sixth arguments are the ids of the first and last items already shown, or
        // null for both when items is empty. With items holding ids a, b and c, a load-more
        // request carries a and c.
        PlaylistApi.fetchPlaylist(contentId, contentTitle, displayStyle, category,
                items.isEmpty() ? null : items.get(0).id,
                items.isEmpty() ? null : items.get(items.size() - 1).id,
                new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(String url, Object response) {
                        // A success hides the error view and shows the top button before parsing,
                        // even if parsing then fails.
                        errorView.setVisibility(View.GONE);
                        topButton.setVisibility(View.VISIBLE);

                        try {
                            List<VideoInfo2> videos = new ArrayList<>();
                            // Parsed into a fresh list first, so its size measures this page alone
                            // before items grows by it.
                            PlaylistParser.parseVideos((String) response, videos);

                            items.addAll(videos);
                            adapter.notifyDataSetChanged();

                            recyclerView.setRefreshing(false);

                            // Fewer than a full page means there is nothing more to load
                            if (videos.size() < 8) {
                                // For example, 5 parsed videos turn load-more off, while 8 or more
                                // turn it back on for the next page.
                                recyclerView.disableLoadmore();
                            } else {
                                recyclerView.reenableLoadmmore();
                            }
                        } catch (Exception e) {
                            // A parse failure is only logged: items is not appended to, and the
                            // refresh indicator is left as it was.
                            AppUtils.logException("CategoryFragment", e);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        // Failures that carry a message are handled exactly like errors; the
                        // message itself is not used.
                        onError();
                    }

                    @Override
                    public void onError() {
                        // The refresh indicator is stopped here and again on the UI thread, where
                        // the error view with its retry button is shown and the top button hidden.
                        recyclerView.setRefreshing(false);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.setRefreshing(false);
                                errorView.setVisibility(View.VISIBLE);
                                topButton.setVisibility(View.GONE);
                            }
                        });
                    }
                });
    }
}
