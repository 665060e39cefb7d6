package app.chart.settings;

/**
 * Field names do not always match their annotated keys. For example, mainChart maps to
 * "mainChartSetting" and subChart1 maps to "subChartSetting1". Any of the three sub-chart settings
 * may be left null.
 */
public class ChartConfig {
    @ki.a_2 @ki.c_2("pointerEnabled") public boolean pointerEnabled;
    @ki.a_2 @ki.c_2("mainChartSetting") public MainChartSetting mainChart;
    @ki.a_2 @ki.c_2("subChartSetting1") public SubChartSetting subChart1;
    @ki.a_2 @ki.c_2("subChartSetting2") public SubChartSetting subChart2;
    @ki.a_2 @ki.c_2("subChartSetting3") public SubChartSetting subChart3;
    @ki.a_2 @ki.c_2("dataType") public String dataType;
    @ki.a_2 @ki.c_2("subChartType1") public String subChartType1;
    @ki.a_2 @ki.c_2("subChartType2") public String subChartType2;
    @ki.a_2 @ki.c_2("subChartType3") public String subChartType3;
    @ki.a_2 @ki.c_2("popupSeriesData") public boolean popupSeriesData;
    @ki.a_2 @ki.c_2("locked") public boolean locked;
}
