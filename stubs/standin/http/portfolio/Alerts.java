package standin.http.portfolio;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.http.HttpStandIn;
import standin.http.quote.Market;

/**
 * Stand-in for the alert server: each device's price alerts (the device by the id the sign-in
 * stand-in gives out, getaadeviceid.ashx)
 * (aapricealert/*.ashx: config, set, counter, history, summary, sync, bound device), its push
 * alert categories (getdevicealert/setdevicealert.ashx) and device info (setdeviceinfo.ashx).
 * Everything is kept in memory and changes with what the app sends; stock names and prices come
 * from the quote stand-in's stock table. JSON replies carry Code 100 on success and an Error text.
 */
public final class Alerts {

    /** At most this many stocks carry alerts on one device. */
    static final int MAX_STOCKS = 20;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm", Locale.ROOT);
    /** The alert categories getdevicealert.ashx lists, in its order, with their names in setdevicealert.ashx. */
    private static final String[] CATEGORIES = {"dividendAlert", "IPOAppStartAlert", "IPOAnnounceAlert", "IPOListingAlert",
            "hkexevent", "breakingnewsalert", "videoNewsAlert", "liveVideoAlert", "ccaalert", "gmalert"};

    /** One alert on a stock: up (U) or down (D) through a price, once (repeat 0) or once a day (1). */
    static final class Alert {
        int id, repeat, status;
        String type;
        double value;
    }

    /** A stock's alerts on one device. */
    static final class StockAlerts {
        String symbol, name, lastUpdate;
        final List<Alert> alerts = new ArrayList<>();
    }

    /** What the server keeps for a device. */
    static final class Device {
        final String id;
        String token, memberId;
        boolean on = true;
        String lastUpdate = "";
        final Map<String, StockAlerts> stocks = new LinkedHashMap<>();
        final Map<String, String> categories = new HashMap<>();
        final Map<String, String> info = new HashMap<>();

        Device(String id) {
            this.id = id;
        }
    }

    private final Market market;
    private final Map<String, Device> devices = new HashMap<>();
    /** Each member's cloud copy of price alerts (syncpricealert.ashx D2M), and when it was made. */
    private final Map<String, Map<String, StockAlerts>> cloud = new HashMap<>();
    private final Map<String, String> cloudUpdate = new HashMap<>();
    private final Map<String, Map<String, String>> deviceInfo = new HashMap<>();
    private int nextAlert = 1;

    public Alerts(Market market) {
        this.market = market;
    }

    private static String now() {
        return ZonedDateTime.now(ZoneId.of("Asia/Hong_Kong")).format(TIME);
    }

    private static HttpStandIn.Reply json(int code, String error, String extra) {
        return HttpStandIn.Reply.json("{\"Code\":" + code + ",\"Error\":\"" + error + "\"" + (extra.isEmpty() ? "" : "," + extra) + "}");
    }

    /** The device the request names (deviceid), known from its first request on. */
    private Device device(HttpStandIn.Call call) {
        return device(call.param("deviceid"));
    }

    private Device device(String id) {
        if (id == null || id.isEmpty() || id.equals("null")) {
            return null;
        }
        return devices.computeIfAbsent(id, Device::new);
    }

    /** getpricealertconfig.ashx: the device's alerts (one stock with symbol=), and whether alerts are on. */
    public synchronized HttpStandIn.Reply config(HttpStandIn.Call call) {
        Device d = device(call);
        if (d == null) {
            return json(104, "No device id", "");
        }
        String member = call.param("Memberid");
        if (member != null && !member.isEmpty() && d.memberId != null && !d.memberId.equals(member) && call.param("Bound") == null) {
            return json(103, "This device's alerts belong to another account. Move them to yours?", "");
        }
        String only = call.param("symbol");
        StringBuilder b = new StringBuilder("\"OverallStatus\":" + (d.on ? 1 : 0) + ",\"Result\":[");
        boolean first = true;
        for (StockAlerts s : d.stocks.values()) {
            if (only != null && !only.equalsIgnoreCase(s.symbol)) {
                continue;
            }
            b.append(first ? "" : ",").append(stockJson(s, market.find(s.symbol)));
            first = false;
        }
        return json(100, "", b.append(']').toString());
    }

