package standin.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import standin.http.member.CloudBackup;
import standin.http.member.MemberImages;
import standin.http.member.MemberPages;
import standin.http.member.Members;

/**
 * Stand-in routes of the HTTP stand-in ({@link HttpStandIn}) for settings, the member sign-in service, cloud backup and server time.
 * Each reply is computed from the data this class keeps, in the layout the app's task parses:
 * <ul>
 * <li>the sign-in service (logon.service.example/product/QWMobile/login/): {@link Members};</li>
 * <li>/apps/loginapi.ashx: the data API's access token that WdataDownloadTask asks for (product
 * mwinner) and sends back as "Authorization: Bearer ..."; the market and news routes take it too;</li>
 * <li>getaadeviceid.ashx (AADeviceIdDownloadTask, with that token): the AA device id a device is
 * known by, new ones numbered from 880001; setuserdevicesetting.ashx (UserDeviceSettingBackup,
 * the token as "Authorization"): the settings a known device sends, kept by device and type. A
 * call without a token gets Code 901, which sends the app for a new one;</li>
 * <li>the members' cloud backups: {@link CloudBackup};</li>
 * <li>profile pictures and the login screen's backgrounds: {@link MemberImages};</li>
 * <li>the member web pages (about, contact, privacy, forgotten password, registration, account
 * deletion): {@link MemberPages};</li>
 * <li>getserverdatetime.ashx: this server's clock in seconds since 1970, ahead of the machine's by
 * the system property standin.clock.offset (seconds, default 0).</li>
 * </ul>
 */
final class MemberRoutes implements HttpStandIn.Routes {

    private static final String LOGIN = "/product/qwmobile/login/";

    private final AtomicLong lastDeviceId = new AtomicLong(880000);
    /** Device id to type to the device setting content last sent. */
    private final Map<String, Map<String, String>> deviceSettings = new ConcurrentHashMap<>();
    private Members members;
    private CloudBackup cloud;
    private MemberImages images;
    private MemberPages pages;

    @Override
    public void register(HttpStandIn server) throws IOException {
        if (members == null) {
            members = new Members(server.dataLines("member/members.txt"));
            cloud = new CloudBackup(members, MemberRoutes::now);
            images = new MemberImages(members);
            pages = new MemberPages(members, MemberRoutes::now, server.dataLines("member/pages.txt"));
        }
        server.route(LOGIN + "login.ashx", members::login);
        server.route(LOGIN + "logout.ashx", members::logout);
        server.route(LOGIN + "requestactivation.ashx", members::requestActivation);
        server.route(LOGIN + "changepassword.ashx", members::changePassword);
        server.route("/apps/loginapi.ashx", call -> "mwinner".equals(call.param("userid")) && "mwinner".equals(call.param("product"))
                ? HttpStandIn.Reply.json("{\"Code\":100,\"Message\":\"OK\",\"Data\":\"" + java.util.UUID.randomUUID() + "\"}")
                : HttpStandIn.Reply.json("{\"Code\":901,\"Message\":\"unknown product\",\"Data\":null}"));
        server.route("getserverdatetime.ashx", call -> HttpStandIn.Reply.text(String.valueOf(now() / 1000)));
        server.route("getaadeviceid.ashx", this::deviceId);
        server.route("setuserdevicesetting.ashx", this::deviceSetting);
        server.route("setaacloud.ashx", cloud::upload);
        server.route("getaacloudsummary.ashx", cloud::summary);
        server.route("getaacloudbackupbytype.ashx", cloud::restore);
        server.route("setprofileimage.ashx", images::upload);
        server.route("getprofileimage.ashx", images::download);
        server.route("getimgconfig.ashx", images::config);
        for (String path : MemberImages.backgroundPaths()) {
            server.route(path, images::background);
        }
        for (String page : pages.textPages()) {
            server.route(page, pages::text);
        }
        server.route("forgetpassword3.aspx", pages::forgotPassword);
        server.route("mwregistration.aspx", pages::register);
        server.route("accountdeletion.aspx", pages::deleteAccount);
    }

    private static boolean hasToken(HttpStandIn.Call call) {
        String auth = call.header("Authorization");
        String token = auth == null ? "" : auth.replaceFirst("^Bearer ", "").trim();
        return !token.isEmpty() && !token.equals("null");
    }

    /** A device keeps the id it sends when this server gave it out; any other gets a new one. */
    private HttpStandIn.Reply deviceId(HttpStandIn.Call call) {
        if (!hasToken(call)) {
            return HttpStandIn.Reply.json("{\"Code\":901,\"Error\":\"token expired\"}");
        }
        String id = call.param("deviceid");
        if (id == null || !deviceSettings.containsKey(id)) {
            id = String.valueOf(lastDeviceId.incrementAndGet());
            deviceSettings.put(id, new ConcurrentHashMap<>());
        }
        return HttpStandIn.Reply.json("{\"Code\":100,\"Error\":\"\",\"DeviceID\":\"" + id + "\"}");
    }

    private HttpStandIn.Reply deviceSetting(HttpStandIn.Call call) {
        if (!hasToken(call)) {
            return HttpStandIn.Reply.json("{\"Code\":901,\"Message\":\"token expired\"}");
        }
        JsonObject body = JsonParser.parseString(call.bodyText()).getAsJsonObject();
        Map<String, String> settings = deviceSettings.get(body.get("deviceid").getAsString());
        if (settings == null) {
            return HttpStandIn.Reply.json("{\"Code\":102,\"Message\":\"unknown device\"}");
        }
        for (JsonElement item : body.getAsJsonArray("data")) {
            settings.put(item.getAsJsonObject().get("type").getAsString(), item.getAsJsonObject().get("content").getAsString());
        }
        return HttpStandIn.Reply.json("{\"Code\":100,\"Message\":\"OK\"}");
    }

    /** This server's clock, in milliseconds. */
    static long now() {
        return System.currentTimeMillis() + Long.getLong("standin.clock.offset", 0L) * 1000L;
    }

    /** Today in Hong Kong by this server's clock. */
    static LocalDate today() {
        return Instant.ofEpochMilli(now()).atZone(ZoneId.of("Asia/Hong_Kong")).toLocalDate();
    }
}
