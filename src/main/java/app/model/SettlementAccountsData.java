package app.model;

import java.util.List;

/** The customer's brokerage account and the settlement accounts behind it, one per currency. */
public class SettlementAccountsData {
    public String accountId;
    public String subAccountId;
    public List<CurrencyInfo> currencyAccounts;
}
