package standin.http;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.http.quote.Market;

/**
 * Stand-in routes of the HTTP stand-in ({@link HttpStandIn}) for the trading hub, brokers and trading data served over HTTP by hosts other than the trade stand-in.
 * Each reply is computed from the data this class keeps, in the layout the app's task parses.
 *
 * <ul>
 * <li>{@code /th/gettradeconfig.ashx}: the trade config (TradeProvider): each broker of
 * {@code trade/brokers.txt} with its markets, permissions and pages, and the brokers of each market.
 * <li>{@code /tsp/broker.aspx?id=KEY&page=...}: a broker's pages (intro, disclaimer, trade, home,
 * account opening ...); the intro and disclaimer carry the app's {@code mwinner://action} links.
 * <li>{@code getmobiletrade.ashx} (48): the web trading platforms of {@code trade/platforms.txt},
 * each opening {@code /tsp/platform.aspx?id=...}.
 * <li>{@code getSpreadInfo.asp}, {@code getSpreadTable3Stocks.asp} (232): the HK spread table.
 * <li>{@code /bchk/api/genBCHKAppLink}: the app-link broker's link into its app, for signed requests.
 * </ul>
 * The broker-number lists (272) are the quote area's ({@code standin.http.quote.Brokers}), the
 * Stock Connect quota (340) the market area's ({@code standin.http.market.Pages}).
 */
final class TradeRoutes implements HttpStandIn.Routes {

    static final String PAGES = "https://m.quotes.example/tsp/";
    private static final ZoneId HK = ZoneId.of("Asia/Hong_Kong");

    private final List<String[]> brokers = new ArrayList<>();
    private final List<String[]> platforms = new ArrayList<>();
    private final List<String[]> spreads = new ArrayList<>();

    @Override
    public void register(HttpStandIn server) throws IOException {
        // a server started again in the same process registers this object again
        brokers.clear();
        platforms.clear();
        spreads.clear();
        for (String line : server.dataLines("trade/brokers.txt")) {
            brokers.add(line.split("\\|", -1));
        }
        for (String line : server.dataLines("trade/platforms.txt")) {
            platforms.add(line.split("\\|", -1));
        }
        for (String line : server.dataLines("trade/spreads.txt")) {
            spreads.add(line.split("\\|", -1));
        }
        server.route("/th/gettradeconfig.ashx", call -> HttpStandIn.Reply.json(config()));
        server.route("/tsp/broker.aspx", this::brokerPage);
        server.route("/tsp/platform.aspx", this::platformPage);
        server.route("getmobiletrade.ashx", this::platformList);
        server.route("getSpreadInfo.asp", call -> HttpStandIn.Reply.text(spreadTable()));
        server.route("getSpreadTable3Stocks.asp", call -> HttpStandIn.Reply.text(table3Stocks()));
        server.route("/bchk/api/genBCHKAppLink", this::appLink);
    }

    // ------------------------------------------------------------------ trade config

