package standin.http.market;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import standin.http.HttpStandIn.Call;
import standin.http.HttpStandIn.Reply;
import standin.http.quote.Dynamic;
import standin.http.quote.Market;
import standin.http.quote.Market.Quote;
import standin.http.quote.Market.Stock;

/**
 * Stand-in for the company data of the fundamentals pages: dividend history ({@code getdividendhistory.ashx}, HK
 * and A-share layouts, and its web pages), corporate events ({@code getcorpeventscdf.ashx}), short
 * selling ({@code getshortselling.ashx}, {@code getshortsellingrecords.ashx}), the AI live picks
 * ({@code getailivepickcdf.ashx}), IPO sponsors' performance ({@code getsponsorperformance.ashx}), a
 * stock's related securities ({@code getassociatestockcdf.ashx}) and the warrants and CBBCs on it
 * ({@code getrelatedquotecdf.ashx}).
 *
 * <p>A company's calendar follows from its row of the stock table: its financial year ends in a
 * quarter-end month that its seed fixes, and each year it reports its interim and annual results
 * three months after the half year and the year end; a company paying a dividend (the table's
 * dividend per share) declares 40% of it with the interim and 60% with the annual results; the ex-date follows four weeks later and payment three weeks
 * after that. Short selling is a share of the day's turnover, fixed per stock and day. Every date
 * is taken against the market clock, so only what has happened by now is listed.
 */
public final class Fundamentals {

