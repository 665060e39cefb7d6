/*
 * Builds every reply from the quote table at request time. Several fields hold constants or fixed
 * multiples of table prices, where the real servlets send each instrument's own data, as noted
 * below.
 */
package standin.http.quote;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import standin.http.HttpStandIn;
import standin.http.quote.Market.Quote;
import standin.http.quote.Market.Stock;

/**
 * Stand-in for the '#'-delimited quote servlets: {@code /servlet/getDynamicQuote} (lists of codes,
 * index and industry lists, related warrants and CBBCs of the kind asked, 52-week high/low ranks, single-stock
 * depth with brokers and ticks), {@code /servlet/getMobileQuote} (streaming-quality quotes, top 20 of the
 * market asked: HK main board, warrants, CBBCs or GEM) and the
 * delayed quote CDF ({@code getdelayquotecdf.ashx}). Rows are computed from the {@link Market} table;
 * the q bitmask picks the row's figures (last, previous close, high, low, open, volume, turnover,
 * ask, bid), s bit 2 adds the description and the f bitmask the 52-week (1|2), dividend (4|8),
 * closes (16) and NAV (32) sections, in that order.
 */
public final class Dynamic {

    private final Market market;

    public Dynamic(Market market) {
        this.market = market;
    }

    private static int language(HttpStandIn.Call call) {
        String l = call.param("lang", call.param("language", "en"));
        return l.equalsIgnoreCase("sc") ? Market.SC : l.equalsIgnoreCase("tc") ? Market.TC : Market.EN;
    }

