/*
 * Downloads dynamic quotes for the stocks related to one id and fills Stock objects from
 * getCachedStock with the reply. buildUrls clears the cache once per request and picks a host from
 * the quality extra. It then appends the related id, the warrant or cbbc filter, the issuer, the
 * detail mask, the language and an auth query. parseBody reads a count, that many
 * id/description/quote triples and a final update time. validateParams adds this task's required
 * extras on top of the parent's checks.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.text.ParseException;
import java.util.ArrayList;

public class DynamicQuoteDownloadTask extends StockDataTask {
	public DynamicQuoteDownloadTask(Context context, Request request, RequestHandler listener,
			RequestHandler errorListener) {
		super(context, request, listener, errorListener);
	}

	public DynamicQuoteDownloadTask(Context context, Request request, int retryCount, RequestHandler listener,
			RequestHandler errorListener) {
		super(context, request, retryCount, listener, errorListener);
	}

	@Override
	protected Response parseBody(final Response response,
								 Request request,
								 String ... responses) {
		response.putExtra("status", 0);
		// The reply is "#"-separated: the count, then for each stock its id, description and quote
		// row, then the update time, e.g. "2#1#d1#q1#5#d5#q5#t" gives two stocks.
		TokenReader tokenReader = TokenizerFactory.createAuto(responses[0], "#");
		int count = tokenReader.nextInt();
		ArrayList<Stock> dataList = new ArrayList<Stock>();
		// The loop also stops when tokens run out, so a count larger than the rows sent yields a
		// shorter list.
		for (int i = 0; i < count && tokenReader.hasNext(); i++) {
			Stock stock = getCachedStock(tokenReader.nextInt());
			parseDescription(stock, tokenReader.nextToken());
			parseQuoteRow(stock, tokenReader.nextToken());
			dataList.add(stock);
		}
		Header header = new Header();
		// A time that fails to parse only logs the error, and the header is still returned without
		// last_update.
		try {
			header
					.putExtra("last_update", LogonConfig.dateTimeSecondsSlashFormat.parse(tokenReader.nextToken())
							.getTime());
		} catch (ParseException e) {
			Util.logError(tag, e);
		}
		response.putExtra("body", dataList);
		response.putExtra("header", header);
		return response;
	}

	/** The stock data checks (member and quality) alone, for the list tasks built on this one. */
	protected final boolean validateStockParams(Request request) {
		// Calling super.validateParams skips this class's override, so subclasses can check the
		// stock data extras without requiring related_id or a warrant/cbbc filter.
		return super.validateParams(request);
	}

	@Override
	protected boolean validateParams(Request request) {
		// Every check runs even after a failure, so each missing extra is logged, not only the
		// first one.
		boolean isValid = super.validateParams(request);
		if (!request.hasExtra("related_id")) {
			Util.logDebug(tag, "MISSING PARAMETER: related_id");
			isValid = false;
		}
		if (!request.hasExtra("related_warrant") && !request.hasExtra("related_cbbc")) {
			Util.logDebug(tag, "MISSING PARAMETER: related_warrant or related_cbbc");
			isValid = false;
		}
		if (!request.hasExtra("language")) {
			Util.logDebug(tag, "MISSING PARAMETER: language");
			isValid = false;
		}
		return isValid;
	}

	@Override
	protected String[] buildUrls(Request request) {
		// The cleared_cache flag is stored on the request itself, so a later buildUrls call with
		// the same request keeps the cache.
		if (!request.getBooleanExtra("cleared_cache", false)) {
			clearCache();
			request.putExtra("cleared_cache", true);
		}
		StringBuilder builder = new StringBuilder();
		// Quality defaults to 2. A value other than 0, 1 or 2 adds no host, which leaves the URL
		// starting with the servlet path.
		switch (request.getIntExtra("quality", 2)) {
			case 2:
				builder.append("http://dpdata1.example");
				break;
			case 1:
				builder.append("http://fpdata.example");
				break;
			case 0:
				builder.append("http://mpdata.example");
				break;
			default:
				break;
		}
		builder.append("/servlet/getDynamicQuote");
		builder.append("?relatedid=" + request.getIntExtra("related_id", 0));
		builder.append("&relatedtop=" + request.getIntExtra("related_top", 50));
		// related_warrant wins when both filters are present; validateParams requires at least one
		// of them.
		if (request.hasExtra("related_warrant")) {
			builder.append("&relatedwarrant=" + request.getStringExtra("related_warrant"));
		} else {
			builder.append("&relatedcbbc=" + request.getStringExtra("related_cbbc"));
		}
		if (request.hasExtra("issuer")) {
			builder.append("&issuer=" + request.getStringExtra("issuer"));
		}
		builder.append("&q=" + request.getIntExtra("quote_detail", 511));
		builder.append("&lang=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);

		// member_id is not checked by validateParams here, so a null value is passed to
		// buildAuthQuery as it is.
		String memberId = request.getStringExtra("member_id");
		builder.append("&s=6166" + buildAuthQuery(memberId));
		return new String[] { builder.toString() };
	}
}
