package com.valletro.achartengine;

import android.content.Context;

import app.chart.render.ChartRenderer;
import app.indicator.SeriesList;

/**
 * Makes the view of a combined chart from its series and settings.
 */
public final class ChartViewFactory {

    private ChartViewFactory() {
    }

    public static GraphicalView createCombinedView(Context context, SeriesList series, ChartRenderer renderer, String[] names) {
        if (series == null || renderer == null) {
            throw new IllegalArgumentException("Series and renderer should be not null");
        }
        return new GraphicalView(context, series, renderer, names);
    }
}
