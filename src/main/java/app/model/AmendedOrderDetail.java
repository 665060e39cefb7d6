package app.model;

/** The broker's preview of an order to place or amend: the order, its costs and the token to confirm it with. */
public class AmendedOrderDetail {
    public String referenceId;
    public String orderToken;
    public String stockCode;
    public String stockName;
    public String side;
    public String orderType;
    public String currency;
    public String price;
    public String limitPrice;
    public String triggerPrice;
    public String quantity;
    public double newPrice;
    public long newQuantity;
    public String goodTillDate;
    public String goodTillDateType;
    public String turnover;
    public String commission;
    public String buyStampDuty;
    public String sellStampDuty;
    public String sfcLevy;
    public String tradingLevy;
    public String expFee;
    public String total;

    public boolean isBuy() {
        return "BUY".equalsIgnoreCase(side);
    }
}
