/*
 * Shows a demo web page in a WebView behind a four-tab bar. A click on a tab layout sets
 * mCurrentTab, and setTabBar then updates the page title, disables the chosen tab's layout and
 * icon while enabling the rest, and reloads the WebView. The URL comes from getDemoUrl, built from
 * the theme, the language setting, a tablet flag and a fragment for the current tab. mSetting must
 * be filled in onPreCreateView before onSetView first calls setTabBar, because getDemoUrl reads
 * the language from it.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.model.Setting;

/**
 * The class <code>TeletextDemoFragment</code> is a fragment for displaying the
 * teletext demo.
 * 
 */
public class TeletextDemoFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Tab indexes held in mCurrentTab. setTabBar and getDemoUrl both switch on them, so a value
	 * outside 0 to 3 leaves the tab bar unchanged and the URL without a fragment.
	 */
	private static final int TAB_BID_ASK = 0;
	private static final int TAB_DUAL_QUOTE = 1;
	private static final int TAB_TELETEXT = 2;
	private static final int TAB_BROKERS = 3;

	private RelativeLayout mLayoutTeletextTabBar;
	private RelativeLayout mLayoutBidAsk;
	private RelativeLayout mLayoutDualQuote;
	private RelativeLayout mLayoutTeletext;
	private RelativeLayout mLayoutBrokers;
	private ImageView mImageViewBidAsk;
	private ImageView mImageViewDualQuote;
	private ImageView mImageViewTeletext;
	private ImageView mImageViewBrokers;
	private WebView mWebView;

	/**
	 * Set to TAB_BID_ASK in onInitView, which runs before onSetView makes the first setTabBar
	 * call.
	 */
	private int mCurrentTab;

	/**
	 * Taken from MainActivity in onPreCreateView. getDemoUrl reads the language index from it, so
	 * it must be set before any page loads.
	 */
	private Setting mSetting;

	/**
	 * This fragment creates no request.
	 * 
	 * @param jobId the identification of the request
	 * @return always null
	 */
	@Override
	protected Request onCreateRequest(int jobId) {
		// No job uses the network here, so every job id returns null.
		return null;
	}

	/**
	 * Actions before creating the view.
	 * 
	 * @param savedInstanceState the saved state
	 */
	@Override
	protected void onPreCreateView(Bundle savedInstanceState) {
		super.onPreCreateView(savedInstanceState);
		MainActivity activity = (MainActivity) getActivity();
		mSetting = activity.getSetting();
	}

	/**
	 * Actions for finding the view.
	 * 
	 * @param inflater the layout inflater
	 * @param container a ViewGroup
	 * @param savedInstanceState the saved state
	 */
	@Override
	protected View onFindView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_teletext_demo,
				container, false);
		mLayoutTeletextTabBar = (RelativeLayout) view
				.findViewById(R.id.relative_layout_teletext_tab_bar);
		mLayoutBidAsk = (RelativeLayout) view
				.findViewById(R.id.relative_layout_teletext_bid_ask);
		mLayoutDualQuote = (RelativeLayout) view
				.findViewById(R.id.relative_layout_teletext_dual_quote);
		mLayoutTeletext = (RelativeLayout) view
				.findViewById(R.id.relative_layout_teletext_teletext);
		mLayoutBrokers = (RelativeLayout) view
				.findViewById(R.id.relative_layout_teletext_brokers);
		mImageViewBidAsk = (ImageView) view.findViewById(R.id.image_view_bid_ask);
		mImageViewDualQuote = (ImageView) view
				.findViewById(R.id.image_view_dual_quote);
		mImageViewTeletext = (ImageView) view
				.findViewById(R.id.image_view_teletext);
		mImageViewBrokers = (ImageView) view.findViewById(R.id.image_view_brokers);
		mWebView = (WebView) view.findViewById(R.id.web_view);
		return view;
	}

	/**
	 * Actions for initializing the view.
	 * 
	 * @param view the view of the fragment
	 */
	@Override
	protected void onInitView(View view) {
		mCurrentTab = TAB_BID_ASK;
	}

	/**
	 * Actions for setting up the view.
	 * 
	 * @param view the view of the fragment
	 */
	@Override
	protected void onSetView(View view) {
		mLayoutBidAsk.setOnClickListener(this);
		mLayoutDualQuote.setOnClickListener(this);
		mLayoutTeletext.setOnClickListener(this);
		mLayoutBrokers.setOnClickListener(this);

		// The tablet flag comes from a string resource. Only an exact "true" sets the tablet
		// initial scale.
		if (getString(R.string.is_tablet).equals("true")) {
			mWebView.setInitialScale(AppConstants.TABLET_WEB_VIEW_SCALE);
		}

		// With mCurrentTab already at TAB_BID_ASK, this first call sets the bid/ask title and
		// loads that tab's demo page.
		setTabBar();

		// tracking a view
		MainActivity activity = (MainActivity) getActivity();
		int language = activity.getSetting().getIntExtra("language", 0);
		// The view id is the activity's prefix for this user and language, followed by
		// "teletext_demo".
		String id = activity.getTrackViewPrefix(activity.isPaidUser(),
				language, false, true, true)
				+ "teletext_demo";
		activity.trackView(id);
	}

	/**
	 * Click event
	 * 
	 * @param view the view being clicked
	 */
	@Override
	public void onClick(View view) {
		// An unknown id leaves mCurrentTab as it is, but setTabBar below still runs and reloads
		// the current tab's page.
		switch (view.getId()) {
		case R.id.relative_layout_teletext_bid_ask:
			mCurrentTab = TAB_BID_ASK;
			break;
		case R.id.relative_layout_teletext_dual_quote:
			mCurrentTab = TAB_DUAL_QUOTE;
			break;
		case R.id.relative_layout_teletext_teletext:
			mCurrentTab = TAB_TELETEXT;
			break;
		case R.id.relative_layout_teletext_brokers:
			mCurrentTab = TAB_BROKERS;
			break;
		}
		setTabBar();
	}

	/**
	 * Sets the tab bar settings.
	 */
	private void setTabBar() {
		MainActivity activity = (MainActivity) getActivity();
		// Each branch disables only the selected tab's layout and icon, so that tab ignores
		// further clicks, enables the other three, and reloads the WebView with the URL for the
		// new tab.
		switch (mCurrentTab) {
		case TAB_BID_ASK:
			activity.setMainTitle(R.string.page_title_teletext_bid_ask);
			mLayoutBidAsk.setEnabled(false);
			mLayoutDualQuote.setEnabled(true);
			mLayoutTeletext.setEnabled(true);
			mLayoutBrokers.setEnabled(true);
			mImageViewBidAsk.setEnabled(false);
			mImageViewDualQuote.setEnabled(true);
			mImageViewTeletext.setEnabled(true);
			mImageViewBrokers.setEnabled(true);
			mWebView.loadUrl(getDemoUrl());
			break;
		case TAB_DUAL_QUOTE:
			activity.setMainTitle(R.string.page_title_teletext_dual_quote);
			mLayoutBidAsk.setEnabled(true);
			mLayoutDualQuote.setEnabled(false);
			mLayoutTeletext.setEnabled(true);
			mLayoutBrokers.setEnabled(true);
			mImageViewBidAsk.setEnabled(true);
			mImageViewDualQuote.setEnabled(false);
			mImageViewTeletext.setEnabled(true);
			mImageViewBrokers.setEnabled(true);
			mWebView.loadUrl(getDemoUrl());
			break;
		case TAB_TELETEXT:
			activity.setMainTitle(R.string.page_title_teletext_teletext);
			mLayoutBidAsk.setEnabled(true);
			mLayoutDualQuote.setEnabled(true);
			mLayoutTeletext.setEnabled(false);
			mLayoutBrokers.setEnabled(true);
			mImageViewBidAsk.setEnabled(true);
			mImageViewDualQuote.setEnabled(true);
			mImageViewTeletext.setEnabled(false);
			mImageViewBrokers.setEnabled(true);
			mWebView.loadUrl(getDemoUrl());
			break;
		case TAB_BROKERS:
			activity.setMainTitle(R.string.page_title_teletext_brokers);
			mLayoutBidAsk.setEnabled(true);
			mLayoutDualQuote.setEnabled(true);
			mLayoutTeletext.setEnabled(true);
			mLayoutBrokers.setEnabled(false);
			mImageViewBidAsk.setEnabled(true);
			mImageViewDualQuote.setEnabled(true);
			mImageViewTeletext.setEnabled(true);
			mImageViewBrokers.setEnabled(false);
			mWebView.loadUrl(getDemoUrl());
			break;
		}
	}

	/**
	 * Actions for receiving global event.
	 * 
	 * @param eventID the global event id
	 */
	@Override
	public void onReceiveEvent(int eventID) {
		switch (eventID) {
		case 31:
			// toggle the tab bar
			mLayoutTeletextTabBar
					.setVisibility(!mLayoutTeletextTabBar.isShown() ? View.VISIBLE
							: View.GONE);
			break;
		}
		// Called after the local handling, so the base class still sees every event, including 31.
		super.onReceiveEvent(eventID);
	}

	/**
	 * Returns the URL of the demo web site.
	 * 
	 * @return the demo web site
	 */
	public String getDemoUrl() {
		// The base URL already carries a platform query parameter, so every later part is appended
		// with "&" or "#".
		String url = "http://www.portal.example/apps/data/iphone/member/product-demo.aspx?platform=android";
		// theme
		int style = Util.THEME == 0 ? 3 : 4;
		// Util.THEME 0 gives style 3 and any other theme gives 4. The language index then selects
		// an entry of AppConstants.LANGUAGE_CODES and defaults to 2 when the setting has no
		// language.
		url += "&style=" + style;
		// language
		url += "&language=" + AppConstants.LANGUAGE_CODES[mSetting.getIntExtra("language", 2)];
		// device
		if (getString(R.string.is_tablet).equalsIgnoreCase("true")) {
			// Tablets, matched here case-insensitively, add enableviewport=0.
			url += "&enableviewport=0";
		}
		// The tab fragment is appended last, after every query parameter. For example, theme 0 on
		// the dual quote tab ends in "&style=3&language=<code>#DualQuote".
		switch (mCurrentTab) {
		case TAB_BID_ASK:
			url += "#Quote";
			break;
		case TAB_DUAL_QUOTE:
			url += "#DualQuote";
			break;
		case TAB_TELETEXT:
			url += "#Teletext";
			break;
		case TAB_BROKERS:
			url += "#Broker";
			break;
		}
		return url;
	}
}
