/*
 * Holds trading-account settings parsed from JSON and indexed by account key, in a singleton that
 * init can replace at any time. fetchConfig downloads fresh JSON with platform and version query
 * parameters. On a successful reply it rebuilds the singleton through init, saves the JSON with
 * ConfigStorage and notifies the listener. getInstance throws until init has run, and the
 * permission queries answer false for any key the config does not list.
 */
package app.trade;

import android.content.Context;
import android.os.Build;

import model.TradeConfig;
import model.TradingAccount;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.util3.Logger2;

import com.google.common.collect.Sets;

import storage.ConfigStorage;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class TradeProvider {
    private static TradeProvider instance = null;
    private static final String tag = "i";

    /**
     * Keeps the order of config.accounts; a repeated key keeps its first position but takes the
     * later account.
     */
    private Map<String, TradingAccount> itemsByKey;
    private TradeConfig config;

    private TradeProvider(String configJSON) {
        Logger2.debug(tag, "[TradeProvider] configJSON: " + configJSON);

        // Only @Expose fields are read, leniently. Malformed JSON throws from Gson, and a config
        // without an accounts list throws NullPointerException in the loop below.
        config = new GsonBuilder().setLenient().excludeFieldsWithoutExposeAnnotation().create().fromJson(configJSON, TradeConfig.class);
        itemsByKey = new LinkedHashMap<>();
        for(TradingAccount item : config.accounts)
            itemsByKey.put(item.key, item);

        Logger2.info(tag,"[TradeProvider] " + itemsByKey.toString());
    }

    public static TradeProvider getInstance() {
        synchronized (TradeProvider.class) {
            if (instance == null)
                throw new IllegalStateException("TradeProvider does not init");
            return instance;
        }
    }

    /**
     * The new provider is built before the assignment, so an exception in the constructor leaves
     * the previous instance unchanged.
     */
    public static void init(String configJson) {
        synchronized (TradeProvider.class) {
            instance = new TradeProvider(configJson);
        }
    }

    public static void fetchConfig(final Context context, String url, String appVersion, final OnConfigLoadedListener listener) {
        // HttpUrl.parse returns null for a malformed URL, which makes newBuilder throw
        // NullPointerException on the caller's thread. With appVersion "5.2" on SDK 33, the query
        // becomes platform=android&appversion=5.2&osversion=33.
        HttpUrl parsed = HttpUrl.parse(url);
        HttpUrl httpUrl = parsed.newBuilder()
                .addQueryParameter("platform", "android")
                .addQueryParameter("appversion", appVersion)
                .addQueryParameter("osversion", Build.VERSION.SDK_INT + "")
                .build();

        Logger2.debug(tag, "[initWithNewConfig] url: " + httpUrl.toString());

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Builds a new client on each call, with 10-second connect, read and write timeouts and no
        // retry after a connection failure.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();

        Request request = new Request.Builder()
                .url(httpUrl)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.error(tag, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();

                // A non-2xx reply is only logged: the current instance and the stored JSON stay as
                // they were, and the listener is not called.
                if (!response.isSuccessful()) {
                    Logger2.debug(tag, "[fetchConfig] HTTP " + response.code());
                    return;
                }

                try {
                    // This full Gson parse only supplies config.version for storage; init parses
                    // the same JSON again with the @Expose-only lenient reader.
                    TradeConfig config = new Gson().fromJson(json, TradeConfig.class);
                    TradeProvider.init(json);

                    // Saved after init, so a body that fails in the constructor is not stored.
                    ConfigStorage.save(context, config.version, json);

                    // The listener runs on OkHttp's worker thread, and only after both init and
                    // the save have succeeded.
                    if (listener != null) {
                        listener.onLoaded();
                    }
                } catch (Exception e) {
                    Logger2.error(tag, e);
                }
            }
        });
    }

    public static boolean isInitialized() {
        return instance != null && instance.itemsByKey != null;
    }

    /**
     * An unknown key gives false: isTradeEnabled("X") with no account "X" returns false, while a
     * listed account reports its permissions.tradeEnabled.
     */
    public boolean isTradeEnabled(String tradingKey) {
        return getItem(tradingKey) == null ? false : getItem(tradingKey).permissions.tradeEnabled;
    }

    public boolean isQuoteEnabled(String tradingKey) {
        return getItem(tradingKey) == null ? false : getItem(tradingKey).permissions.quoteEnabled;
    }

    public boolean isNewsEnabled(String tradingKey) {
        return getItem(tradingKey) == null ? false : getItem(tradingKey).permissions.newsEnabled;
    }

    /**
     * Builds a new, unordered HashSet on each call, so account order is not kept.
     */
    public Set<String> getTradeEnabledKeys() {
        Set<String> keys = Sets.newHashSet();

        for (String key : itemsByKey.keySet()) {
            if (itemsByKey.get(key).permissions.tradeEnabled) {
                keys.add(key);
            }
        }

        return keys;
    }

    public Set<String> getQuoteEnabledKeys() {
        Set<String> keys = Sets.newHashSet();

        for (String key : itemsByKey.keySet()) {
            if (itemsByKey.get(key).permissions.quoteEnabled) {
                keys.add(key);
            }
        }

        return keys;
    }

    public Set<String> getNewsEnabledKeys() {
        Set<String> keys = Sets.newHashSet();

        for (String key : itemsByKey.keySet()) {
            if (itemsByKey.get(key).permissions.newsEnabled) {
                keys.add(key);
            }
        }

        return keys;
    }

    public TradingAccount getItem(String key) {
        return itemsByKey.get(key);
    }

    public TradeConfig getConfig() { return config; }

    public interface OnConfigLoadedListener {
        void onLoaded();
    }
}
