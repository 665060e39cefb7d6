package standin.http.market;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.http.HttpStandIn.Call;
import standin.http.HttpStandIn.Reply;
import standin.http.quote.G2ce;
import standin.http.quote.Market;
import standin.http.quote.Market.Quote;
import standin.http.quote.Market.Stock;

/**
 * Stand-in for the ranked and categorised lists of the wdata API: most viewed
 * ({@code getmostviewed(us).ashx}), US China-concept
 * stocks ({@code gethotchinaconceptstock.ashx}), most active US stocks by sector
 * ({@code getmostactiveussector.ashx}), index constituents ({@code getIndexConstituent.ashx}),
 * dual-counter stocks ({@code getDualCounter.ashx}), ETF categories ({@code GetETFCategory.ashx})
 * and the Stock Connect code lists ({@code getstocklist.ashx}).
 *
 * <p>Membership comes from {@code data/market/lists.txt} and the stock table's groups; the order
 * from the figures of {@link Market} (volume, turnover) or the kept view counts. The list replies
 * are the JSON envelope the app's MarketDataProvider reads: Code 100 and the list under Items, each
 * item with its symbol ("s") and figures; a call without the data API's token gets Code 901, as
 * the app's tasks expect before they sign in again.
 */
public final class Lists {

    private final Market market;
    private final Map<String, List<String[]>> rows = new LinkedHashMap<>();

    public Lists(Market market, List<String> lines) {
        this.market = market;
        for (String line : lines) {
            String[] f = line.split("\\|", -1);
            rows.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
        }
    }

    /** The data file's rows of a kind ("views", "index", "adr" ...), fields after the kind. */
    public List<String[]> rows(String kind) {
        return rows.getOrDefault(kind, Collections.emptyList());
    }

    public Market market() {
        return market;
    }

    /**
     * A call carries a token of the data API's sign-in (loginapi.ashx, which the member routes
     * serve): the app sends "Bearer null" until it has signed in.
     */
    private static boolean signedIn(Call call) {
        String auth = call.header("Authorization");
        String token = auth == null || !auth.startsWith("Bearer ") ? "" : auth.substring(7).trim();
        return !token.isEmpty() && !token.equals("null");
    }

    /** {@code getmostviewed.ashx?market=HK|CN|US} and {@code getmostviewedus.ashx}: by today's views. */
    public Reply mostViewed(Call call) {
        String m = call.path.toLowerCase(Locale.ROOT).endsWith("getmostviewedus.ashx") ? "US" : call.param("market", "HK");
        List<Stock> stocks = new ArrayList<>();
        Map<Stock, Long> views = new LinkedHashMap<>();
        for (String[] r : rows("views")) {
            Stock s = market.find(r[1]);
            if (s != null && (m.equalsIgnoreCase(s.exchange) || m.equalsIgnoreCase("CN") && (s.exchange.equals("SH") || s.exchange.equals("SZ")))) {
                stocks.add(s);
                views.put(s, Long.parseLong(r[2]));
            }
        }
        stocks.sort(Comparator.comparing(views::get).reversed());
        return items(call, stocks);
    }

    /** {@code gethotchinaconceptstock.ashx}: the China-concept stocks, the most traded first. */
    public Reply chinaConcept(Call call) {
        List<Stock> stocks = new ArrayList<>();
        for (String[] r : rows("concept")) {
            add(stocks, r[1]);
        }
        stocks.sort(Comparator.comparingDouble((Stock s) -> s.quote().turnover).reversed());
        return items(call, stocks);
    }

    /** {@code getmostactiveussector.ashx?indcode=}: the US stocks of a sector, the highest volume first. */
    public Reply mostActiveUsSector(Call call) {
        List<Stock> stocks = new ArrayList<>();
        int sector = parseInt(call.param("indcode"), -1);
        for (Stock s : market.market("US")) {
            if (s.sector == sector && s.type == 0) {
                stocks.add(s);
            }
        }
        stocks.sort(Comparator.comparingDouble((Stock s) -> s.quote().volume).reversed());
        return items(call, stocks);
    }

