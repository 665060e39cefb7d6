package app.config.indicator;

import ki.a_2;
import ki.c_2;

/**
 * Moving-average overlays for the main panel, one LineSettings per line type.
 */
public class MovingAverageSettings {

    @a_2
    @c_2("SMA")
    public LineSettings sma;

    @a_2
    @c_2("EMA")
    public LineSettings ema;

    @a_2
    @c_2("WMA")
    public LineSettings wma;

    @a_2
    @c_2("Bollinger")
    public LineSettings bollinger;

    @a_2
    @c_2("SAR")
    public LineSettings sar;
}
