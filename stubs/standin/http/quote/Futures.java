package standin.http.quote;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.http.HttpStandIn;
import standin.http.quote.Market.Quote;
import standin.http.quote.Market.Stock;

/**
 * Stand-in for the classic data server's index futures: {@code getfuturesindexlist.ashx} (276),
 * {@code getfuturesindexcdf.ashx} (280, by commodity or contract) and {@code getfutureslatestsearchcdf.ashx}
 * (288). A contract ({@code data/quote/futures.txt}) trades at its index's price at the market clock
 * less a discount that grows with the months to expiry.
 */
public final class Futures {

    private final Market market;
    private final List<String[]> contracts = new ArrayList<>();

    public Futures(Market market, File file) throws IOException {
        this.market = market;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                contracts.add(line.split("\\|"));
            }
        }
    }

    private Stock index(String[] c) {
        return market.find(c[2]);
    }

    /** The contract's price at progress x of its index's day: the index less 0.08% a month out, whole points. */
    private static double price(double index, String[] c) {
        return Math.round(index * (1 - 0.0008 * (Integer.parseInt(c[4]) + 1)));
    }

    public HttpStandIn.Reply list(HttpStandIn.Call call) {
        int lang = Forex.language(call);
        StringBuilder b = new StringBuilder();
        List<String> seen = new ArrayList<>();
        for (String[] c : contracts) {
            if (!seen.contains(c[1])) {
                seen.add(c[1]);
                b.append(b.length() > 0 ? "|" : "").append(c[1]).append(';').append(c[5 + lang]);
            }
        }
        return HttpStandIn.Reply.text(b + "#");
    }

    /**
     * Contracts of a commodity (futureid) or one contract (cmonthid): the summary rows, real time ("R": at the market
     * clock), the % change written as the page shows it ("0.437%").
     */
    public HttpStandIn.Reply summary(HttpStandIn.Call call) {
        String futureId = call.param("futureid");
        String month = call.param("cmonthid");
        StringBuilder b = new StringBuilder();
        for (String[] c : contracts) {
            if (!(c[1].equalsIgnoreCase(futureId) || c[0].equals(month))) {
                continue;
            }
            Stock s = index(c);
            Quote q = s.quote();
            double last = price(q.last, c), prev = price(s.prevClose, c);
            long oi = 120000 / (Integer.parseInt(c[4]) + 1);
            b.append(b.length() > 0 ? "|" : "").append("R;").append(c[0]).append(';').append("20").append(c[3], 0, 2)
                    .append('/').append(c[3], 2, 4).append(';').append(G2ce.num(last)).append(';').append(G2ce.num(last - prev))
                    .append(';').append(String.format(Locale.US, "%.3f%%", (last - prev) / prev * 100)).append(';').append(G2ce.num(price(s.high52, c)))
                    .append(';').append(G2ce.num(price(s.low52, c))).append(';').append(oi).append(';')
                    .append(G2ce.num(last - q.last)).append(';').append(G2ce.num(q.high > 0 ? price(q.high, c) : last)).append(';')
                    .append(G2ce.num(q.low > 0 ? price(q.low, c) : last)).append(';').append(G2ce.num(q.open > 0 ? price(q.open, c) : prev))
                    .append(';').append(G2ce.num(prev)).append(';').append(Math.round(oi * 0.6 * q.progress)).append(';')
                    .append(q.time("yyyy-MM-dd HH:mm")).append(';').append(oi).append(";0;").append(oi).append(";0");
        }
        return HttpStandIn.Reply.text(b.length() == 0 ? "1" : b + "#");
    }

    /**
     * The saved contracts: sq holds groups split by ';', each "index code,contract,contract...";
     * each group gives its index row (U) then its contracts (F).
     */
    public HttpStandIn.Reply latest(HttpStandIn.Call call) {
        int lang = Forex.language(call);
        StringBuilder b = new StringBuilder();
        String time = market.find("HSI.HK").quote().time("yyyy-MM-dd HH:mm");
        for (String group : call.param("sq", "").split(";")) {
            String[] codes = group.split(",");
            if (codes.length == 0 || codes[0].isEmpty()) {
                continue;
            }
            Stock s = market.find(codes[0]);
            if (s == null) {
                for (String[] c : contracts) {
                    if (c[0].equals(codes[0]) || c[1].equalsIgnoreCase(codes[0])) {
                        s = index(c);
                    }
                }
            }
            if (s != null) {
                Quote q = s.quote();
                b.append(b.length() > 0 ? "|" : "").append("U;").append(s.code).append(';').append(s.name(lang)).append(';')
                        .append(G2ce.num(q.last)).append(';').append(G2ce.num(q.change)).append(';').append(G2ce.num(q.changePct));
            }
            for (String code : codes) {
                for (String[] c : contracts) {
                    if (!c[0].equals(code)) {
                        continue;
                    }
                    Stock ix = index(c);
                    Quote q = ix.quote();
                    double last = price(q.last, c), prev = price(ix.prevClose, c);
                    b.append(b.length() > 0 ? "|" : "").append("F;").append(c[0]).append(';').append(G2ce.num(last)).append(';')
                            .append(G2ce.num(last - prev)).append(';').append(G2ce.num((last - prev) / prev * 100)).append(';')
                            .append(G2ce.num(q.high > 0 ? price(q.high, c) : last)).append(';')
                            .append(G2ce.num(q.low > 0 ? price(q.low, c) : last)).append(';').append(G2ce.num(last - q.last));
                }
            }
        }
        return HttpStandIn.Reply.text("0#" + time + "#" + b);
    }
}
