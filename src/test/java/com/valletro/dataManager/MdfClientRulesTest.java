/*
 * Starts a local MdfServer on a free port before each test and closes it afterwards, so every test
 * reads fresh counters of sessions, heartbeat answers, logons and secure links. The networking
 * tests drive the client, poll those counters with a bounded wait, and assert the outcome. They
 * cover a heartbeat timeout triggered by calling checkTimeout directly, a secure handshake refused
 * by a server that echoes the hello, and an HTTP proxy tunnel that fails when the proxy closes
 * without a reply. The last test needs no server: it resolves message ids to cache indexes through
 * a chain of mappers and CacheManager.
 */
package com.valletro.dataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.AppRegistry;
import app.DefaultApp;
import app.params.Criteria;
import app.request.ChartRequest;
import app.request.StockRequest;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import net.melroro.Connection;
import net.melroro.ConnectionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import standin.mdf.MdfServer;

/**
 * Rules the MDF streaming client rests on: the heartbeat timeout of a silent link, the secure
 * channel's refusal of a server that does not speak it, and the resolution of message ids to
 * cache types through the bundles' mappers.
 */
public class MdfClientRulesTest {

    private MdfServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back through getPort for the client
        // settings.
        server = new MdfServer(InetAddress.getByName("127.0.0.1"), 0, Paths.get("stubs/standin/mdf/data"), 103000, 0);
        // Installs a DefaultApp with empty properties before any client is built in the test.
        AppRegistry.setCurrent(new DefaultApp(new Properties()));
    }

    @After
    public void stopServer() {
        // Closing after each test frees the port and drops sessions, so later tests start from
        // zero counts.
        server.close();
    }

    /**
     * Polls every 20 ms for up to 10 seconds; a condition already true returns at once, otherwise
     * an AssertionError names what was awaited.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void silentLinkTimesOutAfterOneWholeIntervalAndReconnects() throws Exception {
        // Only the ControlMessageHandler is registered, so the link carries control traffic alone.
        DefaultHandlerResolver registry = new DefaultHandlerResolver();
        registry.register(new ControlMessageHandler());
        Map<Object, Object> values = new HashMap<>();
        values.put("CCSHost", "chart-server.example");
        values.put("CCSPort", String.valueOf(server.getPort()));
        // Selects the secure channel, which is why the reconnect is awaited through secureLinks.
        values.put("CCSSecureType", "secure");
        values.put("socketTimeout", "600000"); // the periodic check stays out of the way
        values.put("socketRetryInterval", "100");
        CcsClientContainer container = new CcsClientContainer();
        // CacheManager gets an empty mapper list, so no message id maps to a cache.
        MDFClient client = (MDFClient) container.createConnection(
                new CacheManager(new DefaultMsgIDAndMsgToCacheTypeMapper2(Arrays.asList())), registry, values);
        // Each onError is counted as one reported timeout.
        AtomicInteger timeouts = new AtomicInteger();
        client.addObserver(new EmptyClientListener() {
            @Override
            public void onError(IMDFClient c) {
                timeouts.incrementAndGet();
            }
        });
        try {
            container.start();
            // Waits until client and server both see the link, so heartbeat counts start from it.
            await("link", () -> client.isConnected() && server.connectedSessions() == 1);

            // traffic inside each interval keeps the link
            client.requestBlock((short) 988, new StockRequest());
            // Each 988 request with an empty StockRequest is answered by the server as a
            // heartbeat, and waiting for the count proves traffic flowed both ways before the
            // check.
            await("heartbeat answer", () -> server.answeredHeartbeats() == 1);
            // Traffic since the previous check keeps this check from timing out.
            client.checkTimeout();
            client.requestBlock((short) 988, new StockRequest());
            await("second heartbeat answer", () -> server.answeredHeartbeats() == 2);
            client.checkTimeout();
            assertEquals(0, timeouts.get());
            assertTrue(client.isConnected());

            // nothing read or written for a whole interval: timed out and dropped, whether the read
            // loop is in its blocking read or between reads
            client.checkTimeout();
            // Across these two checks, with no traffic in between, exactly one onError is
            // reported.
            client.checkTimeout();
            assertEquals(1, timeouts.get());
            // the read loop then finds the channel gone and connects again
            await("second secure link", () -> server.secureLinks() == 2 && client.isConnected());
        } finally {
            // Shutdown sits in finally so container threads stop even when an await fails.
            container.shutdown();
        }
    }

    @Test
    public void secureChannelOpensOnlyToAServerThatProvesTheHandshake() throws Exception {
        ConnectionFactory factory = ConnectionFactory.getInstance();

        // A direct connection to the local server, which completes the handshake; the socket is
        // closed right after, and the server's secure link count shows it was accepted.
        SecureClient trusted = new SecureClient(factory.createDirectConnection("chart-server.example", server.getPort(), 5000));
        trusted.connect();
        trusted.getSocket().close();
        await("secure link", () -> server.secureLinks() == 1);

        // a server that echoes the hello back instead of answering it
        try (ServerSocket echo = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Reads the client's 21-byte hello, looping over partial reads, writes it back
            // followed by 32 zero bytes, then blocks on one more read so the socket stays open
            // until the client closes.
            Thread t = new Thread(() -> {
                try (Socket s = echo.accept()) {
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    byte[] hello = new byte[21];
                    int n = 0;
                    while (n < hello.length) {
                        n += in.read(hello, n, hello.length - n);
                    }
                    out.write(hello);
                    out.write(new byte[32]);
                    out.flush();
                    in.read();
                } catch (IOException ignored) {
                }
            });
            t.start();
            SecureClient untrusted = new SecureClient(factory.createDirectConnection("chart-server.example", echo.getLocalPort(), 5000));
            try {
                // The echoed hello must fail the handshake with IOException "untrusted Server",
                // asserted below.
                untrusted.connect();
                fail("an echoing server passed the handshake");
            } catch (IOException expected) {
                assertEquals("untrusted Server", expected.getMessage());
            } finally {
                // Closing the client socket also ends the echo thread's final blocking read.
                untrusted.getSocket().close();
            }
            // The join is bounded, so a stuck thread cannot hang the test.
            t.join(5000);
        }
    }

    @Test
    public void httpProxyThatClosesBeforeItsReplyOpensNoTunnel() throws Exception {
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread t = new Thread(() -> {
                try (Socket s = proxy.accept()) {
                    // reads the CONNECT request to its blank line and closes without a reply
                    InputStream in = s.getInputStream();
                    StringBuilder request = new StringBuilder();
                    int b;
                    // Reads byte by byte until the blank line that ends the headers or end of
                    // stream, then closes the socket without writing anything.
                    while (!request.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1) {
                        request.append((char) b);
                    }
                } catch (IOException ignored) {
                }
            });
            t.start();
            // HTTP proxy on the local socket, with empty user name and password, tunnelling to
            // port 443.
            Connection tunnel = ConnectionFactory.getInstance().createProxyConnection(Proxy.Type.HTTP,
                    "127.0.0.1", proxy.getLocalPort(), "", "", "chart-server.example", 443, 5000);
            try {
                // With no proxy reply, connect must throw IOException instead of returning an open
                // tunnel.
                tunnel.connect();
                fail("a proxy that sent no reply opened a tunnel");
            } catch (IOException expected) {
            }
            t.join(5000);
        }
    }

    @Test
    public void messageIdsResolveToTheCacheTypeOfTheFirstMapperThatKnowsThem() {
        // Mappers are asked in list order and the first that knows an id decides its index, so
        // swapping the two could change results for ids both know.
        IndexResolver resolver = new DefaultMsgIDAndMsgToCacheTypeMapper2(Arrays.asList(
                new MDFChartMsgIDAndMsgToCacheTypeMapper(), new MDFTxChartMsgIDAndMsgToCacheTypeMapper()));

        ChartRequest plain = new ChartRequest();
        ChartRequest indicator = new ChartRequest();
        // A parameter on the request is what sends the same id to a different cache index.
        indicator.setParam(Integer.valueOf(3));

        // 1-min chart snapshot: the plain chart cache, or the indicator cache with a parameter
        assertEquals(2, resolver.resolveIndex((short) 0x4331, plain));
        // Same id as above, index 3 instead of 2 only because of the parameter.
        assertEquals(3, resolver.resolveIndex((short) 0x4331, indicator));
        // daily snapshot
        assertEquals(5, resolver.resolveIndex((short) 0x4344, plain));
        // tick-by-tick streaming and snapshot fall through the chart mapper to the tx cache
        assertEquals(10, resolver.resolveIndex((short) 16980, plain));
        // Both ids resolve to index 10, which only the second mapper supplies.
        assertEquals(10, resolver.resolveIndex((short) 17236, plain));
        // control messages have no cache
        assertEquals(-1, resolver.resolveIndex((short) 988, plain));
        // and CacheManager answers nothing for them
        Criteria none = new StockRequest();
        // An id that resolves to -1 gives null from getAll.
        assertEquals(null, new CacheManager(resolver).getAll((short) 988, none));
        // Only asserts that 0x4335 maps to some cache, not which one.
        assertFalse(resolver.resolveIndex((short) 0x4335, plain) == -1);
    }
}
