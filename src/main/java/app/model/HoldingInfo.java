package app.model;

/** The customer's holding of one stock, with the stock's name, currency and lot size. */
public class HoldingInfo {
    public String code;
    public String name;
    public String currency;
    public String lotSize;
    public String quantity;
    public String avgPrice;
}
