/*
 * Persists per-key flags, numbers and a date string through static PrefsHelper getters and
 * setters. The file also has a lazily created singleton that reads a quota config section from
 * HubClient and reports quota use over HTTP. Getters fall back to fixed defaults (false, 0, or
 * today's date) when a key is absent. Setters catch StorageException and only log it, so callers
 * never learn that a write failed. The static methods need only a Context, while the instance
 * methods rely on HubClient state and the inherited httpClient.
 */
package app.broker.auth;

import app.trade.ApiClientBase;
import app.trade.HubClient;
import app.util3.Logger2;

import android.content.Context;

import securestorage.PrefsHelper;
import securestorage.StorageException;

import model.ConfigSection;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class BrokerSettings extends ApiClientBase {
   private static final String TAG = "a";
   private static BrokerSettings instance;

   private BrokerSettings() {
   }

   /**
    * When nothing is stored, the result is today's date from the device clock as four-digit year,
    * month and day joined by dashes. That default is not written back, so each call without a
    * stored value recomputes it. Locale.US keeps the digits ASCII whatever the device locale.
    */
   public static String getSavedDate(Context c) {
      String saved = PrefsHelper.getString(c, "citi_ard", null);
      if (saved == null) {
         SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
         saved = df.format(Calendar.getInstance().getTime());
      }

      return saved;
   }

   public static BrokerSettings getInstance() {
      // Locking on the class object makes the null check and the creation one step, so concurrent
      // first calls share a single instance.
      synchronized(BrokerSettings.class) {
         if (instance == null) {
            instance = new BrokerSettings();
         }

         return instance;
      }
   }

   /**
    * Returns 0 when the key has never been written.
    */
   public static int getCss(Context c) {
      return PrefsHelper.getInt(c, "citi_css", 0);
   }

   public static int getCtm(Context c) {
      return PrefsHelper.getInt(c, "citi_ctm", 0);
   }

   /**
    * Every setter routes storage failures here, turning them into warnings instead of exceptions.
    */
   private static void logStorageError(StorageException e) {
      Logger2.warn(TAG, "[SecureStorage] " + e.errorMessage, e);
   }

   public static boolean isApiHintShown(Context c) {
      return PrefsHelper.getBoolean(c, "citi_apih", false);
   }

   public static boolean isAatLoginEnabled(Context c) {
      return PrefsHelper.getBoolean(c, "citi_aatl", false);
   }

   public static boolean isAatEnabled(Context c) {
      return PrefsHelper.getBoolean(c, "citi_aat", false);
   }

   public static boolean isSbqEnabled(Context c) {
      return PrefsHelper.getBoolean(c, "citi_sbq", false);
   }

   public static boolean isAdtEnabled(Context c) {
      return PrefsHelper.getBoolean(c, "citi_adt", false);
   }

   /**
    * One-way flag: nothing in this class ever writes false to this key.
    */
   public static void markApiHintShown(Context c) {
      try {
         PrefsHelper.putBoolean(c, "citi_apih", true);
      } catch (StorageException ex) {
         logStorageError(ex);
      }

   }

   public static void setAatLoginEnabled(Context c, boolean isEnabled) {
      try {
         PrefsHelper.putBoolean(c, "citi_aatl", isEnabled);
      } catch (StorageException ex) {
         logStorageError(ex);
      }

   }

   public static void setSavedDate(Context c, String dateString) {
      // Null, empty and the literal text null in any letter case are dropped without storing or
      // logging, so a stringified missing value cannot overwrite a stored date.
      if (dateString != null && !dateString.equals("") && !dateString.equalsIgnoreCase("null")) {
         try {
            PrefsHelper.putString(c, "citi_ard", dateString);
         } catch (StorageException ex) {
            logStorageError(ex);
         }
      }

   }

   public static void setAlsEnabled(Context c, boolean isEnabled) {
      try {
         PrefsHelper.putBoolean(c, "citi_als", isEnabled);
      } catch (StorageException ex) {
         logStorageError(ex);
      }

   }

   public static void setAatEnabled(Context c, boolean isEnabled) {
      try {
         PrefsHelper.putBoolean(c, "citi_aat", isEnabled);
      } catch (StorageException ex) {
         logStorageError(ex);
      }

   }

   /**
    * Like markApiHintShown, this only ever stores true.
    */
   public static void markSbqEnabled(Context c) {
      try {
         PrefsHelper.putBoolean(c, "citi_sbq", true);
      } catch (StorageException ex) {
         logStorageError(ex);
      }

   }

   public static void setAdtEnabled(Context c, boolean isEnabled) {
      try {
         PrefsHelper.putBoolean(c, "citi_adt", isEnabled);
      } catch (StorageException ex) {
         logStorageError(ex);
      }

   }

   public static void setCss(Context c, int milliseconds) {
      try {
         PrefsHelper.putInt(c, "citi_css", milliseconds);
      } catch (StorageException ex) {
         logStorageError(ex);
      }

   }

   public static void setCtm(Context c, int milliseconds) {
      try {
         PrefsHelper.putInt(c, "citi_ctm", milliseconds);
      } catch (StorageException ex) {
         logStorageError(ex);
      }

   }

   /**
    * The result depends on what the shared HubClient currently holds; isAvailable reports the same
    * client's readiness flag.
    */
   public ConfigSection getBrokerQuota() {
      HubClient hub = HubClient.getInstance();
      return hub.getConfigSection("CBHK");
   }

   public boolean isAvailable() {
      return HubClient.isReady();
   }

   public void submitQuota(String version, String deviceId, String cs) {
      // HttpUrl.Builder encodes each query value, and the id parameter matches the section id read
      // by getBrokerQuota.
      HttpUrl.Builder urlBuilder = HttpUrl.parse("https://wdata.example/th/SetTHQuota.ashx").newBuilder().addQueryParameter("appversion", version).addQueryParameter("platform", "Android").addQueryParameter("deviceid", deviceId).addQueryParameter("cs", cs).addQueryParameter("id", "CBHK");
      Request request = (new okhttp3.Request.Builder()).url(urlBuilder.build()).get().build();
      // enqueue runs the call asynchronously, so this method returns at once and the outcome is
      // only logged.
      this.httpClient.newCall(request).enqueue(new Callback() {
         public void onFailure(Call call, IOException e) {
            Logger2.error(BrokerSettings.TAG, e);
         }

         public void onResponse(Call call, Response response) throws IOException {
            // The HTTP status is not checked, so an error response body is logged the same way as
            // a success body.
            String result = response.body().string();
            Logger2.debug(BrokerSettings.TAG, "[useQuota] " + result);
         }
      });
   }
}
