/*
 * Keeps each member's portfolios only in this object's memory, keyed by the memberid parameter, so
 * they are lost when the process ends; the real service keeps them between sessions. Holdings here
 * are valued from the quote table.
 */
package standin.http.portfolio;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.http.HttpStandIn;
import standin.http.quote.Market;

/**
 * Stand-in for Portfolio Anywhere, the members' portfolios kept on the server: the portfolios,
 * totals, holdings and holdings' news of a member (getportfoliocdf.ashx, datatype 1, 3, 2, 5), the
 * changes the app sends (manageportfolio.ashx, action 1-3 portfolios, 7-9 holdings) and the
 * distribution chart page (portfoliodist.aspx). Holdings are HK stocks of the quote stand-in's
 * table, valued at their price now (real=1) or 15 minutes back.
 */
public final class Anywhere {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.ROOT);
    private static final int PAGE_SIZE = 20;

    /** A holding: bought (pos 1) or sold short (pos 0) shares at an entry price. */
    static final class Holding {
        int seq, code, shares, pos;
        double entry;
    }

    static final class Portfolio {
        final int id;
        String name;
        final List<Holding> holdings = new ArrayList<>();
        int nextSeq = 1;

        Portfolio(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Market market;
    private final Map<String, Map<Integer, Portfolio>> members = new HashMap<>();
    private int nextId = 1001;

    public Anywhere(Market market) {
        this.market = market;
    }

    private Map<Integer, Portfolio> portfolios(HttpStandIn.Call call) {
        return members.computeIfAbsent(call.param("memberid", ""), m -> new LinkedHashMap<>());
    }

    private static int number(HttpStandIn.Call call, String name) {
        try {
            return Integer.parseInt(call.param(name, "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** getportfoliocdf.ashx: "1" without a member; "2" for a portfolio the member has not. */
    public synchronized HttpStandIn.Reply portfolio(HttpStandIn.Call call) {
        if (call.param("memberid", "").isEmpty() || call.param("memberid").equals("null")) {
            return HttpStandIn.Reply.text("1");
        }
        Map<Integer, Portfolio> own = portfolios(call);
        String type = call.param("datatype", "1");
        if (type.equals("1")) {
            StringBuilder b = new StringBuilder();
            for (Portfolio p : own.values()) {
                b.append(b.length() > 0 ? "|" : "").append(p.id).append(';').append(p.name);
            }
            return HttpStandIn.Reply.text(b + "#");
        }
        Portfolio p = own.get(number(call, "pid"));
        if (p == null) {
            return HttpStandIn.Reply.text("2");
        }
        boolean real = "1".equals(call.param("real"));
        int lang = "sc".equals(call.param("language")) ? Market.SC : "tc".equals(call.param("language")) ? Market.TC : Market.EN;
        StringBuilder b = new StringBuilder().append(p.id).append(';').append(p.name).append('#').append(totals(p, real));
        if (type.equals("3")) {
            return HttpStandIn.Reply.text(b.toString());
        }
        int pages = Math.max(1, (p.holdings.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int page = Math.min(Math.max(1, number(call, "pageno")), pages);
        b.append('#').append(page).append(';').append(pages);
        for (Holding h : p.holdings.subList((page - 1) * PAGE_SIZE, Math.min(p.holdings.size(), page * PAGE_SIZE))) {
            Market.Stock s = market.find(String.valueOf(h.code));
            if (type.equals("5")) {
                // the holdings' news: each stock with no headline of its own here
                b.append('|').append(h.code).append(';').append(s.name(lang)).append(";0");
                continue;
            }
            Market.Quote q = real ? s.quote() : s.delayed();
            double cost = h.entry * h.shares, value = q.last * h.shares, pl = (h.pos == 1 ? 1 : -1) * (value - cost);
            b.append('|').append(h.code).append(';').append(s.name(lang)).append(';').append(num(q.last)).append(';')
                    .append(num(q.change)).append(';').append(num(q.changePct)).append(';').append(num(h.entry)).append(';')
                    .append(h.shares).append(';').append(h.pos).append(';').append(num(cost)).append(';').append(num(pl)).append(';')
                    .append(num(cost == 0 ? 0 : pl / cost * 100)).append(';').append(num(value)).append(';')
                    .append(market.sectorName(s.sector, lang)).append(';').append(h.seq);
        }
        return HttpStandIn.Reply.text(b.toString());
    }

    /** "total_cap;profit;pct_profit;cost;last_update" of a portfolio. */
    private String totals(Portfolio p, boolean real) {
        double value = 0, cost = 0, pl = 0;
        for (Holding h : p.holdings) {
            Market.Stock s = market.find(String.valueOf(h.code));
            double last = (real ? s.quote() : s.delayed()).last;
            value += last * h.shares;
            cost += h.entry * h.shares;
            pl += (h.pos == 1 ? 1 : -1) * (last - h.entry) * h.shares;
        }
        return num(value) + ";" + num(pl) + ";" + num(cost == 0 ? 0 : pl / cost * 100) + ";" + num(cost) + ";"
                + ZonedDateTime.now(ZoneId.of("Asia/Hong_Kong")).format(TIME);
    }

    private static String num(double v) {
        return String.format(Locale.ROOT, "%.3f", v);
    }

    /**
     * manageportfolio.ashx: action 1 creates a portfolio (its id back; -101 when the name is
     * taken), 2 renames, 3 deletes, 7 adds a holding, 8 edits one (seq_id), 9 deletes one; "1" on
     * success, "0" for a portfolio or holding the member has not, -102 for a stock the table has not.
     */
    public synchronized HttpStandIn.Reply manage(HttpStandIn.Call call) {
        if (call.param("memberid", "").isEmpty() || call.param("memberid").equals("null")) {
            return HttpStandIn.Reply.text("0");
        }
        Map<Integer, Portfolio> own = portfolios(call);
        String name = call.param("pname", "").trim();
        int action = number(call, "action");
        if (action == 1) {
            if (name.isEmpty()) {
                return HttpStandIn.Reply.text("0");
            }
            for (Portfolio p : own.values()) {
                if (p.name.equals(name)) {
                    return HttpStandIn.Reply.text("-101");
                }
            }
            Portfolio p = new Portfolio(nextId++, name);
            own.put(p.id, p);
            return HttpStandIn.Reply.text(String.valueOf(p.id));
        }
        Portfolio p = own.get(number(call, "pid"));
        if (p == null) {
            return HttpStandIn.Reply.text("0");
        }
        switch (action) {
            case 2:
                if (name.isEmpty()) {
                    return HttpStandIn.Reply.text("0");
                }
                p.name = name;
                break;
            case 3:
                own.remove(p.id);
                break;
            case 7:
            case 8: {
                int code = number(call, "symbol");
                Market.Stock s = market.find(String.valueOf(code));
                if (s == null || !s.exchange.equals("HK")) {
                    return HttpStandIn.Reply.text("-102");
                }
                Holding h = action == 8 ? find(p, number(call, "seq_id")) : new Holding();
                if (h == null) {
                    return HttpStandIn.Reply.text("0");
                }
                try {
                    h.entry = Double.parseDouble(call.param("entry", ""));
                } catch (NumberFormatException e) {
                    return HttpStandIn.Reply.text("-103");
                }
                h.code = code;
                h.shares = number(call, "shares");
                h.pos = number(call, "pos") == 1 ? 1 : 0;
                if (h.shares <= 0 || !(h.entry > 0)) {
                    return HttpStandIn.Reply.text("-103");
                }
                if (action == 7) {
                    h.seq = p.nextSeq++;
                    p.holdings.add(h);
                }
                break;
            }
            case 9:
                if (!p.holdings.remove(find(p, number(call, "seq_id")))) {
                    return HttpStandIn.Reply.text("0");
                }
                break;
            default:
                return HttpStandIn.Reply.text("0");
        }
        return HttpStandIn.Reply.text("1");
    }

    private static Holding find(Portfolio p, int seq) {
        for (Holding h : p.holdings) {
            if (h.seq == seq) {
                return h;
            }
        }
        return null;
    }

    /** portfoliodist.aspx: the portfolio's market value by industry, as bars (style: the app's colour set). */
    public synchronized HttpStandIn.Reply distribution(HttpStandIn.Call call) {
        Portfolio p = portfolios(call).get(number(call, "pid"));
        int lang = "sc".equals(call.param("language")) ? Market.SC : "tc".equals(call.param("language")) ? Market.TC : Market.EN;
        Map<String, Double> parts = new LinkedHashMap<>();
        double total = 0;
        for (Holding h : p == null ? new ArrayList<Holding>() : p.holdings) {
            Market.Stock s = market.find(String.valueOf(h.code));
            double value = s.quote().last * h.shares;
            parts.merge(market.sectorName(s.sector, lang), value, Double::sum);
            total += value;
        }
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><table>");
        for (Map.Entry<String, Double> e : parts.entrySet()) {
            double pct = e.getValue() / total * 100;
            b.append("<tr><td>").append(e.getKey()).append("</td><td><div style=\"background:#1976D2;height:12px;width:")
                    .append(Math.round(pct * 2)).append("px\"></div></td><td>").append(String.format(Locale.ROOT, "%.1f%%", pct))
                    .append("</td></tr>");
        }
        return HttpStandIn.Reply.html(b.append("</table></body></html>").toString());
    }
}
