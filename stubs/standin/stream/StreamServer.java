package standin.stream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.http.quote.Dynamic;
import standin.http.quote.G2ce;
import standin.http.quote.Market;
import standin.http.quote.Market.Quote;
import standin.http.quote.Market.Stock;

/**
 * Stand-in for the teletext text stream ({@code stream-a.example:443}, backup
 * {@code stream-b.example:443}): plain ISO-8859-1 lines over TCP. The app writes commands ending in
 * CR LF: {@code A#I#1|2} (index feed, with or without futures), {@code L|B|T#E|G|C#000700} (live
 * quote, broker queue, ticker in a language) and {@code D#L|B|T#000700} (stop that feed). The
 * server answers each with a snapshot ({@code A#I#F#...}, {@code Q#X#...}, {@code Q#Y#...},
 * {@code Q#Z#...}) or, for a stop, its acknowledgement {@code D#x#code}, sends updates of every subscribed feed
 * ({@code A#I#code#...}, {@code Q#L}, {@code Q#P}, {@code Q#Q}, {@code Q#Y}, {@code Q#T}) and the
 * market status ({@code S#T|C}) every {@link #period} ms, and a {@code A#K#KeepAlive} heartbeat.
 * Every figure comes from the quote stand-ins' {@link Market} table.
 */
public final class StreamServer {

    public static final int PORT = 443;
    private static final Charset LATIN = StandardCharsets.ISO_8859_1;

    private final Market market;
    private final long period;
    private final List<ServerSocket> servers = new ArrayList<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private volatile boolean running;

    public StreamServer(Market market, long period) {
        this.market = market;
        this.period = period;
    }

