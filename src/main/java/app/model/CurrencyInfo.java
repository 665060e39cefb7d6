package app.model;

/** One settlement (cash) account of the customer: its id, currency and balance. */
public class CurrencyInfo {
    public String accountId;
    public String currency;
    public String balance;
}
