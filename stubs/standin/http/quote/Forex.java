package standin.http.quote;

import java.util.List;

import standin.http.HttpStandIn;
import standin.http.quote.Market.Quote;
import standin.http.quote.Market.Stock;

/**
 * Stand-in for the classic data server's forex boards: {@code getforex.ashx} (codes 12: against
 * USD, HKD or the one pair USDHKD), {@code getforexchartindexlist.ashx} (204), {@code getforexdollarindex.ashx}
 * (192: the dollar index's currencies, or its ranges and moving averages), {@code getmetal.ashx} (28),
 * {@code getforexcurrencyconvert.ashx} (356) and the rates the app keeps ({@code getfxcache.ashx}). Rates are the
 * {@link Market} table's FX rows at the market clock.
 */
public final class Forex {

    private static final String[] CURRENCIES = {"HKD", "USD", "EUR", "GBP", "JPY", "AUD", "CNY"};
    private static final String[][] CURRENCY_NAMES = {
            {"Hong Kong Dollar", "港元", "港元"}, {"US Dollar", "美元", "美元"}, {"Euro", "欧元", "歐元"},
            {"British Pound", "英镑", "英鎊"}, {"Japanese Yen", "日元", "日圓"}, {"Australian Dollar", "澳元", "澳元"},
            {"Chinese Yuan", "人民币", "人民幣"}};

    private final Market market;

    public Forex(Market market) {
        this.market = market;
    }

    public static int language(HttpStandIn.Call call) {
        String l = call.param("language", call.param("lang", "en"));
        return l.equalsIgnoreCase("sc") ? Market.SC : l.equalsIgnoreCase("tc") ? Market.TC : Market.EN;
    }

    /** "symbol;name;bid;ask;high;low;time;last;change;%" rows joined by '|'. */
    private static String rows(List<Stock> list, int lang, String timePattern, boolean unit) {
        StringBuilder b = new StringBuilder();
        for (Stock s : list) {
            Quote q = s.quote();
            b.append(b.length() > 0 ? "|" : "").append(s.code).append(';').append(s.name(lang)).append(';')
                    .append(G2ce.num(q.bid)).append(';').append(G2ce.num(q.ask + s.tick(q.last))).append(';')
                    .append(G2ce.num(q.high)).append(';').append(G2ce.num(q.low)).append(';').append(q.time(timePattern))
                    .append(';').append(G2ce.num(q.last)).append(';').append(G2ce.num(q.change)).append(';')
                    .append(G2ce.num(q.changePct));
            if (unit) {
                b.append(';').append(s.underlying);
            }
        }
        return b.toString();
    }

    public HttpStandIn.Reply forex(HttpStandIn.Call call) {
        String against = call.param("against", "USD").toUpperCase();
        List<Stock> list = against.equals("USDHKD") ? market.group("USDHKD") : market.group(against);
        if (list.isEmpty()) {
            return HttpStandIn.Reply.text("1");
        }
        return HttpStandIn.Reply.text(rows(list, language(call), "yyyy-MM-dd HH:mm", false) + "#");
    }

    /** The charts' list: pairs against USD, then against HKD, each "symbol;name;index". */
    public HttpStandIn.Reply chartIndexList(HttpStandIn.Call call) {
        int lang = language(call);
        StringBuilder b = new StringBuilder();
        for (String group : new String[]{"USD", "HKD"}) {
            StringBuilder part = new StringBuilder();
            int i = 0;
            for (Stock s : market.group(group)) {
                part.append(part.length() > 0 ? "|" : "").append(s.code).append(';').append(s.name(lang)).append(';').append(i++);
            }
            b.append(b.length() > 0 ? "#" : "").append(part);
        }
        return HttpStandIn.Reply.text(b.toString());
    }

