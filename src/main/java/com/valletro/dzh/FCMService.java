/*
 * Receives Firebase Cloud Messaging pushes and turns their data payloads into alerts. A data
 * message first starts an asynchronous fetch of the device token. The completion callback builds
 * an AlertMessage from the payload keys and drops it if it is incomplete, aimed at another token
 * or of an unknown type; type 301 is split into one alert per JSON entry. With MainActivity in the
 * foreground the alert goes out as an in-app broadcast with sound and vibration. Otherwise it
 * becomes a system notification, sometimes after a Glide image download whose helpers call back
 * deliverNotification.
 */
package com.valletro.dzh;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;

import app.bubble.AlertMessage;

import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.util.Tokenizer;
import com.valletro.util.TokenizerFactory;
import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import com.google.android.gms.tasks.Task;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import androidx.core.content.ContextCompat;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;

public class FCMService extends FirebaseMessagingService {

    private static final String TAG = "FCMService";

    /**
     * Request codes for the content PendingIntents, seeded from the clock truncated to int and
     * incremented per notification. PendingIntents whose intents differ only in extras are matched
     * by request code, so a distinct code keeps each notification's own extras instead of reusing
     * an earlier PendingIntent.
     */
    private static final AtomicInteger requestCodeSeq = new AtomicInteger((int) System.currentTimeMillis());

    private ArrayList<AlertMessage> pendingAlerts;

    public FCMService() {
        pendingAlerts = new ArrayList<>();
    }

