package app.model;

/**
 * One order as the broker's order inquiry returns it. price and stopPrice come as text;
 * priceValue is their parsed value (parsePrices); orderPrice and orderQuantity are the text forms
 * handed to the edit screen (normalize); priceText and quantityText are what the user typed
 * (parseInput).
 */
public class OrderDetail {
    public String orderId;
    public String orderNo;
    public String stockCode;
    public String stockName;
    public String side;
    public String orderType;
    public String orderTerm;
    public String orderStatus;
    public String orderDate;
    public String currency;
    public String price;
    public String stopPrice;
    public long quantity;
    public long filledQuantity;
    public long outstandingQuantity;
    public String lotSize;
    public String remarks;

    public transient String orderPrice;
    public transient String orderQuantity;
    public transient String priceText;
    public transient String quantityText;
    public transient double priceValue;

    public boolean isBuy() {
        return "BUY".equalsIgnoreCase(side);
    }

    /** Fills the text forms of price and quantity from the values the server sent. */
    public void normalize() {
        orderPrice = price;
        orderQuantity = String.valueOf(quantity);
        parsePrices();
    }

    /** Parses price into priceValue; text that is no number gives 0. */
    public void parsePrices() {
        priceValue = parseDouble(price);
    }

    /** Takes the typed price and quantity (grouping commas dropped) as the order's values. */
    public void parseInput() {
        price = priceText == null ? null : priceText.replace(",", "");
        quantity = (long) parseDouble(quantityText);
        parsePrices();
    }

    private static double parseDouble(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
