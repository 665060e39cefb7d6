package standin.http.market;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import standin.http.HttpStandIn.Call;
import standin.http.HttpStandIn.Reply;
import standin.http.quote.Market;
import standin.http.quote.Market.Quote;
import standin.http.quote.Market.Stock;

/**
 * Stand-in for the web pages of the market screens, each a plain HTML page computed
 * from the stock table at request time: Stock Connect quota and net flows ({@code quotabalance.aspx},
 * and {@code getquotabalance.ashx} as JSON for the home-page tile) and the connect introductions
 * ({@code cnhk-education.aspx}, {@code szhk-education.aspx}); money flow, transaction log and block
 * trades ({@code moneyflow.aspx}, {@code transaction.aspx}, {@code blocktrade.aspx}); the company
 * fundamentals of HK, A and US stocks (profile, earnings, statistics, profit and loss, balance
 * sheet, under their several paths).
 *
 * <p>Trades are the stock's price path sampled every five minutes of the session so far, each of a
 * size fixed by the stock and minute; a trade's side is the direction of the price against the one
 * before. A connect channel's net flow is the day's turnover of its eligible stocks times a net-buy
 * share fixed per stock and day. Earlier years' earnings follow the table's EPS back at a growth
 * rate fixed per stock. A code the table does not hold gets the page with its "no data" line.
 */
public final class Pages {

    private static final ZoneId HK = ZoneId.of("Asia/Hong_Kong");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm", Locale.US);
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm", Locale.US);

    private final Lists lists;
    private final Market market;

    public Pages(Lists lists) {
        this.lists = lists;
        this.market = lists.market();
    }

    // ---------------------------------------------------------------- Stock Connect

    /** A connect channel: its quota for the day, the exchange its stocks trade on and the list. */
    private static final String[][] CHANNELS = {
            // id, name, list of getstocklist, quota (millions of the trading currency)
            {"HK_SH", "Northbound Shanghai", "SHHK_NB", "52000"},
            {"HK_SZ", "Northbound Shenzhen", "SZHK_NB", "52000"},
            {"SH_HK", "Southbound Shanghai", "SH_SZ_HK_SB", "42000"},
            {"SZ_HK", "Southbound Shenzhen", "SZHK_SB", "42000"}};

    /** The day's net buying of a channel so far: turnover times a share in -15%..15% per stock and day. */
    private double netFlow(String list) {
        double sum = 0;
        for (String[] r : lists.rows("connect")) {
            if (!r[1].equals(list)) {
                continue;
            }
            for (String group : r[2].split(",")) {
                for (Stock s : market.group(group)) {
                    if (s.type == 0 && s.exchange.equals(r[3])) {
                        Quote q = s.quote();
                        int share = Math.floorMod(s.seed() + q.updateTime().getDayOfYear() * 53, 31) - 15;
                        sum += q.turnover * share / 100.0;
                    }
                }
            }
        }
        return sum;
    }

    private boolean started(String list) {
        String exchange = list.endsWith("NB") ? "SH" : "HK";
        Stock any = market.market(exchange).get(0);
        return any.quote().progress > 0;
    }

    /**
     * {@code getquotabalance.ashx}: the day's net flows of the four channels as the app's tile reads
     * them, NB and SB each with Status "1" and the amounts, or Status "0" and a message before the
     * markets open.
     */
    public Reply quotaBalance(Call call) {
        StringBuilder sb = new StringBuilder("{");
        for (int side = 0; side < 2; side++) {
            String[] a = CHANNELS[side * 2], b = CHANNELS[side * 2 + 1];
            sb.append(side == 0 ? "\"NB\":{" : ",\"SB\":{");
            if (!started(a[2])) {
                sb.append("\"Status\":\"0\",\"Message\":").append(Lists.quote("Trading has not started")).append('}');
                continue;
            }
            long x = Math.round(netFlow(a[2])), y = Math.round(netFlow(b[2]));
            sb.append("\"Status\":\"1\",\"").append(a[0]).append("\":\"").append(x).append("\",\"").append(b[0])
                    .append("\":\"").append(y).append("\",\"").append(side == 0 ? "HK_SHSZ" : "SHSZ_HK").append("\":\"")
                    .append(x + y).append("\"}");
        }
        return Reply.json(sb.append('}').toString());
    }

