package app.chart.settings;

import java.util.List;

/**
 * Both lists start null; nothing in this class creates them.
 */
public class OverlayParams {
    @ki.a_2 @ki.c_2("one2one") public boolean one2one;
    @ki.a_2 @ki.c_2("lines") public List<LineSetting> lines;
    @ki.a_2 @ki.c_2("params") public List<ParamValue> params;
}
