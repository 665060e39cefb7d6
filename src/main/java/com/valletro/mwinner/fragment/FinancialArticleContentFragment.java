package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.adapter.PopupWindowAdapter;
import com.valletro.mwinner.model.Setting;

import java.util.ArrayList;

/**
 * The Class FinancialArticleContentFragment.
 * 
 */
public class FinancialArticleContentFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/** The m news id. */
	private String mNewsId;

	/** The m news list. */
	private ArrayList<News> mNewsList;

	/** The m news position. */
	private int mNewsPosition;

	/** The m web view financial content. */
	private WebView mWebViewFinancialContent;

	/** The m layout financial content list. */
	private LinearLayout mLinearLayoutFinancialContentList;

	/** The m text view financial content. */
	private TextView mTextViewFinancialContent;

	/** The m setting. */
	private Setting mSetting;

	/** The m argument. */
	private Bundle mArgument;

	/** The m news headline list. */
	private String[] mNewsHeadlineList;

	/**
	 * on create request
	 * 
	 * @param requestId
	 *            the request id
	 */
	@Override
	protected Request onCreateRequest(int requestId) {
		Request request = new Request();
		request.setAction(TAG);
		switch (requestId) {
		case 0:
			// financial article content request
			request.setRequestId(96);
			request.putExtra("language",
					((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));
			break;
		default:
			break;
		}
		return request;
	}

	/**
	 * on pre create view
	 * 
	 * @param savedInstanceState
	 *            the saved instance state
	 */
	@Override
	protected void onPreCreateView(Bundle savedInstanceState) {
		super.onPreCreateView(savedInstanceState);
		mSetting = ((MainActivity) getActivity()).getSetting();
		mArgument = getArguments();
		// All three keys are put by FinancialArticleFragment.onItemClick. The arguments Bundle and
		// the news list must both be present, or later calls on them throw.
		mNewsId = mArgument.getString("news_id");
		mNewsList = mArgument.getParcelableArrayList("news_list");
		mNewsPosition = mArgument.getInt("news_position", 0);
	}

	/**
	 * on find view
	 * 
	 * @param inflater
	 *            the inflater
	 * @param container
	 *            the container
	 * @param savedInstanceState
	 *            the saved instance state
	 */
	@Override
	protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_financial_article_content, container, false);
		mWebViewFinancialContent = (WebView) view.findViewById(R.id.web_view_financial_content);
		mLinearLayoutFinancialContentList = (LinearLayout) view.findViewById(R.id.linear_layout_financial_content_list);
		mTextViewFinancialContent = (TextView) view.findViewById(R.id.text_view_financial_content);
		return view;
	}

	/**
	 * on init view
	 * 
	 * @param view
	 *            the view
	 */
	@Override
	protected void onInitView(View view) {
		// A stored scale of -1 means none has been saved, so the WebView keeps its own default
		// zoom. Saved values are percentages, as written by onReceiveEvent.
		Util.e(TAG, "text size:" + mSetting.getIntExtra("financial_article_scale", 0));
		if (mSetting.getIntExtra("financial_article_scale", -1) != -1) {
			Util.e(TAG, "text size:" + mSetting.getIntExtra("financial_article_scale", 0));
			mWebViewFinancialContent.setInitialScale(mSetting.getIntExtra("financial_article_scale", 0));
		}
		// The headlines keep the order of mNewsList, so a popup row position is also an index into
		// mNewsList in onItemClick.
		mNewsHeadlineList = new String[mNewsList.size()];
		for (int i = 0; i < mNewsList.size(); i++) {
			mNewsHeadlineList[i] = mNewsList.get(i).getStringExtra("headline");
		}
	}

	/**
	 * on set view
	 * 
	 * @param view
	 *            the view
	 */
	@Override
	protected void onSetView(View view) {
		mWebViewFinancialContent.setOnTouchListener(((MainActivity) getActivity()).getExpandOnTouchListener());
		// mNewsPosition must be a valid index into mNewsList. With an empty list even the default
		// of 0 throws.
		mTextViewFinancialContent.setText(mNewsList.get(mNewsPosition).getStringExtra("headline"));
		mLinearLayoutFinancialContentList.setOnClickListener(this);
	}

	/**
	 * on resume
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads the article for the current mNewsId, so an article picked from the
		// popup is shown again after resume.
		obtainData();
	}

	/**
	 * obtain data
	 */
	private void obtainData() {
		Request request = obtainRequest();
		request.putExtra("news_id", mNewsId);
		((MainActivity) getActivity()).execute(request, this);
	}

	/**
	 * on response
	 * 
	 * @param response
	 *            the response
	 */
	@Override
	public void onResponse(Response response) {
		// Only status 0 is handled. Any other status, or a missing one (read as 5), leaves the
		// current page and headline as they were.
		if (response.getIntExtra("status", 5) == 0) {
			// The body is a URL for the WebView to load, not the article markup.
			final String link = response.getStringExtra("body");
			mWebViewFinancialContent.loadUrl(link);
			// The headline is set again here so that after a popup pick the title changes together
			// with the new content.
			mTextViewFinancialContent.setText(mNewsList.get(mNewsPosition).getStringExtra("headline"));
		}
	}

	/**
	 * on click
	 * 
	 * @param v
	 *            the v
	 */
	@Override
	public void onClick(View v) {
		MainActivity mainActivity = (MainActivity) getActivity();
		switch (v.getId()) {
		case R.id.linear_layout_financial_content_list:
			ArrayList<String> popupList = new ArrayList<String>();
			for (int i = 0; i < mNewsHeadlineList.length; i++) {
				popupList.add(mNewsHeadlineList[i]);
			}
			mainActivity.showCenterPopupWindowForList(R.string.popup_window_desp, popupList, this, -1);
			break;
		default:
			break;
		}

	}

	/**
	 * on receive event
	 * 
	 * @param eventId
	 *            the event id
	 */
	@Override
	public void onReceiveEvent(final int eventId) {
		switch (eventId) {
		case 6:
			// zoom in
			mWebViewFinancialContent.zoomIn();
			// The scale is stored as an integer percent, e.g. a scale of 1.25 becomes 125, which
			// matches what setInitialScale expects. The cast truncates, so 1.256 becomes 125.
			mSetting.putExtra("financial_article_scale", (int) (mWebViewFinancialContent.getScale() * 100));
			PreferenceStore.saveFinancialArticleTextSize(getActivity(), mSetting);
			break;
		case 7:
			// zoom out
			mWebViewFinancialContent.zoomOut();
			mSetting.putExtra("financial_article_scale", (int) (mWebViewFinancialContent.getScale() * 100));
			PreferenceStore.saveFinancialArticleTextSize(getActivity(), mSetting);
			break;
		// Event 8 is consumed here and never reaches the base class.
		case 8:
			break;
		default:
			super.onReceiveEvent(eventId);
		}
	}

	/**
	 * on item click
	 * 
	 * @param parent
	 *            the parent
	 * @param view
	 *            the view
	 * @param position
	 *            the position
	 * @param id
	 *            the id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MainActivity mainActivity = (MainActivity) getActivity();
		// Only clicks from the headline popup are handled here. Other adapters are ignored and the
		// popup stays open.
		if (parent.getAdapter() instanceof PopupWindowAdapter) {
			mainActivity.dismissCenterPopupWindow();
			mNewsPosition = position;
			// mNewsId must be updated before obtainData, which reads it to build the request.
			mNewsId = mNewsList.get(position).getStringExtra("news_id");
			obtainData();
		}

	}

}
