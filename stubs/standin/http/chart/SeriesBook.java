package standin.http.chart;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.mdf.MarketData;

/**
 * Stand-in data of the chart-image server: the price series it keeps, by security. Securities the
 * MDF stand-in holds (stubs/standin/mdf/data) are read from its files, so both servers draw the same
 * bars; the others (forex pairs, the dollar index) come from the chart area's own files in the same
 * layout (data/chart). A request's period id picks the bar size and how far back the chart reaches;
 * intraday bars are computed from the session's ticks up to the market time, and weekly and monthly
 * bars from the daily ones.
 */
public final class SeriesBook {

    /** What a period id of the chart URLs asks for: bars of a size, over a span of days (0: today). */
    public static final class Period {
        public final char unit; // 'm' minutes, 'D' days, 'W' weeks, 'M' months
        public final int size;
        public final int days;

        Period(char unit, int size, int days) {
            this.unit = unit;
            this.size = size;
            this.days = days;
        }

        public boolean intraday() {
            return unit == 'm';
        }
    }

    /** The period ids of ChartUrlBuilder's period groups (minute, hourly, daily, weekly, monthly). */
    private static final Map<Integer, Period> PERIODS = new LinkedHashMap<>();

    static {
        period(5007, 'm', 1, 0);
        period(0, 'm', 5, 0);
        period(5012, 'm', 10, 0);
        period(1, 'm', 10, 0);
        period(2, 'm', 15, 0);
        period(3, 'm', 30, 0);
        period(4, 'm', 60, 0);
        period(5023, 'm', 120, 0);
        period(5, 'D', 1, 31);
        period(7, 'D', 1, 92);
        period(6, 'D', 1, 183);
        period(9, 'D', 1, 366);
        period(15, 'D', 1, 731);
        period(16, 'D', 1, 1827);
        period(20, 'D', 1, 92); // the US quote page's small chart
        period(8, 'W', 1, 183);
        period(10, 'W', 1, 366);
        period(11, 'W', 1, 731);
        period(2061, 'W', 1, 1096);
        period(13, 'W', 1, 1827);
        period(17, 'W', 1, 3653);
        period(12, 'M', 1, 731);
        period(2062, 'M', 1, 1096);
        period(14, 'M', 1, 1827);
        period(18, 'M', 1, 3653);
    }

    private static void period(int id, char unit, int size, int days) {
        PERIODS.put(id, new Period(unit, size, days));
    }

    /** The period of an id; unknown ids get the 5-minute intraday chart. */
    public static Period period(int id) {
        Period p = PERIODS.get(id);
        return p == null ? PERIODS.get(0) : p;
    }

    /** The forex chart pages' period names (1D, 5D, 3M, ...). */
    public static Period period(String name) {
        if (name == null || name.length() < 2 || "1D".equalsIgnoreCase(name)) {
            return PERIODS.get(0);
        }
        int n = Integer.parseInt(name.substring(0, name.length() - 1));
        switch (Character.toUpperCase(name.charAt(name.length() - 1))) {
            case 'Y':
                return new Period('D', 1, 366 * n);
            case 'M':
                return new Period('D', 1, 31 * n);
            default:
                return new Period('D', 1, n + 2 * (n / 5));
        }
    }

    private final List<MarketData> books = new ArrayList<>();
    private final int marketTime;

    /**
     * @param dirs data folders in MarketData's layout, searched in order
     * @param marketTime the market clock (hhmmss) that intraday and today's bars run up to
     */
    public SeriesBook(List<Path> dirs, int marketTime) throws IOException {
        for (Path dir : dirs) {
            if (Files.exists(dir.resolve("symbols.csv"))) {
                books.add(new MarketData(dir));
            }
        }
        this.marketTime = marketTime;
    }

    /**
     * The security a URL names: its code ("700", "110000"), its symbol ("00700.HK", "USDHKD",
     * "00001.US") or a HK code without zeros or suffix; null when none is kept.
     */
    public MarketData.Security find(String id) {
        if (id == null) {
            return null;
        }
        String key = id.trim().toUpperCase(Locale.ROOT);
        for (MarketData book : books) {
            for (MarketData.Security s : book.all()) {
                String symbol = s.symbol.toUpperCase(Locale.ROOT);
                if (key.equals(String.valueOf(s.code)) || key.equals(symbol)
                        || (symbol.endsWith(".HK") && key.replaceFirst("\\.HK$", "").replaceFirst("^0+", "")
                        .equals(symbol.replaceFirst("\\.HK$", "").replaceFirst("^0+", "")))) {
                    return s;
                }
            }
        }
        return null;
    }

    public int getMarketTime() {
        return marketTime;
    }

    /** The bars of a security for a period, oldest first. */
    public List<MarketData.Bar> bars(MarketData.Security s, Period p) {
        if (p.intraday()) {
            return s.intradayBars(p.size, marketTime);
        }
        List<MarketData.Bar> daily = s.dailyBars(marketTime);
        if (daily.isEmpty()) {
            return daily;
        }
        int last = daily.get(daily.size() - 1).time;
        int from = minusDays(last, p.days);
        List<MarketData.Bar> out = new ArrayList<>();
        MarketData.Bar group = null;
        int groupKey = -1;
        for (MarketData.Bar b : daily) {
            if (b.time <= from) {
                continue;
            }
            int key = p.unit == 'W' ? weekKey(b.time) : p.unit == 'M' ? b.time / 100 : b.time;
            if (group != null && key == groupKey) {
                group = new MarketData.Bar(group.time, group.open, Math.max(group.high, b.high),
                        Math.min(group.low, b.low), b.close, group.volume + b.volume, group.turnover + b.turnover);
                out.set(out.size() - 1, group);
            } else {
                group = b;
                groupKey = key;
                out.add(b);
            }
        }
        return out;
    }

    private static java.time.LocalDate date(int yyyymmdd) {
        return java.time.LocalDate.of(yyyymmdd / 10000, yyyymmdd / 100 % 100, yyyymmdd % 100);
    }

    private static int minusDays(int yyyymmdd, int days) {
        java.time.LocalDate d = date(yyyymmdd).minusDays(days);
        return d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth();
    }

    private static int weekKey(int yyyymmdd) {
        return (int) (date(yyyymmdd).toEpochDay() + 3) / 7; // weeks starting on Monday
    }
}
