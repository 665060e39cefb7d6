package standin.http;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in routes of the HTTP stand-in ({@link HttpStandIn}) for the shell (jobs 1-10): version and config, web pages, stock search and names, hot stocks, message board, market overview, notice box, menu pages.
 * Each reply is computed from the data this class keeps, in the layout the app's task parses.
 */
final class ShellRoutes implements HttpStandIn.Routes {

    private static final ZoneId HONG_KONG = ZoneId.of("Asia/Hong_Kong");
    private static final ZoneId NEW_YORK = ZoneId.of("America/New_York");

    /** The version record's fields (data/shell/version.txt), by name. */
    private final Map<String, String> version = new LinkedHashMap<>();

    @Override
    public void register(HttpStandIn server) throws IOException {
        for (String line : server.dataLines("shell/version.txt")) {
            int eq = line.indexOf('=');
            version.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        server.route("/apps/getversion.ashx", call -> HttpStandIn.Reply.text(versionRecord(ZonedDateTime.now(HONG_KONG))));
        server.route("/web/disclaimer.aspx", call -> HttpStandIn.Reply.html(disclaimer(call)));
    }

    /**
     * The version reply (AppVersionTask): '|'-separated fields in the task's order. The last
     * trading dates are the latest weekday up to today on each market's clock, the US next
     * trading date the weekday after the US one, and the HK trading flag whether the HK clock
     * stands in a trading session now.
     */
    String versionRecord(ZonedDateTime now) {
        LocalDate hk = lastWeekday(now.withZoneSameInstant(HONG_KONG).toLocalDate());
        LocalDate us = lastWeekday(now.withZoneSameInstant(NEW_YORK).toLocalDate());
        LocalDate usNext = us.plusDays(1);
        while (usNext.getDayOfWeek() == DayOfWeek.SATURDAY || usNext.getDayOfWeek() == DayOfWeek.SUNDAY) {
            usNext = usNext.plusDays(1);
        }
        String[] fields = {
                version.get("version_number"), version.get("ad_control"), hk.toString(), hk.toString(),
                inSession(now.withZoneSameInstant(HONG_KONG), version.get("hk_trading_sessions")) ? "T" : "F",
                version.get("banner_update_interval"), version.get("one_time_control"), version.get("ad_patterns"),
                version.get("issuer"), version.get("issuer_hk_quote_stock_etf"), version.get("issuer_hk_quote_warrant_cbbc"),
                version.get("hk_trading_sessions"), version.get("show_sh_hk"), version.get("latest_notice_box_msg_id"),
                version.get("issuer_basic_quote_stock_etf"), version.get("issuer_basic_quote_warrant_cbbc"),
                version.get("location"), version.get("location_check"), version.get("is_facebook_like_on"),
                version.get("is_price_alert_subscription_page_shown"), version.get("https_control"),
                version.get("crazy_ad_location_check"), version.get("enable_news_video"), version.get("ubdg_using_https"),
                version.get("news_headline_banner_update_interval"), version.get("logging_stock_view_interval"),
                version.get("tf_status"), version.get("tf_config_version"), version.get("same_banner_update_interval"),
                version.get("force_upgrade_last_date"), version.get("enable_dynamic_chart"), version.get("tnc_version"),
                us.toString(), usNext.toString(), version.get("us_market_intervals"), version.get("versions"),
                version.get("index_intervals"), version.get("quote_page_banner_refresh_count"), version.get("banner_size"),
                version.get("cold_start_timeout"), version.get("splash").replace(',', '|'),
                version.get("us_daylight_saving_time_start_date"), version.get("us_daylight_saving_time_end_date"),
                version.get("enable_news_content_issuer_ad"), version.get("enable_main_menu_ad"),
                version.get("login_promotion_bg_version")};
        return String.join("|", fields);
    }

    private static LocalDate lastWeekday(LocalDate day) {
        while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            day = day.minusDays(1);
        }
        return day;
    }

    /** Sessions as "hhmm,hhmm;hhmm,hhmm", on weekdays. */
    private static boolean inSession(ZonedDateTime time, String sessions) {
        if (time.getDayOfWeek() == DayOfWeek.SATURDAY || time.getDayOfWeek() == DayOfWeek.SUNDAY) {
            return false;
        }
        LocalTime t = time.toLocalTime();
        for (String session : sessions.split(";")) {
            String[] ends = session.split(",");
            LocalTime open = LocalTime.of(Integer.parseInt(ends[0].substring(0, 2)), Integer.parseInt(ends[0].substring(2)));
            LocalTime close = LocalTime.of(Integer.parseInt(ends[1].substring(0, 2)), Integer.parseInt(ends[1].substring(2)));
            if (!t.isBefore(open) && t.isBefore(close)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The disclaimer page the start screen shows: the terms in the language asked for, with the
     * links the app takes as agree and disagree.
     */
    private static String disclaimer(HttpStandIn.Call call) {
        String lang = call.param("lang", "en");
        boolean english = lang.startsWith("en");
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body class=\"style"
                + call.param("style", "1") + "\"><h3>" + (english ? "Disclaimer" : "免責聲明") + "</h3><p>"
                + (english ? "Market data is provided for reference only and may be delayed. The provider accepts no liability for any loss arising from its use."
                : "市場數據只供參考，或有延遲。資料提供者對因使用資料而引致的任何損失概不負責。")
                + "</p><p>Version " + call.param("version", "") + "</p>"
                + "<a id=\"agree\" href=\"mwinner://action?target=agree\">" + (english ? "Agree" : "同意") + "</a> "
                + "<a id=\"disagree\" href=\"mwinner://action?target=disagree\">" + (english ? "Disagree" : "不同意") + "</a>"
                + "</body></html>";
    }
}
