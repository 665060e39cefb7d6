/*
 * Serves canned replies for the app's start-up, search and information endpoints. register first
 * reads four data files into the version map, the config and message rows and the notice map, then
 * binds each path to a handler that builds text, JSON, XML or HTML from those rows, the Market
 * stock table and the current Hong Kong or New York clock. The handlers read those fields, so
 * register has to run before any route is served. The three stock-search replies share search(),
 * which skips types 98 and 99 and puts code-prefix matches (shorter codes first, then in code
 * order) ahead of name matches; the XML variant then cuts one page out of the full result using
 * PageSize and PageNo. Dates in the replies are worked out from the clock at call time: trading
 * dates step back to the latest weekday, and configured day or minute offsets are counted from
 * now.
 */
package standin.http;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.http.quote.Market;

/**
 * Stand-in routes of the HTTP stand-in ({@link HttpStandIn}) for the shell: version and config, web pages, stock search and names, hot stocks, message board, market overview, notice box, menu pages (the Stock Connect quota is MarketRoutes').
 * Each reply is computed from the data this class keeps (data/shell/) and the quote stand-ins'
 * stock table ({@link Market}), in the layout the app's task parses.
 */
final class ShellRoutes implements HttpStandIn.Routes {

    private static final ZoneId HONG_KONG = ZoneId.of("Asia/Hong_Kong");
    private static final ZoneId NEW_YORK = ZoneId.of("America/New_York");
    private static final String[] LANGUAGES = {"en", "sc", "tc"};

    /** The version record's fields (data/shell/version.txt), by name. */
    private final Map<String, String> version = new LinkedHashMap<>();
    private final List<String[]> config = new ArrayList<>();
    private final List<String[]> messages = new ArrayList<>();
    private final Map<String, String[]> notices = new LinkedHashMap<>();