    private static String stockJson(StockAlerts s, Market.Stock stock) {
        StringBuilder b = new StringBuilder("{\"Symbol\":\"").append(s.symbol).append("\",\"Name\":\"").append(s.name)
                .append("\",\"LastUpdate\":\"").append(s.lastUpdate).append("\",\"Editable\":").append(stock == null ? 0 : 1)
                .append(",\"Content\":[");
        for (int i = 0; i < s.alerts.size(); i++) {
            Alert a = s.alerts.get(i);
            b.append(i > 0 ? "," : "").append("{\"ID\":").append(a.id).append(",\"Repeat\":").append(a.repeat)
                    .append(",\"Status\":").append(a.status).append(",\"PriceMatched\":").append(matched(a, stock) ? 1 : 0)
                    .append(",\"AlertType\":\"").append(a.type).append("\",\"Value\":").append(a.value).append('}');
        }
        return b.append("]}").toString();
    }

    /** Whether today's trading reached the alert's price: the day's high for U, its low for D. */
    static boolean matched(Alert a, Market.Stock stock) {
        if (stock == null) {
            return false;
        }
        Market.Quote q = stock.quote();
        return "U".equals(a.type) ? q.high >= a.value : q.low <= a.value;
    }

    /**
     * setpricealert.ashx: A/E sets a stock's alerts (AT1 V1 R1 S1, and AT2... for a second),
     * D deletes stocks (comma-separated symbols), EM/DM turn all alerts on or off, ER/DR one alert (sid).
     */
    public synchronized HttpStandIn.Reply set(HttpStandIn.Call call) {
        Device d = device(call);
        if (d == null) {
            return json(104, "No device id", "");
        }
        String action = call.param("action", "");
        String symbol = call.param("symbol", "");
        switch (action) {
            case "A":
            case "E": {
                Market.Stock stock = market.find(symbol);
                if (stock == null) {
                    return json(105, "No such stock: " + symbol, "");
                }
                if (!d.stocks.containsKey(symbol) && d.stocks.size() >= MAX_STOCKS) {
                    return json(101, "Alerts can be set on at most " + MAX_STOCKS + " stocks.", "");
                }
                StockAlerts s = new StockAlerts();
                s.symbol = symbol;
                s.name = stock.name(language(call));
                s.lastUpdate = now();
                for (int i = 1; i <= 2 && call.param("AT" + i) != null; i++) {
                    Alert a = new Alert();
                    a.id = nextAlert++;
                    a.type = call.param("AT" + i).equals("D") ? "D" : "U";
                    try {
                        a.value = Double.parseDouble(call.param("V" + i));
                    } catch (NumberFormatException | NullPointerException e) {
                        return json(106, "Invalid price", "");
                    }
                    a.repeat = "1".equals(call.param("R" + i)) ? 1 : 0;
                    a.status = "0".equals(call.param("S" + i)) ? 0 : 1;
                    s.alerts.add(a);
                }
                d.stocks.put(symbol, s);
                break;
            }
            case "D":
                for (String each : symbol.split(",")) {
                    d.stocks.remove(each.trim());
                }
                break;
            case "EM":
            case "DM":
                d.on = action.equals("EM");
                break;
            case "ER":
            case "DR": {
                StockAlerts s = d.stocks.get(symbol);
                for (Alert a : s == null ? new ArrayList<Alert>() : s.alerts) {
                    if (String.valueOf(a.id).equals(call.param("sid"))) {
                        a.status = action.equals("ER") ? 1 : 0;
                    }
                }
                break;
            }
            default:
                return json(107, "Unknown action " + action, "");
        }
        d.lastUpdate = now();
        return json(100, "", "\"DeviceID\":" + d.id);
    }

    private static int language(HttpStandIn.Call call) {
        String l = call.param("Language", "en");
        return l.equals("sc") ? Market.SC : l.equals("tc") ? Market.TC : Market.EN;
    }

    /** getpricealertcounter.ashx: how many stocks carry alerts. */
    public synchronized HttpStandIn.Reply counter(HttpStandIn.Call call) {
        Device d = device(call);
        return d == null ? json(104, "No device id", "") : json(100, "", "\"PriceAlertCount\":" + d.stocks.size());
    }

    /** getpricealerthist.ashx: the enabled alerts today's trading set off. */
    public synchronized HttpStandIn.Reply history(HttpStandIn.Call call) {
        Device d = device(call);
        if (d == null) {
            return json(104, "No device id", "");
        }
        StringBuilder b = new StringBuilder("\"Result\":[");
        boolean first = true;
        for (StockAlerts s : d.stocks.values()) {
            Market.Stock stock = market.find(s.symbol);
            for (Alert a : s.alerts) {
                if (d.on && a.status == 1 && matched(a, stock)) {
                    b.append(first ? "" : ",").append("{\"Symbol\":\"").append(s.symbol).append("\",\"Name\":\"").append(s.name)
                            .append("\",\"SentTime\":\"").append(stock.quote().updateTime().format(TIME))
                            .append("\",\"Repeat\":").append(a.repeat).append(",\"AlertType\":\"").append(a.type)
                            .append("\",\"Value\":").append(a.value).append('}');
                    first = false;
                }
            }
        }
        return json(100, "", b.append(']').toString());
    }

