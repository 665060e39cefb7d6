/*
 * Gathers the trading screens' R.color ids as static fields; each holds a resource id, not a
 * colour value, and must be resolved through resources before use.
 */
package app.trading2;

import com.valletro.dzh.R;

/**
 * Colour resource ids of the trading screens.
 */
public final class ColorIds {
    public static final int accent = R.color.accent;
    public static final int arrowGreen = R.color.arrowGreen;
    public static final int arrowRed = R.color.arrowRed;
    public static final int highlight = R.color.highlight;
    public static final int negativeColor = R.color.negativeColor;
    public static final int negativeTint = R.color.negativeTint;
    public static final int neutralColor = R.color.neutralColor;
    public static final int normalText = R.color.normalText;
    public static final int positiveColor = R.color.positiveColor;
    public static final int positiveTint = R.color.positiveTint;
    public static final int priceGreen = R.color.priceGreen;
    public static final int priceNeutral = R.color.priceNeutral;
    public static final int priceRed = R.color.priceRed;
    public static final int warning = R.color.warning;

    /**
     * Private, so this constant holder is never instantiated.
     */
    private ColorIds() {
    }
}
