package app.chart.settings;

/**
 * Each overlay has its own OverlayParams field. Any that are never set stay null.
 */
public class MainChartSetting {
    @ki.a_2 @ki.c_2("chartType") public String chartType;
    @ki.a_2 @ki.c_2("showVolume") public boolean showVolume;
    @ki.a_2 @ki.c_2("indicator") public String indicator;
    @ki.a_2 @ki.c_2("smaParams") public OverlayParams smaParams;
    @ki.a_2 @ki.c_2("wmaParams") public OverlayParams wmaParams;
    @ki.a_2 @ki.c_2("emaParams") public OverlayParams emaParams;
    @ki.a_2 @ki.c_2("sarParams") public OverlayParams sarParams;
    @ki.a_2 @ki.c_2("bbParams") public OverlayParams bbParams;

}
