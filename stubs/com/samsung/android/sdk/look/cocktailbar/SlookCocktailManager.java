// Stand-in for the Samsung Slook SDK cocktail bar (com.samsung.android.sdk.look, an SDK jar, not served here):
// a device without an Edge panel. The provider works as the AppWidgetProvider it is on such devices.
package com.samsung.android.sdk.look.cocktailbar;

import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class SlookCocktailManager {
    private static final Map<Context, SlookCocktailManager> INSTANCES = new WeakHashMap<>();

    /** The views last set for each cocktail id. */
    private final Map<Integer, RemoteViews> cocktails = new HashMap<>();

    private SlookCocktailManager() {
    }

    public static synchronized SlookCocktailManager getInstance(Context context) {
        Context key = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SlookCocktailManager manager = INSTANCES.get(key);
        if (manager == null) {
            manager = new SlookCocktailManager();
            INSTANCES.put(key, manager);
        }
        return manager;
    }

    /** No Edge panel hosts any cocktail here. */
    public int[] getCocktailIds(ComponentName provider) {
        return new int[0];
    }

    public void updateCocktail(int cocktailId, RemoteViews views) {
        cocktails.put(cocktailId, views);
    }
}
