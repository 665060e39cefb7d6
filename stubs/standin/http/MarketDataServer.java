package standin.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the app's market-data HTTP server (the {@code /apps/data/iphone/*.ashx} endpoints
 * that the download tasks in com.valletro.android.dm.task read). Plain Java, no Android.
 *
 * <p>It serves {@code getadr.ashx?language=en|sc|tc}, the ADR table, in the record layout that
 * AdrDownloadTask parses: records split by '|', fields by ';'. The first record holds the Hong Kong
 * update time, the US update time and the HKD per USD rate; each following record one pair:
 * name, HK code ("5.HK"), HK last, HK change in percent, ADR symbol, ADR last in USD, ADR last in
 * HKD per HK share, ADR change in percent, the ratio ("1:5") and the ADR premium over HK in
 * percent. The changes, the conversion and the premium are computed at each request from the
 * prices in data/adr.txt (see its header). A language it does not know gets 400; a table it cannot
 * read gets 503. The server listens on the address that its host name resolves to, which the JVM
 * takes from stubs/hosts (jdk.net.hosts.file).
 */
public final class MarketDataServer {

    /** The host and port the tasks' URLs name. */
    public static final String DEFAULT_BASE = "http://www.example/";

    private static final List<String> LANGUAGES = Arrays.asList("en", "sc", "tc");

    private final File dataDir;
    private final URI base;
    private HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public MarketDataServer(File dataDir, String baseUrl) {
        this.dataDir = dataDir;
        this.base = URI.create(baseUrl);
    }

    /** The data files kept in the source tree, relative to the project directory. */
    public static File defaultDataDir() {
        return new File(System.getProperty("standin.http.data", "stubs/standin/http/data"));
    }

    public synchronized MarketDataServer start() throws IOException {
        InetAddress address = InetAddress.getByName(base.getHost());
        int port = base.getPort() < 0 ? 80 : base.getPort();
        server = HttpServer.create(new InetSocketAddress(address, port), 16);
        server.createContext("/apps/data/iphone/getadr.ashx", this::handleAdr);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The requests served so far (path and query), oldest first. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handleAdr(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri.getRawQuery() == null ? uri.getPath() : uri.getPath() + "?" + uri.getRawQuery());
        String language = queryValue(uri.getRawQuery(), "language");
        if (!LANGUAGES.contains(language)) {
            reply(exchange, 400, "unknown language");
            return;
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(new File(dataDir, "adr.txt").toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            reply(exchange, 503, "ADR table unavailable");
            return;
        }
        reply(exchange, 200, adrReply(lines, LANGUAGES.indexOf(language)));
    }

    /** Builds the reply from the table's lines, naming each pair in the given language column. */
    static String adrReply(List<String> lines, int languageIndex) {
        String asOf = "";
        String usAsOf = "";
        double usdHkd = Double.NaN;
        StringBuilder pairs = new StringBuilder();
        for (String line : lines) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            int eq = line.indexOf('=');
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            if (key.equals("as_of")) {
                asOf = value;
            } else if (key.equals("us_as_of")) {
                usAsOf = value;
            } else if (key.equals("usdhkd")) {
                usdHkd = Double.parseDouble(value);
            } else if (key.equals("pair")) {
                String[] f = value.split("\\|");
                double hkLast = Double.parseDouble(f[4]);
                double hkPrev = Double.parseDouble(f[5]);
                double adrLast = Double.parseDouble(f[7]);
                double adrPrev = Double.parseDouble(f[8]);
                int sharesPerAdr = Integer.parseInt(f[9]);
                double adrHkd = adrLast * usdHkd / sharesPerAdr;
                pairs.append('|').append(f[languageIndex]).append(';')
                        .append(f[3]).append(".HK").append(';')
                        .append(number(hkLast)).append(';')
                        .append(number((hkLast - hkPrev) / hkPrev * 100)).append(';')
                        .append(f[6]).append(';')
                        .append(number(adrLast)).append(';')
                        .append(number(adrHkd)).append(';')
                        .append(number((adrLast - adrPrev) / adrPrev * 100)).append(';')
                        .append("1:").append(sharesPerAdr).append(';')
                        .append(number((adrHkd - hkLast) / hkLast * 100));
            }
        }
        return asOf + ";" + usAsOf + ";" + number(usdHkd) + pairs;
    }

    private static String number(double v) {
        return String.format(Locale.US, "%.3f", v);
    }

    private static String queryValue(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String part : query.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).equals(name)) {
                return part.substring(eq + 1);
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the server until the process ends: {@code java standin.http.MarketDataServer [dataDir]}. */
    public static void main(String[] args) throws IOException {
        File dir = args.length > 0 ? new File(args[0]) : defaultDataDir();
        new MarketDataServer(dir, DEFAULT_BASE).start();
        System.out.println("market-data stand-in listening for " + DEFAULT_BASE);
    }
}
