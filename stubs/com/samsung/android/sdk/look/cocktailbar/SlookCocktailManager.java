// Stand-in for the Samsung Slook SDK cocktail bar (com.samsung.android.sdk.look, an SDK jar, not served here):
// the Edge host's side. A provider's panels are the cocktail ids the host's update broadcast
// (COCKTAIL_UPDATE) handed it; each panel shows the views last set for it.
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
    /** The cocktail ids of each provider, as its update broadcast gave them. */
    private final Map<ComponentName, int[]> providers = new HashMap<>();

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

    public synchronized int[] getCocktailIds(ComponentName provider) {
        int[] ids = providers.get(provider);
        return ids == null ? new int[0] : ids.clone();
    }

    synchronized void setCocktailIds(ComponentName provider, int[] ids) {
        providers.put(provider, ids.clone());
    }

    public synchronized void updateCocktail(int cocktailId, RemoteViews views) {
        cocktails.put(cocktailId, views);
    }
}
