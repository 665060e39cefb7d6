/*
 * Every field is a public String with no logic, so callers set whatever a call needs. Nothing here
 * checks which fields are required or whether their values are well formed.
 */
package app.model;

/** Request fields of the broker's trading API calls; unset fields are left out of the JSON. */
public class OrderRequest {
    public String authCode;
    public String challengeCode;
    public String token;
    public String transactionToken;
    public String sessionId;
    public String userId;
    public String customerId;
    public String accountId;
    public String accountNo;
    public String accountNumber;
    public String subAccountNo;
    public String settlementAccountId;
    public String market;
    public String stockCode;
    public String currency;
    public String side;
    public String orderType;
    /**
     * Prices and quantity are held as text, so callers format the numbers themselves.
     */
    public String price;
    public String stopPrice;
    public String stopLimitPrice;
    public String quantity;
    public String tradeDate;
    public String orderNo;
    public String orderToken;
    public String referenceId;
    public String referenceNumber;
    public String language;
    public String languageCode;
}
