/*
 * Stock request with a public market code byte and symbol string, defaulting to 49 and AA.
 */
package app.request;

public class SymbolRequest extends StockRequest {

  public byte marketCode = 49;
  public String symbol = "AA";
}