    private static final ZoneId HK = ZoneId.of("Asia/Hong_Kong");
    private static final DateTimeFormatter SLASH = DateTimeFormatter.ofPattern("yyyy/MM/dd", Locale.US);
    private static final DateTimeFormatter DASH = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);
    private static final DateTimeFormatter SLASH_MINUTE = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm", Locale.US);

    private final Market market;
    private final Lists lists;

    public Fundamentals(Lists lists) {
        this.lists = lists;
        this.market = lists.market();
    }

    /** One results announcement, with the dividend declared with it. */
    static final class Event {
        final Stock stock;
        final boolean annual;
        final LocalDate announced, exDate, payDate;
        /** The period reported: the last day of the half year or year. */
        final LocalDate periodEnd;
        final double dividend;

        /**
         * The event of a stock announced in a year: annual (for the financial year ended about
         * three months before) or interim (for the half year ended then).
         */
        Event(Stock stock, int year, boolean annual) {
            this.stock = stock;
            this.annual = annual;
            int yearEnd = 3 * (1 + stock.seed() % 4);
            int periodMonth = annual ? yearEnd : (yearEnd + 6 - 1) % 12 + 1;
            int month = (periodMonth + 2) % 12 + 1;
            announced = LocalDate.of(year, month, 5 + stock.seed() % 20);
            LocalDate end = LocalDate.of(month > periodMonth ? year : year - 1, periodMonth, 1);
            periodEnd = end.withDayOfMonth(end.lengthOfMonth());
            exDate = announced.plusWeeks(4);
            payDate = exDate.plusWeeks(3);
            dividend = stock.dividend * (annual ? 0.6 : 0.4);
        }

        String title(int lang) {
            String[][] t = {{"Final results", "全年业绩", "全年業績"}, {"Interim results", "中期业绩", "中期業績"}};
            return t[annual ? 0 : 1][lang];
        }

        String particular() {
            return String.format(Locale.US, "%s %.3f", stock.currency, dividend);
        }
    }

    private LocalDate today() {
        return Market.clock.instant().atZone(HK).toLocalDate();
    }

    /** The events of a stock announced from a day up to today, latest first. */
    List<Event> events(Stock s, LocalDate from) {
        List<Event> out = new ArrayList<>();
        LocalDate today = today();
        for (int year = today.getYear(); year >= from.getYear(); year--) {
            for (boolean annual : new boolean[]{false, true}) {
                Event e = new Event(s, year, annual);
                if (!e.announced.isAfter(today) && !e.announced.isBefore(from)) {
                    out.add(e);
                }
            }
        }
        out.sort(Comparator.comparing((Event e) -> e.announced).reversed());
        return out;
    }

    private List<Stock> companies(String exchange) {
        List<Stock> out = new ArrayList<>();
        for (Stock s : market.market(exchange)) {
            if (s.type == 0 && !s.groups.contains("RMB")) {
                out.add(s);
            }
        }
        return out;
    }

    /**
     * {@code getdividendhistory.ashx}: the dividends declared in the last five years, of one stock
     * (symbol) or of the market, paged by pageno and pagesize. With a market parameter (SH, SZ,
     * SHSZ) the A-share layout: "current;last" then code;name;announced;year end;particular;record
     * date;ex-date;pay date; else the HK layout: "page size;count" then code.exchange;name;
     * announced;event;year end;type;particular;ex-date;book close;pay date. "1" when there is none.
     */
    public Reply dividendHistory(Call call) {
        int lang = Lists.language(call);
        String m = call.param("market");
        boolean aShares = m != null;
        List<Stock> stocks = new ArrayList<>();
        String symbol = call.param("symbol");
        if (symbol != null && !symbol.isEmpty()) {
            Stock s = market.find(symbol);
            if (s != null) {
                stocks.add(s);
            }
        } else if (aShares) {
            for (String ex : new String[]{"SH", "SZ"}) {
                if (m.contains(ex)) {
                    stocks.addAll(companies(ex));
                }
            }
        } else {
            stocks.addAll(companies("HK"));
        }
        List<Event> all = new ArrayList<>();
        for (Stock s : stocks) {
            for (Event e : events(s, today().minusYears(5))) {
                if (e.dividend > 0) {
                    all.add(e);
                }
            }
        }
        all.sort(Comparator.comparing((Event e) -> e.announced).reversed());
        int size = Math.max(1, Lists.parseInt(call.param("pagesize"), 20));
        int page = Math.max(1, Lists.parseInt(call.param("pageno"), 1));
        int from = (page - 1) * size;
        if (from >= all.size()) {
            return Reply.text("1");
        }
        List<Event> rows = all.subList(from, Math.min(all.size(), from + size));
        StringBuilder sb = new StringBuilder();
        if (aShares) {
            sb.append(page).append(';').append((all.size() + size - 1) / size);
            for (Event e : rows) {
                sb.append('|').append(e.stock.code).append(';').append(e.stock.name(lang)).append(';')
                        .append(SLASH.format(e.announced)).append(';').append(SLASH.format(e.periodEnd)).append(';')
                        .append(e.particular()).append(';').append(SLASH.format(e.exDate.minusDays(1))).append(';')
                        .append(SLASH.format(e.exDate)).append(';').append(SLASH.format(e.payDate));
            }
        } else {
            sb.append(from + rows.size()).append(';').append(all.size());
            for (Event e : rows) {
                sb.append('|').append(e.stock.symbol).append(';').append(e.stock.name(lang)).append(';')
                        .append(SLASH.format(e.announced)).append(';').append(e.annual ? "Final" : "Interim").append(';')
                        .append(SLASH.format(e.periodEnd)).append(";Cash;").append(e.particular()).append(';')
                        .append(SLASH.format(e.exDate)).append(';').append(SLASH.format(e.exDate.plusDays(1)))
                        .append('-').append(SLASH.format(e.exDate.plusDays(4))).append(';').append(SLASH.format(e.payDate));
            }
        }
        return Reply.text(sb.toString());
    }

    /**
     * {@code dividendhistory.aspx}, {@code dividendhistoryus.aspx} ({@code symbol}): the page of a
     * stock's dividends of the last five years, one row each; "No data" for a code the table does
     * not hold or a stock that pays none.
     */
    public Reply dividendPage(Call call) {
        int lang = Lists.language(call);
        Stock s = market.find(call.param("symbol", ""));
        StringBuilder body = new StringBuilder();
        if (s != null) {
            for (Event e : events(s, today().minusYears(5))) {
                if (e.dividend > 0) {
                    body.append("<tr><td>").append(SLASH.format(e.announced)).append("</td><td>").append(e.annual ? "Final" : "Interim")
                            .append("</td><td>").append(e.particular()).append("</td><td>").append(SLASH.format(e.exDate))
                            .append("</td><td>").append(SLASH.format(e.payDate)).append("</td></tr>");
                }
            }
        }
        String title = s == null ? "Dividend history" : s.code + " " + s.name(lang).replace("<", "&lt;");
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Dividend history</title></head><body><h1>"
                + title + "</h1>" + (body.length() == 0 ? "<p>No data</p>"
                : "<table><tr><th>Announced</th><th>Event</th><th>Dividend</th><th>Ex-date</th><th>Payable</th></tr>" + body + "</table>")
                + "</body></html>");
    }

    /**
     * {@code getcorpeventscdf.ashx}: the results announcements (RA) and dividend announcements (DA)
     * of the HK companies since the month fromdate (or date) names, or of one symbol over period
     * years; datatype 2 keeps the results, 3 the dividends, 1 both; the table holds no splits or
     * fund raisings (4, 5), which list none. "D#" then event;title;date;code;name and the event's
     * own fields; "1" when there is none.
     */
    public Reply corporateEvents(Call call) {
        int lang = Lists.language(call);
        int type = Lists.parseInt(call.param("datatype"), 1);
        List<Stock> stocks = new ArrayList<>();
        LocalDate from;
        String symbol = call.param("symbol");
        if (symbol != null) {
            Stock s = market.find(symbol);
            if (s != null) {
                stocks.add(s);
            }
            from = today().minusYears(Math.max(1, Lists.parseInt(call.param("period"), 1)));
        } else {
            stocks.addAll(companies("HK"));
            String month = call.param("fromdate", call.param("date", ""));
            from = month.matches("\\d{6}") ? LocalDate.of(Integer.parseInt(month.substring(0, 4)), Integer.parseInt(month.substring(4)), 1)
                    : today().minusMonths(1);
        }
        StringBuilder sb = new StringBuilder();
        for (Stock s : stocks) {
            for (Event e : events(s, from)) {
                String head = DASH.format(e.announced) + ";" + s.symbol + ";" + s.name(lang);
                if (type == 1 || type == 2) {
                    sb.append('|').append("RA;").append(e.title(lang)).append(';').append(head).append(';')
                            .append(e.annual ? "FY" + e.periodEnd.getYear() : "HY" + e.periodEnd.getYear());
                }
                if ((type == 1 || type == 3) && e.dividend > 0) {
                    sb.append('|').append("DA;").append(e.title(lang)).append(';').append(head).append(';')
                            .append(e.annual ? "Final" : "Interim").append(';').append(SLASH.format(e.exDate)).append(';')
                            .append(e.particular()).append(';').append(SLASH.format(e.payDate)).append(';')
                            .append(SLASH.format(e.exDate.plusDays(1))).append('-').append(SLASH.format(e.exDate.plusDays(4)));
                }
            }
        }
        return Reply.text(sb.length() == 0 ? "1" : "D#" + sb.substring(1));
    }

    /** The share of a day's turnover sold short, in percent: 4 to 20, fixed per stock and day. */
    static double shortRatio(Stock s, LocalDate day) {
        return 4 + Math.floorMod(s.seed() + day.getDayOfYear() * 37, 160) / 10.0;
    }

    /** The figures of a day: today's so far, or the whole of an earlier day. */
    private static Quote onDay(Stock s, int daysBack) {
        return s.quote(Market.clock.instant().minus(Duration.ofDays(daysBack)));
    }

    /**
     * {@code getshortselling.ashx}: today's short selling of the HK stocks that have traded (the
     * last trading day's before the open), the largest first; {@code getshortsellingrecords.ashx}:
     * one stock's last ten trading days. "D#" then code;name;short selling;turnover;% of turnover;
     * date;update time.
     */
    public Reply shortSelling(Call call) {
        int lang = Lists.language(call);
        boolean records = call.path.toLowerCase(Locale.ROOT).endsWith("getshortsellingrecords.ashx");
        List<Quote> quotes = new ArrayList<>();
        if (records) {
            Stock s = market.find(call.param("symbol", ""));
            for (int back = 0; s != null && quotes.size() < 10 && back < 20; back++) {
                Quote q = onDay(s, back);
                if (q.turnover > 0 && (quotes.isEmpty() || !quotes.get(quotes.size() - 1).updateTime().toLocalDate().equals(q.updateTime().toLocalDate()))) {
                    quotes.add(q);
                }
            }
        } else {
            for (Stock s : market.market("HK")) {
                Quote q = s.quote();
                if (q.turnover <= 0) {
                    q = s.quote(lastClose(s));
                }
                if (q.turnover > 0 && !s.groups.contains("RMB")) {
                    quotes.add(q);
                }
            }
            quotes.sort(Comparator.comparingDouble((Quote q) -> q.turnover * shortRatio(q.stock, q.updateTime().toLocalDate())).reversed());
        }
        if (quotes.isEmpty()) {
            return Reply.text("1");
        }
        StringBuilder sb = new StringBuilder();
        String updated = SLASH_MINUTE.format(Market.clock.instant().atZone(HK));
        for (Quote q : quotes) {
            double pct = shortRatio(q.stock, q.updateTime().toLocalDate());
            sb.append(sb.length() > 0 ? "|" : "").append(q.stock.code).append(';').append(q.stock.name(lang)).append(';')
                    .append(Math.round(q.turnover * pct / 100)).append(';').append(Math.round(q.turnover)).append(';')
                    .append(String.format(Locale.US, "%.2f", pct)).append(';')
                    .append(SLASH_MINUTE.format(q.updateTime().withZoneSameInstant(HK))).append(';').append(updated);
        }
        return Reply.text("D#" + sb);
    }

    /**
     * {@code getassociatestockcdf.ashx?symbol=}: the securities related to a stock: its listings in
     * the other markets that the app quotes by number (its A share, not its ADR), its other counter
     * (the data file's dual rows) and the warrants and CBBCs on it. "D#0#" (delayed, no model) then
     * their codes, "|" between; "1" when it has none.
     */
    public Reply associateStocks(Call call) {
        Stock stock = market.find(call.param("symbol", ""));
        if (stock == null) {
            return Reply.text("1");
        }
        List<Stock> related = new ArrayList<>();
        for (Stock s : stock.otherListings()) {
            if (!s.exchange.equals("US")) {
                related.add(s);
            }
        }
        for (String[] r : lists.rows("dual")) {
            Stock hkd = market.find(r[1]), rmb = market.find(r[2]);
            if (stock == hkd || stock == rmb) {
                related.add(stock == hkd ? rmb : hkd);
            }
        }
        for (Stock s : market.market("HK")) {
            if (s.underlyingStock() == stock) {
                related.add(s);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Stock s : related) {
            sb.append(sb.length() > 0 ? "|" : "").append(s.id);
        }
        return Reply.text(related.isEmpty() ? "1" : "D#0#" + sb);
    }

    /**
     * {@code getrelatedquotecdf.ashx?symbol=}: the warrants and CBBCs on a stock by kind, as the quote
     * stand-in names them for the related warrants and CBBCs pages (call or put, bull or bear), the
     * busiest first: "D#" (delayed) then "Call;id;id|Put;id|Bull;id|Bear;id", a kind with none left
     * out; "1" when it has none.
     */
    public Reply relatedQuotes(Call call) {
        Stock stock = market.find(call.param("symbol", ""));
        if (stock == null) {
            return Reply.text("1");
        }
        List<Stock> related = new ArrayList<>();
        for (Stock s : market.market("HK")) {
            if ((s.type == 23 || s.type == 24) && s.underlyingStock() == stock) {
                related.add(s);
            }
        }
        related.sort(Comparator.comparingDouble((Stock s) -> -s.quote().turnover));
        String[] kinds = {"Call", "Put", "Bull", "Bear"};
        StringBuilder[] ids = new StringBuilder[kinds.length];
        for (Stock s : related) {
            int k = (s.type == 24 ? 2 : 0) + (Dynamic.callPut(s).equals("P") ? 1 : 0);
            ids[k] = (ids[k] == null ? new StringBuilder(kinds[k]) : ids[k]).append(';').append(s.id);
        }
        StringBuilder sb = new StringBuilder();
        for (StringBuilder kind : ids) {
            if (kind != null) {
                sb.append(sb.length() > 0 ? "|" : "").append(kind);
            }
        }
        return Reply.text(related.isEmpty() ? "1" : "D#" + sb);
    }

    /**
     * A live-pick model's score of a stock now: 1 momentum (% change), 2 activity (volume against
     * a whole day's), 3 strength (place in the 52-week range), 4 value (earnings yield), any other
     * (the default 5) the day's trend (last against the open).
     */
    static double score(int model, Quote q) {
        Stock s = q.stock;
        switch (model) {
            case 1:
                return q.changePct;
            case 2:
                return s.dayVolume > 0 ? q.volume / s.dayVolume : 0;
            case 3:
                return s.high52 > s.low52 ? (q.last - s.low52) / (s.high52 - s.low52) : 0;
            case 4:
                return q.last > 0 ? s.eps / q.last : 0;
            default:
                return q.open > 0 ? (q.last - q.open) / q.open : 0;
        }
    }

    /**
     * {@code getailivepickcdf.ashx?rating=&model_id=}: the model's picks among the HK stocks that
     * have traded today, the four best scores for a buy rating (3 and over), the four worst for a
     * sell rating. "D#" then update time;model id, and code;name;run id (the day, yyMMdd).
     */
    public Reply livePick(Call call) {
        int lang = Lists.language(call);
        int model = Lists.parseInt(call.param("model_id"), 5);
        boolean buy = Lists.parseInt(call.param("rating"), 5) >= 3;
        List<Quote> quotes = new ArrayList<>();
        for (Stock s : companies("HK")) {
            Quote q = s.quote();
            if (q.progress > 0) {
                quotes.add(q);
            }
        }
        quotes.sort(Comparator.comparingDouble((Quote q) -> score(model, q)));
        if (buy) {
            java.util.Collections.reverse(quotes);
        }
        ZonedDateTimeHolder now = new ZonedDateTimeHolder();
        StringBuilder sb = new StringBuilder("D#").append(now.seconds).append(';').append(model);
        for (Quote q : quotes.subList(0, Math.min(4, quotes.size()))) {
            sb.append('|').append(q.stock.symbol).append(';').append(q.stock.name(lang)).append(';').append(now.runId);
        }
        return Reply.text(sb.toString());
    }

    /** The market clock's time now in Hong Kong, as the live pick's header and run id write it. */
    private static final class ZonedDateTimeHolder {
        final String seconds = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US).format(Market.clock.instant().atZone(HK));
        final String runId = DateTimeFormatter.ofPattern("yyMMdd", Locale.US).format(Market.clock.instant().atZone(HK));
    }

    /**
     * {@code getsponsorperformance.ashx}: per sponsor of the data file, its listings' record:
     * name;listings;rising today;falling today;average % change today;average % change since the
     * offer;best listing;its % since the offer;worst listing;its %. "D#" and the update time first.
     */
    public Reply sponsors(Call call) {
        int lang = Lists.language(call);
        StringBuilder sb = new StringBuilder("D#").append(SLASH_MINUTE.format(Market.clock.instant().atZone(HK)).replace('/', '-'));
        for (String[] r : lists.rows("sponsor")) {
            int n = 0, up = 0, down = 0;
            double today = 0, since = 0, best = -Double.MAX_VALUE, worst = Double.MAX_VALUE;
            String bestName = "", worstName = "";
            for (String listing : r[2].split(",")) {
                String[] f = listing.split(":");
                Stock s = market.find(f[0]);
                if (s == null) {
                    continue;
                }
                Quote q = s.quote();
                double pct = (q.last - Double.parseDouble(f[1])) / Double.parseDouble(f[1]) * 100;
                n++;
                up += q.change > 0 ? 1 : 0;
                down += q.change < 0 ? 1 : 0;
                today += q.changePct;
                since += pct;
                if (pct > best) {
                    best = pct;
                    bestName = s.name(lang);
                }
                if (pct < worst) {
                    worst = pct;
                    worstName = s.name(lang);
                }
            }
            if (n > 0) {
                sb.append('|').append(r[1]).append(';').append(n).append(';').append(up).append(';').append(down).append(';')
                        .append(String.format(Locale.US, "%.2f;%.2f;", today / n, since / n)).append(bestName).append(';')
                        .append(String.format(Locale.US, "%.2f", best)).append(';').append(worstName).append(';')
                        .append(String.format(Locale.US, "%.2f", worst));
            }
        }
        return Reply.text(sb.toString());
    }

    /** The instant of the close of the trading day before the one now. */
    private static Instant lastClose(Stock s) {
        Instant at = Market.clock.instant();
        LocalDate day = s.tradingDay(at);
        do {
            at = at.minus(Duration.ofDays(1));
        } while (s.tradingDay(at).equals(day));
        return at;
    }
}
