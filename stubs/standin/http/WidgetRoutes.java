package standin.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in routes of the HTTP stand-in ({@link HttpStandIn}) for widgets, edge panels and usage logging.
 * Each reply is computed from the data this class keeps, in the layout the app's task parses.
 *
 * <p>The widgets and edge panels read the quote engines (QuoteRoutes) and the headlines
 * (NewsRoutes). Here are the usage-logging sinks, which keep what they get: the stock-view
 * records (wdata.example/apps/setubadata.ashx), the access log (wdata.example/apps/us.ashx), the
 * per-stock view statistics (stat.example/servlet/StatServlet/StockServlet/getStock) and the page
 * hits (stat.example/servlet/StatServlet/PageServlet/getPage).
 */
final class WidgetRoutes implements HttpStandIn.Routes {

    /** What each sink got, oldest first: the parameters of each call. */
    private final Map<String, List<Map<String, String>>> logs = new LinkedHashMap<>();

    @Override
    public void register(HttpStandIn server) {
        server.route("/apps/setubadata.ashx", call -> keep("setubadata", call, json(call)));
        server.route("/apps/us.ashx", call -> keep("us", call, json(call)));
        server.route("/servlet/StatServlet/StockServlet/getStock", call -> keep("getStock", call, count("getStock")));
        server.route("/servlet/StatServlet/PageServlet/getPage", call -> keep("getPage", call, count("getPage")));
    }

    /** Keeps the call's parameters under the sink's name and gives the sink's answer. */
    private synchronized HttpStandIn.Reply keep(String sink, HttpStandIn.Call call, String answer) {
        logs.computeIfAbsent(sink, k -> new ArrayList<>()).add(new LinkedHashMap<>(call.params));
        return HttpStandIn.Reply.text(answer);
    }

    /** The data API's answer: Code 100 when the device id came, 901 when it did not. */
    private static String json(HttpStandIn.Call call) {
        boolean device = call.param("deviceid") != null && !call.param("deviceid").isEmpty();
        return "{\"Code\":" + (device ? 100 : 901) + ",\"Message\":\"" + (device ? "OK" : "deviceid missing") + "\"}";
    }

    /** The statistics servlet's answer: how many it has counted (this call included). */
    private synchronized String count(String sink) {
        return String.valueOf(logs.getOrDefault(sink, new ArrayList<>()).size() + 1);
    }
}
