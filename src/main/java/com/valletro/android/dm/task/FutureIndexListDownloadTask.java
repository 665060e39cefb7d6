/*
 * Downloads the futures index list for one language and turns the text reply into a list of
 * FutureIndex items. A request qualifies only if it carries a "language" extra, and that index
 * picks a code from LogonConfig.languageCodes to form one query URL. The reply's first "#" section
 * is split on "|" into items, and each item is split on ";" into a symbol and a description. The
 * items are returned in a Response under "body" with status 0.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.model.FutureIndex;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;

import java.util.ArrayList;

public class FutureIndexListDownloadTask extends HttpDownloadTask {

	@SuppressWarnings("unused")
	private static final String TAG = "FutureIndexListDownloadTask";

	private static final String BASE_URL_FUTURE_INDEX_LIST = "http://www.quotes.example/apps/data/iPhone/GetFuturesIndexList.ashx";

	public FutureIndexListDownloadTask(Context context, Request request, int nReTry,
			OnResponseListener managerOnResponseListener, OnResponseListener feedbackOnResponseListener) {
		super(context, request, nReTry, managerOnResponseListener, feedbackOnResponseListener);
	}

	public FutureIndexListDownloadTask(Context context, Request request,
			OnResponseListener managerOnResponseListener, OnResponseListener feedbackOnResponseListener) {
		super(context, request, managerOnResponseListener, feedbackOnResponseListener);
	}

	/**
	 * The result depends only on whether the "language" extra is present; its value is not checked
	 * here.
	 */
	protected boolean hasCompleteParameter(Request request) {
		boolean isComplete = true;
		isComplete = request.hasExtra("language");
		return isComplete;
	}

	protected String[] processRequest(Request request) {
		// The default of 0 is not reached through start(), which needs the extra to be present; an
		// index outside languageCodes throws. Example: index 1 gives "?language=" followed by
		// languageCodes[1].
		String language = "?language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)];
		return new String[] { BASE_URL_FUTURE_INDEX_LIST + language };
	}

	protected Response processResponse(Request request, String... data) {
		// data[0] is the reply to the single URL. Only the first "#" section is parsed and any
		// later sections are ignored.
		IStringTokenizer typeItemizer = UtilitiesFactory.createTokenizer(data[0], "#");
		IStringTokenizer itemItemizer = UtilitiesFactory.createTokenizer(typeItemizer.nextToken(), "|");
		ArrayList<FutureIndex> listFutureIndex = new ArrayList<FutureIndex>();
		while (itemItemizer.hasMoreTokens()) {
			// Example: "A;Alpha|B;Beta" yields two items, (A, Alpha) and (B, Beta). Fields after
			// the second ";" are ignored.
			IStringTokenizer dataItemizer = UtilitiesFactory.createTokenizer(itemItemizer.nextToken(), ";");
			FutureIndex futureIndex = new FutureIndex();
			futureIndex.putExtra("symbol", dataItemizer.nextToken());
			futureIndex.putExtra("desp", dataItemizer.nextToken());
			listFutureIndex.add(futureIndex);
		}
		Response response = new Response();
		response.putParcelableArrayListExtra("body", listFutureIndex);
		response.putExtra("status", 0);
		return response;
	}
}
