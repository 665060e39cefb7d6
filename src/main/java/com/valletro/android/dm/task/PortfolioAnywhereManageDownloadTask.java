/*
 * Checks and sends portfolio management commands (add, edit or delete a portfolio, and add, edit
 * or delete a stock within one) to a single HTTP endpoint, picking the action from the request's
 * "type_id" extra. hasCompleteParameter and processRequest both switch on that same value, so each
 * action's required extras and its query string are defined in parallel and must be kept in step
 * when an action changes. processResponse turns the server's plain-text reply into a numeric
 * "status" extra and keeps the raw reply as "body".
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.net.Uri;

import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.Util;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

/**
 * This class handles the portfolio anywhere manage download request
 * 
 */
public class PortfolioAnywhereManageDownloadTask extends HttpDownloadTask {

	/** Portfolio anywhere add portfolio action type. */
	public static final int PA_ADD_PORTFOLIO = 1;
	/** Portfolio anywhere edit portfolio action type. */
	public static final int PA_EDIT_PORTFOLIO = 2;
	/** Portfolio anywhere delete portfolio action type. */
	public static final int PA_DELETE_PORTFOLIO = 3;
	/** Portfolio anywhere add stock action type. */
	public static final int PA_ADD_STOCK = 4;
	/** Portfolio anywhere edit stock action type. */
	public static final int PA_EDIT_STOCK = 5;
	/** Portfolio anywhere delete stock action type. */
	public static final int PA_DELETE_STOCK = 6;

	/**
	 * Every action uses this one endpoint; only the query string differs, and its "action"
	 * parameter tells the server which command to run.
	 */
	public static final String BASE_URL_MANAGE_PORTFOLIO = "http://www.quotes.example/apps/data/iPhone/ManagePortfolio.ashx";

	/**
	 * The constructor of {@code PortfolioAnywhereManageDownloadTask} with the max
	 * retry count
	 * 
	 * @param context      The application context
	 * @param request      The request object
	 * @param max_retry    The maximum retry count
	 * @param handler      The handler object
	 * @param errorHandler The error handler object
	 */
	public PortfolioAnywhereManageDownloadTask(Context context, Request request, int max_retry,
			OnResponseListener handler, OnResponseListener errorHandler) {
		super(context, request, max_retry, handler, errorHandler);
	}

	/**
	 * The constructor of {@code PortfolioAnywhereManageDownloadTask}
	 * 
	 * @param context      The application context
	 * @param request      The request object
	 * @param handler      The handler object
	 * @param errorHandler The error handler object
	 */
	public PortfolioAnywhereManageDownloadTask(Context context, Request request, OnResponseListener handler,
			OnResponseListener errorHandler) {
		super(context, request, handler, errorHandler);
	}

