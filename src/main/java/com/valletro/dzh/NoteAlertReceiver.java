/*
 * Handles scheduled note-alert broadcasts. On TIMER_START_UP, and only when notification
 * permission is granted, it posts a notification for the note, then updates the stored NewsArticle
 * and posts an event to listeners. The notification opens MainActivity with type 302 and the note
 * id, and uses the same channel and sound and vibration settings as push alerts.
 */
package com.valletro.dzh;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.bubble.IndexedFlag;
import app.bubble.NewsArticle;

import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;

import androidx.core.content.ContextCompat;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;

public class NoteAlertReceiver extends BroadcastReceiver {

    private static final String TAG = NoteAlertReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.logInfo(TAG, "[onReceive]" + intent.getAction());
        //alarm cancel
        if (intent.getAction().equals("TIMER_CANCEL")) {
        }
        //alarm start
        else if (intent.getAction().equals("TIMER_START_UP")) {
            // Without POST_NOTIFICATIONS granted the whole branch is skipped, including the Realm
            // update and the event below.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                Intent notificationIntent = null;
                PendingIntent contentIntent = null;
                Notification notification = null;
                NotificationCompat.Builder builder = null;
                //read note alert extras
                String title = intent.getStringExtra("NOTE_ALERT_TITLE");
                String content = intent.getStringExtra("NOTE_ALERT_CONTENT");
                String id = intent.getStringExtra("NOTE_ALERT_ID");
                //intent object for notification tray
                notificationIntent = new Intent(context, MainActivity.class);
                // The note id is the only payload; flag and message are sent empty.
                notificationIntent.putExtra("type", "302");
                notificationIntent.putExtra("id", id);//key to identify note
                notificationIntent.putExtra("flag", "");
                notificationIntent.putExtra("message", "");
                // A time-based request code, truncated to int, together with FLAG_UPDATE_CURRENT
                // keeps each alert's PendingIntent separate, so earlier notifications keep their
                // own note id.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                //pending intent for notification tray
                contentIntent = PendingIntent.getActivity(context, (int) (System.currentTimeMillis()), notificationIntent, AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
                //notification manager
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                //builder
                builder = new NotificationCompat.Builder(context, "valletro_push_channel_news");
                builder.setContentTitle(context.getString(R.string.note_alert_notice) + " - " + title);
                builder.setContentIntent(contentIntent);
                builder.setSmallIcon(R.drawable.notification_icon);
                // The optional thumbnail arrives as encoded image bytes and is decoded into the
                // large icon; if the extra is absent, there is no icon.
                if (intent.getByteArrayExtra("NOTE_ALERT_THUMBNAIL") != null) {
                    byte[] thumbnail = intent.getByteArrayExtra("NOTE_ALERT_THUMBNAIL");
                    builder.setLargeIcon(BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length));
                }
                builder.setAutoCancel(true); // auto delete after user touched
                notification = builder.build();
                notification.color = context.getResources().getColor(R.color.notification_icon_bg_color);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                // Notification with effects
                //get preference settings
                Intent settings = PreferenceStore.getSetting(context);
                //play alert sound
                if (settings.getBooleanExtra("alert_sound", false))
                    notification.defaults |= Notification.DEFAULT_SOUND;
                //play alert vibrate
                if (settings.getBooleanExtra("alert_vibration", false))
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                //display message
                notificationManager.notify(System.currentTimeMillis() + "", R.string.app_name, notification);

                //clear the alert of the note and notify listeners
                Realm realmSession = Realm.getDefaultInstance();
                // The Realm instance is opened, written in one transaction and closed here. The
                // article whose id matches the note is marked unread and written back, and after
                // that an IndexedFlag event is posted for subscribers.
                realmSession.beginTransaction();
                NewsArticle article = realmSession.where(NewsArticle.class).equalTo("id", id).findFirst();
                article.setRead(false);
                realmSession.insertOrUpdate(article);
                realmSession.commitTransaction();
                realmSession.close();
                EventBus.getDefault().post(new IndexedFlag(1000001));

            }
        }
    }
}
