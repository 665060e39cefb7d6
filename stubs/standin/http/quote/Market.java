package standin.http.quote;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.http.HttpStandIn;

/**
 * The quote stand-ins' one stock table (stand-in for the quote servers' market data): HK, SH/SZ
 * and US stocks, ETFs, warrants, CBBCs, indices and crypto, from {@code data/quote/stocks.txt}.
 * Every figure that a quote route sends is computed here from a row and the market clock: the
 * price walks from the previous close towards the row's closing change over the trading sessions
 * of the stock's market, the same path for the same instant, so replies are reproducible.
 *
 * <p>Other areas' routes read it: {@code Market.get().find("700")}, {@link #group},
 * {@link #sector}, {@link #market}; {@link Stock#quote()} gives the figures now,
 * {@link Stock#quote(Instant)} at any instant (delayed feeds ask 15 minutes back).
 */
public final class Market {

    /** Languages in the app's order (LogonConfig.languageCodes). */
    public static final int EN = 0, SC = 1, TC = 2;

    /** The clock the prices follow; tests may fix it. */
    public static volatile Clock clock = Clock.systemUTC();

    private static Market instance;

    private final List<Stock> stocks = new ArrayList<>();
    private final Map<Integer, String[]> sectors = new LinkedHashMap<>();

    /** The table of the data folder of the HTTP stand-in, loaded once. */
    public static synchronized Market get() {
        if (instance == null) {
            try {
                instance = new Market(new File(HttpStandIn.defaultDataDir(), "quote/stocks.txt"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public Market(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (f[0].equals("sector")) {
                sectors.put(Integer.parseInt(f[1]), new String[]{f[2], f[3], f[4]});
            } else {
                stocks.add(new Stock(this, f));
            }
        }
    }

    public List<Stock> all() {
        return Collections.unmodifiableList(stocks);
    }

    /**
     * A stock by any form the app writes its code in: "00700.HK", "700", "00700", "600000.SH",
     * "600000", "-1" (Shenzhen 000001), "000001.SZ", "AAPL", "AAPL.US", "HSI.HK", "btcusdt", or
     * its numeric id (110000 for the HSI). Null when the table has none.
     */
    public Stock find(String code) {
        if (code == null) {
            return null;
        }
        String c = code.trim();
        for (Stock s : stocks) {
            if (s.symbol.equalsIgnoreCase(c)) {
                return s;
            }
        }
        String upper = c.toUpperCase(Locale.ROOT);
        String suffix = upper.contains(".") ? upper.substring(upper.lastIndexOf('.') + 1) : "";
        String bare = upper.contains(".") ? upper.substring(0, upper.lastIndexOf('.')) : upper;
        if (suffix.equals("NASD") || suffix.equals("NASDAQ") || suffix.equals("NYSE") || suffix.equals("AMEX")) {
            suffix = "US";
        } else if (suffix.equals("CT")) {
            // the crypto pages' codes, "btcusdt.CT"
            for (Stock s : stocks) {
                if (s.exchange.equals("CRYPTO") && s.code.equalsIgnoreCase(bare)) {
                    return s;
                }
            }
            return null;
        } else if (!suffix.isEmpty() && !suffix.matches("HK|SH|SZ|US")) {
            // a grey-market provider ("02599.PH", "02599.FU") quotes the HK code
            suffix = "HK";
        }
        if (bare.matches("-?\\d+")) {
            long n = Long.parseLong(bare);
            for (Stock s : stocks) {
                boolean number = s.code.matches("\\d+") && Long.parseLong(s.code) == Math.abs(n);
                if (suffix.isEmpty() ? s.id == n || (number && n > 0 && s.type != 99 && defaultExchange(bare).equals(s.exchange))
                        : number && s.exchange.equals(suffix)) {
                    return s;
                }
            }
            return null;
        }
        for (Stock s : stocks) {
            if (s.code.equalsIgnoreCase(bare) && (suffix.isEmpty() || s.exchange.equals(suffix))) {
                return s;
            }
        }
        return null;
    }

    /** The exchange a bare number means, as the app's StockCodes reads it. */
    private static String defaultExchange(String digits) {
        if (digits.length() == 6) {
            return digits.matches("[6957].*") ? "SH" : "SZ";
        }
        return Long.parseLong(digits) < 100000 ? "HK" : "SH";
    }

    public Stock byId(long id) {
        for (Stock s : stocks) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    /** The stocks of an exchange: HK, SH, SZ, US (indices and crypto left out). */
    public List<Stock> market(String exchange) {
        List<Stock> out = new ArrayList<>();
        for (Stock s : stocks) {
            if (s.exchange.equalsIgnoreCase(exchange) && s.type < 97 && !s.groups.contains("IPO")) {
                out.add(s);
            }
        }
        return out;
    }

    /** The members of a group of the table (HSI, HSCEI, ETF, WARRANT, INDEX, HKINDEX, CRYPTO, ...). */
    public List<Stock> group(String group) {
        List<Stock> out = new ArrayList<>();
        for (Stock s : stocks) {
            if (s.groups.contains(group.toUpperCase(Locale.ROOT))) {
                out.add(s);
            }
        }
        return out;
    }

    public List<Stock> sector(int sector) {
        List<Stock> out = new ArrayList<>();
        for (Stock s : stocks) {
            if (s.sector == sector) {
                out.add(s);
            }
        }
        return out;
    }

    /** A sector's name in a language (EN, SC, TC); "" when unknown. */
    public String sectorName(int sector, int language) {
        String[] n = sectors.get(sector);
        return n == null ? "" : n[Math.max(0, Math.min(2, language))];
    }

    public List<Integer> sectorIds() {
        return new ArrayList<>(sectors.keySet());
    }

    /** One row of the table. */
    public static final class Stock {
        private final Market market;
        /** "00700.HK", "600000.SH", "AAPL.US", "HSI.HK", "btcusdt". */
        public final String symbol, code, exchange;
        public final long id;
        /** 0 stock, 4 ETF, 23 warrant, 24 CBBC, 99 index, 98 crypto, 97 forex, metal or dollar index (exchange FX). */
        public final int type;
        private final String[] names;
        public final String currency;
        public final long lot;
        public final double prevClose, closeChangePct, dayVolume, eps, dividend, nav, issuedMillions, high52, low52;
        public final int sector;
        public final List<String> groups;
        public final String underlying;
        /** A warrant's or CBBC's last trading date; null for the others. */
        public final LocalDate lastTrade;
        private final int seed;

        Stock(Market market, String[] f) {
            this.market = market;
            symbol = f[0];
            int dot = symbol.lastIndexOf('.');
            code = dot < 0 ? symbol : symbol.substring(0, dot);
            exchange = dot < 0 ? "CRYPTO" : symbol.substring(dot + 1);
            id = Long.parseLong(f[1]);
            type = Integer.parseInt(f[2]);
            names = new String[]{f[3], f[4], f[5]};
            currency = f[6];
            lot = Long.parseLong(f[7]);
            prevClose = Double.parseDouble(f[8]);
            closeChangePct = Double.parseDouble(f[9]);
            dayVolume = Double.parseDouble(f[10]);
            eps = Double.parseDouble(f[11]);
            dividend = Double.parseDouble(f[12]);
            nav = Double.parseDouble(f[13]);
            issuedMillions = Double.parseDouble(f[14]);
            high52 = Double.parseDouble(f[15]);
            low52 = Double.parseDouble(f[16]);
            sector = f[17].isEmpty() ? 0 : Integer.parseInt(f[17]);
            groups = Arrays.asList(f[18].split(","));
            underlying = f.length > 19 ? f[19] : "";
            lastTrade = f.length > 20 && !f[20].isEmpty() ? LocalDate.parse(f[20]) : null;
            seed = Math.abs(symbol.hashCode());
        }

        /** A number fixed for the stock, from its symbol: spreads its made-up figures (news counts, dates, queues). */
        public int seed() {
            return seed;
        }

        public String name(int language) {
            return names[Math.max(0, Math.min(2, language))];
        }

        public boolean isIndex() {
            return type == 99;
        }

        public Stock underlyingStock() {
            return underlying.isEmpty() ? null : market.find(underlying);
        }

        /** The same company listed in the other markets (the table's PAIR: groups). */
        public List<Stock> otherListings() {
            List<Stock> out = new ArrayList<>();
            for (String g : groups) {
                if (g.startsWith("PAIR:")) {
                    for (Stock s : market.group(g)) {
                        if (s != this) {
                            out.add(s);
                        }
                    }
                }
            }
            return out;
        }

        public ZoneId zone() {
            switch (exchange) {
                case "US":
                    return ZoneId.of("America/New_York");
                case "SH":
                case "SZ":
                    return ZoneId.of("Asia/Shanghai");
                case "CRYPTO":
                case "FX":
                    return ZoneId.of("UTC");
                default:
                    return ZoneId.of("Asia/Hong_Kong");
            }
        }

        /** The trading sessions of the stock's market, as local times (start, end, start, end ...). */
        public LocalTime[] sessions() {
            switch (exchange) {
                case "US":
                    return times("09:30", "16:00");
                case "SH":
                case "SZ":
                    return times("09:30", "11:30", "13:00", "15:00");
                case "CRYPTO":
                case "FX":
                    return new LocalTime[]{LocalTime.MIN, LocalTime.MAX};
                default:
                    return times("09:30", "12:00", "13:00", "16:00");
            }
        }

        /** The trading day the instant belongs to: today on a weekday, else the Friday before. */
        public LocalDate tradingDay(Instant at) {
            LocalDate d = at.atZone(zone()).toLocalDate();
            while (!exchange.equals("CRYPTO") && !exchange.equals("FX") && (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY)) {
                d = d.minusDays(1);
            }
            return d;
        }

        /** The share of the trading day's sessions that has passed at the instant, 0 to 1. */
        public double progress(Instant at) {
            ZonedDateTime now = at.atZone(zone());
            LocalDate day = tradingDay(at);
            if (!day.equals(now.toLocalDate())) {
                return 1;
            }
            LocalTime[] s = sessions();
            double total = 0, done = 0;
            LocalTime t = now.toLocalTime();
            for (int i = 0; i < s.length; i += 2) {
                double len = Duration.between(s[i], s[i + 1]).getSeconds();
                total += len;
                if (!t.isBefore(s[i + 1])) {
                    done += len;
                } else if (t.isAfter(s[i])) {
                    done += Duration.between(s[i], t).getSeconds();
                }
            }
            return done / total;
        }

        /** True while a session runs. */
        public boolean trading(Instant at) {
            double p = progress(at);
            return p > 0 && p < 1 && tradingDay(at).equals(at.atZone(zone()).toLocalDate())
                    && inSession(at.atZone(zone()).toLocalTime());
        }

        private boolean inSession(LocalTime t) {
            LocalTime[] s = sessions();
            for (int i = 0; i < s.length; i += 2) {
                if (!t.isBefore(s[i]) && t.isBefore(s[i + 1])) {
                    return true;
                }
            }
            return false;
        }

        /** The minimum price step at a price: the HK spread table, 0.01 elsewhere, 0.01 for indices. */
        public double tick(double price) {
            if (exchange.equals("FX")) {
                return price < 50 ? 0.0001 : 0.01;
            }
            if (!exchange.equals("HK") || isIndex()) {
                return price < 1 && !isIndex() ? 0.001 : 0.01;
            }
            double[][] table = {{0.25, 0.001}, {0.5, 0.005}, {10, 0.01}, {20, 0.02}, {100, 0.05}, {200, 0.1},
                    {500, 0.2}, {1000, 0.5}, {2000, 1}, {5000, 2}};
            for (double[] row : table) {
                if (price < row[0]) {
                    return row[1];
                }
            }
            return 5;
        }

        private double round(double price) {
            double t = tick(price);
            return Math.round(Math.round(price / t) * t * 1e6) / 1e6;
        }

        /** The price on the day's path at progress x (0 open, 1 close). */
        public double priceAt(double x) {
            double a = 0.006;
            int k = 2 + seed % 3;
            double phase = (seed % 628) / 100.0;
            double gap = a * 0.5 * ((seed % 7) - 3) / 3.0;
            double rel = closeChangePct / 100 * x + a * (Math.sin(k * Math.PI * x + phase) - Math.sin(phase)) * Math.sin(Math.PI * x)
                    + gap * (1 - x);
            return round(prevClose * (1 + rel));
        }

        /** The figures now. */
        public Quote quote() {
            return quote(clock.instant());
        }

        /** The figures at an instant. */
        public Quote quote(Instant at) {
            return new Quote(this, at, progress(at));
        }

        /** The figures 15 minutes before now, as the delayed feeds send them. */
        public Quote delayed() {
            return quote(clock.instant().minus(Duration.ofMinutes(15)));
        }
    }

    /** A stock's figures at one instant. */
    public static final class Quote {
        public final Stock stock;
        public final Instant at;
        /** Share of the trading day passed, 0 before the open. */
        public final double progress;
        public final double last, open, high, low, volume, turnover, bid, ask, change, changePct;

        Quote(Stock s, Instant at, double x) {
            this.stock = s;
            this.at = at;
            this.progress = x;
            if (x <= 0) {
                last = s.prevClose;
                open = high = low = 0;
                volume = turnover = 0;
            } else {
                int steps = Math.max(1, (int) Math.round(x * 330));
                double h = 0, l = Double.MAX_VALUE, sum = 0;
                for (int i = 0; i <= steps; i++) {
                    double p = s.priceAt(x * i / steps);
                    h = Math.max(h, p);
                    l = Math.min(l, p);
                    sum += p;
                }
                last = s.priceAt(x);
                open = s.priceAt(0);
                high = h;
                low = l;
                double lot = Math.max(1, s.lot);
                volume = s.isIndex() ? 0 : Math.floor(s.dayVolume * x / lot) * lot;
                turnover = s.isIndex() ? Math.round(s.prevClose * 4.1e6 * x) : Math.round(volume * sum / (steps + 1));
            }
            double t = s.tick(last);
            bid = s.isIndex() ? 0 : s.round(last - t);
            ask = s.isIndex() ? 0 : last;
            change = last - s.prevClose;
            changePct = s.prevClose == 0 ? 0 : change / s.prevClose * 100;
        }

        /** Price of depth level n (1 best) on a side. */
        public double depthPrice(boolean bidSide, int n) {
            double p = bidSide ? bid : ask;
            for (int i = 1; i < n; i++) {
                p = stock.round(bidSide ? p - stock.tick(p) : p + stock.tick(p));
            }
            return p;
        }

        /** Shares queued at depth level n (1 best) on a side, whole lots. */
        public long depthVolume(boolean bidSide, int n) {
            long lot = Math.max(1, stock.lot);
            return lot * (1 + (stock.seed / (bidSide ? 7 : 11) + n * 13 + (int) (progress * 97)) % 40);
        }

        /** Orders queued at depth level n. */
        public int depthOrders(boolean bidSide, int n) {
            return 1 + (stock.seed / (bidSide ? 5 : 3) + n * 7) % 9;
        }

        /** The last-update time in the stock's zone, "yyyy-MM-dd HH:mm:ss". */
        public String time() {
            return time("yyyy-MM-dd HH:mm:ss");
        }

        public String time(String pattern) {
            return updateTime().format(DateTimeFormatter.ofPattern(pattern, Locale.US));
        }

        /** The instant of the figures, held at the close after the market ends. */
        public ZonedDateTime updateTime() {
            ZonedDateTime now = at.atZone(stock.zone());
            LocalDate day = stock.tradingDay(at);
            LocalTime[] s = stock.sessions();
            if (!day.equals(now.toLocalDate()) || (progress >= 1 && !stock.exchange.matches("CRYPTO|FX"))) {
                return day.atTime(s[s.length - 1]).atZone(stock.zone());
            }
            if (progress <= 0) {
                // before the open: the figures are the last trading day's close
                LocalDate before = day.minusDays(1);
                while (!stock.exchange.matches("CRYPTO|FX") && (before.getDayOfWeek() == DayOfWeek.SATURDAY
                        || before.getDayOfWeek() == DayOfWeek.SUNDAY)) {
                    before = before.minusDays(1);
                }
                return before.atTime(s[s.length - 1]).atZone(stock.zone());
            }
            return now.withNano(0);
        }
    }

    private static LocalTime[] times(String... t) {
        LocalTime[] out = new LocalTime[t.length];
        for (int i = 0; i < t.length; i++) {
            out[i] = LocalTime.parse(t[i]);
        }
        return out;
    }
}
