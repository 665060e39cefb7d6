/*
 * Adapts a list of News into a ListView with three row kinds: video pager headers, large top-news
 * cells, and compact headline rows. The large cell also serves as a banner cell. Each of two ad
 * slots (index 0 and 1) owns five views built once in the constructor: a Mobile Ads banner, an HMS
 * banner, a WebView and two inflated native layouts. getView moves these views into whichever
 * banner cell is being shown. showBanner picks one provider per slot from an OpenXSetting, and
 * each failure listener hands over to another provider. The slot-0 cell height follows
 * mAdaptiveBannerHeight, which onGlobalLayout or a fallback updates, and each change calls
 * notifyDataSetChanged. Headline rows take their height from HEADLINE_ITEM_HEIGHT, which only
 * setPortrait assigns.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.valletro.android.dm.model.AppVersion;
import com.valletro.android.dm.model.News;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.model.OpenXSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.NewsViewUtilsKt;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.banner.BannerView;

import app.bubble.NativeAdViewHolder;
import app.bubble.NewsItem;
import app.theme.ThemeResourceSets;
import app.theme.WebViewPool;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements OnGlobalLayoutListener so it can register itself on the slot-0 banner's view tree
 * through addGlobalLayoutListener and resize that banner's cell once the adaptive ad is laid out.
 */
