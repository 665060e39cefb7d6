package com.valletro.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.melvalin.crypto.RsaCryptoProvider;
import app.model.AccessTokenData;
import app.model.AmendedOrderDetail;
import app.model.ApiResponse;
import app.model.EncryptedRequest;
import app.model.HoldingInfo;
import app.model.OrderRequest;
import app.model.SettlementAccountsData;
import app.network.ApiClient;
import app.util3.AesKeyBase;
import app.util3.AppUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;
import standin.trade.TradeServer;

/**
 * The broker trading flow against the stand-in trading server, through the app's ApiClient and
 * session crypto, with requests and replies built and read the way the trading screens do
 * (buildRequest / decryptResponse in CitiLoginController, the order fragments' OrderRequest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BrokerTradingTest {

    private static final String API = "https://api.example/cbhk/api/";
    private static final String REDIRECT = "https://web.example/tsp/cbhkredirect";
    private static TradeServer server;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().setLenient().create();
    private RsaCryptoProvider crypto;
    private AccessTokenData token;

    /** Conscrypt, when an earlier test of the run installed it JVM-wide (OkHttp would pick it). */
    private static java.security.Provider conscrypt;

    @BeforeClass
    public static void startServer() throws Exception {
        conscrypt = java.security.Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            java.security.Security.removeProvider("Conscrypt");
        }
        // OkHttp keeps the platform it found first in this sandbox: use the JDK's own, without Conscrypt
        okhttp3.internal.platform.Platform.Companion.resetForTests(new okhttp3.internal.platform.Platform());
        server = new TradeServer(TradeServer.defaultData());
        server.start(443);
        System.setProperty("javax.net.ssl.trustStore", server.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", TradeServer.trustStorePassword());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        if (conscrypt != null) {
            java.security.Security.insertProviderAt(conscrypt, 1);
        }
    }

    @Before
    public void newSession() throws Exception {
        ApiClient.getInstance().clearCookies();
        crypto = new RsaCryptoProvider();
        crypto.setIv(AesKeyBase.generateKey(256));
        try (Response r = ApiClient.getInstance().getSync("https://api.example/cbhk/cert/pkey.der")) {
            crypto.setKeys(r.body().bytes(), null);
        }
        ApiResponse rs = gson.fromJson(post(API + "AALogin", buildRequest(crypto.encrypt(crypto.getKey()))), ApiResponse.class);
        assertEquals("200", rs.code);
    }

    // ------------------------------------------------------------------ the flow

    @Test
    public void logOnQuotePlaceAmendCancelAndSeeStatus() throws Exception {
        logOn("alice", "alice-pw");
        SettlementAccountsData accounts = decrypt(call("BrokerageEquitySettlementAccounts", tokenRequest()), "200", SettlementAccountsData.class);
        assertEquals("8001001", accounts.accountId);

        OrderRequest q = tokenRequest();
        q.customerId = token.userId;
        q.accountId = accounts.accountId;
        q.stockCode = "00005";
        q.market = "HONGKONG_STOCK_MARKET";
        HoldingInfo holding = decrypt(call("BrokerageEquityStockHoldingInquiry", q), "200", HoldingInfo.class);
        assertEquals("400", holding.lotSize);
        assertEquals("2000", holding.quantity);

        // A buy limit below the market queues; the preview is confirmed with its order token.
        AmendedOrderDetail preview = decrypt(call("BrokerageEquityOrderPreprocess", order("BUY", "NORMAL_LIMIT_ORDER", "60.00", "800", accounts)), "200", AmendedOrderDetail.class);
        assertEquals("48000.00", preview.turnover);
        OrderRequest confirm = sessionRequest();
        confirm.orderToken = preview.orderToken;
        Map<String, String> placed = decrypt(call("BrokerageEquityOrderConfirmation", confirm), "200", Map.class);
        assertEquals("QUEUED", placed.get("orderStatus"));
        String orderNo = placed.get("orderNo");

        // Amend to a marketable price: the order fills and the holding grows.
        OrderRequest amend = tokenRequest();
        amend.userId = token.userId;
        amend.accountNo = accounts.accountId;
        amend.orderNo = orderNo;
        amend.price = "63.00";
        amend.quantity = "1200";
        AmendedOrderDetail amended = decrypt(call("BrokerageEquityOrderPreprocessUpdate", amend), "200", AmendedOrderDetail.class);
        assertEquals(1200, amended.newQuantity);
        OrderRequest update = tokenRequest();
        update.userId = token.userId;
        update.referenceId = amended.referenceId;
        decrypt(call("BrokerageEquityOrderUpdateConfirmation", update), "200", Map.class);

        List<app.order.OrderDetail> status = orders(accounts.accountId);
        assertEquals(1, status.size());
        assertEquals("FILLED", status.get(0).orderStatus);
        assertEquals(1200, status.get(0).filledQty);
        assertEquals("3200", decrypt(call("BrokerageEquityStockHoldingInquiry", q), "200", HoldingInfo.class).quantity);

        // A second order is cancelled and shows as such.
        preview = decrypt(call("BrokerageEquityOrderPreprocess", order("SELL", "NORMAL_LIMIT_ORDER", "70.00", "400", accounts)), "200", AmendedOrderDetail.class);
        confirm.orderToken = preview.orderToken;
        String second = ((Map<String, String>) decrypt(call("BrokerageEquityOrderConfirmation", confirm), "200", Map.class)).get("orderNo");
        OrderRequest cancel = sessionRequest();
        cancel.accountNumber = accounts.accountId;
        cancel.referenceNumber = second;
        decrypt(call("BrokerageEquityOrderDelete", cancel), "200", Map.class);
        status = orders(accounts.accountId);
        assertEquals("CANCELLED", status.get(1).orderStatus);
        assertEquals(0, status.get(1).pendingQty);
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void logOnFailsForAWrongPasswordAndAReusedOrForeignCode() throws Exception {
        String state = UUID.randomUUID().toString();
        HttpUrl back = signIn("alice", "wrong", state, challenge());
        assertEquals("access_denied", back.queryParameter("error"));
        assertEquals(state, back.queryParameter("state"));

        back = signIn("alice", "alice-pw", state, challenge());
        assertEquals("200", accessToken(back).code);
        assertEquals("401_invalidGrant", accessToken(back).code);

        // A code issued for another session key does not open this one.
        back = signIn("alice", "alice-pw", state, AppUtils.sha256Hex(AesKeyBase.generateKey(256)).toUpperCase());
        assertEquals("401_challengeMismatch", accessToken(back).code);
    }

    @Test
    public void accountsWaitForTheOneTimePassword() throws Exception {
        logOn("bob", "bob-pw");
        ApiResponse rs = call("BrokerageEquitySettlementAccounts", tokenRequest());
        assertEquals("403_mfaRequired", rs.code);
        String url = java.net.URLDecoder.decode(gson.fromJson(rs.data, Map.class).get("Url").toString(), "UTF-8");
        String state = UUID.randomUUID().toString();

        HttpUrl back = HttpUrl.parse(redirectOf(url + "&otp=000000&state=" + state));
        assertEquals("failed", back.queryParameter("mfaStatus"));
        assertEquals("403_mfaRequired", call("BrokerageEquitySettlementAccounts", tokenRequest()).code);

        back = HttpUrl.parse(redirectOf(url + "&otp=246810&state=" + state));
        assertEquals("success", back.queryParameter("mfaStatus"));
        assertEquals(state, back.queryParameter("state"));
        assertEquals("8001002", decrypt(call("BrokerageEquitySettlementAccounts", tokenRequest()), "200", SettlementAccountsData.class).accountId);
    }

    @Test
    public void orderValidationRejects() throws Exception {
        logOn("bob", "bob-pw");
        passMfa();
        SettlementAccountsData acc = decrypt(call("BrokerageEquitySettlementAccounts", tokenRequest()), "200", SettlementAccountsData.class);
        assertEquals("400_invalidQuantity", call("BrokerageEquityOrderPreprocess", order("BUY", "NORMAL_LIMIT_ORDER", "380.00", "150", acc)).code);
        assertEquals("400_invalidPrice", call("BrokerageEquityOrderPreprocess", order("BUY", "NORMAL_LIMIT_ORDER", "380.10", "100", acc)).code);
        assertEquals("400_insufficientFund", call("BrokerageEquityOrderPreprocess", order("BUY", "NORMAL_LIMIT_ORDER", "380.00", "200", acc)).code);
        assertEquals("400_insufficientHolding", call("BrokerageEquityOrderPreprocess", order("SELL", "MARKET_ORDER", null, "400", acc)).code);
        OrderRequest stranger = order("BUY", "NORMAL_LIMIT_ORDER", "380.00", "100", acc);
        stranger.token = "not-the-token";
        assertEquals("401_invalidToken", call("BrokerageEquityOrderPreprocess", stranger).code);
        assertEquals("200", call("BrokerageEquityOrderPreprocess", order("BUY", "NORMAL_LIMIT_ORDER", "380.00", "100", acc)).code);
    }

    @Test
    public void aFilledOrderCanBeNeitherAmendedNorCancelledAndATokenConfirmsOnce() throws Exception {
        logOn("alice", "alice-pw");
        SettlementAccountsData acc = decrypt(call("BrokerageEquitySettlementAccounts", tokenRequest()), "200", SettlementAccountsData.class);
        AmendedOrderDetail p = decrypt(call("BrokerageEquityOrderPreprocess", order("BUY", "MARKET_ORDER", null, "400", acc)), "200", AmendedOrderDetail.class);
        OrderRequest confirm = sessionRequest();
        confirm.orderToken = p.orderToken;
        Map<String, String> placed = decrypt(call("BrokerageEquityOrderConfirmation", confirm), "200", Map.class);
        assertEquals("FILLED", placed.get("orderStatus"));
        assertEquals("404_orderTokenNotFound", call("BrokerageEquityOrderConfirmation", confirm).code);

        OrderRequest amend = tokenRequest();
        amend.userId = token.userId;
        amend.accountNo = acc.accountId;
        amend.orderNo = placed.get("orderNo");
        amend.quantity = "800";
        assertEquals("409_orderNotAmendable", call("BrokerageEquityOrderPreprocessUpdate", amend).code);
        OrderRequest cancel = sessionRequest();
        cancel.accountNumber = acc.accountId;
        cancel.referenceNumber = placed.get("orderNo");
        assertEquals("409_orderNotCancellable", call("BrokerageEquityOrderDelete", cancel).code);
    }

    // ------------------------------------------------------------------ helpers

    /** The browser part of the logon, then AccessToken as CitiLoginController sends it. */
    private void logOn(String user, String password) throws Exception {
        HttpUrl back = signIn(user, password, UUID.randomUUID().toString(), challenge());
        ApiResponse rs = accessToken(back);
        assertEquals("200", rs.code);
        token = gson.fromJson(rs.data, AccessTokenData.class);
        assertNotNull(token.accessToken);
    }

    private void passMfa() throws Exception {
        ApiResponse rs = call("BrokerageEquitySettlementAccounts", tokenRequest());
        String url = java.net.URLDecoder.decode(gson.fromJson(rs.data, Map.class).get("Url").toString(), "UTF-8");
        redirectOf(url + "&otp=246810&state=s");
    }

    private String challenge() {
        return AppUtils.sha256Hex(crypto.getKey()).toUpperCase();
    }

    private HttpUrl signIn(String user, String password, String state, String challenge) throws IOException {
        HttpUrl url = HttpUrl.parse("https://api.example" + TradeServer.SIGN_IN_PATH).newBuilder()
                .addQueryParameter("username", user)
                .addQueryParameter("password", password)
                .addQueryParameter("redirect_uri", REDIRECT)
                .addQueryParameter("state", state)
                .addQueryParameter("challengeCode", challenge)
                .build();
        return HttpUrl.parse(redirectOf(url.toString()));
    }

    private ApiResponse accessToken(HttpUrl back) throws Exception {
        OrderRequest v = new OrderRequest();
        v.authCode = back.queryParameter("code");
        v.challengeCode = back.queryParameter("convertedChallengeCode");
        return call("AccessToken", v);
    }

    /** Where a page redirects the browser to (the redirect is not followed). */
    private static String redirectOf(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        try {
            assertEquals(302, c.getResponseCode());
            return c.getHeaderField("Location");
        } finally {
            c.disconnect();
        }
    }

    private OrderRequest tokenRequest() {
        OrderRequest r = new OrderRequest();
        r.token = token.getToken();
        return r;
    }

    private OrderRequest sessionRequest() {
        OrderRequest r = new OrderRequest();
        r.sessionId = token.sessionId;
        r.transactionToken = token.getTransactionToken();
        return r;
    }

    private OrderRequest order(String side, String type, String price, String quantity, SettlementAccountsData acc) {
        OrderRequest r = tokenRequest();
        r.customerId = token.userId;
        r.accountId = acc.accountId;
        r.market = "HONGKONG_STOCK_MARKET";
        r.stockCode = "8001002".equals(acc.accountId) ? "00700" : "00005";
        r.currency = "HKD";
        r.side = side;
        r.orderType = type;
        r.price = price;
        r.quantity = quantity;
        r.settlementAccountId = acc.accountId + "-HKD";
        return r;
    }

    private List<app.order.OrderDetail> orders(String accountId) throws Exception {
        OrderRequest r = sessionRequest();
        r.accountNumber = accountId;
        ApiResponse rs = call("SecuritiesBrokerageEquityOrdersInquiry", r);
        assertEquals("200", rs.code);
        return gson.fromJson(rs.data, new TypeToken<List<app.order.OrderDetail>>() {}.getType());
    }

    private <T> T decrypt(ApiResponse rs, String code, Class<T> type) {
        assertEquals(rs.message, code, rs.code);
        return gson.fromJson(rs.data, type);
    }

    /** As the screens send a call: buildRequest, POST through ApiClient, decryptResponse. */
    private ApiResponse call(String name, OrderRequest request) throws Exception {
        ApiResponse rs = gson.fromJson(post(API + name, buildRequest(request)), ApiResponse.class);
        if (("200".equals(rs.code) || "403_mfaRequired".equals(rs.code)) && rs.data != null) {
            rs.data = crypto.decrypt(rs.data);
        }
        return rs;
    }

    private EncryptedRequest buildRequest(Object data) throws Exception {
        EncryptedRequest request = new EncryptedRequest();
        request.data = ApiClient.urlEncode(data instanceof String ? (String) data : crypto.hash(gson.toJson(data)));
        return request;
    }

    private String post(String url, EncryptedRequest body) throws Exception {
        CompletableFuture<String> reply = new CompletableFuture<>();
        ApiClient.getInstance().postJsonAsync(url, gson.toJson(body), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reply.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                reply.complete(response.body().string());
            }
        });
        String s = reply.get(20, TimeUnit.SECONDS);
        assertTrue(s, s.startsWith("{"));
        return s;
    }
}
