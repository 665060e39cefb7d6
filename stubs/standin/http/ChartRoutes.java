package standin.http;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import standin.http.chart.ChartPainter;
import standin.http.chart.Indicators;
import standin.http.chart.SeriesBook;
import standin.mdf.MarketData;

/**
 * Stand-in routes of the HTTP stand-in ({@link HttpStandIn}) for the charts:
 * chart images drawn from the series it keeps. Each reply is computed from the data this class
 * keeps, in the layout the app's task parses.
 * <ul>
 * <li>{@code /servlet/Charts} (charts.example, charts.quotes.example): the PNG of the stock, index,
 * futures or forex chart that ChartUrlBuilder, the US quote page and the futures list ask for:
 * stockid, period (the period group ids), type (1 candlestick, 2 OHLC, else a line), vol,
 * Indicator with indpara1-5 (the main chart's overlay), subChart1-3 with refNpara1-3, scheme
 * (1 light, else dark) and chartwidth/chartheight (or width/height);</li>
 * <li>{@code forexchart-mobile.aspx}, {@code forexchart.aspx}: the forex pages' line chart of a
 * symbol over a period (1D, 5D, 3M, 6M, 1Y, 3Y);</li>
 * <li>{@code getforexchartindexlist.ashx}: the forex chart list (pairs, then the indices, each
 * "symbol;name;chart code") in the language asked.</li>
 * </ul>
 * The series are the MDF stand-in's (stubs/standin/mdf/data) for the securities it holds and
 * data/chart's for the forex pairs; intraday and today's bars run up to the market time
 * (system property standin.market.time, hhmmss; the whole session when unset).
 */
final class ChartRoutes implements HttpStandIn.Routes {

    private SeriesBook book;
    private List<String[]> forexList;

    @Override
    public void register(HttpStandIn server) throws java.io.IOException {
        File mdf = server.data("../../mdf/data");
        book = new SeriesBook(Arrays.asList(mdf.toPath(), server.data("chart").toPath()),
                Integer.getInteger("standin.market.time", 235959));
        forexList = new ArrayList<>();
        for (String line : server.dataLines("chart/forexlist.txt")) {
            forexList.add(line.split(","));
        }
        server.route("/servlet/Charts", this::chart);
        server.route("forexchart-mobile.aspx", this::forexChart);
        server.route("forexchart.aspx", this::forexChart);
        server.route("getforexchartindexlist.ashx", this::forexChartList);
    }

    private HttpStandIn.Reply chart(HttpStandIn.Call call) throws Exception {
        String id = call.param("stockid", "");
        if ("70004".equals(call.param("com"))) {
            id = id.replaceFirst("\\.US$", ""); // the US quote page appends .US to the symbol
        }
        MarketData.Security s = book.find(id);
        SeriesBook.Period period = SeriesBook.period((int) number(call.param("period"), 0));
        int width = (int) number(call.param("chartwidth", call.param("width")), 320);
        int height = (int) number(call.param("chartheight", call.param("height")), 240);
        ChartPainter painter = new ChartPainter(width, height, !"1".equals(call.param("scheme")));
        List<MarketData.Bar> bars = s == null ? new ArrayList<>() : book.bars(s, period);
        Indicators ind = indicators(bars);
        List<List<Indicators.Line>> subs = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            int sub = (int) number(call.param("subChart" + i), 0);
            if (sub > 0) {
                subs.add(ind.sub(sub, params(call, "ref" + i + "para", 3)));
                names.add("#" + sub);
            }
        }
        return HttpStandIn.Reply.bytes("image/png", painter.paint(title(s, id, bars, period), bars, period.intraday(),
                (int) number(call.param("type"), 5), ind.overlay((int) number(call.param("Indicator"), 0), params(call, "indpara", 5)),
                "1".equals(call.param("vol")) && !names.contains("#1") ? ind.sub(1, new double[0]) : null, subs, names));
    }

    private HttpStandIn.Reply forexChart(HttpStandIn.Call call) throws Exception {
        String symbol = call.param("symbol", "");
        MarketData.Security s = book.find(symbol);
        SeriesBook.Period period = SeriesBook.period(call.param("period", "1D"));
        List<MarketData.Bar> bars = s == null ? new ArrayList<>() : book.bars(s, period);
        ChartPainter painter = new ChartPainter((int) number(call.param("width"), 320), (int) number(call.param("height"), 200),
                "4".equals(call.param("style")));
        return HttpStandIn.Reply.bytes("image/png", painter.paint(title(s, symbol, bars, period), bars, period.intraday(), 5,
                new ArrayList<>(), null, new ArrayList<>(), new ArrayList<>()));
    }

    private HttpStandIn.Reply forexChartList(HttpStandIn.Call call) {
        int column = 2 + Math.max(0, Arrays.asList("en", "sc", "tc").indexOf(call.param("language", "en")));
        StringBuilder body = new StringBuilder();
        StringBuilder header = new StringBuilder();
        for (String[] row : forexList) {
            MarketData.Security s = book.find(row[1]);
            StringBuilder into = "header".equals(row[0]) ? header : body;
            into.append(into.length() == 0 ? "" : "|").append(s == null ? row[1] : s.symbol).append(';')
                    .append(row[column]).append(';').append(row[1]);
        }
        return HttpStandIn.Reply.text(body + "#" + header);
    }

    /** The indicator arithmetic over the bars' prices, volumes and turnovers (volume x close where none is kept). */
    private static Indicators indicators(List<MarketData.Bar> bars) {
        int n = bars.size();
        double[] high = new double[n], low = new double[n], close = new double[n], volume = new double[n], turnover = new double[n];
        for (int i = 0; i < n; i++) {
            MarketData.Bar b = bars.get(i);
            high[i] = b.high;
            low[i] = b.low;
            close[i] = b.close;
            volume[i] = b.volume;
            turnover[i] = b.turnover > 0 ? b.turnover : b.volume * b.close;
        }
        return new Indicators(high, low, close, volume, turnover);
    }

    private static double[] params(HttpStandIn.Call call, String prefix, int count) {
        double[] p = new double[count];
        for (int i = 0; i < count; i++) {
            p[i] = number(call.param(prefix + (i + 1)), 0);
        }
        return p;
    }

    private static double number(String s, double fallback) {
        try {
            return s == null || s.isEmpty() ? fallback : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String title(MarketData.Security s, String id, List<MarketData.Bar> bars, SeriesBook.Period p) {
        if (s == null) {
            return id;
        }
        String size = p.intraday() ? p.size + "-min" : p.unit == 'W' ? "weekly" : p.unit == 'M' ? "monthly" : "daily";
        if (bars.isEmpty()) {
            return s.symbol + " " + s.name + "  " + size;
        }
        MarketData.Bar last = bars.get(bars.size() - 1);
        float base = bars.get(0).open;
        return String.format(Locale.ROOT, "%s %s  %s  %s  %+.2f%%", s.symbol, s.name, size,
                String.valueOf(last.close), (last.close - base) / base * 100);
    }
}