    /** data type 4: the index and its currencies; 3: its high/low ranges and moving averages. */
    public HttpStandIn.Reply dollarIndex(HttpStandIn.Call call) {
        Stock dxy = market.group("DXY").get(0);
        if ("3".equals(call.param("datatype"))) {
            Quote q = dxy.quote();
            double[] spans = {0.006, 0.011, 0.015, 0.02, 0.04};
            StringBuilder ranges = new StringBuilder();
            for (double span : spans) {
                ranges.append(ranges.length() > 0 ? "|" : "").append(G2ce.num(Math.max(q.high, dxy.prevClose * (1 + span))))
                        .append(';').append(G2ce.num(Math.min(q.low > 0 ? q.low : dxy.prevClose, dxy.prevClose * (1 - span))));
            }
            StringBuilder sma = new StringBuilder();
            for (double f : new double[]{0.999, 0.997, 0.994, 0.99, 0.985}) {
                sma.append(sma.length() > 0 ? ";" : "").append(G2ce.num(dxy.prevClose * f));
            }
            return HttpStandIn.Reply.text("1#" + ranges + "#" + sma);
        }
        List<Stock> list = market.group("DXY");
        list.addAll(market.group("USD"));
        return HttpStandIn.Reply.text("1#" + rows(list, language(call), "yyyy-MM-dd HH:mm:ss", false));
    }

    public HttpStandIn.Reply metals(HttpStandIn.Call call) {
        return HttpStandIn.Reply.text(rows(market.group("METAL"), language(call), "yyyy-MM-dd HH:mm:ss", true) + "#");
    }

    /** {@code getfxcache.ashx}, the rates the app keeps: every currency pair of the table, from, to, last and time, as JSON. */
    public HttpStandIn.Reply fxCache(HttpStandIn.Call call) {
        StringBuilder b = new StringBuilder();
        for (Stock s : market.all()) {
            if (s.exchange.equals("FX") && s.code.matches("[A-Z]{6}")) {
                Quote q = s.quote();
                b.append(b.length() > 0 ? "," : "").append("{\"curfrom\":\"").append(s.code, 0, 3).append("\",\"curto\":\"")
                        .append(s.code.substring(3)).append("\",\"last\":").append(G2ce.num(q.last)).append(",\"last_update\":\"")
                        .append(q.time("yyyy-MM-dd HH:mm:ss")).append("\"}");
            }
        }
        return HttpStandIn.Reply.json("{\"status\":0,\"time\":" + Market.clock.millis() + ",\"stocks\":[" + b + "]}");
    }

    /** A currency's value in Hong Kong dollars now, from the table's pairs. */
    double hkdValue(String currency) {
        switch (currency) {
            case "HKD":
                return 1;
            case "USD":
                return market.find("USDHKD.FX").quote().last;
            case "AUD":
                return market.find("AUDUSD.FX").quote().last * market.find("USDHKD.FX").quote().last;
            default:
                Stock s = market.find(currency + "HKD.FX");
                return s == null ? Double.NaN : s.quote().last;
        }
    }

    /** "0#rate;%;time#SYM;name;value|..": the amount of symbol in every currency, its own too. */
    public HttpStandIn.Reply convert(HttpStandIn.Call call) {
        String from = call.param("symbol", "HKD").toUpperCase();
        double value;
        try {
            value = Double.parseDouble(call.param("value", "1"));
        } catch (NumberFormatException e) {
            return HttpStandIn.Reply.text("2");
        }
        double fromHkd = hkdValue(from);
        if (Double.isNaN(fromHkd)) {
            return HttpStandIn.Reply.text("1");
        }
        int lang = language(call);
        Stock pair = from.equals("HKD") ? market.find("USDHKD.FX") : from.equals("USD") || from.equals("AUD")
                ? market.find((from.equals("AUD") ? "AUDUSD" : "USDHKD") + ".FX") : market.find(from + "HKD.FX");
        Quote q = pair.quote();
        StringBuilder b = new StringBuilder("0#").append(G2ce.num(fromHkd)).append(';').append(G2ce.num(q.changePct)).append(';')
                .append(q.time("yyyy-MM-dd HH:mm")).append('#');
        boolean first = true;
        for (int i = 0; i < CURRENCIES.length; i++) {
            b.append(first ? "" : "|").append(CURRENCIES[i]).append(';').append(CURRENCY_NAMES[i][lang]).append(';')
                    .append(G2ce.num(value * fromHkd / hkdValue(CURRENCIES[i])));
            first = false;
        }
        return HttpStandIn.Reply.text(b.toString());
    }
}
