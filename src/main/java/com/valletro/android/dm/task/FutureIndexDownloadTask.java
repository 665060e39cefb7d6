/*
 * Downloads futures index data for one contract month code or one future id and parses each
 * "|"-separated row into a FutureIndex. Each row has seventeen fixed ";"-separated fields.
 * Optionally, four open-interest fields, a support_vcm token and a "^"-separated vcm list follow,
 * and each of these tail parts is read only when tokens remain. Numeric fields are stored twice:
 * as the raw text under a format_ key and as a float under a short key. A reply of "1" gives
 * status 3 and a fully parsed reply gives status 0. Any exception while parsing discards the rows
 * and gives status 5 with the raw reply.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.text.TextUtils;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.TokenReader;
import com.valletro.util.Tokenizer;
import com.valletro.util.TokenizerFactory;

import java.util.ArrayList;
import java.util.List;

public class FutureIndexDownloadTask extends DataDownloadTask {

	public FutureIndexDownloadTask(Context context, Request request, RequestHandler listener, RequestHandler errorListener) {
		super(context, request, listener, errorListener);
	}

	@Override
	protected boolean validateParams(Request request) {
		// The non-short-circuit & evaluates both sides, but the result is still true only when
		// language is set and at least one of code or category_id is set.
		return request.hasExtra("language")
				& (request.hasExtra("code") || request.hasExtra("category_id"));
	}

	@Override
	protected String[] buildUrls(Request request) {
		StringBuilder f_url = new StringBuilder("http://www.example/apps/data/iphone/getfuturesindexcdf.ashx");
		f_url.append("?language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
		// code takes precedence: when both extras are set, category_id is ignored.
		if (request.hasExtra("code")) {
			f_url.append("&cmonthid=" + request.getStringExtra("code"));
		} else if (request.hasExtra("category_id")) {
			f_url.append("&futureid=" + request.getStringExtra("category_id"));
		}
		return new String[] { f_url.toString() };
	}

	@Override
	protected Response parseResponse(Request request, String... result) {
		Response futureSummaryDownloadResponse = new Response();
		if (result[0].equalsIgnoreCase("1")) {
			futureSummaryDownloadResponse.putExtra("body", result[0]);
			futureSummaryDownloadResponse.putExtra("status", 3);
		} else {
			try {
				// Only the part before the first "#" is read; anything after it is ignored.
				TokenReader headerReader = TokenizerFactory.createAuto(result[0], "#");
				TokenReader tokenReader = TokenizerFactory.createAuto(headerReader.nextToken(), "|");
				ArrayList<com.valletro.android.dm.model.FutureIndex> futureSummarys = new ArrayList<com.valletro.android.dm.model.FutureIndex>();
				while (tokenReader.hasNext()) {
					TokenReader summuaryReader = TokenizerFactory.createAuto(tokenReader.nextToken(), ";");
					com.valletro.android.dm.model.FutureIndex futureSummary = new com.valletro.android.dm.model.FutureIndex();

					futureSummary.putExtra("data_type", summuaryReader.nextToken());
					futureSummary.putExtra("symbol", summuaryReader.nextToken());
					futureSummary.putExtra("contract_month", summuaryReader.nextToken());
					futureSummary.putExtra("format_last", summuaryReader.nextToken());
					// Each number is parsed from the text just stored, so a float and its format_
					// string always come from the same token.
					futureSummary.putExtra("last", Util.parseFloatOrNaN(futureSummary.getStringExtra("format_last")));
					futureSummary.putExtra("format_change", summuaryReader.nextToken());
					futureSummary.putExtra("change", Util.parseFloatOrNaN(futureSummary.getStringExtra("format_change")));
					futureSummary.putExtra("format_pct_change", summuaryReader.nextToken());
					futureSummary.putExtra("pct_change", Util.parseFloatOrNaN(futureSummary.getStringExtra("format_pct_change")));
					futureSummary.putExtra("format_1_month_high", summuaryReader.nextToken());
					futureSummary.putExtra("_1_month_high", Util.parseFloatOrNaN(futureSummary.getStringExtra("format_1_month_high")));
					futureSummary.putExtra("format_1_month_low", summuaryReader.nextToken());
					futureSummary.putExtra("_1_month_low", Util.parseFloatOrNaN(futureSummary.getStringExtra("format_1_month_low")));
					futureSummary.putExtra("format_op_inter", summuaryReader.nextToken());
					futureSummary.putExtra("op_inter", Util.parseFloatOrNaN(futureSummary.getStringExtra("format_op_inter")));
					futureSummary.putExtra("format_premium", summuaryReader.nextToken());
					futureSummary.putExtra("premium", Util.parseFloatOrNaN(futureSummary.getStringExtra("format_premium")));
					// Some keys differ from their format_ keys: format_day_high feeds high, and
					// format_day_low feeds low.
					futureSummary.putExtra("format_day_high", summuaryReader.nextToken());
					futureSummary.putExtra("high", Util.parseFloatOrNaN(futureSummary.getStringExtra("format_day_high")));
					futureSummary.putExtra("format_day_low", summuaryReader.nextToken());
					futureSummary.putExtra("low", Util.parseFloatOrNaN(futureSummary.getStringExtra("format_day_low")));
					futureSummary.putExtra("format_open", summuaryReader.nextToken());
					futureSummary.putExtra("open", Util.parseFloatOrNaN(futureSummary.getStringExtra("format_open")));
					futureSummary.putExtra("format_prev_close", summuaryReader.nextToken());
					futureSummary.putExtra("prev_close", Util.parseFloatOrNaN(futureSummary.getStringExtra("format_prev_close")));
					futureSummary.putExtra("format_volume", summuaryReader.nextToken());
					futureSummary.putExtra("volume", Util.parseFloatOrNaN(futureSummary.getStringExtra("format_volume")));
					futureSummary.putExtra("last_update", summuaryReader.nextToken());
					
					// Rows may end after last_update. The four open-interest strings are read
					// together when any token remains, and they are parsed only after all four are
					// stored.
					if (summuaryReader.hasNext()) {
						futureSummary.putExtra("format_goi", summuaryReader.nextToken());
						futureSummary.putExtra("format_goi_chg", summuaryReader.nextToken());
						futureSummary.putExtra("format_noi", summuaryReader.nextToken());
						futureSummary.putExtra("format_noi_chg", summuaryReader.nextToken());
						futureSummary.putExtra("goi", Util.parseFloatOrNaN(futureSummary.getStringExtra("format_goi")));
						futureSummary.putExtra("goi_chg", Util.parseFloatOrNaN(futureSummary.getStringExtra("format_goi_chg")));
						futureSummary.putExtra("noi", Util.parseFloatOrNaN(futureSummary.getStringExtra("format_noi")));
						futureSummary.putExtra("noi_chg", Util.parseFloatOrNaN(futureSummary.getStringExtra("format_noi_chg")));
						
						// support_vcm and the vcm list are each read only if a further token
						// exists, so a row may carry the open-interest values without them.
						if(summuaryReader.hasNext()){
							futureSummary.putExtra("support_vcm", summuaryReader.nextToken());
							
							if(summuaryReader.hasNext()){
								String vcm = summuaryReader.nextToken();
								if(vcm != null){
									Tokenizer vcmTokenReader = TokenizerFactory.createAuto(vcm, "^");
									// The vcm keys are set only when the vcm token splits into at
									// least one piece; otherwise the row gets no vcm keys at all.
									int tokenLength = vcmTokenReader.getLength();
									int vcmCount = 0;
									if(tokenLength > 0){
										List<String> referencePrices = com.google.common.collect.Lists.newArrayList();
								        List<String> lowerPrices = com.google.common.collect.Lists.newArrayList();
								        List<String> upperPrices = com.google.common.collect.Lists.newArrayList();
								        List<String> coolingOffStartTimes = com.google.common.collect.Lists.newArrayList();
								        List<String> coolingOffEndTimes = com.google.common.collect.Lists.newArrayList();
										
										while (vcmTokenReader.hasNext()) {
											String token = vcmTokenReader.nextToken();
											// An entry that is empty or made only of asterisks is
											// skipped and not counted, e.g.
											// "1*2*3*4*5^****^6*7*8*9*10" keeps two entries.
											if (!TextUtils.isEmpty(token.replaceAll("\\*", ""))) {
												TokenReader tr = TokenizerFactory.createAuto(token, "*");
									            // The five lists grow together, so index i in each
									            // one refers to the same entry. Every kept entry is
									            // read as five "*"-separated parts.
									            referencePrices.add(tr.nextToken());
									            lowerPrices.add(tr.nextToken());
									            upperPrices.add(tr.nextToken());
									            coolingOffStartTimes.add(tr.nextToken());
									            coolingOffEndTimes.add(tr.nextToken());
												++vcmCount;
											}
										}
										
										// vcm_total counts only the entries that were kept, so it
										// matches the array lengths.
										futureSummary.putExtra("vcm_total", vcmCount);
										
								        futureSummary.putExtra("vcmReferencePrice", referencePrices.toArray(new String[0]));
								        futureSummary.putExtra("vcmLowerPrice", lowerPrices.toArray(new String[0]));
								        futureSummary.putExtra("vcmUpperPrice", upperPrices.toArray(new String[0]));
								        futureSummary.putExtra("vcmCoolingOffStartTime", coolingOffStartTimes.toArray(new String[0]));
								        futureSummary.putExtra("vcmCoolingOffEndTime", coolingOffEndTimes.toArray(new String[0]));
								        // the final total is the count of kept entries, excluding empty entries
								        futureSummary.putExtra("vcm_total", vcmCount);
								        
									}
								}
							}
						}
					}
					futureSummarys.add(futureSummary);
				}

				futureSummaryDownloadResponse.putParcelableArrayListExtra("body", futureSummarys);
				futureSummaryDownloadResponse.putExtra("status", 0);
			} catch (Exception e) {
				futureSummaryDownloadResponse.putExtra("body", result[0]);
				futureSummaryDownloadResponse.putExtra("status", 5);
			}
		}
		return futureSummaryDownloadResponse;
	}

}
