/*
 * Persists the app's settings in Android SharedPreferences and rebuilds them into Setting,
 * ChartSetting and MyPortfolioRecord objects. Most save methods read one or a few extras from a
 * Setting and write them under a differently named key in the "MWinner" file. Chart values go to
 * "market_plus_chart", cookies and the gender flag go to "market_plus_ad", and the two UUIDs and
 * the ubdg URI each have their own file. getSetting is the main reader: it may first migrate an
 * SQLite database, then reads every key back with defaults and parses the semicolon-joined lists.
 * Each writer and its reader hard-code the same key, so the two must stay paired.
 */
package com.valletro.mwinner;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.valletro.android.dm.model.MyPortfolioRecord;
import com.valletro.dzh.R;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.util.WatchlistSettings;
import com.google.gson.Gson;

import app.common.LogonConfig;
import app.theme.ChartUrlBuilder;
import exchange.ExchangeSymbols;

import com.google.common.base.Splitter;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

/**
 * Every member is static and takes a Context, so the class holds no instance state. Each call
 * fetches the preferences file by name. Edits saved with apply are visible to later reads in the
 * same process before they reach disk, while commit blocks until the write is done.
 */
public class PreferenceStore {

    /**
     * saveDeviceId writes under this key and getSetting reads from it. The AppConstants suffix
     * makes it differ from the bare "aa_device_id" extra name, so changing the suffix leaves any
     * earlier stored id unread.
     */
    public static final String deviceIdKey = "aa_device_id" + AppConstants.deviceIdSuffix;

