// Stand-in for the Samsung Slook SDK cocktail bar (com.samsung.android.sdk.look, an SDK jar, not served here):
// the provider, an AppWidgetProvider that also takes the Edge host's update broadcast.
package com.samsung.android.sdk.look.cocktailbar;

import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class SlookCocktailProvider extends AppWidgetProvider {
    public static final String ACTION_COCKTAIL_UPDATE = "com.samsung.android.cocktail.action.COCKTAIL_UPDATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_COCKTAIL_UPDATE.equals(intent.getAction())) {
            int[] ids = intent.getIntArrayExtra("cocktailIds");
            SlookCocktailManager manager = SlookCocktailManager.getInstance(context);
            if (ids != null) {
                manager.setCocktailIds(new ComponentName(context, getClass()), ids);
            }
            onUpdate(context, manager, ids == null ? new int[0] : ids);
            return;
        }
        super.onReceive(context, intent);
    }

    public void onUpdate(Context context, SlookCocktailManager manager, int[] cocktailIds) {
    }

    public void onVisibilityChanged(Context context, int cocktailId, int visibility) {
    }
}
