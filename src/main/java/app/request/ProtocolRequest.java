/*
 * Stock request with a shared lock object and a type byte; isEmpty is true only when the private
 * code is 41, and it starts at 40.
 */
package app.request;

public class ProtocolRequest
  extends StockRequest
{
  public static final Object LOCK = new Object();
  public byte type;
  private byte code = 40;
  
  @Override
  public boolean isEmpty()
  {
    return this.code == 41;
  }
}
