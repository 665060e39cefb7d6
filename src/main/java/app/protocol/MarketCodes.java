/*
 * Holds the market code letters that subclasses index by a zero-based market number.
 */
package app.protocol;

public class MarketCodes {
    protected static final String[] CODES = {"E", "G", "C"};
}
