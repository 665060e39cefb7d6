/*
 * Serves an in-memory broker over HTTPS: the semicolon-separated data file seeds users, cash,
 * holdings and hub rows, and nothing is written back to it. Each request is routed by its last
 * path segment (or by the whole path under /tsp/) to plain JSON pages, the sign-in and
 * one-time-password redirects, or sealed POST calls; a call without a session cookie is matched to
 * whichever session's key decrypts its data. Sealed calls run through dispatch under the server's
 * own lock, so orders, balances and holdings change one request at a time. An order is checked by
 * validate against free cash (the balance less other open buys) or free shares (the holding less
 * open sells), parked as a Pending under a random token in the session, and applied only when that
 * token comes back to confirm. Confirm is the only caller of match, which fills the whole
 * remaining quantity at the stock's last price or leaves the order queued untouched.
 */
package standin.trade;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.http.quote.Market;

/**
 * Stand-in for the broker's trading API and its sign-in pages, which the trading screens
 * (app.melvalin.auth.CitiLoginController and com.valletro.trade.citi.ui.*) talk to. Plain Java, no
 * Android. It keeps users, cash, holdings and orders in memory (loaded from data/trade.txt) and
 * computes every reply from them; stocks, lot sizes and prices come from the quote stand-ins' one
 * stock table ({@link Market}), so orders fill against the prices the quote screens show.
 *
 * <p>Protocol, as the client sets it out: the client fetches the RSA public key (cert/pkey.der),
 * sends its AES session key sealed with it (AALogin, which opens a session cookie), then every
 * call's body is {"data": URL-encoded Base64(IV + AES/CBC(json))} and every reply is
 * {"code","message","data"} with data sealed the same way for "200" and "403_mfaRequired".
 * Sign-in is a browser step: {@link #SIGN_IN_PATH} takes the user's name and password and
 * redirects to the app's redirect URI with an authorisation code; AccessToken trades the code
 * (bound to the session key by the challenge code) for an access token. Users with a one-time
 * password must pass {@link #MFA_PATH} before their accounts are served. Nothing here grants a
 * licence or a purchase.
 *
 * <p>It listens with TLS on port 443 of the address that api.example resolves to (stubs/hosts,
 * read through jdk.net.hosts.file), with the stand-ins' one certificate ({@link standin.Tls}); {@link #trustStore()} names the key store a client must trust.
 */
public final class TradeServer {

    public static final String[] HOSTS = {"api.example", "trade.example", "api.trading.example", "trading.example"};
    public static final String SIGN_IN_PATH = "/tsp/signin";
    public static final String MFA_PATH = "/tsp/mfa";
    static final String MFA_REDIRECT = "https://m.broker.example/tsp/cbhkredirect";

    static final class Stock {
        String code, name, currency;
        long lotSize;
        BigDecimal last;
    }

    static final class User {
        String login, password, customerId, accountId, otp;
    }

    static final class Cash {
        String id, currency;
        BigDecimal balance;
    }

    static final class Holding {
        long quantity;
        BigDecimal avgPrice;
    }

    static final class Order {
        String orderNo, accountId, stockCode, side, orderType, tradeDate, currency;
        BigDecimal price, stopPrice;
        long quantity, filled;
        String status; // QUEUED, PARTIALLY_FILLED, FILLED, CANCELLED
        String orderDate;
    }

    /** A checked order (or amendment) waiting for the client's confirmation. */
    static final class Pending {
        Order order;
        String amendsOrderNo;
    }

    static final class Grant {
        String code, userLogin, challenge, converted;
        boolean used;
    }

    static final class Session {
        String id = UUID.randomUUID().toString();
        byte[] aesKey;
        User user;
        String accessToken, transactionToken;
        boolean mfaPassed;
        final Map<String, Pending> pending = new HashMap<>();
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final KeyPair rsa;
    private final Market market;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Map<String, Cash>> cash = new HashMap<>();
    private final Map<String, Map<String, Holding>> holdings = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, String[]> hub = new LinkedHashMap<>();
    private final Map<String, Grant> grants = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Session> mfaTickets = new ConcurrentHashMap<>();
    private int nextOrderNo = 1;
    private HttpsServer server;

    public TradeServer(File dataFile) throws Exception {
        this(dataFile, Market.get());
    }

    public TradeServer(File dataFile, Market market) throws Exception {
        this.market = market;
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        rsa = gen.generateKeyPair();
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(";");
            switch (f[0]) {
                case "user": {
                    User u = new User();
                    u.login = f[1];
                    u.password = f[2];
                    u.customerId = f[3];
                    u.accountId = f[4];
                    u.otp = "-".equals(f[5]) ? null : f[5];
                    users.put(u.login, u);
                    break;
                }
                case "cash": {
                    Cash c = new Cash();
                    c.currency = f[2];
                    c.id = f[3];
                    c.balance = new BigDecimal(f[4]);
                    cash.computeIfAbsent(f[1], k -> new LinkedHashMap<>()).put(c.currency, c);
                    break;
                }
                case "hub": {
                    hub.put(f[1], f);
                    break;
                }
                case "holding": {
                    Holding h = new Holding();
                    h.quantity = Long.parseLong(f[3]);
                    h.avgPrice = new BigDecimal(f[4]);
                    holdings.computeIfAbsent(f[1], k -> new HashMap<>()).put(f[2], h);
                    break;
                }
                default:
                    throw new IOException("unknown record: " + line);
            }
        }
    }