    /**
     * {@code quotabalance.aspx?market_id=shconnect|szconnect|cnconnect|hkconnect}: each channel's
     * quota, net buying so far and balance: shconnect and szconnect the northbound channel of the
     * exchange, cnconnect both northbound, hkconnect both southbound.
     */
    public Reply quotaPage(Call call) {
        String id = call.param("market_id", "hkconnect");
        List<String[]> shown = new ArrayList<>();
        for (String[] c : CHANNELS) {
            boolean north = c[2].endsWith("NB");
            if (id.equals("shconnect") && c[0].equals("HK_SH") || id.equals("szconnect") && c[0].equals("HK_SZ")
                    || id.equals("cnconnect") && north || id.equals("hkconnect") && !north) {
                shown.add(c);
            }
        }
        StringBuilder body = new StringBuilder("<table><tr><th>Channel</th><th>Daily quota</th><th>Net buy</th><th>Balance</th></tr>");
        for (String[] c : shown) {
            double quota = Double.parseDouble(c[3]) * 1e6;
            double net = started(c[2]) ? netFlow(c[2]) : 0;
            body.append("<tr><td>").append(c[1]).append("</td><td>").append(money(quota)).append("</td><td>")
                    .append(money(net)).append("</td><td>").append(money(quota - net)).append("</td></tr>");
        }
        body.append("</table>");
        return page("Stock Connect quota", "Updated " + STAMP.format(Market.clock.instant().atZone(HK)), body.toString());
    }

    /** {@code cnhk-education.aspx}, {@code szhk-education.aspx}: the introduction of the data file. */
    public Reply education(Call call) {
        String key = call.path.toLowerCase(Locale.ROOT).contains("szhk") ? "szhk" : "cnhk";
        StringBuilder body = new StringBuilder();
        String title = "";
        for (String[] r : lists.rows("intro")) {
            if (r[1].equals(key)) {
                if (title.isEmpty()) {
                    title = r[2];
                } else {
                    body.append("<p>").append(esc(r[2])).append("</p>");
                }
            }
        }
        return page(title, "", body.toString());
    }

    // ---------------------------------------------------------------- trades

    /** One trade of the day's path. */
    private static final class Trade {
        final ZonedDateTime time;
        final double price;
        final long volume;
        final boolean buy;

        Trade(ZonedDateTime time, double price, long volume, boolean buy) {
            this.time = time;
            this.price = price;
            this.volume = volume;
            this.buy = buy;
        }
    }

    /** The stock's trades so far today, every five minutes of its sessions. */
    private static List<Trade> trades(Stock s) {
        List<Trade> out = new ArrayList<>();
        Instant now = Market.clock.instant();
        LocalDate day = s.tradingDay(now);
        LocalTime[] sessions = s.sessions();
        double before = s.prevClose;
        for (int i = 0; i < sessions.length; i += 2) {
            for (LocalTime t = sessions[i]; t.isBefore(sessions[i + 1]); t = t.plusMinutes(5)) {
                Instant at = day.atTime(t).atZone(s.zone()).toInstant();
                if (at.isAfter(now)) {
                    return out;
                }
                double price = s.quote(at).last;
                long lot = Math.max(1, s.lot);
                long volume = lot * (1 + Math.floorMod(s.seed() / 3 + t.toSecondOfDay() / 60 * 7, 97));
                out.add(new Trade(day.atTime(t).atZone(s.zone()), price, volume, price >= before));
                before = price;
            }
        }
        return out;
    }

    private Stock stock(Call call) {
        String symbol = call.param("symbol", "");
        return symbol.isEmpty() ? null : market.find(symbol);
    }

    /**
     * {@code transaction.aspx?type=all|top&symbol=}: the day's trades, latest first (all) or the
     * ten largest (top).
     */
    public Reply transactions(Call call) {
        Stock s = stock(call);
        if (s == null) {
            return page("Transaction log", "", keypad(call) + "<p>No data</p>");
        }
        List<Trade> trades = trades(s);
        if ("top".equals(call.param("type"))) {
            trades.sort(Comparator.comparingLong((Trade t) -> t.volume).reversed());
            trades = trades.subList(0, Math.min(10, trades.size()));
        } else {
            trades.sort(Comparator.comparing((Trade t) -> t.time).reversed());
        }
        return page("Transaction log", title(s, call), keypad(call) + tradeTable(s, trades));
    }

