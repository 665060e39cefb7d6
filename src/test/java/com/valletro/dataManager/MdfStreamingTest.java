package com.valletro.dataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.AppRegistry;
import app.DefaultApp;
import app.params.ProcessorRegistry;
import com.valletro.util.ProviderRegistry;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import standin.mdf.MdfServer;

/**
 * The MDF streaming job against the stand-in MDF server (stubs/standin/mdf): the configuration is
 * fetched from the server through the placeholder host, DataManager builds the client chain from
 * its bundles (ClientChainFactory, CcsClientContainer, MDFClient over the secure channel, the
 * control handler and the heartbeat timer), logs on, keeps heartbeats and reconnects after the
 * server drops the link.
 */
public class MdfStreamingTest {

    private MdfServer server;
    private DataManager dataManager;

    @Before
    public void startServer() throws Exception {
        // market clock at 10:30:00, moved by the test only
        server = new MdfServer(InetAddress.getByName("127.0.0.1"), 0, Paths.get("stubs/standin/mdf/data"), 103000, 0);
        AppRegistry.setCurrent(new DefaultApp(new Properties()));
    }

    @After
    public void stop() {
        if (dataManager != null) {
            dataManager.shutdown();
        }
        server.close();
    }

    /** What MdfFactory does with the bundles of the configuration in mode 1. */
    static final class BundleClientFactory implements ClientFactory {
        private final Properties config;

        BundleClientFactory(Properties config) {
            this.config = config;
        }

        @Override
        public ClientConnection createClient(Properties properties) {
            return new DataManager(properties, this);
        }

        @Override
        public DataManagerFactory getMessageCodec() {
            return new CacheBuilder(new ArrayList<>(), new DefaultMsgIDAndMsgToCacheTypeMapper2(new ArrayList<>()));
        }

        @Override
        public RequestBuilder createSession(byte mode) {
            List<CacheProvider> providers = new ArrayList<>();
            for (String bundle : config.getProperty("mdf.bundles").split(",")) {
                String name = config.getProperty("mdf." + bundle.trim() + ".clientFactory", "");
                try {
                    providers.add((CacheProvider) Class.forName(name).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    // a bundle whose class is not in the build is left out, as MdfFactory does
                }
            }
            return new ClientChainFactory(providers);
        }

        @Override
        public ProcessorRegistry getSettings() {
            return new DefaultHandlerResolver();
        }
    }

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
    public void logsOnKeepsHeartbeatsAndReconnectsAfterTheServerDropsTheLink() throws Exception {
        Properties properties = new Properties();
        try (InputStream in = new URL("http://chart-server.example:" + server.getPort()
                + "/config/mdf.mobility.properties").openStream()) {
            properties.load(in);
        }
        // the connection properties the app's InitTask passes, on the stand-in's port
        properties.setProperty("CCSHost", "chart-server.example");
        properties.setProperty("CCSPort", String.valueOf(server.getPort()));
        properties.setProperty("CCSConnectionType", "auto");
        properties.setProperty("socketTimeout", "60000");
        properties.setProperty("heartBeatInterval", "100");
        properties.setProperty("initialMode", "1");
        properties.setProperty("useShutdownHook", "false");

        AtomicInteger started = new AtomicInteger();
        dataManager = (DataManager) new BundleClientFactory(properties).createClient(properties);
        dataManager.addObserver(new ClientConnection.ConnectionListener() {
            @Override
            public void onStateChanged(ClientConnection connection) {
            }

            @Override
            public void onConnected(ClientConnection connection) {
            }

            @Override
            public void onDisconnected(ClientConnection connection) {
                // DataManager reports a (re)started link through onDisconnected
                started.incrementAndGet();
            }
        });

        await("logon", () -> server.acceptedLogons() == 1);
        await("heartbeat answer", () -> server.answeredHeartbeats() >= 2);
        Calendar serverTime = ProviderRegistry.get(0).getCalendar();
        assertEquals(2026, serverTime.get(Calendar.YEAR));
        assertEquals(Calendar.NOVEMBER, serverTime.get(Calendar.MONTH));
        assertEquals(25, serverTime.get(Calendar.DAY_OF_MONTH));
        assertEquals(10, serverTime.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, serverTime.get(Calendar.MINUTE));
        assertTrue(dataManager.getRequests().isConnected());

        server.advanceOneMinute();
        int startsBefore = started.get();
        server.dropConnections();

        await("second logon", () -> server.acceptedLogons() == 2);
        await("reconnected", () -> started.get() > startsBefore && dataManager.getRequests().isConnected());
        await("heartbeat after reconnect",
                () -> ProviderRegistry.get(0).getCalendar().get(Calendar.MINUTE) == 31);
        assertEquals(1, server.connectedSessions());
        // both links were opened through the secure channel (CCSSecureType=secure in the config)
        assertEquals(2, server.secureLinks());
    }
}