    private static int intParam(HttpStandIn.Call call, String name, int fallback) {
        try {
            return Integer.parseInt(call.param(name, String.valueOf(fallback)).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private List<Stock> ids(String list) {
        List<Stock> out = new ArrayList<>();
        if (list != null) {
            for (String id : list.split(",")) {
                Stock s = id.trim().matches("-?\\d+") ? market.byId(Long.parseLong(id.trim())) : market.find(id);
                if (s != null) {
                    out.add(s);
                }
            }
        }
        return out;
    }

    public HttpStandIn.Reply dynamicQuote(HttpStandIn.Call call) {
        int lang = language(call);
        if (call.param("type") != null && call.param("stockid") != null) {
            List<Stock> one = ids(call.param("stockid"));
            return HttpStandIn.Reply.text(one.isEmpty() ? "" : single(one.get(0), intParam(call, "type", 21), lang,
                    intParam(call, "baq", 5), intParam(call, "brq", 10), intParam(call, "trade", 5)));
        }
        List<Stock> stocks;
        if (call.param("indexid") != null) {
            stocks = ids(call.param("indexid"));
        } else if (call.param("stockid") != null) {
            stocks = ids(call.param("stockid"));
        } else if (call.param("industryconstid") != null) {
            // an industry of the HK static data: its HK stocks
            stocks = new ArrayList<>();
            for (Stock s : market.market("HK")) {
                if (s.type == 0 && s.sector == intParam(call, "industryconstid", 0)) {
                    stocks.add(s);
                }
            }
            stocks = byTurnover(stocks, intParam(call, "industrytop", 20));
        } else if (call.param("relatedid") != null) {
            Stock under = market.byId(intParam(call, "relatedid", 0));
            stocks = new ArrayList<>();
            int type = call.param("relatedcbbc") != null ? 24 : 23;
            // the kind asked: C (call, bull), P (put, bear) or ALL
            String kind = call.param(type == 24 ? "relatedcbbc" : "relatedwarrant", "ALL");
            for (Stock s : market.all()) {
                if (under != null && s.type == type && under.symbol.equals(s.underlying)
                        && (kind.equalsIgnoreCase("ALL") || kind.equalsIgnoreCase(callPut(s)))) {
                    stocks.add(s);
                }
            }
            stocks = byTurnover(stocks, intParam(call, "relatedtop", 50));
        } else if (call.param("toprank") != null) {
            stocks = yearHighLow(call.param("toprank"), intParam(call, "marketid", 1));
        } else {
            stocks = new ArrayList<>();
        }
        // the host names the quality: dpdata (2) the 15-minute delayed quotes
        return HttpStandIn.Reply.text(rows(stocks, intParam(call, "q", 511), intParam(call, "s", 0), intParam(call, "f", 0), lang,
                call.host.startsWith("dpdata")));
    }

    /** The stocks of a list ordered by turnover, at most top of them. */
    private static List<Stock> byTurnover(List<Stock> list, int top) {
        List<Stock> out = new ArrayList<>(list);
        out.sort(Comparator.comparingDouble((Stock s) -> -s.quote().turnover));
        return out.size() > top ? out.subList(0, top) : out;
    }

    /**
     * Stocks of a market (1 HK, 2 SH/SZ, 3 US) nearest their 52-week high (toprank Q), or low
     * (K, the app's year-low rank; "L", "LOW").
     */
    private List<Stock> yearHighLow(String rank, int marketId) {
        List<Stock> out = new ArrayList<>();
        for (Stock s : market.all()) {
            boolean in = marketId == 2 ? s.exchange.matches("SH|SZ") : marketId == 3 ? s.exchange.equals("US") : s.exchange.equals("HK");
            if (in && s.type != 99 && s.type != 98) {
                out.add(s);
            }
        }
        boolean low = rank.equalsIgnoreCase("K") || rank.toUpperCase().startsWith("L");
        out.sort(Comparator.comparingDouble((Stock s) -> low ? s.quote().last / s.low52 : -s.quote().last / s.high52));
        return out;
    }

    String rows(List<Stock> stocks, int q, int s, int f, int lang, boolean delayed) {
        StringBuilder out = new StringBuilder().append(stocks.size());
        for (Stock st : stocks) {
            Quote qt = delayed ? st.delayed() : st.quote();
            out.append('#').append(st.id);
            if ((s & 2) != 0) {
                out.append('#').append(st.name(lang)).append(';').append(st.type == 99 ? 0 : st.type);
                if (st.type == 23 || st.type == 24) {
                    out.append(';').append(callPut(st));
                }
            }
            if ((f & 3) != 0) {
                out.append('#').append(G2ce.num(Math.max(st.high52, qt.high))).append(';')
                        .append(G2ce.num(qt.low > 0 ? Math.min(st.low52, qt.low) : st.low52));
            }
            if ((f & 12) != 0) {
                out.append('#').append(G2ce.num(st.dividend)).append(';').append(G2ce.num(st.eps)).append(';')
                        .append(G2ce.num(st.issuedMillions));
            }
            if ((f & 16) != 0) {
                // The closes section is 0.98 of the table price at progress 0, then 0.96 and 0.93
                // of the previous close, for every stock. The real servlet sends the stock's
                // recorded closing prices.
                out.append('#').append(G2ce.num(st.priceAt(0) * 0.98)).append(';').append(G2ce.num(st.prevClose * 0.96))
                        .append(';').append(G2ce.num(st.prevClose * 0.93));
            }
            if ((f & 32) != 0) {
                out.append('#').append(G2ce.num(st.nav)).append('#').append(st.type == 4 ? G2ce.num(st.nav) : "0")
                        .append(';').append(qt.updateTime().toLocalDate()).append(';').append(st.currency);
            }
            out.append('#').append(row(qt, q));
        }
        return out.append('#').append(time(stocks, delayed)).toString();
    }

    /** The figures the q bitmask asks for, ';' separated. */
    static String row(Quote qt, int q) {
        double[] v = {qt.last, qt.stock.prevClose, qt.high, qt.low, qt.open, qt.volume, qt.turnover, qt.ask, qt.bid};
        StringBuilder b = new StringBuilder();
        for (int bit = 0; bit < v.length; bit++) {
            if ((q & (1 << bit)) != 0) {
                b.append(b.length() > 0 ? ";" : "").append(bit == 5 || bit == 6 ? String.valueOf((long) v[bit]) : G2ce.num(v[bit]));
            }
        }
        return b.toString();
    }

    private String time(List<Stock> stocks, boolean delayed) {
        Stock first = stocks.isEmpty() ? market.find("HSI.HK") : stocks.get(0);
        return (delayed ? first.delayed() : first.quote()).time("yyyy/MM/dd HH:mm:ss");
    }

    /**
     * One stock's page: "W" (first) or "U" (update), code, kind (S stock, W warrant, C CBBC, E other),
     * the static part on a first request, the dynamic part, ask and bid with their queues, then the
     * ticks and broker queues (level 3) or two free-text lines (level 1).
     */
    String single(Stock s, int type, int lang, int queue, int brokers, int trades) {
        int level = type <= 22 ? 1 : type <= 26 ? 2 : 3;
        boolean update = type == 22 || type == 26 || type == 29;
        String kind = s.type == 0 ? "S" : s.type == 23 ? "W" : s.type == 24 ? "C" : "E";
        Quote q = s.quote();
        StringBuilder b = new StringBuilder(update ? "U" : "W").append('#').append(s.id).append('#').append(kind);
        if (!update) {
            b.append('#').append(s.name(lang));
            if (level == 3) {
                b.append(';').append(G2ce.num(s.high52)).append(';').append(G2ce.num(s.low52));
            }
            if (level == 1 && !kind.equals("S")) {
                Stock u = s.underlyingStock();
                // Warrant and CBBC terms here are multiples of the underlying's previous close
                // (1.1, and 0.95 for CBBCs), and further on they are constants shared by every
                // instrument. The real servlet sends each issue's own terms.
                b.append(';').append(G2ce.num(u == null ? 0 : u.prevClose * 1.1)).append(';').append(0)
                        .append(';').append(u == null ? 0 : u.id);
                if (kind.equals("C")) {
                    b.append(';').append(G2ce.num(u == null ? 0 : u.prevClose * 0.95));
                }
            }
            if (level != 3) {
                b.append(';').append(s.lot);
            }
            if (level == 1) {
                if (kind.equals("S")) {
                    b.append(';').append(G2ce.num(s.eps)).append(';').append(Math.round(s.issuedMillions * 1e6)).append(';')
                            .append(G2ce.num(s.dividend)).append(';').append(G2ce.num(s.high52)).append(';').append(G2ce.num(s.low52));
                } else {
                    b.append(";10;30;A;").append(callPut(s));
                }
                b.append(';').append(s.currency);
            }
        }
        b.append('#').append(q.time("HH:mm")).append(';').append(G2ce.num(q.high)).append(';').append(G2ce.num(q.low)).append(';')
                .append(G2ce.num(q.open)).append(';').append(G2ce.num(s.prevClose)).append(';').append(G2ce.num(q.last)).append(';')
                .append(G2ce.num(q.last)).append(';').append((long) q.volume).append(';').append((long) q.turnover);
        if (level == 1) {
            if (!kind.equals("S")) {
                b.append(";0;0");
                if (kind.equals("W")) {
                    b.append(";5;30;0.5");
                }
                if (!update) {
                    b.append(";8");
                    if (kind.equals("C")) {
                        b.append(";5");
                    }
                }
            }
            if (!update) {
                b.append(";;");
            }
            if (!kind.equals("S") && !update) {
                b.append(";0;0");
            }
        }
        for (boolean bidSide : new boolean[]{false, true}) {
            b.append('#').append(G2ce.num(bidSide ? q.bid : q.ask));
            for (int n = 1; level > 1 && n <= queue; n++) {
                b.append(';').append(q.depthOrders(bidSide, n)).append(';').append(q.depthVolume(bidSide, n));
            }
        }
        if (level > 1) {
            b.append('#').append(ticks(q, trades));
            if (level == 3) {
                b.append('#').append(brokerQueue(s, q, false, brokers)).append('#').append(brokerQueue(s, q, true, brokers));
            }
        } else if (!update) {
            b.append("##");
        }
        return b.toString();
    }

    /** A warrant's or CBBC's kind as the table names it: "P" for a put or bear, "C" for a call or bull. */
    public static String callPut(Stock s) {
        return s.name(Market.EN).matches(".*\\b(PUT|BEAR)\\b.*") ? "P" : "C";
    }

    /** The last trades: "HHmmss;quantity;price;type" joined by '|', newest first. */
    public static String ticks(Quote q, int count) {
        StringBuilder b = new StringBuilder();
        java.time.ZonedDateTime t = q.updateTime();
        for (int i = 0; i < count && q.progress > 0; i++) {
            // These ticks are generated, not recorded trades as the real servlet sends. They are
            // spaced 17 seconds back from the update time, priced from the table's price path,
            // sized from the stock's seed, and marked A when the price is at or above the ask.
            java.time.ZonedDateTime at = t.minusSeconds(17L * i);
            double p = q.stock.priceAt(Math.max(0, q.progress - i * 0.0009));
            b.append(b.length() > 0 ? "|" : "").append(at.format(java.time.format.DateTimeFormatter.ofPattern("HHmmss")))
                    .append(';').append(q.stock.lot * (1 + (q.stock.seed() + i * 5) % 9)).append(';').append(G2ce.num(p))
                    .append(';').append(p >= q.ask ? "A" : "B");
        }
        return b.toString();
    }

    /** Broker numbers by spread level: "+1" or "-1" opens each level after the first, as the parser reads it. */
    public static String brokerQueue(Stock s, Quote q, boolean bid, int count) {
        StringBuilder b = new StringBuilder();
        int level = 0;
        for (int i = 0; i < count; i++) {
            if (i > 0 && i % 4 == 0) {
                level++;
                b.append(';').append(bid ? "-" : "+").append(level);
            }
            // Broker numbers are derived from the seed among the COUNT ids from ID_BASE, four per
            // spread level. The real queue shows the brokers actually queued.
            int broker = Brokers.ID_BASE + (s.seed() / (bid ? 3 : 7) + i * 37) % Brokers.COUNT;
            b.append(b.length() > 0 ? ";" : "").append(broker);
        }
        return b.toString();
    }

    /** getMobileQuote: streaming-quality quotes (type 24 first, 27 update) and the top 20 (type 23). */
    public HttpStandIn.Reply mobileQuote(HttpStandIn.Call call) {
        int lang = language(call);
        int type = intParam(call, "type", 24);
        if (type == 23) {
            return HttpStandIn.Reply.text(top20(call.param("category", ""), intParam(call, "stockid", 0),
                    intParam(call, "top", 20), lang));
        }
        List<Stock> stocks = ids(call.param("stockIdList"));
        StringBuilder rows = new StringBuilder();
        for (Stock s : stocks) {
            Quote q = s.quote();
            rows.append(rows.length() > 0 ? "+" : "").append(s.id);
            if (type != 27) {
                rows.append(';').append(s.name(lang));
            }
            rows.append(';').append(G2ce.num(s.prevClose)).append(';').append(G2ce.num(q.last)).append(';')
                    .append((long) q.volume).append(';').append((long) q.turnover).append(';').append(G2ce.num(q.ask))
                    .append(';').append(G2ce.num(q.bid)).append(';').append(G2ce.num(q.high)).append(';').append(G2ce.num(q.low));
        }
        return HttpStandIn.Reply.text("0#" + rows + (type != 27 ? "#" + time(stocks, false) : ""));
    }

    /**
     * The top 20 of a market (1 HK main-board stocks, 3 warrants, 10 CBBCs, 6 GEM stocks): by % change
     * (category "A" gainers, "B" losers), by price change ("G" gainers, "L" losers), "V" volume or else
     * ("T") turnover.
     */
    String top20(String category, int marketId, int top, int lang) {
        int type = marketId == 3 ? 23 : marketId == 10 ? 24 : 0;
        List<Stock> list = new ArrayList<>();
        for (Stock s : market.market("HK")) {
            if ((s.type == type || (type == 0 && s.type == 4)) && s.groups.contains("GEM") == (marketId == 6)) {
                list.add(s);
            }
        }
        String c = category.toUpperCase();
        list.sort(Comparator.comparingDouble((Stock s) -> c.startsWith("A") ? -s.quote().changePct
                : c.startsWith("B") ? s.quote().changePct : c.startsWith("G") ? -s.quote().change
                : c.startsWith("L") ? s.quote().change : c.startsWith("V") ? -s.quote().volume : -s.quote().turnover));
        StringBuilder rows = new StringBuilder();
        for (Stock s : list.subList(0, Math.min(top, list.size()))) {
            Quote q = s.quote();
            rows.append(rows.length() > 0 ? "=" : "").append(s.id).append(';').append(s.name(lang)).append(';')
                    .append(G2ce.num(q.last)).append(';').append(G2ce.num(q.change)).append(';').append(G2ce.num(q.changePct))
                    .append(';').append((long) q.volume).append(';').append((long) q.turnover).append(';').append(G2ce.num(q.bid))
                    .append(';').append(G2ce.num(q.ask)).append(';').append(G2ce.num(q.high)).append(';').append(G2ce.num(q.low))
                    .append(';').append(G2ce.num(q.open)).append(';').append(G2ce.num(s.prevClose));
        }
        return (marketId == 3 ? 3 : marketId == 10 ? 10 : 1) + "#" + c + "#" + rows + "#" + time(list, false);
    }

    /**
     * The delayed quote CDF: DataType=2 gives "id;name;last;change;%;time;volume;turnover;ask;bid"
     * rows, DataType=1 the stock detail row; figures are those of 15 minutes before.
     */
    public HttpStandIn.Reply delayQuote(HttpStandIn.Call call) {
        int lang = language(call);
        List<Stock> stocks = ids(call.param("Symbol"));
        StringBuilder b = new StringBuilder();
        boolean detail = "1".equals(call.param("DataType"));
        for (Stock s : stocks) {
            Quote q = s.delayed();
            b.append(b.length() > 0 ? "#" : "").append(s.id).append(';');
            if (detail) {
                double pe = s.eps == 0 ? 0 : q.last / s.eps;
                b.append("S;").append(s.name(lang)).append(';').append(G2ce.num(q.last)).append(';').append(G2ce.num(q.bid))
                        .append(';').append(G2ce.num(q.ask)).append(';').append(G2ce.num(q.open)).append(';')
                        .append(G2ce.num(s.prevClose)).append(';').append(G2ce.num(q.change)).append(';')
                        .append(G2ce.num(q.changePct)).append(';').append(G2ce.num(q.high)).append(';').append(G2ce.num(q.low))
                        .append(';').append((long) q.volume).append(';').append((long) q.turnover).append(';')
                        .append(G2ce.num(s.eps)).append(';').append(G2ce.num(q.last == 0 ? 0 : s.dividend / q.last * 100))
                        .append(';').append(G2ce.num(pe)).append(';').append(s.lot).append(';')
                        .append(G2ce.num(s.issuedMillions * q.last)).append(';').append(G2ce.num(s.high52)).append(';')
                        .append(G2ce.num(s.low52)).append(';').append(q.time("yyyy-MM-dd HH:mm")).append(';')
                        .append(G2ce.num(s.dividend)).append(";N;").append(s.currency).append(';')
                        .append(G2ce.num(s.nav == 0 ? 0 : q.last / s.nav)).append(";;;;");
            } else {
                b.append(s.name(lang)).append(';').append(G2ce.num(q.last)).append(';').append(G2ce.num(q.change)).append(';')
                        .append(G2ce.num(q.changePct)).append(';').append(q.time("yyyy-MM-dd HH:mm")).append(';')
                        .append((long) q.volume).append(';').append((long) q.turnover).append(';').append(G2ce.num(q.ask))
                        .append(';').append(G2ce.num(q.bid));
            }
        }
        return HttpStandIn.Reply.text(b.toString());
    }

    /**
     * getdelayindex.ashx (112): the indices of a market (1 and 4 HK, 5 Shanghai, 10 Shenzhen, 7 the
     * world with each index's region) as XML, one {@code <index>} of positional elements each.
     */
    public HttpStandIn.Reply delayIndex(HttpStandIn.Call call) {
        int lang = language(call);
        int marketId = intParam(call, "market_id", 1);
        String[][] regions = {{"Hong Kong", "香港", "香港"}, {"China", "中国", "中國"}, {"United States", "美国", "美國"}};
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root>");
        for (Stock s : market.group("INDEX")) {
            boolean in = marketId == 7 || (marketId == 5 ? s.exchange.equals("SH") : marketId == 10 ? s.exchange.equals("SZ")
                    : s.exchange.equals("HK"));
            if (!in) {
                continue;
            }
            Quote q = s.quote();
            String[] v = {String.valueOf(s.id), s.name(lang), G2ce.num(q.last), G2ce.num(q.change), G2ce.num(q.changePct),
                    G2ce.num(q.progress > 0 ? q.high : q.last), G2ce.num(q.progress > 0 ? q.low : q.last),
                    G2ce.num(s.prevClose * 1.03), G2ce.num(s.prevClose * 0.96), G2ce.num(s.high52), G2ce.num(s.low52),
                    String.valueOf((long) q.turnover), q.time("yyyy-MM-dd HH:mm")};
            b.append("<index>");
            for (int i = 0; i < v.length; i++) {
                b.append("<f").append(i).append('>').append(v[i].replace("&", "&amp;")).append("</f").append(i).append('>');
            }
            int n = v.length;
            if (marketId == 7) {
                String region = regions[s.exchange.equals("US") ? 2 : s.exchange.matches("SH|SZ") ? 1 : 0][lang];
                b.append("<f").append(n).append('>').append(region).append("</f").append(n++).append('>');
            }
            b.append("<f").append(n).append('>').append(G2ce.num(q.progress > 0 ? q.open : s.prevClose)).append("</f").append(n++)
                    .append('>').append("<f").append(n).append('>').append(G2ce.num(s.prevClose)).append("</f").append(n).append('>');
            b.append("</index>");
        }
        return HttpStandIn.Reply.xml(b.append("</root>").toString());
    }
}
