/*
 * Turns an incoming redirect URL into its final target. Token, checksum and digest are copied from
 * the entry URL into a signed request to the parameter endpoint, and a "200" reply yields the
 * URL-decoded value. Any other status is thrown as an Exception whose message is that status.
 */
package app.brilalix;

import app.model.ApiResponse;
import app.network.ApiClient;
import app.trade.UrlHandler;

import android.content.Context;
import android.net.Uri;

import com.google.gson.GsonBuilder;

import java.net.URLDecoder;

import okhttp3.HttpUrl;

public abstract class BrilalixParamProvider extends UrlHandler {

    @Override
    protected String getRedirectUrl() {
        return "https://m.marketdata.example/tsp/bchkredirect";
    }

    @Override
    public String resolveUrl(Context context, String entryUrl) throws Exception {
        Uri uri = Uri.parse(entryUrl);
        String token = uri.getQueryParameter("token");
        String checksum = uri.getQueryParameter("checksum");
        String digest = uri.getQueryParameter("digest");

        HttpUrl.Builder builder = HttpUrl.parse("https://ths.marketdata.example/bchk/api/getBCHKParam")
                .newBuilder()
                .addQueryParameter("token", token)
                .addQueryParameter("checksum", checksum)
                .addQueryParameter("digest", digest)
                .addQueryParameter("platform", "android")
                .addQueryParameter("appversion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);

        BrilalixLauncher.addSignature(builder);

        // The request goes through getSync and its body is read in place, so resolveUrl returns
        // only after the reply arrives; a null body or unparsable JSON throws to the caller.
        String body = ApiClient.getInstance().getSync(builder.toString()).body().string();
        ApiResponse mappedResponse = new GsonBuilder().create().fromJson(body, ApiResponse.class);
        // Compares ignoring case, unlike the callbacks. A null status fails this test and reaches
        // the throw.
        if ("200".equalsIgnoreCase(mappedResponse.status)) {
            return URLDecoder.decode(mappedResponse.value, "UTF-8");
        } else {
            throw new Exception(mappedResponse.status);
        }
    }
}
