/*
 * Stand-in for the MDF streaming market-data server (CCSHost, e.g. chart-server.example), which
 * cannot be had. Written from what the client in com.valletro.dataManager sends and expects:
 *
 *  - framing: short 0xF9FA, int total length (10 + body), short message id, body, short 0xFBFD;
 *  - the secure channel of com.valletro.securechannel.SecureChannel: "MDSC", version 1 and a
 *    16-byte client nonce; the server answers "MDSC", status 0, a 16-byte server nonce and
 *    SHA-256("MDSC-v1" | client nonce | server nonce); after that frames flow in the clear;
 *  - logon 993 (body: 49 'A' 'A') answered by server control response 998 ('G' accepted, 'X'
 *    refused); heartbeat / datetime request 988 answered by 996 (int yyyymmdd, int hhmmss of
 *    the server's market clock);
 *  - chart snapshots 0x4331 (1 min), 0x4335 (5 min), 0x4344 (daily), body: win id, security
 *    code, date, number of blocks, start time, end time, indicator type (a daily block gives a
 *    month, yyyymm, as date and the number of months, negative reaching back); answered with the same
 *    id, an 11-byte header (win id, security code, tick count, short storage state) and 28-byte
 *    records (int time, float open, high, low, close, volume, turnover; the chart info's 7 fields): time is MMddHHmm (the
 *    session's day and the bar's start, as the client's chart reads the last bar's time) for intraday and yyyymmdd for
 *    daily bars; state bit 4 = end of storage, bit 8 = not available;
 *  - chart live updates 0x5031 / 0x5035 / 0x5044 (win id, security code, indicator type): the
 *    server pushes one record each time the market clock completes a bar (win id 0);
 *  - tick streaming 21 (win id, 1, security code, short initial ticks): answered by 33 (win id,
 *    security code, int count, int first seq, int last seq, 28-byte trades: short hhmm, long
 *    volume * 1000, byte side, float price, 12 reserved bytes, byte) and then 26 per new trade
 *    (security code, seq, short hhmm, long volume * 1000, byte side, float price, byte, 3 ints);
 *  - multi-quote streaming 1 (win id, level, minutes back, int count, then a security code and
 *    its underlying's code each): answered by 2 (win id, count, per security: its code, the live
 *    data - trade code, float day high, low, last, open, long volume, turnover, float IEP, long
 *    IEV -, long last trade's volume, byte levels, the bid and then the ask book - float best
 *    price, then per level float (a China security's price, else the broker count) and long
 *    volume -, float underlying's last, float last of the given minutes back, byte '1' for futures
 *    followed by int 0, short delivery date MMDD, float settlement, int 0, int gross open interest,
 *    float EAS, float COP -, and int hhmmss); then 3 (code, live data, int hhmmss), 4 and 5 (code,
 *    byte levels, the bid or the ask book, int hhmmss) each minute a security trades in, and 6
 *    (underlying's code, float last, int hhmmss) each minute its underlying trades in. The book is
 *    worked out around the last trade, from the latest trades' volumes;
 *  - cancel 997 (short message id, int security code) ends a subscription.
 *  An HTTP "GET /config/<file>" on the same port serves the client's MDF configuration from
 *  data/.
 *
 * The market clock replays the session held in the data: it starts at a given time and moves
 * one market minute every 'minuteMillis' of real time.
 *
 * Start: java -cp target/classes standin.mdf.MdfServer [port] [dataDir] [startHHMMSS] [minuteMillis]
 */
