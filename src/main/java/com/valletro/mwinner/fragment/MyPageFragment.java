/*
 * Builds the account page: login and register actions, or, when the host activity reports a
 * logged-in user, that user's id, a profile picture from a web service and shortcuts to other
 * pages opened through the host. Every tappable view is bound to the single onClick handler. The
 * back key and the back/done event first close the change-password overlay, and the back key also
 * closes the in-page registration WebView, before the host is told to leave. Password changes go
 * through the host's request pipeline and return in onResponse2. Profile pictures are cropped,
 * uploaded with OkHttp and reloaded with Glide. getActivity() is cast to MainActivity throughout.
 */
package com.valletro.mwinner.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import kotlin.Unit;

import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.ClientFactoryKt;
import com.bumptech.glide.Glide;
import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import app.theme.ThemeResourceSets;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MyPageFragment extends BaseDataFragment implements View.OnClickListener {

    /*********************************************************************************************\
     * -- Private Static Final Members
    \*********************************************************************************************/

    private static final String TAG = "x0";

    /*********************************************************************************************\
     * -- Private Members
    \*********************************************************************************************/

    private View backButton;
    private View doneButton;
    private View loginButtonPanel;
    private View logoutButtonPanel;
    private TextView usernameView;
    private TextView loginView;
    private TextView registerView;
    private TextView changePwdView;
    private View portfolioView;
    private View priceAlertView;
    private View portfolioAnywhereView;
    private View recommendedNewsView;
    private WebView webView;
    private CircleImageView profileImage;
    /**
     * Shared settings object taken from the host in onRestoreState; the click handlers read the
     * language index, the price alert agreement flag and the device id from it, and write the
     * agreement flag and page_type.
     */
    private Setting setting;
    private View changePasswordLayout;
    /**
     * Holder for the change-password overlay's views, built once in onCreateContentView and reused
     * by validation, reset and response handling.
     */
    private ChangePasswordViews changePwdViews;

    /**
     * Registered in onRestoreState and launched only from a profile image click; its result goes
     * to onCropResult.
     */
    private ActivityResultLauncher<CropImageContractOptions> cropLauncher;

    /*********************************************************************************************\
     * -- Protected Methods
    \*********************************************************************************************/

    @Override
    protected com.valletro.android.dm.model.Request createRequest(final int requestCode) {
        // Only request code 0 yields a request; any other code returns null, so getRequest(0) in
        // the change-password click is the only request this page sends.
        com.valletro.android.dm.model.Request request = null;
        if (requestCode == 0) {
            request = new com.valletro.android.dm.model.Request();
            request.setAction(TAG);
            // change password request type
            request.addMainFlags(260);
        }
        return request;
    }

    @Override
    protected View onCreateContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle b) {
        View view = inflater.inflate(R.layout.fragment_my_page, container, false);

        backButton = view.findViewById(R.id.button_back);
        doneButton = view.findViewById(R.id.button_done);
        loginButtonPanel = view.findViewById(R.id.layout_before_login_button_panel);
        logoutButtonPanel = view.findViewById(R.id.layout_after_login_button_panel);
        profileImage = view.findViewById(R.id.image_view_profile);
        usernameView = view.findViewById(R.id.text_view_username);
        loginView = view.findViewById(R.id.text_view_login);
        registerView = view.findViewById(R.id.text_view_register);
        changePwdView = view.findViewById(R.id.text_view_change_pwd);
        portfolioView = view.findViewById(R.id.relative_layout_my_portfolio);
        priceAlertView = view.findViewById(R.id.relative_layout_price_alert);
        portfolioAnywhereView = view.findViewById(R.id.relative_layout_portfolio_anywhere);
        recommendedNewsView = view.findViewById(R.id.relative_layout_recommended_news);
        webView = view.findViewById(R.id.web_view);

        changePasswordLayout = view.findViewById(R.id.layout_change_password);
        changePwdViews = new ChangePasswordViews(changePasswordLayout);

        return view;
    }

    @Override
    protected void onViewCreated(final View root) {
        // With no logged-in user the panels keep the visibility set in the layout, so only the
        // logged-in case needs changes here.
        if (getActivity() != null && ((MainActivity) getActivity()).isLoggedIn()) {

            loginButtonPanel.setVisibility(View.GONE);
            logoutButtonPanel.setVisibility(View.VISIBLE);

            // The current user intent carries the user_id and member_id extras; user_id fills both
            // the header and the read-only id in the change-password overlay.
            Intent i = ((MainActivity)getActivity()).getCurrentUser();
            usernameView.setText(i.getStringExtra("user_id"));
            changePwdViews.userIdView.setText(i.getStringExtra("user_id"));
            fetchProfileImageUrl();

            portfolioAnywhereView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean handleKeyEvent(final int keyCode, final KeyEvent event) {
        // The overlay is checked before the web page, so one back press closes only the topmost
        // layer; returning true consumes the key, and false lets the host handle it.
        if (changePasswordLayout.getVisibility() == View.VISIBLE) {
            changePasswordLayout.setVisibility(View.GONE);
            // Clearing the fields here means a reopened overlay never shows passwords typed
            // earlier.
            changePwdViews.reset();
            return true;
        }

        if (webView.getVisibility() == View.VISIBLE) {
            hideWebPage();
            return true;
        }

        return false;
    }

    /*********************************************************************************************\
     * -- Private Methods
    \*********************************************************************************************/

    private void hideWebPage() {
        // Counterpart of showWebPage: the done button is hidden while the page is shown and
        // restored here.
        webView.setVisibility(View.GONE);
        doneButton.setVisibility(View.VISIBLE);
    }

    private void showWebPage(final String url) {
        webView.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.GONE);
        AppUtils.logInfo(TAG, "[showWebPage] " + url);
        webView.loadUrl(url);
    }

    @Override
    protected void onRestoreState(Bundle b) {
        super.onRestoreState(b);
        // Click handlers read setting without a null check, so they depend on this assignment
        // having run.
        setting = ((MainActivity)getActivity()).getSetting();

        cropLauncher = registerForActivityResult(new CropImageContract(), result -> {
            onCropResult(result);
        });
    }

    @Override
    protected void onBindViews(final View root) {
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        portfolioAnywhereView.setOnClickListener(this);
        priceAlertView.setOnClickListener(this);
        portfolioView.setOnClickListener(this);
        recommendedNewsView.setOnClickListener(this);
        loginView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        changePwdView.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        changePwdViews.changeButton.setOnClickListener(this);

        WebSettings webSettings = webView.getSettings();
        // JavaScript and wide viewport are enabled for the registration page loaded by
        // showWebPage.
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView v, final String url) {
                AppUtils.logInfo(TAG, "[shouldOverrideUrlLoading] " + url);
                // http and https return false so the WebView loads them itself; mailto is handed
                // to an email intent, and any other scheme falls through to return true, so the
                // WebView does not load it.
                switch (Uri.parse(url).getScheme()) {
                    case "http" :
                    case "https" :
                        return false;
                    case "mailto" :{
                        try {
                            Intent i = new Intent(Intent.ACTION_SEND);
                            // Removing the scheme prefix leaves just the address, passed as a
                            // one-element array as EXTRA_EMAIL expects.
                            i.putExtra(Intent.EXTRA_EMAIL, new String[]{url.replaceAll("mailto:", "")});
                            // The message/rfc822 type steers the chooser toward email apps.
                            i.setType("message/rfc822");
                            getActivity().startActivity(i);
                        } catch (Exception e) {
                            AppUtils.logThrowable(TAG, e);
                        }
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(final View view) {
        // Clicks arriving after the fragment is detached are ignored, since every branch needs the
        // host.
        if (getActivity() == null) {
            return;
        }

        MainActivity activity = (MainActivity) getActivity();

        switch (view.getId()) {
            case R.id.button_back :
            case R.id.button_done : {
                // Both buttons go through event 22, so an open change-password overlay is closed
                // before the page itself is left.
                onReceiveEvent(22);
                break;
            }

            case R.id.text_view_login : {
                // A simulated back press on the host runs before the next screen opens; the
                // portfolio, portfolio anywhere, price alert and news branches follow the same
                // order.
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                activity.showFullScreen(51, null, R.id.container_surface_2);
                break;
            }

            case R.id.text_view_register : {
                // The stored language index, default 0 when unset, selects the code from
                // AppConstants.LANGUAGE_CODES that goes into the path.
                showWebPage("https://accounts.provider.example/"
                        + AppConstants.LANGUAGE_CODES[setting.getIntExtra("language", 0)]
                        + "/mobile/mwregistration.aspx?device=android");
                break;
            }

            case R.id.text_view_change_pwd : {
                // Reset before showing, so leftover text and error labels from an earlier attempt
                // are cleared.
                changePwdViews.reset();
                changePasswordLayout.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.btn_change_pwd : {
                // Local checks run first and nothing is sent if they fail; the user id and both
                // passwords go as extras, and the host delivers the reply to onResponse2 through
                // this fragment.
                if (validateChangePassword()) {
                    MainActivity host = (MainActivity) getActivity();
                    if (host != null) {
                        com.valletro.android.dm.model.Request request = getRequest(0);
                        request.putExtra("user_id",
                                host.getCurrentUser().getStringExtra("user_id"));
                        request.putExtra("password", changePwdViews.currentPasswordEdit.getText().toString());
                        request.putExtra("new_password", changePwdViews.newPasswordEdit.getText().toString());
                        host.sendRequest(request, this);
                    }
                }
                break;
            }
            case R.id.image_view_profile : {
                // Only logged-in users can crop, because the upload needs the current user's
                // member_id.
                if (activity.isLoggedIn()) {
                    CropImageOptions options = new CropImageOptions();
                    options.fixAspectRatio = true;
                    // A null source uri with a fixed aspect ratio lets the cropper pick the image
                    // source and keep its crop shape locked.
                    cropLauncher.launch(new CropImageContractOptions(null, options));
                }
                break;
            }

            case R.id.relative_layout_my_portfolio : {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                activity.openPage(2);
                break;
            }
            case R.id.relative_layout_portfolio_anywhere : {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                activity.openPage(42);
                break;
            }
            case R.id.relative_layout_price_alert : {
                // On first use an agreement dialog is shown. Agreeing stores the flag, saves the
                // settings, then checks the device id: without one an error dialog appears,
                // otherwise page 95 opens. The disagree button has no listener, so it only closes
                // the dialog.
                if (!setting.getBooleanExtra("price_alert_agree_reminder", false)) {
                    progressDialog = AppUtils.createDialogWithNegative(getActivity(),
                            getString(R.string.price_alert_reminder_message),
                            getString(R.string.price_alert_reminder_agree),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setting.putExtra("price_alert_agree_reminder", true);
                                    PreferenceStore.saveSetting(getActivity(), setting);
                                    if (setting.getStringExtra("aa_device_id") == null) {
                                        progressDialog = AppUtils.createSimpleDialog(getActivity(),
                                                getString(R.string.price_alert_err_no_device_id_msg),
                                                getString(R.string.confirm), null);
                                        progressDialog.show();
                                    } else {
                                        ((MainActivity) getActivity()).openPage(95);
                                    }
                                }
                            }, getString(R.string.price_alert_reminder_disagree), null);
                    progressDialog.show();
                } else {
                    // Once agreed, the same device id check runs directly, with no dialog in
                    // front.
                    if (setting.getStringExtra("aa_device_id") == null) {
                        progressDialog = AppUtils.createSimpleDialog(activity,
                                getString(R.string.price_alert_err_no_device_id_msg),
                                getString(R.string.confirm), null);
                        progressDialog.show();
                    } else {
                        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                        activity.openPage(95);
                    }
                }
                break;
            }

            case R.id.relative_layout_recommended_news : {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                // Clears any page_type left in the shared setting before page 120 opens.
                setting.removeExtra("page_type");
                activity.openPage(120);
                break;
            }
        }
    }

    @Override
    public void onResponse2(final com.valletro.android.dm.model.Response response) {
        // Only replies to a request carrying main flag 260 are handled. The body is parsed as an
        // integer result code, and each known code picks a dialog message.
        if (((com.valletro.android.dm.model.Request) response.getParcelableExtra("request")).getMainFlags() ==
                260) {
            // result code returned by the change password service
            progressDialog = null;
            // Code 2 marks the current-password field inline instead of showing a dialog, and code
            // 100 clears the form before reporting success.
            switch (Integer.parseInt(response.getStringExtra("body"))) {
                case 1 : {
                    progressDialog = AppUtils.createSimpleDialog(getActivity(),
                            getResources().getString(R.string.setting_incomplete_information),
                            getResources().getString(R.string.ok), null);
                    break;
                }
                case 3 : {
                    progressDialog = AppUtils.createSimpleDialog(getActivity(),
                            getResources().getString(R.string.setting_invalid_account),
                            getResources().getString(R.string.ok), null);
                    break;
                }
                case 2 : {
                    changePwdViews.currentPasswordError.setVisibility(View.VISIBLE);
                    break;
                }
                case 100 : {
                    changePwdViews.reset();
                    progressDialog = AppUtils.createSimpleDialog(getActivity(),
                            getResources().getString(R.string.setting_update_success),
                            getResources().getString(R.string.ok), null);
                    break;
                }
                case 901 : {
                    progressDialog = AppUtils.createSimpleDialog(getActivity(),
                            getResources().getString(R.string.setting_update_fail),
                            getResources().getString(R.string.ok), null);
                    break;
                }
                case 999 : {
                    progressDialog = AppUtils.createSimpleDialog(getActivity(),
                            getResources().getString(R.string.setting_system_error),
                            getResources().getString(R.string.ok), null);
                    break;
                }
            }
            // progressDialog stays null for code 2 and for any code not listed, so nothing is
            // shown in those cases.
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void onReceiveEvent(int event) {
        switch (event) {
            case 22 : {
                // When the overlay is open this event only hides it and leaves its fields as they
                // are; otherwise the host gets a back press. Every other event goes to the
                // superclass.
                if (changePasswordLayout.getVisibility() == View.VISIBLE) {
                    changePasswordLayout.setVisibility(View.GONE);
                } else {
                    getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
                }
                break;
            }
            default : {
                super.onReceiveEvent(event);
            }
        }
    }

    /**
     * Also called from the upload callback after a successful upload, when the fragment may
     * already be detached, hence the isAdded and activity guards.
     */
    private void fetchProfileImageUrl() {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        Intent i = ((MainActivity)getActivity()).getCurrentUser();
        if (i == null) return;

        // The member id gets the prefix PRO, and cs is the MD5 hex of that id plus a fixed suffix.
        // For member_id 123 the query is memberid=PRO123 and cs=md5Hex("PRO123" + suffix), the
        // same pair the upload form sends.
        String memberId = "PRO" + i.getStringExtra("member_id");

        StringBuilder sb = new StringBuilder();
        sb.append("https://wdata.provider.example/apps/getprofileimage.ashx");
        sb.append("?memberid=").append(memberId);
        sb.append("&cs=").append(AppUtils.md5Hex(memberId + "YOUR_CHECKSUM_SALT"));
        AppUtils.logInfo(TAG, "[loadProfileImageUrl] url: " + sb.toString());
        // The Glide load is passed to runOnScope with this fragment, the same helper
        // showNetworkErrorDialog uses for work that can start on an OkHttp callback thread.
        ClientFactoryKt.runOnScope(this, () -> displayProfileImage(sb));
    }

    /**
     * Returns Unit, here null, so it can serve as the Kotlin lambda body passed to runOnScope.
     */
    private Unit displayProfileImage(StringBuilder sb) {
        // The default picture for the current theme index is shown when the image URL fails to
        // load.
        Drawable d = androidx.core.content.ContextCompat.getDrawable(getActivity(),
                ThemeResourceSets.defaultProfileImages[AppUtils.themeIndex]);

        Glide.with(getActivity())
                .load(sb.toString())
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(d)
                .into(profileImage);
        return null;
    }

    /**
     * Sends the cropped file as a multipart form with the cs checksum, the PRO-prefixed member id
     * and the image as a PNG part. A new client is built per call, with a 10-second connect
     * timeout and no retry on connection failure. Both callbacks run on an OkHttp background
     * thread, which is why the follow-up work goes through runOnScope.
     */
    private void uploadProfileImage(File photoFile) {
        if (getActivity() == null) return;

        if (!((MainActivity)getActivity()).isLoggedIn()) return;

        String memberId = "PRO" + ((MainActivity)getActivity()).getCurrentUser().getStringExtra("member_id");

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("cs", AppUtils.md5Hex(memberId + "YOUR_CHECKSUM_SALT"))
                .addFormDataPart("memberid", memberId)
                .addFormDataPart("profile", photoFile.getName(),
                        RequestBody.create(MediaType.parse("image/png"), photoFile)
                ).build();

        Request requestImage = new Request.Builder()
                .url("https://wdata.provider.example/apps/setprofileimage.ashx")
                .post(requestBody)
                .build();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();

        client.newCall(requestImage).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppUtils.logThrowable(TAG, e);
                showNetworkErrorDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The server answers with a plain result string; only "100" counts as success and
                // triggers a reload of the picture, and any other text shows the network error
                // dialog.
                String result = response.body().string();
                AppUtils.logInfo(TAG, "[uploadProfileImage] "+ result);
                if ("100".equals(result)) {
                    fetchProfileImageUrl();
                } else {
                    showNetworkErrorDialog();
                }
            }
        });
    }

    private void onCropResult(CropImageView.CropResult result) {
        if (result.isSuccessful()) {
            // When no file path can be resolved the upload is skipped with no message.
            String filePath = result.getUriFilePath(getActivity(), false);
            if (filePath != null) {
                File photoFile = new File(filePath);
                uploadProfileImage(photoFile);
            }
        } else {
            // Any unsuccessful crop is only logged and nothing is uploaded.
            AppUtils.logError(TAG, "Error when crop image", result.getError());
        }
    }

    private void showNetworkErrorDialog() {
        // Wrapped in runOnScope because both upload callbacks call this from OkHttp's thread,
        // while the dialog is a view operation.
        ClientFactoryKt.runOnScope(this, () -> {
            progressDialog = AppUtils.createSimpleDialog(getActivity(),
                    getString(R.string.network_error), getString(R.string.ok), null);
            progressDialog.show();
            return null;
        });
    }

    /**
     * Clears old errors, then checks the new password's length and characters and, separately, the
     * retype match, so both error labels can show at once. The current password is not checked
     * here; the server reports a wrong one as code 2.
     */
    private boolean validateChangePassword() {
        changePwdViews.retypePasswordError.setVisibility(View.INVISIBLE);
        changePwdViews.newPasswordError.setVisibility(View.INVISIBLE);
        changePwdViews.currentPasswordError.setVisibility(View.INVISIBLE);

        boolean result = true;

        final int length = changePwdViews.newPasswordEdit.getText().toString().length();
        // The length check wins over the pattern: "abc" (3 chars) shows the length message, while
        // "Abc12" (5 chars) passes the length and fails the pattern because of the uppercase
        // letter.
        if (length < 4 || length > 15) {
            result = false;
            changePwdViews.newPasswordError.setVisibility(View.VISIBLE);
            changePwdViews.newPasswordError.setText(R.string.change_password_invalid_length);

        } else if (!changePwdViews.newPasswordEdit.getText().toString().matches("^[0-9a-z]{4,15}$")){
            result = false;
            changePwdViews.newPasswordError.setVisibility(View.VISIBLE);
            changePwdViews.newPasswordError.setText(R.string.change_password_invalid_pwd);

        }

        if (!changePwdViews.newPasswordEdit.getText().toString().equals(changePwdViews.retypePasswordEdit.getText().toString())) {
            result = false;
            changePwdViews.retypePasswordError.setVisibility(View.VISIBLE);
            changePwdViews.retypePasswordError.setText(R.string.change_password_not_match);
        }
        if (result) {
            changePwdViews.hideErrors();
        }

        return result;
    }

    /**
     * Looks up the overlay's views once from its root so the fragment can reach them as plain
     * fields.
     */
    private static class ChangePasswordViews{
        TextView userIdView;
        Button changeButton;
        EditText currentPasswordEdit;
        EditText newPasswordEdit;
        EditText retypePasswordEdit;
        TextView currentPasswordError;
        TextView newPasswordError;
        TextView retypePasswordError;

        ChangePasswordViews(View root) {
            userIdView = root.findViewById(R.id.text_view_user_id);
            changeButton = root.findViewById(R.id.btn_change_pwd);
            currentPasswordEdit = root.findViewById(R.id.edit_text_current_pw);
            newPasswordEdit = root.findViewById(R.id.edit_text_new_pw);
            retypePasswordEdit = root.findViewById(R.id.edit_text_retype_pw);
            currentPasswordError = root.findViewById(R.id.text_view_current_pw_error);
            newPasswordError = root.findViewById(R.id.text_view_new_pw_error);
            retypePasswordError = root.findViewById(R.id.text_view_retype_pw_error);
        }

        void hideErrors() {
            currentPasswordError.setVisibility(View.INVISIBLE);
            newPasswordError.setVisibility(View.INVISIBLE);
            retypePasswordError.setVisibility(View.INVISIBLE);
        }

        /**
         * Clears the errors and all three password fields; the user id label is left as set in
         * onViewCreated.
         */
        void reset() {
            hideErrors();
            currentPasswordEdit.setText("");
            newPasswordEdit.setText("");
            retypePasswordEdit.setText("");
        }
    }
}
