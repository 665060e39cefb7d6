/*
 * Small live-video banner showing a thumbnail, a title and an animated live mark, which opens the
 * video when tapped or just closes. onRestoreState reads the URLs, type, id and a per-language
 * title list from the arguments, and onBindViews loads the thumbnail through the image loader and
 * sets the title. onClick dispatches by type to Facebook, YouTube or an in-app video activity. The
 * close button and both open targets then notify the close listener, pass 65 to onReceiveEvent and
 * save a flag marking the live video closed.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.VideoNewsActivity;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;
import com.cunoraz.gifview.library.GifView;

import app.theme.ThemeResourceSets;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LiveVideoFragment extends BaseDataFragment implements View.OnClickListener {
    private Setting         settings;
    private GifView         liveMarkView;
    private OnCloseListener closeListener;
    private ImageView       closeButton;
    private ImageView       thumbnailView;
    private TextView        titleView;
    private String          title;
    private String          type;
    private String          newsId;
    private String          imageUrl;
    private String          videoUrl;

    private View            containerView;

    public interface OnCloseListener {
        void onClose();
    }

    @Override
    protected Request createRequest(int reqId) {
        return null;
    }

    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_live_video, viewGroup, false);
    }

    @Override
    protected void onViewCreated(View view) {
        closeButton  = view.findViewById(R.id.image_view_close_button);
        containerView = view.findViewById(R.id.linear_layout_live_video);
        thumbnailView = view.findViewById(R.id.image_view_video_thumbnail);
        titleView    = view.findViewById(R.id.text_view_live_video_title);
        liveMarkView = view.findViewById(R.id.image_view_live_mark);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // Settings are fetched once from MainActivity and reused; they give the language index for
        // the title here and for the language code in onClick.
        if (settings == null)
            settings = ((MainActivity) getActivity()).getSetting();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A single try covers all fields. The URLs, type and id are read first, so a missing
            // or one-element title list leaves only the title unset.
            try {
                AppUtils.logMessage("LiveVideoFragment", "LiveVideoFragment bundle");
                imageUrl = bundle.getString("image_url");
                videoUrl = bundle.getString("video_url");
                type     = bundle.getString("type");
                newsId   = bundle.getString("id");
                ArrayList<String> title = bundle.getStringArrayList("main_title");
                // Language 1 picks the second title entry and any other value the first; with the
                // default 2, a list of [a, b] yields a.
                if (settings.getIntExtra("language", 2) == 1)
                    this.title = title.get(1);
                else
                    this.title = title.get(0);
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
    }

    @Override
    protected void onBindViews(View view) {
        closeButton.setOnClickListener(this);
        containerView.setOnClickListener(this);
        thumbnailView.setOnClickListener(this);
        try {
            // The same theme fallback drawable, indexed by AppUtils.marketType, shows while
            // loading, on failure and for an empty URL; images are cached both in memory and on
            // disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .showImageOnFail(ThemeResourceSets.newsVideoThumbnailFallbacks[AppUtils.marketType])
                    .showImageOnLoading(ThemeResourceSets.newsVideoThumbnailFallbacks[AppUtils.marketType])
                    .showImageForEmptyUri(ThemeResourceSets.newsVideoThumbnailFallbacks[AppUtils.marketType])
                    .build();
            ImageLoader.getInstance().displayImage(imageUrl, thumbnailView, options);
            // The title is set inside the same try, so an exception from building the options or
            // from the loader leaves the title unset.
            titleView.setText(this.title);
        } catch (Exception e) {
            AppUtils.logThrowable("LiveVideoFragment", e);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted to the view's queue so the pause runs after pending view work; the live mark is
        // paused again on each resume.
        liveMarkView.post(new Runnable() {
            @Override
            public void run() {
                liveMarkView.pause();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The close button skips the open branch and goes straight to closing; ids other than the
        // three handled ones return before any closing.
        if (id != R.id.image_view_close_button) {
            // only the thumbnail and the container open the video
            if (id != R.id.image_view_video_thumbnail && id != R.id.linear_layout_live_video)
                return;

            // Both external types build a label as title_newsId_languageCode, e.g. title Live, id
            // 42 and language 0 give Live_42_ followed by LANGUAGE_CODES[0].
            if (type.equals("FB")) {
                MainActivity activity = (MainActivity) getActivity();
                activity.shareToFacebook(videoUrl);
                activity.openFacebookLive(title + "_" + newsId + "_" + AppConstants.LANGUAGE_CODES[settings.getIntExtra("language", 0)]);
            } else if (type.equals("YT")) {
                MainActivity activity = (MainActivity) getActivity();
                activity.openYoutube(videoUrl);
                activity.openYoutubeLive(title + "_" + newsId + "_" + AppConstants.LANGUAGE_CODES[settings.getIntExtra("language", 0)]);
            } else {
                // Any other type packs the url, id and headline into a News parcel and starts
                // VideoNewsActivity for result with request code 12346. Video controls are hidden
                // and the popup OpenX setting is attached.
                News news = new News();
                news.putExtra("video_url", videoUrl);
                news.putExtra("news_id", newsId);
                news.putExtra("headline", title);

                Intent i = new Intent(getActivity(), VideoNewsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("KEY_NEWS", news);
                bundle.putBoolean("KEY_SHOW_VIDEO_CONTROL", false);
                bundle.putParcelable("KEY_OPENX_SETTING", ((MainActivity) getActivity()).getOpenXSettingPopup());
                i.putExtras(bundle);
                getActivity().startActivityForResult(i, 12346);
            }
        }
        // Runs after opening as well as after the close button, so opening the video also closes
        // this banner and stores the closed flag through PreferenceStore.
        if (closeListener != null) {
            closeListener.onClose();
        }
        super.onReceiveEvent(65);
        settings.putExtra("live_video_closed", true);
        PreferenceStore.saveLiveVideoId(getActivity(), settings);
    }
}
