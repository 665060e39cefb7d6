package com.valletro.mwinner.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.common.LogonConfig;
import app.theme.ThemeResourceSets;

import com.valletro.android.dm.model.Commentary;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also acts as the click listener for the PDF download button and the two headline labels, which
 * onBindViews registers.
 */
public class CommentaryContentFragment extends BaseDataFragment
		implements View.OnClickListener {

	public static final String[] languageCodes = new String[]{"en", "zh-CN",
			"zh-TW"};
	
	/**
	 * Each size array has 11 entries, indexed by the stored news_font_size level minus one (levels
	 * 1..11 map to indexes 0..10). The default level 3 picks 18, 20, 22, 18 and 16 from the five
	 * arrays in turn.
	 */
	private static final int[] titleFontSizes = new int[]{14, 16, 18, 20, 22, 
		24, 26, 28, 30, 32, 34};
	private static final int[] nameFontSizes = new int[]{16, 18, 20, 22, 24, 
		26, 28, 30, 32, 34, 36};
	private static final int[] headerFontSizes = new int[]{18, 20, 22, 24, 26, 
		28, 30, 32, 34, 36, 38};
	private static final int[] contentFontSizes = new int[]{14, 16, 18, 20, 22, 
		24, 26, 28, 30, 32, 34};
	private static final int[] disclaimerFontSizes = new int[]{12, 14, 16, 18, 
		20, 22, 24, 26, 28, 30, 32};
	
	/**
	 * Ids passed to getRequest. createRequest turns them into main flags 296, 292 and 136, and
	 * onResponse2 matches replies by those flags rather than by these ids.
	 */
	private static final int REQUEST_COMMENTARY = 1;
	private static final int REQUEST_COMMENTARY_PAGE = 2;
	private static final int REQUEST_QUOTE = 3;
	
	private Setting setting;

	/**
	 * Id of the commentary to fetch. Headline navigation overwrites it, and so does the id carried
	 * in each commentary reply.
	 */
	private String commentaryId;
	/**
	 * Both templates are asset files joined line by line with their line breaks dropped.
	 */
	private String contentTemplate;
	private String styleTemplate;

	/**
	 * Null when the Setting holds no headline list. In that case the headline bar is hidden and
	 * both headline labels show dashes.
	 */
	private List<Commentary> headlineList;
	/**
	 * Index into headlineList of the commentary being shown.
	 */
	private int headlinePosition;
	/**
	 * pageNo is the last headline page requested. A totalPageCount of 0 turns paging off.
	 */
	private int pageNo;
	private int totalPageCount;
	/**
	 * True while a headline page request is in flight, so updateHeadlineButtons does not send a
	 * second one.
	 */
	private boolean pageLoading;
	private Commentary commentary;
	/**
	 * Codes of the stocks found in the last rendered page, in the same order as the matched
	 * strings. The show methods fill it and onPageFinished reads it to request quotes.
	 */
	private ArrayList<Integer> stockCodeList = new ArrayList<Integer>();

	private WebView webView;
	private TextView headlinePrevView;
	private TextView headlineNextView;
	private View headlineLayout;
	private View headlineSpaceView;
	private View pdfDownloadLayout;
	private View disclaimerView;

	@Override
	public void onEventClick(int eventId, View v) {
		// Event 8 shares the current commentary, and event 43 shows the disclaimer popup anchored
		// at v. Every other id falls through to onReceiveEvent.
		AppUtils.logMessage(logTag, "onReceiveEvent::::: " + eventId);
		switch (eventId) {
		case 8:
			shareCommentary(commentary);
			break;
		case 43:
			((MainActivity) getActivity()).showPopupWindow(v, disclaimerView);
			break;
		default:
			onReceiveEvent(eventId);
			break;
		}
	}
	
	@Override
	public void onReceiveEvent(int eventId) {
		// The stored level runs from 1 to 11 and defaults to 3. Events 6 and 7 step it up or down,
		// save it, and pass the zero-based level to the page's updateFontSizeLevel, so the page
		// restyles without a reload. For example, level 3 plus event 6 stores 4 and calls
		// updateFontSizeLevel(3). At 11 or 1 the matching event does nothing.
		int textSizeLevel = setting.getIntExtra("news_font_size", 3);
		switch (eventId) {
		case 6: {
			int newSize = textSizeLevel + 1;
			if (newSize <= 11) {
				setting.putExtra("news_font_size", newSize);
				PreferenceStore.saveNewsTextSize(getActivity(), setting);
				webView.loadUrl("javascript:updateFontSizeLevel("
						+ (newSize - 1) + ")");
			}
			break;
		}
		case 7: {
			int newSize = textSizeLevel - 1;
			if (newSize >= 1) {
				setting.putExtra("news_font_size", newSize);
				PreferenceStore.saveNewsTextSize(getActivity(), setting);
				webView.loadUrl("javascript:updateFontSizeLevel("
						+ (newSize - 1) + ")");
			}
			break;
		}
		default:
			super.onReceiveEvent(eventId);
			break;
		}
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The WebView and the headline and PDF views are kept in fields, because the show methods,
		// the response handler and the WebViewClient change them later.
		View view = inflater.inflate(R.layout.fragment_commentary_content,
				container, false);
		webView = (WebView) view.findViewById(R.id.web_view);
		headlinePrevView = (TextView) view
				.findViewById(R.id.text_view_headline_prev);
		headlineNextView = (TextView) view
				.findViewById(R.id.text_view_headline_next);
		headlineLayout = view.findViewById(R.id.layout_headline);
		headlineSpaceView = view.findViewById(R.id.view_headline_space);
		pdfDownloadLayout = view.findViewById(R.id.layout_pdf_download);

		// Inflated with no parent, because the host activity shows it inside a popup window on
		// event 43.
		disclaimerView = inflater.inflate(
				R.layout.popup_content_commentary_disclaimer, null);
		return view;
	}

	@Override
	protected void onViewCreated(View view) {
	}

	@Override
	protected void onBindViews(View view) {
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Overview mode with a wide viewport lets the page lay itself out to the WebView width.
		// JavaScript must be on, because every later update calls functions defined in the
		// template.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setOnTouchListener(((MainActivity) getActivity())
				.getTouchListener());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(webViewClient);
		webView.setBackgroundColor(getResources().getColor(
				ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
		webView.setDownloadListener(downloadListener);
		// Text zoom is fixed at 100%, so only the template's font-size levels decide the text
		// size.
		webView.getSettings().setTextZoom(100);

		view.findViewById(R.id.button_pdf_download).setOnClickListener(this);
		// With no headline list, previous/next navigation has nothing to walk, so the bar and its
		// spacer are removed from the layout.
		if (headlineList == null) {
			headlineLayout.setVisibility(View.GONE);
			headlineSpaceView.setVisibility(View.GONE);
		}
		headlinePrevView.setOnClickListener(this);
		headlineNextView.setOnClickListener(this);
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		// Reads all navigation state from the host's shared Setting. The page number defaults to 1
		// and the total page count to 0, which turns paging off.
		setting = ((MainActivity) getActivity()).getSetting();
		commentaryId = setting.getStringExtra("commentary_id");
		headlineList = setting
				.getParcelableArrayListExtra("commentary_headline_list");
		headlinePosition = setting.getIntExtra("commentary_position", 0);
		pageNo = setting.getIntExtra("commentary_page_no", 1);
		totalPageCount = setting.getIntExtra("commentary_total_page_count", 0);

		// readLine strips line terminators, so the template becomes a single line. If reading
		// fails, the exception is logged and the template keeps whatever was read, which is empty
		// if the asset could not be opened.
		contentTemplate = "";
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					getActivity().getAssets().open(
							"CommentaryContentTemplate.html")));
			String line;
			while ((line = br.readLine()) != null) {
				contentTemplate += line;
			}
			br.close();
		} catch (IOException ioe) {
			AppUtils.logException(ioe);
		}
		styleTemplate = "";
		try {
			String fileName;
			// Market types 1 to 3 pick their own style asset. Type 0 and any other value fall back
			// to the default style.
			switch (AppUtils.marketType) {
			case 1:
				fileName = "NewsContentDarkStyle.html";
				break;
			case 2:
				fileName = "NewsContentFemaleStyle.html";
				break;
			case 3:
				fileName = "NewsContentMaleStyle.html";
				break;
			case 0:
			default:
				fileName = "NewsContentDefaultStyle.html";
				break;
			}

			BufferedReader br = new BufferedReader(new InputStreamReader(
					getActivity().getAssets().open(fileName)));
			String line;
			while ((line = br.readLine()) != null) {
				styleTemplate += line;
			}
			br.close();
		} catch (IOException ioe) {
			AppUtils.logException(ioe);
		}
	}

	@Override
	public void onResume() {
		// A new commentary request goes out on every resume, so the page is rebuilt from fresh
		// data each time the fragment returns.
		super.onResume();
		((MainActivity) getActivity()).showProgressDialog();
		requestCommentary();
	}

	@Override
	public void onRequestPrepared(Request request) {
		// Reports an event URL built from the host's base URL for its access level and language,
		// with commentary_0 appended.
		MainActivity hostActivity = (MainActivity) getActivity();
		int lang = hostActivity.getSetting().getIntExtra("language", 0);
		hostActivity.reportEvent(hostActivity.getBaseUrl(
				hostActivity.hasFullAccess(), lang) + "commentary_0");
	}

	@Override
	protected Request createRequest(int requestId) {
		switch (requestId) {
		case REQUEST_COMMENTARY: {
			// Every request sets logTag as its action and carries the current language setting.
			Request request = new Request();
			request.setAction(logTag);
			request.addMainFlags(296);
			request.putExtra("language",
					setting.getIntExtra("language", 0));
			return request;
		}
		case REQUEST_QUOTE: {
			Request request = new Request();
			request.setAction(logTag);
			request.addMainFlags(136);
			request.putExtra("language",
					setting.getIntExtra("language", 0));
			MainActivity hostActivity = (MainActivity) getActivity();
			// When no activity is attached or no user is logged in, member_id is the literal
			// string "null".
			request.putExtra("member_id", 
					hostActivity != null && hostActivity.isLoggedIn()
					? hostActivity.getCurrentUser()
							.getStringExtra("member_id"): "null");
			request.putExtra("is_update", false);
			request.putExtra("type_id", 1);
			if (hostActivity != null) {
				// Quality is 2 without full access and 1 with it. The quote reply reads it back,
				// treating a missing value as 2, to choose the delayed or the real-time label.
				request.putExtra("quality", 
						!((MainActivity) getActivity()).hasFullAccess() ? 2 : 1);
			}
			return request;
		}
		case REQUEST_COMMENTARY_PAGE: {
			Request request = new Request();
			request.setAction(logTag);
			request.addMainFlags(292);
			request.putExtra("language",
					setting.getIntExtra("language", 0));
			return request;
		}
		}
		return null;
	}

	private void shareCommentary(Commentary commentary) {
		String shareStr = String.format(
				getString(R.string.commentary_share_template),
				commentary.getStringExtra("title"),
				commentary.getStringExtra("web_site_url"));
		// Languages 1 and 2 cap the text at 1750 characters and every other language at 3500. A
		// longer text is cut to the cap and "..." is added, so 4000 characters in language 0
		// become 3503.
		int capacity = (setting.getIntExtra("language", 0) == 1 || setting
				.getIntExtra("language", 0) == 2) ? 1750 : 3500;
		if (shareStr.length() > capacity) {
			shareStr = shareStr.substring(0, capacity) + "...";
		}

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareStr);
		sendIntent.setType("text/plain");
		// Shown through a chooser. Any exception from startActivity is caught, so the share
		// attempt ends quietly.
		try {
			startActivity(Intent.createChooser(sendIntent,
					getString(R.string.popup_window_share)));
		} catch (Exception e) {

		}
	}

	private void showPdfContent() {
		// PDF mode hides the host header, hides the quote type and shows the quote status, which
		// is the opposite of the news view.
		MainActivity hostActivity = (MainActivity) getActivity();
		hostActivity.setHeaderVisibility(View.GONE);
		hostActivity.forwardQuoteType(View.GONE);
		hostActivity.forwardQuoteStatus(View.VISIBLE);

		// String.replace swaps every occurrence of a placeholder. Placeholders the template lacks
		// are simply skipped.
		String content = contentTemplate.replace("[news_html_style]",
				styleTemplate);
		// With a commentator name, the title is the post plus ", institution" when an institution
		// is present, for example "Analyst" and "Research Desk" give "Analyst, Research Desk".
		// Without a name, the title is the institution alone and the name is left blank.
		if (commentary.getStringExtra("commentator_name").trim().length() > 0) {
			String commentorTitle = commentary
					.getStringExtra("commentator_post").trim();
			if (commentary.hasExtra("institution_name")
					&& commentary.getStringExtra("institution_name").length() > 0) {
				commentorTitle += ", "
						+ commentary.getStringExtra("institution_name").trim();
			}
			content = content
					.replace("[commentor_title]", escapeHtml(commentorTitle))
					.replace("[commentor_name]",
							escapeHtml(commentary.getStringExtra("commentator_name")));
		} else {
			content = content
					.replace("[commentor_title]",
							escapeHtml(commentary.getStringExtra("institution_name")))
					.replace("[commentor_name]", "");
		}

		// The body and the disclaimer are left empty here, because the text lives in the PDF. The
		// timestamp formats date_time as epoch milliseconds, defaulting to 0.
		content = content
				.replace("[news_header]", escapeHtml(commentary.getStringExtra("title")))
				.replace(
						"[news_timestamp]",
						LogonConfig.QUOTE_DATE_FORMAT.format(new Date(
								commentary.getLongExtra("date_time", 0))))
				.replace("[news_content]", "")
				.replace("[commentary_disclaimer]", "");
		int fontLevel = setting.getIntExtra("news_font_size", 3) - 1;
		content = content
				.replace("[commentor_title_font_size]", 
						"" + titleFontSizes[fontLevel])
				.replace("[commentor_name_font_size]",
						"" + nameFontSizes[fontLevel]).replace(
				"[news_header_font_size]", 
				"" + headerFontSizes[fontLevel]).replace(
				"[news_content_font_size]",
						"" + contentFontSizes[fontLevel]).replace(
				"[commentary_disclaimer_font_size]", 
				"" + disclaimerFontSizes[fontLevel]);
		// Icon files depend on the market type. Any other type leaves both icon placeholders in
		// the page.
		switch (AppUtils.marketType) {
		case 0:
			content = content
					.replace("[news_headline_prev_icon]",
							"file:///android_asset/NewsHeadlinePrev.png")
					.replace("[news_headline_next_icon]",
							"file:///android_asset/NewsHeadlineNext.png");
			break;
		case 1:
			content = content
					.replace("[news_headline_prev_icon]",
							"file:///android_asset/NewsHeadlinePrevDark.png")
					.replace("[news_headline_next_icon]",
							"file:///android_asset/NewsHeadlineNextDark.png");
			break;
		case 2:
			content = content
					.replace("[news_headline_prev_icon]",
							"file:///android_asset/NewsHeadlinePrevFemale.png")
					.replace("[news_headline_next_icon]",
							"file:///android_asset/NewsHeadlineNextFemale.png");
			break;
		case 3:
			content = content
					.replace("[news_headline_prev_icon]",
							"file:///android_asset/NewsHeadlinePrevMale.png")
					.replace("[news_headline_next_icon]",
							"file:///android_asset/NewsHeadlineNextMale.png");
			break;
		}
		// The is_tablet string resource is compared without case. Tablets push the headline box
		// 400px down and phones 150px.
		if (getString(R.string.is_tablet).equalsIgnoreCase("true")) {
			content = content.replace("[news_headline_display]",
					"margin-top:400px");
		} else {
			content = content.replace("[news_headline_display]",
					"margin-top:150px");
		}
		content = content.replace(
				"[news_headline_image_size]",
				getString(R.string.news_headline_box_image_size)).replace(
				"[news_headline_text_size]",
				getString(R.string.news_headline_box_text_size));

		// Finds every code written as five digits plus ".HK" inside parentheses. Each distinct
		// match is recorded once, both as the matched text and as an integer code. For example,
		// "(00005.HK)" yields the digits "00005" and the code 5.
		stockCodeList.clear();
		Pattern pattern;
		Matcher matcher;
		pattern = Pattern.compile("[(][0-9]{5}[.][H][K][)]");
		matcher = pattern.matcher(content);
		List<String> tmpStockCodeList = new Vector<String>();

		boolean found = matcher.find();
		while (found) {
			AppUtils.logMessage(logTag, matcher.start() + "-" + matcher.end());
			// The pattern has no capturing groups, so groupCount() is 0 and only group(0), the
			// whole match, is read.
			for (int i = 0; i <= matcher.groupCount(); i++) {
				String stockStr = matcher.group(i);
				AppUtils.logMessage(logTag, i + ":" + stockStr);
				if (!tmpStockCodeList.contains(stockStr)) {
					tmpStockCodeList.add(stockStr);
					stockCodeList.add(Integer
							.parseInt(stockStr.replaceAll("[^0-9]", "")));
				}
			}
			// The search resumes from the end of the last match only while at least one character
			// remains after it. find(int) resets the matcher and scans from that index.
			if (matcher.end() + 1 <= content.length()) {
				found = matcher.find(matcher.end());
			} else {
				break;
			}
		}
		for (int i = 0; i < tmpStockCodeList.size(); i++) {
			content = content
					.replace(tmpStockCodeList.get(i),
							"<a href=\"stock://"
									+ String.valueOf(stockCodeList.get(i))
									+ "\" style=\"text-decoration:none;color:inherit\">"
									+ tmpStockCodeList.get(i) + "<span name=\"__news_symbol_"
									+ String.valueOf(stockCodeList.get(i))
									+ "__\"></span></a>");
		}

		AppUtils.logMessage(logTag, content);
		// With a null base URL the HTML is loaded as inline data. onPageFinished then refreshes
		// the headline labels and requests quotes.
		webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		pdfDownloadLayout.setVisibility(View.VISIBLE);
		// Called here as well as from onPageFinished, so the labels also get set before the page
		// finishes loading.
		updateHeadlineButtons();
	}
	
	private void showNewsContent() {
		// News mode shows the host header and quote type and hides the quote status and the PDF
		// download bar.
		MainActivity hostActivity = (MainActivity) getActivity();
		hostActivity.setHeaderVisibility(View.VISIBLE);
		hostActivity.forwardQuoteType(View.VISIBLE);
		hostActivity.forwardQuoteStatus(View.GONE);
		pdfDownloadLayout.setVisibility(View.GONE);
		
		String content = contentTemplate.replace("[news_html_style]",
				styleTemplate);
		if (commentary.getStringExtra("commentator_name").trim().length() > 0) {
			String commentorTitle = commentary
					.getStringExtra("commentator_post").trim();
			if (commentary.hasExtra("institution_name")
					&& commentary.getStringExtra("institution_name").length() > 0) {
				commentorTitle += ", "
						+ commentary.getStringExtra("institution_name").trim();
			}
			content = content
					.replace("[commentor_title]", escapeHtml(commentorTitle))
					.replace("[commentor_name]",
							escapeHtml(commentary.getStringExtra("commentator_name")));
		} else {
			content = content
					.replace("[commentor_title]",
							escapeHtml(commentary.getStringExtra("institution_name")))
					.replace("[commentor_name]", "");
		}

		// The body text goes in without escaping, so any markup it carries renders as HTML. Blank
		// lines in the disclaimer resource, meaning two newlines, become two <br/> tags.
		content = content
				.replace("[news_header]", escapeHtml(commentary.getStringExtra("title")))
				.replace(
						"[news_timestamp]",
						LogonConfig.QUOTE_DATE_FORMAT.format(new Date(
								commentary.getLongExtra("date_time", 0))))
				.replace(
						"[news_content]",
						new SpannableString(commentary.getStringExtra("content")))
				.replace(
						"[commentary_disclaimer]",
						getString(R.string.commentary_disclaimer).replaceAll(
								"\\n\\n", "<br/><br/>"));
		int fontLevel = setting.getIntExtra("news_font_size", 3) - 1;
		content = content
				.replace("[commentor_title_font_size]", "" + titleFontSizes[fontLevel])
				.replace("[commentor_name_font_size]", "" + nameFontSizes[fontLevel])
				.replace("[news_header_font_size]", "" + headerFontSizes[fontLevel])
				.replace("[news_content_font_size]", "" + contentFontSizes[fontLevel])
				.replace("[commentary_disclaimer_font_size]", "" + disclaimerFontSizes[fontLevel]);
		switch (AppUtils.marketType) {
		case 0:
			content = content
					.replace("[news_headline_prev_icon]",
							"file:///android_asset/NewsHeadlinePrev.png")
					.replace("[news_headline_next_icon]",
							"file:///android_asset/NewsHeadlineNext.png");
			break;
		case 1:
			content = content
					.replace("[news_headline_prev_icon]",
							"file:///android_asset/NewsHeadlinePrevDark.png")
					.replace("[news_headline_next_icon]",
							"file:///android_asset/NewsHeadlineNextDark.png");
			break;
		case 2:
			content = content
					.replace("[news_headline_prev_icon]",
							"file:///android_asset/NewsHeadlinePrevFemale.png")
					.replace("[news_headline_next_icon]",
							"file:///android_asset/NewsHeadlineNextFemale.png");
			break;
		case 3:
			content = content
					.replace("[news_headline_prev_icon]",
							"file:///android_asset/NewsHeadlinePrevMale.png")
					.replace("[news_headline_next_icon]",
							"file:///android_asset/NewsHeadlineNextMale.png");
			break;
		}
		// The news view clears the headline box offset, so the box follows the body directly.
		content = content.replace("[news_headline_display]", "");
		content = content.replace(
				"[news_headline_image_size]",
				getString(R.string.news_headline_box_image_size)).replace(
				"[news_headline_text_size]",
				getString(R.string.news_headline_box_text_size));

		stockCodeList.clear();
		Pattern pattern;
		Matcher matcher;
		pattern = Pattern.compile("[(][0-9]{5}[.][H][K][)]");
		matcher = pattern.matcher(content);
		List<String> tmpStockCodeList = new Vector<String>();

		boolean found = matcher.find();
		while (found) {
			AppUtils.logMessage(logTag, matcher.start() + "-" + matcher.end());
			for (int i = 0; i <= matcher.groupCount(); i++) {
				String stockStr = matcher.group(i);
				AppUtils.logMessage(logTag, i + ":" + stockStr);
				if (!tmpStockCodeList.contains(stockStr)) {
					tmpStockCodeList.add(stockStr);
					stockCodeList.add(Integer
							.parseInt(stockStr.replaceAll("[^0-9]", "")));
				}
			}
			if (matcher.end() + 1 <= content.length()) {
				found = matcher.find(matcher.end());
			} else {
				break;
			}
		}
		for (int i = 0; i < tmpStockCodeList.size(); i++) {
			content = content
					.replace(tmpStockCodeList.get(i),
							"<a href=\"stock://"
									+ String.valueOf(stockCodeList.get(i))
									+ "\" style=\"text-decoration:none;color:inherit\">"
									+ tmpStockCodeList.get(i) + "<span name=\"__news_symbol_"
									+ String.valueOf(stockCodeList.get(i))
									+ "__\"></span></a>");
		}

		AppUtils.logMessage(logTag, content);
		webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}

	/**
	 * null becomes an empty string; other text has its HTML special characters encoded.
	 */
	private static String escapeHtml(String text) {
		return text == null ? "" : TextUtils.htmlEncode(text);
	}

	/**
	 * Sets the previous and next labels through the page's JavaScript. Each label shows the
	 * neighbouring headline's title, or dashes at either end of the list. At the last item, the
	 * next label gets dashes only when no later page exists; otherwise the next page is requested,
	 * and its reply calls this method again so the label can be filled.
	 */
	private void updateHeadlineButtons() {
		if (headlineList != null) {
			if (headlinePosition != 0) {
				String headline = headlineList.get(headlinePosition - 1)
						.getStringExtra("title");
				// Backslashes are doubled before quotes are escaped, so the backslash added in
				// front of a quote is not doubled again. For example, a"b becomes a\"b.
				if (headline != null) {
					// keep the title inside the JavaScript string literal
					headline = headline.replace("\\", "\\\\").replace("\"", "\\\"");
				}
				webView.loadUrl("javascript:updateNewsHeadlinePrev(\""
						+ headline + "\")");
			} else {
				webView.loadUrl("javascript:updateNewsHeadlinePrev(\" - - - - \")");
			}
			if (headlinePosition != headlineList.size() - 1) {
				String headline = headlineList.get(headlinePosition + 1)
						.getStringExtra("title");
				if (headline != null) {
					// keep the title inside the JavaScript string literal
					headline = headline.replace("\\", "\\\\").replace("\"", "\\\"");
				}
				webView.loadUrl("javascript:updateNewsHeadlineNext(\""
						+ headline + "\")");
			} else {
				// More pages exist only while totalPageCount is nonzero and pageNo is below it.
				// For example, page 1 of 3 at the last item requests page 2, unless a page request
				// is already in flight.
				if (totalPageCount == 0 || pageNo >= totalPageCount) {
					webView.loadUrl("javascript:updateNewsHeadlineNext(\" - - - - \")");
				} else if (!pageLoading) {
					loadNextPage();
				}
			}
		} else {
			webView.loadUrl("javascript:updateNewsHeadlinePrev(\" - - - - \")");
			webView.loadUrl("javascript:updateNewsHeadlineNext(\" - - - - \")");
		}
	}

	/**
	 * The request is sent first and then reported through onRequestPrepared.
	 */
	private void requestCommentary() {
		Request request = getRequest(REQUEST_COMMENTARY);
		request.putExtra("commentary_id", commentaryId);
		((MainActivity) getActivity()).sendRequest(request, this);
		onRequestPrepared(request);
	}

	private void loadNextPage() {
		// pageNo is raised before the request is sent, and it is stored in the Setting so a
		// restored fragment continues from the same page.
		pageNo++;
		pageLoading = true;
		Request request = getRequest(REQUEST_COMMENTARY_PAGE);
		request.putExtra("page_no", pageNo);
		setting.putExtra("commentary_page_no", pageNo);
		((MainActivity) getActivity()).sendRequest(request, this);
	}

	@Override
	public void onResponse2(Response response) {
		((MainActivity) getActivity()).dismissLoadingDialog();
		// A missing status reads as 5 and falls to the default branch. Only status 0 is handled
		// here.
		switch (response.getIntExtra("status", 5)) {
		case 0:
			Request request = response.getParcelableExtra("request");
			switch (request.getMainFlags()) {
			case 136: {
				List<Stock> responseList = response
						.getParcelableArrayListExtra("body");
				Header header = response.getParcelableExtra("header");
				// The header's last_update is formatted as epoch milliseconds, and quality 2
				// selects the delayed label.
				if (request.getIntExtra("quality", 2) ==  2) {
					webView.loadUrl("javascript:updateLastUpdate(\""
							+ getString(R.string.news_content_quote_delay)
							+ "\",\""
							+ LogonConfig.dateTimeFormat.format(new Date(header.getLongExtra("last_update", 0)))
							+ "\")");
				} else {
					webView.loadUrl("javascript:updateLastUpdate(\""
							+ getString(R.string.news_content_quote_real_time)
							+ "\",\""
							+ LogonConfig.dateTimeFormat.format(new Date(header.getLongExtra("last_update", 0)))
							+ "\")");
				}
				for (int i = 0; i < responseList.size(); ++i) {
					Stock quote = responseList.get(i);

					// Each quote is pushed to updateQuote with its code, the change and percent
					// change with a sign prefix, and an arrow image name.
					int stockCode = quote.getIntExtra("code", 5);
					float stockChange = quote.getFloatExtra("change", 0);
					float stockChangePercent = 
							quote.getFloatExtra("pct_change", 0);

					String stockChangeSymbol = "";
					String imgName = "arrow_down";
					// A rise gets a "+" prefix. When colorSign is 1, rises use arrow_up and falls
					// use arrow_down; any other colorSign swaps the two. No change uses
					// arrow_no_change.
					if (stockChange > 0) {
						stockChangeSymbol = "+";
						if (AppUtils.colorSign == 1) {
							imgName = "arrow_up";
						}
					} else if (stockChange < 0) {
						if (AppUtils.colorSign == 1) {
							imgName = "arrow_down";
						} else {
							imgName = "arrow_up";
						}
					} else {
						imgName = "arrow_no_change";
					}
					AppUtils.logMessage(logTag, stockCode + ":" + stockChange
							+ "(" + stockChangePercent + "%" + ")");
					webView.loadUrl("javascript:updateQuote(" + stockCode
							+ ",\"" + stockChangeSymbol
							+ AppUtils.formatDecimal(stockChange, 3) + "\",\""
							+ stockChangeSymbol
							+ AppUtils.formatDecimal(stockChangePercent, 3)
							+ "%"
							+ "\",\"" + imgName + "\")");
				}
				break;
			}
			case 296: {
				List<Commentary> responseList = response
						.getParcelableArrayListExtra("body");
				// Only the first body item is used, and its id replaces commentaryId. A non-blank
				// pdf_link selects the PDF view.
				commentary = responseList.get(0);
				commentaryId = commentary.getStringExtra("commentary_id");
				// The commentary is recorded as read and the read list is saved straight away.
				setting.addReadCommentary(commentaryId);
				PreferenceStore.saveReadCommentary(getActivity(), setting);
				if (commentary.hasExtra("pdf_link") && commentary.getStringExtra("pdf_link").trim().length() > 0) {
					showPdfContent();
				} else {
					showNewsContent();
				}
				updateHeadlineButtons();
				break;
			}
			case 292: {
				List<Commentary> responseList = response
						.getParcelableArrayListExtra("body");
				// The new page's headlines are appended to the same list, so headlinePosition
				// stays valid and the next label can now point past the old end.
				pageLoading = false;
				headlineList.addAll(responseList);
				updateHeadlineButtons();
				break;
			}
			}
			break;
		default:
			// pageLoading is cleared on any failed reply, so reaching the last item again retries
			// the page request.
			pageLoading = false;
			super.onResponse2(response);
			break;
		}
	}
	
	/**
	 * Handles the finished page and every link tapped inside it.
	 */
	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			AppUtils.logMessage(logTag, "onPageFinished:" + url);
			// The page's JavaScript functions exist only once loading is done, so the labels are
			// set again here.
			updateHeadlineButtons();
			CookieSyncManager.getInstance().sync();
			
			// A quote request is sent only when the page contains stock codes and an activity is
			// still attached.
			if (stockCodeList.size() > 0) {
				AppUtils.logMessage(logTag, "mStockList.size():" + stockCodeList.size());
				Request request = getRequest(REQUEST_QUOTE);
				request.putIntegerArrayListExtra("code_list", stockCodeList);
				MainActivity hostActivity = (MainActivity)getActivity(); 
				if (hostActivity != null) {
					hostActivity.sendRequest(request, CommentaryContentFragment.this);
				}
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			AppUtils.logMessage(logTag, "url:" + url);
			Uri uri = Uri.parse(url);
			if ((uri.getScheme() != null) && uri.getScheme().equals("stock")) {
				MainActivity hostActivity = (MainActivity) getActivity();
				if (hostActivity != null && !hostActivity.isBottomBarVisible()) {
				    AppUtils.logMessage(logTag, "stock code:" + uri.getHost());
				    try {
				        int stockCode = Integer.parseInt(uri.getHost());
				        hostActivity.openQuote(stockCode);
				    } catch (Exception e) {
				        
				    }
				}
			} else if ((uri.getScheme() != null)
					&& uri.getScheme().equals("mwinner")) {
				if (headlineList != null) {
					if (uri.getPath().contains("previous")) {
						if (headlinePosition != 0) {
							headlinePosition--;
							commentaryId = headlineList.get(headlinePosition)
									.getStringExtra("commentary_id");
							requestCommentary();
						}
					} else if (uri.getPath().contains("next")) {
						if (headlinePosition != headlineList.size() - 1) {
							headlinePosition++;
							commentaryId = headlineList.get(headlinePosition)
									.getStringExtra("commentary_id");
							requestCommentary();
						}
					}
				}
			} else {
			    // Any other URL is left to the WebView only when the commentary has a non-empty
			    // pdf_link. Otherwise returning true keeps the WebView from loading it.
			    if (commentary.hasExtra("pdf_link")
                        && commentary.getStringExtra("pdf_link").length() > 0) {
                    return false;        
                }
			}
			return true;
		}

	};
	
	/**
	 * Downloads the WebView starts are handed to an ACTION_VIEW intent for the same URL.
	 */
	private DownloadListener downloadListener = new DownloadListener() {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimeType, long contentLength) {
			Uri pdfUri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, pdfUri);
			getActivity().startActivity(intent);
		}
		
	};
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Opens the commentary's pdf_link with an ACTION_VIEW intent.
		case R.id.button_pdf_download: {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(commentary.getStringExtra("pdf_link")));
			startActivity(intent);
			break;
		}
		case R.id.text_view_headline_next: {
			if (headlinePosition != headlineList.size() - 1) {
				headlinePosition++;
				commentaryId = headlineList.get(headlinePosition)
						.getStringExtra("commentary_id");
				requestCommentary();
			}
			break;
		}
		case R.id.text_view_headline_prev: {
			if (headlinePosition != 0) {
				headlinePosition--;
				commentaryId = headlineList.get(headlinePosition)
						.getStringExtra("commentary_id");
				requestCommentary();
			}
			break;
		}
		}
	}

}
