/*
 * Builds a quote request URL for one category and type in a given market. Response parsing is left
 * to QuoteRequestTask. validateParams logs every missing extra before failing. buildUrls picks a
 * host letter and two field codes from the language, appends a market suffix to the item, and
 * formats them into the grp0 parameter. appendSignedParams then adds the member-based signature
 * parameters.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.net.Uri;

import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.Request;
import com.valletro.mwinner.util.IndexCodes;

public class QuoteDownloadTask extends QuoteRequestTask {
	
	public QuoteDownloadTask(Context context, Request request, RequestHandler handler, RequestHandler errorHandler) {
		super(context, request, handler, errorHandler);
	}

	@Override
	protected boolean validateParams(Request request) {
		boolean valid = true;
		
		if (!request.hasExtra("language")) {
			Util.logDebug(tag, "MISSING PARAM language");
			valid = false;
		}
		
		if (!request.hasExtra("category_id")) {
			Util.logDebug(tag, "MISSING PARAM category_id");
			valid = false;
		}
		
		if (!request.hasExtra("type")) {
			Util.logDebug(tag, "MISSING PARAM type");
			valid = false;
		}
		
		if (!request.hasExtra("market_id")) {
			Util.logDebug(tag, "MISSING PARAM market_id");
			valid = false;
		}
		
		return valid;
	}

	@Override
	protected String[] buildUrls(Request request) {
		String language = null;
		String priceField = null, changePercentageField = null;

		// Only 0 and 1 have their own branches. Every other language value, including 2, falls to
		// the default branch.
		switch (request.getIntExtra("language", 0)) {
			case 0:
				language = "a"; // English
				priceField = "86";
				changePercentageField = "45";
				break;
				
			case 1:
				language = "s"; // Simplified Chinese
				priceField = "85";
				changePercentageField = "44";
				break;
				
			default:
				language = "t"; // Traditional Chinese
				priceField = "84";
				changePercentageField = "43";
				break;
		}

		// The market filter comes from the language index, independently of the switch above.
		String marketFilter = IndexCodes.buildMarketFilterLegacy(request.getIntExtra("language", 0));
		
		// The item is the category id followed by the type, then a market suffix. For example,
		// category "A", type "B" and market "us" give "AB.USRLT". A market other than HK, SH, SZ
		// or US gets no suffix.
		String item = request.getStringExtra("category_id") + request.getStringExtra("type");
		switch (request.getStringExtra("market_id").toUpperCase()) {
			case "HK": item += ".HKRLT"; break;
			case "SH": item += ".SHRLT"; break;
			case "SZ": item += ".SZRLT"; break;
			case "US": item += ".USRLT"; break;
		}
		
		// The language letter chosen above is substituted into the host name.
		Uri uri = Uri.parse("posthttp://fc[language]data.market.example/g2ce/Quote/getQuote".replace("[language]", language));

		Uri.Builder builder = uri.buildUpon();
		// Produces "item|marketFilter,priceField,changePercentageField,6|F=Y". Uri.Builder encodes
		// the '|' and ',' characters in the query.
		builder.appendQueryParameter("grp0", String.format("%s|%s,%s,%s,6|F=Y",
				item,
				marketFilter,
				priceField,
				changePercentageField));
		builder.appendQueryParameter("format", "json");

		appendSignedParams(builder, request.getStringExtra("member_id"), "YOUR_APP_KEY");

		return new String[] { builder.toString() };
	}
}
