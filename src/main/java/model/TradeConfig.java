package model;

import com.google.gson.annotations.Expose;

import java.util.List;

/** The trade config document that TradeProvider parses: its version, broker accounts and the brokers of each market. */
public class TradeConfig {
    @Expose public String version;
    @Expose public List<TradingAccount> accounts;
    @Expose public Brokers brokers = new Brokers();

    /** The broker codes (TradingAccount keys) offered for each market, in the order shown. */
    public static class Brokers {
        @Expose public List<String> hkBrokers;
        @Expose public List<String> cnBrokers;
        @Expose public List<String> usBrokers;
    }
}
