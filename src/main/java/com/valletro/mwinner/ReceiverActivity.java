/*
 * Receives incoming links and forwards them to MainActivity, then finishes itself. The received
 * data string is tested against four cases in order, and the first match wins. Two link kinds keep
 * their query parameters on the app-launch page address. A third kind goes to appLaunchListener.
 * Quote web links become a quote deep link. Anything else is passed through as is. Both listeners
 * are released in onDestroy.
 */
package com.valletro.mwinner;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valletro.dzh.R;

import broker.BrokerLauncher;
import broker.BrokerParamProvider;
import app.ussl.RedirectUrlBase;

import java.util.List;

public class ReceiverActivity extends AppCompatActivity {

	private static final String TAG = "ReceiverActivity";

	/**
	 * On redirect, opens MainActivity on the app-launch page address with redirectParam as its
	 * query. On error, shows the mapped message and finishes once the dialog is dismissed.
	 */
	private BrokerParamProvider deepLinkListener = new BrokerParamProvider() {

		@Override
		public void onRedirect(String result, String redirectParam) {
			Intent i = new Intent(ReceiverActivity.this, MainActivity.class);
			i.setData(Uri.parse("https://m.quotes.example/tsp/applaunch.ashx?" + redirectParam));
			ReceiverActivity.this.startActivity(i);
			ReceiverActivity.this.finish();
		}

		@Override
		public void onError(String from, Throwable cause) {
			Dialog dialog = AppUtils.createSimpleDialog(
					ReceiverActivity.this,
					BrokerLauncher.getErrorMessage(ReceiverActivity.this, cause.getMessage()),
					ReceiverActivity.this.getString(R.string.confirm),
					null);
			// Finishing on dismiss keeps an empty activity from staying on screen after the error.
			dialog.setOnDismissListener(this::finishOnDismiss);
			dialog.show();
		}

		private void finishOnDismiss(DialogInterface dialog) {
			ReceiverActivity.this.finish();
		}
	};

	/**
	 * Only its onRedirect is overridden here. It builds the same app-launch intent as
	 * deepLinkListener.
	 */
	private RedirectUrlBase appLaunchListener = new RedirectUrlBase() {

		@Override
		public void onRedirect(String result, String redirectParam) {
			Intent i = new Intent(ReceiverActivity.this, MainActivity.class);
			i.setData(Uri.parse("https://m.quotes.example/tsp/applaunch.ashx?" + redirectParam));
			ReceiverActivity.this.startActivity(i);
			ReceiverActivity.this.finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.logMessage(TAG, "video intent received : MainActivity.START=" + MainActivity.isNotificationEnabled);
		Intent receiverIntent = getIntent();
		reconstructMWinnerIntent_applaunch(receiverIntent);
	}

	/**
	 * Routes the received link to MainActivity.
	 *
	 * @param receiverIntent the intent this activity was started with
	 */
	private void reconstructMWinnerIntent_applaunch(Intent receiverIntent) {
		// May be null when the intent has no data; each branch below either tests for null first
		// or hands the value to a listener check.
		String dataString = receiverIntent.getDataString();
		if (deepLinkListener.canHandle(dataString)) {
			// Query parameters are carried over to the app launch page
			Intent i = new Intent(ReceiverActivity.this, MainActivity.class);
			Uri receiverUri = Uri.parse(dataString);

			Uri.Builder queryParamsBuilder = Uri.parse("https://m.quotes.example/tsp/applaunch.ashx").buildUpon();
			// getQueryParameterNames gives each key once and getQueryParameter returns its first
			// value, so later values of a repeated key are dropped.
			for (String key : receiverUri.getQueryParameterNames()) {
				queryParamsBuilder.appendQueryParameter(key, receiverUri.getQueryParameter(key));
			}
			Uri.Builder uriBuilder = queryParamsBuilder;
			i.setData(uriBuilder.build());
			startActivity(i);
			finish();
		} else if (dataString != null && dataString.startsWith("https://m.quotes.example/tsp/brokerredirect")) {
			Intent i = new Intent(ReceiverActivity.this, MainActivity.class);
			Uri receiverUri = Uri.parse(dataString);
			Uri.Builder queryParamsBuilder = Uri.parse("https://m.quotes.example/tsp/applaunch.ashx").buildUpon();
			for (String key : receiverUri.getQueryParameterNames()) {
				queryParamsBuilder.appendQueryParameter(key, receiverUri.getQueryParameter(key));
			}
			Uri.Builder uriBuilder = queryParamsBuilder;
			i.setData(uriBuilder.build());
			startActivity(i);
			finish();
		}else if (appLaunchListener.canHandle(dataString)) {
			// Handling is handed to the listener; this branch does not start MainActivity or
			// finish the activity itself.
			appLaunchListener.handle(ReceiverActivity.this, dataString);
		}else if (dataString != null && dataString.startsWith("http://www.quotes.example/app/quote/")) {

			Uri data = getIntent().getData();
			List<String> segments = data.getPathSegments();
			// For a path ending in "ABC.US", market is the segment before it as written, such as
			// "us", and symbol is "ABC.US". With no recognised suffix, e.g. last segment "hk",
			// market is "HK" and symbol is "".
			String lastSegment = data.getLastPathSegment().toUpperCase();
			// Without a market suffix the last segment is used as the market
			String market = lastSegment;
			String symbol = "";

			if (lastSegment.endsWith(".HK") || lastSegment.endsWith(".SZ") || lastSegment.endsWith(".SH") || lastSegment.endsWith(".US")) {
				market = segments.get(segments.size() - 2);
				symbol = lastSegment;
			}

			String quoteDeepLinkFormat = "mwinner://action?target=quote&market=%s&symbol=%s";
			String newDataString = String.format(quoteDeepLinkFormat, market, symbol.toUpperCase());
			AppUtils.logInfo(TAG, "newDataString: " + newDataString);


			Intent i = new Intent(ReceiverActivity.this, MainActivity.class);
			i.setData(Uri.parse(newDataString));
			startActivity(i);
			finish();

		} else {
			Intent i;
			i = new Intent(this, MainActivity.class);
			// FILL_IN_DATA copies the received data into the new intent, which has none of its
			// own, so MainActivity sees the original link.
			i.fillIn(getIntent(), Intent.FILL_IN_DATA);
			startActivity(i);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both listeners are released here, as this activity owns them.
		deepLinkListener.release();
		appLaunchListener.release();
	}

}
