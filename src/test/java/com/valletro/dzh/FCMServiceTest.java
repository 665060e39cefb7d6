package com.valletro.dzh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.valletro.mwinner.fragment.NewsContentFragment;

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
 * Job 32: with the app in the background, a news push and a price alert push become two
 * notifications; the news one opens the app on its article.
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
        // the user leaves the app (home key): it stays, stopped
        AppDriver.controller().pause().stop();

        FCMService service = Robolectric.buildService(FCMService.class).create().get();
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
}