    /**
     * Returns one UUID that is generated once and then reused. An empty stored value, which is
     * also the default when the key is absent, triggers a new random UUID. That UUID is saved
     * before it is returned, so later calls and other readers of the "mw_uuid" file get the same
     * id.
     */
    public static String getUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mw_uuid", Context.MODE_PRIVATE);
        String uuid = prefs.getString("mw_uuid", "");
        if (uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("mw_uuid", uuid);
            // commit finishes the disk write before returning, so the new id is kept even if the
            // process ends right after this call.
            editor.commit();
        }
        return uuid;
    }

    /**
     * Copies only the is_login flag, falling back to false, into market_plus_is_login. getSetting
     * reads it back into is_login on its non-migration path, and migrateLegacyDatabase writes the
     * same key.
     */
    public static void saveLoginState(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("market_plus_is_login", setting.getBooleanExtra("is_login", false));
        editor.commit();
    }

    /**
     * Stores the tradable stock tab index. 86 is also the default getSetting uses when it reads
     * tradable_stock_nb_tab back, so an unset value round-trips unchanged.
     */
    public static void saveTradableStockNbTab(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("tradable_stock_nb_tab", setting.getIntExtra("tradable_stock_nb_tab", 86));
        editor.commit();
    }

    /**
     * A second UUID, independent of getUuid, kept in "MWinner" rather than "mw_uuid", so the two
     * ids differ. Unlike getUuid it treats both null and empty as missing, and it saves with
     * apply, which returns before the disk write. Later reads in this process still see the value
     * at once.
     */
    public static String getUuidForLog(Context context) {
        final String MW_UUID = "mw_uuid_for_log";

        SharedPreferences prefs = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        String uuid = prefs.getString(MW_UUID, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(MW_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * Saves the keypad shortcut flag with true as the fallback. getSetting reads this key with a
     * default that depends on screen size, so that default applies only when nothing was ever
     * saved here.
     */
    public static void saveShowKeypadShortcut(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("prefs_is_show_keypad_shortcut", setting.getBooleanExtra("is_show_keypad_shortcut", true));
        editor.commit();
    }

    /**
     * Stores the caller's string as given, asynchronously through apply. A null string removes the
     * key, because putString with null acts as remove.
     */
    public static void saveUsMarketMoversSetting(Context context, String setting) {
        SharedPreferences pref = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("us_market_movers_setting", setting);
        editor.apply();
    }

    /**
     * Reads the URI saved by saveUbdgUri from the separate "ubdg" file. It falls back to a
     * built-in base URI when nothing has been stored.
     */
    public static String getUbdgUri(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("ubdg", Context.MODE_PRIVATE);
        return preferences.getString("ubdg_uri", "http://data1.example/ubdg/");
    }

    /**
     * A null context makes this a silent no-op instead of a crash. getKeyboardType reads the value
     * back with 0 as its default.
     */
    public static void saveKeyboardType(Context context, int keyboardType) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("prefs_keyboard_type", keyboardType);
        editor.apply();
    }

    /**
     * Writes to the "ubdg" file, not to "MWinner", so it must stay paired with getUbdgUri. commit
     * makes the new URI durable before returning.
     */
    public static void saveUbdgUri(Context context, String ubdgUri) {
        SharedPreferences preferences = context.getSharedPreferences("ubdg", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ubdg_uri", ubdgUri);
        editor.commit();
    }

    // migrate the legacy database into preferences
    public static void migrateLegacyDatabase(Context context, Setting setting) {
        // openOrCreateDatabase creates an empty "MWinner" database if none exists. The
        // sqlite_master probe below is what decides whether there is anything to migrate.
        SQLiteDatabase db = context.openOrCreateDatabase("MWinner", Context.MODE_PRIVATE, null);
        // Zero rows from sqlite_master mean there is no user table. On that path the cursor and
        // the database are closed before the early return, and the database file is left in place.
        Cursor cur = db.rawQuery("select name from sqlite_master where type = 'table' AND name = 'user'", null);
        if (cur.getCount() == 0) {
            // table "user" does not exist, do nothing
            cur.close();
            db.close();
            return;
        }
        cur.close();
        // Only the first row is examined. moveToNext on a fresh cursor moves to row 0, and any
        // later rows are ignored.
        cur = db.rawQuery("select * from user", null);
        // get login parameter of the last legacy login user
        if (cur.moveToNext()) {
            // Credentials are carried over only when auto_login is 1. Otherwise nothing is
            // written, but the database is still deleted below.
            if (cur.getInt(cur.getColumnIndex("auto_login")) == 1) {
                SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // session expiry of 5 days
                editor.putString("market_plus_user_id", cur.getString(cur.getColumnIndex("user_id")).trim());
                // The user id and password are trimmed both here and when they are copied into the
                // Setting. Whitespace around the database values never reaches preferences or the
                // caller.
                editor.putString("market_plus_password", cur.getString(cur.getColumnIndex("password")).trim());
                // The same value is also put into the Setting below, so the caller sees the
                // migrated expiry without reading preferences again. Without it, getSetting's
                // default would be 24 × 60 × 60 × 1000 = 86400000 ms.
                editor.putInt("market_plus_session_expiry", 432000000);
                editor.putBoolean("market_plus_is_login", true);
                editor.commit();
                // load to current setting object
                setting.putExtra("user_id", cur.getString(cur.getColumnIndex("user_id")).trim());
                setting.putExtra("password", cur.getString(cur.getColumnIndex("password")).trim());
                setting.putExtra("session_expiry", 432000000);
                setting.putExtra("is_login", true);
            }
        }
        cur.close();
        db.close();
        // The file is deleted after both handles are closed. getSetting calls this method only
        // when the stored version code is below 19, and this method never writes
        // apps_version_code.
        context.deleteDatabase("MWinner");
    }

    // save show time of keypad shortcut cover
    public static void saveKeypadCoverShowTime(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The extra keypad_shortcut_show_timestamp is stored under keypad_cover_show_ts, the key
        // getSetting reads back into the same extra. 0 is the fallback when the Setting lacks it.
        // saveKeypadShortcutTimestamp delegates here.
        editor.putLong("keypad_cover_show_ts", setting.getLongExtra("keypad_shortcut_show_timestamp", 0));
        editor.commit();
    }

    // save up down color setting
    public static void saveUpDownColor(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Writes 0 when the extra is missing, while getSetting reads up_down_color with -1 as its
        // default. A value that was never saved and a saved fallback therefore read back
        // differently.
        editor.putInt("up_down_color", setting.getIntExtra("up_down_color", 0));
        editor.commit();
    }

    /**
     * Reports whether saveChinaConceptPushModified has ever run. In this class the flag is only
     * ever set to true and is never cleared.
     */
    public static boolean isChinaConceptPushModified(Context context) {
        return context.getSharedPreferences("MWinner", Context.MODE_PRIVATE).getBoolean("modify_china_concept_stock_push_setting", false);
    }

    // save language setting
    public static void saveLanguage(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Falls back to 0 here, whereas getLanguage and getSetting fall back to
        // AppUtils.getChineseVariant. Saving from a Setting that has no language extra therefore
        // stores 0 instead of the system-derived default.
        editor.putInt("language", setting.getIntExtra("language", 0));
        editor.commit();
    }

    // save usdi chart setting
    public static void saveUsdiChart(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A null usdi_chart removes the key, because putString with null acts as remove. The next
        // getSetting then returns its "5D" default.
        editor.putString("market_plus_usdi_chart", setting.getStringExtra("usdi_chart"));
        editor.commit();
    }

    /**
     * Compares calendar dates, not elapsed time. It returns false at once when the stored time is
     * 0, meaning no share has been recorded by saveLastNewsShareDate.
     */
    public static boolean isLastNewsShareDateToday(Context context) {
        long lastShareTime = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE).getLong("prefs_last_news_share_date", 0);
        if (lastShareTime == 0) {
            return false;
        }
        // Both instants are turned into LocalDate at a fixed UTC+8 offset. A share at 23:59 and a
        // check at 00:01 the next day in UTC+8 therefore count as different days, even though only
        // two minutes passed.
        LocalDate localDateNow = new LocalDate(AppUtils.getServerTime(), DateTimeZone.forOffsetHours(8));
        LocalDate localDateDesire = new LocalDate(lastShareTime, DateTimeZone.forOffsetHours(8));
        AppUtils.logInfo("DataStorage", "[isLastNewsShareDateToday] now: " + localDateNow + "  ,  last: " + localDateDesire);
        return localDateNow.equals(localDateDesire);
    }

    // save last access page
    public static void saveLastAccessPage(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The fallback -1 matches getSetting's default for last_access_page, so an absent extra
        // round-trips as -1.
        editor.putInt("market_plus_last_access_page", setting.getIntExtra("last_access_page", -1));
        editor.commit();
    }

    // save user access level
    public static void saveUserAccessLevel(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // -1 is the fallback on both write and read. shouldShowLaunchScreen treats any
        // user_access_level above 0 as a paid user, so storing -1 or 0 makes the user unpaid
        // there.
        editor.putInt("market_plus_user_access_level", setting.getIntExtra("user_access_level", -1));
        editor.commit();
    }

    /**
     * Defaults to true when saveTradingEnabled has never run, the opposite of the watchlist flag,
     * which defaults to false.
     */
    public static boolean isTradingEnabled(Context context) {
        return context.getSharedPreferences("MWinner", Context.MODE_PRIVATE).getBoolean("market_plus_enable_trading", true);
    }


    // save last access quote type
    public static void saveLastAccessQuoteType(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The extra last_access_quote is stored under last_access_quote_type. getSetting maps it
        // back, and both sides use fallback 2. saveLastAccessQuote delegates here.
        editor.putInt("last_access_quote_type", setting.getIntExtra("last_access_quote", 2));
        editor.commit();
    }

    //save user gender selected
    public static void saveUserGender(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stores -1 when the gender extra is missing, the same default getSetting reads back for
        // user_gender.
        editor.putInt("user_gender", setting.getIntExtra("user_gender", -1));
        editor.commit();
    }

    /**
     * False until markUmpConsentShown sets the flag. No method in this class sets it back to
     * false.
     */
    public static boolean isUmpConsentShown(Context context) {
        return context.getSharedPreferences("MWinner", Context.MODE_PRIVATE).getBoolean("prefs_is_ump_consent_shown", false);
    }

    /**
     * Save last location
     *
     * @param context  application context
     * @param settings setting to be saved
     */
    public static void saveLastLocation(Context context, Setting settings) {
        SharedPreferences prefs = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A null last_location removes the key, and getSetting then returns "" for it.
        editor.putString("market_plus_last_location", settings.getStringExtra("last_location"));
        editor.commit();
    }

    /**
     * Save last User ID
     *
     * @param context
     * @param setting
     */
    public static void saveUserId(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The user id is trimmed before it is saved. trim is called directly on the extra, so the
        // Setting must hold a non-null user_id when this runs.
        editor.putString("market_plus_user_id", setting.getStringExtra("user_id").trim());
        editor.commit();
    }

    /**
     * Check if trading is enabled on watchlist
     *
     * @param context
     * @return the status for enabling/disabling trading in watchlist
     */
    public static boolean isWatchlistTradingEnabled(Context context) {
        // Defaults to false, the opposite of isTradingEnabled. saveWatchlistTradingEnabled and
        // saveUserEnabledTrade write this key.
        return context.getSharedPreferences("MWinner", Context.MODE_PRIVATE).getBoolean("watchlist_enable_trading", false);
    }

    /**
     * Saved as a string rather than a long, so its format is whatever the caller put in the
     * Setting. getSetting returns "" when nothing is stored.
     */
    public static void saveLastLocationLoggingTime(Context context, Setting settings) {
        SharedPreferences prefs = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("market_plus_last_location_logging_time", settings.getStringExtra("last_location_logging_time"));
        editor.commit();
    }

    /**
     * Written with apply, so the disk write is asynchronous. The fallback 1 matches getSetting's
     * default for web_indices_tab.
     */
    public static void saveWebIndicesTab(Context context, Setting setting) {
        SharedPreferences prefs = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("prefs_web_indices_tab", setting.getIntExtra("web_indices_tab", 1));
        editor.apply();
    }

    /**
     * The extra teletext_dual_qual_code is stored under market_plus_teletext_dual_qual_code with
     * 388 as the fallback, the same default getSetting reads. saveTeletextDualQuoteCode delegates
     * here.
     */
    public static void saveTeletextDualQualCode(Context context, Setting settings) {
        SharedPreferences prefs = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("market_plus_teletext_dual_qual_code", settings.getIntExtra("teletext_dual_qual_code", 388));
        editor.apply();
    }

    /**
     * Stores the last_login_id extra untrimmed, possibly null, in which case the key is removed.
     * getSetting reads it back with a null default, but only on its non-migration path.
     */
    public static void saveLastLoginUserId(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("market_plus_last_login_user_id", setting.getStringExtra("last_login_id"));
        editor.commit();
    }

    /**
     * save money flow and transaction log tabs
     *
     * @param context
     * @param setting
     */
    public static void saveMoneyFlowAndTransactionLogTabs(Context context, Setting setting) {
        SharedPreferences pref = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Both tab indices go into one editor and one commit, so they are applied together.
        // getSetting reads each back with 0 as its default.
        editor.putInt("pref_money_flow_tab", setting.getIntExtra("money_flow_tab", 0));
        editor.putInt("pref_transaction_log_tab", setting.getIntExtra("transaction_log_tab", 0));
        editor.commit();
    }

    /**
     * Save the data provider information from the grey market snapshot
     *
     * @param context
     * @param setting
     */
    public static void saveGreyMarketDataProvider(Context context, Setting setting) {
        SharedPreferences pref = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        // The chained edit, put and apply writes asynchronously. getSetting reads the provider
        // back with null as its default, so callers must handle null until one is saved.
        pref.edit().putString("prefs_gm_data_provider", setting.getStringExtra("grey_market_data_provider")).apply();
    }

    // save listed IPO tab
    public static void saveListedIpoTab(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The extra name listed_ipos_tab differs from the key market_plus_listed_ipo_tab.
        // getSetting maps the key back to listed_ipos_tab, and both sides use fallback 1.
        editor.putInt("market_plus_listed_ipo_tab", setting.getIntExtra("listed_ipos_tab", 1));
        editor.commit();
    }

    // save position
    public static void saveMarketCategoryPositions(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Every int array is stored as a ";"-joined string, for example {2, 0} becomes "2;0", and
        // getSetting turns it back into an int array with parseInts. joinInts reads each array's
        // length, so every extra listed here must be a non-null array when this method is called.
        editor.putString("market_plus_top20_market_category", joinInts(setting.getIntArrayExtra("top20_market_category_position"), ";"));
        editor.putString("market_plus_top20_data_type", joinInts(setting.getIntArrayExtra("top20_data_type_position"), ";"));
        editor.putString("market_plus_etf_type", joinInts(setting.getIntArrayExtra("etf_type_position"), ";"));
        editor.putString("market_plus_etf_data_type", joinInts(setting.getIntArrayExtra("etf_data_type_position"), ";"));
        editor.putString("market_plus_indices_constituent_type", joinInts(setting.getIntArrayExtra("indices_constituent_type_position"), ";"));
        editor.putString("market_plus_indices_constituent_data_type", joinInts(setting.getIntArrayExtra("indices_constituent_data_type_position"), ";"));
        editor.putString("market_plus_industry_constituent_type", joinInts(setting.getIntArrayExtra("industry_constituent_type_position"), ";"));
        editor.putString("market_plus_industry_constituent_data_type", joinInts(setting.getIntArrayExtra("industry_constituent_data_type_position"), ";"));
        editor.putString("market_plus_industry_top20_type", joinInts(setting.getIntArrayExtra("industry_top20_type_position"), ";"));
        editor.putString("market_plus_industry_top20_data_type", joinInts(setting.getIntArrayExtra("industry_top20_data_type_position"), ";"));
        editor.putString("market_plus_52_week_high_low_type", joinInts(setting.getIntArrayExtra("_52_week_high_low_position"), ";"));
        editor.putString("market_plus_52_week_high_low_data_type", joinInts(setting.getIntArrayExtra("_52_week_high_low_data_type_position"), ";"));
        editor.putString("market_plus_related_warrants_type", joinInts(setting.getIntArrayExtra("related_warrants_position"), ";"));
        editor.putString("market_plus_related_warrants_data_type", joinInts(setting.getIntArrayExtra("related_warrants_data_type_position"), ";"));
        editor.putString("market_plus_related_cbbcs_type", joinInts(setting.getIntArrayExtra("related_cbbcs_position"), ";"));
        editor.putString("market_plus_related_cbbcs_data_type", joinInts(setting.getIntArrayExtra("related_cbbcs_data_type_position"), ";"));
        editor.putString("market_plus_latest_search_data_type", joinInts(setting.getIntArrayExtra("latest_search_data_type_position"), ";"));
        editor.putString("market_plus_a_share_latest_search_data_type", joinInts(setting.getIntArrayExtra("a_share_latest_search_data_type_position"), ";"));
        // Region ids use the same encoding as the position arrays. getSetting reads this key with
        // the default "1".
        editor.putString("market_plus_indices_region_id", joinInts(setting.getIntArrayExtra("indices_regions_id"), ";"));
        editor.putString("market_plus_my_portfolio_1_data_type", joinInts(setting.getIntArrayExtra("my_portfolio_1_data_type_position"), ";"));
        editor.putString("market_plus_my_portfolio_2_data_type", joinInts(setting.getIntArrayExtra("my_portfolio_2_data_type_position"), ";"));
        editor.putString("market_plus_my_portfolio_3_data_type", joinInts(setting.getIntArrayExtra("my_portfolio_3_data_type_position"), ";"));
        editor.putString("market_plus_my_portfolio_1_data_type_sh", joinInts(setting.getIntArrayExtra("my_portfolio_1_data_type_position_sh"), ";"));
        editor.putString("market_plus_my_portfolio_2_data_type_sh", joinInts(setting.getIntArrayExtra("my_portfolio_2_data_type_position_sh"), ";"));
        editor.putString("market_plus_my_portfolio_3_data_type_sh", joinInts(setting.getIntArrayExtra("my_portfolio_3_data_type_position_sh"), ";"));
        editor.putString("market_plus_related_securities_data_type", joinInts(setting.getIntArrayExtra("related_securities_data_type_position"), ";"));
        editor.putString("market_plus_a_share_indices_constituent_position", joinInts(setting.getIntArrayExtra("a_share_index_category_pos"), ";"));
        editor.putString("market_plus_a_share_indices_constituent_data_type", joinInts(setting.getIntArrayExtra("a_share_index_data_type_pos"), ";"));
        editor.putString("market_plus_top_20_h_share_category_pos", joinInts(setting.getIntArrayExtra("top_20_h_share_category_pos"), ";"));
        editor.putString("market_plus_top_20_h_share_date_type_pos", joinInts(setting.getIntArrayExtra("top_20_h_share_date_type_pos"), ";"));
        editor.putString("market_plus_top_20_a_share_category_pos", joinInts(setting.getIntArrayExtra("top_20_a_share_category_pos"), ";"));
        editor.putString("market_plus_top_20_a_share_date_type_pos", joinInts(setting.getIntArrayExtra("top_20_a_share_date_type_pos"), ";"));
        editor.putString("market_plus_us_share_date_type_pos", joinInts(setting.getIntArrayExtra("us_share_data_type_pos"), ";"));
        editor.putString("market_plus_top_20_sz_h_share_category_pos", joinInts(setting.getIntArrayExtra("top_20_sz_h_share_category_pos"), ";"));
        editor.putString("market_plus_top_20_sz_h_share_date_type_pos", joinInts(setting.getIntArrayExtra("top_20_sz_h_share_date_type_pos"), ";"));
        editor.putString("market_plus_top_20_sz_a_share_category_pos", joinInts(setting.getIntArrayExtra("top_20_sz_a_share_category_pos"), ";"));
        editor.putString("market_plus_top_20_sz_a_share_date_type_pos", joinInts(setting.getIntArrayExtra("top_20_sz_a_share_date_type_pos"), ";"));
        editor.putString("leveraged_inverse_etfs_category_pos", joinInts(setting.getIntArrayExtra("leveraged_inverse_etfs_category_pos"), ";"));
        editor.putString("leveraged_inverse_etfs_data_type_pos", joinInts(setting.getIntArrayExtra("leveraged_inverse_etfs_data_type_pos"), ";"));
        // These four keys have no market_plus_ prefix, and the matching reads in getSetting use
        // the same unprefixed names. Adding a prefix on one side only would stop the values from
        // round-tripping.
        editor.putString("us_china_concept_data_type_position", joinInts(setting.getIntArrayExtra("us_china_concept_data_type_position"), ";"));
        editor.putString("us_most_viewed_data_type_position", joinInts(setting.getIntArrayExtra("us_most_viewed_data_type_position"), ";"));
        editor.putString("us_most_leading_type_position", joinInts(setting.getIntArrayExtra("us_most_leading_type_position"), ";"));
        editor.putString("us_most_leading_data_type_position", joinInts(setting.getIntArrayExtra("us_most_leading_data_type_position"), ";"));

        // The _zoom keys mirror the set above and are read back in getSetting with their own
        // defaults. Several zoom data type defaults there are "1" where the normal ones are "0".
        editor.putString("market_plus_top20_market_category_zoom", joinInts(setting.getIntArrayExtra("top20_market_category_position_zoom"), ";"));
        editor.putString("market_plus_top20_data_type_zoom", joinInts(setting.getIntArrayExtra("top20_data_type_position_zoom"), ";"));
        editor.putString("market_plus_etf_type_zoom", joinInts(setting.getIntArrayExtra("etf_type_position_zoom"), ";"));
        editor.putString("market_plus_etf_data_type_zoom", joinInts(setting.getIntArrayExtra("etf_data_type_position_zoom"), ";"));
        editor.putString("market_plus_indices_constituent_type_zoom", joinInts(setting.getIntArrayExtra("indices_constituent_type_position_zoom"), ";"));
        editor.putString("market_plus_indices_constituent_data_type_zoom", joinInts(setting.getIntArrayExtra("indices_constituent_data_type_position_zoom"), ";"));
        editor.putString("market_plus_industry_constituent_type_zoom", joinInts(setting.getIntArrayExtra("industry_constituent_type_position_zoom"), ";"));
        editor.putString("market_plus_industry_constituent_data_type_zoom", joinInts(setting.getIntArrayExtra("industry_constituent_data_type_position_zoom"), ";"));
        editor.putString("market_plus_industry_top20_type_zoom", joinInts(setting.getIntArrayExtra("industry_top20_type_position_zoom"), ";"));
        editor.putString("market_plus_industry_top20_data_type_zoom", joinInts(setting.getIntArrayExtra("industry_top20_data_type_position_zoom"), ";"));
        editor.putString("market_plus_52_week_high_low_type_zoom", joinInts(setting.getIntArrayExtra("_52_week_high_low_position_zoom"), ";"));
        editor.putString("market_plus_52_week_high_low_data_type_zoom", joinInts(setting.getIntArrayExtra("_52_week_high_low_data_type_position_zoom"), ";"));
        editor.putString("market_plus_related_warrants_type_zoom", joinInts(setting.getIntArrayExtra("related_warrants_position_zoom"), ";"));
        editor.putString("market_plus_related_warrants_data_type_zoom", joinInts(setting.getIntArrayExtra("related_warrants_data_type_position_zoom"), ";"));
        editor.putString("market_plus_related_cbbcs_type_zoom", joinInts(setting.getIntArrayExtra("related_cbbcs_position_zoom"), ";"));
        editor.putString("market_plus_related_cbbcs_data_type_zoom", joinInts(setting.getIntArrayExtra("related_cbbcs_data_type_position_zoom"), ";"));
        editor.putString("market_plus_latest_search_data_type_zoom", joinInts(setting.getIntArrayExtra("latest_search_data_type_position_zoom"), ";"));
        editor.putString("market_plus_a_share_latest_search_data_type_zoom", joinInts(setting.getIntArrayExtra("a_share_latest_search_data_type_position_zoom"), ";"));
        editor.putString("market_plus_indices_region_id_zoom", joinInts(setting.getIntArrayExtra("indices_regions_id_zoom"), ";"));
        editor.putString("market_plus_my_portfolio_1_data_type_zoom", joinInts(setting.getIntArrayExtra("my_portfolio_1_data_type_position_zoom"), ";"));
        editor.putString("market_plus_my_portfolio_2_data_type_zoom", joinInts(setting.getIntArrayExtra("my_portfolio_2_data_type_position_zoom"), ";"));
        editor.putString("market_plus_my_portfolio_3_data_type_zoom", joinInts(setting.getIntArrayExtra("my_portfolio_3_data_type_position_zoom"), ";"));
        editor.putString("market_plus_my_portfolio_1_data_type_sh_zoom", joinInts(setting.getIntArrayExtra("my_portfolio_1_data_type_position_sh_zoom"), ";"));
        editor.putString("market_plus_my_portfolio_2_data_type_sh_zoom", joinInts(setting.getIntArrayExtra("my_portfolio_2_data_type_position_sh_zoom"), ";"));
        editor.putString("market_plus_my_portfolio_3_data_type_sh_zoom", joinInts(setting.getIntArrayExtra("my_portfolio_3_data_type_position_sh_zoom"), ";"));
        editor.putString("market_plus_related_securities_data_type_zoom", joinInts(setting.getIntArrayExtra("related_securities_data_type_position_zoom"), ";"));
        editor.putString("market_plus_a_share_indices_constituent_position_zoom", joinInts(setting.getIntArrayExtra("a_share_index_category_pos_zoom"), ";"));
        editor.putString("market_plus_a_share_indices_constituent_data_type_zoom", joinInts(setting.getIntArrayExtra("a_share_index_data_type_pos_zoom"), ";"));
        editor.putString("market_plus_top_20_h_share_category_pos_zoom", joinInts(setting.getIntArrayExtra("top_20_h_share_category_pos_zoom"), ";"));
        editor.putString("market_plus_top_20_h_share_date_type_pos_zoom", joinInts(setting.getIntArrayExtra("top_20_h_share_date_type_pos_zoom"), ";"));
        editor.putString("market_plus_top_20_a_share_category_pos_zoom", joinInts(setting.getIntArrayExtra("top_20_a_share_category_pos_zoom"), ";"));
        editor.putString("market_plus_top_20_a_share_date_type_pos_zoom", joinInts(setting.getIntArrayExtra("top_20_a_share_date_type_pos_zoom"), ";"));
        editor.putString("market_plus_us_share_date_type_pos_zoom", joinInts(setting.getIntArrayExtra("us_share_data_type_pos_zoom"), ";"));
        editor.putString("market_plus_top_20_sz_h_share_category_pos_zoom", joinInts(setting.getIntArrayExtra("top_20_sz_h_share_category_pos_zoom"), ";"));
        editor.putString("market_plus_top_20_sz_h_share_date_type_pos_zoom", joinInts(setting.getIntArrayExtra("top_20_sz_h_share_date_type_pos_zoom"), ";"));
        editor.putString("market_plus_top_20_sz_a_share_category_pos_zoom", joinInts(setting.getIntArrayExtra("top_20_sz_a_share_category_pos_zoom"), ";"));
        editor.putString("market_plus_top_20_sz_a_share_date_type_pos_zoom", joinInts(setting.getIntArrayExtra("top_20_sz_a_share_date_type_pos_zoom"), ";"));
        editor.putString("leveraged_inverse_etfs_category_pos_zoom", joinInts(setting.getIntArrayExtra("leveraged_inverse_etfs_category_pos_zoom"), ";"));
        editor.putString("leveraged_inverse_etfs_data_type_pos_zoom", joinInts(setting.getIntArrayExtra("leveraged_inverse_etfs_data_type_pos_zoom"), ";"));
        editor.putString("us_china_concept_data_type_position_zoom", joinInts(setting.getIntArrayExtra("us_china_concept_data_type_position_zoom"), ";"));
        editor.putString("us_most_viewed_data_type_position_zoom", joinInts(setting.getIntArrayExtra("us_most_viewed_data_type_position_zoom"), ";"));
        editor.putString("us_most_leading_data_type_position_zoom", joinInts(setting.getIntArrayExtra("us_most_leading_data_type_position_zoom"), ";"));
        editor.putString("us_most_leading_type_position_zoom", joinInts(setting.getIntArrayExtra("us_most_leading_type_position_zoom"), ";"));
        // A single commit covers both the normal and the zoom positions, so they are applied
        // together rather than one group at a time.
        editor.commit();
    }

    /**
     * Stores the news tab identifier as a string with apply. getNewsTab returns "headline" until
     * something is saved here.
     */
    public static void saveNewsTab(Context context, String newsType) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        preferences.edit().putString("prefs_news_tab", newsType).apply();
    }

    public static void saveLivePickSettings(Context context, Setting settings) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Rating and model id both fall back to 5, the same defaults getSetting uses when it reads
        // them back.
        editor.putInt("market_plus_live_pick_rating", settings.getIntExtra("live_pick_rating", 5));
        // The model id key is spelled lmarket_plus_ive_pick_model_id both here and in getSetting.
        // The two spellings must stay identical, or saved model ids stop being read.
        editor.putInt("lmarket_plus_ive_pick_model_id", settings.getIntExtra("live_pick_model_id", 5));
        editor.commit();
    }

    /**
     * Saves the zoom and headline-zoom flags. Then, when zoom is off, it calls
     * WatchlistSettings.setAllDataFields(4) for this context after the commit, so the flags are
     * already on disk when that runs. getSetting uses the stored zoom flag only when
     * MainActivity.isLargeLayout is set.
     */
    public static void saveZoomSettings(Context context, Setting settings) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("zoom", settings.getBooleanExtra("zoom", false));
        // The extra news_headline_zoom_mode is stored under news_headline_zoom. getSetting applies
        // the reverse mapping, and both sides default to false.
        editor.putBoolean("news_headline_zoom", settings.getBooleanExtra("news_headline_zoom_mode", false));
        editor.commit();
        if (!settings.getBooleanExtra("zoom", false)) {
            WatchlistSettings.getInstance(context).setAllDataFields(4);
        }
    }

    /**
     * Sets the flag read by isUmpConsentShown to true, using apply. Nothing in this class resets
     * it.
     */
    public static void markUmpConsentShown(Context context) {
        context.getSharedPreferences("MWinner", Context.MODE_PRIVATE).edit().putBoolean("prefs_is_ump_consent_shown", true).apply();
    }

    // save live video id
    public static void saveLiveVideoId(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A null live_video_id removes the key. getSetting then returns "0" as text.
        editor.putString("prefs_live_video_id", setting.getStringExtra("live_video_id"));
        editor.commit();
    }

    //app open ad logic & preference:
    public static boolean shouldShowInternalBanner(Context context, long expirationTime) {
        // Decides from the time elapsed since the last saved crazy ad show. Paid users and an
        // expirationTime of 0 always get true. Otherwise it returns true once |now − last| reaches
        // expirationTime. For example, last = 1000, now = 4600 and expirationTime = 3000 give 3600
        // ≥ 3000, so true; with 5000 the result is false. With no saved show time, last is 0 and
        // the difference is the whole current time.
        long nowMS = AppUtils.getServerTime();
        long lastCrazyAdShowTime = getCrazyAdLastShowTime(context);

        boolean isPaidUser = false;
        // Only a MainActivity context can mark the user as paid, through hasFullAccess. Any other
        // Context is treated as an unpaid user.
        if (context instanceof MainActivity && ((MainActivity) context).hasFullAccess()) isPaidUser = true;

        AppUtils.logInfo("DataStorage", String.format("[shouldInternalBannerShow] nowMS=%d, lastCrazyAdShowTime=%d, expirationTime=%d", nowMS, lastCrazyAdShowTime, expirationTime));
        AppUtils.logInfo("DataStorage", String.format("[shouldInternalBannerShow] diff=%d, isPaidUser=%s", Math.abs(nowMS - lastCrazyAdShowTime), isPaidUser));

        if (isPaidUser || expirationTime == 0) {
            return true;
        }
        // Math.abs measures a saved time later than now by its distance as well, so the difference
        // cannot be negative.
        return (Math.abs(nowMS - lastCrazyAdShowTime) >= expirationTime);
    }

    /**
     * The extra aacloud_auto_backup is stored under market_plus_aacloud_backup, the key getSetting
     * reads back into the same extra. Both sides default to false.
     */
    public static void saveAacloudBackup(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("market_plus_aacloud_backup", setting.getBooleanExtra("aacloud_auto_backup", false));
        editor.commit();
    }

    // save chart related settings
    public static void saveMainChartTypes(Context context, ChartSetting setting) {
        SharedPreferences preferences = context.getSharedPreferences("market_plus_chart", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // These keys are the same ones saveLandscapeChartSettings writes, but here the fallback is
        // 0 instead of 1. Only the stock, futures and forex main chart types are written; the US
        // main chart type is left unchanged.
        editor.putInt("market_plus_main_chart_type", setting.getIntExtra("main_chart_type", 0));
        editor.putInt("market_plus_futures_main_chart_type", setting.getIntExtra("futures_main_chart_type", 0));
        editor.putInt("market_plus_forex_main_chart_type", setting.getIntExtra("forex_main_chart_type", 0));
        editor.commit();
    }

    /**
     * Decides whether to show the launch screen in three steps. An unpaid user with no saved crazy
     * ad show gets false. An unpaid user with a nonzero splash_screen_show_time gets true once
     * |now − lastCrazyAd| reaches that interval. Everyone else, including paid users, gets true
     * only if a launch screen was recorded before on a different UTC+8 date.
     */
    public static boolean shouldShowLaunchScreen(Context context) {
        long nowMS = AppUtils.getServerTime();
        long lastCrazyAdShowTime = getCrazyAdLastShowTime(context);

        boolean isPaidUser = false;
        // Paid status here comes from user_access_level > 0 in the activity's Setting, not from
        // hasFullAccess as in shouldShowInternalBanner. The two checks can therefore disagree for
        // the same user.
        if (context instanceof MainActivity && ((MainActivity) context).getSetting().getIntExtra("user_access_level", -1) > 0) isPaidUser = true;

        long splashScreenShowTime = getSplashScreenShowTime(context);

        if (!isPaidUser && lastCrazyAdShowTime == 0) {
            return false;
        }
        if (!isPaidUser && splashScreenShowTime != 0) {
            // For example, splashScreenShowTime = 3600000 with the last crazy ad 7200000 ms ago
            // gives 7200000 ≥ 3600000, so true. With the last crazy ad 1800000 ms ago the result
            // is false.
            if (Math.abs(nowMS - lastCrazyAdShowTime) >= splashScreenShowTime) {
                return true;
            } else {
                return false;
            }
        }

        long lastLaunchScreenShowTime = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE).getLong("market_plus_launch_screen_last_show_time", 0);
        // If saveLaunchScreenShowTime has never run, the result is false. This date rule never
        // triggers a first showing on its own.
        if (lastLaunchScreenShowTime == 0) {
            return false;
        }

        LocalDate localDateNow = new LocalDate(AppUtils.getServerTime(), DateTimeZone.forOffsetHours(8));
        LocalDate localDateDesire = new LocalDate(lastLaunchScreenShowTime, DateTimeZone.forOffsetHours(8));
        AppUtils.logInfo("DataStorage", "[shouldShouldScreenShow] now: " + localDateNow + "  ,  last: " + localDateDesire);
        // True only when the last recorded showing falls on a different UTC+8 date. As long as
        // saveLaunchScreenShowTime runs after each showing, this path allows at most one showing
        // per calendar day.
        return !localDateNow.equals(localDateDesire);
    }

    /**
     * Kept as a string. getSetting reads it back with null as the default, so readers must handle
     * null until a time is saved.
     */
    public static void saveAacloudAutoBackupTime(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("market_plus_aacloud_auto_backup_last_update_time", setting.getStringExtra("aacloud_auto_backup_last_update_time"));
        editor.commit();
    }

    /**
     * Stores the main menu ad config JSON as raw text without parsing it, using apply. Its getter
     * returns "" before the first save. The update time is kept under a separate key by its own
     * save method.
     */
    public static void saveOpenxConfigMainMenuAd(Context context, String jsonString) {
        SharedPreferences prefs = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        prefs.edit().putString("prefs_openx_config_main_menu_ad", jsonString).apply();
    }

    /**
     * Records the current server time in milliseconds, not a date string. isLastNewsShareDateToday
     * converts it to a UTC+8 date when it reads it.
     */
    public static void saveLastNewsShareDate(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("prefs_last_news_share_date", AppUtils.getServerTime());
        editor.apply();
    }

    /**
     * Writes under deviceIdKey, the suffixed key, rather than the bare aa_device_id name.
     * getSetting reads it back through the same constant, with null as the default.
     */
    public static void saveDeviceId(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(deviceIdKey, setting.getStringExtra("aa_device_id"));
        editor.commit();
    }

    /**
     * Stores the caller's timestamp unchanged with apply. The matching getter returns 0 until the
     * first save.
     */
    public static void saveOpenxConfigMainMenuAdUpdateTime(Context context, long timeMS) {
        SharedPreferences prefs = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        prefs.edit().putLong("prefs_openx_config_main_menu_ad_update_time", timeMS).apply();
    }

    /**
     * Stamps the current server time, which shouldShowLaunchScreen compares by UTC+8 date. Until
     * this has run once, that method's date rule returns false.
     */
    public static void saveLaunchScreenShowTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("market_plus_launch_screen_last_show_time", AppUtils.getServerTime());
        editor.apply();
    }

    // save ADR tab
    public static void saveAdrTab(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Written with apply. 1 is the fallback both here and in getSetting for adr_tab.
        editor.putInt("adr_tab", setting.getIntExtra("adr_tab", 1));
        editor.apply();
    }

    /**
     * -1 is the fallback on both write and read of market_overview_pop_up.
     */
    public static void saveMarketOverviewPopUp(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("market_plus_market_overview_pop_up", setting.getIntExtra("market_overview_pop_up", -1));
        editor.commit();
    }

    /**
     * Writes the flag isTradingEnabled reads. apply returns before the disk write, but reads in
     * this process see the new value at once.
     */
    public static void saveTradingEnabled(Context context, boolean enable) {
        SharedPreferences pref = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("market_plus_enable_trading", enable);
        editor.apply();
    }

    // save sort by/order in A-H Premium Tracker
    public static void saveSortByOrder(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Sort-by falls back to 100 and order to 0, matching getSetting's defaults for a_h_sort_by
        // and a_h_sort_order. saveAhSortSetting delegates here.
        editor.putInt("prefs_a_h_sort_by", setting.getIntExtra("a_h_sort_by", 100));
        editor.putInt("prefs_a_h_sort_order", setting.getIntExtra("a_h_sort_order", 0));
        editor.commit();
    }

    /**
     * The date string is stored as given. When it is absent, getSetting supplies a fixed
     * eight-digit default with no separators.
     */
    public static void saveMarketOverviewAfternoonDate(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("market_plus_market_overview_pop_up_afternoon_date", setting.getStringExtra("market_overview_pop_up_afternoon_date"));
        editor.commit();
    }

    /**
     * Save trading setting on watchlist
     */
    public static void saveWatchlistTradingEnabled(Context context, boolean enable) {
        // Writes the watchlist trading flag that isWatchlistTradingEnabled reads.
        // saveUserEnabledTrade is another name for this call.
        SharedPreferences pref = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("watchlist_enable_trading", enable);
        editor.apply();
    }

    /**
     * Writes the first cookie under the unsuffixed key in the separate "market_plus_ad" file.
     * getCookie reads it back, and saveCookies and getCookies route index 0 through these two
     * methods.
     */
    public static void saveCookie(Context context, String cookie) {
        SharedPreferences preferences = context.getSharedPreferences("market_plus_ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("market_plus_cookie", cookie);
        editor.commit();
    }

    /**
     * Stored as given. When it is absent, getSetting substitutes the same fixed eight-digit
     * default as the afternoon date.
     */
    public static void saveMarketOverviewMorningDate(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("market_plus_market_overview_pop_up_morning_date", setting.getStringExtra("market_overview_pop_up_morning_date"));
        editor.commit();
    }

    // save trading terms and conditions agreement
    public static void saveAgreeTradingTc(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // False is the default on both write and read, so the terms count as not agreed until true
        // is saved.
        editor.putBoolean("prefs_agree_trading_t_c", setting.getBooleanExtra("agree_trading_t_c", false));
        editor.commit();
    }

    /**
     * Follows the same pattern as the morning and afternoon dates, but getSetting's default for
     * this key uses dashes. Code that compares these strings must not assume one format for all
     * three.
     */
    public static void saveMarketOverviewUsDate(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("market_plus_market_overview_pop_up_us_date", setting.getStringExtra("market_overview_pop_up_us_date"));
        editor.commit();
    }

    /**
     * Falls back to false here, while getSetting reads alert_sound with true. An absent extra
     * saved through this method therefore turns sound off.
     */
    public static void saveAlertSound(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("alert_sound", setting.getBooleanExtra("alert_sound", false));
        editor.commit();
    }

    /**
     * Joins the shortcut codes with ";" and no trailing separator, so [0, 9, 117] becomes
     * "0;9;117", which fillMenuShortcut splits back. An empty list stores "", and fillMenuShortcut
     * then applies its column-count defaults. The list extra must be non-null.
     */
    public static void saveMenuShortcut(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        ArrayList<Integer> menuShortcutList = setting.getIntegerArrayListExtra("menu_shortcut");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < menuShortcutList.size(); i++) {
            if (sb.length() > 0) {
                sb.append(";");
            }
            sb.append(menuShortcutList.get(i));
        }
        editor.putString("market_plus_menu_shortcut", sb.toString());
        editor.commit();
    }

    /**
     * As with alert sound, the write fallback is false while getSetting reads alert_vibration with
     * true.
     */
    public static void saveAlertVibration(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("alert_vibration", setting.getBooleanExtra("alert_vibration", false));
        editor.commit();
    }

    /**
     * The extra is_menu_contain_basic_quote is stored as menu_is_basic_quote. getSetting maps it
     * back, and both sides default to false.
     */
    public static void saveMenuBasicQuote(Context context, Setting settings) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("menu_is_basic_quote", settings.getBooleanExtra("is_menu_contain_basic_quote", false));
        editor.commit();
    }

    /**
     * Writes one cookie for each entry of AppConstants.cookieSuffixes into "market_plus_ad".
     * Suffix slots beyond the end of the cookies array are saved as "", and array entries beyond
     * the suffix count are dropped. Index 0 goes through saveCookie under the plain key; the
     * others go under "market_plus_cookie" plus their suffix.
     */
    public static void saveCookies(Context context, String[] cookies) {
        SharedPreferences preferences = context.getSharedPreferences("market_plus_ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for (int i = 0; i < AppConstants.cookieSuffixes.length; i++) {
            // Logging is limited to indices inside the cookies array, so a shorter array does not
            // throw here.
            if (i < cookies.length) AppUtils.logMessage("SAVEDCOOKIE", "cookies:" + cookies[i]);

            // At index 0 the current editor is committed, saveCookie writes with its own editor,
            // and a new editor is then taken. The final commit below carries only the suffixed
            // cookies.
            if (i == 0) {
                // the first cookie is saved under the default cookie key
                editor.commit();
                saveCookie(context, (i < cookies.length ? cookies[i] : ""));
                editor = preferences.edit();
            } else
                editor.putString("market_plus_cookie" + AppConstants.cookieSuffixes[i],
                        (i < cookies.length ? cookies[i] : ""));
        }
        // Commits all suffixed cookies together after the loop.
        editor.commit();
    }

    /**
     * Sets the flag permanently to true with apply. isChinaConceptPushModified reads it, and
     * saveAlertSettingsUpdated delegates here.
     */
    public static void saveChinaConceptPushModified(Context context) {
        SharedPreferences pref = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("modify_china_concept_stock_push_setting", true);
        editor.apply();
    }

    /**
     * Copies the ad configuration into preferences with one apply. The splash display time falls
     * back to 2000 ms, matching getSplashScreenDisplayTime. The splash show time, ad expiration
     * and preload threshold fall back to 0. A 0 show time makes shouldShowLaunchScreen skip its
     * elapsed-time rule.
     */
    public static void saveAppVersionAdSettings(Context context, Setting setting) {
        SharedPreferences pref = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat("app_version_cold_start_app_open_ad_timeout", setting.getFloatExtra("app_version_cold_start_app_open_ad_timeout", 0));
        editor.putBoolean("app_version_location_check", setting.getBooleanExtra("app_version_location_check", false));
        editor.putBoolean("app_version_crazy_ad_location_check", setting.getBooleanExtra("app_version_crazy_ad_location_check", false));
        editor.putString("app_version_location", setting.getStringExtra("app_version_location"));
        editor.putLong("splash_screen_display_time", setting.getLongExtra("splash_screen_display_time", 2000));
        editor.putLong("splash_screen_show_time", setting.getLongExtra("splash_screen_show_time", 0));
        editor.putLong("app_open_ads_expiration_time", setting.getLongExtra("app_open_ads_expiration_time", 0));
        editor.putLong("app_open_ads_threshold_for_preload", setting.getLongExtra("app_open_ads_threshold_for_preload", 0));
        editor.apply();
    }

    /**
     * Both news identifiers are stored as strings. getSetting returns "" for each until they are
     * saved.
     */
    public static void saveNewsIds(Context context, Setting setting) {
        SharedPreferences pref = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("market_plus_news_category_id", setting.getStringExtra("news_headline_category_id"));
        editor.putString("market_plus_news_news_id", setting.getStringExtra("news_content_news_id"));
        editor.commit();
    }

    // update the version code
    public static void saveAppVersionCode(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Saved under apps_version_code with fallback 12. Because 12 is below 19, saving from a
        // Setting that lacks app_version_code makes the next getSetting call
        // migrateLegacyDatabase.
        editor.putInt("apps_version_code", setting.getIntExtra("app_version_code", 12));
        editor.commit();
    }

    // save the news text size
    public static void saveNewsTextSize(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The extra news_font_size is stored under market_plus_news_text_size, and both sides use
        // fallback 3.
        editor.putInt("market_plus_news_text_size", setting.getIntExtra("news_font_size", 3));
        editor.commit();
    }

    /**
     * Eight calendar filter flags default to true and the event type to 0, the same defaults
     * getSetting uses. Any unset flag therefore reads back as enabled.
     */
    public static void saveCalendarSettings(Context context, Setting setting) {
        SharedPreferences pref = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("market_plus_hk_holiday", setting.getBooleanExtra("calendar_hk_holiday", true));
        editor.putBoolean("market_plus_cn_holiday", setting.getBooleanExtra("calendar_cn_holiday", true));
        editor.putBoolean("market_plus_us_holiday", setting.getBooleanExtra("calendar_us_holiday", true));
        editor.putBoolean("market_plus_cn_econ_data", setting.getBooleanExtra("calendar_cn_econ_data", true));
        editor.putBoolean("market_plus_us_econ_data", setting.getBooleanExtra("calendar_us_econ_data", true));
        editor.putBoolean("market_plus_eu_econ_data", setting.getBooleanExtra("calendar_eu_econ_data", true));
        editor.putBoolean("market_plus_half_day_trade", setting.getBooleanExtra("calendar_half_day_trade", true));
        editor.putBoolean("market_plus_hkex_info", setting.getBooleanExtra("calendar_hkex_info", true));
        editor.putInt("market_plus_calendar_event_type", setting.getIntExtra("calendar_event_type", 0));
        editor.commit();
    }

    /**
     * Stamps the current server time. getNoteLastLogTime turns it into a UTC+8 Calendar, or
     * returns null before the first save.
     */
    public static void saveNoteLastLogTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("note_last_log_time", AppUtils.getServerTime());
        editor.apply();
    }

    /**
     * Builds "a;b;c" from the array using Java's default double formatting, so {7.8, 1.0} becomes
     * "7.8;1.0" and an empty array gives "". parseDoubles reverses it for the currency converter
     * rates.
     */
    private static String joinDoubles(double[] doubles, String separator) {
        String result = "";
        for (int i = 0; i < doubles.length; i++) {
            if (result.length() > 0) {
                result += separator;
            }
            result += doubles[i];
        }
        return result;
    }

    /**
     * Stores row k of chartParas under typeName + k, for example "market_plus_main_chart_type0".
     * The index keeps these string keys apart from the int chart-type key of the same name. The
     * table itself must be non-null.
     */
    private static void putChartParas(String[][] chartParas, SharedPreferences.Editor editor, String typeName) {
        for (int k = 0; k < chartParas.length; k++) {
            if (chartParas[k] == null || chartParas[k].length == 0) {
                // A null or empty row is written as the text "null", which getChartSetting reads
                // back as a null row.
                editor.putString(typeName + k, "null");
                continue;
            }
            String s = "";
            for (int l = 0; l < chartParas[k].length; l++) {
                // Empty entries become a single space, and the caller's array is changed in place.
                // String.split(";") in getChartSetting drops trailing empty strings, so an
                // unreplaced empty last entry would shorten the row.
                if (chartParas[k][l].equals("")) {
                    chartParas[k][l] = " ";
                }
                s += chartParas[k][l];
                if (l < chartParas[k].length - 1) {
                    s += ";";
                }
            }
            editor.putString(typeName + k, s);
        }
    }

    /**
     * Joins the page ids with ";" in list order, so [62, 5] gives "62;5". getSetting splits the
     * string back and substitutes [62] when the result is empty. The list must be non-null, and
     * saveSetting checks that before calling.
     */
    public static void savePageStack(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        ArrayList<Integer> pageStack = setting.getIntegerArrayListExtra("page_stack");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < pageStack.size(); i++) {
            sb.append(pageStack.get(i));
            if (i + 1 != pageStack.size()) {
                sb.append(";");
            }
        }
        editor.putString("market_plus_page_stack", sb.toString());
        editor.commit();
    }

    /**
     * Joins ints the same way joinDoubles joins doubles, so {0, 3} gives "0;3" and an empty array
     * gives "". Reading "" back through parseInts gives a one-element {0} array, not an empty one.
     */
    private static String joinInts(int[] ints, String separator) {
        String output = "";
        for (int i = 0; i < ints.length; i++) {
            if (output.length() > 0) {
                output += separator;
            }
            output += ints[i];
        }
        return output;
    }

    // save landscape chart settings
    public static void saveLandscapeChartSettings(Context context, ChartSetting setting) {
        SharedPreferences preferences = context.getSharedPreferences("market_plus_chart", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Writes every landscape chart field for the stock, futures, US and forex charts, then
        // each parameter table through putChartParas, all in one commit. The fallbacks match
        // getChartSetting's defaults except for the volume flags, which fall back to false here
        // and default to true there.
        editor.putInt("market_plus_landscape_period_type", setting.getIntExtra("chart_period_type", 0));
        editor.putInt("market_plus_landscape_type", setting.getIntExtra("chart_type", 2));
        editor.putBoolean("market_plus_landscape_volume", setting.getBooleanExtra("is_display_volume", false));
        editor.putString("market_plus_stock_id", setting.getStringExtra("stock_id"));
        editor.putString("market_plus_stock_id_us", setting.getStringExtra("stock_id_us"));
        editor.putString("market_plus_stock_id_sh", setting.getStringExtra("stock_id_sh"));
        editor.putInt("market_plus_select_index", setting.getIntExtra("select_index", 0));
        // This key is also the prefix for the parameter rows written below
        // (market_plus_main_chart_type0, 1, and so on). The int value and the string rows do not
        // clash because of the index.
        editor.putInt("market_plus_main_chart_type", setting.getIntExtra("main_chart_type", 1));
        editor.putInt("market_plus_sub_chart1_type", setting.getIntExtra("sub_chart1_type", 1));
        editor.putInt("market_plus_sub_chart2_type", setting.getIntExtra("sub_chart2_type", 2));
        editor.putInt("market_plus_sub_chart3_type", setting.getIntExtra("sub_chart3_type", 3));
        editor.putInt("market_plus_futures_landscape_period_type", setting.getIntExtra("futures_chart_period_type", 0));
        editor.putInt("market_plus_futures_landscape_type", setting.getIntExtra("futures_chart_type", 2));
        editor.putBoolean("market_plus_futures_landscape_volume", setting.getBooleanExtra("futures_is_display_volume", false));
        editor.putString("market_plus_stock_id_futures", setting.getStringExtra("stock_id_futures"));
        editor.putInt("market_plus_futures_select_index", setting.getIntExtra("futures_select_index", 0));
        editor.putInt("market_plus_futures_main_chart_type", setting.getIntExtra("futures_main_chart_type", 1));
        editor.putInt("market_plus_futures_sub_chart1_type", setting.getIntExtra("futures_sub_chart1_type", 1));
        editor.putInt("market_plus_futures_sub_chart2_type", setting.getIntExtra("futures_sub_chart2_type", 2));
        editor.putInt("market_plus_futures_sub_chart3_type", setting.getIntExtra("futures_sub_chart3_type", 3));
        editor.putBoolean("market_plus_future_is_after_hr", setting.getBooleanExtra("futures_after_hr", true));
        editor.putInt("market_plus_us_chart_period_type", setting.getIntExtra("us_chart_period_type", 0));
        editor.putInt("market_plus_us_chart_type", setting.getIntExtra("us_chart_type", 2));
        editor.putInt("market_plus_us_main_chart_type", setting.getIntExtra("us_main_chart_type", 1));
        editor.putInt("market_plus_us_sub_chart1_type", setting.getIntExtra("us_sub_chart1_type", 1));
        editor.putInt("market_plus_us_sub_chart2_type", setting.getIntExtra("us_sub_chart2_type", 2));
        editor.putInt("market_plus_us_sub_chart3_type", setting.getIntExtra("us_sub_chart3_type", 3));
        editor.putInt("market_plus_forex_landscape_period_type", setting.getIntExtra("forex_chart_period_type", 7));
        editor.putInt("market_plus_forex_landscape_type", setting.getIntExtra("forex_chart_type", 2));
        editor.putBoolean("market_plus_forex_landscape_volume", setting.getBooleanExtra("forex_is_display_volume", false));
        editor.putString("market_plus_stock_id_forex", setting.getStringExtra("stock_id_forex"));
        editor.putInt("market_plus_forex_select_index", setting.getIntExtra("forex_select_index", 0));
        editor.putInt("market_plus_forex_main_chart_type", setting.getIntExtra("forex_main_chart_type", 1));
        editor.putInt("market_plus_forex_sub_chart1_type", setting.getIntExtra("forex_sub_chart1_type", 2));
        editor.putInt("market_plus_forex_sub_chart2_type", setting.getIntExtra("forex_sub_chart2_type", 3));
        editor.putInt("market_plus_forex_sub_chart3_type", setting.getIntExtra("forex_sub_chart3_type", 5));
        // Each cast assumes the Setting holds a String[][] under that key, the shape
        // getChartSetting builds. A null extra would fail inside putChartParas when it reads the
        // table's length.
        putChartParas((String[][]) setting.getSerializableExtra("main_chart_para"), editor, "market_plus_main_chart_type");
        putChartParas((String[][]) setting.getSerializableExtra("sub_chart1_para"), editor, "market_plus_sub_chart1_type");
        putChartParas((String[][]) setting.getSerializableExtra("sub_chart2_para"), editor, "market_plus_sub_chart2_type");
        putChartParas((String[][]) setting.getSerializableExtra("sub_chart3_para"), editor, "market_plus_sub_chart3_type");
        putChartParas((String[][]) setting.getSerializableExtra("futures_main_chart_para"), editor, "market_plus_futures_main_chart_type");
        putChartParas((String[][]) setting.getSerializableExtra("futures_sub_chart1_para"), editor, "market_plus_futures_sub_chart1_type");
        putChartParas((String[][]) setting.getSerializableExtra("futures_sub_chart2_para"), editor, "market_plus_futures_sub_chart2_type");
        putChartParas((String[][]) setting.getSerializableExtra("futures_sub_chart3_para"), editor, "market_plus_futures_sub_chart3_type");
        putChartParas((String[][]) setting.getSerializableExtra("forex_main_chart_para"), editor, "market_plus_forex_main_chart_type");
        putChartParas((String[][]) setting.getSerializableExtra("forex_sub_chart1_para"), editor, "market_plus_forex_sub_chart1_type");
        putChartParas((String[][]) setting.getSerializableExtra("forex_sub_chart2_para"), editor, "market_plus_forex_sub_chart2_type");
        putChartParas((String[][]) setting.getSerializableExtra("forex_sub_chart3_para"), editor, "market_plus_forex_sub_chart3_type");
        putChartParas((String[][]) setting.getSerializableExtra("us_main_chart_para"), editor, "market_plus_us_main_chart_type");
        putChartParas((String[][]) setting.getSerializableExtra("us_sub_chart1_para"), editor, "market_plus_us_sub_chart1_type");
        putChartParas((String[][]) setting.getSerializableExtra("us_sub_chart2_para"), editor, "market_plus_us_sub_chart2_type");
        putChartParas((String[][]) setting.getSerializableExtra("us_sub_chart3_para"), editor, "market_plus_us_sub_chart3_type");
        editor.commit();
    }

    // save password in preference.
    public static void savePassword(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Unlike saveUserId, the value is not trimmed, and getSetting also reads the password back
        // untrimmed.
        editor.putString("market_plus_password", setting.getStringExtra("password"));
        editor.commit();
    }

    /**
     * Splits on the given separator, which String.split treats as a regex, and parses each part as
     * a double; parts that do not parse become 0. For example, "1;x;2.5" gives {1.0, 0.0, 2.5} and
     * "" gives {0.0}.
     */
    private static double[] parseDoubles(String doubles, String sep) {
        String[] ss = doubles.split(sep);
        double[] dd = new double[ss.length];
        for (int i = 0; i < ss.length; i++) {
            try {
                dd[i] = Double.parseDouble(ss[i]);
            } catch (NumberFormatException e) {
                dd[i] = 0;
            }
        }
        return dd;
    }

    // save chart related settings
    public static void saveStockIds(Context context, ChartSetting setting) {
        SharedPreferences preferences = context.getSharedPreferences("market_plus_chart", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Writes only the five chart stock ids. saveChartSetting delegates here, so saving a
        // ChartSetting that way leaves chart types and parameters unchanged.
        editor.putString("market_plus_stock_id", setting.getStringExtra("stock_id"));
        editor.putString("market_plus_stock_id_sh", setting.getStringExtra("stock_id_sh"));
        editor.putString("market_plus_stock_id_us", setting.getStringExtra("stock_id_us"));
        editor.putString("market_plus_stock_id_futures", setting.getStringExtra("stock_id_futures"));
        editor.putString("market_plus_stock_id_forex", setting.getStringExtra("stock_id_forex"));
        editor.commit();
    }

    /**
     * Stores the price alert like flag with false as the fallback. getSetting reads it back under
     * the same name with the same default.
     */
    public static void savePriceAlertFacebookLike(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("price_alert_facebook_like", setting.getBooleanExtra("price_alert_facebook_like", false));
        editor.commit();
    }

    /**
     * Split a ";" separated String into int numbers.
     */
    private static int[] parseInts(String listString, String sep) {
        // Splits on ";" and parses each part as an int; any part that is not a valid int,
        // including an empty one, becomes 0. For example, "2;0" gives {2, 0}, "3;a" gives {3, 0}
        // and "" gives {0}.
        String[] list = listString.split(";");
        int[] returnList = new int[list.length];
        for (int i = 0; i < list.length; i++) {
            try {
                returnList[i] = Integer.parseInt(list[i]);
            } catch (NumberFormatException e) {
                returnList[i] = 0;
            }
        }
        return returnList;
    }

    /**
     * Stamps the current server time that getCrazyAdLastShowTime reads. shouldShowInternalBanner
     * and shouldShowLaunchScreen measure elapsed time from it, and until this runs the stored
     * value is 0.
     */
    public static void saveCrazyAdLastShowTime(Context context) {
        context.getSharedPreferences("MWinner", Context.MODE_PRIVATE).edit().putLong("crazy_ad_last_show_time", AppUtils.getServerTime()).apply();
    }

    /**
     * Stores the landing text colour string, which getSetting reads back with "" as the default.
     * saveSetting calls this every time, so a Setting without the extra removes the stored colour,
     * because putString with null acts as remove.
     */
    public static void savePriceAlertLandingTextColor(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("price_alert_landing_text_color", setting.getStringExtra("price_alert_landing_text_color"));
        editor.commit();
    }

    /**
     * Reads the unsuffixed cookie from "market_plus_ad" and returns "" when none is stored.
     * getCookies uses it for index 0.
     */
    public static String getCookie(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("market_plus_ad", Context.MODE_PRIVATE);
        return preferences.getString("market_plus_cookie", "");
    }

    /**
     * The rates are stored as one ";"-joined string through joinDoubles. getSetting parses them
     * with parseDoubles and uses a run of 1.0 rates when the key is absent.
     */
    public static void saveCurrencyConverterRates(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("prefs_currency_converter_last_update", setting.getStringExtra("currency_converter_last_update"));
        editor.putString("prefs_currency_converter_last_exchange_rate", joinDoubles(setting.getDoubleArrayExtra("currency_converter_last_exchange_rate"), ";"));
        editor.commit();
    }

    /**
     * The extra price_alert_agree_reminder is saved as price_alert_accept_reminder. getSetting
     * maps it back. savePriceAlertAgreement and savePriceAlertReminder both delegate here.
     */
    public static void savePriceAlertAcceptReminder(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("price_alert_accept_reminder", setting.getBooleanExtra("price_alert_agree_reminder", false));
        editor.commit();
    }

    /**
     * Returns one entry per cookie suffix, so the array length equals
     * AppConstants.cookieSuffixes.length, matching what saveCookies writes. Index 0 comes from the
     * plain key through getCookie and the rest from "market_plus_cookie" plus the suffix. Any
     * cookie that was never saved is "".
     */
    public static String[] getCookies(Context context) {
        SharedPreferences pref = context.getSharedPreferences("market_plus_ad", Context.MODE_PRIVATE);
        String[] c = new String[AppConstants.cookieSuffixes.length];
        for (int i = 0; i < c.length; i++) {
            // the first cookie is read from the default cookie key
            if (i == 0) {
                c[i] = getCookie(context);
            } else
                c[i] = pref.getString("market_plus_cookie" + AppConstants.cookieSuffixes[i], "");
        }
        return c;
    }

    /**
     * Saves the base currency index, the amount (fallback 1000) and the display order together.
     * The order is stored as ";"-joined ints, and getSetting uses
     * AppConstants.CurrencyDefaults.order only when the key is absent.
     */
    public static void saveCurrencyConverterSettings(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("prefs_currency_converter_against", setting.getIntExtra("currency_converter_against", 0));
        editor.putFloat("prefs_currency_converter_value", setting.getFloatExtra("currency_converter_value", 1000.0F));
        editor.putString("prefs_currency_converter_order", joinInts(setting.getIntArrayExtra("currency_converter_order"), ";"));
        editor.commit();
    }

    // save quote page hi/lo date period
    public static void saveQuotePagePeriodHiLo(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Fallback 1 both here and in getSetting. savePeriodHiLo delegates here.
        editor.putInt("quote_page_period_hi_lo", setting.getIntExtra("quote_page_period_hi_lo", 1));
        editor.commit();
    }

    /**
     * Returns 0 until saveAppVersionAdSettings stores a value. getAppOpenAdExpirationTime is an
     * alias.
     */
    public static long getAppOpenAdsExpirationTime(Context context) {
        return context.getSharedPreferences("MWinner", Context.MODE_PRIVATE).getLong("app_open_ads_expiration_time", 0);
    }

    /**
     * Falls back to 0 when writing, but getSetting reads data_update_mode with 1, so the two
     * defaults differ.
     */
    public static void saveDataUpdateMode(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("market_plus_data_update_mode", setting.getIntExtra("data_update_mode", 0));
        editor.commit();
    }

    /**
     * Keeps at most the first 600 ids, joined with ";" and no trailing separator; for 650 ids,
     * entries 0 to 599 are stored. The key is spelled market_plas_read_commentary here and in
     * getSetting, so both must change together.
     */
    public static void saveReadCommentary(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        StringBuffer sb = new StringBuffer();
        ArrayList<String> readCommentary = setting.getStringArrayListExtra("read_commentary");
        int noOfRecord = Math.min(readCommentary.size(), 600);
        for (int i = 0; i < noOfRecord; i++) {
            sb.append(readCommentary.get(i));
            if (i + 1 != noOfRecord) {
                sb.append(";");
            }
        }
        editor.putString("market_plas_read_commentary", sb.toString());
        editor.commit();
    }

    /**
     * Returns 0 until saveAppVersionAdSettings stores a threshold. getAppOpenAdPreloadThreshold is
     * an alias.
     */
    public static long getAppOpenAdsThresholdForPreload(Context context) {
        return context.getSharedPreferences("MWinner", Context.MODE_PRIVATE).getLong("app_open_ads_threshold_for_preload", 0);
    }

    // save user default chart type setting 
    public static void saveDefaultChartType(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Written with apply. Fallback 0 matches getSetting's default for default_chart_type.
        editor.putInt("default_chart_type", setting.getIntExtra("default_chart_type", 0));
        editor.apply();
    }

    // save latest read notice box id
    public static void saveLatestReadNoticeBoxId(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored as a string id. getSetting returns the text "-1" when none has been saved.
        editor.putString("latest_read_notice_box_id", setting.getStringExtra("latest_read_notice_box_id"));
        editor.commit();
    }

    /**
     * Rebuilds a ChartSetting from "market_plus_chart", scalar chart fields first and then one
     * String[][] parameter table per chart. Main-chart tables have
     * ChartUrlBuilder.chartTypeIds.length rows with defaults from defaultParams. Sub-chart tables
     * have indicatorTypeIds.length rows with defaults from defaultPeriods.
     */
    public static ChartSetting getChartSetting(Context context) {
        ChartSetting setting = new ChartSetting();
        SharedPreferences preferences = context.getSharedPreferences("market_plus_chart", Context.MODE_PRIVATE);
        setting.putExtra("chart_period_type", preferences.getInt("market_plus_landscape_period_type", 0));
        setting.putExtra("chart_type", preferences.getInt("market_plus_landscape_type", 2));
        // The volume flags default to true here, while saveLandscapeChartSettings writes false
        // when its extra is missing.
        setting.putExtra("is_display_volume", preferences.getBoolean("market_plus_landscape_volume", true));
        // Each market has a fixed default instrument code until saveLandscapeChartSettings or
        // saveStockIds saves a stock id.
        setting.putExtra("stock_id", preferences.getString("market_plus_stock_id", "HSI.HK"));
        setting.putExtra("stock_id_us", preferences.getString("market_plus_stock_id_us", "IBM.US"));
        setting.putExtra("stock_id_sh", preferences.getString("market_plus_stock_id_sh", "600000.SH"));
        setting.putExtra("select_index", preferences.getInt("market_plus_select_index", 0));
        setting.putExtra("main_chart_type", preferences.getInt("market_plus_main_chart_type", 1));
        setting.putExtra("sub_chart1_type", preferences.getInt("market_plus_sub_chart1_type", 1));
        setting.putExtra("sub_chart2_type", preferences.getInt("market_plus_sub_chart2_type", 2));
        setting.putExtra("sub_chart3_type", preferences.getInt("market_plus_sub_chart3_type", 3));
        setting.putExtra("futures_chart_period_type", preferences.getInt("market_plus_futures_landscape_period_type", 0));
        setting.putExtra("futures_chart_type", preferences.getInt("market_plus_futures_landscape_type", 2));
        setting.putExtra("futures_is_display_volume", preferences.getBoolean("market_plus_futures_landscape_volume", true));
        setting.putExtra("stock_id_futures", preferences.getString("market_plus_stock_id_futures", "221000.HK"));
        setting.putExtra("futures_select_index", preferences.getInt("market_plus_futures_select_index", 0));
        setting.putExtra("futures_main_chart_type", preferences.getInt("market_plus_futures_main_chart_type", 1));
        setting.putExtra("futures_sub_chart1_type", preferences.getInt("market_plus_futures_sub_chart1_type", 1));
        setting.putExtra("futures_sub_chart2_type", preferences.getInt("market_plus_futures_sub_chart2_type", 2));
        setting.putExtra("futures_sub_chart3_type", preferences.getInt("market_plus_futures_sub_chart3_type", 3));
        setting.putExtra("futures_after_hr", preferences.getBoolean("market_plus_future_is_after_hr", true));
        setting.putExtra("us_chart_period_type", preferences.getInt("market_plus_us_chart_period_type", 0));
        setting.putExtra("us_chart_type", preferences.getInt("market_plus_us_chart_type", 2));
        setting.putExtra("us_sub_chart1_type", preferences.getInt("market_plus_us_sub_chart1_type", 1));
        setting.putExtra("us_sub_chart2_type", preferences.getInt("market_plus_us_sub_chart2_type", 2));
        setting.putExtra("us_sub_chart3_type", preferences.getInt("market_plus_us_sub_chart3_type", 3));
        setting.putExtra("us_main_chart_type", preferences.getInt("market_plus_us_main_chart_type", 1));
        setting.putExtra("forex_chart_period_type", preferences.getInt("market_plus_forex_landscape_period_type", 7));
        setting.putExtra("forex_chart_type", preferences.getInt("market_plus_forex_landscape_type", 2));
        setting.putExtra("forex_is_display_volume", preferences.getBoolean("market_plus_forex_landscape_volume", true));
        setting.putExtra("stock_id_forex", preferences.getString("market_plus_stock_id_forex", "900201"));
        setting.putExtra("forex_select_index", preferences.getInt("market_plus_forex_select_index", 0));
        setting.putExtra("forex_main_chart_type", preferences.getInt("market_plus_forex_main_chart_type", 1));
        setting.putExtra("forex_sub_chart1_type", preferences.getInt("market_plus_forex_sub_chart1_type", 2));
        setting.putExtra("forex_sub_chart2_type", preferences.getInt("market_plus_forex_sub_chart2_type", 3));
        setting.putExtra("forex_sub_chart3_type", preferences.getInt("market_plus_forex_sub_chart3_type", 5));
        // Row i reads defaultParams[i], so defaultParams must have at least as many entries as
        // chartTypeIds. The sub-chart loops have the same requirement for defaultPeriods and
        // indicatorTypeIds.
        String[][] mainChartPara = new String[ChartUrlBuilder.chartTypeIds.length][];
        for (int i = 0; i < mainChartPara.length; i++) {
            String s = preferences.getString("market_plus_main_chart_type" + i, ChartUrlBuilder.defaultParams[i]);
            // The text "null" is the marker putChartParas writes for an empty row. A null string
            // can also come from a null default entry, and both become a null row.
            if (s == null || s.equals("null")) {
                mainChartPara[i] = null;
            } else {
                // Entries that putChartParas saved as a single space come back as " " rather than
                // empty strings, so every entry keeps its position.
                String[] parts = s.split(";");
                mainChartPara[i] = new String[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    mainChartPara[i][j] = parts[j];
                }
            }
        }
        setting.putExtra("main_chart_para", mainChartPara);
        // The local variable is reused for each table, but a new array is allocated every time.
        // The table already put into the Setting is therefore not overwritten.
        mainChartPara = new String[ChartUrlBuilder.indicatorTypeIds.length][];
        for (int i = 0; i < mainChartPara.length; i++) {
            String s = preferences.getString("market_plus_sub_chart1_type" + i, ChartUrlBuilder.defaultPeriods[i]);
            if (s == null || s.equals("null")) {
                mainChartPara[i] = null;
            } else {
                String[] parts = s.split(";");
                mainChartPara[i] = new String[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    mainChartPara[i][j] = parts[j];
                }
            }
        }
        setting.putExtra("sub_chart1_para", mainChartPara);
        mainChartPara = new String[ChartUrlBuilder.indicatorTypeIds.length][];
        for (int i = 0; i < mainChartPara.length; i++) {
            String s = preferences.getString("market_plus_sub_chart2_type" + i, ChartUrlBuilder.defaultPeriods[i]);
            if (s == null || s.equals("null")) {
                mainChartPara[i] = null;
            } else {
                String[] parts = s.split(";");
                mainChartPara[i] = new String[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    mainChartPara[i][j] = parts[j];
                }
            }
        }
        setting.putExtra("sub_chart2_para", mainChartPara);
        mainChartPara = new String[ChartUrlBuilder.indicatorTypeIds.length][];
        for (int i = 0; i < mainChartPara.length; i++) {
            String s = preferences.getString("market_plus_sub_chart3_type" + i, ChartUrlBuilder.defaultPeriods[i]);
            if (s == null || s.equals("null")) {
                mainChartPara[i] = null;
            } else {
                String[] parts = s.split(";");
                mainChartPara[i] = new String[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    mainChartPara[i][j] = parts[j];
                }
            }
        }
        setting.putExtra("sub_chart3_para", mainChartPara);
        mainChartPara = new String[ChartUrlBuilder.chartTypeIds.length][];
        for (int i = 0; i < mainChartPara.length; i++) {
            String s = preferences.getString("market_plus_futures_main_chart_type" + i, ChartUrlBuilder.defaultParams[i]);
            if (s == null || s.equals("null")) {
                mainChartPara[i] = null;
            } else {
                String[] parts = s.split(";");
                mainChartPara[i] = new String[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    mainChartPara[i][j] = parts[j];
                }
            }
        }
        setting.putExtra("futures_main_chart_para", mainChartPara);
        mainChartPara = new String[ChartUrlBuilder.indicatorTypeIds.length][];
        for (int i = 0; i < mainChartPara.length; i++) {
            String s = preferences.getString("market_plus_futures_sub_chart1_type" + i, ChartUrlBuilder.defaultPeriods[i]);
            if (s == null || s.equals("null")) {
                mainChartPara[i] = null;
            } else {
                String[] parts = s.split(";");
                mainChartPara[i] = new String[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    mainChartPara[i][j] = parts[j];
                }
            }
        }
        setting.putExtra("futures_sub_chart1_para", mainChartPara);
        mainChartPara = new String[ChartUrlBuilder.indicatorTypeIds.length][];
        for (int i = 0; i < mainChartPara.length; i++) {
            String s = preferences.getString("market_plus_futures_sub_chart2_type" + i, ChartUrlBuilder.defaultPeriods[i]);
            if (s == null || s.equals("null")) {
                mainChartPara[i] = null;
            } else {
                String[] parts = s.split(";");
                mainChartPara[i] = new String[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    mainChartPara[i][j] = parts[j];
                }
            }
        }
        setting.putExtra("futures_sub_chart2_para", mainChartPara);
        mainChartPara = new String[ChartUrlBuilder.indicatorTypeIds.length][];
        for (int i = 0; i < mainChartPara.length; i++) {
            String s = preferences.getString("market_plus_futures_sub_chart3_type" + i, ChartUrlBuilder.defaultPeriods[i]);
            if (s == null || s.equals("null")) {
                mainChartPara[i] = null;
            } else {
                String[] parts = s.split(";");
                mainChartPara[i] = new String[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    mainChartPara[i][j] = parts[j];
                }
            }
        }
        setting.putExtra("futures_sub_chart3_para", mainChartPara);
        mainChartPara = new String[ChartUrlBuilder.chartTypeIds.length][];
        for (int i = 0; i < mainChartPara.length; i++) {
            String s = preferences.getString("market_plus_forex_main_chart_type" + i, ChartUrlBuilder.defaultParams[i]);
            if (s == null || s.equals("null")) {
                mainChartPara[i] = null;
            } else {
                String[] parts = s.split(";");
                mainChartPara[i] = new String[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    mainChartPara[i][j] = parts[j];
                }
            }
        }
        setting.putExtra("forex_main_chart_para", mainChartPara);
        mainChartPara = new String[ChartUrlBuilder.indicatorTypeIds.length][];
        for (int i = 0; i < mainChartPara.length; i++) {
            String s = preferences.getString("market_plus_forex_sub_chart1_type" + i, ChartUrlBuilder.defaultPeriods[i]);
            if (s == null || s.equals("null")) {
                mainChartPara[i] = null;
            } else {
                String[] parts = s.split(";");
                mainChartPara[i] = new String[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    mainChartPara[i][j] = parts[j];
                }
            }
        }
        setting.putExtra("forex_sub_chart1_para", mainChartPara);
        mainChartPara = new String[ChartUrlBuilder.indicatorTypeIds.length][];
        for (int i = 0; i < mainChartPara.length; i++) {
            String s = preferences.getString("market_plus_forex_sub_chart2_type" + i, ChartUrlBuilder.defaultPeriods[i]);
            if (s == null || s.equals("null")) {
                mainChartPara[i] = null;
            } else {
                String[] parts = s.split(";");
                mainChartPara[i] = new String[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    mainChartPara[i][j] = parts[j];
                }
            }
        }
        setting.putExtra("forex_sub_chart2_para", mainChartPara);
        mainChartPara = new String[ChartUrlBuilder.indicatorTypeIds.length][];
        for (int i = 0; i < mainChartPara.length; i++) {
            String s = preferences.getString("market_plus_forex_sub_chart3_type" + i, ChartUrlBuilder.defaultPeriods[i]);
            if (s == null || s.equals("null")) {
                mainChartPara[i] = null;
            } else {
                String[] parts = s.split(";");
                mainChartPara[i] = new String[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    mainChartPara[i][j] = parts[j];
                }
            }
        }
        setting.putExtra("forex_sub_chart3_para", mainChartPara);
        // The US tables are read sub charts first and main chart last. Each has its own key
        // prefix, so the order does not change the result.
        mainChartPara = new String[ChartUrlBuilder.indicatorTypeIds.length][];
        for (int i = 0; i < mainChartPara.length; i++) {
            String s = preferences.getString("market_plus_us_sub_chart1_type" + i, ChartUrlBuilder.defaultPeriods[i]);
            if (s == null || s.equals("null")) {
                mainChartPara[i] = null;
            } else {
                String[] parts = s.split(";");
                mainChartPara[i] = new String[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    mainChartPara[i][j] = parts[j];
                }
            }
        }
        setting.putExtra("us_sub_chart1_para", mainChartPara);
        mainChartPara = new String[ChartUrlBuilder.indicatorTypeIds.length][];
        for (int i = 0; i < mainChartPara.length; i++) {
            String s = preferences.getString("market_plus_us_sub_chart2_type" + i, ChartUrlBuilder.defaultPeriods[i]);
            if (s == null || s.equals("null")) {
                mainChartPara[i] = null;
            } else {
                String[] parts = s.split(";");
                mainChartPara[i] = new String[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    mainChartPara[i][j] = parts[j];
                }
            }
        }
        setting.putExtra("us_sub_chart2_para", mainChartPara);
        mainChartPara = new String[ChartUrlBuilder.indicatorTypeIds.length][];
        for (int i = 0; i < mainChartPara.length; i++) {
            String s = preferences.getString("market_plus_us_sub_chart3_type" + i, ChartUrlBuilder.defaultPeriods[i]);
            if (s == null || s.equals("null")) {
                mainChartPara[i] = null;
            } else {
                String[] parts = s.split(";");
                mainChartPara[i] = new String[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    mainChartPara[i][j] = parts[j];
                }
            }
        }
        setting.putExtra("us_sub_chart3_para", mainChartPara);
        mainChartPara = new String[ChartUrlBuilder.chartTypeIds.length][];
        for (int i = 0; i < mainChartPara.length; i++) {
            String s = preferences.getString("market_plus_us_main_chart_type" + i, ChartUrlBuilder.defaultParams[i]);
            if (s == null || s.equals("null")) {
                mainChartPara[i] = null;
            } else {
                String[] parts = s.split(";");
                mainChartPara[i] = new String[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    mainChartPara[i][j] = parts[j];
                }
            }
        }
        setting.putExtra("us_main_chart_para", mainChartPara);
        return setting;
    }

    // save default quote type
    public static void saveDefaultQuoteType(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Fallback 2 matches getSetting's default for default_quote_type.
        editor.putInt("default_quote_type", setting.getIntExtra("default_quote_type", 2));
        editor.commit();
    }

    // save user read news
    public static void saveReadNews(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        StringBuffer sb = new StringBuffer();
        ArrayList<String> readNews = setting.getStringArrayListExtra("read_news");
        // At most 600 ids are kept, taken from the front of the list. getSetting pads the list it
        // reads back with leading empty strings up to 600 slots.
        int noOfRecord = Math.min(readNews.size(), 600);
        for (int i = 0; i < noOfRecord; i++) {
            sb.append(readNews.get(i));
            if (i + 1 != noOfRecord) {
                sb.append(";");
            }
        }
        editor.putString("market_plus_read_news", sb.toString());
        editor.commit();
    }

    /**
     * 0 means no crazy ad show has been saved. shouldShowLaunchScreen returns false for unpaid
     * users in that case.
     */
    public static long getCrazyAdLastShowTime(Context context) {
        return context.getSharedPreferences("MWinner", Context.MODE_PRIVATE).getLong("crazy_ad_last_show_time", 0);
    }

    /**
     * Stored under market_plus_display_rotate_box. Both sides default to false.
     */
    public static void saveDisplayRotateBox(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("market_plus_display_rotate_box", setting.getBooleanExtra("display_rotate_box", false));
        editor.commit();
    }

    /**
     * Fallback 2. getMyPortfolios treats a stored value of exactly 2 as real time for the first
     * portfolio, overriding the flag in that portfolio's string.
     */
    public static void saveRealTimePortfolio(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("real_time_portfolio", setting.getIntExtra("real_time_portfolio", 2));
        editor.commit();
    }

    /**
     * Returns the stored hot stock JSON as text when Gson can read it into ExchangeSymbols. If
     * reading throws, for example on malformed JSON, the catch returns the empty HK, CN and US
     * default instead of passing the exception on.
     */
    public static String getHotStock(Context context) {
        try {
            String hotStockDefault = "{\"HK\": [],\"CN\": [],\"US\": []}";
            SharedPreferences pref = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
            String hotStockRaw = pref.getString("prefs_hot_stock", hotStockDefault);
            // make sure json is valid
            Gson gson = new Gson();
            ExchangeSymbols symbols = gson.fromJson(hotStockRaw, ExchangeSymbols.class);
            return hotStockRaw;
        } catch (Exception e) {
            return "{\"HK\": [],\"CN\": [],\"US\": []}";
        }
    }

    /**
     * Fallback 0 on both write and read.
     */
    public static void saveDataDisplayLevel(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("market_plus_data_display_level", setting.getIntExtra("data_display_level", 0));
        editor.commit();
    }

    /**
     * The write fallback is 1, but getSetting reads both related codes with 110000, so the
     * defaults differ between sides.
     */
    public static void saveRelatedCodes(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("market_plus_related_warrants_code", setting.getIntExtra("related_warrant_stock_code", 1));
        editor.putInt("market_plus_related_cbbcs_code", setting.getIntExtra("related_cbbc_stock_code", 1));
        editor.commit();
    }

    /**
     * Returns 0 until saveKeyboardType stores a value.
     */
    public static int getKeyboardType(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        return preferences.getInt("prefs_keyboard_type", 0);
    }

    // save dynamic page 
    public static void saveDynamicPage(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The URL and type are written in one commit. getSetting returns "" for each when it is
        // absent.
        editor.putString("dynamic_page_url", setting.getStringExtra("dynamic_page_url"));
        editor.putString("dynamic_page_type", setting.getStringExtra("dynamic_page_type"));
        editor.commit();
    }

    /**
     * The key carries a _2 suffix. getSetting reads it with true as the default, while this method
     * writes false when the extra is missing.
     */
    public static void saveRememberUserId(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("market_plus_remember_user_id_2", setting.getBooleanExtra("remember_user_id", false));
        editor.commit();
    }

    /**
     * Returns "" before any main menu ad config JSON has been saved.
     */
    public static String getOpenxConfigMainMenuAd(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        return prefs.getString("prefs_openx_config_main_menu_ad", "");
    }

    // save financial article text size
    public static void saveFinancialArticleTextSize(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The extra financial_article_scale is stored under
        // market_plus_financial_article_text_size. The write fallback is 0 and the read default is
        // -1.
        editor.putInt("market_plus_financial_article_text_size", setting.getIntExtra("financial_article_scale", 0));
        editor.commit();
    }

    /**
     * Stores the location permission request flag. Both write and read default to false.
     */
    public static void saveRequestPermissionLocation(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("request_permission_location", setting.getBooleanExtra("request_permission_location", false));
        editor.commit();
    }

    /**
     * Returns 0 until an update time is saved for the main menu ad config.
     */
    public static long getOpenxConfigMainMenuAdUpdateTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        return prefs.getLong("prefs_openx_config_main_menu_ad_update_time", 0);
    }

    /**
     * Fallback 2 matches getSetting's default for font_size.
     */
    public static void saveFontSize(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("font_size", setting.getIntExtra("font_size", 2));
        editor.commit();
    }

    /**
     * Stored in the "market_plus_ad" file with the cookies, not in "MWinner". isGenderCookieSaved
     * reads it back.
     */
    public static void saveGenderCookie(Context context, boolean cookie) {
        SharedPreferences preferences = context.getSharedPreferences("market_plus_ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("saved_gender_cookie_", cookie);
        editor.commit();
    }

    // load menu shortcuts, mapping retired item codes to their replacements
    public static void fillMenuShortcut(Context context, Setting setting) {
        // Reads the saved shortcut codes and fills defaults when none are saved. It then maps a
        // fixed set of codes onto others, removes duplicates and refills the gaps. The result goes
        // only into the Setting as menu_shortcut; saveMenuShortcut must be called to store the
        // cleaned list.
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        ArrayList<Integer> shortcuts = new ArrayList<>();
        String shortcutsString = preferences.getString("market_plus_menu_shortcut", "");
        String[] strs = shortcutsString.split(";");
        for (int i = 0; i < strs.length; i++) {
            // Empty tokens are skipped, so "" and "0;;9" parse without error. Any other token must
            // be an integer, or Integer.parseInt throws out of this method and out of getSetting.
            if (!strs[i].equals("")) {
                shortcuts.add(Integer.parseInt(strs[i]));
            }
        }
        if (shortcuts.isEmpty()) {
            // The default set depends on MainActivity.columnCount: five codes when it is 5,
            // otherwise four.
            if (MainActivity.columnCount == 5) {
                shortcuts.add(0);
                shortcuts.add(1);
                shortcuts.add(9);
                shortcuts.add(117);
                shortcuts.add(5);
            } else {
                shortcuts.add(0);
                shortcuts.add(9);
                shortcuts.add(117);
                shortcuts.add(5);
            }
        }
        // Each replaceAll maps every occurrence of one code onto another, and several codes share
        // a target; 73 and 15 both become 0, for example. This can create duplicates, which the
        // loop below resolves.
        if (shortcuts.contains(73)) {
            Collections.replaceAll(shortcuts, 73, 0);
        }
        if (shortcuts.contains(15)) {
            Collections.replaceAll(shortcuts, 15, 0);
        }
        if (shortcuts.contains(72)) {
            Collections.replaceAll(shortcuts, 72, 84);
        }
        if (shortcuts.contains(134)) {
            Collections.replaceAll(shortcuts, 134, 84);
        }
        if (shortcuts.contains(75)) {
            Collections.replaceAll(shortcuts, 75, 8);
        }
        if (shortcuts.contains(70)) {
            Collections.replaceAll(shortcuts, 70, 8);
        }
        if (shortcuts.contains(76)) {
            Collections.replaceAll(shortcuts, 76, 1);
        }
        if (shortcuts.contains(125)) {
            Collections.replaceAll(shortcuts, 125, 1);
        }
        if (shortcuts.contains(77)) {
            Collections.replaceAll(shortcuts, 77, 2);
        }
        if (shortcuts.contains(100)) {
            Collections.replaceAll(shortcuts, 100, 2);
        }
        if (shortcuts.contains(19)) {
            Collections.replaceAll(shortcuts, 19, 117);
        }

        //replace duplicate
        for (int i = 0; i < shortcuts.size(); i++) {
            for (int j = i + 1; j < shortcuts.size(); j++) {
                // Only the earlier copy is marked -1 when a later equal code exists, so the last
                // occurrence survives. For example, [0, 9, 0, 5] becomes [-1, 9, 0, 5].
                if (shortcuts.get(i).equals(shortcuts.get(j))) {
                    shortcuts.set(i, -1);
                    break;
                }
            }
        }
        // set unset value default value
        for (int i = 0; i < shortcuts.size(); i++) {
            // Each -1 takes the first of 9, 10, 117 and 5 that is not already in the list, and
            // contains sees slots filled earlier in this loop. For example, [-1, 9, 0, 5] becomes
            // [10, 9, 0, 5]. If all four codes are present, the slot stays -1.
            if (shortcuts.get(i).equals(-1)) {
                if (!shortcuts.contains(9)) {
                    shortcuts.set(i, 9);
                } else if (!shortcuts.contains(10)) {
                    shortcuts.set(i, 10);
                } else if (!shortcuts.contains(117)) {
                    shortcuts.set(i, 117);
                } else if (!shortcuts.contains(5)) {
                    shortcuts.set(i, 5);
                }
            }
        }
        setting.putExtra("menu_shortcut", shortcuts);
    }

    // save force upgrade check date
    public static void saveForceUpgradeCheckDate(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored as given. When it is absent, getSetting supplies a fixed early dashed default
        // date.
        editor.putString("force_upgrade_check_date", setting.getStringExtra("force_upgrade_check_date"));
        editor.commit();
    }

    // update search all history
    public static void saveSearchHistory(Context context, Setting setting) {
        SharedPreferences pref = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        ArrayList<String> stockCodes = setting.getStringArrayListExtra("search_history_all");
        StringBuffer sb = new StringBuffer();
        // Joins the codes with ";" in order. Once this has run, getSetting reads
        // market_plus_search_history_all and stops converting the older market_plus_search_history
        // key.
        for (int i = 0; i < stockCodes.size(); i++) {
            sb.append(stockCodes.get(i));
            if (i + 1 != stockCodes.size()) {
                sb.append(";");
            }
        }
        editor.putString("market_plus_search_history_all", sb.toString());
        editor.commit();
    }

    // get all MyPortfolio records
    public static ArrayList<MyPortfolioRecord> getMyPortfolios(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        // A non-null my_portfolio_name means the two-key format is still stored. It is rewritten
        // once into market_plus_my_portfolio and the two old keys are removed, so later calls skip
        // this branch.
        String myPortfolioNameStr = preferences.getString("my_portfolio_name", null);
        if (myPortfolioNameStr != null) {
            // legacy format, convert to the current format
            String myPortfolioMWinner3Data = "0;" + myPortfolioNameStr + ";T;";
            // The old list is ";"-separated and is joined again with ","; empty parts are skipped.
            // For example, name "Tech" with list "1;700" gives "0;Tech;T;1,700", a single
            // real-time portfolio with id 0.
            String[] myPortfolioList = preferences.getString("my_portfolio", "").split(";");
            for (int i = 0; i < myPortfolioList.length; i++) {
                if (!myPortfolioList[i].equals("")) {
                    myPortfolioMWinner3Data += myPortfolioList[i];
                    if (i + 1 != myPortfolioList.length) {
                        myPortfolioMWinner3Data += ",";
                    }
                }
            }
            AppUtils.logMessage("DataStorage", "myPortfolioMWinnerData:" + myPortfolioMWinner3Data);

            preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("my_portfolio_name");
            editor.remove("my_portfolio");
            editor.putString("market_plus_my_portfolio", myPortfolioMWinner3Data);
            editor.commit();
        }
        // create a list to store MyPortfolios and check with those data
        ArrayList<MyPortfolioRecord> myPortfolios = new ArrayList<>();

        // Portfolios are separated by "|", escaped because split takes a regex, and each holds
        // "id;name;T|F;codes". Only the first three slots are read, and an empty or missing slot
        // adds no record, so the list holds zero to three entries.
        String myPortfolioString = preferences.getString("market_plus_my_portfolio", "");
        String[] myPortfolioStrings = myPortfolioString.split("\\|");
        for (int i = 0; i < 3; i++) {
            MyPortfolioRecord myPortfolio = new MyPortfolioRecord();
            ArrayList<Integer> shortCodeList = new ArrayList<>();
            if (i < myPortfolioStrings.length && myPortfolioStrings[i].length() > 0) {
                // If this MyPortfolio exists
                String[] portfolioData = myPortfolioStrings[i].split(";");
                myPortfolio.putExtra("my_portfolio_id", Integer.parseInt(portfolioData[0]));
                // Names are unescaped, with the underscore-tilde marker becoming "|" and the
                // backtick marker becoming ";", the reverse of what saveMyPortfolios writes.
                myPortfolio.putExtra("my_portfolio_name", portfolioData[1].replaceAll("_____\\~_____", "\\|").replaceAll("`````.`````", ";"));
                myPortfolio.putExtra("my_portfolio_realtime", portfolioData[2].equalsIgnoreCase("T"));
                // update real time setting
                if (i == 0) {
                    // For the first portfolio the real-time flag comes from real_time_portfolio
                    // instead: it is true only when that setting is 2, its default.
                    myPortfolio.putExtra("my_portfolio_realtime", preferences.getInt("real_time_portfolio", 2) == 2);
                }
                // The fourth field is optional, so "0;Name;F" yields an empty code list. Codes are
                // parsed as ints with no catch here, so a non-numeric code throws out of this
                // method; getMyPortfoliosSh catches such errors per slot.
                if (portfolioData.length > 3) {
                    String[] stockIds = portfolioData[3].split(",");
                    for (String id : stockIds) {
                        shortCodeList.add(Integer.parseInt(id));
                    }
                }
                myPortfolio.putIntegerArrayListExtra("my_portfolio_list", shortCodeList);
                myPortfolios.add(myPortfolio);
            }
        }
        return myPortfolios;
    }

    /**
     * Fallback 0 on both write and read.
     */
    public static void saveForexPosition(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("market_plus_forex_position", setting.getIntExtra("forex_position", 0));
        editor.commit();
    }

    // save chart related settings
    public static void savePeriodTypes(Context context, ChartSetting setting) {
        SharedPreferences preferences = context.getSharedPreferences("market_plus_chart", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Writes only the three period types. Forex falls back to 0 here, although getChartSetting
        // reads its default as 7.
        editor.putInt("market_plus_landscape_period_type", setting.getIntExtra("chart_period_type", 0));
        editor.putInt("market_plus_futures_landscape_period_type", setting.getIntExtra("futures_chart_period_type", 0));
        editor.putInt("market_plus_forex_landscape_period_type", setting.getIntExtra("forex_chart_period_type", 0));
        editor.commit();
    }

    // get all MyPortfolio records (A Share)
    public static ArrayList<MyPortfolioRecord> getMyPortfoliosSh(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        // Uses the same format conversion and parsing as getMyPortfolios, but with the _sh keys.
        // Every slot adds a record, even an empty or unparseable one, so the list always has three
        // entries. The real-time flag comes from the string for every portfolio.
        String myPortfolioNameStr = preferences.getString("my_portfolio_name_sh", null);
        if (myPortfolioNameStr != null) {
            // legacy format, convert to the current format
            String myPortfolioMWinner3Data = "0;" + myPortfolioNameStr + ";T;";
            String[] myPortfolioList = preferences.getString("my_portfolio_sh", "").split(";");
            for (int i = 0; i < myPortfolioList.length; i++) {
                if (!myPortfolioList[i].equals("")) {
                    myPortfolioMWinner3Data += myPortfolioList[i];
                    if (i + 1 != myPortfolioList.length) {
                        myPortfolioMWinner3Data += ",";
                    }
                }
            }
            AppUtils.logMessage("DataStorage", "myPortfolioMWinnerData:" + myPortfolioMWinner3Data);

            preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("my_portfolio_name_sh");
            editor.remove("my_portfolio_sh");
            editor.putString("market_plus_my_portfolio_sh", myPortfolioMWinner3Data);
            editor.commit();
        }
        // create a list to store MyPortfolios and check with those data
        ArrayList<MyPortfolioRecord> myPortfolios = new ArrayList<>();

        String myPortfolioString = preferences.getString("market_plus_my_portfolio_sh", "");
        String[] myPortfolioStrings = myPortfolioString.split("\\|");
        for (int i = 0; i < 3; i++) {
            MyPortfolioRecord myPortfolio = new MyPortfolioRecord();
            ArrayList<Integer> shortCodeList = new ArrayList<>();
            try {
                if (i < myPortfolioStrings.length && myPortfolioStrings[i].length() > 0) {
                    // If this MyPortfolio exists
                    String[] portfolioData = myPortfolioStrings[i].split(";");
                    myPortfolio.putExtra("my_portfolio_id", Integer.parseInt(portfolioData[0]));
                    myPortfolio.putExtra("my_portfolio_name", portfolioData[1].replaceAll("_____\\~_____", "\\|").replaceAll("`````.`````", ";"));
                    myPortfolio.putExtra("my_portfolio_realtime", portfolioData[2].equalsIgnoreCase("T"));
                    if (portfolioData.length > 3) {
                        String[] stockIds = portfolioData[3].split(",");
                        for (String id : stockIds) {
                            shortCodeList.add(Integer.parseInt(id));
                        }
                    }
                    myPortfolio.putIntegerArrayListExtra("my_portfolio_list", shortCodeList);
                }
            } catch (Exception e) {
            }
            // Added for every slot. A slot that is missing, empty or fails to parse yields a
            // record holding only the extras set before the failure, if any.
            myPortfolios.add(myPortfolio);
        }
        return myPortfolios;
    }

    /**
     * Both symbols are written together. getSetting returns "" for each when it is absent.
     */
    public static void saveFutureIndexSymbols(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("market_plus_future_index_symbol", setting.getStringExtra("future_index_symbol"));
        editor.putString("market_plus_rt_future_index_symbol", setting.getStringExtra("rt_future_index_symbol"));
        editor.commit();
    }

    // save chart related settings
    public static void saveChartTypes(Context context, ChartSetting setting) {
        SharedPreferences preferences = context.getSharedPreferences("market_plus_chart", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // All three fall back to 0, while getChartSetting defaults these chart types to 2.
        editor.putInt("market_plus_landscape_type", setting.getIntExtra("chart_type", 0));
        editor.putInt("market_plus_futures_landscape_type", setting.getIntExtra("futures_chart_type", 0));
        editor.putInt("market_plus_forex_landscape_type", setting.getIntExtra("forex_chart_type", 0));
        editor.commit();
    }

    // get My US Stock Portfolio (Portfolio for US)
    public static MyPortfolioRecord getUsPortfolio(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        MyPortfolioRecord record = new MyPortfolioRecord();
        // default: id 0, empty name, not real time
        String myPortfolio = preferences.getString("market_plus_my_portfolio_us", "0;;F");
        try {
            ArrayList<String> shortCodeList = new ArrayList<>();
            // The default "0;;F" splits into three parts, because split drops only trailing empty
            // strings, so index 2 exists. The stored name field is not used: the record always
            // takes the page_title_my_us_portfolio string resource. Codes stay strings rather than
            // ints, and the record carries my_portfolio_stock_code_type 1.
            String[] portfolioData = myPortfolio.split(";");
            record.putExtra("my_portfolio_id", Integer.parseInt(portfolioData[0]));
            record.putExtra("my_portfolio_name", context.getString(R.string.page_title_my_us_portfolio));
            record.putExtra("my_portfolio_realtime", portfolioData[2].equalsIgnoreCase("T"));
            record.putExtra("my_portfolio_stock_code_type", 1);
            if (portfolioData.length > 3) {
                String[] stockIds = portfolioData[3].split(",");
                for (String id : stockIds) {
                    shortCodeList.add(id);
                }
            }
            record.putStringArrayListExtra("my_portfolio_list", shortCodeList);
        } catch (Exception e) {
            // A parse failure is logged, and the partly filled record is still returned rather
            // than null.
            AppUtils.logException(e);
        }
        return record;
    }

    /**
     * The fallback is 24 × 60 × 60 × 1000 = 86400000 ms, the same default getSetting reads. The
     * value is an int, which can hold at most 2147483647 ms, about 24.8 days.
     */
    public static void saveSessionExpiry(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("market_plus_session_expiry", setting.getIntExtra("session_expiry", 24 * 60 * 60 * 1000));
        editor.commit();
    }

    /**
     * Stores the plain and _sh page numbers in one commit, both with fallback 0.
     */
    public static void saveMyPortfolioPageNo(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("market_plus_my_portfolio_page_no", setting.getIntExtra("my_portfolio_page_no", 0));
        editor.putInt("market_plus_my_portfolio_page_no_sh", setting.getIntExtra("my_portfolio_page_no_sh", 0));
        editor.commit();
    }

    /**
     * Stored as an int code with fallback 1.
     */
    public static void saveBasicFundamentalStockCode(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("market_plus_basic_fundamental_stock_code", setting.getIntExtra("basic_fundamental_stock_code", 1));
        editor.commit();
    }

    // save the menu items' count-down times under the codes listed in "menu_items_count_down_"
    public static void saveMenuItemCountDown(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The codes are saved as one ","-joined string, and each code's time goes under its own
        // key. For example, codes [3, 7] store "3,7" plus market_plus_menu_item_count_down_3 and
        // market_plus_menu_item_count_down_7. A null list stores "", which getSetting reads as no
        // codes. Per-code keys for codes no longer in the list are left in place.
        ArrayList<Integer> codes = setting.getIntegerArrayListExtra("menu_items_count_down_");
        StringBuilder sb = new StringBuilder();
        if (codes != null) {
            for (Integer code : codes) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(code);
                editor.putLong("market_plus_menu_item_count_down_" + code, setting.getLongExtra("menu_items_count_down_" + code, 0));
            }
        }
        editor.putString("market_plus_menu_item_count_down_", sb.toString());
        editor.commit();
    }

    // save the latest searched HK, SH and US codes, read back by getSetting
    public static void saveLatestSearch(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Each key is also the Setting extra name, except the US list, whose extra is
        // us_latest_search. A missing list leaves its stored key untouched rather than clearing
        // it.
        String[] keys = {"latest_search", "latest_search_sh", "latest_search_us"};
        for (String key : keys) {
            ArrayList<?> codes = (ArrayList<?>) setting.getSerializableExtra(key.equals("latest_search_us") ? "us_latest_search" : key);
            if (codes == null) {
                continue;
            }
            StringBuilder sb = new StringBuilder();
            // Elements are joined through their string form, so the HK and A-share Integer lists
            // and the US String list share this loop.
            for (Object code : codes) {
                if (sb.length() > 0) {
                    sb.append(";");
                }
                sb.append(code);
            }
            editor.putString(key, sb.toString());
        }
        editor.commit();
    }

    /**
     * Joins the futures search list with ";". getSetting splits it back and drops empty parts. The
     * list must be non-null.
     */
    public static void saveFutureLatestSearch(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        ArrayList<String> latestSearchList = setting.getStringArrayListExtra("future_latest_search");
        StringBuilder stringBuilder = new StringBuilder("");
        for (String price : latestSearchList) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(";");
            }
            stringBuilder.append(price);
        }
        AppUtils.logMessage("DataStorage", "setFutureLatestSearch: " + stringBuilder.toString());
        editor.putString("market_plus_future_latest_search", stringBuilder.toString());
        editor.commit();
    }

    // save one time control flags
    public static void saveOneTimeControl(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored as one int. Both write and read fall back to 0.
        editor.putInt("market_plus_one_time_control", setting.getIntExtra("one_time_control", 0));
        editor.commit();
    }

    /**
     * Returns "headline" until saveNewsTab stores another tab.
     */
    public static String getNewsTab(Context context) {
        return context.getSharedPreferences("MWinner", Context.MODE_PRIVATE).getString("prefs_news_tab", "headline");
    }

    // save HKD quote default period
    public static void saveHkdQuotePeriod(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A null period removes the key, and getSetting then returns "5D".
        editor.putString("pref_hkd_quote_period", setting.getStringExtra("hkd_quote_period"));
        editor.commit();
    }

    // save animation settings
    public static void saveAnimationSettings(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The HK quote flag uses the key market_plus_hkquote_animation2, which getSetting reads
        // too; all three flags default to false. saveQuoteAnimationShown delegates here.
        editor.putBoolean("market_plus_hkquote_animation2", setting.getBooleanExtra("show_hkquote_animation", false));
        editor.putBoolean("market_plus_basic_quote_animation", setting.getBooleanExtra("show_basic_quote_animation", false));
        editor.putBoolean("market_plus_teletext_animation", setting.getBooleanExtra("show_teletext_animation", false));
        editor.commit();
    }

    /**
     * Returns null when no time has been saved. Otherwise it returns a Calendar in GMT+8 set to
     * the saved instant, so its fields give the UTC+8 date and time.
     */
    public static Calendar getNoteLastLogTime(Context context) {
        long timeMS = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE).getLong("note_last_log_time", 0);
        if (timeMS == 0) return null;
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(timeMS);
        return calendar;
    }

    // save hand mode
    public static void saveHandMode(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The extra hand_mode is stored under hand_setting, and getSetting maps it back.
        editor.putInt("hand_setting", setting.getIntExtra("hand_mode", 0));
        editor.commit();
    }

    // save all sorting values(US, HK, A stocks...)
    public static void saveSortingSettings(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Writes each list's sort choice, normal and then zoom, in one commit with 0 as the
        // fallback. Some extra names differ from their keys, such as a_share_watch_list_sorting to
        // market_plus_a_share_indices_constituent_sorting and adr_sorting to
        // leveraged_adr_sorting. getSetting applies the same mapping in reverse.
        editor.putInt("market_plus_latest_search_sorting", setting.getIntExtra("latest_search_sorting", 0));
        editor.putInt("market_plus_latest_search_sorting_sh", setting.getIntExtra("latest_search_sorting_sh", 0));
        editor.putInt("market_plus_top20_sorting", setting.getIntExtra("top20_sorting", 0));
        editor.putInt("market_plus_indices_constituent_sorting", setting.getIntExtra("indices_constituent_sorting", 0));
        editor.putInt("market_plus_etf_sorting", setting.getIntExtra("etf_sorting", 0));
        editor.putInt("market_plus_industry_constituent_sorting", setting.getIntExtra("industry_constituent_sorting", 0));
        editor.putInt("market_plus_industry_top20_sorting", setting.getIntExtra("industry_top20_sorting", 0));
        editor.putInt("market_plus_52_week_high_low_sorting", setting.getIntExtra("_52_week_high_low_sorting", 0));
        editor.putInt("market_plus_short_sell_sorting", setting.getIntExtra("short_sell_sorting", 0));
        editor.putInt("market_plus_my_portfolio_1_sorting", setting.getIntExtra("my_portfolio_1_sorting", 0));
        editor.putInt("market_plus_my_portfolio_2_sorting", setting.getIntExtra("my_portfolio_2_sorting", 0));
        editor.putInt("market_plus_my_portfolio_3_sorting", setting.getIntExtra("my_portfolio_3_sorting", 0));
        editor.putInt("market_plus_my_portfolio_1_sorting_sh", setting.getIntExtra("my_portfolio_1_sorting_sh", 0));
        editor.putInt("market_plus_my_portfolio_2_sorting_sh", setting.getIntExtra("my_portfolio_2_sorting_sh", 0));
        editor.putInt("market_plus_my_portfolio_3_sorting_sh", setting.getIntExtra("my_portfolio_3_sorting_sh", 0));
        editor.putInt("market_plus_related_securities_sorting", setting.getIntExtra("related_securities_sorting", 0));
        editor.putInt("market_plus_a_share_indices_constituent_sorting", setting.getIntExtra("a_share_watch_list_sorting", 0));
        editor.putInt("market_plus_top_20_a_share_sorting", setting.getIntExtra("top_20_a_share_sorting", 0));
        editor.putInt("market_plus_top_20_h_share_sorting", setting.getIntExtra("top_20_h_share_sorting", 0));
        editor.putInt("market_plus_top_20_us_share_sorting", setting.getIntExtra("us_share_watch_list_sorting", 0));
        editor.putInt("market_plus_top_20_sz_a_share_sorting", setting.getIntExtra("top_20_sz_a_share_sorting", 0));
        editor.putInt("market_plus_top_20_sz_h_share_sorting", setting.getIntExtra("top_20_sz_h_share_sorting", 0));
        editor.putInt("leveraged_inverse_etfs_sorting", setting.getIntExtra("leveraged_inverse_etfs_sorting", 0));
        editor.putInt("leveraged_adr_sorting", setting.getIntExtra("adr_sorting", 0));
        editor.putInt("market_plus_us_china_concept_sorting", setting.getIntExtra("us_china_concept_sorting", 0));
        editor.putInt("market_plus_us_most_leading_sorting", setting.getIntExtra("us_most_leading_sorting", 0));
        editor.putInt("market_plus_us_most_viewed_sorting", setting.getIntExtra("us_most_viewed_sorting", 0));
        editor.putInt("market_plus_latest_search_sorting_zoom", setting.getIntExtra("latest_search_sorting_zoom", 0));
        editor.putInt("market_plus_latest_search_sorting_sh_zoom", setting.getIntExtra("latest_search_sorting_sh_zoom", 0));
        editor.putInt("market_plus_top20_sorting_zoom", setting.getIntExtra("top20_sorting_zoom", 0));
        editor.putInt("market_plus_indices_constituent_sorting_zoom", setting.getIntExtra("indices_constituent_sorting_zoom", 0));
        editor.putInt("market_plus_etf_sorting_zoom", setting.getIntExtra("etf_sorting_zoom", 0));
        editor.putInt("market_plus_industry_constituent_sorting_zoom", setting.getIntExtra("industry_constituent_sorting_zoom", 0));
        editor.putInt("market_plus_industry_top20_sorting_zoom", setting.getIntExtra("industry_top20_sorting_zoom", 0));
        editor.putInt("market_plus_52_week_high_low_sorting_zoom", setting.getIntExtra("_52_week_high_low_sorting_zoom", 0));
        editor.putInt("market_plus_short_sell_sorting_zoom", setting.getIntExtra("short_sell_sorting_zoom", 0));
        editor.putInt("market_plus_my_portfolio_1_sorting_zoom", setting.getIntExtra("my_portfolio_1_sorting_zoom", 0));
        editor.putInt("market_plus_my_portfolio_2_sorting_zoom", setting.getIntExtra("my_portfolio_2_sorting_zoom", 0));
        editor.putInt("market_plus_my_portfolio_3_sorting_zoom", setting.getIntExtra("my_portfolio_3_sorting_zoom", 0));
        editor.putInt("market_plus_my_portfolio_1_sorting_sh_zoom", setting.getIntExtra("my_portfolio_1_sorting_sh_zoom", 0));
        editor.putInt("market_plus_my_portfolio_2_sorting_sh_zoom", setting.getIntExtra("my_portfolio_2_sorting_sh_zoom", 0));
        editor.putInt("market_plus_my_portfolio_3_sorting_sh_zoom", setting.getIntExtra("my_portfolio_3_sorting_sh_zoom", 0));
        editor.putInt("market_plus_related_securities_sorting_zoom", setting.getIntExtra("related_securities_sorting_zoom", 0));
        editor.putInt("market_plus_a_share_indices_constituent_sorting_zoom", setting.getIntExtra("a_share_watch_list_sorting_zoom", 0));
        editor.putInt("market_plus_top_20_a_share_sorting_zoom", setting.getIntExtra("top_20_a_share_sorting_zoom", 0));
        editor.putInt("market_plus_top_20_h_share_sorting_zoom", setting.getIntExtra("top_20_h_share_sorting_zoom", 0));
        editor.putInt("market_plus_top_20_sz_a_share_sorting_zoom", setting.getIntExtra("top_20_sz_a_share_sorting_zoom", 0));
        editor.putInt("market_plus_top_20_sz_h_share_sorting_zoom", setting.getIntExtra("top_20_sz_h_share_sorting_zoom", 0));
        editor.putInt("market_plus_top_20_us_share_sorting_zoom", setting.getIntExtra("us_share_watch_list_sorting_zoom", 0));
        editor.putInt("leveraged_inverse_etfs_sorting_zoom", setting.getIntExtra("leveraged_inverse_etfs_sorting_zoom", 0));
        editor.putInt("leveraged_adr_sorting_zoom", setting.getIntExtra("adr_sorting_zoom", 0));
        editor.putInt("market_plus_us_china_concept_sorting_zoom", setting.getIntExtra("us_china_concept_sorting_zoom", 0));
        editor.putInt("market_plus_us_most_leading_sorting_zoom", setting.getIntExtra("us_most_leading_sorting_zoom", 0));
        editor.putInt("market_plus_us_most_viewed_sorting_zoom", setting.getIntExtra("us_most_viewed_sorting_zoom", 0));
        editor.commit();
    }

    /**
     * Reads the flag saveGenderCookie writes in "market_plus_ad", and returns false if it was
     * never saved.
     */
    public static boolean isGenderCookieSaved(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("market_plus_ad", Context.MODE_PRIVATE);
        return preferences.getBoolean("saved_gender_cookie_", false);
    }

    // save selected tab
    public static void saveHomeSelectedTab(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Fallback 0 on both write and read.
        editor.putInt("market_plus_home_selected_tab", setting.getIntExtra("home_selected_tab", 0));
        editor.commit();
    }

    // save suspend time
    public static void saveSuspendTime(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // When the Setting has no suspend time, the current wall-clock time from
        // System.currentTimeMillis is saved, not the server time used by the other timestamps
        // here. getSetting also defaults to the wall-clock time at read.
        editor.putLong("market_plus_suspend_time", setting.getLongExtra("suspend_time", System.currentTimeMillis()));
        editor.commit();
    }

    /**
     * Defaults to AppUtils.getChineseVariant when no language is saved, the same default
     * getSetting uses.
     */
    public static int getLanguage(Context context) {
        int defaultLang = AppUtils.getChineseVariant();
        return context.getSharedPreferences("MWinner", Context.MODE_PRIVATE).getInt("language", defaultLang);
    }

    /**
     * Stores the JSON as given with apply. getHotStock checks it with Gson when reading, not here.
     */
    public static void saveHotStock(Context context, String hotStock) {
        context.getSharedPreferences("MWinner", Context.MODE_PRIVATE).edit().putString("prefs_hot_stock", hotStock).apply();
    }

    // save teletext setting
    public static void saveTeletextSettings(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The extra teletext_tab_id is stored under market_plus_teletext_selected_tab_page. The
        // bid/ask page falls back to 0 here but defaults to 1 in getSetting.
        editor.putInt("market_plus_teletext_bid_ask_selected_page", setting.getIntExtra("teletext_bid_ask_selected_page", 0));
        editor.putInt("market_plus_teletext_selected_tab_page", setting.getIntExtra("teletext_tab_id", 0));
        editor.putBoolean("market_plus_teletext_broker_display_name", setting.getBooleanExtra("teletext_broker_display_name", false));
        editor.commit();
    }

    // get setting stored in preference store
    // in addition, if the version is older than specific version, database 
    // is used and will be migrated to use preference store for new versions.
    public static Setting getSetting(Context context) {
        // Builds a new Setting from "MWinner" on each call, so changes to the returned object are
        // not stored until the matching save methods run. It also runs the database migration, the
        // search history conversion, the portfolio readers and fillMenuShortcut, so a call can
        // also write to preferences.
        Setting setting = new Setting();
        int defaultLang = AppUtils.getChineseVariant();

        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        // The version code defaults to 19, so a fresh install skips migration, and only a stored
        // code below 19 takes the database path. On that path the login fields come only from
        // migrateLegacyDatabase and stay unset when it finds no auto-login user.
        setting.putExtra("app_version_code", preferences.getInt("apps_version_code", 19));
        // check the version code to know if it worth to have 
        // data migration or not.
        if (setting.getIntExtra("app_version_code", 19) < 19) {
            migrateLegacyDatabase(context, setting);
        } else {
            // The user id is trimmed on read as well as on save, so whitespace is removed even
            // from values stored by other means.
            setting.putExtra("user_id", preferences.getString("market_plus_user_id", "").trim());
            setting.putExtra("password", preferences.getString("market_plus_password", ""));
            setting.putExtra("session_expiry", preferences.getInt("market_plus_session_expiry", 24 * 60 * 60 * 1000));
            setting.putExtra("is_login", preferences.getBoolean("market_plus_is_login", false));
            setting.putExtra("last_login_id", preferences.getString("market_plus_last_login_user_id", null));
        }

        // user access level
        setting.putExtra("user_access_level", preferences.getInt("market_plus_user_access_level", -1));

        setting.putExtra("remember_user_id", preferences.getBoolean("market_plus_remember_user_id_2", true));

        // With no stored suspend time, the current wall-clock time at read is used.
        setting.putExtra("suspend_time", preferences.getLong("market_plus_suspend_time", System.currentTimeMillis()));
        // basic settings
        setting.putExtra("language", preferences.getInt("language", defaultLang));
        setting.putExtra("theme", preferences.getInt("theme", -1));
        setting.putExtra("up_down_color", preferences.getInt("up_down_color", -1));

        setting.putExtra("last_access_page", preferences.getInt("market_plus_last_access_page", -1));

        // dynamic page url/type
        setting.putExtra("dynamic_page_url", preferences.getString("dynamic_page_url", ""));
        setting.putExtra("dynamic_page_type", preferences.getString("dynamic_page_type", ""));

        setting.putExtra("is_agree_subscription_agreement", preferences.getBoolean("market_plus_is_agree_subscription_agreement", false));
        setting.putExtra("app_version_code", preferences.getInt("apps_version_code", 19));
        setting.putExtra("home_selected_tab", preferences.getInt("market_plus_home_selected_tab", 0));
        // indices auto flip
        setting.putExtra("indices_auto_flip", preferences.getInt("market_plus_indices_auto_flip", -1));

        setting.putExtra("market_overview_pop_up_morning_date", preferences.getString("market_plus_market_overview_pop_up_morning_date", "19800101"));
        setting.putExtra("market_overview_pop_up_afternoon_date", preferences.getString("market_plus_market_overview_pop_up_afternoon_date", "19800101"));
        setting.putExtra("market_overview_pop_up_us_date", preferences.getString("market_plus_market_overview_pop_up_us_date", "1980-01-01"));

        setting.putExtra("index_bar_scroll_hk_date", preferences.getString("market_plus_index_bar_scroll_hk_date", "1980-01-01"));
        setting.putExtra("index_bar_scroll_us_date", preferences.getString("market_plus_index_bar_scroll_us_date", "1980-01-01"));
        setting.putExtra("index_bar_position", preferences.getInt("market_plus_index_bar_position", 0));

        // default is the banner height plus the list item divider height
        setting.putExtra("top_news_adaptive_banner_max_height", preferences.getInt("market_plus_top_news_adaptive_banner_max_height", context.getResources().getDimensionPixelSize(R.dimen.openx_top_news_cell_banner_height) + context.getResources().getDimensionPixelSize(R.dimen.top_news_list_item_divider_height)));

        setting.putExtra("force_upgrade_check_date", preferences.getString("force_upgrade_check_date", "1980-01-01"));
        setting.putExtra("display_rotate_box", preferences.getBoolean("market_plus_display_rotate_box", false));
        setting.putExtra("aacloud_auto_backup", preferences.getBoolean("market_plus_aacloud_backup", false));
        setting.putExtra("user_gender", preferences.getInt("user_gender", -1));

        // Read through deviceIdKey, the same suffixed key saveDeviceId writes. Null when absent.
        setting.putExtra("aa_device_id", preferences.getString(deviceIdKey, null));

        // price alert
        setting.putExtra("price_alert_enabled", preferences.getBoolean("price_alert_enabled", true));
        setting.putExtra("price_alert_landing_text_color", preferences.getString("price_alert_landing_text_color", ""));
        setting.putExtra("price_alert_facebook_like", preferences.getBoolean("price_alert_facebook_like", false));
        setting.putExtra("keypad_shortcut_show_timestamp", preferences.getLong("keypad_cover_show_ts", 0));
        setting.putExtra("price_alert_agree_reminder", preferences.getBoolean("price_alert_accept_reminder", false));

        // ring alert
        setting.putExtra("alert_sound", preferences.getBoolean("alert_sound", true));
        // Vibration, like sound above, defaults to true on read even though both save methods fall
        // back to false.
        setting.putExtra("alert_vibration", preferences.getBoolean("alert_vibration", true));

        setting.putExtra("request_permission_storage", preferences.getBoolean("request_permission_storage", false));
        setting.putExtra("request_permission_location", preferences.getBoolean("request_permission_location", false));

        setting.putExtra("tradable_stock_nb_tab", preferences.getInt("tradable_stock_nb_tab", 86));
        setting.putExtra("hand_mode", preferences.getInt("hand_setting", 0));
        setting.putExtra("adr_tab", preferences.getInt("adr_tab", 1));
        setting.putExtra("last_location", preferences.getString("market_plus_last_location", ""));
        setting.putExtra("last_location_logging_time", preferences.getString("market_plus_last_location_logging_time", ""));
        // The stored zoom flag is used only when MainActivity.isLargeLayout is set. Otherwise zoom
        // is forced to false in the Setting, and the stored value is left unchanged.
        if (MainActivity.isLargeLayout) setting.putExtra("zoom", preferences.getBoolean("zoom", true));
        else
            setting.putExtra("zoom", false);

        setting.putExtra("news_headline_zoom_mode", preferences.getBoolean("news_headline_zoom", false));

        // With no stored time, the fallback is the current server time formatted with
        // LogonConfig.dateTimeSlashFormat, so a first read reports the current time.
        setting.putExtra("all_latest_search_last_update_time", preferences.getString("market_plus_all_latest_search_last_update_time", LogonConfig.dateTimeSlashFormat.format(new Date(AppUtils.getServerTime()))));
        setting.putExtra("aacloud_auto_backup_last_update_time", preferences.getString("market_plus_aacloud_auto_backup_last_update_time", null));

        // read HK and SH data
        ArrayList<Integer> latestSearch = new ArrayList<>();
        // Codes are stored ";"-joined. Empty tokens are skipped, and an empty result becomes a
        // single default code, so latest_search is never empty; "5;700" gives [5, 700] and ""
        // gives [1]. A non-numeric token would make Integer.parseInt throw.
        String latestSearchString = preferences.getString("latest_search", "");
        String[] latestSearchStrings = latestSearchString.split(";");
        for (int i = 0; i < latestSearchStrings.length; i++) {
            if (!latestSearchStrings[i].equals("")) {
                latestSearch.add(Integer.parseInt(latestSearchStrings[i]));
            }
        }
        if (latestSearch.size() == 0) {
            latestSearch.add(1);
        }
        setting.putExtra("latest_search", latestSearch);

        ArrayList<Integer> latestSearchSh = new ArrayList<>();
        // The A-share list follows the same rules with its own single default code.
        String latestSearchStringSh = preferences.getString("latest_search_sh", "");
        String[] latestSearchStringsSh = latestSearchStringSh.split(";");
        for (int i = 0; i < latestSearchStringsSh.length; i++) {
            if (!latestSearchStringsSh[i].equals("")) {
                latestSearchSh.add(Integer.parseInt(latestSearchStringsSh[i]));
            }
        }
        if (latestSearchSh.size() == 0) {
            latestSearchSh.add(600000);
        }
        setting.putExtra("latest_search_sh", latestSearchSh);

        // read US data (split by delimiters)
        String usLatestSearchString = preferences.getString("latest_search_us", "");
        // Guava's Splitter with omitEmptyStrings drops empty parts, so "" gives an empty list,
        // which is then replaced by the one default US symbol. Lists.newArrayList makes the result
        // a mutable ArrayList, so the add below works.
        ArrayList<String> usLatestSearch = Lists.newArrayList(Splitter.on(";").omitEmptyStrings().splitToList(usLatestSearchString));
        if (usLatestSearch.size() == 0) {
            usLatestSearch.add("IBM");
        }
        setting.putExtra("us_latest_search", usLatestSearch);

        ArrayList<String> searchHistoryAll = new ArrayList<>();
        String searchHistoryAllString = preferences.getString("market_plus_search_history_all", null);
        // A null value means the combined history key has never been written, so the older key is
        // converted. Each code is expanded with StockCodes.toFullCode and then has its suffix
        // stripped. The converted list goes only into the Setting and is stored when
        // saveSearchHistory runs.
        if (searchHistoryAllString == null) {
            // migrate from the old search history data
            String searchHistoryString = preferences.getString("market_plus_search_history", "");
            String[] searchHistoryStrings = searchHistoryString.split(";");
            for (int i = 0; i < searchHistoryStrings.length; i++) {
                if (!searchHistoryStrings[i].equals("")) {
                    searchHistoryAll.add(StockCodes.stripSuffix(StockCodes.toFullCode(searchHistoryStrings[i])));
                }
            }
            setting.putExtra("search_history_all", searchHistoryAll);
        } else {
            String[] searchHistoryAllStrings = searchHistoryAllString.split(";");
            for (int i = 0; i < searchHistoryAllStrings.length; i++) {
                if (!searchHistoryAllStrings[i].equals("")) {
                    searchHistoryAll.add(searchHistoryAllStrings[i]);
                }
            }
            setting.putExtra("search_history_all", searchHistoryAll);
        }


        // Reading portfolios may, as a side effect, rewrite the older two-key formats into the
        // combined keys.
        ArrayList<MyPortfolioRecord> myPortfolios = getMyPortfolios(context);
        setting.putParcelableArrayListExtra("my_portfolio", myPortfolios);

        ArrayList<MyPortfolioRecord> myPortfolios_sh = getMyPortfoliosSh(context);
        setting.putParcelableArrayListExtra("my_portfolio_sh", myPortfolios_sh);

        ArrayList<Integer> pageStack = new ArrayList<Integer>();
        // Empty tokens are skipped, and an empty stack becomes [62], so page_stack always has at
        // least one entry.
        String pageStackStrings = preferences.getString("market_plus_page_stack", "");
        String[] pageStackList = pageStackStrings.split(";");
        for (int i = 0; i < pageStackList.length; i++) {
            if (!pageStackList[i].equals("")) {
                pageStack.add(Integer.parseInt(pageStackList[i]));
            }
        }
        if (pageStack.size() == 0) {
            pageStack.add(62);
        }
        setting.putExtra("page_stack", pageStack);

        // fillMenuShortcut reads the shortcuts and puts the cleaned list into this same Setting.
        fillMenuShortcut(context, setting);

        // Four ";"-separated ints: landscape align and margin, then portrait align and margin. The
        // default "9;0;9;0" supplies all four. The four index reads need at least four parts in
        // the stored string.
        String[] refreshLocations = preferences.getString("market_plus_refresh_location", "9;0;9;0").split(";");
        setting.putExtra("refresh_align_landscape", Integer.parseInt(refreshLocations[0]));
        setting.putExtra("refresh_margin_landscape", Integer.parseInt(refreshLocations[1]));
        setting.putExtra("refresh_align_portrait", Integer.parseInt(refreshLocations[2]));
        setting.putExtra("refresh_margin_portrait", Integer.parseInt(refreshLocations[3]));

        setting.putExtra("forex_position", preferences.getInt("market_plus_forex_position", 0));
        setting.putExtra("news_font_size", preferences.getInt("market_plus_news_text_size", 3));
        setting.putExtra("financial_article_scale", preferences.getInt("market_plus_financial_article_text_size", -1));
        setting.putExtra("listed_ipos_tab", preferences.getInt("market_plus_listed_ipo_tab", 1));

        ArrayList<String> readNews = new ArrayList<>();
        String readNewsString = preferences.getString("market_plus_read_news", "");
        String[] readNewsList = readNewsString.split(";");

        // The list is padded at the front with empty strings so that padding plus stored parts
        // total 600, and then the non-empty stored ids are appended. "a;b" gives 598 empty strings
        // followed by "a" and "b". "" splits into one part, giving 599 empty strings and no ids.
        int fullLength = 600;
        for (int i = 0; i < fullLength - readNewsList.length; i++) {
            readNews.add("");
        }
        for (int i = 0; i < readNewsList.length; i++) {
            if (!readNewsList[i].equals("")) {
                readNews.add(readNewsList[i]);
            }
        }
        setting.putExtra("read_news", readNews);

        setting.putExtra("live_pick_rating", preferences.getInt("market_plus_live_pick_rating", 5));
        setting.putExtra("live_pick_model_id", preferences.getInt("lmarket_plus_ive_pick_model_id", 5));

        setting.putExtra("usdi_chart", preferences.getString("market_plus_usdi_chart", "5D"));

        // Top 20 category positions, etc.
        setting.putExtra("top20_market_category_position", parseInts(preferences.getString("market_plus_top20_market_category", "0;0"), ";"));
        // Each position array comes back through parseInts. A default such as "0;0" gives a
        // two-element array and "0" a one-element one, so array lengths depend on what was saved.
        setting.putExtra("top20_data_type_position", parseInts(preferences.getString("market_plus_top20_data_type", "0"), ";"));
        setting.putExtra("etf_type_position", parseInts(preferences.getString("market_plus_etf_type", "0"), ";"));
        setting.putExtra("etf_data_type_position", parseInts(preferences.getString("market_plus_etf_data_type", "2"), ";"));
        setting.putExtra("indices_constituent_type_position", parseInts(preferences.getString("market_plus_indices_constituent_type", "0"), ";"));
        setting.putExtra("indices_constituent_data_type_position", parseInts(preferences.getString("market_plus_indices_constituent_data_type", "0"), ";"));
        setting.putExtra("industry_constituent_type_position", parseInts(preferences.getString("market_plus_industry_constituent_type", "0"), ";"));
        setting.putExtra("industry_constituent_data_type_position", parseInts(preferences.getString("market_plus_industry_constituent_data_type", "0"), ";"));
        setting.putExtra("industry_top20_type_position", parseInts(preferences.getString("market_plus_industry_top20_type", "0"), ";"));
        setting.putExtra("industry_top20_data_type_position", parseInts(preferences.getString("market_plus_industry_top20_data_type", "0"), ";"));
        setting.putExtra("_52_week_high_low_position", parseInts(preferences.getString("market_plus_52_week_high_low_type", "0"), ";"));
        setting.putExtra("_52_week_high_low_data_type_position", parseInts(preferences.getString("market_plus_52_week_high_low_data_type", "0"), ";"));
        setting.putExtra("related_warrants_position", parseInts(preferences.getString("market_plus_related_warrants_type", "2"), ";"));
        setting.putExtra("related_warrants_data_type_position", parseInts(preferences.getString("market_plus_related_warrants_data_type", "0"), ";"));
        setting.putExtra("related_cbbcs_position", parseInts(preferences.getString("market_plus_related_cbbcs_type", "2"), ";"));
        setting.putExtra("related_cbbcs_data_type_position", parseInts(preferences.getString("market_plus_related_cbbcs_data_type", "0"), ";"));
        setting.putExtra("latest_search_data_type_position", parseInts(preferences.getString("market_plus_latest_search_data_type", "0"), ";"));
        setting.putExtra("a_share_latest_search_data_type_position", parseInts(preferences.getString("market_plus_a_share_latest_search_data_type", "0"), ";"));
        setting.putExtra("indices_regions_id", parseInts(preferences.getString("market_plus_indices_region_id", "1"), ";"));
        setting.putExtra("my_portfolio_1_data_type_position", parseInts(preferences.getString("market_plus_my_portfolio_1_data_type", "0"), ";"));
        setting.putExtra("my_portfolio_2_data_type_position", parseInts(preferences.getString("market_plus_my_portfolio_2_data_type", "0"), ";"));
        setting.putExtra("my_portfolio_3_data_type_position", parseInts(preferences.getString("market_plus_my_portfolio_3_data_type", "0"), ";"));
        setting.putExtra("my_portfolio_1_data_type_position_sh", parseInts(preferences.getString("market_plus_my_portfolio_1_data_type_sh", "0"), ";"));
        setting.putExtra("my_portfolio_2_data_type_position_sh", parseInts(preferences.getString("market_plus_my_portfolio_2_data_type_sh", "0"), ";"));
        setting.putExtra("my_portfolio_3_data_type_position_sh", parseInts(preferences.getString("market_plus_my_portfolio_3_data_type_sh", "0"), ";"));
        setting.putExtra("related_securities_data_type_position", parseInts(preferences.getString("market_plus_related_securities_data_type", "0"), ";"));
        setting.putExtra("a_share_index_category_pos", parseInts(preferences.getString("market_plus_a_share_indices_constituent_position", "0"), ";"));
        setting.putExtra("a_share_index_data_type_pos", parseInts(preferences.getString("market_plus_a_share_indices_constituent_data_type", "0"), ";"));
        setting.putExtra("top_20_h_share_category_pos", parseInts(preferences.getString("market_plus_top_20_h_share_category_pos", "0;0"), ";"));
        setting.putExtra("top_20_h_share_date_type_pos", parseInts(preferences.getString("market_plus_top_20_h_share_date_type_pos", "0"), ";"));
        setting.putExtra("top_20_a_share_category_pos", parseInts(preferences.getString("market_plus_top_20_a_share_category_pos", "1;0"), ";"));
        setting.putExtra("top_20_a_share_date_type_pos", parseInts(preferences.getString("market_plus_top_20_a_share_date_type_pos", "0"), ";"));
        setting.putExtra("us_share_data_type_pos", parseInts(preferences.getString("market_plus_us_share_date_type_pos", "0"), ";"));
        setting.putExtra("top_20_sz_h_share_category_pos", parseInts(preferences.getString("market_plus_top_20_sz_h_share_category_pos", "2;0"), ";"));
        setting.putExtra("top_20_sz_h_share_date_type_pos", parseInts(preferences.getString("market_plus_top_20_sz_h_share_date_type_pos", "0"), ";"));
        setting.putExtra("top_20_sz_a_share_category_pos", parseInts(preferences.getString("market_plus_top_20_sz_a_share_category_pos", "3;0"), ";"));
        setting.putExtra("top_20_sz_a_share_date_type_pos", parseInts(preferences.getString("market_plus_top_20_sz_a_share_date_type_pos", "0"), ";"));
        setting.putExtra("leveraged_inverse_etfs_category_pos", parseInts(preferences.getString("leveraged_inverse_etfs_category_pos", "0"), ";"));
        setting.putExtra("leveraged_inverse_etfs_data_type_pos", parseInts(preferences.getString("leveraged_inverse_etfs_data_type_pos", "0"), ";"));

        setting.putExtra("us_latest_search_data_type_position", parseInts(preferences.getString("market_plus_latest_search_data_type_us", "0"), ";"));
        setting.putExtra("us_china_concept_data_type_position", parseInts(preferences.getString("us_china_concept_data_type_position", "0"), ";"));
        setting.putExtra("us_most_leading_type_position", parseInts(preferences.getString("us_most_leading_type_position", "0"), ";"));
        setting.putExtra("us_most_leading_data_type_position", parseInts(preferences.getString("us_most_leading_data_type_position", "0"), ";"));
        setting.putExtra("us_most_viewed_data_type_position", parseInts(preferences.getString("us_most_viewed_data_type_position", "0"), ";"));

        // Zoom positions use their own keys, and many zoom data types default to "1" where the
        // normal set uses "0".
        setting.putExtra("top20_market_category_position_zoom", parseInts(preferences.getString("market_plus_top20_market_category_zoom", "0;0"), ";"));
        setting.putExtra("top20_data_type_position_zoom", parseInts(preferences.getString("market_plus_top20_data_type_zoom", "1"), ";"));
        setting.putExtra("etf_type_position_zoom", parseInts(preferences.getString("market_plus_etf_type_zoom", "0"), ";"));
        setting.putExtra("etf_data_type_position_zoom", parseInts(preferences.getString("market_plus_etf_data_type_zoom", "2"), ";"));
        setting.putExtra("indices_constituent_type_position_zoom", parseInts(preferences.getString("market_plus_indices_constituent_type_zoom", "0"), ";"));
        setting.putExtra("indices_constituent_data_type_position_zoom", parseInts(preferences.getString("market_plus_indices_constituent_data_type_zoom", "1"), ";"));
        setting.putExtra("industry_constituent_type_position_zoom", parseInts(preferences.getString("market_plus_industry_constituent_type_zoom", "0"), ";"));
        setting.putExtra("industry_constituent_data_type_position_zoom", parseInts(preferences.getString("market_plus_industry_constituent_data_type_zoom", "1"), ";"));
        setting.putExtra("industry_top20_type_position_zoom", parseInts(preferences.getString("market_plus_industry_top20_type_zoom", "0"), ";"));
        setting.putExtra("industry_top20_data_type_position_zoom", parseInts(preferences.getString("market_plus_industry_top20_data_type_zoom", "1"), ";"));
        setting.putExtra("_52_week_high_low_position_zoom", parseInts(preferences.getString("market_plus_52_week_high_low_type_zoom", "0"), ";"));
        setting.putExtra("_52_week_high_low_data_type_position_zoom", parseInts(preferences.getString("market_plus_52_week_high_low_data_type_zoom", "1"), ";"));
        setting.putExtra("related_warrants_position_zoom", parseInts(preferences.getString("market_plus_related_warrants_type_zoom", "2"), ";"));
        setting.putExtra("related_warrants_data_type_position_zoom", parseInts(preferences.getString("market_plus_related_warrants_data_type_zoom", "1"), ";"));
        setting.putExtra("related_cbbcs_position_zoom", parseInts(preferences.getString("market_plus_related_cbbcs_type_zoom", "2"), ";"));
        setting.putExtra("related_cbbcs_data_type_position_zoom", parseInts(preferences.getString("market_plus_related_cbbcs_data_type_zoom", "1"), ";"));
        setting.putExtra("latest_search_data_type_position_zoom", parseInts(preferences.getString("market_plus_latest_search_data_type_zoom", "1"), ";"));
        setting.putExtra("a_share_latest_search_data_type_position_zoom", parseInts(preferences.getString("market_plus_a_share_latest_search_data_type_zoom", "1"), ";"));
        setting.putExtra("indices_regions_id_zoom", parseInts(preferences.getString("market_plus_indices_region_id_zoom", "1"), ";"));
        setting.putExtra("my_portfolio_1_data_type_position_zoom", parseInts(preferences.getString("market_plus_my_portfolio_1_data_type_zoom", "1"), ";"));
        setting.putExtra("my_portfolio_2_data_type_position_zoom", parseInts(preferences.getString("market_plus_my_portfolio_2_data_type_zoom", "1"), ";"));
        setting.putExtra("my_portfolio_3_data_type_position_zoom", parseInts(preferences.getString("market_plus_my_portfolio_3_data_type_zoom", "1"), ";"));
        setting.putExtra("my_portfolio_1_data_type_position_sh_zoom", parseInts(preferences.getString("market_plus_my_portfolio_1_data_type_sh_zoom", "1"), ";"));
        setting.putExtra("my_portfolio_2_data_type_position_sh_zoom", parseInts(preferences.getString("market_plus_my_portfolio_2_data_type_sh_zoom", "1"), ";"));
        setting.putExtra("my_portfolio_3_data_type_position_sh_zoom", parseInts(preferences.getString("market_plus_my_portfolio_3_data_type_sh_zoom", "1"), ";"));
        setting.putExtra("related_securities_data_type_position_zoom", parseInts(preferences.getString("market_plus_related_securities_data_type_zoom", "1"), ";"));
        setting.putExtra("a_share_index_category_pos_zoom", parseInts(preferences.getString("market_plus_a_share_indices_constituent_position_zoom", "0"), ";"));
        setting.putExtra("a_share_index_data_type_pos_zoom", parseInts(preferences.getString("market_plus_a_share_indices_constituent_data_type_zoom", "1"), ";"));
        setting.putExtra("top_20_h_share_category_pos_zoom", parseInts(preferences.getString("market_plus_top_20_h_share_category_pos_zoom", "0;0"), ";"));
        setting.putExtra("top_20_h_share_date_type_pos_zoom", parseInts(preferences.getString("market_plus_top_20_h_share_date_type_pos_zoom", "1"), ";"));
        setting.putExtra("top_20_a_share_category_pos_zoom", parseInts(preferences.getString("market_plus_top_20_a_share_category_pos_zoom", "1;0"), ";"));
        setting.putExtra("top_20_a_share_date_type_pos_zoom", parseInts(preferences.getString("market_plus_top_20_a_share_date_type_pos_zoom", "1"), ";"));
        setting.putExtra("us_share_data_type_pos_zoom", parseInts(preferences.getString("market_plus_us_share_date_type_pos_zoom", "1"), ";"));
        setting.putExtra("top_20_sz_h_share_category_pos_zoom", parseInts(preferences.getString("market_plus_top_20_sz_h_share_category_pos_zoom", "2;0"), ";"));
        setting.putExtra("top_20_sz_h_share_date_type_pos_zoom", parseInts(preferences.getString("market_plus_top_20_sz_h_share_date_type_pos_zoom", "1"), ";"));
        setting.putExtra("top_20_sz_a_share_category_pos_zoom", parseInts(preferences.getString("market_plus_top_20_sz_a_share_category_pos_zoom", "3;0"), ";"));
        setting.putExtra("top_20_sz_a_share_date_type_pos_zoom", parseInts(preferences.getString("market_plus_top_20_sz_a_share_date_type_pos_zoom", "1"), ";"));
        setting.putExtra("leveraged_inverse_etfs_category_pos_zoom", parseInts(preferences.getString("leveraged_inverse_etfs_category_pos_zoom", "0"), ";"));
        setting.putExtra("leveraged_inverse_etfs_data_type_pos_zoom", parseInts(preferences.getString("leveraged_inverse_etfs_data_type_pos_zoom", "1"), ";"));

        setting.putExtra("us_latest_search_data_type_position_zoom", parseInts(preferences.getString("market_plus_latest_search_data_type_us_zoom", "1"), ";"));
        setting.putExtra("us_china_concept_data_type_position_zoom", parseInts(preferences.getString("us_china_concept_data_type_position_zoom", "1"), ";"));
        setting.putExtra("us_most_leading_type_position_zoom", parseInts(preferences.getString("us_most_leading_type_position_zoom", "0"), ";"));
        setting.putExtra("us_most_leading_data_type_position_zoom", parseInts(preferences.getString("us_most_leading_data_type_position_zoom", "1"), ";"));
        setting.putExtra("us_most_viewed_data_type_position_zoom", parseInts(preferences.getString("us_most_viewed_data_type_position_zoom", "1"), ";"));

        // Related Warrants/CBBCs stock code
        setting.putExtra("related_cbbc_stock_code", preferences.getInt("market_plus_related_cbbcs_code", 110000));
        setting.putExtra("related_warrant_stock_code", preferences.getInt("market_plus_related_warrants_code", 110000));

        // A/H stock list sorting setting
        setting.putExtra("latest_search_sorting", preferences.getInt("market_plus_latest_search_sorting", 0));
        setting.putExtra("latest_search_sorting_sh", preferences.getInt("market_plus_latest_search_sorting_sh", 0));
        setting.putExtra("us_latest_search_sorting", preferences.getInt("market_plus_latest_search_sorting_us", 0));
        setting.putExtra("top20_sorting", preferences.getInt("market_plus_top20_sorting", 0));
        setting.putExtra("indices_constituent_sorting", preferences.getInt("market_plus_indices_constituent_sorting", 0));
        setting.putExtra("etf_sorting", preferences.getInt("market_plus_etf_sorting", 0));
        setting.putExtra("industry_constituent_sorting", preferences.getInt("market_plus_industry_constituent_sorting", 0));
        setting.putExtra("industry_top20_sorting", preferences.getInt("market_plus_industry_top20_sorting", 0));
        setting.putExtra("_52_week_high_low_sorting", preferences.getInt("market_plus_52_week_high_low_sorting", 0));
        setting.putExtra("short_sell_sorting", preferences.getInt("market_plus_short_sell_sorting", 0));
        setting.putExtra("my_portfolio_1_sorting", preferences.getInt("market_plus_my_portfolio_1_sorting", 0));
        setting.putExtra("my_portfolio_2_sorting", preferences.getInt("market_plus_my_portfolio_2_sorting", 0));
        setting.putExtra("my_portfolio_3_sorting", preferences.getInt("market_plus_my_portfolio_3_sorting", 0));
        setting.putExtra("my_portfolio_1_sorting_sh", preferences.getInt("market_plus_my_portfolio_1_sorting_sh", 0));
        setting.putExtra("my_portfolio_2_sorting_sh", preferences.getInt("market_plus_my_portfolio_2_sorting_sh", 0));
        setting.putExtra("my_portfolio_3_sorting_sh", preferences.getInt("market_plus_my_portfolio_3_sorting_sh", 0));
        setting.putExtra("related_securities_sorting", preferences.getInt("market_plus_related_securities_sorting", 0));
        setting.putExtra("a_share_watch_list_sorting", preferences.getInt("market_plus_a_share_indices_constituent_sorting", 0));
        setting.putExtra("top_20_a_share_sorting", preferences.getInt("market_plus_top_20_a_share_sorting", 0));
        setting.putExtra("top_20_h_share_sorting", preferences.getInt("market_plus_top_20_h_share_sorting", 0));
        setting.putExtra("us_share_watch_list_sorting", preferences.getInt("market_plus_top_20_us_share_sorting", 0));
        setting.putExtra("top_20_sz_a_share_sorting", preferences.getInt("market_plus_top_20_sz_a_share_sorting", 0));
        setting.putExtra("top_20_sz_h_share_sorting", preferences.getInt("market_plus_top_20_sz_h_share_sorting", 0));
        setting.putExtra("leveraged_inverse_etfs_sorting", preferences.getInt("leveraged_inverse_etfs_sorting", 0));
        setting.putExtra("adr_sorting", preferences.getInt("leveraged_adr_sorting", 0));
        setting.putExtra("us_china_concept_sorting", preferences.getInt("market_plus_us_china_concept_sorting", 0));
        setting.putExtra("us_most_viewed_sorting", preferences.getInt("market_plus_us_most_viewed_sorting", 0));
        setting.putExtra("us_most_leading_sorting", preferences.getInt("market_plus_us_most_leading_sorting", 0));

        setting.putExtra("latest_search_sorting_zoom", preferences.getInt("market_plus_latest_search_sorting_zoom", 0));
        setting.putExtra("latest_search_sorting_sh_zoom", preferences.getInt("market_plus_latest_search_sorting_sh_zoom", 0));
        setting.putExtra("us_latest_search_sorting_zoom", preferences.getInt("market_plus_latest_search_sorting_us_zoom", 0));
        setting.putExtra("top20_sorting_zoom", preferences.getInt("market_plus_top20_sorting_zoom", 0));
        setting.putExtra("indices_constituent_sorting_zoom", preferences.getInt("market_plus_indices_constituent_sorting_zoom", 0));
        setting.putExtra("etf_sorting_zoom", preferences.getInt("market_plus_etf_sorting_zoom", 0));
        setting.putExtra("industry_constituent_sorting_zoom", preferences.getInt("market_plus_industry_constituent_sorting_zoom", 0));
        setting.putExtra("industry_top20_sorting_zoom", preferences.getInt("market_plus_industry_top20_sorting_zoom", 0));
        setting.putExtra("_52_week_high_low_sorting_zoom", preferences.getInt("market_plus_52_week_high_low_sorting_zoom", 0));
        setting.putExtra("short_sell_sorting_zoom", preferences.getInt("market_plus_short_sell_sorting_zoom", 0));
        setting.putExtra("my_portfolio_1_sorting_zoom", preferences.getInt("market_plus_my_portfolio_1_sorting_zoom", 0));
        setting.putExtra("my_portfolio_2_sorting_zoom", preferences.getInt("market_plus_my_portfolio_2_sorting_zoom", 0));
        setting.putExtra("my_portfolio_3_sorting_zoom", preferences.getInt("market_plus_my_portfolio_3_sorting_zoom", 0));
        setting.putExtra("my_portfolio_1_sorting_sh_zoom", preferences.getInt("market_plus_my_portfolio_1_sorting_sh_zoom", 0));
        setting.putExtra("my_portfolio_2_sorting_sh_zoom", preferences.getInt("market_plus_my_portfolio_2_sorting_sh_zoom", 0));
        setting.putExtra("my_portfolio_3_sorting_sh_zoom", preferences.getInt("market_plus_my_portfolio_3_sorting_sh_zoom", 0));
        setting.putExtra("related_securities_sorting_zoom", preferences.getInt("market_plus_related_securities_sorting_zoom", 0));
        setting.putExtra("a_share_watch_list_sorting_zoom", preferences.getInt("market_plus_a_share_indices_constituent_sorting_zoom", 0));
        setting.putExtra("top_20_a_share_sorting_zoom", preferences.getInt("market_plus_top_20_a_share_sorting_zoom", 0));
        setting.putExtra("top_20_h_share_sorting_zoom", preferences.getInt("market_plus_top_20_h_share_sorting_zoom", 0));
        setting.putExtra("us_share_watch_list_sorting_zoom", preferences.getInt("market_plus_top_20_us_share_sorting_zoom", 0));
        setting.putExtra("top_20_sz_a_share_sorting_zoom", preferences.getInt("market_plus_top_20_sz_a_share_sorting_zoom", 0));
        setting.putExtra("top_20_sz_h_share_sorting_zoom", preferences.getInt("market_plus_top_20_sz_h_share_sorting_zoom", 0));
        setting.putExtra("leveraged_inverse_etfs_sorting_zoom", preferences.getInt("leveraged_inverse_etfs_sorting_zoom", 0));
        setting.putExtra("adr_sorting_zoom", preferences.getInt("leveraged_adr_sorting_zoom", 0));
        setting.putExtra("us_china_concept_sorting_zoom", preferences.getInt("market_plus_us_china_concept_sorting_zoom", 0));
        setting.putExtra("us_most_viewed_sorting_zoom", preferences.getInt("market_plus_us_most_viewed_sorting_zoom", 0));
        setting.putExtra("us_most_leading_sorting_zoom", preferences.getInt("market_plus_us_most_leading_sorting_zoom", 0));

        setting.putExtra("my_portfolio_page_no", preferences.getInt("market_plus_my_portfolio_page_no", 0));
        setting.putExtra("my_portfolio_page_no_sh", preferences.getInt("market_plus_my_portfolio_page_no_sh", 0));

        setting.putExtra("market_overview_pop_up", preferences.getInt("market_plus_market_overview_pop_up", -1));

        // The update mode defaults to 1 on read, but saveDataUpdateMode falls back to 0.
        setting.putExtra("data_update_mode", preferences.getInt("market_plus_data_update_mode", 1));
        // reset an out of range 52 week high/low data type
        if (setting.getIntArrayExtra("_52_week_high_low_data_type_position")[0] > 1) {
            // Only the first element is checked. The reset to {0}, together with sort 0, applies
            // to this Setting only and is not written back to preferences.
            setting.putExtra("_52_week_high_low_data_type_position", new int[]{0});
            setting.putExtra("_52_week_high_low_sorting", 0);
        }
        // calendar settings
        setting.putExtra("calendar_hk_holiday", preferences.getBoolean("market_plus_hk_holiday", true));
        setting.putExtra("calendar_cn_holiday", preferences.getBoolean("market_plus_cn_holiday", true));
        setting.putExtra("calendar_us_holiday", preferences.getBoolean("market_plus_us_holiday", true));
        setting.putExtra("calendar_cn_econ_data", preferences.getBoolean("market_plus_cn_econ_data", true));
        setting.putExtra("calendar_us_econ_data", preferences.getBoolean("market_plus_us_econ_data", true));
        setting.putExtra("calendar_eu_econ_data", preferences.getBoolean("market_plus_eu_econ_data", true));
        setting.putExtra("calendar_half_day_trade", preferences.getBoolean("market_plus_half_day_trade", true));
        setting.putExtra("calendar_hkex_info", preferences.getBoolean("market_plus_hkex_info", true));
        setting.putExtra("calendar_event_type", preferences.getInt("market_plus_calendar_event_type", 0));

        setting.putExtra("teletext_dual_qual_code", preferences.getInt("market_plus_teletext_dual_qual_code", 388));
        // The bid/ask page defaults to 1 here, while saveTeletextSettings falls back to 0.
        setting.putExtra("teletext_bid_ask_selected_page", preferences.getInt("market_plus_teletext_bid_ask_selected_page", 1));
        setting.putExtra("teletext_tab_id", preferences.getInt("market_plus_teletext_selected_tab_page", 0));
        setting.putExtra("teletext_broker_display_name", preferences.getBoolean("market_plus_teletext_broker_display_name", false));
        setting.putExtra("teletext_teletext_tip", preferences.getBoolean("market_plus_teletext_teletext_tip", false));
        setting.putExtra("teletext_broker_tip", preferences.getBoolean("market_plus_teletext_broker_tip", false));

        setting.putExtra("news_content_news_id", preferences.getString("market_plus_news_news_id", ""));
        setting.putExtra("news_headline_category_id", preferences.getString("market_plus_news_category_id", ""));

        setting.putExtra("data_display_level", preferences.getInt("market_plus_data_display_level", 0));
        setting.putExtra("future_index_symbol", preferences.getString("market_plus_future_index_symbol", ""));
        setting.putExtra("rt_future_index_symbol", preferences.getString("market_plus_rt_future_index_symbol", ""));
        ArrayList<String> futureLatestSearchList = new ArrayList<>();
        //future_latest_search
        String stringFutureLatestSearch = preferences.getString("market_plus_future_latest_search", "");
        String[] futureLatestSearch = stringFutureLatestSearch.split(";");
        for (int i = 0; i < futureLatestSearch.length; i++) {
            if (futureLatestSearch[i].length() > 0) {
                futureLatestSearchList.add(futureLatestSearch[i]);
            }
        }
        setting.putStringArrayListExtra("future_latest_search", futureLatestSearchList);
        setting.putExtra("one_time_control", preferences.getInt("market_plus_one_time_control", 0));

        // Codes are ","-joined. Each code that parses is added to the list and has its countdown
        // time loaded, defaulting to 0. Tokens that fail to parse, including the single empty
        // token from "", are skipped by the empty catch.
        String[] menuItemCountDownCodes = preferences.getString("market_plus_menu_item_count_down_", "").split(",");
        ArrayList<Integer> menuItemCountDownCodesList = new ArrayList<Integer>();
        for (int i = 0; i < menuItemCountDownCodes.length; i++) {
            try {
                menuItemCountDownCodesList.add(Integer.parseInt(menuItemCountDownCodes[i]));
                setting.putExtra("menu_items_count_down_" + menuItemCountDownCodes[i], preferences.getLong("market_plus_menu_item_count_down_" + menuItemCountDownCodes[i], 0));
            } catch (NumberFormatException e) {
            }
        }
        // add menu count down list
        setting.putIntegerArrayListExtra("menu_items_count_down_", menuItemCountDownCodesList);

        // add ReadCommentaryList
        ArrayList<String> readCommentary = new ArrayList<>();
        // Unlike read news, every split part is kept, so an empty stored string yields a list
        // holding one empty string.
        String readCommentaryString = preferences.getString("market_plas_read_commentary", "");
        String[] readCommentaryList = readCommentaryString.split(";");
        for (int i = 0; i < readCommentaryList.length; i++) {
            readCommentary.add(readCommentaryList[i]);
        }
        setting.putStringArrayListExtra("read_commentary", readCommentary);

        // animation setting
        setting.putExtra("show_hkquote_animation", preferences.getBoolean("market_plus_hkquote_animation2", false));
        setting.putExtra("show_basic_quote_animation", preferences.getBoolean("market_plus_basic_quote_animation", false));
        setting.putExtra("show_teletext_animation", preferences.getBoolean("market_plus_teletext_animation", false));

        setting.putExtra("news_content_photos_msg", preferences.getBoolean("market_plus_news_content_photos_msg", false));

        setting.putExtra("font_size", preferences.getInt("font_size", 2));

        //default quote type
        setting.putExtra("default_quote_type", preferences.getInt("default_quote_type", 2));
        setting.putExtra("last_access_quote", preferences.getInt("last_access_quote_type", 2));

        //default chart type
        setting.putExtra("default_chart_type", preferences.getInt("default_chart_type", 0));

        //is menu contains My Basic Quote icon
        setting.putExtra("is_menu_contain_basic_quote", preferences.getBoolean("menu_is_basic_quote", false));

        setting.putExtra("latest_read_notice_box_id", preferences.getString("latest_read_notice_box_id", "-1"));

        // A/H premium tracker
        setting.putExtra("a_h_sort_by", preferences.getInt("prefs_a_h_sort_by", 100));
        setting.putExtra("a_h_sort_order", preferences.getInt("prefs_a_h_sort_order", 0));

        // currency converter
        setting.putExtra("currency_converter_against", preferences.getInt("prefs_currency_converter_against", 0));
        setting.putExtra("currency_converter_value", preferences.getFloat("prefs_currency_converter_value", 1000.0F));

        String hkCurrencyConverterString = preferences.getString("prefs_currency_converter_order", null);
        // The default order from AppConstants.CurrencyDefaults is used only when the key is
        // absent. A stored empty string instead parses to {0}.
        setting.putExtra("currency_converter_order", hkCurrencyConverterString == null ? AppConstants.CurrencyDefaults.order : parseInts(hkCurrencyConverterString, ";"));

        // The stored rates are parsed with parseDoubles, and any unparseable part becomes 0.0. The
        // default is a run of 1.0 rates.
        String lastHkCurrencyConverterRates = preferences.getString("prefs_currency_converter_last_exchange_rate", "1;1;1;1;1;1;1;1;1;1;1;1;1;1");
        setting.putExtra("currency_converter_last_exchange_rate", parseDoubles(lastHkCurrencyConverterRates, ";"));
        setting.putExtra("currency_converter_last_update", preferences.getString("prefs_currency_converter_last_update", null));

        setting.putExtra("hkd_quote_period", preferences.getString("pref_hkd_quote_period", "5D"));

        // small screens default to hiding the keypad shortcut
        DisplayMetrics metrics = new DisplayMetrics();//read the screen information
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getMetrics fills the pixel size for the current orientation, so on some devices the
        // result of the 480 × 800 check depends on how the device is rotated.
        manager.getDefaultDisplay().getMetrics(metrics);
        int pixelWidth = metrics.widthPixels;           // screen width 
        int pixelHeight = metrics.heightPixels;         // screen height

        // Both dimensions must fit. A 480 × 800 screen counts as small and defaults the shortcut
        // to hidden, while 720 × 1280 defaults it to shown. A saved value overrides either
        // default.
        if (pixelWidth <= 480 && pixelHeight <= 800) {
            setting.putExtra("is_show_keypad_shortcut", preferences.getBoolean("prefs_is_show_keypad_shortcut", false));
        } else {
            setting.putExtra("is_show_keypad_shortcut", preferences.getBoolean("prefs_is_show_keypad_shortcut", true));
        }
        // quote page high low period
        setting.putExtra("quote_page_period_hi_lo", preferences.getInt("quote_page_period_hi_lo", 1));
        //real time portfolio
        setting.putExtra("real_time_portfolio", preferences.getInt("real_time_portfolio", 2));
        //money flow and transaction log tabs
        setting.putExtra("money_flow_tab", preferences.getInt("pref_money_flow_tab", 0));
        setting.putExtra("transaction_log_tab", preferences.getInt("pref_transaction_log_tab", 0));
        setting.putExtra("live_video_id", preferences.getString("prefs_live_video_id", "0"));
        setting.putExtra("live_video_closed", preferences.getBoolean("prefs_live_video_closed", false));
        // web indices tab
        setting.putExtra("web_indices_tab", preferences.getInt("prefs_web_indices_tab", 1));
        // trading terms and conditions agreement
        setting.putExtra("agree_trading_t_c", preferences.getBoolean("prefs_agree_trading_t_c", false));

        //Crazy Ad (app start ad) settings
        setting.putExtra("app_version_cold_start_app_open_ad_timeout", preferences.getFloat("app_version_cold_start_app_open_ad_timeout", 0));
        setting.putExtra("app_version_location_check", preferences.getBoolean("app_version_location_check", false));
        setting.putExtra("app_version_crazy_ad_location_check", preferences.getBoolean("app_version_crazy_ad_location_check", false));
        setting.putExtra("app_version_location", preferences.getString("app_version_location", "HK"));
        // Null until saveGreyMarketDataProvider stores a provider.
        setting.putExtra("grey_market_data_provider", preferences.getString("prefs_gm_data_provider", null));

        return setting;
    }

    // save index bar/scroll settings
    public static void saveIndexBarSettings(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Both scroll dates are strings, and getSetting defaults each to a fixed early dashed date
        // and the position to 0. saveIndexBarPosition delegates here.
        editor.putString("market_plus_index_bar_scroll_hk_date", setting.getStringExtra("index_bar_scroll_hk_date"));
        editor.putString("market_plus_index_bar_scroll_us_date", setting.getStringExtra("index_bar_scroll_us_date"));
        editor.putInt("market_plus_index_bar_position", setting.getIntExtra("index_bar_position", 0));
        editor.commit();
    }

    /**
     * The write fallback is 0, while getSetting reads theme with -1. A theme that was never saved
     * stays distinguishable from a saved 0.
     */
    public static void saveTheme(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("theme", setting.getIntExtra("theme", 0));
        editor.commit();
    }

    /**
     * Returns 2000 ms until saveAppVersionAdSettings stores a value.
     */
    public static long getSplashScreenDisplayTime(Context context) {
        return context.getSharedPreferences("MWinner", Context.MODE_PRIVATE).getLong("splash_screen_display_time", 2000);
    }

    // save indices auto flip status
    public static void saveIndicesAutoFlip(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // -1 is the fallback on both write and read.
        editor.putInt("market_plus_indices_auto_flip", setting.getIntExtra("indices_auto_flip", -1));
        editor.commit();
    }

    // save teletext tips shown status
    public static void saveTeletextTips(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Both tip flags default to false on write and on read.
        editor.putBoolean("market_plus_teletext_teletext_tip", setting.getBooleanExtra("teletext_teletext_tip", false));
        editor.putBoolean("market_plus_teletext_broker_tip", setting.getBooleanExtra("teletext_broker_tip", false));
        editor.commit();
    }

    /**
     * 0 means no splash interval is set, and shouldShowLaunchScreen then skips its elapsed-time
     * rule.
     */
    public static long getSplashScreenShowTime(Context context) {
        return context.getSharedPreferences("MWinner", Context.MODE_PRIVATE).getLong("splash_screen_show_time", 0);
    }

    // save chart related settings
    public static void saveFutureAfterHr(Context context, ChartSetting setting) {
        SharedPreferences preferences = context.getSharedPreferences("market_plus_chart", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Writes only the futures after-hours flag, true by default as in getChartSetting.
        editor.putBoolean("market_plus_future_is_after_hr", setting.getBooleanExtra("futures_after_hr", true));
        editor.commit();
    }

    /**
     * Stores the version number as given with apply. getTncVersionRead returns 0 before the first
     * save, and saveTncVersion is an alias.
     */
    public static void saveTncVersionRead(Context context, int version) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("tnc_version_read", version);
        editor.apply();
    }

    public static int getTncVersionRead(Context context) {
        return context.getSharedPreferences("MWinner", Context.MODE_PRIVATE).getInt("tnc_version_read", 0);
    }

    /**
     * Both sides default to false. getSetting reads the value back as
     * is_agree_subscription_agreement.
     */
    public static void saveSubscriptionAgreement(Context context, Setting setting) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("market_plus_is_agree_subscription_agreement", setting.getBooleanExtra("is_agree_subscription_agreement", false));
        editor.commit();
    }

    /**
     * A null context returns silently. Writing 0 for a missing extra replaces getSetting's
     * fallback, which is computed from dimension resources, with 0.
     */
    public static void saveTopNewsBannerHeight(Context context, Setting setting) {
        if (context == null) return;
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("market_plus_top_news_adaptive_banner_max_height", setting.getIntExtra("top_news_adaptive_banner_max_height", 0));
        editor.commit();
    }

    // ---- Names the screens call these by ----

    public static Setting getSettings(Context context) {
        // Returns the same result getSetting builds, including its migration side effects, and
        // reads preferences afresh on each call.
        return getSetting(context);
    }

    public static ChartSetting loadChartSetting(Context context) {
        // Each call builds a new ChartSetting from preferences.
        return getChartSetting(context);
    }

    public static String[] loadCookies(Context context) {
        return getCookies(context);
    }

    public static String getPopularStocksJson(Context context) {
        // Same check and fallback as getHotStock.
        return getHotStock(context);
    }

    public static long getAppOpenAdExpirationTime(Context context) {
        return getAppOpenAdsExpirationTime(context);
    }

    public static long getAppOpenAdPreloadThreshold(Context context) {
        return getAppOpenAdsThresholdForPreload(context);
    }

    /** When the last app-open ad was loaded (saveLastAppOpenAdTime); 0 before the first. */
    public static long getLastAppOpenAdTime(Context context) {
        // Kept separate from crazy_ad_last_show_time: this key records app-open ad loads and is
        // written only by saveLastAppOpenAdTime.
        return context.getSharedPreferences("MWinner", Context.MODE_PRIVATE).getLong("app_open_ads_last_load_time", 0);
    }

    /**
     * Stores the caller's timestamp with commit, so it is on disk before this returns.
     */
    public static void saveLastAppOpenAdTime(Context context, long timeMS) {
        context.getSharedPreferences("MWinner", Context.MODE_PRIVATE).edit().putLong("app_open_ads_last_load_time", timeMS).commit();
    }

    /**
     * False until saveUsQuoteNoticeShown sets it. No method in this class clears it.
     */
    public static boolean isUsQuoteNoticeShown(Context context) {
        return context.getSharedPreferences("MWinner", Context.MODE_PRIVATE).getBoolean("us_quote_notice_shown", false);
    }

    public static void saveUsQuoteNoticeShown(Context context) {
        context.getSharedPreferences("MWinner", Context.MODE_PRIVATE).edit().putBoolean("us_quote_notice_shown", true).commit();
    }

    /** The page stack, read news and price alert landing colour the screens change in place. */
    public static void saveSetting(Context context, Setting setting) {
        // The two lists are saved only when present, because their save methods iterate them. The
        // landing colour is saved every time, so a Setting that lacks it removes the stored
        // colour.
        if (setting.getIntegerArrayListExtra("page_stack") != null) {
            savePageStack(context, setting);
        }
        if (setting.getStringArrayListExtra("read_news") != null) {
            saveReadNews(context, setting);
        }
        savePriceAlertLandingTextColor(context, setting);
    }

    public static void saveReadHistory(Context context, Setting setting) {
        // Only read news is saved. Read commentary has its own method, saveReadCommentary.
        saveReadNews(context, setting);
    }

    public static void saveChartSetting(Context context, ChartSetting setting) {
        // Saves only the stock ids. Chart types and parameter tables need
        // saveLandscapeChartSettings or the other chart save methods.
        saveStockIds(context, setting);
    }

    public static void saveAhSortSetting(Context context, Setting setting) {
        saveSortByOrder(context, setting);
    }

    public static void saveAlertSettingsUpdated(Context context) {
        // Marks the China concept push setting as modified and takes no Setting.
        saveChinaConceptPushModified(context);
    }

    public static void saveIndexBarPosition(Context context, Setting setting) {
        saveIndexBarSettings(context, setting);
    }

    public static void saveKeypadShortcutTimestamp(Context context, Setting setting) {
        saveKeypadCoverShowTime(context, setting);
    }

    public static void saveLastAccessQuote(Context context, Setting setting) {
        saveLastAccessQuoteType(context, setting);
    }

    public static void savePeriodHiLo(Context context, Setting setting) {
        saveQuotePagePeriodHiLo(context, setting);
    }

    public static void savePriceAlertAgreement(Context context, Setting setting) {
        savePriceAlertAcceptReminder(context, setting);
    }

    public static void savePriceAlertReminder(Context context, Setting setting) {
        // Identical to savePriceAlertAgreement: both store the same reminder flag.
        savePriceAlertAcceptReminder(context, setting);
    }

    public static void saveQuoteAnimationShown(Context context, Setting setting) {
        saveAnimationSettings(context, setting);
    }

    public static void saveTeletextDualQuoteCode(Context context, Setting setting) {
        saveTeletextDualQualCode(context, setting);
    }

    public static void saveTncVersion(Context context, int version) {
        saveTncVersionRead(context, version);
    }

    public static void saveTradableStockTab(Context context, Setting setting) {
        saveTradableStockNbTab(context, setting);
    }

    /**
     * Writes the portfolios in the format getMyPortfolios reads: "id;name;T|F;code,code" per
     * portfolio, joined by "|", with "|" and ";" in names escaped as it unescapes them.
     */
    public static void saveMyPortfolios(Context context, ArrayList<MyPortfolioRecord> portfolios) {
        // For example, id 0, name "A|B", real time and codes [1, 700] give
        // "0;A_____~_____B;T;1,700", and a second portfolio follows after "|". The trailing ";" is
        // kept even with no codes, giving "0;Name;F;", which getMyPortfolios reads as an empty
        // code list.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < portfolios.size(); i++) {
            MyPortfolioRecord record = portfolios.get(i);
            if (i > 0) {
                sb.append("|");
            }
            String name = record.getStringExtra("my_portfolio_name");
            name = name == null ? "" : name.replace("|", "_____~_____").replace(";", "`````.`````");
            // A missing id falls back to the list index. Only the plain key is written, so A-share
            // and US portfolios are untouched. getMyPortfolios reads back only the first three
            // portfolios, and an empty list stores "", which reads back as none.
            sb.append(record.getIntExtra("my_portfolio_id", i)).append(";").append(name).append(";")
                    .append(record.getBooleanExtra("my_portfolio_realtime", false) ? "T" : "F").append(";");
            ArrayList<Integer> codes = record.getIntegerArrayListExtra("my_portfolio_list");
            if (codes != null) {
                sb.append(TextUtils.join(",", codes));
            }
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE).edit();
        editor.putString("market_plus_my_portfolio", sb.toString());
        editor.commit();
    }

    public static void saveUserEnabledTrade(Context context, boolean enable) {
        // Another name for saveWatchlistTradingEnabled.
        saveWatchlistTradingEnabled(context, enable);
    }
}
