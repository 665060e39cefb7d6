/*
 * Builds signed GET requests for a remote quote service and turns its text replies into Quote
 * objects. fetchQuote and fetchQuotes both lazily create one shared OkHttpClient, choose a host
 * letter and column number from the user's language index, sign the URL with addSignature, and
 * enqueue the call so the reply arrives on the caller's Callback. parseQuotes and
 * parseSimpleQuotes split a reply on the control characters 0x1C, 0x1D, 0x1E and 0x1F and append
 * one Quote per record with a non-empty first field. The full parser reads fields strictly by
 * position, then derives change, ratios, session-weighted volume ratio, expiry days and product
 * type from the parsed values.
 */
package app.network;

import android.text.TextUtils;

import app.model.Quote;
import app.trading2.TradingManager;
import app.util3.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.commons.text.StringTokenizer;

public class QuoteFetcher {
    /** Adds the user, timestamp and digest query parameters that sign a request. **/
    private static void addSignature(final String sp,
                                     final String userId,
                                     HttpUrl.Builder urlBuilder) {
        // A new formatter is built on each call, so concurrent callers never share one
        // SimpleDateFormat instance.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        // Pinning the zone makes the stamp independent of the device's zone: the same instant
        // always yields the same fourteen-digit value for t.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        final String t = dateFormat.format(new Date(System.currentTimeMillis()));
        // The digest is the first eight characters of AppUtils.sha1Hex over userId, sp and t
        // joined in that order, upper-cased; t and d must be sent together, since d depends on
        // this exact t.
        final String digest = AppUtils.sha1Hex(userId + sp + t).substring(0, 8).toUpperCase();

        urlBuilder.addQueryParameter("u", "" + userId);
        urlBuilder.addQueryParameter("t", t);
        urlBuilder.addQueryParameter("d", digest);
    }

    /**
     * Shared by every request; it is only assigned inside ensureClient, which both fetch methods
     * call before using it.
     */
    private static OkHttpClient client;

    public static void fetchQuote(int market,
                                  Callback callback) {
        // Must run before client is dereferenced below, otherwise the first call in the process
        // would hit a null client.
        ensureClient();

        final TradingManager tradingManager = TradingManager.getInstance();
        final int languageIndex = tradingManager.getLanguageIndex();

        String host;
        int iCol;// Language Column
        // Language 0 selects host letter "a" with column 60, language 1 host "t" with column 59,
        // and any other index host "t" with column 58.
        switch (languageIndex) {
            case 0:
                host = "a";
                iCol = 60;
                break;
            case 1:
                host = "t";
                iCol = 59;
                break;

            default:
                host = "t";
                iCol = 58;
                break;
        }

        String urls = String.format("https://fc%1$sdata.valletro.com/g2ce/Quote/getQuote", host);
        HttpUrl.Builder urlBuilder = HttpUrl.parse(urls).newBuilder();
        // The market number is zero-padded to five digits, so market 5 with language 0 gives
        // "00005.HK|60,26,-1".
        final String strMarket = String.format(Locale.US, "%05d.HK", market) + "|" + iCol + ",26,-1";
        urlBuilder.addQueryParameter("grp0", strMarket);
        urlBuilder.addQueryParameter("format", "text");
        addSignature("YOUR_SIGN_KEY", null, urlBuilder);
        Request request = new Request.Builder().url(urlBuilder.build()).get().build();

        // enqueue returns at once; the response, or a failure, is delivered later to callback on
        // OkHttp's dispatcher thread.
        client.newCall(request).enqueue(callback);
    }

    /**
     * Double.compare treats NaN as equal to NaN and -0.0 as different from 0.0, so only an exact
     * match with over is swapped for toReplace.
     */
    private static double pickValue(final double value, final double over, final double toReplace) {
        if (Double.compare(value, over) == 0)
            return toReplace;
        else
            return value;
    }