public class TopNewsAdapter extends ArrayAdapter<News> implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Static, so every new adapter overwrites it for all instances. It is screen width times
     * 0.5625 (a 16:9 ratio) plus one divider: a 1080 px wide screen gives 607 px plus the divider.
     */
    private static int NEWS_VIDEO_CELL_HEIGHT;
    /**
     * Fixed height of slot-1 banner cells. It is also the height the slot-0 cell falls back to
     * when that slot shows the web banner.
     */
    private static int NEWS_CELL_BANNER_HEIGHT;
    /**
     * The standard banner dimen scaled by screen width over the standard banner width, in integer
     * math: a 100 px dimen on a 1080 px screen with a 320 px banner width gives 337.
     */
    private static int NEWS_SCALED_BANNER_HEIGHT;
    /**
     * Height of every compact headline row. It stays 0 until setPortrait assigns it from the
     * normal or large dimen.
     */
    private static int HEADLINE_ITEM_HEIGHT;
    /**
     * Added to the adaptive ad's pixel height in onGlobalLayout, so the slot-0 cell leaves room
     * for the divider below the ad.
     */
    private static int DIVIDER_HEIGHT;
    /**
     * Handed to each video header's pager adapter on every bind, so a later setVideoCallback
     * reaches headers the next time they are bound.
     */
    private NewsVideoPagerAdapter.NewsClickListener videoCallback;

    /**
     * One native-ad loader per slot, created lazily in loadAdmobAd and then reused. Only slot 1
     * can get one, because the native path requires index != 0.
     */
    private AdLoader[] nativeAdLoaderS = new AdLoader[2];
    /**
     * One WebView per slot. They are only built when the constructor receives a non-null
     * WebViewClient.
     */
    private WebView[] mViewOpenX = new WebView[2];
    /**
     * Slot 0 is an inline adaptive banner whose size is set on its first load. Slot 1 is a medium
     * rectangle sized in the constructor.
     */
    private AdView[] mViewAdmob = new AdView[2];
    /**
     * Inflated without a parent so getView can add it to any banner container. bindNativeAd
     * populates it through NativeAdViewHolder.
     */
    private View[] mViewNativeAdmobApp = new View[2];
    private View[] mViewNativeAdmobContent = new View[2];
    /**
     * HMS banners at 300x250 for both slots. Their listeners are attached in loadHuaweiBanner.
     */
    private BannerView[] mViewHuaweiAd = new BannerView[2];
    /**
     * Set as soon as an HMS load starts, so a repeated showBanner for that slot skips the HMS
     * branch even if that load failed. reloadBanner clears it.
     */
    private boolean[] isHuaweiLoaded = new boolean[2];
    /**
     * Chooses the large text and layout variants in every bind method. It is set by setPortrait.
     */
    private boolean isPortrait = false;

    /**
     * Limit on the count from getNewsIndex. Plain news at count 1 to 6 render as large cells, and
     * later plain news render as headline rows.
     */
    private int mMaxNewsItem = 6;

    // Hides the photo container unless the thumbnail was loaded
    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener thumbnailLoadingListener = new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
        @Override
        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            ((View) view.getParent()).setVisibility(View.GONE);
        }

        // Hidden during loading as well, so a recycled row does not show an empty photo frame
        // until its new image arrives. The listener acts on view.getParent(), so the photo must
        // sit inside a container View.
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            ((View) view.getParent()).setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            ((View) view.getParent()).setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            ((View) view.getParent()).setVisibility(View.GONE);
        }
    };
    /**
     * Supplies the "language" index used to pick ad unit ids and source names, and the "read_news"
     * list used for read markers.
     */
    private Setting mSetting;
    /**
     * May be null. When it is set with "location_check" true, its "location" extra can remap the
     * ad unit index.
     */
    private AppVersion mAppVersion;

    private Context context;
    /**
     * Built once in the constructor. It caches on disk and in memory, shows the theme palette
     * colour while loading or for an empty URI, and shows the default news image on failure.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    /**
     * Receives impression and click tracking URLs from the ad listeners through enqueueUrl.
     */
    private WebViewPool wvPool;
    /**
     * The user's own votes, matched to items by news id ignoring case. The first match decides the
     * selected states and the 0 or 1 added to each displayed count.
     */
    private List<NewsItem> newsList;
    /**
     * Called after every vote tap with the tapped layout. The layout's tag holds the row position.
     */
    private View.OnClickListener onClickListener;
    /**
     * Pixel height of the slot-0 banner cell. It starts from the
     * "top_news_adaptive_banner_max_height" setting, so with the default 0 the cell stays
     * collapsed until onGlobalLayout or a fallback sets it.
     */
    private int mAdaptiveBannerHeight;

    /**
     * Screen width in dp, used as the adaptive banner width: 1080 px at density 2.75 gives 392 dp.
     */
    private int mScreenWidth;

    /**
     * Builds every ad view for both slots up front, so the bind methods only move and show them.
     * openXWebViewClient may be null, in which case no WebViews are created.
     */
    public TopNewsAdapter(Context context, Setting setting, AppVersion appVersion, List<News> objects, List<NewsItem> newsList, View.OnClickListener voteOnClickListener, WebViewClient openXWebViewClient, OpenXSetting openXSetting) {
        // The layout and text view id go to ArrayAdapter, but getView inflates its own layouts for
        // all three row kinds.
        super(context, R.layout.list_item_top_news, R.id.text_view_headline, objects);

        mSetting = setting;
        mAppVersion = appVersion;

        this.context=context;
        // The placeholder colour comes from the theme palette indexed by AppUtils.marketType, so
        // it matches the active market theme.
        ColorDrawable drawable = new ColorDrawable(ThemeResourceSets.newsVideoPaletteColors[AppUtils.marketType]);

        Drawable defaultDrawabe = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.breaking_news_default_image);

        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).showImageOnFail(defaultDrawabe).showImageOnLoading(drawable).showImageForEmptyUri(drawable).build();
        wvPool = WebViewPool.getInstance(context);
        this.newsList=newsList;
        onClickListener = voteOnClickListener;

        NEWS_CELL_BANNER_HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.openx_top_news_cell_banner_height);
        int bannerWidth = context.getResources().getDimensionPixelSize(R.dimen.openx_standard_banner_width);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        // 0.5625 is 9/16, which gives a 16:9 cell plus one divider height.
        NEWS_VIDEO_CELL_HEIGHT = (int) (displayMetrics.widthPixels * 0.5625) + context.getResources().getDimensionPixelSize(R.dimen.top_news_list_item_divider_height);
        NEWS_SCALED_BANNER_HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.openx_news_cell_banner_height);
        // Integer multiply before divide keeps precision: 100 * 1080 / 320 = 337, whereas dividing
        // first would give 3 * 100 = 300.
        NEWS_SCALED_BANNER_HEIGHT = NEWS_SCALED_BANNER_HEIGHT * displayMetrics.widthPixels / bannerWidth;
        DIVIDER_HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.top_news_list_item_divider_height);

        // Initial slot-0 cell height from settings, replaced later by the measured or fallback
        // height.
        mAdaptiveBannerHeight = setting.getIntExtra("top_news_adaptive_banner_max_height", 0);
        // Dividing pixels by density gives dp, which getInlineAdaptiveBannerAdSize expects as its
        // width.
        mScreenWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);

        AppUtils.logMessage("TopNewsAdapter", "mAdaptiveBannerHeight:" + mAdaptiveBannerHeight + " mScreenWidth:" + mScreenWidth + " density:" + displayMetrics.density);

        // The arrays are freshly created in the field initialisers, so each null check in this
        // loop passes. The WebView check additionally requires a non-null client.
        for (int i = 0; i < 2; i++) {
            // The WebView is transparent, runs JavaScript, and has text zoom fixed at 100 so the
            // system font scale does not resize banner content. It stays invisible until
            // showBanner or the fallback selects it.
            if (mViewOpenX[i] == null && openXWebViewClient != null) {
                mViewOpenX[i] = new WebView(context);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                mViewOpenX[i].setLayoutParams(layoutParams);
                mViewOpenX[i].setBackgroundColor(context.getResources().getColor(R.color.transparent));
                mViewOpenX[i].getSettings().setJavaScriptEnabled(true);
                mViewOpenX[i].getSettings().setTextZoom(100);
                mViewOpenX[i].setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                mViewOpenX[i].setHorizontalScrollBarEnabled(false);
                mViewOpenX[i].setVerticalScrollBarEnabled(false);
                mViewOpenX[i].setVisibility(View.INVISIBLE);
                mViewOpenX[i].setWebViewClient(openXWebViewClient);
                mViewOpenX[i].setWebChromeClient(new WebChromeClient());
            }
            if (mViewAdmob[i] == null) {
                // The language index selects the ad unit id. When the location check is on, the
                // location is "HK" and the language is 1, entry 2 is used instead. The same
                // mapping is repeated for the HMS and native ids.
                int mapIndex = mSetting.getIntExtra("language", 0);
                if (appVersion != null && appVersion.getBooleanExtra("location_check", false)) {
                    if ("HK".equals(appVersion.getStringExtra("location")) && mapIndex == 1) {
                        mapIndex = 2;
                    }
                }
                mViewAdmob[i] = new AdView(context);
                // A copy of the loop index, because the listener can only capture an effectively
                // final variable.
                int finalI = i;
                // Only slot 1 gets a size here. Slot 0 receives its adaptive size in loadAdmobAd
                // before its first load.
                if(i==0){
                    mViewAdmob[i].setAdUnitId(AppConstants.TOP_NEWS_BANNER_AD_UNIT_ID[mapIndex]);
                }else{
                    mViewAdmob[i].setAdUnitId(AppConstants.TOP_NEWS_MREC_AD_UNIT_ID[mapIndex]);
                    mViewAdmob[i].setAdSize(AdSize.MEDIUM_RECTANGLE);
                }
                RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lps.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                mViewAdmob[i].setLayoutParams(lps);
                // Falls back to the OpenX web banner when AdMob fails
                mViewAdmob[i].setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        AppUtils.logMessage("TopNewsAdapter", "mViewAdmob onAdFailedToLoad errorCode:" + loadAdError.getCode());
                        mViewAdmob[finalI].setVisibility(View.INVISIBLE);
                        mViewOpenX[finalI].setVisibility(View.VISIBLE);
                        // Attaches the setting under tag_key_banner_target, as showBanner does on
                        // the link path, so the WebView carries the setting that filled it.
                        mViewOpenX[finalI].setTag(R.string.tag_key_banner_target, openXSetting);
                        if (openXSetting.getStringExtra("backup_url") != null && !"".equals(openXSetting.getStringExtra("backup_url"))) {
                            mViewOpenX[finalI].loadUrl(openXSetting.getStringExtra("backup_url"));
                        } else {
                            // Loads the HTML string with a base URL so relative references in it
                            // resolve against that base.
                            mViewOpenX[finalI].loadDataWithBaseURL("http://banner.example/", openXSetting.getStringExtra("content"), "text/html", "utf-8", null);
                        }
                        if (openXSetting.getStringExtra("backup_zone_impression") != null && !"".equals(openXSetting.getStringExtra("backup_zone_impression"))) {
                            wvPool.enqueueUrl(openXSetting.getStringExtra("backup_zone_impression"));
                        }

                        // Only notifies when the height actually changes, so repeated failures do
                        // not re-render the list each time.
                        if (mAdaptiveBannerHeight != NEWS_CELL_BANNER_HEIGHT) {
                            mAdaptiveBannerHeight = NEWS_CELL_BANNER_HEIGHT;
                            notifyDataSetChanged();
                        }
                    }
                });
            }
            if (mViewHuaweiAd[i] == null) {
                int mapIndex = mSetting.getIntExtra("language", 0);
                if (mAppVersion != null && mAppVersion.getBooleanExtra("location_check", false)) {
                    if ("HK".equals(mAppVersion.getStringExtra("location")) && mapIndex == 1) {
                        mapIndex = 2;
                    }
                }
                // Built with getContext(), which is the same Context ArrayAdapter received in the
                // constructor.
                mViewHuaweiAd[i] = new BannerView(getContext());
                mViewHuaweiAd[i].setAdId(AppConstants.HUAWEI_TOP_NEWS_BANNER_AD_ID[mapIndex]);
                mViewHuaweiAd[i].setBannerAdSize(BannerAdSize.BANNER_SIZE_300_250);
            }
            if (mViewNativeAdmobApp[i] == null) {
                // A null root with attachToRoot false leaves the view without layout params or
                // parent until getView adds it.
                mViewNativeAdmobApp[i] = LayoutInflater.from(context).inflate(R.layout.list_item_native_admob_app_230, null, false);
            }
            if (mViewNativeAdmobContent[i] == null) {
                mViewNativeAdmobContent[i] = LayoutInflater.from(context).inflate(R.layout.list_item_native_admob_content_230, null, false);
            }
        }
    }

    /**
     * Acts only when the tapped view's context is MainActivity. It configures mSetting for the
     * "mostread" list with the hot-news header string, then asks the activity to open page 6.
     */
    private void openMostReadFromHeader(View view) {
        if (view.getContext() instanceof MainActivity) {
            AppUtils.initNewsSetting(mSetting, "mostread", false, R.string.news_main_page_header_hot_news, 1);
            ((MainActivity) view.getContext()).openPage(6);
        }
    }

    /**
     * Called by the AdLoader for each native ad. The app layout is shown and populated only once
     * the loader reports it is no longer loading.
     */
    private void bindNativeAd(int position, NativeAd ad) {
        if (nativeAdLoaderS != null && !nativeAdLoaderS[position].isLoading()) {
            mViewNativeAdmobApp[position].setVisibility(View.VISIBLE);
            NativeAdViewHolder adViewHolder = new NativeAdViewHolder((NativeAdView) mViewNativeAdmobApp[position].findViewById(R.id.ad_view_app));
            adViewHolder.populate(ad);
        }
    }

    /**
     * Attaches the listener, then starts the load. isHuaweiLoaded is set first, so when onAdFailed
     * calls showBanner again the HMS branch is skipped and the link or Mobile Ads path runs
     * instead. For example, with HuaweiOrder 1 the HMS banner is tried, and on failure the same
     * setting goes to HTML5_LINK or Mobile Ads.
     */
    private void loadHuaweiBanner(OpenXSetting openXSetting, int index) {
        mViewHuaweiAd[index].setAdListener(new com.huawei.hms.ads.AdListener() {
            @Override
            public void onAdFailed(int errCode) {
                AppUtils.logMessage("TopNewsAdapter", "HuaweiAd onAdFailed errorCode:" + errCode);
                mViewHuaweiAd[index].setVisibility(View.INVISIBLE);

                // Each tracking URL is queued only when it is present and AppUtils.isOpenableUrl
                // accepts it.
                if (openXSetting.getStringExtra("HuaweiFailImpressionURL") != null && AppUtils.isOpenableUrl(openXSetting.getStringExtra("HuaweiFailImpressionURL"))) {
                    WebViewPool.getInstance(getContext()).enqueueUrl(openXSetting.getStringExtra("HuaweiFailImpressionURL"));
                }
                // HuaweiOrder values 1 and 2 both re-enter showBanner. Any other value leaves the
                // slot with every view hidden.
                if (openXSetting.getIntExtra("HuaweiOrder", 0) == 1) {
                    showBanner(openXSetting, index);
                }else if(openXSetting.getIntExtra("HuaweiOrder", 0) == 2){
                    showBanner(openXSetting, index);
                }
            }

            @Override
            public void onAdClicked() {
                // Click tracking URL, filtered the same way as the impression URLs.
                if (openXSetting.getStringExtra("HuaweiClickURL") != null && AppUtils.isOpenableUrl(openXSetting.getStringExtra("HuaweiClickURL"))) {
                    WebViewPool.getInstance(getContext()).enqueueUrl(openXSetting.getStringExtra("HuaweiClickURL"));
                }
            }

            @Override
            public void onAdLoaded() {
                AppUtils.logMessage("TopNewsAdapter", "HuaweiAd onAdLoaded");

                if (mViewHuaweiAd != null) {
                    // The banner becomes visible only after a successful load, since showBanner
                    // hid every view of the slot first.
                    mViewHuaweiAd[index].setVisibility(View.VISIBLE);
                    if (openXSetting.getStringExtra("HuaweiSuccessImpressionURL") != null && AppUtils.isOpenableUrl(openXSetting.getStringExtra("HuaweiSuccessImpressionURL"))) {
                        WebViewPool.getInstance(getContext()).enqueueUrl(openXSetting.getStringExtra("HuaweiSuccessImpressionURL"));
                    }
                }
            }

        });
        isHuaweiLoaded[index] = true;
        AdParam adParam = new AdParam.Builder().build();
        mViewHuaweiAd[index].loadAd(adParam);
    }

    /**
     * There are two paths. Slot 1 with a "NATIVE" bannerLevel (any case) loads a native ad through
     * a per-slot loader that is built once. Every other case loads the slot's AdView. A native
     * failure falls back to that same slot's AdView, which for slot 1 is the medium rectangle.
     */
    private void loadAdmobAd(OpenXSetting openXSetting, int index) {
        if ("NATIVE".equalsIgnoreCase(openXSetting.getStringExtra("bannerLevel")) && index != 0) {
            if (nativeAdLoaderS[index] == null) {
                // Same language-to-index mapping as in the constructor, applied to the native ad
                // unit ids.
                int mapIndex = mSetting.getIntExtra("language", 0);
                if (mAppVersion != null && mAppVersion.getBooleanExtra("location_check", false)) {
                    if ("HK".equals(mAppVersion.getStringExtra("location")) && mapIndex == 1) {
                        mapIndex = 2;
                    }
                }
                nativeAdLoaderS[index] = new AdLoader
                        .Builder(getContext(), AppConstants.TOP_NEWS_NATIVE_AD_UNIT_ID[mapIndex])
                        .withNativeAdOptions(
                                new NativeAdOptions.Builder()
                                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                                        .build())
                        .withAdListener(
                                new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        AppUtils.logMessage("TopNewsAdapter", "onAdClosed");
                                    }

                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        super.onAdFailedToLoad(loadAdError);
                                        AppUtils.logMessage("TopNewsAdapter", "onAdFailedToLoad errCode: " + loadAdError.getCode());
                                        AdRequest adRequest = new AdRequest.Builder().build();
                                        // Native failed, so the slot's regular banner is shown and
                                        // loaded in the same container.
                                        mViewAdmob[index].setVisibility(View.VISIBLE);
                                        mViewAdmob[index].loadAd(adRequest);
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                        super.onAdLoaded();
                                        AppUtils.logMessage("TopNewsAdapter", "onAdLoaded");
                                    }

                                    @Override
                                    public void onAdOpened() {
                                        super.onAdOpened();
                                        AppUtils.logMessage("TopNewsAdapter", "onAdOpened");
                                    }
                                })
                        .forNativeAd(ad -> bindNativeAd(index, ad))
                        .build();
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            // Reuses the cached loader, so later calls for slot 1 only issue a new request.
            nativeAdLoaderS[index].loadAd(adRequest);
        } else {
            // The size is set only while getAdSize() is still null, because an AdView accepts its
            // ad size only once. The width is the screen width in dp, and the height is capped by
            // "maxHeight", which defaults to 600 dp.
            if (index == 0 && mViewAdmob[index].getAdSize() == null) {
                final int maxHeightDp = openXSetting.getIntExtra("maxHeight", 600);
                AdSize adSize = AdSize.getInlineAdaptiveBannerAdSize(mScreenWidth, maxHeightDp);
                mViewAdmob[index].setAdSize(adSize);
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            // Made visible before loading so onGlobalLayout, which only measures a visible AdView,
            // can pick up its height.
            mViewAdmob[index].setVisibility(View.VISIBLE);
            mViewAdmob[index].loadAd(adRequest);

        }
    }

    /**
     * Hides all five views of the slot first, so only the provider chosen here ends up visible.
     * HMS is tried when the device is HMS-based, HuaweiOrder is 1 and the slot has not tried HMS
     * yet. Otherwise a bannerType of HTML5_LINK (any case) loads bannerURL in the WebView, and
     * anything else goes to loadAdmobAd.
     */
    private void showBanner(OpenXSetting openXSetting, int index) {
        mViewAdmob[index].setVisibility(View.INVISIBLE);
        mViewOpenX[index].setVisibility(View.INVISIBLE);
        mViewNativeAdmobApp[index].setVisibility(View.INVISIBLE);
        mViewNativeAdmobContent[index].setVisibility(View.INVISIBLE);
        mViewHuaweiAd[index].setVisibility(View.INVISIBLE);
        AppUtils.logMessage("TopNewsAdapter", "showBanner index:" + index + " BANNER_TYPE:" + openXSetting.getStringExtra("bannerType") + " banner url:" + openXSetting.getStringExtra("bannerURL") + " mAdaptiveBannerHeight:" + mAdaptiveBannerHeight + " NEWS_CELL_BANNER_HEIGHT:" + NEWS_CELL_BANNER_HEIGHT);
        if (AppUtils.isHuawei() && openXSetting.getIntExtra("HuaweiOrder", 0) == 1 && !isHuaweiLoaded[index]) {
            loadHuaweiBanner(openXSetting, index);
        } else if ("HTML5_LINK".equalsIgnoreCase(openXSetting.getStringExtra("bannerType"))) {
            mViewOpenX[index].setVisibility(View.VISIBLE);
            mViewOpenX[index].setTag(R.string.tag_key_banner_target, openXSetting);
            mViewOpenX[index].loadUrl(openXSetting.getStringExtra("bannerURL"));
            // The web banner has no adaptive size, so the slot-0 cell returns to the fixed banner
            // height.
            if (mAdaptiveBannerHeight != NEWS_CELL_BANNER_HEIGHT) {
                mAdaptiveBannerHeight = NEWS_CELL_BANNER_HEIGHT;
                notifyDataSetChanged();
            }
        } else {
            loadAdmobAd(openXSetting, index);
        }
    }

    /**
     * Runs on every bind because recycled cells keep whatever sizes were last applied. Portrait
     * uses fixed dp sizes: a 130 dp container, a 65 dp headline and auto-size from 20 to 24 dp.
     * Landscape reads dimens instead.
     */
    private void applyCellTextSizes(TopNewsCellHolder holder) {
        final TextView txtViewRecommend = holder.root.findViewById(R.id.text_view_recommend_count);
        final TextView txtViewBullish = holder.root.findViewById(R.id.text_view_bullish_count);
        final TextView txtViewBearish = holder.root.findViewById(R.id.text_view_bearish_count);

        if (isPortrait) {
            // The layout params are changed in place. The new height applies once the cell is laid
            // out, which happens as the list attaches the returned view.
            holder.headlineContainer.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    130F,
                    getContext().getResources().getDisplayMetrics());

            holder.headline.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    65F,
                    getContext().getResources().getDisplayMetrics());


            holder.time.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F);

            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    holder.headline,
                    20,
                    24,
                    1,
                    TypedValue.COMPLEX_UNIT_DIP);

            txtViewRecommend.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F);
            txtViewBullish.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F);
            txtViewBearish.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F);


        } else {
            holder.headlineContainer.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(R.dimen.top_news_video_overlay_height);

            holder.headline.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(R.dimen.top_news_list_item_headline_height);

            holder.time.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F);

            // The upper auto-size bound converts a pixel dimen back into a unit-free number by
            // dividing by scaledDensity: 48 px at 3.0 gives 16, which is then applied as dip.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    holder.headline,
                    12,
                    (int) (getContext().getResources().getDimensionPixelSize(R.dimen.top_news_headline_text_size) / getContext().getResources().getDisplayMetrics().scaledDensity),
                    1,
                    TypedValue.COMPLEX_UNIT_DIP);

            // getDimension returns pixels, so these sizes use COMPLEX_UNIT_PX rather than dip.
            txtViewRecommend.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.news_headline_list_item_time_text_size));
            txtViewBullish.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.news_headline_list_item_time_text_size));
            txtViewBearish.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.news_headline_list_item_time_text_size));
        }
    }

    /**
     * Both branches set or clear every rule they touch, because recycled rows keep the rules left
     * by the other orientation. Passing 0 as the anchor removes a rule. Portrait lets the bottom
     * info span the row, puts the top-50 badge above it and allows 3 lines at 20 dp. Landscape
     * anchors the info beside the photo and allows 2 lines.
     */
    private void applyHeadlineLayout(HeadlineHolder holder) {
        holder.root.getLayoutParams().height = HEADLINE_ITEM_HEIGHT;
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) holder.bottomInfo.getLayoutParams();
        TextView headline = holder.title;
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) holder.top50Badge.getLayoutParams();

        if (isPortrait) {
            lp1.addRule(RelativeLayout.START_OF, 0);
            int dp2px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, getContext().getResources().getDisplayMetrics());
            lp1.setMargins(0,dp2px,0,dp2px);

            lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            lp2.addRule(RelativeLayout.ABOVE, R.id.layout_bottom_info_container);
            headline.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20F);
            headline.setMaxLines(3);
        } else {
            lp1.addRule(RelativeLayout.START_OF, R.id.layout_headline_photo);
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6F, getContext().getResources().getDisplayMetrics());
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F, getContext().getResources().getDisplayMetrics());
            lp1.setMargins(0,0,width,height);

            lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            lp2.addRule(RelativeLayout.ABOVE, 0);
            headline.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getContext().getResources().getDimension(R.dimen.news_headline_list_item_title_text_size));
            headline.setMaxLines(2);
        }
        // Posted so the invalidate and requestLayout run after the current binding, when the
        // changed LayoutParams are in place.
        holder.bottomInfo.post(() -> {
            holder.bottomInfo.invalidate();
            holder.bottomInfo.requestLayout();
        });
    }

    /**
     * Binds a compact headline row. The holder is stored in the view's tag, so recycled rows skip
     * the findViewById lookups for the cached fields.
     */
    private View getHeadlineView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_news_headline, parent, false);
            convertView.setTag(new HeadlineHolder(convertView));
        }

        HeadlineHolder holder = (HeadlineHolder) convertView.getTag();
        News item = getItem(position);

        applyHeadlineLayout(holder);
        // Reset on every bind. Only the dated, non-video branch with a non-zero language and a
        // known source name shows them again.
        holder.source.setVisibility(View.GONE);
        holder.thumbnailOverlay.setVisibility(View.GONE);
        String newsId = item.getStringExtra("news_id");
        String sourceId = item.getStringExtra("source_id");
        // Read state is keyed by source id concatenated with news id: source "abc" and id "12"
        // give the key "abc12".
        ArrayList<String> readNewsList = mSetting.getStringArrayListExtra("read_news");
        holder.title.setText(item.getStringExtra("headline"));

        // The time stays blank when date_time is missing (0) or the item has a video_url.
        // Otherwise it is formatted by AppUtils.formatTimestamp.
        if (item.getLongExtra("date_time", 0) == 0) {
            holder.time.setText("");
        } else if(item.hasExtra("video_url")){
            holder.time.setText("");
        }else {
            holder.time.setText(AppUtils.formatTimestamp(getContext(), item.getLongExtra("date_time", 0)));

            int languageIndex = mSetting.getIntExtra("language", 0);
            if (languageIndex != 0) {
                String title = AppUtils.getNewsSourceName(getContext(), item);
                if (title != null) {
                    holder.source.setVisibility(View.VISIBLE);
                    holder.thumbnailOverlay.setVisibility(View.VISIBLE);
                    holder.source.setText(title);
                } else {
                    holder.source.setVisibility(View.GONE);
                    holder.thumbnailOverlay.setVisibility(View.GONE);
                }
            }
        }

        if (readNewsList.contains(sourceId + newsId)) {
            holder.unreadIcon.setImageResource(ThemeResourceSets.newsReadIds[AppUtils.marketType]);
        } else {
            holder.unreadIcon.setImageResource(ThemeResourceSets.newsUnreadIds[AppUtils.marketType]);
        }

        holder.top50Badge.setVisibility(item.getBooleanExtra("is_top_50", false) ? View.VISIBLE : View.GONE);

        holder.top50Badge.setOnClickListener(v -> openMostReadFromCell(v));

        // Ads hide all three vote layouts but still get the rest of the row.
        final boolean isAd = item.getBooleanExtra("native_ad", false)
                || item.getBooleanExtra("is_ad", false);

        convertView.findViewById(R.id.layout_recommend).setVisibility(isAd ? View.GONE : View.VISIBLE);
        convertView.findViewById(R.id.layout_bullish).setVisibility(isAd ? View.GONE : View.VISIBLE);
        convertView.findViewById(R.id.layout_bearish).setVisibility(isAd ? View.GONE : View.VISIBLE);

        convertView.findViewById(R.id.image_view_bullish_count).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.image_view_bearish_count).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.image_view_recommend_count).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.text_view_bullish_count).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.text_view_bearish_count).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.text_view_recommend_count).setVisibility(View.VISIBLE);

        final ImageView imgRecommend = convertView.findViewById(R.id.image_view_recommend_count);
        final ImageView imgBullish = convertView.findViewById(R.id.image_view_bullish_count);
        final ImageView imgBearish = convertView.findViewById(R.id.image_view_bearish_count);

        // Selections and count tags are cleared before rebinding. The click handlers act only when
        // a tag holds a server count, so a recycled row never reuses the previous item's count.
        imgRecommend.setSelected(false);
        imgBullish.setSelected(false);
        imgBearish.setSelected(false);
        convertView.findViewById(R.id.text_view_recommend_count).setTag(null);
        convertView.findViewById(R.id.text_view_bullish_count).setTag(null);
        convertView.findViewById(R.id.text_view_bearish_count).setTag(null);

        // The user's own vote, 0 or 1 per kind, added to the server count shown in each text.
        int recommendCount = 0;
        int bullishCount = 0;
        int bearishCount = 0;

        // The cutoff is now minus one calendar month. Integer division truncates, so an item 12
        // hours newer than the cutoff gives 0 days and is not votable. Only items at least a full
        // day newer qualify.
        Calendar sixMonthBefore = Calendar.getInstance();
        Calendar itemDateTime = Calendar.getInstance();
        itemDateTime.setTimeInMillis(item.getLongExtra("date_time", 0));
        sixMonthBefore.add(Calendar.MONTH, -1);
        long milSecPerDay = 24 * 60 * 60 * 1000;
        long daysBetween = (itemDateTime.getTimeInMillis() - sixMonthBefore.getTimeInMillis()) / milSecPerDay;
        // Voting is only possible on news newer than one month
        if (daysBetween <= 0) {
            imgRecommend.setEnabled(false);
            imgBullish.setEnabled(false);
            imgBearish.setEnabled(false);
            convertView.findViewById(R.id.layout_recommend).setOnClickListener(null);
            convertView.findViewById(R.id.layout_bullish).setOnClickListener(null);
            convertView.findViewById(R.id.layout_bearish).setOnClickListener(null);
        } else {
            imgRecommend.setEnabled(true);
            imgBullish.setEnabled(true);
            imgBearish.setEnabled(true);
            // The first newsList entry whose id matches ignoring case decides the selections. A
            // priority of 1 is bullish, 2 is bearish, and anything else means no direction vote.
            if (newsList != null) {
                for (NewsItem news : newsList) {
                    if (item.getStringExtra("news_id").equalsIgnoreCase(news.getNewsId())) {
                        if (news.isFlagged()) {
                            recommendCount = 1;
                            imgRecommend.setSelected(true);
                        } else {
                            recommendCount = 0;
                            imgRecommend.setSelected(false);
                        }
                        if (news.getPriority() == 1) {
                            imgBullish.setSelected(true);
                            imgBearish.setSelected(false);
                            bullishCount = 1;
                            bearishCount = 0;
                        } else if (news.getPriority() == 2) {
                            imgBullish.setSelected(false);
                            imgBearish.setSelected(true);
                            bullishCount = 0;
                            bearishCount = 1;
                        } else {
                            imgBullish.setSelected(false);
                            imgBearish.setSelected(false);
                            bullishCount = 0;
                            bearishCount = 0;
                        }
                        break;
                    }
                }
            }

            // The position tag lets onClickListener find which row was tapped.
            convertView.findViewById(R.id.layout_recommend).setTag(position);
            convertView.findViewById(R.id.layout_bullish).setTag(position);
            convertView.findViewById(R.id.layout_bearish).setTag(position);

            final TextView txtRecommend = convertView.findViewById(R.id.text_view_recommend_count);
            final TextView txtBullish = convertView.findViewById(R.id.text_view_bullish_count);
            final TextView txtBearish = convertView.findViewById(R.id.text_view_bearish_count);

            // The tag holds only the server count, so the text shows the server count plus 1 when
            // the vote is being added and the server count alone when it is removed. With tag 41,
            // an unselected tap shows 42 and a selected tap shows 41. Counts of 1000 or more go
            // through AppUtils.formatAmount.
            convertView.findViewById(R.id.layout_recommend).setOnClickListener(v -> {
                if (txtRecommend.getTag() != null) {
                    int i = imgRecommend.isSelected() == false ? 1 : 0;
                    int c = 0;
                    c = (Integer) txtRecommend.getTag() + i;
                    c = (c < 0) ? 0 : c;

                    if (c < 1000) {
                        txtRecommend.setText(Integer.toString(c));
                    } else {
                        txtRecommend.setText(AppUtils.formatAmount(c));
                    }
                    imgRecommend.setSelected(!imgRecommend.isSelected());
                    onClickListener.onClick(v);
                }
            });

            // Same count display as recommend. If a stored vote exists in Realm, the matching
            // newsList entry decides the result. A previous bearish vote (priority 2) is removed
            // from the bearish text, which returns to its server count, and the selection moves to
            // bullish. Priority 0 selects bullish. Any other priority deselects it. With no stored
            // vote, bullish is simply selected.
            convertView.findViewById(R.id.layout_bullish).setOnClickListener(v -> {
                if (txtBullish.getTag() != null) {
                    int i = imgBullish.isSelected() == false ? 1 : 0;
                    int c = 0;
                    c = (Integer) txtBullish.getTag() + i;
                    c = (c < 0) ? 0 : c;
                    if (c < 1000) {
                        txtBullish.setText(Integer.toString(c));
                    } else {
                        txtBullish.setText(AppUtils.formatAmount(c));
                    }
                    // findNewsVote queries the default Realm instance on each tap. newsList is
                    // walked again here for the in-memory priority.
                    if (findNewsVote(item.getStringExtra("news_id")) != null) {
                        for (NewsItem news : newsList) {
                            if (item.getStringExtra("news_id").equalsIgnoreCase(news.getNewsId())) {
                                if (news.getPriority() == 2) {
                                    int asc = (Integer) txtBearish.getTag();
                                    if (asc < 0) {
                                        asc = 0;
                                    }
                                    if (asc < 1000) {
                                        txtBearish.setText(Integer.toString(asc));
                                    } else {
                                        txtBearish.setText(AppUtils.formatAmount(asc));
                                    }
                                    imgBullish.setSelected(true);
                                    imgBearish.setSelected(false);
                                    break;
                                } else if (news.getPriority() == 0) {
                                    imgBullish.setSelected(true);
                                    break;
                                } else {
                                    imgBullish.setSelected(false);
                                    break;
                                }
                            }
                        }
                    } else {
                        imgBullish.setSelected(true);
                    }
                    onClickListener.onClick(v);
                }
            });

            // Mirror of the bullish handler. A previous bullish vote (priority 1) resets the
            // bullish text to its server count and moves the selection to bearish.
            convertView.findViewById(R.id.layout_bearish).setOnClickListener(v -> {
                if (txtBearish.getTag() != null) {
                    int i = imgBearish.isSelected() == false ? 1 : 0;
                    int c = 0;
                    c = (Integer) txtBearish.getTag() + i;
                    c = (c < 0) ? 0 : c;
                    if (c < 1000) {
                        txtBearish.setText(Integer.toString(c));
                    } else {
                        txtBearish.setText(AppUtils.formatAmount(c));
                    }
                    if (findNewsVote(item.getStringExtra("news_id")) != null) {
                        for (NewsItem news : newsList) {
                            if (item.getStringExtra("news_id").equalsIgnoreCase(news.getNewsId())) {
                                if (news.getPriority() == 1) {
                                    int sub = (Integer) txtBullish.getTag();
                                    if (sub < 0) {
                                        sub = 0;
                                    }
                                    if (sub < 1000) {
                                        txtBullish.setText(Integer.toString(sub));
                                    } else {
                                        txtBullish.setText(AppUtils.formatAmount(sub));
                                    }
                                    imgBearish.setSelected(true);
                                    imgBullish.setSelected(false);
                                } else if (news.getPriority() == 0) {
                                    imgBearish.setSelected(true);
                                } else {
                                    imgBearish.setSelected(false);
                                }
                                break;
                            }
                        }
                    } else {
                        imgBearish.setSelected(true);
                    }
                    onClickListener.onClick(v);
                }
            });
        }

        // A null count hides the icon and blanks the text. An empty string shows only the user's
        // own 0 or 1 and leaves the tag null, so taps do nothing. Otherwise the parsed value is
        // added and kept as the tag: server "41" plus a local bullish vote shows 42 with tag 41.
        // Non-numeric text makes Integer.parseInt throw out of getView.
        ImageView imgBullishCount = (ImageView) convertView.findViewById(R.id.image_view_bullish_count);
        if (item.getStringExtra("bullish_count") != null) {
            imgBullishCount.setVisibility(View.VISIBLE);

            if (!item.getStringExtra("bullish_count").equals("")) {
                bullishCount += Integer.parseInt(item.getStringExtra("bullish_count"));
                ((TextView) convertView.findViewById(R.id.text_view_bullish_count)).setTag(Integer.parseInt(item.getStringExtra("bullish_count")));
            }
            if (bullishCount < 1000) {
                ((TextView) convertView.findViewById(R.id.text_view_bullish_count)).setText(Integer.toString(bullishCount));
            } else {
                ((TextView) convertView.findViewById(R.id.text_view_bullish_count)).setText(AppUtils.formatAmount(bullishCount));
            }
        } else {
            imgBullishCount.setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.text_view_bullish_count)).setText("");
        }

        ImageView imgBearishCount = (ImageView) convertView.findViewById(R.id.image_view_bearish_count);
        if (item.getStringExtra("bearish_count") != null) {
            imgBearishCount.setVisibility(View.VISIBLE);
            if (!item.getStringExtra("bearish_count").equals("")) {
                bearishCount += Integer.parseInt(item.getStringExtra("bearish_count"));
                ((TextView) convertView.findViewById(R.id.text_view_bearish_count)).setTag(Integer.parseInt(item.getStringExtra("bearish_count")));
            }
            if (bearishCount < 1000) {
                ((TextView) convertView.findViewById(R.id.text_view_bearish_count)).setText(Integer.toString(bearishCount));
            } else {
                ((TextView) convertView.findViewById(R.id.text_view_bearish_count)).setText(AppUtils.formatAmount(bearishCount));
            }
        } else {
            imgBearishCount.setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.text_view_bearish_count)).setText("");
        }

        ImageView imgRecommendCount = (ImageView) convertView.findViewById(R.id.image_view_recommend_count);
        if (item.getStringExtra("recommend_count") != null) {
            imgRecommendCount.setVisibility(View.VISIBLE);
            if (!item.getStringExtra("recommend_count").equals("")) {
                recommendCount += Integer.parseInt(item.getStringExtra("recommend_count"));
                ((TextView) convertView.findViewById(R.id.text_view_recommend_count)).setTag(Integer.parseInt(item.getStringExtra("recommend_count")));
            }
            if (recommendCount < 1000) {
                ((TextView) convertView.findViewById(R.id.text_view_recommend_count)).setText(Integer.toString(recommendCount));
            } else {
                ((TextView) convertView.findViewById(R.id.text_view_recommend_count)).setText(AppUtils.formatAmount(recommendCount));
            }
        } else {
            imgRecommendCount.setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.text_view_recommend_count)).setText("");
        }

        // Loaded with thumbnailLoadingListener, so the photo container shows only after a
        // successful load.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(item.getStringExtra("thumbnail"), holder.photo, displayOptions, thumbnailLoadingListener);
        NewsViewUtilsKt.updateTranslateView(convertView, item, isPortrait);

        return convertView;
    }

    /**
     * The videos list and the last shown page both travel in the item's extras. Dots are rebuilt
     * before setCurrentItem, and a page change then reaches onPageSelected, which moves the dot
     * selection and writes the page back into the item.
     */
    private View getVideoHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_top_news_video_header, parent, false);
            convertView.setTag(new VideoHeaderHolder(convertView));
        }
        VideoHeaderHolder holder = (VideoHeaderHolder) convertView.getTag();
        News item = getItem(position);
        List<News> videos = item.getParcelableArrayListExtra("videos_list");
        holder.bind(context, item, videos, videoCallback);
        holder.setDotCount(videos.size());
        holder.setCurrentItem(item.getIntExtra("videos_list_pos", 0));
        holder.setPortrait(isPortrait);
        return convertView;
    }

    // Number of plain news items up to and including the given position
    private int getNewsIndex(int position) {
        // Counts inclusively, so position 3 with an ad at position 1 gives 3. The loop walks from
        // the top for every call, and getItemViewType calls it for each position.
        int count = 0;
        for (int i = 0; i <= position; i++) {
            if (!isAdItem(i) && !isVideoCell(i)) {
                count++;
            }
        }
        return count;
    }

    /**
     * A null item counts as an ad. Items flagged only "is_ad" are not ads here, so getNewsIndex
     * counts them and they can become headline rows.
     */
    private boolean isAdItem(int position) {
        News item = getItem(position);
        return item == null || item.getBooleanExtra("cell_banner_ad", false) || item.getBooleanExtra("native_ad", false);
    }

    private boolean isVideoCell(int position) {
        News item = getItem(position);
        return item != null && item.getBooleanExtra("is_video_cell", false);
    }

    /**
     * Same action as openMostReadFromHeader, wired to the top-50 badge of headline rows.
     */
    private void openMostReadFromCell(View view) {
        if (view.getContext() instanceof MainActivity) {
            AppUtils.initNewsSetting(mSetting, "mostread", false, R.string.news_main_page_header_hot_news, 1);
            ((MainActivity) view.getContext()).openPage(6);
        }
    }

    /**
     * Unregisters from the slot-0 AdView's view tree. It does nothing when that view was never
     * created.
     */
    public void removeGlobalLayoutListener() {
        View view = mViewAdmob[0];
        if (view != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    /**
     * Each call adds the adapter again, so callers pair it with removeGlobalLayoutListener.
     */
    public void addGlobalLayoutListener() {
        View view = mViewAdmob[0];
        if (view != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    /**
     * Returns the first stored NewsItem whose newsID equals the given id exactly, or null when
     * none is stored.
     */
    public NewsItem findNewsVote(String newsId) {
        return (NewsItem) Realm.getDefaultInstance().where(NewsItem.class).equalTo("newsID", newsId).findFirst();
    }

    /**
     * Clearing the flag lets showBanner try the HMS banner again for this slot.
     */
    public void reloadBanner(OpenXSetting openXSetting, int index) {
        isHuaweiLoaded[index] = false;
        showBanner(openXSetting, index);
    }

    public void setVideoCallback(NewsVideoPagerAdapter.NewsClickListener videoCallback) {
        this.videoCallback = videoCallback;
    }

    /**
     * Also recomputes HEADLINE_ITEM_HEIGHT from the large or normal dimen. The new sizes take
     * effect as rows are next bound.
     */
    public void setPortrait(boolean isPortrait) {
        this.isPortrait = isPortrait;
        HEADLINE_ITEM_HEIGHT = getContext().getResources()
                .getDimensionPixelSize(this.isPortrait ? R.dimen.news_headline_list_item_height_large
                        : R.dimen.news_headline_list_item_height);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 2 for a video header, 0 for a large cell and 1 for a headline row. With
        // mMaxNewsItem 6 and items [six news, banner, news], positions 0 to 5 and the banner (its
        // count is still 6) are 0, and position 7 (count 7, not an ad) is 1. Ads after the limit
        // stay 0.
        if (isVideoCell(position)) {
            return 2;
        }
        if (getNewsIndex(position) <= mMaxNewsItem) {
            return 0;
        }
        return !isAdItem(position) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Types 1 and 2 go to their own binders. Type 0, covering large news cells and every ad
        // cell, is bound below.
        int itemViewType = getItemViewType(position);
        if (itemViewType == 1) {
            return getHeadlineView(position, convertView, parent);
        }
        if (itemViewType == 2) {
            return getVideoHeaderView(position, convertView, parent);
        }

        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_top_news, parent, false);
            view.setTag(new TopNewsCellHolder(view));
        }
        News item = getItem(position);
        // A null item returns the inflated cell unbound.
        if (item == null) {
            return view;
        }

        // The slot-0 banner uses the adaptive height and other banner slots use the fixed height.
        // A native ad gets the video height only with a valid "openX" setting, otherwise height 0
        // collapses it. Regular news use the video height. Inflating with a parent gives the view
        // layout params, so getLayoutParams is not null here.
        if (item.getBooleanExtra("cell_banner_ad", false)) {
            if (item.getIntExtra("cell_banner_ad_index", 0) == 0) {
                view.getLayoutParams().height = mAdaptiveBannerHeight;
            } else {
                view.getLayoutParams().height = NEWS_CELL_BANNER_HEIGHT;
            }
        } else if (item.getBooleanExtra("native_ad", false)) {
            if (item.getParcelableExtra("openX") != null
                    && ((OpenXSetting) item.getParcelableExtra("openX")).isValid()) {
                view.getLayoutParams().height = NEWS_VIDEO_CELL_HEIGHT;
            } else {
                view.getLayoutParams().height = 0;
            }
        } else {
            view.getLayoutParams().height = NEWS_VIDEO_CELL_HEIGHT;
        }

        RelativeLayout bannerContainer = view.findViewById(R.id.layout_banner);
        // Clears banner views left in a recycled cell before deciding what this item shows.
        bannerContainer.removeAllViews();
        if (item.getBooleanExtra("cell_banner_ad", false)) {
            int index = item.getIntExtra("cell_banner_ad_index", 0);
            // Detach the shared banner views from any cell they were shown in before
            if (mViewAdmob[index].getParent() != null) {
                ((ViewGroup) mViewAdmob[index].getParent()).removeAllViews();
            }
            if (mViewHuaweiAd[index].getParent() != null) {
                ((ViewGroup) mViewHuaweiAd[index].getParent()).removeAllViews();
            }
            if (mViewOpenX[index].getParent() != null) {
                ((ViewGroup) mViewOpenX[index].getParent()).removeAllViews();
            }
            if (mViewNativeAdmobApp[index].getParent() != null) {
                ((ViewGroup) mViewNativeAdmobApp[index].getParent()).removeAllViews();
            }
            if (mViewNativeAdmobContent[index].getParent() != null) {
                ((ViewGroup) mViewNativeAdmobContent[index].getParent()).removeAllViews();
            }
            // All five views of the slot are stacked in one container. Their visibility, set by
            // showBanner and the ad listeners, decides which one is seen.
            bannerContainer.addView(mViewAdmob[index]);
            bannerContainer.addView(mViewHuaweiAd[index]);
            bannerContainer.addView(mViewOpenX[index]);
            bannerContainer.addView(mViewNativeAdmobApp[index]);
            bannerContainer.addView(mViewNativeAdmobContent[index]);
            // A banner cell hides every news part of the layout.
            view.findViewById(R.id.image_view_thumbnail).setVisibility(View.GONE);
            view.findViewById(R.id.layout_top_news_headline).setVisibility(View.GONE);
            view.findViewById(R.id.layout_recommend).setVisibility(View.GONE);
            view.findViewById(R.id.layout_bullish).setVisibility(View.GONE);
            view.findViewById(R.id.layout_bearish).setVisibility(View.GONE);
            view.findViewById(R.id.image_view_top50).setVisibility(View.GONE);
            return view;
        }

        final boolean isAd = item.getBooleanExtra("native_ad", false)
                || item.getBooleanExtra("is_ad", false);

        view.findViewById(R.id.image_view_thumbnail).setVisibility(View.VISIBLE);
        view.findViewById(R.id.layout_top_news_headline).setVisibility(View.VISIBLE);
        view.findViewById(R.id.layout_recommend).setVisibility(isAd ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.layout_bullish).setVisibility(isAd ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.layout_bearish).setVisibility(isAd ? View.GONE : View.VISIBLE);

        final ImageView imgRecommend = view.findViewById(R.id.image_view_recommend_count);
        final ImageView imgBullish = view.findViewById(R.id.image_view_bullish_count);
        final ImageView imgBearish = view.findViewById(R.id.image_view_bearish_count);
        final View layoutRecommend = view.findViewById(R.id.layout_recommend);
        final View layoutBullish = view.findViewById(R.id.layout_bullish);
        final View layoutBearish = view.findViewById(R.id.layout_bearish);

        // Layouts carry a selected state here as well as the images, and both are reset before
        // rebinding.
        imgRecommend.setSelected(false);
        imgBullish.setSelected(false);
        imgBearish.setSelected(false);
        layoutRecommend.setSelected(false);
        layoutBullish.setSelected(false);
        layoutBearish.setSelected(false);
        view.findViewById(R.id.text_view_recommend_count).setTag(null);
        view.findViewById(R.id.text_view_bullish_count).setTag(null);
        view.findViewById(R.id.text_view_bearish_count).setTag(null);

        // Set before the vote-age check, so the tag is present even when voting is disabled.
        layoutRecommend.setTag(position);
        layoutBullish.setTag(position);
        layoutBearish.setTag(position);

        int recommendCount = 0;
        int bullishCount = 0;
        int bearishCount = 0;

        // Same one-month cutoff and day truncation as in headline rows.
        Calendar itemDateTime = Calendar.getInstance();
        itemDateTime.setTimeInMillis(item.getLongExtra("date_time", 0));
        Calendar oneMonthBefore = Calendar.getInstance();
        oneMonthBefore.add(Calendar.MONTH, -1);
        long milSecPerDay = 24 * 60 * 60 * 1000;
        long daysBetween = (itemDateTime.getTimeInMillis() - oneMonthBefore.getTimeInMillis()) / milSecPerDay;
        // Voting is only possible on news newer than one month
        if (daysBetween <= 0) {
            imgRecommend.setEnabled(false);
            imgBullish.setEnabled(false);
            imgBearish.setEnabled(false);
            view.findViewById(R.id.layout_recommend).setOnClickListener(null);
            view.findViewById(R.id.layout_bullish).setOnClickListener(null);
            view.findViewById(R.id.layout_bearish).setOnClickListener(null);
        } else {
            imgRecommend.setEnabled(true);
            imgBullish.setEnabled(true);
            imgBearish.setEnabled(true);
            // Same local vote lookup as in headline rows, also mirroring each selection onto its
            // layout.
            if (newsList != null) {
                for (NewsItem news : newsList) {
                    if (item.getStringExtra("news_id").equalsIgnoreCase(news.getNewsId())) {
                        if (news.isFlagged()) {
                            imgRecommend.setSelected(true);
                            layoutRecommend.setSelected(true);
                            recommendCount = 1;
                        } else {
                            imgRecommend.setSelected(false);
                            layoutRecommend.setSelected(false);
                            recommendCount = 0;
                        }
                        if (news.getPriority() == 1) {
                            imgBullish.setSelected(true);
                            imgBearish.setSelected(false);
                            layoutBullish.setSelected(true);
                            layoutBearish.setSelected(false);
                            bullishCount = 1;
                            bearishCount = 0;
                        } else if (news.getPriority() == 2) {
                            imgBullish.setSelected(false);
                            imgBearish.setSelected(true);
                            layoutBullish.setSelected(false);
                            layoutBearish.setSelected(true);
                            bullishCount = 0;
                            bearishCount = 1;
                        } else {
                            imgBullish.setSelected(false);
                            imgBearish.setSelected(false);
                            layoutBullish.setSelected(false);
                            layoutBearish.setSelected(false);
                            bullishCount = 0;
                            bearishCount = 0;
                        }
                        break;
                    }
                }
            }

            final TextView txtRecommend = view.findViewById(R.id.text_view_recommend_count);
            final TextView txtBullish = view.findViewById(R.id.text_view_bullish_count);
            final TextView txtBearish = view.findViewById(R.id.text_view_bearish_count);

            // Same count display as in headline rows. After toggling the image, the layout's
            // selection is copied from it.
            layoutRecommend.setOnClickListener(v -> {
                if (txtRecommend.getTag() != null) {
                    int i = imgRecommend.isSelected() == false ? 1 : 0;
                    int c = (Integer) txtRecommend.getTag() + i;
                    c = (c < 0) ? 0 : c;
                    if (c < 1000) {
                        txtRecommend.setText(Integer.toString(c));
                    } else {
                        txtRecommend.setText(AppUtils.formatAmount(c));
                    }
                    imgRecommend.setSelected(!imgRecommend.isSelected());
                    layoutRecommend.setSelected(imgRecommend.isSelected());
                    onClickListener.onClick(v);
                }
            });

            // A previous bearish vote (priority 2) resets the bearish text to its server count and
            // moves both image and layout selection to bullish. Priority 0 selects bullish. Other
            // priorities deselect it.
            layoutBullish.setOnClickListener(v -> {
                if (txtBullish.getTag() != null) {
                    int i = imgBullish.isSelected() == false ? 1 : 0;
                    int c = (Integer) txtBullish.getTag() + i;
                    c = (c < 0) ? 0 : c;
                    if (c < 1000) {
                        txtBullish.setText(Integer.toString(c));
                    } else {
                        txtBullish.setText(AppUtils.formatAmount(c));
                    }
                    if (findNewsVote(item.getStringExtra("news_id")) != null) {
                        for (NewsItem news : newsList) {
                            if (item.getStringExtra("news_id").equalsIgnoreCase(news.getNewsId())) {
                                if (news.getPriority() == 0) {
                                    imgBullish.setSelected(true);
                                    layoutBullish.setSelected(true);
                                } else if (news.getPriority() == 2) {
                                    int asc = (Integer) txtBearish.getTag();
                                    if (asc < 0) {
                                        asc = 0;
                                    }
                                    if (asc < 1000) {
                                        txtBearish.setText(Integer.toString(asc));
                                    } else {
                                        txtBearish.setText(AppUtils.formatAmount(asc));
                                    }
                                    imgBullish.setSelected(true);
                                    imgBearish.setSelected(false);
                                    layoutBullish.setSelected(true);
                                    layoutBearish.setSelected(false);
                                } else {
                                    imgBullish.setSelected(false);
                                    layoutBullish.setSelected(false);
                                }
                                break;
                            }
                        }
                    } else {
                        // Without a stored vote only the image is selected here. The layout keeps
                        // its previous state.
                        imgBullish.setSelected(true);
                    }
                    onClickListener.onClick(v);
                }
            });

            // Mirror of the bullish handler. Without a stored vote, both the image and the layout
            // are selected.
            layoutBearish.setOnClickListener(v -> {
                if (txtBearish.getTag() != null) {
                    int i = imgBearish.isSelected() == false ? 1 : 0;
                    int c = (Integer) txtBearish.getTag() + i;
                    c = (c < 0) ? 0 : c;
                    if (c < 1000) {
                        txtBearish.setText(Integer.toString(c));
                    } else {
                        txtBearish.setText(AppUtils.formatAmount(c));
                    }
                    if (findNewsVote(item.getStringExtra("news_id")) != null) {
                        for (NewsItem news : newsList) {
                            if (item.getStringExtra("news_id").equalsIgnoreCase(news.getNewsId())) {
                                if (news.getPriority() == 0) {
                                    imgBearish.setSelected(true);
                                } else if (news.getPriority() == 1) {
                                    int sub = (Integer) txtBullish.getTag();
                                    if (sub < 0) {
                                        sub = 0;
                                    }
                                    if (sub < 1000) {
                                        txtBullish.setText(Integer.toString(sub));
                                    } else {
                                        txtBullish.setText(AppUtils.formatAmount(sub));
                                    }
                                    imgBearish.setSelected(true);
                                    imgBullish.setSelected(false);
                                    layoutBearish.setSelected(true);
                                    layoutBullish.setSelected(false);
                                } else {
                                    imgBearish.setSelected(false);
                                    layoutBearish.setSelected(false);
                                }
                                break;
                            }
                        }
                    } else {
                        imgBearish.setSelected(true);
                        layoutBearish.setSelected(true);
                    }
                    onClickListener.onClick(v);
                }
            });
        }

        // Same count rules as in headline rows: a null count hides, an empty string gives a null
        // tag and only the local vote, and a number is added to the local 0 or 1.
        ImageView imgBullishCount = (ImageView) view.findViewById(R.id.image_view_bullish_count);
        if (item.getStringExtra("bullish_count") != null) {
            imgBullishCount.setVisibility(View.VISIBLE);
            if (!item.getStringExtra("bullish_count").equals("")) {
                bullishCount += Integer.parseInt(item.getStringExtra("bullish_count"));
                ((TextView) view.findViewById(R.id.text_view_bullish_count)).setTag(Integer.parseInt(item.getStringExtra("bullish_count")));
            }
            if (bullishCount < 1000) {
                ((TextView) view.findViewById(R.id.text_view_bullish_count)).setText(Integer.toString(bullishCount));
            } else {
                ((TextView) view.findViewById(R.id.text_view_bullish_count)).setText(AppUtils.formatAmount(bullishCount));
            }
        } else {
            imgBullishCount.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.text_view_bullish_count)).setText("");
        }

        ImageView imgBearishCount = (ImageView) view.findViewById(R.id.image_view_bearish_count);
        if (item.getStringExtra("bearish_count") != null) {
            imgBearishCount.setVisibility(View.VISIBLE);
            if (!item.getStringExtra("bearish_count").equals("")) {
                bearishCount += Integer.parseInt(item.getStringExtra("bearish_count"));
                ((TextView) view.findViewById(R.id.text_view_bearish_count)).setTag(Integer.parseInt(item.getStringExtra("bearish_count")));
            }
            if (bearishCount < 1000) {
                ((TextView) view.findViewById(R.id.text_view_bearish_count)).setText(Integer.toString(bearishCount));
            } else {
                ((TextView) view.findViewById(R.id.text_view_bearish_count)).setText(AppUtils.formatAmount(bearishCount));
            }
        } else {
            imgBearishCount.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.text_view_bearish_count)).setText("");
        }

        ImageView imgRecommendCount = (ImageView) view.findViewById(R.id.image_view_recommend_count);
        if (item.getStringExtra("recommend_count") != null) {
            imgRecommendCount.setVisibility(View.VISIBLE);
            if (!item.getStringExtra("recommend_count").equals("")) {
                recommendCount += Integer.parseInt(item.getStringExtra("recommend_count"));
                ((TextView) view.findViewById(R.id.text_view_recommend_count)).setTag(Integer.parseInt(item.getStringExtra("recommend_count")));
            }
            if (recommendCount < 1000) {
                ((TextView) view.findViewById(R.id.text_view_recommend_count)).setText(Integer.toString(recommendCount));
            } else {
                ((TextView) view.findViewById(R.id.text_view_recommend_count)).setText(AppUtils.formatAmount(recommendCount));
            }
        } else {
            imgRecommendCount.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.text_view_recommend_count)).setText("");
        }

        // Text sizes are reapplied on each bind, since a recycled cell may have been bound under
        // the other orientation.
        TopNewsCellHolder holder = (TopNewsCellHolder) view.getTag();
        applyCellTextSizes(holder);
        // No loading listener here, so the thumbnail stays visible and shows the placeholder or
        // failure image from displayOptions.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(item.getStringExtra("thumbnail"), holder.thumbnail, displayOptions);
        holder.headline.setText(item.getStringExtra("headline"));
        // Native ads show their sponsor in place of the time line.
        if (item.getBooleanExtra("native_ad", false)) {
            holder.time.setText(item.getStringExtra("sponsor"));
        } else {
            // The source name is looked up only for a non-zero language. Otherwise an empty name
            // is passed to applyNewsText.
            String sourceName = mSetting.getIntExtra("language", 0) != 0 ? AppUtils.getNewsSourceName(getContext(), item) : "";
            NewsViewUtilsKt.applyNewsText(holder.time, item, isPortrait, sourceName, true);
        }
        holder.top50Badge.setVisibility(!item.getBooleanExtra("is_top_50", false) ? View.GONE : View.VISIBLE);
        holder.top50Badge.setOnClickListener(v -> openMostReadFromHeader(v));
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three values 0, 1 and 2 returned by getItemViewType.
        return 3;
    }

    // Resizes the first banner cell to the height of the loaded adaptive banner
    @Override
    public void onGlobalLayout() {
        // Runs on every layout pass of the slot-0 banner's tree, but acts only once that banner
        // has a size and is visible. The new height is the ad size in pixels plus the divider: 247
        // px plus a 3 px divider gives 250. The update requires a measured view and a changed
        // value, so the re-layout after notifyDataSetChanged does not trigger another refresh.
        if (mViewAdmob[0].getAdSize() != null && mViewAdmob[0].getVisibility() == View.VISIBLE) {
            int height = mViewAdmob[0].getAdSize().getHeightInPixels(getContext()) + DIVIDER_HEIGHT;
            AppUtils.logMessage("TopNewsAdapter", "mViewAdmob height: " + mViewAdmob[0].getHeight() + "onGlobalLayout height:" + height + " mAdaptiveBannerHeight:" + mAdaptiveBannerHeight);
            if (mViewAdmob[0].getHeight() > 0 && height > 0 && height != mAdaptiveBannerHeight) {
                mAdaptiveBannerHeight = height;
                AppUtils.logMessage("TopNewsAdapter", "mViewAdmob refresh");
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Caches the large cell's views. The casts require the layout to use these view types, such as
     * an AppCompatTextView headline for auto-sizing.
     */
    private static class TopNewsCellHolder {
        View root;
        ImageView thumbnail;
        TextView time;
        AppCompatTextView headline;
        ImageView top50Badge;
        View headlineContainer;

        TopNewsCellHolder(View view) {
            root = view;
            thumbnail = (ImageView) view.findViewById(R.id.image_view_thumbnail);
            time = (TextView) view.findViewById(R.id.text_view_time);
            headline = (AppCompatTextView) view.findViewById(R.id.text_view_headline);
            top50Badge = (ImageView) view.findViewById(R.id.image_view_top50);
            headlineContainer = view.findViewById(R.id.layout_top_news_headline);
        }
    }

    /**
     * Caches the headline row's views, including the bottom info container whose rules
     * applyHeadlineLayout rewrites.
     */
    private static class HeadlineHolder {
        View root;
        ImageView photo;
        ImageView unreadIcon;
        TextView time;
        TextView title;
        ImageView top50Badge;
        TextView source;
        View thumbnailOverlay;
        View bottomInfo;

        HeadlineHolder(View view) {
            root = view;
            photo = (ImageView) view.findViewById(R.id.image_view_headline_photo);
            unreadIcon = (ImageView) view.findViewById(R.id.image_view_news_unread);
            time = (TextView) view.findViewById(R.id.text_view_time);
            title = (TextView) view.findViewById(R.id.text_view_title);
            top50Badge = (ImageView) view.findViewById(R.id.image_view_top50);
            source = (TextView) view.findViewById(R.id.text_view_headline_source);
            thumbnailOverlay = view.findViewById(R.id.view_headline_thumbnail_overlay);
            bottomInfo = view.findViewById(R.id.layout_bottom_info_container);
        }
    }

    /**
     * One per recycled header view. It keeps its pager adapter across binds and listens for page
     * changes to move the dots and record the page in the bound item.
     */
    private static class VideoHeaderHolder implements ViewPager.OnPageChangeListener {
        NewsVideoPagerAdapter pagerAdapter;
        News news;
        View root;
        ViewPager viewPager;
        LinearLayout dotContainer;

        VideoHeaderHolder(View view) {
            root = view;
            viewPager = (ViewPager) view.findViewById(R.id.view_pager);
            dotContainer = (LinearLayout) view.findViewById(R.id.layout_dot_container);
        }

        /**
         * The first bind creates the pager adapter with a null click listener and then sets the
         * callback. Later binds swap in the new list and refresh the existing adapter.
         */
        void bind(Context context, News item, List<News> videos, NewsVideoPagerAdapter.NewsClickListener callback) {
            if (pagerAdapter == null) {
                pagerAdapter = new NewsVideoPagerAdapter(context, videos, null);
                viewPager.setAdapter(pagerAdapter);
                viewPager.addOnPageChangeListener(this);
                setCallback(callback);
            } else {
                pagerAdapter.setNewsList(videos);
                setCallback(callback);
                pagerAdapter.notifyDataSetChanged();
            }
            // Remembered so onPageSelected writes the page into the currently bound item rather
            // than an earlier one.
            news = item;
        }

        void setCallback(NewsVideoPagerAdapter.NewsClickListener callback) {
            pagerAdapter.setClickListener(callback);
        }

        void setCurrentItem(int position) {
            viewPager.setCurrentItem(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        /**
         * Rebuilds every dot on each bind. Dots after the first get a left margin, and the dot
         * matching the pager's current page is selected.
         */
        void setDotCount(int count) {
            dotContainer.removeAllViews();
            int dotSize = dotContainer.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.top_news_video_dot_size);
            int dotMargin = dotContainer.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.top_news_video_dot_margin);
            for (int i = 0; i < count; i++) {
                View dot = new View(dotContainer.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
                if (i > 0) {
                    params.leftMargin = dotMargin;
                }
                dot.setLayoutParams(params);
                dot.setBackgroundResource(ThemeResourceSets.videoDotBackgrounds[AppUtils.marketType]);
                dot.setSelected(i == viewPager.getCurrentItem());
                dotContainer.addView(dot);
            }
        }

        /**
         * Does nothing before the first bind, because the pager adapter is created there.
         * getVideoHeaderView calls it after bind.
         */
        void setPortrait(boolean isPortrait) {
            if (pagerAdapter != null) {
                pagerAdapter.setLarge(isPortrait);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageSelected(int position) {
            // Exactly one dot, the one for the chosen page, ends up selected.
            for (int i = 0; i < dotContainer.getChildCount(); i++) {
                dotContainer.getChildAt(i).setSelected(i == position);
            }
            if (news != null) {
                // Storing the page in the item lets the next bind restore it through
                // setCurrentItem.
                news.putExtra("videos_list_pos", position);
            }
        }
    }
}
