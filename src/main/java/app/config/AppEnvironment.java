package app.config;

/**
 * Process-wide settings of the streaming quote screens. Holds the exchange spread table that the
 * order ladders step through (StreamingManager initialises it, QuoteUpdateParser reads tick sizes).
 */
public class AppEnvironment {
    private static AppEnvironment instance;

    /** Upper bounds (exclusive for the ask side) of each spread band and the tick inside it. */
    private double[] bandLimits;
    private double[] bandTicks;

    private AppEnvironment() {
    }

    public static synchronized AppEnvironment getInstance() {
        if (instance == null) {
            instance = new AppEnvironment();
        }
        return instance;
    }

    public synchronized void initialize() {
        if (bandLimits != null) {
            return;
        }
        bandLimits = new double[] { 0.25, 0.5, 10, 20, 100, 200, 500, 1000, 2000, 5000, Double.MAX_VALUE };
        bandTicks = new double[] { 0.001, 0.005, 0.01, 0.02, 0.05, 0.1, 0.2, 0.5, 1, 2, 5 };
    }

    /**
     * The price step next to the given price: on the bid side a price lying on a band limit steps
     * down with the lower band's tick, on the ask side it steps up with the upper band's tick.
     */
    public double getTickSize(boolean bid, String code, double price) {
        initialize();
        price = Math.abs(price);
        for (int i = 0; i < bandLimits.length; i++) {
            if (bid ? price <= bandLimits[i] : price < bandLimits[i]) {
                return bandTicks[i];
            }
        }
        return bandTicks[bandTicks.length - 1];
    }
}
