package standin.http.member;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongSupplier;

import standin.http.HttpStandIn.Call;
import standin.http.HttpStandIn.Reply;

/**
 * Stand-in for the AA Cloud backup service: each member's backups, kept in memory by type, as
 * setaacloud.ashx receives them from AACloudBackupUploadTask, summed up by getaacloudsummary.ashx
 * (AACloudBackupDownloadTask) and handed back by getaacloudbackupbytype.ashx
 * (AACloudRestoreDownloadTask). Types: ALL-LS (latest search, codes joined by '|'), ALL-P
 * (portfolios "P1#name#codes;P2#..."), C (chart settings, one JSON object) and N (notes, one JSON
 * note a request, numbered 1 to total). Price alerts (PA) are backed up by the alert service
 * (syncpricealert.ashx); the summary asks that service for the device's and the member's counts
 * (getpricealertsummary.ashx on this same stand-in). Replies are JSON with Code 100, or another
 * Code and an Error; times are the server's, in Hong Kong time.
 */
public final class CloudBackup {

    /** One backed-up type of a member: its content (or its notes) and when it was last set. */
    private static final class Entry {
        final String content;
        final List<String> notes;
        final long time;

        Entry(String content, List<String> notes, long time) {
            this.content = content;
            this.notes = notes;
            this.time = time;
        }
    }

    private final Members members;
    private final LongSupplier clock;
    /** Member id to type to entry. */
    private final Map<String, Map<String, Entry>> backups = new ConcurrentHashMap<>();

    public CloudBackup(Members members, LongSupplier clock) {
        this.members = members;
        this.clock = clock;
    }

    /** setaacloud.ashx: memberid, type, content (and for N: total, index). */
    public Reply upload(Call call) {
        String memberId = call.param("memberid");
        String type = call.param("type", "");
        String content = call.param("content", "");
        if (!members.exists(memberId)) {
            return error(102, "Not a member");
        }
        Map<String, Entry> types = backups.computeIfAbsent(memberId, k -> new ConcurrentHashMap<>());
        long now = clock.getAsLong();
        switch (type) {
            case "ALL-LS":
            case "ALL-P":
                types.put(type, new Entry(content, null, now));
                break;
            case "C":
                if (!isObject(content)) {
                    return error(103, "Content is not a JSON object");
                }
                types.put(type, new Entry(content, null, now));
                break;
            case "N": {
                int total = parse(call.param("total"), -1);
                int index = parse(call.param("index"), -1);
                if (total < 0 || index < 1 || index > Math.max(total, 1)) {
                    return error(103, "Bad note index");
                }
                Entry old = types.get(type);
                List<String> notes = index == 1 || old == null || old.notes.size() != total
                        ? new ArrayList<>() : new ArrayList<>(old.notes);
                if (total > 0) {
                    while (notes.size() < total) {
                        notes.add(null);
                    }
                    notes.set(index - 1, content);
                }
                types.put(type, new Entry(null, notes, now));
                break;
            }
            default:
                return error(103, "Unknown type " + type);
        }
        return Reply.json("{\"Code\":100,\"Error\":\"\"}");
    }

    /** getaacloudsummary.ashx: counts and times of the member's backups (none without memberid). */
    public Reply summary(Call call) {
        JsonObject json = new JsonObject();
        json.addProperty("Code", 100);
        Map<String, Entry> types = members.exists(call.param("memberid")) ? backups.get(call.param("memberid")) : null;
        if (types != null) {
            Entry ls = types.get("ALL-LS");
            if (ls != null) {
                json.add("ALL-LS", countAndTime(split(ls.content, "\\|").size(), ls.time));
            }
            Entry p = types.get("ALL-P");
            if (p != null) {
                JsonObject slots = new JsonObject();
                for (String[] slot : portfolios(p.content)) {
                    slots.add(slot[0], countAndTime(split(slot[2], "\\|").size(), p.time));
                }
                json.add("ALL-P", slots);
            }
            Entry c = types.get("C");
            if (c != null) {
                JsonObject chart = new JsonObject();
                chart.addProperty("LU", format(c.time));
                json.add("C", chart);
            }
            Entry n = types.get("N");
            if (n != null) {
                json.add("N", countAndTime(n.notes.size(), n.time));
            }
        }
        JsonObject alerts = priceAlerts(call.param("deviceid", ""), call.param("memberid", ""));
        if (alerts != null) {
            json.add("PA", alerts);
        }
        return Reply.json(json.toString());
    }

