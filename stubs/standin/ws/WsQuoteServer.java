/*
 * Each accepted socket gets its own daemon thread, which answers the handshake, adds a Client to
 * the shared clients list and then reads frames, while a second daemon thread sends every
 * subscribed symbol's quote to every client once per period. Both threads write through
 * Client.frame, which is synchronized so their frames never interleave on one socket, and
 * Client.close removes the client from the list.
 */
package standin.ws;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.http.quote.Dynamic;
import standin.http.quote.G2ce;
import standin.http.quote.Market;
import standin.http.quote.Market.Quote;
import standin.http.quote.Market.Stock;

/**
 * Stand-in for the WebSocket quote server ({@code ws://ws.quotes.example/quote}): the opening
 * handshake and text frames of RFC 6455 over plain TCP on port 80. A client sends
 * {@code {"action":"subscribe"|"unsubscribe","symbol":"02599.PH"}}; for each subscribed symbol the
 * server sends {@code {"s":symbol,"t":"Q","data":{"C":..,"L":..,"P":..,"Q":..,"T":[..],"A":..,"B":..}}}
 * at once and then every {@link #period} ms, computed from the quote stand-ins' {@link Market}
 * table (grey-market symbols name their provider after the dot).
 */
public final class WsQuoteServer {

    public static final int PORT = 80;
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final Market market;
    private final long period;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private volatile boolean running;

    public WsQuoteServer(Market market, long period) {
        this.market = market;
        this.period = period;
    }

