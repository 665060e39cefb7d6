/*
 * Fetches sponsor performance figures for one language and parses a plain-text reply into a header
 * and a list of SponsorPerformance records. An exact "2" or "1" reply returns status 3 or 6 with
 * the raw reply as body. Otherwise the reply may start with a quality part ended by '#'. It then
 * holds a last-update time followed by '|'-separated records, each with ten ';'-separated fields.
 * The header carries quality and last_update.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.SponsorPerformance;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.text.ParseException;
import java.util.ArrayList;

public class SponsorPerformanceDownloadTask extends DataDownloadTask {

	public SponsorPerformanceDownloadTask(Context context, Request request, RequestHandler success, RequestHandler error) {
		super(context, request, success, error);
	}

	@Override
	protected boolean validateParams(Request request) {
		boolean grantAccess = true;
		if (!request.hasExtra("language")) {
			grantAccess = false;
			Util.logDebug("SponsorPerformance", "MISSING PARAMETER: language");
		}
		return grantAccess;
	}

	@Override
	protected String[] buildUrls(Request request) {
		// The language extra indexes LogonConfig.languageCodes; an index past the end of the array
		// throws.
		String suffix = "?language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)];
		return new String[] { "http://www.valletro.com/apps/data/iphone/getsponsorperformance.ashx" + suffix };
	}

	@Override
	protected Response parseResponse(Request request, String... strs) {
		Response response = new Response();
		// These bare codes are tested before any tokenising, so they never reach the record
		// parser.
		if (strs[0].equals("2")) {
			response.putExtra("status", 3);
			response.putExtra("body", strs[0]);
			return response;
		} else if (strs[0].equals("1")) {
			response.putExtra("status", 6);
			response.putExtra("body", strs[0]);
			return response;
		}
		response.putExtra("status", 0);

		Header header = new Header();
		// Text before the first '#' becomes quality, and the next '#' token replaces strs[0]; for
		// example "Q#rest" gives quality "Q" and leaves "rest". The caller's strs array is
		// modified, and anything after a second '#' is dropped.
		if (strs[0].contains("#")) {
			TokenReader tokenReaderHashMark = TokenizerFactory.createAuto(strs[0], "#");
			header.putExtra("quality", tokenReaderHashMark.nextToken());
			strs[0] = tokenReaderHashMark.nextToken();
		}

		ArrayList<SponsorPerformance> sponsorPerf = new ArrayList<SponsorPerformance>();
		TokenReader tokenizer = TokenizerFactory.createAuto(strs[0], "|");
		try {
			// The first '|' token is always consumed as the update time. If
			// LogonConfig.dateTimeFormat cannot parse it, last_update is left unset and the
			// records are still read.
			header.putExtra("last_update", LogonConfig.dateTimeFormat.parse(tokenizer.nextToken()).getTime());
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		response.putExtra("header", header);

		TokenReader recordTokens;
		while (tokenizer.hasNext()) {
			// The fields are read in a fixed order: the name, three ints for ipo, raise and drop,
			// then percent changes and the best and worst names. The 5th, 6th, 8th and 10th fields
			// go through Util.parseFloatOrNaN.
			recordTokens = TokenizerFactory.createAuto(tokenizer.nextToken(), ";");

			SponsorPerformance sponsorRecordItem = new SponsorPerformance();
			sponsorRecordItem.putExtra("name", recordTokens.nextToken());
			sponsorRecordItem.putExtra("ipo", recordTokens.nextInt());
			sponsorRecordItem.putExtra("raise", recordTokens.nextInt());
			sponsorRecordItem.putExtra("drop", recordTokens.nextInt());
			sponsorRecordItem.putExtra("pct_ch", Util.parseFloatOrNaN(recordTokens.nextToken()));
			sponsorRecordItem.putExtra("acc_pct_ch", Util.parseFloatOrNaN(recordTokens.nextToken()));
			sponsorRecordItem.putExtra("best_com", recordTokens.nextToken());
			sponsorRecordItem.putExtra("best_com_pct_ch", Util.parseFloatOrNaN(recordTokens.nextToken()));
			sponsorRecordItem.putExtra("wrost_com", recordTokens.nextToken());
			sponsorRecordItem.putExtra("worst_com_pct_ch", Util.parseFloatOrNaN(recordTokens.nextToken()));
			sponsorPerf.add(sponsorRecordItem);
		}

		// Records keep the order in which they appear in the reply.
		response.putParcelableArrayListExtra("body", sponsorPerf);

		return response;
	}
}