	/**
	 * Checks only that each required key is present, not its type or value. Each action needs its
	 * own set of keys. A missing "type_id" reads as 0, and 0 or any other unlisted value matches
	 * no case, so the method returns true for it.
	 */
	@Override
	protected boolean hasCompleteParameter(Request request) {

		boolean hasComplete = true;

		// Only the first missing parameter of each action is reported
		switch (request.getIntExtra("type_id", 0)) {
		case PA_ADD_PORTFOLIO:
			if (!request.hasExtra("member_id")) {
				hasComplete = false;
				Util.w(TAG, "MISSING PARAMETER: member_id");
				// This break leaves the whole switch, so once one key is missing, the keys after
				// it for the same action are neither checked nor logged.
				break;
			}
			if (!request.hasExtra("portfolio_name")) {
				hasComplete = false;
				Util.w(TAG, "MISSING PARAMETER: portfolio_name");
			}
			break;
		case PA_EDIT_PORTFOLIO:
			if (!request.hasExtra("member_id")) {
				hasComplete = false;
				Util.w(TAG, "MISSING PARAMETER: member_id");
				break;
			}
			if (!request.hasExtra("portfolio_name")) {
				hasComplete = false;
				Util.w(TAG, "MISSING PARAMETER: portfolio_name");
				break;
			}
			if (!request.hasExtra("portfolio_id")) {
				hasComplete = false;
				Util.w(TAG, "MISSING PARAMETER: portfolio_id");
			}
			break;
		case PA_DELETE_PORTFOLIO:
			if (!request.hasExtra("member_id")) {
				hasComplete = false;
				Util.w(TAG, "MISSING PARAMETER: member_id");
				break;
			}
			if (!request.hasExtra("portfolio_id")) {
				hasComplete = false;
				Util.w(TAG, "MISSING PARAMETER: portfolio_id");
			}
			break;
		// Adding and editing a stock need the same six extras. Deleting a stock needs only
		// member_id, portfolio_id and code.
		case PA_ADD_STOCK:
			if (!request.hasExtra("member_id")) {
				hasComplete = false;
				Util.w(TAG, "MISSING PARAMETER: member_id");
				break;
			}
			if (!request.hasExtra("portfolio_id")) {
				hasComplete = false;
				Util.w(TAG, "MISSING PARAMETER: portfolio_id");
				break;
			}

			if (!request.hasExtra("code")) {
				hasComplete = false;
				Util.w(TAG, "MISSING PARAMETER: code");
				break;
			}
			if (!request.hasExtra("entry")) {
				hasComplete = false;
				Util.w(TAG, "MISSING PARAMETER: entry");
				break;
			}
			if (!request.hasExtra("share")) {
				hasComplete = false;
				Util.w(TAG, "MISSING PARAMETER: share");
				break;
			}
			if (!request.hasExtra("pos")) {
				hasComplete = false;
				Util.w(TAG, "MISSING PARAMETER: pos");
			}
			break;
		case PA_EDIT_STOCK:
			if (!request.hasExtra("member_id")) {
				hasComplete = false;
				Util.w(TAG, "MISSING PARAMETER: member_id");
				break;
			}
			if (!request.hasExtra("portfolio_id")) {
				hasComplete = false;
				Util.w(TAG, "MISSING PARAMETER: portfolio_id");
				break;
			}

			if (!request.hasExtra("code")) {
				hasComplete = false;
				Util.w(TAG, "MISSING PARAMETER: code");
				break;
			}
			if (!request.hasExtra("entry")) {
				hasComplete = false;
				Util.w(TAG, "MISSING PARAMETER: entry");
				break;
			}
			if (!request.hasExtra("share")) {
				hasComplete = false;
				Util.w(TAG, "MISSING PARAMETER: share");
				break;
			}
			if (!request.hasExtra("pos")) {
				hasComplete = false;
				Util.w(TAG, "MISSING PARAMETER: pos");
			}
			break;
		case PA_DELETE_STOCK:
			if (!request.hasExtra("member_id")) {
				hasComplete = false;
				Util.w(TAG, "MISSING PARAMETER: member_id");
				break;
			}
			if (!request.hasExtra("portfolio_id")) {
				hasComplete = false;
				Util.w(TAG, "MISSING PARAMETER: portfolio_id");
				break;
			}

			if (!request.hasExtra("code")) {
				hasComplete = false;
				Util.w(TAG, "MISSING PARAMETER: code");
			}
			break;
		}

		return hasComplete;
	}

