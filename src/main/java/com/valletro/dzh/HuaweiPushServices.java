/*
 * Receives HMS push callbacks and turns data messages into either system notifications or in-app
 * broadcasts. onMessageReceived parses the JSON data string into a string map and hands it to
 * handleDataMessage. handleDataMessage fills an AlertMessage, derives its flag from the ext field,
 * filters by alert type and, for type 301, expands a JSON list into several items. When
 * MainActivity reports it is not in the foreground, each message goes through an optional Glide
 * image load and then into showNotification; otherwise it is broadcast within the package and the
 * sound and vibration settings are played directly. New push tokens are passed to in-process
 * listeners through a local broadcast.
 */
package com.valletro.dzh;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.util.Tokenizer;
import com.valletro.util.TokenizerFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import app.bubble.AlertMessage;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;

public class HuaweiPushServices extends HmsMessageService {

    private static final String TAG = HuaweiPushServices.class.getSimpleName();

    private ArrayList<AlertMessage> pendingMessages = new ArrayList<>();

    /**
     * Source of request codes for the content PendingIntents. It is seeded from the current time
     * truncated to int, so it may start negative, and getAndIncrement wraps from Integer.MAX_VALUE
     * to MIN_VALUE; only distinctness between notifications matters.
     */
    private static final AtomicInteger requestCodeSeq = new AtomicInteger((int) System.currentTimeMillis());

