/*
 * Shows an HTML message taken from the current user's "message" extra in a WebView, and routes
 * taps on links inside it. onCreateContentView finds the views, onBindViews sets up the WebView
 * and header, and onResume wraps the message in a UTF-8 page and loads it each time the fragment
 * returns. Scheme-less and http(s) links open the same in-app full-screen page with the URL as its
 * "message", tel and mailto hand off to other apps, and any other scheme is dropped. createRequest
 * returns null, so no data request is built here.
 */
package app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.fragment.BaseDataFragment;

import app.theme.ThemeResourceSets;

import java.nio.charset.Charset;

public class MarketOverviewFragment extends BaseDataFragment implements View.OnClickListener {

	private WebView webView;

	private Button settingButton;
	private Button closeButton;

	private TextView titleView;

	private View upArrowView;

	/**
	 * Returns true for every URL, so the WebView never navigates on its own; each case either
	 * hands the link elsewhere or drops it.
	 */
	private WebViewClient linkHandler = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			Uri uri = Uri.parse(url);

			// A link such as "page.html" has no scheme, so it opens the same full-screen page as
			// http links.
			if (uri.getScheme() == null) {
				Bundle bundle = new Bundle();
				bundle.putString("message", url);
				((MainActivity) getActivity()).showFullScreen(52, bundle, R.id.container_landing);
			} else if (!uri.getScheme().equals("mwinner")) {

				// ACTION_DIAL only fills in the dialer; the resolveActivity check skips the launch
				// when no app can handle it.
				if (uri.getScheme().equals("tel")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
						startActivity(intent);
					}
				} else if (uri.getScheme().equals("mailto")) {

					Intent email = new Intent(Intent.ACTION_SEND);
					email.setType("message/rfc822");
					email.putExtra(Intent.EXTRA_EMAIL, new String[] { uri.getSchemeSpecificPart() });

					if (email.resolveActivity(getActivity().getPackageManager()) != null) {
						startActivity(Intent.createChooser(email, "email via"));
					}
				} else if (uri.getScheme().equals("http") || uri.getScheme().equals("https")) {
					Bundle bundle = new Bundle();
					bundle.putString("message", url);
					((MainActivity) getActivity()).showFullScreen(52, bundle, R.id.container_landing);
				}

			}

			return true;
		}
	};

	@Override
	protected Request createRequest(int index) {
		return null;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_market_overview, container, false);

		webView = (WebView) rootView.findViewById(R.id.web_view);
		titleView = (TextView) rootView.findViewById(R.id.text_view_title);
		settingButton = (Button) rootView.findViewById(R.id.button_setting);
		closeButton = (Button) rootView.findViewById(R.id.button_close);
		upArrowView = rootView.findViewById(R.id.view_up_arrow);

		return rootView;
	}

	@Override
	protected void onViewCreated(View v) {

	}

	@Override
	protected void onBindViews(View v) {

		// Wide viewport applies only to builds where is_tablet is not "true" and AppUtils.isQnx()
		// is false.
		if (!getString(R.string.is_tablet).equals("true") && !AppUtils.isQnx()) {
			webView.getSettings().setUseWideViewPort(true);
		}
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setTextZoom(100);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Initial scale is a percentage derived from density: density 2.0 gives 200 on tablets, or
		// 100 on the isQnx path.
		if (getString(R.string.is_tablet).equals("true")) {
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			webView.setInitialScale((int) (dm.density * 100));
		} else if (AppUtils.isQnx()) {
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			webView.setInitialScale((int) (dm.density * 50));
		}
		webView.setWebViewClient(linkHandler);
		// AppUtils.marketType indexes the theme array, so it must lie within whiteBlackAlternate's
		// bounds.
		webView.setBackgroundColor(getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));

		titleView.setText(R.string.login_success);

		// INVISIBLE rather than GONE keeps the button's space, so the header layout does not
		// shift.
		settingButton.setVisibility(View.INVISIBLE);
		settingButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		// Zero width hides the arrow while leaving it in the layout; setLayoutParams reapplies the
		// changed params.
		upArrowView.getLayoutParams().width = 0;
		upArrowView.setLayoutParams(upArrowView.getLayoutParams());
		upArrowView.requestLayout();

	}

	@Override
	public void onResume() {
		super.onResume();

		// The message is inserted as raw HTML and rebuilt on every resume, so a changed extra
		// shows up when the fragment returns.
		String data = String.format(
				"<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><meta charset=\"UTF-8\"></head><body>%1$s</body></html>",
				((MainActivity) getActivity()).getCurrentUser().getStringExtra("message"));
		// Base64 encoding keeps characters such as '#' and '%' in the HTML from being read as URL
		// syntax by loadData.
		webView.loadData(Base64.encodeToString(data.getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");
	}

	@Override
	public void onClick(View v) {
		MainActivity activity = (MainActivity) getActivity();

		switch (v.getId()) {
			case R.id.button_close:
				// Close acts as a back press, passing a null KeyEvent to the activity's key
				// handler.
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				break;
			default:

				break;

		}
	}
}