    private String config() {
        StringBuilder accounts = new StringBuilder();
        List<String> hk = new ArrayList<>(), cn = new ArrayList<>(), us = new ArrayList<>();
        for (String[] b : brokers) {
            String key = b[0];
            String[] m = b[1].split(","), p = b[2].split(",");
            if (m[0].equals("1")) {
                hk.add(key);
            }
            if (m[1].equals("1")) {
                cn.add(key);
            }
            if (m[2].equals("1")) {
                us.add(key);
            }
            String messages = b[5].isEmpty() ? "{}" : "{\"en\":" + q(b[5]) + ",\"sc\":" + q(b[6]) + ",\"tc\":" + q(b[7]) + "}";
            accounts.append(accounts.length() == 0 ? "" : ",").append('{')
                    .append("\"key\":").append(q(key)).append(",\"brokerId\":").append(q(key))
                    .append(",\"variant\":").append(q(b[4]))
                    .append(",\"url\":").append(q(page(key, "account")))
                    .append(",\"tradingUrl\":").append(q(page(key, "trading")))
                    .append(",\"tradeUrl\":").append(q(page(key, "trade")))
                    .append(",\"tradeStatusUrl\":").append(q(page(key, "status")))
                    .append(",\"introUrl\":").append(q(page(key, "intro")))
                    .append(",\"homeUrl\":").append(q(page(key, "home")))
                    .append(",\"createAccountUrl\":").append(q(page(key, "open")))
                    .append(",\"installAppUrl\":").append(q("market://details?id=" + b[3]))
                    .append(",\"fallbackUrl\":").append(q(page(key, "web")))
                    .append(",\"disclaimer\":").append(q(page(key, "disclaimer")))
                    .append(",\"localizedNames\":").append(messages)
                    .append(",\"markets\":{\"hk\":").append(m[0].equals("1")).append(",\"cn\":").append(m[1].equals("1"))
                    .append(",\"us\":").append(m[2].equals("1")).append(",\"orderStatus\":").append(m[3].equals("1"))
                    .append(",\"createAccount\":").append(m[4].equals("1")).append(",\"corpAction\":").append(m[5].equals("1"))
                    .append("},\"permissions\":{\"tradeEnabled\":").append(p[0].equals("1")).append(",\"quoteEnabled\":")
                    .append(p[1].equals("1")).append(",\"newsEnabled\":").append(p[2].equals("1")).append("}}");
        }
        return "{\"version\":\"" + brokers.size() + "." + accounts.length() + "\",\"accounts\":[" + accounts
                + "],\"brokers\":{\"hkBrokers\":" + list(hk) + ",\"cnBrokers\":" + list(cn) + ",\"usBrokers\":" + list(us) + "}}";
    }

    static String page(String key, String page) {
        return PAGES + "broker.aspx?id=" + key + "&page=" + page;
    }

    private String[] broker(String key) {
        for (String[] b : brokers) {
            if (b[0].equalsIgnoreCase(key)) {
                return b;
            }
        }
        return null;
    }

    /**
     * A broker's page. The intro and the disclaimer end in the app's links: go on to trading (by
     * the broker's app, or by its API where the page was asked for that with tm=API), open an
     * account, get the app, close.
     */
    private HttpStandIn.Reply brokerPage(HttpStandIn.Call call) {
        String[] b = broker(call.param("id", ""));
        if (b == null) {
            return HttpStandIn.Reply.status(404, "no broker " + call.param("id"));
        }
        String page = call.param("page", "home");
        StringBuilder body = new StringBuilder("<h1>").append(b[0]).append(' ').append(page).append("</h1>");
        if (!b[5].isEmpty()) {
            body.append("<p>").append(b[5 + language(call.param("lang", "en"))]).append("</p>");
        }
        if (page.equals("intro") || page.equals("disclaimer")) {
            String target = page.equals("intro") ? "intro" : "disclaimer";
            String next = "API".equals(call.param("tm")) ? "API" : "Deeplink";
            body.append(link("mwinner://action?target=" + target + "&next=" + next, "Agree and continue"));
            if (page.equals("intro")) {
                body.append(link("mwinner://action?target=intro&openaccount=1", "Open an account"))
                        .append(link("mwinner://action?target=intro&download=1", "Get the app"));
            }
            body.append(link("mwinner://action?target=" + target + "&close=1", "Close"));
        } else if (call.param("symbol") != null || call.param("stockCode") != null) {
            String code = call.param("symbol", call.param("stockCode"));
            Market.Stock s = Market.get().find(code);
            body.append("<p>").append(code).append(s == null ? "" : " " + s.name(Market.EN) + " " + s.quote().last).append("</p>");
        }
        return HttpStandIn.Reply.html("<html><body>" + body + "</body></html>");
    }

    private static String link(String href, String text) {
        return "<p><a href=\"" + href + "\">" + text + "</a></p>";
    }

    // ------------------------------------------------------------------ web platforms (48)

