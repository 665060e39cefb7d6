package standin.push;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.http.quote.Market;

/**
 * Stand-in for the push-quote server (mpush2/mpush3.quotes.example:443) that the app's
 * app.streaming.ConnectionThread talks to: plain text over TCP, ISO-8859-1, one message a line.
 * Plain Java, no Android. Every figure comes from the quote stand-ins' one stock table
 * ({@link Market}) at the moment it is sent, so the streamed prices agree with the other quote
 * servers and with the trading stand-in.
 *
 * <p>The client sends "L#E#000700" to subscribe to a stock's live quote (E, G or C: names in
 * English, GB2312 or Big5) and "D#L#000700" to drop it. The server answers a subscription with a
 * snapshot "Q#X#00700#details#price#buy queue#sell queue#status" and the trades so far ("Q#Z"),
 * then, once a second, sends what changed: price data ("Q#L"), the buy queue ("Q#Q"), the sell
 * queue ("Q#P") and the new trade ("Q#T"). A queue is its best price, then orders;shares of each
 * level, the levels a price tick apart from it (the client builds the level prices itself). A code the table lacks gets a snapshot with a blank name, which the client
 * reports as not found. "KeepAlive" goes out every three seconds.
 */
public final class PushQuoteServer {

    public static final String HOST = "mpush2.quotes.example";
    static final int LEVELS = 5;

    private final Market market;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private ScheduledExecutorService timer;
    private ServerSocket server;

    public PushQuoteServer(Market market) {
        this.market = market;
    }

    public static void main(String[] args) throws Exception {
        PushQuoteServer s = new PushQuoteServer(Market.get()).start(443);
        System.out.println("push-quote stand-in on " + s.server.getLocalSocketAddress());
    }