    @Override
    public void register(HttpStandIn server) throws IOException {
        for (String line : server.dataLines("shell/version.txt")) {
            int eq = line.indexOf('=');
            version.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        for (String line : server.dataLines("shell/config.txt")) {
            config.add(line.split("\\|"));
        }
        for (String line : server.dataLines("shell/messages.txt")) {
            messages.add(line.split("\\|"));
        }
        for (String line : server.dataLines("shell/notices.txt")) {
            String[] f = line.split("\\|");
            notices.put(f[0], f);
        }
        server.route("/apps/getversion.ashx", call -> HttpStandIn.Reply.text(versionRecord(ZonedDateTime.now(HONG_KONG))));
        server.route("/apps/getconfig.ashx", call -> HttpStandIn.Reply.json(appConfig(LocalDate.now(HONG_KONG))));
        server.route("/web/disclaimer.aspx", call -> HttpStandIn.Reply.html(disclaimer(call)));
        server.route("getstocksearch2.ashx", call -> HttpStandIn.Reply.json(stockSearch(call)));
        server.route("getstocksearch.ashx", call -> HttpStandIn.Reply.xml(stockSearchXml(call)));
        server.route("getstockname.ashx", call -> HttpStandIn.Reply.xml(stockNames(call)));
        server.route("/json/hotstocks.json", call -> HttpStandIn.Reply.json(hotStocks()));
        server.route("/apps/aamessage.json", call -> HttpStandIn.Reply.json(messageBoard(ZonedDateTime.now(HONG_KONG))));
        server.route("notice-box.aspx", call -> noticeBox(call));
        server.route("/web/market-overview.aspx", call -> HttpStandIn.Reply.html(marketOverview(call)));
        server.route("/web/forceupgrade.aspx", call -> HttpStandIn.Reply.html(page("Upgrade required",
                "<p>This version stops working in " + call.param("countdown", "0") + " day(s).</p>"
                        + "<a id=\"upgrade\" href=\"mwinner://action?target=upgrade\">Upgrade</a> "
                        + "<a id=\"close\" href=\"mwinner://action?target=close\">Later</a>")));
        server.route("/web/cms/feature.aspx", call -> HttpStandIn.Reply.html(page("What's new in " + call.param("appversion", ""),
                "<ul><li>Stock search across HK, A-share and US markets</li><li>Message board and notices at start</li></ul>")));
    }

    /**
     * The version reply (AppVersionTask): '|'-separated fields in the task's order. The last
     * trading dates are the latest weekday up to today on each market's clock, the US next
     * trading date the weekday after the US one, and the HK trading flag whether the HK clock
     * stands in a trading session now.
     */
    String versionRecord(ZonedDateTime now) {
        LocalDate hk = lastWeekday(now.withZoneSameInstant(HONG_KONG).toLocalDate());
        LocalDate us = lastWeekday(now.withZoneSameInstant(NEW_YORK).toLocalDate());
        LocalDate usNext = us.plusDays(1);
        while (usNext.getDayOfWeek() == DayOfWeek.SATURDAY || usNext.getDayOfWeek() == DayOfWeek.SUNDAY) {
            usNext = usNext.plusDays(1);
        }
        String[] fields = {
                version.get("version_number"), version.get("ad_control"), hk.toString(), hk.toString(),
                inSession(now.withZoneSameInstant(HONG_KONG), version.get("hk_trading_sessions")) ? "T" : "F",
                version.get("banner_update_interval"), version.get("one_time_control"), version.get("ad_patterns"),
                version.get("issuer"), version.get("issuer_hk_quote_stock_etf"), version.get("issuer_hk_quote_warrant_cbbc"),
                version.get("hk_trading_sessions"), version.get("show_sh_hk"), version.get("latest_notice_box_msg_id"),
                version.get("issuer_basic_quote_stock_etf"), version.get("issuer_basic_quote_warrant_cbbc"),
                version.get("location"), version.get("location_check"), version.get("is_facebook_like_on"),
                version.get("is_price_alert_subscription_page_shown"), version.get("https_control"),
                version.get("crazy_ad_location_check"), version.get("enable_news_video"), version.get("ubdg_using_https"),
                version.get("news_headline_banner_update_interval"), version.get("logging_stock_view_interval"),
                version.get("tf_status"), version.get("tf_config_version"), version.get("same_banner_update_interval"),
                version.get("force_upgrade_last_date"), version.get("enable_dynamic_chart"), version.get("tnc_version"),
                us.toString(), usNext.toString(), version.get("us_market_intervals"), version.get("versions"),
                version.get("index_intervals"), version.get("quote_page_banner_refresh_count"), version.get("banner_size"),
                version.get("cold_start_timeout"), version.get("splash").replace(',', '|'),
                version.get("us_daylight_saving_time_start_date"), version.get("us_daylight_saving_time_end_date"),
                version.get("enable_news_content_issuer_ad"), version.get("enable_main_menu_ad"),
                version.get("login_promotion_bg_version")};
        return String.join("|", fields);
    }

    private static LocalDate lastWeekday(LocalDate day) {
        while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            day = day.minusDays(1);
        }
        return day;
    }

    /** Sessions as "HH:mm,HH:mm;HH:mm,HH:mm", on weekdays. */
    private static boolean inSession(ZonedDateTime time, String sessions) {
        if (time.getDayOfWeek() == DayOfWeek.SATURDAY || time.getDayOfWeek() == DayOfWeek.SUNDAY) {
            return false;
        }
        LocalTime t = time.toLocalTime();
        for (String session : sessions.split(";")) {
            String[] ends = session.split(",");
            if (!t.isBefore(LocalTime.parse(ends[0])) && t.isBefore(LocalTime.parse(ends[1]))) {
                return true;
            }
        }
        return false;
    }

