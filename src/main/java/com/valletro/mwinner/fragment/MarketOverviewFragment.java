/*
 * Shows a market overview web page in a WebView and turns "mwinner:" links on that page into
 * in-app navigation. The URL is rebuilt on every resume from the current theme, price-change
 * colour style and language, so it picks up changed settings. The WebViewClient reads the link's
 * target parameter and, before redirecting through MainActivity, writes the related values into
 * the shared Setting, such as recent searches, the page stack and news ids. The setting and close
 * buttons open a full-screen settings fragment or act like the back key.
 */
package com.valletro.mwinner.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Res;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.model.Setting;

import java.util.ArrayList;

public class MarketOverviewFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = "MarketOverviewFragment";

	private Setting mSetting;

	private WebView mWebView;

	private Button mButtonSetting;
	private Button mButtonClose;

	private WebViewClient mWebClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri u = Uri.parse(url);
			// Links with any other scheme, or none, return false, so the WebView loads them
			// itself.
			if (u.getScheme() == null || !u.getScheme().equals("mwinner")) {
				return false;
			}

			final String param_target = "target";
			final String param_symbol = "symbol";
			final String param_news_id = "newsID";
			final String param_news_source_id = "sourceID";
			final String param_category_id = "categoryID";
			String target = u.getQueryParameter(param_target);
			Util.e(TAG, "target:" + target);
			if ("quote".equals(target) && u.getQueryParameter(param_symbol) != null) {
				String symbol = u.getQueryParameter(param_symbol);
				// Integer.parseInt throws NumberFormatException if the symbol is not a decimal
				// integer.
				mSetting.addLatestSearch(Integer.parseInt(symbol));
				PreferenceStore.saveLatestSearch(getActivity(), mSetting);
				((MainActivity) getActivity()).onRedirectFragment(0, null);
			} else if ("newsheadline".equals(target)) {
				// Adding 62 and then inserting 5 at index 0 gives the stack [5, 62], which is
				// saved before redirecting.
				ArrayList<Integer> pageStack = new ArrayList<Integer>();
				pageStack.add(62);
				pageStack.add(0, 5);
				mSetting.putExtra("page_stack", pageStack);
				PreferenceStore.savePageStack(getActivity(), mSetting);

				String sourceID = u.getQueryParameter(param_news_source_id);
				String categoryID = u.getQueryParameter(param_category_id);
				mSetting.putExtra("news_headline_category_id", categoryID);
				mSetting.putExtra("company_news", false);
				mSetting.putExtra("refresh_news_data", true);
				mSetting.putExtra("news_content_page_no", 1);
				mSetting.putExtra("news_headline_last_visit", 0);

				((MainActivity) getActivity()).onRedirectFragment(6);
			} else if ("newscontent".equals(target)) {
				ArrayList<Integer> pageStack = new ArrayList<Integer>();
				pageStack.add(62);
				pageStack.add(0, 5);
				mSetting.putExtra("page_stack", pageStack);
				PreferenceStore.savePageStack(getActivity(), mSetting);

				String newsId = u.getQueryParameter(param_news_id);
				String categoryID = u.getQueryParameter(param_category_id);
				mSetting.putExtra("news_content_news_id", newsId);
				mSetting.putExtra("news_headline_category_id", categoryID);

				((MainActivity) getActivity()).onRedirectFragment(33);
			} else if ("upcomingipo".equals(target)) {
				((MainActivity) getActivity()).onRedirectFragment(28, null);
			}

			// Every "mwinner" link is consumed, even one with an unknown target, so the WebView
			// never tries to load it.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling stops loading any resource whose SSL check fails.
			handler.cancel();
		}
	};

	private String getMarketOverviewUrl() {
		// A CHANGE_COLOR of 1 maps to 1 and any other value to 2. A THEME of 0 maps to style 3 and
		// any other value to 4. For example, THEME 0 with CHANGE_COLOR 1 gives
		// "&style=3&chgstyle=1".
		int changeColor = Util.CHANGE_COLOR == 1 ? 1 : 2;
		int theme = Util.THEME == 0 ? 3 : 4;
		String commanParams = "&style=" + theme + "&chgstyle=" + changeColor;
		String url = "http://www.market-data.example/apps/data/iphone/fundamental/market-overview.aspx?platform=android&language="
				+ AppConstants.LANGUAGE_CODES[mSetting.getIntExtra("language", 2)] + commanParams;
		if (getString(R.string.is_tablet).equalsIgnoreCase("true") || Util.isBlackBerry()) {
			// Tablets and BlackBerry skip the page's viewport handling. onSetView sets a fixed
			// initial scale for them instead.
			url += "&enableviewport=0";
		}
		Util.e(TAG, "url: " + url);

		return url;
	}
	
	@Override
	protected Request onCreateRequest(int requestId) {
		return null;
	}
	
	@Override
	protected void onPreCreateView(Bundle args) {
		super.onPreCreateView(args);
		
		MainActivity mainActivity = (MainActivity) getActivity();
		mSetting = mainActivity.getSetting();
	}

	@SuppressLint("NewApi")
	@Override
	protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_market_overview, container, false);
		mWebView = (WebView) view.findViewById(R.id.web_view);
		if (!getString(R.string.is_tablet).equals("true") && !Util.isBlackBerry()) {
			// Only phones use the wide viewport, which matches the viewport handling the URL
			// leaves on for them.
			mWebView.getSettings().setUseWideViewPort(true);
		}
		mWebView.getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= 11) {
			// Software layer rendering is used on API 11 and above.
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		mButtonSetting = (Button) view.findViewById(R.id.button_setting);
		mButtonClose = (Button) view.findViewById(R.id.button_close);

		return view;
	}
	
	@Override
	protected void onInitView(View view) {

	}
	
	@Override
	protected void onSetView(View view) {
		if (getString(R.string.is_tablet).equals("true") || Util.isBlackBerry()) {
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The scale is a percentage tied to screen density. For example, density 2.0 gives
			// 200.
			mWebView.setInitialScale((int) (100 * metrics.density));
		}

		mWebView.setWebViewClient(mWebClient);
		mWebView.setBackgroundColor(getResources().getColor(Res.COLOR_WHITE[Util.THEME]));
		mButtonSetting.setOnClickListener(this);
		mButtonClose.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Loading here, rather than once in onSetView, refreshes the page and its style settings
		// each time the fragment resumes.
		mWebView.loadUrl(getMarketOverviewUrl());
		
		MainActivity mainActivity = (MainActivity) getActivity();
		int lang = mainActivity.getSetting().getIntExtra("language", 0);
		mainActivity.trackView(mainActivity.getTrackViewPrefix(mainActivity.isPaidUser(), lang, false, true,
				true) + "mkt_overview");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			// The WebView is destroyed and its field cleared once the fragment goes away.
			mWebView.destroy();
			mWebView = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		MainActivity mainActivity = (MainActivity) getActivity();
		Bundle bundle = null;
		switch (v.getId()) {
		case R.id.button_setting:
			bundle = new Bundle();
			bundle.putInt("page", 8);
			mainActivity.onShowFullScreenFragment(54, bundle, R.id.container_surface);
			break;
		case R.id.button_close:
			// Close sends a back key with a null event to the activity, so it behaves like
			// pressing back.
			mainActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			break;
		}
	}
}
