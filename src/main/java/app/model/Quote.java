/*
 * A mutable record of public fields with no constructor logic, checks or links between fields, so
 * readers see exactly what was last written to each one. Unfilled primitives read as 0, 0.0 or
 * false and unfilled references as null, so a zero price or a false flag cannot be told apart from
 * a value that never arrived. The nested Trade is the only immutable part, and getDisplayText, its
 * only behaviour, formats the final element of trades.
 */
package app.model;

/**
 * One stock quote as the quote service replies it (QuoteFetcher parses the text reply into it):
 * prices, volumes, ratios and the figures derived from them.
 */
public class Quote {
    /**
     * Three states; the moneyness field stays null until something assigns one, so a switch over
     * it needs a null check first.
     */
    public enum Moneyness { ITM, ATM, OTM }

    /**
     * Four product kinds; productType is likewise null when unset.
     */
    public enum ProductType { STOCK, ETF, WARRANT, CBBC }

    public String shortNo;
    public String symbol;
    public String code;
    public String exchange;
    public String name;
    public String shortName;
    public int sectorId;
    public String sectorName;
    public int typeCode;
    public double yearHigh;
    public double yearLow;
    public double netProfitPerShare;
    public double bookValuePerShare;
    public double issuedShares;
    public double dividendPerShare;
    public double earningsPerShare;
    public double listedShares;
    public String[] remarks;
    /**
     * A separate string; no price field in this class carries or converts a currency, so readers
     * pair them themselves.
     */
    public String currency;
    public double issuePrice;
    public double callPrice;
    public double conversionRatio;
    public long expiryTime;
    public double avgTurnoverPerMinute;
    public double avgVolumePerMinute;
    public double movingAverage10;
    public double movingAverage20;
    public double movingAverage50;
    public double movingAverage100;
    public double movingAverage250;
    public double rsi14;
    public boolean suspended;
    /**
     * Boxed Long elements, so single entries can be null as well as the array itself; unboxing a
     * null entry into a long throws NullPointerException.
     */
    public Long[] tradingSessions;
    public String status;
    public boolean shortSellAllowed;
    public boolean casEligible;
    public boolean vcmEligible;
    public long lastUpdateTime;
    public double prevClose;
    public double lastPrice;
    public double open;
    public double high;
    public double low;
    public long turnover;
    public long volume;
    public double bid;
    public double ask;
    public long buyVolume;
    public long sellVolume;
    public double premium;
    public double impliedVolatility;
    public double strikePrice;
    public double gearing;
    public double delta;
    public double intrinsicValue;
    public Moneyness moneyness;
    public double priceFloor;
    public double priceCeiling;
    /**
     * Kept as text, not a number, so arithmetic on it needs parsing and must handle null or
     * non-numeric values.
     */
    public String lotSize;
    public double nav;
    public long navTime;
    public int bidSpread;
    public int askSpread;
    public int bidQueue;
    public int askQueue;
    public boolean inAuction;
    public double iep;
    public double iev;
    public String buyOrderCount;
    public String buyOrderQty;
    public String buyOrderAmount;
    public String sellOrderCount;
    public String sellOrderQty;
    public String marketCapText;
    public double reportedEps;
    public double reportedPe;
    public double refPrice;
    public double refVolume;
    public double avgPrice;
    public double change;
    public double changePercent;
    public double priceToBook;
    public double peRatio;
    public double earningsYield;
    public double returnOnEquity;
    public double dividendYield;
    public double buySellRatio;
    public double turnoverRate;
    public double volumeRatio;
    public double entitlementRatio;
    public int daysToExpiry;
    public double marketValue;
    public double listedMarketValue;
    public ProductType productType;
    public int brokerSideCount;
    /**
     * The class does not enforce equal lengths across these arrays or tie them to brokerSideCount,
     * so index each array within its own length.
     */
    public String[] brokerQueueNos;
    public String[] brokerNames;
    public String[] brokerQuantities;
    public String[] brokerQuantitiesK;
    public String[] brokerCounts;
    public double price;
    public long[] bidVolumes;
    public long[] askVolumes;
    public String marketType;
    public long timestamp;
    public String updateTime;