    /** The app configuration (AppConfigTask): the flagged menu pages with their dates, the tips. */
    private String appConfig(LocalDate today) {
        StringBuilder pages = new StringBuilder();
        StringBuilder tips = new StringBuilder();
        for (String[] f : config) {
            if (f[0].equals("page")) {
                pages.append(pages.length() == 0 ? "" : ",").append("{\"id\":").append(f[1]).append(",\"type\":").append(f[2])
                        .append(",\"counter\":").append(f[3]).append(",\"effective\":\"").append(today.plusDays(Long.parseLong(f[4])))
                        .append("\",\"expire\":\"").append(today.plusDays(Long.parseLong(f[5]))).append("\"}");
            } else if (f[0].equals("tip")) {
                tips.append(tips.length() == 0 ? "" : ",").append("{\"id\":").append(f[1]).append(",\"title\":\"").append(json(f[2])).append("\"}");
            }
        }
        return "{\"menu\":{\"pages\":[" + pages + "]},\"tips\":{\"mapping\":[" + tips + "],\"videos\":[]}}";
    }

    /**
     * The disclaimer page the start screen shows, with the links the app takes as agree and
     * disagree.
     */
    private static String disclaimer(HttpStandIn.Call call) {
        return page("Disclaimer", "<p>Market data is provided for reference only and may be delayed. The provider accepts no "
                + "liability for any loss arising from its use.</p><p>Language " + call.param("lang", "en") + ", version "
                + call.param("version", "") + "</p>"
                + "<a id=\"agree\" href=\"mwinner://action?target=agree\">Agree</a> "
                + "<a id=\"disagree\" href=\"mwinner://action?target=disagree\">Disagree</a>");
    }

