/*
 * Polls for the newest news item while the screen is on and feeds it to the news panel. Creation
 * registers a receiver for screen on and off and starts a Handler loop that requests one item of
 * category 71 every 3 seconds. Screen off removes the loop and screen on restarts it at once.
 * Replies to flag 76 go to CocktailNewsProvider.updateWidgets, and destroy unregisters the
 * receiver and stops the loop.
 */
package com.valletro.mwinner.edge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import app.common.RequestHandler;

import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.PreferenceStore;

public class CocktailServicesNews extends CocktailServices
        implements RequestHandler {
    private CocktailNewsProvider provider;
    private Intent lastIntent;
    private Handler handler;
    private Runnable refreshTask;
    private BroadcastReceiver screenReceiver;

    public CocktailServicesNews() {
        this.provider = CocktailNewsProvider.getInstance();

        // Requests the latest news every 3 seconds while the screen is on.
        this.handler = new Handler();
        // The task reposts itself after each request, so it keeps running until its callbacks are
        // removed by screen off or onDestroy.
        this.refreshTask = new Runnable() {
            @Override
            public void run() {
                CocktailServicesNews.this.requestNews();
                CocktailServicesNews.this.handler.postDelayed(this, 3000L);
            }
        };


        this.screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
                    // Removing before posting means repeated screen-on broadcasts never leave two
                    // loops running side by side.
                    CocktailServicesNews.this.handler.removeCallbacks(CocktailServicesNews.this.refreshTask);
                    CocktailServicesNews.this.handler.post(CocktailServicesNews.this.refreshTask);
                } else if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                    CocktailServicesNews.this.handler.removeCallbacks(CocktailServicesNews.this.refreshTask);
                }
            }
        };
    }

    private void requestNews() {
        if (!AppUtils.isNetworkConnected(this)) {
            return;
        }
        Intent setting = PreferenceStore.getSetting(this);
        com.valletro.android.dm.model.Request request = new com.valletro.android.dm.model.Request();
        request.addMainFlags(76);
        request.putExtra("language", setting.getIntExtra("language", 0));
        // One item on the first page is all that is fetched, since the provider shows only the
        // first element of the reply.
        request.putExtra("page_size", 1);
        request.putExtra("page_no", 1);
        request.putExtra("quality", 2);
        request.putExtra("category_id", "71");
        request.putExtra("source_id", AppUtils.getNewsSourceId("71"));
        request.putExtra("is_sh", false);
        sendRequest(request, this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction("android.intent.action.SCREEN_ON");
        screenFilter.addAction("android.intent.action.SCREEN_OFF");

        // From API 33 registerReceiver takes an explicit exported flag; older versions only have
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.screenReceiver, screenFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(this.screenReceiver, screenFilter);
        }

        // Starts the loop at once, whatever the screen state is at creation; the first screen-off
        // broadcast is what stops it.
        this.handler.post(this.refreshTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; removing the callbacks also keeps the handler
        // from calling requestNews on a destroyed service.
        unregisterReceiver(this.screenReceiver);
        this.handler.removeCallbacks(this.refreshTask);
    }

    @Override
    public void onResponse2(com.valletro.android.dm.model.Response response) {
        com.valletro.android.dm.model.Request originalRequest = response.getParcelableExtra("request");
        // Only replies to the news request, flag 76, update the panel.
        if (originalRequest.getMainFlags() != 76) {
            return;
        }
        this.lastIntent = (Intent) response.clone();
        this.provider.updateWidgets(this, null, this.lastIntent);
    }
}
