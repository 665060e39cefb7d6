/*
 * Downloads the video category tree and flattens it into one CategoryType per item. Each item also
 * carries its group's GID and name. The JSON holds a Data array of groups, and each group has a
 * Catg array of items. Missing arrays are skipped. A JSONException is printed, and whatever was
 * gathered so far is returned.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.RequestHandler;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.mwinner.model.CategoryType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoCategoryDownloadTask extends DataDownloadTask {

    public VideoCategoryDownloadTask(Context context, Request request, RequestHandler handler, RequestHandler errorHandler) {
        super(context, request, handler, errorHandler);
    }

    @Override
    protected boolean validateParams(Request request) {
        return true;
    }

    @Override
    protected String[] buildUrls(Request request) {
        String url = "http://wdata.market.example/apps/getvideocatg.ashx?version=2";

        return new String[]{url};
    }

    @Override
    protected Response parseResponse(Request request, String... resultList) {
        Response response = new Response();
        // Status is set to 0 up front and is never changed, even when parsing fails.
        response.putExtra("status", 0);

        ArrayList<CategoryType> list = new ArrayList<>();

        try {

            JSONObject jsonBody = new JSONObject(resultList[0]);
            JSONArray dataArray = jsonBody.optJSONArray("Data");

            // The null check sits in the loop condition, so a missing Data array simply produces
            // no iterations.
            for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
                JSONObject groupObject = dataArray.optJSONObject(i);
                JSONArray itemArray = groupObject.optJSONArray("Catg");

                for (int j = 0; itemArray != null && j < itemArray.length(); j++) {
                    CategoryType categoryType = new CategoryType();

                    JSONObject data = itemArray.optJSONObject(j);
                    // Each item's ID is stored in url and its Group in parentCode. Its Name goes
                    // to description, while the group's Name goes to name.
                    categoryType.url = data.optString("ID");
                    categoryType.iconUrl = data.optString("Icon_Url");
                    categoryType.description = data.optString("Name");
                    categoryType.parentCode = data.optString("Group");

                    // Group fields are copied into every item, so items of the same group repeat
                    // the same code and name.
                    categoryType.code = groupObject.optString("GID");
                    categoryType.name = groupObject.optString("Name");
                    list.add(categoryType);
                }
            }

        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        // The body is always set, and may be an empty or partial list when the JSON is missing or
        // malformed.
        response.putParcelableArrayListExtra("body", list);
        return response;
    }
}
