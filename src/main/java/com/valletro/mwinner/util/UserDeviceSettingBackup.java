/*
 * Uploads the user's portfolio lists and current group to a settings endpoint, keyed by the device
 * id stored in the activity's settings intent. Each part is sent only when its hash differs from
 * the hash saved after the last accepted upload, and nothing is sent when neither part changed.
 * The request is posted asynchronously with OkHttp. When the server answers with code 100, the
 * hashes of the parts that were sent are written back and the portfolio is saved, which stops the
 * next call from resending them.
 */
package com.valletro.mwinner.util;

import android.content.Intent;
import android.net.Uri;

import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.google.gson.GsonBuilder;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import app.common.Util;
import app.dto.ApiResponse;
import app.cookie.InMemoryCookieJar;
import com.google.common.base.Joiner;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class UserDeviceSettingBackup {

    public static void backupAllSettings(MainActivity activity)
    {
        AppUtils.logMessage("UserDeviceSettingHandler", "backupAll");

        Intent setting = activity.getSetting();
        // A missing or empty device id cancels the backup before any payload is built.
        if (setting.getStringExtra("aa_device_id") == null || "".equals(setting.getStringExtra("aa_device_id"))) {
            return;
        }
        Map<String,Object> body = Maps.newHashMap();
        body.put("deviceid", setting.getStringExtra("aa_device_id"));
        body.put("platform", "android");
        body.put("appversion", "6.58.1");
        // cs is the MD5 of the device id joined with a fixed suffix, sent alongside the id.
        body.put("cs", Util.md5(setting.getStringExtra("aa_device_id") + "CHECKSUM_SALT_PLACEHOLDER"));

        String content = null;
        List<Map<String,Object>> dataList = Lists.newArrayList();

        // The new hashes are saved only on success, so a failed upload is retried on the next backup.
        final String portfolioHash = buildPortfolioHash();
        content = buildPortfolioPayload(portfolioHash);
        // Null when the portfolio payload was skipped, so the success handler leaves that stored
        // hash alone.
        final String sentPortfolioHash = content != null ? portfolioHash : null;
        if (content != null) {
            Map<String, Object> subsetSetting = Maps.newHashMap();
            subsetSetting.put("type", "ALL-P");
            subsetSetting.put("content", content);
            dataList.add(subsetSetting);
        }

        // The current group's key serves directly as its hash, unlike the portfolio part, which is
        // hashed with MD5.
        final String layoutHash = PortfolioManager.getInstance().getCurrentGroup().toKey();
        content = buildLayoutPayload(layoutHash);
        final String sentLayoutHash = content != null ? layoutHash : null;
        if (content != null) {
            Map<String, Object> subsetSetting = Maps.newHashMap();
            subsetSetting.put("type", "ALL-LS");
            subsetSetting.put("content", content);
            dataList.add(subsetSetting);
        }

        // Both payloads were null because neither hash changed, so no request is made.
        if (dataList.isEmpty()) {
            return; // all null
        }

        body.put("data", dataList);

        Request.Builder requestBuilder = new Request.Builder();
        // The host is chosen by AppConstants.environment, and any environment other than
        // production or UAT goes to the dev host.
        Request request = requestBuilder.url("https://" + (AppConstants.environment == AppConstants.Environment.PRODUCTION ? "wdata.example" : (AppConstants.environment == AppConstants.Environment.UAT ? "wdata-uat.example" : "wdata-dev.example")) + "/apps/setuserdevicesetting.ashx")
              .post(RequestBody.create(new GsonBuilder().create().toJson(body), MediaType.get("application/json; charset=utf-8")))
              .header("Accept-Encoding", "gzip")
              .header("Accept-Charset", "utf-8")
              .header("User-agent", "" + System.getProperty("http.agent"))
              .header("Authorization", "" + Util.getApiToken())
              .build();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Level NONE makes the interceptor log nothing.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        // A new client with its own in-memory cookie jar is built for each backup, so no cookies
        // carry over between calls.
        final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging)
                .connectTimeout(12, TimeUnit.SECONDS)
                .cookieJar(new InMemoryCookieJar())
                .build();

        Call call = client.newCall(request);
        // Callbacks run on an OkHttp background thread, so the hashes are saved on the UI thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e)
            {
                // Failures are only logged, and the stored hashes stay as they were.
                AppUtils.logThrowable("UserDeviceSettingHandler", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                final String responseText = response.body().string();
                try {
                    final ApiResponse result = new GsonBuilder().create().fromJson(responseText, ApiResponse.class);
                    // Only code 100 counts as success; any other code is logged with its message
                    // and the hashes stay unchanged.
                    if (result.code == 100) {
                        activity.runOnUiThread(() -> {
                            if (sentPortfolioHash != null) {
                                // The stored hash is the one computed before sending, so edits
                                // made while the request was in flight still differ and go up on
                                // the next backup.
                                PortfolioManager.getInstance().getPortfolio().portfolioBackupHash = sentPortfolioHash;
                            }
                            if (sentLayoutHash != null) {
                                PortfolioManager.getInstance().getPortfolio().latestSearchBackupHash = sentLayoutHash;
                            }
                            PortfolioManager.getInstance().savePortfolio(activity);
                        });
                        return;
                    }
                    AppUtils.logMessage("UserDeviceSettingHandler", "Error: " + result.message + " (" + result.code + ")");
                } catch (Exception e) {
                    AppUtils.logThrowable("UserDeviceSettingHandler", e);
                }
            }
        });
    }

    /**
     * Joins the current group's codes with "|", skipping null entries, and returns null when
     * newHash equals latestSearchBackupHash.
     */
    private static String buildLayoutPayload(String newHash)
    {
        String content = Joiner.on("|").skipNulls().join(PortfolioManager.getInstance().getCurrentGroup().codes);
        if (!newHash.equals(PortfolioManager.getInstance().getPortfolio().latestSearchBackupHash)) {
            return content;
        }

        return null;
    }

    /**
     * Serialises each portfolio as P<n>#<encoded name>#<codes joined by |>, with ";" between
     * portfolios. For example, portfolio A with codes x and y followed by B with no codes gives
     * "P1#A#x|y;P2#B#". Uri.encode escapes #, | and ; in names so they cannot break the format,
     * while codes are added unencoded.
     */
    private static String buildPortfolioPayload(String newHash)
    {
        String content = "";
        for (int i = 0; i < PortfolioManager.getInstance().getPortfolio().portfolios.size(); i ++) {
            String code = Uri.encode(PortfolioManager.getInstance().getPortfolioItem(i).name);

            content += "P" + (i + 1) + "#"+ code + "#";

            List<String> tags = PortfolioManager.getInstance().getPortfolioItem(i).codes;
            if (tags != null) {
                for (int t = 0; t < tags.size(); t ++) {
                    content += tags.get(t);
                    if (t + 1 != tags.size()) {
                        content += "|";
                    }
                }
            }
            if ((i + 1) != PortfolioManager.getInstance().getPortfolio().portfolios.size()) {
                content += ";";
            }
        }
        // The full string is built first even when the matching hash means null is returned.
        if (!newHash.equals(PortfolioManager.getInstance().getPortfolio().portfolioBackupHash)) {
            return content;
        }

        return null;
    }

    /** MD5 hex of the serialized portfolio entries. */
    private static String buildPortfolioHash()
    {
        // toKey values are concatenated with no separator before hashing.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < PortfolioManager.getInstance().getPortfolio().portfolios.size(); i ++) {
            sb.append(PortfolioManager.getInstance().getPortfolio().portfolios.get(i).toKey());
        }
        return AppUtils.md5Hex(sb.toString());
    }
}