    /**
     * {@code getIndexConstituent.ashx?id=}: an index's constituents, the table group that the data
     * file names for the index id (limited to a sector where it names one), in the table's order;
     * an index with no members here lists none.
     */
    public Reply indexConstituent(Call call) {
        return items(call, constituents(call.param("id")));
    }

    private List<Stock> constituents(String indexId) {
        List<Stock> stocks = new ArrayList<>();
        for (String[] r : rows("index")) {
            if (r[1].equals(indexId)) {
                for (Stock s : market.group(r[2])) {
                    if (s.type != 99 && (r.length < 4 || r[3].isEmpty() || s.sector == Integer.parseInt(r[3]))) {
                        stocks.add(s);
                    }
                }
            }
        }
        return stocks;
    }

    /** {@code getDualCounter.ashx}: the RMB counters of the dual-counter stocks. */
    public Reply dualCounter(Call call) {
        List<Stock> stocks = new ArrayList<>();
        for (String[] r : rows("dual")) {
            add(stocks, r[2]);
        }
        return items(call, stocks);
    }

    /**
     * {@code getListedipo.ashx?language=}: the listed IPOs (the data file's listed rows, offer price from the sponsors'
     * rows) at their delayed quotes, "D#update time|" then one record a listing: code;name;industry;offer price;
     * over-subscription;one-lot success rate;first-day change %;change since the offer %;last;change;change %;listing
     * date;currency;industry code.
     */
    public Reply listedIpos(Call call) {
        int lang = language(call);
        Map<String, Double> offers = new LinkedHashMap<>();
        for (String[] r : rows("sponsor")) {
            for (String listing : r[2].split(",")) {
                offers.put(listing.split(":")[0], Double.parseDouble(listing.split(":")[1]));
            }
        }
        // the quality (D: 15 minutes delayed, the figures served) before '#'
        StringBuilder sb = new StringBuilder("D#").append(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.US)
                .format(Market.clock.instant().minusSeconds(900).atZone(ZoneId.of("Asia/Hong_Kong"))));
        for (String[] r : rows("listed")) {
            Stock s = market.find(r[1]);
            Quote q = s.delayed();
            double offer = offers.get(s.symbol);
            sb.append('|').append(s.code).append(';').append(s.name(lang)).append(';').append(market.sectorName(s.sector, lang))
                    .append(';').append(G2ce.num(offer)).append(';').append(r[3]).append(';').append(r[4]).append(';').append(r[5])
                    .append(';').append(String.format(Locale.US, "%.2f", (q.last - offer) / offer * 100))
                    .append(';').append(G2ce.num(q.last)).append(';').append(G2ce.num(q.change)).append(';').append(G2ce.num(q.changePct))
                    .append(';').append(r[2]).append(';').append(s.currency).append(';').append(s.sector);
        }
        return Reply.text(sb.toString());
    }

    /** {@code GetETFCategory.ashx?lang=}: each category's name and the HK codes in it, as a JSON array. */
    public Reply etfCategories(Call call) {
        int lang = language(call);
        StringBuilder sb = new StringBuilder("[");
        for (String[] r : rows("etf")) {
            sb.append(sb.length() > 1 ? "," : "").append("{\"name\":").append(quote(r[1 + lang])).append(",\"codes\":[");
            String[] symbols = r[4].split(",");
            for (int i = 0; i < symbols.length; i++) {
                Stock s = market.find(symbols[i]);
                if (s != null) {
                    sb.append(i > 0 ? "," : "").append(quote(s.code));
                }
            }
            sb.append("]}");
        }
        return Reply.json(sb.append(']').toString());
    }

    /**
     * {@code getstocklist.ashx?market_id=}: the codes of a Stock Connect list, "code;name" records
     * split by '|': northbound SHHK_NB (Shanghai stocks) and SZHK_NB (Shenzhen), southbound
     * SH_SZ_HK_SB and SZHK_SB (the HK stocks in the indices the data file names for it). An
     * unknown list answers "1", the reply the app's task reads as no data. Without showdesp the
     * list is an A-share index's constituents (market_id the index id, as getIndexConstituent
     * takes it): their codes alone, split by '|'.
     */
    public Reply stockList(Call call) {
        String id = call.param("market_id", "");
        if (call.param("showdesp") == null) {
            StringBuilder codes = new StringBuilder();
            for (Stock s : constituents(id)) {
                codes.append(codes.length() > 0 ? "|" : "").append(s.code);
            }
            return Reply.text(codes.toString());
        }
        List<Stock> stocks = connect(id);
        if (stocks.isEmpty()) {
            return Reply.text("1");
        }
        int lang = language(call);
        StringBuilder sb = new StringBuilder();
        for (Stock s : stocks) {
            sb.append(sb.length() > 0 ? "|" : "").append(s.code).append(';').append(s.name(lang));
        }
        return Reply.text(sb.toString());
    }

    private List<Stock> connect(String id) {
        List<Stock> stocks = new ArrayList<>();
        for (String[] r : rows("connect")) {
            if (r[1].equals(id)) {
                for (String group : r[2].split(",")) {
                    for (Stock s : market.group(group)) {
                        if (s.type == 0 && s.exchange.equals(r[3]) && !stocks.contains(s)) {
                            stocks.add(s);
                        }
                    }
                }
            }
        }
        return stocks;
    }

    private static final List<String> RANKINGS = java.util.Arrays.asList("TOPTURNOVER", "TOPVOL", "TOPGAINPCT", "TOPLOSSPCT", "TOPGAIN", "TOPLOSS");

    /**
     * The top-20 rankings that g2ce getQuote gives for a list item "category + ranking" on an
     * exchange ("ALLTOPVOL.USRLT", "SHHKTOPGAINPCT.SHRLT"): the category's stocks of the exchange
     * (ALL stocks and funds, ETF, WARRANTS, CBBC, a table group such as NASDAQ or GEM, SHHK/SZHK
     * the Stock Connect list of that direction), the first 20 by turnover, volume, change or
     * change %; null when the name is no ranking.
     */
    public List<Stock> top20(String name, String exchange) {
        java.util.regex.Matcher period = java.util.regex.Pattern.compile("(ALL|STOCKETF)(HIST|1M|3M|6M|1Y|3Y)(HIGH|LOW)").matcher(name);
        if (period.matches()) {
            return highLow(period.group(2), period.group(3).equals("LOW"), exchange);
        }
        String ranking = null;
        for (String r : RANKINGS) {
            ranking = name.endsWith(r) ? r : ranking;
        }
        if (ranking == null) {
            return null;
        }
        String category = name.substring(0, name.length() - ranking.length());
        List<Stock> stocks = new ArrayList<>();
        if (category.matches("SHHK|SZHK")) {
            stocks.addAll(connect(exchange.equals("HK") ? category + "_SB" : category + "_NB"));
        } else {
            boolean byType = category.matches("ALL|ETF|WARRANTS|CBBC");
            for (Stock s : byType ? market.market(exchange) : market.group(category)) {
                boolean in = category.equals("ALL") ? s.type == 0 || s.type == 4
                        : category.equals("ETF") ? s.type == 4
                        : category.equals("WARRANTS") ? s.type == 23
                        : !category.equals("CBBC") || s.type == 24;
                if (in && s.exchange.equals(exchange)) {
                    stocks.add(s);
                }
            }
        }
        Comparator<Stock> order;
        switch (ranking) {
            case "TOPTURNOVER":
                order = Comparator.comparingDouble((Stock s) -> -s.quote().turnover);
                break;
            case "TOPVOL":
                order = Comparator.comparingDouble((Stock s) -> -s.quote().volume);
                break;
            case "TOPGAINPCT":
                order = Comparator.comparingDouble((Stock s) -> -s.quote().changePct);
                break;
            case "TOPLOSSPCT":
                order = Comparator.comparingDouble((Stock s) -> s.quote().changePct);
                break;
            case "TOPGAIN":
                order = Comparator.comparingDouble((Stock s) -> -s.quote().change);
                break;
            default:
                order = Comparator.comparingDouble((Stock s) -> s.quote().change);
                break;
        }
        stocks.sort(order);
        return stocks.size() > 20 ? new ArrayList<>(stocks.subList(0, 20)) : stocks;
    }

    /**
     * A period's high or low list (HighLowListFragment's list items such as "STOCKETF1YHIGH.HKLT"):
     * the exchange's stocks and funds nearest their 52-week high (low) first. The table keeps no
     * other period's high and low, so their lists are empty.
     */
    private List<Stock> highLow(String period, boolean low, String exchange) {
        List<Stock> stocks = new ArrayList<>();
        for (Stock s : period.equals("1Y") ? market.market(exchange) : Collections.<Stock>emptyList()) {
            if (s.type == 0 || s.type == 4) {
                stocks.add(s);
            }
        }
        stocks.sort(Comparator.comparingDouble((Stock s) -> low ? s.quote().last / s.low52 : -s.quote().last / s.high52));
        return stocks;
    }

    /**
     * {@code getindexrelated.ashx?type=w|c}: the underlyings that have warrants (w) or CBBCs (c) in
     * the table, "name;id" records split by '#'; "1" when none has.
     */
    public Reply indexRelated(Call call) {
        int type = "c".equals(call.param("type")) ? 24 : 23;
        int lang = language(call);
        List<Stock> underlyings = new ArrayList<>();
        for (Stock s : market.all()) {
            Stock u = s.underlyingStock();
            if (s.type == type && u != null && !underlyings.contains(u)) {
                underlyings.add(u);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Stock u : underlyings) {
            sb.append(sb.length() > 0 ? "#" : "").append(u.name(lang)).append(';').append(u.id);
        }
        return Reply.text(sb.length() == 0 ? "1" : sb.toString());
    }

    private void add(List<Stock> stocks, String symbol) {
        Stock s = market.find(symbol);
        if (s != null) {
            stocks.add(s);
        }
    }

    /** The list envelope with each stock's symbol, name and figures now. */
    private Reply items(Call call, List<Stock> stocks) {
        if (!signedIn(call)) {
            return Reply.json("{\"Code\":901,\"Message\":\"token expired\",\"Items\":[]}");
        }
        int lang = language(call);
        StringBuilder sb = new StringBuilder();
        String updated = "";
        for (Stock s : stocks) {
            Quote q = s.quote();
            updated = updated.compareTo(q.time()) < 0 ? q.time() : updated;
            sb.append(sb.length() > 0 ? "," : "").append("{\"s\":").append(quote(s.symbol))
                    .append(",\"n\":").append(quote(s.name(lang)))
                    .append(",\"l\":").append(quote(G2ce.num(q.last)))
                    .append(",\"c\":").append(quote(G2ce.num(q.change)))
                    .append(",\"pc\":").append(quote(G2ce.num(q.changePct)))
                    .append(",\"r\":").append(quote(G2ce.num(q.low) + "-" + G2ce.num(q.high)))
                    .append(",\"v\":").append(quote(String.valueOf((long) q.volume)))
                    .append(",\"pcls\":").append(quote(G2ce.num(s.prevClose)))
                    .append(",\"o\":").append(quote(G2ce.num(q.open))).append('}');
        }
        if (updated.isEmpty()) {
            updated = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .format(Market.clock.instant().atZone(ZoneId.of("Asia/Hong_Kong")));
        }
        return Reply.json("{\"Code\":100,\"Message\":\"OK\",\"LastUpdate\":" + quote(updated) + ",\"Items\":[" + sb + "]}");
    }

    /** The language of a call's lang or language parameter: Market.EN, SC or TC. */
    public static int language(Call call) {
        String l = call.param("lang", call.param("language", "en"));
        return l.equalsIgnoreCase("sc") ? Market.SC : l.equalsIgnoreCase("tc") ? Market.TC : Market.EN;
    }

    static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** A JSON string literal. */
    public static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