    /** The data shipped beside this file. */
    public static File defaultData() {
        File f = new File("stubs/standin/trade/data/trade.txt");
        return f.exists() ? f : new File(System.getProperty("user.dir"), "../stubs/standin/trade/data/trade.txt");
    }

    public static void main(String[] args) throws Exception {
        TradeServer s = new TradeServer(args.length > 0 ? new File(args[0]) : defaultData());
        s.start(443);
        System.out.println("trade stand-in on " + InetAddress.getByName(HOSTS[0]).getHostAddress() + ":443, trust store " + s.trustStore());
    }

    public synchronized void start(int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOSTS[0]), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(standin.Tls.serverContext()));
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** PKCS12 key store holding the stand-ins' certificate ({@link standin.Tls}); a client trusts it as its trust store. */
    public File trustStore() throws Exception {
        return standin.Tls.keyStore();
    }

    public static String trustStorePassword() {
        return standin.Tls.password();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            switch (path.startsWith("/tsp/") ? path : name) {
                case "pkey.der":
                    send(ex, 200, "application/octet-stream", rsa.getPublic().getEncoded());
                    return;
                case "base.json":
                    sendJson(ex, baseRefData());
                    return;
                case "tradingday.json":
                    sendJson(ex, tradingDays());
                    return;
                case "hub.ashx":
                    sendJson(ex, hubConfig(gson.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class)));
                    return;
                case SIGN_IN_PATH:
                    signIn(ex, query);
                    return;
                case MFA_PATH:
                    mfa(ex, query);
                    return;
                default:
                    break;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject body = gson.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            String data = body == null || !body.has("data") || body.get("data").isJsonNull() ? null
                    : URLDecoder.decode(body.get("data").getAsString(), "UTF-8");
            if ("AALogin".equals(name)) {
                aaLogin(ex, data);
                return;
            }
            Session s = sessionOf(ex);
            if (s == null && data != null) {
                // the API's other hosts get no cookie of api.example: the session is the one whose key opens the request
                for (Session candidate : sessions.values()) {
                    if (candidate.aesKey != null && decryptRequest(candidate, data) != null) {
                        s = candidate;
                        break;
                    }
                }
            }
            if (s == null || s.aesKey == null) {
                reply(ex, null, "401_sessionNotFound", "No session", null);
                return;
            }
            Map<String, String> req = decryptRequest(s, data);
            if (req == null) {
                reply(ex, s, "400_badRequest", "Request not readable", null);
                return;
            }
            synchronized (this) {
                dispatch(ex, s, name, req);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void dispatch(HttpExchange ex, Session s, String name, Map<String, String> req) throws IOException {
        if ("AccessToken".equals(name)) {
            accessToken(ex, s, req);
            return;
        }
        if ("Revoke".equals(name)) {
            if (s.accessToken != null && s.accessToken.equals(req.get("token"))) {
                sessions.remove(s.id);
                reply(ex, s, "200", "OK", null);
            } else {
                reply(ex, s, "401_invalidToken", "Token not valid", null);
            }
            return;
        }
        if (s.user == null || !authorised(s, req)) {
            reply(ex, s, "401_invalidToken", "Token not valid", null);
            return;
        }
        switch (name) {
            case "BrokerageEquitySettlementAccounts":
                settlementAccounts(ex, s);
                break;
            case "BrokerageEquityStockHoldingInquiry":
                holdingInquiry(ex, s, req);
                break;
            case "BrokerageEquityOrderPreprocess":
                preprocess(ex, s, req);
                break;
            case "BrokerageEquityOrderConfirmation":
                confirm(ex, s, req.get("orderToken"));
                break;
            case "SecuritiesBrokerageEquityOrdersInquiry":
                inquiry(ex, s, req);
                break;
            case "BrokerageEquityOrderPreprocessUpdate":
                preprocessUpdate(ex, s, req);
                break;
            case "BrokerageEquityOrderUpdateConfirmation":
                confirm(ex, s, req.get("referenceId"));
                break;
            case "BrokerageEquityOrderDelete":
                delete(ex, s, req);
                break;
            default:
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * A call is the session's when it carries its access token, or its session id (and transaction
     * token), or else its customer or account number.
     */
    private static boolean authorised(Session s, Map<String, String> req) {
        if (req.get("token") != null) {
            return req.get("token").equals(s.accessToken);
        }
        if (req.get("sessionId") != null) {
            return req.get("sessionId").equals(s.id)
                    && (req.get("transactionToken") == null || req.get("transactionToken").equals(s.transactionToken));
        }
        for (String key : new String[]{"userId", "customerId"}) {
            if (req.get(key) != null) {
                return req.get(key).equals(s.user.customerId);
            }
        }
        for (String key : new String[]{"accountId", "accountNo", "accountNumber"}) {
            if (req.get(key) != null) {
                return req.get(key).equals(s.user.accountId);
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- trading hub

    /**
     * The hub's answer to a device's report (app.trade.HubClient): a section for each broker the
     * device shows, with the hub's messages in the device's language (URL-encoded), the broker's
     * connection mode (css), whether the hub switches it off, its intro page and account page.
     */
    private Map<String, Object> hubConfig(JsonObject report) {
        Map<String, Object> out = new LinkedHashMap<>();
        String language = report == null || !report.has("languageCode") ? "en" : report.get("languageCode").getAsString();
        int text = "sc".equals(language) ? 1 : "tc".equals(language) ? 2 : 0;
        for (com.google.gson.JsonElement e : report == null || !report.has("items") ? new com.google.gson.JsonArray() : report.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            String[] h = hub.get(item.get("brokerId").getAsString());
            if (h == null || item.get("visible").getAsInt() != 1) {
                continue;
            }
            Map<String, Object> section = new LinkedHashMap<>();
            section.put("primaryMessage", java.util.Collections.singletonMap("text", enc(h[4].split("\\|")[text])));
            section.put("secondaryMessage", java.util.Collections.singletonMap("text", enc(h[5].split("\\|")[text])));
            section.put("css", h[2]);
            String saved = item.has("savedDate") ? item.get("savedDate").getAsString() : "";
            section.put("savedDate", saved.isEmpty() ? today().toString() : saved);
            section.put("disabled", "1".equals(h[3]));
            section.put("link", java.util.Collections.singletonMap("url", "https://m.quotes.example/tsp/broker.aspx?id=" + h[1] + "&page=intro"));
            section.put("urls", java.util.Collections.singletonMap("openAccountUrl", "https://m.quotes.example/tsp/broker.aspx?id=" + h[1] + "&page=open"));
            out.put(h[1].toLowerCase(Locale.ROOT), section);
        }
        return out;
    }

    // ---------------------------------------------------------------- sign-in

    /** The broker's sign-in page: name and password in, redirect with a code (or an error) out. */
    private void signIn(HttpExchange ex, Map<String, String> q) throws IOException {
        String redirect = q.get("redirect_uri");
        if (redirect == null || q.get("state") == null || q.get("challengeCode") == null) {
            send(ex, 400, "text/plain", "missing redirect_uri, state or challengeCode".getBytes(StandardCharsets.UTF_8));
            return;
        }
        User u = users.get(q.get("username"));
        String target;
        if (u == null || !u.password.equals(q.get("password"))) {
            target = redirect + "?error=access_denied&state=" + enc(q.get("state"));
        } else {
            Grant g = new Grant();
            g.code = token();
            g.userLogin = u.login;
            g.challenge = q.get("challengeCode");
            g.converted = sha256Hex(g.challenge + ":" + g.code);
            grants.put(g.code, g);
            target = redirect + "?code=" + enc(g.code) + "&state=" + enc(q.get("state")) + "&convertedChallengeCode=" + enc(g.converted);
        }
        ex.getResponseHeaders().add("Location", target);
        send(ex, 302, "text/plain", new byte[0]);
    }

    /** The one-time-password page a 403_mfaRequired reply points at. */
    private void mfa(HttpExchange ex, Map<String, String> q) throws IOException {
        Session s = q.get("ticket") == null ? null : mfaTickets.get(q.get("ticket"));
        if (s == null) {
            send(ex, 404, "text/plain", "unknown ticket".getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean ok = s.user.otp.equals(q.get("otp"));
        if (ok) {
            s.mfaPassed = true;
            mfaTickets.remove(q.get("ticket"));
        }
        ex.getResponseHeaders().add("Location", MFA_REDIRECT + "?mfaStatus=" + (ok ? "success" : "failed") + "&state=" + enc(q.getOrDefault("state", "")));
        send(ex, 302, "text/plain", new byte[0]);
    }

    private void aaLogin(HttpExchange ex, String sealedKey) throws IOException {
        Session s = new Session();
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            String keyB64 = new String(c.doFinal(Base64.getDecoder().decode(sealedKey)), StandardCharsets.UTF_8);
            s.aesKey = Base64.getDecoder().decode(keyB64);
            if (s.aesKey.length != 32 && s.aesKey.length != 16 && s.aesKey.length != 24) {
                throw new IllegalArgumentException("key size");
            }
        } catch (Exception e) {
            reply(ex, null, "400_badKey", "Session key not readable", null);
            return;
        }
        sessions.put(s.id, s);
        ex.getResponseHeaders().add("Set-Cookie", "TSESSION=" + s.id + "; Path=/; Secure; HttpOnly");
        reply(ex, null, "200", "OK", null);
    }

    private void accessToken(HttpExchange ex, Session s, Map<String, String> req) throws IOException {
        Grant g = req.get("authCode") == null ? null : grants.get(req.get("authCode"));
        String keyChallenge = sha256Hex(Base64.getEncoder().encodeToString(s.aesKey)).toUpperCase(Locale.US);
        if (g == null || g.used) {
            reply(ex, s, "401_invalidGrant", "Authorisation code not valid", null);
            return;
        }
        if (!g.converted.equals(req.get("challengeCode")) || !g.challenge.equals(keyChallenge)) {
            reply(ex, s, "401_challengeMismatch", "Challenge code does not match", null);
            return;
        }
        g.used = true;
        s.user = users.get(g.userLogin);
        s.accessToken = token();
        s.transactionToken = token();
        s.mfaPassed = s.user.otp == null;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("accessToken", s.accessToken);
        d.put("userId", s.user.customerId);
        d.put("sessionId", s.id);
        d.put("transactionToken", s.transactionToken);
        reply(ex, s, "200", "OK", d);
    }

    // ---------------------------------------------------------------- accounts

    private void settlementAccounts(HttpExchange ex, Session s) throws IOException {
        if (!s.mfaPassed) {
            String ticket = token();
            mfaTickets.put(ticket, s);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("Url", enc("https://" + HOSTS[0] + MFA_PATH + "?ticket=" + ticket));
            reply(ex, s, "403_mfaRequired", "MFA required", d);
            return;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("accountId", s.user.accountId);
        d.put("subAccountId", s.user.accountId + "-01");
        List<Map<String, String>> list = new ArrayList<>();
        for (Cash c : cash.getOrDefault(s.user.accountId, new HashMap<>()).values()) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("accountId", c.id);
            m.put("currency", c.currency);
            m.put("balance", c.balance.toPlainString());
            list.add(m);
        }
        d.put("currencyAccounts", list);
        reply(ex, s, "200", "OK", d);
    }

    private void holdingInquiry(HttpExchange ex, Session s, Map<String, String> req) throws IOException {
        Stock st = stock(req.get("stockCode"));
        if (st == null) {
            reply(ex, s, "404_stockNotFound", "Stock not found", null);
            return;
        }
        Holding h = holdings.getOrDefault(s.user.accountId, new HashMap<>()).get(st.code);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("code", st.code);
        d.put("name", st.name);
        d.put("currency", st.currency);
        d.put("lotSize", String.valueOf(st.lotSize));
        d.put("quantity", String.valueOf(h == null ? 0 : h.quantity - pendingSells(s.user.accountId, st.code, null)));
        d.put("avgPrice", h == null ? "0" : h.avgPrice.toPlainString());
        reply(ex, s, "200", "OK", d);
    }

    // ---------------------------------------------------------------- orders

    private void preprocess(HttpExchange ex, Session s, Map<String, String> req) throws IOException {
        Order o = new Order();
        o.accountId = s.user.accountId;
        o.stockCode = req.get("stockCode");
        o.side = req.get("side");
        o.orderType = req.get("orderType");
        o.tradeDate = req.get("tradeDate");
        o.price = decimal(req.get("price"));
        o.stopPrice = decimal(req.get("stopPrice"));
        if ("STOP_LOSS_ORDER".equals(o.orderType)) {
            o.price = decimal(req.get("stopLimitPrice"));
        }
        o.quantity = longOf(req.get("quantity"));
        String error = validate(o, req.get("settlementAccountId"), null);
        if (error != null) {
            reply(ex, s, error, error, null);
            return;
        }
        preview(ex, s, o, null);
    }

    private void preprocessUpdate(HttpExchange ex, Session s, Map<String, String> req) throws IOException {
        Order old = orders.get(req.get("orderNo"));
        if (old == null || !old.accountId.equals(s.user.accountId)) {
            reply(ex, s, "404_orderNotFound", "Order not found", null);
            return;
        }
        if (!isOpen(old)) {
            reply(ex, s, "409_orderNotAmendable", "Order is " + old.status, null);
            return;
        }
        Order o = copy(old);
        if (!isMarket(o.orderType)) {
            o.price = decimal(req.get("price"));
        }
        o.quantity = longOf(req.get("quantity"));
        if (o.quantity <= old.filled) {
            reply(ex, s, "400_quantityBelowFilled", "Quantity not above the filled quantity", null);
            return;
        }
        String error = validate(o, null, old);
        if (error != null) {
            reply(ex, s, error, error, null);
            return;
        }
        preview(ex, s, o, old.orderNo);
    }

    /** Order rules; returns the error code, or null when the order may go ahead. */
    private String validate(Order o, String settlementAccountId, Order replacing) {
        Stock st = stock(o.stockCode);
        if (st == null) {
            return "404_stockNotFound";
        }
        o.currency = st.currency;
        if (!"BUY".equals(o.side) && !"SELL".equals(o.side)) {
            return "400_invalidSide";
        }
        if (!ORDER_TYPES.containsKey(o.orderType)) {
            return "400_invalidOrderType";
        }
        if (o.quantity <= 0 || o.quantity % st.lotSize != 0) {
            return "400_invalidQuantity";
        }
        boolean needsPrice = !isMarket(o.orderType) || "STOP_LOSS_ORDER".equals(o.orderType);
        if (needsPrice && (o.price == null || o.price.signum() <= 0
                || o.price.remainder(BigDecimal.valueOf(market.find(o.stockCode).tick(o.price.doubleValue()))).signum() != 0)) {
            return "400_invalidPrice";
        }
        if (o.orderType.startsWith("STOP_LOSS") && (o.stopPrice == null || o.stopPrice.signum() <= 0)) {
            return "400_invalidStopPrice";
        }
        if (o.tradeDate != null && !tradingDayList().contains(o.tradeDate)) {
            return "400_invalidTradeDate";
        }
        if ("BUY".equals(o.side)) {
            Cash c = cashFor(o.accountId, st.currency, settlementAccountId);
            if (c == null) {
                return "400_noSettlementAccount";
            }
            BigDecimal reserved = replacing == null ? BigDecimal.ZERO : cost(replacing, replacing.quantity - replacing.filled);
            if (cost(o, o.quantity - (replacing == null ? 0 : replacing.filled)).compareTo(c.balance.add(reservedOpenBuys(o.accountId, st.currency).negate()).add(reserved)) > 0) {
                return "400_insufficientFund";
            }
        } else {
            Holding h = holdings.getOrDefault(o.accountId, new HashMap<>()).get(o.stockCode);
            long free = (h == null ? 0 : h.quantity) - pendingSells(o.accountId, o.stockCode, replacing);
            if (o.quantity - (replacing == null ? 0 : replacing.filled) > free) {
                return "400_insufficientHolding";
            }
        }
        return null;
    }

    private void preview(HttpExchange ex, Session s, Order o, String amends) throws IOException {
        Pending p = new Pending();
        p.order = o;
        p.amendsOrderNo = amends;
        String token = token();
        s.pending.put(token, p);
        Stock st = stock(o.stockCode);
        BigDecimal turnover = cost(o, o.quantity);
        BigDecimal commission = turnover.multiply(new BigDecimal("0.0025")).max(new BigDecimal("100")).setScale(2, RoundingMode.HALF_UP);
        BigDecimal stamp = turnover.multiply(new BigDecimal("0.001")).setScale(0, RoundingMode.UP);
        BigDecimal levy = turnover.multiply(new BigDecimal("0.000027")).setScale(2, RoundingMode.HALF_UP);
        BigDecimal trading = turnover.multiply(new BigDecimal("0.0000565")).setScale(2, RoundingMode.HALF_UP);
        BigDecimal fees = commission.add(stamp).add(levy).add(trading);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("referenceId", token);
        d.put("orderToken", token);
        d.put("stockCode", st.code);
        d.put("stockName", st.name);
        d.put("side", o.side);
        d.put("orderType", o.orderType);
        d.put("currency", st.currency);
        d.put("price", o.price == null ? null : o.price.toPlainString());
        d.put("limitPrice", o.price == null ? null : o.price.toPlainString());
        d.put("triggerPrice", o.stopPrice == null ? null : o.stopPrice.toPlainString());
        d.put("quantity", String.valueOf(o.quantity));
        d.put("newPrice", o.price == null ? 0 : o.price.doubleValue());
        d.put("newQuantity", o.quantity);
        d.put("goodTillDate", o.tradeDate);
        d.put("goodTillDateType", "DAY");
        d.put("turnover", turnover.toPlainString());
        d.put("commission", commission.toPlainString());
        d.put("buyStampDuty", "BUY".equals(o.side) ? stamp.toPlainString() : "0");
        d.put("sellStampDuty", "SELL".equals(o.side) ? stamp.toPlainString() : "0");
        d.put("sfcLevy", levy.toPlainString());
        d.put("tradingLevy", trading.toPlainString());
        d.put("expFee", "0");
        d.put("total", ("BUY".equals(o.side) ? turnover.add(fees) : turnover.subtract(fees)).toPlainString());
        reply(ex, s, "200", "OK", d);
    }

    private void confirm(HttpExchange ex, Session s, String token) throws IOException {
        Pending p = token == null ? null : s.pending.remove(token);
        if (p == null) {
            reply(ex, s, "404_orderTokenNotFound", "Order token not valid", null);
            return;
        }
        Order o;
        if (p.amendsOrderNo != null) {
            o = orders.get(p.amendsOrderNo);
            if (!isOpen(o)) {
                reply(ex, s, "409_orderNotAmendable", "Order is " + o.status, null);
                return;
            }
            o.price = p.order.price;
            o.quantity = p.order.quantity;
        } else {
            o = p.order;
            o.orderNo = String.format(Locale.US, "T%06d", nextOrderNo++);
            o.orderDate = today().toString();
            o.status = "QUEUED";
            orders.put(o.orderNo, o);
        }
        match(o);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("orderNo", o.orderNo);
        d.put("referenceNumber", o.orderNo);
        d.put("orderReferenceNumber", o.orderNo);
        d.put("orderStatus", o.status);
        reply(ex, s, "200", "OK", d);
    }

    private void inquiry(HttpExchange ex, Session s, Map<String, String> req) throws IOException {
        String ref = req.get("referenceNumber") != null ? req.get("referenceNumber") : req.get("orderNo");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.accountId.equals(s.user.accountId) && (ref == null || ref.equals(o.orderNo))) {
                list.add(detail(o));
            }
        }
        if (list.isEmpty()) {
            reply(ex, s, "204", "No records", null);
        } else {
            reply(ex, s, "200", "OK", list);
        }
    }

    private void delete(HttpExchange ex, Session s, Map<String, String> req) throws IOException {
        Order o = orders.get(req.get("referenceNumber"));
        if (o == null || !o.accountId.equals(s.user.accountId)) {
            reply(ex, s, "404_orderNotFound", "Order not found", null);
            return;
        }
        if (!isOpen(o)) {
            reply(ex, s, "409_orderNotCancellable", "Order is " + o.status, null);
            return;
        }
        o.status = "CANCELLED";
        reply(ex, s, "200", "OK", detail(o));
    }

    /**
     * Fills what can be filled at the stock's last price: market orders at once, limit orders when
     * the price reaches the limit, stop orders once the last price crosses the stop.
     */
    private void match(Order o) {
        Stock st = stock(o.stockCode);
        boolean buy = "BUY".equals(o.side);
        boolean triggered = o.stopPrice == null || (buy ? st.last.compareTo(o.stopPrice) >= 0 : st.last.compareTo(o.stopPrice) <= 0);
        boolean marketable = isMarket(o.orderType) && !"STOP_LOSS_ORDER".equals(o.orderType)
                || (o.price != null && (buy ? o.price.compareTo(st.last) >= 0 : o.price.compareTo(st.last) <= 0));
        if (!triggered || !marketable) {
            return;
        }
        long qty = o.quantity - o.filled;
        BigDecimal amount = st.last.multiply(BigDecimal.valueOf(qty));
        Cash c = cashFor(o.accountId, st.currency, null);
        Holding h = holdings.computeIfAbsent(o.accountId, k -> new HashMap<>()).computeIfAbsent(o.stockCode, k -> {
            Holding n = new Holding();
            n.avgPrice = BigDecimal.ZERO;
            return n;
        });
        if (buy) {
            c.balance = c.balance.subtract(amount);
            h.avgPrice = h.avgPrice.multiply(BigDecimal.valueOf(h.quantity)).add(amount)
                    .divide(BigDecimal.valueOf(h.quantity + qty), 4, RoundingMode.HALF_UP);
            h.quantity += qty;
        } else {
            c.balance = c.balance.add(amount);
            h.quantity -= qty;
        }
        o.filled = o.quantity;
        o.status = "FILLED";
    }

    private Map<String, Object> detail(Order o) {
        Stock st = stock(o.stockCode);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("orderId", o.orderNo);
        m.put("orderNo", o.orderNo);
        m.put("stockCode", o.stockCode);
        m.put("stockName", st.name);
        m.put("side", o.side);
        m.put("orderType", o.orderType);
        m.put("orderTerm", "DAY");
        m.put("orderStatus", o.status);
        m.put("orderDate", o.orderDate);
        m.put("currency", o.currency);
        m.put("price", o.price == null ? null : o.price.toPlainString());
        m.put("stopPrice", o.stopPrice == null ? null : o.stopPrice.toPlainString());
        m.put("quantity", o.quantity);
        m.put("filledQuantity", o.filled);
        m.put("outstandingQuantity", "CANCELLED".equals(o.status) ? 0 : o.quantity - o.filled);
        m.put("filledQty", o.filled);
        m.put("pendingQty", isOpen(o) ? o.quantity - o.filled : 0);
        m.put("cancelledQty", "CANCELLED".equals(o.status) ? o.quantity - o.filled : 0);
        m.put("priceLabel", o.currency);
        m.put("account", o.accountId);
        m.put("settleDate", settlementDate(o.orderDate));
        m.put("lotSize", String.valueOf(st.lotSize));
        return m;
    }

    /** Two weekdays after the trade day (T+2). */
    private static String settlementDate(String tradeDay) {
        LocalDate d = LocalDate.parse(tradeDay);
        int n = 0;
        while (n < 2) {
            d = d.plusDays(1);
            if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) {
                n++;
            }
        }
        return d.toString();
    }

    private static boolean isOpen(Order o) {
        return "QUEUED".equals(o.status) || "PARTIALLY_FILLED".equals(o.status);
    }

    private static boolean isMarket(String type) {
        return type.contains("MARKET") || "STOP_LOSS_ORDER".equals(type);
    }

    private BigDecimal cost(Order o, long qty) {
        BigDecimal px = o.price != null ? o.price : stock(o.stockCode).last;
        return px.multiply(BigDecimal.valueOf(qty));
    }

    private BigDecimal reservedOpenBuys(String accountId, String currency) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Order o : orders.values()) {
            if (o.accountId.equals(accountId) && isOpen(o) && "BUY".equals(o.side) && currency.equals(o.currency)) {
                sum = sum.add(cost(o, o.quantity - o.filled));
            }
        }
        return sum;
    }

    private long pendingSells(String accountId, String code, Order except) {
        long sum = 0;
        for (Order o : orders.values()) {
            if (o != except && o.accountId.equals(accountId) && isOpen(o) && "SELL".equals(o.side) && code.equals(o.stockCode)) {
                sum += o.quantity - o.filled;
            }
        }
        return sum;
    }

    private Cash cashFor(String accountId, String currency, String settlementAccountId) {
        Cash c = cash.getOrDefault(accountId, new HashMap<>()).get(currency);
        if (c == null || (settlementAccountId != null && !settlementAccountId.equals(c.id))) {
            return null;
        }
        return c;
    }

    private static Order copy(Order o) {
        Order n = new Order();
        n.orderNo = o.orderNo;
        n.accountId = o.accountId;
        n.stockCode = o.stockCode;
        n.side = o.side;
        n.orderType = o.orderType;
        n.tradeDate = o.tradeDate;
        n.currency = o.currency;
        n.price = o.price;
        n.stopPrice = o.stopPrice;
        n.quantity = o.quantity;
        n.filled = o.filled;
        n.status = o.status;
        return n;
    }

    /** An HK stock of the quote stand-ins' table, at its price now; null when the table has none. */
    private Stock stock(String code) {
        Market.Stock m = market.find(code);
        if (m == null || !"HK".equals(m.exchange) || m.isIndex()) {
            return null;
        }
        Stock s = new Stock();
        s.code = m.code;
        s.name = m.name(Market.EN);
        s.currency = m.currency;
        s.lotSize = m.lot;
        s.last = BigDecimal.valueOf(m.quote().last);
        return s;
    }

    // ---------------------------------------------------------------- reference data

    static final Map<String, String[]> ORDER_TYPES = new LinkedHashMap<>();
    static final Map<String, String> ERRORS = new LinkedHashMap<>();

    static {
        ORDER_TYPES.put("NORMAL_LIMIT_ORDER", new String[]{"Limit", "限價盤", "限价盘"});
        ORDER_TYPES.put("MARKET_ORDER", new String[]{"Market", "市價盤", "市价盘"});
        ORDER_TYPES.put("AT_AUCTION_LIMIT_ORDER", new String[]{"At-auction limit", "競價限價盤", "竞价限价盘"});
        ORDER_TYPES.put("AT_AUCTION_MARKET_ORDER", new String[]{"At-auction", "競價盤", "竞价盘"});
        ORDER_TYPES.put("STOP_LOSS_ORDER", new String[]{"Stop limit", "止蝕限價盤", "止蚀限价盘"});
        ORDER_TYPES.put("STOP_LOSS_MARKET_ORDER", new String[]{"Stop market", "止蝕市價盤", "止蚀市价盘"});
        ERRORS.put("400_invalidQuantity", "Quantity must be a positive multiple of the lot size.");
        ERRORS.put("400_invalidPrice", "Price must be positive and on the price tick.");
        ERRORS.put("400_invalidStopPrice", "Stop price must be positive.");
        ERRORS.put("400_invalidTradeDate", "Trade date is not a trading day.");
        ERRORS.put("400_insufficientFund", "Insufficient funds in the settlement account.");
        ERRORS.put("400_insufficientHolding", "Insufficient shares to sell.");
        ERRORS.put("409_orderNotAmendable", "This order can no longer be amended.");
        ERRORS.put("409_orderNotCancellable", "This order can no longer be cancelled.");
        ERRORS.put("401_invalidToken", "Your session has ended. Please log in again.");
    }

    private Map<String, Object> baseRefData() {
        Map<String, Object> d = new LinkedHashMap<>();
        List<Map<String, Object>> labels = new ArrayList<>();
        labels.add(label(1, "CANCEL", new String[]{"Cancel", "取消", "取消"}, null, null));
        labels.add(label(3, "LOGIN", new String[]{"Log in again", "重新登入", "重新登录"}, null, null));
        labels.add(label(4, "ORDER_STATUS", new String[]{"Order status", "訂單狀況", "订单状况"}, null, null));
        d.put("labels", labels);
        List<Map<String, Object>> codes = new ArrayList<>();
        int id = 100;
        for (Map.Entry<String, String> e : ERRORS.entrySet()) {
            boolean session = e.getKey().startsWith("401");
            boolean order = e.getKey().startsWith("409");
            codes.add(label(id++, e.getKey(), new String[]{e.getValue(), e.getValue(), e.getValue()},
                    session ? new int[]{3, 1} : order ? new int[]{4} : null, session ? new int[]{3, 1} : order ? new int[]{4} : null));
        }
        d.put("codes", codes);
        List<Map<String, Object>> types = new ArrayList<>();
        id = 200;
        for (Map.Entry<String, String[]> e : ORDER_TYPES.entrySet()) {
            types.add(label(id++, e.getKey(), e.getValue(), null, null));
        }
        d.put("buyOrderTypes", types);
        d.put("sellOrderTypes", types);
        List<Map<String, Object>> terms = new ArrayList<>();
        terms.add(label(300, "DAY", new String[]{"Day", "即日", "即日"}, null, null));
        d.put("orderTerms", terms);
        d.put("goodTillDateTypes", terms);
        List<Map<String, Object>> statuses = new ArrayList<>();
        id = 400;
        for (String st : new String[]{"QUEUED", "PARTIALLY_FILLED", "FILLED", "CANCELLED"}) {
            statuses.add(label(id++, st, new String[]{st.charAt(0) + st.substring(1).toLowerCase(Locale.US).replace('_', ' ')}, null, null));
        }
        d.put("orderStatuses", statuses);
        d.put("notice", label(500, "NOTICE", new String[]{"Orders are sent to the broker for the trade date shown."}, null, null));
        return d;
    }

    private static Map<String, Object> label(int id, String code, String[] texts, int[] keys, int[] values) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("code", code);
        m.put("texts", texts);
        if (keys != null) {
            m.put("keys", keys);
            m.put("values", values);
        }
        return m;
    }

    /** Today in Hong Kong by the quote stand-ins' market clock, which tests may fix. */
    private static LocalDate today() {
        return LocalDate.now(Market.clock.withZone(ZoneId.of("Asia/Hong_Kong")));
    }

    /** The next five weekdays from today. */
    private List<String> tradingDayList() {
        List<String> days = new ArrayList<>();
        LocalDate d = today();
        while (days.size() < 5) {
            if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) {
                days.add(d.toString());
            }
            d = d.plusDays(1);
        }
        return days;
    }

    private Map<String, Object> tradingDays() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("days", tradingDayList());
        return m;
    }

    // ---------------------------------------------------------------- plumbing

    private Session sessionOf(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies == null) {
            return null;
        }
        for (String header : cookies) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && "TSESSION".equals(kv[0])) {
                    return sessions.get(kv[1]);
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> decryptRequest(Session s, String data) {
        if (data == null) {
            return new HashMap<>();
        }
        try {
            byte[] all = Base64.getDecoder().decode(data);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(s.aesKey, "AES"), new IvParameterSpec(all, 0, 16));
            String json = new String(c.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
            Map<String, Object> raw = gson.fromJson(json, Map.class);
            Map<String, String> m = new HashMap<>();
            for (Map.Entry<String, Object> e : raw.entrySet()) {
                m.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
            return m;
        } catch (Exception e) {
            return null;
        }
    }

    private String seal(Session s, String json) throws Exception {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(s.aesKey, "AES"), new IvParameterSpec(iv));
        byte[] body = c.doFinal(json.getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[16 + body.length];
        System.arraycopy(iv, 0, all, 0, 16);
        System.arraycopy(body, 0, all, 16, body.length);
        return Base64.getEncoder().encodeToString(all);
    }

    private void reply(HttpExchange ex, Session s, String code, String message, Object data) throws IOException {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("message", ERRORS.getOrDefault(code, message));
        if (data != null) {
            try {
                r.put("data", s == null ? gson.toJson(data) : seal(s, gson.toJson(data)));
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        sendJson(ex, r);
    }

    private void sendJson(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) {
            return m;
        }
        for (String p : raw.split("&")) {
            String[] kv = p.split("=", 2);
            m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    private String token() {
        byte[] b = new byte[18];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String sha256Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static BigDecimal decimal(String s) {
        try {
            return s == null || s.isEmpty() ? null : new BigDecimal(s.replace(",", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static long longOf(String s) {
        try {
            return s == null ? 0 : new BigDecimal(s.replace(",", "")).longValueExact();
        } catch (Exception e) {
            return 0;
        }
    }
}
