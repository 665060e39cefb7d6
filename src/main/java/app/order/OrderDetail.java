package app.order;

/**
 * One row of the order-status list (the broker's order inquiry): the order, its quantities by
 * state, its status and any pending change. orderPrice and orderQuantity are the text forms the
 * edit screen takes (normalize).
 */
public class OrderDetail {
    public String orderId;
    public String stockCode;
    public String stockName;
    public String side;
    public String orderType;
    public String orderStatus;
    public String changeStatus;
    public String orderDate;
    public String settleDate;
    public String account;
    public String priceLabel;
    public double price;
    public String stopPrice;
    public long quantity;
    public long filledQty;
    public long pendingQty;
    public long cancelledQty;

    public transient String orderPrice;
    public transient String orderQuantity;

    /** Fills the text forms of price and quantity handed to the edit screen. */
    public void normalize() {
        orderPrice = java.math.BigDecimal.valueOf(price).stripTrailingZeros().toPlainString();
        orderQuantity = String.valueOf(quantity);
    }

    public boolean isBuy() {
        return "BUY".equalsIgnoreCase(side);
    }

    /** An order with quantity still pending and no change under way can be cancelled. */
    public boolean isWithdrawable() {
        return pendingQty > 0 && (changeStatus == null || changeStatus.isEmpty());
    }

    /** The same holds for amending it. */
    public boolean isModifiable() {
        return isWithdrawable();
    }
}