    /** "id;name;url;type|..." in the language asked for. */
    private HttpStandIn.Reply platformList(HttpStandIn.Call call) {
        int language = language(call.param("language", "en"));
        StringBuilder out = new StringBuilder();
        for (String[] p : platforms) {
            out.append(out.length() == 0 ? "" : "|").append(p[0]).append(';').append(p[2 + language]).append(';')
                    .append(PAGES).append("platform.aspx?id=").append(p[0]).append(';').append(p[1]);
        }
        return HttpStandIn.Reply.text(out.toString());
    }

    private HttpStandIn.Reply platformPage(HttpStandIn.Call call) {
        for (String[] p : platforms) {
            if (p[0].equals(call.param("id"))) {
                return HttpStandIn.Reply.html("<html><body><h1>" + p[2] + "</h1><p>Log in to trade online.</p></body></html>");
            }
        }
        return HttpStandIn.Reply.status(404, "no platform " + call.param("id"));
    }

    /** 0 en, 1 sc, 2 tc, from the codes the app sends (en/sc/tc, eng/chn/chi). */
    private static int language(String code) {
        switch (code.toLowerCase(Locale.ROOT)) {
            case "sc":
            case "chn":
                return 1;
            case "tc":
            case "chi":
                return 2;
            default:
                return 0;
        }
    }

    // ------------------------------------------------------------------ spreads (232)

    private String spreadTable() {
        StringBuilder out = new StringBuilder();
        for (String[] row : spreads) {
            if (row[0].equals("spread")) {
                out.append(out.length() == 0 ? "" : "|").append(row[1]).append(';').append(row[2]);
            }
        }
        return out.toString();
    }

    private String table3Stocks() {
        StringBuilder out = new StringBuilder();
        for (String[] row : spreads) {
            if (row[0].equals("table3")) {
                for (Market.Stock s : Market.get().group(row[1])) {
                    out.append(out.length() == 0 ? "" : ";").append(s.id);
                }
            }
        }
        return out.toString();
    }

    // ------------------------------------------------------------------ app-link broker

    /**
     * The link into the broker's app for a landing page, market and stock: the request must carry
     * the signature of its time (aac = SHA-256 of "MKTD_" + aat + "_BCHK", upper case), and that
     * time must be within five minutes of this machine's clock in HK time. Errors are the broker's codes 2901 (bad
     * signature) and 2902 (stale time).
     */
    private HttpStandIn.Reply appLink(HttpStandIn.Call call) throws Exception {
        String aat = call.param("aat", "");
        if (!sha256("MKTD_" + aat + "_BCHK").equalsIgnoreCase(call.param("aac", ""))) {
            return HttpStandIn.Reply.json("{\"status\":\"2901\"}");
        }
        LocalDateTime sent = LocalDateTime.parse(aat, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        if (Math.abs(Duration.between(sent, LocalDateTime.now(HK)).toMinutes()) > 5) {
            return HttpStandIn.Reply.json("{\"status\":\"2902\"}");
        }
        StringBuilder link = new StringBuilder(call.param("scheme", "brilalix")).append("://")
                .append(call.param("landing", "SEC").toLowerCase(Locale.ROOT)).append("?source=").append(call.param("source", ""));
        for (String key : new String[]{"market", "code", "action", "lang"}) {
            if (call.param(key) != null) {
                link.append('&').append(key).append('=').append(URLEncoder.encode(call.param(key), "UTF-8"));
            }
        }
        link.append("&redirect=").append(URLEncoder.encode("https://m.marketdata.example/tsp/bchkredirect", "UTF-8"));
        return HttpStandIn.Reply.json("{\"status\":\"200\",\"value\":" + q(link.toString()) + "}");
    }

    private static String sha256(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
            b.append(String.format("%02X", x));
        }
        return b.toString();
    }

    private static String list(List<String> items) {
        StringBuilder b = new StringBuilder("[");
        for (String s : items) {
            b.append(b.length() == 1 ? "" : ",").append(q(s));
        }
        return b.append(']').toString();
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
