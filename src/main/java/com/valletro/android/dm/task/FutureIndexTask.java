/*
 * Requests the latest futures quotes for a list of codes and parses the '#'-delimited reply into a
 * list of underlying indexes, each holding its own futures. buildUrls packs the codes into one sq
 * value, using ',' between codes of the same group and ';' between groups. parseResponse walks '|'
 * records in order: a 'U' record opens an index and each following 'F' record is attached to the
 * latest valid one, so the order of records carries the parent-child link. Every parsed entry is
 * stamped with the reply's last-update string.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.os.Parcelable;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.FutureIndex;
import com.valletro.android.dm.model.Index;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.util.ArrayList;

/**
 * Downloads future index data.
 * 
 */
public class FutureIndexTask extends DataDownloadTask {

    /**
     * Constructs a new FutureIndexTask.
     * 
     * @param context The context of the task.
     * @param request Contains request info.
     * @param successHandler The handler for successful operation.
     * @param failureHandler The handler for fail operation.
     */
    public FutureIndexTask(final Context context, final Request request, final RequestHandler successHandler,
            final RequestHandler failureHandler) {
        super(context, request, successHandler, failureHandler);
    }

    @Override
    protected boolean validateParams(final Request request) {
        // Both extras are required; language indexes LogonConfig.langCodes, and code_list holds
        // the "group,code" strings packed into sq.
        return request.hasExtra("language") & request.hasExtra("code_list");
    }

    @Override
    protected String[] buildUrls(final Request request) {
        StringBuilder url = new StringBuilder("http://www.marketdata.example/apps/data/iphone/getfutureslatestsearchcdf.ashx");
        // language must be a valid index into LogonConfig.langCodes; a missing value falls back to
        // index 0.
        url.append("?language=" + LogonConfig.langCodes[request.getIntExtra("language", 0)]);

        // Each entry is read as "group,code"; entries that do not split into exactly two parts are
        // skipped.
        final ArrayList<String> codeList = request.getStringArrayListExtra("code_list");
        StringBuilder uCodes = new StringBuilder();
        String lastCode = "";
        String[] code;
        // Only adjacent entries are compared, so the list should arrive grouped:
        // ["A,1","A,2","B,3"] gives "1,2;3", while ["A,1","B,2","A,3"] gives "1;2;3".
        for (int i = 0; i < codeList.size(); i++) {
            code = codeList.get(i).split(",");
            if (code.length == 2) {
                if (uCodes.length() > 0) {
                    // Group names are compared without regard to case, so "a" and "A" count as the
                    // same group.
                    if (lastCode.equalsIgnoreCase(code[0])) {
                        uCodes.append(",");
                    } else {
                        uCodes.append(";");
                    }
                }
                lastCode = code[0];
                uCodes.append(code[1]);
            }
        }
        // If no entry has two parts, sq is sent empty.
        url.append("&sq=" + uCodes.toString());
        return new String[] { url.toString() };
    }

    @Override
    protected Response parseResponse(final Request request, final String... output) {
        final Response response = new Response();
        try {
            // Reply layout: a skipped first field, the last-update text, then the records,
            // separated by '|', whose fields are separated by ';' and start with a flag.
            TokenReader tr = TokenizerFactory.createAuto(output[0], "#");

            ArrayList<Index> indexList = new ArrayList<Index>();
            // Skip the leading field
            tr.nextToken();
            // Last Update
            String lastUpdate = tr.nextToken();

            TokenReader indexTr = TokenizerFactory.createAuto(tr.nextToken(), "|");
            // Underlying index that following futures are attached to
            Index index = null;

            while (indexTr.hasNext()) {
                TokenReader futuresTr = TokenizerFactory.createAuto(indexTr.nextToken(), ";");
                String flag = futuresTr.nextToken();
                Index entry;
                // Only the first character of the flag selects the record kind; an empty flag
                // throws, which the catch turns into status 5.
                switch (flag.charAt(0)) {
                case 'U':
                    entry = new Index();
                    entry.putExtra("code", futuresTr.nextToken());
                    entry.putExtra("desp", futuresTr.nextToken());
                    entry.putExtra("format_last", futuresTr.nextToken());
                    entry.putExtra("format_change", futuresTr.nextToken());
                    entry.putExtra("format_pct_change", futuresTr.nextToken());
                    // The numeric copies are parsed from the formatted strings just stored, so
                    // both forms stay side by side on the entry.
                    entry.putExtra("last", Util.parseFloatOrNaN(entry.getStringExtra("format_last")));
                    entry.putExtra("change", Util.parseFloatOrNaN(entry.getStringExtra("format_change")));
                    entry.putExtra("pct_change", Util.parseFloatOrNaN(entry.getStringExtra("format_pct_change")));
                    // Every index starts with an empty future_list so that later 'F' records can
                    // append to it.
                    entry.putParcelableArrayListExtra("future_list", new ArrayList<Parcelable>());
                    // An index with an empty code is left out of the result and clears the current
                    // parent, so the futures that follow it are attached nowhere.
                    if (entry.getStringExtra("code").length() == 0) {
                        index = null;
                    } else {
                        indexList.add(entry);
                        index = entry;
                    }
                    break;
                case 'F':
                    FutureIndex futureIndex = new FutureIndex();
                    futureIndex.putExtra("code", futuresTr.nextToken());
                    futureIndex.putExtra("format_last", futuresTr.nextToken());
                    futureIndex.putExtra("format_change", futuresTr.nextToken());
                    futureIndex.putExtra("format_pct_change", futuresTr.nextToken());
                    futureIndex.putExtra("format_day_high", futuresTr.nextToken());
                    futureIndex.putExtra("format_day_low", futuresTr.nextToken());
                    futureIndex.putExtra("last", Util.parseFloatOrNaN(futureIndex.getStringExtra("format_last")));
                    futureIndex.putExtra("change", Util.parseFloatOrNaN(futureIndex.getStringExtra("format_change")));
                    futureIndex.putExtra("pct_change",
                            Util.parseFloatOrNaN(futureIndex.getStringExtra("format_pct_change")));
                    futureIndex.putExtra("high", Util.parseFloatOrNaN(futureIndex.getStringExtra("format_day_high")));
                    futureIndex.putExtra("low", Util.parseFloatOrNaN(futureIndex.getStringExtra("format_day_low")));
                    // The premium is optional and read only when the record has an eighth field
                    // after flag, code, last, change, percent change, high and low.
                    if(futuresTr.hasNext()) {
                        futureIndex.putExtra("format_premium", futuresTr.nextToken());
                        futureIndex.putExtra("premium", Util.parseFloatOrNaN(futureIndex.getStringExtra("format_premium")));
                    }
                    // A future seen before any valid 'U' record has no parent and is not added to
                    // any list, though it still gets last_update below.
                    if (index != null) {
                        futureIndex.putExtra("underlying_index", index.getStringExtra("code"));
                        index.getParcelableArrayListExtra("future_list").add(futureIndex);
                    }
                    entry = futureIndex;
                    break;
                default:
                    entry = null;
                }
                if (entry != null) {
                    entry.putExtra("last_update", lastUpdate);
                }
            }
            // body holds only the indexes; futures reach the caller through each index's
            // future_list.
            response.putParcelableArrayListExtra("body", indexList);
            response.putExtra("status", 0);
        } catch (Exception e) {
            // On any failure the raw reply is returned as body with status 5.
            response.putExtra("body", output[0]);
            response.putExtra("status", 5);
        }
        return response;
    }
}
