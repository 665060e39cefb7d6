package app.config.indicator;

import ki.a_2;
import ki.c_2;

/**
 * Each of panels 1 to 3 gets its own instance, so every indicator can be set separately per panel.
 */
public class IndicatorSettings {

    @a_2
    @c_2("BIAS")
    public LineSettings bias;

    @a_2
    @c_2("CHAIKIN")
    public LineSettings chaikin;

    @a_2
    @c_2("CMF")
    public LineSettings cmf;

    @a_2
    @c_2("DMI")
    public LineSettings dmi;

    @a_2
    @c_2("FastSTC")
    public LineSettings fastStc;

    @a_2
    @c_2("ROC")
    public LineSettings roc;

    @a_2
    @c_2("KDJ")
    public LineSettings kdj;

    @a_2
    @c_2("MACD")
    public LineSettings macd;

    @a_2
    @c_2("MTM")
    public LineSettings mtm;

    @a_2
    @c_2("PSY")
    public LineSettings psy;

    @a_2
    @c_2("RSI")
    public LineSettings rsi;

    @a_2
    @c_2("SlowSTC")
    public LineSettings slowStc;

    /**
     * Keys such as "Turn+" and "Will%R" differ from the field names. Keep the key strings exactly
     * when renaming fields.
     */
    @a_2
    @c_2("Turn+")
    public LineSettings turnover;

    @a_2
    @c_2("ULT")
    public LineSettings ult;

    @a_2
    @c_2("Vol+")
    public LineSettings volumeRatio;

    @a_2
    @c_2("Will%R")
    public LineSettings williamsR;

    @a_2
    @c_2("Trix")
    public LineSettings trix;
}
