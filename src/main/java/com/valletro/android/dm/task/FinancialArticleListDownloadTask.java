/*
 * Fetches a list of financial articles and parses it into News items. processRequest builds the
 * URL from the language, data_type and type_id extras, and from page_size when present.
 * processResponse maps "2" and "1" to statuses 3 and 6. It parses any other text as an optional
 * quality header plus "|"-separated records of id and headline, with content and date optionally
 * following.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.Util;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Download the list of financial articles.
 */
public class FinancialArticleListDownloadTask extends HttpDownloadTask {

	private static final String TAG = "FinancialArticleDownloadTask";

	private static final String BASE_URL_FINANCIAL_ARTICLE_LIST = 
			"http://www.quotes.example/apps/data/iphone/GetFinArticleCDF.ashx";

	public FinancialArticleListDownloadTask(Context context, Request request, int retryTimes, 
			OnResponseListener listener, OnResponseListener feedbackListener) {

		super(context, request, retryTimes, listener, feedbackListener);
	}

	public FinancialArticleListDownloadTask(Context context, Request request, 
			OnResponseListener listener, OnResponseListener feedbackListener) {

		super(context, request, listener, feedbackListener);
	}

	@Override
	protected boolean hasCompleteParameter(Request request) {

		// All three extras are checked, and each missing one is logged.
		boolean isComplete = true;

		if (!request.hasExtra("language")) {

			isComplete = false;

			Util.w(TAG, "MISSING PARAMETER: language");
		}

		if (!request.hasExtra("data_type")) {

			isComplete = false;

			Util.w(TAG, "MISSING PARAMETER: data_type");
		}

		if (!request.hasExtra("type_id")) {

			isComplete = false;

			Util.w(TAG, "MISSING PARAMETER: type_id");
		}

		return isComplete;
	}

	@Override
	protected String[] processRequest(Request request) {

		StringBuilder url = new StringBuilder();
		url.append(BASE_URL_FINANCIAL_ARTICLE_LIST);

		// language
		String language = LogonConfig.languageCodes[request.getIntExtra("language", 0)];
		url.append("?language=" + language);

		// data type
		int type = request.getIntExtra("data_type", 0);
		// Unlike the ETF list, data_type is sent as the raw integer with no lookup table.
		url.append("&datatype=" + type);

		// type id
		int category = request.getIntExtra("type_id", 3);
		url.append("&typeId=" + category);

		// page size
		if (request.hasExtra("page_size")) {

			int pageSize = request.getIntExtra("page_size", 10);
			url.append("&pageSize=" + pageSize);
		}

		return new String[] { url.toString() };
	}

	@Override
	protected Response processResponse(Request request, String... rawData) {

		Response response = new Response();

		// #VALIDITY: 2
		if (rawData[0].equals("2")) {

			// STATUS: EXCEPTION
			response.putExtra("status", 3);

			// BODY: VALIDITY
			response.putExtra("body", rawData[0]);

			// #VALIDITY: 1
		} else if (rawData[0].equals("1")) {

			// STATUS: EXCEPTION
			response.putExtra("status", 6);

			// BODY: VALIDITY
			response.putExtra("body", rawData[0]);

		} else {

			// STATUS: OK
			response.putExtra("status", 0);

			// HEADER: QUALITY
			Header header = new Header();

			// As in the other list tasks, text before "#" becomes quality and rawData[0] is
			// overwritten with the part after it.
			if (rawData[0].contains("#")) {

				IStringTokenizer t = UtilitiesFactory.createTokenizer(rawData[0], "#");

				header.putExtra("quality", t.nextToken());

				rawData[0] = t.nextToken();
			}

			response.putExtra("header", header);

			// BODY
			ArrayList<News> newsList = new ArrayList<News>();

			IStringTokenizer t1 = UtilitiesFactory.createTokenizer(rawData[0], "|");

			while (t1.hasMoreTokens()) {

				// Fields are news_id;headline, optionally followed by content;date, with the date
				// in LogonConfig.dateFormat.
				IStringTokenizer t2 = UtilitiesFactory.createTokenizer(t1.nextToken(), ";");

				// News id
				News news = new News();
				news.putExtra("news_id", t2.nextToken());

				// Headline
				news.putExtra("headline", t2.nextToken());

				// Content and date are read only when more fields follow the headline; otherwise
				// the item carries just news_id and headline.
				if (t2.hasMoreTokens()) {

					// Content
					news.putExtra("content", t2.nextToken());

					// News date_time
					String date = t2.nextToken();

					try {

						// On success, date_time holds epoch milliseconds as a long.
						news.putExtra("date_time", LogonConfig.dateFormat.parse(date).getTime());

					} catch (ParseException e) {

						// On a parse failure, the raw date string is stored under the same key, so
						// readers of date_time must accept either a long or a String.
						news.putExtra("date_time", date);
					}
				}
				
				newsList.add(news);
			}

			response.putParcelableArrayListExtra("body", newsList);
		}

		return response;
	}
}