    @Override
    public void onNewToken(String token) {
        AppUtils.logInfo(TAG, "[onNewToken] Refreshed token: " + token);

        broadcastTokenRenewal(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppUtils.logInfo(TAG, "[onMessageReceived] From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            AppUtils.logInfo(TAG, "[onMessageReceived] data: " + remoteMessage.getData());

            try {
                // Exceptions thrown while starting the token request are logged here. The later
                // callback has its own catch.
                fetchTokenAndProcess(remoteMessage.getData());
            } catch (Exception e) {
                AppUtils.logThrowable(TAG, e);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            AppUtils.logInfo(TAG, "[onMessageReceived] Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void fetchTokenAndProcess(final Map<String, String> msg) {
        // The token is needed to check the alert's target, so the payload is processed only once
        // getToken completes, whether it succeeds or not. With no executor given, the listener
        // runs on the main thread.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> processMessageTask(msg, task));
    }

    private void processMessageTask(Map msg, Task<String> task) {
        try {
            String id = null;

            // On failure id stays null, which turns off the target-token check below rather than
            // dropping the message.
            if (task.isSuccessful()) {
                id = task.getResult();
            }

            ArrayList<AlertMessage> list = Lists.newArrayList();

            AlertMessage alert = new AlertMessage();
            // Each field is copied as a raw string, and a missing key gives null.
            alert.id = (String) msg.get("AAID");
            alert.message = (String) msg.get("AAMessage");
            alert.type = (String) msg.get("AAAlertType");
            alert.ext = (String) msg.get("AAExt");
            alert.symbol = (String) msg.get("Symbol");
            alert.name = (String) msg.get("Name");
            alert.price = (String) msg.get("Price");
            alert.cond = (String) msg.get("Cond");
            alert.time = (String) msg.get("Time");
            alert.imageUrl = (String) msg.get("pic_url");
            alert.videoUrl = (String) msg.get("video_url");
            alert.data = (String) msg.get("AAData");

            if (alert.time == null) {
                alert.time = "";
            }

            // An alert needs both a type and a message; without them it is discarded silently.
            if (alert.type == null || alert.message == null) {
                return;
            }

            // The check applies only when both the device token and AAID are known. AAID "x"
            // against token "y" drops the message, while a missing AAID lets it through.
            if (id != null && alert.id != null) {
                // Ignore the message if it targets a different token
                if (!id.equals(alert.id)) {
                    return;
                }
            }

            // An empty ext keeps the tokenizer input non-null.
            if (alert.ext == null) {
                alert.ext = "";
            }

            Tokenizer token = TokenizerFactory.create(alert.ext, ",");

            // ext is comma-separated and its third field becomes flag, so "a,b,VDL_7" gives flag
            // "VDL_7". With fewer than three fields, flag keeps the AlertMessage default.
            if (token.getLength() >= 3) {
                token.nextToken();
                token.nextToken();
                alert.flag = token.nextToken();
            }

            // Types fall into four groups. 1 to 6, 9, 10, 100, 200, 201, 300, 400 to 403, 405 and
            // 500 pass unchanged, and 202 to 204 lose the "VDL_" prefix of their flag. 301 is
            // split into items, and any other type ends processing here.
            if (!alert.type.equals("1") &&
                !alert.type.equals("2") &&
                !alert.type.equals("3") &&
                !alert.type.equals("10") &&
                !alert.type.equals("4") &&
                !alert.type.equals("5") &&
                !alert.type.equals("6") &&
                !alert.type.equals("100") &&
                !alert.type.equals("200") &&
                !alert.type.equals("201")) {
                if (alert.type.equals("202")) {
                    if (alert.flag.startsWith("VDL_")) {
                        // replaceAll removes every occurrence, so "VDL_A_VDL_B" becomes "A_B".
                        alert.flag = alert.flag.replaceAll("VDL_", "");
                    }
                } else if (alert.type.equals("203")) {
                    if (alert.flag.startsWith("VDL_")) {
                        alert.flag = alert.flag.replaceAll("VDL_", "");
                    }
                } else if (alert.type.equals("204")) {
                    if (alert.flag.startsWith("VDL_")) {
                        alert.flag = alert.flag.replaceAll("VDL_", "");
                    }
                } else if (!alert.type.equals("9") && !alert.type.equals("300")) {
                    if (alert.type.equals("301")) {
                        // Split the bundled data into one alert per entry
                        try {
                            // AAData must be a JSON array of objects whose id, h and i fields
                            // become each item's flag, message and image URL. The parent alert
                            // gets the current time and a bulleted summary of all messages for the
                            // in-app broadcast.
                            JSONArray array = new JSONArray(alert.data);
                            AppUtils.logMessage(TAG, "AAData length:" + array.length());
                            alert.time = "" + System.currentTimeMillis();
                            alert.message = "";
                            for (int index = 0; index < array.length(); index++) {
                                AppUtils.logMessage(TAG, "id:" + array.optJSONObject(index).optString("id"));
                                AppUtils.logMessage(TAG, "message:" + array.optJSONObject(index).optString("h"));
                                AlertMessage item = new AlertMessage();
                                item.type = alert.type;
                                item.id = alert.id;
                                item.flag = array.optJSONObject(index).optString("id");
                                item.message = array.optJSONObject(index).optString("h");
                                item.imageUrl = array.optJSONObject(index).optString("i");
                                item.time = alert.time;
                                item.data = alert.data;
                                list.add(item);
                                // Two items with h "A" and "B" give the message "•A\n•B\n".
                                alert.message = alert.message + "\u2022" + item.message + "\n";
                            }
                        } catch (Exception e) {
                            // A parse failure leaves the list empty or partly filled, and
                            // processing continues with what was built.
                            AppUtils.logException(e);
                        }
                    } else if (!alert.type.equals("401")
                            && !alert.type.equals("400")
                            && !alert.type.equals("402")
                            && !alert.type.equals("403")
                            && !alert.type.equals("405")
                            && !alert.type.equals("500")) {
                        return;
                    }
                }
            }

            // If App is at foreground, then fire the intent
            if (com.valletro.mwinner.MainActivity.isForeground) {
                Intent i = new Intent();
                i.setPackage(getPackageName());
                i.setAction("com.valletro.dzh.action.ALERT_MESSAGE");
                i.putExtra("message", alert.message);
                i.putExtra("type", alert.type);
                i.putExtra("flag", alert.flag);
                i.putExtra("symbol", alert.symbol);
                i.putExtra("name", alert.name);
                i.putExtra("price", alert.price);
                i.putExtra("cond", alert.cond);
                i.putExtra("time", alert.time);
                i.putExtra("image_url", alert.imageUrl);
                i.putExtra("video_url", alert.videoUrl);
                i.putExtra("data", alert.data);
                sendBroadcast(i);
                playAlertEffects(this);
            } else {
                // Each 301 item gets its own notification, with an image download first when it
                // has an image URL.
                if (alert.type.equals("301")) {
                    for (AlertMessage message : list) {
                        if (TextUtils.isEmpty(message.imageUrl)) {
                            showNotification(message);
                        } else {
                            // The download is asynchronous. On failure the listener posts the
                            // notification without an image, and on success the target posts it
                            // with the bitmap.
                            Glide.with(this).asBitmap().load(message.imageUrl)
                                    .listener(new ListImageListener(this, message))
                                    .into(new ListImageTarget(this, message));
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(alert.imageUrl)) {
                        AppUtils.logMessage(TAG, "imageUrl:" + alert.imageUrl);
                        Glide.with(this).asBitmap().load(alert.imageUrl)
                                .listener(new SingleImageListener(this, alert))
                                .into(new SingleImageTarget(this, alert));
                    } else {
                        showNotification(alert);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while building or dispatching the alert is logged and the message is
            // dropped.
            AppUtils.logThrowable(TAG, e);
        }

    }

    private void showNotification(AlertMessage msg) {
        Context context = getApplicationContext();
        NotificationManagerCompat session = NotificationManagerCompat.from(this);

        // Nothing is posted when the user has turned off notifications for the app.
        if (session.areNotificationsEnabled()) {
            String tick = context.getString(R.string.app_name);
            Intent intent;

            final PendingIntent contentIntent;
            // Type 6 opens the app's store listing. Every other type opens MainActivity with the
            // alert fields as extras, which do not include the image URL.
            if (msg.type.equals("6")) {
                Uri uri = Uri.parse("market://details?id=com.valletro.dzh");
                intent = new Intent(Intent.ACTION_VIEW, uri);
            } else {
                intent = new Intent(context, MainActivity.class);
                intent.putExtra("type", msg.type);
                intent.putExtra("flag", msg.flag);
                intent.putExtra("message", msg.message);
                intent.putExtra("symbol", msg.symbol);
                intent.putExtra("name", msg.name);
                intent.putExtra("price", msg.price);
                intent.putExtra("cond", msg.cond);
                intent.putExtra("time", msg.time);
                intent.putExtra("video_url", msg.videoUrl);
                intent.putExtra("data", msg.data);
            }

            // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity, handing it the extras as a
            // new intent rather than stacking another instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            contentIntent = PendingIntent.getActivity(
                    context,
                    requestCodeSeq.getAndIncrement(),
                    intent,
                    AppUtils.addImmutableFlag(0));

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "valletro_push_channel_news")
                    .setContentTitle(tick)
                    .setContentText(msg.message)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentIntent(contentIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg.message));

            // bitmap is set only by the image targets after a successful download.
            if (msg.bitmap != null) {
                notificationBuilder.setLargeIcon(msg.bitmap);
            }

            notificationBuilder.setAutoCancel(true);

            Notification notification = notificationBuilder.build();
            notification.color = context.getResources().getColor(R.color.notification_icon_bg_color);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Sound and vibration are added only for alerts flagged playEffects, and then only if
            // the matching setting is on. Both default to off when unset.
            if (msg.playEffects) {
                // Alert Settings
                Intent setting = PreferenceStore.getSetting(context);
                if (setting.getBooleanExtra("alert_sound", false)) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }

                if (setting.getBooleanExtra("alert_vibration", false)) {
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                }
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                // A random tag with a fixed id gives each notification its own slot, so new alerts
                // never replace earlier ones.
                session.notify(UUID.randomUUID().toString(), R.string.app_name, notification);
            }
        }
    }

    /**
     * Foreground counterpart of the notification defaults: it plays the default notification sound
     * and vibrates for 800 ms, each according to its setting.
     */
    private void playAlertEffects(Context context) {
        Intent setting = PreferenceStore.getSetting(context);

        if (setting.getBooleanExtra("alert_sound", false)) {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        }

        if (setting.getBooleanExtra("alert_vibration", false)) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(800);
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this process see the new token,
     * which is carried in the message extra.
     */
    private void broadcastTokenRenewal(String token) {
        Intent i = new Intent("token_renewal");
        i.setPackage(getPackageName());
        i.putExtra("message", token);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    /**
     * Static bridge that lets the Glide helpers in this package reach the private
     * showNotification.
     */
    static void deliverNotification(FCMService service, AlertMessage msg) {
        service.showNotification(msg);
    }

    /**
     * Shared so the helpers log under the same tag.
     */
    static String getTag() {
        return TAG;
    }
}
