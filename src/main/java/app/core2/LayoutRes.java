/*
 * Collects layout resource ids of the video screens under field names, in a holder with no state
 * and a private constructor. Each field mirrors the R.layout value built from the layout file of
 * the matching snake-case name.
 */
package app.core2;

import com.valletro.dzh.R;

/**
 * Layout resource ids of the video screens and lists.
 */
public final class LayoutRes {
    public static final int activitySearch = R.layout.activity_search;
    /**
     * This field keeps the snake-case resource name rather than the camel case of its neighbours,
     * so renaming it means changing each place that reads it.
     */
    public static final int activity_video_player = R.layout.activity_video_player;
    public static final int addWatchLaterList = R.layout.add_watch_later_list;
    public static final int articleItem = R.layout.article_item;
    public static final int audioLanguage = R.layout.audio_language;
    public static final int bannerPage = R.layout.banner_page;
    public static final int categoryFragment = R.layout.category_fragment;
    public static final int categoryPopup = R.layout.category_popup;
    public static final int emptyView = R.layout.empty_view;
    public static final int fragmentNewRelease = R.layout.fragment_new_release;
    public static final int fragmentPlaylist = R.layout.fragment_playlist;
    public static final int gridHeader = R.layout.grid_header;
    public static final int gridItem = R.layout.grid_item;
    public static final int hotTopFragment = R.layout.hot_top_fragment;
    public static final int listHeader = R.layout.list_header;
    public static final int listItem = R.layout.list_item;
    public static final int loadMoreItem = R.layout.load_more_item;
    public static final int loadMoreView = R.layout.load_more_view;
    public static final int mainMenuBar = R.layout.main_menu_bar;
    public static final int networkConnectionError = R.layout.network_connection_error;
    public static final int searchItem = R.layout.search_item;
    public static final int swipeItem = R.layout.swipe_item;
    public static final int thumbnailItem = R.layout.thumbnail_item;
    /**
     * There are two title bar layouts; the second one's name carries an extra suffix, which is
     * used as it stands.
     */
    public static final int titleBar = R.layout.title_bar;
    public static final int titleBarForMw = R.layout.title_bar_for_mw;
    public static final int videoItem = R.layout.video_item;

    private LayoutRes() {
    }
}
