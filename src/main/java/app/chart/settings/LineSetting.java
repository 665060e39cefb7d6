package app.chart.settings;

public class LineSetting {
    @ki.a_2 @ki.c_2("nameKey") public String lineNameKey;
    @ki.a_2 @ki.c_2("id") public int lineId;
    @ki.a_2 @ki.c_2("show") public boolean show;
    /**
     * Unlike the other fields, order carries no annotation.
     */
    public int order;
}
