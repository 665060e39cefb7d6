package com.valletro.dataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.AppRegistry;
import app.DefaultApp;
import container.BaseContainer;
import container.ServiceContainer;
import com.valletro.util.ProviderRegistry;
import java.net.InetAddress;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import standin.mdf.MdfServer;

/**
 * MDF streaming against the stand-in MDF server (stubs/standin/mdf), through
 * ServiceContainer as MWinnerApplication's InitTask builds it: CcsContainer's MdfFactory fetches
 * the configuration from the server through the placeholder host, and the DataManager it creates
 * builds the client chain from the configured bundles (ClientChainFactory, CcsClientContainer,
 * MDFClient over the secure channel, the control handler and the heartbeat timer), logs on, keeps
 * heartbeats and reconnects after the server drops the link.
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
        // the connection properties the app's InitTask passes, on the stand-in's port; the
        // configuration itself is fetched from the server through the placeholder host
        Properties properties = new Properties();
        properties.setProperty("CCSHost", "chart-server.example");
        properties.setProperty("CCSPort", String.valueOf(server.getPort()));
        properties.setProperty("mdf.config.url", "http://chart-server.example:" + server.getPort()
                + "/config/mdf.mobility.properties");
        properties.setProperty("CCSConnectionType", "auto");
        properties.setProperty("socketTimeout", "60000");
        properties.setProperty("heartBeatInterval", "100");
        properties.setProperty("initialMode", "1");
        properties.setProperty("useShutdownHook", "false");

        // as MWinnerApplication's InitTask builds and connects the container
        Properties appProperties = new Properties();
        appProperties.setProperty("app.i18n.locale", "eng");
        appProperties.setProperty("app.i18n.basename", ",");
        ServiceContainer serviceContainer = new ServiceContainer(appProperties);
        serviceContainer.registerHandlers();
        serviceContainer.initContainer();
        BaseContainer container = serviceContainer.getContainer();
        container.connect(properties, (byte) 1);
        container.startConnection();
        dataManager = (DataManager) container.getConnection();
        AtomicInteger started = new AtomicInteger();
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
        assertTrue(serviceContainer.isOnline2());

        server.advanceOneMinute();
        int startsBefore = started.get();
        server.dropConnections();

        await("second logon", () -> server.acceptedLogons() == 2);
        await("reconnected", () -> started.get() > startsBefore && dataManager.getRequests().isConnected());
        await("heartbeat after reconnect",
                () -> ProviderRegistry.get(0).getCalendar().get(Calendar.MINUTE) == 31);
        assertTrue(serviceContainer.isOnline2());
        assertEquals(1, server.connectedSessions());
        // both links were opened through the secure channel (CCSSecureType=secure in the config)
        assertEquals(2, server.secureLinks());
    }
}
