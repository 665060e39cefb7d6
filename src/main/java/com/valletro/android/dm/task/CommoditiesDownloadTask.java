/*
 * Fetches commodity quotes for one language. validateParams requires a language extra, and
 * buildUrls turns that index into a language code for a single query URL. parseResponse reads the
 * first reply string: a reply of exactly "2" or "1" is passed on as the body with status 3 or 6.
 * Any other reply gets status 0 and is split into "|"-separated rows of ";"-separated fields, each
 * stored as a Commodities entry in a parcelable list.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.Commodities;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.util.ArrayList;

public class CommoditiesDownloadTask extends DataDownloadTask {
	
	public CommoditiesDownloadTask(Context context,
									Request request,
									RequestHandler successHandler,
									RequestHandler errorHandler) {
		super(context, request, successHandler, errorHandler);
	}
	
	@Override
	protected boolean validateParams(Request req) {
		boolean valid = true;
		if(!req.hasExtra("language")) {
			valid = false;
			Util.logDebug("CommoditiesDownloadTask",
						  "MISSING PARAMETER: " + "language");
		}
		return valid;
	}
	
	@Override
	protected String[] buildUrls(Request req) {
		String url = "http://www.marketdata.example/apps/data/iphone/getmetal.ashx";
		// The language extra is an index into LogonConfig.languageCodes, defaulting to 0 when
		// absent; an index outside that array throws here.
		String param = "?language="
				+ LogonConfig.languageCodes[req.getIntExtra("language",
															0)];
		param += "&format=1";
		return new String[] {url+param};
	
	}
	
	@Override
	protected Response parseResponse(Request req,
									 String... result) {
		Response parsedResponse = new Response();
		// The bare strings "2" and "1" are status replies rather than data, so the raw text is
		// kept as the body and no parsing is attempted.
		if(result[0].equals("2")) {
			parsedResponse.putExtra("status",
									3);
			parsedResponse.putExtra("body",
									result[0]);
			return parsedResponse;
		} else if(result[0].equals("1")) {
			parsedResponse.putExtra("status",
									6);
			parsedResponse.putExtra("body",
									result[0]);
			return parsedResponse;
		}
		parsedResponse.putExtra("status",
								0);
		// Only the text before the first "#" is parsed, e.g. "G;Gold;...|S;Silver;...#tail" keeps
		// just the two rows before "#".
		if(result[0].contains("#")){
			result[0] = TokenizerFactory.createAuto(result[0], "#").nextToken();
		}
		ArrayList<Commodities> commodities = new ArrayList<Commodities>();
		TokenReader commad = TokenizerFactory.createAuto(result[0], "|");
		while(commad.hasNext()) {
			String value = commad.nextToken();
			// Fields are read strictly by position in this order: symbol, description, bid, ask,
			// high, low, last update, last, change, percent change, unit. Reordering these puts
			// changes what each value means.
			TokenReader valuet = TokenizerFactory.createAuto(value, ";");
			Commodities commo = new Commodities();
			commo.putExtra("symbol",
						   valuet.nextToken());
			commo.putExtra("description",
						   valuet.nextToken());
			commo.putExtra("bid",
						   Util.parseFloatOrNaN(valuet.nextToken()));
			commo.putExtra("ask",
						   Util.parseFloatOrNaN(valuet.nextToken()));
			commo.putExtra("high",
						   Util.parseFloatOrNaN(valuet.nextToken()));
			commo.putExtra("LOW",
						   Util.parseFloatOrNaN(valuet.nextToken()));
			// The token is consumed before parse runs, so an unparseable timestamp stores 0L and
			// the later fields still line up.
			try {
				long last_update = LogonConfig.dateTimeSecondsFormat.parse(valuet.nextToken()).getTime();
				commo.putExtra("last_update",
							   last_update);
			} catch (Exception e) {
				commo.putExtra("last_update",
							   0L);
			}
			commo.putExtra("last",
						   Util.parseFloatOrNaN(valuet.nextToken()));
			commo.putExtra("change",
						   Util.parseFloatOrNaN(valuet.nextToken()));
			commo.putExtra("pct_change",
						   Util.parseFloatOrNaN(valuet.nextToken()));
			commo.putExtra("unit",
						   valuet.nextToken());
			commodities.add(commo);
		}
		parsedResponse.putParcelableArrayListExtra("body",
												   commodities);
		return parsedResponse;
	}
	
}