    /** Listens on the addresses of stream-a and stream-b. */
    public synchronized StreamServer start() throws IOException {
        running = true;
        for (String host : new String[]{"stream-a.example", "stream-b.example"}) {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getByName(host), PORT));
            servers.add(server);
            Thread accept = new Thread(() -> accept(server), "stream-accept-" + host);
            accept.setDaemon(true);
            accept.start();
        }
        Thread tick = new Thread(this::tick, "stream-updates");
        tick.setDaemon(true);
        tick.start();
        return this;
    }

    public synchronized void stop() {
        running = false;
        for (ServerSocket s : servers) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        for (Session s : sessions) {
            s.close();
        }
        servers.clear();
    }

    /** Drops every connection and goes on listening. */
    public void dropConnections() {
        for (Session s : sessions) {
            s.close();
        }
    }

    /** The commands received so far from every connection, oldest first. */
    public List<String> commands() {
        List<String> out = new ArrayList<>();
        for (Session s : sessions) {
            out.addAll(s.commands);
        }
        return out;
    }

    private void accept(ServerSocket server) {
        while (running) {
            try {
                Socket socket = server.accept();
                Session session = new Session(socket);
                sessions.add(session);
                Thread reader = new Thread(session::read, "stream-session");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void tick() {
        while (running) {
            try {
                Thread.sleep(period);
            } catch (InterruptedException e) {
                return;
            }
            for (Session s : sessions) {
                s.update();
            }
        }
    }

    /** One connection and its subscriptions (feed letter + code, e.g. "L700", "B700", "I"). */
    private final class Session {
        final Socket socket;
        final OutputStream out;
        final Map<String, Integer> feeds = new ConcurrentHashMap<>();
        final List<String> commands = new CopyOnWriteArrayList<>();

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void read() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), LATIN))) {
                send("A#K#KeepAlive");
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        commands.add(line.trim());
                        command(line.trim());
                    }
                }
            } catch (IOException ignored) {
            } finally {
                close();
            }
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        synchronized void send(String line) {
            try {
                out.write((line + "\n").getBytes(LATIN));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void command(String c) {
            String[] f = c.split("#");
            if (f[0].equals("A") && f.length > 1 && f[1].equals("I")) {
                feeds.put("I", 0);
                send(indexSnapshot());
                return;
            }
            boolean stop = f[0].equals("D");
            String feed = stop ? (f.length > 1 ? f[1] : "") : f[0];
            int language = stop ? 0 : f.length > 1 ? "EGC".indexOf(f[1]) : 0;
            // the stream carries HK securities only: "000001" is HK 1, not the Shenzhen code
            Stock s = f.length > 2 && f[2].matches("\\d+") ? market.find(f[2] + ".HK") : null;
            if (s == null || !feed.matches("[LBT]")) {
                return;
            }
            if (stop) {
                feeds.remove(feed + s.id);
                send("D#" + feed + "#" + s.id);
                return;
            }
            feeds.put(feed + s.id, Math.max(0, language));
            send(snapshot(feed, s, s.quote(), Math.max(0, language)));
        }

        void update() {
            send("A#K#KeepAlive");
            for (Map.Entry<String, Integer> e : feeds.entrySet()) {
                String key = e.getKey();
                if (key.equals("I")) {
                    for (Stock s : market.group("HKINDEX")) {
                        Quote q = s.quote();
                        send("A#I#" + s.id + "#" + G2ce.num(q.last) + ";" + (long) q.turnover + ";" + G2ce.num(s.prevClose)
                                + ";;" + G2ce.num(q.high) + ";" + G2ce.num(q.low));
                    }
                    continue;
                }
                String feed = key.substring(0, 1);
                Stock s = market.byId(Long.parseLong(key.substring(1)));
                Quote q = s.quote();
                if (feed.equals("L")) {
                    send("Q#L#" + s.id + "#" + detail(q));
                    send("Q#Q#" + s.id + "#" + queue(q, true));
                    send("Q#P#" + s.id + "#" + queue(q, false));
                } else if (feed.equals("B")) {
                    send("Q#Y#" + s.id + "#" + Dynamic.brokerQueue(s, q, true, 12) + "#" + Dynamic.brokerQueue(s, q, false, 12));
                } else {
                    send("Q#T#" + s.id + "#" + Dynamic.ticks(q, 1));
                }
            }
            Stock hsi = market.find("HSI.HK");
            send("S#" + (hsi != null && hsi.trading(Market.clock.instant()) ? "T" : "C"));
        }
    }

    /** Index feed snapshot: code; Traditional name (Big5); English name; last; turnover; previous close. */
    String indexSnapshot() {
        StringBuilder b = new StringBuilder("A#I#F");
        for (Stock s : market.group("HKINDEX")) {
            Quote q = s.quote();
            b.append('#').append(s.id).append(';').append(encode(s.name(Market.TC), 2)).append(';').append(s.name(Market.EN))
                    .append(';').append(G2ce.num(q.last)).append(';').append((long) q.turnover).append(';')
                    .append(G2ce.num(s.prevClose));
        }
        return b.toString();
    }

    String snapshot(String feed, Stock s, Quote q, int language) {
        switch (feed) {
            case "L":
                return "Q#X#" + s.id + "#" + staticInfo(s, q, language) + "#" + detail(q) + "#" + queue(q, true) + "#"
                        + queue(q, false) + "#" + "#" + warrant(s, q) + "##" + "#";
            case "B":
                return "Q#Y#" + s.id + "#" + Dynamic.brokerQueue(s, q, true, 12) + "#" + Dynamic.brokerQueue(s, q, false, 12);
            default:
                return "Q#Z#" + s.id + "#" + Dynamic.ticks(q, 5);
        }
    }

    /** A name in the language's legacy encoding (GB2312, Big5), as ISO-8859-1 characters of its bytes. */
    static String encode(String text, int language) {
        if (language == 0) {
            return text;
        }
        return new String(text.getBytes(Charset.forName(language == 1 ? "GB2312" : "Big5")), LATIN);
    }

    private String staticInfo(Stock s, Quote q, int language) {
        Stock u = s.underlyingStock();
        boolean derivative = s.type == 23 || s.type == 24;
        String[] f = {encode(s.name(language), language), G2ce.num(s.prevClose), String.valueOf(s.type), G2ce.num(s.high52),
                G2ce.num(s.low52), String.valueOf(s.lot), s.currency, G2ce.num(s.dividend), G2ce.num(s.eps),
                String.valueOf(Math.round(s.issuedMillions * 1e6)), derivative && u != null ? G2ce.num(u.prevClose * 1.1) : "",
                derivative ? "10" : "", "", String.valueOf((long) (s.dayVolume / 330)), String.valueOf(s.type),
                s.type == 24 && u != null ? G2ce.num(u.prevClose * 0.95) : "0", u == null ? "" : u.isIndex() ? u.code : String.valueOf(u.id),
                s.lastTrade == null ? "" : s.lastTrade.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                s.groups.contains("HSI") ? "Y" : "N", "", G2ce.num(s.dividend), G2ce.num(s.nav), "",
                G2ce.num(q.volume * 0.08), "8", q.time(), s.type == 4 ? G2ce.num(s.nav) : "", q.updateTime().toLocalDate() + " 00:00:00",
                "", "", "", "", s.type == 0 ? "Y" : "N", s.type == 0 ? "Y" : "N", "N",
                s.trading(q.at) ? "T" : "C"};
        return String.join(";", f);
    }

    static String detail(Quote q) {
        return "N;" + G2ce.num(q.high) + ";" + G2ce.num(q.low) + ";" + G2ce.num(q.open) + ";" + G2ce.num(q.last) + ";"
                + (long) q.volume + ";" + (long) q.turnover + ";0;0";
    }

    /** Best price, then orders and shares of ten levels. */
    static String queue(Quote q, boolean bid) {
        StringBuilder b = new StringBuilder(G2ce.num(bid ? q.bid : q.ask));
        for (int n = 1; n <= 10; n++) {
            b.append(';').append(q.depthOrders(bid, n)).append(';').append(q.depthVolume(bid, n));
        }
        return b.toString();
    }

    private static String warrant(Stock s, Quote q) {
        Stock u = s.underlyingStock();
        if (!(s.type == 23 || s.type == 24) || u == null) {
            return "";
        }
        double under = u.quote(q.at).last;
        double strike = s.type == 23 ? u.prevClose * 1.1 : u.prevClose * 0.95;
        double premium = (strike + q.last * 10 - under) / under * 100;
        return "30;0.5;" + G2ce.num(under / (q.last * 10) * 0.5) + ";;;;;" + G2ce.num((under - strike) / strike * 100) + ";"
                + G2ce.num(under) + ";" + G2ce.num(premium) + ";" + G2ce.num(under / (q.last * 10));
    }

    /** Runs the stand-in until the process ends. */
    public static void main(String[] args) throws Exception {
        new StreamServer(Market.get(), args.length > 0 ? Long.parseLong(args[0]) : 2000).start();
        System.out.println("text-stream stand-in on stream-a.example and stream-b.example port " + PORT);
        Thread.currentThread().join();
    }
}