    private static String page(String title, String body) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    private static int language(String code) {
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equalsIgnoreCase(code)) {
                return i;
            }
        }
        return 0;
    }

    /** The code as the search replies write it: HK five digits, A shares six, US letters. */
    static String searchCode(Market.Stock s) {
        return s.exchange.equals("HK") && s.code.matches("\\d+") ? String.format(Locale.ROOT, "%05d", Integer.parseInt(s.code)) : s.code;
    }

    private static String market(Market.Stock s) {
        return s.exchange.equals("SH") || s.exchange.equals("SZ") ? "CN" : s.exchange;
    }

    /**
     * The stocks a keyword finds, in the markets asked for: codes that start with the keyword
     * (leading zeros aside) before names that contain it, in any of the three languages.
     */
    static List<Market.Stock> search(String keyword, List<String> exchanges, int limit) {
        String k = keyword == null ? "" : keyword.trim().toUpperCase(Locale.ROOT);
        List<Market.Stock> byCode = new ArrayList<>();
        List<Market.Stock> byName = new ArrayList<>();
        if (k.isEmpty()) {
            return byCode;
        }
        String bare = k.replaceFirst("^0+(?=\\d)", "");
        for (Market.Stock s : Market.get().all()) {
            if (s.type == 99 || s.type == 98 || !exchanges.contains(s.exchange)) {
                continue;
            }
            String code = s.code.toUpperCase(Locale.ROOT).replaceFirst("^0+(?=\\d)", "");
            if (code.startsWith(bare) || s.code.toUpperCase(Locale.ROOT).startsWith(k)) {
                byCode.add(s);
            } else if (s.name(0).toUpperCase(Locale.ROOT).contains(k) || s.name(1).contains(keyword.trim()) || s.name(2).contains(keyword.trim())) {
                byName.add(s);
            }
        }
        byCode.sort(Comparator.comparing((Market.Stock s) -> s.code.length()).thenComparing(s -> s.code));
        byCode.addAll(byName);
        return byCode.size() > limit ? byCode.subList(0, limit) : byCode;
    }

    /** Stock search (StockSearchTask, 492): a JSON list, HK, A-share and US stocks together. */
    private static String stockSearch(HttpStandIn.Call call) {
        int language = language(call.param("lang"));
        int size = parse(call.param("pagesize"), 30);
        StringBuilder out = new StringBuilder("[");
        LocalDate today = MemberRoutes.today();
        DateTimeFormatter slash = DateTimeFormatter.ofPattern("yyyy/MM/dd");
        for (Market.Stock s : search(call.param("keyword"), List.of("HK", "SH", "SZ", "US"), size)) {
            boolean ipo = s.groups.contains("IPO");
            out.append(out.length() == 1 ? "" : ",").append("{\"s\":\"").append(searchCode(s)).append("\",\"m\":\"").append(market(s))
                    .append("\",\"ex\":\"").append(s.exchange).append("\",\"n\":\"").append(json(s.name(language)))
                    .append("\",\"ipo\":\"").append(ipo ? "1" : "0").append('"');
            if (ipo) {
                // application closed two days ago, grey market today, listing tomorrow
                out.append(",\"ac\":\"").append(today.minusDays(2).format(slash)).append("\",\"gm\":\"").append(today.format(slash))
                        .append("\",\"ld\":\"").append(today.plusDays(1).format(slash)).append('"');
            }
            out.append('}');
        }
        return out.append(']').toString();
    }

    /** The exchanges of a market parameter ("hk", "sh,sz", "us", "hk,sh,sz,us"). */
    private static List<String> exchanges(String markets) {
        List<String> list = new ArrayList<>();
        for (String m : (markets == null || markets.isEmpty() ? "hk,sh,sz,us" : markets).split(",")) {
            list.add(m.trim().toUpperCase(Locale.ROOT));
        }
        return list;
    }

    private static String stockXml(List<Market.Stock> stocks, int language, String root) {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><" + root + ">");
        for (Market.Stock s : stocks) {
            out.append("<Stock><Code>").append(searchCode(s)).append("</Code><Name>").append(xml(s.name(language))).append("</Name></Stock>");
        }
        return out.append("</").append(root).append('>').toString();
    }

    /** Stock search by market (StockSearchDownloadTask, 108): XML, one page of PageSize. */
    private static String stockSearchXml(HttpStandIn.Call call) {
        String[] sizes = call.param("PageSize", "20").split(",");
        int size = parse(sizes[0], 20);
        int pageNo = parse(call.param("PageNo"), 1);
        List<Market.Stock> found = search(call.param("Keyword"), exchanges(call.param("market_id")), Integer.MAX_VALUE);
        int from = Math.min(found.size(), (pageNo - 1) * size);
        return stockXml(found.subList(from, Math.min(found.size(), from + size)), language(call.param("Language")), "StockSearch");
    }

    /**
     * Stock names (StockNameDownloadTask, 528): the stocks of a comma-separated list of codes, in
     * the list's order and the form each code was asked in; codes the table has not are left out.
     */
    private static String stockNames(HttpStandIn.Call call) {
        int language = language(call.param("language"));
        List<String> allowed = exchanges(call.param("market"));
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><StockName>");
        String keyword = call.param("keyword", "");
        for (String code : keyword.split(",")) {
            Market.Stock s = code.trim().isEmpty() ? null : Market.get().find(code.trim());
            if (s != null && allowed.contains(s.exchange)) {
                out.append("<Stock><Code>").append(xml(code.trim())).append("</Code><Name>").append(xml(s.name(language))).append("</Name></Stock>");
            }
        }
        return out.append("</StockName>").toString();
    }

    /** The hot stocks of each market (HotStocksDownloadTask, 476): the eight with most turnover now. */
    private static String hotStocks() {
        StringBuilder out = new StringBuilder("{");
        String[][] markets = {{"HK", "HK"}, {"CN", "SH,SZ"}, {"US", "US"}};
        for (String[] m : markets) {
            List<Market.Stock> stocks = new ArrayList<>();
            for (String exchange : m[1].split(",")) {
                for (Market.Stock s : Market.get().market(exchange)) {
                    if (s.type == 0 || s.type == 4) {
                        stocks.add(s);
                    }
                }
            }
            stocks.sort(Comparator.comparingDouble((Market.Stock s) -> -s.quote().turnover));
            out.append(out.length() == 1 ? "" : ",").append('"').append(m[0]).append("\":[");
            for (int i = 0; i < Math.min(8, stocks.size()); i++) {
                Market.Stock s = stocks.get(i);
                out.append(i == 0 ? "" : ",").append("{\"Symbol\":\"").append(searchCode(s)).append("\",\"NameEN\":\"").append(json(s.name(0)))
                        .append("\",\"NameSC\":\"").append(json(s.name(1))).append("\",\"NameTC\":\"").append(json(s.name(2))).append("\"}");
            }
            out.append(']');
        }
        return out.append('}').toString();
    }

    /** The message board (MessageDownloadTask, 464): channels, cases timed back from now, the server time. */
    private String messageBoard(ZonedDateTime now) {
        DateTimeFormatter stamp = DateTimeFormatter.ofPattern("yyyy,MM,dd,HH,mm,ss");
        StringBuilder channels = new StringBuilder();
        StringBuilder cases = new StringBuilder();
        for (String[] f : messages) {
            if (f[0].equals("channel")) {
                channels.append(channels.length() == 0 ? "" : ",").append("{\"Platform\":\"").append(f[1]).append("\",\"ExpTime\":")
                        .append(f[2]).append(",\"LifeTime\":").append(f[3]).append(",\"Threshold\":").append(f[4]).append('}');
            } else if (f[0].equals("case")) {
                cases.append(cases.length() == 0 ? "" : ",").append("{\"ID\":\"").append(f[1]).append("\",\"Type\":\"").append(f[2])
                        .append("\",\"IsIphone\":true,\"IsAndroid\":").append(f[3].equals("1")).append(",\"IsWebsite\":false,\"Time\":\"")
                        .append(now.minusMinutes(Long.parseLong(f[4])).format(stamp)).append("\",\"Message\":{\"EN\":\"").append(json(f[5]))
                        .append("\",\"SC\":\"").append(json(f[6])).append("\",\"TC\":\"").append(json(f[7])).append("\"}}");
            }
        }
        return "{\"Config\":[" + channels + "],\"Case\":[" + cases + "],\"ServerTime\":\"" + now.format(stamp) + "\"}";
    }

    /** The notice box page of the notice asked for; 404 for an id the box does not hold. */
    private HttpStandIn.Reply noticeBox(HttpStandIn.Call call) {
        String[] notice = notices.get(call.param("id", ""));
        if (notice == null) {
            return HttpStandIn.Reply.status(404, "no notice " + call.param("id"));
        }
        return HttpStandIn.Reply.html(page(notice[1], "<p id=\"notice\">" + notice[2] + "</p>"));
    }

    /**
     * The market overview page: the HK, A-share and US indices and the HK stocks that move most
     * now, each linking to its quote (mwinner://action?target=quote&amp;symbol=...).
     */
    private static String marketOverview(HttpStandIn.Call call) {
        int language = language(call.param("language"));
        StringBuilder body = new StringBuilder("<table id=\"indices\">");
        for (Market.Stock s : Market.get().all()) {
            if (s.type == 99) {
                Market.Quote q = s.quote();
                body.append(String.format(Locale.ROOT, "<tr><td>%s</td><td>%.2f</td><td>%+.2f (%+.2f%%)</td></tr>", s.name(language), q.last, q.change, q.changePct));
            }
        }
        body.append("</table><table id=\"movers\">");
        List<Market.Stock> hk = new ArrayList<>(Market.get().market("HK"));
        hk.removeIf(s -> s.type != 0);
        hk.sort(Comparator.comparingDouble((Market.Stock s) -> -Math.abs(s.quote().changePct)));
        for (Market.Stock s : hk.subList(0, Math.min(5, hk.size()))) {
            Market.Quote q = s.quote();
            body.append(String.format(Locale.ROOT, "<tr><td><a href=\"mwinner://action?target=quote&symbol=%s\">%s %s</a></td><td>%.3f</td><td>%+.2f%%</td></tr>",
                    s.code.replaceFirst("^0+(?=\\d)", ""), searchCode(s), s.name(language), q.last, q.changePct));
        }
        return page("Market overview", body.append("</table>").toString());
    }

    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
