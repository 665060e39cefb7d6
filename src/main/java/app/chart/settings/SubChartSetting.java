package app.chart.settings;

/**
 * Holds one OverlayParams per sub-chart indicator, and each field name matches its annotated key
 * except for the "Params" suffix. ChartConfig pairs each instance with a separate subChartType
 * string.
 */
public class SubChartSetting {
    @ki.a_2 @ki.c_2("macdParams") public OverlayParams macdParams;
    @ki.a_2 @ki.c_2("biasParams") public OverlayParams biasParams;
    @ki.a_2 @ki.c_2("dmiParams") public OverlayParams dmiParams;
    @ki.a_2 @ki.c_2("rocParams") public OverlayParams rocParams;
    @ki.a_2 @ki.c_2("cmfParams") public OverlayParams cmfParams;
    @ki.a_2 @ki.c_2("chaikinParams") public OverlayParams chaikinParams;
    @ki.a_2 @ki.c_2("mtmParams") public OverlayParams mtmParams;
    @ki.a_2 @ki.c_2("kdjParams") public OverlayParams kdjParams;
    @ki.a_2 @ki.c_2("rsiParams") public OverlayParams rsiParams;
    @ki.a_2 @ki.c_2("trixParams") public OverlayParams trixParams;
    @ki.a_2 @ki.c_2("psyParams") public OverlayParams psyParams;
    @ki.a_2 @ki.c_2("willRParams") public OverlayParams willRParams;
    @ki.a_2 @ki.c_2("ultParams") public OverlayParams ultParams;
    @ki.a_2 @ki.c_2("fastSTCParams") public OverlayParams fastSTCParams;
    @ki.a_2 @ki.c_2("slowSTCParams") public OverlayParams slowSTCParams;
    @ki.a_2 @ki.c_2("volPlusParams") public OverlayParams volPlusParams;
    @ki.a_2 @ki.c_2("turnPlusParams") public OverlayParams turnPlusParams;

}
