package model;

import com.google.gson.annotations.Expose;

import java.util.List;

/** The trade config document that TradeProvider parses: its version and broker accounts. */
public class TradeConfig {
    @Expose public String version;
    @Expose public List<TradingAccount> accounts;
}
