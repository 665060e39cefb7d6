package standin.http.quote;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.http.HttpStandIn.Call;
import standin.http.HttpStandIn.Reply;
import standin.http.quote.Market.Quote;
import standin.http.quote.Market.Stock;

/**
 * The indices web pages, computed from the stock table's indices at request time: the
 * indices of a region ({@code indicesb2c.aspx?type=1..4}, page 117), each linking to its details
 * as the page's client reads it ({@code mwinner://action?target=indices&code=}), and one index's
 * details ({@code indicesdetail.aspx?code=}, page 133) with its constituents (the stocks of the
 * index's group), each linking to its chart ({@code mwinner://action?target=chart&symbol=}).
 * {@code pn} 1 colours a rise red, 2 green; a code the table does not hold gets the "no data" line.
 */
public final class Indices {

    /** The region tabs, by the page's type: title, the stock table's group of its indices. */
    private static final String[][] REGIONS = {
            {"Hong Kong indices", "HKINDEX"}, {"China indices", "CNINDEX"}, {"World indices", "USINDEX"}, {"CSI indices", "CSIINDEX"}};

    private final Market market;

    public Indices(Market market) {
        this.market = market;
    }

    /** {@code indicesb2c.aspx}: the region tabs and the region's indices with their figures now. */
    public Reply regions(Call call) {
        int type = number(call.param("type"), 1);
        int lang = language(call);
        String[] region = REGIONS[type >= 1 && type <= REGIONS.length ? type - 1 : 0];
        // each tab asks this page again with its type and the app's other parameters
        String rest = call.query == null ? "" : call.query.replaceAll("(^|&)type=[^&]*", "").replaceFirst("^&", "");
        StringBuilder b = new StringBuilder("<p id=\"tabs\">");
        for (int i = 0; i < REGIONS.length; i++) {
            b.append(i == 0 ? "" : " | ").append("<a href=\"indicesb2c.aspx?type=").append(i + 1).append(rest.isEmpty() ? "" : "&amp;" + esc(rest))
                    .append("\">").append(REGIONS[i][0]).append("</a>");
        }
        b.append("</p><table id=\"indices\">");
        List<Stock> indices = new ArrayList<>();
        for (Stock s : market.group(region[1])) {
            if (s.isIndex()) {
                indices.add(s);
            }
        }
        for (Stock s : indices) {
            Quote q = s.quote();
            b.append("<tr><td><a href=\"mwinner://action?target=indices&amp;code=").append(s.symbol).append("\">").append(esc(s.name(lang)))
                    .append("</a></td><td>").append(figure(q.last)).append("</td>").append(change(call, q)).append("</tr>");
        }
        b.append("</table>");
        if (indices.isEmpty()) {
            b.append("<p id=\"nodata\">No data</p>");
        } else {
            b.append("<p id=\"time\">").append(indices.get(0).quote().time("yyyy/MM/dd HH:mm")).append("</p>");
        }
        return page(region[0], b.toString());
    }

    /** {@code indicesdetail.aspx}: one index's figures now, its chart link and its constituents. */
    public Reply detail(Call call) {
        Stock s = market.find(call.param("code", "HSI.HK"));
        if (s == null || !s.isIndex()) {
            return page(call.param("code", ""), "<p id=\"nodata\">No data</p>");
        }
        int lang = language(call);
        Quote q = s.quote();
        StringBuilder b = new StringBuilder("<table id=\"index\"><tr><td>").append(esc(s.name(lang))).append("</td><td>").append(figure(q.last))
                .append("</td>").append(change(call, q)).append("</tr></table><table id=\"figures\">");
        String[][] rows = {{"Open", figure(q.open)}, {"High", figure(q.high)}, {"Low", figure(q.low)}, {"Previous close", figure(s.prevClose)},
                {"52-week high", figure(s.high52)}, {"52-week low", figure(s.low52)}, {"Turnover", String.format(Locale.US, "%,.0f", q.turnover)}};
        for (String[] r : rows) {
            b.append("<tr><td>").append(r[0]).append("</td><td>").append(r[1]).append("</td></tr>");
        }
        b.append("</table><p><a id=\"chart\" href=\"mwinner://action?target=chart&amp;symbol=").append(s.symbol).append("\">Chart</a></p>");
        b.append("<p id=\"time\">").append(q.time("yyyy/MM/dd HH:mm")).append("</p><table id=\"constituents\">");
        String group = s.symbol.substring(0, s.symbol.lastIndexOf('.'));
        for (Stock c : market.group(group)) {
            if (c.isIndex()) {
                continue;
            }
            Quote cq = c.quote();
            b.append("<tr><td><a href=\"mwinner://action?target=chart&amp;symbol=").append(c.symbol).append("\">").append(c.code).append(' ')
                    .append(esc(c.name(lang))).append("</a></td><td>").append(String.format(Locale.US, "%.3f", cq.last)).append("</td>")
                    .append(change(call, cq)).append("</tr>");
        }
        return page(s.name(lang), b.append("</table>").toString());
    }

    /** The change and change % cells, a rise and a fall coloured as pn asks. */
    private static String change(Call call, Quote q) {
        boolean riseRed = "1".equals(call.param("pn"));
        String colour = q.change == 0 ? "#808080" : (q.change > 0) == riseRed ? "#d32f2f" : "#2e7d32";
        return String.format(Locale.US, "<td style=\"color:%s\">%+,.2f</td><td style=\"color:%s\">%+.2f%%</td>", colour, q.change, colour, q.changePct);
    }

    private static String figure(double v) {
        return String.format(Locale.US, "%,.2f", v);
    }

    /** The page's lang: en, sc, tc (the details) or eng, chn, chi (the regions). */
    private static int language(Call call) {
        String l = call.param("lang", "en").toLowerCase(Locale.ROOT);
        return l.equals("sc") || l.equals("chn") ? Market.SC : l.equals("tc") || l.equals("chi") ? Market.TC : Market.EN;
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Reply page(String title, String body) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
    }
}
