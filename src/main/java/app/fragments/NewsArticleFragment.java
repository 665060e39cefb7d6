/*
 * Shows one news article in a WebView, chosen from a list passed in arguments, and lets the user
 * switch articles through a popup of headlines. onRestoreState reads settings, the news id, the
 * list and the position. onViewCreated applies the saved zoom and builds the headline array.
 * onResume and a popup selection both call loadNewsContent, which sends a request with news_id.
 * onResponse2 loads the returned URL and shows the matching headline. Events 6 and 7 zoom and save
 * the scale.
 */
package app.fragments;

import android.app.Activity;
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
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;

import app.adapter.PopupListAdapter;

import java.util.ArrayList;

public class NewsArticleFragment extends BaseDataFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ArrayList<News> newsList;
	/**
	 * Index into newsList. onItemClick keeps it in step with newsId; at start both come separately
	 * from the arguments.
	 */
	private int newsPosition;
	private String newsId;

	private Bundle arguments;
	private Setting settings;

	private String[] headlines;

	private LinearLayout listLayout;
	private WebView webView;
	private TextView contentTextView;

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_financial_article_content, container, false);
		webView = (WebView) view.findViewById(R.id.web_view_financial_content);
		listLayout = (LinearLayout) view.findViewById(R.id.linear_layout_financial_content_list);
		contentTextView = (TextView) view.findViewById(R.id.text_view_financial_content);
		return view;
	}

	@Override
	protected void onViewCreated(View view) {
		AppUtils.logMessage(logTag, "text size:" + settings.getIntExtra("financial_article_scale", 0));
		// -1 marks "no saved scale", so the WebView keeps its default unless a scale was stored.
		// The stored value is a percentage, as setInitialScale expects.
		if (settings.getIntExtra("financial_article_scale", -1) != -1) {
			AppUtils.logMessage(logTag, "text size:" + settings.getIntExtra("financial_article_scale", 0));
			webView.setInitialScale(settings.getIntExtra("financial_article_scale", 0));
		}
		// Built once from newsList and reused by every popup.
		headlines = new String[newsList.size()];
		for (int i = 0; i < newsList.size(); i++) {
			headlines[i] = newsList.get(i).getStringExtra("headline");
		}
	}

	@Override
	protected void onRestoreState(Bundle savedState) {
		super.onRestoreState(savedState);
		Activity activity = getActivity();
		settings = ((MainActivity) activity).getSetting();
		arguments = getArguments();
		newsId = arguments.getString("news_id");
		newsList = arguments.getParcelableArrayList("news_list");
		newsPosition = arguments.getInt("news_position", 0);
	}

	@Override
	public void onReceiveEvent(int event) {
		switch (event) {
		case 6:
			webView.zoomIn();
			// The float scale is stored as a truncated percentage; for example, a scale of 1.25 is
			// saved as 125.
			settings.putExtra("financial_article_scale", (int) (webView.getScale() * 100));
			PreferenceStore.saveFinancialArticleTextSize(getActivity(), settings);
			break;
		case 7:
			webView.zoomOut();
			settings.putExtra("financial_article_scale", (int) (webView.getScale() * 100));
			PreferenceStore.saveFinancialArticleTextSize(getActivity(), settings);
			break;
		// Event 8 is consumed here, so it never reaches the base class.
		case 8:
			break;
		default:
			super.onReceiveEvent(event);
		}
	}

	@Override
	protected void onBindViews(View view) {
		Activity activity = getActivity();
		webView.setOnTouchListener(((MainActivity) activity).getTouchListener());
		contentTextView.setText(newsList.get(newsPosition).getStringExtra("headline"));
		listLayout.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadNewsContent();
	}

	private void loadNewsContent() {
		Request request = getDefaultRequest();
		request.putExtra("news_id", newsId);
		Activity activity = getActivity();
		((MainActivity) activity).sendRequest(request, this);
	}

	@Override
	protected Request createRequest(int id) {
		Request request = new Request();
		request.setAction(logTag);
		switch (id) {
		case 0:
			// Only id 0 gets flag 96 and the language; any other id yields a request with just the
			// action set.
			request.addMainFlags(96);
			request.putExtra("language", ((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));
			break;
		default:
		}
		return request;
	}

	@Override
	public void onResponse2(Response resonse) {
		// The body is a URL string. Any status other than 0, including the default 5 when none is
		// present, leaves the page as it was.
		int status = resonse.getIntExtra("status", 5);
		switch (status) {
		case 0:
			String url = resonse.getStringExtra("body");
			webView.loadUrl(url);
			// The headline is reset from newsPosition so it matches the article after a popup
			// switch.
			contentTextView.setText(newsList.get(newsPosition).getStringExtra("headline"));
			break;
		default:
		}
	}

	@Override
	public void onClick(View view) {
		Activity activity = getActivity();
		switch (view.getId()) {
		case R.id.linear_layout_financial_content_list:
			ArrayList<String> items = new ArrayList<String>();
			// Copies the headline array into the list form the popup takes.
			for (int i = 0; i < headlines.length; i++) {
				items.add(headlines[i]);
			}
			((MainActivity) activity).showPopupList(R.string.popup_window_desp, items, this, -1);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Activity activity = getActivity();
		// Only clicks from the popup list switch articles. The popup is dismissed, position and id
		// are updated together, and the new article is loaded.
		if (parent.getAdapter() instanceof PopupListAdapter) {
			((MainActivity) activity).dismissPendingFragment();
			newsPosition = position;
			newsId = newsList.get(newsPosition).getStringExtra("news_id");
			loadNewsContent();
		}
	}

}