    /** {@code blocktrade.aspx?symbol=}: the day's trades of 50 lots or more, latest first. */
    public Reply blockTrades(Call call) {
        Stock s = stock(call);
        if (s == null) {
            return page("Block trade", "", keypad(call) + "<p>No data</p>");
        }
        List<Trade> blocks = new ArrayList<>();
        for (Trade t : trades(s)) {
            if (t.volume >= 50 * Math.max(1, s.lot)) {
                blocks.add(0, t);
            }
        }
        return page("Block trade", title(s, call), keypad(call) + (blocks.isEmpty() ? "<p>No data</p>" : tradeTable(s, blocks)));
    }

    /**
     * {@code moneyflow.aspx?type=stockintday|stockhist&symbol=}: today's turnover split into buying
     * and selling (trades at a rising price count as buying), by trade size; or the net flow of the
     * last ten trading days.
     */
    public Reply moneyFlow(Call call) {
        Stock s = stock(call);
        if (s == null) {
            return page("Money flow", "", keypad(call) + "<p>No data</p>");
        }
        StringBuilder body = new StringBuilder("<table>");
        if ("stockhist".equals(call.param("type"))) {
            body.append("<tr><th>Date</th><th>Turnover</th><th>Net inflow</th></tr>");
            LocalDate last = null;
            for (int back = 0, n = 0; n < 10 && back < 20; back++) {
                Quote q = s.quote(Market.clock.instant().minus(Duration.ofDays(back)));
                LocalDate d = q.updateTime().toLocalDate();
                if (q.turnover <= 0 || d.equals(last)) {
                    continue;
                }
                last = d;
                n++;
                double net = q.turnover * Math.signum(q.change) * (5 + Math.floorMod(s.seed() + d.getDayOfYear(), 20)) / 100.0;
                body.append("<tr><td>").append(d).append("</td><td>").append(money(q.turnover)).append("</td><td>")
                        .append(money(net)).append("</td></tr>");
            }
        } else {
            long lot = Math.max(1, s.lot);
            double[][] flow = new double[3][2];
            for (Trade t : trades(s)) {
                int size = t.volume >= 50 * lot ? 0 : t.volume >= 10 * lot ? 1 : 2;
                flow[size][t.buy ? 0 : 1] += t.price * t.volume;
            }
            String[] sizes = {"Large", "Medium", "Small"};
            body.append("<tr><th>Orders</th><th>Inflow</th><th>Outflow</th><th>Net</th></tr>");
            for (int i = 0; i < 3; i++) {
                body.append("<tr><td>").append(sizes[i]).append("</td><td>").append(money(flow[i][0])).append("</td><td>")
                        .append(money(flow[i][1])).append("</td><td>").append(money(flow[i][0] - flow[i][1])).append("</td></tr>");
            }
        }
        return page("Money flow", title(s, call), keypad(call) + body.append("</table>").toString());
    }

    private String tradeTable(Stock s, List<Trade> trades) {
        StringBuilder sb = new StringBuilder("<table><tr><th>Time</th><th>Price</th><th>Volume</th><th>Side</th></tr>");
        for (Trade t : trades) {
            sb.append("<tr><td>").append(TIME.format(t.time)).append("</td><td>").append(price(t.price)).append("</td><td>")
                    .append(t.volume).append("</td><td>").append(t.buy ? "Buy" : "Sell").append("</td></tr>");
        }
        return sb.append("</table>").toString();
    }

    // ---------------------------------------------------------------- fundamentals