    // Filled by the streaming quote service (app.protocol.QuoteUpdateParser).

    /** One trade of the streamed trade history. */
    public static class Trade {
        /**
         * Final and set once by the constructor, so a Trade never changes after it is built; price
         * is numeric while volume stays text.
         */
        public final String id;
        public final String time;
        public final double price;
        public final String volume;

        /**
         * Stores the arguments as given with no checks, so a null time or volume is kept and later
         * prints as "null" in getDisplayText.
         */
        public Trade(String id, String time, double price, String volume) {
            this.id = id;
            this.time = time;
            this.price = price;
            this.volume = volume;
        }
    }

    public String rawCode;
    public String ticker;
    public String market;
    public String displayName;
    public String nameBig5;
    public String secondaryName;
    public String contentView;
    public String timeString;
    public String tradingStatus;
    public String boundsTime;
    public String expiryDate;
    public String underlying;
    public String issuer;
    public String[] relatedCodes;
    public int categoryCode;
    public boolean isDerivative;
    public boolean isShortable;
    public boolean isMarginable;
    public boolean isStockConnect;
    public long lastUpdate;
    public long nextUpdate;
    /**
     * dayHigh, highPrice and the earlier high are independent fields; writing one leaves the
     * others at their old value, so readers must pick the one the filling code sets.
     */
    public double dayHigh;
    public double dayLow;
    public double dayOpen;
    public double highPrice;
    public double lowPrice;
    public double openPrice;
    public double bidPrice;
    public double askPrice;
    public double bestBid;
    public double bestAsk;
    public double upperBound;
    public double lowerBound;
    public long turnoverShares;
    public double averagePrice;
    public double avgCost;
    public double indexChange;
    public double shares;
    public double totalShares;
    public double floatShares;
    public double floatPercent;
    public double issued;
    public double issuedPercent;
    public double lotRatio;
    public double turnoverRatio;
    public double pe;
    public double pb;
    public double eps;
    public double priceBase;
    public double priceEquity;
    public double premiumValue;
    public double premiumReference;
    public double premiumPercent;
    public double strikeValue;
    public double conversionValue;
    public double leverage;
    public double theta;
    public double vega;
    public int bidLevelCount;
    public int askLevelCount;
    public long bidTotal;
    public long askTotal;
    public double[] bidLadder;
    public double[] askLadder;
    public int[] bidBrokerCounts;
    public int[] askBrokerCounts;
    /**
     * Null until assigned; assignment stores the caller's map reference itself, so later changes
     * to that map show through here.
     */
    public java.util.Map<String, java.util.List<Integer>> upLevels;
    public java.util.Map<String, java.util.List<Integer>> downLevels;
    public int brokerCount;
    public String[] brokerCodes;
    public String[] brokerTypes;
    public String[] brokerTimes;
    public String[] brokerVolumes;
    /**
     * getDisplayText treats the final element as the one to show, so the order is whatever the
     * filling code appends in.
     */
    public java.util.List<Trade> trades;
    public String companyCode;
    public String companyName;
    public String industry;
    public String address;
    public String phone;
    public String website;
    public String listingDate;
    public String label1;
    public String label2;
    public String label3;
    public String label4;
    public String label5;

    /** The last-trade line the trading panel shows (time, price, volume of the latest trade), for the manager's type. */
    public String getDisplayText(int mode) {
        // Null and empty lists both give an empty string, so the panel shows a blank line rather
        // than failing.
        if (trades == null || trades.isEmpty()) {
            return "";
        }
        // Index size - 1 picks the last element, e.g. index 2 of three trades; the mode argument
        // plays no part in choosing it.
        Trade last = trades.get(trades.size() - 1);
        // Joins with two spaces and formats price with Double.toString: time "10:15:02", price
        // 3.5, volume "2000" give "10:15:02  3.5  2000", while a price of 3.0 prints as "3.0" and
        // 0.0001 as "1.0E-4".
        return last.time + "  " + last.price + "  " + last.volume;
    }
}
