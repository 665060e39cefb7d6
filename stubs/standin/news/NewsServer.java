package standin.news;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's news servers. Plain Java, no Android.
 *
 * <ul>
 * <li>{@code http://wdata.marketdata.example/apps/getnewsapi.ashx} (NewsHeadlineDownloadTask3): the
 * headline list, JSON {@code {"status":1,"data":[...]}} with the item fields that news.api.ApiNews
 * reads. It keeps the items of language {@code l}, of category {@code tt} when given, of stock
 * {@code sym} when given, newest first; with {@code nid} and {@code nt} (the last item shown and
 * its time, as yyyyMMddHHmmss or epoch milliseconds or seconds) only the items after that one; at most {@code ps} (default 20). The abstract is sent
 * only with {@code abs=y}. A language it does not know gets status 0 and no data.</li>
 * <li>{@code http://www.valletro.com/apps/data/iphone/getdbnewscontent.ashx} (sources AAFN and
 * dzh) and {@code getrtnewscontent.ashx} (the other sources), NewsContentDownloadTask: one
 * article as XML (NewsID, DateTime, Title, Content) found by {@code SourceID}, {@code newsid} and
 * {@code language}; an unknown article gets 404.</li>
 * </ul>
 * Items come from data/news.txt (see its header). The server listens on the address its host name
 * resolves to, which the JVM takes from stubs/hosts (jdk.net.hosts.file).
 */
public final class NewsServer {

    /** The host and port the headline task's URL names. */
    public static final String DEFAULT_BASE = "http://wdata.marketdata.example/";

    static final class Item {
        String id, source, language, time, image, title, summary, content;
        List<String> categories, stocks;
        int bull, bear, recommend;
    }

    private final List<Item> items = new ArrayList<>();
    private final URI base;
    private HttpServer server;

    public NewsServer(File dataFile, String baseUrl) throws IOException {
        this.base = URI.create(baseUrl);
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            Item item = new Item();
            item.id = f[0];
            item.source = f[1];
            item.language = f[2];
            item.categories = Arrays.asList(f[3].split(","));
            item.time = f[4];
            item.stocks = f[5].isEmpty() ? new ArrayList<String>() : Arrays.asList(f[5].split(","));
            item.bull = Integer.parseInt(f[6]);
            item.bear = Integer.parseInt(f[7]);
            item.recommend = Integer.parseInt(f[8]);
            item.image = f[9];
            item.title = f[10];
            item.summary = f[11];
            item.content = f[12];
            items.add(item);
        }
    }

    /** The data file kept in the source tree, relative to the project directory. */
    public static File defaultDataFile() {
        return new File(System.getProperty("standin.news.data", "stubs/standin/news/data/news.txt"));
    }

    public synchronized NewsServer start() throws IOException {
        InetAddress address = InetAddress.getByName(base.getHost());
        int port = base.getPort() < 0 ? 80 : base.getPort();
        server = HttpServer.create(new InetSocketAddress(address, port), 16);
        server.createContext("/apps/getnewsapi.ashx", this::handleHeadlines);
        server.createContext("/apps/data/iphone/getdbnewscontent.ashx", e -> handleContent(e, true));
        server.createContext("/apps/data/iphone/getrtnewscontent.ashx", e -> handleContent(e, false));
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static Map<String, String> query(URI uri) {
        Map<String, String> params = new HashMap<>();
        String q = uri.getRawQuery();
        if (q == null) return params;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /** Newest first; items of the same time by id, descending. */
    private static final Comparator<Item> NEWEST_FIRST =
            Comparator.comparing((Item i) -> i.time).thenComparing(i -> i.id).reversed();

    List<Item> headlines(Map<String, String> p) {
        String language = p.get("l");
        String category = p.get("tt");
        String symbol = p.get("sym");
        String lastId = p.get("nid");
        String lastTime = itemTime(p.get("nt"));
        int pageSize = p.containsKey("ps") ? Integer.parseInt(p.get("ps")) : 20;
        List<Item> list = new ArrayList<>();
        for (Item item : items) {
            if (!item.language.equals(language)) continue;
            if (category != null && !item.categories.contains(category)) continue;
            if (symbol != null && !item.stocks.contains(symbol)) continue;
            list.add(item);
        }
        list.sort(NEWEST_FIRST);
        if (lastId != null && lastTime != null) {
            Item last = new Item();
            last.id = lastId;
            last.time = lastTime;
            list.removeIf(i -> NEWEST_FIRST.compare(i, last) <= 0);
        }
        return list.subList(0, Math.min(pageSize, list.size()));
    }

    /**
     * The paging time as the items hold it (yyyyMMddHHmmss, Hong Kong): given so, or as epoch
     * milliseconds (13 digits) or seconds.
     */
    static String itemTime(String nt) {
        if (nt == null || nt.length() == 14) return nt;
        long epoch = Long.parseLong(nt);
        if (nt.length() < 13) epoch *= 1000;
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Hong_Kong"));
        return f.format(new java.util.Date(epoch));
    }

    private void handleHeadlines(HttpExchange exchange) throws IOException {
        Map<String, String> p = query(exchange.getRequestURI());
        StringBuilder sb = new StringBuilder();
        List<Item> page;
        try {
            page = headlines(p);
        } catch (NumberFormatException e) {
            reply(exchange, 400, "text/plain", "bad ps or nt");
            return;
        }
        boolean known = Arrays.asList("en", "sc", "tc").contains(p.get("l"));
        sb.append("{\"status\":").append(known ? 1 : 0).append(",\"data\":[");
        boolean withAbstract = "y".equals(p.get("abs"));
        for (int i = 0; i < page.size(); i++) {
            Item item = page.get(i);
            if (i > 0) sb.append(',');
            sb.append("{\"source\":").append(json(item.source))
                    .append(",\"news_id\":").append(json(item.id))
                    .append(",\"news_time\":").append(json(item.time))
                    .append(",\"title\":").append(json(item.title))
                    .append(",\"image\":").append(json(item.image))
                    .append(",\"related_stocks\":").append(json(String.join(",", item.stocks)))
                    .append(",\"counter\":{\"bull\":").append(item.bull)
                    .append(",\"bear\":").append(item.bear)
                    .append(",\"recommand\":").append(item.recommend).append('}')
                    .append(",\"ai\":\"0\"");
            if (withAbstract && !item.summary.isEmpty()) {
                sb.append(",\"abstract\":").append(json(item.summary));
            }
            sb.append('}');
        }
        sb.append("]}");
        reply(exchange, 200, "application/json; charset=utf-8", sb.toString());
    }

    Item article(String source, String id, String language, boolean db) {
        boolean dbSource = source.equalsIgnoreCase("AAFN") || source.equals("dzh");
        if (dbSource != db) return null;
        for (Item item : items) {
            if (item.id.equals(id) && item.source.equalsIgnoreCase(source) && item.language.equals(language)) {
                return item;
            }
        }
        return null;
    }

    private void handleContent(HttpExchange exchange, boolean db) throws IOException {
        Map<String, String> p = query(exchange.getRequestURI());
        Item item = article(String.valueOf(p.get("SourceID")), p.get("newsid"), p.get("language"), db);
        if (item == null) {
            reply(exchange, 404, "text/plain", "no such article");
            return;
        }
        String time;
        try {
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new SimpleDateFormat("yyyyMMddHHmmss").parse(item.time));
        } catch (ParseException e) {
            reply(exchange, 500, "text/plain", "bad time in data");
            return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><News><NewsID>" + xml(item.id)
                + "</NewsID><DateTime>" + time + "</DateTime><Title>" + xml(item.title)
                + "</Title><Content>" + xml(item.content) + "</Content></News>";
        reply(exchange, 200, "text/xml; charset=utf-8", xml);
    }

    private static String json(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        new NewsServer(defaultDataFile(), args.length > 0 ? args[0] : DEFAULT_BASE).start();
        System.out.println("news stand-in listening at " + (args.length > 0 ? args[0] : DEFAULT_BASE));
        Thread.currentThread().join();
    }
}
