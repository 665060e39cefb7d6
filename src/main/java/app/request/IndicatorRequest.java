/*
 * Stock request with public level, step and width defaults (1, 5, 40) and an optional array of
 * underlyings.
 */
package app.request;

public class IndicatorRequest
  extends StockRequest
{
  public byte level = 1;
  public byte step = 5;
  public short width = 40;
  public String[] underlyings;
}