	/**
	 * Builds exactly one URL. The string extras (member_id, portfolio_name) go through Uri.encode,
	 * and the numeric extras are appended as decimal text. For example, adding portfolio "My
	 * Folio" for member "m1" gives the endpoint followed by
	 * "?pname=My%20Folio&memberid=m1&combine=0&action=1".
	 */
	@Override
	protected String[] processRequest(Request request) {
		StringBuilder url = new StringBuilder();
		url.append(BASE_URL_MANAGE_PORTFOLIO);

		switch (request.getIntExtra("type_id", 0)) {
		case PA_ADD_PORTFOLIO:
			url.append("?pname=" + Uri.encode(request.getStringExtra("portfolio_name")));
			url.append("&memberid=" + Uri.encode(request.getStringExtra("member_id")));
			url.append("&combine=0&action=1");
			break;
		case PA_EDIT_PORTFOLIO:
			url.append("?memberid=" + Uri.encode(request.getStringExtra("member_id")));
			// The portfolio id is read as an int, defaulting to 0, and appended as digits with no
			// encoding.
			url.append("&pid=" + request.getIntExtra("portfolio_id", 0));
			url.append("&pname=" + Uri.encode(request.getStringExtra("portfolio_name")));
			url.append("&action=2&combine=0&real=2");
			break;
		case PA_DELETE_PORTFOLIO:
			url.append("?memberid=" + Uri.encode(request.getStringExtra("member_id")));
			url.append("&pid=" + request.getIntExtra("portfolio_id", 0));
			url.append("&action=3");
			break;
		case PA_ADD_STOCK:
			// The stock actions send action numbers 7, 8 and 9 for type ids 4, 5 and 6. The float
			// entry price is printed in Java's float-to-text form, so 12.5F becomes "entry=12.5".
			url.append("?pid=" + request.getIntExtra("portfolio_id", 0));
			url.append("&memberid=" + Uri.encode(request.getStringExtra("member_id")));
			url.append("&symbol=" + request.getIntExtra("code", 0));
			url.append("&entry=" + request.getFloatExtra("entry", 0.0F));
			url.append("&shares=" + request.getIntExtra("share", 0));
			url.append("&pos=" + request.getIntExtra("pos", 0));
			url.append("&action=7");
			break;
		case PA_EDIT_STOCK:
			url.append("?pid=" + request.getIntExtra("portfolio_id", 0));
			url.append("&memberid=" + Uri.encode(request.getStringExtra("member_id")));
			url.append("&symbol=" + request.getIntExtra("code", 0));
			url.append("&entry=" + request.getFloatExtra("entry", 0.0F));
			url.append("&shares=" + request.getIntExtra("share", 0));
			url.append("&pos=" + request.getIntExtra("pos", 0));
			// seq_id is not among the keys hasCompleteParameter checks, so when it is absent, 0 is
			// sent.
			url.append("&seq_id=" + request.getIntExtra("seq_id", 0));
			url.append("&action=8");
			break;
		case PA_DELETE_STOCK:
			url.append("?memberid=" + Uri.encode(request.getStringExtra("member_id")));
			url.append("&pid=" + request.getIntExtra("portfolio_id", 0));
			url.append("&symbol=" + request.getIntExtra("code", 0));
			url.append("&seq_id=" + request.getIntExtra("seq_id", 0));

			url.append("&action=9");
			break;
		// An unmatched type_id leaves the URL as the bare endpoint with no query string.
		default:
			break;
		}

		return new String[] { url.toString() };
	}

	/**
	 * Reads only rawData[0], the reply to the single URL built above. The reply text is compared
	 * exactly: "0", "-998" and "-999" give status 3, "-101" gives 11, and "-102" and "-103" give
	 * 5. Any other text, such as "15", gives status 0.
	 */
	@Override
	protected Response processResponse(Request request, String... rawData) {
		Response response = new Response();

		if (rawData[0].equals("0") || rawData[0].equals("-998")
				|| rawData[0].equals("-999")) {
			response.putExtra("status", 3);
		} else if (rawData[0].equals("-101")) {
			response.putExtra("status", 11);
		} else if (rawData[0].equals("-102")
				|| rawData[0].equals("-103")) {
			response.putExtra("status", 5);
		} else {
			response.putExtra("status", 0);
		}
		// The body is always the raw reply text, whatever status was chosen, so listeners can read
		// the server's exact code.
		response.putExtra("body", rawData[0]);
		return response;
	}
}
