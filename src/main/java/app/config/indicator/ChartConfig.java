package app.config.indicator;

import ki.a_2;
import ki.c_2;

/**
 * Chart settings: the per-panel indicator settings plus a single int under key "V".
 */
public class ChartConfig {

    @a_2
    @c_2("PS")
    public PanelSettings panels;

    @a_2
    @c_2("V")
    public int volume;
}
