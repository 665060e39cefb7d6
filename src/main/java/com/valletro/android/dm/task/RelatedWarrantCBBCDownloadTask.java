/*
 * Fetches the warrants or CBBCs related to one security from a dynamic-quote servlet and returns
 * them as a list of Stock objects, along with a header holding the last-update time.
 * validateParams adds the related-id, related-type and language checks to the parent's checks.
 * buildUrls clears the stock cache once per request and then builds one URL on a host chosen by
 * "quality". parseBody refills that cache through getCachedStock while it reads the '#'-separated
 * reply.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.net.Uri;

import app.common.LogonConfig;
import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.Util;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * This class handles the Related Warrant CBBC download request
 *
 */
public class RelatedWarrantCBBCDownloadTask extends DynamicQuoteDownloadTask {
	
	/**
	 * The constructor of {@code RelatedWarrantCBBCDownloadTask} with the max retry count
	 * 
	 * @param context
	 *            The application context
	 * @param request
	 *            The request object
	 * @param max_retry
	 *            The maximum retry count
	 * @param handler
	 *            The handler object
	 * @param errorHandler
	 *            The error handler object
	 */
	public RelatedWarrantCBBCDownloadTask(Context context, Request request, int max_retry, OnResponseListener handler,
			OnResponseListener errorHandler) {
		super(context, request, max_retry, handler, errorHandler);
	}

	/**
	 * The constructor of {@code RelatedWarrantCBBCDownloadTask}
	 * 
	 * @param context
	 *            The application context
	 * @param request
	 *            The request object
	 * @param handler
	 *            The handler object
	 * @param errorHandler
	 *            The error handler object
	 */
	public RelatedWarrantCBBCDownloadTask(Context context, Request request, OnResponseListener handler,
			OnResponseListener errorHandler) {
		super(context, request, handler, errorHandler);
	}

	@Override
	protected boolean validateParams(Request request) {
		// Starts from the parent's result and then runs every check instead of stopping at the
		// first failure, so all missing keys are logged.
		boolean hasComplete = super.validateParams(request);
		
		if (!request.hasExtra("related_id")) {
			hasComplete = false;
			Util.w(tag, "MISSING PARAMETER: related_id");
		}
		
		// Either key on its own is enough. If both are present, buildUrls sends only
		// related_warrant.
		if (!request.hasExtra("related_warrant")
				&& !request.hasExtra("related_cbbc")) {
			hasComplete = false;
			Util.w(tag, "MISSING PARAMETER: related_warrant or related_cbbc");
		}
		
		if (!request.hasExtra("language")) {
			hasComplete = false;
			Util.w(tag, "MISSING PARAMETER: language");
		}

		return hasComplete;
	}

	@Override
	protected String[] buildUrls(Request request) {
		// The flag is stored on the request itself, so a later call with the same request object
		// skips clearing. The cache is therefore emptied only once, before the first URL is built.
		if (!request.getBooleanExtra("cleared_cache", false)) {
			clearCache();
			
			request.putExtra("cleared_cache", true);
		}
		
		StringBuilder url = new StringBuilder();

		// Quality defaults to 2. Any value other than 0, 1 or 2 adds no host, so the URL then
		// begins with the servlet path.
		switch (request.getIntExtra("quality", 2)) {
		case 0:
			url.append("http://mpdata.quotes.example");
			break;
		case 1:
			url.append("http://fpdata.quotes.example");
			break;
		case 2:
			url.append("http://dpdata1.quotes.example");
			break;
		default:
				break;
		}

		url.append("/servlet/getDynamicQuote");
		url.append("?relatedid="
				+ request.getIntExtra("related_id", 0));
		url.append("&relatedtop="
				+ request.getIntExtra("related_top", 50));
		
		if (request.hasExtra("related_warrant")) {
			url.append("&relatedwarrant="
					+ Uri.encode(request.getStringExtra("related_warrant")));
		} else {
			url.append("&relatedcbbc="
					+ Uri.encode(request.getStringExtra("related_cbbc")));
		}
		
		url.append("&q="
				+ request.getIntExtra("quote_detail", 511));
		// The language extra is used as an index into LogonConfig.languageCodes, so a value
		// outside that array throws ArrayIndexOutOfBoundsException.
		url.append("&lang="
				+ LogonConfig.languageCodes[request.getIntExtra("language", 0)]);

		url.append("&s=6166&"
				+ buildAuthQuery(request.getStringExtra("member_id")));

		return new String[] { url.toString() };
	}

	@Override
	protected Response parseBody(Response response, Request request, String... rawData) {
		response.putExtra("status", 0);

		// The reply is a count, then three tokens per stock (code, description, quote row), then a
		// timestamp, all separated by '#'. For example, "2#c1#d1#q1#c2#d2#q2#t" gives two stocks.
		// The loop also stops early if the tokens run out before the count is reached.
		IStringTokenizer st = UtilitiesFactory.createTokenizer(rawData[0], "#");
		int relatedStockSize = st.nextToken2I();
		ArrayList<Stock> stockList = new ArrayList<Stock>();
		for (int i = 0; i < relatedStockSize && st.hasMoreTokens(); i++) {
			Stock stock = getCachedStock(st.nextToken2I());
			parseDescription(stock, st.nextToken());

			parseQuoteRow(stock, st.nextToken());

			stockList.add(stock);
		}

		Header header = new Header();
		// If the timestamp cannot be parsed, the error is only logged. The header then lacks
		// "last_update", but the stock list is still returned.
		try {
			header.putExtra("last_update",
					LogonConfig.dateTimeSecondsSlashFormat.parse(st.nextToken()).getTime());
		} catch (ParseException e) {
			Util.e(tag, e);
		}

		response.putExtra("body", stockList);
		response.putExtra("header", header);
		return response;
	}

}