    /**
     * The fundamentals pages, by the kind their path or type parameter names: companyprofile,
     * earnings, statistics, profitloss or balancesheet.
     */
    public Reply fundamentals(Call call) {
        String last = call.path.substring(call.path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT).replace(".aspx", "");
        String kind = last.equals("funda") ? call.param("type", "companyprofile").toLowerCase(Locale.ROOT) : last;
        kind = kind.replace("summary", "").replace("profile", "companyprofile").replace("companycompany", "company");
        Stock s = stock(call);
        String heading = heading(kind);
        if (s == null || s.type == 99) {
            return page(heading, "", "<p>No data</p>");
        }
        int lang = Lists.language(call);
        Quote q = s.quote();
        double issued = s.issuedMillions * 1e6;
        StringBuilder body = new StringBuilder("<table>");
        switch (kind) {
            case "companyprofile":
                row(body, "Name", esc(s.name(lang)));
                row(body, "Sector", esc(market.sectorName(s.sector, lang)));
                row(body, "Currency", s.currency);
                row(body, "Board lot", String.valueOf(s.lot));
                row(body, "Issued shares", money(issued));
                row(body, "Market capitalisation", money(q.last * issued));
                break;
            case "statistics":
                row(body, "P/E", ratio(q.last, s.eps));
                row(body, "P/B", ratio(q.last, s.nav));
                row(body, "Dividend yield (%)", s.dividend > 0 ? String.format(Locale.US, "%.2f", s.dividend / q.last * 100) : "-");
                row(body, "52-week high", price(s.high52));
                row(body, "52-week low", price(s.low52));
                row(body, "Market capitalisation", money(q.last * issued));
                break;
            case "earnings":
            case "profitloss":
                body.append("<tr><th>Year</th><th>EPS</th><th>DPS</th><th>Net profit</th></tr>");
                double growth = 1 + (2 + s.seed() % 11) / 100.0;
                int year = Market.clock.instant().atZone(HK).getYear() - 1;
                for (int k = 0; k < 5; k++) {
                    double f = Math.pow(growth, -k);
                    body.append("<tr><td>").append(year - k).append("</td><td>").append(price(s.eps * f)).append("</td><td>")
                            .append(price(s.dividend * f)).append("</td><td>").append(money(s.eps * f * issued)).append("</td></tr>");
                }
                break;
            default:
                row(body, "Shareholders' equity", money(s.nav * issued));
                row(body, "NAV per share", price(s.nav));
                row(body, "Return on equity (%)", s.nav > 0 ? String.format(Locale.US, "%.2f", s.eps / s.nav * 100) : "-");
                row(body, "Payout ratio (%)", s.eps > 0 ? String.format(Locale.US, "%.1f", s.dividend / s.eps * 100) : "-");
                break;
        }
        return page(heading, title(s, call), body.append("</table>").toString());
    }

    private static String heading(String kind) {
        switch (kind) {
            case "companyprofile":
                return "Company profile";
            case "statistics":
                return "Statistics";
            case "earnings":
                return "Earnings summary";
            case "profitloss":
                return "Profit and loss";
            default:
                return "Balance sheet";
        }
    }

    // ---------------------------------------------------------------- HTML

    private String title(Stock s, Call call) {
        return esc(s.code + " " + s.name(Lists.language(call)));
    }

    /**
     * The code bar of the keypad pages: tapping the code asks the app for its keypad (a mwinner:
     * link), which answers with changeSymbol (load the page for the code) or updateSymbol (show
     * the code typed so far).
     */
    private static String keypad(Call call) {
        String symbol = esc(call.param("symbol", ""));
        return "<p><a id=\"symbol\" href=\"mwinner://action?target=keyboard&amp;symbol=" + symbol + "\">" + symbol + "</a></p>"
                + "<script>function changeSymbol(s){var u=new URL(location.href);u.searchParams.set('symbol',('00000'+s).slice(-5));"
                + "location.href=u.toString();}function updateSymbol(s){document.getElementById('symbol').textContent=s;}</script>";
    }

    private static void row(StringBuilder sb, String label, String value) {
        sb.append("<tr><td>").append(label).append("</td><td>").append(value).append("</td></tr>");
    }

    private static String ratio(double a, double b) {
        return b > 0 ? String.format(Locale.US, "%.2f", a / b) : "-";
    }

    private static String price(double v) {
        return String.format(Locale.US, "%.3f", v);
    }

    /** An amount in millions (M) or billions (B). */
    private static String money(double v) {
        double a = Math.abs(v);
        return a >= 1e9 ? String.format(Locale.US, "%.2fB", v / 1e9) : String.format(Locale.US, "%.2fM", v / 1e6);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Reply page(String title, String subtitle, String body) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + (subtitle.isEmpty() ? "" : "<h2>" + subtitle + "</h2>") + body + "</body></html>");
    }
}
