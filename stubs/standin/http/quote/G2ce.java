package standin.http.quote;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.http.HttpStandIn;
import standin.http.quote.Market.Quote;
import standin.http.quote.Market.Stock;

/**
 * Stand-in for the g2ce quote engine ({@code /g2ce/Quote/getQuote}, GET or POST, signed with u, t
 * and d): each {@code grpN} parameter names codes and field sets ({@code "00700.HK,00005.HK|9,4,-1"});
 * the reply holds one part per group. {@code format=text} nests the parts with 0x1C (groups), 0x1D
 * (codes), 0x1E (field sets) and 0x1F (fields), in the field order of {@code data/quote/layouts.txt};
 * {@code format=json} sends {@code {"root":{"gp":[{"stock":[...]}]}}} with each figure under its
 * name; {@code format=xml} sends the coded elements the index bar reads. Every value is computed
 * from the {@link Market} table.
 */
public final class G2ce {

    private static final char GS = 0x1C, RS = 0x1D, US = 0x1E, FS = 0x1F;
    private static final String[] LANG_KEYS = {"En", "Sc", "Tc"};

    private final Market market;
    private final List<String[]> patterns = new ArrayList<>();
    private final List<String[]> layouts = new ArrayList<>();

    public G2ce(Market market, File layoutFile) throws IOException {
        this.market = market;
        for (String line : Files.readAllLines(layoutFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || !line.contains("=")) {
                continue;
            }
            int eq = line.indexOf('=');
            patterns.add(line.substring(0, eq).trim().split(","));
            layouts.add(line.substring(eq + 1).trim().split("\\s+"));
        }
    }

    public HttpStandIn.Reply reply(HttpStandIn.Call call) {
        int language = hostLanguage(call.host);
        String format = call.param("format", "text");
        List<String> groups = new ArrayList<>();
        for (int i = 0; call.param("grp" + i) != null; i++) {
            groups.add(call.param("grp" + i));
        }
        if (format.equalsIgnoreCase("json")) {
            return HttpStandIn.Reply.json(json(groups));
        }
        if (format.equalsIgnoreCase("xml")) {
            return HttpStandIn.Reply.xml(xml(groups));
        }
        StringBuilder out = new StringBuilder();
        for (int g = 0; g < groups.size(); g++) {
            if (g > 0) {
                out.append(GS);
            }
            out.append(text(groups.get(g), language));
        }
        return HttpStandIn.Reply.text(out.toString());
    }

    /** The language a host's letter names: fca/quotea English, fcs Simplified, fct Traditional. */
    static int hostLanguage(String host) {
        String h = host.startsWith("fc") ? host.substring(2, 3) : host.startsWith("quote") && host.length() > 5 ? host.substring(5, 6) : "t";
        return h.equals("a") ? Market.EN : h.equals("s") ? Market.SC : Market.TC;
    }

    /** The codes of a group, list codes ("ETF.HKLT") expanded to their members. */
    List<Stock> stocks(String codes) {
        List<Stock> out = new ArrayList<>();
        for (String code : codes.split(",")) {
            Stock s = market.find(code);
            if (s != null) {
                out.add(s);
            } else if (code.matches(".+\\.[A-Z]{2}R?LT")) {
                out.addAll(list(code));
            }
        }
        return out;
    }

    /** A market list's top 20 for a name and exchange ("ALLTOPVOL", "US"), null for no ranking: the market routes set it. */
    public static java.util.function.BiFunction<String, String, List<Stock>> rankings = (name, exchange) -> null;

    /** The members of a list code: its name is a group of the table, or ALL/STOCKETF for a whole market. */
    List<Stock> list(String code) {
        String name = code.substring(0, code.lastIndexOf('.'));
        String exchange = code.substring(code.lastIndexOf('.') + 1, code.lastIndexOf('.') + 3);
        List<Stock> ranked = rankings.apply(name, exchange);
        if (ranked != null) {
            return ranked;
        }
        List<Stock> out = new ArrayList<>();
        for (Stock s : name.matches("ALL|STOCKETF") ? market.market(exchange) : market.group(name)) {
            if (s.exchange.equals(exchange) || name.matches("ALL|STOCKETF")) {
                out.add(s);
            }
        }
        return out;
    }

