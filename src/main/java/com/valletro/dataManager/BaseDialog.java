package com.valletro.dataManager;

import app.AppRegistry;
import app.chart.StockData;
import app.model2.DataField;
import chart.ModelStore;
import com.valletro.calculator.DataCalculator;
import com.valletro.struc.Market;

import java.util.Map;

/**
 * The comm-info fields an entry works out from others rather than receives: those the MDF feed's
 * replies leave to the client (StockInfoHandler) and those the offline cache does not keep
 * (OfflineCommInfoCache).
 */
final class BaseDialog {

    private BaseDialog() {
    }

    /**
     * An after-hours (AHFT) futures code is derived from the day-session contract that the static
     * data set ahftmappinginfo maps to it; any other code is its own base.
     */
    static String toBaseCode(String code) {
        final int uid = MarketCodes.parseCode(code);
        final ModelStore<DataField> ahft = AppRegistry.getCurrent().getDataMaster2("ahftmappinginfo", Market.HK);
        if (ahft != null && MarketCodes.toCategory(uid) == 10) {
            for (Map.Entry<CharSequence, DataField> e : ahft.getMap().entrySet()) {
                if (e.getValue().getInt(30001) == uid) {
                    return MarketCodes.formatCode(e.getValue().getInt(30000)).toString();
                }
            }
        }
        return code;
    }

    /**
     * The contract's static fields, which the static data keeps under the base code only:
     * previous settlement, contract month and year, decimal places, labels, underlying, month high
     * and low.
     */
    static void copyBaseInfo(StockData target, StockData base) {
        target.setFloat(100005, base.getFloat(100005));
        target.setInt(30401, base.getInt(30401));
        target.setInt(30402, base.getInt(30402));
        target.setInt(30403, base.getInt(30403));
        target.setText(6, base.getLabel(6));
        target.setText(7, base.getLabel(7));
        target.setText(301, base.getLabel(301));
        target.setFloat(100416, base.getFloat(100416));
        target.setFloat(100417, base.getFloat(100417));
    }

    /**
     * Fields derived from the price and volume fields: amplitude, P/E, P/B, market values, the
     * statistics and a futures contract's premium over its underlying.
     */
    static void applyDerivedFields(StockData d) {
        final float last = d.getFloat(100009);
        d.setFloat(100014, DataCalculator.calculateAmplitudePct(d.getFloat(100007), d.getFloat(100008), d.getFloat(100005)));
        d.setFloat(100018, (float) DataCalculator.calculateHandChangePct(d.getLong(60005), d.getLong(60002)));
        d.setFloat(100020, DataCalculator.calculatePE(last, d.getFloat(100019)));
        d.setFloat(100021, DataCalculator.calculatePB(last, d.getFloat(100000)));
        d.setLong(60010, DataCalculator.calculateMarketCap(d.getLong(60002), last));
        d.setLong(60011, DataCalculator.calculateMarketCap(d.getLong(60002), last));
        d.updateStatistics(last);
        applyPremium(d);
    }

    /**
     * Fields computed from the order book: bid/ask ratio, volume difference, and the volumes and
     * turnovers on each side.
     */
    static void applyComputedFields(StockData d) {
        final float[] bidPrices = (float[]) d.getObject(210001);
        final float[] askPrices = (float[]) d.getObject(210002);
        final long[] bidVolumes = (long[]) d.getObject(210003);
        final long[] askVolumes = (long[]) d.getObject(210004);
        if (bidPrices == null || askPrices == null || bidVolumes == null || askVolumes == null) {
            return;
        }
        d.setFloat(100022, (float) DataCalculator.calculateRateRatio(bidVolumes, askVolumes));
        d.setLong(60012, DataCalculator.calculateRateVolumeDiff(bidVolumes, askVolumes));
        d.setLong(60015, DataCalculator.calculateRateBidVolume(bidVolumes));
        d.setLong(60013, DataCalculator.calculateRateBidTurnover(bidPrices, bidVolumes));
        d.setLong(60016, DataCalculator.calculateRateAskVolume(askVolumes));
        d.setLong(60014, DataCalculator.calculateRateAskTurnover(askPrices, askVolumes));
    }

    /**
     * A derivative follows its underlying: the underlying's last price, and for a futures
     * contract the premium over it.
     */
    static void linkRelated(StockData underlying, StockData d) {
        if (underlying == null || underlying == d || underlying.getFloat(100009) == 0) {
            return;
        }
        d.setFloat(100309, underlying.getFloat(100009));
        applyPremium(d);
    }

    private static void applyPremium(StockData d) {
        final byte category = MarketCodes.toCategory(MarketCodes.parseCode(d.getStockName()));
        if (category == 9 || category == 10) {
            d.setFloat(100412, DataCalculator.calculateFuturesHiLoLevel(d.getFloat(100009), d.getFloat(100309)));
        }
    }
}
