/*
 * Stand-in for the MDF market data server's data store (the real server is not available).
 * Holds a small data set of its own, read from the files in stubs/standin/mdf/data: symbols.csv
 * (security code, symbol, name, market, type), daily_<code>.csv (date, open, high, low, close,
 * volume) and ticks_<code>.csv (one session of trades: hhmmss, price, volume), and futures.csv, the
 * futures contracts, each trading on one of those series at a premium. Minute, 5-minute and the
 * running daily bar are computed from the ticks; nothing is stored as a reply.
 */
package standin.mdf;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MarketData {

    /**
     * One OHLCV bar with its turnover. time is yyyymmdd for daily bars, hhmm (bar start) for
     * intraday bars; the daily history files hold no turnover, so it is 0 there.
     */
    public static final class Bar {
        public final int time;
        public final float open, high, low, close;
        public final double volume, turnover;

        public Bar(int time, float open, float high, float low, float close, double volume, double turnover) {
            this.time = time;
            this.open = open;
            this.high = high;
            this.low = low;
            this.close = close;
            this.volume = volume;
            this.turnover = turnover;
        }

        @Override
        public String toString() {
            return time + " O" + open + " H" + high + " L" + low + " C" + close + " V" + (long) volume;
        }
    }

    /** One trade of the session. seq starts at 1 in time order. */
    public static final class Tick {
        public final int seq;
        public final int time; // hhmmss
        public final float price;
        public final long volume;

        Tick(int seq, int time, float price, long volume) {
            this.seq = seq;
            this.time = time;
            this.price = price;
            this.volume = volume;
        }
    }

    public static final class Security {
        public final int code;
        public final String symbol, name, market, type;
        final List<Bar> daily = new ArrayList<>();
        final List<Tick> ticks = new ArrayList<>();
        int sessionDate;
        /** Futures only: the underlying index's code, the delivery date (MMDD), the gross open interest. */
        public int underlying;
        public short delivery;
        public int openInterest;

        Security(int code, String symbol, String name, String market, String type) {
            this.code = code;
            this.symbol = symbol;
            this.name = name;
            this.market = market;
            this.type = type;
        }

        public int getSessionDate() {
            return sessionDate;
        }

        public List<Tick> getTicks() {
            return Collections.unmodifiableList(ticks);
        }

        /** Ticks traded at or before the given market time (hhmmss). */
        public List<Tick> ticksUpTo(int hhmmss) {
            List<Tick> out = new ArrayList<>();
            for (Tick t : ticks) {
                if (t.time <= hhmmss) {
                    out.add(t);
                }
            }
            return out;
        }

        /** Ticks traded after 'from' and at or before 'to' (hhmmss). */
        public List<Tick> ticksBetween(int from, int to) {
            List<Tick> out = new ArrayList<>();
            for (Tick t : ticks) {
                if (t.time > from && t.time <= to) {
                    out.add(t);
                }
            }
            return out;
        }

        /**
         * Intraday bars of 'minutes' minutes built from the ticks traded up to 'hhmmss'. A bar's
         * time is the hhmm its period starts at (aligned to the hour).
         */
        public List<Bar> intradayBars(int minutes, int hhmmss) {
            Map<Integer, List<Tick>> byStart = new LinkedHashMap<>();
            for (Tick t : ticksUpTo(hhmmss)) {
                int hh = t.time / 10000;
                int mm = t.time / 100 % 100;
                int start = hh * 100 + (mm / minutes) * minutes;
                byStart.computeIfAbsent(start, k -> new ArrayList<>()).add(t);
            }
            List<Bar> out = new ArrayList<>();
            for (Map.Entry<Integer, List<Tick>> e : byStart.entrySet()) {
                out.add(aggregate(e.getKey(), e.getValue()));
            }
            return out;
        }

        /** The daily history plus today's running bar computed from the ticks up to 'hhmmss'. */
        public List<Bar> dailyBars(int hhmmss) {
            List<Bar> out = new ArrayList<>(daily);
            List<Tick> today = ticksUpTo(hhmmss);
            if (!today.isEmpty()) {
                out.add(aggregate(sessionDate, today));
            }
            return out;
        }

        public Bar todayBar(int hhmmss) {
            List<Tick> today = ticksUpTo(hhmmss);
            return today.isEmpty() ? null : aggregate(sessionDate, today);
        }
    }

    static Bar aggregate(int time, List<Tick> ticks) {
        float open = ticks.get(0).price;
        float close = ticks.get(ticks.size() - 1).price;
        float high = open;
        float low = open;
        double volume = 0;
        double turnover = 0;
        for (Tick t : ticks) {
            high = Math.max(high, t.price);
            low = Math.min(low, t.price);
            volume += t.volume;
            turnover += (double) t.price * t.volume;
        }
        return new Bar(time, open, high, low, close, volume, turnover);
    }

    private final Map<Integer, Security> securities = new LinkedHashMap<>();

    public MarketData(Path dir) throws IOException {
        for (String[] row : rows(dir.resolve("symbols.csv"))) {
            Security s = new Security(Integer.parseInt(row[0]), row[1], row[2], row[3], row[4]);
            Path daily = dir.resolve("daily_" + s.code + ".csv");
            if (Files.exists(daily)) {
                for (String[] r : rows(daily)) {
                    s.daily.add(new Bar(Integer.parseInt(r[0]), Float.parseFloat(r[1]), Float.parseFloat(r[2]),
                            Float.parseFloat(r[3]), Float.parseFloat(r[4]), Double.parseDouble(r[5]), 0));
                }
            }
            Path ticks = dir.resolve("ticks_" + s.code + ".csv");
            if (Files.exists(ticks)) {
                try (BufferedReader in = Files.newBufferedReader(ticks, StandardCharsets.UTF_8)) {
                    String first = in.readLine();
                    // "# session date yyyymmdd; ..."
                    s.sessionDate = Integer.parseInt(first.replaceAll("^# session date (\\d{8}).*$", "$1"));
                }
                int seq = 1;
                for (String[] r : rows(ticks)) {
                    s.ticks.add(new Tick(seq++, Integer.parseInt(r[0]), Float.parseFloat(r[1]), Long.parseLong(r[2])));
                }
            }
            securities.put(s.code, s);
        }
        Path futures = dir.resolve("futures.csv");
        if (Files.exists(futures)) {
            for (String[] r : rows(futures)) {
                Security series = securities.get(Integer.parseInt(r[6]));
                float premium = Float.parseFloat(r[7]);
                int share = Integer.parseInt(r[8]);
                Security s = new Security(Integer.parseInt(r[0]), r[1], r[2], "HK", "futures");
                s.underlying = Integer.parseInt(r[3]);
                s.delivery = Short.parseShort(r[4]);
                s.openInterest = Integer.parseInt(r[5]);
                // the client asks a futures contract's chart for the next trading day
                // (MarketCodes.getSessionCalendar), so its session is dated the weekday after its series'
                LocalDate day = LocalDate.parse(String.valueOf(series.sessionDate), DateTimeFormatter.BASIC_ISO_DATE).plusDays(1);
                while (day.getDayOfWeek().getValue() > 5) {
                    day = day.plusDays(1);
                }
                s.sessionDate = Integer.parseInt(day.format(DateTimeFormatter.BASIC_ISO_DATE));
                for (Bar b : series.daily) {
                    s.daily.add(new Bar(b.time, b.open + premium, b.high + premium, b.low + premium, b.close + premium,
                            Math.round(b.volume * share / 100), 0));
                }
                for (Tick t : series.ticks) {
                    s.ticks.add(new Tick(t.seq, t.time, t.price + premium, Math.max(1, t.volume * share / 100)));
                }
                securities.put(s.code, s);
            }
        }
    }

    private static List<String[]> rows(Path file) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.add(line.split(","));
        }
        return out;
    }

    public Security get(int code) {
        return securities.get(code);
    }

    public Iterable<Security> all() {
        return securities.values();
    }

    /** The first traded time (hhmmss) of any security's session, or 093000. */
    public int firstTradeTime() {
        int first = Integer.MAX_VALUE;
        for (Security s : securities.values()) {
            if (!s.ticks.isEmpty()) {
                first = Math.min(first, s.ticks.get(0).time);
            }
        }
        return first == Integer.MAX_VALUE ? 93000 : first;
    }
}
