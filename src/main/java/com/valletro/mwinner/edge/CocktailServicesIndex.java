/*
 * Fetches quotes for the index panel. Each start command sends a request with main flag 184 for
 * two fixed codes, as long as the device is online. A reply whose original request carried flag
 * 184 is copied and handed to CocktailIndexProvider, which redraws every index panel.
 */
package com.valletro.mwinner.edge;

import android.content.Intent;

import app.common.RequestHandler;

import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;

public class CocktailServicesIndex extends CocktailServices
        implements RequestHandler {
    /**
     * The same two codes go into every request; the list is static and is never changed here.
     */
    private static final ArrayList<Integer> indexCodes = new ArrayList<>(Arrays.asList(new Integer[]{110000, 110010}));


    private CocktailIndexProvider provider;
    private Intent lastIntent;

    public CocktailServicesIndex() {
        this.provider = CocktailIndexProvider.getInstance();
        this.lastIntent = null;
    }

    private void requestIndexData() {
        // When offline, no request is sent and the panels keep whatever they last showed until the
        // next start command.
        if (!AppUtils.isNetworkConnected(this)) {
            return;
        }
        Intent setting = PreferenceStore.getSetting(this);
        com.valletro.android.dm.model.Request request = new com.valletro.android.dm.model.Request();
        request.addMainAndModeFlags(184, 1);
        request.putIntegerArrayListExtra("code_list", indexCodes);
        request.putExtra("language", setting.getIntExtra("language", 0));
        request.putExtra("member_id", "null");
        request.putExtra("is_update", false);
        request.putExtra("type_id", 1);
        request.putExtra("quality", 1);
        sendRequest(request, this);
    }

    @Override
    public boolean handles(com.valletro.android.dm.model.Request request) {
        return true;
    }

    public @Override
    int onStartCommand(Intent intent, int flags, int id) {
        // Each start command triggers exactly one fetch; there is no timer here, unlike the news
        // service.
        requestIndexData();
        return super.onStartCommand(intent, flags, id);
    }

    @Override
    public void onResponse2(com.valletro.android.dm.model.Response response) {
        com.valletro.android.dm.model.Request originalRequest = response.getParcelableExtra("request");
        // Replies to requests with other main flags are ignored, so only this service's index
        // request can redraw the panel.
        if (originalRequest.getMainFlags() != 184) {
            return;
        }
        this.lastIntent = (Intent) response.clone();
        this.provider.updateWidgets(this, null, this.lastIntent);
    }
}