    /** getpricealertsummary.ashx: the device's and the member's cloud copy's counts and times. */
    public synchronized HttpStandIn.Reply summary(HttpStandIn.Call call) {
        Device d = device(call);
        if (d == null) {
            return json(104, "No device id", "");
        }
        String member = call.param("memberid", "");
        Map<String, StockAlerts> copy = cloud.get(member);
        return json(100, "", "\"Result\":{\"DC\":" + d.stocks.size() + ",\"AACC\":" + (copy == null ? 0 : copy.size())
                + ",\"DLU\":\"" + d.lastUpdate + "\",\"AACLU\":\"" + cloudUpdate.getOrDefault(member, "") + "\"}");
    }

    /** syncpricealert.ashx: D2M copies the device's alerts to the member's cloud, M2D back. */
    public synchronized HttpStandIn.Reply sync(HttpStandIn.Call call) {
        Device d = device(call);
        String member = call.param("Memberid", "");
        if (d == null || member.isEmpty() || member.equals("null")) {
            return json(104, d == null ? "No device id" : "Sign in first", "");
        }
        if ("D2M".equals(call.param("action"))) {
            cloud.put(member, new LinkedHashMap<>(d.stocks));
            cloudUpdate.put(member, d.lastUpdate);
        } else if (cloud.containsKey(member)) {
            d.stocks.clear();
            d.stocks.putAll(cloud.get(member));
            d.lastUpdate = cloudUpdate.get(member);
        }
        return json(100, "", "");
    }

    /** getbounddeviceinfo.ashx: whether the device is bound to the member. */
    public synchronized HttpStandIn.Reply boundDevice(HttpStandIn.Call call) {
        Device d = device(call);
        boolean bound = d != null && d.memberId != null && d.memberId.equals(call.param("mbr_id"));
        return json(100, "", "\"Result\":{\"ValidBound\":" + (bound ? 1 : 0) + "}");
    }

    /** setbounddevice.ashx: binds the device to the member. */
    public synchronized HttpStandIn.Reply bindDevice(HttpStandIn.Call call) {
        Device d = device(call);
        String member = call.param("Memberid", "");
        if (d == null || member.isEmpty() || member.equals("null")) {
            return json(104, d == null ? "No device id" : "Sign in first", "");
        }
        d.memberId = member;
        return json(100, "", "\"Result\":{\"ValidBound\":1}");
    }

    /** getdevicealert.ashx: "deviceid;" then each category's 1 or 0 (all on but grey market until set). */
    public synchronized HttpStandIn.Reply categories(HttpStandIn.Call call) {
        Device d = device(call);
        StringBuilder b = new StringBuilder(call.param("deviceid", ""));
        for (String c : CATEGORIES) {
            String v = d == null ? null : d.categories.get(c);
            b.append(';').append(v != null ? v : c.equals("gmalert") ? "0" : "1");
        }
        return HttpStandIn.Reply.text(b.toString());
    }

    /** setdevicealert.ashx: keeps the categories sent for the device (deviceID) and its token. */
    public synchronized HttpStandIn.Reply setCategories(HttpStandIn.Call call) {
        Device d = device(call.param("deviceID"));
        if (d == null) {
            return HttpStandIn.Reply.text("-1");
        }
        d.token = call.param("devicetoken", d.token);
        for (String c : CATEGORIES) {
            String v = call.param(c);
            if (v != null && !v.equals("null")) {
                d.categories.put(c, v);
            }
        }
        return HttpStandIn.Reply.text("1");
    }

    /** setdeviceinfo.ashx: keeps the brand, model and Play services support of an install (uuid). */
    public synchronized HttpStandIn.Reply deviceInfo(HttpStandIn.Call call) {
        Map<String, String> info = new HashMap<>();
        for (String k : new String[] {"brand", "model", "gpsupport"}) {
            info.put(k, call.param(k, ""));
        }
        deviceInfo.put(call.param("uuid", ""), info);
        return HttpStandIn.Reply.text("1");
    }
}