package standin.mdf;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class MdfServer implements AutoCloseable {

    public static final short START = (short) 0xF9FA;
    public static final short END = (short) 0xFBFD;

    public static final short MID_LOGIN = 993;
    public static final short MID_SERVER_CONTROL_RESPONSE = 998;
    public static final short MID_SERVER_DATETIME_REQUEST = 988;
    public static final short MID_SERVER_DATETIME_RESPONSE = 996;
    public static final short MID_DATA_CANCEL = 997;
    public static final short MID_CHART_1MIN = 0x4331;
    public static final short MID_CHART_5MIN = 0x4335;
    public static final short MID_CHART_DAILY = 0x4344;
    public static final short MID_LIVE_1MIN = 0x5031;
    public static final short MID_LIVE_5MIN = 0x5035;
    public static final short MID_LIVE_DAILY = 0x5044;
    public static final short MID_ERROR = 0x4552;
    public static final short MID_TICK_STREAM_REQUEST = 21;
    public static final short MID_TICK_UPDATE = 26;
    public static final short MID_TICK_FULL = 33;
    public static final short MID_MULTI_QUOTE_REQUEST = 1;
    public static final short MID_MULTI_QUOTE_FIRST = 2;
    public static final short MID_MULTI_QUOTE_UPDATE = 3;
    public static final short MID_BID_UPDATE = 4;
    public static final short MID_ASK_UPDATE = 5;
    public static final short MID_UNDERLYING_UPDATE = 6;
    /** Levels of a book (the client's spread table gives five prices a side). */
    static final int BOOK_LEVELS = 5;

    private static final byte[] SECURE_MAGIC = {'M', 'D', 'S', 'C'};

    private final MarketData data;
    private final Path dataDir;
    private final ServerSocket serverSocket;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "mdf-standin-clock");
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom random = new SecureRandom();
    private volatile int marketTime; // hhmmss
    private volatile boolean answerHeartbeats = true;
    private volatile boolean closed;
    private final java.util.concurrent.atomic.AtomicInteger logons = new java.util.concurrent.atomic.AtomicInteger();
    private final java.util.concurrent.atomic.AtomicInteger heartbeats = new java.util.concurrent.atomic.AtomicInteger();
    private final java.util.concurrent.atomic.AtomicInteger secureLinks = new java.util.concurrent.atomic.AtomicInteger();

    public MdfServer(InetAddress bind, int port, Path dataDir, int startHHMMSS, long minuteMillis) throws IOException {
        this.dataDir = dataDir;
        this.data = new MarketData(dataDir);
        this.marketTime = startHHMMSS;
        this.serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(bind, port));
        Thread acceptor = new Thread(this::acceptLoop, "mdf-standin-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        if (minuteMillis > 0) {
            clock.scheduleAtFixedRate(this::advanceOneMinute, minuteMillis, minuteMillis, TimeUnit.MILLISECONDS);
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public MarketData getData() {
        return data;
    }

    public int getMarketTime() {
        return marketTime;
    }

    /** While false the server leaves heartbeats unanswered (the link goes silent). */
    public void setAnswerHeartbeats(boolean answer) {
        this.answerHeartbeats = answer;
    }

    /** Number of sessions that are connected now. */
    public int connectedSessions() {
        return sessions.size();
    }

    /** Number of logons the server has accepted since it started. */
    public int acceptedLogons() {
        return logons.get();
    }

    /** Number of links that opened with the secure channel handshake since the server started. */
    public int secureLinks() {
        return secureLinks.get();
    }

    /** Number of heartbeats (988) the server has answered since it started. */
    public int answeredHeartbeats() {
        return heartbeats.get();
    }

    /** Drops every client link, as a server restart or a network break would. */
    public void dropConnections() {
        for (Session s : sessions) {
            s.close();
        }
    }

    @Override
    public void close() {
        closed = true;
        clock.shutdownNow();
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        dropConnections();
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket socket = serverSocket.accept();
                Thread t = new Thread(() -> serve(socket), "mdf-standin-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!closed) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket socket) {
        try {
            socket.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] first = new byte[4];
            in.readFully(first);
            if (first[0] == 'G' && first[1] == 'E' && first[2] == 'T' && first[3] == ' ') {
                serveHttp(in, out);
                socket.close();
                return;
            }
            Session session = new Session(socket, out);
            if (java.util.Arrays.equals(first, SECURE_MAGIC)) {
                if (!secureHandshake(in, out)) {
                    socket.close();
                    return;
                }
                secureLinks.incrementAndGet();
                first = null;
            }
            sessions.add(session);
            try {
                session.readFrames(in, first);
            } finally {
                sessions.remove(session);
                session.close();
            }
        } catch (EOFException | SocketException e) {
            // the client went away
        } catch (IOException e) {
            if (!closed) {
                e.printStackTrace();
            }
        }
    }

    private boolean secureHandshake(DataInputStream in, OutputStream out) throws IOException {
        int version = in.readUnsignedByte();
        byte[] clientNonce = new byte[16];
        in.readFully(clientNonce);
        ByteBuffer reply = ByteBuffer.allocate(4 + 1 + 16 + 32);
        reply.put(SECURE_MAGIC);
        if (version != 1) {
            reply.put((byte) 1);
            out.write(reply.array(), 0, 5);
            out.flush();
            return false;
        }
        byte[] serverNonce = new byte[16];
        random.nextBytes(serverNonce);
        reply.put((byte) 0).put(serverNonce).put(proof(clientNonce, serverNonce));
        out.write(reply.array());
        out.flush();
        return true;
    }

    static byte[] proof(byte[] clientNonce, byte[] serverNonce) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update("MDSC-v1".getBytes(StandardCharsets.US_ASCII));
            md.update(clientNonce);
            md.update(serverNonce);
            return md.digest();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serveHttp(DataInputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        head.write("GET ".getBytes(StandardCharsets.US_ASCII));
        int b;
        int state = 0;
        while ((b = in.read()) != -1) {
            head.write(b);
            // stop at the blank line ending the request head
            state = (b == '\n') ? state + 1 : (b == '\r' ? state : 0);
            if (state == 2) {
                break;
            }
        }
        String requestLine = head.toString("US-ASCII").split("\r?\n")[0];
        String path = requestLine.split(" ")[1];
        byte[] body = null;
        if (path.startsWith("/config/") && !path.contains("..")) {
            Path file = dataDir.resolve(path.substring("/config/".length()));
            if (Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            }
        }
        String status = body != null ? "200 OK" : "404 Not Found";
        if (body == null) {
            body = ("no such file: " + path + "\n").getBytes(StandardCharsets.US_ASCII);
        }
        out.write(("HTTP/1.0 " + status + "\r\nContent-Type: text/plain\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /** Moves the market clock one minute on and pushes what the minute completed. */
    public void advanceOneMinute() {
        int from = marketTime;
        int hh = from / 10000;
        int mm = from / 100 % 100 + 1;
        if (mm == 60) {
            hh++;
            mm = 0;
        }
        int to = hh * 10000 + mm * 100;
        marketTime = to;
        for (Session s : sessions) {
            try {
                s.pushUpdates(from, to);
            } catch (IOException e) {
                s.close();
            }
        }
    }

    static ByteBuffer frame(short messageId, int bodySize) {
        ByteBuffer b = ByteBuffer.allocate(10 + bodySize);
        b.putShort(START).putInt(10 + bodySize).putShort(messageId);
        return b;
    }

    private static int hhmm(int hhmmss) {
        return hhmmss / 100;
    }

    private final class Session {
        private final Socket socket;
        private final OutputStream out;
        /** subscribed live update message id -> security codes */
        private final Map<Short, List<Integer>> live = new ConcurrentHashMap<>();
        private volatile boolean loggedOn;

        Session(Socket socket, OutputStream out) {
            this.socket = socket;
            this.out = out;
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        void readFrames(DataInputStream in, byte[] first) throws IOException {
            InputStream src = in;
            if (first != null) {
                src = new java.io.SequenceInputStream(new java.io.ByteArrayInputStream(first), in);
            }
            DataInputStream din = new DataInputStream(src);
            while (!socket.isClosed()) {
                // scan for the start marker
                int prev = din.readUnsignedByte();
                while (true) {
                    int cur = din.readUnsignedByte();
                    if ((short) ((prev << 8) | cur) == START) {
                        break;
                    }
                    prev = cur;
                }
                int length = din.readInt();
                short messageId = din.readShort();
                if (length < 10 || length > 1 << 20) {
                    throw new IOException("bad frame length " + length);
                }
                byte[] body = new byte[length - 10];
                din.readFully(body);
                if (din.readShort() != END) {
                    throw new IOException("frame " + messageId + " not terminated");
                }
                handle(messageId, ByteBuffer.wrap(body));
            }
        }

        synchronized void send(ByteBuffer frame) throws IOException {
            frame.putShort(END);
            out.write(frame.array(), 0, frame.position());
            out.flush();
        }

        void handle(short messageId, ByteBuffer body) throws IOException {
            switch (messageId) {
                case MID_LOGIN: {
                    boolean ok = body.remaining() >= 3 && body.get() == 49;
                    loggedOn = ok;
                    if (ok) {
                        logons.incrementAndGet();
                    }
                    send(frame(MID_SERVER_CONTROL_RESPONSE, 1).put((byte) (ok ? 'G' : 'X')));
                    break;
                }
                case MID_SERVER_DATETIME_REQUEST: {
                    if (answerHeartbeats) {
                        int date = data.all().iterator().next().getSessionDate();
                        send(frame(MID_SERVER_DATETIME_RESPONSE, 8).putInt(date).putInt(marketTime));
                        heartbeats.incrementAndGet();
                    }
                    break;
                }
                case MID_CHART_1MIN:
                case MID_CHART_5MIN:
                case MID_CHART_DAILY:
                    if (loggedOn) {
                        chartSnapshot(messageId, body);
                    }
                    break;
                case MID_LIVE_1MIN:
                case MID_LIVE_5MIN:
                case MID_LIVE_DAILY:
                    if (loggedOn) {
                        body.get(); // win id
                        live.computeIfAbsent(messageId, k -> new CopyOnWriteArrayList<>()).add(body.getInt());
                    }
                    break;
                case MID_TICK_STREAM_REQUEST:
                    if (loggedOn) {
                        tickSnapshot(body);
                    }
                    break;
                case MID_MULTI_QUOTE_REQUEST:
                    if (loggedOn) {
                        multiQuote(body);
                    }
                    break;
                case MID_DATA_CANCEL: {
                    short cancelled = body.getShort();
                    int code = body.getInt();
                    for (Map.Entry<Short, List<Integer>> e : live.entrySet()) {
                        if (cancelled == MID_TICK_STREAM_REQUEST || e.getKey() == cancelled) {
                            e.getValue().remove(Integer.valueOf(code));
                        }
                    }
                    break;
                }
                default:
                    // registrations and requests this stand-in does not serve go unanswered
                    break;
            }
        }

        private List<MarketData.Bar> bars(short messageId, MarketData.Security s, int upTo) {
            switch (messageId) {
                case MID_CHART_1MIN:
                case MID_LIVE_1MIN:
                    return s.intradayBars(1, upTo);
                case MID_CHART_5MIN:
                case MID_LIVE_5MIN:
                    return s.intradayBars(5, upTo);
                default:
                    return s.dailyBars(upTo);
            }
        }

        void chartSnapshot(short messageId, ByteBuffer body) throws IOException {
            byte win = body.get();
            int code = body.getInt();
            int date = body.getInt();
            int numBlock = body.getInt();
            int start = body.getInt();
            int end = body.getInt();
            body.getInt(); // indicator type
            MarketData.Security s = data.get(code);
            List<MarketData.Bar> selected = new ArrayList<>();
            short state = 0;
            if (s == null) {
                state = 8; // not available
            } else if (date != 0 && messageId != MID_CHART_DAILY && date != s.getSessionDate()) {
                state = 4 | 1; // the one session held is the whole intraday storage: no other day's bars
            } else if (messageId == MID_CHART_DAILY && date > 0 && date < 1000000) {
                // a block of months: 'date' is a month (yyyymm); a negative numBlock reaches that
                // many months back to it (the history), a positive one forward from it (the current
                // month, after the start day given); end of storage once no earlier bar is left
                int month0 = date / 100 * 12 + date % 100 - 1;
                int other = month0 + (numBlock < 0 ? numBlock + 1 : Math.max(numBlock, 1) - 1);
                int from = Math.min(month0, other) / 12 * 100 + Math.min(month0, other) % 12 + 1;
                int to = Math.max(month0, other) / 12 * 100 + Math.max(month0, other) % 12 + 1;
                state = 1 | 4;
                for (MarketData.Bar bar : bars(messageId, s, marketTime)) {
                    int month = bar.time / 100;
                    if (month < from) {
                        state = 1;
                    } else if (month <= to && bar.time > start) {
                        selected.add(bar);
                    }
                }
            } else {
                for (MarketData.Bar bar : bars(messageId, s, marketTime)) {
                    int time = time(messageId, s, bar);
                    if ((start == 0 || time >= start) && (end == 0 || time <= end)
                            && (messageId != MID_CHART_DAILY || date == 0 || bar.time <= date)) {
                        selected.add(bar);
                    }
                }
                // an intraday block is one trading day (the one session held here); for daily
                // bars numBlock > 0 asks for the latest blocks only
                if (messageId == MID_CHART_DAILY && numBlock > 0 && selected.size() > numBlock) {
                    selected = new ArrayList<>(selected.subList(selected.size() - numBlock, selected.size()));
                    state = 1;
                } else {
                    state = 4 | 1; // the whole storage was sent
                }
            }
            send(chartFrame(messageId, win, code, selected, state));
        }

        ByteBuffer chartFrame(short messageId, byte win, int code, List<MarketData.Bar> bars, short state) {
            ByteBuffer f = frame(messageId, 11 + bars.size() * 28);
            f.put(win).putInt(code).putInt(bars.size()).putShort(state);
            for (MarketData.Bar b : bars) {
                f.putInt(time(messageId, data.get(code), b)).putFloat(b.open).putFloat(b.high).putFloat(b.low).putFloat(b.close)
                        .putFloat((float) b.volume).putFloat((float) b.turnover);
            }
            return f;
        }

        /** A bar's time as the client reads it: yyyymmdd for daily bars, MMddHHmm for intraday ones. */
        int time(short messageId, MarketData.Security s, MarketData.Bar bar) {
            return messageId == MID_CHART_DAILY || messageId == MID_LIVE_DAILY ? bar.time
                    : s.getSessionDate() % 10000 * 10000 + bar.time;
        }

        void tickSnapshot(ByteBuffer body) throws IOException {
            byte win = body.get();
            body.get(); // 1: streaming
            int code = body.getInt();
            int initialTicks = body.getShort();
            MarketData.Security s = data.get(code);
            List<MarketData.Tick> ticks = s == null ? new ArrayList<>() : s.ticksUpTo(marketTime);
            if (initialTicks > 0 && ticks.size() > initialTicks) {
                ticks = ticks.subList(ticks.size() - initialTicks, ticks.size());
            }
            ByteBuffer f = frame(MID_TICK_FULL, 1 + 4 + 4 + 4 + 4 + ticks.size() * 28);
            f.put(win).putInt(code).putInt(ticks.size());
            f.putInt(ticks.isEmpty() ? 0 : ticks.get(0).seq).putInt(ticks.isEmpty() ? 0 : ticks.get(ticks.size() - 1).seq);
            for (MarketData.Tick t : ticks) {
                f.putShort((short) hhmm(t.time)).putLong(t.volume * 1000L).put(side(s, t)).putFloat(t.price)
                        .putInt(0).putInt(0).putInt(0).put((byte) 0);
            }
            send(f);
            if (s != null) {
                live.computeIfAbsent(MID_TICK_UPDATE, k -> new CopyOnWriteArrayList<>()).add(code);
            }
        }

        void multiQuote(ByteBuffer body) throws IOException {
            byte win = body.get();
            body.get(); // level: a book has BOOK_LEVELS levels
            int minutesBack = body.get();
            int count = body.getInt();
            List<ByteBuffer> quotes = new ArrayList<>();
            int size = 1 + 4 + 4;
            for (int i = 0; i < count; i++) {
                int code = body.getInt();
                int underlying = body.getInt();
                ByteBuffer q = quote(code, underlying, minutesBack);
                quotes.add(q);
                size += q.remaining();
                subscribe(MID_MULTI_QUOTE_UPDATE, code);
                if (underlying > 0) {
                    subscribe(MID_UNDERLYING_UPDATE, underlying);
                }
            }
            ByteBuffer f = frame(MID_MULTI_QUOTE_FIRST, size);
            f.put(win).putInt(count);
            for (ByteBuffer q : quotes) {
                f.put(q);
            }
            send(f.putInt(marketTime));
        }

        void subscribe(short messageId, int code) {
            List<Integer> codes = live.computeIfAbsent(messageId, k -> new CopyOnWriteArrayList<>());
            if (!codes.contains(code)) {
                codes.add(code);
            }
        }

        /** One security's part of reply 2, at the market clock. */
        ByteBuffer quote(int code, int underlying, int minutesBack) {
            MarketData.Security s = data.get(code);
            List<MarketData.Tick> ticks = s == null ? new ArrayList<>() : s.ticksUpTo(marketTime);
            boolean futures = s != null && "futures".equals(s.type);
            ByteBuffer q = ByteBuffer.allocate(4 + 45 + 8 + 1 + 2 * (4 + BOOK_LEVELS * 12) + 4 + 4 + 1 + (futures ? 26 : 0));
            q.putInt(code);
            liveData(q, s, ticks);
            float last = ticks.isEmpty() ? 0 : ticks.get(ticks.size() - 1).price;
            q.putLong(ticks.isEmpty() ? 0 : ticks.get(ticks.size() - 1).volume);
            q.put((byte) BOOK_LEVELS);
            book(q, s, ticks, 0);
            book(q, s, ticks, 1);
            MarketData.Security u = data.get(underlying);
            List<MarketData.Tick> uTicks = u == null ? new ArrayList<>() : u.ticksUpTo(marketTime);
            q.putFloat(uTicks.isEmpty() ? 0 : uTicks.get(uTicks.size() - 1).price);
            int backMinute = (marketTime / 10000) * 60 + marketTime / 100 % 100 - minutesBack;
            List<MarketData.Tick> before = s == null ? new ArrayList<>()
                    : s.ticksUpTo((backMinute / 60) * 10000 + (backMinute % 60) * 100 + marketTime % 100);
            q.putFloat(before.isEmpty() ? 0 : before.get(before.size() - 1).price);
            q.put((byte) (futures ? '1' : '0'));
            if (futures) {
                List<MarketData.Bar> daily = s.dailyBars(0);
                float settlement = daily.isEmpty() ? 0 : daily.get(daily.size() - 1).close;
                float open = ticks.isEmpty() ? 0 : ticks.get(0).price;
                q.putInt(0).putShort(s.delivery).putFloat(settlement).putInt(0).putInt(s.openInterest)
                        .putFloat(0).putFloat(open);
            }
            q.flip();
            return q;
        }

        /**
         * One side of the book (0 bid, 1 ask) around the last trade: best price, then per level a
         * China security's price or else the broker count, and the volume of one of the latest trades.
         */
        void book(ByteBuffer f, MarketData.Security s, List<MarketData.Tick> ticks, int side) {
            float last = ticks.isEmpty() ? 0 : ticks.get(ticks.size() - 1).price;
            boolean china = s != null && "CN".equals(s.market);
            float step = last >= 1000 ? 1 : last >= 100 ? 0.1f : last >= 10 ? 0.02f : 0.01f;
            // the bid below the last trade, the ask above it
            float best = last == 0 ? 0 : last + (side == 0 ? -step : step);
            f.putFloat(best);
            for (int i = 0; i < BOOK_LEVELS; i++) {
                int back = ticks.size() - 1 - i - side * BOOK_LEVELS;
                long volume = back >= 0 ? ticks.get(back).volume : 0;
                f.putFloat(china ? best + (side == 0 ? -i : i) * step : 1 + volume / 1000);
                f.putLong(volume);
            }
        }

        /** Trade code, day high, low, last, open, volume, turnover, IEP and IEV (45 bytes). */
        void liveData(ByteBuffer f, MarketData.Security s, List<MarketData.Tick> ticks) {
            MarketData.Bar day = s == null || ticks.isEmpty() ? null : MarketData.aggregate(s.getSessionDate(), ticks);
            f.put((byte) ' ');
            if (day == null) {
                f.putFloat(0).putFloat(0).putFloat(0).putFloat(0).putLong(0).putLong(0);
            } else {
                f.putFloat(day.high).putFloat(day.low).putFloat(day.close).putFloat(day.open)
                        .putLong((long) day.volume).putLong(Math.round(day.turnover));
            }
            f.putFloat(0).putLong(0);
        }

        /** 'B' when the trade is above the one before it, 'S' below, ' ' unchanged or first. */
        byte side(MarketData.Security s, MarketData.Tick t) {
            if (t.seq <= 1) {
                return ' ';
            }
            float before = s.getTicks().get(t.seq - 2).price;
            return (byte) (t.price > before ? 'B' : (t.price < before ? 'S' : ' '));
        }

        void pushUpdates(int from, int to) throws IOException {
            for (Map.Entry<Short, List<Integer>> e : live.entrySet()) {
                short id = e.getKey();
                for (Iterator<Integer> it = e.getValue().iterator(); it.hasNext(); ) {
                    MarketData.Security s = data.get(it.next());
                    if (s == null) {
                        continue;
                    }
                    if (id == MID_MULTI_QUOTE_UPDATE || id == MID_UNDERLYING_UPDATE) {
                        if (!s.ticksBetween(from, to).isEmpty()) {
                            List<MarketData.Tick> ticks = s.ticksUpTo(to);
                            ByteBuffer f;
                            if (id == MID_MULTI_QUOTE_UPDATE) {
                                f = frame(id, 4 + 45 + 4).putInt(s.code);
                                liveData(f, s, ticks);
                                for (int side = 0; side < 2; side++) {
                                    ByteBuffer b = frame(side == 0 ? MID_BID_UPDATE : MID_ASK_UPDATE, 4 + 1 + 4 + BOOK_LEVELS * 12 + 4);
                                    b.putInt(s.code).put((byte) BOOK_LEVELS);
                                    book(b, s, ticks, side);
                                    send(b.putInt(to));
                                }
                            } else {
                                f = frame(id, 4 + 4 + 4).putInt(s.code).putFloat(ticks.get(ticks.size() - 1).price);
                            }
                            send(f.putInt(to));
                        }
                    } else if (id == MID_TICK_UPDATE) {
                        for (MarketData.Tick t : s.ticksBetween(from, to)) {
                            ByteBuffer f = frame(MID_TICK_UPDATE, 4 + 4 + 2 + 8 + 1 + 4 + 1 + 12);
                            f.putInt(s.code).putInt(t.seq).putShort((short) hhmm(t.time)).putLong(t.volume * 1000L)
                                    .put(side(s, t)).putFloat(t.price).put((byte) 0).putInt(0).putInt(0).putInt(0);
                            send(f);
                        }
                    } else if (id == MID_LIVE_DAILY) {
                        MarketData.Bar today = s.todayBar(to);
                        if (today != null && !s.ticksBetween(from, to).isEmpty()) {
                            List<MarketData.Bar> one = new ArrayList<>();
                            one.add(today);
                            send(chartFrame(id, (byte) 0, s.code, one, (short) 1));
                        }
                    } else {
                        int minutes = id == MID_LIVE_5MIN ? 5 : 1;
                        // the bar whose period ends at 'to' is complete now
                        int toMinute = (to / 10000) * 60 + to / 100 % 100;
                        if (toMinute % minutes != 0) {
                            continue;
                        }
                        List<MarketData.Bar> all = s.intradayBars(minutes, to - 1);
                        if (all.isEmpty()) {
                            continue;
                        }
                        MarketData.Bar last = all.get(all.size() - 1);
                        int startMinute = toMinute - minutes;
                        int startHhmm = (startMinute / 60) * 100 + startMinute % 60;
                        if (last.time == startHhmm) {
                            List<MarketData.Bar> one = new ArrayList<>();
                            one.add(last);
                            send(chartFrame(id, (byte) 0, s.code, one, (short) 1));
                        }
                    }
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2828;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/standin/mdf/data");
        int start = args.length > 2 ? Integer.parseInt(args[2]) : 103000;
        long minuteMillis = args.length > 3 ? Long.parseLong(args[3]) : 1000L;
        MdfServer server = new MdfServer(InetAddress.getLoopbackAddress(), port, dir, start, minuteMillis);
        System.out.println("MDF stand-in listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + server.getPort() + " (data " + dir.toAbsolutePath() + ", market clock from " + start + ")");
        Thread.currentThread().join();
    }
}
