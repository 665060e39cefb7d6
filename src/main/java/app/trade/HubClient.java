/*
 * Reports device details and per-broker visibility to a hub endpoint, and keeps the hub's JSON
 * reply as a process-wide config. reportDeviceInfo builds one HubRequestItem per broker and posts
 * them as JSON without waiting. The response callback parses the reply into the static config,
 * URL-decodes each present section's message texts, and switches off local broker settings that
 * the hub marks disabled. getConfigSection and isReady read that config under the HubClient.class
 * lock, which the callback also holds, so they return null and false until a reply has been
 * parsed.
 */
package app.trade;

import android.content.Context;
import android.os.Build;

import model.ConfigSection;
import model.HubConfig;
import model.HubRequest;
import model.HubRequestItem;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.util3.AppUtils;
import app.util3.Logger2;

import app.trading2.LanguageCodes;
import app.trading2.TradingManager;
import app.broker.auth.BrokerSettings;
import app.network.RetryInterceptor;
import app.settings.RtcPreferences;
import app.cookie.InMemoryCookieJar;
import bchk.BchkBrokerSetup;
import ussl.UssFeature;
import kgcl.KgclBrokerSetup;
import aatg.AatgBrokerSetup;
import mivonix.MivonixBrokerSetup;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class HubClient {
  private static final String tag = "h";
  private static final MediaType jsonType = MediaType.get("application/json; charset=utf-8");

  /**
   * Both statics are guarded by the HubClient.class lock. config stays null until the first reply
   * is parsed and is replaced by each later reply; Gson returns null for an empty body, which puts
   * it back to null.
   */
  private static HubClient instance = null;
  private static HubConfig config = null;

  private final OkHttpClient client;
  private final Gson gson;

  private HubClient() {
    // Logging interceptor
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
    logging.setLevel(HttpLoggingInterceptor.Level.NONE);

    // Retry interceptor with 3 retries and 1 second delay
    RetryInterceptor retryInterceptor = new RetryInterceptor.Builder()
            .setMaxRetries(3)
            .setRetryDelayMillis(1000)
            .build();

    client = new OkHttpClient.Builder()
            .addInterceptor(logging)
            .addInterceptor(retryInterceptor)
            .connectTimeout(12, TimeUnit.SECONDS)
            .cookieJar(new InMemoryCookieJar())
            .build();

    // HTML escaping is off, so characters such as <, > and = are written literally in the posted
    // JSON instead of as Unicode escapes.
    gson = new GsonBuilder().disableHtmlEscaping().create();
  }

  /**
   * Creates the single instance lazily under the class lock, so concurrent first calls still share
   * one client, one cookie jar and one Gson.
   */
  public static HubClient getInstance() {
    synchronized (HubClient.class) {
      if (instance == null) {
        instance = new HubClient();
      }
      return instance;
    }
  }

  /**
   * True only once getInstance has run and a reply has been parsed into a non-null config; it
   * never starts a report itself.
   */
  public static boolean isReady() {
    synchronized (HubClient.class) {
      return instance != null && config != null;
    }
  }

  /**
   * Maps a broker id to its HubConfig field by exact, case-sensitive match: "KGCL" gives
   * config.kgcl, while "kgcl", an unknown id or a missing config gives null. A null id throws
   * NullPointerException from the string switch. The lock is reentrant, so the response callback
   * can call this while already holding it.
   */
  public ConfigSection getConfigSection(String brokerId) {
    synchronized (HubClient.class) {
      if (config == null) {
        return null;
      }

      switch (brokerId) {
        case "BCHK":
          return config.bchk;
        case "CBHK":
          return config.cbhk;
        case "USSL":
          return config.ussl;
        case "KGCL":
          return config.kgcl;
        case "BOCM":
          return config.bocm;
        case "AATG":
          return config.aatg;
        case "MIVONIX":
          return config.mivonix;
      }

      return null;
    }
  }

  /**
   * Returns as soon as the call is queued, and the reply is handled later on an OkHttp thread.
   * langIdx indexes LanguageCodes.languageCodes, so an out-of-range value throws
   * ArrayIndexOutOfBoundsException before anything is sent.
   */
  public void reportDeviceInfo(final Context context, int langIdx, String appVersion,
                               boolean showCBHK, boolean showBCHK, boolean showUSSL, boolean showKGCL,
                               boolean showBOCM, boolean showAATG, boolean showMIVONIX) {
    HubRequest request = new HubRequest();
    request.languageCode = LanguageCodes.languageCodes[langIdx];
    request.platform = "Android";
    request.appVersion = appVersion;
    request.osVersion = Build.VERSION.SDK_INT + "";
    request.items = new ArrayList<>();

    // Only the CBHK item takes its values from BrokerSettings. Every other item fixes
    // tradingSupported 0, ctm 1, apiHintShown 0, aatLoginEnabled 0 and an empty savedDate, and
    // differs only in id, visibility and enabled flag.
    final HubRequestItem citiData = new HubRequestItem();
    citiData.brokerId = "CBHK";
    citiData.visible = showCBHK ? 1 : 0;
    // && binds tighter than ?:, so the value is 1 only when both checks pass, and short-circuiting
    // skips getCitiTradingManager when Citi is not registered.
    citiData.tradingSupported = TradingManager.isCitiRegistered() && TradingManager.getCitiTradingManager().supportsTrading() ? 1 : 0;
    citiData.ctm = BrokerSettings.getCtm(context);
    citiData.apiHintShown = BrokerSettings.isApiHintShown(context) ? 1 : 0;
    // Reported as enabled when either AAT or ADT is on; a disabled reply later turns both off
    // together.
    citiData.enabled = BrokerSettings.isAatEnabled(context) || BrokerSettings.isAdtEnabled(context) ? 1 : 0;
    citiData.aatLoginEnabled = BrokerSettings.isAatLoginEnabled(context) ? 1 : 0;
    citiData.savedDate = BrokerSettings.getSavedDate(context);

    final HubRequestItem bchkData = new HubRequestItem();
    bchkData.brokerId = "BCHK";
    bchkData.visible = showBCHK ? 1 : 0;
    bchkData.tradingSupported = 0;
    bchkData.ctm = 1;
    bchkData.apiHintShown = 0;
    bchkData.enabled = BchkBrokerSetup.isEnabled(context) ? 1 : 0;
    bchkData.aatLoginEnabled = 0;
    bchkData.savedDate = "";

    final HubRequestItem ussData = new HubRequestItem();
    ussData.brokerId = "USSL";
    ussData.visible = showUSSL ? 1 : 0;
    ussData.tradingSupported = 0;
    ussData.ctm = 1;
    ussData.apiHintShown = 0;
    ussData.enabled = UssFeature.isEnabled(context) ? 1 : 0;
    ussData.aatLoginEnabled = 0;
    ussData.savedDate = "";

    final HubRequestItem kgclData = new HubRequestItem();
    kgclData.brokerId = "KGCL";
    kgclData.visible = showKGCL ? 1 : 0;
    kgclData.tradingSupported = 0;
    kgclData.ctm = 1;
    kgclData.apiHintShown = 0;
    kgclData.enabled = KgclBrokerSetup.isEnabled(context) ? 1 : 0;
    kgclData.aatLoginEnabled = 0;
    kgclData.savedDate = "";

    final HubRequestItem bocmData = new HubRequestItem();
    bocmData.brokerId = "BOCM";
    bocmData.visible = showBOCM ? 1 : 0;
    bocmData.tradingSupported = 0;
    bocmData.ctm = 1;
    bocmData.apiHintShown = 0;
    bocmData.enabled = RtcPreferences.isRtcEnabled(context) ? 1 : 0;
    bocmData.aatLoginEnabled = 0;
    bocmData.savedDate = "";

    final HubRequestItem aatgData = new HubRequestItem();
    aatgData.brokerId = "AATG";
    aatgData.visible = showAATG ? 1 : 0;
    aatgData.tradingSupported = 0;
    aatgData.ctm = 1;
    aatgData.apiHintShown = 0;
    aatgData.enabled = AatgBrokerSetup.isEnabled(context) ? 1 : 0;
    aatgData.aatLoginEnabled = 0;
    aatgData.savedDate = "";

    final HubRequestItem mivonixData = new HubRequestItem();
    mivonixData.brokerId = "MIVONIX";
    mivonixData.visible = showMIVONIX ? 1 : 0;
    mivonixData.tradingSupported = 0;
    mivonixData.ctm = 1;
    mivonixData.apiHintShown = 0;
    // MIVONIX reads no local setting and is always reported as enabled.
    mivonixData.enabled = 1;
    mivonixData.aatLoginEnabled = 0;
    mivonixData.savedDate = "";

    // Items go into the JSON array in this fixed order, Citi first.
    request.items.add(citiData);
    request.items.add(bchkData);
    request.items.add(ussData);
    request.items.add(kgclData);
    request.items.add(bocmData);
    request.items.add(aatgData);
    request.items.add(mivonixData);

    RequestBody body = RequestBody.create(gson.toJson(request), jsonType);

    Request httpRequest = new Request.Builder()
            .url("https://api.example/th/hub.ashx")
            .post(body)
            .build();

    // The callback holds the context until the call finishes, and both callback methods run on an
    // OkHttp worker thread, not the main thread.
    client.newCall(httpRequest).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        // A failed call is only logged, and config keeps whatever the last parsed reply left.
        Logger2.error(HubClient.tag, e);
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        String json = response.body().string();

        try {
          synchronized (HubClient.class) {
          // The new config becomes visible to getConfigSection and isReady only after the sections
          // below are decoded and applied.
          config = HubClient.this.gson.fromJson(json, HubConfig.class);

          // Besides decoding its texts, the Citi section stores css, converted with
          // AppUtils.parseIntOrZero, and the hub's savedDate in BrokerSettings.
          ConfigSection citiConfig = HubClient.this.getConfigSection("CBHK");
          if (citiConfig != null) {
            // URLDecoder turns + into a space and %XX sequences into characters, so "Hi%2C+there"
            // becomes "Hi, there". A null text stays null, and a malformed % sequence throws
            // IllegalArgumentException, which the catch below logs.
            citiConfig.primaryMessage.text = citiConfig.primaryMessage.text == null ? null : URLDecoder.decode(citiConfig.primaryMessage.text, "UTF-8");
            citiConfig.secondaryMessage.text = citiConfig.secondaryMessage.text == null ? null : URLDecoder.decode(citiConfig.secondaryMessage.text, "UTF-8");
            BrokerSettings.setCss(context, AppUtils.parseIntOrZero(citiConfig.css));
            BrokerSettings.setSavedDate(context, citiConfig.savedDate);
            // The disabled flag only switches settings off; a reply with disabled false leaves
            // local choices as they are.
            if (citiConfig.disabled) {
              // disable both AAT & ADT
              BrokerSettings.setAatEnabled(context, false);
              BrokerSettings.setAdtEnabled(context, false);
            }
          }

          // Each remaining section repeats the decode step and, when disabled, switches off only
          // its own local setting: BCHK, USSL, KGCL, AATG and MIVONIX through their setup classes,
          // and BOCM through RtcPreferences.
          ConfigSection bchkConfig = HubClient.this.getConfigSection("BCHK");
          if (bchkConfig != null) {
            bchkConfig.primaryMessage.text = bchkConfig.primaryMessage.text == null ? null : URLDecoder.decode(bchkConfig.primaryMessage.text, "UTF-8");
            bchkConfig.secondaryMessage.text = bchkConfig.secondaryMessage.text == null ? null : URLDecoder.decode(bchkConfig.secondaryMessage.text, "UTF-8");
            if (bchkConfig.disabled) {
              BchkBrokerSetup.setEnabled(context, false);
            }
          }

          ConfigSection ussConfig = HubClient.this.getConfigSection("USSL");
          if (ussConfig != null) {
            ussConfig.primaryMessage.text = ussConfig.primaryMessage.text == null ? null : URLDecoder.decode(ussConfig.primaryMessage.text, "UTF-8");
            ussConfig.secondaryMessage.text = ussConfig.secondaryMessage.text == null ? null : URLDecoder.decode(ussConfig.secondaryMessage.text, "UTF-8");
            if (ussConfig.disabled) {
              UssFeature.setEnabled(context, false);
            }
          }

          ConfigSection kgclConfig = HubClient.this.getConfigSection("KGCL");
          if (kgclConfig != null) {
            kgclConfig.primaryMessage.text = kgclConfig.primaryMessage.text == null ? null : URLDecoder.decode(kgclConfig.primaryMessage.text, "UTF-8");
            kgclConfig.secondaryMessage.text = kgclConfig.secondaryMessage.text == null ? null : URLDecoder.decode(kgclConfig.secondaryMessage.text, "UTF-8");
            if (kgclConfig.disabled) {
              KgclBrokerSetup.setEnabled(context, false);
            }
          }

          ConfigSection bocmConfig = HubClient.this.getConfigSection("BOCM");
          if (bocmConfig != null) {
            bocmConfig.primaryMessage.text = bocmConfig.primaryMessage.text == null ? null : URLDecoder.decode(bocmConfig.primaryMessage.text, "UTF-8");
            bocmConfig.secondaryMessage.text = bocmConfig.secondaryMessage.text == null ? null : URLDecoder.decode(bocmConfig.secondaryMessage.text, "UTF-8");
            if (bocmConfig.disabled) {
              // disable RTC
              RtcPreferences.setRtcEnabled(context, false);
            }
          }

          ConfigSection aatgConfig = HubClient.this.getConfigSection("AATG");
          if (aatgConfig != null) {
            aatgConfig.primaryMessage.text = aatgConfig.primaryMessage.text == null ? null : URLDecoder.decode(aatgConfig.primaryMessage.text, "UTF-8");
            aatgConfig.secondaryMessage.text = aatgConfig.secondaryMessage.text == null ? null : URLDecoder.decode(aatgConfig.secondaryMessage.text, "UTF-8");
            if (aatgConfig.disabled) {
              AatgBrokerSetup.setEnabled(context, false);
            }
          }
          ConfigSection mivonixConfig = HubClient.this.getConfigSection("MIVONIX");
          if (mivonixConfig != null) {
            mivonixConfig.primaryMessage.text = mivonixConfig.primaryMessage.text == null ? null : URLDecoder.decode(mivonixConfig.primaryMessage.text, "UTF-8");
            mivonixConfig.secondaryMessage.text = mivonixConfig.secondaryMessage.text == null ? null : URLDecoder.decode(mivonixConfig.secondaryMessage.text, "UTF-8");
            if (mivonixConfig.disabled) {
              MivonixBrokerSetup.setEnabled(context, false);
            }
          }
          }

        } catch (Exception e) {
          // Any exception from parsing, decoding or a settings call ends processing here and is
          // only logged. Sections handled before it keep their changes, and config keeps the value
          // already assigned.
          Logger2.error(HubClient.tag, e);
        }
      }
    });
  }
}
