/*
 * Holds static lookup tables for chart styles. Index i of chartStyleLabels names a style whose
 * primary and secondary icon IDs sit at index i of primaryIconIds and secondaryIconIds.
 * AadcConfigLoader finds a style name's index here to pick both icons.
 */
package app.aadc;

public class ChartStyleTable {

    /**
     * Package-private, so only classes in app.aadc, such as AadcConfigLoader, can read these
     * tables.
     */
    static final int[] primaryIconIds;
    static final int[] secondaryIconIds;
    static final String[] chartStyleLabels;
    public static final int[] chartStyleDefaults;

    static {
        primaryIconIds = new int[]{IconResources.candlestick, IconResources.last_line,
                IconResources.ohlc, IconResources.main_bar, IconResources.filled_line,
                IconResources.hlc};

        secondaryIconIds = new int[] {IconResources.candlestick_secondary,
                IconResources.last_line_secondary,
                IconResources.ohlc_secondary,
                IconResources.main_bar_secondary,
                IconResources.filled_line_secondary,
                IconResources.hlc_secondary
        };

        chartStyleLabels =  new String[]{
                "Candlestick",
                "LastLine",
                "OHLC",
                "MainBar",
                "FilledLine",
                "HLC"
        };

        chartStyleDefaults = new int[]{ColorResources.chart_default, ColorResources.chart_default, ColorResources.chart_default_alt, ColorResources.chart_default};
    }
}
