/*
 * Shows the top-video ranking as a carousel of pager pages plus five tappable entries, each with
 * an overlay view and a thumbnail. setupViews fills the pager with five empty placeholder pages
 * and starts loadTopVideos. Its result replaces the placeholders by index, loads up to five
 * thumbnails and sets the pager's adapter again. Selecting a page, by swiping or by tapping an
 * entry, shows that index's overlay, sets the rank label and loads the large cover image. The
 * fragment serves as page-change listener, page transformer and click listener, and transformPage
 * scales, fades and lifts pages by their distance from the centre.
 */
package app.jalmeno.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.core2.LayoutRes;
import app.core2.ResourceIds;
import app.core2.SettingsStorage;
import app.feed2.BannerPagerAdapter;
import util.AppUtils;

import com.valletro.aatv.VideoPlayerActivity;
import com.valletro.aatv.view.InfiniteViewPager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import transform.CornerTransform;
import app.model.AppComponent;
import app.model.VideoInfo2;
import api.ApiCallbacks;
import api.PlaylistApi;
import api.PlaylistParser;

/**
 * Fragment for displaying hot top videos
 */
public class HotTopFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener, ViewPager.PageTransformer, View.OnClickListener {

    private AppComponent categories;
    private List<VideoInfo2> videoList;
    private BannerPagerAdapter pagerAdapter;
    /**
     * The three view lists are filled in the same order in createContentView, so index i in each
     * refers to the same entry, and onClick and onPageSelected use that index as a pager page and
     * a videoList position.
     */
    private List<RelativeLayout> layouts = new ArrayList<>();
    private List<View> overlays = new ArrayList<>();
    private List<ImageView> thumbnails = new ArrayList<>();

    // Views
    private InfiniteViewPager pager;
    private ImageView topImage;
    private TextView rankText;

