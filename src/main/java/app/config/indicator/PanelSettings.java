package app.config.indicator;

import ki.a_2;
import ki.c_2;

/**
 * Panel keys run "0" to "3". Panel 0 holds the moving-average overlays; panels 1 to 3 share one
 * indicator type.
 */
public class PanelSettings {

    @a_2
    @c_2("0")
    public MovingAverageSettings mainPanel;

    @a_2
    @c_2("1")
    public IndicatorSettings panel1;

    @a_2
    @c_2("2")
    public IndicatorSettings panel2;

    @a_2
    @c_2("3")
    public IndicatorSettings panel3;
}