    private String text(String group, int language) {
        String[] parts = group.split("\\|");
        if (parts.length < 2 || parts[0].isEmpty()) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (Stock s : stocks(parts[0])) {
            if (out.length() > 0) {
                out.append(RS);
            }
            boolean first = true;
            for (int p = 1; p < parts.length; p++) {
                String spec = parts[p];
                if (spec.isEmpty() || spec.contains("=")) {
                    continue;
                }
                if (!first) {
                    out.append(US);
                }
                first = false;
                Stock target = s;
                if (spec.startsWith("U")) {
                    target = s.underlyingStock();
                    spec = spec.substring(1);
                }
                if (target != null) {
                    out.append(record(target, spec, language));
                }
            }
        }
        return out.toString();
    }

    /** One record of a stock in the layout of a field-set spec. */
    String record(Stock s, String spec, int language) {
        String[] asked = spec.split(",");
        for (int i = 0; i < patterns.size(); i++) {
            int lang = match(patterns.get(i), asked);
            if (lang == -2) {
                continue;
            }
            String[] fields = layouts.get(i);
            boolean delayed = fields[0].equals("@delayed");
            Quote q = delayed ? s.delayed() : s.quote();
            StringBuilder out = new StringBuilder();
            boolean first = true;
            for (String f : fields) {
                if (f.startsWith("@")) {
                    continue;
                }
                if (f.startsWith("?hk:")) {
                    if (!s.exchange.equals("HK")) {
                        continue;
                    }
                    f = f.substring(4);
                }
                if (!first) {
                    out.append(FS);
                }
                first = false;
                out.append(value(q, f, lang >= 0 ? lang : language, delayed));
            }
            return out.toString();
        }
        return s.id + String.valueOf(FS) + s.symbol;
    }

    /** -2: no match; -1: a match that names no language; else the language of the matching id. */
    private static int match(String[] pattern, String[] asked) {
        if (pattern.length != asked.length) {
            return -2;
        }
        int lang = -1;
        for (int i = 0; i < pattern.length; i++) {
            String[] alts = pattern[i].split("/");
            int hit = -1;
            for (int a = 0; a < alts.length; a++) {
                if (alts[a].equals(asked[i].trim())) {
                    hit = a;
                }
            }
            if (hit < 0) {
                return -2;
            }
            if (alts.length > 1) {
                lang = hit;
            }
        }
        return lang;
    }