    /**
     * Create a new instance of HotTopFragment
     */
    public static HotTopFragment newInstance() {
        // Empty arguments: onCreateView then uses its defaults, with a null content id and title.
        Bundle args = new Bundle();
        HotTopFragment fragment = new HotTopFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Create a new instance of HotTopFragment with parameters
     */
    public static HotTopFragment newInstanceWithParams(
            String id, String title, int style, int theme, int list, boolean track) {
        Bundle args = new Bundle();
        HotTopFragment fragment = new HotTopFragment();
        args.putInt("w10000", style);
        args.putInt("w10001", theme);
        args.putInt("w10002", list);
        args.putBoolean("w10003", track);
        args.putString("w10004", id);
        args.putString("w10005", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Required by the listener interface; scroll-state changes need no action.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float offset, int positionOffsetPixels) {
        // No implementation needed
    }

    @Override
    public void transformPage(View page, float offset) {
        float MIN_ALPHA = 0.8f;

        int pagerWidth = pager.getMeasuredWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
        int pagerHeight = pager.getHeight();
        int paddingLeft = pager.getPaddingLeft();
        float pageWidth = pagerWidth;

        // Page offset in page widths from the pager's left content edge: 0 for the page in place,
        // -1 and 1 for its neighbours.
        float transformPos = (float) (page.getLeft() - (pager.getScrollX() + paddingLeft)) / pageWidth;

        // Goes from 1 at the centre to 0 one page away. The centred page gets scaleY 1.05 and
        // alpha 1.8, a page half a width off gets 1.025 and 1.3, and a neighbour at offset 1 gets
        // 1 and 0.8.
        float scaleFactor = Math.abs(Math.abs(transformPos) - 1);

        page.setScaleY(1f + ((scaleFactor / 20f)));
        page.setAlpha(MIN_ALPHA + (scaleFactor));

        // Pages near the centre are lifted by up to a twentieth of the pager height
        int maxShift = -pagerHeight / 20;

        // With a 400 px tall pager, maxShift is -20, so offset 0 moves the page up 20 px and
        // offset 0.5 up 10 px. Anything beyond one page width is not shifted.
        if (transformPos < -1) {
            page.setTranslationY(0);
        } else if (transformPos <= 1) {
            page.setTranslationY(maxShift * (1 - Math.abs(transformPos)));
        } else {
            page.setTranslationY(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackPage("aatvmenu_topvideonews");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.hotTopFragment, container, false);
        pager = view.findViewById(ResourceIds.viewPager);
        topImage = view.findViewById(ResourceIds.coverImage);
        rankText = view.findViewById(ResourceIds.rankText);

        // Initialize layouts
        int[] layoutIds = {
                ResourceIds.topItem1,
                ResourceIds.topItem2,
                ResourceIds.topItem3,
                ResourceIds.topItem4,
                ResourceIds.topItem5
        };

        // Views are stored in resource order 1 to 5; the casts here and for the thumbnails require
        // those ids to be a RelativeLayout and an ImageView.
        for (int layoutId : layoutIds) {
            layouts.add((RelativeLayout) view.findViewById(layoutId));
        }

        // Initialize overlay views
        int[] thumbnailIds = {
                ResourceIds.topIndicator1,
                ResourceIds.topIndicator2,
                ResourceIds.topIndicator3,
                ResourceIds.topIndicator4,
                ResourceIds.topIndicator5
        };

        for (int thumbId : thumbnailIds) {
            overlays.add(view.findViewById(thumbId));
        }

        // Initialize thumbnail image views
        int[] imageIds = {
                ResourceIds.topThumbnail1,
                ResourceIds.topThumbnail2,
                ResourceIds.topThumbnail3,
                ResourceIds.topThumbnail4,
                ResourceIds.topThumbnail5
        };

        for (int imageId : imageIds) {
            thumbnails.add((ImageView) view.findViewById(imageId));
        }

        return view;
    }

    @Override
    protected void createAdapters(View view) {
        // Load categories
        categories = SettingsStorage.loadSettings(getContext());

        // Initialize video list
        videoList = new ArrayList<>();

        // Create pager adapter
        pagerAdapter = new BannerPagerAdapter(getContext(), categories.categories, themeType,
                new BannerPagerAdapter.OnBannerClickListener() {
                    @Override
                    public void onBannerClick(int position) {
                        // Opens the player with the video at the clicked position and this
                        // fragment's display settings.
                        VideoPlayerActivity.startWithVideoOnly(getContext(), contentId, contentTitle,
                                videoList.get(position), displayStyle, themeType, listType, trackFlag);
                    }
                });
    }

    @Override
    protected void setupViews(View view) {
        // Set title text
        titleBar.setTitleView(2);

        // Set up click listeners for the top items
        for (RelativeLayout layout : layouts) {
            layout.setOnClickListener(this);
        }

        // Add placeholder pages
        for (int i = 0; i < 5; i++) {
            // Five null placeholders give the pager pages to show before loadTopVideos returns;
            // setVideo later fills them at the same indices.
            pagerAdapter.addVideo(null);
        }

        // Set up pager adapter
        pager.setAdapter(pagerAdapter);

        // Set up page change listener
        pager.addOnPageChangeListener(this);

        // Set up page margin
        pager.setPageMargin((int) AppUtils.dpToPx(30, getActivity()));

        // Apply the page transformer
        pager.setPageTransformer(true, this);
        // Keeps three pages on each side attached, so the neighbours exist for transformPage to
        // scale and lift.
        pager.setOffscreenPageLimit(3);

        // Load top videos
        loadTopVideos();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.topItem1 ||
                id == ResourceIds.topItem2 ||
                id == ResourceIds.topItem3 ||
                id == ResourceIds.topItem4 ||
                id == ResourceIds.topItem5) {

            // Update overlay visibility
            for (int i = 0; i < layouts.size(); i++) {
                // Shows only the overlay of the tapped entry and smooth-scrolls the pager to the
                // same index; onPageSelected then repeats the overlay update and loads that
                // video's cover.
                if (v.getId() == layouts.get(i).getId()) {
                    overlays.get(i).setVisibility(View.VISIBLE);
                    pager.setCurrentItem(i, true);
                } else {
                    overlays.get(i).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Ignored until the top list has been parsed, and for pages that have no parsed video.
        if (pagerAdapter.getRealPosition(position) < videoList.size()) {
            // getRealPosition maps the pager position to an index into videoList. That value is
            // also the overlay index and the rank, so index 2 shows the third overlay and "TOP 3".
            VideoInfo2 item = videoList.get(pagerAdapter.getRealPosition(position));

            // Update overlay visibility
            for (int i = 0; i < overlays.size(); i++) {
                overlays.get(i).setVisibility(i == pagerAdapter.getRealPosition(position) ?
                        View.VISIBLE : View.GONE);
            }

            // Update rank text
            rankText.setText("TOP " + (pagerAdapter.getRealPosition(position) + 1));

            // Load image
            if (!TextUtils.isEmpty(item.thumbnailUrl)) {
                // The cover is replaced only when the video has a thumbnail URL; otherwise the
                // previous cover stays.
                Picasso.get().load(item.thumbnailUrl).fit().centerCrop().noFade().into(topImage);
            }

            // Track page view
            trackPage("topvideonews_select");
        }
    }

    /**
     * Load top videos from API
     */
    public void loadTopVideos() {
        // Clearing first makes onPageSelected ignore every page until the new list is parsed.
        videoList.clear();

        PlaylistApi.fetchTopList(contentId, contentTitle, displayStyle, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(String url, Object response) {
                try {
                    // Parsing writes straight into videoList before the UI-thread update below
                    // runs.
                    PlaylistParser.parseVideos((String) response, videoList);

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // At most five videos reach the pages and thumbnails: the loop stops
                            // after index 4, matching the five placeholder pages and thumbnail
                            // views.
                            for (int i = 0; i < videoList.size(); i++) {
                                pagerAdapter.setVideo(i, videoList.get(i));

                                Picasso.get().load(videoList.get(i).thumbnailUrl)
                                        .fit()
                                        .centerCrop()
                                        .transform(new CornerTransform(2, 2))
                                        .noFade()
                                        .into(thumbnails.get(i));
                                if (i == 4) break;
                            }
                        }
                    });

                    // Setting the adapter again makes the pager rebuild its pages with the
                    // filled-in videos; this call sits outside the runOnUiThread block above.
                    pager.setAdapter(pagerAdapter);
                } catch (Exception e) {
                    AppUtils.logException("HotTopFragment", e);
                }
            }

            // Failures and errors leave the placeholders and thumbnails unchanged, and no error
            // view is shown.
            @Override
            public void onFailure(String error) {
                // Do nothing
            }

            @Override
            public void onError() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }
        });
    }
}
