package app.kgcl;

import app.trade.TradeProvider;
import app.trading2.TradingManager;
import model.TradingAccount;

/**
 * Manager for the "KGCL" broker: it offers no in-app trading and needs no login; its broker entry
 * comes from TradeProvider.
 */
public class KaisaTradingManager extends TradingManager {

    public KaisaTradingManager(int languageIndex, int type) {
        super(languageIndex, type);
    }

    @Override
    public boolean supportsTrading() {
        return false;
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }

    @Override
    public TradingAccount getBrokerConfig() {
        return TradeProvider.isInitialized() ? TradeProvider.getInstance().getItem("KGCL") : new TradingAccount();
    }
}
