/*
 * Fetches short-selling data either as a list (type_id 0) or as the records for one code (type_id
 * 1). It parses the #, | and ; delimited reply into Stock items plus a Header carrying an update
 * time. parseResponse maps the literal replies 1 and 2 to statuses 6 and 3 and treats everything
 * else as data with status 0.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.os.Parcelable;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.AppUtils;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class RawValueFormatter extends DataDownloadTask {
	private final String shortSellingUrl = "http://www.marketdata.example/apps/data/iphone/getshortselling.ashx";

	private final String shortSellingRecordsUrl = "http://www.marketdata.example/apps/data/iphone/getshortsellingrecords.ashx";

	public RawValueFormatter(Context context, Request parameter,
			RequestHandler successCallback, RequestHandler errorCallback) {
		super(context, parameter, successCallback, errorCallback);
	}

	@Override
	protected boolean validateParams(Request parameter) {
		// code is required only for type_id 1, the only type whose URL includes a symbol, while
		// language is needed by every type.
		int typeId = parameter.getIntExtra("type_id", 0);

		boolean valid = true;
		if (!parameter.hasExtra("language")) {
			valid = false;
			Util.logDebug(tag, "MISSING PARAMETER: language");
		}

		if (typeId == 1) {
			if (!parameter.hasExtra("code")) {
				valid = false;
				Util.logDebug(tag, "MISSING PARAMETER: code");
			}
		}

		return valid;
	}

	@Override
	protected String[] buildUrls(Request parameter) {
		StringBuilder builder = new StringBuilder();
		int typeId = parameter.getIntExtra("type_id", 0);
		switch (typeId) {
		case 0:
			builder.append(shortSellingUrl);
			builder.append("?language="
					+ LogonConfig.languageCodes[parameter.getIntExtra(
							"language", 0)]);
			break;
		case 1:
			builder.append(shortSellingRecordsUrl);
			builder.append("?language="
					+ LogonConfig.languageCodes[parameter.getIntExtra(
							"language", 0)]);
			builder.append("&symbol="
					+ AppUtils.formatFixed(parameter.getIntExtra("code", 1), 5,
							false));
			break;
		// Any other type_id leaves the builder empty, so one empty URL is returned.
		default:
			break;
		}

		return new String[] { builder.toString() };
	}

	@Override
	protected Response parseResponse(Request parameter, String... data) {
		Response response = new Response();
		if (data[0].equals("1")) {
			response.putExtra("status", 6);
			response.putExtra("body", data[0]);
			return response;
		} else if (data[0].equals("2")) {
			response.putExtra("status", 3);
			response.putExtra("body", data[0]);
			return response;
		}

		// The reply is split on #, its first part skipped and its second split on | into records.
		// Each record is ;-separated as code, description, short sell, total turnover, short sell
		// percentage, last update and one trailing field.
		response.putExtra("status", 0);
		List<Parcelable> bodyList = new ArrayList<Parcelable>();
		TokenReader mainToken = TokenizerFactory
				.createAuto(data[0], "#");
		mainToken.nextToken();
		TokenReader bodyToken = TokenizerFactory.createAuto(
				mainToken.nextToken(), "|");
		// With no records, value stays empty, so the header date parse below fails.
		String value = "";
		while (bodyToken.hasNext()) {
			TokenReader reader = TokenizerFactory.createAuto(bodyToken
					.nextToken(), ";");
			Stock item = new Stock();
			item.putExtra("code", reader.nextInt());
			item.putExtra("desp", reader.nextToken());
			value = reader.nextToken();
			item.putExtra("short_sell", Util.parseFloatOrNaN(value));
			value = reader.nextToken();
			item.putExtra("total_turn", Util.parseFloatOrNaN(value));
			value = reader.nextToken();
			item.putExtra("short_sell_pct", Util.parseFloatOrNaN(value));
			// Only a ParseException is caught here, so an unparseable record date becomes 0L.
			try {
				item.putExtra("last_update", LogonConfig.dateTimeSlashFormat
						.parse(reader.nextToken()).getTime());
			} catch (ParseException e) {
				item.putExtra("last_update", 0L);
			}
			// the last record's final field is the header's update time
			value = reader.nextToken();
			bodyList.add(item);
		}
		Header header = new Header();
		// If value doesn't parse, the header is still returned, but without last_update.
		try {
			header.putExtra("last_update",
					LogonConfig.dateTimeSlashFormat.parse(value).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		response.putParcelableArrayListExtra("body", (ArrayList<? extends Parcelable>) bodyList);
		response.putExtra("header", header);
		return response;
	}

}
