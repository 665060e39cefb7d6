package standin.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import standin.Tls;

/**
 * Stand-in for the app's HTTP servers: every host name that stubs/hosts maps to this server's
 * address (that of www.example) is served here, plain on port 80 and with TLS on port 443
 * ({@link Tls}). Plain Java, no Android.
 *
 * <p>One program, one route class per area of the app ({@link #AREAS}); each registers its paths
 * with {@link #route}. A request goes to the handler registered for its whole path, else to the
 * one registered for its last path segment (names compare without case), else it gets 404. The
 * route objects keep whatever state their area needs (lists, accounts, alerts); their data files
 * lie under {@link #data(String)}.
 *
 * <p>Run it alone with {@code java -Djdk.net.hosts.file=stubs/hosts standin.http.HttpStandIn}, or
 * from a test: {@code new HttpStandIn().start()}.
 */
public final class HttpStandIn {

    /** An area's routes: registers its handlers on the server. */
    public interface Routes {
        void register(HttpStandIn server) throws IOException;
    }

    /** Answers one request. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /** One request: the host asked for, the path, the parameters of the query and of a form body. */
    public static final class Call {
        public final String method, scheme, host, path, query;
        public final byte[] body;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, List<String>> headers;

        Call(HttpExchange ex, String scheme) throws IOException {
            this.method = ex.getRequestMethod();
            this.scheme = scheme;
            String h = ex.getRequestHeaders().getFirst("Host");
            this.host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            this.path = ex.getRequestURI().getPath();
            this.query = ex.getRequestURI().getRawQuery();
            this.body = ex.getRequestBody().readAllBytes();
            this.headers = ex.getRequestHeaders();
            parse(query, params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), params);
            }
        }

        /** A parameter by name, its case ignored; null when absent. */
        public String param(String name) {
            String v = params.get(name);
            if (v != null) {
                return v;
            }
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue();
                }
            }
            return null;
        }

        public String param(String name, String fallback) {
            String v = param(name);
            return v == null ? fallback : v;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        static void parse(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (IllegalArgumentException | IOException e) {
                    into.put(key, value);
                }
            }
        }

        @Override
        public String toString() {
            return method + " " + scheme + "://" + host + path + (query == null ? "" : "?" + query);
        }
    }

    /** The answer to a request. */
    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply text(String s) {
            return of(200, "text/plain; charset=utf-8", s, StandardCharsets.UTF_8);
        }

        public static Reply json(String s) {
            return of(200, "application/json; charset=utf-8", s, StandardCharsets.UTF_8);
        }

        public static Reply xml(String s) {
            return of(200, "text/xml; charset=utf-8", s, StandardCharsets.UTF_8);
        }

        public static Reply html(String s) {
            return of(200, "text/html; charset=utf-8", s, StandardCharsets.UTF_8);
        }

        public static Reply bytes(String type, byte[] body) {
            return new Reply(200, type, body);
        }

        public static Reply of(int status, String type, String s, Charset charset) {
            return new Reply(status, type, s.getBytes(charset));
        }

        public static Reply status(int status, String message) {
            return of(status, "text/plain; charset=utf-8", message, StandardCharsets.UTF_8);
        }

        public static Reply redirect(String location) {
            Reply r = new Reply(302, "text/plain", new byte[0]);
            r.headers.put("Location", location);
            return r;
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** The areas, one route class each. */
    private static final Routes[] AREAS = {
            new ShellRoutes(), new QuoteRoutes(), new MarketRoutes(), new ChartRoutes(), new NewsRoutes(),
            new PortfolioRoutes(), new MemberRoutes(), new TradeRoutes(), new WidgetRoutes()};

    private final File dataDir;
    private final Map<String, Handler> byPath = new HashMap<>();
    private final Map<String, Handler> byName = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer http;
    private HttpsServer https;

    public HttpStandIn() {
        this(defaultDataDir());
    }

    public HttpStandIn(File dataDir) {
        this.dataDir = dataDir;
    }

    /** The data files kept in the source tree, relative to the project directory. */
    public static File defaultDataDir() {
        return new File(System.getProperty("standin.http.data", "stubs/standin/http/data"));
    }

    /** A data file of an area, e.g. {@code data("quote/adr.txt")}. */
    public File data(String relative) {
        return new File(dataDir, relative);
    }

    /** The lines of a data file, '#' comments and blank lines left out. */
    public List<String> dataLines(String relative) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(data(relative).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * Serves {@code key}: a whole path ("/apps/getversion.ashx") or, without a leading '/', a last
     * path segment ("getversion.ashx") under any folder.
     */
    public void route(String key, Handler handler) {
        String k = key.toLowerCase(Locale.ROOT);
        (k.startsWith("/") ? byPath : byName).put(k, handler);
    }

    public synchronized HttpStandIn start() throws Exception {
        for (Routes area : AREAS) {
            area.register(this);
        }
        InetAddress address = InetAddress.getByName("www.example");
        http = HttpServer.create(new InetSocketAddress(address, 80), 64);
        http.createContext("/", ex -> serve(ex, "http"));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https = HttpsServer.create(new InetSocketAddress(address, 443), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(Tls.serverContext()));
        https.createContext("/", ex -> serve(ex, "https"));
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
            https = null;
        }
    }

    /** The requests served so far ("GET http://host/path?query"), oldest first. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void serve(HttpExchange ex, String scheme) throws IOException {
        Reply reply;
        try {
            Call call = new Call(ex, scheme);
            requests.add(call.toString());
            String path = call.path.toLowerCase(Locale.ROOT);
            Handler handler = byPath.get(path);
            if (handler == null) {
                handler = byName.get(path.substring(path.lastIndexOf('/') + 1));
            }
            reply = handler == null ? Reply.status(404, "no route for " + call.path) : handler.handle(call);
            if (reply == null) {
                reply = Reply.status(404, "nothing at " + call.path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) {
                out.write(reply.body);
            }
        }
    }

    /** Runs the server until the process ends. */
    public static void main(String[] args) throws Exception {
        HttpStandIn server = new HttpStandIn(args.length > 0 ? new File(args[0]) : defaultDataDir()).start();
        System.out.println("HTTP stand-in on " + InetAddress.getByName("www.example").getHostAddress()
                + " ports 80 and 443; TLS trust store " + Tls.keyStore() + " (password " + Tls.password() + ")");
        Thread.currentThread().join();
    }
}
