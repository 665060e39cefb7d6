package app.bubble;

import android.graphics.Bitmap;

/**
 * One push alert as the push services read it from the message payload (AAID, AAMessage,
 * AAAlertType, AAExt, Symbol, Name, Price, Cond, Time, pic_url, video_url, AAData).
 */
public class AlertMessage {

    public String id;
    public String message;
    public String type;
    public String ext;
    /** The first entry of ext, when it has one. */
    public String flag;
    public String symbol;
    public String name;
    public String price;
    public String cond;
    public String time;
    public String imageUrl;
    public String videoUrl;
    public String data;
    /** The downloaded image, shown as the notification's large icon; null when there is none. */
    public Bitmap bitmap;
    /** The notification follows the user's alert sound and vibration settings. */
    public boolean playEffects = true;
}