    /** getaacloudbackupbytype.ashx: the content of one type (for N: the note at index). */
    public Reply restore(Call call) {
        String type = call.param("type", "");
        Map<String, Entry> types = members.exists(call.param("memberid")) ? backups.get(call.param("memberid")) : null;
        Entry entry = types == null ? null : types.get(type);
        if (entry == null) {
            return error(101, "No backup of " + type);
        }
        JsonObject json = new JsonObject();
        json.addProperty("Code", 100);
        JsonObject section = new JsonObject();
        switch (type) {
            case "ALL-P":
                for (String[] slot : portfolios(entry.content)) {
                    JsonObject p = new JsonObject();
                    p.addProperty("Name", slot[1]);
                    p.addProperty("Content", slot[2]);
                    p.addProperty("LU", format(entry.time));
                    section.add(slot[0], p);
                }
                break;
            case "C":
                section.add("Content", JsonParser.parseString(entry.content));
                section.addProperty("LU", format(entry.time));
                break;
            case "N": {
                int index = parse(call.param("index"), 0);
                if (index < 1 || index > entry.notes.size() || entry.notes.get(index - 1) == null) {
                    return error(101, "No note " + index);
                }
                section.addProperty("Content", entry.notes.get(index - 1));
                section.addProperty("LU", format(entry.time));
                break;
            }
            default:
                section.addProperty("Content", entry.content);
                section.addProperty("LU", format(entry.time));
                break;
        }
        json.add(type, section);
        return Reply.json(json.toString());
    }

    /**
     * The alert service's counts and times of the device's price alerts (DC, DLU) and of the
     * member's cloud copy (AACC, AACLU); null when it has none for the device.
     */
    private static JsonObject priceAlerts(String deviceId, String memberId) {
        if (deviceId.isEmpty()) {
            return null;
        }
        try {
            URL url = new URL("http://www.example/apps/data/iphone/aapricealert/getpricealertsummary.ashx?deviceid="
                    + URLEncoder.encode(deviceId, "UTF-8") + "&memberid=" + URLEncoder.encode(memberId, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            JsonObject reply;
            try (InputStream in = connection.getInputStream()) {
                reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            if (!reply.has("Result") || reply.get("Code").getAsInt() != 100) {
                return null;
            }
            JsonObject result = reply.getAsJsonObject("Result");
            JsonObject pa = new JsonObject();
            pa.addProperty("DC", result.get("DC").getAsInt());
            pa.addProperty("DLU", serverTime(result.get("DLU").getAsString()));
            pa.addProperty("AACC", result.get("AACC").getAsInt());
            pa.addProperty("AACLU", serverTime(result.get("AACLU").getAsString()));
            return pa;
        } catch (Exception e) {
            return null;
        }
    }

    /** An alert service time ("yyyy/MM/dd HH:mm") in the summary's layout; "" when there is none. */
    private static String serverTime(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(time));
        } catch (ParseException e) {
            return "";
        }
    }

    /** "P1#name#codes;P2#name#" as {slot, name, codes} triples. */
    private static List<String[]> portfolios(String content) {
        List<String[]> slots = new ArrayList<>();
        for (String part : split(content, ";")) {
            String[] f = part.split("#", -1);
            if (f.length == 3 && f[0].matches("P\\d+")) {
                slots.add(f);
            }
        }
        return slots;
    }

    private static List<String> split(String s, String separator) {
        List<String> parts = new ArrayList<>();
        for (String part : s.split(separator)) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    private JsonObject countAndTime(int count, long time) {
        JsonObject o = new JsonObject();
        o.addProperty("C", count);
        o.addProperty("LU", format(time));
        return o;
    }

    private static String format(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
        return f.format(new Date(time));
    }

    private static boolean isObject(String s) {
        try {
            return JsonParser.parseString(s).isJsonObject();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static Reply error(int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("Code", code);
        json.addProperty("Error", message);
        return Reply.json(json.toString());
    }
}