    /** A figure by its name in the layouts and the JSON replies. */
    String value(Quote q, String name, int lang, boolean delayed) {
        Stock s = q.stock;
        boolean open = q.progress > 0;
        switch (name) {
            case "id": return String.valueOf(s.id);
            case "symbol": return s.symbol;
            case "name": return s.name(lang);
            case "short_name": return s.code;
            case "sector_id": return String.valueOf(s.sector);
            case "sector_name": return market.sectorName(s.sector, lang);
            case "type": return String.valueOf(s.type == 99 || s.type == 98 ? 0 : s.type);
            case "currency": return s.currency;
            case "lot": return String.valueOf(s.lot);
            case "exchange": return s.exchange;
            case "year_high": return num(Math.max(s.high52, q.high));
            case "year_low": return num(q.low > 0 ? Math.min(s.low52, q.low) : s.low52);
            case "eps": return num(s.eps);
            case "nav": return num(s.nav);
            case "dividend": return num(s.dividend);
            case "issued_shares": case "listed_shares": return String.valueOf(Math.round(s.issuedMillions * 1e6));
            case "other_listings": {
                StringBuilder b = new StringBuilder();
                for (Stock o : s.otherListings()) {
                    b.append(b.length() > 0 ? ";" : "").append(o.symbol);
                }
                return b.toString();
            }
            case "event_countdown": return s.dividend > 0 ? countdown(s, lang) : "";
            case "event_countdown_detail": return eventCountdown(s, lang);
            case "call_price": return s.type == 24 && s.underlyingStock() != null ? num(s.underlyingStock().prevClose * 0.95) : "";
            case "strike": return s.type == 23 && s.underlyingStock() != null ? num(s.underlyingStock().prevClose * 1.1) : "";
            case "conversion_ratio": return s.type == 23 || s.type == 24 ? "10" : "";
            case "last_trade_date": case "expiry": return s.lastTrade != null ? s.lastTrade + " 00:00:00" : "";
            case "suspension": return "N";
            case "sessions": return sessions(s, q.at);
            case "status": case "market_status": return marketStatus(q);
            case "short_sell_eligible": case "cas_eligible": case "vcm_eligible": case "pos_eligible": return s.type == 0 ? "Y" : "N";
            case "outbound_eligible": case "outbound_eligible_szhk": return s.groups.contains("HSI") || s.exchange.matches("SH|SZ") ? "Y" : "N";
            case "last_update": case "timestamp": return q.time();
            case "prev_close": return num(s.prevClose);
            case "last": return num(q.last);
            case "open": return open ? num(q.open) : "";
            case "high": return open ? num(q.high) : "";
            case "low": return open ? num(q.low) : "";
            case "turnover": return String.valueOf((long) q.turnover);
            case "volume": return String.valueOf((long) q.volume);
            case "bid": return num(q.bid);
            case "ask": return num(q.ask);
            case "buy_volume": return String.valueOf((long) (q.volume * 0.52));
            case "sell_volume": return String.valueOf((long) (q.volume * 0.48));
            case "bid_spread": case "ask_spread": return String.valueOf(spreadIndex(s.tick(q.last)));
            case "bid_queue": return String.valueOf(q.depthVolume(true, 1));
            case "ask_queue": return String.valueOf(q.depthVolume(false, 1));
            case "auction": return "N";
            case "etf_nav": return s.type == 4 ? num(s.nav) : "";
            case "etf_nav_time": case "nav_time": return s.type == 4 ? q.updateTime().toLocalDate() + " 00:00:00" : "";
            case "nav_currency": return s.type == 4 ? s.currency : "";
            case "premium": return s.type == 4 && s.nav > 0 ? num((q.last / s.nav - 1) * 100) : "";
            case "high_low": return highLow(s, q);
            case "news_tc": case "news_sc": case "news_en": return String.valueOf((s.seed() % 5) + 1);
            case "data_quality": return delayed ? "1" : "0";
            case "delayed_time": return s.delayed().time();
            case "delayed_last": return num(s.delayed().last);
            case "price_floor": return num(s.prevClose * 0.9);
            case "price_ceiling": return num(s.prevClose * 1.1);
            case "avg_volume_min": return String.valueOf((long) (s.dayVolume / 330));
            case "avg_turnover_min": return String.valueOf((long) (s.dayVolume / 330 * s.prevClose));
            case "ma10": return num(s.prevClose * 0.99);
            case "ma20": return num(s.prevClose * 0.98);
            case "ma50": return num(s.prevClose * 0.96);
            case "ma100": return num(s.prevClose * 0.95);
            case "ma250": return num(s.prevClose * 0.93);
            case "rsi14": return num(50 + s.closeChangePct * 5);
            default: return "";
        }
    }

    /** Days from the trading day to the next ex-dividend date, which the stock's row places 10 to 40 days on. */
    static int daysToExDate(Stock s) {
        return 10 + s.seed() % 31;
    }

    static LocalDate exDate(Stock s) {
        return s.tradingDay(Market.clock.instant()).plusDays(daysToExDate(s));
    }

    /** The countdown the quote page's dividend header shows as it is: the days to the ex-dividend date, in words. */
    static String countdown(Stock s, int lang) {
        return lang == Market.EN ? "Ex-div in " + daysToExDate(s) + " days" : (lang == Market.SC ? "距除净" : "距除淨") + daysToExDate(s) + "天";
    }

    /** "x#description;countdown#dividend records" as the quote tasks read the event countdown. */
    public String eventCountdown(Stock s, int lang) {
        if (s.dividend <= 0) {
            return "";
        }
        DateTimeFormatter d = DateTimeFormatter.ofPattern("yyyy/MM/dd");
        LocalDate ex = exDate(s);
        String[] event = {"Ex-dividend", "除净", "除淨"};
        String record = s.symbol + ";" + s.name(lang) + ";" + ex.minusDays(30).format(d) + ";" + event[lang] + ";"
                + ex.getYear() + "/12;" + "D;" + s.currency + " " + num(s.dividend / 2) + ";" + ex.format(d) + ";;"
                + ex.plusDays(21).format(d);
        return "E#" + event[lang] + ";" + countdown(s, lang) + "#" + record;
    }

