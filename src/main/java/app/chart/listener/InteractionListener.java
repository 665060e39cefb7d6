package app.chart.listener;

/**
 * Told where the user's pointer is on a chart, in view pixels.
 */
public interface InteractionListener {

    void onPointerMoved(float x);
}
