/*
 * Handles the server reply to a signed app-link request by opening the returned deep link, or by
 * showing an error dialog when the request fails or the status is not "200". The launcher supplies
 * the Gson instance and the log tag. The activity receives the link and every dialog; when it is
 * null, outcomes are only logged.
 */
package app.brilalix;

import app.model.ApiResponse;
import app.trading2.StringIds2;
import app.util3.AppUtils;
import app.util3.Logger2;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class AppOpenCallback implements Callback {
    final BrilalixLauncher launcher;

    final FragmentActivity activity;

    AppOpenCallback(BrilalixLauncher brilalixTrading, FragmentActivity fragmentActivity) {
        this.launcher = brilalixTrading;
        this.activity = fragmentActivity;
    }

    @Override
    public void onFailure(Call call, IOException iOException) {
        Logger2.error(BrilalixLauncher.getTag(), iOException);
        if (this.activity != null) {
            activity.runOnUiThread(() -> AppUtils.showMessageDialog(activity, activity.getString(StringIds2.generalError)));
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read outside the try, so an IOException while reading it leaves onResponse
        // instead of reaching the error dialog below.
        String responseBody = response.body().string();
        try {
            final ApiResponse apiResponse = BrilalixLauncher.getGson(launcher).fromJson(responseBody, ApiResponse.class);
            if (activity != null) {
                String status = apiResponse.status;
                // 49586 is the hash code of "200", and equals still decides, so only the exact
                // string "200" opens the link. A null status throws here and ends in the
                // general-error dialog.
                if (status.hashCode() == 49586 && status.equals("200")) {
                    AppUtils.openDeepLink(activity, apiResponse.value, "com.brilalix.app.aos");
                } else {
                    activity.runOnUiThread(() -> AppUtils.showMessageDialog(activity, BrilalixLauncher.getErrorMessage(activity, apiResponse.status)));
                }
            }
        } catch (Exception e) {
            Logger2.error(BrilalixLauncher.getTag(), e);
            if (activity != null) {
                activity.runOnUiThread(() -> AppUtils.showMessageDialog(activity, activity.getString(StringIds2.generalError)));
            }
        }
    }
}
