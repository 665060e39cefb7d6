package model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * One broker entry of the trade config (TradeConfig.accounts), looked up by key through
 * TradeProvider. Fields follow what the trading screens and managers read.
 */
public class TradingAccount {
    @Expose public String key;
    @Expose public String brokerId;
    @Expose public String variant;
    @Expose public String url;
    @Expose public String tradingUrl;
    @Expose public String tradeUrl;
    @Expose public String tradeStatusUrl;
    @Expose public String introUrl;
    @Expose public String homeUrl;
    @Expose public String createAccountUrl;
    @Expose public String installAppUrl;
    @Expose public String fallbackUrl;
    @Expose public String deepLinkConfig;
    @Expose public String disclaimer;
    @Expose public HashMap<String, String> localizedNames;
    @Expose public Markets markets = new Markets();
    @Expose public Permissions permissions = new Permissions();

    /** Which app functions the broker is enabled for. */
    public static class Permissions {
        @Expose public boolean tradeEnabled;
        @Expose public boolean quoteEnabled;
        @Expose public boolean newsEnabled;
    }

    /** Which markets and functions the broker offers. */
    public static class Markets {
        @Expose public boolean hk;
        @Expose public boolean cn;
        @Expose public boolean us;
        @Expose public boolean orderStatus;
        @Expose public boolean createAccount;
        @Expose public boolean corpAction;
    }

    @Override
    public String toString() {
        return key;
    }
}