    /**
     * Builds and posts one notification for a message. It is called either directly or from a
     * Glide callback once the image load has finished, so message.bitmap may already be set.
     * Nothing is posted when the user has disabled the app's notifications.
     */
    private void showNotification(final AlertMessage message) {
        Context context = getApplicationContext();
        //check whether notification is enable
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        if (!notificationManagerCompat.areNotificationsEnabled()) return;
        //create notification
        String appName = context.getString(R.string.app_name);
        Intent intent = null;
        // type is non-null here because handleDataMessage only goes on when it is set. Type 6
        // opens the store page for this package instead of the app; every other type launches
        // MainActivity with the message fields as extras.
        if (message.type.equals("6")) {
            Uri uri = Uri.parse("market://details?id=com.valletro.dzh");
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } else {
            intent = new Intent(context, MainActivity.class);
            intent.putExtra("type", message.type);
            intent.putExtra("flag", message.flag);
            intent.putExtra("message", message.message);
            intent.putExtra("symbol", message.symbol);
            intent.putExtra("name", message.name);
            intent.putExtra("price", message.price);
            intent.putExtra("cond", message.cond);
            intent.putExtra("time", message.time);
            intent.putExtra("video_url", message.videoUrl);
            intent.putExtra("data", message.data);
        }
        // Reuses a running MainActivity instead of stacking a new one. The PendingIntent below
        // gets a distinct request code because intents that differ only in extras would match an
        // earlier PendingIntent and, with no update flag, keep its old extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        //set title
        String title = message.message;
        //set pending intent
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCodeSeq.getAndIncrement()/*unique request code*/,
                intent, AppUtils.addImmutableFlag(0));
        //construct notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "valletro_push_channel_news")
                .setContentTitle(appName)
                .setContentText(title)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message.message));
        // The bitmap is set only when the Glide load succeeded, so messages with no image or a
        // failed load get no large icon.
        if (message.bitmap != null) {
            builder.setLargeIcon(message.bitmap);
        }
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        notification.color = context.getResources().getColor(R.color.notification_icon_bg_color);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        //set alert setting
        if (message.playEffects) {
            // Sound and vibration come from the user's stored settings, kept as boolean extras on
            // an Intent; each defaults to off when missing and is added only when the message asks
            // for effects.
            Intent settings = PreferenceStore.getSettings(context);
            if (settings.getBooleanExtra("alert_sound", false)) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (settings.getBooleanExtra("alert_vibration", false)) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }
        // A random tag with a fixed id makes every notification distinct, so a new alert never
        // replaces an older one in the tray.
        notificationManagerCompat.notify(UUID.randomUUID().toString(), R.string.app_name, notification);
    }

    /**
     * Called only from the foreground path, where no notification is posted, to give the same cue
     * directly: the default notification ringtone and an 800 ms vibration, each gated by its own
     * setting.
     */
    private void playAlertSoundAndVibrate(Context context) {
        //get preference settings
        Intent settings = PreferenceStore.getSettings(context);
        //play alert sound
        if (settings.getBooleanExtra("alert_sound", false)) {
            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone alertSound = RingtoneManager.getRingtone(getApplicationContext(), defaultUri);
            alertSound.play();
        }
        //play alert vibrate
        if (settings.getBooleanExtra("alert_vibration", false)) {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(800);
        }
    }

    /**
     * Turns a push data map into one AlertMessage, or for type 301 into a list of items, then
     * routes it. Any key missing from the map leaves its field null, and time is set to an empty
     * string when absent. Nothing at all happens unless both AAAlertType and AAMessage are
     * present.
     */
    private void handleDataMessage(Map<String, String> map) {
        ArrayList<AlertMessage> alertMessages = Lists.newArrayList();
        AlertMessage alertMessage = new AlertMessage();
        alertMessage.message = map.get("AAMessage");
        alertMessage.type = map.get("AAAlertType");
        alertMessage.ext = map.get("AAExt");
        alertMessage.symbol = map.get("Symbol");
        alertMessage.name = map.get("Name");
        alertMessage.price = map.get("Price");
        alertMessage.cond = map.get("Cond");
        alertMessage.time = map.get("Time");
        alertMessage.imageUrl = map.get("pic_url");
        alertMessage.videoUrl = map.get("video_url");
        alertMessage.data = map.get("AAData");

        if (alertMessage.time == null) alertMessage.time = "";

        if (alertMessage.type != null && alertMessage.message != null) {
            if (alertMessage.ext == null) alertMessage.ext = "" ;

            //set alert flag
            Tokenizer tokenizer = TokenizerFactory.createAuto(alertMessage.ext, ",");
            // ext holds comma-separated fields whose third is the flag; for ext "a,b,VDL_42" the
            // flag becomes "VDL_42". With fewer than three fields, flag is left as AlertMessage
            // initialises it.
            if (tokenizer.getLength() >= 3) {
                tokenizer.nextToken();
                tokenizer.nextToken();
                alertMessage.flag = tokenizer.nextToken();
            }

            // Listed types pass through unchanged. Types 202 to 204 also strip VDL_ from the flag,
            // and 301 is expanded below. Any type not named in this chain returns here with no
            // notification or broadcast.
            if (alertMessage.type.equals("1")
                            || alertMessage.type.equals("2")
                            || alertMessage.type.equals("3")
                            || alertMessage.type.equals("10")
                            || alertMessage.type.equals("4")
                            || alertMessage.type.equals("5")
                            || alertMessage.type.equals("6")
                            || alertMessage.type.equals("100")
                            || alertMessage.type.equals("200")
                            || alertMessage.type.equals("201")) {
            } else if (alertMessage.type.equals("202")) {
                // replaceAll drops every occurrence of VDL_ in the flag once the prefix check
                // passes, so "VDL_42" becomes "42".
                if (alertMessage.flag != null && alertMessage.flag.startsWith("VDL_")) {
                    alertMessage.flag = alertMessage.flag.replaceAll("VDL_", "");
                }
            } else if (alertMessage.type.equals("203")) {
                if (alertMessage.flag != null && alertMessage.flag.startsWith("VDL_")) {
                    alertMessage.flag = alertMessage.flag.replaceAll("VDL_", "");
                }
            } else if (alertMessage.type.equals("204")) {
                if (alertMessage.flag != null && alertMessage.flag.startsWith("VDL_")) {
                    alertMessage.flag = alertMessage.flag.replaceAll("VDL_", "");
                }
            } else if (alertMessage.type.equals("9")) {

            } else if (alertMessage.type.equals("300")) {

            } else if (alertMessage.type.equals("301")) {
                // AAData is a JSON array of objects with id, h and i keys. Each object becomes its
                // own item (flag, message, imageUrl) that shares the parent's type, data and
                // receipt time. The parent message is rebuilt as a bullet list, for example
                // entries with h "A" and "B" give "•A\n•B\n", and this text is what the foreground
                // broadcast carries.
                try {
                    JSONArray jsonArray = new JSONArray(alertMessage.data);
                    AppUtils.logMessage(TAG, "AAData length:" + jsonArray.length());
                    alertMessage.time = "" + System.currentTimeMillis();
                    alertMessage.message = "";
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AppUtils.logMessage(TAG, "id:" + jsonArray.optJSONObject(i).optString("id"));
                        AppUtils.logMessage(TAG, "message:" + jsonArray.optJSONObject(i).optString("h"));
                        AlertMessage message = new AlertMessage();
                        message.type = alertMessage.type;
                        message.flag = jsonArray.optJSONObject(i).optString("id");
                        message.message = jsonArray.optJSONObject(i).optString("h");
                        message.imageUrl = jsonArray.optJSONObject(i).optString("i");
                        message.time = alertMessage.time;
                        message.data = alertMessage.data;
                        alertMessages.add(message);
                        alertMessage.message += "\u2022" + message.message + "\n";
                    }
                } catch (Exception e) {
                    // Any failure while reading the array, including an entry that is not an
                    // object, is only logged. Items added before it are kept, and routing
                    // continues with them.
                    AppUtils.logException(e);
                }
            } else if (alertMessage.type.equals("401")) {

            } else if (alertMessage.type.equals("400")) {

            } else if (alertMessage.type.equals("402")) {

            } else if (alertMessage.type.equals("403")) {

            } else if (alertMessage.type.equals("405")) {

            } else if (alertMessage.type.equals("500")) {

            } else {
                return;
            }

            // MainActivity.isForeground decides the route: in the background the message becomes a
            // tray notification, in the foreground an in-app broadcast.
            if (!MainActivity.isForeground) {
                if (alertMessage.type.equals("301")) {
                    // one notification per entry of the AAData list
                    for (AlertMessage item : alertMessages) {
                        // Items without an image are shown at once, while the others wait for
                        // their Glide load, so the notifications for one 301 message may appear in
                        // a different order than the list.
                        if (TextUtils.isEmpty(item.imageUrl)) {
                            showNotification(item);
                            continue;
                        }
                        // On failure the listener logs and shows the item without an icon,
                        // returning true so Glide does not also notify the target. On success it
                        // returns false so the bitmap reaches the CustomTarget, which attaches it
                        // and shows the notification. Either way exactly one notification is
                        // posted per item.
                        Glide.with(this)
                             .asBitmap()
                             .load(item.imageUrl)
                             .listener(new RequestListener<Bitmap>() {
                                 @Override
                                 public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean
                                         isFirstResource) {
                                     AppUtils.logError(TAG, "fail to dl image: " + item.imageUrl, e);
                                     showNotification(item);
                                     return true;
                                 }

                                 @Override
                                 public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource
                                         dataSource,
                                                  boolean isFirstResource) {
                                     return false;
                                 }
                             })
                             .into(new CustomTarget<Bitmap>() {
                                 @Override
                                 public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                     item.bitmap = resource;
                                     showNotification(item);
                                 }

                                 @Override
                                 public void onLoadCleared(Drawable placeholder) {
                                 }

                             });
                    }
                } else if (!TextUtils.isEmpty(alertMessage.imageUrl)) {
                    AppUtils.logMessage(TAG, "imageUrl:" + alertMessage.imageUrl);
                    // Same two-path load as for the 301 items: either the failure listener or the
                    // target posts the single notification.
                    Glide.with(this)
                         .asBitmap()
                         .load(alertMessage.imageUrl)
                         .listener(new RequestListener<Bitmap>() {
                             @Override
                             public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean
                                     isFirstResource) {
                                 AppUtils.logError(TAG, "fail to dl image: " + alertMessage.imageUrl, e);
                                 showNotification(alertMessage);
                                 return true;
                             }

                             @Override
                             public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource
                                     dataSource,
                                              boolean isFirstResource) {
                                 return false;
                             }
                         })
                         .into(new CustomTarget<Bitmap>() {
                             @Override
                             public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                 alertMessage.bitmap = resource;
                                 showNotification(alertMessage);
                             }

                             @Override
                             public void onLoadCleared(Drawable placeholder) {
                             }

                         });
                } else {
                    // No image URL, so the notification is posted right away without a large icon.
                    showNotification(alertMessage);
                }
            } else {//app is in foreground
                // setPackage limits the broadcast to this app. Unlike the notification intent, it
                // also carries image_url, and for type 301 it sends only the combined bullet
                // message, not the separate items.
                Intent intent = new Intent();
                intent.setAction("com.valletro.dzh.action.ALERT_MESSAGE");
                intent.setPackage(getPackageName());
                intent.putExtra("message", alertMessage.message);
                intent.putExtra("type", alertMessage.type);
                intent.putExtra("flag", alertMessage.flag);
                intent.putExtra("symbol", alertMessage.symbol);
                intent.putExtra("name", alertMessage.name);
                intent.putExtra("price", alertMessage.price);
                intent.putExtra("cond", alertMessage.cond);
                intent.putExtra("time", alertMessage.time);
                intent.putExtra("image_url", alertMessage.imageUrl);
                intent.putExtra("video_url", alertMessage.videoUrl);
                intent.putExtra("data", alertMessage.data);
                sendBroadcast(intent);
                playAlertSoundAndVibrate(this);
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppUtils.logInfo(TAG, "[onMessageReceived] From: " + remoteMessage.getFrom());
        if (!remoteMessage.getData().isEmpty() && remoteMessage.getData() != null) {
            AppUtils.logInfo(TAG, "[onMessageReceived] data: " + remoteMessage.getData());
            // HMS hands the data payload over as a JSON string, so Gson parses it into a string
            // map before handling; malformed JSON makes fromJson throw out of this callback.
            Gson gson = new Gson();
            String dataStr = remoteMessage.getData();
            Map<String, String> dataMap = gson.fromJson(dataStr, new TypeToken<Map<String, String>>() {
            }.getType());
            handleDataMessage(dataMap);
        }

        // The notification payload is only logged; no tray entry is built from it here.
        if (remoteMessage.getNotification() != null) {
            AppUtils.logInfo(TAG, "[onMessageReceived] Message Notification Body: " + remoteMessage.getNotification()
                                                                                                    .getBody());
        }
    }

    private void sendTokenBroadcast(String refreshedToken) {
        AppUtils.logDebug(TAG, "sending token to server. token:" + refreshedToken);
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // see the token, under the "message" extra.
        Intent intent = new Intent("token_renewal");
        intent.setPackage(getPackageName());
        intent.putExtra("message", refreshedToken);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onNewToken(String token) {
        AppUtils.logDebug(TAG, "received refresh token:" + token);
        //send it to server
        sendTokenBroadcast(token);
    }

}
