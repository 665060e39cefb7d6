/*
 * Completes a login that returns through a browser redirect. onCreate accepts only an intent whose
 * data string starts with the expected redirect prefix, hands that string to the trading manager
 * as the auth token, and then waits. The activity registers itself as a LifecycleCallback, so
 * completion, errors and 2FA requests arrive through onLoginCompleted, onError and on2FA, and a
 * 20-second timer falls back to checkLoginStatus if none of them arrives. A 2FA request opens
 * MFAActivity with request code 1000, and a successful result there resumes the flow by triggering
 * settlement accounts.
 */
package com.valletro.trade.citi.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;

import app.model.ApiResponse;

import com.valletro.trade.citi.BaseCitiActivity;

import app.broker.auth.BrokerSettings;
import app.trading2.LayoutIds;
import app.trading2.StringIds2;
import app.trading2.TradingManager;
import app.util3.AppUtils;
import app.util3.LifecycleCallback;
import app.util3.Logger2;

import com.kaopiz.kprogresshud.KProgressHUD;

public class LoginActivity extends BaseCitiActivity implements LifecycleCallback {

	private static final String TAG = "LoginActivity";

	private KProgressHUD progressHud;
	private Handler handler = new Handler();
	/**
	 * Fires once, 20000 ms after startPolling; each callback that reports an outcome removes it so
	 * that it cannot fire afterward.
	 */
	private Runnable timeoutTask = () -> checkLoginStatus();

	/**
	 * The RSA key task and the timer start only while the manager still requires login; otherwise
	 * nothing is scheduled and the activity relies on the callbacks alone.
	 */
	private void startPolling() {
		if (TradingManager.getInstance().requiresLogin()) {
			TradingManager.getCitiTradingManager().scheduleRsaKey();
			handler.postDelayed(timeoutTask, 20000);
		}
	}

	/**
	 * Timeout fallback: if registration and trading support are both in place by now, the login is
	 * treated as complete; otherwise the generic login error is reported.
	 */
	private void checkLoginStatus() {
		if (TradingManager.isCitiRegistered() && TradingManager.getInstance().supportsTrading()) {
			onLoginCompleted();
			return;
		}
		onError(getString(StringIds2.loginErrorMessage), null);
	}

	private void onErrorDialogDismissed(DialogInterface d) {
		if (!isFinishing()) {
			finish();
		}
	}

	private void onRetryDismissed(DialogInterface d) {
		TradingManager.getInstance().shutdown();
		finish();
	}

	/**
	 * ApiResponse errors go to the manager's common handler first, with onErrorDialogDismissed as
	 * its dismiss callback. A session-mismatch message finishes the activity silently. Anything
	 * else shows the login error dialog, and dismissing that dialog shuts down the manager.
	 */
	private void onErrorUi(Object data, String message) {
		if (progressHud != null) {
			progressHud.dismiss();
		}

		if (data instanceof ApiResponse) {
			if (TradingManager.getCitiTradingManager().handleCommonErrorWithCancel(this, (ApiResponse) data, this::onErrorDialogDismissed)) {
				return;
			}
		} else if ("UUID session not match".equals(message)) {
			finish();
			return;
		}

		AppUtils.showMessageDialog(this, getString(StringIds2.loginErrorMessage), this::onRetryDismissed);
	}

	@Override
	public void onLoginCompleted() {
		Logger2.verbose(TAG, "[onLoginCompleted]");
		// The timeout is removed first so that checkLoginStatus cannot report an error after
		// success.
		handler.removeCallbacks(timeoutTask);

		BrokerSettings.setAlsEnabled(this, true);
		BrokerSettings.setCtm(this, 2);
		BrokerSettings.setAatEnabled(this, true);
		BrokerSettings.markApiHintShown(this);

		if (BrokerSettings.getCss(this) == 2) {
			BrokerSettings.setAatLoginEnabled(this, true);
		}

		// The pending action and finish are posted to the same handler in this order, so the
		// action runs before the activity finishes.
		if ( TradingManager.getCitiTradingManager().hasPendingAction() ) {
			handler.post(TradingManager.getCitiTradingManager().takePendingAction());
			handler.post(this::finish);
		} else {
			finish();
		}
	}

	@Override
	public void onLogout() {
		Logger2.verbose(TAG, "[onLogout]");
	}

	@Override
	public void onError(String name, Object data) {
		Logger2.verbose(TAG, "[onError] " + name);
		// The timer is cleared here, and the dialog work goes through runOnUiThread so this
		// callback can be invoked from any thread.
		handler.removeCallbacks(timeoutTask);
		runOnUiThread(() -> onErrorUi(data, name));
	}

	@Override
	public void on2FA(Object data) {
		Logger2.verbose(TAG, "[on2FA]");
		handler.removeCallbacks(timeoutTask);
		// Data that is not an ApiResponse is ignored once the timer is cleared, and the loading
		// hud stays on screen.
		if (data instanceof ApiResponse) {
			MFAActivity.start(this, ((ApiResponse) data).data, 1000);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Replaces the base handling of code 1000: on failure it shuts the manager down and
		// finishes without setting a result, while other codes go to the base class.
		switch (requestCode) {
			case 1000: {
				if (resultCode == RESULT_OK) {
					Logger2.verbose(TAG, "[onActivityResult] 2FA success");
					if (progressHud != null) {
						progressHud.show();
					}
					// 2FA finished successfully; continue the login flow.
					TradingManager.getCitiTradingManager().triggerSettlementAccounts();
				} else {
					Logger2.verbose(TAG, "[onActivityResult] 2FA fail");
					TradingManager.getInstance().shutdown();
					finish();
				}
				break;
			}
			default: {
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.loginActivity);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		TradingManager.getInstance().addListener(this);

		// Any other launch, including one with no data, finishes here before the hud is created,
		// which is why the later code null-checks progressHud.
		if (getIntent().getDataString() == null ||
				!getIntent().getDataString().toLowerCase().startsWith("https://m.broker.example/tsp/cbhkredirect")) {
			Logger2.verbose(TAG, "[onCreate] no data found, finishing...");
			finish();
			return;
		}

		Logger2.verbose(TAG, "[onCreate] data received...");
		progressHud = AppUtils.createLoadingHud(this);
		progressHud.show();
		TradingManager.getCitiTradingManager().setAuthToken(this, getIntent().getDataString());
		startPolling();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(timeoutTask);
		TradingManager.getInstance().removeListener(this);
		if (progressHud != null && progressHud.isShowing()) {
			progressHud.dismiss();
		}
	}
}
