/*
 * Saves a user's notes, with one request per entry of code_list. validateParams stops at the first
 * missing extra. buildUrls builds a query URL for each note carrying the upper-cased user id, the
 * platform, the content, the note number and a checksum. parseResponse ignores the replies.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.net.Uri;

import app.common.RequestHandler;
import app.common.Util;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.mwinner.AppConstants;

import java.util.ArrayList;

public class SetNotesDownloadTask extends DataDownloadTask {
    
    public SetNotesDownloadTask(Context context, Request request, RequestHandler callback,
            RequestHandler error) {
        super(context, request, callback, error);
    }

    @Override
    protected boolean validateParams(Request request) {

        if (!request.hasExtra("user_id")) {
            Util.logDebug(tag, "USER_ID not found");
            return false;
        }

        if(!request.hasExtra("code_list")) {
            Util.logDebug(tag, "CODE_LIST (Content list) not found");
            return false;
        }

        return true;
    }
    
    @Override
    protected String[] buildUrls(Request request) {
        
        // Upper-casing happens before both the uuid parameter and the checksum. A user id of
        // "ab12" is therefore sent as AB12, and the checksum is computed over AB12.
        String uuid = request.getStringExtra("user_id").toUpperCase();

        ArrayList<String> code_list = request.getStringArrayListExtra("code_list");
        ArrayList<String> urls = com.google.common.collect.Lists.newArrayList();
        // one request per note, numbered from 1
        for (int i = 0; i < code_list.size(); i++) {
            // appendQueryParameter percent-encodes each value, so note content may hold spaces or
            // '&'. The cs value depends only on uuid, so it is identical for every note in one
            // call.
            urls.add(Uri.parse("posthttp://wdata.stockdata.example/apps/setnotes.ashx")
                    .buildUpon()
                    .appendQueryParameter("uuid", uuid)
                    .appendQueryParameter("platform", "android")
                    .appendQueryParameter("content", code_list.get(i))
                    .appendQueryParameter("nid",
                    "" + (i + 1))
                    .appendQueryParameter(
                    "cs",
                    Util.md5(AppConstants.SIGNATURE_PREFIX + uuid + "CHECKSUM_SALT_PLACEHOLDER")
                    ).build().toString()
            );
        }

        // An empty code_list yields an empty array, so no request URL is produced.
        return urls.toArray(new String[0]);
    }

    @Override
    protected Response parseResponse(Request request, String... result) {
        Response response = new Response();

        // Replies are not read. The status is 0 whatever the server returned.
        response.putExtra("status", 0);

        return response;
    }
    
}
