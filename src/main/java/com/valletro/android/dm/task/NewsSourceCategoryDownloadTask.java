/*
 * Downloads the list of news source categories and splits it into HK, US and CN lists of
 * NewsSourceCategory items, put in the response under hk, us and cn. No parameter is required, and
 * language defaults to index 0. parseResponse always reports status 0 and always puts all three
 * lists. A list stays empty when its market array is missing, and all three stay empty when the
 * reply is not a JSON object.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.valletro.android.dm.model.NewsSourceCategory;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

import app.common.LogonConfig;
import app.common.RequestHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsSourceCategoryDownloadTask extends DataDownloadTask {

    public NewsSourceCategoryDownloadTask(Context context, Request request, RequestHandler successHandler, RequestHandler errorHandler) {
        super(context, request, successHandler, errorHandler);
    }


    @Override
    protected boolean validateParams(Request request) {


        return true;

    }

    @Override
    protected String[] buildUrls(Request request) {

        StringBuilder url = new StringBuilder();
        url.append("http://data.example/apps/getnewssourcecatg.ashx");

        url.append("?language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
        url.append("&version=2");
        url.append("&appversion=6.58.1");
        url.append("&productcode=YOUR_PRODUCT_CODE");
        // The whole URL, including the language and product codes, is lower-cased before it is
        // returned.
        return new String[]{url.toString().toLowerCase()};

    }


    @Override
    protected Response parseResponse(Request request, String... params) {

        Response response = new Response();

        response.putExtra("status", 0);


        ArrayList<Parcelable> sourceCategoryListHK = new ArrayList<Parcelable>();
        ArrayList<Parcelable> sourceCategoryListCN = new ArrayList<Parcelable>();
        ArrayList<Parcelable> sourceCategoryListUS = new ArrayList<Parcelable>();
        try {
            // Each market is read on its own; a missing HK, US or CN key makes optJSONArray return
            // null and that loop does not run.
            JSONObject root = new JSONObject(params[0]);
            JSONArray hka = root.optJSONArray("HK");
            for(int i = 0; hka != null && i < hka.length(); i++) {
                JSONObject jo = hka.optJSONObject(i);
                Intent category = new NewsSourceCategory();
                // Each value is copied as a string through optString, so bIsNews and bIsStar stay
                // text and absent fields become empty strings.
                category.putExtra("ID", jo.optString("Catg"));
                category.putExtra("Name", jo.optString("Name"));
                category.putExtra("Sources", jo.optString("Sources"));
                category.putExtra("Icon_Url", jo.optString("Icon_Url"));
                category.putExtra("bIsNews", jo.optString("bIsNews"));
                category.putExtra("bIsStar", jo.optString("bIsStar"));
                sourceCategoryListHK.add(category);
            }

            JSONArray usa = root.optJSONArray("US");
            for(int i = 0; usa != null && i < usa.length(); i++) {
                JSONObject jo = usa.optJSONObject(i);
                Intent category = new NewsSourceCategory();
                category.putExtra("ID", jo.optString("Catg"));
                category.putExtra("Name", jo.optString("Name"));
                category.putExtra("Sources", jo.optString("Sources"));
                category.putExtra("Icon_Url", jo.optString("Icon_Url"));
                category.putExtra("bIsNews", jo.optString("bIsNews"));
                category.putExtra("bIsStar", jo.optString("bIsStar"));
                sourceCategoryListUS.add(category);
            }

            JSONArray cna = root.optJSONArray("CN");
            for(int i = 0; cna != null && i < cna.length(); i++) {
                JSONObject jo = cna.optJSONObject(i);
                Intent category = new NewsSourceCategory();
                category.putExtra("ID", jo.optString("Catg"));
                category.putExtra("Name", jo.optString("Name"));
                category.putExtra("Sources", jo.optString("Sources"));
                category.putExtra("Icon_Url", jo.optString("Icon_Url"));
                category.putExtra("bIsNews", jo.optString("bIsNews"));
                category.putExtra("bIsStar", jo.optString("bIsStar"));
                sourceCategoryListCN.add(category);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        response.putParcelableArrayListExtra("hk", sourceCategoryListHK);
        response.putParcelableArrayListExtra("us", sourceCategoryListUS);
        response.putParcelableArrayListExtra("cn", sourceCategoryListCN);

        return response;

    }


}
