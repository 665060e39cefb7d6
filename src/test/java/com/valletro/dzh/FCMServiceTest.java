package com.valletro.dzh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.valletro.mwinner.fragment.NewsContentFragment;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * The app registers the device under the push token the messaging service hands
 * out, and under the new one when the service renews it; with the app in the background, a news
 * push and a price alert push become two notifications; the news one opens the app on its article.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FCMServiceTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startStandIns();
    }

    @AfterClass
    public static void stop() {
        AppDriver.stopStandIns();
    }

    @After
    public void close() {
        AppDriver.closeApp();
    }

    @Test
    public void backgroundPushesBecomeNotificationsThatOpenTheItem() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AppDriver.startToHome();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertTrue(registeredWith(token));
        // the user leaves the app (home key): it stays, stopped
        AppDriver.controller().pause().stop();

        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        // Android binds the messaging service's action to the app's service; the token is renewed
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FCMService.class), service.onBind(new Intent("com.google.firebase.MESSAGING_EVENT")));
        FirebaseMessaging.getInstance().deleteToken();
        AppDriver.waitFor(() -> !token.equals(FirebaseMessaging.getInstance().getToken().getResult()));
        String renewed = FirebaseMessaging.getInstance().getToken().getResult();
        AppDriver.waitFor(() -> registeredWith(renewed));

        service.onMessageReceived(new RemoteMessage.Builder("push").addData("AAAlertType", "301").addData("AAMessage", "news")
                .addData("AAData", "[{\"id\":\"N1001\",\"h\":\"HSBC and Tencent lead the open\",\"i\":\"\"}]").build());
        service.onMessageReceived(new RemoteMessage.Builder("push").addData("AAAlertType", "1").addData("AAMessage", "Tencent above 400.00")
                .addData("Symbol", "00700").addData("Price", "401.20").build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        AppDriver.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 2);

        Map<String, Notification> posted = new HashMap<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            posted.put(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString(), n);
        }
        assertEquals(new HashSet<>(Arrays.asList("HSBC and Tencent lead the open", "Tencent above 400.00")), posted.keySet());
        Intent news = shadowOf(posted.get("HSBC and Tencent lead the open").contentIntent).getSavedIntent();

        // the notification's tap brings the app back with its intent
        AppDriver.controller().restart().newIntent(news).resume();
        AppDriver.settle();
        assertTrue(AppDriver.page() instanceof NewsContentFragment);
        assertEquals("HSBC and Tencent lead the open",
                ((TextView) AppDriver.page().getView().findViewById(R.id.text_view_title)).getText().toString());
    }

    /** The device's registration with the alert service (getaadeviceid.ashx) carried the token. */
    private static boolean registeredWith(String token) {
        String sent = "devicetoken=" + URLEncoder.encode(token, StandardCharsets.UTF_8);
        return AppDriver.http().getRequests().stream().anyMatch(r -> r.contains("getaadeviceid.ashx") && r.contains(sent));
    }
}