    public synchronized PushQuoteServer start(int port) throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getByName(HOST), port));
        timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "push-timer"));
        timer.scheduleAtFixedRate(this::pushUpdates, 1, 1, TimeUnit.SECONDS);
        timer.scheduleAtFixedRate(() -> clients.forEach(c -> c.send("KeepAlive")), 3, 3, TimeUnit.SECONDS);
        daemon(this::accept, "push-accept").start();
        return this;
    }

    public synchronized void stop() {
        if (server == null) {
            return;
        }
        timer.shutdownNow();
        try {
            server.close();
        } catch (IOException ignored) {
        }
        clients.forEach(Client::close);
        clients.clear();
        server = null;
    }

    private void accept() {
        ServerSocket s = server;
        while (s != null && !s.isClosed()) {
            try {
                Client c = new Client(s.accept());
                clients.add(c);
                daemon(c::read, "push-client").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void pushUpdates() {
        for (Client c : clients) {
            for (Map.Entry<String, Sent> e : c.live.entrySet()) {
                Market.Stock stock = market.find(e.getKey());
                if (stock != null) {
                    c.update(e.getKey(), stock, e.getValue());
                }
            }
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    /** What a client was last sent for a stock, to send only what changed. */
    static final class Sent {
        String price, buy, sell;
        double volume;
        long trades;
    }

    /** One connection: its subscriptions and the language its names go out in. */
    private final class Client {
        final Socket socket;
        final Map<String, Sent> live = new ConcurrentHashMap<>();
        OutputStream out;
        char mode = 'E';

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void read() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    command(line.trim());
                }
            } catch (IOException ignored) {
            } finally {
                close();
                clients.remove(this);
            }
        }

        void command(String line) {
            String[] f = line.split("#");
            if (f.length == 3 && f[0].equals("L")) {
                mode = f[1].isEmpty() ? 'E' : f[1].charAt(0);
                String code = String.format(Locale.US, "%05d", Long.parseLong(f[2]));
                Market.Stock stock = market.find(code);
                if (stock == null || !"HK".equals(stock.exchange)) {
                    send("Q#X#" + code + "# ;0;;0;0;0;;0;0;0;0;0;#;;;;;;;;###N");
                    return;
                }
                Sent sent = new Sent();
                Market.Quote q = stock.quote();
                sent.price = priceData(q);
                sent.buy = levels(q, true);
                sent.sell = levels(q, false);
                sent.volume = q.volume;
                sent.trades = tradeNumber(q);
                send("Q#X#" + code + "#" + details(stock, q) + "#" + sent.price + "#" + sent.buy + "#" + sent.sell + "#N");
                send("Q#Z#" + code + "#" + trades(stock, q));
                live.put(code, sent);
            } else if (f.length == 3 && f[0].equals("D") && f[1].equals("L")) {
                live.remove(String.format(Locale.US, "%05d", Long.parseLong(f[2])));
            }
        }

        void update(String code, Market.Stock stock, Sent sent) {
            Market.Quote q = stock.quote();
            String price = priceData(q), buy = levels(q, true), sell = levels(q, false);
            if (!price.equals(sent.price)) {
                send("Q#L#" + code + "#" + price);
            }
            if (!buy.equals(sent.buy)) {
                send("Q#Q#" + code + "#" + buy);
            }
            if (!sell.equals(sent.sell)) {
                send("Q#P#" + code + "#" + sell);
            }
            if (q.volume > sent.volume) {
                send("Q#T#" + code + "#" + trade(tradeNumber(q), q, q.volume - sent.volume));
            }
            sent.price = price;
            sent.buy = buy;
            sent.sell = sell;
            sent.volume = q.volume;
        }

        /** name;prevClose;secondaryName;yearHigh;yearLow;type;issuer;issued;lot;shares;nav;yield;status. */
        String details(Market.Stock s, Market.Quote q) {
            int language = mode == 'G' ? Market.SC : mode == 'C' ? Market.TC : Market.EN;
            String name = s.name(language);
            if (language != Market.EN) {
                // the names travel as the bytes of their legacy encoding, one char a byte
                name = new String(name.getBytes(Charset.forName(language == Market.SC ? "GB2312" : "Big5")), StandardCharsets.ISO_8859_1);
            }
            double issued = s.issuedMillions * 1e6;
            return String.join(";", name, num(s.prevClose), s.name(Market.EN), num(s.high52), num(s.low52),
                    String.valueOf(s.type), "", num(issued), String.valueOf(s.lot), num(issued), num(s.nav),
                    num(s.prevClose == 0 ? 0 : s.dividend / s.prevClose * 100), q.stock.trading(q.at) ? "T" : "C");
        }

        /** time;high;low;open;last;shares traded;turnover;best bid;best ask. */
        String priceData(Market.Quote q) {
            return String.join(";", q.time("HH:mm:ss"), num(q.high), num(q.low), num(q.open), num(q.last),
                    String.valueOf((long) q.volume), String.valueOf((long) q.turnover), num(q.bid), num(q.ask));
        }

        /** best price, then orders;shares of each level. */
        String levels(Market.Quote q, boolean bidSide) {
            StringBuilder b = new StringBuilder(num(bidSide ? q.bid : q.ask));
            for (int n = 1; n <= LEVELS; n++) {
                b.append(';').append(q.depthOrders(bidSide, n)).append(';').append(q.depthVolume(bidSide, n));
            }
            return b.toString();
        }

        /** The day's trades so far, one a minute back from now, newest first (at most ten). */
        String trades(Market.Stock s, Market.Quote now) {
            List<String> list = new ArrayList<>();
            Market.Quote later = now;
            for (int i = 1; i <= 10 && later.volume > 0; i++) {
                Market.Quote earlier = s.quote(now.at.minus(Duration.ofMinutes(i)));
                if (later.volume > earlier.volume) {
                    list.add(trade(tradeNumber(later), later, later.volume - earlier.volume));
                }
                later = earlier;
            }
            return String.join("|", list);
        }

        /** id;time;price;shares. */
        String trade(long id, Market.Quote q, double shares) {
            return id + ";" + q.time("HH:mm:ss") + ";" + num(q.last) + ";" + (long) shares;
        }

        long tradeNumber(Market.Quote q) {
            return q.at.getEpochSecond() - q.updateTime().toLocalDate().atStartOfDay(q.stock.zone()).toEpochSecond();
        }

        synchronized void send(String message) {
            try {
                out.write((message + "\n").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String num(double d) {
        String s = String.format(Locale.US, "%.3f", d);
        return s.replaceAll("0+$", "").replaceAll("\\.$", "");
    }
}
