/*
 * Downloads the list of industry constituent types for a language and returns each one as a
 * Constituent with an integer code and a name. parseResponse maps the bodies "2" and "1" to
 * statuses 3 and 6. Otherwise it keeps the first '#'-separated token and reads each '|'-separated
 * row as "code;name".
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.content.Intent;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.Constituent;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.util.ArrayList;

@Deprecated
public class IndustryConstituentTypeListDownloadTask extends DataDownloadTask {

	public IndustryConstituentTypeListDownloadTask(Context context, Request request, RequestHandler handler, RequestHandler errorHandler) {
		super(context, request, handler, errorHandler);
	}

	@Override
	protected boolean validateParams(Request request) {
		if (!request.hasExtra("language")) {
			Util.logDebug("IndustryConstituentTypeListDownloadTask", "MISSING PARAMETER: language");
			return false;
		}
		return true;
	}
	
	@Override
	protected String[] buildUrls(Request request) {
		// Only the language is sent. Its extra indexes LogonConfig.languageCodes and defaults to
		// 0.
		return new String[] { "http://www.market.example/apps/data/iphone/getindconindustrylistcdf.ashx?language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]};
	}

	@Override
	protected Response parseResponse(Request request, String... resultList) {
		Response response = new Response();
		
		// These exact bodies are server codes. They become status 3 and status 6 with the raw text
		// in body.
		if (resultList[0].equals("2")) {
			response.putExtra("status", 3);
			response.putExtra("body", resultList[0]);
			return response;
			
		} else if (resultList[0].equals("1")) {
			response.putExtra("status", 6);
			response.putExtra("body", resultList[0]);
			return response;
		}
		
		response.putExtra("status", 0);
		
		// Anything after the first '#' is ignored.
		if (resultList[0].contains("#")) {
			TokenReader lineTokenReader = TokenizerFactory.createAuto(resultList[0], "#");
			resultList[0] = lineTokenReader.nextToken();
		}

		ArrayList<Intent> rows = new ArrayList<Intent>();
		TokenReader romsTokenReader = TokenizerFactory.createAuto(resultList[0], "|");
		while (romsTokenReader.hasNext()) {
			TokenReader colsTokenReader = TokenizerFactory.createAuto(romsTokenReader.nextToken(), ";");
			
			Intent intent = new Constituent();
			// The first column is read with nextInt, so each row must begin with a number, as in
			// "12;Banks".
			intent.putExtra("code", colsTokenReader.nextInt());
			intent.putExtra("name", colsTokenReader.nextToken());
			rows.add(intent);
		}
		response.putParcelableArrayListExtra("body", rows);

		return response;
	}
}
