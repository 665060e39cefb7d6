/*
 * Fetches ADR quotes for one language and turns the text reply into a Response. buildUrls puts the
 * language code on the query. parseResponse maps the bare replies "2" and "1" to statuses 3 and 6.
 * Any other reply is split into an optional quality prefix, a header segment and one segment per
 * ADR row, and the header (update times, exchange rate) and the list of Adr rows are stored under
 * "header" and "body" with status 0.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;
import com.valletro.android.dm.model.Adr;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.text.DateFormat;
import java.util.ArrayList;

public class AdrDownloadTask extends DataDownloadTask {

	public AdrDownloadTask(Context context, Request request, RequestHandler listener, RequestHandler errorListener) {
		super(context, request, listener, errorListener);
	}

	@Override
	protected boolean validateParams(Request request) {
		if (!request.hasExtra("language")) {
			Util.logDebug("AdrDownloadTask", "MISSING PARAMETER: language");
			return false;
		}
		return true;
	}

	@Override
	protected String[] buildUrls(Request request) {
		// The language extra is an index into LogonConfig.languageCodes; validateParams has
		// already required it, and an index outside the array throws.
		String query = "?language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)];
		return new String[] { "http://www.example/apps/data/iphone/getadr.ashx" + query };
	}

	@Override
	protected Response parseResponse(Request request, String... responses) {
		Response adrResponse = new Response();
		if (responses[0].equals("2")) {
			adrResponse.putExtra("status", 3);
			adrResponse.putExtra("body", responses[0]);
		} else if (responses[0].equals("1")) {
			adrResponse.putExtra("status", 6);
			adrResponse.putExtra("body", responses[0]);
		} else {
			adrResponse.putExtra("status", 0);
			ArrayList<Adr> adrList = new ArrayList<Adr>();
			Header header = new Header();
			// A "#" means the reply starts with a quality value. Only the token after the first
			// "#" is parsed further, and it overwrites the first element of the passed responses
			// array.
			if (responses[0].contains("#")) {
				TokenReader device_reader = TokenizerFactory.createAuto(responses[0], "#");
				header.putExtra("quality", device_reader.nextToken());
				responses[0] = device_reader.nextToken();
			}
			// Segments are split on "|": the first holds "last update;extra update;exchange rate",
			// and each later one is an ADR row of ten ";"-separated fields in the order read
			// below.
			TokenReader token = TokenizerFactory.createAuto(responses[0], "|");
			TokenReader token1 = TokenizerFactory.createAuto(token.nextToken(), ";");
			String last_udpate = token1.nextToken();
			String last_udpate_extra = token1.nextToken();
			// A date that fails to parse only prints the stack trace. The header keeps whatever
			// time was stored before the failure, and the exchange rate is still read after the
			// catch.
			try {
				DateFormat df = LogonConfig.dateTimeFormat;
				header.putExtra("last_update", df.parse(last_udpate).getTime());
				header.putExtra("last_update_extra", df.parse(last_udpate_extra).getTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			header.putExtra("exchange_rate", token1.nextFloat());
			adrResponse.putExtra("header", header);
			while (token.hasNext()) {
				TokenReader tokenReader = TokenizerFactory.createAuto(token.nextToken(), ";");
				Adr adr = new Adr();
				adr.putExtra("name", tokenReader.nextToken());
				String h_symbol = tokenReader.nextToken();
				try {
					// A dotted symbol keeps only its integer part as an int, e.g. "700.X" gives
					// 700. An undotted one stays a String, and a non-numeric part before the dot
					// falls back to an empty string.
					if(h_symbol.contains(".")){
						adr.putExtra("h_symbol", TokenizerFactory.createAuto(h_symbol, ".").nextInt());
					}else{
						adr.putExtra("h_symbol", h_symbol);
					}
				} catch (Exception e) {
					adr.putExtra("h_symbol","");
				}
				adr.putExtra("h_last", Util.parseFloatOrNaN(tokenReader.nextToken()));
				adr.putExtra("h_pct_ch", Util.parseFloatOrNaN(tokenReader.nextToken()));
				adr.putExtra("adr_symbol", tokenReader.nextToken());
				adr.putExtra("adr_last_usd", Util.parseFloatOrNaN(tokenReader.nextToken()));
				adr.putExtra("adr_last_HKD", Util.parseFloatOrNaN(tokenReader.nextToken()));
				adr.putExtra("adr_pct_ch", Util.parseFloatOrNaN(tokenReader.nextToken()));
				adr.putExtra("ratio", tokenReader.nextToken());
				adr.putExtra("premium", Util.parseFloatOrNaN(tokenReader.nextToken()));
				adrList.add(adr);
			}
			adrResponse.putParcelableArrayListExtra("body", adrList);
		}
		return adrResponse;
	}

}