    /**
     * Any exception, including an unparsable or null s, yields defaultMs; the pattern is read in
     * the device's default time zone.
     */
    private static long parseDate(String s, String pattern, long defaultMs) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(s).getTime();
        } catch (Exception ex) {
            return defaultMs;
        }
    }

    private static void ensureClient() {
        // Locking on the class makes the null check and assignment atomic, so concurrent first
        // calls build only one client.
        synchronized (QuoteFetcher.class) {
            if (null == client) {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                // The interceptor is attached but logs nothing at level NONE.
                logging.setLevel(HttpLoggingInterceptor.Level.NONE);
                client = new OkHttpClient.Builder()
                        .connectTimeout(10L, TimeUnit.SECONDS)
                        .addInterceptor(logging)
                        .build();
            }
        }
    }

    /**
     * Only the first 0x1C segment is read; within it each 0x1D record contributes its first 0x1E
     * part, which is split on 0x1F into fields.
     */
    public static void parseQuotes(String fieldSeq, List<Quote> quotes) {
        StringTokenizer hostTokenizer = AppUtils.tokenize(fieldSeq, (char) 0x1C);
        String objSeq = hostTokenizer.nextToken();
        // objSeq is separated by Character 0x1D
        StringTokenizer objTokenizer = AppUtils.tokenize(objSeq, (char) 0x1D);
        while (objTokenizer.hasNext()) {
            String objInfo = objTokenizer.nextToken();
            StringTokenizer grpTokenizer = AppUtils.tokenize(objInfo, (char) 0x1E); // grp hdr + objects
            String gObjects = grpTokenizer.nextToken();

            StringTokenizer objectTokenizer = AppUtils.tokenize(gObjects, (char) 0x1F);
            String shortNo = objectTokenizer.nextToken();

            // Records whose first field is empty are skipped, so quotes grows only by records that
            // carry a short number.
            if (TextUtils.isEmpty(shortNo))
                continue;

            Quote quote = new Quote();
            quote.shortNo = shortNo;
            fillEveryParameterInThis4QuoteInReplyFrom(quote, objectTokenizer);
            quotes.add(quote);
        }
    }

    /**
     * Fields are consumed strictly in order from filler, so inserting or removing any nextToken
     * call shifts every later field.
     */
    private static Quote fillEveryParameterInThis4QuoteInReplyFrom(Quote quote, StringTokenizer filler) {
        quote.symbol = filler.nextToken();
        StringTokenizer rStockSep = AppUtils.tokenize(quote.symbol, ".");
        quote.code = rStockSep.nextToken();
        quote.exchange = rStockSep.nextToken().trim();
        // The HK suffix test decides whether three extra field groups are read further down; a
        // mismatch with the reply would misalign every later field.
        final boolean isHKStockHKEX = quote.symbol.endsWith("HK") || quote.symbol.endsWith("hk");
        quote.name = AppUtils.unescapeHtml(filler.nextToken());
        quote.shortName = filler.nextToken();
        quote.sectorId = AppUtils.parseIntOrZero(filler.nextToken());
        quote.sectorName = filler.nextToken();
        quote.typeCode = AppUtils.parseIntOr(filler.nextToken(), 0);
        quote.yearHigh = AppUtils.parseDoubleOrNaN(filler.nextToken());
        quote.yearLow = AppUtils.parseDoubleOrNaN(filler.nextToken());
        quote.netProfitPerShare = AppUtils.parseDoubleOrNaN(filler.nextToken());
        quote.bookValuePerShare = AppUtils.parseDoubleOrNaN(filler.nextToken());
        quote.issuedShares = AppUtils.parseAbbreviated(filler.nextToken());
        quote.dividendPerShare = AppUtils.parseDoubleOrNaN(filler.nextToken());
        quote.earningsPerShare = AppUtils.parseDoubleOrNaN(filler.nextToken());
        quote.listedShares = AppUtils.parseDoubleOr(filler.nextToken(), 0);
        final String remarks = filler.nextToken(); // separated by semicolon
        if (!TextUtils.isEmpty(remarks)) {
            final StringTokenizer st = AppUtils.tokenize(remarks, ";");
            // The array length comes from the tokenizer's token count, so each remark fills
            // exactly one slot.
            quote.remarks = new String[st.size()];
            int i = 0;
            while (st.hasNext()) {
                quote.remarks[i++] = st.nextToken();
            }
        }
        quote.currency = filler.nextToken();
        quote.issuePrice = AppUtils.parseDoubleOr(filler.nextToken(), 0);
        quote.callPrice = AppUtils.parseDoubleOr(filler.nextToken(), 0);
        quote.conversionRatio = AppUtils.parseDoubleOr(filler.nextToken(), 0);
        // A missing or unparsable expiry becomes -1, which is later used to mark daysToExpiry as
        // -1.
        quote.expiryTime = parseDate(filler.nextToken(), "yyyy-MM-dd HH:mm:ss", -1);

        quote.avgTurnoverPerMinute = AppUtils.parseDoubleOr(filler.nextToken(), 0);
        quote.avgVolumePerMinute = AppUtils.parseDoubleOr(filler.nextToken(), 0);
        quote.movingAverage10 = AppUtils.parseDoubleOr(filler.nextToken(), 0);
        quote.movingAverage20 = AppUtils.parseDoubleOr(filler.nextToken(), 0);
        quote.movingAverage50 = AppUtils.parseDoubleOr(filler.nextToken(), 0);
        quote.movingAverage100 = AppUtils.parseDoubleOr(filler.nextToken(), 0);
        quote.movingAverage250 = AppUtils.parseDoubleOr(filler.nextToken(), 0);
        quote.rsi14 = AppUtils.parseDoubleOr(filler.nextToken(), 0);
        final String stf = filler.nextToken();
        // Only the value "y" in any case marks the quote as suspended; empty or other text means
        // not suspended.
        quote.suspended = !TextUtils.isEmpty(stf) && stf.equalsIgnoreCase("y");
        StringTokenizer st;
        final String lastTime = filler.nextToken();
        if (!TextUtils.isEmpty(lastTime)) {
            // sessions separated by semicolon, each as "start|end"
            st = AppUtils.tokenize(lastTime, ";");
            // Sessions are stored flat as begin, end, begin, end; a pair that fails to parse is
            // stored as 0 and 0, which adds no elapsed time later.
            ArrayList<Long> times = new ArrayList<>();
            final Long defaultValue = 0l;
            while (st.hasNext()) {
                StringTokenizer st1 = AppUtils.tokenize(st.nextToken(), "|");
                try {
                    final Long begin = AppUtils.parseLongOrZero(st1.nextToken());
                    final Long end = AppUtils.parseLongOrZero(st1.nextToken());
                    times.add(begin);
                    times.add(end);
                } catch (Exception ex) {
                    times.add(defaultValue);
                    times.add(defaultValue);
                }
            }
            quote.tradingSessions = times.toArray(new Long[0]);
        }
        quote.status = filler.nextToken();
        // Short-sell, CAS and VCM flags are present only in HK records, each true only for "y" in
        // any case.
        if (isHKStockHKEX) {
            final String shortSell = filler.nextToken();
            quote.shortSellAllowed = (!TextUtils.isEmpty(shortSell) && shortSell.equalsIgnoreCase("y"));
            final String cas = filler.nextToken();
            quote.casEligible = (!TextUtils.isEmpty(cas) && cas.equalsIgnoreCase("y"));
            final String vcm = filler.nextToken();
            quote.vcmEligible = (!TextUtils.isEmpty(vcm) && vcm.equalsIgnoreCase("y"));
        }
        quote.lastUpdateTime = parseDate(filler.nextToken(), "yyyy-MM-dd HH:mm:ss", 0);

        quote.prevClose = AppUtils.parseDoubleOr(filler.nextToken(), 0);
        quote.lastPrice = AppUtils.parseDoubleOr(filler.nextToken(), 0);
        quote.open = AppUtils.parseDoubleOr(filler.nextToken(), 0);
        quote.high = AppUtils.parseDoubleOr(filler.nextToken(), 0);
        quote.low = AppUtils.parseDoubleOr(filler.nextToken(), 0);

        quote.turnover = AppUtils.parseLongOrZero(filler.nextToken());
        quote.volume = AppUtils.parseLongOrZero(filler.nextToken());

        quote.bid = AppUtils.parseDoubleOr(filler.nextToken(), 0);
        quote.ask = AppUtils.parseDoubleOr(filler.nextToken(), 0);

        quote.buyVolume = AppUtils.parseLongOrZero(filler.nextToken());
        quote.sellVolume = AppUtils.parseLongOrZero(filler.nextToken());

        // fields present only for HK-listed instruments
        if (isHKStockHKEX) {
            // 99999.0 times 1000.0 is 99999000.0; any of the derivative fields below holding
            // exactly that value is stored as NaN instead.
            final double oneNB = 99999.0 * 1000.0;
            quote.premium = pickValue(AppUtils.parseDoubleOrNaN(filler.nextToken()), oneNB, Double.NaN);
            quote.impliedVolatility = AppUtils.parseDoubleOrNaN(filler.nextToken());
            quote.strikePrice = pickValue(AppUtils.parseDoubleOrNaN(filler.nextToken()), oneNB, Double.NaN);
            quote.gearing = pickValue(AppUtils.parseDoubleOrNaN(filler.nextToken()), oneNB, Double.NaN);
            quote.delta = pickValue(AppUtils.parseDoubleOrNaN(filler.nextToken()), oneNB, Double.NaN);
            quote.intrinsicValue = pickValue(AppUtils.parseDoubleOrNaN(filler.nextToken()), oneNB, Double.NaN);
            // A NaN intrinsic value fails both comparisons and so falls through to ATM.
            if (quote.intrinsicValue < 0) {
                quote.moneyness = Quote.Moneyness.OTM;
            } else if (quote.intrinsicValue > 0) {
                quote.moneyness = Quote.Moneyness.ITM;
            } else {
                quote.moneyness = Quote.Moneyness.ATM;
            }
        }
        quote.priceFloor = AppUtils.parseDoubleOrNaN(filler.nextToken());
        quote.priceCeiling = AppUtils.parseDoubleOrNaN(filler.nextToken());
        quote.lotSize = filler.nextToken();
        if (isHKStockHKEX) {
            quote.nav = AppUtils.parseDoubleOrNaN(filler.nextToken());
            quote.navTime = parseDate(filler.nextToken(), "yyyy-MM-dd HH:mm:ss", 0);
        }
        quote.bidSpread = AppUtils.parseIntOr(filler.nextToken(), 0);

        quote.askSpread = AppUtils.parseIntOr(filler.nextToken(), 0);
        quote.bidQueue = AppUtils.parseIntOr(filler.nextToken(), 0);
        quote.askQueue = AppUtils.parseIntOr(filler.nextToken(), 0);
        final String auction = filler.nextToken();
        quote.inAuction = (!TextUtils.isEmpty(auction) && auction.equalsIgnoreCase("y")); // IEP or not
        quote.iep = AppUtils.parseDoubleOrNaN(filler.nextToken()); // IEP
        quote.iev = AppUtils.parseDoubleOrNaN(filler.nextToken()); // IEV
        // The order-book block is optional; when absent, the order fields become empty strings and
        // the brokers are parsed from a bare separator.
        if (filler.hasNext()) {
            quote.buyOrderCount = filler.nextToken();
            quote.buyOrderQty = filler.nextToken();
            quote.buyOrderAmount = filler.nextToken();
            quote.sellOrderCount = filler.nextToken();
            quote.sellOrderQty = filler.nextToken();
            parseBrokers(quote, filler.nextToken());
            quote.marketCapText = filler.nextToken();
            quote.reportedEps = AppUtils.parseDoubleOr(filler.nextToken(), 0);
            quote.reportedPe = AppUtils.parseDoubleOr(filler.nextToken(), 0);
            if (filler.hasNext()) {
                // When present, this later field replaces the bidSpread value read earlier.
                quote.bidSpread = AppUtils.parseIntOr(filler.nextToken(), 0);
            }
            if (filler.hasNext()) {
                quote.refPrice = AppUtils.parseDoubleOr(filler.nextToken(), 0);
            }
            if (filler.hasNext()) {
                quote.refVolume = AppUtils.parseDoubleOr(filler.nextToken(), 0);
            }
        } else {
            quote.buyOrderCount = "";
            quote.buyOrderQty = "";
            quote.buyOrderAmount = "";
            quote.sellOrderCount = "";
            quote.sellOrderQty = "";
            parseBrokers(quote, "|");
        }

        // Average price is turnover over volume, e.g. 1,050,000 over 100,000 gives 10.5; zero
        // volume or a zero result gives NaN.
        quote.avgPrice = (Double.compare(quote.volume, 0) == 0) ? Double.NaN :
                pickValue(1.0 * quote.turnover / quote.volume, 0.0, Double.NaN);
        // With prevClose 10 and lastPrice 10.5, change is 0.5 and changePercent is 5.0; a zero
        // prevClose sets both to 0.
        quote.change = (Double.compare(quote.prevClose, 0) == 0) ? 0 : (quote.lastPrice - quote.prevClose);
        quote.changePercent = (Double.compare(quote.prevClose, 0) == 0) ? 0 : (quote.change / quote.prevClose * 100.0);
        quote.priceToBook = (Double.compare(quote.bookValuePerShare, 0) == 0) ? Double.NaN : pickValue(quote.lastPrice / quote.bookValuePerShare, 0.0, Double.NaN);
        quote.peRatio = (Double.compare(quote.earningsPerShare, 0) == 0) ? Double.NaN : pickValue(quote.lastPrice / quote.earningsPerShare, 0.0, Double.NaN);
        // Earnings yield and dividend yield stay as fractions, while return on equity is
        // multiplied by 100; a zero result of the wrapped ratios is stored as NaN.
        quote.earningsYield = (Double.compare(quote.lastPrice, 0) == 0) ? Double.NaN : pickValue(quote.netProfitPerShare / quote.lastPrice, 0.0, Double.NaN);
        quote.returnOnEquity = (Double.compare(quote.bookValuePerShare, 0) == 0) ? Double.NaN : pickValue(quote.netProfitPerShare / quote.bookValuePerShare * 100.0, 0.0, Double.NaN);
        quote.dividendYield = (Double.compare(quote.dividendPerShare, 0) == 0 || Double.compare(quote.lastPrice, 0) == 0) ? Double.NaN : (quote.dividendPerShare / quote.lastPrice);

        long totalVolume = quote.buyVolume + quote.sellVolume;
        // Ratio runs from -100 to 100: 300 bought and 100 sold gives 200 times 100 over 400, which
        // is 50.
        quote.buySellRatio = (totalVolume == 0) ? 0.0 : (quote.buyVolume - quote.sellVolume) * 100.0 / totalVolume;

        quote.turnoverRate = (Double.compare(quote.volume, 0) == 0 || Double.compare(quote.issuedShares, 0) == 0) ? Double.NaN : (quote.volume / quote.issuedShares * 100.0);

        // milliseconds of the trading sessions that have elapsed so far
        long mTime = System.currentTimeMillis();
        long totalMs = 0;
        // Each session adds the time already elapsed in it: a session that ended adds its full
        // length, the current one adds up to now, and future ones add nothing.
        for (int i = 0; i < quote.tradingSessions.length; i = i + 2) {
            long doBegTime = quote.tradingSessions[i];
            long doEndTime = quote.tradingSessions[i + 1];

            if (mTime >= doBegTime) {
                if (doBegTime <= mTime && mTime < doEndTime) {
                    totalMs += (mTime - doBegTime);
                } else if (doEndTime <= mTime) {
                    totalMs += (doEndTime - doBegTime);
                }
            }
        }

        // With sessions 09:30 to 12:00 and 13:00 to 16:00 and the clock at 14:00, this is 210
        // minutes; volume 21,000 at an average of 50 per minute gives a volume ratio of 2.0.
        double minutes = (double) totalMs / 1000.0 / 60.0;
        quote.volumeRatio = (minutes > 0 && quote.avgVolumePerMinute > 0)
                ? pickValue(1.0 * quote.volume / (minutes * quote.avgVolumePerMinute), 0.0, Double.NaN)
                : Double.NaN;

        // A conversion ratio of 10 gives an entitlement of 0.1; a zero ratio gives 0.0 instead of
        // dividing by zero.
        quote.entitlementRatio = (Double.compare(quote.conversionRatio, 0) == 0) ? 0.0 : 1.0 / quote.conversionRatio;
        double days = (quote.expiryTime - System.currentTimeMillis())
                / 1000.0 / 60.0 / 60.0 / 24.0;
        if (quote.expiryTime == -1) {
            quote.daysToExpiry = -1;
        } else {
            // Partial days round up, so an expiry 36 hours away gives 1.5 days, stored as 2.
            quote.daysToExpiry = (int) Math.ceil(days);
        }

        quote.marketValue = Double.NaN;
        quote.listedMarketValue = Double.NaN;
        // Market values stay NaN unless both the price and the share count are positive.
        if (quote.lastPrice > 0 && quote.issuedShares > 0) {
            quote.marketValue = quote.issuedShares * quote.lastPrice;
        }
        if (quote.lastPrice > 0 && quote.listedShares > 0) {
            quote.listedMarketValue = quote.listedShares * quote.lastPrice;
        }

        switch (quote.typeCode) {
            case 4:
                quote.productType = Quote.ProductType.ETF;
                // For ETFs the premium is recomputed from price over NAV, replacing any value read
                // in the HK block; 10.5 against a NAV of 10 gives 5 percent.
                if (Double.isNaN(quote.lastPrice) || Double.isNaN(quote.nav)
                        || quote.lastPrice <= 0 || quote.nav <= 0) {
                    quote.premium = Double.NaN;
                } else {
                    quote.premium = (quote.lastPrice / quote.nav - 1) * 100;
                }
                break;
            case 21:
            case 22:
            case 23:
                // Type codes 21, 22 and 23 are collapsed to 23, so later checks on typeCode only
                // see 23 for warrants.
                quote.typeCode = 23;
                quote.productType = Quote.ProductType.WARRANT;
                break;
            case 24:
                quote.productType = Quote.ProductType.CBBC;
                break;
            default:
                quote.productType = Quote.ProductType.STOCK;
                break;
        }

        return quote;
    }

    /**
     * Walks the same separator layout as parseQuotes but reads a shorter, fixed field list;
     * unparsable prices here become NaN rather than 0.
     */
    public static void parseSimpleQuotes(String rSeq, List<Quote> quoteList) {
        StringTokenizer hostTokenizer = AppUtils.tokenize(rSeq, String.valueOf((char) 0x1C));
        String objSeq = hostTokenizer.nextToken(); // This token is separated by Character 0x1D

        StringTokenizer objTokenizer = AppUtils.tokenize(objSeq, String.valueOf((char) 0x1D));
        while (objTokenizer.hasNext()) {
            String objInfo = objTokenizer.nextToken();
            StringTokenizer grpTokenizer = AppUtils.tokenize(objInfo, String.valueOf((char) 0x1E)); // grp hdr + objects
            String gObjects = grpTokenizer.nextToken();

            StringTokenizer objectTokenizer = AppUtils.tokenize(gObjects, String.valueOf((char) 0x1F));

            String shortNo = objectTokenizer.nextToken();
            if (TextUtils.isEmpty(shortNo))
                continue;

            Quote quote = new Quote();
            quote.symbol = objectTokenizer.nextToken();
            StringTokenizer st = AppUtils.tokenize(quote.symbol, ".");
            quote.code = st.nextToken();
            quote.exchange = st.nextToken().trim();

            quote.shortNo = shortNo;
            quote.name = AppUtils.unescapeHtml(objectTokenizer.nextToken());
            quote.typeCode = AppUtils.parseIntOr(objectTokenizer.nextToken(), 0);
            quote.netProfitPerShare = AppUtils.parseDoubleOrNaN(objectTokenizer.nextToken());
            quote.bookValuePerShare = AppUtils.parseDoubleOrNaN(objectTokenizer.nextToken());

            quote.lastUpdateTime = parseDate(objectTokenizer.nextToken(), "yyyy-MM-dd HH:mm:ss", 0);

            quote.prevClose = AppUtils.parseDoubleOrNaN(objectTokenizer.nextToken());
            quote.lastPrice = AppUtils.parseDoubleOrNaN(objectTokenizer.nextToken());
            quote.open = AppUtils.parseDoubleOrNaN(objectTokenizer.nextToken());
            quote.high = AppUtils.parseDoubleOrNaN(objectTokenizer.nextToken());
            quote.low = AppUtils.parseDoubleOrNaN(objectTokenizer.nextToken());

            quote.turnover = AppUtils.parseLongOrZero(objectTokenizer.nextToken());
            quote.volume = AppUtils.parseLongOrZero(objectTokenizer.nextToken());

            quote.bidSpread = AppUtils.parseIntOrZero(objectTokenizer.nextToken());
            quote.askSpread = AppUtils.parseIntOrZero(objectTokenizer.nextToken());
            quote.bidQueue = AppUtils.parseIntOrZero(objectTokenizer.nextToken());
            quote.askQueue = AppUtils.parseIntOrZero(objectTokenizer.nextToken());

            // Only "Y" in any case marks the quote as in auction.
            quote.inAuction = objectTokenizer.nextToken().equalsIgnoreCase("Y");
            if (objectTokenizer.hasNext()) {
                quote.refPrice = AppUtils.parseDoubleOrNaN(objectTokenizer.nextToken());
            }
            // Reference price and volume are trailing optional fields, so each is read only when
            // more tokens remain.
            if (objectTokenizer.hasNext()) {
                quote.refVolume = AppUtils.parseDoubleOrNaN(objectTokenizer.nextToken());
            }

            // A zero or NaN prevClose sets change and changePercent to 0, so a missing close never
            // yields NaN or infinite percentages.
            if (quote.prevClose == 0d || Double.isNaN(quote.prevClose)) {
                quote.change = 0;
                quote.changePercent = 0;
            } else {
                quote.change = quote.lastPrice - quote.prevClose;
                quote.changePercent = (double) quote.change / quote.prevClose * 100.0;
            }
            quoteList.add(quote);
        }
    }

    /**
     * Each side before and after "|" is one broker entry of five ";"-separated fields;
     * brokerSideCount is the number of non-blank sides, and each broker array gets one slot per
     * counted side.
     */
    private static Quote parseBrokers(Quote q, String brokerSeq) {
        if (null == brokerSeq)
            return q;

        StringTokenizer st = AppUtils.tokenize(brokerSeq, "|");
        String[] sides = new String[]{
                st.hasNext() ? st.nextToken() : brokerSeq,
                st.hasNext() ? st.nextToken() : ""
        };

        int iCount = 0;
        iCount = sides[0].trim().equals("") ? iCount : iCount + 1;
        iCount = sides[1].trim().equals("") ? iCount : iCount + 1;
        q.brokerSideCount = iCount;

        // With no sides, each array holds two empty strings.
        if (iCount == 0) {
            q.brokerQueueNos = new String[]{"", ""};
            q.brokerNames = new String[]{"", ""};
            q.brokerQuantities = new String[]{"", ""};
            q.brokerQuantitiesK = new String[]{"", ""};
            q.brokerCounts = new String[]{"", ""};
        } else {
            String[] iNo = new String[iCount];
            String[] broker = new String[iCount];
            String[] quantity = new String[iCount];
            String[] quantityInthousands = new String[iCount];
            String[] iCounts = new String[iCount];
            // When only the second side is non-blank, it is moved to index 0, so the single-slot
            // arrays hold that side's values.
            if (sides[0].trim().equals("")) sides[0] = sides[1];
            for (int i = 0; i < iCount; i++) {
                st = AppUtils.tokenize(sides[i], ";");
                iNo[i] = st.nextToken();
                broker[i] = st.nextToken();
                quantity[i] = st.nextToken();
                quantityInthousands[i] = st.nextToken();
                iCounts[i] = st.nextToken();
            }
            q.brokerQueueNos = iNo;
            q.brokerNames = broker;
            q.brokerQuantities = quantity;
            q.brokerQuantitiesK = quantityInthousands;
            q.brokerCounts = iCounts;
        }
        return q;
    }

    /**
     * full selects the trailing parameters: -1 and 9 when true, 30 and -1 when false; the other
     * steps match fetchQuote.
     */
    public static void fetchQuotes(boolean full,
                                   Callback callback,
                                   String... symbols) {
        ensureClient();

        final TradingManager tm = TradingManager.getInstance();
        final int languageIndex = tm.getLanguageIndex();
        String finalhost;
        int iCol;
        // Language 0 selects host "a" with column 78, language 1 host "s" with column 77, and any
        // other index host "t" with column 76.
        switch (languageIndex) {
            case 0:
                finalhost = "a";
                iCol = 78;
                break;
            case 1:
                finalhost = "s";
                iCol = 77;
                break;
            default:
                finalhost = "t";
                iCol = 76;
                break;
        }

        final String strSymbols;

        StringBuilder sb = new StringBuilder();
        // Symbols are joined with commas and each gets ".HK" appended unpadded, so "700" and "5"
        // with full false and language 1 give "700.HK,5.HK|77,30,-1".
        for (String symbol : symbols) {
            if (sb.length() != 0) {
                sb.append(",");
            }

            sb.append(symbol);
            sb.append(".HK");
        }

        strSymbols = sb.append("|")
                        .append(iCol)
                        .append(",")
                        .append(full ? -1 : 30)
                        .append(",")
                        .append(full ? 9 : -1)
                        .toString();



        String finalUrl = String.format("https://fc%1$sdata.valletro.com/g2ce/Quote/getQuote", finalhost);
        HttpUrl.Builder urlBuilder = HttpUrl.parse(finalUrl).newBuilder();
        urlBuilder.addQueryParameter("grp0", strSymbols);
        urlBuilder.addQueryParameter("format", "text");
        addSignature("YOUR_SIGN_KEY", null, urlBuilder);

        Request request = new Request.Builder().url(urlBuilder.build()).get().build();
        client.newCall(request).enqueue(callback);
    }
}
