/*
 * Shows a web page in a WebView next to an update prompt whose state comes from comparing the
 * installed version with the latest version passed at launch. onCreate reads the url and version
 * strings from the intent's "bundle" extra, builds the views and configures the WebView. onStart
 * then loads the url once. Taps in the page go through webClient, which hands custom mwinner links
 * and mailto, sms, tel, store, video and other recognised links to other activities or apps
 * instead of letting the WebView load them. Images picked on the page's request come back through
 * onActivityResult, are encoded off the main thread and passed to the page's setImage JavaScript
 * function.
 */
package com.valletro.mwinner;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.dzh.R;

import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LatestVersionActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "LatestVersionActivity";
	private TextView headerTitle;
	private TextView headerTitleLarge;
	private RelativeLayout updateLayout;
	private RelativeLayout updateLargeLayout;
	private RelativeLayout headerLayout;
	private RelativeLayout headerLargeLayout;
	private WebView webView;
	private TextView footerVersionText;
	/**
	 * Page address from the launch bundle. onStart loads it and then sets it to null, so a later
	 * onStart does not reload the page.
	 */
	private String url;
	/**
	 * Set by shouldOverrideUrlLoading after a mailto, sms or store link has been handed off.
	 * Nothing resets it, so every later onPageStarted in this activity skips its own routing.
	 */
	private boolean urlHandled = false;

	private boolean landscape = false;
	/**
	 * Compared in onCreate to decide whether the update buttons show. Bundle.getString replaces
	 * these defaults with null when a key is absent from a present bundle.
	 */
	private String versionNumber = "";
	private String latestVersion = "";
	private String prevVersion = "";

	/**
	 * Routes navigation by scheme, host and path. Returning true from shouldOverrideUrlLoading
	 * stops the WebView from loading the link, and returning false lets it load normally.
	 */
	private WebViewClient webClient = new WebViewClient() {
		// Opens this app's system details screen so the user can grant storage permission. It is
		// the positive action of the permission dialog below.
		private void openAppSettings(DialogInterface dialog, int which) {
			Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri appUri = Uri.fromParts("package", getPackageName(), null);
			i.setData(appUri);
			startActivity(i);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			AppUtils.logMessage(TAG, "shouldOverrideUrlLoading:" + url);
			// telprompt: links are rewritten so they reach the tel branch, e.g. telprompt:123
			// becomes tel:123.
			if (url.startsWith("telprompt:")) {
				url = url.replace("telprompt:", "tel:");
			}
			Uri uri = Uri.parse(url);
			if (uri.getScheme() != null && uri.getScheme().equals("mwinner")) {
				String target = uri.getQueryParameter("target");
				String isPlayVideo = uri.getQueryParameter("playvideo");
				String cb = uri.getQueryParameter("cb");
				AppUtils.logMessage(TAG, "target:" + target);
				AppUtils.logMessage(TAG, "playvideo:" + isPlayVideo);
				AppUtils.logMessage(TAG, "cb:" + cb);
				// The link parameter is URL-decoded and opened by whatever app handles it, in a
				// new task. If no app handles it, nothing happens.
				if ("external".equals(target)) {
					String link = uri.getQueryParameter("link");
					String decodedLink = "";
					try {
						decodedLink = URLDecoder.decode(link, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(decodedLink));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
				} else if ("addImage".equalsIgnoreCase(target)) {
					// The picker opens only when storage permission is already granted. Otherwise
					// a dialog offers the settings screen or a cancel.
					if (androidx.core.content.ContextCompat.checkSelfPermission(LatestVersionActivity.this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
						// count caps how many images can be picked. A count of zero or less opens
						// nothing.
						int count = AppUtils.parseIntSafe(uri.getQueryParameter("count"));
						if (count > 0) {
							// image picker; the result comes back in onActivityResult with request code 1000
							com.zhihu.matisse.Matisse.from(LatestVersionActivity.this).choose(com.zhihu.matisse.MimeType.ofImage(), false).countable(true)
									.maxSelectable(count)
									.restrictOrientation(1).thumbnailScale(0.85f)
									.theme(AppUtils.marketType == 0
											|| AppUtils.marketType == 2 ? R.style.Matisse_Zhihu
													: R.style.Matisse_Dracula)
									.forResult(1000);
						}
					} else {
						AppUtils.createDialogWithNegative(LatestVersionActivity.this,
								getString(R.string.error_msg_permission_not_granted),
								getString(R.string.open_setting), (dialog, which) -> openAppSettings(dialog, which),
								getString(R.string.cancel_no_need), null).show();
					}
				} else if ("close".equalsIgnoreCase(target)) {
					finish();
				}
				return true;
			} else if ((uri.getScheme() != null && uri.getScheme().equals("mailto")) || (uri.getScheme() != null && uri.getScheme().equals("sms"))) {
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				try {
					startActivity(intent);
					finish();
					urlHandled = true;
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			} else if (uri.getScheme() != null && uri.getScheme().equals("tel")) {
				// Dial links open through ACTION_VIEW and close this screen. A missing handler
				// falls back to normal loading.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
					finish();
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			} else {
				// Store links with an id parameter open the app or its store page through
				// AppUtils.openAppOrStore and close this screen. When AppUtils.isQnx() is true,
				// the default WebViewClient handling decides instead. A store link without id
				// falls through to return false.
				if (uri.getHost() != null && uri.getHost().equals("play.google.com")) {
					String packageName = uri.getQueryParameter("id");
					if (packageName != null) {
						if (AppUtils.isQnx()) {
							return super.shouldOverrideUrlLoading(view, url);
						} else {
							try {
								AppUtils.openAppOrStore(LatestVersionActivity.this, url, packageName);
								finish();
								urlHandled = true;
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
								return false;
							}
							return true;
						}
					}
				} else if (uri.getPath() != null
						&& (uri.getPath().toLowerCase().endsWith(".mp4") || uri.getPath().toLowerCase().endsWith(".3gp"))) {
					// Paths ending in .mp4 or .3gp, matched case-insensitively (e.g. /clip.MP4),
					// play in VideoPlayerActivity under the KEY_URL extra.
					Intent intent = new Intent(LatestVersionActivity.this, VideoPlayerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("KEY_URL", url);
					intent.putExtras(bundle);
					startActivity(intent);
					return true;
				} else if (uri.getPath() != null && AppUtils.isYoutubeUrl(url)) {
					// A link matching several AppUtils checks takes the first branch, so
					// reordering these branches changes where such links go.
					openYoutube(url);
					return true;
				} else if (uri.getPath() != null && AppUtils.isFacebookUrl(url)) {
					openFacebook(url);
					return true;
				} else if (uri.getPath() != null && AppUtils.isOpenableUrl(url)) {
					// The url is wrapped as the message key inside a "bundle" extra, the same
					// shape this activity reads in onCreate.
					Intent intent = new Intent(LatestVersionActivity.this, LandingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("message", url);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
					return true;
				}
			}
			// Anything not matched above, including store links without an id, loads in the
			// WebView.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, final String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Second routing pass for loads that reach page start. It covers only external mwinner
			// links, mailto, sms, tel, store and video links, and does nothing once urlHandled is
			// set.
			if (!urlHandled) {
				String target = null;
				String urlWithoutTel = url;
				if (url.startsWith("telprompt:")) {
					// The rewritten copy is used only for the scheme checks. The original url is
					// still what the store and video handlers receive.
					urlWithoutTel = url.replace("telprompt:", "tel:");
				}
				Uri uri = Uri.parse(urlWithoutTel);
				if (uri.getScheme() != null && uri.getScheme().equals("mwinner")) {
					target = uri.getQueryParameter("target");
					AppUtils.logMessage(TAG, "target:" + target);
					if ("external".equals(target)) {
						String link = uri.getQueryParameter("link");
						String decodedLink = "";
						try {
							decodedLink = URLDecoder.decode(link, "UTF-8");
						} catch (UnsupportedEncodingException e) {
						}
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(decodedLink));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
						}
					}
				} else if ((uri.getScheme() != null && uri.getScheme().equals("mailto")) || (uri.getScheme() != null && uri.getScheme().equals("sms"))) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					try {
						startActivity(intent);
						finish();
					} catch (ActivityNotFoundException e) {
					}
				} else if (uri.getScheme() != null && uri.getScheme().equals("tel")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
					// Here the screen closes even when no dialer was found, unlike the override
					// path, which returns false in that case.
					finish();
				} else {
					if (uri.getHost() != null && uri.getHost().equals("play.google.com")) {
						String packageName = uri.getQueryParameter("id");
						if (packageName != null) {
							// When AppUtils.isQnx() is true, the method returns without opening
							// anything and the page keeps loading.
							if (!AppUtils.isQnx()) {
								AppUtils.openAppOrStore(LatestVersionActivity.this, url, packageName);
								finish();
							}
							return;
						}
					}
					if (uri.getPath() != null
							&& (uri.getPath().toLowerCase().endsWith(".mp4") || uri.getPath().toLowerCase().endsWith(".3gp"))) {
						Intent intent = new Intent(LatestVersionActivity.this, VideoPlayerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("KEY_URL", url);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}
	};

	/**
	 * Keys of the launch bundle that onCreate reads. Callers must put them into a Bundle passed as
	 * the "bundle" extra.
	 */
	static final class KeyName {
		static final String MESSAGE = "message";
		static final String VERSION_NUMBER = "version_number";
		static final String LATEST_VERSION = "latest_version";
		static final String PREV_VERSION = "prev_version";
	}

	/**
	 * Passes one encoded image to the page's setImage function. It is posted to the WebView from
	 * the picker thread rather than called there directly.
	 */
	private void setWebImage(String encode) {
		// webView is cleared in onDestroy, so a call arriving after that does nothing.
		if (webView == null) {
			return;
		}
		webView.loadUrl("javascript:setImage('" + encode + "')");
	}

	private void handleImageUris(List<Uri> uris) {
		// Runs on the picker executor's thread. Each image is encoded there and posted on its own,
		// so the page gets one setImage call per image in the picker's order. A failure on one
		// image is logged and the rest continue.
		for (Uri uri: uris) {
			try {
				String encode = AppUtils.encodeImageUri(LatestVersionActivity.this, uri);
				webView.post(() -> setWebImage(encode));
			} catch (Exception exception) {
				AppUtils.logThrowable(TAG, exception);
			}
		}
	}

	/**
	 * getPackageInfo throws when the named package is not installed. The catch then opens that
	 * package's store page, and any failure there is ignored.
	 */
	public void openFacebook(String url) {
		try {
			getPackageManager().getPackageInfo("com.facebook.katana", 0);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setPackage("com.facebook.katana");
			startActivity(intent);
		} catch (Exception e) {
			Uri uri = Uri.parse("market://details?id=com.facebook.katana");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * The intent is pinned to the video app's package only when AppUtils reports it installed. If
	 * starting fails for any reason, a plain view intent that any handler can take is started
	 * instead.
	 */
	public void openYoutube(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			if (AppUtils.isAnyAppInstalled(this, "com.google.android.youtube")) {
				intent.setPackage("com.google.android.youtube");
			}
			startActivity(intent);
		} catch (Exception error) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the picker's request code 1000 is handled here, and all other codes go to the
		// default handling.
		if (requestCode != 1000) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			final List<Uri> uris = com.zhihu.matisse.Matisse.obtainResult(data);
			// A single-thread executor keeps image encoding off the main thread. Calling shutdown
			// right after submit still lets the queued task finish, then frees the thread.
			ExecutorService executor = Executors.newSingleThreadExecutor();
			executor.submit(() -> handleImageUris(uris));
			executor.shutdown();
		}
	}

	@Override
	public void onClick(View view) {
		// Both update buttons open the same store page. The close text finishes the screen.
		switch (view.getId()) {
		case R.id.layout_update:
		case R.id.layout_update_large:
			Uri uri = Uri.parse("market://details?id=com.example.stockapp");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (Exception e) {
			}
			break;
		case R.id.text_view_close:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle;
		// Applies the saved language before the layout is inflated, defaulting to 2 when none is
		// stored. onResume applies it again.
		AppUtils.setLocaleContext(this, PreferenceStore.getSetting(this).getIntExtra("language", 2));
		// Without a "bundle" extra the fields keep their defaults and url stays null, so onStart
		// loads nothing.
		if (getIntent() != null && ((bundle = getIntent().getBundleExtra("bundle")) != null)) {
			this.url = bundle.getString(KeyName.MESSAGE);
			this.versionNumber = bundle.getString(KeyName.VERSION_NUMBER);
			this.latestVersion = bundle.getString(KeyName.LATEST_VERSION);
			this.prevVersion = bundle.getString(KeyName.PREV_VERSION);
			AppUtils.logMessage(TAG, "mUrl:" + url);
			AppUtils.logMessage(TAG, "mAppVersion:" + versionNumber + " mLatestVersion:" + latestVersion + " mPrevVersion:" + prevVersion);
		}

		if (landscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.activity_latest_version);

		headerLayout = (RelativeLayout) findViewById(R.id.layout_header);
		headerLargeLayout = (RelativeLayout) findViewById(R.id.layout_header_large);
		headerTitle = (TextView) findViewById(R.id.text_view_header_title);
		headerTitleLarge = (TextView) findViewById(R.id.text_view_header_title_large);
		footerVersionText = (TextView) findViewById(R.id.text_view_footer_version);
		updateLargeLayout = (RelativeLayout) findViewById(R.id.layout_update_large);
		updateLayout = (RelativeLayout) findViewById(R.id.layout_update);
		updateLargeLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		// A result of zero or more counts as up to date. The footer then says so, and both update
		// buttons become invisible while keeping their layout space.
		if (AppUtils.compareVersions(versionNumber, latestVersion) >= 0) {
			footerVersionText.setText(getString(R.string.latest_version_already_the_latest_version) + " " + versionNumber);
			updateLayout.setVisibility(View.INVISIBLE);
			updateLargeLayout.setVisibility(View.INVISIBLE);
		} else {
			footerVersionText.setText(getString(R.string.latest_version_market_mobile) + " " + versionNumber);
		}

		webView = (WebView) findViewById(R.id.web_view);
		WebSettings settings = webView.getSettings();
		// A fixed text zoom of 100 stops the system font size from scaling the page. Wide viewport
		// with overview mode fits the page width to the screen.
		settings.setTextZoom(100);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setTextZoom(100);

		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(webClient);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// large header only while the page is scrolled to the top
				if (scrollY == 0) {
					headerLargeLayout.setVisibility(View.VISIBLE);
					headerLayout.setVisibility(View.GONE);
				} else {
					headerLargeLayout.setVisibility(View.GONE);
					headerLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		findViewById(R.id.text_view_close).setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Destroyed and set to null so that later calls such as setWebImage find no WebView.
		if (webView != null) {
			webView.setVisibility(View.GONE);
			webView.destroy();
			webView = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.setLocaleContext(this, PreferenceStore.getSetting(this).getIntExtra("language", 2));
	}

	@Override
	public void onStart() {
		super.onStart();

		// url is null when none was passed or when it has already been loaded. Clearing it after
		// loadUrl keeps a return from the background from reloading the page.
		if (url == null) {
			return;
		}
		Uri uri = Uri.parse(url);

		webView.loadUrl(url);
		url = null;
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
