/*
 * Shows a web page in a WebView, with back, forward, refresh and close buttons and an inline
 * VideoView that takes the WebView's place for .mp4 and .3gp links. The launching intent's
 * "bundle" extra gives the start URL and display options; onCreate wires the views, and onStart
 * loads that URL once. Navigation goes through mWebViewClient, which passes the app's own scheme,
 * tel, mailto, sms, market, whatsapp and store links to other activities by intent, often
 * finishing this one. Images the page asks for are picked, passed through FileCache and handed
 * back to the page's setImage function; downloads are confirmed in a dialog and queued with
 * DownloadManager.
 */
package com.valletro.mwinner;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;

import com.valletro.dzh.R;
import com.valletro.mwinner.util.FileCache;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

public class LandingActivity extends FragmentActivity implements
		View.OnClickListener {

	private static final String TAG = "LandingActivity";

	private WebView webView;

	private View landingContainer;

	private Button refreshButton;

	private Button forwardButton;

	private Button backButton;

	/**
	 * Start URL from the launching bundle; onStart loads it and then clears it.
	 */
	private String mUrl;

	/**
	 * Chooses the zoom setup in onCreate: true gives tablet or QNX scaling, false gives a zoomable
	 * wide viewport.
	 */
	private boolean sourceFlag = false;

	/**
	 * Set once shouldOverrideUrlLoading has started another activity and finished this one, so
	 * onPageStarted does nothing further.
	 */
	private boolean mFinish = false;

	private VideoView videoView;

	private MediaController mediaController;

	private View videoLayout;

	/**
	 * Defaults to true when the bundle has no "landscape_enabled" key, allowing any sensor
	 * orientation.
	 */
	private boolean landscapeEnabled = true;

	/**
	 * When true, video links open VideoPlayerActivity instead of the inline VideoView.
	 */
	private boolean standaloneVideo = false;

	private FileCache fileCache;

	/**
	 * Registered as a field initializer, because an activity result launcher must be registered
	 * before the activity is started. Picked URIs arrive in onFilesPicked.
	 */
	private final ActivityResultLauncher<String> imagePickerLauncher = registerForActivityResult(
			new ActivityResultContracts.GetMultipleContents(), this::onFilesPicked);

	/**
	 * webView is null after onDestroy, so an image posted after that is dropped. The encoded text
	 * goes between single quotes as the argument to the page's setImage.
	 */
	private void injectImage(String encodedImage) {
		if (webView == null) {
			return;
		}
		webView.loadUrl("javascript:setImage('" + encodedImage + "')");
	}

	/**
	 * Returns Unit so FileCache can use it as a Kotlin callback; the value returned is null. Each
	 * URI is encoded on its own: a failure is logged and the loop goes on, so one bad file does
	 * not stop the others. The page call is posted to webView so that loadUrl runs on the view's
	 * thread.
	 */
	private Unit uploadPickedFiles(List<? extends Uri> pickedUris) {
		Uri uri;
		for (Iterator<? extends Uri> iterator = pickedUris.iterator(); iterator.hasNext(); ) {
			uri = iterator.next();
			try {
				final String encodedImage = AppUtils.encodeImageUri(this, uri);
				webView.post(() -> injectImage(encodedImage));

			} catch (Exception e) {
				AppUtils.logThrowable(TAG, e);
			}
		}
		return null;
	}

	private void onFilesPicked(List<Uri> result) {
		fileCache.cacheForJava(result, this::uploadPickedFiles);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fileCache = new FileCache(this, this);

		// The language is read from the stored settings intent, with 2 when it is absent, and is
		// applied again in onResume.
		Intent intent = PreferenceStore.getSetting(this);
		int lang = intent.getIntExtra("language", 2);
		AppUtils.setLocaleContext(this, lang);

		Intent intent2 = getIntent();
		if (intent2 != null) {
			Bundle bundle = intent2.getBundleExtra("bundle");
			if (bundle != null) {
				mUrl = bundle.getString("message");
				sourceFlag = bundle.getBoolean("source");

				AppUtils.logMessage(TAG, "mUrl: " + mUrl);


				landscapeEnabled = bundle.getBoolean(
						"landscape_enabled", //$NON-NLS-1$
						true);

				standaloneVideo = bundle.getBoolean("standalone_video", false);
			}
		}

		if (landscapeEnabled) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.fragment_landing);

		landingContainer = findViewById(R.id.layout_landing_container);

		refreshButton = (Button) findViewById(R.id.button_refresh);
		backButton = (Button) findViewById(R.id.button_back);
		forwardButton = (Button) findViewById(R.id.button_forward);

		webView = (WebView) findViewById(R.id.web_view);
		// A text zoom of 100 percent keeps page text at its own size regardless of the system font
		// scale.
		webView.getSettings().setTextZoom(100);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);

		if (sourceFlag) {
			// The is_tablet string resource is compared with "true".
			if (getString(R.string.is_tablet).equals(Boolean.TRUE.toString())) {
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				webView.setInitialScale(AppConstants.INITIAL_SCALE);
			} else if (AppUtils.isQnx()) {
				webView.getSettings().setSupportZoom(true);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setUseWideViewPort(true);
				webView.getSettings().setTextZoom(100);

				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				// The scale is a percentage that follows screen density, so a density of 2.0 gives
				// 100 and 1.5 gives 75.
				int initialScale = (int) (metrics.density * 50.0F);
				webView.setInitialScale(initialScale);
			}

		} else {
			// Pages that are not flagged as a source can be zoomed by the user and open in
			// overview mode at the page's own width.
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setTextZoom(100);
		}
		webView.setWebChromeClient(new WebChromeClient());

		videoLayout = findViewById(R.id.layout_video);
		videoView = (VideoView) findViewById(R.id.video_view);

		mediaController = new MediaController(this, false);
		webView.setWebViewClient(mWebViewClient);
		webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> onDownloadRequested(url, userAgent, contentDisposition, mimetype, contentLength));
		webView.requestFocus(View.FOCUS_DOWN);

		findViewById(R.id.layout_landing_footer).setOnClickListener(this);
		findViewById(R.id.button_close).setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);

		// The controller is anchored to the VideoView and drives it, so playback controls show
		// over the inline video.
		videoView.setMediaController(mediaController);
		mediaController.setAnchorView(videoView);
		mediaController.setMediaPlayer(videoView);

	}

	/**
	 * From Android Q on, no storage permission is needed and the download is offered at once. On
	 * older versions, without WRITE_EXTERNAL_STORAGE, the URL is handed to any app that can view
	 * it. The file name comes from URLUtil.guessFileName; a URL ending in "/report.pdf" with no
	 * Content-Disposition gives "report.pdf".
	 */
	private void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		final boolean granted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(
				this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED;
		if (granted) {
			String filename = URLUtil
					.guessFileName(url, contentDisposition, mimetype);
			String message = getString(R.string.download_confirmation_msg, filename);
			AppUtils.createDialogWithNegative(this,
					message,
					getString(R.string.download),
					(dialog, which) -> startDownload(url, filename, dialog, which),
					getString(R.string.cancel),
					null).show();
			return;
		}

		Uri normalUri = Uri.parse(url);
		Intent normalIntent = new Intent(Intent.ACTION_VIEW, normalUri);
		try {
			startActivity(normalIntent);
		} catch (ActivityNotFoundException e) {
			AppUtils.logThrowable(TAG, e);
		}
	}

	private final WebViewClient mWebViewClient = new WebViewClient() {

		// Returning true keeps the WebView from loading the URL and returning false lets it load.
		// The checks run in order: scheme, then host, then video file extension.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			AppUtils.logMessage(TAG, "shouldOverrideUrlLoading:" + url);

			// The telprompt scheme is rewritten to tel, so "telprompt:123" is handled as
			// "tel:123".
			if (url.startsWith("telprompt:")) {
				url = url.replace("telprompt:", "tel:");
			}

			Uri uri = Uri.parse(url);
			if (uri.getScheme() != null) {

				switch (uri.getScheme()) {
				// Links in the app's own scheme carry the action in query parameters: target,
				// playvideo and cb. Each of them is consumed here (true at the end), whatever the
				// target.
				case "mwinner":
					String target = uri.getQueryParameter("target");
					String videoUrl = uri.getQueryParameter("playvideo");
					String callBack = uri.getQueryParameter("cb");

					AppUtils.logMessage(TAG, "target:" + target);
					AppUtils.logMessage(TAG, "playvideo:" + videoUrl);
					AppUtils.logMessage(TAG, "cb:" + callBack);

					// "external" is compared case-sensitively, while "addImage" and "close" below
					// ignore case. The link is decoded again with URLDecoder on top of the
					// decoding getQueryParameter already does.
					if ("external".equals(target)) {

						String link = uri.getQueryParameter("link");

						String decodedUrl = "";

						try {
							decodedUrl = URLDecoder.decode(link, "UTF-8");
						} catch (UnsupportedEncodingException e) {
						}

						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(decodedUrl));
						browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(browserIntent);
						} catch (ActivityNotFoundException e) {
							AppUtils.logThrowable(TAG, e);
						}

					} else if (videoUrl != null && callBack != null) {

						// Only names made of identifier characters and dots are invoked, as
						// "name()": "player.onStart" becomes "javascript:player.onStart()", while
						// "f(1)" does not match and is skipped.
						if (callBack.matches("[A-Za-z_$][A-Za-z0-9_$.]*")) {
							webView.loadUrl("javascript:" + callBack + "()");
						}

						String decodedUrl = "";
						try {
							decodedUrl = URLDecoder.decode(videoUrl, "UTF-8");
						} catch (UnsupportedEncodingException e) {
						}

						AppUtils.logMessage(TAG, "decodedUrl:" + decodedUrl);

						Uri decodedUri = Uri.parse(decodedUrl);
						videoView.setVideoURI(decodedUri);
						videoLayout.setVisibility(View.VISIBLE);
						webView.setVisibility(View.GONE);
						videoView.start();

						backButton.setEnabled(false);
						forwardButton.setEnabled(false);
						refreshButton.setEnabled(false);

					} else if ("addImage".equalsIgnoreCase(target)) {
						// Opens the picker for any image type; the chosen URIs come back through
						// onFilesPicked.
						imagePickerLauncher.launch("image/*");
					} else if ("close".equalsIgnoreCase(target)) {
						finish();
					} else {
						// any other app link (a quote, ...) is the app's own: MainActivity opens it
						Intent appIntent = new Intent(LandingActivity.this, MainActivity.class);
						appIntent.setData(uri);
						appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(appIntent);
						finish();
					}
					return true;

				// The query is cut off, so "tel:123?x=1" becomes "tel:123". If no app can view it,
				// false lets the WebView try the URL itself.
				case "tel":
					try {
						if (url.contains("?")) {
							url = url.substring(0, url.indexOf("?"));
						}
						uri = Uri.parse(url);

						Intent telIntent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(telIntent);
						finish();
						mFinish = true;
						return true;
					} catch (ActivityNotFoundException e) {
						return false;
					}

				// mailto and sms both use ACTION_SENDTO with the URI as it stands.
				case "mailto":
				case "sms":
					Intent mailIntent = new Intent(Intent.ACTION_SENDTO, uri);
					try {
						startActivity(mailIntent);
						finish();
						mFinish = true;
						return true;
					} catch (ActivityNotFoundException e) {
						return false;
					}

				// A market link is handled only with an id parameter. On QNX, the default
				// WebViewClient handling decides instead. A link without an id loads normally.
				case "market":

					String id = uri.getQueryParameter("id");

					if (id != null) {

						if (AppUtils.isQnx()) {
							return super.shouldOverrideUrlLoading(view, url);
						}

						try {
							AppUtils.openAppOrStore(LandingActivity.this, url,
									id);
							finish();
							mFinish = true;
							return true;
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
							return false;
						}
					}

					return false;
				// Unlike tel, mailto and market, a whatsapp link leaves this activity open.
				case "whatsapp":
					Intent whatsappIntent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(whatsappIntent);
						return true;
					} catch (ActivityNotFoundException e) {
						return false;
					}

				default:
					break;
				}
			}

			// Reached when the scheme is null or none of those above. Store and WhatsApp web hosts
			// get the same handling as their schemes.
			if (uri.getHost() != null) {

				switch (uri.getHost()) {
				case "api.whatsapp.com":
					Intent whatsappIntent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(whatsappIntent);
						return true;
					} catch (ActivityNotFoundException e) {
						return false;
					}
				case "play.google.com":
					String id = uri.getQueryParameter("id");
					if (id != null) {

						if (AppUtils.isQnx()) {
							return super.shouldOverrideUrlLoading(view, url);
						}

						try {
							AppUtils.openAppOrStore(LandingActivity.this, url,
									id);
							finish();
							mFinish = true;
							return true;
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
							return false;
						}

					} else {
						return false;
					}
				default:
					break;
				}
			}

			// The extension check ignores case, so "/clips/A.MP4" matches. The link is always
			// consumed, whether it plays in VideoPlayerActivity under KEY_URL or inline.
			if (uri.getPath() != null
					&& (uri.getPath().toLowerCase().endsWith(".mp4") || uri
							.getPath().toLowerCase().endsWith(".3gp"))) {
				if (standaloneVideo) {
					Intent intent = new Intent(LandingActivity.this,
							VideoPlayerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("KEY_URL", url);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {

					videoView.setVideoURI(uri);
					videoLayout.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
					videoView.start();

					backButton.setEnabled(false);
					forwardButton.setEnabled(false);
					refreshButton.setEnabled(false);

				}

				return true;
			}

			return false;
		}

		// Runs for loads that were not overridden, such as the first loadUrl. It repeats the
		// scheme handling, with these differences: tel uses ACTION_DIAL and finishes even when no
		// dialer is found, and of the app-scheme targets only "external" is acted on.
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (mFinish) {
				return;
			}

			if (url.startsWith("telprompt:")) {
				url = url.replace("telprompt:", "tel:");
			}

			Uri uri = Uri.parse(url);
			if (uri.getScheme() != null && uri.getScheme().equals("mwinner")) {
				String target = uri.getQueryParameter("target");

				AppUtils.logMessage(TAG, "target:" + target);

				if ("external".equals(target)) {
					String link = uri.getQueryParameter("link");

					String decodedUrl = "";

					try {
						decodedUrl = URLDecoder.decode(link, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}

					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(decodedUrl));
					browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(browserIntent);
					} catch (ActivityNotFoundException e) {
						AppUtils.logThrowable(TAG, e);
					}
				}

				return;
			}
			if (uri.getScheme() != null
					&& (uri.getScheme().equals("mailto") || uri.getScheme()
							.equals("sms"))) {
				Intent mailIntent = new Intent(Intent.ACTION_SENDTO, uri);
				try {
					startActivity(mailIntent);
					finish();
				} catch (ActivityNotFoundException e) {
					AppUtils.logThrowable(TAG, e);
				}

				return;
			}

			if (uri.getScheme() != null && uri.getScheme().equals("tel")) {
				Intent telIntent = new Intent(Intent.ACTION_DIAL, uri);
				try {
					startActivity(telIntent);
				} catch (ActivityNotFoundException e) {

				}
				finish();

				return;
			}

			// Matches the Play host or a scheme starting with "market"; without an id the page
			// goes on loading.
			if (uri.getHost() != null
					&& (uri.getHost().equals("play.google.com") || uri
							.getScheme().startsWith("market"))) {
				String id = uri.getQueryParameter("id");
				if (id != null) {

					if (AppUtils.isQnx()) {
						return;
					}

					AppUtils.openAppOrStore(LandingActivity.this, url, id);
					finish();
					return;
				}
			}

			if (uri.getPath() != null
					&& (uri.getPath().toLowerCase().endsWith(".mp4") || uri
							.getPath().toLowerCase().endsWith(".3gp"))) {
				if (standaloneVideo) {
					Intent intent = new Intent(LandingActivity.this,
							VideoPlayerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("KEY_URL", url);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {

					videoView.setVideoURI(uri);
					videoLayout.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
					videoView.start();

					backButton.setEnabled(false);
					forwardButton.setEnabled(false);
					refreshButton.setEnabled(false);

				}
			}

		}

		// The back and forward buttons follow the WebView history after each load.
		@Override
		public void onPageFinished(WebView view, String url) {
			backButton.setEnabled(view.canGoBack());
			forwardButton.setEnabled(view.canGoForward());
		}

	};

	/**
	 * dialog and which are unused; they only fit the click listener's signature. The file is saved
	 * under its guessed name in the public Downloads folder, and a notification shows when it
	 * completes.
	 */
	private void startDownload(String url, String filename, DialogInterface dialog, int which) {
		Uri downloadUri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(downloadUri);
		String directory = Environment.DIRECTORY_DOWNLOADS;
		request.allowScanningByMediaScanner();
		request.setVisibleInDownloadsUi(true);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(directory, filename);
		DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		downloadManager.enqueue(request);
	}

	/**
	 * Loading about:blank before destroy stops the current page. Clearing the field makes any
	 * image still posted to injectImage return early.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.loadUrl("about:blank");
			webView.setVisibility(View.GONE);
			webView.destroy();
			webView = null;
		}

		if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
			videoView.stopPlayback();
			videoView.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies the stored language again each time the activity comes back, so a change made
	 * elsewhere takes effect.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Intent intent = PreferenceStore.getSetting(this);
		int lang = intent
				.getIntExtra("language", 2);
		AppUtils.setLocaleContext(this, lang);

	}

	/**
	 * The close button finishes the activity; the others drive WebView history. Any other id, such
	 * as the footer's, does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_close:
			finish();
			break;
		case R.id.button_back:
			webView.goBack();
			break;
		case R.id.button_forward:
			webView.goForward();
			break;
		case R.id.button_refresh:
			webView.reload();
			break;
		default:
			break;
		}
	}

	/**
	 * mUrl is cleared after use, so returning from another activity does not reload the page or
	 * restart the video. A start URL with a .mp4 or .3gp path plays inline at once, without
	 * standaloneVideo being checked.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if (mUrl == null) {
			return;
		}
		Uri uri = Uri.parse(mUrl);
		if (uri.getPath() != null
				&& (uri.getPath().toLowerCase().endsWith(".mp4") || uri
						.getPath().toLowerCase().endsWith(".3gp"))) {

			videoView.setVideoURI(uri);
			videoLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			videoView.start();

			backButton.setEnabled(false);
			forwardButton.setEnabled(false);
			refreshButton.setEnabled(false);

		} else {
			webView.loadUrl(mUrl);
		}

		mUrl = null;
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
