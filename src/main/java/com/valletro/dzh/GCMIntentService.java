/*
 * Receives Google Cloud Messaging push messages and turns accepted alerts into either an in-app
 * broadcast or a status-bar notification. onMessage filters each message and takes a flag from its
 * comma-separated extra data. It then checks whether MainActivity reports itself running and hands
 * the alert either to a broadcast limited to this package or to generateNotification. Registration
 * and unregistration events reach the app the same way, as package-scoped broadcasts, with the new
 * registration id attached when there is one.
 */
package com.valletro.dzh;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Util;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onError(Context context, String message) {
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Boolean bSend = false;
        String aaid = intent.getStringExtra("AAID");
        String curAAID = GCMRegistrar.getRegistrationId(context);
        String message = intent.getStringExtra("AAMessage");
        String type = intent.getStringExtra("AAAlertType");
        String ext = intent.getStringExtra("AAExt");

        // An alert is accepted only when it has both a type and a text. It must also name no
        // target AAID, or name exactly the id this device is registered under, so a message aimed
        // at another registration is dropped without logging.
        if (type != null && message != null && (aaid == null || (curAAID != null && curAAID.equals(aaid)))) {
            if (ext == null) {
                ext = "";
            }

            // the flag is the third comma-separated field of the extra data
            String flag = "";
            IStringTokenizer token = UtilitiesFactory.createTokenizer(ext, ",");

            // With ext "a,b,c,d" the first two tokens are skipped and flag becomes "c". With fewer
            // than three fields, including an empty ext, flag stays empty.
            if (token.countTokens() >= 3) {
                token.nextToken();
                token.nextToken();
                flag = token.nextToken();
            }

            // Only types 1 to 6, 100 and 200 set bSend. Any other type is still logged below but
            // is neither broadcast nor notified.
            if(type.equals("1")){
                bSend = true;
            } else if(type.equals("2")){
                bSend = true;
            } else if(type.equals("3")){
                bSend = true;
            } else if(type.equals("4") || type.equals("5")){
                bSend = true;
            } else if(type.equals("6")){
                bSend = true;
            } else if(type.equals("100")){
                bSend = true;
            } else if(type.equals("200")){
                bSend = true;
            }

            if (bSend) {
                // While the main screen is running, the alert goes to it as a broadcast restricted
                // to this package. Otherwise the user gets a notification instead, never both.
                if (MainActivity.RUNNING) {
                    Intent msgintent = new Intent();
                    msgintent.setAction("com.valletro.dzh.action.ALERT_MESSAGE");
                    msgintent.setPackage(context.getPackageName());
                    msgintent.putExtra("message", message);
                    msgintent.putExtra("type", type);
                    msgintent.putExtra("flag", flag);
                    sendBroadcast(msgintent);
                }
                else {
                    generateNotification(context, message, type, flag);
                }
            }
            // Logging runs for every accepted message, including types that were not sent.
            Util.e("From GCM", "AAMessage - " + message + "AAAlertType - " + type + "AAExt" + ext);
        }
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        Intent msgintent = new Intent();
        msgintent.setAction("com.valletro.dzh.action.ALERT_REG");
        msgintent.setPackage(context.getPackageName());
        msgintent.putExtra("regID", regId);
        sendBroadcast(msgintent);
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        Intent msgintent = new Intent();
        msgintent.setAction("com.valletro.dzh.action.ALERT_UN_REG");
        msgintent.setPackage(context.getPackageName());
        sendBroadcast(msgintent);
    }

    /**
     * Builds and posts one notification per alert. Type "6" opens the store listing for this
     * package. Every other type opens MainActivity carrying the type and flag, with an empty
     * message extra.
     */
    private static void generateNotification(Context context, String message, String type, String aAExt) {
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.icon, message, when);
        String title = context.getString(R.string.app_name);
        Intent notificationIntent;

        if(type.equals("6")){
            Uri uri = Uri.parse("market://details?id=" + "com.valletro.dzh");
            notificationIntent = new Intent(Intent.ACTION_VIEW, uri);
        }
        else {
            notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.putExtra("type", type);
            notificationIntent.putExtra("flag", aAExt);
            notificationIntent.putExtra("message", "");
        }

        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and delivers the
        // intent to it rather than stacking a second copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Using the current time, truncated to int, as the request code gives each notification
        // its own PendingIntent, so a later alert does not overwrite the extras of an earlier one.
        PendingIntent intent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, 0);
        notification.setLatestEventInfo(context, title, message, intent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The time-based tag makes each alert a separate notification instead of replacing the
        // previous one under the same id. FLAG_AUTO_CANCEL above removes it once tapped.
        notificationManager.notify("" + System.currentTimeMillis(), R.string.app_name, notification);
    }
}
