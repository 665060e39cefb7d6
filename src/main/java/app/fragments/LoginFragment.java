/*
 * Runs the login screen. It restores the remembered user id, sends a login request built from the
 * form, handles the reply, and decorates the screen with either a promo web view or a downloaded
 * background image chosen by language. mSetting, cached from the activity in onRestoreState, is
 * the shared store that the click handlers, onResume and onResponse2 read and write; each write is
 * followed by a PreferenceStore save. onResponse2 handles replies whose request carries main flag
 * 4, the flag createRequest adds for id 0. The success dialogs and the account-change notice route
 * their dismissal to onDismiss. onResume adds a layout listener and web views that onPause removes
 * and destroys again.
 */
package app.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.User;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;
import v4.QuoteApiService;
import di.ServiceLocator;
import login.background.ApiLoginBgConfig;

public class LoginFragment extends BaseDataFragment
        implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener,
        DialogInterface.OnDismissListener {

    private static final String TAG = "LoginFragment";

    private EditText mEditTextUserId;

    private EditText mEditTextPassword;

    private TextView mTextViewForgetPassword;

    private ToggleButton mToggleButtonRemember;

    private Button mButtonLogin;

    private Button mButtonCancel;

    private Setting mSetting;

    /**
     * mWebView and mWebViewcusSc are created only in promo mode in onResume and destroyed in
     * onPause.
     */
    private WebView mWebView;

    private WebView mWebViewcusSc;

    private WebView mWebViewFreeRegistration;

    /**
     * Holds the promo web view while in promo mode.
     */
    private LinearLayout mLlOpenX;

    /**
     * Background layout whose top margin onGlobalLayout shifts.
     */
    private View mLlLoginDefault;

    private ImageView mLoginDefaultImageView;

    private ImageView mLoginPromoteImageView;

    /**
     * Last HTML read for the free registration view.
     */
    private String mFreeRegistrationHtml;

    /**
     * Root watched by onGlobalLayout.
     */
    private View mLayoutSelectLoginSkin;

    /**
     * Catches every link the free registration page tries to follow. It returns true, so the web
     * view loads nothing itself; instead it shows full screen 52 with the URL and the activity's
     * landscape flag in the landing container.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MainActivity activity = (MainActivity) getActivity();
            int id = 52;
            Bundle data = new Bundle();
            data.putString("message", url);
            data.putBoolean("landscape_enabled",
                    activity.isLandscapeEnabled());
            activity.showFullScreen(id, data, R.id.container_landing);
            return true;
        }
    };

    /**
     * @return Request
     */
    @Override
    protected Request createRequest(int id) {
        Request request = new Request();
        request.setAction(TAG);
        // Only id 0 gets main flag 4, the flag onResponse2 treats as a login reply. Any other id
        // yields a request with only the action set.
        switch (id) {
        case 0:
            request.addMainFlags(4);
            break;

        default:
            break;
        }
        return request;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        // Clicks on the root reach onClick, where an unmatched id falls to the no-op default.
        v.setOnClickListener(this);

        mLayoutSelectLoginSkin = v.findViewById(R.id.layout_login);

        mLlLoginDefault = v.findViewById(R.id.layout_login_background);
        mLlOpenX = (LinearLayout) v
                .findViewById(R.id.layout_openx_login_skin);
        mLoginDefaultImageView = (ImageView) v
                .findViewById(R.id.image_view_default_login_skin);

        mLoginPromoteImageView = (ImageView) v.findViewById(R.id.image_view_promote);

        mWebViewFreeRegistration = (WebView) v
                .findViewById(R.id.web_view_free_registration);

        mButtonLogin = (Button) v.findViewById(R.id.button_login);
        mButtonCancel = (Button) v.findViewById(R.id.button_cancel);

        mEditTextUserId = (EditText) v.findViewById(R.id.edit_text_user_id);
        mEditTextPassword = (EditText) v.findViewById(R.id.edit_text_password);

        mTextViewForgetPassword = (TextView) v
                .findViewById(R.id.text_view_forget_password);

        mToggleButtonRemember = (ToggleButton) v
                .findViewById(R.id.toggle_button_remember);

        return v;
    }

    @Override
    protected void onViewCreated(View v) {
        // Support different screen sizes
        float dpWidth = getResources().getDisplayMetrics().widthPixels / getResources()
                .getDisplayMetrics().density;
        // dp width is pixel width divided by density. For example, 1080 / 3.0 = 360 picks the 360
        // art, while 480 / 1.5 = 320 is not above 320 and gets the 320 art.
        if (dpWidth > 320) {
            mLoginDefaultImageView
                    .setImageResource(R.drawable.login_fallback_360);
        } else {
            mLoginDefaultImageView
                    .setImageResource(R.drawable.login_fallback_320);
        }
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // While the account-change flag set in onResponse2 is true, any key event consumes the
        // flag once, shows its notice and reports the event as handled.
        if (mSetting
                .getBooleanExtra("flag_show_different_account_login_aacloud_msg", false)) {
            mSetting.removeExtra(
                    "flag_show_different_account_login_aacloud_msg");
            progressDialog = AppUtils.createSimpleDialog(getActivity(),
                    getString(R.string.login_diff_account_aacloud_auto_backup_reset),
                    getString(R.string.ok), null);
            // Dismissing the notice runs onDismiss, which goes back and reloads ads.
            progressDialog.setOnDismissListener(this);
            progressDialog.show();
            return true;
        }
        return false;
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // onBindViews, onResume and every handler rely on this being set.
        mSetting = ((MainActivity) getActivity()).getSetting();
    }

    @Override
    public void onReceiveEvent(int id) {
        switch (id) {
        case 1:
            // Event 1 is not passed on to the base class
            break;

        default:
            super.onReceiveEvent(id);
            break;
        }
    }

    @Override
    protected void onBindViews(View v) {

        // Load user id
        if (mSetting.getBooleanExtra("remember_user_id", false)) {
            mToggleButtonRemember.setChecked(true);
        } else {
            mToggleButtonRemember.setChecked(false);
        }
        // The user id is filled in only when remembering is on, and the stored value is trimmed.
        if (mToggleButtonRemember.isChecked()) {
            mEditTextUserId.setText(
                    mSetting.getStringExtra("user_id").trim());
        }

        // Add listeners
        mButtonLogin.setOnClickListener(this);
        mButtonCancel.setOnClickListener(this);
        mTextViewForgetPassword.setOnClickListener(this);
        mToggleButtonRemember.setOnClickListener(this);

        mWebViewFreeRegistration.setWebViewClient(mWebViewClient);
        // JavaScript is on and text zoom is pinned at 100 %, so the system font scale does not
        // resize the page.
        mWebViewFreeRegistration.getSettings().setJavaScriptEnabled(true);
        mWebViewFreeRegistration.getSettings().setTextZoom(100);
        mWebViewFreeRegistration.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebViewFreeRegistration.setHorizontalScrollBarEnabled(false);
        mWebViewFreeRegistration.setVerticalScrollBarEnabled(false);
        // Stays hidden until loadFreeRegistration finds enough HTML.
        mWebViewFreeRegistration.setVisibility(View.INVISIBLE);
        if (getString(R.string.is_tablet).equalsIgnoreCase("true")) {
            mWebViewFreeRegistration.setInitialScale(AppConstants.TABLET_INITIAL_SCALE);
        }
        mWebViewFreeRegistration.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_MOVE stops the page from scrolling, while taps still reach it.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        ((MainActivity) getActivity()).dispatchEvent(44);
        super.onPause();
        // Pairs with the add in onResume, so listeners do not pile up across resumes.
        mLayoutSelectLoginSkin.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        // Detaches the promo web view added in onResume, so it is free to be added again next
        // time; a view that still has a parent cannot be added elsewhere.
        mLlOpenX.removeAllViews();

        // The hidden web views are destroyed and dropped so that onResume builds fresh ones.
        if (mWebView != null) {
            mWebView.destroy();
        }
        mWebView = null;

        if (mWebViewcusSc != null) {
            mWebViewcusSc.destroy();
        }
        mWebViewcusSc = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        // Promo mode needs a current title longer than 50 chars and an access level of 0 or below,
        // read as -1 when none is stored. The same test below decides whether the hidden web views
        // load.
        if (activity.getCurrentTitle().length() > 50
                && mSetting.getIntExtra("user_access_level", -1) <= 0) {
            mLlOpenX.addView(activity.getPromoWebView());
            mLoginDefaultImageView.setVisibility(View.INVISIBLE);
        } else {
            mLoginDefaultImageView.setVisibility(View.VISIBLE);
            mLoginPromoteImageView.setVisibility(View.GONE);
            try {
                // Any exception from the lookup or from the per-language entries is logged in the
                // catch, and the default image stays visible.
                QuoteApiService remoteApi = (QuoteApiService) ServiceLocator.get(QuoteApiService.class);
                ApiLoginBgConfig thisBackgroundSetting = remoteApi.getLoginBackgroundConfig();
                // With no config, only the default image shows.
                if (thisBackgroundSetting != null) {
                    int language = mSetting.getIntExtra("language", 0);
                    String filepath;

                    // Languages 0, 1 and 2 pick the En, Sc and Tc entries. Each one pans the
                    // window instead of resizing it for the soft keyboard, shows the decoded local
                    // file, and links the image to that entry's landing page. Any other value
                    // leaves the promote image gone.
                    switch (language) {
                    case 1:

                        requireActivity().getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        filepath = thisBackgroundSetting.getSc().getLocalFilePath();
                        Bitmap simplifiedChineseBitmap = BitmapFactory.decodeFile(filepath);
                        mLoginPromoteImageView.setImageBitmap(simplifiedChineseBitmap);
                        mLoginPromoteImageView.setVisibility(View.VISIBLE);
                        mLoginPromoteImageView.setOnClickListener(view -> openLanguage1SkinLink(thisBackgroundSetting, view));
                        break;
                    case 2:
                        requireActivity().getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        filepath = thisBackgroundSetting.getTc().getLocalFilePath();
                        Bitmap traditionalChineseBitmap = BitmapFactory.decodeFile(filepath);
                        mLoginPromoteImageView.setImageBitmap(traditionalChineseBitmap);
                        mLoginPromoteImageView.setVisibility(View.VISIBLE);
                        mLoginPromoteImageView.setOnClickListener(view -> openLanguage2SkinLink(thisBackgroundSetting, view));
                        break;
                    case 0:
                        requireActivity().getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        filepath = thisBackgroundSetting.getEn().getLocalFilePath();
                        Bitmap bitmap = BitmapFactory.decodeFile(filepath);
                        mLoginPromoteImageView.setImageBitmap(bitmap);
                        mLoginPromoteImageView.setVisibility(View.VISIBLE);
                        mLoginPromoteImageView.setOnClickListener(view -> openDefaultSkinLink(thisBackgroundSetting, view));
                        break;
                    default:
                        break;
                    }
                }
            } catch (Exception ex) {
                AppUtils.logThrowable(TAG, ex);
            }
        }

        //log
        if (activity.getCurrentTitle().length() > 50 && mSetting.getIntExtra("user_access_level", -1) <= 0) {

            // The existing instance is reused if onPause has not destroyed it.
            if (mWebView == null) {
                mWebView = new WebView(activity);
            }

            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setTextZoom(100);

            AppUtils.logMessage(TAG, "LoginSkinLogUrl:" + ((MainActivity) getActivity()).getPrimaryTitle());

            // Loads a page whose only content is a zero-size image with the primary title as its
            // source, so that address is requested while nothing is drawn. This web view is not
            // added to any layout here.
            mWebView.loadDataWithBaseURL("http://hkg1.quotes.example/",
                    "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body>" +
                            "<img src='"+ ((MainActivity) getActivity()).getPrimaryTitle() +"' width='0' height='0' alt=''" +
                            " style='width: 0px; height: 0px;' /></body></html>", "text/html", "utf-8",
                    null);

            //client script
            if (mWebViewcusSc == null) {
                mWebViewcusSc = new WebView(activity);
            }

            mWebViewcusSc.getSettings().setJavaScriptEnabled(true);
            mWebViewcusSc.getSettings().setTextZoom(100);

            AppUtils.logMessage(TAG, "LoginSkinClientScript:" + ((MainActivity) getActivity()).getSecondaryTitle());
            // The secondary title is loaded as HTML only when it is longer than 10 chars.
            if (((MainActivity) getActivity()).getSecondaryTitle().length() > 10) {
                mWebViewcusSc
                        .loadDataWithBaseURL(null, ((MainActivity) getActivity()).getSecondaryTitle(),
                                "text/html", "utf-8", null);
            }
        }
        MainActivity a = (MainActivity) getActivity();
        Setting s = a.getSetting();
        int lang = s.getIntExtra("language", 0);
        // Reports the activity's base URL for this access state and language, with "login"
        // appended.
        a.reportEvent(a.getBaseUrl(a.hasFullAccess(), lang) + "login");
        // Removed again in onPause.
        mLayoutSelectLoginSkin.getViewTreeObserver().addOnGlobalLayoutListener(this);
        loadFreeRegistration();

        if (getArguments() != null) {
            String userId = getArguments().getString("id");
            // Arguments are cleared after use, so a later resume does not overwrite the typed id
            // with the passed one.
            setArguments(null);
            if (!TextUtils.isEmpty(userId)) {
                mEditTextUserId.setText(userId);
            }
        }
    }

    @Override
    public void onStop() {
        // Both fields are emptied on stop, so a stopped screen keeps no typed password.
        mEditTextUserId.setText("");
        mEditTextPassword.setText("");
        super.onStop();
    }

    private void loadFreeRegistration() {
        MainActivity a = (MainActivity) getActivity();
        mFreeRegistrationHtml = a.getLastSymbol();
        // The view is shown only for non-null HTML of at least 50 chars; 49 chars leaves it
        // invisible.
        if (mFreeRegistrationHtml != null && mFreeRegistrationHtml.length() >= 50) {
            mWebViewFreeRegistration.setVisibility(View.VISIBLE);
            mWebViewFreeRegistration
                    .loadDataWithBaseURL("", mFreeRegistrationHtml, "text/html", "utf-8", "");
        } else {
            mWebViewFreeRegistration.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * OnClick
     * 
     * @param v view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_login:
            AppUtils.hideKeyboard(getActivity(), mEditTextUserId);

            // Save user id preference
            mSetting.putExtra("remember_user_id", mToggleButtonRemember.isChecked());
            mSetting.putExtra("user_id",
                    mEditTextUserId.getText().toString().trim());
            PreferenceStore.saveRememberUserId(getActivity(), mSetting);
            PreferenceStore.saveUserId(getActivity(), mSetting);

            // Validate input
            if (mEditTextUserId.getText().toString().trim().equals("")
                    || mEditTextPassword.getText().toString().trim().equals("")) {
                progressDialog = AppUtils.createSimpleDialog(getActivity(),
                        getString(R.string.login_invalid_input),
                        getString(R.string.ok), null);
                progressDialog.show();
            } else {
                Request request = getDefaultRequest();
                request.putExtra("user_id",
                        mEditTextUserId.getText().toString().trim());
                // Only the MD5 hex of the trimmed password goes into the request.
                request.putExtra("password", AppUtils.md5Hex(mEditTextPassword
                        .getText().toString().trim()));
                int style;
                // Market types 1, 0, 3 and 2 map to styles 4, 3, 5 and 6, and any other value maps
                // to 3. buildForgetPasswordUrl repeats this table.
                switch (AppUtils.marketType) {
                case 1:
                    style = 4;
                    break;
                case 0:
                    style = 3;
                    break;
                case 3:
                    style = 5;
                    break;
                case 2:
                    style = 6;
                    break;
                default:
                    style = 3;
                    break;
                }
                request.putExtra("style", style);
                // The language falls back to 2 when unset.
                request.putExtra("language",
                        mSetting.getIntExtra("language", 2));
                ((MainActivity) getActivity()).sendRequest(request, this);
            }
            break;

        case R.id.button_cancel:
            ((MainActivity) getActivity()).onKeyDown(KeyEvent.KEYCODE_BACK, null);
            break;

        case R.id.text_view_forget_password:
            MainActivity activity = (MainActivity) getActivity();
            int id = 52;
            Bundle data = new Bundle();
            data.putString("message", buildForgetPasswordUrl());
            data.putBoolean("source", true);
            activity.showFullScreen(id, data, R.id.container_landing);
            break;

        // Toggling saves the choice and the current user id at once, without waiting for a login.
        case R.id.toggle_button_remember:
            AppUtils.logMessage(TAG,
                    "mToggleButtonRemember.isChecked():" + mToggleButtonRemember.isChecked());
            mSetting.putExtra("remember_user_id", mToggleButtonRemember.isChecked());
            mSetting.putExtra("user_id",
                    mEditTextUserId.getText().toString().trim());
            PreferenceStore.saveRememberUserId(getActivity(), mSetting);
            PreferenceStore.saveUserId(getActivity(), mSetting);
            break;

        default:
            break;
        }
    }

    /**
     * For example, market type 2 on a phone with language 1 gives style=6, then &language= plus
     * LANGUAGE_CODES[1]. Tablets also get &enableviewport=0.
     */
    private String buildForgetPasswordUrl() {
        // Add style
        int style;
        switch (AppUtils.marketType) {
        case 1:
            style = 4;
            break;
        case 0:
            style = 3;
            break;
        case 3:
            style = 5;
            break;
        case 2:
            style = 6;
            break;
        default:
            style = 3;
            break;
        }
        String url = "http://www.quotes.example/apps/data/iphone/member/forgetpassword3.aspx?action=password&platform=android&style="
                + style;

        // Add language
        url = new StringBuilder(url).append("&language=")
                .append(AppConstants.LANGUAGE_CODES[mSetting.getIntExtra("language", 0)])
                .toString();

        // Enable viewport setting on tablets
        if (getString(R.string.is_tablet)
                .equalsIgnoreCase("true")) {
            url = new StringBuilder(url).append("&enableviewport=0").toString();
        }
        return url;
    }

    /**
     * Opens the En landing address with ACTION_VIEW. Any failure, such as no app handling it, is
     * ignored.
     */
    private void openDefaultSkinLink(ApiLoginBgConfig thisDefaultSetting, View v) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(thisDefaultSetting.getEn().getLanding())));
        } catch (Exception e) {
            // No action
        }
    }

    /**
     * Same as the default link, using the Sc entry.
     */
    private void openLanguage1SkinLink(ApiLoginBgConfig thisTcSetting, View v) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(thisTcSetting.getSc().getLanding())));
        } catch (Exception e) {
            // No action
        }
    }

    /**
     * Same as the default link, using the Tc entry.
     */
    private void openLanguage2SkinLink(ApiLoginBgConfig thisTcSetting, View v) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(thisTcSetting.getTc().getLanding())));
        } catch (Exception e) {
            // No action
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // With an attached activity, this goes back and then reloads ads with false. The success
        // dialogs and the account-change notice use it; the invalid-input and failure dialogs set
        // no dismiss listener.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).onKeyDown(KeyEvent.KEYCODE_BACK, null);
            ((MainActivity) getActivity()).loadAds(false);
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        mLayoutSelectLoginSkin.getWindowVisibleDisplayFrame(r);
        int screenHeight = mLayoutSelectLoginSkin.getRootView().getHeight();
        // Root height minus visible frame height. For example, a 1920 root with a visible frame
        // from 0 to 1100 gives 820.
        int heightDiff = screenHeight - (r.bottom - r.top);
        RelativeLayout.LayoutParams marginParams;
        // Above 100 px, the background is pulled up by the hidden part, -(1920 - 1100) = -820, but
        // only while the margin is still 0, so repeated layouts do not reapply it. At 100 or less,
        // the margin returns to 0.
        if (heightDiff > 100) {
            marginParams = (RelativeLayout.LayoutParams) mLlLoginDefault.getLayoutParams();
            if (marginParams.topMargin == 0) {
                marginParams.topMargin = -(screenHeight - r.bottom);
                mLlLoginDefault.setLayoutParams(marginParams);
            }
        } else {
            marginParams = (RelativeLayout.LayoutParams) mLlLoginDefault.getLayoutParams();
            if (marginParams.topMargin != 0) {
                marginParams.topMargin = 0;
                mLlLoginDefault.setLayoutParams(marginParams);
            }
        }
    }

    /**
     * onResponse
     * 
     * @param response response
     */
    @Override
    public void onResponse2(Response response) {
        // The originating request travels inside the response, and its main flags choose the
        // branch.
        Request request = response.getParcelableExtra("request");
        AppUtils.logMessage(TAG, "onResponse:" + request.getMainFlags());

        switch (request.getMainFlags()) {
        case 4:
            // Status defaults to 5 when absent, which falls into the failure branch.
            if (response.getIntExtra("status", 5) == 1011) {

                // Status 1011 opens full screen 59 with the first user's email, id and password
                // instead of completing the login.
                User user = (User) response.getParcelableArrayListExtra(
                        "body").get(0);

                AppUtils.logMessage(TAG, "EMAIL:"
                        + user.getStringExtra("email"));

                Bundle data = new Bundle();
                data.putString("message",
                        user.getStringExtra("email"));
                data.putString("name",
                        user.getStringExtra("user_id"));
                data.putString("password",
                        user.getStringExtra("password"));
                MainActivity a = (MainActivity) getActivity();
                a.showFullScreen(59,
                        data, R.id.container_landing);

            } else if (response.getIntExtra("status", 5) != 0) {
                // Any other non-zero status shows the failure dialog and stores a logged-out state
                // with access level -1.
                progressDialog = AppUtils.createSimpleDialog(getActivity(),
                        getString(R.string.login_fail), getString(R.string.ok), null);
                progressDialog.show();
                mSetting.putExtra("is_login", false);
                PreferenceStore.saveLoginState(getActivity(), mSetting);
                mSetting.putExtra("user_access_level", -1);
                PreferenceStore.saveUserAccessLevel(getActivity(), mSetting);
            } else {
                // Status 0: the first body user becomes the current user and the stack is reset.
                User user = (User) response.getParcelableArrayListExtra(
                        "body").get(0);
                MainActivity a = (MainActivity) getActivity();
                a.updateUserAndResetStack(user);
                // The account-change check runs only when a previous login id exists. The flag is
                // set when the ids differ and auto backup was on; auto backup is then switched off
                // and saved, and handleKeyEvent shows the notice later.
                if (mSetting.getStringExtra("last_login_id") != null) {
                    boolean shouldShowDiffAcct = !user
                            .getStringExtra("user_id").equals(mSetting.getStringExtra("last_login_id"))
                            && mSetting.getBooleanExtra("aacloud_auto_backup", false);

                    mSetting.putExtra("flag_show_different_account_login_aacloud_msg", shouldShowDiffAcct);
                    // flag auto backup should be reset
                    if(shouldShowDiffAcct) {
                        mSetting.putExtra("aacloud_auto_backup", false);
                        PreferenceStore.saveAacloudBackup(getActivity(), mSetting);
                    }
                }
                // Next come the new id, the password from the reply, the login state and the
                // access level (default 0), each followed by its save.
                mSetting.putExtra("last_login_id", user.getStringExtra("user_id"));
                PreferenceStore.saveLastLoginUserId(getActivity(), mSetting);
                mSetting.putExtra("password", user.getStringExtra("password"));
                PreferenceStore.savePassword(getActivity(), mSetting);
                mSetting.putExtra("is_login", true);
                PreferenceStore.saveLoginState(getActivity(), mSetting);
                mSetting.putExtra("user_access_level",
                        user.getIntExtra("access_level", 0));
                PreferenceStore.saveUserAccessLevel(getActivity(), mSetting);
                AppUtils.logMessage(TAG, "USER_ID:"
                        + user.getStringExtra("user_id"));
                AppUtils.logMessage(
                        TAG,
                        "ACCESS_LEVEL:"
                                + user.getIntExtra("access_level", 0));
                AppUtils.logMessage(
                        TAG, "FUTURE:" + user.getBooleanExtra("future", false));
                AppUtils.logMessage(
                        TAG,
                        "TEN_DEPTH:"
                                + user.getBooleanExtra("ten_depth", false));

                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.registerPushToken();
                // Full-access users get the basic quote menu shortcut marked and saved.
                if (mainActivity.hasFullAccess()) {
                    mSetting.markBasicQuoteShortcut();
                    PreferenceStore.saveMenuBasicQuote(mainActivity, mSetting);
                }

                mainActivity.sendPreferenceProfile();
                mainActivity.dispatchEvent(55);

                // Check if message is received
                if (user.getStringExtra("message") != null
                        && !user.getStringExtra("message").equals("")) {
                    // A non-empty message opens screen 99 in the login message container, with no
                    // dialog and so no onDismiss. Otherwise, access level 0 gets the free-user
                    // dialog and any other level a plain success dialog, and both dismiss through
                    // onDismiss.
                    int id = 99;
                    mainActivity.showFullScreen(id, null, R.id.container_login_msg);
                } else if (user.getIntExtra("access_level", 0) == 0) {
                    progressDialog = AppUtils.createTitledDialog(getActivity(),
                            getString(R.string.login_success),
                            getString(R.string.login_success_free_user_desc),
                            getString(R.string.ok), null);
                    progressDialog.setOnDismissListener(this);
                    progressDialog.show();
                } else {
                    progressDialog = AppUtils.createSimpleDialog(getActivity(),
                            getString(R.string.login_success),
                            getString(R.string.ok), null);
                    progressDialog.setOnDismissListener(this);
                    progressDialog.show();
                }
            }
            break;

        default:
            break;
        }
    }
}
