/*
 * Runs the login screen. It reads the activity's shared Setting before building views, then fills
 * the form from saved values. Button clicks write preferences to Setting and persist them with
 * PreferenceStore, or send a login request through MainActivity. onResponse then stores the login
 * state and access level and shows a result dialog. While resumed it may host the activity's login
 * skin web view and a tracking web view, and it listens for layout changes to move the background
 * when the soft keyboard covers the screen.
 */
package com.valletro.mwinner.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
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
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.model.Setting;

public class LoginFragment extends BaseFragment implements View.OnClickListener,
		DialogInterface.OnDismissListener, ViewTreeObserver.OnGlobalLayoutListener {

	public static final String TAG = "LoginFragment";

	private ToggleButton mToggleButtonRemember;
	private TextView mTextViewForgetPassword;
	private EditText mEditTextUserId;
	private EditText mEditTextPassword;
	private Button mButtonLogin;
	private Button mButtonFreeRegistration;
	private Button mButtonCancel;
	/**
	 * Setting object owned by MainActivity. Every change here is a putExtra followed by the
	 * matching PreferenceStore save, so memory and storage stay in step.
	 */
	private Setting mSetting;
	/**
	 * Created lazily in onResume and destroyed and set to null in onPause, so it lives only while
	 * the fragment is resumed.
	 */
	private WebView mWebViewLog;
	private Button mButtonSessionExpiry1Day;
	private Button mButtonSessionExpiry5Days;
	private View mLayoutLogin;
	private View mLayoutLoginBackground;

	/**
	 * Holds the web view that the activity owns. It must be emptied in onPause so that the same
	 * view can be added again on the next resume.
	 */
	private LinearLayout mLayoutLoginSkin;
	private ImageView mImageViewDefaultLoginSkin;

	/**
	 * Builds the password-recovery page address. Style is 3 when Util.THEME is 0 and 4 otherwise,
	 * and the language code is picked from the saved language index, which defaults to 0. On
	 * tablets "&enableviewport=0" is appended.
	 */
	private String getIdPwUrl() {
		String url = "http://www.brokerapp.example/apps/data/iphone/member/forgetpassword3.aspx?action=password&platform=android&style="
				+ (Util.THEME == 0 ? 3 : 4)
				+ "&language="
				+ AppConstants.LANGUAGE_CODES[mSetting.getIntExtra("language", 0)];
		if (getString(R.string.is_tablet).equalsIgnoreCase("true")) {
			url += "&enableviewport=0";
		}
		return url;
	}

	@Override
	protected void onPreCreateView(Bundle savedInstanceState) {
		super.onPreCreateView(savedInstanceState);

		Activity activity = getActivity();
		// Runs before the views are created, because onSetView, onClick and onResponse all read
		// mSetting without a null check.
		mSetting = ((MainActivity) activity).getSetting();
	}

	@Override
	protected Request onCreateRequest(int requestId) {
		Request request = new Request();
		request.setAction(TAG);

		switch (requestId) {
		case 0:
			request.setRequestId(4);
			break;
		}

		return request;
	}

	@Override
	protected View onFindView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_login, container, false);

		// The root view also gets this click listener. Its id matches none of the cases in
		// onClick, so clicks on the background are taken and ignored.
		view.setOnClickListener(this);

		mLayoutLogin = view.findViewById(R.id.layout_login);
		mLayoutLoginBackground = view
				.findViewById(R.id.layout_login_background);
		mLayoutLoginSkin = (LinearLayout) view
				.findViewById(R.id.layout_openx_login_skin);
		mImageViewDefaultLoginSkin = (ImageView) view
				.findViewById(R.id.image_view_default_login_skin);
		mButtonFreeRegistration = (Button) view
				.findViewById(R.id.button_free_registration);
		mButtonLogin = (Button) view.findViewById(R.id.button_login);
		mButtonCancel = (Button) view.findViewById(R.id.button_cancel);
		mEditTextUserId = (EditText) view.findViewById(R.id.edit_text_user_id);
		mEditTextPassword = (EditText) view
				.findViewById(R.id.edit_text_password);
		mTextViewForgetPassword = (TextView) view
				.findViewById(R.id.text_view_forget_password);
		mToggleButtonRemember = (ToggleButton) view
				.findViewById(R.id.toggle_button_remember);
		mButtonSessionExpiry1Day = (Button) view
				.findViewById(R.id.button_1_day);
		mButtonSessionExpiry5Days = (Button) view
				.findViewById(R.id.button_5_days);
		return view;
	}

	@Override
	protected void onInitView(View view) {

	}

	@Override
	protected void onSetView(View view) {
		// The remember flag defaults to false. The saved user id is restored only when the flag is
		// set.
		if (mSetting.getBooleanExtra("remember_user_id", false)) {
			mToggleButtonRemember.setChecked(true);
		} else {
			mToggleButtonRemember.setChecked(false);
		}

		if (mToggleButtonRemember.isChecked()) {
			mEditTextUserId.setText(mSetting.getStringExtra("user_id"));
		}

		// 86400000 ms is one day and is also the default. The button for the active choice is
		// disabled, so that only the other option can be clicked.
		if (mSetting.getIntExtra("session_expiry", 86400000) == 86400000) {
			mButtonSessionExpiry1Day.setEnabled(false);
			mButtonSessionExpiry5Days.setEnabled(true);
		} else {
			mButtonSessionExpiry1Day.setEnabled(true);
			mButtonSessionExpiry5Days.setEnabled(false);
		}

		mButtonLogin.setOnClickListener(this);
		mButtonCancel.setOnClickListener(this);
		mTextViewForgetPassword.setOnClickListener(this);
		mToggleButtonRemember.setOnClickListener(this);
		mButtonSessionExpiry1Day.setOnClickListener(this);
		mButtonSessionExpiry5Days.setOnClickListener(this);
		mButtonFreeRegistration.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity activity = (MainActivity) getActivity();

		// The skin shows only when the skin content is longer than 50 characters and the access
		// level is at most 0. An absent access level defaults to -1, which also passes.
		if ((activity.getOpenXLoginSkinContent().length() > 50)
				&& (mSetting.getIntExtra("user_access_level", -1) <= 0)) {
			mLayoutLoginSkin.addView(activity.getWebViewLoginSkin());
			mImageViewDefaultLoginSkin.setVisibility(View.INVISIBLE);
		} else {
			mImageViewDefaultLoginSkin.setVisibility(View.VISIBLE);
		}

		if ((activity.getOpenXLoginSkinContent().length() > 50)
				&& (mSetting.getIntExtra("user_access_level", -1) <= 0)) {
			// Uses the same condition as the skin. A zero-size image pointing at
			// getLoginSkinLogUrl is loaded, so the request to that address is made without drawing
			// anything.
			if (mWebViewLog == null) {
				mWebViewLog = new WebView(activity);
			}
			mWebViewLog.getSettings().setJavaScriptEnabled(true);
			mWebViewLog
					.loadDataWithBaseURL(
							null,
							"<html xmlns=\"http://www.w3.org/1999/xhtml\">"
									+ "<body><img src='"
									+ ((MainActivity) getActivity())
											.getLoginSkinLogUrl()
									+ "' width='0' height='0' alt='' style='width: 0px; height: 0px;' /></body></html>",
							"text/html", "utf-8", null);
		}

		int language = activity.getSetting().getIntExtra("language", 0);
		String prefix = activity.getTrackViewPrefix(activity.isPaidUser(),
				language, false, true, true);
		activity.trackView(prefix + "login");

		// The listener added here is removed in onPause, so onGlobalLayout only runs while the
		// fragment is resumed.
		mLayoutLogin.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		mLayoutLogin.getViewTreeObserver().removeGlobalOnLayoutListener(this);

		// Detaches the activity's skin web view. If it kept a parent, adding it again in onResume
		// would throw.
		mLayoutLoginSkin.removeAllViews();

		if (mWebViewLog != null) {
			mWebViewLog.destroy();
		}
		mWebViewLog = null;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_login:
			Util.hideSoftInput(getActivity(), mEditTextUserId);

			// The remember flag and the raw user id are saved before validation, so they persist
			// even when the input is rejected.
			mSetting.putExtra("remember_user_id", mToggleButtonRemember.isChecked());
			mSetting.putExtra("user_id", mEditTextUserId.getText().toString());
			PreferenceStore.saveRememberUserId(getActivity(), mSetting);
			PreferenceStore.saveUserId(getActivity(), mSetting);

			// Both fields must be non-empty after trimming. The request carries the trimmed user
			// id and the MD5 of the trimmed password, and the reply comes back to onResponse.
			if (!mEditTextUserId.getText().toString().trim().equals("")
					&& !mEditTextPassword.getText().toString().trim()
							.equals("")) {
				Request request = obtainRequest();
				request.putExtra("user_id", mEditTextUserId.getText().toString()
						.trim());
				request.putExtra("password",
						Util.md5(mEditTextPassword.getText().toString().trim()));
				MainActivity activity = (MainActivity) getActivity();
				activity.execute(request, this);
			} else {
				mDialog = Util.getDialog(getActivity(),
						getString(R.string.login_invalid_input),
						getString(R.string.ok), null);
				mDialog.show();
			}
			break;
		case R.id.button_cancel:
			((MainActivity) getActivity()).onKeyDown(KeyEvent.KEYCODE_BACK,
					null);
			break;
		case R.id.button_free_registration:
			MainActivity activity = (MainActivity) getActivity();
			Bundle data = new Bundle();
			// The registration address is chosen by language index. On tablets "?enableviewport=0"
			// is added, and the address opens in full-screen fragment 52.
			String strUrl = AppConstants.REG_URL[mSetting.getIntExtra(
					"language", 0)];
			if (getString(R.string.is_tablet).equalsIgnoreCase("true")) {
				strUrl += "?enableviewport=0";
			}
			data.putString("message", strUrl);
			activity.onShowFullScreenFragment(
					52, data,
					R.id.container_landing);
			break;
		case R.id.text_view_forget_password:
			activity = (MainActivity) getActivity();
			data = new Bundle();
			data.putString("message", getIdPwUrl());
			activity.onShowFullScreenFragment(
					52, data,
					R.id.container_landing);
			break;
		case R.id.toggle_button_remember:
			Util.e(TAG,
					"mToggleButtonRemember.isChecked():"
							+ mToggleButtonRemember.isChecked());

			// Saves the new toggle state at once, together with the current text of the user id
			// field.
			mSetting.putExtra("remember_user_id", mToggleButtonRemember.isChecked());
			mSetting.putExtra("user_id", mEditTextUserId.getText().toString());
			PreferenceStore.saveRememberUserId(getActivity(), mSetting);
			PreferenceStore.saveUserId(getActivity(), mSetting);
			break;
		case R.id.button_1_day:
			mButtonSessionExpiry1Day.setEnabled(false);
			mButtonSessionExpiry5Days.setEnabled(true);
			mSetting.putExtra("session_expiry", 86400000);
			PreferenceStore.saveSessionExpiry(getActivity(), mSetting);
			break;
		case R.id.button_5_days:
			mButtonSessionExpiry1Day.setEnabled(true);
			mButtonSessionExpiry5Days.setEnabled(false);
			// 432000000 ms is five days. The buttons swap their enabled state in the same way as
			// for one day.
			mSetting.putExtra("session_expiry", 432000000);
			PreferenceStore.saveSessionExpiry(getActivity(), mSetting);
			break;
		}
	}

	@Override
	public void onResponse(Response response) {
		Request request = (Request) response
				.getParcelableExtra("request");

		Util.e(TAG,
				"onResponse:" + request.getRequestId());
		switch (request.getRequestId()) {
		case 4:
			// An absent status defaults to 5. Status 1011 takes the first user in the body and
			// opens fragment 59 with its email, user id and password.
			if (response.getIntExtra("status", 5) == 1011) {
				User user = response.<User> getParcelableArrayListExtra("body")
						.get(0);
				Util.e(TAG, "EMAIL:" + user.getStringExtra("email"));

				Bundle data = new Bundle();
				data.putString("message", user.getStringExtra("email"));
				data.putString("name", user.getStringExtra("user_id"));
				data.putString("password", user.getStringExtra("password"));

				MainActivity activity = (MainActivity) getActivity();
				activity.onShowFullScreenFragment(
						59, data,
						R.id.container_landing);
			} else if (response.getIntExtra("status",
					5) != 0) {
				mDialog = Util.getDialog(getActivity(),
						getString(R.string.login_fail),
						getString(R.string.ok), null);
				mDialog.show();

				mSetting.putExtra("is_login", false);
				PreferenceStore.saveLoginState(getActivity(), mSetting);

				mSetting.putExtra("user_access_level", -1);
				PreferenceStore.saveUserAccessLevel(getActivity(), mSetting);
			} else {
				// Status 0 is a success. The user is handed to the activity, and the password,
				// login flag and access level are stored; a missing access level is taken as 0.
				User user = response.<User> getParcelableArrayListExtra("body")
						.get(0);
				MainActivity activity = (MainActivity) getActivity();
				activity.setUser(user);
				mSetting.putExtra("password", user.getStringExtra("password"));
				PreferenceStore.savePassword(getActivity(), mSetting);
				mSetting.putExtra("is_login", true);
				PreferenceStore.saveLoginState(getActivity(), mSetting);
				mSetting.putExtra("user_access_level", user.getIntExtra(
						"access_level", 0));
				PreferenceStore.saveUserAccessLevel(getActivity(), mSetting);
				Util.e(TAG,
						"USER_ID:" + user.getStringExtra("user_id"));
				Util.e(
						TAG,
						"ACCESS_LEVEL:"
								+ user.getIntExtra("access_level", 0));
				Util.e(TAG,
						"FUTURE:" + user.getBooleanExtra("future", false));
				Util.e(TAG,
						"TEN_DEPTH:" + user.getBooleanExtra("ten_depth", false));
				activity.updateDeviceToken();
				// Access level 0 gets the free-user message. Any other level switches on
				// ENABLE_COOKIE before the plain success dialog.
				if (user.getIntExtra("access_level", 0) == 0) {
					mDialog = Util
							.getDialog(
									getActivity(),
									getString(R.string.login_success),
									getString(R.string.login_success_free_user_desc),
									getString(R.string.ok), null);
				} else {
					com.valletro.android.dm.Util.ENABLE_COOKIE = true;
					mDialog = Util.getDialog(getActivity(),
							getString(R.string.login_success),
							getString(R.string.ok), null);
				}

				// Closing the success dialog calls onDismiss, which makes the activity invalidate
				// itself.
				mDialog.setOnDismissListener(this);
				mDialog.show();
			}
			break;
		}
	}

	@Override
	public void onStop() {
		// Clears both fields whenever the fragment stops. The user id is refilled from Setting
		// only if remember is on.
		mEditTextUserId.setText("");
		mEditTextPassword.setText("");
		super.onStop();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		MainActivity activity = (MainActivity) getActivity();
		activity.invalidate();
	}

	@Override
	public void onGlobalLayout() {
		/* Shift the background up while the soft keyboard is shown. */
		Rect r = new Rect();
		mLayoutLogin.getWindowVisibleDisplayFrame(r);
		// Root height minus the visible frame height is the part hidden by the keyboard. For a
		// 1920 px root with a visible frame from 0 to 1100, the difference is 820, which is over
		// 100, so the top margin becomes -(1920-1100) = -820.
		int heightDifference = mLayoutLogin.getRootView().getHeight() - (r.bottom - r.top);

		if (heightDifference > 100) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLayoutLoginBackground
					.getLayoutParams();
			// Changes the margin only on a state change, which avoids setting the layout again on
			// every layout pass.
			if (lp.topMargin == 0) {
				lp.topMargin = -(mLayoutLogin.getRootView().getHeight() - r.bottom);
				mLayoutLoginBackground.setLayoutParams(lp);
			}
		} else {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLayoutLoginBackground
					.getLayoutParams();
			if (lp.topMargin != 0) {
				lp.topMargin = 0;
				mLayoutLoginBackground.setLayoutParams(lp);
			}
		}
	}

}