    public synchronized WsQuoteServer start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("ws.quotes.example"), PORT));
        running = true;
        Thread accept = new Thread(this::accept, "ws-accept");
        accept.setDaemon(true);
        accept.start();
        Thread tick = new Thread(this::tick, "ws-updates");
        tick.setDaemon(true);
        tick.start();
        return this;
    }

    public synchronized void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Client c : clients) {
            c.close();
        }
    }

    /** The text messages the clients sent, oldest first. */
    public List<String> messages() {
        return new ArrayList<>(messages);
    }

    private void accept() {
        while (running) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "ws-client");
                t.setDaemon(true);
                t.start();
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
            for (Client c : clients) {
                for (String symbol : c.symbols) {
                    c.send(quote(symbol));
                }
            }
        }
    }

    private void serve(Socket socket) {
        Client client = null;
        try {
            InputStream in = socket.getInputStream();
            String head = readHead(in);
            Matcher key = Pattern.compile("(?im)^Sec-WebSocket-Key:\\s*(\\S+)").matcher(head);
            if (!head.startsWith("GET /quote") || !key.find()) {
                socket.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                socket.close();
                return;
            }
            String accept = Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-1").digest((key.group(1) + GUID).getBytes(StandardCharsets.US_ASCII)));
            socket.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            client = new Client(socket);
            clients.add(client);
            DataInputStream data = new DataInputStream(in);
            while (true) {
                int b0 = data.readUnsignedByte();
                int b1 = data.readUnsignedByte();
                long len = b1 & 0x7F;
                if (len == 126) {
                    len = data.readUnsignedShort();
                } else if (len == 127) {
                    len = data.readLong();
                }
                byte[] mask = new byte[4];
                // Frames without the mask bit are still read, with an all-zero mask, unlike RFC
                // 6455, under which a server closes the connection when a client sends an unmasked
                // frame.
                if ((b1 & 0x80) != 0) {
                    data.readFully(mask);
                }
                byte[] payload = new byte[(int) len];
                data.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                // The FIN bit is never checked and continuation frames (opcode 0) are dropped, so
                // only the first frame of a fragmented text message reaches message(), unlike RFC
                // 6455, which joins the fragments into one message.
                int opcode = b0 & 0x0F;
                if (opcode == 8) {
                    client.frame(8, payload);
                    break;
                } else if (opcode == 9) {
                    client.frame(10, payload);
                } else if (opcode == 1) {
                    message(client, new String(payload, StandardCharsets.UTF_8));
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }

    private void message(Client client, String text) {
        messages.add(text);
        Matcher action = Pattern.compile("\"action\"\\s*:\\s*\"(\\w+)\"").matcher(text);
        Matcher symbol = Pattern.compile("\"symbol\"\\s*:\\s*\"([^\"]+)\"").matcher(text);
        if (!action.find() || !symbol.find()) {
            return;
        }
        if (action.group(1).equals("subscribe")) {
            client.symbols.add(symbol.group(1));
            client.send(quote(symbol.group(1)));
        } else {
            client.symbols.remove(symbol.group(1));
        }
    }

    /** One symbol's message; a symbol the table lacks gets an empty data object. */
    String quote(String symbol) {
        Stock s = market.find(symbol);
        if (s == null) {
            return "{\"s\":\"" + symbol + "\",\"t\":\"Q\",\"data\":{}}";
        }
        Quote q = s.quote();
        StringBuilder b = new StringBuilder("{\"s\":\"").append(symbol).append("\",\"t\":\"Q\",\"data\":{");
        b.append("\"C\":{\"secID\":").append(s.id).append(",\"pc\":").append(G2ce.num(s.prevClose)).append("},");
        b.append("\"L\":{\"secID\":").append(s.id).append(",\"id\":").append(s.id).append(",\"type\":\"N\",\"h\":")
                .append(G2ce.num(q.high)).append(",\"l\":").append(G2ce.num(q.low)).append(",\"c\":").append(G2ce.num(q.last))
                .append(",\"o\":").append(G2ce.num(q.open)).append(",\"v\":").append((long) q.volume).append(",\"t\":")
                .append((long) q.turnover).append(",\"iep\":0,\"iev\":0,\"tt\":").append(q.time("HHmmss")).append("},");
        for (boolean bid : new boolean[]{false, true}) {
            String side = bid ? "bid" : "ask";
            b.append(bid ? "\"Q\":{" : "\"P\":{").append("\"secID\":").append(s.id).append(",\"").append(side).append("\":")
                    .append(G2ce.num(bid ? q.bid : q.ask));
            for (int n = 1; n <= 10; n++) {
                b.append(",\"").append(side).append(n).append("c\":").append(q.depthOrders(bid, n)).append(",\"").append(side)
                        .append(n).append("v\":").append(q.depthVolume(bid, n));
            }
            b.append("},");
        }
        b.append("\"T\":[");
        String[] ticks = Dynamic.ticks(q, 5).split("\\|");
        for (int i = 0; i < ticks.length && !ticks[i].isEmpty(); i++) {
            String[] t = ticks[i].split(";");
            b.append(i > 0 ? "," : "").append("{\"tt\":").append(Integer.parseInt(t[0])).append(",\"v\":").append(t[1])
                    .append(",\"c\":").append(t[2]).append(",\"tcnt\":").append(ticks.length - i).append(",\"ind\":\"")
                    .append(t[3]).append("\"}");
        }
        b.append("],");
        for (boolean bid : new boolean[]{false, true}) {
            b.append(bid ? ",\"B\":" : "\"A\":").append("{\"secID\":").append(s.id).append(",\"brokers\":[");
            String[] ids = Dynamic.brokerQueue(s, q, bid, 8).split(";");
            for (int i = 0; i < ids.length; i++) {
                b.append(i > 0 ? "," : "").append('"').append(ids[i]).append('"');
            }
            b.append("]}");
        }
        return b.append("}}").toString();
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            head.write(c);
            String s = head.toString("ISO-8859-1");
            if (s.endsWith("\r\n\r\n")) {
                return s;
            }
        }
        return head.toString("ISO-8859-1");
    }

    /** One open connection and the symbols it follows. */
    private final class Client {
        final Socket socket;
        final Set<String> symbols = ConcurrentHashMap.newKeySet();

        Client(Socket socket) {
            this.socket = socket;
        }

        void send(String text) {
            frame(1, text.getBytes(StandardCharsets.UTF_8));
        }

        synchronized void frame(int opcode, byte[] payload) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(0x80 | opcode);
                if (payload.length < 126) {
                    out.write(payload.length);
                } else if (payload.length < 65536) {
                    out.write(126);
                    out.write(payload.length >> 8);
                    out.write(payload.length & 0xFF);
                } else {
                    out.write(127);
                    for (int i = 7; i >= 0; i--) {
                        out.write((int) ((long) payload.length >> (8 * i)) & 0xFF);
                    }
                }
                out.write(payload);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Runs the stand-in until the process ends. */
    public static void main(String[] args) throws Exception {
        new WsQuoteServer(Market.get(), args.length > 0 ? Long.parseLong(args[0]) : 2000).start();
        System.out.println("WebSocket quote stand-in on ws.quotes.example port " + PORT);
        Thread.currentThread().join();
    }
}
