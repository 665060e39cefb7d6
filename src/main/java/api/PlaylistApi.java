package api;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.model.VideoInfo2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Requests of the video feed API. Every call takes the API host (or base URL), the app version and the display
 * language (2 = traditional Chinese, 1 = simplified Chinese, else English) and answers through the callback on
 * the main thread with the response body. List requests page with the ids of the first and last video
 * already shown (null for the first page).
 */
public final class PlaylistApi {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PlaylistApi() {
    }

    private static String languageCode(int language) {
        return language == 2 ? "tc" : language == 1 ? "sc" : "en";
    }

    private static HttpUrl.Builder url(String baseUrl, String version, int language, String path) {
        // the callers hand the API's host ("wdata.quotes.example"), or a whole base URL; the top news
        // list's video header hands none and gets the host the other news lists name
        String host = baseUrl == null ? "wdata.example" : baseUrl;
        HttpUrl base = HttpUrl.parse(host.contains("://") ? host : "http://" + host + "/");
        if (base == null) {
            throw new IllegalArgumentException("bad API base URL: " + baseUrl);
        }
        return base.newBuilder().addPathSegments(path)
                .addQueryParameter("lang", languageCode(language))
                .addQueryParameter("ver", version == null ? "" : version);
    }

    private static void param(HttpUrl.Builder url, String name, String value) {
        if (value != null) {
            url.addQueryParameter(name, value);
        }
    }

    private static String ids(List<VideoInfo2> videos) {
        StringBuilder sb = new StringBuilder();
        for (VideoInfo2 v : videos) {
            if (v != null && v.id != null) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(v.id);
            }
        }
        return sb.toString();
    }

    private static void get(HttpUrl url, final ApiCallbacks.ApiCallback callback) {
        final String key = url.toString();
        CLIENT.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(callback::onNetworkError);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        MAIN.post(() -> callback.onFailure(key));
                        return;
                    }
                    final String body = response.body() != null ? response.body().string() : "";
                    MAIN.post(() -> callback.onSuccess(key, body));
                } catch (IOException e) {
                    MAIN.post(callback::onError);
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Channels (authors) matching the search. */
    public static void fetchAuthors(String baseUrl, String version, int language, ApiCallbacks.ApiCallback callback) {
        get(url(baseUrl, version, language, "authors").build(), callback);
    }

    /** Search words completing query. */
    public static void fetchSuggestions(String baseUrl, String version, int language, String query,
            ApiCallbacks.ApiCallback callback) {
        HttpUrl.Builder url = url(baseUrl, version, language, "search/suggest");
        param(url, "q", query);
        get(url.build(), callback);
    }

    /** Videos matching query. */
    public static void fetchVideos(String baseUrl, String version, int language, String query,
            ApiCallbacks.ApiCallback callback) {
        HttpUrl.Builder url = url(baseUrl, version, language, "search/videos");
        param(url, "q", query);
        get(url.build(), callback);
    }

    /** Videos of the last days days. */
    public static void fetchLatest(String baseUrl, String version, int language, int days,
            ApiCallbacks.ApiCallback callback) {
        HttpUrl.Builder url = url(baseUrl, version, language, "videos/latest");
        param(url, "days", String.valueOf(days));
        get(url.build(), callback);
    }

    /** A page of the new-release feed. */
    public static void fetchFeed(String baseUrl, String version, int language, String firstId, String lastId,
            int count, ApiCallbacks.ApiCallback callback) {
        HttpUrl.Builder url = url(baseUrl, version, language, "videos/feed");
        param(url, "first", firstId);
        param(url, "last", lastId);
        param(url, "count", String.valueOf(count));
        get(url.build(), callback);
    }

    /** A page of the new-release feed, of the server's page size. */
    public static void fetchFeed(String baseUrl, String version, int language, String firstId, String lastId,
            ApiCallbacks.ApiCallback callback) {
        HttpUrl.Builder url = url(baseUrl, version, language, "videos/feed");
        param(url, "first", firstId);
        param(url, "last", lastId);
        get(url.build(), callback);
    }

    /** The full new-release list with its categories. */
    public static void fetchFullList(String baseUrl, String version, int language, ApiCallbacks.ApiCallback callback) {
        get(url(baseUrl, version, language, "videos/all").build(), callback);
    }

    /** The most watched videos. */
    public static void fetchTopList(String baseUrl, String version, int language, ApiCallbacks.ApiCallback callback) {
        get(url(baseUrl, version, language, "videos/top").build(), callback);
    }

    /** Videos related to the video, from its channel first. */
    public static void fetchRelated(String baseUrl, String version, int language, String videoId, String channelId,
            ApiCallbacks.ApiCallback callback) {
        HttpUrl.Builder url = url(baseUrl, version, language, "videos/related");
        param(url, "vid", videoId);
        param(url, "channel", channelId);
        get(url.build(), callback);
    }

    /** The current state (availability, counts) of the videos. */
    public static void fetchVideoStates(String baseUrl, String version, int language, List<VideoInfo2> videos,
            ApiCallbacks.ApiCallback callback) {
        HttpUrl.Builder url = url(baseUrl, version, language, "videos/states");
        param(url, "ids", ids(videos));
        get(url.build(), callback);
    }

    /** The details of one video. */
    public static void fetchVideoDetail(String baseUrl, String version, int language, VideoInfo2 video,
            ApiCallbacks.ApiCallback callback) {
        HttpUrl.Builder url = url(baseUrl, version, language, "videos/detail");
        param(url, "vid", video.id);
        get(url.build(), callback);
    }

    /** A page of the videos of a channel (category, author or date list). */
    public static void fetchPlaylist(String baseUrl, String version, int language, String channel, String firstId,
            String lastId, int count, ApiCallbacks.ApiCallback callback) {
        HttpUrl.Builder url = url(baseUrl, version, language, "videos/playlist");
        param(url, "channel", channel);
        param(url, "first", firstId);
        param(url, "last", lastId);
        param(url, "count", String.valueOf(count));
        get(url.build(), callback);
    }

    /** A page of the videos of a channel, of the server's page size. */
    public static void fetchPlaylist(String baseUrl, String version, int language, String channel, String firstId,
            String lastId, ApiCallbacks.ApiCallback callback) {
        HttpUrl.Builder url = url(baseUrl, version, language, "videos/playlist");
        param(url, "channel", channel);
        param(url, "first", firstId);
        param(url, "last", lastId);
        get(url.build(), callback);
    }
}
