/*
 * Fetches quotes for the latest-search panel. On each start command, while the device is online,
 * it gathers up to three Hong Kong codes from the current portfolio group as integers. It then
 * sends them in a request with main flag 316. A reply to that request is copied and passed to
 * CocktailLatestSearchProvider, which redraws every panel.
 */
package com.valletro.mwinner.edge;

import android.content.Intent;

import app.common.RequestHandler;

import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.StockCodes;

import java.util.ArrayList;
import java.util.List;

public class CocktailServicesLatestSearch extends CocktailServices
        implements RequestHandler {
    private CocktailLatestSearchProvider provider;
    private Intent lastIntent;

    public CocktailServicesLatestSearch() {
        this.provider = CocktailLatestSearchProvider.getInstance();
        this.lastIntent = null;
    }

    private void requestLatestSearch() {
        if (!AppUtils.isNetworkConnected(this)) {
            return;
        }
        Intent setting = PreferenceStore.getSetting(this);
        ArrayList<Integer> codeList = new ArrayList<>();
        try {
            // Codes come from the current portfolio group, filtered to the Hong Kong market, with
            // their suffix stripped so they parse as plain integers.
            List<String> allItem = PortfolioManager.getInstance().getCurrentGroup().getCodesByMarket(StockCodes.Market.HK);
            // at most the first three codes
            for (int i = 0; i < allItem.size(); i++) {
                // A code that fails to parse is skipped but still uses one of the three places. If
                // the second code is bad, only two numbers are sent, because i still reaches 2 and
                // the loop stops.
                try {
                    codeList.add(Integer.parseInt(StockCodes.stripSuffix(allItem.get(i))));
                } catch (Exception e) {
                }
                if (i == 2) {
                    break;
                }
            }
        } catch (Exception e) {
        }
        com.valletro.android.dm.model.Request request = new com.valletro.android.dm.model.Request();
        request.addMainFlags(316);
        request.putExtra("language", setting.getIntExtra("language", 0));
        request.putExtra("quality", 1);
        request.putIntegerArrayListExtra("code_list", codeList);
        sendRequest(request, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int id) {
        requestLatestSearch();
        return super.onStartCommand(intent, flags, id);
    }

    @Override
    public void onResponse2(com.valletro.android.dm.model.Response response) {
        com.valletro.android.dm.model.Request originalRequest = response.getParcelableExtra("request");
        // Only replies to the 316 request reach the provider; any other reply is dropped.
        if (originalRequest.getMainFlags() != 316) {
            return;
        }
        this.lastIntent = (Intent) response.clone();
        this.provider.updateWidgets(this, null, this.lastIntent);
    }
}