    /** Epoch milliseconds of the trading day's sessions, "start|end;start|end". */
    static String sessions(Stock s, Instant at) {
        LocalDate day = s.tradingDay(at);
        LocalTime[] t = s.sessions();
        ZoneId z = s.zone();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < t.length; i += 2) {
            b.append(b.length() > 0 ? ";" : "").append(day.atTime(t[i]).atZone(z).toInstant().toEpochMilli())
                    .append('|').append(day.atTime(t[i + 1]).atZone(z).toInstant().toEpochMilli());
        }
        return b.toString();
    }

    static String marketStatus(Quote q) {
        return q.stock.trading(q.at) ? "T" : q.progress <= 0 ? "P" : q.progress >= 1 ? "C" : "B";
    }

    private static int spreadIndex(double tick) {
        double[] ticks = {0.001, 0.005, 0.01, 0.02, 0.05, 0.1, 0.2, 0.5, 1, 2, 5};
        for (int i = 0; i < ticks.length; i++) {
            if (Math.abs(ticks[i] - tick) < 1e-9) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * The 52-week band the day's range broke, as the app reads it: in days, lows negative
     * (AppUtils.getHighLowLabelRes), so 365 is the 52-week high and -365 the low; 0 for none.
     */
    public static String highLow(Stock s, Quote q) {
        return q.high > 0 && q.high >= s.high52 ? "365" : q.low > 0 && q.low <= s.low52 ? "-365" : "0";
    }

    /** A price or ratio as the feeds write it: up to four decimals, no exponent. */
    public static String num(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            return "";
        }
        String t = String.format(Locale.US, "%.4f", v);
        t = t.replaceAll("0+$", "");
        return t.endsWith(".") ? t.substring(0, t.length() - 1) : t;
    }

    // ---------------------------------------------------------------- JSON

    private String json(List<String> groups) {
        StringBuilder out = new StringBuilder("{\"root\":{\"gp\":[");
        for (int g = 0; g < groups.size(); g++) {
            if (g > 0) {
                out.append(',');
            }
            String[] parts = groups.get(g).split("\\|");
            List<Stock> stocks = parts.length > 0 && !parts[0].isEmpty() ? new ArrayList<Stock>() : null;
            if (stocks == null) {
                out.append("{\"stock\":[]}");
                continue;
            }
            String first = parts.length > 1 ? parts[1] : "";
            boolean delayed = g > 0 && first.startsWith("^") && first.split(",").length > 1 && first.split(",")[1].equals("-1");
            List<String> objects = new ArrayList<>();
            for (String code : parts[0].split(",")) {
                if (code.matches(".+\\.[A-Z]{2}LT")) {
                    StringBuilder codes = new StringBuilder();
                    for (Stock s : list(code)) {
                        codes.append(codes.length() > 0 ? "," : "").append(s.symbol);
                    }
                    objects.add("{\"id\":\"" + code + "\",\"symbol\":\"" + code + "\",\"r148\":\"" + codes + "\"}");
                    continue;
                }
                for (Stock s : stocks(code)) {
                    String object = object(s, parts, delayed);
                    if (s.groups.contains("IPO") && code.contains(".") && !code.endsWith(".HK")) {
                        // a grey-market provider's code is the code of its quote
                        object = object.replaceFirst("\"stockCode\":\"[^\"]*\"", "\"stockCode\":\"" + code + "\"");
                    }
                    objects.add(object);
                }
            }
            out.append("{\"stock\":[").append(String.join(",", objects)).append("]}");
        }
        return out.append("]}}").toString();
    }

    /** One stock with every named figure; the U and O field sets add its underlying and other listings. */
    String object(Stock s, String[] specs, boolean delayed) {
        Map<String, String> m = fields(s, delayed);
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, String> e : m.entrySet()) {
            out.append(out.length() > 1 ? "," : "").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
        }
        String[] linked = {"linkedQuotesFirst", "linkedQuotesSecond", "linkedQuotesThird", "linkedQuotesFourth"};
        int o = 0;
        for (int p = 1; p < specs.length; p++) {
            String spec = specs[p];
            Stock other = null;
            String key = null;
            if (spec.startsWith("U")) {
                other = s.underlyingStock();
                key = "underlyingQuotes";
            } else if (spec.startsWith("O") && spec.length() > 3 && o < linked.length) {
                String mkt = spec.substring(1, 3).toUpperCase(Locale.ROOT);
                for (Stock x : s.otherListings()) {
                    if (x.exchange.equals(mkt)) {
                        other = x;
                    }
                }
                key = linked[o++];
            }
            if (key != null) {
                out.append(',').append(quote(key)).append(":[{\"stock\":[")
                        .append(other == null ? "" : object(other, new String[0], false)).append("]}]");
            }
        }
        return out.append('}').toString();
    }

    /** The named figures of the JSON replies (the names the app's TextTable reads). */
    Map<String, String> fields(Stock s, boolean delayed) {
        Quote q = s.quote();
        Quote d = s.delayed();
        Quote shown = delayed ? d : q;
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(s.id));
        m.put("symbol", s.symbol);
        m.put("stockCode", s.exchange.equals("HK") || s.exchange.matches("SH|SZ") ? s.code : s.symbol);
        m.put("usCode", s.exchange.equals("US") ? s.code : "");
        m.put("quote", "1");
        for (int l = 0; l < 3; l++) {
            m.put("description" + LANG_KEYS[l], s.name(l));
            m.put("name" + LANG_KEYS[l], s.name(l));
            m.put("altName" + LANG_KEYS[l], s.name(l));
            m.put("eventCountdown" + LANG_KEYS[l], eventCountdown(s, l));
            m.put("firstNewsCount" + LANG_KEYS[l], value(q, "news_en", l, false));
            m.put("newsCountMain" + LANG_KEYS[l], value(q, "news_en", l, false));
            if (s.groups.contains("HSI")) {
                String[] hsi = {"Hang Seng Index", "恒生指数", "恆生指數"};
                m.put("indexConstituent" + LANG_KEYS[l], "HSI.HK|" + hsi[l]);
            }
        }
        m.put("currency", s.currency);
        m.put("lotSize", String.valueOf(s.lot));
        m.put("marketId", String.valueOf(s.type == 99 || s.type == 98 ? 0 : s.type));
        m.put("marketType", s.exchange.matches("SH|SZ") ? "21" : "");
        m.put("exchange", s.exchange);
        m.put("dividend", num(s.dividend));
        m.put("dividendTtm", num(s.dividend));
        m.put("eps", num(s.eps));
        m.put("epsTtm", num(s.eps));
        m.put("nav", num(s.nav));
        m.put("sharesIssued", value(q, "issued_shares", 0, false));
        m.put("floatingSharesIssued", value(q, "issued_shares", 0, false));
        m.put("linkedSymbol", s.underlying);
        m.put("callPrice", value(q, "call_price", 0, false));
        m.put("strike", value(q, "strike", 0, false));
        m.put("entitlementRatio", value(q, "conversion_ratio", 0, false));
        m.put("lastTradeDate", value(q, "last_trade_date", 0, false));
        // days from the trading day to the last trading date
        m.put("remainingDay", s.lastTrade == null ? "" : String.valueOf(Math.max(0,
                java.time.temporal.ChronoUnit.DAYS.between(s.tradingDay(q.at), s.lastTrade))));
        m.put("fiftyTwoWeekHigh", value(q, "year_high", 0, false));
        m.put("fiftyTwoWeekLow", value(q, "year_low", 0, false));
        m.put("fiveDayAverageVolume", String.valueOf((long) (s.dayVolume / 330)));
        m.put("averageVolume3m", num(s.dayVolume / 1000));
        m.put("outboundEligible", value(q, "outbound_eligible", 0, false));
        m.put("casEligible", value(q, "cas_eligible", 0, false));
        m.put("vcmEligible", value(q, "vcm_eligible", 0, false));
        m.put("posEligible", value(q, "pos_eligible", 0, false));
        m.put("delay", delayed ? "1" : "0");
        m.put("delayFlag", delayed ? "1" : "0");
        m.put("lastUpdate", shown.time());
        m.put("prevClose", num(s.prevClose));
        m.put("officialClose", num(s.prevClose));
        m.put("last", num(shown.last));
        m.put("open", value(shown, "open", 0, false));
        m.put("high", value(shown, "high", 0, false));
        m.put("low", value(shown, "low", 0, false));
        m.put("turnover", String.valueOf((long) shown.turnover));
        m.put("volume", String.valueOf((long) shown.volume));
        m.put("delayedLast", num(d.last));
        m.put("delayedPrevClose", num(s.prevClose));
        m.put("delayedLastUpdate", d.time());
        m.put("bidSpread", value(q, "bid_spread", 0, false));
        m.put("askSpread", value(q, "ask_spread", 0, false));
        long bidTotal = 0, askTotal = 0;
        for (int n = 1; n <= 5 && !s.isIndex(); n++) {
            m.put("bidPrice" + n, num(q.depthPrice(true, n)));
            m.put("askPrice" + n, num(q.depthPrice(false, n)));
            m.put("bidVolume" + n, String.valueOf(q.depthVolume(true, n)));
            m.put("askVolume" + n, String.valueOf(q.depthVolume(false, n)));
            bidTotal += q.depthVolume(true, n);
            askTotal += q.depthVolume(false, n);
        }
        m.put("bidVolTotal", String.valueOf(bidTotal));
        m.put("askVolTotal", String.valueOf(askTotal));
        m.put("bidRate", String.valueOf(bidTotal));
        m.put("askRate", String.valueOf(askTotal));
        m.put("premium", value(q, "premium", 0, false));
        m.put("etfNav", value(q, "etf_nav", 0, false));
        m.put("etfNavLastUpdate", value(q, "etf_nav_time", 0, false));
        m.put("navCurrency", value(q, "nav_currency", 0, false));
        m.put("suspension", "N");
        m.put("suspendFlag", "N");
        m.put("highLowIndicator", value(q, "high_low", 0, false));
        m.put("exDateFlag", s.dividend > 0 && daysToExDate(s) == 0 ? "1" : "0");
        m.put("tradingSessions", sessions(s, q.at));
        m.put("marketStatus", marketStatus(q));
        m.put("usMarketStatus", marketStatus(q));
        m.put("usPrevClose", num(s.prevClose));
        m.put("adrConversionRatio", s.exchange.equals("US") && !s.otherListings().isEmpty() ? "8" : "");
        if (s.exchange.equals("US") && !s.isIndex()) {
            Quote pre = s.quote(q.updateTime().toLocalDate().atTime(9, 0).atZone(s.zone()).toInstant());
            m.put("usPreLast", num(s.prevClose + (s.priceAt(0.02) - s.prevClose) / 2));
            m.put("usPreTimestamp", pre.updateTime().toLocalDate() + " 09:00:00");
            if (q.progress >= 1) {
                m.put("usPostLast", num(q.last + s.tick(q.last) * 3));
                m.put("usPostTimestamp", q.updateTime().toLocalDate() + " 17:30:00");
            }
        }
        if (s.type == 98) {
            // crypto: the quote's day is the UTC day; its time is written in UTC
            m.put("lastUpdate", q.at.atZone(ZoneId.of("UTC")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        }
        return m;
    }

    private static String quote(String v) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : v.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\');
            }
            b.append(c);
        }
        return b.append('"').toString();
    }

    // ---------------------------------------------------------------- XML

    private String xml(List<String> groups) {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
        for (String group : groups) {
            out.append("<gp>");
            String[] parts = group.split("\\|");
            if (parts.length > 0 && !parts[0].isEmpty()) {
                for (Stock s : stocks(parts[0])) {
                    Quote q = s.quote();
                    out.append("<stock><s0>").append(s.id).append("</s0><r1>").append(num(s.prevClose))
                            .append("</r1><r2>").append(num(q.last)).append("</r2><r6>").append((long) q.turnover)
                            .append("</r6></stock>");
                }
            }
            out.append("</gp>");
        }
        return out.append("</root>").toString();
    }
}
