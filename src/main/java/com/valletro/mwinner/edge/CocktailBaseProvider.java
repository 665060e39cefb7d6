/*
 * Shared base for the edge-panel providers. An update first redraws the panels with no data and
 * only then starts the subclass's update service. Each visibility change logs a page view named
 * after the subclass's preference key. It also offers helpers that map the sign of a price change
 * to a colour and an arrow under either the default or the inverted colour convention.
 */
package com.valletro.mwinner.edge;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.PreferenceStore;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider;

import app.theme.AnalyticsTracker;

public abstract class CocktailBaseProvider extends SlookCocktailProvider {
    /**
     * Used for the activity PendingIntents. FLAG_UPDATE_CURRENT is combined with whatever
     * immutable flag AppUtils adds.
     */
    protected static final int pendingFlags = AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT);

    protected void saveWidgetSettings(Context context) {
        try {
            AnalyticsTracker analyticsTracker = new AnalyticsTracker(context);
            Intent preference = PreferenceStore.getSetting(context);
            // -1 is logged when no gender has been stored.
            int gender = preference.getIntExtra("user_gender", -1);
            // The page name is the language-based prefix followed by getPreferenceKey, for example
            // the prefix plus "edge_widget_index".
            analyticsTracker.logPageView(analyticsTracker.buildPagePrefix(false, preference.getIntExtra("language", 0)) + getPreferenceKey(), gender);
            analyticsTracker.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected int getChangeColor(Context context, float change, int updownColor) {
        // With updownColor 0, rises are green and falls red. Any other value swaps them. For
        // example, change 1.5 with updownColor 1 gives red. Zero or NaN matches neither comparison
        // and gives gray.
        if (updownColor == 0) {
            if (change > 0) {
                return context.getResources().getColor(R.color.cocktail_green_color);
            } else if (change < 0) {
                return context.getResources().getColor(R.color.cocktail_red_color);
            } else {
                return context.getResources().getColor(R.color.gray);
            }
        } else {
            if (change > 0) {
                return context.getResources().getColor(R.color.cocktail_red_color);
            } else if (change < 0) {
                return context.getResources().getColor(R.color.cocktail_green_color);
            } else {
                return context.getResources().getColor(R.color.gray);
            }
        }
    }

    protected int getArrowResId(Context context, float change, int updownColor) {
        // Stays 0 when change is zero or NaN, which is then passed to setImageResource.
        int arrow = 0;
        if (updownColor == 0) {
            if (change > 0) {
                arrow = R.drawable.cocktail_green_up;
            } else if (change < 0) {
                arrow = R.drawable.cocktail_red_down;
            }
        } else {
            if (change > 0) {
                arrow = R.drawable.cocktail_red_up;
            } else if (change < 0) {
                arrow = R.drawable.cocktail_green_down;
            }
        }
        return arrow;
    }

    protected abstract void startUpdateService(Context context);

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onVisibilityChanged(Context context, int widgetId, int visibility) {
        super.onVisibilityChanged(context, widgetId, visibility);
        saveWidgetSettings(context);
    }

    @Override
    public void onUpdate(Context context, SlookCocktailManager manager, int[] cocktailIds) {
        // Draws labels and click targets without quotes first. updateWidgets stops the update
        // service, so the service is started only after that call returns.
        updateWidgets(context, cocktailIds, null);
        startUpdateService(context);
    }

    protected abstract void updateWidgets(Context context, int[] cocktailIds, Intent data);

    protected abstract String getPreferenceKey();

}
