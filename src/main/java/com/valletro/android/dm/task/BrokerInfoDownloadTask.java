/*
 * Downloads the broker list for one of three languages and turns it into a BrokerInfoMap that
 * holds two parallel lists of ids and names. The language index chooses the page to fetch and also
 * how names are decoded. The reply is split on '|' into records and each record on ';' into an id
 * and a name. Ids are normalised through Integer.parseInt. Names are converted from GB2312 for
 * language 1 and from Big5 for language 2.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.BrokerInfoMap;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.Tokenizer;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.util.ArrayList;

public class BrokerInfoDownloadTask extends DataDownloadTask {

	/**
	 * Indexed by the language extra, so only 0, 1 and 2 are usable; these match the switch cases
	 * in parseResponse.
	 */
	public static final String[] brokerInfoUrls = new String[] { "http://data1.valletro.com/bkrIDEng.htm", "http://data1.valletro.com/bkrIDGb.htm", "http://data1.valletro.com/bkrIDChi.htm" };

	public BrokerInfoDownloadTask(Context context, Request request, RequestHandler success, RequestHandler error) {
		super(context, request, success, error);
	}

	@Override
	protected boolean validateParams(Request request) {
		boolean hasAccess = true;
		// language is the only required extra, and it is used both to pick the URL and to decode
		// the names.
		if (!request.hasExtra("language")) {
			hasAccess = false;
		}
		return hasAccess;
	}

	@Override
	protected String[] buildUrls(Request request) {
		// This sets a flag on the Request object itself, not on a copy, so the flag stays for
		// anything that later reads this request.
		request.putExtra("non-utf8", true);
		return new String[] { brokerInfoUrls[request.getIntExtra("language", 0)] };
	}

	@Override
	protected Response parseResponse(Request request, String... strs) {
		Response response = new Response();

		String result = strs[0];
		// A null or empty reply returns status 5 with that reply as body and no map.
		if (result == null || result.equals("")) {
			response.putExtra("body", strs[0]);
			response.putExtra("status", 5);
			return response;
		}

		TokenReader tr = TokenizerFactory.createAuto(strs[0], "|");
		Tokenizer brokerInfo;
		ArrayList<String> brokerId = new ArrayList<String>();
		ArrayList<String> brokerName = new ArrayList<String>();

		while (tr.hasNext()) {
			brokerInfo = TokenizerFactory.createAuto(tr.nextToken(), ";");
			// Records with fewer than two fields, such as a lone "123", are skipped; any fields
			// after the second are ignored.
			if (brokerInfo.getLength() < 2) {
				continue;
			}
			switch (request.getIntExtra("language", 0)) {
			case 1:
				// parseInt normalises the id, for example "0012" becomes "12". A non-numeric id
				// throws NumberFormatException, and nothing in this method catches it.
				brokerId.add(Integer.parseInt(brokerInfo.nextToken()) + "");
				brokerName.add(Util.fromGb2312(brokerInfo.nextToken()));
				break;
			case 2:
				brokerId.add(Integer.parseInt(brokerInfo.nextToken()) + "");
				brokerName.add(Util.fromBig5(brokerInfo.nextToken()));
				break;
			case 0:
				brokerId.add(Integer.parseInt(brokerInfo.nextToken()) + "");
				brokerName.add(brokerInfo.nextToken());
				break;
			default:
				// unknown language: record is skipped
				break;
			}
		}

		// Each accepted record adds one entry to each list, so index i refers to the same broker
		// in both lists.
		BrokerInfoMap bm = new BrokerInfoMap();
		bm.putExtra("language", request.getIntExtra("language", 0));
		bm.putStringArrayListExtra("broker_id_list", brokerId);
		bm.putStringArrayListExtra("broker_name_list", brokerName);

		response.putExtra("body", bm);
		response.putExtra("status", 0);
		return response;
	}

}
