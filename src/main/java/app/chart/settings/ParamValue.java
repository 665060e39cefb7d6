package app.chart.settings;

/**
 * Nothing here keeps value between minValue and maxValue.
 */
public class ParamValue {
    @ki.a_2 @ki.c_2("nameKey") public String paramName;
    @ki.a_2 @ki.c_2("id") public int paramId;
    @ki.a_2 @ki.c_2("max") public double maxValue;
    @ki.a_2 @ki.c_2("min") public double minValue;
    @ki.a_2 @ki.c_2("value") public double value;
    @ki.a_2 @ki.c_2("spread") public double spread;
}
